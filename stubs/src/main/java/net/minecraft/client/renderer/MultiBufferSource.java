// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource; not the game's code.
package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

// Hands out a vertex consumer per render type.
public interface MultiBufferSource {
    // the consumer for a render type
    VertexConsumer m_6299_(RenderType renderType);

    // an immediate source of its own, drawing through the given builder
    static BufferSource m_109898_(BufferBuilder builder) {
        // The builder is ignored and each call gives a fresh counting source; the game's source
        // writes into the given builder.
        return new BufferSource();
    }

    // Nothing is drawn on a GPU: the source counts the vertices each render type was given, so a
    // caller can see what was drawn. Ending a batch moves a type's pending vertices to its drawn count.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingConsumer> buffers = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new CountingConsumer());
        }

        // ends the batch of one type
        public void m_109912_(RenderType renderType) {
            CountingConsumer buffer = buffers.remove(renderType);
            if (buffer != null) {
                drawn.merge(renderType, buffer.vertices, Integer::sum);
            }
        }

        // vertices given to this type so far, drawn or pending
        public int vertexCount(RenderType renderType) {
            CountingConsumer pending = buffers.get(renderType);
            return drawn.getOrDefault(renderType, 0) + (pending == null ? 0 : pending.vertices);
        }

        // vertices drawn per type by endBatch
        public Map<RenderType, Integer> drawnCounts() {
            return Collections.unmodifiableMap(drawn);
        }

        public int totalVertexCount() {
            int total = 0;
            for (RenderType type : buffers.keySet()) {
                total += buffers.get(type).vertices;
            }
            for (int count : drawn.values()) {
                total += count;
            }
            return total;
        }

        private static final class CountingConsumer implements VertexConsumer {
            int vertices;

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                vertices++;
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer m_7120_(int u, int v) {
                return this;
            }

            @Override
            public void m_5752_() {
            }
        }
    }
}
