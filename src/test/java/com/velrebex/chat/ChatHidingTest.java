/*
 * Checks chat filtering and copying on the client. Right-shift-click adds a line to the
 * hidden-message list and removes it and matching lines, the stash toggle drops stash notices, and
 * ctrl-click copies a whole message to the clipboard. Each test joins a fresh world with empty
 * chat. The after-each step resets the three settings and closes any screen, because
 * NametagEspConfig is shared by all tests.
 */
package com.velrebex.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 16 and 17: right-shift+click hides a chat line and its twins, hidden-message rules, ctrl+click copies. */
class ChatHidingTest {

    @AfterEach
    void rulesOff() {
        NametagEspConfig.setHiddenChatMessages(List.of());
        NametagEspConfig.setHideStashMessages(false);
        NametagEspConfig.setChatCtrlClickCopy(false);
        Minecraft.getInstance().setScreen(null);
    }

    /** Opens chat and clicks at the given visible row (0 = bottom line) with the keys held. */
    private static void clickRow(int row, int button, int... keys) {
        // Rows are 9 px tall and the bottom row is clicked at y 226, so row 2 is clicked at y 208.
        // Keys are held only around the click.
        Minecraft.getInstance().setScreen(new ChatScreen(""));
        for (int key : keys) StandInGame.pressKey(key);
        StandInGame.click(10, 226 - 9 * row, button);
        for (int key : keys) StandInGame.releaseKey(key);
    }

    @Test
    void rightShiftClickHidesTheLineAndItsTwinsNowAndLater() {
        GameTestSupport.joinedGame();
        GameTestSupport.serverChat("Sacks have been updated");
        GameTestSupport.serverChat("Welcome to the Rift");
        GameTestSupport.serverChat("Sacks have been updated (x2)");
        // Row 2 is the oldest of the three lines. Hiding it also removes the "(x2)" line, and the
        // stored rule is the clicked text.
        clickRow(2, 0, GLFW.GLFW_KEY_RIGHT_SHIFT);
        assertEquals(List.of("Welcome to the Rift"), GameTestSupport.chatLines());
        assertEquals(List.of("Sacks have been updated"), NametagEspConfig.getHiddenChatMessages());
        // A later line in capitals with extra words around the phrase is dropped as well, so
        // matching ignores case and finds the phrase inside the line.
        GameTestSupport.serverChat("Your SACKS HAVE BEEN UPDATED!");
        assertEquals(List.of("Welcome to the Rift"), GameTestSupport.chatLines());
    }

    @Test
    void stashFilterDropsStashLinesOnlyWhileOn() {
        GameTestSupport.joinedGame();
        NametagEspConfig.setHideStashMessages(true);
        // The three stash notice lines are dropped and the ordinary coin line stays. Turning the
        // toggle off lets the same notice through again.
        for (String line : new String[] {"You have 12 materials stashed away!", "This totals 3 types of materials stashed!",
                ">>> CLICK HERE to pick them up! <<<", "You have 3 coins"}) {
            GameTestSupport.serverChat(line);
        }
        assertEquals(List.of("You have 3 coins"), GameTestSupport.chatLines());
        NametagEspConfig.setHideStashMessages(false);
        GameTestSupport.serverChat("You have 12 materials stashed away!");
        assertEquals("You have 12 materials stashed away!", GameTestSupport.chatLines().getFirst());
    }

    @Test
    void ctrlClickCopiesTheLineWhenEnabled() {
        Minecraft mc = GameTestSupport.joinedGame();
        // The section-sign colour codes are stripped from the copied text.
        GameTestSupport.serverChat("\u00a76Bazaar! \u00a7fSold 64x Wheat");
        NametagEspConfig.setChatCtrlClickCopy(true);
        clickRow(0, 0, GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals("Bazaar! Sold 64x Wheat", mc.keyboardHandler.getClipboard());
    }

    @Test
    void copyNeedsTheSettingTheLeftButtonAndALineAndTakesTheWholeWrappedMessage() {
        Minecraft mc = GameTestSupport.joinedGame();
        // Twelve repeats of "Bank: " plus "end" make 75 characters. That is long enough to wrap
        // over rows above "Short line", which is on row 0.
        String longLine = "Bank: ".repeat(12) + "end";
        GameTestSupport.serverChat(longLine);
        GameTestSupport.serverChat("Short line");
        mc.keyboardHandler.setClipboard("before");
        // Three clicks must not copy: one with the setting still off, one with the right button
        // (1), and one on row 12, where there is no line.
        clickRow(1, 0, GLFW.GLFW_KEY_LEFT_CONTROL);
        NametagEspConfig.setChatCtrlClickCopy(true);
        clickRow(1, 1, GLFW.GLFW_KEY_LEFT_CONTROL);
        clickRow(12, 0, GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals("before", mc.keyboardHandler.getClipboard());
        // Row 2 is a wrapped row of the long message, and the copy takes the whole message, not
        // just that row.
        clickRow(2, 0, GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals(longLine, mc.keyboardHandler.getClipboard());
        // With right shift also held, the click hides "Short line" instead. Only the long message
        // remains and the clipboard is unchanged.
        clickRow(0, 0, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_SHIFT);
        assertEquals(longLine, mc.keyboardHandler.getClipboard(), "right shift hides instead of copying");
        assertEquals(List.of(longLine), GameTestSupport.chatLines());
    }
}
