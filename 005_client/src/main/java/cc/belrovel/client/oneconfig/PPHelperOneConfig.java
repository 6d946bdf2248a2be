/*
 * Bridges the shared ModConfig singleton and a OneConfig settings page: each annotated field
 * becomes a GUI property, and property values and ModConfig fields are kept in step in both
 * directions. The constructor first copies ModConfig's values into the fields, then calls
 * preload(), then setupCallbacks(), which hooks every property by its string name so that a GUI
 * change writes into ModConfig and saves it. syncFromModConfig() runs the other way, pushing
 * ModConfig's current values into the properties by the same names. Property names are plain
 * strings and must match the field names exactly, and the Boolean or Integer variant used for each
 * name must match that field's type.
 */
package cc.belrovel.client.oneconfig;

import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.feature.OmegaAxeFeature;

import java.util.function.Consumer;

import org.polyfrost.oneconfig.api.config.v1.Config;
import org.polyfrost.oneconfig.api.config.v1.Property;
import org.polyfrost.oneconfig.api.config.v1.annotations.Button;
import org.polyfrost.oneconfig.api.config.v1.annotations.Slider;
import org.polyfrost.oneconfig.api.config.v1.annotations.Switch;

/**
 * OneConfig configuration tree for PPHelper.
 *
 * Only instantiated by OneConfigIntegration when OneConfig is loaded.
 *
 * Change callbacks write back to ModConfig so all feature classes that
 * read ModConfig.get() directly see changes. syncFromModConfig() pushes
 * the ModConfig values into the GUI properties.
 */
public class PPHelperOneConfig extends Config {

    // ── Tracking ──────────────────────────────────────────────────────────

    @Switch(title = "Omega Axe Tracker",  category = "Tracking") public boolean omegaAxeEnabled      = true;
    /**
     * The initializer values on these fields are replaced in the constructor by ModConfig's values
     * before preload() runs. For example, itemNameTagEnabled starts as false, but it becomes true
     * if ModConfig holds true, so changing a default here does not change what the GUI first
     * shows.
     */
    @Switch(title = "Combat Tracker",     category = "Tracking") public boolean combatTrackerEnabled  = true;
    @Switch(title = "Player Tracker",     category = "Tracking") public boolean playerTrackerEnabled  = true;
    @Switch(title = "Good Gear Finder",   category = "Tracking") public boolean goodGearEnabled       = true;
    @Switch(title = "Vote Tracker",        category = "Tracking") public boolean voteTrackerEnabled    = true;

    /**
     * This action only calls OmegaAxeFeature.clearAll() and does not write to or save ModConfig,
     * unlike the death-location button below.
     */
    @Button(title = "Omega Axe List", text = "Clear", category = "Actions")
    private void clearAxeList() { OmegaAxeFeature.clearAll(); }

    // ── Timers ────────────────────────────────────────────────────────────

    @Switch(title = "Kit Timer",            category = "Timers") public boolean kitTimerEnabled     = true;
    @Switch(title = "Daily Reward Reminder", category = "Timers") public boolean dailyRewardEnabled  = true;

    // ── Display ───────────────────────────────────────────────────────────

    @Switch(title = "Coordinates HUD",   category = "Display") public boolean coordsHudEnabled  = true;
    @Switch(title = "FPS Counter",       category = "Display") public boolean fpsCounterEnabled = true;
    @Switch(title = "Item Name Tag",     category = "Display") public boolean itemNameTagEnabled = false;
    @Switch(title = "Death Beacon",      category = "Display") public boolean deathBeaconEnabled = true;

    @Button(title = "Death Location", text = "Clear", category = "Actions")
    private void clearDeathLocation() {
        // Only the hasDeathLocation flag is reset here, and save() then writes it to disk. The
        // page's own switches are not touched, so the GUI does not need a resync after this
        // button.
        ModConfig cfg = ModConfig.get();
        cfg.hasDeathLocation = false;
        cfg.save();
    }

    // ── Utility ───────────────────────────────────────────────────────────

    @Switch(title = "Auto Respawn",         category = "Utility") public boolean autoRespawnEnabled     = false;
    @Switch(title = "Shop Helper",           category = "Utility") public boolean shopHelperEnabled      = true;
    @Switch(title = "Crash Helper",          category = "Utility") public boolean crashHelperEnabled     = true;
    @Switch(title = "Inv Sell Estimator",    category = "Utility") public boolean invSellEstimatorEnabled = true;
    @Switch(title = "Durability Warner",     category = "Utility") public boolean durabilityWarnerEnabled = true;

    /**
     * The GUI limits this slider to whole percentages from 1 to 100, and cbInt copies each change
     * into ModConfig.durabilityThreshold. This is the only int property here, so its name goes
     * through cbInt and setPropInt instead of cb and setProp.
     */
    @Slider(title = "Durability Warning Threshold (%)", category = "Utility",
            min = 1, max = 100, step = 1)
    public int durabilityThreshold = 20;

    // ── Chat Filter ───────────────────────────────────────────────────────

    @Switch(title = "Profanity Filter",          category = "Chat Filter") public boolean profanityFilterEnabled   = true;
    /**
     * Like every switch on this page, each Chat Filter switch is paired by name with a ModConfig
     * field of the same name in the constructor, in setupCallbacks and in syncFromModConfig. A new
     * switch needs an entry in all three places, or it will not load from ModConfig, save to it,
     * or resync.
     */
    @Switch(title = "Tag Cleaner",               category = "Chat Filter") public boolean chatTagCleanerEnabled    = true;
    @Switch(title = "Strip Nicks",               category = "Chat Filter") public boolean stripNicksEnabled        = true;
    @Switch(title = "Hide Crash Broadcasts",     category = "Chat Filter") public boolean hideCrashBroadcast       = false;
    @Switch(title = "Hide Coinflip Results",     category = "Chat Filter") public boolean hideCoinflipBroadcast    = false;
    @Switch(title = "Hide Itemflip Results",     category = "Chat Filter") public boolean hideItemflipBroadcast    = false;
    @Switch(title = "Hide Rank Broadcasts",      category = "Chat Filter") public boolean hideRankBroadcast        = false;
    @Switch(title = "Hide Store Ads",            category = "Chat Filter") public boolean hideStoreBroadcast       = false;
    @Switch(title = "Hide Lunar Ads",            category = "Chat Filter") public boolean hideLunarBroadcast       = false;
    @Switch(title = "Hide Tips",                 category = "Chat Filter") public boolean hideTipBroadcast         = false;

    // ── Constructor ───────────────────────────────────────────────────────

    public PPHelperOneConfig() {
        // Registers this page under the id "pphelper", with the display name "PPHelper", in the
        // QOL category.
        super("pphelper", "PPHelper", Category.QOL);

        // Populate initial values from ModConfig
        ModConfig cfg = ModConfig.get();
        // These assignments run before preload(), so the properties start from the values stored
        // in ModConfig and not from the field initializers. If ModConfig holds durabilityThreshold
        // = 35, the slider opens at 35 instead of 20.
        omegaAxeEnabled      = cfg.omegaAxeEnabled;
        combatTrackerEnabled  = cfg.combatTrackerEnabled;
        playerTrackerEnabled  = cfg.playerTrackerEnabled;
        goodGearEnabled       = cfg.goodGearEnabled;
        voteTrackerEnabled    = cfg.voteTrackerEnabled;
        kitTimerEnabled      = cfg.kitTimerEnabled;
        dailyRewardEnabled   = cfg.dailyRewardEnabled;
        coordsHudEnabled     = cfg.coordsHudEnabled;
        fpsCounterEnabled    = cfg.fpsCounterEnabled;
        itemNameTagEnabled   = cfg.itemNameTagEnabled;
        deathBeaconEnabled        = cfg.deathBeaconEnabled;
        autoRespawnEnabled        = cfg.autoRespawnEnabled;
        shopHelperEnabled         = cfg.shopHelperEnabled;
        crashHelperEnabled        = cfg.crashHelperEnabled;
        invSellEstimatorEnabled   = cfg.invSellEstimatorEnabled;
        durabilityWarnerEnabled   = cfg.durabilityWarnerEnabled;
        durabilityThreshold       = cfg.durabilityThreshold;
        profanityFilterEnabled   = cfg.profanityFilterEnabled;
        chatTagCleanerEnabled    = cfg.chatTagCleanerEnabled;
        stripNicksEnabled        = cfg.stripNicksEnabled;
        hideCrashBroadcast       = cfg.hideCrashBroadcast;
        hideCoinflipBroadcast    = cfg.hideCoinflipBroadcast;
        hideItemflipBroadcast    = cfg.hideItemflipBroadcast;
        hideRankBroadcast        = cfg.hideRankBroadcast;
        hideStoreBroadcast       = cfg.hideStoreBroadcast;
        hideLunarBroadcast       = cfg.hideLunarBroadcast;
        hideTipBroadcast         = cfg.hideTipBroadcast;

        // preload() comes before setupCallbacks(), so the getProperty lookups in the callback
        // setup run only after the page has been preloaded. Because the callbacks are attached
        // last, the field copying above happens before any callback exists, and it causes no
        // ModConfig writes or saves.
        preload();
        setupCallbacks();
    }

    // ── Change callbacks ──────────────────────────────────────────────────

    private void setupCallbacks() {
        // Each callback writes the new value back to ModConfig and saves it.
        cb("omegaAxeEnabled",      v -> ModConfig.get().omegaAxeEnabled      = v);
        // Each setter writes into the ModConfig instance returned by get() at the moment of the
        // change, not into a copy captured here. Every feature that reads ModConfig.get()
        // therefore sees the new value as soon as the callback runs.
        cb("combatTrackerEnabled",  v -> ModConfig.get().combatTrackerEnabled  = v);
        cb("playerTrackerEnabled",  v -> ModConfig.get().playerTrackerEnabled  = v);
        cb("goodGearEnabled",       v -> ModConfig.get().goodGearEnabled       = v);
        cb("voteTrackerEnabled",    v -> ModConfig.get().voteTrackerEnabled    = v);
        cb("kitTimerEnabled",       v -> ModConfig.get().kitTimerEnabled       = v);
        cb("dailyRewardEnabled",    v -> ModConfig.get().dailyRewardEnabled    = v);
        cb("coordsHudEnabled",      v -> ModConfig.get().coordsHudEnabled      = v);
        cb("fpsCounterEnabled",     v -> ModConfig.get().fpsCounterEnabled     = v);
        cb("itemNameTagEnabled",    v -> ModConfig.get().itemNameTagEnabled    = v);
        cb("deathBeaconEnabled",    v -> ModConfig.get().deathBeaconEnabled    = v);
        cb("autoRespawnEnabled",         v -> ModConfig.get().autoRespawnEnabled         = v);
        cb("shopHelperEnabled",          v -> ModConfig.get().shopHelperEnabled          = v);
        cb("crashHelperEnabled",         v -> ModConfig.get().crashHelperEnabled         = v);
        cb("invSellEstimatorEnabled",    v -> ModConfig.get().invSellEstimatorEnabled    = v);
        cb("durabilityWarnerEnabled",    v -> ModConfig.get().durabilityWarnerEnabled    = v);
        // durabilityThreshold goes through cbInt because its property holds an Integer. Reading it
        // through the Boolean-typed cb would not match the field's type.
        cbInt("durabilityThreshold",    v -> ModConfig.get().durabilityThreshold        = v);
        cb("profanityFilterEnabled",     v -> ModConfig.get().profanityFilterEnabled     = v);
        cb("chatTagCleanerEnabled",      v -> ModConfig.get().chatTagCleanerEnabled      = v);
        cb("stripNicksEnabled",          v -> ModConfig.get().stripNicksEnabled          = v);
        cb("hideCrashBroadcast",         v -> ModConfig.get().hideCrashBroadcast         = v);
        cb("hideCoinflipBroadcast",      v -> ModConfig.get().hideCoinflipBroadcast      = v);
        cb("hideItemflipBroadcast",      v -> ModConfig.get().hideItemflipBroadcast      = v);
        cb("hideRankBroadcast",          v -> ModConfig.get().hideRankBroadcast          = v);
        cb("hideStoreBroadcast",         v -> ModConfig.get().hideStoreBroadcast         = v);
        cb("hideLunarBroadcast",         v -> ModConfig.get().hideLunarBroadcast         = v);
        cb("hideTipBroadcast",           v -> ModConfig.get().hideTipBroadcast           = v);
    }

    /** Registers a boolean callback: updates ModConfig + persists on change. */
    private void cb(String name, Consumer<Boolean> setter) {
        // The property is found by name and cast to Boolean, and then the callback is attached. On
        // each change it applies the setter first and saves second, so the file on disk always
        // holds the updated value. Every single toggle saves the whole ModConfig. The callback
        // always returns false.
        Property.<Boolean>recast(getProperty(name)).addCallback(v -> {
            setter.accept(v);
            ModConfig.get().save();
            return false;
        });
    }

    // ── Reverse sync ──────────────────────────────────────────────────────

    /**
     * Updates all property values from ModConfig so the GUI reflects the
     * current state.
     */
    void syncFromModConfig() {
        // ModConfig.get() is read once, and every property below takes its value from that same
        // instance.
        ModConfig cfg = ModConfig.get();
        setProp("omegaAxeEnabled",      cfg.omegaAxeEnabled);
        setProp("combatTrackerEnabled",  cfg.combatTrackerEnabled);
        setProp("playerTrackerEnabled",  cfg.playerTrackerEnabled);
        setProp("goodGearEnabled",       cfg.goodGearEnabled);
        setProp("voteTrackerEnabled",    cfg.voteTrackerEnabled);
        setProp("kitTimerEnabled",       cfg.kitTimerEnabled);
        setProp("dailyRewardEnabled",    cfg.dailyRewardEnabled);
        setProp("coordsHudEnabled",      cfg.coordsHudEnabled);
        setProp("fpsCounterEnabled",     cfg.fpsCounterEnabled);
        setProp("itemNameTagEnabled",    cfg.itemNameTagEnabled);
        setProp("deathBeaconEnabled",         cfg.deathBeaconEnabled);
        setProp("autoRespawnEnabled",         cfg.autoRespawnEnabled);
        setProp("shopHelperEnabled",          cfg.shopHelperEnabled);
        setProp("crashHelperEnabled",         cfg.crashHelperEnabled);
        setProp("invSellEstimatorEnabled",    cfg.invSellEstimatorEnabled);
        setProp("durabilityWarnerEnabled",    cfg.durabilityWarnerEnabled);
        // This is the int counterpart of setProp. It is used because durabilityThreshold is the
        // only int property on the page.
        setPropInt("durabilityThreshold",    cfg.durabilityThreshold);
        setProp("profanityFilterEnabled",     cfg.profanityFilterEnabled);
        setProp("chatTagCleanerEnabled",      cfg.chatTagCleanerEnabled);
        setProp("stripNicksEnabled",          cfg.stripNicksEnabled);
        setProp("hideCrashBroadcast",         cfg.hideCrashBroadcast);
        setProp("hideCoinflipBroadcast",      cfg.hideCoinflipBroadcast);
        setProp("hideItemflipBroadcast",      cfg.hideItemflipBroadcast);
        setProp("hideRankBroadcast",          cfg.hideRankBroadcast);
        setProp("hideStoreBroadcast",         cfg.hideStoreBroadcast);
        setProp("hideLunarBroadcast",         cfg.hideLunarBroadcast);
        setProp("hideTipBroadcast",           cfg.hideTipBroadcast);
    }

    /** Sets a boolean OneConfig property value. */
    private void setProp(String name, boolean value) {
        // The property is looked up by name and its value is replaced with the one from ModConfig.
        // The name must be spelled exactly like the field.
        Property<Boolean> p = Property.recast(getProperty(name));
        p.set(value);
    }

    /** Sets an int OneConfig property value. */
    private void setPropInt(String name, int value) {
        // This does the same as setProp, but the property is cast to Integer for the slider field.
        Property<Integer> p = Property.recast(getProperty(name));
        p.set(value);
    }

    /** Registers an int callback: updates ModConfig + persists on change. */
    private void cbInt(String name, Consumer<Integer> setter) {
        // This mirrors cb for Integer properties: it applies the setter and then saves ModConfig
        // on each change, and it also returns false. Here the recast result is kept in a local
        // typed as Integer, while cb states the Boolean type on the recast call itself.
        Property<Integer> p = Property.recast(getProperty(name));
        p.addCallback(v -> {
            setter.accept(v);
            ModConfig.get().save();
            return false;
        });
    }
}
