// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.MoveToTargetSink; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

// Walks (by the mob's navigation) to the walk-target memory; erases it on arrival.
public class MoveToTargetSink extends BehaviorControl.Timed<Mob> {
    private BlockPos lastTarget;

    public MoveToTargetSink() {
        super(150, 250);
    }

    private static boolean reached(Mob mob, WalkTarget target) {
        BlockPos a = target.getTarget().currentBlockPosition();
        BlockPos b = mob.m_20183_();
        int manhattan = Math.abs(a.m_123341_() - b.m_123341_()) + Math.abs(a.m_123342_() - b.m_123342_()) + Math.abs(a.m_123343_() - b.m_123343_());
        return manhattan <= target.getCloseEnoughDist();
    }

    @Override
    protected boolean canStart(ServerLevel level, Mob mob) {
        // Only checks for a walk target and arrival; Minecraft's version also waits out a repath
        // cooldown and computes a path here, erasing the walk target and setting the cannot-reach
        // memory when none is found.
        Optional<WalkTarget> target = mob.m_6274_().m_21952_(MemoryModuleType.f_26370_);
        if (target.isEmpty()) {
            return false;
        }
        if (reached(mob, target.get())) {
            mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            return false;
        }
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        Optional<WalkTarget> target = mob.m_6274_().m_21952_(MemoryModuleType.f_26370_);
        return target.isPresent() && !reached(mob, target.get()) && (this.lastTarget == null || !mob.m_21573_().m_26571_());
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        this.lastTarget = null;
        this.tick(level, mob, gameTime);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        mob.m_6274_().m_21952_(MemoryModuleType.f_26370_).ifPresent(target -> {
            BlockPos pos = target.getTarget().currentBlockPosition();
            if (!pos.equals(this.lastTarget) || mob.m_21573_().m_26571_()) {
                this.lastTarget = pos;
                mob.m_21573_().m_26536_(mob.m_21573_().m_7864_(pos, target.getCloseEnoughDist()), target.getSpeedModifier());
            }
        });
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.m_6274_().m_21952_(MemoryModuleType.f_26370_).filter(target -> reached(mob, target))
                .ifPresent(target -> mob.m_6274_().m_21936_(MemoryModuleType.f_26370_));
        mob.m_21573_().m_26573_();
        this.lastTarget = null;
    }
}
