/*
 * Cancels the fire and underwater screen overlays before they are submitted whenever
 * clear-overlays is on. Both hooks are static because their target methods are static. With the
 * setting off, the overlays draw as usual.
 */
package com.velrebex.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velrebex.config.NametagEspConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScreenEffectRenderer.class)
public abstract class ClearViewScreenEffectsMixin {

    @Inject(method = "submitFire", at = @At("HEAD"), cancellable = true)
    private static void riftthraller$clearFire(PoseStack poseStack, SubmitNodeCollector nodeCollector, TextureAtlasSprite sprite, CallbackInfo ci) {
        // Cancelling at the head means nothing is submitted for the fire overlay on that call.
        if (NametagEspConfig.isClearOverlays()) ci.cancel();
    }

    @Inject(method = "submitWater", at = @At("HEAD"), cancellable = true)
    private static void riftthraller$clearUnderwater(Minecraft mc, PoseStack poseStack, SubmitNodeCollector nodeCollector, CallbackInfo ci) {
        // The setting is read on each call, so toggling it takes effect on the next overlay pass.
        if (NametagEspConfig.isClearOverlays()) ci.cancel();
    }
}
