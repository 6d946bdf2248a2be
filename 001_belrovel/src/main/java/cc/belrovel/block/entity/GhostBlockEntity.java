/*
 * Stores the block state a ghost replaced, keeps it across saves and sends it to clients so the
 * renderer can draw it. The server sets it through setOriginalState, which marks the entity
 * changed and asks the chunk manager to resend this position. Clients then get the value from
 * either the initial chunk data or the update packet, and both are built under the same key that
 * saving uses.
 */
package cc.belrovel.block.entity;

import cc.belrovel.registry.ModBlockEntities;

import net.minecraft.class_11362;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_8942;

import org.jetbrains.annotations.Nullable;

public class GhostBlockEntity extends class_2586 {
    private static final String KEY = "OriginalState";

    @Nullable private class_2680 originalState;

    public GhostBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.GHOST_BLOCK, pos, state);
    }

    @Nullable
    public class_2680 getOriginalState() {
        return originalState;
    }

    public void setOriginalState(@Nullable class_2680 state) {
        this.originalState = state;
        // Marks the entity dirty so the new value is saved. The resend below runs only on a server
        // world, so a call on the client or before the entity has a world just stores the value.
        method_5431();
        class_1937 world = method_10997();
        if (world instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(method_11016());
        }
    }

    @Override
    protected void method_11007(class_11372 view) {
        view.method_71477(KEY, class_2680.field_24734, originalState);
    }

    @Override
    protected void method_11014(class_11368 view) {
        // A missing key yields null, which the renderer treats as nothing to draw.
        originalState = view.method_71426(KEY, class_2680.field_24734).orElse(null);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Chunk-load payload holding only the original state, written the same way as
        // method_11007, so clients that load the chunk see the ghost's look.
        class_11362 view = class_11362.method_71459(class_8942.field_60348, registries);
        view.method_71477(KEY, class_2680.field_24734, originalState);
        return view.method_71475();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
