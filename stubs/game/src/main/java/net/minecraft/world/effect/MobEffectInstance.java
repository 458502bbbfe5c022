// Stand-in of Minecraft's active status effect for building and running the mod here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect) {
}
