/*
 * Runs an illager-style melee mob whose fights and block mining are timed actions, each a synced
 * action id, tick and length that the server advances once per tick. Public start methods bind a
 * target or block and call startAction. tickCurrentAction then moves the tick forward, fires the
 * single hit of that action on its exact hit tick, and ends the action at its total. Mining
 * progress lives outside the action, keyed by block position and state, so several short swings
 * add up until the block breaks. Drops from broken blocks are kept in a list, saved with the
 * entity and spawned on death. Separate planners find a block that blocks the path toward a
 * target, or one stair step up toward a higher destination; the client uses the same synced action
 * values to drive a smoothed animation clock.
 */
package com.yd2.entity.mob.illager;

import com.yd2.entity.ai.mob.excavator.ExcavatorAttackGoal;
import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.boss.TwistedWardenMinionHandler;
import com.yd2.entity.util.YdlMobActionUtil;
import com.yd2.ydtwo.config.YDTwoServerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Every action, whether attack or mine, runs through the synced ACTION_* values, so at most one
 * runs at a time and isDoingAction gates every start method.
 */
public final class ExcavatorEntity extends AbstractIllager {
    /**
     * Each mining swing counts as this many ticks of hand mining in
     * calculateMiningProgressPerSwing.
     */
    private static final float MINING_VIRTUAL_TICKS_PER_SWING = 5.0F;
    private static final int MAX_MINING_SWINGS = 12;
    /**
     * Lower clamp on progress per swing, so even very hard mineable blocks finish in roughly
     * MAX_MINING_SWINGS swings.
     */
    private static final float MIN_MINING_PROGRESS_PER_SWING = 1.0F / MAX_MINING_SWINGS;
    /**
     * Farthest distance, in blocks, that findDistantStairWallApproach scans along one direction;
     * the scan starts at 2 because distance 1 is handled by createAdjacentStairStep.
     */
    private static final int STAIR_WALL_SEARCH_DISTANCE = 8;

    private static final float CANDLE_SMOKE_CHANCE = 0.22F;

    /**
     * An attack starts inside 1.625 blocks but still lands out to NORMAL_ATTACK_HIT_RANGE (1.875),
     * so a target may drift 0.25 blocks during the wind-up and still be hit.
     */
    private static final double NORMAL_ATTACK_START_RANGE = 1.625D;

    private static final double NORMAL_ATTACK_HIT_RANGE = 1.875D;
    private static final float BACKPACK_CHANCE = 0.25F;

    private static final String TAG_BACKPACK = "Backpack";
    /**
     * Synced so the client can see it, and also written under TAG_BACKPACK when saved.
     */
    private static final EntityDataAccessor<Boolean> BACKPACK = SynchedEntityData.m_135353_(ExcavatorEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Action ids stored in ACTION_ID; 0 means idle, and isDoingAction compares against it.
     */
    public static final int ACTION_NONE = 0;

    public static final int ACTION_ATTACK = 1;

    public static final int ACTION_HEAVY_ATTACK = 2;

    public static final int ACTION_MINE = 3;
    /**
     * The id, current tick and total length are synced entity data, so client animation follows
     * the server's action without extra packets.
     */
    private static final EntityDataAccessor<Integer> ACTION_ID = SynchedEntityData.m_135353_(ExcavatorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(ExcavatorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TOTAL_TICKS = SynchedEntityData.m_135353_(ExcavatorEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Mining reuses this 25-tick length and ATTACK_HIT_TICK (9), so one mining action is one swing
     * that applies progress on tick 9.
     */
    public static final int ATTACK_TOTAL_TICKS = Math.round(25.0F);

    public static final int HEAVY_ATTACK_TOTAL_TICKS = Math.round(40.0F);
    public static final int ATTACK_HIT_TICK = Math.round(9.2F);
    /**
     * A heavy attack lands on tick 17 of its 40 ticks.
     */
    public static final int HEAVY_ATTACK_HIT_TICK = Math.round(17.0F);

    /**
     * Chance, checked in startChosenAttack, that a chosen attack is heavy instead of normal.
     */
    public static final float HEAVY_ATTACK_CHANCE = 0.30F;
    /**
     * Maximum degrees per tick the body turns during an action, on both server and client.
     */
    private static final float ACTION_TURN_SPEED = 30.0F;

    public static final double MAX_HEALTH = 24.0D;
    public static final double ARMOR = 5.0D;

    public static final double MOVEMENT_SPEED = 0.35D;

    public static final double BASE_ATTACK_DAMAGE = 6.75D;

    public static final double FOLLOW_RANGE = 16.0D;
    /**
     * A target counts as in melee reach only if its box lies within 4 blocks above or below this
     * entity's box.
     */
    private static final double MELEE_VERTICAL_TOLERANCE = 4.0D;

    /**
     * The heavy hit zone is a 3-block-long, 3-block-wide rectangle that starts at the front edge
     * of this entity's body.
     */
    private static final double HEAVY_AOE_LENGTH = 3.0D;
    private static final double HEAVY_AOE_HALF_WIDTH = 1.5D;

    private static final double HEAVY_AOE_VERTICAL_TOLERANCE = 4.0D;

    private static final UUID HEAVY_DAMAGE_MODIFIER_UUID = UUID.fromString("ef1bf42d-9d91-4995-8a54-4f8192aa5b61");
    /**
     * MULTIPLY_TOTAL with 0.5 scales total damage by 1.5 while the heavy hit runs; with the base
     * 6.75 and no other modifiers that gives 10.125. The fixed UUID lets performHeavyAttackHit
     * remove it by id.
     */
    private static final AttributeModifier HEAVY_DAMAGE_MODIFIER = new AttributeModifier(HEAVY_DAMAGE_MODIFIER_UUID, "Excavator heavy attack", 0.50D, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Client-only animation clock kept by tickClientActionAnimationClock; previous and current
     * visual ticks are blended by getActionVisualTick.
     */
    private int clientVisualActionId = ACTION_NONE;
    private int clientLastObservedServerActionTick;
    private float clientPreviousVisualActionTick;
    private float clientVisualActionTick;
    /**
     * Starts at Integer.MIN_VALUE so the first candle particle call never matches the tick
     * counter.
     */
    private int clientLastCandleParticleTick = Integer.MIN_VALUE;

    /**
     * Entity bound when an attack starts; the hit falls back to the current target if this one is
     * no longer valid.
     */
    @Nullable private LivingEntity actionTarget;
    /**
     * Block the current mining action faces and hits; finishCurrentAction clears it, while
     * miningProgressBlock survives between swings.
     */
    @Nullable private BlockPos miningTargetBlock;

    /** 正在破坏中的方块位置，供破坏动画和进度共享。 */
    @Nullable private BlockPos miningProgressBlock;

    /** 正在破坏的方块状态，用于判断目标方块是否被换成了另一个方块。 */
    @Nullable private BlockState miningProgressState;

    /** 0~1 之间的破坏进度，1 表示这一下会破坏方块。 */
    private float miningProgress = 0.0F;

    /** 当前已发送给客户端的破坏阶段，0~9；-1 表示还没发送。 */
    private int miningCrackStage = -1;

    /** 挖掘方块时暂存的掉落物，死亡时统一掉落。 */
    private final List<ItemStack> minedBlockDrops = new ArrayList<>();

    /**
     * Largest horizontal distance from the entity to a block center that still counts as within
     * mining reach.
     */
    private static final double BLOCK_MINING_REACH = 2.0D;

    /**
     * The blocking scan tests 5 forward by 3 side by 3 height points, 45 in all, nearest first,
     * centre line before the sides, low before high.
     */
    private static final double[] BLOCK_MINING_FORWARD_SAMPLES = { 0.55D, 0.85D, 1.15D, 1.45D, 1.75D };
    private static final double[] BLOCK_MINING_SIDE_SAMPLES = { 0.0D, -0.30D, 0.30D };

    /**
     * Heights are added to the bottom of the bounding box, so samples cover the feet, the middle
     * and the head.
     */
    private static final double[] BLOCK_MINING_HEIGHT_SAMPLES = { 0.25D, 1.00D, 1.70D };

    private static final String TAG_MINED_BLOCK_DROPS = "MinedBlockDrops";

    /**
     * The main hand item and its 0.085 slot value set here are set again, unchanged, in m_213945_
     * and m_7895_ adds an enchanted variant.
     */
    public ExcavatorEntity(EntityType<? extends ExcavatorEntity> entityType, Level level) {
        super(entityType, level);
        f_21364_ = 5;

        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42385_));
        m_21409_(EquipmentSlot.MAINHAND, 0.085F);
    }

    /**
     * Builds attribute defaults from the constants above on top of Monster's base set; the heavy
     * modifier is applied to the attack damage attribute set here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, BASE_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ARMOR)
                .m_22268_(Attributes.f_22277_, FOLLOW_RANGE);
    }

    /**
     * Registers the synced values with their idle defaults: no backpack, action none, tick and
     * total 0.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(BACKPACK, false);
        f_19804_.m_135372_(ACTION_ID, ACTION_NONE);
        f_19804_.m_135372_(ACTION_TICK, 0);
        f_19804_.m_135372_(ACTION_TOTAL_TICKS, 0);
    }

    public boolean hasBackpack() {
        return f_19804_.m_135370_(BACKPACK);
    }

    public void setBackpack(boolean value) {
        f_19804_.m_135381_(BACKPACK, value);
    }

    /**
     * The backpack flag comes from the spawn data tag when it holds the key; otherwise it is a 25%
     * roll.
     */
    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
        m_21559_(false);

        if (dataTag != null && dataTag.m_128441_(TAG_BACKPACK)) {
            setBackpack(dataTag.m_128471_(TAG_BACKPACK));
        } else {
            setBackpack(f_19796_.m_188501_() < BACKPACK_CHANCE);
        }

        return result;
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42385_));
        m_21409_(EquipmentSlot.MAINHAND, 0.085F);
    }

    /**
     * Raid equipment: the main hand item gets an enchantment when the random roll is at most the
     * raid's value; level 2 past the raid's wave count for NORMAL difficulty, level 1 otherwise.
     */
    @Override
    public void m_7895_(int wave, boolean unused) {
        ItemStack pickaxe = new ItemStack(Items.f_42385_);
        Raid raid = m_37885_();

        if (raid != null && f_19796_.m_188501_() <= raid.m_37783_()) {
            int sharpnessLevel = wave > raid.m_37724_(Difficulty.NORMAL) ? 2 : 1;
            pickaxe.m_41663_(Enchantments.f_44977_, sharpnessLevel);
        }

        m_8061_(EquipmentSlot.MAINHAND, pickaxe);
        m_21409_(EquipmentSlot.MAINHAND, 0.085F);
    }

    /**
     * Lower numbers run first. The target goal for villagers passes false for needing line of
     * sight, while the player and iron golem goals pass true. The hurt-by goal is given
     * Raider.class.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();

        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(4, new ExcavatorAttackGoal(this, 1.0D));
        f_21345_.m_25352_(8, new WaterAvoidingRandomStrollGoal(this, 0.60D));
        f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
        f_21345_.m_25352_(10, new RandomLookAroundGoal(this));

        f_21346_.m_25352_(1, new HurtByTargetGoal(this, Raider.class).m_26044_());
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Action logic runs only on the server; the client just advances its visual clock and eases
     * the body toward the synced yaw while an action plays.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (m_9236_().f_46443_) {
            tickClientActionAnimationClock();

            if (isDoingAction()) {
                smoothClientBodyToServerYaw(ACTION_TURN_SPEED);
            }
            return;
        }

        if (isDoingAction()) {
            tickCurrentAction();
        }
    }

    /**
     * Each action tick stops navigation and horizontal drift, turns toward the block or target,
     * then bumps the synced tick. Hits use equality, so each action lands exactly once: a normal
     * attack on tick 9 of 25, a heavy on 17 of 40, a mine swing on 9 of 25. Finishing uses >=, so
     * the action ends even if the tick passes the total.
     */
    private void tickCurrentAction() {
        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();

        int action = getActionId();
        if (action == ACTION_MINE) {
            turnTowardMiningBlock();
        } else {
            turnTowardActionTarget();
        }

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        if (action == ACTION_ATTACK) {
            if (newTick == ATTACK_HIT_TICK) {
                performNormalAttackHit();
            }
        } else if (action == ACTION_HEAVY_ATTACK) {
            if (newTick == HEAVY_ATTACK_HIT_TICK) {
                performHeavyAttackHit();
                spawnHeavyAttackGroundParticles();
            }
        } else if (action == ACTION_MINE) {
            if (newTick == ATTACK_HIT_TICK) {
                performMiningHit();
            }
        }

        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    /**
     * Returns null for a null or dead target, otherwise scans toward the target's position.
     */
    @Nullable
    public BlockPos findMineableBlockingBlockTowards(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return null;
        }

        return findMineableBlockingBlockTowards(target.m_20182_());
    }

    /**
     * Scans the sample grid along the flat line to the destination and returns the first sampled
     * block that isMineableBlockingBlock accepts, or null. It needs a server level and mining
     * enabled.
     */
    @Nullable
    public BlockPos findMineableBlockingBlockTowards(@Nullable Vec3 destination) {
        if (destination == null) {
            return null;
        }

        if (!(m_9236_() instanceof ServerLevel server)) {
            return null;
        }

        if (!canCurrentlyMineBlocks(server)) {
            return null;
        }

        double deltaX = destination.f_82479_ - m_20185_();
        double deltaZ = destination.f_82481_ - m_20189_();

        Vec3 forward = new Vec3(deltaX, 0.0D, deltaZ);
        // With the destination straight above or below, there is no horizontal direction to scan
        // along.
        if (forward.m_82556_() < 0.000001D) {
            return null;
        }

        forward = forward.m_82541_();

        // Horizontal vector at right angles to forward, used for the side offsets; facing (0,0,1)
        // it is (1,0,0).
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        double baseY = m_20191_().f_82289_;

        // Samples are 0.3 blocks apart and often fall in the same block, so each block position,
        // as its packed long, is tested only once.
        Set<Long> checkedPositions = new HashSet<>();

        for (double forwardDistance : BLOCK_MINING_FORWARD_SAMPLES) {
            Vec3 center = m_20182_().m_82549_(forward.m_82490_(forwardDistance));

            for (double sideDistance : BLOCK_MINING_SIDE_SAMPLES) {
                Vec3 horizontalSample = center.m_82549_(right.m_82490_(sideDistance));

                for (double height : BLOCK_MINING_HEIGHT_SAMPLES) {
                    BlockPos blockPos = BlockPos.m_274561_(
                            horizontalSample.f_82479_,
                            baseY + height,
                            horizontalSample.f_82481_
                    );

                    if (!checkedPositions.add(blockPos.m_121878_())) {
                        continue;
                    }

                    if (isMineableBlockingBlock(server, blockPos)) {
                        return blockPos.m_7949_();
                    }
                }
            }
        }

        return null;
    }

    /**
     * A block qualifies only if it passes the state check at the top, has a non-empty shape, has a
     * non-negative hardness below that of the reference block's default state, and its own
     * canEntityDestroy allows this entity. Negative hardness is rejected.
     */
    private boolean isMineableBlockingBlock(ServerLevel server, BlockPos position) {
        BlockState state = server.m_8055_(position);

        if (state.m_60795_()) {
            return false;
        }

        if (state.m_60812_(server, position).m_83281_()) {
            return false;
        }

        float hardness = state.m_60800_(server, position);
        if (hardness < 0.0F) {
            return false;
        }

        float obsidianHardness = Blocks.f_50080_.m_49966_()
                .m_60800_(server, position);

        // Blocks as hard as the reference block or harder are never mined.
        if (hardness >= obsidianHardness) {
            return false;
        }

        return state.canEntityDestroy(server, position, this);
    }

    /**
     * Mining needs both the server config switch and the mob-griefing result from
     * ForgeEventFactory for this entity.
     */
    private boolean canCurrentlyMineBlocks(ServerLevel server) {
        if (!YDTwoServerConfig.EXCAVATOR_BLOCK_MINING.get()) {
            return false;
        }

        return ForgeEventFactory.getMobGriefingEvent(server, this);
    }

    /**
     * Checks in order: free to act, server side, mining allowed, block mineable, block in reach.
     * If mining is not allowed, progress is dropped; if the block is not mineable, progress is
     * dropped only when it was the block in progress. A block just out of reach returns false but
     * keeps progress, so the swing can resume after closing in. On success it starts a 25-tick
     * ACTION_MINE.
     */
    public boolean tryStartMiningBlock(@Nullable BlockPos position) {
        if (position == null || isDoingAction()) {
            return false;
        }

        if (!(m_9236_() instanceof ServerLevel server)) {
            return false;
        }

        if (!canCurrentlyMineBlocks(server)) {
            cancelMiningProgress();
            return false;
        }

        if (!isMineableBlockingBlock(server, position)) {
            if (position.equals(miningProgressBlock)) {
                cancelMiningProgress();
            }
            return false;
        }

        if (!isWithinMiningReach(position)) {
            return false;
        }

        BlockState state = server.m_8055_(position);

        beginOrContinueMiningProgress(server, position, state);

        actionTarget = null;
        miningTargetBlock = position.m_7949_();

        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();
        turnTowardMiningBlock();

        startAction(ACTION_MINE, ATTACK_TOTAL_TICKS);
        return true;
    }

    /**
     * Keeps the current progress only when both the position and the block state match the stored
     * pair. Otherwise it clears the old crack display first, then restarts at 0, so a block
     * swapped for another state at the same spot starts over.
     */
    private void beginOrContinueMiningProgress(
            ServerLevel server,
            BlockPos position,
            BlockState state
    ) {
        boolean samePosition = miningProgressBlock != null
                && miningProgressBlock.equals(position);

        boolean sameState = miningProgressState != null
                && miningProgressState.equals(state);

        if (samePosition && sameState) {
            return;
        }

        clearMiningProgressVisual(server);

        miningProgressBlock = position.m_7949_();
        miningProgressState = state;
        miningProgress = 0.0F;
        miningCrackStage = -1;
    }

    /**
     * Progress per swing is speed / hardness / 30 * 5, clamped to [1/12, 1]. Speed is the larger
     * of the tool's speed on this state and on the baseline block's default state. Example: speed
     * 6 and hardness 3 give 6/3/30*5 ≈ 0.333, so about three swings; hardness 50 gives 0.02,
     * clamped up to 1/12.
     */
    private float calculateMiningProgressPerSwing(BlockState state, BlockPos position) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return 0.0F;
        }

        float hardness = state.m_60800_(server, position);

        // Zero or negative hardness breaks in one swing.
        if (hardness <= 0.0F) {
            return 1.0F;
        }

        ItemStack tool = m_21205_();

        float nativeBlockSpeed = tool.m_41619_() ? 1.0F : tool.m_41691_(state);
        float excavationBaselineSpeed =
                tool.m_41619_() ? 1.0F : tool.m_41691_(Blocks.f_50069_.m_49966_());

        float miningSpeed = Math.max(nativeBlockSpeed, excavationBaselineSpeed);

        // The enchantment bonus is level squared plus one; level 2 adds 5. It applies only with a
        // held tool whose speed is above 1.
        if (!tool.m_41619_() && miningSpeed > 1.0F) {
            int efficiencyLevel = tool.getEnchantmentLevel(Enchantments.f_44984_);

            if (efficiencyLevel > 0) {
                miningSpeed += (float) (efficiencyLevel * efficiencyLevel + 1);
            }
        }

        float progressPerVirtualTick = miningSpeed / hardness / 30.0F;

        float progressPerSwing = progressPerVirtualTick * MINING_VIRTUAL_TICKS_PER_SWING;

        return Mth.m_14036_(
                progressPerSwing,
                MIN_MINING_PROGRESS_PER_SWING,
                1.0F
        );
    }

    /**
     * Needs the block center within 2 blocks horizontally, and the block overlapping a band from
     * 0.5 below the box bottom to 0.75 above the box top. With feet at y=64, a block at y=63 (top
     * 64 ≥ 63.5) is in reach, one at y=62 (top 63) is not.
     */
    private boolean isWithinMiningReach(BlockPos position) {
        Vec3 center = Vec3.m_82512_(position);

        double deltaX = center.f_82479_ - m_20185_();
        double deltaZ = center.f_82481_ - m_20189_();
        double horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;

        if (horizontalDistanceSquared > BLOCK_MINING_REACH * BLOCK_MINING_REACH) {
            return false;
        }

        AABB ownBox = m_20191_();
        double blockBottom = position.m_123342_();
        double blockTop = blockBottom + 1.0D;

        return blockTop >= ownBox.f_82289_ - 0.50D
                && blockBottom <= ownBox.f_82292_ + 0.75D;
    }

    /**
     * Points the look control at the block center, then steps body yaw at most ACTION_TURN_SPEED
     * degrees toward it. 57.2957… turns radians into degrees and the -90 shifts the atan2 angle
     * into entity yaw.
     */
    private void turnTowardMiningBlock() {
        BlockPos position = miningTargetBlock;

        if (position == null) {
            return;
        }

        Vec3 center = Vec3.m_82512_(position);

        m_21563_().m_24950_(
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                90.0F,
                90.0F
        );

        double deltaX = center.f_82479_ - m_20185_();
        double deltaZ = center.f_82481_ - m_20189_();

        // A block straight above or below gives no usable yaw, so only the look target is set.
        if (deltaX * deltaX + deltaZ * deltaZ < 0.000001D) {
            return;
        }

        float desiredYaw =
                (float) (Mth.m_14136_(deltaZ, deltaX) * 57.2957763671875D) - 90.0F;

        float newYaw = YdlMobActionUtil.approachAngleDeg(
                m_146908_(),
                desiredYaw,
                ACTION_TURN_SPEED
        );

        YdlMobActionUtil.setFullBodyYawSmooth(this, newYaw);
    }

    /**
     * Everything is checked again at the hit tick because the world or the entity may have changed
     * during the wind-up; any failure drops progress. A swing that leaves progress below 1 only
     * updates the cracks. Reaching 1 asks Forge for permission, then breaks the block.
     */
    private void performMiningHit() {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        BlockPos position = miningTargetBlock;

        if (position == null) {
            return;
        }

        if (!canCurrentlyMineBlocks(server)) {
            cancelMiningProgress();
            return;
        }

        if (!isWithinMiningReach(position)) {
            cancelMiningProgress();
            return;
        }

        BlockState state = server.m_8055_(position);

        if (!isMineableBlockingBlock(server, position)) {
            cancelMiningProgress();
            return;
        }

        beginOrContinueMiningProgress(server, position, state);

        float addedProgress = calculateMiningProgressPerSwing(state, position);
        miningProgress = Mth.m_14036_(miningProgress + addedProgress, 0.0F, 1.0F);

        if (miningProgress < 1.0F) {
            updateMiningCrackVisual(server, position);
            return;
        }

        if (!ForgeEventFactory.onEntityDestroyBlock(this, position, state)) {
            cancelMiningProgress();
            return;
        }

        // 破坏前先按当前手持工具计算方块掉落物。
        BlockEntity blockEntity = server.m_7702_(position);
        // Drops are computed before the block is removed, while its block entity still exists.
        ItemStack miningTool = m_21205_();
        List<ItemStack> drops = Block.m_49874_(state, server, position, blockEntity, this, miningTool);

        // The crack is cleared before removal, so no stale crack is left at the emptied position.
        clearMiningProgressVisual(server);

        // false：只移除方块，不在世界中生成掉落物。
        boolean destroyed = server.m_46953_(position, false, this);

        if (!destroyed) {
            resetMiningProgressState();
            return;
        }

        // 掉落物暂存在实体中，死亡时统一掉落。
        for (ItemStack drop : drops) {
            storeMinedBlockDrop(drop);
        }

        resetMiningProgressState();
    }

    /**
     * Crack stage is floor(progress * 10) clamped to 0..9, sent only when it changes; progress
     * 0.333 gives stage 3. The entity id is the breaker id, so each excavator has its own crack.
     */
    private void updateMiningCrackVisual(ServerLevel server, BlockPos position) {
        int stage = Mth.m_14045_(Mth.m_14143_(miningProgress * 10.0F), 0, 9);

        if (stage == miningCrackStage) {
            return;
        }

        miningCrackStage = stage;
        server.m_6801_(m_19879_(), position, stage);
    }

    /**
     * Sending stage -1 for the stored block removes this entity's crack display.
     */
    private void clearMiningProgressVisual(ServerLevel server) {
        if (miningProgressBlock == null) {
            return;
        }

        server.m_6801_(
                m_19879_(),
                miningProgressBlock,
                -1
        );
    }

    /**
     * Resets fields only and sends nothing; callers that need the crack removed call
     * clearMiningProgressVisual first, as cancelMiningProgress does.
     */
    private void resetMiningProgressState() {
        miningProgressBlock = null;
        miningProgressState = null;
        miningProgress = 0.0F;
        miningCrackStage = -1;
    }

    public void cancelMiningProgress() {
        if (m_9236_() instanceof ServerLevel server) {
            clearMiningProgressVisual(server);
        }

        resetMiningProgressState();
    }

    @Nullable
    public BlockPos getMiningProgressBlock() {
        return miningProgressBlock;
    }

    /**
     * True only when the given position is the block already in progress and it is still allowed,
     * reachable and mineable.
     */
    public boolean canContinueMiningBlock(@Nullable BlockPos position) {
        if (position == null || miningProgressBlock == null) {
            return false;
        }

        if (!miningProgressBlock.equals(position)) {
            return false;
        }

        if (!(m_9236_() instanceof ServerLevel server)) {
            return false;
        }

        return canCurrentlyMineBlocks(server)
                && isWithinMiningReach(position)
                && isMineableBlockingBlock(server, position);
    }

    /**
     * Works on a copy. First it tops up matching stacks, accepted by ItemStack.m_150942_, up to
     * the smaller of their max sizes. Then it splits what remains into max-size stacks. Example:
     * 70 items of a 64-stack item with an existing 60 moves 4, then adds stacks of 64 and 2.
     */
    private void storeMinedBlockDrop(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }

        ItemStack remaining = stack.m_41777_();

        for (ItemStack existing : minedBlockDrops) {
            if (!ItemStack.m_150942_(existing, remaining)) {
                continue;
            }

            int maximum = Math.min(existing.m_41741_(), remaining.m_41741_());
            int freeSpace = maximum - existing.m_41613_();

            if (freeSpace <= 0) {
                continue;
            }

            int moved = Math.min(freeSpace, remaining.m_41613_());
            existing.m_41769_(moved);
            remaining.m_41774_(moved);

            if (remaining.m_41619_()) {
                return;
            }
        }

        while (!remaining.m_41619_()) {
            int amount = Math.min(remaining.m_41613_(), remaining.m_41741_());
            minedBlockDrops.add(remaining.m_41620_(amount));
        }
    }

    /**
     * Stored drops spawn only on the server, as copies, after the normal death drops; the list is
     * then cleared so the same items cannot drop twice.
     */
    @Override
    protected void m_7472_(DamageSource source, int lootingLevel, boolean recentlyHit) {
        // 先清掉正在发送的方块破裂裂纹，避免身体已经不存在但地面仍有破坏动画。
        cancelMiningProgress();

        super.m_7472_(source, lootingLevel, recentlyHit);

        if (m_9236_().f_46443_) {
            return;
        }

        // 掉落挖掘方块时暂存的掉落物。
        for (ItemStack stack : minedBlockDrops) {
            if (stack.m_41619_()) {
                continue;
            }

            m_19983_(stack.m_41777_());
        }

        minedBlockDrops.clear();
    }

    /**
     * Uses the longer hit range, so a target that moved beyond 1.875 blocks during the wind-up is
     * simply missed.
     */
    private void performNormalAttackHit() {
        LivingEntity target = getValidActionTarget();

        if (target == null || !isInsideNormalAttackHitRange(target)) {
            return;
        }

        m_7327_(target);
    }

    /**
     * Collects living entities in this box grown by 4 horizontally and 4 vertically, keeps those
     * that pass the rectangle test, and hits each. The damage modifier is removed before being
     * added so a leftover copy cannot clash. The finally removes it even if a hit throws, so the
     * 1.5x boost never outlives the swing.
     */
    private void performHeavyAttackHit() {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 forward = getBodyForwardFlat();
        if (forward.m_82556_() < 0.000001D) {
            return;
        }

        forward = forward.m_82541_();
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        Vec3 attackOrigin = m_20182_().m_82549_(forward.m_82490_(m_20205_() * 0.5D));
        AABB broadSearch = m_20191_().m_82377_(HEAVY_AOE_LENGTH + 1.0D, 4.0D, HEAVY_AOE_LENGTH + 1.0D);
        List<LivingEntity> targets = server.m_6443_(
                LivingEntity.class,
                broadSearch,
                candidate -> candidate != this && candidate.m_6084_() && m_6779_(candidate) && !m_7307_(candidate)
        );

        AttributeInstance attackDamage = m_21051_(Attributes.f_22281_);

        if (attackDamage != null) {
            attackDamage.m_22120_(HEAVY_DAMAGE_MODIFIER_UUID);
            attackDamage.m_22118_(HEAVY_DAMAGE_MODIFIER);
        }

        try {
            for (LivingEntity target : targets) {
                if (!isInsideHeavyAttackArea(target, attackOrigin, forward, right)) {
                    continue;
                }

                m_7327_(target);
            }
        } finally {
            if (attackDamage != null) {
                attackDamage.m_22120_(HEAVY_DAMAGE_MODIFIER_UUID);
            }
        }
    }

    /**
     * Projects the target center onto the forward and right axes from the attack origin, padded by
     * half the target width (at least 0.25). A 0.6-wide target gets 0.3 padding, so it is hit
     * between -0.3 and 3.3 blocks forward and within 1.8 blocks to either side.
     */
    private boolean isInsideHeavyAttackArea(LivingEntity target, Vec3 attackOrigin, Vec3 forward, Vec3 right) {
        AABB targetBox = target.m_20191_();
        AABB ownBox = m_20191_();
        if (targetBox.f_82292_ < ownBox.f_82289_ - HEAVY_AOE_VERTICAL_TOLERANCE
                || targetBox.f_82289_ > ownBox.f_82292_ + HEAVY_AOE_VERTICAL_TOLERANCE) {
            return false;
        }
        Vec3 targetCenter = targetBox.m_82399_();
        Vec3 offset = targetCenter.m_82546_(attackOrigin);
        double forwardDistance = offset.m_82526_(forward);
        double lateralDistance = Math.abs(offset.m_82526_(right));
        double targetPadding = Math.max(0.25D, target.m_20205_() * 0.5D);
        if (forwardDistance < -targetPadding || forwardDistance > HEAVY_AOE_LENGTH + targetPadding) {
            return false;
        }
        return lateralDistance <= HEAVY_AOE_HALF_WIDTH + targetPadding;
    }

    /**
     * Bursts particles at a 2×2 grid in front of the body (0.5 and 1.5 blocks forward, 0.5 to each
     * side), using the block found under each point; empty or invisible blocks are skipped.
     */
    private void spawnHeavyAttackGroundParticles() {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 forward = getBodyForwardFlat();
        if (forward.m_82556_() < 0.000001D) {
            return;
        }

        forward = forward.m_82541_();
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        Vec3 front = m_20182_().m_82549_(forward.m_82490_(m_20205_() * 0.5D));
        for (int forwardIndex = 0; forwardIndex < 2; forwardIndex++) {
            double forwardOffset = 0.5D + forwardIndex;
            for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
                double sideOffset = sideIndex == 0 ? -0.5D : 0.5D;
                Vec3 sample = front.m_82549_(forward.m_82490_(forwardOffset)).m_82549_(right.m_82490_(sideOffset));
                // The search starts 2.5 blocks above the feet, so raised ground in front is found
                // as well as lower ground.
                BlockPos ground = findSurfaceBelow(server, BlockPos.m_274561_(sample.f_82479_, m_20186_() + 2.5D, sample.f_82481_), 7);
                if (ground == null) {
                    continue;
                }
                BlockState state = server.m_8055_(ground);
                if (state.m_60795_() || state.m_60799_() == RenderShape.INVISIBLE) {
                    continue;
                }
                server.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        ground.m_123341_() + 0.5D,
                        ground.m_123342_() + 1.05D,
                        ground.m_123343_() + 0.5D,
                        7,
                        0.38D,
                        0.15D,
                        0.38D,
                        0.10D
                );
            }
        }
    }

    /**
     * Walks down from start over maximumDown + 1 positions and returns the first non-empty block
     * whose upward face passes the check; 7 gives eight positions. Returns null if none passes.
     */
    @Nullable
    private static BlockPos findSurfaceBelow(ServerLevel level, BlockPos start, int maximumDown) {
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        for (int offset = 0; offset <= maximumDown; offset++) {
            BlockState state = level.m_8055_(cursor);
            if (!state.m_60795_() && state.m_60783_(level, cursor, Direction.UP)) {
                return cursor.m_7949_();
            }
            cursor.m_122173_(Direction.DOWN);
        }
        return null;
    }

    /**
     * Range check for starting an attack, using NORMAL_ATTACK_START_RANGE.
     */
    public boolean isInsideExcavatorMeleeRange(@Nullable LivingEntity target) {
        return isInsideHorizontalAttackRange(target, NORMAL_ATTACK_START_RANGE, MELEE_VERTICAL_TOLERANCE);
    }

    private boolean isInsideNormalAttackHitRange(@Nullable LivingEntity target) {
        return isInsideHorizontalAttackRange(target, NORMAL_ATTACK_HIT_RANGE, MELEE_VERTICAL_TOLERANCE);
    }

    /**
     * After the vertical band test, measures from this entity's center to the nearest point of the
     * target's box in x and z. With own x=0 and a target box from x=1.2 to 1.8 at equal z, the
     * distance is 1.2, and 1.44 ≤ 1.625² (2.64) passes.
     */
    private boolean isInsideHorizontalAttackRange(@Nullable LivingEntity target, double range, double verticalTolerance) {
        if (target == null || !target.m_6084_() || !m_6779_(target)) {
            return false;
        }

        AABB ownBox = m_20191_();
        AABB targetBox = target.m_20191_();

        if (targetBox.f_82292_ < ownBox.f_82289_ - verticalTolerance || targetBox.f_82289_ > ownBox.f_82292_ + verticalTolerance) {
            return false;
        }

        double nearestX = Math.max(targetBox.f_82288_, Math.min(m_20185_(), targetBox.f_82291_));
        double nearestZ = Math.max(targetBox.f_82290_, Math.min(m_20189_(), targetBox.f_82293_));
        double deltaX = nearestX - m_20185_();
        double deltaZ = nearestZ - m_20189_();
        return deltaX * deltaX + deltaZ * deltaZ <= range * range;
    }

    /**
     * Does nothing while an action runs or for a null or dead target; otherwise picks heavy with
     * 30% chance.
     */
    public void startChosenAttack(@Nullable LivingEntity target) {
        if (isDoingAction() || target == null || !target.m_6084_()) {
            return;
        }

        if (f_19796_.m_188501_() < HEAVY_ATTACK_CHANCE) {
            startHeavyAttack(target);
        } else {
            startNormalAttack(target);
        }
    }

    /**
     * A null target still starts the action; the hit then falls back to the mob's current target.
     */
    public void startNormalAttack(@Nullable LivingEntity target) {
        if (isDoingAction()) {
            return;
        }

        bindActionTarget(target);
        startAction(ACTION_ATTACK, ATTACK_TOTAL_TICKS);
    }

    public void startHeavyAttack(@Nullable LivingEntity target) {
        if (isDoingAction()) {
            return;
        }

        bindActionTarget(target);
        startAction(ACTION_HEAVY_ATTACK, HEAVY_ATTACK_TOTAL_TICKS);
    }

    /**
     * A live target is stored and turned toward by at most ACTION_TURN_SPEED degrees at once;
     * anything else clears the bound target.
     */
    private void bindActionTarget(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            actionTarget = null;
            return;
        }

        actionTarget = target;
        m_6710_(target);
        turnTowardTargetInPlace(target, ACTION_TURN_SPEED, 0.0F);
    }

    /**
     * Prefers the bound target and falls back to m_5448_(); both must be alive and pass m_6779_.
     */
    @Nullable
    private LivingEntity getValidActionTarget() {
        LivingEntity target = actionTarget;

        if (target == null || !target.m_6084_() || !m_6779_(target)) {
            target = m_5448_();
        }

        if (target == null || !target.m_6084_() || !m_6779_(target)) {
            return null;
        }

        return target;
    }

    private void turnTowardActionTarget() {
        LivingEntity target = getValidActionTarget();

        if (target == null) {
            return;
        }

        m_21563_().m_24960_(target, 90.0F, 90.0F);
        turnTowardTargetInPlace(target, ACTION_TURN_SPEED, 0.0F);
    }

    /**
     * The total is at least 1, so every action ends and the client clock never clamps against 0.
     */
    private void startAction(int actionId, int totalTicks) {
        if (isDoingAction()) {
            return;
        }

        f_19804_.m_135381_(ACTION_ID, actionId);
        f_19804_.m_135381_(ACTION_TICK, 0);
        f_19804_.m_135381_(ACTION_TOTAL_TICKS, Math.max(1, totalTicks));
        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();
    }

    /**
     * Mining progress is left untouched, so the next mine action on the same block continues it.
     */
    private void finishCurrentAction() {
        f_19804_.m_135381_(ACTION_ID, ACTION_NONE);
        f_19804_.m_135381_(ACTION_TICK, 0);
        f_19804_.m_135381_(ACTION_TOTAL_TICKS, 0);
        actionTarget = null;
        miningTargetBlock = null;
    }

    public int getActionId() {
        return f_19804_.m_135370_(ACTION_ID);
    }

    public int getActionTick() {
        return f_19804_.m_135370_(ACTION_TICK);
    }

    /**
     * Negative ticks are stored as 0.
     */
    private void setActionTick(int tick) {
        f_19804_.m_135381_(ACTION_TICK, Math.max(0, tick));
    }

    public int getActionTotalTicks() {
        return f_19804_.m_135370_(ACTION_TOTAL_TICKS);
    }

    public boolean isDoingAction() {
        return getActionId() != ACTION_NONE;
    }

    public boolean isNormalAttackActive() {
        return getActionId() == ACTION_ATTACK;
    }

    public boolean isHeavyAttackActive() {
        return getActionId() == ACTION_HEAVY_ATTACK;
    }

    /**
     * Idle resets the clock. A new action id, or a synced tick lower than the last one seen,
     * restarts the clock at the synced tick. Otherwise it advances by one per client tick, jumps
     * up if the server is ahead, and is clamped to the total. Example: visual 5 with synced 8
     * becomes 8; visual 10 with synced 8 becomes 11.
     */
    private void tickClientActionAnimationClock() {
        int actionId = getActionId();
        int synchronizedTick = Math.max(0, getActionTick());
        int totalTicks = Math.max(1, getActionTotalTicks());

        if (actionId == ACTION_NONE) {
            clientVisualActionId = ACTION_NONE;
            clientLastObservedServerActionTick = 0;
            clientPreviousVisualActionTick = 0.0F;
            clientVisualActionTick = 0.0F;
            return;
        }

        boolean newOrRestartedAction =
                clientVisualActionId != actionId
                        || synchronizedTick < clientLastObservedServerActionTick;

        if (newOrRestartedAction) {
            float initialTick = Mth.m_14036_(synchronizedTick, 0.0F, totalTicks);
            clientVisualActionId = actionId;
            clientLastObservedServerActionTick = synchronizedTick;
            clientPreviousVisualActionTick = initialTick;
            clientVisualActionTick = initialTick;
            return;
        }

        clientPreviousVisualActionTick = clientVisualActionTick;

        float predictedTick = clientVisualActionTick + 1.0F;

        if (synchronizedTick > predictedTick) {
            predictedTick = synchronizedTick;
        }

        clientVisualActionTick = Mth.m_14036_(predictedTick, 0.0F, totalTicks);
        clientLastObservedServerActionTick = synchronizedTick;
    }

    /**
     * On the client with a matching clock, it blends previous and current visual ticks by
     * partialTick; elsewhere it adds partialTick to the synced tick. Both are clamped to [0,
     * total].
     */
    public float getActionVisualTick(float partialTick) {
        if (!isDoingAction()) {
            return 0.0F;
        }

        int totalTicks = Math.max(1, getActionTotalTicks());
        float clampedPartialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);

        if (m_9236_().f_46443_ && clientVisualActionId == getActionId()) {
            return Mth.m_14036_(
                    Mth.m_14179_(clampedPartialTick, clientPreviousVisualActionTick, clientVisualActionTick),
                    0.0F,
                    totalTicks
            );
        }

        return Mth.m_14036_(getActionTick() + clampedPartialTick, 0.0F, totalTicks);
    }

    /**
     * During an action, movement input is replaced by zero so only vertical motion such as gravity
     * still acts, then horizontal speed is zeroed again.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (isDoingAction()) {
            super.m_7023_(Vec3.f_82478_);
            stopHorizontalMovementButKeepGravity();
            return;
        }

        super.m_7023_(travelVector);
    }

    public void stopHorizontalMovementButKeepGravity() {
        YdlMobActionUtil.stopHorizontalMovementButKeepGravity(this);
    }

    public boolean turnTowardTargetInPlace(
            @Nullable LivingEntity target,
            float maximumTurnDegrees,
            float doneAngleDegrees
    ) {
        return YdlMobActionUtil.turnTowardTargetInPlace(
                this,
                target,
                maximumTurnDegrees,
                doneAngleDegrees
        );
    }

    /**
     * Turns body yaw into a flat unit vector (-sin, 0, cos): yaw 0 gives (0,0,1), yaw 90 gives
     * (-1,0,0).
     */
    public Vec3 getBodyForwardFlat() {
        float yawRadians = this.f_20883_ * ((float) Math.PI / 180.0F);
        Vec3 forward = new Vec3(
                -Mth.m_14031_(yawRadians),
                0.0D,
                Mth.m_14089_(yawRadians)
        );

        if (forward.m_82556_() < 0.000001D) {
            yawRadians = this.m_146908_() * ((float) Math.PI / 180.0F);

            forward = new Vec3(
                    -Mth.m_14031_(yawRadians),
                    0.0D,
                    Mth.m_14089_(yawRadians)
            );
        }

        return forward.m_82541_();
    }

    /**
     * Eases both body yaw and head yaw toward the synced yaw by at most the given degrees per
     * tick, so the client's turn matches the server's turn rate.
     */
    private void smoothClientBodyToServerYaw(float maximumDegreesPerTick) {
        float targetYaw = m_146908_();

        this.f_20883_ =
                YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumDegreesPerTick);

        this.m_5616_(
                YdlMobActionUtil.approachAngleDeg(this.m_6080_(), targetYaw, maximumDegreesPerTick)
        );
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12576_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_12579_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    public SoundEvent m_7930_() {
        return SoundEvents.f_12577_;
    }

    @Override
    protected void m_7355_(BlockPos position, BlockState state) {
    }

    /**
     * Checks in priority order: the m_37888_() state first, then any action or m_5912_(), then the
     * idle pose.
     */
    @Override
    public IllagerArmPose m_6768_() {
        if (m_37888_()) {
            return IllagerArmPose.CELEBRATING;
        }

        if (isDoingAction() || m_5912_()) {
            return IllagerArmPose.ATTACKING;
        }

        return IllagerArmPose.CROSSED;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("ydtwo", "entities/excavator");
    }

    /**
     * Saves the backpack flag and each non-empty stored drop as a compound in a list.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(TAG_BACKPACK, hasBackpack());

        ListTag minedDropsTag = new ListTag();
        for (ItemStack stack : minedBlockDrops) {
            if (stack.m_41619_()) {
                continue;
            }

            CompoundTag stackTag = new CompoundTag();
            stack.m_41739_(stackTag);
            minedDropsTag.add(stackTag);
        }
        tag.m_128365_(TAG_MINED_BLOCK_DROPS, minedDropsTag);
    }

    /**
     * Reloads the stored drops from scratch. Clears every action and mining field, so a loaded
     * entity starts idle with no target, no progress and no crack stage.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        if (tag.m_128441_(TAG_BACKPACK)) {
            setBackpack(tag.m_128471_(TAG_BACKPACK));
        }

        minedBlockDrops.clear();
        // 9 = 列表标签，10 = 复合标签
        if (tag.m_128425_(TAG_MINED_BLOCK_DROPS, 9)) {
            ListTag minedDropsTag = tag.m_128437_(TAG_MINED_BLOCK_DROPS, 10);
            for (int index = 0; index < minedDropsTag.size(); index++) {
                ItemStack stack = ItemStack.m_41712_(minedDropsTag.m_128728_(index));
                if (!stack.m_41619_()) {
                    minedBlockDrops.add(stack);
                }
            }
        }

        f_19804_.m_135381_(ACTION_ID, ACTION_NONE);
        f_19804_.m_135381_(ACTION_TICK, 0);
        f_19804_.m_135381_(ACTION_TOTAL_TICKS, 0);
        actionTarget = null;
        miningTargetBlock = null;
        miningProgressBlock = null;
        miningProgressState = null;
        miningProgress = 0.0F;
        miningCrackStage = -1;
    }

    /**
     * Client-only, and at most once per entity tick even when called several times in that tick;
     * smoke is added with a 22% chance, slightly above the flame.
     */
    public void spawnClientCandleParticlesAt(Vec3 flamePosition) {
        if (!m_9236_().f_46443_) {
            return;
        }

        if (clientLastCandleParticleTick == f_19797_) {
            return;
        }

        clientLastCandleParticleTick = f_19797_;

        m_9236_().m_7106_(
                ParticleTypes.f_175834_,
                flamePosition.f_82479_,
                flamePosition.f_82480_,
                flamePosition.f_82481_,
                0.0D,
                0.0D,
                0.0D
        );

        if (f_19796_.m_188501_() < CANDLE_SMOKE_CHANCE) {
            m_9236_().m_7106_(
                    ParticleTypes.f_123762_,
                    flamePosition.f_82479_,
                    flamePosition.f_82480_ + 0.015D,
                    flamePosition.f_82481_,
                    0.0D,
                    0.01D,
                    0.0D
            );
        }
    }

    /**
     * One planned step: blockToMine is the cell to mine first, or null if none is needed;
     * moveTarget is the feet position to go to; direction is the side the step was taken toward.
     */
    public record ExcavationStepPlan(
            @Nullable BlockPos blockToMine,
            @Nullable BlockPos moveTarget,
            @Nullable Direction direction
    ) {
    }

    /**
     * A cell is passable when its block shape is empty.
     */
    private boolean isExcavationCellPassable(ServerLevel server, BlockPos position) {
        BlockState state = server.m_8055_(position);
        return state.m_60812_(server, position).m_83281_();
    }

    /**
     * A cell can be cleared when it is already passable or can be mined.
     */
    private boolean canExcavationClearCell(ServerLevel server, BlockPos position) {
        if (isExcavationCellPassable(server, position)) {
            return true;
        }

        return isMineableBlockingBlock(server, position);
    }

    /**
     * Support needs a non-empty shape and a passing check on its upward face.
     */
    private boolean isValidStairSupport(ServerLevel server, BlockPos position) {
        BlockState state = server.m_8055_(position);

        if (state.m_60812_(server, position).m_83281_()) {
            return false;
        }

        return state.m_60783_(server, position, Direction.UP);
    }

    /**
     * Standing needs passable feet and head cells and valid support directly below.
     */
    private boolean canStandAtExcavationPosition(ServerLevel server, BlockPos feetPosition) {
        BlockPos headPosition = feetPosition.m_7494_();
        BlockPos supportPosition = feetPosition.m_7495_();

        if (!isExcavationCellPassable(server, feetPosition)) {
            return false;
        }

        if (!isExcavationCellPassable(server, headPosition)) {
            return false;
        }

        return isValidStairSupport(server, supportPosition);
    }

    /**
     * Plans a one-block step up onto the neighbor at feet level. The cells above that neighbor
     * must be clearable; the feet cell is mined first, then the head cell, and with both open the
     * plan is a plain move. Example: facing stone two blocks high, the first plan mines the stone
     * at the destination feet.
     */
    @Nullable
    private ExcavationStepPlan createAdjacentStairStep(
            ServerLevel server,
            BlockPos currentFeet,
            Direction direction
    ) {
        BlockPos support = currentFeet.m_121945_(direction);

        if (!isValidStairSupport(server, support)) {
            return null;
        }

        BlockPos destinationFeet = support.m_7494_();
        BlockPos destinationHead = destinationFeet.m_7494_();

        if (!canExcavationClearCell(server, destinationFeet)) {
            return null;
        }

        if (!canExcavationClearCell(server, destinationHead)) {
            return null;
        }

        if (!isExcavationCellPassable(server, destinationFeet)) {
            return new ExcavationStepPlan(destinationFeet, destinationFeet, direction);
        }

        if (!isExcavationCellPassable(server, destinationHead)) {
            return new ExcavationStepPlan(destinationHead, destinationFeet, direction);
        }

        return new ExcavationStepPlan(null, destinationFeet, direction);
    }

    /**
     * Sorts the four horizontal directions by dot product with the flat direction to the
     * destination, highest first. A target mostly east and a little north ranks EAST, NORTH,
     * SOUTH, WEST. A target straight above keeps the listed order.
     */
    private List<Direction> getExcavationDirectionPreference(Vec3 destination) {
        List<Direction> directions = new ArrayList<>(List.of(
                Direction.NORTH,
                Direction.SOUTH,
                Direction.WEST,
                Direction.EAST
        ));

        double targetDeltaX = destination.f_82479_ - m_20185_();
        double targetDeltaZ = destination.f_82481_ - m_20189_();
        double horizontalLength = Math.sqrt(targetDeltaX * targetDeltaX + targetDeltaZ * targetDeltaZ);

        if (horizontalLength < 0.000001D) {
            return directions;
        }

        double normalizedX = targetDeltaX / horizontalLength;
        double normalizedZ = targetDeltaZ / horizontalLength;

        directions.sort((first, second) -> {
            double firstScore = first.m_122429_() * normalizedX + first.m_122431_() * normalizedZ;
            double secondScore = second.m_122429_() * normalizedX + second.m_122431_() * normalizedZ;

            return Double.compare(secondScore, firstScore);
        });

        return directions;
    }

    /**
     * For each direction it scans from 2 to 8 blocks for the first support. If the cells above it
     * cannot be cleared, or the cell just before it is not standable, that direction is given up
     * and the next is tried. On success the plan is a move to the cell in front of that support,
     * with nothing to mine.
     */
    @Nullable
    private ExcavationStepPlan findDistantStairWallApproach(
            ServerLevel server,
            BlockPos currentFeet,
            List<Direction> preferredDirections
    ) {
        for (Direction direction : preferredDirections) {
            for (int distance = 2; distance <= STAIR_WALL_SEARCH_DISTANCE; distance++) {
                BlockPos potentialSupport = currentFeet.m_5484_(direction, distance);

                if (!isValidStairSupport(server, potentialSupport)) {
                    continue;
                }

                BlockPos futureFeet = potentialSupport.m_7494_();
                BlockPos futureHead = futureFeet.m_7494_();

                if (!canExcavationClearCell(server, futureFeet)) {
                    break;
                }

                if (!canExcavationClearCell(server, futureHead)) {
                    break;
                }

                BlockPos approach = potentialSupport.m_121945_(direction.m_122424_());

                if (!canStandAtExcavationPosition(server, approach)) {
                    break;
                }

                return new ExcavationStepPlan(null, approach, direction);
            }
        }

        return null;
    }

    /**
     * Only plans when the destination is more than one block above the entity's y and mining is
     * allowed. Adjacent steps are tried in direction order before any distant wall. A locked
     * direction limits both searches to that one side.
     */
    @Nullable
    public ExcavationStepPlan findEscapeStairPlanTowards(
            @Nullable Vec3 destination,
            @Nullable Direction lockedDirection
    ) {
        if (destination == null) {
            return null;
        }

        if (!(m_9236_() instanceof ServerLevel server)) {
            return null;
        }

        if (!canCurrentlyMineBlocks(server)) {
            return null;
        }

        if (destination.f_82480_ <= m_20186_() + 1.0D) {
            return null;
        }

        // The 0.05 lift keeps feet standing exactly on a block boundary from flooring into the
        // block below.
        BlockPos currentFeet = BlockPos.m_274561_(
                m_20185_(),
                m_20191_().f_82289_ + 0.05D,
                m_20189_()
        );

        List<Direction> directions;

        if (lockedDirection != null) {
            directions = List.of(lockedDirection);
        } else {
            directions = getExcavationDirectionPreference(destination);
        }

        for (Direction direction : directions) {
            ExcavationStepPlan plan = createAdjacentStairStep(server, currentFeet, direction);

            if (plan != null) {
                return plan;
            }
        }

        return findDistantStairWallApproach(server, currentFeet, directions);
    }

    /**
     * True for the twisted warden itself or anything TwistedWardenMinionHandler.isMinion accepts.
     */
    private static boolean isTwistedWardenFactionEntity(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity instanceof TwistedWardenEntity) {
            return true;
        }

        return TwistedWardenMinionHandler.isMinion(entity);
    }

    /**
     * Entities of that faction fail this check, and every hit and range test in this class goes
     * through it, so they are never attacked.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (isTwistedWardenFactionEntity(target)) {
            return false;
        }

        return super.m_6779_(target);
    }

    /**
     * Treats that faction as allied; the heavy attack's candidate filter also skips allies.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (isTwistedWardenFactionEntity(entity)) {
            return true;
        }

        return super.m_7307_(entity);
    }
}
