// Stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable; not Mixin's code.
package org.spongepowered.asm.mixin.injection.callback;

// For targets with a return value: setting one cancels the target, which then returns it.
public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public R getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(R returnValue) {
        // Mixin throws here unless the injector is cancellable; this cancel() never throws.
        cancel();
        this.returnValue = returnValue;
    }
}
