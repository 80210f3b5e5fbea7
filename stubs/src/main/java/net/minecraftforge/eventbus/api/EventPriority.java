// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority; not Forge's code.
package net.minecraftforge.eventbus.api;

// Listeners run in declaration order: HIGHEST first.
public enum EventPriority {
    /**
     * Forge also has HIGH and LOW.
     */
    HIGHEST,
    NORMAL,
    LOWEST
}
