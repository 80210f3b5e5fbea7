// Stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.ModifyConstant; not Mixin's code.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Replaces a constant of the target method(s) by what the handler returns.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyConstant {
    /**
     * Mixin's own also has slice and remap; this stub lacks them.
     */
    String[] method();

    Constant[] constant();

    int require() default -1;
}
