// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.BlockPosTracker; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// A fixed block position (its center).
public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 center;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.m_7949_();
        this.center = Vec3.m_82512_(pos);
    }

    @Override
    public Vec3 currentPosition() {
        return this.center;
    }

    @Override
    public BlockPos currentBlockPosition() {
        return this.pos;
    }

    // a fixed position counts as seen from anywhere
    @Override
    public boolean isVisibleBy(LivingEntity entity) {
        return true;
    }

    @Override
    public String toString() {
        return "BlockPosTracker{" + this.pos + "}";
    }
}
