/*
 * Draws a soul entity as a textured head quad plus a ribbon tail that follows its recent path, in
 * three passes (depth, core, glow) that share one shader; if that shader is not ready, only the
 * base renderer runs. A TrailState per entity id in the trails map records one visual-center point
 * per tick, filling skipped ticks by linear interpolation. The tail is built by sampling that
 * history at fractional ticks behind the current frame. Orientation comes from the trail tangent
 * plus a seed-derived roll turned into a width axis across the direction of travel. Alpha fades in
 * over the first 7 ticks and out over the last 40 ticks of predicted life, and each vertex also
 * carries the seed and render mode for the shader.
 */
package com.yd2.ydtwo.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.ydtwo.entity.WraithlightSoulEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class WraithlightSoulRenderer extends EntityRenderer<WraithlightSoulEntity> {
    private static final ResourceLocation SOUL_TEXTURE = new ResourceLocation("ydtwo", "textures/misc/soul.png");
    /**
     * Built during class initialization; the builders read SOUL_TEXTURE, which is declared above
     * and so already set.
     */
    private static final RenderType DEPTH_RENDER_TYPE = SoulRenderTypes.wraithlightSoulDepth();
    private static final RenderType CORE_RENDER_TYPE = SoulRenderTypes.wraithlightSoulCore();
    private static final RenderType GLOW_RENDER_TYPE = SoulRenderTypes.wraithlightSoulGlow();

    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);

    /**
     * Most trail points kept, newest at index 0, one per tick; it is also the largest tick gap
     * recordTick will bridge before resetting.
     */
    private static final int TRAIL_POINT_COUNT = 14;
    /**
     * Tail length cap: with one tick per segment, the tail reaches at most 10 ticks back along the
     * path.
     */
    private static final int TAIL_SEGMENT_COUNT = 10;
    private static final float TAIL_SAMPLE_SPACING_TICKS = 1.0F;
    private static final float SOUL_TEXTURE_LENGTH_TO_WIDTH = 1.20F;
    private static final float HEAD_GLOW_WIDTH_MULTIPLIER = 1.52F;
    private static final float HEAD_GLOW_LENGTH_MULTIPLIER = 1.36F;
    private static final float TAIL_GLOW_WIDTH_MULTIPLIER = 1.58F;
    /**
     * At 0 the tail root sits exactly on the head's rear edge.
     */
    private static final float TAIL_ROOT_OVERLAP_MULTIPLIER = 0.0F;
    /**
     * Distance every tail rear center is kept behind the head's rear plane.
     */
    private static final double TAIL_REAR_PLANE_EPSILON = 0.025D;
    private static final float DESPAWN_FADE_TICKS = 40.0F;
    /**
     * Sent per vertex so the shared shader can tell the passes apart.
     */
    private static final int RENDER_MODE_CORE = 0;
    private static final int RENDER_MODE_GLOW = 1;
    private static final int RENDER_MODE_DEPTH = 2;
    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    /**
     * Keyed by entity id; an entry outlives its entity until the periodic prune in the draw
     * method.
     */
    private final Map<Integer, TrailState> trails = new HashMap<>();

    public WraithlightSoulRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
        this.f_114478_ = 0.0F;
    }

    @Override
    public void m_7392_(WraithlightSoulEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        if (!YdlWardenShaders.vomitSoulReady()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        // Every 64 ticks (low six bits of f_19797_ zero), drop entries whose id lookup through
        // m_6815_ returns null.
        if ((entity.f_19797_ & 63) == 0) {
            trails.keySet().removeIf(id -> entity.m_9236_().m_6815_(id) == null);
        }

        // The visual center is half of m_20206_ above the origin. The interpolated center drives
        // this frame's shape, while the raw per-tick center feeds the trail history.
        double visualCenterYOffset = entity.m_20206_() * 0.5D;
        Vec3 renderOriginWorld = entity.m_20318_(partialTick);
        Vec3 visualCenterWorld = renderOriginWorld.m_82520_(0.0D, visualCenterYOffset, 0.0D);
        Vec3 currentTickVisualCenter = entity.m_20182_().m_82520_(0.0D, visualCenterYOffset, 0.0D);

        TrailState trail = trails.computeIfAbsent(entity.m_19879_(), ignored -> new TrailState());
        // Called every frame but only adds points when the tick changes.
        trail.recordTick(entity.f_19797_, currentTickVisualCenter);
        // Direction is the current interpolated center minus the trail point 0.4 ticks back; when
        // those coincide, m_20184_ is used instead.
        Vec3 forward = trail.getCurrentTangent(partialTick, visualCenterWorld, entity.m_20184_());

        // The seed's low 8 bits give 0..1, so head width spans 0.42..0.60. Example: seed 383 gives
        // 127/255 ≈ 0.498, width ≈ 0.510 and length ≈ 0.612.
        int visualSeed = Math.max(0, entity.getVisualSeed());
        float seedProgress = (visualSeed & 255) / 255.0F;
        float headWidth = 0.42F + seedProgress * 0.18F;
        float headLength = headWidth * SOUL_TEXTURE_LENGTH_TO_WIDTH;
        float age = entity.f_19797_ + partialTick;
        float initialRoll = seedProgress * TWO_PI;
        // A slow sine wobble of up to ±4.5 degrees, phase-shifted by the seed so souls do not
        // twist in step.
        float rollWobble = Mth.m_14031_(age * 0.032F + visualSeed * 0.071F) * (float) Math.toRadians(4.5D);
        float rollRadians = initialRoll + rollWobble;
        Vec3 widthAxis = ribbonWidthAxis(forward, rollRadians);

        // Example: age at least 7 gives spawnAlpha 1. With 20 ticks left, 20/40 = 0.5 smoothsteps
        // to 0.5, so coreAlpha is 0.5.
        float spawnAlpha = smoothstep(0.0F, 7.0F, age);
        float renderedLifeTicks = trail.getPredictedLifeTicks(entity, partialTick);
        float remainingTicks = Mth.m_14036_(WraithlightSoulEntity.MAX_LIFETIME_TICKS - renderedLifeTicks, 0.0F,
                DESPAWN_FADE_TICKS);
        float despawnAlpha = smoothstep(0.0F, DESPAWN_FADE_TICKS, remainingTicks);
        float coreAlpha = spawnAlpha * despawnAlpha;
        // Below 0.001 the byte alpha in vertex would round to 0 anyway, so the whole frame is
        // skipped.
        if (coreAlpha <= 0.001F) {
            return;
        }

        float tailCoreAlpha = coreAlpha * 0.92F;
        float glowAlpha = coreAlpha;
        float tailGlowAlpha = coreAlpha;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Positions are local to the pose stack at the render origin, so the head center is just
        // the vertical offset.
        Vec3 headCenter = new Vec3(0.0D, visualCenterYOffset, 0.0D);
        // The head's rear edge lies half a head length behind its center along forward; the tail
        // starts there.
        Vec3 headRearCenter = headCenter.m_82546_(forward.m_82490_(headLength * 0.5F));
        Vec3 tailRootCenter = headRearCenter.m_82549_(forward.m_82490_(headLength * TAIL_ROOT_OVERLAP_MULTIPLIER));
        int color = entity.getSoulColor();

        // Each pass draws the tail, then the head, with the same geometry; only glow widens the
        // shapes and its UVs.
        VertexConsumer depthConsumer = bufferSource.m_6299_(DEPTH_RENDER_TYPE);
        renderTail(trail, partialTick, renderOriginWorld, depthConsumer, matrix, headRearCenter, tailRootCenter,
                forward, widthAxis, headLength, headWidth, tailCoreAlpha, color, visualSeed, rollRadians,
                RENDER_MODE_DEPTH);
        emitSoulHead(depthConsumer, matrix, headCenter, forward, widthAxis, headWidth, headLength, color, coreAlpha,
                visualSeed, RENDER_MODE_DEPTH);

        VertexConsumer coreConsumer = bufferSource.m_6299_(CORE_RENDER_TYPE);
        renderTail(trail, partialTick, renderOriginWorld, coreConsumer, matrix, headRearCenter, tailRootCenter,
                forward, widthAxis, headLength, headWidth, tailCoreAlpha, color, visualSeed, rollRadians,
                RENDER_MODE_CORE);
        emitSoulHead(coreConsumer, matrix, headCenter, forward, widthAxis, headWidth, headLength, color, coreAlpha,
                visualSeed, RENDER_MODE_CORE);

        VertexConsumer glowConsumer = bufferSource.m_6299_(GLOW_RENDER_TYPE);
        // The glow tail is 1.58x wider, while the glow head is 1.52x wider and 1.36x longer than
        // the core.
        renderTail(trail, partialTick, renderOriginWorld, glowConsumer, matrix, headRearCenter, tailRootCenter,
                forward, widthAxis, headLength,
                headWidth * TAIL_GLOW_WIDTH_MULTIPLIER, tailGlowAlpha, color, visualSeed, rollRadians, RENDER_MODE_GLOW);
        emitSoulHead(glowConsumer, matrix, headCenter, forward, widthAxis,
                headWidth * HEAD_GLOW_WIDTH_MULTIPLIER, headLength * HEAD_GLOW_LENGTH_MULTIPLIER, color, glowAlpha,
                visualSeed, RENDER_MODE_GLOW);

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Emits the tail as a chain of quads. Each segment joins the previous rear center and width
     * axis to the next sample's, so neighbors share an edge. The first segment starts at
     * tailRootCenter with the head's width axis, so it attaches to the head.
     */
    private static void renderTail(TrailState trail, float partialTick, Vec3 currentRenderOriginWorld,
                                   VertexConsumer consumer, Matrix4f matrix, Vec3 headRearCenter,
                                   Vec3 tailRootCenter, Vec3 headForward, Vec3 currentWidthAxis, float headLength,
                                   float renderedWidth, float alpha, int color, int shaderSeed, float currentRoll,
                                   int renderMode) {
        // A freshly reset trail of 3 points gives 1 segment; a full 14-point trail gives 12,
        // capped at 10.
        int availableSegments = Math.min(TAIL_SEGMENT_COUNT, trail.getAvailableSegmentCount());
        if (availableSegments <= 0) {
            return;
        }

        Vec3 previousCenter = tailRootCenter;
        Vec3 previousWidthAxis = currentWidthAxis;
        // Each segment's direction is the newer sample minus the older one, so it points along the
        // travel direction like headForward.
        Vec3 previousWorldPosition = trail.sampleTicksBehind(0.0F, partialTick);

        for (int index = 1; index <= availableSegments; index++) {
            float ticksBehind = index * TAIL_SAMPLE_SPACING_TICKS;
            Vec3 sampledWorldPosition = trail.sampleTicksBehind(ticksBehind, partialTick);
            Vec3 sampledForward = normalizeOrFallback(previousWorldPosition.m_82546_(sampledWorldPosition), headForward);
            // The ribbon twists back by 0.02 radians per segment.
            float sampledRoll = currentRoll - index * 0.02F;
            Vec3 sampledWidthAxis = ribbonWidthAxis(sampledForward, sampledRoll);
            // Near the root the width axis stays the head's, and past 55% of the tail it is fully
            // the sample's own. Example with 10 segments: index 1 gives 0.1, which maps to
            // (0.1-0.08)/0.47 ≈ 0.043 and smoothsteps to ≈ 0.005.
            float axisBlend = smoothstep(0.08F, 0.55F, (float) index / (float) availableSegments);
            sampledWidthAxis = blendDirections(currentWidthAxis, sampledWidthAxis, axisBlend);

            // Sampled centers already include the vertical offset, so subtracting the render
            // origin puts them in the head's local frame.
            Vec3 localCenter = sampledWorldPosition.m_82546_(currentRenderOriginWorld);
            Vec3 sampledRearCenter = localCenter.m_82546_(sampledForward.m_82490_(headLength * 0.5F));

            // Keep the evenly spaced tail samples, but never let the ribbon cross back over the head plane.
            double forwardProjection = sampledRearCenter.m_82546_(headRearCenter).m_82526_(headForward);
            // headForward is unit length, so the shift leaves the projection at exactly -0.025.
            // Example: 0.1 minus 0.125 gives -0.025.
            if (forwardProjection > -TAIL_REAR_PLANE_EPSILON) {
                sampledRearCenter = sampledRearCenter.m_82546_(headForward.m_82490_(forwardProjection + TAIL_REAR_PLANE_EPSILON));
            }

            // Root and tip progress run 0..1 along the whole tail and become the segment's U
            // values.
            float rootProgress = (float) (index - 1) / (float) availableSegments;
            float tipProgress = (float) index / (float) availableSegments;
            emitTailSegment(consumer, matrix, previousCenter, previousWidthAxis, sampledRearCenter, sampledWidthAxis,
                    renderedWidth, rootProgress, tipProgress, color, alpha, shaderSeed, renderMode);

            previousCenter = sampledRearCenter;
            previousWidthAxis = sampledWidthAxis;
            previousWorldPosition = sampledWorldPosition;
        }
    }

    /**
     * The quad is centered on center, with length along forward and width along widthAxis. Rear
     * vertices take V = maximumUv and front vertices V = minimumUv, so the texture's top faces
     * forward.
     */
    private static void emitSoulHead(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 forward,
                                     Vec3 widthAxis, float width, float length, int color, float alpha,
                                     int shaderSeed, int renderMode) {
        Vec3 halfForward = forward.m_82490_(length * 0.5F);
        Vec3 halfWidth = widthAxis.m_82490_(width * 0.5F);
        Vec3 rearCenter = center.m_82546_(halfForward);
        Vec3 frontCenter = center.m_82549_(halfForward);

        Vec3 rearLeft = rearCenter.m_82546_(halfWidth);
        Vec3 rearRight = rearCenter.m_82549_(halfWidth);
        Vec3 frontRight = frontCenter.m_82549_(halfWidth);
        Vec3 frontLeft = frontCenter.m_82546_(halfWidth);

        // Glow has a little UV bloom. Core and depth share the uncropped head directly.
        boolean glow = renderMode == RENDER_MODE_GLOW;
        // The glow range is 1.44 wide instead of 1, which shrinks the texture inside the enlarged
        // glow quad.
        float minimumUv = glow ? -0.22F : 0.0F;
        float maximumUv = glow ? 1.22F : 1.0F;
        vertex(consumer, matrix, rearLeft, color, alpha, minimumUv, maximumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, rearRight, color, alpha, maximumUv, maximumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, frontRight, color, alpha, maximumUv, minimumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, frontLeft, color, alpha, minimumUv, minimumUv, shaderSeed, renderMode);
    }

    /**
     * V is 0 on the left edge and 1 on the right across the ribbon.
     */
    private static void emitTailSegment(VertexConsumer consumer, Matrix4f matrix, Vec3 rootCenter, Vec3 rootWidthAxis,
                                        Vec3 tipCenter, Vec3 tipWidthAxis, float width, float rootProgress,
                                        float tipProgress, int color, float alpha, int shaderSeed, int renderMode) {
        float halfWidth = width * 0.5F;
        Vec3 rootOffset = rootWidthAxis.m_82490_(halfWidth);
        Vec3 tipOffset = tipWidthAxis.m_82490_(halfWidth);
        Vec3 rootLeft = rootCenter.m_82546_(rootOffset);
        Vec3 rootRight = rootCenter.m_82549_(rootOffset);
        Vec3 tipRight = tipCenter.m_82549_(tipOffset);
        Vec3 tipLeft = tipCenter.m_82546_(tipOffset);

        // Tail U runs from 2 to 3, apart from the head's 0..1 range.
        float rootU = 2.0F + rootProgress;
        float tipU = 2.0F + tipProgress;
        vertex(consumer, matrix, rootLeft, color, alpha, rootU, 0.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, rootRight, color, alpha, rootU, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, tipRight, color, alpha, tipU, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, tipLeft, color, alpha, tipU, 0.0F, shaderSeed, renderMode);
    }

    /**
     * Alpha is rounded and clamped to 0..255. Color supplies red, green and blue from bits 16-23,
     * 8-15 and 0-7, and its top byte is unused. Seed and mode go out through the int pair of
     * m_7120_.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 localPosition, int color, float alpha,
                               float u, float v, int shaderSeed, int renderMode) {
        int finalAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        consumer.m_252986_(matrix, (float) localPosition.f_82479_, (float) localPosition.f_82480_, (float) localPosition.f_82481_)
                .m_6122_((color >>> 16) & 255, (color >>> 8) & 255, color & 255, finalAlpha)
                .m_7421_(u, v)
                .m_7120_(shaderSeed, renderMode)
                .m_5752_();
    }

    /**
     * World up minus its part along the tangent gives an up direction perpendicular to travel. For
     * a vertical tangent that is near zero, so +X stands in. The cross product adds a second
     * perpendicular, and the result is rotated by roll as cos·up + sin·perp. At roll 0 the ribbon
     * stands upright.
     */
    private static Vec3 ribbonWidthAxis(Vec3 tangent, float rollRadians) {
        Vec3 normalizedTangent = normalizeOrFallback(tangent, new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 projectedUp = WORLD_UP.m_82546_(normalizedTangent.m_82490_(WORLD_UP.m_82526_(normalizedTangent)));
        if (projectedUp.m_82556_() < 1.0e-8D) {
            projectedUp = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            projectedUp = projectedUp.m_82541_();
        }
        Vec3 perpendicular = normalizeOrFallback(normalizedTangent.m_82537_(projectedUp), new Vec3(1.0D, 0.0D, 0.0D));
        return projectedUp.m_82490_(Mth.m_14089_(rollRadians))
                .m_82549_(perpendicular.m_82490_(Mth.m_14031_(rollRadians)))
                .m_82541_();
    }

    /**
     * A normalized linear mix; if the two directions cancel, the result falls back to second.
     */
    private static Vec3 blendDirections(Vec3 first, Vec3 second, float progress) {
        float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
        return normalizeOrFallback(first.m_82490_(1.0D - clamped).m_82549_(second.m_82490_(clamped)), second);
    }

    /**
     * Squared length under 1e-8 (length 1e-4) counts as zero. When both vectors are degenerate, +Z
     * is returned.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() >= 1.0e-8D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 1.0e-8D) {
            return fallback.m_82541_();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static Vec3 lerpPosition(Vec3 from, Vec3 to, double progress) {
        return new Vec3(
                Mth.m_14139_(progress, from.f_82479_, to.f_82479_),
                Mth.m_14139_(progress, from.f_82480_, to.f_82480_),
                Mth.m_14139_(progress, from.f_82481_, to.f_82481_)
        );
    }

    /**
     * Hermite 3p²-2p³ over p clamped to 0..1; the divisor is floored at 0.0001 so equal edges do
     * not divide by zero. Example: smoothstep(0, 7, 3.5) = 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float progress = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    @Override
    public ResourceLocation m_5478_(WraithlightSoulEntity entity) {
        return SOUL_TEXTURE;
    }

    private static final class TrailState {
        /**
         * Newest point is at index 0 and each step toward the end is one tick older.
         */
        private final List<Vec3> points = new ArrayList<>(TRAIL_POINT_COUNT);
        private int lastRecordedTick = Integer.MIN_VALUE;
        /**
         * The MIN_VALUE start makes the first getPredictedLifeTicks call record an observation.
         */
        private int observedSyncedLife = Integer.MIN_VALUE;
        private int clientTickAtLifeObservation;

        /**
         * Example: the last point P at tick 10, and now Q at tick 13. It inserts P+(Q-P)/3, then
         * P+2(Q-P)/3, then Q, each at index 0, so Q ends up newest.
         */
        private void recordTick(int tick, Vec3 position) {
            if (points.isEmpty()) {
                resetTrail(tick, position);
                return;
            }

            if (tick == lastRecordedTick) {
                return;
            }

            int elapsedTicks = tick - lastRecordedTick;
            // Reset when the tick went backward or jumped past 14. Also reset when the new
            // position's m_82557_ to the newest point exceeds 16 (a squared distance, so over 4
            // blocks).
            boolean invalidTimeline = elapsedTicks <= 0 || elapsedTicks > TRAIL_POINT_COUNT;
            boolean largeCorrection = points.get(0).m_82557_(position) > 16.0D;
            if (invalidTimeline || largeCorrection) {
                resetTrail(tick, position);
                return;
            }

            Vec3 previousPosition = points.get(0);
            for (int step = 1; step <= elapsedTicks; step++) {
                double progress = (double) step / (double) elapsedTicks;
                Vec3 filledPosition = lerpPosition(previousPosition, position, progress);
                points.add(0, filledPosition);
            }
            while (points.size() > TRAIL_POINT_COUNT) {
                points.remove(points.size() - 1);
            }
            lastRecordedTick = tick;
        }

        /**
         * Three identical points give one usable segment and a neighbor for interpolation, while
         * the trail has zero length.
         */
        private void resetTrail(int tick, Vec3 position) {
            points.clear();
            points.add(position);
            points.add(position);
            points.add(position);
            lastRecordedTick = tick;
        }

        /**
         * Two fewer than the points, so the last segment's sample stays within stored history.
         */
        private int getAvailableSegmentCount() {
            return Math.max(0, points.size() - 2);
        }

        /**
         * points[0] is this tick's center, and the interpolated frame position lies 1-partialTick
         * ticks behind it. Example: partial 0.25 and 2 ticks behind give 2.75, so it lerps 75%
         * from points[2] toward points[3].
         */
        private Vec3 sampleTicksBehind(float ticksBehind, float partialTick) {
            if (points.isEmpty()) {
                return Vec3.f_82478_;
            }

            float clampedPartialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);
            double backFromCurrentTick = (1.0D - clampedPartialTick) + Math.max(0.0F, ticksBehind);
            int newerIndex = Mth.m_14107_(backFromCurrentTick);
            double interpolation = backFromCurrentTick - newerIndex;

            // Requests beyond the stored history clamp to the oldest point.
            if (newerIndex >= points.size() - 1) {
                return points.get(points.size() - 1);
            }

            newerIndex = Math.max(0, newerIndex);
            Vec3 newer = points.get(newerIndex);
            Vec3 older = points.get(newerIndex + 1);
            return lerpPosition(newer, older, interpolation);
        }

        private Vec3 getCurrentTangent(float partialTick, Vec3 currentVisualCenter, Vec3 fallbackMotion) {
            Vec3 recentPosition = sampleTicksBehind(0.4F, partialTick);
            return normalizeOrFallback(currentVisualCenter.m_82546_(recentPosition), fallbackMotion);
        }

        /**
         * Extrapolates the synced life ticks locally between updates so the fade-out stays smooth.
         */
        private float getPredictedLifeTicks(WraithlightSoulEntity entity, float partialTick) {
            int synchronizedLife = entity.getLifeTicks();
            // Re-anchors when the synced value changes or the client tick counter goes backward.
            // Example: synced 100 seen at tick 50, now tick 53 with partial 0.5, predicts 103.5.
            if (synchronizedLife != observedSyncedLife || entity.f_19797_ < clientTickAtLifeObservation) {
                observedSyncedLife = synchronizedLife;
                clientTickAtLifeObservation = entity.f_19797_;
            }

            int elapsedClientTicks = Math.max(0, entity.f_19797_ - clientTickAtLifeObservation);
            return Mth.m_14036_(synchronizedLife + elapsedClientTicks + partialTick, 0.0F,
                    WraithlightSoulEntity.MAX_LIFETIME_TICKS);
        }
    }

    /**
     * RenderType holder for the soul's separate depth, core and glow layers.
     */
    private static final class SoulRenderTypes extends RenderType {
        /**
         * One shader shard is shared by all three types, resolved through the method reference
         * when the state is applied.
         */
        private static final RenderStateShard.ShaderStateShard SHADER = new RenderStateShard.ShaderStateShard(
                YdlWardenShaders::vomitSoulShader
        );

        private SoulRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState,
                                Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            // The subclass exists to reach RenderType's factory and state fields; any attempt to
            // construct it fails here.
            throw new IllegalStateException("SoulRenderTypes should not be constructed");
        }

        /**
         * The three types differ only in the shards given to m_110685_ and m_110687_ and in the
         * sort flag. Each is a QUADS buffer, matching the four vertices per emitted shape.
         */
        private static RenderType wraithlightSoulDepth() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_173290_(new RenderStateShard.TextureStateShard(SOUL_TEXTURE, false, false))
                    .m_110685_(f_110134_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110116_)
                    .m_110675_(f_110123_)
                    .m_110691_(false);
            return m_173215_("ydtwo:wraithlight_soul_depth", DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS, 16384, false, false, state);
        }

        private static RenderType wraithlightSoulCore() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_173290_(new RenderStateShard.TextureStateShard(SOUL_TEXTURE, false, false))
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110123_)
                    .m_110691_(false);
            // Only the core layer is sorted on upload.
            return m_173215_("ydtwo:wraithlight_soul_core", DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS, 16384, false, true, state);
        }

        private static RenderType wraithlightSoulGlow() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_173290_(new RenderStateShard.TextureStateShard(SOUL_TEXTURE, false, false))
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110123_)
                    .m_110691_(false);
            return m_173215_("ydtwo:wraithlight_soul_glow", DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS, 16384, false, false, state);
        }
    }
}
