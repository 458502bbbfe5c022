/*
 * Hooks the return of AbstractContainerScreen.extractRenderState, so TradeValueOverlay draws after
 * the container screen itself. It passes the screen with its left and top position and image
 * width, taken from the screen's own fields.
 */
package com.velrebex.mixin.client;

import com.velrebex.price.TradeValueOverlay;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the trade value totals once a container screen has been drawn. */
@Mixin(AbstractContainerScreen.class)
public abstract class TradeValueOverlayMixin {

    /**
     * The shadowed fields are read at each call, so the overlay follows the screen's current
     * layout.
     */
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow protected int imageWidth;

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void riftthraller$drawTradeValues(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        TradeValueOverlay.render((AbstractContainerScreen<?>) (Object) this, graphics, leftPos, topPos, imageWidth);
    }
}
