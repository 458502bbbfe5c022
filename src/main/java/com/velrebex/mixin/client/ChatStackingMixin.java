/*
 * Hooks the chat's addMessage at its start and end to rewrite, hide and stack incoming messages.
 * At the start, a message may be swapped for a rewritten one, dropped if configured as hidden,
 * passed to the party-command and slayer-timer listeners, and, when stacking is on, merged with
 * earlier copies that share its stack key; those copies are removed and the message is re-added
 * with a combined count. At the end, added messages are recorded in history and the newest one is
 * tracked by its key so later duplicates can find it.
 */
package com.velrebex.mixin.client;

import com.velrebex.chat.ChatHistoryStore;
import com.velrebex.chat.ChatStackSession;
import com.velrebex.chat.ChatTextPatterns;
import com.velrebex.chat.FunnyDropChat;
import com.velrebex.chat.PartyChatCommands;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.render.SlayerTimerTracker;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public abstract class ChatStackingMixin {

    /**
     * Set while this mixin re-adds a stacked message, so the nested addMessage call skips the head
     * hook instead of stacking again. It is static, so it is shared by every chat component.
     */
    @Unique private static boolean riftthraller$stacking = false;

    @Inject(
            method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void riftthraller$stackDuplicates(Component content, MessageSignature sig, GuiMessageSource src, GuiMessageTag tag, CallbackInfo ci) {
        if (riftthraller$stacking) return;

        Component funny = FunnyDropChat.maybeRewrite(content);
        // The rewritten message re-enters this hook through the invoker and goes through every
        // later step there, while the original call is cancelled.
        if (funny != null && funny != content) {
            ci.cancel();
            ((ChatComponentAccessor) this).riftthraller$invokeAddMessage(funny, sig, src, tag);
            return;
        }

        // A null message is treated as empty text for all later checks.
        String rawMessage = content == null ? "" : content.getString();

        // Hidden messages are cancelled before they ever enter chat history.
        if (NametagEspConfig.isChatMessageHidden(rawMessage)) {
            ci.cancel();
            return;
        }

        // These listeners see every message that is not hidden, whether or not stacking is
        // enabled.
        PartyChatCommands.onChatMessage(rawMessage);
        SlayerTimerTracker.onChatMessage(rawMessage);

        if (!NametagEspConfig.isChatStacking()) return;
        // Whispers, party messages, multiline messages and messages the session flags as banners
        // are never stacked.
        if (ChatTextPatterns.isWhisperOrPartyMessage(rawMessage)) return;
        if (ChatTextPatterns.isMultilineMessage(rawMessage)) return;
        if (ChatStackSession.noteAndShouldSkipBannerStack(rawMessage)) return;

        String bareMessage = ChatTextPatterns.stackKey(rawMessage);
        // An empty stack key leaves nothing to stack on; if the raw text is blank or only a count,
        // the message is dropped.
        if (bareMessage.isEmpty()) {
            if (ChatTextPatterns.isBlankOrOrphanCount(rawMessage)) {
                ci.cancel();
            }
            return;
        }

        List<GuiMessage> matches = ChatStackSession.takeMatches(bareMessage);
        if (matches.isEmpty()) return;

        ChatComponentAccessor chatAccessor = (ChatComponentAccessor) this;
        List<GuiMessage> allMessages = chatAccessor.riftthraller$getAllMessages();

        int totalPrevious = 0;
        // Identity-based set, so removal matches these exact message objects even when other
        // messages compare equal.
        Set<GuiMessage> matchedMsgs = Collections.newSetFromMap(new IdentityHashMap<>());

        for (GuiMessage prevMsg : matches) {
            if (prevMsg != null && prevMsg.content() != null) {
                totalPrevious += ChatTextPatterns.parseStackCount(prevMsg.content().getString());
                matchedMsgs.add(prevMsg);
            }
        }

        // With a total of zero nothing is merged and the message is added normally, although its
        // matches have already been taken from the session.
        if (totalPrevious != 0 && !matchedMsgs.isEmpty()) {
            // The old copies leave both the message list and the wrapped-line list before the
            // rebuild, so they no longer show on screen.
            allMessages.removeIf(matchedMsgs::contains);

            List<GuiMessage.Line> trimmed = chatAccessor.riftthraller$getTrimmedMessages();
            trimmed.removeIf(lineEntry -> matchedMsgs.contains(lineEntry.parent()));
            chatAccessor.riftthraller$refreshTrimmedMessages();

            // For example, one earlier copy whose text parses to a count of 3 gives 3 + 1 = 4,
            // shown in gray as " (x4)" after the new message.
            int newCount = totalPrevious + 1;
            // From here on the original call never completes, so if the key check below returns
            // early, neither the original nor a stacked copy is added.
            ci.cancel();

            MutableComponent stacked = Component.empty().append(content.copy());
            stacked.append(Component.literal(" (x" + newCount + ")").withStyle(ChatFormatting.GRAY));
            if (ChatTextPatterns.stackKey(stacked.getString()).isEmpty()) return;

            // The flag makes the nested addMessage skip the head hook, and the finally block
            // clears it even if adding throws.
            riftthraller$stacking = true;
            try {
                chatAccessor.riftthraller$invokeAddMessage(stacked, sig, src, tag);
            } finally {
                riftthraller$stacking = false;
            }
        }
    }

    @Inject(
            method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V",
            at = @At("RETURN"))
    private void riftthraller$trackLiveStackMessage(Component content, MessageSignature sig, GuiMessageSource src, GuiMessageTag tag, CallbackInfo ci) {
        if (ci.isCancelled()) return;
        // Messages added while history is being re-applied are neither recorded again nor tracked.
        if (ChatHistoryStore.isApplying()) return;
        ChatHistoryStore.recordMessage(content, src);

        ChatComponentAccessor chat = (ChatComponentAccessor) this;
        List<GuiMessage> all = chat.riftthraller$getAllMessages();
        if (all.isEmpty()) return;

        // The message just added is taken from the front of the list, where the chat inserts new
        // messages.
        GuiMessage newest = all.getFirst();
        if (newest == null || newest.content() == null) return;

        String key = ChatTextPatterns.stackKey(newest.content().getString());
        if (!key.isEmpty()) {
            ChatStackSession.track(newest, key);
        }
        // Runs against the live list after every added message, whether or not that message had a
        // key.
        ChatStackSession.pruneTo(all);
    }
}
