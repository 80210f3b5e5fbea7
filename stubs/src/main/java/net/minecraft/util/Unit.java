// Stand-in for Minecraft's net.minecraft.util.Unit; not the game's code.
package net.minecraft.util;

// The single "nothing" value (e.g. of a memory that is only present or absent).
public enum Unit {
    INSTANCE
}
