// Stand-in of Minecraft's input key names and codes for building and running the mod here; key state comes from the GLFW stand-in.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Keyboard, scancode and mouse keys are kept as one shared Key per type and value, and names are
 * mapped both ways from fixed tables.
 */
public final class InputConstants {
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    private static final Map<String, Integer> KEYBOARD_NAMES = new HashMap<>();
    private static final Map<Integer, String> KEYBOARD_CODES = new HashMap<>();
    private static final String[] MOUSE_NAMES = {"left", "right", "middle"};

    static {
        for (char c = 'a'; c <= 'z'; c++) name(String.valueOf(c), 65 + c - 'a');
        for (int i = 0; i <= 9; i++) {
            name(String.valueOf(i), 48 + i);
            name("keypad." + i, 320 + i);
        }
        for (int i = 1; i <= 25; i++) name("f" + i, 289 + i);
        String[] named = {"space=32", "apostrophe=39", "comma=44", "minus=45", "period=46", "slash=47",
                "semicolon=59", "equal=61", "left.bracket=91", "backslash=92", "right.bracket=93", "grave.accent=96",
                "escape=256", "enter=257", "tab=258", "backspace=259", "insert=260", "delete=261", "right=262",
                "left=263", "down=264", "up=265", "page.up=266", "page.down=267", "home=268", "end=269",
                "caps.lock=280", "scroll.lock=281", "num.lock=282", "print.screen=283", "pause=284",
                "keypad.decimal=330", "keypad.divide=331", "keypad.multiply=332", "keypad.subtract=333",
                "keypad.add=334", "keypad.enter=335", "keypad.equal=336", "left.shift=340", "left.control=341",
                "left.alt=342", "left.win=343", "right.shift=344", "right.control=345", "right.alt=346",
                "right.win=347", "menu=348"};
        for (String n : named) {
            int eq = n.indexOf('=');
            name(n.substring(0, eq), Integer.parseInt(n.substring(eq + 1)));
        }
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {
    }

    private static void name(String name, int code) {
        KEYBOARD_NAMES.put(name, code);
        KEYBOARD_CODES.put(code, name);
    }

    /** Parses a stored key name such as "key.keyboard.k" or "key.mouse.left". */
    public static Key getKey(String name) {
        if (name.equals("key.keyboard.unknown")) return UNKNOWN;
        for (Type type : Type.values()) {
            if (!name.startsWith(type.prefix + ".")) continue;
            String rest = name.substring(type.prefix.length() + 1);
            if (type == Type.KEYSYM && KEYBOARD_NAMES.containsKey(rest)) return type.getOrCreate(KEYBOARD_NAMES.get(rest));
            if (type == Type.MOUSE) {
                for (int i = 0; i < MOUSE_NAMES.length; i++) {
                    if (MOUSE_NAMES[i].equals(rest)) return type.getOrCreate(i);
                }
                return type.getOrCreate(Integer.parseInt(rest) - 1);
            }
            return type.getOrCreate(Integer.parseInt(rest));
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public static Key getKey(KeyEvent event) {
        return event.key() == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(event.scancode()) : Type.KEYSYM.getOrCreate(event.key());
    }

    public static boolean isKeyDown(Window window, int key) {
        return GLFW.glfwGetKey(window.handle(), key) == GLFW.GLFW_PRESS;
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            if (type == Type.MOUSE) return type.prefix + "." + (value < MOUSE_NAMES.length ? MOUSE_NAMES[value] : value + 1);
            if (type == Type.KEYSYM) return type.prefix + "." + KEYBOARD_CODES.getOrDefault(value, value == -1 ? "unknown" : String.valueOf(value));
            return type.prefix + "." + value;
        }

        /**
         * Display names here are plain English built from the stored name, such as
         * "key.keyboard.left.shift" giving "Left Shift", while Minecraft uses translated names or
         * GLFW's own key names.
         */
        public Component getDisplayName() {
            // Minecraft shows an unbound key with the translated "key.keyboard.unknown" text
            // instead.
            if (this == UNKNOWN) return Component.literal("None");
            if (type == Type.MOUSE) {
                return Component.literal(value < MOUSE_NAMES.length ? capitalize(MOUSE_NAMES[value]) + " Button" : "Button " + (value + 1));
            }
            String name = getName();
            String[] words = name.substring(name.indexOf('.', 4) + 1).split("\\.");
            StringBuilder sb = new StringBuilder();
            for (String w : words) sb.append(sb.isEmpty() ? "" : " ").append(capitalize(w));
            return Component.literal(sb.toString());
        }

        private static String capitalize(String word) {
            return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
        }
    }
}
