// Stand-in of Minecraft's screen overlay renderer for building and running the mod here: the fire and underwater overlays are submitted, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class ScreenEffectRenderer {
    private static final TextureAtlasSprite FIRE = new TextureAtlasSprite();

    public static void submitScreenEffects(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
        if (minecraft.player.isOnFire()) submitFire(poseStack, nodeCollector, FIRE);
        if (minecraft.player.isUnderWater()) submitWater(minecraft, poseStack, nodeCollector);
    }

    public static void submitFire(PoseStack poseStack, SubmitNodeCollector nodeCollector, TextureAtlasSprite sprite) {
        nodeCollector.screenEffects.add("fire");
    }

    public static void submitWater(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
        nodeCollector.screenEffects.add("water");
    }
}
