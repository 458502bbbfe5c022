/*
 * Builds hotkeys through the list and edit screens by clicking and typing, then presses keys in
 * game and reads the connection's sent commands. A hotkey fires once per press, only while
 * enabled, and only when the held modifiers match its ctrl, shift and alt flags exactly. This
 * holds for keyboard keys and mouse buttons alike, and a leading slash is dropped from the
 * command. Hotkeys are cleared after each test.
 */
package com.velrebex.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.CommandHotkeyEntry;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.screen.CommandHotkeyEditScreen;
import com.velrebex.screen.CommandHotkeysScreen;
import com.velrebex.standin.StandInGame;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 5: command hotkeys are made in their screens and run their command when pressed in game. */
class CommandHotkeysTest {
    /**
     * GLFW key codes for K and J; a captured K is stored as "key.keyboard.k".
     */
    private static final int K = 75;
    private static final int J = 74;

    @AfterEach
    void noHotkeys() {
        NametagEspConfig.setCommandHotkeys(List.of());
    }

    /** Presses the keys together, lets the game tick and releases them. */
    private static void chord(int... keys) {
        // The tick after pressing lets the hotkey check see all keys down together. The tick after
        // releasing lets it see them up, so the next chord counts as a new press.
        for (int key : keys) StandInGame.pressKey(key);
        StandInGame.tick(1);
        for (int key : keys) StandInGame.releaseKey(key);
        StandInGame.tick(1);
    }

    private static void backspaces(int n) {
        // Deletes n characters from the focused field, one press and release each.
        for (int i = 0; i < n; i++) {
            StandInGame.pressKey(GLFW.GLFW_KEY_BACKSPACE);
            StandInGame.releaseKey(GLFW.GLFW_KEY_BACKSPACE);
        }
    }

    @Test
    void createEditAndDeleteInTheScreensAndPressedKeysRunTheirCommands() {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setCommandHotkeys(List.of());
        mc.setScreen(new CommandHotkeysScreen(null));

        StandInGame.click(240, 238, 0); // Create
        assertInstanceOf(CommandHotkeyEditScreen.class, mc.screen);
        backspaces(3); // the name field starts as "New"
        StandInGame.typeText("Hub");
        StandInGame.click(200, 117, 0); // key field: listens
        // Ctrl held while K is captured becomes the ctrl flag, not the key.
        StandInGame.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        StandInGame.pressKey(K);
        StandInGame.releaseKey(K);
        StandInGame.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        StandInGame.click(200, 181, 0); // command field
        // The typed slash is stripped, so the saved command is "warp hub".
        StandInGame.typeText("/warp hub");
        StandInGame.click(340, 227, 0); // Done
        assertInstanceOf(CommandHotkeysScreen.class, mc.screen);
        CommandHotkeyEntry made = NametagEspConfig.getCommandHotkeys().getFirst();
        // Fields in order: name, key, ctrl, shift, alt, enabled, command.
        assertEquals(List.of("Hub", "key.keyboard.k", true, false, false, true, "warp hub"),
                List.of(made.name, made.key, made.ctrl, made.shift, made.alt, made.enabled, made.command));

        StandInGame.click(400, 30, 0); // Done: back to the game
        assertNull(mc.screen);
        chord(GLFW.GLFW_KEY_LEFT_CONTROL, K);
        // K alone leaves the Ctrl-only entry unfired, so only one command was sent.
        chord(K); // without its modifier the key does nothing
        assertEquals(List.of("warp hub"), mc.getConnection().sentCommands);

        mc.setScreen(new CommandHotkeysScreen(null));
        StandInGame.click(360, 75, 0); // Edit on the first row
        StandInGame.click(200, 181, 0);
        // Nine backspaces clear the command field before the client command is typed.
        backspaces(9);
        StandInGame.typeText("va tps");
        StandInGame.click(200, 117, 0);
        // J pressed alone replaces Ctrl+K, so the edited entry fires on plain J.
        StandInGame.pressKey(J);
        StandInGame.releaseKey(J);
        StandInGame.click(340, 227, 0);
        StandInGame.click(400, 30, 0);
        chord(J);
        assertEquals(List.of("warp hub"), mc.getConnection().sentCommands, "a client command is not sent to the server");
        // The client command runs in the client and answers in chat instead of reaching the
        // server.
        assertEquals("[VampAddons] tps unavailable", GameTestSupport.chatLines().getFirst());

        mc.setScreen(new CommandHotkeysScreen(null));
        StandInGame.click(400, 75, 0); // Delete on the first row
        // Deleting from the list screen updates the stored hotkeys at once.
        assertTrue(NametagEspConfig.getCommandHotkeys().isEmpty());
    }

    @Test
    void aHeldKeyFiresOnceDisabledEntriesNeverAndMouseButtonsToo() {
        Minecraft mc = GameTestSupport.joinedGame();
        // "a" sends its command without the slash, "b" is disabled and never fires though it
        // shares K, and "c" binds the right mouse button.
        NametagEspConfig.setCommandHotkeys(List.of(new CommandHotkeyEntry("a", "key.keyboard.k", true, "/sell"),
                new CommandHotkeyEntry("b", "key.keyboard.k", false, "buy"),
                new CommandHotkeyEntry("c", "key.mouse.right", true, "use")));

        StandInGame.pressKey(K);
        // Three ticks with K held still send "sell" only once.
        StandInGame.tick(3);
        StandInGame.releaseKey(K);
        StandInGame.tick(1);
        assertEquals(List.of("sell"), mc.getConnection().sentCommands);

        // Button 1 is the right button; its command is sent after one tick, before the release.
        mc.mouseHandler.onButton(1, GLFW.GLFW_PRESS, 0);
        StandInGame.tick(1);
        mc.mouseHandler.onButton(1, GLFW.GLFW_RELEASE, 0);
        assertEquals(List.of("sell", "use"), mc.getConnection().sentCommands);
    }

    @Test
    void modifiersMustMatchExactlySameKeyEntriesAllFireAndABadKeyNameIsSkipped() {
        Minecraft mc = GameTestSupport.joinedGame();
        // The unreadable key name is skipped without stopping the other entries.
        NametagEspConfig.setCommandHotkeys(List.of(new CommandHotkeyEntry("bad", "key.keyboard.nonsense", true, "bad"),
                new CommandHotkeyEntry("a", "key.keyboard.k", true, "plain"),
                new CommandHotkeyEntry("b", "key.keyboard.k", true, "twin"),
                new CommandHotkeyEntry("c", "key.keyboard.k", false, true, false, true, "shift"),
                new CommandHotkeyEntry("d", "key.keyboard.k", false, false, true, true, "alt")));
        // Plain K fires both unmodified entries in list order, Shift+K fires only the shift entry
        // and right Alt+K only the alt one. Ctrl+Shift+K matches no entry's flags exactly and
        // sends nothing.
        chord(K);
        chord(GLFW.GLFW_KEY_LEFT_SHIFT, K);
        chord(GLFW.GLFW_KEY_RIGHT_ALT, K);
        chord(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_SHIFT, K);
        assertEquals(List.of("plain", "twin", "shift", "alt"), mc.getConnection().sentCommands);
    }

    @Test
    void heldModifiersBecomeFlagsNotTheKeyAndLabelInCtrlShiftAltOrder() {
        Minecraft mc = GameTestSupport.joinedGame();
        mc.setScreen(new CommandHotkeysScreen(null));
        StandInGame.click(240, 238, 0); // Create
        StandInGame.click(200, 117, 0); // key field: listens
        // Right-side modifiers, pressed before J in alt, shift, ctrl order, all become flags, and
        // J becomes the key.
        int[] keys = {GLFW.GLFW_KEY_RIGHT_ALT, GLFW.GLFW_KEY_RIGHT_SHIFT, GLFW.GLFW_KEY_RIGHT_CONTROL, J};
        for (int key : keys) StandInGame.pressKey(key);
        for (int key : keys) StandInGame.releaseKey(key);
        StandInGame.click(200, 181, 0);
        StandInGame.typeText("pv");
        StandInGame.click(340, 227, 0); // Done
        CommandHotkeyEntry made = NametagEspConfig.getCommandHotkeys().getLast();
        assertEquals(List.of("key.keyboard.j", true, true, true), List.of(made.key, made.ctrl, made.shift, made.alt));
        // The label lists modifiers as Ctrl, Shift, Alt whatever the press order, and an unknown
        // key name gives "None" even with a modifier flag set.
        assertEquals("Ctrl+Shift+Alt+J", CommandHotkeys.keyLabel(made).getString());
        assertEquals("None", CommandHotkeys.keyLabel("key.keyboard.nonsense", true, false, false).getString());
    }
}
