// Stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo; not Mixin's code.
package org.spongepowered.asm.mixin.injection.callback;

// Handed to an @Inject callback; a cancellable one may cancel the rest of the target method.
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (!cancellable) {
            throw new IllegalStateException("The callback " + name + " is not cancellable");
        }
        cancelled = true;
    }
}
