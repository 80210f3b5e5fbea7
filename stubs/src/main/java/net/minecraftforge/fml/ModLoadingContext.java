// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext; not Forge's code.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    // No config file is read or written here; the spec's values already live in memory.
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
    }
}
