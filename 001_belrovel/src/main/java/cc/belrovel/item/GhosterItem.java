/*
 * Turns the clicked block into a ghost block that remembers what it was. Air, existing ghosts and
 * unbreakable blocks are refused. Otherwise the server swaps in the ghost block and hands the old
 * state to its entity, while the client only reports success.
 */
package cc.belrovel.item;

import cc.belrovel.block.entity.GhostBlockEntity;
import cc.belrovel.registry.ModBlocks;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public class GhosterItem extends class_1792 {
    public GhosterItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 existing = world.method_8320(pos);

        if (existing.method_26215() || existing.method_27852(ModBlocks.GHOST_BLOCK)) {
            return class_1269.field_5811;
        }

        // Unbreakable blocks cannot be turned into ghosts
        if (existing.method_26214(world, pos) < 0) {
            return class_1269.field_5814;
        }

        // Only the server changes the world, and flag value 3 notifies neighbours and clients. The
        // original state is set afterwards because the entity exists only once the ghost block is
        // placed.
        if (!world.method_8608()) {
            world.method_8652(pos, ModBlocks.GHOST_BLOCK.method_9564(), 3);
            if (world.method_8321(pos) instanceof GhostBlockEntity be) {
                be.setOriginalState(existing);
            }
        }

        return world.method_8608() ? class_1269.field_5812 : class_1269.field_21466;
    }
}
