/*
 * Mixin accessor that exposes PostChain's private passes list, so other code can read a chain's
 * post passes.
 */
package com.yd2.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PostChain.class)
public interface PostChainAccessor {
    @Accessor("passes")
    List<PostPass> ydtwo$getPasses();
}
