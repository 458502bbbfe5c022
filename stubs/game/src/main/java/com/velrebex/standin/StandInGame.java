// Stand-in game driver for building and running the mod here: starts the game with its mods, joins a world, runs ticks and frames, and plays the player's and the server's part.
package com.velrebex.standin;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.lwjgl.glfw.GLFW;

public final class StandInGame {
    private StandInGame() {
    }

    /** Starts the game: the loader calls the mods' entry points (once per JVM). */
    public static Minecraft start() {
        StandInLoader.launch();
        return Minecraft.getInstance();
    }

    /** Joins a world of the given dimension as "Player"; a world already joined is left first. */
    public static LocalPlayer join(ResourceKey<Level> dimension) {
        Minecraft mc = Minecraft.getInstance();
        disconnect();
        ClientLevel level = new ClientLevel(dimension);
        ClientPacketListener connection = new ClientPacketListener(mc);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Player");
        LocalPlayer player = new LocalPlayer(level, profile, connection);
        connection.addPlayerInfo(new PlayerInfo(profile));
        level.addEntity(player);
        mc.level = level;
        mc.player = player;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {
        }, mc);
        return player;
    }

    public static void disconnect() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc.getConnection();
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, mc);
        mc.setScreen(null);
        mc.level = null;
        mc.player = null;
    }

    public static void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(Minecraft.getInstance());
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Minecraft.getInstance().tick();
    }

    public static GuiGraphicsExtractor renderFrame() {
        return Minecraft.getInstance().renderFrame();
    }

    /** The server adds an entity to the world. */
    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z, Component customName) {
        T entity = type.create(Minecraft.getInstance().level);
        entity.setPos(x, y, z);
        entity.tick();
        entity.setCustomName(customName);
        Minecraft.getInstance().level.addEntity(entity);
        return entity;
    }

    /** The player hits an entity. */
    public static InteractionResult attack(Entity target) {
        Minecraft mc = Minecraft.getInstance();
        return AttackEntityCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
    }

    /** The player opens chat, types the line and presses Enter. */
    public static void chat(String line) {
        Minecraft.getInstance().setScreen(new ChatScreen(""));
        typeText(line);
        pressKey(GLFW.GLFW_KEY_ENTER);
        releaseKey(GLFW.GLFW_KEY_ENTER);
    }

    public static void pressKey(int key) {
        Minecraft.getInstance().keyboardHandler.keyPress(key, 0, GLFW.GLFW_PRESS, modifiers());
    }

    public static void releaseKey(int key) {
        Minecraft.getInstance().keyboardHandler.keyPress(key, 0, GLFW.GLFW_RELEASE, modifiers());
    }

    public static void typeText(String text) {
        text.codePoints().forEach(cp -> Minecraft.getInstance().keyboardHandler.charTyped(cp, modifiers()));
    }

    /** Moves the mouse to (x, y) in GUI coordinates and presses and releases the button there. */
    public static void click(double x, double y, int button) {
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.onMove(x, y);
        mc.mouseHandler.onButton(button, GLFW.GLFW_PRESS, modifiers());
        mc.mouseHandler.onButton(button, GLFW.GLFW_RELEASE, modifiers());
    }

    private static int modifiers() {
        Minecraft mc = Minecraft.getInstance();
        return (mc.hasShiftDown() ? GLFW.GLFW_MOD_SHIFT : 0) | (mc.hasControlDown() ? GLFW.GLFW_MOD_CONTROL : 0)
                | (mc.hasAltDown() ? GLFW.GLFW_MOD_ALT : 0);
    }
}
