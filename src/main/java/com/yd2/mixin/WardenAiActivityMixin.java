/*
 * Replaces WardenAi.updateActivity entirely: the original is always cancelled, and the brain's
 * activity list is set here instead. A warden that WardenReworkAccess reports as suspicious gets a
 * list without Activity.f_37988_. Every other warden gets the same list with f_37988_ placed
 * third.
 */
package com.yd2.mixin;

import com.google.common.collect.ImmutableList;
import com.yd2.access.WardenReworkAccess;

import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.warden.WardenAi;
import net.minecraft.world.entity.schedule.Activity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WardenAi.class)
public abstract class WardenAiActivityMixin {

    @Inject(
            method = "updateActivity(Lnet/minecraft/world/entity/monster/warden/Warden;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void ydl$updateActivityNoSniffNoVanillaRoar(
            Warden warden,
            CallbackInfo ci
    ) {
        // Every Warden passed here is cast to WardenReworkAccess, so every warden must implement
        // that interface.
        if (((WardenReworkAccess) warden).ydl$isWardenSuspiciousServer()) {
            warden.m_6274_().m_21926_(
                    ImmutableList.of(
                            Activity.f_219852_,
                            Activity.f_219853_,
                            Activity.f_219850_,
                            Activity.f_37979_
                    )
            );
            // Cancelling here stops the original method, and the return skips the second list
            // below.
            ci.cancel();
            return;
        }

        warden.m_6274_().m_21926_(
                ImmutableList.of(
                        Activity.f_219852_,
                        Activity.f_219853_,
                        Activity.f_37988_,
                        Activity.f_219850_,
                        Activity.f_37979_
                )
        );

        // 取消原版 updateActivity。
        ci.cancel();
    }
}
