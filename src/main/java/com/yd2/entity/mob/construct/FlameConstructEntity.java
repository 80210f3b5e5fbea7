/*
 * A hostile mob that starts dormant and immune to damage, wakes when a qualifying player comes
 * within 10 blocks, and then fights with two timed attacks: a point-blank detonation and a short
 * flame stream. Each behaviour is an action whose id, current tick and length live in synced
 * entity data. The server branch of m_8119_ starts actions, advances the tick once per call and
 * applies effects at fixed ticks, while the other branch runs a local clock that
 * getActionVisualTick reads for smooth animation. Attacks begin only through the public
 * tryStartDetonate and tryStartBreathe. After 100 calls without any target the mob plays a sleep
 * action and becomes dormant again.
 */
package com.yd2.entity.mob.construct;

import com.yd2.entity.ai.mob.flameconstruct.FlameConstructCombatGoal;
import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.boss.TwistedWardenMinionHandler;
import com.yd2.entity.util.YdlMobActionUtil;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FlameConstructEntity extends Monster {
    public static final double MAX_HEALTH = 20.0D;
    private static final double BREATHE_MOUTH_DOWN = 0.32D;
    private static final double BREATHE_MOUTH_FORWARD = 0.28D;
    public static final double MOVEMENT_SPEED = 0.29D;
    public static final double FOLLOW_RANGE = 24.0D;
    private static final double WAKE_RANGE = 10.0D;
    /**
     * Counted in calls to the server branch of m_8119_; 100 consecutive calls with neither a valid
     * target nor a nearby player start the sleep action.
     */
    private static final int SLEEP_AFTER_NO_TARGET_TICKS = 100;
    private static final String TAG_DORMANT = "Dormant";
    /**
     * Defaults to true in m_8097_, so a newly built construct stays dormant until a player comes
     * within WAKE_RANGE.
     */
    private static final EntityDataAccessor<Boolean> DORMANT = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Components of the last normalized breath direction, written by performBreathTick and zeroed
     * when an action ends, then read back through getSyncedBreathDirection.
     */
    private static final EntityDataAccessor<Float> BREATH_DIR_X = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BREATH_DIR_Y = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BREATH_DIR_Z = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Values stored in ACTION_ID; isDoingAction only compares against ACTION_NONE.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_AWAKEN = 1;
    public static final int ACTION_SLEEP = 2;
    public static final int ACTION_DETONATE = 3;
    public static final int ACTION_BREATHE = 4;
    /**
     * ACTION_TICK counts up from 0 on the server; ACTION_TOTAL_TICKS is the length, at least 1,
     * after which finishCurrentAction runs.
     */
    private static final EntityDataAccessor<Integer> ACTION_ID = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TOTAL_TICKS = SynchedEntityData.m_135353_(FlameConstructEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Seconds divided by 0.05 give ticks: 0.5 gives 10 for awaken and sleep, and 2.0 gives 40 for
     * detonate.
     */
    public static final int AWAKEN_TOTAL_TICKS = Math.round(0.5F / 0.05F);
    public static final int SLEEP_TOTAL_TICKS = Math.round(0.5F / 0.05F);
    public static final int DETONATE_TOTAL_TICKS = Math.round(2.0F / 0.05F);
    public static final float DETONATE_VISUAL_IMPACT_SECONDS = 1.42F;
    /**
     * Detonation damage lands on action tick 28 of 40; the remaining 12 ticks only play out the
     * action before its cooldown starts.
     */
    public static final int DETONATE_IMPACT_TICK = 28;
    public static final int BREATHE_START_TICKS = 20;
    public static final int BREATHE_LOOP_SINGLE_TICKS = 10;
    public static final int BREATHE_LOOP_COUNT = 6;
    /**
     * Breathe runs a 20-tick start, six 10-tick loops covering ticks 20 through 79, and a 5-tick
     * tail, for 85 ticks in total.
     */
    public static final int BREATHE_LOOP_TOTAL_TICKS = BREATHE_LOOP_SINGLE_TICKS * BREATHE_LOOP_COUNT;
    public static final int BREATHE_DONE_TICKS = 5;
    public static final int BREATHE_LOOP_START_TICK = BREATHE_START_TICKS;
    public static final int BREATHE_LOOP_END_TICK = BREATHE_LOOP_START_TICK + BREATHE_LOOP_TOTAL_TICKS;
    public static final int BREATHE_TOTAL_TICKS = BREATHE_LOOP_END_TICK + BREATHE_DONE_TICKS;
    /**
     * Cooldowns in ticks: 3 seconds gives 60 for detonate and 10 seconds gives 200 for breathe.
     * Both are set only when the action finishes normally.
     */
    public static final int DETONATE_COOLDOWN_TICKS = Math.round(3.0F / 0.05F);
    public static final int BREATHE_COOLDOWN_TICKS = Math.round(10.0F / 0.05F);
    /**
     * Decremented once per server call even while dormant, and reset to zero on load.
     */
    private int detonateCooldownTicks = 0;
    private int breatheCooldownTicks = 0;
    /**
     * The trigger range is compared as a squared distance between entities; the blast radius is
     * measured from the mob's mid-height to the nearest point of each victim's box.
     */
    public static final double DETONATE_TRIGGER_RANGE = 3.0D;
    public static final double DETONATE_RADIUS = 5.0D;
    private static final float DETONATE_CLOSE_DAMAGE = 32.25F;
    private static final float DETONATE_OUTER_DAMAGE_MULTIPLIER = 0.50F;
    private static final double DETONATE_CLOSE_KNOCKBACK = 1.5D;
    private static final double DETONATE_OUTER_KNOCKBACK = 0.55D;
    private static final int DETONATE_FIRE_SECONDS = 5;
    public static final double BREATHE_TRIGGER_RANGE = 5.0D;
    public static final float BREATHE_SELECTION_CHANCE = 0.30F;
    private static final double BREATHE_RANGE = 5.0D;
    /**
     * Half-width of the stream's cylinder, widened for each victim by half of its m_20205_, with a
     * minimum of 0.2.
     */
    private static final double BREATHE_HALF_WIDTH = 0.72D;
    private static final float BREATHE_DAMAGE_PER_SECOND = 5.0F;
    private static final int BREATHE_FIRE_SECONDS = 3;
    /**
     * Maximum degrees turned per tick toward the target; breathing turns at 4, so the stream
     * sweeps far more slowly than the 18 used for awaken and detonate.
     */
    private static final float AWAKEN_TURN_SPEED = 18.0F;
    private static final float DETONATE_TURN_SPEED = 18.0F;
    private static final float BREATHE_TURN_SPEED = 4.0F;
    /**
     * Target captured when an action starts. getValidActionTarget prefers it over m_5448_, and it
     * is cleared whenever an action finishes or is aborted.
     */
    @Nullable
    private LivingEntity actionTarget;
    private int noTargetTicks = 0;
    /**
     * Local animation clock. clientVisualActionTick advances by one per call and
     * clientPreviousVisualActionTick keeps the prior value, so getActionVisualTick can blend
     * between them.
     */
    private int clientVisualActionId = ACTION_NONE;
    private int clientLastObservedServerActionTick = 0;
    private float clientPreviousVisualActionTick = 0.0F;
    private float clientVisualActionTick = 0.0F;

    public FlameConstructEntity(EntityType<? extends FlameConstructEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
    }

    /**
     * Starts from Monster defaults and sets health, speed and follow range from the class
     * constants, plus two further attributes at 5.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22277_, FOLLOW_RANGE)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22281_, 5.0D);
    }

    /**
     * Registers the seven synced values; DORMANT starts true and all action and breath data start
     * at zero.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(BREATH_DIR_X, 0.0F);
        this.f_19804_.m_135372_(BREATH_DIR_Y, 0.0F);
        this.f_19804_.m_135372_(BREATH_DIR_Z, 0.0F);
        this.f_19804_.m_135372_(DORMANT, true);
        this.f_19804_.m_135372_(ACTION_ID, ACTION_NONE);
        this.f_19804_.m_135372_(ACTION_TICK, 0);
        this.f_19804_.m_135372_(ACTION_TOTAL_TICKS, 0);
    }

    public boolean isDormant() {
        return this.f_19804_.m_135370_(DORMANT);
    }

    private void setDormant(boolean dormant) {
        this.f_19804_.m_135381_(DORMANT, dormant);
    }

    /**
     * HurtByTargetGoal sits at priority 1, ahead of the player finder at 2; the villager and golem
     * finders share priority 3.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new FlameConstructCombatGoal(this, 1.0D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractGolem.class, true));
    }

    /**
     * While dormant this returns true for every source; otherwise the parent decides.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        // Dormant constructs ignore all damage.
        if (this.isDormant()) {
            return true;
        }
        return super.m_6673_(source);
    }

    /**
     * When f_46443_ is set, only the local animation clock advances and the body eases toward the
     * synced yaw during actions. The other branch runs in a fixed order: death cleanup, cooldown
     * countdown, dormant wake check, sleep interruption, action ticking, then target upkeep.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            this.tickClientActionAnimationClock();
            if (this.isDoingAction()) {
                this.smoothClientBodyToServerYaw(24.0F);
            }
            return;
        }

        // Clears navigation, target and any running action, so nothing from a half-played attack
        // continues on this mob.
        if (!this.m_6084_() || this.m_21224_()) {
            this.cancelActionsForDeath();
            return;
        }

        if (this.detonateCooldownTicks > 0) {
            --this.detonateCooldownTicks;
        }

        if (this.breatheCooldownTicks > 0) {
            --this.breatheCooldownTicks;
        }

        // A dormant mob is held in place and can leave this state only by starting the awaken
        // action.
        if (this.isDormant()) {
            this.m_21561_(false);
            this.m_21573_().m_26573_();
            this.stopHorizontalMovementButKeepGravity();

            LivingEntity wakeTarget = this.findWakeTarget();
            if (wakeTarget != null) {
                this.startAwaken(wakeTarget);
            } else {
                this.m_6710_(null);
            }
            return;
        }

        // A sleep in progress is not yet dormant, so it is checked here. abortCurrentAction must
        // run first because startAwaken refuses to start while any action is active.
        if (this.getActionId() == ACTION_SLEEP) {
            LivingEntity wakeTarget = this.findWakeTarget();
            if (wakeTarget != null) {
                this.abortCurrentAction();
                this.startAwaken(wakeTarget);
                return;
            }
        }

        // While an action plays, target upkeep is skipped, so noTargetTicks does not grow during
        // an attack.
        if (this.isDoingAction()) {
            this.tickCurrentAction();
            return;
        }

        // An invalid target is dropped and replaced with the nearest wake candidate. Only calls
        // with neither increase noTargetTicks, and reaching 100 starts sleep.
        LivingEntity target = this.m_5448_();
        if (!this.isValidFlameTarget(target)) {
            if (target != null) {
                this.m_6710_(null);
            }

            LivingEntity nearby = this.findWakeTarget();
            if (nearby != null) {
                this.m_6710_(nearby);
                this.noTargetTicks = 0;
            } else {
                ++this.noTargetTicks;
                if (this.noTargetTicks >= SLEEP_AFTER_NO_TARGET_TICKS) {
                    this.startSleep();
                }
            }
        } else {
            this.noTargetTicks = 0;
        }
    }

    /**
     * Returns the closest player within WAKE_RANGE that passes the m_6084_, m_7500_ and
     * m_5833_checks, or null when none qualifies or the level is not a ServerLevel. The box query
     * is coarse; the squared-distance test against 100 keeps the wake area spherical.
     */
    @Nullable
    private LivingEntity findWakeTarget() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return null;
        }

        AABB search = this.m_20191_().m_82400_(WAKE_RANGE);
        List<Player> players = server.m_6443_(Player.class, search, player ->
                player.m_6084_() && !player.m_7500_() && !player.m_5833_() && this.m_20280_(player) <= WAKE_RANGE * WAKE_RANGE);

        Player closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Player player : players) {
            double distance = this.m_20280_(player);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = player;
            }
        }

        return closest;
    }

    /**
     * Rejects null, entities failing m_6084_, itself, other flame constructs, the twisted warden
     * and its minions, and players failing the m_7500_ or m_5833_ checks, then defers to m_6779_.
     * Both attacks use this as their victim filter.
     */
    public boolean isValidFlameTarget(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_() || target == this) {
            return false;
        }

        if (target instanceof FlameConstructEntity || isTwistedWardenFactionEntity(target)) {
            return false;
        }

        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }

        return this.m_6779_(target);
    }

    /**
     * Dormancy is cleared at the start, so damage is accepted during the 10-tick awaken animation.
     */
    private void startAwaken(LivingEntity target) {
        if (this.isDoingAction()) {
            return;
        }

        this.setDormant(false);
        this.noTargetTicks = 0;
        this.actionTarget = target;
        this.m_6710_(target);
        this.m_21561_(true);
        this.startAction(ACTION_AWAKEN, AWAKEN_TOTAL_TICKS);
    }

    /**
     * Ignored while an action runs or when already dormant; dormancy itself is set only once the
     * 10-tick sleep finishes.
     */
    private void startSleep() {
        if (this.isDoingAction() || this.isDormant()) {
            return;
        }

        this.actionTarget = null;
        this.m_6710_(null);
        this.m_21561_(false);
        this.noTargetTicks = 0;
        this.startAction(ACTION_SLEEP, SLEEP_TOTAL_TICKS);
    }

    /**
     * Succeeds only when the mob is awake, idle and off cooldown and the target is valid and
     * within 3 blocks by squared distance. On success the target is bound and the 40-tick detonate
     * action begins.
     */
    public boolean tryStartDetonate(@Nullable LivingEntity target) {
        if (this.isDormant() || this.isDoingAction() || this.detonateCooldownTicks > 0 || !this.isValidFlameTarget(target)) {
            return false;
        }

        if (this.m_20280_(target) > DETONATE_TRIGGER_RANGE * DETONATE_TRIGGER_RANGE) {
            return false;
        }

        this.bindCombatActionTarget(target);
        this.startAction(ACTION_DETONATE, DETONATE_TOTAL_TICKS);
        return true;
    }

    /**
     * Uses the same gates as tryStartDetonate with the breathe cooldown and a 5-block range.
     * Success commits the mob to the full 85 ticks.
     */
    public boolean tryStartBreathe(@Nullable LivingEntity target) {
        if (this.isDormant() || this.isDoingAction() || this.breatheCooldownTicks > 0 || !this.isValidFlameTarget(target)) {
            return false;
        }

        if (this.m_20280_(target) > BREATHE_TRIGGER_RANGE * BREATHE_TRIGGER_RANGE) {
            return false;
        }

        this.bindCombatActionTarget(target);
        this.startAction(ACTION_BREATHE, BREATHE_TOTAL_TICKS);
        return true;
    }

    private void bindCombatActionTarget(LivingEntity target) {
        this.actionTarget = target;
        this.m_6710_(target);
        this.m_21561_(true);
    }

    /**
     * Clamping the length to at least 1 guarantees that tickCurrentAction reaches its finish
     * check, since the first advance already sets the tick to 1.
     */
    private void startAction(int actionId, int totalTicks) {
        this.f_19804_.m_135381_(ACTION_ID, actionId);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, Math.max(1, totalTicks));
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();
    }

    /**
     * Navigation and horizontal motion are stopped on every call, not only at the start, so the
     * mob stays put for the whole action.
     */
    private void tickCurrentAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();

        int action = this.getActionId();
        if (action == ACTION_AWAKEN) {
            this.turnTowardActionTarget(AWAKEN_TURN_SPEED);
        } else if (action == ACTION_DETONATE) {
            this.turnTowardActionTarget(DETONATE_TURN_SPEED);
        } else if (action == ACTION_BREATHE) {
            this.turnTowardActionTarget(BREATHE_TURN_SPEED);
        }

        // The tick advances before effects run, so the first tick seen is 1. The detonate impact
        // fires exactly on 28, and breath effects run on ticks 20 through 79.
        int newTick = this.getActionTick() + 1;
        this.setActionTick(newTick);

        if (action == ACTION_DETONATE && newTick == DETONATE_IMPACT_TICK) {
            this.performDetonation();
        }

        if (action == ACTION_BREATHE && isBreathLoopTick(newTick)) {
            this.performBreathTick(newTick);
        }

        if (newTick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    /**
     * With start 20 and end 80, this is true for 60 consecutive ticks.
     */
    private static boolean isBreathLoopTick(int actionTick) {
        return actionTick >= BREATHE_LOOP_START_TICK && actionTick < BREATHE_LOOP_END_TICK;
    }

    /**
     * Plays a sound and hits every valid target whose box lies within 5 blocks of the mob's
     * mid-height point. normalizedDistance is the clamped distance over the radius, so a victim
     * 2.5 blocks away gets 0.5. That fraction picks a damage multiplier between 1.0 and 0.5 and a
     * knockback between 1.5 and 0.55. Every victim hit also burns for 5 seconds.
     */
    private void performDetonation() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 origin = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        server.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.35F, 1.05F);

        AABB searchBox = this.m_20191_().m_82400_(DETONATE_RADIUS);
        // The inflated box is only a coarse filter; box corners beyond DETONATE_RADIUS are dropped
        // by the distance check below.
        List<LivingEntity> targets = server.m_6443_(LivingEntity.class, searchBox, this::isValidFlameTarget);
        DamageSource explosionSource = this.m_269291_().m_269036_(this, this);

        for (LivingEntity target : targets) {
            double distance = distanceFromPointToBox(origin, target.m_20191_());
            if (distance > DETONATE_RADIUS) {
                continue;
            }

            float normalizedDistance = Mth.m_14036_((float) (distance / DETONATE_RADIUS), 0.0F, 1.0F);
            float distanceMultiplier = Mth.m_14179_(normalizedDistance, 1.0F, DETONATE_OUTER_DAMAGE_MULTIPLIER);
            float damage = DETONATE_CLOSE_DAMAGE * distanceMultiplier;

            target.m_6469_(explosionSource, damage);
            target.m_20254_(DETONATE_FIRE_SECONDS);

            double knockback = Mth.m_14139_(normalizedDistance, DETONATE_CLOSE_KNOCKBACK, DETONATE_OUTER_KNOCKBACK);
            // The vector passed to m_147240_ runs from the victim toward the mob. When the two
            // share almost the same horizontal position, that vector is near zero, so the reversed
            // body forward is used instead.
            double knockbackX = this.m_20185_() - target.m_20185_();
            double knockbackZ = this.m_20189_() - target.m_20189_();
            if (knockbackX * knockbackX + knockbackZ * knockbackZ < 1.0E-6D) {
                Vec3 forward = this.getBodyForwardFlat();
                knockbackX = -forward.f_82479_;
                knockbackZ = -forward.f_82481_;
            }
            target.m_147240_(knockback, knockbackX, knockbackZ);
        }
    }

    /**
     * Clamps each coordinate of the point into the box to find the nearest box point, so a point
     * inside the box gives 0. Example: point (0,0,0) with a box from (3,-1,-1) to (4,1,1) gives
     * nearest point (3,0,0) and distance 3.
     */
    private static double distanceFromPointToBox(Vec3 point, AABB box) {
        double nearestX = Math.max(box.f_82288_, Math.min(point.f_82479_, box.f_82291_));
        double nearestY = Math.max(box.f_82289_, Math.min(point.f_82480_, box.f_82292_));
        double nearestZ = Math.max(box.f_82290_, Math.min(point.f_82481_, box.f_82293_));
        double dx = point.f_82479_ - nearestX;
        double dy = point.f_82480_ - nearestY;
        double dz = point.f_82481_ - nearestZ;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Runs on each of the 60 loop ticks. Fire is applied on every tick a victim is inside the
     * stream, but damage only when the offset from tick 20 is a multiple of 20. That means ticks
     * 20, 40 and 60, giving three 5-point pulses per full breath.
     */
    private void performBreathTick(int actionTick) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        LivingEntity target = this.getValidActionTarget();
        Vec3 mouthForward = this.getBodyForwardFlat();
        // The mouth sits 0.32 below m_146892_ and 0.28 ahead along the body's flat forward.
        Vec3 origin = this.m_146892_()
                .m_82520_(0.0D, -BREATHE_MOUTH_DOWN, 0.0D)
                .m_82549_(mouthForward.m_82490_(BREATHE_MOUTH_FORWARD));

        Vec3 direction = this.getBreathDirection(origin, target);
        // A zero direction means there is no usable aim, so this tick does nothing.
        if (direction.m_82556_() < 1.0E-6D) {
            return;
        }
        direction = direction.m_82541_();
        this.setSyncedBreathDirection(direction);

        Vec3 requestedEnd = origin.m_82549_(direction.m_82490_(BREATHE_RANGE));
        // The ray is cast against block colliders and ignores fluids. A hit shortens the stream to
        // 0.05 short of the hit point, never below 0, so particles and damage stop at walls.
        BlockHitResult blockHit = server.m_45547_(new ClipContext(
                origin,
                requestedEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));

        double effectiveRange = BREATHE_RANGE;
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            effectiveRange = Math.max(0.0D, origin.m_82554_(blockHit.m_82450_()) - 0.05D);
        }

        Vec3 end = origin.m_82549_(direction.m_82490_(effectiveRange));
        this.spawnBreathParticles(server, origin, direction, effectiveRange);

        // Inflating by 1.47 keeps the query wider than the stream's half-width plus victim
        // padding; isInsideBreathStream makes the exact test.
        AABB searchBox = new AABB(origin, end).m_82400_(1.47D);
        List<LivingEntity> victims = server.m_6443_(LivingEntity.class, searchBox, this::isValidFlameTarget);
        boolean damagePulse = ((actionTick - BREATHE_LOOP_START_TICK) % 20) == 0;

        for (LivingEntity victim : victims) {
            if (!this.isInsideBreathStream(victim, origin, direction, effectiveRange)) {
                continue;
            }

            victim.m_20254_(BREATHE_FIRE_SECONDS);
            if (damagePulse) {
                victim.m_6469_(this.m_269291_().m_269333_(this), BREATHE_DAMAGE_PER_SECOND);
            }
        }
    }

    /**
     * Keeps the horizontal aim on the body's facing and takes only pitch from the target: the
     * slope is height difference over horizontal distance, clamped to ±0.65. Example: a target
     * centre 2 above the mouth and 4 away gives slope 0.5, so the vector before normalizing is
     * (fx, 0.5, fz) with a unit flat forward. With no target, or one almost straight above or
     * below, the stream stays level.
     */
    private Vec3 getBreathDirection(Vec3 origin, @Nullable LivingEntity target) {
        Vec3 forward = this.getBodyForwardFlat();
        double verticalSlope = 0.0D;

        if (target != null) {
            Vec3 targetCenter = target.m_20191_().m_82399_();
            double dx = targetCenter.f_82479_ - origin.f_82479_;
            double dz = targetCenter.f_82481_ - origin.f_82481_;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            if (horizontalDistance > 1.0E-4D) {
                verticalSlope = (targetCenter.f_82480_ - origin.f_82480_) / horizontalDistance;
                verticalSlope = Mth.m_14008_(verticalSlope, -0.65D, 0.65D);
            }
        }

        Vec3 direction = new Vec3(forward.f_82479_, verticalSlope, forward.f_82481_);
        if (direction.m_82556_() < 1.0E-6D) {
            return Vec3.f_82478_;
        }
        return direction.m_82541_();
    }

    /**
     * Places one particle every 0.42 blocks starting at 0.20. A full 5-block range gives 12
     * particles, and a range under 0.20 gives none.
     */
    private void spawnBreathParticles(ServerLevel server, Vec3 origin, Vec3 direction, double range) {
        for (double distance = 0.20D; distance <= range; distance += 0.42D) {
            Vec3 point = origin.m_82549_(direction.m_82490_(distance));
            server.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Projects the victim's box centre onto the stream axis. The victim counts if that projection
     * lies within the stream length padded by half its m_20205_ (at least 0.2), and its distance
     * from the nearest axis point is within 0.72 plus the same padding. Example: m_20205_ of 0.6
     * gives padding 0.3, so the centre may lie up to 1.02 from the axis.
     */
    private boolean isInsideBreathStream(LivingEntity target, Vec3 origin, Vec3 direction, double maximumDistance) {
        Vec3 center = target.m_20191_().m_82399_();
        Vec3 relative = center.m_82546_(origin);
        double forwardDistance = relative.m_82526_(direction);
        double targetPadding = Math.max(0.20D, target.m_20205_() * 0.5D);

        if (forwardDistance < -targetPadding || forwardDistance > maximumDistance + targetPadding) {
            return false;
        }

        Vec3 closestPoint = origin.m_82549_(direction.m_82490_(Mth.m_14008_(forwardDistance, 0.0D, maximumDistance)));
        double perpendicularDistance = center.m_82554_(closestPoint);
        return perpendicularDistance <= BREATHE_HALF_WIDTH + targetPadding;
    }

    /**
     * Prefers the target bound at action start and falls back to m_5448_. Returns null when
     * neither passes isValidFlameTarget, in which case turning stops and the breath aims level.
     */
    @Nullable
    private LivingEntity getValidActionTarget() {
        if (this.isValidFlameTarget(this.actionTarget)) {
            return this.actionTarget;
        }

        LivingEntity current = this.m_5448_();
        if (this.isValidFlameTarget(current)) {
            return current;
        }

        return null;
    }

    /**
     * With no valid target the facing stays unchanged; otherwise the look control and the body
     * both turn by at most maximumTurnDegrees.
     */
    private void turnTowardActionTarget(float maximumTurnDegrees) {
        LivingEntity target = this.getValidActionTarget();
        if (target == null) {
            return;
        }

        this.m_21563_().m_24960_(target, maximumTurnDegrees, maximumTurnDegrees);
        YdlMobActionUtil.turnTowardTargetInPlace(this, target, maximumTurnDegrees, 0.0F);
    }

    /**
     * Builds a horizontal unit vector from f_20883_ and retries with m_146908_ if that vector is
     * near zero. Both attacks aim with it, so they follow the body's facing.
     */
    public Vec3 getBodyForwardFlat() {
        float yawRadians = this.f_20883_ * 0.017453292F;
        Vec3 forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
        if (forward.m_82556_() < 1.0E-6D) {
            yawRadians = this.m_146908_() * 0.017453292F;
            forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
        }
        return forward.m_82541_();
    }

    /**
     * The action id is read before clearActionData resets it to ACTION_NONE. Only completed
     * detonate and breathe actions start cooldowns; an aborted sleep or a death sets none.
     */
    private void finishCurrentAction() {
        int finishedAction = this.getActionId();
        this.clearActionData();

        if (finishedAction == ACTION_AWAKEN) {
            this.setDormant(false);
            this.m_21561_(this.m_5448_() != null);
        } else if (finishedAction == ACTION_SLEEP) {
            this.setDormant(true);
            this.m_6710_(null);
            this.m_21561_(false);
        } else if (finishedAction == ACTION_DETONATE) {
            this.detonateCooldownTicks = DETONATE_COOLDOWN_TICKS;
        } else if (finishedAction == ACTION_BREATHE) {
            this.breatheCooldownTicks = BREATHE_COOLDOWN_TICKS;
        }

        this.actionTarget = null;
    }

    private void abortCurrentAction() {
        this.clearActionData();
        this.actionTarget = null;
    }

    /**
     * Also zeroes the synced breath direction, so visuals do not keep an old aim after the action
     * ends.
     */
    private void clearActionData() {
        this.f_19804_.m_135381_(ACTION_ID, ACTION_NONE);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, 0);
        this.setSyncedBreathDirection(Vec3.f_82478_);
    }

    public int getActionId() {
        return this.f_19804_.m_135370_(ACTION_ID);
    }

    public int getActionTick() {
        return this.f_19804_.m_135370_(ACTION_TICK);
    }

    /**
     * Negative ticks are stored as 0.
     */
    private void setActionTick(int tick) {
        this.f_19804_.m_135381_(ACTION_TICK, Math.max(0, tick));
    }

    public int getActionTotalTicks() {
        return this.f_19804_.m_135370_(ACTION_TOTAL_TICKS);
    }

    public boolean isDoingAction() {
        return this.getActionId() != ACTION_NONE;
    }

    /**
     * True for the two attack actions only; awaken and sleep do not count.
     */
    public boolean isChargedVisual() {
        int action = this.getActionId();
        return action == ACTION_DETONATE || action == ACTION_BREATHE;
    }

    public int getDetonateCooldownTicks() {
        return this.detonateCooldownTicks;
    }

    public int getBreatheCooldownTicks() {
        return this.breatheCooldownTicks;
    }

    /**
     * While dormant or acting, the parent receives a zero travel vector and horizontal motion is
     * stopped again afterwards.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (this.isDormant() || this.isDoingAction()) {
            super.m_7023_(Vec3.f_82478_);
            this.stopHorizontalMovementButKeepGravity();
            return;
        }
        super.m_7023_(travelVector);
    }

    private void stopHorizontalMovementButKeepGravity() {
        YdlMobActionUtil.stopHorizontalMovementButKeepGravity(this);
    }

    /**
     * Eases f_20883_ and the m_6080_ value toward m_146908_ by at most the given degrees per call,
     * so the body follows server turns without snapping.
     */
    private void smoothClientBodyToServerYaw(float maximumDegreesPerTick) {
        float targetYaw = this.m_146908_();
        this.f_20883_ = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumDegreesPerTick);
        this.m_5616_(YdlMobActionUtil.approachAngleDeg(this.m_6080_(), targetYaw, maximumDegreesPerTick));
    }

    /**
     * Resets to zero when idle. A new action id, or a synced tick lower than the last one seen,
     * counts as a restart and snaps the clock to the synced tick. Otherwise the clock advances by
     * one and never moves backward: a local 12 with synced 11 becomes 13, while synced 15 makes it
     * 15. Values stay between 0 and the action length.
     */
    private void tickClientActionAnimationClock() {
        int actionId = this.getActionId();
        int synchronizedTick = Math.max(0, this.getActionTick());
        int totalTicks = Math.max(1, this.getActionTotalTicks());

        if (actionId == ACTION_NONE) {
            this.clientVisualActionId = ACTION_NONE;
            this.clientLastObservedServerActionTick = 0;
            this.clientPreviousVisualActionTick = 0.0F;
            this.clientVisualActionTick = 0.0F;
            return;
        }

        boolean restarted = this.clientVisualActionId != actionId || synchronizedTick < this.clientLastObservedServerActionTick;
        if (restarted) {
            float initial = Mth.m_14036_((float) synchronizedTick, 0.0F, (float) totalTicks);
            this.clientVisualActionId = actionId;
            this.clientLastObservedServerActionTick = synchronizedTick;
            this.clientPreviousVisualActionTick = initial;
            this.clientVisualActionTick = initial;
            return;
        }

        this.clientPreviousVisualActionTick = this.clientVisualActionTick;
        float predicted = this.clientVisualActionTick + 1.0F;

        // If a synced packet arrives, slide the local visual clock toward the authoritative
        // server tick without rewinding it when the packet is slightly older than the local guess.
        if (synchronizedTick > predicted) {
            predicted = synchronizedTick;
        }

        this.clientVisualActionTick = Mth.m_14036_(predicted, 0.0F, (float) totalTicks);
        this.clientLastObservedServerActionTick = synchronizedTick;
    }

    /**
     * When the local clock tracks the current action, this blends its previous and current values
     * by partialTick. Otherwise it uses the synced tick plus partialTick. Both results are clamped
     * to the action length, and an idle mob returns 0.
     */
    public float getActionVisualTick(float partialTick) {
        if (!this.isDoingAction()) {
            return 0.0F;
        }

        int totalTicks = Math.max(1, this.getActionTotalTicks());
        partialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);

        if (this.m_9236_().f_46443_ && this.clientVisualActionId == this.getActionId()) {
            return Mth.m_14036_(
                    Mth.m_14179_(partialTick, this.clientPreviousVisualActionTick, this.clientVisualActionTick),
                    0.0F,
                    (float) totalTicks);
        }

        return Mth.m_14036_((float) this.getActionTick() + partialTick, 0.0F, (float) totalTicks);
    }

    /**
     * Dormant constructs make no ambient sound.
     */
    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return this.isDormant() ? null : SoundEvents.f_11701_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11704_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11703_;
    }

    /**
     * The empty body means this hook does nothing for this mob.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState blockIn) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(TAG_DORMANT, this.isDormant());
    }

    /**
     * A missing Dormant key loads as dormant. The running action, bound target, sleep counter and
     * both cooldowns are all reset, so a reloaded construct never resumes an attack partway
     * through.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_(TAG_DORMANT)) {
            this.setDormant(tag.m_128471_(TAG_DORMANT));
        } else {
            this.setDormant(true);
        }
        this.clearActionData();
        this.actionTarget = null;
        this.noTargetTicks = 0;
        this.detonateCooldownTicks = 0;
        this.breatheCooldownTicks = 0;
    }

    /**
     * Vectors with squared length below 1e-8 are stored as exact zero; all others are normalized
     * before conversion to float.
     */
    private void setSyncedBreathDirection(Vec3 direction) {
        if (direction.m_82556_() < 1.0E-8D) {
            this.f_19804_.m_135381_(BREATH_DIR_X, 0.0F);
            this.f_19804_.m_135381_(BREATH_DIR_Y, 0.0F);
            this.f_19804_.m_135381_(BREATH_DIR_Z, 0.0F);
            return;
        }

        Vec3 normalized = direction.m_82541_();
        this.f_19804_.m_135381_(BREATH_DIR_X, (float) normalized.f_82479_);
        this.f_19804_.m_135381_(BREATH_DIR_Y, (float) normalized.f_82480_);
        this.f_19804_.m_135381_(BREATH_DIR_Z, (float) normalized.f_82481_);
    }

    /**
     * The value is renormalized after reading because float storage may drift from unit length;
     * zero means no active breath.
     */
    public Vec3 getSyncedBreathDirection() {
        Vec3 direction = new Vec3(
                this.f_19804_.m_135370_(BREATH_DIR_X),
                this.f_19804_.m_135370_(BREATH_DIR_Y),
                this.f_19804_.m_135370_(BREATH_DIR_Z));

        if (direction.m_82556_() < 1.0E-8D) {
            return Vec3.f_82478_;
        }
        return direction.m_82541_();
    }

    /**
     * The twisted warden and its minions are refused before any parent check.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (isTwistedWardenFactionEntity(target)) {
            return false;
        }
        return super.m_6779_(target);
    }

    /**
     * The twisted warden and its minions count as allied, regardless of the parent result.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (isTwistedWardenFactionEntity(entity)) {
            return true;
        }
        return super.m_7307_(entity);
    }

    /**
     * Null is never part of the faction; otherwise it includes the warden itself and anything
     * TwistedWardenMinionHandler.isMinion accepts.
     */
    private static boolean isTwistedWardenFactionEntity(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity instanceof TwistedWardenEntity) {
            return true;
        }

        return TwistedWardenMinionHandler.isMinion(entity);
    }

    /**
     * Action data is cleared only while an action runs, so repeated calls after death do not
     * rewrite the synced values every tick.
     */
    private void cancelActionsForDeath() {
        this.m_21573_().m_26573_();
        this.m_21561_(false);
        this.m_6710_(null);
        this.actionTarget = null;
        this.noTargetTicks = 0;
        this.stopHorizontalMovementButKeepGravity();
        if (this.isDoingAction()) {
            this.clearActionData();
        }
    }
}
