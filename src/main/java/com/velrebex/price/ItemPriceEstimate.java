/*
 * Estimates the coin value of an item stack by trying a fixed order of sources. A stack whose lore
 * contains a lump-sum line is valued from its last lore line. Otherwise, and only when the
 * lowest-BIN setting is on, the per-item Coflnet estimate is tried first, then the auction lowest
 * BIN for the stack's SkyBlock ID. isLoading walks the same sources and reports true only when
 * none has produced a price yet and either cache is still fetching or not ready.
 */
package com.velrebex.price;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.item.SkyblockItemIds;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class ItemPriceEstimate {
	private static final Pattern COIN_NUMBER = Pattern.compile("([\\d,]+(?:\\.\\d+)?)");

	private ItemPriceEstimate() {
	}

	/**
	 * Returns 0 instead of null when no price is known, so callers can add results straight into
	 * totals.
	 */
	public static long estimateCoins(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return 0L;
		}
		Long lump = parseTradeCoinLump(stack);
		if (lump != null) {
			return lump;
		}
		if (!NametagEspConfig.isAhLowestBin()) {
			return 0L;
		}
		CoflnetItemValueCache.Value v = CoflnetItemValueCache.getOrRequest(stack);
		if (v != null && v.estimatedValue() != null) {
			// Negative estimates are clamped to 0 before multiplying by the stack size. For
			// example, an estimate of 1,500 on a stack of 4 returns 6,000. A count below 1 is
			// treated as 1.
			return Math.max(0L, v.estimatedValue().longValue()) * Math.max(1, stack.getCount());
		}
		String id = SkyblockItemIds.from(stack);
		if (id == null) {
			return 0L;
		}
		Long lbin = AhLowestBinCache.getLowestBin(id);
		if (lbin == null) {
			return 0L;
		}
		return lbin * Math.max(1, stack.getCount());
	}

	public static boolean isLoading(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		if (parseTradeCoinLump(stack) != null) {
			return false;
		}
		if (!NametagEspConfig.isAhLowestBin()) {
			return false;
		}
		if (SkyblockItemIds.from(stack) == null) {
			return false;
		}
		CoflnetItemValueCache.Value v = CoflnetItemValueCache.getOrRequest(stack);
		if (v != null && v.estimatedValue() != null) {
			return false;
		}
		Long lbin = AhLowestBinCache.getLowestBin(SkyblockItemIds.from(stack));
		if (lbin != null) {
			return false;
		}
		// Reached only when no lump sum, Coflnet estimate or lowest BIN is available. The result
		// is true while this stack's Coflnet request is pending or the lowest-BIN table has not
		// finished loading.
		return CoflnetItemValueCache.isLoading(stack) || !AhLowestBinCache.isReady();
	}

	// Coins offered in a trade appear as an item whose lore mentions a lump-sum amount; the last lore line holds the number.
	public static Long parseTradeCoinLump(ItemStack stack) {
		ItemLore lore = stack.get(DataComponents.LORE);
		if (lore == null) {
			return null;
		}
		List<Component> lines = lore.lines();
		boolean lump = false;
		for (Component line : lines) {
			String plain = ChatFormatting.stripFormatting(line.getString());
			if (plain != null && plain.toLowerCase(Locale.ROOT).contains("lump-sum amount")) {
				lump = true;
				break;
			}
		}
		if (!lump || lines.isEmpty()) {
			return null;
		}
		String last = ChatFormatting.stripFormatting(lines.get(lines.size() - 1).getString());
		if (last == null) {
			return null;
		}
		// Spaces are removed and the first run of digits and commas is taken. For example, "1, 250
		// Coins" becomes "1,250Coins", which matches "1,250" and gives 1250.
		Matcher m = COIN_NUMBER.matcher(last.replace(" ", ""));
		if (!m.find()) {
			return null;
		}
		try {
			double n = Double.parseDouble(m.group(1).replace(",", ""));
			// A zero or negative amount returns null, so estimateCoins moves on to the price
			// caches. Fractions round half up, so 2.5 becomes 3.
			if (n <= 0) {
				return null;
			}
			return Math.round(n);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
