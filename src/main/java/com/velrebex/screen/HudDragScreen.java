/*
 * Lets the user reposition three HUD elements by dragging outline boxes drawn at their configured
 * positions, which are stored as fractions of the screen size. A click picks the box under the
 * pointer, each drag event writes the pointer's clamped fractional position to the config, and a
 * release clears the choice. While the screen is open a static flag on WarningHudRenderer is set;
 * removal clears it and saves the config.
 */
package com.velrebex.screen;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.render.PerfHudRenderer;
import com.velrebex.render.WarningHudRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Drag Ichor, Killer Spring and performance HUD positions. */
public final class HudDragScreen extends Screen {
    private static final int BOX_HALF_WIDTH = 70;
    private static final int LINE_HEIGHT = 12;
    private static final int PERF_PAD = 4;

    private final Screen parent;
    /**
     * Box being dragged, or -1 for none; set by a click on a box and cleared by any release.
     */
    private int dragTarget = -1; // 0 = ichor, 1 = spring, 2 = performance

    public HudDragScreen(Screen parent) {
        super(Component.translatable("screen.riftthraller.hud_drag.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Set on every init, including re-inits after a resize; removed() clears it.
        WarningHudRenderer.hudDragOpen = true;
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 75, height - 28, 150, 20)
                .build());
    }

    @Override
    public void removed() {
        WarningHudRenderer.hudDragOpen = false;
        // Saves once when the screen goes away rather than on each drag event.
        NametagEspConfig.save();
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Bounds as {left, top, right, bottom}: 140 pixels wide centred on the anchor, from 6 above it
     * to one text line plus 6 below. Example: X fraction 0.5 on a 400-wide screen gives anchor
     * 200, left 130, right 270.
     */
    private int[] ichorBox() {
        int ax = (int) (NametagEspConfig.getIchorHudX() * width);
        int ay = (int) (NametagEspConfig.getIchorHudY() * height);
        return new int[]{ax - BOX_HALF_WIDTH, ay - 6, ax + BOX_HALF_WIDTH, ay + LINE_HEIGHT + 6};
    }

    private int[] springBox() {
        int ax = (int) (NametagEspConfig.getKillerSpringHudX() * width);
        int ay = (int) (NametagEspConfig.getKillerSpringHudY() * height);
        return new int[]{ax - BOX_HALF_WIDTH, ay - 6, ax + BOX_HALF_WIDTH, ay + LINE_HEIGHT + 6};
    }

    /**
     * Measures the performance line with fixed sample strings at the configured scale; here the
     * anchor is the top-left corner rather than the centre, with 4 pixels of padding all round.
     */
    private int[] perfBox() {
        String tps = "20.0";
        String fps = "600";
        String ping = "100ms";
        float scale = (float) NametagEspConfig.getPerfHudScale();
        int w = PerfHudRenderer.measureWidth(font, tps, fps, ping, scale);
        int h = PerfHudRenderer.measureHeight(scale);
        int ax = (int) (NametagEspConfig.getPerfHudX() * width);
        int ay = (int) (NametagEspConfig.getPerfHudY() * height);
        return new int[]{ax - PERF_PAD, ay - PERF_PAD, ax + w + PERF_PAD, ay + h + PERF_PAD};
    }

    /**
     * Inclusive on all four edges.
     */
    private static boolean inBox(int[] box, double mx, double my) {
        return mx >= box[0] && mx <= box[2] && my >= box[1] && my <= box[3];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the boxes and previews appear over them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.hud_drag.hint"), width / 2, 10, 0xFFFFFFFF);

        int[] ib = ichorBox();
        drawBox(graphics, ib, dragTarget == 0);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.hud_drag.ichor"),
                (ib[0] + ib[2]) / 2, ib[1] - LINE_HEIGHT, 0xFFCCCCCC);
        // Fixed sample text previews placement only; it is not read from game state.
        graphics.centeredText(font, Component.literal("ICHOR 12.3s"), (ib[0] + ib[2]) / 2, ib[1] + 6, 0xFFAA0000);

        int[] sb = springBox();
        drawBox(graphics, sb, dragTarget == 1);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.hud_drag.killer_spring"),
                (sb[0] + sb[2]) / 2, sb[1] - LINE_HEIGHT, 0xFFCCCCCC);
        graphics.centeredText(font, Component.literal("SPRING 5.0s"), (sb[0] + sb[2]) / 2, sb[1] + 6, 0xFF00FF00);

        int[] pb = perfBox();
        drawBox(graphics, pb, dragTarget == 2);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.hud_drag.perf"),
                (pb[0] + pb[2]) / 2, pb[1] - LINE_HEIGHT, 0xFFCCCCCC);
        // Previews with the real renderer at the unpadded anchor; OR-ing 0xFF000000 forces the
        // colour fully opaque.
        PerfHudRenderer.drawLine(graphics, font,
                (float) (NametagEspConfig.getPerfHudX() * width),
                (float) (NametagEspConfig.getPerfHudY() * height),
                "20.0", "600", "100ms",
                NametagEspConfig.getPerfHudColor() | 0xFF000000,
                (float) NametagEspConfig.getPerfHudScale());
    }

    private static void drawBox(GuiGraphicsExtractor graphics, int[] box, boolean active) {
        int color = active ? 0xFFFFFFFF : 0xFFAAAAAA;
        graphics.outline(box[0], box[1], box[2] - box[0], box[3] - box[1], color);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeat) {
        double mx = event.x();
        double my = event.y();
        // The performance box is tested first, so it wins where boxes overlap, then ichor, then
        // spring.
        if (inBox(perfBox(), mx, my)) {
            dragTarget = 2;
            return true;
        }
        if (inBox(ichorBox(), mx, my)) {
            dragTarget = 0;
            return true;
        }
        if (inBox(springBox(), mx, my)) {
            dragTarget = 1;
            return true;
        }
        return super.mouseClicked(event, repeat);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // The pointer becomes the anchor directly, so the element jumps to the cursor rather than
        // keeping the grab offset; a drag at x 300 on a 400-wide screen stores 0.75.
        if (dragTarget == 0) {
            NametagEspConfig.setIchorHudPos(clamp01(event.x() / width), clamp01(event.y() / height));
            return true;
        }
        if (dragTarget == 1) {
            NametagEspConfig.setKillerSpringHudPos(clamp01(event.x() / width), clamp01(event.y() / height));
            return true;
        }
        if (dragTarget == 2) {
            NametagEspConfig.setPerfHudPos(clamp01(event.x() / width), clamp01(event.y() / height));
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared before delegating, so a release anywhere ends the drag.
        dragTarget = -1;
        return super.mouseReleased(event);
    }

    /**
     * Keeps stored fractions inside [0, 1] when the pointer moves past a screen edge.
     */
    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
