package com.velrebex.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The points where the Mob ESP joins the client start, the key bindings, the tick and the world
 * overlay. The Mob ESP is switched off at compile time (ModFeatures.hasMobEsp() is false), so
 * every hook here is inert: no key is registered, nothing is drawn and no entity scan is asked for.
 */
public final class MobEspHooks {
    private MobEspHooks() {
    }

    public static void initDefaults() {
    }

    public static void registerAttackHook() {
    }

    public static void onClientTick(Minecraft client) {
    }

    /** Registers nothing, so ADD_TARGET, TOGGLE_ESP and TOGGLE_ESP_STYLE stay null. */
    public static void registerKeyBindings(KeyMapping.Category category) {
    }

    public static void prepareOutlines() {
    }

    public static boolean needsEntityScan() {
        return false;
    }

    public static void renderMobs(
            Minecraft client,
            DrawableGizmoPrimitives gizmos,
            SubmitNodeCollector submit,
            PoseStack poseStack,
            CameraRenderState cameraState,
            Vec3 cameraPos,
            List<Entity> entities,
            List<Entity> namedStands,
            double maxDistSq) {
    }

    public static void maybeBuildNameCache(List<Entity> entities, Minecraft client, int frameCounter) {
    }
}
