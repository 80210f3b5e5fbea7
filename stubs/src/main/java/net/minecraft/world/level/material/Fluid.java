// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid; not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

// A fluid kind; it has a still source state and a falling one. Flow is not modelled.
public class Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState source;
    private final FluidState falling;

    public Fluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.source = new FluidState(this);
        this.falling = new FluidState(this);
    }

    public int m_6718_(LevelReader level) {
        return tickDelay;
    }

    public FluidState m_76068_(boolean falling) {
        return falling ? this.falling : this.source;
    }

    public FluidState defaultFluidState() {
        return source;
    }

    @Override
    public String toString() {
        return name;
    }
}
