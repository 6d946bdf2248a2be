// Stand-in for Mojang's codec: turns a value into a tag and back.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /**
     * Unlike Mojang's Codec, this works on tags directly, without DynamicOps or DataResult.
     */
    Tag encode(A value);

    A decode(Tag tag);
}
