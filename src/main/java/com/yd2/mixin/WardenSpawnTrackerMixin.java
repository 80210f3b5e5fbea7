/*
 * Makes the vanilla nearby-warden check also answer true when any TwistedWardenEntity passing the
 * !m_213877_() filter lies in a box around the position grown by 48. It runs at the head of
 * hasNearbyWarden and only ever forces true; when none is found the vanilla check runs unchanged.
 */
package com.yd2.mixin;

import com.yd2.entity.boss.TwistedWardenEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.warden.WardenSpawnTracker;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WardenSpawnTracker.class)
public abstract class WardenSpawnTrackerMixin {
    private static final double TWISTED_WARDEN_NEARBY_RANGE = 48.0D;

    @Inject(method = "hasNearbyWarden", at = @At("HEAD"), cancellable = true)
    private static void ydtwo$countTwistedWardenAsNearbyWarden(ServerLevel level, BlockPos position, CallbackInfoReturnable<Boolean> callback) {
        // The box starts as the single block at the position and is grown by 48 through m_82400_.
        AABB searchArea = new AABB(position).m_82400_(TWISTED_WARDEN_NEARBY_RANGE);
        boolean twistedWardenNearby = !level.m_6443_(TwistedWardenEntity.class, searchArea, twistedWarden -> !twistedWarden.m_213877_()).isEmpty();

        // Only a positive result is imposed; a false here never cancels the vanilla check.
        if (twistedWardenNearby) {
            callback.setReturnValue(true);
        }
    }
}
