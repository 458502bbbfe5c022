/*
 * Reads SkyBlock item attributes from an item stack's custom-data component and converts them into
 * Java or JSON values. extraAttributes finds the attribute compound, and extraAttributesJson and
 * enchantments both build on it, while tagToJson recursively turns NBT into Gson elements. Missing
 * stacks or data produce null from extraAttributes, "" from plainName, and empty results from the
 * JSON and map readers.
 */
package com.velrebex.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Shared "read a SkyBlock item's ExtraAttributes" helpers. */
public final class SkyblockItemData {
    private SkyblockItemData() {}

    /** Returns the ExtraAttributes compound, or the custom-data root if it has an id; null if missing. */
    public static CompoundTag extraAttributes(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null || custom.isEmpty()) return null;
        CompoundTag root = custom.copyTag();
        if (root.contains("ExtraAttributes")) {
            // If ExtraAttributes exists but is not a compound, an empty compound is returned
            // rather than null or the root.
            return root.getCompoundOrEmpty("ExtraAttributes");
        }
        // Some items inline ExtraAttributes directly at custom-data root;
        if (root.contains("id")) return root;
        return null;
    }

    /** Plain display name (no MC formatting codes), or "" if stack empty. */
    public static String plainName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        return ChatFormatting.stripFormatting(stack.getHoverName().getString()).trim();
    }

    /** Whole ExtraAttributes compound as JsonObject. Empty JsonObject if missing. */
    public static JsonObject extraAttributesJson(ItemStack stack) {
        CompoundTag ea = extraAttributes(stack);
        // A found but empty compound also yields an empty object, as does a missing one.
        if (ea == null || ea.isEmpty()) return new JsonObject();
        JsonElement el = tagToJson(ea);
        // tagToJson always yields an object for a compound, so this fallback only covers a
        // non-object result.
        return el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
    }

    /** Extracts the enchantment map: { "ultimate_wise":5, "sharpness":7 }. */
    public static Map<String, Integer> enchantments(ItemStack stack) {
        Map<String, Integer> out = new LinkedHashMap<>();
        CompoundTag ea = extraAttributes(stack);
        if (ea == null) return out;
        CompoundTag ench = ea.getCompoundOrEmpty("enchantments");
        if (ench.isEmpty()) return out;
        for (String k : ench.keySet()) {
            // Missing or non-integer levels read as -1 and are dropped, as are levels of 0. The
            // LinkedHashMap keeps the compound's iteration order.
            int lvl = ench.getIntOr(k, -1);
            if (lvl > 0) out.put(k, lvl);
        }
        return out;
    }

    /** Converts an NBT tag to JSON; "uid"/"uuid" entries are kept only when they are strings. */
    public static JsonElement tagToJson(Tag tag) {
        // Dispatches on the standard NBT type ids. Byte, short and int (1 to 3) become ints, 4 is
        // long, float and double (5 and 6) become doubles, 8 is string, 9 is list and 10 is
        // compound. The byte, int and long arrays (7, 11, 12) become JsonNull.
        if (tag == null) return JsonNull.INSTANCE;
        return switch (tag.getId()) {
            case 1,2,3 -> new JsonPrimitive(tag.asNumber().map(Number::intValue).orElse(0));
            case 4 -> new JsonPrimitive(tag.asNumber().map(Number::longValue).orElse(0L));
            case 5,6 -> new JsonPrimitive(tag.asNumber().map(Number::doubleValue).orElse(0.0));
            case 8 -> new JsonPrimitive(tag.asString().orElse(""));
            case 9 -> {
                ListTag list = (ListTag) tag;
                JsonArray arr = new JsonArray();
                for (int i = 0; i < list.size(); i++) {
                    JsonElement child = tagToJson(list.get(i));
                    // Null children such as nested arrays are skipped, so the JSON array can be
                    // shorter than the list and later indices shift.
                    if (!child.isJsonNull()) arr.add(child);
                }
                yield arr;
            }
            case 10 -> {
                CompoundTag compound = (CompoundTag) tag;
                JsonObject obj = new JsonObject();
                compound.forEach((key, value) -> {
                    // A "uid" or "uuid" that is not a string tag, for example an int array, is
                    // dropped entirely rather than converted.
                    if ("uid".equals(key) || "uuid".equals(key)) {
                        value.asString().ifPresent(v -> obj.addProperty(key, v));
                        return;
                    }
                    JsonElement child = tagToJson(value);
                    // Null children are left out, so array-valued keys do not appear in the
                    // object.
                    if (!child.isJsonNull()) obj.add(key, child);
                });
                yield obj;
            }
            case 7, 11, 12 -> JsonNull.INSTANCE;
            default -> JsonNull.INSTANCE;
        };
    }
}
