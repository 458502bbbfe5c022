// Stand-in of Minecraft's typed-character event for building and running the mod here.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {
}
