// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path; not the game's code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

// A straight-line path: a target block and how close counts as arrived.
public class Path {
    private final BlockPos target;
    private final int accuracy;

    public Path(BlockPos target, int accuracy) {
        this.target = target.m_7949_();
        this.accuracy = accuracy;
    }

    public BlockPos getTarget() {
        return target;
    }

    public int getAccuracy() {
        return accuracy;
    }
}
