// Stand-in for Minecraft's value output: writes values into a compound tag through their codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /** A null value writes no key. */
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) tag.put(key, codec.encode(value));
    }
}
