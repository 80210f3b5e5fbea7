// Stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.At; not Mixin's code.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Where in the target method an injector goes: "HEAD", "RETURN", "TAIL", ...
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface At {
    // Mixin's At also takes target, ordinal, shift and more; only value exists here.
    String value();
}
