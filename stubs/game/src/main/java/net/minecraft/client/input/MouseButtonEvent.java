// Stand-in of Minecraft's mouse button event for building and running the mod here.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
