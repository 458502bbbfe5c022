/*
 * Shifts tooltip drawing by the tracker's offsets. It wraps GuiGraphicsExtractor.tooltip in a
 * matrix push and translate at its start and a pop at its return, so the offset moves only the
 * tooltip and leaves later drawing untouched.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.tooltip.TooltipScrollTracker;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws tooltips moved by the scroll offsets of {@link TooltipScrollTracker}. */
@Mixin(GuiGraphicsExtractor.class)
public abstract class TooltipScrollMixin {

    /** The pose is pushed on every draw, so the RETURN hook's pop always has its match. */
    @Inject(method = "tooltip", at = @At("HEAD"))
    private void riftthraller$shiftTooltip(Font font, List<ClientTooltipComponent> components, int x, int y, CallbackInfo ci) {
        GuiGraphicsExtractor self = (GuiGraphicsExtractor) (Object) this;
        // The push comes before the config check, so even with the option off the RETURN hook's
        // pop has a matching push.
        self.pose().pushMatrix();
        if (!NametagEspConfig.isScrollableTooltips()) return;
        // The tracker is handed the shown components before its offsets are read for this draw.
        TooltipScrollTracker.onTooltipRender(components);
        // The translate applies after the push, so the pop in restorePose undoes it.
        self.pose().translate(TooltipScrollTracker.xOffset(), TooltipScrollTracker.yOffset());
    }

    @Inject(method = "tooltip", at = @At("RETURN"))
    private void riftthraller$restorePose(Font font, List<ClientTooltipComponent> components, int x, int y, CallbackInfo ci) {
        ((GuiGraphicsExtractor) (Object) this).pose().popMatrix();
    }
}
