// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Accessor-interface method that reads (no argument) or writes (one argument) a target field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Accessor {
    /** Field name; when empty it is taken from the method name (getX, setX, isX). */
    String value() default "";
}
