/*
 * Exposes a soul fire visual tick counter; any count above zero counts as the visual being shown.
 */
package com.yd2.access;

public interface SoulFireVisualAccess {

    int yd2$getSoulFireVisualTicks();

    void yd2$setSoulFireVisualTicks(int ticks);

    default boolean yd2$hasSoulFireVisual() {
        return this.yd2$getSoulFireVisualTicks() > 0;
    }
}
