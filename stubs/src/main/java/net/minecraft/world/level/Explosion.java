// Stand-in for Minecraft's net.minecraft.world.level.Explosion; not the game's code.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Where and how strong an explosion is; blast effects are not modelled.
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 position;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, Vec3 position, float radius) {
        this.level = level;
        this.source = source;
        this.position = position;
        this.radius = radius;
    }

    public Level getLevel() {
        return level;
    }

    @Nullable
    public Entity getSource() {
        return source;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getRadius() {
        return radius;
    }
}
