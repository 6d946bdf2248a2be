package cc.belrovel.client.oneconfig;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Entry point for the optional OneConfig integration.
 */
public class OneConfigIntegration {

    /**
     * Set once by init() and never cleared; null means the integration is inactive.
     */
    private static PPHelperOneConfig instance;

    /**
     * Registers the OneConfig tree if OneConfig is installed.
     * Safe to call unconditionally — does nothing when OneConfig is absent.
     */
    public static void init() {
        // Only this line touches the OneConfig-backed class, so nothing here needs OneConfig
        // classes when the "oneconfig" mod id is absent.
        if (!FabricLoader.getInstance().isModLoaded("oneconfig")) return;
        instance = new PPHelperOneConfig();
    }

    /**
     * Syncs all settings from ModConfig to OneConfig so the GUI reflects
     * current values. Does nothing when the integration is not loaded.
     */
    public static void syncFromModConfig() {
        // instance stays null when init() was never called or OneConfig is missing, so a sync is
        // then skipped.
        if (instance == null) return;
        instance.syncFromModConfig();
    }

    /**
     * True only after init() ran with OneConfig present.
     */
    public static boolean isLoaded() {
        return instance != null;
    }
}
