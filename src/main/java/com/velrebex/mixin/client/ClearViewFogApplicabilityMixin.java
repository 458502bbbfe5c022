/*
 * Reports the mob-effect fog environment as not applicable while clear-overlays is on, so its fog
 * is not used; otherwise the game's own check runs.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;

import net.minecraft.client.renderer.fog.environment.MobEffectFogEnvironment;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MobEffectFogEnvironment.class)
public abstract class ClearViewFogApplicabilityMixin {

    @Inject(method = "isApplicable", at = @At("HEAD"), cancellable = true)
    private void riftthraller$clearEffectFog(FogType fogType, Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Answering at the head skips the original check, whatever the fog type or entity.
        if (NametagEspConfig.isClearOverlays()) cir.setReturnValue(false);
    }
}
