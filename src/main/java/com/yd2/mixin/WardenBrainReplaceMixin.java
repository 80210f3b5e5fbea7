/*
 * Replaces the Warden's brain construction: at the start of makeBrain it builds its own Brain from
 * the two lists below, registers six activities from stock and custom behaviours, and hands that
 * brain back in place of the vanilla one. The two static behaviours are built once and shared by
 * every Warden, and YDL_SET_ATTACK_TARGET_FROM_ANGER appears in both the idle and investigate
 * activities. Several checks cast the Warden to WardenReworkAccess, so every Warden must implement
 * that interface or the cast throws ClassCastException.
 */
package com.yd2.mixin;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Dynamic;
import com.yd2.access.WardenReworkAccess;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.DoNothing;
import net.minecraft.world.entity.ai.behavior.GoToTargetLocation;
import net.minecraft.world.entity.ai.behavior.LookAtTargetSink;
import net.minecraft.world.entity.ai.behavior.MoveToTargetSink;
import net.minecraft.world.entity.ai.behavior.RandomStroll;
import net.minecraft.world.entity.ai.behavior.RunOne;
import net.minecraft.world.entity.ai.behavior.SetEntityLookTarget;
import net.minecraft.world.entity.ai.behavior.SetWalkTargetFromAttackTargetIfTargetOutOfReach;
import net.minecraft.world.entity.ai.behavior.StopAttackingIfTargetInvalid;
import net.minecraft.world.entity.ai.behavior.Swim;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.behavior.declarative.MemoryAccessor;
import net.minecraft.world.entity.ai.behavior.warden.Digging;
import net.minecraft.world.entity.ai.behavior.warden.Emerging;
import net.minecraft.world.entity.ai.behavior.warden.ForceUnmount;
import net.minecraft.world.entity.ai.behavior.warden.SetWardenLookTarget;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.warden.WardenAi;
import net.minecraft.world.entity.schedule.Activity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Warden.class)
public abstract class WardenBrainReplaceMixin {
    /**
     * Only these two sensor types are handed to the Brain.Provider used in ydl$makeReworkedBrain.
     */
    private static final List<SensorType<? extends Sensor<? super Warden>>> YDL_SENSOR_TYPES = List.of(SensorType.f_26812_, SensorType.f_217825_);
    /**
     * The 26 memory types the replacement brain is built with; every memory the behaviours here
     * and the vibration listener mixin touch (f_217770_, f_26372_, f_217782_, f_217783_,
     * f_217785_, f_217786_, f_217772_, f_26371_, f_26370_) is in this list.
     */
    private static final List<MemoryModuleType<?>> YDL_MEMORY_TYPES = List.of(
            MemoryModuleType.f_148204_,
            MemoryModuleType.f_148205_,
            MemoryModuleType.f_26368_,
            MemoryModuleType.f_148206_,
            MemoryModuleType.f_26333_,
            MemoryModuleType.f_26371_,
            MemoryModuleType.f_26370_,
            MemoryModuleType.f_26326_,
            MemoryModuleType.f_26377_,
            MemoryModuleType.f_26372_,
            MemoryModuleType.f_26373_,
            MemoryModuleType.f_148194_,
            MemoryModuleType.f_217782_,
            MemoryModuleType.f_217783_,
            MemoryModuleType.f_217784_,
            MemoryModuleType.f_217785_,
            MemoryModuleType.f_217786_,
            MemoryModuleType.f_217769_,
            MemoryModuleType.f_217770_,
            MemoryModuleType.f_217771_,
            MemoryModuleType.f_217772_,
            MemoryModuleType.f_217773_,
            MemoryModuleType.f_217774_,
            MemoryModuleType.f_217775_,
            MemoryModuleType.f_217776_,
            MemoryModuleType.f_217777_
    );
    /**
     * Built over the single memory f_217770_, the same memory the digging activity's conditions
     * test and the fight activity's stop callback writes.
     */
    private static final BehaviorControl<Warden> YDL_DIG_COOLDOWN_SETTER = BehaviorBuilder.m_258034_(instance -> instance.group(
            instance.m_257492_(MemoryModuleType.f_217770_)
    ).apply(instance, digCooldown -> (level, warden, gameTime) -> {
        // Only a present result from m_257828_ leads to writing Unit.INSTANCE with 1200L; an
        // absent one leaves the memory untouched.
        if (instance.m_257828_(digCooldown).isPresent()) {
            digCooldown.m_257465_(Unit.INSTANCE, 1200L);
        }

        // Returns true on both paths, so the outcome never depends on whether the memory was
        // written.
        return true;
    }));
    /**
     * Returns true only on the path that writes the attack target memory f_26372_; each early exit
     * returns false and leaves it unchanged.
     */
    private static final BehaviorControl<Warden> YDL_SET_ATTACK_TARGET_FROM_ANGER = BehaviorBuilder.m_258034_(instance -> instance.group(
            instance.m_257492_(MemoryModuleType.f_26372_)
    ).apply(instance, attackTarget -> (level, warden, gameTime) -> {
        // A Warden that reports the suspicious state never picks an attack target here, however
        // angry it is.
        if (((WardenReworkAccess) warden).ydl$isWardenSuspiciousServer()) {
            return false;
        }

        Optional<LivingEntity> angryAt = warden.m_219448_();

        // With no entity in the anger result there is nothing to target.
        if (angryAt.isEmpty()) {
            return false;
        }

        LivingEntity target = angryAt.get();
        // Both m_6084_ on the target and m_219385_ on the Warden must hold; if either fails the
        // memory keeps whatever it had.
        if (target.m_6084_() && warden.m_219385_(target)) {
            attackTarget.m_257512_(target);
            return true;
        }
        return false;
    }));

    /**
     * Runs at HEAD and is cancellable, so setting the return value skips the vanilla body
     * entirely; require = 1 makes a failed match an error instead of silently leaving the vanilla
     * brain.
     */
    @Inject(method = "makeBrain(Lcom/mojang/serialization/Dynamic;)Lnet/minecraft/world/entity/ai/Brain;", at = @At("HEAD"), cancellable = true, require = 1)
    private void ydl$makeReworkedBrain(Dynamic<?> dynamic, CallbackInfoReturnable<Brain<?>> cir) {
        // The double cast through Object is needed because the mixin class is not a Warden subtype
        // at compile time.
        Warden warden = (Warden) (Object) this;

        Brain.Provider<Warden> provider = Brain.m_21923_(YDL_MEMORY_TYPES, YDL_SENSOR_TYPES);
        Brain<Warden> brain = provider.m_22073_(dynamic);

        // The fight activity is the only one that needs the Warden instance, since its stop
        // predicate, look predicate and look range read from it.
        ydl$initCoreActivity(brain);
        ydl$initEmergeActivity(brain);
        ydl$initDiggingActivity(brain);
        ydl$initIdleActivity(brain);
        ydl$initFightActivity(warden, brain);
        ydl$initInvestigateActivity(brain);

        // These three calls come after every activity has been registered, so the activities they
        // name already exist on the brain.
        brain.m_21930_(ImmutableSet.of(Activity.f_37978_));
        brain.m_21944_(Activity.f_37979_);
        brain.m_21962_();

        cir.setReturnValue(brain);
    }

    /**
     * Priority 0 with four behaviours, registered as the core set in ydl$makeReworkedBrain.
     */
    private static void ydl$initCoreActivity(Brain<Warden> brain) {
        brain.m_21891_(Activity.f_37978_, 0, ImmutableList.of(
                new Swim(0.8F),
                SetWardenLookTarget.m_257897_(),
                new LookAtTargetSink(45, 90),
                new MoveToTargetSink()
        ));
    }

    private static void ydl$initEmergeActivity(Brain<Warden> brain) {
        // Priority 5 and keyed on memory f_217786_, with Emerging given WardenAi.f_219490_.
        brain.m_21895_(Activity.f_219852_, 5, ImmutableList.of(
                new Emerging(WardenAi.f_219490_)
        ), MemoryModuleType.f_217786_);
    }

    private static void ydl$initDiggingActivity(Brain<Warden> brain) {
        // ForceUnmount runs at order 0 before Digging(100) at order 1, and the activity is only
        // allowed while both f_217782_ and f_217770_ are VALUE_ABSENT, so a value left in
        // f_217770_ by the fight activity blocks it.
        brain.m_21903_(Activity.f_219853_, ImmutableList.of(
                Pair.of(0, new ForceUnmount()),
                Pair.of(1, new Digging(100))
        ), ImmutableSet.of(
                Pair.of(MemoryModuleType.f_217782_, MemoryStatus.VALUE_ABSENT),
                Pair.of(MemoryModuleType.f_217770_, MemoryStatus.VALUE_ABSENT)
        ));
    }

    private static void ydl$initIdleActivity(Brain<Warden> brain) {
        // The anger check runs first; RunOne is gated on f_217785_ being VALUE_ABSENT and picks by
        // weight, so with 2 and 1 the stroll is chosen about two times in three and DoNothing(30,
        // 60) one time in three.
        brain.m_21891_(Activity.f_37979_, 10, ImmutableList.of(
                YDL_SET_ATTACK_TARGET_FROM_ANGER,
                new RunOne(ImmutableMap.of(MemoryModuleType.f_217785_, MemoryStatus.VALUE_ABSENT), ImmutableList.of(
                        Pair.of(RandomStroll.m_257965_(0.5F), 2),
                        Pair.of(new DoNothing(30, 60), 1)
                ))
        ));
    }

    private static void ydl$initFightActivity(Warden warden, Brain<Warden> brain) {
        // Priority 10 and keyed on the attack target memory f_26372_.
        brain.m_21895_(Activity.f_37988_, 10, ImmutableList.of(
                YDL_DIG_COOLDOWN_SETTER,
                StopAttackingIfTargetInvalid.m_257811_(target -> !warden.m_219446_().m_219236_() || !warden.m_219385_(target), (mob, target) -> {
                    // m_219428_ runs only for a target that fails m_219385_, but f_217770_ is
                    // written with 1200L on every stop, rejected target or not.
                    if (!mob.m_219385_(target)) {
                        mob.m_219428_(target);
                    }

                    mob.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 1200L);
                }, false),
                SetEntityLookTarget.m_257836_(target -> ydl$isTarget(warden, target), (float) warden.m_21133_(Attributes.f_22277_)),
                SetWalkTargetFromAttackTargetIfTargetOutOfReach.m_257469_(1.2F)
        ), MemoryModuleType.f_26372_);
    }

    private static void ydl$initInvestigateActivity(Brain<Warden> brain) {
        // Priority 5 and keyed on f_217783_, the same memory the vibration listener mixin writes,
        // so a suspicious Warden's heard position feeds straight into this walk.
        brain.m_21895_(Activity.f_219850_, 5, ImmutableList.of(
                YDL_SET_ATTACK_TARGET_FROM_ANGER,
                GoToTargetLocation.m_257680_(MemoryModuleType.f_217783_, 2, 0.7F)
        ), MemoryModuleType.f_217783_);
    }

    private static boolean ydl$isTarget(Warden warden, LivingEntity target) {
        // Compares with == rather than equals, so only the identical entity object counts; an
        // empty attack target memory gives false.
        return warden.m_6274_().m_21952_(MemoryModuleType.f_26372_).filter(currentTarget -> currentTarget == target).isPresent();
    }
}
