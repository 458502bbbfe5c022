/*
 * Shows a chat line to the local player, prefixed with a bracketed mod name in CRIMSON_ASH and
 * followed by the message in white. Both shorter overloads pass through to the three-argument
 * info, which can also append a green personal-best tag and a gray note with the previous best.
 */
package com.velrebex.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Consistent client-only chat lines with a colored VampAddons prefix.
 */
public final class ClientModChat {

    /** {@code #B0403C} — prefix color. */
    public static final int CRIMSON_ASH = 0xB0403C;

    private ClientModChat() {}

    public static void info(String message) {
        info(message, false, null);
    }

    public static void info(String message, boolean personalBest) {
        info(message, personalBest, null);
    }

    public static void info(String message, boolean personalBest, String previousPbFormatted) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is shown before a client player exists, or for a null or empty message. The call
        // is simply dropped, with no error.
        if (minecraft == null || minecraft.player == null || message == null || message.isEmpty()) {
            return;
        }
        Style ash = Style.EMPTY.withColor(TextColor.fromRgb(CRIMSON_ASH));
        // Each literal carries its own style. The message is explicitly white, so it does not take
        // on the ash color of the prefix it is appended to.
        MutableComponent line =
                Component.literal("[")
                        .withStyle(ash)
                        .append(Component.literal("VampAddons").withStyle(ash))
                        .append(Component.literal("] ").withStyle(ash))
                        .append(Component.literal(message).withStyle(ChatFormatting.WHITE));
        if (personalBest) {
            line.append(Component.literal(" (Personal Best!)").withStyle(ChatFormatting.GREEN));
            // The previous-best note is only added together with the personal-best tag, and only
            // when the formatted text is non-empty.
            if (previousPbFormatted != null && !previousPbFormatted.isEmpty()) {
                line.append(Component.literal(" previous was ").withStyle(ChatFormatting.GRAY));
                line.append(Component.literal(previousPbFormatted).withStyle(ChatFormatting.GRAY));
            }
        }
        minecraft.player.sendSystemMessage(line);
    }
}
