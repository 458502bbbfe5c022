// Stand-in of Minecraft's effect fog environment for building and running the mod here.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;

public abstract class MobEffectFogEnvironment {
    public abstract Holder<MobEffect> getMobEffect();

    /** The fog applies while the camera entity has the effect. */
    public boolean isApplicable(FogType fogType, Entity entity) {
        return entity instanceof LivingEntity living && living.hasEffect(getMobEffect());
    }
}
