/*
 * Exposes KeyMapping's static ALL map, keyed by string, and its MAP, keyed by InputConstants.Key,
 * through Mixin accessors.
 */
package cc.belrovel.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    // Static accessor bodies are replaced by Mixin at runtime.
    @Accessor("ALL")
    static Map<String, KeyMapping> getAllKeyMappings() {
        // Reached only if Mixin did not apply the accessor, so it fails loudly rather than
        // returning null.
        throw new AssertionError();
    }

    @Accessor("MAP")
    static Map<InputConstants.Key, KeyMapping> getKeyToMappings() {
        throw new AssertionError();
    }
}
