// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.PiglinSpecificSensor; not the game's code.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

// What piglins sense; here only whether a block repels them.
public class PiglinSpecificSensor {
    private static final TagKey<Block> PIGLIN_REPELLENTS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "piglin_repellents"));

    // Named as PiglinSpecificSensorMixin targets it: the block there is in the piglin repellents tag.
    public static boolean isValidRepellent(ServerLevel level, BlockPos pos) {
        // Unlike Minecraft, an unlit campfire still counts.
        return PIGLIN_REPELLENTS.contains(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()));
    }
}
