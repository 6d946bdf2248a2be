// Stand-in for Minecraft's living entity renderer: the body is drawn only when visible, with the
// render type and tint the renderer chooses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Only players get a name tag, where Minecraft can also show custom-named mobs' tags.
 * forceTransparent is ignored, though Minecraft draws such bodies translucent. submit always
 * passes false for both flags, so here no outline or forced-transparent case arises.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> extends EntityRenderer<T, S> {
    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        extractNameTags(entity, state, partialTick);
    }

    /** Players show their name above them. */
    protected void extractNameTags(Entity entity, EntityRenderState state, float partialTick) {
        state.nameTag = entity instanceof Player ? entity.getName() : null;
    }

    protected boolean isBodyVisible(S state) {
        return !state.isInvisible;
    }

    protected RenderType getRenderType(S state, boolean isBodyVisible, boolean forceTransparent, boolean appearGlowing) {
        Identifier texture = getTextureLocation(state);
        if (isBodyVisible) return RenderTypes.entityCutoutNoCull(texture);
        return appearGlowing ? RenderTypes.outline(texture) : null;
    }

    protected int getModelTint(S state) {
        return -1;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
        boolean bodyVisible = isBodyVisible(state);
        RenderType renderType = getRenderType(state, bodyVisible, false, false);
        if (bodyVisible && renderType != null) {
            collector.submitModel(state.entityName, renderType, getModelTint(state));
        }
        if (state.scoreText != null) collector.submitNameTag(poseStack, new Vec3(0, 2.3, 0), 0xF000F0, state.scoreText, true, 0x40000000, null);
        if (state.nameTag != null) collector.submitNameTag(poseStack, new Vec3(0, state.scoreText != null ? 2.55 : 2.3, 0), 0xF000F0, state.nameTag, true, 0x40000000, null);
    }
}
