package com.velrebex.render;

import com.velrebex.chat.ClientModChat;
import com.velrebex.config.NametagEspConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Times the Riftstalker Bloodfiend slayer and reports to chat:
 *  - "Riftstalker Bloodfiend took X.XXs" : boss spawn (sidebar "Slay the Boss") -> boss slain (chat/sidebar).
 *  - "Slayer quest took: X.XXs" : quest start (chat) -> boss slain, when the start was seen.
 * Each timer is offered as a personal best; the previous best is passed along when beaten.
 */
public final class SlayerTimerTracker {
    private static final String BOSS_NAME = "Riftstalker Bloodfiend";
    private static final long SCAN_INTERVAL_MS = 200L;

    /** Quest-start timestamp; -1 = no active run. */
    private static long questStartMs = -1L;
    /** True when a quest start was seen for the current run. */
    private static boolean questStartKnown = false;
    /** Boss-spawn timestamp derived from the sidebar "Slay the Boss" line. */
    private static long bossSpawnMs = -1L;
    /** True once a report has been emitted for the current run. */
    private static boolean reported = false;

    private static boolean sawSlayBoss = false;
    private static boolean sawBossSlain = false;

    /** After a reset (cancel/fail/start), ignore the stale "Boss slain" line still on the
     *  sidebar until it actually changes, otherwise the next poll would report against the
     *  old fight's spawn instantly. */
    private static boolean ignoreSidebarUntilClear = false;

    private static long lastScanMs = 0L;

    private SlayerTimerTracker() {
    }

    /** Call for every (filtered) chat message with plain text. */
    public static void onChatMessage(String raw) {
        if (!NametagEspConfig.isSlayerTimersEnabled() || raw == null || raw.isEmpty()) {
            return;
        }
        String text = ChatFormatting.stripFormatting(raw).trim();
        if (text.isEmpty()) {
            return;
        }

        if (containsIgnoreCase(text, "SLAYER QUEST STARTED!")) {
            // Real start: clear any stale state (e.g. left over from a prior failed/cancelled
            // attempt that also left "Boss slain" on the sidebar) and start the quest timer.
            resetRun(true);
            ignoreSidebarUntilClear = true;
            return;
        }

        if (containsIgnoreCase(text, "SLAYER QUEST FAILED!")
                || containsIgnoreCase(text, "Your Slayer Quest has been cancelled!")) {
            resetRun(false);
            ignoreSidebarUntilClear = true;
            return;
        }

        if (containsIgnoreCase(text, "NICE! SLAYER BOSS SLAIN!")
                || containsIgnoreCase(text, "SLAYER QUEST COMPLETE!")) {
            tryFinish(System.currentTimeMillis());
        }
    }

    /** Call every client tick; rate-limits its own sidebar work. */
    public static void tick(Minecraft client) {
        if (!NametagEspConfig.isSlayerTimersEnabled() || client == null || client.level == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastScanMs < SCAN_INTERVAL_MS) {
            return;
        }
        lastScanMs = now;

        boolean slayBoss = false;
        boolean bossSlain = false;
        try {
            Scoreboard sb = client.level.getScoreboard();
            Objective obj = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
            if (obj != null) {
                List<PlayerScoreEntry> entries = new ArrayList<>(sb.listPlayerScores(obj));
                entries.sort(Comparator.comparingInt(PlayerScoreEntry::value).reversed());
                for (PlayerScoreEntry e : entries) {
                    String plain = plainLine(sb, e).toLowerCase(Locale.ROOT);
                    if (plain.contains("slay the boss")) {
                        slayBoss = true;
                    }
                    if (plain.contains("boss slain")) {
                        bossSlain = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (ignoreSidebarUntilClear) {
            if (!slayBoss && !bossSlain) {
                ignoreSidebarUntilClear = false;
            }
            sawSlayBoss = slayBoss;
            sawBossSlain = bossSlain;
            return;
        }

        // Boss spawn: first appearance of "Slay the Boss" marks the spawn for this run.
        if (slayBoss && !sawSlayBoss && bossSpawnMs < 0) {
            bossSpawnMs = now;
        }
        sawSlayBoss = slayBoss;

        // Boss slain: detected on the sidebar as a fallback to chat.
        if (bossSlain && !sawBossSlain) {
            tryFinish(now);
        }
        sawBossSlain = bossSlain;
    }

    private static void tryFinish(long endMs) {
        if (reported || bossSpawnMs < 0) {
            return;
        }
        reported = true;

        // Kill timer: boss spawn -> boss killed, timed from the sidebar.
        long killMs = Math.max(0L, endMs - bossSpawnMs);
        long prevKillPb = NametagEspConfig.getSlayerKillPbMs();
        boolean killPb = NametagEspConfig.offerSlayerKillPb(killMs);
        String prevKillText = killPb && prevKillPb >= 0 ? formatDuration(prevKillPb) : null;
        ClientModChat.info(BOSS_NAME + " took " + formatDuration(killMs), killPb, prevKillText);

        // Quest timer: only when the quest start was seen before the boss spawned.
        if (questStartKnown && questStartMs >= 0 && questStartMs < bossSpawnMs) {
            long questMs = Math.max(0L, endMs - questStartMs);
            long prevQuestPb = NametagEspConfig.getSlayerQuestPbMs();
            boolean questPb = NametagEspConfig.offerSlayerQuestPb(questMs);
            String prevQuestText = questPb && prevQuestPb >= 0 ? formatDuration(prevQuestPb) : null;
            ClientModChat.info("Slayer quest took: " + formatDuration(questMs), questPb, prevQuestText);
        }
    }

    private static void resetRun(boolean started) {
        questStartMs = started ? System.currentTimeMillis() : -1L;
        questStartKnown = started;
        bossSpawnMs = -1L;
        reported = false;
        sawSlayBoss = false;
        sawBossSlain = false;
        ignoreSidebarUntilClear = false;
    }

    /** Clears all state and timers (e.g. on world change). */
    public static void reset() {
        resetRun(false);
    }

    static String formatDuration(long ms) {
        if (ms < 0) {
            return "?";
        }
        return String.format(Locale.ROOT, "%.2fs", ms / 1000.0);
    }

    private static boolean containsIgnoreCase(String hay, String needle) {
        return hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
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
