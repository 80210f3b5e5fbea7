// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.warden.SetWardenLookTarget; not the game's code.
package net.minecraft.world.entity.ai.behavior.warden;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

// Looks at the attack target, else at the disturbance location.
public final class SetWardenLookTarget {
    public static BehaviorControl<LivingEntity> m_257897_() {
        return new BehaviorBuilder.OneShot<>((level, entity, gameTime) -> {
            var brain = entity.m_6274_();
            // Minecraft runs this only with no attack target, looking at the roar target or
            // disturbance; this stub prefers the attack target.
            LivingEntity target = brain.m_21952_(MemoryModuleType.f_26372_).orElse(null);
            if (target != null) {
                brain.m_21879_(MemoryModuleType.f_26371_, new EntityTracker(target, true));
                return true;
            }
            return brain.m_21952_(MemoryModuleType.f_217783_).map(pos -> {
                brain.m_21879_(MemoryModuleType.f_26371_, new BlockPosTracker(pos));
                return true;
            }).orElse(false);
        });
    }
}
