// Stand-in of Minecraft's game renderer for building and running the mod here: no 3D drawing; a level frame gathers what is submitted, the GUI is painted into an image.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Nothing is drawn on the GPU here. renderLevel returns the collector of what the frame submitted.
 * render returns a GUI-sized image that starts as a fixed fill colour in place of the world.
 * Minecraft draws both to the screen and returns nothing.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final EntityRenderer entityRenderer = new EntityRenderer();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    /** One frame of the world: entity states, screen effects and the BEFORE_GIZMOS event; returns what was submitted. */
    public SubmitNodeCollector renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        mainCamera.setup(minecraft.player);
        LevelRenderState levelState = new LevelRenderState();
        levelState.cameraRenderState.pos = mainCamera.position();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        PoseStack poseStack = new PoseStack();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == minecraft.player && minecraft.options.getCameraType() == CameraType.FIRST_PERSON) continue;
            EntityRenderState state = new EntityRenderState();
            entityRenderer.extractRenderState(entity, state, partialTick);
            collector.entities.add(state);
        }
        ScreenEffectRenderer.submitScreenEffects(minecraft, poseStack, collector);
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext(poseStack, collector, levelState));
        return collector;
    }

    /** A whole frame: the world, then the HUD, then the open screen, painted into a GUI-sized image. */
    public GuiGraphicsExtractor render(DeltaTracker deltaTracker) {
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        boolean inWorld = minecraft.level != null && minecraft.player != null;
        graphics.fill(0, 0, width, height, inWorld ? 0xFF5A7AA8 : 0xFF000000);
        if (inWorld) {
            renderLevel(deltaTracker);
            minecraft.gui.render(graphics, deltaTracker);
        }
        if (minecraft.screen != null) {
            int mouseX = (int) minecraft.mouseHandler.xpos();
            int mouseY = (int) minecraft.mouseHandler.ypos();
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            minecraft.screen.extractBackground(graphics, mouseX, mouseY, partialTick);
            minecraft.screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }
}
