// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute; not the game's code.
package net.minecraft.world.entity.ai.attributes;

// A kind of attribute with its default value and the range its values are clamped to.
public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String getName() {
        return this.name;
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    public double sanitizeValue(double value) {
        // Clamps here; vanilla's base Attribute returns values unclamped.
        return Double.isNaN(value) ? this.min : Math.max(this.min, Math.min(this.max, value));
    }

    @Override
    public String toString() {
        return this.name;
    }
}
