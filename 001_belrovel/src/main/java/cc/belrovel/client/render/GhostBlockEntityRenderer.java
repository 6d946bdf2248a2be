/*
 * Draws a ghost block on the client as the model of the state it replaced. method_74331 copies the
 * stored original state into the render state. method_3569 then gathers every quad of that state's
 * model and submits a callback that emits them with the block's light and per-quad tint. Nothing
 * is drawn when no original state is stored or its model yields no quads.
 */
package cc.belrovel.client.render;

import cc.belrovel.block.entity.GhostBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_324;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_5614;
import net.minecraft.class_5819;
import net.minecraft.class_773;
import net.minecraft.class_777;
import net.minecraft.class_827;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class GhostBlockEntityRenderer implements class_827<GhostBlockEntity, GhostBlockEntityRenderState> {
    public GhostBlockEntityRenderer(class_5614.class_5615 context) {}

    @Override
    public GhostBlockEntityRenderState method_74335() {
        return new GhostBlockEntityRenderState();
    }

    @Override
    public void method_74331(GhostBlockEntity blockEntity, GhostBlockEntityRenderState state,
                             float tickProgress, class_243 cameraPos,
                             @Nullable class_11683.class_11792 crumblingOverlay) {
        // Fills the base fields, including position and light, that method_3569 reads later,
        // before the original state is added.
        class_11954.method_74399(blockEntity, state, crumblingOverlay);
        state.originalState = blockEntity.getOriginalState();
    }

    @Override
    public void method_3569(GhostBlockEntityRenderState state, class_4587 matrices,
                            class_11659 queue, class_12075 cameraState) {
        class_2680 original = state.originalState;
        if (original == null) return;

        class_310 client = class_310.method_1551();
        class_1937 world = client.field_1687;
        class_2338 pos = state.field_62673;
        class_773 models = client.method_1554().method_4743();
        class_1087 blockStateModel = models.method_3335(original);

        // Seeded from the packed position, so a model with random parts picks the same parts every
        // frame at that position.
        class_5819 random = class_5819.method_43049(pos.method_10063());
        int light = state.field_62676;
        int overlay = class_4608.field_21444;

        // Collect the quads of every model part, culled faces included
        List<class_777> allQuads = new ArrayList<>();
        for (class_10889 part : blockStateModel.method_68512(random)) {
            for (class_2350 dir : class_2350.values()) {
                allQuads.addAll(part.method_68509(dir));
            }
            // The null-direction list holds the quads not tied to any side; without it those faces
            // would be missing even though all six directions are read.
            allQuads.addAll(part.method_68509(null));
        }

        if (allQuads.isEmpty()) return;

        List<class_777> quads = List.copyOf(allQuads);
        class_2680 tintState = original;
        class_1921 layer = class_4696.method_23683(original);

        // The push is always balanced by the pop in finally, even if submitting throws.
        matrices.method_22903();
        try {
            queue.method_73483(matrices, layer, (entry, consumer) ->
                    emitQuads(world, pos, consumer, entry, quads, tintState, light, overlay));
        } finally {
            matrices.method_22909();
        }
    }

    private static void emitQuads(@Nullable class_1937 world, class_2338 pos, class_4588 consumer,
                                  class_4587.class_4665 entry, List<class_777> quads,
                                  class_2680 tintState, int light, int overlay) {
        class_324 colors = class_310.method_1551().method_1505();
        for (class_777 quad : quads) {
            float r = 1f, g = 1f, b = 1f;
            // Untinted quads, and every quad when the world is null, stay white (1, 1, 1), which
            // leaves the texture colour unchanged.
            if (quad.method_3360() && world != null) {
                int c = colors.method_1697(tintState, world, pos, quad.comp_3722());
                // Splits the packed colour into channels and ignores bits above 23. For example, c
                // = 0x48B518 gives r = 72/255 ≈ 0.28, g = 181/255 ≈ 0.71 and b = 24/255 ≈ 0.09.
                r = ((c >> 16) & 255) / 255f;
                g = ((c >> 8) & 255) / 255f;
                b = (c & 255) / 255f;
            }
            // Alpha is fixed at 1, and every quad uses the same light and overlay values.
            consumer.method_22919(entry, quad, r, g, b, 1f, light, overlay);
        }
    }
}
