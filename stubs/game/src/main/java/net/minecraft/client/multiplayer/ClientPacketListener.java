// Stand-in of Minecraft's client packet handler for building and running the mod here: the stand-in server's packets come in through its handle methods; what the client sends is kept in lists.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.ping.ClientboundPongResponsePacket;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> playerInfoMap = new ConcurrentHashMap<>();
    /** Packets, commands (without "/") and chat lines sent to the server, in order. */
    public final List<Packet> sentPackets = new CopyOnWriteArrayList<>();
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();
    public final List<String> sentChats = new CopyOnWriteArrayList<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void send(Packet packet) {
        sentPackets.add(packet);
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }

    public void sendChat(String message) {
        sentChats.add(message);
    }

    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().id(), info);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public PlayerInfo getPlayerInfoIgnoreCase(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.getProfile().name().equalsIgnoreCase(name)) return info;
        }
        return null;
    }

    /** A system chat line from the server: the chat, or the action bar when it is an overlay. */
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (packet.overlay()) minecraft.gui.hud.setOverlayMessage(packet.content());
        else minecraft.gui.hud.getChat().addMessage(packet.content());
    }

    public void setTitleText(ClientboundSetTitleTextPacket packet) {
        minecraft.gui.hud.setTitle(packet.text());
    }

    public void setSubtitleText(ClientboundSetSubtitleTextPacket packet) {
        minecraft.gui.hud.setSubtitle(packet.text());
    }

    public void setActionBarText(ClientboundSetActionBarTextPacket packet) {
        minecraft.gui.hud.setOverlayMessage(packet.text());
    }

    public void handleSetTime(ClientboundSetTimePacket packet) {
        if (minecraft.level != null) minecraft.level.setGameTime(packet.gameTime());
    }

    /** The server's answer to a ping request; the game itself only charts it in its debug screen. */
    public void handlePongResponse(ClientboundPongResponsePacket packet) {
    }
}
