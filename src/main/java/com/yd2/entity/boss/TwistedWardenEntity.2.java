package com.yd2.entity.boss;

import com.yd2.entity.ai.boss.twistedwarden.TwistedWardenAttackGoal;
import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.integration.TwistedWardenShriekerIntegration;
import com.yd2.ydtwo.manager.BossEncounterManager;
import com.yd2.ydtwo.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {
    /**
     * These tick values are written as float timings and rounded to whole ticks. For example 56.6
     * becomes 57, 4.166 becomes 4, 47.5 becomes 48 and 114.166 becomes 114. If a timing is edited,
     * check that the rounded ticks still fall in the intended order.
     */
    public static final int SWIPE_ONE_FIRST_START_TICK = Math.round(26.0F);
    public static final int SWIPE_ONE_FIRST_END_TICK = Math.round(30.0F);
    public static final int SWIPE_ONE_SECOND_START_TICK = Math.round(52.0F);
    public static final int SWIPE_ONE_SECOND_END_TICK = Math.round(56.6F);
    public static final int DEATH_TOTAL_TICKS = Math.round(160.0F);
    private static final int INTRO_LEFT_ARM_EFFECT_START_TICK = 1;
    /**
     * 47.5 rounds up to 48, which is the same tick as INTRO_BODY_EFFECT_START_TICK. The left-arm
     * and body effect windows therefore share tick 48.
     */
    private static final int INTRO_LEFT_ARM_EFFECT_END_TICK = Math.round(47.5F);
    private static final int INTRO_LEFT_ARM_DEBRIS_BURST_TICK = Math.round(4.166F);
    private static final int INTRO_LEFT_ARM_DEBRIS_INTERVAL_TICKS = 3;
    private static final int INTRO_BODY_EFFECT_START_TICK = Math.round(48.0F);
    private static final int INTRO_BODY_EFFECT_END_TICK = Math.round(114.166F);
    private static final int INTRO_BODY_DEBRIS_INTERVAL_TICKS = 2;
    private static final double INTRO_DEBRIS_MIN_UPWARD_SPEED = 0.18;
    private static final double INTRO_DEBRIS_MAX_UPWARD_SPEED = 0.30;
    private static final double INTRO_DEBRIS_MIN_HORIZONTAL_SPEED = 0.06;
    private static final double INTRO_DEBRIS_MAX_HORIZONTAL_SPEED = 0.16;
    private static final int INTRO_DEBRIS_MIN_LIFETIME_TICKS = 20;
    private static final int INTRO_DEBRIS_EXTRA_LIFETIME_TICKS = 12;
    private static final int DEATH_XP_INITIAL_PERCENT = 20;
    private static final int DEATH_XP_LATE_BURST_COUNT = 10;
    private static final int DEATH_XP_LATE_BURST_INTERVAL_TICKS = 5;
    /**
     * With DEATH_TOTAL_TICKS at 160, the late experience bursts start at tick 115. Ten bursts
     * spaced 5 ticks apart then cover ticks 115 to 160.
     */
    private static final int DEATH_XP_LATE_BURST_START_TICK = DEATH_TOTAL_TICKS - 45;
    private static final EntityDataAccessor<Integer> ACTION_ID = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TOTAL_TICKS = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> PRETURNING = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> PRETURN_KIND = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SONIC_BOOM_DIRECTION_X = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SONIC_BOOM_DIRECTION_Y = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SONIC_BOOM_DIRECTION_Z = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> INTRO_FACING_YAW = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DEATH_FACING_YAW = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> INTRO_COMPLETED_VISUAL = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135035_);
    private static final String TAG_DEATH_EXPERIENCE_TOTAL = "TwistedWardenDeathExperienceTotal";
    private static final String TAG_DEATH_EXPERIENCE_DROPPED = "TwistedWardenDeathExperienceDropped";
    private static final String TAG_ACTION_ID = "TwistedWardenActionId";
    private static final String TAG_ACTION_TICK = "TwistedWardenActionTick";
    private static final String TAG_ACTION_TOTAL = "TwistedWardenActionTotal";
    private static final String TAG_SWIPE_COOLDOWN = "TwistedWardenSwipeCooldown";
    private static final String TAG_SONIC_COOLDOWN = "TwistedWardenSonicCooldown";
    private static final String TAG_SPIN_COOLDOWN = "TwistedWardenSpinCooldown";
    private static final String TAG_ROAR_COOLDOWN = "TwistedWardenRoarCooldown";
    private static final String TAG_ROAR_COOLDOWN_WAITING_FOR_MINIONS = "TwistedWardenRoarCooldownWaitingForMinions";
    private static final String TAG_ROAR_SUMMON_TARGET_COUNT = "TwistedWardenRoarSummonTargetCount";
    private static final String TAG_ROAR_SUMMON_SLOTS_PROCESSED = "TwistedWardenRoarSummonSlotsProcessed";
    private static final String TAG_VOMIT_COOLDOWN = "TwistedWardenVomitCooldown";
    private static final String TAG_VOMIT_LAYOUT_PREPARED = "TwistedWardenVomitLayoutPrepared";
    private static final String TAG_VOMIT_PLACEMENTS = "TwistedWardenVomitPlacements";
    private static final String TAG_VOMIT_PLACEMENTS_PROCESSED = "TwistedWardenVomitPlacementsProcessed";
    private static final String TAG_INTRO_HAS_BEGUN = "TwistedWardenIntroHasBegun";
    private static final String TAG_INTRO_COMPLETED = "TwistedWardenIntroCompleted";
    private static final String TAG_INTRO_FACING_YAW = "TwistedWardenIntroFacingYaw";
    private static final String TAG_DEATH_FACING_YAW = "TwistedWardenDeathFacingYaw";
    /**
     * Each swipe strike window has its own set of hit entity ids. An entity can therefore be hit
     * at most once per window, but once in each window.
     */
    private final IntSet firstSwipeHitIds = new IntOpenHashSet();
    private final IntSet secondSwipeHitIds = new IntOpenHashSet();
    private final IntSet swipeTwoFirstHitIds = new IntOpenHashSet();
    private final IntSet swipeTwoSecondHitIds = new IntOpenHashSet();
    private final IntSet sonicBoomRingHitKeys = new IntOpenHashSet();
    private final LongSet soulVomitPlacedPositions = new LongOpenHashSet();
    /**
     * This maps an entity id to the game time at which the spin may hit that entity again.
     */
    private final Int2LongOpenHashMap spinTargetNextHitGameTime = new Int2LongOpenHashMap();
    private int deathExperienceTotal;
    private int deathExperienceDropped;
    private int swipeCooldown;
    private int sonicBoomCooldown;
    private int spinAttackCooldown;
    private int roarCooldown;
    private int specialAbilityGapTicks;
    private boolean roarCooldownWaitingForMinions;
    private int damageLimitWindowTicks;
    private boolean introHasBegun;
    private boolean introCompleted;
    private float damageTakenInCurrentWindow;
    private int roarSummonTargetCount;
    private int roarSummonSlotsProcessed;
    private int vomitCooldown;
    private final List<BlockPos> vomitPendingPlacements = new ArrayList<>();
    private boolean vomitLayoutPrepared;
    private int vomitPlacementsProcessed;
    private Vec3 swipeLungeDirection = Vec3.f_82478_;
    private double swipeLungeRemainingDistance;
    private int swipeLungeTicksRemaining;
    private float spinMovementYaw;
    private boolean spinMovementInitialized;
    private int spinStraightTicksRemaining;
    private int spinBounceCooldownTicks;
    private Vec3 spinLastCommandedMovement = Vec3.f_82478_;
    private int sonicProjectilesSpawned;
    /**
     * A value of -1 means no projectile style has been chosen yet.
     */
    private int sonicProjectileStyle = -1;
    private boolean sonicBoomDirectionLocked;
    private boolean sonicBoomFired;
    private Vec3 sonicBoomOrigin = Vec3.f_82478_;
    private Vec3 sonicBoomDirection = Vec3.f_82478_;
    private int clientVisualActionId = 0;
    private int clientLastObservedServerActionTick;
    private float clientPreviousVisualActionTick;
    private float clientVisualActionTick;

    public TwistedWardenEntity(EntityType<? extends TwistedWardenEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
        m_274367_(1.25F);
        m_21530_();

        m_21441_(BlockPathTypes.WATER, 0.0F);
        m_21441_(BlockPathTypes.WATER_BORDER, 0.0F);
        m_21441_(BlockPathTypes.LAVA, 0.0F);

        if (!level.f_46443_) {
            m_6842_(true);
        }
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                  DifficultyInstance difficulty,
                                  MobSpawnType spawnType,
                                  @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag dataTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
        beginIntroFrom(null);
        return result;
    }

    /**
     * The client and the server decide dormancy differently. The client cannot see introHasBegun
     * or introCompleted, so it relies on the synced INTRO_COMPLETED_VISUAL flag together with the
     * synced action id.
     */
    public boolean isDormantBeforeIntro() {
        if (this.m_9236_().f_46443_) {
            return !this.f_19804_.m_135370_(INTRO_COMPLETED_VISUAL) && getActionId() == 0 && !m_21224_();
        }

        return !introHasBegun
                && !introCompleted
                && getActionId() == 0
                && !m_21224_();
    }

    private void enterDormantState() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        this.m_6842_(true);
        this.m_6710_(null);
        this.m_21561_(false);
        this.m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();
    }

    /**
     * This runs on the server before the superclass tick. While the entity is still dormant it
     * re-applies the dormant state and then starts the intro.
     */
    private void tickDormantActivation() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (!isDormantBeforeIntro()) {
            return;
        }

        enterDormantState();
        beginIntroFrom(null);
    }

    @Nullable
    private LivingEntity findDormantWakeEntity() {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return null;
        }

        // The search box is inflated by 30 on every axis, so its corners reach farther than 30
        // blocks. The squared-distance check trims the results back to a true radius of 30.
        double maximumDistanceSquared = 30.0 * 30.0;
        AABB wakeSearchArea = this.m_20191_().m_82400_(30.0);
        List<LivingEntity> candidates = level.m_6443_(
                LivingEntity.class,
                wakeSearchArea,
                this::canWakeFromEntity
        );

        LivingEntity closestEntity = null;
        // The best distance starts at the radius limit and later candidates must be strictly
        // closer. As a result, a tie keeps the entity found first.
        double closestDistanceSquared = maximumDistanceSquared;

        for (LivingEntity candidate : candidates) {
            double distanceSquared = this.m_20280_(candidate);
            if (distanceSquared > maximumDistanceSquared) {
                continue;
            }

            if (distanceSquared >= closestDistanceSquared) {
                continue;
            }

            // This check runs only after both distance filters pass. Candidates that could not win
            // never reach it.
            if (!this.m_142582_(candidate)) {
                continue;
            }

            closestDistanceSquared = distanceSquared;
            closestEntity = candidate;
        }

        return closestEntity;
    }

    /**
     * Null, self, and entities that fail either of the first two state checks are rejected. A
     * player is accepted only when both player checks are false. Every other living entity is
     * accepted.
     */
    private boolean canWakeFromEntity(@Nullable LivingEntity entity) {
        if (entity == null || entity == this || entity.m_213877_() || !entity.m_6084_()) {
            return false;
        }

        if (entity instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }

        return true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 96.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ACTION_ID, 0);
        this.f_19804_.m_135372_(ACTION_TICK, 0);
        this.f_19804_.m_135372_(ACTION_TOTAL_TICKS, 0);
        this.f_19804_.m_135372_(PRETURNING, false);
        this.f_19804_.m_135372_(PRETURN_KIND, 0);
        this.f_19804_.m_135372_(SONIC_BOOM_DIRECTION_X, 0.0F);
        this.f_19804_.m_135372_(SONIC_BOOM_DIRECTION_Y, 0.0F);
        // The default sonic boom direction is (0, 0, 1), a unit vector, not zero. Client code that
        // reads the direction before any boom has been synced still gets a usable direction.
        this.f_19804_.m_135372_(SONIC_BOOM_DIRECTION_Z, 1.0F);
        this.f_19804_.m_135372_(INTRO_FACING_YAW, 0.0F);
        this.f_19804_.m_135372_(DEATH_FACING_YAW, 0.0F);
        this.f_19804_.m_135372_(INTRO_COMPLETED_VISUAL, false);
    }

    public boolean shouldUsePreIntroHiddenPose() {
        if (isDeathSequenceActive()) {
            return false;
        }

        // 9 is the intro action
        if (getActionId() == 9) {
            return false;
        }

        return !this.f_19804_.m_135370_(INTRO_COMPLETED_VISUAL);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new TwistedWardenAttackGoal(this));

        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.75));

        // Retaliation never starts during an action or a pre-turn, so a hit cannot steal the
        // target partway through an attack. Once retaliation is running, it continues only while
        // canAttackEntity still accepts the target.
        HurtByTargetGoal retaliationGoal = new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                if (TwistedWardenEntity.this.isDoingAction() || TwistedWardenEntity.this.isPreTurning()) {
                    return false;
                }

                if (!super.m_8036_()) {
                    return false;
                }

                LivingEntity attacker = TwistedWardenEntity.this.m_21188_();
                return TwistedWardenEntity.this.canRetaliateAgainst(attacker);
            }

            @Override
            public boolean m_8045_() {
                LivingEntity target = TwistedWardenEntity.this.m_5448_();
                return target != null && TwistedWardenEntity.this.canAttackEntity(target)
                        && super.m_8045_();
            }
        };
        // The three target goals share the same value of 200 here. At priorities 0, 1 and 2,
        // retaliation ranks ahead of player targeting, and player targeting ranks ahead of golem
        // targeting.
        retaliationGoal.m_26146_(200);
        this.f_21346_.m_25352_(0, retaliationGoal);

        NearestAttackableTargetGoal<Player> playerTargetGoal = new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                this::canAutomaticallyTarget
        );
        playerTargetGoal.m_26146_(200);
        this.f_21346_.m_25352_(1, playerTargetGoal);

        NearestAttackableTargetGoal<AbstractGolem> golemTargetGoal = new NearestAttackableTargetGoal<>(
                this,
                AbstractGolem.class,
                10,
                true,
                false,
                this::canAutomaticallyTarget
        );
        golemTargetGoal.m_26146_(200);
        this.f_21346_.m_25352_(2, golemTargetGoal);
    }

    @Override
    public void m_8119_() {
        // The configured health and dormant activation are applied before the superclass tick.
        // That way they hold for the rest of this tick.
        if (!this.m_9236_().f_46443_) {
            applyConfiguredMaxHealth();
            tickDormantActivation();
        }

        super.m_8119_();

        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            pushMobsOffTop();
            TwistedWardenShriekerIntegration.breakTouchedBlocks(this);
        }

        // This runs on both sides, and it runs before the death branch, so it still takes effect
        // while the entity is dying.
        if (this.m_6060_()) {
            this.m_20095_();
        }

        // The death sequence is checked before the client/server split and returns early. While
        // dying, the client only advances its animation clock, and both sides keep the facing
        // direction and movement frozen.
        if (isDeathSequenceActive()) {
            if (this.m_9236_().f_46443_) {
                tickClientActionAnimationClock();
            }

            holdDeathFacing();
            this.m_21573_().m_26573_();
            this.m_21561_(false);
            stopHorizontalMovementButKeepGravity();
            return;
        }

        // The client only advances its animation clock and smooths its rotation. All of the logic
        // below runs on the server only.
        if (this.m_9236_().f_46443_) {
            tickClientActionAnimationClock();

            // The intro snaps the rotation outright. A sonic boom turns at 16 per tick and other
            // actions turn at 30 per tick, so the sonic boom turns more slowly.
            if (isIntroActive()) {
                snapClientRotationToIntroYaw();
            } else if (isSonicBoomActive()) {
                smoothClientBodyToSonicBoomYaw(16.0F);
            } else if (isPreTurning() || isDoingAction()) {
                smoothClientBodyToServerYaw(30.0F);
            }

            return;
        }

        if (isDormantBeforeIntro()) {
            enterDormantState();
            return;
        }

        // The damage window counts down, and only when it reaches zero is the accumulated damage
        // cleared. While the window is open, damage keeps adding up.
        if (damageLimitWindowTicks > 0) {
            damageLimitWindowTicks--;

            if (damageLimitWindowTicks <= 0) {
                damageLimitWindowTicks = 0;
                damageTakenInCurrentWindow = 0.0F;
            }
        }

        LivingEntity currentTarget = this.m_5448_();
        // A target that is no longer valid is dropped here, before the shrieker and cooldown logic
        // runs. The navigation is also stopped so the entity does not keep walking toward the
        // dropped target.
        if (currentTarget != null && !canAggroEntity(currentTarget)) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
        }

        tickShriekerReturnAndRecovery();

        // The cooldowns are decremented before the current action is ticked. A cooldown that an
        // action sets when it ends on this tick therefore first decreases on the next tick.
        if (specialAbilityGapTicks > 0) {
            specialAbilityGapTicks--;
        }

        if (swipeCooldown > 0) {
            swipeCooldown--;
        }

        if (sonicBoomCooldown > 0) {
            sonicBoomCooldown--;
        }

        if (spinAttackCooldown > 0) {
            spinAttackCooldown--;
        }

        if (roarCooldown > 0) {
            roarCooldown--;
        }

        if (vomitCooldown > 0) {
            vomitCooldown--;
        }

        if (isDoingAction()) {
            tickCurrentAction();
        }

        tickRoarCooldownLifecycle();

        // Minion targets are refreshed every 10 ticks, not on every tick.
        if (this.m_6084_() && this.f_19797_ % 10 == 0) {
            updateRoarMinionTargets();
        }

        if (this.m_6084_()) {
            // Registration is checked on every tick while the entity is alive, so a boss that is
            // not yet registered is added on its next living tick. Updates happen every tick after
            // that.
            if (!BossEncounterManager.isRegistered(this)) {
                BossEncounterManager.registerBoss(
                        this,
                        BossBarStyle.TWISTED_WARDEN,
                        BossEvent.BossBarColor.BLUE,
                        60.0,
                        ModSounds.TWISTED_WARDEN_MUSIC.get()
                );
            }

            BossEncounterManager.updateBoss(this);
        }
    }

    // Dispatches to the handler of the running action; unknown ids fall back to the placeholder.
    private void tickCurrentAction() {
        // Ids 1 to 5, 7, 8 and 9 each have their own handler. Id 6 has no branch, so it reaches
        // the placeholder.
        int action = getActionId();

        if (action == 7) {
            tickDeathAction();
            return;
        }

        if (action == 9) {
            tickIntroAction();
            return;
        }

        if (action == 1) {
            tickSwipeOneAction();
            return;
        }

        if (action == 2) {
            tickSwipeTwoAction();
            return;
        }

        if (action == 3) {
            tickRoarAction();
            return;
        }

        if (action == 4) {
            tickSpinAttackAction();
            return;
        }

        if (action == 5) {
            tickSonicBoomAction();
            return;
        }

        if (action == 8) {
            tickVomitAction();
            return;
        }

        tickPlaceholderAction();
    }

    /**
     * Swipe one uses the shared double-swipe logic. Its first strike window runs from tick 26 to
     * 30 and its second from tick 52 to 57, and each window tracks its own hit set.
     */
    private void tickSwipeOneAction() {
        tickDoubleSwipeAction(
                SWIPE_ONE_FIRST_START_TICK,
                SWIPE_ONE_FIRST_END_TICK,
                SWIPE_ONE_SECOND_START_TICK,
                SWIPE_ONE_SECOND_END_TICK,
                firstSwipeHitIds,
                secondSwipeHitIds
        );
    }

}
