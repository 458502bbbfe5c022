/*
 * Holds the colour palette and the drawing helpers shared by the crimson-styled settings screens.
 * Calling sync() reads the configured GUI style and rewrites the public colour fields in one pass.
 * Every paint method reads those fields when it is called, so a screen repainted after sync()
 * picks up the new palette without further wiring. Some helpers also branch on the current style:
 * the VAMP style draws a cropped background texture, spiked corners and extra corner brackets,
 * while SIMPLIFIED draws plain fills and outlines.
 */
package com.velrebex.screen.crimson;

import com.velrebex.config.NametagEspConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;

public final class CrimsonTheme {
    /**
     * Background texture drawn only by the VAMP window path; its UVs are cropped against
     * VAMP_V2_BG_ASPECT so it is never stretched.
     */
    private static final Identifier VAMP_V2_BG = Identifier.fromNamespaceAndPath(
            "riftthraller", "textures/gui/vamp_v2_bg.png"
    );
    /**
     * Width-to-height ratio that the crop math in paintVampV2WindowBackground treats as the
     * texture's own ratio.
     */
    private static final float VAMP_V2_BG_ASPECT = 1.5294118F;
    /**
     * Translucent ARGB wash drawn over the background texture, with alpha in the top byte as in
     * every colour here.
     */
    private static final int VAMP_V2_SCRIM = 0x780A0614;

    /**
     * These palette fields are deliberately non-final, because each apply method overwrites all of
     * them. Their initial values match applyVamp, and they stay that way until sync() first runs.
     */
    public static int BG = 0xCC080606;
    public static int WINDOW = 0xFF0E0A0A;
    public static int WINDOW_INNER = 0xFF121010;
    public static int PANEL = 0xFF100E0E;
    public static int PANEL_BORDER = 0xFF3A2424;

    public static int FRAME = 0xFFB33A3A;
    public static int FRAME_DIM = 0xFF6E2828;
    public static int FLOURISH = 0xFFC44848;

    public static int ROW = 0xFF161414;
    public static int ROW_HOVER = 0xFF1E1818;
    public static int ROW_SELECTED = 0xFF221818;
    public static int ROW_BORDER = 0xFF2A2222;
    public static int ROW_BORDER_HOVER = 0xFF6E3030;

    public static int SIDEBAR = 0xFF0C0A0A;
    public static int SIDEBAR_BTN = 0xFF141010;
    public static int SIDEBAR_BTN_HOVER = 0xFF1C1414;
    public static int SIDEBAR_SELECTED = 0xFF1E1212;
    public static int SIDEBAR_BORDER = 0xFF3A2828;
    public static int SIDEBAR_BORDER_SEL = 0xFFD04040;

    public static int ACCENT = 0xFFB33A3A;
    public static int ACCENT_SOFT = 0xFF8B3030;
    public static int ACCENT_DIM = 0x66B33A3A;
    public static int ACCENT_BRIGHT = 0xFFD04848;
    public static int TAB_UNDERLINE = 0xFFB33A3A;

    public static int TEXT = 0xFFE8E0E0;
    public static int TEXT_DIM = 0xFF9A8A8A;
    public static int TEXT_ACCENT = 0xFFB33A3A;

    public static int TOGGLE_OFF = 0xFF3A3030;
    public static int TOGGLE_ON = 0xFFB33A3A;

    public static int BUTTON = 0xFF1A1414;
    public static int BUTTON_HOVER = 0xFF2A1C1C;
    public static int BUTTON_PRIMARY = 0xFF8B2828;
    public static int BUTTON_PRIMARY_HOVER = 0xFFA83434;

    public static int SAVE_FILL = 0xFF3D1A1A;
    public static int SAVE_FILL_HOVER = 0xFF4A2222;
    public static int SAVE_BORDER = 0xFF8B4A4A;
    public static int SAVE_BORDER_HOVER = 0xFFA06060;
    public static int SAVE_TEXT = 0xFFC0C0C0;

    /**
     * Final, so no palette switch changes these three colours.
     */
    public static final int BLOOD_DROP = 0xFF8B0000;
    public static final int BLOOD_DROP_SHADE = 0xFF5C0000;
    public static final int BLOOD_DROP_HIGHLIGHT = 0xFFB22222;

    /**
     * Style last read by sync(). Every style-dependent branch in the paint helpers reads this
     * field, not the config.
     */
    private static NametagEspConfig.GuiStyle style = NametagEspConfig.GuiStyle.VAMP;
    /**
     * Accent as a bare 24-bit RGB value with no alpha, the form TextColor.fromRgb takes. Each
     * apply method keeps it in step with ACCENT.
     */
    private static int accentRgb = 0xB33A3A;

    private CrimsonTheme() {}

    /**
     * Must run before painting to load the palette that matches the config. Only SIMPLIFIED gets
     * the grey palette; VAMP and any other style value fall through to applyVampV2.
     */
    public static void sync() {
        style = NametagEspConfig.getGuiStyle();
        if (style == NametagEspConfig.GuiStyle.SIMPLIFIED) {
            applySimplified();
        } else {
            applyVampV2();
        }
    }

    public static NametagEspConfig.GuiStyle style() {
        return style;
    }

    public static boolean isSimplified() {
        return style == NametagEspConfig.GuiStyle.SIMPLIFIED;
    }

    public static boolean isVampV2() {
        return style == NametagEspConfig.GuiStyle.VAMP;
    }

    /**
     * True for every style except SIMPLIFIED, so it is not simply the inverse of isVampV2 if more
     * styles exist.
     */
    public static boolean showIcons() {
        return style != NametagEspConfig.GuiStyle.SIMPLIFIED;
    }

    /**
     * Restores exactly the field initializer values, including accentRgb.
     */
    private static void applyVamp() {
        BG = 0xCC080606;
        WINDOW = 0xFF0E0A0A;
        WINDOW_INNER = 0xFF121010;
        PANEL = 0xFF100E0E;
        PANEL_BORDER = 0xFF3A2424;

        FRAME = 0xFFB33A3A;
        FRAME_DIM = 0xFF6E2828;
        FLOURISH = 0xFFC44848;

        ROW = 0xFF161414;
        ROW_HOVER = 0xFF1E1818;
        ROW_SELECTED = 0xFF221818;
        ROW_BORDER = 0xFF2A2222;
        ROW_BORDER_HOVER = 0xFF6E3030;

        SIDEBAR = 0xFF0C0A0A;
        SIDEBAR_BTN = 0xFF141010;
        SIDEBAR_BTN_HOVER = 0xFF1C1414;
        SIDEBAR_SELECTED = 0xFF1E1212;
        SIDEBAR_BORDER = 0xFF3A2828;
        SIDEBAR_BORDER_SEL = 0xFFD04040;

        ACCENT = 0xFFB33A3A;
        ACCENT_SOFT = 0xFF8B3030;
        ACCENT_DIM = 0x66B33A3A;
        ACCENT_BRIGHT = 0xFFD04848;
        TAB_UNDERLINE = 0xFFB33A3A;

        TEXT = 0xFFE8E0E0;
        TEXT_DIM = 0xFF9A8A8A;
        TEXT_ACCENT = 0xFFB33A3A;

        TOGGLE_OFF = 0xFF3A3030;
        TOGGLE_ON = 0xFFB33A3A;

        BUTTON = 0xFF1A1414;
        BUTTON_HOVER = 0xFF2A1C1C;
        BUTTON_PRIMARY = 0xFF8B2828;
        BUTTON_PRIMARY_HOVER = 0xFFA83434;

        SAVE_FILL = 0xFF3D1A1A;
        SAVE_FILL_HOVER = 0xFF4A2222;
        SAVE_BORDER = 0xFF8B4A4A;
        SAVE_BORDER_HOVER = 0xFFA06060;
        SAVE_TEXT = 0xFFC0C0C0;

        accentRgb = 0xB33A3A;
    }

    /**
     * WINDOW and WINDOW_INNER become fully transparent here because this style draws the window
     * from the texture. Many fills carry partial alpha so the texture shows through panels, rows
     * and buttons.
     */
    private static void applyVampV2() {
        BG = 0xCC0A0610;
        WINDOW = 0;
        WINDOW_INNER = 0;
        PANEL = 0x70121018;
        PANEL_BORDER = 0xFF5A5E6A;

        FRAME = 0xFF6A7080;
        FRAME_DIM = 0xFF3A3E48;
        FLOURISH = 0xFF5A6070;

        ROW = 0x55121018;
        ROW_HOVER = 0x78181C28;
        ROW_SELECTED = 0x90201828;
        ROW_BORDER = 0xFF4A3A32;
        ROW_BORDER_HOVER = 0xFF6A6458;

        SIDEBAR = 0x55100E16;
        SIDEBAR_BTN = 0x40141018;
        SIDEBAR_BTN_HOVER = 0x68181C26;
        SIDEBAR_SELECTED = 0x90201C28;
        SIDEBAR_BORDER = 0xFF4A4E5A;
        SIDEBAR_BORDER_SEL = 0xFFB0403C;

        ACCENT = 0xFFB0403C;
        ACCENT_SOFT = 0xFF703430;
        ACCENT_DIM = 0x55483030;
        ACCENT_BRIGHT = 0xFFC0504A;
        TAB_UNDERLINE = 0xFF7A7E8A;

        TEXT = 0xFFE4E0E8;
        TEXT_DIM = 0xFF8A8A9A;
        TEXT_ACCENT = 0xFFC8C4D0;

        TOGGLE_OFF = 0x552A2830;
        TOGGLE_ON = 0x90A04038;

        BUTTON = 0x40141018;
        BUTTON_HOVER = 0x68181C26;
        BUTTON_PRIMARY = 0x70505060;
        BUTTON_PRIMARY_HOVER = 0x88606070;

        SAVE_FILL = 0x55201820;
        SAVE_FILL_HOVER = 0x70282028;
        SAVE_BORDER = 0xFFB0403C;
        SAVE_BORDER_HOVER = 0xFFC0504A;
        SAVE_TEXT = 0xFFE0D8E0;

        accentRgb = 0xB0403C;
    }

    /**
     * Greyscale palette. accentRgb is set to white, so accent-styled text renders white.
     */
    private static void applySimplified() {
        BG = 0xCC0A0A0A;
        WINDOW = 0xFF141414;
        WINDOW_INNER = 0xFF1A1A1A;
        PANEL = 0xFF181818;
        PANEL_BORDER = 0xFF555555;

        FRAME = 0xFF888888;
        FRAME_DIM = 0xFF555555;
        FLOURISH = 0xFFAAAAAA;

        ROW = 0xFF1C1C1C;
        ROW_HOVER = 0xFF262626;
        ROW_SELECTED = 0xFF2C2C2C;
        ROW_BORDER = 0xFF3A3A3A;
        ROW_BORDER_HOVER = 0xFF888888;

        SIDEBAR = 0xFF121212;
        SIDEBAR_BTN = 0xFF1A1A1A;
        SIDEBAR_BTN_HOVER = 0xFF242424;
        SIDEBAR_SELECTED = 0xFF2A2A2A;
        SIDEBAR_BORDER = 0xFF444444;
        SIDEBAR_BORDER_SEL = 0xFFE0E0E0;

        ACCENT = 0xFFE8E8E8;
        ACCENT_SOFT = 0xFFB0B0B0;
        ACCENT_DIM = 0x66FFFFFF;
        ACCENT_BRIGHT = 0xFFFFFFFF;
        TAB_UNDERLINE = 0xFFFFFFFF;

        TEXT = 0xFFE8E8E8;
        TEXT_DIM = 0xFF9A9A9A;
        TEXT_ACCENT = 0xFFFFFFFF;

        TOGGLE_OFF = 0xFF3A3A3A;
        TOGGLE_ON = 0xFFE0E0E0;

        BUTTON = 0xFF1E1E1E;
        BUTTON_HOVER = 0xFF2A2A2A;
        BUTTON_PRIMARY = 0xFF3A3A3A;
        BUTTON_PRIMARY_HOVER = 0xFF4A4A4A;

        SAVE_FILL = 0xFF2A2A2A;
        SAVE_FILL_HOVER = 0xFF363636;
        SAVE_BORDER = 0xFFAAAAAA;
        SAVE_BORDER_HOVER = 0xFFE0E0E0;
        SAVE_TEXT = 0xFFC0C0C0;

        accentRgb = 0xFFFFFF;
    }

    /**
     * Copies base, so the caller's component is left untouched. Inside the lambda, style is the
     * component's Style, not the static field.
     */
    public static Component accentLabel(Component base) {
        return base.copy().withStyle(style -> style.withColor(TextColor.fromRgb(accentRgb)));
    }

    public static Style accentStyle() {
        return Style.EMPTY.withColor(TextColor.fromRgb(accentRgb));
    }

    public static void paintScreenBackground(GuiGraphicsExtractor graphics, int width, int height) {
        graphics.fill(0, 0, width, height, BG);
    }

    /**
     * The two outlines form a two-pixel frame that is drawn over the background. In the texture
     * path they keep the texture from showing at the window edge. Corner decoration follows the
     * style: VAMP gets spikes plus brackets, SIMPLIFIED gets none, and any other style gets
     * brackets only.
     */
    public static void paintOrnateWindow(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        if (isVampV2()) {
            paintVampV2WindowBackground(graphics, x, y, w, h);
        } else {
            graphics.fill(x, y, x + w, y + h, WINDOW);
            graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, WINDOW_INNER);
        }

        graphics.outline(x, y, w, h, FRAME);
        graphics.outline(x + 1, y + 1, w - 2, h - 2, FRAME_DIM);

        if (isVampV2()) {
            paintSpikedCorners(graphics, x, y, w, h);
            paintCornerFlourishes(graphics, x, y, w, h);
        } else if (!isSimplified()) {
            paintCornerFlourishes(graphics, x, y, w, h);
        }
    }

    private static void paintVampV2WindowBackground(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // Crop the texture's UVs so it covers the window without stretching.
        float winAspect = (float) w / Math.max(1, h);
        float u0 = 0f;
        float u1 = 1f;
        float v0 = 0f;
        float v1 = 1f;
        // A window wider than the texture keeps the full width and trims top and bottom equally.
        // For a 300x150 window, winAspect is 2.0, so visibleV is about 0.765, v0 about 0.118 and
        // v1 about 0.882.
        if (winAspect > VAMP_V2_BG_ASPECT) {
            float visibleV = VAMP_V2_BG_ASPECT / winAspect;
            v0 = (1f - visibleV) * 0.5f;
            v1 = 1f - v0;
        } else if (winAspect < VAMP_V2_BG_ASPECT) {
            float visibleU = winAspect / VAMP_V2_BG_ASPECT;
            u0 = (1f - visibleU) * 0.5f;
            u1 = 1f - u0;
        }
        graphics.blit(VAMP_V2_BG, x, y, x + w, y + h, u0, u1, v0, v1);
        // The scrim must come after the blit so it darkens the texture. The following fill shades
        // a 20-pixel header band just inside the frame.
        graphics.fill(x, y, x + w, y + h, VAMP_V2_SCRIM);
        graphics.fill(x + 2, y + 2, x + w - 2, y + 22, 0x33080610);
    }

    /**
     * Draws eight bars, each 3 pixels thick and 9 long, entirely outside the window rectangle, two
     * per corner, starting 3 pixels in from the corner. Callers need at least 3 pixels of free
     * space around the window or the spikes get clipped or overdraw neighbours.
     */
    public static void paintSpikedCorners(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        int c = FRAME;
        graphics.fill(x - 3, y + 3, x, y + 12, c);
        graphics.fill(x + 3, y - 3, x + 12, y, c);
        graphics.fill(x + w, y + 3, x + w + 3, y + 12, c);
        graphics.fill(x + w - 12, y - 3, x + w - 3, y, c);
        graphics.fill(x - 3, y + h - 12, x, y + h - 3, c);
        graphics.fill(x + 3, y + h, x + 12, y + h + 3, c);
        graphics.fill(x + w, y + h - 12, x + w + 3, y + h - 3, c);
        graphics.fill(x + w - 12, y + h, x + w - 3, y + h + 3, c);
    }

    /**
     * Each corner gets an L-shaped bracket 1 pixel thick with 8-pixel arms, inset 3 pixels. For
     * x=0, w=100, the top-right horizontal arm spans 89 to 97.
     */
    public static void paintCornerFlourishes(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        int c = FLOURISH;
        graphics.fill(x + 3, y + 3, x + 11, y + 4, c);
        graphics.fill(x + 3, y + 3, x + 4, y + 11, c);
        graphics.fill(x + w - 11, y + 3, x + w - 3, y + 4, c);
        graphics.fill(x + w - 4, y + 3, x + w - 3, y + 11, c);
        graphics.fill(x + 3, y + h - 4, x + 11, y + h - 3, c);
        graphics.fill(x + 3, y + h - 11, x + 4, y + h - 3, c);
        graphics.fill(x + w - 11, y + h - 4, x + w - 3, y + h - 3, c);
        graphics.fill(x + w - 4, y + h - 11, x + w - 3, y + h - 3, c);

        // In VAMP, FRAME-coloured segments from offset 8 to 16 overlap and extend each bracket
        // arm. An extra outline inset 2 pixels sits just outside the brackets without touching
        // them.
        if (isVampV2()) {
            graphics.fill(x + 8, y + 3, x + 16, y + 4, FRAME);
            graphics.fill(x + 3, y + 8, x + 4, y + 16, FRAME);
            graphics.fill(x + w - 16, y + 3, x + w - 8, y + 4, FRAME);
            graphics.fill(x + w - 4, y + 8, x + w - 3, y + 16, FRAME);
            graphics.fill(x + 8, y + h - 4, x + 16, y + h - 3, FRAME);
            graphics.fill(x + 3, y + h - 16, x + 4, y + h - 8, FRAME);
            graphics.fill(x + w - 16, y + h - 4, x + w - 8, y + h - 3, FRAME);
            graphics.fill(x + w - 4, y + h - 16, x + w - 3, y + h - 8, FRAME);
            graphics.outline(x + 2, y + 2, w - 4, h - 4, FRAME_DIM);
        }
    }

    /**
     * The VAMP branch adds an inner outline from ROW_BORDER with its alpha forced to 0xAA, 6-pixel
     * corner brackets inset 2, and a dim top rule stopping 10 pixels short of each side. Every
     * other style only gets a 1-pixel ACCENT_DIM stripe down the left edge.
     */
    public static void paintPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, PANEL);
        graphics.outline(x, y, w, h, PANEL_BORDER);
        if (isVampV2()) {
            graphics.outline(x + 1, y + 1, w - 2, h - 2, withAlpha(ROW_BORDER, 0xAA));
            graphics.fill(x + 2, y + 2, x + 8, y + 3, FRAME);
            graphics.fill(x + 2, y + 2, x + 3, y + 8, FRAME);
            graphics.fill(x + w - 8, y + 2, x + w - 2, y + 3, FRAME);
            graphics.fill(x + w - 3, y + 2, x + w - 2, y + 8, FRAME);
            graphics.fill(x + 2, y + h - 3, x + 8, y + h - 2, FRAME);
            graphics.fill(x + 2, y + h - 8, x + 3, y + h - 2, FRAME);
            graphics.fill(x + w - 8, y + h - 3, x + w - 2, y + h - 2, FRAME);
            graphics.fill(x + w - 3, y + h - 8, x + w - 2, y + h - 2, FRAME);
            graphics.fill(x + 10, y + 2, x + w - 10, y + 3, FRAME_DIM);
        } else {
            graphics.fill(x, y, x + 1, y + h, ACCENT_DIM);
        }
    }

    /**
     * Draws a horizontal ornament centred on cx. It consists of a full-width rule, a second rule 4
     * pixels shorter at each end one row below, a 6x3 centre block and a 2x5 centre tick. With
     * cx=100 and halfW=40, the rule spans 60 to 140, bright tips cover 60 to 64 and 136 to 140,
     * and soft tips extend it to 58 and 142.
     */
    public static void paintTitleFlourish(GuiGraphicsExtractor graphics, int cx, int y, int halfW) {
        int c = isVampV2() ? FRAME : FLOURISH;
        graphics.fill(cx - halfW, y, cx + halfW, y + 1, c);
        graphics.fill(cx - halfW + 4, y + 1, cx + halfW - 4, y + 2, isVampV2() ? FRAME_DIM : ACCENT_DIM);
        graphics.fill(cx - 3, y - 1, cx + 3, y + 2, isVampV2() ? ACCENT : ACCENT_BRIGHT);
        graphics.fill(cx - 1, y - 2, cx + 1, y + 3, c);
        int tip = isVampV2() ? FRAME : ACCENT_BRIGHT;
        int tipSoft = isVampV2() ? FRAME_DIM : ACCENT_SOFT;
        graphics.fill(cx - halfW, y, cx - halfW + 4, y + 1, tip);
        graphics.fill(cx + halfW - 4, y, cx + halfW, y + 1, tip);
        graphics.fill(cx - halfW - 2, y, cx - halfW, y + 1, tipSoft);
        graphics.fill(cx + halfW, y, cx + halfW + 2, y + 1, tipSoft);
    }

    /**
     * Selection takes priority over hover. VAMP delegates to the V2 variant, which uses the same
     * precedence.
     */
    public static void paintSidebarButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered, boolean selected) {
        if (isVampV2()) {
            paintSidebarButtonV2(graphics, x, y, w, h, hovered, selected);
            return;
        }
        int fill = selected ? SIDEBAR_SELECTED : (hovered ? SIDEBAR_BTN_HOVER : SIDEBAR_BTN);
        int border = selected ? SIDEBAR_BORDER_SEL : (hovered ? ROW_BORDER_HOVER : SIDEBAR_BORDER);
        graphics.fill(x, y, x + w, y + h, fill);
        graphics.outline(x, y, w, h, border);
    }

    public static void paintSidebarButtonV2(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered, boolean selected) {
        if (selected) {
            graphics.fill(x, y, x + w, y + h, SIDEBAR_SELECTED);
            graphics.outline(x, y, w, h, SIDEBAR_BORDER_SEL);
        } else if (hovered) {
            graphics.fill(x, y, x + w, y + h, SIDEBAR_BTN_HOVER);
            graphics.outline(x, y, w, h, ROW_BORDER_HOVER);
        } else {
            graphics.fill(x, y, x + w, y + h, SIDEBAR_BTN);
            graphics.outline(x, y, w, h, SIDEBAR_BORDER);
        }
    }

    /**
     * The border brightens for either hover or selection. Selection also adds a 1-pixel ACCENT_DIM
     * line along the row's bottom inside edge.
     */
    public static void paintRow(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered, boolean selected) {
        int fill = selected ? ROW_SELECTED : (hovered ? ROW_HOVER : ROW);
        int border = hovered || selected ? ROW_BORDER_HOVER : ROW_BORDER;
        graphics.fill(x, y, x + w, y + h, fill);
        graphics.outline(x, y, w, h, border);
        if (selected) {
            graphics.fill(x, y + h - 1, x + w, y + h, ACCENT_DIM);
        }
    }

    public static void paintButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered) {
        graphics.fill(x, y, x + w, y + h, hovered ? BUTTON_HOVER : BUTTON);
        graphics.outline(x, y, w, h, hovered ? ROW_BORDER_HOVER : ROW_BORDER);
    }

    /**
     * The border switches between ACCENT_BRIGHT and ACCENT, so its look follows the active
     * palette's accent.
     */
    public static void paintPrimaryButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered) {
        graphics.fill(x, y, x + w, y + h, hovered ? BUTTON_PRIMARY_HOVER : BUTTON_PRIMARY);
        graphics.outline(x, y, w, h, hovered ? ACCENT_BRIGHT : ACCENT);
    }

    public static void paintSaveButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered) {
        graphics.fill(x, y, x + w, y + h, hovered ? SAVE_FILL_HOVER : SAVE_FILL);
        graphics.outline(x, y, w, h, hovered ? SAVE_BORDER_HOVER : SAVE_BORDER);
    }

    /**
     * Drops the alpha byte, so 0xFFB0403C becomes 0xB0403C.
     */
    public static int rgb(int argb) {
        return argb & 0xFFFFFF;
    }

    /**
     * Alpha is masked to 8 bits before shifting, so an out-of-range value such as 0x1AA still
     * yields 0xAA. For example, withAlpha(0xFF4A3A32, 0xAA) gives 0xAA4A3A32.
     */
    public static int withAlpha(int rgb, int alpha) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Alpha is discarded and the value is zero-padded to six uppercase hex digits, so 0xFF0A0A0A
     * formats as "#0A0A0A".
     */
    public static String toHex(int argb) {
        return String.format("#%06X", argb & 0xFFFFFF);
    }
}
