/*
 * Places the wraithlight lantern as a block whose soul count is held in the SOULS blockstate
 * property. Static helpers read, set, add and consume souls on a placed lantern, clamping to
 * WraithlightLanternItem.getMaxSouls(). Light emission scales with how full it is. Breaking the
 * block or picking it copies the count onto a lantern item stack, so souls survive the round trip
 * between block and item.
 */
package com.yd2.ydtwo.block;

import com.yd2.ydtwo.item.WraithlightLanternItem;
import com.yd2.ydtwo.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block form of the wraithlight lantern.
 * Souls are stored in a blockstate property and carried over to the dropped item.
 */
public class WraithlightLanternBlock extends Block {
    /**
     * The property range is fixed at 0..ABSOLUTE_MAX_SOULS. getSouls further clamps reads to
     * getMaxSouls().
     */
    public static final IntegerProperty SOULS = IntegerProperty.m_61631_("souls", 0, WraithlightLanternItem.ABSOLUTE_MAX_SOULS);

    /** Lantern box centred horizontally on the block. */
    private static final VoxelShape SHAPE = Block.m_49796_(2.5D, 0.0D, 2.5D, 13.5D, 14.0D, 13.5D);

    public WraithlightLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(SOULS, 0));
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        int souls = getSouls(state);
        // An empty lantern emits no light.
        if (souls <= 0) {
            return 0;
        }

        // The fill ratio is scaled to light 0..15 and kept at 1 or more. If the max were 100, 1
        // soul gives 0.15, which rounds to 0 and is raised to 1, while 50 souls gives 7.5, which
        // rounds to 8.
        float filled = Mth.m_14036_((float) souls / (float) WraithlightLanternItem.getMaxSouls(), 0.0F, 1.0F);
        return Mth.m_14045_(Math.max(1, Math.round(filled * 15.0F)), 0, 15);
    }

    /** Gets the number of souls stored in the block form. */
    public static int getSouls(BlockState state) {
        // Returns 0 for states of blocks that lack the SOULS property.
        if (!state.m_61138_(SOULS)) {
            return 0;
        }
        return Mth.m_14045_(state.m_61143_(SOULS), 0, WraithlightLanternItem.getMaxSouls());
    }

    public static boolean hasSouls(BlockState state) {
        return getSouls(state) > 0;
    }

    public static boolean isFull(BlockState state) {
        return getSouls(state) >= WraithlightLanternItem.getMaxSouls();
    }

    /** Sets the number of souls stored in a placed lantern block. */
    public static boolean setSouls(Level level, BlockPos pos, int souls) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof WraithlightLanternBlock)) {
            return false;
        }

        // Out-of-range requests are clamped, so setSouls(level, pos, -5) stores 0.
        int clamped = Mth.m_14045_(souls, 0, WraithlightLanternItem.getMaxSouls());
        // An unchanged value skips the block update and still counts as success.
        if (state.m_61143_(SOULS) == clamped) {
            return true;
        }
        return level.m_7731_(pos, state.m_61124_(SOULS, clamped), 3);
    }

    /** Removes souls from a placed lantern block; fails if it holds fewer than requested. */
    public static boolean consumeSouls(Level level, BlockPos pos, int toConsume) {
        // A request of zero or less succeeds without checking that the block is a lantern.
        if (toConsume <= 0) {
            return true;
        }

        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof WraithlightLanternBlock)) {
            return false;
        }

        int currentSouls = getSouls(state);
        // A partial consume never happens: either all requested souls are removed or none are.
        if (currentSouls < toConsume) {
            return false;
        }
        return setSouls(level, pos, currentSouls - toConsume);
    }

    /** Adds absorbed souls to a placed lantern block and returns the amount accepted. */
    public static int addSouls(Level level, BlockPos pos, int soulsToAdd) {
        if (soulsToAdd <= 0) {
            return 0;
        }

        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof WraithlightLanternBlock)) {
            return 0;
        }

        int currentSouls = getSouls(state);
        // The total is capped at the max, so only the part that fits is accepted. With a max of 64
        // and 60 stored, adding 10 stores 64 and returns 4.
        int newSouls = Mth.m_14045_(currentSouls + soulsToAdd, 0, WraithlightLanternItem.getMaxSouls());
        int accepted = newSouls - currentSouls;
        if (accepted > 0) {
            setSouls(level, pos, newSouls);
        }
        return accepted;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SOULS);
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbourState,
            LevelAccessor level, BlockPos currentPos, BlockPos neighbourPos) {
        // When the block below changes and the lantern can no longer survive, it becomes air.
        // Other neighbour changes use the default handling.
        return direction == Direction.DOWN && !state.m_60710_(level, currentPos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, direction, neighbourState, level, currentPos, neighbourPos);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder lootBuilder) {
        // Drops come from the loot table. Every lantern item among them is stamped with this
        // block's soul count, while other stacks are left unchanged.
        List<ItemStack> drops = super.m_49635_(state, lootBuilder);
        int souls = getSouls(state);
        for (ItemStack stack : drops) {
            if (stack.m_150930_(ModItems.WRAITHLIGHT_LANTERN.get())) {
                WraithlightLanternItem.setSouls(stack, souls);
            }
        }
        return drops;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        // The picked stack is built directly rather than from loot, so it always carries the
        // current soul count.
        ItemStack stack = new ItemStack(ModItems.WRAITHLIGHT_LANTERN.get());
        WraithlightLanternItem.setSouls(stack, getSouls(state));
        return stack;
    }
}
