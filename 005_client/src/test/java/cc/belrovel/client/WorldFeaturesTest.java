/*
 * Checks the in-world overlays of the client by running scripted sessions through Main.play in a
 * temporary game directory. Each test compares the filtered output lines, or the saved
 * config/pphelper.json, with the expected combat tags, death marker, gear outlines, axe-holder
 * marks and tracked-player beams.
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

class WorldFeaturesTest {
    private static final String PP = "join play.purple.wtf";

    @TempDir
    Path dir;

    /** The printed lines matching the pattern, without the blinking outline and tag colours. */
    private List<String> play(String pattern, String... commands) throws Exception {
        // The regex strips a trailing colour or background hex field so expectations do not depend
        // on blinking or tint. An empty pattern keeps only empty lines, which lets a session run
        // just for what it saves.
        return Main.play(dir, commands).stream().filter(l -> l.matches(pattern))
                .map(l -> l.replaceAll(" (color|background) 0x\\w+$", "")).toList();
    }

    private String saved() throws Exception {
        return Files.readString(dir.resolve("config/pphelper.json"));
    }

    @Test
    void combatTagNeedsAHurtAndEndsOnExpiryDeathOrSpawn() throws Exception {
        String tag = "nametag ⚔ 12s at 3.00 66.15 0.00";
        // Trace: hitting the Stick item sends an attack but tags nothing. Zed and Kim are hit and
        // Kim is killed, so only Zed's 12s tag shows. /spawn ends the tag, a hit ten ticks later
        // starts a fresh 12s tag, and after waiting 12 seconds the last frame draws none.
        assertEquals(List.of("sent attack: Stick", "sent attack: Zed", "sent attack: Kim", tag, "text 4 340 COMBAT TAGGED:",
                        "text 4 350 Zed - 12s", "sent command: /spawn", "sent attack: Zed", tag, "text 4 340 COMBAT TAGGED:", "text 4 350 Zed - 12s"),
                play("sent .*|nametag ⚔.*|text 4 3\\d0 .*", PP, "entity zombie Zed 3 64 0", "entity zombie Kim 1 64 1",
                        "entity item Stick 2 64 0", "attack Stick", "tick", "frame", "attack Zed", "attack Kim", "tick", "kill Kim", "tick",
                        "frame", "say /spawn", "frame", "tick 10", "attack Zed", "tick", "frame", "wait 12", "tick", "frame"));
    }

    @Test
    void deathLocationIsKeptDrawnAndClearedInTheSettings() throws Exception {
        // Dying at 5 70 -3 while on the server is run only to check what gets saved.
        play("", "player 5 70 -3", PP, "die", "tick");
        assertTrue(saved().contains("\"deathX\": 5.0") && saved().contains("\"hasDeathLocation\": true"), saved());
        // The beam sits half a block below the saved x and z, at 4.50 and -3.50, and the label
        // sits 3.5 above. Clicking 420 540 on the settings screen clears the location, so the
        // second frame draws neither.
        assertEquals(List.of("beam 0xFF0000 y 0 to 400 at 4.50 70.00 -3.50", "nametag ☠ Death Location at 5.00 73.50 -3.00"),
                play("beam.*|nametag ☠.*", PP, "frame", "say /pphelper", "click 420 540", "screen none", "frame"));
    }

    @Test
    void namedGearIsOutlinedAndLabelledInItsTierColourButStarterPvpVoteAndPlainItemsAreNot() throws Exception {
        List<String> out = Main.play(dir, PP, "entity item §5Emerald_Sword 1 64 0", "entity item Starter_Sword 2 64 0",
                "entity item PvP_Axe 3 64 0", "entity item Vote_Helmet 4 64 0", "entity item Cobblestone 5 64 0", "frame");
        // Only the named item passes: its outline spans 1 ± 0.55 and its tag uses one of two tier
        // colours. The second count shows that the Starter, PvP, Vote and plain items add no
        // outline or star tag.
        assertEquals(2, out.stream().filter(l -> l.matches("outline 0.45 63.85 -0.55 to 1.55 65.05 0.55 color 0xFF00(FF55|CC44)|"
                + "nametag (★|◆) Emerald_Sword (★|◆) at 1.00 65.30 0.00 background 0xC000(44|22)00")).count(), out::toString);
        assertEquals(2, out.stream().filter(l -> l.matches("outline.*|nametag [★◆].*")).count(), out::toString);
    }

    @Test
    void axeHoldersAreFlaggedSavedListedMarkedAndCleared() throws Exception {
        // Only Axel holds an axe, so only his name ends up in the save.
        play("", PP, "entity player Axel 3 64 4 holding diamond_axe", "entity player Bob 6 64 0 holding diamond_sword", "tick");
        assertTrue(saved().contains("\"Axel\"") && !saved().contains("\"Bob\""), saved());
        // In the new session Axel holds nothing yet is still outlined, labelled and listed, since
        // the flag comes from the save. After clear-axe the next frame draws none of these.
        assertEquals(List.of("outline 2.10 63.70 3.10 to 3.90 66.40 4.90", "nametag !!! OMEGA AXE: Axel !!! at 3.00 66.60 4.00",
                        "text 4 70 !!! OMEGA AXE PLAYERS !!!", "text 4 80 Axel  [5m]", "chat: [PPHelper] Omega axe player list cleared."),
                play("outline.*|nametag !!!.*|text 4 [78]0 .*|chat: .*", PP, "entity player Axel 3 64 4", "frame",
                        "say /pphelper clear-axe", "frame"));
    }

    @Test
    void onlyTrackedPlayersGetABeamOutlineAndLabel() throws Exception {
        // Al is present but untracked and gets nothing. Bob's beam is offset half a block like the
        // death beam, with an outline of 6 ± 0.7.
        assertEquals(List.of("beam 0x00FFFF y 0 to 400 at 5.50 64.00 -0.50", "outline 5.30 63.80 -0.70 to 6.70 66.20 0.70",
                        "nametag [ TRACKED: Bob ] at 6.00 66.30 0.00"),
                play("beam.*|outline.*|nametag \\[.*", PP, "say /pphelper track Bob", "entity player Bob 6 64 0", "entity player Al 2 64 0", "frame"));
    }
}
