// Stand-in of Minecraft's TextAlignment for building and running the mod here.
package net.minecraft.client.gui;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT
}
