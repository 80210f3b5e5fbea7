/*
 * Lays a stone floor and builds a stone wall across the path of a warden that is chasing a player
 * on the other side. One deepslate brazier goes into the wall through the item's own placement, so
 * the tracker marks it. A second brazier is set into the wall directly and stays unmarked. The
 * warden is ticked until the marked block is gone. The asserts then show that the mark was cleared
 * and that the unmarked brazier and the stone beside and above the hole remain, so breaking
 * follows the tracker mark and not the block type.
 */
package com.yd2.ydtwo.integration;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.*;
import com.yd2.ydtwo.saveddata.PlayerPlacedBlockTracker;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J13: player-placed blocks are tracked; the bound warden, walking into a wall, breaks the one set into it and
// leaves the natural ones, the same block placed by no player among them.
class TwistedWardenShriekerIntegrationTest {
    @Test
    void playerPlacedBlocksAreTrackedAndBrokenByTheWarden() {
        StandInLauncher.Started s = StandInLauncher.start();
        ServerLevel level = s.level();
        // The floor spans z from -12 to 24, so it covers both the warden's start at z -7.5 and the
        // player's at z 22.5.
        BlockPos.m_121976_(1144, 63, -12, 1158, 63, 24).forEach(pos -> level.m_46597_(pos, Blocks.f_50069_.m_49966_()));
        BlockPos placed = new BlockPos(1150, 64, 4), other = new BlockPos(1152, 64, 4);
        PlayerPlacedBlockTracker tracker = PlayerPlacedBlockTracker.get(level);
        ServerPlayer p = new ServerPlayer(s.server(), level);
        p.m_6034_(1151.5, 64, 22.5);
        s.server().m_6846_().placeNewPlayer(p);
        TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(level);
        try {
            // Only this placement goes through the item. The wall blocks set below are never
            // marked.
            place(p, placed);
            assertTrue(tracker.isPlayerPlaced(placed));
            // The wall runs x 1146 to 1156 and y 64 to 66 at z 4. It skips placed so the marked
            // brazier is not overwritten, and it puts the unmarked brazier at other, two blocks
            // east.
            BlockPos.m_121976_(1146, 64, 4, 1156, 66, 4).forEach(pos -> {
                if (!pos.equals(placed)) level.m_46597_(pos, (pos.equals(other) ? ModBlocks.DEEPSLATE_BRAZIER.get() : Blocks.f_50069_).m_49966_());
            });
            // Round-trips the warden through its saved tag so the intro flag is read back by load
            // before the warden enters the level.
            CompoundTag tag = warden.saveWithoutId(new CompoundTag());
            tag.m_128379_("TwistedWardenIntroCompleted", true);
            warden.load(tag);
            warden.m_7678_(1151.0, 64, -7.5, 0, 0); // chasing the player behind the wall, its 4-wide box meets both braziers
            warden.bindToTwistedShrieker(new BlockPos(1151, 64, 30));
            level.m_7967_(warden);
            warden.m_6710_(p);
            // Stops as soon as placed is empty, and gives up after 200 ticks so a warden that
            // never breaks it fails the next assert instead of looping forever.
            for (int i = 0; i < 200 && !level.m_8055_(placed).m_60795_(); i++) StandInLauncher.tick(s, 1);
            assertTrue(level.m_8055_(placed).m_60795_());
            assertFalse(tracker.isPlayerPlaced(placed));
            // Any one of the three being empty fails: the unmarked brazier, the stone above
            // placed, and the stone one block west of it.
            assertFalse(level.m_8055_(other).m_60795_() || level.m_8055_(placed.m_7494_()).m_60795_() || level.m_8055_(placed.m_7918_(-1, 0, 0)).m_60795_());
        } finally {
            warden.m_146870_();
            s.server().m_6846_().remove(p);
            // Clears only the wall. The floor at y 63 is left in place.
            BlockPos.m_121976_(1146, 64, 4, 1156, 66, 4).forEach(pos -> level.m_7471_(pos, false));
        }
    }

    /**
     * Places the block as a player would, clicking the top face of the block under pos, so the
     * item's placement logic runs and marks the position.
     */
    static void place(ServerPlayer p, BlockPos pos) {
        Item item = ModItems.DEEPSLATE_BRAZIER.get();
        ((BlockItem) item).place(new BlockPlaceContext(p.m_284548_(), p, InteractionHand.MAIN_HAND, new ItemStack(item),
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_7495_(), false)));
    }
}
