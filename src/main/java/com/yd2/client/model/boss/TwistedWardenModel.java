/*
 * Defines the geometry of a large two-jawed boss with head tendrils and poses it every frame from
 * the entity's action state. One model instance serves every entity of this type, so the animation
 * context, transition player and two sound players are kept in maps keyed by entity id. These
 * entries are created on demand and dropped when the client level changes or an id's tick count
 * goes backwards. Each setupAnim call works in a fixed order: the transition player's beginFrame,
 * a reset of all parts, one of three posing branches (hidden pre-intro, action or locomotion), a
 * mouth loop, and finally the transition's apply. Rendering then reads the entity stored by the
 * last setupAnim call. It records the mouth-center pose while a vomit effect is active and scales
 * alpha by the death visibility amount.
 */
package com.yd2.client.model.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.anim.keyframe.sound.TwistedWardenSoundAnimations;
import com.yd2.client.anim.util.BossAnimUtil;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlAnimationSoundKeyframePlayer;
import com.yd2.client.anim.vanilla.YdlAnimationTransitionPlayer;
import com.yd2.client.anim.vanilla.YdlKeyframeAnimations;
import com.yd2.client.anim.vanilla.YdlSoundKeyframeEvent;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.client.renderer.vanilla.YdlWardenDeathRenderState;
import com.yd2.client.visual.TwistedWardenVomitMouthAnchor;
import com.yd2.entity.boss.TwistedWardenEntity;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * The class keeps no per-entity state in the part fields themselves. Everything that must persist
 * between frames for one entity lives in the id-keyed maps below, because the same parts are
 * re-posed for each entity in turn.
 */
public final class TwistedWardenModel extends HierarchicalModel<TwistedWardenEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("ydtwo", "twisted_warden"), "main");

    /**
     * This zero vector is passed as the vector argument of every animate call in this class. It is
     * one mutable instance shared by all of them, so any write into it would carry over into every
     * later call.
     */
    private static final Vector3f ZERO = new Vector3f(0.0f, 0.0f, 0.0f);

    /**
     * A transition this short is effectively an instant cut. It is used both for the hidden
     * pre-intro pose and for the intro action, so the model snaps into them without blending.
     */
    private static final float INTRO_TRANSITION_TICKS = 0.001f;

    /**
     * These pose keys are passed to the transition player each frame. Locomotion is 0 and the
     * hidden pose is 1. Each action gets 100 plus its action id, so action 5 becomes 105, which
     * keeps action keys apart from the two fixed keys.
     */
    private static final int POSE_LOCOMOTION = 0;
    private static final int POSE_PRE_INTRO_HIDDEN = 1;
    private static final int POSE_ACTION_BASE = 100;

    /**
     * Transition lengths are in ticks. Returning to locomotion and starting death use 6 ticks,
     * while switching into an ordinary action uses only 2 ticks so attacks read quickly.
     */
    private static final float NORMAL_TRANSITION_TICKS = 6.0f;
    private static final float ACTION_TRANSITION_TICKS = 2.0f;
    private static final float DEATH_TRANSITION_TICKS = 6.0f;

    /**
     * Holds the level object seen on the previous setupAnim call and is compared by identity. A
     * different instance means every cached id may now belong to an unrelated entity, so all
     * cached state is cleared.
     */
    private Object lastClientLevelInstance;
    /**
     * Set at the start of each setupAnim call and read in the render method. Render therefore acts
     * on whichever entity was posed last, which assumes setupAnim runs right before render for the
     * same entity.
     */
    private TwistedWardenEntity ydl$currentRenderedEntity;

    /**
     * Records the tick count last seen for each entity id. A drop in tick count means the id now
     * belongs to a fresh entity, and its cached animation state is discarded.
     */
    private final Int2IntMap lastSeenTickById = new Int2IntOpenHashMap();

    /**
     * All four maps are filled lazily by the helper methods below. They are cleared together by
     * the two reset methods, so a new per-entity map must also be added to both of those methods.
     */
    private final Int2ObjectMap<BossAnimUtil.Context> animationContextsById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationTransitionPlayer<TwistedWardenEntity>> transitionPlayersById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<TwistedWardenEntity>> locomotionSoundPlayersById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<TwistedWardenEntity>> actionSoundPlayersById = new Int2ObjectOpenHashMap<>();

    /**
     * This is the baked root passed in by the caller. It is returned by the root accessor, reset
     * wholesale each frame, and handed to the transition player.
     */
    private final ModelPart root;

    /**
     * The part fields mirror the hierarchy built in createBodyLayer. Twisted_warden holds the legs
     * and body, the body holds both jaws, the upper jaw holds the arms and head, and the head
     * holds the tendril groups. Only these parts get fields; the arm pivots and inner mouth sheets
     * are reached only through their parents.
     */
    private final ModelPart Twisted_warden;
    private final ModelPart left_leg;
    private final ModelPart right_leg;
    private final ModelPart body;
    private final ModelPart upper_mouth;
    private final ModelPart left_arm;
    private final ModelPart right_arm;
    private final ModelPart head;
    private final ModelPart down_mouth;
    private final ModelPart middle;
    private final ModelPart attack_tendril_right;
    private final ModelPart attack_tendril_right1;
    private final ModelPart attack_tendril_right2;
    private final ModelPart attack_tendril_right3;
    private final ModelPart attack_tendril_right4;
    private final ModelPart attack_tendril_right5;
    private final ModelPart attack_tendril_right6;
    private final ModelPart attack_tendril_right7;
    private final ModelPart attack_tendril_right8;
    private final ModelPart attack_tendril_left;
    private final ModelPart attack_tendril_left1;
    private final ModelPart attack_tendril_left2;
    private final ModelPart attack_tendril_left3;
    private final ModelPart attack_tendril_left4;
    private final ModelPart attack_tendril_left5;
    private final ModelPart attack_tendril_left6;
    private final ModelPart attack_tendril_left7;
    private final ModelPart attack_tendril_left8;
    private final ModelPart stun_tendril_left;
    private final ModelPart stun_tendril_left1;
    private final ModelPart stun_tendril_left2;
    private final ModelPart stun_tendril_left3;
    private final ModelPart stun_tendril_left4;
    private final ModelPart stun_tendril_left5;
    private final ModelPart stun_tendril_left6;
    private final ModelPart stun_tendril_left7;
    private final ModelPart stun_tendril_left8;
    private final ModelPart stun_tendril_right;
    private final ModelPart stun_tendril_right1;
    private final ModelPart stun_tendril_right2;
    private final ModelPart stun_tendril_right3;
    private final ModelPart stun_tendril_right4;
    private final ModelPart stun_tendril_right5;
    private final ModelPart stun_tendril_right6;
    private final ModelPart stun_tendril_right7;
    private final ModelPart stun_tendril_right8;
    private final ModelPart spin_tendril_right;
    private final ModelPart spin_tendril_right1;
    private final ModelPart spin_tendril_right2;
    private final ModelPart spin_tendril_right3;
    private final ModelPart spin_tendril_right4;
    private final ModelPart spin_tendril_right5;
    private final ModelPart spin_tendril_right6;
    private final ModelPart spin_tendril_right7;
    private final ModelPart spin_tendril_left;
    private final ModelPart spin_tendril_left1;
    private final ModelPart spin_tendril_left2;
    private final ModelPart spin_tendril_left3;
    private final ModelPart spin_tendril_left4;
    private final ModelPart spin_tendril_left5;
    private final ModelPart spin_tendril_left6;
    private final ModelPart spin_tendril_left7;

    /**
     * Each lookup goes by the exact child name used in createBodyLayer and walks down from the
     * already resolved parent. Renaming a part in one place but not the other makes the ModelPart
     * child lookup throw when the model is built.
     */
    public TwistedWardenModel(ModelPart root) {
        // The superclass receives a render-type factory. The factory is applied to the texture
        // when the renderer asks the model for its render type.
        super(RenderType::m_110458_);
        this.root = root;
        this.Twisted_warden = root.m_171324_("Twisted_warden");
        this.left_leg = Twisted_warden.m_171324_("left_leg");
        this.right_leg = Twisted_warden.m_171324_("right_leg");
        this.body = Twisted_warden.m_171324_("body");
        this.upper_mouth = body.m_171324_("upper_mouth");
        this.left_arm = upper_mouth.m_171324_("left_arm");
        this.right_arm = upper_mouth.m_171324_("right_arm");
        this.head = upper_mouth.m_171324_("head");
        this.down_mouth = body.m_171324_("down_mouth");
        this.middle = down_mouth.m_171324_("middle");
        // The attack and stun groups each have eight numbered sheets, and the spin groups have
        // seven. The numbering must match the keyframe targets used by the animation definitions.
        this.attack_tendril_right = head.m_171324_("attack_tendril_right");
        this.attack_tendril_right1 = attack_tendril_right.m_171324_("attack_tendril_right1");
        this.attack_tendril_right2 = attack_tendril_right.m_171324_("attack_tendril_right2");
        this.attack_tendril_right3 = attack_tendril_right.m_171324_("attack_tendril_right3");
        this.attack_tendril_right4 = attack_tendril_right.m_171324_("attack_tendril_right4");
        this.attack_tendril_right5 = attack_tendril_right.m_171324_("attack_tendril_right5");
        this.attack_tendril_right6 = attack_tendril_right.m_171324_("attack_tendril_right6");
        this.attack_tendril_right7 = attack_tendril_right.m_171324_("attack_tendril_right7");
        this.attack_tendril_right8 = attack_tendril_right.m_171324_("attack_tendril_right8");
        this.attack_tendril_left = head.m_171324_("attack_tendril_left");
        this.attack_tendril_left1 = attack_tendril_left.m_171324_("attack_tendril_left1");
        this.attack_tendril_left2 = attack_tendril_left.m_171324_("attack_tendril_left2");
        this.attack_tendril_left3 = attack_tendril_left.m_171324_("attack_tendril_left3");
        this.attack_tendril_left4 = attack_tendril_left.m_171324_("attack_tendril_left4");
        this.attack_tendril_left5 = attack_tendril_left.m_171324_("attack_tendril_left5");
        this.attack_tendril_left6 = attack_tendril_left.m_171324_("attack_tendril_left6");
        this.attack_tendril_left7 = attack_tendril_left.m_171324_("attack_tendril_left7");
        this.attack_tendril_left8 = attack_tendril_left.m_171324_("attack_tendril_left8");
        this.stun_tendril_left = head.m_171324_("stun_tendril_left");
        this.stun_tendril_left1 = stun_tendril_left.m_171324_("stun_tendril_left1");
        this.stun_tendril_left2 = stun_tendril_left.m_171324_("stun_tendril_left2");
        this.stun_tendril_left3 = stun_tendril_left.m_171324_("stun_tendril_left3");
        this.stun_tendril_left4 = stun_tendril_left.m_171324_("stun_tendril_left4");
        this.stun_tendril_left5 = stun_tendril_left.m_171324_("stun_tendril_left5");
        this.stun_tendril_left6 = stun_tendril_left.m_171324_("stun_tendril_left6");
        this.stun_tendril_left7 = stun_tendril_left.m_171324_("stun_tendril_left7");
        this.stun_tendril_left8 = stun_tendril_left.m_171324_("stun_tendril_left8");
        this.stun_tendril_right = head.m_171324_("stun_tendril_right");
        this.stun_tendril_right1 = stun_tendril_right.m_171324_("stun_tendril_right1");
        this.stun_tendril_right2 = stun_tendril_right.m_171324_("stun_tendril_right2");
        this.stun_tendril_right3 = stun_tendril_right.m_171324_("stun_tendril_right3");
        this.stun_tendril_right4 = stun_tendril_right.m_171324_("stun_tendril_right4");
        this.stun_tendril_right5 = stun_tendril_right.m_171324_("stun_tendril_right5");
        this.stun_tendril_right6 = stun_tendril_right.m_171324_("stun_tendril_right6");
        this.stun_tendril_right7 = stun_tendril_right.m_171324_("stun_tendril_right7");
        this.stun_tendril_right8 = stun_tendril_right.m_171324_("stun_tendril_right8");
        this.spin_tendril_right = head.m_171324_("spin_tendril_right");
        this.spin_tendril_right1 = spin_tendril_right.m_171324_("spin_tendril_right1");
        this.spin_tendril_right2 = spin_tendril_right.m_171324_("spin_tendril_right2");
        this.spin_tendril_right3 = spin_tendril_right.m_171324_("spin_tendril_right3");
        this.spin_tendril_right4 = spin_tendril_right.m_171324_("spin_tendril_right4");
        this.spin_tendril_right5 = spin_tendril_right.m_171324_("spin_tendril_right5");
        this.spin_tendril_right6 = spin_tendril_right.m_171324_("spin_tendril_right6");
        this.spin_tendril_right7 = spin_tendril_right.m_171324_("spin_tendril_right7");
        this.spin_tendril_left = head.m_171324_("spin_tendril_left");
        this.spin_tendril_left1 = spin_tendril_left.m_171324_("spin_tendril_left1");
        this.spin_tendril_left2 = spin_tendril_left.m_171324_("spin_tendril_left2");
        this.spin_tendril_left3 = spin_tendril_left.m_171324_("spin_tendril_left3");
        this.spin_tendril_left4 = spin_tendril_left.m_171324_("spin_tendril_left4");
        this.spin_tendril_left5 = spin_tendril_left.m_171324_("spin_tendril_left5");
        this.spin_tendril_left6 = spin_tendril_left.m_171324_("spin_tendril_left6");
        this.spin_tendril_left7 = spin_tendril_left.m_171324_("spin_tendril_left7");
    }

    /**
     * Creates an animation context the first time an entity id is seen and returns the same one
     * afterwards. This context carries the smoothed walk weight and the walk clock between frames
     * for locomotion.
     */
    private BossAnimUtil.Context animationContext(TwistedWardenEntity entity) {
        return this.animationContextsById.computeIfAbsent(entity.m_19879_(), ignored -> new BossAnimUtil.Context());
    }

    /**
     * Each entity gets its own transition player, so a blend in progress on one warden is not
     * disturbed when another is posed in the same frame.
     */
    private YdlAnimationTransitionPlayer<TwistedWardenEntity> transitionPlayer(TwistedWardenEntity entity) {
        return this.transitionPlayersById.computeIfAbsent(entity.m_19879_(), ignored -> new YdlAnimationTransitionPlayer<>());
    }

    /**
     * The locomotion and action sound players are kept separate so that stopping one, for example
     * when an action starts, leaves the other untouched.
     */
    private YdlAnimationSoundKeyframePlayer<TwistedWardenEntity> locomotionSoundPlayer(TwistedWardenEntity entity) {
        return this.locomotionSoundPlayersById.computeIfAbsent(entity.m_19879_(), ignored -> new YdlAnimationSoundKeyframePlayer<>());
    }

    private YdlAnimationSoundKeyframePlayer<TwistedWardenEntity> actionSoundPlayer(TwistedWardenEntity entity) {
        return this.actionSoundPlayersById.computeIfAbsent(entity.m_19879_(), ignored -> new YdlAnimationSoundKeyframePlayer<>());
    }

    /**
     * Reconciles the cached state first, then posts this frame's pose key to the transition player
     * while the parts still hold last frame's pose. It resets the parts, poses them through
     * exactly one branch, adds the mouth loop outside the hidden pose, and lets the transition
     * player apply its blend last.
     */
    @Override
    public void m_6973_(TwistedWardenEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.ydl$currentRenderedEntity = entity;
        // This must run before the lookups below. Otherwise stale state for a reused id would be
        // fetched before it could be cleared.
        this.ydl$resetCachedAnimationStateIfNeeded(entity);

        // When this flag is false, no sound player is passed in and no stop call is made. The pose
        // is still computed the same way, but sound state is neither started nor stopped.
        boolean allowSideEffects = YdlRenderContext.allowAnimationSideEffects();
        BossAnimUtil.Context animationContext = this.animationContext(entity);
        YdlAnimationTransitionPlayer<TwistedWardenEntity> transition = this.transitionPlayer(entity);

        // This is the fraction of the current tick that has elapsed. For example, an ageInTicks of
        // 120.4 with a tick count of 120 gives 0.4. The clamp guards against values outside 0 to 1
        // when age and tick count drift apart.
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0f, 1.0f);

        boolean usePreIntroHiddenPose = entity.shouldUsePreIntroHiddenPose();
        // An active death sequence overrides whatever action id the entity reports, so death
        // always takes the action branch with its own timing.
        int actionId = entity.isDeathSequenceActive() ? TwistedWardenEntity.ACTION_DEATH : entity.getActionId();
        boolean actionActive = actionId != TwistedWardenEntity.ACTION_NONE;

        // The hidden pose takes priority over any action. It gets pose key 1 and an instant
        // transition, whatever the action id.
        int poseKey = usePreIntroHiddenPose ? POSE_PRE_INTRO_HIDDEN : resolvePoseKey(actionId);
        float transitionTicks = usePreIntroHiddenPose ? INTRO_TRANSITION_TICKS : resolveTransitionTicks(actionId);

        // This runs before resetAll on purpose. At this point the parts still carry the pose
        // written last frame, which is the state beginFrame is given.
        transition.clearSkippedParts();
        transition.beginFrame(entity, this.root, poseKey, ageInTicks, transitionTicks);

        // Resetting first is required because applyHeadLook adds to the head rotation with +=.
        // Without the reset, the look angle would pile up on every frame.
        BossAnimUtil.resetAll(this.root);

        // The three branches are exclusive. The hidden pose wins over an action, and an action
        // wins over locomotion.
        if (usePreIntroHiddenPose) {
            this.setupPreIntroHiddenAnimation(entity, ageInTicks, allowSideEffects);
        } else if (actionActive) {
            this.setupActionAnimation(entity, actionId, ageInTicks, partialTick, netHeadYaw, headPitch, allowSideEffects);
        } else {
            this.setupLocomotionAnimation(entity, animationContext, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, allowSideEffects);
        }

        // The mouth loop is layered on top of both action and locomotion poses at full weight. It
        // is skipped in the hidden pose so nothing moves before the intro.
        if (!usePreIntroHiddenPose) {
            this.applyPermanentMouthLoop(entity, ageInTicks);
        }

        // Applied after every animate call and the head look, so the blend works on the finished
        // pose of this frame.
        transition.apply(this.root, ageInTicks);
    }

    /**
     * Maps no action to the locomotion key and offsets every other id by 100. For example, an id
     * of 7 gives 107.
     */
    private static int resolvePoseKey(int actionId) {
        if (actionId == TwistedWardenEntity.ACTION_NONE) {
            return POSE_LOCOMOTION;
        }
        return POSE_ACTION_BASE + actionId;
    }

    /**
     * The checks run in order. The intro gets an instant cut, death gets 6 ticks, any other action
     * gets 2 ticks, and no action gets 6 ticks.
     */
    private static float resolveTransitionTicks(int actionId) {
        if (actionId == TwistedWardenEntity.ACTION_INTRO) {
            return INTRO_TRANSITION_TICKS;
        }
        if (actionId == TwistedWardenEntity.ACTION_DEATH) {
            return DEATH_TRANSITION_TICKS;
        }
        if (actionId != TwistedWardenEntity.ACTION_NONE) {
            return ACTION_TRANSITION_TICKS;
        }
        return NORMAL_TRANSITION_TICKS;
    }

    /**
     * Both sound players are stopped here because nothing should sound while the model is hidden.
     * The hidden clip runs on entity age and is given no sound player.
     */
    private void setupPreIntroHiddenAnimation(
            TwistedWardenEntity entity,
            float ageInTicks,
            boolean allowSideEffects) {
        if (allowSideEffects) {
            this.stopLocomotionSound(entity);
            this.stopActionSound(entity);
        }

        // One tick lasts 50 ms, so this converts ticks to clip time. For example, an ageInTicks of
        // 40 becomes 2000 ms.
        long animationTimeMilliseconds = (long) (ageInTicks * 50.0f);
        YdlKeyframeAnimations.animate(
                this,
                TwistedWardenSoundAnimations.HIDDEN,
                animationTimeMilliseconds,
                1.0f,
                ZERO,
                entity,
                null,
                this::ydl$playSoundKeyframe);
    }

    private void setupActionAnimation(
            TwistedWardenEntity entity,
            int actionId,
            float ageInTicks,
            float partialTick,
            float netHeadYaw,
            float headPitch,
            boolean allowSideEffects) {
        // Locomotion sounds are stopped whenever an action plays, because the walk clip is not
        // driven in this branch.
        if (allowSideEffects) {
            this.stopLocomotionSound(entity);
        }

        // The spin attack returns early. It therefore skips the 0.35 head look at the end of this
        // method and applies its own 0.20 look only during the windup.
        if (actionId == TwistedWardenEntity.ACTION_SPIN_ATTACK) {
            this.setupSpinAttackAnimation(entity, partialTick, netHeadYaw, headPitch, allowSideEffects);
            return;
        }

        // A null result means this action id has no clip. The code then falls back to the idle
        // clip on entity age, with the action sound stopped.
        YdlAnimationDefinition actionAnimation = TwistedWardenSoundAnimations.forAction(actionId);
        if (actionAnimation != null) {
            // Death time comes from the entity's own death tick rather than the action tick. Both
            // values are interpolated with the clamped partial tick, then multiplied by 50 to get
            // milliseconds.
            float actionVisualTick = actionId == TwistedWardenEntity.ACTION_DEATH
                    ? entity.getDeathVisualTick(partialTick)
                    : entity.getActionVisualTick(partialTick);
            long actionTimeMilliseconds = (long) (actionVisualTick * 50.0f);
            YdlKeyframeAnimations.animate(
                    this,
                    actionAnimation,
                    actionTimeMilliseconds,
                    1.0f,
                    ZERO,
                    entity,
                    allowSideEffects ? this.actionSoundPlayer(entity) : null,
                    false,
                    this::ydl$playSoundKeyframe);
        } else {
            // No action clip drives the action sound player in this frame, so it is stopped rather
            // than left running from an earlier action.
            if (allowSideEffects) {
                this.stopActionSound(entity);
            }

            YdlKeyframeAnimations.animate(
                    this,
                    TwistedWardenSoundAnimations.IDLE,
                    (long) (ageInTicks * 50.0f),
                    1.0f,
                    ZERO,
                    entity,
                    null,
                    this::ydl$playSoundKeyframe);
        }

        // Every action except death blends in about a third of the look direction. A dying warden
        // keeps exactly the pose from its clip.
        if (actionId != TwistedWardenEntity.ACTION_DEATH) {
            this.applyHeadLook(netHeadYaw, headPitch, 0.35f);
        }
    }

    /**
     * Divides the spin into three clips by visual tick: the windup before the loop start, a
     * repeating loop up to the loop end, and the end clip afterwards. Each clip's time is measured
     * from the start of its own phase.
     */
    private void setupSpinAttackAnimation(
            TwistedWardenEntity entity,
            float partialTick,
            float netHeadYaw,
            float headPitch,
            boolean allowSideEffects) {
        float visualTick = entity.getActionVisualTick(partialTick);

        YdlAnimationDefinition animation;
        long animationTimeMilliseconds;

        if (visualTick < TwistedWardenEntity.SPIN_LOOP_START_VISUAL_TICK) {
            animation = TwistedWardenSoundAnimations.SPIN_WINDUP;
            // Converts ticks to seconds at 20 ticks per second. The max stops a negative visual
            // tick from producing negative clip time.
            float windupSeconds = Math.max(0.0f, visualTick / 20.0f);
            animationTimeMilliseconds = (long) (windupSeconds * 1000.0f);
            this.applyHeadLook(netHeadYaw, headPitch, 0.20f);
        } else if (visualTick < TwistedWardenEntity.SPIN_LOOP_END_VISUAL_TICK) {
            animation = TwistedWardenSoundAnimations.SPIN_LOOP;

            // The loop time is wrapped into one cycle. For example, with a 1.5 s cycle and 4.0 s
            // elapsed, 2 cycles are complete and the clip plays at 1.0 s.
            float loopElapsedTicks = visualTick - TwistedWardenEntity.SPIN_LOOP_START_VISUAL_TICK;
            float loopElapsedSeconds = Math.max(0.0f, loopElapsedTicks / 20.0f);
            float cycleLength = TwistedWardenEntity.SPIN_LOOP_ANIMATION_SECONDS;
            int completedCycles = Mth.m_14143_(loopElapsedSeconds / cycleLength);
            // Completed cycles are capped at 19. After 20 cycles the remainder keeps growing and
            // is held by the clamp below, so the loop freezes just before its end instead of
            // wrapping again.
            completedCycles = Mth.m_14045_(completedCycles, 0, 19);
            float cycleSeconds = loopElapsedSeconds - completedCycles * cycleLength;
            // Keeping the time 0.001 s short of the cycle length means the clip time never lands
            // exactly on the clip's end.
            float maximumCycleSeconds = Math.max(0.0f, cycleLength - 0.001f);
            cycleSeconds = Mth.m_14036_(cycleSeconds, 0.0f, maximumCycleSeconds);

            animationTimeMilliseconds = (long) (cycleSeconds * 1000.0f);
        } else {
            animation = TwistedWardenSoundAnimations.SPIN_END;
            // End-clip time counts from the loop end. For example, a visual tick 10 past the loop
            // end gives 0.5 s, or 500 ms.
            float endingTicks = visualTick - TwistedWardenEntity.SPIN_LOOP_END_VISUAL_TICK;
            float endingSeconds = Math.max(0.0f, endingTicks / 20.0f);
            animationTimeMilliseconds = (long) (endingSeconds * 1000.0f);
        }

        YdlKeyframeAnimations.animate(
                this,
                animation,
                animationTimeMilliseconds,
                1.0f,
                ZERO,
                entity,
                allowSideEffects ? this.actionSoundPlayer(entity) : null,
                false,
                this::ydl$playSoundKeyframe);
    }

    /**
     * Blends the idle and walk clips by a smoothed movement weight kept in the entity's context.
     * The walk clip runs on its own clock, and the head follows the look direction at full weight.
     */
    private void setupLocomotionAnimation(
            TwistedWardenEntity entity,
            BossAnimUtil.Context animationContext,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            boolean allowSideEffects) {
        if (allowSideEffects) {
            // Action sounds stop once the entity is back in locomotion, so an interrupted action
            // clip cannot keep sounding.
            this.stopActionSound(entity);
        }

        // The time step comes from the context, which stores the previous ageInTicks for this
        // entity. That is why the context must be per entity.
        float deltaTime = BossAnimUtil.computeDt(animationContext, ageInTicks);

        // This is the horizontal distance moved since the previous tick position, in blocks per
        // tick. Vertical motion is ignored, so falling or jumping alone does not count as walking.
        double deltaX = entity.m_20185_() - entity.f_19854_;
        double deltaZ = entity.m_20189_() - entity.f_19856_;
        float positionSpeed = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

        // Two speed estimates are each mapped to the range 0 to 1, and the larger one wins. For
        // example, a limbSwingAmount of 0.25 gives 0.6 and a speed of 0.1 gives 0.75, so speed01
        // is 0.75.
        float speedFromLimbSwing = Mth.m_14036_(limbSwingAmount * 2.4f, 0.0f, 1.0f);
        float speedFromPosition = Mth.m_14036_(positionSpeed * 7.5f, 0.0f, 1.0f);
        float speed01 = Math.max(speedFromLimbSwing, speedFromPosition);

        // A passenger never counts as moving. Otherwise, a small threshold on either limb swing or
        // position change decides whether the entity is moving.
        boolean moving = !entity.m_20159_() && (limbSwingAmount > 0.015f || positionSpeed > 0.0025f);
        // While moving, the target weight is at least 0.10, so a barely moving warden still starts
        // walking. When stopped, the target is 0 and the weight decays toward idle.
        float movementTarget = moving ? Mth.m_14036_(Math.max(speed01, 0.10f), 0.0f, 1.0f) : 0.0f;

        float rawMovementWeight = BossAnimUtil.updateWalkWeight(
                animationContext,
                movementTarget,
                0.005f,
                0.24f,
                0.075f,
                false);

        // Smoothstep eases the raw weight at both ends. For example, a raw weight of 0.25 becomes
        // 0.0625 × 2.5 = 0.15625, and 0.5 stays 0.5.
        float movementWeight = rawMovementWeight * rawMovementWeight * (3.0f - 2.0f * rawMovementWeight);
        float walkWeight = Mth.m_14036_(movementWeight, 0.0f, 1.0f);
        // Idle and walk weights always add up to 1, so the two clips together cover the full pose.
        float idleWeight = 1.0f - walkWeight;

        // The walk clock advances by the time step, scaled from the movement speed. The weight
        // passed in never drops below 0.04, so the clock keeps creeping while the walk is fading
        // out.
        float locomotionClock = BossAnimUtil.updateWalkClock(
                animationContext,
                deltaTime,
                speed01,
                0.65f,
                1.15f,
                0.35f,
                Math.max(rawMovementWeight, 0.04f));

        // Idle runs on entity age, but the walk uses the accumulated clock. The walk's stride
        // therefore speeds up and slows down with movement instead of following wall time.
        long idleTimeMilliseconds = (long) (ageInTicks * 50.0f);
        long walkTimeMilliseconds = (long) (locomotionClock * 50.0f);

        // Clips with almost no weight are skipped instead of being applied at 0.1% or less.
        if (idleWeight > 0.001f) {
            YdlKeyframeAnimations.animate(
                    this,
                    TwistedWardenSoundAnimations.IDLE,
                    idleTimeMilliseconds,
                    idleWeight,
                    ZERO,
                    entity,
                    null,
                    this::ydl$playSoundKeyframe);
        }

        // Only the walk clip receives a sound player, so only walking can trigger keyframed sounds
        // in locomotion. Once the walk weight drops to nearly zero, its sound player is stopped.
        if (walkWeight > 0.001f) {
            YdlKeyframeAnimations.animate(
                    this,
                    TwistedWardenSoundAnimations.WALK,
                    walkTimeMilliseconds,
                    walkWeight,
                    ZERO,
                    entity,
                    allowSideEffects ? this.locomotionSoundPlayer(entity) : null,
                    false,
                    this::ydl$playSoundKeyframe);
        } else if (allowSideEffects) {
            this.stopLocomotionSound(entity);
        }

        this.applyHeadLook(netHeadYaw, headPitch, 1.0f);
    }

    /**
     * Runs on entity age at full weight with no sound player. Because it is applied after the
     * branch clips, its values are added on top of them.
     */
    private void applyPermanentMouthLoop(TwistedWardenEntity entity, float ageInTicks) {
        long animationTimeMilliseconds = (long) (ageInTicks * 50.0f);
        YdlKeyframeAnimations.animate(
                this,
                TwistedWardenSoundAnimations.MOUTH_LOOP,
                animationTimeMilliseconds,
                1.0f,
                ZERO,
                entity,
                null,
                this::ydl$playSoundKeyframe);
    }

    /**
     * Clamps the look to ±50° of yaw and ±35° of pitch, converts it to radians, scales it by the
     * weight, and adds it to the keyframed head rotation. For example, a yaw of 80° is clamped to
     * 50°, which is 0.8727 rad, and becomes 0.3054 rad at weight 0.35.
     */
    private void applyHeadLook(float netHeadYaw, float headPitch, float weight) {
        float yaw = Mth.m_14036_(netHeadYaw, -50.0f, 50.0f) * ((float) Math.PI / 180.0f);
        float pitch = Mth.m_14036_(headPitch, -35.0f, 35.0f) * ((float) Math.PI / 180.0f);

        this.head.f_104204_ += yaw * weight;
        this.head.f_104203_ += pitch * weight;
    }

    /**
     * Called for every sound keyframe, including from clips given a null sound player. For that
     * reason the side-effect flag is checked again here.
     */
    private void ydl$playSoundKeyframe(YdlSoundKeyframeEvent<TwistedWardenEntity> event) {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }

        // Sounds are only played on the client side.
        TwistedWardenEntity entity = event.getEntity();
        // A missing entity, a missing level or a server-side level ends the call without playing
        // anything.
        if (entity == null || entity.m_9236_() == null || !entity.m_9236_().f_46443_) {
            return;
        }

        event.playDefaultEntityBoundLocal();
    }

    /**
     * Uses get rather than computeIfAbsent, so stopping a sound never creates a player for an
     * entity that never had one.
     */
    private void stopLocomotionSound(TwistedWardenEntity entity) {
        YdlAnimationSoundKeyframePlayer<TwistedWardenEntity> player =
                this.locomotionSoundPlayersById.get(entity.m_19879_());
        if (player != null) {
            player.stop();
        }
    }

    private void stopActionSound(TwistedWardenEntity entity) {
        YdlAnimationSoundKeyframePlayer<TwistedWardenEntity> player =
                this.actionSoundPlayersById.get(entity.m_19879_());
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Drops cached state when the level instance changes, when the tick count goes backwards for a
     * known id, or when a known id is at tick 0 or 1. For example, a record at tick 500 followed
     * by tick 3 means a new entity reused the id. While the tick count stays at 0 or 1, every
     * frame after the first finds a record and clears again.
     */
    private void ydl$resetCachedAnimationStateIfNeeded(TwistedWardenEntity entity) {
        Object levelInstance = entity.m_9236_();
        // Clearing everything also empties lastSeenTickById. Every entity in the new level
        // therefore starts with no previous tick, and neither per-id check fires on its first
        // frame.
        if (this.lastClientLevelInstance != levelInstance) {
            this.ydl$clearAllCachedAnimationState();
            this.lastClientLevelInstance = levelInstance;
        }

        int entityId = entity.m_19879_();
        int previousTick = this.lastSeenTickById.getOrDefault(entityId, -1);
        if (previousTick != -1 && entity.f_19797_ < previousTick) {
            this.ydl$clearCachedAnimationStateFor(entityId);
        }

        if (entity.f_19797_ <= 1 && previousTick != -1) {
            this.ydl$clearCachedAnimationStateFor(entityId);
        }

        // The tick is recorded after the checks, so the next frame compares against this frame's
        // value.
        this.lastSeenTickById.put(entityId, entity.f_19797_);
    }

    /**
     * Every per-entity map is emptied here, and the next lookups rebuild fresh entries lazily.
     */
    private void ydl$clearAllCachedAnimationState() {
        this.animationContextsById.clear();
        this.transitionPlayersById.clear();
        this.locomotionSoundPlayersById.clear();
        this.actionSoundPlayersById.clear();
        this.lastSeenTickById.clear();
    }

    /**
     * Removes one id from all five maps together. Leaving any one of them behind would pair stale
     * state with a new entity.
     */
    private void ydl$clearCachedAnimationStateFor(int entityId) {
        this.animationContextsById.remove(entityId);
        this.transitionPlayersById.remove(entityId);
        this.locomotionSoundPlayersById.remove(entityId);
        this.actionSoundPlayersById.remove(entityId);
        this.lastSeenTickById.remove(entityId);
    }

    /**
     * HierarchicalModel works from this root, and the transition player and resetAll use the same
     * part.
     */
    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    /**
     * These accessors return the live parts rather than copies. Any pose change a caller makes is
     * seen by the next render and by the transition player.
     */
    public ModelPart twistedWarden() {
        return this.Twisted_warden;
    }

    public ModelPart body() {
        return this.body;
    }

    public ModelPart upperMouth() {
        return this.upper_mouth;
    }

    public ModelPart downMouth() {
        return this.down_mouth;
    }

    public ModelPart head() {
        return this.head;
    }

    public ModelPart leftArm() {
        return this.left_arm;
    }

    public ModelPart rightArm() {
        return this.right_arm;
    }

    public ModelPart leftLeg() {
        return this.left_leg;
    }

    public ModelPart rightLeg() {
        return this.right_leg;
    }

    public ModelPart attackTendrilRight() {
        return this.attack_tendril_right;
    }

    public ModelPart attackTendrilLeft() {
        return this.attack_tendril_left;
    }

    public ModelPart stunTendrilRight() {
        return this.stun_tendril_right;
    }

    public ModelPart stunTendrilLeft() {
        return this.stun_tendril_left;
    }

    public ModelPart spinTendrilRight() {
        return this.spin_tendril_right;
    }

    public ModelPart spinTendrilLeft() {
        return this.spin_tendril_left;
    }

    //Renderer Methods
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // While vomiting, record the mouth-center pose so the effect can follow it.
        if (this.ydl$currentRenderedEntity != null
                && this.ydl$currentRenderedEntity.isVomitActive()
                && YdlRenderContext.allowAnimationSideEffects()) {
            // The push and pop keep the mouth transforms out of the main render. The body is then
            // drawn from the caller's pose.
            poseStack.m_85836_();
            this.translateToMouthCenter(poseStack);
            // Captures the pose stack while it sits at the lower-jaw anchor. The vomit effect can
            // then be positioned in that frame.
            TwistedWardenVomitMouthAnchor.capture(this.ydl$currentRenderedEntity, poseStack);
            poseStack.m_85849_();
        }

        // The alpha passed in is multiplied by the death visibility. For example, an alpha of 1.0
        // with a visibility of 0.4 renders at 0.4.
        float deathVisibleAmount = YdlWardenDeathRenderState.visibleAmount();
        this.Twisted_warden.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha * deathVisibleAmount);
    }


    /**
     * Builds the mesh under a root with one child, Twisted_warden, lifted 24 units. Most tendril
     * and mouth pieces have a depth or height of 0, so they are flat sheets. The texture is 512 by
     * 512.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        PartDefinition Twisted_warden = partdefinition.m_171599_("Twisted_warden", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // The legs sit ±19 units to each side of center and hang down from the container.
        Twisted_warden.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(232, 58).m_171488_(-9.5F, -0.5F, -12.5F, 19.0F, 31.0F, 25.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(19.0F, -30.5F, 0.0F));

        Twisted_warden.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(232, 0).m_171488_(-9.5F, -1.0F, -12.5F, 19.0F, 32.0F, 25.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-19.0F, -31.0F, 0.0F));

        PartDefinition body = Twisted_warden.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -22.0F, 0.0F));

        // The upper jaw is one large block plus a narrower block jutting forward. Its pivot sits
        // at the back, near z 24, so rotating it opens the jaw from the rear.
        PartDefinition upper_mouth = body.m_171599_("upper_mouth", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-34.42F, -59.4607F, -47.6046F, 69.0F, 59.0F, 47.0F, new CubeDeformation(0.0F))
                .m_171514_(176, 174).m_171488_(-25.42F, -20.4607F, -63.6046F, 51.0F, 20.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-0.08F, -19.5393F, 24.1046F));

        // Each arm is an empty pivot. Its single child carries the arm box and the thin spikes on
        // top, offset so that the child's origin lands at the arm's base.
        PartDefinition left_arm = upper_mouth.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(38.08F, -49.2107F, -24.3546F));

        left_arm.m_171599_("left_arm_pivot", CubeListBuilder.m_171558_().m_171514_(88, 174).m_171488_(-9.9F, -93.0F, -12.8F, 19.0F, 93.0F, 25.0F, new CubeDeformation(0.0F))
                .m_171514_(234, 241).m_171488_(6.1F, -117.0F, 0.2F, 3.0F, 24.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(176, 241).m_171488_(6.1F, -121.0F, -6.8F, 3.0F, 28.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(252, 241).m_171488_(6.1F, -113.0F, -12.8F, 3.0F, 20.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(252, 267).m_171488_(6.1F, -113.0F, 6.2F, 3.0F, 20.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(6.4F, 82.75F, 0.55F));

        PartDefinition right_arm = upper_mouth.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-38.32F, -49.4607F, -23.8046F));

        right_arm.m_171599_("right_arm_pivot", CubeListBuilder.m_171558_().m_171514_(0, 174).m_171488_(-9.1F, -93.0F, -12.8F, 19.0F, 93.0F, 25.0F, new CubeDeformation(0.0F))
                .m_171514_(216, 241).m_171488_(-9.1F, -118.0F, 0.2F, 3.0F, 25.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(270, 241).m_171488_(-9.1F, -113.0F, -5.8F, 3.0F, 20.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(270, 267).m_171488_(-9.1F, -113.0F, 6.2F, 3.0F, 20.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(196, 241).m_171488_(-9.1F, -121.0F, -12.8F, 3.0F, 28.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-6.0F, 83.0F, 0.0F));

        PartDefinition head = upper_mouth.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(232, 122).m_171488_(-11.5F, -8.5536F, -12.9732F, 23.0F, 18.0F, 21.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -55.9071F, -47.1314F));

        // Each tendril group is an empty pivot on the side of the head. Its numbered children are
        // 45-unit flat sheets with slightly different z offsets.
        PartDefinition attack_tendril_right = head.m_171599_("attack_tendril_right", CubeListBuilder.m_171558_(), PartPose.m_171419_(-11.0F, 1.0714F, -5.6607F));

        attack_tendril_right.m_171599_("attack_tendril_right1", CubeListBuilder.m_171558_().m_171514_(0, 292).m_171488_(-34.5F, -36.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, -0.3125F));

        attack_tendril_right.m_171599_("attack_tendril_right2", CubeListBuilder.m_171558_().m_171514_(0, 440).m_171488_(-34.5F, -36.5F, -0.4F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, 0.1875F));

        attack_tendril_right.m_171599_("attack_tendril_right3", CubeListBuilder.m_171558_().m_171514_(90, 292).m_171488_(-34.5F, -37.5F, 0.2F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, -0.3125F));

        attack_tendril_right.m_171599_("attack_tendril_right4", CubeListBuilder.m_171558_().m_171514_(0, 387).m_171488_(-34.5F, -31.5F, -0.2F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, 0.1875F));

        attack_tendril_right.m_171599_("attack_tendril_right5", CubeListBuilder.m_171558_().m_171514_(90, 390).m_171488_(-34.5F, -36.5F, 0.4F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, -0.3125F));

        attack_tendril_right.m_171599_("attack_tendril_right6", CubeListBuilder.m_171558_().m_171514_(90, 337).m_171488_(-34.5F, -36.5F, 0.0F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, 0.1875F));

        attack_tendril_right.m_171599_("attack_tendril_right7", CubeListBuilder.m_171558_().m_171514_(90, 446).m_171488_(-34.5F, -36.5F, 0.1F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, 0.1875F));

        attack_tendril_right.m_171599_("attack_tendril_right8", CubeListBuilder.m_171558_().m_171514_(0, 337).m_171488_(-34.5F, -36.5F, 0.1F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.125F, 0.1875F));

        // The left groups reuse the right groups' texture regions but are turned by π about Y, so
        // the same sheets are mirrored onto the other side.
        PartDefinition attack_tendril_left = head.m_171599_("attack_tendril_left", CubeListBuilder.m_171558_(), PartPose.m_171423_(11.0F, 0.0714F, -5.6607F, 0.0F, 3.1416F, 0.0F));

        attack_tendril_left.m_171599_("attack_tendril_left1", CubeListBuilder.m_171558_().m_171514_(0, 292).m_171488_(-34.5F, -36.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, -0.3125F));

        attack_tendril_left.m_171599_("attack_tendril_left2", CubeListBuilder.m_171558_().m_171514_(0, 440).m_171488_(-34.5F, -36.5F, -0.4F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, 0.1875F));

        attack_tendril_left.m_171599_("attack_tendril_left3", CubeListBuilder.m_171558_().m_171514_(90, 292).m_171488_(-34.5F, -37.5F, 0.2F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.875F, -0.3125F));

        attack_tendril_left.m_171599_("attack_tendril_left4", CubeListBuilder.m_171558_().m_171514_(0, 387).m_171488_(-34.5F, -31.5F, -0.2F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, 0.1875F));

        attack_tendril_left.m_171599_("attack_tendril_left5", CubeListBuilder.m_171558_().m_171514_(90, 390).m_171488_(-34.5F, -36.5F, 0.4F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, -0.3125F));

        attack_tendril_left.m_171599_("attack_tendril_left6", CubeListBuilder.m_171558_().m_171514_(90, 337).m_171488_(-34.5F, -36.5F, 0.0F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, 0.1875F));

        attack_tendril_left.m_171599_("attack_tendril_left7", CubeListBuilder.m_171558_().m_171514_(90, 446).m_171488_(-34.5F, -36.5F, 0.1F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, 0.1875F));

        attack_tendril_left.m_171599_("attack_tendril_left8", CubeListBuilder.m_171558_().m_171514_(0, 337).m_171488_(-34.5F, -36.5F, 0.1F, 45.0F, 50.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.875F, 0.1875F));

        // The stun sheets step their z offset by 0.1 per layer, from 0.0 to 0.7, so stacked sheets
        // never share one plane.
        PartDefinition stun_tendril_left = head.m_171599_("stun_tendril_left", CubeListBuilder.m_171558_(), PartPose.m_171423_(11.0F, 0.5714F, -5.9732F, 0.0F, 3.1416F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left1", CubeListBuilder.m_171558_().m_171514_(0, 292).m_171488_(-34.5F, -36.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left2", CubeListBuilder.m_171558_().m_171514_(270, 388).m_171488_(-34.5F, -37.5F, 0.1F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left3", CubeListBuilder.m_171558_().m_171514_(270, 341).m_171488_(-34.5F, -36.5F, 0.2F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left4", CubeListBuilder.m_171558_().m_171514_(270, 294).m_171488_(-34.5F, -36.5F, 0.3F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left5", CubeListBuilder.m_171558_().m_171514_(180, 435).m_171488_(-34.5F, -37.5F, 0.4F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left6", CubeListBuilder.m_171558_().m_171514_(180, 388).m_171488_(-34.5F, -37.5F, 0.5F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left7", CubeListBuilder.m_171558_().m_171514_(180, 341).m_171488_(-34.5F, -37.5F, 0.6F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_left.m_171599_("stun_tendril_left8", CubeListBuilder.m_171558_().m_171514_(180, 294).m_171488_(-34.5F, -37.5F, 0.7F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        PartDefinition stun_tendril_right = head.m_171599_("stun_tendril_right", CubeListBuilder.m_171558_(), PartPose.m_171419_(-11.0F, 0.5714F, -5.9732F));

        stun_tendril_right.m_171599_("stun_tendril_right1", CubeListBuilder.m_171558_().m_171514_(0, 292).m_171488_(-34.5F, -36.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right2", CubeListBuilder.m_171558_().m_171514_(270, 388).m_171488_(-34.5F, -37.5F, 0.1F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right3", CubeListBuilder.m_171558_().m_171514_(270, 341).m_171488_(-34.5F, -36.5F, 0.2F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right4", CubeListBuilder.m_171558_().m_171514_(270, 294).m_171488_(-34.5F, -36.5F, 0.3F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right5", CubeListBuilder.m_171558_().m_171514_(180, 435).m_171488_(-34.5F, -37.5F, 0.4F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right6", CubeListBuilder.m_171558_().m_171514_(180, 388).m_171488_(-34.5F, -37.5F, 0.5F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right7", CubeListBuilder.m_171558_().m_171514_(180, 341).m_171488_(-34.5F, -37.5F, 0.6F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        stun_tendril_right.m_171599_("stun_tendril_right8", CubeListBuilder.m_171558_().m_171514_(180, 294).m_171488_(-34.5F, -37.5F, 0.7F, 45.0F, 47.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 1.375F, 0.0F));

        // All spin sheets sit at the group origin with no offset, so the whole group turns as one
        // when its pivot rotates.
        PartDefinition spin_tendril_right = head.m_171599_("spin_tendril_right", CubeListBuilder.m_171558_(), PartPose.m_171419_(-11.0F, -1.0536F, -7.9732F));

        spin_tendril_right.m_171599_("spin_tendril_right1", CubeListBuilder.m_171558_().m_171514_(360, 294).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_right.m_171599_("spin_tendril_right2", CubeListBuilder.m_171558_().m_171514_(360, 339).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_right.m_171599_("spin_tendril_right3", CubeListBuilder.m_171558_().m_171514_(360, 384).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_right.m_171599_("spin_tendril_right4", CubeListBuilder.m_171558_().m_171514_(360, 433).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_right.m_171599_("spin_tendril_right5", CubeListBuilder.m_171558_().m_171514_(321, 49).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_right.m_171599_("spin_tendril_right6", CubeListBuilder.m_171558_().m_171514_(321, 98).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_right.m_171599_("spin_tendril_right7", CubeListBuilder.m_171558_().m_171514_(321, 0).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition spin_tendril_left = head.m_171599_("spin_tendril_left", CubeListBuilder.m_171558_(), PartPose.m_171423_(11.0F, -1.0536F, -7.9732F, 0.0F, 3.1416F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left1", CubeListBuilder.m_171558_().m_171514_(360, 294).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left2", CubeListBuilder.m_171558_().m_171514_(360, 339).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 45.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left3", CubeListBuilder.m_171558_().m_171514_(360, 384).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left4", CubeListBuilder.m_171558_().m_171514_(360, 433).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left5", CubeListBuilder.m_171558_().m_171514_(321, 49).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left6", CubeListBuilder.m_171558_().m_171514_(321, 98).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        spin_tendril_left.m_171599_("spin_tendril_left7", CubeListBuilder.m_171558_().m_171514_(321, 0).m_171488_(-34.5F, -34.5F, 0.0F, 45.0F, 49.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The six upper inner mouth sheets are stacked 0.01 units apart on Y, so overlapping
        // layers do not occupy the same plane.
        upper_mouth.m_171599_("upper_inner_mouth1", CubeListBuilder.m_171558_().m_171514_(333, 92).m_171488_(-33.5F, 0.0F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -0.5407F, -24.1046F));

        upper_mouth.m_171599_("upper_inner_mouth2", CubeListBuilder.m_171558_().m_171514_(333, 47).m_171488_(-33.5F, 0.0F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -0.5307F, -24.1046F));

        upper_mouth.m_171599_("upper_inner_mouth3", CubeListBuilder.m_171558_().m_171514_(333, 0).m_171488_(-33.5F, 0.02F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -0.5407F, -24.1046F));

        upper_mouth.m_171599_("upper_inner_mouth4", CubeListBuilder.m_171558_().m_171514_(243, 242).m_171488_(-33.5F, 0.03F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -0.5407F, -24.1046F));

        upper_mouth.m_171599_("upper_inner_mouth5", CubeListBuilder.m_171558_().m_171514_(275, 194).m_171488_(-33.5F, 0.04F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -0.5407F, -24.1046F));

        upper_mouth.m_171599_("upper_inner_mouth6", CubeListBuilder.m_171558_().m_171514_(275, 147).m_171488_(-33.5F, 0.05F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.08F, -0.5407F, -24.1046F));

        // The lower jaw mirrors the upper jaw, with a wide block and a forward lip, and is pivoted
        // at the back so that it swings downward.
        PartDefinition down_mouth = body.m_171599_("down_mouth", CubeListBuilder.m_171558_().m_171514_(176, 210).m_171488_(-25.5F, 0.0F, -62.75F, 51.0F, 15.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 106).m_171488_(-34.5F, 0.0F, -46.75F, 69.0F, 21.0F, 47.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -20.0F, 23.25F));

        down_mouth.m_171599_("inner_mouth_downward1", CubeListBuilder.m_171558_().m_171514_(275, 147).m_171488_(-33.5F, 0.02F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.11F, -24.22F));

        down_mouth.m_171599_("inner_mouth_downward2", CubeListBuilder.m_171558_().m_171514_(275, 194).m_171488_(-33.5F, 0.03F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.11F, -24.22F));

        down_mouth.m_171599_("inner_mouth_downward3", CubeListBuilder.m_171558_().m_171514_(243, 242).m_171488_(-33.5F, 0.04F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.11F, -24.22F));

        // Lower inner sheets 4 to 6 each sit inside an extra pivot whose child is rotated by -π
        // about Z, which flips the sheet over inside the jaw.
        PartDefinition inner_mouth_downward4 = down_mouth.m_171599_("inner_mouth_downward4", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.11F, -24.22F));

        inner_mouth_downward4.m_171599_("inner_mouth_downward4_r1", CubeListBuilder.m_171558_().m_171514_(333, 0).m_171488_(-33.5F, 0.01F, -22.5F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.04F, 0.0F, 0.0F, 0.0F, -3.1416F));

        PartDefinition inner_mouth_downward5 = down_mouth.m_171599_("inner_mouth_downward5", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.11F, -24.22F));

        inner_mouth_downward5.m_171599_("inner_mouth_downward5_r1", CubeListBuilder.m_171558_().m_171514_(333, 47).m_171488_(-33.5F, 0.01F, -22.49F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.04F, 0.0F, 0.0F, 0.0F, -3.1416F));

        PartDefinition inner_mouth_downward6 = down_mouth.m_171599_("inner_mouth_downward6", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.11F, -24.22F));

        inner_mouth_downward6.m_171599_("inner_mouth_downward6_r1", CubeListBuilder.m_171558_().m_171514_(333, 91).m_171488_(-33.5F, 0.02F, -22.49F, 67.0F, 0.0F, 45.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.04F, 0.0F, 0.0F, 0.0F, -3.1416F));

        // This empty anchor sits on the front face of the lower lip at z -62.75. That is where the
        // lip box begins, and it is the point that translateToMouthCenter ends on.
        down_mouth.m_171599_("middle", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, -62.75F));

        // The 512 by 512 size must match the texture, because the texture offsets above assume
        // this layout.
        return LayerDefinition.m_171565_(meshdefinition, 512, 512);
    }


    // Applies the part transforms from the model root down to the "middle" anchor inside the lower mouth.
    public void translateToMouthCenter(PoseStack poseStack) {
        // The parts must be applied from parent to child in this order so that each transform
        // composes onto its parent's frame. The root part's own pose is not included.
        this.Twisted_warden.m_104299_(poseStack);

        this.body.m_104299_(poseStack);

        this.down_mouth.m_104299_(poseStack);

        this.middle.m_104299_(poseStack);
    }

    /**
     * Exposes the mouth anchor part for callers that need its current pose values.
     */
    public ModelPart middle() {
        return this.middle;
    }
}
