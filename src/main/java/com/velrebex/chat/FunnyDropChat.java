/*
 * Rewrites rare-drop chat messages for three specific items into joke rarity labels and shows a
 * matching HUD popup. maybeRewrite flattens a styled Component into text pieces and matches the
 * joined text against DROP. It then locates the rarity and item spans by character offset and
 * rebuilds the Component from the original pieces, with those spans replaced. Every early exit
 * returns the input instance unchanged. An Enchanted Book Bundle is only rewritten when its item
 * color is close to gold.
 */
package com.velrebex.chat;

import com.velrebex.render.WarningHudRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Rewrite rare drop lines for funny items: custom rarity text and a HUD popup. */
public final class FunnyDropChat {

	// group 1 = rarity incl. !, group 2 = item name, group 3 = remainder
	private static final Pattern DROP =
			Pattern.compile("^(VERY RARE DROP!|CRAZY RARE DROP!) \\((Enchanted Book Bundle|Unfanged Vampire Part|McGrubber's Burger)\\)(.*)$", Pattern.DOTALL);

	/**
	 * Fallback color for the item in the HUD popup, and the target color that marks the one bundle
	 * worth rewriting.
	 */
	private static final int RGB_GOLD = 0xFFAA00;

	/**
	 * HUD rarity color used for the red-styled drops instead of the color read from the rarity
	 * style.
	 */
	private static final int RGB_INSANE_RED = 0xFF5555;

	private static final Style INSANE_DROP_STYLE = Style.EMPTY.applyFormat(ChatFormatting.RED);

	private FunnyDropChat() {
	}

	/** Returns modified message or the same instance when nothing matches. */
	public static Component maybeRewrite(Component content) {
		if (content == null) {
			return null;
		}
		// getString gives the plain text without styles, so it is enough for the empty and "DROP!"
		// checks.
		String quick = content.getString();
		if (quick == null || quick.isEmpty()) {
			return content;
		}
		// Cheap reject before flatten + regex.
		if (!quick.contains("DROP!")) {
			return content;
		}
		List<Piece> pieces = flatten(content);
		if (pieces.isEmpty()) {
			return content;
		}
		String flat = join(pieces);
		String trimmed = flat.trim();
		if (trimmed.isEmpty()) {
			return content;
		}
		// matches requires the whole trimmed text to fit. DOTALL lets the trailing group swallow
		// newlines in the remainder.
		Matcher m = DROP.matcher(trimmed);
		if (!m.matches()) {
			return content;
		}
		String rarity = m.group(1);
		String item = m.group(2);

		// The regex ran on the trimmed text, but piece offsets refer to flat. Leading whitespace
		// therefore shifts every index: with two leading spaces, rarityIdx is 2 and rarityEnd is 2
		// + 15 = 17 for "VERY RARE DROP!".
		int trimPad = flat.indexOf(trimmed);
		if (trimPad < 0) {
			trimPad = 0;
		}
		int rarityIdx = trimPad + trimmed.indexOf(rarity);
		int rarityEnd = rarityIdx + rarity.length();
		// The item is searched only after the rarity, so rarity text cannot be taken for the item.
		// In the example, " (" puts the item at 19, and "McGrubber's Burger" ends at 37.
		int itemIdx = flat.indexOf(item, rarityEnd);
		if (itemIdx < 0) {
			return content;
		}
		int itemEnd = itemIdx + item.length();

		Style rarityStyle = styleAt(pieces, rarityIdx);
		if (rarityStyle == null) {
			rarityStyle = Style.EMPTY.applyFormat(ChatFormatting.AQUA);
		}
		Style itemStyle = styleAt(pieces, itemIdx);
		if (itemStyle == null) {
			itemStyle = Style.EMPTY.applyFormat(ChatFormatting.GOLD);
		}

		// Bundles whose item color is not near gold leave the message untouched. The other two
		// items pass this check regardless of color.
		boolean theOne = isEnchantedBookBundle(item) && isTheOneBundleColor(itemStyle);
		if (isEnchantedBookBundle(item) && !theOne) {
			return content;
		}

		String displayItem = displayItemName(item);
		String funny = funnyRarity(rarity, item);
		if (funny == null) {
			return content;
		}

		boolean insaneRed = theOne || isUnfangedVampirePart(item);
		if (insaneRed) {
			rarityStyle = INSANE_DROP_STYLE;
		}

		// The popup is raised before the chat rebuild, so it fires for every message that gets
		// rewritten. The rarity color falls back to the given constant when the style has no
		// color.
		WarningHudRenderer.showFunnyDrop(funny,
				displayItem,
				insaneRed ? RGB_INSANE_RED : rgbFromStyle(rarityStyle, 0x55FFFF),
				rgbFromStyle(itemStyle, RGB_GOLD));

		// Rebuild: original segments with replaced rarity; item token keeps the server's style.
		return rebuild(pieces, rarityIdx, rarityEnd, funny, rarityStyle, itemIdx, itemEnd, displayItem);
	}

	private static boolean isEnchantedBookBundle(String item) {
		return item != null && item.equalsIgnoreCase("Enchanted Book Bundle");
	}

	private static boolean isUnfangedVampirePart(String item) {
		return item != null && item.equalsIgnoreCase("Unfanged Vampire Part");
	}

	/** True only for a gold item color — not every Enchanted Book Bundle. */
	private static boolean isTheOneBundleColor(Style itemStyle) {
		// -1 as the fallback marks an uncolored style, which never counts as gold.
		int rgb = rgbFromStyle(itemStyle, -1);
		if (rgb < 0) {
			return false;
		}
		return nearRgb(rgb, RGB_GOLD);
	}

	private static boolean nearRgb(int rgb, int target) {
		int r = rgb >> 16 & 0xFF;
		int g = rgb >> 8 & 0xFF;
		int b = rgb & 0xFF;
		int tr = target >> 16 & 0xFF;
		int tg = target >> 8 & 0xFF;
		int tb = target & 0xFF;
		int dr = r - tr;
		int dg = g - tg;
		int db = b - tb;
		// Euclidean RGB distance of at most 48 from the target.
		return dr * dr + dg * dg + db * db <= 48 * 48;
	}

	/**
	 * Walks the pieces with a running cursor. For each piece it keeps only the text before the
	 * rarity span, between the two spans and after the item span. The label and item name are each
	 * emitted once, at the first piece overlapping their span. Text inside either span is dropped,
	 * and the trailing remainder keeps its original styles.
	 */
	private static Component rebuild(List<Piece> pieces,
			int rarityIdx,
			int rarityEnd,
			String funny,
			Style rarityStyle,
			int itemIdx,
			int itemEnd,
			String displayItem) {
		MutableComponent out = Component.empty();
		boolean emittedFunny = false;
		boolean emittedItem = false;
		int cursor = 0;
		for (Piece p : pieces) {
			int start = cursor;
			int stop = cursor + p.text.length();
			appendSlice(out, p, start, stop, start, rarityIdx);
			if (!emittedFunny && rangesOverlap(start, stop, rarityIdx, rarityEnd)) {
				out.append(Component.literal(funny).withStyle(rarityStyle));
				emittedFunny = true;
			}
			appendSlice(out, p, start, stop, rarityEnd, itemIdx);
			if (rangesOverlap(start, stop, itemIdx, itemEnd) && !emittedItem) {
				// The item name takes the style of the piece holding its first character, even if
				// the name spanned several pieces.
				Style itemStyle = styleAt(pieces, itemIdx);
				out.append(Component.literal(displayItem)
						.withStyle(itemStyle != null ? itemStyle : p.style));
				emittedItem = true;
			}
			appendSlice(out, p, start, stop, itemEnd, Integer.MAX_VALUE);
			cursor = stop;
		}
		return out;
	}

	private static void appendSlice(MutableComponent out,
			Piece p,
			int start,
			int stop,
			int keepFrom,
			int keepTo) {
		// Intersects the piece's range with the kept range and converts to piece-local offsets.
		// For a piece at 10–20 with keepFrom 15, this appends substring(5, 10).
		int a = Math.max(start, keepFrom);
		int b = Math.min(stop, keepTo);
		if (b <= a) {
			return;
		}
		out.append(Component.literal(p.text.substring(a - start, b - start)).withStyle(p.style));
	}

	private static boolean rangesOverlap(int a0, int a1, int b0, int b1) {
		return a0 < b1 && b0 < a1;
	}

	/**
	 * Returns the style of the piece containing the flat-text index, or null when the index is
	 * negative or past the end.
	 */
	private static Style styleAt(List<Piece> pieces, int index) {
		if (index < 0) {
			return null;
		}
		int cursor = 0;
		for (Piece p : pieces) {
			int stop = cursor + p.text.length();
			if (index >= cursor && index < stop) {
				return p.style;
			}
			cursor = stop;
		}
		return null;
	}

	private static String join(List<Piece> pieces) {
		StringBuilder all = new StringBuilder();
		for (Piece p : pieces) {
			all.append(p.text);
		}
		return all.toString();
	}

	private static int rgbFromStyle(Style style, int fallbackRgb) {
		if (style == null || style.getColor() == null) {
			return fallbackRgb;
		}
		// Masks the value to its 24 RGB bits so comparisons and HUD colors ignore any upper bits.
		return style.getColor().getValue() & 0xFFFFFF;
	}

	private static String displayItemName(String item) {
		if (item != null && item.equalsIgnoreCase("Enchanted Book Bundle")) {
			return "THE ONE IV";
		}
		return item;
	}

	/**
	 * Map rarity to funny label, or null if this rarity/item pairing should not be rewritten.
	 */
	private static String funnyRarity(String rarity, String item) {
		// Only the first five letters decide CRAZY versus VERY, compared case-insensitively.
		boolean crazy = rarity.regionMatches(true, 0, "CRAZY", 0, 5);
		String itemKey = item.toLowerCase(Locale.ROOT);
		if (itemKey.equals("mcgrubber's burger")) {
			return crazy ? "Burger..." : "BURGER!?";
		}
		if (itemKey.equals("enchanted book bundle") || itemKey.equals("unfanged vampire part")) {
			return crazy ? "ROBBED!" : "RNGESUS DESCENDS!";
		}
		return null;
	}

	private static List<Piece> flatten(Component content) {
		List<Piece> pieces = new ArrayList<>();
		// Returning Optional.empty keeps the visitor going over every segment. Empty segments are
		// skipped, so each piece has at least one character.
		content.visit((style, text) -> {
			if (text != null && !text.isEmpty()) {
				pieces.add(new Piece(style == null ? Style.EMPTY : style, text));
			}
			return Optional.empty();
		}, Style.EMPTY);
		return pieces;
	}

	private record Piece(Style style, String text) {
	}
}
