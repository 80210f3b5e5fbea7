// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource; not the game's code.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

// One hit: its damage type, the entity that dealt it directly and the entity responsible for it.
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    // the responsible entity
    @Nullable
    public Entity m_7639_() {
        return this.causingEntity;
    }

    // the entity that touched the victim (e.g. the projectile)
    @Nullable
    public Entity m_7640_() {
        return this.directEntity;
    }

    // whether the damage type is the one with this key
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return this.type.key().map(k -> k.location().equals(key.location())).orElse(false);
    }

    // whether the damage type is in the tag
    public boolean m_269533_(TagKey<DamageType> tag) {
        // Reads classpath tag files, unlike the game's bound tags; an unkeyed type is in none.
        return this.type.key().map(k -> tag.contains(k.location())).orElse(false);
    }

    @Override
    public String toString() {
        return "DamageSource{" + this.type.key().map(k -> k.location().toString()).orElse("direct") + "}";
    }
}
