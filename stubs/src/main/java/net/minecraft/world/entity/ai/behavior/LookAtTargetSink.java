// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.LookAtTargetSink; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;

// Turns the head to the look-target memory while it is set and visible; clears it when done.
public class LookAtTargetSink extends BehaviorControl.Timed<Mob> {
    public LookAtTargetSink(int minDuration, int maxDuration) {
        super(minDuration, maxDuration);
    }

    @Override
    protected boolean canStart(ServerLevel level, Mob mob) {
        return mob.m_6274_().m_21952_(MemoryModuleType.f_26371_).isPresent();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        return mob.m_6274_().m_21952_(MemoryModuleType.f_26371_).filter(tracker -> tracker.isVisibleBy(mob)).isPresent();
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        mob.m_6274_().m_21952_(MemoryModuleType.f_26371_).ifPresent(tracker -> {
            Vec3 pos = tracker.currentPosition();
            // Passes a fixed 10 and 40; Minecraft passes the mob's own head rotation speed and
            // maximum head pitch, whose defaults are these values.
            mob.m_21563_().m_24950_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 10.0F, 40.0F);
        });
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.m_6274_().m_21936_(MemoryModuleType.f_26371_);
    }
}
