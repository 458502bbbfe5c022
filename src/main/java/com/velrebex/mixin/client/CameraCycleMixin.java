/*
 * Cuts the camera perspective cycle short at its start when the skip-face-view setting is on. With
 * the setting off, the game's own cycle runs unchanged.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;

import net.minecraft.client.CameraType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips the front-facing third-person view when cycling camera perspectives. */
@Mixin(CameraType.class)
public abstract class CameraCycleMixin {

    @Inject(method = "cycle", at = @At("HEAD"), cancellable = true)
    private void riftthraller$skipFaceView(CallbackInfoReturnable<CameraType> cir) {
        if (!NametagEspConfig.isSkipFaceView()) return;
        CameraType self = (CameraType) (Object) this;
        // First person goes to the rear view, and any other view, including the front-facing one,
        // goes back to first person.
        cir.setReturnValue(
                self == CameraType.FIRST_PERSON ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
    }
}
