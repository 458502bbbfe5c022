// Stand-in of Minecraft's resource key for building and running the mod here.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
