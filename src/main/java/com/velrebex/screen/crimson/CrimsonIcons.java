/*
 * Draws the mod's pixel-art icons and decorations by filling solid rectangles through one helper,
 * px. The public draw method picks how each icon is built: five ids are drawn at full size, either
 * from 16-row bitmasks or from hand-placed fills, and the rest are 8×8 fill sets that the shared
 * pose stack scales by two. The larger scenic art (corner drip eye, cathedral castle, blood bead,
 * upscaled bleeding eye) is drawn directly at the given top-left corner. Most art relies on call
 * order: later fills paint over earlier ones, so highlights, pupils and windows come after the
 * shapes they sit on.
 */
package com.velrebex.screen.crimson;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Pixel icons: {@link #draw} is 16×16; corner eye + castle are large scenic art.
 */
public final class CrimsonIcons {
    /**
     * Private so the class is used only through its static drawing methods.
     */
    private CrimsonIcons() {
    }

    /**
     * Width and height of one icon slot, and also the number of low bits blitMask16 reads from
     * each mask row.
     */
    public static final int SIZE = 16;
    /** Bleeding eye art footprint (1:1 scale). */
    public static final int BLEEDING_EYE_W = 15;
    public static final int BLEEDING_EYE_H = 18;
    /**
     * Block size used by drawLargeBleedingEye, so the derived footprint is 15×3 = 45 wide and 18×3
     * = 54 tall.
     */
    public static final int LARGE_EYE_SCALE = 3;
    public static final int LARGE_EYE_W = BLEEDING_EYE_W * LARGE_EYE_SCALE;
    public static final int LARGE_EYE_H = BLEEDING_EYE_H * LARGE_EYE_SCALE;
    /** Corner drip eye art footprint (1:1). */
    public static final int CORNER_EYE_W = 11;
    /**
     * Matches the fills in drawCornerDripEye: the widest row spans x+0 to x+11 and the lowest
     * pixel sits at y+15, so it ends at y+16.
     */
    public static final int CORNER_EYE_H = 16;
    /** Cathedral castle art footprint. */
    public static final int CASTLE_W = 70;
    public static final int CASTLE_H = 36;

    /**
     * Each constant is routed by draw: BLEEDING_EYE, GEAR, HEART, SPEAKER and RESET are drawn at
     * native size, and the other eleven go through the doubled 8×8 path in draw8.
     */
    public enum Id {
        BLEEDING_EYE,
        GEAR,
        EYE,
        HEART,
        COMPASS,
        SPEAKER,
        DROPLET,
        CROSSHAIR,
        CHAT,
        CLOCK,
        EFFIGY,
        ESP,
        BOX,
        RESET,
        SAVE,
        VISION
    }

    /**
     * Draws one icon into the 16×16 slot whose top-left is (x, y) in the current pose. The color
     * tints every id except BLEEDING_EYE, which uses its own theme colors. Mask icons set one 1×1
     * fill per lit bit.
     */
    public static void draw(GuiGraphicsExtractor g, Id id, int x, int y, int color) {
        switch (id) {
            case BLEEDING_EYE -> bleedingEye(g, x, y, 1);
            case GEAR -> gear16(g, x, y, color);
            case HEART -> heart16(g, x, y, color);
            case SPEAKER -> speaker16(g, x, y, color);
            case RESET -> reset(g, x, y, color);
            default -> {
                // 8x8 art drawn at double size to fill the 16x16 slot
                g.pose().pushMatrix();
                // Translating first and then drawing at (0, 0) keeps the offset out of the scale:
                // with x = 10, art column 3 lands at 10 + 2×3 = 16, not at 2×(10+3).
                g.pose().translate(x, y);
                g.pose().scale(2f, 2f);
                draw8(g, id, 0, 0, color);
                // Popping restores the pose pushed above, so fills drawn after this call are
                // neither shifted nor doubled.
                g.pose().popMatrix();
            }
        }
    }

    /**
     * Draws the 8×8 version of an id at (x, y), before any scaling the caller applies. Each art
     * method stays within columns and rows 0 to 7.
     */
    private static void draw8(GuiGraphicsExtractor g, Id id, int x, int y, int color) {
        switch (id) {
            case EYE -> eye(g, x, y, color);
            case COMPASS -> compass(g, x, y, color);
            case DROPLET -> droplet(g, x, y, color);
            case CROSSHAIR -> crosshair(g, x, y, color);
            case CHAT -> chat(g, x, y, color);
            case CLOCK -> clock(g, x, y, color);
            case EFFIGY -> effigy(g, x, y, color);
            case ESP -> esp(g, x, y, color);
            case BOX -> box(g, x, y, color);
            case SAVE -> save(g, x, y, color);
            case VISION -> vision(g, x, y, color);
            // Empty because draw sends only the eleven ids listed above to this method. Any other
            // id would draw nothing here.
            default -> {
            }
        }
    }

    /** Upscaled bleeding eye — same art, nearest-neighbor blocks. */
    public static void drawLargeBleedingEye(GuiGraphicsExtractor g, int x, int y) {
        // Reuses the 1:1 art with every offset and size multiplied by 3, so each source pixel
        // becomes a 3×3 block inside a 45×54 area.
        bleedingEye(g, x, y, LARGE_EYE_SCALE);
    }

    /** Small dripping eye for corners, drawn from its top-left at (x, y). */
    public static void drawCornerDripEye(GuiGraphicsExtractor g, int x, int y) {
        // Unlike draw, this ignores any tint color and mixes theme blood shades with two fixed
        // dark and mid reds.
        int blood = CrimsonTheme.BLOOD_DROP;
        int shade = CrimsonTheme.BLOOD_DROP_SHADE;
        int hi = CrimsonTheme.BLOOD_DROP_HIGHLIGHT;
        int mid = 0xFFA01018;
        int deep = 0xFF0A0404;
        // Eye body with dark pupil and highlight
        px(g, x + 4, y + 0, 3, 1, blood);
        px(g, x + 2, y + 1, 7, 1, blood);
        px(g, x + 1, y + 2, 9, 1, mid);
        px(g, x + 0, y + 3, 11, 2, blood);
        px(g, x + 1, y + 5, 9, 1, mid);
        px(g, x + 2, y + 6, 7, 1, blood);
        px(g, x + 4, y + 7, 3, 1, blood);
        // The pupil paints over the middle of the blood rows at y+3 and y+4. The highlight then
        // replaces one pupil pixel, so these two lines must stay in this order.
        px(g, x + 4, y + 3, 3, 2, deep);
        px(g, x + 5, y + 3, 1, 1, hi);
        // Three drips below
        px(g, x + 2, y + 7, 1, 2, blood);
        px(g, x + 2, y + 9, 1, 2, shade);
        px(g, x + 5, y + 8, 1, 3, blood);
        px(g, x + 5, y + 11, 1, 2, shade);
        px(g, x + 5, y + 13, 1, 1, blood);
        px(g, x + 8, y + 7, 1, 2, blood);
        px(g, x + 8, y + 9, 1, 3, shade);
        px(g, x + 4, y + 14, 3, 1, blood);
        px(g, x + 5, y + 15, 1, 1, shade);
    }

    /** Wide gothic cathedral — sloped roofs, bell towers, glowing lancets (unscaled art). */
    public static void drawCastle(GuiGraphicsExtractor g, int x, int y) {
        // Layers the scene from back to front: the cliff and rocks first, then the parapet walls,
        // then each tower from left to right, then the gargoyle and the final highlights. Each
        // later fill covers whatever it overlaps, so moving a block changes what shows through.
        int stone = 0xFF5A5454;
        int stoneHi = 0xFF7A7270;
        int stoneMid = 0xFF4A4444;
        int stoneDark = 0xFF2E2A2A;
        int mortar = 0xFF3A3636;
        int rock = 0xFF282424;
        int rockEdge = 0xFF3E3838;
        int rockDeep = 0xFF1A1616;
        int blood = CrimsonTheme.BLOOD_DROP;
        int shade = CrimsonTheme.BLOOD_DROP_SHADE;
        int hi = CrimsonTheme.ACCENT_BRIGHT;
        int soft = CrimsonTheme.ACCENT_SOFT;
        int window = 0xFFC02828;
        // Its 0x66 top byte differs from the 0xFF of the other colors, so the glow strips tint the
        // stone or rock beneath rather than hiding it.
        int glow = 0x66C82828;
        int roofDark = 0xFF3A2222;

        // cliff + boulders
        px(g, x + 8, y + 28, 54, 2, rock);
        px(g, x + 4, y + 27, 62, 1, rockEdge);
        px(g, x + 6, y + 26, 58, 1, rock);
        px(g, x + 10, y + 25, 50, 1, rockDeep);
        px(g, x + 12, y + 30, 10, 3, rock);
        px(g, x + 24, y + 30, 18, 4, rockDeep);
        px(g, x + 44, y + 30, 14, 3, rock);
        px(g, x + 2, y + 24, 4, 3, rockEdge);
        px(g, x + 64, y + 24, 4, 3, rockEdge);
        px(g, x + 18, y + 33, 6, 2, rockDeep);
        px(g, x + 34, y + 34, 10, 2, rockDeep);
        px(g, x + 50, y + 33, 6, 2, rock);
        // These glow strips sit over rock drawn just above, so they must come after those rock
        // fills.
        px(g, x + 20, y + 32, 30, 1, glow);
        px(g, x + 28, y + 33, 14, 1, glow);
        px(g, x + 30, y + 34, 8, 1, shade);

        // castellations / parapet walls
        px(g, x + 10, y + 20, 50, 6, stoneMid);
        px(g, x + 10, y + 20, 50, 1, stoneHi);
        px(g, x + 10, y + 25, 50, 1, stoneDark);
        px(g, x + 18, y + 22, 1, 3, mortar);
        px(g, x + 34, y + 21, 1, 4, mortar);
        px(g, x + 48, y + 22, 1, 3, mortar);
        px(g, x + 12, y + 18, 3, 2, stone);
        px(g, x + 12, y + 18, 3, 1, stoneHi);
        px(g, x + 18, y + 18, 3, 2, stone);
        px(g, x + 21, y + 19, 2, 1, stoneDark);
        px(g, x + 26, y + 18, 3, 2, stone);
        px(g, x + 32, y + 18, 2, 2, stoneMid);
        px(g, x + 38, y + 18, 3, 2, stone);
        px(g, x + 38, y + 18, 3, 1, stoneHi);
        px(g, x + 44, y + 19, 2, 1, stoneDark);
        px(g, x + 50, y + 18, 3, 2, stone);
        px(g, x + 56, y + 18, 2, 2, stoneMid);

        // side tower — left wide
        px(g, x + 2, y + 16, 6, 10, stoneMid);
        px(g, x + 2, y + 16, 6, 1, stoneHi);
        px(g, x + 3, y + 13, 4, 3, stone);
        px(g, x + 4, y + 11, 3, 2, stoneDark);
        px(g, x + 3, y + 10, 2, 1, rockEdge);
        px(g, x + 5, y + 9, 1, 1, stoneDark);
        px(g, x + 6, y + 12, 1, 1, rock);
        px(g, x + 3, y + 19, 1, 2, window);
        px(g, x + 5, y + 22, 1, 1, window);

        // gothic keep — bell tower + arches
        px(g, x + 8, y + 12, 10, 9, stone);
        px(g, x + 8, y + 12, 10, 1, stoneHi);
        px(g, x + 9, y + 9, 8, 3, stoneMid);
        px(g, x + 10, y + 6, 6, 3, stone);
        px(g, x + 11, y + 4, 4, 2, roofDark);
        px(g, x + 12, y + 2, 2, 2, soft);
        px(g, x + 12, y + 1, 2, 1, hi);
        px(g, x + 13, y + 0, 1, 1, blood);
        px(g, x + 10, y + 16, 2, 2, window);
        px(g, x + 14, y + 14, 1, 1, window);
        px(g, x + 11, y + 18, 1, 1, mortar);

        // mid nave — peaked roof
        px(g, x + 18, y + 10, 12, 11, stoneMid);
        px(g, x + 18, y + 10, 12, 1, stoneHi);
        px(g, x + 19, y + 7, 10, 3, stone);
        px(g, x + 20, y + 5, 7, 2, stoneMid);
        px(g, x + 20, y + 3, 3, 2, roofDark);
        px(g, x + 21, y + 1, 1, 2, soft);
        px(g, x + 21, y + 0, 1, 1, hi);
        px(g, x + 24, y + 4, 4, 1, stoneDark);
        px(g, x + 25, y + 3, 2, 1, rockEdge);
        px(g, x + 27, y + 5, 1, 1, rock);
        px(g, x + 28, y + 6, 2, 1, stoneDark);
        px(g, x + 21, y + 13, 2, 2, window);
        px(g, x + 25, y + 15, 1, 1, window);

        // main spire cathedral
        px(g, x + 28, y + 8, 16, 13, stone);
        px(g, x + 28, y + 8, 16, 1, stoneHi);
        px(g, x + 29, y + 5, 14, 3, stoneMid);
        px(g, x + 30, y + 3, 12, 2, stone);
        px(g, x + 31, y + 1, 3, 2, roofDark);
        px(g, x + 32, y + 0, 1, 1, hi);
        px(g, x + 37, y + 2, 4, 1, stoneDark);
        px(g, x + 37, y + 1, 2, 1, rockEdge);
        px(g, x + 39, y + 0, 1, 1, stoneDark);
        px(g, x + 40, y + 1, 1, 1, rock);
        px(g, x + 41, y + 3, 2, 1, mortar);
        // Nested fills, each inset by one pixel, build a stepped doorway from the dark frame
        // inward to the window-red core at x+35, y+18.
        px(g, x + 32, y + 15, 8, 5, stoneDark);
        px(g, x + 33, y + 16, 6, 4, 0xFF1A1010);
        px(g, x + 34, y + 17, 4, 3, shade);
        px(g, x + 35, y + 18, 2, 2, window);
        // The two glow columns flank the doorway frame just outside its x+32 to x+40 span.
        px(g, x + 31, y + 15, 1, 5, glow);
        px(g, x + 40, y + 15, 1, 5, glow);
        px(g, x + 30, y + 10, 1, 2, window);
        px(g, x + 40, y + 10, 1, 2, window);
        px(g, x + 34, y + 9, 2, 1, hi);
        px(g, x + 36, y + 12, 1, 1, window);

        // right tower — dome + arch
        px(g, x + 46, y + 10, 12, 11, stoneMid);
        px(g, x + 46, y + 10, 12, 1, stoneHi);
        px(g, x + 47, y + 7, 10, 3, stone);
        px(g, x + 48, y + 5, 7, 2, stoneMid);
        px(g, x + 48, y + 3, 4, 2, stoneDark);
        px(g, x + 49, y + 2, 2, 1, rockEdge);
        px(g, x + 48, y + 1, 1, 1, rock);
        px(g, x + 52, y + 4, 3, 1, mortar);
        px(g, x + 54, y + 3, 1, 1, stoneDark);
        px(g, x + 49, y + 15, 2, 2, window);
        px(g, x + 53, y + 12, 1, 2, window);
        px(g, x + 51, y + 18, 1, 1, mortar);

        // far right tower + flying buttress nub
        px(g, x + 60, y + 14, 7, 12, stone);
        px(g, x + 60, y + 14, 7, 1, stoneHi);
        px(g, x + 61, y + 11, 5, 3, stoneMid);
        px(g, x + 62, y + 8, 3, 3, stone);
        px(g, x + 63, y + 5, 2, 3, roofDark);
        px(g, x + 63, y + 3, 1, 2, soft);
        px(g, x + 63, y + 2, 1, 1, hi);
        px(g, x + 62, y + 18, 1, 1, window);
        px(g, x + 64, y + 21, 1, 1, window);

        // gargoyle perches
        px(g, x + 66, y + 20, 3, 6, stoneDark);
        px(g, x + 66, y + 18, 2, 2, rockEdge);
        px(g, x + 67, y + 17, 1, 1, rock);

        // highlights & mortar details
        px(g, x + 16, y + 17, 4, 1, stoneHi);
        px(g, x + 42, y + 16, 5, 1, stoneHi);
        px(g, x + 57, y + 18, 4, 1, stoneMid);
        px(g, x + 11, y + 3, 4, 1, glow);
        px(g, x + 32, y + 1, 2, 1, glow);
    }

    /**
     * Draws the eye with its top-left at (x, y). Every coordinate and size is multiplied by s, so
     * the 15×18 art grows into s×s blocks with no smoothing.
     */
    private static void bleedingEye(GuiGraphicsExtractor g, int x, int y, int scale) {
        // A scale of zero or less is treated as 1, so callers can't collapse the art to nothing or
        // mirror it.
        int s = Math.max(1, scale);
        int blood = CrimsonTheme.BLOOD_DROP;
        int shade = CrimsonTheme.BLOOD_DROP_SHADE;
        int hi = CrimsonTheme.BLOOD_DROP_HIGHLIGHT;
        int mid = 0xFFA01018;
        int voidC = 0xFF0A0606;
        // Outline; widest row is 15px
        px(g, x + 5 * s, y + 0 * s, 5 * s, 1 * s, blood);
        px(g, x + 3 * s, y + 1 * s, 2 * s, 1 * s, blood);
        px(g, x + 10 * s, y + 1 * s, 2 * s, 1 * s, blood);
        px(g, x + 2 * s, y + 2 * s, 1 * s, 1 * s, blood);
        px(g, x + 12 * s, y + 2 * s, 1 * s, 1 * s, blood);
        px(g, x + 1 * s, y + 3 * s, 1 * s, 2 * s, blood);
        px(g, x + 13 * s, y + 3 * s, 1 * s, 2 * s, blood);
        px(g, x + 0 * s, y + 5 * s, 1 * s, 1 * s, blood);
        px(g, x + 14 * s, y + 5 * s, 1 * s, 1 * s, blood);
        px(g, x + 1 * s, y + 6 * s, 1 * s, 1 * s, blood);
        px(g, x + 13 * s, y + 6 * s, 1 * s, 1 * s, blood);
        px(g, x + 2 * s, y + 7 * s, 2 * s, 1 * s, blood);
        px(g, x + 11 * s, y + 7 * s, 2 * s, 1 * s, blood);
        px(g, x + 4 * s, y + 8 * s, 7 * s, 1 * s, blood);
        // Iris fill
        px(g, x + 5 * s, y + 2 * s, 5 * s, 1 * s, mid);
        px(g, x + 4 * s, y + 3 * s, 1 * s, 3 * s, mid);
        px(g, x + 10 * s, y + 3 * s, 1 * s, 3 * s, mid);
        px(g, x + 5 * s, y + 6 * s, 5 * s, 1 * s, mid);
        // Void core 3 wide (cols 6-8)
        px(g, x + 5 * s, y + 3 * s, 5 * s, 1 * s, blood);
        px(g, x + 5 * s, y + 5 * s, 5 * s, 1 * s, blood);
        px(g, x + 5 * s, y + 4 * s, 1 * s, 1 * s, blood);
        px(g, x + 9 * s, y + 4 * s, 1 * s, 1 * s, blood);
        px(g, x + 6 * s, y + 4 * s, 3 * s, 1 * s, voidC);
        // Drawn after the blood row at y+3, so two of its pixels become highlight. Reordering
        // would hide the highlight.
        px(g, x + 5 * s, y + 3 * s, 2 * s, 1 * s, hi);
        // Main drip
        px(g, x + 5 * s, y + 7 * s, 1 * s, 1 * s, mid);
        px(g, x + 5 * s, y + 8 * s, 1 * s, 2 * s, blood);
        // Overwrites the top pixel of the two-pixel drip above, so the drip reads highlight then
        // blood.
        px(g, x + 5 * s, y + 8 * s, 1 * s, 1 * s, hi);
        px(g, x + 4 * s, y + 10 * s, 3 * s, 1 * s, blood);
        px(g, x + 5 * s, y + 11 * s, 1 * s, 1 * s, shade);
        // Dendrites
        px(g, x + 3 * s, y + 8 * s, 1 * s, 1 * s, blood);
        px(g, x + 3 * s, y + 9 * s, 1 * s, 2 * s, shade);
        px(g, x + 3 * s, y + 11 * s, 1 * s, 1 * s, blood);
        px(g, x + 7 * s, y + 9 * s, 1 * s, 1 * s, mid);
        px(g, x + 7 * s, y + 10 * s, 1 * s, 3 * s, blood);
        px(g, x + 7 * s, y + 12 * s, 1 * s, 1 * s, hi);
        px(g, x + 6 * s, y + 13 * s, 3 * s, 1 * s, blood);
        px(g, x + 7 * s, y + 14 * s, 1 * s, 2 * s, blood);
        px(g, x + 7 * s, y + 16 * s, 1 * s, 1 * s, shade);
        px(g, x + 11 * s, y + 8 * s, 1 * s, 1 * s, blood);
        px(g, x + 11 * s, y + 9 * s, 1 * s, 3 * s, blood);
        px(g, x + 10 * s, y + 12 * s, 3 * s, 1 * s, blood);
        px(g, x + 11 * s, y + 13 * s, 1 * s, 1 * s, shade);
        px(g, x + 11 * s, y + 10 * s, 1 * s, 1 * s, hi);
    }

    /**
     * The pupil fill darkens columns 3 to 4 on rows 3 and 4. The next line then restores one of
     * those pixels to the tint as a glint.
     */
    private static void eye(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 1, y + 3, 6, 2, c);
        px(g, x + 2, y + 2, 4, 1, c);
        px(g, x + 2, y + 5, 4, 1, c);
        px(g, x + 3, y + 3, 2, 2, 0xFF1A1010);
        px(g, x + 4, y + 3, 1, 1, c);
    }

    /**
     * Both of these wrappers draw a 16-row mask at native size in the given color. The heart uses
     * the ICON_QOL mask.
     */
    private static void gear16(GuiGraphicsExtractor g, int x, int y, int c) {
        blitMask16(g, x, y, ICON_GEAR, c);
    }

    private static void heart16(GuiGraphicsExtractor g, int x, int y, int c) {
        blitMask16(g, x, y, ICON_QOL, c);
    }

    /** Cogwheel mask, one row per int, MSB is the leftmost pixel. */
    private static final int[] ICON_GEAR = {
            0b0000001111000000,
            0b0000001111000000,
            0b0011001111001100,
            0b0011111111111100,
            0b0001111111111000,
            0b0001111111111000,
            0b1111110000111111,
            0b1111110000111111,
            0b1111110000111111,
            0b1111110000111111,
            0b0001111111111000,
            0b0001111111111000,
            0b0011111111111100,
            0b0011001111001100,
            0b0000001111000000,
            0b0000001111000000,
    };

    /** Heart mask. */
    private static final int[] ICON_QOL = {
            0b0000000000000000,
            0b0000000000000000,
            0b0001110000111000,
            0b0011111001111100,
            0b0111111111111110,
            0b0111111111111110,
            0b0111111111111110,
            0b0111111111111110,
            0b0011111111111100,
            0b0001111111111000,
            0b0000111111110000,
            0b0000011111100000,
            0b0000001111000000,
            0b0000000110000000,
            0b0000000000000000,
            0b0000000000000000,
    };

    /** Speaker mask. */
    private static final int[] ICON_PARTY = {
            0b0000000000000000,
            0b0000000000000000,
            0b0000000010000000,
            0b0000000110000000,
            0b0000001110001100,
            0b0000011110100100,
            0b0111111110010100,
            0b0111111110010010,
            0b0111111110010010,
            0b0111111110010100,
            0b0001011110100100,
            0b0001001110001100,
            0b0001100110000000,
            0b0001100010000000,
            0b0000000000000000,
            0b0000000000000000,
    };

    /** Reset arc with open gap + arrow head. */
    private static final int[] ICON_RESET = {
            0b0000000000000000,
            0b0000000000000000,
            0b0001111110000000,
            0b0001111111000000,
            0b0000000111010000,
            0b0000000011110000,
            0b0000000001110000,
            0b0011110011110000,
            0b0001110000000000,
            0b0011110000000100,
            0b0111010000001100,
            0b0110000001001100,
            0b0111111011111100,
            0b0111111011111100,
            0b0000000001000000,
            0b0000000000000000,
    };

    /**
     * Outlines a ring from a top row, two side columns and a bottom row. Three short fills inside
     * it form the needle.
     */
    private static void compass(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 2, y + 1, 4, 1, c);
        px(g, x + 1, y + 2, 1, 4, c);
        px(g, x + 6, y + 2, 1, 4, c);
        px(g, x + 2, y + 6, 4, 1, c);
        px(g, x + 3, y + 2, 1, 3, c);
        px(g, x + 4, y + 4, 1, 2, c);
        px(g, x + 4, y + 3, 1, 1, c);
    }

    /**
     * Draws the ICON_PARTY mask at native size in the given color.
     */
    private static void speaker16(GuiGraphicsExtractor g, int x, int y, int c) {
        blitMask16(g, x, y, ICON_PARTY, c);
    }

    /**
     * The body widens from 2 to 4 to 6 pixels and back. The dark dot is drawn last, so it stays
     * visible over the body.
     */
    private static void droplet(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 3, y + 0, 2, 1, c);
        px(g, x + 2, y + 1, 4, 1, c);
        px(g, x + 1, y + 2, 6, 3, c);
        px(g, x + 2, y + 5, 4, 1, c);
        px(g, x + 3, y + 6, 2, 1, c);
        px(g, x + 3, y + 3, 1, 1, 0xFF1A1010);
    }

    /** Tiny blood bead. */
    public static void drawBloodDrop(GuiGraphicsExtractor g, int x, int y) {
        // Drawn directly at (x, y) with no scaling, in a 6×7 footprint. The shade and highlight
        // come after the body so they sit on top of it.
        int body = CrimsonTheme.BLOOD_DROP;
        int shade = CrimsonTheme.BLOOD_DROP_SHADE;
        int hi = CrimsonTheme.BLOOD_DROP_HIGHLIGHT;
        px(g, x + 2, y + 0, 2, 1, body);
        px(g, x + 1, y + 1, 4, 1, body);
        px(g, x + 0, y + 2, 6, 3, body);
        px(g, x + 1, y + 5, 4, 1, body);
        px(g, x + 2, y + 6, 2, 1, body);
        px(g, x + 4, y + 3, 1, 2, shade);
        px(g, x + 1, y + 2, 1, 1, hi);
    }

    private static void crosshair(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 3, y + 0, 2, 3, c);
        px(g, x + 3, y + 5, 2, 3, c);
        px(g, x + 0, y + 3, 3, 2, c);
        px(g, x + 5, y + 3, 3, 2, c);
        // Drawn after the four arms, so the 2×2 centre stays dark even if an arm fill is moved
        // over it.
        px(g, x + 3, y + 3, 2, 2, 0xFF1A1010);
    }

    /**
     * A 6×4 bubble with a two-step tail below. Three dark dots are then punched into its second
     * row.
     */
    private static void chat(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 1, y + 1, 6, 4, c);
        px(g, x + 2, y + 5, 2, 1, c);
        px(g, x + 2, y + 6, 1, 1, c);
        px(g, x + 2, y + 2, 1, 1, 0xFF1A1010);
        px(g, x + 4, y + 2, 1, 1, 0xFF1A1010);
        px(g, x + 6, y + 2, 1, 1, 0xFF1A1010);
    }

    private static void clock(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 2, y + 0, 4, 1, c);
        px(g, x + 1, y + 1, 1, 6, c);
        px(g, x + 6, y + 1, 1, 6, c);
        px(g, x + 2, y + 7, 4, 1, c);
        px(g, x + 2, y + 1, 4, 1, c);
        px(g, x + 2, y + 6, 4, 1, c);
        // The hand runs down column 4 from row 2 to row 4. The next fill reuses row 4 to turn it
        // right by one pixel.
        px(g, x + 4, y + 2, 1, 3, c);
        px(g, x + 4, y + 4, 2, 1, c);
    }

    /**
     * A vertical bar crossed by a two-row arm span. Two single pixels beside the top form the
     * shoulders.
     */
    private static void effigy(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 3, y + 0, 2, 8, c);
        px(g, x + 1, y + 2, 6, 2, c);
        px(g, x + 2, y + 1, 1, 1, c);
        px(g, x + 5, y + 1, 1, 1, c);
    }

    /**
     * A hollow square frame with a separate 2×2 dot in the middle.
     */
    private static void esp(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 1, y + 1, 6, 1, c);
        px(g, x + 1, y + 6, 6, 1, c);
        px(g, x + 1, y + 2, 1, 4, c);
        px(g, x + 6, y + 2, 1, 4, c);
        px(g, x + 3, y + 3, 2, 2, c);
    }

    /**
     * A filled body with a narrower top row. A dark stripe across row 3 is drawn last over the
     * body.
     */
    private static void box(GuiGraphicsExtractor g, int x, int y, int c) {
        px(g, x + 1, y + 2, 6, 5, c);
        px(g, x + 2, y + 1, 4, 1, c);
        px(g, x + 2, y + 3, 4, 1, 0xFF1A1010);
    }

    /**
     * Draws the ICON_RESET mask at native size.
     */
    private static void reset(GuiGraphicsExtractor g, int x, int y, int c) {
        blitMask16(g, x, y, ICON_RESET, c);
    }

    /**
     * Draws the same art as droplet, so SAVE and DROPLET look the same.
     */
    private static void save(GuiGraphicsExtractor g, int x, int y, int c) {
        droplet(g, x, y, c);
    }

    /**
     * Draws the eye art, then adds one pixel at each corner of the 8×8 cell.
     */
    private static void vision(GuiGraphicsExtractor g, int x, int y, int c) {
        eye(g, x, y, c);
        px(g, x + 0, y + 0, 1, 1, c);
        px(g, x + 7, y + 0, 1, 1, c);
        px(g, x + 0, y + 7, 1, 1, c);
        px(g, x + 7, y + 7, 1, 1, c);
    }

    /**
     * Turns width and height into the opposite corner that fill expects. A width or height of zero
     * gives an empty rectangle.
     */
    private static void px(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, color);
    }

    /**
     * Reads each row's low SIZE bits, leftmost pixel in the most significant bit, and fills one
     * pixel per set bit. The row count comes from the array, so a shorter mask draws fewer rows.
     */
    private static void blitMask16(GuiGraphicsExtractor g, int x, int y, int[] rows, int color) {
        for (int row = 0; row < rows.length; row++) {
            int bits = rows[row];
            for (int col = 0; col < SIZE; col++) {
                // For col = 0 the shift is 15, reading the top bit. For the row
                // 0b0000001111000000, this lights columns 6 through 9.
                if (((bits >> (SIZE - 1 - col)) & 1) != 0) {
                    px(g, x + col, y + row, 1, 1, color);
                }
            }
        }
    }
}
