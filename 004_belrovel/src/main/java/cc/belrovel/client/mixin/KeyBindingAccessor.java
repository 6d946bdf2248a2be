package cc.belrovel.client.mixin;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private static registries in {@link class_304} so the module
 * can enumerate and reassign bindings.
 */
@Environment( EnvType.CLIENT )
@Mixin( class_304.class )
public interface KeyBindingAccessor {

	/**
	 * Maps binding ids to bindings; PresetManager uses these ids as the JSON keys.
	 */
	@Accessor( "field_1657" )
	static Map<String, class_304> getAllKeyBindings() {
		// Mixin replaces the body at runtime; reaching this line means the accessor was not
		// applied.
		throw new AssertionError();
	}

	/**
	 * Lookup from key to the single binding that owns it.
	 */
	@Accessor( "field_1658" )
	static Map<class_3675.class_306, class_304> getKeyToBindings() {
		throw new AssertionError();
	}
}
