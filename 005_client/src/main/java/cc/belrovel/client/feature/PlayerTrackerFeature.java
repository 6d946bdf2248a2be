/*
 * Each frame, while the feature is enabled and the configured name set is non-empty, walks the
 * loaded players other than the local one and, for each whose display name is in that set, submits
 * a beacon beam, a blinking box outline and a name tag to the level's render collector. All three
 * are placed at offsets from the camera position. The static helpers edit the same config set that
 * the render callback reads; adding always saves, while removing saves only when the name was
 * present.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.config.ModConfig;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

public class PlayerTrackerFeature {

    private static final int BEAM_COLOR  = 0x00FFFF;   // cyan
    /**
     * Passed as the beam's height argument, with the beam starting at the player's feet (y offset
     * 0).
     */
    private static final int BEAM_HEIGHT = 400;

    public static void register() {

        // ── World-space rendering via COLLECT_SUBMITS ──────────────────────
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            // Checked before touching the client, so turning the feature off skips all per-frame
            // work.
            if (!ModConfig.get().playerTrackerEnabled) return;

            Minecraft mc = Minecraft.getInstance();
            // No level or local player exists on menu and loading screens.
            if (mc.level == null || mc.player == null) return;

            ModConfig config = ModConfig.get();
            if (config.trackedPlayerNames.isEmpty()) return;

            var collector = ctx.submitNodeCollector();
            var poseStack = ctx.poseStack();
            CameraRenderState cam    = ctx.levelState().cameraRenderState;
            Vec3              camPos = cam.pos;
            // The modulo keeps the animation time small before the float conversion, e.g. game
            // time 1,000,001 becomes 1.0, which avoids float rounding on large tick counts.
            float             time   = mc.level.getGameTime() % 40L;
            // Flips every 400 ms (0–399 true, 400–799 false), giving one 800 ms cycle shared by
            // the box colour and the tag background.
            boolean           blink  = (System.currentTimeMillis() / 400) % 2 == 0;

            for (Player player : mc.level.players()) {
                if (player == mc.player) continue;

                String name = player.getName().getString();
                // Only names in the configured set are drawn; every other player is skipped.
                if (!config.trackedPlayerNames.contains(name)) continue;

                double dx, dy, dz;

                // ── Beacon beam at feet ────────────────────────────────────
                dx = player.getX() - camPos.x;
                // Offsets from the camera, reused by the beam, the box and the tag.
                dy = player.getY() - camPos.y;
                dz = player.getZ() - camPos.z;

                poseStack.pushPose();
                // The beam is laid out inside a one-block cell centred at +0.5, so shifting back
                // half a block centres it on the player's position.
                poseStack.translate(dx - 0.5, dy, dz - 0.5);
                BeaconRenderer.submitBeaconBeam(
                        poseStack, collector,
                        BeaconRenderer.BEAM_LOCATION,
                        0.2f, time, 0, BEAM_HEIGHT,
                        BEAM_COLOR,
                        0.07f, 0.10f
                );
                // Each push has a matching pop, so no translation leaks into the next submission
                // or the next player.
                poseStack.popPose();

                // ── Bounding box outline ───────────────────────────────────
                poseStack.pushPose();
                poseStack.translate(dx, dy, dz);

                // Pads the hitbox by 0.4 on each side: a width of 0.6 gives hw 0.7, a height of
                // 1.8 gives top 2.2, and the box starts 0.2 below the feet.
                float hw  = player.getBbWidth() / 2.0f + 0.4f;
                float top = player.getBbHeight() + 0.4f;
                var   box = new AABB(-hw, -0.2, -hw, hw, top, hw);
                // Alternates between two colours in step with the blink.
                int   c   = blink ? 0xFF00FFFF : 0xFF0088FF;

                collector.submitShapeOutline(
                        poseStack,
                        Shapes.create(box),
                        RenderTypes.LINES,
                        c,
                        8.0f,
                        false
                );
                poseStack.popPose();

                // ── Name tag ───────────────────────────────────────────────
                Component label = Component.literal("[ TRACKED: " + name + " ]");
                // Camera-relative, like the beam and box.
                Vec3 tagPos = new Vec3(
                        dx,
                        dy + player.getBbHeight() + 0.5,
                        dz
                );

                // The tag position is passed as a vector rather than as a translation, so the
                // stack is left unchanged.
                poseStack.pushPose();
                collector.submitNameTag(
                        poseStack,
                        tagPos,
                        0xF000F0,
                        label,
                        true,
                        blink ? 0xC0003355 : 0xC0001133,
                        cam
                );
                poseStack.popPose();
            }
        });
    }

    // ── Config helpers ────────────────────────────────────────────────────────

    public static void addPlayer(String name) {
        // Adding a name that is already present leaves the set as it was, but the config is still
        // saved.
        ModConfig.get().trackedPlayerNames.add(name);
        ModConfig.get().save();
    }

    public static boolean removePlayer(String name) {
        // Saves only when a name was actually removed; the return value tells the caller whether
        // the name was tracked.
        boolean removed = ModConfig.get().trackedPlayerNames.remove(name);
        if (removed) ModConfig.get().save();
        return removed;
    }

    public static Set<String> getTracked() {
        return ModConfig.get().trackedPlayerNames;
    }
}
