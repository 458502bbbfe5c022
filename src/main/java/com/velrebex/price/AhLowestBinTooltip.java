/*
 * Hooks Fabric's item tooltip event and appends price lines for SkyBlock items: lowest BIN read
 * synchronously from AhLowestBinCache, then craft price and estimated value from
 * CoflnetItemValueCache, then a clickable source credit. Neither cache blocks here. getOrRequest
 * may only queue a background fetch, so a first hover can show "Loading…" placeholders that turn
 * into prices on a later hover.
 */
package com.velrebex.price;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.item.SkyblockItemIds;

import java.net.URI;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/** Adds Auction House lowest BIN, craft price and estimated value to item tooltips when the setting is enabled. */
public final class AhLowestBinTooltip {
	private AhLowestBinTooltip() {
	}

	public static void register() {
		// Runs every time a tooltip is built, so append has to stay cheap. Both caches return at
		// once and do their network work on other threads.
		ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> append(stack, lines));
	}

	private static void append(ItemStack stack, List<Component> lines) {
		if (!NametagEspConfig.isAhLowestBin()) {
			return;
		}
		if (stack == null || stack.isEmpty()) {
			return;
		}
		String id = SkyblockItemIds.from(stack);
		if (id == null) {
			return;
		}

		Long lbin = AhLowestBinCache.getLowestBin(id);
		if (lbin != null) {
			lines.add(labeled("AH Lowest BIN: ",
					AhLowestBinCache.formatCoins(lbin) + " coins",
					ChatFormatting.GOLD,
					ChatFormatting.YELLOW));
		} else if (!AhLowestBinCache.isReady()) {
			// The placeholder appears only while the whole LBIN map is empty. Once any feed has
			// loaded, an item missing from it gets no LBIN line at all. The placeholder shows
			// "Loading..." while a refresh thread runs and an ellipsis otherwise.
			lines.add(Component.literal("AH Lowest BIN: ")
					.withStyle(ChatFormatting.GOLD)
					.append(Component.literal(AhLowestBinCache.isRefreshing() ? "Loading..." : "…")
							.withStyle(ChatFormatting.GRAY)));
		}

		// Called even when no LBIN exists. A null result means there is no fresh successful entry
		// yet, or the last fetch failed.
		CoflnetItemValueCache.Value value = CoflnetItemValueCache.getOrRequest(stack);
		if (value != null) {
			if (value.craftPrice() != null) {
				lines.add(labeled("Craft Price: ",
						AhLowestBinCache.formatCoins(value.craftPrice()) + " coins",
						ChatFormatting.GOLD,
						ChatFormatting.AQUA));
			}
			if (value.estimatedValue() != null) {
				lines.add(labeled("Est. Value: ",
						AhLowestBinCache.formatCoins(value.estimatedValue()) + " coins",
						ChatFormatting.GOLD,
						ChatFormatting.GREEN));
			}
		} else if (CoflnetItemValueCache.isLoading(stack)) {
			lines.add(Component.literal("Est. Value: ")
					.withStyle(ChatFormatting.GOLD)
					.append(Component.literal("Loading…").withStyle(ChatFormatting.GRAY)));
		}

		// The LBIN placeholder alone does not trigger the credit. It appears only when a real
		// price is shown or a Coflnet fetch for this stack is pending.
		if (lbin != null || (value != null && !value.isEmpty()) || CoflnetItemValueCache.isLoading(stack)) {
			lines.add(Component.literal("Prices provided by SkyCofl")
					.withStyle(style -> style
							.withColor(ChatFormatting.DARK_GRAY)
							.withUnderlined(true)
							.withClickEvent(new ClickEvent.OpenUrl(URI.create("https://sky.coflnet.com/data")))
							.withHoverEvent(new HoverEvent.ShowText(Component.literal("https://sky.coflnet.com/data")))));
		}
	}

	private static MutableComponent labeled(
			String label,
			String value,
			ChatFormatting labelColor,
			ChatFormatting valueColor
	) {
		return Component.literal(label).withStyle(labelColor)
				.append(Component.literal(value).withStyle(valueColor));
	}
}
