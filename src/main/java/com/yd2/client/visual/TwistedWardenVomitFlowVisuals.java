/*
 * Draws a client-side vomit effect for each live twisted warden boss during the after-particles
 * render stage. The effect has three parts: a tapered translucent column from the mouth down to
 * the ground below, expanding noisy pixel-grid rings at the impact point, and arcing splash
 * streaks. onRenderLevel keeps a Tracker per entity id. On each rising edge of the boss's vomit
 * flag it builds a FlowEffect whose rings and droplets come from a seeded Random, so the shapes
 * stay fixed for that vomit from frame to frame. The boss's action time decides what is visible
 * each frame. The column goes through the shared buffer source with FLOW_RENDER_TYPE, while rings
 * and droplets go to DETAIL_BUFFERS, and both batches are submitted after all bosses are
 * processed.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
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
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Pixelated vomit flow, ground rings and splash droplets for the twisted warden.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenVomitFlowVisuals {

    /**
     * Reference axis for the splash streak width axes, and the last fallback for the second of
     * them.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);

    /**
     * Timeline in action seconds: the column appears at 2.5 and is gone after 4.0. It takes 0.16 s
     * to reach the ground, so the bottom is fully down at 2.66, and its top falls away over the
     * final 0.22 s, from 3.78 to 4.0.
     */
    private static final float FLOW_START_SECONDS = 2.5F;
    private static final float FLOW_END_SECONDS = 4.0F;
    private static final float FLOW_DESCENT_SECONDS = 0.16F;
    private static final float FLOW_SHUTOFF_SECONDS = 0.22F;
    private static final float FLOW_SHUTOFF_START_SECONDS = FLOW_END_SECONDS - FLOW_SHUTOFF_SECONDS;
    /**
     * Bosses are looked up inside a box built from this many blocks around minecraft.f_91074_ each
     * frame.
     */
    private static final double SEARCH_RADIUS = 128.0D;

    /**
     * Half-widths in blocks. The bottom is slightly wider than the top so the column flares, and
     * FLOW_CORNER_OVERLAP (1/32 block) is added to both half-widths.
     */
    private static final float FLOW_HALF_WIDTH = 1.0F;
    private static final float FLOW_BOTTOM_HALF_WIDTH = 1.06F;
    private static final float FLOW_CORNER_OVERLAP = 1.0F / 32.0F;
    /**
     * Raises the mouth origin before both the column top and the ground scan are derived from it.
     */
    private static final double MOUTH_VISUAL_LIFT = 0.12D;

    /**
     * Five rings share the window 2.6472 to 3.9750 s, and each starts when the previous one is 52%
     * through its life. createGroundRings turns this into a lifetime of about 0.4311 s and a
     * spacing of about 0.2242 s.
     */
    private static final int GROUND_RING_COUNT = 5;
    private static final float NEXT_RING_START_FRACTION = 0.52F;
    private static final float FIRST_RING_SPAWN_SECONDS = 2.6472F;
    private static final float LAST_RING_END_SECONDS = 3.9750F;
    /**
     * Peak ring alpha and per-ring pixel sizes: as a ring expands, its outline thins from 2 to 1
     * pixel while each emitted cell stretches from 1 to 1.35 pixels.
     */
    private static final float RING_MAX_ALPHA = 0.80F;
    private static final float RING_START_THICKNESS_PIXELS = 2.00F;
    private static final float RING_END_THICKNESS_PIXELS = 1.00F;
    private static final float RING_START_STRETCH_PIXELS = 1.00F;
    private static final float RING_END_STRETCH_PIXELS = 1.35F;

    /**
     * Droplets are spread over 2.6152 to 3.7300 s, one per slot of about 0.0116 s, and each lives
     * 0.46 to 0.74 s. Droplets still alive after FLOW_END_SECONDS are not drawn, because
     * onRenderLevel skips a boss past that time.
     */
    private static final int SPLASH_DROPLET_COUNT = 96;
    private static final float FIRST_SPLASH_SPAWN_SECONDS = 2.6152F;
    private static final float LAST_SPLASH_SPAWN_SECONDS = 3.7300F;
    private static final float MIN_SPLASH_LIFETIME = 0.46F;
    private static final float MAX_SPLASH_LIFETIME = 0.74F;

    /**
     * One pixel is 1/16 block, and rings are rasterized on this grid. Rings sit 0.011 above the
     * impact height, and the ground scan looks at most 22 blocks below the mouth.
     */
    private static final float BLOCK_PIXEL = 1.0F / 16.0F;
    private static final double RIPPLE_Y_OFFSET = 0.011D;
    private static final int GROUND_SCAN_DOWN = 22;

    private static final float TWO_PI = (float) Math.PI * 2.0F;

    /**
     * Packed 0xRRGGBB colors with no alpha bits; alpha is supplied per vertex. Rings and droplets
     * blend from the start color to the end color as they age.
     */
    private static final int FLOW_COLOR = rgb(110, 238, 250);
    private static final int SPLASH_START_COLOR = rgb(145, 228, 237);
    private static final int SPLASH_END_COLOR = rgb(37, 106, 117);

    /**
     * Keyed by entity id and touched only from onRenderLevel. Entries for bosses not found in a
     * frame are dropped at the end of that frame, and the whole map is cleared whenever the method
     * bails out early.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();

    /**
     * Built once when the class loads and reused every frame.
     */
    private static final RenderType FLOW_RENDER_TYPE = FlowRenderTypes.vomitFlow();
    private static final RenderType DETAIL_RENDER_TYPE = FlowRenderTypes.vomitDetails();
    /**
     * Separate buffer source, with its own builder created with 32768, that receives only
     * DETAIL_RENDER_TYPE geometry. Its batch is submitted at the end of each onRenderLevel call.
     */
    static final MultiBufferSource.BufferSource DETAIL_BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(32768));

    private TwistedWardenVomitFlowVisuals() {
    }

    /**
     * Only the AFTER_PARTICLES stage does anything. It finds the bosses and updates each tracker
     * from its vomit flag. Then, for any boss whose action time is inside the flow window, it
     * emits the column, rings and droplets, and finally prunes trackers and submits both batches.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level or f_91074_ nothing is drawn, and the trackers are dropped.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        // Until the flow shader reports ready, nothing is drawn at all, details included, and
        // tracker state resets.
        if (!YdlWardenShaders.vomitFlowReady()) {
            TRACKERS.clear();
            return;
        }

        // Only live TwistedWardenEntity instances inside the search box are considered. With none,
        // all tracker state is discarded, so a boss that returns later restarts at sequence 1 and
        // gets the same seeded pattern as its first vomit.
        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
        List<TwistedWardenEntity> bosses = level.m_6443_(TwistedWardenEntity.class, searchArea, Entity::m_6084_);
        if (bosses.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        // The partial tick is clamped to [0, 1] before it is used for the boss's interpolated pose
        // and action time.
        float partialTick = Mth.m_14036_(event.getPartialTick(), 0.0F, 1.0F);
        // Every vertex is emitted relative to this camera position and then transformed by the
        // stage's pose matrix.
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        Matrix4f modelViewMatrix = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // Both consumers are fetched once per frame and shared by all bosses, so every boss's
        // geometry lands in the same two batches.
        VertexConsumer flowVertexConsumer = buffers.m_6299_(FLOW_RENDER_TYPE);
        VertexConsumer detailVertexConsumer = DETAIL_BUFFERS.m_6299_(DETAIL_RENDER_TYPE);
        List<Integer> liveBossIds = new ArrayList<>(bosses.size());

        for (TwistedWardenEntity boss : bosses) {
            int bossId = boss.m_19879_();
            liveBossIds.add(bossId);

            // A new tracker starts with wasActive false, so a boss first seen in the middle of a
            // vomit still counts as a rising edge below.
            Tracker tracker = TRACKERS.computeIfAbsent(bossId, ignored -> new Tracker());
            boolean active = boss.isVomitActive();

            // Rising edge of the vomit flag: the sequence is bumped and a fresh FlowEffect is
            // seeded from the id and sequence. Each vomit thus gets its own pattern, and that
            // pattern stays the same frame to frame.
            if (active && !tracker.wasActive) {
                tracker.sequence++;
                tracker.effect = FlowEffect.create(bossId, tracker.sequence);
            }

            // While inactive the effect is dropped, so the next activation is again a rising edge.
            if (!active) {
                tracker.wasActive = false;
                tracker.effect = null;
                continue;
            }

            tracker.wasActive = true;
            if (tracker.effect == null) {
                continue;
            }

            // Outside 2.5 to 4.0 s nothing of this boss is drawn, including rings and droplets
            // that are still inside their own lifetimes.
            float actionSeconds = boss.getActionSeconds(partialTick);
            if (actionSeconds < FLOW_START_SECONDS || actionSeconds > FLOW_END_SECONDS) {
                continue;
            }

            Vec3 mouthCenter = boss.getMouthVisualOrigin(partialTick)
                    .m_82520_(0.0D, MOUTH_VISUAL_LIFT, 0.0D);
            // The impact point lies directly under the lifted mouth on the first collision surface
            // found, raised 0.015 above it.
            double impactY = findImpactHeight(level, mouthCenter) + 0.015D;
            Vec3 impactCenter = new Vec3(mouthCenter.f_82479_, impactY, mouthCenter.f_82481_);
            Vec3 forward = interpolatedBodyForward(boss, partialTick);
            // right is forward turned a quarter turn in the horizontal plane: forward (0, 0, 1)
            // gives right (1, 0, 0). A degenerate result falls back to +X.
            Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
            right = normalizeOrFallback(right, new Vec3(1.0D, 0.0D, 0.0D));

            renderMainFlow(actionSeconds, mouthCenter, impactCenter, forward, right, camera,
                    flowVertexConsumer, modelViewMatrix);
            renderGroundRipplesAndSplashes(tracker.effect, actionSeconds, impactCenter, forward, right, camera,
                    detailVertexConsumer, modelViewMatrix);
        }

        // Trackers whose boss was missing from this frame's list are removed here.
        TRACKERS.keySet().removeIf(id -> !liveBossIds.contains(id));
        // Geometry for each render type is submitted once, after every boss has been emitted.
        buffers.m_109912_(FLOW_RENDER_TYPE);
        DETAIL_BUFFERS.m_109912_(DETAIL_RENDER_TYPE);
    }

    /**
     * Builds the column as the four side faces of a tapered box between a top center and a bottom
     * center. Both centers slide from the mouth toward the impact point: the bottom leads during
     * descent and the top follows during shutoff.
     */
    private static void renderMainFlow(
            float actionSeconds,
            Vec3 mouthCenter,
            Vec3 impactCenter,
            Vec3 forward,
            Vec3 right,
            Vec3 camera,
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix) {
        // Example: at 2.58 s descent is 0.08 / 0.16 = 0.5, eased to 1 - 0.5³ = 0.875, so the
        // bottom is 87.5% of the way down. At 3.89 s shutoff is 0.11 / 0.22 = 0.5 and smoothstep
        // keeps it 0.5, so the top is halfway down.
        float descentLinearProgress = clamp01((actionSeconds - FLOW_START_SECONDS) / FLOW_DESCENT_SECONDS);
        float descentProgress = easeOutCubic(descentLinearProgress);
        float shutoffLinearProgress = clamp01((actionSeconds - FLOW_SHUTOFF_START_SECONDS) / FLOW_SHUTOFF_SECONDS);
        float shutoffProgress = smoothstep(0.0F, 1.0F, shutoffLinearProgress);

        Vec3 fullDifference = impactCenter.m_82546_(mouthCenter);
        Vec3 visibleBottomCenter = mouthCenter.m_82549_(fullDifference.m_82490_(descentProgress));
        Vec3 visibleTopCenter = mouthCenter.m_82549_(fullDifference.m_82490_(shutoffProgress));
        // Once the top has almost caught the bottom (within 0.012 blocks), the column is not
        // drawn.
        double visibleHeight = visibleTopCenter.m_82554_(visibleBottomCenter);
        if (visibleHeight <= 0.012D) {
            return;
        }

        // Alpha rises over the first 0.04 s after the start and fades out over the last 8% of
        // shutoff. The factor 0.96 keeps it below fully opaque.
        float openingAlpha = smoothstep(0.0F, 0.04F, actionSeconds - FLOW_START_SECONDS);
        float finalPixelFade = 1.0F - smoothstep(0.92F, 1.0F, shutoffProgress);
        float alpha = openingAlpha * finalPixelFade * 0.96F;
        if (alpha <= 0.002F) {
            return;
        }

        // The width opens from 72% to full during the first 30% of descent. Late in shutoff the
        // top narrows to 82%, while the bottom narrows by at most 5%. Example when fully open with
        // no shutoff: top half-width 1 + 1/32 = 1.03125, bottom 1.06 + 1/32 = 1.09125.
        float openingWidthProgress = smoothstep(0.0F, 0.30F, descentProgress);
        float openingWidthScale = Mth.m_14179_(openingWidthProgress, 0.72F, 1.0F);
        float closingWidthScale = Mth.m_14179_(smoothstep(0.68F, 1.0F, shutoffProgress), 1.0F, 0.82F);
        float topHalfWidth = FLOW_HALF_WIDTH * openingWidthScale * closingWidthScale + FLOW_CORNER_OVERLAP;
        float bottomHalfWidth = FLOW_BOTTOM_HALF_WIDTH * openingWidthScale * (1.0F - shutoffProgress * 0.05F)
                + FLOW_CORNER_OVERLAP;
        // U grows by 0.82 per block of visible height, with a 0.10 minimum; a 5-block column gets
        // uvLength 4.1.
        float uvLength = Math.max(0.10F, (float) visibleHeight * 0.82F);

        // Each corner is an end center offset by ± forward and ± right at that end's half-width.
        // Front means +forward and left means -right.
        Vec3 topForward = forward.m_82490_(topHalfWidth);
        Vec3 topRight = right.m_82490_(topHalfWidth);
        Vec3 bottomForward = forward.m_82490_(bottomHalfWidth);
        Vec3 bottomRight = right.m_82490_(bottomHalfWidth);

        Vec3 topFrontLeft = visibleTopCenter.m_82549_(topForward).m_82546_(topRight);
        Vec3 topFrontRight = visibleTopCenter.m_82549_(topForward).m_82549_(topRight);
        Vec3 topBackLeft = visibleTopCenter.m_82546_(topForward).m_82546_(topRight);
        Vec3 topBackRight = visibleTopCenter.m_82546_(topForward).m_82549_(topRight);
        Vec3 bottomFrontLeft = visibleBottomCenter.m_82549_(bottomForward).m_82546_(bottomRight);
        Vec3 bottomFrontRight = visibleBottomCenter.m_82549_(bottomForward).m_82549_(bottomRight);
        Vec3 bottomBackLeft = visibleBottomCenter.m_82546_(bottomForward).m_82546_(bottomRight);
        Vec3 bottomBackRight = visibleBottomCenter.m_82546_(bottomForward).m_82549_(bottomRight);

        // Front, back, right and left faces. Each lists its top edge and then its bottom edge, so
        // U is 0 at the top and uvLength at the bottom. No caps are emitted.
        emitVerticalQuad(vertexConsumer, modelViewMatrix, camera,
                topFrontLeft, topFrontRight, bottomFrontRight, bottomFrontLeft,
                FLOW_COLOR, alpha, uvLength);
        emitVerticalQuad(vertexConsumer, modelViewMatrix, camera,
                topBackRight, topBackLeft, bottomBackLeft, bottomBackRight,
                FLOW_COLOR, alpha, uvLength);
        emitVerticalQuad(vertexConsumer, modelViewMatrix, camera,
                topFrontRight, topBackRight, bottomBackRight, bottomFrontRight,
                FLOW_COLOR, alpha, uvLength);
        emitVerticalQuad(vertexConsumer, modelViewMatrix, camera,
                topBackLeft, topFrontLeft, bottomFrontLeft, bottomBackLeft,
                FLOW_COLOR, alpha, uvLength);
    }

    /**
     * Only rings and droplets whose age lies in [0, lifeTime] are drawn. Ages come from the same
     * action time as the column, so all three parts share one timeline.
     */
    private static void renderGroundRipplesAndSplashes(
            FlowEffect effect,
            float actionSeconds,
            Vec3 impactCenter,
            Vec3 forward,
            Vec3 right,
            Vec3 camera,
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix) {
        for (GroundRing ring : effect.rings) {
            float age = actionSeconds - ring.spawnTime;
            if (age < 0.0F || age > ring.lifeTime) {
                continue;
            }
            renderGroundRing(ring, age, impactCenter, camera, vertexConsumer, modelViewMatrix);
        }

        for (SplashDroplet droplet : effect.splashDroplets) {
            float age = actionSeconds - droplet.spawnTime;
            if (age < 0.0F || age > droplet.lifeTime) {
                continue;
            }
            renderSplashDroplet(droplet, age, impactCenter, forward, right, camera,
                    vertexConsumer, modelViewMatrix);
        }
    }

    /**
     * Turns age into a 0..1 progress and eases it. From that it resolves radius, thickness,
     * stretch, color and alpha before rasterizing.
     */
    private static void renderGroundRing(
            GroundRing ring,
            float age,
            Vec3 impactCenter,
            Vec3 camera,
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix) {
        // The 0.001 floor guards the division against a zero lifetime.
        float progress = clamp01(age / Math.max(0.001F, ring.lifeTime));
        float expansion = easeOutCubic(progress);
        float fadeIn = smoothstep(0.0F, 0.035F, progress);
        // Alpha ramps in over the first 3.5% of life and fades from 16% of life to the end,
        // peaking at RING_MAX_ALPHA.
        float fadeOut = 1.0F - smoothstep(0.16F, 1.0F, progress);
        float alpha = fadeIn * fadeOut * RING_MAX_ALPHA;
        if (alpha <= 0.002F) {
            return;
        }

        // Radius, thickness and stretch all follow the eased expansion, so the ring grows and
        // thins quickly at first and then slows.
        float currentRadius = Mth.m_14179_(expansion, ring.startRadius, ring.endRadius);
        float currentThicknessPixels = Mth.m_14179_(
                expansion,
                RING_START_THICKNESS_PIXELS,
                RING_END_THICKNESS_PIXELS
        );
        float currentStretchPixels = Mth.m_14179_(
                expansion,
                RING_START_STRETCH_PIXELS,
                RING_END_STRETCH_PIXELS
        );
        // The color stays near the start color for the first 10% of life, then drifts toward the
        // darker end color.
        float colorProgress = smoothstep(0.10F, 1.0F, progress);
        int color = lerpRgb(SPLASH_START_COLOR, SPLASH_END_COLOR, colorProgress);

        // Only X and Z are snapped to the 1/16 grid, so the rasterized cells line up with block
        // pixels horizontally.
        double centerX = snapToPixel(impactCenter.f_82479_ + ring.centerOffsetX);
        double centerZ = snapToPixel(impactCenter.f_82481_ + ring.centerOffsetZ);
        double centerY = impactCenter.f_82480_ + RIPPLE_Y_OFFSET;
        renderPixelatedGroundRing(
                ring,
                centerX,
                centerY,
                centerZ,
                currentRadius,
                currentThicknessPixels,
                currentStretchPixels,
                color,
                alpha,
                camera,
                vertexConsumer,
                modelViewMatrix
        );
    }

    /**
     * Rasterizes only the pixel cells near the noisy ring outline; no per-frame random values are
     * sampled, so the pattern stays stable between frames.
     */
    private static void renderPixelatedGroundRing(
            GroundRing ring,
            double centerX,
            double centerY,
            double centerZ,
            float radiusBlocks,
            float thicknessPixels,
            float stretchPixels,
            int color,
            float alpha,
            Vec3 camera,
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix) {
        // The scan box half-size covers the largest possible outline. Example: radius 3.5 blocks
        // is 56 pixels. With the largest smoothed scale 1.11 and axis scale 1.06 this gives 56 ×
        // 1.11 × 1.06 + 3 ≈ 68.9, turned into an int bound of roughly 69, so about 139 × 139 cells
        // are tested. maximumRadiusScale starts at 1, so the bound never uses a scale below 1.
        float radiusPixels = radiusBlocks * 16.0F;
        float maximumRadiusScale = 1.0F;
        for (float radiusScale : ring.radiusScales) {
            maximumRadiusScale = Math.max(maximumRadiusScale, radiusScale);
        }
        float maximumAxisScale = Math.max(ring.axisScaleX, ring.axisScaleZ);
        int bound = Mth.m_14167_(radiusPixels * maximumRadiusScale * maximumAxisScale + 3.0F);
        // Each cell offset is rotated by -baseRotation and divided by the per-axis scales, which
        // gives a slightly elliptical, randomly oriented outline.
        double cosine = Math.cos(-ring.baseRotation);
        double sine = Math.sin(-ring.baseRotation);
        float halfThickness = thicknessPixels * 0.5F;

        for (int pixelZ = -bound; pixelZ <= bound; pixelZ++) {
            for (int pixelX = -bound; pixelX <= bound; pixelX++) {
                float localX = pixelX + 0.5F;
                float localZ = pixelZ + 0.5F;
                float rotatedX = (float) (localX * cosine - localZ * sine);
                float rotatedZ = (float) (localX * sine + localZ * cosine);
                float shapedX = rotatedX / ring.axisScaleX;
                float shapedZ = rotatedZ / ring.axisScaleZ;
                float distancePixels = Mth.m_14116_(shapedX * shapedX + shapedZ * shapedZ);
                // The exact center has no usable angle, so it is skipped.
                if (distancePixels <= 0.001F) {
                    continue;
                }

                // The angle picks the noisy radius for this direction. signedDistance is negative
                // for cells inside the outline.
                float angle = (float) Math.atan2(shapedZ, shapedX);
                float localRadiusScale = sampleCircularRadiusScale(ring.radiusScales, angle);
                float desiredRadiusPixels = radiusPixels * localRadiusScale;
                float signedDistance = distancePixels - desiredRadiusPixels;
                float distanceFromOutline = Math.abs(signedDistance);
                // Cells farther than half the thickness plus 0.72 pixel from the outline are
                // skipped. Example: thickness 2 gives halfThickness 1 and a limit of 1.72.
                // Coverage stays full up to 0.1 pixel away and falls smoothly to 0 at 1.72.
                float coverageLimit = halfThickness + 0.72F;
                if (distanceFromOutline > coverageLimit) {
                    continue;
                }

                float coverage = 1.0F - smoothstep(halfThickness * 0.10F, coverageLimit, distanceFromOutline);
                // Cells inside the outline are dimmed to 68%. Cells whose final alpha is 0.010 or
                // less are dropped.
                float inwardFade = signedDistance < 0.0F ? 0.68F : 1.0F;
                float finalAlpha = alpha * coverage * inwardFade;
                if (finalAlpha <= 0.010F) {
                    continue;
                }

                // Each surviving cell becomes a flat rectangle centered on its pixel. The
                // unrotated offset decides whether the tangent runs mostly along X or Z. The cell
                // is stretchPixels long on that axis and the thickness, at least 0.36 pixel, on
                // the other.
                double pixelCenterX = centerX + (pixelX + 0.5D) * BLOCK_PIXEL;
                double pixelCenterZ = centerZ + (pixelZ + 0.5D) * BLOCK_PIXEL;
                float radialX = localX / Math.max(0.001F, Mth.m_14116_(localX * localX + localZ * localZ));
                float radialZ = localZ / Math.max(0.001F, Mth.m_14116_(localX * localX + localZ * localZ));
                float tangentX = -radialZ;
                float tangentZ = radialX;
                boolean stretchAlongX = Math.abs(tangentX) >= Math.abs(tangentZ);
                float tangentialSize = BLOCK_PIXEL * stretchPixels;
                float radialSize = BLOCK_PIXEL * Math.max(0.36F, thicknessPixels);
                float sizeX = stretchAlongX ? tangentialSize : radialSize;
                float sizeZ = stretchAlongX ? radialSize : tangentialSize;
                emitGroundRectangle(vertexConsumer, modelViewMatrix, camera, pixelCenterX, centerY, pixelCenterZ,
                        sizeX, sizeZ, color, finalAlpha);
            }
        }
    }

    /**
     * Reads a closed loop of radius scales by angle. The atan2 angle in [-π, π] is divided by 2π,
     * wrapped into [0, 1) and spread over the array. Neighbouring entries are blended with
     * smoothstep, and the last entry wraps to the first. Example with 16 entries: -π/2 → -0.25 →
     * 0.75 → position 12.0, which is exactly entry 12. An empty array yields 1.
     */
    private static float sampleCircularRadiusScale(float[] radiusScales, float angle) {
        if (radiusScales.length == 0) {
            return 1.0F;
        }
        float normalizedAngle = angle / TWO_PI;
        normalizedAngle -= Mth.m_14143_(normalizedAngle);
        float arrayPosition = normalizedAngle * radiusScales.length;
        int firstIndex = Mth.m_14143_(arrayPosition) % radiusScales.length;
        int secondIndex = (firstIndex + 1) % radiusScales.length;
        float localProgress = arrayPosition - Mth.m_14143_(arrayPosition);
        float easedProgress = smoothstep(0.0F, 1.0F, localProgress);
        return Mth.m_14179_(easedProgress, radiusScales[firstIndex], radiusScales[secondIndex]);
    }

    /**
     * Emits each droplet as two crossed tapered quads aligned with its direction of motion.
     */
    private static void renderSplashDroplet(
            SplashDroplet droplet,
            float age,
            Vec3 impactCenter,
            Vec3 forward,
            Vec3 right,
            Vec3 camera,
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix) {
        // Alpha fades in over the first 4.5% of life and out over the last 28%, scaled by the
        // droplet's own alphaScale.
        float progress = clamp01(age / Math.max(0.001F, droplet.lifeTime));
        float fadeIn = smoothstep(0.0F, 0.045F, progress);
        float fadeOut = 1.0F - smoothstep(0.72F, 1.0F, progress);
        float alpha = fadeIn * fadeOut * droplet.alphaScale;
        if (alpha <= 0.002F) {
            return;
        }

        Vec3 sideNormal;
        Vec3 sideTangent;
        // sideIndex 0..3 picks the face of the column the droplet leaves from: +forward, -forward,
        // +right or -right. The tangent runs along that face.
        switch (droplet.sideIndex) {
            case 0:
                sideNormal = forward;
                sideTangent = right;
                break;
            case 1:
                sideNormal = forward.m_82490_(-1.0D);
                sideTangent = right;
                break;
            case 2:
                sideNormal = right;
                sideTangent = forward;
                break;
            default:
                sideNormal = right.m_82490_(-1.0D);
                sideTangent = forward;
                break;
        }

        // The launch direction leans along the face by outwardSkew (up to ±0.36) before it is
        // normalized. The source sits 1.095 blocks out from the impact center, just past the
        // bottom half-width of 1.09125, shifted along the face by sideOffset and raised 0.035.
        Vec3 outwardDirection = normalizeOrFallback(sideNormal.m_82549_(sideTangent.m_82490_(droplet.outwardSkew)), sideNormal);
        Vec3 sourcePosition = impactCenter
                .m_82549_(sideNormal.m_82490_(1.09499990940094D))
                .m_82549_(sideTangent.m_82490_(droplet.sideOffset))
                .m_82520_(0.0D, 0.035D, 0.0D);
        // The direction of motion comes from positions 0.035 progress before and after the current
        // one, clamped at both ends of life, so the streak points along its arc.
        float sampleDistance = 0.035F;
        float previousProgress = Math.max(0.0F, progress - sampleDistance);
        float nextProgress = Math.min(1.0F, progress + sampleDistance);
        Vec3 previousPosition = splashPosition(sourcePosition, outwardDirection, droplet, previousProgress);
        Vec3 currentPosition = splashPosition(sourcePosition, outwardDirection, droplet, progress);
        Vec3 nextPosition = splashPosition(sourcePosition, outwardDirection, droplet, nextProgress);
        Vec3 movementTangent = normalizeOrFallback(nextPosition.m_82546_(previousPosition), outwardDirection.m_82520_(0.0D, 0.25D, 0.0D));

        // The length factor 0.82 + 0.62 × |1 - 2p| runs 1.44 → 0.82 → 1.44, so a streak is longest
        // at launch and landing and shortest at the apex. The width narrows to 72% over the life.
        float verticalMotionAmount = Math.abs(1.0F - progress * 2.0F);
        float renderedLength = droplet.streakLength * (0.82F + verticalMotionAmount * 0.62F);
        float renderedHalfWidth = droplet.halfWidth * Mth.m_14179_(progress, 1.0F, 0.72F);
        // Two width axes are derived from the motion, first with WORLD_UP and then with the first
        // axis, to give two crossed quads. The fallbacks cover motion parallel to either axis.
        Vec3 firstWidthAxis = movementTangent.m_82537_(WORLD_UP);
        firstWidthAxis = normalizeOrFallback(firstWidthAxis, sideTangent);
        Vec3 secondWidthAxis = movementTangent.m_82537_(firstWidthAxis);
        secondWidthAxis = normalizeOrFallback(secondWidthAxis, WORLD_UP);

        // The color holds near the start color for the first 16% of life, then darkens toward the
        // end color.
        float colorProgress = smoothstep(0.16F, 1.0F, progress);
        int color = lerpRgb(SPLASH_START_COLOR, SPLASH_END_COLOR, colorProgress);
        emitTaperedSplashStreak(vertexConsumer, modelViewMatrix, camera, currentPosition, movementTangent, firstWidthAxis,
                renderedLength, renderedHalfWidth, color, alpha);
        // The second quad is slightly shorter, narrower and dimmer than the first (86% length, 82%
        // width, 72% alpha).
        emitTaperedSplashStreak(vertexConsumer, modelViewMatrix, camera, currentPosition, movementTangent, secondWidthAxis,
                renderedLength * 0.86F, renderedHalfWidth * 0.82F, color, alpha * 0.72F);
    }

    /**
     * Outward travel is linear in progress, and the rise is the parabola 4p(1 - p) × riseHeight.
     * The rise is zero at launch and landing and equals riseHeight at p = 0.5. Example: riseHeight
     * 0.8 at p = 0.25 gives 4 × 0.25 × 0.75 × 0.8 = 0.6.
     */
    private static Vec3 splashPosition(Vec3 sourcePosition, Vec3 outwardDirection, SplashDroplet droplet, float rawProgress) {
        float progress = clamp01(rawProgress);
        double outwardTravel = droplet.outwardDistance * progress;
        double rise = 4.0D * progress * (1.0D - progress) * droplet.riseHeight;
        return sourcePosition.m_82549_(outwardDirection.m_82490_(outwardTravel)).m_82520_(0.0D, rise, 0.0D);
    }

    /**
     * A streak is one quad from a narrow, faint tail (12% width, 16% alpha) behind the droplet to
     * a full-width head 8% of the length ahead of it. Its vertices go tail-left, tail-right,
     * head-right, head-left around the outline.
     */
    private static void emitTaperedSplashStreak(
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix,
            Vec3 camera,
            Vec3 leadingCenter,
            Vec3 movementTangent,
            Vec3 widthAxis,
            float length,
            float leadingHalfWidth,
            int color,
            float alpha) {
        Vec3 tangent = normalizeOrFallback(movementTangent, new Vec3(0.0D, 1.0D, 0.0D));
        Vec3 normalizedWidthAxis = normalizeOrFallback(widthAxis, new Vec3(1.0D, 0.0D, 0.0D));
        Vec3 trailingCenter = leadingCenter.m_82546_(tangent.m_82490_(length));
        Vec3 frontCenter = leadingCenter.m_82549_(tangent.m_82490_(length * 0.08F));
        Vec3 trailingOffset = normalizedWidthAxis.m_82490_(leadingHalfWidth * 0.12F);
        Vec3 leadingOffset = normalizedWidthAxis.m_82490_(leadingHalfWidth);

        detailVertex(vertexConsumer, modelViewMatrix, camera, trailingCenter.m_82546_(trailingOffset), color, alpha * 0.16F);
        detailVertex(vertexConsumer, modelViewMatrix, camera, trailingCenter.m_82549_(trailingOffset), color, alpha * 0.16F);
        detailVertex(vertexConsumer, modelViewMatrix, camera, frontCenter.m_82549_(leadingOffset), color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, frontCenter.m_82546_(leadingOffset), color, alpha);
    }

    /**
     * Horizontal axis-aligned rectangle at height y, with its corners listed around the perimeter.
     */
    private static void emitGroundRectangle(
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix,
            Vec3 camera,
            double centerX,
            double y,
            double centerZ,
            float sizeX,
            float sizeZ,
            int color,
            float alpha) {
        double halfX = sizeX * 0.5D;
        double halfZ = sizeZ * 0.5D;
        Vec3 first = new Vec3(centerX - halfX, y, centerZ - halfZ);
        Vec3 second = new Vec3(centerX + halfX, y, centerZ - halfZ);
        Vec3 third = new Vec3(centerX + halfX, y, centerZ + halfZ);
        Vec3 fourth = new Vec3(centerX - halfX, y, centerZ + halfZ);

        detailVertex(vertexConsumer, modelViewMatrix, camera, first, color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, second, color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, third, color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, fourth, color, alpha);
    }

    private static void emitDetailVerticalQuad(
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix,
            Vec3 camera,
            Vec3 topLeft,
            Vec3 topRight,
            Vec3 bottomRight,
            Vec3 bottomLeft,
            int color,
            float alpha) {
        detailVertex(vertexConsumer, modelViewMatrix, camera, topLeft, color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, topRight, color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, bottomRight, color, alpha);
        detailVertex(vertexConsumer, modelViewMatrix, camera, bottomLeft, color, alpha);
    }

    /**
     * Flow vertices carry U along the column height and V across the face. The top edge has U 0
     * and the bottom edge uvLength; the left side has V 0 and the right side V 1.
     */
    private static void emitVerticalQuad(
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix,
            Vec3 camera,
            Vec3 topLeft,
            Vec3 topRight,
            Vec3 bottomRight,
            Vec3 bottomLeft,
            int color,
            float alpha,
            float uvLength) {
        vertex(vertexConsumer, modelViewMatrix, camera, topLeft, color, alpha, 0.0F, 0.0F);
        vertex(vertexConsumer, modelViewMatrix, camera, topRight, color, alpha, 0.0F, 1.0F);
        vertex(vertexConsumer, modelViewMatrix, camera, bottomRight, color, alpha, uvLength, 1.0F);
        vertex(vertexConsumer, modelViewMatrix, camera, bottomLeft, color, alpha, uvLength, 0.0F);
    }

    /**
     * Detail vertices carry position and color only, while vertex additionally writes a UV pair,
     * so each emitter must feed a render type with a matching format. Positions are made
     * camera-relative before the pose matrix is applied. Alpha in 0..1 is rounded to 0..255 and
     * clamped, so 0.8 becomes 204.
     */
    private static void detailVertex(
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix,
            Vec3 camera,
            Vec3 worldPosition,
            int color,
            float alpha) {
        Vec3 localPosition = worldPosition.m_82546_(camera);
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;
        int finalAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        vertexConsumer.m_252986_(modelViewMatrix, (float) localPosition.f_82479_, (float) localPosition.f_82480_, (float) localPosition.f_82481_)
                .m_6122_(red, green, blue, finalAlpha)
                .m_5752_();
    }

    /**
     * Blends each 8-bit channel separately using clamped progress. Example: halfway between
     * SPLASH_START_COLOR (145, 228, 237) and SPLASH_END_COLOR (37, 106, 117) gives (91, 167, 177).
     */
    private static int lerpRgb(int startColor, int endColor, float progress) {
        float clampedProgress = clamp01(progress);
        int startRed = (startColor >>> 16) & 0xFF;
        int startGreen = (startColor >>> 8) & 0xFF;
        int startBlue = startColor & 0xFF;
        int endRed = (endColor >>> 16) & 0xFF;
        int endGreen = (endColor >>> 8) & 0xFF;
        int endBlue = endColor & 0xFF;
        int red = Mth.m_14045_(Math.round(Mth.m_14179_(clampedProgress, startRed, endRed)), 0, 255);
        int green = Mth.m_14045_(Math.round(Mth.m_14179_(clampedProgress, startGreen, endGreen)), 0, 255);
        int blue = Mth.m_14045_(Math.round(Mth.m_14179_(clampedProgress, startBlue, endBlue)), 0, 255);
        return rgb(red, green, blue);
    }

    private static void vertex(
            VertexConsumer vertexConsumer,
            Matrix4f modelViewMatrix,
            Vec3 camera,
            Vec3 worldPosition,
            int color,
            float alpha,
            float u,
            float v) {
        Vec3 localPosition = worldPosition.m_82546_(camera);
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;
        int finalAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        vertexConsumer.m_252986_(modelViewMatrix, (float) localPosition.f_82479_, (float) localPosition.f_82480_, (float) localPosition.f_82481_)
                .m_6122_(red, green, blue, finalAlpha)
                .m_7421_(u, v)
                .m_5752_();
    }

    /** Interpolates the body yaw and turns it into a horizontal forward vector. */
    private static Vec3 interpolatedBodyForward(TwistedWardenEntity boss, float partialTick) {
        float bodyYaw = Mth.m_14189_(Mth.m_14036_(partialTick, 0.0F, 1.0F), boss.f_20884_, boss.f_20883_);
        float radians = bodyYaw * ((float) Math.PI / 180.0F);
        // Y is fixed at 0, so forward and the right vector built from it both stay horizontal.
        Vec3 forward = new Vec3(-Mth.m_14031_(radians), 0.0D, Mth.m_14089_(radians));
        return normalizeOrFallback(forward, new Vec3(0.0D, 0.0D, 1.0D));
    }

    /**
     * Scans straight down the block column under the source and returns the block Y plus the Y
     * value of the first non-empty collision shape. The scan starts at the source's block Y,
     * capped one below the level bound from m_151558_, and covers at most 22 blocks without going
     * below m_141937_. Example: a source at y 70.3 starts at block 70 and stops after 48. If
     * nothing is hit, the impact is placed 7 blocks below the source.
     */
    private static double findImpactHeight(ClientLevel level, Vec3 sourcePosition) {
        int blockX = Mth.m_14107_(sourcePosition.f_82479_);
        int blockZ = Mth.m_14107_(sourcePosition.f_82481_);
        int startingY = Math.min(level.m_151558_() - 1, Mth.m_14107_(sourcePosition.f_82480_));
        int minimumY = Math.max(level.m_141937_(), startingY - GROUND_SCAN_DOWN);
        BlockPos.MutableBlockPos cursor = new BlockPos(blockX, startingY, blockZ).m_122032_();
        while (cursor.m_123342_() >= minimumY) {
            BlockState state = level.m_8055_(cursor);
            VoxelShape collisionShape = state.m_60812_(level, cursor);
            if (!collisionShape.m_83281_()) {
                return cursor.m_123342_() + collisionShape.m_83297_(Direction.Axis.Y);
            }
            cursor.m_122173_(Direction.DOWN);
        }
        return sourcePosition.f_82480_ - 7.0D;
    }

    /**
     * Near-zero vectors (measure below 1.0E-8) fall through to the fallback. If the fallback is
     * degenerate as well, the +X unit vector is returned.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() >= 1.0E-8D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 1.0E-8D) {
            return fallback.m_82541_();
        }
        return new Vec3(1.0D, 0.0D, 0.0D);
    }

    /**
     * Rounds to the nearest 1/16 block: 10.53 × 16 = 168.48 rounds to 168, which gives 10.5.
     */
    private static double snapToPixel(double value) {
        return Math.round(value * 16.0D) / 16.0D;
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    /**
     * Hermite curve 3p² - 2p³ on clamped progress. The 0.0001 floor avoids dividing by zero when
     * the two edges coincide. Example: p = 0.5 gives 0.5 and p = 0.25 gives 0.15625.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float progress = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * 1 - (1 - p)³ starts fast and lands softly; p = 0.5 gives 0.875.
     */
    private static float easeOutCubic(float value) {
        float progress = clamp01(value);
        float inverse = 1.0F - progress;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Packs the channels into 0xRRGGBB without masking, so callers must pass values in 0..255.
     */
    private static int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Per-boss edge detector. wasActive holds the previous frame's vomit flag, sequence counts
     * activations for seeding, and effect holds the current vomit's pattern, or null while idle.
     */
    private static final class Tracker {
        private boolean wasActive;
        private int sequence;
        private FlowEffect effect;
    }

    /**
     * Pattern for one vomit; its ring and droplet lists are fixed when it is created.
     */
    private static final class FlowEffect {

        private final List<GroundRing> rings;
        private final List<SplashDroplet> splashDroplets;

        private FlowEffect(List<GroundRing> rings, List<SplashDroplet> splashDroplets) {
            this.rings = rings;
            this.splashDroplets = splashDroplets;
        }

        private static FlowEffect create(int entityId, int sequence) {
            // The seed depends only on the entity id and sequence, with the arithmetic done in
            // long, so a given vomit yields the same pattern every frame. Rings are drawn from the
            // generator before droplets, so changing how many values the rings consume shifts
            // every droplet as well.
            long seed = entityId * 341_873_128_712L + sequence * 132_897_987_541L + 6_219_274_587_763_788_879L;
            Random random = new Random(seed);
            List<GroundRing> rings = createGroundRings(random);
            List<SplashDroplet> splashDroplets = createSplashDroplets(random);
            // The lists are copied into unmodifiable lists before being stored.
            return new FlowEffect(List.copyOf(rings), List.copyOf(splashDroplets));
        }

        private static List<GroundRing> createGroundRings(Random random) {
            List<GroundRing> rings = new ArrayList<>(GROUND_RING_COUNT);
            // Lifetime = window / (1 + 4 × 0.52): 1.3278 / 3.08 ≈ 0.4311 s, with spacing 0.4311 ×
            // 0.52 ≈ 0.2242 s. The fifth ring therefore spawns near 3.5439 and ends at 3.9750.
            float completeRingWindow = Math.max(0.01F, LAST_RING_END_SECONDS - FIRST_RING_SPAWN_SECONDS);
            float ringLifeTime = completeRingWindow
                    / (1.0F + (GROUND_RING_COUNT - 1) * NEXT_RING_START_FRACTION);
            float ringSpawnSpacing = ringLifeTime * NEXT_RING_START_FRACTION;

            for (int index = 0; index < GROUND_RING_COUNT; index++) {
                float spawnTime = FIRST_RING_SPAWN_SECONDS + index * ringSpawnSpacing;
                float lifeTime = ringLifeTime;
                // Per-ring random values: start radius 1.10..1.28 and end radius 3.18..3.76
                // blocks, a random rotation, axis scales 0.94..1.06, and a center offset of at
                // most 0.055 blocks.
                float startRadius = 1.10F + random.nextFloat() * 0.18F;
                float endRadius = 3.18F + random.nextFloat() * 0.58F;
                float baseRotation = random.nextFloat() * TWO_PI;
                float axisScaleX = 0.94F + random.nextFloat() * 0.12F;
                float axisScaleZ = 0.94F + random.nextFloat() * 0.12F;
                float centerOffsetAngle = random.nextFloat() * TWO_PI;
                float centerOffsetRadius = random.nextFloat() * 0.055F;
                double centerOffsetX = Math.cos(centerOffsetAngle) * centerOffsetRadius;
                double centerOffsetZ = Math.sin(centerOffsetAngle) * centerOffsetRadius;

                // Outline noise uses 16 to 20 control points. Each point mixes a two-lobe and a
                // three-lobe sine wave, each with random phase and strength, plus ±0.06 of local
                // noise, clamped to 0.88..1.13.
                int pointCount = 16 + random.nextInt(5);
                float[] rawScales = new float[pointCount];
                float twoLobePhase = random.nextFloat() * TWO_PI;
                float threeLobePhase = random.nextFloat() * TWO_PI;
                float twoLobeStrength = 0.028F + random.nextFloat() * 0.052F;
                float threeLobeStrength = 0.016F + random.nextFloat() * 0.032F;
                for (int point = 0; point < pointCount; point++) {
                    float angle = point * (TWO_PI / pointCount);
                    float broadShape = Mth.m_14031_(angle * 2.0F + twoLobePhase) * twoLobeStrength
                            + Mth.m_14031_(angle * 3.0F + threeLobePhase) * threeLobeStrength;
                    float localNoise = (random.nextFloat() - 0.5F) * 0.12F;
                    rawScales[point] = Mth.m_14036_(1.0F + broadShape + localNoise, 0.88F, 1.13F);
                }

                // A circular 0.2 / 0.6 / 0.2 pass blends each point with its wrapped neighbours
                // and clamps it to 0.90..1.11. That clamp also bounds the scan box in
                // renderPixelatedGroundRing.
                float[] smoothedScales = new float[pointCount];
                for (int point = 0; point < pointCount; point++) {
                    int previous = (point - 1 + pointCount) % pointCount;
                    int next = (point + 1) % pointCount;
                    smoothedScales[point] = Mth.m_14036_(
                            rawScales[point] * 0.60F + rawScales[previous] * 0.20F + rawScales[next] * 0.20F,
                            0.90F,
                            1.11F
                    );
                }

                rings.add(new GroundRing(
                        spawnTime,
                        lifeTime,
                        startRadius,
                        endRadius,
                        baseRotation,
                        axisScaleX,
                        axisScaleZ,
                        centerOffsetX,
                        centerOffsetZ,
                        smoothedScales
                ));
            }
            return rings;
        }

        private static List<SplashDroplet> createSplashDroplets(Random random) {
            List<SplashDroplet> droplets = new ArrayList<>(SPLASH_DROPLET_COUNT);
            float spawningWindow = Math.max(0.01F, LAST_SPLASH_SPAWN_SECONDS - FIRST_SPLASH_SPAWN_SECONDS);
            // Slot length is 1.1148 / 96 ≈ 0.0116 s. Each droplet spawns between 4% and 96% of the
            // way through its own slot, so droplets keep their order and never share a spawn time.
            float slotLength = spawningWindow / SPLASH_DROPLET_COUNT;

            for (int index = 0; index < SPLASH_DROPLET_COUNT; index++) {
                float slotStart = FIRST_SPLASH_SPAWN_SECONDS + index * slotLength;
                float spawnTime = slotStart + slotLength * (0.04F + random.nextFloat() * 0.92F);
                float lifeTime = MIN_SPLASH_LIFETIME + random.nextFloat() * (MAX_SPLASH_LIFETIME - MIN_SPLASH_LIFETIME);

                // sideIndex picks one of the four faces. sideOffset spans ±0.95 blocks along the
                // face and outwardSkew spans ±0.36.
                int sideIndex = random.nextInt(4);
                float sideOffset = Mth.m_14179_(random.nextFloat(), -0.95F, 0.95F);
                float outwardSkew = Mth.m_14179_(random.nextFloat(), -0.36F, 0.36F);
                float outwardDistance = 0.62F + random.nextFloat() * 0.76F;
                float riseHeight = 0.38F + random.nextFloat() * 0.68F;

                // Width is 1 pixel with probability 0.78 and 2 pixels otherwise, and length is 3
                // to 6 pixels. Both are converted to blocks, so a 1-pixel droplet has a half-width
                // of 1/32.
                int pixelWidth = random.nextFloat() < 0.78F ? 1 : 2;
                int pixelLength = 3 + random.nextInt(4);
                float halfWidth = (pixelWidth / 16.0F) * 0.5F;
                float streakLength = pixelLength / 16.0F;
                float alphaScale = 0.72F + random.nextFloat() * 0.28F;

                droplets.add(new SplashDroplet(
                        spawnTime,
                        lifeTime,
                        sideIndex,
                        sideOffset,
                        outwardSkew,
                        outwardDistance,
                        riseHeight,
                        halfWidth,
                        streakLength,
                        alphaScale
                ));
            }
            return droplets;
        }
    }

    /**
     * Fixed parameters of one ring. Times are in action seconds, and radii and center offsets are
     * in blocks. radiusScales is the smoothed closed outline read by sampleCircularRadiusScale.
     */
    private static final class GroundRing {

        private final float spawnTime;
        private final float lifeTime;
        private final float startRadius;
        private final float endRadius;
        private final float baseRotation;
        private final float axisScaleX;
        private final float axisScaleZ;
        private final double centerOffsetX;
        private final double centerOffsetZ;
        private final float[] radiusScales;

        private GroundRing(
                float spawnTime,
                float lifeTime,
                float startRadius,
                float endRadius,
                float baseRotation,
                float axisScaleX,
                float axisScaleZ,
                double centerOffsetX,
                double centerOffsetZ,
                float[] radiusScales) {
            this.spawnTime = spawnTime;
            this.lifeTime = lifeTime;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.baseRotation = baseRotation;
            this.axisScaleX = axisScaleX;
            this.axisScaleZ = axisScaleZ;
            this.centerOffsetX = centerOffsetX;
            this.centerOffsetZ = centerOffsetZ;
            this.radiusScales = radiusScales;
        }
    }

    /**
     * Fixed parameters of one droplet. sideIndex 0..3 picks the launch face, distances are in
     * blocks, and halfWidth and streakLength are pixel counts converted to blocks.
     */
    private static final class SplashDroplet {

        private final float spawnTime;
        private final float lifeTime;
        private final int sideIndex;
        private final float sideOffset;
        private final float outwardSkew;
        private final float outwardDistance;
        private final float riseHeight;
        private final float halfWidth;
        private final float streakLength;
        private final float alphaScale;

        private SplashDroplet(
                float spawnTime,
                float lifeTime,
                int sideIndex,
                float sideOffset,
                float outwardSkew,
                float outwardDistance,
                float riseHeight,
                float halfWidth,
                float streakLength,
                float alphaScale) {
            this.spawnTime = spawnTime;
            this.lifeTime = lifeTime;
            this.sideIndex = sideIndex;
            this.sideOffset = sideOffset;
            this.outwardSkew = outwardSkew;
            this.outwardDistance = outwardDistance;
            this.riseHeight = riseHeight;
            this.halfWidth = halfWidth;
            this.streakLength = streakLength;
            this.alphaScale = alphaScale;
        }
    }

    /**
     * Translucent render types for the textured flow body and the untextured ring and splash details.
     */
    private static final class FlowRenderTypes extends RenderType {

        /**
         * Texture bound for the flow body. Flow vertices carry UVs, detail vertices do not.
         */
        private static final ResourceLocation WHITE_PIXEL_TEXTURE =
                new ResourceLocation("ydtwo", "textures/misc/white_pixel.png");

        /**
         * The flow shader comes from YdlWardenShaders, and onRenderLevel checks that class for
         * readiness before drawing anything.
         */
        private static final RenderStateShard.ShaderStateShard FLOW_SHADER = new RenderStateShard.ShaderStateShard(YdlWardenShaders::vomitFlowShader);

        private static final RenderStateShard.ShaderStateShard DETAIL_SHADER = new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_);

        /**
         * The class extends RenderType only to reach its protected state shards and factory. The
         * constructor always throws, so no instance is ever created.
         */
        private FlowRenderTypes(
                String name,
                VertexFormat format,
                VertexFormat.Mode mode,
                int bufferSize,
                boolean affectsCrumbling,
                boolean sortOnUpload,
                Runnable setupState,
                Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            throw new IllegalStateException("FlowRenderTypes should not be constructed");
        }

        private static RenderType vomitFlow() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(FLOW_SHADER)
                    .m_173290_(new RenderStateShard.TextureStateShard(WHITE_PIXEL_TEXTURE, false, false))
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110153_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false);
            // QUADS mode matches the four-vertex groups that emitVerticalQuad writes.
            return m_173215_(
                    "ydtwo:twisted_warden_vomit_flow",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    16384,
                    false,
                    false,
                    state
            );
        }

        private static RenderType vomitDetails() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(DETAIL_SHADER)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110153_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false);
            // QUADS mode matches the four-vertex groups from emitGroundRectangle and
            // emitTaperedSplashStreak. The size 32768 equals the capacity given to the
            // DETAIL_BUFFERS builder.
            return m_173215_(
                    "ydtwo:twisted_warden_vomit_details",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    32768,
                    false,
                    false,
                    state
            );
        }
    }

}
