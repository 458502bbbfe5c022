/*
 * Shows a centred window that lists command hotkeys from NametagEspConfig as scrollable rows, each
 * with a name, an enabled badge, a key label and edit and delete buttons. The screen works on a
 * private list built from copy() results of the configured entries, and persist() hands the config
 * a new list of copy() results after each delete or save. layout() computes the fixed rectangles
 * on init, while rendering and mouseClicked each recompute row and button positions from the same
 * constants and the current scroll offset, so the two must stay in step. Editing opens
 * CommandHotkeyEditScreen with a draft and a callback that stores the result, saves and reloads.
 */
package com.velrebex.screen;

import com.velrebex.config.CommandHotkeyEntry;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.input.CommandHotkeys;
import com.velrebex.screen.crimson.CrimsonTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Lists command hotkeys as editable rows. */
public final class CommandHotkeysScreen extends Screen {
    /**
     * Layout metrics in GUI pixels: window margin from the screen edge, inner padding, title band
     * and footer heights, and the height of and gap between list rows.
     */
    private static final int WIN_PAD = 16;
    private static final int INNER = 8;
    private static final int TITLE_H = 28;
    private static final int FOOTER_H = 30;
    private static final int ROW_H = 36;
    private static final int ROW_GAP = 4;

    private final Screen parent;
    /**
     * Working list filled from copy() results; it is not the config's own list, so the config
     * changes only when persist() runs.
     */
    private final List<CommandHotkeyEntry> entries = new ArrayList<>();

    /**
     * The rectangles below are set by layout() and read by both rendering and click handling.
     */
    private int winX;
    private int winY;
    private int winW;
    private int winH;
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    private int doneX;
    private int doneY;
    private int doneW;
    private int doneH;
    private int createX;
    private int createY;
    private int createW;
    private int createH;
    /**
     * Vertical scroll offset in pixels into the list; mouseScrolled changes it freely and
     * rendering clamps it to [0, content height minus list height].
     */
    private double scroll;

    public CommandHotkeysScreen(Screen parent) {
        super(Component.translatable("screen.riftthraller.command_hotkeys.title"));
        this.parent = parent;
        // Loads entries here so the list is filled before init() first runs.
        reloadFromConfig();
    }

    /**
     * Replaces the working list with copy() results of the config's entries, dropping any local
     * changes not yet persisted.
     */
    private void reloadFromConfig() {
        entries.clear();
        for (CommandHotkeyEntry e : NametagEspConfig.getCommandHotkeys()) {
            entries.add(e.copy());
        }
    }

    /**
     * Passes the config a new list of copy() results rather than the working list itself.
     */
    private void persist() {
        List<CommandHotkeyEntry> copy = new ArrayList<>();
        for (CommandHotkeyEntry e : entries) copy.add(e.copy());
        NametagEspConfig.setCommandHotkeys(copy);
    }

    @Override
    protected void init() {
        CrimsonTheme.sync();
        layout();
    }

    /**
     * The window is at most 420x280, widened to 460 when the screen is at least 500 wide and
     * heightened to 320 when it is at least 340 tall, never larger than the screen minus 16 pixels
     * on each side, then centred. Example: a 480x300 screen gives winW = min(420, 448) = 420, winH
     * = min(280, 268) = 268, winX = 30, winY = 16.
     */
    private void layout() {
        winW = Math.min(420, width - WIN_PAD * 2);
        winH = Math.min(280, height - WIN_PAD * 2);
        if (width >= 500) winW = Math.min(460, width - WIN_PAD * 2);
        if (height >= 340) winH = Math.min(320, height - WIN_PAD * 2);
        winX = (width - winW) / 2;
        winY = (height - winH) / 2;

        listX = winX + INNER;
        listY = winY + TITLE_H + ROW_GAP;
        listW = winW - INNER * 2;
        // The list fills the space between the title band and the footer, less 10 pixels; for winH
        // 268 that is 268 - 28 - 30 - 10 = 200.
        listH = winH - TITLE_H - FOOTER_H - 10;

        createW = 110;
        createH = 20;
        createX = winX + (winW - createW) / 2;
        // Create is centred horizontally in the footer, 4 pixels below its top.
        createY = winY + winH - FOOTER_H + 4;

        doneW = 64;
        doneH = 20;
        doneX = winX + winW - INNER - doneW;
        // Done sits in the title band at the window's top right, INNER pixels from the right edge.
        doneY = winY + 5;
    }

    @Override
    public void onClose() {
        // Saves before returning to the parent, so leaving through Done or Escape keeps the list
        // as shown.
        persist();
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        CrimsonTheme.sync();
        CrimsonTheme.paintScreenBackground(graphics, width, height);
        CrimsonTheme.paintOrnateWindow(graphics, winX, winY, winW, winH);

        graphics.centeredText(font, Component.translatable("screen.riftthraller.command_hotkeys.title"), winX + winW / 2, winY + 10, CrimsonTheme.TEXT_ACCENT);
        CrimsonTheme.paintTitleFlourish(graphics, winX + winW / 2, winY + 22, 48);

        boolean doneHover = hit(mouseX, mouseY, doneX, doneY, doneW, doneH);
        CrimsonTheme.paintButton(graphics, doneX, doneY, doneW, doneH, doneHover);
        graphics.centeredText(font, Component.translatable("gui.done"), doneX + doneW / 2, doneY + 6, CrimsonTheme.TEXT);

        CrimsonTheme.paintPanel(graphics, listX, listY, listW, listH);
        // Each row takes its height plus one gap, with one extra gap at the end; with 3 entries
        // that is 3 * 40 + 4 = 124, so a 200-pixel list gets maxScroll 0.
        int contentH = entries.size() * (ROW_H + ROW_GAP) + ROW_GAP;
        int maxScroll = Math.max(0, contentH - listH);
        // Clamping here catches both unbounded wheel input and content that shrank after a delete.
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;

        // Clips row drawing to the panel interior, so rows scrolled partly out are cut at its
        // 1-pixel border.
        graphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);
        // The first row starts one gap below the panel top, shifted up by the scroll offset;
        // mouseClicked uses the same formula to locate rows.
        int y = listY + ROW_GAP - (int) scroll;
        for (int i = 0; i < entries.size(); i++) {
            drawRow(graphics, i, listX + ROW_GAP, y, listW - ROW_GAP * 2, mouseX, mouseY);
            y += ROW_H + ROW_GAP;
        }
        if (entries.isEmpty()) {
            graphics.centeredText(font, Component.translatable("screen.riftthraller.command_hotkeys.empty"),
                    listX + listW / 2, listY + listH / 2 - 4, CrimsonTheme.TEXT_DIM);
        }
        graphics.disableScissor();

        boolean createHover = hit(mouseX, mouseY, createX, createY, createW, createH);
        CrimsonTheme.paintPrimaryButton(graphics, createX, createY, createW, createH, createHover);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.command_hotkeys.create"),
                createX + createW / 2, createY + 6, CrimsonTheme.TEXT);
    }

    private void drawRow(GuiGraphicsExtractor graphics, int index, int x, int y, int w, int mx, int my) {
        CommandHotkeyEntry e = entries.get(index);
        // Hover also needs the pointer inside the panel, so rows scrolled outside the clip area do
        // not light up.
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + ROW_H && my >= listY && my < listY + listH;
        CrimsonTheme.paintRow(graphics, x, y, w, ROW_H, hover, false);

        String title = e.displayName();
        // Cuts titles over 22 characters to 22 plus an ellipsis; this counts chars, not pixel
        // width.
        if (title.length() > 22) title = title.substring(0, 22) + "…";
        graphics.text(font, Component.literal(title), x + 6, y + 5, CrimsonTheme.TEXT, false);

        Component badge = Component.translatable(e.enabled ? "screen.riftthraller.command_hotkeys.enabled" : "screen.riftthraller.command_hotkeys.disabled");
        // The badge is at least 44 pixels wide, or the text width plus 4 pixels each side, and is
        // right-aligned 6 pixels in from the row edge.
        int badgeW = Math.max(44, font.width(badge) + 8);
        int badgeX = x + w - badgeW - 6;
        int badgeY = y + 3;
        int badgeFill = e.enabled ? CrimsonTheme.TOGGLE_ON : CrimsonTheme.TOGGLE_OFF;
        int badgeBorder = e.enabled ? CrimsonTheme.ACCENT : CrimsonTheme.ROW_BORDER;
        int badgeText = e.enabled ? CrimsonTheme.TEXT : CrimsonTheme.TEXT_DIM;
        graphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 12, badgeFill);
        graphics.outline(badgeX, badgeY, badgeW, 12, badgeBorder);
        graphics.centeredText(font, badge, badgeX + badgeW / 2, badgeY + 2, badgeText);

        Component keyLabel = CommandHotkeys.keyLabel(e);
        String keyText = keyLabel.getString();
        // Key text over 18 characters is cut the same way; its box is at least 28 pixels wide.
        if (keyText.length() > 18) keyText = keyText.substring(0, 18) + "…";
        int keyW = Math.max(28, font.width(keyText) + 8);
        int keyX = x + 6;
        int keyY = y + 18;
        graphics.fill(keyX, keyY, keyX + keyW, keyY + 12, CrimsonTheme.BUTTON);
        graphics.outline(keyX, keyY, keyW, 12, CrimsonTheme.ROW_BORDER);
        graphics.centeredText(font, Component.literal(keyText), keyX + keyW / 2, keyY + 2, CrimsonTheme.TEXT_DIM);

        // This geometry must match the copy in mouseClicked: delete is right-aligned 6 pixels in,
        // and edit sits 4 pixels to its left. For row width 396 (winW 420), delX = x + 348 and
        // editX = x + 308.
        int editW = 36;
        int delW = 42;
        int btnH = 12;
        int delX = x + w - delW - 6;
        int editX = delX - 4 - editW;
        int btnY = y + 18;
        boolean editHover = hit(mx, my, editX, btnY, editW, btnH);
        boolean delHover = hit(mx, my, delX, btnY, delW, btnH);
        CrimsonTheme.paintButton(graphics, editX, btnY, editW, btnH, editHover);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.command_hotkeys.edit"), editX + editW / 2, btnY + 2, CrimsonTheme.TEXT);
        CrimsonTheme.paintButton(graphics, delX, btnY, delW, btnH, delHover);
        graphics.centeredText(font, Component.translatable("screen.riftthraller.command_hotkeys.delete"), delX + delW / 2, btnY + 2, 0xFFE08080);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeat) {
        double mx = event.x();
        double my = event.y();
        // Done and create are tested before the list because they lie in the title band and
        // footer, outside it.
        if (hit(mx, my, doneX, doneY, doneW, doneH)) {
            onClose();
            return true;
        }
        if (hit(mx, my, createX, createY, createW, createH)) {
            // Index -1 makes the openEdit callback append the saved entry instead of replacing
            // one.
            openEdit(-1, new CommandHotkeyEntry("New", "", true, ""));
            return true;
        }
        // Row hits count only inside the panel, so clicks on rows scrolled past its edges fall
        // through.
        if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            int y = listY + ROW_GAP - (int) scroll;
            for (int i = 0; i < entries.size(); i++) {
                int x = listX + ROW_GAP;
                int w = listW - ROW_GAP * 2;
                // Rows are walked with the same start offset and step as rendering; gaps between
                // rows mean at most one row matches.
                if (my >= y && my < y + ROW_H) {
                    int editW = 36;
                    int delW = 42;
                    int btnH = 12;
                    int delX = x + w - delW - 6;
                    int editX = delX - 4 - editW;
                    int btnY = y + 18;
                    // Delete is checked first and removes and saves immediately, without opening
                    // anything.
                    if (hit(mx, my, delX, btnY, delW, btnH)) {
                        entries.remove(i);
                        persist();
                        return true;
                    }
                    // Any other click in the row, the edit button included, opens the editor with
                    // copy() of the entry rather than the entry itself.
                    if (hit(mx, my, editX, btnY, editW, btnH) || hit(mx, my, x, y, w, ROW_H)) {
                        openEdit(i, entries.get(i).copy());
                        return true;
                    }
                }
                y += ROW_H + ROW_GAP;
            }
        }
        return super.mouseClicked(event, repeat);
    }

    /**
     * Opens the editor with this screen as parent. The callback replaces the entry at index when
     * the index is in range, otherwise appends, then persists and reloads so the working list
     * matches what the config now holds.
     */
    private void openEdit(int index, CommandHotkeyEntry draft) {
        minecraft.setScreenAndShow(new CommandHotkeyEditScreen(this, draft, saved -> {
            if (index >= 0 && index < entries.size()) entries.set(index, saved);
            else entries.add(saved);
            persist();
            reloadFromConfig();
        }));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            // Each wheel step of 1 moves 14 pixels; positive scrollY moves toward the top (offset
            // 0). Bounds are applied at the next render.
            scroll -= scrollY * 14;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Half-open rectangle test: left and top edges count as inside, right and bottom edges do not.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
