// Stand-in for Minecraft's net.minecraft.world.level.GameRules; not the game's code.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

// Boolean game rules of one level, each starting at its key's default.
public class GameRules {
    // whether mobs drop loot and experience
    public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot", true);
    // whether wardens may be summoned
    public static final Key<BooleanValue> f_220347_ = new Key<>("doWardenSpawning", true);
    // whether mobs may change blocks (read by the stand-in's ForgeEventFactory)
    public static final Key<BooleanValue> MOB_GRIEFING = new Key<>("mobGriefing", true);

    /**
     * Only boolean rules are kept, each made on first read; the game also has integer rules.
     */
    private final Map<Key<BooleanValue>, BooleanValue> values = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) {
        return values.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        public Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
