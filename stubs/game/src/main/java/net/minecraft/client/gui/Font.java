// Stand-in of Minecraft's Font for building and running the mod here: a fixed advance of 6 px per
// character, as the game's default glyphs have.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        int[] count = {0};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (i, style, cp) -> ++count[0] > 0);
        return count[0] * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return glyphs(text).size() * CHAR_WIDTH;
    }

    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((i, style, cp) -> ++count[0] > 0);
        return count[0] * CHAR_WIDTH;
    }

    /**
     * Wraps the text into lines of at most maxWidth, breaking after the last space that fits (else
     * inside the word) and at each line feed; the space or line feed at a break is dropped.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Glyph> glyphs = glyphs(text);
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < glyphs.size()) {
            int end = start;
            int lastSpace = -1;
            while (end < glyphs.size() && end - start < perLine && glyphs.get(end).codePoint != '\n') {
                if (glyphs.get(end).codePoint == ' ') lastSpace = end;
                end++;
            }
            int next = end;
            if (end < glyphs.size() && (glyphs.get(end).codePoint == '\n' || glyphs.get(end).codePoint == ' ')) {
                next = end + 1;
            } else if (end < glyphs.size() && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            }
            lines.add(sequenceOf(glyphs.subList(start, end)));
            start = next;
        }
        if (lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
        return lines;
    }

    private static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> glyphs = new ArrayList<>();
        text.visit((style, piece) -> {
            StringDecomposer.iterateFormatted(piece, style, (i, s, cp) -> glyphs.add(new Glyph(s, cp)));
            return Optional.empty();
        }, Style.EMPTY);
        return glyphs;
    }

    private static FormattedCharSequence sequenceOf(List<Glyph> glyphs) {
        List<Glyph> line = List.copyOf(glyphs);
        return sink -> {
            for (int i = 0; i < line.size(); i++) {
                if (!sink.accept(i, line.get(i).style, line.get(i).codePoint)) return false;
            }
            return true;
        };
    }

    private record Glyph(Style style, int codePoint) {
    }
}
