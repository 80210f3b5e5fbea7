/*
 * Runs a boss monster through a one-action-at-a-time state machine. Public start methods such as
 * startSwipeOne, startSonicBoom, startSpinAttack, startRoar and startVomit begin an action,
 * tickCurrentAction advances it by one tick on the server, and finishCurrentAction resets it and
 * clears every per-action cache. The action id, tick and length, the pre-turn state, the sonic
 * boom direction, the intro and death facing and an intro-complete flag are synced, so the client
 * replays animations from them with its own smoothed clock. A warden that has not begun its intro
 * stays dormant only until its next server tick (or spawn setup), then plays the intro and starts
 * the fight with randomised special cooldowns. Incoming damage passes through emergence immunity,
 * vomit-time projectile swallowing, rear deflection, per-hit caps and a 20-tick budget, and death
 * runs a 160-tick sequence that pays player kill experience in bursts.
 */
package com.yd2.entity.boss;

import com.yd2.entity.ai.boss.twistedwarden.TwistedWardenAttackGoal;
import com.yd2.entity.projectile.TwistedWardenSonicProjectileEntity;
import com.yd2.entity.util.TwistedWardenCombatUtil;
import com.yd2.entity.util.YdlMobActionUtil;
import com.yd2.entity.visual.TwistedWardenSummonMarkerEntity;
import com.yd2.ydtwo.YDTwo;
import com.yd2.ydtwo.block.TwistedShriekerBlock;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.config.YDTwoCommonConfig;
import com.yd2.ydtwo.data.TwistedWardenRoarSummonData;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;
import com.yd2.ydtwo.integration.TwistedWardenShriekerIntegration;
import com.yd2.ydtwo.manager.BossEncounterManager;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModEntities;
import com.yd2.ydtwo.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Extends Monster. State is split between synced entity data, which the client reads for
 * animation, and plain fields that only the server advances and that m_7380_ and m_7378_ save and
 * restore in part.
 */
public class TwistedWardenEntity extends Monster {

    /**
     * During the vomit wind-up, projectiles within 30 blocks of the warden are pulled toward the
     * mouth; the squared value 900 is used in the cheaper distance filter.
     */
    private static final double VOMIT_PROJECTILE_SWALLOW_RADIUS = 30.0D;
    private static final double VOMIT_PROJECTILE_SWALLOW_RADIUS_SQR = 900.0D;
    /**
     * A pulled projectile is discarded once it is within this distance plus half its own width of
     * the mouth point.
     */
    private static final double VOMIT_PROJECTILE_CAPTURE_DISTANCE = 1.0D;
    private static final double VOMIT_PROJECTILE_SUCTION_MIN_SPEED = 0.3D;
    private static final double VOMIT_PROJECTILE_SUCTION_MAX_SPEED = 0.85D;
    /**
     * pushMobsOffTop settings: mobs whose feet are within 0.35 of the warden's top, found in a box
     * 0.1 wider on each side and 1.5 above the top, are pushed outward at 0.4 blocks per tick.
     */
    private static final double MOB_TOP_PUSH_SPEED = 0.4D;
    private static final double MOB_TOP_VERTICAL_TOLERANCE = 0.35D;
    private static final double MOB_TOP_SEARCH_HEIGHT = 1.5D;
    private static final double MOB_TOP_HORIZONTAL_MARGIN = 0.1D;
    private static final boolean START_INTRO_IMMEDIATELY_ON_SPAWN = true;
    /**
     * Set once the configured maximum health has been applied; it is not saved, so every loaded
     * instance reapplies the configuration while keeping its current health fraction.
     */
    private boolean configuredMaxHealthApplied;
    public static final float MAX_HEALTH = 500.0F;
    public static final float BASE_ATTACK_DAMAGE = 20.0F;
    /**
     * Smallest rise in Y after a horizontal self-move that counts as an automatic climb while
     * bound to a shrieker; the m_6478_ override undoes such moves.
     */
    private static final double SHRIEKER_BOUND_AUTOMATIC_RISE_EPSILON = 0.0001D;
    /**
     * After a roar, sonic boom, spin or vomit ends, finishCurrentAction rolls a pause between 80
     * and 140 ticks before another special ability may start.
     */
    private static final int SPECIAL_ABILITY_GAP_MIN_TICKS = 80;
    private static final int SPECIAL_ABILITY_GAP_MAX_TICKS = 140;
    /**
     * Passed to m_26146_ on the retaliation, player and golem target goals.
     */
    private static final int TARGET_UNSEEN_MEMORY_TICKS = 200;
    /**
     * With a bound shrieker, 400 ticks without a valid target sends the warden back to it, where
     * it heals 50 every 20 ticks if the recovery config allows.
     */
    private static final int SHRIEKER_RETURN_NO_TARGET_TICKS = 400;
    private static final int SHRIEKER_RECOVERY_HEAL_INTERVAL_TICKS = 20;
    private static final float SHRIEKER_RECOVERY_HEAL_AMOUNT = 50.0F;
    /**
     * Step height passed to m_274367_: 1.25 normally and 0 whenever a shrieker position is bound,
     * both on binding and on load.
     */
    private static final float NORMAL_MAX_UP_STEP = 1.25F;
    private static final float SHRIEKER_BOUND_MAX_UP_STEP = 0.0F;
    private static final float SONIC_BOOM_PLAYER_DAMAGE_MULTIPLIER = 0.75F;
    /**
     * applyPostIntroSpecialCooldowns rolls the first sonic boom, spin and vomit cooldowns between
     * these bounds, so none of them can open the fight on the tick the intro ends.
     */
    private static final int INITIAL_SONIC_COOLDOWN_MIN_TICKS = 100;
    private static final int INITIAL_SONIC_COOLDOWN_MAX_TICKS = 240;
    private static final int INITIAL_SPIN_COOLDOWN_MIN_TICKS = 160;
    private static final int INITIAL_SPIN_COOLDOWN_MAX_TICKS = 320;
    private static final int INITIAL_VOMIT_COOLDOWN_MIN_TICKS = 80;
    private static final int INITIAL_VOMIT_COOLDOWN_MAX_TICKS = 200;
    /**
     * Per-hit cap and the total allowed across one 20-tick window; m_6469_ applies the per-hit cap
     * and refuses damage once reserveFinalIncomingDamage has used up the window.
     */
    private static final float MAX_DAMAGE_PER_HIT = 30.0F;
    private static final float MAX_DAMAGE_PER_SECOND = 30.0F;
    private static final int DAMAGE_LIMIT_WINDOW_TICKS = 20;
    /**
     * Radius in which beginIntroFrom looks for an entity to face when it starts; dormancy itself
     * ends on the next server tick whether or not anything is near.
     */
    private static final double DORMANT_WAKE_RANGE = 30.0D;
    private static final int DORMANT_WAKE_CHECK_INTERVAL_TICKS = 5;
    /**
     * Projectile hits are halved before the per-hit cap: a 40-damage arrow becomes 20, and a
     * 70-damage one becomes 35 and is then capped to 30.
     */
    private static final float PROJECTILE_DAMAGE_MULTIPLIER = 0.5F;
    /**
     * In reserveFinalIncomingDamage, a non-player attacker with more than 90 maximum health is
     * limited to 10 damage per hit.
     */
    private static final float GOLEM_MOB_THRESHOLD = 90.0F;
    private static final float GOLEM_MOB_MAX_DAMAGE = 10.0F;
    /**
     * Swipe tuning: a target is hit within 9 blocks horizontally, inside an 8-high search box, and
     * within 16 degrees either side of the moving sweep; knockback falls from 2.35 at point blank
     * to 1.4 at full range, plus 0.85 upward.
     */
    public static final float SWIPE_DAMAGE = 41.67F;
    public static final double SWIPE_RANGE = 9.0D;
    public static final double SWIPE_HEIGHT = 8.0D;
    public static final double SWIPE_HALF_ANGLE_DEGREES = 16.0D;
    public static final double SWIPE_MIN_KNOCKBACK = 1.4D;
    public static final double SWIPE_MAX_KNOCKBACK = 2.35D;
    public static final double SWIPE_UPWARD_KNOCKBACK = 0.85D;
    public static final double SWIPE_START_RANGE = 8.0D;
    /**
     * Action-tick timings: swipe one lasts 70 ticks with hit windows 26 to 30 and 52 to 57 (56.6
     * rounds up); swipe two lasts 105 ticks with windows 26 to 30 and 53 to 58.
     */
    public static final int SWIPE_ONE_TOTAL_TICKS = Math.round(70.0F);
    public static final int SWIPE_ONE_FIRST_START_TICK = Math.round(26.0F);
    public static final int SWIPE_ONE_FIRST_END_TICK = Math.round(30.0F);
    public static final int SWIPE_ONE_SECOND_START_TICK = Math.round(52.0F);
    public static final int SWIPE_ONE_SECOND_END_TICK = Math.round(56.6F);
    public static final int SWIPE_TWO_TOTAL_TICKS = Math.round(105.0F);
    public static final int SWIPE_TWO_FIRST_START_TICK = SWIPE_ONE_FIRST_START_TICK;
    public static final int SWIPE_TWO_FIRST_END_TICK = SWIPE_ONE_FIRST_END_TICK;
    public static final int SWIPE_TWO_SECOND_START_TICK = Math.round(53.4F);
    public static final int SWIPE_TWO_SECOND_END_TICK = Math.round(58.4F);
    /**
     * Added to the swipe length, so the swipe cooldown set at the start is 80 ticks for swipe one
     * and 115 for swipe two, covering the swing itself.
     */
    private static final int SWIPE_EXTRA_COOLDOWN_TICKS = 10;
    /**
     * Mouth point used by the roar and vomit visuals: 40% of the height up and 10% of the width
     * behind the feet position, since the forward ratio is negative.
     */
    private static final double ROAR_MOUTH_HEIGHT_RATIO = 0.40000000000000002D;
    private static final double ROAR_MOUTH_FORWARD_RATIO = -0.10000000000000001D;
    private static final double VOMIT_SOUL_DESTINATION_FORWARD_OFFSET = 0.2D;
    /**
     * Roar push zone: 2.5 blocks to each side, 8 high and 8 long, starting at the front of the
     * body; targets in it are moved outward at 0.22 near the body, falling to 0.12 at its far end.
     */
    private static final double ROAR_PUSH_ZONE_WIDTH = 5.0D;
    private static final double ROAR_PUSH_ZONE_HALF_WIDTH = 2.5D;
    private static final double ROAR_PUSH_ZONE_HEIGHT = 8.0D;
    private static final double ROAR_PUSH_ZONE_LENGTH = 8.0D;
    private static final double ROAR_PUSH_NEAR_SPEED = 0.22D;
    private static final double ROAR_PUSH_FAR_SPEED = 0.12D;
    /**
     * Swipe lunge: at most 3 blocks, tried in 0.5-block steps and spread over 4 ticks; a target
     * beyond 12 blocks gets the full 3 blocks without trying the steps.
     */
    private static final double SWIPE_LUNGE_MAX_DISTANCE = 3.0D;
    private static final double SWIPE_LUNGE_SAMPLE_STEP = 0.5D;
    private static final int SWIPE_LUNGE_DURATION_TICKS = 4;
    private static final double SWIPE_LUNGE_BLOCKED_EPSILON = 0.0001D;
    private static final double SWIPE_LUNGE_START_RANGE = 12.0D;
    /**
     * Only used to score lunge distances: 81 degrees accepts nearly the whole front half, far
     * wider than the 16-degree check a real sweep tick uses.
     */
    private static final double SWIPE_COMPLETE_HALF_ANGLE_DEGREES = 81.0D;
    /**
     * Rear deflection: a projectile counts as coming from behind when the dot product of its flat
     * motion and the body forward is above 0; its motion is reversed at 55% speed with at least
     * 0.12 upward, or set to 0.6 away from the warden if it was still.
     */
    private static final double REAR_PROJECTILE_DOT_THRESHOLD = 0.0D;
    private static final double REAR_PROJECTILE_BOUNCE_SPEED_MULTIPLIER = 0.55D;
    private static final double REAR_PROJECTILE_MINIMUM_BOUNCE_SPEED = 0.6D;
    private static final double REAR_PROJECTILE_UPWARD_BOUNCE = 0.12D;
    private static final int REAR_PROJECTILE_EXIT_GRACE_TICKS = 3;
    /**
     * Experience for the killing player: 15000 while that player's saved count under this key is
     * zero, 1000 for every later kill.
     */
    private static final int FIRST_PLAYER_KILL_XP = 15000;
    private static final int REPEAT_PLAYER_KILL_XP = 1000;
    private static final String PLAYER_DATA_TWISTED_WARDEN_KILLS = "TwistedWardenKills";
    /**
     * Keys written into a deflected projectile's persistent data: the deflecting warden's UUID and
     * the game time until which the projectile counts as just deflected.
     */
    private static final String TAG_REAR_PROJECTILE_DEFLECTOR = "TwistedWardenRearProjectileDeflector";
    private static final String TAG_REAR_PROJECTILE_DEFLECT_UNTIL = "TwistedWardenRearProjectileDeflectUntil";
    /**
     * Save keys; the bound shrieker position is stored as a packed long and is absent when nothing
     * is bound.
     */
    private static final String TAG_BOUND_SHRIEKER_POS = "TwistedWardenBoundShriekerPos";
    private static final String TAG_SPECIAL_ABILITY_GAP = "TwistedWardenSpecialAbilityGap";

    /**
     * Action ids synced through ACTION_ID; ACTION_NONE means idle, and any other value makes
     * isDoingAction true and blocks startAction.
     */
    public static final int ACTION_NONE = 0;

    public static final int ACTION_SWIPE_ONE = 1;

    public static final int ACTION_SWIPE_TWO = 2;

    public static final int ACTION_ROAR = 3;

    public static final int ACTION_SPIN_ATTACK = 4;

    public static final int ACTION_SONIC_BOOM = 5;

    /**
     * Emerge has no handler of its own, so tickHoldInPlaceAction runs it; like the intro it makes
     * isEmergenceDamageImmune true.
     */
    public static final int ACTION_EMERGE = 6;

    /**
     * The death action is driven from the m_6153_ override, and finishCurrentAction refuses to end
     * it.
     */
    public static final int ACTION_DEATH = 7;

    public static final int ACTION_VOMIT = 8;

    public static final int ACTION_INTRO = 9;

    /**
     * UUIDs of entities whose damage landed on the warden; canAttackEntity accepts them even when
     * they are neither players nor golems, and they are added in m_6469_ on a successful hit.
     */
    private final Set<UUID> retaliationTargets = new HashSet<>();
    /**
     * Position of the bound shrieker; while it is non-null the step height is 0, the m_6135_
     * override does nothing and automatic climbs in m_6478_ are undone.
     */
    @Nullable
    private BlockPos boundShriekerPos;
    /**
     * Shrieker return state: ticks spent without a valid target, whether the warden is resting at
     * the shrieker, and ticks counted toward the next heal.
     */
    private int noTargetTicks;
    private boolean recoveringAtShrieker;
    private int recoveryHealTicks;

    /**
     * Roar lasts 70 ticks; the sound and debuffs land on tick 15, and the forward push and minion
     * spawns run on every tick from 15 to 46.
     */
    public static final int ROAR_TOTAL_TICKS = Math.round(70.0F);
    public static final int ROAR_EFFECT_START_TICK = Math.round(15.0F);
    public static final int ROAR_EFFECT_END_TICK = Math.round(46.0F);
    private static final double ROAR_EFFECT_RADIUS = 10.0D;
    /**
     * applyRoarDebuffs gives each target within 10 blocks one effect for 60 ticks and another for
     * 100 ticks at amplifier 0, with the warden as source.
     */
    private static final int ROAR_DARKNESS_DURATION_TICKS = 60;
    private static final int ROAR_WEAKNESS_DURATION_TICKS = 100;
    private static final int ROAR_WEAKNESS_AMPLIFIER = 0;
    private static final int ROAR_BASE_SUMMON_COUNT = 5;
    private static final int ROAR_HARD_MAX_SUMMON_COUNT = 8;
    /**
     * Only players within 64 blocks (4096 squared) that pass the m_6084_, m_7500_ and m_5833_
     * checks are counted when rolling the roar summon total.
     */
    private static final double ROAR_PLAYER_COUNT_RADIUS = 64.0D;
    private static final double ROAR_MINION_SPAWN_MIN_RADIUS = 5.0D;
    private static final double ROAR_MINION_SPAWN_MAX_RADIUS = 10.0D;
    /**
     * Each minion slot gets up to 24 tries at a spawn position between 5 and 10 blocks from the
     * warden.
     */
    private static final int ROAR_MINION_SPAWN_ATTEMPTS = 24;
    private static final int ROAR_MINION_GROUND_SCAN_UP = 5;
    private static final int ROAR_MINION_GROUND_SCAN_DOWN = 12;
    /**
     * Owned minions are looked up within 160 blocks; their targets are refreshed every 10 ticks of
     * the warden's own tick counter.
     */
    private static final double ROAR_MINION_SEARCH_RADIUS = 160.0D;
    private static final int ROAR_MINION_TARGET_REFRESH_TICKS = 10;
    /**
     * Spin timing in seconds: wind-up, one loop animation cycle and the end animation.
     */
    public static final float SPIN_WINDUP_SECONDS = 2.1667F;
    public static final float SPIN_LOOP_ANIMATION_SECONDS = 0.5333F;
    public static final float SPIN_END_SECONDS = 4.75F;
    public static final int SPIN_LOOP_CYCLE_COUNT = 20;
    // Visual ticks: seconds * 20, the loop spanning SPIN_LOOP_CYCLE_COUNT animation cycles
    public static final float SPIN_LOOP_START_VISUAL_TICK = 43.334F;
    public static final float SPIN_LOOP_DURATION_VISUAL_TICKS = 213.31999F;
    public static final float SPIN_LOOP_END_VISUAL_TICK = 256.654F;
    /**
     * Whole-tick bounds: the loop runs from tick 44 up to 257, so 213 loop ticks, and the end
     * animation adds round(4.75 * 20) = 95, giving a spin action of 257 + 95 = 352 ticks.
     */
    public static final int SPIN_LOOP_START_TICK = (int) Math.ceil(SPIN_LOOP_START_VISUAL_TICK);
    public static final int SPIN_WINDUP_TICKS = SPIN_LOOP_START_TICK;
    public static final int SPIN_LOOP_END_TICK = (int) Math.ceil(SPIN_LOOP_END_VISUAL_TICK);
    public static final int SPIN_LOOP_TICKS = SPIN_LOOP_END_TICK - SPIN_LOOP_START_TICK;
    public static final int SPIN_END_TICKS = Math.round(SPIN_END_SECONDS * 20.0F);
    public static final int SPIN_ATTACK_TOTAL_TICKS = SPIN_LOOP_END_TICK + SPIN_END_TICKS;
    /**
     * Sonic boom lasts round(80.834) = 81 ticks, emerge 80, death 160 with the dissolve starting
     * at tick 60, and vomit 110.
     */
    public static final int SONIC_BOOM_TOTAL_TICKS = Math.round(80.834F);
    public static final int EMERGE_TOTAL_TICKS = Math.round(80.0F);
    public static final int DEATH_TOTAL_TICKS = Math.round(160.0F);
    public static final int DEATH_DISSOLVE_START_TICK = Math.round(60.0F);
    public static final int VOMIT_TOTAL_TICKS = Math.round(110.0F);
    // Em 49 a Soul Vomit nasce de repente.
    // A poça de almas continua até os 80 ticks.
    private static final int VOMIT_EFFECT_START_TICK = Math.round(49.0F);
    private static final int VOMIT_EFFECT_END_TICK = Math.round(80.0F);
    /**
     * The vomit sound is full until visual tick 65 and fades linearly to silence at tick 80, where
     * the soul puddle effect also ends.
     */
    public static final int VOMIT_SOUND_FADE_START_TICK = Math.round(65.0F);
    public static final int VOMIT_SOUND_END_TICK = VOMIT_EFFECT_END_TICK;
    public static final int VOMIT_MOUTH_OPEN_START_GRACE_TICKS = 10;
    /**
     * The vomit cooldown starts with the action, so 110 + 400 = 510 ticks counts the vomit itself.
     */
    private static final int VOMIT_COOLDOWN_TICKS = VOMIT_TOTAL_TICKS + 400;

    /**
     * Vomit layout: every patch block lies between 2.75 and 30 blocks horizontally from the
     * warden; four rings with these inner and outer radii get 8, 12, 16 and 20 patches before a
     * random shift.
     */
    private static final double VOMIT_ZONE_RADIUS = 30.0D;
    private static final double VOMIT_MINIMUM_BLOCK_RADIUS = 2.75D;
    private static final double[] VOMIT_PATCH_BAND_MIN_RADII = {4.0D, 9.5D, 16.0D, 23.0D};
    private static final double[] VOMIT_PATCH_BAND_MAX_RADII = {8.5D, 15.0D, 22.0D, 27.0D};
    private static final int[] VOMIT_PATCH_BAND_COUNTS = {8, 12, 16, 20};
    private static final int VOMIT_PATCH_COUNT_JITTER = 1;
    /**
     * Five straight corridors radiate from the warden and stay free of patches; their half width
     * grows from 1.25 at the body to 1.85 at 30 blocks.
     */
    private static final int VOMIT_WALK_CORRIDOR_COUNT = 5;
    private static final double VOMIT_WALK_CORRIDOR_START_RADIUS = 2.75D;
    private static final double VOMIT_WALK_CORRIDOR_INNER_HALF_WIDTH = 1.25D;
    private static final double VOMIT_WALK_CORRIDOR_OUTER_HALF_WIDTH = 1.85D;
    /**
     * Each placement try may move the patch center by up to 0.29 of a slot either side of the slot
     * angle, 0.58 of a slot in total.
     */
    private static final double VOMIT_PATCH_ANGLE_JITTER_RATIO = 0.58D;
    /**
     * Each patch needs at least 4 blocks, a bounding box at least 2 blocks per side, and placement
     * heights that differ by at most 2.
     */
    private static final int VOMIT_MIN_PATCH_BLOCKS = 4;
    private static final int VOMIT_MIN_PATCH_SIDE = 2;
    private static final int VOMIT_MAX_PATCH_SIDE = 6;
    private static final int VOMIT_MAX_PATCH_HEIGHT_DIFFERENCE = 2;
    /**
     * Tries per slot to find a valid patch, and the cap on growth steps when building one patch
     * shape.
     */
    private static final int VOMIT_PATCH_PLACEMENT_ATTEMPTS = 72;
    private static final int VOMIT_LOCAL_GROWTH_ATTEMPTS = 1024;

    /**
     * Pre-turn kinds synced through PRETURN_KIND while PRETURNING is true; setPreTurning stores
     * PRETURN_NONE whenever the flag is false.
     */
    public static final int PRETURN_NONE = 0;

    public static final int PRETURN_SWIPE_ONE = 1;

    public static final int PRETURN_SWIPE_TWO = PRETURN_SWIPE_ONE + 1;

    public static final int PRETURN_SONIC_BOOM = PRETURN_SWIPE_TWO + 1;

    public static final int PRETURN_SPIN_ATTACK = PRETURN_SONIC_BOOM + 1;

    /**
     * Pre-turn limits: at most 18 ticks at 20 degrees per tick, done within 7 degrees; the sonic
     * boom pre-turn allows 80 ticks at 12 degrees per tick and is done within 1.75.
     */
    public static final int PRETURN_MAX_TICKS = 18;

    public static final float PRETURN_TURN_SPEED = 20.0F;

    public static final float PRETURN_DONE_ANGLE = 7.0F;

    public static final int SONIC_BOOM_PRETURN_MAX_TICKS = 80;

    public static final float SONIC_BOOM_PRETURN_TURN_SPEED = 12.0F;

    public static final float SONIC_BOOM_PRETURN_DONE_ANGLE = 1.75F;

    /**
     * While the sonic boom charges, the server turns the body at most 10 degrees per tick and
     * treats 1.25 degrees as aligned; the client eases toward the synced direction at 16 degrees
     * per tick.
     */
    private static final float SONIC_BOOM_LOCK_TURN_SPEED = 10.0F;

    private static final float SONIC_BOOM_LOCK_DONE_ANGLE = 1.25F;

    private static final float SONIC_BOOM_CLIENT_TURN_SPEED = 16.0F;

    /**
     * canStartSonicBoomAt accepts targets between 9 and 45 blocks, and the rings travel out to 45.
     */
    public static final double SONIC_BOOM_MAX_RANGE = 45.0D;
    public static final double SONIC_BOOM_MIN_START_RANGE = 9.0D;
    /**
     * When the target's feet are within 3 blocks of the warden's in Y, sonicBoomAimDirection drops
     * the vertical part so the beam stays level.
     */
    private static final double SONIC_BOOM_LEVEL_TARGET_Y_TOLERANCE = 3.0D;
    /**
     * Sonic boom timeline: the aim follows the target through tick 15, locks on tick 16 (half of
     * 32), fires on 32; rings start on ticks 39, 42 and 46 and each travels 9 ticks, so the last
     * ends on 55.
     */
    public static final int SONIC_BOOM_BLAST_START_TICK = Math.round(32.0F);
    public static final int SONIC_BOOM_DIRECTION_LOCK_TICK = Math.max(1, SONIC_BOOM_BLAST_START_TICK / 2);
    private static final int SONIC_BOOM_TRACKING_END_TICK = SONIC_BOOM_DIRECTION_LOCK_TICK - 1;
    public static final int SONIC_BOOM_BLAST_END_TICK = Math.round(55.0F);
    /**
     * Three rings; each hits a target at most once for 30 damage (22.5 to players) with a third of
     * 2.5 as horizontal knockback.
     */
    private static final int SONIC_BOOM_RING_COUNT = 3;
    public static final double SONIC_BOOM_RING_OUTER_RADIUS = 3.5D;
    public static final double SONIC_BOOM_RING_INNER_RADIUS = 2.1D;
    private static final float SONIC_BOOM_RING_DAMAGE = 30.0F;
    private static final double SONIC_BOOM_TOTAL_KNOCKBACK = 2.5D;
    private static final double SONIC_BOOM_RING_KNOCKBACK = 0.8333333333333334D;
    public static final int SONIC_BOOM_RING_TRAVEL_TICKS = Math.max(1, Math.round(9.2F));
    public static final int SONIC_BOOM_RING_0_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(7.0F);
    public static final int SONIC_BOOM_RING_1_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(10.4F);
    public static final int SONIC_BOOM_RING_2_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(13.8F);
    private static final int SONIC_BOOM_LAST_RING_END_TICK = SONIC_BOOM_RING_2_START_TICK + SONIC_BOOM_RING_TRAVEL_TICKS;
    /**
     * Ring distance starts 0.25 blocks ahead of the origin captured when the boom fires.
     */
    private static final double SONIC_BOOM_START_DISTANCE = 0.25D;
    /**
     * The sonic boom cooldown starts with the action, so its 300 ticks include the 81-tick boom.
     */
    private static final int SONIC_BOOM_COOLDOWN_TICKS = 300;
    // A linha de almas acompanha o comprimento visual de 0 até 15 blocos.
    private static final int SOUL_VOMIT_SPILL_TICKS = Math.round(10.0F);
    /**
     * Soul vomit line spilled during the sonic boom: up to 15 blocks long, three lanes wide
     * (offsets -1, 0 and +1 along the right vector) and sampled every 0.5 blocks.
     */
    private static final int SOUL_VOMIT_SPILL_LENGTH_BLOCKS = 15;
    private static final int SOUL_VOMIT_SPILL_HALF_WIDTH_BLOCKS = 1;
    private static final double SOUL_VOMIT_SPILL_STEP = 0.5D;
    private static final int SOUL_VOMIT_GROUND_SCAN_UP = 3;
    private static final int SOUL_VOMIT_GROUND_SCAN_DOWN = 8;
    /**
     * Eight small projectiles per sonic boom, released between ticks 32 and 55 at living targets
     * within 42 blocks.
     */
    private static final int SONIC_PROJECTILE_COUNT = 8;
    private static final int SONIC_PROJECTILE_SPAWN_START_TICK = SONIC_BOOM_BLAST_START_TICK;
    private static final int SONIC_PROJECTILE_SPAWN_END_TICK = SONIC_BOOM_BLAST_END_TICK;
    private static final double SONIC_PROJECTILE_TARGET_RANGE = 42.0D;
    /**
     * The projectile style is rolled on the first spawn of each boom and put back to undecided by
     * clearSonicBoomState.
     */
    private static final int SONIC_PROJECTILE_STYLE_UNDECIDED = -1;
    private static final int SONIC_PROJECTILE_STYLE_HOMING = 0;
    private static final int SONIC_PROJECTILE_STYLE_WILD = 1;
    /**
     * canStartSpinAttackAt accepts targets between 10 and 45 blocks; the spin moves at 0.48 blocks
     * per tick.
     */
    public static final double SPIN_ATTACK_MIN_START_RANGE = 10.0D;
    public static final double SPIN_ATTACK_MAX_START_RANGE = 45.0D;
    private static final double SPIN_MOVE_SPEED = 0.48D;
    /**
     * Spin steering rate: 1 degree per tick at 6 blocks or closer, 4 degrees per tick at 14 or
     * farther, smoothly blended in between.
     */
    private static final double SPIN_CLOSE_TURN_RADIUS = 6.0D;
    private static final double SPIN_FAR_TURN_RADIUS = 14.0D;
    private static final float SPIN_CLOSE_TURN_SPEED_DEGREES_PER_TICK = 1.0F;
    private static final float SPIN_FAR_TURN_SPEED_DEGREES_PER_TICK = 4.0F;
    /**
     * Spin damage pulses every 10 loop ticks within 7 blocks plus target padding, horizontally and
     * vertically; a hit target cannot be hit again for 30 game ticks.
     */
    private static final int SPIN_DAMAGE_INTERVAL_TICKS = 10;
    private static final int SPIN_TARGET_HIT_COOLDOWN_TICKS = 30;
    /**
     * After a spin hit, steering pauses for at least 14 ticks, so the spin keeps its current
     * heading.
     */
    private static final int SPIN_POST_HIT_STRAIGHT_TICKS = 14;
    private static final double SPIN_DAMAGE_RADIUS = 7.0D;
    private static final double SPIN_DAMAGE_VERTICAL_RADIUS = 7.0D;
    /**
     * Spin damage is 15 plus 1.875% of the target's maximum health: 15.375 against 20 health and
     * 24.375 against 500.
     */
    private static final float SPIN_DAMAGE_FLAT = 15.0F;
    private static final float SPIN_DAMAGE_MAX_HEALTH_FRACTION = 0.01875F;
    /**
     * Spin knockback keeps 20% of the target's horizontal speed, adds 1.6875 outward and raises
     * vertical speed to at least 0.55.
     */
    private static final double SPIN_KNOCKBACK = 1.6875D;
    private static final double SPIN_UPWARD_KNOCKBACK = 0.55D;
    /**
     * Ground trail every 2 loop ticks: three points 1.35 blocks apart across the path, 0.45 blocks
     * behind the warden, each with 8 block, 3 soul and 2 flame particles.
     */
    private static final int SPIN_TRAIL_PARTICLE_INTERVAL_TICKS = 2;
    private static final double SPIN_TRAIL_HALF_WIDTH = 1.35D;
    private static final double SPIN_TRAIL_BACK_OFFSET = 0.45D;
    private static final int SPIN_TRAIL_GROUND_SCAN_DOWN = 8;
    private static final int SPIN_TRAIL_BLOCK_PARTICLE_COUNT = 8;
    private static final int SPIN_TRAIL_SOUL_PARTICLE_COUNT = 3;
    private static final int SPIN_TRAIL_FLAME_PARTICLE_COUNT = 2;
    /**
     * The spin goes straight for its first 10 loop ticks and for at least 8 after a wall bounce;
     * bounces are at least 4 ticks apart.
     */
    private static final int SPIN_INITIAL_STRAIGHT_TICKS = 10;
    private static final int SPIN_POST_BOUNCE_STRAIGHT_TICKS = 8;
    private static final int SPIN_BOUNCE_COOLDOWN_TICKS = 4;
    /**
     * An axis counts as blocked when the move made along it is less than 35% of the move commanded
     * along it.
     */
    private static final double SPIN_COLLISION_PROGRESS_RATIO = 0.35D;
    /**
     * Spin cooldown: 352 action ticks plus 600 = 952, counted from the start.
     */
    private static final int SPIN_ATTACK_COOLDOWN_TICKS = SPIN_ATTACK_TOTAL_TICKS + 600;
    /**
     * The 400-tick roar cooldown only starts once no owned minion is alive; until then
     * roarCooldownWaitingForMinions blocks new roars.
     */
    private static final int ROAR_COOLDOWN_TICKS = 400;
    /**
     * Intro lasts 130 ticks: sounds on ticks 1 and 10, left-arm digging effects on ticks 1 to 48
     * (47.5 rounds up) and body effects on ticks 48 to 114.
     */
    public static final int INTRO_TOTAL_TICKS = Math.round(130.0F);
    private static final int INTRO_DIG_SOUND_TICK = 1;
    private static final int INTRO_COMING_UP_SOUND_TICK = Math.round(10.0F);
    private static final int INTRO_LEFT_ARM_EFFECT_START_TICK = 1;
    private static final int INTRO_LEFT_ARM_EFFECT_END_TICK = Math.round(47.5F);
    /**
     * Left-arm debris bursts 5 pieces on tick 4 and then 1 on every third tick; body debris bursts
     * 8 on tick 48 and then 2 on every second tick.
     */
    private static final int INTRO_LEFT_ARM_DEBRIS_BURST_TICK = Math.round(4.166F);
    private static final int INTRO_LEFT_ARM_DEBRIS_INTERVAL_TICKS = 3;
    private static final int INTRO_BODY_EFFECT_START_TICK = Math.round(48.0F);
    private static final int INTRO_BODY_EFFECT_END_TICK = Math.round(114.166F);
    private static final int INTRO_BODY_DEBRIS_INTERVAL_TICKS = 2;
    /**
     * Debris is thrown 0.06 to 0.16 outward and 0.18 to 0.30 upward and lives
     * INTRO_DEBRIS_MIN_LIFETIME_TICKS plus a roll of m_188503_(13) ticks.
     */
    private static final double INTRO_DEBRIS_MIN_UPWARD_SPEED = 0.18;
    private static final double INTRO_DEBRIS_MAX_UPWARD_SPEED = 0.30;
    private static final double INTRO_DEBRIS_MIN_HORIZONTAL_SPEED = 0.06;
    private static final double INTRO_DEBRIS_MAX_HORIZONTAL_SPEED = 0.16;
    private static final int INTRO_DEBRIS_MIN_LIFETIME_TICKS = 20;
    private static final int INTRO_DEBRIS_EXTRA_LIFETIME_TICKS = 12;
    /**
     * Death experience: 20% on the first death tick, the rest in 10 equal bursts every 5 ticks
     * starting at tick 115 (160 - 45).
     */
    private static final int DEATH_XP_INITIAL_PERCENT = 20;
    private static final int DEATH_XP_LATE_BURST_COUNT = 10;
    private static final int DEATH_XP_LATE_BURST_INTERVAL_TICKS = 5;
    private static final int DEATH_XP_LATE_BURST_START_TICK = DEATH_TOTAL_TICKS - 45;
    /**
     * Synced data: current action id, tick and length, pre-turn flag and kind, the sonic boom
     * direction, intro and death facing yaw and the intro-complete flag; m_8097_ sets their
     * defaults.
     */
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
    /**
     * Save keys for death experience, action, cooldown, roar, vomit, intro and facing state.
     */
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
     * Entity ids already damaged by each swipe sweep; a target is hit at most once per sweep, and
     * startSwipeOne and startSwipeTwo clear all four sets.
     */
    private final IntSet swipeOneFirstHitIds = new IntOpenHashSet();
    private final IntSet swipeOneSecondHitIds = new IntOpenHashSet();
    private final IntSet swipeTwoFirstHitIds = new IntOpenHashSet();
    private final IntSet swipeTwoSecondHitIds = new IntOpenHashSet();
    /**
     * Keys of entity id * 10 + ring index already damaged by the current sonic boom.
     */
    private final IntSet sonicBoomRingHitKeys = new IntOpenHashSet();
    /**
     * Packed positions where the current action already placed or found soul vomit, shared by the
     * sonic boom spill and the vomit patches so each position is handled once.
     */
    private final LongSet soulVomitPlacedPositions = new LongOpenHashSet();
    /**
     * Entity id mapped to the earliest game time at which the spin may damage that entity again.
     */
    private final Int2LongOpenHashMap spinTargetNextHitGameTime = new Int2LongOpenHashMap();
    /**
     * Experience to pay out during the death sequence and how much has already dropped.
     */
    private int deathExperienceTotal;
    private int deathExperienceDropped;
    /**
     * Cooldowns counted down by one on each server tick in m_8119_, before the current action
     * advances.
     */
    private int swipeCooldown;
    private int sonicBoomCooldown;
    private int spinAttackCooldown;
    private int roarCooldown;
    /**
     * Random pause after a special ability; canStartVomit, canStartRoar, canStartSonicBoomAt and
     * canStartSpinAttackAt all require it to be zero.
     */
    private int specialAbilityGapTicks;
    private boolean roarCooldownWaitingForMinions;
    /**
     * Damage window: ticks left in the current 20-tick window and the damage already counted in
     * it.
     */
    private int damageLimitWindowTicks;
    /**
     * Intro progress: introHasBegun is set when the intro starts and introCompleted when it ends;
     * both false, with no action and m_21224_ false, means dormant.
     */
    private boolean introHasBegun;
    private boolean introCompleted;
    private float damageTakenInCurrentWindow;
    /**
     * Roar minion slots: the total rolled for this roar and how many slots have been tried.
     */
    private int roarSummonTargetCount;
    private int roarSummonSlotsProcessed;
    private int vomitCooldown;
    /**
     * Vomit patch positions, computed on the first effect tick and placed in order;
     * vomitPlacementsProcessed is the index of the next one.
     */
    private final List<BlockPos> vomitPendingPlacements = new ArrayList<>();
    private boolean vomitLayoutPrepared;
    private int vomitPlacementsProcessed;
    /**
     * Swipe lunge in progress: flat unit direction, distance still to cover and ticks left.
     */
    private Vec3 swipeLungeDirection = Vec3.f_82478_;
    private double swipeLungeRemainingDistance;
    private int swipeLungeTicksRemaining;
    // Direção horizontal do giro, usada para o rastro no chão.
    private float spinMovementYaw;
    /**
     * Spin movement state: whether the heading is set, ticks left before steering resumes, ticks
     * left before another bounce, and the last commanded velocity used by the wall check.
     */
    private boolean spinMovementInitialized;
    private int spinStraightTicksRemaining;
    private int spinBounceCooldownTicks;
    private Vec3 spinLastCommandedMovement = Vec3.f_82478_;
    /**
     * Sonic boom progress: projectiles spawned, rolled style, whether the direction is locked and
     * the boom fired, and the origin and direction captured then.
     */
    private int sonicProjectilesSpawned;
    private int sonicProjectileStyle = SONIC_PROJECTILE_STYLE_UNDECIDED;
    private boolean sonicBoomDirectionLocked;
    private boolean sonicBoomFired;
    private Vec3 sonicBoomOrigin = Vec3.f_82478_;
    private Vec3 sonicBoomDirection = Vec3.f_82478_;
    /**
     * Client-only smoothed action clock, advanced by tickClientActionAnimationClock and read by
     * getActionVisualTick.
     */
    private int clientVisualActionId = ACTION_NONE;
    private int clientLastObservedServerActionTick;
    private float clientPreviousVisualActionTick;
    private float clientVisualActionTick;

    /**
     * Sets the step height and path types, and on the server calls m_6842_(true); beginIntroFrom
     * and loading a non-dormant warden later call m_6842_(false).
     */
    public TwistedWardenEntity(EntityType<? extends TwistedWardenEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
        m_274367_(NORMAL_MAX_UP_STEP);
        m_21530_();

        m_21441_(BlockPathTypes.WATER, 0.0F);
        m_21441_(BlockPathTypes.WATER_BORDER, 0.0F);
        m_21441_(BlockPathTypes.LAVA, 0.0F);

        if (!level.f_46443_) {
            m_6842_(true);
        }
    }

    /**
     * After the superclass finishes spawn setup, starts the intro at once with no wake entity, so
     * the warden faces its current target or the closest visible entity within 30 blocks.
     */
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
     * Dormant means no intro begun or completed, no action running and m_21224_ false. The client
     * cannot see the intro fields, so it uses the synced INTRO_COMPLETED_VISUAL flag; the action
     * id check still keeps the intro itself from counting as dormant.
     */
    public boolean isDormantBeforeIntro() {
        if (this.m_9236_().f_46443_) {
            return !this.f_19804_.m_135370_(INTRO_COMPLETED_VISUAL) && getActionId() == ACTION_NONE && !m_21224_();
        }

        return !introHasBegun
                && !introCompleted
                && getActionId() == ACTION_NONE
                && !m_21224_();
    }

    /**
     * Server only: clears target and navigation, passes false to m_21561_, calls m_6842_(true) and
     * stops horizontal motion; m_8119_ calls it on every dormant tick.
     */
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
     * Runs before the superclass tick, so a dormant warden begins its intro on its first server
     * tick; beginIntroFrom is guaranteed to proceed because dormancy already rules out every
     * reason it would return early.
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

    /**
     * Returns the closest candidate within 30 blocks that canWakeFromEntity accepts and that
     * passes m_142582_; m_142582_ is only checked for candidates closer than the best so far.
     */
    @Nullable
    private LivingEntity findDormantWakeEntity() {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return null;
        }

        double maximumDistanceSquared = DORMANT_WAKE_RANGE * DORMANT_WAKE_RANGE;
        AABB wakeSearchArea = this.m_20191_().m_82400_(DORMANT_WAKE_RANGE);
        List<LivingEntity> candidates = level.m_6443_(
                LivingEntity.class,
                wakeSearchArea,
                this::canWakeFromEntity
        );

        LivingEntity closestEntity = null;
        // Starting at the limit means a candidate exactly 30 blocks away fails the >= test and is
        // never chosen.
        double closestDistanceSquared = maximumDistanceSquared;

        for (LivingEntity candidate : candidates) {
            double distanceSquared = this.m_20280_(candidate);
            if (distanceSquared > maximumDistanceSquared) {
                continue;
            }

            if (distanceSquared >= closestDistanceSquared) {
                continue;
            }

            if (!this.m_142582_(candidate)) {
                continue;
            }

            closestDistanceSquared = distanceSquared;
            closestEntity = candidate;
        }

        return closestEntity;
    }

    /**
     * Rejects null, this warden and entities failing the m_213877_ or m_6084_ checks; players are
     * also rejected when m_7500_ or m_5833_ holds. Other living entities, hostile or not, may be
     * faced.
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

    /**
     * Base attributes; the f_22276_ value of 500 is replaced by the configured maximum in
     * applyConfiguredMaxHealth, and the f_22277_ value of 96 also sets the range used to retarget
     * roar minions.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 96.0D);
    }

    /**
     * Registers synced defaults; the sonic boom direction starts as (0, 0, 1) so it is never a
     * zero vector before the first boom.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ACTION_ID, ACTION_NONE);
        this.f_19804_.m_135372_(ACTION_TICK, 0);
        this.f_19804_.m_135372_(ACTION_TOTAL_TICKS, 0);
        this.f_19804_.m_135372_(PRETURNING, false);
        this.f_19804_.m_135372_(PRETURN_KIND, PRETURN_NONE);
        this.f_19804_.m_135372_(SONIC_BOOM_DIRECTION_X, 0.0F);
        this.f_19804_.m_135372_(SONIC_BOOM_DIRECTION_Y, 0.0F);
        this.f_19804_.m_135372_(SONIC_BOOM_DIRECTION_Z, 1.0F);
        this.f_19804_.m_135372_(INTRO_FACING_YAW, 0.0F);
        this.f_19804_.m_135372_(DEATH_FACING_YAW, 0.0F);
        this.f_19804_.m_135372_(INTRO_COMPLETED_VISUAL, false);
    }

    /**
     * True until the synced intro-complete flag is set, except while the intro itself or the death
     * sequence is playing.
     */
    public boolean shouldUsePreIntroHiddenPose() {
        if (isDeathSequenceActive()) {
            return false;
        }

        // 9 is the intro action
        if (getActionId() == ACTION_INTRO) {
            return false;
        }

        return !this.f_19804_.m_135370_(INTRO_COMPLETED_VISUAL);
    }

    /**
     * The attack goal runs at priority 2 above a stroll at 5; target selection prefers retaliation
     * (0), then players (1), then golems (2).
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new TwistedWardenAttackGoal(this));

        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.75));

        // Retaliation never starts during an action or pre-turn and only accepts attackers that
        // pass isValidCombatEntity; it continues only while canAttackEntity still accepts the
        // current target.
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
        retaliationGoal.m_26146_(TARGET_UNSEEN_MEMORY_TICKS);
        this.f_21346_.m_25352_(0, retaliationGoal);

        // Player and golem targets are filtered by canAutomaticallyTarget, which also excludes
        // allies, spectators and players failing the m_7500_ check.
        NearestAttackableTargetGoal<Player> playerTargetGoal = new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                this::canAutomaticallyTarget
        );
        playerTargetGoal.m_26146_(TARGET_UNSEEN_MEMORY_TICKS);
        this.f_21346_.m_25352_(1, playerTargetGoal);

        NearestAttackableTargetGoal<AbstractGolem> golemTargetGoal = new NearestAttackableTargetGoal<>(
                this,
                AbstractGolem.class,
                10,
                true,
                false,
                this::canAutomaticallyTarget
        );
        golemTargetGoal.m_26146_(TARGET_UNSEEN_MEMORY_TICKS);
        this.f_21346_.m_25352_(2, golemTargetGoal);
    }

    /**
     * Server order: apply configured health and wake a dormant warden before the superclass tick,
     * then push mobs off the top and break touched blocks; then freeze during death, hold
     * dormancy, run the damage window, drop an invalid target, handle the shrieker, count down
     * cooldowns, advance the action, settle the roar cooldown, retarget minions every 10 ticks and
     * keep the boss bar updated.
     */
    @Override
    public void m_8119_() {
        if (!this.m_9236_().f_46443_) {
            applyConfiguredMaxHealth();
            tickDormantActivation();
        }

        super.m_8119_();

        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            pushMobsOffTop();
            TwistedWardenShriekerIntegration.breakTouchedBlocks(this);
        }

        if (this.m_6060_()) {
            this.m_20095_();
        }

        // Death takes priority on both sides: rotation is pinned to the synced death yaw and
        // horizontal motion stopped, and nothing else in this tick runs.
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

        // Client side: the intro snaps to the synced intro yaw, a sonic boom eases toward the
        // synced boom direction, and other actions or pre-turns ease body and head toward the
        // server yaw at 30 degrees per tick.
        if (this.m_9236_().f_46443_) {
            tickClientActionAnimationClock();

            if (isIntroActive()) {
                snapClientRotationToIntroYaw();
            } else if (isSonicBoomActive()) {
                smoothClientBodyToSonicBoomYaw(SONIC_BOOM_CLIENT_TURN_SPEED);
            } else if (isPreTurning() || isDoingAction()) {
                smoothClientBodyToServerYaw(30.0F);
            }

            return;
        }

        if (isDormantBeforeIntro()) {
            enterDormantState();
            return;
        }

        // When the 20-tick window runs out, the counted damage resets, so the next hit opens a
        // fresh 30-point budget in reserveFinalIncomingDamage.
        if (damageLimitWindowTicks > 0) {
            damageLimitWindowTicks--;

            if (damageLimitWindowTicks <= 0) {
                damageLimitWindowTicks = 0;
                damageTakenInCurrentWindow = 0.0F;
            }
        }

        // Drops a target that canAggroEntity no longer accepts and stops navigation toward it.
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null && !canAggroEntity(currentTarget)) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
        }

        tickShriekerReturnAndRecovery();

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

        // At most one action runs; tickCurrentAction advances it one tick and may finish it in the
        // same call.
        if (isDoingAction()) {
            tickCurrentAction();
        }

        // Runs after the action tick, so the roar cooldown can start on the same tick the roar
        // finishes but never while it is still active.
        tickRoarCooldownLifecycle();

        if (this.m_6084_() && this.f_19797_ % ROAR_MINION_TARGET_REFRESH_TICKS == 0) {
            updateRoarMinionTargets();
        }

        // Registers with BossEncounterManager once, then updates the encounter every tick while
        // alive.
        if (this.m_6084_()) {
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

    // Dispatches to the handler of the running action; unknown ids fall back to holding in place
    // until the action ends.
    private void tickCurrentAction() {
        // Ids 1 to 5, 7, 8 and 9 each have their own handler. Id 6 has no branch, so it holds in
        // place until the action ends.
        int action = getActionId();

        if (action == ACTION_DEATH) {
            tickDeathAction();
            return;
        }

        if (action == ACTION_INTRO) {
            tickIntroAction();
            return;
        }

        if (action == ACTION_SWIPE_ONE) {
            tickSwipeOneAction();
            return;
        }

        if (action == ACTION_SWIPE_TWO) {
            tickSwipeTwoAction();
            return;
        }

        if (action == ACTION_ROAR) {
            tickRoarAction();
            return;
        }

        if (action == ACTION_SPIN_ATTACK) {
            tickSpinAttackAction();
            return;
        }

        if (action == ACTION_SONIC_BOOM) {
            tickSonicBoomAction();
            return;
        }

        if (action == ACTION_VOMIT) {
            tickVomitAction();
            return;
        }

        tickHoldInPlaceAction();
    }

    private void tickSwipeOneAction() {
        tickDoubleSwipeAction(
                SWIPE_ONE_FIRST_START_TICK,
                SWIPE_ONE_FIRST_END_TICK,
                SWIPE_ONE_SECOND_START_TICK,
                SWIPE_ONE_SECOND_END_TICK,
                swipeOneFirstHitIds,
                swipeOneSecondHitIds
        );
    }

    private void tickSwipeTwoAction() {
        tickDoubleSwipeAction(
                SWIPE_TWO_FIRST_START_TICK,
                SWIPE_TWO_FIRST_END_TICK,
                SWIPE_TWO_SECOND_START_TICK,
                SWIPE_TWO_SECOND_END_TICK,
                swipeTwoFirstHitIds,
                swipeTwoSecondHitIds
        );
    }

    /**
     * Shared by both swipes: the warden stands still, keeps turning toward the current target (10
     * degrees per tick, aligned within 7), lunges shortly before each hit window, sweeps the first
     * window from +65 to -65 degrees around the body forward and the second back from -65 to +65,
     * and ends on its total tick.
     */
    private void tickDoubleSwipeAction(
            int firstStartTick,
            int firstEndTick,
            int secondStartTick,
            int secondEndTick,
            IntSet firstHitIds,
            IntSet secondHitIds
    ) {
        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();

        LivingEntity target = getValidCurrentTarget();
        if (target != null) {
            m_21563_().m_24960_(target, 30.0f, 30.0f);
            turnTowardTargetInPlace(target, 10.0f, 7.0f);
        }

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        // Each swipe is preceded by a short lunge a few ticks before its hit window
        int firstLungeStartTick = Math.max(1, firstStartTick - 4);
        // Example: swipe one lunges on ticks max(1, 22) = 22 and max(31, 48) = 48; swipe two's
        // second lunge is max(31, 49) = 49. The second lunge can never begin before the first
        // window has ended.
        int secondLungeStartTick = Math.max(firstEndTick + 1, secondStartTick - 4);

        if (newTick == firstLungeStartTick) {
            attemptSwipeForwardLunge(target);
        }

        if (newTick == secondLungeStartTick) {
            // Reads the target again because it may have changed or become invalid since the first
            // lunge.
            target = getValidCurrentTarget();
            attemptSwipeForwardLunge(target);
        }

        // Runs every tick, so a lunge scheduled on this tick takes its first step at once.
        tickActiveSwipeLunge();

        // The window 26 to 30 maps to progress 0 to 1; on tick 28 progress is 0.5 and the sweep
        // points straight ahead.
        if (newTick >= firstStartTick && newTick <= firstEndTick) {
            float progress = progressInsideWindow(newTick, firstStartTick, firstEndTick);
            doSwipeTick(progress, 65.0d, -65.0d, firstHitIds);
        }

        if (newTick >= secondStartTick && newTick <= secondEndTick) {
            float progress = progressInsideWindow(newTick, secondStartTick, secondEndTick);
            doSwipeTick(progress, -65.0d, 65.0d, secondHitIds);
        }

        // Ends on tick 70 for swipe one or 105 for swipe two; finishCurrentAction clears the hit
        // sets and any lunge.
        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    /**
     * Chooses a lunge along the flat direction to the target. Nothing happens within 9 blocks;
     * beyond 12 the full 3 blocks is used; between them it tries 0.5, 1.0 up to 3.0 blocks and
     * keeps the distance that leaves the target within 9 blocks while reaching the most attackable
     * entities, preferring the longer distance on ties.
     */
    private void attemptSwipeForwardLunge(@Nullable LivingEntity primaryTarget) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        // An earlier lunge is cancelled first, so every early return below leaves no lunge
        // running.
        clearSwipeLungeState();

        if (primaryTarget == null || !primaryTarget.m_6084_() || !canAttackEntity(primaryTarget)) {
            return;
        }

        Vec3 currentOrigin = m_20182_();
        Vec3 toPrimaryTarget = primaryTarget.m_20182_().m_82546_(currentOrigin);
        Vec3 flatToPrimaryTarget = new Vec3(toPrimaryTarget.f_82479_, 0.0d, toPrimaryTarget.f_82481_);

        if (flatToPrimaryTarget.m_82556_() < 1.0e-6) {
            return;
        }

        double primaryDistance = flatToPrimaryTarget.m_82553_();

        if (primaryDistance <= SWIPE_RANGE) {
            return;
        }

        Vec3 lungeDirection = flatToPrimaryTarget.m_82541_();

        if (primaryDistance > SWIPE_LUNGE_START_RANGE) {
            swipeLungeDirection = lungeDirection;
            swipeLungeRemainingDistance = SWIPE_LUNGE_MAX_DISTANCE;
            swipeLungeTicksRemaining = SWIPE_LUNGE_DURATION_TICKS;
            return;
        }

        // Candidates come from a box 14 blocks out each way, wider than the 11-block box in
        // canSwipeReachTargetFrom, so entities reachable after moving are included.
        AABB targetSearchBox = m_20191_().m_82377_(14.0d, SWIPE_HEIGHT, 14.0d);
        java.util.List<LivingEntity> possibleTargets = server.m_6443_(
                LivingEntity.class,
                targetSearchBox,
                this::canAttackEntity
        );

        double bestDistance = 0.0d;
        int bestTargetCount = -1;

        // Pick the lunge distance that keeps the primary target in reach and hits the most targets
        for (double candidateDistance = SWIPE_LUNGE_SAMPLE_STEP; candidateDistance <= 3.000001d; candidateDistance += SWIPE_LUNGE_SAMPLE_STEP) {
            Vec3 projectedOrigin = currentOrigin.m_82549_(lungeDirection.m_82490_(candidateDistance));

            double projectedPrimaryDistance = horizontalDistance(projectedOrigin, primaryTarget.m_20182_());

            // Example: a target 10 blocks away is still 9.5 away after a 0.5 lunge and that sample
            // is skipped; 1.0 and longer samples leave it within 9 and are scored.
            if (projectedPrimaryDistance > SWIPE_RANGE) {
                continue;
            }

            int reachableTargetCount = countSwipeTargetsFrom(possibleTargets, projectedOrigin, lungeDirection);

            boolean betterCount = reachableTargetCount > bestTargetCount;
            boolean equalCountButFarther = reachableTargetCount == bestTargetCount && candidateDistance > bestDistance;

            if (betterCount || equalCountButFarther) {
                bestTargetCount = reachableTargetCount;
                bestDistance = candidateDistance;
            }
        }

        if (bestDistance <= 0.0d) {
            bestDistance = SWIPE_LUNGE_MAX_DISTANCE;
        }

        swipeLungeDirection = lungeDirection;
        swipeLungeRemainingDistance = bestDistance;
        swipeLungeTicksRemaining = SWIPE_LUNGE_DURATION_TICKS;
    }

    /**
     * Moves one slice per tick: remaining distance divided by remaining ticks, so 3 blocks over 4
     * ticks is 0.75 per tick. The distance actually covered is subtracted, so a partly blocked
     * step is made up in later slices, while a step of no more than 0.0001 ends the lunge.
     */
    private void tickActiveSwipeLunge() {
        if (swipeLungeTicksRemaining <= 0 || swipeLungeRemainingDistance <= 0.0001 || swipeLungeDirection.m_82556_() < 1.0e-6) {
            clearSwipeLungeState();
            return;
        }

        double requestedStep = swipeLungeRemainingDistance / (double) swipeLungeTicksRemaining;

        Vec3 positionBeforeMovement = m_20182_();

        m_6478_(MoverType.SELF, swipeLungeDirection.m_82490_(requestedStep));

        Vec3 actualMovement = m_20182_().m_82546_(positionBeforeMovement);
        double actualHorizontalDistance = Math.sqrt(
                actualMovement.f_82479_ * actualMovement.f_82479_
                        + actualMovement.f_82481_ * actualMovement.f_82481_
        );

        swipeLungeTicksRemaining--;
        swipeLungeRemainingDistance = Math.max(0.0d, swipeLungeRemainingDistance - actualHorizontalDistance);

        // Horizontal velocity is cleared after the move, so the lunge leaves no momentum once its
        // slices are done.
        stopHorizontalMovementButKeepGravity();
        f_19812_ = true;

        if (actualHorizontalDistance <= SWIPE_LUNGE_BLOCKED_EPSILON) {
            clearSwipeLungeState();
            return;
        }

        if (swipeLungeTicksRemaining <= 0 || swipeLungeRemainingDistance <= 0.0001) {
            clearSwipeLungeState();
        }
    }

    private void clearSwipeLungeState() {
        swipeLungeDirection = Vec3.f_82478_;
        swipeLungeRemainingDistance = 0.0d;
        swipeLungeTicksRemaining = 0;
    }

    private static double horizontalDistance(Vec3 first, Vec3 second) {
        double deltaX = second.f_82479_ - first.f_82479_;
        double deltaZ = second.f_82481_ - first.f_82481_;

        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    /**
     * Counts candidates that are still m_6084_ and attackable and that canSwipeReachTargetFrom
     * accepts from the projected origin.
     */
    private int countSwipeTargetsFrom(
            java.util.List<LivingEntity> possibleTargets,
            Vec3 projectedOrigin,
            Vec3 forward
    ) {
        int count = 0;

        for (LivingEntity candidate : possibleTargets) {
            if (candidate == null || !candidate.m_6084_() || !canAttackEntity(candidate)) {
                continue;
            }

            if (canSwipeReachTargetFrom(candidate, projectedOrigin, forward)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Tests reach from a hypothetical origin: the bounding box is shifted by the projected offset
     * and widened 11 horizontally and 8 vertically, then the flat distance must be between 0.001
     * and 9 blocks and the direction within 81 degrees of forward (cosine about 0.156).
     */
    private boolean canSwipeReachTargetFrom(
            LivingEntity target,
            Vec3 projectedOrigin,
            Vec3 forward
    ) {
        double offsetX = projectedOrigin.f_82479_ - m_20185_();
        double offsetY = projectedOrigin.f_82480_ - m_20186_();
        double offsetZ = projectedOrigin.f_82481_ - m_20189_();

        AABB projectedSearchBox = m_20191_()
                .m_82386_(offsetX, offsetY, offsetZ)
                .m_82377_(11.0d, SWIPE_HEIGHT, 11.0d);

        if (!projectedSearchBox.m_82381_(target.m_20191_())) {
            return false;
        }

        Vec3 toTarget = target.m_20182_().m_82546_(projectedOrigin);
        Vec3 flatToTarget = new Vec3(toTarget.f_82479_, 0.0d, toTarget.f_82481_);
        double distance = flatToTarget.m_82553_();

        if (distance < 0.001 || distance > SWIPE_RANGE) {
            return false;
        }

        Vec3 normalizedForward = new Vec3(forward.f_82479_, 0.0d, forward.f_82481_);
        if (normalizedForward.m_82556_() < 1.0e-6) {
            return false;
        }

        normalizedForward = normalizedForward.m_82541_();
        Vec3 directionToTarget = flatToTarget.m_82541_();

        double completeArcCosine = Math.cos(Math.toRadians(SWIPE_COMPLETE_HALF_ANGLE_DEGREES));

        return directionToTarget.m_82526_(normalizedForward) >= completeArcCosine;
    }

    /**
     * Per tick: through tick 15 the body turns toward the aim and the synced direction follows the
     * target, or the body forward with no target; on tick 16 the direction locks and the body
     * keeps turning toward it; on tick 32 it fires. After firing, soul vomit spills for 11 ticks,
     * projectiles spawn through tick 55, and rings sweep on ticks 39 to 55.
     */
    private void tickSonicBoomAction() {
        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        LivingEntity target = getValidCurrentTarget();

        if (!sonicBoomFired && !sonicBoomDirectionLocked) {
            if (newTick <= SONIC_BOOM_TRACKING_END_TICK) {
                if (target != null) {
                    turnTowardSonicBoomAim(target, SONIC_BOOM_LOCK_TURN_SPEED, SONIC_BOOM_LOCK_DONE_ANGLE);
                } else {
                    syncSonicBoomDirection(getBodyForwardFlat());
                }
            }
        }

        if (!sonicBoomFired && !sonicBoomDirectionLocked && newTick >= SONIC_BOOM_DIRECTION_LOCK_TICK) {
            lockSonicBoomDirection(target);
        }

        if (!sonicBoomFired && sonicBoomDirectionLocked) {
            turnBodyTowardFlatDirection(sonicBoomDirection, SONIC_BOOM_LOCK_TURN_SPEED, SONIC_BOOM_LOCK_DONE_ANGLE);
        }

        if (!sonicBoomFired && newTick >= SONIC_BOOM_BLAST_START_TICK) {
            if (!sonicBoomDirectionLocked) {
                lockSonicBoomDirection(target);
            }

            fireLockedSonicBoom();
        }

        // Everything after firing uses the origin and direction captured at lock and fire, so
        // later turning cannot redirect the rings.
        if (sonicBoomFired) {
            spillSoulVomitDuringSonicBoom(newTick);
            spawnSonicProjectilesDuringBlast(newTick);

            if (newTick >= SONIC_BOOM_RING_0_START_TICK && newTick <= SONIC_BOOM_LAST_RING_END_TICK) {
                sweepSonicBoomRings(newTick);
            }
        }

        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    /**
     * Splits the 352 ticks into wind-up (ticks 1 to 43), loop (44 to 256) and ending (257 to 352).
     */
    private void tickSpinAttackAction() {
        m_21573_().m_26573_();

        int newTick = getActionTick() + 1;
        setActionTick(newTick);

        if (newTick < SPIN_LOOP_START_TICK) {
            tickSpinWindup();
        } else if (newTick < SPIN_LOOP_END_TICK) {
            tickSpinLoop(newTick);
        } else {
            tickSpinEnding();
        }

        if (newTick >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    /**
     * During wind-up the warden stands still and keeps facing the heading chosen when the spin
     * started.
     */
    private void tickSpinWindup() {
        stopHorizontalMovementButKeepGravity();

        if (!spinMovementInitialized) {
            initializeSpinMovement(getValidCurrentTarget());
        }

        holdSpinMovementFacing();
    }

    /**
     * Each loop tick counts down the bounce cooldown, bounces if the last move was stopped by a
     * wall, steers only after the straight ticks run out, then sets the velocity. loopTick is 1 on
     * tick 44, so trail particles appear on even loop ticks and damage pulses on loop ticks 10,
     * 20, 30 and so on.
     */
    private void tickSpinLoop(int actionTick) {
        if (!spinMovementInitialized) {
            initializeSpinMovement(getValidCurrentTarget());
        }

        if (spinBounceCooldownTicks > 0) {
            spinBounceCooldownTicks--;
        }

        // A bounce needs f_19862_ set, the bounce cooldown over and a non-zero command from the
        // previous tick to compare against.
        if (f_19862_ && spinBounceCooldownTicks <= 0 && spinLastCommandedMovement.m_82556_() > 1.0e-6) {
            bounceSpinMovementFromWall();
        }

        if (spinStraightTicksRemaining > 0) {
            spinStraightTicksRemaining--;
        } else {
            steerSpinMovementTowardTarget();
        }

        applySpinMovement();

        int loopTick = actionTick - SPIN_LOOP_START_TICK + 1;

        if (loopTick > 0 && loopTick % SPIN_TRAIL_PARTICLE_INTERVAL_TICKS == 0) {
            spawnSpinGroundTrailParticles();
        }

        if (loopTick > 0 && loopTick % SPIN_DAMAGE_INTERVAL_TICKS == 0) {
            performSpinDamagePulse();
        }
    }

    private void tickSpinEnding() {
        stopHorizontalMovementButKeepGravity();
    }

    /**
     * Heads toward a valid target, or along the body forward, converts that to a yaw and resets
     * straight ticks to 10, so the first half second of the loop runs straight.
     */
    private void initializeSpinMovement(@Nullable LivingEntity target) {
        Vec3 direction;

        if (target != null && target.m_6084_() && canAttackEntity(target)) {
            direction = target.m_20182_().m_82546_(m_20182_());
        } else {
            direction = getBodyForwardFlat();
        }

        direction = new Vec3(direction.f_82479_, 0.0d, direction.f_82481_);

        if (direction.m_82556_() < 1.0e-6) {
            direction = getBodyForwardFlat();
        } else {
            direction = direction.m_82541_();
        }

        spinMovementYaw = yawFromDirection(direction);
        spinMovementInitialized = true;
        spinStraightTicksRemaining = SPIN_INITIAL_STRAIGHT_TICKS;
        spinBounceCooldownTicks = 0;
        spinLastCommandedMovement = Vec3.f_82478_;

        holdSpinMovementFacing();
    }

    private void holdSpinMovementFacing() {
        m_146922_(spinMovementYaw);
        f_20883_ = spinMovementYaw;
        m_5616_(spinMovementYaw);
    }

    /**
     * Turns the heading toward the current valid target, or the closest valid target within 45
     * blocks, by at most the distance-dependent rate; with no target the heading is kept.
     */
    private void steerSpinMovementTowardTarget() {
        LivingEntity target = getValidCurrentTarget();

        if (target == null) {
            target = findClosestValidTarget(45.0d);
        }

        if (target == null) {
            return;
        }

        Vec3 toTarget = target.m_20182_().m_82546_(m_20182_());
        Vec3 flat = new Vec3(toTarget.f_82479_, 0.0d, toTarget.f_82481_);

        double horizontalDistanceSquared = flat.m_82556_();

        if (horizontalDistanceSquared < 1.0e-6) {
            return;
        }

        double horizontalDistance = Math.sqrt(horizontalDistanceSquared);
        float targetYaw = yawFromDirection(flat.m_82490_(1.0d / horizontalDistance));

        float maximumTurnDegrees = getSpinTurnSpeedDegreesPerTick(horizontalDistance);

        spinMovementYaw = YdlMobActionUtil.approachAngleDeg(
                spinMovementYaw,
                targetYaw,
                maximumTurnDegrees
        );
    }

    // Turns slowly when close and faster when far, with a smoothstep blend between 6 and 14 blocks
    private static float getSpinTurnSpeedDegreesPerTick(double horizontalDistance) {
        // Example: at 10 blocks, progress is (10 - 6) / 8 = 0.5, the smoothed value stays 0.5, so
        // the rate is 1 + 0.5 * 3 = 2.5 degrees per tick.
        float distanceProgress = (float) Mth.m_14008_((horizontalDistance - SPIN_CLOSE_TURN_RADIUS) / 8.0d, 0.0d, 1.0d);
        float smoothProgress = distanceProgress * distanceProgress * (3.0f - 2.0f * distanceProgress);

        return Mth.m_14179_(smoothProgress, SPIN_CLOSE_TURN_SPEED_DEGREES_PER_TICK, SPIN_FAR_TURN_SPEED_DEGREES_PER_TICK);
    }

    /**
     * Sets horizontal velocity to 0.48 along the heading and keeps vertical velocity, so gravity
     * still acts; during the loop m_7023_ passes a zero input without stopping horizontal motion,
     * so this velocity carries the warden.
     */
    private void applySpinMovement() {
        Vec3 direction = directionFromYaw(spinMovementYaw);
        Vec3 command = direction.m_82490_(SPIN_MOVE_SPEED);

        Vec3 oldMovement = m_20184_();
        m_20334_(command.f_82479_, oldMovement.f_82480_, command.f_82481_);

        f_19812_ = true;
        spinLastCommandedMovement = command;

        holdSpinMovementFacing();
    }

    /**
     * Reflects the heading on each axis whose actual move fell below 35% of the commanded move,
     * e.g. heading (0.6, 0, 0.8) blocked on X becomes (-0.6, 0, 0.8). It then forces at least 8
     * straight ticks and a 4-tick bounce cooldown.
     */
    private void bounceSpinMovementFromWall() {
        Vec3 originalDirection = directionFromYaw(spinMovementYaw);

        Vec3 actualMovement = new Vec3(
                m_20185_() - f_19854_,
                0.0d,
                m_20189_() - f_19856_
        );

        boolean blockedX = Math.abs(spinLastCommandedMovement.f_82479_) > 0.01
                && Math.abs(actualMovement.f_82479_) < Math.abs(spinLastCommandedMovement.f_82479_) * SPIN_COLLISION_PROGRESS_RATIO;

        boolean blockedZ = Math.abs(spinLastCommandedMovement.f_82481_) > 0.01
                && Math.abs(actualMovement.f_82481_) < Math.abs(spinLastCommandedMovement.f_82481_) * SPIN_COLLISION_PROGRESS_RATIO;

        double reflectedX = blockedX ? -originalDirection.f_82479_ : originalDirection.f_82479_;
        double reflectedZ = blockedZ ? -originalDirection.f_82481_ : originalDirection.f_82481_;

        // A collision where neither axis shows a clear shortfall reverses the heading completely.
        if (!blockedX && !blockedZ) {
            reflectedX = -originalDirection.f_82479_;
            reflectedZ = -originalDirection.f_82481_;
        }

        Vec3 reflected = new Vec3(reflectedX, 0.0d, reflectedZ);

        if (reflected.m_82556_() < 1.0e-6) {
            reflected = originalDirection.m_82490_(-1.0d);
        }

        reflected = reflected.m_82541_();

        spinMovementYaw = yawFromDirection(reflected);
        spinStraightTicksRemaining = Math.max(spinStraightTicksRemaining, SPIN_POST_BOUNCE_STRAIGHT_TICKS);
        spinBounceCooldownTicks = SPIN_BOUNCE_COOLDOWN_TICKS;
        // Stores the reflected command, so the next collision check compares against the new
        // heading rather than the old one.
        spinLastCommandedMovement = reflected.m_82490_(SPIN_MOVE_SPEED);

        holdSpinMovementFacing();
    }

    /**
     * Damages each attackable entity within 7 blocks plus half its width (at least 0.35)
     * horizontally and 7 plus its height vertically, skipping ones still inside their 30-tick
     * cooldown. A successful hit records the cooldown, extends straight movement to at least 14
     * ticks and knocks the target outward.
     */
    private void performSpinDamagePulse() {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        long currentGameTime = server.m_46467_();

        AABB searchBox = m_20191_().m_82377_(SPIN_DAMAGE_RADIUS, SPIN_DAMAGE_VERTICAL_RADIUS, SPIN_DAMAGE_RADIUS);
        java.util.List<LivingEntity> targets = server.m_6443_(
                LivingEntity.class,
                searchBox,
                this::canAttackEntity
        );

        for (LivingEntity target : targets) {
            double deltaX = target.m_20185_() - m_20185_();
            double deltaZ = target.m_20189_() - m_20189_();

            double targetPadding = Math.max(0.35d, target.m_20205_() * 0.5d);
            double allowedRadius = SPIN_DAMAGE_RADIUS + targetPadding;

            if (deltaX * deltaX + deltaZ * deltaZ > allowedRadius * allowedRadius) {
                continue;
            }

            double verticalDifference = Math.abs(target.m_20186_() - m_20186_());
            if (verticalDifference > SPIN_DAMAGE_VERTICAL_RADIUS + target.m_20206_()) {
                continue;
            }

            // Long.MIN_VALUE stands for never hit, so the first pulse always passes the time
            // check.
            long nextAllowedHitGameTime = spinTargetNextHitGameTime.getOrDefault(
                    target.m_19879_(),
                    Long.MIN_VALUE
            );

            if (currentGameTime < nextAllowedHitGameTime) {
                continue;
            }

            float damage = SPIN_DAMAGE_FLAT + target.m_21233_() * SPIN_DAMAGE_MAX_HEALTH_FRACTION;

            if (!hurtWithShieldBreak(target, damage)) {
                continue;
            }

            spinTargetNextHitGameTime.put(target.m_19879_(), currentGameTime + 30L);
            spinStraightTicksRemaining = Math.max(spinStraightTicksRemaining, SPIN_POST_HIT_STRAIGHT_TICKS);

            applySpinKnockback(target);
        }
    }

    /**
     * Pushes away from the warden's position, using the spin heading when the target stands at the
     * same XZ.
     */
    private void applySpinKnockback(LivingEntity target) {
        Vec3 direction = target.m_20182_().m_82546_(m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (direction.m_82556_() < 1.0E-6D) {
            direction = directionFromYaw(spinMovementYaw);
        } else {
            direction = direction.m_82541_();
        }

        Vec3 oldMovement = target.m_20184_();
        target.m_20334_(
                oldMovement.f_82479_ * 0.20D + direction.f_82479_ * SPIN_KNOCKBACK,
                Math.max(oldMovement.f_82480_, SPIN_UPWARD_KNOCKBACK),
                oldMovement.f_82481_ * 0.20D + direction.f_82481_ * SPIN_KNOCKBACK
        );

        syncVelocity(target);
    }

    /**
     * Converts a yaw in degrees to a flat unit vector with the same formula as getBodyForwardFlat,
     * falling back to (0, 0, 1) if the result is near zero.
     */
    private static Vec3 directionFromYaw(float yawDegrees) {
        float radians = yawDegrees * ((float) Math.PI / 180.0F);
        Vec3 direction = new Vec3(-Mth.m_14031_(radians), 0.0D, Mth.m_14089_(radians));

        if (direction.m_82556_() < 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        return direction.m_82541_();
    }

    /**
     * Starts the intro once: returns on the client, when already begun or completed, when m_21224_
     * holds or when another action runs. The facing entity is the given one, else the current
     * target, else the closest waking entity; it becomes the target only if canAttackEntity
     * allows. The yaw toward it is synced and applied at once, and setting introHasBegun ends
     * dormancy.
     */
    private void beginIntroFrom(@Nullable LivingEntity wakeEntity) {
        if (m_9236_().f_46443_ || introHasBegun || introCompleted || m_21224_() || isDoingAction()) {
            return;
        }

        LivingEntity facingEntity = wakeEntity;

        if (facingEntity == null || !canWakeFromEntity(facingEntity)) {
            LivingEntity currentTarget = m_5448_();

            if (currentTarget != null && canWakeFromEntity(currentTarget)) {
                facingEntity = currentTarget;
            } else {
                facingEntity = findDormantWakeEntity();
            }
        }

        // Keeps the current body yaw when nothing suitable is found or the entity stands at the
        // same XZ as the warden.
        float facingYaw = this.f_20883_;

        if (facingEntity != null && canWakeFromEntity(facingEntity)) {
            if (canAttackEntity(facingEntity)) {
                this.m_6710_(facingEntity);
            } else {
                this.m_6710_(null);
            }

            Vec3 towardEntity = facingEntity.m_20182_().m_82546_(m_20182_());
            Vec3 flatDirection = new Vec3(towardEntity.f_82479_, 0.0D, towardEntity.f_82481_);

            if (flatDirection.m_82556_() >= 1.0E-6D) {
                facingYaw = yawFromDirection(flatDirection.m_82541_());
            }
        } else {
            this.m_6710_(null);
        }

        facingYaw = Mth.m_14177_(facingYaw);
        this.f_19804_.m_135381_(INTRO_FACING_YAW, facingYaw);
        this.applyIntroFacingYawInstantly(facingYaw);

        introCompleted = false;
        this.f_19804_.m_135381_(INTRO_COMPLETED_VISUAL, false);
        introHasBegun = true;

        this.m_21561_(false);
        this.m_6842_(false);
        this.startAction(ACTION_INTRO, INTRO_TOTAL_TICKS);
    }

    /**
     * Holds still and pinned to the synced intro yaw, plays the two sounds on ticks 1 and 10,
     * spawns digging effects, and on tick 130 finishes, which marks the intro complete and rolls
     * the first special cooldowns.
     */
    private void tickIntroAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();
        this.holdIntroFacing();

        int newTick = this.getActionTick() + 1;
        this.setActionTick(newTick);

        if (newTick == INTRO_DIG_SOUND_TICK) {
            this.m_5496_(SoundEvents.f_215781_, 7.0F, 0.5F);
        }

        if (newTick == INTRO_COMING_UP_SOUND_TICK) {
            this.m_5496_(ModSounds.TWISTED_WARDEN_COMING_UP.get(), 7.0F, 1.0F);
        }

        this.tickIntroExcavationEffects(newTick);

        if (newTick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    private void holdIntroFacing() {
        this.applyIntroFacingYawInstantly(this.f_19804_.m_135370_(INTRO_FACING_YAW));
    }

    /**
     * Writes the same wrapped yaw through m_146922_ and m_5616_ and into f_19859_, f_20883_,
     * f_20884_ and f_20886_, so every stored yaw agrees and no turn is interpolated.
     */
    private void applyIntroFacingYawInstantly(float yaw) {
        float wrappedYaw = Mth.m_14177_(yaw);

        this.m_146922_(wrappedYaw);
        this.f_19859_ = wrappedYaw;
        this.f_20883_ = wrappedYaw;
        this.f_20884_ = wrappedYaw;
        this.m_5616_(wrappedYaw);
        this.f_20886_ = wrappedYaw;
    }

    private void snapClientRotationToIntroYaw() {
        this.applyIntroFacingYawInstantly(this.f_19804_.m_135370_(INTRO_FACING_YAW));
    }

    public boolean isIntroActive() {
        return this.getActionId() == ACTION_INTRO;
    }

    /**
     * The arm effect centers on a point along the vector the code calls right, at least 1.4 blocks
     * or 55% of the width out and 0.25 forward; the body effect uses a radius of at least 2.2 or
     * 0.72 times the width plus 0.8. Effects only run on the server.
     */
    private void tickIntroExcavationEffects(int actionTick) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 forward = this.getBodyForwardFlat();

        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }

        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);

        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 leftArmGroundCenter = this.m_20182_()
                .m_82549_(right.m_82490_(Math.max(1.4D, this.m_20205_() * 0.55D)))
                .m_82549_(forward.m_82490_(0.25D));

        if (actionTick >= INTRO_LEFT_ARM_EFFECT_START_TICK && actionTick <= INTRO_LEFT_ARM_EFFECT_END_TICK) {
            this.spawnIntroBlockParticleClusters(server, leftArmGroundCenter, 1.65D, 3, 5, 0.085D);

            if (actionTick == INTRO_LEFT_ARM_DEBRIS_BURST_TICK) {
                this.spawnIntroThrownDebris(server, leftArmGroundCenter, 1.6D, 5);
            } else if (actionTick % INTRO_LEFT_ARM_DEBRIS_INTERVAL_TICKS == 0) {
                this.spawnIntroThrownDebris(server, leftArmGroundCenter, 1.55D, 1);
            }
        }

        if (actionTick >= INTRO_BODY_EFFECT_START_TICK && actionTick <= INTRO_BODY_EFFECT_END_TICK) {
            double bodyEffectRadius = Math.max(2.2D, this.m_20205_() * 0.72D + 0.8D);

            this.spawnIntroBlockParticleClusters(server, this.m_20182_(), bodyEffectRadius, 6, 6, 0.12D);

            if (actionTick == INTRO_BODY_EFFECT_START_TICK) {
                this.spawnIntroThrownDebris(server, this.m_20182_(), bodyEffectRadius, 8);
            } else if (actionTick % INTRO_BODY_DEBRIS_INTERVAL_TICKS == 0) {
                this.spawnIntroThrownDebris(server, this.m_20182_(), bodyEffectRadius, 2);
            }
        }
    }

    /**
     * Picks each cluster point uniformly over a disc, finds the surface from 3 blocks above the
     * warden's feet down 11 blocks, and emits particles of that surface block just above it;
     * points with no usable surface are skipped.
     */
    private void spawnIntroBlockParticleClusters(
            ServerLevel server,
            Vec3 center,
            double radius,
            int clusterCount,
            int particlesPerCluster,
            double particleSpeed
    ) {
        for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            // Taking the square root of the random value spreads points evenly over the disc
            // instead of crowding the center.
            double sampleRadius = Math.sqrt(this.f_19796_.m_188500_()) * radius;
            double sampleX = center.f_82479_ + Math.cos(angle) * sampleRadius;
            double sampleZ = center.f_82481_ + Math.sin(angle) * sampleRadius;

            BlockPos ground = findSurfaceBelow(
                    server,
                    BlockPos.m_274561_(sampleX, this.m_20186_() + 3.0D, sampleZ),
                    11
            );

            if (ground == null) {
                continue;
            }

            BlockState groundState = server.m_8055_(ground);

            if (!isUsableIntroDebrisState(groundState)) {
                continue;
            }

            server.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, groundState),
                    sampleX,
                    ground.m_123342_() + 1.08D,
                    sampleZ,
                    particlesPerCluster,
                    0.30D,
                    0.12D,
                    0.30D,
                    particleSpeed
            );
        }
    }

    /**
     * Spawns falling-block effect entities between 35% and 100% of the radius, thrown outward from
     * the warden with random horizontal and upward speed plus a little sideways noise, each using
     * the surface block found under its point.
     */
    private void spawnIntroThrownDebris(
            ServerLevel server,
            Vec3 center,
            double radius,
            int count
    ) {
        for (int debrisIndex = 0; debrisIndex < count; debrisIndex++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double sampleRadius = (0.35D + this.f_19796_.m_188500_() * 0.65D) * radius;
            double sampleX = center.f_82479_ + Math.cos(angle) * sampleRadius;
            double sampleZ = center.f_82481_ + Math.sin(angle) * sampleRadius;

            BlockPos ground = findSurfaceBelow(
                    server,
                    BlockPos.m_274561_(sampleX, this.m_20186_() + 3.0D, sampleZ),
                    11
            );

            if (ground == null) {
                continue;
            }

            BlockState debrisState = server.m_8055_(ground);

            if (!isUsableIntroDebrisState(debrisState)) {
                continue;
            }

            Vec3 outward = new Vec3(sampleX - this.m_20185_(), 0.0D, sampleZ - this.m_20189_());

            if (outward.m_82556_() < 1.0E-6D) {
                outward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            } else {
                outward = outward.m_82541_();
            }

            double horizontalSpeed = Mth.m_14139_(this.f_19796_.m_188500_(), INTRO_DEBRIS_MIN_HORIZONTAL_SPEED, INTRO_DEBRIS_MAX_HORIZONTAL_SPEED);
            double upwardSpeed = Mth.m_14139_(this.f_19796_.m_188500_(), INTRO_DEBRIS_MIN_UPWARD_SPEED, INTRO_DEBRIS_MAX_UPWARD_SPEED);

            Vec3 velocity = outward.m_82490_(horizontalSpeed)
                    .m_82520_(
                            (this.f_19796_.m_188500_() - 0.5D) * 0.075D,
                            upwardSpeed,
                            (this.f_19796_.m_188500_() - 0.5D) * 0.075D
                    );

            int lifetime = INTRO_DEBRIS_MIN_LIFETIME_TICKS + this.f_19796_.m_188503_(13);

            YdlFallingBlockFxEntity debris = new YdlFallingBlockFxEntity(
                    server,
                    sampleX,
                    ground.m_123342_() + 1.10D,
                    sampleZ,
                    debrisState,
                    ground,
                    lifetime
            );

            debris.setInitialMotion(velocity);
            server.m_7967_(debris);
        }
    }

    /**
     * Rejects null states and any state that fails the m_60795_, fluid, m_155947_ or render shape
     * checks, so invisible blocks never become debris or particles.
     */
    private static boolean isUsableIntroDebrisState(BlockState state) {
        return state != null
                && !state.m_60795_()
                && state.m_60819_().m_76178_()
                && !state.m_155947_()
                && state.m_60799_() != RenderShape.INVISIBLE;
    }

    /**
     * Freezes the boom direction: toward a valid target's aim, otherwise the synced direction,
     * otherwise the body forward; the result is normalised, stored and synced.
     */
    private void lockSonicBoomDirection(@Nullable LivingEntity target) {
        Vec3 lockedDirection;

        if (target != null && target.m_6084_() && canAttackEntity(target)) {
            lockedDirection = sonicBoomAimDirection(target);
        } else {
            lockedDirection = this.getSonicBoomDirection();
        }

        if (lockedDirection.m_82556_() < 1.0E-6D) {
            lockedDirection = this.getBodyForwardFlat();
        } else {
            lockedDirection = lockedDirection.m_82541_();
        }

        sonicBoomDirection = lockedDirection;
        sonicBoomDirectionLocked = true;

        this.syncSonicBoomDirection(sonicBoomDirection);
    }

    /**
     * Marks the boom fired and captures the origin 53% of the height up and 42% of the width ahead
     * along the flat locked direction; the sound plays on the server.
     */
    private void fireLockedSonicBoom() {
        if (!sonicBoomDirectionLocked) {
            this.lockSonicBoomDirection(null);
        }

        sonicBoomFired = true;
        sonicBoomOrigin = getSonicBoomOrigin(sonicBoomDirection);
        m_5496_(SoundEvents.f_215771_, 10.0F, 0.70F);
    }

    /**
     * Syncs the aim first so the client can follow it, then turns the body; returns true once
     * within the done angle.
     */
    public boolean turnTowardSonicBoomAim(@Nullable LivingEntity target, float maximumTurnDegrees, float doneAngleDegrees) {
        Vec3 desiredDirection = this.sonicBoomAimDirection(target);

        this.syncSonicBoomDirection(desiredDirection);
        return this.turnBodyTowardFlatDirection(desiredDirection, maximumTurnDegrees, doneAngleDegrees);
    }

    /**
     * Turns body yaw and head by at most maximumTurnDegrees toward the flat direction and returns
     * true when the wrapped remaining angle is within doneAngleDegrees, or at once for a vertical
     * or zero direction.
     */
    private boolean turnBodyTowardFlatDirection(Vec3 direction, float maximumTurnDegrees, float doneAngleDegrees) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (flat.m_82556_() < 1.0E-6D) {
            return true;
        }

        flat = flat.m_82541_();

        float targetYaw = yawFromDirection(flat);
        float nextYaw = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumTurnDegrees);

        this.m_146922_(nextYaw);
        this.f_20883_ = nextYaw;
        this.m_5616_(nextYaw);

        float remainingAngle = Math.abs(Mth.m_14177_(targetYaw - nextYaw));
        return remainingAngle <= doneAngleDegrees;
    }

    /**
     * Client side only: eases entity yaw, body and head separately toward the synced boom
     * direction at up to the given rate.
     */
    private void smoothClientBodyToSonicBoomYaw(float maximumDegreesPerTick) {
        Vec3 direction = this.getSonicBoomDirection();
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (flat.m_82556_() < 1.0E-6D) {
            return;
        }

        flat = flat.m_82541_();

        float targetYaw = yawFromDirection(flat);
        float nextEntityYaw = YdlMobActionUtil.approachAngleDeg(this.m_146908_(), targetYaw, maximumDegreesPerTick);
        float nextBodyYaw = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumDegreesPerTick);
        float nextHeadYaw = YdlMobActionUtil.approachAngleDeg(this.m_6080_(), targetYaw, maximumDegreesPerTick);

        this.m_146922_(nextEntityYaw);
        this.f_20883_ = nextBodyYaw;
        this.m_5616_(nextHeadYaw);
    }

    /**
     * For each ring active this tick, sweeps the slab between its previous-tick and current
     * distance, so a fast ring cannot jump over a target. Example: ring 0 on tick 40 has local
     * tick 1 and sweeps from 0.25 out to about 13.6 blocks.
     */
    private void sweepSonicBoomRings(int actionTick) {
        for (int ringIndex = 0; ringIndex < SONIC_BOOM_RING_COUNT; ringIndex++) {
            int ringStartTick = sonicBoomRingStartTick(ringIndex);
            int localTick = actionTick - ringStartTick;

            if (localTick < 0 || localTick > SONIC_BOOM_RING_TRAVEL_TICKS) {
                continue;
            }

            double previousDistance = sonicBoomDistance(Math.max(0, localTick - 1), SONIC_BOOM_RING_TRAVEL_TICKS);
            double currentDistance = sonicBoomDistance(localTick, SONIC_BOOM_RING_TRAVEL_TICKS);

            sweepOneSonicBoomRing(previousDistance, currentDistance, ringIndex);
        }
    }

    /**
     * Collects attackable entities in a cube around the origin big enough for the current distance
     * plus the ring radius and hurts each one this ring has not yet hit whose center lies in the
     * moving ring: 22.5 for players, 30 otherwise, through hurtIgnoringTargetInvulnerability, then
     * knockback along the boom direction.
     */
    private void sweepOneSonicBoomRing(double previousDistance, double currentDistance, int ringIndex) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        Vec3 origin = sonicBoomOrigin;
        Vec3 direction = sonicBoomDirection;

        if (direction.m_82556_() < 1.0E-6D) {
            return;
        }

        Vec3 left = beamLeft(direction);
        Vec3 up = beamUp(direction, left);

        double scanRadius = currentDistance + SONIC_BOOM_RING_OUTER_RADIUS + 2.0D;

        AABB scan = new AABB(
                origin.f_82479_ - scanRadius,
                origin.f_82480_ - scanRadius,
                origin.f_82481_ - scanRadius,
                origin.f_82479_ + scanRadius,
                origin.f_82480_ + scanRadius,
                origin.f_82481_ + scanRadius
        );

        List<LivingEntity> targets = server.m_6443_(
                LivingEntity.class,
                scan,
                this::canAttackEntity
        );

        for (LivingEntity target : targets) {
            // Each target can be hit once per ring.
            int hitKey = target.m_19879_() * 10 + ringIndex;

            // The key entity id * 10 + ring index keeps the three rings apart, e.g. entity 57 on
            // ring 2 gives 572.
            if (sonicBoomRingHitKeys.contains(hitKey)) {
                continue;
            }

            if (!isInsideMovingSonicBoomRing(
                    target,
                    origin,
                    direction,
                    left,
                    up,
                    previousDistance,
                    currentDistance
            )) {
                continue;
            }

            float ringDamage = target instanceof Player
                    ? 22.5F
                    : SONIC_BOOM_RING_DAMAGE;

            boolean hurt = hurtIgnoringTargetInvulnerability(target, ringDamage);

            if (!hurt) {
                continue;
            }

            // Only landed hits are recorded, so a target the hit failed on may still be hit by the
            // same ring on a later tick.
            sonicBoomRingHitKeys.add(hitKey);

            applySonicBoomKnockback(
                    target,
                    direction,
                    SONIC_BOOM_RING_KNOCKBACK
            );
        }
    }

    /**
     * Projects the target's center onto the beam; it must lie between the previous and current
     * distance, each widened by half the target width (at least 0.35). The distance from the beam
     * line at that depth, less a padding of the largest of 0.35, half width or quarter height,
     * must be within 3.5 blocks.
     */
    private boolean isInsideMovingSonicBoomRing(
            LivingEntity target,
            Vec3 origin,
            Vec3 direction,
            Vec3 left,
            Vec3 up,
            double previousDistance,
            double currentDistance
    ) {
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        Vec3 toTargetCenter = targetCenter.m_82546_(origin);
        double projectedDistance = toTargetCenter.m_82526_(direction);

        double depthPadding = Math.max(0.35D, target.m_20205_() * 0.5D);

        if (projectedDistance < previousDistance - depthPadding
                || projectedDistance > currentDistance + depthPadding) {
            return false;
        }

        double clampedTravelDistance = Mth.m_14008_(projectedDistance, previousDistance, currentDistance);
        Vec3 ringCenter = origin.m_82549_(direction.m_82490_(clampedTravelDistance));
        Vec3 radialOffset = targetCenter.m_82546_(ringCenter);

        double localLeft = radialOffset.m_82526_(left);
        double localUp = radialOffset.m_82526_(up);
        double radialDistance = Math.sqrt(localLeft * localLeft + localUp * localUp);

        double radialPadding = Math.max(
                0.35D,
                Math.max(target.m_20205_() * 0.5D, target.m_20206_() * 0.25D)
        );

        // Only the outer radius is tested here.
        return radialDistance - radialPadding <= SONIC_BOOM_RING_OUTER_RADIUS;
    }

    /**
     * Keeps 35% of the target's horizontal velocity and adds power along the flat boom direction;
     * vertical velocity is left as it was.
     */
    private void applySonicBoomKnockback(LivingEntity target, Vec3 direction, double power) {
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (horizontal.m_82556_() < 1.0E-6D) {
            horizontal = this.getBodyForwardFlat();
        } else {
            horizontal = horizontal.m_82541_();
        }

        Vec3 old = target.m_20184_();
        target.m_20334_(
                old.f_82479_ * 0.35D + horizontal.f_82479_ * power,
                old.f_82480_,
                old.f_82481_ * 0.35D + horizontal.f_82481_ * power
        );

        syncVelocity(target);
    }

    /**
     * Eases the ring distance from 0.25 to 45 blocks over the travel ticks with an ease-out cubic:
     * at t = 0.5 the ring is already 0.25 + 0.875 * 44.75, about 39.4 blocks out.
     */
    private static double sonicBoomDistance(int localTick, int travelTicks) {
        double t = Mth.m_14008_((double) localTick / Math.max(1, travelTicks), 0.0D, 1.0D);
        return Mth.m_14139_(easeOutCubic(t), SONIC_BOOM_START_DISTANCE, SONIC_BOOM_MAX_RANGE);
    }

    private static int sonicBoomRingStartTick(int ringIndex) {
        if (ringIndex == 0) {
            return SONIC_BOOM_RING_0_START_TICK;
        }

        if (ringIndex == 1) {
            return SONIC_BOOM_RING_1_START_TICK;
        }

        return SONIC_BOOM_RING_2_START_TICK;
    }

    /**
     * Builds the two radial axes used to measure distance from the beam line; each falls back to a
     * fixed axis when its result is near zero, e.g. for a vertical beam.
     */
    private static Vec3 beamLeft(Vec3 forward) {
        Vec3 left = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (left.m_82556_() < 1.0E-6D) {
            left = new Vec3(1.0D, 0.0D, 0.0D);
        }

        return left.m_82541_();
    }

    private static Vec3 beamUp(Vec3 forward, Vec3 left) {
        Vec3 up = left.m_82537_(forward);
        if (up.m_82556_() < 1.0E-6D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }

        return up.m_82541_();
    }

    /**
     * Runs actions without a handler of their own, such as emerge: holds still and ends the action
     * on its total tick.
     */
    private void tickHoldInPlaceAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();

        int tick = this.getActionTick() + 1;
        this.setActionTick(tick);

        if (tick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    /**
     * The sweep direction is the body forward rotated by a yaw moving from startAngle to endAngle
     * with progress. Attackable entities within 9 blocks flat and within 16 degrees of it (cosine
     * about 0.961) are hurt once, with shields broken, and knocked back; particles then mark the
     * same wedge on the ground.
     */
    private void doSwipeTick(float progress, double startAngle, double endAngle, IntSet alreadyHit) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double yaw = Mth.m_14139_(progress, startAngle, endAngle);
            Vec3 swipeDirection = rotateFlat(getBodyForwardFlat(), yaw);

            AABB searchBox = this.m_20191_().m_82377_(11.0D, SWIPE_HEIGHT, 11.0D);
            List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, this::canAttackEntity);
            double halfAngleCosine = Math.cos(Math.toRadians(SWIPE_HALF_ANGLE_DEGREES));

            for (LivingEntity target : targets) {
                if (alreadyHit.contains(target.m_19879_())) {
                    continue;
                }

                Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
                Vec3 flatToTarget = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);

                double distance = flatToTarget.m_82553_();

                if (distance < 1.0E-3D) {
                    continue;
                }

                if (distance > SWIPE_RANGE) {
                    continue;
                }

                Vec3 targetDirection = flatToTarget.m_82541_();

                if (targetDirection.m_82526_(swipeDirection) < halfAngleCosine) {
                    continue;
                }

                float damage = scaleSwipeDamage(target, SWIPE_DAMAGE);

                if (hurtWithShieldBreak(target, damage)) {
                    alreadyHit.add(target.m_19879_());

                    // Closer targets are knocked back harder
                    double closeness = 1.0D - Mth.m_14008_(distance / SWIPE_RANGE, 0.0D, 1.0D);
                    // Example: a target 4.5 blocks away has closeness 0.5 and is pushed 1.4 + 0.5
                    // * 0.95 = 1.875 outward, plus 0.85 upward.
                    double push = Mth.m_14139_(closeness, SWIPE_MIN_KNOCKBACK, SWIPE_MAX_KNOCKBACK);

                    target.m_20256_(
                            targetDirection
                                    .m_82490_(push)
                                    .m_82520_(0.0D, SWIPE_UPWARD_KNOCKBACK, 0.0D)
                    );

                    syncVelocity(target);
                }
            }

            spawnSwipeGroundParticles(serverLevel, swipeDirection, halfAngleCosine);
        }
    }

    /**
     * Walks every second block of the square 9 blocks out from the warden and puts particles on
     * the ground in cells inside the same wedge as the hit test, scanning from 2 blocks above the
     * feet down 7.
     */
    private void spawnSwipeGroundParticles(ServerLevel serverLevel, Vec3 swipeDirection, double halfAngleCosine) {
        int minX = Mth.m_14107_(this.m_20185_() - SWIPE_RANGE);
        int maxX = Mth.m_14107_(this.m_20185_() + SWIPE_RANGE);
        int minZ = Mth.m_14107_(this.m_20189_() - SWIPE_RANGE);
        int maxZ = Mth.m_14107_(this.m_20189_() + SWIPE_RANGE);

        int step = 2;

        for (int x = minX; x <= maxX; x += step) {
            for (int z = minZ; z <= maxZ; z += step) {
                Vec3 candidate = new Vec3(
                        x + 0.5D,
                        this.m_20186_(),
                        z + 0.5D
                );

                Vec3 flat = candidate.m_82546_(this.m_20182_());
                flat = new Vec3(flat.f_82479_, 0.0D, flat.f_82481_);

                double distance = flat.m_82553_();

                if (distance < 1.0E-3D) {
                    continue;
                }

                if (distance > SWIPE_RANGE) {
                    continue;
                }

                Vec3 direction = flat.m_82541_();

                if (direction.m_82526_(swipeDirection) < halfAngleCosine) {
                    continue;
                }

                BlockPos samplePos = BlockPos.m_274561_(
                        candidate.f_82479_,
                        this.m_20186_() + 2.0D,
                        candidate.f_82481_
                );

                BlockPos surface = findSurfaceBelow(serverLevel, samplePos, 7);

                if (surface == null) {
                    continue;
                }

                BlockState state = serverLevel.m_8055_(surface);

                if (state.m_60795_()) {
                    continue;
                }

                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        surface.m_123341_() + 0.5D,
                        surface.m_123342_() + 1.05D,
                        surface.m_123343_() + 0.5D,
                        2,
                        0.25D,
                        0.06D,
                        0.25D,
                        0.04D
                );
            }
        }
    }

    /**
     * Checks start and the maxDown blocks under it and returns the first non-air block whose top
     * face passes m_60783_, as an immutable copy, or null; e.g. maxDown 7 checks eight positions.
     */
    @Nullable
    private static BlockPos findSurfaceBelow(ServerLevel serverLevel, BlockPos start, int maxDown) {
        BlockPos.MutableBlockPos mutable = start.m_122032_();

        for (int i = 0; i <= maxDown; i++) {
            BlockState state = serverLevel.m_8055_(mutable);

            if (!state.m_60795_()
                    && state.m_60783_(serverLevel, mutable, Direction.UP)) {
                return mutable.m_7949_();
            }

            mutable.m_122173_(Direction.DOWN);
        }

        return null;
    }

    /**
     * Maps tick within [start, end] to 0..1, clamping outside; a zero-length window divides by 1
     * instead of 0.
     */
    private static float progressInsideWindow(int tick, int start, int end) {
        return Mth.m_14036_((float) (tick - start) / Math.max(1, end - start), 0.0F, 1.0F);
    }

    /**
     * Targets with up to 200 maximum health take the base damage; above that, 5% of maximum health
     * when larger, so 1000 maximum health takes 50.
     */
    private static float scaleSwipeDamage(LivingEntity target, float baseDamage) {
        if (target.m_21233_() <= 200.0F) {
            return baseDamage;
        }

        return Math.max(baseDamage, target.m_21233_() * 0.05F);
    }

    /**
     * Reads whether a player was blocking before the hit, since the hit may change that, and
     * disables the shield whether or not the damage landed.
     */
    private boolean hurtWithShieldBreak(LivingEntity target, float damage) {
        boolean wasBlocking = target instanceof Player player && player.m_21254_();
        boolean hurt = this.hurtIgnoringTargetInvulnerability(target, damage);

        if (wasBlocking && target instanceof Player player) {
            this.disableBlockingShield(player);
        }

        return hurt;
    }

    /**
     * Puts the item in use on a 100-tick cooldown, calls m_5810_ and broadcasts entity event 30;
     * does nothing on the client or when the item in use fails m_41619_.
     */
    private void disableBlockingShield(Player player) {
        if (player.m_9236_().f_46443_ || player.m_21211_().m_41619_()) {
            return;
        }

        player.m_36335_().m_41524_(player.m_21211_().m_41720_(), 100);
        player.m_5810_();
        player.m_9236_().m_7605_(player, (byte) 30);
    }

    /**
     * Flags the changed motion, and sends server players a ClientboundSetEntityMotionPacket so
     * their client receives the new velocity at once.
     */
    private static void syncVelocity(LivingEntity target) {
        target.f_19864_ = true;
        target.f_19812_ = true;

        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(target));
        }
    }

    /**
     * Starts only when idle and off cooldown: clears hit sets and lunge, sets the 80-tick
     * cooldown, starts the action and then binds the target; range is checked by canStartSwipeAt,
     * not here.
     */
    public void startSwipeOne(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.swipeCooldown > 0) {
            return;
        }

        this.clearAllSwipeHitCaches();
        this.swipeCooldown = SWIPE_ONE_TOTAL_TICKS + SWIPE_EXTRA_COOLDOWN_TICKS;
        this.startAction(ACTION_SWIPE_ONE, SWIPE_ONE_TOTAL_TICKS);
        this.bindActionTarget(target);
    }

    public void startSwipeTwo(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.swipeCooldown > 0) {
            return;
        }

        this.clearAllSwipeHitCaches();
        this.swipeCooldown = SWIPE_TWO_TOTAL_TICKS + SWIPE_EXTRA_COOLDOWN_TICKS;
        this.startAction(ACTION_SWIPE_TWO, SWIPE_TWO_TOTAL_TICKS);
        this.bindActionTarget(target);
    }

    public void startSwipeTwo() {
        this.startSwipeTwo(this.m_5448_());
    }

    /**
     * Requires idle and no cooldown; range and the special gap are checked in canStartSonicBoomAt.
     * Resets boom state, starts the 300-tick cooldown and the 81-tick action, binds the target,
     * syncs a first aim and plays the charge sound with slight pitch variation.
     */
    public void startSonicBoom(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.sonicBoomCooldown > 0) {
            return;
        }

        this.clearSonicBoomState();
        this.sonicBoomCooldown = SONIC_BOOM_COOLDOWN_TICKS;
        this.startAction(ACTION_SONIC_BOOM, SONIC_BOOM_TOTAL_TICKS);
        this.bindActionTarget(target);
        this.syncSonicBoomDirection(this.sonicBoomAimDirection(target));

        this.m_5496_(
                SoundEvents.f_215772_,
                6.5F,
                0.9F + this.m_217043_().m_188501_() * 0.12F
        );
    }

    public void startSonicBoom() {
        this.startSonicBoom(this.m_5448_());
    }

    /**
     * Sets the target and turns up to 20 degrees toward it at once; a null target or one failing
     * m_6084_ leaves the current target unchanged.
     */
    private void bindActionTarget(@Nullable LivingEntity target) {
        if (target != null && target.m_6084_()) {
            this.m_6710_(target);
            this.turnTowardTargetInPlace(target, 20.0F, 7.0F);
        }
    }

    /**
     * Also cancels any swipe lunge, so a new swipe never inherits movement from the last.
     */
    private void clearAllSwipeHitCaches() {
        this.swipeOneFirstHitIds.clear();
        this.swipeOneSecondHitIds.clear();
        this.swipeTwoFirstHitIds.clear();
        this.swipeTwoSecondHitIds.clear();
        this.clearSwipeLungeState();
    }

    /**
     * Resets lock, fire, origin, direction, ring hits, projectile count and style, and the placed
     * soul vomit set, so each boom spills afresh.
     */
    private void clearSonicBoomState() {
        this.sonicBoomDirectionLocked = false;
        this.sonicBoomFired = false;
        this.sonicBoomOrigin = Vec3.f_82478_;
        this.sonicBoomDirection = Vec3.f_82478_;

        this.sonicBoomRingHitKeys.clear();
        this.soulVomitPlacedPositions.clear();

        this.sonicProjectilesSpawned = 0;
        this.sonicProjectileStyle = SONIC_PROJECTILE_STYLE_UNDECIDED;
    }

    /**
     * Resets the heading to the current body yaw and clears every per-target spin hit cooldown.
     */
    private void clearSpinAttackMovementState() {
        this.spinMovementYaw = this.f_20883_;
        this.spinMovementInitialized = false;
        this.spinStraightTicksRemaining = 0;
        this.spinBounceCooldownTicks = 0;
        this.spinLastCommandedMovement = Vec3.f_82478_;
        this.spinTargetNextHitGameTime.clear();
    }

    /**
     * Stands still; on tick 15 plays the roar sound and applies debuffs, then on ticks 15 to 46
     * pushes targets in front and spreads the rolled minion spawns over that 32-tick window.
     */
    private void tickRoarAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();

        int tick = this.getActionTick() + 1;
        this.setActionTick(tick);

        if (tick == ROAR_EFFECT_START_TICK) {
            this.m_5496_(
                    SoundEvents.f_215769_,
                    8.0F,
                    0.5F
            );

            this.applyRoarDebuffs();
        }

        if (tick >= ROAR_EFFECT_START_TICK && tick <= ROAR_EFFECT_END_TICK) {
            this.applyRoarFrontPressure();
        }

        // Spread the summons evenly over the roar's effect window
        if (tick >= ROAR_EFFECT_START_TICK
                && tick <= ROAR_EFFECT_END_TICK
                && this.roarSummonTargetCount > 0) {
            int windowLength = ROAR_EFFECT_END_TICK - ROAR_EFFECT_START_TICK + 1;
            int windowTick = tick - ROAR_EFFECT_START_TICK + 1;

            // Example with 5 minions: window tick 1 gives ceil(5 / 32) = 1, so the first spawns on
            // tick 15, the second at window tick 7, and all 5 by tick 46. A slot whose spawn fails
            // still counts as processed.
            int expectedProcessed = Mth.m_14045_(
                    (int) Math.ceil((double) (windowTick * this.roarSummonTargetCount) / windowLength),
                    0,
                    this.roarSummonTargetCount
            );

            while (this.roarSummonSlotsProcessed < expectedProcessed) {
                this.spawnOneRoarMinion();
                this.roarSummonSlotsProcessed++;
            }
        }

        if (tick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    /**
     * Targets in the 10-block inflated box that are also within 10 blocks of the warden (100
     * squared) get both effects.
     */
    private void applyRoarDebuffs() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            AABB area = this.m_20191_().m_82400_(ROAR_EFFECT_RADIUS);

            List<LivingEntity> targets = serverLevel.m_6443_(
                    LivingEntity.class,
                    area,
                    target -> this.canAttackEntity(target)
                            && this.m_20280_(target) <= 100.0D
            );

            for (LivingEntity target : targets) {
                target.m_147207_(
                        new MobEffectInstance(
                                MobEffects.f_216964_,
                                ROAR_DARKNESS_DURATION_TICKS,
                                0,
                                false,
                                true,
                                true
                        ),
                        this
                );

                target.m_147207_(
                        new MobEffectInstance(
                                MobEffects.f_19613_,
                                ROAR_WEAKNESS_DURATION_TICKS,
                                ROAR_WEAKNESS_AMPLIFIER,
                                false,
                                true,
                                true
                        ),
                        this
                );
            }
        }
    }

    /**
     * The zone starts at the front of the body. A target counts if its box overlaps the 8-block
     * height above the feet and its center lies within 8 blocks ahead and 2.5 to either side, each
     * widened by half its width (at least 0.3).
     */
    private void applyRoarFrontPressure() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 forward = this.getBodyForwardFlat();

            if (forward.m_82556_() < 1.0E-6D) {
                return;
            }

            forward = forward.m_82541_();

            Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
            if (right.m_82556_() < 1.0E-6D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                right = right.m_82541_();
            }

            // The pressure zone starts at the front edge of the body
            Vec3 zoneOrigin = this.m_20182_()
                    .m_82549_(forward.m_82490_(this.m_20205_() * 0.5D));

            AABB searchBox = this.m_20191_()
                    .m_82377_(
                            11.5D,
                            8.0D,
                            11.5D
                    );

            List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, this::canAttackEntity);

            double minimumY = this.m_20186_();
            double maximumY = minimumY + ROAR_PUSH_ZONE_HEIGHT;

            for (LivingEntity target : targets) {
                AABB targetBox = target.m_20191_();

                if (targetBox.f_82292_ < minimumY || targetBox.f_82289_ > maximumY) {
                    continue;
                }

                Vec3 targetCenter = targetBox.m_82399_();
                Vec3 offset = targetCenter.m_82546_(zoneOrigin);

                double forwardDistance = offset.m_82526_(forward);
                double sideDistance = Math.abs(offset.m_82526_(right));

                double extraMargin = Math.max(0.30D, target.m_20205_() * 0.5D);

                if (forwardDistance < -extraMargin) {
                    continue;
                }

                if (forwardDistance > ROAR_PUSH_ZONE_LENGTH + extraMargin) {
                    continue;
                }

                if (sideDistance > ROAR_PUSH_ZONE_HALF_WIDTH + extraMargin) {
                    continue;
                }

                this.applyRoarPressureToTarget(target, forward, forwardDistance);
            }
        }
    }

    /**
     * Keeps sideways and vertical motion and raises forward speed to at least 0.22 near the body,
     * falling to 0.12 at 8 blocks, e.g. 0.17 at 4 blocks; a target already moving away faster
     * keeps its speed.
     */
    private void applyRoarPressureToTarget(LivingEntity target, Vec3 forward, double forwardDistance) {
        Vec3 oldMovement = target.m_20184_();
        Vec3 oldFlatMovement = new Vec3(oldMovement.f_82479_, 0.0D, oldMovement.f_82481_);

        double oldForwardSpeed = oldFlatMovement.m_82526_(forward);
        Vec3 sideMovement = oldFlatMovement.m_82546_(forward.m_82490_(oldForwardSpeed));

        double distanceProgress = Mth.m_14008_(forwardDistance / ROAR_PUSH_ZONE_LENGTH, 0.0D, 1.0D);
        double requiredOutwardSpeed = Mth.m_14139_(
                distanceProgress,
                ROAR_PUSH_NEAR_SPEED,
                ROAR_PUSH_FAR_SPEED
        );

        double finalForwardSpeed = Math.max(oldForwardSpeed, requiredOutwardSpeed);

        Vec3 finalFlatMovement = sideMovement.m_82549_(
                forward.m_82490_(finalForwardSpeed)
        );

        target.m_20334_(
                finalFlatMovement.f_82479_,
                oldMovement.f_82480_,
                finalFlatMovement.f_82481_
        );

        syncVelocity(target);
    }

    /**
     * Counts eligible players within 64 blocks and lets TwistedWardenRoarSummonData roll the total
     * from the difficulty, that count and the warden's random source; 0 on the client.
     */
    private int calculateRoarSummonCount() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            List<Player> nearbyPlayers = serverLevel.m_6443_(
                    Player.class,
                    this.m_20191_().m_82400_(ROAR_PLAYER_COUNT_RADIUS),
                    player -> player.m_6084_()
                            && !player.m_7500_()
                            && !player.m_5833_()
                            && this.m_20280_(player) <= 4096.0D
            );

            return TwistedWardenRoarSummonData.rollTotalSummonCount(
                    serverLevel.m_46791_(),
                    nearbyPlayers.size(),
                    this.f_19796_
            );
        }

        return 0;
    }

    /**
     * Up to 24 tries: pick a spot and a summon, create it, place it with a random yaw, run the
     * spawn finalise event, apply equipment, and continue only if m_45786_ accepts it. On success
     * it is marked as this warden's minion, given the closest target, added and followed by a
     * marker entity. A missing definition, a non-Mob type or a failed add ends the slot without
     * another try.
     */
    private void spawnOneRoarMinion() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            for (int attempt = 0; attempt < ROAR_MINION_SPAWN_ATTEMPTS; attempt++) {
                BlockPos spawnPosition = this.findRoarMinionSpawnPosition(serverLevel);

                if (spawnPosition == null) {
                    continue;
                }

                TwistedWardenRoarSummonData.SummonDefinition summonDefinition =
                        TwistedWardenRoarSummonData.pickSummon(this.f_19796_);

                if (summonDefinition == null) {
                    return;
                }

                Entity createdEntity = summonDefinition.entityType().m_20615_(serverLevel);

                if (!(createdEntity instanceof Mob summon)) {
                    YDTwo.LOGGER.error(
                            "Twisted Warden roar summon '{}' is not a Mob and cannot be used.",
                            summonDefinition.entityId()
                    );
                    return;
                }

                summon.m_7678_(
                        spawnPosition.m_123341_() + 0.5D,
                        spawnPosition.m_123342_(),
                        spawnPosition.m_123343_() + 0.5D,
                        this.f_19796_.m_188501_() * 360.0F,
                        0.0F
                );

                ForgeEventFactory.onFinalizeSpawn(
                        summon,
                        serverLevel,
                        serverLevel.m_6436_(spawnPosition),
                        MobSpawnType.MOB_SUMMONED,
                        null,
                        null
                );

                TwistedWardenRoarSummonData.applyEquipment(
                        summon,
                        summonDefinition,
                        this.f_19796_
                );

                // A rejected spot moves on to the next try; the created entity is simply never
                // added.
                if (!serverLevel.m_45786_(summon)) {
                    continue;
                }

                // Marked before being added, so the level first sees it already owned and allied
                // through m_7307_.
                TwistedWardenMinionHandler.markAsMinion(summon, this);

                LivingEntity target = this.findClosestRoarTargetFor(summon);
                summon.m_6710_(target);

                if (!serverLevel.m_7967_(summon)) {
                    return;
                }

                TwistedWardenSummonMarkerEntity marker =
                        ModEntities.TWISTED_WARDEN_SUMMON_MARKER
                                .get()
                                .m_20615_(serverLevel);

                if (marker != null) {
                    marker.initialize(summon);
                    serverLevel.m_7967_(marker);
                }

                return;
            }
        }
    }

    @Nullable
    private BlockPos findRoarMinionSpawnPosition(ServerLevel serverLevel) {
        // Interpolating the squared distance spreads positions evenly over the ring between 5 and 10 blocks
        double distanceSquared = Mth.m_14139_(
                this.f_19796_.m_188500_(),
                25.0D,
                100.0D
        );

        double distance = Math.sqrt(distanceSquared);
        double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;

        double x = this.m_20185_() + Math.cos(angle) * distance;
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos sampleAbove = BlockPos.m_274561_(
                x,
                this.m_20186_() + 5.0D,
                z
        );

        // Scans from 5 blocks above the warden's feet down 17, so the ground may be up to 12
        // blocks below the feet.
        BlockPos below = findSurfaceBelow(serverLevel, sampleAbove, 17);

        if (below == null) {
            return null;
        }

        BlockPos spawnPosition = below.m_7494_();

        // The spawn block must have an empty collision shape and no fluid; otherwise the try
        // fails.
        if (!serverLevel.m_8055_(spawnPosition).m_60812_(serverLevel, spawnPosition).m_83281_()) {
            return null;
        }

        if (!serverLevel.m_6425_(spawnPosition).m_76178_()) {
            return null;
        }

        return spawnPosition;
    }

    /**
     * Candidates are eligible players within the f_22277_ range plus the warden's own valid
     * target; each owned minion is given the closest one the warden may attack, or null when none
     * remain.
     */
    private void updateRoarMinionTargets() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        List<Mob> minions = this.getLoadedRoarMinions();
        if (minions.isEmpty()) return;
        double targetRange = this.m_21133_(Attributes.f_22277_);
        AABB targetArea = this.m_20191_().m_82400_(targetRange);
        ArrayList<LivingEntity> candidates = new ArrayList<>();
        candidates.addAll(server.m_6443_(Player.class, targetArea, player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_() && this.m_20280_(player) <= targetRange * targetRange));
        LivingEntity currentTarget = this.getValidCurrentTarget();
        if (currentTarget != null && !candidates.contains(currentTarget)) {
            candidates.add(currentTarget);
        }
        for (Mob minion : minions) {
            LivingEntity closest = null;
            double closestDistanceSquared = Double.MAX_VALUE;
            for (LivingEntity candidate : candidates) {
                double distanceSquared;
                if (candidate == null || !candidate.m_6084_() || !this.canAttackEntity(candidate) || !((distanceSquared = minion.m_20280_(candidate)) < closestDistanceSquared)) continue;
                closestDistanceSquared = distanceSquared;
                closest = candidate;
            }
            minion.m_6710_(closest);
        }
    }

    /**
     * Starts from the warden's valid target and switches to any eligible player in range who is
     * closer to the minion.
     */
    @Nullable
    private LivingEntity findClosestRoarTargetFor(Mob minion) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return this.getValidCurrentTarget();
        }
        double targetRange = this.m_21133_(Attributes.f_22277_);
        AABB targetArea = this.m_20191_().m_82400_(targetRange);
        List<Player> players = server.m_6443_(Player.class, targetArea, player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());
        LivingEntity closest = this.getValidCurrentTarget();
        double closestDistanceSquared = closest == null ? Double.MAX_VALUE : minion.m_20280_(closest);
        for (Player player : players) {
            double distanceSquared = minion.m_20280_(player);
            if (!(distanceSquared < closestDistanceSquared)) continue;
            closestDistanceSquared = distanceSquared;
            closest = player;
        }
        return closest;
    }

    /**
     * Alive mobs within 160 blocks that TwistedWardenMinionHandler reports as owned by this
     * warden; empty on the client.
     */
    private List<Mob> getLoadedRoarMinions() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return List.of();
        }
        AABB area = this.m_20191_().m_82400_(ROAR_MINION_SEARCH_RADIUS);
        return server.m_6443_(Mob.class, area, minion -> minion.m_6084_() && TwistedWardenMinionHandler.isOwnedBy(minion, this));
    }

    public int getAliveRoarMinionCount() {
        return this.getLoadedRoarMinions().size();
    }

    /**
     * Vomit needs no action, no special gap and no vomit cooldown.
     */
    public boolean canStartVomit() {
        return !this.isDoingAction() && this.specialAbilityGapTicks <= 0 && this.vomitCooldown <= 0;
    }

    /**
     * Also needs an attackable target within 30 blocks horizontally, the same radius as the patch
     * layout.
     */
    public boolean canStartVomitAt(@Nullable LivingEntity target) {
        if (!this.canStartVomit() || target == null || !target.m_6084_() || !this.canAttackEntity(target)) {
            return false;
        }
        return TwistedWardenEntity.horizontalDistance(this.m_20182_(), target.m_20182_()) <= VOMIT_ZONE_RADIUS;
    }

    /**
     * Resets the layout and placed positions, starts the 510-tick cooldown and the 110-tick
     * action.
     */
    public void startVomit() {
        if (!this.canStartVomit()) {
            return;
        }
        this.clearVomitActionState();
        this.soulVomitPlacedPositions.clear();
        this.vomitCooldown = VOMIT_COOLDOWN_TICKS;
        this.startAction(ACTION_VOMIT, VOMIT_TOTAL_TICKS);
    }

    public int getVomitCooldown() {
        return this.vomitCooldown;
    }

    public boolean isVomitActive() {
        return this.getActionId() == ACTION_VOMIT;
    }

    /**
     * The sound runs while the visual tick is below 80.
     */
    public boolean isVomitSoundActive() {
        if (!this.isVomitActive()) {
            return false;
        }
        return this.getActionVisualTick(1.0f) < (float) VOMIT_SOUND_END_TICK;
    }

    /**
     * Scales the vomit sound from 1 at visual tick 65 down to 0 at 80, e.g. 0.5 at 72.5.
     */
    public float getVomitSoundFade(float partialTick) {
        if (!this.isVomitActive()) {
            return 0.0f;
        }
        float visualTick = this.getActionVisualTick(partialTick);
        if (visualTick <= (float) VOMIT_SOUND_FADE_START_TICK) {
            return 1.0f;
        }
        float fadeProgress = Mth.m_14036_((visualTick - (float) VOMIT_SOUND_FADE_START_TICK) / Math.max(1.0f, (float) (VOMIT_SOUND_END_TICK - VOMIT_SOUND_FADE_START_TICK)), 0.0f, 1.0f);
        return 1.0f - fadeProgress;
    }

    /**
     * True during the first 10 visual ticks of the vomit.
     */
    public boolean shouldStartVomitMouthOpenSound() {
        return this.isVomitActive() && this.getActionVisualTick(1.0f) <= 10.0f;
    }

    /**
     * Roar needs no action, no special gap, no pending minion wait, no cooldown, fewer than 2 live
     * minions, and at least one summon definition.
     */
    public boolean canStartRoar() {
        return !this.isDoingAction() && this.specialAbilityGapTicks <= 0 && !this.roarCooldownWaitingForMinions && this.roarCooldown <= 0 && this.getAliveRoarMinionCount() < 2 && TwistedWardenRoarSummonData.hasSummons();
    }

    /**
     * The cooldown stays 0 while roarCooldownWaitingForMinions is set; tickRoarCooldownLifecycle
     * starts the 400 ticks once the roar has ended and every minion is gone.
     */
    public void startRoar() {
        if (!this.canStartRoar()) {
            return;
        }
        this.clearRoarActionState();
        this.roarCooldown = 0;
        this.roarCooldownWaitingForMinions = true;
        this.roarSummonTargetCount = this.calculateRoarSummonCount();
        this.roarSummonSlotsProcessed = 0;
        this.startAction(ACTION_ROAR, ROAR_TOTAL_TICKS);
        if (!this.m_9236_().f_46443_) {
            this.m_5496_(ModSounds.TWISTED_WARDEN_MOUTH_OPEN.get(), 6.0f, 0.9f + this.m_217043_().m_188501_() * 0.1f);
        }
    }

    /**
     * Server only; waits while the roar is still playing or any owned minion lives, then starts
     * the real cooldown once.
     */
    private void tickRoarCooldownLifecycle() {
        if (this.m_9236_().f_46443_ || !this.roarCooldownWaitingForMinions) {
            return;
        }
        if (this.getActionId() == ACTION_ROAR) {
            return;
        }
        if (this.getAliveRoarMinionCount() > 0) {
            return;
        }
        this.roarCooldownWaitingForMinions = false;
        this.roarCooldown = ROAR_COOLDOWN_TICKS;
    }

    public int getRoarCooldown() {
        return this.roarCooldown;
    }

    private void clearRoarActionState() {
        this.roarSummonTargetCount = 0;
        this.roarSummonSlotsProcessed = 0;
    }

    /**
     * Clears movement state, starts the 952-tick cooldown and the 352-tick action, binds the
     * target and picks the first heading toward it.
     */
    public void startSpinAttack(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.spinAttackCooldown > 0) {
            return;
        }
        this.clearSpinAttackMovementState();
        this.spinAttackCooldown = SPIN_ATTACK_COOLDOWN_TICKS;
        this.startAction(ACTION_SPIN_ATTACK, SPIN_ATTACK_TOTAL_TICKS);
        this.bindActionTarget(target);
        this.initializeSpinMovement(target);
    }

    public void startSpinAttack() {
        this.startSpinAttack(this.m_5448_());
    }

    /**
     * Starts emerge for 80 ticks with no cooldown; startAction ignores it while another action
     * runs.
     */
    public void startEmerge() {
        this.startAction(ACTION_EMERGE, EMERGE_TOTAL_TICKS);
    }

    /**
     * Begins the death sequence only when m_21224_ holds or health is not above 0, facing the
     * current body yaw.
     */
    public void startDeathAction() {
        if (!this.m_21224_() && this.m_21223_() > 0.0f) {
            return;
        }
        this.beginDeathSequence(this.f_20883_);
    }

    /**
     * Runs once: returns while the death action or the death timer f_20919_ is active. The body
     * yaw is captured and kill experience prepared, which also increments the killer's saved
     * count, before the superclass runs; the totals are stored afterwards and the sequence starts
     * facing the captured yaw.
     */
    @Override
    public void m_6667_(DamageSource damageSource) {
        if (this.getActionId() == ACTION_DEATH || this.f_20919_ > 0) {
            return;
        }
        // Capture the facing before the vanilla death handling runs.
        float capturedDeathYaw = Mth.m_14177_(this.f_20883_);
        int preparedExperience = 0;
        if (!this.m_9236_().f_46443_) {
            preparedExperience = this.preparePlayerKillExperience(damageSource);
        }
        super.m_6667_(damageSource);
        if (!this.m_9236_().f_46443_) {
            this.deathExperienceTotal = Math.max(0, preparedExperience);
            this.deathExperienceDropped = 0;
        }
        this.beginDeathSequence(capturedDeathYaw);
    }

    /**
     * Works out how much should have dropped by the current death tick and spawns only the
     * difference, so nothing is paid twice; nothing drops while game rule f_46135_ is off.
     */
    private void tickDeathExperienceOrbs(ServerLevel server) {
        if (this.deathExperienceTotal <= 0 || this.deathExperienceDropped >= this.deathExperienceTotal) {
            return;
        }
        if (!server.m_46469_().m_46207_(GameRules.f_46135_)) {
            return;
        }
        // 20% drops on the first death tick; the rest in 10 bursts, one every 5 ticks near the end.
        int initialAmount = this.deathExperienceTotal * DEATH_XP_INITIAL_PERCENT / 100;
        int remainingAmount = this.deathExperienceTotal - initialAmount;
        int targetDroppedAmount = this.deathExperienceDropped;
        if (this.f_20919_ >= 1) {
            targetDroppedAmount = Math.max(targetDroppedAmount, initialAmount);
        }
        if (this.f_20919_ >= DEATH_XP_LATE_BURST_START_TICK) {
            // Example with 15000: 3000 drops on death tick 1, leaving 12000; on tick 115 one burst
            // is due (1200), on tick 120 two (2400), and by tick 160 all ten.
            int completedLateBursts = (this.f_20919_ - DEATH_XP_LATE_BURST_START_TICK) / DEATH_XP_LATE_BURST_INTERVAL_TICKS + 1;
            completedLateBursts = Mth.m_14045_(completedLateBursts, 0, DEATH_XP_LATE_BURST_COUNT);
            int targetLateAmount = remainingAmount * completedLateBursts / DEATH_XP_LATE_BURST_COUNT;
            targetDroppedAmount = Math.max(targetDroppedAmount, initialAmount + targetLateAmount);
        }
        targetDroppedAmount = Math.min(targetDroppedAmount, this.deathExperienceTotal);
        int amountToDrop = targetDroppedAmount - this.deathExperienceDropped;
        if (amountToDrop <= 0) {
            return;
        }
        Vec3 orbPosition = this.m_20182_().m_82520_(0.0, (double) this.m_20206_() * 0.45, 0.0);
        ExperienceOrb.m_147082_(server, orbPosition, amountToDrop);
        this.deathExperienceDropped += amountToDrop;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("ydtwo", "entities/twisted_warden");
    }

    /**
     * Runs every tick after death: increments f_20919_, keeps the death pose and stillness, syncs
     * the action tick as the timer clamped to 160, and pays experience.
     */
    @Override
    protected void m_6153_() {
        if (this.getActionId() != ACTION_DEATH) {
            this.beginDeathSequence(this.f_20883_);
        }
        ++this.f_20919_;
        this.holdDeathFacing();
        this.m_21573_().m_26573_();
        this.m_21561_(false);
        this.m_6710_(null);
        this.stopHorizontalMovementButKeepGravity();
        if (this.m_9236_() instanceof ServerLevel server) {
            this.f_19804_.m_135381_(ACTION_TICK, Mth.m_14045_(this.f_20919_, 0, DEATH_TOTAL_TICKS));
            this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, DEATH_TOTAL_TICKS);
            this.tickDeathExperienceOrbs(server);
            // Past tick 160 any unpaid experience drops at once if the rule allows, entity event
            // 60 is broadcast, and the entity is removed as KILLED.
            if (this.f_20919_ <= DEATH_TOTAL_TICKS) {
                return;
            }
            if (this.deathExperienceDropped < this.deathExperienceTotal && server.m_46469_().m_46207_(GameRules.f_46135_)) {
                int remainingExperience = this.deathExperienceTotal - this.deathExperienceDropped;
                if (remainingExperience > 0) {
                    ExperienceOrb.m_147082_(server, this.m_20182_().m_82520_(0.0, (double) this.m_20206_() * 0.45, 0.0), remainingExperience);
                    this.deathExperienceDropped = this.deathExperienceTotal;
                }
            }
            server.m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Returns after reasserting the facing if already dying. Otherwise it clears every action
     * cache, cooldown, minion wait and pre-turn, stops target and movement, and writes the death
     * action directly, since startAction would refuse while another action runs.
     */
    private void beginDeathSequence(float facingYaw) {
        if (this.getActionId() == ACTION_DEATH) {
            this.holdDeathFacing();
            return;
        }
        this.clearAllSwipeHitCaches();
        this.clearSpinAttackMovementState();
        this.clearSonicBoomState();
        this.clearRoarActionState();
        this.clearVomitActionState();
        this.swipeCooldown = 0;
        this.sonicBoomCooldown = 0;
        this.spinAttackCooldown = 0;
        this.roarCooldown = 0;
        this.roarCooldownWaitingForMinions = false;
        this.vomitCooldown = 0;
        this.setPreTurning(false, PRETURN_NONE);
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_21561_(false);
        this.stopHorizontalMovementButKeepGravity();
        float wrappedYaw = Mth.m_14177_(facingYaw);
        this.f_19804_.m_135381_(DEATH_FACING_YAW, Float.valueOf(wrappedYaw));
        this.f_19804_.m_135381_(ACTION_ID, ACTION_DEATH);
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
        this.f_19804_.m_135381_(ACTION_TICK, Mth.m_14045_(this.f_20919_, 0, DEATH_TOTAL_TICKS));
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, DEATH_TOTAL_TICKS);
    }

    private void holdDeathFacing() {
        this.applyDeathFacingYawInstantly(this.f_19804_.m_135370_(DEATH_FACING_YAW));
    }

    private void applyDeathFacingYawInstantly(float yaw) {
        float wrappedYaw = Mth.m_14177_(yaw);
        this.m_146922_(wrappedYaw);
        this.f_19859_ = wrappedYaw;
        this.f_20883_ = wrappedYaw;
        this.f_20884_ = wrappedYaw;
        this.m_5616_(wrappedYaw);
        this.f_20886_ = wrappedYaw;
    }

    /**
     * True once the death action is set, f_20919_ is positive or m_21224_ holds, so the client
     * sees it without waiting for the synced action.
     */
    public boolean isDeathSequenceActive() {
        return this.getActionId() == ACTION_DEATH || this.f_20919_ > 0 || this.m_21224_();
    }

    /**
     * Uses f_20919_ - 1 plus the partial tick, so the first death tick shows as 0 to 1; clamped to
     * 160.
     */
    public float getDeathVisualTick(float partialTick) {
        float clampedPartialTick = Mth.m_14036_(partialTick, 0.0f, 1.0f);
        float visualTick = Math.max(0.0f, (float) (this.f_20919_ - 1) + clampedPartialTick);
        return Mth.m_14036_(visualTick, 0.0f, (float) DEATH_TOTAL_TICKS);
    }

    /**
     * Fully visible until death tick 60, then fades linearly to 0 at 160, e.g. 0.5 at tick 110.
     */
    public float getDeathDissolveVisibleAmount(float partialTick) {
        float deathTick = this.getDeathVisualTick(partialTick);
        if (deathTick <= DEATH_DISSOLVE_START_TICK) {
            return 1.0f;
        }
        float dissolveDuration = (float) (DEATH_TOTAL_TICKS - DEATH_DISSOLVE_START_TICK);
        float dissolveProgress = (deathTick - (float) DEATH_DISSOLVE_START_TICK) / Math.max(1.0f, dissolveDuration);
        return 1.0f - Mth.m_14036_(dissolveProgress, 0.0f, 1.0f);
    }

    /**
     * Refuses while any action runs, so each start method's own checks come first; resets the
     * tick, stores a length of at least 1 and cancels pre-turning.
     */
    private void startAction(int actionId, int totalTicks) {
        if (this.isDoingAction()) {
            return;
        }
        this.f_19804_.m_135381_(ACTION_ID, actionId);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, Math.max(1, totalTicks));
        this.setPreTurning(false, PRETURN_NONE);
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();
    }

    /**
     * Never ends death. Roar, sonic boom, spin and vomit start the 80 to 140 tick special gap; the
     * intro marks completion, syncs the flag and rolls the first cooldowns. The action fields then
     * reset and every per-action cache clears.
     */
    private void finishCurrentAction() {
        int finishedAction = this.getActionId();
        if (finishedAction == ACTION_DEATH) {
            return;
        }
        if (finishedAction == ACTION_ROAR || finishedAction == ACTION_SONIC_BOOM || finishedAction == ACTION_SPIN_ATTACK || finishedAction == ACTION_VOMIT) {
            this.specialAbilityGapTicks = Mth.m_216287_(this.f_19796_, SPECIAL_ABILITY_GAP_MIN_TICKS, SPECIAL_ABILITY_GAP_MAX_TICKS);
        }
        if (finishedAction == ACTION_INTRO) {
            this.introHasBegun = true;
            this.introCompleted = true;
            this.f_19804_.m_135381_(INTRO_COMPLETED_VISUAL, true);
            this.m_21561_(false);
            this.applyPostIntroSpecialCooldowns();
        }
        this.f_19804_.m_135381_(ACTION_ID, ACTION_NONE);
        this.f_19804_.m_135381_(ACTION_TICK, 0);
        this.f_19804_.m_135381_(ACTION_TOTAL_TICKS, 0);
        this.clearAllSwipeHitCaches();
        this.clearSpinAttackMovementState();
        this.clearSonicBoomState();
        this.clearRoarActionState();
        this.clearVomitActionState();
    }

    public int getActionId() {
        return this.f_19804_.m_135370_(ACTION_ID);
    }

    public int getActionTick() {
        return this.f_19804_.m_135370_(ACTION_TICK);
    }

    /**
     * Stores the tick, never below 0.
     */
    private void setActionTick(int tick) {
        this.f_19804_.m_135381_(ACTION_TICK, Math.max(0, tick));
    }

    public int getActionTotalTicks() {
        return this.f_19804_.m_135370_(ACTION_TOTAL_TICKS);
    }

    /**
     * Death uses the death timer. Otherwise, on the client, if the smoothed clock belongs to the
     * current action it interpolates between its previous and current value; else it uses the
     * synced tick plus the partial tick. Both are clamped to the action length.
     */
    public float getActionVisualTick(float partialTick) {
        if (this.isDeathSequenceActive()) {
            return this.getDeathVisualTick(partialTick);
        }
        if (!this.isDoingAction()) {
            return 0.0f;
        }
        int totalTicks = Math.max(1, this.getActionTotalTicks());
        float clampedPartialTick = Mth.m_14036_(partialTick, 0.0f, 1.0f);
        // The id match avoids using a clock left over from the previous action before
        // tickClientActionAnimationClock has reset it.
        if (this.m_9236_().f_46443_ && this.clientVisualActionId == this.getActionId()) {
            return Mth.m_14036_(Mth.m_14179_(clampedPartialTick, this.clientPreviousVisualActionTick, this.clientVisualActionTick), 0.0f, (float) totalTicks);
        }
        return Mth.m_14036_((float) this.getActionTick() + clampedPartialTick, 0.0f, (float) totalTicks);
    }

    public float getActionSeconds(float partialTick) {
        return this.getActionVisualTick(partialTick) / 20.0f;
    }

    public boolean isDoingAction() {
        return this.getActionId() != ACTION_NONE;
    }

    public boolean isSwipeOneActive() {
        return this.getActionId() == ACTION_SWIPE_ONE;
    }

    public boolean isSwipeTwoActive() {
        return this.getActionId() == ACTION_SWIPE_TWO;
    }

    public boolean isSonicBoomActive() {
        return this.getActionId() == ACTION_SONIC_BOOM;
    }

    public boolean isSpinAttackActive() {
        return this.getActionId() == ACTION_SPIN_ATTACK;
    }

    /**
     * The phase checks use the whole ticks 44 and 257, while the sound check uses the visual
     * bounds 43.334 and 256.654 so it follows the animation.
     */
    public boolean isSpinWindupActive() {
        return isSpinAttackActive() && getActionTick() < SPIN_LOOP_START_TICK;
    }

    public boolean isSpinLoopActive() {
        int tick = getActionTick();
        return isSpinAttackActive() && tick >= SPIN_LOOP_START_TICK && tick < SPIN_LOOP_END_TICK;
    }

    /**
     * Uses the visual tick at partial tick 1, on either side.
     */
    public boolean isSpinLoopSoundActive() {
        if (!isSpinAttackActive()) return false;
        float visualTick = getActionVisualTick(1.0F);
        return visualTick >= SPIN_LOOP_START_VISUAL_TICK
                && visualTick < SPIN_LOOP_END_VISUAL_TICK;
    }

    public boolean isSpinEndingActive() {
        return isSpinAttackActive() && getActionTick() >= SPIN_LOOP_END_TICK;
    }

    public int getSpinAttackCooldown() {
        return spinAttackCooldown;
    }

    public int getSwipeCooldown() {
        return swipeCooldown;
    }

    public int getSonicBoomCooldown() {
        return sonicBoomCooldown;
    }

    /**
     * Needs the special gap to be over and an attackable target 9 to 45 blocks away, compared
     * squared (81 to 2025).
     */
    public boolean canStartSonicBoomAt(@Nullable LivingEntity target) {
        if (specialAbilityGapTicks > 0 || target == null || !target.m_6084_() || !canAttackEntity(target)) {
            return false;
        }

        double distanceSquared = m_20280_(target);
        return distanceSquared >= SONIC_BOOM_MIN_START_RANGE * SONIC_BOOM_MIN_START_RANGE && distanceSquared <= SONIC_BOOM_MAX_RANGE * SONIC_BOOM_MAX_RANGE;
    }

    /**
     * Same test for the spin with 10 to 45 blocks (100 to 2025).
     */
    public boolean canStartSpinAttackAt(@Nullable LivingEntity target) {
        if (specialAbilityGapTicks > 0 || target == null || !target.m_6084_() || !canAttackEntity(target)) {
            return false;
        }
        double distanceSquared = m_20280_(target);
        return distanceSquared >= SPIN_ATTACK_MIN_START_RANGE * SPIN_ATTACK_MIN_START_RANGE && distanceSquared <= SPIN_ATTACK_MAX_START_RANGE * SPIN_ATTACK_MAX_START_RANGE;
    }

    public boolean isPreTurning() {
        return this.f_19804_.m_135370_(PRETURNING);
    }

    public int getPreTurnKind() {
        return this.f_19804_.m_135370_(PRETURN_KIND);
    }

    /**
     * Writes both synced values together, so PRETURN_KIND is never left set while the flag is
     * false.
     */
    public void setPreTurning(boolean value, int kind) {
        f_19804_.m_135381_(PRETURNING, value);
        f_19804_.m_135381_(PRETURN_KIND, value ? kind : PRETURN_NONE);
    }

    /**
     * Reads the three synced floats; a near-zero vector falls back to the body forward, anything
     * else is normalised.
     */
    public net.minecraft.world.phys.Vec3 getSonicBoomDirection() {
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(
                this.f_19804_.m_135370_(SONIC_BOOM_DIRECTION_X),
                this.f_19804_.m_135370_(SONIC_BOOM_DIRECTION_Y),
                this.f_19804_.m_135370_(SONIC_BOOM_DIRECTION_Z));
        return dir.m_82556_() < 1.0E-6 ? this.getBodyForwardFlat() : dir.m_82541_();
    }

    /**
     * Interpolates the position between the values in f_19854_, f_19855_, f_19856_ and the current
     * ones by the clamped partial tick, then goes 40% of the height up and 10% of the width back
     * along the body forward.
     */
    public net.minecraft.world.phys.Vec3 getRoarMouthVisualOrigin(float partialTick) {
        float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(
                Mth.m_14139_(pt, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(pt, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(pt, this.f_19856_, this.m_20189_()));
        net.minecraft.world.phys.Vec3 forward = this.getBodyForwardFlat();
        if (forward.m_82556_() < 1.0E-6) {
            forward = new net.minecraft.world.phys.Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.m_82541_();
        }

        return pos.m_82520_(0.0, (double) this.m_20206_() * ROAR_MOUTH_HEIGHT_RATIO, 0.0).m_82549_(forward.m_82490_(this.m_20205_() * ROAR_MOUTH_FORWARD_RATIO));
    }

    /**
     * The soul destination sits 0.2 blocks ahead of the mouth point, along the body forward.
     */
    public net.minecraft.world.phys.Vec3 getVomitSoulVisualDestination(float partialTick) {
        net.minecraft.world.phys.Vec3 mouth = this.getRoarMouthVisualOrigin(partialTick);
        net.minecraft.world.phys.Vec3 forward = this.getBodyForwardFlat();
        if (forward.m_82556_() < 1.0E-8) {
            forward = new net.minecraft.world.phys.Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.m_82541_();
        }

        return mouth.m_82549_(forward.m_82490_(VOMIT_SOUL_DESTINATION_FORWARD_OFFSET));
    }

    /**
     * Uses the boom direction during a sonic boom and the body forward otherwise, then goes 20% of
     * the height up and half the width plus 0.12 ahead.
     */
    public net.minecraft.world.phys.Vec3 getMouthVisualOrigin(float partialTick) {
        float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(
                Mth.m_14139_(pt, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(pt, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(pt, this.f_19856_, this.m_20189_()));
        net.minecraft.world.phys.Vec3 forward = this.isSonicBoomActive() ? this.getSonicBoomDirection()
                : this.getBodyForwardFlat();
        net.minecraft.world.phys.Vec3 horizontalForward = new net.minecraft.world.phys.Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        if (horizontalForward.m_82556_() < 1.0E-6) {
            horizontalForward = this.getBodyForwardFlat();
        } else {
            horizontalForward = horizontalForward.m_82541_();
        }

        double heightOffset = (double) this.m_20206_() * 0.2;
        double forwardOffset = (double) (this.m_20205_() * 0.5F) + 0.12;
        return pos.m_82520_(0.0, heightOffset, 0.0).m_82549_(horizontalForward.m_82490_(forwardOffset));
    }


    /**
     * Applies the same formula as the firing origin to the interpolated position and synced
     * direction, so the visuals start where the server rings do.
     */
    public net.minecraft.world.phys.Vec3 getSonicBoomVisualOrigin(float partialTick) {
        float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(
                Mth.m_14139_(pt, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(pt, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(pt, this.f_19856_, this.m_20189_()));
        return this.createSonicBoomOrigin(pos, this.getSonicBoomDirection());
    }

    private net.minecraft.world.phys.Vec3 getSonicBoomOrigin(net.minecraft.world.phys.Vec3 direction) {
        return this.createSonicBoomOrigin(this.m_20182_(), direction);
    }

    /**
     * 53% of the height up and 42% of the width ahead along the flat direction.
     */
    private net.minecraft.world.phys.Vec3 createSonicBoomOrigin(net.minecraft.world.phys.Vec3 pos, net.minecraft.world.phys.Vec3 direction) {
        net.minecraft.world.phys.Vec3 horizontalForward = this.horizontalSonicDirection(direction);
        return new net.minecraft.world.phys.Vec3(pos.f_82479_,
                        pos.f_82480_ + (double) this.m_20206_() * 0.53,
                        pos.f_82481_)
                .m_82549_(horizontalForward.m_82490_((double) this.m_20205_() * 0.42));
    }

    private net.minecraft.world.phys.Vec3 horizontalSonicDirection(net.minecraft.world.phys.Vec3 direction) {
        net.minecraft.world.phys.Vec3 horizontalForward = new net.minecraft.world.phys.Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        return horizontalForward.m_82556_() < 1.0E-6 ? this.getBodyForwardFlat() : horizontalForward.m_82541_();
    }

    /**
     * Aims from 53% of the warden's height at the target's mid-height. When the feet are within 3
     * blocks in Y the vertical part is dropped, so a target standing 2 blocks higher still gets a
     * level beam. A null target or one failing m_6084_ gives the body forward.
     */
    private net.minecraft.world.phys.Vec3 sonicBoomAimDirection(@Nullable LivingEntity target) {
        net.minecraft.world.phys.Vec3 origin = new net.minecraft.world.phys.Vec3(
                this.m_20185_(),
                this.m_20186_() + (double) this.m_20206_() * 0.53,
                this.m_20189_());
        if (target == null || !target.m_6084_()) {
            return this.getBodyForwardFlat();
        } else {
            net.minecraft.world.phys.Vec3 targetCenter = target.m_20182_().m_82520_(0.0, (double) target.m_20206_() * 0.5, 0.0);
            net.minecraft.world.phys.Vec3 toTarget = targetCenter.m_82546_(origin);

            double feetHeightDifference = Math.abs(target.m_20186_() - this.m_20186_());
            if (feetHeightDifference <= SONIC_BOOM_LEVEL_TARGET_Y_TOLERANCE) {
                net.minecraft.world.phys.Vec3 horizontal = new net.minecraft.world.phys.Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
                if (horizontal.m_82556_() > 1.0E-6) {
                    return horizontal.m_82541_();
                }
            }

            return toTarget.m_82556_() > 1.0E-6 ? toTarget.m_82541_() : this.getBodyForwardFlat();
        }
    }

    /**
     * Normalises the direction, or falls back to the body forward, before writing the three synced
     * floats.
     */
    private void syncSonicBoomDirection(net.minecraft.world.phys.Vec3 direction) {
        if (direction.m_82556_() < 1.0E-6) {
            direction = this.getBodyForwardFlat();
        } else {
            direction = direction.m_82541_();
        }
        this.f_19804_.m_135381_(SONIC_BOOM_DIRECTION_X, (float) direction.f_82479_);
        this.f_19804_.m_135381_(SONIC_BOOM_DIRECTION_Y, (float) direction.f_82480_);
        this.f_19804_.m_135381_(SONIC_BOOM_DIRECTION_Z, (float) direction.f_82481_);
    }


    /**
     * The current target only if it passes m_6084_ and canAttackEntity; otherwise null.
     */
    @Nullable
    private LivingEntity getValidCurrentTarget() {
        LivingEntity target = this.m_5448_();
        return target != null && target.m_6084_() && this.canAttackEntity(target) ? target : null;
    }

    private void faceDirectionInstant(Vec3 direction) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        if (flat.m_82556_() < 1.0E-6) {
            return;
        }

        float yaw = yawFromDirection(flat);
        this.m_146922_(yaw);

        this.f_20883_ = yaw;

        this.m_5616_(yaw);
    }

    private void snapClientRotationToSonicBoom() {
        Vec3 direction = this.getSonicBoomDirection();
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        if (flat.m_82556_() < 1.0E-6) {
            return;
        }

        float yaw = yawFromDirection(flat);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
    }
    /**
     * Active for relative ticks 0 to 23, which are action ticks 32 to 55.
     */
    private void spawnSonicProjectilesDuringBlast(int actionTick) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        int relativeTick = actionTick - SONIC_PROJECTILE_SPAWN_START_TICK;
        int activeTicks = Math.max(1, SONIC_PROJECTILE_SPAWN_END_TICK - SONIC_PROJECTILE_SPAWN_START_TICK);
        if (relativeTick < 0 || relativeTick > activeTicks) {
            return;
        }

        // 一个声波周期固定发射 8 个小球，按进度分摊到各 tick。
        if (sonicProjectileStyle == SONIC_PROJECTILE_STYLE_UNDECIDED) {
            sonicProjectileStyle = this.f_19796_.m_188499_() ? SONIC_PROJECTILE_STYLE_HOMING : SONIC_PROJECTILE_STYLE_WILD; // 0 = 大范围追踪噪爆，1 = 更广的乱射噪爆
        }

        int totalProjectiles = SONIC_PROJECTILE_COUNT;
        // Example: relative tick 0 gives ceil(8 / 24) = 1, tick 3 gives 2 and tick 23 gives 8, so
        // one projectile is released every third tick and never more than 8.
        int expected = Mth.m_14045_((int) Math.ceil((double) ((relativeTick + 1) * totalProjectiles) / (double) (activeTicks + 1)), 0, totalProjectiles);
        while (sonicProjectilesSpawned < expected) {
            this.spawnOneSonicProjectile(server, sonicProjectilesSpawned);
            sonicProjectilesSpawned++;
        }
    }

    /**
     * Builds a flat forward and right frame from the synced boom direction and a jittered origin
     * around the maw. In the homing style, when targets exist, it assigns targets by index and
     * ejects sideways and upward; otherwise it fires into a wide cone with no target.
     */
    private void spawnOneSonicProjectile(ServerLevel server, int projectileIndex) {
        Vec3 forward = this.horizontalSonicDirection(this.getSonicBoomDirection());
        if (forward.m_82556_() < 1.0E-6) {
            forward = this.getBodyForwardFlat();
        }
        forward = forward.m_82541_();

        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        if (right.m_82556_() < 1.0E-6) {
            right = new Vec3(1.0, 0.0, 0.0);
        } else {
            right = right.m_82541_();
        }

        Vec3 origin = this.getSonicProjectileMawOrigin(forward, right, projectileIndex);

        List<LivingEntity> targets = this.findSonicProjectileTargets(forward);
        boolean homingBatch = sonicProjectileStyle == SONIC_PROJECTILE_STYLE_HOMING;
        boolean useHoming = homingBatch && !targets.isEmpty();

        Vec3 direction;
        LivingEntity target = null;
        if (useHoming) {
            // Example: with 3 targets sorted by distance, projectiles 0 to 7 go to targets 0, 1,
            // 2, 0, 1, 2, 0, 1.
            target = targets.get(projectileIndex % targets.size());
            direction = this.randomHomingEjectionDirection(forward, right, projectileIndex);
        } else {
            direction = this.wideWildConeDirection(forward, right, projectileIndex);
        }

        TwistedWardenSonicProjectileEntity projectile = TwistedWardenSonicProjectileEntity.create(server, this, useHoming ? target : null, origin, direction, projectileIndex);
        server.m_7967_(projectile);
    }

    private Vec3 wildDirectionTowardTarget(Vec3 origin, LivingEntity target, Vec3 forward, Vec3 right) {
        Vec3 targetFeet = target.m_20182_().m_82520_(0.0, 0.12, 0.0);
        Vec3 direct = targetFeet.m_82546_(origin);
        if (direct.m_82556_() < 1.0E-6) {
            return this.randomSonicProjectileDirection(forward, right);
        }
        direct = direct.m_82541_();
        Vec3 direction = direct.m_82490_(0.70)
                .m_82549_(forward.m_82490_(0.42))
                .m_82549_(right.m_82490_((this.f_19796_.m_188500_() - 0.5) * 0.42));
        if (direction.m_82556_() < 1.0E-6) {
            return forward;
        }
        return direction.m_82541_();
    }

    /**
     * Spreads origins around the maw: the projectile index plus a random fraction over 8 sets the
     * base angle, and random side, height and forward offsets vary each one; the forward jitter
     * runs from -0.18 to 0.84 beyond 52% of the width.
     */
    private Vec3 getSonicProjectileMawOrigin(Vec3 forward, Vec3 right, int projectileIndex) {
        double spreadProgress = (projectileIndex + this.f_19796_.m_188500_()) / (double) Math.max(1, SONIC_PROJECTILE_COUNT);
        double angle = spreadProgress * Math.PI * 2.0 + this.f_19796_.m_188500_() * 1.1;
        double side = Math.cos(angle) * (double) this.m_20205_() * (0.24 + this.f_19796_.m_188500_() * 0.42);
        double height = Math.sin(angle) * (0.36 + this.f_19796_.m_188500_() * 0.42) + (this.f_19796_.m_188500_() - 0.5) * 0.34;
        double forwardJitter = -0.18 + this.f_19796_.m_188500_() * 1.02;


        return this.m_20182_()
                .m_82520_(0.0, (double) this.m_20206_() * 0.20 + height, 0.0)
                .m_82549_(forward.m_82490_((double) this.m_20205_() * 0.52 + forwardJitter))
                .m_82549_(right.m_82490_(side));
    }

    /**
     * Attackable living entities within 42 blocks (box 42 by 18 by 42, then the squared-distance
     * check), sorted nearest first.
     */
    private List<LivingEntity> findSonicProjectileTargets(Vec3 forward) {
        AABB searchBox = this.m_20191_().m_82377_(SONIC_PROJECTILE_TARGET_RANGE, 18.0, SONIC_PROJECTILE_TARGET_RANGE);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
                this::canSonicProjectileTarget);
        targets.sort((first, second) -> Double.compare(this.m_20280_(first), this.m_20280_(second)));
        return targets;
    }

    private boolean canSonicProjectileTarget(LivingEntity target) {
        if (target == null || target == this || !target.m_6084_()) {
            return false;
        }
        if (!this.canAttackEntity(target)) {
            return false;
        }
        return this.m_20280_(target) <= SONIC_PROJECTILE_TARGET_RANGE * SONIC_PROJECTILE_TARGET_RANGE;
    }

    private Vec3 randomSonicProjectileDirection(Vec3 forward, Vec3 right) {
        double side = (this.f_19796_.m_188500_() - 0.5) * 2.15;
        double vertical = (this.f_19796_.m_188500_() - 0.35) * 0.54;
        Vec3 direction = forward.m_82490_(0.82 + this.f_19796_.m_188500_() * 0.54)
                .m_82549_(right.m_82490_(side))
                .m_82520_(0.0, vertical, 0.0);
        if (direction.m_82556_() < 1.0E-6) {
            return forward;
        }
        return direction.m_82541_();
    }

    /**
     * Even indexes eject toward negative right and odd ones toward positive right, with sideways
     * 0.95 to 2.5, upward 0.42 to 1.62 and forward -0.16 to 0.30 before normalising.
     */
    private Vec3 randomHomingEjectionDirection(Vec3 forward, Vec3 right, int projectileIndex) {
        double sideSign = (projectileIndex & 1) == 0 ? -1.0 : 1.0;
        double side = sideSign * (0.95 + this.f_19796_.m_188500_() * 1.55);
        double up = 0.42 + this.f_19796_.m_188500_() * 1.20;
        double forwardPush = -0.16 + this.f_19796_.m_188500_() * 0.46;
        Vec3 direction = right.m_82490_(side).m_82520_(0.0, up, 0.0).m_82549_(forward.m_82490_(forwardPush));
        if (direction.m_82556_() < 1.0E-6) {
            return right.m_82490_(sideSign);
        }
        return direction.m_82541_();
    }

    /**
     * Index 0 to 7 spreads the flat angle evenly from -68 to +68 degrees, about 19.4 degrees
     * apart, with up to 9 degrees of noise either way, then adds a slight random pitch from -0.045
     * to 0.07 and sideways noise.
     */
    private Vec3 wideWildConeDirection(Vec3 forward, Vec3 right, int projectileIndex) {
        double indexProgress = (double) projectileIndex / 7.0;
        double coneAngle = Mth.m_14139_(indexProgress, -68.0, 68.0) + (this.f_19796_.m_188500_() - 0.5) * 18.0;
        Vec3 flatDirection = rotateFlat(forward, coneAngle);
        double vertical = -0.045 + this.f_19796_.m_188500_() * 0.115;
        double extraSideNoise = (this.f_19796_.m_188500_() - 0.5) * 0.30;
        Vec3 direction = flatDirection.m_82490_(1.0 + this.f_19796_.m_188500_() * 0.28)
                .m_82549_(right.m_82490_(extraSideNoise))
                .m_82520_(0.0, vertical, 0.0);
        if (direction.m_82556_() < 1.0E-6) {
            return forward;
        }
        return direction.m_82541_();
    }

    /**
     * Converts a flat direction to a yaw in degrees with the subtraction of 90 that makes it match
     * directionFromYaw and getBodyForwardFlat.
     */
    private static float yawFromDirection(Vec3 direction) {
        return (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    }

    public boolean turnTowardTargetInPlace(@Nullable LivingEntity target, float maximumTurnDegrees, float doneAngleDegrees) {
        return YdlMobActionUtil.turnTowardTargetInPlace(this, target, maximumTurnDegrees, doneAngleDegrees);
    }

    public void stopHorizontalMovementButKeepGravity() {
        YdlMobActionUtil.stopHorizontalMovementButKeepGravity(this);
    }


    /**
     * Client side only: eases body yaw and head toward the value from m_146908_ at up to the given
     * rate.
     */
    private void smoothClientBodyToServerYaw(float maximumDegreesPerTick) {
        float targetYaw = this.m_146908_();
        this.f_20883_ = YdlMobActionUtil.approachAngleDeg(this.f_20883_, targetYaw, maximumDegreesPerTick);
        this.m_5616_(YdlMobActionUtil.approachAngleDeg(this.m_6080_(), targetYaw, maximumDegreesPerTick));
    }

    /**
     * Flat unit forward from the body yaw f_20883_, retrying with m_146908_ if the result is near
     * zero.
     */
    public Vec3 getBodyForwardFlat() {
        float yr = this.f_20883_ * ((float) Math.PI / 180F);
        Vec3 forward = new Vec3(-Mth.m_14031_(yr), 0.0, Mth.m_14089_(yr));
        if (forward.m_82556_() < 1.0E-6) {
            yr = this.m_146908_() * ((float) Math.PI / 180F);
            forward = new Vec3(-Mth.m_14031_(yr), 0.0, Mth.m_14089_(yr));
        }
        return forward.m_82541_();
    }

    /**
     * Rotates the XZ components by the given degrees, e.g. (0, 0, 1) by 90 degrees gives (-1, 0,
     * 0); a degenerate result returns the input.
     */
    private static Vec3 rotateFlat(Vec3 forward, double degrees) {
        double radians = Math.toRadians(degrees);
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        Vec3 rotated = new Vec3(forward.f_82479_ * cosine - forward.f_82481_ * sine, 0.0, forward.f_82479_ * sine + forward.f_82481_ * cosine);
        if (rotated.m_82556_() < 1.0E-6) {
            return forward;
        }
        return rotated.m_82541_();
    }

    /**
     * Within 12 blocks (144 squared) or touching the bounding box inflated by 2, so a large target
     * whose center is farther away still qualifies.
     */
    public boolean canStartSwipeAt(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_() || !this.canAttackEntity(target)) {
            return false;
        }

        double distanceSquared = this.m_20280_(target);
        return distanceSquared <= SWIPE_LUNGE_START_RANGE * SWIPE_LUNGE_START_RANGE
                || this.m_20191_().m_82400_(2.0).m_82381_(target.m_20191_());
    }

    /**
     * Same shape of test with 8 blocks.
     */
    public boolean isTargetClose(LivingEntity target) {
        if (target == null) {
            return false;
        }
        double distanceSquared = m_20280_(target);
        return distanceSquared <= 8.0D * 8.0D
                || m_20191_().m_82400_(2.0D).m_82381_(target.m_20191_());
    }

    /**
     * Nothing while dormant; otherwise the closest entity within range that canAggroEntity accepts
     * and that passes m_142582_.
     */
    @Nullable
    public LivingEntity findClosestValidTarget(double range) {
        if (isDormantBeforeIntro()) {
            return null;
        }
        AABB searchBox = m_20191_().m_82377_(range, range, range);
        LivingEntity closest = null;
        double closestDistanceSquared = Double.MAX_VALUE;

        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, searchBox, this::canAggroEntity)) {
            if (!m_142582_(candidate)) {
                continue;
            }

            double distanceSquared = m_20280_(candidate);
            if (distanceSquared <= range * range && distanceSquared < closestDistanceSquared) {
                closestDistanceSquared = distanceSquared;
                closest = candidate;
            }
        }

        return closest;
    }

    // =========================================================
    // Intelligent targeting / aggression rules
    // =========================================================

    private boolean isValidCombatEntity(@Nullable LivingEntity target) {
        // Rejects null, this warden, targets failing m_213877_, m_6084_ or m_5833_, other twisted
        // wardens, and anything allied either way through m_7307_, which includes this warden's
        // minions; players must also not pass m_7500_.
        if (target == null || target == this || target.m_213877_() || !target.m_6084_() || target.m_5833_()) {
            return false;
        }
        if (target instanceof TwistedWardenEntity) {
            return false;
        }

        if (m_7307_(target) || target.m_7307_(this)) {
            return false;
        }

        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }

        return true;
    }

    /**
     * Only players and golems are picked up automatically.
     */
    public boolean canAutomaticallyTarget(@Nullable LivingEntity target) {
        if (!isValidCombatEntity(target)) {
            return false;
        }

        return target instanceof Player || target instanceof AbstractGolem;
    }

    private boolean canRetaliateAgainst(@Nullable LivingEntity target) {
        return isValidCombatEntity(target);
    }

    private void rememberRetaliationTarget(LivingEntity attacker) {
        if (!canRetaliateAgainst(attacker)) {
            return;
        }
        retaliationTargets.add(attacker.m_20148_());
    }

    private boolean isRetaliationTarget(LivingEntity target) {
        return retaliationTargets.contains(target.m_20148_());
    }

    /**
     * A valid entity is attackable if it is a player or golem, has hurt the warden, or is the
     * current target.
     */
    public boolean canAttackEntity(LivingEntity target) {
        if (!isValidCombatEntity(target)) {
            return false;
        }

        return canAutomaticallyTarget(target)
                || isRetaliationTarget(target)
                || target == m_5448_();
    }

    /**
     * Adds that the warden is neither dying nor dormant, so no new target is taken in those
     * states.
     */
    public boolean canAggroEntity(@Nullable LivingEntity target) {
        return !isDeathSequenceActive()
                && !isDormantBeforeIntro()
                && target != null
                && canAttackEntity(target);
    }

    /**
     * Dormancy, actions and pre-turns pass a zero input and stop horizontal motion, so the warden
     * holds its spot but still falls.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (isDormantBeforeIntro()) {
            super.m_7023_(Vec3.f_82478_);
            stopHorizontalMovementButKeepGravity();
            return;
        }

        // During the spin loop the input is zero but horizontal motion is kept, since
        // applySpinMovement sets the velocity directly.
        if (isSpinLoopActive()) {
            super.m_7023_(Vec3.f_82478_);
            return;
        }

        if (isDoingAction() || isPreTurning()) {
            super.m_7023_(Vec3.f_82478_);
            stopHorizontalMovementButKeepGravity();
            return;
        }

        super.m_7023_(travelVector);
    }

    // =========================================================
    // Rear projectile deflection
    // =========================================================

    public boolean shouldBlockRearProjectile(Projectile projectile) {
        // Every projectile is blocked during the whole spin attack; otherwise only one deflected
        // moments ago or one coming from behind.
        if (projectile == null || projectile.m_213877_()) {
            return false;
        }

        if (isSpinAttackActive()) {
            return true;
        }

        return wasRecentlyDeflectedByThis(projectile) || isProjectileApproachingFromBehind(projectile);
    }

    /**
     * Motion with a positive dot product against the body forward counts, so a shot travelling the
     * way the warden faces is caught while a head-on shot is not. A projectile with no flat motion
     * counts when it sits behind the body.
     */
    private boolean isProjectileApproachingFromBehind(Projectile projectile) {
        Vec3 bodyForward = getBodyForwardFlat();
        if (bodyForward.m_82556_() < 1.0E-6) {
            return false;
        }
        bodyForward = bodyForward.m_82541_();

        Vec3 movement = projectile.m_20184_();
        Vec3 horizontalMovement = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);

        if (horizontalMovement.m_82556_() >= 1.0E-6) {
            double movementDot = horizontalMovement.m_82541_().m_82526_(bodyForward);
            return movementDot > REAR_PROJECTILE_DOT_THRESHOLD;
        }

        // A stationary projectile counts as behind when it sits on the rear side of the body.
        Vec3 projectileOffset = projectile.m_20182_().m_82546_(m_20182_());
        Vec3 horizontalOffset = new Vec3(projectileOffset.f_82479_, 0.0D, projectileOffset.f_82481_);
        if (horizontalOffset.m_82556_() < 1.0E-6) {
            return false;
        }

        return horizontalOffset.m_82541_().m_82526_(bodyForward) < -REAR_PROJECTILE_DOT_THRESHOLD;
    }

    /**
     * Skips a projectile already deflected by this warden, so it is not reflected twice in its
     * grace period. Moving ones are reversed at 55% speed with vertical at least 0.12, e.g. (0, 0,
     * 2) becomes (0, 0.12, -1.1); still ones move 0.6 away from the box center plus 0.12 up.
     */
    public void deflectRearProjectile(Projectile projectile) {
        if (projectile == null || projectile.m_213877_() || wasRecentlyDeflectedByThis(projectile)) {
            return;
        }

        Vec3 oldMovement = projectile.m_20184_();
        Vec3 reflectedMovement;

        if (oldMovement.m_82556_() >= 1.0E-6) {
            reflectedMovement = oldMovement.m_82490_(-REAR_PROJECTILE_BOUNCE_SPEED_MULTIPLIER);
            reflectedMovement = new Vec3(
                    reflectedMovement.f_82479_,
                    Math.max(reflectedMovement.f_82480_, REAR_PROJECTILE_UPWARD_BOUNCE),
                    reflectedMovement.f_82481_
            );
        } else {
            Vec3 awayFromWarden = projectile.m_20182_().m_82546_(m_20191_().m_82399_());
            if (awayFromWarden.m_82556_() < 1.0E-6) {
                awayFromWarden = getBodyForwardFlat().m_82490_(-1.0D);
            } else {
                awayFromWarden = awayFromWarden.m_82541_();
            }
            reflectedMovement = awayFromWarden.m_82490_(REAR_PROJECTILE_MINIMUM_BOUNCE_SPEED).m_82520_(0.0D, REAR_PROJECTILE_UPWARD_BOUNCE, 0.0D);
        }

        projectile.m_20256_(reflectedMovement);
        projectile.f_19812_ = true;
        projectile.f_19864_ = true;
        markProjectileAsRecentlyDeflected(projectile);

        if (!m_9236_().f_46443_) {
            m_5496_(
                    SoundEvents.f_12346_,
                    1.75F,
                    0.72F + this.m_217043_().m_188501_() * 0.12F
            );
        }
    }

    // Tags the projectile so it keeps being blocked for a few ticks after deflection.
    private void markProjectileAsRecentlyDeflected(Projectile projectile) {
        CompoundTag persistentData = projectile.getPersistentData();
        persistentData.m_128362_(TAG_REAR_PROJECTILE_DEFLECTOR, m_20148_());
        // Valid through the current game time plus 3, and wasRecentlyDeflectedByThis includes that
        // last tick.
        persistentData.m_128356_(TAG_REAR_PROJECTILE_DEFLECT_UNTIL, m_9236_().m_46467_() + 3L);
    }

    /**
     * True only while the stored deflector UUID is this warden's and the stored game time has not
     * yet passed.
     */
    private boolean wasRecentlyDeflectedByThis(Projectile projectile) {
        CompoundTag persistentData = projectile.getPersistentData();
        if (!persistentData.m_128403_(TAG_REAR_PROJECTILE_DEFLECTOR)) {
            return false;
        }
        if (!m_20148_().equals(persistentData.m_128342_(TAG_REAR_PROJECTILE_DEFLECTOR))) {
            return false;
        }
        return persistentData.m_128454_(TAG_REAR_PROJECTILE_DEFLECT_UNTIL) >= m_9236_().m_46467_();
    }

    // =========================================================
    // Damage handling
    // =========================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Order matters: emergence immunity first, then during the vomit wind-up projectiles are
        // discarded and tagged projectile damage ignored, then rear deflection, then the two
        // bypass damage types go to the superclass uncapped. Other damage is checked against two
        // tag groups, the window budget, NaN and non-positive amounts, then halved for projectiles
        // and capped at 30.
        if (isEmergenceDamageImmune() && !bypassesCustomDamageLimit(source)) {
            return false;
        }

        Entity attackingEntity = source.m_7639_();
        Entity directEntity = source.m_7640_();

        if (isVomitProjectileSwallowWindow()) {
            if (directEntity instanceof Projectile projectile) {
                if (!projectile.m_213877_()) {
                    projectile.m_146870_();
                }
                return false;
            }

            if (source.m_269533_(DamageTypeTags.f_268524_)) {
                return false;
            }
        }

        // A blocked projectile causes no damage at all, even when deflectRearProjectile skips it
        // as already deflected.
        if (directEntity instanceof Projectile projectile && shouldBlockRearProjectile(projectile)) {
            deflectRearProjectile(projectile);
            return false;
        }

        // Bypass damage skips the tag checks, budget, halving and cap, but still records the
        // attacker for retaliation.
        if (bypassesCustomDamageLimit(source)) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt && !m_9236_().f_46443_ && attackingEntity instanceof LivingEntity attacker) {
                rememberRetaliationTarget(attacker);
            }
            return hurt;
        }

        if (source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268549_)) {
            return false;
        }

        // Only checks that some budget remains; the budget itself is spent in
        // reserveFinalIncomingDamage.
        if (!m_9236_().f_46443_ && getRemainingDamageBudget() <= 0.0F) {
            return false;
        }

        if (Float.isNaN(amount) || amount <= 0.0F) {
            return false;
        }

        // Example: an infinite projectile hit becomes 30, is halved to 15, and passes the cap.
        if (Float.isInfinite(amount)) {
            amount = MAX_DAMAGE_PER_HIT;
        }

        // Projectile damage is halved, and every hit is capped.
        float adjustedAmount = amount;
        boolean projectileDamage = directEntity instanceof Projectile
                || source.m_269533_(DamageTypeTags.f_268524_);

        if (projectileDamage) {
            adjustedAmount *= PROJECTILE_DAMAGE_MULTIPLIER;
        }

        adjustedAmount = Math.min(adjustedAmount, MAX_DAMAGE_PER_HIT);
        if (adjustedAmount <= 0.0F) {
            return false;
        }

        boolean hurt = super.m_6469_(source, adjustedAmount);
        if (hurt && !m_9236_().f_46443_ && attackingEntity instanceof LivingEntity attacker) {
            rememberRetaliationTarget(attacker);
        }
        return hurt;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    public boolean m_213824_() {
        return true;
    }

    public boolean m_5829_() {
        return !isDormantBeforeIntro();
    }

    public boolean m_6087_() {
        return !isDormantBeforeIntro();
    }

    public boolean m_6094_() {
        return false;
    }

    /**
     * Calls m_7334_ on the other entity with this warden as argument, unless m_20365_ holds for
     * it.
     */
    protected void m_7324_(Entity entity) {
        if (m_20365_(entity)) {
            return;
        }

        entity.m_7334_(this);
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        return false;
    }

    protected void m_7840_(double yMotion, boolean onGround, BlockState state, BlockPos position) {
    }

    /**
     * No ambient sound while dormant, acting or pre-turning.
     */
    protected SoundEvent m_7515_() {
        if (isDormantBeforeIntro() || isDoingAction() || isPreTurning()) {
            return null;
        }
        return SoundEvents.f_215776_;
    }

    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_215763_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_215779_;
    }

    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
    }

    /**
     * Saves cooldowns, the synced action fields, experience progress, roar and vomit state (with
     * the packed pending positions when a layout exists), intro flags and both facing yaws. Swipe,
     * spin and sonic boom progress are not saved, and m_7378_ clears them on load.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);

        if (boundShriekerPos != null) {
            tag.m_128356_(TAG_BOUND_SHRIEKER_POS, boundShriekerPos.m_121878_());
        }
        tag.m_128405_(TAG_SPECIAL_ABILITY_GAP, specialAbilityGapTicks);
        tag.m_128405_(TAG_ACTION_ID, getActionId());
        tag.m_128405_(TAG_ACTION_TICK, getActionTick());
        tag.m_128405_(TAG_ACTION_TOTAL, getActionTotalTicks());
        tag.m_128405_(TAG_SWIPE_COOLDOWN, swipeCooldown);
        tag.m_128405_(TAG_SONIC_COOLDOWN, sonicBoomCooldown);
        tag.m_128405_(TAG_SPIN_COOLDOWN, spinAttackCooldown);
        tag.m_128405_(TAG_ROAR_COOLDOWN, roarCooldown);
        tag.m_128405_(TAG_DEATH_EXPERIENCE_TOTAL, deathExperienceTotal);
        tag.m_128405_(TAG_DEATH_EXPERIENCE_DROPPED, deathExperienceDropped);
        tag.m_128405_(TAG_ROAR_SUMMON_TARGET_COUNT, roarSummonTargetCount);
        tag.m_128405_(TAG_ROAR_SUMMON_SLOTS_PROCESSED, roarSummonSlotsProcessed);
        tag.m_128405_(TAG_VOMIT_COOLDOWN, vomitCooldown);
        tag.m_128379_(TAG_VOMIT_LAYOUT_PREPARED, vomitLayoutPrepared);
        tag.m_128405_(TAG_VOMIT_PLACEMENTS_PROCESSED, vomitPlacementsProcessed);
        if (vomitLayoutPrepared) {
            long[] packedPlacements = new long[vomitPendingPlacements.size()];
            for (int index = 0; index < vomitPendingPlacements.size(); index++) {
                packedPlacements[index] = vomitPendingPlacements.get(index).m_121878_();
            }
            tag.m_128388_(TAG_VOMIT_PLACEMENTS, packedPlacements);
        }
        tag.m_128379_(TAG_INTRO_HAS_BEGUN, introHasBegun);
        tag.m_128379_(TAG_INTRO_COMPLETED, introCompleted);
        tag.m_128350_(TAG_INTRO_FACING_YAW, f_19804_.m_135370_(INTRO_FACING_YAW));
        tag.m_128350_(TAG_DEATH_FACING_YAW, f_19804_.m_135370_(DEATH_FACING_YAW));
        tag.m_128405_(TAG_ROAR_COOLDOWN, roarCooldown);
        tag.m_128379_(TAG_ROAR_COOLDOWN_WAITING_FOR_MINIONS, roarCooldownWaitingForMinions);
        tag.m_128405_(TAG_ROAR_SUMMON_TARGET_COUNT, roarSummonTargetCount);
    }

    /**
     * Restores saved fields and sets step height from whether a shrieker position was saved.
     * Missing keys leave most fields unchanged, while the minion wait flag and death experience
     * are always read.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        if (tag.m_128441_(TAG_BOUND_SHRIEKER_POS)) {
            boundShriekerPos = BlockPos.m_122022_(tag.m_128454_(TAG_BOUND_SHRIEKER_POS));
            m_274367_(SHRIEKER_BOUND_MAX_UP_STEP);
        } else {
            boundShriekerPos = null;
            m_274367_(NORMAL_MAX_UP_STEP);
        }

        if (tag.m_128441_(TAG_ACTION_ID)) {
            f_19804_.m_135381_(ACTION_ID, tag.m_128451_(TAG_ACTION_ID));
        }
        deathExperienceTotal = Math.max(0, tag.m_128451_(TAG_DEATH_EXPERIENCE_TOTAL));
        deathExperienceDropped = Mth.m_14045_(tag.m_128451_(TAG_DEATH_EXPERIENCE_DROPPED), 0, deathExperienceTotal);
        if (tag.m_128441_(TAG_ACTION_TICK)) {
            f_19804_.m_135381_(ACTION_TICK, tag.m_128451_(TAG_ACTION_TICK));
        }
        if (tag.m_128441_(TAG_ACTION_TOTAL)) {
            f_19804_.m_135381_(ACTION_TOTAL_TICKS, tag.m_128451_(TAG_ACTION_TOTAL));
        }
        if (tag.m_128441_(TAG_SWIPE_COOLDOWN)) {
            swipeCooldown = tag.m_128451_(TAG_SWIPE_COOLDOWN);
        }
        if (tag.m_128441_(TAG_SONIC_COOLDOWN)) {
            sonicBoomCooldown = tag.m_128451_(TAG_SONIC_COOLDOWN);
        }
        if (tag.m_128441_(TAG_SPIN_COOLDOWN)) {
            spinAttackCooldown = tag.m_128451_(TAG_SPIN_COOLDOWN);
        }
        if (tag.m_128441_(TAG_ROAR_COOLDOWN)) {
            roarCooldown = tag.m_128451_(TAG_ROAR_COOLDOWN);
        }
        roarCooldownWaitingForMinions = tag.m_128471_(TAG_ROAR_COOLDOWN_WAITING_FOR_MINIONS);
        if (tag.m_128441_(TAG_VOMIT_COOLDOWN)) {
            vomitCooldown = tag.m_128451_(TAG_VOMIT_COOLDOWN);
        }
        if (tag.m_128441_(TAG_ROAR_SUMMON_TARGET_COUNT)) {
            roarSummonTargetCount = tag.m_128451_(TAG_ROAR_SUMMON_TARGET_COUNT);
        }
        if (tag.m_128441_(TAG_ROAR_SUMMON_SLOTS_PROCESSED)) {
            roarSummonSlotsProcessed = tag.m_128451_(TAG_ROAR_SUMMON_SLOTS_PROCESSED);
        }
        if (tag.m_128441_(TAG_SPECIAL_ABILITY_GAP)) {
            specialAbilityGapTicks = Math.max(0, tag.m_128451_(TAG_SPECIAL_ABILITY_GAP));
        }

        // Runtime caches are cleared before the vomit layout is restored, so the saved layout is
        // not wiped by clearVomitActionState.
        clearAllSwipeHitCaches();
        clearSpinAttackMovementState();
        clearSonicBoomState();
        clearVomitActionState();

        // The processed index is clamped to the restored list length, so placement resumes where
        // it stopped.
        if (tag.m_128471_(TAG_VOMIT_LAYOUT_PREPARED)) {
            vomitLayoutPrepared = true;
            long[] packedPlacements = tag.m_128467_(TAG_VOMIT_PLACEMENTS);
            for (long packedPosition : packedPlacements) {
                vomitPendingPlacements.add(BlockPos.m_122022_(packedPosition));
            }
            vomitPlacementsProcessed = Mth.m_14045_(
                    tag.m_128451_(TAG_VOMIT_PLACEMENTS_PROCESSED),
                    0,
                    vomitPendingPlacements.size()
            );
        }

        boolean containsIntroState = tag.m_128441_(TAG_INTRO_HAS_BEGUN)
                || tag.m_128441_(TAG_INTRO_COMPLETED);

        if (containsIntroState) {
            introHasBegun = tag.m_128471_(TAG_INTRO_HAS_BEGUN);
            introCompleted = tag.m_128471_(TAG_INTRO_COMPLETED);
            float savedIntroYaw = tag.m_128441_(TAG_INTRO_FACING_YAW)
                    ? tag.m_128457_(TAG_INTRO_FACING_YAW)
                    : m_146908_();
            f_19804_.m_135381_(INTRO_FACING_YAW, Mth.m_14177_(savedIntroYaw));
        } else {
            // Data without intro state is treated as having finished the intro, so it never stays dormant.
            introHasBegun = true;
            introCompleted = true;
            f_19804_.m_135381_(INTRO_FACING_YAW, Mth.m_14177_(m_146908_()));
        }
        f_19804_.m_135381_(INTRO_COMPLETED_VISUAL, introCompleted);

        float savedDeathYaw = tag.m_128441_(TAG_DEATH_FACING_YAW)
                ? tag.m_128457_(TAG_DEATH_FACING_YAW)
                : m_146908_();
        f_19804_.m_135381_(DEATH_FACING_YAW, Mth.m_14177_(savedDeathYaw));

        // Dormant data re-enters the dormant setup; anything else calls m_6842_(false).
        if (isDormantBeforeIntro()) {
            enterDormantState();
        } else {
            this.m_6842_(false);
        }
    }

    /**
     * Avança o relógio visual da ação no client, um tick por vez. Quando a ação
     * muda ou o servidor manda um tick menor que o último observado, o tick
     * sincronizado vira a fonte de verdade; se o servidor estiver adiantado, o
     * relógio salta para ele.
     */
    private void tickClientActionAnimationClock() {
        int actionId = getActionId();
        int syncedTick = Math.max(0, getActionTick());
        int totalTicks = Math.max(1, getActionTotalTicks());

        if (actionId == ACTION_NONE) {
            clientVisualActionId = ACTION_NONE;
            clientLastObservedServerActionTick = 0;
            clientPreviousVisualActionTick = 0.0f;
            clientVisualActionTick = 0.0f;
            return;
        }

        boolean resetVisualTimeline = clientVisualActionId != actionId
                || syncedTick < clientLastObservedServerActionTick;

        if (resetVisualTimeline) {
            float start = Mth.m_14036_(syncedTick, 0.0f, totalTicks);
            clientVisualActionId = actionId;
            clientLastObservedServerActionTick = syncedTick;
            clientPreviousVisualActionTick = start;
            clientVisualActionTick = start;
            return;
        }

        clientPreviousVisualActionTick = clientVisualActionTick;
        float nextTick = clientVisualActionTick + 1.0f;

        // Example: visual tick 10 and synced tick 14 gives 14 rather than 11; a synced tick of 8
        // after having seen 9 would instead have reset the clock to 8 above.
        if (syncedTick > nextTick) {
            nextTick = syncedTick;
        }

        clientVisualActionTick = Mth.m_14036_(nextTick, 0.0f, totalTicks);
        clientLastObservedServerActionTick = syncedTick;
    }

    /**
     * 1 - (1 - t) cubed, clamped, so t = 0.5 gives 0.875 and t = 1 gives 1.
     */
    private static double easeOutCubic(double t) {
        t = Mth.m_14008_(t, 0.0D, 1.0D);
        double inverse = 1.0D - t;

        return 1.0D - inverse * inverse * inverse;
    }

    /**
     * Runs for local ticks 0 to 10 after the blast starts, growing a three-lane line from the
     * body's front along the flat boom direction. Positions handled earlier in the boom are
     * skipped through soulVomitPlacedPositions.
     */
    private void spillSoulVomitDuringSonicBoom(int actionTick) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        int maxLineDistanceBlocks = SOUL_VOMIT_SPILL_LENGTH_BLOCKS;
        int spillStartTick = SONIC_BOOM_BLAST_START_TICK;

        int localSpillTick = actionTick - spillStartTick;

        if (localSpillTick < 0 || localSpillTick > SOUL_VOMIT_SPILL_TICKS) {
            return;
        }

        Vec3 direction = horizontalSonicDirection(getSonicBoomDirection());

        if (direction.m_82556_() < 0.000001D) {
            direction = getBodyForwardFlat();
        }

        direction = direction.m_82541_();

        Vec3 right = new Vec3(direction.f_82481_, 0.0D, -direction.f_82479_);

        if (right.m_82556_() < 0.000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 spawnOrigin = m_20182_().m_82549_(direction.m_82490_(m_20205_() * 0.5D));

        // Example: local tick 0 reaches 1.5 blocks, each tick adds 1.5, and tick 9 reaches 15;
        // tick 10 would reach 16.5 and is clamped to 15.
        double currentMaxDistance = ((double) (localSpillTick + 1) / (double) SOUL_VOMIT_SPILL_TICKS) * maxLineDistanceBlocks;
        currentMaxDistance = Mth.m_14008_(currentMaxDistance, 0.0D, maxLineDistanceBlocks);

        for (double distance = SOUL_VOMIT_SPILL_STEP; distance <= currentMaxDistance + 0.0001D; distance += SOUL_VOMIT_SPILL_STEP) {
            Vec3 lineOrigin = spawnOrigin.m_82549_(direction.m_82490_(distance));

            for (int lane = -SOUL_VOMIT_SPILL_HALF_WIDTH_BLOCKS; lane <= SOUL_VOMIT_SPILL_HALF_WIDTH_BLOCKS; lane++) {
                Vec3 placementPos = lineOrigin.m_82549_(right.m_82490_(lane));

                BlockPos placement = findSoulVomitPlacement(
                        serverLevel,
                        placementPos.f_82479_,
                        placementPos.f_82481_
                );

                if (placement != null) {
                    placeSoulVomitBlock(serverLevel, placement);
                }
            }
        }
    }

    /**
     * Scans from 3 blocks above the warden's feet down to 8 below, never below m_141937_. The
     * first block whose top passes m_60783_ decides: the block above it is returned if
     * replaceable, otherwise null without scanning further.
     */
    @Nullable
    private BlockPos findSoulVomitPlacement(ServerLevel level, double x, double z) {
        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);
        int startY = Mth.m_14107_(m_20186_() + 3.0D);
        int minY = Math.max(level.m_141937_(), Mth.m_14107_(m_20186_() - 8.0D));

        BlockPos.MutableBlockPos cursor = new BlockPos(blockX, startY, blockZ).m_122032_();

        while (cursor.m_123342_() >= minY) {
            BlockState below = level.m_8055_(cursor);

            if (!below.m_60795_()
                    && below.m_60783_(level, cursor, Direction.UP)) {
                BlockPos placePos = cursor.m_7494_();
                BlockState atPlacement = level.m_8055_(placePos);

                if (canReplaceWithSoulVomit(level, placePos, atPlacement)) {
                    return placePos;
                }

                // Ends the search so soul vomit never appears under an overhang further down.
                return null;
            }

            cursor.m_122173_(Direction.DOWN);
        }

        return null;
    }

    /**
     * Air and existing soul vomit always qualify; other states need an empty collision shape and
     * no fluid.
     */
    private boolean canReplaceWithSoulVomit(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60713_(ModBlocks.SOUL_VOMIT.get())) {
            return true;
        }

        return state.m_60812_(level, pos).m_83281_()
                && state.m_60819_().m_76178_();
    }

    /**
     * Skips positions already handled in this action. Placement uses flag 3, and a successful
     * placement initialises the block entity with the game time and this warden.
     */
    private void placeSoulVomitBlock(ServerLevel level, BlockPos pos) {
        long key = pos.m_121878_();

        if (soulVomitPlacedPositions.contains(key)) {
            return;
        }

        BlockState existing = level.m_8055_(pos);

        // An existing soul vomit block is only recorded and is not initialised again.
        if (existing.m_60713_(ModBlocks.SOUL_VOMIT.get())) {
            soulVomitPlacedPositions.add(key);
            return;
        }

        if (!canReplaceWithSoulVomit(level, pos, existing)) {
            return;
        }

        boolean placed = level.m_7731_(
                pos,
                ModBlocks.SOUL_VOMIT.get().m_49966_(),
                3
        );

        if (!placed) {
            return;
        }

        soulVomitPlacedPositions.add(key);

        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof SoulVomitBlockEntity soulVomit) {
            soulVomit.initialize(level.m_46467_(), this);
        }
    }

    /**
     * Lanes -1, 0 and +1 along the right vector, 1.35 blocks apart, with the surface found from
     * 2.5 blocks above the feet down 8.
     */
    private void spawnSpinGroundTrailParticles() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 baseDirection = directionFromYaw(spinMovementYaw);
        Vec3 right = new Vec3(baseDirection.f_82481_, 0.0D, -baseDirection.f_82479_);

        if (right.m_82556_() < 0.000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 trailCenter = m_20182_().m_82549_(baseDirection.m_82490_(-SPIN_TRAIL_BACK_OFFSET));

        for (int lane = -1; lane <= 1; lane++) {
            Vec3 sample = trailCenter.m_82549_(right.m_82490_(lane * SPIN_TRAIL_HALF_WIDTH));

            BlockPos below = findSurfaceBelow(
                    serverLevel,
                    BlockPos.m_274561_(sample.f_82479_, m_20186_() + 2.5D, sample.f_82481_),
                    SPIN_TRAIL_GROUND_SCAN_DOWN
            );

            if (below == null) {
                continue;
            }

            BlockState state = serverLevel.m_8055_(below);

            if (state.m_60795_()) {
                continue;
            }

            double y = below.m_123342_() + 1.06D;

            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    sample.f_82479_,
                    y,
                    sample.f_82481_,
                    SPIN_TRAIL_BLOCK_PARTICLE_COUNT,
                    0.34D,
                    0.07D,
                    0.34D,
                    0.055D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    sample.f_82479_,
                    y + 0.08D,
                    sample.f_82481_,
                    SPIN_TRAIL_SOUL_PARTICLE_COUNT,
                    0.30D,
                    0.12D,
                    0.30D,
                    0.018D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    sample.f_82479_,
                    y + 0.04D,
                    sample.f_82481_,
                    SPIN_TRAIL_FLAME_PARTICLE_COUNT,
                    0.25D,
                    0.08D,
                    0.25D,
                    0.006D
            );
        }
    }

    /**
     * Ticks 1 to 48 swallow projectiles, tick 49 builds the patch layout once, ticks 49 to 80
     * place it progressively, and the action ends on tick 110.
     */
    private void tickVomitAction() {
        m_21573_().m_26573_();

        // Durante o vômito o boss não se move na horizontal.
        stopHorizontalMovementButKeepGravity();

        int tickForAction = getActionTick() + 1;
        setActionTick(tickForAction);
        // Antes do vômito, o boss ainda engole projéteis.
        if (tickForAction < VOMIT_EFFECT_START_TICK) {
            tickVomitProjectileSwallowing();
        }

        // The layout flag is saved, so reloading mid-effect keeps the saved layout instead of
        // rebuilding it.
        if (tickForAction >= VOMIT_EFFECT_START_TICK && !vomitLayoutPrepared) {
            prepareVomitPatchLayout();
        }

        if (tickForAction < VOMIT_EFFECT_START_TICK || tickForAction > VOMIT_EFFECT_END_TICK) {
            if (tickForAction >= getActionTotalTicks()) {
                finishCurrentAction();
            }

            return;
        }

        if (vomitLayoutPrepared) {
            placeVomitPatchesForTick(tickForAction);
        }

        if (tickForAction >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    /**
     * Builds every patch at once. A random corridor angle fixes five clear lanes, and the layout
     * starts 0.2 pi (36 degrees) past it. Each band splits the circle into equal slots, and each
     * slot gets up to 72 random angle and radius tries until tryCreateVomitPatch succeeds;
     * accepted patches reserve their cells and neighbours, and slots that never succeed stay
     * empty.
     */
    private void prepareVomitPatchLayout() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        vomitPendingPlacements.clear();
        vomitPlacementsProcessed = 0;

        LongSet reservedHorizontalCells = new LongOpenHashSet();
        List<List<BlockPos>> acceptedPatches = new ArrayList<>();

        double twoPi = Math.PI * 2.0D;
        double corridorStartAngle = f_19796_.m_188500_() * twoPi;
        // Offsetting the layout from the corridor angle keeps the first slot of every band from
        // being centred on the first corridor.
        double layoutStartAngle = corridorStartAngle + Math.PI * 0.20D;

        int bandCount = Math.min(
                VOMIT_PATCH_BAND_MIN_RADII.length,
                Math.min(VOMIT_PATCH_BAND_MAX_RADII.length, VOMIT_PATCH_BAND_COUNTS.length)
        );

        for (int band = 0; band < bandCount; band++) {
            double minRadius = VOMIT_PATCH_BAND_MIN_RADII[band];
            double maxRadius = VOMIT_PATCH_BAND_MAX_RADII[band];

            int patchCount = VOMIT_PATCH_BAND_COUNTS[band];
            // Adds m_188503_(3) minus VOMIT_PATCH_COUNT_JITTER to the base count; at least one
            // patch per band remains.
            patchCount += f_19796_.m_188503_(3) - VOMIT_PATCH_COUNT_JITTER;
            patchCount = Math.max(1, patchCount);

            double slotSize = twoPi / patchCount;
            // Odd bands are turned half a slot, so neighbouring rings stagger instead of lining
            // up.
            double bandOffset = (band & 1) == 0
                    ? 0.0D
                    : slotSize * 0.5D;

            double baseAngle = layoutStartAngle
                    + bandOffset
                    + (f_19796_.m_188500_() - 0.5D) * slotSize * 0.20D;

            for (int slot = 0; slot < patchCount; slot++) {
                double slotAngle = baseAngle + slot * slotSize;
                List<BlockPos> accepted = null;

                for (int attempt = 0; attempt < VOMIT_PATCH_PLACEMENT_ATTEMPTS; attempt++) {
                    double angle = slotAngle
                            + (f_19796_.m_188500_() - 0.5D) * slotSize * VOMIT_PATCH_ANGLE_JITTER_RATIO;

                    // Interpolating the squared radius spreads centers evenly over the ring's area
                    // rather than crowding its inner edge.
                    double radiusSquared = Mth.m_14139_(
                            f_19796_.m_188500_(),
                            minRadius * minRadius,
                            maxRadius * maxRadius
                    );

                    double radius = Math.sqrt(radiusSquared);

                    int centerX = Mth.m_14107_(m_20185_() + Math.cos(angle) * radius);
                    int centerZ = Mth.m_14107_(m_20189_() + Math.sin(angle) * radius);

                    List<BlockPos> candidate = tryCreateVomitPatch(
                            serverLevel,
                            centerX,
                            centerZ,
                            reservedHorizontalCells,
                            corridorStartAngle
                    );

                    if (candidate == null || candidate.isEmpty()) {
                        continue;
                    }

                    accepted = candidate;
                    reserveVomitPatchArea(candidate, reservedHorizontalCells);
                    break;
                }

                if (accepted != null) {
                    acceptedPatches.add(accepted);
                }
            }
        }

        appendInterleavedVomitPlacements(acceptedPatches);
        vomitLayoutPrepared = true;
    }

    /**
     * Grows a connected local shape and offsets it to the chosen center. The whole patch is
     * rejected if any cell lies outside 2.75 to 30 blocks, falls in a corridor, hits a reserved
     * cell, has no placement, or if placement heights spread by more than 2; otherwise the
     * placements come back in growth order.
     */
    @Nullable
    private List<BlockPos> tryCreateVomitPatch(
            ServerLevel serverLevel,
            int centerX,
            int centerZ,
            LongSet reservedHorizontalCells,
            double corridorStartAngle
    ) {
        int maxLocalWidth = VOMIT_MIN_PATCH_SIDE + f_19796_.m_188503_(5);
        int maxLocalDepth = VOMIT_MIN_PATCH_SIDE + f_19796_.m_188503_(5);

        int maxArea = maxLocalWidth * maxLocalDepth;
        // The target runs from 4 up to width times depth; growth may stop short of it, and fewer
        // than 4 cells rejects the patch.
        int targetArea = VOMIT_MIN_PATCH_BLOCKS + f_19796_.m_188503_(maxArea - VOMIT_MIN_PATCH_BLOCKS + 1);

        List<BlockPos> localCells = createConnectedLocalVomitShape(
                maxLocalWidth,
                maxLocalDepth,
                targetArea
        );

        if (localCells == null || localCells.size() < VOMIT_MIN_PATCH_BLOCKS) {
            return null;
        }

        List<BlockPos> worldCells = new ArrayList<>(localCells.size());

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        double maxRadiusSquared = VOMIT_ZONE_RADIUS * VOMIT_ZONE_RADIUS;
        double minRadiusSquared = VOMIT_MINIMUM_BLOCK_RADIUS * VOMIT_MINIMUM_BLOCK_RADIUS;

        for (BlockPos localCell : localCells) {
            int worldX = centerX + localCell.m_123341_();
            int worldZ = centerZ + localCell.m_123343_();

            double dx = worldX + 0.5D - m_20185_();
            double dz = worldZ + 0.5D - m_20189_();
            double distanceSquared = dx * dx + dz * dz;

            // One bad cell rejects the whole patch, so patches are never trimmed into partial
            // shapes.
            if (distanceSquared > maxRadiusSquared || distanceSquared < minRadiusSquared) {
                return null;
            }

            if (isInsideVomitWalkCorridor(worldX, worldZ, corridorStartAngle)) {
                return null;
            }

            long horizontalKey = horizontalVomitCellKey(worldX, worldZ);

            if (reservedHorizontalCells.contains(horizontalKey)) {
                return null;
            }

            BlockPos placement = findSoulVomitPlacement(serverLevel, worldX + 0.5D, worldZ + 0.5D);

            if (placement == null) {
                return null;
            }

            minY = Math.min(minY, placement.m_123342_());
            maxY = Math.max(maxY, placement.m_123342_());

            if (maxY - minY > VOMIT_MAX_PATCH_HEIGHT_DIFFERENCE) {
                return null;
            }

            worldCells.add(placement);
        }

        return worldCells;
    }

    /**
     * Five rays 72 degrees apart from corridorStartAngle. A cell is inside when its projection on
     * a ray is at least 2.75 and its sideways offset is within the half width, which grows from
     * 1.25 to 1.85 with distance, e.g. 1.55 at 15 blocks; cells within 2.75 of the warden are
     * never inside.
     */
    private boolean isInsideVomitWalkCorridor(int worldX, int worldZ, double corridorStartAngle) {
        double dx = worldX + 0.5D - m_20185_();
        double dz = worldZ + 0.5D - m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance < VOMIT_WALK_CORRIDOR_START_RADIUS) {
            return false;
        }

        double maxDistance = VOMIT_ZONE_RADIUS;
        double t = Mth.m_14008_(distance / maxDistance, 0.0D, 1.0D);

        double centralClearWidth = Mth.m_14139_(t, VOMIT_WALK_CORRIDOR_INNER_HALF_WIDTH, VOMIT_WALK_CORRIDOR_OUTER_HALF_WIDTH);

        for (int lane = 0; lane < VOMIT_WALK_CORRIDOR_COUNT; lane++) {
            double angle = corridorStartAngle + lane * (Math.PI * 2.0D / 5.0D);

            double directionX = Math.cos(angle);
            double directionZ = Math.sin(angle);

            double forward = dx * directionX + dz * directionZ;

            if (forward < VOMIT_WALK_CORRIDOR_START_RADIUS) {
                continue;
            }

            double rightX = -directionZ;
            double rightZ = directionX;
            double lateral = Math.abs(dx * rightX + dz * rightZ);

            if (lateral <= centralClearWidth) {
                return true;
            }
        }

        return false;
    }

    /**
     * Random growth from (0, 0): each step picks an existing cell and one of four neighbours and
     * skips occupied cells and cells that would widen the box past the limits; a cell with three
     * or more occupied neighbours is refused 72% of the time. Stops at the target area or after
     * 1024 tries, and fewer than 4 cells gives null.
     */
    @Nullable
    private List<BlockPos> createConnectedLocalVomitShape(
            int maxLocalWidth,
            int maxLocalDepth,
            int targetArea
    ) {
        List<BlockPos> cells = new ArrayList<>(targetArea);
        LongSet occupiedCells = new LongOpenHashSet();

        BlockPos start = BlockPos.f_121853_;
        cells.add(start);
        occupiedCells.add(localVomitCellKey(0, 0));

        int minX = 0;
        int maxX = 0;
        int minZ = 0;
        int maxZ = 0;

        int attempts = 0;

        while (cells.size() < targetArea && attempts < VOMIT_LOCAL_GROWTH_ATTEMPTS) {
            attempts++;

            BlockPos base = cells.get(f_19796_.m_188503_(cells.size()));
            int directionIndex = f_19796_.m_188503_(4);

            int dx = 0;
            int dz = 0;

            switch (directionIndex) {
                case 0 -> dx = 1;
                case 1 -> dx = -1;
                case 2 -> dz = 1;
                default -> dz = -1;
            }

            int newX = base.m_123341_() + dx;
            int newZ = base.m_123343_() + dz;

            long key = localVomitCellKey(newX, newZ);

            if (occupiedCells.contains(key)) {
                continue;
            }

            int nextMinX = Math.min(minX, newX);
            int nextMaxX = Math.max(maxX, newX);
            int nextMinZ = Math.min(minZ, newZ);
            int nextMaxZ = Math.max(maxZ, newZ);

            int nextWidth = nextMaxX - nextMinX + 1;
            int nextDepth = nextMaxZ - nextMinZ + 1;

            if (nextWidth > maxLocalWidth || nextDepth > maxLocalDepth) {
                continue;
            }

            int neighbors = countLocalVomitNeighbors(occupiedCells, newX, newZ);

            // Células cercadas por três ou mais vizinhos costumam ser recusadas.
            if (neighbors >= 3 && f_19796_.m_188501_() < 0.72F) {
                continue;
            }

            occupiedCells.add(key);
            cells.add(new BlockPos(newX, 0, newZ));

            minX = nextMinX;
            maxX = nextMaxX;
            minZ = nextMinZ;
            maxZ = nextMaxZ;
        }

        if (cells.size() < VOMIT_MIN_PATCH_BLOCKS) {
            return null;
        }

        return cells;
    }

    private static int countLocalVomitNeighbors(LongSet occupiedCells, int x, int z) {
        int count = 0;

        if (occupiedCells.contains(localVomitCellKey(x + 1, z))) {
            count++;
        }

        if (occupiedCells.contains(localVomitCellKey(x - 1, z))) {
            count++;
        }

        if (occupiedCells.contains(localVomitCellKey(x, z + 1))) {
            count++;
        }

        if (occupiedCells.contains(localVomitCellKey(x, z - 1))) {
            count++;
        }

        return count;
    }

    /**
     * Reserves each placed cell and its four edge neighbours, so later patches can neither overlap
     * nor share an edge with it; diagonal contact is still allowed.
     */
    private static void reserveVomitPatchArea(List<BlockPos> patch, LongSet reservedHorizontalCells) {
        for (BlockPos pos : patch) {
            int x = pos.m_123341_();
            int z = pos.m_123343_();

            reservedHorizontalCells.add(horizontalVomitCellKey(x, z));
            reservedHorizontalCells.add(horizontalVomitCellKey(x + 1, z));
            reservedHorizontalCells.add(horizontalVomitCellKey(x - 1, z));
            reservedHorizontalCells.add(horizontalVomitCellKey(x, z + 1));
            reservedHorizontalCells.add(horizontalVomitCellKey(x, z - 1));
        }
    }

    /**
     * Interleaves by cell index so every patch grows together: patches A with 3 cells and B with 1
     * give A0, B0, A1, A2.
     */
    private void appendInterleavedVomitPlacements(List<List<BlockPos>> patches) {
        int maxPatchSize = 0;

        for (List<BlockPos> patch : patches) {
            maxPatchSize = Math.max(maxPatchSize, patch.size());
        }

        for (int cellIndex = 0; cellIndex < maxPatchSize; cellIndex++) {
            for (List<BlockPos> patch : patches) {
                if (cellIndex >= patch.size()) {
                    continue;
                }

                vomitPendingPlacements.add(patch.get(cellIndex));
            }
        }
    }

    /**
     * After each effect tick, ceil(elapsed * total / 32) placements should be done, e.g. 64
     * positions give 2 per tick and all 64 by tick 80.
     */
    private void placeVomitPatchesForTick(int actionTick) {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (vomitPendingPlacements.isEmpty()) return;

        int effectWindowLength = VOMIT_EFFECT_END_TICK - VOMIT_EFFECT_START_TICK + 1;
        int elapsedEffectTicks = actionTick - VOMIT_EFFECT_START_TICK + 1;
        int expectedPlacementCount = Mth.m_14045_(
                (int) Math.ceil((double) (elapsedEffectTicks * vomitPendingPlacements.size()) / effectWindowLength),
                0,
                vomitPendingPlacements.size()
        );

        while (vomitPlacementsProcessed < expectedPlacementCount) {
            BlockPos placementPosition = vomitPendingPlacements.get(vomitPlacementsProcessed);
            placeSoulVomitBlock(server, placementPosition);
            vomitPlacementsProcessed++;
        }
    }

    /**
     * Packs x into the high 32 bits and z into the low 32 bits as unsigned, so a negative z cannot
     * disturb x; e.g. (1, -1) gives 0x1FFFFFFFF.
     */
    private static long localVomitCellKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    /**
     * Same packing for world cells, used by the reservation set.
     */
    private static long horizontalVomitCellKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private void clearVomitActionState() {
        vomitPendingPlacements.clear();
        vomitLayoutPrepared = false;
        vomitPlacementsProcessed = 0;
    }

    protected void m_7355_(BlockPos position, BlockState blockState) {
        // No step sounds.
    }

    public float m_6100_() {
        return 0.5F;
    }

    /**
     * Other twisted wardens and this warden's minions count as allied on top of the superclass
     * rules, which is what keeps isValidCombatEntity from targeting them.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof TwistedWardenEntity) return true;
        if (TwistedWardenMinionHandler.isOwnedBy(entity, this)) return true;
        return super.m_7307_(entity);
    }

    /**
     * Zeroes f_19802_ so the hit lands even during the target's invulnerability time, restoring
     * the old value only when the hit fails; a successful hit then goes through
     * TwistedWardenCombatUtil.applyAntiHealIfHighHealth.
     */
    private boolean hurtIgnoringTargetInvulnerability(LivingEntity target, float damage) {
        int oldInvulnerableTime = target.f_19802_;
        target.f_19802_ = 0;
        boolean hurt = target.m_6469_(TwistedWardenCombatUtil.createDirectDamageSource(this), damage);
        if (!hurt) {
            target.f_19802_ = oldInvulnerableTime;
            return false;
        }
        TwistedWardenCombatUtil.applyAntiHealIfHighHealth(target);
        return true;
    }

    /**
     * Only the damage types f_286979_ and f_268724_ skip emergence immunity, the caps and the
     * budget.
     */
    public boolean bypassesCustomDamageLimit(DamageSource source) {
        return source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_);
    }

    /**
     * A full 30 when no window is open; otherwise what is left of the current window, never below
     * 0.
     */
    public float getRemainingDamageBudget() {
        if (damageLimitWindowTicks <= 0) return MAX_DAMAGE_PER_SECOND;
        return Math.max(0.0F, MAX_DAMAGE_PER_SECOND - damageTakenInCurrentWindow);
    }

    /**
     * Opens a 20-tick window if none is open and charges the capped hit against its 30-point
     * budget. Example: hits of 25 then 20 in one window give 25 then 5, and later hits give 0
     * until the window closes.
     */
    public float reserveFinalIncomingDamage(DamageSource source, float finalDamage) {
        if (Float.isNaN(finalDamage) || finalDamage <= 0.0F) return 0.0F;
        if (Float.isInfinite(finalDamage)) finalDamage = MAX_DAMAGE_PER_HIT;

        float perHitDamageLimit = MAX_DAMAGE_PER_HIT;
        Entity attackingEntity = source.m_7639_();
        // A non-player attacker over 90 maximum health is held to 10 per hit, even with budget
        // left.
        if (attackingEntity instanceof LivingEntity attacker) {
            if (!(attacker instanceof Player) && attacker.m_21233_() > GOLEM_MOB_THRESHOLD) {
                perHitDamageLimit = Math.min(perHitDamageLimit, GOLEM_MOB_MAX_DAMAGE);
            }
        }

        if (damageLimitWindowTicks <= 0) {
            damageLimitWindowTicks = DAMAGE_LIMIT_WINDOW_TICKS;
            damageTakenInCurrentWindow = 0.0F;
        }

        float remainingBudget = Math.max(0.0F, MAX_DAMAGE_PER_SECOND - damageTakenInCurrentWindow);
        float allowedDamage = Math.min(perHitDamageLimit, remainingBudget);
        float cappedDamage = Math.min(finalDamage, allowedDamage);
        if (cappedDamage > 0.0F) {
            damageTakenInCurrentWindow = Math.min(MAX_DAMAGE_PER_SECOND,
                    damageTakenInCurrentWindow + cappedDamage);
        }
        return cappedDamage;
    }

    /**
     * Prefers the direct attacker, then f_20888_, then m_21232_, each only if it is a
     * ServerPlayer.
     */
    @Nullable
    private ServerPlayer findResponsibleKiller(DamageSource damageSource) {
        Entity attackingEntity = damageSource.m_7639_();
        if (attackingEntity instanceof ServerPlayer attackerPlayer) return attackerPlayer;

        Player lastPlayer = f_20888_;
        if (lastPlayer instanceof ServerPlayer lastServerPlayer) return lastServerPlayer;

        LivingEntity killCredit = m_21232_();
        if (killCredit instanceof ServerPlayer killCreditServerPlayer) return killCreditServerPlayer;

        return null;
    }

    /**
     * Reads and increments the kill count under PlayerPersisted then ydtwo in the killer's
     * persistent data; the count is raised at death, before any experience drops.
     */
    private int preparePlayerKillExperience(DamageSource damageSource) {
        if (m_9236_().f_46443_) return 0;
        ServerPlayer killer = findResponsibleKiller(damageSource);
        if (killer == null) return 0;

        CompoundTag playerRootData = killer.getPersistentData();
        CompoundTag persistedData = playerRootData.m_128469_("PlayerPersisted");
        CompoundTag modData = persistedData.m_128469_("ydtwo");
        int previousKillCount = Math.max(0, modData.m_128451_(PLAYER_DATA_TWISTED_WARDEN_KILLS));
        int experienceReward = previousKillCount == 0 ? FIRST_PLAYER_KILL_XP : REPEAT_PLAYER_KILL_XP;

        modData.m_128405_(PLAYER_DATA_TWISTED_WARDEN_KILLS, previousKillCount + 1);
        persistedData.m_128365_("ydtwo", modData);
        playerRootData.m_128365_("PlayerPersisted", persistedData);
        return experienceReward;
    }

    /**
     * Stores an immutable copy, sets step height to 0 and passes the binding to
     * TwistedWardenShriekerIntegration; null is ignored.
     */
    public void bindToTwistedShrieker(BlockPos shriekerPos) {
        if (shriekerPos == null) return;
        boundShriekerPos = shriekerPos.m_7949_();
        m_274367_(SHRIEKER_BOUND_MAX_UP_STEP);

        TwistedWardenShriekerIntegration.bind(this, shriekerPos);
    }

    /**
     * On the server, notifies the shrieker integration when reason.m_146965_() holds, before the
     * superclass removal.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_ && reason.m_146965_() && m_9236_() instanceof ServerLevel server) {
            TwistedWardenShriekerIntegration.notifyOwnerGone(this, server);
        }
        super.m_142687_(reason);
    }

    /**
     * Server only: sonic boom 100 to 240, spin 160 to 320, vomit 80 to 200 ticks.
     */
    private void applyPostIntroSpecialCooldowns() {
        if (m_9236_().f_46443_) return;
        sonicBoomCooldown = Mth.m_216287_(f_19796_, INITIAL_SONIC_COOLDOWN_MIN_TICKS, INITIAL_SONIC_COOLDOWN_MAX_TICKS);
        spinAttackCooldown = Mth.m_216287_(f_19796_, INITIAL_SPIN_COOLDOWN_MIN_TICKS, INITIAL_SPIN_COOLDOWN_MAX_TICKS);
        vomitCooldown = Mth.m_216287_(f_19796_, INITIAL_VOMIT_COOLDOWN_MIN_TICKS, INITIAL_VOMIT_COOLDOWN_MAX_TICKS);
    }

    /**
     * Only with a bound shrieker and outside death, dormancy and the intro. A valid target resets
     * everything; otherwise, when not acting, the no-target counter rises and at 400 the warden
     * returns to the shrieker, then holds still and heals while recovering.
     */
    private void tickShriekerReturnAndRecovery() {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (boundShriekerPos == null || isDeathSequenceActive() || isDormantBeforeIntro() || isIntroActive()) return;

        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_() && canAttackEntity(target)) {
            noTargetTicks = 0;
            recoveringAtShrieker = false;
            recoveryHealTicks = 0;
            return;
        }

        if (isDoingAction() || isPreTurning()) return;

        noTargetTicks++;
        // Once recovering, no further return happens; only a valid target clears the recovering
        // state.
        if (!recoveringAtShrieker && noTargetTicks >= SHRIEKER_RETURN_NO_TARGET_TICKS) returnToBoundShrieker(server);
        if (!recoveringAtShrieker) return;

        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();
        if (!YDTwoCommonConfig.TWISTED_WARDEN_RECOVERY_HEALING.get()) {
            recoveryHealTicks = 0;
            return;
        }
        // Example: at 200 of 500 health, 50 is added every 20 ticks and health is full after 6
        // heals, 120 ticks.
        if (m_21223_() >= m_21233_()) {
            recoveryHealTicks = 0;
            return;
        }

        recoveryHealTicks++;
        if (recoveryHealTicks < SHRIEKER_RECOVERY_HEAL_INTERVAL_TICKS) return;
        recoveryHealTicks = 0;
        m_5634_(SHRIEKER_RECOVERY_HEAL_AMOUNT);
    }

    /**
     * Only if the bound block is still a TwistedShriekerBlock: stops navigation, clears motion,
     * moves through m_6021_ to the middle of its top face and starts recovery.
     */
    private void returnToBoundShrieker(ServerLevel server) {
        if (boundShriekerPos == null) return;

        BlockState shriekerState = server.m_8055_(boundShriekerPos);
        if (!(shriekerState.m_60734_() instanceof TwistedShriekerBlock)) return;

        double destinationX = boundShriekerPos.m_123341_() + 0.5D;
        double destinationY = boundShriekerPos.m_123342_() + 1.0D;
        double destinationZ = boundShriekerPos.m_123343_() + 0.5D;

        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_6021_(destinationX, destinationY, destinationZ);
        m_20256_(Vec3.f_82478_);
        f_19812_ = true;
        recoveringAtShrieker = true;
        recoveryHealTicks = 0;
    }

    /**
     * While a shrieker is bound the superclass behaviour is skipped entirely.
     */
    @Override
    protected void m_6135_() {
        if (boundShriekerPos != null) return;
        super.m_6135_();
    }

    /**
     * For the bound warden's own server-side moves, a horizontal move with no upward request that
     * still raised Y by more than 0.0001 is undone: position restored, horizontal velocity zeroed
     * and any upward velocity dropped.
     */
    @Override
    public void m_6478_(MoverType moverType, Vec3 movement) {
        if (boundShriekerPos == null || m_9236_().f_46443_ || moverType != MoverType.SELF) {
            super.m_6478_(moverType, movement);
            return;
        }
        double oldX = m_20185_();
        double oldY = m_20186_();
        double oldZ = m_20189_();
        super.m_6478_(moverType, movement);

        boolean hadHorizontalMovement = Math.abs(movement.f_82479_) > 1.0E-6D || Math.abs(movement.f_82481_) > 1.0E-6D;
        boolean automaticallyClimbed = hadHorizontalMovement && movement.f_82480_ <= 0.0D && m_20186_() > oldY + SHRIEKER_BOUND_AUTOMATIC_RISE_EPSILON;
        if (!automaticallyClimbed) return;

        m_6034_(oldX, oldY, oldZ);
        Vec3 currentVelocity = m_20184_();
        m_20334_(0.0D, Math.min(0.0D, currentVelocity.f_82480_), 0.0D);
        f_19812_ = true;
    }

    /**
     * Replaces the base value with the configured maximum while keeping the health fraction, e.g.
     * 250 of 500 with a configured 1000 becomes 500 of 1000.
     */
    private void applyConfiguredMaxHealth() {
        if (m_9236_().f_46443_) return;
        if (configuredMaxHealthApplied) return;

        AttributeInstance maxHealthAttribute = m_21051_(Attributes.f_22276_);
        if (maxHealthAttribute == null) return;

        double oldMaximum = m_21233_();
        float oldHealth = m_21223_();
        double healthPercentage = oldMaximum > 0.0D ? oldHealth / oldMaximum : 1.0D;
        double configuredMaximum = YDTwoCommonConfig.TWISTED_WARDEN_MAX_HEALTH.get();
        maxHealthAttribute.m_22100_(configuredMaximum);

        float newMaximum = m_21233_();
        m_21153_(Mth.m_14036_((float) (newMaximum * healthPercentage), 0.0F, newMaximum));
        configuredMaxHealthApplied = true;
    }

    public boolean m_6129_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    @Nullable
    public BlockPos getBoundShriekerPos() {
        return boundShriekerPos;
    }

    /**
     * True on vomit action ticks before 49.
     */
    public boolean isVomitProjectileSwallowWindow() {
        return isVomitActive() && getActionTick() < VOMIT_EFFECT_START_TICK;
    }

    /**
     * Pulls every projectile within 30 blocks toward the mouth and discards those that reach it.
     * Speed is 0.3 + 0.55 * proximity: 0.575 at 15 blocks and 0.85 at the mouth.
     */
    private void tickVomitProjectileSwallowing() {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (!isVomitProjectileSwallowWindow()) return;

        Vec3 mouthPosition = getVomitSoulVisualDestination(1.0F);
        AABB searchBox = m_20191_().m_82400_(VOMIT_PROJECTILE_SWALLOW_RADIUS);
        List<Projectile> projectiles = server.m_6443_(Projectile.class, searchBox, nearbyProjectile -> !nearbyProjectile.m_213877_()
                && m_20280_(nearbyProjectile) <= VOMIT_PROJECTILE_SWALLOW_RADIUS_SQR);

        for (Projectile projectile : projectiles) {
            Vec3 toMouth = mouthPosition.m_82546_(projectile.m_20182_());
            double distanceSquared = toMouth.m_82556_();
            if (distanceSquared < 1.0E-8D) {
                projectile.m_146870_();
                continue;
            }

            double distance = Math.sqrt(distanceSquared);
            double captureDistance = VOMIT_PROJECTILE_CAPTURE_DISTANCE + projectile.m_20205_() * 0.5D;
            if (distance <= captureDistance) {
                projectile.m_146870_();
                continue;
            }

            double proximity = 1.0D - Mth.m_14008_(distance / VOMIT_PROJECTILE_SWALLOW_RADIUS, 0.0D, 1.0D);
            // Setting rather than adding velocity means a projectile's own speed is replaced each
            // tick by the suction speed.
            double suctionSpeed = VOMIT_PROJECTILE_SUCTION_MIN_SPEED + 0.55D * proximity;
            Vec3 direction = toMouth.m_82490_(1.0D / distance);
            projectile.m_20256_(direction.m_82490_(suctionSpeed));
            projectile.f_19812_ = true;
            projectile.f_19864_ = true;
        }
    }

    /**
     * Pushes mobs standing on the warden's top outward at 0.4 per tick, keeping 20% of their
     * horizontal speed and no upward speed; mobs for which m_20365_ holds are left alone.
     */
    private void pushMobsOffTop() {
        if (!(m_9236_() instanceof ServerLevel server) || m_213877_()) return;

        AABB wardenBox = m_20191_();
        double topY = wardenBox.f_82292_;
        AABB searchArea = new AABB(
                wardenBox.f_82288_ - MOB_TOP_HORIZONTAL_MARGIN,
                topY - MOB_TOP_VERTICAL_TOLERANCE,
                wardenBox.f_82290_ - MOB_TOP_HORIZONTAL_MARGIN,
                wardenBox.f_82291_ + MOB_TOP_HORIZONTAL_MARGIN,
                topY + MOB_TOP_SEARCH_HEIGHT,
                wardenBox.f_82293_ + MOB_TOP_HORIZONTAL_MARGIN
        );

        List<Mob> mobs = server.m_6443_(Mob.class, searchArea, nearbyMob -> nearbyMob != this
                && nearbyMob.m_6084_()
                && !nearbyMob.m_213877_()
                && !m_20365_(nearbyMob));

        for (Mob mob : mobs) {
            AABB mobBox = mob.m_20191_();
            double mobFeetY = mobBox.f_82289_;
            // Feet must be within 0.35 of the top, and the mob's box must overlap the warden's on
            // both X and Z.
            if (mobFeetY < topY - MOB_TOP_VERTICAL_TOLERANCE || mobFeetY > topY + MOB_TOP_VERTICAL_TOLERANCE) continue;

            boolean overlapsX = mobBox.f_82291_ > wardenBox.f_82288_ && mobBox.f_82288_ < wardenBox.f_82291_;
            boolean overlapsZ = mobBox.f_82293_ > wardenBox.f_82290_ && mobBox.f_82290_ < wardenBox.f_82293_;
            if (!overlapsX || !overlapsZ) continue;

            double deltaX = mob.m_20185_() - m_20185_();
            double deltaZ = mob.m_20189_() - m_20189_();
            double horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;

            // A mob centred exactly above is pushed along the body forward, or along +X if that is
            // also zero.
            if (horizontalDistanceSquared < 1.0E-6D) {
                Vec3 fallback = getBodyForwardFlat();
                deltaX = fallback.f_82479_;
                deltaZ = fallback.f_82481_;
                horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
            }
            if (horizontalDistanceSquared < 1.0E-6D) {
                deltaX = 1.0D;
                deltaZ = 0.0D;
                horizontalDistanceSquared = 1.0D;
            }

            double inverseDistance = 1.0D / Math.sqrt(horizontalDistanceSquared);
            double pushX = deltaX * inverseDistance * MOB_TOP_PUSH_SPEED;
            double pushZ = deltaZ * inverseDistance * MOB_TOP_PUSH_SPEED;

            Vec3 oldMovement = mob.m_20184_();
            mob.m_20334_(
                    oldMovement.f_82479_ * 0.20D + pushX,
                    Math.min(oldMovement.f_82480_, 0.0D),
                    oldMovement.f_82481_ * 0.20D + pushZ
            );
            syncVelocity(mob);
        }
    }

    public boolean isEmergenceDamageImmune() {
        int action = getActionId();
        // Emergence action ids.
        return action == ACTION_INTRO || action == ACTION_EMERGE;
    }

    /**
     * During intro and emerge the warden reports invulnerable to everything except the two bypass
     * damage types.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        if (isEmergenceDamageImmune() && !bypassesCustomDamageLimit(source)) {
            return true;
        }
        return super.m_6673_(source);
    }
}
