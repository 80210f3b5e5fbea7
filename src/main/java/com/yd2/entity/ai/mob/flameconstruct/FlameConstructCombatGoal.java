/*
 * Runs the Flame Construct's ground combat: it can start only while the mob is not dormant and has
 * a target that passes isValidFlameTarget, and once running it stays active through any action in
 * progress. Each tick it does nothing but keep navigation stopped while dormant or mid-action.
 * Otherwise it turns toward the target, makes an attack decision every ATTACK_DECISION_DELAY ticks
 * (breathe first, then detonate), and refreshes the path on a separate REPATH_DELAY countdown. The
 * two counters are its only mutable state, and m_8056_ resets both.
 */
package com.yd2.entity.ai.mob.flameconstruct;

import com.yd2.entity.mob.construct.FlameConstructEntity;
import com.yd2.entity.util.YdlMobActionUtil;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Ground combat behavior for Flame Construct:
 * - keeps a target
 * - paths toward it
 * - triggers one of the two active attacks when in range
 * - waits for current action to finish before deciding anything new
 */
public final class FlameConstructCombatGoal extends Goal {
    /**
     * After a path refresh this is set to 5, and the next five ticks only count it down to 0, so
     * the path is renewed every sixth tick.
     */
    private static final int REPATH_DELAY = 5;
    /**
     * Counted down before it is checked: set to 6 after a decision, it reaches 0 on the sixth
     * following tick, so decisions fall every six ticks.
     */
    private static final int ATTACK_DECISION_DELAY = 6;

    private final FlameConstructEntity mob;
    private final double speedModifier;

    private int repathDelay;
    private int attackDecisionDelay;

    public FlameConstructCombatGoal(FlameConstructEntity mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // Claims MOVE and LOOK, so other goals using either flag cannot run alongside this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.isDormant()) return false;

        LivingEntity target = mob.m_5448_();
        return mob.isValidFlameTarget(target);
    }

    /**
     * Target validity is checked only when no action is running, so losing the target does not end
     * an attack that has already begun.
     */
    @Override
    public boolean m_8045_() {
        /*
         * While an action is in progress the goal stays active,
         * unless the mob goes dormant.
         */
        if (mob.isDoingAction()) {
            return !mob.isDormant();
        }

        if (mob.isDormant()) return false;

        return mob.isValidFlameTarget(mob.m_5448_());
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        // Zeroed so that the first tick after starting decides on an attack and paths at once,
        // instead of waiting out leftover counts.
        repathDelay = 0;
        attackDecisionDelay = 0;
        // m_8041_ sets this flag back to false only when m_5448_ returns null.
        mob.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        // If the goal stopped because of dormancy or an invalid but non-null target, the flag
        // stays true.
        if (mob.m_5448_() == null) {
            mob.m_21561_(false);
        }
    }

    @Override
    public void m_8037_() {
        if (mob.isDormant()) {
            mob.m_21573_().m_26573_();
            return;
        }

        // Neither counter advances during an action, so both resume from where they were once the
        // action ends.
        if (mob.isDoingAction()) {
            mob.m_21573_().m_26573_();
            return;
        }

        LivingEntity target = mob.m_5448_();
        // The tick is skipped, and because m_8045_ also returns false in this case, the goal ends
        // on its next check.
        if (!mob.isValidFlameTarget(target)) {
            return;
        }

        mob.m_21561_(true);
        mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
        YdlMobActionUtil.faceTargetWholeBodyWhileMoving(mob, target, 12.0F, 0.0F);

        // Ranges are compared as squares, so for a range of 4, any distanceSq up to 16 counts as
        // in range.
        double distanceSq = mob.m_20280_(target);
        boolean inBreatheRange = distanceSq <= (FlameConstructEntity.BREATHE_TRIGGER_RANGE * FlameConstructEntity.BREATHE_TRIGGER_RANGE);
        boolean inDetonateRange = distanceSq <= (FlameConstructEntity.DETONATE_TRIGGER_RANGE * FlameConstructEntity.DETONATE_TRIGGER_RANGE);

        if (attackDecisionDelay > 0) {
            attackDecisionDelay--;
        }

        if (attackDecisionDelay <= 0) {
            attackDecisionDelay = ATTACK_DECISION_DELAY;

            // Breathe is attempted only if the random draw is below BREATHE_SELECTION_CHANCE. If
            // the roll fails or tryStartBreathe refuses, detonate is still considered in the same
            // decision.
            if (inBreatheRange
                    && mob.getBreatheCooldownTicks() <= 0
                    && mob.m_217043_().m_188501_() < FlameConstructEntity.BREATHE_SELECTION_CHANCE) {
                // Navigation is stopped even if the attempt then fails; in that case the pathing
                // step below may start a new path on this same tick.
                mob.m_21573_().m_26573_();
                if (mob.tryStartBreathe(target)) {
                    return;
                }
            }

            // Detonate has no random roll, so it is attempted whenever it is in range and off
            // cooldown.
            if (inDetonateRange && mob.getDetonateCooldownTicks() <= 0) {
                mob.m_21573_().m_26573_();
                if (mob.tryStartDetonate(target)) {
                    return;
                }
            }
        }

        if (repathDelay > 0) {
            repathDelay--;
            return;
        }

        repathDelay = REPATH_DELAY;

        // Inside 1.7 (2.89 squared) the mob stops instead of pathing further into the target.
        double stopDistance = 1.7D;
        double stopDistanceSq = stopDistance * stopDistance;

        if (distanceSq <= stopDistanceSq) {
            mob.m_21573_().m_26573_();
            return;
        }

        mob.m_21573_().m_5624_(target, speedModifier);
    }
}
