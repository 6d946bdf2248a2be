/*
 * Draws a clickable keyboard and mouse layout for a Minecraft client and lets the user see,
 * rebind, clear, add alternate keys, add modifier combos and manage presets for every KeyMapping.
 * rebuildMap turns each mapping's saved key, plus the ExtraBindings entries, into codeToBindings:
 * a map from one shared int code (the GLFW key code, or MOUSE_BASE plus the mouse button) to the
 * mappings on that code. Drawing, hit-testing and the side panel all read that map. The flags
 * waitingForKey, pickingComboModifier, pendingAssignKb, presetModalOpen and presetNaming gate
 * mouseClicked and keyPressed in a fixed priority order, and extractRenderState uses the same
 * flags to pick a modal. Panel and rebind edits call rebindMap and then autoSave. Each draw method
 * and its click handler work out the same pixel geometry separately.
 */
package cc.belrovel.client.screen;

import cc.belrovel.client.ComboBindings;
import cc.belrovel.client.ExtraBindings;
import cc.belrovel.client.PresetManager;
import cc.belrovel.client.mixin.KeyMappingAccessor;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class KeyboardOverhaulScreen extends Screen {
    /**
     * One key cap: the printed label, the code it stands for, and its position and size in grid
     * units. A key is drawn at origin + gx*unit, origin + gy*unit, so a 1-unit key is one `unit`
     * of pixels wide minus a 2 px gap.
     */
    private record KeyDef(String label, int code, float gx, float gy, float gw, float gh) {
    }

    /**
     * Offset added to a mouse button index so mouse buttons share one int space with GLFW key
     * codes, whose highest value here is 348. Right click (button 1) becomes 2000001, and any code
     * at or above this value is treated as mouse.
     */
    public static final int MOUSE_BASE = 2000000;

    /**
     * Built once when the class loads; drawKeyboard, keyDefAt and getScancodeMap all walk this
     * array in the same order.
     */
    private static final KeyDef[] KEY_DEFS = buildDefs();

    /**
     * Lays out a full-size keyboard in grid units. Rows sit at gy 0, 1.25, 2.25, 3.25, 4.25 and
     * 5.25, with the function row set apart by the extra 0.25. The navigation cluster starts at
     * 15.5, the numpad at 19.5, and the mouse buttons sit in a row above row 0 at a negative gy.
     */
    private static KeyDef[] buildDefs() {
        List<KeyDef> k = new ArrayList<>();
        k.add(new KeyDef("Esc", 256, 0, 0, 1, 1));
        k.add(new KeyDef("F1", 290, 2, 0, 1, 1));
        k.add(new KeyDef("F2", 291, 3, 0, 1, 1));
        k.add(new KeyDef("F3", 292, 4, 0, 1, 1));
        k.add(new KeyDef("F4", 293, 5, 0, 1, 1));
        k.add(new KeyDef("F5", 294, 6.25f, 0, 1, 1));
        k.add(new KeyDef("F6", 295, 7.25f, 0, 1, 1));
        k.add(new KeyDef("F7", 296, 8.25f, 0, 1, 1));
        k.add(new KeyDef("F8", 297, 9.25f, 0, 1, 1));
        k.add(new KeyDef("F9", 298, 10.5f, 0, 1, 1));
        k.add(new KeyDef("F10", 299, 11.5f, 0, 1, 1));
        k.add(new KeyDef("F11", 300, 12.5f, 0, 1, 1));
        k.add(new KeyDef("F12", 301, 13.5f, 0, 1, 1));
        k.add(new KeyDef("`", 96, 0, 1.25f, 1, 1));
        k.add(new KeyDef("1", 49, 1, 1.25f, 1, 1));
        k.add(new KeyDef("2", 50, 2, 1.25f, 1, 1));
        k.add(new KeyDef("3", 51, 3, 1.25f, 1, 1));
        k.add(new KeyDef("4", 52, 4, 1.25f, 1, 1));
        k.add(new KeyDef("5", 53, 5, 1.25f, 1, 1));
        k.add(new KeyDef("6", 54, 6, 1.25f, 1, 1));
        k.add(new KeyDef("7", 55, 7, 1.25f, 1, 1));
        k.add(new KeyDef("8", 56, 8, 1.25f, 1, 1));
        k.add(new KeyDef("9", 57, 9, 1.25f, 1, 1));
        k.add(new KeyDef("0", 48, 10, 1.25f, 1, 1));
        k.add(new KeyDef("-", 45, 11, 1.25f, 1, 1));
        k.add(new KeyDef("=", 61, 12, 1.25f, 1, 1));
        k.add(new KeyDef("Bksp", 259, 13, 1.25f, 2, 1));
        k.add(new KeyDef("Tab", 258, 0, 2.25f, 1.5f, 1));
        k.add(new KeyDef("Q", 81, 1.5f, 2.25f, 1, 1));
        k.add(new KeyDef("W", 87, 2.5f, 2.25f, 1, 1));
        k.add(new KeyDef("E", 69, 3.5f, 2.25f, 1, 1));
        k.add(new KeyDef("R", 82, 4.5f, 2.25f, 1, 1));
        k.add(new KeyDef("T", 84, 5.5f, 2.25f, 1, 1));
        k.add(new KeyDef("Y", 89, 6.5f, 2.25f, 1, 1));
        k.add(new KeyDef("U", 85, 7.5f, 2.25f, 1, 1));
        k.add(new KeyDef("I", 73, 8.5f, 2.25f, 1, 1));
        k.add(new KeyDef("O", 79, 9.5f, 2.25f, 1, 1));
        k.add(new KeyDef("P", 80, 10.5f, 2.25f, 1, 1));
        k.add(new KeyDef("[", 91, 11.5f, 2.25f, 1, 1));
        k.add(new KeyDef("]", 93, 12.5f, 2.25f, 1, 1));
        k.add(new KeyDef("\\", 92, 13.5f, 2.25f, 1.5f, 1));
        k.add(new KeyDef("Caps", 280, 0, 3.25f, 1.75f, 1));
        k.add(new KeyDef("A", 65, 1.75f, 3.25f, 1, 1));
        k.add(new KeyDef("S", 83, 2.75f, 3.25f, 1, 1));
        k.add(new KeyDef("D", 68, 3.75f, 3.25f, 1, 1));
        k.add(new KeyDef("F", 70, 4.75f, 3.25f, 1, 1));
        k.add(new KeyDef("G", 71, 5.75f, 3.25f, 1, 1));
        k.add(new KeyDef("H", 72, 6.75f, 3.25f, 1, 1));
        k.add(new KeyDef("J", 74, 7.75f, 3.25f, 1, 1));
        k.add(new KeyDef("K", 75, 8.75f, 3.25f, 1, 1));
        k.add(new KeyDef("L", 76, 9.75f, 3.25f, 1, 1));
        k.add(new KeyDef(";", 59, 10.75f, 3.25f, 1, 1));
        k.add(new KeyDef("'", 39, 11.75f, 3.25f, 1, 1));
        k.add(new KeyDef("Enter", 257, 12.75f, 3.25f, 2.25f, 1));
        k.add(new KeyDef("Shift", 340, 0, 4.25f, 2.25f, 1));
        k.add(new KeyDef("Z", 90, 2.25f, 4.25f, 1, 1));
        k.add(new KeyDef("X", 88, 3.25f, 4.25f, 1, 1));
        k.add(new KeyDef("C", 67, 4.25f, 4.25f, 1, 1));
        k.add(new KeyDef("V", 86, 5.25f, 4.25f, 1, 1));
        k.add(new KeyDef("B", 66, 6.25f, 4.25f, 1, 1));
        k.add(new KeyDef("N", 78, 7.25f, 4.25f, 1, 1));
        k.add(new KeyDef("M", 77, 8.25f, 4.25f, 1, 1));
        k.add(new KeyDef(",", 44, 9.25f, 4.25f, 1, 1));
        k.add(new KeyDef(".", 46, 10.25f, 4.25f, 1, 1));
        k.add(new KeyDef("/", 47, 11.25f, 4.25f, 1, 1));
        k.add(new KeyDef("Shift", 344, 12.25f, 4.25f, 2.75f, 1));
        k.add(new KeyDef("Ctrl", 341, 0, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Win", 343, 1.25f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Alt", 342, 2.5f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Space", 32, 3.75f, 5.25f, 6.5f, 1));
        k.add(new KeyDef("Alt", 346, 10.25f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Win", 347, 11.5f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Menu", 348, 12.75f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Ctrl", 345, 14, 5.25f, 1, 1));
        // The navigation cluster spans 15.5 to 18.5, which is GRID_W_BASE, so the main layout
        // without the numpad ends exactly at its right edge.
        float nx = 15.5f;
        k.add(new KeyDef("Prt", 283, nx, 0, 1, 1));
        k.add(new KeyDef("Scr", 281, nx + 1, 0, 1, 1));
        k.add(new KeyDef("Pau", 284, nx + 2, 0, 1, 1));
        k.add(new KeyDef("Ins", 260, nx, 1.25f, 1, 1));
        k.add(new KeyDef("Home", 268, nx + 1, 1.25f, 1, 1));
        k.add(new KeyDef("PgUp", 266, nx + 2, 1.25f, 1, 1));
        k.add(new KeyDef("Del", 261, nx, 2.25f, 1, 1));
        k.add(new KeyDef("End", 269, nx + 1, 2.25f, 1, 1));
        k.add(new KeyDef("PgDn", 267, nx + 2, 2.25f, 1, 1));
        k.add(new KeyDef("^", 265, nx + 1, 4.25f, 1, 1));
        k.add(new KeyDef("<", 263, nx, 5.25f, 1, 1));
        k.add(new KeyDef("v", 264, nx + 1, 5.25f, 1, 1));
        k.add(new KeyDef(">", 262, nx + 2, 5.25f, 1, 1));
        // A gy of -1.35 puts the mouse buttons above the function row; computeLayout pushes kbY
        // down by GRID_MOUSE_ROWS (1.45) units, so this row still starts 0.1 unit inside the
        // keyboard area.
        k.add(new KeyDef("L-Click", MOUSE_BASE, 0, -1.35f, 2f, 1.1f));
        k.add(new KeyDef("R-Click", MOUSE_BASE + 1, 2.1f, -1.35f, 2f, 1.1f));
        k.add(new KeyDef("Middle", MOUSE_BASE + 2, 4.2f, -1.35f, 2f, 1.1f));
        k.add(new KeyDef("M4", MOUSE_BASE + 3, 6.3f, -1.35f, 1.5f, 1.1f));
        k.add(new KeyDef("M5", MOUSE_BASE + 4, 7.9f, -1.35f, 1.5f, 1.1f));
        // The numpad starts at 19.5, past NUMPAD_START_GX (19), so every key from here on counts
        // as numpad. Its right edge, 19.5 + 3 + 1 = 23.5, equals GRID_W_FULL.
        float np = 19.5f;
        k.add(new KeyDef("Num", 282, np, 1.25f, 1, 1));
        k.add(new KeyDef("NP/", 331, np + 1, 1.25f, 1, 1));
        k.add(new KeyDef("NP*", 332, np + 2, 1.25f, 1, 1));
        k.add(new KeyDef("NP-", 333, np + 3, 1.25f, 1, 1));
        k.add(new KeyDef("NP7", 327, np, 2.25f, 1, 1));
        k.add(new KeyDef("NP8", 328, np + 1, 2.25f, 1, 1));
        k.add(new KeyDef("NP9", 329, np + 2, 2.25f, 1, 1));
        // A height of 2.05 makes NP+ span two rows (from 2.25 to 4.3) and fill the 0.05 gap the
        // 2-unit gap would otherwise leave; NPEnt below uses the same trick.
        k.add(new KeyDef("NP+", 334, np + 3, 2.25f, 1, 2.05f));
        k.add(new KeyDef("NP4", 324, np, 3.25f, 1, 1));
        k.add(new KeyDef("NP5", 325, np + 1, 3.25f, 1, 1));
        k.add(new KeyDef("NP6", 326, np + 2, 3.25f, 1, 1));
        k.add(new KeyDef("NP1", 321, np, 4.25f, 1, 1));
        k.add(new KeyDef("NP2", 322, np + 1, 4.25f, 1, 1));
        k.add(new KeyDef("NP3", 323, np + 2, 4.25f, 1, 1));
        k.add(new KeyDef("NPEnt", 335, np + 3, 4.25f, 1, 2.05f));
        k.add(new KeyDef("NP0", 320, np, 5.25f, 2, 1));
        k.add(new KeyDef("NP.", 330, np + 2, 5.25f, 1, 1));
        return k.toArray(new KeyDef[0]);
    }

    /**
     * Lazily built cache from platform scancode to GLFW key code. It covers only keys that appear
     * in KEY_DEFS. It is static, so after the first call it is reused by every instance of this
     * screen.
     */
    private static Map<Integer, Integer> scancodeToKeycode = null;

    /**
     * Asks GLFW for the scancode of each keyboard entry. A result of -1 means the key has no
     * scancode on this platform, and that key is skipped. If two key codes report the same
     * scancode, the one later in KEY_DEFS overwrites the earlier entry.
     */
    private static Map<Integer, Integer> getScancodeMap() {
        if (scancodeToKeycode == null) {
            scancodeToKeycode = new HashMap<>();
            for (KeyDef kd : KEY_DEFS) {
                // Mouse entries are skipped because their codes are not GLFW key tokens and
                // glfwGetKeyScancode cannot take them.
                if (kd.code() < MOUSE_BASE) {
                    int sc = GLFW.glfwGetKeyScancode(kd.code());
                    if (sc != -1)
                        scancodeToKeycode.put(sc, kd.code());
                }
            }
        }
        return scancodeToKeycode;
    }

    /**
     * Colours are ARGB ints with full alpha. keyColor picks among the C_KEY_* values, and lighten
     * brightens them for hover.
     */
    private static final int C_BG = 0xFF12121F;
    private static final int C_KEY_EMPTY = 0xFF272740;
    private static final int C_KEY_BOUND = 0xFF1A4D7A;
    private static final int C_KEY_CONFLICT = 0xFF8B1010;
    private static final int C_KEY_CONFLICT_BDR = 0xFFFF3333;
    private static final int C_KEY_MATCH = 0xFFB8860B;
    private static final int C_KEY_SEL = 0xFF7A5C0A;
    private static final int C_KEY_PRESSED = 0xFFDDAA00;
    private static final int C_KEY_MOUSE = 0xFF3A1A6B;
    private static final int C_BORDER = 0xFF3A3A5A;
    private static final int C_SEL_BORDER = 0xFFFFCC00;
    private static final int C_TEXT = 0xFFCCCCDD;
    private static final int C_TEXT_DIM = 0xFF7777AA;
    private static final int C_TEXT_BRIGHT = 0xFFEEEEFF;
    private static final int C_PANEL_BG = 0xFF0E0E1C;
    private static final int C_ENTRY_BG = 0xFF1E1E32;
    private static final int C_ENTRY_CFLT = 0xFF32101A;
    private static final int C_CONFLICT = 0xFFFF5555;
    private static final int C_BTN_CLEAR = 0xFF5A1515;
    private static final int C_BTN_REBIND = 0xFF15305A;
    private static final int C_BTN_REBIND_ACTIVE = 0xFF7A5C00;
    private static final int C_BTN_ADD = 0xFF1A4A1A;
    private static final int C_CAT_ACTIVE = 0xFF1E3D7A;
    private static final int C_CAT_HOVER = 0xFF202035;

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /**
     * Shared code (GLFW key code or MOUSE_BASE + button) of the key shown in the side panel. -1
     * means nothing is selected; the panel then shows the hint text, and handlePanelClick ignores
     * clicks.
     */
    private int selectedCode = -1;
    /**
     * Mapping that the next key or mouse press will be bound to while waitingForKey is true.
     * cancelRebind sets both fields back together.
     */
    private KeyMapping rebindTarget = null;
    private boolean waitingForKey = false;

    /**
     * Text from the top search field, stored already lower-cased so isMatch can compare it
     * directly against lower-cased names.
     */
    private String searchQuery = "";
    /**
     * Category short-string id used to filter the panel list; the empty string means all
     * categories.
     */
    private String categoryFilter = "";
    /**
     * Pixel scroll offset of the panel list. mouseScrolled only keeps it at or above 0; drawPanel
     * clamps the upper end each frame.
     */
    private int panelScroll = 0;

    /**
     * When true, the side panel lists mappings that can be added to the selected key instead of
     * the mappings already on it.
     */
    private boolean assignMode = false;
    private int assignScroll = 0;
    /**
     * Snapshot built by openAssignMode. It is not refreshed while assign mode stays open.
     */
    private List<KeyMapping> assignList = new ArrayList<>();
    private String assignSearch = "";
    /**
     * Mapping picked from the assign list that already has a primary key. While it is non-null,
     * the choice modal (alternate key or combo) is open and takes all input.
     */
    private KeyMapping pendingAssignKb = null;
    /**
     * When true, the next key press or non-left mouse click becomes the modifier of a combo for
     * pendingAssignKb on selectedCode.
     */
    private boolean pickingComboModifier = false;

    private boolean presetModalOpen = false;
    private int presetScroll = 0;
    private boolean presetNaming = false;
    /**
     * true when the name modal came from "Save Current", false when it came from "New (defaults)";
     * confirmPresetName branches on it.
     */
    private boolean presetNamingIsSave = false;
    private String presetNameInput = "";

    /**
     * Key codes currently held down. They are added at the end of keyPressed and removed in
     * keyReleased, and drawn in the pressed colour. Keys consumed by a modal earlier in keyPressed
     * are never added.
     */
    private final Set<Integer> heldKeys = new HashSet<>();
    /**
     * Rebuilt by rebuildMap after each binding change. Any list with more than one mapping counts
     * as a conflict for the key colour, the panel header and the conflict badge.
     */
    private Map<Integer, List<KeyMapping>> codeToBindings = new HashMap<>();
    private List<String> categories = new ArrayList<>();
    /**
     * Set by computeLayout: the pixel position of grid point (0, 0) and the number of pixels per
     * grid unit.
     */
    private int kbX, kbY, unit;
    private int panelX;
    private EditBox searchField;

    /**
     * Grid width in units of the main block plus the navigation cluster (0 to 18.5). GRID_W_FULL
     * adds the numpad (to 23.5).
     */
    private static final float GRID_W_BASE = 18.5f;
    private static final float GRID_W_FULL = 23.5f;
    private static final float GRID_H = 6.25f;
    /**
     * Units of space reserved above row 0 for the mouse button row.
     */
    private static final float GRID_MOUSE_ROWS = 1.45f;
    private static final int PANEL_W = 195;
    private static final int TOP_H = 28;
    private static final int BOT_H = 22;
    /**
     * true when the screen is wide enough to draw the numpad next to the keyboard. When false, the
     * Keyboard and Numpad tabs switch between the two blocks using viewingNumpad.
     */
    private boolean showNumpad = false;
    private boolean viewingNumpad = false;
    /**
     * Grid origin x used when only the numpad is shown. It is shifted left by NUMPAD_START_GX
     * units so the numpad block, which starts at gx 19, lands centred in the free area.
     */
    private int numpadKbX;
    private static final float NUMPAD_START_GX = 19f;

    public KeyboardOverhaulScreen(Screen parent) {
        super(Component.translatable("controls.keybinds.title"));
        this.parent = parent;
    }

    /**
     * Builds the binding map first and then the layout, because the tab buttons below read
     * showNumpad, which computeLayout sets. The search field, Done, Presets and the two tab
     * buttons are the only real widgets; everything else is drawn and hit-tested by hand.
     */
    @Override
    protected void init() {
        rebuildMap();
        computeLayout();
        searchField = new EditBox(font, width / 2 - 90, 4, 180, 20, Component.literal("Search actions…"));
        searchField.setMaxLength(64);
        searchField.setSuggestion("Search actions…");
        // Each edit lower-cases the query once for isMatch, resets the panel scroll so the top of
        // the list is shown, and hides the grey placeholder once any text is typed.
        searchField.setResponder(s -> {
            searchQuery = s.toLowerCase(Locale.ROOT);
            panelScroll = 0;
            searchField.setSuggestion(s.isEmpty() ? "Search actions…" : "");
        });
        addRenderableWidget(searchField);
        setInitialFocus(searchField);
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width - 56, 4, 52, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Presets"), b -> {
            presetModalOpen = true;
            presetScroll = 0;
            presetNaming = false;
            presetNameInput = "";
        }).bounds(4, 4, 60, 20).build());
        // The tabs are only visible when the numpad does not fit. Their visibility is fixed when
        // init runs.
        Button kbTab = Button.builder(Component.literal("Keyboard"), b -> viewingNumpad = false)
                .bounds(width / 2 - 62, height - 20, 60, 16)
                .build();
        kbTab.visible = !showNumpad;
        addRenderableWidget(kbTab);
        Button npTab = Button.builder(Component.literal("Numpad"), b -> viewingNumpad = true)
                .bounds(width / 2 + 2, height - 20, 60, 16)
                .build();
        npTab.visible = !showNumpad;
        addRenderableWidget(npTab);
    }

    /**
     * Clears and refills codeToBindings and categories from the live mappings. A mapping whose
     * saved key equals the unknown key has no primary entry. KEYSYM keys use their value, mouse
     * keys add MOUSE_BASE, and scancode keys go through getScancodeMap and are dropped if no key
     * in the layout matches. Other key types are skipped. The second loop then adds alternate keys
     * from ExtraBindings.
     */
    private void rebuildMap() {
        codeToBindings.clear();
        categories.clear();
        Set<String> catSet = new LinkedHashSet<>();
        String unknownKey = InputConstants.UNKNOWN.getName();
        for (KeyMapping kb : KeyMappingAccessor.getAllKeyMappings().values()) {
            String tk = kb.saveString();
            if (tk.equals(unknownKey))
                continue;
            InputConstants.Key key = InputConstants.getKey(tk);
            int code;
            if (key.getType() == InputConstants.Type.KEYSYM) {
                code = key.getValue();
            } else if (key.getType() == InputConstants.Type.MOUSE) {
                code = MOUSE_BASE + key.getValue();
            } else if (key.getType() == InputConstants.Type.SCANCODE) {
                Integer mapped = getScancodeMap().get(key.getValue());
                if (mapped == null)
                    continue;
                code = mapped;
            } else
                continue;
            codeToBindings.computeIfAbsent(code, x -> new ArrayList<>()).add(kb);
            // A category is recorded only for mappings that are actually placed on a code, so the
            // category strip lists only categories with at least one bound key.
            catSet.add(kb.getCategory().id().toShortString());
        }
        // Each ExtraBindings entry maps a mapping name to the extra codes it fires on. Names with
        // no matching KeyMapping are skipped. Those codes are already in the shared code form and
        // are used as-is.
        for (var entry : ExtraBindings.getAll().entrySet()) {
            KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(entry.getKey());
            if (kb == null)
                continue;
            catSet.add(kb.getCategory().id().toShortString());
            for (int code : entry.getValue()) {
                List<KeyMapping> list = codeToBindings.computeIfAbsent(code, x -> new ArrayList<>());
                // This check stops a mapping from appearing twice on one code when an extra equals
                // its primary key. Without it, that single mapping would count as a conflict.
                if (!list.contains(kb))
                    list.add(kb);
            }
        }
        // Categories are sorted by their short id string, not by translated label. The strip
        // therefore keeps the same order in every language.
        categories.addAll(catSet);
        categories.sort(String::compareTo);
    }

    /**
     * Picks one pixel size per grid unit that fits both the free width (screen minus panel and
     * margin) and the free height (screen minus top and bottom bars), with a floor of 10. For an
     * 854x480 screen: availW 653, availH 430, fromW 653/18.5 = 35, fromH 430/7.7 = 55, so unit is
     * 35. The numpad check then needs 647 + 175 + 201 = 1023 px, so showNumpad is false. kbX = 4 +
     * (653 - 647)/2 = 7 and kbY = 28 + (430 - 269)/2 + 50 = 158.
     */
    private void computeLayout() {
        int availW = width - PANEL_W - 6;
        int availH = height - TOP_H - BOT_H;
        float totalH = GRID_H + GRID_MOUSE_ROWS;
        int fromW = availW > 0 ? (int) (availW / GRID_W_BASE) : 1;
        int fromH = availH > 0 ? (int) (availH / totalH) : 1;
        unit = Math.max(10, Math.min(fromW, fromH));
        int kbBaseW = (int) (GRID_W_BASE * unit);
        // The numpad adds 5 units of width (18.5 to 23.5) on top of the base layout. The panel
        // width and the 6 px margin must also fit within the screen width.
        showNumpad = kbBaseW + (int) (5.0f * unit) + PANEL_W + 6 <= width;
        float activeGridW = showNumpad ? GRID_W_FULL : GRID_W_BASE;
        int kbW = (int) (activeGridW * unit);
        int kbH = (int) (totalH * unit);
        kbX = 4 + (availW - kbW) / 2;
        kbY = TOP_H + (availH - kbH) / 2 + (int) (GRID_MOUSE_ROWS * unit);
        panelX = width - PANEL_W - 2;
        int numpadW = (int) (4.5f * unit);
        // Centres a 4.5-unit block (gx 19 to 23.5) in the free width, then subtracts 19 units so a
        // key's own gx places it inside that block. With unit 35: 4 + (653 - 157)/2 - 665 = -413,
        // so NP7 at gx 19.5 lands at x 269.
        numpadKbX = 4 + (availW - numpadW) / 2 - (int) (NUMPAD_START_GX * unit);
    }

    /**
     * Left empty; extractRenderState fills the whole screen with C_BG itself.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    /**
     * While any modal is open, the keyboard and category strip are hidden, but the panel and
     * conflict badge still draw under the modal's dim overlay. super draws the real widgets before
     * the modals, so each modal covers the search field and buttons. The combo picker is checked
     * before the choice modal because pendingAssignKb stays set while a modifier is being picked.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        graphics.fill(0, 0, width, height, C_BG);
        boolean anyModalOpen = waitingForKey || pickingComboModifier || pendingAssignKb != null || presetModalOpen;
        if (!anyModalOpen) {
            drawKeyboard(graphics, mx, my);
            drawCategoryStrip(graphics, mx, my);
        }

        drawPanel(graphics, mx, my);
        drawConflictBadge(graphics);

        super.extractRenderState(graphics, mx, my, delta);

        if (waitingForKey) drawRebindModal(graphics);

        if (pickingComboModifier) {
            drawModifierPickerModal(graphics);
        } else if (pendingAssignKb != null) {
            drawAssignChoiceModal(graphics, mx, my);
        }
        if (presetModalOpen) {
            if (presetNaming) drawPresetNameInputModal(graphics, mx, my);
            else drawPresetModal(graphics, mx, my);
        }
    }

    private void drawKeyboard(GuiGraphicsExtractor graphics, int mx, int my) {
        for (KeyDef kd : KEY_DEFS) {
            // When the numpad does not fit, only the numpad keys are shown in numpad view and only
            // the other keys in keyboard view. When it does fit, both checks are skipped and every
            // key uses kbX.
            boolean isNumpad = kd.gx() >= NUMPAD_START_GX;
            if (!showNumpad && isNumpad != viewingNumpad) continue;
            int effectiveKbX = (!showNumpad && viewingNumpad) ? numpadKbX : kbX;
            int px = effectiveKbX + (int) (kd.gx() * unit);
            int py = kbY + (int) (kd.gy() * unit);
            // The 2 px cut leaves a gap between neighbouring keys. A 1-unit key at unit 35 is 33
            // px wide.
            int pw = (int) (kd.gw() * unit) - 2;
            int ph = (int) (kd.gh() * unit) - 2;

            // Very small keys are skipped so no label or border is drawn over a few pixels;
            // keyDefAt has no such skip, so such a key can still be clicked.
            if (pw < 4 || ph < 4) continue;

            boolean hov = mx >= px && mx < px + pw && my >= py && my < py + ph;
            boolean sel = kd.code() == selectedCode;
            boolean held = heldKeys.contains(kd.code());
            // A key counts as in conflict when more than one mapping sits on it, whether primary
            // or alternate.
            boolean conflict = codeToBindings.getOrDefault(kd.code(), List.of()).size() > 1;

            graphics.fill(px, py, px + pw, py + ph, keyColor(kd.code(), hov, sel, held));

            int borderCol = sel ? C_SEL_BORDER : conflict ? C_KEY_CONFLICT_BDR : C_BORDER;
            border(graphics, px, py, pw, ph, borderCol);
            if (conflict && !sel)
                border(graphics, px + 1, py + 1, pw - 2, ph - 2, 0x55FF3333);

            String lbl = kd.label();
            // Labels too wide for the key are cut to 6 px less than the key width, then centred.
            if (font.width(lbl) > pw - 4) lbl = font.plainSubstrByWidth(lbl, pw - 6);
            int lx = px + (pw - font.width(lbl)) / 2;
            int ly = py + (ph - font.lineHeight) / 2;
            // Held keys get near-black text because their fill, C_KEY_PRESSED, is a bright yellow.
            int textCol = held ? 0xFF111100 : sel ? 0xFFFFEE88 : C_TEXT;
            graphics.text(font, lbl, lx, ly, textCol, true);
            // The red "!" corner flag is only drawn on keys at least 14 px wide so it does not
            // cover the whole label.
            if (conflict && pw >= 14) {
                graphics.fill(px + pw - 8, py, px + pw, py + 9, 0xFFCC1111);
                graphics.text(font, "!", px + pw - 6, py + 1, 0xFFFFFFFF, true);
            }
        }
    }

    /**
     * Picks one fill colour by strict priority: held, then search match, selected, conflict, bound
     * mouse button, bound key, and empty last. Hover then lightens the colour by 28 per channel,
     * except on selected or held keys. A hovered bound key goes from 0xFF1A4D7A to 0xFF366996.
     */
    private int keyColor(int code, boolean hov, boolean sel, boolean held) {
        List<KeyMapping> list = codeToBindings.get(code);
        boolean bound = list != null && !list.isEmpty();
        boolean conflict = list != null && list.size() > 1;
        boolean match = !searchQuery.isEmpty() && isMatch(code);
        boolean mouse = code >= MOUSE_BASE;
        int base;
        if (held) base = C_KEY_PRESSED;
        else if (match) base = C_KEY_MATCH;
        else if (sel) base = C_KEY_SEL;
        else if (conflict) base = C_KEY_CONFLICT;
        else if (mouse && bound) base = C_KEY_MOUSE;
        else if (bound) base = C_KEY_BOUND;
        else base = C_KEY_EMPTY;
        return hov && !sel && !held ? lighten(base, 28) : base;
    }

    /**
     * A key matches when any mapping on it has the lower-cased query inside its translated name or
     * its translated category label. Keys with no mappings never match.
     */
    private boolean isMatch(int code) {
        List<KeyMapping> list = codeToBindings.get(code);
        if (list == null) return false;
        for (KeyMapping kb : list) {
            String a = Component.translatable(kb.getName()).getString().toLowerCase(Locale.ROOT);
            String b = Component.translatable(kb.getCategory().id().toLanguageKey("key.category"))
                    .getString().toLowerCase(Locale.ROOT);
            if (a.contains(searchQuery) || b.contains(searchQuery)) return true;
        }
        return false;
    }

    /**
     * Draws the "All" tab and then one tab per category, with labels cut to 16 characters. The
     * loop breaks after the first tab whose right edge passes panelX - 10, and draws an ellipsis
     * there. handleCatClick repeats the same widths and cutoff so clicks land on the drawn tabs.
     */
    private void drawCategoryStrip(GuiGraphicsExtractor graphics, int mx, int my) {
        int sy = height - BOT_H + 2;
        int x = 4;
        x = drawCatTab(graphics, mx, my, x, sy, "All", "", categoryFilter.isEmpty());
        for (String cat : categories) {
            String lbl = Component.translatable(Identifier.parse(cat).toLanguageKey("key.category")).getString();
            if (lbl.length() > 16) lbl = lbl.substring(0, 16);
            x = drawCatTab(graphics, mx, my, x, sy, lbl, cat, cat.equals(categoryFilter));
            if (x > panelX - 10) {
                graphics.text(font, "…", x, sy + 4, C_TEXT_DIM, true);
                break;
            }
        }
    }

    /**
     * Returns the x where the next tab starts: this tab's label width + 10 px of padding, plus a 4
     * px gap.
     */
    private int drawCatTab(GuiGraphicsExtractor graphics, int mx, int my,
                           int x, int y, String lbl, String cat, boolean active) {
        int w = font.width(lbl) + 10;
        int h = 16;
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        graphics.fill(x, y, x + w, y + h, active ? C_CAT_ACTIVE : hov ? C_CAT_HOVER : C_BG);
        border(graphics, x, y, w, h, active ? 0xFF4A7ACA : C_BORDER);
        graphics.text(font, lbl, x + 5, y + 4, active ? C_TEXT_BRIGHT : C_TEXT_DIM, true);
        return x + w + 4;
    }

    /**
     * Fills the right-hand panel. With no selection it shows hint text and returns. Otherwise it
     * draws a header with the key name, then either the assign list or the mappings on the key
     * followed by its combos, each in a 50 px row. An "add" bar sits at the bottom.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, int mx, int my) {
        int px = panelX, py = TOP_H, pw = PANEL_W, ph = height - TOP_H - BOT_H;

        graphics.fill(px, py, px + pw, py + ph, C_PANEL_BG);
        border(graphics, px, py, pw, ph, C_BORDER);

        if (selectedCode == -1) {
            graphics.text(font, "Click a key on the keyboard",
                    px + pw / 2 - font.width("Click a key on the keyboard") / 2,
                    py + ph / 2 - 12, C_TEXT_DIM, true);
            graphics.text(font, "to view & edit its bindings",
                    px + pw / 2 - font.width("to view & edit its bindings") / 2,
                    py + ph / 2 + 2, C_TEXT_DIM, true);
            graphics.text(font, "or just press a key to jump to it",
                    px + pw / 2 - font.width("or just press a key to jump to it") / 2,
                    py + ph / 2 + 18, 0xFF555577, true);
            return;
        }

        String keyName = getKeyName(selectedCode);
        // The conflict flag uses every mapping on the key before the category filter, so a key
        // stays marked as in conflict even when the filter hides one of the clashing mappings.
        boolean anyConflict = codeToBindings.getOrDefault(selectedCode, List.of()).size() > 1;
        int headerBg = anyConflict ? 0xFF2A0A0A : 0xFF1A1A30;
        graphics.fill(px + 2, py + 2, px + pw - 2, py + 18, headerBg);
        graphics.text(font, keyName,
                px + pw / 2 - font.width(keyName) / 2, py + 5,
                anyConflict ? C_CONFLICT : 0xFFFFCC00, true);
        if (anyConflict)
            graphics.text(font, "! CONFLICT", px + 4, py + 5, C_CONFLICT, true);

        if (assignMode) {
            drawAssignPanel(graphics, mx, my, px, py, pw, ph);
            return;
        }

        List<KeyMapping> all = codeToBindings.getOrDefault(selectedCode, List.of());
        List<KeyMapping> shown = all.stream()
                .filter(kb -> categoryFilter.isEmpty()
                        || kb.getCategory().id().toShortString().equals(categoryFilter))
                .collect(Collectors.toList());
        // Combo entries pair a mapping name with the modifier code that must be held while this
        // key is pressed; the category filter drops combos whose mapping is missing.
        List<Map.Entry<String, Integer>> shownCombos = ComboBindings.getCombosForTrigger(selectedCode);
        if (!categoryFilter.isEmpty()) {
            shownCombos = shownCombos.stream().filter(e -> {
                KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(e.getKey());
                return kb != null && kb.getCategory().id().toShortString().equals(categoryFilter);
            }).collect(Collectors.toList());
        }

        int btnBarH = 22;
        int btnY = py + ph - btnBarH;
        boolean addHov = mx >= px + 4 && mx < px + pw - 4 && my >= btnY && my < btnY + btnBarH - 2;
        graphics.fill(px + 4, btnY, px + pw - 4, btnY + btnBarH - 2,
                addHov ? lighten(C_BTN_ADD, 25) : C_BTN_ADD);
        border(graphics, px + 4, btnY, pw - 8, btnBarH - 2, 0xFF2A6A2A);
        graphics.text(font, "+ Add action to this key",
                px + pw / 2 - font.width("+ Add action to this key") / 2, btnY + 5, 0xFF88EE88, true);

        int listY = py + 22;
        // The list area sits between the 22 px header and the add bar. For ph = 430 this is 430 -
        // 22 - 22 - 2 = 384 px, room for seven full 50 px rows.
        int listH = ph - 22 - btnBarH - 2;
        int entryH = 50;

        int totalItems = shown.size() + shownCombos.size();
        int maxScroll = Math.max(0, totalItems * entryH - listH);
        // The scroll is clamped here each frame because mouseScrolled only limits it at 0. With
        // 384 px of list and nine rows (450 px), maxScroll is 66.
        panelScroll = Math.min(panelScroll, maxScroll);

        graphics.enableScissor(px + 2, listY, px + pw - 2, listY + listH);
        int ey = listY - panelScroll;
        for (KeyMapping kb : shown) {
            // Only rows that overlap the list area are drawn; the scissor set above clips rows
            // that are only partly inside it.
            if (ey + entryH > listY && ey < listY + listH) {
                boolean isExtra = ExtraBindings.isExtra(kb.getName(), selectedCode);
                // all.size() > 1 passes the unfiltered conflict state to each row, so every
                // mapping on a clashing key shows the conflict styling.
                drawEntry(graphics, mx, my, px + 4, ey, pw - 8, entryH - 2, kb, all.size() > 1, isExtra);
            }
            ey += entryH;
        }
        for (Map.Entry<String, Integer> ce : shownCombos) {
            KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(ce.getKey());
            if (kb != null && ey + entryH > listY && ey < listY + listH)
                drawComboEntry(graphics, mx, my, px + 4, ey, pw - 8, entryH - 2, kb, ce.getValue());
            // The row offset advances even for a combo whose mapping no longer exists, and
            // handlePanelClick advances the same way, so later rows keep the same positions in
            // both.
            ey += entryH;
        }

        graphics.disableScissor();

        if (totalItems == 0) {
            graphics.text(font, "Nothing bound here",
                    px + pw / 2 - font.width("Nothing bound here") / 2,
                    listY + listH / 2 - 6, C_TEXT_DIM, true);
            graphics.text(font, "Use + to add an action",
                    px + pw / 2 - font.width("Use + to add an action") / 2,
                    listY + listH / 2 + 8, 0xFF555577, true);
        }
        // Thumb height is the visible share of the track, with a minimum of 12 px, and its
        // position follows panelScroll / maxScroll. With trackH 380, listH 384 and 450 px of
        // content: thumbH = 380*384/450 = 324, and it moves 56 px from top to bottom.
        if (maxScroll > 0) {
            float ratio = (float) panelScroll / maxScroll;
            int trackH = listH - 4;
            int thumbH = Math.max(12, trackH * listH / Math.max(1, totalItems * entryH));
            int thumbY = listY + 2 + (int) ((trackH - thumbH) * ratio);
            graphics.fill(px + pw - 4, listY + 2, px + pw - 2, listY + listH - 2, 0xFF2A2A40);
            graphics.fill(px + pw - 4, thumbY, px + pw - 2, thumbY + thumbH, 0xFF5A5A8A);
        }
    }

    /**
     * Draws the assign-mode body: a Back bar, a hand-drawn search box fed by charTyped and
     * keyPressed, and a scrolling list of 32 px rows showing category, name and current key.
     * handlePanelClick recomputes the same backY, sbY, listY and entryH to hit these rows.
     */
    private void drawAssignPanel(GuiGraphicsExtractor graphics, int mx, int my, int px, int py, int pw, int ph) {
        int backY = py + 20;
        boolean backHov = mx >= px + 4 && mx < px + pw - 4 && my >= backY && my < backY + 16;
        graphics.fill(px + 4, backY, px + pw - 4, backY + 16,
                backHov ? 0xFF2A2A4A : 0xFF1A1A30);
        border(graphics, px + 4, backY, pw - 8, 16, C_BORDER);
        graphics.text(font, "< Back",
                px + pw / 2 - font.width("< Back") / 2, backY + 4, C_TEXT_DIM, true);

        int sbY = backY + 19;
        graphics.fill(px + 4, sbY, px + pw - 4, sbY + 16, 0xFF0A0A1A);
        border(graphics, px + 4, sbY, pw - 8, 16, assignSearch.isEmpty() ? 0xFF3A3A5A : 0xFF5A5A8A);
        if (assignSearch.isEmpty()) {
            graphics.text(font, "Search actions…", px + 7, sbY + 4, C_TEXT_DIM, true);
        } else {
            // The cursor blinks by switching between "|" and a space every 530 ms of wall-clock
            // time.
            String cursor = (System.currentTimeMillis() / 530L) % 2 == 0 ? "|" : " ";
            String display = assignSearch + cursor;
            if (font.width(display) > pw - 16)
                display = "…" + font.plainSubstrByWidth(display, pw - 20, true);
            graphics.text(font, display, px + 7, sbY + 4, C_TEXT_BRIGHT, true);
        }

        List<KeyMapping> filtered = getFilteredAssignList();
        int listY = sbY + 18;
        int listH = ph - (listY - py) - 4;
        int entryH = 32;
        int maxScroll = Math.max(0, filtered.size() * entryH - listH);
        // Clamped here for the same reason as panelScroll: mouseScrolled only keeps assignScroll
        // at or above 0.
        assignScroll = Math.min(assignScroll, maxScroll);

        graphics.enableScissor(px + 2, listY, px + pw - 2, listY + listH);
        int ey = listY - assignScroll;
        for (KeyMapping kb : filtered) {
            if (ey + entryH > listY && ey < listY + listH) {
                boolean hov = mx >= px + 4 && mx < px + pw - 4 && my >= ey && my < ey + entryH - 2;
                graphics.fill(px + 4, ey, px + pw - 4, ey + entryH - 2,
                        hov ? 0xFF252545 : 0xFF191928);
                border(graphics, px + 4, ey, pw - 8, entryH - 2, hov ? 0xFF4A4A8A : 0xFF252535);

                String cat = Component.translatable(kb.getCategory().id()
                        .toLanguageKey("key.category")).getString();
                if (cat.length() > 14) cat = cat.substring(0, 14);
                graphics.text(font, cat, px + 7, ey + 3, 0xFF6666AA, true);

                String name = Component.translatable(kb.getName()).getString();
                if (font.width(name) > pw - 16)
                    name = font.plainSubstrByWidth(name, pw - 20) + "…";
                graphics.text(font, name, px + 7, ey + 14, C_TEXT_BRIGHT, true);

                String cur = kb.getTranslatedKeyMessage().getString();
                int curW = font.width(cur);
                graphics.text(font, cur, px + pw - curW - 8, ey + 14, 0xFF8888BB, true);
            }
            ey += entryH;
        }
        graphics.disableScissor();

        if (filtered.isEmpty()) {
            // An empty assignList means every mapping is already on this key; otherwise the search
            // filtered everything out.
            String msg = assignList.isEmpty() ? "All actions already assigned" : "No matches";
            graphics.text(font, msg, px + pw / 2 - font.width(msg) / 2, listY + listH / 2, C_TEXT_DIM, true);
        }
        if (maxScroll > 0) {
            float ratio = (float) assignScroll / maxScroll;
            int trackH = listH - 4;
            int thumbH = Math.max(12, trackH * listH / Math.max(1, filtered.size() * entryH));
            int thumbY = listY + 2 + (int) ((trackH - thumbH) * ratio);
            graphics.fill(px + pw - 4, listY + 2, px + pw - 2, listY + listH - 2, 0xFF2A2A40);
            graphics.fill(px + pw - 4, thumbY, px + pw - 2, thumbY + thumbH, 0xFF5A5A8A);
        }
    }

    /**
     * Draws one mapping row. Alternate (extra) rows get a "+Extra" badge and a single 55 px Remove
     * button. Primary rows get a 40 px Clear button at the right edge and a 40 px Rebind button 3
     * px to its left. handlePanelClick uses the same x positions, based on px + 4 and pw - 8.
     */
    private void drawEntry(GuiGraphicsExtractor graphics, int mx, int my,
                           int x, int y, int w, int h, KeyMapping kb, boolean conflict, boolean isExtra) {
        graphics.fill(x, y, x + w, y + h, conflict ? C_ENTRY_CFLT : C_ENTRY_BG);
        border(graphics, x, y, w, h, conflict ? 0xFF5A1A1A : isExtra ? 0xFF2E2E5E : 0xFF2E2E4E);

        String cat = Component.translatable(kb.getCategory().id().toLanguageKey("key.category")).getString();
        if (cat.length() > 14) cat = cat.substring(0, 14);
        int bw = font.width(cat) + 6;
        graphics.fill(x + 2, y + 2, x + 2 + bw, y + 12, 0xFF202040);
        graphics.text(font, cat, x + 5, y + 3, 0xFF7788CC, true);

        if (isExtra) {
            String badge = "+Extra";
            int ebw = font.width(badge) + 6;
            graphics.fill(x + 2 + bw + 3, y + 2, x + 2 + bw + 3 + ebw, y + 12, 0xFF2A1A4A);
            graphics.text(font, badge, x + 5 + bw + 3, y + 3, 0xFFAA88FF, true);
        }

        String name = Component.translatable(kb.getName()).getString();
        // A name wider than w - 8 is cut to w - 12 so there is room for the ellipsis.
        String trimmed = font.width(name) > w - 8 ? font.plainSubstrByWidth(name, w - 12) + "…" : name;
        graphics.text(font, trimmed, x + 4, y + 15, C_TEXT_BRIGHT, true);

        if (conflict)
            graphics.text(font, "! Conflict", x + 4, y + 27, C_CONFLICT, true);

        int btnH = 13;
        int by = y + h - btnH - 2;

        if (isExtra) {
            int btnW = 55;
            int bx = x + w - btnW - 2;
            boolean rhov = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
            graphics.fill(bx, by, bx + btnW, by + btnH, rhov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
            border(graphics, bx, by, btnW, btnH, 0xFF8A2222);
            graphics.text(font, "Remove", bx + btnW / 2 - font.width("Remove") / 2, by + 3, 0xFFFFAAAA, true);
        } else {
            int btnW = 40;
            int bx2 = x + w - btnW - 2;
            int bx1 = bx2 - btnW - 3;

            boolean chov = mx >= bx2 && mx < bx2 + btnW && my >= by && my < by + btnH;
            graphics.fill(bx2, by, bx2 + btnW, by + btnH, chov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
            border(graphics, bx2, by, btnW, btnH, 0xFF8A2222);
            graphics.text(font, "Clear", bx2 + btnW / 2 - font.width("Clear") / 2, by + 3, 0xFFFFAAAA, true);

            // The row whose mapping is waiting for a new key shows an ellipsis in place of
            // "Rebind", in the active colour.
            boolean isRebinding = rebindTarget == kb;
            boolean rhov = mx >= bx1 && mx < bx1 + btnW && my >= by && my < by + btnH;
            graphics.fill(bx1, by, bx1 + btnW, by + btnH,
                    isRebinding ? C_BTN_REBIND_ACTIVE : rhov ? lighten(C_BTN_REBIND, 20) : C_BTN_REBIND);
            border(graphics, bx1, by, btnW, btnH, isRebinding ? 0xFFCC9900 : 0xFF2255AA);
            graphics.text(font, isRebinding ? "…" : "Rebind",
                    bx1 + btnW / 2 - font.width(isRebinding ? "…" : "Rebind") / 2,
                    by + 3, isRebinding ? 0xFFFFEE44 : 0xFFAABBFF, true);
        }
    }

    /**
     * Draws a combo row: category badge, a "Combo: <modifier>+" badge built from getKeyName of the
     * modifier code, the action name, and one 55 px Remove button that handlePanelClick hits for
     * combo rows.
     */
    private void drawComboEntry(GuiGraphicsExtractor graphics, int mx, int my,
                                int x, int y, int w, int h, KeyMapping kb, int modifierCode) {
        graphics.fill(x, y, x + w, y + h, 0xFF1A1A3A);
        border(graphics, x, y, w, h, 0xFF3E2E5E);
        String cat = Component.translatable(kb.getCategory().id().toLanguageKey("key.category")).getString();
        if (cat.length() > 14) cat = cat.substring(0, 14);
        int bw = font.width(cat) + 6;
        graphics.fill(x + 2, y + 2, x + 2 + bw, y + 12, 0xFF202040);
        graphics.text(font, cat, x + 5, y + 3, 0xFF7788CC, true);
        String modName = getKeyName(modifierCode);
        String badge = "Combo: " + modName + "+";
        int ebw = font.width(badge) + 6;
        graphics.fill(x + 2 + bw + 3, y + 2, x + 2 + bw + 3 + ebw, y + 12, 0xFF2A1A4A);
        graphics.text(font, badge, x + 5 + bw + 3, y + 3, 0xFFCC88FF, true);
        String name = Component.translatable(kb.getName()).getString();
        String trimmed = font.width(name) > w - 8 ? font.plainSubstrByWidth(name, w - 12) + "…" : name;
        graphics.text(font, trimmed, x + 4, y + 15, C_TEXT_BRIGHT, true);
        int btnW = 55;
        int btnH = 13;
        int bx = x + w - btnW - 2;
        int by = y + h - btnH - 2;
        boolean rhov = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
        graphics.fill(bx, by, bx + btnW, by + btnH, rhov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
        border(graphics, bx, by, btnW, btnH, 0xFF8A2222);
        graphics.text(font, "Remove", bx + btnW / 2 - font.width("Remove") / 2, by + 3, 0xFFFFAAAA, true);
    }

    /**
     * Modal asking how an already-bound action should be added to the selected key: as an
     * alternate key that fires on its own, or as a combo that also needs a modifier held.
     * handleAssignChoiceClick reuses the 280x110 box and both 126x38 button rectangles.
     */
    private void drawAssignChoiceModal(GuiGraphicsExtractor graphics, int mx, int my) {
        graphics.fill(0, 0, width, height, 0xD8000010);
        int cx = width / 2, cy = height / 2;
        int mw = 280, mh = 110;
        graphics.fill(cx - mw / 2 - 2, cy - mh / 2 - 2, cx + mw / 2 + 2, cy + mh / 2 + 2, 0xFF000000);
        graphics.fill(cx - mw / 2, cy - mh / 2, cx + mw / 2, cy + mh / 2, 0xFF1A1A32);
        border(graphics, cx - mw / 2, cy - mh / 2, mw, mh, 0xFFCCAA00);
        String action = Component.translatable(pendingAssignKb.getName()).getString();
        String key = getKeyName(selectedCode);
        graphics.text(font, "\"" + action + "\"  →  " + key,
                cx - font.width("\"" + action + "\"  →  " + key) / 2, cy - mh / 2 + 7, C_SEL_BORDER, true);
        int btnW = 126, btnH = 38;
        int b1x = cx - btnW - 3, b2x = cx + 3, by = cy - 10;
        boolean b1h = mx >= b1x && mx < b1x + btnW && my >= by && my < by + btnH;
        graphics.fill(b1x, by, b1x + btnW, by + btnH, b1h ? 0xFF253545 : 0xFF1A2530);
        border(graphics, b1x, by, btnW, btnH, 0xFF2A5070);
        graphics.text(font, "Alternate key", b1x + btnW / 2 - font.width("Alternate key") / 2, by + 5, 0xFFAADDFF, true);
        graphics.text(font, "Either key fires it", b1x + btnW / 2 - font.width("Either key fires it") / 2, by + 16, 0xFF7799BB, true);
        graphics.text(font, "independently", b1x + btnW / 2 - font.width("independently") / 2, by + 25, 0xFF7799BB, true);
        boolean b2h = mx >= b2x && mx < b2x + btnW && my >= by && my < by + btnH;
        graphics.fill(b2x, by, b2x + btnW, by + btnH, b2h ? 0xFF352535 : 0xFF251A30);
        border(graphics, b2x, by, btnW, btnH, 0xFF702A70);
        graphics.text(font, "Key combo", b2x + btnW / 2 - font.width("Key combo") / 2, by + 5, 0xFFDDAAFF, true);
        graphics.text(font, "Hold modifier +", b2x + btnW / 2 - font.width("Hold modifier +") / 2, by + 16, 0xFF9977BB, true);
        graphics.text(font, "press " + key + " to fire", b2x + btnW / 2 - font.width("press " + key + " to fire") / 2, by + 25, 0xFF9977BB, true);
        graphics.text(font, "Esc = cancel", cx - font.width("Esc = cancel") / 2, cy + mh / 2 - 10, C_TEXT_DIM, true);
    }

    /**
     * Shown while pickingComboModifier is set. keyPressed or mouseClicked takes the next key or
     * non-left mouse button as the modifier.
     */
    private void drawModifierPickerModal(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, width, height, 0xD8000010);
        int cx = width / 2, cy = height / 2;
        graphics.fill(cx - 157, cy - 44, cx + 157, cy + 44, 0xFF000000);
        graphics.fill(cx - 155, cy - 42, cx + 155, cy + 42, 0xFF1A1A32);
        border(graphics, cx - 155, cy - 42, 310, 84, 0xFFCC55CC);
        graphics.text(font, "Press the modifier key to hold…",
                cx - font.width("Press the modifier key to hold…") / 2, cy - 30, C_TEXT_DIM, true);
        String action = Component.translatable(pendingAssignKb.getName()).getString();
        String key = getKeyName(selectedCode);
        graphics.text(font, "Hold [key] + press " + key + "  →  " + action,
                cx - font.width("Hold [key] + press " + key + "  →  " + action) / 2, cy - 14, C_SEL_BORDER, true);
        graphics.text(font, "Esc = cancel",
                cx - font.width("Esc = cancel") / 2, cy + 8, C_TEXT_DIM, true);
    }

    /**
     * Preset list modal, 340x224 and centred. Each 24 px row has Load, Export and Del buttons
     * placed from the right edge: for mw 340, bxDel = mx0 + 296, bxExp = mx0 + 249 and bxLoad =
     * mx0 + 208. handlePresetModalClick uses the same numbers.
     */
    private void drawPresetModal(GuiGraphicsExtractor graphics, int mx, int my) {
        graphics.fill(0, 0, width, height, 0xD8000010);
        int mw = 340, mh = 224;
        int cx = width / 2, cy = height / 2;
        int mx0 = cx - mw / 2, my0 = cy - mh / 2;
        graphics.fill(mx0 - 2, my0 - 2, mx0 + mw + 2, my0 + mh + 2, 0xFF000000);
        graphics.fill(mx0, my0, mx0 + mw, my0 + mh, 0xFF14142A);
        border(graphics, mx0, my0, mw, mh, 0xFF4A4A8A);
        graphics.fill(mx0, my0, mx0 + mw, my0 + 18, 0xFF1E1E40);
        graphics.text(font, "Presets", cx - font.width("Presets") / 2, my0 + 5, C_TEXT_BRIGHT, true);
        boolean xhov = mx >= mx0 + mw - 16 && mx < mx0 + mw - 2 && my >= my0 + 2 && my < my0 + 16;
        graphics.fill(mx0 + mw - 16, my0 + 2, mx0 + mw - 2, my0 + 16,
                xhov ? C_BTN_CLEAR : 0xFF301010);
        graphics.text(font, "×", mx0 + mw - 9 - font.width("×") / 2, my0 + 4, 0xFFFF8888, true);

        String active = PresetManager.getActive();
        String activeText = "Active: " + (active.isEmpty() ? "none" : "\"" + active + "\"");
        graphics.text(font, activeText, mx0 + 8, my0 + 22,
                active.isEmpty() ? C_TEXT_DIM : 0xFFFFCC00, true);

        int listY = my0 + 36;
        int listH = mh - 36 - 30;
        List<String> presets = PresetManager.listPresets();
        int entryH = 24;
        int maxScroll = Math.max(0, presets.size() * entryH - listH);
        // Clamped here because mouseScrolled only keeps presetScroll at or above 0.
        presetScroll = Math.min(presetScroll, maxScroll);

        graphics.enableScissor(mx0 + 2, listY, mx0 + mw - 2, listY + listH);
        int ey = listY - presetScroll;
        int btnH = 14;
        int bxDel = mx0 + mw - 4 - 38 - 2, bxExp = bxDel - 44 - 3, bxLoad = bxExp - 38 - 3;
        for (String preset : presets) {
            boolean isActive = preset.equals(active);
            boolean rowHov = mx >= mx0 + 4 && mx < mx0 + mw - 4 && my >= ey && my < ey + entryH - 2;
            graphics.fill(mx0 + 4, ey, mx0 + mw - 4, ey + entryH - 2,
                    isActive ? 0xFF1E3D60 : rowHov ? 0xFF1A1A35 : 0xFF161628);
            border(graphics, mx0 + 4, ey, mw - 8, entryH - 2,
                    isActive ? 0xFF3A6AAA : 0xFF252535);
            if (isActive)
                graphics.text(font, "▶", mx0 + 8, ey + 5, 0xFFFFCC00, true);
            graphics.text(font, preset, mx0 + 20, ey + 5,
                    isActive ? C_TEXT_BRIGHT : C_TEXT, true);

            boolean lhov = mx >= bxLoad && mx < bxLoad + 38 && my >= ey + 3 && my < ey + 3 + btnH;
            graphics.fill(bxLoad, ey + 3, bxLoad + 38, ey + 3 + btnH,
                    lhov ? lighten(C_BTN_REBIND, 20) : C_BTN_REBIND);
            border(graphics, bxLoad, ey + 3, 38, btnH, 0xFF2255AA);
            graphics.text(font, "Load", bxLoad + 19 - font.width("Load") / 2, ey + 5, 0xFFAABBFF, true);

            boolean ehov = mx >= bxExp && mx < bxExp + 44 && my >= ey + 3 && my < ey + 3 + btnH;
            graphics.fill(bxExp, ey + 3, bxExp + 44, ey + 3 + btnH,
                    ehov ? 0xFF2A3A2A : 0xFF1A2A1A);
            border(graphics, bxExp, ey + 3, 44, btnH, 0xFF336633);
            graphics.text(font, "Export", bxExp + 22 - font.width("Export") / 2, ey + 5, 0xFF88CC88, true);

            boolean dhov = mx >= bxDel && mx < bxDel + 38 && my >= ey + 3 && my < ey + 3 + btnH;
            graphics.fill(bxDel, ey + 3, bxDel + 38, ey + 3 + btnH,
                    dhov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
            border(graphics, bxDel, ey + 3, 38, btnH, 0xFF8A2222);
            graphics.text(font, "Del", bxDel + 19 - font.width("Del") / 2, ey + 5, 0xFFFFAAAA, true);
            ey += entryH;
        }
        graphics.disableScissor();

        if (presets.isEmpty()) {
            graphics.text(font, "No presets saved yet",
                    cx - font.width("No presets saved yet") / 2,
                    listY + listH / 2 - 6, C_TEXT_DIM, true);
            graphics.text(font, "Use the buttons below to create one",
                    cx - font.width("Use the buttons below to create one") / 2,
                    listY + listH / 2 + 8, 0xFF444466, true);
        }
        if (maxScroll > 0) {
            float ratio = (float) presetScroll / maxScroll;
            int trackH = listH - 4;
            int thumbH = Math.max(12, trackH * listH / Math.max(1, presets.size() * entryH));
            int thumbY = listY + 2 + (int) ((trackH - thumbH) * ratio);
            graphics.fill(mx0 + mw - 4, listY + 2, mx0 + mw - 2, listY + listH - 2, 0xFF2A2A40);
            graphics.fill(mx0 + mw - 4, thumbY, mx0 + mw - 2, thumbY + thumbH, 0xFF5A5A8A);
        }

        int botY = my0 + mh - 28;
        graphics.fill(mx0, botY, mx0 + mw, my0 + mh, 0xFF1A1A38);
        graphics.fill(mx0, botY, mx0 + mw, botY + 1, 0xFF3A3A5A);
        // The three bottom buttons plus two 4 px gaps take 90 + 4 + 90 + 4 + 70 = 258 px, centred
        // inside the inner width: bLeft = mx0 + 4 + (332 - 258)/2 = mx0 + 41.
        int bLeft = mx0 + 4 + (mw - 8 - 258) / 2;
        int savX = bLeft;
        int savW = 90;
        int newX = bLeft + 94;
        int newW = 90;
        int impX = bLeft + 188;
        int impW = 70;

        boolean savHov = mx >= savX && mx < savX + savW && my >= botY + 6 && my < botY + 20;
        graphics.fill(savX, botY + 6, savX + savW, botY + 20,
                savHov ? lighten(C_BTN_REBIND, 20) : C_BTN_REBIND);
        border(graphics, savX, botY + 6, savW, 14, 0xFF2255AA);
        graphics.text(font, "Save Current", savX + savW / 2 - font.width("Save Current") / 2, botY + 8, 0xFFAABBFF, true);

        boolean newHov = mx >= newX && mx < newX + newW && my >= botY + 6 && my < botY + 20;
        graphics.fill(newX, botY + 6, newX + newW, botY + 20,
                newHov ? lighten(C_BTN_ADD, 20) : C_BTN_ADD);
        border(graphics, newX, botY + 6, newW, 14, 0xFF2A6A2A);
        graphics.text(font, "New (defaults)", newX + newW / 2 - font.width("New (defaults)") / 2, botY + 8, 0xFF88EE88, true);

        boolean impHov = mx >= impX && mx < impX + impW && my >= botY + 6 && my < botY + 20;
        graphics.fill(impX, botY + 6, impX + impW, botY + 20, impHov ? 0xFF2A3A2A : 0xFF1A2A1A);
        border(graphics, impX, botY + 6, impW, 14, 0xFF336633);
        graphics.text(font, "Import", impX + impW / 2 - font.width("Import") / 2, botY + 8, 0xFF88CC88, true);
    }

    /**
     * Name prompt drawn over the preset modal. Text comes from charTyped and Backspace in
     * keyPressed; OK and Cancel positions are reused by handlePresetModalClick.
     */
    private void drawPresetNameInputModal(GuiGraphicsExtractor graphics, int mx, int my) {
        graphics.fill(0, 0, width, height, 0xD8000010);
        int cx = width / 2, cy = height / 2;
        int mw = 300, mh = 92;
        int mx0 = cx - mw / 2, my0 = cy - mh / 2;
        graphics.fill(mx0 - 2, my0 - 2, mx0 + mw + 2, my0 + mh + 2, 0xFF000000);
        graphics.fill(mx0, my0, mx0 + mw, my0 + mh, 0xFF14142A);
        border(graphics, mx0, my0, mw, mh, 0xFF5A5AAA);
        String title = presetNamingIsSave ? "Save current preset as:" : "New preset name:";
        graphics.text(font, title, cx - font.width(title) / 2, my0 + 8, C_TEXT, true);
        int inputW = mw - 20, inputH = 18;
        int inputX = mx0 + 10, inputY = my0 + 22;
        graphics.fill(inputX, inputY, inputX + inputW, inputY + inputH, 0xFF0A0A1A);
        border(graphics, inputX, inputY, inputW, inputH, 0xFF5A5A8A);
        String cursor = (System.currentTimeMillis() / 530L) % 2 == 0 ? "|" : " ";
        String display = presetNameInput + cursor;
        if (font.width(display) > inputW - 8)
            display = "…" + font.plainSubstrByWidth(display, inputW - 12);
        graphics.text(font, display, inputX + 4, inputY + 5, C_TEXT_BRIGHT, true);
        int bw = 90, bh = 16;
        int okX = cx - bw - 4, caX = cx + 4;
        boolean okHov = mx >= okX && mx < okX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6;
        graphics.fill(okX, my0 + mh - 22, okX + bw, my0 + mh - 6,
                okHov ? lighten(C_BTN_REBIND, 25) : C_BTN_REBIND);
        border(graphics, okX, my0 + mh - 22, bw, bh, 0xFF2255AA);
        graphics.text(font, "OK", okX + bw / 2 - font.width("OK") / 2, my0 + mh - 20, 0xFFAABBFF, true);
        boolean caHov = mx >= caX && mx < caX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6;
        graphics.fill(caX, my0 + mh - 22, caX + bw, my0 + mh - 6,
                caHov ? 0xFF3A1515 : 0xFF2A1015);
        border(graphics, caX, my0 + mh - 22, bw, bh, 0xFF8A2222);
        graphics.text(font, "Cancel", caX + bw / 2 - font.width("Cancel") / 2, my0 + mh - 20, 0xFFFFAAAA, true);
        graphics.text(font, "Enter = OK  |  Esc = cancel",
                cx - font.width("Enter = OK  |  Esc = cancel") / 2, my0 + mh - 3, 0xFF333355, true);
    }

    /**
     * While the name prompt is open, only OK and Cancel react; every other click, even outside the
     * box, is ignored. Otherwise a click outside the preset box or on the × closes it. Then row
     * buttons are tested, then the bottom buttons, with each rectangle copied from
     * drawPresetModal.
     */
    private void handlePresetModalClick(int mx, int my) {
        if (presetNaming) {
            int cx = width / 2, cy = height / 2;
            int mw = 300, mh = 92, mx0 = cx - mw / 2, my0 = cy - mh / 2;
            int bw = 90;
            int okX = cx - bw - 4, caX = cx + 4;
            if (mx >= okX && mx < okX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6) {
                confirmPresetName();
                return;
            }
            if (mx >= caX && mx < caX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6) {
                presetNaming = false;
                return;
            }
            // Clicks anywhere else leave the name prompt open.
            return;
        }
        int mw = 340, mh = 224, cx = width / 2, cy = height / 2;
        int mx0 = cx - mw / 2, my0 = cy - mh / 2;

        // The outer test uses > rather than >=, so a click exactly on the right or bottom edge
        // still counts as inside.
        if (mx < mx0 || mx > mx0 + mw || my < my0 || my > my0 + mh) {
            presetModalOpen = false;
            return;
        }
        if (mx >= mx0 + mw - 16 && mx < mx0 + mw - 2 && my >= my0 + 2 && my < my0 + 16) {
            presetModalOpen = false;
            return;
        }

        List<String> presets = PresetManager.listPresets();
        int listY = my0 + 36, btnH = 14;
        int bxDel = mx0 + mw - 4 - 38 - 2, bxExp = bxDel - 44 - 3, bxLoad = bxExp - 38 - 3;
        int ey = listY - presetScroll;
        for (String preset : presets) {
            // Only rows inside the clipped list area can be hit.
            if (my >= ey + 3 && my < ey + 3 + btnH && my >= listY && my < listY + mh - 36 - 30) {
                if (mx >= bxLoad && mx < bxLoad + 38) {
                    // Loading changes the live bindings, so the map is rebuilt before the modal
                    // closes. Export and delete only touch stored presets, so the modal stays open
                    // and the list is read again on the next frame.
                    PresetManager.loadPreset(preset);
                    rebuildMap();
                    presetModalOpen = false;
                    return;
                }
                if (mx >= bxExp && mx < bxExp + 44) {
                    PresetManager.exportPreset(preset);
                    return;
                }
                if (mx >= bxDel && mx < bxDel + 38) {
                    PresetManager.deletePreset(preset);
                    return;
                }
            }
            ey += 24;
        }

        int botY = my0 + mh - 28;
        int bLeft = mx0 + 4 + (mw - 8 - 258) / 2;
        int savX = bLeft;
        int savW = 90;
        int newX = bLeft + 94;
        int newW = 90;
        int impX = bLeft + 188;
        int impW = 70;

        if (mx >= savX && mx < savX + savW && my >= botY + 6 && my < botY + 20) {
            presetNaming = true;
            presetNamingIsSave = true;
            String active = PresetManager.getActive();
            // Save pre-fills the name of the active preset, so confirming without editing
            // overwrites that preset; with no active preset it suggests "My Preset".
            presetNameInput = active.isEmpty() ? "My Preset" : active;
            return;
        }
        if (mx >= newX && mx < newX + newW && my >= botY + 6 && my < botY + 20) {
            presetNaming = true;
            presetNamingIsSave = false;
            presetNameInput = "New Preset";
            return;
        }
        if (mx >= impX && mx < impX + impW && my >= botY + 6 && my < botY + 20) {
            // A null result means nothing was imported, and the map is left as it is.
            String imported = PresetManager.importPreset();
            if (imported != null)
                rebuildMap();
        }
    }

    /**
     * A blank name is ignored and the prompt stays open. Saving stores the current bindings.
     * Creating from defaults changes the live bindings, so only that branch rebuilds the map. Both
     * branches close the prompt and the preset modal.
     */
    private void confirmPresetName() {
        if (presetNameInput.isBlank()) return;
        if (presetNamingIsSave) {
            PresetManager.savePreset(presetNameInput);
        } else {
            PresetManager.createFromDefaults(presetNameInput);
            rebuildMap();
        }
        presetNaming = false;
        presetModalOpen = false;
    }

    /**
     * Counts the codes that hold more than one mapping. Two clashing keys give "! 2 conflicts" and
     * one gives "! 1 conflict".
     */
    private void drawConflictBadge(GuiGraphicsExtractor graphics) {
        long n = codeToBindings.values().stream().filter(l -> l.size() > 1).count();
        if (n > 0) {
            String msg = "! " + n + " conflict" + (n > 1 ? "s" : "");
            graphics.text(font, msg, width / 2 + 95, 8, C_CONFLICT, true);
        }
    }

    /**
     * Shown while waitingForKey is set; keyPressed and mouseClicked supply the key, and Esc, Del
     * and Backspace have the special meanings printed here.
     */
    private void drawRebindModal(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, width, height, 0xD8000010);
        String action = rebindTarget != null
                ? Component.translatable(rebindTarget.getName()).getString() : "";
        int cx = width / 2, cy = height / 2;
        graphics.fill(cx - 132, cy - 37, cx + 132, cy + 47, 0xFF000000);
        graphics.fill(cx - 130, cy - 35, cx + 130, cy + 45, 0xFF1A1A32);
        border(graphics, cx - 130, cy - 35, 260, 80, 0xFFCCAA00);
        graphics.text(font, "Press a key or mouse button",
                cx - font.width("Press a key or mouse button") / 2, cy - 28, C_TEXT_DIM, true);
        graphics.text(font, "to bind to:  " + action,
                cx - font.width("to bind to:  " + action) / 2, cy - 14, C_SEL_BORDER, true);
        graphics.text(font, "Esc = cancel  |  Del/Backspace = clear",
                cx - font.width("Esc = cancel  |  Del/Backspace = clear") / 2, cy + 2, C_TEXT_DIM, true);
    }

    /**
     * Turns a shared code back into an InputConstants key and returns its display name, splitting
     * on MOUSE_BASE the same way as keyForCode.
     */
    private String getKeyName(int code) {
        if (code >= MOUSE_BASE)
            return InputConstants.Type.MOUSE.getOrCreate(code - MOUSE_BASE).getDisplayName().getString();
        return InputConstants.Type.KEYSYM.getOrCreate(code).getDisplayName().getString();
    }

    /**
     * Routes a click by priority: preset modal, combo modifier picker, assign choice modal, rebind
     * capture, then normal use. Only the left button is routed to the preset modal. In normal use,
     * a left click toggles the selection of a key, then tries the panel, then the category strip,
     * before the real widgets get the event.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        if (presetModalOpen && button == 0) {
            handlePresetModalClick((int) mx, (int) my);
            return true;
        }
        if (pickingComboModifier) {
            // A left click is ignored as a modifier; any other button becomes one, so a right
            // click gives modifier code MOUSE_BASE + 1.
            if (button == 0) return true;
            doComboAssign(pendingAssignKb, MOUSE_BASE + button);
            return true;
        }
        if (pendingAssignKb != null) {
            handleAssignChoiceClick((int) mx, (int) my);
            return true;
        }
        if (waitingForKey) {
            // While rebinding, a left click on a drawn key is swallowed, but a left click anywhere
            // else binds the left mouse button. Any other button is always bound.
            if (button == 0 && isOnKeyboard((int) mx, (int) my)) return true;
            applyBind(InputConstants.Type.MOUSE.getOrCreate(button));
            return true;
        }
        if (button == 0) {
            KeyDef kd = keyDefAt((int) mx, (int) my);
            if (kd != null) {
                // Clicking the selected key again clears the selection; clicking another key
                // selects it and scrolls its list back to the top.
                selectedCode = (selectedCode == kd.code()) ? -1 : kd.code();
                panelScroll = 0;
                return true;
            }
            if (handlePanelClick((int) mx, (int) my)) return true;
            if (handleCatClick((int) mx, (int) my)) return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private boolean isOnKeyboard(int mx, int my) {
        return keyDefAt(mx, my) != null;
    }

    /**
     * Uses the same visibility filter and pixel math as drawKeyboard and returns the first key in
     * KEY_DEFS order whose rectangle holds the point, or null.
     */
    private KeyDef keyDefAt(int mx, int my) {
        for (KeyDef kd : KEY_DEFS) {
            boolean isNumpad = kd.gx() >= NUMPAD_START_GX;
            if (!showNumpad && isNumpad != viewingNumpad) continue;
            int effectiveKbX = (!showNumpad && viewingNumpad) ? numpadKbX : kbX;
            int px = effectiveKbX + (int) (kd.gx() * unit);
            int py = kbY + (int) (kd.gy() * unit);
            int pw = (int) (kd.gw() * unit) - 2;
            int ph = (int) (kd.gh() * unit) - 2;
            if (mx >= px && mx < px + pw && my >= py && my < py + ph) return kd;
        }
        return null;
    }

    /**
     * Row positions must match drawPanel: 22 px header, 50 px rows, regular entries first and then
     * combos. Returns true for any click on the panel while in assign mode, so the list swallows it.
     */
    private boolean handlePanelClick(int mx, int my) {
        // With nothing selected the panel shows only hint text, so the click is left for the
        // category strip and the widgets.
        if (selectedCode == -1) return false;
        int px = panelX, py = TOP_H, pw = PANEL_W, ph = height - TOP_H - BOT_H;
        if (assignMode) {
            int backY = py + 20;
            if (mx >= px + 4 && mx < px + pw - 4 && my >= backY && my < backY + 16) {
                assignMode = false;
                assignSearch = "";
                return true;
            }
            int sbY = backY + 19;
            int listY = sbY + 18;
            int listH = ph - (listY - py) - 4;
            int entryH = 32;
            int ey = listY - assignScroll;
            // Rows are tested against the filtered list as it is now, so the search text must be
            // the same one drawAssignPanel used for the rows on screen.
            for (KeyMapping kb : getFilteredAssignList()) {
                if (mx >= px + 4 && mx < px + pw - 4 && my >= ey && my < ey + entryH - 2
                        && my >= listY && my < listY + listH) {
                    assignBinding(kb);
                    return true;
                }
                ey += entryH;
            }
            // Any other click inside the panel is consumed so it cannot reach the keyboard or
            // widgets behind it.
            return mx >= px && mx < px + pw && my >= py && my < py + ph;
        }
        int btnBarH = 22;
        int addBtnY = py + ph - btnBarH;
        if (mx >= px + 4 && mx < px + pw - 4 && my >= addBtnY && my < addBtnY + btnBarH - 2) {
            openAssignMode();
            return true;
        }
        List<KeyMapping> all = codeToBindings.getOrDefault(selectedCode, List.of());
        List<KeyMapping> shown = all.stream()
                .filter(kb -> categoryFilter.isEmpty()
                        || kb.getCategory().id().toShortString().equals(categoryFilter))
                .collect(Collectors.toList());
        int entryH = 50;
        int listY = py + 22;
        int btnH = 13;
        int entryX = px + 4;
        int entryW = pw - 8;
        // Rows scrolled out of the clipped list are not drawn, so they take no clicks.
        if (my < listY || my >= listY + ph - 22 - btnBarH - 2) return false;
        int ey = listY - panelScroll;
        for (KeyMapping kb : shown) {
            int by = ey + entryH - btnH - 2;
            // Extra and primary rows have different buttons, so the row type is checked again here
            // exactly as drawPanel checks it.
            boolean isExtra = ExtraBindings.isExtra(kb.getName(), selectedCode);
            if (isExtra) {
                int btnW = 55;
                int bx = entryX + entryW - btnW - 2;
                if (mx >= bx && mx < bx + btnW && my >= by && my < by + btnH) {
                    clearBinding(kb);
                    return true;
                }
            } else {
                int btnW = 40;
                int bx2 = entryX + entryW - btnW - 2;
                int bx1 = bx2 - btnW - 3;
                if (mx >= bx2 && mx < bx2 + btnW && my >= by && my < by + btnH) {
                    clearBinding(kb);
                    return true;
                }
                if (mx >= bx1 && mx < bx1 + btnW && my >= by && my < by + btnH) {
                    startRebind(kb);
                    return true;
                }
            }
            ey += entryH;
        }
        List<Map.Entry<String, Integer>> shownCombos = ComboBindings.getCombosForTrigger(selectedCode);
        if (!categoryFilter.isEmpty()) {
            shownCombos = shownCombos.stream().filter(e -> {
                KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(e.getKey());
                return kb != null && kb.getCategory().id().toShortString().equals(categoryFilter);
            }).collect(Collectors.toList());
        }
        for (Map.Entry<String, Integer> ce : shownCombos) {
            int by = ey + entryH - btnH - 2;
            int btnW = 55;
            int bx = entryX + entryW - btnW - 2;
            if (mx >= bx && mx < bx + btnW && my >= by && my < by + btnH) {
                // Removing a combo changes what sits on this key, so the map is rebuilt and the
                // active preset saved.
                ComboBindings.remove(ce.getKey(), selectedCode);
                rebuildMap();
                autoSave();
                return true;
            }
            ey += entryH;
        }
        return false;
    }

    /**
     * A click outside the 280x110 box cancels the pending assignment. A click inside but off both
     * buttons keeps the modal open. The combo button does not assign anything yet; it only starts
     * the modifier picker.
     */
    private void handleAssignChoiceClick(int mx, int my) {
        int cx = width / 2, cy = height / 2;
        int mw = 280, mh = 110;
        if (mx < cx - mw / 2 || mx > cx + mw / 2 || my < cy - mh / 2 || my > cy + mh / 2) {
            pendingAssignKb = null;
            return;
        }
        int btnW = 126, btnH = 38;
        int b1x = cx - btnW - 3;
        int b2x = cx + 3;
        int by = cy - 10;
        if (mx >= b1x && mx < b1x + btnW && my >= by && my < by + btnH) {
            doAlternateAssign(pendingAssignKb);
        } else if (mx >= b2x && mx < b2x + btnW && my >= by && my < by + btnH) {
            pickingComboModifier = true;
        }
    }

    /**
     * Recomputes each tab width as drawCategoryStrip does. "All" clears the filter, and clicking
     * the active category again also returns to all.
     */
    private boolean handleCatClick(int mx, int my) {
        int sy = height - BOT_H + 2;
        int x = 4, h = 16;
        int aw = font.width("All") + 10;
        if (mx >= x && mx < x + aw && my >= sy && my < sy + h) {
            categoryFilter = "";
            return true;
        }
        x += aw + 4;
        for (String cat : categories) {
            String lbl = Component.translatable(Identifier.parse(cat).toLanguageKey("key.category")).getString();
            if (lbl.length() > 16) lbl = lbl.substring(0, 16);
            int w = font.width(lbl) + 10;
            if (mx >= x && mx < x + w && my >= sy && my < sy + h) {
                categoryFilter = cat.equals(categoryFilter) ? "" : cat;
                return true;
            }
            x += w + 4;
            // This break follows the same rule as the draw loop's break, so tabs past the cutoff
            // are never hit.
            if (x > panelX - 10) break;
        }
        return false;
    }

    /**
     * Handles keys in the same priority order as mouseClicked: name prompt, preset modal, modifier
     * picker, choice modal, rebind capture, then normal keys. Each modal branch returns true so no
     * key reaches the widgets or the jump-to-key step. In normal use Esc first leaves assign mode
     * and only then closes the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (presetNaming) {
            // Esc here closes only the name prompt; the preset modal under it stays open.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                presetNaming = false;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                confirmPresetName();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !presetNameInput.isEmpty())
                presetNameInput = presetNameInput.substring(0, presetNameInput.length() - 1);
            return true;
        }
        if (presetModalOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                presetModalOpen = false;
            }
            return true;
        }
        if (pickingComboModifier) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                pickingComboModifier = false;
                pendingAssignKb = null;
            } else {
                // Any key other than Esc becomes the modifier by its GLFW code, so Left Shift
                // gives modifier 340.
                doComboAssign(pendingAssignKb, keyCode);
            }
            return true;
        }
        if (pendingAssignKb != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) pendingAssignKb = null;
            return true;
        }
        if (waitingForKey) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) cancelRebind();
            else if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                clearBinding(rebindTarget);
                cancelRebind();
            } else applyBind(InputConstants.getKey(event));
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (assignMode) {
                assignMode = false;
                assignSearch = "";
                return true;
            }
            onClose();
            return true;
        }
        // Backspace only edits the assign search when there is text; otherwise it falls through
        // and selects the Backspace key like any other key.
        if (assignMode && keyCode == GLFW.GLFW_KEY_BACKSPACE && !assignSearch.isEmpty()) {
            assignSearch = assignSearch.substring(0, assignSearch.length() - 1);
            assignScroll = 0;
            return true;
        }

        // A key that reaches this point is marked held. Unless the search field has focus, it also
        // selects its own key, so pressing a key jumps the panel to it. The event then goes to the
        // widgets.
        heldKeys.add(keyCode);
        if (!searchField.isFocused()) {
            selectedCode = keyCode;
            panelScroll = 0;
            assignMode = false;
        }
        return super.keyPressed(event);
    }

    /**
     * Printable characters (code point 32 and above) go to the preset name, up to 40 characters,
     * or to the assign search. While the prompt is open, all characters are consumed, including
     * control characters.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        char chr = (char) event.codepoint();
        if (presetNaming) {
            if (chr >= 32 && presetNameInput.length() < 40)
                presetNameInput += chr;
            return true;
        }
        if (assignMode && chr >= 32) {
            assignSearch += chr;
            assignScroll = 0;
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Removing a key that was never added, such as one pressed during a modal, has no effect.
     */
    @Override
    public boolean keyReleased(KeyEvent event) {
        int keyCode = event.key();
        heldKeys.remove(keyCode);
        return super.keyReleased(event);
    }

    /**
     * Each wheel step moves 12 px; scrolling up (positive dy) lowers the offset toward 0. The
     * upper limit is applied by the draw methods. The panel scrolls only when the pointer is at or
     * right of panelX and a key is selected.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (presetModalOpen && !presetNaming) {
            presetScroll = Math.max(0, presetScroll - (int) (dy * 12));
            return true;
        }
        if (mx >= panelX && selectedCode != -1) {
            if (assignMode) assignScroll = Math.max(0, assignScroll - (int) (dy * 12));
            else panelScroll = Math.max(0, panelScroll - (int) (dy * 12));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /**
     * Inverse of the code split in rebuildMap. A key first bound by scancode is written back as a
     * KEYSYM key when bound through this screen.
     */
    private InputConstants.Key keyForCode(int code) {
        if (code >= MOUSE_BASE)
            return InputConstants.Type.MOUSE.getOrCreate(code - MOUSE_BASE);
        return InputConstants.Type.KEYSYM.getOrCreate(code);
    }

    /**
     * Builds the list of mappings that can be added to the selected key. It leaves out any mapping
     * already on it, whether primary, alternate or as a combo trigger, all compared by name. The
     * list is sorted by translated category and then name. The '\0' separator makes the category
     * comparison finish first, so category "Misc" sorts before "Misc2" whatever the action names
     * are.
     */
    private void openAssignMode() {
        Set<String> alreadyOnKey = new HashSet<>();
        for (KeyMapping kb : codeToBindings.getOrDefault(selectedCode, List.of()))
            alreadyOnKey.add(kb.getName());
        for (Map.Entry<String, Integer> ce : ComboBindings.getCombosForTrigger(selectedCode))
            alreadyOnKey.add(ce.getKey());
        assignList = KeyMappingAccessor.getAllKeyMappings().values().stream()
                .filter(kb -> !alreadyOnKey.contains(kb.getName()))
                .sorted(Comparator.comparing(kb -> Component.translatable(kb.getCategory().id()
                        .toLanguageKey("key.category")).getString() + '\0'
                        + Component.translatable(kb.getName()).getString()))
                .collect(Collectors.toList());
        assignScroll = 0;
        assignSearch = "";
        assignMode = true;
    }

    /**
     * With no search text the stored list itself is returned; otherwise a new list of mappings
     * whose translated name or category contains the lower-cased query.
     */
    private List<KeyMapping> getFilteredAssignList() {
        if (assignSearch.isEmpty()) return assignList;
        String q = assignSearch.toLowerCase(Locale.ROOT);
        return assignList.stream().filter(kb -> {
            String name = Component.translatable(kb.getName()).getString().toLowerCase(Locale.ROOT);
            String cat = Component.translatable(kb.getCategory().id()
                    .toLanguageKey("key.category")).getString().toLowerCase(Locale.ROOT);
            return name.contains(q) || cat.contains(q);
        }).collect(Collectors.toList());
    }

    /**
     * A mapping with no primary key simply takes the selected key as its primary. resetMapping
     * rebuilds the game's key-to-mapping lookup, then the map is rebuilt, saved, and assign mode
     * closes. A mapping that already has a primary key opens the choice modal instead.
     */
    private void assignBinding(KeyMapping kb) {
        String unknownKey = InputConstants.UNKNOWN.getName();
        if (kb.saveString().equals(unknownKey)) {
            kb.setKey(keyForCode(selectedCode));
            KeyMapping.resetMapping();
            rebuildMap();
            autoSave();
            assignMode = false;
            panelScroll = 0;
        } else {
            pendingAssignKb = kb;
        }
    }

    /**
     * Records the selected key as an extra key for the mapping, keeping its primary. After the
     * rebuild, both codes list the mapping.
     */
    private void doAlternateAssign(KeyMapping kb) {
        ExtraBindings.add(kb.getName(), selectedCode);
        rebuildMap();
        autoSave();
        assignMode = false;
        pendingAssignKb = null;
        panelScroll = 0;
    }

    /**
     * Adds a combo (mapping name, modifier, trigger), then takes the modifier away as a direct key
     * for that mapping. Pressing the modifier alone no longer fires the action. If the modifier is
     * an extra, only that extra is removed; otherwise, if it is the primary key, the primary is
     * unbound. For an action on Left Shift with a Left Shift + F combo, the primary becomes
     * unknown.
     */
    private void doComboAssign(KeyMapping kb, int modifierCode) {
        ComboBindings.add(kb.getName(), modifierCode, selectedCode);
        String tk = kb.getName();
        if (ExtraBindings.isExtra(tk, modifierCode)) {
            ExtraBindings.remove(tk, modifierCode);
        } else if (isPrimaryBoundTo(kb, modifierCode)) {
            kb.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }
        rebuildMap();
        autoSave();
        assignMode = false;
        pendingAssignKb = null;
        pickingComboModifier = false;
        panelScroll = 0;
    }

    /**
     * Compares the mapping's saved primary with a shared code. A scancode primary never matches,
     * so doComboAssign leaves it bound.
     */
    private boolean isPrimaryBoundTo(KeyMapping kb, int code) {
        InputConstants.Key key = InputConstants.getKey(kb.saveString());
        if (key.getType() == InputConstants.Type.KEYSYM) return key.getValue() == code;
        if (key.getType() == InputConstants.Type.MOUSE) return MOUSE_BASE + key.getValue() == code;
        return false;
    }

    /**
     * On a key where the mapping is an extra, only that extra is removed and the primary stays.
     * Otherwise the primary is unbound. The null check covers the Del/Backspace path in
     * keyPressed, where rebindTarget may be null.
     */
    private void clearBinding(KeyMapping kb) {
        if (kb == null) return;
        if (selectedCode != -1 && ExtraBindings.isExtra(kb.getName(), selectedCode)) {
            ExtraBindings.remove(kb.getName(), selectedCode);
        } else {
            kb.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }
        rebuildMap();
        autoSave();
    }

    private void startRebind(KeyMapping kb) {
        rebindTarget = kb;
        waitingForKey = true;
    }

    private void cancelRebind() {
        rebindTarget = null;
        waitingForKey = false;
    }

    /**
     * Sets the new primary, refreshes the game's lookup and this screen's map, and saves. The
     * selection then follows the new key so the panel shows where the mapping went. A key of
     * another type, such as a scancode, leaves the selection as it was.
     */
    private void applyBind(InputConstants.Key key) {
        if (rebindTarget == null) return;
        rebindTarget.setKey(key);
        KeyMapping.resetMapping();
        rebuildMap();
        autoSave();
        if (key.getType() == InputConstants.Type.KEYSYM) selectedCode = key.getValue();
        else if (key.getType() == InputConstants.Type.MOUSE) selectedCode = MOUSE_BASE + key.getValue();
        cancelRebind();
    }

    /**
     * Binding edits are saved at once into the active preset. With no active name, they go to a
     * preset called "Default".
     */
    private void autoSave() {
        String active = PresetManager.getActive();
        if (active.isBlank()) active = "Default";
        PresetManager.savePreset(active);
    }

    /**
     * Draws a 1 px outline inside the rectangle (x, y, w, h) as four filled strips, so it covers
     * the outer pixels of any fill of the same size.
     */
    private void border(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int c) {
        graphics.fill(x, y, x + w, y + 1, c);
        graphics.fill(x, y + h - 1, x + w, y + h, c);
        graphics.fill(x, y, x + 1, y + h, c);
        graphics.fill(x + w - 1, y, x + w, y + h, c);
    }

    /**
     * Adds amt to each of red, green and blue, capped at 255, and keeps alpha. With 0xFF5A1515 and
     * 20: 5A becomes 6E, 15 becomes 29, giving 0xFF6E2929.
     */
    private int lighten(int col, int amt) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + amt);
        int g = Math.min(255, ((col >> 8) & 0xFF) + amt);
        int b = Math.min(255, (col & 0xFF) + amt);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Rebuilds the game's key lookup once more so every edit made here is in effect, then returns
     * to the parent screen.
     */
    @Override
    public void onClose() {
        KeyMapping.resetMapping();
        minecraft.gui.setScreen(parent);
    }
}
