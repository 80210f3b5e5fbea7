/*
 * Replaces the Warden's melee, sonic boom, step sound and darkness pulse with a set of timed
 * actions run on the server: a battlecry, two swipes and a slam, an echolocation roar, a
 * three-stage sonic boom, a stagger, dig-and-emerge ambushes, an idle novelty and a suspicious
 * patrol state. Each action is a countdown field. The customServerAiStep head injection starts at
 * most one action per call, in a fixed priority order, and cancels the Brain while any action
 * runs; the tick tail injection advances the one with the highest priority. Each start is
 * announced with an entity event byte, which handleEntityEvent turns into *Client countdowns
 * exposed through the WardenReworkAccess getters. Synced entity data carries the attack target id,
 * the suspicious flag and the sonic boom direction, and a death lock clears everything and pins
 * the rotation.
 */
package com.yd2.mixin;

import com.yd2.access.WardenReworkAccess;
import com.yd2.entity.util.YdlMobActionUtil;
import com.yd2.ydtwo.advancement.ModAdvancementTriggers;
import com.yd2.ydtwo.config.YDTwoCommonConfig;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.VibrationParticleOption;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every non-static field belongs to one Warden instance. Fields ending in Server are written only
 * in branches where level.f_46443_ is false. Fields ending in Client are set by handleEntityEvent
 * and counted down in the f_46443_ branch of the tick tail. Nothing copies one set into the other,
 * so client timing depends only on the event bytes and the shared constants.
 */
@Mixin(Warden.class)
public abstract class WardenReworkMixin implements WardenReworkAccess {

    // ================= Warden core tuning =================
    @Unique
    private static final double YDL_WARDEN_ARMOR = 15.0D;

    /**
     * Only ever set to true, at the end of ydl$applyWardenHealthNerf. The tick head calls that
     * method on every server tick, and this flag limits the health and armor rewrite to one run
     * per instance.
     */
    @Unique
    private boolean ydl$healthNerfAppliedServer = false;

    // ================= Warden Battlecry =================
    @Unique
    private static final byte YDL_EVENT_BATTLECRY = (byte) 91;
    @Unique
    private static final int BATTLECRY_TOTAL_TICKS = Math.round(65.0F);

    @Unique
    private static final UUID YDL_SUSPICIOUS_SPEED_MODIFIER_UUID = UUID.fromString("ad0e4a31-7c69-4e61-96cb-4a6887e2e246");

    @Unique
    private static final String YDL_SUSPICIOUS_SPEED_MODIFIER_NAME = "YDL suspicious running speed";

    /**
     * True between ydl$beginUndergroundSilence and ydl$endUndergroundSilence. It stops a second
     * begin call from overwriting the saved value with the true value that the first call forced.
     */
    @Unique
    private boolean ydl$undergroundSilenceActiveServer = false;

    /**
     * The m_20067_ value read on the first begin call; ydl$endUndergroundSilence passes it back to
     * m_20225_.
     */
    @Unique
    private boolean ydl$wasSilentBeforeUndergroundServer = false;

    /**
     * Applied with MULTIPLY_TOTAL, which multiplies the total by one plus this amount, so movement
     * speed is 2.4 times its usual value while the modifier is present.
     */
    @Unique
    private static final double YDL_SUSPICIOUS_SPEED_BONUS = 1.40D;

    // ================= Warden Suspicious State =================
    @Unique
    private static final int SUSPICIOUS_TIMEOUT_TICKS = 20 * 20;

    @Unique
    private static final double SUSPICIOUS_SOUND_ARRIVE_DISTANCE_SQR = 2.75D * 2.75D;

    // ================= Warden Melee =================

    @Unique
    private static final byte YDL_EVENT_LEFT_SWIPE = (byte) 80;

    @Unique
    private static final byte YDL_EVENT_RIGHT_SWIPE = (byte) 81;

    @Unique
    private static final byte YDL_EVENT_SLAM = (byte) 82;

    @Unique
    private static final byte YDL_EVENT_NOVELTY = (byte) 83;
    @Unique
    private static final byte YDL_EVENT_ECHO_ROAR = (byte) 84;

    @Unique
    private static final byte YDL_EVENT_FAKE_DIG = (byte) 85;
    @Unique
    private static final byte YDL_EVENT_COMBAT_DIG = (byte) 86;
    @Unique
    private static final byte YDL_EVENT_COMBAT_EMERGE = (byte) 87;
    @Unique
    private static final byte VANILLA_ATTACK_EVENT = (byte) 4;

    @Unique
    private static final byte VANILLA_SONIC_BOOM_EVENT = (byte) 62;

    @Unique
    private static final double YDL_SWIPE_START_REACH = 2.75D;

    @Unique
    private static final double YDL_SLAM_START_REACH = 3.25D;

    @Unique
    private static final double YDL_ATTACK_CONE_REACH = 3.15D;

    @Unique
    private static final double YDL_ATTACK_CONE_BASE_HALF_WIDTH = 1.45D;

    @Unique
    private static final double YDL_ATTACK_CONE_END_HALF_WIDTH = 2.35D;

    @Unique
    private static final double YDL_ATTACK_CONE_DOWN = 2.0D;


    @Unique
    private static final double YDL_ATTACK_CONE_UP = 2.6D;

    @Unique
    private static final float YDL_ATTACK_TARGET_TURN_PER_TICK = 35.0F;

    @Unique
    private static final int YDL_ATTACK_EXTRA_COOLDOWN_TICKS = 4;

    @Unique
    private static final int ATTACK_NONE = 0;
    @Unique
    private static final int ATTACK_LEFT_SWIPE = 1;
    @Unique
    private static final int ATTACK_RIGHT_SWIPE = 2;
    @Unique
    private static final int ATTACK_SLAM = 3;

    @Unique
    private static final int SWIPE_TOTAL_TICKS = Math.round(30.0F);

    @Unique
    private static final int SLAM_TOTAL_TICKS = Math.round(35.8F);

    @Unique
    private static final int SWIPE_START_TICK = Math.round(10.8F);

    @Unique
    private static final int SWIPE_END_TICK = Math.round(16.0F);

    @Unique
    private static final int SLAM_HIT_TICK = Math.round(17.6F);

    // Novelty rolls every 10 seconds while the Warden has no valid target.
    @Unique
    private static final int NOVELTY_TOTAL_TICKS = Math.round(80.0F);

    @Unique
    private static final int NOVELTY_CHECK_INTERVAL_TICKS = 200;

    // Echolocation roar: an expanding ring that marks the targets it reaches.
    @Unique
    private static final int ECHO_ROAR_TOTAL_TICKS = Math.round(65.0F);

    @Unique
    private static final int ECHO_ROAR_BLAST_TICK = 20;

    @Unique
    private static final int ECHO_ROAR_COOLDOWN_TICKS = 300;

    @Unique
    private static final int ECHO_ROAR_CANT_REACH_TICKS = 60;

    @Unique
    private static final int ECHO_ROAR_MEMORY_TICKS = 200;

    @Unique
    private static final int ECHO_ROAR_EFFECT_TICKS = 100;

    @Unique
    private static final double ECHO_ROAR_RADIUS = 30.0D;
    @Unique
    private static final byte VANILLA_TENDRIL_EVENT = (byte) 61;
    @Unique
    private static final int ECHO_ROAR_MELEE_CHAIN_REQUIRED = 3;
    @Unique
    private static final double ECHO_ROAR_CLOSE_KNOCKBACK_RADIUS = 15.0D;
    /**
     * Targets whose center is within 15 blocks of the roar center (225 squared) take
     * ECHO_ROAR_CLOSE_DAMAGE and the knockback below when the ring marks them.
     */
    @Unique
    private static final double ECHO_ROAR_CLOSE_KNOCKBACK_RADIUS_SQR = ECHO_ROAR_CLOSE_KNOCKBACK_RADIUS * ECHO_ROAR_CLOSE_KNOCKBACK_RADIUS;
    @Unique
    private static final float ECHO_ROAR_CLOSE_DAMAGE = 5.0F;
    @Unique
    private static final double ECHO_ROAR_CLOSE_KNOCKBACK_HORIZONTAL = 1.35D;
    @Unique
    private static final double ECHO_ROAR_CLOSE_KNOCKBACK_UP = 0.35D;
    @Unique
    private static final int ECHO_VIBRATION_MIN_TRAVEL_TICKS = 8;
    @Unique
    private static final int ECHO_VIBRATION_MAX_TRAVEL_TICKS = 36;
    @Unique
    private static final int ECHO_ROAR_RING_TRAVEL_TICKS = Math.round(21.400002F);
    @Unique
    private static final double ECHO_ROAR_RING_START_RADIUS = 0.2D;
    @Unique
    private static final double ECHO_ROAR_RING_END_RADIUS = ECHO_ROAR_RADIUS;
    @Unique
    private static final double ECHO_ROAR_RING_TARGET_PADDING = 0.9D;

    // Reworked sonic boom: windup, locked aim, then a burst followed by three travelling rings.
    @Unique
    private static final byte YDL_EVENT_REWORKED_SONIC_BOOM = (byte) 89;
    @Unique
    private static final byte YDL_EVENT_STAGGER = (byte) 90;

    @Unique
    private static final int REWORKED_SONIC_BOOM_TOTAL_TICKS = Math.round(90.0F);

    @Unique
    private static final int REWORKED_SONIC_BOOM_WINDUP_TICKS = Math.round(40.0F);
    @Unique
    private static final int REWORKED_SONIC_BOOM_COOLDOWN_TICKS = 300;

    @Unique
    private static final double REWORKED_SONIC_BOOM_MAX_RANGE = 30.0D;
    @Unique
    private static final double REWORKED_SONIC_BOOM_MIN_START_DISTANCE_SQR = 5.0D * 5.0D;
    @Unique
    private static final float REWORKED_SONIC_BOOM_DAMAGE = 7.0F;

    @Unique
    private static final float REWORKED_SONIC_BOOM_BURST_DAMAGE = 7.0F;

    @Unique
    private static final double REWORKED_SONIC_BOOM_KNOCKBACK = 2.5D;

    @Unique
    private static final int REWORKED_SONIC_BOOM_RING_COUNT = 3;
    @Unique
    private static final int REWORKED_SONIC_BOOM_RING_TRAVEL_TICKS = Math.round(15.0F);

    @Unique
    private static final int REWORKED_SONIC_BOOM_RING_0_START_TICK = REWORKED_SONIC_BOOM_WINDUP_TICKS + Math.round(10.0F);

    @Unique
    private static final int REWORKED_SONIC_BOOM_RING_1_START_TICK = REWORKED_SONIC_BOOM_WINDUP_TICKS + Math.round(16.0F);

    @Unique
    private static final int REWORKED_SONIC_BOOM_RING_2_START_TICK = REWORKED_SONIC_BOOM_WINDUP_TICKS + Math.round(22.0F);

    @Unique
    private static final int REWORKED_SONIC_BOOM_LAST_RING_END_TICK = REWORKED_SONIC_BOOM_RING_2_START_TICK + REWORKED_SONIC_BOOM_RING_TRAVEL_TICKS;

    @Unique
    private static final double REWORKED_SONIC_BOOM_RING_START_DISTANCE = 0.25D;
    @Unique
    private static final double REWORKED_SONIC_BOOM_RING_END_DISTANCE = REWORKED_SONIC_BOOM_MAX_RANGE;
    @Unique
    private static final float REWORKED_SONIC_BOOM_RING_DAMAGE = REWORKED_SONIC_BOOM_DAMAGE / 3.0F;
    @Unique
    private static final double REWORKED_SONIC_BOOM_RING_KNOCKBACK = REWORKED_SONIC_BOOM_KNOCKBACK / 3.0D;
    @Unique
    private static final double REWORKED_SONIC_BOOM_HIT_RADIUS = 1.50D;

    @Unique
    private static final int REWORKED_SONIC_BOOM_BURST_TRAVEL_TICKS = REWORKED_SONIC_BOOM_RING_TRAVEL_TICKS;

    @Unique
    private static final double REWORKED_SONIC_BOOM_BURST_START_DISTANCE = 0.75D;
    @Unique
    private static final double REWORKED_SONIC_BOOM_BURST_END_DISTANCE = REWORKED_SONIC_BOOM_MAX_RANGE;
    @Unique
    private static final int STAGGER_TOTAL_TICKS = Math.round(130.0F);

    @Unique
    private static final int STAGGER_SECOND_SOUND_TICK = Math.round(70.0F);
    @Unique
    private static final float STAGGER_INTERRUPT_PLAYER_DAMAGE_REQUIRED = 10.0F;

    @Unique
    private static final float STAGGER_INTERRUPT_MOB_DAMAGE_REQUIRED = 50.0F;
    @Unique
    private static final int FAKE_DIG_TOTAL_TICKS = Math.round(100.0F);

    @Unique
    private static final int COMBAT_DIG_TOTAL_TICKS = Math.round(60.0F);
    @Unique
    private static final int FAKE_DIG_EMERGE_WAIT_TICKS = 60;
    @Unique
    private static final int COMBAT_DIG_EMERGE_WAIT_TICKS = 40;
    @Unique
    private static final int COMBAT_EMERGE_TOTAL_TICKS = Math.round(70.834F);
    @Unique
    private static final int COMBAT_DIG_COOLDOWN_TICKS = 200;
    @Unique
    private static final byte YDL_EVENT_COMBAT_EMERGE_HIDE = (byte) 88;
    @Unique
    private static final double COMBAT_DIG_MIN_DISTANCE_SQR = 8.0D * 8.0D;
    @Unique
    private static final double COMBAT_EMERGE_FRONT_DISTANCE = 2.0D;
    @Unique
    private static final double COMBAT_EMERGE_RING_HALF_SIZE = 2.5D;

    @Unique
    private boolean ydl$deathLockedServer = false;

    @Unique
    private float ydl$deathYRotServer = 0.0F;

    @Unique
    private float ydl$deathXRotServer = 0.0F;

    @Unique
    private float ydl$deathBodyRotServer = 0.0F;

    @Unique
    private float ydl$deathHeadRotServer = 0.0F;

    @Unique
    private int ydl$combatEmergeRevealDelayServer = 0;

    @Unique
    private boolean ydl$firstCombatEmergeDoneServer = false;

    @Unique
    private boolean ydl$firstAmbushQueuedServer = false;

    @Unique
    private int ydl$firstAmbushTargetIdServer = -1;

    @Unique
    private int ydl$combatDigCooldownServer = 0;

    @Unique
    private boolean ydl$suspiciousStateServer = false;

    @Unique
    private int ydl$suspiciousTicksServer = 0;

    @Unique
    private int ydl$suspiciousRandomWalkCooldownServer = 0;

    @Unique
    private BlockPos ydl$suspiciousInvestigatePosServer = null;

    @Unique
    private boolean ydl$enterSuspiciousIfEchoFindsNothingServer = false;

    @Unique
    private boolean ydl$suspiciousEchoRoarServer = false;

    @Unique
    private boolean ydl$echoRoarFoundTargetServer = false;

    @Unique
    private int ydl$fakeDigTicksServer = 0;

    @Unique
    private int ydl$fakeDigAgeServer = 0;

    @Unique
    private int ydl$combatDigTicksServer = 0;

    @Unique
    private int ydl$combatDigAgeServer = 0;

    @Unique
    private int ydl$combatEmergeWaitTicksServer = 0;

    @Unique
    private int ydl$combatEmergeTicksServer = 0;

    @Unique
    private int ydl$combatEmergeAgeServer = 0;

    @Unique
    private boolean ydl$combatEmergeImpactDoneServer = false;

    @Unique
    private boolean ydl$combatEmergeHitSomethingServer = false;

    @Unique
    private int ydl$combatEmergeBestHitTargetIdServer = -1;

    @Unique
    private int ydl$pendingCombatEmergeTargetIdServer = -1;

    @Unique
    private int ydl$echoSensorPulseDelayServer = -1;
    @Unique
    private int ydl$attackCooldownServer = 0;
    @Unique
    private int ydl$meleeChainCountServer = 0;

    @Unique
    private int ydl$meleeChainTargetIdServer = -1;
    @Unique
    private int ydl$attackIdServer = ATTACK_NONE;

    @Unique
    private int ydl$attackTicksServer = 0;

    @Unique
    private int ydl$attackAgeServer = 0;

    /**
     * Entity id of the attack target, used in preference to m_5448_ when turning during the
     * attack.
     */
    @Unique
    private int ydl$attackTargetIdServer = -1;

    /**
     * Makes the slam hitbox fire only once per slam, because the age test stays true after age 18.
     */
    @Unique
    private boolean ydl$slamHitDone = false;

    @Unique
    private int ydl$attackIdClient = ATTACK_NONE;

    @Unique
    private int ydl$attackTicksClient = 0;

    @Unique
    private int ydl$attackTotalTicksClient = 0;

    @Unique
    private int ydl$noveltyCooldownServer = NOVELTY_CHECK_INTERVAL_TICKS;

    @Unique
    private int ydl$noveltyTicksServer = 0;

    @Unique
    private int ydl$noveltyTicksClient = 0;

    @Unique
    private int ydl$echoRoarCooldownServer = 0;

    @Unique
    private int ydl$echoRoarTicksServer = 0;

    @Unique
    private int ydl$echoRoarAgeServer = 0;

    @Unique
    private int ydl$echoRoarCantReachTicksServer = 0;

    @Unique
    private boolean ydl$echoRoarBlastDone = false;

    @Unique
    private int ydl$echoRoarTicksClient = 0;

    @Unique
    private int ydl$echoRoarTotalTicksClient = 0;

    /**
     * This and the other sequence fields increase on every start event and are never reset. Their
     * value changes with each new start even when the previous countdown has not reached zero.
     */
    @Unique
    private int ydl$echoRoarSequenceClient = 0;

    @Unique
    private int ydl$fakeDigTicksClient = 0;

    @Unique
    private int ydl$fakeDigTotalTicksClient = 0;

    @Unique
    private int ydl$combatDigTicksClient = 0;

    @Unique
    private int ydl$combatDigTotalTicksClient = 0;

    @Unique
    private int ydl$combatEmergeTicksClient = 0;

    @Unique
    private int ydl$combatEmergeTotalTicksClient = 0;

    @Unique
    private int ydl$sonicBoomCooldownServer = 0;

    @Unique
    private int ydl$sonicBoomTicksServer = 0;

    @Unique
    private int ydl$sonicBoomAgeServer = 0;

    @Unique
    private int ydl$sonicBoomTargetIdServer = -1;

    @Unique
    private boolean ydl$sonicBoomDirectionLockedServer = false;

    @Unique
    private Vec3 ydl$sonicBoomOriginServer = Vec3.f_82478_;

    @Unique
    private Vec3 ydl$sonicBoomDirectionServer = Vec3.f_82478_;

    @Unique
    private double ydl$sonicBoomLastSweepDistanceServer = 0.0D;

    @Unique
    private float ydl$sonicBoomWindupPlayerDamageTakenServer = 0.0F;

    @Unique
    private float ydl$sonicBoomWindupMobDamageTakenServer = 0.0F;

    @Unique
    private int ydl$sonicBoomTicksClient = 0;

    @Unique
    private int ydl$sonicBoomTotalTicksClient = 0;

    @Unique
    private int ydl$sonicBoomSequenceClient = 0;

    @Unique
    private int ydl$staggerTicksServer = 0;

    @Unique
    private int ydl$staggerAgeServer = 0;

    @Unique
    private boolean ydl$staggerFromSonicBoomServer = false;

    @Unique
    private int ydl$staggerTicksClient = 0;

    @Unique
    private int ydl$staggerTotalTicksClient = 0;

    @Unique
    private int ydl$staggerSequenceClient = 0;
    @Unique
    private int ydl$battlecryTicksServer = 0;

    @Unique
    private int ydl$battlecryAgeServer = 0;

    @Unique
    private int ydl$battlecryTargetIdServer = -1;

    @Unique
    private int ydl$lastBattlecryTargetIdServer = -1;

    @Unique
    private int ydl$battlecryTicksClient = 0;

    @Unique
    private int ydl$battlecryTotalTicksClient = 0;
    @Unique
    private final IntOpenHashSet ydl$hitThisSonicBoom = new IntOpenHashSet();

    @Unique
    private final IntOpenHashSet ydl$hitThisAttack = new IntOpenHashSet();

    @Unique
    private final IntOpenHashSet ydl$hitThisSonicBoomBurst = new IntOpenHashSet();

    @Unique
    private final Int2LongOpenHashMap ydl$echoKnownUntilById = new Int2LongOpenHashMap();

    @Unique
    private final IntOpenHashSet ydl$hitThisEchoRoar = new IntOpenHashSet();

    @Unique
    private final IntOpenHashSet ydl$sonicBoomWindupDarknessApplied = new IntOpenHashSet();

    @Unique
    private final IntOpenHashSet ydl$sonicBoomWindupDarknessHadBefore = new IntOpenHashSet();

    @Unique
    private static final EntityDataAccessor<Integer> YDL_ATTACK_TARGET_ID =
            SynchedEntityData.m_135353_(Warden.class, EntityDataSerializers.f_135028_);

    @Unique
    private static final EntityDataAccessor<Float> YDL_SONIC_BOOM_DIR_X =
            SynchedEntityData.m_135353_(Warden.class, EntityDataSerializers.f_135029_);

    @Unique
    private static final EntityDataAccessor<Float> YDL_SONIC_BOOM_DIR_Y =
            SynchedEntityData.m_135353_(Warden.class, EntityDataSerializers.f_135029_);

    @Unique
    private static final EntityDataAccessor<Boolean> YDL_SUSPICIOUS_STATE =
            SynchedEntityData.m_135353_(Warden.class, EntityDataSerializers.f_135035_);

    @Unique
    private static final EntityDataAccessor<Float> YDL_SONIC_BOOM_DIR_Z =
            SynchedEntityData.m_135353_(Warden.class, EntityDataSerializers.f_135029_);

    @Inject(method = "defineSynchedData()V", at = @At("TAIL"), require = 1)
    private void ydl$defineWardenReworkSyncedData(CallbackInfo ci) {
        Warden self = (Warden) (Object) this;
        self.m_20088_().m_135372_(YDL_ATTACK_TARGET_ID, -1);
        self.m_20088_().m_135372_(YDL_SUSPICIOUS_STATE, false);
        self.m_20088_().m_135372_(YDL_SONIC_BOOM_DIR_X, 0.0F);
        self.m_20088_().m_135372_(YDL_SONIC_BOOM_DIR_Y, 0.0F);
        self.m_20088_().m_135372_(YDL_SONIC_BOOM_DIR_Z, 1.0F);
    }

    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void ydl$debugConstructor(EntityType<? extends Monster> type, Level level, CallbackInfo ci) {
        if (!level.f_46443_) {
            System.out.println("[YDL DEBUG] WardenReworkMixin applied");
        }
    }

    @Inject(method = "handleEntityEvent(B)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void ydl$handleCustomWardenEvents(byte id, CallbackInfo ci) {
        if (id == VANILLA_ATTACK_EVENT || id == VANILLA_SONIC_BOOM_EVENT) {
            // 原版近战与音波事件全部吞掉；由自定义动画和自定义攻击替代。
            ci.cancel();
            return;
        }

        // Both swipes and the slam zero the novelty and roar countdowns, so only one action
        // animation counts down at a time.
        if (id == YDL_EVENT_LEFT_SWIPE) {
            ydl$attackIdClient = ATTACK_LEFT_SWIPE;
            ydl$attackTicksClient = SWIPE_TOTAL_TICKS;
            ydl$attackTotalTicksClient = SWIPE_TOTAL_TICKS;
            ydl$noveltyTicksClient = 0;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
            return;
        }

        if (id == YDL_EVENT_RIGHT_SWIPE) {
            ydl$attackIdClient = ATTACK_RIGHT_SWIPE;
            ydl$attackTicksClient = SWIPE_TOTAL_TICKS;
            ydl$attackTotalTicksClient = SWIPE_TOTAL_TICKS;
            ydl$noveltyTicksClient = 0;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
            return;
        }

        if (id == YDL_EVENT_SLAM) {
            ydl$attackIdClient = ATTACK_SLAM;
            ydl$attackTicksClient = SLAM_TOTAL_TICKS;
            ydl$attackTotalTicksClient = SLAM_TOTAL_TICKS;
            ydl$noveltyTicksClient = 0;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
            return;
        }

        // Novelty and the roar both cancel any running attack animation.
        if (id == YDL_EVENT_NOVELTY) {
            ydl$noveltyTicksClient = NOVELTY_TOTAL_TICKS;
            ydl$attackTicksClient = 0;
            ydl$attackIdClient = ATTACK_NONE;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
            return;
        }

        if (id == YDL_EVENT_ECHO_ROAR) {
            ydl$echoRoarTicksClient = ECHO_ROAR_TOTAL_TICKS;
            ydl$echoRoarTotalTicksClient = ECHO_ROAR_TOTAL_TICKS;
            ydl$echoRoarSequenceClient++;
            ydl$attackTicksClient = 0;
            ydl$attackIdClient = ATTACK_NONE;
            ydl$attackTotalTicksClient = 0;
            ydl$noveltyTicksClient = 0;
            ci.cancel();
            return;
        }

        if (id == YDL_EVENT_FAKE_DIG) {
            ydl$fakeDigTicksClient = FAKE_DIG_TOTAL_TICKS;
            ydl$fakeDigTotalTicksClient = FAKE_DIG_TOTAL_TICKS;
            ydl$combatDigTicksClient = 0;
            ydl$combatEmergeTicksClient = 0;
            ydl$attackTicksClient = 0;
            ydl$attackIdClient = ATTACK_NONE;

            ydl$noveltyTicksClient = 0;

            ydl$echoRoarTicksClient = 0;

            ci.cancel();

            return;

        }

        if (id == YDL_EVENT_COMBAT_DIG) {

            ydl$combatDigTicksClient = COMBAT_DIG_TOTAL_TICKS;

            ydl$combatDigTotalTicksClient = COMBAT_DIG_TOTAL_TICKS;

            ydl$fakeDigTicksClient = 0;

            ydl$combatEmergeTicksClient = 0;

            ydl$attackTicksClient = 0;

            ydl$attackIdClient = ATTACK_NONE;

            ydl$noveltyTicksClient = 0;

            ydl$echoRoarTicksClient = 0;

            ci.cancel();

            return;

        }

        // Zeroes every action countdown this branch covers and calls m_6842_(true), matching the
        // server call in ydl$beginCombatEmergeWait.
        if (id == YDL_EVENT_COMBAT_EMERGE_HIDE) {

            Warden self = (Warden) (Object) this;

            self.m_6842_(true);

            ydl$fakeDigTicksClient = 0;

            ydl$combatDigTicksClient = 0;

            ydl$combatEmergeTicksClient = 0;

            ydl$attackTicksClient = 0;

            ydl$attackIdClient = ATTACK_NONE;

            ydl$noveltyTicksClient = 0;

            ydl$echoRoarTicksClient = 0;

            ci.cancel();

            return;

        }

        // ydl$resetClientInterpolation copies the current position and rotations into the f_19854_
        // to f_20886_ fields before m_6842_(false) runs. ydl$startCombatEmergeServer does the same
        // for position on the server.
        if (id == YDL_EVENT_COMBAT_EMERGE) {

            Warden self = (Warden) (Object) this;

            ydl$resetClientInterpolation(self);

            self.m_6842_(false);

            ydl$combatEmergeTicksClient = COMBAT_EMERGE_TOTAL_TICKS;

            ydl$combatEmergeTotalTicksClient = COMBAT_EMERGE_TOTAL_TICKS;

            ydl$fakeDigTicksClient = 0;

            ydl$combatDigTicksClient = 0;

            ydl$attackTicksClient = 0;

            ydl$attackIdClient = ATTACK_NONE;

            ydl$noveltyTicksClient = 0;

            ydl$echoRoarTicksClient = 0;

            ci.cancel();

            return;

        }




        // The battlecry, boom and stagger branches reset every other client countdown, including
        // each other's, but leave the sequence counters alone.
        if (id == YDL_EVENT_BATTLECRY) {
            ydl$battlecryTicksClient = BATTLECRY_TOTAL_TICKS;
            ydl$battlecryTotalTicksClient = BATTLECRY_TOTAL_TICKS;
            ydl$sonicBoomTicksClient = 0;
            ydl$sonicBoomTotalTicksClient = 0;
            ydl$staggerTicksClient = 0;
            ydl$staggerTotalTicksClient = 0;
            ydl$fakeDigTicksClient = 0;
            ydl$combatDigTicksClient = 0;
            ydl$combatEmergeTicksClient = 0;
            ydl$attackTicksClient = 0;
            ydl$attackIdClient = ATTACK_NONE;
            ydl$attackTotalTicksClient = 0;
            ydl$noveltyTicksClient = 0;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
            return;
        }

        if (id == YDL_EVENT_REWORKED_SONIC_BOOM) {
            ydl$sonicBoomTicksClient = REWORKED_SONIC_BOOM_TOTAL_TICKS;
            ydl$sonicBoomTotalTicksClient = REWORKED_SONIC_BOOM_TOTAL_TICKS;
            ydl$sonicBoomSequenceClient++;
            ydl$staggerTicksClient = 0;
            ydl$staggerTotalTicksClient = 0;
            ydl$fakeDigTicksClient = 0;
            ydl$combatDigTicksClient = 0;
            ydl$combatEmergeTicksClient = 0;
            ydl$attackTicksClient = 0;
            ydl$attackIdClient = ATTACK_NONE;
            ydl$attackTotalTicksClient = 0;
            ydl$noveltyTicksClient = 0;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
            return;
        }

        if (id == YDL_EVENT_STAGGER) {
            ydl$staggerTicksClient = STAGGER_TOTAL_TICKS;
            ydl$staggerTotalTicksClient = STAGGER_TOTAL_TICKS;
            ydl$staggerSequenceClient++;
            ydl$sonicBoomTicksClient = 0;
            ydl$sonicBoomTotalTicksClient = 0;
            ydl$fakeDigTicksClient = 0;
            ydl$combatDigTicksClient = 0;
            ydl$combatEmergeTicksClient = 0;
            ydl$attackTicksClient = 0;
            ydl$attackIdClient = ATTACK_NONE;
            ydl$attackTotalTicksClient = 0;
            ydl$noveltyTicksClient = 0;
            ydl$echoRoarTicksClient = 0;
            ci.cancel();
        }
    }

    @Inject(method = "doHurtTarget(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void ydl$replaceWardenAttack(Entity target, CallbackInfoReturnable<Boolean> cir) {
        Warden self = (Warden) (Object) this;
        if (self.m_9236_().f_46443_) {
            cir.setReturnValue(true);
            return;
        }

        // While roaring, vanilla melee is swallowed.
        if (ydl$echoRoarTicksServer > 0) {
            cir.setReturnValue(true);
            return;
        }

        if (!(target instanceof LivingEntity living) || !living.m_6084_()) {
            cir.setReturnValue(false);
            return;
        }

        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            cir.setReturnValue(false);
            return;
        }

        if (ydl$attackTicksServer > 0 || ydl$attackCooldownServer > 0) {
            cir.setReturnValue(true);
            return;
        }

        // The attack kind is rolled before the reach test. A slam gets 3.25 reach and a swipe
        // 2.75, so a target 3.0 blocks away horizontally is attacked only when the slam is rolled.
        int attackId = ydl$pickAttack(self);
        if (!ydl$isTargetCloseEnoughToStartAttack(self, living, attackId)) {
            cir.setReturnValue(false);
            return;
        }

        ydl$startAttack(serverLevel, self, living, attackId);
        cir.setReturnValue(true);
    }

    @Inject(method = "tick()V", at = @At("HEAD"), require = 1)
    private void ydl$lockMovementDuringCustomActions(CallbackInfo ci) {
        Warden self = (Warden) (Object) this;
        if (!self.m_9236_().f_46443_) {
            ydl$applyWardenHealthNerf(self);
        }
        if (!self.m_9236_().f_46443_ && (self.f_20919_ > 0 || self.m_21224_())) {
            ydl$startWardenDeathLockServer();
            ydl$freezeDeathServer(self);
            return;
        }
        if (self.m_9236_().f_46443_) {
            return;
        }

        // Novelty only pins the Warden while it has no live target, so a target that appears
        // mid-novelty frees movement at once.
        boolean noveltyLocked = ydl$noveltyTicksServer > 0 && (self.m_5448_() == null || !self.m_5448_().m_6084_());
        if (ydl$attackTicksServer > 0 || ydl$battlecryTicksServer > 0 || ydl$echoRoarTicksServer > 0 || ydl$sonicBoomTicksServer > 0 || ydl$staggerTicksServer > 0 || ydl$isFakeDigOrCombatEmergeActiveServer() || noveltyLocked) {
            self.m_21573_().m_26573_();
            self.m_21570_(0.0F);
            self.m_21564_(0.0F);
            Vec3 motion = self.m_20184_();
            self.m_20334_(0.0D, motion.f_82480_, 0.0D);
        }
    }


    @Inject(method = "tick()V", at = @At("TAIL"), require = 1)
    private void ydl$tickWardenRework(CallbackInfo ci) {
        Warden self = (Warden) (Object) this;
        Level level = self.m_9236_();

        if (level.f_46443_ && (self.f_20919_ > 0 || self.m_21224_())) {
            return;
        }

        if (level.f_46443_) {
            ydl$tickClientActionFacing(self);
            if (ydl$battlecryTicksClient > 0) {
                ydl$battlecryTicksClient--;
                if (ydl$battlecryTicksClient <= 0) ydl$battlecryTotalTicksClient = 0;
            }

            if (ydl$sonicBoomTicksClient > 0) {
                ydl$sonicBoomTicksClient--;
                if (ydl$sonicBoomTicksClient <= 0) {
                    ydl$sonicBoomTotalTicksClient = 0;
                }
            }

            if (ydl$staggerTicksClient > 0) {
                ydl$staggerTicksClient--;
                if (ydl$staggerTicksClient <= 0) {
                    ydl$staggerTotalTicksClient = 0;
                }
            }

            if (ydl$fakeDigTicksClient > 0) {
                ydl$fakeDigTicksClient--;

                if (ydl$fakeDigTicksClient <= 0) {

                    ydl$fakeDigTotalTicksClient = 0;

                }

            }

            if (ydl$combatDigTicksClient > 0) {

                ydl$combatDigTicksClient--;

                if (ydl$combatDigTicksClient <= 0) {

                    ydl$combatDigTotalTicksClient = 0;

                }

            }

            if (ydl$combatEmergeTicksClient > 0) {

                ydl$combatEmergeTicksClient--;

                if (ydl$combatEmergeTicksClient <= 0) {

                    ydl$combatEmergeTotalTicksClient = 0;

                }

            }


            if (ydl$attackTicksClient > 0) {
                ydl$attackTicksClient--;
                if (ydl$attackTicksClient <= 0) {
                    ydl$attackIdClient = ATTACK_NONE;
                    ydl$attackTotalTicksClient = 0;
                }
            }
            if (ydl$noveltyTicksClient > 0) {
                ydl$noveltyTicksClient--;
            }

            if (ydl$echoRoarTicksClient > 0) {
                ydl$echoRoarTicksClient--;
                if (ydl$echoRoarTicksClient <= 0) {
                    ydl$echoRoarTotalTicksClient = 0;
                }
            }
            return;
        }

        // The death check is repeated here so that no action handler runs once f_20919_ is
        // positive or m_21224_ is true.
        if (self.f_20919_ > 0 || self.m_21224_()) {
            ydl$startWardenDeathLockServer();
            ydl$freezeDeathServer(self);
            return;
        }

        // Removes expired and no-longer-valid entries before any handler reads echo knowledge this
        // tick.
        ydl$cleanupEchoKnownTargets(self);

        // Stagger 是最高优先级服务端动作，打断音爆后由它全权接管控制。
        if (ydl$staggerTicksServer > 0) {
            ydl$tickStaggerServer(self);
            return;
        }

        if (ydl$battlecryTicksServer > 0) {
            ydl$tickBattlecryServer(self);
            return;
        }

        if (ydl$sonicBoomTicksServer > 0) {
            ydl$tickReworkedSonicBoomServer(self);
            return;
        }

        if (ydl$echoRoarTicksServer > 0) {
            ydl$tickEchoRoarServer(self);
            return;
        }

        if (ydl$fakeDigTicksServer > 0) {
            ydl$tickFakeDigServer(self);
            return;
        }

        if (ydl$combatDigTicksServer > 0) {
            ydl$tickCombatDigServer(self);
            return;
        }

        if (ydl$combatEmergeWaitTicksServer > 0) {
            ydl$tickCombatEmergeWaitServer(self);
            return;
        }

        if (ydl$combatEmergeRevealDelayServer > 0) {

            ydl$tickCombatEmergeRevealDelayServer(self);

            return;

        }

        if (ydl$combatEmergeTicksServer > 0) {

            ydl$tickCombatEmergeServer(self);

            return;

        }


        // 攻击动画期间由攻击 tick 接管。
        if (ydl$attackTicksServer > 0) {
            ydl$tickAttackServer(self);
            return;
        }

        // Suspicious 期间不播放 Novelty。
        if (ydl$suspiciousStateServer) {
            return;
        }

        ydl$tickNoveltyServer(self);
    }

    @Inject(method = "customServerAiStep()V", at = @At("HEAD"), cancellable = true, require = 1)
    private void ydl$startCustomAttackBeforeBrain(CallbackInfo ci) {
        Warden self = (Warden) (Object) this;
        if (self.f_20919_ > 0 || self.m_21224_()) {
            ydl$startWardenDeathLockServer();
            ydl$freezeDeathServer(self);
            ci.cancel();
            return;
        }
        if (ydl$combatDigCooldownServer > 0) {
            ydl$combatDigCooldownServer--;
        }
        if (ydl$attackCooldownServer > 0) {
            ydl$attackCooldownServer--;
        }
        if (ydl$echoRoarCooldownServer > 0) {
            ydl$echoRoarCooldownServer--;
        }
        if (ydl$sonicBoomCooldownServer > 0) {
            ydl$sonicBoomCooldownServer--;
        }
        ydl$keepVanillaSniffAndSonicDisabled(self);

        if (ydl$isFakeDigOrCombatEmergeActiveServer() || ydl$battlecryTicksServer > 0 || ydl$echoRoarTicksServer > 0 || ydl$sonicBoomTicksServer > 0 || ydl$staggerTicksServer > 0 || ydl$attackTicksServer > 0) {
            ci.cancel();
            return;
        }

        // Suspicious 期间只走 Suspicious tick，不尝试其他动作。
        if (ydl$suspiciousStateServer) {
            // Only the suspicious tick decides what happens. The Brain still runs afterwards
            // unless that tick started a roar.
            boolean startedRoar = ydl$tickSuspiciousServer(self);
            if (startedRoar) {
                ci.cancel();
            }
            return;
        }

        // Battlecry 优先级高于第一仇恨掘地、普攻、Echolocation、音波三连、掘地攻击；进入蓄力时直接接管并取消 Brain。
        if (ydl$tryStartBattlecry(self)) {
            ci.cancel();
            return;
        }

        // 第一仇恨目标必须使用地面钻入出现；这套优先级高于普通近战、Echolocation、音波和普通掘地攻击。
        if (ydl$tryStartFirstTargetFakeDig(self)) {
            ci.cancel();
            return;
        }

        // Echolocation before ranged sonic boom; cancel Brain if it starts.
        if (ydl$tryStartEcholocationRoar(self)) {
            ci.cancel();
            return;
        }

        // 三段音爆优先于普通掘地攻击。
        if (ydl$tryStartReworkedSonicBoom(self)) {
            ci.cancel();
            return;
        }

        if (ydl$tryStartCombatDigAttack(self)) {
            ci.cancel();
            return;
        }

        // Otherwise try a melee attack and let the Brain run.
        ydl$tryStartCustomAttackFromTick(self);
    }


    @Inject(method = "customServerAiStep()V", at = @At("TAIL"), require = 1)
    private void ydl$disableSniffAndSonic(CallbackInfo ci) {
        Warden self = (Warden) (Object) this;
        ydl$keepVanillaSniffAndSonicDisabled(self);
    }

    @Inject(method = "playStepSound(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void ydl$cancelVanillaWardenStepSound(BlockPos pos, BlockState state, CallbackInfo ci) {
        ci.cancel();
    }

    @Unique
    private void ydl$keepVanillaSniffAndSonicDisabled(Warden self) {
        // Keep vanilla sniffing and sonic boom disabled every AI step.
        self.m_6274_().m_21936_(MemoryModuleType.f_217785_);
        self.m_6274_().m_21882_(MemoryModuleType.f_217772_, Unit.INSTANCE, 200L);
        self.m_6274_().m_21882_(MemoryModuleType.f_217775_, Unit.INSTANCE, 200L);
        self.m_6274_().m_21882_(MemoryModuleType.f_217776_, Unit.INSTANCE, 200L);
        self.m_6274_().m_21936_(MemoryModuleType.f_217777_);

        if (self.m_217003_(Pose.SNIFFING)) {
            self.m_20124_(Pose.STANDING);
        }
    }

    @Unique
    private boolean ydl$tryStartBattlecry(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) return false;
        if (self.m_21525_() || self.m_21224_()) return false;
        if (ydl$firstCombatEmergeDoneServer || ydl$firstAmbushQueuedServer) return false;
        if (ydl$battlecryTicksServer > 0) return false;
        if (ydl$attackTicksServer > 0 || ydl$echoRoarTicksServer > 0 || ydl$sonicBoomTicksServer > 0 || ydl$staggerTicksServer > 0 || ydl$isFakeDigOrCombatEmergeActiveServer()) return false;
        if (self.m_217003_(Pose.EMERGING) || self.m_217003_(Pose.DIGGING) || self.m_217003_(Pose.SNIFFING)) return false;

        LivingEntity target = ydl$getCurrentValidCombatTarget(self);
        if (target == null || !target.m_6084_() || !self.m_219385_(target)) {

            ydl$lastBattlecryTargetIdServer = -1;
            return false;
        }

        // Returning false here does not clear the last-target id, so the same target keeps being
        // skipped until the Warden has no valid target.
        if (ydl$lastBattlecryTargetIdServer == target.m_19879_()) {

            return false;
        }

        ydl$startBattlecryServer(serverLevel, self, target);
        return true;
    }

    @Unique
    private void ydl$startBattlecryServer(ServerLevel level, Warden self, LivingEntity target) {
        ydl$battlecryTicksServer = BATTLECRY_TOTAL_TICKS;
        ydl$battlecryAgeServer = 0;
        ydl$battlecryTargetIdServer = target.m_19879_();
        ydl$lastBattlecryTargetIdServer = target.m_19879_();
        ydl$firstAmbushQueuedServer = true;
        ydl$firstAmbushTargetIdServer = target.m_19879_();

        ydl$attackIdServer = ATTACK_NONE;
        ydl$attackTicksServer = 0;
        ydl$attackAgeServer = 0;

        ydl$attackTargetIdServer = -1;
        ydl$slamHitDone = false;
        ydl$hitThisAttack.clear();
        ydl$noveltyTicksServer = 0;
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        ydl$freezeBrainMovement(self);
        self.m_20124_(Pose.STANDING);
        ydl$playServerActionSound(self, SoundEvents.f_215769_, 5.5F, ydl$slightRandomPitch(self, 1.0F));
        level.m_7605_(self, YDL_EVENT_BATTLECRY);
    }

    @Unique
    private void ydl$tickBattlecryServer(Warden self) {
        ydl$battlecryTicksServer--;
        if (!self.m_217003_(Pose.STANDING)) self.m_20124_(Pose.STANDING);
        ydl$freezeBrainMovement(self);
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        ydl$battlecryAgeServer++;
        if (ydl$battlecryTicksServer <= 0) {
            ydl$battlecryTicksServer = 0;
            ydl$battlecryAgeServer = 0;
            ydl$battlecryTargetIdServer = -1;
            if (!self.m_217003_(Pose.STANDING)) self.m_20124_(Pose.STANDING);
            self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        }
    }

    @Override
    public boolean ydl$isWardenBattlecryClient() {
        return ydl$battlecryTicksClient > 0;
    }

    @Override
    public int ydl$getWardenBattlecryTicksClient() {
        return ydl$battlecryTicksClient;
    }

    @Override
    public int ydl$getWardenBattlecryTotalTicksClient() {
        return ydl$battlecryTotalTicksClient;
    }

    @Unique
    private boolean ydl$tryStartEcholocationRoar(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (self.m_21525_() || self.m_21224_()) {
            ydl$echoRoarCantReachTicksServer = 0;
            ydl$resetMeleeChainServer();
            return false;
        }
        if (self.m_217003_(Pose.EMERGING) || self.m_217003_(Pose.DIGGING) || self.m_217003_(Pose.ROARING) || self.m_217003_(Pose.SNIFFING)) {
            ydl$echoRoarCantReachTicksServer = 0;
            return false;
        }
        if (ydl$echoRoarCooldownServer > 0 || ydl$attackTicksServer > 0) {
            return false;
        }

        // Echolocation triggers after 3 consecutive melee swings on the same target, or after the target stays out of reach.
        ydl$promoteNearestEchoKnownTarget(self, false);
        LivingEntity target = self.m_5448_();
        if (target == null || !target.m_6084_() || !self.m_219385_(target)) {
            ydl$echoRoarCantReachTicksServer = 0;
            ydl$resetMeleeChainServer();
            return false;
        }

        if (ydl$shouldEchoRoarFromMeleeChain(target)) {
            ydl$startEchoRoar(serverLevel, self);
            return true;
        }

        // Current target is still meleeable, or an already echo-marked player is still meleeable. Let the normal swing system do its job.
        boolean anyReachable = ydl$isTargetCloseEnoughToStartAttack(self, target, ATTACK_SLAM) || ydl$isNearestEchoKnownTargetReachable(self);
        if (anyReachable) {
            ydl$echoRoarCantReachTicksServer = 0;
            return false;
        }

        // Counts calls in a row. A target that stays out of reach for 60 consecutive calls
        // triggers the roar on the 60th.
        ydl$echoRoarCantReachTicksServer++;
        if (ydl$echoRoarCantReachTicksServer < ECHO_ROAR_CANT_REACH_TICKS) {
            return false;
        }

        ydl$startEchoRoar(serverLevel, self);
        return true;
    }

    @Unique
    private void ydl$startEchoRoar(ServerLevel level, Warden self) {
        ydl$echoRoarTicksServer = ECHO_ROAR_TOTAL_TICKS;
        ydl$echoRoarAgeServer = 0;
        ydl$echoRoarBlastDone = false;
        ydl$echoRoarFoundTargetServer = false;

        ydl$echoRoarCantReachTicksServer = 0;

        ydl$echoSensorPulseDelayServer = -1;

        ydl$hitThisEchoRoar.clear();
        ydl$attackIdServer = ATTACK_NONE;
        ydl$attackTicksServer = 0;
        ydl$attackAgeServer = 0;
        ydl$attackTargetIdServer = -1;
        ydl$resetMeleeChainServer();
        ydl$slamHitDone = false;
        ydl$hitThisAttack.clear();
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        self.m_21573_().m_26573_();

        // 回声定位期间清空移动相关记忆。
        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);

        Vec3 motion = self.m_20184_();
        self.m_20334_(0.0D, motion.f_82480_, 0.0D);
        self.m_20124_(Pose.ROARING);
        self.m_5496_(SoundEvents.f_215772_, 5.0F, 0.95F + self.m_217043_().m_188501_() * 0.10F);
        level.m_7605_(self, YDL_EVENT_ECHO_ROAR);
    }
    @Unique
    private void ydl$tickEchoRoarServer(Warden self) {
        ydl$echoRoarTicksServer--;

        if (!self.m_217003_(Pose.ROARING)) {
            self.m_20124_(Pose.ROARING);
        }
        self.m_21573_().m_26573_();
        self.m_21570_(0.0F);
        self.m_21564_(0.0F);
        Vec3 motion = self.m_20184_();
        self.m_20334_(0.0D, motion.f_82480_, 0.0D);
        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);


        if (!ydl$echoRoarBlastDone && ydl$echoRoarAgeServer >= ECHO_ROAR_BLAST_TICK) {
            ydl$echoRoarBlastDone = true;
            self.m_5496_(SoundEvents.f_215771_, 5.5F, 0.95F + self.m_217043_().m_188501_() * 0.10F);
        }

        if (ydl$echoRoarAgeServer >= ECHO_ROAR_BLAST_TICK
                && ydl$echoRoarAgeServer <= ECHO_ROAR_BLAST_TICK + ECHO_ROAR_RING_TRAVEL_TICKS) {
            ydl$sweepEcholocationRing(self);
        }

        ydl$tickEchoSensorPulse(self);

        ydl$echoRoarAgeServer++;

        // On the last tick the pose returns to STANDING and the cooldown starts. The three outcome
        // flags are copied before being cleared. A found target ends any suspicious state, while a
        // roar that marks nothing after an emerge or at a sound position enters it again.
        if (ydl$echoRoarTicksServer <= 0) {
            ydl$echoRoarTicksServer = 0;
            ydl$echoRoarAgeServer = 0;
            ydl$echoRoarBlastDone = false;
            ydl$echoRoarCooldownServer = ECHO_ROAR_COOLDOWN_TICKS;
            ydl$echoSensorPulseDelayServer = -1;
            if (self.m_217003_(Pose.ROARING)) {
                self.m_20124_(Pose.STANDING);
            }

            boolean failedPostEmergeEcho = ydl$enterSuspiciousIfEchoFindsNothingServer;
            boolean suspiciousArrivalEcho = ydl$suspiciousEchoRoarServer;
            boolean foundTarget = ydl$echoRoarFoundTargetServer;
            ydl$enterSuspiciousIfEchoFindsNothingServer = false;
            ydl$suspiciousEchoRoarServer = false;
            ydl$echoRoarFoundTargetServer = false;

            if (foundTarget) {
                ydl$exitSuspiciousState(self, false);
                ydl$promoteNearestEchoKnownTarget(self, false);
                return;
            }

            if (failedPostEmergeEcho || suspiciousArrivalEcho) {
                ydl$enterSuspiciousState(self);
            } else {
                ydl$promoteNearestEchoKnownTarget(self, false);
            }
        }
    }

    @Unique
    private void ydl$sweepEcholocationRing(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        int localTick = ydl$echoRoarAgeServer - ECHO_ROAR_BLAST_TICK;
        if (localTick < 0) {
            return;
        }

        // On the first sweep localTick is 0, so both radii equal the start radius of 0.2 and the
        // band is only the padding around the center.
        double previousRadius = ydl$echolocationRingRadius(Math.max(0, localTick - 1));
        double currentRadius = ydl$echolocationRingRadius(localTick);
        Vec3 center = ydl$echoCenter(self);

        // The cube scan exceeds the band by the padding plus two blocks; the exact distance test
        // is made per entity.
        double scanRadius = currentRadius + ECHO_ROAR_RING_TARGET_PADDING + 2.0D;
        AABB scan = new AABB(
                center.f_82479_ - scanRadius, center.f_82480_ - scanRadius, center.f_82481_ - scanRadius,
                center.f_82479_ + scanRadius, center.f_82480_ + scanRadius, center.f_82481_ + scanRadius
        );

        long expiry = serverLevel.m_46467_() + ECHO_ROAR_MEMORY_TICKS;

        for (LivingEntity target : serverLevel.m_6443_(
                LivingEntity.class,
                scan,
                entity -> entity.m_6084_() && entity != self && self.m_219385_(entity)
        )) {
            int targetId = target.m_19879_();
            if (ydl$hitThisEchoRoar.contains(targetId)) {
                continue;
            }

            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.50D, 0.0D);
            if (!ydl$isTargetInsideEcholocationRing(target, center, targetCenter, previousRadius, currentRadius)) {
                continue;
            }
            if (!ydl$hasEchoBlockLineOfSight(serverLevel, self, center, targetCenter)) {
                continue;
            }

            ydl$hitThisEchoRoar.add(targetId);
            ydl$echoKnownUntilById.put(targetId, expiry);
            ydl$echoRoarFoundTargetServer = true;
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, ECHO_ROAR_EFFECT_TICKS, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ECHO_ROAR_EFFECT_TICKS, 0, false, true, true));
            ydl$applyEchoRoarCloseKnockback(self, target, center, targetCenter);

            Vec3 sensorCenter = ydl$wardenSensorCenter(self);
            int arrivalTicks = ydl$echoVibrationTravelTicks(targetCenter, sensorCenter);
            serverLevel.m_8767_(
                    new VibrationParticleOption(new EntityPositionSource(self, ydl$wardenSensorYOffset(self)), arrivalTicks),
                    targetCenter.f_82479_,
                    targetCenter.f_82480_,
                    targetCenter.f_82481_,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            // Keeps the shortest arrival time, so the tendril event fires when the first vibration
            // reaches the sensor.
            if (ydl$echoSensorPulseDelayServer < 0) {
                ydl$echoSensorPulseDelayServer = arrivalTicks;
            } else {
                ydl$echoSensorPulseDelayServer = Math.min(ydl$echoSensorPulseDelayServer, arrivalTicks);
            }
        }

        // Runs with onlyIfCloserThanCurrent, so a newly marked entity replaces a valid current
        // target only if it is strictly closer.
        ydl$promoteNearestEchoKnownTarget(self, true);
    }

    @Unique
    private boolean ydl$isTargetInsideEcholocationRing(LivingEntity target, Vec3 center, Vec3 targetCenter, double previousRadius, double currentRadius) {
        double distance = targetCenter.m_82554_(center);
        double padding = Math.max(ECHO_ROAR_RING_TARGET_PADDING, Math.max(target.m_20205_(), target.m_20206_() * 0.35D));
        if (distance > ECHO_ROAR_RADIUS + padding) {
            return false;
        }
        return distance >= previousRadius - padding && distance <= currentRadius + padding;
    }

    @Unique
    private static double ydl$echolocationRingRadius(int localTick) {
        double t = ydl$clamp01((double) localTick / (double) ECHO_ROAR_RING_TRAVEL_TICKS);
        double eased = ydl$smootherStep(t);
        return Mth.m_14139_(eased, ECHO_ROAR_RING_START_RADIUS, ECHO_ROAR_RING_END_RADIUS);
    }

    @Unique
    private boolean ydl$hasEchoBlockLineOfSight(ServerLevel level, Warden self, Vec3 from, Vec3 to) {
        HitResult hit = level.m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                self
        ));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    @Unique
    private float ydl$wardenSensorYOffset(Warden self) {
        return (float) (self.m_20206_() * 0.76D);
    }

    @Unique
    private Vec3 ydl$wardenSensorCenter(Warden self) {
        return new Vec3(self.m_20185_(), self.m_20186_() + ydl$wardenSensorYOffset(self), self.m_20189_());
    }

    @Unique
    private int ydl$echoVibrationTravelTicks(Vec3 from, Vec3 to) {
        int byDistance = Mth.m_14165_(from.m_82554_(to));
        return Mth.m_14045_(byDistance, ECHO_VIBRATION_MIN_TRAVEL_TICKS, ECHO_VIBRATION_MAX_TRAVEL_TICKS);
    }

    @Unique
    private boolean ydl$tryStartCustomAttackFromTick(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (self.m_21525_() || self.m_21224_()) {
            return false;
        }
        if (self.m_217003_(Pose.EMERGING) || self.m_217003_(Pose.DIGGING) || self.m_217003_(Pose.ROARING) || self.m_217003_(Pose.SNIFFING)) {
            return false;
        }
        if (ydl$echoRoarTicksServer > 0 || ydl$attackTicksServer > 0 || ydl$attackCooldownServer > 0) {
            return false;
        }

        // Prefer the nearest echo-known target.
        ydl$promoteNearestEchoKnownTarget(self, false);
        LivingEntity target = self.m_5448_();
        if (target == null || !target.m_6084_() || !self.m_219385_(target)) {
            return false;
        }

        // Melee needs line of sight (or echo knowledge) plus physical reach.
        boolean echoKnown = ydl$isEchoKnown(self, target);
        if (!echoKnown && !self.m_142582_(target)) {
            return false;
        }

        int attackId = ydl$pickAttack(self);
        if (!ydl$isTargetCloseEnoughToStartAttack(self, target, attackId)) {
            return false;
        }

        ydl$startAttack(serverLevel, self, target, attackId);
        return true;
    }

    @Unique
    private int ydl$pickAttack(Warden self) {
        if (self.m_217043_().m_188501_() < 0.25F) {
            return ATTACK_SLAM;
        }
        return self.m_217043_().m_188499_() ? ATTACK_LEFT_SWIPE : ATTACK_RIGHT_SWIPE;
    }

    @Unique
    private void ydl$startAttack(ServerLevel level, Warden self, LivingEntity target, int attackId) {
        ydl$attackIdServer = attackId;
        ydl$attackTicksServer = ydl$totalTicksForAttack(attackId);
        ydl$attackCooldownServer = ydl$attackTicksServer + YDL_ATTACK_EXTRA_COOLDOWN_TICKS;
        ydl$attackTargetIdServer = target.m_19879_();
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, target.m_19879_());
        self.m_6274_().m_21882_(MemoryModuleType.f_26373_, true, ydl$attackCooldownServer);

        ydl$attackAgeServer = 0;
        ydl$slamHitDone = false;
        ydl$hitThisAttack.clear();
        ydl$noveltyTicksServer = 0;
        ydl$recordMeleeChainAttack(target);

        YdlMobActionUtil.turnTowardTargetInPlace(self, target, YDL_ATTACK_TARGET_TURN_PER_TICK, 2.0F);
        level.m_7605_(self, ydl$eventForAttack(attackId));
    }

    @Unique
    private void ydl$tickAttackServer(Warden self) {

        ydl$attackTicksServer--;
        ydl$faceAttackTargetDuringAttack(self);
        if (ydl$attackIdServer == ATTACK_LEFT_SWIPE || ydl$attackIdServer == ATTACK_RIGHT_SWIPE) {
            if (ydl$attackAgeServer >= SWIPE_START_TICK && ydl$attackAgeServer <= SWIPE_END_TICK) {
                ydl$applySwipeHitbox(self);
            }
        } else if (ydl$attackIdServer == ATTACK_SLAM && !ydl$slamHitDone && ydl$attackAgeServer >= SLAM_HIT_TICK) {
            ydl$slamHitDone = true;
            ydl$applySlamHitbox(self);
            ydl$spawnSlamBlockParticles(self);
        }

        ydl$attackAgeServer++;
        if (ydl$attackTicksServer <= 0) {
            ydl$attackIdServer = ATTACK_NONE;
            ydl$attackAgeServer = 0;
            ydl$attackTargetIdServer = -1;
            ydl$slamHitDone = false;
            ydl$hitThisAttack.clear();
            self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        }
    }

    @Unique
    private void ydl$tickNoveltyServer(Warden self) {
        LivingEntity target = self.m_5448_();
        if (target != null && target.m_6084_()) {
            ydl$noveltyTicksServer = 0;
            ydl$noveltyCooldownServer = NOVELTY_CHECK_INTERVAL_TICKS;
            return;
        }

        if (ydl$noveltyTicksServer > 0) {
            ydl$noveltyTicksServer--;
            self.m_21573_().m_26573_();
            return;
        }

        if (--ydl$noveltyCooldownServer > 0) {
            return;
        }

        ydl$noveltyCooldownServer = NOVELTY_CHECK_INTERVAL_TICKS;
        if (self.m_217043_().m_188501_() < 0.30F) {
            ydl$noveltyTicksServer = NOVELTY_TOTAL_TICKS;
            if (self.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_7605_(self, YDL_EVENT_NOVELTY);
            }
        }
    }

    @Unique
    private void ydl$applySwipeHitbox(Warden self) {
        float damage = ((float) self.m_21133_(Attributes.f_22281_)) * 1.125F;
        ydl$applyConeHitbox(self, damage, false);
    }

    @Unique
    private void ydl$applySlamHitbox(Warden self) {
        float damage = ((float) self.m_21133_(Attributes.f_22281_)) * 1.25F;
        ydl$applyConeHitbox(self, damage, true);
        self.m_5496_(SoundEvents.f_215778_, 5.0F, 0.85F + self.m_217043_().m_188501_() * 0.10F);
    }

    @Unique
    private void ydl$faceAttackTargetDuringAttack(Warden self) {
        LivingEntity target = ydl$getAttackTargetEntity(self);
        if (target == null || !target.m_6084_() || !self.m_219385_(target)) {
            return;
        }

        YdlMobActionUtil.turnTowardTargetInPlace(self, target, YDL_ATTACK_TARGET_TURN_PER_TICK, 2.0F);
    }

    @Unique
    private LivingEntity ydl$getAttackTargetEntity(Warden self) {
        if (self.m_9236_() instanceof ServerLevel serverLevel && ydl$attackTargetIdServer != -1) {
            Entity entity = serverLevel.m_6815_(ydl$attackTargetIdServer);
            if (entity instanceof LivingEntity living && living.m_6084_() && self.m_219385_(living)) {
                return living;
            }
        }
        return self.m_5448_();
    }

    @Unique
    private boolean ydl$isTargetCloseEnoughToStartAttack(Warden self, LivingEntity target, int attackId) {
        Vec3 origin = ydl$attackOrigin(self);
        Vec3 closest = ydl$closestPointOnBox(target.m_20191_().m_82400_(0.10D), origin);
        Vec3 to = closest.m_82546_(origin);

        double horizontalSqr = to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_;
        double startReach = attackId == ATTACK_SLAM ? YDL_SLAM_START_REACH : YDL_SWIPE_START_REACH;
        if (horizontalSqr > startReach * startReach) {
            return false;
        }

        return to.f_82480_ >= -YDL_ATTACK_CONE_DOWN && to.f_82480_ <= YDL_ATTACK_CONE_UP;
    }

    @Unique
    private void ydl$applyConeHitbox(Warden self, float damage, boolean slam) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 origin = ydl$attackOrigin(self);
        Vec3 forward = ydl$forwardFromYaw(self.f_20883_);
        Vec3 left = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        double reach = slam ? YDL_ATTACK_CONE_REACH + 0.20D : YDL_ATTACK_CONE_REACH;
        double widthBonus = slam ? 0.25D : 0.10D;
        // The scan reaches reach + end half width + 1 horizontally (3.35 + 2.35 + 1 = 6.7 for a
        // slam) and 2.75 vertically beyond the Warden's box.
        AABB scan = self.m_20191_().m_82377_(reach + YDL_ATTACK_CONE_END_HALF_WIDTH + 1.0D, 2.75D, reach + YDL_ATTACK_CONE_END_HALF_WIDTH + 1.0D);

        for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, scan, entity -> entity.m_6084_() && entity != self && self.m_219385_(entity))) {
            if (ydl$hitThisAttack.contains(target.m_19879_())) {
                continue;
            }
            if (!ydl$isTargetBoxInsideAttackZone(target, origin, forward, left, reach, widthBonus)) {
                continue;
            }

            boolean hurt = target.m_6469_(self.m_269291_().m_269333_(self), damage);
            if (!hurt) {
                continue;
            }
            ydl$hitThisAttack.add(target.m_19879_());

            Vec3 toCenter = target.m_20182_().m_82546_(origin);
            // The sign of the target's offset along left decides which side the swipe push goes
            // to.
            double side = toCenter.f_82479_ * left.f_82479_ + toCenter.f_82481_ * left.f_82481_;

            if (slam) {
                Vec3 old = target.m_20184_();
                target.m_20334_(old.f_82479_ * 0.25D, Math.max(old.f_82480_, 0.0D) + 0.45D, old.f_82481_ * 0.25D);
                target.f_19812_ = true;
            } else {
                ydl$launchSwipeKnockback(target, forward, left, side);
            }
        }
    }

    @Unique
    private boolean ydl$isTargetBoxInsideAttackZone(LivingEntity target, Vec3 origin, Vec3 forward, Vec3 left, double reach, double widthBonus) {
        AABB box = target.m_20191_();

        // 前方距离优先使用目标碰撞箱最靠近 Warden 的点；
        // 只有该点落在身后时才退回目标中心点。
        Vec3 closest = ydl$closestPointOnBox(box.m_82400_(0.15D), origin);
        Vec3 toClosest = closest.m_82546_(origin);
        double fClosest = toClosest.f_82479_ * forward.f_82479_ + toClosest.f_82481_ * forward.f_82481_;

        Vec3 center = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45D, target.m_20189_());
        Vec3 toCenter = center.m_82546_(origin);
        double fCenter = toCenter.f_82479_ * forward.f_82479_ + toCenter.f_82481_ * forward.f_82481_;

        double f = fClosest;
        if (f < -0.05D && fCenter > f) {
            f = fCenter;
        }

        double targetHalfWidth = Math.max(target.m_20205_() * 0.5D, 0.35D);
        double targetHalfHeight = Math.max(target.m_20206_() * 0.5D, 0.50D);

        if (f < -targetHalfWidth || f > reach + targetHalfWidth) {
            return false;
        }

        double minY = origin.f_82480_ - YDL_ATTACK_CONE_DOWN - targetHalfHeight;
        double maxY = origin.f_82480_ + YDL_ATTACK_CONE_UP + targetHalfHeight;
        if (box.f_82292_ < minY || box.f_82289_ > maxY) {
            return false;
        }

        // Example: f = 1.575 with reach 3.15 gives progress 0.5 and a cone half width of 1.9. A
        // 0.6-wide target adds 0.35 and a swipe adds 0.10, so its center may be up to 2.35 to
        // either side.
        double progress = Mth.m_14008_(f / reach, 0.0D, 1.0D);
        double halfWidth = Mth.m_14139_(progress, YDL_ATTACK_CONE_BASE_HALF_WIDTH, YDL_ATTACK_CONE_END_HALF_WIDTH);
        halfWidth += targetHalfWidth + widthBonus;

        double side = toCenter.f_82479_ * left.f_82479_ + toCenter.f_82481_ * left.f_82481_;
        return Math.abs(side) <= halfWidth;
    }

    @Unique
    private void ydl$tickClientActionFacing(Warden self) {
        if (!self.m_9236_().f_46443_) {
            return;
        }

        boolean sonicBoomWindupClient = ydl$sonicBoomTicksClient > REWORKED_SONIC_BOOM_TOTAL_TICKS - REWORKED_SONIC_BOOM_WINDUP_TICKS;
        boolean actionActive = ydl$attackTicksClient > 0 || ydl$noveltyTicksClient > 0 || ydl$fakeDigTicksClient > 0 || ydl$combatDigTicksClient > 0 || ydl$combatEmergeTicksClient > 0 || ydl$echoRoarTicksClient > 0 || sonicBoomWindupClient;
        if (!actionActive) {
            return;
        }

        int targetId = self.m_20088_().m_135370_(YDL_ATTACK_TARGET_ID);
        if (targetId < 0) {
            return;
        }

        Entity entity = self.m_9236_().m_6815_(targetId);
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            return;
        }

        ydl$clientFaceTargetWholeBodySmooth(self, target, YDL_ATTACK_TARGET_TURN_PER_TICK);
    }

    @Unique
    private void ydl$clientFaceTargetWholeBodySmooth(Warden self, LivingEntity target, float maxTurnDegPerTick) {
        float wanted = YdlMobActionUtil.yawToTarget(self, target);

        float oldYaw = self.m_146908_();
        float oldBody = self.f_20883_;
        float oldHead = self.f_20885_;

        float nextYaw = YdlMobActionUtil.approachAngleDeg(oldYaw, wanted, maxTurnDegPerTick);
        float nextBody = YdlMobActionUtil.approachAngleDeg(oldBody, wanted, maxTurnDegPerTick);
        float nextHead = YdlMobActionUtil.approachAngleDeg(oldHead, wanted, maxTurnDegPerTick);

        self.f_19859_ = oldYaw;
        self.f_20884_ = oldBody;
        self.f_20886_ = oldHead;

        self.m_146922_(nextYaw);
        self.f_20883_ = nextBody;
        self.m_5616_(nextHead);
    }

    @Unique
    private void ydl$cleanupEchoKnownTargets(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            ydl$echoKnownUntilById.clear();
            return;
        }

        long gameTime = serverLevel.m_46467_();
        ObjectIterator<Int2LongMap.Entry> iterator = ydl$echoKnownUntilById.int2LongEntrySet().fastIterator();
        while (iterator.hasNext()) {
            Int2LongMap.Entry entry = iterator.next();
            int id = entry.getIntKey();
            if (entry.getLongValue() <= gameTime) {
                iterator.remove();
                continue;
            }

            Entity entity = serverLevel.m_6815_(id);
            if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !self.m_219385_(living)) {
                iterator.remove();
            }
        }
    }

    @Unique
    private boolean ydl$isEchoKnown(Warden self, LivingEntity target) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        return ydl$echoKnownUntilById.get(target.m_19879_()) > serverLevel.m_46467_();
    }

    @Unique
    private LivingEntity ydl$getNearestEchoKnownTarget(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        long gameTime = serverLevel.m_46467_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        ObjectIterator<Int2LongMap.Entry> iterator = ydl$echoKnownUntilById.int2LongEntrySet().fastIterator();
        while (iterator.hasNext()) {
            Int2LongMap.Entry entry = iterator.next();
            if (entry.getLongValue() <= gameTime) {
                continue;
            }
            Entity entity = serverLevel.m_6815_(entry.getIntKey());
            if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !self.m_219385_(living)) {
                continue;
            }
            double dist = living.m_20280_(self);
            if (dist < bestDist) {
                bestDist = dist;
                best = living;
            }
        }
        return best;
    }

    @Unique
    private boolean ydl$isNearestEchoKnownTargetReachable(Warden self) {
        LivingEntity nearest = ydl$getNearestEchoKnownTarget(self);
        return nearest != null && ydl$isTargetCloseEnoughToStartAttack(self, nearest, ATTACK_SLAM);
    }

    @Unique
    private void ydl$promoteNearestEchoKnownTarget(Warden self, boolean onlyIfCloserThanCurrent) {
        LivingEntity nearest = ydl$getNearestEchoKnownTarget(self);
        if (nearest == null) {
            return;
        }

        LivingEntity current = self.m_5448_();
        if (current != null && current.m_6084_() && self.m_219385_(current) && onlyIfCloserThanCurrent && nearest.m_20280_(self) >= current.m_20280_(self)) {
            return;
        }

        // The nearest echo-known target takes over as the current target.
        self.m_6710_(nearest);
        self.m_6274_().m_21879_(MemoryModuleType.f_26372_, nearest);
        self.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 1200L);
        self.m_219387_(nearest, 150, false);
    }

    @Unique
    private Vec3 ydl$echoCenter(Warden self) {
        return new Vec3(self.m_20185_(), self.m_20186_() + self.m_20206_() * 0.48D, self.m_20189_());
    }

    @Unique
    private Vec3 ydl$attackOrigin(Warden self) {
        Vec3 forward = ydl$forwardFromYaw(self.f_20883_);
        return new Vec3(
                self.m_20185_(),
                self.m_20186_() + self.m_20206_() * 0.45D,
                self.m_20189_()
        ).m_82549_(forward.m_82490_(self.m_20205_() * 0.35D));
    }

    @Unique
    private Vec3 ydl$forwardFromYaw(float yawDegrees) {
        float yawRad = (float) Math.toRadians(yawDegrees);
        return new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
    }

    @Unique
    private void ydl$spawnSlamBlockParticles(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        float yawRad = (float) Math.toRadians(self.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        Vec3 left = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        for (int f = 1; f <= 3; f++) {
            for (int s = -1; s <= 1; s++) {
                Vec3 pos = self.m_20182_().m_82549_(forward.m_82490_(f)).m_82549_(left.m_82490_(s));
                BlockPos ground = BlockPos.m_274561_(pos.f_82479_, self.m_20186_(), pos.f_82481_);
                for (int i = 0; i < 5 && ground.m_123342_() > serverLevel.m_141937_() && serverLevel.m_8055_(ground).m_60795_(); i++) {
                    ground = ground.m_7495_();
                }
                BlockState state = serverLevel.m_8055_(ground);
                if (!state.m_60795_()) {
                    serverLevel.m_8767_(
                            new BlockParticleOption(ParticleTypes.f_123794_, state),
                            ground.m_123341_() + 0.5D,
                            ground.m_123342_() + 1.03D,
                            ground.m_123343_() + 0.5D,
                            12,
                            0.35D,
                            0.05D,
                            0.35D,
                            0.04D
                    );
                }
            }
        }
    }

    @Unique
    private void ydl$launchSwipeKnockback(LivingEntity target, Vec3 forward, Vec3 left, double sideDistSigned) {
        double sideSign = sideDistSigned >= 0.0D ? 1.0D : -1.0D;
        double forwardPower = 1.05D;
        double sidePower = 0.55D;
        double upPower = 0.35D;
        Vec3 push = forward.m_82490_(forwardPower).m_82549_(left.m_82490_(sidePower * sideSign));
        Vec3 old = target.m_20184_();
        target.m_20334_(old.f_82479_ + push.f_82479_, Math.max(old.f_82480_, 0.0D) + upPower, old.f_82481_ + push.f_82481_);
        target.f_19812_ = true;
    }


    @Unique
    private Vec3 ydl$closestPointOnBox(AABB box, Vec3 point) {
        return new Vec3(
                Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_)
        );
    }

    @Unique
    private static int ydl$totalTicksForAttack(int attackId) {
        return attackId == ATTACK_SLAM ? SLAM_TOTAL_TICKS : SWIPE_TOTAL_TICKS;
    }

    @Unique
    private static byte ydl$eventForAttack(int attackId) {
        if (attackId == ATTACK_LEFT_SWIPE) {
            return YDL_EVENT_LEFT_SWIPE;
        }
        if (attackId == ATTACK_RIGHT_SWIPE) {
            return YDL_EVENT_RIGHT_SWIPE;
        }
        return YDL_EVENT_SLAM;
    }

    @Override
    public int ydl$getWardenAttackAnimIdClient() {
        return ydl$attackIdClient;
    }

    @Override
    public int ydl$getWardenAttackAnimTicksClient() {
        return ydl$attackTicksClient;
    }

    @Override
    public int ydl$getWardenAttackAnimTotalTicksClient() {
        return ydl$attackTotalTicksClient;
    }

    @Override
    public boolean ydl$isWardenCustomAttackClient() {
        return ydl$attackTicksClient > 0 && ydl$attackIdClient != ATTACK_NONE;
    }

    @Override
    public boolean ydl$isWardenNoveltyClient() {
        return ydl$noveltyTicksClient > 0;
    }

    @Override
    public int ydl$getWardenNoveltyTicksClient() {
        return ydl$noveltyTicksClient;
    }

    @Override
    public int ydl$getWardenNoveltyTotalTicksClient() {
        return NOVELTY_TOTAL_TICKS;
    }

    @Override
    public boolean ydl$isWardenEchoRoarClient() {
        return ydl$echoRoarTicksClient > 0;
    }

    @Override
    public int ydl$getWardenEchoRoarTicksClient() {
        return ydl$echoRoarTicksClient;
    }

    @Override
    public int ydl$getWardenEchoRoarTotalTicksClient() {
        return ydl$echoRoarTotalTicksClient;
    }

    @Override
    public int ydl$getWardenEchoRoarSequenceClient() {
        return ydl$echoRoarSequenceClient;
    }

    @Unique
    private void ydl$tickEchoSensorPulse(Warden self) {
        if (ydl$echoSensorPulseDelayServer < 0) {
            return;
        }
        if (ydl$echoSensorPulseDelayServer > 0) {
            ydl$echoSensorPulseDelayServer--;
            return;
        }
        if (self.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_7605_(self, VANILLA_TENDRIL_EVENT);
        }
        ydl$echoSensorPulseDelayServer = -1;
    }


    @Unique
    private boolean ydl$isFakeDigOrCombatEmergeActiveServer() {
        return ydl$fakeDigTicksServer > 0 || ydl$combatDigTicksServer > 0 || ydl$combatEmergeWaitTicksServer > 0 || ydl$combatEmergeRevealDelayServer > 0 || ydl$combatEmergeTicksServer > 0;
    }

    @Unique
    private boolean ydl$canStartDigEmergeAction(Warden self) {
        if (self.m_21525_() || self.m_21224_()) {
            return false;
        }
        if (ydl$battlecryTicksServer > 0 || ydl$echoRoarTicksServer > 0 || ydl$attackTicksServer > 0 || ydl$isFakeDigOrCombatEmergeActiveServer()) {
            return false;
        }
        return !self.m_217003_(Pose.EMERGING)
                && !self.m_217003_(Pose.DIGGING)
                && !self.m_217003_(Pose.ROARING)
                && !self.m_217003_(Pose.SNIFFING);
    }

    @Unique
    private LivingEntity ydl$getCurrentValidCombatTarget(Warden self) {
        LivingEntity target = self.m_5448_();
        if (target != null && target.m_6084_() && self.m_219385_(target)) {
            return target;
        }
        return self.m_219448_()
                .filter(entity -> entity.m_6084_() && self.m_219385_(entity))
                .orElse(null);
    }

    @Unique
    private boolean ydl$tryStartFirstTargetFakeDig(Warden self) {
        if (ydl$firstCombatEmergeDoneServer) {
            ydl$firstAmbushQueuedServer = false;
            ydl$firstAmbushTargetIdServer = -1;
            return false;
        }
        if (!ydl$firstAmbushQueuedServer) {
            return false;
        }
        if (!ydl$canStartDigEmergeAction(self)) {
            return false;
        }

        ydl$promoteNearestEchoKnownTarget(self, false);
        LivingEntity target = ydl$getFirstAmbushQueuedTarget(self);
        if (target == null) {
            target = ydl$getCurrentValidCombatTarget(self);
        }
        if (target == null) {
            ydl$firstAmbushQueuedServer = false;
            ydl$firstAmbushTargetIdServer = -1;
            return false;
        }

        ydl$firstCombatEmergeDoneServer = true;
        ydl$firstAmbushQueuedServer = false;
        ydl$firstAmbushTargetIdServer = -1;
        ydl$startFakeDigServer(self, target);
        return true;
    }

    @Unique
    private LivingEntity ydl$getFirstAmbushQueuedTarget(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (ydl$firstAmbushTargetIdServer == -1) {
            return null;
        }
        Entity entity = serverLevel.m_6815_(ydl$firstAmbushTargetIdServer);
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !self.m_219385_(living)) {
            return null;
        }
        return living;
    }

    @Unique
    private boolean ydl$tryStartCombatDigAttack(Warden self) {
        if (ydl$combatDigCooldownServer > 0) {
            return false;
        }
        if (!ydl$canStartDigEmergeAction(self)) {
            return false;
        }

        LivingEntity target = ydl$getCurrentValidCombatTarget(self);
        if (target == null) {
            return false;
        }

        if (ydl$horizontalDistanceToSqr(self, target) < COMBAT_DIG_MIN_DISTANCE_SQR) {
            return false;
        }

        ydl$startCombatDigServer(self, target);
        return true;
    }

    @Unique
    private void ydl$startFakeDigServer(Warden self, LivingEntity target) {
        ydl$resetMeleeChainServer();
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        ydl$clearAttackForDigEmerge(self);
        ydl$fakeDigTicksServer = FAKE_DIG_TOTAL_TICKS;
        ydl$fakeDigAgeServer = 0;
        ydl$pendingCombatEmergeTargetIdServer = target.m_19879_();
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        ydl$freezeBrainMovement(self);
        ydl$playServerActionSoundAtPosition(self, SoundEvents.f_215780_, 5.5F, ydl$slightRandomPitch(self, 1.0F));
        serverLevel.m_7605_(self, YDL_EVENT_FAKE_DIG);
    }

    @Unique
    private void ydl$startCombatDigServer(Warden self, LivingEntity target) {
        ydl$resetMeleeChainServer();
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        ydl$clearAttackForDigEmerge(self);
        ydl$combatDigTicksServer = COMBAT_DIG_TOTAL_TICKS;
        ydl$combatDigAgeServer = 0;
        ydl$pendingCombatEmergeTargetIdServer = target.m_19879_();
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, target.m_19879_());
        ydl$freezeBrainMovement(self);
        ydl$playServerActionSoundAtPosition(self, SoundEvents.f_215780_, 5.5F, ydl$slightRandomPitch(self, 1.0F));
        serverLevel.m_7605_(self, YDL_EVENT_COMBAT_DIG);
    }

    @Unique
    private void ydl$clearAttackForDigEmerge(Warden self) {
        ydl$attackIdServer = ATTACK_NONE;
        ydl$attackTicksServer = 0;
        ydl$attackAgeServer = 0;
        ydl$attackTargetIdServer = -1;
        ydl$slamHitDone = false;
        ydl$hitThisAttack.clear();
        ydl$noveltyTicksServer = 0;
        ydl$echoRoarTicksServer = 0;
        ydl$echoRoarAgeServer = 0;
        ydl$echoRoarBlastDone = false;
        ydl$echoSensorPulseDelayServer = -1;
        ydl$combatEmergeHitSomethingServer = false;
        ydl$combatEmergeBestHitTargetIdServer = -1;
        self.m_21573_().m_26573_();
    }

    @Unique
    private void ydl$freezeBrainMovement(Warden self) {
        self.m_21573_().m_26573_();
        self.m_21570_(0.0F);
        self.m_21564_(0.0F);
        Vec3 motion = self.m_20184_();
        self.m_20334_(0.0D, motion.f_82480_, 0.0D);
        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
    }

    @Unique
    private void ydl$tickFakeDigServer(Warden self) {
        ydl$fakeDigTicksServer--;
        ydl$freezeBrainMovement(self);

        if (ydl$fakeDigAgeServer % 5 == 0) {
            ydl$spawnDigBlockParticles(self, 16, 0.75D);
        }

        ydl$fakeDigAgeServer++;
        if (ydl$fakeDigTicksServer <= 0) {
            ydl$fakeDigTicksServer = 0;
            ydl$fakeDigAgeServer = 0;
            ydl$beginCombatEmergeWait(self, FAKE_DIG_EMERGE_WAIT_TICKS);
        }
    }

    @Unique
    private void ydl$tickCombatDigServer(Warden self) {
        ydl$combatDigTicksServer--;
        ydl$freezeBrainMovement(self);
        ydl$facePendingEmergeTarget(self);

        if (ydl$combatDigAgeServer % 4 == 0) {
            ydl$spawnDigBlockParticles(self, 12, 0.65D);
        }

        ydl$combatDigAgeServer++;
        if (ydl$combatDigTicksServer <= 0) {
            ydl$combatDigTicksServer = 0;
            ydl$combatDigAgeServer = 0;
            ydl$beginCombatEmergeWait(self, COMBAT_DIG_EMERGE_WAIT_TICKS);
        }
    }

    @Unique
    private void ydl$beginCombatEmergeWait(Warden self, int waitTicks) {
        ydl$combatEmergeWaitTicksServer = waitTicks;
        self.m_6842_(true);
        ydl$beginUndergroundSilence(self);
        ydl$freezeBrainMovement(self);
        if (self.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_7605_(self, YDL_EVENT_COMBAT_EMERGE_HIDE);
        }
    }

    @Unique
    private void ydl$tickCombatEmergeWaitServer(Warden self) {
        ydl$combatEmergeWaitTicksServer--;
        self.m_6842_(true);
        ydl$freezeBrainMovement(self);
        if (ydl$combatEmergeWaitTicksServer <= 0) {
            ydl$combatEmergeWaitTicksServer = 0;
            ydl$startCombatEmergeServer(self);
        }
    }

    @Unique
    private void ydl$startCombatEmergeServer(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity target = ydl$getPendingEmergeTarget(self);
        if (target == null) {
            target = ydl$getCurrentValidCombatTarget(self);
        }

        self.m_6842_(true);
        Vec3 emergePos;
        if (target != null) {
            emergePos = ydl$findCombatEmergePosition(serverLevel, self, target);
        } else {
            emergePos = self.m_20182_();
        }

        self.m_7678_(emergePos.f_82479_, emergePos.f_82480_, emergePos.f_82481_, self.m_146908_(), self.m_146909_());
        self.f_19854_ = emergePos.f_82479_;
        self.f_19855_ = emergePos.f_82480_;
        self.f_19856_ = emergePos.f_82481_;
        self.f_19790_ = emergePos.f_82479_;
        self.f_19791_ = emergePos.f_82480_;
        self.f_19792_ = emergePos.f_82481_;

        if (target != null) {
            YdlMobActionUtil.turnTowardTargetInPlace(self, target, 180.0F, 0.0F);
            self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, target.m_19879_());
        } else {
            self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        }

        ydl$combatEmergeRevealDelayServer = 5;
        ydl$combatEmergeTicksServer = 0;
        ydl$combatEmergeAgeServer = 0;
        ydl$combatEmergeImpactDoneServer = false;
        ydl$combatEmergeHitSomethingServer = false;
        ydl$combatEmergeBestHitTargetIdServer = -1;
        ydl$freezeBrainMovement(self);
    }

    @Unique
    private void ydl$tickCombatEmergeRevealDelayServer(Warden self) {
        ydl$combatEmergeRevealDelayServer--;
        self.m_6842_(true);
        ydl$freezeBrainMovement(self);
        if (ydl$combatEmergeRevealDelayServer > 0) {
            return;
        }

        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        ydl$combatEmergeRevealDelayServer = 0;
        ydl$endUndergroundSilence(self);
        self.m_6842_(false);
        ydl$combatEmergeTicksServer = COMBAT_EMERGE_TOTAL_TICKS;
        ydl$combatEmergeAgeServer = 0;
        ydl$combatEmergeImpactDoneServer = true;
        ydl$combatEmergeHitSomethingServer = false;
        ydl$combatEmergeBestHitTargetIdServer = -1;

        self.m_5496_(SoundEvents.f_215781_, 5.5F, 0.95F + self.m_217043_().m_188501_() * 0.10F);
        self.m_5496_(SoundEvents.f_215769_, 5.5F, 0.95F + self.m_217043_().m_188501_() * 0.10F);
        ydl$applyCombatEmergeRing(self);
        ydl$spawnCombatEmergeDebris(self);
        ydl$spawnCombatEmergeBlockParticles(self, 100, 1.45D);
        serverLevel.m_7605_(self, YDL_EVENT_COMBAT_EMERGE);
    }

    @Unique
    private void ydl$tickCombatEmergeServer(Warden self) {
        ydl$combatEmergeTicksServer--;
        ydl$freezeBrainMovement(self);

        if (ydl$combatEmergeAgeServer % 4 == 0) {
            ydl$spawnCombatEmergeBlockParticles(self, 20, 1.00D);
        }

        ydl$combatEmergeAgeServer++;
        if (ydl$combatEmergeTicksServer <= 0) {
            ydl$combatEmergeTicksServer = 0;
            ydl$combatEmergeAgeServer = 0;
            ydl$combatEmergeImpactDoneServer = false;
            ydl$finishCombatEmerge(self);
        }
    }

    @Unique
    private void ydl$finishCombatEmerge(Warden self) {
        self.m_6842_(false);
        ydl$combatDigCooldownServer = COMBAT_DIG_COOLDOWN_TICKS;

        if (ydl$combatEmergeHitSomethingServer && ydl$combatEmergeBestHitTargetIdServer != -1 && self.m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_6815_(ydl$combatEmergeBestHitTargetIdServer);
            if (entity instanceof LivingEntity living && living.m_6084_() && self.m_219385_(living)) {
                ydl$setWardenCombatTarget(self, living, 180);
            }
            ydl$combatEmergeBestHitTargetIdServer = -1;
            ydl$pendingCombatEmergeTargetIdServer = -1;
            self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
            return;
        }

        LivingEntity pending = ydl$getPendingEmergeTarget(self);
        if (pending != null) {
            ydl$setWardenCombatTarget(self, pending, 100);
            ydl$pendingCombatEmergeTargetIdServer = -1;
            self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
            ydl$enterSuspiciousIfEchoFindsNothingServer = true;
            ydl$startEchoRoarIgnoringCooldown(self);
            return;
        }

        ydl$pendingCombatEmergeTargetIdServer = -1;
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        ydl$enterSuspiciousState(self);
    }

    @Unique
    private void ydl$startEchoRoarIgnoringCooldown(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        ydl$echoRoarCooldownServer = 0;
        ydl$echoRoarCantReachTicksServer = 0;
        ydl$startEchoRoar(serverLevel, self);
    }

    @Unique
    private LivingEntity ydl$getPendingEmergeTarget(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (ydl$pendingCombatEmergeTargetIdServer == -1) {
            return null;
        }
        Entity entity = serverLevel.m_6815_(ydl$pendingCombatEmergeTargetIdServer);
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !self.m_219385_(living)) {
            return null;
        }
        return living;
    }

    @Unique
    private void ydl$facePendingEmergeTarget(Warden self) {
        LivingEntity target = ydl$getPendingEmergeTarget(self);
        if (target == null) {
            return;
        }
        YdlMobActionUtil.turnTowardTargetInPlace(self, target, YDL_ATTACK_TARGET_TURN_PER_TICK, 2.0F);
    }

    @Unique
    private Vec3 ydl$findCombatEmergePosition(ServerLevel level, Warden self, LivingEntity target) {
        Vec3 look = target.m_20154_();


        Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        if (flatLook.m_82556_() < 0.0001D) {
            flatLook = ydl$forwardFromYaw(target.m_146908_());
        } else {
            flatLook = flatLook.m_82541_();
        }

        Vec3 wanted = target.m_20182_().m_82549_(flatLook.m_82490_(COMBAT_EMERGE_FRONT_DISTANCE));
        int x = Mth.m_14107_(wanted.f_82479_);
        int z = Mth.m_14107_(wanted.f_82481_);
        int startY = Mth.m_14107_(Math.min(level.m_151558_() - 3, target.m_20186_() + 6.0D));
        int minY = Math.max(level.m_141937_() + 1, Mth.m_14107_(target.m_20186_() - 8.0D));

        for (int y = startY; y >= minY; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            BlockPos support = feet.m_7495_();

            BlockState supportState = level.m_8055_(support);
            BlockState feetState = level.m_8055_(feet);
            BlockState headState = level.m_8055_(feet.m_7494_());

            boolean sturdy = !supportState.m_60795_() && supportState.m_60783_(level, support, Direction.UP);
            boolean feetFree = feetState.m_60812_(level, feet).m_83281_();
            boolean headFree = headState.m_60812_(level, feet.m_7494_()).m_83281_();

            if (sturdy && feetFree && headFree) {
                return new Vec3(x + 0.5D, y, z + 0.5D);
            }
        }

        // 如果玩家眼前没有可站立位置，就把出现位置向附近四周偏移 1~4 格。
        // 这样 Warden 不会卡进玩家面前的墙面里，同时仍保持在目标附近。
        Vec3 fallback = ydl$findNearbySafeEmergePosition(level, target);
        if (fallback != null) {
            return fallback;
        }

        return self.m_20182_();
    }

    @Unique
    private Vec3 ydl$findNearbySafeEmergePosition(ServerLevel level, LivingEntity target) {
        Vec3 base = target.m_20182_();

        for (int r = 1; r <= 4; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }

                    int x = Mth.m_14107_(base.f_82479_) + dx;
                    int z = Mth.m_14107_(base.f_82481_) + dz;
                    int startY = Mth.m_14107_(Math.min(level.m_151558_() - 3, target.m_20186_() + 6.0D));
                    int minY = Math.max(level.m_141937_() + 1, Mth.m_14107_(target.m_20186_() - 8.0D));

                    for (int y = startY; y >= minY; y--) {
                        BlockPos feet = new BlockPos(x, y, z);
                        BlockPos support = feet.m_7495_();

                        BlockState supportState = level.m_8055_(support);
                        BlockState feetState = level.m_8055_(feet);
                        BlockState headState = level.m_8055_(feet.m_7494_());

                        boolean sturdy = !supportState.m_60795_() && supportState.m_60783_(level, support, Direction.UP);
                        boolean feetFree = feetState.m_60812_(level, feet).m_83281_();
                        boolean headFree = headState.m_60812_(level, feet.m_7494_()).m_83281_();

                        if (sturdy && feetFree && headFree) {
                            return new Vec3(x + 0.5D, y, z + 0.5D);
                        }
                    }
                }
            }
        }

        return null;
    }

    @Unique
    private void ydl$applyCombatEmergeRing(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        float damage = (float) self.m_21133_(Attributes.f_22281_) * 0.35F;
        Vec3 center = self.m_20182_().m_82520_(0.0D, self.m_20206_() * 0.5D, 0.0D);
        AABB box = new AABB(
                center.f_82479_ - COMBAT_EMERGE_RING_HALF_SIZE,
                center.f_82480_ - COMBAT_EMERGE_RING_HALF_SIZE,
                center.f_82481_ - COMBAT_EMERGE_RING_HALF_SIZE,
                center.f_82479_ + COMBAT_EMERGE_RING_HALF_SIZE,
                center.f_82480_ + COMBAT_EMERGE_RING_HALF_SIZE,
                center.f_82481_ + COMBAT_EMERGE_RING_HALF_SIZE
        );

        double bestDist = Double.MAX_VALUE;
        int bestTargetId = -1;

        for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, box, entity -> entity.m_6084_() && entity != self && self.m_219385_(entity))) {
            int oldInvulnerableTime = target.f_19802_;
            target.f_19802_ = 0;
            boolean hurt = target.m_6469_(self.m_269291_().m_269285_(self), damage);
            if (!hurt) {
                target.f_19802_ = oldInvulnerableTime;
                continue;
            }
            ydl$combatEmergeHitSomethingServer = true;
            if (target instanceof ServerPlayer serverPlayer) {
                ModAdvancementTriggers.WARDEN_COMBAT_EMERGE_HIT.m_222618_(serverPlayer);
            }
            double dist = target.m_20280_(self);
            if (dist < bestDist) {
                bestDist = dist;
                bestTargetId = target.m_19879_();
            }
            ydl$launchCombatEmergeKnockback(self, target);
        }

        ydl$combatEmergeBestHitTargetIdServer = bestTargetId;
    }

    @Unique
    private void ydl$launchCombatEmergeKnockback(Warden self, LivingEntity target) {
        Vec3 away = target.m_20182_().m_82546_(self.m_20182_());
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        if (away.m_82556_() < 0.0001D) {
            float randomYaw = self.m_217043_().m_188501_() * 360.0F;
            away = ydl$forwardFromYaw(randomYaw);
        } else {
            away = away.m_82541_();
        }

        Vec3 old = target.m_20184_();
        target.m_20334_(old.f_82479_ * 0.15D + away.f_82479_ * 1.25D, Math.max(old.f_82480_, 0.0D) + 0.75D, old.f_82481_ * 0.15D + away.f_82481_ * 1.25D);
        target.f_19812_ = true;
    }

    @Unique
    private void ydl$setWardenCombatTarget(Warden self, LivingEntity target, int anger) {
        self.m_6710_(target);
        self.m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
        self.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 1200L);
        self.m_219387_(target, anger, false);
    }

    @Unique
    private void ydl$spawnDigBlockParticles(Warden self, int count, double spread) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos ground = ydl$findGroundBelow(serverLevel, self.m_20183_());
        BlockState state = serverLevel.m_8055_(ground);
        if (state.m_60795_()) {
            return;
        }
        serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, state),
                self.m_20185_(),
                ground.m_123342_() + 1.05D,
                self.m_20189_(),
                count,
                spread,
                0.18D,
                spread,
                0.08D
        );
    }

    @Unique
    private void ydl$spawnCombatEmergeBlockParticles(Warden self, int count, double spread) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos ground = ydl$findGroundBelow(serverLevel, self.m_20183_());
        BlockState state = serverLevel.m_8055_(ground);
        if (state.m_60795_()) {
            return;
        }
        serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, state),
                self.m_20185_(),
                ground.m_123342_() + 1.10D,
                self.m_20189_(),
                count,
                spread,
                0.35D,
                spread,
                0.12D
        );
    }

    @Unique
    private void ydl$spawnCombatEmergeDebris(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        RandomSource random = self.m_217043_();
        int count = 4 + random.m_188503_(3);
        BlockPos centerGround = ydl$findGroundBelow(serverLevel, self.m_20183_());

        for (int i = 0; i < count; i++) {
            BlockPos source = ydl$randomNearbySolidBlock(serverLevel, centerGround, random);
            BlockState state = serverLevel.m_8055_(source);
            if (state.m_60795_()) {
                continue;
            }
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double dist = 0.5D + random.m_188500_() * 1.4D;
            double x = self.m_20185_() + Math.cos(angle) * dist;
            double y = source.m_123342_() + 1.05D;
            double z = self.m_20189_() + Math.sin(angle) * dist;
            YdlFallingBlockFxEntity fx = new YdlFallingBlockFxEntity(serverLevel, x, y, z, state, source, 30 + random.m_188503_(12));
            Vec3 away = new Vec3(x - self.m_20185_(), 0.0D, z - self.m_20189_());
            if (away.m_82556_() < 0.0001D) {
                away = ydl$forwardFromYaw(random.m_188501_() * 360.0F);
            } else {
                away = away.m_82541_();
            }
            fx.setInitialMotion(new Vec3(
                    away.f_82479_ * (0.35D + random.m_188500_() * 0.35D),
                    0.65D + random.m_188500_() * 0.55D,
                    away.f_82481_ * (0.35D + random.m_188500_() * 0.35D)
            ));
            serverLevel.m_7967_(fx);
        }
    }

    @Unique
    private BlockPos ydl$findGroundBelow(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos mutable = origin.m_122032_();
        for (int i = 0; i < 8 && mutable.m_123342_() > level.m_141937_(); i++) {
            BlockState state = level.m_8055_(mutable);
            if (!state.m_60795_() && state.m_60783_(level, mutable, Direction.UP)) {
                return mutable.m_7949_();
            }
            mutable.m_122173_(Direction.DOWN);
        }
        return origin.m_7495_();
    }

    @Unique
    private BlockPos ydl$randomNearbySolidBlock(ServerLevel level, BlockPos centerGround, RandomSource random) {
        for (int tries = 0; tries < 12; tries++) {
            int dx = random.m_188503_(5) - 2;
            int dz = random.m_188503_(5) - 2;
            BlockPos pos = centerGround.m_7918_(dx, 0, dz);
            pos = ydl$findGroundBelow(level, pos.m_6630_(3));
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60783_(level, pos, Direction.UP)) {
                return pos;
            }
        }
        return centerGround;
    }

    @Override
    public boolean ydl$isWardenFakeDigClient() {
        return ydl$fakeDigTicksClient > 0;
    }

    @Override
    public int ydl$getWardenFakeDigTicksClient() {
        return ydl$fakeDigTicksClient;
    }

    @Override
    public int ydl$getWardenFakeDigTotalTicksClient() {
        return ydl$fakeDigTotalTicksClient;
    }

    @Override
    public boolean ydl$isWardenCombatDigClient() {
        return ydl$combatDigTicksClient > 0;
    }

    @Override
    public int ydl$getWardenCombatDigTicksClient() {
        return ydl$combatDigTicksClient;
    }

    @Override
    public int ydl$getWardenCombatDigTotalTicksClient() {
        return ydl$combatDigTotalTicksClient;
    }

    @Override
    public boolean ydl$isWardenCombatEmergeClient() {
        return ydl$combatEmergeTicksClient > 0;
    }

    @Override
    public int ydl$getWardenCombatEmergeTicksClient() {
        return ydl$combatEmergeTicksClient;
    }

    @Override
    public int ydl$getWardenCombatEmergeTotalTicksClient() {
        return ydl$combatEmergeTotalTicksClient;
    }

    @Unique
    private double ydl$horizontalDistanceToSqr(Entity a, Entity b) {
        double dx = a.m_20185_() - b.m_20185_();
        double dz = a.m_20189_() - b.m_20189_();
        return dx * dx + dz * dz;
    }

    @Unique
    private void ydl$resetClientInterpolation(Warden self) {
        self.f_19854_ = self.m_20185_();
        self.f_19855_ = self.m_20186_();
        self.f_19856_ = self.m_20189_();
        self.f_19790_ = self.m_20185_();
        self.f_19791_ = self.m_20186_();
        self.f_19792_ = self.m_20189_();
        self.f_19859_ = self.m_146908_();
        self.f_19860_ = self.m_146909_();
        self.f_20884_ = self.f_20883_;
        self.f_20886_ = self.f_20885_;
    }

    @Unique
    private void ydl$playServerActionSound(Warden self, SoundEvent sound, float volume, float pitch) {
        if (self.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6269_(null, self, sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

    @Unique
    private float ydl$slightRandomPitch(Warden self, float basePitch) {
        return basePitch + (self.m_217043_().m_188501_() - 0.5F) * 0.12F;
    }

    // ================= Warden Suspicious State =================
    // Suspicious 状态机：钻出后若没有有效目标或回声没找到目标，就进入 20 秒的巡查状态，并加上移速修饰。
    @Unique
    private void ydl$enterSuspiciousState(Warden self) {
        ydl$suspiciousStateServer = true;
        ydl$suspiciousTicksServer = SUSPICIOUS_TIMEOUT_TICKS;
        ydl$suspiciousRandomWalkCooldownServer = 0;
        ydl$suspiciousInvestigatePosServer = null;
        ydl$pendingCombatEmergeTargetIdServer = -1;
        ydl$combatEmergeHitSomethingServer = false;
        ydl$combatEmergeBestHitTargetIdServer = -1;
        ydl$echoKnownUntilById.clear();
        self.m_6710_(null);
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        self.m_20088_().m_135381_(YDL_SUSPICIOUS_STATE, true);


        self.m_6274_().m_21936_(MemoryModuleType.f_26372_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
        ydl$setSuspiciousSpeedModifier(self, true);
    }

    @Unique
    private void ydl$exitSuspiciousState(Warden self, boolean clearAggro) {
        ydl$suspiciousStateServer = false;
        ydl$suspiciousTicksServer = 0;
        ydl$suspiciousRandomWalkCooldownServer = 0;
        ydl$suspiciousInvestigatePosServer = null;
        ydl$enterSuspiciousIfEchoFindsNothingServer = false;
        ydl$suspiciousEchoRoarServer = false;
        ydl$echoRoarFoundTargetServer = false;
        ydl$setSuspiciousSpeedModifier(self, false);
        self.m_20088_().m_135381_(YDL_SUSPICIOUS_STATE, false);

        if (!clearAggro) {
            return;
        }

        self.m_6710_(null);
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        self.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
        self.m_6274_().m_21936_(MemoryModuleType.f_217783_);
        ydl$echoKnownUntilById.clear();
        self.m_219448_().ifPresent(self::m_219428_);
    }

    @Unique
    private boolean ydl$tickSuspiciousServer(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (self.m_21525_() || self.m_21224_()) {
            ydl$exitSuspiciousState(self, true);
            return false;
        }

        // 保持 Sniff 与原版音爆关闭，并维持 Suspicious 移速修饰。
        ydl$keepVanillaSniffAndSonicDisabled(self);
        ydl$setSuspiciousSpeedModifier(self, true);
        self.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);

        ydl$suspiciousTicksServer--;
        if (ydl$suspiciousTicksServer <= 0) {
            ydl$exitSuspiciousState(self, true);
            return false;
        }

        if (self.m_6274_().m_21952_(MemoryModuleType.f_217783_).isPresent()) {
            BlockPos investigatePos = self.m_6274_().m_21952_(MemoryModuleType.f_217783_).get();
            ydl$suspiciousTicksServer = SUSPICIOUS_TIMEOUT_TICKS;
            if (ydl$distanceToBlockSqr(self, investigatePos) <= SUSPICIOUS_SOUND_ARRIVE_DISTANCE_SQR) {
                // 到达声音点后放一次回声定位；发现目标则退出 Suspicious，落空则重新进入 Suspicious。
                self.m_6274_().m_21936_(MemoryModuleType.f_217783_);
                self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
                self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
                ydl$suspiciousEchoRoarServer = true;
                ydl$echoRoarCooldownServer = 0;
                ydl$echoRoarCantReachTicksServer = 0;
                self.m_21573_().m_26573_();
                ydl$startEchoRoar(serverLevel, self);
                return true;
            }
        }
        return false;
    }

    @Unique
    private double ydl$distanceToBlockSqr(Entity entity, BlockPos pos) {
        double dx = entity.m_20185_() - (pos.m_123341_() + 0.5D);
        double dy = entity.m_20186_() - pos.m_123342_();
        double dz = entity.m_20189_() - (pos.m_123343_() + 0.5D);
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean ydl$isWardenSuspiciousServer() {
        return ydl$suspiciousStateServer;
    }

    @Override
    public boolean ydl$isWardenSuspiciousClient() {
        Warden self = (Warden) (Object) this;
        return self.m_20088_().m_135370_(YDL_SUSPICIOUS_STATE);
    }

    @Unique
    private void ydl$setSuspiciousSpeedModifier(Warden self, boolean enabled) {
        AttributeInstance movement = self.m_21051_(Attributes.f_22279_);
        if (movement == null) {
            return;
        }
        boolean hasModifier = movement.m_22111_(YDL_SUSPICIOUS_SPEED_MODIFIER_UUID) != null;
        if (enabled) {
            if (!hasModifier) {
                movement.m_22118_(new AttributeModifier(
                        YDL_SUSPICIOUS_SPEED_MODIFIER_UUID,
                        YDL_SUSPICIOUS_SPEED_MODIFIER_NAME,
                        YDL_SUSPICIOUS_SPEED_BONUS,
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
            }
            return;
        }
        if (hasModifier) {
            movement.m_22120_(YDL_SUSPICIOUS_SPEED_MODIFIER_UUID);
        }
    }

    @Unique
    private boolean ydl$tryStartReworkedSonicBoom(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (ydl$sonicBoomCooldownServer > 0) {
            return false;
        }
        if (!ydl$canStartDigEmergeAction(self)) {
            return false;
        }
        if (!ydl$firstCombatEmergeDoneServer || ydl$firstAmbushQueuedServer) {
            return false;
        }
        if (ydl$attackTicksServer > 0 || ydl$echoRoarTicksServer > 0 || ydl$staggerTicksServer > 0 || ydl$sonicBoomTicksServer > 0) {
            return false;
        }

        ydl$promoteNearestEchoKnownTarget(self, false);
        LivingEntity target = ydl$getCurrentValidCombatTarget(self);
        if (target == null || !target.m_6084_() || !self.m_219385_(target)) {
            return false;
        }

        // Keep a small dead zone so close targets are left to melee.
        if (ydl$horizontalDistanceToSqr(self, target) < REWORKED_SONIC_BOOM_MIN_START_DISTANCE_SQR) {
            return false;
        }

        ydl$startReworkedSonicBoom(serverLevel, self, target);
        return true;
    }

    @Unique
    private void ydl$startReworkedSonicBoom(ServerLevel level, Warden self, LivingEntity target) {
        ydl$resetMeleeChainServer();
        ydl$clearAttackForDigEmerge(self);
        ydl$sonicBoomTicksServer = REWORKED_SONIC_BOOM_TOTAL_TICKS;
        ydl$sonicBoomAgeServer = 0;
        ydl$sonicBoomTargetIdServer = target.m_19879_();
        ydl$sonicBoomDirectionLockedServer = false;
        ydl$sonicBoomOriginServer = Vec3.f_82478_;
        ydl$sonicBoomDirectionServer = Vec3.f_82478_;
        ydl$sonicBoomLastSweepDistanceServer = 0.0D;
        ydl$sonicBoomWindupPlayerDamageTakenServer = 0.0F;
        ydl$sonicBoomWindupMobDamageTakenServer = 0.0F;
        ydl$hitThisSonicBoom.clear();
        ydl$hitThisSonicBoomBurst.clear();
        ydl$noveltyTicksServer = 0;
        ydl$attackIdServer = ATTACK_NONE;
        ydl$attackTicksServer = 0;
        ydl$attackAgeServer = 0;
        ydl$attackTargetIdServer = -1;
        ydl$slamHitDone = false;
        ydl$hitThisAttack.clear();
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, target.m_19879_());
        ydl$syncSonicBoomDirection(self, ydl$sonicBoomAimDirection(self, target));
        self.m_21573_().m_26573_();
        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
        YdlMobActionUtil.turnTowardTargetInPlace(self, target, YDL_ATTACK_TARGET_TURN_PER_TICK, 2.0F);
        ydl$playServerActionSound(self, SoundEvents.f_215772_, 5.5F, ydl$slightRandomPitch(self, 1.0F));
        level.m_7605_(self, YDL_EVENT_REWORKED_SONIC_BOOM);
    }


    @Unique
    private void ydl$tickReworkedSonicBoomServer(Warden self) {
        ydl$sonicBoomTicksServer--;
        ydl$freezeSonicBoomMovement(self);

        if (ydl$sonicBoomAgeServer < REWORKED_SONIC_BOOM_WINDUP_TICKS) {
            ydl$applySonicBoomWindupDarkness(self);
            LivingEntity target = ydl$getSonicBoomTarget(self);
            if (target != null) {
                ydl$faceSonicBoomTargetDuringWindup(self, target);
            }
        }

        if (ydl$sonicBoomAgeServer == REWORKED_SONIC_BOOM_WINDUP_TICKS) {
            ydl$clearSonicBoomWindupDarkness(self);
            ydl$lockAndFireReworkedSonicBoom(self);
        }

        if (ydl$sonicBoomDirectionLockedServer
                && ydl$sonicBoomAgeServer >= REWORKED_SONIC_BOOM_WINDUP_TICKS
                && ydl$sonicBoomAgeServer <= REWORKED_SONIC_BOOM_WINDUP_TICKS + REWORKED_SONIC_BOOM_BURST_TRAVEL_TICKS) {
            ydl$sweepReworkedSonicBoomBurstDamage(self);
        }

        if (ydl$sonicBoomDirectionLockedServer
                && ydl$sonicBoomAgeServer >= REWORKED_SONIC_BOOM_RING_0_START_TICK
                && ydl$sonicBoomAgeServer <= REWORKED_SONIC_BOOM_LAST_RING_END_TICK) {
            ydl$sweepReworkedSonicBoomDamage(self);
        }

        ydl$sonicBoomAgeServer++;
        if (ydl$sonicBoomTicksServer <= 0) {
            ydl$finishReworkedSonicBoom(self, true);
        }
    }

    @Unique
    private void ydl$lockAndFireReworkedSonicBoom(Warden self) {
        LivingEntity target = ydl$getSonicBoomTarget(self);
        ydl$sonicBoomOriginServer = ydl$sonicBoomOrigin(self);
        ydl$sonicBoomDirectionServer = ydl$sonicBoomAimDirection(self, target);
        ydl$syncSonicBoomDirection(self, ydl$sonicBoomDirectionServer);
        ydl$sonicBoomDirectionLockedServer = true;
        ydl$sonicBoomLastSweepDistanceServer = 0.0D;
        ydl$faceDirectionInstant(self, ydl$sonicBoomDirectionServer);
        ydl$playServerActionSound(self, SoundEvents.f_215771_, 6.0F, ydl$slightRandomPitch(self, 1.0F));
    }


    @Unique
    private void ydl$sweepReworkedSonicBoomBurstDamage(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 origin = ydl$sonicBoomOriginServer;
        Vec3 direction = ydl$sonicBoomDirectionServer;
        if (direction.m_82556_() < 0.000001D) {
            return;
        }

        int localTick = ydl$sonicBoomAgeServer - REWORKED_SONIC_BOOM_WINDUP_TICKS;
        if (localTick < 0 || localTick > REWORKED_SONIC_BOOM_BURST_TRAVEL_TICKS) {
            return;
        }

        double previousDistance = ydl$sonicBoomBurstDistance(Math.max(0, localTick - 1));
        double currentDistance = ydl$sonicBoomBurstDistance(localTick);
        double scanRadius = currentDistance + REWORKED_SONIC_BOOM_HIT_RADIUS + 2.0D;
        AABB scan = new AABB(
                origin.f_82479_ - scanRadius, origin.f_82480_ - scanRadius, origin.f_82481_ - scanRadius,
                origin.f_82479_ + scanRadius, origin.f_82480_ + scanRadius, origin.f_82481_ + scanRadius
        );

        for (LivingEntity target : serverLevel.m_6443_(
                LivingEntity.class,
                scan,
                entity -> entity.m_6084_() && entity != self && self.m_219385_(entity)
        )) {
            int targetId = target.m_19879_();
            if (ydl$hitThisSonicBoomBurst.contains(targetId)) {
                continue;
            }

            if (!ydl$isEntityInsideSonicBoomSweep(target, origin, direction, previousDistance, currentDistance)) {
                continue;
            }

            int oldInvulnerableTime = target.f_19802_;
            target.f_19802_ = 0;
            boolean hurt = target.m_6469_(self.m_269291_().m_269285_(self), REWORKED_SONIC_BOOM_BURST_DAMAGE);
            if (!hurt) {
                target.f_19802_ = oldInvulnerableTime;
                continue;
            }

            ydl$hitThisSonicBoomBurst.add(targetId);
        }
    }

    @Unique
    private static double ydl$sonicBoomBurstDistance(int localTick) {
        double t = ydl$clamp01((double) localTick / (double) REWORKED_SONIC_BOOM_BURST_TRAVEL_TICKS);
        double eased = ydl$easeOutCubic(t);
        return Mth.m_14139_(eased, REWORKED_SONIC_BOOM_BURST_START_DISTANCE, REWORKED_SONIC_BOOM_BURST_END_DISTANCE);
    }

    @Unique
    private void ydl$sweepReworkedSonicBoomDamage(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 origin = ydl$sonicBoomOriginServer;
        Vec3 direction = ydl$sonicBoomDirectionServer;
        if (direction.m_82556_() < 0.000001D) {
            return;
        }

        for (int ringIndex = 0; ringIndex < REWORKED_SONIC_BOOM_RING_COUNT; ringIndex++) {
            int ringStartTick = ydl$sonicBoomRingStartTick(ringIndex);
            int localTick = ydl$sonicBoomAgeServer - ringStartTick;
            if (localTick < 0 || localTick > REWORKED_SONIC_BOOM_RING_TRAVEL_TICKS) {
                continue;
            }

            double previousDistance = ydl$sonicBoomRingDistance(Math.max(0, localTick - 1));
            double currentDistance = ydl$sonicBoomRingDistance(localTick);
            ydl$sweepSingleSonicBoomRing(serverLevel, self, ringIndex, origin, direction, previousDistance, currentDistance);
        }
    }

    @Unique
    private void ydl$sweepSingleSonicBoomRing(ServerLevel serverLevel, Warden self, int ringIndex, Vec3 origin, Vec3 direction, double previousDistance, double currentDistance) {
        double scanRadius = currentDistance + REWORKED_SONIC_BOOM_HIT_RADIUS + 2.0D;
        AABB scan = new AABB(
                origin.f_82479_ - scanRadius, origin.f_82480_ - scanRadius, origin.f_82481_ - scanRadius,
                origin.f_82479_ + scanRadius, origin.f_82480_ + scanRadius, origin.f_82481_ + scanRadius
        );

        for (LivingEntity target : serverLevel.m_6443_(
                LivingEntity.class,
                scan,
                entity -> entity.m_6084_() && entity != self && self.m_219385_(entity)
        )) {
            int hitKey = target.m_19879_() * 10 + ringIndex;
            if (ydl$hitThisSonicBoom.contains(hitKey)) {
                continue;
            }

            if (!ydl$isEntityInsideSonicBoomSweep(target, origin, direction, previousDistance, currentDistance)) {
                continue;
            }

            int oldInvulnerableTime = target.f_19802_;
            target.f_19802_ = 0;
            boolean hurt = target.m_6469_(self.m_269291_().m_269285_(self), REWORKED_SONIC_BOOM_RING_DAMAGE);
            if (!hurt) {
                target.f_19802_ = oldInvulnerableTime;
                continue;
            }

            ydl$hitThisSonicBoom.add(hitKey);
            ydl$applyReworkedSonicBoomKnockback(target, direction, REWORKED_SONIC_BOOM_RING_KNOCKBACK);
        }
    }

    @Unique
    private static int ydl$sonicBoomRingStartTick(int ringIndex) {
        if (ringIndex == 0) {
            return REWORKED_SONIC_BOOM_RING_0_START_TICK;
        }
        if (ringIndex == 1) {
            return REWORKED_SONIC_BOOM_RING_1_START_TICK;
        }
        return REWORKED_SONIC_BOOM_RING_2_START_TICK;
    }

    @Unique
    private static double ydl$sonicBoomRingDistance(int localTick) {
        double t = ydl$clamp01((double) localTick / (double) REWORKED_SONIC_BOOM_RING_TRAVEL_TICKS);
        double eased = ydl$easeOutCubic(t);
        return Mth.m_14139_(eased, REWORKED_SONIC_BOOM_RING_START_DISTANCE, REWORKED_SONIC_BOOM_RING_END_DISTANCE);
    }

    @Unique
    private boolean ydl$isEntityInsideSonicBoomSweep(LivingEntity target, Vec3 origin, Vec3 direction, double previousDistance, double currentDistance) {
        AABB box = target.m_20191_().m_82400_(0.20D);
        Vec3 center = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.50D, target.m_20189_());
        Vec3 toCenter = center.m_82546_(origin);
        double projected = toCenter.m_82526_(direction);

        double targetPadding = Math.max(target.m_20205_() * 0.5D, 0.35D);
        if (projected < previousDistance - targetPadding || projected > currentDistance + targetPadding) {
            return false;
        }

        double clamped = Mth.m_14008_(projected, previousDistance, currentDistance);
        Vec3 closestOnBeam = origin.m_82549_(direction.m_82490_(clamped));
        Vec3 closestOnBox = ydl$closestPointOnBox(box, closestOnBeam);
        double allowedRadius = REWORKED_SONIC_BOOM_HIT_RADIUS + targetPadding;
        return closestOnBox.m_82557_(closestOnBeam) <= allowedRadius * allowedRadius;
    }

    @Unique
    private void ydl$applyReworkedSonicBoomKnockback(LivingEntity target, Vec3 direction, double power) {
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontal.m_82556_() < 0.000001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            horizontal = horizontal.m_82541_();
        }
        Vec3 old = target.m_20184_();
        target.m_20334_(old.f_82479_ * 0.35D + horizontal.f_82479_ * power, old.f_82480_, old.f_82481_ * 0.35D + horizontal.f_82481_ * power);
        target.f_19812_ = true;
    }


    /**
     * On every windup tick, each valid entity whose mid point is within 30 of the boom origin gets
     * a 10-tick f_216964_ effect, renewed each tick. An entity already carrying that effect when
     * first seen goes into the had-before set and is left alone for the rest of the windup.
     */
    @Unique

    private void ydl$applySonicBoomWindupDarkness(Warden self) {

        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {

            return;

        }



        Vec3 center = ydl$sonicBoomOrigin(self);

        double radius = REWORKED_SONIC_BOOM_MAX_RANGE;

        AABB scan = new AABB(

                center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,

                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius

        );

        double radiusSqr = radius * radius;



        for (LivingEntity target : serverLevel.m_6443_(

                LivingEntity.class,

                scan,

                entity -> entity.m_6084_() && entity != self && self.m_219385_(entity)

        )) {

            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.50D, 0.0D);

            if (targetCenter.m_82557_(center) > radiusSqr) {

                continue;

            }



            int targetId = target.m_19879_();

            if (target.m_21023_(MobEffects.f_216964_) && !ydl$sonicBoomWindupDarknessApplied.contains(targetId)) {

                // 本来就有黑暗的目标直接忽略，既不补也不擦

                ydl$sonicBoomWindupDarknessHadBefore.add(targetId);

                continue;

            }

            if (ydl$sonicBoomWindupDarknessHadBefore.contains(targetId)) {

                continue;

            }



            // 每 tick 补到 10 tick，蓄力结束时再清掉。

            ydl$sonicBoomWindupDarknessApplied.add(targetId);

            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 10, 0, false, false, false));

        }

    }



    /**
     * Removes f_216964_ from the ids this boom gave it, skipping the had-before ids, then empties
     * both sets.
     */
    @Unique

    private void ydl$clearSonicBoomWindupDarkness(Warden self) {

        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {

            ydl$sonicBoomWindupDarknessApplied.clear();

            ydl$sonicBoomWindupDarknessHadBefore.clear();

            return;

        }



        for (int targetId : ydl$sonicBoomWindupDarknessApplied) {

            if (ydl$sonicBoomWindupDarknessHadBefore.contains(targetId)) {

                continue;

            }

            Entity entity = serverLevel.m_6815_(targetId);

            if (entity instanceof LivingEntity living) {

                living.m_21195_(MobEffects.f_216964_);

            }

        }

        ydl$sonicBoomWindupDarknessApplied.clear();

        ydl$sonicBoomWindupDarknessHadBefore.clear();

    }


    @Unique
    private LivingEntity ydl$getSonicBoomTarget(Warden self) {
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (ydl$sonicBoomTargetIdServer == -1) {
            return null;
        }
        Entity entity = serverLevel.m_6815_(ydl$sonicBoomTargetIdServer);
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !self.m_219385_(living)) {
            return null;
        }
        return living;
    }

    @Unique
    private Vec3 ydl$sonicBoomOrigin(Warden self) {
        return new Vec3(self.m_20185_(), self.m_20186_() + self.m_20206_() * 0.49D, self.m_20189_());
    }

    @Unique
    private Vec3 ydl$sonicBoomAimDirection(Warden self, LivingEntity target) {
        Vec3 origin = ydl$sonicBoomOrigin(self);
        if (target != null) {
            Vec3 targetCenter = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.50D, target.m_20189_());
            Vec3 toTarget = targetCenter.m_82546_(origin);
            if (toTarget.m_82556_() > 0.000001D) {
                return toTarget.m_82541_();
            }
        }

        Vec3 look = self.m_20154_();
        if (look.m_82556_() > 0.000001D) {
            return look.m_82541_();
        }
        return ydl$forwardFromYaw(self.f_20883_).m_82541_();
    }

    @Unique
    private void ydl$faceDirectionInstant(Warden self, Vec3 direction) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (flat.m_82556_() < 0.000001D) {
            return;
        }
        float yaw = (float) (Mth.m_14136_(flat.f_82481_, flat.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        self.m_146922_(yaw);
        self.f_20883_ = yaw;
        self.m_5616_(yaw);
    }

    @Unique
    private void ydl$freezeSonicBoomMovement(Warden self) {
        self.m_21573_().m_26573_();
        self.m_21570_(0.0F);
        self.m_21564_(0.0F);
        Vec3 motion = self.m_20184_();
        self.m_20334_(0.0D, motion.f_82480_, 0.0D);
        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
    }

    @Unique
    private void ydl$finishReworkedSonicBoom(Warden self, boolean startCooldown) {
        ydl$clearSonicBoomWindupDarkness(self);
        ydl$sonicBoomTicksServer = 0;
        ydl$sonicBoomAgeServer = 0;
        ydl$sonicBoomTargetIdServer = -1;
        ydl$sonicBoomDirectionLockedServer = false;
        ydl$sonicBoomOriginServer = Vec3.f_82478_;
        ydl$sonicBoomDirectionServer = Vec3.f_82478_;
        ydl$sonicBoomLastSweepDistanceServer = 0.0D;
        ydl$sonicBoomWindupPlayerDamageTakenServer = 0.0F;
        ydl$sonicBoomWindupMobDamageTakenServer = 0.0F;
        ydl$hitThisSonicBoom.clear();
        ydl$hitThisSonicBoomBurst.clear();
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        if (startCooldown) {
            ydl$sonicBoomCooldownServer = REWORKED_SONIC_BOOM_COOLDOWN_TICKS;
        }
    }


    @Unique
    private void ydl$startStaggerServer(Warden self, boolean fromSonicBoom) {
        ydl$resetMeleeChainServer();
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        ydl$finishReworkedSonicBoom(self, false);

        ydl$staggerTicksServer = STAGGER_TOTAL_TICKS;
        ydl$staggerAgeServer = 0;
        ydl$staggerFromSonicBoomServer = fromSonicBoom;

        ydl$attackIdServer = ATTACK_NONE;
        ydl$attackTicksServer = 0;
        ydl$attackAgeServer = 0;
        ydl$attackTargetIdServer = -1;
        ydl$slamHitDone = false;
        ydl$hitThisAttack.clear();

        ydl$echoRoarTicksServer = 0;
        ydl$echoRoarAgeServer = 0;
        ydl$echoRoarBlastDone = false;
        ydl$echoSensorPulseDelayServer = -1;
        ydl$fakeDigTicksServer = 0;
        ydl$combatDigTicksServer = 0;
        ydl$combatEmergeWaitTicksServer = 0;
        ydl$combatEmergeRevealDelayServer = 0;
        ydl$combatEmergeTicksServer = 0;
        ydl$noveltyTicksServer = 0;
        self.m_6842_(false);

        if (self.m_217003_(Pose.ROARING) || self.m_217003_(Pose.SNIFFING)) {
            self.m_20124_(Pose.STANDING);
        }

        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);
        ydl$freezeSonicBoomMovement(self);
        ydl$playServerActionSound(self, SoundEvents.f_215765_, 5.5F, ydl$slightRandomPitch(self, 1.0F));
        serverLevel.m_7605_(self, YDL_EVENT_STAGGER);
    }

    @Unique
    private void ydl$tickStaggerServer(Warden self) {
        ydl$staggerTicksServer--;
        ydl$freezeSonicBoomMovement(self);

        if (ydl$staggerAgeServer == STAGGER_SECOND_SOUND_TICK) {
            ydl$playServerActionSound(self, SoundEvents.f_215765_, 5.5F, ydl$slightRandomPitch(self, 1.0F));
        }

        ydl$staggerAgeServer++;
        if (ydl$staggerTicksServer <= 0) {
            boolean cooldown = ydl$staggerFromSonicBoomServer;
            ydl$staggerTicksServer = 0;
            ydl$staggerAgeServer = 0;
            ydl$staggerFromSonicBoomServer = false;
            if (cooldown) {
                ydl$sonicBoomCooldownServer = REWORKED_SONIC_BOOM_COOLDOWN_TICKS;
            }
        }
    }

    /**
     * Client getters for the boom and stagger animations.
     */
    @Override
    public boolean ydl$isWardenReworkedSonicBoomClient() {
        return ydl$sonicBoomTicksClient > 0;
    }

    @Override
    public int ydl$getWardenReworkedSonicBoomTicksClient() {
        return ydl$sonicBoomTicksClient;
    }

    @Override
    public int ydl$getWardenReworkedSonicBoomTotalTicksClient() {
        return ydl$sonicBoomTotalTicksClient;
    }

    @Override
    public int ydl$getWardenReworkedSonicBoomSequenceClient() {
        return ydl$sonicBoomSequenceClient;
    }

    @Override
    public boolean ydl$isWardenStaggerClient() {
        return ydl$staggerTicksClient > 0;
    }

    @Override
    public int ydl$getWardenStaggerTicksClient() {
        return ydl$staggerTicksClient;
    }

    @Override
    public int ydl$getWardenStaggerTotalTicksClient() {
        return ydl$staggerTotalTicksClient;
    }

    @Override
    public int ydl$getWardenStaggerSequenceClient() {
        return ydl$staggerSequenceClient;
    }
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void ydl$blockDamageWhileUnderground(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        Warden self = (Warden) (Object) this;
        if (self.f_20919_ > 0 || self.m_21224_()) {
            return;
        }
        if (ydl$isWardenUndergroundDamageImmune(self)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("TAIL"), require = 1)
    private void ydl$onWardenHurtRework(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) {
            return;
        }

        Warden self = (Warden) (Object) this;
        if (self.m_9236_().f_46443_) {
            return;
        }

        if (self.m_21223_() <= 0.0F || self.m_21224_()) {
            ydl$startWardenDeathLockServer();
            return;
        }

        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living && living.m_6084_() && self.m_219385_(living)) {
            // 任何有效攻击者造成伤害后都会接管仇恨，并退出 Suspicious。
            if (ydl$suspiciousStateServer) {
                ydl$exitSuspiciousState(self, false);
            }
            self.m_6274_().m_21936_(MemoryModuleType.f_217783_);
            self.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            self.m_6274_().m_21936_(MemoryModuleType.f_26371_);
            self.m_6274_().m_21936_(MemoryModuleType.f_26377_);
            ydl$setWardenCombatTarget(self, living, 150);
        }

        // 音爆蓄力期间分别统计玩家与其他生物造成的伤害，达到阈值则进入 Stagger。
        if (ydl$sonicBoomTicksServer > 0 && ydl$sonicBoomAgeServer < REWORKED_SONIC_BOOM_WINDUP_TICKS && ydl$staggerTicksServer <= 0 && attacker instanceof LivingEntity) {
            if (attacker instanceof Player) {
                ydl$sonicBoomWindupPlayerDamageTakenServer += amount;
                if (ydl$sonicBoomWindupPlayerDamageTakenServer >= STAGGER_INTERRUPT_PLAYER_DAMAGE_REQUIRED) {
                    if (attacker instanceof ServerPlayer serverPlayer) {
                        ModAdvancementTriggers.WARDEN_STUNNED.m_222618_(serverPlayer);
                    }
                    ydl$startStaggerServer(self, true);
                }
            } else {
                ydl$sonicBoomWindupMobDamageTakenServer += amount;
                if (ydl$sonicBoomWindupMobDamageTakenServer >= STAGGER_INTERRUPT_MOB_DAMAGE_REQUIRED) {
                    ydl$startStaggerServer(self, true);
                }
            }
        }
    }

    @Unique
    private void ydl$faceSonicBoomTargetDuringWindup(Warden self, LivingEntity target) {
        if (target == null || !target.m_6084_() || !self.m_219385_(target)) {
            return;
        }

        YdlMobActionUtil.turnTowardTargetInPlace(self, target, YDL_ATTACK_TARGET_TURN_PER_TICK, 2.0F);
        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, target.m_19879_());
    }

    @Unique
    private void ydl$syncSonicBoomDirection(Warden self, Vec3 direction) {
        Vec3 dir = direction;
        if (dir.m_82556_() < 0.000001D) {
            dir = ydl$forwardFromYaw(self.f_20883_);
        } else {
            dir = dir.m_82541_();
        }
        self.m_20088_().m_135381_(YDL_SONIC_BOOM_DIR_X, (float) dir.f_82479_);
        self.m_20088_().m_135381_(YDL_SONIC_BOOM_DIR_Y, (float) dir.f_82480_);
        self.m_20088_().m_135381_(YDL_SONIC_BOOM_DIR_Z, (float) dir.f_82481_);
    }

    /**
     * Reads the synced boom direction; it holds the initial aim until the lock at age 40
     * overwrites it.
     */
    @Override
    public float ydl$getWardenSonicBoomDirXClient() {
        Warden self = (Warden) (Object) this;
        return self.m_20088_().m_135370_(YDL_SONIC_BOOM_DIR_X);
    }

    @Override
    public float ydl$getWardenSonicBoomDirYClient() {
        Warden self = (Warden) (Object) this;
        return self.m_20088_().m_135370_(YDL_SONIC_BOOM_DIR_Y);
    }

    @Override
    public float ydl$getWardenSonicBoomDirZClient() {
        Warden self = (Warden) (Object) this;
        return self.m_20088_().m_135370_(YDL_SONIC_BOOM_DIR_Z);
    }

    /**
     * True from the first death-lock call onward.
     */
    @Override

    public boolean ydl$isWardenDeathLockedServer() {

        return ydl$deathLockedServer;

    }



    /**
     * Runs once per instance on the server. It saves the four rotations, clears every action,
     * removes the speed modifier, calls m_6842_(false), freezes movement, erases four memories and
     * clears the synced target.
     */
    @Override

    public void ydl$startWardenDeathLockServer() {

        Warden self = (Warden) (Object) this;

        if (self.m_9236_().f_46443_) {

            return;

        }

        if (ydl$deathLockedServer) {

            return;

        }



        ydl$deathLockedServer = true;

        ydl$deathYRotServer = self.m_146908_();

        ydl$deathXRotServer = self.m_146909_();

        ydl$deathBodyRotServer = self.f_20883_;

        ydl$deathHeadRotServer = self.f_20885_;



        // Clear all custom action state, then freeze movement and combat memories.

        ydl$clearAllCustomActionsForDeath(self);

        ydl$setSuspiciousSpeedModifier(self, false);

        self.m_6842_(false);

        self.m_21573_().m_26573_();

        self.m_21570_(0.0F);

        self.m_21564_(0.0F);

        Vec3 motion = self.m_20184_();

        self.m_20334_(0.0D, motion.f_82480_, 0.0D);



        self.m_6274_().m_21936_(MemoryModuleType.f_26372_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);



        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);

    }



    /**
     * Re-applies the movement freeze, writes the saved rotations to both the current and the
     * f_19859_ rotation fields, and erases the four memories. Does nothing before the lock.
     */
    @Unique

    private void ydl$freezeDeathServer(Warden self) {

        if (!ydl$deathLockedServer) {

            return;

        }



        self.m_21573_().m_26573_();

        self.m_21570_(0.0F);

        self.m_21564_(0.0F);

        Vec3 motion = self.m_20184_();

        self.m_20334_(0.0D, motion.f_82480_, 0.0D);



        self.m_146922_(ydl$deathYRotServer);

        self.m_146926_(ydl$deathXRotServer);

        self.f_20883_ = ydl$deathBodyRotServer;

        self.f_20885_ = ydl$deathHeadRotServer;

        self.f_19859_ = ydl$deathYRotServer;

        self.f_19860_ = ydl$deathXRotServer;

        self.f_20884_ = ydl$deathBodyRotServer;

        self.f_20886_ = ydl$deathHeadRotServer;



        self.m_6274_().m_21936_(MemoryModuleType.f_26372_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26370_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26371_);

        self.m_6274_().m_21936_(MemoryModuleType.f_26377_);

    }



    /**
     * Ends the underground silence first so the saved value is restored. It then zeroes every
     * action counter, hit set and suspicious field. The dig, roar and boom cooldowns and
     * ydl$firstCombatEmergeDoneServer keep their values.
     */
    @Unique

    private void ydl$clearAllCustomActionsForDeath(Warden self) {
        ydl$endUndergroundSilence(self);
        ydl$battlecryTicksServer = 0;
        ydl$firstAmbushQueuedServer = false;
        ydl$firstAmbushTargetIdServer = -1;
        ydl$battlecryAgeServer = 0;

        ydl$battlecryTargetIdServer = -1;

        ydl$hitThisEchoRoar.clear();
        ydl$sonicBoomWindupDarknessApplied.clear();
        ydl$sonicBoomWindupDarknessHadBefore.clear();
        ydl$attackIdServer = ATTACK_NONE;

        ydl$attackTicksServer = 0;

        ydl$attackAgeServer = 0;

        ydl$attackTargetIdServer = -1;

        ydl$attackCooldownServer = 0;

        ydl$slamHitDone = false;

        ydl$hitThisAttack.clear();

        ydl$noveltyTicksServer = 0;



        ydl$echoRoarTicksServer = 0;

        ydl$echoRoarAgeServer = 0;

        ydl$echoRoarBlastDone = false;

        ydl$echoSensorPulseDelayServer = -1;



        ydl$fakeDigTicksServer = 0;

        ydl$fakeDigAgeServer = 0;

        ydl$combatDigTicksServer = 0;

        ydl$combatDigAgeServer = 0;

        ydl$combatEmergeWaitTicksServer = 0;

        ydl$combatEmergeRevealDelayServer = 0;

        ydl$combatEmergeTicksServer = 0;

        ydl$combatEmergeAgeServer = 0;

        ydl$combatEmergeImpactDoneServer = false;

        ydl$combatEmergeHitSomethingServer = false;

        ydl$combatEmergeBestHitTargetIdServer = -1;

        ydl$pendingCombatEmergeTargetIdServer = -1;



        ydl$sonicBoomTicksServer = 0;

        ydl$sonicBoomAgeServer = 0;

        ydl$sonicBoomTargetIdServer = -1;

        ydl$sonicBoomDirectionLockedServer = false;

        ydl$sonicBoomOriginServer = Vec3.f_82478_;

        ydl$sonicBoomDirectionServer = Vec3.f_82478_;

        ydl$sonicBoomLastSweepDistanceServer = 0.0D;
        ydl$sonicBoomWindupPlayerDamageTakenServer = 0.0F;
        ydl$sonicBoomWindupMobDamageTakenServer = 0.0F;
        ydl$hitThisSonicBoom.clear();
        ydl$hitThisSonicBoomBurst.clear();

        ydl$staggerTicksServer = 0;

        ydl$staggerAgeServer = 0;

        ydl$staggerFromSonicBoomServer = false;



        ydl$suspiciousStateServer = false;

        ydl$suspiciousTicksServer = 0;

        ydl$suspiciousRandomWalkCooldownServer = 0;

        ydl$suspiciousInvestigatePosServer = null;

        ydl$enterSuspiciousIfEchoFindsNothingServer = false;

        ydl$suspiciousEchoRoarServer = false;

        ydl$echoRoarFoundTargetServer = false;

        ydl$echoKnownUntilById.clear();



        self.m_20088_().m_135381_(YDL_SUSPICIOUS_STATE, false);

        self.m_20088_().m_135381_(YDL_ATTACK_TARGET_ID, -1);

    }

    /**
     * Keeps the health fraction across the new maximum. Example: 250 of 500 is 0.5; with a
     * configured maximum of 300 the health becomes 150. A non-positive old maximum counts as full
     * health.
     */
    @Unique
    private void ydl$applyWardenHealthNerf(Warden self) {
        if (self.m_9236_().f_46443_) {
            return;
        }
        if (this.ydl$healthNerfAppliedServer) {
            return;
        }

        AttributeInstance maxHealth = self.m_21051_(Attributes.f_22276_);

        if (maxHealth != null) {
            double oldMaximum = self.m_21233_();
            float oldHealth = self.m_21223_();
            double healthPercentage = oldMaximum > 0.0D ? (double) oldHealth / oldMaximum : 1.0D;

            double configuredMaximum = YDTwoCommonConfig.WARDEN_MAX_HEALTH.get();

            maxHealth.m_22100_(configuredMaximum);

            float newMaximum = self.m_21233_();

            self.m_21153_(Mth.m_14036_((float) (newMaximum * healthPercentage), 0.0F, newMaximum));
        }

        AttributeInstance armor = self.m_21051_(Attributes.f_22284_);

        if (armor != null) {
            armor.m_22100_(WardenReworkMixin.YDL_WARDEN_ARMOR);
        }

        this.ydl$healthNerfAppliedServer = true;
    }

    @Unique
    private boolean ydl$isWardenUndergroundDamageImmune(Warden self) {
        return self.m_217003_(Pose.EMERGING)
                || self.m_217003_(Pose.DIGGING)
                || ydl$fakeDigTicksServer > 0
                || ydl$combatDigTicksServer > 0
                || ydl$combatEmergeWaitTicksServer > 0
                || ydl$combatEmergeRevealDelayServer > 0
                || ydl$combatEmergeTicksServer > 0;
    }

    // Wardens no longer apply the vanilla darkness pulse around themselves.
    @Inject(method = "applyDarknessAround(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/entity/Entity;I)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void ydl$removeNaturalWardenDarkness(ServerLevel level, Vec3 pos, Entity source, int radius, CallbackInfo ci) {
        // Static injection that cancels applyDarknessAround whenever the source entity is any
        // Warden. With require = 0, the mixin still applies if this target cannot be found.
        if (source instanceof Warden) {
            ci.cancel();
        }
    }

    @Unique
    private void ydl$recordMeleeChainAttack(LivingEntity target) {
        int targetId = target.m_19879_();
        if (ydl$meleeChainTargetIdServer == targetId) {
            ydl$meleeChainCountServer++;
        } else {
            ydl$meleeChainTargetIdServer = targetId;
            ydl$meleeChainCountServer = 1;
        }
        ydl$meleeChainCountServer = Math.min(ydl$meleeChainCountServer, ECHO_ROAR_MELEE_CHAIN_REQUIRED);
    }

    @Unique
    private void ydl$resetMeleeChainServer() {
        ydl$meleeChainCountServer = 0;
        ydl$meleeChainTargetIdServer = -1;
    }

    @Unique
    private boolean ydl$shouldEchoRoarFromMeleeChain(LivingEntity target) {
        return target != null
                && target.m_19879_() == ydl$meleeChainTargetIdServer
                && ydl$meleeChainCountServer >= ECHO_ROAR_MELEE_CHAIN_REQUIRED;
    }

    @Unique
    private void ydl$applyEchoRoarCloseKnockback(Warden self, LivingEntity target, Vec3 roarCenter, Vec3 targetCenter) {
        if (targetCenter.m_82557_(roarCenter) > ECHO_ROAR_CLOSE_KNOCKBACK_RADIUS_SQR) {
            return;
        }

        int oldInvulnerableTime = target.f_19802_;
        target.f_19802_ = 0;
        boolean hurt = target.m_6469_(self.m_269291_().m_269285_(self), ECHO_ROAR_CLOSE_DAMAGE);
        if (!hurt) {
            target.f_19802_ = oldInvulnerableTime;
            return;
        }

        Vec3 away = target.m_20182_().m_82546_(self.m_20182_());
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        if (away.m_82556_() < 0.0001D) {
            away = ydl$forwardFromYaw(self.m_217043_().m_188501_() * 360.0F);
        } else {
            away = away.m_82541_();
        }

        Vec3 old = target.m_20184_();
        target.m_20334_(
                old.f_82479_ * 0.25D + away.f_82479_ * ECHO_ROAR_CLOSE_KNOCKBACK_HORIZONTAL,
                Math.max(old.f_82480_, 0.0D) + ECHO_ROAR_CLOSE_KNOCKBACK_UP,
                old.f_82481_ * 0.25D + away.f_82481_ * ECHO_ROAR_CLOSE_KNOCKBACK_HORIZONTAL
        );
        target.f_19812_ = true;
    }


    /**
     * Clamps the value to the range 0 to 1 with Mth.m_14008_.
     */
    @Unique

    private static double ydl$clamp01(double value) {

        return Mth.m_14008_(value, 0.0D, 1.0D);

    }

    /**
     * Fast start and slow finish: t = 0.5 gives 1 − 0.125 = 0.875.
     */
    @Unique

    private static double ydl$easeOutCubic(double t) {

        t = ydl$clamp01(t);

        double inv = 1.0D - t;

        return 1.0D - inv * inv * inv;

    }


    /**
     * Smootherstep gives 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope and curvature at both
     * ends.
     */
    @Unique

    private static double ydl$smootherStep(double t) {

        t = ydl$clamp01(t);

        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);

    }

    @Unique
    private void ydl$beginUndergroundSilence(Warden self) {
        if (self.m_9236_().f_46443_) {
            return;
        }
        if (!this.ydl$undergroundSilenceActiveServer) {
            this.ydl$wasSilentBeforeUndergroundServer = self.m_20067_();
            this.ydl$undergroundSilenceActiveServer = true;
        }
        self.m_20225_(true);
    }

    @Unique
    private void ydl$endUndergroundSilence(Warden self) {
        if (self.m_9236_().f_46443_) {
            return;
        }
        if (!this.ydl$undergroundSilenceActiveServer) {
            return;
        }
        self.m_20225_(this.ydl$wasSilentBeforeUndergroundServer);
        this.ydl$undergroundSilenceActiveServer = false;
        this.ydl$wasSilentBeforeUndergroundServer = false;
    }

    @Unique
    private void ydl$playServerActionSoundAtPosition(Warden self, SoundEvent sound, float volume, float pitch) {
        if (self.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

}
