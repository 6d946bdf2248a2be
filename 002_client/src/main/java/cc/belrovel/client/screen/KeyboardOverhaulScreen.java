/*
 * Draws a full-screen key-binding editor as a clickable keyboard with a side panel, and edits
 * KeyMapping primary keys plus the ExtraBindings alternate-key and ComboBindings combo tables.
 * rebuildMap folds every primary key, mouse button and alternate key into codeToBindings, keyed by
 * keyboard code or MOUSE_BASE plus the button number, and the drawing, conflict count, search
 * highlight and panel all read that map. Each frame the draw methods register click regions in
 * hots through hot(), and mouseClicked tests keys first and then those regions from the newest
 * back, so whatever was drawn last wins an overlap. Edits change a binding or table, then rebuild
 * the map and autosave to the active preset. Modal flags route keyboard and mouse input to the
 * open popup before any normal handling runs.
 */
package cc.belrovel.client.screen;

import cc.belrovel.client.ComboBindings;
import cc.belrovel.client.ExtraBindings;
import cc.belrovel.client.PresetManager;
import cc.belrovel.client.gui.Theme;
import cc.belrovel.client.gui.Ui;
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
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The redesigned key-bindings screen.
 *
 * <p>Features:
 * <ul>
 *   <li>Modern clickable QWERTY keyboard — color-coded keys, conflict indicators, tooltips</li>
 *   <li>Multi-action panel — view/rebind/clear all actions on a key; add from full library</li>
 *   <li>Category filter strip</li>
 *   <li>Live search — highlights keys whose actions match</li>
 *   <li>Press-a-key selection — press any key to jump to it on the board</li>
 *   <li>Responsive unit-based layout that scales to any window size</li>
 * </ul>
 */
public class KeyboardOverhaulScreen extends Screen {

    // Mouse button base — codes 2_000_000+ represent mouse buttons in our codeToBindings map
    public static final int MOUSE_BASE = ExtraBindings.MOUSE_BASE;

    // -----------------------------------------------------------------------
    // Keyboard geometry
    // -----------------------------------------------------------------------

    private record KeyDef(String label, int code, float gx, float gy, float gw, float gh) {}

    /**
     * Built once when the class loads. Drawing and hit-testing both walk this array in the same
     * order, so if two rectangles overlapped, keyDefAt would return the earlier entry.
     */
    private static final KeyDef[] KEY_DEFS = buildDefs();

    /**
     * Positions are in key units: gx/gy give the top-left corner and gw/gh the size, all
     * multiplied by the pixel unit at draw time. Rows below the function row start 0.25 units
     * lower than a plain step, so the number row sits at gy 1.25.
     */
    private static KeyDef[] buildDefs() {
        List<KeyDef> k = new ArrayList<>();

        // Row 0: Function row
        k.add(new KeyDef("Esc",  41,  0.00f, 0, 1, 1));
        // F1 starts at gx 2 rather than 1, leaving one empty unit after Esc; the extra 0.25 steps
        // before F5 and F9 split the F-keys into groups of four.
        k.add(new KeyDef("F1",   58,  2.00f, 0, 1, 1));
        k.add(new KeyDef("F2",   59,  3.00f, 0, 1, 1));
        k.add(new KeyDef("F3",   60,  4.00f, 0, 1, 1));
        k.add(new KeyDef("F4",   61,  5.00f, 0, 1, 1));
        k.add(new KeyDef("F5",   62,  6.25f, 0, 1, 1));
        k.add(new KeyDef("F6",   63,  7.25f, 0, 1, 1));
        k.add(new KeyDef("F7",   64,  8.25f, 0, 1, 1));
        k.add(new KeyDef("F8",   65,  9.25f, 0, 1, 1));
        k.add(new KeyDef("F9",   66, 10.50f, 0, 1, 1));
        k.add(new KeyDef("F10",  67, 11.50f, 0, 1, 1));
        k.add(new KeyDef("F11",  68, 12.50f, 0, 1, 1));
        k.add(new KeyDef("F12",  69, 13.50f, 0, 1, 1));

        // Row 1: Number row
        k.add(new KeyDef("`",   53,  0.00f, 1.25f, 1, 1));
        k.add(new KeyDef("1",   30,  1.00f, 1.25f, 1, 1));
        k.add(new KeyDef("2",   31,  2.00f, 1.25f, 1, 1));
        k.add(new KeyDef("3",   32,  3.00f, 1.25f, 1, 1));
        k.add(new KeyDef("4",   33,  4.00f, 1.25f, 1, 1));
        k.add(new KeyDef("5",   34,  5.00f, 1.25f, 1, 1));
        k.add(new KeyDef("6",   35,  6.00f, 1.25f, 1, 1));
        k.add(new KeyDef("7",   36,  7.00f, 1.25f, 1, 1));
        k.add(new KeyDef("8",   37,  8.00f, 1.25f, 1, 1));
        k.add(new KeyDef("9",   38,  9.00f, 1.25f, 1, 1));
        k.add(new KeyDef("0",   39, 10.00f, 1.25f, 1, 1));
        k.add(new KeyDef("-",   45, 11.00f, 1.25f, 1, 1));
        k.add(new KeyDef("=",   46, 12.00f, 1.25f, 1, 1));
        // Backspace is two units wide, so the number row ends at gx 15, the same right edge as the
        // row below: Tab 1.5 + twelve keys + backslash 1.5 = 15.
        k.add(new KeyDef("Bksp",42, 13.00f, 1.25f, 2, 1));

        // Row 2: QWERTY
        k.add(new KeyDef("Tab",  43,  0.00f, 2.25f, 1.5f, 1));
        k.add(new KeyDef("Q",    20,  1.50f, 2.25f, 1, 1));
        k.add(new KeyDef("W",    26,  2.50f, 2.25f, 1, 1));
        k.add(new KeyDef("E",    8,   3.50f, 2.25f, 1, 1));
        k.add(new KeyDef("R",    21,  4.50f, 2.25f, 1, 1));
        k.add(new KeyDef("T",    23,  5.50f, 2.25f, 1, 1));
        k.add(new KeyDef("Y",    28,  6.50f, 2.25f, 1, 1));
        k.add(new KeyDef("U",    24,  7.50f, 2.25f, 1, 1));
        k.add(new KeyDef("I",    12,  8.50f, 2.25f, 1, 1));
        k.add(new KeyDef("O",    18,  9.50f, 2.25f, 1, 1));
        k.add(new KeyDef("P",    19, 10.50f, 2.25f, 1, 1));
        k.add(new KeyDef("[",    47, 11.50f, 2.25f, 1, 1));
        k.add(new KeyDef("]",    48, 12.50f, 2.25f, 1, 1));
        k.add(new KeyDef("\\",   49, 13.50f, 2.25f, 1.5f, 1));

        // Row 3: ASDF
        k.add(new KeyDef("Caps", 57,  0.00f, 3.25f, 1.75f, 1));
        k.add(new KeyDef("A",    4,   1.75f, 3.25f, 1, 1));
        k.add(new KeyDef("S",    22,  2.75f, 3.25f, 1, 1));
        k.add(new KeyDef("D",    7,   3.75f, 3.25f, 1, 1));
        k.add(new KeyDef("F",    9,   4.75f, 3.25f, 1, 1));
        k.add(new KeyDef("G",    10,  5.75f, 3.25f, 1, 1));
        k.add(new KeyDef("H",    11,  6.75f, 3.25f, 1, 1));
        k.add(new KeyDef("J",    13,  7.75f, 3.25f, 1, 1));
        k.add(new KeyDef("K",    14,  8.75f, 3.25f, 1, 1));
        k.add(new KeyDef("L",    15,  9.75f, 3.25f, 1, 1));
        k.add(new KeyDef(";",    51, 10.75f, 3.25f, 1, 1));
        k.add(new KeyDef("'",    52, 11.75f, 3.25f, 1, 1));
        // Caps 1.75 + eleven single keys + Enter 2.25 also totals 15 units, keeping the main
        // block's right edge flush.
        k.add(new KeyDef("Enter",40, 12.75f, 3.25f, 2.25f, 1));

        // Row 4: ZXCV
        k.add(new KeyDef("Shift",225, 0.00f, 4.25f, 2.25f, 1));
        k.add(new KeyDef("Z",    29,  2.25f, 4.25f, 1, 1));
        k.add(new KeyDef("X",    27,  3.25f, 4.25f, 1, 1));
        k.add(new KeyDef("C",    6,   4.25f, 4.25f, 1, 1));
        k.add(new KeyDef("V",    25,  5.25f, 4.25f, 1, 1));
        k.add(new KeyDef("B",    5,   6.25f, 4.25f, 1, 1));
        k.add(new KeyDef("N",    17,  7.25f, 4.25f, 1, 1));
        k.add(new KeyDef("M",    16,  8.25f, 4.25f, 1, 1));
        k.add(new KeyDef(",",    54,  9.25f, 4.25f, 1, 1));
        k.add(new KeyDef(".",    55, 10.25f, 4.25f, 1, 1));
        k.add(new KeyDef("/",    56, 11.25f, 4.25f, 1, 1));
        // The two Shifts (2.25 and 2.75) around ten single keys again total 15 units; they carry
        // different codes, so each side is bound and looked up separately.
        k.add(new KeyDef("Shift",229,12.25f, 4.25f, 2.75f, 1));

        // Row 5: Bottom row
        k.add(new KeyDef("Ctrl", 224, 0.00f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Win",  227, 1.25f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Alt",  226, 2.50f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Space", 44, 3.75f, 5.25f, 6.50f, 1));
        k.add(new KeyDef("Alt",  230,10.25f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Win",  231,11.50f, 5.25f, 1.25f, 1));
        k.add(new KeyDef("Menu", 101,12.75f, 5.25f, 1.25f, 1));
        // Bottom-row widths add up to 15 as well: three 1.25 keys, Space 6.5, three more 1.25 keys
        // and a 1-unit Ctrl.
        k.add(new KeyDef("Ctrl", 228,14.00f, 5.25f, 1, 1));

        // Nav + arrow block (starts at gx=15.5 to leave a real gap after the main block)
        float nx = 15.5f;
        // This block spans gx 15.5 to 18.5, which is exactly GRID_W_BASE and lies left of
        // NUMPAD_START_GX, so it is drawn with the keyboard half in the narrow view.
        k.add(new KeyDef("Prt",  70,  nx+0,  0f,    1, 1));
        k.add(new KeyDef("Scr",  71,  nx+1,  0f,    1, 1));
        k.add(new KeyDef("Pau",  72,  nx+2,  0f,    1, 1));
        k.add(new KeyDef("Ins",  73,  nx+0,  1.25f, 1, 1));
        k.add(new KeyDef("Home", 74,  nx+1,  1.25f, 1, 1));
        k.add(new KeyDef("PgUp", 75,  nx+2,  1.25f, 1, 1));
        k.add(new KeyDef("Del",  76,  nx+0,  2.25f, 1, 1));
        k.add(new KeyDef("End",  77,  nx+1,  2.25f, 1, 1));
        k.add(new KeyDef("PgDn", 78,  nx+2,  2.25f, 1, 1));
        // The up arrow sits on row 4.25, above the middle of the three arrows on 5.25, leaving row
        // 3.25 of this block empty.
        k.add(new KeyDef("^",    82,  nx+1,  4.25f, 1, 1));
        k.add(new KeyDef("<",    80,  nx+0,  5.25f, 1, 1));
        k.add(new KeyDef("v",    81,  nx+1,  5.25f, 1, 1));
        k.add(new KeyDef(">",    79,  nx+2,  5.25f, 1, 1));

        // Mouse buttons row (floating above the main block, prevents overlap with Esc)
        k.add(new KeyDef("L-Click", MOUSE_BASE+0, 0.0f, -1.35f, 2.0f, 1.1f));
        k.add(new KeyDef("R-Click", MOUSE_BASE+1, 2.1f, -1.35f, 2.0f, 1.1f));
        k.add(new KeyDef("Middle",  MOUSE_BASE+2, 4.2f, -1.35f, 2.0f, 1.1f));
        k.add(new KeyDef("M4",      MOUSE_BASE+3, 6.3f, -1.35f, 1.5f, 1.1f));
        k.add(new KeyDef("M5",      MOUSE_BASE+4, 7.9f, -1.35f, 1.5f, 1.1f));

        // Numpad
        float np = 19.5f;
        // Starting at 19.5 puts every numpad key at or right of NUMPAD_START_GX, so the whole
        // block switches views together; it ends at 19.5 + 4 = 23.5, which is GRID_W_FULL.
        k.add(new KeyDef("Num",  83,  np+0,  1.25f, 1, 1));
        k.add(new KeyDef("NP/",  84,  np+1,  1.25f, 1, 1));
        k.add(new KeyDef("NP*",  85,  np+2,  1.25f, 1, 1));
        k.add(new KeyDef("NP-",  86,  np+3,  1.25f, 1, 1));
        k.add(new KeyDef("NP7",  95,  np+0,  2.25f, 1, 1));
        k.add(new KeyDef("NP8",  96,  np+1,  2.25f, 1, 1));
        k.add(new KeyDef("NP9",  97,  np+2,  2.25f, 1, 1));
        // At 2.05 units tall this key spans two rows after the 3 px inset: with unit 31 it is
        // (int)63.55 - 3 = 60 px high against 28 px for a single key.
        k.add(new KeyDef("NP+",  87,  np+3,  2.25f, 1, 2.05f));
        k.add(new KeyDef("NP4",  92,  np+0,  3.25f, 1, 1));
        k.add(new KeyDef("NP5",  93,  np+1,  3.25f, 1, 1));
        k.add(new KeyDef("NP6",  94,  np+2,  3.25f, 1, 1));
        k.add(new KeyDef("NP1",  89,  np+0,  4.25f, 1, 1));
        k.add(new KeyDef("NP2",  90,  np+1,  4.25f, 1, 1));
        k.add(new KeyDef("NP3",  91,  np+2,  4.25f, 1, 1));
        k.add(new KeyDef("NPEnt",88,  np+3,  4.25f, 1, 2.05f));
        // NP0 is two units wide, so NP. starts at np+2 on the same row.
        k.add(new KeyDef("NP0",  98,  np+0,  5.25f, 2, 1));
        k.add(new KeyDef("NP.", 220,  np+2,  5.25f, 1, 1));

        // The array form is what the static field and both loops over KEY_DEFS use.
        return k.toArray(new KeyDef[0]);
    }

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    private final Screen parent;

    /** Key code (or MOUSE_BASE + mouse_button) of the currently selected key, or -1. */
    private int selectedCode = -1;

    /**
     * rebindTarget names the action being rebound while waitingForKey is true; startRebind sets
     * both, cancelRebind clears both, and the rebind modal and the "…" Rebind button read them.
     */
    private KeyMapping rebindTarget = null;
    private boolean waitingForKey = false;

    /**
     * Held in lowercase by the search field's responder, so isMatch only has to lowercase the
     * action and category text before calling contains.
     */
    private String searchQuery = "";
    /**
     * Holds a catId short id, compared with catId(kb) when the panel filters its actions and
     * combos.
     */
    private String categoryFilter = "";   // "" = all

    // Panel state
    private int panelScroll = 0;
    private boolean assignMode = false;       // true = showing the "add action" list
    /**
     * Pixel offset into the add-action list; the scroll handler only floors it at 0 and
     * drawAssignPanel caps it at the list's maximum each frame.
     */
    private int assignScroll = 0;
    /**
     * Snapshot built by openAssignMode; getFilteredAssignList derives the visible rows from it
     * every frame using assignSearch.
     */
    private List<KeyMapping> assignList = new ArrayList<>();  // actions available to add
    /**
     * Typed through charTyped and trimmed by Backspace in keyPressed, not through an EditBox.
     */
    private String assignSearch = "";
    // Pending alternate-key assign: set when target action is already bound
    private KeyMapping pendingAssignKb = null;
    // Key combo: true while waiting for the modifier key in a two-step combo assign
    private boolean pickingComboModifier = false;

    // Preset modal
    private boolean presetModalOpen = false;
    /**
     * Pixel offset into the preset list, capped at its maximum while the modal is drawn.
     */
    private int presetScroll = 0;
    // Inline name-input sub-modal (true = typing a name, false = list view)
    private boolean presetNaming = false;
    private boolean presetNamingIsSave = false; // false = create from defaults, true = save current
    /**
     * Filled by charTyped, which skips control characters and stops at 40 characters.
     */
    private String presetNameInput = "";

    /**
     * Codes pressed and not yet released while this screen is open; drawKeyboard shows them as
     * pressed-in caps. Only keyPressed adds to it, so mouse buttons never appear here.
     */
    private final Set<Integer> heldKeys = new HashSet<>();
    /**
     * Rebuilt in full by rebuildMap after every edit; a list holding more than one action marks
     * that key as a conflict.
     */
    private Map<Integer, List<KeyMapping>> codeToBindings = new HashMap<>();
    /**
     * Distinct category short ids of actions that appear on the board, sorted by their display
     * label; the category strip draws one chip per entry.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * Lets catLabel(String) turn a stored short id back into a translated label.
     */
    private final Map<String, KeyMapping.Category> categoryById = new HashMap<>();

    // Layout (recomputed in init)
    private int kbX, kbY, unit;
    private int panelX, cardX, cardY, cardW, cardH;
    private int searchX, searchW;
    /**
     * Recreated on every init, with its text restored from searchQuery so a resize keeps the
     * query.
     */
    private EditBox searchField;

    // Layout constants
    private static final float GRID_W_BASE = 18.5f;  // main keyboard columns (no gap)
    private static final float GRID_W_FULL = 23.5f;  // + gap + nav + numpad
    /**
     * Height of the grid from the function row at gy 0 to the bottom of the row at 5.25 + 1 =
     * 6.25.
     */
    private static final float GRID_H      = 6.25f;
    // Rows that float above gy=0 — kbY is shifted down so these never overlap the
    // segmented control / legend.
    private static final float GRID_MOUSE_ROWS = 1.45f;
    /**
     * The panel keeps a fixed width on the right; TOP_H is the band above the cards that holds the
     * top bar, and BOT_H is the band below that holds the category strip.
     */
    private static final int   PANEL_W     = 210;
    private static final int   PAD         = 10;
    private static final int   TOP_H       = 40;
    private static final int   BOT_H       = 34;
    private static final int   CARD_PAD    = 12;
    /**
     * Button index 0 is the left button in the numbering MouseButtonEvent reports.
     */
    private static final int   LEFT_BUTTON = 0;

    // Status colours for conflicts, mouse keys, search matches and danger buttons.
    private static final int CONFLICT  = Theme.DANGER;
    private static final int DANGER    = Theme.DANGER;
    private static final int MOUSE_KEY = Theme.VIOLET;
    private static final int MATCH     = Theme.WARNING;

    // Key codes as delivered by key events (same numbering as the KeyDef table).
    private static final int KEY_ESCAPE       = 41;
    private static final int KEY_RETURN       = 40;
    private static final int KEY_NUMPAD_ENTER = 88;
    private static final int KEY_BACKSPACE    = 42;
    private static final int KEY_DELETE       = 76;

    /**
     * Recomputed in computeLayout: true when the keyboard, nav block and numpad all fit side by
     * side at the chosen unit.
     */
    private boolean showNumpad = false;
    // Which half is shown when the window is too narrow for both.
    private boolean viewingNumpad = false;
    /**
     * Origin used instead of kbX while only the numpad half is shown, so the numpad block alone
     * sits centered in the card.
     */
    private int numpadKbX;
    // Keys at or right of this grid column belong to the numpad view.
    private static final float NUMPAD_START_GX = 19.0f;

    // -----------------------------------------------------------------------
    // Constructor / init
    // -----------------------------------------------------------------------

    public KeyboardOverhaulScreen(Screen parent) {
        // The title comes from the game's own translation key for the controls screen.
        super(Component.translatable("controls.keybinds.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Theme colours are refreshed before anything reads them, and the map is rebuilt so
        // bindings changed elsewhere show up whenever the screen is initialised or resized.
        Theme.sync();
        rebuildMap();
        computeLayout();
        // The search pill width is clamped to 120..220 px: at width 854, 854 - 20 - 210 - 150 =
        // 474, so it is capped at 220.
        searchW = Math.min(220, Math.max(120, width - PAD * 2 - PANEL_W - 150));
        // Centered on the screen but never left of PAD + 190, keeping it clear of the title and
        // preset button; at width 854 that gives max(427 - 110, 200) = 317.
        searchX = Math.max(width / 2 - searchW / 2, PAD + 190);
        // The EditBox sits 22 px inside the pill to clear the magnifier icon and is 30 px narrower
        // so its text stops before the rounded right end.
        searchField = new EditBox(this.font, searchX + 22, 16, searchW - 30, 10, Component.literal("Search actions…"));
        searchField.setBordered(false);
        searchField.setTextShadow(false);
        searchField.setTextColor(Theme.TEXT);
        searchField.setMaxLength(64);
        searchField.setValue(searchQuery);
        // The suggestion acts as placeholder text: it shows only while the field is empty and is
        // cleared again by the responder once the user types.
        searchField.setSuggestion(searchQuery.isEmpty() ? "Search actions…" : "");
        searchField.setResponder(s -> {
            // Every edit lowercases the query and resets the panel scroll, since the set of
            // highlighted keys may have changed.
            searchQuery = s.toLowerCase(Locale.ROOT);
            panelScroll = 0;
            searchField.setSuggestion(s.isEmpty() ? "Search actions…" : "");
        });
        addRenderableWidget(searchField);
        setInitialFocus(searchField);
    }

    // -----------------------------------------------------------------------
    // Data
    // -----------------------------------------------------------------------

    /** Rebuilds the code → bindings map. Keyboard codes are stored as-is, mouse buttons as {@code MOUSE_BASE + button}. */
    private void rebuildMap() {
        // All three collections are emptied first, so removed or changed bindings do not leave
        // stale entries.
        codeToBindings.clear();
        categories.clear();
        categoryById.clear();
        Set<String> catSet = new LinkedHashSet<>();
        // Mappings whose save string equals the unknown key are unbound and are left off the board
        // entirely.
        String unknownKey = InputConstants.UNKNOWN.getName();
        for (KeyMapping kb : KeyMappingAccessor.getAllKeyMappings().values()) {
            String tk = kb.saveString();
            if (tk.equals(unknownKey)) continue;
            // The save string is parsed back into a key so its type and numeric value can be read.
            InputConstants.Key key = InputConstants.getKey(tk);
            int code;
            if (key.getType() == InputConstants.Type.KEYBOARD) {
                code = key.getValue();
            } else if (key.getType() == InputConstants.Type.MOUSE) {
                code = MOUSE_BASE + key.getValue();
            } else {
                // Any input type other than keyboard or mouse gets no board code and is skipped.
                continue;
            }
            codeToBindings.computeIfAbsent(code, x -> new ArrayList<>()).add(kb);
            // Categories are recorded only for mappings that land on the board, so the strip never
            // offers a category with nothing in it.
            catSet.add(catId(kb));
            categoryById.put(catId(kb), kb.getCategory());
        }
        // Second pass over ExtraBindings: each entry's key names a mapping and its values are
        // board codes already in the MOUSE_BASE encoding, so they are used as-is.
        for (var entry : ExtraBindings.getAll().entrySet()) {
            KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(entry.getKey());
            // Names with no matching KeyMapping are ignored.
            if (kb == null) continue;
            catSet.add(catId(kb));
            categoryById.put(catId(kb), kb.getCategory());
            for (int code : entry.getValue()) {
                List<KeyMapping> list = codeToBindings.computeIfAbsent(code, x -> new ArrayList<>());
                // The contains check stops an action being listed twice when one of its extra
                // codes equals its primary key, which would otherwise count as a false conflict.
                if (!list.contains(kb)) list.add(kb);
            }
        }
        categories.addAll(catSet);
        // Chips are ordered by translated label, not by id, so the order follows the current
        // language.
        categories.sort(Comparator.comparing(this::catLabel));
    }

    /**
     * The category's identifier in short string form, used as the filter key and the categoryById
     * key.
     */
    private static String catId(KeyMapping kb) { return kb.getCategory().id().toShortString(); }

    /**
     * Falls back to the raw id when the category was never recorded by rebuildMap.
     */
    private String catLabel(String id) {
        KeyMapping.Category cat = categoryById.get(id);
        return cat != null ? cat.label().getString() : id;
    }

    private static String catLabel(KeyMapping kb) { return kb.getCategory().label().getString(); }

    /**
     * Translates the mapping's name key into the text shown to the user.
     */
    private static String actionName(KeyMapping kb) { return Component.translatable(kb.getName()).getString(); }

    // -----------------------------------------------------------------------
    // Layout — the key unit scales so the keyboard fits the card.
    // -----------------------------------------------------------------------

    private void computeLayout() {
        // Worked example at 854 x 480: panelX = 854 - 210 - 10 = 634, cardW = 634 - 10 - 10 = 614
        // and cardH = 480 - 40 - 34 = 406.
        panelX = width - PANEL_W - PAD;

        // Left card fills ALL remaining space; unit scales to fit it
        cardX = PAD;
        cardY = TOP_H;
        cardW = panelX - PAD - cardX;
        cardH = height - TOP_H - BOT_H;

        int availW = cardW - CARD_PAD * 2;
        // 22 px is kept for the header row holding the segmented control and legend; in the
        // example availW = 590 and availH = 406 - 24 - 22 = 360.
        int availH = cardH - CARD_PAD * 2 - 22; // 22 for header row
        float totalH = GRID_H + GRID_MOUSE_ROWS; // include rows that float above gy=0
        // Non-positive space on a tiny window yields 1, which the floor of 10 below then
        // overrides.
        int fromW = availW > 0 ? (int)(availW / GRID_W_BASE) : 1;
        int fromH = availH > 0 ? (int)(availH / totalH) : 1;
        // Example: fromW = (int)(590 / 18.5) = 31 and fromH = (int)(360 / 7.7) = 46, so unit = 31;
        // the fit is always judged against the narrow width, never the full one.
        unit = Math.max(10, Math.min(fromW, fromH));

        // Auto-switch to full layout only when the window is genuinely wide enough
        showNumpad = (int)(GRID_W_FULL * unit) <= availW;

        // Center the active keyboard, shifted down so floating mouse-button rows sit
        // in the header instead of colliding with the segmented control / legend.
        float activeGridW = showNumpad ? GRID_W_FULL : GRID_W_BASE;
        int kbW = (int)(activeGridW * unit);
        int kbH = (int)(totalH * unit);
        kbX = cardX + CARD_PAD + (availW - kbW) / 2;
        // Example: kbX = 10 + 12 + (590 - 573) / 2 = 30 and kbY = 74 + (360 - 238) / 2 +
        // (int)44.95 = 179, so the mouse row at gy -1.35 still lands inside the card.
        kbY = cardY + CARD_PAD + 22 + (availH - kbH) / 2 + (int)(GRID_MOUSE_ROWS * unit);

        // numpadKbX: offset that centers the numpad block on its own when it is viewed alone.
        int numpadW = (int)((GRID_W_FULL - NUMPAD_START_GX) * unit);
        // Subtracting 19 units cancels the numpad keys' own gx offset. Example: numpadKbX = 22 +
        // (590 - 139) / 2 - 589 = -342, so NP7 at gx 19.5 draws at -342 + 604 = 262.
        numpadKbX = cardX + CARD_PAD + (availW - numpadW) / 2 - (int)(NUMPAD_START_GX * unit);
    }

    // -----------------------------------------------------------------------
    // Render
    // -----------------------------------------------------------------------

    private boolean anyModalOpen() {
        // A rebind, modifier pick, alternate-or-combo choice or preset popup counts as modal;
        // extractRenderState then hides hover from the surfaces underneath.
        return waitingForKey || pickingComboModifier || pendingAssignKb != null || presetModalOpen;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Synced here as well, because the background is drawn before extractRenderState runs.
        Theme.sync();
        // In a world, dim the vanilla background; otherwise draw a gradient backdrop.
        if (this.minecraft.level != null) {
            super.extractBackground(graphics, mouseX, mouseY, delta);
            graphics.fill(0, 0, width, height, Theme.SCRIM);
        } else {
            graphics.fillGradient(0, 0, width, height,
                    Theme.BACKDROP_TOP, Theme.BACKDROP_BOTTOM);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        // Theme values are re-read every frame, and the search field's colour and shadow follow
        // them.
        Theme.sync();
        searchField.setTextColor(Theme.TEXT);
        searchField.setTextShadow(Theme.MINECRAFT && !Theme.LIGHT);

        // Every surface queues its clicks into `hots`. The list is rebuilt per frame,
        // and while a modal is up the hover position is hidden from the surfaces below.
        hots.clear();
        // With a modal up, hover is passed as (-1, -1) so nothing beneath the popup highlights or
        // shows a tooltip.
        boolean modal = anyModalOpen();
        int hx = modal ? -1 : mx;
        int hy = modal ? -1 : my;

        drawTopBar(graphics, hx, hy);
        drawKeyboardCard(graphics, hx, hy);
        drawCategoryStrip(graphics, hx, hy);
        drawPanel(graphics, hx, hy);

        // The superclass draws the registered widgets, which puts the search field's text over the
        // pill drawn in drawTopBar.
        super.extractRenderState(graphics, mx, my, delta);

        // The tooltip was recorded during the draw above and flushed now, on top of
        // the widgets, so it can never render behind a control.
        if (modal) Ui.clearTooltip();
        else       Ui.flushTooltip(graphics, this.font, mx, my);

        // Modals float over the entire screen. Each call opens a fresh layer, so the
        // popup, its scrim and its buttons all stack in order above everything drawn
        // earlier in the frame.
        if (waitingForKey) drawRebindModal(graphics, mx, my);
        // Choosing "Key combo" sets pickingComboModifier while leaving pendingAssignKb set, so the
        // else-if swaps the choice modal for the modifier picker instead of stacking both.
        if (pickingComboModifier) drawModifierPickerModal(graphics, mx, my);
        else if (pendingAssignKb != null) drawAssignChoiceModal(graphics, mx, my);
        // Naming is a sub-state of the preset modal, so only one of the two preset popups is
        // drawn.
        if (presetModalOpen) {
            if (presetNaming) drawPresetNameInputModal(graphics, mx, my);
            else drawPresetModal(graphics, mx, my);
        }
    }

    // -----------------------------------------------------------------------
    // Top bar — title · preset · search · conflicts · Done.
    // -----------------------------------------------------------------------

    private void drawTopBar(GuiGraphicsExtractor g, int mx, int my) {
        // The title's width decides where the preset button starts.
        Component title = Theme.title("Key Bindings");
        Ui.text(g, font, title, PAD + 2, 15, Theme.TEXT);

        int x = PAD + 2 + font.width(title) + 12;
        String active = PresetManager.getActive();
        // With no active preset the button reads "Presets"; otherwise the name is ellipsized to
        // fit 110 px.
        String presetLabel = active.isEmpty() ? "Presets" : Ui.ellipsize(font, "Preset: " + active, 110, Theme::text);
        int pw = font.width(Theme.text(presetLabel)) + 20;
        // Never let the preset button run underneath the centered search pill.
        pw = Math.min(pw, Math.max(40, searchX - 8 - x));
        button(g, mx, my, x, 10, pw, 20, presetLabel, Btn.SECONDARY, () -> {
            presetModalOpen = true;
            presetScroll = 0;
            presetNaming = false;
            presetNameInput = "";
        });

        // Centered search pill — EditBox sits inside after init() calls addRenderableWidget
        boolean focused = searchField.isFocused();
        // The pill counts as hovered or focused for its fill; focus also tints its border with the
        // accent.
        boolean shov = Ui.inside(mx, my, searchX, 10, searchW, 20);
        Ui.rect(g, searchX, 10, searchW, 20, 7,
                (!shov && !focused) ? Theme.COMPONENT : Theme.COMPONENT_HOVER);
        Ui.border(g, searchX, 10, searchW, 20, 7,
                focused ? Theme.fade(Theme.ACCENT, 0.8f) : Theme.BORDER);
        drawSearchIcon(g, searchX + 9, 15, focused ? Theme.TEXT : Theme.TEXT_DIM);

        // Done button on the far right.
        int doneW = 56;
        int doneX = width - PAD - doneW;
        button(g, mx, my, doneX, 10, doneW, 20, "Done", Btn.PRIMARY, this::onClose);

        // Conflicts — badge jumps to the next conflicting key
        List<Integer> conflicts = conflictCodes();
        if (!conflicts.isEmpty()) {
            int n = conflicts.size();
            Component lbl = Theme.bold(n + " conflict" + (n > 1 ? "s" : ""));
            int cw = font.width(lbl) + 22;
            int cx = doneX - 8 - cw;
            // The badge is drawn only when it fits between the search pill and the Done button; on
            // narrow windows it is dropped rather than overlapped.
            if (cx > searchX + searchW + 8) {
                boolean hov = Ui.inside(mx, my, cx, 10, cw, 20);
                Ui.rect(g, cx, 10, cw, 20, 10, Theme.fade(CONFLICT, hov ? 0.28f : 0.16f));
                Ui.border(g, cx, 10, cw, 20, 10, Theme.fade(CONFLICT, 0.5f));
                Ui.circle(g, cx + 10, 20, 2, CONFLICT);
                Ui.text(g, font, lbl, cx + 16, 16, Theme.mix(CONFLICT, 0xFFFFFFFF, 0.35f));
                if (hov) { Ui.pointer(g); Ui.tooltip("Jump to the next conflicting key"); }
                hot(cx, 10, cw, 20, () -> {
                    // Cycles through the sorted conflict codes: with [4, 26, 44] and key 26
                    // selected it moves to 44, from 44 it wraps to 4, and with no selection
                    // indexOf gives -1, so it starts at 4.
                    int idx = conflicts.indexOf(selectedCode);
                    selectedCode = conflicts.get((idx + 1) % conflicts.size());
                    panelScroll = 0;
                    assignMode = false;
                });
            }
        }
    }

    private void drawSearchIcon(GuiGraphicsExtractor g, int x, int y, int color) {
        Ui.border(g, x, y, 8, 8, 4, color);
        Ui.line(g, x + 7.0f, y + 7.0f, x + 10.0f, y + 10.0f, 1.5f, color);
    }

    /**
     * Every code holding more than one action, sorted ascending so the badge's jump order is
     * stable between frames.
     */
    private List<Integer> conflictCodes() {
        List<Integer> out = new ArrayList<>();
        for (var e : codeToBindings.entrySet()) if (e.getValue().size() > 1) out.add(e.getKey());
        out.sort(Integer::compare);
        return out;
    }

    // -----------------------------------------------------------------------
    // Keyboard card — houses the Keyboard/Numpad segmented control + legend in a
    // header, then the key grid below.
    // -----------------------------------------------------------------------

    private void drawKeyboardCard(GuiGraphicsExtractor g, int mx, int my) {
        Ui.panel(g, cardX, cardY, cardW, cardH, 10, Theme.GLASS);

        int rowY = cardY + PAD;
        int right = cardX + cardW - CARD_PAD;

        // The segmented switch only matters when the two halves cannot be shown together; its left
        // edge, less a 12 px gap, becomes the legend's right edge.
        if (!showNumpad) {
            right = drawSegmented(g, mx, my, right, rowY) - 12;
        }
        drawLegend(g, right, rowY + 4);

        drawKeyboard(g, mx, my);
    }

    /** Keyboard / Numpad segmented switch. Returns the left edge of the control. */
    private int drawSegmented(GuiGraphicsExtractor g, int mx, int my, int right, int y) {
        // Each segment is its label width plus 18 px; total adds 4 px so each segment has a 2 px
        // inset inside the outer pill.
        String[] labels = {"Keyboard", "Numpad"};
        int[] ws = new int[2];
        int total = 4;
        for (int i = 0; i < 2; i++) { ws[i] = font.width(Theme.text(labels[i])) + 18; total += ws[i]; }

        int x = right - total;
        Ui.rect(g, x, y, total, 18, 9, Theme.COMPONENT);
        Ui.border(g, x, y, total, 18, 9, Theme.BORDER);

        int sx = x + 2;
        for (int i = 0; i < 2; i++) {
            // Segment 0 is active for the keyboard view and segment 1 for the numpad view,
            // matching viewingNumpad.
            boolean active = (i == 1) == viewingNumpad;
            boolean hov = !active && Ui.inside(mx, my, sx, y + 2, ws[i], 14);
            if (active) Ui.rect(g, sx, y + 2, ws[i], 14, 7, Theme.ACCENT);
            else if (hov) Ui.rect(g, sx, y + 2, ws[i], 14, 7, Theme.HOVER_TINT);
            Ui.centeredText(g, font, active ? Theme.bold(labels[i]) : Theme.text(labels[i]),
                    sx + ws[i] / 2, y + 5, active ? Theme.TEXT_ON_ACCENT : hov ? Theme.TEXT : Theme.TEXT_DIM);
            if (hov) Ui.pointer(g);
            boolean numpad = i == 1;
            // The captured local copy lets each lambda set its own segment's view.
            hot(sx, y + 2, ws[i], 14, () -> viewingNumpad = numpad);
            sx += ws[i];
        }
        return x;
    }

    /** Compact colour key for the grid: Bound · Mouse · Conflict · Match. */
    private void drawLegend(GuiGraphicsExtractor g, int right, int y) {
        // The swatches use keyTint so they match the key fills drawn for the same states.
        String[] labels = {"Bound", "Mouse", "Conflict", "Match"};
        int[] colors = {
                keyTint(Theme.ACCENT),
                keyTint(MOUSE_KEY),
                keyTint(CONFLICT),
                keyTint(MATCH),
        };
        int total = 0;
        for (String l : labels) total += font.width(Theme.text(l)) + 20;
        int x = right - total;
        // mouseRight and mouseTop bound the floating mouse-button row in pixels (gx 9.4 and gy
        // -1.35 in key units).
        int mouseRight = kbX + (int)(9.4f * unit);
        int mouseTop = kbY + (int)(-1.35f * unit);
        // The legend is right-aligned, so on a very narrow card its left edge would cross the card
        // padding; it is skipped instead.
        if (x < cardX + CARD_PAD) return; // not enough room on very small windows
        // Skip the legend while it would overlap the floating mouse-button row.
        if (!viewingNumpad && x < mouseRight && y + 10 > mouseTop) return;
        for (int i = 0; i < labels.length; i++) {
            Ui.rect(g, x, y, 9, 9, 3, colors[i]);
            Ui.text(g, font, Theme.text(labels[i]), x + 13, y + 1, Theme.TEXT_DIM);
            x += font.width(Theme.text(labels[i])) + 20;
        }
    }

    // -----------------------------------------------------------------------
    // Keyboard keys — face over a darker lip that peeks out below it.
    // -----------------------------------------------------------------------

    private void drawKeyboard(GuiGraphicsExtractor g, int mx, int my) {
        // Stylish keycaps: a rounded face with a slightly darker lip peeking out
        // below it, so every key reads as something you could actually press.
        int radius = Math.max(2, Math.min(5, unit / 5));

        for (KeyDef kd : KEY_DEFS) {
            boolean isNumpad = kd.gx() >= NUMPAD_START_GX;
            // In the narrow view only the keys on the active side of NUMPAD_START_GX are drawn;
            // keyDefAt applies the same test so clicks match what is on screen.
            if (!showNumpad && isNumpad != viewingNumpad) continue;

            int effectiveKbX = (!showNumpad && viewingNumpad) ? numpadKbX : kbX;
            int px = effectiveKbX + (int)(kd.gx() * unit);
            int py = kbY + (int)(kd.gy() * unit);
            // The 3 px subtracted from each size leaves the gap between neighbouring caps: at unit
            // 31 a single key is 28 px wide.
            int pw = (int)(kd.gw() * unit) - 3;
            int ph = (int)(kd.gh() * unit) - 3;
            // Keys smaller than 4 px in either direction are not drawn.
            if (pw < 4 || ph < 4) continue;

            int code = kd.code();
            List<KeyMapping> list = codeToBindings.getOrDefault(code, List.of());
            boolean hov      = Ui.inside(mx, my, px, py, pw, ph);
            boolean sel      = code == selectedCode;
            boolean held     = heldKeys.contains(code);
            boolean bound    = !list.isEmpty();
            boolean conflict = list.size() > 1;
            // Search highlighting only runs while a query is present; isMatch checks every action
            // on the key.
            boolean match    = !searchQuery.isEmpty() && isMatch(code);
            boolean mouse    = code >= MOUSE_BASE;

            // Pick the face colour in priority order: held/selected > search match >
            // conflict > mouse > bound > idle.
            int fill, text, edge;
            // A held key uses a fixed near-black label over its lightened accent fill, whatever
            // the theme.
            if (held) {
                fill = Theme.mix(Theme.ACCENT, 0xFFFFFFFF, 0.55f);
                text = 0xFF0E1116;
                edge = Theme.fade(0xFFFFFFFF, 0.5f);
            } else if (sel) {
                fill = Theme.ACCENT; text = Theme.TEXT_ON_ACCENT; edge = Theme.ACCENT_HOVER;
            } else if (match) {
                fill = keyTint(MATCH); text = Theme.TEXT; edge = Theme.fade(MATCH, 0.75f);
            } else if (conflict) {
                fill = keyTint(CONFLICT); text = Theme.TEXT; edge = Theme.fade(CONFLICT, 0.7f);
            } else if (mouse && bound) {
                fill = keyTint(MOUSE_KEY); text = Theme.TEXT; edge = Theme.fade(MOUSE_KEY, 0.55f);
            } else if (bound) {
                fill = keyTint(Theme.ACCENT); text = Theme.TEXT; edge = Theme.fade(Theme.ACCENT, 0.5f);
            } else {
                fill = Theme.COMPONENT; text = Theme.TEXT_DIM; edge = Theme.BORDER;
            }

            // Hover brightens an idle key and pops its edge; selected/held already glow.
            if (hov && !sel && !held) {
                fill = Theme.mix(fill, Theme.LIGHT ? 0xFF000000 : 0xFFFFFFFF, 0.08f);
                edge = Theme.BORDER_STRONG;
                text = Theme.TEXT;
            }

            // Selection halo: a soft outer ring so the chosen key stands out.
            if (sel) Ui.border(g, px - 2, py - 2, pw + 4, ph + 4, radius + 2, Theme.fade(Theme.ACCENT, 0.55f));

            // Keycap: a darker lip rim peeks out below the face, which is pushed a
            // pixel lower while held (pressed in).
            int lip = Theme.mix(fill, 0xFF000000, 0.45f);
            Ui.rect(g, px, py, pw, ph, radius, lip);
            // The face is 2 px shorter than the key so the lip shows beneath it; holding the key
            // moves the face down 1 px to look pressed.
            int faceY = held ? py + 1 : py;
            int faceH = ph - 2;
            Ui.rect(g, px, faceY, pw, faceH, radius, fill);
            Ui.border(g, px, faceY, pw, faceH, radius, edge);

            Component lbl = (sel || held) ? Theme.bold(kd.label()) : Theme.text(kd.label());
            // Labels wider than the face less 4 px are ellipsized with the same bold or plain
            // style they are drawn in, so the measured width matches.
            if (font.width(lbl) > pw - 4) {
                String cut = Ui.ellipsize(font, kd.label(), pw - 4, (sel || held) ? Theme::bold : Theme::text);
                lbl = (sel || held) ? Theme.bold(cut) : Theme.text(cut);
            }
            Ui.centeredText(g, font, lbl, px + pw / 2, faceY + (faceH - 8) / 2, text);

            // The conflict dot is skipped on keys under 12 px wide and on the selected key, whose
            // accent fill already stands out.
            if (conflict && pw >= 12 && !sel) Ui.circle(g, px + pw - 5, faceY + 5, 2, CONFLICT);

            if (hov) {
                Ui.pointer(g);
                // Tooltip is registered for this frame then flushed on top of the panel.
                if (!list.isEmpty()) {
                    // The tooltip names the first action and counts the rest, such as "Jump  +2
                    // more" for a key with three actions.
                    String first = actionName(list.get(0));
                    Ui.tooltip(list.size() > 1 ? first + "  +" + (list.size() - 1) + " more" : first);
                }
            }
        }
    }

    /**
     * A key's tinted fill: the theme's component colour forced fully opaque and blended toward the
     * status colour, weighted 0.30 in the light theme and 0.34 otherwise.
     */
    private static int keyTint(int color) {
        return Theme.mix(Theme.COMPONENT | 0xFF000000, color, Theme.LIGHT ? 0.30f : 0.34f);
    }

    /**
     * A key matches when any action on it contains the query in its translated name or its
     * category label.
     */
    private boolean isMatch(int code) {
        List<KeyMapping> list = codeToBindings.get(code);
        if (list == null) return false;
        for (KeyMapping kb : list) {
            String a = actionName(kb).toLowerCase(Locale.ROOT);
            String b = catLabel(kb).toLowerCase(Locale.ROOT);
            if (a.contains(searchQuery) || b.contains(searchQuery)) return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Category strip — one chip per category that has bound actions, placed
    // under the keyboard they filter.
    // -----------------------------------------------------------------------

    private void drawCategoryStrip(GuiGraphicsExtractor g, int mx, int my) {
        // The strip sits 8 px into the bottom band reserved by BOT_H, and chips may run up to the
        // panel's left edge.
        int y = height - BOT_H + 8;
        int x = PAD;
        int limit = panelX - PAD;

        // "All" is active whenever no filter is set, and clicking it clears the filter.
        x = drawChip(g, mx, my, x, y, "All", categoryFilter.isEmpty(), () -> categoryFilter = "");
        for (int i = 0; i < categories.size(); i++) {
            String cat = categories.get(i);
            String lbl = Ui.ellipsize(font, catLabel(cat), 110, Theme::text);
            int w = font.width(Theme.text(lbl)) + 18;
            // remaining counts this category too. While more than one remains, 34 px are reserved
            // so a "+N" chip still fits; when one chip does not fit, "+N" is drawn in its place
            // and the loop stops.
            int remaining = categories.size() - i;
            if (x + w > limit - (remaining > 1 ? 34 : 0)) {
                Component more = Theme.text("+" + remaining);
                int mw = font.width(more) + 14;
                Ui.rect(g, x, y, mw, 18, 9, Theme.CHIP);
                Ui.border(g, x, y, mw, 18, 9, Theme.BORDER);
                Ui.centeredText(g, font, more, x + mw / 2, y + 5, Theme.TEXT_DIM);
                break;
            }
            x = drawChip(g, mx, my, x, y, lbl, cat.equals(categoryFilter),
                    () -> categoryFilter = cat.equals(categoryFilter) ? "" : cat);
        }
    }

    /**
     * Returns the x for the next chip, 6 px past this one's right edge; the chip is its label
     * width plus 18 px.
     */
    private int drawChip(GuiGraphicsExtractor g, int mx, int my, int x, int y, String lbl, boolean active, Runnable action) {
        Component c = active ? Theme.bold(lbl) : Theme.text(lbl);
        int w = font.width(c) + 18;
        int h = 18;
        boolean hov = Ui.inside(mx, my, x, y, w, h);
        if (active) {
            Ui.rect(g, x, y, w, h, 9, Theme.ACCENT);
        } else {
            Ui.rect(g, x, y, w, h, 9, hov ? Theme.COMPONENT_HOVER : Theme.CHIP);
            Ui.border(g, x, y, w, h, 9, hov ? Theme.BORDER_STRONG : Theme.BORDER);
        }
        Ui.text(g, font, c, x + 9, y + 5, active ? Theme.TEXT_ON_ACCENT : hov ? Theme.TEXT : Theme.TEXT_DIM);
        if (hov) Ui.pointer(g); // uniform custom cursor only on hover
        hot(x, y, w, h, action);
        return x + w + 6;
    }

    // Panel height stops a little short of the bottom edge.
    private int panelH() { return height - TOP_H - 10; }

    // -----------------------------------------------------------------------
    // Action panel
    //
    // Key name + conflict live on one chip row, the scrollable list fills the
    // middle, and "+ Add action" pins to the bottom. Each action row stacks its
    // name over a compact Rebind · Clear pair so the card never overflows.
    // -----------------------------------------------------------------------

    private void drawPanel(GuiGraphicsExtractor g, int mx, int my) {
        // The panel spans from TOP_H to 10 px above the bottom of the screen.
        int px = panelX, py = TOP_H, pw = PANEL_W, ph = panelH();
        Ui.panel(g, px, py, pw, ph, 10, Theme.GLASS);

        // With no key selected, only the empty state is drawn and no action rows or buttons are
        // registered.
        if (selectedCode == -1) {
            // Empty state with a hand-drawn key glyph in place of an "?" icon.
            int cy = py + ph / 2 - 30;
            int kw = 34, kh = 30;
            int kx = px + pw / 2 - kw / 2;
            Ui.rect(g, kx, cy, kw, kh, 6, Theme.mix(Theme.COMPONENT | 0xFF000000, 0xFF000000, 0.45f));
            Ui.rect(g, kx, cy, kw, kh - 3, 6, Theme.COMPONENT_ACTIVE);
            Ui.border(g, kx, cy, kw, kh - 3, 6, Theme.BORDER_STRONG);
            Ui.centeredText(g, font, Theme.title("K"), px + pw / 2, cy + 9, Theme.TEXT);
            Ui.centeredText(g, font, Theme.bold("No key selected"), px + pw / 2, cy + kh + 12, Theme.TEXT);
            Ui.centeredText(g, font, Theme.text("Click a key on the keyboard"), px + pw / 2, cy + kh + 26, Theme.TEXT_DIM);
            Ui.centeredText(g, font, Theme.text("or press one to jump to it."), px + pw / 2, cy + kh + 37, Theme.TEXT_DIM);
            return;
        }

        // Add-action picker
        if (assignMode) {
            // The add-action picker replaces the whole panel body while assignMode is on.
            drawAssignPanel(g, mx, my, px, py, pw, ph);
            return;
        }

        // ── Key chip + conflict, on one header row ───────────────────────────
        List<KeyMapping> all = codeToBindings.getOrDefault(selectedCode, List.of());
        boolean anyConflict = all.size() > 1;

        // The header count adds combos triggered by this key to the actions bound to it, so a key
        // holding only combos does not read as "Unbound".
        int tagRight = drawKeyTag(g, px + PAD + 2, py + 12, getKeyName(selectedCode), PANEL_W - 110);
        int count = all.size() + ComboBindings.getCombosForTrigger(selectedCode).size();
        Ui.text(g, font, Theme.text(count == 0 ? "Unbound" : count + (count == 1 ? " action" : " actions")),
                tagRight + 8, py + 17, Theme.TEXT_DIM);
        if (anyConflict) {
            Component c = Theme.bold("Conflict");
            int cw = font.width(c) + 18;
            int cx = px + pw - PAD - 2 - cw;
            Ui.rect(g, cx, py + 13, cw, 16, 8, Theme.fade(CONFLICT, 0.18f));
            Ui.border(g, cx, py + 13, cw, 16, 8, Theme.fade(CONFLICT, 0.5f));
            Ui.circle(g, cx + 8, py + 21, 2, CONFLICT);
            Ui.text(g, font, c, cx + 13, py + 17, Theme.mix(CONFLICT, 0xFFFFFFFF, 0.35f));
        }

        Ui.hline(g, px + PAD + 2, py + 12 + 28, pw - (PAD + 2) * 2, Theme.BORDER);

        // The category filter narrows the listed actions, but the header count and the conflict
        // flag still cover every action on the key.
        List<KeyMapping> shown = all.stream()
                .filter(kb -> categoryFilter.isEmpty() || catId(kb).equals(categoryFilter))
                .collect(Collectors.toList());
        List<Map.Entry<String, Integer>> shownCombos = ComboBindings.getCombosForTrigger(selectedCode);
        // Combos are filtered by their target action's category; combos whose action name has no
        // mapping are dropped here.
        if (!categoryFilter.isEmpty()) {
            shownCombos = shownCombos.stream().filter(e -> {
                KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(e.getKey());
                return kb != null && catId(kb).equals(categoryFilter);
            }).collect(Collectors.toList());
        }

        // ── Footer: Add action, pinned to the bottom ─────────────────────────
        int addY = py + ph - 32;
        // The add button is registered before the list, so clickHot tests the rows first where
        // they overlap.
        button(g, mx, my, px + PAD + 2, addY, pw - (PAD + 2) * 2, 20, "+  Add action", Btn.PRIMARY, this::openAssignMode);

        // ── Scrollable action list ───────────────────────────────────────────
        int listY = py + 48;
        int listBot = py + ph - 40;
        int listH = listBot - listY;
        final int entryH = 54;
        final int entryGap = 6;
        int totalItems = shown.size() + shownCombos.size();
        int maxScroll = Math.max(0, totalItems * entryH - entryGap - listH);
        // Scrolling only floors the offset at 0, so it is capped here against the current row
        // count.
        panelScroll = Math.min(panelScroll, maxScroll);

        // beginClip both cuts drawing to the list band and makes hot() trim the row buttons to it.
        beginClip(g, px + 1, listY, px + pw - 1, listY + listH);
        int ey = listY - panelScroll;

        for (KeyMapping kb : shown) {
            // Only rows that overlap the visible band are drawn, but ey advances for every row so
            // later rows keep their positions.
            if (ey + entryH > listY && ey < listY + listH) {
                // An action listed through ExtraBindings for this key gets the "Alt key" pill and
                // a single Remove button instead of Rebind and Clear.
                boolean isExtra = ExtraBindings.isExtra(kb.getName(), selectedCode);
                drawEntry(g, mx, my, px + PAD + 2, ey, pw - (PAD + 2) * 2, entryH - entryGap, kb, anyConflict, isExtra, -1);
            }
            ey += entryH;
        }

        for (Map.Entry<String, Integer> ce : shownCombos) {
            KeyMapping kb = KeyMappingAccessor.getAllKeyMappings().get(ce.getKey());
            if (kb != null && ey + entryH > listY && ey < listY + listH) {
                // Combo rows pass their modifier code as the last argument and are never marked as
                // conflicting.
                drawEntry(g, mx, my, px + PAD + 2, ey, pw - (PAD + 2) * 2, entryH - entryGap, kb, false, false, ce.getValue());
            }
            ey += entryH;
        }
        endClip(g);

        // The empty message tells apart a key with nothing bound from a filter that hides
        // everything.
        if (totalItems == 0) {
            Ui.centeredText(g, font, Theme.bold(all.isEmpty() ? "Nothing bound here" : "Nothing in this category"),
                    px + pw / 2, listY + listH / 2 - 10, Theme.TEXT);
            Ui.centeredText(g, font, Theme.text("Add an action below"), px + pw / 2, listY + listH / 2 + 4, Theme.TEXT_DIM);
        }

        // The content height passed is the rows' full pitch, so the thumb size matches the
        // scrolled range.
        scrollbar(g, px + pw - 6, listY, listH, panelScroll, maxScroll, totalItems * entryH);
    }

    /**
     * The selected key drawn as a keycap chip; returns its right edge. Width-capped
     * so long names (mouse buttons, "NP Add") never spill out of the panel.
     */
    private int drawKeyTag(GuiGraphicsExtractor g, int x, int y, String key, int maxW) {
        // The name is ellipsized to maxW before the 16 px padding is added, so the tag is at most
        // maxW + 16 px wide.
        String cut = Ui.ellipsize(font, key, maxW, Theme::bold);
        Component c = Theme.bold(cut);
        int w = font.width(c) + 16;
        int h = 19;
        Ui.rect(g, x, y, w, h, 5, Theme.mix(Theme.COMPONENT | 0xFF000000, 0xFF000000, 0.45f));
        Ui.rect(g, x, y, w, h - 2, 5, Theme.COMPONENT_ACTIVE);
        Ui.border(g, x, y, w, h - 2, 5, Theme.BORDER_STRONG);
        Ui.text(g, font, c, x + 8, y + 5, Theme.TEXT);
        return x + w;
    }

    /**
     * One action row. Name on top (truncated, never width-overflowing); below, a
     * compact Rebind · Clear pair on the right against a conflict note on the left.
     * An "Alt key" / "Combo" pill, when present, rides above the name.
     */
    private void drawEntry(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h,
                            KeyMapping kb, boolean conflict, boolean isExtra, int comboModifier) {
        // comboModifier is -1 for ordinary rows; any value of 0 or more is a combo modifier in
        // board encoding.
        boolean combo = comboModifier >= 0;
        boolean hov = Ui.inside(mx, my, x, y, w, h);
        int fill = conflict ? Theme.mix(Theme.COMPONENT, CONFLICT, 0.10f) : Theme.COMPONENT;
        Ui.rect(g, x, y, w, h, 7, hov ? Theme.mix(fill, Theme.LIGHT ? 0xFF000000 : 0xFFFFFFFF, 0.04f) : fill);
        Ui.border(g, x, y, w, h, 7, conflict ? Theme.fade(CONFLICT, 0.45f)
                : hov ? Theme.BORDER_STRONG : Theme.BORDER);

        int bx = x + 8;
        if (combo) {
            // Mouse modifiers are named through getKeyName; keyboard ones through the keyboard
            // input type's display name.
            String mod = comboModifier >= MOUSE_BASE ? getKeyName(comboModifier)
                    : InputConstants.Type.KEYBOARD.getOrCreate(comboModifier).getDisplayName().getString();
            bx = pill(g, bx, y + 6, "Combo  " + mod + " +", MOUSE_KEY) + 4;
        } else if (isExtra) {
            bx = pill(g, bx, y + 6, "Alt key", MOUSE_KEY) + 4;
        }

        // Category — dim, one small line, truncated to the space after any pill.
        String cat = Ui.ellipsize(font, catLabel(kb), x + w - 8 - bx, Theme::text);
        Ui.text(g, font, Theme.text(cat), bx, y + 8, Theme.TEXT_DIM);

        // Action name — the row's single focal point.
        String name = Ui.ellipsize(font, actionName(kb), w - 16, Theme::bold);
        Ui.text(g, font, Theme.bold(name), x + 8, y + 20, Theme.TEXT);

        // Controls — a secondary "Rebind" beside a danger "Clear", or one Remove.
        int btnH = 14;
        // The buttons sit 5 px above the row's bottom edge.
        int by = y + h - btnH - 5;
        if (conflict) {
            Ui.circle(g, x + 10, by + 7, 2, CONFLICT);
            Ui.text(g, font, Theme.text("Conflict"), x + 15, by + 3, Theme.mix(CONFLICT, 0xFFFFFFFF, 0.3f));
        }

        if (combo) {
            int btnW = 54;
            // A combo row offers only Remove, which deletes the combo from ComboBindings and then
            // rebuilds and saves.
            button(g, mx, my, x + w - btnW - 5, by, btnW, btnH, "Remove", Btn.DANGER, () -> {
                ComboBindings.remove(kb.getName(), selectedCode);
                rebindAfterEdit();
            });
        } else if (isExtra) {
            int btnW = 54;
            // An alternate-key row's Remove goes through clearBinding, which drops only this key's
            // extra binding while this key is selected.
            button(g, mx, my, x + w - btnW - 5, by, btnW, btnH, "Remove", Btn.DANGER, () -> clearBinding(kb));
        } else {
            int clearW = 40;
            int rebindW = 48;
            int cx = x + w - clearW - 5;
            int rx = cx - rebindW - 4;
            // The row whose action is being rebound shows "…" in the accent style until the rebind
            // finishes or is cancelled.
            boolean isRebinding = (rebindTarget == kb);
            button(g, mx, my, rx, by, rebindW, btnH, isRebinding ? "…" : "Rebind",
                    isRebinding ? Btn.PRIMARY : Btn.SECONDARY, () -> startRebind(kb));
            button(g, mx, my, cx, by, clearW, btnH, "Clear", Btn.DANGER, () -> clearBinding(kb));
        }
    }

    /**
     * Shared tail for combo removal: refresh the board, then persist.
     */
    private void rebindAfterEdit() { rebuildMap(); autoSave(); }

    /** Draws a small tinted tag; returns its right edge. */
    private int pill(GuiGraphicsExtractor g, int x, int y, String label, int color) {
        // The pill is its bold label width plus 10 px, and its text colour is pushed toward black
        // or white by theme.
        Component c = Theme.bold(label);
        int w = font.width(c) + 10;
        Ui.rect(g, x, y, w, 12, 6, Theme.fade(color, 0.22f));
        Ui.text(g, font, c, x + 5, y + 2, Theme.mix(color, Theme.LIGHT ? 0xFF000000 : 0xFFFFFFFF, 0.45f));
        return x + w;
    }

    /**
     * "Add action" picker: a search box over a scrolling list of bordered rows,
     * each showing category, action name and its current key.
     */
    private void drawAssignPanel(GuiGraphicsExtractor g, int mx, int my, int px, int py, int pw, int ph) {
        // Back + context all on one row
        button(g, mx, my, px + PAD, py + 12, 48, 18, "‹  Back", Btn.GHOST,
                () -> { assignMode = false; assignSearch = ""; });
        // The header reads "Add to" followed by the selected key's tag, capped so it stays inside
        // the panel.
        Component add = Theme.text("Add to");
        Ui.text(g, font, add, px + PAD + 56, py + 17, Theme.TEXT_DIM);
        drawKeyTag(g, px + PAD + 56 + font.width(add) + 6, py + 11, getKeyName(selectedCode),
                pw - 110 - font.width(add));

        // Search field — surface + accent focus ring, matching the top-bar pill.
        int sbY = py + 12 + 26;
        int sbX = px + PAD + 2;
        int sbW = pw - (PAD + 2) * 2;
        Ui.rect(g, sbX, sbY, sbW, 20, 7, Theme.COMPONENT);
        Ui.border(g, sbX, sbY, sbW, 20, 7, Theme.fade(Theme.ACCENT, 0.8f));
        drawSearchIcon(g, sbX + 9, sbY + 5, Theme.TEXT);
        if (assignSearch.isEmpty()) {
            Ui.text(g, font, Theme.text("Search actions…"), sbX + 24, sbY + 6, Theme.TEXT_DIM);
            // While empty, the caret blinks at the placeholder's start.
            if (caretVisible()) Ui.vline(g, sbX + 23, sbY + 5, 10, Theme.ACCENT);
        } else {
            String display = assignSearch;
            // Characters are trimmed from the front until the text fits, so the end where the
            // caret sits stays visible.
            while (display.length() > 1 && font.width(Theme.text(display)) > sbW - 34)
                display = display.substring(1);
            int tw = font.width(Theme.text(display));
            Ui.text(g, font, Theme.text(display), sbX + 24, sbY + 6, Theme.TEXT);
            if (caretVisible()) Ui.vline(g, sbX + 25 + tw, sbY + 5, 10, Theme.ACCENT);
        }

        // Filtered list — each row a 36-px slot with its own background and border
        List<KeyMapping> filtered = getFilteredAssignList();
        // The list begins 6 px below the search box.
        int listY = sbY + 6 + 20;
        int listH = ph - (listY - py) - 10;

        final int entryH = 36;
        // Rows are 36 px with 4 px of that left as a gap, so the last gap is subtracted from the
        // scroll range.
        int maxScroll = Math.max(0, filtered.size() * entryH - 4 - listH);
        assignScroll = Math.min(assignScroll, maxScroll);

        beginClip(g, px + 1, listY, px + pw - 1, listY + listH);
        int ey = listY - assignScroll;
        for (KeyMapping kb : filtered) {
            if (ey + entryH > listY && ey < listY + listH) {
                int x = px + PAD + 2, w = pw - (PAD + 2) * 2, h = entryH - 4;
                // Hover also requires the pointer inside the clipped band, so a row scrolled
                // partly out of view does not highlight from its hidden part.
                boolean hov = Ui.inside(mx, my, x, ey, w, h) && my >= listY && my < listY + listH;
                Ui.rect(g, x, ey, w, h, 7, hov ? Theme.COMPONENT_HOVER : Theme.COMPONENT);
                Ui.border(g, x, ey, w, h, 7, hov ? Theme.fade(Theme.ACCENT, 0.7f) : Theme.BORDER);

                // Right side: current key as a chip. Left: category over name.
                String cur = kb.getTranslatedKeyMessage().getString();
                Component curC = Theme.text(Ui.ellipsize(font, cur, 60, Theme::text));
                int cw = font.width(curC) + 10;
                Ui.rect(g, x + w - cw - 6, ey + 10, cw, 12, 4, Theme.CHIP);
                Ui.text(g, font, curC, x + w - cw - 1, ey + 12, Theme.TEXT_DIM);
                int textW = w - cw - 20;
                Ui.text(g, font, Theme.text(Ui.ellipsize(font, catLabel(kb), textW, Theme::text)),
                        x + 8, ey + 5, Theme.TEXT_DIM);
                Ui.text(g, font, Theme.bold(Ui.ellipsize(font, actionName(kb), textW, Theme::bold)),
                        x + 8, ey + 17, Theme.TEXT);
                if (hov) Ui.pointer(g);
                // Clicking a row assigns it at once if the action is unbound, otherwise opens the
                // alternate-or-combo choice.
                hot(x, ey, w, h, () -> assignBinding(kb));
            }
            ey += entryH;
        }
        endClip(g);

        if (filtered.isEmpty()) {
            // An empty snapshot means every action is already on this key; otherwise the query
            // removed them all.
            String msg = assignList.isEmpty() ? "All actions already assigned" : "No matches";
            Ui.centeredText(g, font, Theme.text(msg), px + pw / 2, listY + listH / 2, Theme.TEXT_DIM);
        }
        scrollbar(g, px + pw - 6, listY, listH, assignScroll, maxScroll, filtered.size() * entryH);
    }

    /**
     * Toggles every 530 ms based on wall-clock time, so all carets on screen blink together.
     */
    private static boolean caretVisible() { return (System.currentTimeMillis() / 530) % 2 == 0; }

    // -----------------------------------------------------------------------
    // Modals — all share one open → scrim → card → hit-register shape, so they vary
    // only in what they print in the middle.
    // -----------------------------------------------------------------------

    /**
     * Opens a modal layer: dims the whole screen, draws the card centered, and makes
     * the card swallow clicks so nothing behind it is reachable. {@code onBackdrop}
     * is how an outside click dismisses the modal.
     *
     * @return {cardX, cardY}
     */
    private int[] beginModal(GuiGraphicsExtractor g, int w, int h, Runnable onBackdrop) {
        // Each modal gets its own layer, and clearing hots drops every click region registered
        // earlier in the frame, so only this modal can be clicked.
        g.nextStratum();                  // a fresh layer above the whole screen
        hots.clear();                     // nothing underneath may receive a click
        g.fill(0, 0, width, height, Theme.SCRIM);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        Ui.panel(g, x, y, w, h, 10, Theme.POPUP);
        // The backdrop region goes in first and the card's no-op region after it; clickHot scans
        // from the end, so clicks on the card never reach the backdrop, and buttons registered
        // later win over both.
        if (onBackdrop != null) hot(0, 0, width, height, onBackdrop);
        hot(x, y, w, h, () -> {}); // swallow clicks that land on the card
        return new int[]{x, y};
    }

    /** A pulsing capture target — the "waiting for input" affordance. */
    private void drawListening(GuiGraphicsExtractor g, int cx, int y, String label) {
        // pulse swings between 0 and 1 on a sine of time with a period of about 1.57 seconds,
        // driving the fill, border and dot opacity.
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 250.0);
        Component c = Theme.text(label);
        int w = font.width(c) + 36;
        int h = 22;
        int x = cx - w / 2;
        Ui.rect(g, x, y, w, h, 11, Theme.fade(Theme.ACCENT, 0.10f + 0.10f * pulse));
        Ui.border(g, x, y, w, h, 11, Theme.fade(Theme.ACCENT, 0.45f + 0.45f * pulse));
        Ui.circle(g, x + 12, y + 11, 3, Theme.fade(Theme.ACCENT, 0.5f + 0.5f * pulse));
        Ui.text(g, font, c, x + 22, y + 7, Theme.TEXT);
    }

    /** Keycap hints, left-to-right: alternating key/action pairs, centered. */
    private void drawHints(GuiGraphicsExtractor g, int cx, int y, String... keyLabelPairs) {
        // Each pair's width is keycap (label + 10) + 4 + label + 14; the trailing 14 is taken off
        // before centering so the row centers on its visible ink.
        int total = 0;
        for (int i = 0; i < keyLabelPairs.length; i += 2)
            total += font.width(Theme.bold(keyLabelPairs[i])) + 10 + 4 + font.width(Theme.text(keyLabelPairs[i + 1])) + 14;
        int x = cx - (total - 14) / 2;
        for (int i = 0; i < keyLabelPairs.length; i += 2) {
            Component k = Theme.bold(keyLabelPairs[i]);
            int kw = font.width(k) + 10;
            Ui.rect(g, x, y, kw, 13, 3, Theme.COMPONENT_ACTIVE);
            Ui.border(g, x, y, kw, 13, 3, Theme.BORDER_STRONG);
            Ui.text(g, font, k, x + 5, y + 3, Theme.TEXT);
            x += kw + 4;
            Component l = Theme.text(keyLabelPairs[i + 1]);
            Ui.text(g, font, l, x, y + 3, Theme.TEXT_DIM);
            x += font.width(l) + 14;
        }
    }

    private void drawRebindModal(GuiGraphicsExtractor g, int mx, int my) {
        int w = 270, h = 116;
        // No backdrop action: mouseClicked handles every click itself while waitingForKey is set,
        // so the card only blocks the surfaces below.
        int[] o = beginModal(g, w, h, null);
        int cx = o[0] + w / 2;
        int y = o[1];

        // Name the action being bound.
        String action = rebindTarget != null ? actionName(rebindTarget) : "";
        Ui.centeredText(g, font, Theme.title("Press a key"), cx, y + 14, Theme.TEXT);
        Ui.centeredText(g, font, Theme.text(Ui.ellipsize(font, "Binding  " + action, w - 32, Theme::text)),
                cx, y + 30, Theme.TEXT_DIM);
        drawListening(g, cx, y + 48, "Waiting for a key or mouse button…");
        drawHints(g, cx, y + h - 24, "Esc", "cancel", "Del", "clear");
    }

    private void drawModifierPickerModal(GuiGraphicsExtractor g, int mx, int my) {
        int w = 290, h = 116;
        // Also no backdrop: clicks while picking a modifier become mouse-button modifiers in
        // mouseClicked, except the left button, which is ignored.
        int[] o = beginModal(g, w, h, null);
        int cx = o[0] + w / 2;
        int y = o[1];

        String action = actionName(pendingAssignKb);
        String key = getKeyName(selectedCode);
        Ui.centeredText(g, font, Theme.title("Press a modifier"), cx, y + 14, Theme.TEXT);
        Ui.centeredText(g, font, Theme.text(Ui.ellipsize(font, "Hold it + " + key + "  →  " + action, w - 32, Theme::text)),
                cx, y + 30, Theme.TEXT_DIM);
        drawListening(g, cx, y + 48, "Waiting for the modifier…");
        drawHints(g, cx, y + h - 24, "Esc", "cancel");
    }

    private void drawAssignChoiceModal(GuiGraphicsExtractor g, int mx, int my) {
        int w = 310, h = 140;
        // Clicking outside the card clears pendingAssignKb, which closes the modal without
        // changing anything.
        int[] o = beginModal(g, w, h, () -> pendingAssignKb = null);
        int x0 = o[0];
        int y = o[1];
        int cx = x0 + w / 2;

        String action = actionName(pendingAssignKb);
        String key = getKeyName(selectedCode);
        Ui.centeredText(g, font, Theme.title(Ui.ellipsize(font, action, w - 32, Theme::title)), cx, y + 14, Theme.TEXT);
        Ui.centeredText(g, font, Theme.text("already has a key. How should " + key + " work?"), cx, y + 30, Theme.TEXT_DIM);

        int cw = 134, ch = 54;
        int cy = y + 48;
        // The two cards sit 4 px either side of the center, each 134 px wide.
        drawChoiceCard(g, mx, my, cx - cw - 4, cy, cw, ch,
                "Alternate key", "Either key fires it", "independently",
                () -> doAlternateAssign(pendingAssignKb));
        drawChoiceCard(g, mx, my, cx + 4, cy, cw, ch,
                "Key combo", "Hold a modifier +", "press " + key + " to fire",
                () -> pickingComboModifier = true);
        drawHints(g, cx, y + h - 24, "Esc", "cancel");
    }

    private void drawChoiceCard(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h,
                                 String title, String l1, String l2, Runnable action) {
        // Hover lifts the fill toward the accent and turns the border accent-coloured.
        boolean hov = Ui.inside(mx, my, x, y, w, h);
        Ui.rect(g, x, y, w, h, 7, hov ? Theme.mix(Theme.COMPONENT_HOVER, Theme.ACCENT, 0.12f) : Theme.COMPONENT);
        Ui.border(g, x, y, w, h, 7, hov ? Theme.ACCENT : Theme.BORDER);
        Ui.centeredText(g, font, Theme.bold(title), x + w / 2, y + 9, hov ? Theme.TEXT : Theme.TEXT);
        Ui.centeredText(g, font, Theme.text(l1), x + w / 2, y + 24, Theme.TEXT_DIM);
        Ui.centeredText(g, font, Theme.text(Ui.ellipsize(font, l2, w - 10, Theme::text)), x + w / 2, y + 35, Theme.TEXT_DIM);
        if (hov) Ui.pointer(g);
        hot(x, y, w, h, action);
    }

    // -----------------------------------------------------------------------
    // Preset modal
    //
    // Title and active preset on top, a scrolling list of saved presets in the
    // middle, and the create/import actions pinned to one footer. The naming
    // sub-modal is a single text input + Cancel/Save.
    // -----------------------------------------------------------------------

    private void drawPresetModal(GuiGraphicsExtractor g, int mx, int my) {
        int w = 350, h = 240;
        // Clicking outside the card closes the preset modal.
        int[] o = beginModal(g, w, h, () -> presetModalOpen = false);
        int x0 = o[0], y0 = o[1];

        // Anchor: title + active line.
        Ui.text(g, font, Theme.title("Presets"), x0 + PAD + 4, y0 + 14, Theme.TEXT);
        button(g, mx, my, x0 + w - PAD - 20, y0 + 10, 20, 20, "×", Btn.GHOST, () -> presetModalOpen = false);

        String active = PresetManager.getActive();
        Component activeLbl = Theme.text("Active:");
        Ui.text(g, font, activeLbl, x0 + PAD + 4, y0 + 30, Theme.TEXT_DIM);
        Ui.text(g, font, active.isEmpty() ? Theme.text("none") : Theme.bold(Ui.ellipsize(font, active, w - 80, Theme::bold)),
                x0 + PAD + 10 + font.width(activeLbl), y0 + 30,
                active.isEmpty() ? Theme.TEXT_DIM : Theme.ACCENT_HOVER);

        Ui.hline(g, x0 + PAD + 2, y0 + 44, w - (PAD + 2) * 2, Theme.BORDER);

        // Scrollable preset list
        int listY = y0 + 50;
        int listH = h - 50 - 44;
        // The preset list is fetched every frame, so deletes and imports show up on the next
        // frame.
        List<String> presets = PresetManager.listPresets();
        final int entryH = 30;
        int maxScroll = Math.max(0, presets.size() * entryH - 4 - listH);
        presetScroll = Math.min(presetScroll, maxScroll);

        beginClip(g, x0 + 1, listY, x0 + w - 1, listY + listH);
        int ey = listY - presetScroll;
        for (String preset : presets) {
            if (ey + entryH > listY && ey < listY + listH) {
                boolean isActive = preset.equals(active);
                int x = x0 + PAD + 2, rw = w - (PAD + 2) * 2, rh = entryH - 4;
                boolean hov = Ui.inside(mx, my, x, ey, rw, rh);
                int fill = isActive ? Theme.mix(Theme.COMPONENT, Theme.ACCENT, 0.18f)
                        : hov ? Theme.COMPONENT_HOVER : Theme.COMPONENT;
                Ui.rect(g, x, ey, rw, rh, 7, fill);
                Ui.border(g, x, ey, rw, rh, 7, isActive ? Theme.fade(Theme.ACCENT, 0.6f) : Theme.BORDER);
                if (isActive) Ui.circle(g, x + 10, ey + rh / 2, 3, Theme.ACCENT);

                int by = ey + (rh - 16) / 2;
                // Buttons are laid out right to left from the row's edge: Delete 40 px, Export 46
                // px, then Load 40 px, 4 px apart.
                int delX  = x + rw - 5 - 40;
                int expX  = delX - 4 - 46;
                int loadX = expX - 4 - 40;
                // The name gets whatever width is left between the active dot and the Load button.
                String name = Ui.ellipsize(font, preset, loadX - (x + 18) - 6, Theme::bold);
                Ui.text(g, font, Theme.bold(name), x + 18, ey + (rh - 8) / 2, Theme.TEXT);

                // After loading, the map is rebuilt so the board shows the preset's bindings, and
                // the modal closes.
                button(g, mx, my, loadX, by, 40, 16, "Load", isActive ? Btn.SECONDARY : Btn.PRIMARY, () -> {
                    PresetManager.loadPreset(preset);
                    rebuildMap();
                    presetModalOpen = false;
                });
                button(g, mx, my, expX, by, 46, 16, "Export", Btn.SECONDARY, () -> PresetManager.exportPreset(preset));
                button(g, mx, my, delX, by, 40, 16, "Delete", Btn.DANGER, () -> PresetManager.deletePreset(preset));
            }
            ey += entryH;
        }
        endClip(g);

        if (presets.isEmpty()) {
            Ui.centeredText(g, font, Theme.bold("No presets saved yet"), x0 + w / 2, listY + listH / 2 - 10, Theme.TEXT);
            Ui.centeredText(g, font, Theme.text("Use the buttons below to create one"), x0 + w / 2, listY + listH / 2 + 4, Theme.TEXT_DIM);
        }

        scrollbar(g, x0 + w - 7, listY, listH, presetScroll, maxScroll, presets.size() * entryH);

        // Footer anchor: all the create/import actions pinned in one row.
        int fy = y0 + h - 34;
        Ui.hline(g, x0 + PAD + 2, fy - 6, w - (PAD + 2) * 2, Theme.BORDER);
        String sav = "Save current";
        String nw  = "New from defaults";
        String imp = "Import";
        int savW = font.width(Theme.bold(sav)) + 22;
        int nwW  = font.width(Theme.bold(nw)) + 22;
        int impW = font.width(Theme.bold(imp)) + 22;
        int savX = x0 + w - PAD - 2 - savW;
        int nwX  = savX - 6 - nwW;
        // The map is rebuilt only when the import returns a name.
        button(g, mx, my, x0 + PAD + 2, fy, impW, 20, imp, Btn.GHOST, () -> {
            String imported = PresetManager.importPreset();
            if (imported != null) rebuildMap();
        });
        button(g, mx, my, nwX, fy, nwW, 20, nw, Btn.SECONDARY, () -> {
            presetNaming = true;
            presetNamingIsSave = false;
            // "New from defaults" opens naming with a fixed starting name.
            presetNameInput = "New Preset";
        });
        button(g, mx, my, savX, fy, savW, 20, sav, Btn.PRIMARY, () -> {
            presetNaming = true;
            presetNamingIsSave = true;
            String act = PresetManager.getActive();
            // "Save current" starts from the active preset's name, so saving without editing
            // overwrites it.
            presetNameInput = act.isEmpty() ? "My Preset" : act;
        });
    }

    /** Inline name-entry sub-modal: single input + Cancel/Save anchored at the foot. */
    private void drawPresetNameInputModal(GuiGraphicsExtractor g, int mx, int my) {
        int w = 300, h = 112;
        // No backdrop: the naming popup closes only through Cancel, Save, Escape or Enter.
        int[] o = beginModal(g, w, h, null);
        int x0 = o[0], y0 = o[1];

        Ui.text(g, font, Theme.title(presetNamingIsSave ? "Save preset" : "New preset"), x0 + PAD + 4, y0 + 14, Theme.TEXT);
        Ui.text(g, font, Theme.text(presetNamingIsSave ? "Save the current bindings as:" : "Start from the default bindings, named:"),
                x0 + PAD + 4, y0 + 30, Theme.TEXT_DIM);

        int ix = x0 + PAD + 4, iy = y0 + 44, iw = w - (PAD + 4) * 2, ih = 22;
        Ui.rect(g, ix, iy, iw, ih, 7, Theme.COMPONENT);
        Ui.border(g, ix, iy, iw, ih, 7, Theme.fade(Theme.ACCENT, 0.8f));
        String display = presetNameInput;
        while (display.length() > 1 && font.width(Theme.text(display)) > iw - 18) display = display.substring(1);
        Ui.text(g, font, Theme.text(display), ix + 8, iy + 7, Theme.TEXT);
        if (caretVisible())
            Ui.vline(g, ix + 9 + font.width(Theme.text(display)), iy + 6, 10, Theme.ACCENT);

        // Bottom anchor: hint pinned left, Cancel · Save pinned right.
        int by = y0 + h - 32;
        int okW = 64, caW = 64;
        int okX = x0 + w - PAD - 6 - okW;
        int caX = okX - 6 - caW;
        button(g, mx, my, caX, by, caW, 20, "Cancel", Btn.SECONDARY, () -> presetNaming = false);
        button(g, mx, my, okX, by, okW, 20, "Save", Btn.PRIMARY, this::confirmPresetName);
        // The hint starts 40 px in from the card's left padding, on the same baseline as the
        // buttons.
        drawHints(g, x0 + PAD + 4 + 40, by + 4, "Enter", "save");
    }

    private void confirmPresetName() {
        // Blank names are ignored and the naming popup stays open.
        if (presetNameInput.isBlank()) return;
        if (presetNamingIsSave) {
            PresetManager.savePreset(presetNameInput);
        } else {
            // Creating from defaults changes the live bindings, so the map is rebuilt; saving only
            // records the current state and needs no rebuild.
            PresetManager.createFromDefaults(presetNameInput);
            rebuildMap();
        }
        presetNaming = false;
        presetModalOpen = false;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private String getKeyName(int code) {
        // Reverses the board encoding: codes at or above MOUSE_BASE name the mouse button code -
        // MOUSE_BASE.
        if (code >= MOUSE_BASE)
            return InputConstants.Type.MOUSE.getOrCreate(code - MOUSE_BASE).getDisplayName().getString();
        return InputConstants.Type.KEYBOARD.getOrCreate(code).getDisplayName().getString();
    }

    /**
     * One control vocabulary for every button on the screen — modals, the panel and
     * the top bar all draw from the same four styles.
     */
    private enum Btn { PRIMARY, SECONDARY, GHOST, DANGER }

    /**
     * Draws a control: a flat rounded fill with an optional edge. {@link Btn#PRIMARY}
     * carries the accent; sizes of 20px or more get the larger corner radius so small
     * in-row buttons and full controls don't look like two different widgets.
     */
    private void button(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h, String label, Btn style, Runnable action) {
        boolean hov = Ui.inside(mx, my, x, y, w, h);
        // Controls 20 px or taller use a 7 px corner radius, smaller ones 4 px.
        int radius = h >= 20 ? 7 : 4;

        int fill, edge, text;
        switch (style) {
            case PRIMARY -> {
                fill = hov ? Theme.ACCENT_HOVER : Theme.ACCENT;
                // An edge value of 0 is passed as-is to Ui.border for the filled style.
                edge = 0; // no edge on the filled button
                text = Theme.TEXT_ON_ACCENT;
            }
            case SECONDARY -> {
                fill = hov ? Theme.COMPONENT_HOVER : Theme.COMPONENT_ACTIVE;
                edge = hov ? Theme.BORDER_STRONG : Theme.BORDER;
                text = Theme.TEXT;
            }
            case DANGER -> {
                fill = Theme.fade(DANGER, hov ? 0.30f : 0.14f);
                edge = Theme.fade(DANGER, hov ? 0.6f : 0.35f);
                text = Theme.mix(DANGER, Theme.LIGHT ? 0xFF000000 : 0xFFFFFFFF, 0.35f);
            }
            // GHOST passes a fill of 0 until hovered.
            default -> { // GHOST — no fill until hovered
                fill = hov ? Theme.HOVER_TINT : 0;
                edge = 0;
                text = hov ? Theme.TEXT : Theme.TEXT_DIM;
            }
        }

        Ui.rect(g, x, y, w, h, radius, fill);
        Ui.border(g, x, y, w, h, radius, edge);

        Component c = (style == Btn.PRIMARY) ? Theme.bold(label) : Theme.text(label);
        // Labels wider than the button less 6 px are ellipsized in the same weight they are drawn
        // in.
        if (font.width(c) > w - 6) {
            String cut = Ui.ellipsize(font, label, w - 6, (style == Btn.PRIMARY) ? Theme::bold : Theme::text);
            c = (style == Btn.PRIMARY) ? Theme.bold(cut) : Theme.text(cut);
        }
        Ui.centeredText(g, font, c, x + w / 2, y + (h - 8) / 2, text);

        if (hov) Ui.pointer(g);
        // Every button registers its region as it is drawn, so later buttons win overlaps in
        // clickHot.
        hot(x, y, w, h, action);
    }

    private void scrollbar(GuiGraphicsExtractor g, int x, int y, int h, int scroll, int maxScroll, int contentH) {
        // No bar is drawn when the content fits.
        if (maxScroll <= 0) return;
        int trackH = h - 4;
        int thumbH = Math.max(14, trackH * h / Math.max(1, contentH));
        // Worked example: h = 342 and contentH = 432 give trackH = 338 and thumbH = 338 * 342 /
        // 432 = 267; at scroll 84 of 84 the thumb sits at y + 2 + 71.
        int thumbY = y + 2 + (int)((trackH - thumbH) * ((float)scroll / maxScroll));
        Ui.rect(g, x, thumbY, 3, thumbH, 1, Theme.SCROLLBAR);
    }

    // -----------------------------------------------------------------------
    // Hit-tested buttons
    //
    // Every drawn control registers its hitbox for the current frame. In
    // {@link #mouseClicked(MouseButtonEvent, boolean)} keyboard keys are tested
    // first, then these regions. {@code hots} is cleared at the top of each frame.
    // -----------------------------------------------------------------------

    /** A clickable region for the current frame, already clamped to the active clip. */
    private record Hot(int x, int y, int w, int h, Runnable action) {}
    /**
     * Cleared at the top of each frame and again by every beginModal, then filled in draw order.
     */
    private final List<Hot> hots = new ArrayList<>();

    // Scroll-clip bounds. `hot()` clamps to these so a list row scrolled half out of
    // view can't receive a click on the part it isn't showing.
    private int clipTop = Integer.MIN_VALUE;
    private int clipBottom = Integer.MAX_VALUE;

    /** A view should begin its scrollable list with this so {@code hot()} clamps to it. */
    private void beginClip(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        // The scissor limits drawing, and the stored rows let hot() limit clicks to the same band.
        g.enableScissor(x0, y0, x1, y1);
        clipTop = y0;
        clipBottom = y1;
    }

    private void endClip(GuiGraphicsExtractor g) {
        g.disableScissor();
        clipTop = Integer.MIN_VALUE;
        clipBottom = Integer.MAX_VALUE;
    }

    /**
     * Example: with the clip from 88 to 430, a row at y 70 and 48 px tall is stored as y 88 and 30
     * px tall; a row wholly outside the band is not stored.
     */
    private void hot(int x, int y, int w, int h, Runnable action) {
        int y0 = Math.max(y, clipTop);
        int y1 = Math.min(y + h, clipBottom);
        if (y1 > y0) hots.add(new Hot(x, y0, w, y1 - y0, action));
    }

    private boolean clickHot(double mx, double my) {
        // Scanning from the end makes the most recently registered region win an overlap, and only
        // that one action runs.
        for (int i = hots.size() - 1; i >= 0; i--) { // topmost drawn item wins an overlap
            Hot h = hots.get(i);
            if (Ui.inside(mx, my, h.x(), h.y(), h.w(), h.h())) { h.action().run(); return true; }
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Input
    // -----------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Open popups are handled before the board in a fixed order: preset modal, modifier
        // picker, assign choice, then rebind; each returns true, so clicks never fall through to
        // the screen beneath.
        double mx = event.x(), my = event.y();
        int button = event.button();

        // Preset modal is open
        if (presetModalOpen) {
            // Inside the preset modal only left clicks run regions; other buttons are swallowed.
            if (button == LEFT_BUTTON) clickHot(mx, my);
            return true;
        }

        // Modifier picker open — any other mouse button becomes the modifier
        if (pickingComboModifier) {
            if (button == LEFT_BUTTON) return true;
            // Any non-left button becomes the combo modifier, encoded as MOUSE_BASE + button.
            doComboAssign(pendingAssignKb, MOUSE_BASE + button);
            return true;
        }

        // Conflict-choice modal open
        if (pendingAssignKb != null) {
            if (button == LEFT_BUTTON) clickHot(mx, my);
            return true;
        }

        if (waitingForKey) {
            // While rebinding, a left click on a drawn key does nothing and keeps the modal
            // waiting; any other click, including a left click off the keys, binds that mouse
            // button.
            if (button != LEFT_BUTTON || !isOnKeyboard((int)mx, (int)my)) {
                applyBind(InputConstants.Type.MOUSE.getOrCreate(button));
            }
            return true;
        }

        if (button == LEFT_BUTTON) {
            // Left clicks move focus to or away from the search field by its pill, which decides
            // whether key presses later jump the selection.
            if (!Ui.inside(mx, my, searchX, 10, searchW, 20)) {
                searchField.setFocused(false);
                this.setFocused(null);
            } else {
                this.setFocused(searchField);
                searchField.setFocused(true);
            }

            // A click on a key toggles its selection before any other control is tested.
            KeyDef kd = keyDefAt((int)mx, (int)my);
            if (kd != null) {
                // Clicking the selected key deselects it; any key click also resets the panel
                // scroll and leaves the add-action picker.
                selectedCode = selectedCode == kd.code() ? -1 : kd.code();
                panelScroll = 0;
                assignMode = false;
                return true;
            }

            // Then the registered HUD and panel controls
            if (clickHot(mx, my)) return true;
        }
        // Unhandled clicks go to the superclass, which passes them to widgets such as the search
        // field.
        return super.mouseClicked(event, doubleClick);
    }

    /** True only when the click lands on an actual key — not the gaps between them. */
    private boolean isOnKeyboard(int mx, int my) {
        // Gaps between caps return false because keyDefAt uses the inset rectangles.
        return keyDefAt(mx, my) != null;
    }

    /**
     * Recomputes each key's pixel box with the same formulas as drawKeyboard, so clicks line up
     * with what was drawn.
     */
    private KeyDef keyDefAt(int mx, int my) {
        for (KeyDef kd : KEY_DEFS) {
            boolean isNumpad = kd.gx() >= NUMPAD_START_GX;
            if (!showNumpad && isNumpad != viewingNumpad) continue;
            int effectiveKbX = (!showNumpad && viewingNumpad) ? numpadKbX : kbX;
            int px = effectiveKbX + (int)(kd.gx() * unit);
            int py = kbY + (int)(kd.gy() * unit);
            int pw = (int)(kd.gw() * unit) - 3;
            int ph = (int)(kd.gh() * unit) - 3;
            if (mx >= px && mx < px + pw && my >= py && my < py + ph)
                return kd;
        }
        return null;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Popups are checked in a fixed order and each consumes every key: preset naming, preset
        // list, modifier picker, assign choice, then rebind.
        int keyCode = event.key();

        // While naming, Escape cancels, either Enter saves, Backspace trims and any other key is
        // swallowed; printable text arrives through charTyped.
        if (presetNaming) {
            if (keyCode == KEY_ESCAPE) { presetNaming = false; return true; }
            if (keyCode == KEY_RETURN || keyCode == KEY_NUMPAD_ENTER) {
                confirmPresetName();
                return true;
            }
            if (keyCode == KEY_BACKSPACE) {
                if (!presetNameInput.isEmpty()) presetNameInput = presetNameInput.substring(0, presetNameInput.length() - 1);
                return true;
            }
            return true;
        }

        if (presetModalOpen) {
            if (keyCode == KEY_ESCAPE) presetModalOpen = false;
            return true;
        }

        // Any key other than Escape becomes the modifier, using its raw code in board encoding.
        if (pickingComboModifier) {
            if (keyCode == KEY_ESCAPE) {
                pickingComboModifier = false;
                pendingAssignKb = null;
            } else {
                doComboAssign(pendingAssignKb, keyCode);
            }
            return true;
        }

        // With the choice modal open, only Escape does anything: it drops the pending action.
        if (pendingAssignKb != null) {
            if (keyCode == KEY_ESCAPE) {
                pendingAssignKb = null;
            }
            return true;
        }

        if (waitingForKey) {
            if (keyCode == KEY_ESCAPE) {
                cancelRebind();
            } else if (keyCode == KEY_DELETE || keyCode == KEY_BACKSPACE) {
                clearBinding(rebindTarget);
                cancelRebind();
            } else {
                // Any other key becomes the new binding for the action.
                applyBind(InputConstants.getKey(event));
            }
            return true;
        }

        if (keyCode == KEY_ESCAPE) {
            // Escape first leaves the add-action picker and clears its search; only a second
            // Escape closes the screen.
            if (assignMode) { assignMode = false; assignSearch = ""; return true; }
            onClose();
            return true;
        }

        // Backspace in the picker edits assignSearch and resets the scroll, but only when there is
        // text to remove.
        if (assignMode && keyCode == KEY_BACKSPACE && !assignSearch.isEmpty()) {
            assignSearch = assignSearch.substring(0, assignSearch.length() - 1);
            assignScroll = 0;
            return true;
        }

        // Every other key is marked held so it draws pressed until released.
        heldKeys.add(keyCode);
        // While the add-action list is open, typed keys go to its search box.
        if (!searchField.isFocused() && !assignMode) {
            selectedCode = keyCode;
            panelScroll = 0;
            assignMode = false;
        }
        // The key still reaches the superclass, which forwards it to the focused search field.
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters below 32 are control characters and are not appended.
        char chr = (char) event.codepoint();
        if (presetNaming) {
            // Preset names stop growing at 40 characters.
            if (chr >= 32 && presetNameInput.length() < 40) presetNameInput += chr;
            return true;
        }
        // In the picker, each typed character extends the search and scrolls back to the top.
        if (assignMode && chr >= 32) {
            assignSearch += chr;
            assignScroll = 0;
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        int keyCode = event.key();
        // Releases clear the pressed look; codes that were never added are ignored by the set.
        heldKeys.remove(keyCode);
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (presetModalOpen && !presetNaming) {
            // Each wheel notch moves 12 px; only the lower bound is enforced here, and the draw
            // code caps the upper one.
            presetScroll = Math.max(0, presetScroll - (int)(dy * 12));
            return true;
        }
        // The panel scrolls only when the pointer is over it and a key is selected, scrolling
        // whichever list is open.
        if (mx >= panelX && selectedCode != -1) {
            if (assignMode) assignScroll = Math.max(0, assignScroll - (int)(dy * 12));
            else panelScroll = Math.max(0, panelScroll - (int)(dy * 12));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    // -----------------------------------------------------------------------
    // Key assignment
    // -----------------------------------------------------------------------

    private InputConstants.Key keyForCode(int code) {
        // Inverse of the board encoding, turning a code back into an input key for setKey.
        if (code >= MOUSE_BASE) return InputConstants.Type.MOUSE.getOrCreate(code - MOUSE_BASE);
        return InputConstants.Type.KEYBOARD.getOrCreate(code);
    }

    private void openAssignMode() {
        // Actions already on this key, as primary, alternate or combo, are left out of the picker,
        // matched by name.
        Set<String> alreadyOnKey = new HashSet<>();
        for (KeyMapping kb : codeToBindings.getOrDefault(selectedCode, List.of()))
            alreadyOnKey.add(kb.getName());
        // Also exclude actions already in a combo for this key
        for (Map.Entry<String, Integer> ce : ComboBindings.getCombosForTrigger(selectedCode))
            alreadyOnKey.add(ce.getKey());

        // Sorted by translated category, then name; the NUL separator sorts before any visible
        // character, so category names that are prefixes of others still group correctly.
        assignList = KeyMappingAccessor.getAllKeyMappings().values().stream()
                .filter(kb -> !alreadyOnKey.contains(kb.getName()))
                .sorted(Comparator.comparing(kb ->
                        Component.translatable(kb.getCategory().id().toLanguageKey("key.category")).getString()
                        + "\0" + Component.translatable(kb.getName()).getString()))
                .collect(Collectors.toList());
        assignScroll = 0;
        assignSearch = "";
        assignMode = true;
    }

    private List<KeyMapping> getFilteredAssignList() {
        // An empty search returns the snapshot itself rather than a copy.
        if (assignSearch.isEmpty()) return assignList;
        String q = assignSearch.toLowerCase(Locale.ROOT);
        return assignList.stream().filter(kb -> {
            String name = Component.translatable(kb.getName()).getString().toLowerCase(Locale.ROOT);
            // The picker's search matches the category text built from the category id's language
            // key, the same text used for sorting.
            String cat  = Component.translatable(kb.getCategory().id().toLanguageKey("key.category")).getString().toLowerCase(Locale.ROOT);
            return name.contains(q) || cat.contains(q);
        }).collect(Collectors.toList());
    }

    private void assignBinding(KeyMapping kb) {
        String unknownKey = InputConstants.UNKNOWN.getName();
        // An unbound action simply takes this key as its primary binding; a bound one needs the
        // user to choose alternate key or combo.
        if (kb.saveString().equals(unknownKey)) {
            // Unbound — assign directly as primary key
            kb.setKey(keyForCode(selectedCode));
            // The game's key lookup is rebuilt right after setKey so the new binding takes effect,
            // before the board and preset are refreshed.
            KeyMapping.resetMapping();
            rebuildMap();
            autoSave();
            assignMode = false;
            panelScroll = 0;
        } else {
            // Already bound — ask: alternate key or combo?
            pendingAssignKb = kb;
        }
    }

    /**
     * Adds this key as an extra binding without touching the primary one, then closes both the
     * picker and the choice modal.
     */
    private void doAlternateAssign(KeyMapping kb) {
        ExtraBindings.add(kb.getName(), selectedCode);
        rebuildMap();
        autoSave();
        assignMode = false;
        pendingAssignKb = null;
        panelScroll = 0;
    }

    private void doComboAssign(KeyMapping kb, int modifierCode) {
        // Register combo mapping (runtime)
        ComboBindings.add(kb.getName(), modifierCode, selectedCode);

        // If the chosen modifier was already an alternate key for this action, that alternate is
        // removed; if it was the primary key instead, the primary is unbound. In both cases the
        // modifier then works only as part of the combo.
        String tk = kb.getName();
        // If this was an extra secondary key, clear it — it should only work as a combo
        if (ExtraBindings.isExtra(tk, modifierCode)) {
            ExtraBindings.remove(tk, modifierCode);
        // If the primary key was bound to this mod, clear primary (combo replaces it)
        } else if (isPrimaryBoundTo(kb, modifierCode)) {
            kb.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }

        // All popup state is cleared together so the next frame shows the normal panel again.
        rebuildMap();
        autoSave();
        assignMode = false;
        pendingAssignKb = null;
        pickingComboModifier = false;
        panelScroll = 0;
    }

    /**
     * Encodes the primary key the same way rebuildMap does and compares the result with the code.
     */
    private boolean isPrimaryBoundTo(KeyMapping kb, int code) {
        InputConstants.Key key = InputConstants.getKey(kb.saveString());
        if (key.getType() == InputConstants.Type.KEYBOARD) return key.getValue() == code;
        if (key.getType() == InputConstants.Type.MOUSE) return MOUSE_BASE + key.getValue() == code;
        return false;
    }

    private void clearBinding(KeyMapping kb) {
        if (kb == null) return;
        // With a key selected that holds an extra binding for this action, only that extra is
        // removed and the primary stays.
        if (selectedCode != -1 && ExtraBindings.isExtra(kb.getName(), selectedCode)) {
            ExtraBindings.remove(kb.getName(), selectedCode);
        } else {
            // Otherwise the primary key is set to unknown, which removes the action from the board
            // on the next rebuild.
            kb.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }
        rebuildMap();
        autoSave();
    }

    /**
     * Only the flags change here; the rebind modal and the key or mouse handlers take it from
     * there.
     */
    private void startRebind(KeyMapping kb) {
        rebindTarget = kb;
        waitingForKey = true;
    }

    private void cancelRebind() {
        rebindTarget = null;
        waitingForKey = false;
    }

    private void applyBind(InputConstants.Key key) {
        // A key arriving with no target is ignored.
        if (rebindTarget == null) return;
        rebindTarget.setKey(key);
        KeyMapping.resetMapping();
        rebuildMap();
        autoSave();
        // The selection moves to the newly bound key so the panel follows the action; other input
        // types leave the selection unchanged.
        if (key.getType() == InputConstants.Type.KEYBOARD) selectedCode = key.getValue();
        else if (key.getType() == InputConstants.Type.MOUSE) selectedCode = MOUSE_BASE + key.getValue();
        cancelRebind();
    }

    private void autoSave() {
        // Every edit saves into the active preset, or into "Default" when none is active.
        String active = PresetManager.getActive();
        if (active.isBlank()) active = "Default";
        PresetManager.savePreset(active);
    }

    @Override
    public void onClose() {
        // The game's key lookup is rebuilt once more before the parent screen returns.
        KeyMapping.resetMapping();
        this.minecraft.gui.setScreen(parent);
    }
}
