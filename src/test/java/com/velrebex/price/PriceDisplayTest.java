/*
 * Checks item prices in tooltips and a trade value overlay, plus the steps behind them: reading an
 * item's id and attributes from its custom data, reading a coin amount from lore, estimating
 * coins, and merging two lowest-BIN feeds. Tooltip and overlay tests build stacks, open a four-row
 * chest screen, and draw it frame by frame through a recording extractor until the expected texts
 * appear. Between frames they tick the game so fetched prices can arrive. Prices come from a local
 * HTTP server on a fixed port, and tests that stop it start it again on that port in finally
 * blocks. Asynchronous results are polled with bounded waits.
 */
package com.velrebex.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.item.SkyblockItemData;
import com.velrebex.item.SkyblockItemIds;
import com.velrebex.standin.StandInGame;
import com.velrebex.standin.price.PriceServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.junit.jupiter.api.Test;

/** Jobs 22 and 23: item tooltip prices and the trade value overlay, from the price-server stand-in's data file. */
class PriceDisplayTest {

    @Test
    void hoveredItemShowsDataFilePricesAndUnknownIdShowsNone() throws Exception {
        CompoundTag data = skyblockData("HYPERION");
        data.putInt("hot_potato_count", 10);
        CompoundTag enchantments = new CompoundTag();
        enchantments.putInt("ultimate_wise", 5);
        data.put("enchantments", enchantments);
        // Est. Value = lowest BIN + 10 x 95,000 (hot potato books) + 5 x 850,000 (ultimate wise).
        List<String> lines = hover(item("Hyperion", 1, data), texts -> texts.contains("Est. Value: 787,200,000 coins")
                && texts.contains("AH Lowest BIN: 782,000,000 coins"));
        // 782,000,000 + 950,000 + 4,250,000 = 787,200,000. The tooltip keeps the item name, shows
        // the craft price and ends with the price source's credit line.
        assertTrue(lines.containsAll(List.of("Hyperion", "AH Lowest BIN: 782,000,000 coins", "Craft Price: 812,500,000 coins",
                "Est. Value: 787,200,000 coins", "Prices provided by SkyCofl")), lines::toString);

        // For an id the price data lacks, once nothing reads "Loading", no coin, estimate or
        // credit line remains.
        List<String> unknown = hover(item("Grappling Hook", 1, skyblockData("GRAPPLING_HOOK")),
                texts -> texts.stream().noneMatch(t -> t.contains("Loading")));
        assertTrue(unknown.contains("Grappling Hook"), unknown::toString);
        assertTrue(unknown.stream().noneMatch(t -> t.contains("coins") || t.contains("Est. Value") || t.contains("SkyCofl")),
                unknown::toString);
    }

    @Test
    void silentThenStoppedServerShowsLoadingThenNoPriceAndNothingThrows() throws Exception {
        CompoundTag data = skyblockData("TERMINATOR");
        data.putString("uuid", "only-this-test"); // an item no other test has priced
        ItemStack stack = item("Terminator", 1, data);
        PriceServer server = GameTestSupport.priceServer();
        // Stopping the server frees its port for the silent socket.
        server.stop();
        try {
            // Takes connections and never answers: the value fetch stays pending.
            try (ServerSocket silent = new ServerSocket(server.port(), 50, InetAddress.getLoopbackAddress())) {
                List<String> loading = hover(stack, texts -> true);
                assertTrue(loading.contains("Est. Value: Loading…"), loading::toString);
            }
            // Now nothing listens: the fetch fails and the tooltip keeps only its own lines.
            List<String> failed = hover(stack, texts -> texts.stream().noneMatch(t -> t.contains("Loading")));
            assertTrue(failed.stream().noneMatch(t -> t.contains("Est. Value") || t.contains("Craft Price")), failed::toString);
        } finally {
            // Starting the server again on the same port lets later tests price items.
            GameTestSupport.startPriceServer(server.port());
        }
    }

    @Test
    void tradeScreenShowsBothTotals() throws Exception {
        // A coin item with a lump-sum line above its amount; its 7,200 counts for the side it sits
        // on.
        ItemStack coins = new ItemStack(1);
        coins.set(DataComponents.CUSTOM_NAME, Component.literal("Coins"));
        coins.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Lump-sum amount"), Component.literal("7,200 Coins"))));
        CompoundTag heroic = skyblockData("ASPECT_OF_THE_END");
        heroic.putString("modifier", "heroic");
        // Slot 0 counts for you; slots 5 and 14, in column 5 of the first two rows, count for the
        // other side.
        ContainerScreen trade = screen("You                  Trader", item("Heroic Aspect of the End", 1, heroic));
        trade.getMenu().slots.get(5).set(item("Enchanted Diamond", 64, skyblockData("ENCHANTED_DIAMOND")));
        trade.getMenu().slots.get(14).set(coins);
        // The player's own inventory slots 9 and 14, below the trade rows, count for neither side.
        trade.getMenu().slots.get(36).set(item("Enchanted Diamond", 64, skyblockData("ENCHANTED_DIAMOND")));
        trade.getMenu().slots.get(41).set(item("Enchanted Diamond", 64, skyblockData("ENCHANTED_DIAMOND")));
        NametagEspConfig.setTradeValueOverlay(true);
        // Yours: lowest BIN 95,000 + the 400,000 reforge; theirs: 64 x 1,450 + the 7,200 coin lump.
        List<String> texts = drawUntil(trade, 0, 0, t -> t.contains("You: 495,000") && t.contains("Them: 100,000"));
        // 64 × 1,450 = 92,800, plus 7,200 gives 100,000, and 495,000 − 100,000 gives "You
        // +395,000".
        assertTrue(texts.containsAll(List.of("You: 495,000", "Them: 100,000", "You +395,000")), texts::toString);
    }

    @Test
    void itemIdIsTheRootIdElseExtraAttributesIdAndRunesNameTheirTier() {
        assertNull(SkyblockItemIds.from(new ItemStack(1))); // no custom data
        CompoundTag both = skyblockData("HYPERION");
        both.put("ExtraAttributes", skyblockData("TERMINATOR"));
        // The root id wins over the nested ExtraAttributes id.
        assertEquals("HYPERION", id(both));
        both.putString("id", "");
        // An empty root id falls back to ExtraAttributes, and with both empty the result is null.
        assertEquals("TERMINATOR", id(both));
        both.put("ExtraAttributes", skyblockData(""));
        assertNull(id(both));
        CompoundTag rune = skyblockData("RUNE");
        CompoundTag runes = new CompoundTag();
        runes.putInt("BLOOD", -1);
        rune.put("runes", runes);
        assertEquals("RUNE", id(rune)); // no tier of 0 or more
        runes.putInt("ZAP", 1);
        runes.putInt("MUSIC", 3);
        // Once a tier of 0 or more exists, the id becomes the rune name and its tier joined by
        // ';'.
        assertEquals("ZAP;1", id(rune));
        rune.putString("id", "UNIQUE_RUNE");
        CompoundTag nested = new CompoundTag();
        nested.put("ExtraAttributes", rune);
        assertEquals("ZAP;1", id(nested)); // runes read beside the id they qualify
        rune.putString("id", "RUNEBOOK");
        // An item with the id RUNEBOOK keeps that plain id even with runes beside it.
        assertEquals("RUNEBOOK", id(rune));
    }

    @Test
    void attributesAreExtraAttributesElseAnIdBearingRootAsJsonWithPositiveEnchantments() {
        CompoundTag root = new CompoundTag();
        root.putInt("hot_potato_count", 10);
        assertTrue(SkyblockItemData.extraAttributesJson(item("Book", 1, root)).isEmpty()); // root without an id
        root.putString("id", "HYPERION");
        // 1 << 40 = 1,099,511,627,776, which the JSON keeps as a whole number.
        root.putLong("timestamp", 1L << 40);
        root.putDouble("chance", 1.5);
        root.putInt("uuid", 7); // kept only as a string
        root.putString("uid", "u1");
        ListTag list = new ListTag();
        list.add(new NumericTag((byte) 3, 2));
        root.put("list", list);
        CompoundTag enchantments = new CompoundTag();
        enchantments.putInt("sharpness", 7);
        enchantments.putInt("growth", 0);
        enchantments.putString("critical", "6");
        enchantments.putInt("ultimate_wise", 5);
        root.put("enchantments", enchantments);
        ItemStack stack = item("Hyperion", 1, root);
        // The uuid stored as an int is left out, and the list tag becomes a JSON array. The
        // enchantments object keeps all four entries, including the zero and the string.
        assertEquals("{\"hot_potato_count\":10,\"id\":\"HYPERION\",\"timestamp\":1099511627776,\"chance\":1.5,\"uid\":\"u1\","
                + "\"list\":[2],\"enchantments\":{\"sharpness\":7,\"growth\":0,\"critical\":\"6\",\"ultimate_wise\":5}}",
                SkyblockItemData.extraAttributesJson(stack).toString());
        // The enchantment map keeps only numeric levels above zero, so growth 0 and the string "6"
        // drop out.
        assertEquals("{sharpness=7, ultimate_wise=5}", SkyblockItemData.enchantments(stack).toString());
        root.put("ExtraAttributes", skyblockData("TERMINATOR"));
        // Once ExtraAttributes exists, only it is returned and the root's fields are ignored.
        assertEquals("{\"id\":\"TERMINATOR\"}", SkyblockItemData.extraAttributesJson(item("Hyperion", 1, root)).toString());
    }

    @Test
    void coinLumpIsTheFirstNumberOfTheLastLoreLineUnderALumpSumLine() {
        // Null with no lore, and null when no lump-sum line comes before the amount.
        assertNull(ItemPriceEstimate.parseTradeCoinLump(new ItemStack(1)));
        assertNull(ItemPriceEstimate.parseTradeCoinLump(coins("Coins", "7,200 Coins")));
        // Case and colour codes do not matter, and spaces inside the number are dropped. 1,250.5
        // rounds to 1,251, and the trailing "(x2)" is ignored because only the first number
        // counts.
        assertEquals(1251L, ItemPriceEstimate.parseTradeCoinLump(coins("\u00a77LUMP-SUM AMOUNT", "\u00a76 1, 250.5 Coins (x2)")));
        // Zero and a line with no number both give null.
        assertNull(ItemPriceEstimate.parseTradeCoinLump(coins("Lump-sum amount", "0 Coins")));
        assertNull(ItemPriceEstimate.parseTradeCoinLump(coins("Lump-sum amount", "Coins")));
    }

    @Test
    void estimateIsTheLumpElseTheValueElseTheLowestBinTimesTheCountAndLoadsOnlyWhileNoneIsKnown() throws Exception {
        // Kept so the finally block can restore the setting.
        boolean ah = NametagEspConfig.isAhLowestBin();
        ItemStack lump = coins("Lump-sum amount", "7,200 Coins");
        lump.set(DataComponents.CUSTOM_DATA, CustomData.of(skyblockData("HYPERION")));
        CompoundTag heroic = skyblockData("ASPECT_OF_THE_END");
        heroic.putString("modifier", "heroic");
        heroic.putString("uuid", "estimate-test");
        ItemStack aspects = item("Heroic Aspect of the End", 3, heroic);
        CompoundTag relic = skyblockData("VAMPIRE_DENTIST_RELIC");
        relic.putString("uuid", "estimate-test");
        ItemStack untraded = item("Vampire Dentist Relic", 1, relic);
        try {
            NametagEspConfig.setAhLowestBin(false);
            // With lowest BIN off, the lump wins even over a priced id: 7,200.
            assertEquals(7_200L, ItemPriceEstimate.estimateCoins(lump));
            // With no lowest BIN and no value yet, three heroic aspects estimate to 0.
            assertEquals(0L, ItemPriceEstimate.estimateCoins(aspects));
            refreshLowestBins();
            assertEquals(7_200L, ItemPriceEstimate.estimateCoins(lump));
            assertEquals(3 * 95_000L, ItemPriceEstimate.estimateCoins(aspects)); // lowest BIN while the value loads
            assertFalse(ItemPriceEstimate.isLoading(aspects));
            // Once the value arrives each aspect is worth 95,000 + 400,000 = 495,000, so 3 ×
            // 495,000 = 1,485,000.
            assertEquals(3 * 495_000L, (long) until(() -> ItemPriceEstimate.estimateCoins(aspects), v -> v == 3 * 495_000L));
            assertTrue(ItemPriceEstimate.isLoading(untraded)); // no lowest BIN, value asked for
            // The fetch finishes, so loading ends.
            assertFalse(until(() -> ItemPriceEstimate.isLoading(untraded), loading -> !loading));
            assertEquals(0L, ItemPriceEstimate.estimateCoins(untraded)); // craft price only: no estimate
        } finally {
            NametagEspConfig.setAhLowestBin(ah);
        }
    }

    @Test
    void fresherFeedWinsLowestBinsAndEstimateAddsOnlyModifiersTheItemCarries() throws Exception {
        // Three rows have no attribute (empty, empty and missing), priced 1,000, 1,200 and 1,100.
        String rows = "{\"attribute\":\"\",\"price\":1000},{\"attribute\":\"\",\"price\":1200},{\"price\":1100},"
                + "{\"attribute\":\"hot_potato_count\",\"price\":30},{\"attribute\":\"enchantment.sharpness\",\"price\":4},"
                + "{\"attribute\":\"rarity_upgrades\",\"price\":700000},{\"attribute\":\"modifier\",\"price\":-5}";
        // A concurrent map, because the server's handler thread reads it while the test replaces
        // and clears entries.
        Map<String, String> answers = new ConcurrentHashMap<>(Map.of(
                "/data/lbins.json", "{\"updated\":2,\"prices\":{\"A\":100,\"ZERO\":0,\"TEXT\":\"9\",\"PRICED_SWORD\":5000}}",
                "/resources/auctions/neu", "{\"updated\":1,\"count\":7,\"A\":90,\"B\":50}",
                "/api/item/price/BASE_SWORD", "{\"volume\":1,\"median\":1}",
                "/api/item/price/DULL_SWORD", "{\"volume\":0,\"median\":9}",
                "/api/craft/acquisition/DULL_SWORD", "{\"cost\":1234.5}",
                "/api/mod/pricing/breakdown", "[{\"craftPrice\":[" + rows + "]}]"));
        PriceServer standIn = GameTestSupport.priceServer();
        standIn.stop();
        // Binds the same loopback port the price server used, so the mod's requests reach these
        // answers.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", standIn.port()), 0);
        server.createContext("/", ex -> {
            String answer = answers.get(ex.getRequestURI().getPath());
            // Unknown paths get 404 with an empty JSON object.
            byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        boolean ah = NametagEspConfig.isAhLowestBin();
        try {
            refreshLowestBins();
            // lbins (updated 2) is fresher than the other feed (updated 1), so A is 100 from it,
            // while B exists only in the older feed and keeps 50.
            assertEquals(List.of(100L, 50L), Stream.of("A", "B").map(AhLowestBinCache::getLowestBin).toList());
            // Zero and string prices are skipped, and the updated and count fields are not taken
            // as item ids.
            assertTrue(Stream.of("ZERO", "TEXT", "count", "updated").allMatch(id -> AhLowestBinCache.getLowestBin(id) == null));
            // Base: the lowest BIN, else the largest row without attribute; plus the item's own modifiers.
            assertEquals(new CoflnetItemValueCache.Value(null, 1_234L), value("BASE_SWORD"));
            // The 1,200 base plus 34 gives BASE_SWORD's 1,234, and the 5,000 lowest BIN plus the
            // same 34 gives 5,034. rarity_upgrades' 700,000 is not added, as the sword lacks it.
            assertEquals(new CoflnetItemValueCache.Value(null, 5_034L), value("PRICED_SWORD"));
            // The 1,234.5 craft cost is rounded to 1,235 and fills the value's first field.
            assertEquals(new CoflnetItemValueCache.Value(1_235L, null), value("DULL_SWORD")); // no sales: craft price only
            // The older feed now reports updated 3, so it becomes the fresher one and A drops to
            // 90.
            answers.put("/resources/auctions/neu", "{\"updated\":3,\"A\":90}");
            refreshLowestBins();
            assertEquals(90L, AhLowestBinCache.getLowestBin("A"));
            answers.clear(); // both feeds fail: the last prices stay
            refreshLowestBins();
            assertEquals(90L, AhLowestBinCache.getLowestBin("A"));
        } finally {
            server.stop(0);
            // Restarting the usual server and refreshing puts its prices back for later tests.
            GameTestSupport.startPriceServer(standIn.port());
            refreshLowestBins();
            NametagEspConfig.setAhLowestBin(ah);
        }
    }

    private static String id(CompoundTag data) {
        return SkyblockItemIds.from(item("Item", 1, data));
    }

    private static ItemStack coins(String... lore) {
        // A stack that has lore but no custom data.
        ItemStack stack = new ItemStack(1);
        stack.set(DataComponents.LORE, new ItemLore(Stream.of(lore).map(line -> (Component) Component.literal(line)).toList()));
        return stack;
    }

    /** The value of a sword with a hot potato book and a reforge, once it has arrived. */
    private static CoflnetItemValueCache.Value value(String id) throws InterruptedException {
        CompoundTag data = skyblockData(id);
        data.putInt("hot_potato_count", 1);
        data.putString("modifier", "sharp");
        ItemStack stack = item("Sword", 1, data);
        // The first call requests the value; later calls return null until it has arrived.
        return until(() -> CoflnetItemValueCache.getOrRequest(stack), v -> v != null);
    }

    /** Turns lowest-BIN prices on and runs one whole refresh. */
    private static void refreshLowestBins() throws InterruptedException {
        NametagEspConfig.setAhLowestBin(true);
        // Waits out any refresh that turning the setting on started, so the refresh requested next
        // reads the feeds as they are now.
        until(AhLowestBinCache::isRefreshing, refreshing -> !refreshing);
        AhLowestBinCache.requestRefresh();
        until(AhLowestBinCache::isRefreshing, refreshing -> !refreshing);
    }

    /** The value once it is done, or after 10 s. */
    private static <T> T until(Supplier<T> value, Predicate<T> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The last value is returned even after the timeout, so the caller's assertion shows what
        // it was.
        T v = value.get();
        while (!done.test(v) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            v = value.get();
        }
        return v;
    }

    private static CompoundTag skyblockData(String id) {
        CompoundTag data = new CompoundTag();
        data.putString("id", id);
        return data;
    }

    private static ItemStack item(String name, int count, CompoundTag data) {
        ItemStack stack = new ItemStack(count);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    /** Opens a 4-row container screen with the stack in slot 0 (the game, joined, with AH lowest BIN on). */
    private static ContainerScreen screen(String title, ItemStack first) {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setAhLowestBin(true);
        // Four rows make slots 0 to 35 the container's, and the player's inventory follows from
        // slot 36.
        ContainerScreen screen = new ContainerScreen(new ChestMenu(4), Component.literal(title));
        screen.getMenu().slots.get(0).set(first);
        mc.setScreen(screen);
        return screen;
    }

    /** Draws a chest screen with the mouse over the stack, until its texts match or 10 s have passed. */
    private static List<String> hover(ItemStack stack, Predicate<List<String>> done) throws InterruptedException {
        ContainerScreen screen = screen("Chest", stack);
        // For example, a 400 × 300 screen puts the mouse at (112 + 16, 102 + 26) = (128, 128).
        return drawUntil(screen, (screen.width - 176) / 2 + 16, (screen.height - 96) / 2 + 26, done); // slot 0's middle
    }

    /** Ticks the game and draws the screen as each frame does until the texts drawn match (bounded wait). */
    private static List<String> drawUntil(ContainerScreen screen, int mouseX, int mouseY, Predicate<List<String>> done)
            throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (true) {
            // A fresh list per frame, so the result holds only the texts of the last frame drawn.
            List<String> texts = new ArrayList<>();
            // Each text drawn in the frame is flattened to its code points and recorded, then
            // still drawn by the super call.
            screen.extractRenderState(new GuiGraphicsExtractor(screen.width, screen.height) {
                @Override
                public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
                    StringBuilder s = new StringBuilder();
                    text.accept((index, style, codePoint) -> {
                        s.appendCodePoint(codePoint);
                        return true;
                    });
                    texts.add(s.toString());
                    super.text(font, text, x, y, color, shadow);
                }
            }, mouseX, mouseY, 0f);
            // The time check comes after drawing, so a frame is always returned even on timeout.
            if (done.test(texts) || System.currentTimeMillis() > until) return texts;
            // Ticking between frames lets fetched prices reach their caches before the next draw.
            StandInGame.tick(1);
            Thread.sleep(20);
        }
    }
}
