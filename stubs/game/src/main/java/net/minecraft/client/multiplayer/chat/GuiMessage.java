// Stand-in of Minecraft's GuiMessage for building and running the mod here.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageSource source,
        GuiMessageTag tag) {

    /** One wrapped line of a message as chat shows it. */
    public record Line(GuiMessage parent, FormattedCharSequence content) {
    }
}
