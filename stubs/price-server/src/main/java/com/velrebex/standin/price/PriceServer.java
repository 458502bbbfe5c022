// Stand-in of the price servers the mod calls (the two lowest-BIN feeds and the pricing API) for this
// build: a small local HTTP server answering from the data file it holds, prices.json.
package com.velrebex.standin.price;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Answers every request from prices.json, read once when the server is built, so prices, volumes
 * and the update time never change while it runs, unlike live market feeds that move as trades
 * happen.
 */
public final class PriceServer {
    private final JsonObject items;
    private final JsonObject attributes;
    private final JsonObject enchantments;
    private final long updated = System.currentTimeMillis();
    private final HttpServer server;

    /** Binds to 127.0.0.1 on {@code port}; 0 picks a free port, see {@link #port()}. */
    public PriceServer(int port) throws IOException {
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(
                PriceServer.class.getResourceAsStream("prices.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        items = data.getAsJsonObject("items");
        attributes = data.getAsJsonObject("attributes");
        enchantments = data.getAsJsonObject("enchantments");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/lbins.json", ex -> {
            JsonObject body = new JsonObject();
            body.addProperty("updated", updated);
            body.add("prices", lowestBins());
            send(ex, 200, body);
        });
        server.createContext("/resources/auctions/neu", ex -> {
            JsonObject body = lowestBins();
            int count = body.size();
            body.addProperty("updated", updated);
            body.addProperty("source", "stand-in");
            body.addProperty("count", count);
            body.addProperty("pages", 1);
            send(ex, 200, body);
        });
        server.createContext("/api/item/price/", ex -> {
            JsonObject item = item(ex, "/api/item/price/");
            if (item == null) return;
            JsonObject body = new JsonObject();
            body.addProperty("volume", item.has("volume") ? item.get("volume").getAsDouble() : 0);
            body.addProperty("median", number(item, "median"));
            send(ex, 200, body);
        });
        server.createContext("/api/craft/acquisition/", ex -> {
            JsonObject item = item(ex, "/api/craft/acquisition/");
            if (item == null) return;
            if (!item.has("craftCost")) {
                send(ex, 404, new JsonObject());
                return;
            }
            JsonObject body = new JsonObject();
            body.add("cost", item.get("craftCost"));
            send(ex, 200, body);
        });
        server.createContext("/api/mod/pricing/breakdown", ex -> {
            JsonArray out = new JsonArray();
            for (JsonElement sent : JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject item = items.getAsJsonObject(sent.getAsJsonObject().get("tag").getAsString());
                if (item == null) {
                    send(ex, 404, new JsonObject());
                    return;
                }
                out.add(breakdown(item, sent.getAsJsonObject()));
            }
            send(ex, 200, out);
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Runs the stand-in by hand: {@code java ... PriceServer [port]} (default 0, any free port). */
    public static void main(String[] args) throws IOException {
        PriceServer server = new PriceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("price server stand-in at http://127.0.0.1:" + server.port());
    }

    private JsonObject lowestBins() {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : items.entrySet()) {
            JsonObject item = e.getValue().getAsJsonObject();
            if (item.has("lowestBin")) out.add(e.getKey(), item.get("lowestBin"));
        }
        return out;
    }

    /** The held item named by the rest of the request path, or null after answering 404. */
    private JsonObject item(HttpExchange ex, String prefix) throws IOException {
        JsonObject item = items.getAsJsonObject(ex.getRequestURI().getPath().substring(prefix.length()));
        if (item == null) send(ex, 404, new JsonObject());
        return item;
    }

    /**
     * Base price row (attribute "") from the lowest BIN, else the median; then one row for each
     * priced attribute and enchantment the item carries: its value times the attribute's number or
     * the enchantment's level (once for an attribute that is not a number).
     */
    private JsonObject breakdown(JsonObject item, JsonObject sent) {
        JsonArray rows = new JsonArray();
        rows.add(row("", item.has("lowestBin") ? number(item, "lowestBin") : number(item, "median")));
        JsonObject attrs = sent.has("extraAttributes") ? sent.getAsJsonObject("extraAttributes") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : attrs.entrySet()) {
            if (!attributes.has(e.getKey())) continue;
            JsonElement v = e.getValue();
            long times = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? v.getAsLong() : 1;
            rows.add(row(e.getKey(), attributes.get(e.getKey()).getAsLong() * times));
        }
        JsonObject enchants = sent.has("enchantments") ? sent.getAsJsonObject("enchantments") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : enchants.entrySet()) {
            if (!enchantments.has(e.getKey())) continue;
            rows.add(row("enchantment." + e.getKey(), enchantments.get(e.getKey()).getAsLong() * e.getValue().getAsLong()));
        }
        JsonObject out = new JsonObject();
        out.add("craftPrice", rows);
        return out;
    }

    private static long number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsLong() : 0;
    }

    private static JsonObject row(String attribute, long price) {
        JsonObject row = new JsonObject();
        row.addProperty("attribute", attribute);
        row.addProperty("price", price);
        return row;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
