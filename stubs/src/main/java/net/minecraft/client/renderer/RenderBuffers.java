// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers; not the game's code.
package net.minecraft.client.renderer;

// The client's buffers; one counting buffer source.
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    // bufferSource
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
