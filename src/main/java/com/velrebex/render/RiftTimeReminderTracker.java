package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * "4 mins left" reminder for the Rift Dimension sidebar.
 *
 * Flags when the player is in the Rift (sidebar shows "Rift Dimension" + "Motes"),
 * parses the time left (prefers the action-bar line, e.g. "1h 44m 00s";
 * falls back to the XP level), and fires a single rising-edge trigger when it
 * reaches 4:00 or below.
 */
public final class RiftTimeReminderTracker {
    /** The warning text. */
    public static final String WARNING_TEXT = "ONLY 4 MINS LEFT";
    public static final int WARNING_COLOR = 0xFFFF5555;
    /** How long the warning overlay lingers. */
    public static final long WARNING_LINGER_MS = 2000L;
    /** Fade-out duration for the overlay. */
    public static final long WARNING_FADE_MS = 400L;

    /** Trigger threshold: 4:00 left. */
    private static final int THRESHOLD_SECONDS = 240;
    private static final long SCAN_INTERVAL_MS = 250L;
    private static final int MAX_XP_LEVEL_SECONDS = 8 * 3600;

    private static final Pattern TIME_HM_S = Pattern.compile(
            "(?:(\\d+)\\s*h\\s*)?(\\d+)\\s*m\\s*(\\d+)\\s*s", Pattern.CASE_INSENSITIVE);
    private static final Pattern TIME_S_ONLY = Pattern.compile(
            "(?<![\\dmh])(\\d+)\\s*s(?:\\s*Left)?\\b", Pattern.CASE_INSENSITIVE);

    /** Anvil landing sound played when the reminder triggers. */
    private static final SoundEvent ANVIL_LAND =
            SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "block.anvil.land"));

    private static long lastScanMs = 0L;
    /** Latest plain action-bar line (centered text over the hotbar), or "". */
    private static String lastActionBar = "";
    /** Seconds left as of the last good sample; -1 = unknown/not in rift. */
    private static int lastSeconds = -1;
    /** True while the last sample was at or below the threshold (re-arm gate). */
    private static boolean wasAtOrBelow = false;
    private static boolean pendingTrigger = false;
    private static boolean inRift = false;

    private RiftTimeReminderTracker() {
    }

    /** Feed the plain text of an action-bar message. */
    public static void onActionBar(String plainText) {
        if (plainText == null) {
            return;
        }
        lastActionBar = plainText.replace('\u00A0', ' ').replaceAll("\u00A7.", "").trim();
    }

    public static void update(Minecraft client) {
        if (!NametagEspConfig.isRiftTimeReminder()) {
            resetEdgeState();
            return;
        }
        if (client == null || client.level == null || client.player == null) {
            resetEdgeState();
            inRift = false;
            lastActionBar = "";
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastScanMs < SCAN_INTERVAL_MS) {
            return;
        }
        lastScanMs = now;

        inRift = detectInRift(client);
        if (!inRift) {
            // Re-arm for the next rift session and forget stale values.
            resetEdgeState();
            lastSeconds = -1;
            lastActionBar = "";
            return;
        }

        int seconds = parseRemainingSeconds(client);
        lastSeconds = seconds;
        if (seconds < 0) {
            return;
        }

        boolean atOrBelow = seconds <= THRESHOLD_SECONDS;
        if (atOrBelow && !wasAtOrBelow) {
            // Rising edge of "time dropped to 4:00 or below" (works whether the
            // previous sample was above 4:00 or simply never sampled below it).
            pendingTrigger = true;
            playAnvil(client);
        }
        wasAtOrBelow = atOrBelow;
    }

    /** Returns true exactly once per crossing of the threshold (consumed on read). */
    public static boolean consumeTrigger() {
        if (!pendingTrigger) {
            return false;
        }
        pendingTrigger = false;
        return true;
    }

    public static boolean isInRift() {
        return inRift;
    }

    /** Seconds left per the last sample (-1 if unknown/not in rift). */
    public static int getLastSeconds() {
        return lastSeconds;
    }

    private static void resetEdgeState() {
        wasAtOrBelow = false;
        pendingTrigger = false;
    }

    private static void playAnvil(Minecraft client) {
        try {
            client.getSoundManager().play(SimpleSoundInstance.forUI(ANVIL_LAND, 1.0f));
        } catch (Exception ignored) {
        }
    }

    private static boolean detectInRift(Minecraft client) {
        try {
            Scoreboard sb = client.level.getScoreboard();
            Objective obj = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
            if (obj == null) {
                return false;
            }
            boolean hasRiftDimension = false;
            boolean hasMotes = false;
            String title = plainComponent(obj.getDisplayName()).toLowerCase();
            if (title.contains("rift dimension")) {
                hasRiftDimension = true;
            }
            for (PlayerScoreEntry e : sb.listPlayerScores(obj)) {
                String plain = plainLine(sb, e).toLowerCase();
                if (plain.contains("rift dimension")) {
                    hasRiftDimension = true;
                }
                if (plain.contains("motes")) {
                    hasMotes = true;
                }
                if (hasRiftDimension && hasMotes) {
                    return true;
                }
            }
            return hasRiftDimension && hasMotes;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Resolves remaining time in seconds: action bar first, XP level as fallback. */
    private static int parseRemainingSeconds(Minecraft client) {
        int fromBar = parseTimeSeconds(lastActionBar);
        if (fromBar >= 0) {
            return fromBar;
        }
        try {
            int level = client.player.experienceLevel;
            if (level <= 0 || level > MAX_XP_LEVEL_SECONDS) {
                return -1;
            }
            return level;
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Parses a remaining-time string into whole seconds. Handles "1h 44m 00s",
     * "4m 00s" and "240s Left".
     */
    static int parseTimeSeconds(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        String plain = text.replace('\u00A0', ' ').replaceAll("\u00A7.", "").trim();
        if (plain.isEmpty()) {
            return -1;
        }
        Matcher hms = TIME_HM_S.matcher(plain);
        if (hms.find()) {
            try {
                int h = hms.group(1) != null ? Integer.parseInt(hms.group(1)) : 0;
                int m = Integer.parseInt(hms.group(2));
                int s = Integer.parseInt(hms.group(3));
                return h * 3600 + m * 60 + s;
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
        Matcher withLeft = Pattern.compile("(\\d+)\\s*s\\s*Left", Pattern.CASE_INSENSITIVE)
                .matcher(plain);
        if (withLeft.find()) {
            try {
                return Integer.parseInt(withLeft.group(1));
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
        Matcher sOnly = TIME_S_ONLY.matcher(plain);
        if (sOnly.find()) {
            try {
                return Integer.parseInt(sOnly.group(1));
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
        return -1;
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

    private static String plainComponent(Component component) {
        if (component == null) {
            return "";
        }
        return component.getString().replace('\u00A0', ' ').replaceAll("\u00A7.", "").trim();
    }

    private static void appendPlain(StringBuilder out, Component component) {
        if (component == null) {
            return;
        }
        out.append(component.getString());
    }
}
