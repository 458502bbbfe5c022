// Stand-in of Minecraft's GuiMessageSource for building and running the mod here.
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource {
    PLAYER,
    SYSTEM_SERVER,
    SYSTEM_CLIENT
}
