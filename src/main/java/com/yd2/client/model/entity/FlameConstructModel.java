/*
 * Animates and renders a small boss-style construct model, keeping per-entity animation state in
 * maps keyed by entity id so one shared model instance can pose many entities. Each frame, the
 * pose setup first drops stale state, then picks a pose key (dormant, action or locomotion) for
 * the transition player. It then clears the parts, layers keyframe animations and head look,
 * blends with the transition, and finally chooses which face is shown. Sound keyframe players run
 * only when the render context allows side effects. A separate glow pass redraws the legs and head
 * using the pose left by the last setup.
 */
package com.yd2.client.model.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.anim.keyframe.sound.FlameConstructSoundAnimations;
import com.yd2.client.anim.util.BossAnimUtil;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlAnimationSoundKeyframePlayer;
import com.yd2.client.anim.vanilla.YdlAnimationTransitionPlayer;
import com.yd2.client.anim.vanilla.YdlKeyframeAnimations;
import com.yd2.client.anim.vanilla.YdlSoundKeyframeEvent;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.entity.mob.construct.FlameConstructEntity;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class FlameConstructModel extends HierarchicalModel<FlameConstructEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("ydtwo", "flame_construct"), "main");
    /**
     * Shared, never-written vector passed to every keyframe animation call.
     */
    private static final Vector3f ZERO = new Vector3f();
    /**
     * Pose keys handed to the transition player; actions are offset by 100 so any action id from 0
     * to 99 cannot collide with the two fixed keys.
     */
    private static final int POSE_LOCOMOTION = 0;
    private static final int POSE_DORMANT = 1;
    private static final int POSE_ACTION_BASE = 100;
    /**
     * Length passed to the transition player when the pose key changes.
     */
    private static final float TRANSITION_TICKS = 6.0F;

    /**
     * Level seen on the previous setup; a different instance means every cached entry is stale.
     */
    private Object lastClientLevelInstance;
    /**
     * Last tick count seen per entity id, used to notice an id whose tick count went backwards.
     */
    private final Int2IntMap lastSeenTickById = new Int2IntOpenHashMap();

    /**
     * Each map below is filled lazily by computeIfAbsent and emptied by the two clear methods,
     * which must be kept in step when a map is added.
     */
    private final Int2ObjectMap<BossAnimUtil.Context> animationContextsById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationTransitionPlayer<FlameConstructEntity>> transitionPlayersById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<FlameConstructEntity>> locomotionSoundPlayersById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<FlameConstructEntity>> actionSoundPlayersById = new Int2ObjectOpenHashMap<>();
    /**
     * Breath phase (0, 1 or 2) last animated per entity; a missing entry reads as -1 so the first
     * breath frame always counts as a phase change.
     */
    private final Int2IntMap lastBreathPhaseById = new Int2IntOpenHashMap();

    private final ModelPart root;
    private final ModelPart all;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart top;
    private final ModelPart normalFace;
    private final ModelPart chargedFace;
    private final ModelPart rightLeg;
    private final ModelPart rightLeg2;
    private final ModelPart leftLeg1;
    private final ModelPart leftLeg2;

    /**
     * Looks up every named part once; the names must match those built in createBodyLayer, or
     * construction fails.
     */
    public FlameConstructModel(final ModelPart root) {
        this.root = root;
        this.all = root.m_171324_("all");
        this.body = this.all.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.top = this.head.m_171324_("top");
        this.normalFace = this.head.m_171324_("normal_face");
        this.chargedFace = this.head.m_171324_("charged_face");
        this.rightLeg = this.all.m_171324_("right_leg");
        this.rightLeg2 = this.all.m_171324_("right_leg2");
        this.leftLeg1 = this.all.m_171324_("left_leg1");
        this.leftLeg2 = this.all.m_171324_("left_leg2");
    }

    /**
     * Per-frame pose setup. The order matters: stale state is cleared, the transition frame
     * begins, the parts are reset, animations are layered, the transition is applied, then face
     * visibility is set last so neither step can override it.
     */
    @Override
    public void m_6973_(final FlameConstructEntity entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // Must run before any per-entity lookup, or contexts belonging to a previous level or
        // entity would be reused.
        this.resetCachedAnimationStateIfNeeded(entity);
        boolean allowSideEffects = YdlRenderContext.allowAnimationSideEffects();
        BossAnimUtil.Context ctx = this.animationContext(entity);
        YdlAnimationTransitionPlayer<FlameConstructEntity> transition = this.transitionPlayer(entity);

        // Dormancy outranks any action; for example an action id of 3 while awake gives pose key
        // 103.
        int action = entity.getActionId();
        int poseKey;
        if (entity.isDormant()) {
            poseKey = POSE_DORMANT;
        } else if (action != FlameConstructEntity.ACTION_NONE) {
            poseKey = POSE_ACTION_BASE + action;
        } else {
            poseKey = POSE_LOCOMOTION;
        }

        // beginFrame is called while the parts still hold the previous frame's pose, because
        // resetAll only runs afterwards.
        transition.clearSkippedParts();
        transition.beginFrame(entity, this.root, poseKey, ageInTicks, TRANSITION_TICKS);

        BossAnimUtil.resetAll(this.root);

        // Fraction of the current tick; for example ageInTicks 120.4 with a tick count of 120
        // gives 0.4, clamped to the range 0 to 1.
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);

        // Each branch stops the sound player of the branches it replaces, so a walk or action
        // sound does not keep running after the state changes.
        if (entity.isDormant()) {
            stopActionSound(entity);
            stopLocomotionSound(entity);
            // Ticks become milliseconds at 50 ms per tick, so 2.5 ticks gives 125 ms; no sound
            // player is passed, so the asleep loop never plays keyframe sounds.
            this.animate(entity, FlameConstructSoundAnimations.ASLEEP, (long) (ageInTicks * 50.0F), 1.0F, null, allowSideEffects);
        } else if (action != FlameConstructEntity.ACTION_NONE) {
            stopLocomotionSound(entity);
            this.setupActionAnimation(entity, action, partialTick, netHeadYaw, headPitch, allowSideEffects);
        } else {
            stopActionSound(entity);
            this.setupLocomotionAnimation(entity, ctx, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, allowSideEffects);
        }

        // Runs after every animation call so it acts on this frame's finished pose.
        transition.apply(this.root, ageInTicks);

        // The two faces share one position, and only one is visible at a time.
        boolean charged = entity.isChargedVisual();
        this.normalFace.f_104207_ = !charged;
        this.chargedFace.f_104207_ = charged;
    }

    /**
     * Plays the animation for the current action at the entity's visual tick and then adds head
     * look. Action ids not matched below get only head look on the reset pose.
     */
    private void setupActionAnimation(FlameConstructEntity entity, int action, float partialTick, float netHeadYaw, float headPitch, boolean allowSideEffects) {
        float visualTick = entity.getActionVisualTick(partialTick);

        if (action == FlameConstructEntity.ACTION_AWAKEN) {
            animateAction(entity, FlameConstructSoundAnimations.AWAKEN, visualTick, allowSideEffects);
        } else if (action == FlameConstructEntity.ACTION_SLEEP) {
            animateAction(entity, FlameConstructSoundAnimations.SLEEP, visualTick, allowSideEffects);
        } else if (action == FlameConstructEntity.ACTION_DETONATE) {
            animateAction(entity, FlameConstructSoundAnimations.DETONATE, visualTick, allowSideEffects);
        } else if (action == FlameConstructEntity.ACTION_BREATHE) {
            this.setupBreathAnimation(entity, visualTick, allowSideEffects);
        }

        // Breathing keeps stronger head tracking (45%) than the other actions (20%).
        if (action == FlameConstructEntity.ACTION_BREATHE) {
            applyHeadLook(netHeadYaw, headPitch, 0.45F);
        } else {
            applyHeadLook(netHeadYaw, headPitch, 0.20F);
        }
    }

    /**
     * Splits one breathe action into start, loop and done clips by visual tick, rebasing the tick
     * to each clip's start. For example, with a loop start of 20, visual tick 27 plays the loop at
     * tick 7.
     */
    private void setupBreathAnimation(FlameConstructEntity entity, float visualTick, boolean allowSideEffects) {
        int phase;
        YdlAnimationDefinition animation;
        float animationTick;

        if (visualTick < FlameConstructEntity.BREATHE_LOOP_START_TICK) {
            phase = 0;
            animation = FlameConstructSoundAnimations.BREATHE_START;
            animationTick = visualTick;
        } else if (visualTick < FlameConstructEntity.BREATHE_LOOP_END_TICK) {
            phase = 1;
            animation = FlameConstructSoundAnimations.BREATHE_LOOP;
            animationTick = visualTick - FlameConstructEntity.BREATHE_LOOP_START_TICK;
        } else {
            phase = 2;
            animation = FlameConstructSoundAnimations.BREATHE_DONE;
            animationTick = visualTick - FlameConstructEntity.BREATHE_LOOP_END_TICK;
        }

        // Phase bookkeeping happens even when side effects are off, so a later frame does not
        // treat an old change as new.
        int entityId = entity.m_19879_();
        int previousPhase = this.lastBreathPhaseById.getOrDefault(entityId, -1);
        if (previousPhase != phase) {
            // Stopping the shared action sound player at a phase boundary keeps sounds from the
            // previous clip from carrying into the next one.
            if (allowSideEffects) {
                YdlAnimationSoundKeyframePlayer<FlameConstructEntity> player = this.actionSoundPlayersById.get(entityId);
                if (player != null) {
                    player.stop();
                }
            }
            this.lastBreathPhaseById.put(entityId, phase);
        }

        animateAction(entity, animation, animationTick, allowSideEffects);
    }

    /**
     * Ticks become milliseconds at 50 ms per tick; without side effects a null sound player is
     * passed and no player is created.
     */
    private void animateAction(FlameConstructEntity entity, YdlAnimationDefinition animation, float visualTick, boolean allowSideEffects) {
        this.animate(entity, animation, (long) (visualTick * 50.0F), 1.0F, allowSideEffects ? this.actionSoundPlayer(entity) : null, allowSideEffects);
    }

    /**
     * Blends idle and walk or run by a smoothed movement weight, and drives the walk clip from its
     * own clock in the context rather than from age, so gait speed follows movement.
     */
    private void setupLocomotionAnimation(FlameConstructEntity entity, BossAnimUtil.Context ctx, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, boolean allowSideEffects) {
        float dt = BossAnimUtil.computeDt(ctx, ageInTicks);

        // Horizontal distance moved since the previous tick, from current minus previous X and Z.
        double dx = entity.m_20185_() - entity.f_19854_;
        double dz = entity.m_20189_() - entity.f_19856_;
        float actualSpeed = (float) Math.sqrt(dx * dx + dz * dz);
        // Takes the larger of the two speed estimates; limbSwingAmount 0.3 gives 0.6 and
        // actualSpeed 0.1 gives 0.5, so speed01 is 0.6.
        float speed01 = Math.max(Mth.m_14036_(limbSwingAmount * 2.0F, 0.0F, 1.0F), Mth.m_14036_(actualSpeed * 5.0F, 0.0F, 1.0F));
        // Either a real position change or limb swing marks movement, so movement is still caught
        // when one estimate stays near zero.
        boolean moving = actualSpeed > 0.0025F || limbSwingAmount > 0.015F;
        boolean running = moving && entity.m_5912_() && entity.m_5448_() != null;

        // A moving entity aims for at least 0.10 weight, so slow movement still shows some walk.
        float movementTarget = moving ? Math.max(0.10F, speed01) : 0.0F;
        float rawMoveWeight = BossAnimUtil.updateWalkWeight(ctx, movementTarget, 0.005F, 0.24F, 0.10F, false);
        // Smoothstep easing: a raw weight of 0.5 stays 0.5, while 0.25 becomes 0.15625, softening
        // both ends of the blend.
        float moveWeight = rawMoveWeight * rawMoveWeight * (3.0F - 2.0F * rawMoveWeight);
        moveWeight = Mth.m_14036_(moveWeight, 0.0F, 1.0F);
        float idleWeight = 1.0F - moveWeight;
        // The last argument is kept at 0.04 or more, so the clock is never passed a zero weight.
        float locomotionClock = BossAnimUtil.updateWalkClock(ctx, dt, speed01, 0.65F, running ? 1.35F : 1.05F, 0.35F, Math.max(rawMoveWeight, 0.04F));

        // Weights at or below 0.001 skip their clip entirely; idle and move weights always sum to
        // 1.
        if (idleWeight > 0.001F) {
            this.animate(entity, FlameConstructSoundAnimations.IDLE, (long) (ageInTicks * 50.0F), idleWeight, null, allowSideEffects);
        }
        if (moveWeight > 0.001F) {
            this.animate(entity, running ? FlameConstructSoundAnimations.RUN : FlameConstructSoundAnimations.WALK, (long) (locomotionClock * 50.0F), moveWeight, allowSideEffects ? this.locomotionSoundPlayer(entity) : null, allowSideEffects);
        } else {
            stopLocomotionSound(entity);
        }

        // Full head look applies only in locomotion; dormant frames get none.
        applyHeadLook(netHeadYaw, headPitch, 1.0F);
    }

    /**
     * The allowSideEffects argument is not forwarded; sound is gated by whether soundPlayer is
     * null and again inside playSoundKeyframe.
     */
    private void animate(FlameConstructEntity entity, YdlAnimationDefinition animation, long milliseconds, float weight, YdlAnimationSoundKeyframePlayer<FlameConstructEntity> soundPlayer, boolean allowSideEffects) {
        YdlKeyframeAnimations.animate(this, animation, milliseconds, weight, ZERO, entity, soundPlayer, false, this::playSoundKeyframe);
    }

    /**
     * Adds to whatever the animations set, in radians, with yaw clamped to ±45° and pitch to ±35°;
     * yaw 60 at weight 0.45 adds 45 × π/180 × 0.45 ≈ 0.353.
     */
    private void applyHeadLook(float netHeadYaw, float headPitch, float weight) {
        this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -45.0F, 45.0F) * ((float) Math.PI / 180.0F) * weight;
        this.head.f_104203_ += Mth.m_14036_(headPitch, -35.0F, 35.0F) * ((float) Math.PI / 180.0F) * weight;
    }

    /**
     * Rechecks the render context at fire time and plays only for an entity whose level has its
     * f_46443_ flag set.
     */
    private void playSoundKeyframe(final YdlSoundKeyframeEvent<FlameConstructEntity> event) {
        if (!YdlRenderContext.allowAnimationSideEffects()) return;
        FlameConstructEntity entity = event.getEntity();
        if (entity == null || !entity.m_9236_().f_46443_) return;
        event.playDefaultEntityBoundLocal();
    }

    /**
     * Each lazy getter below creates its object on first use for an entity id and reuses it until
     * the id is cleared.
     */
    private BossAnimUtil.Context animationContext(FlameConstructEntity entity) {
        return this.animationContextsById.computeIfAbsent(entity.m_19879_(), ignored -> new BossAnimUtil.Context());
    }

    private YdlAnimationTransitionPlayer<FlameConstructEntity> transitionPlayer(FlameConstructEntity entity) {
        return this.transitionPlayersById.computeIfAbsent(entity.m_19879_(), ignored -> new YdlAnimationTransitionPlayer<>());
    }

    private YdlAnimationSoundKeyframePlayer<FlameConstructEntity> locomotionSoundPlayer(FlameConstructEntity entity) {
        return this.locomotionSoundPlayersById.computeIfAbsent(entity.m_19879_(), ignored -> new YdlAnimationSoundKeyframePlayer<>());
    }

    private YdlAnimationSoundKeyframePlayer<FlameConstructEntity> actionSoundPlayer(FlameConstructEntity entity) {
        return this.actionSoundPlayersById.computeIfAbsent(entity.m_19879_(), ignored -> new YdlAnimationSoundKeyframePlayer<>());
    }

    /**
     * Only stops an existing player and never creates one, so calling this for an entity without
     * sounds does nothing.
     */
    private void stopLocomotionSound(FlameConstructEntity entity) {
        YdlAnimationSoundKeyframePlayer<FlameConstructEntity> player = this.locomotionSoundPlayersById.get(entity.m_19879_());
        if (player != null) player.stop();
    }

    private void stopActionSound(FlameConstructEntity entity) {
        YdlAnimationSoundKeyframePlayer<FlameConstructEntity> player = this.actionSoundPlayersById.get(entity.m_19879_());
        if (player != null) player.stop();
        // Forgetting the phase makes the next breathe action start with a fresh phase change.
        this.lastBreathPhaseById.remove(entity.m_19879_());
    }

    /**
     * Any level instance change clears everything. A tick count lower than the last seen one for
     * the same id clears only that id; for example 5 after 300. A first sighting (-1) never
     * clears.
     */
    private void resetCachedAnimationStateIfNeeded(FlameConstructEntity entity) {
        Object level = entity.m_9236_();
        if (this.lastClientLevelInstance != level) {
            this.clearAllCachedAnimationState();
            this.lastClientLevelInstance = level;
        }

        int id = entity.m_19879_();
        int previousTick = this.lastSeenTickById.getOrDefault(id, -1);
        if (previousTick != -1 && entity.f_19797_ < previousTick) {
            this.clearCachedAnimationStateFor(id);
        }
        this.lastSeenTickById.put(id, entity.f_19797_);
    }

    /**
     * Also empties lastSeenTickById, so every entity is treated as newly seen afterwards.
     */
    private void clearAllCachedAnimationState() {
        this.animationContextsById.clear();
        this.transitionPlayersById.clear();
        this.locomotionSoundPlayersById.clear();
        this.actionSoundPlayersById.clear();
        this.lastBreathPhaseById.clear();
        this.lastSeenTickById.clear();
    }

    private void clearCachedAnimationStateFor(int id) {
        this.animationContextsById.remove(id);
        this.transitionPlayersById.remove(id);
        this.locomotionSoundPlayersById.remove(id);
        this.actionSoundPlayersById.remove(id);
        this.lastBreathPhaseById.remove(id);
        this.lastSeenTickById.remove(id);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.root.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Builds the mesh on a 64×64 texture: a root offset 22 units down, a body, a head with four
     * flat angled side planes, a top, two face planes and four legs at the ±4 corners. The part
     * names must match the lookups in the constructor.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        PartDefinition all = partdefinition.m_171599_("all", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        PartDefinition body = all.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171488_(-6.0F, -7.0F, -6.0F, 12.0F, 7.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 42).m_171488_(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -7.0F, 0.0F));
        // The four side planes share one texture region and differ only in pivot and rotation
        // (radians), placing one on each side of the head.
        head.m_171599_("cube_r1", CubeListBuilder.m_171558_().m_171514_(40, 45).m_171488_(-6.0F, -12.5F, 0.0F, 12.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(6.0F, -5.5F, 0.0F, 0.0F, -1.5708F, -0.5672F));
        head.m_171599_("cube_r2", CubeListBuilder.m_171558_().m_171514_(40, 45).m_171488_(-6.0F, -12.5F, 0.0F, 12.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-6.0F, -5.5F, 0.0F, 0.0F, -1.5708F, 0.5672F));
        head.m_171599_("cube_r3", CubeListBuilder.m_171558_().m_171514_(40, 45).m_171488_(-6.0F, -12.5F, 0.0F, 12.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -5.5F, 6.0F, 0.5672F, 0.0F, 0.0F));
        head.m_171599_("cube_r4", CubeListBuilder.m_171558_().m_171514_(40, 45).m_171488_(-6.0F, -12.5F, 0.0F, 12.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -5.5F, -6.0F, -0.5672F, 0.0F, 0.0F));
        head.m_171599_("top", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-6.5F, -9.7F, -7.5F, 13.0F, 10.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -5.0F, 1.0F));
        head.m_171599_("normal_face", CubeListBuilder.m_171558_().m_171514_(39, 0).m_171488_(-5.0F, -2.5F, 0.0F, 10.0F, 5.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -2.5F, -5.0F));
        // Uses the texture row below normal_face and sits 0.02 units in front of it at the same
        // pivot.
        head.m_171599_("charged_face", CubeListBuilder.m_171558_().m_171514_(39, 5).m_171488_(-5.0F, -2.5F, -0.02F, 10.0F, 5.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -2.5F, -5.0F));
        // All four legs share one 2×4×2 texture region.
        all.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(48, 23).m_171488_(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-4.0F, 0.0F, -4.0F));
        all.m_171599_("right_leg2", CubeListBuilder.m_171558_().m_171514_(48, 23).m_171488_(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-4.0F, 0.0F, 4.0F));
        all.m_171599_("left_leg1", CubeListBuilder.m_171558_().m_171514_(48, 23).m_171488_(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(4.0F, 0.0F, -4.0F));
        all.m_171599_("left_leg2", CubeListBuilder.m_171558_().m_171514_(48, 23).m_171488_(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(4.0F, 0.0F, 4.0F));
        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    /**
     * Redraws the legs and the head (with its child parts except top) at full white color over the
     * current poses, so it is meant to run after pose setup. The body box itself is not drawn
     * here, only its transform is applied.
     */
    public void renderFieryGlowParts(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        // The outer push covers the root and all transforms that the legs need; the inner push
        // adds the body transform for the head, and both are popped at the end.
        poseStack.m_85836_();
        this.root.m_104299_(poseStack);
        this.all.m_104299_(poseStack);

        this.rightLeg.m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        this.rightLeg2.m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        this.leftLeg1.m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        this.leftLeg2.m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);

        poseStack.m_85836_();
        this.body.m_104299_(poseStack);

        // Hides top only for this draw and restores its earlier visibility, so the normal render
        // is unaffected.
        boolean previousTopVisibility = this.top.f_104207_;
        this.top.f_104207_ = false;
        this.head.m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        this.top.f_104207_ = previousTopVisibility;

        poseStack.m_85849_();
        poseStack.m_85849_();
    }
}
