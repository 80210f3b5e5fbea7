// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal; not the game's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

// Keeps the mob swimming up while its eyes are in a fluid.
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return !this.mob.m_9236_().m_6425_(BlockPos.m_274446_(this.mob.m_146892_())).m_76178_();
    }

    @Override
    public void m_8037_() {
        // The game jumps on about 80% of ticks; this stub jumps on every tick.
        this.mob.setJumping(true);
        this.mob.m_20256_(this.mob.m_20184_().m_82520_(0.0D, 0.04D, 0.0D));
    }

    @Override
    public void m_8041_() {
        this.mob.setJumping(false);
    }
}
