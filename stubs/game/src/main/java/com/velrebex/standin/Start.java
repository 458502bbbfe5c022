// Start of the stand-in game for running the mod here: starts the game with its mods, joins a world and runs client ticks at 20 a second while the stand-in server sends the time each second and answers pings, then types a chat line (default "/va tps"); what lands in chat is logged as [CHAT].
package com.velrebex.standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.ping.ClientboundPongResponsePacket;
import net.minecraft.network.protocol.ping.ServerboundPingRequestPacket;
import net.minecraft.world.level.Level;

public final class Start {
    private static long serverTime;

    private Start() {
    }

    public static void main(String[] args) throws InterruptedException {
        Minecraft mc = StandInGame.start();
        StandInGame.join(Level.OVERWORLD);
        runTicks(mc, 60);
        StandInGame.chat(args.length > 0 ? String.join(" ", args) : "/va tps");
        runTicks(mc, 5);
        StandInGame.disconnect();
        StandInGame.stop();
    }

    private static void runTicks(Minecraft mc, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            ClientPacketListener connection = mc.getConnection();
            serverTime++;
            if (serverTime % 20 == 0) connection.handleSetTime(new ClientboundSetTimePacket(serverTime, serverTime, true));
            for (Packet packet : connection.sentPackets) {
                if (packet instanceof ServerboundPingRequestPacket ping) connection.handlePongResponse(new ClientboundPongResponsePacket(ping.time()));
            }
            connection.sentPackets.clear();
            mc.tick();
            Thread.sleep(50);
        }
    }
}
