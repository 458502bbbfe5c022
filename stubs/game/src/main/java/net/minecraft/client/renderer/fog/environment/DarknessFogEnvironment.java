// Stand-in of Minecraft's darkness fog for building and running the mod here.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class DarknessFogEnvironment extends MobEffectFogEnvironment {
    @Override
    public Holder<MobEffect> getMobEffect() {
        return MobEffects.DARKNESS;
    }

    /** Darkness darkens the world as far as the effect has blended in. */
    public float getModifiedDarkness(LivingEntity entity, float maxDarknessSeen, float partialTickSeconds) {
        return Math.max(maxDarknessSeen, entity.getEffectBlendFactor(getMobEffect(), partialTickSeconds));
    }
}
