/*
 * Saves the chat scroll offset and resets it to zero just before the wrapped chat lines are
 * rebuilt, then scrolls back by the saved amount once the rebuild returns. The two hooks share the
 * saved field, so they rely on running as a pair around each rebuild.
 */
package com.velrebex.mixin.client;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the player's scroll position when the chat line list is re-wrapped. */
@Mixin(ChatComponent.class)
public abstract class ChatScrollPreserveMixin {

    @Shadow
    private int chatScrollbarPos;

    @Shadow
    public abstract void scrollChat(int amount);

    @Unique
    private int riftthraller$savedScroll;

    @Inject(method = "refreshTrimmedMessages", at = @At("HEAD"))
    private void riftthraller$saveScrollBeforeRefresh(CallbackInfo ci) {
        this.riftthraller$savedScroll = this.chatScrollbarPos;
        // The rebuild runs with no offset, and the old offset is applied afterwards through
        // scrollChat rather than by direct assignment.
        this.chatScrollbarPos = 0;
    }

    @Inject(method = "refreshTrimmedMessages", at = @At("RETURN"))
    private void riftthraller$restoreScrollAfterRefresh(CallbackInfo ci) {
        int saved = this.riftthraller$savedScroll;
        this.riftthraller$savedScroll = 0;
        // A zero offset needs no restore, and the field is cleared first so a stale value cannot
        // carry over.
        if (saved > 0) {
            this.scrollChat(saved);
        }
    }
}
