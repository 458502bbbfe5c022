package com.velrebex.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.chat.GuiMessage;

/**
 * Per-session index of live chat messages by stack key, plus a rolling window
 * that treats lines following a separator banner as one burst.
 */
public final class ChatStackSession {
    /** Rolling window after a separator line; every line inside it extends the window. */
    private static final long BANNER_BURST_MS = 800L;

    /**
     * byKey and keyOf are kept in step: keyOf maps each message to its key, byKey holds the
     * reverse. Both compare messages by identity, so equal-looking lines stay separate.
     */
    private static final Map<String, Set<GuiMessage>> byKey = new HashMap<>();
    private static final Map<GuiMessage, String> keyOf = new IdentityHashMap<>();
    private static long bannerBurstUntilMs;

    private ChatStackSession() {
    }

    /** Drops all tracked messages and ends any banner burst. */
    public static void beginNewSession() {
        byKey.clear();
        keyOf.clear();
        bannerBurstUntilMs = 0L;
    }

    /**
     * Returns true for a separator line and for every line arriving within the
     * rolling window after one.
     */
    public static boolean noteAndShouldSkipBannerStack(String raw) {
        long now = System.currentTimeMillis();
        if (ChatTextPatterns.isSeparatorLine(raw)) {
            // Example: a separator at t=0 opens the window to 800 ms. A line at 500 ms is skipped
            // and pushes the end to 1300 ms.
            bannerBurstUntilMs = now + BANNER_BURST_MS;
            return true;
        }
        if (now < bannerBurstUntilMs) {
            /* push the rolling window out so gaps inside one burst don't end it */
            bannerBurstUntilMs = now + BANNER_BURST_MS;
            return true;
        }
        return false;
    }

    /** Indexes a message under its stack key, moving it if it was tracked under another key. */
    public static void track(GuiMessage message, String stackKey) {
        if (message == null || stackKey == null || stackKey.isEmpty()) {
            return;
        }
        // put returns the old key, so a message re-tracked under a new key leaves its old bucket.
        String prev = keyOf.put(message, stackKey);
        if (prev != null && !prev.equals(stackKey)) {
            removeFromBucket(prev, message);
        }
        // removeFromBucket drops emptied buckets, so byKey never holds an empty set.
        byKey.computeIfAbsent(stackKey, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(message);
    }

    public static boolean isLive(GuiMessage message) {
        return message != null && keyOf.containsKey(message);
    }

    public static void untrack(GuiMessage message) {
        if (message == null) {
            return;
        }
        String key = keyOf.remove(message);
        if (key != null) {
            removeFromBucket(key, message);
        }
    }

    /** Removes and returns all messages tracked under the key. */
    public static List<GuiMessage> takeMatches(String stackKey) {
        if (stackKey == null || stackKey.isEmpty()) {
            return List.of();
        }
        Set<GuiMessage> set = byKey.remove(stackKey);
        if (set == null || set.isEmpty()) {
            return List.of();
        }
        List<GuiMessage> out = new ArrayList<>(set.size());
        for (GuiMessage msg : set) {
            // The whole bucket was removed above; each entry is also cleared from keyOf so the
            // maps stay in step.
            keyOf.remove(msg);
            out.add(msg);
        }
        return out;
    }

    /** Untracks messages no longer in the live list, once the index outgrows it by more than 1024. */
    public static void pruneTo(Collection<GuiMessage> allMessages) {
        int indexed = keyOf.size();
        if (indexed == 0) {
            return;
        }
        int liveSize = allMessages == null ? 0 : allMessages.size();
        // A full scan runs only when the index exceeds the live list by more than 1024. Example:
        // with 5,000 live lines it starts at 6,025. A null list counts as empty, so every tracked
        // message is dropped.
        if (indexed <= liveSize + 1024) {
            return;
        }
        Set<GuiMessage> present = Collections.newSetFromMap(new IdentityHashMap<>());
        if (allMessages != null) {
            for (GuiMessage msg : allMessages) {
                if (msg != null) {
                    present.add(msg);
                }
            }
        }
        // Collected first, because untrack changes keyOf and cannot run while its key set is being
        // iterated.
        List<GuiMessage> stale = new ArrayList<>();
        for (GuiMessage msg : keyOf.keySet()) {
            if (!present.contains(msg)) {
                stale.add(msg);
            }
        }
        for (GuiMessage msg : stale) {
            untrack(msg);
        }
    }

    public static int indexedCount() {
        return keyOf.size();
    }

    private static void removeFromBucket(String key, GuiMessage message) {
        Set<GuiMessage> set = byKey.get(key);
        if (set == null) {
            return;
        }
        set.remove(message);
        if (set.isEmpty()) {
            byKey.remove(key);
        }
    }
}
