package com.velrebex.chat;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.mixin.client.ChatComponentAccessor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

/**
 * Helpers for hiding chat messages.
 */
public final class ChatMessageHider {
    private ChatMessageHider() {
    }

    /**
     * Adds the clicked row to the permanent hidden list and removes matching lines from the live HUD.
     */
    public static boolean hideClickedMessage(String rawMessage) {
        // An empty key means there is nothing to hide, and no rule is added.
        String pattern = ChatTextPatterns.stackKey(rawMessage);
        if (pattern.isEmpty()) {
            return false;
        }
        NametagEspConfig.addHiddenChatMessage(pattern);
        removeMatchingFromLive(pattern);
        return true;
    }

    /** Removes matching currently-visible chat lines. */
    public static void removeMatchingFromLive(String pattern) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.gui == null || mc.gui.hud == null) {
            return;
        }
        ChatComponent chat = mc.gui.hud.getChat();
        if (chat == null) {
            return;
        }
        // Normalized again, so callers may pass raw text or an existing key.
        String ruleKey = ChatTextPatterns.stackKey(pattern);
        if (ruleKey.isEmpty()) {
            return;
        }

        ChatComponentAccessor accessor = (ChatComponentAccessor) chat;
        List<GuiMessage> all = accessor.riftthraller$getAllMessages();
        boolean removed = false;
        // Walking backwards keeps the remaining indexes valid after each remove.
        for (int i = all.size() - 1; i >= 0; i--) {
            GuiMessage msg = all.get(i);
            if (msg == null || msg.content() == null) {
                continue;
            }
            if (NametagEspConfig.matchesHiddenChatPattern(msg.content().getString(), ruleKey)) {
                // Untracked first, so the stack index keeps no removed line.
                ChatStackSession.untrack(msg);
                all.remove(i);
                removed = true;
            }
        }
        if (removed) {
            accessor.riftthraller$refreshTrimmedMessages();
            // Has no effect while the history store is applying a restore.
            ChatHistoryStore.markDirty();
        }
    }

    /** After rules change, rebuild the live chat from the current HUD and the cached history. */
    public static void reapplyAfterRulesChanged() {
        ChatHistoryStore.reapplyHideRules();
    }
}
