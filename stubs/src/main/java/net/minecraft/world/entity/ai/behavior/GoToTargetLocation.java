// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.GoToTargetLocation; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

// With no walk target, walks to the position held in the given memory (close enough within closeEnough).
public final class GoToTargetLocation {
    public static <E extends Mob> BehaviorControl<E> m_257680_(MemoryModuleType<BlockPos> locationMemory, int closeEnough, float speedModifier) {
        return new BehaviorBuilder.OneShot<>((level, mob, gameTime) -> {
            BlockPos pos = mob.m_6274_().m_21952_(locationMemory).orElse(null);
            if (pos == null || mob.m_6274_().m_21952_(MemoryModuleType.f_26370_).isPresent()) {
                return false;
            }
            mob.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(pos, speedModifier, closeEnough));
            return true;
        });
    }
}
