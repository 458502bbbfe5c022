// Stand-in of Minecraft's key binding for building and running the mod here; the stand-in keyboard handler sets its state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /**
     * The name and category are ignored in this stub, and a mapping stays in the list for good;
     * the game files each mapping under its name, so a later one with the same name replaces it
     * there.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.isDown = down;
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.isDown = false;
    }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.fromNamespaceAndPath("minecraft", "misc"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
