// Stand-in of Minecraft's camera for building and running the mod here: it sits at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(Entity entity) {
        position = entity.getEyePosition();
    }

    public Vec3 position() {
        return position;
    }
}
