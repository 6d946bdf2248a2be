/*
 * Hooks three static methods of class_304 and forwards their arguments to MultiKeyFixer after each
 * one finishes. The two key handlers pass the key together with the binding that field_1658 maps
 * it to, which is null when no binding uses that key. The method_1426 hook passes the whole
 * field_1657 map to rebuildMap. Because the injections sit at TAIL, MultiKeyFixer always sees the
 * state the original method left behind.
 */
package cc.belrovel.client.mixin;

import cc.belrovel.client.MultiKeyFixer;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment( EnvType.CLIENT )
@Mixin( value = class_304.class, priority = 10000 )
public abstract class KeyBindingMultiMixin {

	@Final @Shadow private static Map<String, class_304> field_1657;
	@Final @Shadow private static Map<class_3675.class_306, class_304> field_1658;

	@Inject( method = "method_1420", at = @At("TAIL") )
	private static void kbo$onKeyPressed( class_3675.class_306 key, CallbackInfo ci ) {
		MultiKeyFixer.onKeyPressed( key, field_1658.get( key ) );
	}

	@Inject( method = "method_1416", at = @At("TAIL") )
	private static void kbo$setKeyPressed( class_3675.class_306 key, boolean pressed, CallbackInfo ci ) {
		MultiKeyFixer.setKeyPressed( key, pressed, field_1658.get( key ) );
	}

	@Inject( method = "method_1426", at = @At("TAIL") )
	private static void kbo$updateKeysByCode( CallbackInfo ci ) {
		MultiKeyFixer.rebuildMap( field_1657 );
	}
}
