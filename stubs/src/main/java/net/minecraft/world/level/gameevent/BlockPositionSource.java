// Stand-in for Minecraft's net.minecraft.world.level.gameevent.BlockPositionSource; not the game's code.
package net.minecraft.world.level.gameevent;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlockPositionSource implements PositionSource {
    private final BlockPos pos;

    public BlockPositionSource(BlockPos pos) {
        this.pos = pos.m_7949_();
    }

    @Override
    public Optional<Vec3> getPosition(Level level) {
        return Optional.of(Vec3.m_82512_(pos));
    }
}
