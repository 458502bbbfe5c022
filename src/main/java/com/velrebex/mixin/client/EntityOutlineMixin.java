/*
 * After an entity's render state is filled in, sets its outline color when the outline manager
 * assigns one to that entity. Item entities get their outline whenever a color exists. Other
 * entities also need the mob-outline toggle and the mod's enabled setting.
 */
package com.velrebex.mixin.client;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.render.OutlineEspManager;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderer.class)
public abstract class EntityOutlineMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V", at = @At("TAIL"))
    private void riftthraller$applyOutline(Entity entity, EntityRenderState state, float partialTickSecs, CallbackInfo ci) {
        // Exits before the per-entity color lookup when the manager reports no outlines at all.
        if (!OutlineEspManager.hasAnyOutlines()) return;
        Integer color = OutlineEspManager.getOutlineColor(entity);
        if (color == null) return;
        if (entity instanceof ItemEntity) { /* items are outlined regardless of the mob toggles */ }
        else if (!OutlineEspManager.isMobOutlineActive()) return;
        else if (!NametagEspConfig.isEnabled()) return;
        // Written at the tail, so this value overwrites whatever outline color the renderer's own
        // extraction left in the state.
        state.outlineColor = color;
    }
}
