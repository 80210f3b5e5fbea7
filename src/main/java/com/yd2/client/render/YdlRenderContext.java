/*
 * Keeps per-thread render flags that tell entity rendering code whether it runs inside a world
 * entity render and whether animation side effects are suppressed. Callers bracket work with
 * matching push and pop calls: world-render pushes record a camera origin on a growable stack,
 * while suppression is a plain depth counter. Both live in one RenderState per thread, which is
 * removed from the ThreadLocal once a pop leaves both depths at zero. The remaining methods
 * forward to these two mechanisms under other names.
 */
package com.yd2.client.render;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class YdlRenderContext {
    /**
     * Each thread gets its own RenderState, created on first get, so a query on a thread with
     * nothing pushed creates an empty one.
     */
    private static final ThreadLocal<RenderState> STATE = ThreadLocal.withInitial(RenderState::new);

    private YdlRenderContext() {
    }

    public static void pushRealWorldEntityRender(double cameraX, double cameraY, double cameraZ) {
        STATE.get().pushWorldRender(true, cameraX, cameraY, cameraZ);
    }

    /**
     * Takes the origin from the Minecraft client rather than the caller, reading a Vec3 through
     * the client's accessor chain and pushing its three coordinates.
     */
    public static void pushRealWorldEntityRender() {
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        pushRealWorldEntityRender(cameraPosition.f_82479_, cameraPosition.f_82480_, cameraPosition.f_82481_);
    }

    /**
     * An unmatched pop is ignored by popWorldRender, and the state is still removed when both
     * depths are zero, so the next get starts fresh.
     */
    public static void popRealWorldEntityRender() {
        RenderState state = STATE.get();
        state.popWorldRender();
        if (state.isCompletelyEmpty()) {
            STATE.remove();
        }
    }

    public static boolean isRealWorldEntityRender() {
        return STATE.get().worldRenderDepth > 0;
    }

    @Nullable
    public static Vec3 getCurrentWorldRenderOrigin() {
        RenderState state = STATE.get();
        // Scans from the innermost frame outward and returns the first frame marked as having an
        // origin; with depth zero the loop never runs and null is returned.
        for (int index = state.worldRenderDepth - 1; index >= 0; index--) {
            if (state.worldRenderHasOrigin[index]) {
                return new Vec3(
                        state.worldRenderCameraX[index],
                        state.worldRenderCameraY[index],
                        state.worldRenderCameraZ[index]
                );
            }
        }
        return null;
    }

    public static void pushSuppressAnimationSideEffects() {
        STATE.get().suppressAnimationSideEffectsDepth++;
    }

    public static void popSuppressAnimationSideEffects() {
        RenderState state = STATE.get();
        // Clamps at zero so an unmatched pop cannot drive the counter negative.
        if (state.suppressAnimationSideEffectsDepth > 0) {
            state.suppressAnimationSideEffectsDepth--;
        }
        if (state.isCompletelyEmpty()) {
            STATE.remove();
        }
    }

    public static boolean isSuppressingAnimationSideEffects() {
        return STATE.get().suppressAnimationSideEffectsDepth > 0;
    }

    public static boolean allowAnimationSideEffects() {
        // True only while at least one world render is open and no suppression is active;
        // allowRealEntityRenderSideEffects applies the same test.
        return isRealWorldEntityRender() && !isSuppressingAnimationSideEffects();
    }

    public static boolean allowRealEntityRenderSideEffects() {
        return isRealWorldEntityRender() && !isSuppressingAnimationSideEffects();
    }

    public static void pushWorldEntityRender(double cameraX, double cameraY, double cameraZ) {
        pushRealWorldEntityRender(cameraX, cameraY, cameraZ);
    }

    public static void pushWorldEntityRender() {
        pushRealWorldEntityRender();
    }

    public static void popWorldEntityRender() {
        popRealWorldEntityRender();
    }

    public static boolean isWorldEntityRender() {
        return isRealWorldEntityRender();
    }

    public static void pushAllowAnimationSideEffects() {
        // Allowing side effects is modelled as a world render with the client's origin, so it must
        // be closed by a pop of that same stack.
        pushRealWorldEntityRender();
    }

    public static void popAllowAnimationSideEffects() {
        popRealWorldEntityRender();
    }

    public static boolean isAllowingAnimationSideEffects() {
        return allowAnimationSideEffects();
    }

    public static void pushTesEntityIconRender() {
        // Icon rendering maps onto the suppression counter, so while it is open
        // allowAnimationSideEffects is false even inside a world render.
        pushSuppressAnimationSideEffects();
    }

    public static void popTesEntityIconRender() {
        popSuppressAnimationSideEffects();
    }

    public static boolean isTesEntityIconRender() {
        return isSuppressingAnimationSideEffects();
    }

    private static final class RenderState {
        private static final int INITIAL_WORLD_RENDER_CAPACITY = 4;

        /**
         * Stack depth, and also the index of the next free slot in the four parallel arrays, which
         * always share one length.
         */
        private int worldRenderDepth;
        private boolean[] worldRenderHasOrigin = new boolean[INITIAL_WORLD_RENDER_CAPACITY];
        private double[] worldRenderCameraX = new double[INITIAL_WORLD_RENDER_CAPACITY];
        private double[] worldRenderCameraY = new double[INITIAL_WORLD_RENDER_CAPACITY];
        private double[] worldRenderCameraZ = new double[INITIAL_WORLD_RENDER_CAPACITY];
        private int suppressAnimationSideEffectsDepth;

        private void pushWorldRender(boolean hasOrigin, double cameraX, double cameraY, double cameraZ) {
            // Grows first so the slot at index depth exists; depth is incremented only after all
            // four values are written.
            ensureWorldRenderCapacity(this.worldRenderDepth + 1);
            int index = this.worldRenderDepth;
            this.worldRenderHasOrigin[index] = hasOrigin;
            this.worldRenderCameraX[index] = cameraX;
            this.worldRenderCameraY[index] = cameraY;
            this.worldRenderCameraZ[index] = cameraZ;
            this.worldRenderDepth++;
        }

        private void popWorldRender() {
            if (this.worldRenderDepth <= 0) {
                return;
            }

            this.worldRenderDepth--;
            int index = this.worldRenderDepth;
            // Clears the popped slot so a later push never sees stale values from an earlier
            // frame.
            this.worldRenderHasOrigin[index] = false;
            this.worldRenderCameraX[index] = 0.0;
            this.worldRenderCameraY[index] = 0.0;
            this.worldRenderCameraZ[index] = 0.0;
        }

        private void ensureWorldRenderCapacity(int requiredCapacity) {
            if (requiredCapacity <= this.worldRenderHasOrigin.length) {
                return;
            }

            // With length 4, pushing a fifth frame asks for 5 and gets max(5, 8) = 8 slots,
            // keeping pushes amortised constant time.
            int newCapacity = Math.max(requiredCapacity, this.worldRenderHasOrigin.length * 2);
            this.worldRenderHasOrigin = Arrays.copyOf(this.worldRenderHasOrigin, newCapacity);
            this.worldRenderCameraX = Arrays.copyOf(this.worldRenderCameraX, newCapacity);
            this.worldRenderCameraY = Arrays.copyOf(this.worldRenderCameraY, newCapacity);
            this.worldRenderCameraZ = Arrays.copyOf(this.worldRenderCameraZ, newCapacity);
        }

        private boolean isCompletelyEmpty() {
            // Used after every pop to decide whether the thread's state can be dropped.
            return this.worldRenderDepth <= 0 && this.suppressAnimationSideEffectsDepth <= 0;
        }
    }
}
