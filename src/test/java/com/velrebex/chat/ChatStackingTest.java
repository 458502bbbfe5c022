/*
 * Sends server lines through the game's chat and reads the chat back, newest first, to check how
 * stacking merges repeated lines into one line with a trailing "(xN)" count. It also checks which
 * lines stacking refuses to merge and how long it remembers a line. Stacking is switched on per
 * test by stackingOn and off after every test, while the rare-drop tests run with stacking at its
 * default. The drop tests feed styled components through the connection's system-chat handler and
 * read the colours of the rewritten line through the chat accessor.
 */
package com.velrebex.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.mixin.client.ChatComponentAccessor;
import com.velrebex.standin.StandInGame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 15, 18 and 20: repeated lines stack, the scroll position outlives a re-wrap, funny rare drops are rewritten. */
class ChatStackingTest {

    /**
     * Runs after every test, so later tests in any class get unstacked chat.
     */
    @AfterEach
    void stackingOff() {
        NametagEspConfig.setChatStacking(false);
    }

    /**
     * Joins a game first and then turns stacking on, so each stacking test starts in a joined
     * session.
     */
    private static void stackingOn() {
        GameTestSupport.joinedGame();
        NametagEspConfig.setChatStacking(true);
    }

    @Test
    void repeatedLineBecomesOneLineWithCount() {
        stackingOn();
        // Three copies become one line counted 1 + 1 + 1 = 3.
        for (int i = 0; i < 3; i++) GameTestSupport.serverChat("Your bank interest was paid");
        assertEquals(List.of("Your bank interest was paid (x3)"), GameTestSupport.chatLines());
    }

    @Test
    void countsAddUpAcrossLinesBetweenWhileWhispersMultilineAndStrayCountsDoNotStack() {
        stackingOn();
        // "Sold (x3)" counts as three, so the later plain "Sold" makes 3 + 1 = 4, and the merged
        // line moves above "Bought" as the newer one; whispers, party lines and multi-line
        // messages stay as separate copies.
        for (String line : new String[] {"Sold (x3)", "Bought", "Sold", "From [VIP] Bob: hi", "From [VIP] Bob: hi",
                "Party > Ann: go", "Party > Ann: go", "a\nb", "a\nb", "(x2)", " \u00a0 "}) {
            GameTestSupport.serverChat(line);
        }
        assertEquals(List.of("a\nb", "a\nb", "Party > Ann: go", "Party > Ann: go", "From [VIP] Bob: hi", "From [VIP] Bob: hi",
                "Sold (x4)", "Bought"),
                GameTestSupport.chatLines());
    }

    @Test
    void linesInABannerBurstDoNotStackUntilItEnds() throws InterruptedException {
        stackingOn();
        for (String line : new String[] {"\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac", "Reward: 5 coins", "Reward: 5 coins"}) {
            GameTestSupport.serverChat(line);
        }
        assertEquals(3, GameTestSupport.chatLines().size());
        // Waiting 900 ms lets the burst opened by the bar line end, so the third reward merges
        // with both earlier copies into a count of 3 while the bar line stays.
        Thread.sleep(900);
        GameTestSupport.serverChat("Reward: 5 coins");
        assertEquals(List.of("Reward: 5 coins (x3)", "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"), GameTestSupport.chatLines());
    }

    @Test
    void spacingIsIgnoredOnlyATrailingCountCountsAndEachCopyCountsAtLeastOnce() {
        stackingOn();
        // Runs of spaces and non-breaking spaces compare as one space, and the shown text is the
        // newest copy's. "(x0)" still counts as one, so 1 + 1 = 2, and a count too large to use
        // also counts as one. A count in mid-line is part of the text, so the tier lines stack to
        // "(x2)".
        for (String line : new String[] {"Sold \u00a0 5  coins ", "Sold 5 coins", "Paid (x0)", "Paid", "Won (x99999999999)", "Won",
                "Tier (x3) reached", "Tier (x3) reached"}) {
            GameTestSupport.serverChat(line);
        }
        assertEquals(List.of("Tier (x3) reached (x2)", "Won (x2)", "Paid (x2)", "Sold 5 coins (x2)"), GameTestSupport.chatLines());
    }

    @Test
    void colouredWhispersAndMostlyBarLinesDoNotStackButLookalikesDo() {
        stackingOn();
        // "Today" is no "To " whisper; "--" is too short and "---a" only 3/4 bars for a separator; "----a" is 4/5, enough
        for (String line : new String[] {"\u00a7dTo \u00a77Bob\u00a77: hi", "\u00a7dTo \u00a77Bob\u00a77: hi", "Today", "Today",
                "--", "--", "---a", "---a", "\u00a79\u00a7m----a", "\u00a79\u00a7m----a"}) {
            GameTestSupport.serverChat(line);
        }
        // Colour codes do not hide a whisper or a separator from the checks, so both coloured
        // pairs stay as two lines each.
        assertEquals(List.of("\u00a79\u00a7m----a", "\u00a79\u00a7m----a", "---a (x2)", "-- (x2)", "Today (x2)",
                "\u00a7dTo \u00a77Bob\u00a77: hi", "\u00a7dTo \u00a77Bob\u00a77: hi"), GameTestSupport.chatLines());
    }

    @Test
    void aLineIsForgottenOnceLongGoneFromTheChatOrInANewSession() {
        stackingOn();
        GameTestSupport.serverChat("Old news");
        // After 1130 other lines "Old news" is no longer remembered and is posted as a new line,
        // while "news 1100", still in the chat, merges and moves to the top.
        for (int i = 0; i < 1130; i++) GameTestSupport.serverChat("news " + i);
        GameTestSupport.serverChat("Old news");
        GameTestSupport.serverChat("news 1100"); // still in the chat when the index was pruned
        assertEquals(List.of("news 1100 (x2)", "Old news", "news 1129"), GameTestSupport.chatLines().subList(0, 3));

        // A new join keeps the chat's lines but starts a fresh memory, so the next "news 1129"
        // does not merge with the copy already shown.
        StandInGame.join(Level.OVERWORLD); // the chat keeps its lines
        GameTestSupport.serverChat("news 1129");
        assertEquals(List.of("news 1129", "news 1100 (x2)", "Old news", "news 1129"), GameTestSupport.chatLines().subList(0, 4));
    }

    @Test
    void scrollPositionIsKeptWhenStackingReWrapsTheChat() throws ReflectiveOperationException {
        stackingOn();
        for (int i = 0; i < 40; i++) GameTestSupport.serverChat("line " + i);
        ChatComponent chat = Minecraft.getInstance().gui.hud.getChat();
        chat.scrollChat(5); // the player scrolls up five lines
        GameTestSupport.serverChat("line 39");
        assertEquals("line 39 (x2)", GameTestSupport.chatLines().getFirst());
        // chatScrollbarPos is private in ChatComponent, so reflection reads it; it must still be 5
        // after the merge rewrote the chat.
        Field pos = ChatComponent.class.getDeclaredField("chatScrollbarPos");
        pos.setAccessible(true);
        assertEquals(5, pos.getInt(chat));
    }

    @Test
    void funnyRareDropIsRewritten() {
        GameTestSupport.joinedGame();
        // With stacking off, a very rare burger drop has its rarity text replaced, while the
        // bracketed item and the magic find part stay.
        GameTestSupport.serverChat("VERY RARE DROP! (McGrubber's Burger) (+150% Magic Find)");
        assertEquals("BURGER!? (McGrubber's Burger) (+150% Magic Find)", GameTestSupport.chatLines().getFirst());
    }

    @Test
    void bundleDropIsRewrittenInRedOnlyWhenTheItemIsGold() {
        GameTestSupport.joinedGame();
        // The bundle drop keeps its text while the item part is aqua; only a gold item part turns
        // it into the "ROBBED!" line, whose piece must be coloured 0xFF5555.
        bundleDrop(ChatFormatting.AQUA);
        assertEquals("CRAZY RARE DROP! (Enchanted Book Bundle)", GameTestSupport.chatLines().getFirst());
        bundleDrop(ChatFormatting.GOLD);
        assertEquals("ROBBED! (THE ONE IV)", GameTestSupport.chatLines().getFirst());
        assertEquals(List.of(0xFF5555), newestColoursOf("ROBBED!"));
    }

    @Test
    void burgerKeepsItsRarityColourVampirePartTurnsRedAndOtherLinesStayAsSent() {
        GameTestSupport.joinedGame();
        // The rarity piece is styled LIGHT_PURPLE, and the replacement keeps that colour,
        // 0xFF55FF.
        drop(Component.literal("CRAZY RARE DROP! ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal("(McGrubber's Burger)")));
        assertEquals("Burger... (McGrubber's Burger)", GameTestSupport.chatLines().getFirst());
        assertEquals(List.of(0xFF55FF), newestColoursOf("Burger..."));
        drop(Component.empty().append(Component.literal("VERY ").withStyle(ChatFormatting.BLUE)) // the rarity in two pieces
                .append(Component.literal("RARE DROP! (").withStyle(ChatFormatting.BLUE))
                .append(Component.literal("Unfanged Vampire Part").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(") (+50% Magic Find)")));
        // The rarity is still found when split over two blue pieces, and the gold item part turns
        // the replacement red.
        assertEquals("RNGESUS DESCENDS! (Unfanged Vampire Part) (+50% Magic Find)", GameTestSupport.chatLines().getFirst());
        assertEquals(List.of(0xFF5555), newestColoursOf("RNGESUS DESCENDS!"));
        // A plain RARE DROP and a drop line spoken by an NPC keep their exact text.
        for (String line : new String[] {"RARE DROP! (McGrubber's Burger)",
                "[NPC] Bob: CRAZY RARE DROP! (McGrubber's Burger)"}) {
            GameTestSupport.serverChat(line);
            assertEquals(line, GameTestSupport.chatLines().getFirst());
        }
    }

    private static void bundleDrop(ChatFormatting itemColour) {
        drop(Component.literal("CRAZY RARE DROP! ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal("("))
                .append(Component.literal("Enchanted Book Bundle").withStyle(itemColour))
                .append(Component.literal(")")));
    }

    private static void drop(Component line) {
        // Delivers the component as a system chat packet that is not an overlay, so it takes the
        // same handler path as a line from the server.
        Minecraft.getInstance().getConnection().handleSystemChat(new ClientboundSystemChatPacket(line, false));
    }

    /** The colours of the newest chat message's pieces that read {@code text}. */
    private static List<Integer> newestColoursOf(String text) {
        // Walks the newest message's styled pieces, and the visitor returns empty to keep
        // visiting. Every piece equal to text adds its colour, so a test sees both how often the
        // piece occurs and what colour it has.
        List<Integer> colours = new ArrayList<>();
        ((ChatComponentAccessor) Minecraft.getInstance().gui.hud.getChat()).riftthraller$getAllMessages().getFirst().content()
                .visit((style, piece) -> {
                    if (piece.equals(text)) colours.add(style.getColor().getValue());
                    return Optional.empty();
                }, Style.EMPTY);
        return colours;
    }
}
