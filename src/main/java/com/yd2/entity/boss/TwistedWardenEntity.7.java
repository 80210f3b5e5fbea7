package com.yd2.entity.boss;

import com.yd2.entity.projectile.TwistedWardenSonicProjectileEntity;
import com.yd2.entity.util.YdlMobActionUtil;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {

    /**
     * Rounding up makes the loop start on the first whole tick at or after the fractional
     * boundary. Here 43.334 becomes 44 and 256.654 becomes 257.
     */
    public static final int SPIN_LOOP_START_TICK = (int) Math.ceil(43.334F);
    public static final int SPIN_LOOP_END_TICK = (int) Math.ceil(256.654F);
    /**
     * The projectile window shares its bounds with the blast phase, so changing the blast timing
     * also moves when projectiles spawn.
     */
    private static final int SONIC_PROJECTILE_SPAWN_START_TICK = TwistedWardenEntity.SONIC_BOOM_BLAST_START_TICK;
    private static final int SONIC_PROJECTILE_SPAWN_END_TICK = TwistedWardenEntity.SONIC_BOOM_BLAST_END_TICK;
    private static final EntityDataAccessor<Boolean> PRETURNING = SynchedEntityData
            .m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> PRETURN_KIND = SynchedEntityData
            .m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SONIC_BOOM_DIRECTION_X = SynchedEntityData
            .m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SONIC_BOOM_DIRECTION_Y = SynchedEntityData
            .m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SONIC_BOOM_DIRECTION_Z = SynchedEntityData
            .m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private int swipeCooldown;
    private int sonicBoomCooldown;
    private int spinAttackCooldown;
    private int specialAbilityGapTicks;
    private int sonicProjectilesSpawned;
    private int sonicProjectileStyle = -1;

    public boolean isSpinWindupActive() {
        return isSpinAttackActive() && getActionTick() < SPIN_LOOP_START_TICK;
    }

    public boolean isSpinLoopActive() {
        int tick = getActionTick();
        return isSpinAttackActive() && tick >= SPIN_LOOP_START_TICK && tick < SPIN_LOOP_END_TICK;
    }

    public boolean isSpinLoopSoundActive() {
        if (!isSpinAttackActive()) return false;
        float visualTick = getActionVisualTick(1.0F);
        // These are the unrounded boundaries of SPIN_LOOP_START_TICK and SPIN_LOOP_END_TICK, which
        // are 44 and 257 once rounded up. The sound follows the fractional visual tick, while the
        // loop state uses the whole-tick values.
        return visualTick >= 43.334F
                && visualTick < 256.654F;
    }

    public boolean isSpinEndingActive() {
        return isSpinAttackActive() && getActionTick() >= SPIN_LOOP_END_TICK;
    }

    public int getSpinAttackCooldown() {
        return spinAttackCooldown;
    }

    public int getSwipeCooldown() {
        return swipeCooldown;
    }

    public int getSonicBoomCooldown() {
        return sonicBoomCooldown;
    }

    public boolean canStartSonicBoomAt(@Nullable LivingEntity target) {
        if (specialAbilityGapTicks > 0 || target == null || !target.m_6084_() || !canAttackEntity(target)) {
            return false;
        }

        double dist = m_20280_(target);
        // Both limits are compared as squared distances, so the start range is 9 to 45 blocks.
        return dist >= 9.0 * 9.0 && dist <= 45.0 * 45.0;
    }

    public boolean canStartSpinAttackAt(@Nullable LivingEntity target) {
        if (specialAbilityGapTicks > 0 || target == null || !target.m_6084_() || !canAttackEntity(target)) {
            return false;
        }
        double dist = m_20280_(target);
        // The spin attack needs at least 10 blocks, one more than the sonic boom. Its upper limit
        // is the same 45 blocks, both compared as squares.
        return dist >= 10.0 * 10.0 && dist <= 45.0 * 45.0;
    }

    public boolean isPreTurning() {
        return this.f_19804_.m_135370_(PRETURNING);
    }

    public int getPreTurnKind() {
        return this.f_19804_.m_135370_(PRETURN_KIND);
    }

    public void setPreTurning(boolean value, int kind) {
        f_19804_.m_135381_(PRETURNING, value);
        // The kind is forced to 0 whenever pre-turning is off, so a client reading the kind alone
        // never sees a stale value.
        f_19804_.m_135381_(PRETURN_KIND, value ? kind : 0);
    }

    public net.minecraft.world.phys.Vec3 getSonicBoomDirection() {
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(
                this.f_19804_.m_135370_(SONIC_BOOM_DIRECTION_X),
                this.f_19804_.m_135370_(SONIC_BOOM_DIRECTION_Y),
                this.f_19804_.m_135370_(SONIC_BOOM_DIRECTION_Z));
        // Zero or near-zero synced components, as on a mob that has never synced a direction, fall
        // back to the body's facing instead of normalising a zero vector.
        return dir.m_82556_() < 1.0E-6 ? this.getBodyForwardFlat() : dir.m_82541_();
    }

    public net.minecraft.world.phys.Vec3 getRoarMouthVisualOrigin(float partialTick) {
        float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(
                Mth.m_14139_(pt, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(pt, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(pt, this.f_19856_, this.m_20189_()));
        net.minecraft.world.phys.Vec3 forward = this.getBodyForwardFlat();
        if (forward.m_82556_() < 1.0E-6) {
            forward = new net.minecraft.world.phys.Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.m_82541_();
        }

        // The origin is placed 0.4 of the height up and pulled back by a tenth of the width,
        // behind the body centre rather than in front of it.
        return pos.m_82520_(0.0, (double) this.m_20206_() * 0.4, 0.0).m_82549_(forward.m_82490_(this.m_20205_() * -0.1));
    }

    public net.minecraft.world.phys.Vec3 getVomitSoulVisualDestination(float partialTick) {
        net.minecraft.world.phys.Vec3 mouth = this.getRoarMouthVisualOrigin(partialTick);
        net.minecraft.world.phys.Vec3 forward = this.getBodyForwardFlat();
        if (forward.m_82556_() < 1.0E-8) {
            forward = new net.minecraft.world.phys.Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.m_82541_();
        }

        return mouth.m_82549_(forward.m_82490_(0.2));
    }

    public net.minecraft.world.phys.Vec3 getMouthVisualOrigin(float partialTick) {
        float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(
                Mth.m_14139_(pt, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(pt, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(pt, this.f_19856_, this.m_20189_()));
        net.minecraft.world.phys.Vec3 forward = this.isSonicBoomActive() ? this.getSonicBoomDirection()
                : this.getBodyForwardFlat();
        net.minecraft.world.phys.Vec3 horizontalForward = new net.minecraft.world.phys.Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        if (horizontalForward.m_82556_() < 1.0E-6) {
            horizontalForward = this.getBodyForwardFlat();
        } else {
            horizontalForward = horizontalForward.m_82541_();
        }

        double heightOffset = (double) this.m_20206_() * 0.2;
        double forwardOffset = (double) (this.m_20205_() * 0.5F) + 0.12;
        return pos.m_82520_(0.0, heightOffset, 0.0).m_82549_(horizontalForward.m_82490_(forwardOffset));
    }


    public net.minecraft.world.phys.Vec3 getSonicBoomVisualOrigin(float partialTick) {
        float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(
                Mth.m_14139_(pt, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(pt, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(pt, this.f_19856_, this.m_20189_()));
        return this.createSonicBoomOrigin(pos, this.getSonicBoomDirection());
    }

    private net.minecraft.world.phys.Vec3 getSonicBoomOrigin(net.minecraft.world.phys.Vec3 direction) {
        return this.createSonicBoomOrigin(this.m_20182_(), direction);
    }

    private net.minecraft.world.phys.Vec3 createSonicBoomOrigin(net.minecraft.world.phys.Vec3 pos, net.minecraft.world.phys.Vec3 direction) {
        net.minecraft.world.phys.Vec3 horizontalForward = this.horizontalSonicDirection(direction);
        return new net.minecraft.world.phys.Vec3(pos.f_82479_,
                        pos.f_82480_ + (double) this.m_20206_() * 0.53,
                        pos.f_82481_)
                .m_82549_(horizontalForward.m_82490_((double) this.m_20205_() * 0.42));
    }

    private net.minecraft.world.phys.Vec3 horizontalSonicDirection(net.minecraft.world.phys.Vec3 direction) {
        net.minecraft.world.phys.Vec3 horizontalForward = new net.minecraft.world.phys.Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        return horizontalForward.m_82556_() < 1.0E-6 ? this.getBodyForwardFlat() : horizontalForward.m_82541_();
    }

    private net.minecraft.world.phys.Vec3 sonicBoomAimDirection(@Nullable LivingEntity target) {
        net.minecraft.world.phys.Vec3 origin = new net.minecraft.world.phys.Vec3(
                this.m_20185_(),
                this.m_20186_() + (double) this.m_20206_() * 0.53,
                this.m_20189_());
        if (target == null || !target.m_6084_()) {
            return this.getBodyForwardFlat();
        } else {
            net.minecraft.world.phys.Vec3 targetCenter = target.m_20182_().m_82520_(0.0, (double) target.m_20206_() * 0.5, 0.0);
            net.minecraft.world.phys.Vec3 toTarget = targetCenter.m_82546_(origin);

            double feetHeightDifference = Math.abs(target.m_20186_() - this.m_20186_());
            // When the feet are within 3 blocks vertically, the aim is flattened to horizontal so
            // that small height differences do not tilt the blast. Larger differences aim straight
            // at the target's mid-height.
            if (feetHeightDifference <= 3.0) {
                net.minecraft.world.phys.Vec3 horizontal = new net.minecraft.world.phys.Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
                if (horizontal.m_82556_() > 1.0E-6) {
                    return horizontal.m_82541_();
                }
            }

            return toTarget.m_82556_() > 1.0E-6 ? toTarget.m_82541_() : this.getBodyForwardFlat();
        }
    }

    private void syncSonicBoomDirection(net.minecraft.world.phys.Vec3 direction) {
        if (direction.m_82556_() < 1.0E-6) {
            direction = this.getBodyForwardFlat();
        } else {
            direction = direction.m_82541_();
        }
        // The direction is stored already normalised, so the getter's zero check only catches
        // values that were never set.
        this.f_19804_.m_135381_(SONIC_BOOM_DIRECTION_X, (float) direction.f_82479_);
        this.f_19804_.m_135381_(SONIC_BOOM_DIRECTION_Y, (float) direction.f_82480_);
        this.f_19804_.m_135381_(SONIC_BOOM_DIRECTION_Z, (float) direction.f_82481_);
    }


    @Nullable
    private LivingEntity getValidCurrentTarget() {
        LivingEntity target = this.m_5448_();
        return target != null && target.m_6084_() && this.canAttackEntity(target) ? target : null;
    }

    private void faceDirectionInstant(Vec3 direction) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // A vertical or zero direction has no yaw, so the rotation is left unchanged.
        if (flat.m_82556_() < 1.0E-6) {
            return;
        }

        float yaw = yawFromDirection(flat);
        this.m_146922_(yaw);

        this.f_20883_ = yaw;

        this.m_5616_(yaw);
    }

    private void snapClientRotationToSonicBoom() {
        Vec3 direction = this.getSonicBoomDirection();
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        if (flat.m_82556_() < 1.0E-6) {
            return;
        }

        float yaw = yawFromDirection(flat);
        this.m_146922_(yaw);
        // Setting the previous yaw and head values as well stops the client from interpolating a
        // visible turn into the blast direction.
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
    }
    private void spawnSonicProjectilesDuringBlast(int actionTick) {
        // Projectiles are spawned on the server only. On the client this method returns without
        // changing the count.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        int relativeTick = actionTick - SONIC_PROJECTILE_SPAWN_START_TICK;
        // This is clamped to at least 1 so that equal start and end ticks do not produce a
        // zero-length window in the division below.
        int activeTicks = Math.max(1, SONIC_PROJECTILE_SPAWN_END_TICK - SONIC_PROJECTILE_SPAWN_START_TICK);
        // The window includes both ends, so it spans activeTicks + 1 ticks. Ticks outside it
        // return before the style is chosen or any projectile is counted.
        if (relativeTick < 0 || relativeTick > activeTicks) {
            return;
        }

        // 一个声波周期固定发射 8 个小球，按进度分摊到各 tick。
        if (sonicProjectileStyle == -1) {
            sonicProjectileStyle = this.f_19796_.m_188499_() ? 0 : 1; // 0 = 大范围追踪噪爆，1 = 更广的乱射噪爆
        }

        int totalProjectiles = 8;
        // Works out how many of the 8 projectiles should exist by this tick, rounding up. With a
        // window of 10 ticks, activeTicks + 1 is 11, so relativeTick 0 gives ceil(8/11) = 1 and
        // relativeTick 10 gives ceil(88/11) = 8. The final tick of the window therefore always
        // reaches the full count.
        int expected = Mth.m_14045_((int) Math.ceil((double) ((relativeTick + 1) * totalProjectiles) / (double) (activeTicks + 1)), 0, totalProjectiles);
        // This is a catch-up loop against sonicProjectilesSpawned, so a tick that was skipped
        // releases its share on the next tick. The loop never spawns more than expected, which is
        // clamped to 8.
        while (sonicProjectilesSpawned < expected) {
            this.spawnOneSonicProjectile(server, sonicProjectilesSpawned);
            sonicProjectilesSpawned++;
        }
    }

    private void spawnOneSonicProjectile(ServerLevel server, int projectileIndex) {
        Vec3 forward = this.horizontalSonicDirection(this.getSonicBoomDirection());
        if (forward.m_82556_() < 1.0E-6) {
            forward = this.getBodyForwardFlat();
        }
        forward = forward.m_82541_();

        // This vector is perpendicular to forward in the horizontal plane. For a forward of
        // (0,0,1) it gives (1,0,0).
        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        if (right.m_82556_() < 1.0E-6) {
            right = new Vec3(1.0, 0.0, 0.0);
        } else {
            right = right.m_82541_();
        }

        Vec3 origin = this.getSonicProjectileMawOrigin(forward, right, projectileIndex);

        List<LivingEntity> targets = this.findSonicProjectileTargets(forward);
        boolean homingBatch = sonicProjectileStyle == 0;
        // The homing style falls back to the wide cone when no target is in range, so a batch can
        // mix both kinds if targets appear or vanish partway through.
        boolean useHoming = homingBatch && !targets.isEmpty();

        Vec3 direction;
        LivingEntity target = null;
        if (useHoming) {
            // Targets are sorted nearest first, and the index wraps with a modulo. With 3 targets,
            // projectiles 0 to 7 go to targets 0,1,2,0,1,2,0,1, so the nearest targets get the
            // most projectiles.
            target = targets.get(projectileIndex % targets.size());
            direction = this.randomHomingEjectionDirection(forward, right, projectileIndex);
        } else {
            direction = this.wideWildConeDirection(forward, right, projectileIndex);
        }

        TwistedWardenSonicProjectileEntity projectile = TwistedWardenSonicProjectileEntity.create(server, this, useHoming ? target : null, origin, direction, projectileIndex);
        server.m_7967_(projectile);
    }

    private Vec3 wildDirectionTowardTarget(Vec3 origin, LivingEntity target, Vec3 forward, Vec3 right) {
        Vec3 targetFeet = target.m_20182_().m_82520_(0.0, 0.12, 0.0);
        Vec3 direct = targetFeet.m_82546_(origin);
        if (direct.m_82556_() < 1.0E-6) {
            return this.randomSonicProjectileDirection(forward, right);
        }
        direct = direct.m_82541_();
        Vec3 direction = direct.m_82490_(0.70)
                .m_82549_(forward.m_82490_(0.42))
                .m_82549_(right.m_82490_((this.f_19796_.m_188500_() - 0.5) * 0.42));
        if (direction.m_82556_() < 1.0E-6) {
            return forward;
        }
        return direction.m_82541_();
    }

    private Vec3 getSonicProjectileMawOrigin(Vec3 forward, Vec3 right, int projectileIndex) {
        // Each index takes its own eighth of a circle, with jitter inside that slot. Index 3 gives
        // a progress between 0.375 and 0.5, so the spawn points ring the maw rather than bunching
        // together.
        double spreadProgress = (double) (projectileIndex + this.f_19796_.m_188500_()) / (double) Math.max(1, 8);
        double angle = spreadProgress * Math.PI * 2.0 + this.f_19796_.m_188500_() * 1.1;
        double side = Math.cos(angle) * (double) this.m_20205_() * (0.24 + this.f_19796_.m_188500_() * 0.42);
        double height = Math.sin(angle) * (0.36 + this.f_19796_.m_188500_() * 0.42) + (this.f_19796_.m_188500_() - 0.5) * 0.34;
        double forwardJitter = -0.18 + this.f_19796_.m_188500_() * 1.02;


        Vec3 base = this.m_20182_()
                .m_82520_(0.0, (double) this.m_20206_() * 0.20 + height, 0.0)
                .m_82549_(forward.m_82490_((double) this.m_20205_() * 0.52 + forwardJitter))
                .m_82549_(right.m_82490_(side));
        return base;
    }

    private List<LivingEntity> findSonicProjectileTargets(Vec3 forward) {
        AABB searchBox = this.m_20191_().m_82377_(42.0, 18.0, 42.0);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
                this::canSonicProjectileTarget);
        // The list is sorted by squared distance, nearest first, which the index wrap-around in
        // target selection depends on.
        targets.sort((first, second) -> Double.compare(this.m_20280_(first), this.m_20280_(second)));
        return targets;
    }

    private boolean canSonicProjectileTarget(LivingEntity target) {
        if (target == null || target == this || !target.m_6084_()) {
            return false;
        }
        if (!this.canAttackEntity(target)) {
            return false;
        }
        // The box reaches 42 blocks along each axis, so its corners lie further out. This check
        // trims the result to a true 42-block sphere.
        return this.m_20280_(target) <= 42.0 * 42.0;
    }

    private Vec3 randomSonicProjectileDirection(Vec3 forward, Vec3 right) {
        double side = (this.f_19796_.m_188500_() - 0.5) * 2.15;
        double vertical = (this.f_19796_.m_188500_() - 0.35) * 0.54;
        Vec3 direction = forward.m_82490_(0.82 + this.f_19796_.m_188500_() * 0.54)
                .m_82549_(right.m_82490_(side))
                .m_82520_(0.0, vertical, 0.0);
        if (direction.m_82556_() < 1.0E-6) {
            return forward;
        }
        return direction.m_82541_();
    }

    private Vec3 randomHomingEjectionDirection(Vec3 forward, Vec3 right, int projectileIndex) {
        // Even indices push to one side and odd indices to the other, so consecutive homing
        // projectiles spread out on alternating sides before they turn toward their target.
        double sideSign = (projectileIndex & 1) == 0 ? -1.0 : 1.0;
        double side = sideSign * (0.95 + this.f_19796_.m_188500_() * 1.55);
        double up = 0.42 + this.f_19796_.m_188500_() * 1.20;
        double forwardPush = -0.16 + this.f_19796_.m_188500_() * 0.46;
        Vec3 direction = right.m_82490_(side).m_82520_(0.0, up, 0.0).m_82549_(forward.m_82490_(forwardPush));
        if (direction.m_82556_() < 1.0E-6) {
            return right.m_82490_(sideSign);
        }
        return direction.m_82541_();
    }

    private Vec3 wideWildConeDirection(Vec3 forward, Vec3 right, int projectileIndex) {
        // Index 0 maps to -68 degrees and index 7 maps to +68 degrees, so the 8 projectiles fan
        // evenly across 136 degrees. Each one then gets up to ±9 degrees of jitter on top.
        double indexProgress = (double) projectileIndex / 7.0;
        double coneAngle = Mth.m_14139_(indexProgress, -68.0, 68.0) + (this.f_19796_.m_188500_() - 0.5) * 18.0;
        Vec3 flatDirection = rotateFlat(forward, coneAngle);
        double vertical = -0.045 + this.f_19796_.m_188500_() * 0.115;
        double extraSideNoise = (this.f_19796_.m_188500_() - 0.5) * 0.30;
        Vec3 direction = flatDirection.m_82490_(1.0 + this.f_19796_.m_188500_() * 0.28)
                .m_82549_(right.m_82490_(extraSideNoise))
                .m_82520_(0.0, vertical, 0.0);
        if (direction.m_82556_() < 1.0E-6) {
            return forward;
        }
        return direction.m_82541_();
    }

    private static float yawFromDirection(Vec3 direction) {
        // This converts a flat direction to yaw using the convention where +Z is 0 degrees. For
        // (0,0,1), atan2(1,0) is 90 degrees, and subtracting 90 gives 0.
        return (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    }

    public boolean turnTowardTargetInPlace(@Nullable LivingEntity target, float maximumTurnDegrees, float doneAngleDegrees) {
        return YdlMobActionUtil.turnTowardTargetInPlace(this, target, maximumTurnDegrees, doneAngleDegrees);
    }

    public void stopHorizontalMovementButKeepGravity() {
        YdlMobActionUtil.stopHorizontalMovementButKeepGravity(this);
    }


    private void smoothClientBodyToServerYaw(float maximumDegreesPerTick) {
        float targetYaw = this.m_146908_();
        this.f_20883_ = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumDegreesPerTick);
        this.m_5616_(YdlMobActionUtil.approachAngleDeg(this.m_6080_(), targetYaw, maximumDegreesPerTick));
    }

    public Vec3 getBodyForwardFlat() {
        float yr = this.f_20883_ * ((float) Math.PI / 180F);
        Vec3 forward = new Vec3(-Mth.m_14031_(yr), 0.0, Mth.m_14089_(yr));
        // The facing vector is always unit length, so this fallback only matters for NaN-like
        // results. In that case the entity's own yaw is used instead.
        if (forward.m_82556_() < 1.0E-6) {
            yr = this.m_146908_() * ((float) Math.PI / 180F);
            forward = new Vec3(-Mth.m_14031_(yr), 0.0, Mth.m_14089_(yr));
        }
        return forward.m_82541_();
    }

    private static Vec3 rotateFlat(Vec3 forward, double degrees) {
        double radians = Math.toRadians(degrees);
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        Vec3 rotated = new Vec3(forward.f_82479_ * cosine - forward.f_82481_ * sine, 0.0, forward.f_82479_ * sine + forward.f_82481_ * cosine);
        if (rotated.m_82556_() < 1.0E-6) {
            return forward;
        }
        return rotated.m_82541_();
    }

    public boolean canStartSwipeAt(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_() || !this.canAttackEntity(target)) {
            return false;
        }

        double dist = this.m_20280_(target);
        // A target outside 12 blocks still qualifies if the bounding boxes, with this mob's box
        // inflated by 2, overlap. This keeps large targets whose centres are far away within swipe
        // reach.
        return dist <= 12.0 * 12.0
                || this.m_20191_().m_82400_(2.0).m_82381_(target.m_20191_());
    }

}
