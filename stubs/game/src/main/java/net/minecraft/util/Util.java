// Stand-in of Minecraft's Util for building and running the mod here.
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
