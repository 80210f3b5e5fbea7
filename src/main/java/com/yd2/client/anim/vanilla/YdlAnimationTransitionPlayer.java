/*
 * Crossfades a model into a new animation when a caller-supplied key changes. beginFrame runs
 * before the new animation poses the parts. On a key change it snapshots a start pose per part,
 * preferring the pose recorded by the last apply, and starts a timer. apply runs after posing.
 * While the timer runs, it overwrites each part's transform with a smoothstep blend from that
 * snapshot towards the freshly posed values. It then records every part's final pose for the next
 * switch. Parts are tracked by identity, and the maps are shared state between the two calls.
 */
package com.yd2.client.anim.vanilla;

import com.yd2.client.render.YdlRenderContext;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class YdlAnimationTransitionPlayer<E extends Entity> {
    /**
     * Start pose of the running transition, filled only at a key change and cleared when the
     * transition ends.
     */
    private final Map<ModelPart, Pose> fromPose = new IdentityHashMap<>();
    /**
     * Pose shown after the previous apply. Starting the next transition from it keeps a switch
     * made mid-blend continuous.
     */
    private final Map<ModelPart, Pose> lastFinalPose = new IdentityHashMap<>();
    /**
     * Identity-based, like the pose maps, so equals on ModelPart plays no role.
     */
    private final Set<ModelPart> skippedParts = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * null means no key seen yet. It is set again by forceClear.
     */
    private Object currentKey = null;
    private float transitionStartAge = 0.0f;
    private float transitionTicks = 0.0f;
    private boolean transitioning = false;

    /**
     * Mark a ModelPart as "externally animated".
     *
     * Transition blending will NOT overwrite this part's pose.
     * Use this for procedural motions (e.g., walk clocks) so they stay continuous.
     */
    public void skipPart(ModelPart part) {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (part != null) {
            skippedParts.add(part);
        }
    }

    /** Clear all skipped parts. */
    public void clearSkippedParts() {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        skippedParts.clear();
    }

    public void beginFrame(E entity, ModelPart root, Object newKey, float ageInTicks, float transitionTicks) {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (entity == null || root == null || newKey == null) {
            return;
        }

        // The first key seen starts no transition; the model shows that animation directly.
        if (currentKey == null) {
            currentKey = newKey;
            transitioning = false;
            return;
        }

        // Compared with equals, so an equal key held in a different object does not restart the
        // blend.
        if (!currentKey.equals(newKey)) {
            currentKey = newKey;
            fromPose.clear();
            // Prefer last final pose (exact visual continuity), fallback to the current pose.
            root.m_171331_().forEach(part -> {
                Pose p = lastFinalPose.get(part);
                if (p != null) {
                    fromPose.put(part, p);
                } else {
                    // Parts with no recorded final pose start from whatever values they hold at
                    // this moment.
                    fromPose.put(part, Pose.capture(part));
                }
            });

            transitionStartAge = ageInTicks;
            // Clamped to at least one tick, which also keeps the division in apply away from zero.
            this.transitionTicks = Math.max(1.0f, transitionTicks);
            transitioning = true;
        }
    }

    public void apply(ModelPart root, float ageInTicks) {
        if (root == null) {
            return;
        }
        boolean allowSideEffects = YdlRenderContext.allowAnimationSideEffects();

        if (transitioning) {
            // Example: transitionTicks 4 started at age 100. At 101, t is 0.25 and eases to
            // 0.15625; at 102, t is 0.5 and e is 0.5; from 104 on, the transition ends.
            float t = (ageInTicks - transitionStartAge) / transitionTicks;
            if (t >= 1.0f) {
                // Without side effects the transition stays open, but no blending happens once t
                // reaches 1.
                if (allowSideEffects) {
                    transitioning = false;
                    fromPose.clear();
                }
            } else {
                t = Mth.m_14036_(t, 0f, 1f);
                // smoothstep easing
                float e = t * t * (3f - 2f * t);

                root.m_171331_().forEach(part -> {
                    // Skipped parts keep the values their own animation gave them this frame.
                    if (skippedParts.contains(part)) return;
                    Pose from = fromPose.get(part);
                    if (from == null) {
                        return;
                    }
                    // The target is read from the part itself, so apply must follow the new
                    // animation's posing each frame.
                    Pose to = Pose.capture(part);
                    Pose.blendInto(part, from, to, e);
                });
            }
        }

        // Record final pose after blending (so the next switch blends from this).
        if (!allowSideEffects) {
            return;
        }
        // Cleared first so parts that are no longer under root do not keep stale entries.
        lastFinalPose.clear();
        root.m_171331_().forEach(part -> lastFinalPose.put(part, Pose.capture(part)));
    }

    /**
     * Resets keys, poses and timer but keeps skipped parts. The next beginFrame then treats its
     * key as the first and snaps.
     */
    public void forceClear() {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        fromPose.clear();
        lastFinalPose.clear();
        currentKey = null;
        transitioning = false;
        transitionStartAge = 0.0f;
        transitionTicks = 0.0f;
    }

    /**
     * Translation, rotation and scale of one part, captured and blended field by field.
     */
    private record Pose(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
        static Pose capture(ModelPart part) {
            return new Pose(
                    part.f_104200_, part.f_104201_, part.f_104202_,
                    part.f_104203_, part.f_104204_, part.f_104205_,
                    part.f_233553_, part.f_233554_, part.f_233555_
            );
        }

        /**
         * Each field is blended by Mth.m_14179_ with weight t; rotation angles are blended as
         * plain numbers, with no wrapping.
         */
        static void blendInto(ModelPart part, Pose from, Pose to, float t) {
            part.f_104200_ = Mth.m_14179_(t, from.x, to.x);
            part.f_104201_ = Mth.m_14179_(t, from.y, to.y);
            part.f_104202_ = Mth.m_14179_(t, from.z, to.z);

            part.f_104203_ = Mth.m_14179_(t, from.xRot, to.xRot);
            part.f_104204_ = Mth.m_14179_(t, from.yRot, to.yRot);
            part.f_104205_ = Mth.m_14179_(t, from.zRot, to.zRot);

            part.f_233553_ = Mth.m_14179_(t, from.xScale, to.xScale);
            part.f_233554_ = Mth.m_14179_(t, from.yScale, to.yScale);
            part.f_233555_ = Mth.m_14179_(t, from.zScale, to.zScale);
        }
    }
}
