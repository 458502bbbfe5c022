// Stand-in of Minecraft's hand choice for building and running the mod here.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
