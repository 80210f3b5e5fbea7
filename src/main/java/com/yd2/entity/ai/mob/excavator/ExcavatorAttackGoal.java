/*
 * Chases the mob's attack target and digs toward it when walking fails. Each tick it does the
 * first of these that applies: wait out an action, continue a stair move, attack in melee range,
 * or keep mining an unfinished block. Otherwise it counts ticks with no path and with no
 * horizontal progress. Past those limits it commits to where the target stands at that moment,
 * then mines a stair block (when that spot is more than a block higher) or a block obstructing the
 * way toward it. The commitment, stair direction and stair move persist across ticks until the
 * destination is reached, the target is lost or the goal stops; they are then cleared together,
 * mostly along with mining progress.
 */
package com.yd2.entity.ai.mob.excavator;

import com.yd2.entity.mob.illager.ExcavatorEntity;
import com.yd2.entity.util.YdlMobActionUtil;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ExcavatorAttackGoal extends Goal {

  private static final int MIN_REPATH_DELAY = 4;
  private static final int EXTRA_REPATH_DELAY = 4;
  private static final int NO_PATH_TICKS_BEFORE_MINING = 6;
  private static final int NO_PROGRESS_TICKS_BEFORE_MINING = 14;
  /**
   * 0.0225 is 0.15 squared: moving at least 0.15 blocks horizontally from the last recorded spot
   * counts as progress.
   */
  private static final double PROGRESS_DISTANCE_SQR = 0.0225D;
  private static final int MINING_CHECK_DELAY = 5;
  private static final int EXCAVATION_MOVE_REPATH_DELAY = 4;
  private static final int EXCAVATION_MOVE_TIMEOUT = 60;
  /**
   * 0.2025 is 0.45 squared, the horizontal radius around a stair block's centre that counts as
   * arrival.
   */
  private static final double EXCAVATION_DESTINATION_DISTANCE_SQR = 0.2025D;
  private static final double COMMITTED_DESTINATION_HORIZONTAL_RANGE = 2.25D;
  private static final double COMMITTED_DESTINATION_VERTICAL_RANGE = 2.75D;

  private final ExcavatorEntity mob;
  private final double speedModifier;

  private int repathDelay;
  private int noPathTicks;
  private int noProgressTicks;
  private int miningCheckDelay;
  private double lastProgressX;
  private double lastProgressZ;

  @Nullable
  private Path path;

  @Nullable
  private LivingEntity committedExcavationTarget;

  @Nullable
  private Vec3 committedExcavationDestination;

  @Nullable
  private Direction committedStairDirection;

  @Nullable
  private BlockPos excavationMoveTarget;

  private int excavationMoveTicks;
  private int excavationMoveRepathDelay;

  public ExcavatorAttackGoal(ExcavatorEntity mob, double speedModifier) {
    this.mob = mob;
    this.speedModifier = speedModifier;
    this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
  }

  /**
   * A committed target that is alive and still passes the mob's check overrides the mob's current
   * target and is written back to it. Otherwise the commitment and its mining progress are
   * dropped, and the mob's own target is used if it passes the same checks.
   */
  @Nullable
  private LivingEntity getGoalTarget() {
    if (this.committedExcavationTarget != null) {
      LivingEntity committed = this.committedExcavationTarget;
      if (committed.m_6084_() && this.mob.m_6779_(committed)) {
        if (this.mob.m_5448_() != committed) {
          this.mob.m_6710_(committed);
        }
        return committed;
      }

      this.clearExcavationCommitment(true);
    }

    LivingEntity target = this.mob.m_5448_();
    if (target != null && target.m_6084_() && this.mob.m_6779_(target)) {
      return target;
    }

    return null;
  }

  /**
   * Recommitting to the same target keeps the first destination and stair direction, so the dig
   * aims where the target stood when digging began, not where it is now.
   */
  private void beginExcavationCommitment(LivingEntity target) {
    if (this.committedExcavationTarget == target && this.committedExcavationDestination != null) {
      this.mob.m_6710_(target);
      return;
    }

    this.committedExcavationTarget = target;
    this.committedExcavationDestination = target.m_20182_();
    this.committedStairDirection = null;
    this.mob.m_6710_(target);
  }

  private void clearExcavationCommitment(boolean clearMiningProgress) {
    this.committedExcavationTarget = null;
    this.committedExcavationDestination = null;
    this.committedStairDirection = null;
    this.clearExcavationMove();

    if (clearMiningProgress) {
      this.mob.cancelMiningProgress();
    }
  }

  /**
   * True within 2.25 blocks horizontally and 2.75 vertically of the committed destination; with no
   * destination it is never reached.
   */
  private boolean hasReachedCommittedDestination() {
    Vec3 destination = this.committedExcavationDestination;
    if (destination == null) {
      return false;
    }

    double deltaX = destination.f_82479_ - this.mob.m_20185_();
    double deltaZ = destination.f_82481_ - this.mob.m_20189_();
    double horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
    double verticalDistance = Math.abs(destination.f_82480_ - this.mob.m_20186_());

    return horizontalDistanceSquared <= COMMITTED_DESTINATION_HORIZONTAL_RANGE * COMMITTED_DESTINATION_HORIZONTAL_RANGE
        && verticalDistance <= COMMITTED_DESTINATION_VERTICAL_RANGE;
  }

  @Override
  public boolean m_8036_() {
    LivingEntity target = this.mob.m_5448_();
    if (target == null || !target.m_6084_() || !this.mob.m_6779_(target)) {
      return false;
    }

    // The path is built here and started in m_8056_; a null path still lets the goal start, with
    // noPathTicks beginning at 1.
    this.path = this.mob.m_21573_().m_6570_(target, 0);
    return true;
  }

  @Override
  public boolean m_8045_() {
    if (this.mob.isDoingAction()) {
      return true;
    }

    return this.getGoalTarget() != null;
  }

  @Override
  public boolean m_183429_() {
    return true;
  }

  @Override
  public void m_8056_() {
    this.repathDelay = 0;
    this.noPathTicks = this.path == null ? 1 : 0;
    this.noProgressTicks = 0;
    this.miningCheckDelay = 0;
    this.clearExcavationMove();
    this.clearExcavationCommitment(false);
    this.rememberCurrentPosition();
    this.mob.m_21561_(true);

    if (this.path != null) {
      this.mob.m_21573_().m_26536_(this.path, this.speedModifier);
    }
  }

  @Override
  public void m_8041_() {
    if (!this.mob.isDoingAction()) {
      this.mob.m_21573_().m_26573_();
    }

    this.clearExcavationCommitment(true);

    LivingEntity target = this.mob.m_5448_();
    if (target == null || !target.m_6084_()) {
      this.mob.m_21561_(false);
    }

    this.path = null;
    this.repathDelay = 0;
    this.noPathTicks = 0;
    this.noProgressTicks = 0;
    this.miningCheckDelay = 0;
    this.rememberCurrentPosition();
  }

  @Override
  public void m_8037_() {
    LivingEntity target = this.getGoalTarget();

    // The target is resolved before this check, so a stale commitment is dropped even mid-action;
    // counters are reset so time spent acting is not counted as being stuck.
    if (this.mob.isDoingAction()) {
      this.mob.m_21573_().m_26573_();
      this.noPathTicks = 0;
      this.noProgressTicks = 0;
      this.rememberCurrentPosition();
      return;
    }

    if (target == null) {
      return;
    }

    // Reaching the destination ends the dig and falls back to the mob's current target with an
    // immediate repath.
    if (this.committedExcavationDestination != null && this.hasReachedCommittedDestination()) {
      this.clearExcavationCommitment(true);

      target = this.mob.m_5448_();
      if (target == null || !target.m_6084_() || !this.mob.m_6779_(target)) {
        return;
      }

      this.path = null;
      this.repathDelay = 0;
    }

    this.mob.m_21561_(true);

    // While a stair move is in progress, skip stair planning so the next stair
    // isn't picked right after the previous one was mined.
    if (this.excavationMoveTarget != null && this.tickExcavationMove()) {
      return;
    }

    this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
    YdlMobActionUtil.faceTargetWholeBodyWhileMoving(this.mob, target, 16.0F, 0.0F);

    if (this.mob.isInsideExcavatorMeleeRange(target) && this.mob.m_142582_(target)) {
      this.mob.m_21573_().m_26573_();
      this.clearExcavationCommitment(true);
      this.resetBlockedState();
      this.mob.startChosenAttack(target);
      return;
    }

    BlockPos ongoingMiningBlock = this.mob.getMiningProgressBlock();

    // Unfinished mining on a block that may still be mined takes priority over planning a new
    // block.
    if (ongoingMiningBlock != null && this.mob.canContinueMiningBlock(ongoingMiningBlock)) {
      this.mob.m_21573_().m_26573_();
      this.mob.tryStartMiningBlock(ongoingMiningBlock);
      return;
    }

    this.updateBlockedState();

    if (this.miningCheckDelay > 0) {
      this.miningCheckDelay--;
    }

    // After 6 ticks without a useful path or 14 without progress, digging is tried at most once
    // every 5 ticks.
    boolean shouldTryExcavating = this.noPathTicks >= NO_PATH_TICKS_BEFORE_MINING
        || this.noProgressTicks >= NO_PROGRESS_TICKS_BEFORE_MINING;

    if (shouldTryExcavating && this.miningCheckDelay <= 0) {
      this.miningCheckDelay = MINING_CHECK_DELAY;

      this.beginExcavationCommitment(target);

      Vec3 excavationDestination = this.committedExcavationDestination;
      if (excavationDestination == null) {
        return;
      }

      // Stairs are planned only when the destination is more than one block above the mob's feet.
      // The first direction a plan returns is kept for later plans, so the stair keeps one
      // heading.
      if (excavationDestination.f_82480_ > this.mob.m_20186_() + 1.0D) {
        ExcavatorEntity.ExcavationStepPlan stairPlan = this.mob.findEscapeStairPlanTowards(
            excavationDestination,
            this.committedStairDirection
        );

        if (stairPlan != null) {
          if (this.committedStairDirection == null && stairPlan.direction() != null) {
            this.committedStairDirection = stairPlan.direction();
          }

          BlockPos blockToMine = stairPlan.blockToMine();

          if (blockToMine != null) {
            this.mob.m_21573_().m_26573_();

            // If mining cannot start here, the plan's move target is tried next.
            if (this.mob.tryStartMiningBlock(blockToMine)) {
              this.path = null;
              this.resetBlockedState();
              return;
            }
          }

          BlockPos moveTarget = stairPlan.moveTarget();

          if (moveTarget != null) {
            this.beginExcavationMove(moveTarget);
            return;
          }
        }
      }

      // Reached when no stair is needed or the stair plan gave nothing usable.
      BlockPos obstruction = this.mob.findMineableBlockingBlockTowards(excavationDestination);

      if (obstruction != null && this.mob.tryStartMiningBlock(obstruction)) {
        this.mob.m_21573_().m_26573_();
        this.path = null;
        this.resetBlockedState();
        return;
      }
    }

    if (this.repathDelay > 0) {
      this.repathDelay--;
      return;
    }

    // The bound of 5 adds 0 to 4, so repaths come every 4 to 8 ticks.
    this.repathDelay = MIN_REPATH_DELAY + this.mob.m_217043_().m_188503_(EXTRA_REPATH_DELAY + 1);

    // While committed, the path leads to the fixed destination block rather than to the moving
    // target.
    if (this.committedExcavationDestination != null) {
      Vec3 destination = this.committedExcavationDestination;
      BlockPos destinationBlock = BlockPos.m_274561_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
      this.path = this.mob.m_21573_().m_7864_(destinationBlock, 0);
    } else {
      this.path = this.mob.m_21573_().m_6570_(target, 0);
    }

    if (this.path != null) {
      this.mob.m_21573_().m_26536_(this.path, this.speedModifier);
    } else {
      this.mob.m_21573_().m_26573_();
    }
  }

  private void beginExcavationMove(BlockPos destination) {
    this.excavationMoveTarget = destination.m_7949_();
    this.excavationMoveTicks = 0;
    this.excavationMoveRepathDelay = 0;
    this.path = null;
    this.mob.m_21573_().m_26573_();
  }

  private boolean tickExcavationMove() {
    BlockPos destination = this.excavationMoveTarget;
    if (destination == null) {
      return false;
    }

    double destinationX = destination.m_123341_() + 0.5D;
    double destinationZ = destination.m_123343_() + 0.5D;

    double deltaX = destinationX - this.mob.m_20185_();
    double deltaZ = destinationZ - this.mob.m_20189_();
    double horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
    // Measured from the bottom of the bounding box, so arrival allows about one block of height
    // difference from the stair block.
    double verticalDifference = Math.abs(destination.m_123342_() - this.mob.m_20191_().f_82289_);

    if (horizontalDistanceSquared <= EXCAVATION_DESTINATION_DISTANCE_SQR && verticalDifference <= 1.05D) {
      // Destination reached: stop the move and reset the blocked-state counters, so they
      // have to build up again before the next stair is planned.
      this.clearExcavationMove();
      this.resetBlockedState();
      return false;
    }

    this.excavationMoveTicks++;
    // After 60 ticks without arriving, the move is abandoned and normal planning resumes.
    if (this.excavationMoveTicks > EXCAVATION_MOVE_TIMEOUT) {
      this.mob.m_21573_().m_26573_();
      this.clearExcavationMove();
      this.resetBlockedState();
      return false;
    }

    this.mob.m_21563_().m_24950_(destinationX, destination.m_123342_() + 0.75D, destinationZ, 45.0F, 45.0F);

    // Returning true while waiting keeps the main tick from replanning; the move order is reissued
    // every fifth tick.
    if (this.excavationMoveRepathDelay > 0) {
      this.excavationMoveRepathDelay--;
      return true;
    }

    this.excavationMoveRepathDelay = EXCAVATION_MOVE_REPATH_DELAY;
    this.mob.m_21573_().m_26519_(destinationX, destination.m_123342_(), destinationZ, this.speedModifier);
    return true;
  }

  private void clearExcavationMove() {
    this.excavationMoveTarget = null;
    this.excavationMoveTicks = 0;
    this.excavationMoveRepathDelay = 0;
  }

  private void updateBlockedState() {
    double deltaX = this.mob.m_20185_() - this.lastProgressX;
    double deltaZ = this.mob.m_20189_() - this.lastProgressZ;
    double movementSquared = deltaX * deltaX + deltaZ * deltaZ;

    if (movementSquared >= PROGRESS_DISTANCE_SQR) {
      this.noProgressTicks = 0;
      this.lastProgressX = this.mob.m_20185_();
      this.lastProgressZ = this.mob.m_20189_();
    } else {
      this.noProgressTicks++;
    }

    // A path counts as useless when none was built or the navigation reports it finished.
    boolean noUsefulPath = this.path == null || this.mob.m_21573_().m_26571_();

    if (noUsefulPath) {
      this.noPathTicks++;
    } else {
      this.noPathTicks = 0;
    }
  }

  private void resetBlockedState() {
    this.noPathTicks = 0;
    this.noProgressTicks = 0;
    this.miningCheckDelay = 0;
    this.rememberCurrentPosition();
  }

  private void rememberCurrentPosition() {
    this.lastProgressX = this.mob.m_20185_();
    this.lastProgressZ = this.mob.m_20189_();
  }
}
