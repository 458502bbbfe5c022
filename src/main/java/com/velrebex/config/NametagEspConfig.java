/*
 * Holds every client setting as static fields, stores them as pretty-printed JSON in
 * vampaddons.json under the Fabric config directory, and answers the queries that rendering,
 * warning and chat code make against them. load reads the file key by key, rewrites older TWINCLAW
 * crit keys and displays, rebuilds the lowercase match caches and saves again if a crit value
 * changed. Most setters change one field and call save, which copies the whole state into
 * ConfigData and writes it through Gson. Warning rules feed both popup text and text replacements,
 * each helper toggle drives its sub-flags, and the hide and colour-rule lists have lowercase
 * caches that must be rebuilt after every change. Recent hits, cached entity names, auto-linked
 * labels and the auto-pause flag live beside the persisted fields but are never written.
 */
package com.velrebex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrebex.ModFeatures;
import com.velrebex.NametagEspMod;
import com.velrebex.chat.ChatTextPatterns;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Static-only holder: the private constructor blocks instances, so every caller reads and writes
 * the same class-level settings.
 */
public final class NametagEspConfig {
    /**
     * Used to write ConfigData and to read the commandHotkeys array in load; pretty printing keeps
     * the saved file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Integer>>() {}.getType();
    /**
     * Resolved once when the class loads, from the directory FabricLoader reports; load, save and
     * the undo snapshot methods all use this single file.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("vampaddons.json");
    /**
     * ARGB with full alpha. It is the fallback colour for nametags, entity types and colour rules
     * whenever a stored colour is missing or cannot be read as an int.
     */
    public static final int DEFAULT_COLOR = 0xFFFF5959;
    /**
     * Matches the upper bound that both load and setRenderDistance apply, so the default is also
     * the largest allowed distance.
     */
    public static final double DEFAULT_RENDER_DISTANCE = 128.0;

    private static boolean enabled = true;
    private static boolean useContains = true;
    /**
     * Capped at 128 by load, and held between 16 and 128 by setRenderDistance.
     */
    private static double renderDistance = DEFAULT_RENDER_DISTANCE;
    /**
     * Keys are always stored in normalised form, with trimmed ends and inner whitespace runs
     * collapsed to one space. Insertion order is kept, and it decides which colour
     * getColorForEntity returns when several keys match one name.
     */
    private static final Map<String, Integer> nametags = new LinkedHashMap<>();
    /**
     * Registry id string, such as minecraft:zombie, mapped to its ESP colour. Any key here makes
     * matchesEntity accept every entity of that type.
     */
    private static final Map<String, Integer> entityTypes = new LinkedHashMap<>();
    /**
     * Display label per tracked type id. Labels can be set by hand or written by tryAutoLink.
     */
    private static final Map<String, String> entityTypeLabels = new LinkedHashMap<>();
    /**
     * Remembers the label tryAutoLink last wrote for each type, so a later auto-link may replace
     * it while a hand-set label stays. It is kept only in memory and save does not write it, so
     * after a restart every stored label counts as hand-set.
     */
    private static final Map<String, String> autoLinkedLabels = new LinkedHashMap<>();
    // colorRules: name substring -> color rules (persisted)
    private static final Map<String, Integer> colorRules = new LinkedHashMap<>();
    private static boolean autoLink = true;
    private static boolean hideServerNametags = true;
    private static boolean excludePlayers = true;
    private static boolean onlyPlayers = false;
    private static boolean hitReveal = true;
    /**
     * In seconds; isRecentlyHit and cleanRecentlyHit turn it into milliseconds.
     */
    private static double hitRevealCooldown = 30.0;
    /**
     * Substrings that hide an entity, trimmed and never empty when set through load or
     * setHideIfContains.
     */
    private static final List<String> hideIfContains = new ArrayList<>();
    /**
     * Lowercase copy of hideIfContains in the same order, filled only by rebuildMatchCaches and
     * read by isExcludedByName.
     */
    private static final List<String> hideIfContainsLower = new ArrayList<>();
    /**
     * Lowercase colour-rule keys, kept index-aligned with colorRuleValuesCached so position i in
     * both lists belongs to the same rule.
     */
    private static final List<String> colorRuleKeysLower = new ArrayList<>();
    private static final List<Integer> colorRuleValuesCached = new ArrayList<>();

    private static boolean warningsEnabled = true;
    /**
     * Trigger text mapped to the text shown when that trigger appears in an entity name. An empty
     * display makes resolveWarningDisplay fall back to the trigger itself.
     */
    private static final Map<String, String> warningRules = new LinkedHashMap<>();
    /**
     * Trigger mapped to popup colour. Triggers absent here get DEFAULT_WARNING_COLOR from
     * getWarningColor.
     */
    private static final Map<String, Integer> warningColors = new LinkedHashMap<>();
    /** The colours the built-in warning rules start with. */
    private static final Map<String, Integer> DEFAULT_WARNING_COLORS = new LinkedHashMap<>();
    private static double warningSize = 4.0;
    private static String warningPreview = "SNEAK";

    /**
     * In-game names, trimmed, with empty entries dropped by load and setAssistedPlayers.
     */
    private static final List<String> assistedPlayers = new ArrayList<>();
    private static boolean showOthersTwinclaw = false;

    /**
     * Empty, so the reverse lookup in load and the defaults in setTextReplacementKeys find nothing
     * and fall through to the raw key or an empty string.
     */
    private static final Map<String, String> DEFAULT_TEXT_REPLACEMENTS = Map.of();
    /**
     * Substring to replacement, applied to a popup's display text by applyTextReplacement. It is
     * seeded from the non-boss warning rules and kept in step with them by
     * syncTextReplacementsFromWarningRules.
     */
    private static final Map<String, String> textReplacements = new LinkedHashMap<>();

    /**
     * The TWINCLAW crit trigger spelling that normalizeTwinclawCritKey rewrites to
     * TWINCLAW_CRIT_KEY wherever it appears in rules, colours or lookups.
     */
    private static final String TWINCLAW_CRIT_KEY_LEGACY = "TWINCLAW <=0.8s";
    private static final String TWINCLAW_CRIT_KEY = "TWINCLAW <0.8s";
    /**
     * A crit display that normalizeTwinclawCritDisplay replaces with
     * TWINCLAW_CRIT_DEFAULT_DISPLAY, together with either trigger spelling used as a display.
     */
    private static final String TWINCLAW_CRIT_DISPLAY_LEGACY_WASH = "WASH YO FACE";
    private static final String TWINCLAW_CRIT_DEFAULT_DISPLAY = "SPLASH YO FACE";

    /**
     * Seven built-in rules. Map.of defines no iteration order, so the order in which these enter
     * warningRules and textReplacements is not fixed, and neither is the order checkWarnings tries
     * them.
     */
    private static final Map<String, String> DEFAULT_WARNING_RULES = Map.of(
            "Click up", "Click up",
            "Click down", "Click down",
            "Sneak", "Sneak",
            "Jump", "Jump",
            "TWINCLAW", "TWINCLAW",
            TWINCLAW_CRIT_KEY, TWINCLAW_CRIT_DEFAULT_DISPLAY,
            "Mania Over", "Mania Over"
    );
    static {
        // Fills the live rules before any load, so the defaults are in force even if no config
        // file is ever read.
        warningRules.putAll(DEFAULT_WARNING_RULES);
        DEFAULT_WARNING_COLORS.put("Click up", 0xFFFF00F4);
        DEFAULT_WARNING_COLORS.put("Click down", 0xFF000FFF);
        DEFAULT_WARNING_COLORS.put("Sneak", 0xFF00FFFB);
        DEFAULT_WARNING_COLORS.put("Jump", 0xFFECFF00);
        DEFAULT_WARNING_COLORS.put("TWINCLAW", 0xFFFF1E4D);
        DEFAULT_WARNING_COLORS.put(TWINCLAW_CRIT_KEY, 0xFF32B4BA);
        DEFAULT_WARNING_COLORS.put("Mania Over", 0xFFFF0000);
        // Copied rather than shared, so DEFAULT_WARNING_COLORS stays untouched as the reference
        // for getDefaultWarningColor while warningColors is edited or cleared.
        warningColors.putAll(DEFAULT_WARNING_COLORS);

        // Seeds an identity replacement for each non-boss rule: Click up, Click down, Sneak and
        // Jump. The two TWINCLAW rules and Mania Over are left out, the same split
        // isBuiltInBossWarning makes.
        for (Map.Entry<String, String> rule : DEFAULT_WARNING_RULES.entrySet()) {
            if (!rule.getKey().toLowerCase().contains("twinclaw") && !rule.getKey().equalsIgnoreCase("Mania Over")) {
                textReplacements.put(rule.getKey(), rule.getValue());
            }
        }
        // Static initialisation runs in textual order, and every list this call touches is
        // declared above the block, so they already exist here.
        rebuildMatchCaches();
    }

    /**
     * Master switch for the three ichor sub-flags below. applyIchorHelper always sets them to its
     * value, and their getters report this flag.
     */
    private static boolean ichorHelper = true;
    private static boolean ichorEsp = true;
    private static boolean ichorTracer = true;
    private static boolean ichorTimer = true;
    private static double ichorHudX = 0.5;
    private static double ichorHudY = 0.18;
    /**
     * Case-insensitive substring that isIchorName looks for. An empty or null value leaves only
     * bare timer names such as 12.5s counted as ichor.
     */
    private static String ichorMatch = "ichor";

    public static final int DEFAULT_ICHOR_ESP_COLOR = 0xFFAA0000;
    private static int ichorEspColor = DEFAULT_ICHOR_ESP_COLOR;
    private static boolean killerSpringHelper = true;
    private static boolean killerSpringEsp = true;
    private static boolean killerSpringTracer = true;
    private static boolean killerSpringTimer = true;
    private static double killerSpringHudX = 0.5;
    private static double killerSpringHudY = 0.30;

    public static final int DEFAULT_KILLER_SPRING_ESP_COLOR = 0xFF00FF00;
    private static int killerSpringEspColor = DEFAULT_KILLER_SPRING_ESP_COLOR;
    private static boolean spectralHelper = true;
    private static boolean spectralEsp = true;
    private static boolean spectralTracer = true;

    public static final int DEFAULT_SPECTRAL_ESP_COLOR = 0xFF555555;
    private static int spectralEspColor = DEFAULT_SPECTRAL_ESP_COLOR;
    private static boolean effigyEnabled = true;
    private static boolean riftTimeReminder = true;
    private static boolean slayerTimersEnabled = true;
    /**
     * Personal best in milliseconds, where -1 means none is recorded yet; offerSlayerKillPb
     * replaces it only with a strictly smaller time.
     */
    private static long slayerKillPbMs = -1L;
    private static long slayerQuestPbMs = -1L;
    public static final int DEFAULT_PERF_HUD_COLOR = 0xFFB0403C;
    private static boolean perfHudEnabled = false;

    private static int perfHudColor = DEFAULT_PERF_HUD_COLOR;
    private static double perfHudScale = 1.0;
    private static double perfHudX = 0.02;
    private static double perfHudY = 0.02;
    private static boolean autoPauseEsp = false;
    private static String effigyOrder = "";
    /**
     * Runtime-only flag, never saved. The volatile modifier makes a write from one thread visible
     * to reads on another.
     */
    private static volatile boolean espAutoPaused = false;
    private static double selfPlayerScale = 1.0;
    private static double otherPlayerScale = 1.0;
    private static boolean skipFaceView = false;
    private static boolean thirdPersonCrosshair = false;

    public static final int DEFAULT_CROSSHAIR_COLOR = 0xFFFFFFFF;
    /**
     * Stored as the style id string; every path that sets it passes through CrosshairStyle.fromId
     * or an enum value, so it always holds a known id.
     */
    private static String crosshairStyle = CrosshairStyle.CROSS.getId();
    private static boolean customCrosshair = false;
    private static int crosshairColor = DEFAULT_CROSSHAIR_COLOR;
    private static boolean crosshairChroma = false;
    private static double crosshairScale = 1.0;
    private static boolean chatCtrlClickCopy = false;
    private static boolean chatStacking = false;
    private static boolean hideStashMessages = false;
    private static final List<String> hiddenChatMessages = new ArrayList<>();
    private static boolean persistentChatHistory = false;
    private static boolean partyInviteCommands = false;
    private static boolean partyChatCommands = false;
    private static boolean partyFunCommands = false;
    /**
     * Lowercase party command ids the user switched off. A set, so disabling the same id twice
     * stores it once.
     */
    private static final LinkedHashSet<String> partyCmdDisabled = new LinkedHashSet<>();
    /**
     * Kept as a raw string, because load stores whatever the file holds; getMobEspMode turns
     * unknown text into BOX when it is read.
     */
    private static String mobEspMode = MobEspMode.BOX.getId();
    private static double espBoxYOffset = 0.0;
    private static double splatterEspYOffset = 0.0;
    private static boolean itemRarityOutline = false;
    private static boolean ahLowestBin = false;
    private static boolean scrollableTooltips = true;
    private static boolean tradeValueOverlay = false;
    /**
     * Current hotkeys. Loaders and setters store copies of entries, and getCommandHotkeys hands
     * out copies too.
     */
    private static final List<CommandHotkeyEntry> commandHotkeys = new ArrayList<>();
    /**
     * Raised each time the hotkey list is replaced by load or setCommandHotkeys, so a reader can
     * compare generations to notice a new list without comparing entries.
     */
    private static int commandHotkeyGeneration = 0;

    /**
     * Captures the numeric part of a seconds timer: in "Sneak 1.4s", group 1 is 1.4. Integer forms
     * like 2s and forms like 3.s also match.
     */
    private static final java.util.regex.Pattern WARNING_TIMER_PATTERN =
            java.util.regex.Pattern.compile("(\\d+\\.?\\d*)s");
    public static final float DROPPED_ITEM_SCALE = 1.5f;
    private static boolean clearOverlays = false;
    private static boolean particlesOnlyHearts = false;
    private static boolean fullbright = false;
    private static boolean showQolTab = false;
    private static String guiStyle = GuiStyle.VAMP.getId();
    public static final int DEFAULT_WARNING_COLOR = 0xFFFF5555;

    /**
     * Entity UUID mapped to the System.currentTimeMillis value of the last hit recorded by
     * markHit.
     */
    private static final Map<UUID, Long> recentlyHit = new LinkedHashMap<>();
    /**
     * Remembers the last non-empty name seen per entity, so lookups still work once the name is no
     * longer attached. The map uses insertion order, so once it passes 2000 entries the entry
     * inserted earliest is evicted, and putting a new name for a known UUID does not move it.
     */
    private static final Map<UUID, String> entityNameCache = new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, String> eldest) {
            // Evaluated after each put: the 2001st distinct UUID pushes out the oldest one.
            return size() > 2000;
        }
    };

    private NametagEspConfig() {}

    public static void load() {
        // With no file yet, the current in-memory defaults are written out and nothing is read.
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }

        boolean migratedTwinclawCrit = false;
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            JsonElement element = JsonParser.parseReader(reader);
            // A document that is not a JSON object leaves every field as it is and returns before
            // the cache rebuild and the crit save at the end.
            if (element == null || !element.isJsonObject()) {
                return;
            }
            JsonObject obj = element.getAsJsonObject();
            // Each key is read only when present, so anything the file omits keeps its current
            // value. A value of the wrong JSON type throws into the catch below, and every key
            // after it stays unread.
            if (obj.has("enabled")) enabled = obj.get("enabled").getAsBoolean();
            if (obj.has("useContains")) useContains = obj.get("useContains").getAsBoolean();
            if (obj.has("hideServerNametags")) hideServerNametags = obj.get("hideServerNametags").getAsBoolean();
            if (obj.has("excludePlayers")) excludePlayers = obj.get("excludePlayers").getAsBoolean();
            if (obj.has("onlyPlayers")) onlyPlayers = obj.get("onlyPlayers").getAsBoolean();
            if (obj.has("autoLink")) autoLink = obj.get("autoLink").getAsBoolean();
            if (obj.has("hitReveal")) hitReveal = obj.get("hitReveal").getAsBoolean();
            if (obj.has("hitRevealCooldown")) hitRevealCooldown = obj.get("hitRevealCooldown").getAsDouble();
            // The list is replaced only when the key exists; entries are trimmed and blanks
            // dropped, and the lowercase cache is rebuilt after the try block.
            if (obj.has("hideIfContains")) {
                hideIfContains.clear();
                JsonArray arr = obj.getAsJsonArray("hideIfContains");
                for (JsonElement elem : arr) {
                    String text = elem.getAsString().trim();
                    if (!text.isEmpty()) hideIfContains.add(text);
                }
            }

            if (obj.has("warningsEnabled")) warningsEnabled = obj.get("warningsEnabled").getAsBoolean();
            if (obj.has("assistedPlayers")) {
                assistedPlayers.clear();
                JsonArray arr = obj.getAsJsonArray("assistedPlayers");
                for (JsonElement elem : arr) {
                    String ign = elem.getAsString().trim();
                    if (!ign.isEmpty()) assistedPlayers.add(ign);
                }
            }
            showOthersTwinclaw = false;
            // Rules are rebuilt from the built-in seven first, so those triggers are present after
            // every load even if the file lacks them; file entries then replace their displays or
            // add new triggers.
            if (obj.has("warningRules")) {
                warningRules.clear();
                warningRules.putAll(DEFAULT_WARNING_RULES);
                JsonElement rulesElem = obj.get("warningRules");
                if (rulesElem.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : rulesElem.getAsJsonObject().entrySet()) {
                        String rawTrigger = entry.getKey().trim();
                        // Both trigger and display are normalised. Any change, such as the
                        // TWINCLAW_CRIT_KEY_LEGACY trigger or an older crit display, sets
                        // migratedTwinclawCrit so the file is rewritten once load finishes.
                        String trigger = normalizeTwinclawCritKey(rawTrigger);
                        String display = normalizeTwinclawCritDisplay(entry.getValue().getAsString());
                        if (!rawTrigger.equals(trigger) || !display.equals(entry.getValue().getAsString())) {
                            migratedTwinclawCrit = true;
                        }
                        // A trigger that is empty after trimming is skipped, since an empty
                        // trigger would be found in every name by checkWarnings.
                        if (!trigger.isEmpty()) warningRules.put(trigger, display);
                    }
                }
                // Runs the same crit clean-up that getWarningRules uses over the merged map; its
                // result is OR-ed in so any change it makes also triggers the final save.
                migratedTwinclawCrit |= migrateLegacyTwinclawCritRules();
            }

            // Unlike rules, colours are cleared without re-adding the built-in ones. A trigger the
            // file leaves out then gets DEFAULT_WARNING_COLOR from getWarningColor, not its
            // DEFAULT_WARNING_COLORS entry.
            if (obj.has("warningColors")) {
                warningColors.clear();
                JsonElement colorsElem = obj.get("warningColors");
                if (colorsElem.isJsonObject()) {
                    // Reverse map from display text to trigger, used to file a colour saved under
                    // a display name back under its trigger. With DEFAULT_TEXT_REPLACEMENTS empty
                    // it stays empty and every key maps to itself.
                    Map<String, String> displayToTrigger = new LinkedHashMap<>();
                    for (Map.Entry<String, String> e : DEFAULT_TEXT_REPLACEMENTS.entrySet()) {
                        displayToTrigger.put(e.getValue(), e.getKey());
                    }
                    for (Map.Entry<String, JsonElement> entry : colorsElem.getAsJsonObject().entrySet()) {
                        String key = entry.getKey();
                        // A colour that is not a readable int becomes DEFAULT_WARNING_COLOR
                        // instead of aborting the whole load.
                        int color = DEFAULT_WARNING_COLOR;
                        try { color = entry.getValue().getAsInt(); } catch (Exception ignored) {}
                        String trigger = displayToTrigger.getOrDefault(key, key);
                        // Folds any casing, such as MANIA OVER, onto the exact built-in key so
                        // getWarningColor finds it with a direct lookup.
                        if (trigger.equalsIgnoreCase("Mania Over")) trigger = "Mania Over";
                        String normalized = normalizeTwinclawCritKey(trigger);
                        if (!normalized.equals(trigger)) {
                            migratedTwinclawCrit = true;
                        }
                        trigger = normalized;
                        warningColors.put(trigger, color);
                    }
                }
                // Moves a colour still stored under TWINCLAW_CRIT_KEY_LEGACY to the current key
                // when that key has none.
                migratedTwinclawCrit |= migrateLegacyTwinclawCritColors();
            }
            if (obj.has("warningSize")) warningSize = obj.get("warningSize").getAsDouble();
            if (obj.has("warningPreview")) warningPreview = obj.get("warningPreview").getAsString();

            // Replacements are taken as written, only trimming the key. The sync call below then
            // overrides entries that share a trigger with a warning rule.
            if (obj.has("textReplacements")) {
                textReplacements.clear();
                JsonElement repElem = obj.get("textReplacements");
                if (repElem.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : repElem.getAsJsonObject().entrySet()) {
                        String trigger = entry.getKey().trim();
                        String replacement = entry.getValue().getAsString();
                        if (!trigger.isEmpty()) textReplacements.put(trigger, replacement);
                    }
                }
            }
            // Runs even when the file has no textReplacements. Each non-boss warning rule
            // overwrites the replacement with the same trigger, so a rule display wins over a
            // saved replacement: rule Sneak to SNEAK plus replacement Sneak to hide leaves Sneak
            // to SNEAK.
            syncTextReplacementsFromWarningRules();

            if (obj.has("ichorEsp")) ichorEsp = obj.get("ichorEsp").getAsBoolean();
            if (obj.has("ichorTracer")) ichorTracer = obj.get("ichorTracer").getAsBoolean();
            if (obj.has("ichorTimer")) ichorTimer = obj.get("ichorTimer").getAsBoolean();
            // A stored helper flag wins. Without one, the helper is on if any sub-flag is on.
            // applyIchorHelper then sets all three sub-flags to the helper value, so sub-flags
            // read from the file are overwritten: esp true, tracer false, timer false and no
            // helper key end with everything true.
            if (obj.has("ichorHelper")) {
                ichorHelper = obj.get("ichorHelper").getAsBoolean();
            } else {
                ichorHelper = ichorEsp || ichorTracer || ichorTimer;
            }
            applyIchorHelper(ichorHelper);
            if (obj.has("ichorHudX")) ichorHudX = obj.get("ichorHudX").getAsDouble();
            if (obj.has("ichorHudY")) ichorHudY = obj.get("ichorHudY").getAsDouble();
            if (obj.has("ichorEspColor")) ichorEspColor = obj.get("ichorEspColor").getAsInt();
            if (obj.has("ichorMatch")) ichorMatch = obj.get("ichorMatch").getAsString();

            if (obj.has("killerSpringEsp")) killerSpringEsp = obj.get("killerSpringEsp").getAsBoolean();
            if (obj.has("killerSpringTracer")) killerSpringTracer = obj.get("killerSpringTracer").getAsBoolean();
            if (obj.has("killerSpringTimer")) killerSpringTimer = obj.get("killerSpringTimer").getAsBoolean();
            // Same rule as the ichor helper: a stored flag wins, otherwise any enabled sub-flag
            // turns the helper on, and applyKillerSpringHelper then aligns all three sub-flags.
            if (obj.has("killerSpringHelper")) {
                killerSpringHelper = obj.get("killerSpringHelper").getAsBoolean();
            } else {
                killerSpringHelper = killerSpringEsp || killerSpringTracer || killerSpringTimer;
            }
            applyKillerSpringHelper(killerSpringHelper);
            if (obj.has("killerSpringHudX")) killerSpringHudX = obj.get("killerSpringHudX").getAsDouble();
            if (obj.has("killerSpringHudY")) killerSpringHudY = obj.get("killerSpringHudY").getAsDouble();
            if (obj.has("killerSpringEspColor")) killerSpringEspColor = obj.get("killerSpringEspColor").getAsInt();
            if (obj.has("spectralEsp")) spectralEsp = obj.get("spectralEsp").getAsBoolean();
            if (obj.has("spectralTracer")) spectralTracer = obj.get("spectralTracer").getAsBoolean();
            // Spectral has only two sub-flags; the helper is derived and applied the same way as
            // the other two helpers.
            if (obj.has("spectralHelper")) {
                spectralHelper = obj.get("spectralHelper").getAsBoolean();
            } else {
                spectralHelper = spectralEsp || spectralTracer;
            }
            applySpectralHelper(spectralHelper);
            if (obj.has("spectralEspColor")) spectralEspColor = obj.get("spectralEspColor").getAsInt();
            if (obj.has("effigyEnabled")) effigyEnabled = obj.get("effigyEnabled").getAsBoolean();
            if (obj.has("riftTimeReminder")) riftTimeReminder = obj.get("riftTimeReminder").getAsBoolean();
            if (obj.has("slayerTimersEnabled")) slayerTimersEnabled = obj.get("slayerTimersEnabled").getAsBoolean();
            if (obj.has("slayerKillPbMs")) slayerKillPbMs = obj.get("slayerKillPbMs").getAsLong();
            if (obj.has("slayerQuestPbMs")) slayerQuestPbMs = obj.get("slayerQuestPbMs").getAsLong();
            if (obj.has("autoPauseEsp")) autoPauseEsp = obj.get("autoPauseEsp").getAsBoolean();

            effigyOrder = "";
            if (obj.has("selfPlayerScale")) selfPlayerScale = obj.get("selfPlayerScale").getAsDouble();
            if (obj.has("otherPlayerScale")) otherPlayerScale = obj.get("otherPlayerScale").getAsDouble();
            if (obj.has("skipFaceView")) skipFaceView = obj.get("skipFaceView").getAsBoolean();
            if (obj.has("thirdPersonCrosshair")) thirdPersonCrosshair = obj.get("thirdPersonCrosshair").getAsBoolean();
            // fromId maps aliases and unknown ids to a known style before the id is stored: "ring"
            // is stored as "circle", and any unrecognised text as "cross".
            if (obj.has("crosshairStyle")) {
                crosshairStyle = CrosshairStyle.fromId(obj.get("crosshairStyle").getAsString()).getId();
            }
            if (obj.has("customCrosshair")) customCrosshair = obj.get("customCrosshair").getAsBoolean();
            if (obj.has("crosshairColor")) crosshairColor = obj.get("crosshairColor").getAsInt();
            if (obj.has("crosshairChroma")) crosshairChroma = obj.get("crosshairChroma").getAsBoolean();
            // Clamped to between 0.25 and 3.0: a stored 5.0 loads as 3.0 and a stored 0.1 as 0.25.
            if (obj.has("crosshairScale")) crosshairScale = Math.max(0.25, Math.min(3.0, obj.get("crosshairScale").getAsDouble()));

            if (obj.has("perfHudEnabled")) perfHudEnabled = obj.get("perfHudEnabled").getAsBoolean();
            if (obj.has("perfHudColor")) perfHudColor = obj.get("perfHudColor").getAsInt();
            // Clamped to between 0.5 and 3.0, the same range setPerfHudScale enforces.
            if (obj.has("perfHudScale")) perfHudScale = Math.max(0.5, Math.min(3.0, obj.get("perfHudScale").getAsDouble()));
            // Clamped to between 0 and 1, so the position stays a fraction of the screen size:
            // -0.2 loads as 0 and 1.4 as 1.
            if (obj.has("perfHudX")) { double v = obj.get("perfHudX").getAsDouble(); perfHudX = v < 0 ? 0 : (v > 1 ? 1 : v); }
            if (obj.has("perfHudY")) { double v = obj.get("perfHudY").getAsDouble(); perfHudY = v < 0 ? 0 : (v > 1 ? 1 : v); }

            if (obj.has("chatCtrlClickCopy")) chatCtrlClickCopy = obj.get("chatCtrlClickCopy").getAsBoolean();
            if (obj.has("chatStacking")) chatStacking = obj.get("chatStacking").getAsBoolean();
            if (obj.has("hideStashMessages")) hideStashMessages = obj.get("hideStashMessages").getAsBoolean();
            // Each entry is turned into its ChatTextPatterns.stackKey form; empty keys are
            // skipped, and duplicates are dropped only when they are exactly equal, including
            // case.
            if (obj.has("hiddenChatMessages")) {
                hiddenChatMessages.clear();
                JsonArray arr = obj.getAsJsonArray("hiddenChatMessages");
                for (JsonElement elem : arr) {
                    String pattern = ChatTextPatterns.stackKey(elem.getAsString());
                    if (!pattern.isEmpty() && !hiddenChatMessages.contains(pattern)) hiddenChatMessages.add(pattern);
                }
            }
            if (obj.has("persistentChatHistory")) persistentChatHistory = obj.get("persistentChatHistory").getAsBoolean();
            if (obj.has("partyInviteCommands")) partyInviteCommands = obj.get("partyInviteCommands").getAsBoolean();
            if (obj.has("partyChatCommands")) partyChatCommands = obj.get("partyChatCommands").getAsBoolean();
            if (obj.has("partyFunCommands")) partyFunCommands = obj.get("partyFunCommands").getAsBoolean();
            // Ids are trimmed and lowercased, and "wt" is stored as "w", the id listed in
            // PARTY_UTIL_CMD_IDS: " WT " in the file disables "w".
            if (obj.has("partyCmdDisabled")) {
                partyCmdDisabled.clear();
                for (JsonElement elem : obj.getAsJsonArray("partyCmdDisabled")) {
                    String id = elem.getAsString().trim().toLowerCase();
                    if (!id.isEmpty()) {
                        if ("wt".equals(id)) id = "w";
                        partyCmdDisabled.add(id);
                    }
                }
            }
            // Kept verbatim; getMobEspMode maps anything unknown to BOX when it is read.
            if (obj.has("mobEspMode")) mobEspMode = obj.get("mobEspMode").getAsString();
            // Both offsets go through the same clamp to between -3 and 3.
            if (obj.has("espBoxYOffset")) espBoxYOffset = clampEspBoxYOffset(obj.get("espBoxYOffset").getAsDouble());
            if (obj.has("splatterEspYOffset")) splatterEspYOffset = clampEspBoxYOffset(obj.get("splatterEspYOffset").getAsDouble());
            if (obj.has("itemRarityOutline")) itemRarityOutline = obj.get("itemRarityOutline").getAsBoolean();
            if (obj.has("ahLowestBin")) ahLowestBin = obj.get("ahLowestBin").getAsBoolean();
            if (obj.has("scrollableTooltips")) scrollableTooltips = obj.get("scrollableTooltips").getAsBoolean();
            if (obj.has("tradeValueOverlay")) tradeValueOverlay = obj.get("tradeValueOverlay").getAsBoolean();
            // Cleared whether or not either hotkey key exists, so a file with neither key loads
            // with no hotkeys.
            commandHotkeys.clear();
            if (obj.has("commandHotkeys")) {
                // Gson maps the array straight onto CommandHotkeyEntry; null elements are skipped
                // and each entry is stored as a copy, so nothing shares the parsed objects.
                CommandHotkeyEntry[] arr = GSON.fromJson(
                    obj.get("commandHotkeys"),
                    CommandHotkeyEntry[].class
                );
                if (arr != null) {
                    for (CommandHotkeyEntry e : arr) {
                        if (e != null) commandHotkeys.add(e.copy());
                    }
                }
            } else if (obj.has("commandHotkeyCommands")) {
                int i = 1;
                for (JsonElement elem : obj.getAsJsonArray("commandHotkeyCommands")) {
                    String cmd = elem.getAsString() == null ? "" : elem.getAsString().trim();
                    if (cmd.isEmpty()) { i++; continue; }
                    commandHotkeys.add(new CommandHotkeyEntry("Hotkey " + i, "", true, cmd));
                    i++;
                }
            }
            // Bumped on every load, even when the hotkeys did not change, so anything comparing
            // generations treats a reload as a new list.
            commandHotkeyGeneration++;

            // clearOverlays wins when present. Otherwise it turns on if any of the seven separate
            // clear flags in the file is true, and stays at its current value if none is.
            if (obj.has("clearOverlays")) {
                clearOverlays = obj.get("clearOverlays").getAsBoolean();
            } else {
                boolean migrated = false;
                if (obj.has("clearNausea")) migrated |= obj.get("clearNausea").getAsBoolean();
                if (obj.has("clearBlindness")) migrated |= obj.get("clearBlindness").getAsBoolean();
                if (obj.has("clearDarkness")) migrated |= obj.get("clearDarkness").getAsBoolean();
                if (obj.has("clearPumpkin")) migrated |= obj.get("clearPumpkin").getAsBoolean();
                if (obj.has("clearPortal")) migrated |= obj.get("clearPortal").getAsBoolean();
                if (obj.has("clearFire")) migrated |= obj.get("clearFire").getAsBoolean();
                if (obj.has("clearUnderwater")) migrated |= obj.get("clearUnderwater").getAsBoolean();
                if (migrated) clearOverlays = true;
            }
            if (obj.has("particlesOnlyHearts")) particlesOnlyHearts = obj.get("particlesOnlyHearts").getAsBoolean();
            // fullbright wins when present. Otherwise a brightness value above 1.0 turns it on:
            // 1.5 gives true, while 1.0 gives false.
            if (obj.has("fullbright")) {
                fullbright = obj.get("fullbright").getAsBoolean();
            } else if (obj.has("brightness")) {
                fullbright = obj.get("brightness").getAsDouble() > 1.0;
            }
            if (obj.has("showQolTab")) showQolTab = obj.get("showQolTab").getAsBoolean();
            // Only simple, plain or simplified, in any case, select SIMPLIFIED; anything else,
            // including the stored vamp_v2 id, resolves to VAMP.
            if (obj.has("guiStyle")) {
                guiStyle = GuiStyle.fromId(obj.get("guiStyle").getAsString()).getId();
            }

            // Only the upper cap of 128 applies here, with no lower bound, unlike
            // setRenderDistance: a stored 8 loads as 8.
            if (obj.has("renderDistance")) renderDistance = Math.min(obj.get("renderDistance").getAsDouble(), 128.0);
            // Keys are normalised, so "  Foo   Bar " becomes "Foo Bar", and keys that normalise to
            // the same text collapse into one with the last colour. The object form carries a
            // colour per name; the array form gives every name DEFAULT_COLOR.
            if (obj.has("nametags")) {
                nametags.clear();
                JsonElement tagsElem = obj.get("nametags");
                if (tagsElem.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : tagsElem.getAsJsonObject().entrySet()) {
                        String normalized = normalize(entry.getKey());
                        if (!normalized.isEmpty()) {
                            int color = DEFAULT_COLOR;
                            try { color = entry.getValue().getAsInt(); } catch (Exception ignored) {}
                            nametags.put(normalized, color);
                        }
                    }
                } else if (tagsElem.isJsonArray()) {
                    for (JsonElement e : tagsElem.getAsJsonArray()) {
                        String normalized = normalize(e.getAsString());
                        if (!normalized.isEmpty()) nametags.put(normalized, DEFAULT_COLOR);
                    }
                }
            }
            // Type ids are trimmed only, and they must match getEntityTypeId output exactly, such
            // as minecraft:zombie, to take effect.
            if (obj.has("entityTypes")) {
                entityTypes.clear();
                JsonElement typesElem = obj.get("entityTypes");
                if (typesElem.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : typesElem.getAsJsonObject().entrySet()) {
                        String typeId = entry.getKey().trim();
                        if (!typeId.isEmpty()) {
                            int color = DEFAULT_COLOR;
                            try { color = entry.getValue().getAsInt(); } catch (Exception ignored) {}
                            entityTypes.put(typeId, color);
                        }
                    }
                }
            }
            // Labels are stored without checking that the type is also in entityTypes.
            if (obj.has("entityTypeLabels")) {
                entityTypeLabels.clear();
                JsonElement labelsElem = obj.get("entityTypeLabels");
                if (labelsElem.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : labelsElem.getAsJsonObject().entrySet()) {
                        String typeId = entry.getKey().trim();
                        String label = entry.getValue().getAsString();
                        if (!typeId.isEmpty()) entityTypeLabels.put(typeId, label);
                    }
                }
            }
            // Keys are trimmed and kept in file order, which is the order getColorRuleMatch tries
            // them once the caches are rebuilt below.
            if (obj.has("colorRules")) {
                colorRules.clear();
                JsonElement rulesElem = obj.get("colorRules");
                if (rulesElem.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : rulesElem.getAsJsonObject().entrySet()) {
                        String text = entry.getKey().trim();
                        if (!text.isEmpty()) {
                            int color = DEFAULT_COLOR;
                            try { color = entry.getValue().getAsInt(); } catch (Exception ignored) {}
                            colorRules.put(text, color);
                        }
                    }
                }
            }

        } catch (Exception exception) {
            // Failures are logged and swallowed. Fields applied before the error keep their new
            // values and the rest keep their old ones, so a partly read file leaves mixed state.
            NametagEspMod.LOGGER.error("Failed to load RiftThraller config", exception);
        }
        // Runs after both a full and a failed parse, so the lowercase caches always reflect
        // whatever hideIfContains and colorRules ended up holding.
        rebuildMatchCaches();
        // Rewrites the file only when a crit key, display or colour was changed, so an unchanged
        // file is not written on every start.
        if (migratedTwinclawCrit) {
            save();
        }
    }

    /**
     * Only the exact TWINCLAW_CRIT_KEY_LEGACY text is rewritten, to TWINCLAW_CRIT_KEY; every other
     * trigger, including null, comes back unchanged.
     */
    private static String normalizeTwinclawCritKey(String trigger) {
        return TWINCLAW_CRIT_KEY_LEGACY.equals(trigger) ? TWINCLAW_CRIT_KEY : trigger;
    }

    /**
     * Either trigger spelling or the older wash display used as a display becomes
     * TWINCLAW_CRIT_DEFAULT_DISPLAY; any text the user chose is kept.
     */
    private static String normalizeTwinclawCritDisplay(String display) {
        if (TWINCLAW_CRIT_KEY_LEGACY.equals(display)
                || TWINCLAW_CRIT_KEY.equals(display)
                || TWINCLAW_CRIT_DISPLAY_LEGACY_WASH.equals(display)) {
            return TWINCLAW_CRIT_DEFAULT_DISPLAY;
        }
        return display;
    }

    /**
     * Returns true if it changed warningRules. It never saves, so callers that need the result on
     * disk, such as load, must act on the return value.
     */
    private static boolean migrateLegacyTwinclawCritRules() {
        boolean changed = false;
        // The entry under the TWINCLAW_CRIT_KEY_LEGACY trigger is removed, and its normalised
        // display moves to TWINCLAW_CRIT_KEY only if that key is missing or holds a placeholder
        // display. A custom display already under the current key is kept and the old one is
        // dropped.
        if (warningRules.containsKey(TWINCLAW_CRIT_KEY_LEGACY)) {
            String display = normalizeTwinclawCritDisplay(warningRules.remove(TWINCLAW_CRIT_KEY_LEGACY));
            if (!warningRules.containsKey(TWINCLAW_CRIT_KEY)
                    || TWINCLAW_CRIT_KEY.equals(warningRules.get(TWINCLAW_CRIT_KEY))
                    || TWINCLAW_CRIT_KEY_LEGACY.equals(warningRules.get(TWINCLAW_CRIT_KEY))
                    || TWINCLAW_CRIT_DISPLAY_LEGACY_WASH.equals(warningRules.get(TWINCLAW_CRIT_KEY))) {
                warningRules.put(TWINCLAW_CRIT_KEY, display);
            }
            changed = true;
        }
        // Second pass: a crit display that is still a trigger spelling or the wash text is reset
        // to TWINCLAW_CRIT_DEFAULT_DISPLAY.
        String current = warningRules.get(TWINCLAW_CRIT_KEY);
        if (TWINCLAW_CRIT_KEY_LEGACY.equals(current)
                || TWINCLAW_CRIT_KEY.equals(current)
                || TWINCLAW_CRIT_DISPLAY_LEGACY_WASH.equals(current)) {
            warningRules.put(TWINCLAW_CRIT_KEY, TWINCLAW_CRIT_DEFAULT_DISPLAY);
            changed = true;
        }
        return changed;
    }

    /**
     * The entry under TWINCLAW_CRIT_KEY_LEGACY is always removed. Its colour is copied only when
     * the current key has none, so an existing colour on TWINCLAW_CRIT_KEY wins.
     */
    private static boolean migrateLegacyTwinclawCritColors() {
        if (!warningColors.containsKey(TWINCLAW_CRIT_KEY_LEGACY)) {
            return false;
        }
        Integer color = warningColors.remove(TWINCLAW_CRIT_KEY_LEGACY);
        if (color != null && !warningColors.containsKey(TWINCLAW_CRIT_KEY)) {
            warningColors.put(TWINCLAW_CRIT_KEY, color);
        }
        return true;
    }

    /**
     * Rebuilds the lowercase lookup lists from hideIfContains and colorRules. Any change to either
     * source must be followed by this call, or isExcludedByName and getColorRuleMatch keep
     * matching against the old lists.
     */
    private static void rebuildMatchCaches() {
        hideIfContainsLower.clear();
        for (String pattern : hideIfContains) {
            hideIfContainsLower.add(pattern.toLowerCase());
        }
        colorRuleKeysLower.clear();
        colorRuleValuesCached.clear();
        for (Map.Entry<String, Integer> entry : colorRules.entrySet()) {
            colorRuleKeysLower.add(entry.getKey().toLowerCase());
            colorRuleValuesCached.add(entry.getValue());
        }
    }

    /**
     * Saves first so the bytes match the in-memory state. Returns an empty array if the file is
     * still missing afterwards, and null on a read error, which restoreUndoSnapshot treats as
     * nothing to restore.
     */
    public static byte[] createUndoSnapshot() {
        save();
        try {
            if (!Files.exists(CONFIG_PATH)) {
                return new byte[0];
            }
            return Files.readAllBytes(CONFIG_PATH);
        } catch (IOException exception) {
            NametagEspMod.LOGGER.error("Failed to snapshot RiftThraller config", exception);
            return null;
        }
    }

    /**
     * Writes the bytes back over the config file and reloads them, so the in-memory fields follow
     * the snapshot; a write failure is logged and the current state stays in force.
     */
    public static void restoreUndoSnapshot(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.write(CONFIG_PATH, data);
            // load reads only the keys the snapshot contains, so fields the snapshot omits keep
            // their present values.
            load();
        } catch (IOException exception) {
            NametagEspMod.LOGGER.error("Failed to restore RiftThraller config snapshot", exception);
        }
    }
    /**
     * Copies every persisted static into a fresh ConfigData and writes it whole, so any setter's
     * save also persists changes that other setters made without saving.
     */
    public static void save() {
        ConfigData data = new ConfigData();
        data.enabled = enabled;
        data.useContains = useContains;
        data.hideServerNametags = hideServerNametags;
        data.excludePlayers = excludePlayers;
        data.onlyPlayers = onlyPlayers;
        data.autoLink = autoLink;
        data.hitReveal = hitReveal;
        data.hitRevealCooldown = hitRevealCooldown;
        // Collections are copied, so Gson serialises a snapshot of the state rather than the live
        // containers.
        data.hideIfContains = new ArrayList<>(hideIfContains);
        data.renderDistance = renderDistance;
        data.nametags = new LinkedHashMap<>(nametags);
        data.entityTypes = new LinkedHashMap<>(entityTypes);
        data.entityTypeLabels = new LinkedHashMap<>(entityTypeLabels);
        data.colorRules = new LinkedHashMap<>(colorRules);
        data.warningsEnabled = warningsEnabled;
        data.warningRules = new LinkedHashMap<>(warningRules);
        data.warningColors = new LinkedHashMap<>(warningColors);
        data.warningSize = warningSize;
        data.warningPreview = warningPreview;
        data.assistedPlayers = new ArrayList<>(assistedPlayers);
        data.showOthersTwinclaw = showOthersTwinclaw;
        data.textReplacements = new LinkedHashMap<>(textReplacements);
        data.ichorHelper = ichorHelper;
        data.ichorEsp = ichorEsp;
        data.ichorTracer = ichorTracer;
        data.ichorTimer = ichorTimer;
        data.ichorHudX = ichorHudX;
        data.ichorHudY = ichorHudY;
        data.ichorEspColor = ichorEspColor;
        data.ichorMatch = ichorMatch;
        data.killerSpringHelper = killerSpringHelper;
        data.killerSpringEsp = killerSpringEsp;
        data.killerSpringTracer = killerSpringTracer;
        data.killerSpringTimer = killerSpringTimer;
        data.killerSpringHudX = killerSpringHudX;
        data.killerSpringHudY = killerSpringHudY;
        data.killerSpringEspColor = killerSpringEspColor;
        data.spectralHelper = spectralHelper;
        data.spectralEsp = spectralEsp;
        data.spectralTracer = spectralTracer;
        data.spectralEspColor = spectralEspColor;
        data.effigyEnabled = effigyEnabled;
        data.riftTimeReminder = riftTimeReminder;
        data.slayerTimersEnabled = slayerTimersEnabled;
        data.slayerKillPbMs = slayerKillPbMs;
        data.slayerQuestPbMs = slayerQuestPbMs;
        data.autoPauseEsp = autoPauseEsp;
        data.effigyOrder = effigyOrder;
        data.selfPlayerScale = selfPlayerScale;
        data.otherPlayerScale = otherPlayerScale;
        data.skipFaceView = skipFaceView;
        data.thirdPersonCrosshair = thirdPersonCrosshair;
        data.crosshairStyle = crosshairStyle;
        data.customCrosshair = customCrosshair;
        data.crosshairColor = crosshairColor;
        data.crosshairChroma = crosshairChroma;
        data.crosshairScale = crosshairScale;
        data.perfHudEnabled = perfHudEnabled;
        data.perfHudColor = perfHudColor;
        data.perfHudScale = perfHudScale;
        data.perfHudX = perfHudX;
        data.perfHudY = perfHudY;
        data.chatCtrlClickCopy = chatCtrlClickCopy;
        data.chatStacking = chatStacking;
        data.hideStashMessages = hideStashMessages;
        // Each stored pattern is written in its stackKey form, and entries whose key is empty are
        // left out of the file.
        data.hiddenChatMessages = new ArrayList<>();
        for (String p : hiddenChatMessages) {
            String key = ChatTextPatterns.stackKey(p);
            if (!key.isEmpty()) data.hiddenChatMessages.add(key);
        }
        data.persistentChatHistory = persistentChatHistory;
        data.partyInviteCommands = partyInviteCommands;
        data.partyChatCommands = partyChatCommands;
        data.partyFunCommands = partyFunCommands;
        data.partyCmdDisabled = new ArrayList<>(partyCmdDisabled);
        data.mobEspMode = mobEspMode;
        data.espBoxYOffset = espBoxYOffset;
        data.splatterEspYOffset = splatterEspYOffset;
        data.itemRarityOutline = itemRarityOutline;
        data.ahLowestBin = ahLowestBin;
        data.scrollableTooltips = scrollableTooltips;
        data.tradeValueOverlay = tradeValueOverlay;
        data.commandHotkeys = new ArrayList<>();
        for (CommandHotkeyEntry e : commandHotkeys) data.commandHotkeys.add(e.copy());
        data.clearOverlays = clearOverlays;
        data.particlesOnlyHearts = particlesOnlyHearts;
        data.fullbright = fullbright;
        data.showQolTab = showQolTab;
        data.guiStyle = guiStyle;

        try {
            // Creates the config directory if needed. An IOException is logged rather than thrown,
            // so callers cannot tell the write failed and memory keeps the new values.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException exception) {
            NametagEspMod.LOGGER.error("Failed to save RiftThraller config", exception);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Also sets hideServerNametags to the same value, so turning the feature off also turns off
     * hiding of server nametags.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        hideServerNametags = value;
        save();
    }

    public static boolean isUseContains() {
        return useContains;
    }

    public static void setUseContains(boolean value) {
        useContains = value;
        save();
    }

    public static double getRenderDistance() {
        return renderDistance;
    }

    /**
     * Clamped to between 16 and 128: setRenderDistance(8) stores 16 and setRenderDistance(300)
     * stores 128.
     */
    public static void setRenderDistance(double value) {
        renderDistance = Math.max(16.0, Math.min(value, 128.0));
        save();
    }

    public static boolean addNametag(String raw) {
        return addNametag(raw, DEFAULT_COLOR);
    }

    /**
     * Returns true only when a new normalised name was added and saved. A blank name or an
     * existing key returns false and leaves that key's colour alone. The check is case-sensitive,
     * so "Foo" and "foo" can both be stored.
     */
    public static boolean addNametag(String raw, int color) {
        String normalized = normalize(raw);
        if (normalized.isEmpty()) {
            return false;
        }
        if (!nametags.containsKey(normalized)) {
            nametags.put(normalized, color);
            save();
            return true;
        }
        return false;
    }

    public static boolean removeNametag(String raw) {
        String normalized = normalize(raw);
        // The raw input is normalised first, so "  Foo  Bar" removes the key "Foo Bar".
        if (nametags.remove(normalized) != null) {
            save();
            return true;
        }
        return false;
    }

    /**
     * Immutable copy, while getNametagsMutable returns an ArrayList copy the caller may edit;
     * neither writes back to the map.
     */
    public static List<String> getNametags() {
        return List.copyOf(nametags.keySet());
    }

    public static List<String> getNametagsMutable() {
        return new ArrayList<>(nametags.keySet());
    }

    /**
     * Removal compares stored keys with list entries exactly as given, while additions are
     * normalised first. A key keeps its colour only when the list holds it in normalised form;
     * otherwise it is removed and re-added with DEFAULT_COLOR.
     */
    public static void setNametagsFromList(List<String> list) {
        nametags.keySet().removeIf(key -> !list.contains(key));
        for (String name : list) {
            String normalized = normalize(name);
            if (!normalized.isEmpty() && !nametags.containsKey(normalized)) {
                nametags.put(normalized, DEFAULT_COLOR);
            }
        }
        save();
    }

    public static int getColor(String raw) {
        // Exact lookup of the normalised name: an untracked name, or one differing only in case,
        // gets DEFAULT_COLOR.
        return nametags.getOrDefault(normalize(raw), DEFAULT_COLOR);
    }

    /**
     * Changes only names already tracked; an unknown name does nothing and does not save.
     */
    public static void setColor(String raw, int color) {
        String normalized = normalize(raw);
        if (nametags.containsKey(normalized)) {
            nametags.put(normalized, color);
            save();
        }
    }

    /**
     * Returns "" for unknown UUIDs, which callers such as isEntityExcluded and isIchor test with
     * isEmpty.
     */
    public static String getCachedEntityName(UUID uuid) {
        return entityNameCache.getOrDefault(uuid, "");
    }

    /**
     * Null UUIDs and null or empty names are ignored, so a nameless moment never erases a name
     * learned earlier.
     */
    public static void cacheEntityName(UUID uuid, String name) {
        if (uuid != null && name != null && !name.isEmpty()) {
            entityNameCache.put(uuid, name);
        }
    }

    /**
     * Keeps only UUIDs in activeUuids; an empty set clears the cache.
     */
    public static void cleanEntityNameCache(Set<UUID> activeUuids) {
        entityNameCache.keySet().removeIf(uuid -> !activeUuids.contains(uuid));
    }

    /** Returns a copy of colorRules map. */
    public static Map<String, Integer> getColorRules() {
        return new LinkedHashMap<>(colorRules);
    }

    public static boolean hasColorRules() {
        return !colorRules.isEmpty();
    }

    public static List<String> getColorRuleKeys() {
        return new ArrayList<>(colorRules.keySet());
    }

    /**
     * A null or empty text is ignored. An existing key gets its new colour while keeping its place
     * in match order; keys are not trimmed here, unlike in load.
     */
    public static void setColorRule(String text, int color) {
        if (text == null || text.isEmpty()) return;
        colorRules.put(text, color);
        rebuildMatchCaches();
        save();
    }

    /**
     * Rebuilds the caches even when the text was not present, which costs one list pass and saves
     * anyway.
     */
    public static void removeColorRule(String text) {
        colorRules.remove(text);
        rebuildMatchCaches();
        save();
    }

    /**
     * Drops rules missing from keys and adds new keys with DEFAULT_COLOR; surviving keys keep
     * their colours and original order, and new ones go to the end.
     */
    public static void setColorRulesFromKeys(List<String> keys) {
        colorRules.keySet().retainAll(keys);
        for (String key : keys) {
            if (!colorRules.containsKey(key)) {
                colorRules.put(key, DEFAULT_COLOR);
            }
        }
        rebuildMatchCaches();
        save();
    }

    /** Returns the color of the first colorRule whose text is a substring of nameText, or Integer.MIN_VALUE if none. */
    public static int getColorRuleMatch(String nameText) {
        // Integer.MIN_VALUE is the no-match result. Rules are tried in insertion order and the
        // first substring hit wins: with the seeded Fledgling, Thrall and Splatter rules,
        // "Fledgling Thrall" returns the Fledgling colour.
        if (colorRuleKeysLower.isEmpty() || nameText == null || nameText.isEmpty()) return Integer.MIN_VALUE;
        String lower = nameText.toLowerCase();
        for (int i = 0; i < colorRuleKeysLower.size(); i++) {
            if (lower.contains(colorRuleKeysLower.get(i))) {
                return colorRuleValuesCached.get(i);
            }
        }
        return Integer.MIN_VALUE;
    }

    public static boolean isHitReveal() {
        return hitReveal;
    }

    public static void setHitReveal(boolean value) {
        hitReveal = value;
        save();
    }

    public static double getHitRevealCooldown() {
        return hitRevealCooldown;
    }

    public static void setHitRevealCooldown(double seconds) {
        // No range check is applied here; a negative value makes isRecentlyHit false for every
        // hit.
        hitRevealCooldown = seconds;
        save();
    }

    public static List<String> getHideIfContains() {
        return new ArrayList<>(hideIfContains);
    }

    public static boolean hasHideIfContains() {
        return !hideIfContains.isEmpty();
    }

    /**
     * Returns the live list. Edits through it skip rebuildMatchCaches and save, so
     * isExcludedByName keeps matching the old lowercase copies until a method that rebuilds the
     * caches runs.
     */
    public static List<String> getHideIfContainsMutable() {
        return hideIfContains;
    }

    /**
     * Replaces the list with trimmed, non-empty entries, rebuilds the lowercase cache and saves.
     */
    public static void setHideIfContains(List<String> list) {
        hideIfContains.clear();
        for (String s : list) {
            String trimmed = s.trim();
            if (!trimmed.isEmpty()) hideIfContains.add(trimmed);
        }
        rebuildMatchCaches();
        save();
    }

    /**
     * Returns true if the given name contains any excluded keyword (case-insensitive).
     *
     * @param nameText the name text to check
     * @return true if the name contains any excluded keyword
     */
    public static boolean isExcludedByName(String nameText) {
        if (hideIfContainsLower.isEmpty() || nameText == null || nameText.isEmpty()) return false;
        // Name text is lowercased once and tested against each lowercase keyword: "Bloodfiend 300"
        // with keyword "bloodfiend" returns true.
        String lower = nameText.toLowerCase();
        for (String pattern : hideIfContainsLower) {
            if (lower.contains(pattern)) return true;
        }
        return false;
    }

    public static boolean isWarningsEnabled() {
        return warningsEnabled;
    }

    public static void setWarningsEnabled(boolean value) {
        warningsEnabled = value;
        save();
    }

    public static double getWarningSize() {
        return warningSize;
    }

    public static void setWarningSize(double value) {
        warningSize = value;
        save();
    }

    public static String getWarningPreview() {
        return warningPreview;
    }

    public static void setWarningPreview(String value) {
        // Null is stored as an empty string, so getWarningPreview never returns null.
        warningPreview = value != null ? value : "";
        save();
    }

    /**
     * Runs the crit clean-up first, which may change warningRules without saving it. The copy has
     * normalised keys and displays, and the TWINCLAW_CRIT_KEY_LEGACY entry is left out.
     */
    public static Map<String, String> getWarningRules() {
        migrateLegacyTwinclawCritRules();
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : warningRules.entrySet()) {
            String key = normalizeTwinclawCritKey(e.getKey());
            if (TWINCLAW_CRIT_KEY_LEGACY.equals(e.getKey())) {
                continue;
            }
            copy.put(key, normalizeTwinclawCritDisplay(e.getValue()));
        }
        return copy;
    }

    /**
     * Lists triggers once each, with TWINCLAW_CRIT_KEY_LEGACY reported as TWINCLAW_CRIT_KEY, and
     * keeps map order.
     */
    public static List<String> getWarningRuleKeys() {
        List<String> keys = new ArrayList<>();
        for (String key : warningRules.keySet()) {
            String normalized = normalizeTwinclawCritKey(key);
            if (TWINCLAW_CRIT_KEY_LEGACY.equals(key)) {
                if (!keys.contains(TWINCLAW_CRIT_KEY)) {
                    keys.add(TWINCLAW_CRIT_KEY);
                }
                continue;
            }
            if (!keys.contains(normalized)) {
                keys.add(normalized);
            }
        }
        return keys;
    }

    /**
     * A null or empty trigger is ignored. When the given trigger was the TWINCLAW_CRIT_KEY_LEGACY
     * spelling, the old entry is removed so only the current key holds the crit rule. A non-boss
     * rule is also copied into textReplacements.
     */
    public static void setWarningRule(String trigger, String display) {
        if (trigger == null || trigger.isEmpty()) return;
        String key = normalizeTwinclawCritKey(trigger);
        String value = normalizeTwinclawCritDisplay(display != null ? display : "");
        if (!key.equals(trigger)) {
            warningRules.remove(TWINCLAW_CRIT_KEY_LEGACY);
        }
        warningRules.put(key, value);
        if (!isBuiltInBossWarning(key)) {
            textReplacements.put(key, value);
        }
        save();
    }

    /**
     * Removes the exact key only; the matching text replacement and colour stay.
     */
    public static void removeWarningRule(String trigger) {
        warningRules.remove(trigger);
        save();
    }

    /**
     * Keeps only listed triggers and adds new ones with an empty display, which
     * resolveWarningDisplay then shows as the trigger itself.
     */
    public static void setWarningRulesFromKeys(List<String> keys) {
        warningRules.keySet().retainAll(keys);
        for (String key : keys) {
            if (!warningRules.containsKey(key)) {
                warningRules.put(key, "");
            }
        }
        save();
    }

    /**
     * Lookup order: the normalised key, then for the crit trigger a value still under
     * TWINCLAW_CRIT_KEY_LEGACY, then the raw trigger, else "". A key present with an empty display
     * returns "" at the first step.
     */
    public static String getWarningDisplay(String trigger) {
        if (trigger == null) {
            return "";
        }
        String key = normalizeTwinclawCritKey(trigger);
        if (warningRules.containsKey(key)) {
            return warningRules.get(key);
        }
        if (TWINCLAW_CRIT_KEY.equals(key) && warningRules.containsKey(TWINCLAW_CRIT_KEY_LEGACY)) {
            return normalizeTwinclawCritDisplay(warningRules.get(TWINCLAW_CRIT_KEY_LEGACY));
        }
        return warningRules.getOrDefault(trigger, "");
    }

    /**
     * Falls back from the stored display to the trigger text when the display is empty: rule Jump
     * with display "" gives "Jump". A null trigger comes back as null.
     */
    public static String resolveWarningDisplay(String trigger) {
        String key = normalizeTwinclawCritKey(trigger);
        String display = getWarningDisplay(key);
        if (display == null || display.isEmpty()) {
            display = getWarningDisplay(trigger);
        }
        if (display == null || display.isEmpty()) {
            display = key;
        }
        return normalizeTwinclawCritDisplay(display);
    }

    /**
     * True for any trigger containing "twinclaw" in any case, or equal to "mania over" ignoring
     * case: "TWINCLAW <0.8s" is true and "Mania Overtime" is false.
     */
    public static boolean isBuiltInBossWarning(String trigger) {
        if (trigger == null) {
            return false;
        }
        String lower = trigger.toLowerCase();
        return lower.contains("twinclaw") || lower.equals("mania over");
    }

    public static Map<String, Integer> getWarningColors() {
        return new LinkedHashMap<>(warningColors);
    }

    /**
     * Lookup order: the normalised key, a crit colour still stored under TWINCLAW_CRIT_KEY_LEGACY,
     * then the raw trigger. Any casing of Mania Over then tries the "Mania Over" and "MANIA OVER"
     * keys; everything else ends at DEFAULT_WARNING_COLOR.
     */
    public static int getWarningColor(String trigger) {
        if (trigger != null) {
            String key = normalizeTwinclawCritKey(trigger);
            if (warningColors.containsKey(key)) return warningColors.get(key);
            if (TWINCLAW_CRIT_KEY.equals(key) && warningColors.containsKey(TWINCLAW_CRIT_KEY_LEGACY)) {
                return warningColors.get(TWINCLAW_CRIT_KEY_LEGACY);
            }
            if (warningColors.containsKey(trigger)) return warningColors.get(trigger);
        }
        if (trigger != null && trigger.equalsIgnoreCase("Mania Over")) {
            Integer c = warningColors.get("Mania Over");
            if (c != null) return c;
            c = warningColors.get("MANIA OVER");
            if (c != null) return c;
        }
        return DEFAULT_WARNING_COLOR;
    }

    /** The colour a rule starts with: its built-in colour, else DEFAULT_WARNING_COLOR. */
    public static int getDefaultWarningColor(String trigger) {
        return DEFAULT_WARNING_COLORS.getOrDefault(trigger, DEFAULT_WARNING_COLOR);
    }

    /**
     * Mirrors setWarningRule: a TWINCLAW_CRIT_KEY_LEGACY trigger is stored under TWINCLAW_CRIT_KEY
     * and the old entry removed. A null or empty trigger does nothing.
     */
    public static void setWarningColor(String trigger, int color) {
        if (trigger == null || trigger.isEmpty()) return;
        String key = normalizeTwinclawCritKey(trigger);
        if (!key.equals(trigger)) {
            warningColors.remove(TWINCLAW_CRIT_KEY_LEGACY);
        }
        warningColors.put(key, color);
        save();
    }

    /**
     * Copies each non-boss rule's display into textReplacements under the same trigger, with null
     * stored as ""; boss rules never enter the replacement map here.
     */
    private static void syncTextReplacementsFromWarningRules() {
        for (Map.Entry<String, String> rule : warningRules.entrySet()) {
            if (isBuiltInBossWarning(rule.getKey())) {
                continue;
            }
            textReplacements.put(rule.getKey(), rule.getValue() == null ? "" : rule.getValue());
        }
    }

    /**
     * Immutable pair of the final popup text and its ARGB colour, as checkWarnings returns them.
     */
    public static final class Warning {
        public final String text;
        public final int color;

        public Warning(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    /**
     * The first "<number>s" that starts at or after {@code from}, so a timer belonging to an
     * earlier phrase is skipped, or null. Example: for "Jump 2s Sneak 1.4s" and from 8 (the
     * trigger "Sneak"), "2s" starts at 5 and is passed over, and "1.4s" is taken, giving 1.4.
     */
    public static java.util.regex.Matcher findWarningTimer(String text, int from) {
        // Scans every timer in order and returns the matcher positioned on the first one starting
        // at or after from; matches before from are passed over.
        java.util.regex.Matcher matcher = WARNING_TIMER_PATTERN.matcher(text);
        while (matcher.find()) {
            if (matcher.start() >= from) return matcher;
        }
        return null;
    }

    /**
     * The first entry, in map order, whose key occurs in the text ignoring case wins, and no other
     * entry is applied. The replacement covers only the key's exact casing and its all-lowercase
     * form: with Sneak to SNEAK, "sneak" becomes "SNEAK", while "SNEAK" passes the check and comes
     * back unchanged.
     */
    public static String applyTextReplacement(String text) {
        for (Map.Entry<String, String> repl : textReplacements.entrySet()) {
            if (text.toLowerCase().contains(repl.getKey().toLowerCase())) {
                return text.replace(repl.getKey(), repl.getValue()).replace(repl.getKey().toLowerCase(), repl.getValue());
            }
        }
        return text;
    }

    /**
     * The popup text of a rule whose trigger starts at {@code triggerIdx} in {@code text}: the
     * rule's display with text replacements, plus the first timer at or after the trigger. A timer
     * is appended only when it parsed to a positive value. A missing timer or "0s" leaves the bare
     * display text.
     */
    public static String warningPopupText(String trigger, String text, int triggerIdx) {
        // The display is resolved first, so a rule with an empty display still yields its trigger
        // text before replacements run.
        String popupText = applyTextReplacement(resolveWarningDisplay(trigger));
        java.util.regex.Matcher matcher = findWarningTimer(text, triggerIdx);
        double timerSeconds = -1.0;
        if (matcher != null) {
            try { timerSeconds = Double.parseDouble(matcher.group(1)); } catch (Exception ignored) {}
        }
        // timerSeconds stays -1 unless the matcher was found and parsed, so a positive value
        // guarantees the matcher is non-null here. Example: "Sneak 1.4s" for trigger Sneak gives
        // "Sneak 1.4s".
        return timerSeconds > 0 ? popupText + " " + matcher.group(1) + "s" : popupText;
    }

    /**
     * Returns an empty immutable list when warnings are off, no rules exist or entities is null.
     * Otherwise each entity's custom name is tested against every rule, and popups are
     * deduplicated by final text across all entities.
     */
    public static List<Warning> checkWarnings(List<Entity> entities) {
        if (!warningsEnabled || warningRules.isEmpty() || entities == null) {
            return List.of();
        }
        List<Warning> warnings = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Entity entity : entities) {
            if (!entity.hasCustomName() || entity.getCustomName() == null) continue;
            String nameText = entity.getCustomName().getString();
            if (nameText.isEmpty()) continue;
            // Lowercased with Locale.ROOT for both name and trigger, so matching does not depend
            // on the system locale.
            String lowerName = nameText.toLowerCase(Locale.ROOT);

            for (Map.Entry<String, String> rule : warningRules.entrySet()) {
                String trigger = rule.getKey();
                String lowerTrigger = trigger.toLowerCase(Locale.ROOT);
                int triggerIdx = lowerName.indexOf(lowerTrigger);
                if (triggerIdx < 0) continue;

                // Boss warnings are found but never produce a popup from this method.
                if (isBuiltInBossWarning(trigger)) {
                    continue;
                }

                String popupText = warningPopupText(trigger, nameText, triggerIdx);

                // seen keeps only the first popup per exact text. Two mobs both showing "Sneak
                // 1.4s" give one warning, while "Sneak 1.4s" and "Sneak 1.2s" give two.
                if (seen.add(popupText)) {
                    warnings.add(new Warning(popupText, getWarningColor(trigger)));
                }
            }
        }
        return warnings;
    }

    /**
     * Returns true if the entity's name, its cached name, or the name of an armor stand within 3 blocks
     * contains one of the {@link #hideIfContains} keywords.
     *
     * @param entity the entity to check
     * @param nearbyEntities list of nearby entities to search for related armor stands
     * @return true if the entity is excluded
     */
    public static boolean isEntityExcluded(Entity entity, List<Entity> nearbyEntities) {
        // Checks the raw list for emptiness, but matching uses the lowercase cache, so both must
        // be in step.
        if (hideIfContains.isEmpty() || entity == null) return false;

        if (entity.hasCustomName() && entity.getCustomName() != null) {
            if (isExcludedByName(entity.getCustomName().getString())) return true;
        }

        // The cached name still counts after the entity has lost its custom name.
        String cachedName = getCachedEntityName(entity.getUUID());
        if (!cachedName.isEmpty() && isExcludedByName(cachedName)) return true;

        if (nearbyEntities != null && !nearbyEntities.isEmpty()) {
            for (Entity nearby : nearbyEntities) {
                if (nearby == entity) continue;
                // Only armor stands at a distance of 3 blocks or less, inclusive, are checked;
                // other nearby entity types never cause exclusion.
                String nearTypeId = getEntityTypeId(nearby);
                if (!nearTypeId.equals("minecraft:armor_stand")) continue;
                if (entity.distanceTo(nearby) <= 3.0) {
                    if (nearby.hasCustomName() && nearby.getCustomName() != null) {
                        if (isExcludedByName(nearby.getCustomName().getString())) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the live map, so edits land directly in the active replacements without calling
     * save.
     */
    public static Map<String, String> getTextReplacements() {
        return textReplacements;
    }

    public static List<String> getTextReplacementKeys() {
        return new ArrayList<>(textReplacements.keySet());
    }

    public static String getTextReplacement(String trigger) {
        return textReplacements.getOrDefault(trigger, "");
    }

    public static void setTextReplacement(String trigger, String replacement) {
        if (trigger == null || trigger.isEmpty()) return;
        textReplacements.put(trigger, replacement == null ? "" : replacement);
        save();
    }

    /**
     * Removal compares keys with list entries as given, while added keys are trimmed. A new key
     * gets its default from DEFAULT_TEXT_REPLACEMENTS, which is empty, so "".
     */
    public static void setTextReplacementKeys(List<String> list) {
        textReplacements.keySet().removeIf(key -> !list.contains(key));
        for (String trigger : list) {
            String trimmed = trigger.trim();
            if (!trimmed.isEmpty() && !textReplacements.containsKey(trimmed)) {
                textReplacements.put(trimmed, DEFAULT_TEXT_REPLACEMENTS.getOrDefault(trimmed, ""));
            }
        }
        save();
    }

    public static boolean isIchorHelper() {
        return ichorHelper;
    }

    /**
     * Sets the helper and all three sub-flags together, then saves.
     */
    public static void setIchorHelper(boolean v) {
        applyIchorHelper(v);
        save();
    }

    private static void applyIchorHelper(boolean v) {
        ichorHelper = v;
        ichorEsp = v;
        ichorTracer = v;
        ichorTimer = v;
    }

    /**
     * Each ichor sub-getter reports the helper flag, and each sub-setter forwards to
     * setIchorHelper, so the sub-features always switch together.
     */
    public static boolean isIchorEsp() { return ichorHelper; }
    public static void setIchorEsp(boolean v) { setIchorHelper(v); }
    public static boolean isIchorTracer() { return ichorHelper; }
    public static void setIchorTracer(boolean v) { setIchorHelper(v); }

    public static boolean isIchorTimer() { return ichorHelper; }
    public static void setIchorTimer(boolean v) { setIchorHelper(v); }

    public static double getIchorHudX() { return ichorHudX; }
    /**
     * Positions are stored without clamping, unlike the perf HUD position when it is loaded.
     */
    public static void setIchorHudX(double v) { ichorHudX = v; save(); }
    public static double getIchorHudY() { return ichorHudY; }
    public static void setIchorHudY(double v) { ichorHudY = v; save(); }
    public static int getIchorEspColor() { return ichorEspColor; }
    public static void setIchorEspColor(int v) { ichorEspColor = v; save(); }

    public static boolean isKillerSpringHelper() {
        return killerSpringHelper;
    }

    public static void setKillerSpringHelper(boolean v) {
        applyKillerSpringHelper(v);
        save();
    }

    private static void applyKillerSpringHelper(boolean v) {
        killerSpringHelper = v;
        killerSpringEsp = v;
        killerSpringTracer = v;
        killerSpringTimer = v;
    }

    /**
     * The Killer Spring sub-getters and sub-setters all route through the helper flag, as the
     * ichor ones do.
     */
    public static boolean isKillerSpringEsp() { return killerSpringHelper; }
    public static void setKillerSpringEsp(boolean v) { setKillerSpringHelper(v); }
    public static boolean isKillerSpringTracer() { return killerSpringHelper; }
    public static void setKillerSpringTracer(boolean v) { setKillerSpringHelper(v); }
    public static boolean isKillerSpringTimer() { return killerSpringHelper; }
    public static void setKillerSpringTimer(boolean v) { setKillerSpringHelper(v); }
    public static double getKillerSpringHudX() { return killerSpringHudX; }
    public static void setKillerSpringHudX(double v) { killerSpringHudX = v; save(); }
    public static double getKillerSpringHudY() { return killerSpringHudY; }
    public static void setKillerSpringHudY(double v) { killerSpringHudY = v; save(); }
    public static int getKillerSpringEspColor() { return killerSpringEspColor; }
    public static void setKillerSpringEspColor(int v) { killerSpringEspColor = v; save(); }
    public static boolean isSpectralHelper() {
        return spectralHelper;
    }

    public static void setSpectralHelper(boolean v) {
        applySpectralHelper(v);
        save();
    }

    private static void applySpectralHelper(boolean v) {
        spectralHelper = v;
        spectralEsp = v;
        spectralTracer = v;
    }

    /**
     * Both spectral sub-flags follow spectralHelper through applySpectralHelper.
     */
    public static boolean isSpectralEsp() { return spectralHelper; }
    public static void setSpectralEsp(boolean v) { setSpectralHelper(v); }
    public static boolean isSpectralTracer() { return spectralHelper; }
    public static void setSpectralTracer(boolean v) { setSpectralHelper(v); }
    public static int getSpectralColor() { return spectralEspColor; }
    public static void setSpectralColor(int v) { spectralEspColor = v; save(); }
    /**
     * The three position setters change memory only; the new positions reach the file on the next
     * save made by any other setter.
     */
    public static void setIchorHudPos(double x, double y) { ichorHudX = x; ichorHudY = y; }
    public static void setKillerSpringHudPos(double x, double y) { killerSpringHudX = x; killerSpringHudY = y; }
    public static void setPerfHudPos(double x, double y) { perfHudX = x; perfHudY = y; }
    public static boolean isPerfHudEnabled() { return perfHudEnabled; }
    public static void setPerfHudEnabled(boolean v) { perfHudEnabled = v; save(); }
    public static int getPerfHudColor() { return perfHudColor; }
    public static void setPerfHudColor(int v) { perfHudColor = v; save(); }
    public static double getPerfHudScale() { return perfHudScale; }
    /**
     * Clamped to between 0.5 and 3.0 before saving: setPerfHudScale(4) stores 3.0.
     */
    public static void setPerfHudScale(double v) { perfHudScale = Math.max(0.5, Math.min(3.0, v)); save(); }
    public static double getPerfHudX() { return perfHudX; }
    public static double getPerfHudY() { return perfHudY; }

    public static String getIchorMatch() { return ichorMatch; }
    public static void setIchorMatch(String v) { ichorMatch = v; save(); }

    public static boolean isEffigyEnabled() { return effigyEnabled; }
    public static void setEffigyEnabled(boolean v) { effigyEnabled = v; save(); }

    public static boolean isRiftTimeReminder() { return riftTimeReminder; }
    public static void setRiftTimeReminder(boolean v) { riftTimeReminder = v; save(); }

    public static boolean isSlayerTimersEnabled() { return slayerTimersEnabled; }
    public static void setSlayerTimersEnabled(boolean v) { slayerTimersEnabled = v; save(); }

    public static long getSlayerKillPbMs() { return slayerKillPbMs; }
    public static long getSlayerQuestPbMs() { return slayerQuestPbMs; }

    /**
     * A negative time is refused. With no record (-1) any time is accepted; otherwise only a
     * strictly faster one is. Example: record 90000 and offer 85000 sets the record and returns
     * true, while offer 90000 returns false.
     */
    public static boolean offerSlayerKillPb(long ms) {
        if (ms < 0) return false;
        if (slayerKillPbMs >= 0 && ms >= slayerKillPbMs) return false;
        slayerKillPbMs = ms;
        save();
        return true;
    }

    /**
     * Same rule as offerSlayerKillPb, applied to the quest record.
     */
    public static boolean offerSlayerQuestPb(long ms) {
        if (ms < 0) return false;
        if (slayerQuestPbMs >= 0 && ms >= slayerQuestPbMs) return false;
        slayerQuestPbMs = ms;
        save();
        return true;
    }

    /**
     * Sets both records back to -1, the no-record value, so the next offer of each kind is
     * accepted.
     */
    public static void resetSlayerPersonalBests() {
        slayerKillPbMs = -1L;
        slayerQuestPbMs = -1L;
        save();
    }

    public static boolean isAutoPauseEsp() { return autoPauseEsp; }
    public static void setAutoPauseEsp(boolean v) { autoPauseEsp = v; save(); }

    /**
     * Read and written without saving; the value resets to false whenever the class loads.
     */
    public static boolean isEspAutoPaused() { return espAutoPaused; }
    public static void setEspAutoPaused(boolean v) { espAutoPaused = v; }

    public static String getEffigyOrder() { return ""; }
    public static void setEffigyOrder(String v) { effigyOrder = ""; }

    /**
     * Reports what ModFeatures.hasMobEsp returns; nothing here caches the answer.
     */
    public static boolean isUnlocked() {
        return ModFeatures.hasMobEsp();
    }

    /** Fills in default mob ESP entries for any list that is empty. */
    public static void seedMobEspDefaults() {
        if (entityTypes.isEmpty()) {
            entityTypes.put("minecraft:zombie", 0xFFFFFFFF);
            entityTypes.put("minecraft:player", 0xFFFFFFFF);
        }
        if (colorRules.isEmpty()) {
            colorRules.put("Fledgling", 0xFFFF00E4);
            colorRules.put("Thrall", 0xFFBE00FF);
            colorRules.put("Splatter", 0xFF7A00FF);
        }
        if (hideIfContains.isEmpty()) {
            hideIfContains.add("click");
            hideIfContains.add("bloodfiend");
        }
        rebuildMatchCaches();
    }

    public static double getSelfPlayerScale() { return selfPlayerScale; }
    /**
     * These player, view and crosshair setters change memory only and rely on a later save from
     * another setter to persist.
     */
    public static void setSelfPlayerScale(double v) { selfPlayerScale = v; }

    public static double getOtherPlayerScale() { return otherPlayerScale; }
    public static void setOtherPlayerScale(double v) { otherPlayerScale = v; }

    public static boolean isSkipFaceView() { return skipFaceView; }
    public static void setSkipFaceView(boolean v) { skipFaceView = v; }

    public static boolean isThirdPersonCrosshair() { return thirdPersonCrosshair; }
    public static void setThirdPersonCrosshair(boolean v) { thirdPersonCrosshair = v; }

    public static String getCrosshairStyle() { return crosshairStyle; }
    /**
     * The id is passed through fromId, so an unknown or alias id is stored as the style it
     * resolves to.
     */
    public static void setCrosshairStyle(String v) { crosshairStyle = CrosshairStyle.fromId(v).getId(); }

    /**
     * Crosshair shapes, each with the string id that is saved in the config file.
     */
    public enum CrosshairStyle {
        CROSS("cross"),
        DOT("dot"),
        CIRCLE("circle"),
        CROSS_DOT("cross_dot"),
        T_SHAPE("t_shape"),
        CORNERS("corners"),
        OPEN_CROSS("open_cross"),
        DIAGONAL_X("diagonal_x"),
        BOX("box"),
        CHEVRONS("chevrons"),
        HOLLOW_CROSS("hollow_cross"),
        TRIPLE_DOT("triple_dot");

        private final String id;

        CrosshairStyle(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Matching is case-sensitive: "DOT" is not an alias, so it falls to CROSS. Null or empty
         * ids also give CROSS.
         */
        public static CrosshairStyle fromId(String id) {
            if (id == null || id.isEmpty()) return CROSS;
            switch (id) {
                case "cross": return CROSS;
                case "dot": return DOT;
                case "circle":
                case "ring":
                case "target": return CIRCLE;
                case "cross_dot": return CROSS_DOT;
                case "t_shape": return T_SHAPE;
                case "corners": return CORNERS;
                case "open_cross": return OPEN_CROSS;
                case "diagonal_x":
                case "x":
                case "diag_x": return DIAGONAL_X;
                case "box":
                case "square":
                case "hollow_square": return BOX;
                case "chevrons":
                case "arrows": return CHEVRONS;
                case "hollow_cross": return HOLLOW_CROSS;
                case "triple_dot":
                case "dots": return TRIPLE_DOT;
                // These three ids have no style of their own and resolve to CROSS, as any unknown
                // id does.
                case "circle_cross":
                case "dot_ring":
                case "circle_dot": return CROSS;
                default: return CROSS;
            }
        }
    }

    /**
     * How mob ESP is drawn, each mode with the string id used in the config.
     */
    public enum MobEspMode {
        BOX("box"),
        OUTLINE("outline");

        private final String id;

        MobEspMode(String id) { this.id = id; }

        public String getId() { return id; }

        /**
         * Matches ids ignoring case; null or unknown text returns BOX, because
         * equalsIgnoreCase(null) is false for every mode.
         */
        public static MobEspMode fromId(String id) {
            for (MobEspMode m : values()) {
                if (m.id.equalsIgnoreCase(id)) return m;
            }
            return BOX;
        }
    }

    public static MobEspMode getMobEspMode() {
        return MobEspMode.fromId(mobEspMode);
    }

    public static void setMobEspMode(MobEspMode mode) {
        // A null mode is stored as BOX.
        mobEspMode = (mode == null ? MobEspMode.BOX : mode).getId();
        save();
    }

    public static double getEspBoxYOffset() { return espBoxYOffset; }
    public static void setEspBoxYOffset(double v) { espBoxYOffset = clampEspBoxYOffset(v); save(); }

    public static double getSplatterEspYOffset() { return splatterEspYOffset; }
    public static void setSplatterEspYOffset(double v) { splatterEspYOffset = clampEspBoxYOffset(v); save(); }
    /**
     * Limits a vertical offset to between -3 and 3: 5 becomes 3 and -4.5 becomes -3.
     */
    private static double clampEspBoxYOffset(double v) {
        return Math.max(-3.0, Math.min(3.0, v));
    }

    public static boolean isItemRarityOutline() { return itemRarityOutline; }
    public static void setItemRarityOutline(boolean v) { itemRarityOutline = v; save(); }
    public static boolean isAhLowestBin() { return ahLowestBin; }
    public static void setAhLowestBin(boolean v) { ahLowestBin = v; save(); }
    public static boolean isScrollableTooltips() { return scrollableTooltips; }
    public static void setScrollableTooltips(boolean v) { scrollableTooltips = v; save(); }
    public static boolean isTradeValueOverlay() { return tradeValueOverlay; }
    public static void setTradeValueOverlay(boolean v) { tradeValueOverlay = v; save(); }

    /**
     * Returns deep copies, so callers may edit entries without touching stored hotkeys;
     * getCommandHotkeysView returns the live list instead.
     */
    public static List<CommandHotkeyEntry> getCommandHotkeys() {
        List<CommandHotkeyEntry> out = new ArrayList<>();
        for (CommandHotkeyEntry e : commandHotkeys) out.add(e.copy());
        return out;
    }

    public static List<CommandHotkeyEntry> getCommandHotkeysView() {
        return commandHotkeys;
    }

    public static boolean hasCommandHotkeys() {
        return !commandHotkeys.isEmpty();
    }

    public static int getCommandHotkeyGeneration() {
        return commandHotkeyGeneration;
    }

    /**
     * Replaces the whole list with copies, skipping nulls; a null list clears all hotkeys. The
     * generation is raised before saving.
     */
    public static void setCommandHotkeys(List<CommandHotkeyEntry> list) {
        commandHotkeys.clear();
        if (list != null) {
            for (CommandHotkeyEntry e : list) {
                if (e != null) commandHotkeys.add(e.copy());
            }
        }
        commandHotkeyGeneration++;
        save();
    }

    /**
     * Live key view of warningRules: no copy and no crit key normalisation, unlike
     * getWarningRuleKeys.
     */
    public static Iterable<String> warningRuleKeysView() {
        return warningRules.keySet();
    }

    public static float getDroppedItemScale() { return DROPPED_ITEM_SCALE; }

    public static CrosshairStyle getCrosshairStyleEnum() {
        return CrosshairStyle.fromId(crosshairStyle);
    }

    public static void setCrosshairStyleEnum(CrosshairStyle style) {
        // A null style is stored as CROSS. This setter does not save.
        crosshairStyle = (style == null ? CrosshairStyle.CROSS : style).getId();
    }
    public static boolean isCustomCrosshair() { return customCrosshair; }
    public static void setCustomCrosshair(boolean v) { customCrosshair = v; }
    public static int getCrosshairColor() { return crosshairColor; }
    public static void setCrosshairColor(int v) { crosshairColor = v; }
    public static boolean isCrosshairChroma() { return crosshairChroma; }
    public static void setCrosshairChroma(boolean v) { crosshairChroma = v; }
    public static double getCrosshairScale() { return crosshairScale; }
    public static void setCrosshairScale(double v) { crosshairScale = Math.max(0.25, Math.min(3.0, v)); }
    public static boolean isChatCtrlClickCopy() { return chatCtrlClickCopy; }
    public static void setChatCtrlClickCopy(boolean v) { chatCtrlClickCopy = v; }
    public static boolean isChatStacking() { return chatStacking; }
    public static void setChatStacking(boolean v) { chatStacking = v; save(); }

    public static boolean isHideStashMessages() { return hideStashMessages; }
    public static void setHideStashMessages(boolean v) { hideStashMessages = v; save(); }

    public static List<String> getHiddenChatMessages() {
        return new ArrayList<>(hiddenChatMessages);
    }

    /**
     * A null entry is skipped. An empty string is stored as "" without going through stackKey.
     * Other entries are converted to their stackKey form and dropped if an equal one, ignoring
     * case, is already stored, which is a looser check than load's exact one.
     */
    public static void setHiddenChatMessages(List<String> list) {
        hiddenChatMessages.clear();
        if (list != null) {
            for (String s : list) {
                if (s == null) {
                    continue;
                }
                if (s.isEmpty()) {
                    hiddenChatMessages.add("");
                    continue;
                }
                String pattern = ChatTextPatterns.stackKey(s);
                if (!pattern.isEmpty() && hiddenChatMessages.stream().noneMatch(p -> p.equalsIgnoreCase(pattern))) {
                    hiddenChatMessages.add(pattern);
                }
            }
        }
        save();
    }

    /**
     * Returns false for an empty key or for a pattern already stored in any case; otherwise it
     * adds the stackKey form and saves.
     */
    public static boolean addHiddenChatMessage(String rawOrPattern) {
        String pattern = ChatTextPatterns.stackKey(rawOrPattern);
        if (pattern.isEmpty()) return false;
        if (hiddenChatMessages.stream().anyMatch(p -> p.equalsIgnoreCase(pattern))) {
            return false;
        }
        hiddenChatMessages.add(pattern);
        save();
        return true;
    }

    public static boolean isChatMessageHidden(String raw) {
        if (raw == null) return false;
        // The message is reduced to its stackKey form once, and both the stash check and the
        // pattern checks work on that key.
        String key = ChatTextPatterns.stackKey(raw);
        if (key.isEmpty()) return false;

        // Stash filtering applies even when no patterns are stored.
        if (hideStashMessages && ChatTextPatterns.isStashMessage(key)) {
            return true;
        }

        if (hiddenChatMessages.isEmpty()) {
            return false;
        }
        for (String rule : hiddenChatMessages) {
            if (matchesHiddenChatPattern(key, rule)) return true;
        }
        return false;
    }

    /**
     * Both sides go through stackKey, then match as a case-insensitive substring, so the equals
     * test is already covered by contains. Example: rule "sold" hides "You SOLD an item".
     */
    public static boolean matchesHiddenChatPattern(String messageText, String ruleText) {
        String key = ChatTextPatterns.stackKey(messageText);
        String rule = ChatTextPatterns.stackKey(ruleText);
        if (key.isEmpty() || rule.isEmpty()) return false;
        String keyL = key.toLowerCase(Locale.ROOT);
        String ruleL = rule.toLowerCase(Locale.ROOT);
        return keyL.equals(ruleL) || keyL.contains(ruleL);
    }
    public static boolean isPersistentChatHistory() { return persistentChatHistory; }
    public static void setPersistentChatHistory(boolean v) { persistentChatHistory = v; save(); }
    public static boolean isPartyInviteCommands() { return partyInviteCommands; }
    public static void setPartyInviteCommands(boolean v) { partyInviteCommands = v; save(); }
    public static boolean isPartyChatCommands() { return partyChatCommands; }
    public static void setPartyChatCommands(boolean v) { partyChatCommands = v; save(); }
    public static boolean isPartyFunCommands() { return partyFunCommands; }
    public static void setPartyFunCommands(boolean v) { partyFunCommands = v; save(); }

    /**
     * A null or empty id counts as disabled; any other id is enabled unless its lowercase form is
     * in partyCmdDisabled.
     */
    public static boolean isPartyCmdEnabled(String id) {
        if (id == null || id.isEmpty()) return false;
        return !partyCmdDisabled.contains(id.toLowerCase());
    }

    /**
     * Ids are lowercased before storing, matching the lowercase check in isPartyCmdEnabled.
     */
    public static void setPartyCmdEnabled(String id, boolean enabled) {
        if (id == null || id.isEmpty()) return;
        String key = id.toLowerCase();
        if (enabled) partyCmdDisabled.remove(key);
        else partyCmdDisabled.add(key);
        save();
    }

    public static Set<String> getPartyCmdDisabled() {
        return new LinkedHashSet<>(partyCmdDisabled);
    }

    /**
     * Utility command ids; "w" is also the id that load uses when the file says "wt".
     */
    public static final String[] PARTY_UTIL_CMD_IDS = {
        "warp", "w", "allinv", "pt", "kick", "promote", "demote", "coords", "ping", "tps", "fps", "time", "f?", "m?"
    };
    public static final String[] PARTY_FUN_CMD_IDS = {
        "cf", "dice", "8ball", "rps", "flip", "rate", "rizz", "iq", "vibe", "roast", "praise", "ship", "cook", "aura", "sigma", "skillissue", "sus", "ratio"
    };
    public static boolean isClearOverlays() { return clearOverlays; }
    /**
     * Overlay and particle toggles change memory only and persist with the next save.
     */
    public static void setClearOverlays(boolean v) { clearOverlays = v; }
    public static boolean isParticlesOnlyHearts() { return particlesOnlyHearts; }
    public static void setParticlesOnlyHearts(boolean v) { particlesOnlyHearts = v; }
    public static boolean isFullbright() { return fullbright; }
    public static void setFullbright(boolean v) { fullbright = v; save(); }
    public static boolean isShowQolTab() { return showQolTab; }
    public static void setShowQolTab(boolean v) { showQolTab = v; save(); }
    /**
     * Checks the live custom name first, then the cached one, so an entity that briefly loses its
     * name still counts as ichor.
     */
    public static boolean isIchor(Entity entity) {
        if (entity == null) return false;
        if (entity.hasCustomName() && entity.getCustomName() != null) {
            if (isIchorName(entity.getCustomName().getString())) return true;
        }
        String cached = getCachedEntityName(entity.getUUID());
        if (!cached.isEmpty() && isIchorName(cached)) return true;
        return false;
    }

    /**
     * A name that is only a seconds timer, such as "12.5s", always counts. Otherwise the name must
     * contain ichorMatch ignoring case and must not look like a boss ability hologram.
     */
    private static boolean isIchorName(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) return false;
        if (trimmed.matches("\\d+\\.?\\d*s")) return true;
        if (ichorMatch == null || ichorMatch.isEmpty()) return false;
        String lower = trimmed.toLowerCase();
        if (!lower.contains(ichorMatch.toLowerCase())) return false;
        if (isBossAbilityHologram(lower, trimmed)) return false;
        return true;
    }

    /**
     * Excludes names containing known boss keywords, a minutes:seconds clock such as 1:05, or two
     * or more seconds timers. Example: "Ichor 3s 4s" has two timers and is rejected.
     */
    private static boolean isBossAbilityHologram(String lower, String trimmed) {
        if (lower.contains("killer spring") || lower.contains("stonewrath") || lower.contains("mania")
                || lower.contains("twinclaw") || lower.contains("boom")) {
            return true;
        }
        if (trimmed.matches(".*\\d+:\\d{2}.*")) {
            return true;
        }
        int timers = 0;
        // Stops counting at the second timer, since one more is enough to decide.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+\\.?\\d*s").matcher(trimmed);
        while (m.find()) {
            if (++timers > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records nothing when hitReveal is off, so turning the feature off also stops new hits from
     * being tracked.
     */
    public static void markHit(Entity entity) {
        if (entity == null || !hitReveal) return;
        recentlyHit.put(entity.getUUID(), System.currentTimeMillis());
    }

    public static boolean isRecentlyHit(UUID uuid) {
        Long hitTime = recentlyHit.get(uuid);
        if (hitTime == null) return false;
        // Compares elapsed milliseconds with the cooldown: with 30 seconds, a hit 29999 ms ago is
        // recent and one 30000 ms ago is not.
        return System.currentTimeMillis() - hitTime < (long)(hitRevealCooldown * 1000.0);
    }

    public static void cleanRecentlyHit() {
        long now = System.currentTimeMillis();
        // Uses the same boundary as isRecentlyHit, so every entry it removes would already report
        // as not recent.
        recentlyHit.entrySet().removeIf(e -> now - e.getValue() >= (long)(hitRevealCooldown * 1000.0));
    }
    public static List<String> getAssistedPlayers() {
        return new ArrayList<>(assistedPlayers);
    }

    /**
     * Replaces the list with trimmed, non-empty names and saves.
     */
    public static void setAssistedPlayers(List<String> list) {
        assistedPlayers.clear();
        for (String s : list) {
            String trimmed = s.trim();
            if (!trimmed.isEmpty()) assistedPlayers.add(trimmed);
        }
        save();
    }

    public static boolean isShowOthersTwinclaw() { return false; }
    public static void setShowOthersTwinclaw(boolean v) { showOthersTwinclaw = false; save(); }
    public static void setShowOthersTwinclawRuntime(boolean v) { showOthersTwinclaw = false; }
    public static boolean isAutoLink() { return autoLink; }
    public static void setAutoLink(boolean v) { autoLink = v; save(); }
    public static boolean isHideServerNametags() { return hideServerNametags; }
    public static void setHideServerNametags(boolean v) { hideServerNametags = v; save(); }
    public static boolean isExcludePlayers() { return excludePlayers; }
    public static void setExcludePlayers(boolean v) { excludePlayers = v; save(); }
    public static boolean isOnlyPlayers() { return onlyPlayers; }
    public static void setOnlyPlayers(boolean v) { onlyPlayers = v; save(); }
    /**
     * Only player-type entities whose UUID is version 4 count; any other version returns false.
     */
    public static boolean isRealPlayer(Entity entity) {
        if (entity == null) return false;
        String typeId = getEntityTypeId(entity);
        if (!typeId.equals("minecraft:player")) return false;
        UUID uuid = entity.getUUID();
        return uuid.version() == 4;
    }

    /**
     * Derives a label from the nametag text and assigns it to the type of the closest tracked
     * non-armor-stand, non-player entity within 4 blocks, unless that type has a manually set label.
     */
    public static void tryAutoLink(Entity nametagEntity, List<Entity> nearbyEntities) {
        // Does nothing when auto-linking is off or the nametag entity has no custom name.
        if (!autoLink || !nametagEntity.hasCustomName()) return;

        Component customName = nametagEntity.getCustomName();
        if (customName == null) return;
        String nameText = customName.getString().trim();
        if (nameText.isEmpty()) return;

        String label = nameText;
        // Strips a leading "[LvN]" tag. When a slash follows the first character, the label keeps
        // only the text before it, with trailing digits removed: "[Lv5] Bloodfiend 200/400"
        // becomes "Bloodfiend".
        if (label.matches("\\[Lv\\d+\\]\\s*.*")) {
            label = label.replaceFirst("\\[Lv\\d+\\]\\s*", "");
        }
        int slashIdx = label.indexOf('/');
        if (slashIdx > 0) {
            label = label.substring(0, slashIdx).trim();
            label = label.replaceAll("\\d+$", "").trim();
        }
        if (label.isEmpty()) return;

        Entity closest = null;
        // The search starts at 4 blocks and uses a strict comparison, so an entity exactly 4
        // blocks away is never chosen.
        double closestDist = 4.0;
        for (Entity nearby : nearbyEntities) {
            if (nearby == nametagEntity) continue;
            // Skips entities showing the same name text, so a duplicate nametag is not linked in
            // place of the mob itself.
            if (nearby.hasCustomName() && nearby.getCustomName() != null && nearby.getCustomName().getString().equals(nameText)) continue;
            String nearTypeId = getEntityTypeId(nearby);
            if (nearTypeId.equals("minecraft:armor_stand") || nearTypeId.equals("minecraft:player")) continue;
            double dist = nametagEntity.distanceTo(nearby);
            if (dist < closestDist) {
                closestDist = dist;
                closest = nearby;
            }
        }

        if (closest != null) {
            String typeId = getEntityTypeId(closest);
            // Only types already tracked in entityTypes get a label. A label is written only when
            // none exists or the current one equals the last auto-linked label, so hand-set labels
            // stay.
            if (entityTypes.containsKey(typeId)) {
                String existingLabel = entityTypeLabels.getOrDefault(typeId, "");
                String existingAuto = autoLinkedLabels.getOrDefault(typeId, "");
                if (existingLabel.isEmpty() || existingLabel.equals(existingAuto)) {
                    entityTypeLabels.put(typeId, label);
                    autoLinkedLabels.put(typeId, label);
                    save();
                }
            }
        }
    }

    /**
     * Returns "" for types without a label.
     */
    public static String getEntityTypeLabel(String typeId) {
        return entityTypeLabels.getOrDefault(typeId, "");
    }

    /**
     * A null or empty label removes the stored one; autoLinkedLabels keeps its entry either way.
     */
    public static void setEntityTypeLabel(String typeId, String label) {
        if (label == null || label.isEmpty()) {
            entityTypeLabels.remove(typeId);
        } else {
            entityTypeLabels.put(typeId, label);
        }
        save();
    }

    public static Map<String, String> getEntityTypeLabels() {
        return new LinkedHashMap<>(entityTypeLabels);
    }

    public static List<String> getEntityTypes() {
        return List.copyOf(entityTypes.keySet());
    }

    /**
     * Returns an unmodifiable view of the tracked entity-type ids.
     *
     * @return unmodifiable view of tracked entity type ids
     */
    public static Set<String> getEntityTypesSet() {
        // Read-only live view: it reflects later changes to entityTypes, but callers cannot modify
        // through it.
        return Collections.unmodifiableSet(entityTypes.keySet());
    }

    public static List<String> getEntityTypesMutable() {
        return new ArrayList<>(entityTypes.keySet());
    }

    /**
     * Removal compares keys with raw list entries, while additions are trimmed. New types get
     * DEFAULT_COLOR, and types kept keep their colour.
     */
    public static void setEntityTypesFromList(List<String> list) {
        entityTypes.keySet().removeIf(key -> !list.contains(key));
        for (String typeId : list) {
            String trimmed = typeId.trim();
            if (!trimmed.isEmpty() && !entityTypes.containsKey(trimmed)) {
                entityTypes.put(trimmed, DEFAULT_COLOR);
            }
        }
        save();
    }

    public static int getEntityTypeColor(String typeId) {
        return entityTypes.getOrDefault(typeId, DEFAULT_COLOR);
    }

    /**
     * Only recolours tracked types; an unknown id is ignored and nothing is saved.
     */
    public static void setEntityTypeColor(String typeId, int color) {
        if (entityTypes.containsKey(typeId)) {
            entityTypes.put(typeId, color);
            save();
        }
    }

    /**
     * False whenever the feature is off. A tracked entity type matches first; otherwise the custom
     * name is tested with matchesNametag.
     */
    public static boolean matchesEntity(Entity entity) {
        if (!enabled || entity == null) return false;

        if (!entityTypes.isEmpty()) {
            String typeId = getEntityTypeId(entity);
            if (entityTypes.containsKey(typeId)) {
                return true;
            }
        }

        if (!nametags.isEmpty() && entity.hasCustomName()) {
            Component customName = entity.getCustomName();
            if (customName != null && matchesNametag(customName.getString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does not check enabled. A tracked type's colour wins over nametag colours. For names, exact
     * mode does a direct, case-sensitive lookup of the normalised name, and contains mode returns
     * the colour of the first key, in insertion order, that occurs in the name ignoring case.
     */
    public static int getColorForEntity(Entity entity) {
        if (entity == null) return DEFAULT_COLOR;
        if (!entityTypes.isEmpty()) {
            String typeId = getEntityTypeId(entity);
            if (entityTypes.containsKey(typeId)) {
                return entityTypes.get(typeId);
            }
        }
        if (entity.hasCustomName()) {
            Component name = entity.getCustomName();
            if (name != null) {
                String normalized = normalize(name.getString());
                if (!useContains) {
                    return nametags.getOrDefault(normalized, DEFAULT_COLOR);
                }
                // Substring matching (case-insensitive)
                for (Map.Entry<String, Integer> entry : nametags.entrySet()) {
                    if (normalized.toLowerCase().contains(entry.getKey().toLowerCase())) {
                        return entry.getValue();
                    }
                }
            }
        }
        return DEFAULT_COLOR;
    }

    /**
     * Full registry key such as minecraft:zombie, or "unknown" when the registry returns no key
     * for the type.
     */
    public static String getEntityTypeId(Entity entity) {
        EntityType<?> type = entity.getType();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id != null ? id.toString() : "unknown";
    }

    /**
     * Only the path part of the registry key: minecraft:zombie gives "zombie".
     */
    public static String getEntityTypeName(Entity entity) {
        EntityType<?> type = entity.getType();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id != null) {
            return id.getPath();
        }
        return "unknown";
    }

    /**
     * Adds the type with DEFAULT_COLOR only if absent; an existing type keeps its colour, and
     * nothing is saved.
     */
    public static void addTrackedEntityType(String typeId) {
        if (typeId == null || typeId.isEmpty()) return;
        if (entityTypes.containsKey(typeId)) return;
        entityTypes.put(typeId, DEFAULT_COLOR);
        save();
    }

    /**
     * Always sets the colour, even for an existing type; the label is written only when non-empty,
     * so an existing label stays otherwise.
     */
    public static void addTrackedEntityType(String typeId, int color, String label) {
        if (typeId == null || typeId.isEmpty()) return;
        entityTypes.put(typeId, color);
        if (label != null && !label.isEmpty()) {
            entityTypeLabels.put(typeId, label);
        }
        save();
    }

    /**
     * Also drops both label maps' entries for the type, so re-adding it starts without a label.
     */
    public static void removeTrackedEntityType(String typeId) {
        if (typeId == null) return;
        entityTypes.remove(typeId);
        entityTypeLabels.remove(typeId);
        autoLinkedLabels.remove(typeId);
        save();
    }

    /**
     * Contains mode: any tracked name found in the normalised text ignoring case matches. Exact
     * mode: equality ignoring case. Example: tracked "Thrall" matches "Bloodfiend Thrall" only in
     * contains mode.
     */
    public static boolean matchesNametag(String raw) {
        String normalized = normalize(raw);
        if (normalized.isEmpty()) return false;

        for (String tracked : nametags.keySet()) {
            if (useContains) {
                if (normalized.toLowerCase().contains(tracked.toLowerCase())) return true;
            } else {
                if (tracked.equalsIgnoreCase(normalized)) return true;
            }
        }
        return false;
    }

    /**
     * Null becomes ""; otherwise ends are trimmed and each run of whitespace collapses to one
     * space, so "  Foo\t\tBar " becomes "Foo Bar".
     */
    private static String normalize(String raw) {
        if (raw == null) return "";
        return raw.trim().replaceAll("\\s+", " ");
    }

    /**
     * Gson serialisation shape whose field names are the JSON keys load reads back. save assigns
     * every field before writing, so the written values come from the live statics rather than
     * these initialisers.
     */
    private static final class ConfigData {
        private boolean enabled = true;
        private boolean useContains = false;
        private boolean hideServerNametags = true;
        private boolean excludePlayers = true;
        private boolean onlyPlayers = false;
        private boolean autoLink = true;
        private boolean hitReveal = true;
        private double hitRevealCooldown = 10.0;
        private List<String> hideIfContains = new ArrayList<>();
        private boolean warningsEnabled = false;
        private List<String> assistedPlayers = new ArrayList<>();
        private boolean showOthersTwinclaw = false;
        private Map<String, String> warningRules = new LinkedHashMap<>();
        private Map<String, Integer> warningColors = new LinkedHashMap<>();
        private double warningSize = 2.0;
        private String warningPreview = "SNEAK 1.4s";
        private Map<String, String> textReplacements = new LinkedHashMap<>();
        private boolean ichorHelper = true;
        private boolean ichorEsp = true;
        private boolean ichorTracer = true;
        private boolean ichorTimer = true;
        private double ichorHudX = 0.5;
        private double ichorHudY = 0.18;
        private int ichorEspColor = DEFAULT_ICHOR_ESP_COLOR;
        private String ichorMatch = "ichor";
        private boolean killerSpringHelper = true;
        private boolean killerSpringEsp = true;
        private boolean killerSpringTracer = true;
        private boolean killerSpringTimer = true;
        private double killerSpringHudX = 0.5;
        private double killerSpringHudY = 0.30;
        private int killerSpringEspColor = DEFAULT_KILLER_SPRING_ESP_COLOR;
        private boolean spectralHelper = true;
        private boolean spectralEsp = true;
        private boolean spectralTracer = true;
        private int spectralEspColor = DEFAULT_SPECTRAL_ESP_COLOR;
        private boolean effigyEnabled = true;
        private boolean riftTimeReminder = true;
        private boolean slayerTimersEnabled = true;
        private long slayerKillPbMs = -1L;
        private long slayerQuestPbMs = -1L;
        private boolean autoPauseEsp = false;
        private String effigyOrder = "";
        private double selfPlayerScale = 1.0;
        private double otherPlayerScale = 1.0;
        private boolean skipFaceView = false;
        private boolean thirdPersonCrosshair = false;
        private String crosshairStyle = CrosshairStyle.CROSS.getId();
        private boolean customCrosshair = false;
        private int crosshairColor = DEFAULT_CROSSHAIR_COLOR;
        private boolean crosshairChroma = false;
        private double crosshairScale = 1.0;
        private boolean perfHudEnabled = false;
        private int perfHudColor = DEFAULT_PERF_HUD_COLOR;
        private double perfHudScale = 1.0;
        private double perfHudX = 0.02;
        private double perfHudY = 0.02;
        private boolean chatCtrlClickCopy = false;
        private boolean chatStacking = false;
        private boolean hideStashMessages = false;
        private List<String> hiddenChatMessages = new ArrayList<>();
        private boolean persistentChatHistory = false;
        private boolean partyInviteCommands = false;
        private boolean partyChatCommands = false;
        private boolean partyFunCommands = false;
        private List<String> partyCmdDisabled = new ArrayList<>();
        private String mobEspMode = MobEspMode.BOX.getId();
        private double espBoxYOffset = 0.0;
        private double splatterEspYOffset = 0.0;
        private boolean itemRarityOutline = false;
        private boolean ahLowestBin = false;
        private boolean scrollableTooltips = true;
        private boolean tradeValueOverlay = false;
        private List<CommandHotkeyEntry> commandHotkeys = new ArrayList<>();
        private boolean clearOverlays = false;
        private boolean particlesOnlyHearts = false;
        private boolean fullbright = false;
        private boolean showQolTab = false;
        private String guiStyle = GuiStyle.VAMP.getId();
        private double renderDistance = DEFAULT_RENDER_DISTANCE;
        private Map<String, Integer> nametags = new LinkedHashMap<>();
        private Map<String, Integer> entityTypes = new LinkedHashMap<>();
        private Map<String, String> entityTypeLabels = new LinkedHashMap<>();
        private Map<String, Integer> colorRules = new LinkedHashMap<>();
    }

    /**
     * Settings screen styles, each with the id string saved in the config.
     */
    public enum GuiStyle {
        VAMP("vamp_v2"),
        SIMPLIFIED("simplified");

        private final String id;

        GuiStyle(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Null, empty and unknown ids, including VAMP's own "vamp_v2", resolve to VAMP; only
         * simple, plain or simplified, in any case, give SIMPLIFIED.
         */
        public static GuiStyle fromId(String id) {
            if (id == null || id.isEmpty()) return VAMP;
            if ("simple".equalsIgnoreCase(id) || "plain".equalsIgnoreCase(id)
                || "simplified".equalsIgnoreCase(id)) return SIMPLIFIED;
            return VAMP;
        }
    }

    public static GuiStyle getGuiStyle() {
        return GuiStyle.fromId(guiStyle);
    }

    public static void setGuiStyle(GuiStyle style) {
        guiStyle = (style == null ? GuiStyle.VAMP : style).getId();
        save();
    }

    /**
     * Toggles between the two styles and saves through setGuiStyle.
     */
    public static void cycleGuiStyle() {
        GuiStyle cur = getGuiStyle();
        setGuiStyle(cur == GuiStyle.VAMP ? GuiStyle.SIMPLIFIED : GuiStyle.VAMP);
    }
}
