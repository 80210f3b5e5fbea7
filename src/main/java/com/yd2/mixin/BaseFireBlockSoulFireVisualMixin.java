/*
 * At the start of every fire block's entityInside call, an entity inside the Blocks.f_50084_ state
 * is given 44 ticks of the soul fire visual through SoulFireVisualAccess. Entities for which
 * m_5825_ returns true, and entities that do not implement the interface, are skipped.
 */
package com.yd2.mixin;

import com.yd2.access.SoulFireVisualAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BaseFireBlock.class)
public abstract class BaseFireBlockSoulFireVisualMixin {
    @Inject(
            method = "entityInside",
            at = @At("HEAD")
    )
    private void yd2$markSoulFireBurning(
            BlockState state,
            Level level,
            BlockPos pos,
            Entity entity,
            CallbackInfo callbackInfo
    ) {
        if (!state.m_60713_(Blocks.f_50084_)) {
            return;
        }

        if (entity.m_5825_()) {
            return;
        }

        if (entity instanceof SoulFireVisualAccess access) {
            // This runs on every call while the entity stays inside, so the count keeps being
            // topped back up to 44; the setter never lowers a larger count.
            access.yd2$setSoulFireVisualTicks(
                    44
            );
        }
    }
}
