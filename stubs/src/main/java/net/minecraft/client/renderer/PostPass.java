// Stand-in for Minecraft's net.minecraft.client.renderer.PostPass; not the game's code.
package net.minecraft.client.renderer;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

// One pass of a post chain: its program.
public class PostPass {
    private final EffectInstance effect;

    public PostPass(ResourceManager resources, String name) throws IOException {
        this.effect = new EffectInstance(resources, name);
    }

    // the pass's program
    public EffectInstance m_110074_() {
        return effect;
    }
}
