/*
 * Draws coin-value totals above a trade screen. render runs only when the overlay and lowest-BIN
 * settings are on and the stripped title passes isTradeTitle. It sums
 * ItemPriceEstimate.estimateCoins over non-empty stacks in the fixed left and right slot sets, and
 * it sets a shared loading flag if any counted stack is still loading. It then draws your total to
 * the left of the container, theirs to the right, and a centred difference line beneath them. Both
 * slot sets are built once when the class loads.
 */
package com.velrebex.price;

import com.velrebex.config.NametagEspConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class TradeValueOverlay {
	/**
	 * Your offer is columns 0–3 and theirs is columns 5–8 of the first four rows, with column 4
	 * left out. For example, buildSlots(0, 3) = {0–3, 9–12, 18–21, 27–30}. These are menu indices,
	 * so the player's own inventory slots, which follow the trade rows, count for neither side.
	 */
	private static final Set<Integer> YOUR_SLOTS = buildSlots(0, 3);
	private static final Set<Integer> OTHER_SLOTS = buildSlots(5, 8);

	private TradeValueOverlay() {
	}

	public static void render(AbstractContainerScreen<?> screen, GuiGraphicsExtractor graphics, int leftPos, int topPos, int imageWidth) {
		if (!NametagEspConfig.isTradeValueOverlay()) {
			return;
		}
		if (!NametagEspConfig.isAhLowestBin()) {
			return;
		}
		if (screen == null) {
			return;
		}
		String title = ChatFormatting.stripFormatting(screen.getTitle().getString());
		if (title == null || !isTradeTitle(title)) {
			return;
		}
		AbstractContainerMenu menu = screen.getMenu();
		if (menu == null) {
			return;
		}

		long yourTotal = 0L;
		long otherTotal = 0L;
		boolean loading = false;

		for (Slot slot : menu.slots) {
			int idx = slot.index;
			ItemStack stack = slot.getItem();
			if (stack.isEmpty()) {
				continue;
			}
			boolean yours = YOUR_SLOTS.contains(idx);
			boolean theirs = OTHER_SLOTS.contains(idx);
			if (!yours && !theirs) {
				continue;
			}
			// A single loading stack on either side appends the ellipsis to both totals, because
			// the flag is shared.
			if (ItemPriceEstimate.isLoading(stack)) {
				loading = true;
			}
			long value = ItemPriceEstimate.estimateCoins(stack);
			if (yours) {
				yourTotal += value;
			} else {
				otherTotal += value;
			}
		}

		Minecraft client = Minecraft.getInstance();
		Font font = client.font;
		int screenW = client.getWindow().getGuiScaledWidth();
		int gap = 10;
		int totalsY = topPos - 22;
		int diffY = topPos - 11;

		String yourText = "You: " + AhLowestBinCache.formatCoins(yourTotal) + (loading ? " …" : "");
		String otherText = "Them: " + AhLowestBinCache.formatCoins(otherTotal) + (loading ? " …" : "");
		int yourW = font.width(yourText);
		int otherW = font.width(otherText);
		// Your label is right-aligned to end 10 px left of the container and is clamped at x = 4.
		// For example, with leftPos 100 and a text width of 60, it is drawn at x = 30.
		int yourX = leftPos - gap - yourW;
		if (yourX < 4) {
			yourX = 4;
		}
		// Their label starts 10 px right of the container. If it would run past 4 px from the
		// screen edge, it is shifted left, but never past x = 4.
		int otherX = leftPos + imageWidth + gap;
		if (otherX + otherW > screenW - 4) {
			otherX = Math.max(4, screenW - 4 - otherW);
		}

		graphics.text(font, Component.literal(yourText).withStyle(ChatFormatting.GREEN), yourX, totalsY, 0xFFFFFFFF);
		graphics.text(font, Component.literal(otherText).withStyle(ChatFormatting.AQUA), otherX, totalsY, 0xFFFFFFFF);

		// The sign of the difference picks the label and colour. For example, you 5,000 and them
		// 8,000 gives -3,000, which is shown as "Them +" followed by 3,000 in red.
		long diff = yourTotal - otherTotal;
		String diffText;
		ChatFormatting diffColor;
		if (diff > 0) {
			diffText = "You +" + AhLowestBinCache.formatCoins(diff);
			diffColor = ChatFormatting.GREEN;
		} else if (diff < 0) {
			diffText = "Them +" + AhLowestBinCache.formatCoins(-diff);
			diffColor = ChatFormatting.RED;
		} else {
			diffText = "Even";
			diffColor = ChatFormatting.GRAY;
		}
		int diffW = font.width(diffText);
		// Centres the difference text horizontally over the container's width.
		int diffX = leftPos + (imageWidth - diffW) / 2;
		graphics.text(font, Component.literal(diffText).withStyle(diffColor), diffX, diffY, 0xFFFFFFFF);
	}

	/**
	 * Accepts titles of at least six characters that begin with "You" followed by a space at index
	 * 3. "You abc" passes, while "Yours" and "You" fail.
	 */
	static boolean isTradeTitle(String title) {
		if (title.length() < 6) {
			return false;
		}
		if (!title.startsWith("You")) {
			return false;
		}
		return title.length() > 3 && title.charAt(3) == ' ';
	}

	// Slot indices for the given columns over the first four rows of a 9-wide grid.
	private static Set<Integer> buildSlots(int colStart, int colEnd) {
		Set<Integer> set = new HashSet<>();
		for (int x = colStart; x <= colEnd; x++) {
			for (int y = 0; y <= 3; y++) {
				// Index is column plus nine times row. For example, column 5, row 2 gives 23.
				set.add(x + 9 * y);
			}
		}
		// Set.copyOf returns an unmodifiable set, so the shared constants cannot be changed
		// through the returned reference.
		return Set.copyOf(set);
	}
}
