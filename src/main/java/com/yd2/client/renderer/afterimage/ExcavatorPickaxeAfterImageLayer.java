/*
 * Draws a fading ribbon behind the head of the excavator's pickaxe during its two attack actions.
 * Each frame the render method checks the shader, the action and the held item, and keeps a
 * per-entity TrailState in a weak map. It records a Snapshot of the item's local transform and
 * body yaw, then trims old snapshots. Inside the action's time window it picks up to seven
 * snapshots spaced 0.018 s apart and turns two crossed head planes into positions for each.
 * Matching edges of consecutive samples are joined into colour-graded quads, and the state is
 * discarded when the action ends, the item changes or the window is passed.
 */
package com.yd2.client.renderer.afterimage;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.client.renderer.entity.layer.ExcavatorHeldItemLayer;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ExcavatorPickaxeAfterImageLayer
        extends RenderLayer<ExcavatorEntity, ExcavatorModel> {
    private static final float DEG_TO_RAD = 0.017453292F;
    /**
     * Tolerance in seconds: a snapshot this close to the newest one is not recorded, lookups
     * accept frames up to this much newer than asked, and window alphas at or below it skip
     * drawing.
     */
    private static final float SNAPSHOT_EPSILON = 0.001F;

    /**
     * Action-time windows in seconds in which the trail is visible: 0.38 to 0.50 for ACTION_ATTACK
     * and 0.71 to 0.88 for ACTION_HEAVY_ATTACK.
     */
    private static final float NORMAL_START = 0.38F;
    private static final float NORMAL_END = 0.50F;
    private static final float HEAVY_START = 0.71F;
    private static final float HEAVY_END = 0.88F;

    /**
     * Number of sampled sections along the trail; with 0.018 s spacing the oldest sample lies 6 ×
     * 0.018 = 0.108 s behind the current time.
     */
    private static final int SAMPLE_COUNT = 7;

    private static final float SAMPLE_SPACING_SECONDS = 0.018F;

    /**
     * Box around the pickaxe head in the item model's unit cube, before centring; createHeadPlanes
     * builds its two planes from these bounds.
     */
    private static final float HEAD_MIN_X = 0.08F;
    private static final float HEAD_MAX_X = 0.94F;
    private static final float HEAD_MIN_Y = 0.68F;
    private static final float HEAD_MAX_Y = 0.98F;
    private static final float HEAD_MIN_Z = 0.43F;
    private static final float HEAD_MAX_Z = 0.57F;

    /**
     * Colour ramp from the newest section (opaque white) to the oldest (dark, almost transparent);
     * sampleColor blends neighbouring entries.
     */
    private static final List<TrailColor> COLORS = List.of(
            new TrailColor(1.00F, 1.00F, 1.00F, 0.82F),
            new TrailColor(0.86F, 0.86F, 0.86F, 0.62F),
            new TrailColor(0.65F, 0.65F, 0.65F, 0.42F),
            new TrailColor(0.42F, 0.42F, 0.42F, 0.22F),
            new TrailColor(0.22F, 0.22F, 0.22F, 0.05F));

    /**
     * Weak keys let an entity that is no longer referenced elsewhere drop its history even if no
     * removal path ran.
     */
    private final Map<ExcavatorEntity, TrailState> states = new WeakHashMap<>();

    public ExcavatorPickaxeAfterImageLayer(
            RenderLayerParent<ExcavatorEntity, ExcavatorModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack,
                        MultiBufferSource buffer,
                        int packedLight,
                        ExcavatorEntity entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch) {
        // Each failing gate discards the entity's state, so a later attack starts with empty
        // history; the shader check also keeps the render type from being used before its shader
        // is loaded.
        if (!YdlAttackAfterImageShaders.ready()
                || entity.m_20145_() || entity.m_21224_()) {
            states.remove(entity);
            return;
        }

        int actionId = entity.getActionId();
        if (actionId != ExcavatorEntity.ACTION_ATTACK
                && actionId != ExcavatorEntity.ACTION_HEAVY_ATTACK) {
            states.remove(entity);
            return;
        }

        // The head planes are fitted to one specific item's model, so any other held stack gets no
        // trail.
        ItemStack stack = entity.m_21205_();
        if (!stack.m_150930_(Items.f_42385_)) {
            states.remove(entity);
            return;
        }

        // The action's tick count, with partialTick, divided by 20 ticks per second gives seconds,
        // e.g. 8.5 ticks becomes 0.425 s.
        float elapsedSeconds = entity.getActionVisualTick(partialTick) / 20.0F;
        float startSeconds = actionId == ExcavatorEntity.ACTION_HEAVY_ATTACK
                ? HEAVY_START
                : NORMAL_START;
        float endSeconds = actionId == ExcavatorEntity.ACTION_HEAVY_ATTACK
                ? HEAVY_END
                : NORMAL_END;

        TrailState state = states.computeIfAbsent(
                entity,
                ignored -> new TrailState());

        // A different action, or time stepping back by more than 0.025 s as when the action
        // restarts, wipes the history; smaller backward steps are tolerated.
        if (state.actionId != actionId
                || elapsedSeconds < state.lastElapsedSeconds - 0.025F) {
            state.reset(actionId);
        }
        state.lastElapsedSeconds = elapsedSeconds;

        // Keep enough history for every sampled section of the trail.
        float historyLength = SAMPLE_SPACING_SECONDS * (SAMPLE_COUNT - 1);
        // Capture starts early enough that the full 0.108 s history exists when the window opens:
        // 0.38 − 0.108 − 0.025 = 0.247 s for a normal attack, 0.577 s for a heavy one.
        float captureStart = Math.max(
                0.0F,
                startSeconds - historyLength - 0.025F);

        // Before capture starts the frames are emptied on each call while the state entry itself
        // is kept.
        if (elapsedSeconds < captureStart) {
            state.frames.clear();
            return;
        }

        if (elapsedSeconds > endSeconds) {
            // Past the swing window: drop the trail.
            states.remove(entity);
            return;
        }

        // This frame's body yaw is stored with the new snapshot and is the reference older samples
        // are rotated against.
        float currentBodyYaw = Mth.m_14189_(
                partialTick,
                entity.f_20884_,
                entity.f_20883_);

        // Snapshots are recorded from captureStart onward, before the window opens, so the first
        // visible frame already has history.
        recordSnapshot(
                state,
                entity,
                m_117386_(),
                stack,
                elapsedSeconds,
                currentBodyYaw);

        // Drops frames older than elapsed − 0.183 s; the 0.075 s margin past the oldest wanted
        // time keeps a frame at or before that time available when frames are far apart.
        while (!state.frames.isEmpty()
                && state.frames.peekFirst().animationSeconds
                < elapsedSeconds - historyLength - 0.075F) {
            state.frames.removeFirst();
        }

        // Between captureStart and startSeconds the history is filled but nothing is drawn.
        if (elapsedSeconds < startSeconds) {
            return;
        }

        // Fades in over 0.035 s after the start and out over the last 0.06 s, with min and max
        // keeping both ramps inside the window; at 0.47 s in a normal attack fadeIn is 1 and
        // fadeOut is 1 − smoothstep(0.44, 0.50, 0.47) = 0.5, so windowAlpha is 0.5.
        float fadeIn = smoothstep(
                startSeconds,
                Math.min(endSeconds, startSeconds + 0.035F),
                elapsedSeconds);

        float fadeOut =
                1.0F - smoothstep(
                        Math.max(startSeconds, endSeconds - 0.06F),
                        endSeconds,
                        elapsedSeconds);

        float windowAlpha = fadeIn * fadeOut;
        if (windowAlpha <= SNAPSHOT_EPSILON) {
            return;
        }

        // Sections come back newest first, and a swept quad needs at least two of them.
        List<Snapshot> sections =
                collectSections(
                        state.frames,
                        elapsedSeconds);

        if (sections.size() < 2) {
            return;
        }

        VertexConsumer consumer = buffer.m_6299_(
                YdlAttackAfterImageRenderTypes.attackAfterImage());

        renderTrail(
                poseStack,
                consumer,
                sections,
                currentBodyYaw,
                windowAlpha);
    }

    /**
     * Skips the capture when the newest frame is within 0.001 s of elapsedSeconds, as when the
     * same moment is rendered twice; otherwise frames are appended in call order.
     */
    private static void recordSnapshot(TrailState state,
                                       ExcavatorEntity entity,
                                       ExcavatorModel model,
                                       ItemStack stack,
                                       float elapsedSeconds,
                                       float bodyYaw) {
        Snapshot newest = state.frames.peekLast();
        if (newest != null
                && Math.abs(newest.animationSeconds - elapsedSeconds)
                < SNAPSHOT_EPSILON) {
            return;
        }

        Matrix4f localItemMatrix =
                createCurrentLocalItemMatrix(
                        entity,
                        model,
                        stack);

        state.frames.addLast(new Snapshot(
                elapsedSeconds,
                bodyYaw,
                localItemMatrix
        ));
    }

    private static Matrix4f createCurrentLocalItemMatrix(ExcavatorEntity entity,
                                                         ExcavatorModel model,
                                                         ItemStack stack) {
        // Held-item transform relative to the entity pose, without body yaw;
        // yaw is applied separately per sample when rendering.
        PoseStack local = new PoseStack();
        // Starting from an identity stack makes the result the held-item attachment plus the
        // item's display transform only, independent of the entity's placement in the world.
        ExcavatorHeldItemLayer.applyHeldItemAttachmentTransform(
                model,
                local);

        ItemRenderer itemRenderer =
                Minecraft.m_91087_().m_91291_();

        // Resolves the stack's baked model for this entity and its level, so the model's own
        // third-person right-hand transform is applied.
        BakedModel bakedModel =
                itemRenderer.m_174264_(
                        stack,
                        entity.m_9236_(),
                        entity,
                        entity.m_19879_());

        bakedModel.applyTransform(
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                local,
                false);

        // Centre the unit item-model cube on the attachment point.
        local.m_252880_(-0.5F, -0.5F, -0.5F);

        // Copied so the snapshot keeps its own matrix rather than the temporary stack's.
        return new Matrix4f(local.m_85850_().m_252922_());
    }

    /**
     * Looks up snapshots for elapsed, elapsed − 0.018, … elapsed − 0.108 s, skipping times with no
     * frame at or before them and merging consecutive hits on the same frame. Example: frames at
     * 0.40 and 0.45 with elapsed 0.45 give just two sections, since 0.432 and 0.414 both resolve
     * to 0.40 and older times find nothing.
     */
    private static List<Snapshot> collectSections(Deque<Snapshot> frames,
                                                  float elapsedSeconds) {
        List<Snapshot> result = new ArrayList<>(SAMPLE_COUNT);
        Snapshot previous = null;

        for (int index = 0; index < SAMPLE_COUNT; index++) {
            float wantedSeconds =
                    elapsedSeconds - index * SAMPLE_SPACING_SECONDS;


            Snapshot snapshot =
                    findSnapshotAtOrBefore(
                            frames,
                            wantedSeconds);

            if (snapshot == null || snapshot == previous) {
                continue;
            }

            result.add(snapshot);
            previous = snapshot;
        }

        return result;
    }

    /**
     * Walks newest to oldest and returns the newest frame not later than wantedSeconds + 0.001;
     * null when every frame is newer.
     */
    private static Snapshot findSnapshotAtOrBefore(Deque<Snapshot> frames,
                                                   float wantedSeconds) {
        Iterator<Snapshot> iterator = frames.descendingIterator();
        while (iterator.hasNext()) {
            Snapshot snapshot = iterator.next();
            if (snapshot.animationSeconds
                    <= wantedSeconds + SNAPSHOT_EPSILON) {
                return snapshot;
            }
        }

        return null;
    }

    /**
     * Builds one full matrix per section, then for each head plane transforms its corners through
     * every section matrix and draws the swept surface.
     */
    private static void renderTrail(PoseStack poseStack,
                                    VertexConsumer consumer,
                                    List<Snapshot> sections,
                                    float currentBodyYaw,
                                    float windowAlpha) {
        // Copied so the per-section rotations and multiplications leave the caller's pose
        // untouched.
        Matrix4f basePose = new Matrix4f(poseStack.m_85850_().m_252922_());

        int sectionCount = sections.size();
        Matrix4f[] matrices = new Matrix4f[sectionCount];

        for (int index = 0; index < sectionCount; index++) {
            Snapshot snapshot = sections.get(index);

            Matrix4f matrix = new Matrix4f(basePose);

            // Rotate each sample by the body yaw change since it was recorded.
            float historicalYawDifference =
                    snapshot.bodyYaw - currentBodyYaw;
            // A sample recorded at yaw 30 and drawn at current yaw 40 is turned by −10° about Y;
            // this comes before the item matrix, so it acts about the entity origin.
            matrix.rotate(
                    new Quaternionf().rotationY(
                            historicalYawDifference * DEG_TO_RAD));

            matrix.mul(snapshot.localItemMatrix);
            matrices[index] = matrix;
        }

        LocalQuad[] headPlanes = createHeadPlanes();

        for (LocalQuad localQuad : headPlanes) {
            WorldQuad[] worldSections = new WorldQuad[sectionCount];

            for (int index = 0; index < sectionCount; index++) {
                worldSections[index] =
                        transformQuad(
                                matrices[index],
                                localQuad);
            }

            // Sweep the edges of this head plane across the sampled sections.
            renderSweptPlane(
                    consumer,
                    worldSections,
                    windowAlpha);
        }
    }

    private static LocalQuad[] createHeadPlanes() {
        // Two crossed planes through the pickaxe head, in item-model coordinates.

        float faceDepth = 0.50F;
        // Midpoint of HEAD_MIN_Y and HEAD_MAX_Y, (0.68 + 0.98) / 2; faceDepth is likewise the
        // midpoint of the 0.43 to 0.57 Z range.
        float centerY = 0.83000004F;

        // The first quad covers the head's X and Y extents at that depth; the second is a thin
        // horizontal strip across X and Z at mid height.
        return new LocalQuad[] {
            new LocalQuad(
                new Vector3f(HEAD_MIN_X, HEAD_MIN_Y, faceDepth),
                new Vector3f(HEAD_MAX_X, HEAD_MIN_Y, faceDepth),
                new Vector3f(HEAD_MAX_X, HEAD_MAX_Y, faceDepth),
                new Vector3f(HEAD_MIN_X, HEAD_MAX_Y, faceDepth)),
            new LocalQuad(
                new Vector3f(HEAD_MIN_X, centerY, HEAD_MIN_Z),
                new Vector3f(HEAD_MAX_X, centerY, HEAD_MIN_Z),
                new Vector3f(HEAD_MAX_X, centerY, HEAD_MAX_Z),
                new Vector3f(HEAD_MIN_X, centerY, HEAD_MAX_Z))
        };
    }

    private static WorldQuad transformQuad(Matrix4f matrix,
                                           LocalQuad quad) {
        return new WorldQuad(
                transform(matrix, quad.p0),
                transform(matrix, quad.p1),
                transform(matrix, quad.p2),
                transform(matrix, quad.p3)
        );
    }

    /**
     * Copies the source so the shared LocalQuad corners are not overwritten.
     */
    private static Vector3f transform(Matrix4f matrix, Vector3f source) {
        Vector3f result = new Vector3f(source);
        matrix.transformPosition(result);
        return result;
    }

    /**
     * For each pair of neighbouring sections, joins each of the quad's four edges to the same edge
     * one section older, so n sections give (n − 1) × 4 quads, 24 for seven.
     */
    private static void renderSweptPlane(VertexConsumer consumer,
                                         WorldQuad[] sections,
                                         float windowAlpha) {
        int count = sections.length;

        for (int index = 0; index < count - 1; index++) {
            WorldQuad head = sections[index];
            WorldQuad tail = sections[index + 1];

            // Progress is 0 at the newest section and 1 at the oldest; with four sections the
            // values are 0, 1/3, 2/3 and 1.
            float headProgress = (float) index / (count - 1);
            float tailProgress = (float) (index + 1) / (count - 1);

            TrailColor headColor =
                    sampleColor(headProgress, windowAlpha);
            TrailColor tailColor =
                    sampleColor(tailProgress, windowAlpha);

            for (int edge = 0; edge < 4; edge++) {
                // Wraps 3 back to 0 so the closing edge p3 to p0 is included.
                int next = (edge + 1) & 3;

                emitGradientQuad(
                        consumer,
                        head.get(edge),
                        head.get(next),
                        tail.get(next),
                        tail.get(edge),
                        headColor,
                        tailColor,
                        headProgress,
                        tailProgress);
            }
        }
    }

    /**
     * Eases progress, then blends neighbouring COLORS entries; progress 0.25 eases to 0.15625 and
     * scales to 0.625, so red is 1.00 + 0.625 × (0.86 − 1.00) = 0.9125 and alpha 0.695 before it
     * is multiplied by windowAlpha.
     */
    private static TrailColor sampleColor(float progress, float windowAlpha) {
        progress = smoothstep(0.0F, 1.0F, progress);

        float scaled =
                progress * (COLORS.size() - 1);
        // At progress 1 scaled is 4, so both indices clamp to the last entry and local is 0.
        int first =
                Math.min(COLORS.size() - 1, Mth.m_14143_(scaled));
        int second =
                Math.min(COLORS.size() - 1, first + 1);
        float local = scaled - first;

        TrailColor a = COLORS.get(first);
        TrailColor b = COLORS.get(second);

        return new TrailColor(
                Mth.m_14179_(local, a.red, b.red),
                Mth.m_14179_(local, a.green, b.green),
                Mth.m_14179_(local, a.blue, b.blue),
                Mth.m_14179_(local, a.alpha, b.alpha) * windowAlpha
        );
    }

    /**
     * Order head0, head1, tail1, tail0 walks the quad's outline; colour and trail progress differ
     * between head and tail ends, and the across value is 0 on one side and 1 on the other.
     */
    private static void emitGradientQuad(VertexConsumer consumer,
                                         Vector3f head0,
                                         Vector3f head1,
                                         Vector3f tail1,
                                         Vector3f tail0,
                                         TrailColor headColor,
                                         TrailColor tailColor,
                                         float headProgress,
                                         float tailProgress) {
        emitVertex(consumer, head0, headColor, headProgress, 0.0F);
        emitVertex(consumer, head1, headColor, headProgress, 1.0F);
        emitVertex(consumer, tail1, tailColor, tailProgress, 1.0F);
        emitVertex(consumer, tail0, tailColor, tailProgress, 0.0F);
    }

    private static void emitVertex(VertexConsumer consumer,
                                   Vector3f position,
                                   TrailColor color,
                                   float trailProgress,
                                   float acrossProgress) {
        consumer.m_5483_(
                        position.x(),
                        position.y(),
                        position.z())
                .m_85950_(
                        color.red,
                        color.green,
                        color.blue,
                        color.alpha)
                .m_7421_(trailProgress, acrossProgress)
                .m_5752_();
    }

    /**
     * Cubic ease 3t² − 2t³ of the value clamped between the edges; equal edges act as a step,
     * which avoids dividing by zero. smoothstep(0.44, 0.50, 0.47) has t = 0.5 and returns 0.5.
     */
    private static float smoothstep(float edge0,
                                    float edge1,
                                    float value) {
        if (edge0 == edge1) {
            return value < edge0 ? 0.0F : 1.0F;
        }

        float t = Mth.m_14036_(
                (value - edge0) / (edge1 - edge0),
                0.0F,
                1.0F);

        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Starts with actionId Integer.MIN_VALUE so that, for the attack ids in use, the first
     * comparison sees a changed action and resets the new state.
     */
    private static final class TrailState {
        private int actionId = Integer.MIN_VALUE;
        private float lastElapsedSeconds = -1.0F;
        private final Deque<Snapshot> frames = new ArrayDeque<>();

        /**
         * Called before the new elapsed time is stored, so a reset state keeps no frames from the
         * previous action.
         */
        private void reset(int actionId) {
            this.actionId = actionId;
            lastElapsedSeconds = -1.0F;
            this.frames.clear();
        }
    }

    /**
     * One recorded moment: action time in seconds, body yaw in degrees, and the item transform
     * without that yaw.
     */
    private static final class Snapshot {
        private final float animationSeconds;
        private final float bodyYaw;
        private final Matrix4f localItemMatrix;

        private Snapshot(float animationSeconds,
                         float bodyYaw,
                         Matrix4f localItemMatrix) {
            this.animationSeconds = animationSeconds;
            this.bodyYaw = bodyYaw;
            this.localItemMatrix = localItemMatrix;
        }
    }

    /**
     * Corners of a head plane in item-model coordinates, in outline order p0 to p3.
     */
    private static final class LocalQuad {
        private final Vector3f p0;
        private final Vector3f p1;
        private final Vector3f p2;
        private final Vector3f p3;

        private LocalQuad(Vector3f p0,
                          Vector3f p1,
                          Vector3f p2,
                          Vector3f p3) {
            this.p0 = p0;
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;
        }
    }

    /**
     * The same corners after a section matrix; get gives indices 0 to 3 for edge walking and
     * throws for any other.
     */
    private static final class WorldQuad {
        private final Vector3f p0;
        private final Vector3f p1;
        private final Vector3f p2;
        private final Vector3f p3;

        private WorldQuad(Vector3f p0,
                          Vector3f p1,
                          Vector3f p2,
                          Vector3f p3) {
            this.p0 = p0;
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;
        }

        private Vector3f get(int index) {
            return switch (index) {
                case 0 -> p0;
                case 1 -> p1;
                case 2 -> p2;
                case 3 -> p3;
                default -> throw new IndexOutOfBoundsException(
                        "Pickaxe trail quad corner: " + index);
            };
        }
    }

    private static final class TrailColor {
        private final float red;
        private final float green;
        private final float blue;
        private final float alpha;

        private TrailColor(float red,
                           float green,
                           float blue,
                           float alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }
    }
}
