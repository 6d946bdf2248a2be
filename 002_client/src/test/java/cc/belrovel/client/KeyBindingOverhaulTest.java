/*
 * Exercises the key binding screen and its in-game actions by scripting the game through
 * Main.play. Results are read from printed lines, from config files and from frame screenshots.
 * Files with the key-binding-overhaul- prefix under config/ are written before some runs to seed
 * alternate and combo bindings. Other files are read afterwards to check what the screen saved.
 * Clicks use the GUI coordinates listed above the class.
 */
package cc.belrovel.client;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Screen spots (GUI units, 640 x 360): keys Q 63 199, W 83 199, A 68 219, F 128 219, G 148 219,
// H 168 219, J 188 219, K 208 219; first panel row: Rebind 545 124, Clear 593 124, Remove 586 124;
// Add action 513 328; first picker row 500 120; Alternate 249 185, Combo 391 185; Presets 100 20,
// Done 600 20, conflicts 500 20; preset row i: Load 364 123+30i, Export 411, Delete 458.
class KeyBindingOverhaulTest {
    /**
     * Path used by the export and import dialog. It comes from the DIALOG_PATH environment
     * variable, and Path.of throws when the class loads without it.
     */
    private static final Path DIALOG = Path.of(System.getenv("DIALOG_PATH"));

    @TempDir
    Path dir;

    /** Plays "; "-separated commands; returns the printed lines, drawn text without "text x y". */
    private List<String> play(String commands) throws Exception {
        // Splitting on "; " lets one string hold a whole script. Removing the leading "text x y "
        // lets assertions compare the drawn strings alone, e.g. "text 12 15 Key Bindings" becomes
        // "Key Bindings".
        return Main.play(dir, commands.split("; ")).stream().map(l -> l.replaceFirst("^text \\d+ \\d+ ", "")).toList();
    }

    /** The action names in the panel, one list per frame of the screen. */
    private List<List<String>> panels(String commands) throws Exception {
        // Each "Key Bindings" title line opens a new frame's list. Text at x 440 on rows 108, 162
        // or 216 counts as a panel action name. substring(13) drops the 13-character "text 440 108
        // " prefix. A panel line printed before any title would fail with an index error.
        List<List<String>> frames = new ArrayList<>();
        for (String line : Main.play(dir, commands.split("; "))) {
            if (line.equals("text 12 15 Key Bindings")) frames.add(new ArrayList<>());
            else if (line.matches("text 440 (108|162|216) .*")) frames.get(frames.size() - 1).add(line.substring(13));
        }
        return frames;
    }

    private void config(String file, String text) throws Exception {
        // The temporary game folder starts empty, so config/ must be created before any seed file
        // is written.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/key-binding-overhaul-" + file), text);
    }

    private String read(String file) throws Exception {
        return Files.readString(dir.resolve("config/key-binding-overhaul-" + file));
    }

    private int pixel(String png, int x, int y) throws Exception {
        BufferedImage image = ImageIO.read(dir.resolve(png).toFile());
        // Maps a GUI point to screenshot pixel (2x+1, 2y+1), so 77, 193 reads pixel 155, 387.
        // Tests compare two colours rather than fixed values.
        return image.getRGB(x * 2 + 1, y * 2 + 1);
    }

    @Test
    void keyBindsOpensTheOverhaulAndDoneOrEscReturnsToTheScreenBefore() throws Exception {
        // Key 41 closes the first board to no screen. Done at 600 20 closes the second and returns
        // to the switcher opened by key 11. Hence exactly three titles appear, and "Key Binds"
        // must never be among them.
        List<String> out = play("tick; screen keybinds; frame; key 41; frame; bind key.kbo.cycle_gamemode 11; player 0 0 0; "
                + "key 11; tick; screen keybinds; frame; click 600 20; frame");
        assertEquals(List.of("Key Bindings", "Key Bindings", "Game Mode Switcher"), out.stream()
                .filter(l -> List.of("Key Bindings", "Key Binds", "Game Mode Switcher").contains(l)).toList());
    }

    @Test
    void boardShowsBoundKeysSearchMatchesCategoriesAndStepsThroughConflicts() throws Exception {
        // a.png and b.png give two empty panels. Each click on the conflicts button at 500 20 then
        // shows the next conflicting pair, and the click at 160 343 shows a single action.
        String cmds = "bind key.kbo.drop_stack 20; bind key.kbo.clear_chat 8; tick; screen keybinds; frame a.png; type walk; "
                + "frame b.png; click 500 20; frame; click 500 20; frame; click 160 343; frame";
        List<List<String>> panels = panels(cmds);
        assertEquals(List.of(List.of(), List.of(), List.of("Open/Close Inventory", "Clear Chat"),
                List.of("Drop Selected Item", "Drop Whole Stack"), List.of("Drop Selected Item")), panels);
        // The same script runs again in the same folder to read the conflict count text.
        assertTrue(play(cmds).contains("2 conflicts"));
        // Keycap faces: W (77 193), S (82 213) and A (62 213) are bound, R (117 193) is not;
        // the search "walk" lights W and S.
        assertEquals(pixel("a.png", 77, 193), pixel("a.png", 62, 213));
        assertNotEquals(pixel("a.png", 77, 193), pixel("a.png", 117, 193));
        assertEquals(pixel("b.png", 77, 193), pixel("b.png", 82, 213));
        assertNotEquals(pixel("b.png", 77, 193), pixel("b.png", 62, 213));
    }

    @Test
    void rebindCancelClearAndRemoveAlternatesAndCombos() throws Exception {
        // Seeds an alternate for jump and a combo for sneak, so the Remove clicks below have
        // entries to delete.
        config("extras.txt", "key.jump=9\n");
        config("combos.txt", "key.sneak=224:10\n");
        // W is rebound three times, with keys 14, 41 and 76. Then A's binding is cleared, and
        // Remove is clicked for the first panel row of F and of G.
        List<String> out = play("tick; screen keybinds; click 83 199; click 545 124; key 14; click 545 124; key 41; frame; "
                + "click 545 124; key 76; frame; click 68 219; click 593 124; click 128 219; click 586 124; click 148 219; click 586 124");
        assertTrue(out.containsAll(List.of("K", "Walk Forwards", "1 action", "Unbound", "Nothing bound here")), out.toString());
        String preset = read("presets/Default.json");
        // The active preset is written as Default.json, and each cleared binding is stored as
        // key.keyboard.unknown.
        assertTrue(preset.contains("\"key.forward\": \"key.keyboard.unknown\"") && preset.contains("\"key.left\": \"key.keyboard.unknown\""));
        // Remove must delete the seeded alternate and combo lines from their files.
        assertFalse(read("extras.txt").contains("key.jump") || read("combos.txt").contains("key.sneak"));
    }

    @Test
    void addActionMakesPrimaryAlternateOrComboAndTheyAreReadBackAtTheNextStart() throws Exception {
        // Actions are added from the picker three ways: H as a primary, J as an alternate and K as
        // a combo with modifier key 224. Only one panel frame is drawn, right after the primary is
        // added.
        List<List<String>> first = panels("tick; screen keybinds; click 168 219; click 513 328; type stack; click 500 120; frame; "
                + "click 188 219; click 513 328; type jump; click 500 120; click 249 185; "
                + "click 208 219; click 513 328; type sneak; click 500 120; click 391 185; key 224");
        assertEquals(List.of(List.of("Drop Whole Stack")), first);
        // skip(1) passes over the first line of each file, so the new entry is expected as its
        // second line.
        assertEquals("key.jump=13", read("extras.txt").lines().skip(1).findFirst().orElseThrow());
        assertEquals("key.sneak=224:14", read("combos.txt").lines().skip(1).findFirst().orElseThrow());
        // A new run must read both files back: J's panel shows the alternate and K's the combo.
        List<String> next = play("tick; screen keybinds; click 188 219; frame; click 208 219; frame");
        assertTrue(next.containsAll(List.of("Alt key", "Jump", "Combo  Left Control +", "Sneak")), next.toString());
    }

    @Test
    void inGameAlternatesHoldAndCombosNeedTheModifierFirst() throws Exception {
        config("extras.txt", "key.kbo.drop_stack=10\n");
        // drop_stack gets alternate key 10 and two combos, 225+12 and 226+12; cycle_gamemode gets
        // combo 224+11.
        config("combos.txt", "key.kbo.cycle_gamemode=224:11\nkey.kbo.drop_stack=225:12,226:12\n");
        // Two combos of one action share a trigger: each modifier fires it.
        List<String> out = play("player 0 0 0; tick; key 225; key 12; tick; release 12; release 225; tick; key 226; key 12; tick; "
                + "release 12; release 226; tick; key 10; tick; tick; release 10; tick; key 11; tick; key 224; tick; frame; "
                + "release 11; release 224; tick; key 224; key 11; tick; frame; key 10; release 10; tick");
        // The expected order puts all three drops before the switcher line, so the last press and
        // release of key 10 must send nothing. Only one switcher line appears, and it must come
        // from pressing 224 before 11, not 11 before 224.
        assertEquals(List.of("sent drop: Player stack", "sent drop: Player stack", "sent drop: Player stack", "Game Mode Switcher"),
                out.stream().filter(l -> l.startsWith("sent") || l.equals("Game Mode Switcher")).toList());
    }

    @Test
    void presetsSaveNewLoadDeleteExportAndImport() throws Exception {
        config("extras.txt", "key.jump=9\n");
        config("combos.txt", "key.sneak=224:10\n");
        Files.createDirectories(DIALOG.getParent());
        // Removes any file left by an earlier run, so the comparison below reads only this run's
        // export.
        Files.deleteIfExists(DIALOG);
        // The preset list is opened several times. Two buttons at y 276, each followed by key 40,
        // produce presets. Then G is viewed, row 0 is loaded, row 1 deleted and row 0 exported.
        List<List<String>> panels = panels("bind key.jump 10; tick; screen keybinds; click 100 20; click 430 276; key 40; "
                + "click 100 20; click 320 276; key 40; click 148 219; frame; click 100 20; click 364 123; frame; "
                + "click 100 20; click 458 153; click 411 123");
        // From defaults, G holds nothing; "My Preset" brings back Jump on G and the Ctrl + G combo.
        assertEquals(List.of(List.of(), List.of("Jump", "Sneak")), panels);
        // Only one preset file may remain after the delete.
        assertEquals(List.of("My Preset.json"), Files.list(dir.resolve("config/key-binding-overhaul-presets"))
                .map(p -> p.getFileName().toString()).toList());
        // active.txt holds the loaded preset's name as plain text.
        assertEquals("My Preset", read("active.txt"));
        // Loading the preset restores the seeded alternate and combo lines, even though jump was
        // rebound in this run.
        assertTrue(read("extras.txt").contains("key.jump=9") && read("combos.txt").contains("key.sneak=224:10"));
        // Export must write the preset's JSON to the dialog path unchanged.
        assertEquals(read("presets/My Preset.json"), Files.readString(DIALOG));
        // A minimal preset with only a name and an empty primary map is offered next. Importing it
        // must show it in the list and copy it into the presets folder under that name.
        Files.writeString(DIALOG, "{\"name\": \"Shared\", \"primary\": {}}");
        assertTrue(play("tick; screen keybinds; click 100 20; click 180 276; frame").contains("Shared"));
        assertTrue(Files.exists(dir.resolve("config/key-binding-overhaul-presets/Shared.json")));
    }

    @Test
    void ownActionsDropTheStackOpenTheSwitcherAndClearTheChat() throws Exception {
        // Joining comes before the chat line so the clear has a message to remove. Keys 10 and 13
        // are pressed in the same tick, before key 11.
        List<String> out = play("bind key.kbo.drop_stack 10; bind key.kbo.cycle_gamemode 11; bind key.kbo.clear_chat 13; join host; "
                + "chat hello; key 10; key 13; tick; key 11; tick; frame");
        assertEquals(List.of("chat: hello", "sent drop: Player stack", "chat cleared: 1", "Game Mode Switcher"), out.stream()
                .filter(l -> l.startsWith("chat") || l.startsWith("sent") || l.equals("Game Mode Switcher")).toList());
    }
}
