/*
 * Runs the PPHelper client through scripted sessions and checks what it prints and saves. Each
 * test passes command strings and the @TempDir game directory to Main.play. It then asserts on the
 * returned output lines, filtered by prefix through starting, and on config/pphelper.json read
 * back through saved. Every play call in one test shares that directory, so a later call starts
 * from the settings an earlier one saved, and several tests rely on this to prove persistence. The
 * config helper seeds that file before a session so a feature starts switched on or off.
 */
package cc.belrovel.client;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PPHelperTest {
    /**
     * Join command for the server that the gated features act on. Tests that join another host or
     * leave afterwards check that those features stop acting off it.
     */
    private static final String PP = "join play.purple.wtf:25565";

    /**
     * JUnit makes a fresh directory for each test. Because it serves as the game directory, one
     * test never sees settings saved by another.
     */
    @TempDir
    Path dir;

    private List<String> play(String... commands) throws Exception {
        return Main.play(dir, commands);
    }

    /**
     * Keeps the lines in their printed order, so assertEquals on the result checks both which
     * lines appeared and their sequence.
     */
    private static List<String> starting(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).toList();
    }

    /**
     * createDirectories is needed because the fresh temporary directory has no config folder yet;
     * the written JSON only sets the keys it names.
     */
    private void config(String json) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/pphelper.json"), json);
    }

    /**
     * Files.readString throws NoSuchFileException if no session in this test has written the file
     * yet.
     */
    private String saved() throws Exception {
        return Files.readString(dir.resolve("config/pphelper.json"));
    }

    @Test
    void gatedFeaturesActOnlyOnTheServer() throws Exception {
        config("{\"hideRankBroadcast\": true}");
        // The same broadcast arrives twice, once while on the server and once after joining
        // example.org; each is followed by a frame, and a third frame follows leaving.
        List<String> out = play(PP, "chat [BROADCAST] RANK up", "frame", "join example.org", "chat [BROADCAST] RANK up", "frame", "leave", "player 0 64 0", "frame");
        // Of the two identical broadcasts only one may reach chat, so the hide setting acted on
        // just one of them.
        assertEquals(List.of("chat: [BROADCAST] RANK up"), starting(out, "chat:"));
        assertEquals(List.of("text 4 4 XYZ: 0.0 / 64.0 / 0.0"), starting(out, "text 4 4"));
    }

    @Test
    void settingsScreenTogglesSavesAndClosesToThePreviousScreen() throws Exception {
        // click 320 90 lands on the Combat Tracker row, which is drawn at y 87, and click 320 570
        // lands on the Done button, drawn at y 569.
        List<String> out = play(PP, "say /pphelper", "click 320 90", "frame", "click 320 570", "frame");
        assertTrue(out.contains("text 245 87 Combat Tracker  §c[OFF]§r"), out::toString);
        // Done is drawn in only one of the two frames, which shows that the second click closed
        // the screen.
        assertEquals(1, starting(out, "text 308 569 Done").size());
        assertTrue(saved().contains("\"combatTrackerEnabled\": false"));
        // A new session in the same directory loads the saved OFF state and draws it on the
        // reopened screen.
        assertTrue(play(PP, "say /pphelper", "frame").contains("text 245 87 Combat Tracker  §c[OFF]§r"));
    }

    @Test
    void subcommandsReplyAndSave() throws Exception {
        // Each say line yields exactly one chat reply, in order. crash 500 is refused with the
        // range error text and gets no PPHelper reply, so the following bare crash still reports
        // 2.5.
        List<String> out = play(PP, "say /pphelper track", "say /pphelper track Bob", "say /pphelper track",
                "say /pphelper untrack Zed", "say /pphelper untrack Bob", "say /pphelper track Al", "say /pphelper untrack-all",
                "say /pphelper axe-count", "say /pphelper clear-axe", "say /pphelper crash 2.5", "say /pphelper crash 500",
                "say /pphelper crash");
        assertEquals(List.of("chat: [PPHelper] Not tracking anyone.", "chat: [PPHelper] Now tracking: Bob",
                "chat: [PPHelper] Tracked players: Bob", "chat: [PPHelper] 'Zed' was not in the tracker.",
                "chat: [PPHelper] Stopped tracking: Bob", "chat: [PPHelper] Now tracking: Al", "chat: [PPHelper] Cleared 1 tracked player(s).",
                "chat: [PPHelper] 0 player(s) flagged as omega axe.", "chat: [PPHelper] Omega axe player list cleared.",
                "chat: [PPHelper] Crash auto-cashout set to 2.5x", "chat: Double must be between 1.0 and 100.0, found 500.0",
                "chat: [PPHelper] Current crash target: 2.5x"), starting(out, "chat:"));
        // untrack-all leaves the saved list empty even though Al was added after Bob was removed.
        assertTrue(saved().contains("\"crashTarget\": 2.5") && saved().contains("\"trackedPlayerNames\": []"), saved());
    }

    @Test
    void plotBookmarksAreAddedFromThePlotInfoReplyUsedAndRemoved() throws Exception {
        // Key 5 is InputConstants.KEY_B. Pressing it, releasing it and then ticking opens the
        // bookmark screen, which matches the "B to open" footer.
        String b = "key 5\nrelease 5\ntick";
        // Trace: clicking 320 35 sends /plot info. The reply lines then create a bookmark for
        // 12;34 with the [VIP] prefix dropped from Steve. After reopening, the click at 250 60
        // sends /p h 12;34, and after reopening again the click at 420 60 removes the bookmark.
        List<String> out = play((PP + "\n" + b + "\nclick 320 35\nchat ID: 12;34\nchat Owner: [VIP] Steve\nchat --- PLOT INFO ---\n"
                + b + "\nframe\nclick 250 60\n" + b + "\nclick 420 60\nframe").split("\n"));
        assertEquals(List.of("sent command: /plot info", "sent command: /p h 12;34"), starting(out, "sent"));
        assertTrue(out.contains("chat: [PPHelper] Bookmarked plot 12;34 owned by Steve") && out.contains("text 263 60 Steve  [12;34]"), out::toString);
        // The footer count of 0 drawn in the last frame shows that the removal took effect before
        // drawing.
        assertTrue(out.contains("text 239 20 0 bookmark(s)  —  B to open"), out::toString);
        assertTrue(saved().contains("\"plotBookmarks\": []"));
    }

    @Test
    void oneConfigTreeFollowsTheSettingsIsSavedAndIsLeftOutWithoutOneConfig() throws Exception {
        // oneconfig lines write or read an entry of the pphelper tree. Combat Tracker is toggled
        // only through the settings screen, yet the tree reads it back as false.
        List<String> out = play(PP, "oneconfig pphelper hideTipBroadcast true", "say /pphelper", "click 320 90", "click 320 570",
                "oneconfig pphelper combatTrackerEnabled", "oneconfig pphelper durabilityThreshold 35");
        assertTrue(out.contains("oneconfig pphelper combatTrackerEnabled = false"), out::toString);
        assertTrue(saved().contains("\"hideTipBroadcast\": true"));
        // A fresh session reads back both the screen toggle and the threshold of 35 set through
        // the tree, so both were saved.
        out = play("oneconfig pphelper combatTrackerEnabled", "oneconfig pphelper durabilityThreshold");
        assertEquals(List.of("oneconfig pphelper combatTrackerEnabled = false", "oneconfig pphelper durabilityThreshold = 35"), starting(out, "oneconfig"));
        // The property names oneconfig so that the session runs without it, as the test name says.
        // It is cleared in finally because system properties outlive the test in the shared JVM.
        System.setProperty(FabricLoader.WITHOUT, "oneconfig");
        try {
            out = Main.play(dir.resolve("plain"), PP, "say /pphelper", "frame");
        } finally {
            System.clearProperty(FabricLoader.WITHOUT);
        }
        assertTrue(out.contains("text 296 10 PPHelper"), out::toString);
        // The settings screen still opens in the separate plain directory, but no config/pphelper
        // folder appears there.
        assertFalse(Files.exists(dir.resolve("plain/config/pphelper")));
    }

    @Test
    void oneConfigButtonsClearTheAxeListAndTheDeathLocation() throws Exception {
        // Bob holds a diamond axe and Al an iron axe, and the player dies between ticks; the two
        // oneconfig button presses come before the final frame.
        List<String> out = play(PP, "entity player Bob 3 64 0 holding diamond_axe", "entity player Al 5 64 0 holding iron_axe", "tick",
                "die", "tick", "frame", "oneconfig pphelper clearAxeList", "oneconfig pphelper clearDeathLocation", "say /pphelper axe-count", "frame");
        // Splitting at the first button press separates the draws made before the buttons from
        // those made after.
        int pressed = out.indexOf("oneconfig pphelper clearAxeList = pressed");
        List<String> before = out.subList(0, pressed), after = out.subList(pressed, out.size());
        // Before the press there are two outlines and one beam; after both clears there are none
        // of either.
        assertEquals(List.of(2, 1), List.of(starting(before, "outline").size(), starting(before, "beam").size()), out::toString);
        assertTrue(after.contains("chat: [PPHelper] 0 player(s) flagged as omega axe.") && starting(after, "outline").isEmpty()
                && starting(after, "beam").isEmpty(), out::toString);
        assertTrue(saved().contains("\"hasDeathLocation\": false") && saved().contains("\"omegaAxePlayerUuids\": []"), saved());
        // A new session still reports zero flagged players and draws no beam, so both clears were
        // saved.
        out = play(PP, "say /pphelper axe-count", "frame");
        assertTrue(out.contains("chat: [PPHelper] 0 player(s) flagged as omega axe.") && starting(out, "beam").isEmpty(), out::toString);
    }

    @Test
    void shopHelperPopupWritesTheSignOnApplyAndEscClosesIt() throws Exception {
        // The first 600 5 click opens the popup over the sign screen. The later clicks and "type
        // 250" fill it before Apply, and the second popup with "type 9" is closed by key 41,
        // escape.
        List<String> out = play(PP, "screen sign", "frame", "click 600 5", "click 330 147", "type 250", "click 350 195", "click 350 214",
                "click 600 5", "type 9", "key 41", "screen none");
        assertTrue(out.contains("text 573 4 Shop Helper"));
        // Only the applied popup wrote a sign, so the escaped one sent nothing.
        assertEquals(List.of("sent sign: Shop | 2 | 250 | Sell"), starting(out, "sent sign"));
    }

    @Test
    void heldItemNameShowsUnderOtherPlayersNamesWhenEnabled() throws Exception {
        String[] world = {"player 0 64 0", "hold mainhand diamond_sword", "entity player Bob 3 64 0 holding diamond_sword",
                "entity player Al 5 64 0", "frame"};
        config("{\"itemNameTagEnabled\": true}");
        // Bob alone holds an item, so the item tag is the one extra nametag. It sits at 66.30, and
        // Bob's own name moves up to 66.55.
        assertEquals(List.of("nametag Player at 0.00 66.30 0.00", "nametag Diamond Sword at 3.00 66.30 0.00", "nametag Bob at 3.00 66.55 0.00", "nametag Al at 5.00 66.30 0.00"),
                starting(play(world), "nametag").stream().map(l -> l.substring(0, l.indexOf(" background"))).toList());
        config("{\"itemNameTagEnabled\": false}");
        // With the setting off, the same world gives three nametags: the item line is gone.
        assertEquals(3, starting(play(world), "nametag").size());
    }

    @Test
    void tabCompleteCommandsGoToTheServerOnlyThere() throws Exception {
        List<String> out = play(PP, "entity player Bob 1 64 1", "say /warp shop", "say /msg Bob hi there", "suggest /msg B",
                "suggest /warp s", "join example.org", "say /warp shop");
        // /warp shop is sent both on the server and after joining example.org, along with /msg on
        // the server.
        assertEquals(List.of("sent command: /warp shop", "sent command: /msg Bob hi there", "sent command: /warp shop"), starting(out, "sent"));
        // Both suggest lines, run while still on the server, get one reply each: Bob for "/msg B"
        // and shop for "/warp s".
        assertEquals(List.of("suggestions: Bob", "suggestions: shop"), starting(out, "suggestions"));
    }
}
