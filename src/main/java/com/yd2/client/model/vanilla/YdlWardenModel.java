/*
 * Poses a Warden-based entity's model each frame by choosing one state from vanilla poses and the
 * flags read through WardenReworkAccess, then playing keyframe clips and their sound keyframes for
 * that state. m_6973_ first drops stale per-entity state, picks a pose key by fixed priority and
 * opens a transition frame. It then resets the part tree and either plays one action clip and
 * returns early, or blends idle, walk, run and novelty clips from movement measurements. Every
 * path ends with transition.apply. All paths but death add tendril sway, and the attack and
 * locomotion paths also add head look. Per-entity animation objects live in maps keyed by the
 * entity's m_19879_ int; they are created lazily and dropped when the level object changes or an
 * id's tick counter restarts.
 */
package com.yd2.client.model.vanilla;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.access.WardenReworkAccess;
import com.yd2.client.anim.entity.WardenKeyframeAnimations;
import com.yd2.client.anim.keyframe.sound.WardenSoundAnimations;
import com.yd2.client.anim.util.BossAnimUtil;
import com.yd2.client.anim.vanilla.YdlAnimationSoundKeyframePlayer;
import com.yd2.client.anim.vanilla.YdlAnimationTransitionPlayer;
import com.yd2.client.anim.vanilla.YdlKeyframeAnimations;
import com.yd2.client.anim.vanilla.YdlSoundKeyframeEvent;
import com.yd2.client.renderer.vanilla.YdlWardenDeathRenderState;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.warden.Warden;

import org.joml.Vector3f;

public class YdlWardenModel<T extends Warden> extends HierarchicalModel<T> {

	/**
	 * Passed as the vector argument to every animate call in this class.
	 */
	private static final Vector3f ZERO = new Vector3f(0.0F, 0.0F, 0.0F);

	/**
	 * Distinct keys handed to the transition player, so a change of key between frames marks a
	 * change of state; only their distinctness matters here.
	 */
	private static final int POSE_LOCOMOTION = 0;
	private static final int POSE_ACTION = 1;
	private static final int POSE_DIG = 2;
	private static final int POSE_EMERGE = 3;
	private static final int POSE_ROAR = 4;

	private static final int POSE_FAKE_DIG = 5;
	private static final int POSE_COMBAT_DIG = 6;
	private static final int POSE_COMBAT_EMERGE = 7;

	private static final int POSE_SONIC_BOOM = 8;

	private static final int POSE_STAGGER = 9;

	private static final int POSE_BATTLECRY = 10;

	private static final int POSE_DEATH = 11;

	/**
	 * Upper bound on elapsed death ticks in deathTimeMs; 80 ticks caps the death clip time at 4000
	 * ms.
	 */
	private static final int YDL_DEATH_TOTAL_TICKS = 80;
	/**
	 * Death blends in over 5 ticks, faster than the 10 used for every other state.
	 */
	private static final float DEATH_TRANSITION_TICKS = 5.0F;

	/**
	 * Compared by identity against entity.m_9236_() each frame; a different object clears every
	 * per-entity map.
	 */
	private Object lastClientLevelInstance = null;
	/**
	 * Last f_19797_ seen per entity id, used to notice when an id's counter goes backwards or
	 * restarts.
	 */
	private final Int2IntMap lastSeenTickById = new Int2IntOpenHashMap();

	private static final float NORMAL_TRANSITION_TICKS = 10.0F;
	private static final float ACTION_TRANSITION_TICKS = 10.0F;

	/**
	 * The six maps below hold per-entity animation state keyed by the m_19879_ int and are always
	 * cleared together, so no entity keeps half of its state.
	 */
	private final Int2ObjectMap<BossAnimUtil.Context> ctxById = new Int2ObjectOpenHashMap<>();
	private final Int2ObjectMap<YdlAnimationTransitionPlayer<T>> transitionPlayersById = new Int2ObjectOpenHashMap<>();
	private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<T>> locomotionSoundPlayersById = new Int2ObjectOpenHashMap<>();
	private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<T>> actionSoundPlayersById = new Int2ObjectOpenHashMap<>();
	private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<T>> noveltySoundPlayersById = new Int2ObjectOpenHashMap<>();
	private final Int2ObjectMap<BossAnimUtil.ActionClock> noveltyClocksById = new Int2ObjectOpenHashMap<>();

	private final ModelPart root;
	protected final ModelPart all;
	protected final ModelPart torso;
	protected final ModelPart leftRibcage;
	protected final ModelPart rightRibcage;
	protected final ModelPart leftArm;
	protected final ModelPart rightArm;
	protected final ModelPart head;
	protected final ModelPart leftTendril;
	protected final ModelPart rightTendril;
	protected final ModelPart leftLeg;
	protected final ModelPart rightLeg;
	/**
	 * The four lists below group parts for the getters near the end of the class and are built
	 * once in the constructor.
	 */
	private final List<ModelPart> tendrilsLayerModelParts;
	private final List<ModelPart> heartLayerModelParts;
	private final List<ModelPart> bioluminescentLayerModelParts;
	private final List<ModelPart> pulsatingSpotsLayerModelParts;

	/**
	 * The child names looked up here must match those created in createBodyLayer, and each lookup
	 * walks the same parent chain: all, then torso, then head for the tendrils, while the legs
	 * hang off all.
	 */
	public YdlWardenModel(ModelPart root) {
		super(RenderType::m_110458_);
		this.root = root;
		this.all = root.m_171324_("all");
		this.torso = this.all.m_171324_("torso");
		this.leftRibcage = this.torso.m_171324_("left_ribcage");
		this.rightRibcage = this.torso.m_171324_("right_ribcage");
		this.leftArm = this.torso.m_171324_("left_arm");
		this.rightArm = this.torso.m_171324_("right_arm");
		this.head = this.torso.m_171324_("head");
		this.leftTendril = this.head.m_171324_("left_tendril");
		this.rightTendril = this.head.m_171324_("right_tendril");
		this.leftLeg = this.all.m_171324_("left_leg");
		this.rightLeg = this.all.m_171324_("right_leg");
		this.tendrilsLayerModelParts = ImmutableList.of(this.leftTendril, this.rightTendril);
		this.heartLayerModelParts = ImmutableList.of(this.torso);
		this.bioluminescentLayerModelParts = ImmutableList.of(this.head, this.leftArm, this.rightArm, this.leftLeg, this.rightLeg);
		this.pulsatingSpotsLayerModelParts = ImmutableList.of(this.torso, this.head, this.leftArm, this.rightArm, this.leftLeg, this.rightLeg);
	}

	/**
	 * The six accessors below create an object on first use for an entity id and return the same
	 * one on later frames until the reset methods remove it.
	 */
	private BossAnimUtil.Context ctx(T entity) {
		return ctxById.computeIfAbsent(entity.m_19879_(), id -> new BossAnimUtil.Context());
	}

	private YdlAnimationTransitionPlayer<T> transitionPlayer(T entity) {
		return transitionPlayersById.computeIfAbsent(entity.m_19879_(), id -> new YdlAnimationTransitionPlayer<>());
	}

	private YdlAnimationSoundKeyframePlayer<T> locomotionSoundPlayer(T entity) {
		return locomotionSoundPlayersById.computeIfAbsent(entity.m_19879_(), id -> new YdlAnimationSoundKeyframePlayer<>());
	}

	private YdlAnimationSoundKeyframePlayer<T> actionSoundPlayer(T entity) {
		return actionSoundPlayersById.computeIfAbsent(entity.m_19879_(), id -> new YdlAnimationSoundKeyframePlayer<>());
	}

	private YdlAnimationSoundKeyframePlayer<T> noveltySoundPlayer(T entity) {
		return noveltySoundPlayersById.computeIfAbsent(entity.m_19879_(), id -> new YdlAnimationSoundKeyframePlayer<>());
	}

	private BossAnimUtil.ActionClock noveltyClock(T entity) {
		return noveltyClocksById.computeIfAbsent(entity.m_19879_(), id -> new BossAnimUtil.ActionClock());
	}

	/**
	 * Builds the part tree: all at (0, 24, 0) holds torso and both legs; torso holds both
	 * ribcages, both arms and head; head holds both tendrils. The ribcages and tendrils have zero
	 * depth, so they are flat planes. Texture offsets assume a 128 by 128 texture, as set on the
	 * last line.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();
		PartDefinition all = partdefinition.m_171599_("all", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
		PartDefinition torso = all.m_171599_(
			"torso", CubeListBuilder.m_171558_().m_171514_(0, 0)
				.m_171488_(-9.0F, -13.0F, -4.0F, 18.0F, 21.0F, 11.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(0.0F, -21.0F, -1.0F)
		);
		// The left ribcage uses the same texture offset as the right one, with the extra m_171480_
		// and m_171555_(false) calls in its builder chain.
		torso.m_171599_(
			"left_ribcage", CubeListBuilder.m_171558_().m_171514_(90, 11).m_171480_()
				.m_171488_(-7.0F, -11.0F, -0.1F, 9.0F, 21.0F, 0.0F, new CubeDeformation(0.0F))
				.m_171555_(false),
			PartPose.m_171419_(7.0F, -2.0F, -4.0F)
		);
		torso.m_171599_(
			"right_ribcage", CubeListBuilder.m_171558_().m_171514_(90, 11)
				.m_171488_(-2.0F, -11.0F, -0.1F, 9.0F, 21.0F, 0.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(-7.0F, -2.0F, -4.0F)
		);
		torso.m_171599_(
			"left_arm", CubeListBuilder.m_171558_().m_171514_(0, 58)
				.m_171488_(-4.0F, 0.0F, -4.0F, 8.0F, 28.0F, 8.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(13.0F, -13.0F, 1.0F)
		);
		torso.m_171599_(
			"right_arm", CubeListBuilder.m_171558_().m_171514_(44, 50)
				.m_171488_(-4.0F, 0.0F, -4.0F, 8.0F, 28.0F, 8.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(-13.0F, -13.0F, 1.0F)
		);
		PartDefinition head = torso.m_171599_(
			"head", CubeListBuilder.m_171558_().m_171514_(0, 32)
				.m_171488_(-8.0F, -16.0F, -5.0F, 16.0F, 16.0F, 10.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(0.0F, -13.0F, 0.0F)
		);
		head.m_171599_(
			"left_tendril", CubeListBuilder.m_171558_().m_171514_(58, 0)
				.m_171488_(0.0F, -13.0F, 0.0F, 16.0F, 16.0F, 0.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(8.0F, -12.0F, 1.0F)
		);
		head.m_171599_(
			"right_tendril", CubeListBuilder.m_171558_().m_171514_(52, 32)
				.m_171488_(-16.0F, -13.0F, 0.0F, 16.0F, 16.0F, 0.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(-8.0F, -12.0F, 1.0F)
		);
		all.m_171599_(
			"left_leg", CubeListBuilder.m_171558_().m_171514_(76, 76)
				.m_171488_(-2.9F, 0.0F, -3.0F, 6.0F, 13.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(6.0F, -13.0F, -1.0F)
		);
		all.m_171599_(
			"right_leg", CubeListBuilder.m_171558_().m_171514_(76, 48)
				.m_171488_(-3.1F, 0.0F, -3.0F, 6.0F, 13.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.m_171419_(-6.0F, -13.0F, -1.0F)
		);
		return LayerDefinition.m_171565_(meshdefinition, 128, 128);
	}

	/**
	 * Must run in this order: reset stale state, choose a pose key, begin the transition frame,
	 * reset all parts, apply clips and additive motion, then transition.apply.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		ydl$resetCachedAnimStateIfNeeded(entity);

		// Without the access interface every rework flag below is false, so only vanilla poses,
		// death and locomotion remain reachable.
		WardenReworkAccess access = entity instanceof WardenReworkAccess wardenAccess ? wardenAccess : null;

		BossAnimUtil.Context anim = this.ctx(entity);
		YdlAnimationTransitionPlayer<T> transition = this.transitionPlayer(entity);

		boolean customAttack = access != null && access.ydl$isWardenCustomAttackClient();
		boolean novelty = access != null && access.ydl$isWardenNoveltyClient();
		boolean fakeDig = access != null && access.ydl$isWardenFakeDigClient();
		boolean combatDig = access != null && access.ydl$isWardenCombatDigClient();
		boolean combatEmerge = access != null && access.ydl$isWardenCombatEmergeClient();

		boolean emerging = entity.m_217003_(Pose.EMERGING);
		boolean digging = entity.m_217003_(Pose.DIGGING);
		boolean roaring = entity.m_217003_(Pose.ROARING);
		boolean sonicBoom = access != null && access.ydl$isWardenReworkedSonicBoomClient();
		boolean stagger = access != null && access.ydl$isWardenStaggerClient();
		boolean battlecry = access != null && access.ydl$isWardenBattlecryClient();
		boolean suspicious = access != null && access.ydl$isWardenSuspiciousClient();

		// A death timer above zero or m_21224_() counts as dying, so the death state begins on
		// whichever of the two turns true first.
		boolean dying = entity.f_20919_ > 0 || entity.m_21224_();

		// Priority runs from death, stagger, battlecry and sonic boom, through combat emerge,
		// combat dig, fake dig and custom attack, down to vanilla dig, emerge and roar; the first
		// true flag wins and locomotion is the default.
		int poseKey = POSE_LOCOMOTION;

		if (dying) {
			poseKey = POSE_DEATH;
		} else if (stagger) {
			poseKey = POSE_STAGGER;
		} else if (battlecry) {
			poseKey = POSE_BATTLECRY;
		} else if (sonicBoom) {
			poseKey = POSE_SONIC_BOOM;
		}
		else if (combatEmerge) {
			poseKey = POSE_COMBAT_EMERGE;
		}
		else if (combatDig) {
			poseKey = POSE_COMBAT_DIG;
		}
		else if (fakeDig) {
			poseKey = POSE_FAKE_DIG;
		}
		else if (customAttack) {
			poseKey = POSE_ACTION;
		}
		else if (digging) {
			poseKey = POSE_DIG;
		} else if (emerging) {
			poseKey = POSE_EMERGE;
		} else if (roaring) {
			poseKey = POSE_ROAR;
		}

		// Death blends over 5 ticks; attack and normal both use 10.
		float transitionTicks = dying ? DEATH_TRANSITION_TICKS : (customAttack ? ACTION_TRANSITION_TICKS : NORMAL_TRANSITION_TICKS);
		transition.beginFrame(entity, this.m_142109_(), poseKey, ageInTicks, transitionTicks);

		// Parts are reset after beginFrame and before any clip, so clips and additive motion start
		// from the rest pose each frame.
		BossAnimUtil.resetAll(this.m_142109_());

		// Every early-return branch below stops the walk, run and novelty sounds first, so
		// footsteps do not keep firing under an action clip.
		if (dying) {
			stopLocomotionSounds(entity);
			long timeMs = deathTimeMs(entity, ageInTicks);
			// The death clip runs with the action sound player and true where the other action
			// clips pass false; no tendril sway or head look follows.
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.DEATH, timeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), true, this::ydl$playSoundKeyframe);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (stagger && access != null) {
			stopLocomotionSounds(entity);
			// Timed actions turn the server-side countdown into elapsed milliseconds through
			// timedActionMs; each action branch below differs only in the countdown getters and
			// the clip.
			long timeMs = timedActionMs(access.ydl$getWardenStaggerTotalTicksClient(), access.ydl$getWardenStaggerTicksClient(), ageInTicks, entity.f_19797_);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.STAGGER, timeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (battlecry && access != null) {
			stopLocomotionSounds(entity);
			long idleTimeMs = (long) (ageInTicks * 50.0F);
			// Battlecry lays the idle clip under the battlecry clip at full weight; idle gets no
			// sound player, so only battlecry sound keyframes fire.
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.IDLE, idleTimeMs, 1.0F, ZERO, entity, null, this::ydl$playSoundKeyframe);
			long battlecryTimeMs = timedActionMs(access.ydl$getWardenBattlecryTotalTicksClient(), access.ydl$getWardenBattlecryTicksClient(), ageInTicks, entity.f_19797_);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.BATTLECRY, battlecryTimeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (sonicBoom && access != null) {
			stopLocomotionSounds(entity);
			long timeMs = timedActionMs(access.ydl$getWardenReworkedSonicBoomTotalTicksClient(), access.ydl$getWardenReworkedSonicBoomTicksClient(), ageInTicks, entity.f_19797_);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.SONIC_BOOM, timeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		// Fake dig reuses the DIG clip from WardenSoundAnimations rather than a separate one.
		if (fakeDig && access != null) {
			stopLocomotionSounds(entity);
			long timeMs = timedActionMs(access.ydl$getWardenFakeDigTotalTicksClient(), access.ydl$getWardenFakeDigTicksClient(), ageInTicks, entity.f_19797_);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.DIG, timeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (combatDig && access != null) {
			stopLocomotionSounds(entity);
			long timeMs = timedActionMs(access.ydl$getWardenCombatDigTotalTicksClient(), access.ydl$getWardenCombatDigTicksClient(), ageInTicks, entity.f_19797_);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.COMBAT_DIG, timeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (combatEmerge && access != null) {
			stopLocomotionSounds(entity);
			long timeMs = timedActionMs(access.ydl$getWardenCombatEmergeTotalTicksClient(), access.ydl$getWardenCombatEmergeTicksClient(), ageInTicks, entity.f_19797_);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.COMBAT_EMERGE, timeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		// The three vanilla poses play WardenKeyframeAnimations clips through m_233381_ with the
		// entity's own animation-state fields, and pass no sound player.
		if (emerging) {
			stopLocomotionSounds(entity);
			this.m_233381_(entity.f_219346_, WardenKeyframeAnimations.EMERGE, ageInTicks);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (digging) {
			stopLocomotionSounds(entity);
			this.m_233381_(entity.f_219347_, WardenKeyframeAnimations.DIG, ageInTicks);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		if (roaring) {
			stopLocomotionSounds(entity);
			this.m_233381_(entity.f_219312_, WardenKeyframeAnimations.ROAR, ageInTicks);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		// Custom attacks select a clip by id: 1 is LEFT_SWIPE, 2 is RIGHT_SWIPE, 3 is SLAM; any
		// other id plays no clip but still applies head look and tendrils.
		if (customAttack && access != null) {
			stopLocomotionSounds(entity);
			int attackId = access.ydl$getWardenAttackAnimIdClient();
			long attackTimeMs = attackTimeMs(access, ageInTicks, entity.f_19797_);

			if (attackId == 1) {
				YdlKeyframeAnimations.animate(this, WardenSoundAnimations.LEFT_SWIPE, attackTimeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			} else if (attackId == 2) {
				YdlKeyframeAnimations.animate(this, WardenSoundAnimations.RIGHT_SWIPE, attackTimeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			} else if (attackId == 3) {
				YdlKeyframeAnimations.animate(this, WardenSoundAnimations.SLAM, attackTimeMs, 1.0F, ZERO, entity, actionSoundPlayer(entity), false, this::ydl$playSoundKeyframe);
			}

			// Head look is scaled to 0.45 during attacks so turning the head does not overpower
			// the swing.
			applyHeadLook(netHeadYaw, headPitch, 0.45F);
			addListeningTendrilMotion(entity, ageInTicks);
			transition.apply(this.m_142109_(), ageInTicks);
			return;
		}

		// Reaching locomotion means no action is running, so a leftover action sound player is
		// stopped here.
		actionSoundPlayer(entity).stop();
		float dt = BossAnimUtil.computeDt(anim, ageInTicks);
		// The fractional part of ageInTicks past the whole tick count, passed through m_14036_
		// with bounds 0 and 1; the same value is used by every time helper.
		float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
		float walkAnimationSpeed = entity.f_267362_.m_267711_(partialTick);

		// Movement is measured four ways (renderer limb swing, walk animation speed, position
		// change since the last tick, velocity) so that any one of them can show motion when the
		// others read zero.
		double dx = entity.m_20185_() - entity.f_19854_;
		double dz = entity.m_20189_() - entity.f_19856_;
		float positionSpeed = (float) Math.sqrt(dx * dx + dz * dz);
		double velocityX = entity.m_20184_().f_82479_;
		double velocityZ = entity.m_20184_().f_82481_;
		float velocitySpeed = (float) Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);

		// Each speed is scaled by its own factor to a 0 to 1 range and the largest wins. Example:
		// limbSwingAmount 0.2 gives 0.48, position change 0.05 gives 0.45, so speed01 is 0.48.
		float rendererSpeed01 = Mth.m_14036_(limbSwingAmount * 2.4F, 0.0F, 1.0F);
		float walkAnimationSpeed01 = Mth.m_14036_(walkAnimationSpeed * 2.4F, 0.0F, 1.0F);
		float positionSpeed01 = Mth.m_14036_(positionSpeed * 9.0F, 0.0F, 1.0F);
		float velocitySpeed01 = Mth.m_14036_(velocitySpeed * 3.0F, 0.0F, 1.0F);
		float speed01 = Math.max(rendererSpeed01, Math.max(walkAnimationSpeed01, Math.max(positionSpeed01, velocitySpeed01)));

		// Combat means m_219464_() is at least 80 or the suspicious flag is set; combat permits
		// running and cancels the novelty clip.
		boolean combat = entity.m_219464_() >= 80 || suspicious;
		boolean movementLockedByNovelty = novelty && !combat;
		// Novelty outside combat forces moving to false, and m_20159_() being true also blocks it,
		// so idle takes full weight in either case.
		boolean moving = !movementLockedByNovelty && !entity.m_20159_() && (limbSwingAmount > 0.01F || walkAnimationSpeed > 0.01F || positionSpeed > 0.001F || velocitySpeed > 0.001F);

		// Any movement aims for at least 0.25 so slow creeping still shows a visible walk.
		float movementTarget = moving ? Mth.m_14036_(Math.max(speed01, 0.25F), 0.0F, 1.0F) : 0.0F;
		float moveWeight = BossAnimUtil.updateWalkWeight(anim, movementTarget, 0.020F, 0.45F, 0.16F, false);
		// Running is only requested once the move weight has passed 0.08, which keeps the run
		// blend from starting before the walk has begun to show.
		float runTarget = combat && moving && moveWeight > 0.08F ? 1.0F : 0.0F;
		// smoothRunAmt moves toward runTarget at 0.14 per frame through m_14179_; the snaps at
		// 0.01 and 0.99 stop it resting just off 0 or 1.
		anim.smoothRunAmt = Mth.m_14179_(0.14F, anim.smoothRunAmt, runTarget);
		if (anim.smoothRunAmt < 0.01F) {
			anim.smoothRunAmt = 0.0F;
		}
		if (anim.smoothRunAmt > 0.99F) {
			anim.smoothRunAmt = 1.0F;
		}
		float runBlend = anim.smoothRunAmt;
		// Idle, walk and run weights sum to one while moveWeight stays within 0 to 1. Example:
		// moveWeight 0.6 and runBlend 0.25 give idle 0.4, walk 0.45 and run 0.15.
		float idleWeight = Mth.m_14036_(1.0F - moveWeight, 0.0F, 1.0F);
		float walkWeight = moveWeight * (1.0F - runBlend);
		float runWeight = moveWeight * runBlend;

		// With runBlend 0 the clock rate range is 2.15 to 3.05, with runBlend 1 it is 0.95 to
		// 1.35, so the run clip advances more slowly through its keyframes.
		float clockRateMin = Mth.m_14179_(runBlend, 2.15F, 0.95F);
		float clockRateMax = Mth.m_14179_(runBlend, 3.05F, 1.35F);
		// Walk and run share one clock so a blend between them stays in step; the weight floor of
		// 0.08 keeps the clock moving while the weight eases in.
		float locomotionClock = BossAnimUtil.updateWalkClock(anim, dt, speed01, clockRateMin, clockRateMax, 0.22F, Math.max(moveWeight, 0.08F));

		// Ticks become milliseconds at 50 ms per tick; idle follows raw ageInTicks while walk and
		// run follow the speed-driven clock.
		long idleTimeMs = (long) (ageInTicks * 50.0F);
		long locomotionTimeMs = (long) (locomotionClock * 50.0F);

		if (idleWeight > 0.001F) {
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.IDLE, idleTimeMs, idleWeight, ZERO, entity, null, this::ydl$playSoundKeyframe);
		}

		// Only the heavier of walk and run gets the locomotion sound player; the other receives
		// null, so one set of footstep keyframes fires at a time.
		boolean runDominant = runWeight > walkWeight;
		YdlAnimationSoundKeyframePlayer<T> walkSoundPlayer = runDominant ? null : locomotionSoundPlayer(entity);
		YdlAnimationSoundKeyframePlayer<T> runSoundPlayer = runDominant ? locomotionSoundPlayer(entity) : null;

		if (walkWeight > 0.001F) {
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.WALK, locomotionTimeMs, walkWeight, ZERO, entity, walkSoundPlayer, false, this::ydl$playSoundKeyframe);
		}

		if (runWeight > 0.001F) {
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.RUN, locomotionTimeMs, runWeight, ZERO, entity, runSoundPlayer, false, this::ydl$playSoundKeyframe);
		}

		// When neither walk nor run is applied, the locomotion sound player is stopped so a
		// footstep sequence does not hang on into idle.
		if (walkWeight <= 0.001F && runWeight <= 0.001F) {
			locomotionSoundPlayer(entity).stop();
		}

		// The novelty clip runs on its own clock; outside novelty the clock is reset at ageInTicks
		// and its sound stopped, so the next novelty starts from its first keyframe.
		if (novelty && !combat) {
			long noveltyTimeMs = noveltyClock(entity).timeMs(99, ageInTicks);
			YdlKeyframeAnimations.animate(this, WardenSoundAnimations.NOVELTY, noveltyTimeMs, 1.0F, ZERO, entity, noveltySoundPlayer(entity), false, this::ydl$playSoundKeyframe);
		} else {
			noveltySoundPlayer(entity).stop();
			noveltyClock(entity).reset(ageInTicks);
		}

		applyHeadLook(netHeadYaw, headPitch, 1.0F);
		addListeningTendrilMotion(entity, ageInTicks);
		transition.apply(this.m_142109_(), ageInTicks);
	}

	private void stopLocomotionSounds(T entity) {
		locomotionSoundPlayer(entity).stop();
		noveltySoundPlayer(entity).stop();
	}

	/**
	 * Elapsed ticks equal total minus the remaining countdown, pulled back by the partial tick and
	 * bounded to 0..total. Example: total 20, 15 ticks left and partial 0.5 give 5.5 ticks, that
	 * is 275 ms. A total below 1 is raised to 1 and a negative countdown to 0.
	 */
	private long attackTimeMs(WardenReworkAccess access, float ageInTicks, int tickCount) {
		int total = Math.max(1, access.ydl$getWardenAttackAnimTotalTicksClient());
		int ticksLeft = Math.max(0, access.ydl$getWardenAttackAnimTicksClient());
		float partial = Mth.m_14036_(ageInTicks - tickCount, 0.0F, 1.0F);
		float elapsed = total - (ticksLeft - partial);
		elapsed = Mth.m_14036_(elapsed, 0.0F, total);
		return (long) (elapsed * 50.0F);
	}

	/**
	 * Same arithmetic as attackTimeMs, with the total and remaining ticks passed in so every timed
	 * action can share it.
	 */
	private long timedActionMs(int totalTicks, int ticksLeft, float ageInTicks, int tickCount) {
		int total = Math.max(1, totalTicks);
		int left = Math.max(0, ticksLeft);
		float partial = Mth.m_14036_(ageInTicks - tickCount, 0.0F, 1.0F);
		float elapsed = total - (left - partial);
		elapsed = Mth.m_14036_(elapsed, 0.0F, total);
		return (long) (elapsed * 50.0F);
	}

	/**
	 * Yaw is limited to plus or minus 50 degrees and pitch to plus or minus 35, converted to
	 * radians and added on top of the clip pose, scaled by weight.
	 */
	private void applyHeadLook(float netHeadYaw, float headPitch, float weight) {
		float yaw = Mth.m_14036_(netHeadYaw, -50.0F, 50.0F) * ((float) Math.PI / 180.0F);
		float pitch = Mth.m_14036_(headPitch, -35.0F, 35.0F) * ((float) Math.PI / 180.0F);
		this.head.f_104204_ += yaw * weight;
		this.head.f_104203_ += pitch * weight;
	}

	/**
	 * The value from m_219467_ scales a cosine wave of at most 0.1 pi radians; the two tendrils
	 * get opposite signs, so they swing in mirror.
	 */
	private void addListeningTendrilMotion(T entity, float ageInTicks) {
		float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
		float tendril = entity.m_219467_(partial) * (float) (Math.cos(ageInTicks * 2.25F) * Math.PI * 0.10000000149011612D);
		this.leftTendril.f_104203_ += tendril;
		this.rightTendril.f_104203_ -= tendril;
	}

	/**
	 * Every sound keyframe from every clip in this class is routed here and played with the
	 * event's default entity-bound local playback.
	 */
	private void ydl$playSoundKeyframe(YdlSoundKeyframeEvent<T> event) {
		event.playDefaultEntityBoundLocal();
	}

	@Override
	public ModelPart m_142109_() {
		return this.root;
	}

	public List<ModelPart> getTendrilsLayerModelParts() {
		return this.tendrilsLayerModelParts;
	}

	public List<ModelPart> getHeartLayerModelParts() {
		return this.heartLayerModelParts;
	}

	public List<ModelPart> getBioluminescentLayerModelParts() {
		return this.bioluminescentLayerModelParts;
	}

	public List<ModelPart> getPulsatingSpotsLayerModelParts() {
		return this.pulsatingSpotsLayerModelParts;
	}

	/**
	 * Alpha is multiplied by a value read from a static call with no entity argument, so every
	 * part fades together as that amount changes.
	 */
	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		float finalAlpha = alpha * YdlWardenDeathRenderState.visibleAmount();
		this.root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, finalAlpha);
	}

	/**
	 * Checks run before any accessor can create state for this frame, so a cleared entity starts
	 * fresh. The level check comes first, because clearing everything also empties
	 * lastSeenTickById.
	 */
	private void ydl$resetCachedAnimStateIfNeeded(T entity) {
		Object levelInstance = entity.m_9236_();
		if (this.lastClientLevelInstance != levelInstance) {
			ydl$clearAllCachedAnimState();
			this.lastClientLevelInstance = levelInstance;
		}

		int id = entity.m_19879_();
		int lastTick = this.lastSeenTickById.getOrDefault(id, -1);

		// A tick counter lower than the last one seen means the id now belongs to a different or
		// respawned entity, so its old blends and clocks are dropped.
		if (lastTick != -1 && entity.f_19797_ < lastTick) {
			ydl$clearCachedAnimStateFor(id);
		}

		// A counter at 0 or 1 with an earlier record also resets, catching a reused id whose new
		// count has not yet fallen below the old one. Example: last seen 1, now 1.
		if (entity.f_19797_ <= 1 && lastTick != -1) {
			ydl$clearCachedAnimStateFor(id);
		}

		// Recorded after any clearing, so the next frame compares against this tick.
		this.lastSeenTickById.put(id, entity.f_19797_);
	}

	private void ydl$clearAllCachedAnimState() {
		this.ctxById.clear();
		this.transitionPlayersById.clear();
		this.locomotionSoundPlayersById.clear();
		this.actionSoundPlayersById.clear();
		this.noveltySoundPlayersById.clear();
		this.noveltyClocksById.clear();
		this.lastSeenTickById.clear();
	}

	private void ydl$clearCachedAnimStateFor(int id) {
		this.ctxById.remove(id);
		this.transitionPlayersById.remove(id);
		this.locomotionSoundPlayersById.remove(id);
		this.actionSoundPlayersById.remove(id);
		this.noveltySoundPlayersById.remove(id);
		this.noveltyClocksById.remove(id);
		this.lastSeenTickById.remove(id);
	}

	/**
	 * Elapsed death ticks are the death timer minus one plus the partial tick, bounded to 0..80.
	 * Example: timer 10 and partial 0.5 give 9.5 ticks, that is 475 ms; a timer of 0 with
	 * m_21224_() true yields 0 ms.
	 */
	private long deathTimeMs(T entity, float ageInTicks) {
		float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
		float elapsedTicks = Math.max(0.0F, entity.f_20919_ - 1.0F + partial);
		elapsedTicks = Mth.m_14036_(elapsedTicks, 0.0F, YDL_DEATH_TOTAL_TICKS);
		return (long) (elapsedTicks * 50.0F);
	}
}
