/*
 * Holds user settings and remembered state in one object, which Gson reads from and writes to
 * config/pphelper.json in the game directory. load creates the shared instance, get hands it out,
 * and save writes the whole object back. Changes made through get() are kept on disk only after
 * save is called. Public instance fields map directly onto JSON keys; Gson skips the static
 * fields.
 */
package cc.belrovel.client.config;

import cc.belrovel.client.PPHelperClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

public class ModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until load runs. A later load replaces the object entirely, so references taken from
     * get() before then still point at the old one.
     */
    private static ModConfig INSTANCE;

    // ── Feature toggles ──
    public boolean omegaAxeEnabled = true;
    public boolean goodGearEnabled = true;
    public boolean playerTrackerEnabled = true;
    public boolean combatTrackerEnabled = true;
    public boolean coordsHudEnabled = true;
    public boolean autoRespawnEnabled = false;
    public boolean fpsCounterEnabled = true;

    // ── Omega axe detection ──
    public Set<String> omegaAxePlayerUuids = new HashSet<>();
    public Map<String, String> omegaAxePlayerNames = new HashMap<>();

    // ── Tracked players (by name) ──
    public Set<String> trackedPlayerNames = new HashSet<>();

    public List<PlotBookmark> plotBookmarks = new ArrayList<>();

    // ── Further features ──
    public boolean itemNameTagEnabled = false;
    public boolean crashHelperEnabled = true;        // Auto-cashout for crash game
    /**
     * Stored as a multiplier, so 1.80 means 1.8x. The command accepts only 1.0 to 100.0, but a
     * value edited into the file is not range-checked here.
     */
    public double crashTarget = 1.80;                // Target x for crash auto-cashout
    public boolean shopHelperEnabled = true;
    public boolean kitTimerEnabled = true;
    public boolean voteTrackerEnabled = true;
    public int voteCount = 0;
    public int voteTotalSlots = 0;
    public int voteYear = 0;
    public int voteMonth = 0;
    public boolean dailyRewardEnabled = true;
    public long nextDailyRewardTime = 0;             // When the next daily reward is available
    public long lastDailyReminderTime = 0;
    public boolean invSellEstimatorEnabled = true;
    public boolean durabilityWarnerEnabled = true;   // Tool durability warnings
    public int durabilityThreshold = 20;

    // ── Chat beautifier ──
    public boolean profanityFilterEnabled = true;
    public boolean chatTagCleanerEnabled  = true;
    public boolean stripNicksEnabled      = true;

    // ── Per-broadcast hiding ──
    public boolean hideCrashBroadcast     = false;
    public boolean hideCoinflipBroadcast  = false;
    public boolean hideItemflipBroadcast  = false;
    public boolean hideRankBroadcast      = false;
    public boolean hideStoreBroadcast     = false;
    public boolean hideLunarBroadcast     = false;
    public boolean hideTipBroadcast       = false;

    // ── Death beacon ──
    public boolean deathBeaconEnabled     = true;
    public double  deathX = 0, deathY = 64, deathZ = 0; // Last death location
    public boolean hasDeathLocation       = false;    // Whether we have a saved death location

    public static ModConfig get() {
        return INSTANCE;
    }

    public static void load() {
        Path path = getPath();
        // A missing file is not an error: defaults are used, and nothing is written until save is
        // called.
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson creates the object through the no-argument constructor, so keys absent from
                // the file keep their field defaults. An empty file makes fromJson return null,
                // which the next line handles.
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                INSTANCE = loaded != null ? loaded : new ModConfig();
                // Collections that come back null, for example from an explicit null in the JSON,
                // are replaced with empty ones so callers can add to them directly.
                if (INSTANCE.omegaAxePlayerUuids == null) INSTANCE.omegaAxePlayerUuids = new HashSet<>();
                if (INSTANCE.omegaAxePlayerNames == null) INSTANCE.omegaAxePlayerNames = new HashMap<>();
                if (INSTANCE.trackedPlayerNames == null) INSTANCE.trackedPlayerNames = new HashSet<>();
                if (INSTANCE.plotBookmarks == null) INSTANCE.plotBookmarks = new ArrayList<>();
            } catch (Exception e) {
                // Any read or parse failure falls back to defaults without touching the unreadable
                // file; the next save replaces it.
                PPHelperClient.LOGGER.warn("[PPHelper] Could not read " + path + ", using defaults", e);
                INSTANCE = new ModConfig();
            }
        } else {
            INSTANCE = new ModConfig();
        }
    }

    /**
     * Writes the whole object over the file; a failure is logged.
     */
    public void save() {
        Path path = getPath();
        try {
            // Creates the config folder if it is missing, so the first save on a fresh install can
            // succeed.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            // Errors only go to the log; the caller is not told the save failed, and the in-memory
            // values stay as they were.
            PPHelperClient.LOGGER.warn("[PPHelper] Could not save " + path, e);
        }
    }

    private static Path getPath() {
        // Resolved at call time against the running client's game directory, so the Minecraft
        // instance must exist before load or save.
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("pphelper.json");
    }
}
