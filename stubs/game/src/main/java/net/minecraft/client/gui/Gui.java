// Stand-in of Minecraft's in-game GUI for building and running the mod here: the crosshair, the hud and the HUD elements mods register.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        hud.tick();
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        renderCrosshair(graphics, deltaTracker);
        hud.render(graphics, minecraft.font, minecraft.screen instanceof ChatScreen);
        HudElementRegistry.render(graphics, deltaTracker);
    }

    /** The game's crosshair: a small white cross at the centre, in first person only. */
    public void renderCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON) return;
        int cx = graphics.guiWidth() / 2;
        int cy = graphics.guiHeight() / 2;
        graphics.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
        graphics.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
    }
}
