/*
 * Holds per-entity outline colors keyed by entity UUID for mobs and dropped items. Mob colors are
 * filled during a pass started by beginMobPass and capped at 48. Item colors are rebuilt from
 * nearby item entities at most every 200 ms, based on a rarity word found in the lore (bottom-up)
 * or else the item name. getOutlineColor returns the mob color first, then the item color, or
 * null. Rarity lookups are cached by name plus last lore line.
 */
package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.Vec3;

public final class OutlineEspManager {
    /** Item outlines are capped in both count and distance. */
    private static final double ITEM_OUTLINE_RANGE = 48.0;
    /**
     * Minimum time between item rescans; calls in between leave itemOutlines as it is.
     */
    private static final long ITEM_SCAN_INTERVAL_MS = 200L;
    private static final int MAX_ITEM_OUTLINES = 48;
    private static final int MAX_MOB_OUTLINES = 48;

    /**
     * UUID to opaque ARGB; entries last until the next beginMobPass or clearMobOutlines.
     */
    private static final Map<UUID, Integer> mobOutlines = new HashMap<>();
    private static final Map<UUID, Integer> itemOutlines = new HashMap<>();
    /**
     * Maps "name||last lore line" to an RGB, with 0 meaning no rarity; none of the rarity colors
     * is 0, so the sentinel cannot clash.
     */
    private static final Map<String, Integer> rarityCache = new HashMap<>();
    /**
     * Reaching this size clears the whole cache instead of evicting single entries.
     */
    private static final int RARITY_CACHE_MAX = 256;

    private static long lastItemScanMs = 0L;
    private static int mobCount = 0;
    private static boolean mobOutlineActive = false;

    private OutlineEspManager() {
    }

    /**
     * Starts a new mob pass: drops the previous pass's colors and resets the cap count.
     */
    public static void beginMobPass() {
        mobOutlines.clear();
        mobCount = 0;
        mobOutlineActive = true;
    }

    public static void clearMobOutlines() {
        if (!mobOutlines.isEmpty()) {
            mobOutlines.clear();
        }
        mobCount = 0;
        mobOutlineActive = false;
    }

    public static void setMobOutlineActive(boolean active) {
        mobOutlineActive = active;
    }

    public static boolean isMobOutlineActive() {
        return mobOutlineActive;
    }

    public static boolean hasAnyOutlines() {
        return !mobOutlines.isEmpty() || !itemOutlines.isEmpty();
    }

    /**
     * Returns false for null or once 48 outlines were set this pass; alpha is forced to 0xFF, so
     * 0x00FF0000 is stored as 0xFFFF0000. Setting the same entity twice still counts twice toward
     * the cap.
     */
    public static boolean setMobOutline(Entity entity, int argbColor) {
        if (entity == null) {
            return false;
        }
        if (mobCount >= MAX_MOB_OUTLINES) {
            return false;
        }
        mobOutlines.put(entity.getUUID(), 0xFF000000 | (argbColor & 0x00FFFFFF));
        mobCount++;
        return true;
    }

    public static void updateItems(Minecraft client) {
        if (client == null || client.level == null || client.player == null) {
            return;
        }
        // Turning the option off clears item outlines at once, without waiting for the interval.
        if (!NametagEspConfig.isItemRarityOutline()) {
            if (!itemOutlines.isEmpty()) {
                itemOutlines.clear();
            }
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastItemScanMs < ITEM_SCAN_INTERVAL_MS) {
            return;
        }
        lastItemScanMs = now;
        // A full rebuild, so items that left range or were picked up drop out.
        itemOutlines.clear();

        List<Entity> entities = NearbyEntityCache.getEntities(client);
        Vec3 cam = client.gameRenderer.mainCamera().position();
        double maxDistSq = ITEM_OUTLINE_RANGE * ITEM_OUTLINE_RANGE;
        int count = 0;

        for (Entity entity : entities) {
            if (!(entity instanceof ItemEntity item)) {
                continue;
            }
            double dx = entity.getX() - cam.x;
            double dy = entity.getY() - cam.y;
            double dz = entity.getZ() - cam.z;
            // A 48-block range measured from the camera, compared squared (2304).
            if (dx * dx + dy * dy + dz * dz > maxDistSq) {
                continue;
            }
            Integer color = rarityColor(item.getItem());
            if (color == null) {
                continue;
            }
            itemOutlines.put(entity.getUUID(), 0xFF000000 | (color & 0x00FFFFFF));
            // Stops after the 48th outlined item; the rest stay unoutlined until the next scan.
            if (++count >= MAX_ITEM_OUTLINES) {
                break;
            }
        }
    }

    /**
     * When an entity is in both maps, the mob color wins.
     */
    public static Integer getOutlineColor(Entity entity) {
        if (entity == null) {
            return null;
        }
        UUID id = entity.getUUID();
        Integer mob = mobOutlines.get(id);
        if (mob != null) {
            return mob;
        }
        return itemOutlines.get(id);
    }

    public static Integer rarityColor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        ItemLore lore = stack.get(DataComponents.LORE);
        // Missing or empty lore leaves the bottom line empty, so the key is the name followed by
        // "||".
        String bottomLore = "";
        if (lore != null && !lore.lines().isEmpty()) {
            bottomLore = lore.lines().get(lore.lines().size() - 1).getString();
        }
        String cacheKey = stack.getHoverName().getString() + "||" + bottomLore;

        // A cached 0 means "no rarity".
        Integer cached = rarityCache.get(cacheKey);
        if (cached != null) {
            // The 0 sentinel is turned back into null for the caller.
            return cached == 0 ? null : cached;
        }

        String rarity = findRarity(stack, lore);
        // A rarity word with no entry in the switch falls to its default and yields null.
        Integer color = rarity == null ? null : rarityToRgb(rarity);

        if (rarityCache.size() >= RARITY_CACHE_MAX) {
            rarityCache.clear();
        }
        rarityCache.put(cacheKey, color == null ? 0 : color);
        return color;
    }

    private static Integer rarityToRgb(String rarity) {
        return switch (rarity) {
            case "COMMON" -> 0xFFFFFF;
            case "UNCOMMON" -> 0x55FF55;
            case "RARE" -> 0x5555FF;
            case "EPIC" -> 0x9E30FF;
            case "LEGENDARY" -> 0xFFAA00;
            case "MYTHIC" -> 0xFF55FF;
            case "DIVINE" -> 0x55FFFF;
            // Both special tiers share one red.
            case "SPECIAL", "VERY SPECIAL" -> 0xFF5555;
            default -> null;
        };
    }

    private static String findRarity(ItemStack stack, ItemLore lore) {
        if (lore != null && !lore.lines().isEmpty()) {
            List<Component> lines = lore.lines();
            // Scan lore bottom-up, then fall back to the item name.
            for (int i = lines.size() - 1; i >= 0; --i) {
                String found = matchRarity(lines.get(i).getString());
                if (found != null) {
                    return found;
                }
            }
        }
        return matchRarity(stack.getHoverName().getString());
    }

    private static String matchRarity(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String u = text.toUpperCase(Locale.ROOT);
        // VERY SPECIAL is tested before SPECIAL because "VERY SPECIAL" also contains SPECIAL with
        // a space before it; UNCOMMON and COMMON are already kept apart by the letter check.
        if (hasRarityToken(u, "VERY SPECIAL")) return "VERY SPECIAL";
        if (hasRarityToken(u, "SPECIAL")) return "SPECIAL";
        if (hasRarityToken(u, "DIVINE")) return "DIVINE";
        if (hasRarityToken(u, "MYTHIC")) return "MYTHIC";
        if (hasRarityToken(u, "LEGENDARY")) return "LEGENDARY";
        if (hasRarityToken(u, "EPIC")) return "EPIC";
        if (hasRarityToken(u, "UNCOMMON")) return "UNCOMMON";
        if (hasRarityToken(u, "COMMON")) return "COMMON";
        if (hasRarityToken(u, "RARE")) return "RARE";
        return null;
    }

    private static boolean hasRarityToken(String upper, String token) {
        int from = 0;
        // Stops once the token can no longer fit in the rest of the string.
        while (from <= upper.length() - token.length()) {
            int i = upper.indexOf(token, from);
            if (i < 0) {
                return false;
            }
            // The string edges count as spaces, so a token at the very start or end can match.
            char before = i == 0 ? ' ' : upper.charAt(i - 1);
            int afterIdx = i + token.length();
            char after = afterIdx >= upper.length() ? ' ' : upper.charAt(afterIdx);
            // A match needs non-letters on both sides: "RARER RARE" fails at index 0 because an R
            // follows, retries from 1, and matches at index 6.
            if (!Character.isLetter(before) && !Character.isLetter(after)) {
                return true;
            }
            // Advancing by one also catches later occurrences that overlap the rejected one.
            from = i + 1;
        }
        return false;
    }
}
