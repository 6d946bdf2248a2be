/*
 * Defines a block that carries a GhostBlockEntity and hands its look to that entity, whose
 * renderer draws the model of the block the ghost replaced.
 */
package cc.belrovel.block;

import cc.belrovel.block.entity.GhostBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class GhostBlock extends class_2237 {
    /**
     * Codec built from the settings-only constructor and returned by method_53969 for block
     * serialization.
     */
    public static final MapCodec<GhostBlock> CODEC = class_4970.method_54094(GhostBlock::new);

    public GhostBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends GhostBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placed ghost gets a fresh entity whose original state stays null until
        // setOriginalState runs.
        return new GhostBlockEntity(pos, state);
    }
}
