package com.yd2.entity.util;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class YdlMobActionUtil {
    private YdlMobActionUtil() {
    }

    public static void stopHorizontalMovementButKeepGravity(Mob mob) {
        Vec3 velocity = mob.m_20184_();

        double y = velocity.f_82480_;

        // Cancel upward movement; downward velocity is kept so the mob still falls.
        if (y > 0.0D) {
            // Upward velocity is dropped, so jumps or knockback cannot lift the mob during the
            // action.
            y = 0.0D;
        }

        // On the ground there is no vertical velocity at all.
        if (mob.m_20096_()) {
            // On the ground the kept downward velocity is also zeroed so the mob does not sink
            // into the ground.
            y = 0.0D;
        }

        mob.m_20334_(0.0D, y, 0.0D);
    }

    public static float approachAngleDeg(float current, float target, float maxStepDeg) {
        // The difference is wrapped to -180..180 first, so a turn from 170 to -170 is +20, not
        // -340.
        float diff = Mth.m_14177_(target - current);
        diff = Mth.m_14036_(diff, -maxStepDeg, maxStepDeg);
        return current + diff;
    }

    public static float yawToTarget(Entity self, Entity target) {
        double dx = target.m_20185_() - self.m_20185_();
        double dz = target.m_20189_() - self.m_20189_();
        // atan2(-dx, dz) matches the game's yaw convention, where 0 faces +Z; a target at +X gives
        // -90.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    public static void setFullBodyYaw(Mob mob, float yaw) {
        // Entity yaw.
        mob.m_146922_(yaw);
        // Previous-tick values are set as well so the render does not blend from the old angle.
        mob.f_19859_ = yaw;

        // Body basis.
        mob.f_20883_ = yaw;
        mob.f_20884_ = yaw;

        // Vanilla head AI basis.
        mob.m_5616_(yaw);
        mob.f_20886_ = yaw;
    }

    /**
     * Previous-tick values are left alone, so the client blends between ticks and the turn looks
     * smooth.
     */
    public static void setFullBodyYawSmooth(Mob mob, float yaw) {
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        mob.m_5616_(yaw);
    }

    /**
     * Smoothly rotates the mob's full yaw basis toward target.
     *
     * @return true when target angle is within doneAngleDeg.
     */
    public static boolean faceTargetWholeBodySmooth(
            Mob mob,
            @Nullable Entity target,
            float maxTurnPerTickDeg,
            float doneAngleDeg
    ) {
        // A missing or dead target reports done, so callers waiting on the turn are not stuck.
        if (target == null || !target.m_6084_()) {
            return true;
        }

        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();

        // When the target is straight above or below, atan2 has no usable direction, so the yaw is
        // left as it is.
        if (dx * dx + dz * dz < 1.0E-6D) {
            return true;
        }

        float desiredYaw = yawToTarget(mob, target);
        float currentYaw = mob.m_146908_();

        float nextYaw = approachAngleDeg(currentYaw, desiredYaw, maxTurnPerTickDeg);

        setFullBodyYawSmooth(mob, nextYaw);

        // Done is measured against the wrapped gap left after this tick's step, not the gap before
        // it.
        float diff = Math.abs(Mth.m_14177_(desiredYaw - nextYaw));
        return diff <= doneAngleDeg;
    }

    /**
     * Standard helper for non-moving combat actions.
     * Stops pathing and horizontal motion; falling motion is kept.
     */
    public static boolean turnTowardTargetInPlace(
            Mob mob,
            @Nullable Entity target,
            float maxTurnPerTickDeg,
            float doneAngleDeg
    ) {
        mob.m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity(mob);

        return faceTargetWholeBodySmooth(
                mob,
                target,
                maxTurnPerTickDeg,
                doneAngleDeg
        );
    }

    /**
     * Tracks target while the mob may keep its normal pathfinding movement.
     */
    public static boolean faceTargetWholeBodyWhileMoving(
            Mob mob,
            @Nullable Entity target,
            float maxTurnPerTickDeg,
            float doneAngleDeg
    ) {
        return faceTargetWholeBodySmooth(
                mob,
                target,
                maxTurnPerTickDeg,
                doneAngleDeg
        );
    }

    /**
     * Turns toward target by at most maxTurnPerTickDeg, also overwriting the previous-tick rotations.
     */
    public static void hardFaceTarget(Mob mob, Entity target, float maxTurnPerTickDeg) {
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();

        if (dx * dx + dz * dz <= 1.0E-4D) {
            return;
        }

        // atan2(dz, dx) is turned to degrees and shifted by -90 to get the same yaw convention as
        // yawToTarget.
        float desired = (float) (Mth.m_14136_(dz, dx) * (180.0F / (float) Math.PI)) - 90.0F;
        float base = mob.m_146908_();
        // The approach is capped at maxTurnPerTickDeg, and setFullBodyYaw then writes every
        // rotation basis so there is no smoothing between ticks.
        float next = approachAngleDeg(base, desired, maxTurnPerTickDeg);

        setFullBodyYaw(mob, next);
    }
}
