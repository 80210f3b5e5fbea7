// Stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.Constant; not Mixin's code.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Which constant of the target method a @ModifyConstant replaces.
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Constant {
    // Only int and float constants can be named here; Mixin's own also has long, double, string
    // and others.
    int intValue() default 0;

    float floatValue() default 0.0F;
}
