package com.yd2.entity.boss;
import com.yd2.ydtwo.data.TwistedWardenRoarSummonData;
import com.yd2.ydtwo.registry.ModSounds;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {
    public static final int ROAR_TOTAL_TICKS = Math.round(70.0F);
    public static final int SPIN_ATTACK_TOTAL_TICKS = TwistedWardenEntity.SPIN_LOOP_END_TICK + TwistedWardenEntity.SPIN_END_TICKS;
    public static final int EMERGE_TOTAL_TICKS = Math.round(80.0F);
    public static final int DEATH_TOTAL_TICKS = Math.round(160.0F);
    public static final int DEATH_DISSOLVE_START_TICK = Math.round(60.0F);
    public static final int VOMIT_TOTAL_TICKS = Math.round(110.0F);
    public static final int VOMIT_SOUND_FADE_START_TICK = Math.round(65.0F);
    public static final int VOMIT_SOUND_END_TICK = TwistedWardenEntity.VOMIT_EFFECT_END_TICK;
    private static final EntityDataAccessor<Integer> ACTION_ID = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TOTAL_TICKS = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DEATH_FACING_YAW = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> INTRO_COMPLETED_VISUAL = SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135035_);
    private static final int VOMIT_COOLDOWN_TICKS = VOMIT_TOTAL_TICKS + 400;
    private static final int SPIN_ATTACK_COOLDOWN_TICKS = SPIN_ATTACK_TOTAL_TICKS + 600;
    private static final int DEATH_XP_LATE_BURST_START_TICK = DEATH_TOTAL_TICKS - 45;
    private final LongSet soulVomitPlacedPositions = new LongOpenHashSet();
    private int deathExperienceTotal;
    private int deathExperienceDropped;
    private int swipeCooldown;
    private int sonicBoomCooldown;
    private int spinAttackCooldown;
    private int roarCooldown;
    private int specialAbilityGapTicks;
    private boolean roarCooldownWaitingForMinions;
    private boolean introHasBegun;
    private boolean introCompleted;
    private int roarSummonTargetCount;
    private int roarSummonSlotsProcessed;
    private int vomitCooldown;
    private int clientVisualActionId = 0;
    private float clientPreviousVisualActionTick;
    private float clientVisualActionTick;

    /**
     * Runs on the server only. Each owned minion gets the nearest live, attackable candidate among
     * non-creative, non-spectator players inside follow range plus the warden's current target;
     * with no valid candidate it is given null.
     */
    private void updateRoarMinionTargets() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        List<Mob> minions = this.getLoadedRoarMinions();
        if (minions.isEmpty()) return;
        double targetRange = this.m_21133_(Attributes.f_22277_);
        AABB targetArea = this.m_20191_().m_82400_(targetRange);
        ArrayList<LivingEntity> candidates = new ArrayList<>();
        // The bounding box is square, so the squared-distance test trims players to a true sphere
        // of follow range.
        candidates.addAll(server.m_6443_(Player.class, targetArea, player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_() && this.m_20280_((Entity) player) <= targetRange * targetRange));
        LivingEntity currentTarget = this.getValidCurrentTarget();
        if (currentTarget != null && !candidates.contains(currentTarget)) {
            candidates.add(currentTarget);
        }
        for (Mob minion : minions) {
            LivingEntity closest = null;
            double closestDistanceSquared = Double.MAX_VALUE;
            for (LivingEntity candidate : candidates) {
                double distanceSquared;
                if (candidate == null || !candidate.m_6084_() || !this.canAttackEntity(candidate) || !((distanceSquared = minion.m_20280_((Entity) candidate)) < closestDistanceSquared)) continue;
                closestDistanceSquared = distanceSquared;
                closest = candidate;
            }
            minion.m_6710_(closest);
        }
    }

    @Nullable
    private LivingEntity findClosestRoarTargetFor(Mob minion) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return this.getValidCurrentTarget();
        }
        double targetRange = this.m_21133_(Attributes.f_22277_);
        AABB targetArea = this.m_20191_().m_82400_(targetRange);
        List<Player> players = server.m_6443_(Player.class, targetArea, player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());
        // The current target is seeded first, so a player replaces it only when strictly closer to
        // the minion.
        LivingEntity closest = this.getValidCurrentTarget();
        double closestDistanceSquared = closest == null ? Double.MAX_VALUE : minion.m_20280_((Entity) closest);
        for (Player player : players) {
            double distanceSquared = minion.m_20280_((Entity) player);
            if (!(distanceSquared < closestDistanceSquared)) continue;
            closestDistanceSquared = distanceSquared;
            closest = player;
        }
        return closest;
    }

    private List<Mob> getLoadedRoarMinions() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return List.of();
        }
        // Minions are counted within 160 blocks and only while loaded, so farther or unloaded
        // minions do not count toward the roar limit or the cooldown wait.
        AABB area = this.m_20191_().m_82400_(160.0);
        return server.m_6443_(Mob.class, area, minion -> minion.m_6084_() && TwistedWardenMinionHandler.isOwnedBy(minion, this));
    }

    public int getAliveRoarMinionCount() {
        return this.getLoadedRoarMinions().size();
    }

    public boolean canStartVomit() {
        return !this.isDoingAction() && this.specialAbilityGapTicks <= 0 && this.vomitCooldown <= 0;
    }

    public boolean canStartVomitAt(@Nullable LivingEntity target) {
        if (!this.canStartVomit() || target == null || !target.m_6084_() || !this.canAttackEntity(target)) {
            return false;
        }
        return TwistedWardenEntity.horizontalDistance(this.m_20182_(), target.m_20182_()) <= 30.0;
    }

    public void startVomit() {
        if (!this.canStartVomit()) {
            return;
        }
        this.clearVomitActionState();
        this.soulVomitPlacedPositions.clear();
        this.vomitCooldown = VOMIT_COOLDOWN_TICKS;
        this.startAction(8, VOMIT_TOTAL_TICKS);
    }

    public int getVomitCooldown() {
        return this.vomitCooldown;
    }

    public boolean isVomitActive() {
        return this.getActionId() == 8;
    }

    public boolean isVomitSoundActive() {
        if (!this.isVomitActive()) {
            return false;
        }
        return this.getActionVisualTick(1.0f) < (float) VOMIT_SOUND_END_TICK;
    }

    public float getVomitSoundFade(float partialTick) {
        if (!this.isVomitActive()) {
            return 0.0f;
        }
        float visualTick = this.getActionVisualTick(partialTick);
        if (visualTick <= (float) VOMIT_SOUND_FADE_START_TICK) {
            return 1.0f;
        }
        // The vomit sound fades linearly from tick 65 to VOMIT_SOUND_END_TICK; Math.max keeps the
        // divisor at least one if those ticks ever meet.
        float fadeProgress = Mth.m_14036_((float) ((visualTick - (float) VOMIT_SOUND_FADE_START_TICK) / Math.max(1.0f, (float) (VOMIT_SOUND_END_TICK - VOMIT_SOUND_FADE_START_TICK))), (float) 0.0f, (float) 1.0f);
        return 1.0f - fadeProgress;
    }

    public boolean shouldStartVomitMouthOpenSound() {
        return this.isVomitActive() && this.getActionVisualTick(1.0f) <= 10.0f;
    }

    public boolean canStartRoar() {
        // Roar needs fewer than two live minions and at least one configured summon.
        return !this.isDoingAction() && this.specialAbilityGapTicks <= 0 && !this.roarCooldownWaitingForMinions && this.roarCooldown <= 0 && this.getAliveRoarMinionCount() < 2 && TwistedWardenRoarSummonData.hasSummons();
    }

    public void startRoar() {
        if (!this.canStartRoar()) {
            return;
        }
        this.clearRoarActionState();
        // Roar's cooldown is not set here; it stays at zero until every summoned minion is dead,
        // then tickRoarCooldownLifecycle starts the 400-tick cooldown.
        this.roarCooldown = 0;
        this.roarCooldownWaitingForMinions = true;
        this.roarSummonTargetCount = this.calculateRoarSummonCount();
        this.roarSummonSlotsProcessed = 0;
        this.startAction(3, ROAR_TOTAL_TICKS);
        if (!this.m_9236_().f_46443_) {
            this.m_5496_((SoundEvent) ModSounds.TWISTED_WARDEN_MOUTH_OPEN.get(), 6.0f, 0.9f + this.m_217043_().m_188501_() * 0.1f);
        }
    }

    private void tickRoarCooldownLifecycle() {
        if (this.m_9236_().f_46443_ || !this.roarCooldownWaitingForMinions) {
            return;
        }
        // The wait does not end during the roar itself, since summoned minions may not exist yet.
        if (this.getActionId() == 3) {
            return;
        }
        if (this.getAliveRoarMinionCount() > 0) {
            return;
        }
        this.roarCooldownWaitingForMinions = false;
        this.roarCooldown = 400;
    }

    public int getRoarCooldown() {
        return this.roarCooldown;
    }

    private void clearRoarActionState() {
        this.roarSummonTargetCount = 0;
        this.roarSummonSlotsProcessed = 0;
    }

    public void startSpinAttack(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.spinAttackCooldown > 0) {
            return;
        }
        this.clearSpinAttackMovementState();
        this.spinAttackCooldown = SPIN_ATTACK_COOLDOWN_TICKS;
        this.startAction(4, SPIN_ATTACK_TOTAL_TICKS);
        this.bindActionTarget(target);
        this.initializeSpinMovement(target);
    }

    public void startSpinAttack() {
        this.startSpinAttack((LivingEntity) this.m_5448_());
    }

    public void startEmerge() {
        this.startAction(6, EMERGE_TOTAL_TICKS);
    }

    public void startDeathAction() {
        if (!this.m_21224_() && this.m_21223_() > 0.0f) {
            return;
        }
        this.beginDeathSequence(this.f_20883_);
    }

    @Override
    public void m_6667_(DamageSource damageSource) {
        // Returning early when the death action is already running or deathTime has started keeps
        // a second lethal hit from re-running vanilla death handling and resetting the experience
        // tally.
        if (this.getActionId() == 7 || this.f_20919_ > 0) {
            return;
        }
        // Capture the facing before the vanilla death handling runs.
        float capturedDeathYaw = Mth.m_14177_(this.f_20883_);
        // Experience is computed before super.m_6667_ runs, while the damage source and killer are
        // still current, then stored only after it so the vanilla path cannot overwrite the
        // totals.
        int preparedExperience = 0;
        if (!this.m_9236_().f_46443_) {
            preparedExperience = this.preparePlayerKillExperience(damageSource);
        }
        super.m_6667_(damageSource);
        if (!this.m_9236_().f_46443_) {
            // Negative prepared values are clamped to zero; tickDeathExperienceOrbs treats a total
            // of zero or less as nothing to drop.
            this.deathExperienceTotal = Math.max(0, preparedExperience);
            this.deathExperienceDropped = 0;
        }
        // The yaw captured before the vanilla death handling is used here, so any turning done
        // during that handling does not change the facing held through the death animation.
        this.beginDeathSequence(capturedDeathYaw);
    }

    private void tickDeathExperienceOrbs(ServerLevel server) {
        if (this.deathExperienceTotal <= 0 || this.deathExperienceDropped >= this.deathExperienceTotal) {
            return;
        }
        if (!server.m_46469_().m_46207_(GameRules.f_46135_)) {
            return;
        }
        // 20% drops on the first death tick; the rest in 10 bursts, one every 5 ticks near the end.
        int initialAmount = this.deathExperienceTotal * 20 / 100;
        int remainingAmount = this.deathExperienceTotal - initialAmount;
        // The target only ever rises from what has already been dropped, so each call spawns just
        // the difference and repeated calls within the same burst spawn nothing.
        int targetDroppedAmount = this.deathExperienceDropped;
        if (this.f_20919_ >= 1) {
            targetDroppedAmount = Math.max(targetDroppedAmount, initialAmount);
        }
        if (this.f_20919_ >= DEATH_XP_LATE_BURST_START_TICK) {
            // Adding one makes the first late burst fire on the start tick itself rather than five
            // ticks after it.
            int completedLateBursts = (this.f_20919_ - DEATH_XP_LATE_BURST_START_TICK) / 5 + 1;
            completedLateBursts = Mth.m_14045_((int) completedLateBursts, (int) 0, (int) 10);
            // Integer division can leave a remainder short before the tenth burst; the tenth burst
            // gives remainingAmount exactly, and m_6153_ also flushes any leftover before removal.
            int targetLateAmount = remainingAmount * completedLateBursts / 10;
            targetDroppedAmount = Math.max(targetDroppedAmount, initialAmount + targetLateAmount);
        }
        targetDroppedAmount = Math.min(targetDroppedAmount, this.deathExperienceTotal);
        int amountToDrop = targetDroppedAmount - this.deathExperienceDropped;
        if (amountToDrop <= 0) {
            return;
        }
        Vec3 orbPosition = this.m_20182_().m_82520_(0.0, (double) this.m_20206_() * 0.45, 0.0);
        ExperienceOrb.m_147082_((ServerLevel) server, (Vec3) orbPosition, (int) amountToDrop);
        this.deathExperienceDropped += amountToDrop;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("ydtwo", "entities/twisted_warden");
    }

    @Override
    protected void m_6153_() {
        // Covers deaths that reach the death tick without m_6667_, so the action id, synced yaw
        // and cleared state are always set before the counter advances.
        if (this.getActionId() != 7) {
            this.beginDeathSequence(this.f_20883_);
        }
        ++this.f_20919_;
        this.holdDeathFacing();
        this.m_21573_().m_26573_();
        this.m_21561_(false);
        this.m_6710_(null);
        this.stopHorizontalMovementButKeepGravity();
        if (this.m_9236_() instanceof ServerLevel server) {
            // The tick is clamped to 0..DEATH_TOTAL_TICKS so clients never see a death progress
            // past the end of the animation during the extra tick before removal.
            this.f_19804_.m_135381_(ACTION_TICK, Mth.m_14045_(this.f_20919_, (int) 0, (int) DEATH_TOTAL_TICKS));
            this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, DEATH_TOTAL_TICKS);
            this.tickDeathExperienceOrbs(server);
            // Removal happens only once deathTime passes DEATH_TOTAL_TICKS, giving the full
            // 160-tick animation one last tick before the entity is discarded.
            if (this.f_20919_ <= DEATH_TOTAL_TICKS) {
                return;
            }
            // Any experience still owed, for example from rounding, is dropped in one orb before
            // removal, but only when the same game rule gating the bursts allows drops.
            if (this.deathExperienceDropped < this.deathExperienceTotal && server.m_46469_().m_46207_(GameRules.f_46135_)) {
                int remainingExperience = this.deathExperienceTotal - this.deathExperienceDropped;
                if (remainingExperience > 0) {
                    ExperienceOrb.m_147082_(server, (Vec3) this.m_20182_().m_82520_(0.0, (double) this.m_20206_() * 0.45, 0.0), (int) remainingExperience);
                    this.deathExperienceDropped = this.deathExperienceTotal;
                }
            }
            server.m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    private void beginDeathSequence(float facingYaw) {
        // Re-entry while already dying only re-applies the stored yaw, so the first captured
        // facing wins and later calls cannot reset the action tick to zero.
        if (this.getActionId() == 7) {
            this.holdDeathFacing();
            return;
        }
        this.clearAllSwipeHitCaches();
        this.clearSpinAttackMovementState();
        this.clearSonicBoomState();
        this.clearRoarActionState();
        this.clearVomitActionState();
        // All cooldowns are reset so no ability timer stays pending on the dying entity.
        this.swipeCooldown = 0;
        this.sonicBoomCooldown = 0;
        this.spinAttackCooldown = 0;
        this.roarCooldown = 0;
        this.roarCooldownWaitingForMinions = false;
        this.vomitCooldown = 0;
        this.setPreTurning(false, 0);
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_21561_(false);
        this.stopHorizontalMovementButKeepGravity();
        float wrappedYaw = Mth.m_14177_((float) facingYaw);
        // The yaw is written to synced data before the action id, so clients rendering action 7
        // read the matching facing.
        this.f_19804_.m_135381_(DEATH_FACING_YAW, Float.valueOf(wrappedYaw));
        this.f_19804_.m_135381_(ACTION_ID, 7);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, DEATH_TOTAL_TICKS);
        this.applyDeathFacingYawInstantly(wrappedYaw);
    }

    private void tickDeathAction() {
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_21561_(false);
        this.stopHorizontalMovementButKeepGravity();
        this.holdDeathFacing();
        this.f_19804_.m_135381_(ACTION_TICK, Mth.m_14045_(this.f_20919_, (int) 0, (int) DEATH_TOTAL_TICKS));
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, DEATH_TOTAL_TICKS);
    }

    private void holdDeathFacing() {
        this.applyDeathFacingYawInstantly((Float) this.f_19804_.m_135370_(DEATH_FACING_YAW));
    }

    private void applyDeathFacingYawInstantly(float yaw) {
        float wrappedYaw = Mth.m_14177_((float) yaw);
        this.m_146922_(wrappedYaw);
        // Old and current body, head and rotation values are all set to the same yaw, so render
        // interpolation between ticks cannot swing the model.
        this.f_19859_ = wrappedYaw;
        this.f_20883_ = wrappedYaw;
        this.f_20884_ = wrappedYaw;
        this.m_5616_(wrappedYaw);
        this.f_20886_ = wrappedYaw;
    }

    public boolean isDeathSequenceActive() {
        return this.getActionId() == 7 || this.f_20919_ > 0 || this.m_21224_();
    }

    public float getDeathVisualTick(float partialTick) {
        float clampedPartialTick = Mth.m_14036_((float) partialTick, (float) 0.0f, (float) 1.0f);
        // deathTime is already one on the first rendered death tick, so subtracting one starts the
        // visual tick at zero; partialTick is clamped to keep interpolation inside one tick.
        float visualTick = Math.max(0.0f, (float) (this.f_20919_ - 1) + clampedPartialTick);
        return Mth.m_14036_((float) visualTick, (float) 0.0f, (float) DEATH_TOTAL_TICKS);
    }

    public float getDeathDissolveVisibleAmount(float partialTick) {
        float deathTick = this.getDeathVisualTick(partialTick);
        if (deathTick <= DEATH_DISSOLVE_START_TICK) {
            return 1.0f;
        }
        // Dissolve runs from tick 60 to 160, for example visual tick 110 gives half visibility;
        // Math.max guards against a zero-length span.
        float dissolveDuration = (float) (DEATH_TOTAL_TICKS - DEATH_DISSOLVE_START_TICK);
        float dissolveProgress = (deathTick - (float) DEATH_DISSOLVE_START_TICK) / Math.max(1.0f, dissolveDuration);
        return 1.0f - Mth.m_14036_((float) dissolveProgress, (float) 0.0f, (float) 1.0f);
    }

    private void startAction(int actionId, int totalTicks) {
        // Only one action runs at a time; a start while another is active is ignored, which is why
        // every start method checks isDoingAction first.
        if (this.isDoingAction()) {
            return;
        }
        this.f_19804_.m_135381_(ACTION_ID, actionId);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        // Total ticks is at least one so visual-tick clamping and progress divisions never use
        // zero.
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, Math.max(1, totalTicks));
        this.setPreTurning(false, 0);
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();
    }

    private void finishCurrentAction() {
        int finishedAction = this.getActionId();
        // The death action is never finished through this path; it ends only by entity removal.
        if (finishedAction == 7) {
            return;
        }
        // Roar, sonic boom, spin and vomit share a random 80 to 140 tick gap before any special
        // ability can start again.
        if (finishedAction == 3 || finishedAction == 5 || finishedAction == 4 || finishedAction == 8) {
            this.specialAbilityGapTicks = Mth.m_216287_(this.f_19796_, (int) 80, (int) 140);
        }
        if (finishedAction == 9) {
            this.introHasBegun = true;
            this.introCompleted = true;
            this.f_19804_.m_135381_(INTRO_COMPLETED_VISUAL, true);
            this.m_21561_(false);
            this.applyPostIntroSpecialCooldowns();
        }
        this.f_19804_.m_135381_(ACTION_ID, 0);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, 0);
        this.clearAllSwipeHitCaches();
        this.clearSpinAttackMovementState();
        this.clearSonicBoomState();
        this.clearRoarActionState();
        this.clearVomitActionState();
    }

    public int getActionId() {
        return (Integer) this.f_19804_.m_135370_(ACTION_ID);
    }

    public int getActionTick() {
        return (Integer) this.f_19804_.m_135370_(ACTION_TICK);
    }

    private void setActionTick(int tick) {
        this.f_19804_.m_135381_(ACTION_TICK, Math.max(0, tick));
    }

    public int getActionTotalTicks() {
        return (Integer) this.f_19804_.m_135370_(ACTION_TOTAL_TICKS);
    }

    public float getActionVisualTick(float partialTick) {
        if (this.isDeathSequenceActive()) {
            return this.getDeathVisualTick(partialTick);
        }
        if (!this.isDoingAction()) {
            return 0.0f;
        }
        int totalTicks = Math.max(1, this.getActionTotalTicks());
        float clampedPartialTick = Mth.m_14036_((float) partialTick, (float) 0.0f, (float) 1.0f);
        // On the client, the locally smoothed ticks are used only while they belong to the current
        // action id; otherwise the synced tick plus the partial tick is used.
        if (this.m_9236_().f_46443_ && this.clientVisualActionId == this.getActionId()) {
            return Mth.m_14036_((float) Mth.m_14179_((float) clampedPartialTick, (float) this.clientPreviousVisualActionTick, ((float) this.clientVisualActionTick)), (float) 0.0f, (float) totalTicks);
        }
        return Mth.m_14036_((float) ((float) this.getActionTick() + clampedPartialTick), (float) 0.0f, (float) totalTicks);
    }

    public float getActionSeconds(float partialTick) {
        return this.getActionVisualTick(partialTick) / 20.0f;
    }

    public boolean isDoingAction() {
        return this.getActionId() != 0;
    }

    public boolean isSwipeOneActive() {
        return this.getActionId() == 1;
    }

    public boolean isSwipeTwoActive() {
        return this.getActionId() == 2;
    }

    public boolean isSonicBoomActive() {
        return this.getActionId() == 5;
    }

    public boolean isSpinAttackActive() {
        return this.getActionId() == 4;
    }

}
