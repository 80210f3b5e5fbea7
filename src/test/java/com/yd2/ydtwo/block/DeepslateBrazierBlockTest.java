/*
 * Places a soul deepslate brazier with a zombie standing on it and a player nearby, then drives
 * the block's use method with three held stacks: a shovel-like item, the flint stack and the
 * charges stack. Per-instance fields give the test a started level and a fixed position. The test
 * checks that the brazier damages while lit and not while unlit, that either igniter relights it,
 * and which brazier kind reports soul fire. The finally block removes the zombie, the player and
 * the block so later tests near these coordinates start clean.
 */
package com.yd2.ydtwo.block;

import static com.yd2.ydtwo.block.DeepslateBrazierBlock.LIT;
import static org.junit.jupiter.api.Assertions.*;

import com.yd2.ydtwo.registry.ModBlocks;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;
import net.minecraftforge.common.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J6: lit braziers burn what stands on them; shovel puts out, flint and steel / fire charge relight.
class DeepslateBrazierBlockTest {
    final StandInLauncher.Started s = StandInLauncher.start();
    final ServerLevel level = s.level();
    final DeepslateBrazierBlock soul = (DeepslateBrazierBlock) ModBlocks.SOUL_DEEPSLATE_BRAZIER.get();
    final BlockPos pos = new BlockPos(1010, 63, 0);

    @Test
    void burnsWhileLitShovelPutsOutFlintOrFireChargeRelights() {
        level.m_46597_(pos, soul.m_49966_());
        Mob zombie = EntityType.ZOMBIE.m_20615_(level);
        zombie.m_6034_(1010.5, 64, 0.5);
        level.m_7967_(zombie);
        ServerPlayer p = new ServerPlayer(s.server(), level);
        p.m_6034_(1012.5, 64, 2.5);
        s.server().m_6846_().placeNewPlayer(p);
        // This anonymous item answers true only for SHOVEL_FLATTEN, so the brazier must recognise
        // a shovel through Forge's tool-action check rather than by item type; durability 50 lets
        // the item take wear.
        ItemStack shovel = new ItemStack(new Item(new Item.Properties().durability(50)) {
            @Override
            public boolean canPerformAction(ItemStack stack, ToolAction action) {
                return action == ToolActions.SHOVEL_FLATTEN;
            }
        });
        ItemStack flint = new ItemStack(Items.f_42409_), charges = new ItemStack(Items.f_42613_, 2);
        try {
            // One tick is enough for one hit: 20 health becomes 18.
            StandInLauncher.tick(s, 1);
            assertEquals(18, zombie.m_21223_(), 1e-4); // soul fire: 2 a hit
            assertFalse(use(p, shovel).m_61143_(LIT));
            // Health goes back to 20 before 25 unlit ticks, so any damage from the put-out brazier
            // would show.
            zombie.m_21153_(20);
            StandInLauncher.tick(s, 25);
            assertEquals(20, zombie.m_21223_(), 1e-4);
            assertTrue(use(p, flint).m_61143_(LIT));
            // Putting it out again makes the charges check start from unlit.
            use(p, shovel);
            assertTrue(use(p, charges).m_61143_(LIT));
            // Two charges become one, so each relight uses one charge.
            assertEquals(1, charges.m_41613_());
            // the piglin mixin's rule: soul brazier and LIT
            assertTrue(soul.isSoulFire());
            assertFalse(((DeepslateBrazierBlock) ModBlocks.DEEPSLATE_BRAZIER.get()).isSoulFire());
        } finally {
            zombie.m_146870_();
            s.server().m_6846_().remove(p);
            level.m_7471_(pos, false);
        }
    }

    /**
     * Puts the stack in the main hand and uses the brazier with a hit on its top face at the block
     * centre. It then reads the state back from the level so the caller sees what use changed.
     */
    BlockState use(ServerPlayer p, ItemStack held) {
        p.m_8061_(EquipmentSlot.MAINHAND, held);
        soul.m_6227_(level.m_8055_(pos), level, pos, p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        return level.m_8055_(pos);
    }
}
