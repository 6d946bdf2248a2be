/*
 * Records where the local player died and draws a red beacon beam and a floating "Death Location"
 * label there. The tick callback detects the change from alive to dead and writes the coordinates
 * to ModConfig, so the location survives restarts. The level-render callback reads those fields
 * every frame and submits the beam and name tag relative to the camera. No dimension is stored, so
 * the beacon appears at those coordinates in whatever level is loaded.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DeathBeaconFeature {

    /**
     * The beam extends from the death height up this many blocks.
     */
    private static final int BEAM_HEIGHT = 400;
    private static final int BEAM_COLOR  = 0xFF0000; // red

    /**
     * Edge detection: without it, every tick on the death screen would rewrite and save the
     * location.
     */
    private static boolean wasDeadLastTick = false;

    public static void register() {

        // ── Tick: save death position ─────────────────────────────────────────
        PPGuard.tick(mc -> {
            if (mc.player == null) return;

            Player player   = mc.player;
            // Treats zero health as dead as well as the entity's own dying state.
            boolean isDead  = player.isDeadOrDying() || player.getHealth() <= 0;

            // Only the first dead tick stores a position; a later death overwrites the previous
            // one.
            if (isDead && !wasDeadLastTick) {
                ModConfig cfg = ModConfig.get();
                cfg.deathX           = player.getX();
                cfg.deathY           = player.getY();
                cfg.deathZ           = player.getZ();
                // Once set, this flag stays true here; only the coordinates change on later
                // deaths.
                cfg.hasDeathLocation = true;
                cfg.save();
            }

            // Updated every tick so that respawning re-arms the next death capture.
            wasDeadLastTick = isDead;
        });

        // Runs each frame while the level is collecting render submissions.
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            ModConfig cfg = ModConfig.get();
            if (!cfg.deathBeaconEnabled)    return;
            if (!cfg.hasDeathLocation)      return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;

            SubmitNodeCollector collector = ctx.submitNodeCollector();
            PoseStack           poseStack  = ctx.poseStack();

            // Camera info for relative positioning
            CameraRenderState cameraState = ctx.levelState().cameraRenderState;
            // Positions are converted to camera-relative offsets because the pose stack is in
            // camera space.
            Vec3 cam = cameraState.pos;

            double dx = cfg.deathX - cam.x;
            double dy = cfg.deathY - cam.y;
            double dz = cfg.deathZ - cam.z;

            // Animation time (drives beam spin)
            float animTime = (float) (mc.level.getGameTime() % 40);

            // ── Beam ──────────────────────────────────────────────────────────
            poseStack.pushPose();
            // The game-time modulo 40 above makes the spin repeat every 40 ticks. Shifting x and z
            // by half a block places the beam's centre on the recorded position.
            poseStack.translate(dx - 0.5, dy, dz - 0.5);

            // Radii and insets are the arguments named in the trailing comments; minY 0 and maxY
            // BEAM_HEIGHT are offsets from the translated origin.
            BeaconRenderer.submitBeaconBeam(
                    poseStack,
                    collector,
                    BeaconRenderer.BEAM_LOCATION,
                    0.2f,                 // beamRadius
                    animTime,             // animTime (drives spin)
                    0,                    // minY
                    BEAM_HEIGHT,          // maxY
                    BEAM_COLOR,           // colour  (0xFF0000 = red)
                    0.08f,                // coreInset  — inner solid core
                    0.12f                 // outerInset — pillar outer boundary
            );
            // Popping restores the pose so the name tag is not offset by the beam translation.
            poseStack.popPose();

            // ── Floating name tag "Death Location" ────────────────────────────
            Vec3 labelPos = new Vec3(dx, dy + 3.5, dz);
            Component label = Component.literal("☠ Death Location");

            poseStack.pushPose();
            // The tag sits 3.5 blocks above the death position and receives the camera state to
            // face the viewer.
            collector.submitNameTag(
                    poseStack,
                    labelPos,
                    15728880,
                    label,
                    true,
                    0xC0550000, // dark red background
                    cameraState
            );
            poseStack.popPose();
        });
    }
}
