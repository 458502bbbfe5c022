/*
 * Produces a craft price and an estimated value for each SkyBlock item by querying Coflnet on a
 * two-thread daemon pool. Results are keyed by a fingerprint of id, extra attributes and
 * enchantments, so differently modified copies of one item cache separately. getOrRequest answers
 * from CACHE and queues at most one fetch per key, using INFLIGHT as the guard. fetch then stores
 * either a result for five minutes or an exception marker for 45 seconds. The estimate is
 * requested only for items judged tradable, and it combines breakdown modifier prices with the AH
 * lowest BIN as base.
 */
package com.velrebex.price;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrebex.NametagEspMod;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.item.SkyblockItemData;
import com.velrebex.item.SkyblockItemIds;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.world.item.ItemStack;

/**
 * Coflnet price data for SkyBlock items: craft price from
 * {@code /api/craft/acquisition/{id}} and estimated value from
 * {@code POST /api/mod/pricing/breakdown} ({@code base price + modifiers}).
 * Untradable items skip the breakdown call and show craft price only.
 */
public final class CoflnetItemValueCache {
	private static final String BREAKDOWN_URL = PriceServerAddress.of("https://sky.coflnet.com/api/mod/pricing/breakdown");
	private static final String ACQUIRE_URL = PriceServerAddress.of("https://sky.coflnet.com/api/craft/acquisition/");
	private static final String ITEM_PRICE_URL = PriceServerAddress.of("https://sky.coflnet.com/api/item/price/");
	/**
	 * Applies to every completed fetch, including one that found nothing. Only thrown exceptions
	 * use FAIL_TTL_MS.
	 */
	private static final long CACHE_TTL_MS = 5 * 60_000;
	private static final long FAIL_TTL_MS = 45_000;
	/** Metadata attribute keys that are not priced modifiers. */
	private static final Set<String> JUNK_ATTRS = Set.of(
			"id", "uuid", "uid", "timestamp", "date", "spawnedFor", "bossId",
			"pickonimbus_durability", "edition",
			"recipient_id", "sender_id", "donated_museum", "museum"
	);
	private static final HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(8))
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();
	/**
	 * Two threads cap the number of concurrent Coflnet calls. Daemon threads do not keep the game
	 * process alive on exit.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "vampaddons-coflnet");
		t.setDaemon(true);
		return t;
	});

	/**
	 * CACHE and INFLIGHT are keyed by fingerprint, while MARKET is keyed by bare item id because
	 * tradability does not depend on modifiers.
	 */
	private static final ConcurrentHashMap<String, Entry> CACHE = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String, Boolean> INFLIGHT = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String, MarketEntry> MARKET = new ConcurrentHashMap<>();

	/**
	 * Whether {@code id} trades: true if the AH LBIN cache has a price for it, otherwise
	 * whether Coflnet reports recent sales via {@code /api/item/price}.
	 * Results are cached for {@link #CACHE_TTL_MS}.
	 */
	private static boolean isTradable(String id) {
		// Any positive LBIN answers without a network call. Otherwise this blocks on HTTP, which
		// is acceptable because it runs only on a pool thread.
		Long lbin = AhLowestBinCache.getLowestBin(id);
		if (lbin != null && lbin > 0L) {
			return true;
		}
		long now = System.currentTimeMillis();
		MarketEntry cached = MARKET.get(id);
		if (cached != null && now < cached.expiresAt) {
			return cached.tradable;
		}
		// Both outcomes are cached for CACHE_TTL_MS. Because fetchHasSaleVolume returns false on
		// any error, a failed check keeps the item treated as untradable for five minutes.
		boolean tradable = fetchHasSaleVolume(id);
		MARKET.put(id, new MarketEntry(tradable, now + CACHE_TTL_MS));
		return tradable;
	}

	/** Calls {@code /api/item/price/{id}} and returns true only if it reports positive volume + median. */
	private static boolean fetchHasSaleVolume(String id) {
		try {
			String url = ITEM_PRICE_URL + URLEncoder.encode(id, StandardCharsets.UTF_8);
			HttpRequest req = HttpRequest.newBuilder(URI.create(url))
					.timeout(Duration.ofSeconds(10))
					.header("User-Agent", "VampAddons/vampaddons")
					.header("Accept", "application/json")
					.GET()
					.build();
			HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
			if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
				return false;
			}
			JsonObject obj = JsonParser.parseString(resp.body()).getAsJsonObject();
			double volume = obj.has("volume") && obj.get("volume").isJsonPrimitive()
					? obj.get("volume").getAsDouble() : 0.0;
			long median = obj.has("median") && obj.get("median").isJsonPrimitive()
					? obj.get("median").getAsLong() : 0L;
			// Both values must be positive. For example, a volume of 3.0 with a median of 0 still
			// counts as not tradable.
			return volume > 0.0 && median > 0L;
		} catch (Exception e) {
			return false;
		}
	}

	private record MarketEntry(boolean tradable, long expiresAt) {
	}

	public record Value(Long craftPrice, Long estimatedValue) {
		public boolean isEmpty() {
			return craftPrice == null && estimatedValue == null;
		}
	}

	/**
	 * failed is true both for exceptions and for completed fetches where craft and estimate are
	 * both null.
	 */
	private record Entry(Value value, long expiresAt, boolean failed) {
	}

	private CoflnetItemValueCache() {
	}

	/** Cached values (or null while loading) for {@code stack}; starts a fetch if missing. */
	public static Value getOrRequest(ItemStack stack) {
		if (!NametagEspConfig.isAhLowestBin()) {
			return null;
		}
		String id = SkyblockItemIds.from(stack);
		if (id == null) {
			return null;
		}
		// Name, attributes and enchantments are read here on the calling thread and handed to the
		// task, so the pool thread only works with these copies and never with the stack.
		String name = SkyblockItemData.plainName(stack);
		JsonObject attrs = SkyblockItemData.extraAttributesJson(stack);
		Map<String, Integer> enchants = SkyblockItemData.enchantments(stack);
		String key = fingerprint(id, attrs, enchants);
		long now = System.currentTimeMillis();
		Entry cached = CACHE.get(key);
		// A fresh failed entry yields null, which suppresses both the value lines and the loading
		// line until it expires.
		if (cached != null && now < cached.expiresAt) {
			return cached.failed ? null : cached.value;
		}
		// putIfAbsent lets only the first caller for a key submit work. Repeated hovers while a
		// fetch is queued or running add nothing.
		if (INFLIGHT.putIfAbsent(key, Boolean.TRUE) == null) {
			POOL.execute(() -> fetch(key, id, name, attrs, enchants));
		}
		// An expired successful entry keeps being shown while its refresh runs, so the lines don't
		// flicker back to "Loading…".
		return cached != null && !cached.failed ? cached.value : null;
	}

	public static boolean isLoading(ItemStack stack) {
		if (!NametagEspConfig.isAhLowestBin()) {
			return false;
		}
		String id = SkyblockItemIds.from(stack);
		if (id == null) {
			return false;
		}
		// Must build the key exactly as getOrRequest does, or it would never find the INFLIGHT
		// marker.
		String key = fingerprint(id, SkyblockItemData.extraAttributesJson(stack), SkyblockItemData.enchantments(stack));
		return INFLIGHT.containsKey(key);
	}

	private static void fetch(String key, String id, String name, JsonObject attrs, Map<String, Integer> enchants) {
		try {
			// A non-2xx here just gives a null craft price. A non-2xx from the breakdown call
			// throws, though, which discards an already-found craft price and stores a 45-second
			// failure entry.
			Long craft = fetchAcquireCost(id);
			// Only tradable items get an Est. Value; everything else shows only Craft Price.
			Long estimate = isTradable(id) ? fetchEstimated(id, name, attrs, enchants) : null;
			Value value = new Value(craft, estimate);
			CACHE.put(key, new Entry(value, System.currentTimeMillis() + CACHE_TTL_MS, value.isEmpty()));
		} catch (Exception e) {
			NametagEspMod.LOGGER.warn("[VampAddons] Coflnet value failed for {}: {}", id, e.toString());
			CACHE.put(key, new Entry(new Value(null, null), System.currentTimeMillis() + FAIL_TTL_MS, true));
		} finally {
			// Removal happens after CACHE.put, so isLoading turns false only once the result is
			// stored.
			INFLIGHT.remove(key);
		}
	}

	private static Long fetchAcquireCost(String id) throws Exception {
		String url = ACQUIRE_URL + URLEncoder.encode(id, StandardCharsets.UTF_8);
		HttpRequest req = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(15))
				.header("User-Agent", "VampAddons/vampaddons")
				.header("Accept", "application/json")
				.GET()
				.build();
		HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
		if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
			return null;
		}
		JsonObject obj = JsonParser.parseString(resp.body()).getAsJsonObject();
		if (!obj.has("cost") || !obj.get("cost").isJsonPrimitive()) {
			return null;
		}
		// The cost may be fractional and is rounded, so 1234.6 becomes 1235. A non-positive cost
		// is reported as null.
		long cost = Math.round(obj.get("cost").getAsDouble());
		return cost > 0 ? cost : null;
	}

	/**
	 * Sums the item's base price plus the itemized modifier prices from Coflnet's breakdown
	 * that the item actually carries: Est. Value = base + Σ modifier prices. Metadata line
	 * items are skipped.
	 */
	private static Long fetchEstimated(String id, String name, JsonObject attrs, Map<String, Integer> enchants) throws Exception {
		// Drop metadata keys before sending the attributes.
		JsonObject cleanAttrs = sanitizeAttrs(attrs);

		// The breakdown endpoint takes an array of items. This sends one, and only element 0 of
		// the reply is read.
		JsonObject item = new JsonObject();
		item.addProperty("tag", id);
		item.addProperty("itemName", name != null && !name.isEmpty() ? name : id);
		item.addProperty("count", 1);
		item.add("extraAttributes", cleanAttrs);
		JsonObject enchObj = new JsonObject();
		if (enchants != null) {
			for (Map.Entry<String, Integer> e : enchants.entrySet()) {
				enchObj.addProperty(e.getKey(), e.getValue());
			}
		}
		item.add("enchantments", enchObj);
		JsonArray body = new JsonArray();
		body.add(item);

		HttpRequest req = HttpRequest.newBuilder(URI.create(BREAKDOWN_URL))
				.timeout(Duration.ofSeconds(20))
				.header("User-Agent", "VampAddons/vampaddons")
				.header("Accept", "application/json")
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()))
				.build();
		HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
		if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
			throw new IllegalStateException("breakdown HTTP " + resp.statusCode());
		}

		JsonElement root = JsonParser.parseString(resp.body());
		if (!root.isJsonArray()) {
			return null;
		}
		JsonArray arr = root.getAsJsonArray();
		if (arr.isEmpty()) {
			return null;
		}
		JsonObject first = arr.get(0).getAsJsonObject();
		if (!first.has("craftPrice") || !first.get("craftPrice").isJsonArray()) {
			return null;
		}
		long base = 0;
		long mods = 0;
		// Pass 1: base price = max line with an empty attribute.
		for (JsonElement el : first.getAsJsonArray("craftPrice")) {
			if (!el.isJsonObject()) continue;
			JsonObject row = el.getAsJsonObject();
			if (!row.has("price") || !row.get("price").isJsonPrimitive()) continue;
			long price = row.get("price").getAsLong();
			if (price <= 0) continue;
			String attr = null;
			if (row.has("attribute") && !row.get("attribute").isJsonNull()) {
				attr = row.get("attribute").getAsString();
			}
			if (attr == null || attr.isEmpty()) {
				// Rows without an attribute are base-price candidates. For example, rows priced
				// 500 (attribute null) and 800 (attribute "") give a base of 800.
				base = Math.max(base, price);
			}
		}
		// Pass 2: sum the modifier prices, skipping metadata lines.
		for (JsonElement el : first.getAsJsonArray("craftPrice")) {
			if (!el.isJsonObject()) continue;
			JsonObject row = el.getAsJsonObject();
			if (!row.has("price") || !row.get("price").isJsonPrimitive()) continue;
			long price = row.get("price").getAsLong();
			if (price <= 0) continue;
			String attr = row.has("attribute") && !row.get("attribute").isJsonNull()
					? row.get("attribute").getAsString() : null;
			if (attr == null || attr.isEmpty()) continue;
			String attrKey = attr.toLowerCase(Locale.ROOT);
			if (JUNK_ATTRS.contains(attrKey) || JUNK_ATTRS.contains(attr)) continue;
			// A slots line counts only if the item has unlocked_slots or gems.
			if ("unlocked_slots".equals(attrKey) && !cleanAttrs.has("unlocked_slots") && !cleanAttrs.has("gems")) continue;
			// Only count modifier lines that correspond to something the item actually has.
			if (!attrKey.startsWith("enchant") && !cleanAttrs.has(attr) && !cleanAttrs.has(attrKey)) continue;
			mods += price;
		}
		// Prefer the cached lowest BIN as the base price when known.
		Long lbin = AhLowestBinCache.getLowestBin(id);
		// LBIN replaces the breakdown base even when it is lower. For example, a breakdown base of
		// 800, an LBIN of 1000 and mods of 2000 give a total of 3000.
		if (lbin != null && lbin > 0) {
			base = lbin;
		}
		// With no base from either source, the result is null even if modifier prices were found.
		if (base <= 0) {
			return null;
		}
		long total = base + mods;
		return total > 0 ? total : null;
	}

	/** Strips metadata keys listed in {@link #JUNK_ATTRS}. */
	private static JsonObject sanitizeAttrs(JsonObject attrs) {
		JsonObject out = new JsonObject();
		// Returns an empty object rather than null, so the request body always carries
		// extraAttributes.
		if (attrs == null) {
			return out;
		}
		for (Map.Entry<String, JsonElement> e : attrs.entrySet()) {
			String key = e.getKey();
			if (key == null) continue;
			String lower = key.toLowerCase(Locale.ROOT);
			// Both forms are checked because the set mixes cases, such as "spawnedFor", next to
			// lowercase keys.
			if (JUNK_ATTRS.contains(key) || JUNK_ATTRS.contains(lower)) continue;
			out.add(key, e.getValue());
		}
		return out;
	}

	private static String fingerprint(String id, JsonObject attrs, Map<String, Integer> enchants) {
		// Built from the unsanitized attributes, so copies that differ only in metadata such as
		// uuid get separate cache entries and separate fetches. A null enchantment map appears as
		// "null".
		return id + "|" + (attrs == null ? "{}" : attrs.toString()) + "|" + enchants;
	}
}
