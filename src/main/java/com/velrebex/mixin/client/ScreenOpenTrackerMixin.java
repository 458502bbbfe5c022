package com.velrebex.mixin.client;

import com.velrebex.screen.ScreenOpenTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tells the screen tracker which screen is open after every screen change, null once closed. */
@Mixin(Minecraft.class)
public abstract class ScreenOpenTrackerMixin {

    @Inject(method = "setScreen", at = @At("RETURN"))
    private void riftthraller$trackScreen(Screen screen, CallbackInfo ci) {
        ScreenOpenTracker.setCurrent(((Minecraft) (Object) this).screen);
    }
}
