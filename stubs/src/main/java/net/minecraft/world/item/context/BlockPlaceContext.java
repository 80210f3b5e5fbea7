// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext; not the game's code.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

// Placing an item against a block face: the block goes next to the clicked block, on that face.
public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public Level m_43725_() {
        return level;
    }

    public BlockPos m_8083_() {
        // Always the neighbour; Minecraft uses the clicked block itself when it is replaceable.
        return hit.getBlockPos().m_121945_(hit.getDirection());
    }

    public ItemStack m_43722_() {
        return stack;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }
}
