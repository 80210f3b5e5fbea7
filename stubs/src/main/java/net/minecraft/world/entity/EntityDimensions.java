// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions; not the game's code.
package net.minecraft.world.entity;

// Width and height of an entity's box.
public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    // fixed size
    public static EntityDimensions m_20398_(float width, float height) {
        // Unlike the game, no fixed flag is set.
        return new EntityDimensions(width, height);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + this.width + ", h=" + this.height;
    }
}
