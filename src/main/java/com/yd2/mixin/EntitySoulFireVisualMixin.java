/*
 * Adds a synced countdown to every Entity that forces the fire animation on while the count is
 * above zero. The slot is defined at the end of the Entity constructor. yd2$setSoulFireVisualTicks
 * raises it, the head of each baseTick lowers it by one, and displayFireAnimation reads it. The
 * setter only ever raises the count, so overlapping requests keep the longest remaining time.
 */
package com.yd2.mixin;

import com.yd2.access.SoulFireVisualAccess;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntitySoulFireVisualMixin implements SoulFireVisualAccess {
    /**
     * Stores the ticks left of the visual, counted down each tick, so server and client agree
     * whatever their own tick counts are.
     */
    @Unique
    private static final EntityDataAccessor<Integer> YD2_SOUL_FIRE_VISUAL_TICKS =
            SynchedEntityData.m_135353_(
                    Entity.class,
                    EntityDataSerializers.f_135028_
            );

    @Shadow
    @Final
    protected SynchedEntityData f_19804_;

    @Inject(
            method = "<init>",
            at = @At("RETURN")
    )
    private void yd2$defineSoulFireVisualData(
            EntityType<?> entityType,
            Level level,
            CallbackInfo callbackInfo
    ) {
        // Starts at 0, meaning no visual. Defining it as the constructor returns means the slot
        // exists before any getter or setter reads it.
        this.f_19804_.m_135372_(
                YD2_SOUL_FIRE_VISUAL_TICKS,
                0
        );
    }

    @Override
    public int yd2$getSoulFireVisualTicks() {
        // Time left is never negative.
        return Math.max(
                0,
                this.f_19804_.m_135370_(YD2_SOUL_FIRE_VISUAL_TICKS)
        );
    }

    @Override
    public void yd2$setSoulFireVisualTicks(int ticks) {
        // Negative inputs count as 0. Example: a request of 44 ticks leaves 44 ticks of
        // visual.
        int requestedTicks = Math.max(0, ticks);
        int currentTicks = this.f_19804_.m_135370_(
                YD2_SOUL_FIRE_VISUAL_TICKS
        );

        // Only a larger request is written. Example: with 10 ticks left, a request of 44 sets 44;
        // with 60 left, a request of 44 leaves 60.
        if (requestedTicks > currentTicks) {
            this.f_19804_.m_135381_(
                    YD2_SOUL_FIRE_VISUAL_TICKS,
                    requestedTicks
            );
        }
    }

    @Override
    public boolean yd2$hasSoulFireVisual() {
        return 0 < this.f_19804_.m_135370_(
                YD2_SOUL_FIRE_VISUAL_TICKS
        );
    }

    @Inject(
            method = "baseTick",
            at = @At("HEAD")
    )
    private void yd2$countDownSoulFireVisual(
            CallbackInfo callbackInfo
    ) {
        int ticksLeft = this.f_19804_.m_135370_(
                YD2_SOUL_FIRE_VISUAL_TICKS
        );

        // The countdown stops at 0, so it never drives the count below zero.
        if (ticksLeft > 0) {
            this.f_19804_.m_135381_(
                    YD2_SOUL_FIRE_VISUAL_TICKS,
                    ticksLeft - 1
            );
        }
    }

    @Inject(
            method = "displayFireAnimation",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void yd2$forceSoulFireAnimation(
            CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        // When there is no visual, the original method runs and decides; this injection never
        // forces false.
        if (this.yd2$hasSoulFireVisual()) {
            callbackInfo.setReturnValue(true);
        }
    }
}
