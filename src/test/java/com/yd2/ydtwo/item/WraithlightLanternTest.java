/*
 * Takes one Wraithlight lantern through capture, placement, breaking and replacement. With the
 * configured maximum at 2, the lantern refuses a skeleton and takes a vex and a free soul. A third
 * soul is left in the world, and the stack's count, the value 13 from m_142158_ and the tooltip
 * all show 2 of 2. The maximum is raised to 5 before placing, so the placed block keeps its 2
 * souls but lights at a share of the new maximum. Breaking the block drops an item that still
 * holds the souls, while a lantern block set fresh holds none and gives no light. The finally
 * block puts the maximum back and removes every non-player entity around the test area.
 */
package com.yd2.ydtwo.item;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.ydtwo.block.WraithlightLanternBlock;
import com.yd2.ydtwo.config.YDTwoServerConfig;
import com.yd2.ydtwo.entity.WraithlightSoulEntity;
import com.yd2.ydtwo.registry.*;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J4: the lantern captures souls up to the configured maximum; placed, it keeps, shows and drops them.
class WraithlightLanternTest {
    @Test
    void capturesSoulsUpToMaxAndPlacedKeepsLightsByAndDropsThem() {
        StandInLauncher.Started s = StandInLauncher.start();
        ServerLevel l = s.level();
        ItemStack lantern = new ItemStack(ModItems.WRAITHLIGHT_LANTERN.get());
        WraithlightLanternItem item = (WraithlightLanternItem) lantern.m_41720_();
        ServerPlayer p = new ServerPlayer(s.server(), l);
        p.m_6034_(3110.5, 64, 0.5);
        s.server().m_6846_().placeNewPlayer(p);
        // Interactions below all use MAIN_HAND, so the lantern must be held there.
        p.m_8061_(EquipmentSlot.MAINHAND, lantern);
        BlockPos floor = new BlockPos(3120, 63, 0);
        BlockPos pos = floor.m_7494_();
        try {
            // The maximum is server config shared beyond this test, which is why finally restores
            // it to 5.
            YDTwoServerConfig.WRAITHLIGHT_LANTERN_MAX_SOULS.set(2);
            Mob skeleton = EntityType.SKELETON.m_20615_(l);
            Mob vex = EntityType.VEX.m_20615_(l);
            for (Mob mob : List.of(skeleton, vex)) {
                mob.m_6034_(3112.5, 64, 0.5);
                l.m_7967_(mob);
            }
            // A PASS with no capture: the next assert shows the skeleton was left in the world.
            assertEquals(InteractionResult.PASS, item.m_6880_(lantern, p, skeleton, InteractionHand.MAIN_HAND));
            item.m_6880_(lantern, p, vex, InteractionHand.MAIN_HAND);
            assertTrue(vex.m_213877_() && !skeleton.m_213877_());
            // Spawned with zero velocity one block from the player, so it stays where the
            // interaction can reach it.
            WraithlightSoulEntity soul = WraithlightSoulEntity.spawn(l, new Vec3(3111.5, 65, 0.5), Vec3.f_82478_);
            soul.m_6096_(p, InteractionHand.MAIN_HAND);
            assertTrue(soul.m_213877_());
            WraithlightSoulEntity another = WraithlightSoulEntity.spawn(l, new Vec3(3111.5, 65, 0.5), Vec3.f_82478_);
            another.m_6096_(p, InteractionHand.MAIN_HAND); // full: refused
            assertFalse(another.m_213877_());
            // The 2 are the vex and the first soul; the refused soul adds nothing.
            assertEquals(2, WraithlightLanternItem.getSouls(lantern));
            assertEquals(13, item.m_142158_(lantern));
            List<Component> tooltip = new ArrayList<>();
            item.m_7373_(lantern, l, tooltip, () -> false);
            assertEquals("Souls: 2/2", tooltip.get(0).getString());

            // Raising the maximum here means the light is worked out against 5, giving 2 / 5 = 0.4
            // of full light and not the full 15.
            YDTwoServerConfig.WRAITHLIGHT_LANTERN_MAX_SOULS.set(5);
            l.m_46597_(floor, Blocks.f_50069_.m_49966_());
            // Clicking the top face of the floor puts the lantern at pos, one block above it.
            item.place(new BlockPlaceContext(l, p, InteractionHand.MAIN_HAND, lantern,
                    new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
            assertEquals(2, WraithlightLanternBlock.getSouls(l.m_8055_(pos)));
            assertEquals(6, l.getLightEmission(pos)); // 2 of 5 souls: 15 * 0.4
            assertTrue(WraithlightLanternBlock.hasSouls(l.m_8055_(pos)));
            assertTrue(p.breakBlock(pos));
            // Looks for drops in a box grown by one block around pos and reads the first one
            // found.
            List<ItemEntity> drops = l.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(1), e -> true);
            assertEquals(2, WraithlightLanternItem.getSouls(drops.get(0).getItem()));
            // A lantern set directly instead of placed from an item starts empty and dark.
            l.m_46597_(pos, ModBlocks.WRAITHLIGHT_LANTERN.get().m_49966_());
            assertEquals(0, l.getLightEmission(pos));
            // Checking the floor as well shows the souls did not carry over to the block below.
            assertFalse(WraithlightLanternBlock.hasSouls(l.m_8055_(pos)) || WraithlightLanternBlock.hasSouls(l.m_8055_(floor)));
        } finally {
            YDTwoServerConfig.WRAITHLIGHT_LANTERN_MAX_SOULS.set(5);
            // Empties pos again so the block does not remain for later tests.
            l.m_46597_(pos, Blocks.f_50016_.m_49966_());
            l.m_6443_(Entity.class, new AABB(3100, 50, -10, 3130, 80, 10), e -> !(e instanceof ServerPlayer)).forEach(Entity::m_146870_);
            s.server().m_6846_().remove(p);
        }
    }
}
