// Stand-in of Minecraft's ServerboundPingRequestPacket for building and running the mod here.
package net.minecraft.network.protocol.ping;

import net.minecraft.network.protocol.Packet;

public record ServerboundPingRequestPacket(long time) implements Packet {
}
