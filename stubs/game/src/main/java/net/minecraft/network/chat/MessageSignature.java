// Stand-in of Minecraft's MessageSignature for building and running the mod here.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {
}
