// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.RandomStroll; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

// With no walk target, sets one at a random spot up to 10 blocks away.
public final class RandomStroll {
    public static BehaviorControl<Mob> m_257965_(float speedModifier) {
        return new BehaviorBuilder.OneShot<>((level, mob, gameTime) -> {
            if (mob.m_6274_().m_21952_(MemoryModuleType.f_26370_).isPresent()) {
                return false;
            }
            // The game picks a walkable spot; this keeps y, unchecked.
            BlockPos pos = mob.m_20183_().m_7918_(mob.m_217043_().m_188503_(21) - 10, 0, mob.m_217043_().m_188503_(21) - 10);
            mob.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(pos, speedModifier, 0));
            return true;
        });
    }
}
