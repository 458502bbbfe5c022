// Stand-in of Minecraft's team colour for building and running the mod here.
package net.minecraft.world.scores;

import net.minecraft.network.chat.TextColor;

public record TeamColor(TextColor textColor) {
}
