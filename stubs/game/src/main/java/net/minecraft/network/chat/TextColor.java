// Stand-in of Minecraft's TextColor for building and running the mod here.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting != null && formatting.isColor()
                ? new TextColor(formatting.getColor(), formatting.name().toLowerCase(Locale.ROOT)) : null;
    }

    /** Reads a colour name ("red") or "#RRGGBB". */
    public static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // A hex value above FFFFFF is accepted here and cut to its low 24 bits by the
                // constructor; the game instead returns an out-of-range error, and its colour
                // names match only in lower case, not ignoring case as below.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.name().equalsIgnoreCase(text)) return DataResult.success(fromLegacyFormat(f));
        }
        return DataResult.error(() -> "Invalid color name: " + text);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
