/*
 * Drives the settings screen the way a player would, with clicks at fixed layout coordinates, key
 * presses and typed text, then checks both the config getters and the saved JSON file. Each test
 * snapshots the whole config, sets the VAMP style, the Quality of Life tab and a single Sneak rule
 * so rows land at known positions, then opens the screen with Insert. Teardown closes the screen
 * and restores the snapshot. click draws a frame first because the screen learns where its
 * controls are only by drawing them. enter assumes a text field is already being edited.
 */
package com.velrebex.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.config.NametagEspConfig.GuiStyle;
import com.velrebex.screen.crimson.CrimsonConfigScreen;
import com.velrebex.standin.StandInGame;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Job 4: the settings screen, opened with Insert and driven with the mouse and keys. At the stand-in's
 * 480x270 the rows start at y 51, 25 apart (sections 19); x 200 is a row's name, 320 its control, 439 its reset.
 */
class CrimsonConfigScreenTest {
    /**
     * The file the screen saves to. file() parses it fresh each time, so the assertions see what
     * was written, not only what is in memory.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("vampaddons.json");
    private static final int NAME = 200;
    private static final int CONTROL = 320;
    /**
     * DOWN moves the row selection and SPACE activates the selected row.
     */
    private static final int DOWN = 264;
    private static final int SPACE = 32;

    private Minecraft mc;
    private byte[] before;

    @BeforeEach
    void openSettings() {
        mc = GameTestSupport.joinedGame();
        before = NametagEspConfig.createUndoSnapshot();
        NametagEspConfig.setGuiStyle(GuiStyle.VAMP);
        NametagEspConfig.setShowQolTab(true);
        NametagEspConfig.setWarningRulesFromKeys(List.of("Sneak"));
        pressInsert();
        assertInstanceOf(CrimsonConfigScreen.class, mc.screen);
    }

    @AfterEach
    void restoreSettings() {
        mc.setScreen(null);
        NametagEspConfig.restoreUndoSnapshot(before);
    }

    private static void pressInsert() {
        // Insert is pressed and released, each followed by a tick, so the key handler sees a whole
        // press.
        StandInGame.pressKey(260);
        StandInGame.tick(1);
        StandInGame.releaseKey(260);
        StandInGame.tick(1);
    }

    /** Draws a frame, which records where the controls are, and clicks. */
    private static void click(int x, int y, int button) {
        StandInGame.renderFrame();
        StandInGame.click(x, y, button);
    }

    private static void click(int x, int y) {
        click(x, y, 0);
    }

    private static void key(int key, int times) {
        for (int i = 0; i < times; i++) {
            StandInGame.pressKey(key);
            StandInGame.releaseKey(key);
        }
    }

    private static void category(int index) {
        // Category buttons sit on x 60, 26 px apart from y 65; index 4 is the Quality of Life tab,
        // which exists only while showQolTab is on.
        click(60, 65 + 26 * index);
    }

    private void scrollToEnd() {
        // The cursor is moved over the row list first so the scroll lands there; a large downward
        // scroll reaches the end.
        mc.mouseHandler.onMove(CONTROL, 150);
        mc.mouseHandler.onScroll(0, -20);
    }

    /** In the field being edited: clears the text, types the new one and presses Enter. */
    private static void enter(String text) {
        // 24 backspaces clear the field only when its text is 24 characters or fewer.
        key(GLFW.GLFW_KEY_BACKSPACE, 24);
        StandInGame.typeText(text);
        key(GLFW.GLFW_KEY_ENTER, 1);
    }

    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void eachCategoryListsItsRowsAndQualityOfLifeOnlyWhenShown() {
        boolean warnings = NametagEspConfig.isWarningsEnabled();
        category(1);
        // y 60 is the first row of the category just opened, and clicking a row's name toggles it.
        click(NAME, 60);
        assertEquals(!warnings, NametagEspConfig.isWarningsEnabled());
        category(2);
        boolean ichor = NametagEspConfig.isIchorHelper();
        click(NAME, 80); // below the Ichor section
        assertEquals(!ichor, NametagEspConfig.isIchorHelper());
        category(3);
        boolean outline = NametagEspConfig.isItemRarityOutline();
        click(NAME, 60);
        assertEquals(!outline, NametagEspConfig.isItemRarityOutline());

        category(4);
        boolean stacking = NametagEspConfig.isChatStacking();
        click(NAME, 80);
        assertEquals(!stacking, NametagEspConfig.isChatStacking());
        String firstUtil = NametagEspConfig.PARTY_UTIL_CMD_IDS[0];
        boolean util = NametagEspConfig.isPartyCmdEnabled(firstUtil);
        key(DOWN, 9); // chat rows, party switches, then one toggle per command id
        key(SPACE, 1);
        assertEquals(!util, NametagEspConfig.isPartyCmdEnabled(firstUtil));
        boolean third = NametagEspConfig.isThirdPersonCrosshair();
        // 200 presses overshoot the list, and the selection stops on its last row.
        key(DOWN, 200); // the last row
        key(SPACE, 1);
        assertEquals(!third, NametagEspConfig.isThirdPersonCrosshair());

        key(258, 1); // Tab wraps to General, whose second row is the Quality of Life switch
        click(NAME, 86);
        assertFalse(NametagEspConfig.isShowQolTab());
        category(3);
        key(258, 1); // wraps to General now
        // With the tab hidden this click hits no button, so the click after it still lands in
        // General.
        category(4); // no such button now
        click(CONTROL, 59); // still General: the GUI style row
        assertEquals(GuiStyle.SIMPLIFIED, NametagEspConfig.getGuiStyle());
    }

    @Test
    void toggleSliderAndCycleChangeTheSettingAndTheFile() throws Exception {
        NametagEspConfig.setRenderDistance(64);
        click(CONTROL, 59);
        assertEquals(GuiStyle.SIMPLIFIED, NametagEspConfig.getGuiStyle());
        assertEquals("simplified", file().get("guiStyle").getAsString());
        // Button 1 steps the cycle backwards, from SIMPLIFIED back to VAMP.
        click(CONTROL, 59, 1); // the right button steps back
        assertEquals(GuiStyle.VAMP, NametagEspConfig.getGuiStyle());

        click(NAME, 86);
        assertFalse(NametagEspConfig.isShowQolTab());
        assertFalse(file().get("showQolTab").getAsBoolean());

        // The slider's left end gives its minimum, 16.
        click(306, 110); // the slider's left end
        assertEquals(16.0, NametagEspConfig.getRenderDistance());
        mc.mouseHandler.onButton(0, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onMove(339, 110); // half of its 66 px: 72, on a step of 8
        assertEquals(72.0, NametagEspConfig.getRenderDistance());
        // Dragging past the right end clamps the value to the maximum, 128.
        mc.mouseHandler.onMove(460, 110);
        mc.mouseHandler.onButton(0, GLFW.GLFW_RELEASE, 0);
        assertEquals(128.0, NametagEspConfig.getRenderDistance());
        // Clicking the row's name selects it, so arrow keys step the value by 8: 128 becomes 120,
        // then three steps right reach 128 and stop there.
        click(NAME, 111);
        key(GLFW.GLFW_KEY_LEFT, 1);
        assertEquals(120.0, NametagEspConfig.getRenderDistance());
        key(GLFW.GLFW_KEY_RIGHT, 3);
        assertEquals(128.0, file().get("renderDistance").getAsDouble(), "clamped to the maximum");
    }

    @Test
    void colourTextAndWarningLineTakeTypedValuesButNotEmptyTextOrBadHex() throws Exception {
        NametagEspConfig.setWarningPreview("SNEAK");
        NametagEspConfig.setIchorEspColor(0xFFAA0000);
        category(1);
        click(CONTROL, 111); // preview text
        enter("HELLO 2s");
        assertEquals("HELLO 2s", NametagEspConfig.getWarningPreview());
        click(CONTROL, 111);
        // Blank text is refused, so the earlier text stays and is what the file holds.
        enter("  ");
        assertEquals("HELLO 2s", file().get("warningPreview").getAsString());

        click(CONTROL, 155); // the Sneak rule's text, then its colour swatch
        enter("DUCK");
        click(416, 155);
        enter("#123456");
        click(416, 155);
        // zz1234 is not hex, so the colour stays #123456.
        enter("zz1234");
        click(CONTROL, 155);
        // The typed X is thrown away by Escape, so the rule's text stays DUCK.
        StandInGame.typeText("X");
        key(GLFW.GLFW_KEY_ESCAPE, 1); // cancels the edit, the screen stays
        assertInstanceOf(CrimsonConfigScreen.class, mc.screen);
        assertEquals("DUCK", NametagEspConfig.resolveWarningDisplay("Sneak"));
        assertEquals(0xFF123456, NametagEspConfig.getWarningColor("Sneak"));
        assertEquals("DUCK", file().getAsJsonObject("warningRules").get("Sneak").getAsString());
        assertEquals(0xFF123456, file().getAsJsonObject("warningColors").get("Sneak").getAsInt());

        category(2);
        click(CONTROL, 105); // ichor colour
        // Eight hex digits set the alpha as well: 80ff00ff is stored as 0x80FF00FF.
        enter("80ff00ff");
        assertEquals(0x80FF00FF, NametagEspConfig.getIchorEspColor());
        click(CONTROL, 105);
        // Five digits are refused, and the stored colour is unchanged.
        enter("12345");
        assertEquals(0x80FF00FF, file().get("ichorEspColor").getAsInt());
    }

    @Test
    void warningPreviewIsDrawnOverTheScreenInItsColourSizeAndText() {
        NametagEspConfig.setWarningsEnabled(true);
        NametagEspConfig.setWarningColor("QUACK", 0xFFECFF00);
        NametagEspConfig.setWarningPreview("SNEAK");
        NametagEspConfig.setWarningSize(2.0);
        // Counts the Sneak colour in a fixed box around the screen centre; at size 4.0 the popup
        // covers more pixels than at 2.0.
        int small = centrePixels(0xFF00FFFB);
        NametagEspConfig.setWarningSize(4.0);
        assertTrue(small > 0 && centrePixels(0xFF00FFFB) > small, "the Sneak rule's popup, at the popup size");
        category(1);
        click(CONTROL, 111); // preview text
        // A preview of QUACK takes the colour set for QUACK above, and the Sneak colour disappears
        // from the preview.
        enter("QUACK");
        assertEquals(0, centrePixels(0xFF00FFFB));
        assertTrue(centrePixels(0xFFECFF00) > 0);
    }

    private static int centrePixels(int argb) {
        return GameTestSupport.pixels(StandInGame.renderFrame().image(), 140, 120, 340, 148, argb);
    }

    @Test
    void listsAddEditAndRemoveLines() throws Exception {
        NametagEspConfig.setHiddenChatMessages(List.of());
        GameTestSupport.serverChat("Sacks have been updated");
        GameTestSupport.serverChat("Welcome to the Rift");
        category(4);
        click(NAME, 174); // "+ Add" under Hidden messages
        StandInGame.typeText("Sacks have been updated");
        key(GLFW.GLFW_KEY_ENTER, 1);
        assertEquals(List.of("Sacks have been updated"), NametagEspConfig.getHiddenChatMessages());
        List<String> chat = GameTestSupport.chatLines();
        // The new hidden line is applied to messages already in chat, not only to later ones.
        assertTrue(chat.contains("Welcome to the Rift") && !chat.contains("Sacks have been updated"), "applied to the chat at once");
        // Clicking the line's text opens it for editing.
        click(300, 174);
        enter("Welcome");
        assertEquals("[\"Welcome\"]", file().get("hiddenChatMessages").toString());
        click(436, 174); // x
        assertEquals(List.of(), NametagEspConfig.getHiddenChatMessages());

        category(1);
        click(NAME, 215); // "+ Add" under the triggers, below "Sneak"
        StandInGame.typeText("Duck");
        key(GLFW.GLFW_KEY_ENTER, 1);
        assertEquals(List.of("Sneak", "Duck"), NametagEspConfig.getWarningRuleKeys());
        // The new rule gets its own row, at y 180.
        click(CONTROL, 180); // the new rule's own row
        enter("QUACK");
        assertEquals("QUACK", file().getAsJsonObject("warningRules").get("Duck").getAsString());
    }

    @Test
    void actionsRunAndReturnFromTheScreensTheyOpen() throws Exception {
        // y 134 in General opens the command hotkeys screen, and Escape there returns to this
        // screen.
        click(CONTROL, 134);
        assertInstanceOf(CommandHotkeysScreen.class, mc.screen);
        key(GLFW.GLFW_KEY_ESCAPE, 1);
        assertInstanceOf(CrimsonConfigScreen.class, mc.screen);

        category(3);
        scrollToEnd();
        click(CONTROL, 215);
        assertInstanceOf(HudDragScreen.class, mc.screen);
        key(GLFW.GLFW_KEY_ESCAPE, 1);
        assertInstanceOf(CrimsonConfigScreen.class, mc.screen);

        // Stores a kill best so the reset has something to clear; -1 means no best is stored.
        NametagEspConfig.offerSlayerKillPb(1234);
        category(2);
        scrollToEnd();
        click(CONTROL, 215); // Personal bests: Reset
        assertEquals(-1L, NametagEspConfig.getSlayerKillPbMs());
        assertEquals(-1L, file().get("slayerKillPbMs").getAsLong());
    }

    @Test
    void resetUndoSaveAndClosing() throws Exception {
        NametagEspConfig.setRenderDistance(64);
        NametagEspConfig.setThirdPersonCrosshair(false);
        NametagEspConfig.setWarningRule("Sneak", "DUCK");
        NametagEspConfig.setWarningColor("Sneak", 0xFF123456);
        // Opening the screen again with /va takes a new undo snapshot that holds the values set
        // above.
        StandInGame.chat("/va"); // opened again: its undo snapshot holds the values above
        StandInGame.tick(1);
        click(439, 111); // reset of Render distance
        assertEquals(NametagEspConfig.DEFAULT_RENDER_DISTANCE, NametagEspConfig.getRenderDistance());
        // The row below Render distance is the GUI style: right changes the style, and Delete
        // resets it to VAMP.
        key(DOWN, 1);
        key(GLFW.GLFW_KEY_RIGHT, 1);
        key(GLFW.GLFW_KEY_DELETE, 1); // resets the selected row
        assertEquals(GuiStyle.VAMP, NametagEspConfig.getGuiStyle());

        category(1);
        click(439, 155); // reset of the Sneak rule: its text and colour
        assertEquals("Sneak", NametagEspConfig.resolveWarningDisplay("Sneak"));
        assertEquals(0xFF00FFFB, NametagEspConfig.getWarningColor("Sneak"));

        category(4);
        key(DOWN, 200);
        key(SPACE, 1); // third person crosshair: a setter that leaves saving to the screen
        // Undo goes back to the snapshot taken at opening: render distance 64 and crosshair off,
        // even though the crosshair setter never saved.
        click(360, 31); // Undo
        assertEquals(64.0, NametagEspConfig.getRenderDistance());
        assertFalse(NametagEspConfig.isThirdPersonCrosshair());

        // Turns the crosshair on again; Save then writes it to the file and closes the screen.
        key(SPACE, 1);
        click(420, 31); // Save closes
        assertNull(mc.screen);
        assertTrue(file().get("thirdPersonCrosshair").getAsBoolean());
        pressInsert();
        category(4);
        key(DOWN, 200);
        key(SPACE, 1);
        key(GLFW.GLFW_KEY_ESCAPE, 1); // closing saves too
        assertNull(mc.screen);
        assertFalse(file().get("thirdPersonCrosshair").getAsBoolean());
    }

    @Test
    void bothGuiStylesDraw() {
        BufferedImage vamp = StandInGame.renderFrame().image();
        click(CONTROL, 59);
        BufferedImage simplified = StandInGame.renderFrame().image();
        // The window frame is a different flat colour in each style.
        assertEquals(0xFF6A7080, vamp.getRGB(16, 116), "the window frame");
        assertEquals(0xFF888888, simplified.getRGB(16, 116));
        assertTrue(colours(vamp) > 4, "the castle art under the categories");
        assertEquals(1, colours(simplified), "no art in the simplified style");
    }

    private static long colours(BufferedImage frame) {
        // Counts the distinct colours in a 70 by 36 block at 51, 190. The castle art gives many
        // colours, while the simplified style fills the block with one.
        return IntStream.range(0, 70 * 36).map(i -> frame.getRGB(51 + i % 70, 190 + i / 70)).distinct().count();
    }
}
