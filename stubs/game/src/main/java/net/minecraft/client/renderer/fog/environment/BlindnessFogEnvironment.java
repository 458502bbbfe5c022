// Stand-in of Minecraft's blindness fog for building and running the mod here.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class BlindnessFogEnvironment extends MobEffectFogEnvironment {
    @Override
    public Holder<MobEffect> getMobEffect() {
        return MobEffects.BLINDNESS;
    }

    /** Blindness darkens the world fully while it lasts. */
    public float getModifiedDarkness(LivingEntity entity, float maxDarknessSeen, float partialTickSeconds) {
        return entity.hasEffect(getMobEffect()) ? 1.0F : maxDarknessSeen;
    }
}
