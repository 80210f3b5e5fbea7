// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment; not the game's code.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

// An enchantment, known by its id.
public class Enchantment {
    private static final Map<String, Enchantment> BY_ID = new ConcurrentHashMap<>();

    private final String id;

    public Enchantment(String id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    public String getId() {
        return id;
    }

    @Nullable
    public static Enchantment byId(String id) {
        return BY_ID.get(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
