// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Injection point: "HEAD", "TAIL" (before the last return) or "RETURN" (before every return). */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface At {
    // This stub has only value(); Mixin's At also has target, ordinal and shift.
    String value();
}
