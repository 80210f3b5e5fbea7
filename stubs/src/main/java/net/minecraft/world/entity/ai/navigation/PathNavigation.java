// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation; not the game's code.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

// Straight-line navigation: a path is just its end; each tick the mob's move control is aimed at it
// until the mob stands within the path's accuracy (at least half a block) of it, and not a block or
// more below it (the move control jumps up to it).
public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Path path;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    // a path to a block
    @Nullable
    public Path m_7864_(BlockPos target, int accuracy) {
        // Always builds a path, however far or blocked the target; Minecraft's version searches
        // terrain and can give null when none is found.
        return target == null ? null : new Path(target, accuracy);
    }

    // a path to an entity
    @Nullable
    public Path m_6570_(Entity target, int accuracy) {
        return target == null ? null : this.m_7864_(target.m_20183_(), accuracy);
    }

    // follows the path (none: stops)
    public boolean m_26536_(@Nullable Path path, double speedModifier) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        return this.m_26536_(this.m_7864_(BlockPos.m_274561_(x, y, z), 1), speedModifier);
    }

    public boolean m_5624_(Entity target, double speedModifier) {
        return this.m_26536_(this.m_6570_(target, 1), speedModifier);
    }

    public boolean m_26571_() {
        return this.path == null;
    }

    public void m_26573_() {
        this.path = null;
    }

    public void tick() {
        if (this.path == null) {
            return;
        }
        BlockPos target = this.path.getTarget();
        double tx = target.m_123341_() + 0.5D;
        double tz = target.m_123343_() + 0.5D;
        double dx = tx - this.mob.m_20185_();
        double dz = tz - this.mob.m_20189_();
        double reach = Math.max(0.5D, this.path.getAccuracy());
        double up = target.m_123342_() - this.mob.m_20186_();
        if (dx * dx + dz * dz <= reach * reach && up < 1.0D && -up < 1.5D + this.path.getAccuracy()) {
            this.path = null;
            return;
        }
        this.mob.m_21566_().m_6849_(tx, target.m_123342_(), tz, this.speedModifier);
    }
}
