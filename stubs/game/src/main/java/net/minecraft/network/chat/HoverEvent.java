// Stand-in of Minecraft's HoverEvent for building and running the mod here.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
