// Stand-in for Minecraft's submission storage: each submission is recorded as one printed line.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Each submission becomes one text line in lines, not a queued draw. Posed positions are shifted
 * back by camera into world coordinates, and each quad is placed at the midpoint of its corners 0
 * and 2.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<String> lines = new ArrayList<>();
    /** The camera position: posed submissions are camera-relative and printed in world coordinates. */
    public Vec3 camera = new Vec3(0, 0, 0);

    @Override
    public void submitModel(String model, RenderType renderType, int tint) {
        lines.add(String.format("model %s %s 0x%08X", model, renderType.name(), tint));
    }

    @Override
    public void submitNameTag(PoseStack poseStack, Vec3 pos, int light, Component text, boolean seeThrough, int backgroundColor,
                              CameraRenderState cameraState) {
        Vec3 at = poseStack.translation().add(pos.x + camera.x, pos.y + camera.y, pos.z + camera.z);
        lines.add(String.format("nametag %s at %s background 0x%08X", text.getString(), at, backgroundColor));
    }

    @Override
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
                                   boolean seeThrough) {
        Vec3 at = poseStack.translation().add(camera.x, camera.y, camera.z);
        lines.add(String.format("outline %s color 0x%08X", shape.bounds().move(at), color));
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, String what) {
        lines.add(what + " at " + poseStack.translation().add(camera.x, camera.y, camera.z));
    }

    /** One line a quad: its face, its sprite and its centre. */
    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        renderer.render(poseStack.translation(), (pose, quad, instance) -> lines.add("quad " + quad.direction().getSerializedName() + " "
                + quad.materialInfo().sprite() + " at " + pose.add(camera.x + (quad.position0().x + quad.position2().x) / 2,
                camera.y + (quad.position0().y + quad.position2().y) / 2, camera.z + (quad.position0().z + quad.position2().z) / 2)));
    }
}
