// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem; not the game's code.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

// Armor worn in one slot, made of a material.
public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final EquipmentSlot slot;

    public ArmorItem(ArmorMaterial material, EquipmentSlot slot, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.slot = slot;
    }

    public EquipmentSlot m_40402_() {
        return slot;
    }

    public ArmorMaterial m_40401_() {
        return material;
    }
}
