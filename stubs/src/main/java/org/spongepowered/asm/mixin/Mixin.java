// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a mixin class or accessor interface; applied by the agent to its target class(es). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mixin {
    /** Target classes. */
    Class<?>[] value() default {};

    /** Target classes by name, for targets that cannot be referenced. */
    String[] targets() default {};

    /** Mixins of one target are applied in ascending priority. */
    int priority() default 1000;
}
