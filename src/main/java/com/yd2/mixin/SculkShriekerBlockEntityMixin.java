/*
 * Silences sculk shriekers near a TwistedWardenEntity and stops them summoning an ordinary warden
 * near a twisted encounter. Each of the three injections runs at the head of its target and can
 * cut it short. The nearby check is a box search around the shrieker's block. The summon check
 * also asks TwistedShriekerBossTracker whether an active shrieker lies within 50 blocks.
 */
package com.yd2.mixin;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.saveddata.TwistedShriekerBossTracker;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SculkShriekerBlockEntity.class)
public abstract class SculkShriekerBlockEntityMixin {
    /**
     * 判断“附近是否有扭曲后的监守者”的范围。
     */
    private static final double TWISTED_WARDEN_NEARBY_RANGE = 48.0D;

    /**
     * 判断附近是否有活跃的扭曲尖啸体遭遇的半径。
     */
    private static final double TWISTED_ENCOUNTER_BLOCK_RADIUS = 50.0D;

    /**
     * 如果附近已经有扭曲后的监守者，尖啸体完全不发声。
     */
    @Inject(method = "tryShriek", at = @At("HEAD"), cancellable = true)
    private void ydtwo$disableShriekerNearTwistedWarden(
            ServerLevel level,
            @Nullable ServerPlayer player,
            CallbackInfo callback
    ) {
        // The player may be null; this check does not use it.
        if (ydtwo$hasNearbyTwistedWarden(level)) {
            callback.cancel();
        }
    }

    /**
     * 尖啸体准备响应时检查一次。
     * 如果这时候附近有 TW，直接不响应。
     */
    @Inject(method = "tryRespond", at = @At("HEAD"), cancellable = true)
    private void ydtwo$disablePendingShriekerResponseNearTwistedWarden(
            ServerLevel level,
            CallbackInfo callback
    ) {
        if (ydtwo$hasNearbyTwistedWarden(level)) {
            callback.cancel();
        }
    }

    /**
     * 原版监守者生成前最后再查一次。
     * 附近有 TW 或活跃的扭曲尖啸体遭遇时，原版监守者就不会生成。
     */
    @Inject(method = "trySummonWarden", at = @At("HEAD"), cancellable = true)
    private void ydtwo$blockVanillaWardenNearTwistedEncounter(
            ServerLevel level,
            CallbackInfoReturnable<Boolean> callback
    ) {
        BlockPos shriekerPos = ((BlockEntity) (Object) this).m_58899_();

        if (ydtwo$hasNearbyTwistedWarden(level)
                || TwistedShriekerBossTracker.get(level).hasActiveShriekerWithin(shriekerPos, TWISTED_ENCOUNTER_BLOCK_RADIUS)) {
            // Returning false reports that no warden was summoned, and the original summon code is
            // skipped.
            callback.setReturnValue(false);
        }
    }
    private boolean ydtwo$hasNearbyTwistedWarden(ServerLevel level) {
        BlockPos shriekerPos = ((BlockEntity) (Object) this).m_58899_();
        // The area is an AABB built around the shrieker's block, so the range is a box rather than
        // a distance check.
        AABB searchArea = new AABB(shriekerPos).m_82400_(TWISTED_WARDEN_NEARBY_RANGE);

        // Wardens for which m_213877_ returns true do not count toward the result.
        return !level.m_6443_(
                TwistedWardenEntity.class,
                searchArea,
                twistedWarden -> !twistedWarden.m_213877_()
        ).isEmpty();
    }
}
