// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig; not Forge's code.
package net.minecraftforge.fml.config;

public class ModConfig {
    /**
     * Forge also has CLIENT.
     */
    public enum Type {
        COMMON,
        SERVER
    }
}
