// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier; not the game's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

// A named change to an attribute's value, identified by its UUID.
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /**
     * No equals here; the game's modifiers compare equal by id.
     */
    public UUID getId() {
        return this.id;
    }

    public double getAmount() {
        return this.amount;
    }

    public Operation getOperation() {
        return this.operation;
    }

    @Override
    public String toString() {
        return "AttributeModifier{" + this.name + " " + this.operation + " " + this.amount + "}";
    }

    // ADDITION adds to the base; MULTIPLY_BASE adds base*amount; MULTIPLY_TOTAL multiplies the total by (1+amount).
    public enum Operation {
        ADDITION,
        MULTIPLY_BASE,
        MULTIPLY_TOTAL
    }
}
