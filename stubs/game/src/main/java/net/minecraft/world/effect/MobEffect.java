// Stand-in of Minecraft's status effect for building and running the mod here.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
