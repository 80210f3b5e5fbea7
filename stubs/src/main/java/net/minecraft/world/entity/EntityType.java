// Stand-in for Minecraft's net.minecraft.world.entity.EntityType; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

// A kind of entity: how to make one, its size and whether fire hurts it. Client tracking settings
// are taken and dropped: nothing is synced to a client here.
public class EntityType<T extends Entity> {
    // the vanilla warden
    public static final EntityType<Warden> f_217015_ = Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER)
            .m_20712_("minecraft:warden");
    // vanilla zombie, skeleton and vex: plain monsters here, made by id (e.g. as roar summons) or by a test
    public static final EntityType<Monster> ZOMBIE = Builder.<Monster>m_20704_((type, level) -> new Monster(type, level) { }, MobCategory.MONSTER)
            .m_20712_("minecraft:zombie");
    public static final EntityType<Monster> SKELETON = Builder.<Monster>m_20704_((type, level) -> new Monster(type, level) { }, MobCategory.MONSTER)
            .m_20712_("minecraft:skeleton");
    public static final EntityType<Monster> VEX = Builder.<Monster>m_20704_((type, level) -> new Monster(type, level) { }, MobCategory.MONSTER)
            .m_20712_("minecraft:vex");

    static {
        for (EntityType<?> type : java.util.List.of(f_217015_, ZOMBIE, SKELETON, VEX)) {
            net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.register(new net.minecraft.resources.ResourceLocation(type.name), type);
        }
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune, String name) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.name = name;
    }

    // a new entity of this type in the level (not yet added to it)
    public T m_20615_(Level level) {
        return this.factory.create(this, level);
    }

    // whether this type is in the tag (by its registry name)
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }

    public EntityDimensions dimensions() {
        return this.dimensions;
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    public String descriptionId() {
        return "entity." + this.name.replace(':', '.');
    }

    @Override
    public String toString() {
        return "EntityType{" + this.name + "}";
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here, while the game keeps it on the built type.
            return new Builder<>(factory);
        }

        // width and height of the box
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = new EntityDimensions(width, height);
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        // tracking range (as the project pairs it with setTrackingRange)
        public Builder<T> m_20702_(int range) {
            return this;
        }

        // update interval (as the project pairs it with setUpdateInterval)
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public Builder<T> setTrackingRange(int range) {
            return this;
        }

        public Builder<T> setUpdateInterval(int interval) {
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        // the type, under its registry name
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(this.factory, this.dimensions, this.fireImmune, name);
        }
    }
}
