// Stand-in of Minecraft's Packet for building and running the mod here: a marker of what a
// connection carries.
package net.minecraft.network.protocol;

public interface Packet {
}
