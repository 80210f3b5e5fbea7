/*
 * Holds one entity-type tag key, ydtwo:wraithlight_soul_entities. The key only names the tag, and
 * the types it contains come from data files loaded at runtime.
 */
package com.yd2.ydtwo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class ModEntityTypeTags {
    public static final TagKey<EntityType<?>> WRAITHLIGHT_SOUL_ENTITIES = TagKey.m_203882_(
            Registries.f_256939_,
            new ResourceLocation("ydtwo", "wraithlight_soul_entities")
    );

    private ModEntityTypeTags() {
    }
}
