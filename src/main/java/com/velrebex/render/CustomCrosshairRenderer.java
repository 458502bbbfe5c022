/*
 * Draws a configurable crosshair entirely out of filled rectangles. renderAt reads the colour,
 * scale and style from config and derives every pixel size once through Metrics.forScale. It then
 * moves the pose origin to the given centre point and dispatches to one draw routine per style.
 * Every routine draws in coordinates relative to that origin. The matrix is popped in a finally
 * block, so an exception in a routine does not leave the pose translated. Each shape paints a
 * black outline layer first when Metrics.outline is non-zero, then the colour layer on top.
 */
package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class CustomCrosshairRenderer {
	private static final int OUTLINE = 0xFF000000;
	private static final long CHROMA_PERIOD_MS = 3000L;

	private CustomCrosshairRenderer() {
	}

	/**
	 * Float halves keep the centre exact on odd widths; for example, a GUI width of 427 gives
	 * 213.5.
	 */
	public static void render(GuiGraphicsExtractor graphics) {
		renderAt(graphics, graphics.guiWidth() / 2F, graphics.guiHeight() / 2F);
	}

	public static void renderAt(GuiGraphicsExtractor graphics, int cx, int cy) {
		renderAt(graphics, (float) cx, (float) cy);
	}

	public static void renderAt(GuiGraphicsExtractor graphics, float cx, float cy) {
		int color = resolveColor();
		float scale = (float) NametagEspConfig.getCrosshairScale();
		Metrics m = Metrics.forScale(scale);

		graphics.pose().pushMatrix();
		graphics.pose().translate(cx, cy);
		try {
			switch (NametagEspConfig.getCrosshairStyleEnum()) {
				case DOT -> drawDot(graphics, m, color);
				case CIRCLE -> drawCircle(graphics, m, color);
				case CROSS_DOT -> {
					drawCross(graphics, m, color, m.arm, m.gap, m.thick);
					drawDot(graphics, m, color);
				}
				case T_SHAPE -> drawT(graphics, m, color);
				case CORNERS -> drawCorners(graphics, m, color);
				case OPEN_CROSS -> {
					// The gap is widened to at least half the arm, and the arm is kept at least
					// one thickness beyond it. For example, arm 6, gap 2 and thick 2 give openGap
					// 3 and openArm 6.
					int openGap = Math.max(m.gap + 1, m.arm / 2);
					int openArm = Math.max(m.arm, openGap + Math.max(1, m.thick));
					drawCross(graphics, m, color, openArm, openGap, m.thick);
				}
				case DIAGONAL_X -> drawDiagonalX(graphics, m, color);
				case BOX -> drawBox(graphics, m, color);
				case CHEVRONS -> drawChevrons(graphics, m, color);
				case HOLLOW_CROSS -> drawHollowCross(graphics, m, color);
				case TRIPLE_DOT -> drawTripleDot(graphics, m, color);
				default -> drawCross(graphics, m, color, m.arm, m.gap, m.thick);
			}
		} finally {
			graphics.pose().popMatrix();
		}
	}

	public static int resolveColor() {
		if (NametagEspConfig.isCrosshairChroma()) {
			// The hue cycles from 0 to 1 every 3 seconds of wall-clock time; for example, a
			// remainder of 1500 ms gives hue 0.5. Only the RGB bits are kept, and alpha is forced
			// to opaque.
			float hue = (float) (System.currentTimeMillis() % CHROMA_PERIOD_MS) / CHROMA_PERIOD_MS;
			return 0xFF000000 | (Color.HSBtoRGB(hue, 0.95f, 1f) & 0x00FFFFFF);
		}
		return NametagEspConfig.getCrosshairColor();
	}

	/**
	 * arm is the reach from the centre, gap the empty radius around it, thick the line width,
	 * outline the border width (0 or 1), and half the offset that centres a line of width thick on
	 * an axis.
	 */
	private record Metrics(int arm, int gap, int thick, int outline, int half) {
		static Metrics forScale(float scale) {
			// Scale is clamped to 0.25–3. At scale 1: thick 2, gap 2, outline 1, arm max(6, 5) =
			// 6, half 1. At scale 1.5: thick 3, gap 3, arm 9.
			float s = Math.max(0.25f, Math.min(3f, scale));
			int thick = Math.max(1, Math.round(2f * s));
			int gap = Math.max(1, Math.round(2f * s));
			int outline = (s < 0.6f || thick > 3) ? 0 : 1;
			int arm = Math.max(Math.round(6f * s), gap + thick + Math.max(1, Math.round(s)));
			// Odd thickness above 1 is raised to the next even number, so thick / 2 splits it
			// evenly around the axis. The outline was already decided from the value before this
			// step, so at scale 1.5 the thickness becomes 4 while the outline stays 1.
			if (thick > 1 && (thick & 1) != 0) {
				thick += 1;
			}
			// Recomputed with the adjusted thickness, so the arm still reaches at least one pixel,
			// or round(s) pixels, past gap plus thick.
			arm = Math.max(arm, gap + thick + Math.max(1, Math.round(Math.max(s, 0.25f))));
			if (arm <= gap) {
				arm = gap + 1;
			}
			return new Metrics(arm, gap, thick, outline, thick / 2);
		}
	}

	private static void drawCross(GuiGraphicsExtractor g, Metrics m, int color, int arm, int gap, int thick) {
		int half = thick / 2;
		if (gap < 0) {
			gap = 0;
		}
		if (arm <= gap) {
			arm = gap + 1;
		}
		if (m.outline > 0) {
			drawCrossLayer(g, arm, gap, thick, half, OUTLINE, m.outline);
		}
		drawCrossLayer(g, arm, gap, thick, half, color, 0);
	}

	/**
	 * Draws the right, left, down and up bars. Each spans gap to arm along its axis and -half to
	 * -half + thick across it. o grows every rectangle on all sides for the outline pass. For
	 * example, arm 6, gap 2, thick 2 gives a right bar covering x 2–6 and y -1 to 1.
	 */
	private static void drawCrossLayer(GuiGraphicsExtractor g, int arm, int gap, int thick, int half, int color, int o) {
		fill(g, gap - o, -half - o, arm + o, -half + thick + o, color);
		fill(g, -arm - o, -half - o, -gap + o, -half + thick + o, color);
		fill(g, -half - o, gap - o, -half + thick + o, arm + o, color);
		fill(g, -half - o, -arm - o, -half + thick + o, -gap + o, color);
	}

	private static void drawT(GuiGraphicsExtractor g, Metrics m, int color) {
		if (m.outline > 0) {
			drawTLayer(g, m.arm, m.thick, m.half, OUTLINE, m.outline);
		}
		drawTLayer(g, m.arm, m.thick, m.half, color, 0);
	}

	/**
	 * The horizontal bar spans the full -arm to arm. The vertical bar runs from -arm down only to
	 * the bar's top edge, so the stem sits above the bar only.
	 */
	private static void drawTLayer(GuiGraphicsExtractor g, int arm, int thick, int half, int color, int o) {
		fill(g, -arm - o, -half - o, arm + o, -half + thick + o, color);
		fill(g, -half - o, -arm - o, -half + thick + o, -half + o, color);
	}

	private static void drawDot(GuiGraphicsExtractor g, Metrics m, int color) {
		// Radius is half the thickness rounded up; for example, thick 2 gives a 2×2 square and
		// thick 4 gives a 4×4 square.
		int r = Math.max(1, (m.thick + 1) / 2);
		if (m.outline > 0) {
			fill(g, -r - 1, -r - 1, r + 1, r + 1, OUTLINE);
		}
		fill(g, -r, -r, r, r, color);
	}

	private static void drawCircle(GuiGraphicsExtractor g, Metrics m, int color) {
		// The ring radius sits slightly inside the arm; for example, arm 6 gives 5 and arm 9 gives
		// 8.
		int r = Math.max(2, m.arm - Math.max(0, m.arm / 6));
		drawRing(g, r, color, m.outline);
	}

	private static void drawRing(GuiGraphicsExtractor g, int r, int color, int outline) {
		if (outline > 0) {
			stampRing(g, r + 1, OUTLINE);
		}
		stampRing(g, r, color);
	}

	/**
	 * Keeps the pixels whose squared distance lies between (r-1)² and r², which gives a ring one
	 * pixel wide; for r = 5 that range is 16–25. Each pixel is its own fill call, so the work
	 * grows with r².
	 */
	private static void stampRing(GuiGraphicsExtractor g, int r, int color) {
		int r2 = r * r;
		int inner = Math.max(0, r - 1);
		int inner2 = inner * inner;
		for (int y = -r; y <= r; y++) {
			for (int x = -r; x <= r; x++) {
				int d2 = x * x + y * y;
				if (d2 <= r2 && d2 >= inner2) {
					fill(g, x, y, x + 1, y + 1, color);
				}
			}
		}
	}

	/**
	 * d is the corner offset from the centre and len the leg length; for example, gap 2 and arm 6
	 * give d = 3 and len = 3.
	 */
	private static void drawCorners(GuiGraphicsExtractor g, Metrics m, int color) {
		int d = Math.max(2, m.gap + 1);
		int len = Math.max(2, m.arm - d);
		if (m.outline > 0) {
			drawCornersLayer(g, d, len, m.thick, OUTLINE, m.outline);
		}
		drawCornersLayer(g, d, len, m.thick, color, 0);
	}

	/**
	 * Each of the four corners gets one horizontal and one vertical leg. They meet near (±d, ±d)
	 * and extend outward along the axes.
	 */
	private static void drawCornersLayer(GuiGraphicsExtractor g, int d, int len, int thick, int color, int o) {
		fill(g, -d - len - o, -d - o, -d + o, -d + thick + o, color);
		fill(g, -d - o, -d - len - o, -d + thick + o, -d + o, color);
		fill(g, d - o, -d - o, d + len + o, -d + thick + o, color);
		fill(g, d - thick - o, -d - len - o, d + o, -d + o, color);
		fill(g, -d - len - o, d - thick - o, -d + o, d + o, color);
		fill(g, -d - o, d - o, -d + thick + o, d + len + o, color);
		fill(g, d - o, d - thick - o, d + len + o, d + o, color);
		fill(g, d - thick - o, d - o, d + o, d + len + o, color);
	}

	private static void drawDiagonalX(GuiGraphicsExtractor g, Metrics m, int color) {
		if (m.outline > 0) {
			stampDiagonalX(g, m.arm, m.gap, m.thick + 2, OUTLINE);
		}
		stampDiagonalX(g, m.arm, m.gap, m.thick, color);
	}

	/**
	 * Stamps a thick×thick square at each diagonal step from gap to arm in all four quadrants. The
	 * outline pass uses squares two pixels wider, so its border is one pixel whatever m.outline
	 * is.
	 */
	private static void stampDiagonalX(GuiGraphicsExtractor g, int arm, int gap, int thick, int color) {
		int half = thick / 2;
		for (int i = gap; i <= arm; i++) {
			fill(g, i - half, i - half, i - half + thick, i - half + thick, color);
			fill(g, -i - half, -i - half, -i - half + thick, -i - half + thick, color);
			fill(g, i - half, -i - half, i - half + thick, -i - half + thick, color);
			fill(g, -i - half, i - half, -i - half + thick, i - half + thick, color);
		}
	}

	/**
	 * The edges lie inside the square of half-size r, and the outline extends one pixel outside
	 * it.
	 */
	private static void drawBox(GuiGraphicsExtractor g, Metrics m, int color) {
		int r = Math.max(2, m.arm);
		int t = m.thick;
		if (m.outline > 0) {
			fill(g, -r - 1, -r - 1, r + 1, -r + t, OUTLINE);
			fill(g, -r - 1, r - t, r + 1, r + 1, OUTLINE);
			fill(g, -r - 1, -r - 1, -r + t, r + 1, OUTLINE);
			fill(g, r - t, -r - 1, r + 1, r + 1, OUTLINE);
		}
		fill(g, -r, -r, r, -r + t, color);
		fill(g, -r, r - t, r, r, color);
		fill(g, -r, -r, -r + t, r, color);
		fill(g, r - t, -r, r, r, color);
	}

	private static void drawChevrons(GuiGraphicsExtractor g, Metrics m, int color) {
		int d = Math.max(2, m.gap + 1);
		int len = Math.max(2, m.arm - d + 1);
		int t = m.thick;
		if (m.outline > 0) {
			stampChevrons(g, d, len, t + 2, OUTLINE);
		}
		stampChevrons(g, d, len, t, color);
	}

	/**
	 * Draws four V shapes with their apexes at distance d on each axis. Each arm takes len + 1
	 * diagonal steps away from the centre; for example, gap 2 and arm 6 give d = 3 and steps 0–4.
	 */
	private static void stampChevrons(GuiGraphicsExtractor g, int d, int len, int thick, int color) {
		int half = thick / 2;
		for (int i = 0; i <= len; i++) {
			fill(g, -i - half, -d - i - half, -i - half + thick, -d - i - half + thick, color);
			fill(g, i - half, -d - i - half, i - half + thick, -d - i - half + thick, color);
			fill(g, -i - half, d + i - half, -i - half + thick, d + i - half + thick, color);
			fill(g, i - half, d + i - half, i - half + thick, d + i - half + thick, color);
			fill(g, -d - i - half, -i - half, -d - i - half + thick, -i - half + thick, color);
			fill(g, -d - i - half, i - half, -d - i - half + thick, i - half + thick, color);
			fill(g, d + i - half, -i - half, d + i - half + thick, -i - half + thick, color);
			fill(g, d + i - half, i - half, d + i - half + thick, i - half + thick, color);
		}
	}

	private static void drawHollowCross(GuiGraphicsExtractor g, Metrics m, int color) {
		int arm = m.arm;
		// Only the outer tip of each arm is drawn. The tip is at least thick + 1 and at least a
		// third of the arm. For example, arm 6 and thick 2 give tip 3, so the bars run from 3 to
		// 6. If raising inner to gap reaches the arm, the arm is pushed out to inner + tip.
		int tip = Math.max(m.thick + 1, Math.max(1, m.arm / 3));
		int inner = arm - tip;
		if (inner < m.gap) {
			inner = m.gap;
		}
		if (arm <= inner) {
			arm = inner + tip;
		}
		if (m.outline > 0) {
			drawCrossLayer(g, arm, inner, m.thick, m.half, OUTLINE, m.outline);
		}
		drawCrossLayer(g, arm, inner, m.thick, m.half, color, 0);
	}

	private static void drawTripleDot(GuiGraphicsExtractor g, Metrics m, int color) {
		int r = Math.max(1, (m.thick + 1) / 2);
		// Spacing leaves at least one pixel between neighbouring dots; for example, thick 2 gives
		// r = 1, spacing 3, and centres at -3, 0 and 3.
		int spacing = Math.max(r * 2 + 1, m.gap + r);
		int[] xs = {-spacing, 0, spacing};
		for (int x : xs) {
			if (m.outline > 0) {
				fill(g, x - r - 1, -r - 1, x + r + 1, r + 1, OUTLINE);
			}
			fill(g, x - r, -r, x + r, r, color);
		}
	}

	/**
	 * Rectangles with zero or negative width or height are skipped, so degenerate sizes draw
	 * nothing instead of reaching the graphics call.
	 */
	private static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) {
		if (x2 <= x1 || y2 <= y1) {
			return;
		}
		g.fill(x1, y1, x2, y2, color);
	}
}
