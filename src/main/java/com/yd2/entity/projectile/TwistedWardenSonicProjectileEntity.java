/*
 * Runs a boss projectile whose flight, collisions and hits are all worked out on the server, while
 * clients draw it at a position they predict locally. create sets the start position, the synced
 * owner and target ids, the mode and the start velocity, then builds random arch offsets. Each
 * server tick steers the projectile: a targeted one drifts, curves toward the target's feet, then
 * rushes in a straight line, and a wild one only speeds up. The server then sweeps the step
 * against blocks and living entities. Entity hits, block hits and arrow or sword deflections enter
 * a short synced impact phase that ends in removal; the lifetime limit removes it at once.
 */
package com.yd2.entity.projectile;

import com.yd2.access.SoulFireVisualAccess;
import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.util.TwistedWardenCombatUtil;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * All movement, collision, damage and saving are written here on top of Entity, and the server
 * sets the velocity explicitly on every tick.
 */
public final class TwistedWardenSonicProjectileEntity extends Entity {
    /**
     * Value kept in the synced MODE entry when create gets a non-null target; MODE_WILD (1) is
     * used otherwise and is also the registered default.
     */
    private static final int MODE_TARGETED = 0;
    /**
     * Start speed in blocks per tick for both modes. In the drift phase it grows by 1.2% per tick,
     * so after 40 ticks it is only about 0.28 × 1.012^40 ≈ 0.45, still below TARGETED_GUIDE_SPEED.
     */
    private static final double TARGETED_START_SPEED = 0.28D;
    private static final double TARGETED_GUIDE_SPEED = 0.68D;
    /**
     * Targeted phases by age: drift while under 40, an eased turn from 40 to 59, and the straight
     * rush from RUSH_START_TICK (60) on.
     */
    private static final int RANDOM_FLIGHT_TICKS = 40;
    private static final int TURN_TO_TARGET_TICKS = 20;
    /**
     * Rush speed is max(0.92, current) + 0.18, capped at 1.5375. Entering at 0.82 gives 1.10, then
     * 1.28, then 1.46, then the cap on the fourth rush tick.
     */
    private static final double TARGETED_LOCK_ACCELERATION = 0.18D;
    private static final double TARGETED_LOCK_MAX_SPEED = 1.5375D;
    /**
     * Wild velocity is multiplied by 1.035 each tick. From 0.28 it reaches this cap after about 53
     * ticks.
     */
    private static final double WILD_MAX_SPEED = 1.7D;
    /**
     * Damage is BASE_DAMAGE plus m_21233_ × 0.025: a value of 20 gives 5.5, and 400 gives 15.
     */
    private static final float BASE_DAMAGE = 5.0F;
    private static final float MAX_HEALTH_DAMAGE_FRACTION = 0.025F;

    private static final float DEFLECTION_PICK_RADIUS = 0.3F;

    private static final int MODE_WILD = 1;

    private static final int RUSH_START_TICK = RANDOM_FLIGHT_TICKS + TURN_TO_TARGET_TICKS;
    /**
     * Age limit, checked after the impact branch; at this age the projectile is removed without
     * any impact phase.
     */
    private static final int MAX_LIFETIME_TICKS = 200;
    /**
     * Length of the impact phase; getImpactProgress divides by it, and tickImpact removes the
     * entity when the counter reaches it.
     */
    private static final int IMPACT_TICKS = 6;
    /**
     * 80 ticks of fire; the soul-fire visual counter gets 4 more so it outlasts the fire.
     */
    private static final int SOUL_FIRE_TICKS = 20 * 4;
    /**
     * Each candidate's bounding box grows by this much on every side before the step segment is
     * clipped against it, which gives the projectile an effective radius of 0.38.
     */
    private static final double PROJECTILE_HIT_RADIUS = 0.38D;
    private static final String TAG_OWNER_ID = "OwnerId";
    private static final String TAG_TARGET_ID = "TargetId";
    private static final String TAG_MODE = "Mode";
    private static final String TAG_LOCKED = "Locked";
    private static final String TAG_LOCK_X = "LockX";
    private static final String TAG_LOCK_Y = "LockY";
    private static final String TAG_LOCK_Z = "LockZ";
    /**
     * Owner and target ids use -1 for none. The three VISUAL_VELOCITY entries mirror the server
     * velocity as floats so clients can predict movement between position updates.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IMPACTING = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> IMPACT_TICK = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> VISUAL_VELOCITY_X = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> VISUAL_VELOCITY_Y = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> VISUAL_VELOCITY_Z = SynchedEntityData.m_135353_(TwistedWardenSonicProjectileEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Set once, when the rush starts, so rushDirection is computed only one time.
     */
    private boolean lockedToFinalTargetPosition;
    private Vec3 lockedTargetPosition = Vec3.f_82478_;
    /**
     * Built once in create and scaled by a sine bump during the turn phase. Neither these nor
     * rushDirection and turnStartDirection are saved, so they are zero after a load.
     */
    private Vec3 archSideVector = Vec3.f_82478_;
    private Vec3 archVerticalVector = Vec3.f_82478_;
    private Vec3 rushDirection = Vec3.f_82478_;
    private Vec3 turnStartDirection = Vec3.f_82478_;
    private double minimumTravelY;
    /**
     * Client-only prediction state, first seeded by tickClientPrediction and read by
     * getSmoothRenderPosition and recordTrailPosition.
     */
    private boolean visualPositionInitialized;
    private Vec3 previousVisualPosition = Vec3.f_82478_;
    private Vec3 visualPosition = Vec3.f_82478_;
    /**
     * Client-side trail with the newest point at index 0, holding at most 10 points.
     */
    private final List<Vec3> trailPositions = new ArrayList<>();

    public TwistedWardenSonicProjectileEntity(EntityType<? extends TwistedWardenSonicProjectileEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Builds and sets up the projectile on the server but does not add it to the level; the caller
     * has to spawn it.
     */
    public static TwistedWardenSonicProjectileEntity create(
            ServerLevel level,
            TwistedWardenEntity owner,
            @Nullable LivingEntity target,
            Vec3 origin,
            Vec3 direction,
            int projectileIndex
    ) {
        TwistedWardenSonicProjectileEntity projectile = new TwistedWardenSonicProjectileEntity(
                ModEntities.TWISTED_WARDEN_SONIC_PROJECTILE.get(),
                level
        );
        // A direction shorter than 0.001 (squared length under 1.0E-6) falls back to the owner's
        // flat body forward, so normalizing never divides by zero.
        Vec3 normalizedDirection = direction.m_82556_() < 1.0E-6D ? owner.getBodyForwardFlat() : direction.m_82541_();
        projectile.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Setting the previous-position fields that getSmoothRenderPosition interpolates from to
        // the origin stops the first frame from sweeping in from a default position.
        projectile.f_19854_ = origin.f_82479_;
        projectile.f_19855_ = origin.f_82480_;
        projectile.f_19856_ = origin.f_82481_;
        projectile.minimumTravelY = origin.f_82480_;
        projectile.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        projectile.f_19804_.m_135381_(TARGET_ID, target == null ? -1 : target.m_19879_());
        projectile.f_19804_.m_135381_(MODE, target == null ? MODE_WILD : MODE_TARGETED);
        projectile.m_20256_(normalizedDirection.m_82490_(TARGETED_START_SPEED));
        // Publishes the start velocity so clients can predict movement from the first tick.
        projectile.syncVisualVelocity();
        projectile.createArchVectors(owner, normalizedDirection, projectileIndex);
        return projectile;
    }

    /**
     * Uses the horizontal right-hand perpendicular (z, 0, -x): a heading of (1, 0, 0) gives right
     * = (0, 0, -1).
     */
    private void createArchVectors(TwistedWardenEntity owner, Vec3 direction, int projectileIndex) {
        RandomSource random = owner.m_217043_();
        Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontalDirection.m_82556_() < 1.0E-6D) {
            horizontalDirection = owner.getBodyForwardFlat();
        } else {
            horizontalDirection = horizontalDirection.m_82541_();
        }

        Vec3 right = new Vec3(horizontalDirection.f_82481_, 0.0D, -horizontalDirection.f_82479_);
        // right can only be near zero if the fallback forward is itself near zero; the X axis
        // keeps the vector usable in that case.
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        // A draw of 0.9 gives sideAmount = 0.4 × 5.25 = 2.1 and, as a second draw, verticalAmount
        // = 2.88. Even indices negate the side amount.
        double sideAmount = (random.m_188500_() - 0.5D) * 5.25D;
        double verticalAmount = random.m_188500_() * 3.2D;
        if ((projectileIndex & 1) == 0) {
            sideAmount = -sideAmount;
        }

        this.archSideVector = right.m_82490_(sideAmount);
        this.archVerticalVector = new Vec3(0.0D, verticalAmount, 0.0D);
    }

    /**
     * Registers each synced entry with its default before any set call. create and the load
     * override then overwrite them.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(MODE, MODE_WILD);
        this.f_19804_.m_135372_(IMPACTING, false);
        this.f_19804_.m_135372_(IMPACT_TICK, 0);
        this.f_19804_.m_135372_(VISUAL_VELOCITY_X, 0.0F);
        this.f_19804_.m_135372_(VISUAL_VELOCITY_Y, 0.0F);
        this.f_19804_.m_135372_(VISUAL_VELOCITY_Z, 0.0F);
    }

    /**
     * Both overrides report true only while the projectile is neither removed nor impacting, so
     * they switch off as soon as a hit starts.
     */
    @Override
    public boolean m_6087_() {
        return !this.m_213877_() && !this.isImpacting();
    }

    @Override
    public boolean m_271807_() {
        return this.m_6087_();
    }

    @Override
    public float m_6143_() {
        return DEFLECTION_PICK_RADIUS;
    }

    /**
     * Runs on the server only and accepts just two sources: an AbstractArrow as the direct entity,
     * or a player striking directly whose m_21205_ stack's item is a SwordItem. Any other source
     * returns false and leaves the projectile flying. The amount is ignored, and an accepted hit
     * stops it dead and starts the impact with the entity sound.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.isImpacting()) {
            return false;
        }

        Entity directEntity = source.m_7640_();
        Entity attackingEntity = source.m_7639_();
        boolean hitByArrow = directEntity instanceof AbstractArrow;
        boolean hitBySword = attackingEntity instanceof Player player
                && directEntity == attackingEntity
                && player.m_21205_().m_41720_() instanceof SwordItem;
        if (!hitByArrow && !hitBySword) {
            return false;
        }

        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        this.startImpact();
        this.playSoulSandImpactSound(true);
        return true;
    }

    /**
     * Order matters here. Client prediction runs before recordTrailPosition, so
     * previousVisualPosition holds the last tick's point. The impact branch returns before the age
     * check, so a projectile that is impacting always finishes its 6 ticks. Only the server moves
     * and collides.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            this.tickClientPrediction();
        }

        this.recordTrailPosition();

        if (this.isImpacting()) {
            this.tickImpact();
            return;
        }

        if (this.f_19797_ >= MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        if (!this.m_9236_().f_46443_) {
            this.tickServerMovementAndCollision();
        }
    }

    /**
     * Skips a point that lies within 0.0001 blocks (squared 1e-8) of the newest one, so a frozen
     * projectile adds no duplicates. Older points are dropped from the end once there are more
     * than 10.
     */
    private void recordTrailPosition() {
        if (!this.m_9236_().f_46443_) {
            return;
        }

        Vec3 trailPosition = this.visualPositionInitialized ? this.previousVisualPosition : this.m_20182_();
        if (!this.trailPositions.isEmpty() && this.trailPositions.get(0).m_82557_(trailPosition) < 1.0E-8D) {
            return;
        }

        this.trailPositions.add(0, trailPosition);
        int maximumTrailLength = 10;
        while (this.trailPositions.size() > maximumTrailLength) {
            this.trailPositions.remove(this.trailPositions.size() - 1);
        }
    }

    // Advances the client-side visual position with the synced velocity and pulls it toward the server position.
    private void tickClientPrediction() {
        // On the first call, both visual positions are seeded from the current entity position so
        // interpolation does not start at the origin.
        if (!this.visualPositionInitialized) {
            this.visualPositionInitialized = true;
            this.visualPosition = this.m_20182_();
            this.previousVisualPosition = this.visualPosition;
        }

        // The previous point is saved before advancing, so rendering interpolates between this
        // tick's and the last tick's visual positions.
        this.previousVisualPosition = this.visualPosition;
        // Impacting projectiles keep their visual position, so the drawing holds still at the
        // point of impact.
        if (this.isImpacting()) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        Vec3 syncedVelocity = this.getSyncedVisualVelocity();
        // With no synced velocity, the visual position eases 8% of the gap per tick toward the
        // server position: a 1-block gap closes by 0.08.
        if (syncedVelocity.m_82556_() < 1.0E-8D) {
            Vec3 correction = this.m_20182_().m_82546_(this.visualPosition).m_82490_(0.08D);
            this.visualPosition = this.visualPosition.m_82549_(correction);
            return;
        }

        this.m_20256_(syncedVelocity);
        Vec3 predictedPosition = this.visualPosition.m_82549_(syncedVelocity);
        Vec3 serverPosition = this.m_20182_();
        double distanceToServer = predictedPosition.m_82557_(serverPosition);
        // The thresholds are squared distances. More than 4 blocks off snaps to the server
        // position; more than 2 blocks pulls 10% of the gap, so 3 blocks off (squared 9) moves 0.3
        // closer; anything nearer pulls 2.5%.
        if (distanceToServer > 16.0D) {
            predictedPosition = serverPosition;
        } else {
            double correctionStrength = distanceToServer > 4.0D ? 0.10D : 0.025D;
            predictedPosition = predictedPosition.m_82549_(serverPosition.m_82546_(predictedPosition).m_82490_(correctionStrength));
        }
        this.visualPosition = predictedPosition;
    }

    /**
     * Runs on both sides, and each side advances IMPACT_TICK itself. The server spawns particles
     * only on counter value 1. Removal happens when the counter reaches 6, on the sixth impact
     * tick.
     */
    private void tickImpact() {
        int nextTick = this.getImpactTick() + 1;
        this.f_19804_.m_135381_(IMPACT_TICK, nextTick);
        this.m_20256_(Vec3.f_82478_);

        if (!this.m_9236_().f_46443_ && nextTick == 1) {
            this.spawnImpactParticles();
        }

        if (nextTick >= IMPACT_TICKS) {
            this.m_146870_();
        }
    }

    /**
     * The velocity is steered and published first, then the step is clipped against block
     * colliders. The entity sweep stops at the block hit point, so entities behind a wall are
     * missed; an entity hit takes priority and snaps the projectile to the contact point. Only a
     * step that misses everything actually moves the entity.
     */
    private void tickServerMovementAndCollision() {
        if (this.getMode() == MODE_TARGETED) {
            this.updateTargetedMovement();
        } else {
            this.updateWildMovement();
        }
        this.syncVisualVelocity();

        Vec3 from = this.m_20182_();
        Vec3 movement = this.m_20184_();
        Vec3 intendedTo = from.m_82549_(movement);

        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                from,
                intendedTo,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        Vec3 entityCheckEnd = blockHit.m_6662_() == HitResult.Type.MISS ? intendedTo : blockHit.m_82450_();
        SonicEntityHit entityHit = this.findEntityHit(from, entityCheckEnd);

        if (entityHit != null) {
            Vec3 hitLocation = entityHit.hitLocation();
            this.m_6034_(hitLocation.f_82479_, hitLocation.f_82480_, hitLocation.f_82481_);
            this.hitLivingEntity(entityHit.entity());
            return;
        }

        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_6034_(blockHit.m_82450_().f_82479_, blockHit.m_82450_().f_82480_, blockHit.m_82450_().f_82481_);
            this.hitBlock(blockHit);
            return;
        }

        this.m_6478_(MoverType.SELF, movement);
    }

    /**
     * The target is looked up again on every call, so a target that died or was unloaded (lookup
     * null, or not living) falls back to a point 10 blocks ahead along the current heading.
     */
    private void updateTargetedMovement() {
        Entity target = this.getTargetEntity();

        // Drift phase: the heading from create is kept and only the speed grows, capped at 0.68.
        if (this.f_19797_ < RANDOM_FLIGHT_TICKS) {
            Vec3 movement = this.m_20184_().m_82490_(1.012D);
            if (movement.m_82553_() > TARGETED_GUIDE_SPEED) {
                movement = movement.m_82541_().m_82490_(TARGETED_GUIDE_SPEED);
            }
            this.m_20256_(movement);
            return;
        }

        // The heading is captured on exactly age 40 and blended away during the turn.
        if (this.f_19797_ == RANDOM_FLIGHT_TICKS) {
            this.turnStartDirection = this.safeMovementDirection();
        }

        Vec3 targetFeet = target instanceof LivingEntity living
                ? this.targetFeetPosition(living)
                : this.m_20182_().m_82549_(this.safeMovementDirection().m_82490_(10.0D));

        // Eased turn. At age 50 the progress is 0.5 and the eased weight is 0.5, so the heading is
        // half the start heading and half the direction to the feet. sin(π·0.5) = 1 adds 0.035 ×
        // archSideVector and 0.02 × archVerticalVector, and the speed interpolates to 0.68 + 0.5 ×
        // 0.14 = 0.75.
        if (this.f_19797_ < RUSH_START_TICK) {
            float turnProgress = Mth.m_14036_(
                    (this.f_19797_ - RANDOM_FLIGHT_TICKS) / (float) TURN_TO_TARGET_TICKS,
                    0.0F,
                    1.0F
            );
            float easedTurn = smootherStep(turnProgress);
            Vec3 currentTargetFeet = target instanceof LivingEntity currentLiving
                    ? this.targetFeetPosition(currentLiving)
                    : targetFeet;
            Vec3 directionToFeet = currentTargetFeet.m_82546_(this.m_20182_());
            if (directionToFeet.m_82556_() < 1.0E-6D) {
                directionToFeet = this.safeMovementDirection();
            } else {
                directionToFeet = directionToFeet.m_82541_();
            }

            Vec3 archedDirection = this.turnStartDirection.m_82490_(1.0D - easedTurn)
                    .m_82549_(directionToFeet.m_82490_(easedTurn))
                    .m_82549_(this.archSideVector.m_82490_(0.035D * Mth.m_14031_(turnProgress * 3.1415927F)))
                    .m_82549_(this.archVerticalVector.m_82490_(0.020D * Mth.m_14031_(turnProgress * 3.1415927F)));
            // If the blended vector cancels out, the projectile heads straight at the feet
            // instead.
            if (archedDirection.m_82556_() < 1.0E-6D) {
                archedDirection = directionToFeet;
            } else {
                archedDirection = archedDirection.m_82541_();
            }

            double speed = Mth.m_14139_(easedTurn, TARGETED_GUIDE_SPEED, 0.82D);
            this.m_20256_(archedDirection.m_82490_(speed));
            return;
        }

        // The direction is fixed once at the start of the rush, so a target that moves afterwards
        // no longer bends the path.
        if (!this.lockedToFinalTargetPosition) {
            this.lockedToFinalTargetPosition = true;
            Vec3 finalTargetFeet = target instanceof LivingEntity finalLiving
                    ? this.targetFeetPosition(finalLiving)
                    : targetFeet;
            Vec3 direction = finalTargetFeet.m_82546_(this.m_20182_());
            if (direction.m_82556_() < 1.0E-6D) {
                direction = this.safeMovementDirection();
            } else {
                direction = direction.m_82541_();
            }
            this.rushDirection = direction;
        }

        double currentSpeed = this.m_20184_().m_82553_();
        double nextSpeed = Math.min(
                TARGETED_LOCK_MAX_SPEED,
                Math.max(0.92D, currentSpeed) + TARGETED_LOCK_ACCELERATION
        );
        // rushDirection is zero after a load with the lock flag set, so the current heading is
        // used in that case.
        Vec3 direction = this.rushDirection.m_82556_() < 1.0E-6D
                ? this.safeMovementDirection()
                : this.rushDirection.m_82541_();
        this.m_20256_(direction.m_82490_(nextSpeed));
    }

    /**
     * There is no steering here: the speed only grows by 3.5% per tick along the existing heading
     * until WILD_MAX_SPEED.
     */
    private void updateWildMovement() {
        Vec3 movement = this.m_20184_();
        movement = movement.m_82490_(1.035D);

        double speed = movement.m_82553_();
        if (speed > WILD_MAX_SPEED) {
            movement = movement.m_82541_().m_82490_(WILD_MAX_SPEED);
        }

        this.m_20256_(movement);
    }

    /**
     * Returns +Z when the projectile is at rest and drops any downward component. (0.6, -0.8, 0)
     * becomes (1, 0, 0), while straight down (0, -1, 0) flattens to zero and is returned
     * unchanged.
     */
    private Vec3 safeMovementDirection() {
        Vec3 movement = this.m_20184_();
        if (movement.m_82556_() < 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 direction = movement.m_82541_();
        if (direction.f_82480_ < 0.0D) {
            direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
            if (direction.m_82556_() >= 1.0E-6D) {
                return direction.m_82541_();
            }
        }
        return direction;
    }

    /**
     * The scan box grows by 1 block, more than PROJECTILE_HIT_RADIUS, around the step. A candidate
     * whose inflated box already contains the start counts as hit at the start point; otherwise
     * its box is clipped against the segment. The candidate with the smallest squared distance
     * from the start wins, and the result is null if none qualify.
     */
    @Nullable
    private SonicEntityHit findEntityHit(Vec3 from, Vec3 to) {
        AABB scanBox = new AABB(from, to).m_82400_(1.0D);
        List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, scanBox, this::canHitLiving);
        LivingEntity closestEntity = null;
        Vec3 closestHitLocation = null;
        double closestDistance = Double.MAX_VALUE;

        for (LivingEntity candidate : candidates) {
            AABB hitBox = candidate.m_20191_().m_82400_(PROJECTILE_HIT_RADIUS);
            Vec3 hitLocation;
            if (hitBox.m_82390_(from)) {
                hitLocation = from;
            } else {
                Optional<Vec3> clippedHitLocation = hitBox.m_82371_(from, to);
                if (clippedHitLocation.isEmpty()) {
                    continue;
                }
                hitLocation = clippedHitLocation.get();
            }

            double distance = from.m_82557_(hitLocation);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestEntity = candidate;
                closestHitLocation = hitLocation;
            }
        }

        if (closestEntity == null || closestHitLocation == null) {
            return null;
        }
        return new SonicEntityHit(closestEntity, closestHitLocation);
    }

    /**
     * With no owner (id -1 or not loaded), the mutual m_7307_ check is skipped and only the
     * liveness, m_5833_ and player m_7500_ tests filter.
     */
    private boolean canHitLiving(LivingEntity target) {
        if (target == null || !target.m_6084_() || target.m_5833_()) {
            return false;
        }

        Entity owner = this.getOwnerEntity();
        if (target == owner) {
            return false;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }

        return owner == null || (!target.m_7307_(owner) && !owner.m_7307_(target));
    }

    /**
     * Server only. m_21233_ of 100 gives 5 + 2.5 = 7.5 damage. f_19802_ is zeroed before m_6469_
     * and restored only if the hit was refused. Soul fire, the velocity sync, the sound and the
     * impact follow whether or not damage landed.
     */
    private void hitLivingEntity(LivingEntity target) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        Entity owner = this.getOwnerEntity();
        DamageSource damageSource = TwistedWardenCombatUtil.createProjectileDamageSource(this, owner);
        float damage = BASE_DAMAGE + target.m_21233_() * MAX_HEALTH_DAMAGE_FRACTION;
        int oldInvulnerableTime = target.f_19802_;
        target.f_19802_ = 0;
        boolean hurt = target.m_6469_(damageSource, damage);
        if (!hurt) {
            target.f_19802_ = oldInvulnerableTime;
        } else {
            TwistedWardenCombatUtil.applyAntiHealIfHighHealth(target);
        }

        this.applySoulFire(target);
        syncVelocity(target);
        this.playSoulSandImpactSound(true);
        this.startImpact();
    }

    /**
     * Only a ServerLevel places the soul vomit and plays the sound; startImpact runs either way.
     */
    private void hitBlock(BlockHitResult blockHit) {
        if (this.m_9236_() instanceof ServerLevel server) {
            this.placeSoulVomitAtImpact(server, blockHit.m_82450_());
            this.playSoulSandImpactSound(false);
        }
        this.startImpact();
    }

    /**
     * Entity hits and block hits use different sound events, at volume 1.25 and a pitch between
     * 0.72 and 0.88.
     */
    private void playSoulSandImpactSound(boolean hitEntity) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        SoundEvent sound = hitEntity
                ? SoundEvents.f_12394_
                : SoundEvents.f_12396_;
        this.m_9236_().m_6269_(
                null,
                this,
                sound,
                SoundSource.HOSTILE,
                1.25F,
                0.72F + this.f_19796_.m_188501_() * 0.16F
        );
    }

    /**
     * Repeated calls are ignored once impacting, so a deflection and a hit in the same tick do not
     * reset the counter. Publishing the zero velocity is what freezes the client prediction.
     */
    private void startImpact() {
        if (this.isImpacting() || this.m_213877_()) {
            return;
        }

        this.f_19804_.m_135381_(IMPACTING, true);
        this.f_19804_.m_135381_(IMPACT_TICK, 0);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        this.syncVisualVelocity();
    }

    /**
     * Skipped when m_5825_ is true. Fire ticks are only ever raised to 80, never shortened.
     */
    private void applySoulFire(LivingEntity target) {
        if (target.m_5825_()) {
            return;
        }

        target.m_7311_(Math.max(target.m_20094_(), SOUL_FIRE_TICKS));
        if (target instanceof SoulFireVisualAccess access) {
            access.yd2$setSoulFireVisualTicks(SOUL_FIRE_TICKS + 4);
        }
    }

    // Searches downward from just above the impact for a sturdy top face and places a soul vomit layer on it.
    private void placeSoulVomitAtImpact(ServerLevel server, Vec3 position) {
        // An impact at y = 64.3 scans from y 66 down to 58, but never below m_141937_. The first
        // block with a sturdy top face ends the search, whether or not its upper neighbour could
        // be replaced.
        int x = Mth.m_14107_(position.f_82479_);
        int z = Mth.m_14107_(position.f_82481_);
        int startY = Mth.m_14107_(position.f_82480_ + 2.0D);
        int minimumY = Math.max(server.m_141937_(), Mth.m_14107_(position.f_82480_ - 6.0D));

        BlockPos.MutableBlockPos cursor = new BlockPos(x, startY, z).m_122032_();
        while (cursor.m_123342_() >= minimumY) {
            BlockState supportState = server.m_8055_(cursor);
            if (!supportState.m_60795_() && supportState.m_60783_(server, cursor, Direction.UP)) {
                BlockPos layerPos = cursor.m_7494_();
                BlockState existingState = server.m_8055_(layerPos);
                if (this.canReplaceWithSoulVomit(server, layerPos, existingState)) {
                    server.m_7731_(layerPos, ModBlocks.SOUL_VOMIT.get().m_49966_(), 3);
                    // The block entity gets the game time and the owner, but only if the owner is
                    // a LivingEntity.
                    if (server.m_7702_(layerPos) instanceof SoulVomitBlockEntity soulVomit) {
                        Entity owner = this.getOwnerEntity();
                        soulVomit.initialize(server.m_46467_(), owner instanceof LivingEntity living ? living : null);
                    }
                }
                return;
            }
            cursor.m_122173_(Direction.DOWN);
        }
    }

    /**
     * The spot can be replaced if it is empty or already soul vomit, or if its collision shape's
     * m_83281_ is true and its fluid state's m_76178_ is true.
     */
    private boolean canReplaceWithSoulVomit(ServerLevel server, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60713_(ModBlocks.SOUL_VOMIT.get())) {
            return true;
        }

        return state.m_60812_(server, pos).m_83281_() && state.m_60819_().m_76178_();
    }

    /**
     * Called once, on impact tick 1; two bursts of 16 and 10 particles spread around the current
     * position.
     */
    private void spawnImpactParticles() {
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(
                    ParticleTypes.f_123745_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    16,
                    0.22D,
                    0.22D,
                    0.22D,
                    0.035D
            );
            server.m_8767_(
                    ParticleTypes.f_235898_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    10,
                    0.18D,
                    0.18D,
                    0.18D,
                    0.055D
            );
        }
    }

    /**
     * A negative id means none; the lookup itself can still return null if the entity is not
     * loaded.
     */
    @Nullable
    private Entity getOwnerEntity() {
        int ownerId = this.f_19804_.m_135370_(OWNER_ID);
        return ownerId < 0 ? null : this.m_9236_().m_6815_(ownerId);
    }

    @Nullable
    private Entity getTargetEntity() {
        int targetId = this.f_19804_.m_135370_(TARGET_ID);
        return targetId < 0 ? null : this.m_9236_().m_6815_(targetId);
    }

    public boolean isImpacting() {
        return this.f_19804_.m_135370_(IMPACTING);
    }

    public int getImpactTick() {
        return this.f_19804_.m_135370_(IMPACT_TICK);
    }

    /**
     * Zero outside impact. Counter 3 with partial tick 0.5 gives 3.5 / 6 ≈ 0.58, clamped to 1 at
     * the end.
     */
    public float getImpactProgress(float partialTick) {
        if (!this.isImpacting()) {
            return 0.0F;
        }
        return Mth.m_14036_((this.getImpactTick() + partialTick) / (float) IMPACT_TICKS, 0.0F, 1.0F);
    }

    private int getMode() {
        return this.f_19804_.m_135370_(MODE);
    }

    /**
     * Returns the list object itself, so callers see later updates, and any change they make
     * alters the trail.
     */
    public List<Vec3> getTrailPositions() {
        return this.trailPositions;
    }

    /**
     * Clients read the synced floats because their own motion is overwritten each prediction tick;
     * the server returns its real velocity.
     */
    public Vec3 getVisualVelocity() {
        if (this.m_9236_().f_46443_) {
            return this.getSyncedVisualVelocity();
        }
        return this.m_20184_();
    }

    public float getVisualSpeed() {
        return (float) this.getVisualVelocity().m_82553_();
    }

    /**
     * The server, or a client before its first prediction tick, interpolates the previous-position
     * fields toward the current position. Otherwise the interpolation runs between the two
     * predicted visual points.
     */
    public Vec3 getSmoothRenderPosition(float partialTick) {
        if (!this.m_9236_().f_46443_ || !this.visualPositionInitialized) {
            float clampedPartialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);
            return new Vec3(
                    Mth.m_14139_(clampedPartialTick, this.f_19854_, this.m_20185_()),
                    Mth.m_14139_(clampedPartialTick, this.f_19855_, this.m_20186_()),
                    Mth.m_14139_(clampedPartialTick, this.f_19856_, this.m_20189_())
            );
        }
        float clampedPartialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        return this.previousVisualPosition.m_82549_(this.visualPosition.m_82546_(this.previousVisualPosition).m_82490_(clampedPartialTick));
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    /**
     * MinimumTravelY falls back to the current Y when absent. The arch, turn and rush vectors are
     * not restored, so fallbacks cover them.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_(TAG_OWNER_ID));
        this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_(TAG_TARGET_ID));
        this.f_19804_.m_135381_(MODE, tag.m_128451_(TAG_MODE));
        this.lockedToFinalTargetPosition = tag.m_128471_(TAG_LOCKED);
        this.lockedTargetPosition = new Vec3(tag.m_128459_(TAG_LOCK_X), tag.m_128459_(TAG_LOCK_Y), tag.m_128459_(TAG_LOCK_Z));
        this.minimumTravelY = tag.m_128441_("MinimumTravelY") ? tag.m_128459_("MinimumTravelY") : this.m_20186_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_(TAG_OWNER_ID, this.f_19804_.m_135370_(OWNER_ID));
        tag.m_128405_(TAG_TARGET_ID, this.f_19804_.m_135370_(TARGET_ID));
        tag.m_128405_(TAG_MODE, this.f_19804_.m_135370_(MODE));
        tag.m_128379_(TAG_LOCKED, this.lockedToFinalTargetPosition);
        tag.m_128347_(TAG_LOCK_X, this.lockedTargetPosition.f_82479_);
        tag.m_128347_(TAG_LOCK_Y, this.lockedTargetPosition.f_82480_);
        tag.m_128347_(TAG_LOCK_Z, this.lockedTargetPosition.f_82481_);
        tag.m_128347_("MinimumTravelY", this.minimumTravelY);
    }

    /**
     * Uses Forge's NetworkHooks spawn packet for this mod entity type.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * A ServerPlayer target is also sent a motion packet straight away rather than waiting for
     * regular tracking.
     */
    private static void syncVelocity(LivingEntity target) {
        target.f_19864_ = true;
        target.f_19812_ = true;
        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(target));
        }
    }

    /**
     * Aims 0.12 blocks above the position so the path does not clip the ground under the target.
     */
    private Vec3 targetFeetPosition(LivingEntity target) {
        return target.m_20182_().m_82520_(0.0D, 0.12D, 0.0D);
    }

    private Vec3 getSyncedVisualVelocity() {
        return new Vec3(
                this.f_19804_.m_135370_(VISUAL_VELOCITY_X),
                this.f_19804_.m_135370_(VISUAL_VELOCITY_Y),
                this.f_19804_.m_135370_(VISUAL_VELOCITY_Z)
        );
    }

    /**
     * Values are narrowed to float for the synced entries; this is enough for visuals, while
     * server movement uses the double velocity.
     */
    private void syncVisualVelocity() {
        Vec3 movement = this.m_20184_();
        this.f_19804_.m_135381_(VISUAL_VELOCITY_X, (float) movement.f_82479_);
        this.f_19804_.m_135381_(VISUAL_VELOCITY_Y, (float) movement.f_82480_);
        this.f_19804_.m_135381_(VISUAL_VELOCITY_Z, (float) movement.f_82481_);
    }

    public float getVisualAge(float partialTick) {
        return this.f_19797_ + Mth.m_14036_(partialTick, 0.0F, 1.0F);
    }

    /**
     * Quintic easing 6t⁵ − 15t⁴ + 10t³ with flat ends: an input of 0.25 gives about 0.104, 0.5
     * gives 0.5 and 1 gives 1.
     */
    private static float smootherStep(float value) {
        float progress = Mth.m_14036_(value, 0.0F, 1.0F);
        return progress * progress * progress * (progress * (progress * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * The argument is compared as a squared distance: 160² = 25600, so drawing continues up to 160
     * blocks away.
     */
    @Override
    public boolean m_6783_(double distance) {
        double renderDistance = 160.0D;
        return distance < renderDistance * renderDistance;
    }

    /**
     * The box grows by 4 blocks on every side, so the trail and effects stay drawn when the body
     * itself is just off screen.
     */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82400_(4.0D);
    }

    private record SonicEntityHit(LivingEntity entity, Vec3 hitLocation) {
    }
}
