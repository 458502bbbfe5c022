// Stand-in of Minecraft's ChatComponent for building and running the mod here: the chat lists,
// wrapping, scrolling and the placing of visible lines (at the game's default chat size).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps up to 100 messages and their wrapped lines, newest first, and hands the visible window of
 * lines to a collector. Fixed sizes match the game's default chat settings, and the chat
 * visibility option is ignored, unlike Minecraft.
 */
public class ChatComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChatComponent.class);
    private static final int MAX_CHAT_HISTORY = 100;
    private static final int WIDTH = 320;
    private static final int LINE_HEIGHT = 9;
    private static final int FOCUSED_LINES = 20;
    private static final int UNFOCUSED_LINES = 10;
    private static final int FADE_TICKS = 200;

    private final Font font = new Font();
    /** Newest first. */
    private final List<GuiMessage> allMessages = new ArrayList<>();
    /** Wrapped lines, newest (bottom) line first. */
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public void addMessage(Component content) {
        addMessage(content, null, GuiMessageSource.SYSTEM_SERVER, null);
    }

    public void addMessage(Component content, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        GuiMessage message = new GuiMessage(guiTicks(), content, signature, source, tag);
        // A new message does not push a scrolled view up by a line, unlike Minecraft, which does
        // so while the chat is open.
        addMessageToDisplayQueue(message);
        allMessages.add(0, message);
        while (allMessages.size() > MAX_CHAT_HISTORY) {
            allMessages.removeLast();
        }
        LOGGER.info("[CHAT] {}", content.getString().replace("\r", "\\r").replace("\n", "\\n"));
    }

    private void addMessageToDisplayQueue(GuiMessage message) {
        for (FormattedCharSequence line : font.split(message.content(), WIDTH)) {
            trimmedMessages.add(0, new GuiMessage.Line(message, line));
        }
        while (trimmedMessages.size() > MAX_CHAT_HISTORY) {
            trimmedMessages.removeLast();
        }
    }

    /** Re-wraps every message; the scroll position goes back to the bottom. */
    public void refreshTrimmedMessages() {
        trimmedMessages.clear();
        chatScrollbarPos = 0;
        for (int i = allMessages.size() - 1; i >= 0; i--) {
            addMessageToDisplayQueue(allMessages.get(i));
        }
    }

    public void scrollChat(int amount) {
        chatScrollbarPos = Math.max(0, Math.min(chatScrollbarPos + amount, trimmedMessages.size() - FOCUSED_LINES));
    }

    /**
     * Hands each visible line to the collector, bottom line first, at x 0 under a pose moved 4 px
     * right. In the background only lines younger than 200 ticks show.
     */
    public void captureClickableText(ActiveTextCollector collector, int screenHeight, int guiTicks, DisplayMode mode) {
        boolean focused = mode == DisplayMode.FOREGROUND;
        int bottom = screenHeight - 40;
        ActiveTextCollector.Parameters parameters =
                new ActiveTextCollector.Parameters(new Matrix3x2f(collector.defaultParameters().pose()).translate(4, 0));
        int shown = focused ? FOCUSED_LINES : UNFOCUSED_LINES;
        for (int row = 0; row < shown && chatScrollbarPos + row < trimmedMessages.size(); row++) {
            GuiMessage.Line line = trimmedMessages.get(chatScrollbarPos + row);
            // Background lines show at full opacity until they disappear at 200 ticks, unlike
            // Minecraft, which fades them out first.
            if (focused || guiTicks - line.parent().addedTime() < FADE_TICKS) {
                collector.accept(TextAlignment.LEFT, 0, bottom - (row + 1) * LINE_HEIGHT, parameters, line.content());
            }
        }
    }

    private static int guiTicks() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.gui == null || mc.gui.hud == null ? 0 : mc.gui.hud.getGuiTicks();
    }

    public enum DisplayMode {
        BACKGROUND,
        FOREGROUND
    }
}
