// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance; not the game's code.
package net.minecraft.world;

// The difficulty in force at a place and time; the project only passes it on, so nothing is kept.
public class DifficultyInstance {
    public DifficultyInstance(Difficulty base, long dayTime) {
    }
}
