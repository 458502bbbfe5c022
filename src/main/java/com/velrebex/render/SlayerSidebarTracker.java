package com.velrebex.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Predicts "Boss spawn soon!" from the sidebar: the Slayer Quest section lists its
 * requirement as a "Kills" line or as a "Combat XP" bar. Reaching 17 kills or more
 * than 820/900 Combat XP means the boss is imminent, so the warning fires.
 */
public final class SlayerSidebarTracker {
    public static final String BOSS_SOON_TEXT = "Boss spawn soon!";
    public static final int BOSS_SOON_COLOR = 0xFFFF5555;

    /** "8/17 Kills" while the Slay the Boss requirement is in progress. */
    private static final Pattern KILLS = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)\\s*Kills", Pattern.CASE_INSENSITIVE);
    /** Combat XP progress bar, e.g. "(764/900) Combat XP". */
    private static final Pattern XP = Pattern.compile("\\(?\\s*(\\d+)\\s*/\\s*(\\d+)\\s*\\)?\\s*Combat\\s*XP", Pattern.CASE_INSENSITIVE);
    private static final long SCAN_INTERVAL_MS = 250L;

    private static long lastScanMs = 0L;
    private static boolean bossSoon = false;
    private static boolean wasBossSoon = false;
    private static boolean pendingTrigger = false;

    private SlayerSidebarTracker() {
    }

    public static void update(Minecraft client) {
        long now = System.currentTimeMillis();
        if (now - lastScanMs < SCAN_INTERVAL_MS) {
            return;
        }
        lastScanMs = now;

        boolean soon = detectBossSoon(client);
        if (soon && !wasBossSoon) {
            // Rising edge only: falling back out of the trigger range re-arms
            // the warning for the next boss.
            pendingTrigger = true;
        }
        wasBossSoon = soon;
        bossSoon = soon;
    }

    public static boolean isBossSoon() {
        return bossSoon;
    }

    public static boolean consumeBossSoonTrigger() {
        if (!pendingTrigger) {
            return false;
        }
        pendingTrigger = false;
        return true;
    }

    private static boolean detectBossSoon(Minecraft client) {
        if (client == null || client.level == null) {
            return false;
        }
        try {
            Scoreboard sb = client.level.getScoreboard();
            Objective obj = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
            if (obj == null) {
                return false;
            }
            // Sidebar lines are split across team prefix, name and suffix, so
            // flatten the full line first.
            List<PlayerScoreEntry> entries = new ArrayList<>(sb.listPlayerScores(obj));
            entries.sort(Comparator.comparingInt(PlayerScoreEntry::value).reversed());
            boolean inSlayerSection = false;
            int linesAfterHeader = 0;
            for (PlayerScoreEntry e : entries) {
                String plain = plainLine(sb, e);
                if (plain.isEmpty()) {
                    continue;
                }
                String lower = plain.toLowerCase();
                // Ignore other sidebar sections (e.g. "Motes") so their numbers
                // can't be mistaken for kill counts.
                if (lower.contains("motes")) {
                    inSlayerSection = false;
                    continue;
                }
                if (lower.contains("slayer quest")) {
                    inSlayerSection = true;
                    linesAfterHeader = 0;
                    continue;
                }
                if (!inSlayerSection) {
                    continue;
                }
                // The requirement line ("Slay the Boss" + "8/17 Kills" in-game,
                // "Combat XP" bar when done) sits just under the header; a modest
                // window tolerates an extra status line without bleeding into the
                // next sidebar section.
                if (++linesAfterHeader > 4) {
                    inSlayerSection = false;
                    continue;
                }
                Matcher kills = KILLS.matcher(plain);
                if (kills.find()) {
                    try {
                        return Integer.parseInt(kills.group(1)) >= 17;
                    } catch (NumberFormatException ignored) {
                        return false;
                    }
                }
                Matcher xp = XP.matcher(plain);
                if (xp.find()) {
                    try {
                        int cur = Integer.parseInt(xp.group(1));
                        int max = Integer.parseInt(xp.group(2));
                        // More than 820/900 Combat XP: the boss is about to spawn.
                        return max == 900 && cur > 820;
                    } catch (NumberFormatException ignored) {
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static String plainLine(Scoreboard sb, PlayerScoreEntry entry) {
        StringBuilder out = new StringBuilder();
        PlayerTeam team = sb.getPlayersTeam(entry.owner());
        if (team != null) {
            appendPlain(out, team.getPlayerPrefix());
        }
        appendPlain(out, entry.ownerName());
        if (team != null) {
            appendPlain(out, team.getPlayerSuffix());
        }
        return out.toString().replace('\u00A0', ' ').replaceAll("\u00A7.", "").trim();
    }

    private static void appendPlain(StringBuilder out, Component component) {
        if (component == null) {
            return;
        }
        out.append(component.getString());
    }
}
