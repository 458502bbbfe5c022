// Stand-in of Minecraft's entity render state for building and running the mod here.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public static final int NO_OUTLINE = 0;

    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public Component nameTag;
    public int outlineColor = NO_OUTLINE;
}
