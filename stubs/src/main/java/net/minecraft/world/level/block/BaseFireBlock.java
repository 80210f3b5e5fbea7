// Stand-in for Minecraft's net.minecraft.world.level.block.BaseFireBlock; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

// Fire: sets entities inside it burning (for at least 8 seconds) unless they are immune to fire.
public class BaseFireBlock extends Block {
    private static final int BURN_TICKS = 160;

    public BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        entityInside(state, level, pos, entity);
    }

    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // This deals no fire damage, unlike the game's fire, which also hurts the entity.
        if (!entity.m_5825_()) {
            entity.m_7311_(Math.max(entity.m_20094_(), BURN_TICKS));
        }
    }
}
