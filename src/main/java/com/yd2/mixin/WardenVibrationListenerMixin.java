/*
 * Changes how a vibration listener behaves when its owning system is a Warden in the suspicious
 * state, as reported through WardenReworkAccess. Its listener radius is forced to 30, and after
 * every vibration the vanilla handler accepts, the event's block position is written straight into
 * the Warden's investigation memories. Both hooks use require = 0, so a hook that fails to match
 * is skipped silently rather than raising an error. Listeners owned by anything other than a
 * Warden are untouched.
 */
package com.yd2.mixin;

import com.yd2.access.WardenReworkAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(VibrationSystem.Listener.class)
public abstract class WardenVibrationListenerMixin {
    @Shadow
    @Final
    private VibrationSystem f_279547_;

    /**
     * Runs at RETURN, so it replaces whatever radius the vanilla method computed, and only for
     * suspicious Wardens.
     */
    @Inject(method = "getListenerRadius()I", at = @At("RETURN"), cancellable = true, require = 0)
    private void ydl$suspiciousWardenRange(CallbackInfoReturnable<Integer> cir) {
        if (this.f_279547_ instanceof Warden warden && ((WardenReworkAccess) warden).ydl$isWardenSuspiciousServer()) {
            cir.setReturnValue(30);
        }
    }

    @Inject(method = "handleGameEvent(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/level/gameevent/GameEvent;Lnet/minecraft/world/level/gameevent/GameEvent$Context;Lnet/minecraft/world/phys/Vec3;)Z", at = @At("RETURN"), require = 0)
    private void ydl$forceSuspiciousDisturbanceMemory(ServerLevel level, GameEvent event, GameEvent.Context context, Vec3 eventPos, CallbackInfoReturnable<Boolean> cir) {
        // Memories are written only when the vanilla handler returned true for this event.
        if (!cir.getReturnValue()) {
            return;
        }

        if (this.f_279547_ instanceof Warden warden) {
            if (!((WardenReworkAccess) warden).ydl$isWardenSuspiciousServer()) {
                return;
            }

            BlockPos pos = BlockPos.m_274446_(eventPos);
            // Positions that fail m_61937_ on the level's m_6857_ are dropped without writing
            // anything.
            if (!level.m_6857_().m_61937_(pos)) {
                return;
            }

            // Three memories get the position or Unit.INSTANCE with 100L each, then f_26370_ is
            // cleared; f_217783_ is the memory the investigate activity in WardenBrainReplaceMixin
            // is keyed on and walks toward.
            warden.m_6274_().m_21882_(MemoryModuleType.f_217772_, net.minecraft.util.Unit.INSTANCE, 100L);
            warden.m_6274_().m_21882_(MemoryModuleType.f_26371_, new BlockPosTracker(pos), 100L);
            warden.m_6274_().m_21882_(MemoryModuleType.f_217783_, pos, 100L);
            warden.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        }
    }
}
