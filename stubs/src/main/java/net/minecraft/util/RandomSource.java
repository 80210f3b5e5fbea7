// Stand-in for Minecraft's net.minecraft.util.RandomSource; not the game's code.
package net.minecraft.util;

import java.util.Random;

// A source of random numbers, handing on to java.util.Random.
public class RandomSource {
    private final Random random;

    protected RandomSource(Random random) {
        this.random = random;
    }

    // create
    public static RandomSource m_216327_() {
        return new RandomSource(new Random());
    }

    public static RandomSource create(long seed) {
        return new RandomSource(new Random(seed));
    }

    // nextInt(bound)
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    // nextDouble
    public double m_188500_() {
        return random.nextDouble();
    }

    // nextFloat
    public float m_188501_() {
        return random.nextFloat();
    }

    // nextBoolean
    public boolean m_188499_() {
        return random.nextBoolean();
    }
}
