// Stand-in of Minecraft's ComponentSerialization for building and running the mod here: the text
// component JSON (text or translate, colour, format flags, extra), through JsonOps only.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                // The input is cast to a Gson element, so input from ops other than JsonOps ends
                // as an error result; Minecraft's codec reads through whatever ops it is given.
                return DataResult.success(fromJson((JsonElement) input));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            // The ops are ignored and a Gson element is always returned, whereas Minecraft encodes
            // through the ops passed in.
            return DataResult.success((T) toJson(input));
        }
    };

    private ComponentSerialization() {
    }

    private static JsonElement toJson(Component component) {
        MutableComponent c = (MutableComponent) component;
        Style style = c.getStyle();
        if (c.text != null && style == Style.EMPTY && c.getSiblings().isEmpty()) {
            return new JsonPrimitive(c.text);
        }
        JsonObject out = new JsonObject();
        out.addProperty(c.text != null ? "text" : "translate", c.text != null ? c.text : c.key);
        if (style.color != null) out.addProperty("color", style.color.serialize());
        for (int i = 0; i < Style.FLAG_NAMES.length; i++) {
            if (style.flags[i] != null) out.addProperty(Style.FLAG_NAMES[i], style.flags[i]);
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            c.getSiblings().forEach(sibling -> extra.add(toJson(sibling)));
            out.add("extra", extra);
        }
        return out;
    }

    private static Component fromJson(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return Component.literal(json.getAsString());
        }
        if (json.isJsonArray() && !json.getAsJsonArray().isEmpty()) {
            JsonArray list = json.getAsJsonArray();
            MutableComponent first = fromJson(list.get(0)).copy();
            for (int i = 1; i < list.size(); i++) {
                first.append(fromJson(list.get(i)));
            }
            return first;
        }
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("Not a text component: " + json);
        }
        JsonObject obj = json.getAsJsonObject();
        MutableComponent out;
        // Only text, translate, colour, the format flags and extra are read. Minecraft also
        // handles translation arguments, click and hover events, fonts and more.
        if (obj.has("text")) {
            out = Component.literal(obj.get("text").getAsString());
        } else if (obj.has("translate")) {
            out = Component.translatable(obj.get("translate").getAsString());
        } else {
            throw new IllegalArgumentException("No text or translate key in " + json);
        }
        Style style = Style.EMPTY;
        if (obj.has("color")) {
            String name = obj.get("color").getAsString();
            style = style.withColor(TextColor.parseColor(name).result()
                    .orElseThrow(() -> new IllegalArgumentException("Invalid color: " + name)));
        }
        for (int i = 0; i < Style.FLAG_NAMES.length; i++) {
            if (obj.has(Style.FLAG_NAMES[i])) {
                style = style.withFlag(i, obj.get(Style.FLAG_NAMES[i]).getAsBoolean());
            }
        }
        out.withStyle(style);
        if (obj.has("extra")) {
            obj.getAsJsonArray("extra").forEach(sibling -> out.append(fromJson(sibling)));
        }
        return out;
    }
}
