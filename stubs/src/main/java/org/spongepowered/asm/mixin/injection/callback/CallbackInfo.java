// Stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo; not Mixin's code.
package org.spongepowered.asm.mixin.injection.callback;

// Handed to an @Inject callback.
public class CallbackInfo {
    // Nothing is woven here, so there is no rest of a target method to skip.
    public void cancel() {
    }
}
