/*
 * Keeps one shared, eased two-axis scroll offset for the tooltip currently being drawn. Each
 * render call stamps the time, compares a text-and-class fingerprint of the components and zeroes
 * every offset when it changes, then moves the current offset part way toward the target. Wheel
 * input shifts the target by a fixed step, but only shortly after a render. Renderers read the
 * floored current offset.
 */
package com.velrebex.tooltip;

import com.velrebex.mixin.client.ClientTextTooltipAccessor;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class TooltipScrollTracker {

    private static final int SCROLL_STEP = 12;
    /**
     * Each render closes 35% of the remaining gap: a target of 12 from 0 gives 4.2, then 6.93.
     */
    private static final double SMOOTH = 0.35;
    private static final long RELOCK_MS = 120L;

    private static double targetX;
    private static double targetY;
    private static double currentX;
    private static double currentY;
    private static long lastRenderAt;
    private static String fingerprint = "";

    private TooltipScrollTracker() { }

    public static void onTooltipRender(List<ClientTooltipComponent> components) {
        lastRenderAt = System.currentTimeMillis();

        String fp = fingerprint(components);
        // A different tooltip starts unscrolled because the reset runs before this frame's easing
        // step.
        if (!fp.equals(fingerprint)) {
            fingerprint = fp;
            reset();
        }

        currentX += (targetX - currentX) * SMOOTH;
        currentY += (targetY - currentY) * SMOOTH;
    }

    /**
     * Flooring rounds toward negative infinity, so 4.2 gives 4 but -4.2 gives -5.
     */
    public static int xOffset() { return Mth.floor(currentX); }
    public static int yOffset() { return Mth.floor(currentY); }

    public static void scrollVertical(double wheel) {
        if (locked()) return;
        // Only the sign of the wheel value matters; zero changes nothing.
        if (wheel > 0) targetY += SCROLL_STEP;
        else if (wheel < 0) targetY -= SCROLL_STEP;
    }

    public static void scrollHorizontal(double wheel) {
        if (locked()) return;
        if (wheel > 0) targetX += SCROLL_STEP;
        else if (wheel < 0) targetX -= SCROLL_STEP;
    }

    public static void reset() {
        targetX = targetY = currentX = currentY = 0;
    }

    // Scrolling is only accepted while a tooltip was rendered within the last RELOCK_MS.
    private static boolean locked() {
        // Before any render lastRenderAt is 0, so input is ignored.
        return System.currentTimeMillis() - lastRenderAt > RELOCK_MS;
    }

    private static String fingerprint(List<ClientTooltipComponent> components) {
        if (components == null || components.isEmpty()) return "";
        var sb = new StringBuilder(components.size() * 16);
        for (ClientTooltipComponent c : components) {
            sb.append(c.getClass().getSimpleName()).append(':');
            // Non-text components are keyed by their class alone: the game creates them anew on
            // every render, so their identity would reset scrolling each frame.
            if (c instanceof ClientTextTooltip text) {
                FormattedCharSequence seq = ((ClientTextTooltipAccessor) text).riftthraller$getText();
                // Returning true keeps the visit going, so every code point is appended.
                seq.accept((i, style, cp) -> {
                    sb.appendCodePoint(cp);
                    return true;
                });
            }
            sb.append('|');
        }
        return sb.toString();
    }
}
