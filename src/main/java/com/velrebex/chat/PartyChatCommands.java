/*
 * Turns chat lines into server commands and sends them one at a time. onChatMessage filters and
 * de-formats each line, then matches it against the invite pattern and then the party pattern. A
 * matched party command is answered first by utilAnswer and, only if that gives nothing, by
 * funAnswer. Every answer joins the shared static queue, which onClientTick drains at one command
 * per SEND_INTERVAL_MS and empties whenever there is no connection or player.
 */
package com.velrebex.chat;

import com.velrebex.NametagEspMod;
import com.velrebex.config.NametagEspConfig;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Answers {@code !cmd} lines in party chat ({@code Party > [RANK] Name: !warp}) and {@code !p}
 * private messages ({@code From [RANK] Name: !p}). Answers are server commands without the
 * leading slash, sent from the client tick at most once per second.
 */
public final class PartyChatCommands {

    /** The server drops commands that come faster than this. */
    private static final long SEND_INTERVAL_MS = 1000L;

    /** Any number of "[RANK]" tags, then the player name, then the command and its arguments. */
    private static final Pattern PARTY_LINE =
            Pattern.compile("^Party > (?:\\[[^\\]]*\\] ?)*(\\w{1,16}): !(\\S+) ?(.*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Only p, inv or invite, followed by nothing or by a space and anything: "!p" and "!inv Bob"
     * match, "!pt" and "!party" do not.
     */
    private static final Pattern INVITE_LINE =
            Pattern.compile("^From (?:\\[[^\\]]*\\] ?)*(\\w{1,16}): !(?:p|inv|invite)(?: .*)?$", Pattern.CASE_INSENSITIVE);

    /** {@code f7} / {@code m7}: a Catacombs floor, normal or master mode. */
    private static final Pattern FLOOR = Pattern.compile("([fm])([1-7])");

    /**
     * Indexed by floor digit minus '1', so "f3" gives 2, "THREE"; FLOOR admits only 1 to 7,
     * keeping the index within 0..6.
     */
    private static final String[] FLOOR_NAMES = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN"};

    /**
     * These option arrays are picked from uniformly by pick, which needs each to be non-empty.
     */
    private static final String[] EIGHT_BALL = {"Yes.", "No.", "Maybe.", "Ask again later.", "Without a doubt.", "Very doubtful."};
    private static final String[] RPS = {"Rock!", "Paper!", "Scissors!"};
    private static final String[] FLIPS = {"(\u256f\u00b0\u25a1\u00b0)\u256f\ufe35 \u253b\u2501\u253b", "\u252c\u2500\u252c\u30ce( \u00ba _ \u00ba\u30ce)"};
    /**
     * Each entry holds one %s, which String.format fills with the target player.
     */
    private static final String[] ROASTS = {"%s would lose a fight to a zombie.", "%s thinks lag is a skill.", "%s's gear is rented."};
    private static final String[] PRAISES = {"%s is carrying the party.", "%s never misses.", "%s is built different."};
    private static final String[] COOKS = {"%s is cooking.", "%s got cooked.", "Let %s cook."};
    private static final String[] SKILL_ISSUES = {"%s has a skill issue.", "Skill issue, %s."};
    private static final String[] RATIOS = {"Ratio, %s.", "%s just got ratioed."};

    /**
     * FIFO of answers without the leading slash. onChatMessage appends to it, onClientTick removes
     * from it, and it has no size limit.
     */
    private static final ArrayDeque<String> queue = new ArrayDeque<>();

    /**
     * Starting at 0 lets the first queued command go out on the first tick that finds it.
     */
    private static long lastSendMs = 0L;

    private PartyChatCommands() {}

    /** Call for every chat message that is not hidden. */
    public static void onChatMessage(String raw) {
        if (!ChatTextPatterns.isWhisperOrPartyMessage(raw)) {
            return;
        }
        // Formatting codes are stripped so the patterns see plain text and the captured name holds
        // no colour codes.
        String text = ChatFormatting.stripFormatting(ChatTextPatterns.stackKey(raw));
        Matcher invite = INVITE_LINE.matcher(text);
        // The invite check runs first and returns whatever the config says, so a "!p" private
        // message never reaches party handling.
        if (invite.matches()) {
            if (NametagEspConfig.isPartyInviteCommands()) {
                queue.add("party invite " + invite.group(1));
            }
            return;
        }
        Matcher m = PARTY_LINE.matcher(text);
        if (!m.matches()) {
            return;
        }
        String sender = m.group(1);
        String cmd = m.group(2).toLowerCase(Locale.ROOT);
        // For "!ship Alice Bob", args is ["Alice", "Bob"]; for a blank remainder it is empty.
        // Inner double spaces leave empty strings in the array.
        String[] args = m.group(3).isBlank() ? new String[0] : m.group(3).trim().split(" ");
        String answer = null;
        // Utility commands win: a fun answer is sought only when the utility answer is null, and
        // only with both the fun toggle and this command's own toggle on.
        if (NametagEspConfig.isPartyChatCommands()) {
            answer = utilAnswer(cmd, sender, args);
        }
        if (answer == null && NametagEspConfig.isPartyFunCommands() && NametagEspConfig.isPartyCmdEnabled(cmd)) {
            answer = funAnswer(cmd, sender, args);
        }
        // A null answer means the command is unknown, disabled or missing an argument, and nothing
        // is queued.
        if (answer != null) {
            queue.add(answer);
        }
    }

    private static String utilAnswer(String cmd, String sender, String[] args) {
        Matcher floor = FLOOR.matcher(cmd);
        if (floor.matches()) {
            // cmd is already lower-cased, so group 1 is 'f' or 'm'. Every normal floor shares the
            // "f?" toggle and every master floor shares "m?".
            boolean master = floor.group(1).equals("m");
            if (!NametagEspConfig.isPartyCmdEnabled(master ? "m?" : "f?")) {
                return null;
            }
            // "m7" yields "joininstance MASTER_CATACOMBS_FLOOR_SEVEN".
            String name = "CATACOMBS_FLOOR_" + FLOOR_NAMES[floor.group(2).charAt(0) - '1'];
            return "joininstance " + (master ? "MASTER_" + name : name);
        }
        // "wt" is an alias that shares both the toggle and the answer of "w".
        String id = "wt".equals(cmd) ? "w" : cmd;
        if (!NametagEspConfig.isPartyCmdEnabled(id)) {
            return null;
        }
        Minecraft client = Minecraft.getInstance();
        return switch (id) {
            case "warp", "w" -> "party warp";
            case "allinv" -> "party settings allinvite";
            case "pt" -> "party transfer " + sender;
            // These act on the named player and need one.
            case "kick", "promote", "demote" -> args.length == 0 ? null : "party " + id + " " + args[0];
            // Mth.floor rounds toward negative infinity, so x -12.4 is reported as -13. With no
            // player there is no answer.
            case "coords" -> {
                LocalPlayer player = client == null ? null : client.player;
                yield player == null ? null : "pc x: " + Mth.floor(player.getX()) + ", y: " + Mth.floor(player.getY())
                        + ", z: " + Mth.floor(player.getZ());
            }
            case "ping" -> {
                // A negative value means no ping is known, and the reply says so.
                int ms = LatencyTracker.getPingMs();
                yield ms < 0 ? "pc ping unavailable" : "pc Ping: " + ms + "ms";
            }
            case "tps" -> "pc " + TpsTracker.formatTps();
            case "fps" -> client == null ? null : "pc " + client.getFps() + " FPS";
            // The time is this client's local clock, in 24-hour form.
            case "time" -> "pc Time: " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            default -> null;
        };
    }

    private static String funAnswer(String cmd, String sender, String[] args) {
        // Commands about a player take the named one, else the sender.
        String target = args.length > 0 ? args[0] : sender;
        return switch (cmd) {
            case "cf" -> "pc " + sender + " flipped " + (ThreadLocalRandom.current().nextBoolean() ? "heads" : "tails");
            // nextInt(6) gives 0..5, so the roll is 1..6.
            case "dice" -> "pc " + sender + " rolled a " + (1 + ThreadLocalRandom.current().nextInt(6));
            case "8ball" -> "pc " + pick(EIGHT_BALL);
            case "rps" -> "pc " + pick(RPS);
            case "flip" -> "pc " + pick(FLIPS);
            case "rate" -> score(target, "rating", 10, "/10");
            case "rizz" -> score(target, "rizz", 100, "/100");
            case "iq" -> score(target, "IQ", 200, "");
            case "vibe" -> score(target, "vibe", 100, "%");
            case "aura" -> score(target, "aura", 10000, "");
            case "sigma" -> score(target, "sigma level", 100, "%");
            case "sus" -> score(target, "sus level", 100, "%");
            case "roast" -> "pc " + String.format(pick(ROASTS), target);
            case "praise" -> "pc " + String.format(pick(PRAISES), target);
            case "cook" -> "pc " + String.format(pick(COOKS), target);
            case "skillissue" -> "pc " + String.format(pick(SKILL_ISSUES), target);
            case "ratio" -> "pc " + String.format(pick(RATIOS), target);
            // Two names ship each other; a single name is shipped with the sender.
            case "ship" -> args.length == 0 ? null : "pc " + (args.length > 1 ? args[0] : sender) + " x "
                    + args[args.length > 1 ? 1 : 0] + ": " + ThreadLocalRandom.current().nextInt(101) + "%";
            // Unknown commands give null, so nothing is queued.
            default -> null;
        };
    }

    /**
     * The bound is inclusive: "!rate Bob" can give "pc Bob's rating: 0/10" up to 10/10.
     */
    private static String score(String target, String label, int max, String suffix) {
        return "pc " + target + "'s " + label + ": " + ThreadLocalRandom.current().nextInt(max + 1) + suffix;
    }

    private static String pick(String[] options) {
        return options[ThreadLocalRandom.current().nextInt(options.length)];
    }

    /** Call every client tick; sends the oldest queued command once a second has passed. */
    public static void onClientTick(Minecraft client) {
        ClientPacketListener connection = client == null ? null : client.getConnection();
        // Without a connection or player the queue is emptied, so answers left from one session
        // are never sent in the next.
        if (connection == null || client.player == null) {
            queue.clear();
            return;
        }
        long now = System.currentTimeMillis();
        // An empty queue, or less than a second since the last send, waits for a later tick.
        if (queue.isEmpty() || now - lastSendMs < SEND_INTERVAL_MS) {
            return;
        }
        // The time is stamped before sending, so a command that throws still uses its slot and is
        // dropped, not retried.
        lastSendMs = now;
        String cmd = queue.poll();
        try {
            connection.sendCommand(cmd);
        } catch (Exception e) {
            NametagEspMod.LOGGER.warn("[VampAddons] party command failed for '{}': {}", cmd, e.toString());
        }
    }
}
