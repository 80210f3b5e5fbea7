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
     * Stores the tick count at which the visual ends, not the time left, so it needs no countdown
     * each tick.
     */
    @Unique
    private static final EntityDataAccessor<Integer> YD2_SOUL_FIRE_VISUAL_UNTIL_TICK =
            SynchedEntityData.m_135353_(
                    Entity.class,
                    EntityDataSerializers.f_135028_
            );

    @Shadow
    @Final
    protected SynchedEntityData f_19804_;

    @Shadow
    public int f_19797_;

    @Inject(
            method = "<init>",
            at = @At("RETURN")
    )
    private void yd2$defineSoulFireVisualData(
            EntityType<?> entityType,
            Level level,
            CallbackInfo callbackInfo
    ) {
        // Registered after the constructor returns so every entity type has this data slot,
        // defaulting to 0, meaning no visual.
        this.f_19804_.m_135372_(
                YD2_SOUL_FIRE_VISUAL_UNTIL_TICK,
                0
        );
    }

    @Override
    public int yd2$getSoulFireVisualTicks() {
        // Time left is never negative; an end tick in the past reads as 0.
        return Math.max(
                0,
                this.f_19804_.m_135370_(YD2_SOUL_FIRE_VISUAL_UNTIL_TICK)
                        - this.f_19797_
        );
    }

    @Override
    public void yd2$setSoulFireVisualTicks(int ticks) {
        // Negative inputs count as 0. Example: at tickCount 100 with 44 ticks, the end tick
        // becomes 144.
        int untilTick = this.f_19797_ + Math.max(0, ticks);
        int currentUntilTick = this.f_19804_.m_135370_(
                YD2_SOUL_FIRE_VISUAL_UNTIL_TICK
        );

        // A shorter request never cuts off a longer visual that is still running.
        if (untilTick > currentUntilTick) {
            this.f_19804_.m_135381_(
                    YD2_SOUL_FIRE_VISUAL_UNTIL_TICK,
                    untilTick
            );
        }
    }

    @Override
    public boolean yd2$hasSoulFireVisual() {
        return this.f_19797_ < this.f_19804_.m_135370_(
                YD2_SOUL_FIRE_VISUAL_UNTIL_TICK
        );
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
        // While the visual lasts the fire animation is forced on; otherwise the normal check
        // decides.
        if (this.yd2$hasSoulFireVisual()) {
            callbackInfo.setReturnValue(true);
        }
    }
}
