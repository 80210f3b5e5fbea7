/*
 * Records where a twisted warden's mouth seam sits in world space while its sonic boom is active,
 * so other code can place effects along it. capture runs mid-render with the model and pose stack,
 * moves to the mouth, and transforms the seam's centre and both ends to world coordinates. It then
 * builds horizontal, vertical and forward axes and stores everything per entity id in a shared
 * map. get returns an entry only if it belongs to the same level, is at most one game tick old and
 * has a finite centre; clear and clearAll remove entries.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.model.boss.TwistedWardenModel;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class TwistedWardenMouthAnchor {
    /**
     * Seam length; half of it, 1.59375, lies on each side of the centre along the mouth's local x
     * axis.
     */
    private static final float MOUTH_WIDTH_BLOCKS = 3.1875F;
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Map<Integer, CapturedAnchor> ANCHORS = new HashMap<>();

    private TwistedWardenMouthAnchor() {
    }

    public static void capture(
            TwistedWardenEntity entity,
            TwistedWardenModel model,
            PoseStack poseStack,
            Vec3 renderOrigin,
            float partialTick
    ) {
        // Any failed condition removes the previous anchor, so get can't return one from an
        // earlier boom.
        if (!(entity.m_9236_() instanceof ClientLevel level)
                || renderOrigin == null
                || !entity.m_6084_()
                || entity.m_20145_()
                || !entity.isSonicBoomActive()) {
            clear(entity.m_19879_());
            return;
        }

        // Popped in finally so the caller's pose stack is left as it was even if the model
        // transform throws.
        poseStack.m_85836_();
        try {
            model.translateToMouthCenter(poseStack);
            // Copied so later pose stack changes can't alter the captured matrix.
            Matrix4f markerMatrix = new Matrix4f(poseStack.m_85850_().m_252922_());
            float halfWidth = MOUTH_WIDTH_BLOCKS * 0.5F;
            Vec3 seamCenter = transformPointToWorld(markerMatrix, renderOrigin, 0.0F, 0.0F, 0.0F);
            Vec3 seamLeft = transformPointToWorld(markerMatrix, renderOrigin, -halfWidth, 0.0F, 0.0F);
            Vec3 seamRight = transformPointToWorld(markerMatrix, renderOrigin, halfWidth, 0.0F, 0.0F);

            Vec3 interpolatedEntityPosition = new Vec3(
                    Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                    Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                    Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_())
            );
            Vec3 entityCenter = interpolatedEntityPosition.m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
            // Rejects non-finite points and a centre more than 12 blocks from the body's middle
            // (144 is 12 squared).
            if (!isFinite(seamCenter) || !isFinite(seamLeft) || !isFinite(seamRight)
                    || seamCenter.m_82557_(entityCenter) > 144.0D) {
                clear(entity.m_19879_());
                return;
            }

            // Seam direction from the left end to the right end, falling back to world x when the
            // ends coincide.
            Vec3 horizontalAxis = normalizeOrFallback(seamRight.m_82546_(seamLeft), new Vec3(1.0D, 0.0D, 0.0D));
            Vec3 synchronizedDirection = entity.getSonicBoomDirection();
            Vec3 flatForward = new Vec3(synchronizedDirection.f_82479_, 0.0D, synchronizedDirection.f_82481_);
            // The synchronised boom direction flattened to the ground, or the body's forward when
            // that direction is vertical or zero.
            if (flatForward.m_82556_() < 1.0E-8D) {
                flatForward = entity.getBodyForwardFlat();
            }
            flatForward = normalizeOrFallback(flatForward, new Vec3(0.0D, 0.0D, 1.0D));
            // Forward crossed with the seam direction gives the seam's perpendicular; it is
            // flipped when it points down, so its up component is never negative.
            Vec3 verticalAxis = normalizeOrFallback(flatForward.m_82537_(horizontalAxis), WORLD_UP);
            if (verticalAxis.m_82526_(WORLD_UP) < 0.0D) {
                verticalAxis = verticalAxis.m_82490_(-1.0D);
            }

            // The seam centre fills the centre, upper and lower slots alike.
            ANCHORS.put(
                    entity.m_19879_(),
                    new CapturedAnchor(
                            seamLeft,
                            seamRight,
                            seamCenter,
                            seamCenter,
                            seamCenter,
                            horizontalAxis,
                            verticalAxis,
                            flatForward,
                            level,
                            level.m_46467_(),
                            Mth.m_14036_(partialTick, 0.0F, 1.0F)
                    )
            );
        } finally {
            poseStack.m_85849_();
        }
    }

    private static Vec3 transformPointToWorld(Matrix4f matrix, Vec3 renderOrigin, float localX, float localY, float localZ) {
        Vector3f transformed = new Vector3f(localX, localY, localZ);
        matrix.transformPosition(transformed);
        return renderOrigin.m_82520_(transformed.x(), transformed.y(), transformed.z());
    }

    @Nullable
    public static CapturedAnchor get(TwistedWardenEntity entity) {
        CapturedAnchor anchor = ANCHORS.get(entity.m_19879_());
        if (anchor == null) {
            return null;
        }
        // Entries captured in another level are dropped.
        if (anchor.level() != entity.m_9236_()) {
            ANCHORS.remove(entity.m_19879_());
            return null;
        }
        // Valid on the capture tick and the next one; an entry captured at tick 100 is served
        // through tick 101 and dropped at 102.
        if (entity.m_9236_().m_46467_() - anchor.gameTime() > 1L) {
            ANCHORS.remove(entity.m_19879_());
            return null;
        }
        if (!isFinite(anchor.seamCenter())) {
            ANCHORS.remove(entity.m_19879_());
            return null;
        }
        return anchor;
    }

    public static void clear(int entityId) {
        ANCHORS.remove(entityId);
    }

    public static void clearAll() {
        ANCHORS.clear();
    }

    private static boolean isFinite(Vec3 value) {
        return value != null
                && Double.isFinite(value.f_82479_)
                && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    /**
     * Unit vector of value, else of fallback, else world up; 1.0E-8 is the squared-length floor
     * below which a vector counts as zero.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value != null && value.m_82556_() >= 1.0E-8D) {
            return value.m_82541_();
        }
        if (fallback != null && fallback.m_82556_() >= 1.0E-8D) {
            return fallback.m_82541_();
        }
        return WORLD_UP;
    }

    public record CapturedAnchor(
            Vec3 seamLeft,
            Vec3 seamRight,
            Vec3 seamCenter,
            Vec3 upperCenter,
            Vec3 lowerCenter,
            Vec3 horizontalAxis,
            Vec3 verticalAxis,
            Vec3 forwardAxis,
            ClientLevel level,
            long gameTime,
            float partialTick
    ) {
        /**
         * Linear point on the seam: 0 is the left end, 1 the right end, and values outside are
         * clamped; 0.25 lies a quarter of the way from the left.
         */
        public Vec3 pointAlongSeam(double progress) {
            double clamped = Mth.m_14008_(progress, 0.0D, 1.0D);
            return new Vec3(
                    Mth.m_14139_(clamped, seamLeft.f_82479_, seamRight.f_82479_),
                    Mth.m_14139_(clamped, seamLeft.f_82480_, seamRight.f_82480_),
                    Mth.m_14139_(clamped, seamLeft.f_82481_, seamRight.f_82481_)
            );
        }

        /**
         * Straight-line distance between the captured ends.
         */
        public double seamWidth() {
            return seamLeft.m_82554_(seamRight);
        }
    }
}
