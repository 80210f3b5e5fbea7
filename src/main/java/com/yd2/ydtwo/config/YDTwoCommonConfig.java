/*
 * Declares the common config spec with two sections, warden and twisted_warden, built once in a
 * static initializer. Each section is opened with push and closed with pop, so the two maxHealth
 * keys sit under different paths instead of clashing. SPEC is built only after every value has
 * been defined.
 */
package com.yd2.ydtwo.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class YDTwoCommonConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue WARDEN_MAX_HEALTH;

    public static final ForgeConfigSpec.DoubleValue TWISTED_WARDEN_MAX_HEALTH;

    public static final ForgeConfigSpec.BooleanValue TWISTED_WARDEN_RECOVERY_HEALING;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("warden");

        // Accepted range is 1.0 to 1024.0, the same ceiling as the Twisted Warden's health, though
        // the defaults differ.
        WARDEN_MAX_HEALTH = builder
                .comment(
                        "Maximum health of the vanilla Warden.",
                        "Default: 300",
                        "",
                        "Requires restarting the world after changing."
                )
                .worldRestart()
                .defineInRange("maxHealth", 300.0D, 1.0D, 1024.0D);

        builder.pop();

        builder.push("twisted_warden");

        TWISTED_WARDEN_MAX_HEALTH = builder
                .comment(
                        "Maximum health of the Twisted Warden.",
                        "Default: 500",
                        "",
                        "Requires restarting the world after changing."
                )
                .worldRestart()
                .defineInRange("maxHealth", 500.0D, 1.0D, 1024.0D);

        // Defined while the twisted_warden section is still open, so this key sits beside that
        // section's maxHealth. Unlike both health values, it carries no worldRestart flag.
        TWISTED_WARDEN_RECOVERY_HEALING = builder
                .comment(
                        "If true, a shrieker-bound Twisted Warden heals",
                        "50 HP per second after returning to its shrieker",
                        "because it had no combat target for 20 seconds.",
                        "",
                        "Default: true"
                )
                .define("recoveryHealing", true);

        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Private, so the class is only a holder for its static fields.
     */
    private YDTwoCommonConfig() {
    }
}
