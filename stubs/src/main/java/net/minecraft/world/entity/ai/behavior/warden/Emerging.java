// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.warden.Emerging; not the game's code.
package net.minecraft.world.entity.ai.behavior.warden;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;

// A warden climbs out of the ground (emerging pose) for the duration; then it stands and the
// emerging memory is cleared.
public class Emerging extends BehaviorControl.Timed<Warden> {
    public Emerging(int duration) {
        super(duration, duration);
    }

    @Override
    protected boolean canStart(ServerLevel level, Warden warden) {
        // Always true here; the game needs the emerging memory present.
        return true;
    }

    @Override
    protected void start(ServerLevel level, Warden warden, long gameTime) {
        warden.m_20124_(Pose.EMERGING);
    }

    @Override
    protected void stop(ServerLevel level, Warden warden, long gameTime) {
        if (warden.m_217003_(Pose.EMERGING)) {
            warden.m_20124_(Pose.STANDING);
        }
        warden.m_6274_().m_21936_(MemoryModuleType.f_217786_);
    }
}
