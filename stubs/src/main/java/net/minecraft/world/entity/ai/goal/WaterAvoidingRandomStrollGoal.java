// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal; not the game's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

// Now and then (1 in 120 ticks) walks to a random dry spot up to 10 blocks away.
public class WaterAvoidingRandomStrollGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;
    private BlockPos wanted;

    public WaterAvoidingRandomStrollGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (this.mob.m_217043_().m_188503_(120) != 0) {
            return false;
        }
        // Minecraft searches walkable land up to 10 blocks across and 7 vertically; this stub
        // tries one spot at the mob's own height.
        BlockPos pos = this.mob.m_20183_().m_7918_(this.mob.m_217043_().m_188503_(21) - 10, 0, this.mob.m_217043_().m_188503_(21) - 10);
        if (!this.mob.m_9236_().m_6425_(pos).m_76178_()) {
            return false;
        }
        this.wanted = pos;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        this.mob.m_21573_().m_26519_(this.wanted.m_123341_() + 0.5D, this.wanted.m_123342_(), this.wanted.m_123343_() + 0.5D, this.speedModifier);
    }

    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
    }
}
