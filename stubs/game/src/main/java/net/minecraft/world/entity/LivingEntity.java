// Stand-in of Minecraft's living entity for building and running the mod here: it carries status effects.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Set<Holder<MobEffect>> effects = new HashSet<>();

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean addEffect(MobEffectInstance effect) {
        return effects.add(effect.effect());
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.contains(effect);
    }

    /** How far an effect's screen distortion has blended in: fully while the effect lasts. */
    public float getEffectBlendFactor(Holder<MobEffect> effect, float partialTick) {
        return hasEffect(effect) ? 1.0F : 0.0F;
    }
}
