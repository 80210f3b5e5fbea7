/*
 * Declares the server config spec with a wraithlight_lantern section for the soul cap and an
 * excavator section for the block mining switch, built once in a static initializer. The soul
 * cap's default and upper bound come from constants on WraithlightLanternItem, so loading this
 * class also loads that item class.
 */
package com.yd2.ydtwo.config;

import com.yd2.ydtwo.item.WraithlightLanternItem;

import net.minecraftforge.common.ForgeConfigSpec;

public final class YDTwoServerConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue WRAITHLIGHT_LANTERN_MAX_SOULS;
    public static final ForgeConfigSpec.BooleanValue EXCAVATOR_BLOCK_MINING;


    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("wraithlight_lantern");

        // Accepted range is 1 to WraithlightLanternItem.ABSOLUTE_MAX_SOULS. The numbers in the
        // comment strings are literal text and will not follow those constants if they change.
        WRAITHLIGHT_LANTERN_MAX_SOULS = builder
                .comment(
                        "Maximum number of souls a Wraithlight Lantern can store.",
                        "Changing this value requires restarting the world.",
                        "",
                        "Default: 5",
                        "Maximum supported value: 64"
                )
                .worldRestart()
                .defineInRange("maxSouls", WraithlightLanternItem.DEFAULT_MAX_SOULS, 1, WraithlightLanternItem.ABSOLUTE_MAX_SOULS);

        builder.pop();

        builder.push("excavator");

        // A plain boolean with no range and no worldRestart flag, defined in its own excavator
        // section.
        EXCAVATOR_BLOCK_MINING = builder
                .comment(
                        "Allows Excavators to break blocks when they cannot",
                        "successfully pathfind toward a combat target.",
                        "",
                        "The Excavator will only break blocks directly obstructing",
                        "its path and will never break blocks as hard as or harder",
                        "than obsidian.",
                        "",
                        "This behavior also respects Minecraft/Forge mob griefing.",
                        "",
                        "Default: true"
                )
                .define("blockMining", true);

        builder.pop();

        // Built after both sections have been popped, so the spec covers both values.
        SPEC = builder.build();
    }

    private YDTwoServerConfig() {
    }
}
