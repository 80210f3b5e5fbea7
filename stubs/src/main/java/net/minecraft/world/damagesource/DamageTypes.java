// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes; not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Keys of the damage types the project and this stand-in name. The project's two are those that
// bypass the Twisted Warden's damage limit; unnamed by it, they keep their field names.
public final class DamageTypes {
    public static final ResourceKey<DamageType> f_268724_ = create("f_268724_");
    public static final ResourceKey<DamageType> f_286979_ = create("f_286979_");
    // used by DamageSources
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> SONIC_BOOM = create("sonic_boom");
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion");
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> ARROW = create("arrow");
    public static final ResourceKey<DamageType> IN_FIRE = create("in_fire");

    private static ResourceKey<DamageType> create(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
