// Stand-in of Minecraft's ClientboundSetTimePacket for building and running the mod here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet {
}
