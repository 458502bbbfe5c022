package com.velrebex.render;

import com.velrebex.NametagEspMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

public final class EffigyTracker {

    public static final class Effigy {
        public final int index;
        public final int x, y, z;
        public final Vec3 center;

        Effigy(int index, int x, int y, int z) {
            this.index = index; this.x = x; this.y = y; this.z = z;
            this.center = new Vec3(x + 0.5, y, z + 0.5);
        }
    }

    private static final List<Effigy> EFFIGIES = List.of(
            new Effigy(1, 150, 74,  95),
            new Effigy(2, 193, 88, 119),
            new Effigy(3, 235, 105, 147),
            new Effigy(4, 293, 91, 134),
            new Effigy(5, 262, 94,  94),
            new Effigy(6, 240, 124, 118)
    );

    private EffigyTracker() {}

    public static List<Effigy> all() { return EFFIGIES; }

    // ---- sidebar ----------------------------------------------------------------

    // Per-slot state read from the sidebar "Effigies:" line. Grey (7,8) = still needs
    // breaking, red (c,4) = respawning.
    private static final boolean[] sidebarNeedsBreak  = new boolean[6 + 1];
    // Set once a slot has had a definite colour; unknown colours then keep the last value.
    private static final boolean[] sidebarSlotKnown   = new boolean[6 + 1];
    private static volatile boolean sidebarPresent = false;
    private static volatile boolean sidebarParsedOk = false;
    // How many slots parseSlots saw on the last scan.
    private static volatile int sidebarSlotCount = 0;
    private static long lastSidebarScan = 0L;
    // Last logged parse result, used to avoid spamming debug every 250ms.
    private static String lastLoggedRaw = "";
    private static boolean loggedParseFailure = false;

    // ---- world fallback ----------------------------------------------------------
    private static final boolean[] worldNeedsBreak = new boolean[6 + 1];
    private static final boolean[] worldKnown      = new boolean[6 + 1];
    private static long lastWorldScan = 0L;

    public static void updateSidebar(Minecraft client) {
        long now = System.currentTimeMillis();
        if (now - lastSidebarScan < 250) return;
        lastSidebarScan = now;
        try {
            if (client.level == null) { clearSidebar(); return; }
            Scoreboard sb = client.level.getScoreboard();
            Objective obj = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
            if (obj == null) { clearSidebar(); return; }

            List<ColoredChar> chars = null;
            for (PlayerScoreEntry entry : sb.listPlayerScores(obj)) {
                List<ColoredChar> line = styledLine(sb, entry);
                if (toPlain(line).toLowerCase(Locale.ROOT).contains("effigies")) {
                    chars = line; break;
                }
            }
            if (chars == null) { clearSidebar(); return; }

            sidebarPresent = true;

            // parseSlots fills needsBreak[1..slotCount]; null means the colour was not conclusive.
            Boolean[] needsBreak = new Boolean[6 + 1];
            int slotCount = parseSlots(chars, needsBreak);
            sidebarSlotCount = slotCount;

            String debug = debugSlots(chars, needsBreak, slotCount);
            if (!debug.equals(lastLoggedRaw)) {
                lastLoggedRaw = debug;
                NametagEspMod.LOGGER.debug("[VampAddons] Effigy sidebar: {}", debug);
                loggedParseFailure = false;
            }

            // Accept the parse once at least five slots were read; unknown slots keep
            // their previous value.
            final int REQUIRED = 5;
            if (slotCount >= REQUIRED) {
                for (int i = 1; i <= 6; i++) {
                    Boolean v = (i <= slotCount) ? needsBreak[i] : null;
                    if (v != null) {
                        sidebarNeedsBreak[i] = v;
                        sidebarSlotKnown[i]  = true;
                    } else if (!sidebarSlotKnown[i]) {
                        // Never observed: default to not needing a break.
                        sidebarNeedsBreak[i] = false;
                    }
                }
                sidebarParsedOk = true;
                loggedParseFailure = false;
            } else {
                sidebarParsedOk = false;
                if (!loggedParseFailure) {
                    loggedParseFailure = true;
                    NametagEspMod.LOGGER.warn(
                            "[VampAddons] Effigy sidebar parse got {} slots (need \u2265{}). {}",
                            slotCount, REQUIRED, debug);
                }
            }
        } catch (Exception e) {
            clearSidebar();
            NametagEspMod.LOGGER.debug("[VampAddons] Effigy sidebar parse error", e);
        }
    }

    private static void clearSidebar() {
        sidebarPresent = false;
        sidebarParsedOk = false;
        sidebarSlotCount = 0;
    }

    /** Finds the text after "Effigies:" and classifies up to six non-whitespace chars, one
     *  slot each, into needsBreakOut[1..n]. Returns the number of slots read. */
    private static int parseSlots(List<ColoredChar> chars, Boolean[] needsBreakOut) {
        int i = 0;
        StringBuilder acc = new StringBuilder();
        int startMarkers = -1;
        while (i < chars.size()) {
            char c = chars.get(i).ch;
            if (c == '\u00a7') { i += 2; continue; }
            acc.append(Character.toLowerCase(c));
            if (acc.toString().endsWith("effigies")) {
                i++;
                while (i < chars.size() && Character.isWhitespace(chars.get(i).ch)) i++;
                if (i < chars.size() && chars.get(i).ch == ':') i++;
                while (i < chars.size() && Character.isWhitespace(chars.get(i).ch)) i++;
                startMarkers = i;
                break;
            }
            i++;
        }
        if (startMarkers < 0) return 0;
        int idx = 0;
        for (i = startMarkers; i < chars.size() && idx < 6; i++) {
            ColoredChar cc = chars.get(i);
            char c = cc.ch;
            if (c == '\u00a7') { i++; continue; }
            if (Character.isWhitespace(c)) continue;
            // Each non-whitespace char after the label is one slot.
            needsBreakOut[idx + 1] = isNeedsBreakColor(cc);
            idx++;
        }
        return idx;
    }

    /** Grey means the effigy still needs breaking (TRUE); red, purple, blue and aqua mean it
     *  does not (FALSE). Without a legacy match the RGB value decides; anything unclear gives
     *  null so the previous slot value is kept. */
    private static Boolean isNeedsBreakColor(ColoredChar cc) {
        // Priority 1: exact legacy match. Unambiguous.
        if (cc.legacy == '7' || cc.legacy == '8') return Boolean.TRUE;
        if (cc.legacy == 'c' || cc.legacy == '4') return Boolean.FALSE;
        if (cc.legacy == '5' || cc.legacy == 'd') return Boolean.FALSE;

        if (cc.legacy == '9' || cc.legacy == 'b' || cc.legacy == '3' || cc.legacy == '1')
            return Boolean.FALSE;

        // Priority 2: fall back to the RGB value.
        Integer rgb = cc.rgb;
        if (rgb != null) {
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8)  & 0xFF;
            int b =  rgb        & 0xFF;
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            if (r >= 140 && r > g + 25 && r > b + 25) return Boolean.FALSE; // Red family
            // Blue / purple / cyan hues.
            if (b > r + 20 || (g < 80 && b >= r && b > 80)) return Boolean.FALSE;
            boolean nearNeutral = (max - min) <= 50;
            if (nearNeutral && max >= 40) return Boolean.TRUE; // actual grey-family
        }
        return null; // unknown
    }

    // ---- world fallback scanner ---------------------------------------------------

    public static void updateWorld(Minecraft client) {
        long now = System.currentTimeMillis();
        if (now - lastWorldScan < 500) return;
        lastWorldScan = now;
        try {
            if (client.level == null) return;
            if (!"minecraft:the_end".equals(client.level.dimension().identifier().toString())) return;

            for (Effigy eff : EFFIGIES) {
                AABB area = new AABB(
                        eff.center.x - 10, eff.center.y - 10, eff.center.z - 10,
                        eff.center.x + 10, eff.center.y + 12, eff.center.z + 10);
                Boolean state = null;
                for (Entity e : client.level.getEntities((Entity) null, area,
                        Entity::hasCustomName)) {
                    if (e.getCustomName() == null) continue;
                    String name = e.getCustomName().getString().toLowerCase(Locale.ROOT);
                    // A "respawn" tag means the effigy is down; "break it!" means it is up.
                    if (name.contains("respawn")) { state = Boolean.FALSE; break; }
                    if (name.contains("break it!")) { state = Boolean.TRUE;  break; }
                }
                if (state == null) {
                    worldKnown[eff.index] = false;
                } else {
                    worldNeedsBreak[eff.index] = state;
                    worldKnown[eff.index] = true;
                }
            }
        } catch (Exception ignored) {}
    }

    // ---- coloured char capture ----------------------------------------------------

    /** Walk the sidebar line's component tree and record each character together with its
     *  legacy color code, in the order the sidebar draws them: team prefix + entry name +
     *  team suffix. */
    private static List<ColoredChar> styledLine(Scoreboard sb, PlayerScoreEntry entry) {
        List<ColoredChar> out = new ArrayList<>();
        PlayerTeam team = sb.getPlayersTeam(entry.owner());
        // Seed with the team color so text without its own color inherits it.
        Style base = Style.EMPTY;
        if (team != null) {
            Optional<TeamColor> tc = team.getColor();
            if (tc.isPresent()) base = base.withColor(tc.get().textColor());
        }
        if (team != null) appendStyled(out, team.getPlayerPrefix(), base);
        appendStyled(out, entry.ownerName(), base);
        if (team != null) appendStyled(out, team.getPlayerSuffix(), base);
        return out;
    }

    private static void appendStyled(List<ColoredChar> out, Component c, Style base) {
        if (c == null) return;
        // Track both the nearest legacy code and the exact RGB for each char; the classifier
        // prefers the legacy code and falls back to RGB.
        c.visit((style, s) -> {
            if (s == null || s.isEmpty()) return Optional.empty();
            // Fold the per-run color into the inherited base so runs that don't name a color
            // keep the base.
            Style merged = style.applyTo(base);
            char runLegacy = legacyCode(merged);
            Integer runRgb = null;
            TextColor tc = merged.getColor();
            if (tc != null) runRgb = tc.getValue();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                // Literal \u00a7 codes inside the text: strip them and update the active colour.
                if (ch == '\u00a7' && i + 1 < s.length()) {
                    char next = Character.toLowerCase(s.charAt(i + 1));
                    i++;
                    if (next == 'r') { runLegacy = 0; runRgb = null; }
                    else if (isColorCode(next)) {
                        runLegacy = next;
                        runRgb = rgbForLegacy(next);
                    }
                }
                else out.add(new ColoredChar(ch, runLegacy, runRgb));
            }
            return Optional.empty();
        }, base);
    }

    private static boolean isColorCode(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
    }

    /** Resolve a legacy color code to its RGB value. */
    private static Integer rgbForLegacy(char code) {
        ChatFormatting fmt = switch (code) {
            case '0' -> ChatFormatting.BLACK;
            case '1' -> ChatFormatting.DARK_BLUE;
            case '2' -> ChatFormatting.DARK_GREEN;
            case '3' -> ChatFormatting.DARK_AQUA;
            case '4' -> ChatFormatting.DARK_RED;
            case '5' -> ChatFormatting.DARK_PURPLE;
            case '6' -> ChatFormatting.GOLD;
            case '7' -> ChatFormatting.GRAY;
            case '8' -> ChatFormatting.DARK_GRAY;
            case '9' -> ChatFormatting.BLUE;
            case 'a' -> ChatFormatting.GREEN;
            case 'b' -> ChatFormatting.AQUA;
            case 'c' -> ChatFormatting.RED;
            case 'd' -> ChatFormatting.LIGHT_PURPLE;
            case 'e' -> ChatFormatting.YELLOW;
            case 'f' -> ChatFormatting.WHITE;
            default -> null;
        };
        if (fmt == null) return null;
        TextColor tc = TextColor.fromLegacyFormat(fmt);
        return tc != null ? tc.getValue() : null;
    }

    /** Map a style's color to the legacy code with exactly that RGB, else to the nearest one
     *  within tolerance; '\0' if there is none. */
    private static char legacyCode(Style style) {
        TextColor tc = style.getColor();
        if (tc == null) return 0;
        int rgb = tc.getValue() & 0xFFFFFF;
        // Fast path: exact legacy hex match.
        for (ChatFormatting fmt : ChatFormatting.values()) {
            TextColor c = TextColor.fromLegacyFormat(fmt);
            if (c != null && (c.getValue() & 0xFFFFFF) == rgb) return formattingToCode(fmt);
        }
        // Nearest match for RGB colors outside the legacy palette.
        ChatFormatting best = null;
        int bestDist = Integer.MAX_VALUE;
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        for (ChatFormatting fmt : ChatFormatting.values()) {
            TextColor c = TextColor.fromLegacyFormat(fmt);
            if (c == null) continue;
            int cr = (c.getValue() >> 16) & 0xFF;
            int cg = (c.getValue() >> 8) & 0xFF;
            int cb =  c.getValue() & 0xFF;
            int dr = r - cr, dg = g - cg, db = b - cb;
            int dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) { bestDist = dist; best = fmt; }
        }
        // Accept a squared distance up to 1600 (40 in a single channel); further off falls to '\0'.
        if (best != null && bestDist <= 1600) return formattingToCode(best);
        return 0;
    }

    /** Map a ChatFormatting to its legacy code char. */
    private static char formattingToCode(ChatFormatting fmt) {
        // ChatFormatting.toString() returns the section sign followed by the code char.
        String s = fmt.toString();
        if (s.length() >= 2 && s.charAt(0) == (char) 0xA7) {
            return Character.toLowerCase(s.charAt(1));
        }
        // Fallback: explicit lookup for the 16 colors; anything else gives '\0'.
        return switch (fmt) {
            case BLACK         -> '0';
            case DARK_BLUE     -> '1';
            case DARK_GREEN    -> '2';
            case DARK_AQUA     -> '3';
            case DARK_RED      -> '4';
            case DARK_PURPLE   -> '5';
            case GOLD          -> '6';
            case GRAY          -> '7';
            case DARK_GRAY     -> '8';
            case BLUE          -> '9';
            case GREEN         -> 'a';
            case AQUA          -> 'b';
            case RED           -> 'c';
            case LIGHT_PURPLE  -> 'd';
            case YELLOW        -> 'e';
            case WHITE         -> 'f';
            default            -> 0;
        };
    }

    private static String toPlain(List<ColoredChar> chars) {
        StringBuilder sb = new StringBuilder(chars.size());
        for (ColoredChar cc : chars) if (cc.ch != '\u00a7') sb.append(cc.ch);
        return sb.toString();
    }

    /** One-line diagnostic for the log: per-slot legacy/RGB/classification. */
    private static String debugSlots(List<ColoredChar> chars, Boolean[] needsBreak, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append('\'').append(toPlain(chars)).append("' slots=").append(count).append(" [");
        int shown = 0;
        // Re-walk to print per-slot classification. Slots whose needsBreak is null are shown
        // as '?keep' [unknown colour, the slot keeps its last value].
        int i = 0; StringBuilder acc = new StringBuilder(); int start = -1;
        while (i < chars.size()) {
            char c = chars.get(i).ch;
            if (c == '\u00a7') { i += 2; continue; }
            acc.append(Character.toLowerCase(c));
            if (acc.toString().endsWith("effigies")) {
                i++;
                while (i < chars.size() && Character.isWhitespace(chars.get(i).ch)) i++;
                if (i < chars.size() && chars.get(i).ch == ':') i++;
                while (i < chars.size() && Character.isWhitespace(chars.get(i).ch)) i++;
                start = i; break;
            }
            i++;
        }
        if (start < 0) { sb.append(']'); return sb.toString(); }
        for (i = start; i < chars.size() && shown < 6; i++) {
            ColoredChar cc = chars.get(i);
            if (cc.ch == '\u00a7') { i++; continue; }
            if (Character.isWhitespace(cc.ch)) continue;
            if (shown > 0) sb.append(',');
            sb.append(shown + 1).append(':');
            sb.append(cc.legacy != 0 ? cc.legacy : '?');
            if (cc.rgb != null) sb.append(String.format(Locale.ROOT, "#%06X", cc.rgb & 0xFFFFFF));
            Boolean v = needsBreak[shown + 1];
            if (v == null) sb.append("?keep");
            else sb.append(v ? "+show" : "-hide");
            shown++;
        }
        sb.append(']');
        return sb.toString();
    }

    private static final class ColoredChar {
        final char ch;
        final char legacy; // nearest legacy code (\0 = no useful color)
        final Integer rgb; // exact RGB of this char's run, if any
        ColoredChar(char ch, char legacy, Integer rgb) {
            this.ch = ch;
            this.legacy = legacy;
            this.rgb = rgb;
        }
    }

    public static boolean isSidebarPresent() { return sidebarPresent; }

    /** True once any signal exists: a clean sidebar parse (at least 5 slots), or any effigy
     *  whose state is known from the world scan. */
    public static boolean hasRenderSignal() {
        if (sidebarParsedOk) return true;
        for (int i = 1; i <= 6; i++) if (worldKnown[i]) return true;
        return false;
    }

    public static boolean isSpotNeedsBreak(int spotIndex) {
        if (spotIndex < 1 || spotIndex > 6) return false;
        // The world scan wins over the sidebar when it has seen the effigy.
        if (worldKnown[spotIndex]) return worldNeedsBreak[spotIndex];
        if (sidebarParsedOk) return sidebarNeedsBreak[spotIndex];
        return false;
    }
}
