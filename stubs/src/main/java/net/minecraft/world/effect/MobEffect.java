// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect; not the game's code.
package net.minecraft.world.effect;

// A kind of status effect, known by its name.
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "MobEffect{" + this.name + "}";
    }
}
