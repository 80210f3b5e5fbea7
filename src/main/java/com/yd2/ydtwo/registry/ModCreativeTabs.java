/*
 * Registers one creative tab that gets its title from the translation key
 * creativetab.ydtwo.ydtwo_tab and shows the twisted shrieker item as its icon. The icon and
 * contents are lambdas, so they read ModItems only when called, not when the tab is built. Items
 * appear in the order they are added to the output.
 */
package com.yd2.ydtwo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "ydtwo");

    public static final RegistryObject<CreativeModeTab> YDTWO_TAB = CREATIVE_MODE_TABS.register("ydtwo_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("creativetab.ydtwo.ydtwo_tab"))
                    .m_257737_(() -> ModItems.TWISTED_SHRIEKER.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        // Seven of the eight ModItems entries are listed. SOUL_VOMIT is not added,
                        // so it does not appear in this tab.
                        output.m_246326_(ModItems.WRAITHLIGHT_LANTERN.get());
                        output.m_246326_(ModItems.DEEPSLATE_BRAZIER.get());
                        output.m_246326_(ModItems.SOUL_DEEPSLATE_BRAZIER.get());
                        output.m_246326_(ModItems.TWISTED_SHRIEKER.get());
                        output.m_246326_(ModItems.TWISTED_WARDEN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.EXCAVATOR_SPAWN_EGG.get());
                        output.m_246326_(ModItems.FLAME_CONSTRUCT_SPAWN_EGG.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }

    /**
     * Must receive the mod event bus during construction, like the other registers.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
