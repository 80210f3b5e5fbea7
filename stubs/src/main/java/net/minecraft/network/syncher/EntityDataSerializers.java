// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers; not the game's code.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class EntityDataSerializers {
    // int
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {
    };
    // float
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {
    };
    // block state
    public static final EntityDataSerializer<BlockState> f_135034_ = new EntityDataSerializer<>() {
    };
    // boolean
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
    };
    // block position (stored as an immutable copy)
    public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>() {
        @Override
        public BlockPos copy(BlockPos value) {
            return value.m_7949_();
        }
    };
}
