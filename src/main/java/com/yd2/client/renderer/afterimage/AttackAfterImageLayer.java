/*
 * Draws a translucent ribbon trail behind chosen bones of a living entity's model while a
 * configured attack animation plays. Each render call matches the animation id to a Definition and
 * records a snapshot of each bone's part chain and the body yaw into a per-entity TrailState. It
 * then drops snapshots older than the history window and picks up to sampleCount snapshots spaced
 * sampleSpacingSeconds apart. Two centre planes of every bone box are placed with each snapshot's
 * rebuilt matrix, and neighbouring snapshots are joined by four quads per plane, tinted along the
 * palette and faded by a window alpha.
 */
package com.yd2.client.renderer.afterimage;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class AttackAfterImageLayer<E extends LivingEntity, M extends EntityModel<E>> extends RenderLayer<E, M> {
    /**
     * Converts model pixel units to pose units (1/16); used for box corners and for part
     * translations.
     */
    private static final float MODEL_PIXEL_SCALE = 0.0625f;
    /**
     * Pi over 180; used only to turn the body yaw difference into radians.
     */
    private static final float DEGREES_TO_RADIANS = 0.017453292F;
    /**
     * Snapshots closer than this in animation time count as the same moment, so a repeated render
     * at one time records nothing new; it also pads the at-or-before lookup against float
     * rounding.
     */
    private static final float SNAPSHOT_EPSILON_SECONDS = 0.001f;

    /**
     * Searched in list order, so when two definitions share an animation id the first one wins.
     */
    private final List<Definition<M>> definitions;
    /**
     * Trail history per entity with weak keys, so an entity no longer referenced elsewhere drops
     * its entry without an explicit remove; the render method also removes entries whenever a gate
     * fails.
     */
    private final Map<E, TrailState> states = new WeakHashMap<>();

    /**
     * The definitions are copied into an immutable list, so later changes to the caller's list do
     * not reach this layer.
     */
    protected AttackAfterImageLayer(RenderLayerParent<E, M> parent, List<Definition<M>> definitions) {
        super(parent);
        this.definitions = List.copyOf(definitions);
    }

    protected abstract boolean isAfterImageAnimationActive(E entity);

    protected abstract int getAfterImageAnimationId(E entity);

    /**
     * May return a negative time; the render method clamps it to zero before use.
     */
    protected abstract float getAfterImageAnimationSeconds(E entity, float partialTicks);

    /**
     * Runs the whole trail pipeline for one entity per call: gate checks, state reset, capture
     * window, snapshot recording, pruning, fade window, section picking and drawing. Snapshots are
     * recorded from the capture start onward, but nothing is drawn until startSeconds.
     */
    @Override
    public final void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, E entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Any failed gate discards the stored history, so a later activation starts with an empty
        // trail instead of joining old frames.
        if (!YdlAttackAfterImageShaders.ready() || entity.m_20145_() || entity.m_21224_() || entity.f_20919_ > 0 || !isAfterImageAnimationActive(entity)) {
            states.remove(entity);
            return;
        }

        int animationId = getAfterImageAnimationId(entity);
        Definition<M> definition = findDefinition(animationId);
        if (definition == null) {
            states.remove(entity);
            return;
        }

        // Snapshot times are never negative, which the comparisons against captureStart and the
        // reset threshold rely on.
        float currentSeconds = Math.max(0.0F, getAfterImageAnimationSeconds(entity, partialTicks));
        // A new state has animationId Integer.MIN_VALUE and lastElapsedSeconds -1, so the reset
        // check below also clears it on first use in the normal case.
        TrailState state = states.computeIfAbsent(entity, ignored -> new TrailState());
        // Resets when the animation changes or time runs back by more than 0.025 s, for example a
        // restart from 0.80 to 0.10 s; a smaller backward step is tolerated and the history is
        // kept.
        if (state.animationId != animationId || currentSeconds < state.lastElapsedSeconds - 0.025F) {
            state.reset(animationId);
        }
        state.lastElapsedSeconds = currentSeconds;

        // Time covered by the sampled sections; with sampleCount 6 and spacing 0.02 s this is 5 ×
        // 0.02 = 0.1 s.
        float historyDuration = Math.max(0, definition.sampleCount() - 1) * definition.sampleSpacingSeconds();
        // Capture starts early so a full history exists by startSeconds; with start 0.4 and
        // history 0.1 it begins at 0.275 s.
        float captureStart = Math.max(0.0F, definition.startSeconds() - historyDuration - 0.025F);
        // Before the capture window any frames are cleared, but the state stays so its animation
        // id and last time carry over.
        if (currentSeconds < captureStart) {
            state.frames.clear();
            return;
        }
        if (currentSeconds > definition.endSeconds()) {
            states.remove(entity);
            return;
        }

        // Body yaw for this frame, blended by partialTicks; it is stored in the snapshot and is
        // also the reference yaw that every section is turned relative to.
        float modelBodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        // Records whatever pose the parts of the model from m_117386_() hold at this moment.
        recordSnapshot(state, definition, m_117386_(), currentSeconds, modelBodyYaw);
        // Prunes from the oldest end; with current 0.5 and history 0.1 anything before 0.325 s
        // goes, and the extra 0.075 s keeps a frame at or before the oldest sample target.
        while (!state.frames.isEmpty() && state.frames.peekFirst().animationSeconds() < currentSeconds - historyDuration - 0.075f) {
            state.frames.removeFirst();
        }

        // Between capture start and startSeconds, frames are only collected.
        if (currentSeconds < definition.startSeconds()) {
            return;
        }

        // Fades in over the first 0.035 s and out over the last 0.055 s, with both ramps clamped
        // into the window. With start 0.4, end 0.6 and current 0.41, fadeIn is smoothstep of
        // 0.2857, about 0.198, fadeOut is 1, so windowAlpha is about 0.198.
        float fadeIn = smoothstep(definition.startSeconds(), Math.min(definition.endSeconds(), definition.startSeconds() + 0.035F), currentSeconds);
        float fadeOut = 1.0F - smoothstep(Math.max(definition.startSeconds(), definition.endSeconds() - 0.055F), definition.endSeconds(), currentSeconds);
        float windowAlpha = fadeIn * fadeOut;
        if (windowAlpha <= 0.001F) {
            return;
        }

        List<FrameSnapshot> trailSections = collectTrailSections(state.frames, definition, currentSeconds);
        // A segment needs two distinct snapshots, so a single one draws nothing.
        if (trailSections.size() < 2) {
            return;
        }

        // One consumer receives the geometry of every bone, box and plane of this entity.
        VertexConsumer consumer = bufferSource.m_6299_(YdlAttackAfterImageRenderTypes.attackAfterImage());
        renderContinuousTrail(poseStack, consumer, definition, trailSections, modelBodyYaw, windowAlpha);
    }

    private Definition<M> findDefinition(int animationId) {
        for (Definition<M> definition : definitions) {
            if (definition.animationId() == animationId) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Appends a snapshot unless the newest one already has the same time within the epsilon. Each
     * bone's resolvers are applied in chain order and the part values are copied as floats, so
     * later pose changes do not alter stored frames.
     */
    private static <M> void recordSnapshot(TrailState state, Definition<M> definition, M model, float animationSeconds, float modelBodyYaw) {
        FrameSnapshot newest = state.frames.peekLast();
        if (newest != null && Math.abs(newest.animationSeconds() - animationSeconds) < SNAPSHOT_EPSILON_SECONDS) {
            return;
        }

        List<BoneSnapshot> boneSnapshots = new ArrayList<>(definition.bones().size());
        for (Bone<M> bone : definition.bones()) {
            List<PartTransform> transforms = new ArrayList<>(bone.transformChain().size());
            for (Function<M, ModelPart> resolver : bone.transformChain()) {
                ModelPart part = resolver.apply(model);
                transforms.add(PartTransform.capture(part));
            }
            boneSnapshots.add(new BoneSnapshot(List.copyOf(transforms)));
        }
        state.frames.addLast(new FrameSnapshot(animationSeconds, modelBodyYaw, List.copyOf(boneSnapshots)));
    }

    /**
     * Returns up to sampleCount snapshots, newest first: target i is currentSeconds − i × spacing,
     * matched to the newest frame at or before it. With frames only at 0.50 and 0.45, count 4,
     * spacing 0.02 and current 0.5, the targets 0.50, 0.48, 0.46 and 0.44 give 0.50, 0.45, a
     * duplicate that is skipped, and none, so two sections result.
     */
    private static List<FrameSnapshot> collectTrailSections(Deque<FrameSnapshot> frames, Definition<?> definition, float currentSeconds) {
        List<FrameSnapshot> result = new ArrayList<>(definition.sampleCount());
        FrameSnapshot previous = null;
        for (int index = 0; index < definition.sampleCount(); index++) {
            float targetSeconds = currentSeconds - index * definition.sampleSpacingSeconds();
            FrameSnapshot snapshot = findSnapshotAtOrBefore(frames, targetSeconds);
            if (snapshot == null) {
                continue;
            }
            // Targets fall monotonically, so a repeated match is always the one just added and one
            // comparison suffices.
            if (snapshot == previous) {
                continue;
            }
            result.add(snapshot);
            previous = snapshot;
        }
        return result;
    }

    /**
     * Walks from the newest end and returns the first frame whose time is not later than the
     * target plus epsilon; it gives null when every frame is newer.
     */
    private static FrameSnapshot findSnapshotAtOrBefore(Deque<FrameSnapshot> frames, float targetSeconds) {
        Iterator<FrameSnapshot> iterator = frames.descendingIterator();
        while (iterator.hasNext()) {
            FrameSnapshot snapshot = iterator.next();
            if (snapshot.animationSeconds() <= targetSeconds + SNAPSHOT_EPSILON_SECONDS) {
                return snapshot;
            }
        }
        return null;
    }

    /**
     * Copies the current pose matrix once and rebuilds one matrix per bone per section. Each box
     * plane is then placed in every section and swept, so each box adds two ribbons per bone.
     */
    private static <M> void renderContinuousTrail(PoseStack poseStack, VertexConsumer consumer, Definition<M> definition, List<FrameSnapshot> sections, float currentBodyYaw, float windowAlpha) {
        Matrix4f basePose = new Matrix4f(poseStack.m_85850_().m_252922_());
        int sectionCount = sections.size();
        int boneCount = definition.bones().size();

        for (int boneIndex = 0; boneIndex < boneCount; boneIndex++) {
            Bone<M> bone = definition.bones().get(boneIndex);
            Matrix4f[] boneMatrices = new Matrix4f[sectionCount];
            for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                FrameSnapshot snapshot = sections.get(sectionIndex);
                // A snapshot lacking this bone leaves a null slot; renderSweptPlane skips every
                // segment that touches it.
                if (boneIndex >= snapshot.bones().size()) {
                    boneMatrices[sectionIndex] = null;
                    continue;
                }
                BoneSnapshot boneSnapshot = snapshot.bones().get(boneIndex);
                boneMatrices[sectionIndex] = createHistoricalBoneMatrix(basePose, currentBodyYaw, snapshot.bodyYaw(), boneSnapshot);
            }

            for (AfterImageBox box : bone.boxes()) {
                List<LocalQuad> sweepPlanes = box.createSweepPlanes();
                for (LocalQuad localQuad : sweepPlanes) {
                    WorldQuad[] worldSections = new WorldQuad[sectionCount];
                    for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                        Matrix4f matrix = boneMatrices[sectionIndex];
                        if (matrix == null) {
                            continue;
                        }
                        worldSections[sectionIndex] = transformQuad(matrix, localQuad);
                    }
                    renderSweptPlane(consumer, definition, worldSections, windowAlpha);
                }
            }
        }
    }

    /**
     * Works on a copy, so basePose stays unchanged for the other sections; the chain transforms
     * are applied in list order, root first.
     */
    private static Matrix4f createHistoricalBoneMatrix(Matrix4f basePose, float currentBodyYaw, float historicalBodyYaw, BoneSnapshot boneSnapshot) {
        Matrix4f matrix = new Matrix4f(basePose);
        // Rotate by the body yaw change since the snapshot, in degrees, converted to radians. For
        // example, current 90 and historical 60 give a -30° rotation about Y, because model space
        // is axis-flipped. Older sections are drawn where the body faced at the time they were
        // captured.
        float historicalYawDifference = historicalBodyYaw - currentBodyYaw;
        matrix.rotate(new Quaternionf().rotationY(historicalYawDifference * DEGREES_TO_RADIANS));
        for (PartTransform transform : boneSnapshot.transforms()) {
            transform.apply(matrix);
        }
        return matrix;
    }

    private static WorldQuad transformQuad(Matrix4f matrix, LocalQuad quad) {
        return new WorldQuad(
            transformPoint(matrix, quad.point0()),
            transformPoint(matrix, quad.point1()),
            transformPoint(matrix, quad.point2()),
            transformPoint(matrix, quad.point3())
        );
    }

    /**
     * Corners are scaled from pixels before the full matrix, translation included, is applied.
     */
    private static Vector3f transformPoint(Matrix4f matrix, LocalPoint point) {
        Vector3f transformed = new Vector3f(point.x() * MODEL_PIXEL_SCALE, point.y() * MODEL_PIXEL_SCALE, point.z() * MODEL_PIXEL_SCALE);
        matrix.transformPosition(transformed);
        return transformed;
    }

    /**
     * Joins section i to section i+1 with four quads, one per outline edge, forming an open tube
     * that follows the plane's rectangle. Progress runs from 0 at the newest slot to 1 at the
     * oldest; with four slots it is 0, 1/3, 2/3 and 1. Null slots still count toward that spacing.
     */
    private static void renderSweptPlane(VertexConsumer consumer, Definition<?> definition, WorldQuad[] sections, float windowAlpha) {
        int sectionCount = sections.length;
        if (sectionCount < 2) {
            return;
        }
        for (int sectionIndex = 0; sectionIndex < sectionCount - 1; sectionIndex++) {
            WorldQuad headSection = sections[sectionIndex];
            WorldQuad tailSection = sections[sectionIndex + 1];
            if (headSection == null || tailSection == null) {
                continue;
            }
            float headProgress = (float) sectionIndex / (sectionCount - 1);
            float tailProgress = (float) (sectionIndex + 1) / (sectionCount - 1);
            TrailVertexStyle headStyle = createStyle(definition, headProgress, windowAlpha);
            TrailVertexStyle tailStyle = createStyle(definition, tailProgress, windowAlpha);

            for (int edge = 0; edge < 4; edge++) {
                // Wraps the corner index, so edge 3 pairs with corner 0 and closes the outline.
                int nextEdge = edge + 1 & 3;
                Vector3f head0 = headSection.get(edge);
                Vector3f head1 = headSection.get(nextEdge);
                Vector3f tail1 = tailSection.get(nextEdge);
                Vector3f tail0 = tailSection.get(edge);
                emitGradientQuad(consumer, head0, head1, tail1, tail0, headStyle, tailStyle, headProgress, tailProgress);
            }
        }
    }

    /**
     * Eases the progress before sampling the palette and multiplies the palette alpha by the
     * window alpha; at progress 0.25 the palette is read at 0.15625.
     */
    private static TrailVertexStyle createStyle(Definition<?> definition, float trailProgress, float windowAlpha) {
        float blendedProgress = smoothstep(0.0F, 1.0F, trailProgress);
        TrailColor color = definition.sampleColor(blendedProgress);
        return new TrailVertexStyle(color.red(), color.green(), color.blue(), color.alpha() * windowAlpha);
    }

    /**
     * Emits corners in the order head0, head1, tail1, tail0, going round the quad. Both head
     * corners carry the head style and progress, and the tail corners carry the tail's, so colour
     * and alpha blend along the trail.
     */
    private static void emitGradientQuad(
        VertexConsumer consumer,
        Vector3f head0,
        Vector3f head1,
        Vector3f tail1,
        Vector3f tail0,
        TrailVertexStyle headStyle,
        TrailVertexStyle tailStyle,
        float headProgress,
        float tailProgress
    ) {
        emitVertex(consumer, head0, headStyle, headProgress, 0.0F);
        emitVertex(consumer, head1, headStyle, headProgress, 1.0F);
        emitVertex(consumer, tail1, tailStyle, tailProgress, 1.0F);
        emitVertex(consumer, tail0, tailStyle, tailProgress, 0.0F);
    }

    /**
     * Writes position, colour, then the pair (trailProgress, acrossProgress), then ends the
     * vertex.
     */
    private static void emitVertex(VertexConsumer consumer, Vector3f position, TrailVertexStyle style, float trailProgress, float acrossProgress) {
        consumer.m_5483_(position.x(), position.y(), position.z())
            .m_85950_(style.red(), style.green(), style.blue(), style.alpha())
            .m_7421_(trailProgress, acrossProgress)
            .m_5752_();
    }

    /**
     * Hermite ease of value between the edges; equal edges give a hard step at edge0. Halfway
     * gives 0.5, and a quarter gives 0.25² × 2.5 = 0.15625.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        if (edge0 == edge1) {
            return value < edge0 ? 0.0F : 1.0F;
        }
        float progress = Mth.m_14036_((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * The constructor rejects an empty window, fewer than two samples, non-positive spacing, and
     * empty bones or palette, so the render path can assume all of these hold.
     */
    public static final class Definition<M> {
        private final int animationId;
        private final float startSeconds;
        private final float endSeconds;
        private final List<Bone<M>> bones;
        private final int sampleCount;
        private final float sampleSpacingSeconds;
        private final List<TrailColor> palette;

        public Definition(int animationId, float startSeconds, float endSeconds, List<Bone<M>> bones, int sampleCount, float sampleSpacingSeconds, List<TrailColor> palette) {
            if (endSeconds <= startSeconds) {
                throw new IllegalArgumentException("Afterimage end time must be after its start time");
            }
            if (sampleCount < 2) {
                throw new IllegalArgumentException("Continuous afterimage sample count must be at least two");
            }
            if (sampleSpacingSeconds <= 0.0F) {
                throw new IllegalArgumentException("Afterimage sample spacing must be positive");
            }
            if (bones.isEmpty()) {
                throw new IllegalArgumentException("Afterimage definition must contain at least one bone");
            }
            if (palette.isEmpty()) {
                throw new IllegalArgumentException("Afterimage palette must contain at least one color");
            }
            this.animationId = animationId;
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
            this.bones = List.copyOf(bones);
            this.sampleCount = sampleCount;
            this.sampleSpacingSeconds = sampleSpacingSeconds;
            this.palette = List.copyOf(palette);
        }

        public int animationId() {
            return animationId;
        }

        public float startSeconds() {
            return startSeconds;
        }

        public float endSeconds() {
            return endSeconds;
        }

        public List<Bone<M>> bones() {
            return bones;
        }

        public int sampleCount() {
            return sampleCount;
        }

        public float sampleSpacingSeconds() {
            return sampleSpacingSeconds;
        }

        /**
         * Spreads the palette evenly over 0..1 and mixes the two neighbours. With three colours
         * and progress 0.75, scaled is 1.5, the indices are 1 and 2, and localProgress is 0.5. At
         * progress 1, scaled is 2, so both indices are 2 and the last colour comes back.
         */
        public TrailColor sampleColor(float progress) {
            if (palette.size() == 1) {
                return palette.get(0);
            }

            float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
            float scaled = clamped * (palette.size() - 1);
            int firstIndex = Math.min(palette.size() - 1, Mth.m_14143_(scaled));
            int secondIndex = Math.min(palette.size() - 1, firstIndex + 1);
            float localProgress = scaled - firstIndex;

            TrailColor first = palette.get(firstIndex);
            TrailColor second = palette.get(secondIndex);
            return new TrailColor(
                Mth.m_14179_(localProgress, first.red(), second.red()),
                Mth.m_14179_(localProgress, first.green(), second.green()),
                Mth.m_14179_(localProgress, first.blue(), second.blue()),
                Mth.m_14179_(localProgress, first.alpha(), second.alpha())
            );
        }
    }

    /**
     * The constructor requires at least one resolver and one box, so every bone has a transform
     * chain and geometry.
     */
    public static final class Bone<M> {
        private final String name;
        /** 从模型根开始，按层级顺序列出穿过这段骨骼所需的 ModelPart 变换。 */
        private final List<Function<M, ModelPart>> transformChain;
        /** 本地紧身体积在参与骨骼自身坐标系中的表达，而非某个固定外观状态下的世界坐标。 */
        private final List<AfterImageBox> boxes;

        public Bone(String name, List<Function<M, ModelPart>> transformChain, List<AfterImageBox> boxes) {
            if (transformChain.isEmpty()) {
                throw new IllegalArgumentException("Bone transform chain cannot be empty");
            }
            if (boxes.isEmpty()) {
                throw new IllegalArgumentException("Bone afterimage geometry cannot be empty");
            }
            this.name = name;
            this.transformChain = List.copyOf(transformChain);
            this.boxes = List.copyOf(boxes);
        }

        public String name() {
            return name;
        }

        public List<Function<M, ModelPart>> transformChain() {
            return transformChain;
        }

        public List<AfterImageBox> boxes() {
            return boxes;
        }
    }

    /**
     * Palette entry; its alpha is later multiplied by the window alpha.
     */
    public record TrailColor(float red, float green, float blue, float alpha) {
    }

    public record AfterImageBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float inflatePixels) {
        /**
         * 生成两张穿过包体中心、包含其最长轴的平面。
         * 连续轨迹只扫描这些平面。
         */
        private List<LocalQuad> createSweepPlanes() {
            // Grows the box by inflatePixels on every side; bounds −1..1 with inflate 0.5 become
            // −1.5..1.5, size 3.
            float inflatedMinX = minX - inflatePixels;
            float inflatedMinY = minY - inflatePixels;
            float inflatedMinZ = minZ - inflatePixels;
            float inflatedMaxX = maxX + inflatePixels;
            float inflatedMaxY = maxY + inflatePixels;
            float inflatedMaxZ = maxZ + inflatePixels;

            float centerX = (inflatedMinX + inflatedMaxX) * 0.5F;
            float centerY = (inflatedMinY + inflatedMaxY) * 0.5F;
            float centerZ = (inflatedMinZ + inflatedMaxZ) * 0.5F;

            float sizeX = inflatedMaxX - inflatedMinX;
            float sizeY = inflatedMaxY - inflatedMinY;
            float sizeZ = inflatedMaxZ - inflatedMinZ;

            // Y tallest, with ties favouring Y and then X: the plane at centre Z and the plane at
            // centre X, which both contain the Y extent.
            if (sizeY >= sizeX && sizeY >= sizeZ) {
                return List.of(
                    new LocalQuad(
                        new LocalPoint(inflatedMinX, inflatedMinY, centerZ),
                        new LocalPoint(inflatedMaxX, inflatedMinY, centerZ),
                        new LocalPoint(inflatedMaxX, inflatedMaxY, centerZ),
                        new LocalPoint(inflatedMinX, inflatedMaxY, centerZ)
                    ),
                    new LocalQuad(
                        new LocalPoint(centerX, inflatedMinY, inflatedMinZ),
                        new LocalPoint(centerX, inflatedMinY, inflatedMaxZ),
                        new LocalPoint(centerX, inflatedMaxY, inflatedMaxZ),
                        new LocalPoint(centerX, inflatedMaxY, inflatedMinZ)
                    )
                );
            }

            // X longest: the plane at centre Z and the plane at centre Y, which both contain the X
            // extent.
            if (sizeX >= sizeY && sizeX >= sizeZ) {
                return List.of(
                    new LocalQuad(
                        new LocalPoint(inflatedMinX, inflatedMinY, centerZ),
                        new LocalPoint(inflatedMaxX, inflatedMinY, centerZ),
                        new LocalPoint(inflatedMaxX, inflatedMaxY, centerZ),
                        new LocalPoint(inflatedMinX, inflatedMaxY, centerZ)
                    ),
                    new LocalQuad(
                        new LocalPoint(inflatedMinX, centerY, inflatedMinZ),
                        new LocalPoint(inflatedMaxX, centerY, inflatedMinZ),
                        new LocalPoint(inflatedMaxX, centerY, inflatedMaxZ),
                        new LocalPoint(inflatedMinX, centerY, inflatedMaxZ)
                    )
                );
            }

            // Z longest: the plane at centre Y and the plane at centre X, which both contain the Z
            // extent. In every branch the corners go round the rectangle in order, as the edge
            // loop in renderSweptPlane expects.
            return List.of(
                new LocalQuad(
                    new LocalPoint(inflatedMinX, centerY, inflatedMinZ),
                    new LocalPoint(inflatedMaxX, centerY, inflatedMinZ),
                    new LocalPoint(inflatedMaxX, centerY, inflatedMaxZ),
                    new LocalPoint(inflatedMinX, centerY, inflatedMaxZ)
                ),
                new LocalQuad(
                    new LocalPoint(centerX, inflatedMinY, inflatedMinZ),
                    new LocalPoint(centerX, inflatedMinY, inflatedMaxZ),
                    new LocalPoint(centerX, inflatedMaxY, inflatedMaxZ),
                    new LocalPoint(centerX, inflatedMaxY, inflatedMinZ)
                )
            );
        }
    }

    /**
     * Mutable per-entity history; the frame deque is appended at the newest end and pruned from
     * the oldest end.
     */
    private static final class TrailState {
        private int animationId = Integer.MIN_VALUE;
        private float lastElapsedSeconds = -1.0F;
        private final Deque<FrameSnapshot> frames = new ArrayDeque<>();

        /**
         * Takes on the new animation id and discards all frames and the last time.
         */
        private void reset(int animationId) {
            this.animationId = animationId;
            this.lastElapsedSeconds = -1.0F;
            this.frames.clear();
        }
    }

    /**
     * Bone snapshots are stored in definition order, which renderContinuousTrail indexes by bone
     * position.
     */
    private record FrameSnapshot(float animationSeconds, float bodyYaw, List<BoneSnapshot> bones) {
    }

    /**
     * Transforms appear in the bone's chain order, the order in which they are replayed.
     */
    private record BoneSnapshot(List<PartTransform> transforms) {
    }

    private record PartTransform(
        float x,
        float y,
        float z,
        float xRot,
        float yRot,
        float zRot,
        float xScale,
        float yScale,
        float zScale
    ) {
        /**
         * Copies nine float fields of the part into the record.
         */
        private static PartTransform capture(ModelPart part) {
            return new PartTransform(
                part.f_104200_,
                part.f_104201_,
                part.f_104202_,
                part.f_104203_,
                part.f_104204_,
                part.f_104205_,
                part.f_233553_,
                part.f_233554_,
                part.f_233555_
            );
        }

        /**
         * Translates by the captured position in pixels, rotates in ZYX order, then scales; a zero
         * rotation or unit scale skips that step.
         */
        private void apply(Matrix4f matrix) {
            matrix.translate(x * MODEL_PIXEL_SCALE, y * MODEL_PIXEL_SCALE, z * MODEL_PIXEL_SCALE);
            if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
                matrix.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
            }
            if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
                matrix.scale(xScale, yScale, zScale);
            }
        }
    }

    /**
     * Position in model pixels, relative to the bone's own frame.
     */
    private record LocalPoint(float x, float y, float z) {
    }

    /**
     * Corners listed in order around the rectangle.
     */
    private record LocalQuad(LocalPoint point0, LocalPoint point1, LocalPoint point2, LocalPoint point3) {
    }

    private record WorldQuad(Vector3f point0, Vector3f point1, Vector3f point2, Vector3f point3) {
        /**
         * Only indices 0 to 3 are valid; any other throws, and the edge loop in renderSweptPlane
         * stays within that range.
         */
        private Vector3f get(int index) {
            return switch (index) {
                case 0 -> point0;
                case 1 -> point1;
                case 2 -> point2;
                case 3 -> point3;
                default -> throw new IndexOutOfBoundsException("Trail quad corner: " + index);
            };
        }
    }

    /**
     * Vertex colour whose alpha already includes the window fade.
     */
    private record TrailVertexStyle(float red, float green, float blue, float alpha) {
    }
}
