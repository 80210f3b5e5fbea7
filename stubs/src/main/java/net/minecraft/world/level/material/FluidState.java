// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState; not the game's code.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid type;
    private final boolean falling;

    FluidState(Fluid type, boolean falling) {
        this.type = type;
        this.falling = falling;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76178_() {
        return type == Fluids.EMPTY;
    }

    public boolean isFalling() {
        return falling;
    }
}
