/*
 * Runs a floating soul entity that lives for a fixed number of updates. It either roams, circles a
 * block carrying the ModBlockTags.WRAITHLIGHT_SOUL_ATTRACTORS tag, or flies along a curved path
 * from one Blocks.f_220858_ block to another, and a player holding the lantern item can capture
 * it. On the server, m_8119_ counts life and lets an active transfer drive movement first.
 * Otherwise it refreshes the attractor and blends a desired velocity (orbit, or roaming plus
 * player repulsion and ground avoidance) into the current motion under a speed cap. On the client
 * it only eases toward positions stored by m_6453_. Colour index, visual seed and life count are
 * synced data, and life and transfer state persist through m_7380_ and m_7378_.
 */
package com.yd2.ydtwo.entity;

import com.yd2.ydtwo.advancement.ModAdvancementTriggers;
import com.yd2.ydtwo.item.WraithlightLanternItem;
import com.yd2.ydtwo.registry.ModBlockTags;
import com.yd2.ydtwo.registry.ModEntities;
import com.yd2.ydtwo.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Holds four groups of state: transfer progress, client interpolation targets, attractor and orbit
 * parameters, and wandering parameters. The orbit and wander values are never saved; m_7378_
 * re-randomizes them on load.
 */
public class WraithlightSoulEntity extends Entity {
    /**
     * 30 * 20 = 600 updates. m_8119_ removes the soul once lifeTicks reaches this, and m_7378_
     * clamps loaded values into 0..600.
     */
    public static final int MAX_LIFETIME_TICKS = 30 * 20;
    public static final double ATTRACTOR_SEARCH_RADIUS = 12.0D;

    private static final float TAIL_PARTICLE_SCALE = 0.22F;
    private static final float DESPAWN_PARTICLE_SCALE = 0.42F;
    /**
     * The estimated path length divided by this speed gives the transfer duration, clamped to
     * 16..60 updates. A 20-block path, for example, gives ceil(20 / 0.85) = 24 updates.
     */
    private static final double SHRIEKER_TRANSFER_SPEED = 0.85D;
    private static final int SHRIEKER_TRANSFER_MIN_TICKS = 16;
    private static final int SHRIEKER_TRANSFER_MAX_TICKS = 60;
    /**
     * Arc height is 3.25 + 0.18 * horizontal distance, capped at 9. A 10-block gap gives 5.05, and
     * the cap is reached at about 31.9 blocks, since (9 - 3.25) / 0.18 ≈ 31.9.
     */
    private static final double SHRIEKER_TRANSFER_MIN_ARC_HEIGHT = 3.25D;
    private static final double SHRIEKER_TRANSFER_MAX_ARC_HEIGHT = 9.0D;
    private static final double SHRIEKER_TRANSFER_ARC_DISTANCE_SCALE = 0.18D;
    /**
     * A trail burst is emitted on every second transfer step (steps 2, 4, 6, ...).
     */
    private static final int SHRIEKER_TRANSFER_TRAIL_INTERVAL_TICKS = 2;
    /**
     * These keys are written only while a transfer is active and has a target; otherwise m_7378_
     * clears the transfer fields.
     */
    private static final String TAG_SHRIEKER_TRANSFER_ACTIVE = "ShriekerTransferActive";
    private static final String TAG_SHRIEKER_TRANSFER_TARGET = "ShriekerTransferTarget";
    private static final String TAG_SHRIEKER_TRANSFER_TICK = "ShriekerTransferTick";
    private static final String TAG_SHRIEKER_TRANSFER_TOTAL_TICKS = "ShriekerTransferTotalTicks";
    private static final String TAG_SHRIEKER_TRANSFER_START_X = "ShriekerTransferStartX";
    private static final String TAG_SHRIEKER_TRANSFER_START_Y = "ShriekerTransferStartY";
    private static final String TAG_SHRIEKER_TRANSFER_START_Z = "ShriekerTransferStartZ";

    /**
     * The start point is captured once when the transfer begins, so the curve stays anchored to
     * the source even as the soul moves. The end point is recomputed each step from
     * shriekerTransferTarget.
     */
    private boolean shriekerTransferActive;
    @Nullable
    private BlockPos shriekerTransferTarget;
    private Vec3 shriekerTransferStart = Vec3.f_82478_;
    private int shriekerTransferTick;
    private int shriekerTransferTotalTicks;

    /**
     * Written by m_6453_ on the client and consumed one step at a time by tickClientInterpolation;
     * clientLerpSteps counts the steps still to go.
     */
    private int clientLerpSteps;
    private double clientLerpX;
    private double clientLerpY;
    private double clientLerpZ;
    private float clientLerpYRot;
    private float clientLerpXRot;

    private static final int DESPAWN_PARTICLE_COUNT = 18;
    /**
     * Six colours packed as 0xRRGGBB by rgb(). DATA_COLOR_INDEX selects one, and getColorIndex
     * clamps it into 0..5.
     */
    public static final int[] SOUL_COLORS = new int[] {
            rgb(200, 255, 255),
            rgb(165, 250, 255),
            rgb(141, 244, 250),
            rgb(116, 240, 250),
            rgb(32, 217, 237),
            rgb(3, 207, 210)
    };

    /**
     * All three values are synced to clients. m_8097_ gives DATA_VISUAL_SEED the default -1, which
     * m_8119_ treats as "not yet initialized"; initializeSoul then sets it to 0..255.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR_INDEX =
            SynchedEntityData.m_135353_(WraithlightSoulEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE_TICKS =
            SynchedEntityData.m_135353_(WraithlightSoulEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_VISUAL_SEED =
            SynchedEntityData.m_135353_(WraithlightSoulEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The search scans a 25 x 15 x 25 box every 20 updates, but only blocks within 12 blocks of
     * straight-line distance qualify. A held attractor is dropped once it is more than 18 blocks
     * away (324 squared).
     */
    private static final int ATTRACTOR_SEARCH_INTERVAL = 20;
    private static final int ATTRACTOR_HORIZONTAL_RADIUS = 12;
    private static final int ATTRACTOR_VERTICAL_RADIUS = 7;
    private static final double ATTRACTOR_LOST_DISTANCE_SQR = 18.0D * 18.0D;

    /**
     * Separate speed caps apply: 0.085 while roaming and 0.165 while orbiting. initializeSoul also
     * caps the initial motion at the orbit value.
     */
    private static final double ROAM_MAX_SPEED = 0.085D;
    private static final double ORBIT_MAX_SPEED = 0.165D;
    private static final double PLAYER_REPULSION_RADIUS = 8.0D;
    private static final double TWO_PI = Math.PI * 2.0D;

    /**
     * The server owns this count. m_8119_ copies it into DATA_LIFE_TICKS each update so that
     * getLifeTicks on the client can read it.
     */
    private int lifeTicks;
    private int attractorSearchCooldown;
    @Nullable
    private BlockPos attractorPos;

    /**
     * Roaming heads along wanderDirection at wanderSpeed until wanderRetargetTicks counts down to
     * zero, when a fresh direction is picked.
     */
    private int wanderRetargetTicks;
    private Vec3 wanderDirection = Vec3.f_82478_;
    private double wanderSpeed = 0.055D;

    /**
     * Each current orbit value eases toward its target value in getOrbitDesiredVelocity.
     * orbitDirection is +1 or -1, and orbitVariationTicks counts down to the next random change of
     * targets.
     */
    private double orbitAngle;
    private double orbitRadius = 1.75D;
    private double targetOrbitRadius = 1.75D;
    private double orbitHeight = 1.15D;
    private double targetOrbitHeight = 1.15D;
    private double orbitSpeed = 0.030D;
    private double targetOrbitSpeed = 0.030D;
    private double orbitDirection = 1.0D;
    private double orbitVerticalPhase;
    private int orbitVariationTicks;

    /**
     * Sets the same two flags that m_8119_ reasserts on every call.
     */
    public WraithlightSoulEntity(EntityType<? extends WraithlightSoulEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Nullable
    public static WraithlightSoulEntity spawn(ServerLevel level, Vec3 position, Vec3 initialMotion) {
        WraithlightSoulEntity soul = ModEntities.WRAITHLIGHT_SOUL.get().m_20615_(level);
        if (soul == null) {
            return null;
        }

        soul.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        soul.initializeSoul(initialMotion);
        level.m_7967_(soul);
        return soul;
    }

    @Nullable
    public static WraithlightSoulEntity spawnShriekerTransfer(ServerLevel level, BlockPos sourceShrieker, BlockPos destinationShrieker) {
        if (sourceShrieker == null || destinationShrieker == null || sourceShrieker.equals(destinationShrieker)) {
            return null;
        }
        if (!level.m_8055_(sourceShrieker).m_60713_(Blocks.f_220858_)
                || !level.m_8055_(destinationShrieker).m_60713_(Blocks.f_220858_)) {
            return null;
        }

        WraithlightSoulEntity soul = ModEntities.WRAITHLIGHT_SOUL.get().m_20615_(level);
        if (soul == null) {
            return null;
        }

        Vec3 start = getShriekerSoulPoint(sourceShrieker);
        soul.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        soul.initializeSoul(Vec3.f_82478_);
        soul.beginShriekerTransfer(sourceShrieker, destinationShrieker);
        if (!level.m_7967_(soul)) {
            return null;
        }

        spawnShriekerExitEffects(level, sourceShrieker);
        return soul;
    }

    /**
     * The duration estimate uses the straight distance plus 1.35 times the arc height, to allow
     * for the climb. Example: endpoints 10 blocks apart at the same height give an arc of 5.05 and
     * an estimate of 10 + 6.8175 = 16.8175, so ceil(16.8175 / 0.85) = 20 updates. Clearing the
     * attractor and setting the search cooldown to 20 keeps updateAttractor from locking onto a
     * block during the flight.
     */
    private void beginShriekerTransfer(BlockPos sourceShrieker, BlockPos destinationShrieker) {
        this.shriekerTransferActive = true;
        this.shriekerTransferTarget = destinationShrieker.m_7949_();
        this.shriekerTransferStart = getShriekerSoulPoint(sourceShrieker);
        this.shriekerTransferTick = 0;

        Vec3 destination = getShriekerSoulPoint(destinationShrieker);
        double horizontalX = destination.f_82479_ - this.shriekerTransferStart.f_82479_;
        double horizontalZ = destination.f_82481_ - this.shriekerTransferStart.f_82481_;
        double horizontalDistance = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
        double arcHeight = getShriekerTransferArcHeight(horizontalDistance);
        double estimatedPathLength = this.shriekerTransferStart.m_82554_(destination) + arcHeight * 1.35D;
        this.shriekerTransferTotalTicks = Mth.m_14045_(
                (int)Math.ceil(estimatedPathLength / SHRIEKER_TRANSFER_SPEED),
                SHRIEKER_TRANSFER_MIN_TICKS,
                SHRIEKER_TRANSFER_MAX_TICKS);

        this.attractorPos = null;
        this.attractorSearchCooldown = ATTRACTOR_SEARCH_INTERVAL;
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    /**
     * Returns true when it handled this update's movement, including the final arrival, so that
     * m_8119_ skips normal steering. It cancels and returns false when the target is missing, when
     * level.m_46805_ fails for it, or when the block there is no longer Blocks.f_220858_. In that
     * case normal steering runs in the same update.
     */
    private boolean tickShriekerTransfer(ServerLevel level) {
        if (!this.shriekerTransferActive) {
            return false;
        }

        BlockPos targetPos = this.shriekerTransferTarget;
        if (targetPos == null) {
            cancelShriekerTransfer();
            return false;
        }

        if (!level.m_46805_(targetPos) || !level.m_8055_(targetPos).m_60713_(Blocks.f_220858_)) {
            cancelShriekerTransfer();
            return false;
        }

        // No attractor orbiting while travelling between shriekers.
        this.attractorPos = null;
        this.attractorSearchCooldown = ATTRACTOR_SEARCH_INTERVAL;

        // The floor of 1 prevents a division by zero when the total is 0. Progress is the step
        // number over the total: with a total of 20, the first call moves to step 1 and progress
        // 0.05.
        int totalTicks = Math.max(1, this.shriekerTransferTotalTicks);
        int nextTick = Math.min(totalTicks, this.shriekerTransferTick + 1);
        double progress = Mth.m_14008_((double)nextTick / (double)totalTicks, 0.0D, 1.0D);

        Vec3 start = this.shriekerTransferStart;
        Vec3 end = getShriekerSoulPoint(targetPos);
        double horizontalX = end.f_82479_ - start.f_82479_;
        double horizontalZ = end.f_82481_ - start.f_82481_;
        double horizontalDistance = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
        double arcHeight = getShriekerTransferArcHeight(horizontalDistance);
        // Both control points sit arcHeight above their endpoints, so the path leaves and arrives
        // nearly vertically. At progress 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, which
        // puts the soul 0.75 * arcHeight above the midpoint of start and end.
        Vec3 firstControl = start.m_82520_(0.0D, arcHeight, 0.0D);
        Vec3 secondControl = end.m_82520_(0.0D, arcHeight, 0.0D);

        Vec3 nextPosition = cubicBezier(start, firstControl, secondControl, end, progress);
        // The step is applied as both velocity and a self move from the current position, so the
        // soul heads for the curve point instead of being placed on it. The same vector also
        // orients the trail.
        Vec3 movement = nextPosition.m_82546_(this.m_20182_());
        this.m_20256_(movement);
        this.f_19812_ = true;
        this.m_6478_(MoverType.SELF, movement);
        this.shriekerTransferTick = nextTick;

        if (nextTick % SHRIEKER_TRANSFER_TRAIL_INTERVAL_TICKS == 0) {
            spawnShriekerTransferTrail(level, movement);
        }

        // On the last step the soul snaps exactly onto the end point, plays the arrival effects
        // and is removed. It still returns true so the caller does no further steering.
        if (nextTick < totalTicks) {
            return true;
        }

        this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
        spawnShriekerEntryEffects(level, targetPos);
        this.m_146870_();
        return true;
    }

    /**
     * Particles start at half of m_20206_() above the position and 0.18 behind the direction of
     * travel. Direction is taken only when the movement's squared length exceeds 1e-6, which
     * avoids scaling a near-zero vector.
     */
    private void spawnShriekerTransferTrail(ServerLevel level, Vec3 movement) {
        Vec3 particlePosition = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        if (movement.m_82556_() > 1.0E-6D) {
            Vec3 backwards = movement.m_82541_().m_82490_(-0.18D);
            particlePosition = particlePosition.m_82549_(backwards);
        }
        level.m_8767_(
                ParticleTypes.f_235898_,
                particlePosition.f_82479_,
                particlePosition.f_82480_,
                particlePosition.f_82481_,
                2,
                0.055D,
                0.055D,
                0.055D,
                0.003D);
    }

    /**
     * Setting the cooldown to 0 makes the next updateAttractor call decrement it to -1 and search
     * at once. A fresh wander direction starts roaming from the point where the transfer stopped.
     */
    private void cancelShriekerTransfer() {
        this.shriekerTransferActive = false;
        this.shriekerTransferTarget = null;
        this.shriekerTransferStart = Vec3.f_82478_;
        this.shriekerTransferTick = 0;
        this.shriekerTransferTotalTicks = 0;
        this.attractorSearchCooldown = 0;
        randomizeWanderDirection();
    }

    /**
     * Cubic Bernstein weights, which always sum to 1. Progress 0 returns start exactly and
     * progress 1 returns end exactly; values outside 0..1 are clamped first.
     */
    private static Vec3 cubicBezier(Vec3 start, Vec3 firstControl, Vec3 secondControl, Vec3 end, double progress) {
        double t = Mth.m_14008_(progress, 0.0D, 1.0D);
        double inverse = 1.0D - t;
        double startWeight = inverse * inverse * inverse;
        double firstWeight = 3.0D * inverse * inverse * t;
        double secondWeight = 3.0D * inverse * t * t;
        double endWeight = t * t * t;

        return new Vec3(
                start.f_82479_ * startWeight + firstControl.f_82479_ * firstWeight + secondControl.f_82479_ * secondWeight + end.f_82479_ * endWeight,
                start.f_82480_ * startWeight + firstControl.f_82480_ * firstWeight + secondControl.f_82480_ * secondWeight + end.f_82480_ * endWeight,
                start.f_82481_ * startWeight + firstControl.f_82481_ * firstWeight + secondControl.f_82481_ * secondWeight + end.f_82481_ * endWeight);
    }

    /**
     * The arc grows linearly with horizontal distance between the bounds 3.25 and 9.
     */
    private static double getShriekerTransferArcHeight(double horizontalDistance) {
        return Mth.m_14008_(
                SHRIEKER_TRANSFER_MIN_ARC_HEIGHT + horizontalDistance * SHRIEKER_TRANSFER_ARC_DISTANCE_SCALE,
                SHRIEKER_TRANSFER_MIN_ARC_HEIGHT,
                SHRIEKER_TRANSFER_MAX_ARC_HEIGHT);
    }

    /**
     * The point from Vec3.m_82512_ for the block, raised by 0.2. Placement, curve endpoints and
     * effects all use this point.
     */
    private static Vec3 getShriekerSoulPoint(BlockPos pos) {
        return Vec3.m_82512_(pos).m_82520_(0.0D, 0.2D, 0.0D);
    }

    /**
     * Two particle bursts and two sounds at the source. Their pitches (1.30 and 1.20) are higher
     * than the arrival pitches (0.70 and 0.72).
     */
    private static void spawnShriekerExitEffects(ServerLevel level, BlockPos pos) {
        Vec3 center = getShriekerSoulPoint(pos);
        level.m_8767_(
                ParticleTypes.f_235898_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                10,
                0.28D,
                0.20D,
                0.28D,
                0.025D);
        level.m_8767_(
                ParticleTypes.f_235900_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                8,
                0.24D,
                0.16D,
                0.24D,
                0.020D);
        level.m_5594_(
                null,
                pos,
                SoundEvents.f_215734_,
                SoundSource.BLOCKS,
                0.90F,
                1.30F);
        level.m_5594_(
                null,
                pos,
                SoundEvents.f_12404_,
                SoundSource.BLOCKS,
                0.45F,
                1.20F);
    }

    /**
     * Plays at the destination when the transfer completes, with slightly more particles than
     * departure and lower-pitched sounds.
     */
    private static void spawnShriekerEntryEffects(ServerLevel level, BlockPos pos) {
        Vec3 center = getShriekerSoulPoint(pos);
        level.m_8767_(
                ParticleTypes.f_235898_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                12,
                0.25D,
                0.16D,
                0.25D,
                0.018D);
        level.m_8767_(
                ParticleTypes.f_235900_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                12,
                0.22D,
                0.14D,
                0.22D,
                0.025D);
        level.m_5594_(
                null,
                pos,
                SoundEvents.f_215734_,
                SoundSource.BLOCKS,
                0.90F,
                0.70F);
        level.m_5594_(
                null,
                pos,
                SoundEvents.f_12404_,
                SoundSource.BLOCKS,
                0.40F,
                0.72F);
    }

    /**
     * Does nothing on the client. On the server it picks a colour index 0..5 and a seed 0..255;
     * the seed is non-negative, so m_8119_ will not initialize again. It randomizes orbit angle,
     * phase and direction, applies orbit targets at once, and caps the initial motion at 0.165.
     */
    public void initializeSoul(Vec3 initialMotion) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        this.f_19804_.m_135381_(DATA_COLOR_INDEX, this.f_19796_.m_188503_(SOUL_COLORS.length));
        this.f_19804_.m_135381_(DATA_VISUAL_SEED, this.f_19796_.m_188503_(256));
        this.orbitAngle = this.f_19796_.m_188500_() * TWO_PI;
        this.orbitVerticalPhase = this.f_19796_.m_188500_() * TWO_PI;
        this.orbitDirection = this.f_19796_.m_188499_() ? 1.0D : -1.0D;
        randomizeWanderDirection();
        randomizeOrbitParameters(true);
        this.m_20256_(limitLength(initialMotion, ORBIT_MAX_SPEED));
        this.f_19812_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_COLOR_INDEX, 0);
        this.f_19804_.m_135372_(DATA_LIFE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_VISUAL_SEED, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Both flags are reapplied on every call instead of relying only on the constructor.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20095_();

        // The client does no steering and only eases toward the positions supplied by the server.
        if (this.m_9236_().f_46443_) {
            tickClientInterpolation();
            return;
        }

        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Lazy initialization for souls whose seed is still -1, giving them a random upward
        // initial velocity.
        if (this.getVisualSeed() < 0) {
            initializeSoul(randomInitialVelocity(serverLevel));
        }

        this.lifeTicks++;
        this.f_19804_.m_135381_(DATA_LIFE_TICKS, this.lifeTicks);

        // The life check runs before any movement, so a soul removed at 600 updates does not move
        // on that update.
        if (this.lifeTicks >= MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        // While a transfer is running it owns all movement. If it cancels itself it returns false
        // and normal steering follows in the same update.
        if (this.shriekerTransferActive && tickShriekerTransfer(serverLevel)) {
            return;
        }

        updateAttractor(serverLevel);

        Vec3 desiredVelocity;
        // Orbiting souls skip player repulsion and ground avoidance; only roaming souls receive
        // them.
        if (this.attractorPos != null) {
            desiredVelocity = getOrbitDesiredVelocity(serverLevel);
        } else {
            desiredVelocity = getRoamingDesiredVelocity(serverLevel);
            desiredVelocity = applyPlayerRepulsion(serverLevel, desiredVelocity);
            desiredVelocity = applyGroundAvoidance(serverLevel, desiredVelocity);
        }

        boolean orbiting = this.attractorPos != null;
        // Blends the new velocity as current * (1 - r) + desired * r. Roaming from rest toward a
        // desired speed of 0.1, the first update gives 0.0095, because r = 0.095 closes 9.5% of
        // the gap per update; orbiting closes 18.5%. The result is then capped.
        double response = orbiting ? 0.185D : 0.095D;
        double maximumSpeed = orbiting ? ORBIT_MAX_SPEED : ROAM_MAX_SPEED;

        Vec3 currentVelocity = this.m_20184_();
        Vec3 nextVelocity = currentVelocity.m_82490_(1.0D - response).m_82549_(desiredVelocity.m_82490_(response));
        nextVelocity = limitLength(nextVelocity, maximumSpeed);

        this.m_20256_(nextVelocity);
        this.f_19812_ = true;
        this.m_6478_(MoverType.SELF, nextVelocity);
    }

    /**
     * Each step covers 1/steps of the remaining gap, so the position arrives exactly on the
     * target. With 3 steps and a 0.9 gap, each step moves 0.3. The yaw gap passes through
     * Mth.m_14177_; the pitch gap does not.
     */
    private void tickClientInterpolation() {
        if (this.clientLerpSteps <= 0) {
            return;
        }

        double nextX = this.m_20185_() + (this.clientLerpX - this.m_20185_()) / this.clientLerpSteps;
        double nextY = this.m_20186_() + (this.clientLerpY - this.m_20186_()) / this.clientLerpSteps;
        double nextZ = this.m_20189_() + (this.clientLerpZ - this.m_20189_()) / this.clientLerpSteps;
        float nextYRot = this.m_146908_() + Mth.m_14177_(this.clientLerpYRot - this.m_146908_()) / this.clientLerpSteps;
        float nextXRot = this.m_146909_() + (this.clientLerpXRot - this.m_146909_()) / this.clientLerpSteps;

        this.m_6034_(nextX, nextY, nextZ);
        this.m_146922_(nextYRot);
        this.m_146926_(nextXRot);
        this.clientLerpSteps--;
    }

    /**
     * A held attractor is dropped when its block no longer carries the tag or is more than 18
     * blocks away. The cooldown is then zeroed, so the search below runs in the same call.
     */
    private void updateAttractor(ServerLevel level) {
        if (this.attractorPos != null) {
            BlockState state = level.m_8055_(this.attractorPos);
            boolean stillValid = state.m_204336_(ModBlockTags.WRAITHLIGHT_SOUL_ATTRACTORS);
            boolean stillNear = this.m_20238_(Vec3.m_82512_(this.attractorPos)) <= ATTRACTOR_LOST_DISTANCE_SQR;
            if (!stillValid || !stillNear) {
                this.attractorPos = null;
                this.attractorSearchCooldown = 0;
            }
        }

        // The search runs only when the decremented cooldown reaches zero or below; the cooldown
        // then resets to 20 whether or not a new attractor is needed.
        if (--this.attractorSearchCooldown > 0) {
            return;
        }

        this.attractorSearchCooldown = ATTRACTOR_SEARCH_INTERVAL;

        if (this.attractorPos != null) {
            return;
        }

        BlockPos nearest = findNearestAttractor(level);
        if (nearest == null) {
            return;
        }

        // The orbit angle starts at the soul's current bearing from the block centre, so the orbit
        // begins where the soul already is. A soul directly on the +X side gets angle 0, and
        // cos(0) puts its first target at +radius on X. When the soul is almost exactly above or
        // below the centre, a random angle is used instead.
        this.attractorPos = nearest;
        Vec3 center = Vec3.m_82512_(nearest);
        Vec3 relative = this.m_20182_().m_82546_(center);
        if (relative.f_82479_ * relative.f_82479_ + relative.f_82481_ * relative.f_82481_ > 1.0E-5D) {
            this.orbitAngle = Math.atan2(relative.f_82481_, relative.f_82479_);
        } else {
            this.orbitAngle = this.f_19796_.m_188500_() * TWO_PI;
        }
        randomizeOrbitParameters(true);
    }

    @Nullable
    private BlockPos findNearestAttractor(ServerLevel level) {
        BlockPos origin = this.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistanceSqr = (double)(ATTRACTOR_HORIZONTAL_RADIUS * ATTRACTOR_HORIZONTAL_RADIUS);

        for (int dy = -ATTRACTOR_VERTICAL_RADIUS; dy <= ATTRACTOR_VERTICAL_RADIUS; dy++) {
            for (int dx = -ATTRACTOR_HORIZONTAL_RADIUS; dx <= ATTRACTOR_HORIZONTAL_RADIUS; dx++) {
                for (int dz = -ATTRACTOR_HORIZONTAL_RADIUS; dz <= ATTRACTOR_HORIZONTAL_RADIUS; dz++) {
                    double distanceSqr = dx * dx + dy * dy + dz * dz;
                    if (distanceSqr > bestDistanceSqr) {
                        continue;
                    }

                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    BlockState state = level.m_8055_(cursor);
                    if (state.m_204336_(ModBlockTags.WRAITHLIGHT_SOUL_ATTRACTORS)) {
                        bestDistanceSqr = distanceSqr;
                        best = cursor.m_7949_();
                    }
                }
            }
        }

        return best;
    }

    /**
     * When orbitVariationTicks runs out, new targets are drawn. The current values then ease
     * toward them at 3.5%, 3% and 4% per update. The angle advances by orbitSpeed radians per
     * update, so a speed of 0.03 completes a circle in about 209 updates (2π / 0.03).
     */
    private Vec3 getOrbitDesiredVelocity(ServerLevel level) {
        if (this.attractorPos == null) {
            return Vec3.f_82478_;
        }

        if (--this.orbitVariationTicks <= 0) {
            randomizeOrbitParameters(false);
        }

        // Smooth transitions prevent sudden snaps and make size/speed changes feel organic.
        this.orbitRadius = Mth.m_14139_(0.035D, this.orbitRadius, this.targetOrbitRadius);
        this.orbitHeight = Mth.m_14139_(0.030D, this.orbitHeight, this.targetOrbitHeight);
        this.orbitSpeed = Mth.m_14139_(0.040D, this.orbitSpeed, this.targetOrbitSpeed);
        this.orbitAngle += this.orbitSpeed * this.orbitDirection;

        Vec3 blockCenter = Vec3.m_82512_(this.attractorPos);
        // Adds a vertical bob of ±0.42 and a radius wobble of ±0.28, both driven by the orbit
        // angle and offset by the per-soul phase, so neighbouring souls do not move in step.
        double verticalBob = Math.sin(this.orbitAngle * 1.65D + this.orbitVerticalPhase) * 0.42D;
        double secondaryHorizontalWobble = Math.sin(this.orbitAngle * 0.73D + this.orbitVerticalPhase) * 0.28D;
        double currentRadius = this.orbitRadius + secondaryHorizontalWobble;

        Vec3 desiredVisualCenter = blockCenter.m_82520_(
                Math.cos(this.orbitAngle) * currentRadius,
                this.orbitHeight + verticalBob,
                Math.sin(this.orbitAngle) * currentRadius);

        // The orbit describes where the soul's middle should be, so half of m_20206_() is
        // subtracted to get the entity position.
        Vec3 desiredEntityPosition = desiredVisualCenter.m_82492_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        Vec3 toDesiredPosition = desiredEntityPosition.m_82546_(this.m_20182_());
        double distance = toDesiredPosition.m_82553_();

        if (distance < 1.0E-5D) {
            return Vec3.f_82478_;
        }

        // Approach speed is 0.105 per block of distance, clamped to 0.025..0.165. At 1 block it is
        // 0.105, at 0.1 block the 0.025 floor applies, and beyond about 1.57 blocks the cap
        // applies. The returned vector points at the target with that length.
        double approachSpeed = Mth.m_14008_(distance * 0.105D, 0.025D, ORBIT_MAX_SPEED);
        return toDesiredPosition.m_82490_(approachSpeed / distance);
    }

    /**
     * Radius targets fall in 1.20..2.65 and height targets in -0.38..0.38. Speed is 0.050..0.075
     * with a 28% chance, otherwise 0.014..0.046. Direction can flip (12%) only on a non-immediate
     * call. The next change comes after 30..99 updates, and an immediate call copies the targets
     * straight into the current values.
     */
    private void randomizeOrbitParameters(boolean immediate) {
        this.targetOrbitRadius = 1.20D + this.f_19796_.m_188500_() * 1.45D;
        this.targetOrbitHeight = -0.38D + this.f_19796_.m_188500_() * 0.76D;

        // Mostly smooth glides; occasional brief boosts create small bursts of activity.
        if (this.f_19796_.m_188501_() < 0.28F) {
            this.targetOrbitSpeed = 0.050D + this.f_19796_.m_188500_() * 0.025D;
        } else {
            this.targetOrbitSpeed = 0.014D + this.f_19796_.m_188500_() * 0.032D;
        }

        if (!immediate && this.f_19796_.m_188501_() < 0.12F) {
            this.orbitDirection *= -1.0D;
        }

        this.orbitVariationTicks = 30 + this.f_19796_.m_188503_(70);
        if (immediate) {
            this.orbitRadius = this.targetOrbitRadius;
            this.orbitHeight = this.targetOrbitHeight;
            this.orbitSpeed = this.targetOrbitSpeed;
        }
    }

    private Vec3 getRoamingDesiredVelocity(ServerLevel level) {
        // Also retargets when the direction is degenerate (squared length below 1e-6), which
        // catches the Vec3.f_82478_ value the field starts with.
        if (--this.wanderRetargetTicks <= 0 || this.wanderDirection.m_82556_() < 1.0E-6D) {
            randomizeWanderDirection();
        }

        Vec3 desired = this.wanderDirection.m_82490_(this.wanderSpeed);
        // Adds small random jitter: up to ±0.0035 on X and Z and ±0.002 on Y.
        desired = desired.m_82520_(
                (this.f_19796_.m_188500_() - 0.5D) * 0.007D,
                (this.f_19796_.m_188500_() - 0.5D) * 0.004D,
                (this.f_19796_.m_188500_() - 0.5D) * 0.007D);
        return desired;
    }

    /**
     * The vertical component (r - 0.44) * 0.48 falls in -0.2112..0.2688 before normalizing, so
     * wandering leans slightly upward. Speed is 0.045..0.08, and the next retarget comes after
     * 30..94 updates.
     */
    private void randomizeWanderDirection() {
        double angle = this.f_19796_.m_188500_() * TWO_PI;
        double vertical = (this.f_19796_.m_188500_() - 0.44D) * 0.48D;
        this.wanderDirection = new Vec3(Math.cos(angle), vertical, Math.sin(angle)).m_82541_();
        this.wanderSpeed = 0.045D + this.f_19796_.m_188500_() * 0.035D;
        this.wanderRetargetTicks = 30 + this.f_19796_.m_188503_(65);
    }

    /**
     * Uses the nearest player within 8 blocks and returns the input unchanged when there is none
     * or when nearestPlayer.m_5833_() is true. The horizontal push is 0.012 at the edge, rising to
     * 0.057 when right beside the player; at 4 blocks closeness is 0.5, giving 0.0345.
     */
    private Vec3 applyPlayerRepulsion(ServerLevel level, Vec3 desiredVelocity) {
        Player nearestPlayer = level.m_45930_(this, PLAYER_REPULSION_RADIUS);
        if (nearestPlayer == null || nearestPlayer.m_5833_()) {
            return desiredVelocity;
        }

        Vec3 playerCenter = nearestPlayer.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 away = this.m_20182_().m_82546_(playerCenter);
        Vec3 horizontalAway = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        double horizontalDistance = horizontalAway.m_82553_();
        Vec3 result = desiredVelocity;

        if (horizontalDistance > 1.0E-5D) {
            double closeness = 1.0D - Mth.m_14008_(horizontalDistance / PLAYER_REPULSION_RADIUS, 0.0D, 1.0D);
            double repulsion = 0.012D + closeness * 0.045D;
            result = result.m_82549_(horizontalAway.m_82490_(repulsion / horizontalDistance));
        }

        // Gently pull the soul toward a height slightly above the player's feet.
        double preferredY = nearestPlayer.m_20186_() + 1.2D;
        double verticalCorrection = Mth.m_14008_((preferredY - this.m_20186_()) * 0.008D, -0.020D, 0.025D);
        return result.m_82520_(0.0D, verticalCorrection, 0.0D);
    }

    /**
     * Vertical corrections add up. Inside a block with ground under 0.55 they give 0.145 + 0.095 =
     * 0.24 upward, and near the level's lower limit (level.m_141937_() + 2) another 0.160. The
     * speed cap and blending in m_8119_ then shrink the result.
     */
    private Vec3 applyGroundAvoidance(ServerLevel level, Vec3 desiredVelocity) {
        BlockPos currentPos = this.m_20183_();
        BlockState currentState = level.m_8055_(currentPos);
        boolean insideSolidBlock = !currentState.m_60812_(level, currentPos).m_83281_();

        double distanceToGround = findDistanceToGround(level, 10);
        double verticalCorrection = 0.0D;

        if (insideSolidBlock) {
            verticalCorrection += 0.145D;
        }

        if (distanceToGround < 0.55D) {
            verticalCorrection += 0.095D;
        } else if (distanceToGround < 1.20D) {
            verticalCorrection += 0.048D;
        } else if (this.attractorPos == null && distanceToGround > 4.5D) {
            // Gently nudge roaming souls back downward toward the ground.
            verticalCorrection -= 0.018D;
        }

        if (this.m_20186_() < level.m_141937_() + 2.0D) {
            verticalCorrection += 0.160D;
        }

        return desiredVelocity.m_82520_(0.0D, verticalCorrection, 0.0D);
    }

    /**
     * Checks the soul's own block and then each block below, 11 blocks in all for a depth of 10.
     * The first block whose shape is not empty gives the distance from the soul's Y to that
     * block's top face. If that is the soul's own block, the result lies in (-1, 0], which counts
     * as touching the ground. When nothing is found it returns 11, which is above 4.5 and so
     * nudges roaming souls downward.
     */
    private double findDistanceToGround(ServerLevel level, int maximumDepth) {
        int x = Mth.m_14107_(this.m_20185_());
        int z = Mth.m_14107_(this.m_20189_());
        int startY = Mth.m_14107_(this.m_20186_());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, startY, z);

        for (int depth = 0; depth <= maximumDepth; depth++) {
            BlockState state = level.m_8055_(cursor);
            if (!state.m_60812_(level, cursor).m_83281_()) {
                return this.m_20186_() - (cursor.m_123342_() + 1.0D);
            }
            cursor.m_122173_(Direction.DOWN);
        }

        return maximumDepth + 1.0D;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(ModItems.WRAITHLIGHT_LANTERN.get())) {
            return InteractionResult.PASS;
        }

        int currentSouls = WraithlightLanternItem.getSouls(stack);
        if (currentSouls >= WraithlightLanternItem.getMaxSouls()) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.ydtwo.wraithlight_lantern.full"), true);
            }
            // Both sides return the result of InteractionResult.m_19078_ with the client flag, so
            // client and server agree on the outcome of the interaction.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        if (!this.m_9236_().f_46443_) {
            int accepted = WraithlightLanternItem.addSouls(stack, 1);
            if (accepted > 0) {
                int newSoulCount = WraithlightLanternItem.getSouls(stack);
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.90F + this.f_19796_.m_188501_() * 0.20F);
                player.m_5661_(Component.m_237110_(
                        "message.ydtwo.wraithlight_lantern.captured",
                        newSoulCount,
                        WraithlightLanternItem.getMaxSouls()), true);
                if (player instanceof ServerPlayer serverPlayer) {
                    ModAdvancementTriggers.SOUL_COLLECTED.m_222618_(serverPlayer);
                }
                this.m_146870_();
            }
        }

        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Souls cannot be hurt; they are only captured with a lantern.
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_271807_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 128.0D * 128.0D;
    }

    public int getColorIndex() {
        // Clamping protects the array index against out-of-range synced values.
        return Mth.m_14045_(this.f_19804_.m_135370_(DATA_COLOR_INDEX), 0, SOUL_COLORS.length - 1);
    }

    public int getSoulColor() {
        return SOUL_COLORS[getColorIndex()];
    }

    public int getVisualSeed() {
        return this.f_19804_.m_135370_(DATA_VISUAL_SEED);
    }

    public int getLifeTicks() {
        // The client reads the synced copy, and the server reads its own counter.
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(DATA_LIFE_TICKS) : this.lifeTicks;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("LifeTicks", this.lifeTicks);
        tag.m_128405_("ColorIndex", this.getColorIndex());
        tag.m_128405_("VisualSeed", this.getVisualSeed());
        tag.m_128379_(TAG_SHRIEKER_TRANSFER_ACTIVE, this.shriekerTransferActive);
        if (this.shriekerTransferActive && this.shriekerTransferTarget != null) {
            tag.m_128356_(TAG_SHRIEKER_TRANSFER_TARGET, this.shriekerTransferTarget.m_121878_());
            tag.m_128405_(TAG_SHRIEKER_TRANSFER_TICK, this.shriekerTransferTick);
            tag.m_128405_(TAG_SHRIEKER_TRANSFER_TOTAL_TICKS, this.shriekerTransferTotalTicks);
            tag.m_128347_(TAG_SHRIEKER_TRANSFER_START_X, this.shriekerTransferStart.f_82479_);
            tag.m_128347_(TAG_SHRIEKER_TRANSFER_START_Y, this.shriekerTransferStart.f_82480_);
            tag.m_128347_(TAG_SHRIEKER_TRANSFER_START_Z, this.shriekerTransferStart.f_82481_);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The clamp means a soul saved at 600 or more is removed on its first update after
        // loading. A missing VisualSeed key leaves the default -1, so the soul is fully
        // initialized again on its first update.
        this.lifeTicks = Mth.m_14045_(tag.m_128451_("LifeTicks"), 0, MAX_LIFETIME_TICKS);
        if (tag.m_128441_("ColorIndex")) {
            this.f_19804_.m_135381_(DATA_COLOR_INDEX, Mth.m_14045_(tag.m_128451_("ColorIndex"), 0, SOUL_COLORS.length - 1));
        }
        if (tag.m_128441_("VisualSeed")) {
            this.f_19804_.m_135381_(DATA_VISUAL_SEED, tag.m_128451_("VisualSeed"));
        }
        this.attractorSearchCooldown = 0;
        this.attractorPos = null;
        randomizeWanderDirection();
        randomizeOrbitParameters(true);
        this.f_19804_.m_135381_(DATA_LIFE_TICKS, this.lifeTicks);
        // The transfer resumes only when the flag and the target are both present. The step count
        // is floored at 0 and the total at 1, keeping the progress division defined. Any other
        // case resets every transfer field.
        this.shriekerTransferActive = tag.m_128471_(TAG_SHRIEKER_TRANSFER_ACTIVE);
        if (this.shriekerTransferActive && tag.m_128441_(TAG_SHRIEKER_TRANSFER_TARGET)) {
            this.shriekerTransferTarget = BlockPos.m_122022_(tag.m_128454_(TAG_SHRIEKER_TRANSFER_TARGET));
            this.shriekerTransferTick = Math.max(0, tag.m_128451_(TAG_SHRIEKER_TRANSFER_TICK));
            this.shriekerTransferTotalTicks = Math.max(1, tag.m_128451_(TAG_SHRIEKER_TRANSFER_TOTAL_TICKS));
            this.shriekerTransferStart = new Vec3(
                    tag.m_128459_(TAG_SHRIEKER_TRANSFER_START_X),
                    tag.m_128459_(TAG_SHRIEKER_TRANSFER_START_Y),
                    tag.m_128459_(TAG_SHRIEKER_TRANSFER_START_Z));
            this.attractorPos = null;
            this.attractorSearchCooldown = ATTRACTOR_SEARCH_INTERVAL;
        } else {
            this.shriekerTransferActive = false;
            this.shriekerTransferTarget = null;
            this.shriekerTransferStart = Vec3.f_82478_;
            this.shriekerTransferTick = 0;
            this.shriekerTransferTotalTicks = 0;
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Picks a random horizontal direction at speed 0.025..0.07, with upward speed 0.025..0.07.
     */
    private static Vec3 randomInitialVelocity(ServerLevel level) {
        double angle = level.f_46441_.m_188500_() * TWO_PI;
        double horizontalSpeed = 0.025D + level.f_46441_.m_188500_() * 0.045D;
        return new Vec3(
                Math.cos(angle) * horizontalSpeed,
                0.025D + level.f_46441_.m_188500_() * 0.045D,
                Math.sin(angle) * horizontalSpeed);
    }

    /**
     * Returns the vector unchanged when it is within the limit; otherwise it scales it to exactly
     * the limit. For example, (0.3, 0, 0.4), of length 0.5, with a limit of 0.165 becomes (0.099,
     * 0, 0.132). The near-zero branch can only be reached when the limit is below 1e-4.
     */
    private static Vec3 limitLength(Vec3 vector, double maximumLength) {
        double lengthSqr = vector.m_82556_();
        double maximumLengthSqr = maximumLength * maximumLength;
        if (lengthSqr <= maximumLengthSqr) {
            return vector;
        }
        if (lengthSqr < 1.0E-8D) {
            return Vec3.f_82478_;
        }
        return vector.m_82490_(maximumLength / Math.sqrt(lengthSqr));
    }

    /**
     * Packs each channel into its byte of 0xRRGGBB; rgb(200, 255, 255) = 0xC8FFFF. Channel values
     * must be 0..255, or the bits spill into neighbouring channels.
     */
    private static int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (!this.m_9236_().f_46443_) {
            super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
            return;
        }

        if (teleport) {
            this.clientLerpSteps = 0;
            this.m_6034_(x, y, z);
            this.m_146922_(yRot);
            this.m_146926_(xRot);
            this.f_19854_ = x;
            this.f_19855_ = y;
            this.f_19856_ = z;
            this.f_19859_ = yRot;
            this.f_19860_ = xRot;
            return;
        }

        this.clientLerpX = x;
        this.clientLerpY = y;
        this.clientLerpZ = z;
        this.clientLerpYRot = yRot;
        this.clientLerpXRot = xRot;
        this.clientLerpSteps = Math.max(1, steps);
    }

}
