// Stand-in of Minecraft's scoreboard display slot for building and running the mod here.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST,
    SIDEBAR,
    BELOW_NAME
}
