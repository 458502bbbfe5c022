// Stand-in of Minecraft's DataComponentType for building and running the mod here.
package net.minecraft.core.component;

/** The key of one kind of data an item stack holds. */
public record DataComponentType<T>(String name) {
}
