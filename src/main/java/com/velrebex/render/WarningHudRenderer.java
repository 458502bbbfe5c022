package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;
import com.velrebex.config.NametagEspConfig.Warning;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * HUD overlay showing the large warning popups centred on the screen (swallowed titles, nametag
 * warnings, boss warnings, funny drops, rift and slayer reminders) and the ichor and killer spring timers.
 */
public final class WarningHudRenderer {
    /** Line height of a popup before scaling (GUI text is 9px tall). */
    private static final int LINE_HEIGHT = 11;
    /** A boss nametag belongs to the "Spawned by" marker nearest it within this many blocks. */
    private static final double MARKER_RANGE = 4.0;
    private static final Pattern SPAWNED_BY = Pattern.compile("spawned by:?\\s*(\\w+)", Pattern.CASE_INSENSITIVE);
    /** A crit-timing boss key such as "TWINCLAW <0.8s": the trigger with its timer under the limit. */
    private static final Pattern TIMER_LIMIT_KEY = Pattern.compile("(.+?)\\s*<\\s*(\\d+\\.?\\d*)s");

    /** True while the settings screen is open; it then draws a sample popup over itself. */
    public static boolean screenOpen = false;
    /** True while the HUD positions screen is open; it draws its own previews. */
    public static boolean hudDragOpen = false;

    /** Triggered popups by source: a rule's trigger or replacement key, "rift", "slayer", "funny drop". */
    private static final Map<String, Popup> popups = new LinkedHashMap<>();
    /** Owner of the boss the player last hit, or null. */
    private static String helpingOwner;

    private record Popup(Component text, int color, long untilMs) {
    }

    private WarningHudRenderer() {
    }

    public static void register() {
        Identifier id = Identifier.fromNamespaceAndPath("vampaddons", "warning_hud");
        HudElementRegistry.addLast(id, WarningHudRenderer::renderHud);
    }

    /** Shows a swallowed title, subtitle or action bar text as checkWarnings shows it on a nametag. */
    public static void triggerMessage(String text) {
        if (text == null || text.isEmpty()) return;
        addTextPopups(text, popups, System.currentTimeMillis() + RiftTimeReminderTracker.WARNING_LINGER_MS);
    }

    public static void showFunnyDrop(String funnyRarity, String item, int rarityRgb, int itemRgb) {
        Component text = Component.literal(funnyRarity + " ").withStyle(s -> s.withColor(rarityRgb))
                .append(Component.literal(item).withStyle(s -> s.withColor(itemRgb)));
        show("funny drop", text, 0xFFFFFFFF);
    }

    private static void show(String key, Component text, int color) {
        popups.put(key, new Popup(text, color, System.currentTimeMillis() + RiftTimeReminderTracker.WARNING_LINGER_MS));
    }

    /** Marks the owner of the boss marker nearest the hit entity as helped. */
    public static void onPlayerAttack(Entity entity) {
        if (entity == null) return;
        Entity marker = findNearestSpawnedByMarker(
                NearbyEntityCache.getEntities(Minecraft.getInstance()), entity.position(), MARKER_RANGE);
        if (marker != null) {
            helpingOwner = parseSpawnedByOwner(marker.getCustomName().getString());
        }
    }

    public static void clearHelpingState() {
        helpingOwner = null;
    }

    /** The owner named in a boss marker's "Spawned by: <name>" text, or null. */
    public static String parseSpawnedByOwner(String nametag) {
        if (nametag == null) return null;
        Matcher m = SPAWNED_BY.matcher(ChatFormatting.stripFormatting(nametag));
        return m.find() ? m.group(1) : null;
    }

    /** The local player, an assisted player or the owner of the boss being helped, ignoring case. */
    public static boolean isAllowedBossOwner(String owner) {
        if (owner == null) return false;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && owner.equalsIgnoreCase(client.player.getGameProfile().name())) return true;
        if (owner.equalsIgnoreCase(helpingOwner)) return true;
        for (String name : NametagEspConfig.getAssistedPlayers()) {
            if (owner.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** The nearest entity within range whose name carries a "Spawned by" owner, or null. */
    public static Entity findNearestSpawnedByMarker(List<Entity> entities, Vec3 pos, double range) {
        Entity nearest = null;
        double nearestSq = range * range;
        for (Entity e : entities) {
            if (e == null || !e.hasCustomName() || e.getCustomName() == null) continue;
            if (parseSpawnedByOwner(e.getCustomName().getString()) == null) continue;
            double dx = e.getX() - pos.x;
            double dy = e.getY() - pos.y;
            double dz = e.getZ() - pos.z;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq <= nearestSq) {
                nearestSq = distSq;
                nearest = e;
            }
        }
        return nearest;
    }

    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        try {
            if (hudDragOpen || !NametagEspConfig.isWarningsEnabled()) return;

            Minecraft client = Minecraft.getInstance();
            if (client == null || client.level == null || client.player == null) return;

            long now = System.currentTimeMillis();
            RiftTimeReminderTracker.update(client);
            if (RiftTimeReminderTracker.consumeTrigger()) {
                show("rift", Component.literal(RiftTimeReminderTracker.WARNING_TEXT), RiftTimeReminderTracker.WARNING_COLOR);
            }
            SlayerSidebarTracker.update(client);
            if (SlayerSidebarTracker.consumeBossSoonTrigger()) {
                show("slayer", Component.literal(SlayerSidebarTracker.BOSS_SOON_TEXT), SlayerSidebarTracker.BOSS_SOON_COLOR);
            }

            List<Popup> lines = new ArrayList<>();
            for (Iterator<Popup> it = popups.values().iterator(); it.hasNext(); ) {
                Popup p = it.next();
                if (p.untilMs() <= now) it.remove();
                else lines.add(p);
            }
            // Nametag warnings show while their nametag is in view, at full opacity.
            long live = now + RiftTimeReminderTracker.WARNING_FADE_MS;
            List<Entity> entities = NearbyEntityCache.getEntities(client);
            List<Warning> warnings = new ArrayList<>(NametagEspConfig.checkWarnings(entities));
            addBossWarnings(entities, warnings);
            for (Warning w : warnings) {
                lines.add(new Popup(Component.literal(w.text), w.color, live));
            }
            drawPopups(graphics, client.font, lines, now);

            if (NametagEspConfig.isIchorTimer()) {
                drawTimer(graphics, client.font, "ICHOR", IchorTracker.getTimerSeconds(),
                        NametagEspConfig.getIchorHudX(), NametagEspConfig.getIchorHudY(), NametagEspConfig.getIchorEspColor());
            }
            if (NametagEspConfig.isKillerSpringTimer()) {
                drawTimer(graphics, client.font, "SPRING", KillerSpringTracker.getTimerSeconds(),
                        NametagEspConfig.getKillerSpringHudX(), NametagEspConfig.getKillerSpringHudY(),
                        NametagEspConfig.getKillerSpringEspColor());
            }
        } catch (Exception ignored) {
            // never let HUD rendering crash the game
        }
    }

    /** Draws the sample popup of the Preview text over the settings screen, which the screen calls last. */
    public static void renderPreview(GuiGraphicsExtractor graphics) {
        if (!screenOpen || !NametagEspConfig.isWarningsEnabled()) return;
        long now = System.currentTimeMillis();
        long live = now + RiftTimeReminderTracker.WARNING_FADE_MS;
        Map<String, Popup> preview = new LinkedHashMap<>();
        String sample = NametagEspConfig.getWarningPreview();
        addTextPopups(sample, preview, live);
        if (preview.isEmpty()) {
            preview.put(sample, new Popup(Component.literal(sample), NametagEspConfig.getWarningColor(sample), live));
        }
        drawPopups(graphics, Minecraft.getInstance().font, new ArrayList<>(preview.values()), now);
    }

    /**
     * Each warning rule (boss warnings aside) found in the text gives its display text with text
     * replacements and the timer after the trigger, in the rule's colour, as checkWarnings does for a
     * nametag. Text that only holds a text-replacement key is shown with that replacement applied.
     */
    private static void addTextPopups(String text, Map<String, Popup> into, long untilMs) {
        String lower = text.toLowerCase(Locale.ROOT);
        boolean matched = false;
        for (String trigger : NametagEspConfig.getWarningRules().keySet()) {
            int idx = lower.indexOf(trigger.toLowerCase(Locale.ROOT));
            if (idx < 0 || NametagEspConfig.isBuiltInBossWarning(trigger)) continue;
            into.put(trigger, new Popup(Component.literal(NametagEspConfig.warningPopupText(trigger, text, idx)),
                    NametagEspConfig.getWarningColor(trigger), untilMs));
            matched = true;
        }
        if (matched) return;
        for (String key : NametagEspConfig.getTextReplacements().keySet()) {
            if (lower.contains(key.toLowerCase(Locale.ROOT))) {
                into.put(key, new Popup(Component.literal(NametagEspConfig.applyTextReplacement(text)), NametagEspConfig.getWarningColor(key), untilMs));
                return;
            }
        }
    }

    /** The number of the first "<number>s" starting at or after from, or null. */
    private static String timerAfter(String text, int from) {
        Matcher m = NametagEspConfig.findWarningTimer(text, from);
        return m != null ? m.group(1) : null;
    }

    /**
     * The boss warnings that checkWarnings leaves out: a nametag carrying the trigger (for a key such
     * as "TWINCLAW <0.8s", carrying "TWINCLAW" with a timer under 0.8s) whose nearest "Spawned by"
     * marker names an allowed owner. No text replacement applies to them.
     */
    private static void addBossWarnings(List<Entity> entities, List<Warning> out) {
        for (String trigger : NametagEspConfig.getWarningRules().keySet()) {
            if (!NametagEspConfig.isBuiltInBossWarning(trigger)) continue;
            Matcher limitKey = TIMER_LIMIT_KEY.matcher(trigger);
            boolean hasLimit = limitKey.matches();
            String lowerTrigger = (hasLimit ? limitKey.group(1) : trigger).toLowerCase(Locale.ROOT);
            for (Entity e : entities) {
                if (!e.hasCustomName() || e.getCustomName() == null) continue;
                String name = e.getCustomName().getString();
                int idx = name.toLowerCase(Locale.ROOT).indexOf(lowerTrigger);
                if (idx < 0) continue;
                String timer = timerAfter(name, idx);
                double seconds = timer != null ? Double.parseDouble(timer) : -1.0;
                if (hasLimit && (seconds < 0 || seconds >= Double.parseDouble(limitKey.group(2)))) continue;
                Entity marker = findNearestSpawnedByMarker(entities, e.position(), MARKER_RANGE);
                String owner = marker != null ? parseSpawnedByOwner(marker.getCustomName().getString()) : null;
                if (owner == null || !(NametagEspConfig.isShowOthersTwinclaw() || isAllowedBossOwner(owner))) continue;
                String text = NametagEspConfig.resolveWarningDisplay(trigger) + (seconds > 0 ? " " + timer + "s" : "");
                if (out.stream().noneMatch(w -> w.text.equals(text))) {
                    out.add(new Warning(text, NametagEspConfig.getWarningColor(trigger)));
                }
            }
        }
    }

    /** Stacks the popups centred on the screen, scaled by the warning size, fading out as they expire. */
    private static void drawPopups(GuiGraphicsExtractor graphics, Font font, List<Popup> lines, long now) {
        if (lines.isEmpty()) return;
        float s = (float) NametagEspConfig.getWarningSize();
        // A line wider than the screen shrinks all of them, so every popup stays readable.
        for (Popup p : lines) {
            s = Math.min(s, graphics.guiWidth() / (float) (font.width(p.text()) + 2));
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(graphics.guiWidth() / 2f, graphics.guiHeight() / 2f);
        graphics.pose().scale(s, s);
        int y = -lines.size() * LINE_HEIGHT / 2;
        for (Popup p : lines) {
            float fade = Math.min(1f, (p.untilMs() - now) / (float) RiftTimeReminderTracker.WARNING_FADE_MS);
            graphics.centeredText(font, p.text(), 0, y, ARGB.color(Math.round(255 * fade), p.color()));
            y += LINE_HEIGHT;
        }
        graphics.pose().popMatrix();
    }

    /** Draws "ICHOR 12.3s" / "SPRING 5.0s" centred at its HUD position, as HudDragScreen previews it. */
    private static void drawTimer(GuiGraphicsExtractor graphics, Font font, String label, double seconds,
                                  double x, double y, int color) {
        if (!(seconds >= 0)) return;
        graphics.centeredText(font, Component.literal(String.format(Locale.ROOT, "%s %.1fs", label, seconds)),
                (int) (x * graphics.guiWidth()), (int) (y * graphics.guiHeight()), (color & 0x00FFFFFF) | 0xFF000000);
    }
}
