/*
 * Client entry point. It loads the saved config, starts server detection, sets up the settings
 * integration and the /pphelper command, then lets each feature hook its own events. This method
 * only does one-time registration at client start.
 */
package cc.belrovel.client;

import cc.belrovel.client.command.PPHelperCommand;
import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.feature.AutoRespawnFeature;
import cc.belrovel.client.feature.ChatFilterFeature;
import cc.belrovel.client.feature.CombatTrackerFeature;
import cc.belrovel.client.feature.CoordHudFeature;
import cc.belrovel.client.feature.CrashHelperFeature;
import cc.belrovel.client.feature.DailyRewardFeature;
import cc.belrovel.client.feature.DeathBeaconFeature;
import cc.belrovel.client.feature.DurabilityWarnerFeature;
import cc.belrovel.client.feature.FpsCounterFeature;
import cc.belrovel.client.feature.GoodGearFeature;
import cc.belrovel.client.feature.InvSellEstimatorFeature;
import cc.belrovel.client.feature.ItemNameTagFeature;
import cc.belrovel.client.feature.KitTimerFeature;
import cc.belrovel.client.feature.OmegaAxeFeature;
import cc.belrovel.client.feature.PlayerTrackerFeature;
import cc.belrovel.client.feature.PlotBookmarkFeature;
import cc.belrovel.client.feature.ShopHelperFeature;
import cc.belrovel.client.feature.ShopSetupHelperFeature;
import cc.belrovel.client.feature.TabCompleteFeature;
import cc.belrovel.client.feature.VoteTrackerFeature;
import cc.belrovel.client.oneconfig.OneConfigIntegration;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PPHelperClient implements ClientModInitializer {

    public static final String MOD_ID = "pphelper";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Loaded first because ModConfig.get() returns null until load has run, and the
        // registrations below may read settings.
        ModConfig.load();
        // Server detection is hooked before any feature, so the join and disconnect listeners that
        // set the server flag already exist when features register.
        ServerChecker.register();
        OneConfigIntegration.init();
        PPHelperCommand.register();

        // Listeners on the same Fabric event are invoked in the order they were registered. If
        // several features hook one event, reordering these lines changes which feature sees a
        // message or draws first.
        OmegaAxeFeature.register();
        CombatTrackerFeature.register();
        GoodGearFeature.register();
        PlayerTrackerFeature.register();
        PlotBookmarkFeature.register();
        CoordHudFeature.register();
        AutoRespawnFeature.register();
        FpsCounterFeature.register();
        DeathBeaconFeature.register();
        VoteTrackerFeature.register();
        KitTimerFeature.register();
        ShopHelperFeature.register();
        CrashHelperFeature.register();
        ItemNameTagFeature.register();
        DailyRewardFeature.register();
        ChatFilterFeature.register();
        DurabilityWarnerFeature.register();
        ShopSetupHelperFeature.register();
        TabCompleteFeature.register();
        InvSellEstimatorFeature.register();

        LOGGER.info("[PPHelper] Loaded for PurplePrison!");
    }
}
