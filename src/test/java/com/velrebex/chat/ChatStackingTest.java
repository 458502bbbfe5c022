package com.velrebex.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.mixin.client.ChatComponentAccessor;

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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 15, 18 and 20: repeated lines stack, the scroll position outlives a re-wrap, funny rare drops are rewritten. */
class ChatStackingTest {

    @AfterEach
    void stackingOff() {
        NametagEspConfig.setChatStacking(false);
    }

    private static void stackingOn() {
        GameTestSupport.joinedGame();
        NametagEspConfig.setChatStacking(true);
    }

    @Test
    void repeatedLineBecomesOneLineWithCount() {
        stackingOn();
        for (int i = 0; i < 3; i++) GameTestSupport.serverChat("Your bank interest was paid");
        assertEquals(List.of("Your bank interest was paid (x3)"), GameTestSupport.chatLines());
    }

    @Test
    void countsAddUpAcrossLinesBetweenWhileWhispersMultilineAndStrayCountsDoNotStack() {
        stackingOn();
        for (String line : new String[] {"Sold (x3)", "Bought", "Sold", "From [VIP] Bob: hi", "From [VIP] Bob: hi",
                "a\nb", "a\nb", "(x2)", " \u00a0 "}) {
            GameTestSupport.serverChat(line);
        }
        assertEquals(List.of("a\nb", "a\nb", "From [VIP] Bob: hi", "From [VIP] Bob: hi", "Sold (x4)", "Bought"),
                GameTestSupport.chatLines());
    }

    @Test
    void linesInABannerBurstDoNotStackUntilItEnds() throws InterruptedException {
        stackingOn();
        for (String line : new String[] {"\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac", "Reward: 5 coins", "Reward: 5 coins"}) {
            GameTestSupport.serverChat(line);
        }
        assertEquals(3, GameTestSupport.chatLines().size());
        Thread.sleep(900);
        GameTestSupport.serverChat("Reward: 5 coins");
        assertEquals(List.of("Reward: 5 coins (x3)", "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"), GameTestSupport.chatLines());
    }

    @Test
    void scrollPositionIsKeptWhenStackingReWrapsTheChat() throws ReflectiveOperationException {
        stackingOn();
        for (int i = 0; i < 40; i++) GameTestSupport.serverChat("line " + i);
        ChatComponent chat = Minecraft.getInstance().gui.hud.getChat();
        chat.scrollChat(5); // the player scrolls up five lines
        GameTestSupport.serverChat("line 39");
        assertEquals("line 39 (x2)", GameTestSupport.chatLines().getFirst());
        Field pos = ChatComponent.class.getDeclaredField("chatScrollbarPos");
        pos.setAccessible(true);
        assertEquals(5, pos.getInt(chat));
    }

    @Test
    void funnyRareDropIsRewritten() {
        GameTestSupport.joinedGame();
        GameTestSupport.serverChat("VERY RARE DROP! (McGrubber's Burger) (+150% Magic Find)");
        assertEquals("BURGER!? (McGrubber's Burger) (+150% Magic Find)", GameTestSupport.chatLines().getFirst());
    }

    @Test
    void bundleDropIsRewrittenInRedOnlyWhenTheItemIsGold() {
        GameTestSupport.joinedGame();
        bundleDrop(ChatFormatting.AQUA);
        assertEquals("CRAZY RARE DROP! (Enchanted Book Bundle)", GameTestSupport.chatLines().getFirst());
        bundleDrop(ChatFormatting.GOLD);
        assertEquals("ROBBED! (THE ONE IV)", GameTestSupport.chatLines().getFirst());
        List<Integer> robbedColour = new ArrayList<>();
        ((ChatComponentAccessor) Minecraft.getInstance().gui.hud.getChat()).riftthraller$getAllMessages().getFirst().content()
                .visit((style, text) -> {
                    if (text.equals("ROBBED!")) robbedColour.add(style.getColor().getValue());
                    return Optional.empty();
                }, Style.EMPTY);
        assertEquals(List.of(0xFF5555), robbedColour);
    }

    private static void bundleDrop(ChatFormatting itemColour) {
        Component line = Component.literal("CRAZY RARE DROP! ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal("("))
                .append(Component.literal("Enchanted Book Bundle").withStyle(itemColour))
                .append(Component.literal(")"));
        Minecraft.getInstance().getConnection().handleSystemChat(new ClientboundSystemChatPacket(line, false));
    }
}
