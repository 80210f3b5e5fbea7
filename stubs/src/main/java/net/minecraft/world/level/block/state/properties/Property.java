// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property; not the game's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // every value the property can take, in order
    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
