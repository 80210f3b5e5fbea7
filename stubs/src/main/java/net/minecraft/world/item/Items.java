// Stand-in for Minecraft's net.minecraft.world.item.Items; not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.state.BlockState;

// The vanilla items the project names. Ids follow the project's comments where it gives them;
// others are registered under their field name.
public class Items {
    private static final ArmorMaterial ARMOR = () -> "armor";

    // a zombie's weapon
    public static final Item f_42383_ = register("f_42383_", new SwordItem(new Item.Properties().durability(100)));
    // the excavator's pickaxe: quick on blocks that need a tool
    public static final Item f_42385_ = register("f_42385_", new Item(new Item.Properties().durability(100)) {
        @Override
        public float getDestroySpeed(ItemStack stack, BlockState state) {
            return state.m_60734_().properties().requiresCorrectToolForDrops() ? 6.0F : 1.0F;
        }
    });
    // a skeleton's weapon
    public static final Item f_42411_ = register("f_42411_", new Item(new Item.Properties().durability(100)));
    // flint and steel
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().durability(100)));
    // fire charge
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    // armor for head, chest, legs and feet
    public static final Item f_42468_ = register("f_42468_", new ArmorItem(ARMOR, EquipmentSlot.HEAD, new Item.Properties().durability(100)));
    public static final Item f_42469_ = register("f_42469_", new ArmorItem(ARMOR, EquipmentSlot.CHEST, new Item.Properties().durability(100)));
    public static final Item f_42470_ = register("f_42470_", new ArmorItem(ARMOR, EquipmentSlot.LEGS, new Item.Properties().durability(100)));
    public static final Item f_42471_ = register("f_42471_", new ArmorItem(ARMOR, EquipmentSlot.FEET, new Item.Properties().durability(100)));

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", name), item);
    }
}
