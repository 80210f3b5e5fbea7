/*
 * Draws a ring of glowing dots around each twisted warden near the player while its spin loop
 * sound is active, on the client only. On each level render in the after-particles stage, the
 * handler rebuilds which wardens are present, keeping one OrbitState per warden in a map keyed by
 * entity id. It adds two dots on every second game tick for spinning wardens, then ages, draws and
 * prunes every dot. Each dot's whole path is fixed when it is created, so drawing it only
 * evaluates that path at its current age. All state is static and belongs to one level; a level
 * change or having no level or player clears it.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenSpinTrailVisuals {
    /**
     * Dots of a warden that drops out of this search area are not removed; they finish their
     * lifetimes around the last position recorded for it.
     */
    private static final double SEARCH_RADIUS = 128.0D;
    /**
     * With 2, emission happens only on even game ticks, so with DOTS_PER_EMISSION at 2 a spinning
     * warden gains about one dot per tick.
     */
    private static final int EMISSION_INTERVAL_TICKS = 2;

    private static final int DOTS_PER_EMISSION = 2;
    /**
     * emitDots enforces this cap by dropping the oldest dots first; lifetimes of up to 68 ticks
     * can exceed it during a long spin.
     */
    private static final int MAX_DOTS_PER_WARDEN = 48;

    /**
     * Lifetimes are drawn inclusively between these bounds in emitDots.
     */
    private static final int MIN_DOT_LIFETIME_TICKS = 38;
    private static final int MAX_DOT_LIFETIME_TICKS = 68;

    private static final float MIN_DOT_SIZE = 0.055F;
    private static final float MAX_DOT_SIZE = 0.125F;

    /**
     * Every radius is clamped into this band, both when it is chosen and after wobble is added in
     * renderDot.
     */
    private static final double MIN_ORBIT_RADIUS = 0.45D;
    private static final double MAX_ORBIT_RADIUS = 8.0D;
    /**
     * Height band above the warden's position; the bobbed height is clamped back into it.
     */
    private static final double MIN_HEIGHT_ABOVE_FEET = 1.0D;
    private static final double MAX_HEIGHT_ABOVE_FEET = 3.0D;

    /**
     * Packed as fully opaque ARGB; withAlpha later replaces the alpha byte with the dot's computed
     * fade.
     */
    private static final int COLOR_PALE_CYAN = rgb(200, 255, 255);
    private static final int COLOR_BRIGHT_CYAN = rgb(116, 240, 250);
    private static final int COLOR_SOUL_BLUE = rgb(141, 244, 250);
    private static final int COLOR_DEEP_BLUE = rgb(32, 153, 184);

    /**
     * Each dot picks one entry with equal chance when it is emitted.
     */
    private static final int[] DOT_COLORS = new int[] {
            COLOR_PALE_CYAN,
            COLOR_BRIGHT_CYAN,
            COLOR_SOUL_BLUE,
            COLOR_DEEP_BLUE
    };

    /**
     * An entry survives frames where its warden is missing and is removed only once it is not
     * spinning and has no dots left.
     */
    private static final Map<Integer, OrbitState> ORBITS = new HashMap<>();
    /**
     * Built once when the class loads and reused for every frame's draw.
     */
    private static final RenderType RENDER_TYPE = SpinOrbitRenderTypes.spinOrbitGlow();

    /**
     * Compared by identity, so a different level object resets all orbits before any are reused.
     */
    private static ClientLevel activeLevel;

    private TwistedWardenSpinTrailVisuals() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Other stages return early, so emission and drawing each run once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;

        // Dropping all state here keeps dots from one level from appearing in the next.
        if (level == null || minecraft.f_91074_ == null) {
            clearAll();
            return;
        }

        if (level != activeLevel) {
            ORBITS.clear();
            activeLevel = level;
        }

        // Every orbit starts the frame detached; only wardens found by the search re-attach, so a
        // warden that left the area stops emitting and its center freezes.
        for (OrbitState orbit : ORBITS.values()) {
            orbit.warden = null;
            orbit.spinning = false;
        }

        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
        List<TwistedWardenEntity> wardens = level.m_6443_(
                TwistedWardenEntity.class,
                searchArea,
                Entity::m_6084_
        );

        // gameTick sets emission timing and dot ages; partialTick adds the fraction of a tick for
        // smooth motion between ticks.
        long gameTick = level.m_46467_();
        float partialTick = event.getPartialTick();

        for (TwistedWardenEntity warden : wardens) {
            OrbitState orbit = ORBITS.computeIfAbsent(warden.m_19879_(), ignored -> new OrbitState());
            orbit.warden = warden;
            orbit.spinning = warden.isSpinLoopSoundActive();
            // Stored now so that drawing has an up-to-date center even when resolveOrbitCenter
            // skips its own update.
            orbit.lastKnownCenter = interpolatedPosition(warden, partialTick);

            // Emission needs both an active spin and an even tick; e.g. tick 101 adds nothing and
            // tick 102 adds two dots.
            if (!orbit.spinning || gameTick % EMISSION_INTERVAL_TICKS != 0L) {
                continue;
            }

            // Several frames can render during one game tick; this check keeps it to one emission,
            // so three frames at tick 102 add two dots, not six.
            if (orbit.lastEmissionTick == gameTick) {
                continue;
            }

            emitDots(warden, orbit, gameTick);
            orbit.lastEmissionTick = gameTick;
        }

        if (ORBITS.isEmpty()) {
            return;
        }

        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // Dots are written in camera-relative coordinates and transformed by this pose matrix.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // One consumer serves every dot of every orbit; the buffer is flushed once after the loop.
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(RENDER_TYPE);

        Iterator<Map.Entry<Integer, OrbitState>> orbitIterator = ORBITS.entrySet().iterator();

        while (orbitIterator.hasNext()) {
            Map.Entry<Integer, OrbitState> entry = orbitIterator.next();
            OrbitState orbit = entry.getValue();
            // Resolved once per orbit and shared by all its dots.
            Vec3 center = resolveOrbitCenter(orbit, partialTick);

            Iterator<OrbitDot> dotIterator = orbit.dots.iterator();

            while (dotIterator.hasNext()) {
                OrbitDot dot = dotIterator.next();
                // Age includes the partial tick; a dot born at tick 100, drawn at tick 130 with
                // partial 0.5, is 30.5 ticks old.
                float ageTicks = gameTick - dot.birthTick + partialTick;

                // Expired dots are removed before drawing, so a dot with lifetime 40 is last drawn
                // at an age just under 40.
                if (ageTicks >= dot.lifetimeTicks) {
                    dotIterator.remove();
                    continue;
                }

                renderDot(center, dot, ageTicks, cameraPosition, consumer, matrix);
            }

            // Requiring both conditions lets the trail fade out after the spin stops instead of
            // vanishing at once.
            if (!orbit.spinning && orbit.dots.isEmpty()) {
                orbitIterator.remove();
            }
        }

        // Draws the buffered quads during this stage instead of leaving them for a later flush.
        buffer.m_109912_(RENDER_TYPE);
    }

    /**
     * Adds DOTS_PER_EMISSION dots born at gameTick, every parameter drawn in a fixed order from
     * the seeded Random; adding, removing or reordering a draw changes every value after it.
     */
    private static void emitDots(TwistedWardenEntity warden, OrbitState orbit, long gameTick) {
        // Deterministic per warden and tick, so the same emission always produces the same dots
        long seed = warden.m_19879_() * 341873128712L ^ gameTick * 132897987541L ^ 0x57A1F7D0B1L;
        Random random = new Random(seed);

        for (int index = 0; index < DOTS_PER_EMISSION; index++) {
            // Outward dots start between 0.45 and 2.55 and end between 4 and 8; inward dots start
            // between 4 and 8 and end between 0.65 and 3.0.
            boolean outward = random.nextBoolean();
            double startRadius;
            double endRadius;

            if (outward) {
                startRadius = MIN_ORBIT_RADIUS + random.nextDouble() * 2.1D;
                endRadius = 4.0D + random.nextDouble() * 4.0D;
            } else {
                startRadius = 4.0D + random.nextDouble() * 4.0D;
                endRadius = 0.65D + random.nextDouble() * 2.35D;
            }

            // The ranges above already lie inside 0.45 to 8.0, so these clamps guard only against
            // later edits to those ranges.
            startRadius = Mth.m_14008_(startRadius, MIN_ORBIT_RADIUS, MAX_ORBIT_RADIUS);
            endRadius = Mth.m_14008_(endRadius, MIN_ORBIT_RADIUS, MAX_ORBIT_RADIUS);

            double initialAngle = random.nextDouble() * Math.PI * 2.0D;
            // The sign picks the direction; the magnitude of 0.075 to 0.18 radians per tick means
            // one full turn takes roughly 35 to 84 ticks.
            double angularVelocity = (random.nextBoolean() ? 1.0D : -1.0D) * (0.075D + random.nextDouble() * 0.105D);
            double angularWobbleAmount = 0.025D + random.nextDouble() * 0.11D;
            double angularWobbleSpeed = 0.1D + random.nextDouble() * 0.2D;
            double angularWobblePhase = random.nextDouble() * Math.PI * 2.0D;

            double radialWobbleAmount = 0.04D + random.nextDouble() * 0.28D;
            double radialWobbleSpeed = 0.09D + random.nextDouble() * 0.19D;
            double radialWobblePhase = random.nextDouble() * Math.PI * 2.0D;

            double baseHeight = MIN_HEIGHT_ABOVE_FEET + random.nextDouble() * (MAX_HEIGHT_ABOVE_FEET - MIN_HEIGHT_ABOVE_FEET);
            double verticalBobAmount = 0.035D + random.nextDouble() * 0.16D;
            double verticalBobSpeed = 0.09D + random.nextDouble() * 0.2D;
            double verticalBobPhase = random.nextDouble() * Math.PI * 2.0D;

            // A scale of 0.76 to 1.0 shortens one axis of the circle into an ellipse, and the
            // rotation then orients that ellipse.
            double ellipseScale = 0.76D + random.nextDouble() * 0.24D;
            double ellipseRotation = random.nextDouble() * Math.PI * 2.0D;

            // nextInt(31) returns 0 to 30, giving lifetimes from 38 to 68 ticks inclusive.
            int lifetime = MIN_DOT_LIFETIME_TICKS + random.nextInt(MAX_DOT_LIFETIME_TICKS - MIN_DOT_LIFETIME_TICKS + 1);
            float size = Mth.m_14179_(random.nextFloat(), MIN_DOT_SIZE, MAX_DOT_SIZE);
            float baseAlpha = 0.90F + random.nextFloat() * 0.10F;

            int color = DOT_COLORS[random.nextInt(DOT_COLORS.length)];

            orbit.dots.add(new OrbitDot(
                    gameTick,
                    lifetime,
                    size,
                    color,
                    baseAlpha,
                    startRadius,
                    endRadius,
                    initialAngle,
                    angularVelocity,
                    angularWobbleAmount,
                    angularWobbleSpeed,
                    angularWobblePhase,
                    radialWobbleAmount,
                    radialWobbleSpeed,
                    radialWobblePhase,
                    baseHeight,
                    verticalBobAmount,
                    verticalBobSpeed,
                    verticalBobPhase,
                    ellipseScale,
                    ellipseRotation
            ));
        }

        // Dots are appended, so index 0 is always the earliest born still held.
        while (orbit.dots.size() > MAX_DOTS_PER_WARDEN) {
            orbit.dots.remove(0);
        }
    }

    /**
     * Evaluates the dot's fixed path at ageTicks: radius blended from start to end by smootherStep
     * plus a sine wobble, angle advancing at a constant rate plus its own wobble, an elliptical
     * squash and rotation, and a bobbing height.
     */
    private static void renderDot(
            Vec3 center,
            OrbitDot dot,
            float ageTicks,
            Vec3 cameraPosition,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        float progress = Mth.m_14036_(ageTicks / dot.lifetimeTicks, 0.0F, 1.0F);
        float movementProgress = smootherStep(progress);

        // progress / 0.055 reaches 1 at 5.5% of the lifetime, and (1 - progress) / 0.24 drops
        // below 1 in the last 24%; for lifetime 50 that is about 2.75 ticks of fade in and 12 of
        // fade out.
        float fadeIn = Mth.m_14036_(progress / 0.055F, 0.0F, 1.0F);
        float fadeOut = Mth.m_14036_((1.0F - progress) / 0.24F, 0.0F, 1.0F);
        // The pulse stays between 0.84 and 1.0; offsetting it by initialAngle puts dots with
        // different start angles out of step.
        float brightnessPulse = 0.92F + 0.08F * Mth.m_14031_(ageTicks * 0.31F + (float) dot.initialAngle);
        float alpha = dot.baseAlpha * fadeIn * fadeOut * brightnessPulse;

        // Dots this faint are skipped, saving their four vertices.
        if (alpha <= 0.01F) {
            return;
        }

        double radius = Mth.m_14139_(movementProgress, dot.startRadius, dot.endRadius);
        // Wobble is added after the blend, so a radius near 0.45 can dip below the minimum; the
        // next line brings it back into range.
        radius += Math.sin(dot.radialWobblePhase + ageTicks * dot.radialWobbleSpeed) * dot.radialWobbleAmount;
        radius = Mth.m_14008_(radius, MIN_ORBIT_RADIUS, MAX_ORBIT_RADIUS);

        double angle = dot.initialAngle + ageTicks * dot.angularVelocity;
        angle += Math.sin(dot.angularWobblePhase + ageTicks * dot.angularWobbleSpeed) * dot.angularWobbleAmount;

        // Z is shortened before rotation, so the ellipse's short axis turns with ellipseRotation.
        double localX = Math.cos(angle) * radius;
        double localZ = Math.sin(angle) * radius * dot.ellipseScale;

        double orbitCosine = Math.cos(dot.ellipseRotation);
        double orbitSine = Math.sin(dot.ellipseRotation);

        // Standard 2D rotation of the point by ellipseRotation in the horizontal plane.
        double rotatedX = localX * orbitCosine - localZ * orbitSine;
        double rotatedZ = localX * orbitSine + localZ * orbitCosine;

        double verticalBob = Math.sin(dot.verticalBobPhase + ageTicks * dot.verticalBobSpeed) * dot.verticalBobAmount;
        double height = Mth.m_14008_(dot.baseHeight + verticalBob, MIN_HEIGHT_ABOVE_FEET, MAX_HEIGHT_ABOVE_FEET);
        // The height is added only on the vertical axis, above the orbit center.
        Vec3 position = center.m_82520_(rotatedX, height, rotatedZ);

        // The size follows the pulse, ranging from about 1.007 to 1.02 times the base size.
        float renderedSize = dot.size * (0.94F + brightnessPulse * 0.08F);
        drawBillboardSquare(consumer, matrix, cameraPosition, position, renderedSize, withAlpha(dot.color, alpha));
    }

    /**
     * While a warden is attached, the center follows it; otherwise the last stored center is
     * returned, so leftover dots keep orbiting where the warden was last seen.
     */
    private static Vec3 resolveOrbitCenter(OrbitState orbit, float partialTick) {
        if (orbit.warden != null && orbit.warden.m_6084_()) {
            orbit.lastKnownCenter = interpolatedPosition(orbit.warden, partialTick);
        }

        return orbit.lastKnownCenter;
    }

    private static Vec3 interpolatedPosition(TwistedWardenEntity warden, float partialTick) {
        float clampedPartialTick = Mth.m_14036_(partialTick, 0.0F, 1.0F);

        return new Vec3(
                Mth.m_14139_(clampedPartialTick, warden.f_19854_, warden.m_20185_()),
                Mth.m_14139_(clampedPartialTick, warden.f_19855_, warden.m_20186_()),
                Mth.m_14139_(clampedPartialTick, warden.f_19856_, warden.m_20189_())
        );
    }

    /**
     * Emits one quad that faces the camera: unit right and up vectors are rotated by the camera's
     * quaternion and scaled to half the size, and the four corners are placed around the dot's
     * position.
     */
    private static void drawBillboardSquare(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 worldPosition,
            float size,
            int color
    ) {
        // The camera is fetched again for every dot rather than passed in.
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();

        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F);
        right.rotate(camera.m_253121_());

        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
        up.rotate(camera.m_253121_());

        float half = size * 0.5F;

        float rightX = right.x() * half;
        float rightY = right.y() * half;
        float rightZ = right.z() * half;

        float upX = up.x() * half;
        float upY = up.y() * half;
        float upZ = up.z() * half;

        // Subtracting the camera position keeps the float coordinates small, which preserves
        // precision far from the world origin.
        Vec3 position = worldPosition.m_82546_(cameraPosition);

        // Corners go in order around the square (minus right minus up, plus right minus up, plus
        // both, minus right plus up), which QUADS mode reads as one quad.
        vertex(
                consumer,
                matrix,
                (float) position.f_82479_ - rightX - upX,
                (float) position.f_82480_ - rightY - upY,
                (float) position.f_82481_ - rightZ - upZ,
                color
        );
        vertex(
                consumer,
                matrix,
                (float) position.f_82479_ + rightX - upX,
                (float) position.f_82480_ + rightY - upY,
                (float) position.f_82481_ + rightZ - upZ,
                color
        );
        vertex(
                consumer,
                matrix,
                (float) position.f_82479_ + rightX + upX,
                (float) position.f_82480_ + rightY + upY,
                (float) position.f_82481_ + rightZ + upZ,
                color
        );
        vertex(
                consumer,
                matrix,
                (float) position.f_82479_ - rightX + upX,
                (float) position.f_82480_ - rightY + upY,
                (float) position.f_82481_ - rightZ + upZ,
                color
        );
    }

    /**
     * Splits the packed ARGB int into red, green, blue and alpha values from 0 to 255 for a single
     * vertex.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            int color
    ) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(
                        (color >>> 16) & 0xFF,
                        (color >>> 8) & 0xFF,
                        color & 0xFF,
                        (color >>> 24) & 0xFF
                )
                .m_5752_();
    }

    // Quintic easing (6t^5 - 15t^4 + 10t^3)
    private static float smootherStep(float value) {
        // The curve is 0 at 0 and 1 at 1 with a flat start and end; 0.5 maps to 0.5 and 0.25 to
        // about 0.104.
        float progress = Mth.m_14036_(value, 0.0F, 1.0F);
        return progress * progress * progress * (progress * (progress * 6.0F - 15.0F) + 10.0F);
    }

    private static int rgb(int red, int green, int blue) {
        // Sets the alpha byte to fully opaque; e.g. rgb(32, 153, 184) gives 0xFF2099B8.
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    private static int withAlpha(int color, float alpha) {
        // Truncates rather than rounds, so alpha 0.5 becomes 127; the RGB bits are kept unchanged.
        int finalAlpha = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        return (finalAlpha << 24) | (color & 0x00FFFFFF);
    }

    private static void clearAll() {
        ORBITS.clear();
        activeLevel = null;
    }

    /**
     * Per-warden record shared by the search pass and the draw pass; warden and spinning are
     * rewritten every frame, while dots, lastEmissionTick and lastKnownCenter carry over between
     * frames.
     */
    private static final class OrbitState {
        private final List<OrbitDot> dots = new ArrayList<>();
        private TwistedWardenEntity warden;
        private boolean spinning;
        /**
         * A starting value that no ordinary game tick matches, so the first eligible tick emits.
         */
        private long lastEmissionTick = Long.MIN_VALUE;
        /**
         * Replaced when the warden is first seen, before any of its dots exist.
         */
        private Vec3 lastKnownCenter = Vec3.f_82478_;
    }

    /**
     * Path parameters fixed at emission; renderDot computes the dot's position from these and its
     * age alone.
     */
    private static final class OrbitDot {
        private final long birthTick;
        /**
         * Kept as float so that age divided by lifetime is computed in float.
         */
        private final float lifetimeTicks;
        private final float size;
        private final int color;
        private final float baseAlpha;

        private final double startRadius;
        private final double endRadius;

        private final double initialAngle;
        private final double angularVelocity;
        private final double angularWobbleAmount;
        private final double angularWobbleSpeed;
        private final double angularWobblePhase;

        private final double radialWobbleAmount;
        private final double radialWobbleSpeed;
        private final double radialWobblePhase;

        private final double baseHeight;
        private final double verticalBobAmount;
        private final double verticalBobSpeed;
        private final double verticalBobPhase;

        private final double ellipseScale;
        private final double ellipseRotation;

        private OrbitDot(
                long birthTick,
                float lifetimeTicks,
                float size,
                int color,
                float baseAlpha,

                double startRadius,
                double endRadius,

                double initialAngle,
                double angularVelocity,
                double angularWobbleAmount,
                double angularWobbleSpeed,
                double angularWobblePhase,

                double radialWobbleAmount,
                double radialWobbleSpeed,
                double radialWobblePhase,

                double baseHeight,
                double verticalBobAmount,
                double verticalBobSpeed,
                double verticalBobPhase,

                double ellipseScale,
                double ellipseRotation
        ) {
            this.birthTick = birthTick;
            this.lifetimeTicks = lifetimeTicks;
            this.size = size;
            this.color = color;
            this.baseAlpha = baseAlpha;

            this.startRadius = startRadius;
            this.endRadius = endRadius;

            this.initialAngle = initialAngle;
            this.angularVelocity = angularVelocity;
            this.angularWobbleAmount = angularWobbleAmount;
            this.angularWobbleSpeed = angularWobbleSpeed;
            this.angularWobblePhase = angularWobblePhase;

            this.radialWobbleAmount = radialWobbleAmount;
            this.radialWobbleSpeed = radialWobbleSpeed;
            this.radialWobblePhase = radialWobblePhase;

            this.baseHeight = baseHeight;
            this.verticalBobAmount = verticalBobAmount;
            this.verticalBobSpeed = verticalBobSpeed;
            this.verticalBobPhase = verticalBobPhase;

            this.ellipseScale = ellipseScale;
            this.ellipseRotation = ellipseRotation;
        }
    }

    /**
     * Used only through its static spinOrbitGlow factory; no instance is created.
     */
    private static final class SpinOrbitRenderTypes extends RenderType {
        private SpinOrbitRenderTypes(
                String name,
                VertexFormat format,
                VertexFormat.Mode mode,
                int bufferSize,
                boolean affectsCrumbling,
                boolean sortOnUpload,
                Runnable setupState,
                Runnable clearState
        ) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);

            throw new IllegalStateException("SpinOrbitRenderTypes should not be constructed");
        }

        /**
         * Builds the dot render type from shared state constants with outline off, position and
         * colour vertices from the vertex format, QUADS mode, a 32768 buffer size and sorting on
         * upload.
         */
        private static RenderType spinOrbitGlow() {
            CompositeState state = CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);

            return m_173215_(
                    "ydtwo:twisted_warden_spin_orbit_glow",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    32768,
                    false,
                    true,
                    state
            );
        }
    }
}
