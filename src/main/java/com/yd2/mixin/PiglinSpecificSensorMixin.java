/*
 * Overrides the piglin sensor's repellent check for two block kinds, based on their block state. A
 * WraithlightLanternBlock repels only when hasSouls reports true. A DeepslateBrazierBlock flagged
 * as soul fire repels only while its LIT property is true. Any other block, including a brazier
 * that is not soul fire, falls through to the original check.
 */
package com.yd2.mixin;

import com.yd2.ydtwo.block.DeepslateBrazierBlock;
import com.yd2.ydtwo.block.WraithlightLanternBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.sensing.PiglinSpecificSensor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PiglinSpecificSensor.class)
public abstract class PiglinSpecificSensorMixin {
    @Inject(method = "isValidRepellent", at = @At("HEAD"), cancellable = true)
    private static void ydtwo$stateSensitiveRepellents(
        ServerLevel level,
        BlockPos pos,
        CallbackInfoReturnable<Boolean> cir
    ) {
        BlockState state = level.m_8055_(pos);

        if (state.m_60734_() instanceof WraithlightLanternBlock) {
            // Returning here means a lantern never reaches the brazier test or the original logic.
            cir.setReturnValue(WraithlightLanternBlock.hasSouls(state));

            return;
        }

        if (state.m_60734_() instanceof DeepslateBrazierBlock brazier && brazier.isSoulFire()) {
            cir.setReturnValue(state.m_61143_(DeepslateBrazierBlock.LIT));
        }
    }
}
