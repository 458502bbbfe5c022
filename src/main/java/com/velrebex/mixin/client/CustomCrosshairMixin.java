/*
 * Replaces the game's crosshair at the start of Gui.renderCrosshair while the custom crosshair
 * option is on. With the option off the game's crosshair runs unchanged. With it on, the game's
 * drawing is always cancelled, and the custom one is drawn only in first person or when the
 * third-person option is also on.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.render.CustomCrosshairRenderer;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the custom crosshair in place of the game's, in first person and, with the option on, in
 * third person too.
 */
@Mixin(Gui.class)
public abstract class CustomCrosshairMixin {

    @Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
    private void riftthraller$customCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (!NametagEspConfig.isCustomCrosshair()) return;
        // The cancel comes before the camera check, so in third person without that option no
        // crosshair is drawn at all.
        ci.cancel();
        if (Minecraft.getInstance().options.getCameraType() == CameraType.FIRST_PERSON
                || NametagEspConfig.isThirdPersonCrosshair()) {
            CustomCrosshairRenderer.render(graphics);
        }
    }
}
