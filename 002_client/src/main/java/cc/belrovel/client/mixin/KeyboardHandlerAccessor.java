/*
 * Lets callers run KeyboardHandler's processF3 with a key code and get back its boolean result.
 */
package cc.belrovel.client.mixin;

import net.minecraft.client.KeyboardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(KeyboardHandler.class)
public interface KeyboardHandlerAccessor {
    @Invoker("processF3")
    boolean invokeProcessF3(int keyCode);
}
