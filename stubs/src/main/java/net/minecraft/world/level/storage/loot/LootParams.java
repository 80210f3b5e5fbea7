// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams; not the game's code.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

// What a block's drops are worked out from.
public class LootParams {
    public static class Builder {
        private final ServerLevel level;
        private final BlockPos pos;
        @Nullable
        private final BlockEntity blockEntity;
        @Nullable
        private final Entity entity;
        private final ItemStack tool;

        public Builder(ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
            this.level = level;
            this.pos = pos;
            this.blockEntity = blockEntity;
            this.entity = entity;
            this.tool = tool;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        @Nullable
        public BlockEntity getBlockEntity() {
            return blockEntity;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }

        public ItemStack getTool() {
            return tool;
        }
    }
}
