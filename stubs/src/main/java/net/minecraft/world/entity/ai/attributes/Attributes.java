// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes; not the game's code.
package net.minecraft.world.entity.ai.attributes;

// The attributes the project names, each named by how the project uses it; defaults and ranges are plain.
public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22277_ = new Attribute("follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Attribute f_22278_ = new Attribute("knockback_resistance", 0.0D, 0.0D, 1.0D);
    /**
     * The game's default is 0.7, not 0.25.
     */
    public static final Attribute f_22279_ = new Attribute("movement_speed", 0.25D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = new Attribute("attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22284_ = new Attribute("armor", 0.0D, 0.0D, 30.0D);
}
