/*
 * Sets up the Twisted Warden's attack after-image trails and decides which trail the superclass
 * should draw at any moment. Five static Definitions are passed to the superclass at construction.
 * Each Definition pairs a trail id and a time window with one or two Bones and their boxes, plus a
 * shared colour ramp. At render time, getAfterImageAnimationId checks the entity's active attack
 * and its action seconds to pick one id. getAfterImageAnimationSeconds supplies the
 * partial-tick-interpolated time for that trail.
 */
package com.yd2.client.renderer.layer;

import com.yd2.client.model.boss.TwistedWardenModel;
import com.yd2.client.renderer.afterimage.AttackAfterImageLayer;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.List;

import net.minecraft.client.renderer.entity.RenderLayerParent;

public final class TwistedWardenAttackAfterImageLayer extends
        AttackAfterImageLayer<TwistedWardenEntity, TwistedWardenModel> {
    /**
     * Ids are grouped by attack: the hundreds digit marks the attack (1 and 2 for the swipes, 4
     * for the spin) and the last digit marks the trail within it.
     */
    private static final int SWIPE_ONE_FIRST_TRAIL = 101;
    private static final int SWIPE_ONE_SECOND_TRAIL = 102;
    private static final int SWIPE_TWO_FIRST_TRAIL = 201;
    private static final int SWIPE_TWO_SECOND_TRAIL = 202;
    private static final int SPIN_LOOP_TRAIL = 401;
    /**
     * Both bounds are in action seconds. The end also closes the id window in
     * getAfterImageAnimationId, but that window opens earlier, at 1.8467, not at this start value.
     */
    private static final float SPIN_LOOP_START_SECONDS = 2.1667F;
    private static final float SPIN_LOOP_END_SECONDS = 12.8327F;
    /**
     * The left box mirrors this one on x (-9.9..9.1 instead of -9.1..9.9), and both reach 65 units
     * down from the bone origin.
     */
    private static final AfterImageBox RIGHT_LOWER_ARM_BOX = new AfterImageBox(
            -9.1F, -65.0F, -12.8F,
            9.9F, 0.0F, 12.2F, 0.9F);
    private static final AfterImageBox LEFT_LOWER_ARM_BOX = new AfterImageBox(
            -9.9F, -64.75F, -12.8F,
            9.1F, 0.0F, 12.2F, 0.9F);
    /**
     * The spin boxes keep the arm boxes' x and z extents but reach only 23.25 units down, and
     * their last argument is half the arm boxes' (0.45 vs 0.9).
     */
    private static final AfterImageBox SPIN_RIGHT_HAND_BOX = new AfterImageBox(
            -9.1F, -23.25F, -12.8F,
            9.9F, 0.0F, 12.2F, 0.45F);
    private static final AfterImageBox SPIN_LEFT_HAND_BOX = new AfterImageBox(
            -9.9F, -23.25F, -12.8F,
            9.1F, 0.0F, 12.2F, 0.45F);
    /**
     * Each accessor descends one more named child from m_142109_, ending at the arm pivot, and the
     * box is placed on that last part.
     */
    private static final Bone<TwistedWardenModel> RIGHT_ARM = new Bone<>("right_arm", List.of(
            TwistedWardenModel::m_142109_,
            model -> model.m_142109_().m_171324_("Twisted_warden"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("right_arm"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("right_arm").m_171324_("right_arm_pivot")), List.of(RIGHT_LOWER_ARM_BOX));
    private static final Bone<TwistedWardenModel> LEFT_ARM = new Bone<>("left_arm", List.of(
            TwistedWardenModel::m_142109_,
            model -> model.m_142109_().m_171324_("Twisted_warden"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("left_arm"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("left_arm").m_171324_("left_arm_pivot")), List.of(LEFT_LOWER_ARM_BOX));
    /**
     * Follows the same part chain as RIGHT_ARM but uses its own name and the shorter hand box, so
     * the spin trail is built separately from the swipe trail.
     */
    private static final Bone<TwistedWardenModel> SPIN_RIGHT_ARM = new Bone<>("spin_right_arm", List.of(
            TwistedWardenModel::m_142109_,
            model -> model.m_142109_().m_171324_("Twisted_warden"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("right_arm"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("right_arm").m_171324_("right_arm_pivot")),
            List.of(SPIN_RIGHT_HAND_BOX));
    private static final Bone<TwistedWardenModel> SPIN_LEFT_ARM = new Bone<>("spin_left_arm", List.of(
            TwistedWardenModel::m_142109_,
            model -> model.m_142109_().m_171324_("Twisted_warden"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("left_arm"),
            model -> model.m_142109_().m_171324_("Twisted_warden").m_171324_("body").m_171324_("upper_mouth")
                    .m_171324_("left_arm").m_171324_("left_arm_pivot")),
            List.of(SPIN_LEFT_HAND_BOX));
    /**
     * Five steps whose fourth component falls from 0.95 to 0.035, and all five definitions share
     * this list.
     */
    private static final List<TrailColor> COLORS = List.of(
            new TrailColor(0.86F, 1.0F, 1.0F, 0.95F),
            new TrailColor(0.25F, 0.98F, 1.0F, 0.72F),
            new TrailColor(0.055F, 0.74F, 1.0F, 0.42F),
            new TrailColor(0.025F, 0.39F, 1.0F, 0.18F),
            new TrailColor(0.01F, 0.075F, 0.56F, 0.035F));
    /**
     * 48 / 30.0F is 1.6 seconds. Only the spin entry lists two bones and uses 6 and 0.02 instead
     * of 10 and 0.026.
     */
    private static final List<Definition<TwistedWardenModel>> DEFINITIONS = List.of(
            new Definition<>(SWIPE_ONE_FIRST_TRAIL, 1.18F, 48 / 30.0F, List.of(RIGHT_ARM),
                    10, 0.026F, COLORS),
            new Definition<>(SWIPE_ONE_SECOND_TRAIL, 2.57F, 2.93F, List.of(RIGHT_ARM),
                    10, 0.026F, COLORS),
            new Definition<>(SWIPE_TWO_FIRST_TRAIL, 1.18F, 48 / 30.0F, List.of(RIGHT_ARM),
                    10, 0.026F, COLORS),
            new Definition<>(SWIPE_TWO_SECOND_TRAIL, 2.67F, 3.02F, List.of(LEFT_ARM),
                    10, 0.026F, COLORS),
            new Definition<>(SPIN_LOOP_TRAIL, SPIN_LOOP_START_SECONDS, SPIN_LOOP_END_SECONDS,
                    List.of(SPIN_RIGHT_ARM, SPIN_LEFT_ARM), 6, 0.02F, COLORS));

    public TwistedWardenAttackAfterImageLayer(
            RenderLayerParent<TwistedWardenEntity, TwistedWardenModel> parent) {
        super(parent, DEFINITIONS);
    }

    @Override
    protected boolean isAfterImageAnimationActive(TwistedWardenEntity entity) {
        // Any one of the three attacks counts as active; which trail is shown is chosen separately
        // by id.
        return entity.isSwipeOneActive() || entity.isSwipeTwoActive() || entity.isSpinAttackActive();
    }

    // Integer.MIN_VALUE means no trail is active at this point of the animation.
    @Override
    protected int getAfterImageAnimationId(TwistedWardenEntity entity) {
        // The id is picked from un-interpolated time (partial tick 0), while the drawn time below
        // uses the real partial tick.
        float seconds = entity.getActionSeconds(0.0F);
        if (entity.isSpinAttackActive()) {
            // The spin is tested first, so if a spin and a swipe both report active, only the spin
            // trail can be chosen.
            return seconds >= 1.8467F && seconds <= SPIN_LOOP_END_SECONDS
                    ? SPIN_LOOP_TRAIL
                    : Integer.MIN_VALUE;
        }
        if (entity.isSwipeOneActive()) {
            // 27/30 is 0.9 seconds and 48/30 is 1.6 seconds, so at 1.2 seconds this returns 101.
            if (seconds >= 27 / 30.0F && seconds <= 48 / 30.0F) {
                return SWIPE_ONE_FIRST_TRAIL;
            }
            // This window opens at 2.28, after the first one closes at 1.6, so the two windows
            // never overlap. A time of 2.0 falls between them and yields no trail.
            return seconds >= 2.28F && seconds <= 2.93F
                    ? SWIPE_ONE_SECOND_TRAIL
                    : Integer.MIN_VALUE;
        }
        if (entity.isSwipeTwoActive()) {
            if (seconds >= 27 / 30.0F && seconds <= 48 / 30.0F) {
                return SWIPE_TWO_FIRST_TRAIL;
            }
            // 72/30 is 2.4 seconds, so swipe two's second trail runs from 2.4 to 3.02 seconds.
            return seconds >= 72 / 30.0F && seconds <= 3.02F
                    ? SWIPE_TWO_SECOND_TRAIL
                    : Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    protected float getAfterImageAnimationSeconds(TwistedWardenEntity entity, float partialTick) {
        // The same clock as the id check, but interpolated by partialTick for smooth trail
        // placement.
        return entity.getActionSeconds(partialTick);
    }
}
