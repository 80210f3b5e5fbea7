/*
 * Defines an invisible, waterloggable block whose behaviour lives in a TwistedShriekerBlockEntity.
 * On the server, an entity stepping on it that resolves to a player asks the block entity to try a
 * shriek, and right-clicking it with a wraithlight lantern hands the lantern's souls to that block
 * entity. A scheduled tick that finds SHRIEKING set clears the flag, then lets the block entity
 * finish the shriek. Twisted Wardens get an empty collision shape and an OPEN path type, so they
 * walk through it. Every other entity meets a half-height plate.
 */
package com.yd2.ydtwo.block;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;
import com.yd2.ydtwo.item.WraithlightLanternItem;
import com.yd2.ydtwo.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible shrieker block. A half-height collision plate blocks other
 * entities, while Twisted Wardens pass through it.
 */
public class TwistedShriekerBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /**
     * Starts false and is only reset here, in the scheduled tick; setting it to true is left to
     * other code.
     */
    public static final BooleanProperty SHRIEKING = BlockStateProperties.f_222996_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Coordinates are in sixteenths of a block, so a height of 8 gives the bottom half. OUTLINE
     * spans the full cube so the whole block can still be targeted.
     */
    private static final VoxelShape COLLIDER = Block.m_49796_(0, 0, 0, 16, 8, 16);
    private static final VoxelShape OUTLINE = Block.m_49796_(0, 0, 0, 16, 16, 16);

    public TwistedShriekerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed blocks start neither shrieking nor waterlogged unless placement changes
        // WATERLOGGED.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(SHRIEKING, false)
                .m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SHRIEKING, WATERLOGGED);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Shrieks are server-only. tryGetPlayer returns null for entities it does not map to a
        // player, and those are ignored.
        if (level instanceof ServerLevel serverLevel) {
            ServerPlayer player = TwistedShriekerBlockEntity.tryGetPlayer(entity);
            if (player != null && serverLevel.m_7702_(pos) instanceof TwistedShriekerBlockEntity shrieker) {
                shrieker.tryShriek(serverLevel, player);
            }
        }
        // Called after the shriek attempt so the default step-on handling still runs for every
        // entity.
        super.m_141947_(level, pos, state, entity);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        ItemStack stack = player.m_21120_(hand);
        // Any item other than a lantern returns PASS, so the held item's own use can proceed.
        if (!(stack.m_41720_() instanceof WraithlightLanternItem)) {
            return InteractionResult.PASS;
        }

        // The transfer happens only on the server and only when a shrieker block entity is
        // present. Both sides still report success.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof TwistedShriekerBlockEntity shrieker) {
            shrieker.transferSoulsFromLantern(serverPlayer, stack);
        }
        // Returns SUCCESS on the client and CONSUME on the server, so the hand swings and the
        // lantern click is not passed on.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick with the flag already cleared does nothing, so finishShrieking runs at
        // most once per set flag.
        if (!state.m_61143_(SHRIEKING)) {
            return;
        }

        // The flag is cleared before finishShrieking is called. Flag 3 notifies neighbours and
        // sends the change to clients.
        level.m_7731_(pos, state.m_61124_(SHRIEKING, false), 3);
        if (level.m_7702_(pos) instanceof TwistedShriekerBlockEntity shrieker) {
            shrieker.finishShrieking(level);
        }
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only an entity context holding a Twisted Warden gets the empty shape. Other entities and
        // non-entity queries collide with the half plate.
        if (context instanceof EntityCollisionContext entityContext
                && entityContext.m_193113_() instanceof TwistedWardenEntity) {
            return Shapes.m_83040_();
        }
        return COLLIDER;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // This position-only query returns the same half plate that ordinary entities collide
        // with.
        return COLLIDER;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    @Nullable
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // Returning null for any other mob leaves its path type to the default evaluation.
        return mob instanceof TwistedWardenEntity ? BlockPathTypes.OPEN : null;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TwistedShriekerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // No ticker on the client. On the server the helper returns the ticker only when the type
        // matches the registered shrieker type.
        if (level.f_46443_) {
            return null;
        }
        return m_152132_(type, ModBlockEntities.TWISTED_SHRIEKER.get(),
                (BlockEntityTicker<TwistedShriekerBlockEntity>) (tickLevel, tickPos, tickState, be) ->
                        TwistedShriekerBlockEntity.serverTick(tickLevel, tickPos, tickState, be));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The block is placed waterlogged only when the target position already holds water.
        FluidState fluidState = context.m_43725_().m_6425_(context.m_8083_());
        return m_49966_().m_61124_(WATERLOGGED, fluidState.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // Schedules a water tick after neighbour changes so the contained water keeps flowing
            // outward.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged block reports a water source (not falling) as its fluid.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot push or pull this block.
        return PushReaction.BLOCK;
    }

    @Override
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return false;
    }

    /**
     * The empty body replaces the default removal, so explosions leave the block in place, and
     * with the method above they drop nothing.
     */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
    }

    @Override
    public int getExpDrop(BlockState state, LevelReader level, RandomSource random,
            BlockPos pos, int fortuneLevel, int silkTouchLevel) {
        // Yields 3 to 7 experience, because nextInt(5) returns 0 to 4.
        return 3 + random.m_188503_(5);
    }
}
