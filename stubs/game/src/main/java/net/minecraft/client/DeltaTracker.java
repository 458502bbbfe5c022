// Stand-in of Minecraft's frame timing for building and running the mod here.
package net.minecraft.client;

public interface DeltaTracker {
    /** The stand-in renders each frame at the end of a tick. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
