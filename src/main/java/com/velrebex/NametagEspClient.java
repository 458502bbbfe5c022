/*
 * Sets up the client side of the mod. At startup it registers renderers, key bindings, the
 * tooltip, the attack hook and client commands, then subscribes to lifecycle, connection and tick
 * events. Chat history loads in the background at startup and is captured and flushed on shutdown.
 * Join and disconnect both start a new chat stack session and reset the latency, TPS and
 * nearby-entity caches; join also reapplies the stored history. Every end-of-tick callback polls
 * the GUI key and each tracker in turn and clears per-world state when there is no world or
 * player.
 */
package com.velrebex;

import com.mojang.brigadier.Command;
import com.velrebex.chat.ChatHistoryStore;
import com.velrebex.chat.ChatStackSession;
import com.velrebex.chat.ClientModChat;
import com.velrebex.chat.LatencyTracker;
import com.velrebex.chat.PartyChatCommands;
import com.velrebex.chat.TpsTracker;
import com.velrebex.input.CommandHotkeys;
import com.velrebex.input.KeyBindings;
import com.velrebex.price.AhLowestBinCache;
import com.velrebex.price.AhLowestBinTooltip;
import com.velrebex.render.MobEspHooks;
import com.velrebex.render.NametagEspRenderer;
import com.velrebex.render.NearbyEntityCache;
import com.velrebex.render.PerfHudRenderer;
import com.velrebex.render.SlayerTimerTracker;
import com.velrebex.render.WarningHudRenderer;
import com.velrebex.screen.RiftThrallerConfigScreen;
import com.velrebex.screen.ScreenOpenTracker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;

/**
 * Client-side entry point for Mob ESP and GUI configuration.
 * Only runs on the client, not on dedicated servers.
 */
public class NametagEspClient implements ClientModInitializer {
    /**
     * Holds the open-GUI key's state from the previous tick, so handleGuiKey can act only on the
     * tick the key goes from up to down.
     */
    private static boolean guiKeyWasDown = false;

    @Override
    public void onInitializeClient() {
        // One try covers all registration, so an exception from any step logs an error and skips
        // every registration after it.
        try {
            MobEspHooks.initDefaults();
            KeyBindings.register();
            NametagEspRenderer.register();
            WarningHudRenderer.register();
            PerfHudRenderer.register();
            AhLowestBinTooltip.register();
            MobEspHooks.registerAttackHook();
            registerConfigCommands();

            // Loading runs in the background; the JOIN handler below calls ensureAppliedToLiveChat
            // to put the loaded history into the visible chat.
            ChatHistoryStore.startLoadAsync();

            // Track player attacks for WarningHudRenderer
            net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
                // Only client-side attacks are recorded; returning PASS leaves the attack and any
                // other callbacks unaffected.
                if (world.isClientSide()) {
                    WarningHudRenderer.onPlayerAttack(entity);
                }
                return InteractionResult.PASS;
            });

            ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
                try {
                    // The live chat is captured before the flush so the last messages are
                    // included; the flush is given a 3000 ms limit so shutdown is not held up
                    // indefinitely.
                    ChatHistoryStore.captureLiveIfPresent();
                    ChatHistoryStore.flushAndAwait(3000L);
                } catch (Exception ignored) {}
            });

            // Join / disconnect

            ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
                try {
                    ChatStackSession.beginNewSession();
                    ChatHistoryStore.ensureAppliedToLiveChat();
                    LatencyTracker.reset();
                    TpsTracker.reset();
                    NearbyEntityCache.invalidate();
                } catch (Exception ignored) {}
            });

            ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
                ChatStackSession.beginNewSession();
                LatencyTracker.reset();
                TpsTracker.reset();
                NearbyEntityCache.invalidate();
            });

            // Main client tick
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                // A thrown exception skips the rest of this tick's steps, but it never leaves the
                // callback, and the next tick runs all of them again.
                try {
                    handleGuiKey(client);
                    CommandHotkeys.tick(client);
                    LatencyTracker.onClientTick();
                    MobEspHooks.onClientTick(client);
                    PartyChatCommands.onClientTick(client);
                    SlayerTimerTracker.tick(client);
                    AhLowestBinCache.tick();
                    ChatHistoryStore.tick();

                    // This check runs after the trackers have ticked, so while out of a world the
                    // helper state and slayer timer are cleared again on every tick.
                    if (client.level == null || client.player == null) {
                        WarningHudRenderer.clearHelpingState();
                        SlayerTimerTracker.reset();
                    }

                    // openConfigScreen sets screenOpen to true; this clears it on the first tick
                    // after every screen has closed.
                    if (WarningHudRenderer.screenOpen && !ScreenOpenTracker.anyScreenOpen()) {
                        WarningHudRenderer.screenOpen = false;
                    }
                } catch (Exception ignored) {}
            });

            NametagEspMod.LOGGER.info("{} client initialized", ModFeatures.MOD_NAME);
        } catch (Exception e) {
            NametagEspMod.LOGGER.error("{} client failed to initialize", ModFeatures.MOD_NAME, e);
        }
    }

    // Input

    private static void handleGuiKey(Minecraft client) {
        boolean isDown = KeyBindings.OPEN_GUI.isDown();
        // For example, if the key is held for three ticks, the first tick sees isDown true and
        // guiKeyWasDown false and opens the screen; the next two see guiKeyWasDown true and do
        // nothing. A press made with no player, or while any screen is open, is dropped and is not
        // retried later.
        if (isDown && !guiKeyWasDown) {
            if (client.player != null && !ScreenOpenTracker.anyScreenOpen()) {
                openConfigScreen(client);
            }
        }
        guiKeyWasDown = isDown;
    }

    // Client-commands

    private static void registerConfigCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            Command<FabricClientCommandSource> open = ctx -> {
                Minecraft client = Minecraft.getInstance();
                // Opening is queued with client.execute rather than done inside command execution
                // itself.
                client.execute(() -> openConfigScreen(client));
                return 1;
            };

            Command<FabricClientCommandSource> ping = ctx -> {
                ClientModChat.info(formatPing());
                return 1;
            };

            Command<FabricClientCommandSource> tps = ctx -> {
                ClientModChat.info(TpsTracker.formatTps());
                return 1;
            };

            // Each of the three root names gets the same tree: the bare root opens the config
            // screen, and "ping" and "tps" print to chat.
            for (String root : new String[]{"va", "vampaddons", "vempaddons"}) {
                dispatcher.register(ClientCommands.literal(root)
                        .executes(open)
                        .then(ClientCommands.literal("ping").executes(ping))
                        .then(ClientCommands.literal("tps").executes(tps)));
            }
        });
    }

    private static String formatPing() {
        int ms = LatencyTracker.getPingMs();
        // A negative value from LatencyTracker means no measurement yet; for example, 42 becomes
        // "42ms".
        return ms < 0 ? "ping unavailable" : ms + "ms";
    }

    /**
     * Catches both Exception and Error to prevent crashes from missing classes.
     */
    private static void openConfigScreen(Minecraft client) {
        if (client == null) return;
        try {
            client.setScreenAndShow(RiftThrallerConfigScreen.createScreen(null));
            // The flag is set only after setScreenAndShow returns without throwing.
            WarningHudRenderer.screenOpen = true;
        } catch (Exception e) {
            NametagEspMod.LOGGER.error("Failed to open config screen", e);
            if (client.player != null) {
                client.player.sendSystemMessage(Component.literal("§cFailed to open VampAddons config."));
            }
        } catch (Error e) {
            // Catch NoClassDefFoundError, LinkageError, etc. (from missing/broken classes)
            NametagEspMod.LOGGER.error("Error opening config screen", e);
        }
    }
}
