package com.velrebex.price;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrebex.NametagEspMod;
import com.velrebex.config.NametagEspConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background cache of current auction-house lowest BIN prices for use with hover tooltips.
 *
 * <p>Downloads two feeds concurrently, uses the fresher one as primary and fills gaps from
 * the other. Fetches run off the render thread; {@link #tick()} calls
 * {@link #requestRefresh()} when the cache is empty or stale.
 */
public final class AhLowestBinCache {
	private static final String VEMP_URL = PriceServerAddress.of("https://lbin-feed.example/data/lbins.json");
	private static final String ELITE_URL = PriceServerAddress.of("https://api.eliteskyblock.com/resources/auctions/neu");
	private static final long REFRESH_MS = 60_000;
	private static final long RETRY_FAIL_MS = 20_000;
	private static final HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(8))
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();

	/**
	 * Replaced as a whole on each successful refresh and never changed in place. Render-thread
	 * readers therefore see either the old map or the new one, without locking.
	 */
	private static volatile Map<String, Long> prices = Collections.emptyMap();
	private static volatile long lastSuccessMs = 0;
	private static volatile long lastAttemptMs = 0;
	private static volatile boolean lastFailed = false;
	/**
	 * Set by requestRefresh and cleared only in fetchSafe's finally block. A fetch that throws
	 * still releases it, so refreshes never overlap.
	 */
	private static final AtomicBoolean refreshing = new AtomicBoolean(false);

	private AhLowestBinCache() {}

	public static void tick() {
		if (!NametagEspConfig.isAhLowestBin()) {
			return;
		}
		long now = System.currentTimeMillis();
		// After a failure, the refresh interval drops from 60 s to 20 s. lastSuccessMs keeps the
		// last good time.
		long interval = lastFailed ? RETRY_FAIL_MS : REFRESH_MS;
		if (prices.isEmpty() || now - lastSuccessMs >= interval) {
			// Allows at most one attempt every 5 s, counted from the attempt's start. Without
			// this, an empty map would trigger a new request on every tick as soon as the previous
			// fetch failed.
			if (now - lastAttemptMs < 5_000) {
				return;
			}
			requestRefresh();
		}
	}

	/** Starts an async refresh if one is not already in flight. No-op when disabled. */
	public static void requestRefresh() {
		if (!NametagEspConfig.isAhLowestBin()) {
			return;
		}
		if (!refreshing.compareAndSet(false, true)) {
			return;
		}
		// Stamped before the thread starts, so the 5 s throttle in tick counts from the attempt,
		// not from its completion.
		lastAttemptMs = System.currentTimeMillis();
		// A daemon thread keeps the network wait off the render thread and does not hold the JVM
		// open at exit.
		Thread t = new Thread(AhLowestBinCache::fetchSafe, "vampaddons-ah-lbin");
		t.setDaemon(true);
		t.start();
	}

	public static boolean isReady() {
		return !prices.isEmpty();
	}

	public static boolean isRefreshing() {
		return refreshing.get();
	}

	public static Long getLowestBin(String skyblockId) {
		if (skyblockId == null || skyblockId.isEmpty()) {
			return null;
		}
		return prices.get(skyblockId);
	}

	public static String formatCoins(long coins) {
		return String.format(Locale.US, "%,d", coins);
	}

	/**
	 * One refresh cycle. tryDownload catches its own errors, so each join yields a Feed or null,
	 * never an exception. On failure the previous map stays in place and only lastFailed changes.
	 */
	private static void fetchSafe() {
		try {
			// Query both feeds concurrently — whichever has a fresher `updated` timestamp wins,
			// and the other fills gaps.
			java.util.concurrent.CompletableFuture<Feed> vempF =
					java.util.concurrent.CompletableFuture.supplyAsync(
							() -> tryDownload("vemp", VEMP_URL));
			java.util.concurrent.CompletableFuture<Feed> eliteF =
					java.util.concurrent.CompletableFuture.supplyAsync(
							() -> tryDownload("elite", ELITE_URL));
			Feed vemp = vempF.join();
			Feed elite = eliteF.join();

			// This is null only when both feeds are null or empty.
			Feed chosen = pickFresher(vemp, elite);
			if (chosen == null || chosen.prices.isEmpty()) {
				throw new IllegalStateException("both LBIN feeds failed or empty");
			}

			// Merge: primary wins on overlap, secondary fills gaps.
			Feed other = (chosen == vemp) ? elite : vemp;
			Map<String, Long> merged = mergePreferFresher(chosen, other);

			// Published only after the merge is complete, so readers never see a partial map.
			prices = merged;
			lastSuccessMs = System.currentTimeMillis();
			lastFailed = false;
			NametagEspMod.LOGGER.info(
					"[VampAddons] AH LBIN cache refreshed ({} items, primary={}, age={}s{})",
					merged.size(),
					chosen.name,
					Math.max(0L, (System.currentTimeMillis() - chosen.updatedMs) / 1000L),
					(other != null && !other.prices.isEmpty())
							? ", filled gaps from " + other.name
							: "");
		} catch (Exception e) {
			lastFailed = true;
			NametagEspMod.LOGGER.warn("[VampAddons] AH LBIN refresh failed: {}", e.toString());
		} finally {
			refreshing.set(false);
		}
	}

	/** Downloads {@code url} and returns a {@link Feed}, or {@code null} on any failure. */
	private static Feed tryDownload(String name, String url) {
		try {
			return download(name, url);
		} catch (Exception e) {
			NametagEspMod.LOGGER.warn("[VampAddons] {} LBIN feed failed: {}", name, e.toString());
			return null;
		}
	}

	/** Picks the feed with the larger {@code updated} ms timestamp; tolerates nulls. */
	private static Feed pickFresher(Feed a, Feed b) {
		// A null feed and an empty feed both count as missing. On equal timestamps the first
		// argument wins, so vemp becomes primary.
		if (a == null || a.prices.isEmpty()) return (b != null && !b.prices.isEmpty()) ? b : null;
		if (b == null || b.prices.isEmpty()) return a;
		return a.updatedMs >= b.updatedMs ? a : b;
	}

	/**
	 * Merges two maps as "fresh wins". Primary's entries always take precedence; we only add
	 * entries from secondary that primary didn't have.
	 */
	private static Map<String, Long> mergePreferFresher(Feed fresh, Feed older) {
		// Example: fresh {A:100}, older {A:90, B:50} gives {A:100, B:50}.
		Map<String, Long> out = new HashMap<>(fresh.prices);
		if (older != null && !older.prices.isEmpty()) {
			for (Map.Entry<String, Long> e : older.prices.entrySet()) {
				out.putIfAbsent(e.getKey(), e.getValue());
			}
		}
		return Map.copyOf(out);
	}

	/** Downloads {@code url} and returns a {@link Feed}; throws on HTTP errors or an empty payload. */
	private static Feed download(String name, String url) throws Exception {
		String bust = url.contains("?") ? "&" : "?";
		// The t value changes every 30 s, so each 30-second window shares one URL. Example: 1 700
		// 000 015 000 ms gives t=56666667.
		String full = url + bust + "t=" + (System.currentTimeMillis() / 30_000);
		HttpRequest req = HttpRequest.newBuilder(URI.create(full))
				.timeout(Duration.ofSeconds(20))
				.header("User-Agent", "VampAddons/vampaddons")
				.header("Accept", "application/json")
				.GET()
				.build();
		HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
		if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
			throw new IllegalStateException("HTTP " + resp.statusCode());
		}
		Parsed parsed = parseLbins(resp.body());
		long updated = parsed.updatedMs;
		// Timestamp fallback order: body "updated", then Last-Modified, then Date, then local
		// time. A feed with none of these dates itself now and tends to win pickFresher.
		if (updated <= 0) {
			updated = headerTimeMs(resp).orElse(System.currentTimeMillis());
		}
		if (parsed.prices.isEmpty()) {
			throw new IllegalStateException("empty payload");
		}
		return new Feed(name, updated, parsed.prices);
	}

	/**
	 * Both headers are parsed as RFC 1123. An unparsable Last-Modified falls through to Date.
	 */
	private static Optional<Long> headerTimeMs(HttpResponse<?> resp) {
		Optional<String> lastMod = resp.headers().firstValue("Last-Modified");
		if (lastMod.isPresent()) {
			try {
				return Optional.of(ZonedDateTime.parse(lastMod.get(), DateTimeFormatter.RFC_1123_DATE_TIME)
						.toInstant()
						.toEpochMilli());
			} catch (Exception ignored) {
			}
		}
		Optional<String> date = resp.headers().firstValue("Date");
		if (date.isPresent()) {
			try {
				return Optional.of(ZonedDateTime.parse(date.get(), DateTimeFormatter.RFC_1123_DATE_TIME)
						.toInstant()
						.toEpochMilli());
			} catch (Exception ignored) {
			}
		}
		return Optional.empty();
	}

	/**
	 * Parses the LBIN JSON body. Supports two shapes:
	 * <ul>
	 *   <li>Wrapped: {@code {"updated": ms, "prices": {"ITEM_ID": price, ...}}}</li>
	 *   <li>Flat: {@code {"updated": ms, "source": "...",
	 *       "count": N, "pages": M, "ITEM_ID": price, ...}} (no {@code prices} wrapper)</li>
	 * </ul>
	 */
	private static Parsed parseLbins(String body) {
		// Malformed JSON throws here; tryDownload turns that into null. A non-object root yields
		// no prices, which download rejects as an empty payload.
		JsonElement root = JsonParser.parseString(body);
		if (!root.isJsonObject()) {
			return new Parsed(0L, Collections.emptyMap());
		}
		JsonObject obj = root.getAsJsonObject();
		long updated = 0;
		// A non-numeric "updated" leaves 0, which triggers the header fallback.
		if (obj.has("updated") && obj.get("updated").isJsonPrimitive()) {
			try {
				updated = obj.get("updated").getAsLong();
			} catch (Exception ignored) {
			}
		}

		JsonObject priceObj = obj;
		// Item map either nested under `prices` or flat at the root.
		if (obj.has("prices") && obj.get("prices").isJsonObject()) {
			priceObj = obj.getAsJsonObject("prices");
			Map<String, Long> map = new HashMap<>(Math.max(16, priceObj.size()));
			for (Map.Entry<String, JsonElement> e : priceObj.entrySet()) {
				JsonElement v = e.getValue();
				// Non-numbers and prices of zero or less are dropped, so an absent id means no
				// usable price.
				if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) {
					continue;
				}
				long price = v.getAsLong();
				if (price <= 0) {
					continue;
				}
				map.put(e.getKey(), price);
			}
			return new Parsed(updated, Map.copyOf(map));
		}

		// Flat payload: skip well-known metadata keys, keep item→price pairs.
		Set<String> skip = new HashSet<>();
		skip.add("updated");
		skip.add("source");
		skip.add("count");
		skip.add("pages");
		Map<String, Long> flat = new HashMap<>(Math.max(16, priceObj.size()));
		for (Map.Entry<String, JsonElement> e : priceObj.entrySet()) {
			if (skip.contains(e.getKey())) continue;
			JsonElement v = e.getValue();
			if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) continue;
			long price = v.getAsLong();
			if (price <= 0) continue;
			flat.put(e.getKey(), price);
		}
		return new Parsed(updated, Map.copyOf(flat));
	}

	/** One successful feed download: where it came from, when it was last updated, and its entries. */
	private record Feed(String name, long updatedMs, Map<String, Long> prices) {}

	private record Parsed(long updatedMs, Map<String, Long> prices) {}
}
