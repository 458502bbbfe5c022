package com.velrebex.chat;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared chat-line patterns. Matched against {@link #stackKey} (whitespace normalized, trailing
 * {@code (xN)} repeat suffix removed).
 */
public final class ChatTextPatterns {

    /**
     * Optional whitespace on both sides is consumed, so "Hello (x3) " leaves "Hello" with count 3.
     * The suffix must end the line; a "(x3)" in the middle stays.
     */
    private static final Pattern STACK_SUFFIX = Pattern.compile("\\s*\\(x(\\d+)\\)\\s*$");

    /** Material stash count line: {@code You have ... stashed away!} */
    private static final Pattern STASH_COUNT =
            Pattern.compile("you have .+ stashed away!?", Pattern.CASE_INSENSITIVE);

    /** Material stash totals line: {@code This totals ... materials stashed}. */
    private static final Pattern STASH_TYPES =
            Pattern.compile("this totals .+ materials stashed", Pattern.CASE_INSENSITIVE);

    /** {@code >>> CLICK HERE TO PICK THEM UP! <<<} (click line). */
    private static final Pattern STASH_PICKUP =
            Pattern.compile(">>>\\s*click here to pick them up!\\s*<<<", Pattern.CASE_INSENSITIVE);

    /** Overflow line: {@code ...didn't fit in your inventory ... stash}. */
    private static final Pattern STASH_OVERFLOW =
            Pattern.compile("didn't fit in your inventory.*(?:material )?stash", Pattern.CASE_INSENSITIVE);

    private ChatTextPatterns() {}

    /**
     * True for material stash messages (count, totals, pick-up prompt, overflow, or
     * "added to your material stash" lines).
     */
    public static boolean isStashMessage(String text) {
        String flat = stackKey(text);
        if (flat.isEmpty()) {
            return false;
        }
        // The patterns already ignore case, but the final contains check needs the lowercased
        // text.
        String lower = flat.toLowerCase(Locale.ROOT);
        // find() rather than matches(), because these phrases may sit anywhere inside a longer
        // line.
        if (STASH_COUNT.matcher(lower).find()) {
            return true;
        }
        if (STASH_TYPES.matcher(lower).find()) {
            return true;
        }
        if (STASH_PICKUP.matcher(lower).find()) {
            return true;
        }
        if (STASH_OVERFLOW.matcher(lower).find()) {
            return true;
        }
        return lower.contains("added to your material stash");
    }

    /**
     * Flatten to single-line text: non-breaking spaces become spaces, whitespace runs collapse,
     * and the result is trimmed. {@code null} yields an empty string.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replace('\u00a0', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Body for duplicate identification / display: normalized text with the
     * {@code (xN)} suffix removed.
     */
    public static String stackKey(String text) {
        return STACK_SUFFIX.matcher(normalize(text)).replaceFirst("").trim();
    }

    /**
     * True when {@code text} is empty after normalizing — including lines that are only the
     * parenthetical count multiplier (e.g. {@code "(x2)"}).
     */
    public static boolean isBlankOrOrphanCount(String text) {
        if (text == null) {
            return true;
        }
        String norm = normalize(text);
        if (norm.isEmpty()) {
            return true;
        }
        // matches() needs the whole line to be the suffix, so "(x2)" is true but "Hi (x2)" is
        // false.
        return STACK_SUFFIX.matcher(norm).matches();
    }

    /** Multiplier from the {@code (xN)} line ending, minimum 1. */
    public static int parseStackCount(String text) {
        Matcher m = STACK_SUFFIX.matcher(normalize(text));
        if (m.find()) {
            try {
                // A run of digits too long for an int throws NumberFormatException and falls back
                // to 1. "(x0)" is raised to 1.
                return Math.max(1, Integer.parseInt(m.group(1)));
            } catch (Exception ignored) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * True for whisper / party lines: incoming {@code From ...}, outgoing {@code To ...},
     * or {@code Party > ...} after {@code (xN)} and section-color stripping.
     */
    public static boolean isWhisperOrPartyMessage(String text) {
        String body = stackKey(text);
        if (body.isEmpty()) {
            return false;
        }
        // Strips each section sign and the one code character after it. This runs after stackKey,
        // so the prefix checks see uncolored text.
        String plain = body.replaceAll("\u00a7.", "").trim();
        // The trailing space is part of each prefix, so "Fromage" or "Today" does not count. The
        // check ignores case.
        if (plain.regionMatches(true, 0, "From ", 0, 5)) {
            return true;
        }
        if (plain.regionMatches(true, 0, "To ", 0, 3)) {
            return true;
        }
        if (plain.regionMatches(true, 0, "Party > ", 0, 8)) {
            return true;
        }
        return false;
    }

    /** Multi-line logical chat message (embedded {@code \n} / {@code \r}). */
    public static boolean isMultilineMessage(String text) {
        // Checks the raw text. normalize and stackKey turn line breaks into spaces, so running
        // this after them would always give false.
        if (text == null || text.isEmpty()) {
            return false;
        }
        return text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0;
    }

    /**
     * True when at least 80% of the visible non-space characters are separator symbols
     * (box-drawing, block rules, dashes, bullets, underscores).
     */
    public static boolean isSeparatorLine(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        // Does not call normalize. Only non-breaking spaces are replaced, and only literal spaces
        // are removed below, so tabs count as non-separator characters.
        String t = text.replace('\u00a0', ' ').replaceAll("\u00a7.", "").trim();
        t = STACK_SUFFIX.matcher(t).replaceFirst("").trim();
        // A line with fewer than 3 visible characters, such as "--", is never a separator.
        if (t.length() < 3) {
            return false;
        }
        String compact = t.replace(" ", "");
        if (compact.length() < 3) {
            return false;
        }
        int bars = 0;
        for (int i = 0; i < compact.length(); i++) {
            char c = compact.charAt(i);
            if (c == '\u25AC'
                    || c == '\u2501'
                    || c == '\u2500'
                    || c == '\u2550'
                    || c == '-'
                    || c == '='
                    || c == '\u2022'
                    || c == '\u2027'
                    || c == '_') {
                bars++;
            }
        }
        // Integer form of bars / length >= 0.8, with no floating point. 4 bars out of 5 characters
        // gives 20 >= 20, which is true. 3 out of 4 gives 15 < 16, which is false.
        return bars * 5 >= compact.length() * 4;
    }

    /**
     * Messages that must not be stacked: whispers / party lines, multi-line messages,
     * and separator bars.
     */
    public static boolean shouldNeverStack(String text) {
        if (isWhisperOrPartyMessage(text)) {
            return true;
        }
        if (isMultilineMessage(text)) {
            return true;
        }
        if (isSeparatorLine(text)) {
            return true;
        }
        return false;
    }
}
