// Stand-in of Minecraft's command build context for building and running the mod here; the mod does not read it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
