/*
 * Limits the damage a TwistedWardenEntity finally takes, and prints diagnostics for hits whose
 * damage type is TWISTED_WARDEN_ATTACK_DAMAGE_TYPE. The limit handler runs at LOWEST priority, so
 * it sees the amount after other handlers on the same event have changed it. It then lets the
 * warden set the final amount through reserveFinalIncomingDamage. The diagnostic handler prints
 * the amount, the target's health and armor, the source's bypass tags and each armor item's
 * enchantments to standard output.
 */
package com.yd2.event;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.util.TwistedWardenCombatUtil;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "ydtwo",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TwistedWardenDamageCapEvents {
    private TwistedWardenDamageCapEvents() {
    }

    /**
     * 在原版防具、药水、抗性等计算之后兜底掐住最终伤害。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof TwistedWardenEntity warden)) {
            return;
        }

        // Returns where f_46443_ is true, so the warden is only asked for a final amount on the
        // other side.
        if (warden.m_9236_().f_46443_) {
            return;
        }

        // Sources the warden exempts keep their amount and are never passed to
        // reserveFinalIncomingDamage.
        if (warden.bypassesCustomDamageLimit(event.getSource())) {
            return;
        }

        // The returned value replaces the event amount as is; this handler does no further
        // clamping.
        float newDamage = warden.reserveFinalIncomingDamage(
                event.getSource(),
                event.getAmount()
        );

        event.setAmount(newDamage);
    }

    /**
     * 临时诊断：打印 TW 最终吃到的攻击伤害、防具和附魔保护。
     */
    @SubscribeEvent
    public static void debugTwistedWardenDamage(LivingDamageEvent event) {
        // Runs at default priority, which Forge calls before LOWEST. The finalDamage printed here
        // is therefore the amount before the limit handler above changes it.
        DamageSource source = event.getSource();

        // Only this one damage type is logged, whatever the target is.
        if (!source.m_276093_(TwistedWardenCombatUtil.TWISTED_WARDEN_ATTACK_DAMAGE_TYPE)) {
            return;
        }

        net.minecraft.world.entity.LivingEntity target = event.getEntity();

        // The protection value is whatever EnchantmentHelper.m_44856_ computes for the target's
        // m_6168_ items against this source.
        int protection = net.minecraft.world.item.enchantment.EnchantmentHelper
                .m_44856_(target.m_6168_(), source);

        System.out.println("[YD2 TW DAMAGE]"
                + " target=" + target.m_7755_().getString()
                + " finalDamage=" + event.getAmount()
                + " healthBefore=" + target.m_21223_()
                + " armor=" + target.m_21230_()
                + " enchantProtection=" + protection
                + " bypassArmor=" + source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)
                + " bypassEnchantments=" + source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268413_)
                + " bypassEffects=" + source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268437_)
                + " bypassResistance=" + source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268630_)
                + " bypassInvulnerability=" + source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)
                + " bypassCooldown=" + source.m_269533_(net.minecraft.tags.DamageTypeTags.f_273918_)
        );

        // armorIndex follows the iteration order of m_6168_, so index 0 is the first item it
        // yields.
        int armorIndex = 0;

        for (net.minecraft.world.item.ItemStack armor : target.m_6168_()) {
            StringBuilder enchantments = new StringBuilder();

            net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(armor)
                    .forEach((enchantment, level) -> {
                        // The separator goes only between entries, so a single enchantment prints
                        // as key=level with no leading comma.
                        if (!enchantments.isEmpty()) {
                            enchantments.append(", ");
                        }

                        enchantments.append(
                                net.minecraftforge.registries.ForgeRegistries.ENCHANTMENTS
                                        .getKey(enchantment)
                        );

                        enchantments.append("=");
                        enchantments.append(level);
                    });

            System.out.println("[YD2 TW ARMOR "
                    + armorIndex
                    + "] item="
                    + net.minecraftforge.registries.ForgeRegistries.ITEMS
                    .getKey(armor.m_41720_())
                    + " enchantments=["
                    + enchantments
                    + "]");

            armorIndex++;
        }
    }
}
