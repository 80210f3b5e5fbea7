// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour; not the game's code.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    private final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    // Block settings. Blast resistance, occlusion, sounds and map colours are taken and dropped:
    // the plain model has no explosions, rendering, sound or maps.
    public static class Properties {
        private float destroyTime;
        private boolean hasCollision = true;
        private boolean noLootTable;
        private boolean requiresCorrectToolForDrops;
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        private PushReaction pushReaction = PushReaction.NORMAL;

        public static Properties m_284310_() {
            return new Properties();
        }

        // copies the settings of another block
        public static Properties m_60926_(BlockBehaviour other) {
            Properties from = other.properties;
            Properties copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.hasCollision = from.hasCollision;
            copy.noLootTable = from.noLootTable;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.lightEmission = from.lightEmission;
            copy.pushReaction = from.pushReaction;
            return copy;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            return this;
        }

        public Properties m_60955_() {
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties m_278166_(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties m_60918_(SoundType soundType) {
            return this;
        }

        public Properties m_284180_(MapColor mapColor) {
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean noLootTable() {
            return noLootTable;
        }

        public boolean requiresCorrectToolForDrops() {
            return requiresCorrectToolForDrops;
        }

        public ToIntFunction<BlockState> lightEmission() {
            return lightEmission;
        }

        public PushReaction pushReaction() {
            return pushReaction;
        }
    }
}
