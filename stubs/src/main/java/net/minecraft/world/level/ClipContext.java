// Stand-in for Minecraft's net.minecraft.world.level.ClipContext; not the game's code.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// A ray from one point to another, hitting blocks by their collision shapes.
public class ClipContext {
    final Vec3 from;
    final Vec3 to;
    @Nullable
    final Entity entity;

    /**
     * Ignores block and fluid modes, unlike Minecraft.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.entity = entity;
    }

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE
    }
}
