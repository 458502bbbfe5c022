// Stand-in of Minecraft's Style for building and running the mod here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    /** JSON names of the format flags, in the order of the format codes k to o. */
    static final String[] FLAG_NAMES = {"obfuscated", "bold", "strikethrough", "underlined", "italic"};
    static final int FIRST_FLAG = ChatFormatting.OBFUSCATED.ordinal();

    public static final Style EMPTY = new Style(null, new Boolean[FLAG_NAMES.length], null, null);

    final TextColor color;
    /** One entry per format code k to o; null means not set here and inherited from the parent. */
    final Boolean[] flags;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    Style(TextColor color, Boolean[] flags, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.flags = flags;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(flags[ChatFormatting.BOLD.ordinal() - FIRST_FLAG]);
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(flags[ChatFormatting.UNDERLINE.ordinal() - FIRST_FLAG]);
    }

    public Style withColor(TextColor color) {
        return new Style(color, flags, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting color) {
        return withColor(TextColor.fromLegacyFormat(color));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withUnderlined(Boolean underlined) {
        return withFlag(ChatFormatting.UNDERLINE.ordinal() - FIRST_FLAG, underlined);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, flags, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, flags, clickEvent, event);
    }

    Style withFlag(int index, Boolean value) {
        Boolean[] copy = flags.clone();
        copy[index] = value;
        return new Style(color, copy, clickEvent, hoverEvent);
    }

    /** A colour keeps the other settings; a format code turns its flag on; RESET gives EMPTY. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        return format.isColor() ? withColor(format) : withFlag(format.ordinal() - FIRST_FLAG, true);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }

    /** As a §-code: a colour code also clears the format flags set before it. */
    public Style applyLegacyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return new Style(TextColor.fromLegacyFormat(format), new Boolean[FLAG_NAMES.length], clickEvent, hoverEvent);
        }
        return applyFormat(format);
    }

    /** This style with every setting it leaves unset taken from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        Boolean[] merged = flags.clone();
        for (int i = 0; i < merged.length; i++) {
            if (merged[i] == null) merged[i] = parent.flags[i];
        }
        return new Style(color != null ? color : parent.color, merged,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
