// Stand-in for Minecraft's beacon renderer: submits a beam of a colour from minY to maxY at the
// pose's position.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class BeaconRenderer {
    public static final Identifier BEAM_LOCATION = Identifier.withDefaultNamespace("textures/entity/beacon_beam.png");

    public static void submitBeaconBeam(PoseStack poseStack, SubmitNodeCollector collector, Identifier texture, float beamRadius,
                                        float animTime, int minY, int maxY, int color, float coreInset, float outerInset) {
        collector.submitCustomGeometry(poseStack, new RenderType("beacon_beam", texture),
                String.format("beam 0x%06X y %d to %d", color & 0xFFFFFF, minY, maxY));
    }
}
