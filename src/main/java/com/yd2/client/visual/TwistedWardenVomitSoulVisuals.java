/*
 * Draws client-side ribbons of glowing souls that converge on each living Twisted Warden near the
 * player while its vomit action runs. On each AFTER_PARTICLES render pass, onRenderLevel finds the
 * bosses and keeps a Tracker per entity id. The Tracker spots the start of an action and builds a
 * seeded SoulEffect of twenty SoulPaths, and every soul whose time window holds the current action
 * time is drawn. A soul's position comes from pathPosition at its movement progress, its tangent
 * from a finite difference of that path, and its tail from re-evaluating the path at earlier ages.
 * All quads go camera-relative into one custom RenderType, glow pass before core, and the batch is
 * ended once per frame.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenVomitSoulVisuals {
    /**
     * Reference direction for building the ribbon width axis at right angles to the travel
     * tangent.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final ResourceLocation SOUL_TEXTURE = new ResourceLocation("ydtwo", "textures/misc/soul.png");

    /**
     * Action time after which nothing is drawn; create also uses it to cap each soul's travel so
     * the soul finishes near this moment.
     */
    private static final float VISUAL_END_SECONDS = 3.0F;
    /**
     * Spawns are spread over the first 1.35 s in 20 equal slots of 0.0675 s each.
     */
    private static final float LAST_SPAWN_SECONDS = 1.35F;
    /**
     * Travel time is interpolated from the spawn distance factor: factor 0 (8 blocks) gives 2.45 s
     * and factor 1 (15.5 blocks) gives 1.35 s, so farther souls move faster.
     */
    private static final float MIN_TRAVEL_SECONDS = 1.35F;
    private static final float MAX_TRAVEL_SECONDS = 2.45F;
    private static final int SOUL_COUNT = 20;
    /**
     * Head alpha ramps from 0 to 1 over this many seconds after a soul spawns.
     */
    private static final float SPAWN_FADE_SECONDS = 0.10F;

    /**
     * Number of quads in each tail ribbon per render pass.
     */
    private static final int TAIL_SEGMENT_COUNT = 10;
    /**
     * The roll drifts by up to ±24° over the flight, with a wobble of 1.5° to 5° that runs 0.42
     * cycles.
     */
    private static final float MAX_ROLL_TRAVEL_RADIANS = (float) Math.toRadians(24.0D);
    private static final float MIN_ROLL_WOBBLE_RADIANS = (float) Math.toRadians(1.5D);
    private static final float MAX_ROLL_WOBBLE_RADIANS = (float) Math.toRadians(5.0D);
    private static final float ROLL_WOBBLE_CYCLES = 0.42F;
    /**
     * Head length equals head width times this value.
     */
    private static final float SOUL_TEXTURE_LENGTH_TO_WIDTH = 1.20F;
    /**
     * The glow pass draws the head and tail larger than the core pass by these factors.
     */
    private static final float HEAD_GLOW_WIDTH_MULTIPLIER = 1.52F;
    private static final float HEAD_GLOW_LENGTH_MULTIPLIER = 1.36F;
    private static final float TAIL_GLOW_WIDTH_MULTIPLIER = 1.58F;

    /**
     * Passed to the shader in the vertex's second packed integer slot to choose the core or glow
     * look.
     */
    private static final int RENDER_MODE_CORE = 0;
    private static final int RENDER_MODE_GLOW = 1;

    /**
     * Bosses are searched in the player's bounding box grown by this amount on every side.
     */
    private static final double SEARCH_RADIUS = 128.0D;
    private static final float MIN_SPAWN_DISTANCE = 8.0F;
    private static final float MAX_SPAWN_DISTANCE = 15.5F;
    /**
     * Souls start on a dome of radius 8 to 15.5 centred this far above the boss's position.
     */
    private static final float SPAWN_DOME_CENTER_HEIGHT = 1.45F;
    /**
     * Capping the vertical factor at 0.96 keeps the horizontal factor at least sqrt(1 - 0.9216) =
     * 0.28, so no soul starts straight overhead.
     */
    private static final float MAX_DOME_VERTICAL_FACTOR = 0.96F;
    /**
     * An exponent above 1 on a uniform draw favours small values, so more souls start low on the
     * dome.
     */
    private static final float DOME_VERTICAL_BIAS_POWER = 1.35F;
    /**
     * Gap between the rear of the head and the tail root, as a fraction of head length.
     */
    private static final float TAIL_ROOT_BACK_OFFSET_MULTIPLIER = 0.065F;
    /**
     * Tail points must sit at least this far behind the head's rear plane.
     */
    private static final double TAIL_REAR_PLANE_EPSILON = 0.025D;
    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    /**
     * Packs the channels as 0xRRGGBB; each must be 0–255 or it spills into the next channel.
     */
    private static final int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Palette of cyan tones; each soul draws one at random.
     */
    private static final int[] SOUL_COLORS = new int[] {
            rgb(200, 255, 255),
            rgb(165, 250, 255),
            rgb(141, 244, 250),
            rgb(116, 240, 250),
            rgb(32, 217, 237),
            rgb(3, 207, 210)
    };

    /**
     * Per-boss state keyed by entity id, read and written only from the render handler; it is
     * cleared when there is no level, player or boss, and pruned of ids not seen this frame.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();
    /**
     * Built once at class load through the nested subclass.
     */
    private static final RenderType RENDER_TYPE = SoulRenderTypes.vomitSoul();

    private TwistedWardenVomitSoulVisuals() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Limits drawing to one stage per frame, so souls draw once and after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Clearing here means a later action starts from a fresh Tracker.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        // Returning before the tracker loop leaves wasActive untouched, so an action already
        // running when the shader becomes ready is still seen as a new start.
        if (!YdlWardenShaders.vomitSoulReady()) {
            return;
        }

        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
        List<TwistedWardenEntity> bosses = level.m_6443_(TwistedWardenEntity.class, searchArea, Entity::m_6084_);
        // Clearing resets each sequence to 0, so a boss that comes back in range reuses the seed
        // for sequence 1.
        if (bosses.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        float partialTick = event.getPartialTick();
        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // One consumer serves every boss and soul, and the batch is flushed once at the end.
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(RENDER_TYPE);

        // Ids seen this frame, used after the loop to prune stale trackers.
        List<Integer> liveBossIds = new ArrayList<>(bosses.size());
        for (TwistedWardenEntity boss : bosses) {
            liveBossIds.add(boss.m_19879_());
            // A new Tracker has wasActive false, so a boss first seen mid-action gets an effect at
            // once, and actionSeconds decides which souls are visible.
            Tracker tracker = TRACKERS.computeIfAbsent(boss.m_19879_(), id -> new Tracker());
            boolean active = boss.isVomitActive();
            // A new vomit action starts a fresh, deterministically seeded set of souls.
            if (active && !tracker.wasActive) {
                // Bumping the sequence gives each new action on the same boss a different seed.
                tracker.sequence++;
                tracker.effect = SoulEffect.create(boss.m_19879_(), tracker.sequence);
            }
            // Dropping the effect while inactive makes the next activation a fresh start.
            if (!active) {
                tracker.wasActive = false;
                tracker.effect = null;
                continue;
            }

            tracker.wasActive = true;
            if (tracker.effect == null) {
                continue;
            }

            // Outside 0–3 s nothing is drawn, but the effect is kept for the rest of the action.
            float actionSeconds = boss.getActionSeconds(partialTick);
            if (actionSeconds < 0.0F || actionSeconds > VISUAL_END_SECONDS) {
                continue;
            }

            Vec3 bossPosition = interpolatedPosition(boss, partialTick);
            Vec3 mouthPosition = boss.getVomitSoulVisualDestination(partialTick);
            Vec3 bodyForward = boss.getBodyForwardFlat();
            // A zero-length forward vector falls back to +Z so the angle below is defined.
            if (bodyForward.m_82556_() < 1.0E-8D) {
                bodyForward = new Vec3(0.0D, 0.0D, 1.0D);
            }
            // atan2(z, x) uses the same convention as the cos/sin for x/z in pathPosition, so
            // souls swing toward the body's facing direction.
            float mouthApproachAngle = (float) Math.atan2(bodyForward.f_82481_, bodyForward.f_82479_);
            renderEffect(tracker.effect, actionSeconds, bossPosition, mouthPosition, mouthApproachAngle, cameraPosition, consumer, matrix);
        }

        // Removes trackers for bosses that died or left the search box this frame.
        TRACKERS.keySet().removeIf(id -> !liveBossIds.contains(id));
        // Ends the batch so all quads from this frame are drawn together.
        buffer.m_109912_(RENDER_TYPE);
    }

    private static void renderEffect(SoulEffect effect, float actionSeconds, Vec3 bossPosition, Vec3 mouthPosition, float mouthApproachAngle, Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        for (SoulPath soul : effect.souls) {
            renderSoul(soul, actionSeconds, bossPosition, mouthPosition, mouthApproachAngle, cameraPosition, consumer, matrix);
        }
    }

    private static void renderSoul(SoulPath soul, float actionSeconds, Vec3 bossPosition, Vec3 mouthPosition, float mouthApproachAngle, Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        // Example: spawnTime 0.5, travelDuration 2.0, actionSeconds 1.5 gives localAge 1.0 and
        // movement progress 0.5.
        float localAge = actionSeconds - soul.spawnTime;
        if (localAge < 0.0F || localAge > soul.travelDuration) {
            return;
        }

        float movementProgress = clamp01(localAge / soul.travelDuration);
        float fadeIn = smoothstep(0.0F, SPAWN_FADE_SECONDS, localAge);

        // At progress 0.5, middlePathDim is 1 - 0.8245 * 0.16 = 0.868 and nearMouthFade is still
        // 1. The head fades fully by progress 0.94, so it vanishes before reaching the mouth.
        float middlePathDim = 1.0F - smoothstep(0.28F, 0.58F, movementProgress) * 0.16F;
        float nearMouthFade = 1.0F - smoothstep(0.54F, 0.94F, movementProgress);
        float headAlpha = fadeIn * middlePathDim * nearMouthFade;

        // Skips souls too faint to see; their tail alpha would be smaller still.
        if (headAlpha <= 0.002F) {
            return;
        }

        Vec3 currentPosition = pathPosition(soul, bossPosition, mouthPosition, mouthApproachAngle, movementProgress);
        Vec3 currentTangent = pathTangent(soul, bossPosition, mouthPosition, mouthApproachAngle, movementProgress);
        Vec3 currentWidthAxis = ribbonWidthAxis(currentTangent, soulRollRadians(soul, movementProgress));

        float headWidth = soul.headWidth;
        float headLength = headWidth * SOUL_TEXTURE_LENGTH_TO_WIDTH;
        // The head quad is centred on the path point, and the tail root sits a further 6.5% of
        // head length behind its rear edge.
        Vec3 headRearCenter = currentPosition.m_82546_(currentTangent.m_82490_(headLength * 0.5D));
        Vec3 tailRootCenter = headRearCenter.m_82546_(currentTangent.m_82490_(headLength * TAIL_ROOT_BACK_OFFSET_MULTIPLIER));

        float tailContraction = 1.0F - smoothstep(0.52F, 0.90F, movementProgress);
        float tailFade = 1.0F - smoothstep(0.46F, 0.88F, movementProgress);
        float tailGrowth = smoothstep(0.0F, 0.18F, localAge);
        // Tail length in seconds of path history. It grows over the first 0.18 s, shrinks between
        // progress 0.52 and 0.90, and never exceeds the soul's age. Example: age 0.1 with a 0.3 s
        // history gives min 0.1 times growth 0.583, so 0.058 s.
        float usableHistorySeconds = Math.min(localAge, soul.tailHistorySeconds) * tailGrowth * tailContraction;
        float tailAlpha = headAlpha * tailFade;

        // Wider glow pass first, then the core pass on top.
        boolean renderTail = usableHistorySeconds > 0.008F && tailAlpha > 0.003F;
        if (renderTail) {
            renderTailGeometry(soul, localAge, usableHistorySeconds, bossPosition, mouthPosition, mouthApproachAngle, cameraPosition, consumer, matrix, headRearCenter, tailRootCenter, currentTangent, currentWidthAxis, headLength, headWidth * TAIL_GLOW_WIDTH_MULTIPLIER, tailAlpha, RENDER_MODE_GLOW);
        }
        // The glow head is 1.52 times wider and 1.36 times longer than the core head drawn last.
        emitSoulHead(consumer, matrix, cameraPosition, currentPosition, currentTangent, currentWidthAxis, headWidth * HEAD_GLOW_WIDTH_MULTIPLIER, headLength * HEAD_GLOW_LENGTH_MULTIPLIER, soul.color, headAlpha, soul.shaderSeed, RENDER_MODE_GLOW);
        if (renderTail) {
            renderTailGeometry(soul, localAge, usableHistorySeconds, bossPosition, mouthPosition, mouthApproachAngle, cameraPosition, consumer, matrix, headRearCenter, tailRootCenter, currentTangent, currentWidthAxis, headLength, headWidth, tailAlpha, RENDER_MODE_CORE);
        }
        emitSoulHead(consumer, matrix, cameraPosition, currentPosition, currentTangent, currentWidthAxis, headWidth, headLength, soul.color, headAlpha, soul.shaderSeed, RENDER_MODE_CORE);
    }

    /**
     * Builds the tail as a strip of quads, each one ending at the path position sampled further
     * back in time. The root edge uses the head's width axis so the tail attaches without a twist.
     */
    private static void renderTailGeometry(SoulPath soul, float localAge, float usableHistorySeconds, Vec3 bossPosition, Vec3 mouthPosition, float mouthApproachAngle, Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix, Vec3 headRearCenter, Vec3 tailRootCenter, Vec3 headForward, Vec3 currentWidthAxis, float headLength, float renderedTailWidth, float alpha, int renderMode) {
        Vec3 previousCenter = tailRootCenter;
        Vec3 previousWidthAxis = currentWidthAxis;

        for (int segmentIndex = 1; segmentIndex <= TAIL_SEGMENT_COUNT; segmentIndex++) {
            float segmentProgress = segmentIndex / (float) TAIL_SEGMENT_COUNT;
            // The curve s*s*(2-s) maps 0.5 to 0.375 and 1 to 1 with zero slope at 0, so segments
            // near the head cover less time and follow the curve more finely.
            float curvedSegmentProgress = segmentProgress * segmentProgress * (2.0F - segmentProgress);
            // Ages before spawn clamp to 0, so an early tail bunches at the spawn point.
            float sampledAge = Math.max(0.0F, localAge - usableHistorySeconds * curvedSegmentProgress);
            float sampledMovementProgress = clamp01(sampledAge / soul.travelDuration);
            Vec3 sampledPosition = pathPosition(soul, bossPosition, mouthPosition, mouthApproachAngle, sampledMovementProgress);
            Vec3 sampledTangent = pathTangent(soul, bossPosition, mouthPosition, mouthApproachAngle, sampledMovementProgress);
            Vec3 sampledWidthAxis = ribbonWidthAxis(sampledTangent, soulRollRadians(soul, sampledMovementProgress));

            // The first segment blends only about 2.6% toward the sampled axis; from segment 5
            // (0.5 > 0.48) the sampled axis is used in full.
            float widthAxisBlend = smoothstep(0.06F, 0.48F, segmentProgress);
            sampledWidthAxis = blendDirections(currentWidthAxis, sampledWidthAxis, widthAxisBlend);

            // Keep every tail point behind the plane at the rear of the head.
            Vec3 sampledRearCenter = sampledPosition.m_82546_(sampledTangent.m_82490_(headLength * 0.5D));
            // Signed distance of the sample ahead of the head's rear plane. Example: 0.1 ahead
            // moves it back by 0.125, leaving it 0.025 behind the plane.
            double forwardProjection = sampledRearCenter.m_82546_(headRearCenter).m_82526_(headForward);
            if (forwardProjection > -TAIL_REAR_PLANE_EPSILON) {
                sampledRearCenter = sampledRearCenter.m_82546_(headForward.m_82490_(forwardProjection + TAIL_REAR_PLANE_EPSILON));
            }

            // These fractions become the tail U values, giving the shader each vertex's position
            // along the tail.
            float previousTailProgress = (segmentIndex - 1) / (float) TAIL_SEGMENT_COUNT;
            float currentTailProgress = segmentIndex / (float) TAIL_SEGMENT_COUNT;
            emitTailSegment(consumer, matrix, cameraPosition, previousCenter, previousWidthAxis, sampledRearCenter, sampledWidthAxis, renderedTailWidth, previousTailProgress, currentTailProgress, soul.color, alpha, soul.shaderSeed, renderMode);
            // Each segment starts at the previous tip, so neighbouring quads share an edge and the
            // ribbon stays continuous.
            previousCenter = sampledRearCenter;
            previousWidthAxis = sampledWidthAxis;
        }
    }

    /**
     * Maps progress 0..1 to a world position. The angle swings from startAngle to the mouth
     * approach angle, the radius shrinks from startRadius to gatherRadius and then to 0, the orbit
     * centre moves from boss to mouth, and height blends to the mouth with a sine arc.
     */
    private static Vec3 pathPosition(SoulPath soul, Vec3 bossPosition, Vec3 mouthPosition, float mouthApproachAngle, float rawProgress) {
        float progress = clamp01(rawProgress);
        // Equals w*p + (1-w)*p*p, which starts slow and speeds up. Example: w 0.6 and p 0.5 give
        // 0.3 + 0.1 = 0.4.
        float movementProgress = progress * (soul.movementLinearWeight + progress * (1.0F - soul.movementLinearWeight));
        float shortestAngularDifference = wrapRadians(mouthApproachAngle - soul.startAngle);
        // 1 when the soul starts in front and 0 when it starts directly behind. A difference of
        // pi/2 gives 0.5, which scales the bow by 0.34 + 0.33 = 0.67.
        float frontCloseness = 1.0F - Mth.m_14036_(Math.abs(shortestAngularDifference) / (float) Math.PI, 0.0F, 1.0F);
        float effectiveBow = soul.arcBowRadians * (0.34F + frontCloseness * 0.66F);

        // The swing completes at angleFinishProgress (0.78–0.90). The sine bow is zero at both
        // ends, so it bends the arc without moving its endpoints.
        float angleProgress = smootherStep(clamp01(movementProgress / soul.angleFinishProgress));
        float angle = soul.startAngle + shortestAngularDifference * angleProgress + soul.arcDirection * effectiveBow * Mth.m_14031_(angleProgress * (float) Math.PI);

        // The final approach runs from finalApproachStart (0.49–0.63) to 1; the max guards the
        // divisor.
        float finalApproach = smootherStep(clamp01((movementProgress - soul.finalApproachStart) / Math.max(0.001F, 1.0F - soul.finalApproachStart)));
        float orbitalRadius = Mth.m_14179_(angleProgress, soul.startRadius, soul.gatherRadius);
        float finalRadius = Mth.m_14179_(finalApproach, orbitalRadius, 0.0F);
        double orbitCenterX = Mth.m_14139_(finalApproach, bossPosition.f_82479_, mouthPosition.f_82479_);
        double orbitCenterZ = Mth.m_14139_(finalApproach, bossPosition.f_82481_, mouthPosition.f_82481_);

        double startY = bossPosition.f_82480_ + soul.startHeight;
        double y = Mth.m_14139_(movementProgress, startY, mouthPosition.f_82480_);
        // sin(pi * progress) is 0 at both ends, so the vertical arc lifts only mid-flight and is
        // trimmed by up to 20% as movement advances.
        y += Mth.m_14031_(progress * (float) Math.PI) * soul.verticalArc * (1.0F - movementProgress * 0.20F);

        return new Vec3(orbitCenterX + Math.cos(angle) * finalRadius, y, orbitCenterZ + Math.sin(angle) * finalRadius);
    }

    /**
     * Takes a central difference of ±0.005 in progress, one-sided at the clamped ends. If the two
     * points coincide it falls back to the direction toward the mouth.
     */
    private static Vec3 pathTangent(SoulPath soul, Vec3 bossPosition, Vec3 mouthPosition, float mouthApproachAngle, float rawProgress) {
        float sampleDistance = 0.005F;
        float previousProgress = Math.max(0.0F, rawProgress - sampleDistance);
        float nextProgress = Math.min(1.0F, rawProgress + sampleDistance);
        Vec3 previousPosition = pathPosition(soul, bossPosition, mouthPosition, mouthApproachAngle, previousProgress);
        Vec3 nextPosition = pathPosition(soul, bossPosition, mouthPosition, mouthApproachAngle, nextProgress);
        return normalizeOrFallback(nextPosition.m_82546_(previousPosition), mouthPosition.m_82546_(previousPosition));
    }

    /**
     * Removes the tangent component from world up to get a vector at right angles to travel, or
     * uses +X when travel is vertical. It forms a second vector at right angles with a cross
     * product, then rotates between the two by the roll angle. A roll of 0 returns the projected
     * up vector.
     */
    private static Vec3 ribbonWidthAxis(Vec3 tangent, float rollRadians) {
        Vec3 normalizedTangent = normalizeOrFallback(tangent, new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 projectedUp = WORLD_UP.m_82546_(normalizedTangent.m_82490_(WORLD_UP.m_82526_(normalizedTangent)));
        if (projectedUp.m_82556_() < 1.0E-8D) {
            projectedUp = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            projectedUp = projectedUp.m_82541_();
        }
        Vec3 perpendicular = normalizedTangent.m_82537_(projectedUp);
        perpendicular = normalizeOrFallback(perpendicular, new Vec3(1.0D, 0.0D, 0.0D));
        return projectedUp.m_82490_(Mth.m_14089_(rollRadians)).m_82549_(perpendicular.m_82490_(Mth.m_14031_(rollRadians))).m_82541_();
    }

    /**
     * Roll is initial plus a smootherStep share of the total drift, plus a wobble scaled by sin(pi
     * * progress) so it fades out at both ends of the flight.
     */
    private static float soulRollRadians(SoulPath soul, float progress) {
        float clampedProgress = clamp01(progress);
        float turnProgress = smootherStep(clampedProgress);
        float wobbleEnvelope = Mth.m_14031_(clampedProgress * (float) Math.PI);
        float wobble = Mth.m_14031_(clampedProgress * TWO_PI * ROLL_WOBBLE_CYCLES + soul.rollWobblePhase) * soul.rollWobbleAmplitude * wobbleEnvelope;
        return soul.initialRollRadians + soul.rollTravelRadians * turnProgress + wobble;
    }

    /**
     * Blends the two directions linearly and renormalizes; opposite inputs that cancel fall back
     * to the second direction.
     */
    private static Vec3 blendDirections(Vec3 first, Vec3 second, float progress) {
        float clampedProgress = clamp01(progress);
        Vec3 blended = first.m_82490_(1.0D - clampedProgress).m_82549_(second.m_82490_(clampedProgress));
        return normalizeOrFallback(blended, second);
    }

    /**
     * Maps any angle into (-pi, pi] so the swing takes the short way round. Java's % keeps the
     * dividend's sign, so both corrections are needed. Example: 4 becomes 4 - 2pi = -2.283.
     */
    private static float wrapRadians(float radians) {
        float wrapped = radians % TWO_PI;
        if (wrapped <= -(float) Math.PI) {
            wrapped += TWO_PI;
        }
        if (wrapped > (float) Math.PI) {
            wrapped -= TWO_PI;
        }
        return wrapped;
    }

    /**
     * Computes 6p^5 - 15p^4 + 10p^3, which has zero first and second derivatives at 0 and 1 and
     * maps 0.5 to 0.5.
     */
    private static float smootherStep(float value) {
        float progress = clamp01(value);
        return progress * progress * progress * (progress * (progress * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Emits one quad centred on center, with length along forward and width along widthAxis. V
     * runs from maximum at the rear to minimum at the front. Glow mode stretches UVs to
     * -0.22..1.22 across the larger glow quad.
     */
    private static void emitSoulHead(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition, Vec3 center, Vec3 forward, Vec3 widthAxis, float width, float length, int color, float alpha, int shaderSeed, int renderMode) {
        Vec3 halfForward = forward.m_82490_(length * 0.5D);
        Vec3 halfWidth = widthAxis.m_82490_(width * 0.5D);
        Vec3 rearCenter = center.m_82546_(halfForward);
        Vec3 frontCenter = center.m_82549_(halfForward);
        Vec3 rearLeft = rearCenter.m_82546_(halfWidth);
        Vec3 rearRight = rearCenter.m_82549_(halfWidth);
        Vec3 frontRight = frontCenter.m_82549_(halfWidth);
        Vec3 frontLeft = frontCenter.m_82546_(halfWidth);
        float minimumUv = renderMode == RENDER_MODE_GLOW ? -0.22F : 0.0F;
        float maximumUv = renderMode == RENDER_MODE_GLOW ? 1.22F : 1.0F;
        vertex(consumer, matrix, cameraPosition, rearLeft, color, alpha, minimumUv, maximumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, rearRight, color, alpha, maximumUv, maximumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, frontRight, color, alpha, maximumUv, minimumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, frontLeft, color, alpha, minimumUv, minimumUv, shaderSeed, renderMode);
    }

    /**
     * The root and tip edges each use their own width axis, so the ribbon can twist along its
     * length while keeping a constant width.
     */
    private static void emitTailSegment(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition, Vec3 rootCenter, Vec3 rootWidthAxis, Vec3 tipCenter, Vec3 tipWidthAxis, float width, float rootProgress, float tipProgress, int color, float alpha, int shaderSeed, int renderMode) {
        float halfWidth = width * 0.5F;
        Vec3 rootOffset = rootWidthAxis.m_82490_(halfWidth);
        Vec3 tipOffset = tipWidthAxis.m_82490_(halfWidth);
        Vec3 rootLeft = rootCenter.m_82546_(rootOffset);
        Vec3 rootRight = rootCenter.m_82549_(rootOffset);
        Vec3 tipRight = tipCenter.m_82549_(tipOffset);
        Vec3 tipLeft = tipCenter.m_82546_(tipOffset);
        // U values from 2 upward mark tail vertices for the shader.
        float rootU = 2.0F + rootProgress;
        float tipU = 2.0F + tipProgress;
        vertex(consumer, matrix, cameraPosition, rootLeft, color, alpha, rootU, 0.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, rootRight, color, alpha, rootU, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, tipRight, color, alpha, tipU, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, tipLeft, color, alpha, tipU, 0.0F, shaderSeed, renderMode);
    }

    /**
     * Positions are made relative to the camera before the pose matrix is applied. Alpha is
     * rounded and clamped to 0–255, so 0.868 becomes 221. The seed and render mode go in the
     * second-to-last attribute, and the call order must follow the render type's vertex format.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition, Vec3 worldPosition, int color, float alpha, float u, float v, int shaderSeed, int renderMode) {
        Vec3 localPosition = worldPosition.m_82546_(cameraPosition);
        int finalAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        consumer.m_252986_(matrix, (float) localPosition.f_82479_, (float) localPosition.f_82480_, (float) localPosition.f_82481_)
                .m_6122_((color >>> 16) & 255, (color >>> 8) & 255, color & 255, finalAlpha)
                .m_7421_(u, v)
                .m_7120_(shaderSeed, renderMode)
                .m_5752_();
    }

    /**
     * Blends each coordinate by partialTick between the entity's two stored positions, so souls
     * move smoothly between ticks.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_())
        );
    }

    /**
     * A squared length below 1e-8 (length about 1e-4) counts as zero. If both vectors are zero, +Z
     * is returned, so callers always get a unit vector.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() >= 1.0E-8D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 1.0E-8D) {
            return fallback.m_82541_();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    /**
     * Standard Hermite smoothstep; the max keeps equal edges from dividing by zero.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float progress = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * wasActive detects a rising edge of the vomit state, sequence counts the actions started, and
     * effect holds the current action's souls.
     */
    private static final class Tracker {
        private boolean wasActive;
        private int sequence;
        private SoulEffect effect;
    }

    /**
     * Holds one action's souls; the list is built once per action and reused every frame.
     */
    private static final class SoulEffect {
        private final List<SoulPath> souls;

        private SoulEffect(List<SoulPath> souls) {
            this.souls = souls;
        }

        /**
         * Builds the same 20 souls for a given entity id and sequence, so frames of one action
         * agree. The long multiplications may overflow and wrap, which only changes the seed.
         */
        private static SoulEffect create(int entityId, int sequence) {
            long seed = entityId * 341873128712L + sequence * 132897987541L + 6_003_110_614_662_073_673L;
            Random random = new Random(seed);

            List<SoulPath> souls = new ArrayList<>(SOUL_COUNT);
            float spawnSlotLength = LAST_SPAWN_SECONDS / SOUL_COUNT;
            for (int index = 0; index < SOUL_COUNT; index++) {
                float slotStart = index * spawnSlotLength;
                // Each spawn falls between 8% and 92% of its slot, so neighbouring souls never
                // share a spawn time.
                float spawnTime = slotStart + spawnSlotLength * (0.08F + random.nextFloat() * 0.84F);
                // The time left before 3 s, minus a 0.03 s margin, is floored at 1.35 s.
                float availableTravelTime = Math.max(MIN_TRAVEL_SECONDS, VISUAL_END_SECONDS - spawnTime - 0.03F);
                // Late spawns are forced toward far, fast souls so they finish in time. Example:
                // spawnTime 1.3 gives 1.67 s available and a minimum factor of (2.45 - 1.67) / 1.1
                // = 0.709, so the distance is at least 13.3 and travel at most 1.67 s. Spawns
                // before about 0.52 s get a minimum of 0.
                float minimumDistanceFactorForWindow = Mth.m_14036_((MAX_TRAVEL_SECONDS - availableTravelTime) / Math.max(0.001F, MAX_TRAVEL_SECONDS - MIN_TRAVEL_SECONDS), 0.0F, 1.0F);
                float distanceFactor = Mth.m_14179_(random.nextFloat(), minimumDistanceFactorForWindow, 1.0F);
                float spawnDistance = Mth.m_14179_(distanceFactor, MIN_SPAWN_DISTANCE, MAX_SPAWN_DISTANCE);
                float travelDuration = Mth.m_14179_(distanceFactor, MAX_TRAVEL_SECONDS, MIN_TRAVEL_SECONDS);
                travelDuration = Math.min(travelDuration, availableTravelTime);
                travelDuration = Math.max(MIN_TRAVEL_SECONDS, travelDuration);
                float startAngle = random.nextFloat() * TWO_PI;
                // Vertical and horizontal factors lie on a unit circle, so the start point sits on
                // a sphere of radius spawnDistance around the dome centre, plus height jitter of
                // ±0.275.
                float domeVerticalFactor = (float) Math.pow(random.nextFloat(), DOME_VERTICAL_BIAS_POWER) * MAX_DOME_VERTICAL_FACTOR;
                float domeHorizontalFactor = (float) Math.sqrt(Math.max(0.0F, 1.0F - domeVerticalFactor * domeVerticalFactor));
                float startRadius = spawnDistance * domeHorizontalFactor;
                float startHeight = SPAWN_DOME_CENTER_HEIGHT + spawnDistance * domeVerticalFactor + (random.nextFloat() - 0.5F) * 0.55F;
                float arcDirection = random.nextBoolean() ? 1.0F : -1.0F;
                float arcBowRadians = (float) Math.toRadians(42.0F + random.nextFloat() * 94.0F);
                float verticalArc = 0.20F + random.nextFloat() * 1.45F;
                float movementLinearWeight = 0.54F + random.nextFloat() * 0.18F;
                float angleFinishProgress = 0.78F + random.nextFloat() * 0.12F;
                float finalApproachStart = 0.49F + random.nextFloat() * 0.14F;
                float gatherRadius = 1.05F + random.nextFloat() * 0.72F;
                float headWidth = 0.40F + random.nextFloat() * 0.22F;
                float initialRollRadians = random.nextFloat() * TWO_PI;
                float rollTravelRadians = Mth.m_14179_(random.nextFloat(), -MAX_ROLL_TRAVEL_RADIANS, MAX_ROLL_TRAVEL_RADIANS);
                float rollWobbleAmplitude = Mth.m_14179_(random.nextFloat(), MIN_ROLL_WOBBLE_RADIANS, MAX_ROLL_WOBBLE_RADIANS);
                float rollWobblePhase = random.nextFloat() * TWO_PI;
                float tailHistorySeconds = 0.28F + random.nextFloat() * 0.16F;
                // The random draws happen in a fixed order; reordering or adding draws changes
                // every soul for the same seed.
                int color = SOUL_COLORS[random.nextInt(SOUL_COLORS.length)];
                int shaderSeed = random.nextInt(256);

                souls.add(new SoulPath(spawnTime, travelDuration, startAngle, startRadius, startHeight, arcDirection, arcBowRadians, verticalArc, movementLinearWeight, angleFinishProgress, finalApproachStart, gatherRadius, headWidth, initialRollRadians, rollTravelRadians, rollWobbleAmplitude, rollWobblePhase, tailHistorySeconds, color, shaderSeed));
            }

            // The copy is unmodifiable, so the shared list cannot change during rendering.
            return new SoulEffect(List.copyOf(souls));
        }
    }

    /**
     * Fixed per-soul parameters. Every frame derives position, roll, alpha and tail from these
     * plus the current action time alone, so no per-frame soul state is stored.
     */
    private static final class SoulPath {
        private final float spawnTime;
        private final float travelDuration;
        private final float startAngle;
        private final float startRadius;
        private final float startHeight;
        private final float arcDirection;
        private final float arcBowRadians;
        private final float verticalArc;
        private final float movementLinearWeight;
        private final float angleFinishProgress;
        private final float finalApproachStart;
        private final float gatherRadius;
        private final float headWidth;
        private final float initialRollRadians;
        private final float rollTravelRadians;
        private final float rollWobbleAmplitude;
        private final float rollWobblePhase;
        private final float tailHistorySeconds;
        private final int color;
        private final int shaderSeed;

        private SoulPath(float spawnTime, float travelDuration, float startAngle, float startRadius, float startHeight, float arcDirection, float arcBowRadians, float verticalArc, float movementLinearWeight, float angleFinishProgress, float finalApproachStart, float gatherRadius, float headWidth, float initialRollRadians, float rollTravelRadians, float rollWobbleAmplitude, float rollWobblePhase, float tailHistorySeconds, int color, int shaderSeed) {
            this.spawnTime = spawnTime;
            this.travelDuration = travelDuration;
            this.startAngle = startAngle;
            this.startRadius = startRadius;
            this.startHeight = startHeight;
            this.arcDirection = arcDirection;
            this.arcBowRadians = arcBowRadians;
            this.verticalArc = verticalArc;
            this.movementLinearWeight = movementLinearWeight;
            this.angleFinishProgress = angleFinishProgress;
            this.finalApproachStart = finalApproachStart;
            this.gatherRadius = gatherRadius;
            this.headWidth = headWidth;
            this.initialRollRadians = initialRollRadians;
            this.rollTravelRadians = rollTravelRadians;
            this.rollWobbleAmplitude = rollWobbleAmplitude;
            this.rollWobblePhase = rollWobblePhase;
            this.tailHistorySeconds = tailHistorySeconds;
            this.color = color;
            this.shaderSeed = shaderSeed;
        }
    }

    /**
     * Extends RenderType only to reach its protected factory and shard constants; the constructor
     * throws, so vomitSoul is the only use.
     */
    private static final class SoulRenderTypes extends RenderType {
        /**
         * The shader comes from a method reference, so it is looked up when the state is set up,
         * not at class load.
         */
        private static final RenderStateShard.ShaderStateShard SHADER = new RenderStateShard.ShaderStateShard(YdlWardenShaders::vomitSoulShader);

        private SoulRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            throw new IllegalStateException("SoulRenderTypes should not be constructed");
        }

        private static RenderType vomitSoul() {
            // Combines the soul shader and the soul texture, without blur or mipmaps, with shard
            // constants inherited from RenderType.
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_173290_(new RenderStateShard.TextureStateShard(SOUL_TEXTURE, false, false))
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false);
            // QUADS mode matches the four vertices each emit method writes. A soul can emit up to
            // 22 quads per frame (2 heads and 20 tail segments), so one boss can emit up to 440.
            return m_173215_("ydtwo:twisted_warden_vomit_soul", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 16384, false, false, state);
        }
    }
}
