// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.SetWalkTargetFromAttackTargetIfTargetOutOfReach; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

// Walks toward the attack target while it is out of melee reach; within reach (and seen) it stops
// walking and looks at it.
public final class SetWalkTargetFromAttackTargetIfTargetOutOfReach {
    public static BehaviorControl<Mob> m_257469_(float speedModifier) {
        return new BehaviorBuilder.OneShot<>((level, mob, gameTime) -> {
            LivingEntity target = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
            if (target == null) {
                return false;
            }
            double reach = mob.m_20205_() * 2.0F + target.m_20205_();
            if (mob.m_20280_(target) <= reach * reach && mob.m_142582_(target)) {
                mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                mob.m_6274_().m_21879_(MemoryModuleType.f_26371_, new EntityTracker(target, true));
            } else {
                mob.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(new EntityTracker(target, false), speedModifier, 0));
            }
            return true;
        });
    }
}
