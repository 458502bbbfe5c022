/*
 * Adds two actions to left clicks on the open chat screen. With right shift held, the clicked
 * message's text, stripped of formatting codes, goes to the chat hider. With ctrl-click copying
 * enabled and control held, that text goes to the clipboard. The clicked line is found through the
 * chat's clickable-text capture and is then mapped back to its whole message.
 */
package com.velrebex.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.velrebex.chat.ChatMessageHider;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.screen.ChatCopyFinder;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Right-shift+click hides the clicked chat line; optional Ctrl+click copies it. */
@Mixin(ChatScreen.class)
public abstract class ChatCopyMixin extends Screen {

    protected ChatCopyMixin(Component title) {
        super(title);
    }

    @Shadow
    private ChatComponent.DisplayMode displayMode;

    /**
     * Matches a section-sign formatting code such as §a or §L in either case, so keyed and copied
     * text carries no color or style codes.
     */
    private static final Pattern FORMATTING =
            Pattern.compile("\\u00A7[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void riftthraller$chatClickActions(
            MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // Only the left button triggers either action, and other buttons fall through to normal
        // click handling.
        if (event.button() != 0) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();

        boolean rightShift = InputConstants.isKeyDown(mc.getWindow(), InputConstants.KEY_RSHIFT);
        boolean ctrlCopy = NametagEspConfig.isChatCtrlClickCopy() && mc.hasControlDown();
        if (!rightShift && !ctrlCopy) {
            return;
        }

        int x = Mth.floor(event.x());
        int y = Mth.floor(event.y());

        ChatComponent chat = mc.gui.hud.getChat();
        ChatCopyFinder finder = new ChatCopyFinder(this.font, x, y);
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int guiTicks = mc.gui.hud.getGuiTicks();

        // The finder records the visible line under the click position, and a null result below
        // means the click missed every line.
        chat.captureClickableText(finder, screenHeight, guiTicks, this.displayMode);

        FormattedCharSequence visibleLine = finder.matchedLine();
        if (visibleLine == null) {
            return;
        }

        String fullPlain = resolveFullMessage(chat, visibleLine);
        if (fullPlain == null || fullPlain.isEmpty()) {
            return;
        }

        // Right shift wins when both keys are held, because this branch returns before the copy
        // branch is reached.
        if (rightShift) {
            String forKey = FORMATTING.matcher(fullPlain).replaceAll("").trim();
            if (!forKey.isEmpty() && ChatMessageHider.hideClickedMessage(forKey)) {
                // The click is consumed only when the hider reports the message as hidden;
                // otherwise the screen still handles the click.
                cir.setReturnValue(true);
            }
            return;
        }

        String copy = FORMATTING.matcher(fullPlain).replaceAll("").trim();
        if (copy.isEmpty()) {
            return;
        }
        // The click is consumed only after text has actually been placed on the clipboard.
        mc.keyboardHandler.setClipboard(copy);
        cir.setReturnValue(true);
    }

    /**
     * Compares by identity, so a line matches only when the finder returns the very sequence
     * object held in the wrapped-line list. A match yields the whole parent message, so clicking
     * any wrapped line of a long message gives its full text. With no match, the visible line's
     * code points are joined as a fallback.
     */
    private static String resolveFullMessage(ChatComponent chat, FormattedCharSequence visibleLine) {
        for (GuiMessage.Line trimmed : ((ChatComponentAccessor) chat).riftthraller$getTrimmedMessages()) {
            if (trimmed.content() == visibleLine) {
                return trimmed.parent().content().getString();
            }
        }
        StringBuilder sb = new StringBuilder();
        visibleLine.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
