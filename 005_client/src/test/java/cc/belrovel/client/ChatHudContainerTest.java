/*
 * Runs scripted game sessions joined to the address in PP and checks each client feature's output.
 * This covers chat and tooltip lines, HUD text, screenshot colours, sent packets and values saved
 * in pphelper.json. A config written before a run seeds feature state, and the oneconfig command
 * changes an option mid-run.
 */
package cc.belrovel.client;

import com.google.gson.JsonParser;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The word list comes from src/test/resources/profanity.json (["darn", "heck"]), see the pom. */
class ChatHudContainerTest {
    /**
     * Every test joins this address before anything else.
     */
    private static final String PP = "join play.purple.wtf";

    @TempDir
    Path dir;

    private List<String> play(String... commands) throws Exception {
        return Main.play(dir, commands);
    }

    /** The lines starting with the prefix, formatting codes removed. */
    private static List<String> starting(List<String> out, String prefix) {
        // "§." removes each section sign together with the character after it, so colour codes
        // don't affect comparisons.
        return out.stream().filter(l -> l.startsWith(prefix)).map(l -> l.replaceAll("§.", "")).toList();
    }

    private void config(String json) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/pphelper.json"), json);
    }

    private long saved(String key) throws Exception {
        // Reads one numeric key from the config as saved when the run ends.
        return JsonParser.parseString(Files.readString(dir.resolve("config/pphelper.json"))).getAsJsonObject().get(key).getAsLong();
    }

    @Test
    void chatFilterHidesEachBroadcastUnderItsSettingShowsRealNamesAndCensorsListedWords() throws Exception {
        String[] kinds = {"Crash", "Coinflip", "Itemflip", "Rank", "Store", "Lunar", "Tip"};
        String[] shown = {"A game just crashed at 2.1x (/crash)", "Bob won 5k in /coinflip", "Al won in /itemflip",
                "[BROADCAST] Bob bought RANK Lord", "[BROADCAST] 50% off at the STORE", "Use Lunar Client on purpleprison", "TIP » vote daily"};
        List<String> cmds = new ArrayList<>(List.of(PP));
        // Each broadcast is sent once with its hide option off, then again after the option is
        // turned on. Only the first copy is expected in chat.
        for (int i = 0; i < kinds.length; i++) cmds.addAll(List.of("chat " + shown[i], "oneconfig pphelper hide" + kinds[i] + "Broadcast true", "chat " + shown[i]));
        // One chat component part whose click suggests a message to the real name. The nicked
        // message is three such parts followed by plain text.
        String part = "{\"text\":\"%s\",\"click_event\":{\"action\":\"suggest_command\",\"command\":\"/msg RealBob\"}},";
        // The word list downloads in the background at start; half a second covers a local file.
        String nicked = "chat [\"\"," + part.formatted("[VIP] ") + part.formatted("Nick ") + part.formatted("» ") + "\"oh darn it\"]";
        // After the tag cleaner is switched off, the same message keeps its [VIP] tag but still
        // shows the real name and the censored word.
        cmds.addAll(List.of("wait 0.5", nicked, "chat what the HECK", "tooltip diamond_sword Darn Blade", "chat just plain words",
                "oneconfig pphelper chatTagCleanerEnabled false", nicked));
        List<String> out = play(cmds.toArray(String[]::new));
        List<String> expected = new ArrayList<>(List.of(shown).stream().map(s -> "chat: " + s).toList());
        // A listed word becomes "****" in any case, so both "darn" and "HECK" are masked, while
        // "just plain words" passes unchanged.
        expected.addAll(List.of("chat: RealBob » oh **** it", "chat: what the ****", "chat: just plain words", "chat: [VIP] RealBob » oh **** it"));
        assertEquals(expected, starting(out, "chat:"));
        assertEquals(List.of("tooltip: **** Blade"), starting(out, "tooltip:"));
    }

    @Test
    void coordinatesHudShowsPositionAndFacingUntilTheDebugScreenOpens() throws Exception {
        // The last player number is read as facing WEST. After key 60 the second frame prints no
        // coordinate lines, so only the first frame's two are expected.
        List<String> out = play(PP, "player 10.5 70 -3 90", "frame", "key 60", "frame");
        assertEquals(List.of("text 4 4 XYZ: 10.5 / 70.0 / -3.0", "text 4 14 Facing: WEST"), starting(out, "text 4 "));
    }

    @Test
    void fpsCounterShowsTheFrameRateInItsColourBand() throws Exception {
        // Turning off the vote tracker and coordinates keeps their text out of the top band that
        // painted scans.
        config("{\"voteTrackerEnabled\": false, \"coordsHudEnabled\": false}");
        List<String> cmds = new ArrayList<>(List.of(PP, "frame a.png"));
        cmds.addAll(Collections.nCopies(28, "frame"));
        cmds.add("frame b.png");
        cmds.addAll(Collections.nCopies(29, "frame"));
        // Screenshots are taken after 1, 30 and 60 frames. The counter text shifts from x 606 to
        // 600 as the number gets a second digit.
        cmds.add("frame c.png");
        List<String> out = play(cmds.toArray(String[]::new));
        assertTrue(out.containsAll(List.of("text 606 4 1 FPS", "text 600 4 30 FPS", "text 600 4 60 FPS")), out::toString);
        // 1 FPS must paint red, 30 yellow and 60 green, and a.png and c.png must not hold each
        // other's colour.
        assertTrue(painted("a.png", 0xFFFF5555) && painted("b.png", 0xFFFFFF55) && painted("c.png", 0xFF55FF55));
        assertTrue(!painted("a.png", 0xFF55FF55) && !painted("c.png", 0xFFFF5555));
    }

    private boolean painted(String png, int argb) throws Exception {
        BufferedImage image = ImageIO.read(dir.resolve(png).toFile());
        // Scans only the top 40 pixel rows for an exact ARGB match.
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < 40; y++) if (image.getRGB(x, y) == argb) return true;
        return false;
    }

    @Test
    void autoRespawnRespawnsOnTheDeathScreen() throws Exception {
        config("{\"autoRespawnEnabled\": true}");
        // With auto respawn on, the death screen yields exactly one respawn packet over two ticks.
        assertEquals(List.of("sent respawn"), starting(play(PP, "die", "screen death", "tick", "tick"), "sent"));
    }

    @Test
    void durabilityWarnsOnceAndAgainOnlyAfterRepairAboveThresholdPlusFive() throws Exception {
        String sword = "hold mainhand diamond_sword ";
        // Damage values on a 1561-durability diamond tool. 1300 leaves 261, 16%, and warns.
        // Repairing to 1200 leaves 23%, which does not re-arm the warning, while 1100 leaves 29%,
        // which does. So the later return to 1300 warns again, and the pickaxe at 1400 leaves 161,
        // 10%.
        List<String> out = play(PP, sword + 1300, "tick", "tick", sword + 1200, "tick", sword + 1300, "tick", sword + 1100, "tick",
                sword + 1300, "tick", "hold head diamond_pickaxe 1400", "tick");
        String warn = "chat: [WARN] Diamond Sword (Main Hand) — 16% durability left!";
        assertEquals(List.of(warn, warn, "chat: [WARN] Diamond Pickaxe (Helmet) — 10% durability left!"), starting(out, "chat:"));
    }

    @Test
    void dailyRewardReadsTheStatusAndRemindsOnceWhenDue() throws Exception {
        // A next-reward time of 1 ms is long past, so the reward is due from the first tick yet
        // must be announced only once.
        config("{\"nextDailyRewardTime\": 1}");
        List<String> out = play(PP, "tick", "tick", "container 9 Daily", "slot 4 nether_star Daily | Status: 2h 30m", "tick", "screen none", "tick");
        assertEquals(List.of("chat: [PPHelper] Daily Reward is ready to claim! Open /daily to collect."), starting(out, "chat:"));
        // The status 2h 30m is 9,000,000 ms, so the saved time must be about now plus that, within
        // one minute.
        assertEquals(System.currentTimeMillis() + 9_000_000L, saved("nextDailyRewardTime"), 60_000);
    }

    @Test
    void voteTrackerCountsTntToChestMinecartsInTheVotesMenuFromZeroEachMonth() throws Exception {
        // The saved count of 4 belongs to an old month, so counting restarts at zero. Only slot 0
        // turning from a TNT minecart into a chest minecart adds a vote.
        config("{\"voteCount\": 4, \"voteYear\": 2000, \"voteMonth\": 1}");
        List<String> out = play(PP, "container 27 Votes", "slot 0 tnt_minecart", "slot 1 chest_minecart", "tick", "slot 0 chest_minecart",
                "tick", "tick", "screen none", "frame");
        // The label uses the default locale's short month name.
        String month = LocalDate.now().getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault());
        assertEquals(List.of("Votes (" + month + "): 1"), out.stream().filter(l -> l.contains("Votes (")).map(l -> l.substring(l.indexOf("Votes"))).toList());
    }

    @Test
    void kitTimerShowsEachOwnedKitReadyOrItsTimeLeft() throws Exception {
        // Starter's 2h 30m is expected as 2h 29m, and Coal, which has no timer line, as Ready. The
        // unnamed pickaxe and the red-pane Iron kit are not listed.
        List<String> out = play(PP, "container 18 Kits", "slot 3 diamond_pickaxe", "slot 5 diamond_sword Starter | Available in: 2h 30m",
                "slot 9 coal Coal", "slot 10 red_stained_glass_pane Iron | Available in: 1h", "tick", "screen none", "frame");
        // Keeps HUD text at x 500 to 599 on rows 14 and 24.
        assertEquals(List.of("text 546 14 Starter: 2h 29m", "text 570 24 Coal: Ready"), out.stream().filter(l -> l.matches("text 5\\d\\d [12]4 .*")).toList());
    }

    @Test
    void crashHelperCashesOutOnceARoundAtTheTargetAndNeverWithoutABet() throws Exception {
        String star = "slot 4 nether_star ";
        // With target 1.8x, no click at 1.50x, one at 1.85x, and none at 2.0x in the same round.
        // At 2.5x without a bet it never clicks, and the label gains "[no bet]".
        List<String> out = play(PP, "container 27 Crash", star + "Waiting | Bet placed", "tick", star + "1.50x | Bet placed", "tick",
                star + "1.85x | Bet placed", "tick", star + "2.0x | Bet placed", "tick", "frame", star + "Waiting", "tick",
                star + "2.5x | Please wait for the next round", "tick", "frame");
        assertEquals(List.of("sent container click: container 1 slot 4 button 0 PICKUP"), starting(out, "sent"));
        assertEquals(List.of("text 242 330 Crash: 2.0x (target: 1.8x)", "text 215 330 Crash: 2.5x (target: 1.8x) [no bet]"),
                out.stream().filter(l -> l.matches("text \\d+ 330 .*")).toList());
    }

    @Test
    void sellEstimatorPricesTooltipsAndTheInventoryTimesTheSidebarMultiplier() throws Exception {
        // The sidebar multiplier is 2.5. One diamond sells for $1.4k → $3.5k, and 64 for $89.6k →
        // $224.0k. The total $351.5k is 224.0 + 80.0 + 40.0 + 7.5 for the coal, which is not named
        // in the summary line.
        List<String> out = play(PP, "scoreboard Rank: A | Multiplier: | x2.5", "container 27 Chest", "slot 27 diamond 64", "slot 28 emerald 10",
                "slot 29 cobblestone 64", "slot 40 coal 5", "tick", "frame", "tooltip diamond 64");
        assertTrue(out.containsAll(List.of("text 266 320 Sell: $351.5k ×2.5", "text 212 330 Dia:$224.0k  Cob:$80.0k  Emer:$40.0k")), out::toString);
        assertEquals(List.of("tooltip: Diamond", "tooltip: ", "tooltip:   Sell Value (×2.5 mult)", "tooltip:   x1: $1.4k → $3.5k",
                "tooltip:   x64: $89.6k → $224.0k"), starting(out, "tooltip:"));
    }

    @Test
    void shopHelperDrawsOutOfStockItemsAsRedGlassOnlyInShops() throws Exception {
        // The first Stock: 0 item draws as red glass only in the container titled Shop. The same
        // item in a Chest draws as itself, and the in-stock diamond is untouched.
        List<String> out = play(PP, "container 27 Shop", "slot 0 diamond_pickaxe Big Pick | * Owner: Bob | * Stock: 0",
                "slot 1 diamond Gem | * Owner: Bob | * Stock: 5", "tick", "frame", "container 27 Chest", "slot 0 diamond_pickaxe Big Pick | * Stock: 0",
                "tick", "frame");
        assertEquals(List.of("item 8 18 minecraft:red_stained_glass_pane 1 Big Pick | * Owner: Bob | * Stock: 0",
                "item 26 18 minecraft:diamond 1 Gem | * Owner: Bob | * Stock: 5", "item 8 18 minecraft:diamond_pickaxe 1 Big Pick | * Stock: 0"),
                starting(out, "item "));
    }
}
