package com.velrebex;

import com.velrebex.mixin.client.ChatComponentAccessor;
import com.velrebex.standin.StandInGame;
import com.velrebex.standin.price.PriceServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.level.Level;

/** Shared by the tests: the stand-in game started with the mod (once per JVM) and joined to a fresh world. */
public final class GameTestSupport {
    private static PriceServer priceServer;

    static {
        // The build points the mod's price URLs at this port (vampaddons.priceServer).
        startPriceServer(URI.create(System.getProperty("vampaddons.priceServer")).getPort());
    }

    private GameTestSupport() {
    }

    /** Starts the price-server stand-in on the port in place of the last one, which must be stopped. */
    public static PriceServer startPriceServer(int port) {
        try {
            priceServer = new PriceServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        priceServer.start();
        return priceServer;
    }

    /** The price-server stand-in that the mod's price URLs point at. */
    public static PriceServer priceServer() {
        return priceServer;
    }

    /** Starts the game if needed, joins a fresh overworld and returns the client. */
    public static Minecraft joinedGame() {
        Minecraft mc = StandInGame.start();
        mc.setScreen(null);
        StandInGame.join(Level.OVERWORLD);
        ChatComponentAccessor chat = (ChatComponentAccessor) mc.gui.hud.getChat();
        chat.riftthraller$getAllMessages().clear();
        chat.riftthraller$getTrimmedMessages().clear();
        return mc;
    }

    /** The server sends a chat line; it passes through the chat component as in the game. */
    public static void serverChat(String line) {
        Minecraft.getInstance().getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal(line), false));
    }

    /** The texts of the chat's messages, newest first. */
    public static List<String> chatLines() {
        List<GuiMessage> all = ((ChatComponentAccessor) Minecraft.getInstance().gui.hud.getChat()).riftthraller$getAllMessages();
        return all.stream().map(m -> m.content().getString()).toList();
    }

    /** Pixels of exactly this colour in the rectangle from (x0, y0) up to (x1, y1), the latter excluded. */
    public static int pixels(BufferedImage image, int x0, int y0, int x1, int y1, int argb) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (image.getRGB(x, y) == argb) n++;
            }
        }
        return n;
    }

    /** Only the game's crosshair step drawn on a blank frame, so no popup covers the screen centre. */
    public static BufferedImage crosshair() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        Minecraft.getInstance().gui.renderCrosshair(graphics, DeltaTracker.ONE);
        return graphics.image();
    }
}
