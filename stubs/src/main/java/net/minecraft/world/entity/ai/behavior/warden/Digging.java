// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.warden.Digging; not the game's code.
package net.minecraft.world.entity.ai.behavior.warden;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.monster.warden.Warden;

// A warden on the ground digs down (digging pose) for the duration, then is gone.
public class Digging extends BehaviorControl.Timed<Warden> {
    /**
     * Unlike the game, an attack or walk target doesn't block this.
     */
    public Digging(int duration) {
        super(duration, duration);
    }

    @Override
    protected boolean canStart(ServerLevel level, Warden warden) {
        return warden.m_20096_() || warden.m_20159_();
    }

    @Override
    protected void start(ServerLevel level, Warden warden, long gameTime) {
        warden.m_20124_(Pose.DIGGING);
    }

    @Override
    protected void stop(ServerLevel level, Warden warden, long gameTime) {
        warden.m_146870_();
    }
}
