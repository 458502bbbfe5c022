/*
 * Gives read access to the private text sequence held by a text tooltip line, so its characters
 * can be read outside the tooltip class.
 */
package com.velrebex.mixin.client;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientTextTooltip.class)
public interface ClientTextTooltipAccessor {

    @Accessor("text")
    FormattedCharSequence riftthraller$getText();
}
