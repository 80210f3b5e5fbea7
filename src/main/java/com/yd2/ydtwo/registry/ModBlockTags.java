/*
 * Holds one block tag key, ydtwo:wraithlight_soul_attractors. The key only names the tag, and the
 * blocks it contains come from data files loaded at runtime.
 */
package com.yd2.ydtwo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ModBlockTags {
    /**
     * The key's generic type ties it to blocks, so it only matches block tags.
     */
    public static final TagKey<Block> WRAITHLIGHT_SOUL_ATTRACTORS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("ydtwo", "wraithlight_soul_attractors")
    );

    private ModBlockTags() {
    }
}
