/*
 * Exposes the chat component's private message list, its list of wrapped display lines, its
 * message-adding method and its re-wrap method, so other mixins can read and rewrite chat history
 * and re-add messages.
 */
package com.velrebex.mixin.client;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {

    @Accessor("allMessages")
    List<GuiMessage> riftthraller$getAllMessages();

    /**
     * Each wrapped line keeps a reference to its parent message, which the copy and stacking code
     * use to map a clicked or removed line back to the whole message.
     */
    @Accessor("trimmedMessages")
    List<GuiMessage.Line> riftthraller$getTrimmedMessages();

    /**
     * Calling this runs the chat's own addMessage, so injections into that method, such as the
     * stacking hooks, fire again for the re-added message.
     */
    @Invoker("addMessage")
    void riftthraller$invokeAddMessage(Component content,
            MessageSignature signature,
            GuiMessageSource source, GuiMessageTag tag);

    @Invoker("refreshTrimmedMessages")
    void riftthraller$refreshTrimmedMessages();
}
