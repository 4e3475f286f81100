// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.util;

import java.util.function.LongSupplier;

/**
 * Stand-in for Minecraft's Util: the game clock, System.nanoTime unless a test sets another.
 */
public final class Util {
    public static LongSupplier timeSource = System::nanoTime;

    private Util() {}

    public static long getNanos() {
        return timeSource.getAsLong();
    }
}
