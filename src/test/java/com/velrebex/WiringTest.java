/*
 * Feeds packets, key presses, scroll steps, chat lines and connection events into the client, then
 * checks the mod's trackers, screens and rendered frames. Each test starts from
 * GameTestSupport.joinedGame, which joins a fresh overworld and empties the chat, so
 * chatLines().getFirst() is the newest reply. Settings changed on NametagEspConfig are static and
 * shared by later tests, so most tests turn them back off in finally blocks. Frame checks look up
 * pixel colours at fixed coordinates, such as the crosshair frame's centre at (240, 135).
 */
package com.velrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.chat.LatencyTracker;
import com.velrebex.chat.TpsTracker;
import com.velrebex.config.CommandHotkeyEntry;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.render.NearbyEntityCache;
import com.velrebex.screen.ScreenOpenTracker;
import com.velrebex.standin.StandInGame;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.ping.ClientboundPongResponsePacket;
import net.minecraft.network.protocol.ping.ServerboundPingRequestPacket;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Issue 8: the parts the game hands its events to (jobs 7, 5, 19, 24, 28, 23 and the entity cache). */
class WiringTest {

    @Test
    void timePacketsASecondApartGiveAboutTwentyTps() throws InterruptedException {
        ClientPacketListener connection = GameTestSupport.joinedGame().getConnection();
        // Two time packets 20 game ticks and about 1000 ms apart give 20 ticks per second. The
        // pattern admits 18.0 to 19.9 and 20.0 to allow for sleep jitter.
        connection.handleSetTime(new ClientboundSetTimePacket(20, 20, true));
        Thread.sleep(1000);
        connection.handleSetTime(new ClientboundSetTimePacket(40, 40, true));

        StandInGame.chat("/va tps");
        String line = GameTestSupport.chatLines().getFirst();
        assertTrue(line.matches("\\[VampAddons] (1[89]\\.\\d|20\\.0) TPS"), line);
    }

    @Test
    void pongAnsweringThePingRequestGivesAPing() {
        ClientPacketListener connection = GameTestSupport.joinedGame().getConnection();
        StandInGame.chat("/va ping");
        // Before any pong has been handled, the ping reply reads as unavailable.
        assertEquals("[VampAddons] ping unavailable", GameTestSupport.chatLines().getFirst());

        // Forty ticks give the client time to send a ping request. Its time field is echoed in the
        // pong, so the round trip is now minus that time.
        StandInGame.tick(40);
        ServerboundPingRequestPacket ping = connection.sentPackets.stream()
                .filter(p -> p instanceof ServerboundPingRequestPacket).map(p -> (ServerboundPingRequestPacket) p).findFirst().orElseThrow();
        connection.handlePongResponse(new ClientboundPongResponsePacket(ping.time()));
        StandInGame.chat("/va ping");
        String line = GameTestSupport.chatLines().getFirst();
        assertTrue(line.matches("\\[VampAddons] \\d+ms"), line);
    }

    @Test
    void tpsIsTheMeanOfSamplesCappedAtTwentyAndAJoinClearsIt() throws InterruptedException {
        ClientPacketListener connection = GameTestSupport.joinedGame().getConnection();
        connection.handleSetTime(new ClientboundSetTimePacket(20, 20, true));
        Thread.sleep(100);
        // start is taken just before the second packet, so gap measures the interval up to the
        // third packet, including any sleep overshoot.
        long start = System.currentTimeMillis();
        connection.handleSetTime(new ClientboundSetTimePacket(40, 40, true)); // about 200, capped at 20
        Thread.sleep(1600);
        long gap = System.currentTimeMillis() - start;
        connection.handleSetTime(new ClientboundSetTimePacket(60, 60, true)); // about 12.5
        // First interval: 20 ticks in about 100 ms is about 200 TPS, capped to 20. Second
        // interval: 20 ticks in gap ms is 20000 / gap, about 12.5 for 1600 ms. The mean is (20 +
        // 12.5) / 2 = 16.25, within 0.1.
        assertEquals((20 + 20000.0 / (gap + 1)) / 2, TpsTracker.getTps(), 0.1);
        // Joining again clears the samples, so formatTps falls back to the unavailable text.
        GameTestSupport.joinedGame();
        assertEquals("tps unavailable", TpsTracker.formatTps());
    }

    @Test
    void pingFallsBackToTheTabListThenAveragesPongsAQuarterAtATimeAndSkipsOddOnes() {
        Minecraft mc = GameTestSupport.joinedGame();
        ClientPacketListener connection = mc.getConnection();
        PlayerInfo tab = connection.getPlayerInfo(mc.player.getUUID());
        // Tab latencies of 0 or 1 count as unknown and give -1. A larger value such as 87 is
        // reported as is until a pong arrives.
        tab.setLatency(1);
        assertEquals(-1, LatencyTracker.getPingMs(), "a tab latency of 0 or 1 is unknown");
        tab.setLatency(87);
        assertEquals(87, LatencyTracker.getPingMs());

        // Each pong carries its send time. Round trips of 100 then 200 ms give 100 * 0.75 + 200 *
        // 0.25 = 125, plus a few ms of elapsed time, hence the 125 to 130 bounds.
        connection.handlePongResponse(new ClientboundPongResponsePacket(Util.getMillis() - 100));
        connection.handlePongResponse(new ClientboundPongResponsePacket(Util.getMillis() - 200));
        int ms = LatencyTracker.getPingMs();
        assertTrue(ms >= 125 && ms <= 130, "a quarter of 200 on three quarters of 100: " + ms);
        // A 16000 ms round trip is over the 15 s limit, and a future send time gives a negative
        // round trip. Neither may change the mean.
        connection.handlePongResponse(new ClientboundPongResponsePacket(Util.getMillis() - 16_000));
        connection.handlePongResponse(new ClientboundPongResponsePacket(Util.getMillis() + 1_000));
        assertEquals(ms, LatencyTracker.getPingMs(), "pongs over 15 s old or from the future are skipped");
        GameTestSupport.joinedGame();
        assertEquals(-1, LatencyTracker.getPingMs());
    }

    @Test
    void openScreenBlocksCommandHotkeysUntilClosed() {
        Minecraft mc = GameTestSupport.joinedGame();
        // The hotkey binds K to "/warp hub". sentCommands holds commands without their slash, so
        // it is checked for "warp hub".
        NametagEspConfig.setCommandHotkeys(List.of(new CommandHotkeyEntry("Hub", "key.keyboard.k", true, "/warp hub")));
        try {
            mc.setScreen(new ContainerScreen(new ChestMenu(1), Component.literal("Chest")));
            assertTrue(ScreenOpenTracker.anyScreenOpen());
            // 75 is the GLFW code for K. While the chest screen is open, the press must not send
            // the command.
            tapKey(75); // K
            assertFalse(mc.getConnection().sentCommands.contains("warp hub"));

            // Escape closes the container screen, after which the same key sends the command.
            tapKey(GLFW.GLFW_KEY_ESCAPE);
            assertFalse(ScreenOpenTracker.anyScreenOpen());
            tapKey(75);
            assertTrue(mc.getConnection().sentCommands.contains("warp hub"));
        } finally {
            // Clearing the hotkeys keeps K from sending commands in later tests.
            NametagEspConfig.setCommandHotkeys(List.of());
        }
    }

    @Test
    void chatLineReachesHistoryFileOnAutosave() throws Exception {
        GameTestSupport.joinedGame();
        NametagEspConfig.setPersistentChatHistory(true);
        try {
            // nanoTime makes the line unique, so a history file left by an earlier run cannot
            // satisfy the check.
            String line = "history line " + System.nanoTime();
            GameTestSupport.serverChat(line);
            Path file = FabricLoader.getInstance().getConfigDir().resolve("vampaddons-chat-history.json");
            long until = System.currentTimeMillis() + 10_000L;
            // The file is only written on an autosave. The loop keeps ticking and polls every 50
            // ms for up to 10 seconds; the assert after it turns a timeout into a failure.
            while (!(Files.exists(file) && Files.readString(file).contains(line)) && System.currentTimeMillis() < until) {
                StandInGame.tick(1);
                Thread.sleep(50);
            }
            assertTrue(Files.readString(file).contains(line));
        } finally {
            NametagEspConfig.setPersistentChatHistory(false);
        }
    }

    @Test
    void mouseWheelMovesTheShownTooltipDownOrWithShiftSideways() {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setScrollableTooltips(true);
        ContainerScreen screen = new ContainerScreen(new ChestMenu(1), Component.literal("Chest"));
        ItemStack gem = new ItemStack(1);
        gem.set(DataComponents.CUSTOM_NAME, Component.literal("Gem"));
        screen.getMenu().slots.get(0).set(gem);
        mc.setScreen(screen);
        // The first frame's colour at the box's top-left corner serves as the marker for finding
        // the tooltip box again after each scroll.
        mc.mouseHandler.onMove(162, 134); // over slot 0: the tooltip's box starts at (171, 118)

        BufferedImage still = StandInGame.renderFrame().image();
        int fill = still.getRGB(171, 118);
        // A plain scroll step must move the box down with x unchanged. The same step with left
        // shift held must move it right.
        mc.mouseHandler.onScroll(0, 1);
        Point down = topLeft(StandInGame.renderFrame().image(), fill);
        StandInGame.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        mc.mouseHandler.onScroll(0, 1);
        StandInGame.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        Point sideways = topLeft(StandInGame.renderFrame().image(), fill);

        // A tooltip with a picture row, which the game creates anew each frame, scrolls as well.
        mc.setScreen(new Screen(Component.literal("Map")) {
            @Override
            public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                // The tooltip is drawn at the mouse position, which is still (162, 134). Its box
                // therefore starts at the same (171, 118) as the slot tooltip.
                graphics.tooltip(font, List.of(ClientTooltipComponent.create(Component.literal("Map").getVisualOrderText()),
                        new ClientTooltipComponent() {
                            public int getWidth(Font font) { return 16; }
                            public int getHeight(Font font) { return 16; }
                        }), mouseX, mouseY);
            }
        });
        BufferedImage picture = StandInGame.renderFrame().image();
        mc.mouseHandler.onScroll(0, 1);
        Point pictureDown = topLeft(StandInGame.renderFrame().image(), picture.getRGB(171, 118));
        mc.setScreen(null);

        // The asserts only read images captured earlier, so they can run after the screen is
        // closed.
        assertEquals(new Point(171, 118), topLeft(still, fill));
        assertTrue(down.y > 118 && down.x == 171, down.toString());
        assertTrue(sideways.x > 171, sideways.toString());
        assertEquals(new Point(171, 118), topLeft(picture, picture.getRGB(171, 118)));
        assertTrue(pictureDown.y > 118 && pictureDown.x == 171, pictureDown.toString());
    }

    @Test
    void customCrosshairReplacesTheGamesAndShowsInThirdPersonOnlyWhenAsked() {
        Minecraft mc = GameTestSupport.joinedGame();
        // (236, 135) lies on the game's white cross, left of the 480 by 270 frame's centre at
        // (240, 135).
        assertEquals(0xFFFFFFFF, GameTestSupport.crosshair().getRGB(236, 135)); // the game's cross
        NametagEspConfig.setCustomCrosshair(true);
        NametagEspConfig.setCrosshairStyleEnum(NametagEspConfig.CrosshairStyle.DOT);
        NametagEspConfig.setCrosshairChroma(false);
        NametagEspConfig.setCrosshairColor(0xFFFF0000);
        NametagEspConfig.setThirdPersonCrosshair(false);
        try {
            BufferedImage first = GameTestSupport.crosshair();
            assertEquals(0xFFFF0000, first.getRGB(240, 135));
            // With the custom dot in place the game's cross is not drawn, so its pixel reads 0.
            assertEquals(0, first.getRGB(236, 135));

            // In third person the custom crosshair draws nothing until
            // setThirdPersonCrosshair(true) is called.
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            assertEquals(0, GameTestSupport.crosshair().getRGB(240, 135));
            NametagEspConfig.setThirdPersonCrosshair(true);
            assertEquals(0xFFFF0000, GameTestSupport.crosshair().getRGB(240, 135));
        } finally {
            // Restoring first person and turning the custom crosshair off returns later crosshair
            // checks to the game's default.
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            NametagEspConfig.setCustomCrosshair(false);
        }
    }

    @Test
    void tradeScreenShowsBothTotalsAboveTheContainer() {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setTradeValueOverlay(true);
        NametagEspConfig.setAhLowestBin(true);
        try {
            // The title, with "You" and "Them" spread apart, marks this container as a trade. Slot
            // 0 holds an item whose lore reads "Lump-sum amount" and "1,000 Coins".
            ContainerScreen trade = new ContainerScreen(new ChestMenu(4), Component.literal("You                  Them"));
            ItemStack coins = new ItemStack(1);
            coins.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Lump-sum amount"), Component.literal("1,000 Coins"))));
            trade.getMenu().slots.get(0).set(coins);
            mc.setScreen(trade);
            BufferedImage image = StandInGame.renderFrame().image();
            mc.setScreen(null);

            // The panel spans x 152..328 from y 87; both totals sit on the row 22 px above it.
            assertTrue(GameTestSupport.pixels(image, 0, 65, 152, 74, 0xFF55FF55) > 0, "your total, green, left of the panel");
            assertTrue(GameTestSupport.pixels(image, 328, 65, 480, 74, 0xFF55FFFF) > 0, "their total, aqua, right of the panel");
        } finally {
            NametagEspConfig.setTradeValueOverlay(false);
            NametagEspConfig.setAhLowestBin(false);
        }
    }

    @Test
    void joinAndDisconnectDropTheCachedNearbyEntities() throws InterruptedException {
        Minecraft mc = GameTestSupport.joinedGame();
        // JOIN and DISCONNECT are each fired through their Fabric invokers after the same setup. A
        // bat spawned at (2, 0, 0) is cached, removed, and still seen in the stale cache. The
        // event must then drop it.
        List<Runnable> events = List.of(
                () -> ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.getConnection(), new PacketSender() {
                }, mc),
                () -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc));
        for (Runnable event : events) {
            Entity bat = StandInGame.spawn(EntityType.BAT, 2, 0, 0, Component.literal("Bat"));
            Thread.sleep(60); // past the 50 ms the cache is kept
            assertTrue(NearbyEntityCache.getEntities(mc).contains(bat));
            // Right after the cache refresh, the removed bat is still listed because of the 50 ms
            // hold. Its absence after the event can therefore come only from the event.
            mc.level.removeEntity(bat);
            assertTrue(NearbyEntityCache.getEntities(mc).contains(bat)); // kept for 50 ms
            event.run();
            assertFalse(NearbyEntityCache.getEntities(mc).contains(bat));
        }
    }

    /**
     * The key is held for one tick and followed by one more tick after release, so per-tick
     * handlers see both the press and the release.
     */
    private static void tapKey(int key) {
        StandInGame.pressKey(key);
        StandInGame.tick(1);
        StandInGame.releaseKey(key);
        StandInGame.tick(1);
    }

    /** The smallest x and the smallest y among the pixels of the given colour. */
    private static Point topLeft(BufferedImage image, int argb) {
        // Both axes start at Integer.MAX_VALUE, so a colour missing from the image yields
        // (MAX_VALUE, MAX_VALUE), which fails every position assert. x and y are minimised
        // separately, so the result need not be a pixel of that colour.
        Point p = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == argb) p.setLocation(Math.min(p.x, x), Math.min(p.y, y));
            }
        }
        return p;
    }
}
