// Stand-in of Minecraft's StringDecomposer for building and running the mod here.
package net.minecraft.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public final class StringDecomposer {
    private StringDecomposer() {
    }

    /**
     * Walks the code points of text, applying and dropping §-codes: a colour code sets the colour
     * and clears the flags, a format code sets its flag, §r goes back to the given style.
     */
    public static boolean iterateFormatted(String text, Style style, FormattedCharSink sink) {
        Style current = style;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            char c = text.charAt(i);
            if (c == '\u00A7') {
                if (i + 1 >= text.length()) break;
                ChatFormatting format = ChatFormatting.getByCode(text.charAt(i + 1));
                if (format != null) {
                    current = format == ChatFormatting.RESET ? style : current.applyLegacyFormat(format);
                }
                i++;
                continue;
            }
            if (!sink.accept(i, current, text.codePointAt(i))) return false;
        }
        return true;
    }
}
