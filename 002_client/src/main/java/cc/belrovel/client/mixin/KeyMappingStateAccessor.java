/*
 * Lets code cast a KeyMapping to this interface to read and overwrite its pressed flag and click
 * count, and to read its default key.
 */
package cc.belrovel.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingStateAccessor {
    /**
     * Both ExtraPressed accessors read or write the isDown field.
     */
    @Accessor("isDown")
    boolean isExtraPressed();

    @Accessor("isDown")
    void setExtraPressed(boolean pressed);

    @Accessor("clickCount")
    int getClickCount();

    @Accessor("clickCount")
    void setClickCount(int count);

    @Accessor("defaultKey")
    InputConstants.Key kboGetDefaultKey();
}
