// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance; not the game's code.
package net.minecraft.world;

// The difficulty in force at a place and time.
public class DifficultyInstance {
    private final Difficulty base;
    private final long dayTime;

    public DifficultyInstance(Difficulty base, long dayTime) {
        this.base = base;
        this.dayTime = dayTime;
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public long getDayTime() {
        return dayTime;
    }
}
