// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer; not Mojang's code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

// Receives vertices element by element; m_5752_ ends the current vertex.
public interface VertexConsumer {
    // vertex position
    VertexConsumer m_5483_(double x, double y, double z);

    // colour as 0..255 ints
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    // texture uv
    VertexConsumer m_7421_(float u, float v);

    // a second pair of int texture coordinates (overlay / lightmap style)
    VertexConsumer m_7120_(int u, int v);

    // end of vertex
    void m_5752_();

    // position transformed by the pose matrix
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f position = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x(), position.y(), position.z());
    }

    // colour as 0..1 floats
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }
}
