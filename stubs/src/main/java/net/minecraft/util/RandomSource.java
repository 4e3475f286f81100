// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.util;

import java.util.Random;

/**
 * Stand-in for Minecraft's random source, on java.util.Random.
 */
public final class RandomSource {
    private final Random random = new Random();

    private RandomSource() {}

    public static RandomSource create() {
        return new RandomSource();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextDouble() {
        return random.nextDouble();
    }
}
