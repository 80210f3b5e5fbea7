/*
 * Ties a TwistedWardenEntity to the shrieker position it belongs to by keeping that position in
 * the entity's persistent data, and lets the warden destroy sculk-family and player-placed blocks
 * its body runs into. onBlockPlaced feeds PlayerPlacedBlockTracker with every player placement,
 * and breakTouchedBlocks reads those marks and clears them when the block is gone or broken. bind
 * must run before getOwnerPos or notifyOwnerGone can act on a position. The notified flag makes
 * notifyOwnerGone clear the boss tracker and shrieker once per binding, and bind resets it.
 */
package com.yd2.ydtwo.integration;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.saveddata.PlayerPlacedBlockTracker;
import com.yd2.ydtwo.saveddata.TwistedShriekerBossTracker;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge bus, so the static onBlockPlaced handler gets placement events with no
 * manual registration.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenShriekerIntegration {

    private static final String TAG_OWNER_POS = "YDTwoTwistedShriekerOwnerPos";
    private static final String TAG_OWNER_NOTIFIED = "YDTwoTwistedShriekerOwnerNotified";
    /**
     * Horizontal growth of the hitbox, so blocks pressed against the warden's sides count as
     * touched.
     */
    private static final double CONTACT_INFLATION = 0.08D;
    /**
     * Blocks are only scanned from this far above the feet, which keeps the floor out of the scan.
     */
    private static final double MINIMUM_BREAK_HEIGHT_ABOVE_FEET = 0.25D;

    private TwistedWardenShriekerIntegration() {
    }

    /**
     * Writes the shrieker position under TAG_OWNER_POS and resets the notified flag, so a rebound
     * warden can notify its new owner once.
     */
    public static void bind(TwistedWardenEntity warden, BlockPos shriekerPos) {
        CompoundTag data = warden.getPersistentData();
        data.m_128356_(TAG_OWNER_POS, shriekerPos.m_121878_());
        data.m_128379_(TAG_OWNER_NOTIFIED, false);
    }

    /**
     * Returns null for a warden that was never bound.
     */
    @Nullable
    public static BlockPos getOwnerPos(TwistedWardenEntity warden) {
        CompoundTag data = warden.getPersistentData();
        if (!data.m_128441_(TAG_OWNER_POS)) return null;
        return BlockPos.m_122022_(data.m_128454_(TAG_OWNER_POS));
    }

    /**
     * Breaks the real occupied blocks that overlap the entity's feet/body footprint:
     * vanilla sculk family blocks plus blocks explicitly marked as player-placed.
     */
    public static void breakTouchedBlocks(TwistedWardenEntity warden) {
        // Runs on the server only, and never for a dead warden.
        if (!(warden.m_9236_() instanceof ServerLevel server) || !warden.m_6084_()) return;

        AABB entityBox = warden.m_20191_();
        AABB queryBox = entityBox.m_82377_(CONTACT_INFLATION, 0.05D, CONTACT_INFLATION);

        // The 1.0E-5 offsets stop a box edge lying exactly on a block boundary from pulling in the
        // next block, e.g. max X 11.0 floors to 10, not 11.
        int minX = Mth.m_14107_(queryBox.f_82288_);
        int maxX = Mth.m_14107_(queryBox.f_82291_ - 1.0E-5D);
        // Uses the unexpanded feet plus 0.25, e.g. feet at 64.0 give minY 64, so the block at y 63
        // under the warden is never scanned.
        int minY = Mth.m_14107_(entityBox.f_82289_ + MINIMUM_BREAK_HEIGHT_ABOVE_FEET);
        int maxY = Mth.m_14107_(queryBox.f_82292_ - 1.0E-5D);
        int minZ = Mth.m_14107_(queryBox.f_82290_);
        int maxZ = Mth.m_14107_(queryBox.f_82293_ - 1.0E-5D);
        PlayerPlacedBlockTracker placed = PlayerPlacedBlockTracker.get(server);

        for (BlockPos tested : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockPos pos = tested.m_7949_();
            BlockState state = server.m_8055_(pos);
            if (state.m_60795_()) {
                // Air positions drop any stale player-placed mark.
                placed.unmark(pos); // cleanup/GC for air positions
                continue;
            }
            // Blocks with an empty collision shape skip this height test and go straight to the
            // type checks.
            if (!state.m_60812_(server, pos).m_83281_()) {
                // Only real collision shapes that actually rise into the feet footprint
                // can block the Warden. This avoids breaking the block it stands on.
                double collisionTop = pos.m_123342_() + state.m_60812_(server, pos).m_83297_(Direction.Axis.Y);
                // Example: standing on a bottom slab at y 64 puts the feet at 64.5 and minY at 64,
                // and the slab top 64.5 is not above 64.55, so the slab is kept.
                if (collisionTop <= entityBox.f_82289_ + 0.05D) {
                    continue;
                }
            }
            // The mod's own shrieker is never broken, even when marked as player-placed.
            if (state.m_60713_(ModBlocks.TWISTED_SHRIEKER.get())) continue;

            boolean isVanillaSculk = isVanillaSculkBlock(state);
            boolean playerPlaced = placed.isPlayerPlaced(pos);
            if (!isVanillaSculk && !playerPlaced) continue;
            // The mark is cleared first, so a later block at this position is not taken as
            // player-placed.
            if (playerPlaced) placed.unmark(pos);
            server.m_46796_(2001, pos, Block.m_49956_(state));
            server.m_46953_(pos, false, warden);
        }
    }

    /**
     * Blocks a player places are marked, so the bound warden breaks them as it walks.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only placements by a Player on a server level are marked; other placing entities leave
        // no mark.
        if (event.getEntity() instanceof Player && event.getLevel() instanceof ServerLevel server) {
            PlayerPlacedBlockTracker.get(server).mark(event.getPos());
        }
    }

    /**
     * Covers the vanilla sculk family only; the mod's shrieker is excluded separately in
     * breakTouchedBlocks.
     */
    private static boolean isVanillaSculkBlock(BlockState state) {
        return state.m_60713_(Blocks.f_220855_) // sculk
                || state.m_60713_(Blocks.f_220856_) // sculk vein
                || state.m_60713_(Blocks.f_220857_) // sculk catalyst
                || state.m_60713_(Blocks.f_152500_) // sculk sensor
                || state.m_60713_(Blocks.f_276595_) // calibrated sculk sensor
                || state.m_60713_(Blocks.f_220858_); // sculk shrieker
    }

    public static void notifyOwnerGone(TwistedWardenEntity warden, ServerLevel server) {
        CompoundTag data = warden.getPersistentData();
        // A warden already notified returns here, so repeated calls have no further effect.
        if (data.m_128471_(TAG_OWNER_NOTIFIED)) return;

        BlockPos ownerPos = getOwnerPos(warden);
        if (ownerPos == null) return;
        // Set only once an owner is known; an unbound warden leaves the flag false and can still
        // notify after a later bind.
        data.m_128379_(TAG_OWNER_NOTIFIED, true);

        UUID wardenUuid = warden.m_20148_();
        // The boss tracker entry is cleared even when the shrieker block entity cannot be reached.
        TwistedShriekerBossTracker.get(server).clear(ownerPos, wardenUuid);
        // The block entity is read only after the level's check on ownerPos passes, and only a
        // TwistedShriekerBlockEntity is told the warden is gone.
        if (server.m_46805_(ownerPos) && server.m_7702_(ownerPos) instanceof TwistedShriekerBlockEntity shrieker) {
            shrieker.onSummonedWardenGone(wardenUuid);
        }
    }
}
