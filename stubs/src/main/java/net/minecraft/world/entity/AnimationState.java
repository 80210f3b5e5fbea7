// Stand-in for Minecraft's net.minecraft.world.entity.AnimationState; not the game's code.
package net.minecraft.world.entity;

// Whether an animation runs and since which tick; the elapsed time is counted in milliseconds.
public class AnimationState {
    private long lastTime = Long.MAX_VALUE;
    private long accumulatedTime;

    // start at this tick
    public void m_216977_(int tick) {
        this.lastTime = tick * 50L;
        this.accumulatedTime = 0L;
    }

    // stop
    public void m_216973_() {
        this.lastTime = Long.MAX_VALUE;
    }

    public boolean isStarted() {
        return this.lastTime != Long.MAX_VALUE;
    }

    // advance to the given age (ticks, fractional) at the given speed
    public void updateTime(float ageInTicks, float speed) {
        if (this.isStarted()) {
            long now = (long) (ageInTicks * 50.0F);
            this.accumulatedTime += (long) ((now - this.lastTime) * speed);
            this.lastTime = now;
        }
    }

    public long getAccumulatedTime() {
        return this.accumulatedTime;
    }
}
