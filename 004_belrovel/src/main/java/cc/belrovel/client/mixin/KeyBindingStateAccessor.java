package cc.belrovel.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the private {@link class_304} fields and method that the mod
 * needs to read and write directly.
 */
@Environment( EnvType.CLIENT )
@Mixin( class_304.class )
public interface KeyBindingStateAccessor {

	/** {@code pressed} state of the binding. */
	@Accessor( "field_1653" ) boolean isExtraPressed();
	/**
	 * Writes the pressed flag directly, without going through the press handlers.
	 */
	@Accessor( "field_1653" ) void setExtraPressed( boolean pressed );

	/** {@code timesPressed} click counter. */
	@Accessor( "field_1661" ) int getTimesPressed();
	/**
	 * Changes the pending click count that the binding's click checks consume.
	 */
	@Accessor( "field_1661" ) void setTimesPressed( int times );

	/** {@code defaultKey} — the class_3675.class_306 this binding was created with; used to restore defaults. */
	@Accessor( "field_1654" ) class_3675.class_306 kboGetDefaultKey();

	/** {@code reset()} of the binding's press state. */
	@Invoker( "method_1425" ) void invokeReset();
}
