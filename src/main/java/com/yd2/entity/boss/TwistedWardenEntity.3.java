package com.yd2.entity.boss;
import com.yd2.entity.util.YdlMobActionUtil;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {
    public static final int SWIPE_TWO_FIRST_START_TICK = SWIPE_ONE_FIRST_START_TICK;
    public static final int SWIPE_TWO_FIRST_END_TICK = SWIPE_ONE_FIRST_END_TICK;
    public static final int SWIPE_TWO_SECOND_START_TICK = Math.round(53.4f);
    public static final int SWIPE_TWO_SECOND_END_TICK = Math.round(58.4f);

    public static final int SPIN_LOOP_START_TICK = (int) Math.ceil(43.334f);
    public static final int SPIN_LOOP_END_TICK = (int) Math.ceil(256.654f);

    public static final int SONIC_BOOM_BLAST_START_TICK = Math.round(32.0f);
    public static final int SONIC_BOOM_DIRECTION_LOCK_TICK = Math.max(1, SONIC_BOOM_BLAST_START_TICK / 2);
    private static final int SONIC_BOOM_TRACKING_END_TICK = SONIC_BOOM_DIRECTION_LOCK_TICK - 1;

    public static final int SONIC_BOOM_RING_0_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(7.0f);

    private static final int SONIC_BOOM_LAST_RING_END_TICK = SONIC_BOOM_RING_2_START_TICK + SONIC_BOOM_RING_TRAVEL_TICKS;

    private final IntSet swipeTwoFirstHitIds = new IntOpenHashSet();
    private final IntSet swipeTwoSecondHitIds = new IntOpenHashSet();

    private final Int2LongOpenHashMap spinTargetNextHitGameTime = new Int2LongOpenHashMap();

    private Vec3 swipeLungeDirection = Vec3.f_82478_;

    private double swipeLungeRemainingDistance;

    private int swipeLungeTicksRemaining;
    private float spinMovementYaw;
    private boolean spinMovementInitialized;
    private int spinStraightTicksRemaining;
    private int spinBounceCooldownTicks;
    private Vec3 spinLastCommandedMovement = Vec3.f_82478_;
    private boolean sonicBoomDirectionLocked;

    private boolean sonicBoomFired;

    private Vec3 sonicBoomDirection = Vec3.f_82478_;

    private void tickSwipeTwoAction() {
        tickDoubleSwipeAction(
                SWIPE_TWO_FIRST_START_TICK,
                SWIPE_TWO_FIRST_END_TICK,
                SWIPE_TWO_SECOND_START_TICK,
                SWIPE_TWO_SECOND_END_TICK,
                swipeTwoFirstHitIds,
                swipeTwoSecondHitIds
        );
    }

    private void tickDoubleSwipeAction(
            int firstStartTick,
            int firstEndTick,
            int secondStartTick,
            int secondEndTick,
            IntSet firstHitIds,
            IntSet secondHitIds
    ) {
        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();

        LivingEntity target = getValidCurrentTarget();
        if (target != null) {
            m_21563_().m_24960_(target, 30.0f, 30.0f);
            turnTowardTargetInPlace(target, 10.0f, 7.0f);
        }

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        // Each swipe is preceded by a short lunge a few ticks before its hit window
        int firstLungeStartTick = Math.max(1, firstStartTick - 4);
        // The second lunge never starts before the first swipe window has ended, so the two lunges
        // cannot overlap even when the second window follows closely.
        int secondLungeStartTick = Math.max(firstEndTick + 1, secondStartTick - 4);

        if (newTick == firstLungeStartTick) {
            attemptSwipeForwardLunge(target);
        }

        if (newTick == secondLungeStartTick) {
            // The target is fetched again because it may have died or changed during the first
            // swipe.
            target = getValidCurrentTarget();
            attemptSwipeForwardLunge(target);
        }

        // Runs every tick, whether or not a lunge started this tick, so an active lunge is spread
        // over its remaining ticks.
        tickActiveSwipeLunge();

        if (newTick >= firstStartTick && newTick <= firstEndTick) {
            float progress = progressInsideWindow(newTick, firstStartTick, firstEndTick);
            doSwipeTick(progress, 65.0d, -65.0d, firstHitIds);
        }

        if (newTick >= secondStartTick && newTick <= secondEndTick) {
            float progress = progressInsideWindow(newTick, secondStartTick, secondEndTick);
            doSwipeTick(progress, -65.0d, 65.0d, secondHitIds);
        }

        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    private void attemptSwipeForwardLunge(@Nullable LivingEntity primaryTarget) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        // Any lunge still in progress is dropped first, so an early return leaves the warden
        // standing rather than finishing the old lunge.
        clearSwipeLungeState();

        if (primaryTarget == null || !primaryTarget.m_6084_() || !canAttackEntity(primaryTarget)) {
            return;
        }

        Vec3 currentOrigin = m_20182_();
        Vec3 toPrimaryTarget = primaryTarget.m_20182_().m_82546_(currentOrigin);
        Vec3 flatToPrimaryTarget = new Vec3(toPrimaryTarget.f_82479_, 0.0d, toPrimaryTarget.f_82481_);

        if (flatToPrimaryTarget.m_82556_() < 1.0e-6) {
            return;
        }

        double primaryDistance = flatToPrimaryTarget.m_82553_();

        // Targets within 9 blocks are already inside the swipe reach used by
        // canSwipeReachTargetFrom, so no lunge is needed.
        if (primaryDistance <= 9.0d) {
            return;
        }

        Vec3 lungeDirection = flatToPrimaryTarget.m_82541_();

        // Beyond 12 blocks, even the longest 3-block lunge cannot bring the target within 9, so it
        // lunges the full distance without scoring candidates.
        if (primaryDistance > 12.0d) {
            swipeLungeDirection = lungeDirection;
            swipeLungeRemainingDistance = 3.0d;
            swipeLungeTicksRemaining = 4;
            return;
        }

        AABB targetSearchBox = m_20191_().m_82377_(14.0d, 8.0d, 14.0d);
        java.util.List<LivingEntity> possibleTargets = server.m_6443_(
                LivingEntity.class,
                targetSearchBox,
                this::canAttackEntity
        );

        double bestDistance = 0.0d;
        // Starts at -1 so the first candidate that keeps the primary target in reach is always
        // taken, even when it reaches zero targets.
        int bestTargetCount = -1;

        // Pick the lunge distance that keeps the primary target in reach and hits the most targets
        for (double candidateDistance = 0.5d; candidateDistance <= 3.000001d; candidateDistance += 0.5d) {
            Vec3 projectedOrigin = currentOrigin.m_82549_(lungeDirection.m_82490_(candidateDistance));

            double projectedPrimaryDistance = horizontalDistance(projectedOrigin, primaryTarget.m_20182_());

            if (projectedPrimaryDistance > 9.0d) {
                continue;
            }

            int reachableTargetCount = countSwipeTargetsFrom(possibleTargets, projectedOrigin, lungeDirection);

            boolean betterCount = reachableTargetCount > bestTargetCount;
            boolean equalCountButFarther = reachableTargetCount == bestTargetCount && candidateDistance > bestDistance;

            if (betterCount || equalCountButFarther) {
                bestTargetCount = reachableTargetCount;
                bestDistance = candidateDistance;
            }
        }

        // Zero means no candidate kept the primary target within 9 blocks, so the full 3-block
        // lunge is used.
        if (bestDistance <= 0.0d) {
            bestDistance = 3.0d;
        }

        swipeLungeDirection = lungeDirection;
        swipeLungeRemainingDistance = bestDistance;
        swipeLungeTicksRemaining = 4;
    }

    private void tickActiveSwipeLunge() {
        if (swipeLungeTicksRemaining <= 0 || swipeLungeRemainingDistance <= 0.0001 || swipeLungeDirection.m_82556_() < 1.0e-6) {
            clearSwipeLungeState();
            return;
        }

        // Spreads what is left evenly over the remaining ticks. For example, 3.0 blocks over 4
        // ticks requests 0.75, and if only 0.5 is achieved, the next tick asks for 2.5 / 3.
        double requestedStep = swipeLungeRemainingDistance / (double) swipeLungeTicksRemaining;

        Vec3 positionBeforeMovement = m_20182_();

        m_6478_(MoverType.SELF, swipeLungeDirection.m_82490_(requestedStep));

        // Progress is measured from the real position change, so a collision counts only the
        // distance actually travelled.
        Vec3 actualMovement = m_20182_().m_82546_(positionBeforeMovement);
        double actualHorizontalDistance = Math.sqrt(
                actualMovement.f_82479_ * actualMovement.f_82479_
                        + actualMovement.f_82481_ * actualMovement.f_82481_
        );

        swipeLungeTicksRemaining--;
        swipeLungeRemainingDistance = Math.max(0.0d, swipeLungeRemainingDistance - actualHorizontalDistance);

        // Velocity is cleared after the direct move so the lunge cannot carry on as momentum on
        // later ticks.
        stopHorizontalMovementButKeepGravity();
        f_19812_ = true;

        // A lunge that is fully blocked is abandoned instead of pushing into the obstacle for its
        // remaining ticks.
        if (actualHorizontalDistance <= 0.0001) {
            clearSwipeLungeState();
            return;
        }

        if (swipeLungeTicksRemaining <= 0 || swipeLungeRemainingDistance <= 0.0001) {
            clearSwipeLungeState();
        }
    }

    private void clearSwipeLungeState() {
        swipeLungeDirection = Vec3.f_82478_;
        swipeLungeRemainingDistance = 0.0d;
        swipeLungeTicksRemaining = 0;
    }

    private static double horizontalDistance(Vec3 first, Vec3 second) {
        double deltaX = second.f_82479_ - first.f_82479_;
        double deltaZ = second.f_82481_ - first.f_82481_;

        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    private int countSwipeTargetsFrom(
            java.util.List<LivingEntity> possibleTargets,
            Vec3 projectedOrigin,
            Vec3 forward
    ) {
        int count = 0;

        for (LivingEntity candidate : possibleTargets) {
            if (candidate == null || !candidate.m_6084_() || !canAttackEntity(candidate)) {
                continue;
            }

            if (canSwipeReachTargetFrom(candidate, projectedOrigin, forward)) {
                count++;
            }
        }

        return count;
    }

    private boolean canSwipeReachTargetFrom(
            LivingEntity target,
            Vec3 projectedOrigin,
            Vec3 forward
    ) {
        // Shifts the current bounding box to the projected origin, so candidates are tested as if
        // the lunge had already happened.
        double offsetX = projectedOrigin.f_82479_ - m_20185_();
        double offsetY = projectedOrigin.f_82480_ - m_20186_();
        double offsetZ = projectedOrigin.f_82481_ - m_20189_();

        AABB projectedSearchBox = m_20191_()
                .m_82386_(offsetX, offsetY, offsetZ)
                .m_82377_(11.0d, 8.0d, 11.0d);

        if (!projectedSearchBox.m_82381_(target.m_20191_())) {
            return false;
        }

        Vec3 toTarget = target.m_20182_().m_82546_(projectedOrigin);
        Vec3 flatToTarget = new Vec3(toTarget.f_82479_, 0.0d, toTarget.f_82481_);
        double distance = flatToTarget.m_82553_();

        if (distance < 0.001 || distance > 9.0d) {
            return false;
        }

        Vec3 normalizedForward = new Vec3(forward.f_82479_, 0.0d, forward.f_82481_);
        if (normalizedForward.m_82556_() < 1.0e-6) {
            return false;
        }

        normalizedForward = normalizedForward.m_82541_();
        Vec3 directionToTarget = flatToTarget.m_82541_();

        // A target counts if it lies within 81 degrees either side of forward, a 162-degree
        // horizontal arc.
        double completeArcCosine = Math.cos(Math.toRadians(81.0));

        return directionToTarget.m_82526_(normalizedForward) >= completeArcCosine;
    }

    private void tickSonicBoomAction() {
        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        LivingEntity target = getValidCurrentTarget();

        // Before the lock tick, the aim follows the target, or the body's facing when there is no
        // target.
        if (!sonicBoomFired && !sonicBoomDirectionLocked) {
            if (newTick <= SONIC_BOOM_TRACKING_END_TICK) {
                if (target != null) {
                    turnTowardSonicBoomAim(target, 10.0f, 1.25f);
                } else {
                    syncSonicBoomDirection(getBodyForwardFlat());
                }
            }
        }

        // From the lock tick on, the direction is fixed, so the blast goes where the warden aimed
        // rather than where the target has since moved.
        if (!sonicBoomFired && !sonicBoomDirectionLocked && newTick >= SONIC_BOOM_DIRECTION_LOCK_TICK) {
            lockSonicBoomDirection(target);
        }

        if (!sonicBoomFired && sonicBoomDirectionLocked) {
            turnBodyTowardFlatDirection(sonicBoomDirection, 10.0f, 1.25f);
        }

        if (!sonicBoomFired && newTick >= SONIC_BOOM_BLAST_START_TICK) {
            // If the blast tick is reached without a lock, the direction is locked here, so firing
            // always uses a locked direction.
            if (!sonicBoomDirectionLocked) {
                lockSonicBoomDirection(target);
            }

            fireLockedSonicBoom();
        }

        // Follow-up effects run on every tick after firing, including the tick of the blast
        // itself.
        if (sonicBoomFired) {
            spillSoulVomitDuringSonicBoom(newTick);
            spawnSonicProjectilesDuringBlast(newTick);

            if (newTick >= SONIC_BOOM_RING_0_START_TICK && newTick <= SONIC_BOOM_LAST_RING_END_TICK) {
                sweepSonicBoomRings(newTick);
            }
        }

        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    private void tickSpinAttackAction() {
        m_21573_().m_26573_();

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        // The phase is chosen from the tick alone. Ticks before SPIN_LOOP_START_TICK are windup,
        // up to SPIN_LOOP_END_TICK exclusive are the loop, and the rest are the ending.
        if (newTick < SPIN_LOOP_START_TICK) {
            tickSpinWindup();
        } else if (newTick < SPIN_LOOP_END_TICK) {
            tickSpinLoop(newTick);
        } else {
            tickSpinEnding();
        }

        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    private void tickSpinWindup() {
        stopHorizontalMovementButKeepGravity();

        if (!spinMovementInitialized) {
            initializeSpinMovement(getValidCurrentTarget());
        }

        holdSpinMovementFacing();
    }

    private void tickSpinLoop(int actionTick) {
        // Covers the case where the windup was skipped or not yet run, so the loop always has a
        // heading.
        if (!spinMovementInitialized) {
            initializeSpinMovement(getValidCurrentTarget());
        }

        if (spinBounceCooldownTicks > 0) {
            spinBounceCooldownTicks--;
        }

        // Bounces only when horizontally collided, off cooldown, and after a movement has been
        // commanded, which avoids repeated bounces against the same wall.
        if (f_19862_ && spinBounceCooldownTicks <= 0 && spinLastCommandedMovement.m_82556_() > 1.0e-6) {
            bounceSpinMovementFromWall();
        }

        // After the start, a bounce or a hit, the heading is held straight for a number of ticks
        // before steering resumes.
        if (spinStraightTicksRemaining > 0) {
            spinStraightTicksRemaining--;
        } else {
            steerSpinMovementTowardTarget();
        }

        applySpinMovement();

        // loopTick is 1 on the first loop tick. For example, trail particles appear on even loop
        // ticks and damage pulses every 10th.
        int loopTick = actionTick - SPIN_LOOP_START_TICK + 1;

        if (loopTick > 0 && loopTick % 2 == 0) {
            spawnSpinGroundTrailParticles();
        }

        if (loopTick > 0 && loopTick % 10 == 0) {
            performSpinDamagePulse();
        }
    }

    private void tickSpinEnding() {
        stopHorizontalMovementButKeepGravity();
    }

    private void initializeSpinMovement(@Nullable LivingEntity target) {
        Vec3 direction;

        if (target != null && target.m_6084_() && canAttackEntity(target)) {
            direction = target.m_20182_().m_82546_(m_20182_());
        } else {
            direction = getBodyForwardFlat();
        }

        direction = new Vec3(direction.f_82479_, 0.0d, direction.f_82481_);

        if (direction.m_82556_() < 1.0e-6) {
            direction = getBodyForwardFlat();
        } else {
            direction = direction.m_82541_();
        }

        spinMovementYaw = yawFromDirection(direction);
        spinMovementInitialized = true;
        // The first 10 loop ticks go straight along the starting heading.
        spinStraightTicksRemaining = 10;
        spinBounceCooldownTicks = 0;
        spinLastCommandedMovement = Vec3.f_82478_;

        holdSpinMovementFacing();
    }

    private void holdSpinMovementFacing() {
        m_146922_(spinMovementYaw);
        f_20883_ = spinMovementYaw;
        m_5616_(spinMovementYaw);
    }

    private void steerSpinMovementTowardTarget() {
        LivingEntity target = getValidCurrentTarget();

        if (target == null) {
            target = findClosestValidTarget(45.0d);
        }

        if (target == null) {
            return;
        }

        Vec3 toTarget = target.m_20182_().m_82546_(m_20182_());
        Vec3 flat = new Vec3(toTarget.f_82479_, 0.0d, toTarget.f_82481_);

        double horizontalDistanceSquared = flat.m_82556_();

        if (horizontalDistanceSquared < 1.0e-6) {
            return;
        }

        double horizontalDistance = Math.sqrt(horizontalDistanceSquared);
        float targetYaw = yawFromDirection(flat.m_82490_(1.0d / horizontalDistance));

        float maximumTurnDegrees = getSpinTurnSpeedDegreesPerTick(horizontalDistance);

        spinMovementYaw = YdlMobActionUtil.approachAngleDeg(
                spinMovementYaw,
                targetYaw,
                maximumTurnDegrees
        );
    }

    // Turns slowly when close and faster when far, with a smoothstep blend between 6 and 14 blocks
    private static float getSpinTurnSpeedDegreesPerTick(double horizontalDistance) {
        // Maps 6 to 14 blocks onto 0 to 1. For example, 10 blocks gives 0.5, smoothstep keeps 0.5,
        // and the turn rate is 2.5 degrees per tick.
        float distanceProgress = (float) Mth.m_14008_((horizontalDistance - 6.0d) / 8.0d, 0.0d, 1.0d);
        float smoothProgress = distanceProgress * distanceProgress * (3.0f - 2.0f * distanceProgress);

        return Mth.m_14179_(smoothProgress, 1.0f, 4.0f);
    }

    private void applySpinMovement() {
        Vec3 direction = directionFromYaw(spinMovementYaw);
        Vec3 command = direction.m_82490_(0.48);

        Vec3 oldMovement = m_20184_();
        // Only the horizontal velocity is replaced, so gravity and falling still apply during the
        // spin.
        m_20334_(command.f_82479_, oldMovement.f_82480_, command.f_82481_);

        f_19812_ = true;
        spinLastCommandedMovement = command;

        holdSpinMovementFacing();
    }

    private void bounceSpinMovementFromWall() {
        Vec3 originalDirection = directionFromYaw(spinMovementYaw);

        // The movement since the previous tick's position shows which axes the wall actually
        // stopped.
        Vec3 actualMovement = new Vec3(
                m_20185_() - f_19854_,
                0.0d,
                m_20189_() - f_19856_
        );

        // An axis counts as blocked when it moved less than 35 percent of what was commanded. Axes
        // with almost no commanded motion are ignored.
        boolean blockedX = Math.abs(spinLastCommandedMovement.f_82479_) > 0.01
                && Math.abs(actualMovement.f_82479_) < Math.abs(spinLastCommandedMovement.f_82479_) * 0.35;

        boolean blockedZ = Math.abs(spinLastCommandedMovement.f_82481_) > 0.01
                && Math.abs(actualMovement.f_82481_) < Math.abs(spinLastCommandedMovement.f_82481_) * 0.35;

        double reflectedX = blockedX ? -originalDirection.f_82479_ : originalDirection.f_82479_;
        double reflectedZ = blockedZ ? -originalDirection.f_82481_ : originalDirection.f_82481_;

        // A collision with no axis clearly blocked reverses the whole heading.
        if (!blockedX && !blockedZ) {
            reflectedX = -originalDirection.f_82479_;
            reflectedZ = -originalDirection.f_82481_;
        }

        Vec3 reflected = new Vec3(reflectedX, 0.0d, reflectedZ);

        if (reflected.m_82556_() < 1.0e-6) {
            reflected = originalDirection.m_82490_(-1.0d);
        }

        reflected = reflected.m_82541_();

        spinMovementYaw = yawFromDirection(reflected);
        spinStraightTicksRemaining = Math.max(spinStraightTicksRemaining, 8);
        spinBounceCooldownTicks = 4;
        // Stored as the new command so the next wall check compares against the reflected
        // movement.
        spinLastCommandedMovement = reflected.m_82490_(0.48);

        holdSpinMovementFacing();
    }

    private void performSpinDamagePulse() {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        long currentGameTime = server.m_46467_();

        AABB searchBox = m_20191_().m_82377_(7.0d, 7.0d, 7.0d);
        java.util.List<LivingEntity> targets = server.m_6443_(
                LivingEntity.class,
                searchBox,
                this::canAttackEntity
        );

        for (LivingEntity target : targets) {
            double deltaX = target.m_20185_() - m_20185_();
            double deltaZ = target.m_20189_() - m_20189_();

            // The radius is widened by half the target's width, at least 0.35, so large targets
            // are hit at the edge.
            double targetPadding = Math.max(0.35d, target.m_20205_() * 0.5d);
            double allowedRadius = 7.0d + targetPadding;

            if (deltaX * deltaX + deltaZ * deltaZ > allowedRadius * allowedRadius) {
                continue;
            }

            double verticalDifference = Math.abs(target.m_20186_() - m_20186_());
            if (verticalDifference > 7.0d + target.m_20206_()) {
                continue;
            }

            // A target with no entry defaults to the minimum value, so it can always be hit.
            long nextAllowedHitGameTime = spinTargetNextHitGameTime.getOrDefault(
                    target.m_19879_(),
                    Long.MIN_VALUE
            );

            if (currentGameTime < nextAllowedHitGameTime) {
                continue;
            }

            // Damage grows with the target's maximum health. For example, 200 max health gives 15
            // + 3.75 = 18.75.
            float damage = 15.0f + target.m_21233_() * 0.01875f;

            if (!hurtWithShieldBreak(target, damage)) {
                continue;
            }

            // Each target hit gets a 30-game-tick cooldown, longer than the 10-tick pulse spacing,
            // so one target takes at most one hit in three pulses. Failed hits set no cooldown.
            spinTargetNextHitGameTime.put(target.m_19879_(), currentGameTime + 30L);
            spinStraightTicksRemaining = Math.max(spinStraightTicksRemaining, 14);

            applySpinKnockback(target);
        }
    }

}
