/*
 * Client mixin that swaps a float constant inside setupFog of the fog renderer's darkness fog
 * function.
 */
package com.yd2.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Pushes the darkness fog distance out from 15 to 40 blocks.
 */
@Mixin(targets = "net.minecraft.client.renderer.FogRenderer$DarknessFogFunction")
public abstract class DarknessFogRangeMixin {

    /**
     * With require = 0, mixin application does not fail if no 15.0f constant is found in setupFog;
     * the fog is then left as it was.
     */
    @ModifyConstant(method = "setupFog", constant = @Constant(floatValue = 15.0f), require = 0)
    private float ydl$increaseDarknessFogDistance(float original) {
        return 40.0f;
    }
}
