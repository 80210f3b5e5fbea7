/*
 * Builds and animates a humanoid illager-style model for the excavator entity, and exposes helpers
 * that position held items, flame effects and armor on it. The setup method is called once per
 * rendered entity each frame; it picks a pose key from the entity's action id, starts a per-entity
 * transition player, resets every part, and then applies either a keyframed action animation or a
 * blend of idle and walk keyframes. After that it hands the finished pose back to the transition
 * player. Timers, walk weights, transition players and sound players are kept in maps keyed by
 * entity id, because one model object animates every entity passed to it. These maps are wiped
 * when the level object changes or an entity's tick counter goes backwards. The static layer
 * builder defines the part tree whose names the constructor later resolves, so the two must stay
 * in step.
 */
package com.yd2.client.model.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.anim.keyframe.sound.ExcavatorSoundAnimations;
import com.yd2.client.anim.util.BossAnimUtil;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlAnimationSoundKeyframePlayer;
import com.yd2.client.anim.vanilla.YdlAnimationTransitionPlayer;
import com.yd2.client.anim.vanilla.YdlKeyframeAnimations;
import com.yd2.client.anim.vanilla.YdlSoundKeyframeEvent;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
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
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Vector3f;

public final class ExcavatorModel extends HierarchicalModel<ExcavatorEntity> implements ArmedModel {

    /**
     * Registry key under which the layer from createBodyLayer is registered and later baked into
     * the root part passed to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("ydtwo", "excavator"), "main");

    /**
     * Shared zero vector passed to every keyframe call as its scratch or offset argument; it is
     * never written here, so one instance serves all calls.
     */
    private static final Vector3f ZERO = new Vector3f(0.0F, 0.0F, 0.0F);

    // ------------------------------------------------------------------ //
    // Pose slots
    // ------------------------------------------------------------------ //

    private static final int POSE_LOCOMOTION = 0;
    /**
     * Action poses are kept apart from locomotion by an offset, so action id 3 gives key 103 while
     * walking and idling share key 0. Any change of key, including moving from one action straight
     * to another, gives the transition player a new target.
     */
    private static final int POSE_ACTION_BASE = 100; // POSE_ACTION_BASE + actionId

    /** Both locomotion and action-driven changes blend over 10 ticks (0.5 s). */
    private static final float NORMAL_TRANSITION_TICKS = 10.0F;
    /** Action entry and exit use the same 10-tick blend. */
    private static final float ACTION_TRANSITION_TICKS = 10.0F;

    // ------------------------------------------------------------------ //
    // Per-entity runtime state
    // ------------------------------------------------------------------ //

    private Object lastClientLevelInstance;
    /**
     * Last tick count seen per entity id. Together with the level check it is the only signal used
     * to detect a despawned entity whose id was reused.
     */
    private final Int2IntMap lastSeenTickById = new Int2IntOpenHashMap();
    /**
     * Per-entity timing, walk weight and walk clock state used by the locomotion blend; created
     * lazily on first use.
     */
    private final Int2ObjectMap<BossAnimUtil.Context> animationContextsById =
            new Int2ObjectOpenHashMap<>();
    /**
     * Per-entity cross-fade players that smooth jumps between pose keys.
     */
    private final Int2ObjectMap<YdlAnimationTransitionPlayer<ExcavatorEntity>>
            transitionPlayersById = new Int2ObjectOpenHashMap<>();
    /**
     * Walk and action sounds have separate players so each can be stopped on its own when the
     * entity switches between locomotion and an action.
     */
    private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<ExcavatorEntity>>
            locomotionSoundPlayersById = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<YdlAnimationSoundKeyframePlayer<ExcavatorEntity>>
            actionSoundPlayersById = new Int2ObjectOpenHashMap<>();

    // ------------------------------------------------------------------ //
    // Model parts
    // ------------------------------------------------------------------ //

    private final ModelPart root;
    private final ModelPart upperBody;
    private final ModelPart body;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart item;
    private final ModelPart head;
    private final ModelPart nose;
    private final ModelPart flame;
    private final ModelPart hat;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    /**
     * Resolves each named part from the baked tree, following the nesting set up in
     * createBodyLayer; renaming a part there without changing it here breaks construction. The
     * item part hangs under the right arm, and nose and flame hang under the head.
     */
    public ExcavatorModel(ModelPart pRoot) {
        this.root = pRoot;
        this.upperBody = pRoot.m_171324_("upper_body");
        this.body = upperBody.m_171324_("body");
        this.leftArm = upperBody.m_171324_("left_arm");
        this.rightArm = upperBody.m_171324_("right_arm");
        this.item = rightArm.m_171324_("item");
        this.head = upperBody.m_171324_("head");
        this.nose = head.m_171324_("nose");
        this.flame = head.m_171324_("flame");
        this.hat = upperBody.m_171324_("hat");
        this.leftLeg = pRoot.m_171324_("left_leg");
        this.rightLeg = pRoot.m_171324_("right_leg");
    }

    // ================================================================== //
    //  State helpers
    // ================================================================== //

    private BossAnimUtil.Context animationContext(ExcavatorEntity entity) {
        // Each of these four accessors creates the per-entity object on first request and returns
        // the same instance on later frames until the cache is cleared for that id.
        return animationContextsById.computeIfAbsent(
                entity.m_19879_(),
                id -> new BossAnimUtil.Context()
        );
    }

    private YdlAnimationTransitionPlayer<ExcavatorEntity> transitionPlayer(ExcavatorEntity entity) {
        return transitionPlayersById.computeIfAbsent(
                entity.m_19879_(),
                id -> new YdlAnimationTransitionPlayer<>()
        );
    }

    private YdlAnimationSoundKeyframePlayer<ExcavatorEntity> locomotionSoundPlayer(
            ExcavatorEntity entity
    ) {
        return locomotionSoundPlayersById.computeIfAbsent(
                entity.m_19879_(),
                id -> new YdlAnimationSoundKeyframePlayer<>()
        );
    }

    private YdlAnimationSoundKeyframePlayer<ExcavatorEntity> actionSoundPlayer(
            ExcavatorEntity entity
    ) {
        return actionSoundPlayersById.computeIfAbsent(
                entity.m_19879_(),
                id -> new YdlAnimationSoundKeyframePlayer<>()
        );
    }

    // ================================================================== //
    //  setupAnim
    // ================================================================== //

    @Override
    public void m_6973_(
            ExcavatorEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // Must run first so that stale state from another level or a reused entity id is dropped
        // before any player or context is fetched below.
        resetCachedAnimationStateIfNeeded(entity);

        // Read once per frame and passed down. When false, no sound player is handed to the
        // keyframe code and no sound is stopped, so rendering can update the pose without touching
        // audio.
        boolean allowSideEffects = YdlRenderContext.allowAnimationSideEffects();
        BossAnimUtil.Context animationContext = animationContext(entity);
        YdlAnimationTransitionPlayer<ExcavatorEntity> transition = transitionPlayer(entity);

        int actionId = entity.getActionId();
        boolean actionActive = actionId != ExcavatorEntity.ACTION_NONE;
        // Worked case: actionId 5 gives key 105 and the action blend time; ACTION_NONE gives key 0
        // and the normal blend time.
        int poseKey = actionActive ? POSE_ACTION_BASE + actionId : POSE_LOCOMOTION;
        float transitionTicks = actionActive
                ? ACTION_TRANSITION_TICKS
                : NORMAL_TRANSITION_TICKS;

        // The transition player is cleared of skipped parts and started with this frame's key
        // before the parts are reset and animated, and it is applied only after the new pose is
        // fully written. Keep this order when adding steps.
        transition.clearSkippedParts();
        transition.beginFrame(entity, root, poseKey, ageInTicks, transitionTicks);

        // Every part is returned to its rest pose so that animations added with weights below
        // start from a clean state and do not pile up across frames.
        BossAnimUtil.resetAll(root);

        // Fraction of the current tick, clamped to 0..1. Example: ageInTicks 120.4 with tick count
        // 120 gives 0.4; any value outside the range is clamped.
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);

        if (actionActive) {
            setupActionAnimation(entity, actionId, partialTick, netHeadYaw, headPitch, allowSideEffects);
        } else {
            setupLocomotionAnimation(
                    entity,
                    animationContext,
                    limbSwing,
                    limbSwingAmount,
                    ageInTicks,
                    netHeadYaw,
                    headPitch,
                    allowSideEffects
            );
        }

        transition.apply(root, ageInTicks);
    }

    private void setupActionAnimation(
            ExcavatorEntity entity,
            int actionId,
            float partialTick,
            float netHeadYaw,
            float headPitch,
            boolean allowSideEffects
    ) {
        // Entering an action silences the walk sound player, so footsteps from the last walk cycle
        // do not keep playing during the action.
        if (allowSideEffects) {
            stopLocomotionSound(entity);
        }

        YdlAnimationDefinition animation = ExcavatorSoundAnimations.forAction(actionId);
        // Action ids that have no animation leave the model at its reset rest pose, with no head
        // look, before the transition player is applied.
        if (animation == null) {
            return;
        }

        float visualTick = entity.getActionVisualTick(partialTick);
        // Converts ticks to milliseconds at 50 ms per tick. Example: visual tick 20 gives 1000 ms.
        // The entity supplies this tick using partialTick, so action playback follows the entity's
        // own action timer rather than ageInTicks.
        long animationTimeMilliseconds = (long) (visualTick * 50.0F);

        YdlKeyframeAnimations.animate(
                this,
                animation,
                animationTimeMilliseconds,
                1.0F,
                ZERO,
                entity,
                allowSideEffects ? actionSoundPlayer(entity) : null,
                false,
                this::playSoundKeyframe
        );

        // During an action, head tracking is scaled to 35 percent so the keyframed head motion
        // still dominates.
        applyHeadLook(netHeadYaw, headPitch, 0.35F);
    }

    private void setupLocomotionAnimation(
            ExcavatorEntity entity,
            BossAnimUtil.Context context,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            boolean allowSideEffects
    ) {
        // Going back to locomotion stops any action sound still running.
        if (allowSideEffects) {
            stopActionSound(entity);
        }

        // Frame time derived from the stored previous age in the context; it drives the walk clock
        // below.
        float deltaTime = BossAnimUtil.computeDt(context, ageInTicks);

        // Horizontal distance moved since the previous tick, taken from the current and previous X
        // and Z positions. It catches movement that a low limb swing amount would miss.
        double deltaX = entity.m_20185_() - entity.f_19854_;
        double deltaZ = entity.m_20189_() - entity.f_19856_;
        float actualHorizontalSpeed = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

        // Two speed estimates are scaled into 0..1 and the larger wins. Example: limbSwingAmount
        // 0.2 gives 0.45, and a speed of 0.1 blocks per tick gives 0.42, so speed01 is 0.45.
        float speedFromLimbSwing =
                Mth.m_14036_(limbSwingAmount * 2.25F, 0.0F, 1.0F);

        float speedFromPosition =
                Mth.m_14036_(actualHorizontalSpeed * 4.2F, 0.0F, 1.0F);

        float speed01 = Math.max(speedFromLimbSwing, speedFromPosition);

        // An entity riding another entity never counts as moving. Otherwise, either a small limb
        // swing or a small positional change is enough.
        boolean moving =
                !entity.m_20159_()
                        && (limbSwingAmount > 0.015F || actualHorizontalSpeed > 0.0025F);

        // When moving, the target weight has a floor of 0.10, so a very slow crawl still fades the
        // walk in slightly. When not moving, the target is 0.
        float movementTarget =
                moving ? Mth.m_14036_(Math.max(speed01, 0.10F), 0.0F, 1.0F) : 0.0F;

        // Eases the stored walk weight toward the target using the given rate and threshold
        // parameters; the returned raw weight persists in the context between frames.
        float rawWalkWeight = BossAnimUtil.updateWalkWeight(
                context,
                movementTarget,
                0.005F,
                0.28F,
                0.10F,
                false
        );

        // Smoothstep easing of the walk weight
        float smoothWalkWeight = rawWalkWeight * rawWalkWeight * (3.0F - 2.0F * rawWalkWeight);
        float walkWeight = Mth.m_14036_(smoothWalkWeight, 0.0F, 1.0F);
        // Idle and walk weights always sum to 1, so the two layers cross-fade rather than add up.
        float idleWeight = 1.0F - walkWeight;

        // The walk clock advances with frame time scaled by speed, and uses a weight of at least
        // 0.04 so the stride phase keeps moving a little even while the walk is faded out.
        float locomotionClock = BossAnimUtil.updateWalkClock(
                context,
                deltaTime,
                speed01,
                0.65F,
                1.45F,
                0.35F,
                Math.max(rawWalkWeight, 0.04F)
        );

        // Idle plays on ageInTicks, but walk plays on its own speed-scaled clock so that the
        // stride rate follows movement speed.
        long idleTimeMilliseconds = (long) (ageInTicks * 50.0F);
        long walkTimeMilliseconds = (long) (locomotionClock * 50.0F);

        // Layers with a weight of 0.001 or less are skipped entirely instead of being evaluated at
        // near-zero weight.
        if (idleWeight > 0.001F) {
            YdlKeyframeAnimations.animate(
                    this,
                    ExcavatorSoundAnimations.IDLE,
                    idleTimeMilliseconds,
                    idleWeight,
                    ZERO,
                    entity,
                    null,
                    this::playSoundKeyframe
            );
        }

        if (walkWeight > 0.001F) {
            YdlKeyframeAnimations.animate(
                    this,
                    ExcavatorSoundAnimations.WALK,
                    walkTimeMilliseconds,
                    walkWeight,
                    ZERO,
                    entity,
                    allowSideEffects ? locomotionSoundPlayer(entity) : null,
                    false,
                    this::playSoundKeyframe
            );
        } else if (allowSideEffects) {
            stopLocomotionSound(entity);
        }

        // Head look is added at full weight on top of the idle and walk pose.
        applyHeadLook(netHeadYaw, headPitch, 1.0F);
    }

    private void applyHeadLook(float netHeadYaw, float headPitch, float weight) {
        // Yaw is clamped to ±50 degrees and pitch to ±35 degrees, then converted to radians.
        // Example: yaw 80 clamps to 50, which is about 0.873 rad, and with a weight of 0.35 adds
        // about 0.305 rad.
        float yaw = Mth.m_14036_(netHeadYaw, -50.0F, 50.0F) * 0.017453292F;
        float pitch = Mth.m_14036_(headPitch, -35.0F, 35.0F) * 0.017453292F;

        // Added rather than assigned, so the look stacks onto whatever rotation the keyframes
        // already set on the head.
        head.f_104204_ += yaw * weight;
        head.f_104203_ += pitch * weight;
    }

    // ================================================================== //
    //  Sound helpers
    // ================================================================== //

    private void playSoundKeyframe(YdlSoundKeyframeEvent<ExcavatorEntity> event) {
        // Callback for each sound keyframe. It checks the side-effect flag again because it is
        // invoked from inside the keyframe code, and it plays sounds only when the entity's level
        // reports it is client side.
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }

        ExcavatorEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_() == null || !entity.m_9236_().f_46443_) {
            return;
        }

        event.playDefaultEntityBoundLocal();
    }

    private void stopLocomotionSound(ExcavatorEntity entity) {
        // Uses get rather than the creating accessor so that stopping a sound never allocates a
        // player for an entity that never had one.
        YdlAnimationSoundKeyframePlayer<ExcavatorEntity> player =
                locomotionSoundPlayersById.get(entity.m_19879_());
        if (player != null) {
            player.stop();
        }
    }

    private void stopActionSound(ExcavatorEntity entity) {
        YdlAnimationSoundKeyframePlayer<ExcavatorEntity> player =
                actionSoundPlayersById.get(entity.m_19879_());
        if (player != null) {
            player.stop();
        }
    }

    // ================================================================== //
    //  Cache management
    // ================================================================== //

    private void resetCachedAnimationStateIfNeeded(ExcavatorEntity entity) {
        // Each frame records the level instance and the tick count per id; both checks run before
        // the tick is stored.
        Object levelInstance = entity.m_9236_();

        if (lastClientLevelInstance != levelInstance) {
            clearAllCachedAnimationState();
            lastClientLevelInstance = levelInstance;
        }

        int entityId = entity.m_19879_();
        int previousTick = lastSeenTickById.getOrDefault(entityId, -1);

        // A tick count lower than the last one seen means a different entity now holds this id.
        // Example: previously 500, now 3, so the cached state is cleared.
        if (previousTick != -1 && entity.f_19797_ < previousTick) {
            clearCachedAnimationStateFor(entityId);
        }

        // A freshly spawned entity at tick 0 or 1 with an existing record is also reset. This
        // covers reuse where the new count is not lower, for example when the last one seen was
        // also 1.
        if (entity.f_19797_ <= 1 && previousTick != -1) {
            clearCachedAnimationStateFor(entityId);
        }

        // Stored after any clearing, so the record survives the removal that
        // clearCachedAnimationStateFor makes to this map.
        lastSeenTickById.put(entityId, entity.f_19797_);
    }

    /**
     * Clears all five maps together so that no entity keeps a context without its players, or a
     * tick record without state.
     */
    private void clearAllCachedAnimationState() {
        animationContextsById.clear();
        transitionPlayersById.clear();
        locomotionSoundPlayersById.clear();
        actionSoundPlayersById.clear();
        lastSeenTickById.clear();
    }

    /**
     * Removes one entity's state from the same five maps; the next frame rebuilds it lazily from
     * scratch.
     */
    private void clearCachedAnimationStateFor(int entityId) {
        animationContextsById.remove(entityId);
        transitionPlayersById.remove(entityId);
        locomotionSoundPlayersById.remove(entityId);
        actionSoundPlayersById.remove(entityId);
        lastSeenTickById.remove(entityId);
    }

    // ================================================================== //
    //  Rendering
    // ================================================================== //

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6002_(HumanoidArm pSide, PoseStack pPoseStack) {
        // Applies the upper body transform, then the chosen arm's transform; for the right side it
        // also applies the item child so held items sit at its pivot.
        this.upperBody.m_104299_(pPoseStack);

        if (pSide == HumanoidArm.RIGHT) {
            this.rightArm.m_104299_(pPoseStack);
            this.item.m_104299_(pPoseStack);
        } else {
            this.leftArm.m_104299_(pPoseStack);
        }
    }

    @Override
    public void m_7695_(
            PoseStack pPoseStack,
            VertexConsumer pBuffer,
            int pPackedLight,
            int pPackedOverlay,
            float pRed,
            float pGreen,
            float pBlue,
            float pAlpha
    ) {
        // Renders the whole part tree from the root with the given light, overlay and color.
        this.root.m_104306_(
                pPoseStack,
                pBuffer,
                pPackedLight,
                pPackedOverlay,
                pRed,
                pGreen,
                pBlue,
                pAlpha
        );
    }

    // ================================================================== //
    //  Layer definition
    // ================================================================== //

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The upper body pivot sits at y = 12, the hip line. Its children are offset by -12 or
        // -10, so body and head end up at y = 0 and the arms at y = 2, the usual humanoid
        // positions.
        PartDefinition upper_body = partdefinition.m_171599_(
                "upper_body",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F)
        );

        // The body holds four boxes: the torso, two rear boxes behind it, and a taller 8×20×6 box
        // grown by 0.5 on every side that hangs down over the legs.
        PartDefinition body = upper_body.m_171599_(
                "body",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 20)
                        .m_171488_(
                                -4.0F,
                                0.0F,
                                -3.0F,
                                8.0F,
                                12.0F,
                                6.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171514_(44, 30)
                        .m_171488_(
                                -6.0F,
                                0.0F,
                                3.0F,
                                12.0F,
                                4.0F,
                                4.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171514_(16, 64)
                        .m_171488_(
                                -5.0F,
                                4.0F,
                                3.0F,
                                10.0F,
                                7.0F,
                                4.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171514_(0, 38)
                        .m_171488_(
                                -4.0F,
                                0.0F,
                                -3.0F,
                                8.0F,
                                20.0F,
                                6.0F,
                                new CubeDeformation(0.5F)
                        ),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F)
        );

        // Extra chest box placed with a forward tilt of 0.2705 rad, about 15.5 degrees, and grown
        // by 0.52 so it sits just outside the 0.5 outer box.
        body.m_171599_(
                "chestbottom_r1",
                CubeListBuilder.m_171558_()
                        .m_171514_(2, 82)
                        .m_171488_(
                                -5.0F,
                                -6.15F,
                                0.7F,
                                8.0F,
                                5.0F,
                                6.0F,
                                new CubeDeformation(0.52F)
                        ),
                PartPose.m_171423_(
                        1.0F,
                        7.75F,
                        -4.0F,
                        0.2705F,
                        0.0F,
                        0.0F
                )
        );

        // The left arm reuses the right arm's texture offsets with its boxes mirrored, and its box
        // starts at x = -1 instead of -3 so that it extends outward from its pivot at x = 5.
        upper_body.m_171599_(
                "left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 46)
                        .m_171480_()
                        .m_171488_(
                                -1.0F,
                                -2.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171555_(false)
                        .m_171514_(58, 46)
                        .m_171480_()
                        .m_171488_(
                                -1.0F,
                                -2.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.25F)
                        )
                        .m_171555_(false),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F)
        );

        PartDefinition right_arm = upper_body.m_171599_(
                "right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 46)
                        .m_171488_(
                                -3.0F,
                                -2.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171514_(58, 46)
                        .m_171488_(
                                -3.0F,
                                -2.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.25F)
                        ),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F)
        );

        // Empty anchor part under the right arm; translateToHand ends here for the right side.
        right_arm.m_171599_(
                "item",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-0.5F, 8.5F, 0.0F)
        );

        // The head has a base box, an outer box grown by 0.3 that uses texture offset 41,0, and a
        // small 2×5×2 box rising above the front of the head.
        PartDefinition head = upper_body.m_171599_(
                "head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(
                                -4.0F,
                                -10.0F,
                                -4.0F,
                                8.0F,
                                10.0F,
                                8.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171514_(41, 0)
                        .m_171488_(
                                -4.0F,
                                -10.0F,
                                -4.0F,
                                8.0F,
                                10.0F,
                                8.0F,
                                new CubeDeformation(0.3F)
                        )
                        .m_171514_(33, 6)
                        .m_171488_(
                                -1.0F,
                                -12.3F,
                                -6.0F,
                                2.0F,
                                5.0F,
                                2.0F,
                                new CubeDeformation(0.1F)
                        ),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F)
        );

        head.m_171599_(
                "nose",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 0)
                        .m_171488_(
                                -1.0F,
                                -1.0F,
                                -6.0F,
                                2.0F,
                                4.0F,
                                2.0F,
                                new CubeDeformation(0.0F)
                        ),
                PartPose.m_171419_(0.0F, -2.0F, 0.0F)
        );

        // Empty part above the front of the head used only as an anchor by translateToFlame.
        head.m_171599_(
                "flame",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, -13.3F, -5.0F)
        );

        // Empty part offset back down by 12, so it sits at the root's origin level;
        // copyPoseToArmorModel does not read it.
        upper_body.m_171599_(
                "hat",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F)
        );

        // Legs hang from the root at y = 12, not from the upper body, so upper body animation does
        // not move them; each leg has a base box and an outer box grown by 0.25.
        partdefinition.m_171599_(
                "left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 22)
                        .m_171480_()
                        .m_171488_(
                                -2.0F,
                                0.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171555_(false)
                        .m_171514_(0, 63)
                        .m_171480_()
                        .m_171488_(
                                -2.0F,
                                0.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.25F)
                        )
                        .m_171555_(false),
                PartPose.m_171419_(2.0F, 12.0F, 0.0F)
        );

        partdefinition.m_171599_(
                "right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 22)
                        .m_171488_(
                                -2.0F,
                                0.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.0F)
                        )
                        .m_171514_(0, 63)
                        .m_171488_(
                                -2.0F,
                                0.0F,
                                -2.0F,
                                4.0F,
                                12.0F,
                                4.0F,
                                new CubeDeformation(0.25F)
                        ),
                PartPose.m_171419_(-2.0F, 12.0F, 0.0F)
        );

        // The texture sheet is 164 by 164 pixels, and every texture offset above must fit within
        // it.
        return LayerDefinition.m_171565_(meshdefinition, 164, 164);
    }

    /**
     * Applies transforms down the root, upper body, head and flame chain in the same
     * parent-to-child order as the tree, so that effects follow head movement.
     */
    public void translateToFlame(PoseStack pPoseStack) {
        root.m_104299_(pPoseStack);
        upperBody.m_104299_(pPoseStack);
        head.m_104299_(pPoseStack);
        flame.m_104299_(pPoseStack);
    }

    /**
     * Copies the current pose from this model onto a vanilla HumanoidModel
     * used for armor rendering.
     *
     * <p>Upper-body parts are shifted down by 12 units to compensate for the
     * upper_body pivot; legs are copied without offset. Rotations are copied
     * as-is and every target part is made visible.
     */
    public void copyPoseToArmorModel(HumanoidModel<ExcavatorEntity> armorModel) {
        // Adding 12 to y puts back the -12 pivot offset of the upper body, because the armor model
        // has no upper body parent. Example: a resting head at y = -12 ends up at 0, the vanilla
        // rest position. The arms at -10 end up at 2.
        copyPartPose(head, armorModel.f_102808_, 0.0F, 12.0F, 0.0F);
        copyPartPose(body, armorModel.f_102810_, 0.0F, 12.0F, 0.0F);
        copyPartPose(leftArm, armorModel.f_102812_, 0.0F, 12.0F, 0.0F);
        copyPartPose(rightArm, armorModel.f_102811_, 0.0F, 12.0F, 0.0F);
        copyPartPose(leftLeg, armorModel.f_102814_, 0.0F, 0.0F, 0.0F);
        copyPartPose(rightLeg, armorModel.f_102813_, 0.0F, 0.0F, 0.0F);

        // Hat follows head
        armorModel.f_102809_.m_104315_(armorModel.f_102808_);
    }

    private static void copyPartPose(
            ModelPart source,
            ModelPart target,
            float offsetX,
            float offsetY,
            float offsetZ
    ) {
        // Position is copied with the offset, and all three rotations are copied unchanged. Any
        // translation or rotation from the upper body itself is not carried over.
        target.f_104200_ = source.f_104200_ + offsetX;
        target.f_104201_ = source.f_104201_ + offsetY;
        target.f_104202_ = source.f_104202_ + offsetZ;

        target.f_104203_ = source.f_104203_;
        target.f_104204_ = source.f_104204_;
        target.f_104205_ = source.f_104205_;

        // Forces the target visible, so a part that was hidden for some earlier render is shown
        // again.
        target.f_104207_ = true;
    }

    public void translateToUpperBodyArmor(PoseStack pPoseStack) {
        root.m_104299_(pPoseStack);
        upperBody.m_104299_(pPoseStack);
        // -0.75 blocks equals -12 pixel units at 16 units per block, matching the body's -12
        // offset under the upper body pivot.
        pPoseStack.m_85837_(0.0D, -0.75D, 0.0D);
    }

    public void translateToLegArmor(PoseStack pPoseStack) {
        // Legs are children of the root, so only the root transform is needed before leg armor is
        // drawn.
        root.m_104299_(pPoseStack);
    }
}
