// Stand-in for Minecraft's net.minecraft.world.entity.schedule.Activity; not the game's code.
package net.minecraft.world.entity.schedule;

// A named group of brain behaviours; names follow how the project uses each.
public final class Activity {
    public static final Activity f_37978_ = new Activity("core");
    public static final Activity f_37979_ = new Activity("idle");
    public static final Activity f_37988_ = new Activity("fight");
    public static final Activity f_219850_ = new Activity("investigate");
    public static final Activity f_219852_ = new Activity("emerge");
    public static final Activity f_219853_ = new Activity("dig");

    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
