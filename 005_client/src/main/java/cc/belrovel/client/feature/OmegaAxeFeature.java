/*
 * Flags other players seen holding an axe and highlights them while they are loaded. The tick
 * callback adds the UUID of each other player holding an axe in either hand to the config's
 * tracked entries, together with the player's name at that moment, and saves the config. The
 * world-render callback draws a pulsing outline box and a warning name tag for each tracked player
 * in the level, and the HUD callback lists them with their distances. Tracking lives in the saved
 * config, so it lasts beyond the session and is undone only by clearAll.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Omega Axe Player Detector.
 *
 * Per-player UUID tracking: when another loaded player holds an axe, their UUID
 * is added to the tracked list in the saved config. Tracked players currently
 * loaded in the level get an outline, a warning name tag and a HUD entry.
 */
public class OmegaAxeFeature {

    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath("pphelper", "omega_axe_hud");

    public static void register() {
        // === TICK: add newly-seen axe holders to the tracked UUID set ===
        PPGuard.tick(client -> {
            if (!ModConfig.get().omegaAxeEnabled) return;
            if (client.level == null || client.player == null) return;

            ModConfig config = ModConfig.get();
            for (Player player : client.level.players()) {
                // The local player is skipped, so holding an axe yourself never adds your own
                // UUID.
                if (player == client.player) continue;
                boolean holdsAxe = player.getMainHandItem().is(ItemTags.AXES)
                        || player.getOffhandItem().is(ItemTags.AXES);
                if (!holdsAxe) continue;

                String uuidStr = player.getUUID().toString();
                // Only a first sighting writes and saves, so the config is not saved every tick
                // while a tracked player keeps holding the axe. The stored name comes from that
                // first sighting and is not refreshed later.
                if (!config.omegaAxePlayerUuids.contains(uuidStr)) {
                    config.omegaAxePlayerUuids.add(uuidStr);
                    config.omegaAxePlayerNames.put(uuidStr, player.getName().getString());
                    config.save();
                }
            }
        });

        // === ESP: render outline + nametag for every tracked player currently in this world ===
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            if (!ModConfig.get().omegaAxeEnabled) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;
            ModConfig config = ModConfig.get();
            // Returns before any per-player work when nothing is tracked.
            if (config.omegaAxePlayerUuids.isEmpty()) return;

            SubmitNodeCollector collector = ctx.submitNodeCollector();
            PoseStack poseStack = ctx.poseStack();
            CameraRenderState cameraState = ctx.levelState().cameraRenderState;
            Vec3 camPos = cameraState.pos;

            long now = System.currentTimeMillis();
            // The outline color flips every 400 ms, alternating between even and odd 400 ms
            // buckets.
            boolean pulse = (now / 400) % 2 == 0;
            int espColor = pulse ? 0xFFFF2020 : 0xFFFF8800;

            for (Player player : mc.level.players()) {
                if (player == mc.player) continue;
                String uuidStr = player.getUUID().toString();
                if (!config.omegaAxePlayerUuids.contains(uuidStr)) continue;

                // Per-player ESP box
                double dx = player.getX() - camPos.x;
                // Offsets are taken from the camera position; the box is built around the origin
                // and then moved by this offset.
                double dy = player.getY() - camPos.y;
                double dz = player.getZ() - camPos.z;
                // Adds padding around the hitbox: a 0.6 × 1.8 player gives w = 0.9 and h = 2.4, so
                // the box spans -0.9 to 0.9 horizontally and -0.3 to 2.4 vertically from the feet.
                float w = player.getBbWidth() / 2f + 0.6f;
                float h = player.getBbHeight() + 0.6f;
                AABB localBox = new AABB(-w, -0.3, -w, w, h, w);

                // Push and pop confine the translation to this player's box, so it does not carry
                // over to the next player.
                poseStack.pushPose();
                poseStack.translate(dx, dy, dz);
                collector.submitShapeOutline(poseStack, Shapes.create(localBox),
                        RenderTypes.LINES, espColor, 12.0f, false);
                poseStack.popPose();

                // Nametag
                String name = player.getName().getString();
                Component warning = Component.literal("!!! OMEGA AXE: " + name + " !!!");
                // The tag sits 0.8 above the hitbox top, camera-relative like the box.
                Vec3 tagPos = new Vec3(dx, dy + player.getBbHeight() + 0.8, dz);
                // The tag position is already camera-relative, so no translate is applied between
                // this push and pop.
                poseStack.pushPose();
                collector.submitNameTag(poseStack, tagPos, 0xF000F0, warning, true,
                        pulse ? 0xC0880000 : 0xC0440000, cameraState);
                poseStack.popPose();
            }
        });

        // === HUD: text list of currently-loaded tracked players ===
        PPGuard.hud(HUD_ID, (extractor, deltaTracker) -> {
            if (!ModConfig.get().omegaAxeEnabled) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;
            ModConfig config = ModConfig.get();
            if (config.omegaAxePlayerUuids.isEmpty()) return;

            Font font = mc.font;
            long now = System.currentTimeMillis();
            // The HUD pulses every 500 ms, independently of the 400 ms outline pulse.
            boolean pulse = (now / 500) % 2 == 0;

            List<String> present = new ArrayList<>();
            for (Player p : mc.level.players()) {
                if (p == mc.player) continue;
                String uuidStr = p.getUUID().toString();
                if (config.omegaAxePlayerUuids.contains(uuidStr)) {
                    // Distance in blocks from the local player, rounded by %.0f; for example, 23.6
                    // shows as [24m].
                    double dist = mc.player.distanceTo(p);
                    present.add(String.format("%s  [%.0fm]", p.getName().getString(), dist));
                }
            }
            // Tracked players not loaded in the level are not listed; if none are loaded, nothing
            // is drawn, not even the header.
            if (present.isEmpty()) return;

            int headerColor = pulse ? 0xFFFF2020 : 0xFFFF9000;
            int nameColor = pulse ? 0xFFFF5555 : 0xFFFFAA00;
            // A fixed top-left block at x 4, y 70, with one row per 10 px below the header.
            int x = 4, y = 70;
            extractor.text(font, "!!! OMEGA AXE PLAYERS !!!", x, y, headerColor, true);
            y += 10;
            for (String line : present) {
                extractor.text(font, line, x, y, nameColor, true);
                y += 10;
            }
        });
    }

    /** Wipe the tracked list and save the config. */
    public static void clearAll() {
        // Clears UUIDs and names together so the two stay in step, then saves the config.
        ModConfig config = ModConfig.get();
        config.omegaAxePlayerUuids.clear();
        config.omegaAxePlayerNames.clear();
        config.save();
    }

    /** Total number of tracked players. */
    public static int getCount() {
        // Counts every tracked UUID, whether or not that player is loaded in the level.
        return ModConfig.get().omegaAxePlayerUuids.size();
    }
}
