/*
 * Overrides the darkness factor returned by both the blindness and darkness fog environments while
 * clear-overlays is on, replacing the computed value with the maximum the caller passed in.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;

import net.minecraft.client.renderer.fog.environment.BlindnessFogEnvironment;
import net.minecraft.client.renderer.fog.environment.DarknessFogEnvironment;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({BlindnessFogEnvironment.class, DarknessFogEnvironment.class})
public abstract class ClearViewFogMixin {

    @Inject(method = "getModifiedDarkness", at = @At("RETURN"), cancellable = true)
    private void riftthraller$clearDarknessFactor(LivingEntity entity, float maxDarknessSeen, float partialTickSeconds, CallbackInfoReturnable<Float> cir) {
        // The hook runs at return, so the original calculation still runs and only its result is
        // replaced by maxDarknessSeen.
        if (NametagEspConfig.isClearOverlays()) cir.setReturnValue(maxDarknessSeen);
    }
}
