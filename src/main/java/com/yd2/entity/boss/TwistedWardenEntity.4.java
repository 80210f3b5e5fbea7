package com.yd2.entity.boss;
import com.yd2.entity.util.YdlMobActionUtil;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;
import com.yd2.ydtwo.registry.ModSounds;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {

    /**
     * 9.2 rounds to 9. The outer max keeps the value at least 1 so the division in the distance
     * calculation never hits zero.
     */
    public static final int SONIC_BOOM_RING_TRAVEL_TICKS = Math.max(1, Math.round(9.2F));
    /**
     * The ring offsets round to 7, 10 and 14 ticks after the blast start.
     */
    public static final int SONIC_BOOM_RING_0_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(7.0F);
    public static final int SONIC_BOOM_RING_1_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(10.4F);
    public static final int SONIC_BOOM_RING_2_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(13.8F);

    public static final int INTRO_TOTAL_TICKS = Math.round(130.0F);
    private static final int INTRO_COMING_UP_SOUND_TICK = Math.round(10.0F);
    /**
     * 47.5 rounds up to 48, the same tick the body effect starts, so both effects run on tick 48.
     */
    private static final int INTRO_LEFT_ARM_EFFECT_END_TICK = Math.round(47.5F);
    /**
     * This rounds to tick 4.
     */
    private static final int INTRO_LEFT_ARM_DEBRIS_BURST_TICK = Math.round(4.166F);
    private static final int INTRO_BODY_EFFECT_START_TICK = Math.round(48.0F);
    private static final int INTRO_BODY_EFFECT_END_TICK = Math.round(114.166F);

    private static final EntityDataAccessor<Float> INTRO_FACING_YAW =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> INTRO_COMPLETED_VISUAL =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135035_);

    private final IntSet sonicBoomRingHitKeys = new IntOpenHashSet();

    private boolean introHasBegun;
    private boolean introCompleted;
    private float spinMovementYaw;
    private boolean sonicBoomDirectionLocked;
    private boolean sonicBoomFired;
    private Vec3 sonicBoomOrigin = Vec3.f_82478_;
    private Vec3 sonicBoomDirection = Vec3.f_82478_;

    /**
     * Knockback points away from this entity on the horizontal plane. If the target stands in the
     * same column, the spin's movement yaw is used instead.
     */
    private void applySpinKnockback(LivingEntity target) {
        Vec3 direction = target.m_20182_().m_82546_(m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (direction.m_82556_() < 1.0E-6D) {
            direction = directionFromYaw(spinMovementYaw);
        } else {
            direction = direction.m_82541_();
        }

        Vec3 oldMovement = target.m_20184_();
        // About 20% of the old horizontal speed is kept, and vertical speed is raised to at least
        // 0.55 so the target is always popped upward.
        target.m_20334_(
                oldMovement.f_82479_ * 0.20D + direction.f_82479_ * 1.6875D,
                Math.max(oldMovement.f_82480_, 0.55D),
                oldMovement.f_82481_ * 0.20D + direction.f_82481_ * 1.6875D
        );

        syncVelocity(target);
    }

    /**
     * This converts yaw to a flat unit vector as (-sin, 0, cos), so yaw 0 points along +Z.
     */
    private static Vec3 directionFromYaw(float yawDegrees) {
        float radians = yawDegrees * ((float) Math.PI / 180.0F);
        Vec3 direction = new Vec3(-Mth.m_14031_(radians), 0.0D, Mth.m_14089_(radians));

        if (direction.m_82556_() < 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        return direction.m_82541_();
    }

    /**
     * Runs on the server only, and only once, before completion, while alive and idle. The entity
     * to face is the wake entity, then the current target, then a dormant search.
     */
    private void beginIntroFrom(@Nullable LivingEntity wakeEntity) {
        if (m_9236_().f_46443_ || introHasBegun || introCompleted || m_21224_() || isDoingAction()) {
            return;
        }

        LivingEntity facingEntity = wakeEntity;

        if (facingEntity == null || !canWakeFromEntity(facingEntity)) {
            LivingEntity currentTarget = m_5448_();

            if (currentTarget != null && canWakeFromEntity(currentTarget)) {
                facingEntity = currentTarget;
            } else {
                facingEntity = findDormantWakeEntity();
            }
        }

        float facingYaw = this.f_20883_;

        // Facing changes only when the entity is horizontally offset. Otherwise the current body
        // yaw is kept.
        if (facingEntity != null && canWakeFromEntity(facingEntity)) {
            if (canAttackEntity(facingEntity)) {
                this.m_6710_(facingEntity);
            } else {
                this.m_6710_(null);
            }

            Vec3 towardEntity = facingEntity.m_20182_().m_82546_(m_20182_());
            Vec3 flatDirection = new Vec3(towardEntity.f_82479_, 0.0D, towardEntity.f_82481_);

            if (flatDirection.m_82556_() >= 1.0E-6D) {
                facingYaw = yawFromDirection(flatDirection.m_82541_());
            }
        } else {
            this.m_6710_(null);
        }

        facingYaw = Mth.m_14177_(facingYaw);
        this.f_19804_.m_135381_(INTRO_FACING_YAW, facingYaw);
        this.applyIntroFacingYawInstantly(facingYaw);

        // The completion flag is cleared and synced before the begun flag is set, so clients never
        // see a finished intro during a running one.
        introCompleted = false;
        this.f_19804_.m_135381_(INTRO_COMPLETED_VISUAL, false);
        introHasBegun = true;

        this.m_21561_(false);
        this.m_6842_(false);
        // Action id 9 is what the intro check compares against.
        this.startAction(9, INTRO_TOTAL_TICKS);
    }

    private void tickIntroAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();
        this.holdIntroFacing();

        // The tick is advanced before any checks, so the first intro tick is 1 and the action
        // finishes on tick 130.
        int newTick = this.getActionTick() + 1;
        this.setActionTick(newTick);

        if (newTick == 1) {
            this.m_5496_(SoundEvents.f_215781_, 7.0F, 0.5F);
        }

        if (newTick == INTRO_COMING_UP_SOUND_TICK) {
            this.m_5496_(ModSounds.TWISTED_WARDEN_COMING_UP.get(), 7.0F, 1.0F);
        }

        this.tickIntroExcavationEffects(newTick);

        if (newTick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    private void holdIntroFacing() {
        this.applyIntroFacingYawInstantly(this.f_19804_.m_135370_(INTRO_FACING_YAW));
    }

    /**
     * Every rotation value here is set to the same wrapped yaw, so nothing has a turn left to
     * interpolate.
     */
    private void applyIntroFacingYawInstantly(float yaw) {
        float wrappedYaw = Mth.m_14177_(yaw);

        this.m_146922_(wrappedYaw);
        this.f_19859_ = wrappedYaw;
        this.f_20883_ = wrappedYaw;
        this.f_20884_ = wrappedYaw;
        this.m_5616_(wrappedYaw);
        this.f_20886_ = wrappedYaw;
    }

    private void snapClientRotationToIntroYaw() {
        this.applyIntroFacingYawInstantly(this.f_19804_.m_135370_(INTRO_FACING_YAW));
    }

    public boolean isIntroActive() {
        return this.getActionId() == 9;
    }

    private void tickIntroExcavationEffects(int actionTick) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 forward = this.getBodyForwardFlat();

        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }

        // This vector is perpendicular to forward on the horizontal plane.
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);

        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 leftArmGroundCenter = this.m_20182_()
                .m_82549_(right.m_82490_(Math.max(1.4D, this.m_20205_() * 0.55D)))
                .m_82549_(forward.m_82490_(0.25D));

        if (actionTick >= 1 && actionTick <= INTRO_LEFT_ARM_EFFECT_END_TICK) {
            this.spawnIntroBlockParticleClusters(server, leftArmGroundCenter, 1.65D, 3, 5, 0.085D);

            if (actionTick == INTRO_LEFT_ARM_DEBRIS_BURST_TICK) {
                this.spawnIntroThrownDebris(server, leftArmGroundCenter, 1.6D, 5);
            } else if (actionTick % 3 == 0) {
                this.spawnIntroThrownDebris(server, leftArmGroundCenter, 1.55D, 1);
            }
        }

        if (actionTick >= INTRO_BODY_EFFECT_START_TICK && actionTick <= INTRO_BODY_EFFECT_END_TICK) {
            double bodyEffectRadius = Math.max(2.2D, this.m_20205_() * 0.72D + 0.8D);

            this.spawnIntroBlockParticleClusters(server, this.m_20182_(), bodyEffectRadius, 6, 6, 0.12D);

            if (actionTick == INTRO_BODY_EFFECT_START_TICK) {
                this.spawnIntroThrownDebris(server, this.m_20182_(), bodyEffectRadius, 8);
            } else if (actionTick % 2 == 0) {
                this.spawnIntroThrownDebris(server, this.m_20182_(), bodyEffectRadius, 2);
            }
        }
    }

    private void spawnIntroBlockParticleClusters(
            ServerLevel server,
            Vec3 center,
            double radius,
            int clusterCount,
            int particlesPerCluster,
            double particleSpeed
    ) {
        for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            // Taking the square root of the random value spreads samples evenly over the disc area
            // instead of bunching them at the centre.
            double sampleRadius = Math.sqrt(this.f_19796_.m_188500_()) * radius;
            double sampleX = center.f_82479_ + Math.cos(angle) * sampleRadius;
            double sampleZ = center.f_82481_ + Math.sin(angle) * sampleRadius;

            BlockPos ground = findSurfaceBelow(
                    server,
                    BlockPos.m_274561_(sampleX, this.m_20186_() + 3.0D, sampleZ),
                    11
            );

            if (ground == null) {
                continue;
            }

            BlockState groundState = server.m_8055_(ground);

            if (!isUsableIntroDebrisState(groundState)) {
                continue;
            }

            server.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, groundState),
                    sampleX,
                    ground.m_123342_() + 1.08D,
                    sampleZ,
                    particlesPerCluster,
                    0.30D,
                    0.12D,
                    0.30D,
                    particleSpeed
            );
        }
    }

    private void spawnIntroThrownDebris(
            ServerLevel server,
            Vec3 center,
            double radius,
            int count
    ) {
        for (int debrisIndex = 0; debrisIndex < count; debrisIndex++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            // Debris starts between 35% and 100% of the radius, which keeps it off the centre.
            double sampleRadius = (0.35D + this.f_19796_.m_188500_() * 0.65D) * radius;
            double sampleX = center.f_82479_ + Math.cos(angle) * sampleRadius;
            double sampleZ = center.f_82481_ + Math.sin(angle) * sampleRadius;

            BlockPos ground = findSurfaceBelow(
                    server,
                    BlockPos.m_274561_(sampleX, this.m_20186_() + 3.0D, sampleZ),
                    11
            );

            if (ground == null) {
                continue;
            }

            BlockState debrisState = server.m_8055_(ground);

            if (!isUsableIntroDebrisState(debrisState)) {
                continue;
            }

            // The outward direction is measured from this entity, not from the effect centre. The
            // sample angle is the fallback when the two coincide.
            Vec3 outward = new Vec3(sampleX - this.m_20185_(), 0.0D, sampleZ - this.m_20189_());

            if (outward.m_82556_() < 1.0E-6D) {
                outward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            } else {
                outward = outward.m_82541_();
            }

            double horizontalSpeed = Mth.m_14139_(this.f_19796_.m_188500_(), 0.06D, 0.16D);
            double upwardSpeed = Mth.m_14139_(this.f_19796_.m_188500_(), 0.18D, 0.30D);

            Vec3 velocity = outward.m_82490_(horizontalSpeed)
                    .m_82520_(
                            (this.f_19796_.m_188500_() - 0.5D) * 0.075D,
                            upwardSpeed,
                            (this.f_19796_.m_188500_() - 0.5D) * 0.075D
                    );

            // Lifetime is 20 to 32 ticks.
            int lifetime = 20 + this.f_19796_.m_188503_(13);

            YdlFallingBlockFxEntity debris = new YdlFallingBlockFxEntity(
                    server,
                    sampleX,
                    ground.m_123342_() + 1.10D,
                    sampleZ,
                    debrisState,
                    ground,
                    lifetime
            );

            debris.setInitialMotion(velocity);
            server.m_7967_(debris);
        }
    }

    /**
     * Only solid-looking blocks with no fluid, no block entity and a visible render shape are
     * copied as particles or debris.
     */
    private static boolean isUsableIntroDebrisState(BlockState state) {
        return state != null
                && !state.m_60795_()
                && state.m_60819_().m_76178_()
                && !state.m_155947_()
                && state.m_60799_() != RenderShape.INVISIBLE;
    }

    private void lockSonicBoomDirection(@Nullable LivingEntity target) {
        Vec3 lockedDirection;

        if (target != null && target.m_6084_() && canAttackEntity(target)) {
            lockedDirection = sonicBoomAimDirection(target);
        } else {
            lockedDirection = this.getSonicBoomDirection();
        }

        // A zero direction falls back to the flat body forward.
        if (lockedDirection.m_82556_() < 1.0E-6D) {
            lockedDirection = this.getBodyForwardFlat();
        } else {
            lockedDirection = lockedDirection.m_82541_();
        }

        sonicBoomDirection = lockedDirection;
        sonicBoomDirectionLocked = true;

        this.syncSonicBoomDirection(sonicBoomDirection);
    }

    /**
     * If nothing was locked, this locks with no target, which falls back to the current synced
     * direction.
     */
    private void fireLockedSonicBoom() {
        if (!sonicBoomDirectionLocked) {
            this.lockSonicBoomDirection(null);
        }

        sonicBoomFired = true;
        sonicBoomOrigin = getSonicBoomOrigin(sonicBoomDirection);
        m_5496_(SoundEvents.f_215771_, 10.0F, 0.70F);
    }

    public boolean turnTowardSonicBoomAim(@Nullable LivingEntity target, float maximumTurnDegrees, float doneAngleDegrees) {
        Vec3 desiredDirection = this.sonicBoomAimDirection(target);

        this.syncSonicBoomDirection(desiredDirection);
        return this.turnBodyTowardFlatDirection(desiredDirection, maximumTurnDegrees, doneAngleDegrees);
    }

    /**
     * Returns true right away for a vertical or zero direction, since there is no yaw to turn
     * toward. Otherwise returns true once the remaining turn is within the done angle.
     */
    private boolean turnBodyTowardFlatDirection(Vec3 direction, float maximumTurnDegrees, float doneAngleDegrees) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (flat.m_82556_() < 1.0E-6D) {
            return true;
        }

        flat = flat.m_82541_();

        float targetYaw = yawFromDirection(flat);
        float nextYaw = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumTurnDegrees);

        this.m_146922_(nextYaw);
        this.f_20883_ = nextYaw;
        this.m_5616_(nextYaw);

        float remainingAngle = Math.abs(Mth.m_14177_(targetYaw - nextYaw));
        return remainingAngle <= doneAngleDegrees;
    }

    /**
     * Entity, body and head yaw each approach the target on their own, so none of them jumps when
     * they start out of step.
     */
    private void smoothClientBodyToSonicBoomYaw(float maximumDegreesPerTick) {
        Vec3 direction = this.getSonicBoomDirection();
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (flat.m_82556_() < 1.0E-6D) {
            return;
        }

        flat = flat.m_82541_();

        float targetYaw = yawFromDirection(flat);
        float nextEntityYaw = YdlMobActionUtil.approachAngleDeg(this.m_146908_(), targetYaw, maximumDegreesPerTick);
        float nextBodyYaw = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumDegreesPerTick);
        float nextHeadYaw = YdlMobActionUtil.approachAngleDeg(this.m_6080_(), targetYaw, maximumDegreesPerTick);

        this.m_146922_(nextEntityYaw);
        this.f_20883_ = nextBodyYaw;
        this.m_5616_(nextHeadYaw);
    }

    private void sweepSonicBoomRings(int actionTick) {
        for (int ringIndex = 0; ringIndex < 3; ringIndex++) {
            int ringStartTick = sonicBoomRingStartTick(ringIndex);
            int localTick = actionTick - ringStartTick;

            // The ring is live for local ticks 0 through the travel tick count inclusive, so there
            // are 10 sweeps when the count is 9.
            if (localTick < 0 || localTick > SONIC_BOOM_RING_TRAVEL_TICKS) {
                continue;
            }

            // Each tick sweeps the slab between last tick's distance and this tick's, so a fast
            // ring can't skip over a target. On the first local tick both ends are 0.25 and only
            // the padding gives the slab any depth.
            double previousDistance = sonicBoomDistance(Math.max(0, localTick - 1), SONIC_BOOM_RING_TRAVEL_TICKS);
            double currentDistance = sonicBoomDistance(localTick, SONIC_BOOM_RING_TRAVEL_TICKS);

            sweepOneSonicBoomRing(previousDistance, currentDistance, ringIndex);
        }
    }

    private void sweepOneSonicBoomRing(double previousDistance, double currentDistance, int ringIndex) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 origin = sonicBoomOrigin;
        Vec3 direction = sonicBoomDirection;

        if (direction.m_82556_() < 1.0E-6D) {
            return;
        }

        Vec3 left = beamLeft(direction);
        Vec3 up = beamUp(direction, left);

        // The scan cube reaches the ring's far edge (current distance plus the 3.5 ring radius)
        // with 2.0 to spare. The exact shape test below does the real filtering.
        double scanRadius = currentDistance + 3.5D + 2.0D;

        AABB scan = new AABB(
                origin.f_82479_ - scanRadius,
                origin.f_82480_ - scanRadius,
                origin.f_82481_ - scanRadius,
                origin.f_82479_ + scanRadius,
                origin.f_82480_ + scanRadius,
                origin.f_82481_ + scanRadius
        );

        List<LivingEntity> targets = server.m_6443_(
                LivingEntity.class,
                scan,
                this::canAttackEntity
        );

        // The key is the entity id times 10 plus the ring index, so ids 57 and ring 2 give 572. It
        // stays unique per entity and ring because the ring index is only ever 0 to 2.
        for (LivingEntity target : targets) {
            // Each target can be hit once per ring.
            int hitKey = target.m_19879_() * 10 + ringIndex;

            if (sonicBoomRingHitKeys.contains(hitKey)) {
                continue;
            }

            if (!isInsideMovingSonicBoomRing(
                    target,
                    origin,
                    direction,
                    left,
                    up,
                    previousDistance,
                    currentDistance
            )) {
                continue;
            }

            // Players take 22.5 per ring and every other target takes 30.
            float ringDamage = target instanceof Player
                    ? 22.5F
                    : 30.0F;

            boolean hurt = hurtIgnoringTargetInvulnerability(target, ringDamage);

            if (!hurt) {
                continue;
            }

            // The key is recorded only after damage lands, so a hit that is refused can still land
            // on a later tick of the same ring.
            sonicBoomRingHitKeys.add(hitKey);

            applySonicBoomKnockback(
                    target,
                    direction,
                    0.8333333333333334D
            );
        }
    }

    /**
     * A target counts when its mid-height point falls inside the swept slab (padded by half its
     * width, at least 0.35) and lies within 3.5 blocks, plus a size-based padding, of the beam
     * axis.
     */
    private boolean isInsideMovingSonicBoomRing(
            LivingEntity target,
            Vec3 origin,
            Vec3 direction,
            Vec3 left,
            Vec3 up,
            double previousDistance,
            double currentDistance
    ) {
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        Vec3 toTargetCenter = targetCenter.m_82546_(origin);
        double projectedDistance = toTargetCenter.m_82526_(direction);

        double depthPadding = Math.max(0.35D, target.m_20205_() * 0.5D);

        if (projectedDistance < previousDistance - depthPadding
                || projectedDistance > currentDistance + depthPadding) {
            return false;
        }

        // The point is projected onto the swept segment so the radial test measures from the
        // nearest ring position, not only from the leading edge.
        double clampedTravelDistance = Mth.m_14008_(projectedDistance, previousDistance, currentDistance);
        Vec3 ringCenter = origin.m_82549_(direction.m_82490_(clampedTravelDistance));
        Vec3 radialOffset = targetCenter.m_82546_(ringCenter);

        double localLeft = radialOffset.m_82526_(left);
        double localUp = radialOffset.m_82526_(up);
        double radialDistance = Math.sqrt(localLeft * localLeft + localUp * localUp);

        double radialPadding = Math.max(
                0.35D,
                Math.max(target.m_20205_() * 0.5D, target.m_20206_() * 0.25D)
        );

        return radialDistance - radialPadding <= 3.5D;
    }

    /**
     * About 35% of the old horizontal velocity is kept and vertical velocity is left alone. This
     * knockback only pushes and never lifts.
     */
    private void applySonicBoomKnockback(LivingEntity target, Vec3 direction, double power) {
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (horizontal.m_82556_() < 1.0E-6D) {
            horizontal = this.getBodyForwardFlat();
        } else {
            horizontal = horizontal.m_82541_();
        }

        Vec3 old = target.m_20184_();
        target.m_20334_(
                old.f_82479_ * 0.35D + horizontal.f_82479_ * power,
                old.f_82480_,
                old.f_82481_ * 0.35D + horizontal.f_82481_ * power
        );

        syncVelocity(target);
    }

    /**
     * This maps progress through an ease-out cubic from 0.25 to 45 blocks. Tick 0 gives 0.25 and
     * tick 9 of 9 gives 45. Most of the distance is covered early.
     */
    private static double sonicBoomDistance(int localTick, int travelTicks) {
        double t = Mth.m_14008_((double) localTick / Math.max(1, travelTicks), 0.0D, 1.0D);
        return Mth.m_14139_(easeOutCubic(t), 0.25D, 45.0D);
    }

    private static int sonicBoomRingStartTick(int ringIndex) {
        if (ringIndex == 0) {
            return SONIC_BOOM_RING_0_START_TICK;
        }

        if (ringIndex == 1) {
            return SONIC_BOOM_RING_1_START_TICK;
        }

        return SONIC_BOOM_RING_2_START_TICK;
    }
}
