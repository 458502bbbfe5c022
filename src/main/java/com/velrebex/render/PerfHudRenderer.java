package com.velrebex.render;

import com.velrebex.chat.LatencyTracker;
import com.velrebex.chat.TpsTracker;
import com.velrebex.config.NametagEspConfig;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * HUD overlay showing TPS, FPS and Ping together on one line, rendered uniformly.
 */
public final class PerfHudRenderer {
    private static final int VALUE_COLOR = 0xFFFFFFFF;
    private static final int SHADOW = 0x99000000;
    private static final int GAP = 6; // gap between entries

    /** How often the TPS/Ping values are refreshed. */
    private static final long SLOW_REFRESH_NS = 200_000_000L;
    private static final Component LABEL_TPS = Component.literal("TPS: ");
    private static final Component LABEL_FPS = Component.literal("FPS: ");
    private static final Component LABEL_PING = Component.literal("Ping: ");

    /** Last-seen raw values, for change detection when assembling render components. */
    private static long lastSlowRefreshNs;
    private static String cachedTps = "--.-";
    private static String cachedPing = "--ms";
    private static int cachedFps = -1;

    /** Prebuilt value components, reused every frame; rebuilt only when their value changes. */
    private static Component tpsValue = Component.literal(cachedTps);
    private static Component fpsValue = Component.literal("0");
    private static Component pingValue = Component.literal(cachedPing);

    private PerfHudRenderer() {
    }

    public static void register() {
        Identifier id = Identifier.fromNamespaceAndPath("vampaddons", "perf_hud");
        HudElementRegistry.addLast(id, PerfHudRenderer::renderHud);
    }

    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        try {
            if (!NametagEspConfig.isPerfHudEnabled()) return;
            if (WarningHudRenderer.hudDragOpen) return;

            Minecraft client = Minecraft.getInstance();
            if (client == null || client.level == null || client.player == null) return;

            // 0..1 fractions -> pixels (guiWidth/guiHeight are the scaled GUI size).
            refreshCaches(client);
            drawLine(graphics, client.font,
                    (float) (NametagEspConfig.getPerfHudX() * graphics.guiWidth()),
                    (float) (NametagEspConfig.getPerfHudY() * graphics.guiHeight()),
                    cachedTps, liveFps(client), cachedPing,
                    (NametagEspConfig.getPerfHudColor() & 0x00FFFFFF) | 0xFF000000,
                    (float) NametagEspConfig.getPerfHudScale());
        } catch (Exception ignored) {
            // never let HUD rendering crash the game
        }
    }

    /** Refreshes the cached value components: TPS/Ping from the slow tick, FPS every
     *  frame. Only rebuilds a component when its value changed, so steady frames allocate nothing. */
    private static void refreshCaches(Minecraft client) {
        long now = System.nanoTime();
        if (now - lastSlowRefreshNs >= SLOW_REFRESH_NS) {
            lastSlowRefreshNs = now;
            String tps = formatTps();
            if (!tps.equals(cachedTps)) {
                cachedTps = tps;
                tpsValue = Component.literal(tps);
            }
            String ping = formatPing();
            if (!ping.equals(cachedPing)) {
                cachedPing = ping;
                pingValue = Component.literal(ping);
            }
        }
        int fps = client != null ? client.getFps() : 0;
        if (fps != cachedFps) {
            cachedFps = fps;
            fpsValue = Component.literal(String.valueOf(fps));
        }
    }

    public static String liveTps() {
        return formatTps();
    }

    public static String liveFps(Minecraft client) {
        return String.valueOf(client != null ? client.getFps() : 0);
    }

    public static String livePing() {
        return formatPing();
    }

    private static String formatTps() {
        double tps = TpsTracker.getTps();
        return tps < 0 ? "--.-" : String.format(Locale.ROOT, "%.1f", tps);
    }

    private static String formatPing() {
        int ms = LatencyTracker.getPingMs();
        return ms < 0 ? "--ms" : ms + "ms";
    }

    /**
     * Draws the line. {@code labelArgb} colors the "TPS:/FPS:/Ping:" labels; values are white.
     * {@code scale} multiplies the whole line (0.5..3.0).
     */
    public static void drawLine(GuiGraphicsExtractor graphics, Font font, float x, float y, String tps, String fps, String ping,
                                int labelArgb, float scale) {
        // Swap in fresh components only for values that actually changed, so live FPS
        // still updates without allocating on steady frames.
        if (!tps.equals(cachedTps)) {
            cachedTps = tps;
            tpsValue = Component.literal(tps);
        }
        if (!fps.equals(String.valueOf(cachedFps))) {
            try {
                cachedFps = Integer.parseInt(fps);
            } catch (NumberFormatException ignored) {
                cachedFps = -1;
            }
            fpsValue = Component.literal(fps);
        }
        if (!ping.equals(cachedPing)) {
            cachedPing = ping;
            pingValue = Component.literal(ping);
        }

        float s = Math.max(0.5f, Math.min(3.0f, scale));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(s, s);
        // Uniform rendering: same 0xFFFFFFFF value color for all entries.
        int lx = 0;
        lx = drawPair(graphics, font, lx, 0, LABEL_TPS, tpsValue, labelArgb);
        lx += GAP;
        lx = drawPair(graphics, font, lx, 0, LABEL_FPS, fpsValue, labelArgb);
        lx += GAP;
        drawPair(graphics, font, lx, 0, LABEL_PING, pingValue, labelArgb);
        graphics.pose().popMatrix();
    }

    /** Width of the line in screen pixels at the given scale (label+space+value + gaps), for drag-drop bounds. */
    public static int measureWidth(Font font, String tps, String fps, String ping, float scale) {
        float s = Math.max(0.5f, Math.min(3.0f, scale));
        int w = font.width("TPS: " + tps) + GAP + font.width("FPS: " + fps) + GAP + font.width("Ping: " + ping);
        return Math.round(w * s);
    }

    /** Height of the line in screen pixels at the given scale (GUI text is 9px tall), for drag-drop bounds. */
    public static int measureHeight(float scale) {
        float s = Math.max(0.5f, Math.min(3.0f, scale));
        return Math.round(9 * s);
    }

    private static int drawPair(GuiGraphicsExtractor g, Font font, int x, int y, Component label, Component value, int labelArgb) {
        g.text(font, label, x + 1, y + 1, SHADOW, false);
        g.text(font, label, x, y, labelArgb, false);
        x += font.width(label);
        g.text(font, value, x + 1, y + 1, SHADOW, false);
        g.text(font, value, x, y, VALUE_COLOR, false);
        x += font.width(value);
        return x;
    }
}
