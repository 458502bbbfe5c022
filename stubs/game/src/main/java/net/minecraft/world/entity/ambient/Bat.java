// Stand-in of Minecraft's bat for building and running the mod here.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Bat extends LivingEntity {
    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }
}
