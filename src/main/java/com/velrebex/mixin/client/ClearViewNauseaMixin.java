/*
 * Reports a blend factor of zero for the nausea effect while clear-overlays is on, so code reading
 * that factor sees no nausea; other effects keep their normal value.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ClearViewNauseaMixin {

    @Inject(method = "getEffectBlendFactor", at = @At("HEAD"), cancellable = true)
    private void riftthraller$clearNausea(Holder<MobEffect> effect, float partialTick, CallbackInfoReturnable<Float> cir) {
        // Holders are compared by reference, so only the exact NAUSEA holder is matched.
        if (NametagEspConfig.isClearOverlays() && effect == MobEffects.NAUSEA) cir.setReturnValue(0.0F);
    }
}
