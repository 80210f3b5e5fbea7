// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType; not the game's code.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// A kind of block entity. Block entities are made by their blocks (BaseEntityBlock), so the type
// keeps nothing of its factory or blocks.
public class BlockEntityType<T extends BlockEntity> {
    private BlockEntityType() {
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>();
        }

        // the data-fixer type is not used here
        public BlockEntityType<T> m_58966_(@Nullable Object dataType) {
            return new BlockEntityType<>();
        }
    }
}
