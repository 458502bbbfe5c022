// Stand-in of Minecraft's entity renderer for building and running the mod here: it fills an entity's render state, nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class EntityRenderer {
    public void extractRenderState(Entity entity, EntityRenderState state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.nameTag = entity.getCustomName();
        state.outlineColor = EntityRenderState.NO_OUTLINE;
    }
}
