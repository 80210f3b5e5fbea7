/*
 * Enumerates boss bar looks, each pairing a lookup id, a mini-boss flag and two texture file
 * names. The file names are turned into ydtwo resource locations under textures/boss_bar/ when
 * requested, and byId maps a stored string back to a style.
 */
package com.yd2.ydtwo.boss;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum BossBarStyle {
    TWISTED_WARDEN(
            "twisted_warden",
            false,
            "twistedwarden_bossbar_full.png",
            "twistedwarden_bossbar_overlay.png"
    ),
    WARDEN(
            "warden",
            true,
            "warden_minibossbar_full.png",
            "warden_minibossbar_overlay.png"
    );

    private final String id;
    private final boolean miniBoss;
    private final String fullFile;
    private final String overlayFile;

    BossBarStyle(String id, boolean miniBoss, String fullFile, String overlayFile) {
        this.id = id;
        this.miniBoss = miniBoss;
        this.fullFile = fullFile;
        this.overlayFile = overlayFile;
    }

    public String id() {
        return id;
    }

    public boolean isMiniBoss() {
        return miniBoss;
    }

    public ResourceLocation fullTexture() {
        return texture(fullFile);
    }

    public ResourceLocation overlayTexture() {
        return texture(overlayFile);
    }

    /**
     * Matching ignores case because the input is lowercased with Locale.ROOT, so "WARDEN" yields
     * WARDEN. A null or unknown id falls back to TWISTED_WARDEN, so this never returns null.
     */
    public static BossBarStyle byId(String id) {
        if (id != null) {
            String normalized = id.toLowerCase(Locale.ROOT);
            for (BossBarStyle style : values()) {
                if (style.id.equals(normalized)) {
                    return style;
                }
            }
        }
        return TWISTED_WARDEN;
    }

    /**
     * For example, "warden_minibossbar_full.png" becomes
     * ydtwo:textures/boss_bar/warden_minibossbar_full.png.
     */
    private static ResourceLocation texture(String fileName) {
        return new ResourceLocation("ydtwo", "textures/boss_bar/" + fileName);
    }
}
