/*
 * Draws a client-side dripping effect around each living TwistedWardenEntity near the local player
 * while its vomit action is active. On each AFTER_PARTICLES render stage, onRenderLevel keeps a
 * Tracker per entity id and rolls a seeded DropletEffect of DROPLET_COUNT droplets on each rising
 * edge of isVomitActive. It hands that effect and the current action time to renderEffect. Each
 * droplet fixes its source point and ground height on the first frame it is visible, then draws as
 * a shrinking vertical ribbon and finally as a short four-arm splash on the ground. All quads go
 * into one shared RENDER_TYPE batch that is finished once per frame, and TRACKERS is changed only
 * from this handler.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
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
 * Registered on the Forge event bus for the client side only, so onRenderLevel is picked up by the
 * annotation and needs no registration call.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenVomitDripVisuals {
    /**
     * Side codes stored in Droplet.side; DropletEffect.create assigns index % 3, so the three
     * values must stay 0, 1 and 2.
     */
    private static final int SIDE_FRONT = 0;
    private static final int SIDE_LEFT = 1;
    private static final int SIDE_RIGHT = 2;

    /**
     * Timeline in action seconds: droplets spawn between FIRST_SPAWN and LAST_SPAWN and must land
     * by WINDUP_END, and nothing draws after VISUAL_END. The latest possible spawn is about 2.118,
     * which caps the fall at about 0.332, so the 0.19 splash ends near 2.64, inside 2.72.
     */
    private static final float WINDUP_END_SECONDS = 2.45F;
    private static final float FIRST_SPAWN_SECONDS = 0.16F;
    private static final float LAST_SPAWN_SECONDS = 2.12F;
    private static final float VISUAL_END_SECONDS = 2.72F;
    /**
     * A count divisible by 3 gives exactly 18 droplets per side.
     */
    private static final int DROPLET_COUNT = 54;
    private static final int SPLASH_ARM_COUNT = 4;

    private static final float SPAWN_FADE_SECONDS = 0.075F;
    private static final float SPLASH_DURATION_SECONDS = 0.19F;
    private static final float MIN_FALL_SECONDS = 0.28F;
    private static final float MAX_FALL_SECONDS = 0.92F;
    /**
     * Mouth outline in blocks: the front edge spans plus or minus MOUTH_HALF_WIDTH along the right
     * axis, and each side edge runs MOUTH_SIDE_DEPTH back along forward from the front.
     */
    private static final float MOUTH_HALF_WIDTH = 2.14F;
    private static final float MOUTH_SIDE_DEPTH = 4.0F;
    private static final double MOUTH_HEIGHT_RATIO = 0.20D;
    private static final double MOUTH_HEIGHT_EXTRA = 1.00D;
    private static final double MOUTH_FORWARD_EXTRA = 0.40D;
    /**
     * Each random offset is drawn between minus and plus its limit.
     */
    private static final float SOURCE_NORMAL_JITTER = 0.110F;
    private static final float SOURCE_TANGENT_JITTER = 0.120F;
    private static final float SOURCE_HEIGHT_JITTER = 0.220F;
    /**
     * How many blocks below the source findImpactHeight checks before falling back to a fixed
     * drop.
     */
    private static final int GROUND_SCAN_DOWN = 18;
    private static final double SEARCH_RADIUS = 128.0D;
    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    /**
     * Packed by rgb into 0xRRGGBB ints; create picks one per droplet and vertex unpacks it again.
     */
    private static final int[] SOUL_COLORS = {
            rgb(200, 255, 255),
            rgb(165, 250, 255),
            rgb(141, 244, 250),
            rgb(116, 240, 250),
            rgb(32, 217, 237),
            rgb(3, 207, 210)
    };

    /**
     * Keyed by entity id; holds each boss's edge state and current effect across frames.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();
    private static final RenderType RENDER_TYPE = DripRenderTypes.vomitDrip();

    private TwistedWardenVomitDripVisuals() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only this stage draws, so the effect is emitted once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With no level or player, trackers are cleared so a later world starts with fresh
        // sequences.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        // Only bosses within SEARCH_RADIUS of the local player's box are considered; any others
        // lose their tracker at the end of this call.
        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
        List<TwistedWardenEntity> bosses = level.m_6443_(TwistedWardenEntity.class, searchArea, Entity::m_6084_);
        if (bosses.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        // Clamped to 0..1 because every interpolation below blends between two stored states with
        // it.
        float partialTick = Mth.m_14036_(event.getPartialTick(), 0.0F, 1.0F);
        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        // One consumer is shared by all bosses, so every quad lands in the same batch that is
        // finished after the loop.
        VertexConsumer consumer = buffer.m_6299_(RENDER_TYPE);

        List<Integer> liveBossIds = new ArrayList<>(bosses.size());
        for (TwistedWardenEntity boss : bosses) {
            int bossId = boss.m_19879_();
            liveBossIds.add(bossId);

            // A new tracker starts with sequence 0, so its first effect uses sequence 1.
            Tracker tracker = TRACKERS.computeIfAbsent(bossId, ignored -> new Tracker());
            boolean active = boss.isVomitActive();
            // A new effect is rolled on each rising edge of the vomit action
            if (active && !tracker.wasActive) {
                // Raising sequence changes the seed, so consecutive vomits by one boss get
                // different layouts, while the same id and sequence always reproduce the same one.
                tracker.sequence++;
                tracker.effect = DropletEffect.create(bossId, tracker.sequence);
            }

            // When inactive, the effect is dropped at once, so droplets still in flight vanish and
            // the next activation rolls a new layout.
            if (!active) {
                tracker.wasActive = false;
                tracker.effect = null;
                continue;
            }

            tracker.wasActive = true;
            if (tracker.effect == null) {
                continue;
            }

            float actionSeconds = boss.getActionSeconds(partialTick);
            // Outside 0..VISUAL_END nothing is drawn, but the tracker keeps its effect.
            if (actionSeconds < 0.0F || actionSeconds > VISUAL_END_SECONDS) {
                continue;
            }

            Vec3 forward = interpolatedBodyForward(boss, partialTick);
            // A quarter turn of forward in the horizontal plane: forward (0,0,1) gives (1,0,0).
            Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
            right = normalizeOrFallback(right, new Vec3(1.0D, 0.0D, 0.0D));

            // Recomputed every frame, but each droplet reads it only once at initialization, so
            // later boss movement does not drag droplets that have already spawned.
            Vec3 mouthFrontCenter = stableMouthFrontCenter(boss, partialTick, forward);
            renderEffect(level, tracker.effect, actionSeconds, mouthFrontCenter, forward, right, cameraPosition, consumer, matrix);
        }

        // Drops trackers of bosses not found this frame, so a boss that leaves and returns starts
        // its sequence over.
        TRACKERS.keySet().removeIf(id -> !liveBossIds.contains(id));
        // Finishes RENDER_TYPE on the buffer source after every boss has written its quads; it
        // runs even when nothing was written.
        buffer.m_109912_(RENDER_TYPE);
    }

    private static Vec3 stableMouthFrontCenter(TwistedWardenEntity boss, float partialTick, Vec3 forward) {
        Vec3 bossPosition = interpolatedPosition(boss, partialTick);
        // Example: with m_20206_ = 6 and m_20205_ = 2, the point sits 6 × 0.20 + 1.00 = 2.2 above
        // the interpolated position and 2 × 0.5 + 0.40 = 1.4 along forward.
        double mouthHeight = boss.m_20206_() * MOUTH_HEIGHT_RATIO + MOUTH_HEIGHT_EXTRA;
        double mouthForwardDistance = boss.m_20205_() * 0.5D + MOUTH_FORWARD_EXTRA;
        return bossPosition.m_82520_(0.0D, mouthHeight, 0.0D).m_82549_(forward.m_82490_(mouthForwardDistance));
    }

    private static Vec3 interpolatedBodyForward(TwistedWardenEntity boss, float partialTick) {
        // Yaw is blended by partialTick between the two stored body rotations, then converted from
        // degrees to radians.
        float yaw = Mth.m_14189_(Mth.m_14036_(partialTick, 0.0F, 1.0F), boss.f_20884_, boss.f_20883_);
        float yawRadians = yaw * ((float) Math.PI / 180.0F);
        // Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0); sine and cosine already make it unit
        // length, and normalizing only guards against degenerate values.
        Vec3 forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
        return normalizeOrFallback(forward, new Vec3(0.0D, 0.0D, 1.0D));
    }

    /**
     * Each axis blends from the entity's stored previous coordinate toward its current one by the
     * clamped partial tick.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        float clampedPartialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        return new Vec3(
                Mth.m_14139_(clampedPartialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(clampedPartialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(clampedPartialTick, entity.f_19856_, entity.m_20189_())
        );
    }

    private static void renderEffect(ClientLevel level, DropletEffect effect, float actionSeconds, Vec3 mouthFrontCenter,
                                     Vec3 forward, Vec3 right, Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        for (Droplet droplet : effect.droplets) {
            // Time since this droplet's spawn; a negative value means it has not spawned yet.
            float localAge = actionSeconds - droplet.spawnTime;
            if (localAge < 0.0F) {
                continue;
            }

            // Source position and impact height are fixed the first time the droplet becomes visible
            if (!droplet.initialized) {
                // Runs once per droplet per effect, on the first frame its localAge is
                // non-negative, using that frame's mouth point and axes.
                initializeDroplet(level, droplet, mouthFrontCenter, forward, right);
            }
            if (!droplet.initialized) {
                continue;
            }

            // Phases: falling while localAge is at most fallDuration, then a splash for
            // SPLASH_DURATION_SECONDS, then nothing.
            if (localAge <= droplet.fallDuration) {
                renderFallingDroplet(droplet, localAge, cameraPosition, consumer, matrix);
                continue;
            }

            float splashAge = localAge - droplet.fallDuration;
            if (splashAge <= SPLASH_DURATION_SECONDS) {
                renderSplash(droplet, splashAge, cameraPosition, consumer, matrix);
            }
        }
    }

    private static void initializeDroplet(ClientLevel level, Droplet droplet, Vec3 mouthFrontCenter, Vec3 forward, Vec3 right) {
        float sideProgress = droplet.perimeterProgress;
        Vec3 sourcePosition;
        Vec3 widthAxis;

        // Front droplets spread along the front edge: perimeterProgress 0.5 gives sideOffset 0,
        // and 0.035 gives about -1.99. tangentJitter slides along the edge and normalJitter moves
        // in or out along forward.
        if (droplet.side == SIDE_FRONT) {
            float sideOffset = Mth.m_14179_(sideProgress, -MOUTH_HALF_WIDTH, MOUTH_HALF_WIDTH);
            sourcePosition = mouthFrontCenter.m_82549_(right.m_82490_(sideOffset + droplet.tangentJitter))
                    .m_82549_(forward.m_82490_(droplet.normalJitter));
            widthAxis = right;
        } else {
            // Side droplets sit at plus or minus (MOUTH_HALF_WIDTH + normalJitter) across the
            // right axis and backwardDistance behind the front; progress 0.5 puts them 2.0 back.
            // The jitter roles swap here, so tangentJitter still runs along the edge.
            float backwardDistance = MOUTH_SIDE_DEPTH * sideProgress;
            float sideSign = droplet.side == SIDE_LEFT ? -1.0F : 1.0F;
            sourcePosition = mouthFrontCenter.m_82549_(right.m_82490_(sideSign * (MOUTH_HALF_WIDTH + droplet.normalJitter)))
                    .m_82549_(forward.m_82490_(-backwardDistance + droplet.tangentJitter));
            widthAxis = forward;
        }

        // Height jitter is applied before the ground scan so the fall length includes it.
        sourcePosition = sourcePosition.m_82520_(0.0D, droplet.heightJitter, 0.0D);
        double impactY = findImpactHeight(level, sourcePosition);
        double fallDistance = Math.max(0.15D, sourcePosition.f_82480_ - impactY);
        // Example: a source 4 blocks above ground gives 0.31 + 2 × 0.170 = 0.65 s;
        // fallSpeedMultiplier turns that into about 0.56..0.75 s before the 0.28..0.92 clamp. The
        // 0.15 floor keeps the distance positive when the source is at or below the ground.
        float naturalFallDuration = 0.31F + (float) Math.sqrt(fallDistance) * 0.170F;
        naturalFallDuration *= droplet.fallSpeedMultiplier;
        naturalFallDuration = Mth.m_14036_(naturalFallDuration, MIN_FALL_SECONDS, MAX_FALL_SECONDS);

        // Droplets must land before the windup ends
        float availableWindupTime = Math.max(MIN_FALL_SECONDS, WINDUP_END_SECONDS - droplet.spawnTime);
        // Example: spawnTime 2.10 leaves 0.35 s of windup, so a natural 0.65 s fall is cut to
        // 0.35.
        droplet.fallDuration = Math.min(naturalFallDuration, availableWindupTime);
        droplet.spawnPosition = sourcePosition;
        droplet.widthAxis = normalizeOrFallback(widthAxis, new Vec3(1.0D, 0.0D, 0.0D));
        // Raised 0.012 so the streak and splash end just above the surface.
        droplet.impactY = impactY + 0.012D;
        droplet.initialized = true;
    }

    private static void renderFallingDroplet(Droplet droplet, float localAge, Vec3 cameraPosition,
                                             VertexConsumer consumer, Matrix4f matrix) {
        float progress = clamp01(localAge / Math.max(0.001F, droplet.fallDuration));
        // Squaring makes the fall accelerate: at half the fall time the bottom has covered a
        // quarter of the distance.
        float fallProgress = progress * progress;
        // The streak's bottom starts half a droplet width below the source point.
        double startBottomY = droplet.spawnPosition.f_82480_ - droplet.pixelWidth * 0.5F;
        double currentBottomY = Mth.m_14139_(fallProgress, startBottomY, droplet.impactY);

        Vec3 bottomCenter = new Vec3(droplet.spawnPosition.f_82479_, currentBottomY, droplet.spawnPosition.f_82481_);
        // For a 4-pixel droplet (pixelWidth 0.25), the streak grows from 0.25 to 0.42 + 0.3375 =
        // 0.7575 tall while it narrows, the bottom to 30% and the top to 7.5% of pixelWidth.
        float streakHeight = Mth.m_14179_(progress, droplet.pixelWidth, 0.42F + droplet.pixelWidth * 1.35F);
        float bottomWidth = droplet.pixelWidth * Mth.m_14179_(progress, 1.0F, 0.30F);
        float topWidth = droplet.pixelWidth * Mth.m_14179_(progress, 0.82F, 0.075F);
        // Alpha ramps in over SPAWN_FADE_SECONDS and fades over the last 18% of the fall, reaching
        // 0 at impact. It also slides from 0.96 to 0.76, and the top edge gets 24% of the bottom's
        // value.
        float fadeIn = smoothstep(0.0F, SPAWN_FADE_SECONDS, localAge);
        float impactFade = 1.0F - smoothstep(0.82F, 1.0F, progress);
        float alpha = fadeIn * impactFade * Mth.m_14179_(progress, 0.96F, 0.76F);

        // Fully faded streaks are skipped rather than emitted as invisible quads.
        if (alpha <= 0.002F) {
            return;
        }

        emitVerticalRibbon(consumer, matrix, cameraPosition, bottomCenter, droplet.widthAxis,
                streakHeight, bottomWidth, topWidth, droplet.color, alpha, alpha * 0.24F);
    }

    private static void renderSplash(Droplet droplet, float splashAge, Vec3 cameraPosition,
                                     VertexConsumer consumer, Matrix4f matrix) {
        // Example at progress 0.5: expansion is 1 - 0.5³ = 0.875, smoothstep gives about 0.398, so
        // fade is 0.602 and about 0.362 after squaring.
        float progress = clamp01(splashAge / SPLASH_DURATION_SECONDS);
        float expansion = easeOutCubic(progress);
        float fade = 1.0F - smoothstep(0.12F, 1.0F, progress);
        fade *= fade;
        if (fade <= 0.002F) {
            return;
        }

        Vec3 center = new Vec3(droplet.spawnPosition.f_82479_, droplet.impactY, droplet.spawnPosition.f_82481_);
        for (int armIndex = 0; armIndex < SPLASH_ARM_COUNT; armIndex++) {
            // The hash depends only on the droplet's seed and arm index, so arm shapes stay the
            // same from frame to frame.
            float armHash = hashValue(droplet.splashSeed + armIndex * 31);
            // Four arms a quarter turn apart from splashRotation, each turned by up to 0.27 rad
            // either way; lengths run from 0.72 to 1.18 times splashRadius.
            float angle = droplet.splashRotation + armIndex * ((float) Math.PI * 0.5F) + (armHash - 0.5F) * 0.540F;
            Vec3 direction = new Vec3(Mth.m_14089_(angle), 0.0D, Mth.m_14031_(angle));
            float maximumLength = droplet.splashRadius * (0.72F + armHash * 0.46F);
            float currentLength = maximumLength * expansion;
            // Width narrows from 0.40 to 0.22 of pixelWidth as the splash ages.
            float width = droplet.pixelWidth * (0.22F + (1.0F - progress) * 0.18F);
            Vec3 end = center.m_82549_(direction.m_82490_(currentLength));
            // At splashAge 0 expansion is 0, so end equals center and emitGroundStreak draws
            // nothing for that arm.
            emitGroundStreak(consumer, matrix, cameraPosition, center, end, width, droplet.color, fade * 0.72F);
        }
    }

    private static void emitVerticalRibbon(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                           Vec3 bottomCenter, Vec3 widthAxis, float height,
                                           float bottomWidth, float topWidth, int color,
                                           float bottomAlpha, float topAlpha) {
        // Corners go bottom-left, bottom-right, top-right, top-left, so the four vertices trace
        // the quad's outline for QUADS mode.
        Vec3 normalizedWidthAxis = normalizeOrFallback(widthAxis, new Vec3(1.0D, 0.0D, 0.0D));
        Vec3 bottomOffset = normalizedWidthAxis.m_82490_(bottomWidth * 0.5F);
        Vec3 topOffset = normalizedWidthAxis.m_82490_(topWidth * 0.5F);
        Vec3 topCenter = bottomCenter.m_82520_(0.0D, height, 0.0D);

        Vec3 bottomLeft = bottomCenter.m_82546_(bottomOffset);
        Vec3 bottomRight = bottomCenter.m_82549_(bottomOffset);
        Vec3 topRight = topCenter.m_82549_(topOffset);
        Vec3 topLeft = topCenter.m_82546_(topOffset);

        vertex(consumer, matrix, cameraPosition, bottomLeft, color, bottomAlpha);
        vertex(consumer, matrix, cameraPosition, bottomRight, color, bottomAlpha);
        vertex(consumer, matrix, cameraPosition, topRight, color, topAlpha);
        vertex(consumer, matrix, cameraPosition, topLeft, color, topAlpha);
    }

    private static void emitGroundStreak(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                         Vec3 start, Vec3 end, float width, int color, float alpha) {
        // Flattened to the horizontal plane; a zero-length streak returns before normalizing.
        Vec3 direction = end.m_82546_(start);
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (direction.m_82556_() < 0.00000001D) {
            return;
        }
        direction = direction.m_82541_();

        // A quarter turn of the streak direction; the width is measured across it.
        Vec3 perpendicular = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        Vec3 rootOffset = perpendicular.m_82490_(width * 0.5F);
        // The root uses the full half-width and alpha and the tip a tenth of each, tapering the
        // streak.
        Vec3 tipOffset = perpendicular.m_82490_(width * 0.100F);

        // Lifted slightly above the surface to avoid z-fighting
        Vec3 raisedStart = start.m_82520_(0.0D, 0.006D, 0.0D);
        Vec3 raisedEnd = end.m_82520_(0.0D, 0.006D, 0.0D);

        vertex(consumer, matrix, cameraPosition, raisedStart.m_82546_(rootOffset), color, alpha);
        vertex(consumer, matrix, cameraPosition, raisedStart.m_82549_(rootOffset), color, alpha);
        vertex(consumer, matrix, cameraPosition, raisedEnd.m_82549_(tipOffset), color, alpha * 0.100F);
        vertex(consumer, matrix, cameraPosition, raisedEnd.m_82546_(tipOffset), color, alpha * 0.100F);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                               Vec3 worldPosition, int color, float alpha) {
        // Positions are sent relative to the camera, and the stage's pose matrix is applied on
        // top.
        Vec3 localPosition = worldPosition.m_82546_(cameraPosition);
        int red = (color >>> 16) & 255;
        int green = (color >>> 8) & 255;
        int blue = color & 255;
        // Example: alpha 0.5 gives Math.round(127.5) = 128; values outside 0..1 end up as 0 or
        // 255.
        int finalAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        consumer.m_252986_(matrix, (float) localPosition.f_82479_, (float) localPosition.f_82480_, (float) localPosition.f_82481_)
                .m_6122_(red, green, blue, finalAlpha)
                .m_5752_();
    }

    // Scans downward for the first block with a collision shape and returns the top of that shape
    private static double findImpactHeight(ClientLevel level, Vec3 sourcePosition) {
        // Flooring picks the block column, rounding down for negative coordinates too.
        int blockX = Mth.m_14107_(sourcePosition.f_82479_);
        int blockZ = Mth.m_14107_(sourcePosition.f_82481_);
        // Capped at m_151558_() - 1; the scan covers at most GROUND_SCAN_DOWN + 1 blocks and stops
        // at m_141937_().
        int startingY = Math.min(level.m_151558_() - 1, Mth.m_14107_(sourcePosition.f_82480_));
        int minimumY = Math.max(level.m_141937_(), startingY - GROUND_SCAN_DOWN);

        BlockPos.MutableBlockPos cursor = new BlockPos(blockX, startingY, blockZ).m_122032_();
        while (cursor.m_123342_() >= minimumY) {
            BlockState state = level.m_8055_(cursor);
            VoxelShape collisionShape = state.m_60812_(level, cursor);
            if (!collisionShape.m_83281_()) {
                // Example: a block at Y 63 whose shape top is 0.5 returns 63.5; blocks with an
                // empty collision shape, such as air, are passed over.
                return cursor.m_123342_() + collisionShape.m_83297_(Direction.Axis.Y);
            }
            cursor.m_122173_(Direction.DOWN);
        }
        // With no collision shape in range, the droplet falls a fixed 7 blocks.
        return sourcePosition.f_82480_ - 7.0D;
    }

    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        // A squared length below 1e-8 (length 1e-4) counts as zero; if both inputs are degenerate,
        // unit X is returned.
        if (value.m_82556_() >= 0.00000001D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 0.00000001D) {
            return fallback.m_82541_();
        }
        return new Vec3(1.0D, 0.0D, 0.0D);
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // Example: smoothstep(0, 0.075, 0.0375) = 0.5; the span floor avoids dividing by zero when
        // the edges match.
        float progress = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    private static float easeOutCubic(float value) {
        float progress = clamp01(value);
        float inverse = 1.0F - progress;
        // Fast start, slow finish: 0.5 maps to 0.875.
        return 1.0F - inverse * inverse * inverse;
    }

    // Integer mixing hash mapped to the range [0, 1]
    private static float hashValue(int value) {
        int hash = value;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        // The same input always gives the same output, so callers get repeatable pseudo-random
        // values without a Random.
        return (hash & 0x00FFFFFF) / (float) 0x00FFFFFF;
    }

    private static int rgb(int red, int green, int blue) {
        // Each component must be 0..255 to stay within its 8 bits.
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * wasActive drives edge detection, sequence counts activations and seeds the next effect, and
     * effect holds the current activation's droplets or null.
     */
    private static final class Tracker {
        private boolean wasActive;
        private int sequence;
        private DropletEffect effect;
    }

    /**
     * One activation's droplets; the list is fixed at creation, but each Droplet's geometry is
     * filled in later by initializeDroplet.
     */
    private static final class DropletEffect {
        private final List<Droplet> droplets;

        private DropletEffect(List<Droplet> droplets) {
            this.droplets = droplets;
        }

        private static DropletEffect create(int entityId, int sequence) {
            // The order of the random calls below is part of the layout; reordering them changes
            // every effect.
            long seed = entityId * 341873128712L + sequence * 132897987541L + 6219274587763659343L;
            Random random = new Random(seed);

            // Even split across front/left/right, then shuffled
            int[] sideAssignments = new int[DROPLET_COUNT];
            // Cycling 0, 1, 2 gives exactly 18 per side before the shuffle.
            for (int index = 0; index < DROPLET_COUNT; index++) {
                sideAssignments[index] = index % 3;
            }
            // Fisher–Yates shuffle: each position swaps with a random index at or below it.
            for (int index = sideAssignments.length - 1; index > 0; index--) {
                int swapIndex = random.nextInt(index + 1);
                int temporary = sideAssignments[index];
                sideAssignments[index] = sideAssignments[swapIndex];
                sideAssignments[swapIndex] = temporary;
            }

            List<Droplet> droplets = new ArrayList<>(DROPLET_COUNT);
            // The 1.96 s window splits into 54 slots of about 0.0363 s, and each droplet spawns in
            // the middle 88% of its own slot. Spawn times therefore rise with index, and droplet 0
            // spawns between about 0.162 and 0.194 s.
            float spawningWindow = LAST_SPAWN_SECONDS - FIRST_SPAWN_SECONDS;
            float spawnSlotLength = spawningWindow / DROPLET_COUNT;
            for (int index = 0; index < DROPLET_COUNT; index++) {
                float slotStart = FIRST_SPAWN_SECONDS + index * spawnSlotLength;
                float spawnTime = slotStart + spawnSlotLength * (0.06F + random.nextFloat() * 0.88F);
                int side = sideAssignments[index];
                // Kept within 0.035..0.965 so droplets stay off the exact ends of an edge.
                float perimeterProgress = 0.035F + random.nextFloat() * 0.930F;
                float normalJitter = (random.nextFloat() - 0.5F) * 2.0F * SOURCE_NORMAL_JITTER;
                float tangentJitter = (random.nextFloat() - 0.5F) * 2.0F * SOURCE_TANGENT_JITTER;
                float heightJitter = (random.nextFloat() - 0.5F) * 2.0F * SOURCE_HEIGHT_JITTER;

                float sizeChoice = random.nextFloat();
                int pixelSize;
                // About 42% get 1 pixel, 32% get 3 and 26% get 4; pixelWidth is pixels / 16, so 4
                // pixels gives 0.25 blocks.
                if (sizeChoice < 0.42F) {
                    pixelSize = 1;
                } else if (sizeChoice < 0.74F) {
                    pixelSize = 3;
                } else {
                    pixelSize = 4;
                }

                float pixelWidth = pixelSize / 16.0F;
                float fallSpeedMultiplier = 0.86F + random.nextFloat() * 0.30F;
                float splashRotation = random.nextFloat() * TWO_PI;
                // The radius is 0.16..0.32 plus 35% of the width, so a 4-pixel droplet adds
                // 0.0875.
                float splashRadius = 0.16F + random.nextFloat() * 0.16F + pixelWidth * 0.35F;
                int splashSeed = random.nextInt();
                int color = SOUL_COLORS[random.nextInt(SOUL_COLORS.length)];

                droplets.add(new Droplet(
                        spawnTime,
                        side,
                        perimeterProgress,
                        normalJitter,
                        tangentJitter,
                        heightJitter,
                        pixelWidth,
                        fallSpeedMultiplier,
                        splashRotation,
                        splashRadius,
                        splashSeed,
                        color
                ));
            }
            return new DropletEffect(List.copyOf(droplets));
        }
    }

    /**
     * Final fields are rolled in create; the mutable ones are set once by initializeDroplet and
     * then read every frame.
     */
    private static final class Droplet {
        private final float spawnTime;
        private final int side;
        private final float perimeterProgress;
        private final float normalJitter;
        private final float tangentJitter;
        private final float heightJitter;
        private final float pixelWidth;
        private final float fallSpeedMultiplier;
        private final float splashRotation;
        private final float splashRadius;
        private final int splashSeed;
        private final int color;

        /**
         * False until initializeDroplet runs; spawnPosition, widthAxis, impactY and fallDuration
         * hold no usable value before then.
         */
        private boolean initialized;
        private Vec3 spawnPosition;
        private Vec3 widthAxis;
        private double impactY;
        private float fallDuration;

        private Droplet(float spawnTime, int side, float perimeterProgress, float normalJitter,
                        float tangentJitter, float heightJitter, float pixelWidth,
                        float fallSpeedMultiplier, float splashRotation, float splashRadius,
                        int splashSeed, int color) {
            this.spawnTime = spawnTime;
            this.side = side;
            this.perimeterProgress = perimeterProgress;
            this.normalJitter = normalJitter;
            this.tangentJitter = tangentJitter;
            this.heightJitter = heightJitter;
            this.pixelWidth = pixelWidth;
            this.fallSpeedMultiplier = fallSpeedMultiplier;
            this.splashRotation = splashRotation;
            this.splashRadius = splashRadius;
            this.splashSeed = splashSeed;
            this.color = color;
        }
    }

    // Subclassed only to reach the protected render state shards
    private static final class DripRenderTypes extends RenderType {
        private static final RenderStateShard.ShaderStateShard SHADER =
                new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_);

        private DripRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState,
                                Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            // Always throws after super, so no instance is ever made and only the static factory
            // is used.
            throw new IllegalStateException("DripRenderTypes should not be constructed");
        }

        /**
         * Called once for RENDER_TYPE: QUADS mode matches the four-vertex groups emitted above,
         * with a 16384 buffer and the shader and state shards chained here.
         */
        private static RenderType vomitDrip() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false);
            return m_173215_("ydtwo:twisted_warden_vomit_drip", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 16384, false, false, state);
        }
    }
}
