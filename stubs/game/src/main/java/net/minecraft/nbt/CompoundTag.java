// Stand-in of Minecraft's CompoundTag for building and running the mod here; keys keep their
// insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public class CompoundTag implements Tag {
    /**
     * Keys come back in the order they were first put, unlike the game's CompoundTag, which keeps
     * its tags in a HashMap whose iteration order is unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag((byte) 3, value));
    }

    public void putLong(String key, long value) {
        put(key, new NumericTag((byte) 4, value));
    }

    public void putDouble(String key, double value) {
        put(key, new NumericTag((byte) 6, value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public void forEach(BiConsumer<String, Tag> action) {
        tags.forEach(action);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public String getStringOr(String key, String fallback) {
        Tag tag = tags.get(key);
        return tag == null ? fallback : tag.asString().orElse(fallback);
    }

    public int getIntOr(String key, int fallback) {
        Tag tag = tags.get(key);
        return tag == null ? fallback : tag.asNumber().map(Number::intValue).orElse(fallback);
    }
}
