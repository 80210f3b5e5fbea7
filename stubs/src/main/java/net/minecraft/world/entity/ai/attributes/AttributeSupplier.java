// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier; not the game's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;

// The attributes (with base values) an entity type starts with. Suppliers are kept per entity type
// (the vanilla warden's from the start, the rest from the attribute-creation event, which can be
// posted with byType() as its map); living entities read theirs when made.
public class AttributeSupplier {
    /**
     * The game keeps per-type defaults in DefaultAttributes, not on this class; here this one map
     * holds them.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> BY_TYPE = new ConcurrentHashMap<>();

    static {
        BY_TYPE.put(EntityType.f_217015_, Warden.createAttributes().m_22265_());
    }

    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> byType() {
        return BY_TYPE;
    }

    public static AttributeSupplier get(EntityType<?> type) {
        return BY_TYPE.get(type);
    }

    public static boolean has(EntityType<?> type) {
        return BY_TYPE.containsKey(type);
    }

    // Fresh instances for one entity.
    public Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
        this.baseValues.forEach((attribute, value) -> instances.put(attribute, new AttributeInstance(attribute, value)));
        return instances;
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Attribute attribute) {
            return this.m_22268_(attribute, attribute.getDefaultValue());
        }

        // with a base value
        public Builder m_22268_(Attribute attribute, double value) {
            this.baseValues.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(this.baseValues);
        }
    }
}
