// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensor; not the game's code.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

// Fills brain memories from what is around; runs once every 20 ticks.
public abstract class Sensor<E extends LivingEntity> {
    /**
     * Not randomized at start, unlike Minecraft.
     */
    private int timeToTick;

    public final void tick(ServerLevel level, E entity) {
        if (--this.timeToTick <= 0) {
            this.timeToTick = 20;
            this.doTick(level, entity);
        }
    }

    protected abstract void doTick(ServerLevel level, E entity);
}
