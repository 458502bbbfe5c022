package com.velrebex.price;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;
import com.velrebex.standin.price.PriceServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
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
        assertTrue(lines.containsAll(List.of("Hyperion", "AH Lowest BIN: 782,000,000 coins", "Craft Price: 812,500,000 coins",
                "Est. Value: 787,200,000 coins", "Prices provided by SkyCofl")), lines::toString);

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
            GameTestSupport.startPriceServer(server.port());
        }
    }

    @Test
    void tradeScreenShowsBothTotals() throws Exception {
        ItemStack coins = new ItemStack(1);
        coins.set(DataComponents.CUSTOM_NAME, Component.literal("Coins"));
        coins.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Lump-sum amount"), Component.literal("7,200 Coins"))));
        CompoundTag heroic = skyblockData("ASPECT_OF_THE_END");
        heroic.putString("modifier", "heroic");
        ContainerScreen trade = screen("You                  Trader", item("Heroic Aspect of the End", 1, heroic));
        trade.getMenu().slots.get(5).set(item("Enchanted Diamond", 64, skyblockData("ENCHANTED_DIAMOND")));
        trade.getMenu().slots.get(14).set(coins);
        NametagEspConfig.setTradeValueOverlay(true);
        // Yours: lowest BIN 95,000 + the 400,000 reforge; theirs: 64 x 1,450 + the 7,200 coin lump.
        List<String> texts = drawUntil(trade, 0, 0, t -> t.contains("You: 495,000") && t.contains("Them: 100,000"));
        assertTrue(texts.containsAll(List.of("You: 495,000", "Them: 100,000", "You +395,000")), texts::toString);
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
        ContainerScreen screen = new ContainerScreen(new ChestMenu(4), Component.literal(title));
        screen.getMenu().slots.get(0).set(first);
        mc.setScreen(screen);
        return screen;
    }

    /** Draws a chest screen with the mouse over the stack, until its texts match or 10 s have passed. */
    private static List<String> hover(ItemStack stack, Predicate<List<String>> done) throws InterruptedException {
        ContainerScreen screen = screen("Chest", stack);
        return drawUntil(screen, (screen.width - 176) / 2 + 16, (screen.height - 96) / 2 + 26, done); // slot 0's middle
    }

    /** Ticks the game and draws the screen as each frame does until the texts drawn match (bounded wait). */
    private static List<String> drawUntil(ContainerScreen screen, int mouseX, int mouseY, Predicate<List<String>> done)
            throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (true) {
            List<String> texts = new ArrayList<>();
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
            if (done.test(texts) || System.currentTimeMillis() > until) return texts;
            StandInGame.tick(1);
            Thread.sleep(20);
        }
    }
}
