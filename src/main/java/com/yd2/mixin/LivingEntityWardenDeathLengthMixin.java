/*
 * Stretches a Warden's death from 20 to 80 ticks and holds its loot back until the end. The first
 * dropAllDeathLoot call for a Warden is cancelled and its damage source is stored. After that,
 * every tickDeath starts the death lock. On the side where f_46443_ is false, once f_20919_
 * reaches 79, the stored source is passed to m_6668_ a single time. Four per-instance fields carry
 * this state: the source, whether it was captured, whether it was released, and whether a release
 * is in progress.
 */
package com.yd2.mixin;

import com.yd2.access.WardenReworkAccess;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityWardenDeathLengthMixin {
    @Unique
    private static final int YDL_WARDEN_DEATH_TOTAL_TICKS = 80;

    @Unique
    private DamageSource ydl$delayedWardenDeathLootSource = null;

    @Unique
    private boolean ydl$delayedWardenDeathLootCaptured = false;

    @Unique
    private boolean ydl$delayedWardenDeathLootReleased = false;

    @Unique
    private boolean ydl$releasingDelayedWardenDeathLoot = false;

    @Shadow
    protected abstract void m_6668_(DamageSource damageSource);

    /**
     * 只把 Warden 的死亡总 tick 从 20 延长到 80。
     * 普通生物不改。
     */
    @ModifyConstant(
            method = "tickDeath()V",
            constant = @Constant(intValue = 20),
            require = 0
    )
    private int ydl$extendOnlyWardenDeathTime(int original) {
        // Because require is 0, a tickDeath without a 20 constant does not fail. Non-Warden
        // entities get the original value back.
        LivingEntity self = (LivingEntity) (Object) this;

        if (self instanceof Warden) {
            return YDL_WARDEN_DEATH_TOTAL_TICKS;
        }

        return original;
    }

    /**
     * 拦截 Warden 的掉落，延迟到死亡第 79 tick 再掉。
     */
    @Inject(
            method = "dropAllDeathLoot(Lnet/minecraft/world/damagesource/DamageSource;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void ydl$captureWardenDeathLoot(
            DamageSource source,
            CallbackInfo ci
    ) {
        LivingEntity self = (LivingEntity) (Object) this;

        if (!(self instanceof Warden)) {
            return;
        }

        // While a release is in progress, this lets dropAllDeathLoot run normally instead of
        // capturing again.
        if (ydl$releasingDelayedWardenDeathLoot) {
            return;
        }

        // After the one release, any further drop attempt is cancelled, so the loot drops at most
        // once.
        if (ydl$delayedWardenDeathLootReleased) {
            ci.cancel();
            return;
        }

        ydl$delayedWardenDeathLootCaptured = true;
        // A second capture before release overwrites the stored source, so the last one is the one
        // used.
        ydl$delayedWardenDeathLootSource = source;

        // 掉落先不放，但动作锁提前。
        if (self instanceof WardenReworkAccess access) {
            access.ydl$startWardenDeathLockServer();
        }

        ci.cancel();
    }

    /**
     * tickDeath 每 tick 都经过这里。
     * 第一行立刻锁死监守者身体和动画。
     */
    @Inject(
            method = "tickDeath()V",
            at = @At("HEAD"),
            require = 1
    )
    private void ydl$startWardenDeathLockAndReleaseDropsAtEnd(
            CallbackInfo ci
    ) {
        LivingEntity self = (LivingEntity) (Object) this;

        if (!(self instanceof Warden)) {
            return;
        }

        // Runs on both sides and on every death tick, before the side check, so the lock holds
        // even when no drop was captured.
        if (self instanceof WardenReworkAccess access) {
            access.ydl$startWardenDeathLockServer();
        }

        if (self.m_9236_().f_46443_) {
            return;
        }

        // 最后一 tick 才放出延迟的掉落。
        if (self.f_20919_ >= YDL_WARDEN_DEATH_TOTAL_TICKS - 1) {
            ydl$releaseDelayedWardenDeathLoot();
        }
    }

    @Unique
    private void ydl$releaseDelayedWardenDeathLoot() {
        if (ydl$delayedWardenDeathLootReleased) {
            return;
        }

        if (!ydl$delayedWardenDeathLootCaptured) {
            return;
        }

        if (ydl$delayedWardenDeathLootSource == null) {
            return;
        }

        // Released is set before the call, so a re-entrant or failing drop cannot start a second
        // release.
        ydl$delayedWardenDeathLootReleased = true;
        ydl$releasingDelayedWardenDeathLoot = true;

        try {
            this.m_6668_(ydl$delayedWardenDeathLootSource);
        } finally {
            ydl$releasingDelayedWardenDeathLoot = false;
            ydl$delayedWardenDeathLootSource = null;
        }
    }
}
