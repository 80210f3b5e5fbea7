// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.StopAttackingIfTargetInvalid; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

// Drops the attack target when it is dead, in another level, or matches stopAttackingWhen; then
// calls onTargetErased.
public final class StopAttackingIfTargetInvalid {
    /**
     * Ignores the boolean; the game uses it to also drop long-unreachable targets.
     */
    public static <E extends Mob> BehaviorBuilder.OneShot<E> m_257811_(Predicate<LivingEntity> stopAttackingWhen,
            BiConsumer<E, LivingEntity> onTargetErased, boolean unused) {
        return new BehaviorBuilder.OneShot<>((level, mob, gameTime) -> {
            LivingEntity target = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
            if (target == null) {
                return false;
            }
            if (target.m_6084_() && target.m_9236_() == mob.m_9236_() && !stopAttackingWhen.test(target)) {
                return true;
            }
            mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            onTargetErased.accept(mob, target);
            return true;
        });
    }
}
