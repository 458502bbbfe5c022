/*
 * Hit-tests text lines as a font renderer submits them and remembers the first line whose
 * on-screen box contains the test point. The caller routes text drawing through this collector,
 * then reads matchedLine(), which stays null when nothing matched.
 */
package com.velrebex.screen;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public final class ChatCopyFinder implements ActiveTextCollector {
	private final Font font;
	private final int testX;
	private final int testY;
	private ActiveTextCollector.Parameters defaultParameters = new ActiveTextCollector.Parameters(new Matrix3x2f());
	private FormattedCharSequence matchedLine;

	public ChatCopyFinder(Font font, int testX, int testY) {
		this.font = font;
		this.testX = testX;
		this.testY = testY;
	}

	@Override
	public ActiveTextCollector.Parameters defaultParameters() {
		return this.defaultParameters;
	}

	@Override
	public void defaultParameters(ActiveTextCollector.Parameters parameters) {
		this.defaultParameters = parameters;
	}

	@Override
	public void accept(TextAlignment alignment, int x, int y, ActiveTextCollector.Parameters parameters, FormattedCharSequence line) {
		// The first match wins; later lines are ignored.
		if (this.matchedLine != null) {
			return;
		}

		int width = this.font.width(line);
		int left;
		// Converts the anchor x into a left edge, for example CENTER with x=100 and width 40 gives
		// left=80.
		if (alignment == TextAlignment.CENTER) {
			left = x - width / 2;
		} else if (alignment == TextAlignment.RIGHT) {
			left = x - width;
		} else {
			left = x;
		}

		// Both corners go through the line's pose, so scaled or translated text is tested in
		// screen space.
		Vector2f topLeft = parameters.pose().transformPosition(left, y, new Vector2f());
		Vector2f bottomRight = parameters.pose()
			.transformPosition(left + width, y + this.font.lineHeight, new Vector2f());
		// The bounds are inclusive on all four edges.
		if (this.testX >= topLeft.x && this.testX <= bottomRight.x && this.testY >= topLeft.y && this.testY <= bottomRight.y) {
			this.matchedLine = line;
		}
	}

	@Override
	public void acceptScrolling(Component component, int x, int y, int width, int height, int color, ActiveTextCollector.Parameters parameters) {
		// Scrolling text is not considered for line matching.
	}

	public FormattedCharSequence matchedLine() {
		return this.matchedLine;
	}
}
