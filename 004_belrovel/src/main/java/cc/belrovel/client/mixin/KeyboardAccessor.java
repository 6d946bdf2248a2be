/*
 * Exposes class_309's method_1468 as invokeProcessF3, so callers can pass an int key and read the
 * boolean it returns.
 */
package cc.belrovel.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment( EnvType.CLIENT )
@Mixin( class_309.class )
public interface KeyboardAccessor {

	@Invoker( "method_1468" )
	boolean invokeProcessF3( int key );
}
