/*
 * Builds and runs the mod's settings window: rows() turns each category into ConfigEntry rows
 * wired to NametagEspConfig getters and setters, so each change applies at once. Drawing doubles
 * as hit-testing: every frame clears zones, and each control adds a clipped rectangle with its
 * click handler. mouseClicked then scans those zones from last to first, so the control painted on
 * top takes the click. One text edit is open at a time, held in editEntry, editSlot and editText
 * until commit() writes it back; a slider drag is held in dragEntry until the mouse is released.
 * After each click and each handled key, refresh() rebuilds the rows so that lists and rule keys
 * that just changed get their own rows, and removed() saves the config whenever the screen is
 * taken down.
 */
package com.velrebex.screen.crimson;

import com.velrebex.ModFeatures;
import com.velrebex.chat.ChatHistoryStore;
import com.velrebex.chat.ChatMessageHider;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.config.NametagEspConfig.CrosshairStyle;
import com.velrebex.config.NametagEspConfig.GuiStyle;
import com.velrebex.render.WarningHudRenderer;
import com.velrebex.screen.CommandHotkeysScreen;
import com.velrebex.screen.HudDragScreen;
import com.velrebex.screen.crimson.ConfigEntry.Kind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The settings screen: a sidebar of categories and a scrollable list of their ConfigEntry rows.
 * Every change goes to NametagEspConfig at once; closing saves, undo restores the file as it was
 * when the screen opened.
 */
public final class CrimsonConfigScreen extends Screen {
    /**
     * Layout sizes in GUI pixels: window margin, inner padding, title and footer bands, sidebar
     * width and button height, then the heights of rows, section headers and list lines, and the
     * gap between rows.
     */
    private static final int WIN_PAD = 16;
    private static final int INNER = 8;
    private static final int TITLE_H = 28;
    private static final int FOOTER_H = 14;
    private static final int SIDE_W = 124;
    private static final int SIDE_BTN_H = 22;
    private static final int ROW_H = 22;
    private static final int SECTION_H = 16;
    private static final int LINE_H = 16;
    private static final int ROW_GAP = 3;
    /** Edit slots: the text of a STRING or WARNING_LINE, a colour, or (0 and up) a line of a list. */
    private static final int TEXT_SLOT = -1;
    /**
     * Both slots are negative so they can never clash with list line slots, which are indices
     * starting at 0.
     */
    private static final int COLOR_SLOT = -2;
    /**
     * Sidebar tabs in declaration order; categories() leaves out QOL while the Quality of Life tab
     * setting is off.
     */
    private enum Category {
        GENERAL("General", CrimsonIcons.Id.GEAR),
        WARNINGS("Warnings", CrimsonIcons.Id.EYE),
        RIFT("Rift", CrimsonIcons.Id.DROPLET),
        VISUALS("Visuals", CrimsonIcons.Id.VISION),
        QOL("Quality of Life", CrimsonIcons.Id.HEART);

        final String label;
        final CrimsonIcons.Id icon;

        Category(String label, CrimsonIcons.Id icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    /** A clickable area from the last frame; later zones lie on top of earlier ones. */
    private record Zone(int x, int y, int w, int h, Consumer<MouseButtonEvent> click) {}

    /**
     * Paints a button's background; the hovered flag comes from zone() for the same rectangle.
     */
    private interface Painter {
        void paint(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean hovered);
    }

    /**
     * Held as one constant so button() can recognise the save button by reference and give its
     * label SAVE_TEXT instead of TEXT.
     */
    private static final Painter SAVE_BUTTON = CrimsonTheme::paintSaveButton;
    private static final Component TITLE = Component.literal(ModFeatures.MOD_NAME);

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Config state captured in the constructor, before any change; undo() hands it back to
     * restoreUndoSnapshot, so undo always returns to how things were when the screen opened.
     */
    private final byte[] snapshot;
    /**
     * Cleared and refilled each frame in paint order; clicks are tested against the zones of the
     * last frame drawn.
     */
    private final List<Zone> zones = new ArrayList<>();
    /**
     * Filled by section() while rows() runs and read by drawRow; keyed by section id, and a value
     * may be null for a section drawn without an icon.
     */
    private final Map<String, CrimsonIcons.Id> sectionIcons = new HashMap<>();
    private Category category = Category.GENERAL;
    private List<ConfigEntry> rows = List.of();
    /**
     * Index into rows of the selected row, or -1 for none; it drives keyboard actions and the
     * footer text.
     */
    private int selected = -1;
    /**
     * Pixels the list is scrolled down; each frame clamps it to 0 through content height minus
     * list height.
     */
    private double scroll;
    /**
     * Mouse position from the latest frame, which zone() uses to report hover.
     */
    private int mouseX;
    private int mouseY;
    /**
     * Vertical band that zone() clips to: the list's inner edges while rows draw, the whole screen
     * otherwise.
     */
    private int clipTop;
    private int clipBottom;

    /**
     * Row being typed into, or null when no edit is open; editSlot says which field of that row,
     * and editText holds the text not yet applied.
     */
    private ConfigEntry editEntry;
    private int editSlot;
    private String editText = "";
    /**
     * Slider being dragged, set when its track is pressed and cleared on mouse release; sliderX
     * and sliderW keep that track's position for slide().
     */
    private ConfigEntry dragEntry;
    private int sliderX;
    private int sliderW;

    /**
     * Window, sidebar and list geometry, computed in init from the screen size.
     */
    private int winX;
    private int winY;
    private int winW;
    private int winH;
    private int sideX;
    private int listX;
    private int listY;
    private int listW;
    private int listH;

    /**
     * Private; create is the way in. The snapshot is taken here so that undo goes back to the
     * state before this screen changed anything.
     */
    private CrimsonConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
        this.snapshot = NametagEspConfig.createUndoSnapshot();
    }

    public static Screen create(Screen parent) {
        return new CrimsonConfigScreen(parent);
    }

    /**
     * The window is at most 560 by 360, shrunk to keep WIN_PAD free on every side, and centred;
     * e.g. a 400-wide screen gives winW 368, winX 16, listX winX + 140 and listW 220.
     */
    @Override
    protected void init() {
        CrimsonTheme.sync();
        winW = Math.min(560, width - WIN_PAD * 2);
        winH = Math.min(360, height - WIN_PAD * 2);
        winX = (width - winW) / 2;
        winY = (height - winH) / 2;
        sideX = winX + INNER;
        listX = sideX + SIDE_W + INNER;
        listY = winY + TITLE_H + 4;
        listW = winX + winW - INNER - listX;
        listH = winY + winH - INNER - FOOTER_H - listY;
        // Rows are rebuilt after the layout, so each init shows the current config values.
        refresh();
    }

    @Override
    public void removed() {
        // Writes the config whenever the screen is taken down, so the Save button, Escape and
        // other ways out all end with a save.
        NametagEspConfig.save();
    }

    @Override
    public void onClose() {
        // Only swaps screens; saving happens in removed().
        minecraft.setScreenAndShow(parent);
    }

    // Rows

    private static Component lit(String text) {
        return Component.literal(text);
    }

    /**
     * Accent-styled text, used for the values shown on the right of rows.
     */
    private static Component accent(String text) {
        return Component.literal(text).withStyle(CrimsonTheme.accentStyle());
    }

    /**
     * Slider value such as 1.50x; Locale.ROOT keeps the decimal mark a dot whatever the user's
     * locale.
     */
    private static Component times(double v) {
        return accent(String.format(Locale.ROOT, "%.2fx", v));
    }

    /** "CROSS_DOT" becomes "Cross dot". */
    private static Component[] labels(Enum<?>[] values) {
        // Labels follow the enum's declaration order, so a cycle index is the constant's ordinal.
        return Arrays.stream(values)
                .map(v -> lit(v.name().charAt(0) + v.name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' ')))
                .toArray(Component[]::new);
    }

    /**
     * Shorthand for a toggle row with plain-text name and description, built at once.
     */
    private static ConfigEntry toggle(String id, String name, String desc, BooleanSupplier get, Consumer<Boolean> set, boolean def) {
        return ConfigEntry.toggle(id, lit(name), lit(desc), get, set, def).build();
    }

    /**
     * Records the icon as a side effect, so sectionIcons only gains entries while rows() runs.
     */
    private ConfigEntry section(String id, String name, CrimsonIcons.Id icon) {
        sectionIcons.put(id, icon);
        return ConfigEntry.section(id, lit(name));
    }

    /**
     * Returns a new list on every call; getters and setters are lambdas or method references, so
     * drawn rows read live config values instead of values captured here.
     */
    private List<ConfigEntry> rows(Category cat) {
        List<ConfigEntry> r = new ArrayList<>();
        switch (cat) {
            case GENERAL -> Collections.addAll(r,
                    ConfigEntry.cycle("gui_style", lit("GUI style"), lit("Look of the mod's screens"),
                            () -> NametagEspConfig.getGuiStyle().ordinal(),
                            i -> {
                                // The index comes from cycle(), already wrapped into the range of
                                // the labels built from the same values().
                                NametagEspConfig.setGuiStyle(GuiStyle.values()[i]);
                                // Syncs right away so the new style shows on the next frame;
                                // extractRenderState also syncs on every frame.
                                CrimsonTheme.sync();
                            }, labels(GuiStyle.values()), 0).build(),
                    toggle("show_qol", "Quality of Life tab", "List the chat, party, tooltip and crosshair settings",
                            NametagEspConfig::isShowQolTab, NametagEspConfig::setShowQolTab, false),
                    ConfigEntry.slider("render_distance", lit("Render distance"), lit("How far, in blocks, helpers and warnings look for entities"),
                            NametagEspConfig::getRenderDistance, NametagEspConfig::setRenderDistance,
                            16, 128, 8, NametagEspConfig.DEFAULT_RENDER_DISTANCE, v -> accent(String.valueOf((int) v))).build(),
                    ConfigEntry.action("command_hotkeys", lit("Command hotkeys"), lit("Keys that run a command"), lit("Open"),
                            () -> minecraft.setScreenAndShow(new CommandHotkeysScreen(this))).build());
            // Rows here depend on the rule keys, so the list is rebuilt by refresh after each
            // change to them.
            case WARNINGS -> {
                Collections.addAll(r,
                        toggle("warnings", "Warnings", "Large popups for warning titles and nametags",
                                NametagEspConfig::isWarningsEnabled, NametagEspConfig::setWarningsEnabled, true),
                        ConfigEntry.slider("warning_size", lit("Popup size"), lit("Scale of the warning popup"),
                                NametagEspConfig::getWarningSize, NametagEspConfig::setWarningSize, 1, 8, 0.5, 4.0, CrimsonConfigScreen::times).build(),
                        ConfigEntry.string("warning_preview", lit("Preview text"), lit("Sample popup text"),
                                NametagEspConfig::getWarningPreview, NametagEspConfig::setWarningPreview, "SNEAK").build(),
                        section("warning_rules_section", "Warning rules", CrimsonIcons.Id.EYE));
                // Keys are read once per build; a trigger added or removed in the Triggers list
                // gains or loses its row on the next refresh.
                for (String key : NametagEspConfig.getWarningRuleKeys()) {
                    // editing() matches rows by id, so ids must be unique; the prefix keeps a key
                    // from colliding with the fixed row ids.
                    r.add(ConfigEntry.warningLine("warning_" + key, lit(key), lit("Popup text and colour when \"" + key + "\" shows"),
                            () -> NametagEspConfig.resolveWarningDisplay(key), v -> NametagEspConfig.setWarningRule(key, v),
                            () -> NametagEspConfig.getWarningColor(key), c -> NametagEspConfig.setWarningColor(key, c),
                            key, NametagEspConfig.getDefaultWarningColor(key)).build());
                }
                r.add(ConfigEntry.stringList("warning_rules", lit("Triggers"), lit("Text that raises a warning"),
                        NametagEspConfig::getWarningRuleKeys, NametagEspConfig::setWarningRulesFromKeys).build());
                // Section icons are registered through section() even when the row is added one at
                // a time.
                r.add(section("replacements_section", "Text replacements", CrimsonIcons.Id.CHAT));
                r.add(ConfigEntry.stringList("text_replacements", lit("Triggers"), lit("Titles holding these become popups"),
                        NametagEspConfig::getTextReplacementKeys, NametagEspConfig::setTextReplacementKeys).build());
                // One replacement-text row per trigger key, which defaults to the key itself.
                for (String key : NametagEspConfig.getTextReplacementKeys()) {
                    r.add(ConfigEntry.string("replacement_" + key, lit(key), lit("Shown instead of \"" + key + "\""),
                            () -> NametagEspConfig.getTextReplacement(key), v -> NametagEspConfig.setTextReplacement(key, v), key).build());
                }
                // A null icon makes this section draw as text only.
                r.add(section("assisted_section", "Assisted players", null));
                r.add(ConfigEntry.stringList("assisted_players", lit("Players"), lit("Boss warnings also fire for bosses these players spawn"),
                        NametagEspConfig::getAssistedPlayers, NametagEspConfig::setAssistedPlayers).build());
            }
            // Each helper has a section, an on/off toggle and, for most of them, a box and tracer
            // colour.
            case RIFT -> Collections.addAll(r,
                    section("ichor_section", "Ichor", CrimsonIcons.Id.DROPLET),
                    toggle("ichor_helper", "Ichor helper", "Box, tracer and timer on ichor",
                            NametagEspConfig::isIchorHelper, NametagEspConfig::setIchorHelper, true),
                    ConfigEntry.color("ichor_color", lit("Colour"), lit("Ichor box and tracer colour"),
                            NametagEspConfig::getIchorEspColor, NametagEspConfig::setIchorEspColor, NametagEspConfig.DEFAULT_ICHOR_ESP_COLOR).build(),
                    ConfigEntry.string("ichor_match", lit("Match text"), lit("Name text that marks an ichor"),
                            NametagEspConfig::getIchorMatch, NametagEspConfig::setIchorMatch, "ichor").build(),
                    section("spring_section", "Killer Spring", CrimsonIcons.Id.ESP),
                    toggle("killer_spring_helper", "Killer Spring helper", "Box, tracer and timer on each spring",
                            NametagEspConfig::isKillerSpringHelper, NametagEspConfig::setKillerSpringHelper, true),
                    ConfigEntry.color("killer_spring_color", lit("Colour"), lit("Spring box and tracer colour"),
                            NametagEspConfig::getKillerSpringEspColor, NametagEspConfig::setKillerSpringEspColor,
                            NametagEspConfig.DEFAULT_KILLER_SPRING_ESP_COLOR).build(),
                    section("spectral_section", "Spectral", CrimsonIcons.Id.VISION),
                    toggle("spectral_helper", "Spectral helper", "Box and tracer on active spectral swarms",
                            NametagEspConfig::isSpectralHelper, NametagEspConfig::setSpectralHelper, true),
                    ConfigEntry.color("spectral_color", lit("Colour"), lit("Spectral box and tracer colour"),
                            NametagEspConfig::getSpectralColor, NametagEspConfig::setSpectralColor, NametagEspConfig.DEFAULT_SPECTRAL_ESP_COLOR).build(),
                    section("effigy_section", "Effigies", CrimsonIcons.Id.EFFIGY),
                    toggle("effigy", "Effigy beams", "Beams over the effigies",
                            NametagEspConfig::isEffigyEnabled, NametagEspConfig::setEffigyEnabled, true),
                    section("timers_section", "Timers", CrimsonIcons.Id.CLOCK),
                    toggle("rift_time_reminder", "Rift time reminder", "Warn when rift time runs low",
                            NametagEspConfig::isRiftTimeReminder, NametagEspConfig::setRiftTimeReminder, true),
                    toggle("slayer_timers", "Slayer timers", "Kill and quest times in chat, with personal bests",
                            NametagEspConfig::isSlayerTimersEnabled, NametagEspConfig::setSlayerTimersEnabled, true),
                    ConfigEntry.action("slayer_pbs", lit("Personal bests"), lit("Forget the slayer personal bests"), lit("Reset"),
                            NametagEspConfig::resetSlayerPersonalBests).build());
            // Visual tweaks, followed by the performance HUD settings and a button that opens the
            // HUD drag screen.
            case VISUALS -> Collections.addAll(r,
                    toggle("item_rarity_outline", "Item rarity outline", "Outline dropped items in their rarity colour",
                            NametagEspConfig::isItemRarityOutline, NametagEspConfig::setItemRarityOutline, false),
                    toggle("clear_overlays", "Clear overlays", "No effect fog, nausea, fire or underwater overlay",
                            NametagEspConfig::isClearOverlays, NametagEspConfig::setClearOverlays, false),
                    toggle("fullbright", "Fullbright", "See in the dark",
                            NametagEspConfig::isFullbright, NametagEspConfig::setFullbright, false),
                    toggle("skip_face_view", "Skip face view", "Camera cycling skips the front view",
                            NametagEspConfig::isSkipFaceView, NametagEspConfig::setSkipFaceView, false),
                    section("perf_section", "Performance HUD", CrimsonIcons.Id.COMPASS),
                    toggle("perf_hud", "Performance HUD", "TPS, FPS and ping on one line",
                            NametagEspConfig::isPerfHudEnabled, NametagEspConfig::setPerfHudEnabled, false),
                    ConfigEntry.color("perf_hud_color", lit("Colour"), lit("Label colour"),
                            NametagEspConfig::getPerfHudColor, NametagEspConfig::setPerfHudColor, NametagEspConfig.DEFAULT_PERF_HUD_COLOR).build(),
                    ConfigEntry.slider("perf_hud_scale", lit("Scale"), lit("Size of the line"),
                            NametagEspConfig::getPerfHudScale, NametagEspConfig::setPerfHudScale, 0.5, 3, 0.1, 1.0, CrimsonConfigScreen::times).build(),
                    ConfigEntry.action("hud_positions", lit("HUD positions"), lit("Drag the ichor, killer spring and performance HUD"), lit("Edit"),
                            () -> minecraft.setScreenAndShow(new HudDragScreen(this))).build());
            // Only built when the QOL tab is listed, since categories() hides it otherwise.
            case QOL -> {
                Collections.addAll(r,
                        section("chat_section", "Chat", CrimsonIcons.Id.CHAT),
                        toggle("chat_stacking", "Chat stacking", "Repeated lines become one line with (xN)",
                                NametagEspConfig::isChatStacking, NametagEspConfig::setChatStacking, false),
                        toggle("chat_copy", "Ctrl+click copy", "Ctrl+click a chat line to copy it",
                                NametagEspConfig::isChatCtrlClickCopy, NametagEspConfig::setChatCtrlClickCopy, false),
                        toggle("hide_stash", "Stash filter", "Hide the stash reminders",
                                NametagEspConfig::isHideStashMessages, NametagEspConfig::setHideStashMessages, false),
                        ConfigEntry.stringList("hidden_chat", lit("Hidden messages"), lit("Chat lines holding these are hidden"),
                                NametagEspConfig::getHiddenChatMessages, list -> {
                                    // The hider call follows the stored list; undo() makes the
                                    // same call after restoring.
                                    NametagEspConfig.setHiddenChatMessages(list);
                                    ChatMessageHider.reapplyAfterRulesChanged();
                                }).build(),
                        toggle("persistent_chat", "Persistent chat history", "Keep chat across restarts",
                                NametagEspConfig::isPersistentChatHistory, NametagEspConfig::setPersistentChatHistory, false),
                        ConfigEntry.action("clear_chat_history", lit("Stored chat history"), lit("Delete the saved chat history"), lit("Clear"),
                                ChatHistoryStore::clearStored).build(),
                        section("party_section", "Party commands", CrimsonIcons.Id.SPEAKER),
                        toggle("party_invite", "Invite commands", "Invite players who whisper !p or !invite",
                                NametagEspConfig::isPartyInviteCommands, NametagEspConfig::setPartyInviteCommands, false),
                        toggle("party_chat", "Party commands", "Answer !warp, !pt, !coords and the like in party chat",
                                NametagEspConfig::isPartyChatCommands, NametagEspConfig::setPartyChatCommands, false),
                        toggle("party_fun", "Fun commands", "Answer !dice, !8ball, !rate and the like in party chat",
                                NametagEspConfig::isPartyFunCommands, NametagEspConfig::setPartyFunCommands, false));
                // One toggle per party command id, utility ids first and then fun ids, each on by
                // default.
                for (String[] ids : new String[][]{NametagEspConfig.PARTY_UTIL_CMD_IDS, NametagEspConfig.PARTY_FUN_CMD_IDS}) {
                    for (String id : ids) {
                        r.add(toggle("party_cmd_" + id, "!" + id, "Answer !" + id + " in party chat",
                                () -> NametagEspConfig.isPartyCmdEnabled(id), v -> NametagEspConfig.setPartyCmdEnabled(id, v), true));
                    }
                }
                Collections.addAll(r,
                        section("tooltips_section", "Tooltips", CrimsonIcons.Id.BOX),
                        toggle("ah_lowest_bin", "AH lowest BIN", "Lowest BIN, craft price and value in item tooltips",
                                NametagEspConfig::isAhLowestBin, NametagEspConfig::setAhLowestBin, false),
                        toggle("trade_value", "Trade value overlay", "Value of both sides on the trade screen",
                                NametagEspConfig::isTradeValueOverlay, NametagEspConfig::setTradeValueOverlay, false),
                        toggle("scrollable_tooltips", "Scrollable tooltips", "Scroll long tooltips with the mouse wheel",
                                NametagEspConfig::isScrollableTooltips, NametagEspConfig::setScrollableTooltips, true),
                        section("crosshair_section", "Crosshair", CrimsonIcons.Id.CROSSHAIR),
                        toggle("custom_crosshair", "Custom crosshair", "Draw the crosshair below instead of the game's",
                                NametagEspConfig::isCustomCrosshair, NametagEspConfig::setCustomCrosshair, false),
                        ConfigEntry.cycle("crosshair_style", lit("Style"), lit("Shape of the crosshair"),
                                () -> NametagEspConfig.getCrosshairStyleEnum().ordinal(),
                                i -> NametagEspConfig.setCrosshairStyleEnum(CrosshairStyle.values()[i]), labels(CrosshairStyle.values()), 0).build(),
                        ConfigEntry.color("crosshair_color", lit("Colour"), lit("Crosshair colour"),
                                NametagEspConfig::getCrosshairColor, NametagEspConfig::setCrosshairColor, NametagEspConfig.DEFAULT_CROSSHAIR_COLOR).build(),
                        toggle("crosshair_chroma", "Chroma", "Cycle through the rainbow",
                                NametagEspConfig::isCrosshairChroma, NametagEspConfig::setCrosshairChroma, false),
                        ConfigEntry.slider("crosshair_scale", lit("Scale"), lit("Size of the crosshair"),
                                NametagEspConfig::getCrosshairScale, NametagEspConfig::setCrosshairScale, 0.25, 3, 0.05, 1.0, CrimsonConfigScreen::times).build(),
                        toggle("third_person_crosshair", "Third person", "Also show it in third person",
                                NametagEspConfig::isThirdPersonCrosshair, NametagEspConfig::setThirdPersonCrosshair, false));
            }
        }
        return r;
    }

    /**
     * QOL is dropped while its tab setting is off; the rest keep enum order.
     */
    private List<Category> categories() {
        return Arrays.stream(Category.values()).filter(c -> c != Category.QOL || NametagEspConfig.isShowQolTab()).toList();
    }

    /** Rebuilds the rows, which follow lists and rules that may have changed. */
    private void refresh() {
        // Falls back to General when the current tab is no longer listed, e.g. after undo turns
        // the QOL tab off while it is open.
        if (!categories().contains(category)) category = Category.GENERAL;
        rows = rows(category);
        // Keeps the selection inside a list that may have shrunk; an empty list gives -1.
        selected = Math.min(selected, rows.size() - 1);
    }

    /**
     * Selection and scroll belonged to the old list, so both start over.
     */
    private void show(Category c) {
        category = c;
        selected = -1;
        scroll = 0;
        refresh();
    }

    /**
     * Height used both for drawing and for rowTop, so the two always agree.
     */
    private int rowHeight(ConfigEntry e) {
        return switch (e.kind) {
            case SECTION -> SECTION_H;
            // A header line, one line per item and one for the add line; e.g. 3 items give 22 + 4
            // * 16 + 2 = 88.
            case STRING_LIST -> ROW_H + (e.listGet.get().size() + 1) * LINE_H + 2;
            default -> ROW_H;
        };
    }

    // Actions shared by mouse and keyboard

    private void activate(ConfigEntry e, boolean editColor) {
        // Enter or Space on a row, so the keyboard can use each control; sections and sliders do
        // nothing here.
        switch (e.kind) {
            case TOGGLE -> e.boolSet.accept(!e.boolGet.getAsBoolean());
            case CYCLE -> cycle(e, 1);
            case ACTION -> e.action.run();
            case STRING -> startEdit(e, TEXT_SLOT);
            case COLOR -> startEdit(e, COLOR_SLOT);
            case WARNING_LINE -> startEdit(e, editColor ? COLOR_SLOT : TEXT_SLOT);
            // A slot equal to the list size is the add line, which commit() appends.
            case STRING_LIST -> startEdit(e, e.listGet.get().size());
            default -> {
            }
        }
    }

    /**
     * Left and Right: a toggle is set on or off by direction rather than flipped, and a slider
     * moves one step, clamped by setSlider.
     */
    private void step(ConfigEntry e, int dir) {
        switch (e.kind) {
            case TOGGLE -> e.boolSet.accept(dir > 0);
            case SLIDER -> setSlider(e, e.doubleGet.getAsDouble() + dir * e.step);
            case CYCLE -> cycle(e, dir);
            default -> {
            }
        }
    }

    /**
     * floorMod wraps both ways; e.g. index 0, dir -1 and 3 labels give 2.
     */
    private static void cycle(ConfigEntry e, int dir) {
        int n = e.cycleLabels.length;
        e.cycleIndexSet.accept(Math.floorMod(e.cycleIndexGet.get() + dir, n));
    }

    /** Clamps to min..max and drops floating-point noise, e.g. 0.30000000000000004 becomes 0.3. */
    private static void setSlider(ConfigEntry e, double v) {
        // Clamping comes before rounding, so the rounded value stays within min and max.
        double value = Math.round(Math.max(e.min, Math.min(e.max, v)) * 1e6) / 1e6;
        // The setter only runs when the value changes, so stepping past a bound calls nothing.
        if (value != e.doubleGet.getAsDouble()) e.doubleSet.accept(value);
    }

    /**
     * Maps the mouse x to 0..1 along the track, then snaps to whole steps counted from min.
     */
    private void slide(double mx) {
        // The max with 1 keeps a track of zero width from dividing by zero.
        double t = Math.max(0, Math.min(1, (mx - sliderX) / Math.max(1, sliderW)));
        // E.g. range 16..128 with step 8 and the mouse halfway: 0.5 * 112 / 8 = 7 steps, so the
        // value is 16 + 56 = 72.
        setSlider(dragEntry, dragEntry.min + Math.round(t * (dragEntry.max - dragEntry.min) / dragEntry.step) * dragEntry.step);
    }

    private boolean editing(ConfigEntry e, int slot) {
        // Matches by id, not by reference, because refresh rebuilds the rows as new objects after
        // every click and key.
        return editEntry != null && editEntry.id.equals(e.id) && editSlot == slot;
    }

    private void startEdit(ConfigEntry e, int slot) {
        // Loads the current value into editText; a colour is shown as hex whether the row is a
        // colour or a warning line.
        editText = switch (slot) {
            case COLOR_SLOT -> CrimsonTheme.toHex(e.kind == Kind.COLOR ? e.colorGet.getAsInt() : e.warningColorGet.getAsInt());
            case TEXT_SLOT -> e.kind == Kind.STRING ? e.stringGet.get() : e.warningTextGet.get();
            // A slot at or past the list size is the add line and starts empty.
            default -> slot < e.listGet.get().size() ? e.listGet.get().get(slot) : "";
        };
        // Selecting the row keeps the keyboard and footer on the row being edited.
        editEntry = e;
        editSlot = slot;
        selected = rows.indexOf(e);
    }

    /** An empty text or a colour that is not hex leaves the value as it is. */
    private void commit() {
        // The edit is cleared first so that every early return below still closes it.
        ConfigEntry e = editEntry;
        editEntry = null;
        // Surrounding whitespace is stripped before the empty check, so a blank entry changes
        // nothing.
        String v = editText.strip();
        if (v.isEmpty()) return;
        if (editSlot == COLOR_SLOT) {
            Integer color = parseHex(v);
            if (color == null) return;
            if (e.kind == Kind.COLOR) e.colorSet.accept(color);
            else e.warningColorSet.accept(color);
        } else if (editSlot == TEXT_SLOT) {
            (e.kind == Kind.STRING ? e.stringSet : e.warningTextSet).accept(v);
        } else {
            // Copies the current list, changes one line or appends, then hands the whole new list
            // to the setter.
            List<String> lines = new ArrayList<>(e.listGet.get());
            if (editSlot < lines.size()) lines.set(editSlot, v);
            else lines.add(v);
            e.listSet.accept(lines);
        }
    }

    /** "#RRGGBB" or "RRGGBB" gives an opaque colour, "#AARRGGBB" the colour as written. */
    private static Integer parseHex(String text) {
        // A leading # is optional; anything but exactly 6 or 8 hex digits gives null.
        String hex = text.startsWith("#") ? text.substring(1) : text;
        if (!hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) return null;
        // Parsed as a long because 8 digits can exceed int range; the cast keeps the low 32 bits,
        // e.g. FF000000 becomes a negative int.
        int value = (int) Long.parseLong(hex, 16);
        // Six digits get full alpha ORed in, e.g. FF0000 becomes 0xFFFF0000.
        return hex.length() == 6 ? 0xFF000000 | value : value;
    }

    /**
     * The index comes from the x button drawn beside that line, which only exists for real lines.
     */
    private static void removeLine(ConfigEntry e, int index) {
        List<String> lines = new ArrayList<>(e.listGet.get());
        lines.remove(index);
        e.listSet.accept(lines);
    }

    private void undo() {
        NametagEspConfig.restoreUndoSnapshot(snapshot);
        // Makes the same theme and chat-hider calls that the GUI-style and hidden-messages rows
        // make after their setters.
        CrimsonTheme.sync();
        ChatMessageHider.reapplyAfterRulesChanged();
    }

    /**
     * Offset of a row's top within the scrolled content; rowTop(rows.size()) is the full content
     * height.
     */
    private int rowTop(int index) {
        int top = ROW_GAP;
        // E.g. a section then a toggle: rowTop(2) = 3 + (16 + 3) + (22 + 3) = 47.
        for (int i = 0; i < index; i++) top += rowHeight(rows.get(i)) + ROW_GAP;
        return top;
    }

    /**
     * Starting from -1, Down lands on the first row that is not a section header.
     */
    private void moveSelection(int dir) {
        int i = selected;
        // Steps past section headers, which cannot be selected.
        do {
            i += dir;
        } while (i >= 0 && i < rows.size() && rows.get(i).kind == Kind.SECTION);
        // Running off either end leaves the selection unchanged.
        if (i < 0 || i >= rows.size()) return;
        selected = i;
        // Scrolls only as far as needed to show the whole row, at the top when moving up and at
        // the bottom when moving down.
        int top = rowTop(i);
        if (top < scroll) scroll = top;
        else if (top + rowHeight(rows.get(i)) > scroll + listH) scroll = top + rowHeight(rows.get(i)) - listH;
    }

    // Drawing; each control registers the zone that its click goes to

    private boolean zone(int x, int y, int w, int h, Consumer<MouseButtonEvent> click) {
        // Clips the rectangle to the current band so rows scrolled out of the list cannot be
        // clicked.
        int top = Math.max(y, clipTop);
        int bottom = Math.min(y + h, clipBottom);
        if (bottom <= top) return false;
        // Nothing visible means no zone and no hover; otherwise the stored zone is the clipped
        // part.
        zones.add(new Zone(x, top, w, bottom - top, click));
        return hit(mouseX, mouseY, x, top, w, bottom - top);
    }

    /**
     * The zone is added before any painting so the painter can show hover.
     */
    private void button(GuiGraphicsExtractor graphics, int x, int y, int w, int h, Component label, CrimsonIcons.Id icon,
                        Painter painter, Consumer<MouseButtonEvent> click) {
        painter.paint(graphics, x, y, w, h, zone(x, y, w, h, click));
        boolean icons = icon != null && CrimsonTheme.showIcons();
        if (icons) CrimsonIcons.draw(graphics, icon, x + 1, y + (h - CrimsonIcons.SIZE) / 2, CrimsonTheme.TEXT);
        if (label != null) {
            // With an icon the label centres in the space right of an 18-pixel icon strip; without
            // one it centres in the whole button.
            int tx = icons ? x + 18 + (w - 18) / 2 : x + w / 2;
            graphics.centeredText(font, label, tx, y + (h - 8) / 2, painter == SAVE_BUTTON ? CrimsonTheme.SAVE_TEXT : CrimsonTheme.TEXT);
        }
    }

    /**
     * A click starts editing this slot; while it is being edited the field shows editText with a
     * trailing underscore as a cursor.
     */
    private void field(GuiGraphicsExtractor graphics, int x, int y, int w, int h, ConfigEntry e, int slot, String value, int color) {
        boolean edit = editing(e, slot);
        boolean hover = zone(x, y, w, h, ev -> startEdit(e, slot));
        graphics.fill(x, y, x + w, y + h, edit ? CrimsonTheme.ROW_SELECTED : hover ? CrimsonTheme.BUTTON_HOVER : CrimsonTheme.BUTTON);
        graphics.outline(x, y, w, h, edit ? CrimsonTheme.ACCENT : CrimsonTheme.ROW_BORDER);
        // The typed text is cut from the front so its end, where the typing happens, stays in
        // view.
        graphics.text(font, lit(fit(edit ? editText + "_" : value, w - 8, edit)), x + 4, y + (h - 8) / 2, color, false);
    }

    /** Cuts text to a width with "…", keeping its end when tail is set (the text being typed). */
    private String fit(String text, int w, boolean tail) {
        if (font.width(text) <= w) return text;
        // Drops one character at a time from the front when tail is set, else from the back, and
        // stops at one character even if that still overflows.
        String s = text;
        while (s.length() > 1 && font.width(s + "…") > w) s = tail ? s.substring(1) : s.substring(0, s.length() - 1);
        return tail ? "…" + s : s + "…";
    }

    /**
     * Zones are cleared, then re-added in paint order: title buttons, sidebar, rows, so later
     * controls lie on top for mouseClicked.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        CrimsonTheme.sync();
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        zones.clear();
        // The clip band starts as the whole screen so the title and sidebar controls are not
        // clipped.
        clipTop = 0;
        clipBottom = height;
        CrimsonTheme.paintScreenBackground(graphics, width, height);
        CrimsonTheme.paintOrnateWindow(graphics, winX, winY, winW, winH);

        graphics.centeredText(font, TITLE, winX + winW / 2, winY + 10, CrimsonTheme.TEXT_ACCENT);
        CrimsonTheme.paintTitleFlourish(graphics, winX + winW / 2, winY + 22, 48);
        if (CrimsonTheme.showIcons()) {
            CrimsonIcons.draw(graphics, CrimsonIcons.Id.BLEEDING_EYE, winX + winW / 2 - font.width(TITLE) / 2 - 22, winY + 5, 0);
        }
        // Save sits at the right of the title bar with Undo 64 pixels to its left.
        int btnY = winY + 6;
        int saveX = winX + winW - INNER - 60;
        button(graphics, saveX, btnY, 60, 18, lit("Save"), CrimsonIcons.Id.SAVE, SAVE_BUTTON, ev -> {
            // Saving here and in removed() writes the same state twice on this path.
            NametagEspConfig.save();
            onClose();
        });
        button(graphics, saveX - 64, btnY, 60, 18, lit("Undo"), null, CrimsonTheme::paintButton, ev -> undo());

        // Read once per frame so the sidebar and the castle check use the same list.
        List<Category> cats = categories();
        CrimsonTheme.paintPanel(graphics, sideX, listY, SIDE_W, listH);
        for (int i = 0; i < cats.size(); i++) {
            Category c = cats.get(i);
            // Buttons stack 26 pixels apart, starting 6 pixels below the panel top.
            int by = listY + 6 + i * (SIDE_BTN_H + 4);
            boolean hover = zone(sideX + 4, by, SIDE_W - 8, SIDE_BTN_H, ev -> show(c));
            CrimsonTheme.paintSidebarButton(graphics, sideX + 4, by, SIDE_W - 8, SIDE_BTN_H, hover, c == category);
            int tx = sideX + 10;
            if (CrimsonTheme.showIcons()) {
                CrimsonIcons.draw(graphics, c.icon, sideX + 6, by + 3, c == category ? CrimsonTheme.ACCENT_BRIGHT : CrimsonTheme.TEXT_DIM);
                tx = sideX + 24;
            }
            graphics.text(font, lit(c.label), tx, by + 7, c == category ? CrimsonTheme.TEXT : CrimsonTheme.TEXT_DIM, false);
        }
        int castleY = listY + listH - CrimsonIcons.CASTLE_H - 6;
        // The castle is only drawn when it would sit below the last sidebar button.
        if (CrimsonTheme.showIcons() && castleY > listY + 6 + cats.size() * (SIDE_BTN_H + 4)) {
            CrimsonIcons.drawCastle(graphics, sideX + (SIDE_W - CrimsonIcons.CASTLE_W) / 2, castleY);
        }

        CrimsonTheme.paintPanel(graphics, listX, listY, listW, listH);
        // Content height is needed before the scroll clamp and before any row is placed.
        int contentH = rowTop(rows.size());
        // The max comes last so a list shorter than the panel pins scroll at 0.
        scroll = Math.max(0, Math.min(scroll, contentH - listH));
        // Clip band and scissor both keep 1 pixel inside the panel border.
        clipTop = listY + 1;
        clipBottom = listY + listH - 1;
        graphics.enableScissor(listX + 1, clipTop, listX + listW - 1, clipBottom);
        ConfigEntry hovered = null;
        // Rows start one gap below the panel top, shifted up by the scroll.
        int y = listY + ROW_GAP - (int) scroll;
        for (int i = 0; i < rows.size(); i++) {
            ConfigEntry e = rows.get(i);
            int h = rowHeight(e);
            // Rows wholly outside the band are skipped, so they neither draw nor add zones.
            if (y + h > clipTop && y < clipBottom && drawRow(graphics, i, e, listX + 4, y, listW - 8, h)) hovered = e;
            y += h + ROW_GAP;
        }
        graphics.disableScissor();
        // The band goes back to the whole screen so controls drawn after the list are not clipped
        // to it.
        clipTop = 0;
        clipBottom = height;

        // Footer precedence: the edit hint while typing, otherwise the hovered row's description,
        // then the selected row's.
        ConfigEntry described = hovered != null ? hovered : selected >= 0 ? rows.get(selected) : null;
        String footer = editEntry != null ? "Enter applies, Esc cancels"
                : described != null ? described.description.getString() : "";
        graphics.text(font, lit(fit(footer, listW, false)), listX, winY + winH - INNER - 10, CrimsonTheme.TEXT_DIM, false);
        // Drawn last so the warning popup preview lies over the window.
        WarningHudRenderer.renderPreview(graphics);
    }

    /** Returns whether the mouse is over the row. */
    private boolean drawRow(GuiGraphicsExtractor graphics, int index, ConfigEntry e, int x, int y, int w, int h) {
        // Section headers add no zone, cannot be clicked and never count as hovered.
        if (e.kind == Kind.SECTION) {
            int tx = x + 2;
            CrimsonIcons.Id icon = sectionIcons.get(e.id);
            if (icon != null && CrimsonTheme.showIcons()) {
                CrimsonIcons.draw(graphics, icon, x, y, CrimsonTheme.ACCENT);
                tx += 18;
            }
            graphics.text(font, CrimsonTheme.accentLabel(e.name), tx, y + 5, CrimsonTheme.TEXT, false);
            // A thin accent rule runs from just past the title to the row's right edge.
            graphics.fill(tx + font.width(e.name) + 6, y + 9, x + w, y + 10, CrimsonTheme.ACCENT_DIM);
            return false;
        }
        // The row's zone is added first, so the reset button and controls added later lie on top
        // of it and take their own clicks.
        boolean hover = zone(x, y, w, h, ev -> {
            selected = index;
            // Only toggles change on a row click; other kinds act through their own controls.
            if (e.kind == Kind.TOGGLE) activate(e, false);
        });
        CrimsonTheme.paintRow(graphics, x, y, w, h, hover, index == selected);
        graphics.text(font, lit(fit(e.name.getString(), w / 2 - 12, false)), x + 6, y + 7, CrimsonTheme.TEXT, false);
        // Action rows get no reset button; their action button is widened into that space instead.
        if (e.kind != Kind.ACTION) {
            button(graphics, x + w - 22, y + 2, 18, 18, CrimsonTheme.showIcons() ? null : lit("R"), CrimsonIcons.Id.RESET,
                    CrimsonTheme::paintButton, ev -> e.resetToDefault());
        }
        // The control fills the right half; cw leaves 28 pixels at the right for the reset button.
        int cx = x + w / 2;
        int cw = w / 2 - 28;
        int cy = y + 3;
        switch (e.kind) {
            case TOGGLE -> {
                boolean on = e.boolGet.getAsBoolean();
                // The switch is 28 pixels wide, right-aligned in the control area.
                int sx = cx + cw - 28;
                graphics.fill(sx, y + 5, sx + 28, y + 17, on ? CrimsonTheme.TOGGLE_ON : CrimsonTheme.TOGGLE_OFF);
                graphics.outline(sx, y + 5, 28, 12, on ? CrimsonTheme.ACCENT : CrimsonTheme.ROW_BORDER);
                // The knob sits at the right when on and at the left when off.
                int kx = on ? sx + 16 : sx + 2;
                graphics.fill(kx, y + 7, kx + 10, y + 15, on ? CrimsonTheme.BG : CrimsonTheme.TEXT);
            }
            case SLIDER -> {
                double v = e.doubleGet.getAsDouble();
                // 52 pixels at the right of the track are kept for the value text.
                int tw = cw - 52;
                // The fraction is clamped to 0..1; e.g. value 4 on 1..8 with a 100-pixel track
                // fills 42 pixels.
                int fill = (int) (tw * Math.max(0, Math.min(1, (v - e.min) / (e.max - e.min))));
                // Pressing the track starts a drag and moves the value straight to the press
                // point.
                zone(cx, cy, tw, 16, ev -> {
                    dragEntry = e;
                    sliderX = cx;
                    sliderW = tw;
                    slide(ev.x());
                });
                graphics.fill(cx, y + 10, cx + tw, y + 12, CrimsonTheme.TOGGLE_OFF);
                graphics.fill(cx, y + 10, cx + fill, y + 12, CrimsonTheme.ACCENT);
                graphics.fill(cx + fill - 2, y + 6, cx + fill + 2, y + 16, CrimsonTheme.ACCENT_BRIGHT);
                graphics.text(font, e.format.apply(v), cx + tw + 6, y + 7, CrimsonTheme.TEXT, false);
            }
            // Right-click (button 1) cycles backward, any other button forward.
            case CYCLE -> button(graphics, cx, cy, cw, 16, CrimsonTheme.accentLabel(e.cycleLabels[e.cycleIndexGet.get()]), null,
                    CrimsonTheme::paintButton, ev -> cycle(e, ev.button() == 1 ? -1 : 1));
            case COLOR, WARNING_LINE -> {
                boolean line = e.kind == Kind.WARNING_LINE;
                int color = line ? e.warningColorGet.getAsInt() : e.colorGet.getAsInt();
                // A warning line shows its text unless its colour is being edited; a colour row
                // always shows hex.
                boolean hex = !line || editing(e, COLOR_SLOT);
                // A warning line's text is drawn in its own colour, forced opaque, so it previews
                // the popup.
                field(graphics, cx, cy, cw - 20, 16, e, hex ? COLOR_SLOT : TEXT_SLOT,
                        hex ? CrimsonTheme.toHex(color) : e.warningTextGet.get(), line ? color | 0xFF000000 : CrimsonTheme.TEXT);
                // Clicking the swatch opens the hex edit for either kind of row.
                zone(cx + cw - 16, cy, 16, 16, ev -> startEdit(e, COLOR_SLOT));
                graphics.fill(cx + cw - 16, cy, cx + cw, cy + 16, color | 0xFF000000);
                graphics.outline(cx + cw - 16, cy, 16, 16, CrimsonTheme.ROW_BORDER_HOVER);
            }
            case STRING -> field(graphics, cx, cy, cw, 16, e, TEXT_SLOT, e.stringGet.get(), CrimsonTheme.TEXT);
            case ACTION -> button(graphics, cx, cy, cw + 24, 16, e.actionLabel, null, CrimsonTheme::paintPrimaryButton, ev -> e.action.run());
            case STRING_LIST -> {
                List<String> lines = e.listGet.get();
                // The loop runs one step past the last line to draw the add line.
                for (int i = 0; i <= lines.size(); i++) {
                    int ly = y + ROW_H + i * LINE_H;
                    int line = i;
                    if (CrimsonTheme.showIcons()) CrimsonIcons.drawBloodDrop(graphics, x + 8, ly + 3);
                    // The add line becomes a field only while it is being edited, otherwise it is
                    // an Add button.
                    if (i < lines.size() || editing(e, i)) {
                        field(graphics, x + 18, ly, w - 48, LINE_H - 2, e, i, i < lines.size() ? lines.get(i) : "", CrimsonTheme.TEXT);
                    } else {
                        button(graphics, x + 18, ly, 60, LINE_H - 2, lit("+ Add"), null, CrimsonTheme::paintPrimaryButton, ev -> startEdit(e, line));
                    }
                    // Only real lines get an x button; the add line has nothing to remove.
                    if (i < lines.size()) {
                        button(graphics, x + w - 26, ly, 20, LINE_H - 2, lit("x"), null, CrimsonTheme::paintButton, ev -> removeLine(e, line));
                    }
                }
            }
            default -> {
            }
        }
        return hover;
    }

    // Input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeat) {
        // A click anywhere ends the edit in progress; the zone clicked may start another.
        if (editEntry != null) commit();
        // Last-added zone first, so the control painted on top takes the click.
        for (int i = zones.size() - 1; i >= 0; i--) {
            Zone z = zones.get(i);
            if (hit(event.x(), event.y(), z.x(), z.y(), z.w(), z.h())) {
                z.click().accept(event);
                // Rows are rebuilt after every click so lists and rule keys that just changed are
                // shown.
                refresh();
                return true;
            }
        }
        // Also rebuilds when the click hit nothing, since a commit above may still have changed a
        // value.
        refresh();
        return super.mouseClicked(event, repeat);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags only steer a slider whose track was pressed; other drags pass on.
        if (dragEntry != null) {
            slide(event.x());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends a slider drag.
        dragEntry = null;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (hit(mouseX, mouseY, listX, listY, listW, listH)) {
            // 14 pixels per wheel notch; the next frame clamps the result.
            scroll -= scrollY * 14;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (editEntry == null) return super.charTyped(event);
        // Control characters are ignored and the text is capped at 256 characters.
        if (event.codepoint() >= 32 && editText.length() < 256) editText += Character.toString(event.codepoint());
        return true;
    }

    /**
     * While editing: Backspace, Enter applies, Escape cancels. Otherwise: Escape closes, Tab goes to
     * the next category, Up/Down pick a row, Left/Right step it, Enter or Space uses it (Shift+Enter
     * edits a warning line's colour), Delete resets it.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While editing, every key is consumed, so Escape cancels the edit instead of closing the
        // screen and Space goes to charTyped instead of using the row.
        if (editEntry != null) {
            if (key == GLFW.GLFW_KEY_BACKSPACE && !editText.isEmpty()) editText = editText.substring(0, editText.length() - 1);
            else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) commit();
            else if (key == GLFW.GLFW_KEY_ESCAPE) editEntry = null;
            // Rebuilds after Enter so an appended list line or a new key gets its row.
            refresh();
            return true;
        }
        // Left, Right, Enter, Space and Delete only act when a row is selected.
        ConfigEntry e = selected >= 0 ? rows.get(selected) : null;
        if (key == GLFW.GLFW_KEY_ESCAPE) onClose();
        else if (key == GLFW.GLFW_KEY_TAB) {
            List<Category> cats = categories();
            // Shift+Tab goes back; floorMod wraps at both ends of the listed tabs.
            show(cats.get(Math.floorMod(cats.indexOf(category) + (event.hasShiftDown() ? -1 : 1), cats.size())));
        } else if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_UP) moveSelection(key == GLFW.GLFW_KEY_DOWN ? 1 : -1);
        else if (e != null && (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_LEFT)) step(e, key == GLFW.GLFW_KEY_RIGHT ? 1 : -1);
        else if (e != null && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE)) {
            // Shift is passed on so that Shift+Enter opens a warning line's colour instead of its
            // text.
            activate(e, event.hasShiftDown());
        } else if (e != null && key == GLFW.GLFW_KEY_DELETE) e.resetToDefault();
        else return super.keyPressed(event);
        // Reached only for a handled key, so the rows are rebuilt after each of those changes.
        refresh();
        return true;
    }

    /**
     * Half-open test: the right and bottom edges are outside, so zones that touch never both match
     * one point.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
