// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.SetEntityLookTarget; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

// Looks at the nearest visible living entity within maxDist that passes the predicate.
public final class SetEntityLookTarget {
    public static BehaviorControl<LivingEntity> m_257836_(Predicate<LivingEntity> predicate, float maxDist) {
        return new BehaviorBuilder.OneShot<>((level, entity, gameTime) -> {
            LivingEntity nearest = level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(maxDist),
                            other -> other != entity && other.m_6084_() && other.m_20280_(entity) <= maxDist * maxDist
                                    && predicate.test(other) && entity.m_142582_(other))
                    .stream().min(Comparator.comparingDouble(other -> other.m_20280_(entity))).orElse(null);
            if (nearest == null) {
                return false;
            }
            // Sets the look target even when one exists; Minecraft's version needs it absent and
            // searches the nearest-visible-entities memory.
            entity.m_6274_().m_21879_(MemoryModuleType.f_26371_, new EntityTracker(nearest, true));
            return true;
        });
    }
}
