/*
 * Extracts a SkyBlock item id from an item stack's custom data. It checks the root "id" first and
 * then the "id" inside ExtraAttributes, returning null when neither holds a non-empty string. Rune
 * ids are then rewritten by resolveVariant.
 */
package com.velrebex.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Hypixel item-id extractor from a DataComponents.CUSTOM_DATA root/ExtraAttributes */
public final class SkyblockItemIds {
    private SkyblockItemIds() {}

    public static String from(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null || custom.isEmpty()) return null;
        CompoundTag root = custom.copyTag();
        String id = root.getStringOr("id", "");
        // A root id wins even when ExtraAttributes also has one, and in that case runes are read
        // from the root.
        if (!id.isEmpty()) return resolveVariant(root, id);
        CompoundTag ea = root.getCompoundOrEmpty("ExtraAttributes");
        if (ea.isEmpty()) return null;
        id = ea.getStringOr("id", "");
        if (id.isEmpty()) return null;
        return resolveVariant(ea, id);
    }

    /** Runes resolve to "KEY;tier" from their runes compound; other ids are returned unchanged. */
    private static String resolveVariant(CompoundTag attrs, String id) {
        if (id.equals("RUNE") || id.endsWith("_RUNE")) {
            CompoundTag runes = attrs.getCompoundOrEmpty("runes");
            if (!runes.isEmpty()) {
                // Takes the first entry with a tier of 0 or more, in the compound's key order. For
                // example, runes {SPIRIT:3} gives "SPIRIT;3", while a rune with no valid entry
                // keeps its plain id such as "RUNE".
                for (String key : runes.keySet()) {
                    int tier = runes.getIntOr(key, -1);
                    if (tier >= 0) return key + ";" + tier;
                }
            }
        }
        return id;
    }
}
