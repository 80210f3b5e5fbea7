/*
 * Defines a floor block that stores its state in a SoulVomitBlockEntity and needs a solid upward
 * face below it to exist. On contact, it skips non-living entities, players for whom m_7500_ is
 * true, and the owner or allies recorded in the block entity. It then marks the soul fire visual
 * on both sides. On the server, it sets players burning, damages mobs in pulses timed through each
 * mob's persistent data, and sends particles. The block entity is initialised with game time and
 * placer when the block is placed, and its server ticker delegates to
 * SoulVomitBlockEntity.serverTick.
 */
package com.yd2.ydtwo.block;

import com.yd2.access.SoulFireVisualAccess;
import com.yd2.entity.util.TwistedWardenCombatUtil;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible floor hazard: render hidden, no loot, block removed when the block below is removed; players touching it
 * are set on fire and mobs take periodic damage.
 */
public final class SoulVomitBlock extends BaseEntityBlock {

    /**
     * The lower bound for a touching player's burn value: the max keeps a longer existing value,
     * so 100 stays 100 while 10 becomes 40.
     */
    public static final int LINGERING_EFFECT_TICKS = 40;

    /**
     * A slab one pixel (1/16 block) tall covering the full footprint.
     */
    private static final VoxelShape OUTLINE_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);
    /**
     * The gap is measured from a timestamp stored on the mob, so it holds across every soul vomit
     * block the mob touches, not per block.
     */
    private static final int MOB_DAMAGE_INTERVAL_TICKS = 10;
    private static final String TAG_LAST_SOUL_VOMIT_DAMAGE_GAME_TIME = "YD2_LastSoulVomitDamageGameTime";

    public SoulVomitBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0f, 3_600_000.0f)
                .m_222994_()
                .m_60910_()
                .m_60955_()
                .m_60953_(state -> 12)
                .m_278166_(PushReaction.BLOCK));
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = this.m_49966_();
        // Returns null, refusing placement, when the default state fails m_60710_ at the target
        // position.
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos supportPos = pos.m_7495_();
        BlockState supportState = level.m_8055_(supportPos);
        // The block at supportPos must pass m_60783_ on its UP face, otherwise this block cannot
        // stay.
        return supportState.m_60783_(level, supportPos, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Only updates coming from the DOWN side re-check support; if the check fails, the
        // position becomes Blocks.f_50016_'s default state.
        if (direction == Direction.DOWN && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE means no block model is drawn for this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // After super, the block entity gets the current game time and the placer, which may be
        // null; if no SoulVomitBlockEntity is found, nothing is recorded.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SoulVomitBlockEntity soulVomit) {
            soulVomit.initialize(level.m_46467_(), placer);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(entity instanceof LivingEntity living) || living.m_5833_()) {
            return;
        }
        if (living instanceof Player player && player.m_7500_()) {
            return;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        // When the block entity is missing, soulVomit stays null, the owner check is skipped and
        // the owner below is null, so every living entity is affected.
        SoulVomitBlockEntity soulVomit = blockEntity instanceof SoulVomitBlockEntity foundSoulVomit ? foundSoulVomit : null;
        if (soulVomit != null && soulVomit.isOwnerOrAlliedToOwner(entity)) {
            return;
        }
        // This is set before the f_46443_ return, so the 44-tick visual is applied on both sides.
        if (living instanceof SoulFireVisualAccess access) {
            access.yd2$setSoulFireVisualTicks(44);
        }
        if (level.f_46443_) {
            return;
        }
        Entity owner = soulVomit == null ? null : soulVomit.getOwnerEntity();
        if (living instanceof Player player) {
            player.m_7311_(Math.max(player.m_20094_(), LINGERING_EFFECT_TICKS));
        }
        // The first contact, with no tag, hurts at once; after that, a stored time of 100 blocks
        // the hit at 109 and allows it at 110.
        if (living instanceof Mob) {
            long currentGameTime = level.m_46467_();
            boolean hasPreviousDamageTime = living.getPersistentData().m_128441_(TAG_LAST_SOUL_VOMIT_DAMAGE_GAME_TIME);
            long previousDamageTime = hasPreviousDamageTime
                    ? living.getPersistentData().m_128454_(TAG_LAST_SOUL_VOMIT_DAMAGE_GAME_TIME)
                    : 0L;
            boolean damagePulseReady = !hasPreviousDamageTime
                    || currentGameTime - previousDamageTime >= MOB_DAMAGE_INTERVAL_TICKS;
            if (damagePulseReady) {
                // The timestamp is written before the hurt call, so a blocked hit still starts the
                // 10-tick wait.
                living.getPersistentData().m_128356_(
                        TAG_LAST_SOUL_VOMIT_DAMAGE_GAME_TIME, currentGameTime);
                // 1% of m_21233_: a value of 200 gives 2.0 damage.
                float damage = living.m_21233_() * 0.01f;
                // The damage source carries the owner, which is null when there is no block
                // entity.
                boolean hurt = living.m_6469_(
                        TwistedWardenCombatUtil.createSoulVomitDamageSource(level, owner), damage);
                // Anti-heal follows only if m_6469_ reported the hit as landing.
                if (hurt) {
                    TwistedWardenCombatUtil.applyAntiHealIfHighHealth(living);
                }
            }
        }
        // Particles appear only on contacts where f_19797_ is a multiple of 4.
        if (level instanceof ServerLevel serverLevel
                && living.f_19797_ % 4 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    living.m_20185_(),
                    living.m_20186_() + 0.08,
                    living.m_20189_(),
                    3,
                    Math.max(0.12, living.m_20205_() * 0.34),
                    0.08,
                    Math.max(0.12, living.m_20205_() * 0.34),
                    0.01);
        }
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SoulVomitBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the f_46443_ side. The server ticker comes from m_152132_ and is returned
        // only when type matches ModBlockEntities.SOUL_VOMIT.
        if (level.f_46443_) {
            return null;
        }
        return m_152132_(type, ModBlockEntities.SOUL_VOMIT.get(), (tickLevel, tickPos, tickState, soulVomit) ->
                SoulVomitBlockEntity.serverTick(tickLevel, tickPos, tickState, soulVomit));
    }
}
