/*
 * Full-screen editor that draws a clickable keyboard and mouse layout, colours each key by the
 * actions bound to it, and lets the user inspect, rebind, clear or add actions for one selected
 * key. rebuildMap merges every key binding from KeyBindingAccessor with the alternates from
 * ExtraBindings into one map from key code to actions, and drawing, hit-testing and conflict
 * counting all read that map. Each edit to a bind, alternate or combo ends with rebuildMap and
 * autoSave, which writes the active preset through PresetManager. Each input handler checks the
 * modal flags in a fixed order before the keyboard, panel or widgets see the event.
 */
package cc.belrovel.client.screen;

import cc.belrovel.client.ComboBindings;
import cc.belrovel.client.ExtraBindings;
import cc.belrovel.client.PresetManager;
import cc.belrovel.client.mixin.KeyBindingAccessor;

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

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Each draw method and its click handler compute the same pixel geometry separately, so a size or
 * offset changed in one must be changed in the other: drawPanel with handlePanelClick,
 * drawPresetModal and drawPresetNameInputModal with handlePresetModalClick, drawCategoryStrip with
 * handleCatClick, drawAssignChoiceModal with handleAssignChoiceClick, and drawKeyboard with
 * keyDefAt.
 */
@Environment(EnvType.CLIENT)
public class KeyboardOverhaulScreen extends class_437 {

    /**
     * Offset added to a mouse button index so that buttons share one int code space with GLFW key
     * codes; button 1 becomes 2,000,001. Any code at or above this value is treated as a mouse
     * button by rebuildMap, keyColor, getKeyName, keyForCode and isPrimaryBoundTo.
     */
    public static final int MOUSE_BASE = 2_000_000;

    /**
     * One drawable key: its label, its code (a GLFW key code or MOUSE_BASE plus a button index)
     * and its position and size in key units, which drawKeyboard and keyDefAt multiply by unit to
     * get pixels.
     */
    @Environment(EnvType.CLIENT)
    private record KeyDef(String label, int code, float gx, float gy, float gw, float gh) {}

    // ── Layout definition ─────────────────────────────────────────────────────

    private static final KeyDef[] KEY_DEFS = buildDefs();

    /**
     * Builds the fixed layout once for KEY_DEFS. Positions are in key units, with 0.25-unit gaps
     * between groups, so F5 sits at 6.25 after F4 ends at 6. Every numpad entry has gx of 19.5 or
     * more and every other entry has 17.5 or less, and the NUMPAD_START_GX split in drawKeyboard
     * and keyDefAt relies on this. The list order is also the hit-test order, because keyDefAt
     * returns the first match.
     */
    private static KeyDef[] buildDefs() {
        List<KeyDef> k = new ArrayList<>();

        // ── Function row (y=0) ────────────────────────────────────────────────
        k.add(new KeyDef("Esc",  GLFW.GLFW_KEY_ESCAPE, 0,     0, 1, 1));
        k.add(new KeyDef("F1",   GLFW.GLFW_KEY_F1,     2,     0, 1, 1));
        k.add(new KeyDef("F2",   GLFW.GLFW_KEY_F2,     3,     0, 1, 1));
        k.add(new KeyDef("F3",   GLFW.GLFW_KEY_F3,     4,     0, 1, 1));
        k.add(new KeyDef("F4",   GLFW.GLFW_KEY_F4,     5,     0, 1, 1));
        k.add(new KeyDef("F5",   GLFW.GLFW_KEY_F5,     6.25f, 0, 1, 1));
        k.add(new KeyDef("F6",   GLFW.GLFW_KEY_F6,     7.25f, 0, 1, 1));
        k.add(new KeyDef("F7",   GLFW.GLFW_KEY_F7,     8.25f, 0, 1, 1));
        k.add(new KeyDef("F8",   GLFW.GLFW_KEY_F8,     9.25f, 0, 1, 1));
        k.add(new KeyDef("F9",   GLFW.GLFW_KEY_F9,     10.5f, 0, 1, 1));
        k.add(new KeyDef("F10",  GLFW.GLFW_KEY_F10,    11.5f, 0, 1, 1));
        k.add(new KeyDef("F11",  GLFW.GLFW_KEY_F11,    12.5f, 0, 1, 1));
        k.add(new KeyDef("F12",  GLFW.GLFW_KEY_F12,    13.5f, 0, 1, 1));

        // ── Number row (y=1.25) ───────────────────────────────────────────────
        k.add(new KeyDef("`",     GLFW.GLFW_KEY_GRAVE_ACCENT, 0,   1.25f, 1,   1));
        // From the number row down, each main row ends at x = 15: Bksp 13 + 2; Tab 1.5 + twelve
        // 1-unit keys + backslash 1.5; Caps 1.75 + 11 + Enter 2.25; Shift 2.25 + 10 + 2.75.
        // Resizing one key therefore means moving its neighbours.
        k.add(new KeyDef("1",     GLFW.GLFW_KEY_1,            1,   1.25f, 1,   1));
        k.add(new KeyDef("2",     GLFW.GLFW_KEY_2,            2,   1.25f, 1,   1));
        k.add(new KeyDef("3",     GLFW.GLFW_KEY_3,            3,   1.25f, 1,   1));
        k.add(new KeyDef("4",     GLFW.GLFW_KEY_4,            4,   1.25f, 1,   1));
        k.add(new KeyDef("5",     GLFW.GLFW_KEY_5,            5,   1.25f, 1,   1));
        k.add(new KeyDef("6",     GLFW.GLFW_KEY_6,            6,   1.25f, 1,   1));
        k.add(new KeyDef("7",     GLFW.GLFW_KEY_7,            7,   1.25f, 1,   1));
        k.add(new KeyDef("8",     GLFW.GLFW_KEY_8,            8,   1.25f, 1,   1));
        k.add(new KeyDef("9",     GLFW.GLFW_KEY_9,            9,   1.25f, 1,   1));
        k.add(new KeyDef("0",     GLFW.GLFW_KEY_0,            10,  1.25f, 1,   1));
        k.add(new KeyDef("-",     GLFW.GLFW_KEY_MINUS,        11,  1.25f, 1,   1));
        k.add(new KeyDef("=",     GLFW.GLFW_KEY_EQUAL,        12,  1.25f, 1,   1));
        k.add(new KeyDef("Bksp",  GLFW.GLFW_KEY_BACKSPACE,    13,  1.25f, 2,   1));

        // ── QWERTY row (y=2.25) ───────────────────────────────────────────────
        k.add(new KeyDef("Tab",   GLFW.GLFW_KEY_TAB,          0,   2.25f, 1.5f, 1));
        k.add(new KeyDef("Q",     GLFW.GLFW_KEY_Q,            1.5f, 2.25f, 1,   1));
        k.add(new KeyDef("W",     GLFW.GLFW_KEY_W,            2.5f, 2.25f, 1,   1));
        k.add(new KeyDef("E",     GLFW.GLFW_KEY_E,            3.5f, 2.25f, 1,   1));
        k.add(new KeyDef("R",     GLFW.GLFW_KEY_R,            4.5f, 2.25f, 1,   1));
        k.add(new KeyDef("T",     GLFW.GLFW_KEY_T,            5.5f, 2.25f, 1,   1));
        k.add(new KeyDef("Y",     GLFW.GLFW_KEY_Y,            6.5f, 2.25f, 1,   1));
        k.add(new KeyDef("U",     GLFW.GLFW_KEY_U,            7.5f, 2.25f, 1,   1));
        k.add(new KeyDef("I",     GLFW.GLFW_KEY_I,            8.5f, 2.25f, 1,   1));
        k.add(new KeyDef("O",     GLFW.GLFW_KEY_O,            9.5f, 2.25f, 1,   1));
        k.add(new KeyDef("P",     GLFW.GLFW_KEY_P,            10.5f,2.25f, 1,   1));
        k.add(new KeyDef("[",     GLFW.GLFW_KEY_LEFT_BRACKET, 11.5f,2.25f, 1,   1));
        k.add(new KeyDef("]",     GLFW.GLFW_KEY_RIGHT_BRACKET,12.5f,2.25f, 1,   1));
        k.add(new KeyDef("\\",    GLFW.GLFW_KEY_BACKSLASH,    13.5f,2.25f, 1.5f,1));

        // ── Home row (y=3.25) ─────────────────────────────────────────────────
        k.add(new KeyDef("Caps",  GLFW.GLFW_KEY_CAPS_LOCK,    0,   3.25f,1.75f,1));
        k.add(new KeyDef("A",     GLFW.GLFW_KEY_A,            1.75f,3.25f,1,   1));
        k.add(new KeyDef("S",     GLFW.GLFW_KEY_S,            2.75f,3.25f,1,   1));
        k.add(new KeyDef("D",     GLFW.GLFW_KEY_D,            3.75f,3.25f,1,   1));
        k.add(new KeyDef("F",     GLFW.GLFW_KEY_F,            4.75f,3.25f,1,   1));
        k.add(new KeyDef("G",     GLFW.GLFW_KEY_G,            5.75f,3.25f,1,   1));
        k.add(new KeyDef("H",     GLFW.GLFW_KEY_H,            6.75f,3.25f,1,   1));
        k.add(new KeyDef("J",     GLFW.GLFW_KEY_J,            7.75f,3.25f,1,   1));
        k.add(new KeyDef("K",     GLFW.GLFW_KEY_K,            8.75f,3.25f,1,   1));
        k.add(new KeyDef("L",     GLFW.GLFW_KEY_L,            9.75f,3.25f,1,   1));
        k.add(new KeyDef(";",     GLFW.GLFW_KEY_SEMICOLON,    10.75f,3.25f,1,  1));
        k.add(new KeyDef("'",     GLFW.GLFW_KEY_APOSTROPHE,   11.75f,3.25f,1,  1));
        k.add(new KeyDef("Enter", GLFW.GLFW_KEY_ENTER,        12.75f,3.25f,2.25f,1));

        // ── Shift row (y=4.25) ────────────────────────────────────────────────
        k.add(new KeyDef("Shift", GLFW.GLFW_KEY_LEFT_SHIFT,   0,   4.25f,2.25f,1));
        k.add(new KeyDef("Z",     GLFW.GLFW_KEY_Z,            2.25f,4.25f,1,   1));
        k.add(new KeyDef("X",     GLFW.GLFW_KEY_X,            3.25f,4.25f,1,   1));
        k.add(new KeyDef("C",     GLFW.GLFW_KEY_C,            4.25f,4.25f,1,   1));
        k.add(new KeyDef("V",     GLFW.GLFW_KEY_V,            5.25f,4.25f,1,   1));
        k.add(new KeyDef("B",     GLFW.GLFW_KEY_B,            6.25f,4.25f,1,   1));
        k.add(new KeyDef("N",     GLFW.GLFW_KEY_N,            7.25f,4.25f,1,   1));
        k.add(new KeyDef("M",     GLFW.GLFW_KEY_M,            8.25f,4.25f,1,   1));
        k.add(new KeyDef(",",     GLFW.GLFW_KEY_COMMA,        9.25f,4.25f,1,   1));
        k.add(new KeyDef(".",     GLFW.GLFW_KEY_PERIOD,       10.25f,4.25f,1,  1));
        k.add(new KeyDef("/",     GLFW.GLFW_KEY_SLASH,        11.25f,4.25f,1,  1));
        k.add(new KeyDef("Shift", GLFW.GLFW_KEY_RIGHT_SHIFT,  12.25f,4.25f,2.75f,1));

        // ── Bottom row (y=5.25) ───────────────────────────────────────────────
        k.add(new KeyDef("Ctrl",  GLFW.GLFW_KEY_LEFT_CONTROL, 0,   5.25f,1.25f,1));
        k.add(new KeyDef("Win",   GLFW.GLFW_KEY_LEFT_SUPER,   1.25f,5.25f,1.25f,1));
        k.add(new KeyDef("Alt",   GLFW.GLFW_KEY_LEFT_ALT,     2.5f, 5.25f,1.25f,1));
        k.add(new KeyDef("Space", GLFW.GLFW_KEY_SPACE,        3.75f,5.25f,6.5f,1));
        k.add(new KeyDef("Alt",   GLFW.GLFW_KEY_RIGHT_ALT,   10.25f,5.25f,1.25f,1));
        k.add(new KeyDef("Win",   GLFW.GLFW_KEY_RIGHT_SUPER, 11.5f, 5.25f,1.25f,1));
        k.add(new KeyDef("Menu",  GLFW.GLFW_KEY_MENU,         12.75f,5.25f,1.25f,1));
        k.add(new KeyDef("Ctrl",  GLFW.GLFW_KEY_RIGHT_CONTROL,14,  5.25f,1,1));

        // ── Nav cluster ───────────────────────────────────────────────────────
        float nx = 15.5f;
        // The nav cluster starts half a unit past the main block's right edge at 15, and its right
        // edge at 15.5 + 3 = 18.5 is GRID_W_BASE.
        k.add(new KeyDef("Prt",  GLFW.GLFW_KEY_PRINT_SCREEN,nx,    0,1,1));
        k.add(new KeyDef("Scr",  GLFW.GLFW_KEY_SCROLL_LOCK, nx + 1,0,1,1));
        k.add(new KeyDef("Pau",  GLFW.GLFW_KEY_PAUSE,       nx + 2,0,1,1));

        k.add(new KeyDef("Ins",  GLFW.GLFW_KEY_INSERT,  nx,    1.25f,1,1));
        k.add(new KeyDef("Home", GLFW.GLFW_KEY_HOME,    nx + 1,1.25f,1,1));
        k.add(new KeyDef("PgUp", GLFW.GLFW_KEY_PAGE_UP, nx + 2,1.25f,1,1));

        k.add(new KeyDef("Del",  GLFW.GLFW_KEY_DELETE,    nx,    2.25f,1,1));
        k.add(new KeyDef("End",  GLFW.GLFW_KEY_END,       nx + 1,2.25f,1,1));
        k.add(new KeyDef("PgDn", GLFW.GLFW_KEY_PAGE_DOWN, nx + 2,2.25f,1,1));

        // The up arrow shares the Shift row and the other arrows share the bottom row, so the nav
        // cluster has no keys at y 3.25.
        k.add(new KeyDef("^",    GLFW.GLFW_KEY_UP,         nx + 1,4.25f,1,1));
        k.add(new KeyDef("<",    GLFW.GLFW_KEY_LEFT,       nx,    5.25f,1,1));
        k.add(new KeyDef("v",    GLFW.GLFW_KEY_DOWN,       nx + 1,5.25f,1,1));
        k.add(new KeyDef(">",    GLFW.GLFW_KEY_RIGHT,      nx + 2,5.25f,1,1));

        // ── Mouse buttons ─────────────────────────────────────────────────────
        k.add(new KeyDef("L-Click", MOUSE_BASE,     0,    -1.35f,2,1.1f));
        // The mouse row sits at gy -1.35, above the function row. computeLayout pushes kbY down by
        // GRID_MOUSE_ROWS so this row stays inside the keyboard area. The codes MOUSE_BASE + 0 to
        // + 4 match the button index that method_25402 adds to MOUSE_BASE.
        k.add(new KeyDef("R-Click", MOUSE_BASE + 1, 2.1f, -1.35f,2,1.1f));
        k.add(new KeyDef("Middle",  MOUSE_BASE + 2, 4.2f, -1.35f,2,1.1f));
        k.add(new KeyDef("M4",      MOUSE_BASE + 3, 6.3f, -1.35f,1.5f,1.1f));
        k.add(new KeyDef("M5",      MOUSE_BASE + 4, 7.9f, -1.35f,1.5f,1.1f));

        // ── Numpad (gx >= NUMPAD_START_GX) ────────────────────────────────────
        float np = 19.5f;
        // np is half a unit past NUMPAD_START_GX, and the numpad's right edge at np + 3 + 1 = 23.5
        // is GRID_W_FULL.
        k.add(new KeyDef("Num",   GLFW.GLFW_KEY_NUM_LOCK,    np,     1.25f,1,1));
        k.add(new KeyDef("NP/",   GLFW.GLFW_KEY_KP_DIVIDE,   np + 1, 1.25f,1,1));
        k.add(new KeyDef("NP*",   GLFW.GLFW_KEY_KP_MULTIPLY, np + 2, 1.25f,1,1));
        k.add(new KeyDef("NP-",   GLFW.GLFW_KEY_KP_SUBTRACT, np + 3, 1.25f,1,1));

        k.add(new KeyDef("NP7",   GLFW.GLFW_KEY_KP_7,        np,     2.25f,1,1));
        k.add(new KeyDef("NP8",   GLFW.GLFW_KEY_KP_8,        np + 1, 2.25f,1,1));
        k.add(new KeyDef("NP9",   GLFW.GLFW_KEY_KP_9,        np + 2, 2.25f,1,1));
        // NP+ is 2.05 units tall, so it spans its own row and the 3.25 row beside NP6; NPEnt does
        // the same for the two lowest rows.
        k.add(new KeyDef("NP+",   GLFW.GLFW_KEY_KP_ADD,      np + 3, 2.25f,1,2.05f));

        k.add(new KeyDef("NP4",   GLFW.GLFW_KEY_KP_4,        np,     3.25f,1,1));
        k.add(new KeyDef("NP5",   GLFW.GLFW_KEY_KP_5,        np + 1, 3.25f,1,1));
        k.add(new KeyDef("NP6",   GLFW.GLFW_KEY_KP_6,        np + 2, 3.25f,1,1));

        k.add(new KeyDef("NP1",   GLFW.GLFW_KEY_KP_1,        np,     4.25f,1,1));
        k.add(new KeyDef("NP2",   GLFW.GLFW_KEY_KP_2,        np + 1, 4.25f,1,1));
        k.add(new KeyDef("NP3",   GLFW.GLFW_KEY_KP_3,        np + 2, 4.25f,1,1));
        k.add(new KeyDef("NPEnt", GLFW.GLFW_KEY_KP_ENTER,    np + 3, 4.25f,1,2.05f));

        // NP0 is two units wide, so NP. starts at np + 2.
        k.add(new KeyDef("NP0",   GLFW.GLFW_KEY_KP_0,        np,     5.25f,2,1));
        k.add(new KeyDef("NP.",   GLFW.GLFW_KEY_KP_DECIMAL,  np + 2, 5.25f,1,1));
        return k.toArray(new KeyDef[0]);
    }

    // ── GLFW scancode → keycode map ───────────────────────────────────────────

    private static Map<Integer, Integer> scancodeToKeycode = null;

    /**
     * Lazily inverts GLFW.glfwGetKeyScancode over the keyboard entries of KEY_DEFS so rebuildMap
     * can place scancode-type binds on a drawn key. The static map is built on first use and then
     * shared by all instances. Mouse entries are skipped because their codes are not GLFW keys,
     * and keys reported with -1 have no scancode and stay out. If two keys report the same
     * scancode, the later entry in KEY_DEFS wins. Scancodes of keys outside KEY_DEFS never appear,
     * so rebuildMap drops such binds.
     */
    private static Map<Integer, Integer> getScancodeMap() {
        if (scancodeToKeycode == null) {
            scancodeToKeycode = new HashMap<>();
            for (KeyDef kd : KEY_DEFS) {
                if (kd.code() < MOUSE_BASE) {
                    int sc = GLFW.glfwGetKeyScancode(kd.code());
                    if (sc != -1) scancodeToKeycode.put(sc, kd.code());
                }
            }
        }
        return scancodeToKeycode;
    }

    // ── Colors ────────────────────────────────────────────────────────────────

    private static final int C_BG            = 0xFF12121F;
    /**
     * Fill colours listed in keyColor's precedence from pressed down to empty; C_KEY_CONFLICT_BDR
     * and C_SEL_BORDER are border colours, not fills.
     */
    private static final int C_KEY_EMPTY     = 0xFF272740;
    private static final int C_KEY_BOUND     = 0xFF1A4D7A;
    private static final int C_KEY_CONFLICT  = 0xFF8B1010;
    private static final int C_KEY_CONFLICT_BDR = 0xFFFF3333;
    /**
     * Fill for keys whose actions match the search. It ranks above selection in keyColor, so a
     * selected key that matches keeps this fill and is marked only by its C_SEL_BORDER border.
     */
    private static final int C_KEY_MATCH     = 0xFFB8860B;
    private static final int C_KEY_SEL       = 0xFF7A5C0A;
    private static final int C_KEY_PRESSED   = 0xFFDDAA00;

    private static final int C_KEY_MOUSE     = 0xFF3A1A6B; // indigo — mouse keys
    private static final int C_BORDER        = 0xFF3A3A5A;
    private static final int C_SEL_BORDER    = 0xFFFFCC00;
    private static final int C_TEXT          = 0xFFCCCCDD;
    private static final int C_TEXT_DIM      = 0xFF7777AA;
    private static final int C_TEXT_BRIGHT   = 0xFFEEEEFF;
    private static final int C_PANEL_BG      = 0xFF0E0E1C;
    private static final int C_ENTRY_BG      = 0xFF1E1E32;
    /**
     * Panel entry background used when the selected key holds more than one action.
     */
    private static final int C_ENTRY_CFLT    = 0xFF32101A;
    private static final int C_CONFLICT      = 0xFFFF5555;
    private static final int C_BTN_CLEAR     = 0xFF5A1515;
    private static final int C_BTN_REBIND    = 0xFF15305A;
    private static final int C_BTN_REBIND_ACTIVE = 0xFF7A5C00;
    private static final int C_BTN_ADD       = 0xFF1A4A1A;
    private static final int C_CAT_ACTIVE    = 0xFF1E3D7A;
    private static final int C_CAT_HOVER     = 0xFF202035;

    // ── State ─────────────────────────────────────────────────────────────────

    private final class_437 parent;

    /**
     * Code of the key shown in the side panel: a GLFW key code, MOUSE_BASE plus a button index, or
     * -1 for none. Clicking the selected key again resets it to -1. Pressing any key while the
     * search field is unfocused sets it to that key's code, even when the key has no entry in
     * KEY_DEFS.
     */
    private int selectedCode     = -1;

    // rebind modal
    private class_304 rebindTarget  = null;
    /**
     * Always set together with rebindTarget by startRebind and cleared together by cancelRebind.
     * While it is set, the next key press or qualifying mouse click becomes the action's primary
     * bind through applyBind.
     */
    private boolean   waitingForKey = false;

    // search / filter
    private String searchQuery    = "";
    /**
     * Raw category key of the one category shown in the panel, or empty for all. It is compared
     * with method_1423 values, not with their translated labels.
     */
    private String categoryFilter = "";
    /**
     * Pixel offset of the binding list. It is reset to 0 on key selection and search changes,
     * floored at 0 by the wheel handler and capped at maxScroll on every drawPanel.
     */
    private int    panelScroll    = 0;

    // action assignment mode
    private boolean         assignMode       = false;
    /**
     * Pixel offset of the assign list, clamped the same way as panelScroll but by drawAssignPanel.
     */
    private int             assignScroll     = 0;
    /**
     * Snapshot from openAssignMode of the actions not yet on the selected key, sorted by
     * translated category and then name. It is not refreshed while assign mode stays open.
     */
    private List<class_304> assignList       = new ArrayList<>();
    /**
     * Typed through method_25400 and method_25404 rather than a text widget, and matched
     * case-insensitively by getFilteredAssignList.
     */
    private String          assignSearch     = "";

    // alternate vs combo choice + modifier picker
    private class_304  pendingAssignKb      = null;   // chosen action, awaiting Alternate/Combo choice
    /**
     * pendingAssignKb stays set while this flag is up, until doComboAssign or Esc clears both. The
     * next non-Esc key press or non-left mouse click becomes the modifier.
     */
    private boolean    pickingComboModifier = false; // waiting for user to press the modifier

    // keys currently held down
    private final Set<Integer> heldKeys = new HashSet<>();

    /**
     * Rebuilt from scratch by rebuildMap after every change. A list longer than one marks a
     * conflict. An action appears at most once per key, even when its primary and an alternate
     * land on the same key.
     */
    private Map<Integer, List<class_304>> codeToBindings = new HashMap<>();
    /**
     * Distinct raw category keys of actions bound somewhere, sorted by the raw key string rather
     * than by the displayed label.
     */
    private List<String> categories = new ArrayList<>();

    // layout cache
    private int kbX, kbY, unit;
    /**
     * Left edge of the side panel. Tabs past panelX - 10 are not added to the category strip, and
     * the wheel scrolls the panel only when the pointer is at or right of this edge.
     */
    private int panelX;

    /**
     * Its focus decides whether a key press in method_25404 moves the selection to that key.
     */
    private class_342 searchField;

    // layout grid (in key units) and fixed pixel sizes
    private static final float GRID_W_BASE     = 18.5f;
    /**
     * GRID_W_BASE covers the main block and the nav cluster up to 18.5. GRID_W_FULL also covers
     * the numpad, out to its right edge at 23.5.
     */
    private static final float GRID_W_FULL     = 23.5f;
    private static final float GRID_H          = 6.25f;
    /**
     * Units that kbY is pushed down so the mouse row, drawn at gy -1.35, stays below the top bar.
     */
    private static final float GRID_MOUSE_ROWS = 1.45f;
    /**
     * Fixed pixel sizes. computeLayout, drawPanel and handlePanelClick all derive the panel height
     * as the screen height minus TOP_H and BOT_H.
     */
    private static final int   PANEL_W         = 195;
    private static final int   TOP_H           = 28;
    private static final int   BOT_H           = 22;

    // numpad view
    private boolean showNumpad    = false;
    /**
     * Only matters while showNumpad is false: it chooses whether drawKeyboard and keyDefAt show
     * only the numpad keys or only the other keys.
     */
    private boolean viewingNumpad = false;
    /**
     * Left origin used instead of kbX while the numpad is shown on its own.
     */
    private int     numpadKbX;
    /**
     * Any KeyDef whose gx is at or above this value counts as a numpad key.
     */
    private static final float NUMPAD_START_GX = 19.0f;

    // ── Constructor ───────────────────────────────────────────────────────────

    public KeyboardOverhaulScreen(class_437 parent) {
        super(class_2561.method_43471("controls.keybinds.title"));
        this.parent = parent;
    }

    /**
     * Runs each time the screen is initialised. It refreshes the binding map and the layout before
     * creating widgets, and the widgets take their positions from field_22789 and field_22790 at
     * that moment. computeLayout must run before the view tabs are built, because their visibility
     * reads showNumpad.
     */
    @Override
    protected void method_25426() {
        rebuildMap();
        computeLayout();

        searchField = new class_342(
                field_22793, field_22789 / 2 - 90, 4, 180, 20,
                class_2561.method_43470("Search actions…")
        );
        searchField.method_1880(64);
        searchField.method_1887("Search actions…");
        // On every text change the query is lower-cased with Locale.ROOT, so matching is
        // case-insensitive whatever the system locale, and panelScroll returns to the top. The
        // hint text is passed only while the field is empty.
        searchField.method_1863(s -> {
            searchQuery = s.toLowerCase(Locale.ROOT);
            panelScroll = 0;
            searchField.method_1887(s.isEmpty() ? "Search actions…" : "");
        });
        method_37063(searchField);
        method_48265(searchField);

        // Done calls method_25419, the same close path Esc reaches, and is anchored 56 pixels from
        // the right edge.
        method_37063(class_4185
                .method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 - 56, 4, 52, 20).method_46431());

        // preset button — opens preset modal
        method_37063(class_4185
                .method_46430(class_2561.method_43470("Presets"), b -> {
                    // Opening the preset modal resets its scroll and naming state, so a half-typed
                    // name from an earlier visit is discarded.
                    presetModalOpen  = true;
                    presetScroll     = 0;
                    presetNaming     = false;
                    presetNameInput  = "";
                })
                .method_46434(4, 4, 60, 20).method_46431());

        // view tabs — bottom strip, only when the numpad does not fit beside the keyboard
        var kbTab = class_4185.method_46430(class_2561.method_43470("Keyboard"), b -> viewingNumpad = false)
                .method_46434(field_22789 / 2 - 62, field_22790 - 20, 60, 16).method_46431();
        // Visibility is fixed here from the showNumpad value set by computeLayout a few lines
        // earlier.
        kbTab.field_22764 = !showNumpad;
        method_37063(kbTab);

        var npTab = class_4185.method_46430(class_2561.method_43470("Numpad"), b -> viewingNumpad = true)
                .method_46434(field_22789 / 2 + 2, field_22790 - 20, 60, 16).method_46431();
        npTab.field_22764 = !showNumpad;
        method_37063(npTab);
    }

    // ── Data ──────────────────────────────────────────────────────────────────

    private void rebuildMap() {
        // Rebuilds codeToBindings and categories from scratch: first each action's primary bind,
        // then each alternate from ExtraBindings. Combos are not put in the map, so they never
        // count toward conflicts; drawPanel and handlePanelClick fetch them from ComboBindings
        // instead. Call this after any change to binds, alternates, combos or presets so that
        // colours, conflicts and the panel stay current.
        codeToBindings.clear();
        categories.clear();
        Set<String> catSet = new LinkedHashSet<>();
        // Actions whose primary equals this unbound key get no code here. Their category is added
        // only if an alternate exists for them.
        String unknownKey = class_3675.field_16237.method_1441();

        for (class_304 kb : KeyBindingAccessor.getAllKeyBindings().values()) {
            String tk = kb.method_1428();
            if (tk.equals(unknownKey)) continue;
            class_3675.class_306 key = class_3675.method_15981(tk);
            // Determine GLFW key code from primary binding
            int code;
            // Type field_1668 keeps its code, and field_1672 is offset by MOUSE_BASE, so button 2
            // becomes 2,000,002. Type field_1671 goes through the scancode map. Any other type,
            // and any unmapped scancode, leaves the action off the map.
            if (key.method_1442() == class_3675.class_307.field_1668) {
                code = key.method_1444();
            } else if (key.method_1442() == class_3675.class_307.field_1672) {
                code = MOUSE_BASE + key.method_1444();
            } else if (key.method_1442() == class_3675.class_307.field_1671) {
                // bound by scancode — map scancode back to keycode
                Integer mapped = getScancodeMap().get(key.method_1444());
                if (mapped == null) continue;
                code = mapped;
            } else continue;
            codeToBindings.computeIfAbsent(code, x -> new ArrayList<>()).add(kb);
            // Categories are collected in first-seen order and sorted at the end.
            catSet.add(kb.method_1423());
        }

        // Inject extra (alternate) bindings
        for (var entry : ExtraBindings.getAll().entrySet()) {
            // Alternates are keyed by the action's translation key, and entries whose action no
            // longer resolves are skipped. The contains check stops an action from being listed
            // twice on a key when an alternate equals its primary.
            class_304 kb = KeyBindingAccessor.getAllKeyBindings().get(entry.getKey());
            if (kb == null) continue;
            catSet.add(kb.method_1423());
            for (int code : entry.getValue()) {
                List<class_304> list = codeToBindings.computeIfAbsent(code, x -> new ArrayList<>());
                if (!list.contains(kb)) list.add(kb);
            }
        }

        // The sort compares raw category keys, so the tab order can differ from the alphabetical
        // order of the translated labels.
        categories.addAll(catSet);
        categories.sort(String::compareTo);
    }

    /**
     * Picks unit, the pixel size of one key unit, as the largest whole value that fits the base
     * grid into the width left of the panel and 7.7 units into the height between the bars, but
     * never below 10. Example at 854x480: availW 653 and availH 430 give fromW 35 and fromH 55, so
     * unit is 35. The numpad test needs 647 + 175 + 195 + 6 = 1023 pixels, more than 854, so
     * showNumpad is false.
     */
    private void computeLayout() {
        int availW = field_22789 - PANEL_W - 6;
        int availH = field_22790 - TOP_H - BOT_H;
        // 7.7 is the 6.25-unit keyboard plus the 1.45 units of GRID_MOUSE_ROWS.
        float totalH = 7.7f; // leave room for mouse row above

        // A zero or negative area falls back to 1, which the max with 10 then lifts to the minimum
        // unit.
        int fromW = availW > 0 ? (int)(availW / GRID_W_BASE) : 1;
        int fromH = availH > 0 ? (int)(availH / totalH)      : 1;
        unit = Math.max(10, Math.min(fromW, fromH));

        // The numpad test reserves 5 units beside the base grid, the 4-unit numpad plus a gap.
        int kbBaseW = (int)(GRID_W_BASE * unit);
        // Show numpad only if there's room for it next to the keyboard
        showNumpad = kbBaseW + (int)(5 * unit) + PANEL_W + 6 <= field_22789;

        // Example at 1920x600: unit is 71 and 1313 + 355 + 195 + 6 = 1869 fits in 1920, so the
        // full grid is used, with kbW = (int)(23.5 * 71) = 1668 and kbX = 4 + (1719 - 1668) / 2 =
        // 29.
        float activeGridW = showNumpad ? GRID_W_FULL : GRID_W_BASE;
        int kbW = (int)(activeGridW * unit);
        int kbH = (int)(totalH      * unit);

        kbX = 4 + (availW - kbW) / 2;
        // At unit 35 this gives 28 + (430 - 269) / 2 + (int)(1.45 * 35) = 28 + 80 + 50 = 158, and
        // L-Click at gy -1.35 lands at 158 + (int)(-47.25) = 111.
        kbY = TOP_H + (availH - kbH) / 2 + (int)(GRID_MOUSE_ROWS * unit);

        panelX = field_22789 - PANEL_W - 2;

        // Offset so the numpad is centred in the keyboard area when viewed on its own
        int numpadW = (int)(4.5f * unit);
        // Subtracting NUMPAD_START_GX units cancels the numpad's grid offset, and 4.5 is its
        // 0.5-unit lead plus 4 units of keys. At unit 35, numpadKbX = 4 + (653 - 157) / 2 - 665 =
        // -413, so NP7 at gx 19.5 lands at -413 + 682 = 269.
        numpadKbX = 4 + (availW - numpadW) / 2 - (int)(NUMPAD_START_GX * unit);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /**
     * Draws in layers: background, then the keyboard and category strip when no modal is up, then
     * the panel and conflict count, then the widgets through super, then modals on top. The
     * method_25420 override above is empty, so the C_BG fill is the only backdrop.
     */
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, C_BG);

        // Hide keyboard and category strip when any modal is open
        boolean anyModalOpen = waitingForKey || pickingComboModifier || pendingAssignKb != null || presetModalOpen;
        if (!anyModalOpen) {
            drawKeyboard(ctx, mx, my);
            drawCategoryStrip(ctx, mx, my);
        }

        drawPanel(ctx, mx, my);
        drawConflictBadge(ctx);
        super.method_25394(ctx, mx, my, delta);

        // pendingAssignKb stays set while the modifier is being picked, so the picker is tested
        // first and the else stops the choice modal from drawing beneath it.
        if (waitingForKey)          drawRebindModal(ctx);
        if (pickingComboModifier)   drawModifierPickerModal(ctx);
        else if (pendingAssignKb != null) drawAssignChoiceModal(ctx, mx, my);
        // presetModalOpen stays true while presetNaming is set, so the name prompt replaces the
        // list instead of stacking on it.
        if (presetModalOpen) {
            if (presetNaming) drawPresetNameInputModal(ctx, mx, my);
            else              drawPresetModal(ctx, mx, my);
        }
    }

    // ── Keyboard rendering ────────────────────────────────────────────────────

    private void drawKeyboard(class_332 ctx, int mx, int my) {
        // Positions are recomputed per key every frame from unit, kbX or numpadKbX, and kbY;
        // keyDefAt repeats this arithmetic.
        for (KeyDef kd : KEY_DEFS) {
            boolean isNumpad = kd.gx() >= NUMPAD_START_GX;
            // Only show keys that belong to the active view
            if (!showNumpad && isNumpad != viewingNumpad) continue;

            // In the numpad-only view, numpad keys use numpadKbX so they appear centred instead of
            // at their far-right grid position.
            int effectiveKbX = (!showNumpad && viewingNumpad) ? numpadKbX : kbX;
            int px  = effectiveKbX + (int)(kd.gx() * unit);
            int py  = kbY + (int)(kd.gy() * unit);
            // Two pixels come off the width and the height, leaving a gap between neighbouring
            // keys.
            int pw  = (int)(kd.gw() * unit) - 2;
            int ph  = (int)(kd.gh() * unit) - 2;
            if (pw < 4 || ph < 4) continue;

            boolean hov  = mx >= px && mx < px + pw && my >= py && my < py + ph;
            boolean sel  = kd.code() == selectedCode;
            boolean held = heldKeys.contains(kd.code());
            // A conflict is any code holding more than one action in codeToBindings, such as one
            // action's alternate landing on another's primary; combos never count.
            boolean conflict = codeToBindings.getOrDefault(kd.code(), List.of()).size() > 1;

            int bg = keyColor(kd.code(), hov, sel, held);
            ctx.method_25294(px, py, px + pw, py + ph, bg);

            // Border — yellow overrides conflict red when selected
            int borderCol = sel ? C_SEL_BORDER : conflict ? C_KEY_CONFLICT_BDR : C_BORDER;
            border(ctx, px, py, pw, ph, borderCol);

            // Inner glow for conflict keys (so they stand out even when not hovered)
            if (conflict && !sel) {
                border(ctx, px + 1, py + 1, pw - 2, ph - 2, 0x55FF3333);
            }

            // Label
            String lbl = kd.label();
            // Labels wider than the key minus 4 pixels are shortened through method_27523 to pw -
            // 6, and the centring below measures the shortened label.
            if (field_22793.method_1727(lbl) > pw - 4)
                lbl = field_22793.method_27523(lbl, pw - 6);
            int lx = px + (pw - field_22793.method_1727(lbl)) / 2;
            int ly = py + (ph - field_22793.field_2000) / 2;
            // Text colour follows the fill's precedence: held, then selected, then normal.
            int textCol = held ? 0xFF111100 : sel ? 0xFFFFEE88 : C_TEXT;
            ctx.method_25303(field_22793, lbl, lx, ly, textCol);

            // Conflict "!" badge — top-right corner of key
            if (conflict && pw >= 14) {
                // Drawn only on keys at least 14 pixels wide; the badge takes the key's top-right
                // 8 by 9 pixels.
                ctx.method_25294(px + pw - 8, py, px + pw, py + 9, 0xFFCC1111);
                ctx.method_25303(field_22793, "!", px + pw - 6, py + 1, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Picks one fill by fixed precedence: held, search match, selected, conflict, bound mouse
     * button, bound, empty. Hover lightens the result by 28 per channel, except on selected or
     * held keys, which keep their exact colour. Example: a selected key whose action matches the
     * search shows C_KEY_MATCH, not C_KEY_SEL.
     */
    private int keyColor(int code, boolean hov, boolean sel, boolean held) {
        List<class_304> list = codeToBindings.get(code);
        boolean bound    = list != null && !list.isEmpty();
        boolean conflict = list != null && list.size() > 1;
        boolean match    = !searchQuery.isEmpty() && isMatch(code);
        boolean mouse    = code >= MOUSE_BASE;

        int base;
        if (held)      base = C_KEY_PRESSED;
        else if (match) base = C_KEY_MATCH;
        else if (sel)   base = C_KEY_SEL;
        else if (conflict) base = C_KEY_CONFLICT;
        else if (mouse && bound) base = C_KEY_MOUSE;
        else if (bound) base = C_KEY_BOUND;
        else             base = C_KEY_EMPTY;

        return (hov && !sel && !held) ? lighten(base, 28) : base;
    }

    /**
     * True when any action on the key has the query in its translated name or translated category,
     * both lower-cased with Locale.ROOT like searchQuery. Keys with no bindings never match, and
     * combos on the key are not searched.
     */
    private boolean isMatch(int code) {
        List<class_304> list = codeToBindings.get(code);
        if (list == null) return false;
        for (class_304 kb : list) {
            String a = class_2561.method_43471(kb.method_1431()).getString().toLowerCase(Locale.ROOT);
            String b = class_2561.method_43471(kb.method_1423()).getString().toLowerCase(Locale.ROOT);
            if (a.contains(searchQuery) || b.contains(searchQuery)) return true;
        }
        return false;
    }

    // ── Category strip ────────────────────────────────────────────────────────

    private void drawCategoryStrip(class_332 ctx, int mx, int my) {
        // Tabs run left to right from x = 4 in the bottom strip, with 4-pixel gaps, and labels
        // longer than 16 characters are cut to 16. The All tab passes an empty category and is
        // active when no filter is set. Once the next tab position passes panelX - 10, drawing
        // stops and an ellipsis marks the overflow; handleCatClick stops after the same tab.
        int sy = field_22790 - BOT_H + 2;
        int x  = 4;

        // "All" tab
        x = drawCatTab(ctx, mx, my, x, sy, "All", "", categoryFilter.isEmpty());

        // One tab per category
        for (String cat : categories) {
            String lbl = class_2561.method_43471(cat).getString();
            if (lbl.length() > 16) lbl = lbl.substring(0, 16);
            x = drawCatTab(ctx, mx, my, x, sy, lbl, cat, cat.equals(categoryFilter));
            if (x > panelX - 10) { ctx.method_25303(field_22793, "…", x, sy + 4, C_TEXT_DIM); break; }
        }
    }

    /**
     * Width is the label width plus 10, giving 5 pixels of padding on each side. Returns the x
     * where the next tab starts: the right edge plus 4.
     */
    private int drawCatTab(class_332 ctx, int mx, int my,
                           int x, int y, String lbl, String cat, boolean active) {
        int w = field_22793.method_1727(lbl) + 10;
        int h = 16;
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        ctx.method_25294(x, y, x + w, y + h, active ? C_CAT_ACTIVE : hov ? C_CAT_HOVER : C_BG);
        border(ctx, x, y, w, h, active ? 0xFF4A7ACA : C_BORDER);
        ctx.method_25303(field_22793, lbl, x + 5, y + 4, active ? C_TEXT_BRIGHT : C_TEXT_DIM);
        return x + w + 4;
    }

    // ── Key panel (right side) ────────────────────────────────────────────────

    private void drawPanel(class_332 ctx, int mx, int my) {
        // Draws the side panel for selectedCode: a header with the key name and conflict flag,
        // then either the assign view or the key's actions and combos in a scrolling list, with
        // the add button pinned below. handlePanelClick repeats this geometry: a 22-pixel header,
        // 50-pixel entries and a 22-pixel button bar.
        int px = panelX;
        int py = TOP_H;
        int pw = PANEL_W;
        int ph = field_22790 - TOP_H - BOT_H;

        ctx.method_25294(px, py, px + pw, py + ph, C_PANEL_BG);
        border(ctx, px, py, pw, ph, C_BORDER);

        // With nothing selected only this hint is drawn, and handlePanelClick returns false in the
        // same case.
        if (selectedCode == -1) {
            ctx.method_25300(field_22793, "Click a key on the keyboard",
                    px + pw / 2, py + ph / 2 - 12, C_TEXT_DIM);
            ctx.method_25300(field_22793, "to view & edit its bindings",
                    px + pw / 2, py + ph / 2 + 2, C_TEXT_DIM);
            ctx.method_25300(field_22793, "or just press a key to jump to it",
                    px + pw / 2, py + ph / 2 + 18, 0xFF555577);
            return;
        }

        // Selected key header
        String keyName = getKeyName(selectedCode);
        boolean anyConflict = codeToBindings.getOrDefault(selectedCode, List.of()).size() > 1;
        int headerBg = anyConflict ? 0xFF2A0A0A : 0xFF1A1A30;
        ctx.method_25294(px + 2, py + 2, px + pw - 2, py + 18, headerBg);
        ctx.method_25300(field_22793, keyName, px + pw / 2, py + 5,
                anyConflict ? C_CONFLICT : C_SEL_BORDER);
        if (anyConflict) {
            ctx.method_25303(field_22793, "! CONFLICT", px + 4, py + 5, C_CONFLICT);
        }

        // Assign mode replaces everything below the header; drawAssignPanel draws its own back
        // button, search box and list.
        if (assignMode) { drawAssignPanel(ctx, mx, my, px, py, pw, ph); return; }

        // The shown list is filtered by categoryFilter, but each entry's conflict flag uses the
        // unfiltered list, so a conflict is still flagged when the other action is in a hidden
        // category.
        List<class_304> all   = codeToBindings.getOrDefault(selectedCode, List.of());
        List<class_304> shown = all.stream()
                .filter(kb -> categoryFilter.isEmpty() || kb.method_1423().equals(categoryFilter))
                .collect(Collectors.toList());
        // Lists combos whose trigger is this key. With a filter set, only combos whose action is
        // in that category remain; the filter also drops combos whose action key no longer
        // resolves.
        List<Map.Entry<String, Integer>> shownCombos = ComboBindings.getCombosForTrigger(selectedCode);
        if (!categoryFilter.isEmpty()) {
            shownCombos = shownCombos.stream()
                    .filter(e -> { class_304 c = KeyBindingAccessor.getAllKeyBindings().get(e.getKey()); return c != null && c.method_1423().equals(categoryFilter); })
                    .collect(Collectors.toList());
        }

        // Add action button (always visible at bottom, outside the scroll area)
        int btnBarH  = 22;
        // The add button takes the last 20 pixels of the panel, outside the scrolling list, so it
        // can be clicked at any scroll position.
        int btnY     = py + ph - btnBarH;
        boolean addHov = mx >= px + 4 && mx < px + pw - 4 && my >= btnY && my < btnY + btnBarH - 2;
        ctx.method_25294(px + 4, btnY, px + pw - 4, btnY + btnBarH - 2,
                addHov ? lighten(C_BTN_ADD, 25) : C_BTN_ADD);
        border(ctx, px + 4, btnY, pw - 8, btnBarH - 2, 0xFF2A6A2A);
        ctx.method_25300(field_22793, "+ Add action to this key",
                px + pw / 2, btnY + 5, 0xFF88EE88);

        int listY = py + 22;
        int listH = ph - 22 - btnBarH - 2;
        int entryH = 50;
        int totalItems = shown.size() + shownCombos.size();
        // Scroll is capped on every frame. Example: 8 items at 50 pixels against a 300-pixel list
        // give maxScroll = 400 - 300 = 100, so a larger panelScroll from the wheel is pulled back
        // to 100.
        int maxScroll = Math.max(0, totalItems * entryH - listH);
        panelScroll = Math.min(panelScroll, maxScroll);

        // Entries are clipped to the list rectangle between method_44379 and method_44380. Entries
        // wholly outside it are skipped, but ey still advances for each one, so rows stay aligned
        // with handlePanelClick.
        ctx.method_44379(px + 2, listY, px + pw - 2, listY + listH);
        int ey = listY - panelScroll;
        for (class_304 kb : shown) {
            if (ey + entryH > listY && ey < listY + listH)
                drawEntry(ctx, mx, my, px + 4, ey, pw - 8, entryH - 2, kb, all.size() > 1, ExtraBindings.isExtra(kb.method_1431(), selectedCode));
            ey += entryH;
        }
        for (Map.Entry<String, Integer> ce : shownCombos) {
            class_304 kb = KeyBindingAccessor.getAllKeyBindings().get(ce.getKey());
            // A combo whose action no longer resolves is not drawn but still takes a slot,
            // matching the spacing in the click handler.
            if (kb != null && ey + entryH > listY && ey < listY + listH)
                drawComboEntry(ctx, mx, my, px + 4, ey, pw - 8, entryH - 2, kb, ce.getValue());
            ey += entryH;
        }
        ctx.method_44380();

        // The count is after filtering, so a key whose actions are all in other categories also
        // shows this message.
        if (totalItems == 0) {
            ctx.method_25300(field_22793, "Nothing bound here",
                    px + pw / 2, listY + listH / 2 - 6, C_TEXT_DIM);
            ctx.method_25300(field_22793, "Use + to add an action",
                    px + pw / 2, listY + listH / 2 + 8, 0xFF555577);
        }

        // Scroll indicator
        if (maxScroll > 0) {
            // Thumb length is the visible share of the track, at least 12 pixels, and its position
            // is panelScroll over maxScroll. Example: listH 300, 8 entries (400 pixels), scroll 50
            // gives trackH 296, thumbH 296 * 300 / 400 = 222 and thumbY = listY + 2 + (int)(74 *
            // 0.5) = listY + 39.
            float ratio  = (float) panelScroll / maxScroll;
            int trackH   = listH - 4;
            int thumbH   = Math.max(12, trackH * listH / Math.max(1, totalItems * entryH));
            int thumbY   = listY + 2 + (int)((trackH - thumbH) * ratio);
            ctx.method_25294(px + pw - 4, listY + 2, px + pw - 2, listY + listH - 2, 0xFF2A2A40);
            ctx.method_25294(px + pw - 4, thumbY,     px + pw - 2, thumbY + thumbH,  0xFF5A5A8A);
        }
    }

    /**
     * Draws the add-action view under the panel header: a back button, a search box showing
     * assignSearch, and the filtered candidates in 32-pixel rows. Each row shows the category, the
     * name and the current bind text. The offsets (back at py + 20, search at py + 39, list at py
     * + 57) are repeated in handlePanelClick.
     */
    private void drawAssignPanel(class_332 ctx, int mx, int my, int px, int py, int pw, int ph) {
        // Back button
        int backY = py + 20;
        boolean backHov = mx >= px + 4 && mx < px + pw - 4 && my >= backY && my < backY + 16;
        ctx.method_25294(px + 4, backY, px + pw - 4, backY + 16,
                backHov ? 0xFF2A2A4A : 0xFF1A1A30);
        border(ctx, px + 4, backY, pw - 8, 16, C_BORDER);
        ctx.method_25300(field_22793, "< Back",
                px + pw / 2, backY + 4, C_TEXT_DIM);

        // Search bar
        int sbY = backY + 19;
        ctx.method_25294(px + 4, sbY, px + pw - 4, sbY + 16, 0xFF0A0A1A);
        border(ctx, px + 4, sbY, pw - 8, 16, assignSearch.isEmpty() ? C_BORDER : 0xFF5A5A8A);
        if (assignSearch.isEmpty()) {
            ctx.method_25303(field_22793, "Search actions…", px + 7, sbY + 4, C_TEXT_DIM);
        } else {
            // (currentTimeMillis / 530) % 2 flips every 530 ms, alternating the caret between a
            // bar and a space.
            String cursor = (System.currentTimeMillis() / 530) % 2 == 0 ? "|" : " ";
            String display = assignSearch + cursor;
            if (field_22793.method_1727(display) > pw - 16)
                display = "…" + field_22793.method_27523(display, pw - 20);
            ctx.method_25303(field_22793, display, px + 7, sbY + 4, 0xFFEEEEFF);
        }

        // List
        List<class_304> filtered = getFilteredAssignList();
        int listY = sbY + 18;
        int listH = ph - (listY - py) - 4;
        int entryH = 32;
        int totalH = filtered.size() * entryH;
        int maxScroll = Math.max(0, totalH - listH);
        // Same clamping as drawPanel, with 32-pixel rows.
        assignScroll = Math.min(assignScroll, maxScroll);

        ctx.method_44379(px + 2, listY, px + pw - 2, listY + listH);
        int ey = listY - assignScroll;
        for (class_304 kb : filtered) {
            if (ey + entryH > listY && ey < listY + listH) {
                boolean hov = mx >= px + 4 && mx < px + pw - 4 && my >= ey && my < ey + entryH - 2;
                ctx.method_25294(px + 4, ey, px + pw - 4, ey + entryH - 2,
                        hov ? 0xFF252545 : 0xFF191928);
                border(ctx, px + 4, ey, pw - 8, entryH - 2,
                        hov ? 0xFF4A4A8A : 0xFF252535);

                String cat = class_2561.method_43471(kb.method_1423()).getString();
                if (cat.length() > 14) cat = cat.substring(0, 14);
                ctx.method_25303(field_22793, cat, px + 7, ey + 3, 0xFF6666AA);

                String name = class_2561.method_43471(kb.method_1431()).getString();
                if (field_22793.method_1727(name) > pw - 16)
                    name = field_22793.method_27523(name, pw - 20) + "…";
                ctx.method_25303(field_22793, name, px + 7, ey + 14, 0xFFEEEEFF);

                String cur = kb.method_16007().getString();
                int curW = field_22793.method_1727(cur);
                // The current bind text is right-aligned 8 pixels in from the panel's right edge,
                // on the same line as the name.
                ctx.method_25303(field_22793, cur, px + pw - curW - 8, ey + 14, 0xFF8888BB);
            }
            ey += entryH;
        }
        ctx.method_44380();

        if (filtered.isEmpty()) {
            // An empty snapshot means every action is already on this key; otherwise the search
            // has filtered everything out.
            String msg = assignList.isEmpty() ? "All actions already assigned" : "No matches";
            ctx.method_25300(field_22793, msg, px + pw / 2, listY + listH / 2, C_TEXT_DIM);
        }

        if (maxScroll > 0) {
            float ratio = (float) assignScroll / maxScroll;
            int trackH  = listH - 4;
            int thumbH  = Math.max(12, trackH * listH / Math.max(1, filtered.size() * entryH));
            int thumbY  = listY + 2 + (int)((trackH - thumbH) * ratio);
            ctx.method_25294(px + pw - 4, listY + 2, px + pw - 2, listY + listH - 2, 0xFF2A2A40);
            ctx.method_25294(px + pw - 4, thumbY,     px + pw - 2, thumbY + thumbH,  0xFF5A5A8A);
        }
    }

    // Modal — alternate vs combo choice
    private void drawAssignChoiceModal(class_332 ctx, int mx, int my) {
        // Shown while pendingAssignKb is set and no modifier is being picked: a 280x110 box
        // centred on the screen with two 126x38 buttons, Alternate on the left and Key combo on
        // the right. handleAssignChoiceClick uses the same sizes and cancels on any click outside
        // the box.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xD8000010);
        int cx = field_22789 / 2, cy = field_22790 / 2;
        int mw = 280, mh = 110;

        // Filling a box 2 pixels larger first leaves a 2-pixel dark frame around the body drawn
        // next; the other modals use the same step.
        ctx.method_25294(cx - mw/2 - 2, cy - mh/2 - 2, cx + mw/2 + 2, cy + mh/2 + 2, 0xFF000000);
        ctx.method_25294(cx - mw/2,     cy - mh/2,     cx + mw/2,     cy + mh/2,     0xFF1A1A32);
        border(ctx, cx - mw/2, cy - mh/2, mw, mh, 0xFFCCAA00);

        String action = class_2561.method_43471(pendingAssignKb.method_1431()).getString();
        String key    = getKeyName(selectedCode);
        ctx.method_25300(field_22793,
                "\"" + action + "\"  →  " + key,
                cx, cy - mh/2 + 7, C_SEL_BORDER);

        // Two buttons
        int btnW = 126, btnH = 38;
        // b1x ends 3 pixels left of centre and b2x starts 3 pixels right of it, giving a 6-pixel
        // gap; both buttons start 10 pixels above centre.
        int b1x = cx - btnW - 3, b2x = cx + 3, by = cy - 10;

        // Alternate
        boolean b1h = mx >= b1x && mx < b1x + btnW && my >= by && my < by + btnH;
        ctx.method_25294(b1x, by, b1x + btnW, by + btnH, b1h ? 0xFF253545 : 0xFF1A2530);
        border(ctx, b1x, by, btnW, btnH, 0xFF2A5070);
        ctx.method_25300(field_22793, "Alternate key", b1x + btnW/2, by + 5, 0xFFAADDFF);
        ctx.method_25300(field_22793, "Either key fires it", b1x + btnW/2, by + 16, 0xFF7799BB);
        ctx.method_25300(field_22793, "independently", b1x + btnW/2, by + 25, 0xFF7799BB);

        // Key combo
        boolean b2h = mx >= b2x && mx < b2x + btnW && my >= by && my < by + btnH;
        ctx.method_25294(b2x, by, b2x + btnW, by + btnH, b2h ? 0xFF352535 : 0xFF251A30);
        border(ctx, b2x, by, btnW, btnH, 0xFF702A70);
        ctx.method_25300(field_22793, "Key combo", b2x + btnW/2, by + 5, 0xFFDDAAFF);
        ctx.method_25300(field_22793, "Hold modifier +", b2x + btnW/2, by + 16, 0xFF9977BB);
        ctx.method_25300(field_22793, "press " + key + " to fire", b2x + btnW/2, by + 25, 0xFF9977BB);

        ctx.method_25300(field_22793, "Esc = cancel", cx, cy + mh/2 - 10, C_TEXT_DIM);
    }

    // Modal — modifier picker
    private void drawModifierPickerModal(class_332 ctx) {
        // Only displays text. The modifier comes from the next key press handled in method_25404
        // or the next non-left click handled in method_25402.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xD8000010);
        int cx = field_22789 / 2, cy = field_22790 / 2;
        ctx.method_25294(cx - 157, cy - 44, cx + 157, cy + 44, 0xFF000000);
        ctx.method_25294(cx - 155, cy - 42, cx + 155, cy + 42, 0xFF1A1A32);
        border(ctx, cx - 155, cy - 42, 310, 84, 0xFFCC55CC);
        ctx.method_25300(field_22793,
                "Press the modifier key to hold…", cx, cy - 30, C_TEXT_DIM);
        String action = class_2561.method_43471(pendingAssignKb.method_1431()).getString();
        String key    = getKeyName(selectedCode);
        ctx.method_25300(field_22793,
                "Hold [key] + press " + key + "  →  " + action,
                cx, cy - 14, C_SEL_BORDER);
        ctx.method_25300(field_22793, "Esc = cancel", cx, cy + 8, C_TEXT_DIM);
    }

    // ── Preset modal ──────────────────────────────────────────────────────────

    private boolean  presetModalOpen      = false;
    /**
     * Capped against the list height in drawPresetModal and floored at 0 by the wheel handler; the
     * wheel changes it only while the name prompt is closed.
     */
    private int      presetScroll         = 0;
    private boolean  presetNaming         = false;  // true = showing the preset name input
    private boolean  presetNamingIsSave   = false;  // true = saving current, false = new from defaults
    private String   presetNameInput      = "";     // current text in the name input

    /**
     * Draws a 340x224 box centred on the screen: a header with a close box, the active preset
     * name, a scrolling list of 24-pixel rows with Load, Export and Del buttons, and a bottom bar
     * with Save Current, New (defaults) and Import. handlePresetModalClick recomputes each of
     * these positions.
     */
    private void drawPresetModal(class_332 ctx, int mx, int my) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xD8000010);
        int mw = 340, mh = 224;
        int cx = field_22789 / 2, cy = field_22790 / 2;
        int mx0 = cx - mw / 2, my0 = cy - mh / 2;
        ctx.method_25294(mx0 - 2, my0 - 2, mx0 + mw + 2, my0 + mh + 2, 0xFF000000);
        ctx.method_25294(mx0, my0, mx0 + mw, my0 + mh, 0xFF14142A);
        border(ctx, mx0, my0, mw, mh, 0xFF4A4A8A);

        // Header
        ctx.method_25294(mx0, my0, mx0 + mw, my0 + 18, 0xFF1E1E40);
        ctx.method_25300(field_22793, "Presets", cx, my0 + 5, 0xFFEEEEFF);
        boolean xhov = mx >= mx0 + mw - 16 && mx < mx0 + mw - 2 && my >= my0 + 2 && my < my0 + 16;
        ctx.method_25294(mx0 + mw - 16, my0 + 2, mx0 + mw - 2, my0 + 16, xhov ? C_BTN_CLEAR : 0xFF301010);
        ctx.method_25300(field_22793, "×", mx0 + mw - 9, my0 + 4, 0xFFFF8888);

        // Active preset label
        String active = PresetManager.getActive();
        // An empty active name means no preset is active. Save Current then pre-fills My Preset,
        // and autoSave falls back to Default for any blank name.
        String activeText = "Active: " + (active.isEmpty() ? "none" : "\"" + active + "\"");
        ctx.method_25303(field_22793, activeText, mx0 + 8, my0 + 22,
                active.isEmpty() ? C_TEXT_DIM : C_SEL_BORDER);

        // Preset list
        int listY  = my0 + 36;
        // The list fills the space between the 36-pixel top area and the 30-pixel bottom bar: 224
        // - 36 - 30 = 158 pixels, room for six and a half rows.
        int listH  = mh - 36 - 30;
        List<String> presets = PresetManager.listPresets();
        int entryH = 24;
        int maxScroll = Math.max(0, presets.size() * entryH - listH);
        presetScroll  = Math.min(presetScroll, maxScroll);

        ctx.method_44379(mx0 + 2, listY, mx0 + mw - 2, listY + listH);
        int ey = listY - presetScroll;
        int btnH  = 14;
        // Row buttons are placed from the right edge: Del is 38 wide and ends 6 pixels inside the
        // box, then Export 44 wide and Load 38 wide with 3-pixel gaps. Relative to mx0 that puts
        // Del at 296, Export at 249 and Load at 208.
        int bxDel = mx0 + mw - 4 - 38 - 2;
        int bxExp = bxDel  - 44 - 3;
        int bxLoad = bxExp  - 38 - 3;

        for (String preset : presets) {
            boolean isActive = preset.equals(active);
            boolean rowHov   = mx >= mx0 + 4 && mx < mx0 + mw - 4 && my >= ey && my < ey + entryH - 2;
            ctx.method_25294(mx0 + 4, ey, mx0 + mw - 4, ey + entryH - 2,
                    isActive ? 0xFF1E3D60 : rowHov ? 0xFF1A1A35 : 0xFF161628);
            border(ctx, mx0 + 4, ey, mw - 8, entryH - 2, isActive ? 0xFF3A6AAA : 0xFF252535);

            // Active indicator
            if (isActive) ctx.method_25303(field_22793, "▶", mx0 + 8, ey + 5, C_SEL_BORDER);

            ctx.method_25303(field_22793, preset, mx0 + 20, ey + 5,
                    isActive ? C_TEXT_BRIGHT : C_TEXT);

            // Buttons
            // Load
            boolean lhov = mx >= bxLoad && mx < bxLoad + 38 && my >= ey + 3 && my < ey + 3 + btnH;
            ctx.method_25294(bxLoad, ey + 3, bxLoad + 38, ey + 3 + btnH, lhov ? lighten(C_BTN_REBIND,20) : C_BTN_REBIND);
            border(ctx, bxLoad, ey + 3, 38, btnH, 0xFF2255AA);
            ctx.method_25300(field_22793, "Load", bxLoad + 19, ey + 5, 0xFFAABBFF);

            // Export
            boolean ehov = mx >= bxExp && mx < bxExp + 44 && my >= ey + 3 && my < ey + 3 + btnH;
            ctx.method_25294(bxExp, ey + 3, bxExp + 44, ey + 3 + btnH, ehov ? 0xFF2A3A2A : 0xFF1A2A1A);
            border(ctx, bxExp, ey + 3, 44, btnH, 0xFF336633);
            ctx.method_25300(field_22793, "Export", bxExp + 22, ey + 5, 0xFF88CC88);

            // Delete
            boolean dhov = mx >= bxDel && mx < bxDel + 38 && my >= ey + 3 && my < ey + 3 + btnH;
            ctx.method_25294(bxDel, ey + 3, bxDel + 38, ey + 3 + btnH, dhov ? lighten(C_BTN_CLEAR,20) : C_BTN_CLEAR);
            border(ctx, bxDel, ey + 3, 38, btnH, 0xFF8A2222);
            ctx.method_25300(field_22793, "Del", bxDel + 19, ey + 5, 0xFFFFAAAA);

            ey += entryH;
        }
        ctx.method_44380();

        if (presets.isEmpty()) {
            ctx.method_25300(field_22793, "No presets saved yet",
                    cx, listY + listH / 2 - 6, C_TEXT_DIM);
            ctx.method_25300(field_22793, "Use the buttons below to create one",
                    cx, listY + listH / 2 + 8, 0xFF444466);
        }

        // Scroll indicator
        if (maxScroll > 0) {
            float ratio = (float) presetScroll / maxScroll;
            int trackH  = listH - 4;
            int thumbH  = Math.max(12, trackH * listH / Math.max(1, presets.size() * entryH));
            int thumbY  = listY + 2 + (int)((trackH - thumbH) * ratio);
            ctx.method_25294(mx0 + mw - 4, listY + 2, mx0 + mw - 2, listY + listH - 2, 0xFF2A2A40);
            ctx.method_25294(mx0 + mw - 4, thumbY,     mx0 + mw - 2, thumbY + thumbH,  0xFF5A5A8A);
        }

        // Bottom action buttons
        int botY = my0 + mh - 28;
        ctx.method_25294(mx0, botY, mx0 + mw, my0 + mh, 0xFF1A1A38);
        ctx.method_25294(mx0, botY, mx0 + mw, botY + 1, C_BORDER);

        // The three bottom buttons span 90 + 4 + 90 + 4 + 70 = 258 pixels, centred in the box:
        // bLeft = mx0 + 4 + (332 - 258) / 2 = mx0 + 41.
        int bLeft = mx0 + 4 + (mw - 8 - 258) / 2;

        // Save current
        int savX = bLeft; int savW = 90;
        boolean savHov = mx >= savX && mx < savX + savW && my >= botY + 6 && my < botY + 20;
        ctx.method_25294(savX, botY + 6, savX + savW, botY + 20, savHov ? lighten(C_BTN_REBIND, 20) : C_BTN_REBIND);
        border(ctx, savX, botY + 6, savW, 14, 0xFF2255AA);
        ctx.method_25300(field_22793, "Save Current", savX + savW/2, botY + 8, 0xFFAABBFF);

        // New from defaults
        int newX = bLeft + 94; int newW = 90;
        boolean newHov = mx >= newX && mx < newX + newW && my >= botY + 6 && my < botY + 20;
        ctx.method_25294(newX, botY + 6, newX + newW, botY + 20, newHov ? lighten(C_BTN_ADD, 20) : C_BTN_ADD);
        border(ctx, newX, botY + 6, newW, 14, 0xFF2A6A2A);
        ctx.method_25300(field_22793, "New (defaults)", newX + newW/2, botY + 8, 0xFF88EE88);

        // Import
        int impX = bLeft + 188; int impW = 70;
        boolean impHov = mx >= impX && mx < impX + impW && my >= botY + 6 && my < botY + 20;
        ctx.method_25294(impX, botY + 6, impX + impW, botY + 20, impHov ? 0xFF2A3A2A : 0xFF1A2A1A);
        border(ctx, impX, botY + 6, impW, 14, 0xFF336633);
        ctx.method_25300(field_22793, "Import", impX + impW/2, botY + 8, 0xFF88CC88);
    }

    // Text input overlay for naming a new preset
    private void drawPresetNameInputModal(class_332 ctx, int mx, int my) {
        // Dim everything behind it
        ctx.method_25294(0, 0, field_22789, field_22790, 0xD8000010);

        // A 300x92 box showing presetNameInput with a blinking caret, plus OK and Cancel buttons
        // whose bounds handlePresetModalClick repeats. The text is edited by method_25400 and
        // method_25404, not by a widget, and the title depends on presetNamingIsSave.
        int cx = field_22789 / 2, cy = field_22790 / 2;
        int mw = 300, mh = 92;
        int mx0 = cx - mw / 2, my0 = cy - mh / 2;

        ctx.method_25294(mx0 - 2, my0 - 2, mx0 + mw + 2, my0 + mh + 2, 0xFF000000);
        ctx.method_25294(mx0, my0, mx0 + mw, my0 + mh, 0xFF14142A);
        border(ctx, mx0, my0, mw, mh, 0xFF5A5AAA);

        String title = presetNamingIsSave ? "Save current preset as:" : "New preset name:";
        ctx.method_25300(field_22793, title, cx, my0 + 8, C_TEXT);

        // Text field
        int inputW = mw - 20; int inputH = 18;
        int inputX = mx0 + 10; int inputY = my0 + 22;
        ctx.method_25294(inputX, inputY, inputX + inputW, inputY + inputH, 0xFF0A0A1A);
        border(ctx, inputX, inputY, inputW, inputH, 0xFF5A5A8A);
        String cursor = (System.currentTimeMillis() / 530) % 2 == 0 ? "|" : " ";
        String display = presetNameInput + cursor;
        if (field_22793.method_1727(display) > inputW - 8)
            display = "…" + field_22793.method_27523(display, inputW - 12);
        ctx.method_25303(field_22793, display, inputX + 4, inputY + 5, 0xFFEEEEFF);

        // OK / Cancel
        int bw = 90, bh = 16;
        int okX = cx - bw - 4, caX = cx + 4;

        boolean okHov = mx >= okX && mx < okX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6;
        ctx.method_25294(okX, my0 + mh - 22, okX + bw, my0 + mh - 6, okHov ? lighten(C_BTN_REBIND,25) : C_BTN_REBIND);
        border(ctx, okX, my0 + mh - 22, bw, bh, 0xFF2255AA);
        ctx.method_25300(field_22793, "OK", okX + bw/2, my0 + mh - 20, 0xFFAABBFF);

        boolean caHov = mx >= caX && mx < caX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6;
        ctx.method_25294(caX, my0 + mh - 22, caX + bw, my0 + mh - 6, caHov ? 0xFF3A1515 : 0xFF2A1015);
        border(ctx, caX, my0 + mh - 22, bw, bh, 0xFF8A2222);
        ctx.method_25300(field_22793, "Cancel", caX + bw/2, my0 + mh - 20, 0xFFFFAAAA);

        ctx.method_25300(field_22793, "Enter = OK  |  Esc = cancel",
                cx, my0 + mh - 3, 0xFF333355);
    }

    /**
     * Handles left clicks for both preset views. In the name prompt only OK and Cancel react, and
     * any other click is ignored. In the list view, a click outside the box or on the close box
     * closes the modal, row buttons act on their preset, and the bottom buttons open the prompt or
     * import.
     */
    private void handlePresetModalClick(int mx, int my) {
        if (presetNaming) {
            int cx = field_22789 / 2, cy = field_22790 / 2;
            int mw = 300, mh = 92;
            int mx0 = cx - mw / 2, my0 = cy - mh / 2;
            int bw = 90;
            int okX = cx - bw - 4, caX = cx + 4;
            if (mx >= okX && mx < okX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6) {
                confirmPresetName();
            } else if (mx >= caX && mx < caX + bw && my >= my0 + mh - 22 && my < my0 + mh - 6) {
                presetNaming = false;
            }
            return;
        }

        int mw = 340, mh = 224;
        int cx = field_22789 / 2, cy = field_22790 / 2;
        int mx0 = cx - mw / 2, my0 = cy - mh / 2;

        // The right and bottom tests use > instead of >=, so a click exactly on those edges still
        // counts as inside.
        if (mx < mx0 || mx > mx0 + mw || my < my0 || my > my0 + mh) {
            presetModalOpen = false; return;
        }

        // Close X
        if (mx >= mx0 + mw - 16 && mx < mx0 + mw - 2 && my >= my0 + 2 && my < my0 + 16) {
            presetModalOpen = false; return;
        }

        // Preset list rows
        List<String> presets = PresetManager.listPresets();
        int listY = my0 + 36;
        int btnH  = 14;
        int bxDel = mx0 + mw - 4 - 38 - 2;
        int bxExp = bxDel  - 44 - 3;
        int bxLoad = bxExp  - 38 - 3;
        int ey = listY - presetScroll;
        // A row reacts only when the pointer is inside its button band, 3 to 17 pixels below the
        // row top, and inside the visible 158-pixel list, so scrolled-away rows cannot be hit.
        for (String preset : presets) {
            // Only rows inside the clipped list area can be hit.
            if (my >= ey + 3 && my < ey + 3 + btnH && my >= listY && my < listY + mh - 36 - 30) {
                if (mx >= bxLoad && mx < bxLoad + 38) {
                    // Loading changes binds, so the map is rebuilt before the modal closes. Export
                    // and delete leave the modal open, and the next frame lists the presets again
                    // from PresetManager.
                    PresetManager.loadPreset(preset); rebuildMap(); presetModalOpen = false; return;
                }
                if (mx >= bxExp && mx < bxExp + 44) {
                    PresetManager.exportPreset(preset); return;
                }
                if (mx >= bxDel && mx < bxDel + 38) {
                    PresetManager.deletePreset(preset); return;
                }
            }
            // Rows advance by the same 24 pixels as entryH in drawPresetModal.
            ey += 24;
        }

        // Bottom buttons
        int botY  = my0 + mh - 28;
        int bLeft = mx0 + 4 + (mw - 8 - 258) / 2;
        int savX  = bLeft;    int savW  = 90;
        int newX  = bLeft + 94; int newW = 90;
        int impX  = bLeft + 188; int impW = 70;

        if      (mx >= savX && mx < savX + savW && my >= botY + 6 && my < botY + 20) {
            // Save Current pre-fills the prompt with the active preset's name, so confirming
            // without editing saves under that name.
            presetNaming = true; presetNamingIsSave = true;
            String active = PresetManager.getActive();
            presetNameInput = active.isEmpty() ? "My Preset" : active;
        } else if (mx >= newX && mx < newX + newW && my >= botY + 6 && my < botY + 20) {
            presetNaming = true; presetNamingIsSave = false;
            presetNameInput = "New Preset";
        } else if (mx >= impX && mx < impX + impW && my >= botY + 6 && my < botY + 20) {
            // A null result leaves the map unchanged; any other result rebuilds it from the binds
            // as they now stand.
            String imported = PresetManager.importPreset();
            if (imported != null) { rebuildMap(); }
        }
    }

    /**
     * A blank name is rejected silently and the prompt stays open. Only the createFromDefaults
     * branch is followed by rebuildMap; saving just records the current binds. Both branches close
     * the prompt and the whole preset modal.
     */
    private void confirmPresetName() {
        if (presetNameInput.isBlank()) return;
        if (presetNamingIsSave) {
            PresetManager.savePreset(presetNameInput);
        } else {
            PresetManager.createFromDefaults(presetNameInput);
            rebuildMap();
        }
        presetNaming    = false;
        presetModalOpen = false;
    }

    private void drawConflictBadge(class_332 ctx) {
        // Counts keys, not actions, that hold more than one action: two keys with three actions
        // each show "! 2 conflicts". It is drawn 95 pixels right of centre, just past the 90-pixel
        // right half of the search field.
        long n = codeToBindings.values().stream().filter(l -> l.size() > 1).count();
        if (n > 0) {
            String msg = "! " + n + " conflict" + (n > 1 ? "s" : "");
            ctx.method_25303(field_22793, msg, field_22789 / 2 + 95, 8, C_CONFLICT);
        }
    }

    // ── Rebind modal ──────────────────────────────────────────────────────────

    private void drawRebindModal(class_332 ctx) {
        // Only prompts; the bind, clear or cancel happens in method_25404 or method_25402 while
        // waitingForKey is set. A null rebindTarget still draws, with an empty action name.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xD8000010);
        String action = rebindTarget != null
                ? class_2561.method_43471(rebindTarget.method_1431()).getString() : "";
        int cx = field_22789 / 2, cy = field_22790 / 2;
        ctx.method_25294(cx - 132, cy - 37, cx + 132, cy + 47, 0xFF000000);
        ctx.method_25294(cx - 130, cy - 35, cx + 130, cy + 45, 0xFF1A1A32);
        border(ctx, cx - 130, cy - 35, 260, 80, 0xFFCCAA00);
        ctx.method_25300(field_22793, "Press a key or mouse button", cx, cy - 28, C_TEXT_DIM);
        ctx.method_25300(field_22793, "to bind to:  " + action, cx, cy - 14, C_SEL_BORDER);
        ctx.method_25300(field_22793,
                "Esc = cancel  |  Del/Backspace = clear", cx, cy +  2, C_TEXT_DIM);
    }

    // ── Key names ─────────────────────────────────────────────────────────────

    private String getKeyName(int code) {
        // Turns a screen code back into a display name. Codes from MOUSE_BASE up become the mouse
        // button code - MOUSE_BASE; everything else becomes a keyboard key built with scancode 0,
        // the same split keyForCode makes.
        if (code >= MOUSE_BASE)
            return class_3675.class_307.field_1672.method_1447(code - MOUSE_BASE).method_27445().getString();
        return class_3675.method_15985(code, 0).method_27445().getString();
    }

    // ── Input handling ────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Routes clicks in this order: preset modal (left button only), modifier picker,
        // alternate-or-combo choice, rebind wait, then keyboard, panel and category strip for left
        // clicks, and finally the widgets through super.
        if (presetModalOpen && button == 0) { handlePresetModalClick((int)mx, (int)my); return true; }
        if (pickingComboModifier) {
            // A left click is ignored while picking, so left click can never become a modifier;
            // any other button index b becomes MOUSE_BASE + b.
            if (button == 0) return true;
            doComboAssign(pendingAssignKb, MOUSE_BASE + button);
            return true;
        }
        if (pendingAssignKb != null) { handleAssignChoiceClick((int)mx, (int)my); return true; }
        if (waitingForKey) {
            // A left click on a drawn key is swallowed while waiting, so it never binds the left
            // mouse button; a left click anywhere else binds it.
            if (button == 0 && isOnKeyboard((int)mx, (int)my)) return true;
            applyBind(class_3675.class_307.field_1672.method_1447(button));
            return true;
        }
        if (button == 0) {
            KeyDef kd = keyDefAt((int)mx, (int)my);
            // Clicking the selected key again deselects it, and the panel scroll resets either
            // way.
            if (kd != null) { selectedCode = selectedCode == kd.code() ? -1 : kd.code(); panelScroll = 0; return true; }
            if (handlePanelClick((int)mx, (int)my)) return true;
            if (handleCatClick((int)mx, (int)my))   return true;
        }
        // Unhandled clicks reach super, which keeps the search field, Done, Presets and the view
        // tabs working.
        return super.method_25402(mx, my, button);
    }

    private boolean isOnKeyboard(int mx, int my) { return keyDefAt(mx, my) != null; }

    /**
     * Returns the first key in KEY_DEFS whose drawn rectangle, after the 2-pixel gap, contains the
     * point, using the same view filter and origin as drawKeyboard. Returns null between keys and
     * off the keyboard.
     */
    private KeyDef keyDefAt(int mx, int my) {
        for (KeyDef kd : KEY_DEFS) {
            boolean isNumpad = kd.gx() >= NUMPAD_START_GX;
            if (!showNumpad && isNumpad != viewingNumpad) continue;
            int effectiveKbX = (!showNumpad && viewingNumpad) ? numpadKbX : kbX;
            int px = effectiveKbX + (int)(kd.gx() * unit);
            int py = kbY + (int)(kd.gy() * unit);
            int pw = (int)(kd.gw() * unit) - 2;
            int ph = (int)(kd.gh() * unit) - 2;
            if (mx >= px && mx < px + pw && my >= py && my < py + ph) return kd;
        }
        return null;
    }

    /**
     * Mirrors drawPanel and drawAssignPanel. Returns true for any click on the panel in assign
     * mode; clicks outside it still reach the widgets and the category strip.
     */
    private boolean handlePanelClick(int mx, int my) {
        // With no selection the panel only shows a hint, so the click falls through to the
        // category strip.
        if (selectedCode == -1) return false;
        int px = panelX, py = TOP_H, pw = PANEL_W, ph = field_22790 - TOP_H - BOT_H;

        if (assignMode) {
            int backY = py + 20;
            // Back leaves assign mode and clears the search, the same as Esc in method_25404.
            if (mx >= px + 4 && mx < px + pw - 4 && my >= backY && my < backY + 16) {
                assignMode = false; assignSearch = ""; return true;
            }
            int sbY   = backY + 19;
            int listY = sbY + 18;
            int listH = ph - (listY - py) - 4;
            int entryH = 32;
            int ey = listY - assignScroll;
            // Rows are matched against the same filtered list and 32-pixel spacing as
            // drawAssignPanel, and only inside the visible list area.
            for (class_304 kb : getFilteredAssignList()) {
                if (mx >= px + 4 && mx < px + pw - 4 && my >= ey && my < ey + entryH - 2
                        && my >= listY && my < listY + listH) {
                    assignBinding(kb); return true;
                }
                ey += entryH;
            }
            return mx >= px && mx < px + pw && my >= py && my < py + ph;
        }

        // Add action button — always at bottom, outside the scroll area
        int btnBarH = 22;
        int addBtnY = py + ph - btnBarH;
        if (mx >= px + 4 && mx < px + pw - 4 && my >= addBtnY && my < addBtnY + btnBarH - 2) {
            openAssignMode(); return true;
        }

        List<class_304> all   = codeToBindings.getOrDefault(selectedCode, List.of());
        List<class_304> shown = all.stream()
                .filter(kb -> categoryFilter.isEmpty() || kb.method_1423().equals(categoryFilter))
                .collect(Collectors.toList());
        int entryH = 50;
        int listY  = py + 22;
        // The horizontal button positions follow drawEntry: one 55-pixel Remove button on
        // alternates, or Clear rightmost and Rebind left of it, each 40 pixels, on primaries.
        int btnH   = 13;
        int entryX = px + 4, entryW  = pw - 8;
        // Rows scrolled out of the clipped list are not drawn, so they take no clicks.
        if (my < listY || my >= listY + ph - 22 - btnBarH - 2) return false;

        int ey = listY - panelScroll;
        for (class_304 kb : shown) {
            int by = ey + entryH - btnH - 2;
            // Whether the action is an alternate on this key decides the button layout, just as
            // the isExtra argument does in drawPanel.
            boolean isExtra = ExtraBindings.isExtra(kb.method_1431(), selectedCode);
            if (isExtra) {
                int btnW = 55, bx = entryX + entryW - btnW - 2;
                if (mx >= bx && mx < bx + btnW && my >= by && my < by + btnH) {
                    clearBinding(kb); return true;
                }
            } else {
                int btnW  = 40;
                int bx2   = entryX + entryW - btnW - 2, bx1 = bx2 - btnW - 3;
                if (mx >= bx2 && mx < bx2 + btnW && my >= by && my < by + btnH) { clearBinding(kb);  return true; }
                if (mx >= bx1 && mx < bx1 + btnW && my >= by && my < by + btnH) { startRebind(kb);   return true; }
            }
            ey += entryH;
        }
        // Combo entries
        List<Map.Entry<String, Integer>> shownCombos = ComboBindings.getCombosForTrigger(selectedCode);
        if (!categoryFilter.isEmpty()) {
            shownCombos = shownCombos.stream()
                    .filter(e -> { class_304 c = KeyBindingAccessor.getAllKeyBindings().get(e.getKey()); return c != null && c.method_1423().equals(categoryFilter); })
                    .collect(Collectors.toList());
        }
        for (Map.Entry<String, Integer> ce : shownCombos) {
            int btnW = 55, bx = entryX + entryW - btnW - 2, by = ey + entryH - btnH - 2;
            if (mx >= bx && mx < bx + btnW && my >= by && my < by + btnH) {
                // Removing a combo needs its action key and this trigger. The map is then rebuilt
                // and saved like every other edit.
                ComboBindings.remove(ce.getKey(), selectedCode);
                rebuildMap(); autoSave(); return true;
            }
            ey += entryH;
        }
        return false;
    }

    /**
     * Outside the box clears the pending action. Alternate assigns at once. Combo only raises
     * pickingComboModifier and keeps pendingAssignKb for doComboAssign. Clicks inside the box but
     * off both buttons do nothing.
     */
    private void handleAssignChoiceClick(int mx, int my) {
        int cx = field_22789 / 2, cy = field_22790 / 2;
        int mw = 280, mh = 110;
        if (mx < cx - mw/2 || mx > cx + mw/2 || my < cy - mh/2 || my > cy + mh/2) {
            pendingAssignKb = null; return;
        }
        int btnW = 126, btnH = 38;
        int b1x = cx - btnW - 3, b2x = cx + 3, by = cy - 10;
        if (mx >= b1x && mx < b1x + btnW && my >= by && my < by + btnH) {
            doAlternateAssign(pendingAssignKb);
        } else if (mx >= b2x && mx < b2x + btnW && my >= by && my < by + btnH) {
            pickingComboModifier = true;
        }
    }

    /**
     * Rebuilds tab positions with the same widths, 16-character cut and stop rule as
     * drawCategoryStrip. All always clears the filter, and clicking the active category clears it
     * too.
     */
    private boolean handleCatClick(int mx, int my) {
        int sy = field_22790 - BOT_H + 2;
        int x  = 4, h = 16;
        int aw = field_22793.method_1727("All") + 10;
        if (mx >= x && mx < x+aw && my >= sy && my < sy+h) { categoryFilter = ""; return true; }
        x += aw + 4;
        for (String cat : categories) {
            String lbl = class_2561.method_43471(cat).getString();
            if (lbl.length() > 16) lbl = lbl.substring(0, 16);
            int w = field_22793.method_1727(lbl) + 10;
            if (mx >= x && mx < x+w && my >= sy && my < sy+h) {
                categoryFilter = cat.equals(categoryFilter) ? "" : cat; return true;
            }
            x += w + 4;
            if (x > panelX - 10) break;
        }
        return false;
    }

    /**
     * Key presses follow a priority like clicks: name prompt, preset list, modifier picker, choice
     * modal, rebind wait, then screen keys. Each modal branch returns true, so a key pressed while
     * a modal is up never reaches the selection, heldKeys or the widgets.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (presetNaming) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { presetNaming = false; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                confirmPresetName(); return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !presetNameInput.isEmpty()) {
                presetNameInput = presetNameInput.substring(0, presetNameInput.length() - 1);
                return true;
            }
            // Any other key is consumed, so typing a name cannot select keys or close the screen.
            return true;
        }
        if (presetModalOpen) { if (keyCode == GLFW.GLFW_KEY_ESCAPE) presetModalOpen = false; return true; }
        if (pickingComboModifier) {
            // Esc cancels both the picker and the pending action; any other key, Delete and Enter
            // included, becomes the combo modifier as its raw key code.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { pickingComboModifier = false; pendingAssignKb = null; }
            else doComboAssign(pendingAssignKb, keyCode);
            return true;
        }
        if (pendingAssignKb != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) pendingAssignKb = null;
            return true;
        }
        if (waitingForKey) {
            // Esc cancels; Delete or Backspace clears the target through clearBinding and ends the
            // wait; any other key becomes the new primary through applyBind.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) cancelRebind();
            else if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                clearBinding(rebindTarget); cancelRebind();
            } else applyBind(class_3675.method_15985(keyCode, scanCode));
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Esc first leaves assign mode; only a second Esc closes the screen through
            // method_25419.
            if (assignMode) { assignMode = false; assignSearch = ""; return true; }
            method_25419();
            return true;
        }
        // Backspace edits the assign search only while it has text; on an empty search the key
        // falls through to normal handling.
        if (assignMode && keyCode == GLFW.GLFW_KEY_BACKSPACE && !assignSearch.isEmpty()) {
            assignSearch = assignSearch.substring(0, assignSearch.length() - 1);
            assignScroll = 0;
            return true;
        }

        // Keys are marked held only when no modal or assign search took them, while the release
        // handler removes them unconditionally.
        heldKeys.add(keyCode);

        // A press moves the selection to that key and leaves assign mode, unless the search field
        // has focus.
        if (!searchField.method_25370()) {
            selectedCode = keyCode;
            panelScroll  = 0;
            assignMode   = false;
        }
        // super runs last, so the focused search field and the other widgets still receive the
        // key.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters from code 32 up go to the preset name, capped at 40 characters, or to the
        // assign search; otherwise the widgets get them. While naming, every character is
        // consumed, even once the cap is reached.
        if (presetNaming) {
            if (chr >= 32 && presetNameInput.length() < 40) presetNameInput += chr;
            return true;
        }
        if (assignMode && chr >= 32) {
            assignSearch += chr;
            assignScroll  = 0;
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Removal is unconditional, so a key that was held when a modal opened is still cleared on
        // release; removing an absent code has no effect.
        heldKeys.remove(keyCode);
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        // Each unit of dy moves 12 pixels, and positive dy lowers the offset; only the floor of 0
        // applies here, and the next draw caps the top. Example: dy = -1 adds 12 to panelScroll.
        // The panel scrolls only when the pointer is at or right of panelX and a key is selected;
        // otherwise super handles the event.
        if (presetModalOpen && !presetNaming) {
            presetScroll = Math.max(0, presetScroll - (int)(dy * 12));
            return true;
        }
        if (mx >= panelX && selectedCode != -1) {
            if (assignMode) assignScroll  = Math.max(0, assignScroll  - (int)(dy * 12));
            else            panelScroll   = Math.max(0, panelScroll   - (int)(dy * 12));
            return true;
        }
        return super.method_25401(mx, my, dx, dy);
    }

    // ── Assignment mode ───────────────────────────────────────────────────────

    /** Build the appropriate key for a given GLFW code (keyboard or mouse). */
    private class_3675.class_306 keyForCode(int code) {
        // Same split at MOUSE_BASE as getKeyName; mouse codes drop the offset, so 2,000,001 gives
        // button index 1.
        if (code >= MOUSE_BASE)
            return class_3675.class_307.field_1672.method_1447(code - MOUSE_BASE);
        return class_3675.method_15985(code, 0);
    }

    /**
     * Takes a snapshot of every action not already on the selected key as a primary, alternate or
     * combo action, and opens assign mode with an empty search. Sorting joins the translated
     * category and name with a NUL character, which keeps whole categories together: category "A"
     * with any name sorts before category "AB", because NUL compares below "B".
     */
    private void openAssignMode() {
        // Build set of actions already on this key (primary, alternate, or combo-trigger) to exclude
        Set<String> alreadyOnKey = new HashSet<>();
        for (class_304 kb : codeToBindings.getOrDefault(selectedCode, List.of())) {
            alreadyOnKey.add(kb.method_1431());
        }
        for (var ce : ComboBindings.getCombosForTrigger(selectedCode)) {
            alreadyOnKey.add(ce.getKey());
        }

        assignList = KeyBindingAccessor.getAllKeyBindings().values().stream()
                .filter(kb -> !alreadyOnKey.contains(kb.method_1431()))
                .sorted(Comparator.comparing(kb ->
                        class_2561.method_43471(kb.method_1423()).getString() + "\0" +
                                class_2561.method_43471(kb.method_1431()).getString()))
                .collect(Collectors.toList());
        assignScroll = 0;
        assignSearch = "";
        assignMode   = true;
    }

    /**
     * Returns the snapshot itself when the search is empty, otherwise a new list of actions whose
     * translated name or category contains the lower-cased search. The draw and click paths both
     * call it, so they see the same rows in the same order.
     */
    private List<class_304> getFilteredAssignList() {
        if (assignSearch.isEmpty()) return assignList;
        String q = assignSearch.toLowerCase(Locale.ROOT);
        return assignList.stream().filter(kb -> {
            String name = class_2561.method_43471(kb.method_1431()).getString().toLowerCase(Locale.ROOT);
            String cat  = class_2561.method_43471(kb.method_1423()).getString().toLowerCase(Locale.ROOT);
            return name.contains(q) || cat.contains(q);
        }).collect(Collectors.toList());
    }

    /**
     * An unbound action gets the selected key as its primary at once. An action that already has a
     * primary is parked in pendingAssignKb, and the choice modal then asks whether to add an
     * alternate or a combo.
     */
    private void assignBinding(class_304 kb) {
        String unknownKey = class_3675.field_16237.method_1441();
        if (kb.method_1428().equals(unknownKey)) {
            // Assign directly — no primary bound yet
            kb.method_1422(keyForCode(selectedCode));
            // class_304.method_1426 follows every direct change to a primary in this screen.
            class_304.method_1426();
            rebuildMap(); autoSave();
            assignMode = false; panelScroll = 0;
        } else {
            // Primary already bound — ask alternate vs combo
            pendingAssignKb = kb;
        }
    }

    /**
     * Records the selected key as an extra trigger for the action and leaves its primary as it
     * was, then ends assignment.
     */
    private void doAlternateAssign(class_304 kb) {
        ExtraBindings.add(kb.method_1431(), selectedCode);
        // No key-map refresh needed — rebuildMap rebuilds codeToBindings directly
        rebuildMap(); autoSave();
        assignMode = false; pendingAssignKb = null; panelScroll = 0;
    }

    /**
     * Stores a combo of modifierCode plus the selected key for the action, then takes the modifier
     * key out of the action's own triggers. An alternate on the modifier is removed; otherwise a
     * primary on it is reset to unbound. Example: with the action's primary on some key M,
     * choosing M as the modifier unbinds that primary. Finally it clears every assignment flag.
     */
    private void doComboAssign(class_304 kb, int modifierCode) {
        ComboBindings.add(kb.method_1431(), modifierCode, selectedCode);

        // Case 1: the modifier key is an alternate for this action → drop that alternate
        String tk = kb.method_1431();
        if (ExtraBindings.isExtra(tk, modifierCode)) {
            ExtraBindings.remove(tk, modifierCode);
        } else {
            // Case 2: the modifier key is the action's primary → free the primary slot
            if (isPrimaryBoundTo(kb, modifierCode)) {
                kb.method_1422(class_3675.field_16237);
                class_304.method_1426();
            }
        }
        rebuildMap(); autoSave();
        assignMode = false; pendingAssignKb = null; pickingComboModifier = false; panelScroll = 0;
    }

    /** True if kb's primary bind currently maps to the given GLFW code (keyboard or mouse). */
    private boolean isPrimaryBoundTo(class_304 kb, int code) {
        // Compares the stored primary in screen-code form. Scancode-type binds always give false,
        // even when their scancode maps to the code.
        class_3675.class_306 key = class_3675.method_15981(kb.method_1428());
        if (key.method_1442() == class_3675.class_307.field_1668) return key.method_1444() == code;
        if (key.method_1442() == class_3675.class_307.field_1672)  return MOUSE_BASE + key.method_1444() == code;
        return false;
    }

    // ── Binding actions ───────────────────────────────────────────────────────

    private void clearBinding(class_304 kb) {
        // A null action, possible when no rebind target is set, is ignored. With a key selected
        // and the action holding it as an alternate, only that alternate is removed; otherwise the
        // action's primary is reset to unbound.
        if (kb == null) return;
        if (selectedCode != -1 && ExtraBindings.isExtra(kb.method_1431(), selectedCode)) {
            // Remove alternate — primary binding stays untouched
            ExtraBindings.remove(kb.method_1431(), selectedCode);
        } else {
            // Clear primary: return the action to "Not bound"
            kb.method_1422(class_3675.field_16237);
            class_304.method_1426();
        }
        rebuildMap(); autoSave();
    }

    /**
     * startRebind and cancelRebind always set rebindTarget and waitingForKey as a pair, so neither
     * is left up without the other.
     */
    private void startRebind(class_304 kb) { rebindTarget = kb; waitingForKey = true; }
    private void cancelRebind()             { rebindTarget = null; waitingForKey = false; }

    /**
     * Sets the target's primary to the pressed key or clicked button, refreshes and saves, then
     * moves the selection to the new code so the panel follows the action. A scancode-type key
     * leaves the selection unchanged. Does nothing when no target is set.
     */
    private void applyBind(class_3675.class_306 key) {
        if (rebindTarget == null) return;
        rebindTarget.method_1422(key);
        class_304.method_1426();
        rebuildMap(); autoSave();
        if (key.method_1442() == class_3675.class_307.field_1668)
            selectedCode = key.method_1444();
        else if (key.method_1442() == class_3675.class_307.field_1672)
            selectedCode = MOUSE_BASE + key.method_1444();
        cancelRebind();
    }

    /**
     * Writes each edit to the active preset at once; a blank active name, including one of only
     * spaces, saves under Default.
     */
    private void autoSave() {
        String active = PresetManager.getActive();
        if (active.isBlank()) active = "Default";
        PresetManager.savePreset(active);
    }

    // ── Drawing helpers ───────────────────────────────────────────────────────

    private void drawComboEntry(class_332 ctx, int mx, int my, int x, int y, int w, int h,
                                class_304 kb, int modifierCode) {
        // Uses the same card layout as drawEntry: a category tag, then a badge naming the modifier
        // as "Combo: <modifier name>+", the action name cut to fit, and a single Remove button in
        // the bottom-right, whose horizontal position handlePanelClick repeats.
        ctx.method_25294(x, y, x + w, y + h, 0xFF1A1A3A);
        border(ctx, x, y, w, h, 0xFF3E2E5E);

        String cat = class_2561.method_43471(kb.method_1423()).getString();
        if (cat.length() > 14) cat = cat.substring(0, 14);
        int bw = field_22793.method_1727(cat) + 6;
        ctx.method_25294(x + 2, y + 2, x + 2 + bw, y + 12, 0xFF202040);
        ctx.method_25303(field_22793, cat, x + 5, y + 3, 0xFF7788CC);

        String modName = getKeyName(modifierCode);
        String badge = "Combo: " + modName + "+";
        int ebw = field_22793.method_1727(badge) + 6;
        ctx.method_25294(x + 2 + bw + 3, y + 2, x + 2 + bw + 3 + ebw, y + 12, 0xFF2A1A4A);
        ctx.method_25303(field_22793, badge, x + 5 + bw + 3, y + 3, 0xFFCC88FF);

        String name = class_2561.method_43471(kb.method_1431()).getString();
        String trimmed = field_22793.method_1727(name) > w - 8
                ? field_22793.method_27523(name, w - 12) + "…" : name;
        ctx.method_25303(field_22793, trimmed, x + 4, y + 15, C_TEXT_BRIGHT);

        int btnW = 55, btnH = 13, bx = x + w - btnW - 2, by = y + h - btnH - 2;
        boolean rhov = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
        ctx.method_25294(bx, by, bx + btnW, by + btnH, rhov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
        border(ctx, bx, by, btnW, btnH, 0xFF8A2222);
        ctx.method_25300(field_22793, "Remove", bx + btnW / 2, by + 3, 0xFFFFAAAA);
    }

    /**
     * Draws one action card: a category tag, an +Extra badge for alternates, the name cut to fit,
     * a conflict note when the key holds more than one action, and bottom-row buttons. Alternates
     * get one Remove button. Primaries get Clear and Rebind, and Rebind shows an ellipsis while
     * this action is rebindTarget.
     */
    private void drawEntry(class_332 ctx, int mx, int my, int x, int y, int w, int h,
                           class_304 kb, boolean conflict, boolean isExtra) {
        ctx.method_25294(x, y, x + w, y + h, conflict ? C_ENTRY_CFLT : C_ENTRY_BG);
        border(ctx, x, y, w, h, conflict ? 0xFF5A1A1A : isExtra ? 0xFF2E2E5E : 0xFF2E2E4E);

        // Category labels are cut at 14 characters, and the tag width follows the cut text, so the
        // badge starts 3 pixels after it.
        String cat = class_2561.method_43471(kb.method_1423()).getString();
        if (cat.length() > 14) cat = cat.substring(0, 14);
        int bw = field_22793.method_1727(cat) + 6;
        ctx.method_25294(x + 2, y + 2, x + 2 + bw, y + 12, 0xFF202040);
        ctx.method_25303(field_22793, cat, x + 5, y + 3, 0xFF7788CC);

        if (isExtra) {
            String badge = "+Extra";
            int ebw = field_22793.method_1727(badge) + 6;
            ctx.method_25294(x + 2 + bw + 3, y + 2, x + 2 + bw + 3 + ebw, y + 12, 0xFF2A1A4A);
            ctx.method_25303(field_22793, badge, x + 5 + bw + 3, y + 3, 0xFFAA88FF);
        }

        String name = class_2561.method_43471(kb.method_1431()).getString();
        String trimmed = field_22793.method_1727(name) > w - 8
                ? field_22793.method_27523(name, w - 12) + "…" : name;
        ctx.method_25303(field_22793, trimmed, x + 4, y + 15, C_TEXT_BRIGHT);

        if (conflict)
            ctx.method_25303(field_22793, "! Conflict", x + 4, y + 27, C_CONFLICT);

        int btnH = 13, by = y + h - btnH - 2;

        if (isExtra) {
            int btnW = 55;
            int bx = x + w - btnW - 2;
            boolean rhov = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
            ctx.method_25294(bx, by, bx + btnW, by + btnH, rhov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
            border(ctx, bx, by, btnW, btnH, 0xFF8A2222);
            ctx.method_25300(field_22793, "Remove", bx + btnW / 2, by + 3, 0xFFFFAAAA);
        } else {
            int btnW = 40;
            int bx2  = x + w - btnW - 2;
            int bx1  = bx2 - btnW - 3;

            boolean chov = mx >= bx2 && mx < bx2 + btnW && my >= by && my < by + btnH;
            ctx.method_25294(bx2, by, bx2 + btnW, by + btnH, chov ? lighten(C_BTN_CLEAR, 20) : C_BTN_CLEAR);
            border(ctx, bx2, by, btnW, btnH, 0xFF8A2222);
            ctx.method_25300(field_22793, "Clear", bx2 + btnW / 2, by + 3, 0xFFFFAAAA);

            boolean isRebinding = rebindTarget == kb;
            boolean rhov = mx >= bx1 && mx < bx1 + btnW && my >= by && my < by + btnH;
            ctx.method_25294(bx1, by, bx1 + btnW, by + btnH,
                    isRebinding ? C_BTN_REBIND_ACTIVE : rhov ? lighten(C_BTN_REBIND, 20) : C_BTN_REBIND);
            border(ctx, bx1, by, btnW, btnH, isRebinding ? 0xFFCC9900 : 0xFF2255AA);
            ctx.method_25300(field_22793, isRebinding ? "…" : "Rebind",
                    bx1 + btnW / 2, by + 3, isRebinding ? 0xFFFFEE44 : 0xFFAABBFF);
        }
    }

    /**
     * Outlines a w by h rectangle with four 1-pixel strips inside its bounds, so the outline
     * covers the outer pixels of a fill of the same size.
     */
    private void border(class_332 ctx, int x, int y, int w, int h, int c) {
        ctx.method_25294(x,         y,         x+w,   y+1,   c);
        ctx.method_25294(x,         y+h-1,     x+w,   y+h,   c);
        ctx.method_25294(x,         y,         x+1,   y+h,   c);
        ctx.method_25294(x+w-1,     y,         x+w,   y+h,   c);
    }

    /**
     * Adds amt to the red, green and blue channels, each capped at 255, and keeps alpha as is.
     * Example: a channel of 250 plus 28 becomes 255, while a channel of 39 becomes 67.
     */
    private int lighten(int col, int amt) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + amt);
        int g = Math.min(255, ((col >>  8) & 0xFF) + amt);
        int b = Math.min(255,  (col        & 0xFF) + amt);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void method_25419() {
        // Esc and the Done button both end here. It calls class_304.method_1426, as each primary
        // change does, before handing over to parent.
        class_304.method_1426();
        field_22787.method_1507(parent);
    }
}
