/*
 * Multiplies the value read from the brightness option by ten while fullbright is on. The hook
 * runs at the return of every option read, so it first checks that the option is the gamma one.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(OptionInstance.class)
public abstract class GammaOverrideMixin {

    @Inject(method = "get", at = @At("RETURN"), cancellable = true)
    private void riftthraller$overrideGamma(CallbackInfoReturnable<Double> cir) {
        // The unchecked cast is only acted on after the identity check against the gamma option.
        OptionInstance<Double> self = (OptionInstance<Double>) (Object) this;
        if (Minecraft.getInstance().options != null && self == Minecraft.getInstance().options.gamma() && NametagEspConfig.isFullbright()) {
            // For example, a stored brightness of 1.0 is read as 10.0, while the stored setting
            // itself stays unchanged.
            cir.setReturnValue(cir.getReturnValue() * 10);
        }
    }
}
