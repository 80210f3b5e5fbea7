// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.DoNothing; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

// Runs (doing nothing) for a random time, keeping lower-priority choices from running.
public class DoNothing extends BehaviorControl.Timed<LivingEntity> {
    public DoNothing(int minDuration, int maxDuration) {
        super(minDuration, maxDuration);
    }

    @Override
    protected boolean canStart(ServerLevel level, LivingEntity entity) {
        return true;
    }
}
