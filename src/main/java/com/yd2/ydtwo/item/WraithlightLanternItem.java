/*
 * A lantern block item that stores a captured soul count as an integer in the stack's tag, capped
 * by a server config value. Hitting a mob whose type carries the soul tag adds one soul and
 * removes the mob on the server. The same count drives the fill bar, the tooltip and the SOULS
 * property of the block state set at placement. Every read passes through getSouls, which clamps
 * to the current cap, so lowering the config shrinks counts that are read back without rewriting
 * stored tags.
 */
package com.yd2.ydtwo.item;

import com.yd2.ydtwo.advancement.ModAdvancementTriggers;
import com.yd2.ydtwo.block.WraithlightLanternBlock;
import com.yd2.ydtwo.client.renderer.item.WraithlightLanternItemRenderer;
import com.yd2.ydtwo.config.YDTwoServerConfig;
import com.yd2.ydtwo.registry.ModEntityTypeTags;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Wraithlight Lantern: a soul jar. Right-clicking a registered soul mob
 * captures one soul, up to the configured cap. Placing it carries the stored
 * soul count into the lantern block.
 */
public class WraithlightLanternItem extends BlockItem {

    public static final int DEFAULT_MAX_SOULS = 5;
    /**
     * Hard ceiling applied on top of the configured cap.
     */
    public static final int ABSOLUTE_MAX_SOULS = 64;
    public static final String TAG_SOULS = "Souls";

    /**
     * Live max-souls cap, read from {@link YDTwoServerConfig}. Falls back to the
     * default when the config has not been bound yet. Clamped to
     * [1, {@value #ABSOLUTE_MAX_SOULS}].
     */
    public static int getMaxSouls() {
        int configured;
        try {
            configured = YDTwoServerConfig.WRAITHLIGHT_LANTERN_MAX_SOULS.get();
        } catch (IllegalStateException notBoundYet) {
            configured = YDTwoServerConfig.WRAITHLIGHT_LANTERN_MAX_SOULS.getDefault();
        }
        // Example: a configured 100 yields 64, and 0 yields 1, so the cap is never zero and the
        // bar never divides by zero.
        return Mth.m_14045_(configured, 1, ABSOLUTE_MAX_SOULS);
    }

    public WraithlightLanternItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    // ---- Soul count accessors (clamped, null-safe) ----

    public static int getSouls(ItemStack stack) {
        // A stack with no tag holds zero souls.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        // A stored value above the current cap reads as the cap, e.g. 10 stored with a cap of 5
        // reads 5.
        return Mth.m_14045_(tag.m_128451_(TAG_SOULS), 0, getMaxSouls());
    }

    public static void setSouls(ItemStack stack, int souls) {
        int clamped = Mth.m_14045_(souls, 0, getMaxSouls());
        // Zero or negative input removes the key, and the whole tag is dropped when nothing else
        // is left in it.
        if (clamped <= 0) {
            CompoundTag existing = stack.m_41783_();
            if (existing != null) {
                existing.m_128473_(TAG_SOULS);
                if (existing.m_128456_()) stack.m_41751_(null);
            }
            return;
        }
        stack.m_41784_().m_128405_(TAG_SOULS, clamped);
    }

    public static boolean hasSouls(ItemStack stack) {
        return getSouls(stack) > 0;
    }

    public static boolean isFull(ItemStack stack) {
        return getSouls(stack) >= getMaxSouls();
    }

    public static int getRemainingCapacity(ItemStack stack) {
        // Never negative, because getSouls already clamps to the cap.
        return getMaxSouls() - getSouls(stack);
    }

    /** Adds {@code amount} souls, clamped to capacity. Returns how many were actually stored. */
    public static int addSouls(ItemStack stack, int amount) {
        if (amount <= 0) return 0;
        int before = getSouls(stack);
        // Example: cap 5, 4 stored, amount 3 gives after 5, and the method returns 1.
        int after = Mth.m_14045_(before + amount, 0, getMaxSouls());
        setSouls(stack, after);
        return after - before;
    }

    /** Consumes {@code amount} souls if possible. Returns true if they were consumed. */
    public static boolean consumeSouls(ItemStack stack, int amount) {
        // Zero or negative amounts succeed with no change.
        if (amount <= 0) return true;
        int current = getSouls(stack);
        if (current < amount) return false;
        setSouls(stack, current - amount);
        return true;
    }

    // ---- Soul capture on entity hit ----

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        Level level = player.m_9236_();
        // Entities without the soul tag are passed on, so the item's normal handling applies.
        if (!target.m_6095_().m_204039_(ModEntityTypeTags.WRAITHLIGHT_SOUL_ENTITIES)) {
            return InteractionResult.PASS;
        }

        int current = getSouls(stack);
        int max = getMaxSouls();
        if (current >= max) {
            // Server-only work is guarded by level.f_46443_, and both branches return the
            // side-dependent result built from it.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.ydtwo.wraithlight_lantern.full"), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (!level.f_46443_) {
            int newTotal = current + 1;
            setSouls(stack, newTotal);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS,
                    1.0F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
            if (player instanceof ServerPlayer sp) {
                ModAdvancementTriggers.SOUL_COLLECTED.m_222618_(sp);
            }
            // Removed after the count and advancement updates, so the captured mob leaves no drop
            // or corpse.
            target.m_146870_(); // remove the mob, soul is contained
            player.m_5661_(Component.m_237110_("message.ydtwo.wraithlight_lantern.captured",
                    newTotal, getMaxSouls()), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // ---- Placement carries the captured soul count into the placed block ----

    @Nullable
    @Override
    protected BlockState m_5965_(BlockPlaceContext context) {
        // A null from the parent means the placement is refused, and it is passed on unchanged.
        BlockState state = super.m_5965_(context);
        if (state == null) return null;
        // Transfer the captured count to the block.
        return state.m_61124_(WraithlightLanternBlock.SOULS, getSouls(context.m_43722_()));
    }

    // ---- Durability-style bar showing how full the lantern is ----

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar shows only while at least one soul is stored.
        return getSouls(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Example: 3 of 5 souls gives 0.6 of 13 segments, and 7.8 rounds to 8.
        float fraction = (float) getSouls(stack) / getMaxSouls();
        return Mth.m_14045_(Math.round(13.0F * fraction), 0, 13);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0x00FF00;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // The soul line goes ahead of any lines the parent adds.
        tooltip.add(Component.m_237110_("tooltip.ydtwo.wraithlight_lantern.souls",
                        getSouls(stack), getMaxSouls())
                .m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private WraithlightLanternItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is made on first request and reused for every later request.
                if (renderer == null) renderer = new WraithlightLanternItemRenderer();
                return renderer;
            }
        });
    }
}
