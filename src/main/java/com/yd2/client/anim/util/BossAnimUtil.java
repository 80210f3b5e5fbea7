package com.yd2.client.anim.util;

import com.mojang.blaze3d.Blaze3D;
import com.yd2.client.render.YdlRenderContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for boss model animators.
 *
 * Design goals:
 *  - Keep helpers stateless unless state is explicitly provided by a local Context.
 *  - Keep rule logic (phase selection, thresholds, action argument matching) in callers.
 */
public final class BossAnimUtil {
    private BossAnimUtil() {}

    /**
     * Per-entity/per-renderer local animation state.
     * Put this object into your renderer instance (NOT static) to avoid cross-entity interference.
     */
    public static final class Context {
        // Walk (continuous 0..1) smoothing
        public float smoothRunAmt = 0f;

        // Time base for the dt helpers
        public float lastAgeInTicks = 0f;
        public float lastTimeSec = 0f;

        // Movement smoothing
        public float smoothMoveAmt = 0f;

        // Walk phase clock and its smoothed rate
        public float walkClock = 0f;
        public float lastWalkRate = 1.0f;

        // Attack fade: 1 -> active; 0 -> idle. Handles "strict switching" and fade-out.
        public boolean prevAttacking = false;
        public float attackFade = 0f;

        // Head smoothing (optional; some bosses may not want this)
        public float headYawRad = 0f;
        public float headPitchRad = 0f;
    }

    /**
     * Compute dt using "age delta" per renderer instance.
     * Returns dt in "ticks"; negative deltas or jumps above 5 ticks yield 0.
     */
    public static float computeDt(Context ctx, float ageInTicks) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return 0f;

        // A gap above 5 ticks, such as the first call after construction or after a long pause, is
        // treated as no progress, so animations do not jump forward.
        float dt = ageInTicks - ctx.lastAgeInTicks;
        // A negative delta, as when ageInTicks restarts, also yields 0, but lastAgeInTicks is
        // still overwritten so the next call measures from the new base.
        if (dt < 0f || dt > 5f) dt = 0f;
        ctx.lastAgeInTicks = ageInTicks;
        return dt;
    }

    /**
     * Compute dt using Blaze3D time. This is a fallback for callers that do not have
     * a reliable age-in-ticks value in their renderer path.
     * Returns dt in "ticks" (0..5).
     *
     * IMPORTANT:
     *  - When paused, we still update lastTimeSec to prevent a huge dt burst on resume.
     */
    public static float computeDt(Context ctx) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return 0f;

        final Minecraft mc = Minecraft.m_91087_();
        // The clock base is refreshed while paused, so resuming does not produce one large dt.
        if (mc.m_91104_()) {
            ctx.lastTimeSec = (float) Blaze3D.m_83640_();
            return 0f;
        }

        final float now = (float) Blaze3D.m_83640_();
        float dtSec = now - ctx.lastTimeSec;
        // Frame gaps over 0.25 s are dropped. For example, a 0.05 s frame gives 0.05 * 20 = 1
        // tick, and the largest accepted gap gives 5 ticks.
        if (dtSec < 0f || dtSec > 0.25f) dtSec = 0f;
        ctx.lastTimeSec = now;
        return dtSec * 20f;
    }

    // ---------------------------------------------------------------------
    // Movement / locomotion helpers
    // ---------------------------------------------------------------------

    /**
     * Compute a 0..1 "speed" from delta-movement.
     * @param deltaMovement entity deltaMovement (blocks/tick)
     * @param scale multiplier to map the horizontal speed to the 0..1 range
     */
    public static float speed01FromDeltaMovement(Vec3 deltaMovement, float scale) {
        float horizontal = (float) Math.sqrt(deltaMovement.f_82479_ * deltaMovement.f_82479_ + deltaMovement.f_82481_ * deltaMovement.f_82481_);
        return Mth.m_14036_(horizontal * scale, 0.0F, 1.0F);
    }

    /**
     * Convenience: speed from entity position delta.
     */
    public static float speed01FromPosDelta(LivingEntity e, float scale) {
        double dx = e.m_20185_() - e.f_19854_;
        double dz = e.m_20189_() - e.f_19856_;
        float horizontal = (float) Math.sqrt(dx * dx + dz * dz);
        return Mth.m_14036_(horizontal * scale, 0.0F, 1.0F);
    }

    /**
     * Update the walk weight:
     * - speed01 is mapped to 0..1 over the [walkStart, walkEnd] range
     * - the result is lerped towards that target by lerpSpeedPerTick
     * - Optional suppression: set suppressWalk=true when your policy says "no locomotion"
     */
    public static float updateWalkWeight(Context ctx, float speed01, float walkStart, float walkEnd, float lerpSpeedPerTick, boolean suppressWalk) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return ctx.smoothMoveAmt;

        // The max guard keeps a zero or inverted range from dividing by zero. For example, with
        // start 0.1, end 0.5 and speed 0.3, the target is (0.3 - 0.1) / 0.4 = 0.5.
        float target = Mth.m_14036_((speed01 - walkStart) / Math.max(0.0001f, (walkEnd - walkStart)), 0.0F, 1.0F);
        if (suppressWalk) target = 0.0F;

        ctx.smoothMoveAmt = Mth.m_14179_(lerpSpeedPerTick, ctx.smoothMoveAmt, target);
        // Tiny residues snap to exactly 0 so callers can test for "not walking" with == 0.
        if (ctx.smoothMoveAmt < 0.001F) ctx.smoothMoveAmt = 0.0F;
        return ctx.smoothMoveAmt;
    }

    /**
     * Update a "walk clock" with rate smoothing + amplitude gating (amp).
     * This intentionally accumulates phase clock and only moves it when amp > threshold.
     */
    public static float updateWalkClock(Context ctx, float dt, float speed01, float minRate, float maxRate, float rateLerpPerTick, float amp) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return ctx.walkClock;

        float targetRate = Mth.m_14179_(speed01, minRate, maxRate);
        // Math.min caps the rate at maxRate even when speed01 is above 1.
        targetRate = Math.min(targetRate, maxRate);
        ctx.lastWalkRate = Mth.m_14179_(rateLerpPerTick, ctx.lastWalkRate, targetRate);

        // The rate still smooths while amp is near zero, but the phase freezes, so the stride
        // resumes where it stopped.
        if (amp > 0.001F) {
            ctx.walkClock += dt * ctx.lastWalkRate;
            // Resetting the clock before float precision runs out keeps the per-frame increments
            // visible, at the cost of one phase discontinuity.
            if (ctx.walkClock > 1_000_000f) ctx.walkClock = 0f;
        }
        return ctx.walkClock;
    }

    /**
     * Locomotion clock; same smoothing/wrap semantics as updateWalkClock.
     */
    public static float updateLocomotionClock(Context ctx, float dt, float speed01, float minRate, float maxRate, float rateLerpPerTick, float amp) {
        return updateWalkClock(ctx, dt, speed01, minRate, maxRate, rateLerpPerTick, amp);
    }

    /**
     * Update attack fade weight:
     * - Strict switching: if we just stopped attacking this frame, set fade=1 once.
     * - Fade-out: after attacking stops, decay by fadeOutSpeedPerTick per tick (min 1 tick).
     */
    public static float updateAttackFade(Context ctx, boolean isAttacking, float dt, float fadeOutSpeedPerTick) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return isAttacking ? 1.0F : ctx.attackFade;

        // The fade restarts at full only on the frame attacking goes from true to false. While
        // attacking, the stored fade is left untouched and 1 is returned.
        if (ctx.prevAttacking && !isAttacking) {
            ctx.attackFade = 1.0F;
        }
        ctx.prevAttacking = isAttacking;

        if (!isAttacking && ctx.attackFade > 0.0F) {
            // A floor of 1 tick means the fade always decays, even when dt is 0, for example when
            // paused. For example, with speed 0.25 the fade reaches 0 after 4 calls.
            float step = Math.max(dt, 1.0F) * fadeOutSpeedPerTick;
            ctx.attackFade = Math.max(0.0F, ctx.attackFade - step);
        }

        return isAttacking ? 1.0F : ctx.attackFade;
    }

    // ---------------------------------------------------------------------
    // Head control (optional)
    // ---------------------------------------------------------------------

    /**
     * Run the walk animation while keeping the head pivot's rotation unchanged.
     */
    public static void animateWalkPreserveHead(ModelPart headPivot, Runnable animateWalkCall) {
        // The head pivot's rotation is saved before the walk call and written back after it. Only
        // rotation is kept; position and scale changes made by the walk call remain.
        float xr = headPivot.f_104203_;
        float yr = headPivot.f_104204_;
        float zr = headPivot.f_104205_;

        animateWalkCall.run();

        headPivot.f_104203_ = xr;
        headPivot.f_104204_ = yr;
        headPivot.f_104205_ = zr;
    }

    /**
     * Apply a generic "look at target" head look in RADIANS, smoothed per-ctx to avoid snap.
     *
     * @param targetPitchBiasDeg optional extra degrees added to the computed pitch.
     */
    public static void applyTargetHeadLook(
            Context ctx,
            ModelPart headPivot,
            LivingEntity self,
            LivingEntity target,
            float fallbackNetHeadYawDeg,
            float fallbackHeadPitchDeg,
            float dt,
            float bodyYawDeg,
            float maxYawDeg,
            float maxPitchDeg,
            float smoothPerTick,
            float targetPitchBiasDeg
    ) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return;

        float wantYawDeg = fallbackNetHeadYawDeg;
        float wantPitchDeg = fallbackHeadPitchDeg;

        // If the target is null or not alive, the fallback angles are used unchanged and are not
        // clamped.
        if (target != null && target.m_6084_()) {
            Vec3 eye = self.m_20299_(1.0f);
            Vec3 dst = target.m_20299_(1.0f);
            Vec3 dir = dst.m_82546_(eye);

            double x = dir.f_82479_;
            double z = dir.f_82481_;
            double y = dir.f_82480_;

            // The -90 offset turns the atan2 angle into the entity yaw convention; 57.295776
            // converts radians to degrees.
            float relYawDeg = (float) (Mth.m_14136_(z, x) * 57.295776F) - 90f;
            float relPitchDeg = (float) -(Mth.m_14136_(y, Math.sqrt(x * x + z * z)) * 57.295776F);
            relPitchDeg += targetPitchBiasDeg;

            // Wrapping the difference to [-180, 180) before clamping keeps the head from swinging
            // the long way around.
            relYawDeg = Mth.m_14177_(relYawDeg - bodyYawDeg);
            relYawDeg = Mth.m_14036_(relYawDeg, -maxYawDeg, maxYawDeg);
            relPitchDeg = Mth.m_14036_(relPitchDeg, -maxPitchDeg, maxPitchDeg);

            wantYawDeg = relYawDeg;
            wantPitchDeg = relPitchDeg;
        }

        float wantYaw = wantYawDeg * 0.017453292F;
        float wantPitch = wantPitchDeg * 0.017453292F;

        // The blend factor is clamped to 1 so a large dt lands exactly on the wanted angle without
        // overshoot. A dt of 0 leaves the head unchanged.
        float t = Mth.m_14036_(dt * smoothPerTick, 0.0F, 1.0F);
        ctx.headYawRad = Mth.m_14179_(t, ctx.headYawRad, wantYaw);
        ctx.headPitchRad = Mth.m_14179_(t, ctx.headPitchRad, wantPitch);

        headPivot.f_104204_ = ctx.headYawRad;
        headPivot.f_104203_ = ctx.headPitchRad;
    }

    // ---------------------------------------------------------------------
    // Locomotion splitter (idle/walk/run) - optional
    // ---------------------------------------------------------------------

    /**
     * Idle/walk/run blend weights.
     * Boss-specific rules can override by setting fields after calling splitIdleWalkRun.
     */
    public static final class LocomotionWeights {
        public float idleW;
        public float walkW;
        public float runW;
    }

    /**
     * walkRate01 is clamped to 0..1, and idle + walk + run always sums to 1.
     */
    public static LocomotionWeights splitIdleWalkRun(float walkRate01, boolean running) {
        LocomotionWeights w = new LocomotionWeights();
        float r = Mth.m_14036_(walkRate01, 0.0F, 1.0F);

        // The amplitude goes entirely to either run or walk.
        w.runW = running ? r : 0.0F;
        w.walkW = running ? 0.0F : r;

        w.idleW = Mth.m_14036_(1.0F - r, 0.0F, 1.0F);
        return w;
    }

    /**
     * Suppress locomotion multiplicatively by a [0..1] gate; idle fills the remainder.
     */
    public static void suppressLocomotion(LocomotionWeights w, float gate01) {
        float g = Mth.m_14036_(gate01, 0.0F, 1.0F);
        w.walkW *= g;
        w.runW *= g;

        // Idle is recomputed from what remains, so the weights still sum to 1 after scaling. For
        // example, walk 0.8 with gate 0.5 gives walk 0.4 and idle 0.6.
        float locomotion = Mth.m_14036_(w.walkW + w.runW, 0.0F, 1.0F);
        w.idleW = Mth.m_14036_(1.0F - locomotion, 0.0F, 1.0F);
    }

    /** Reset all ModelParts to their initial pose. */
    public static void resetAll(ModelPart root) {
        root.m_171331_().forEach(ModelPart::m_233569_);
    }

    /**
     * ActionClock keeps an "action-time in ticks" that:
     * - Starts at 0 when actionKey changes.
     * - Advances by the ageInTicks delta, clamped to 0..1 per call.
     *
     * This prevents timeline "jumping" when switching between different action routes.
     */
    public static final class ActionClock {
        private int actionKey = 0;
        private float visualTick = 0f;
        private float lastAgeInTicks = Float.NaN; // NaN = uninitialized

        /**
         * Returns a stable action time in millis (ticks*50).
         * Use any stable int as actionKey.
         */
        public long timeMs(int actionKey, float ageInTicks) {
            if (!YdlRenderContext.allowAnimationSideEffects()) {
                return (long) (visualTick * 50.0f);
            }
            // A key change restarts action time at 0 and returns immediately, so the first frame
            // of a new action is always 0 ms.
            if (this.actionKey != actionKey) {
                this.actionKey = actionKey;
                this.visualTick = 0f;
                this.lastAgeInTicks = ageInTicks;
                return 0L;
            }
            float delta = 0f;
            if (!Float.isNaN(lastAgeInTicks)) {
                delta = ageInTicks - lastAgeInTicks;
                // Each call advances at most 1 tick, so frame hitches slow the action down instead
                // of skipping it; backward age gives 0.
                delta = Mth.m_14036_(delta, 0f, 1f);
            }
            lastAgeInTicks = ageInTicks;
            visualTick += delta;
            return (long) (visualTick * 50.0f);
        }

        public void reset(float ageInTicks) {
            // Unlike forceReset, this is ignored when side effects are disallowed.
            if (!YdlRenderContext.allowAnimationSideEffects()) {
                return;
            }
            this.actionKey = 0;
            this.visualTick = 0f;
            this.lastAgeInTicks = ageInTicks;
        }

        /**
         * Clears state even when side effects are disallowed.
         */
        public void forceReset(float ageInTicks) {
            this.actionKey = 0;
            this.visualTick = 0f;
            this.lastAgeInTicks = ageInTicks;
        }
    }
}
