// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.BehaviorControl; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

// One brain behaviour: started when it can, ticked while running, stopped when done.
public interface BehaviorControl<E extends LivingEntity> {
    Status getStatus();

    boolean tryStart(ServerLevel level, E entity, long gameTime);

    void tickOrStop(ServerLevel level, E entity, long gameTime);

    enum Status {
        STOPPED,
        RUNNING
    }

    // A behaviour that runs for a random time between minDuration and maxDuration ticks, or until
    // it can no longer keep going.
    abstract class Timed<E extends LivingEntity> implements BehaviorControl<E> {
        private final int minDuration;
        private final int maxDuration;
        private Status status = Status.STOPPED;
        private long endTime;

        protected Timed(int minDuration, int maxDuration) {
            this.minDuration = minDuration;
            this.maxDuration = maxDuration;
        }

        protected abstract boolean canStart(ServerLevel level, E entity);

        protected boolean canStillUse(ServerLevel level, E entity, long gameTime) {
            // Defaults to true; Minecraft's Behavior defaults to false, which stops a behaviour
            // without an override at its first tickOrStop.
            return true;
        }

        protected void start(ServerLevel level, E entity, long gameTime) {
        }

        protected void tick(ServerLevel level, E entity, long gameTime) {
        }

        protected void stop(ServerLevel level, E entity, long gameTime) {
        }

        @Override
        public Status getStatus() {
            return this.status;
        }

        @Override
        public boolean tryStart(ServerLevel level, E entity, long gameTime) {
            if (!this.canStart(level, entity)) {
                return false;
            }
            this.status = Status.RUNNING;
            int span = this.maxDuration - this.minDuration;
            this.endTime = gameTime + this.minDuration + (span > 0 ? entity.m_217043_().m_188503_(span + 1) : 0);
            this.start(level, entity, gameTime);
            return true;
        }

        @Override
        public void tickOrStop(ServerLevel level, E entity, long gameTime) {
            // Stops once gameTime reaches endTime; Minecraft's Behavior still ticks at its end
            // time and stops only after it.
            if (gameTime < this.endTime && this.canStillUse(level, entity, gameTime)) {
                this.tick(level, entity, gameTime);
            } else {
                this.doStop(level, entity, gameTime);
            }
        }

        private void doStop(ServerLevel level, E entity, long gameTime) {
            this.status = Status.STOPPED;
            this.stop(level, entity, gameTime);
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName();
        }
    }
}
