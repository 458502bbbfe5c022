/*
 * Provides a single static factory that builds the mod's config screen by delegating to
 * CrimsonConfigScreen.create with the given parent.
 */
package com.velrebex.screen;

import com.velrebex.screen.crimson.CrimsonConfigScreen;

import net.minecraft.client.gui.screens.Screen;

/** Entry point for the mod's config screen. */
public final class RiftThrallerConfigScreen {
    private RiftThrallerConfigScreen() {
    }

    public static Screen createScreen(Screen parent) {
        return CrimsonConfigScreen.create(parent);
    }
}
