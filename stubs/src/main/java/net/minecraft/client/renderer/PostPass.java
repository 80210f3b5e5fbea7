// Stand-in for Minecraft's net.minecraft.client.renderer.PostPass; not the game's code.
package net.minecraft.client.renderer;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

// One pass of a post chain: a program from one target into another.
public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    private final String inTarget;
    private final String outTarget;
    private int processed;

    public PostPass(ResourceManager resources, String name, String inTarget, String outTarget) throws IOException {
        this.effect = new EffectInstance(resources, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    // getEffect
    public EffectInstance m_110074_() {
        return effect;
    }

    public void process(float partialTick) {
        processed++;
    }

    public int timesProcessed() {
        return processed;
    }

    @Override
    public void close() {
        effect.close();
    }
}
