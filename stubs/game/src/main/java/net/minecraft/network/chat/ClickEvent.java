// Stand-in of Minecraft's ClickEvent for building and running the mod here.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
