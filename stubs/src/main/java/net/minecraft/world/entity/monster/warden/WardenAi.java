// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.WardenAi; not the game's code.
package net.minecraft.world.entity.monster.warden;

import java.util.List;
import java.util.Set;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Dynamic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.GoToTargetLocation;
import net.minecraft.world.entity.ai.behavior.LookAtTargetSink;
import net.minecraft.world.entity.ai.behavior.MoveToTargetSink;
import net.minecraft.world.entity.ai.behavior.RandomStroll;
import net.minecraft.world.entity.ai.behavior.SetWalkTargetFromAttackTargetIfTargetOutOfReach;
import net.minecraft.world.entity.ai.behavior.StopAttackingIfTargetInvalid;
import net.minecraft.world.entity.ai.behavior.Swim;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.behavior.warden.Digging;
import net.minecraft.world.entity.ai.behavior.warden.Emerging;
import net.minecraft.world.entity.ai.behavior.warden.ForceUnmount;
import net.minecraft.world.entity.ai.behavior.warden.SetWardenLookTarget;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.schedule.Activity;

// The plain warden brain: emerge, dig, fight (the entity it is angry at), investigate a
// disturbance, else idle strolling; the core activity swims, looks and walks.
public final class WardenAi {
    // emerge length in ticks (the project's combat emerge lasts 70.834 ticks)
    public static final int f_219490_ = 71;
    private static final int MELEE_COOLDOWN_TICKS = 18;

    public static Brain<Warden> makeBrain(Warden warden, Dynamic<?> dynamic) {
        // Both sensor types here are idle ones, so unlike Minecraft's warden brain, no nearby
        // players or entities are written to memory.
        Brain<Warden> brain = Brain.<Warden>m_21923_(List.of(
                MemoryModuleType.f_26370_, MemoryModuleType.f_26371_, MemoryModuleType.f_26372_, MemoryModuleType.f_26373_,
                MemoryModuleType.f_217770_, MemoryModuleType.f_217782_, MemoryModuleType.f_217783_, MemoryModuleType.f_217786_),
                List.of(SensorType.f_26812_, SensorType.f_217825_)).m_22073_(dynamic);
        brain.m_21891_(Activity.f_37978_, 0, ImmutableList.of(new Swim(0.8F), SetWardenLookTarget.m_257897_(),
                new LookAtTargetSink(45, 90), new MoveToTargetSink()));
        brain.m_21895_(Activity.f_219852_, 5, ImmutableList.of(new Emerging(f_219490_)), MemoryModuleType.f_217786_);
        brain.m_21903_(Activity.f_219853_, ImmutableList.of(Pair.of(0, new ForceUnmount()), Pair.of(1, new Digging(100))),
                Set.of(Pair.of(MemoryModuleType.f_217782_, MemoryStatus.VALUE_ABSENT), Pair.of(MemoryModuleType.f_217770_, MemoryStatus.VALUE_ABSENT)));
        // Minecraft's idle warden also sniffs and looks around, and picks a roar target rather
        // than an attack target; here anger sets the attack target straight away, with no roar
        // activity.
        brain.m_21891_(Activity.f_37979_, 10, ImmutableList.of(setAttackTargetFromAnger(), RandomStroll.m_257965_(0.5F)));
        brain.m_21895_(Activity.f_219850_, 5, ImmutableList.of(setAttackTargetFromAnger(),
                GoToTargetLocation.m_257680_(MemoryModuleType.f_217783_, 2, 0.7F)), MemoryModuleType.f_217783_);
        // Fighting has no sonic boom here, unlike Minecraft's warden, so every attack is melee.
        brain.m_21895_(Activity.f_37988_, 10, ImmutableList.of(
                StopAttackingIfTargetInvalid.<Warden>m_257811_(target -> !warden.m_219446_().m_219236_() || !warden.m_219385_(target),
                        (mob, target) -> mob.m_219428_(target), false),
                SetWalkTargetFromAttackTargetIfTargetOutOfReach.m_257469_(1.2F),
                meleeAttack()), MemoryModuleType.f_26372_);
        brain.m_21930_(Set.of(Activity.f_37978_));
        brain.m_21944_(Activity.f_37979_);
        brain.m_21962_();
        return brain;
    }

    private static BehaviorControl<Warden> setAttackTargetFromAnger() {
        return new BehaviorBuilder.OneShot<>((level, warden, gameTime) -> {
            LivingEntity angryAt = warden.m_219448_().orElse(null);
            if (angryAt == null || !warden.m_219385_(angryAt) || warden.m_6274_().m_21952_(MemoryModuleType.f_26372_).isPresent()) {
                return false;
            }
            warden.m_6274_().m_21879_(MemoryModuleType.f_26372_, angryAt);
            return true;
        });
    }

    private static BehaviorControl<Warden> meleeAttack() {
        return new BehaviorBuilder.OneShot<>((level, warden, gameTime) -> {
            LivingEntity target = warden.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
            if (target == null || warden.m_6274_().m_21952_(MemoryModuleType.f_26373_).isPresent()) {
                return false;
            }
            double reach = warden.m_20205_() * 2.0F + target.m_20205_();
            if (warden.m_20280_(target) > reach * reach || !warden.m_142582_(target)) {
                return false;
            }
            warden.m_7327_(target);
            warden.m_6274_().m_21882_(MemoryModuleType.f_26373_, true, MELEE_COOLDOWN_TICKS);
            return true;
        });
    }

    // Named as WardenAiActivityMixin targets it: picks the first activity whose conditions hold.
    public static void updateActivity(Warden warden) {
        // Minecraft's order also has roar between dig and fight, and sniff before idle; neither
        // activity exists here.
        warden.m_6274_().m_21926_(ImmutableList.of(Activity.f_219852_, Activity.f_219853_, Activity.f_37988_,
                Activity.f_219850_, Activity.f_37979_));
    }
}
