// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raid; not the game's code.
package net.minecraft.world.entity.raid;

import net.minecraft.world.Difficulty;

// A raid at some difficulty: how many waves it has and the chance its raiders' gear is enchanted.
// Raids here never advance past their first wave.
public class Raid {
    private final Difficulty difficulty;

    public Raid(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    // number of waves at a difficulty (plain: 3 at peaceful, two more per step)
    public int m_37724_(Difficulty difficulty) {
        // Minecraft instead gives easy 3, normal 5, hard 7.
        return 3 + 2 * difficulty.ordinal();
    }

    // enchant odds (plain: grows with the difficulty, none at peaceful)
    public float m_37783_() {
        return 0.25F * this.difficulty.ordinal();
    }
}
