// Stand-in for Minecraft's net.minecraft.world.item.SwordItem; not the game's code.
package net.minecraft.world.item;

/**
 * No tier, damage, cobweb speed or sword actions, unlike Minecraft's SwordItem.
 */
public class SwordItem extends Item {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
