/*
 * Scripts a fixed world and checks which models each frame draws, with their render type and ARGB
 * colour. The world holds a toggle key bound to 5, an invisible player, a visible player and an
 * invisible zombie. The tests also read the HUD text and the saved JSON config. play puts the
 * world lines before every script, and TOGGLE is one press and release followed by two ticks.
 */
package cc.belrovel.client;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SeeInvisPlayersTest {
    private static final String[] WORLD = {"bind key.see-invis-players.toggle 5",
            "entity player Ghost 1 0 1 invisible", "entity player Seen 2 0 2", "entity zombie Zed 3 0 3 invisible"};
    /**
     * One string holding three commands; play joins and splits on newlines, so it expands where it
     * is passed.
     */
    private static final String TOGGLE = "key 5\nrelease 5\ntick 2";

    @TempDir
    Path dir;

    /**
     * WORLD comes first so every run builds the same entities before its own commands. Joining
     * with newlines and then splitting lets a multi-command constant such as TOGGLE sit in the
     * array as one element.
     */
    private List<String> play(String... commands) throws Exception {
        String[] all = new String[WORLD.length + commands.length];
        System.arraycopy(WORLD, 0, all, 0, WORLD.length);
        System.arraycopy(commands, 0, all, WORLD.length, commands.length);
        return Main.play(dir, String.join("\n", all).split("\n"));
    }

    private List<String> models(String... commands) throws Exception {
        return play(commands).stream().filter(l -> l.startsWith("model")).toList();
    }

    private void config(String json) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/see-invis-players.json"), json);
    }

    @Test
    void toggleKeyFlipsRevealAndTwoPressesInOneTickCancel() throws Exception {
        // At first only Seen is drawn. After one toggle Ghost is drawn too. Two presses in one
        // tick leave reveal on, and the last toggle hides Ghost again.
        List<String> out = models("frame", TOGGLE, "frame", "key 5", "release 5", "key 5", "release 5", "tick", "frame", TOGGLE, "frame");
        assertEquals(List.of("model Seen entity_cutout_no_cull 0xFFFFFFFF",
                "model Ghost entity_cutout_no_cull 0xFFFFFFFF", "model Seen entity_cutout_no_cull 0xFFFFFFFF",
                "model Ghost entity_cutout_no_cull 0xFFFFFFFF", "model Seen entity_cutout_no_cull 0xFFFFFFFF",
                "model Seen entity_cutout_no_cull 0xFFFFFFFF"), out);
    }

    @Test
    void hudShowsTheToggleAtItsPosition() throws Exception {
        List<String> out = play("frame", TOGGLE, "frame").stream().filter(l -> l.startsWith("text")).toList();
        assertEquals(List.of("text 10 10 Show Invis: Off", "text 10 10 Show Invis: On"), out);
    }

    @Test
    void revealFadesByOpacityAndFollowsTheTypeSwitches() throws Exception {
        // Opacity 40 gives alpha 0x66, 40% of 255 being 102, and revealed models switch to the
        // translucent render type. The visible player keeps full alpha and the opaque type.
        config("{\"seePlayers\": true, \"seeEntities\": true, \"opacity\": 40}");
        assertEquals(List.of("model Ghost entity_translucent_cull 0x66FFFFFF",
                "model Seen entity_cutout_no_cull 0xFFFFFFFF", "model Zed entity_translucent_cull 0x66FFFFFF"), models(TOGGLE, "frame"));
        config("{\"seePlayers\": false, \"seeEntities\": false, \"opacity\": 100}");
        // With both type switches off, the toggle reveals nothing, even at full opacity.
        assertEquals(List.of("model Seen entity_cutout_no_cull 0xFFFFFFFF"), models(TOGGLE, "frame"));
    }

    @Test
    void settingsAreSavedAndReadAtTheNextStart() throws Exception {
        // An empty script runs only the world, which must write the default config to disk.
        play();
        String saved = Files.readString(dir.resolve("config/see-invis-players.json"));
        // The defaults are players on, entities off and opacity 100, written as a float.
        assertTrue(saved.contains("\"seePlayers\": true") && saved.contains("\"seeEntities\": false") && saved.contains("\"opacity\": 100.0"), saved);
        config(saved.replace("\"seeEntities\": false", "\"seeEntities\": true"));
        // The edited file is read at the next start. Zed is now drawn, with the opaque type and
        // full alpha, because opacity stays 100.
        assertTrue(models(TOGGLE, "frame").contains("model Zed entity_cutout_no_cull 0xFFFFFFFF"));
    }

    @Test
    void optionsChangedInOneConfigAreKeptAtTheNextStart() throws Exception {
        // Options set with the oneconfig command in one run must be saved, so the next run uses
        // opacity 40 and entity reveal.
        play("oneconfig see-invis-players.json opacity 40", "oneconfig see-invis-players.json seeEntities true");
        assertEquals(List.of("model Ghost entity_translucent_cull 0x66FFFFFF",
                "model Seen entity_cutout_no_cull 0xFFFFFFFF", "model Zed entity_translucent_cull 0x66FFFFFF"), models(TOGGLE, "frame"));
    }
}
