/*
 * Fires each configured command hotkey once per press. Called once per client tick, tick skips
 * work when there is no world connection, while any screen is open, or when there are no hotkeys.
 * It refreshes flat arrays from the config whenever the config's generation number changes, then
 * matches each enabled entry's key and exact modifier state against live input. Indices pressed
 * this tick replace HELD at the end, so a held key does not repeat. Commands are tried as
 * client-side commands first and otherwise sent to the server. The keyLabel and keyNameOf helpers
 * convert between stored key names and display text.
 */
package com.velrebex.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.velrebex.NametagEspMod;
import com.velrebex.config.CommandHotkeyEntry;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.screen.ScreenOpenTracker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Edge-detects the configured command hotkeys and dispatches their commands.
 * Polls only enabled entries and bails out entirely if user has no hotkeys.
 */
public final class CommandHotkeys {
    private CommandHotkeys() {}

    /**
     * Holds the cache indices whose key was down on the previous tick. Every early return clears
     * it, so a key still held when the gate reopens (say, after a screen closes) counts as a new
     * press.
     */
    private static final Set<Integer> HELD       = new HashSet<>();
    /**
     * Scratch set for the current tick, refilled each pass and then copied into HELD.
     */
    private static final Set<Integer> STILL_HELD = new HashSet<>();

    // Flat cache, rebuilt only when config generation bumps.
    private static int   cacheGen     = -1;
    /**
     * These arrays run parallel to the config list: index i of every array describes the same
     * entry, and HELD stores these indices.
     */
    private static InputConstants.Key[] cachedKeys    = new InputConstants.Key[0];
    private static String[] cachedCmds                = new String[0];
    private static boolean[] cachedEnabled            = new boolean[0];
    private static boolean[] cachedCtrl               = new boolean[0];
    private static boolean[] cachedShift              = new boolean[0];
    private static boolean[] cachedAlt                = new boolean[0];

    public static void tick(Minecraft client) {
        if (client == null || client.player == null || client.getConnection() == null) {
            HELD.clear();
            return;
        }
        if (ScreenOpenTracker.anyScreenOpen()) {
            HELD.clear();
            return;
        }
        if (!NametagEspConfig.hasCommandHotkeys()) {
            HELD.clear();
            return;
        }

        refreshCacheIfNeeded();
        // Returns when the config list is empty, leaving nothing to poll.
        if (cachedKeys.length == 0) { HELD.clear(); return; }

        Window window = client.getWindow();
        long handle = window.handle();
        // Current modifier state from live input. Checked per-entry so entries demanding Ctrl only fire when Ctrl held.
        boolean ctrlDown  = client.hasControlDown();
        boolean shiftDown = client.hasShiftDown();
        boolean altDown   = client.hasAltDown();

        STILL_HELD.clear();
        for (int i = 0; i < cachedKeys.length; i++) {
            if (!cachedEnabled[i]) continue;
            InputConstants.Key key = cachedKeys[i];
            String cmd = cachedCmds[i];
            // Skips entries whose key name was blank or unparseable, since refreshCacheIfNeeded
            // cached those as UNKNOWN.
            if (key == null || key == InputConstants.UNKNOWN) continue;
            if (cmd == null || cmd.isEmpty()) continue;
            // Modifier gate: entry's required modifiers must match current state.
            if (cachedCtrl[i]  != ctrlDown)  continue;
            if (cachedShift[i] != shiftDown) continue;
            if (cachedAlt[i]   != altDown)   continue;

            if (!isDown(window, handle, key)) continue;
            STILL_HELD.add(i);
            // The index is recorded before this test, so a held key keeps suppressing itself.
            // Holding the key for 20 ticks therefore runs the command once, on the first tick.
            if (!HELD.contains(i)) {
                run(client, cmd);
            }
        }
        // Replacing HELD drops indices whose key was released, so the next press fires again.
        HELD.clear();
        HELD.addAll(STILL_HELD);
    }

    /**
     * cacheGen starts at -1, so the first call rebuilds unless the config reports -1. Later calls
     * rebuild only when the generation changes.
     */
    private static void refreshCacheIfNeeded() {
        int gen = NametagEspConfig.getCommandHotkeyGeneration();
        if (gen == cacheGen) return;
        cacheGen = gen;
        List<CommandHotkeyEntry> hotkeys = NametagEspConfig.getCommandHotkeysView();
        int n = hotkeys.size();
        cachedKeys    = new InputConstants.Key[n];
        cachedCmds    = new String[n];
        cachedEnabled = new boolean[n];
        cachedCtrl    = new boolean[n];
        cachedShift   = new boolean[n];
        cachedAlt     = new boolean[n];
        for (int i = 0; i < n; i++) {
            CommandHotkeyEntry e = hotkeys.get(i);
            // A null entry keeps the array defaults: disabled, with a null key and command, which
            // tick skips.
            if (e == null) continue;
            cachedEnabled[i] = e.enabled;
            cachedCtrl[i]    = e.ctrl;
            cachedShift[i]   = e.shift;
            cachedAlt[i]     = e.alt;
            String cmd = e.command == null ? "" : e.command.trim();
            // Strips one leading slash and surrounding spaces, so " /warp hub " is cached as "warp
            // hub".
            if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
            cachedCmds[i] = cmd;
            String keyName = e.key == null ? "" : e.key.trim();
            if (keyName.isEmpty() || cmd.isEmpty()) {
                cachedKeys[i] = InputConstants.UNKNOWN;
                continue;
            }
            // An unparseable key name becomes UNKNOWN rather than letting the exception escape the
            // tick.
            try { cachedKeys[i] = InputConstants.getKey(keyName); }
            catch (Exception ex) { cachedKeys[i] = InputConstants.UNKNOWN; }
        }
    }

    /**
     * Mouse-type keys are read from GLFW's button state for the window handle; every other type
     * goes through keyboard key state.
     */
    private static boolean isDown(Window window, long handle, InputConstants.Key key) {
        if (key.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(handle, key.getValue()) == GLFW.GLFW_PRESS;
        }
        return InputConstants.isKeyDown(window, key.getValue());
    }

    /** True for the Ctrl, Shift, Alt and Super key codes. */
    public static boolean isModifierKeyCode(int code) {
        return code == GLFW.GLFW_KEY_LEFT_CONTROL  || code == GLFW.GLFW_KEY_RIGHT_CONTROL
            || code == GLFW.GLFW_KEY_LEFT_SHIFT    || code == GLFW.GLFW_KEY_RIGHT_SHIFT
            || code == GLFW.GLFW_KEY_LEFT_ALT      || code == GLFW.GLFW_KEY_RIGHT_ALT
            || code == GLFW.GLFW_KEY_LEFT_SUPER    || code == GLFW.GLFW_KEY_RIGHT_SUPER;
    }

    /** Display label for stored key name; stored as Minecraft InputConstants name. */
    public static Component keyLabel(String keyName) {
        return keyLabel(keyName, false, false, false);
    }

    public static Component keyLabel(CommandHotkeyEntry entry) {
        if (entry == null) return Component.literal("None");
        return keyLabel(entry.key, entry.ctrl, entry.shift, entry.alt);
    }

    /**
     * Returns "None" for a blank, unknown or unparseable name. Otherwise it prefixes modifiers in
     * a fixed Ctrl, Shift, Alt order, so shift and alt set give "Shift+Alt+" followed by the key's
     * display name.
     */
    public static Component keyLabel(String keyName, boolean ctrl, boolean shift, boolean alt) {
        if (keyName == null || keyName.isBlank()) return Component.literal("None");
        String base;
        try {
            InputConstants.Key k = InputConstants.getKey(keyName.trim());
            if (k == InputConstants.UNKNOWN) return Component.literal("None");
            base = k.getDisplayName().getString();
        } catch (Exception ex) { base = "None"; }
        // A key whose display text is itself "None" is also shown without modifiers.
        if ("None".equals(base)) return Component.literal("None");
        StringBuilder sb = new StringBuilder();
        if (ctrl)  sb.append("Ctrl+");
        if (shift) sb.append("Shift+");
        if (alt)   sb.append("Alt+");
        sb.append(base);
        return Component.literal(sb.toString());
    }

    /** Stored key name for the record; empty for UNKNOWN. */
    public static String keyNameOf(InputConstants.Key key) {
        if (key == null || key == InputConstants.UNKNOWN) return "";
        return key.getName();
    }

    private static void run(Minecraft client, String raw) {
        // Strips a leading slash again because run takes raw text; cached commands already arrive
        // without one.
        String cmd = raw.startsWith("/") ? raw.substring(1).trim() : raw;
        if (cmd.isEmpty()) return;
        // Player and connection are checked again right before dispatch.
        if (client.player == null || client.getConnection() == null) return;
        // Try client-side commands first; otherwise send to the server.
        try {
            // A true result means a client-side command handled the text, so nothing is sent to
            // the server. A thrown error is logged at debug level and falls through to the server
            // send.
            if (ClientCommandInternals.executeCommand(cmd)) return;
        } catch (Throwable t) {
            NametagEspMod.LOGGER.debug("[VampAddons] client command exec failed: {}", t.toString());
        }
        try {
            client.getConnection().sendCommand(cmd);
        } catch (Exception e) {
            NametagEspMod.LOGGER.warn("[VampAddons] command hotkey failed for '{}': {}", cmd, e.toString());
        }
    }
}
