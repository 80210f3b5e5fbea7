// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents; not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

// The game's sounds the project plays; each is named after its field (no sound assets here).
public final class SoundEvents {
    public static final SoundEvent f_11668_ = vanilla("f_11668_");
    public static final SoundEvent f_11701_ = vanilla("f_11701_");
    public static final SoundEvent f_11703_ = vanilla("f_11703_");
    public static final SoundEvent f_11704_ = vanilla("f_11704_");
    public static final SoundEvent f_11705_ = vanilla("f_11705_");
    public static final SoundEvent f_11727_ = vanilla("f_11727_");
    public static final SoundEvent f_11784_ = vanilla("f_11784_");
    public static final SoundEvent f_11837_ = vanilla("f_11837_");
    public static final SoundEvent f_11874_ = vanilla("f_11874_");
    public static final SoundEvent f_11913_ = vanilla("f_11913_");
    public static final SoundEvent f_11936_ = vanilla("f_11936_");
    public static final SoundEvent f_11937_ = vanilla("f_11937_");
    public static final SoundEvent f_11942_ = vanilla("f_11942_");
    public static final SoundEvent f_12057_ = vanilla("f_12057_");
    public static final SoundEvent f_12317_ = vanilla("f_12317_");
    public static final SoundEvent f_12346_ = vanilla("f_12346_");
    public static final SoundEvent f_12394_ = vanilla("f_12394_");
    public static final SoundEvent f_12396_ = vanilla("f_12396_");
    public static final SoundEvent f_12404_ = vanilla("f_12404_");
    public static final SoundEvent f_12450_ = vanilla("f_12450_");
    public static final SoundEvent f_12576_ = vanilla("f_12576_");
    public static final SoundEvent f_12577_ = vanilla("f_12577_");
    public static final SoundEvent f_12578_ = vanilla("f_12578_");
    public static final SoundEvent f_12579_ = vanilla("f_12579_");
    public static final SoundEvent f_215734_ = vanilla("f_215734_");
    public static final SoundEvent f_215740_ = vanilla("f_215740_");
    public static final SoundEvent f_215750_ = vanilla("f_215750_");
    public static final SoundEvent f_215763_ = vanilla("f_215763_");
    public static final SoundEvent f_215765_ = vanilla("f_215765_");
    public static final SoundEvent f_215766_ = vanilla("f_215766_");
    public static final SoundEvent f_215767_ = vanilla("f_215767_");
    public static final SoundEvent f_215768_ = vanilla("f_215768_");
    public static final SoundEvent f_215769_ = vanilla("f_215769_");
    public static final SoundEvent f_215771_ = vanilla("f_215771_");
    public static final SoundEvent f_215772_ = vanilla("f_215772_");
    public static final SoundEvent f_215773_ = vanilla("f_215773_");
    public static final SoundEvent f_215776_ = vanilla("f_215776_");
    public static final SoundEvent f_215778_ = vanilla("f_215778_");
    public static final SoundEvent f_215779_ = vanilla("f_215779_");
    public static final SoundEvent f_215780_ = vanilla("f_215780_");
    public static final SoundEvent f_215781_ = vanilla("f_215781_");

    /**
     * Each sound here gets the id minecraft:<field name> and none is put in a registry, unlike
     * Minecraft, whose SoundEvents registers every sound under its own dotted name in the sound
     * event registry.
     */
    private static SoundEvent vanilla(String field) {
        return new SoundEvent(new ResourceLocation("minecraft", field));
    }
}
