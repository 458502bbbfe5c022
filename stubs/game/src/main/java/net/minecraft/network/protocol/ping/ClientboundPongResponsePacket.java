// Stand-in of Minecraft's ClientboundPongResponsePacket for building and running the mod here.
package net.minecraft.network.protocol.ping;

import net.minecraft.network.protocol.Packet;

public record ClientboundPongResponsePacket(long time) implements Packet {
}
