// Stand-in of Minecraft's key event for building and running the mod here.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
