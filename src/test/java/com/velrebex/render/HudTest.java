/*
 * Reads rendered frames to check where and in which colours the performance HUD draws TPS, FPS and
 * ping, how the HUD positions screen moves and clamps the timer and perf HUD positions and saves
 * them on close, and how the custom crosshair draws each style, colour, chroma and scale. quietHud
 * runs before each test: it turns warnings off, turns the perf HUD on at scale 1 in the label
 * colour and switches to first person. defaultHud puts warnings back on and the perf HUD and
 * crosshair off. assertDrawn compares frame pixels with a reference drawing of the same text, and
 * hudPixels counts the pixels of the HUD step alone.
 */
package com.velrebex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.config.NametagEspConfig.CrosshairStyle;
import com.velrebex.screen.HudDragScreen;
import com.velrebex.standin.StandInGame;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 6, 7 and 28: HUD positions, the performance HUD and the custom crosshair, read off rendered frames. */
class HudTest {
    /**
     * The opaque form of the 0x55FFFF perf HUD colour set in quietHud. Labels are drawn in it, and
     * the values in WHITE.
     */
    private static final int LABEL = 0xFF55FFFF;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * The config file in the loader's config directory. The drag test reads it after the positions
     * screen closes.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("vampaddons.json");

    private Minecraft mc;

    @BeforeEach
    void quietHud() {
        mc = GameTestSupport.joinedGame();
        NametagEspConfig.setWarningsEnabled(false);
        NametagEspConfig.setPerfHudEnabled(true);
        NametagEspConfig.setPerfHudColor(0x55FFFF);
        NametagEspConfig.setPerfHudScale(1.0);
        NametagEspConfig.setCustomCrosshair(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    @AfterEach
    void defaultHud() {
        NametagEspConfig.setWarningsEnabled(true);
        NametagEspConfig.setPerfHudEnabled(false);
        NametagEspConfig.setCustomCrosshair(false);
    }

    /** Every pixel the painter gives the text at (x, y) has the colour in the frame. */
    private static void assertDrawn(BufferedImage frame, int x, int y, String text, int argb) {
        // The text is drawn, without shadow, into a blank image of the frame's size, and only
        // pixels the reference painted (alpha not zero) are checked in the frame. The window runs
        // from two rows above y to eleven rows below it, and 6 px per character plus 2 across,
        // clipped to the frame.
        GuiGraphicsExtractor ref = new GuiGraphicsExtractor(frame.getWidth(), frame.getHeight());
        ref.text(new Font(), Component.literal(text), x, y, argb, false);
        int pixels = 0;
        for (int py = Math.max(0, y - 2); py < Math.min(frame.getHeight(), y + 12); py++) {
            for (int px = x; px < Math.min(frame.getWidth(), x + 6 * text.length() + 2); px++) {
                if (ref.image().getRGB(px, py) >>> 24 == 0) continue;
                pixels++;
                assertEquals(Integer.toHexString(argb), Integer.toHexString(frame.getRGB(px, py)), text + " at " + px + "," + py);
            }
        }
        // Requiring at least one checked pixel keeps text that falls outside the window or the
        // frame from passing with nothing compared.
        assertTrue(pixels > 0, text);
    }

    /**
     * Left button (0) pressed at the start point and released at the end point, in screen pixels.
     */
    private static void drag(double fromX, double fromY, double toX, double toY) {
        MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        mouse.onMove(fromX, fromY);
        mouse.onButton(0, GLFW.GLFW_PRESS, 0);
        mouse.onMove(toX, toY);
        mouse.onButton(0, GLFW.GLFW_RELEASE, 0);
    }

    @Test
    void perfHudDrawsTpsFpsAndPingOnOneLineOnlyWhileOnAndNotBeingPlaced() throws InterruptedException {
        // On the 480x270 frame this puts the HUD at 0.25*480 = 120 and 0.2*270 = 54, where the
        // assertions below look.
        NametagEspConfig.setPerfHudPos(0.25, 0.2);
        // Two time updates 20 game ticks apart, which the HUD shows as 20.0 TPS.
        mc.getConnection().handleSetTime(new ClientboundSetTimePacket(20, 20, true));
        mc.getConnection().handleSetTime(new ClientboundSetTimePacket(40, 40, true));
        mc.getConnection().getPlayerInfo(mc.player.getUUID()).setLatency(87);
        Thread.sleep(210); // TPS and ping are read five times a second

        BufferedImage frame = StandInGame.renderFrame().image();
        String fps = String.valueOf(mc.getFps());
        // At 6 px per character each value starts right after its label, and a 6 px gap follows
        // each value: 120 + 30 for "TPS: " is 150, then 150 + 24 for "20.0" + 6 is 180.
        assertDrawn(frame, 120, 54, "TPS: ", LABEL);
        assertDrawn(frame, 150, 54, "20.0", WHITE);
        assertDrawn(frame, 180, 54, "FPS: ", LABEL);
        assertDrawn(frame, 210, 54, fps, WHITE);
        // The FPS width varies, so ping is placed from it. For an FPS of 60 it sits at 210 + 12 +
        // 6 = 228.
        int ping = 210 + 6 * fps.length() + 6;
        assertDrawn(frame, ping, 54, "Ping: ", LABEL);
        assertDrawn(frame, ping + 36, 54, "87ms", WHITE);

        // While the positions screen is open the HUD step draws no label pixels. They come back
        // once it closes, and go away again when the perf HUD is turned off.
        mc.setScreen(new HudDragScreen(null));
        assertEquals(0, hudPixels(LABEL), "the positions screen draws its own preview instead");
        mc.setScreen(null);
        assertTrue(hudPixels(LABEL) > 0);
        NametagEspConfig.setPerfHudEnabled(false);
        assertEquals(0, hudPixels(LABEL));
    }

    /** Pixels of the colour that the game's HUD step alone draws, without the open screen. */
    private int hudPixels(int argb) {
        // Only the HUD render step is drawn, into a fresh 480x270 image, so an open screen adds
        // nothing to the count.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        mc.gui.render(graphics, DeltaTracker.ONE);
        return GameTestSupport.pixels(graphics.image(), 0, 0, 480, 270, argb);
    }

    @Test
    void draggingMovesTheTimersAndThePerfHudClampedToTheScreenAndClosingSaves() throws Exception {
        NametagEspConfig.setIchorHudPos(0.5, 0.2);
        NametagEspConfig.setKillerSpringHudPos(0.5, 0.5);
        NametagEspConfig.setPerfHudPos(0.05, 0.85);
        mc.setScreen(new HudDragScreen(null));

        // Each drag grabs near a HUD's current spot, for example the ichor timer at 0.5*480 = 240
        // and 0.2*270 = 54. The release point becomes the new position: 96/480 = 0.2 and 108/270 =
        // 0.4, 384/480 = 0.8 and 216/270 = 0.8, 300/480 = 0.625 and 27/270 = 0.1.
        drag(240, 60, 96, 108);
        drag(240, 140, 384, 216);
        drag(30, 235, 300, 27);
        assertEquals(0.2, NametagEspConfig.getIchorHudX(), 1e-9);
        assertEquals(0.4, NametagEspConfig.getIchorHudY(), 1e-9);
        assertEquals(0.8, NametagEspConfig.getKillerSpringHudX(), 1e-9);
        assertEquals(0.8, NametagEspConfig.getKillerSpringHudY(), 1e-9);
        assertEquals(0.625, NametagEspConfig.getPerfHudX(), 1e-9);
        assertEquals(0.1, NametagEspConfig.getPerfHudY(), 1e-9);

        // Escape closes the screen. The saved JSON then holds the new perfHudX.
        StandInGame.pressKey(GLFW.GLFW_KEY_ESCAPE);
        StandInGame.releaseKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(Files.readString(FILE).contains("\"perfHudX\": 0.625"), "saved on close");
        // After closing, the perf HUD text starts at the new position, 300 and 27.
        assertDrawn(StandInGame.renderFrame().image(), 300, 27, "TPS: ", LABEL);

        mc.setScreen(new HudDragScreen(null));
        // The ichor timer, now at 96 and 108, is dropped past the left and bottom edges. The
        // fractions clamp to 0.0 and 1.0.
        drag(100, 110, -50, 400);
        assertEquals(0.0, NametagEspConfig.getIchorHudX());
        assertEquals(1.0, NametagEspConfig.getIchorHudY());
        mc.setScreen(null);
    }

    /** The crosshair as the game's HUD draws it, on a blank frame (titles of other tests left out). */
    @Test
    void crosshairStylesColourChromaAndScale() {
        NametagEspConfig.setCustomCrosshair(true);
        NametagEspConfig.setCrosshairChroma(false);
        NametagEspConfig.setCrosshairColor(0xFF00FF00);
        NametagEspConfig.setCrosshairScale(1.0);

        NametagEspConfig.setCrosshairStyleEnum(CrosshairStyle.CIRCLE);
        BufferedImage circle = GameTestSupport.crosshair();
        // At scale 1 the circle's centre at 240,135 is empty, its ring reaches x = 245 in the set
        // colour, and a black outline pixel follows at 246.
        assertEquals(List.of(0, 0xFF00FF00, 0xFF000000), List.of(circle.getRGB(240, 135), circle.getRGB(245, 135), circle.getRGB(246, 135)));

        NametagEspConfig.setCrosshairStyleEnum(CrosshairStyle.CROSS);
        BufferedImage small = GameTestSupport.crosshair();
        // The cross also leaves the centre empty, colours out to 245 with black at 246, and draws
        // nothing by 250.
        assertEquals(List.of(0, 0xFF00FF00, 0xFF000000, 0), List.of(small.getRGB(240, 135), small.getRGB(245, 135),
                small.getRGB(246, 135), small.getRGB(250, 135)), "arm of 6 px, outlined");
        NametagEspConfig.setCrosshairScale(2.0);
        BufferedImage big = GameTestSupport.crosshair();
        // At scale 2 the arm still has colour at 251 and ends before 252, and 246 is coloured,
        // with no black outline.
        assertEquals(List.of(0xFF00FF00, 0xFF00FF00, 0), List.of(big.getRGB(246, 135), big.getRGB(251, 135), big.getRGB(252, 135)),
                "arm of 12 px, no outline");

        // A grey set colour with chroma on shows whether chroma replaces it. The pixel must be
        // opaque, have a brightest channel of 255 and a dimmest of 13 or less, which the grey
        // cannot meet.
        NametagEspConfig.setCrosshairColor(0xFF808080);
        NametagEspConfig.setCrosshairChroma(true);
        int chroma = GameTestSupport.crosshair().getRGB(246, 135);
        int max = Math.max(chroma >> 16 & 0xFF, Math.max(chroma >> 8 & 0xFF, chroma & 0xFF));
        int min = Math.min(chroma >> 16 & 0xFF, Math.min(chroma >> 8 & 0xFF, chroma & 0xFF));
        assertEquals(List.of(0xFF, 255), List.of(chroma >>> 24, max), Integer.toHexString(chroma));
        assertTrue(min <= 13, "a saturated hue instead of the set grey: " + Integer.toHexString(chroma));
    }
}
