/*
 * Defines a brazier block whose boolean LIT state controls everything it does, in two variants
 * picked by a constructor flag. While lit, it hurts living entities passed to m_141947_, using the
 * normal or soul fire damage amount. Using it with a shovel-flatten tool puts it out, with sound,
 * smoke and item wear. Two specific items relight it. While lit, random display ticks add ambient
 * sound and particles, and an unlit state shows nothing.
 */
package com.yd2.ydtwo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ToolActions;

public class DeepslateBrazierBlock extends Block {

    /**
     * Reuses a vanilla BlockStateProperties boolean instead of defining a new property.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * getFireDamage picks between these two amounts, 1.0 for the normal variant and 2.0 when
     * soulFire is true.
     */
    private static final float NORMAL_FIRE_DAMAGE = 1.0f;
    private static final float SOUL_FIRE_DAMAGE = 2.0f;

    /**
     * Fixed at construction, so the normal and soul variants are separate block instances of this
     * class.
     */
    private final boolean soulFire;

    public DeepslateBrazierBlock(BlockBehaviour.Properties properties, boolean soulFire) {
        super(properties);
        this.soulFire = soulFire;
        // The state given to m_49959_ has LIT set to true, the lit form that the other methods
        // test for.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, true));
    }

    public boolean isSoulFire() {
        return soulFire;
    }

    public float getFireDamage() {
        return soulFire ? SOUL_FIRE_DAMAGE : NORMAL_FIRE_DAMAGE;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Adding LIT to the builder is required for every read or change of LIT made on this
        // block's states.
        builder.m_61104_(LIT);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state, Entity entity) {
        // Damage applies only when all five checks pass; if any one fails, the entity is left
        // unhurt.
        if (!level.f_46443_ && state.m_61143_(LIT) && !entity.m_5825_()
                && entity instanceof LivingEntity living && !EnchantmentHelper.m_44938_(living)) {
            // The amount is 1.0 or 2.0 from getFireDamage. The damage source comes from the
            // level's damage source factory.
            living.m_6469_(level.m_269111_().m_269387_(), getFireDamage());
        }
        // super runs whether or not damage was dealt, so inherited behaviour is kept.
        super.m_141947_(level, pos, state, entity);
    }

    /**
     * Three mutually exclusive branches keyed on LIT and the held stack; the first match returns,
     * and any other case falls through to PASS.
     */
    @Override
    public InteractionResult m_6227_(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack heldStack = player.m_21120_(hand);
        boolean lit = state.m_61143_(LIT);
        // Extinguish branch: the block is lit and the held stack can perform the SHOVEL_FLATTEN
        // tool action.
        if (lit && heldStack.canPerformAction(ToolActions.SHOVEL_FLATTEN)) {
            // The state change, sound, smoke and item wear run only when f_46443_ is false, but
            // the return below is computed on both sides.
            if (!level.f_46443_) {
                level.m_7731_(pos, state.m_61124_(LIT, false), 3);
                // The pitch is 0.9 plus a random fraction times 0.2; if m_188501_ returns 0.5, the
                // pitch is 0.9 + 0.1 = 1.0.
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f,
                        0.9f + level.f_46441_.m_188501_() * 0.2f);
                // Smoke needs the ServerLevel particle call, so it is skipped for any other Level
                // type.
                if (level instanceof ServerLevel server) {
                    spawnExtinguishSmoke(server, pos);
                }
                // Item wear is skipped when the player's f_35937_ ability flag is set, and the
                // callback receives the hand that was used.
                if (!player.m_150110_().f_35937_) {
                    heldStack.m_41622_(1, player, user -> user.m_21190_(hand));
                }
            }
            // The result depends on f_46443_, so each side reports its own outcome of the same
            // interaction.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Relight branch for an unlit block and a stack matching Items.f_42409_; like the shovel
        // branch, it wears the stack through m_41622_.
        if (!lit && heldStack.m_150930_(Items.f_42409_)) {
            if (!level.f_46443_) {
                level.m_7731_(pos, state.m_61124_(LIT, true), 3);
                // Pitch spread is wider than for extinguishing: 0.85 + 0.3 × random, so a roll of
                // 0.5 gives 1.0.
                level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0f,
                        0.85f + level.f_46441_.m_188501_() * 0.3f);
                if (!player.m_150110_().f_35937_) {
                    heldStack.m_41622_(1, player, user -> user.m_21190_(hand));
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Second relight branch, for Items.f_42613_; here the stack is reduced with m_41774_(1)
        // instead of being worn.
        if (!lit && heldStack.m_150930_(Items.f_42613_)) {
            if (!level.f_46443_) {
                level.m_7731_(pos, state.m_61124_(LIT, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0f,
                        0.85f + level.f_46441_.m_188501_() * 0.3f);
                if (!player.m_150110_().f_35937_) {
                    heldStack.m_41774_(1);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Any other held item, or a lit block without a flatten tool, leaves the interaction to
        // other handlers.
        return InteractionResult.PASS;
    }

    @Override
    public void m_214162_(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos, RandomSource random) {
        // An unlit brazier shows no sound or particles at all.
        if (!state.m_61143_(LIT)) {
            return;
        }
        // Particles centre on the block's horizontal middle, 1.15 above its base.
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 1.15;
        double centerZ = pos.m_123343_() + 0.5;
        // The sound plays only when m_188503_(10) returns 0, and it is placed lower than the
        // particles, at 0.65 above the base.
        if (random.m_188503_(10) == 0) {
            level.m_7785_(centerX, pos.m_123342_() + 0.65, centerZ, SoundEvents.f_11784_,
                    SoundSource.BLOCKS, 0.55f + random.m_188501_() * 0.35f, 0.8f + random.m_188501_() * 0.35f, false);
        }
        // The offset is (r − 0.5) × 0.24; if m_188500_ returns 0.9, the particle shifts by 0.4 ×
        // 0.24 = 0.096.
        if (random.m_188501_() < 0.4f) {
            level.m_7106_(ParticleTypes.f_123755_,
                    centerX + (random.m_188500_() - 0.5) * 0.24,
                    centerY,
                    centerZ + (random.m_188500_() - 0.5) * 0.24,
                    0.0, 0.025 + random.m_188500_() * 0.015, 0.0);
        }
        // The second particle uses a tighter 0.18 spread, starts 0.10 higher and rises at a fixed
        // 0.04.
        if (random.m_188503_(12) == 0) {
            level.m_7106_(ParticleTypes.f_123777_,
                    centerX + (random.m_188500_() - 0.5) * 0.18,
                    centerY + 0.10,
                    centerZ + (random.m_188500_() - 0.5) * 0.18,
                    0.0, 0.04, 0.0);
        }
    }

    /**
     * Two bursts at the top centre, 12 of one particle and 10 of another, each with its own spread
     * and speed, sent through the server level.
     */
    private static void spawnExtinguishSmoke(ServerLevel server, BlockPos pos) {
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 1.05;
        double z = pos.m_123343_() + 0.5;
        server.m_8767_(ParticleTypes.f_123755_, x, y, z, 12, 0.28, 0.20, 0.28, 0.025);
        server.m_8767_(ParticleTypes.f_123762_, x, y, z, 10, 0.32, 0.16, 0.32, 0.035);
    }
}
