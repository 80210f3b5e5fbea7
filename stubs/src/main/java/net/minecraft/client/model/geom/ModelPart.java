// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart; not the game's code.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

// A baked part: its boxes, pose and named children. Rendering walks the tree through the PoseStack
// and writes four vertices for each face of each box.
public final class ModelPart {
    public float f_104200_; // x
    public float f_104201_; // y
    public float f_104202_; // z
    public float f_104203_; // xRot
    public float f_104204_; // yRot
    public float f_104205_; // zRot
    public float f_233553_ = 1.0F; // xScale
    public float f_233554_ = 1.0F; // yScale
    public float f_233555_ = 1.0F; // zScale
    public boolean f_104207_ = true; // visible

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = children;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
        m_233569_();
    }

    // back to the baked pose
    public void m_233569_() {
        f_104200_ = initialPose.x;
        f_104201_ = initialPose.y;
        f_104202_ = initialPose.z;
        f_104203_ = initialPose.xRot;
        f_104204_ = initialPose.yRot;
        f_104205_ = initialPose.zRot;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    // takes over the other part's pose
    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
    }

    // the named child; a missing one throws
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    // this part and all below it
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    // the first part below this one (this one included) with that name
    public Optional<ModelPart> findDescendant(String name) {
        ModelPart direct = children.get(name);
        if (direct != null) {
            return Optional.of(direct);
        }
        for (ModelPart child : children.values()) {
            Optional<ModelPart> found = child.findDescendant(name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    // moves, turns and scales the pose to this part; offsets are in sixteenths of a block
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    // render
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (Cube cube : cubes) {
            // packedOverlay is dropped here and no normal is written, unlike the game's ModelPart,
            // which gives every vertex an overlay and a face normal.
            cube.emit(pose, consumer, packedLight, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    // A box as six quads; each quad holds four (x, y, z, u, v) corners in model pixels / texture 0..1.
    public static final class Cube {
        private final float[][][] quads = new float[6][4][];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float grow, boolean mirror, int textureWidth, int textureHeight) {
            float x1 = x - grow, y1 = y - grow, z1 = z - grow;
            float x2 = x + width + grow, y2 = y + height + grow, z2 = z + depth + grow;
            if (mirror) {
                float swap = x1;
                x1 = x2;
                x2 = swap;
            }
            float u0 = texU, u1 = texU + depth, u2 = u1 + width, u3 = u2 + width, u4 = u2 + depth, u5 = u4 + width;
            float v0 = texV, v1 = texV + depth, v2 = v1 + height;
            float tw = textureWidth, th = textureHeight;
            quads[0] = face(tw, th, u2, v0, u3, v1, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1); // bottom
            quads[1] = face(tw, th, u1, v1, u2, v0, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2); // top
            quads[2] = face(tw, th, u0, v1, u1, v2, x1, y1, z2, x1, y1, z1, x1, y2, z1, x1, y2, z2); // west
            quads[3] = face(tw, th, u1, v1, u2, v2, x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1); // north
            quads[4] = face(tw, th, u2, v1, u4, v2, x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1); // east
            quads[5] = face(tw, th, u4, v1, u5, v2, x2, y1, z2, x1, y1, z2, x1, y2, z2, x2, y2, z2); // south
        }

        private static float[][] face(float tw, float th, float uA, float vA, float uB, float vB, float... c) {
            float[][] corners = new float[4][];
            float[] us = {uA, uB, uB, uA};
            float[] vs = {vA, vA, vB, vB};
            for (int i = 0; i < 4; i++) {
                corners[i] = new float[] {c[i * 3], c[i * 3 + 1], c[i * 3 + 2], us[i] / tw, vs[i] / th};
            }
            return corners;
        }

        void emit(Matrix4f pose, VertexConsumer consumer, int packedLight, float red, float green, float blue, float alpha) {
            for (float[][] quad : quads) {
                for (float[] corner : quad) {
                    // Each vertex gets only position, colour, texture coordinates and light, with
                    // light split into its low and high 16 bits.
                    consumer.m_252986_(pose, corner[0] / 16.0F, corner[1] / 16.0F, corner[2] / 16.0F)
                            .m_85950_(red, green, blue, alpha)
                            .m_7421_(corner[3], corner[4])
                            .m_7120_(packedLight & 0xFFFF, packedLight >>> 16)
                            .m_5752_();
                }
            }
        }
    }
}
