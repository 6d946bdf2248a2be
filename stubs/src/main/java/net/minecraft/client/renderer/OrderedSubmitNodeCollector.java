// Stand-in for Minecraft's submission collector: what a frame draws in the world.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface OrderedSubmitNodeCollector {
    void submitModel(String model, RenderType renderType, int tint);

    void submitNameTag(PoseStack poseStack, Vec3 pos, int light, Component text, boolean seeThrough, int backgroundColor,
                       CameraRenderState camera);

    void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
                            boolean seeThrough);

    /** What is drawn, in words, at the pose's position. */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, String what);

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);
}
