package com.yd2.ydtwo.integration;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.*;
import com.yd2.ydtwo.saveddata.PlayerPlacedBlockTracker;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J13: player-placed blocks are tracked; the bound warden breaks them as it walks, and leaves the same block placed by no player.
class TwistedWardenShriekerIntegrationTest {
    @Test
    void playerPlacedBlocksAreTrackedAndBrokenByTheWarden() {
        StandInLauncher.Started s = StandInLauncher.start();
        ServerLevel level = s.level();
        for (int x = 1146; x <= 1156; x++) level.m_46597_(new BlockPos(x, 63, 0), Blocks.f_50069_.m_49966_());
        BlockPos placed = new BlockPos(1150, 64, 0), other = new BlockPos(1152, 64, 0);
        PlayerPlacedBlockTracker tracker = PlayerPlacedBlockTracker.get(level);
        ServerPlayer p = new ServerPlayer(s.server(), level);
        p.setCreative(true);
        p.m_6034_(1140.5, 64, 5.5);
        s.server().m_6846_().placeNewPlayer(p);
        TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(level);
        try {
            place(p, placed);
            assertTrue(tracker.isPlayerPlaced(placed));
            level.m_46597_(other, ModBlocks.DEEPSLATE_BRAZIER.get().m_49966_()); // the same block, placed by no player
            warden.m_6034_(1151.0, 64, 0.5); // its 4-wide box takes in both blocks
            warden.bindToTwistedShrieker(new BlockPos(1151, 64, 30));
            level.m_7967_(warden);
            StandInLauncher.tick(s, 1);
            assertTrue(level.m_8055_(placed).m_60795_());
            assertFalse(tracker.isPlayerPlaced(placed));
            assertFalse(level.m_8055_(other).m_60795_());
        } finally {
            warden.m_146870_();
            s.server().m_6846_().remove(p);
            level.m_7471_(placed, false);
            level.m_7471_(other, false);
        }
    }

    static void place(ServerPlayer p, BlockPos pos) {
        Item item = ModItems.DEEPSLATE_BRAZIER.get();
        ((BlockItem) item).place(new BlockPlaceContext(p.m_284548_(), p, InteractionHand.MAIN_HAND, new ItemStack(item),
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_7495_(), false)));
    }
}
