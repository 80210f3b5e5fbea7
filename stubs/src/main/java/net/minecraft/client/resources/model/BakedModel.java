// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel; not the game's code.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

// A model ready to draw: quads (four corners of x, y, z in 0..1 of a block, u, v each), the display
// transform of each item context, and whether a custom renderer draws it instead.
public class BakedModel {
    private final List<float[][]> quads;
    private final Map<ItemDisplayContext, Transform> transforms;
    private final boolean customRenderer;

    public BakedModel(List<float[][]> quads, Map<ItemDisplayContext, Transform> transforms, boolean customRenderer) {
        this.quads = List.copyOf(quads);
        this.transforms = Map.copyOf(transforms);
        this.customRenderer = customRenderer;
    }

    public record Transform(Vector3f rotation, Vector3f translation, Vector3f scale) {
    }

    public boolean isCustomRenderer() {
        return customRenderer;
    }

    // moves the pose by this context's display transform (mirrored for the left hand)
    public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean applyLeftHandTransform) {
        Transform transform = transforms.get(context);
        if (transform != null) {
            float flip = applyLeftHandTransform ? -1.0F : 1.0F;
            float toRadians = (float) Math.PI / 180.0F;
            poseStack.m_252880_(flip * transform.translation().x() / 16.0F, transform.translation().y() / 16.0F, transform.translation().z() / 16.0F);
            poseStack.m_252781_(new Quaternionf().rotationXYZ(transform.rotation().x() * toRadians,
                    flip * transform.rotation().y() * toRadians, flip * transform.rotation().z() * toRadians));
            poseStack.m_85841_(transform.scale().x(), transform.scale().y(), transform.scale().z());
        }
        return this;
    }

    // writes every quad, four vertices each
    public void emit(PoseStack poseStack, VertexConsumer consumer, int packedLight, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (float[][] quad : quads) {
            for (float[] corner : quad) {
                consumer.m_252986_(pose, corner[0], corner[1], corner[2])
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_(corner[3], corner[4])
                        .m_7120_(packedLight & 0xFFFF, packedLight >>> 16)
                        .m_5752_();
            }
        }
    }

    // the six faces of a box given in sixteenths of a block; faces lists which to keep ("north", ...)
    public static List<float[][]> box(float x1, float y1, float z1, float x2, float y2, float z2, List<String> faces) {
        float a = x1 / 16, b = y1 / 16, c = z1 / 16, d = x2 / 16, e = y2 / 16, f = z2 / 16;
        List<float[][]> out = new ArrayList<>();
        if (faces.contains("down")) out.add(quad(a, b, f, a, b, c, d, b, c, d, b, f));
        if (faces.contains("up")) out.add(quad(a, e, c, a, e, f, d, e, f, d, e, c));
        if (faces.contains("north")) out.add(quad(d, e, c, d, b, c, a, b, c, a, e, c));
        if (faces.contains("south")) out.add(quad(a, e, f, a, b, f, d, b, f, d, e, f));
        if (faces.contains("west")) out.add(quad(a, e, c, a, b, c, a, b, f, a, e, f));
        if (faces.contains("east")) out.add(quad(d, e, f, d, b, f, d, b, c, d, e, c));
        return out;
    }

    private static float[][] quad(float... c) {
        float[][] corners = new float[4][];
        // Every face spans the whole texture; the game takes face uv from the model or the
        // element's bounds.
        float[] us = {0, 0, 1, 1};
        float[] vs = {0, 1, 1, 0};
        for (int i = 0; i < 4; i++) {
            corners[i] = new float[] {c[i * 3], c[i * 3 + 1], c[i * 3 + 2], us[i], vs[i]};
        }
        return corners;
    }
}
