/*
 * Holds a per-thread visible fraction, clamped to 0..1 and defaulting to 1, which the warden
 * renderer sets before each draw and resets afterwards; values below 0.999 count as dissolving.
 */
package com.yd2.client.renderer.vanilla;

import net.minecraft.util.Mth;

public final class YdlWardenDeathRenderState {
    private static final ThreadLocal<Float> VISIBLE_AMOUNT = ThreadLocal.withInitial(() -> 1.0F);

    private YdlWardenDeathRenderState() {
    }

    public static void setVisibleAmount(float amount) {
        VISIBLE_AMOUNT.set(Mth.m_14036_(amount, 0.0F, 1.0F));
    }

    public static float visibleAmount() {
        return Mth.m_14036_(VISIBLE_AMOUNT.get(), 0.0F, 1.0F);
    }

    public static void clear() {
        VISIBLE_AMOUNT.set(1.0F);
    }

    public static boolean isDissolving() {
        return visibleAmount() < 0.999F;
    }
}
