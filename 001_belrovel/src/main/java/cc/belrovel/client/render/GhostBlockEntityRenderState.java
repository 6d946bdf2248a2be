/*
 * Client-only snapshot of a ghost's original state, copied from the block entity in method_74331
 * and read in method_3569.
 */
package cc.belrovel.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11954;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class GhostBlockEntityRenderState extends class_11954 {
    @Nullable public class_2680 originalState;
}
