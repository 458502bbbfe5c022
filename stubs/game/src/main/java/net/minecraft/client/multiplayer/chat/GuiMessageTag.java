// Stand-in of Minecraft's GuiMessageTag for building and running the mod here.
package net.minecraft.client.multiplayer.chat;

public record GuiMessageTag(int indicatorColor, String logTag) {
}
