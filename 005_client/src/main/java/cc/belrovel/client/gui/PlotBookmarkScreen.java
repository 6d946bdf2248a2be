/*
 * A screen that lists the saved plot bookmarks from ModConfig. Clicking a bookmark sends a plot
 * command with its id, and the screen also lets the user remove a bookmark or start adding one.
 * rebuildWidgets discards every widget and rebuilds the add button, one page of rows, optional
 * scroll arrows and a Done button from the current list and scrollOffset. It runs again after
 * every removal, scroll or arrow click, so the buttons always match the list. Closing always
 * returns to the parent screen.
 */
package cc.belrovel.client.gui;

import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.config.PlotBookmark;
import cc.belrovel.client.feature.PlotBookmarkFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PlotBookmarkScreen extends Screen {
    private final Screen parent;
    private int scrollOffset = 0;
    private static final int ROW_H   = 22;
    private static final int LIST_Y0 = 55;

    public PlotBookmarkScreen(Screen parent) {
        super(Component.literal("Plot Bookmarks"));
        this.parent = parent;
    }

    @Override
    protected void init() { rebuildWidgets(); }

    protected void rebuildWidgets() {
        clearWidgets();
        int cx = this.width / 2;

        addRenderableWidget(Button.builder(
                Component.literal("+ Add Bookmark (stand on plot)"),
                btn -> { PlotBookmarkFeature.requestPlotInfo(this.minecraft); onClose(); }
        ).bounds(cx - 120, 28, 240, 18).build());

        List<PlotBookmark> bookmarks = ModConfig.get().plotBookmarks;
        List<String> labels = buildLabels(bookmarks);

        // This is the number of rows that fit between the list top and a 30-pixel footer. At
        // height 240 it is (240-55-30)/22 = 7, so ten bookmarks give a maxScroll of 3.
        int visibleRows = (this.height - LIST_Y0 - 30) / ROW_H;
        int maxScroll   = Math.max(0, bookmarks.size() - visibleRows);
        // Clamps the offset again after a removal or a resize shrinks the scroll range.
        scrollOffset    = Math.min(scrollOffset, maxScroll);

        for (int i = 0; i < visibleRows && (i + scrollOffset) < bookmarks.size(); i++) {
            int idx = i + scrollOffset;
            PlotBookmark bm = bookmarks.get(idx);
            String label    = labels.get(idx);
            int     y       = LIST_Y0 + i * ROW_H;
            final String id  = bm.id;
            // The index is captured for the click and remove callbacks, and the id only for the
            // label.
            final int    fi  = idx;

            addRenderableWidget(Button.builder(
                    Component.literal(label + "  [" + id + "]"),
                    btn -> {
                        // The bookmark is looked up by index in the same list object when clicked,
                        // and its id is sent as "p h <id>". With no connection nothing is sent,
                        // but the screen still closes.
                        if (this.minecraft.getConnection() != null)
                            this.minecraft.getConnection().sendCommand("p h " + bookmarks.get(fi).id);
                        onClose();
                    }
            ).bounds(cx - 120, y, 210, 18).build());

            // Removal goes through PlotBookmarkFeature by index. The rebuild that follows
            // re-clamps scrollOffset against the shorter list.
            addRenderableWidget(Button.builder(
                    Component.literal("X"),
                    btn -> { PlotBookmarkFeature.removeBookmark(fi); rebuildWidgets(); }
            ).bounds(cx + 94, y, 26, 18).build());
        }

        // Arrows appear only when the list is longer than one page. Each arrow moves one row and
        // is clamped to the range 0 to maxScroll.
        if (maxScroll > 0) {
            addRenderableWidget(Button.builder(
                    Component.literal("▲"), btn -> { scrollOffset = Math.max(0, scrollOffset - 1); rebuildWidgets(); }
            ).bounds(cx + 124, LIST_Y0, 20, 18).build());
            addRenderableWidget(Button.builder(
                    Component.literal("▼"), btn -> { scrollOffset = Math.min(maxScroll, scrollOffset + 1); rebuildWidgets(); }
            ).bounds(cx + 124, LIST_Y0 + ROW_H, 20, 18).build());
        }

        addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
                .bounds(cx - 50, this.height - 26, 100, 18).build());
    }

    /**
     * Owners that appear more than once are numbered in list order. For example, owners [A, B, A]
     * give the labels "A (1)", "B", "A (2)".
     */
    private List<String> buildLabels(List<PlotBookmark> bookmarks) {
        Map<String, Integer> seen   = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (PlotBookmark bm : bookmarks) counts.merge(bm.owner, 1, Integer::sum);
        List<String> labels = new ArrayList<>();
        for (PlotBookmark bm : bookmarks) {
            if (counts.get(bm.owner) > 1) {
                int n = seen.merge(bm.owner, 1, Integer::sum);
                labels.add(bm.owner + " (" + n + ")");
            } else {
                labels.add(bm.owner);
            }
        }
        return labels;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, then the title and the bookmark count on top at y 10 and y 20.
        super.extractRenderState(extractor, mouseX, mouseY, partialTick);
        extractor.centeredText(this.font, "Plot Bookmarks", this.width / 2, 10, 0xFFFF8C00);
        int count = ModConfig.get().plotBookmarks.size();
        extractor.centeredText(this.font, count + " bookmark(s)  —  B to open", this.width / 2, 20, 0xFFAAAAAA);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<PlotBookmark> bookmarks = ModConfig.get().plotBookmarks;
        int visibleRows = (this.height - LIST_Y0 - 30) / ROW_H;
        int maxScroll   = Math.max(0, bookmarks.size() - visibleRows);
        // Only the sign of scrollY is used, so each wheel event moves exactly one row. A positive
        // value lowers the offset, and the result is clamped the same way rebuildWidgets clamps
        // it.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(scrollY)));
        rebuildWidgets();
        return true;
    }

    @Override
    public void onClose() { this.minecraft.gui.setScreen(parent); }

    /**
     * Returning false means the game does not pause while this screen is shown.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
