/*
 * Runs the boss's combat each tick, acting only when no death sequence, intro or dormancy is
 * active. It resolves a target and walks straight toward it, or picks among swipe, roar, vomit,
 * sonic boom and spin in a fixed priority. Swipes, sonic boom and spin first enter a pre-turn
 * phase: pendingAttack holds the chosen attack while the mob turns toward a locked target, and the
 * attack starts once the mob faces it or a tick limit passes. clearAttackState keeps
 * pendingAttack, preTurnTicks and the entity's pre-turning flag in step.
 */
package com.yd2.entity.ai.boss.twistedwarden;

import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public final class TwistedWardenAttackGoal extends Goal {

  private static final double DIRECT_MOVE_SPEED = 1.4D;
  private static final float DIRECT_MOVE_TURN_SPEED = 16.0F;

  private final TwistedWardenEntity mob;

  /**
   * 0 means nothing is pending; 1 and 2 are the two swipes, 3 the sonic boom and 4 the spin
   * attack, matching the dispatch in tickPreTurn and the code passed to setPreTurning.
   */
  private int pendingAttack = 0;
  private int preTurnTicks;

  public TwistedWardenAttackGoal(TwistedWardenEntity mob) {
    this.mob = mob;
    this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
  }

  @Override
  public boolean m_8036_() {
    if (this.mob.isDeathSequenceActive() || this.mob.isIntroActive() || this.mob.isDormantBeforeIntro()) {
      return false;
    }

    LivingEntity target = this.resolveTarget();
    return target != null && this.mob.canAggroEntity(target);
  }

  @Override
  public boolean m_8045_() {
    if (this.mob.isDeathSequenceActive() || this.mob.isIntroActive() || this.mob.isDormantBeforeIntro()) {
      return false;
    }

    // A running action or pre-turn keeps the goal alive even when the target is no longer valid,
    // so neither is cut short.
    if (this.mob.isDoingAction() || this.mob.isPreTurning()) {
      return true;
    }

    LivingEntity target = this.resolveTarget();
    return target != null && this.mob.canAggroEntity(target);
  }

  @Override
  public boolean m_183429_() {
    return true;
  }

  @Override
  public void m_8056_() {
    if (this.mob.isDeathSequenceActive() || this.mob.isIntroActive()) {
      this.clearAttackState();
      return;
    }

    this.pendingAttack = 0;
    this.preTurnTicks = 0;
    this.mob.m_21561_(true);
    this.mob.m_21573_().m_26573_();
  }

  @Override
  public void m_8041_() {
    // While the spin loop runs, only navigation is stopped and its motion is left alone; otherwise
    // direct movement is halted too.
    if (!this.mob.isSpinLoopActive()) {
      this.stopDirectMovement();
    } else {
      this.mob.m_21573_().m_26573_();
    }

    this.clearAttackState();

    if (this.mob.isDeathSequenceActive()) {
      this.mob.m_21561_(false);
      this.mob.m_6710_(null);
      return;
    }

    LivingEntity target = this.mob.m_5448_();
    if (target != null && this.mob.canAggroEntity(target)) {
      return;
    }

    if (!this.mob.isSpinLoopActive()) {
      this.stopDirectMovement();
    }

    this.clearAttackState();
  }

  @Override
  public void m_8037_() {
    if (this.mob.isDeathSequenceActive()) {
      this.stopDirectMovement();
      this.clearAttackState();
      this.mob.m_21573_().m_26573_();
      this.mob.m_6710_(null);
      this.mob.m_21561_(false);
      return;
    }

    // While an action plays, the goal only halts movement and makes no new choice.
    if (this.mob.isDoingAction()) {
      if (this.mob.isSpinLoopActive()) {
        this.mob.m_21573_().m_26573_();
      } else {
        this.stopDirectMovement();
      }
      return;
    }

    // A pre-turn stays locked on the target it began with and is dropped if that target dies or
    // can no longer be attacked.
    if (this.pendingAttack != 0) {
      LivingEntity lockedTarget = this.mob.m_5448_();
      if (lockedTarget == null || !lockedTarget.m_6084_() || !this.mob.canAttackEntity(lockedTarget)) {
        this.clearAttackState();
        this.stopDirectMovement();
        return;
      }

      this.tickPreTurn(lockedTarget);
      return;
    }

    LivingEntity target = this.resolveTarget();
    if (target == null || !this.mob.canAggroEntity(target)) {
      if (!this.mob.isSpinLoopActive()) {
        this.stopDirectMovement();
      }
      return;
    }

    this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
    this.mob.turnTowardTargetInPlace(target, DIRECT_MOVE_TURN_SPEED, 0.0F);

    // Priority is swipe, then roar, then vomit, then sonic boom or spin (a coin flip when both are
    // ready), and only then approach; each branch returns, so at most one attack begins per tick.
    boolean canUseSwipe = this.mob.getSwipeCooldown() <= 0
        && this.mob.m_142582_(target)
        && this.mob.canStartSwipeAt(target);
    if (canUseSwipe) {
      this.stopDirectMovement();
      this.beginRandomSwipePreTurn();
      return;
    }

    if (this.mob.canStartRoar()) {
      this.stopDirectMovement();
      this.mob.startRoar();
      return;
    }

    if (this.mob.canStartVomitAt(target)) {
      this.stopDirectMovement();
      this.mob.startVomit();
      return;
    }

    boolean canUseSonic = this.mob.getSonicBoomCooldown() <= 0
        && this.mob.m_142582_(target)
        && this.mob.canStartSonicBoomAt(target);

    boolean canUseSpin = this.mob.getSpinAttackCooldown() <= 0
        && this.mob.m_142582_(target)
        && this.mob.canStartSpinAttackAt(target);

    if (canUseSonic || canUseSpin) {
      if (canUseSonic && canUseSpin) {
        if (this.mob.m_217043_().m_188499_()) {
          this.beginSonicBoomPreTurn();
        } else {
          this.beginSpinAttackPreTurn();
        }
      } else if (canUseSonic) {
        this.beginSonicBoomPreTurn();
      } else {
        this.beginSpinAttackPreTurn();
      }
      return;
    }

    if (this.mob.isTargetClose(target)) {
      this.stopDirectMovement();
      return;
    }

    this.moveDirectlyToward(target);
  }

  private void moveDirectlyToward(LivingEntity target) {
    if (this.mob.isDeathSequenceActive()) {
      return;
    }

    // Aims the move control straight at the target's position at the fixed direct speed every
    // tick, without building a path.
    this.mob.m_21566_().m_6849_(
        target.m_20185_(),
        target.m_20186_(),
        target.m_20189_(),
        DIRECT_MOVE_SPEED
    );
  }

  private void beginRandomSwipePreTurn() {
    if (this.mob.isDeathSequenceActive()) {
      return;
    }

    this.pendingAttack = this.mob.m_217043_().m_188499_() ? 1 : 2;
    this.beginPreTurn();
  }

  private void beginSonicBoomPreTurn() {
    if (this.mob.isDeathSequenceActive()) {
      return;
    }

    this.pendingAttack = 3;
    this.beginPreTurn();
  }

  private void beginSpinAttackPreTurn() {
    if (this.mob.isDeathSequenceActive()) {
      return;
    }

    this.pendingAttack = 4;
    this.beginPreTurn();
  }

  private void beginPreTurn() {
    if (this.mob.isDeathSequenceActive()) {
      this.clearAttackState();
      return;
    }

    this.preTurnTicks = 0;
    this.mob.setPreTurning(true, this.pendingAttack);
    this.stopDirectMovement();
  }

  private void tickPreTurn(LivingEntity target) {
    if (this.mob.isDeathSequenceActive()) {
      this.clearAttackState();
      this.stopDirectMovement();
      return;
    }

    this.stopDirectMovement();
    this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);

    boolean sonicPreTurn = this.pendingAttack == 3;
    boolean facing;

    if (sonicPreTurn) {
      facing = this.mob.turnTowardSonicBoomAim(
          target,
          12.0F,
          1.75F
      );
    } else {
      facing = this.mob.turnTowardTargetInPlace(target, 20.0F, 7.0F);
    }

    this.preTurnTicks++;

    // The sonic boom never fires without facing its aim and is abandoned after 80 ticks of
    // turning; the other attacks fire once facing, or after 18 ticks even if not yet facing.
    if (!facing) {
      if (sonicPreTurn) {
        if (this.preTurnTicks >= 80) {
          this.clearAttackState();
        }
        return;
      }

      if (this.preTurnTicks < 18) {
        return;
      }
    }

    // The attack is saved before clearAttackState resets pendingAttack to 0.
    int attack = this.pendingAttack;
    this.clearAttackState();

    if (this.mob.isDeathSequenceActive()) {
      return;
    }

    if (attack == 1) {
      this.mob.startSwipeOne(target);
    } else if (attack == 2) {
      this.mob.startSwipeTwo(target);
    } else if (attack == 3) {
      this.mob.startSonicBoom(target);
    } else if (attack == 4) {
      this.mob.startSpinAttack(target);
    }
  }

  private void clearAttackState() {
    this.pendingAttack = 0;
    this.preTurnTicks = 0;
    this.mob.setPreTurning(false, 0);
  }

  private void stopDirectMovement() {
    // Setting the wanted position to the mob's own position at speed 0 and zeroing its speed
    // cancels the direct approach, while vertical motion is left to gravity.
    this.mob.m_21566_().m_6849_(this.mob.m_20185_(), this.mob.m_20186_(), this.mob.m_20189_(), 0.0D);
    this.mob.m_7910_(0.0F);
    this.mob.stopHorizontalMovementButKeepGravity();
  }

  /**
   * Keeps a current target that is still aggro-able and within the range attribute, but switches
   * to the closest valid target when its squared distance is under 80% of the current one.
   * Example: with the current target 10 blocks away (100), a rival at 8.5 blocks (72.25) takes
   * over, while one at 9 blocks (81) does not. During death, intro or dormancy the target is
   * cleared.
   */
  private LivingEntity resolveTarget() {
    if (this.mob.isDeathSequenceActive() || this.mob.isIntroActive() || this.mob.isDormantBeforeIntro()) {
      this.mob.m_6710_(null);
      return null;
    }

    LivingEntity target = this.mob.m_5448_();
    double range = this.mob.m_21133_(Attributes.f_22277_);
    boolean currentValid = target != null
        && this.mob.canAggroEntity(target)
        && this.mob.m_20280_(target) <= range * range;

    LivingEntity closest = this.mob.findClosestValidTarget(range);

    // An invalid current target is replaced outright by the closest one, which may be null.
    if (!currentValid) {
      target = closest;
      this.mob.m_6710_(target);
      return target;
    }

    if (closest != null && closest != target) {
      double currentDistance = this.mob.m_20280_(target);
      double closestDistance = this.mob.m_20280_(closest);

      if (closestDistance < currentDistance * 0.80D) {
        target = closest;
        this.mob.m_6710_(closest);
      }
    }

    return target;
  }
}
