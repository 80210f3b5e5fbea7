// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.Swim; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

// While in a fluid, jumps (to stay up) with the given chance each tick.
public class Swim extends BehaviorControl.Timed<Mob> {
    private final float chance;

    public Swim(float chance) {
        super(Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.chance = chance;
    }

    private static boolean inFluid(Mob mob) {
        return !mob.m_9236_().m_6425_(BlockPos.m_274446_(mob.m_20182_())).m_76178_();
    }

    @Override
    protected boolean canStart(ServerLevel level, Mob mob) {
        return inFluid(mob);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        return inFluid(mob);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        mob.setJumping(mob.m_217043_().m_188501_() < this.chance);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.setJumping(false);
    }
}
