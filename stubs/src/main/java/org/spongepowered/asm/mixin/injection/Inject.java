// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Calls the annotated handler at the given points of the named target method(s). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Inject {
    /** Target methods, by name or by name and descriptor, e.g. {@code "tick"} or {@code "tick(I)V"}. */
    String[] method() default {};

    /** Injection points. */
    At[] at() default {};

    /** Whether the handler may cancel the target method (return early). */
    boolean cancellable() default false;
}
