/*
 * Feeds mouse-wheel input on any screen to TooltipScrollTracker while scrollable tooltips are on.
 * The vertical wheel amount goes to the vertical offset, or to the horizontal one while Shift is
 * held.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.tooltip.TooltipScrollTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The mouse wheel scrolls a shown tooltip: vertically, or sideways with Shift held. */
@Mixin(Screen.class)
public abstract class TooltipScrollInputMixin {

    /**
     * The callback is never cancelled, so the screen still handles the scroll itself.
     */
    @Inject(method = "mouseScrolled", at = @At("HEAD"))
    private void riftthraller$scrollTooltip(double mouseX, double mouseY, double scrollX, double scrollY, CallbackInfoReturnable<Boolean> cir) {
        if (!NametagEspConfig.isScrollableTooltips()) return;
        // scrollX is ignored: even the sideways scroll uses the vertical wheel amount.
        if (Minecraft.getInstance().hasShiftDown()) TooltipScrollTracker.scrollHorizontal(scrollY);
        else TooltipScrollTracker.scrollVertical(scrollY);
    }
}
