// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils; not the game's code.
package net.minecraft.nbt;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    // writeBlockPos
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    // readBlockPos
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    // writeBlockState: block id as "Name", property values by name under "Properties"
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.m_60734_());
        // An unregistered block writes "null" here; the game's defaulted block registry would give
        // minecraft:air.
        tag.putString("Name", String.valueOf(id));
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            // Values are written and matched with String.valueOf; the game uses each property's
            // own value names.
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), String.valueOf(value)));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    // readBlockState: an unknown block reads as air; unknown properties keep their defaults
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.getString("Name"));
        Block block = id == null ? null : blocks.get(ResourceKey.m_135785_(Registries.f_256747_, id)).map(h -> h.value()).orElse(null);
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : Map.copyOf(state.getValues()).keySet()) {
            if (properties.m_128441_(property.getName())) {
                state = withValue(state, property, properties.getString(property.getName()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        for (T value : property.getPossibleValues()) {
            if (String.valueOf(value).equals(text)) {
                return state.m_61124_(property, value);
            }
        }
        return state;
    }
}
