/*
 * Writes settings files by hand and runs the mod's start again to check how it loads them. The
 * file is created when absent, legacy keys are migrated and written back, out-of-range values are
 * clamped, and keys absent from the file keep their current value. A broken file or a wrong type
 * stops loading without undoing what was already read. Each test saves the current settings first
 * and writes them back afterwards.
 */
package com.velrebex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.NametagEspMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1: the mod's start loads <config dir>/vampaddons.json; these tests write the file and start the mod again. */
class SettingsTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("vampaddons.json");
    /**
     * The file's bytes from before each test, written back and reloaded afterwards so later tests
     * see the same settings.
     */
    private byte[] before;

    @BeforeEach
    void keepSettings() throws Exception {
        // Saving first makes the file exist and match memory before it is copied.
        NametagEspConfig.save();
        before = Files.readAllBytes(FILE);
    }

    @AfterEach
    void restoreSettings() throws Exception {
        Files.write(FILE, before);
        NametagEspConfig.load();
    }

    private static void startWith(String json) throws Exception {
        Files.writeString(FILE, json);
        new NametagEspMod().onInitialize();
    }

    @Test
    void startCreatesTheFileMigratesLegacyKeysAndKeepsAbsentOnes() throws Exception {
        // With the file deleted, the start writes a fresh one holding defaults.
        Files.delete(FILE);
        new NametagEspMod().onInitialize();
        assertTrue(Files.readString(FILE).contains("\"persistentChatHistory\": false"));

        NametagEspConfig.setChatCtrlClickCopy(true); // in memory only; the file below lacks the key
        // clearFire and brightness 2.0 map to clear overlays and fullbright. The blank first
        // hotkey command is dropped and the second becomes "Hotkey 2", and the old "<=" rule key
        // and its text are renamed.
        startWith("{\"clearFire\": true, \"brightness\": 2.0, \"commandHotkeyCommands\": [\"\", \"warp hub\"],"
                + " \"warningRules\": {\"TWINCLAW <=0.8s\": \"WASH YO FACE\"}}");
        assertTrue(NametagEspConfig.isClearOverlays());
        assertTrue(NametagEspConfig.isFullbright());
        CommandHotkeyEntry hotkey = NametagEspConfig.getCommandHotkeys().getFirst();
        assertEquals(List.of("Hotkey 2", "warp hub"), List.of(hotkey.name, hotkey.command));
        assertEquals("SPLASH YO FACE", NametagEspConfig.getWarningRules().get("TWINCLAW <0.8s"));
        assertTrue(NametagEspConfig.isChatCtrlClickCopy());
        String rewritten = Files.readString(FILE);
        assertTrue(rewritten.contains("SPLASH YO FACE") && !rewritten.contains("WASH YO FACE"), rewritten);
    }

    @Test
    void autoLinkTurnedOffStaysOffAfterARestart() throws Exception {
        // The setter saves at once, so the file read next already holds autoLink off.
        NametagEspConfig.setAutoLink(false);
        String saved = Files.readString(FILE);
        NametagEspConfig.setAutoLink(true);
        startWith(saved);
        assertFalse(NametagEspConfig.isAutoLink());
    }

    @Test
    void legacyCritMigrationKeepsUserTextAndLoadCleansValues() throws Exception {
        // The renamed rule keeps the user's text, and a colour that is not a number falls back to
        // the default. "Spam (x3)" loses its count and merges with "Spam", and the blank entry is
        // dropped. " WT " switches off "w", perfHudX 1.4 is clamped to 1.0 and crosshairScale 5.0
        // to 3.0, and one old ichor flag on is enough to turn the helper on.
        startWith("{\"warningRules\": {\"TWINCLAW <=0.8s\": \"MY TEXT\"},"
                + " \"warningColors\": {\"TWINCLAW <=0.8s\": 255, \"Mania Over\": \"red\"},"
                + " \"hiddenChatMessages\": [\"Spam (x3)\", \"Spam\", \" \"], \"partyCmdDisabled\": [\" WT \"],"
                + " \"perfHudX\": 1.4, \"crosshairScale\": 5.0,"
                + " \"ichorEsp\": false, \"ichorTracer\": false, \"ichorTimer\": true}");
        assertEquals("MY TEXT", NametagEspConfig.getWarningRules().get("TWINCLAW <0.8s"));
        assertEquals(Map.of("TWINCLAW <0.8s", 255, "Mania Over", NametagEspConfig.DEFAULT_WARNING_COLOR),
                NametagEspConfig.getWarningColors());
        assertEquals(List.of("Spam"), NametagEspConfig.getHiddenChatMessages());
        assertFalse(NametagEspConfig.isPartyCmdEnabled("w"));
        assertEquals(1.0, NametagEspConfig.getPerfHudX());
        assertEquals(3.0, NametagEspConfig.getCrosshairScale());
        assertTrue(NametagEspConfig.isIchorHelper());
    }

    @Test
    void unreadableFileKeepsTheCurrentSettingsAndAWrongTypeStopsTheLoadAtItsKey() throws Exception {
        NametagEspConfig.setChatStacking(true);
        // A top-level array and then cut-off JSON both leave stacking on.
        startWith("[\"not an object\"]");
        assertTrue(NametagEspConfig.isChatStacking());
        startWith("{\"chatStacking\": false, \"slayerTimersEnabled\": ");
        assertTrue(NametagEspConfig.isChatStacking());

        NametagEspConfig.setEnabled(true);
        NametagEspConfig.setWarningsEnabled(true);
        // enabled is applied before the object under warningsEnabled stops the load, so
        // chatStacking, after it, stays true.
        startWith("{\"enabled\": false, \"warningsEnabled\": {}, \"chatStacking\": false}");
        assertEquals(List.of(false, true, true),
                List.of(NametagEspConfig.isEnabled(), NametagEspConfig.isWarningsEnabled(), NametagEspConfig.isChatStacking()));
    }
}
