/*
 * Keeps a list of chat lines in memory with the newest at index 0, mirrors it to a JSON file in
 * the config folder, and refills the chat HUD from it. A single daemon worker thread reads the
 * file and hands the result to the client thread, where it is merged with lines recorded during
 * the load; writes requested before that point are held in writeQueued. A save copies the cache on
 * the calling thread, and the worker writes that copy to a temporary file and then moves it over
 * the real one; an epoch counter decides whether the dirty flag may be cleared afterwards. A
 * restore appends up to 256 cached lines per tick into the HUD's message list while the applying
 * flag makes the recording methods ignore those lines. Hide rules from the config filter what is
 * kept, restored and rebuilt.
 */
package com.velrebex.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.velrebex.NametagEspMod;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.mixin.client.ChatComponentAccessor;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * Saves and restores the flat chat list (server, system, client echoes).
 *
 * <p>Disk I/O runs on a background thread. The chat HUD is filled gradually, a batch
 * of lines per client tick.
 */
public final class ChatHistoryStore {
    /**
     * Shared cap for the cache, the pending list, lines loaded from disk and the live HUD list;
     * every trim removes from the end, which is the oldest side.
     */
    public static final int EXPANDED_MAX_HISTORY = 32_768;

    /** Lines appended to the HUD per client tick during restore. */
    private static final int APPLY_BATCH = 256;

    /**
     * With HTML escaping off, characters such as < and & are written literally instead of as
     * unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Path PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("vampaddons-chat-history.json");
    /**
     * Each write goes to this sibling first and is then moved over PATH, so a write that fails
     * partway does not replace the last complete file.
     */
    private static final Path PATH_TMP = PATH.resolveSibling(PATH.getFileName() + ".tmp");

    /**
     * One thread runs reads and writes one at a time, in the order they are submitted. As a daemon
     * it does not keep the JVM alive, so only flushAndAwait waits for a pending write.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vampaddons-chat-history");
        t.setDaemon(true);
        /* slightly below normal priority */
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });

    private static final List<StoredMessage> cached = new ArrayList<>();
    /**
     * Lines recorded before loadReady, newest first; on merge they are placed ahead of the lines
     * read from disk.
     */
    private static final List<StoredMessage> pendingWhileLoading = new ArrayList<>();
    private static final AtomicBoolean loadStarted = new AtomicBoolean(false);
    private static volatile boolean loadReady;
    /**
     * Volatile because the client thread sets it and the worker clears it after a save.
     */
    private static volatile boolean dirty;
    /**
     * True while a restore or rebuild is adding lines to the HUD; recordMessage, markDirty and
     * saveFromChat return early then, so restored lines are not recorded a second time.
     */
    private static boolean applying;
    /**
     * Starts at 0, so the first autosave is not throttled.
     */
    private static volatile long lastSaveMs;
    /** Counts clearStored calls, so a read that a clear overtook is not merged. */
    private static volatile long clears;

    /** Chunked restore in progress (main-thread only). */
    private static boolean restoreWanted;
    private static int restoreIndex;

    /**
     * Bumped on each cache change. A finished write clears dirty only if the epoch still matches
     * the value taken with its snapshot: with a snapshot at epoch 5 and a line arriving mid-write
     * (epoch 6), dirty stays set and the write is repeated.
     */
    private static final AtomicLong cacheEpoch = new AtomicLong();
    /**
     * Allows one write in flight at a time; writeQueued remembers a request that arrives while one
     * is running.
     */
    private static final AtomicBoolean writing = new AtomicBoolean(false);
    private static final AtomicBoolean writeQueued = new AtomicBoolean(false);

    private ChatHistoryStore() {
    }

    public static boolean isApplying() {
        return applying;
    }

    /** Starts disk read on a worker thread; the result is merged on the client thread. */
    public static void startLoadAsync() {
        // With persistence off no read happens, and the store counts as loaded so later calls do
        // not wait for one.
        if (!NametagEspConfig.isPersistentChatHistory()) {
            loadReady = true;
            return;
        }
        // Only the first successful compare-and-set submits a read. clearStored also sets this
        // flag, so the old file is not read after a clear.
        if (!loadStarted.compareAndSet(false, true)) {
            return;
        }
        // Captured before the task is submitted, then compared on the client thread once the read
        // is done.
        long clearsAtStart = clears;
        IO.execute(() -> {
            List<StoredMessage> loaded = readFromDisk();
            Minecraft mc = Minecraft.getInstance();
            // A clear while the read ran drops the old lines instead of merging them back.
            Runnable apply = () -> {
                // If a clear happened meanwhile the loaded lines are dropped, and loadReady stays
                // as clearStored left it.
                if (clears == clearsAtStart) finishLoadOnClient(loaded);
            };
            // Without a client instance the merge runs directly on the worker thread.
            if (mc != null) {
                mc.execute(apply);
            } else {
                apply.run();
            }
        });
    }

    /** Starts the load if it has not been started yet. */
    public static void ensureLoaded() {
        startLoadAsync();
    }

    /** Main thread: merge disk lines with anything chatted before load finished. */
    private static void finishLoadOnClient(List<StoredMessage> loaded) {
        // Rebuilds the cache as pending lines (newest) followed by disk lines (older), then trims.
        // For example, 100 pending lines and 32,768 disk lines keep all 100 pending lines plus the
        // 32,668 newest disk lines.
        cached.clear();
        cached.addAll(pendingWhileLoading);
        pendingWhileLoading.clear();
        cached.addAll(loaded);
        trimCache();
        loadReady = true;
        cacheEpoch.incrementAndGet();

        NametagEspMod.LOGGER.info("Loaded {} chat history line(s) from {}", cached.size(), PATH.getFileName());

        // A restore requested before the load finished starts here.
        if (restoreWanted) {
            beginChunkedRestore();
        }
        // Flushes lines recorded during the load and any write that scheduleFlush deferred while
        // loading.
        if (dirty || writeQueued.get()) {
            scheduleFlush(false);
        }
    }

    /**
     * Runs on the worker. A missing file, a wrong top-level shape or any exception gives an empty
     * list; bad single entries are skipped.
     */
    private static List<StoredMessage> readFromDisk() {
        List<StoredMessage> out = new ArrayList<>();
        if (!Files.exists(PATH)) {
            return out;
        }
        try (Reader reader = Files.newBufferedReader(PATH)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null || !root.has("messages") || !root.get("messages").isJsonArray()) {
                return out;
            }
            for (JsonElement el : root.getAsJsonArray("messages")) {
                if (!el.isJsonObject()) {
                    continue;
                }
                JsonObject obj = el.getAsJsonObject();
                if (!obj.has("text")) {
                    continue;
                }
                // resultOrPartial logs the error but keeps a partial result when the codec
                // produced one; only entries with no result at all are skipped.
                Component text = ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj.get("text"))
                        .resultOrPartial(err -> NametagEspMod.LOGGER.warn("Skip chat history entry: {}", err))
                        .orElse(null);
                if (text == null) {
                    continue;
                }
                // A missing source, an unknown enum name or a non-string value keeps this default,
                // since the valueOf and getAsString failures are swallowed.
                GuiMessageSource source = GuiMessageSource.SYSTEM_SERVER;
                if (obj.has("source")) {
                    try {
                        source = GuiMessageSource.valueOf(obj.get("source").getAsString());
                    } catch (Exception ignored) {
                    }
                }
                out.add(new StoredMessage(text, source));
            }
            // The file is written newest first, so keeping the first entries keeps the newest
            // lines.
            if (out.size() > EXPANDED_MAX_HISTORY) {
                out.subList(EXPANDED_MAX_HISTORY, out.size()).clear();
            }
        } catch (Exception e) {
            NametagEspMod.LOGGER.warn("Failed to load chat history from {}", PATH, e);
            // A failure partway through the file discards the entries parsed so far instead of
            // loading part of it.
            out.clear();
        }
        return out;
    }

    /**
     * Inserts at index 0 as the newest line; a null source becomes SYSTEM_SERVER. No write is
     * scheduled here; the tick autosave picks up the dirty flag.
     */
    public static void recordMessage(Component content, GuiMessageSource source) {
        if (!NametagEspConfig.isPersistentChatHistory() || applying || content == null) {
            return;
        }
        GuiMessageSource src = source != null ? source : GuiMessageSource.SYSTEM_SERVER;
        StoredMessage msg = new StoredMessage(content, src);

        // Before the load completes, the line is buffered and the load is started; dirty makes
        // sure the merged result gets saved.
        if (!loadReady) {
            pendingWhileLoading.add(0, msg);
            if (pendingWhileLoading.size() > EXPANDED_MAX_HISTORY) {
                pendingWhileLoading.subList(EXPANDED_MAX_HISTORY, pendingWhileLoading.size()).clear();
            }
            dirty = true;
            startLoadAsync();
            return;
        }

        cached.add(0, msg);
        trimCache();
        cacheEpoch.incrementAndGet();
        dirty = true;
    }

    /** Marks the cache as needing a write. */
    public static void markDirty() {
        if (!NametagEspConfig.isPersistentChatHistory() || applying) {
            return;
        }
        dirty = true;
    }

    /**
     * Copies the live chat transcript into the in-memory cache, keeping cached hidden lines,
     * and schedules a disk write.
     */
    public static void saveFromChat(ChatComponent chat) {
        // Replaces the cache with the live HUD list instead of merging, but keeps cached lines
        // that match a hide rule, since the HUD no longer shows them. Before the load completes it
        // only marks dirty and starts the load.
        if (!NametagEspConfig.isPersistentChatHistory() || applying) {
            return;
        }
        if (!loadReady) {
            startLoadAsync();
            dirty = true;
            return;
        }
        List<GuiMessage> all = ((ChatComponentAccessor) chat).riftthraller$getAllMessages();
        // An empty HUD does not wipe history: the cache stays as it is and a write is forced.
        if (all.isEmpty()) {
            if (cached.isEmpty()) {
                return;
            }
            dirty = true;
            scheduleFlush(true);
            return;
        }

        // Hidden lines are deduplicated by plain text, keeping the first (newest) match; three
        // cached copies of one hidden text leave one.
        List<StoredMessage> preservedHidden = new ArrayList<>();
        Set<String> preservedKeys = new HashSet<>();
        for (StoredMessage msg : cached) {
            String key = msg.text().getString();
            if (NametagEspConfig.isChatMessageHidden(key) && preservedKeys.add(key)) {
                preservedHidden.add(msg);
            }
        }

        cached.clear();
        Set<String> liveKeys = new HashSet<>(Math.max(16, all.size() * 2));
        for (GuiMessage msg : all) {
            if (msg == null || msg.content() == null) {
                continue;
            }
            GuiMessageSource source = msg.source() != null ? msg.source() : GuiMessageSource.SYSTEM_SERVER;
            cached.add(new StoredMessage(msg.content(), source));
            liveKeys.add(msg.content().getString());
        }
        // Kept hidden lines go after every live line, at the old end, whatever their earlier
        // position; one whose text is back in the HUD is left out.
        for (StoredMessage msg : preservedHidden) {
            if (!liveKeys.contains(msg.text().getString())) {
                cached.add(msg);
            }
        }
        trimCache();
        cacheEpoch.incrementAndGet();
        dirty = true;
        scheduleFlush(true);
    }

    /** Clears disk file and in-memory transcript (does not remove current HUD). */
    public static void clearStored() {
        // The new count makes a read still in progress drop its result. Setting loadReady and
        // loadStarted blocks any later read of the old file, and the forced flush writes an empty
        // messages array.
        clears++;
        pendingWhileLoading.clear();
        cached.clear();
        loadReady = true;
        loadStarted.set(true);
        cacheEpoch.incrementAndGet();
        dirty = true;
        restoreWanted = false;
        // Stops any restore in progress; lines already appended stay in the HUD.
        applying = false;
        scheduleFlush(true);
    }

    /** Requests a HUD restore; the fill itself runs on the client tick. */
    public static void requestRestore() {
        // restoreWanted is set before the ready check, so when the load is still running
        // finishLoadOnClient starts the restore.
        if (!NametagEspConfig.isPersistentChatHistory()) {
            return;
        }
        restoreWanted = true;
        startLoadAsync();
        if (loadReady) {
            beginChunkedRestore();
        }
    }

    /** Same as {@link #requestRestore()}; the chat argument is not used. */
    public static void applyToChat(ChatComponent chat) {
        requestRestore();
    }

    private static void beginChunkedRestore() {
        // If the chat HUD is missing, restoreWanted stays set and the tick method still tries to
        // fill from restoreIndex.
        if (!NametagEspConfig.isPersistentChatHistory() || !loadReady) {
            return;
        }
        if (cached.isEmpty()) {
            restoreWanted = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ChatComponent chat = chatOrNull(mc);
        if (chat == null) {
            return;
        }
        ChatComponentAccessor accessor = (ChatComponentAccessor) chat;
        List<GuiMessage> all = accessor.riftthraller$getAllMessages();
        // No restore when the HUD already holds as many lines as the cache could give: a cache of
        // 500 with 500 HUD lines is skipped, while 500 cached and 20 live restores from index 0.
        if (all.size() >= Math.min(cached.size(), EXPANDED_MAX_HISTORY)) {
            restoreWanted = false;
            return;
        }
        restoreIndex = 0;
        applying = true;
        restoreWanted = true;
    }

    /** Client tick: autosave, then append a slice of cached lines while a restore is pending. */
    public static void tick() {
        maybeAutosave();
        tickChunkedRestore();
    }

    private static void tickChunkedRestore() {
        // The per-tick half of the restore; it stops when the cache is exhausted or on the first
        // exception.
        if (!restoreWanted || !loadReady || !NametagEspConfig.isPersistentChatHistory()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ChatComponent chat = chatOrNull(mc);
        if (chat == null) {
            return;
        }
        ChatComponentAccessor accessor = (ChatComponentAccessor) chat;
        List<GuiMessage> all = accessor.riftthraller$getAllMessages();
        // Every restored line gets the current GUI tick as its added time.
        int ticks = currentGuiTicks();
        applying = true;
        try {
            // Rebuilt each tick from the whole HUD list. It stays null when the HUD is empty, and
            // then repeated texts within the cache are not filtered.
            Set<String> liveKeys = null;
            if (!all.isEmpty()) {
                liveKeys = new HashSet<>(Math.max(16, all.size() * 2));
                for (GuiMessage msg : all) {
                    if (msg != null && msg.content() != null) {
                        liveKeys.add(msg.content().getString());
                    }
                }
            }
            int added = 0;
            // restoreIndex counts lines examined and added counts lines appended. Hidden and
            // duplicate lines do not count toward the batch, so one tick can scan more than 256
            // entries.
            while (restoreIndex < cached.size() && added < APPLY_BATCH) {
                StoredMessage stored = cached.get(restoreIndex++);
                String key = stored.text().getString();
                if (NametagEspConfig.isChatMessageHidden(key)) {
                    continue;
                }
                if (liveKeys != null && liveKeys.contains(key)) {
                    continue;
                }
                // Appending at the end puts lines on the old side, and walking the cache
                // newest-to-oldest keeps the HUD order. Signature and tag are null.
                all.add(new GuiMessage(ticks, stored.text(), null, stored.source(), null));
                if (liveKeys != null) {
                    liveKeys.add(key);
                }
                added++;
            }
            trimLive(all);
            // The display list is refreshed at the end, and in between only after a tick that
            // added lines and left restoreIndex at a multiple of 1024; with full batches and no
            // skips that is every fourth tick (256 × 4 = 1024).
            if (restoreIndex >= cached.size()) {
                accessor.riftthraller$refreshTrimmedMessages();
                restoreWanted = false;
                applying = false;
            } else if (added > 0 && restoreIndex % 1024 == 0) {
                accessor.riftthraller$refreshTrimmedMessages();
            }
        } catch (Exception e) {
            // On failure the restore is abandoned and lines already appended stay.
            NametagEspMod.LOGGER.warn("Failed to restore chat history", e);
            restoreWanted = false;
            applying = false;
        }
    }

    /** Rebuilds the live chat after hide rules change: drops hidden lines, re-adds visible cached ones. */
    public static void reapplyHideRules() {
        // Runs whatever the persistence setting; the finally block resets applying even if the
        // rebuild throws.
        Minecraft mc = Minecraft.getInstance();
        ChatComponent chat = chatOrNull(mc);
        if (chat == null || !loadReady) {
            return;
        }
        ChatComponentAccessor accessor = (ChatComponentAccessor) chat;
        List<GuiMessage> all = accessor.riftthraller$getAllMessages();
        applying = true;
        try {
            int ticks = currentGuiTicks();
            // Hidden lines are removed first, then cached lines that are no longer hidden and not
            // in the HUD by text are appended, so lines a removed rule had hidden come back.
            all.removeIf(msg -> msg != null && msg.content() != null
                    && NametagEspConfig.isChatMessageHidden(msg.content().getString()));
            Set<String> liveKeys = new HashSet<>(Math.max(16, all.size() * 2));
            for (GuiMessage msg : all) {
                if (msg != null && msg.content() != null) {
                    liveKeys.add(msg.content().getString());
                }
            }
            for (StoredMessage stored : cached) {
                String key = stored.text().getString();
                if (NametagEspConfig.isChatMessageHidden(key) || liveKeys.contains(key)) {
                    continue;
                }
                all.add(new GuiMessage(ticks, stored.text(), null, stored.source(), null));
                liveKeys.add(key);
            }
            trimLive(all);
            accessor.riftthraller$refreshTrimmedMessages();
        } finally {
            applying = false;
        }
    }

    /** If live scrollback has lines or unsaved changes, pull it into the cache. */
    public static void captureLiveIfPresent() {
        if (!NametagEspConfig.isPersistentChatHistory()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ChatComponent chat = chatOrNull(mc);
        if (chat == null) {
            return;
        }
        List<GuiMessage> all = ((ChatComponentAccessor) chat).riftthraller$getAllMessages();
        // An empty HUD with nothing unsaved is skipped, because saveFromChat would force a write
        // for it.
        if (all.isEmpty() && !dirty) {
            return;
        }
        saveFromChat(chat);
    }

    /** Same as {@link #requestRestore()}. */
    public static void ensureAppliedToLiveChat() {
        requestRestore();
    }

    /** Only writes when dirty. */
    public static void flushIfDirty() {
        if (!dirty) {
            return;
        }
        scheduleFlush(false);
    }

    /** Periodic autosave so a crash cannot lose a long session. */
    public static void maybeAutosave() {
        // Throttled to one attempt per 5 seconds after the last successful save; lastSaveMs is
        // updated only when a write finishes with the epoch unchanged.
        if (!dirty || !NametagEspConfig.isPersistentChatHistory() || !loadReady) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastSaveMs < 5000L) {
            return;
        }
        scheduleFlush(false);
    }

    /** Waits (bounded) for the last save to reach disk. */
    public static void flushAndAwait(long timeoutMs) {
        // With persistence off, a pending change such as a clear is still written.
        if (!NametagEspConfig.isPersistentChatHistory() && !dirty) {
            return;
        }
        scheduleFlush(true);
        // Math.max turns a negative timeout into 0, leaving just the single schedule call with no
        // waiting.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(Math.max(0L, timeoutMs));
        // Polls every 10 ms and resubmits when no write is running but dirty is still set. An
        // interrupt is restored on the thread and ends the wait.
        while ((dirty || writing.get()) && System.nanoTime() < deadline) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            if (!writing.get() && dirty) {
                scheduleFlush(true);
            }
        }
    }

    private static void scheduleFlush(boolean force) {
        // force skips the dirty and persistence checks, but not the load-ready or in-flight
        // checks.
        if (!dirty && !force) {
            return;
        }
        if (!NametagEspConfig.isPersistentChatHistory() && !force) {
            return;
        }
        // Before the load completes the write is remembered and sent by finishLoadOnClient.
        if (!loadReady) {
            writeQueued.set(true);
            startLoadAsync();
            return;
        }
        if (!writing.compareAndSet(false, true)) {
            writeQueued.set(true);
            return;
        }

        // The copy is taken on the calling thread, so the worker serializes a fixed list while the
        // cache goes on changing.
        List<StoredMessage> snapshot = List.copyOf(cached);
        long epoch = cacheEpoch.get();
        IO.execute(() -> {
            boolean ok = false;
            try {
                writeSnapshot(snapshot);
                ok = true;
            } catch (Exception e) {
                NametagEspMod.LOGGER.warn("Failed to save chat history to {}", PATH, e);
            } finally {
                // Dirty is cleared only after a successful write with no cache change since the
                // snapshot; otherwise it stays set and a further pass is scheduled below.
                if (ok && cacheEpoch.get() == epoch) {
                    dirty = false;
                    lastSaveMs = System.currentTimeMillis();
                }
                writing.set(false);
                // getAndSet clears the queue flag in every case. The next pass is sent to the
                // client thread when one exists, so the cache is copied there.
                boolean again = writeQueued.getAndSet(false) || dirty;
                if (again) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc != null) {
                        mc.execute(() -> scheduleFlush(false));
                    } else {
                        scheduleFlush(false);
                    }
                }
            }
        });
    }

    /**
     * Writes {"messages":[{"text":..., "source": enum name}]}, the shape readFromDisk expects;
     * lines the codec cannot encode are skipped with a warning.
     */
    private static void writeSnapshot(List<StoredMessage> snapshot) throws Exception {
        Files.createDirectories(PATH.getParent());
        JsonObject root = new JsonObject();
        JsonArray arr = new JsonArray();
        for (StoredMessage msg : snapshot) {
            JsonElement textJson = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, msg.text())
                    .resultOrPartial(err -> NametagEspMod.LOGGER.warn("Skip saving chat line: {}", err))
                    .orElse(null);
            if (textJson == null) {
                continue;
            }
            JsonObject obj = new JsonObject();
            obj.add("text", textJson);
            obj.addProperty("source", msg.source().name());
            arr.add(obj);
        }
        root.add("messages", arr);
        try (Writer writer = Files.newBufferedWriter(PATH_TMP)) {
            GSON.toJson(root, writer);
        }
        try {
            // An atomic replace is tried first, and a plain replace is used where the file system
            // refuses it.
            Files.move(PATH_TMP, PATH, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception atomicFailed) {
            Files.move(PATH_TMP, PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void trimCache() {
        if (cached.size() > EXPANDED_MAX_HISTORY) {
            cached.subList(EXPANDED_MAX_HISTORY, cached.size()).clear();
        }
    }

    private static void trimLive(List<GuiMessage> all) {
        // Removes from the end one element at a time, dropping the oldest lines.
        while (all.size() > EXPANDED_MAX_HISTORY) {
            all.remove(all.size() - 1);
        }
    }

    private static ChatComponent chatOrNull(Minecraft mc) {
        if (mc == null || mc.gui == null || mc.gui.hud == null) {
            return null;
        }
        return mc.gui.hud.getChat();
    }

    /**
     * Returns 0 when the HUD is missing or the lookup throws.
     */
    private static int currentGuiTicks() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.gui == null || mc.gui.hud == null) {
                return 0;
            }
            return mc.gui.hud.getGuiTicks();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Deduplication and hide checks compare text.getString(), not records, so two entries with the
     * same text count as one key.
     */
    private record StoredMessage(Component text, GuiMessageSource source) {
    }
}
