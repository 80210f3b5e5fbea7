// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper; not the game's code.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return stack.getEnchantments();
    }

    // protection levels of the armour against the source (none when it bypasses enchantments)
    public static int m_44856_(Iterable<ItemStack> armor, DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268413_)) {
            return 0;
        }
        int protection = 0;
        for (ItemStack stack : armor) {
            for (Map.Entry<Enchantment, Integer> entry : stack.getEnchantments().entrySet()) {
                // Only plain protection counts, one per level, where Minecraft also counts fire,
                // blast, projectile and fall protection against matching damage.
                if (entry.getKey().getId().equals("minecraft:protection")) {
                    protection += entry.getValue();
                }
            }
        }
        return protection;
    }

    // whether the entity's boots carry frost walker
    public static boolean m_44938_(LivingEntity entity) {
        for (Map.Entry<Enchantment, Integer> entry : entity.m_6844_(EquipmentSlot.FEET).getEnchantments().entrySet()) {
            if (entry.getKey().getId().equals("minecraft:frost_walker") && entry.getValue() > 0) {
                return true;
            }
        }
        return false;
    }
}
