// Stand-in for Minecraft's net.minecraft.world.item.DyeableLeatherItem; not the game's code.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

// An item whose colour is kept in its tag ("display" / "color"), with a default when undyed.
public interface DyeableLeatherItem {
    // undyed: untinted
    int DEFAULT_COLOR = 0xFFFFFF;

    /**
     * Undyed gives white here; Minecraft gives leather brown, 0xA06540.
     */
    default int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41783_() == null ? null : stack.m_41783_().m_128469_("display");
        return display != null && display.m_128441_("color") ? display.m_128451_("color") : DEFAULT_COLOR;
    }
}
