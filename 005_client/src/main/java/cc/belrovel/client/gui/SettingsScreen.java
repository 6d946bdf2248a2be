/*
 * Builds a settings menu of toggle buttons, each of which flips one boolean on the ModConfig
 * object, relabels itself from the new value and saves the config straight away. init lays the
 * buttons out in rows from y=55 downward, either as one centred button or as a left and right pair
 * around the screen centre. Two buttons change other state: one clears the Omega Axe list through
 * OmegaAxeFeature, and one clears the death-location flag. The header drawn in extractRenderState
 * reads the axe count on every frame. onClose pushes the config to OneConfigIntegration before it
 * returns to the parent screen.
 */
package cc.belrovel.client.gui;

import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.feature.OmegaAxeFeature;
import cc.belrovel.client.oneconfig.OneConfigIntegration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SettingsScreen extends Screen {

    /**
     * Stored as given and handed back to the GUI in onClose, so closing returns to whatever screen
     * opened this one.
     */
    private final Screen parent;

    public SettingsScreen(Screen parent) {
        super(Component.literal("PPHelper Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Sizes are in GUI pixels, and each row moves down by btnH + gap = 26. A lone button at cx
        // - btnW / 2 spans cx-100 to cx+100. In a paired row the left button spans cx-204 to cx-4
        // and the right one spans cx+4 to cx+204, which leaves an 8-pixel gap.
        int cx   = this.width / 2;
        int btnW = 200;
        int btnH = 20;
        int gap  = 6;
        int y    = 55;

        // Fetched once each time init runs. Every lambda below captures this reference, mutates it
        // in place and saves it, so features reading the same object see a change as soon as it is
        // clicked.
        ModConfig cfg = ModConfig.get();

        // ── Omega Axe Tracker toggle + Clear ─────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Omega Axe Tracker", cfg.omegaAxeEnabled),
            btn -> {
                // The flag is flipped first so that the relabel and the save both use the new
                // value. Every toggle below repeats this flip, relabel, save order.
                cfg.omegaAxeEnabled = !cfg.omegaAxeEnabled;
                btn.setMessage(featureLabel("Omega Axe Tracker", cfg.omegaAxeEnabled));
                cfg.save();
            })
            .bounds(cx - btnW - 4, y, btnW, btnH).build());

        // The count in this label is read only when init builds the button. Unlike the header
        // line, it does not follow axes tracked while the screen stays open, although init runs
        // again when the screen is rebuilt.
        this.addRenderableWidget(Button.builder(
            Component.literal("Clear Axe List (" + OmegaAxeFeature.getCount() + ")"),
            btn -> {
                OmegaAxeFeature.clearAll();
                // The label is set to 0 directly rather than re-read from OmegaAxeFeature, because
                // clearAll has just emptied the list.
                btn.setMessage(Component.literal("Clear Axe List (0)"));
            })
            .bounds(cx + 4, y, btnW, btnH).build());

        // From the first row at y=55 this moves to 81. The later rows follow at 107, 133 and so on
        // in steps of 26.
        y += btnH + gap;

        // ── Combat Tracker ────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Combat Tracker", cfg.combatTrackerEnabled),
            btn -> {
                cfg.combatTrackerEnabled = !cfg.combatTrackerEnabled;
                btn.setMessage(featureLabel("Combat Tracker", cfg.combatTrackerEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Player Tracker ────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Player Tracker", cfg.playerTrackerEnabled),
            btn -> {
                cfg.playerTrackerEnabled = !cfg.playerTrackerEnabled;
                btn.setMessage(featureLabel("Player Tracker", cfg.playerTrackerEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Good Gear Finder ─────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Good Gear Finder", cfg.goodGearEnabled),
            btn -> {
                cfg.goodGearEnabled = !cfg.goodGearEnabled;
                btn.setMessage(featureLabel("Good Gear Finder", cfg.goodGearEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Coordinates HUD ───────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Coordinates HUD", cfg.coordsHudEnabled),
            btn -> {
                cfg.coordsHudEnabled = !cfg.coordsHudEnabled;
                btn.setMessage(featureLabel("Coordinates HUD", cfg.coordsHudEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Auto Respawn ──────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Auto Respawn", cfg.autoRespawnEnabled),
            btn -> {
                cfg.autoRespawnEnabled = !cfg.autoRespawnEnabled;
                btn.setMessage(featureLabel("Auto Respawn", cfg.autoRespawnEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── FPS Counter ───────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("FPS Counter", cfg.fpsCounterEnabled),
            btn -> {
                cfg.fpsCounterEnabled = !cfg.fpsCounterEnabled;
                btn.setMessage(featureLabel("FPS Counter", cfg.fpsCounterEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Item Name Tag ─────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Item Name Tag", cfg.itemNameTagEnabled),
            btn -> {
                cfg.itemNameTagEnabled = !cfg.itemNameTagEnabled;
                btn.setMessage(featureLabel("Item Name Tag", cfg.itemNameTagEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Crash Helper ──────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Crash Helper (" + cfg.crashTarget + "x)", cfg.crashHelperEnabled),
            btn -> {
                cfg.crashHelperEnabled = !cfg.crashHelperEnabled;
                btn.setMessage(featureLabel(
                    "Crash Helper (" + cfg.crashTarget + "x)", cfg.crashHelperEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Shop Helper ───────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Shop Helper", cfg.shopHelperEnabled),
            btn -> {
                cfg.shopHelperEnabled = !cfg.shopHelperEnabled;
                btn.setMessage(featureLabel("Shop Helper", cfg.shopHelperEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Kit Timer ─────────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Kit Timer", cfg.kitTimerEnabled),
            btn -> {
                cfg.kitTimerEnabled = !cfg.kitTimerEnabled;
                btn.setMessage(featureLabel("Kit Timer", cfg.kitTimerEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Vote Tracker ──────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Vote Tracker", cfg.voteTrackerEnabled),
            btn -> {
                cfg.voteTrackerEnabled = !cfg.voteTrackerEnabled;
                btn.setMessage(featureLabel("Vote Tracker", cfg.voteTrackerEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Daily Reward Reminder ─────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Daily Reward Reminder", cfg.dailyRewardEnabled),
            btn -> {
                cfg.dailyRewardEnabled = !cfg.dailyRewardEnabled;
                btn.setMessage(featureLabel("Daily Reward Reminder", cfg.dailyRewardEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Inventory Sell Estimator ──────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Inv Sell Estimator", cfg.invSellEstimatorEnabled),
            btn -> {
                cfg.invSellEstimatorEnabled = !cfg.invSellEstimatorEnabled;
                btn.setMessage(featureLabel("Inv Sell Estimator", cfg.invSellEstimatorEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Profanity Filter ──────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Profanity Filter", cfg.profanityFilterEnabled),
            btn -> {
                cfg.profanityFilterEnabled = !cfg.profanityFilterEnabled;
                btn.setMessage(featureLabel("Profanity Filter", cfg.profanityFilterEnabled));
                cfg.save();
            })
            .bounds(cx - btnW / 2, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Chat Tag Cleaner + Strip Nicks (side by side) ─────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Tag Cleaner", cfg.chatTagCleanerEnabled),
            btn -> {
                cfg.chatTagCleanerEnabled = !cfg.chatTagCleanerEnabled;
                btn.setMessage(featureLabel("Tag Cleaner", cfg.chatTagCleanerEnabled));
                cfg.save();
            })
            .bounds(cx - btnW - 4, y, btnW, btnH).build());

        this.addRenderableWidget(Button.builder(
            featureLabel("Strip Nicks", cfg.stripNicksEnabled),
            btn -> {
                cfg.stripNicksEnabled = !cfg.stripNicksEnabled;
                btn.setMessage(featureLabel("Strip Nicks", cfg.stripNicksEnabled));
                cfg.save();
            })
            .bounds(cx + 4, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Broadcast filter row 1 ────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Hide Rank Broadcasts", cfg.hideRankBroadcast),
            btn -> {
                cfg.hideRankBroadcast = !cfg.hideRankBroadcast;
                btn.setMessage(featureLabel("Hide Rank Broadcasts", cfg.hideRankBroadcast));
                cfg.save();
            })
            .bounds(cx - btnW - 4, y, btnW, btnH).build());

        this.addRenderableWidget(Button.builder(
            featureLabel("Hide Store Ads", cfg.hideStoreBroadcast),
            btn -> {
                cfg.hideStoreBroadcast = !cfg.hideStoreBroadcast;
                btn.setMessage(featureLabel("Hide Store Ads", cfg.hideStoreBroadcast));
                cfg.save();
            })
            .bounds(cx + 4, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Broadcast filter row 2 ────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Hide Lunar Ads", cfg.hideLunarBroadcast),
            btn -> {
                cfg.hideLunarBroadcast = !cfg.hideLunarBroadcast;
                btn.setMessage(featureLabel("Hide Lunar Ads", cfg.hideLunarBroadcast));
                cfg.save();
            })
            .bounds(cx - btnW - 4, y, btnW, btnH).build());

        this.addRenderableWidget(Button.builder(
            featureLabel("Hide Tips", cfg.hideTipBroadcast),
            btn -> {
                cfg.hideTipBroadcast = !cfg.hideTipBroadcast;
                btn.setMessage(featureLabel("Hide Tips", cfg.hideTipBroadcast));
                cfg.save();
            })
            .bounds(cx + 4, y, btnW, btnH).build());

        y += btnH + gap;

        // ── Death Beacon + Clear ──────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            featureLabel("Death Beacon", cfg.deathBeaconEnabled),
            btn -> {
                cfg.deathBeaconEnabled = !cfg.deathBeaconEnabled;
                btn.setMessage(featureLabel("Death Beacon", cfg.deathBeaconEnabled));
                cfg.save();
            })
            .bounds(cx - btnW - 4, y, btnW, btnH).build());

        // This button has a fixed label and does not toggle anything, so clicking it gives no
        // visible change on this screen.
        this.addRenderableWidget(Button.builder(
            Component.literal("Clear Death Location"),
            btn -> {
                // Only the hasDeathLocation flag is reset. The config is saved at once, as the
                // toggles do, so the cleared state persists.
                cfg.hasDeathLocation = false;
                cfg.save();
            })
            .bounds(cx + 4, y, btnW, btnH).build());

        // An extra 14 pixels separates Done from the toggles. With 19 rows starting at 55, the
        // last row sits at y=523 and Done lands at 523 + 26 + 14 = 563. The layout never reads
        // this.height, so that position is the same for every window size.
        y += btnH + gap + 14;

        // ── Done ──────────────────────────────────────────────────────────────
        this.addRenderableWidget(Button.builder(
            Component.literal("Done"),
            btn -> this.onClose())
            .bounds(cx - 75, y, 150, btnH).build());
    }

    /**
     * Wraps the state in legacy section-sign colour codes, where §a is green, §c is red and §r
     * resets the formatting so nothing after the tag inherits the colour. For example, ("FPS
     * Counter", true) gives "FPS Counter  §a[ON]§r" with two spaces before the tag.
     */
    private static Component featureLabel(String name, boolean on) {
        String tag = on ? "§a[ON]§r" : "§c[OFF]§r";
        return Component.literal(name + "  " + tag);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        // The parent renders first, so the three header lines below are drawn over it. They sit at
        // y=10, 22 and 36, which keeps them above the first button row at 55.
        super.extractRenderState(extractor, mouseX, mouseY, partialTick);
        extractor.centeredText(this.font, "PPHelper", this.width / 2, 10, 0xFFFF8C00);
        extractor.centeredText(this.font, "PurplePrison QoL Mod", this.width / 2, 22, 0xFFAAAAAA);
        // This reads the count on every frame, so the header stays current even while the Clear
        // button label built in init shows an older figure.
        extractor.centeredText(this.font, "Omega axe players tracked: " + OmegaAxeFeature.getCount(),
                this.width / 2, 36, 0xFFFF4444);
    }

    @Override
    public void onClose() {
        // Push any changes made in the custom screen back to the OneConfig instance
        OneConfigIntegration.syncFromModConfig();
        // The sync runs before the screen switch, so the OneConfig side already holds the new
        // values when the parent screen appears.
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Returning false tells the client not to pause the game while this menu is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
