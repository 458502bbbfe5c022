/*
 * Modal editor for one command hotkey that works on a private copy of the given entry, or on a new
 * one when given null. The user edits the name and command in text boxes, captures a key chord by
 * clicking the key field and then pressing a key or mouse button, and toggles the enabled flag.
 * Done trims and normalizes the fields, hands a further copy to onConfirm and returns to the
 * parent; Cancel and Escape return without calling it. layout() fixes all geometry in init, and
 * both rendering and click hit-tests read those same fields.
 */
package com.velrebex.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.velrebex.config.CommandHotkeyEntry;
import com.velrebex.input.CommandHotkeys;
import com.velrebex.screen.crimson.CrimsonTheme;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class CommandHotkeyEditScreen extends Screen {
	private static final int WIN_PAD = 20;
	private static final int INNER = 10;

	private final Screen parent;
	/**
	 * Edits stay in this copy, so the caller's entry never changes unless confirm passes a copy
	 * back.
	 */
	private final CommandHotkeyEntry draft;
	private final Consumer<CommandHotkeyEntry> onConfirm;
	private EditBox nameBox;
	private EditBox commandBox;
	/**
	 * True while waiting for the next key or mouse button to become the binding.
	 */
	private boolean listeningKey;

	private int winX, winY, winW, winH;
	private int keyX, keyY, keyW, keyH;
	private int enabledX, enabledY, enabledW, enabledH;
	private int cancelX, confirmX, btnY, btnW, btnH;

	public CommandHotkeyEditScreen(Screen parent, CommandHotkeyEntry draft, Consumer<CommandHotkeyEntry> onConfirm) {
		super(Component.translatable("screen.riftthraller.command_hotkeys.edit_title"));
		this.parent = parent;
		this.draft = draft == null ? new CommandHotkeyEntry() : draft.copy();
		this.onConfirm = onConfirm;
	}

	@Override
	protected void init() {
		// layout must run first because both text boxes are positioned from winX, winY and winW.
		CrimsonTheme.sync();
		layout();

		nameBox = new EditBox(this.font, winX + INNER, winY + 48, winW - INNER * 2, 16,
			Component.translatable("screen.riftthraller.command_hotkeys.name"));
		nameBox.setMaxLength(48);
		nameBox.setValue(draft.name == null ? "" : draft.name);
		this.addRenderableWidget(nameBox);

		commandBox = new EditBox(this.font, winX + INNER, winY + 148, winW - INNER * 2, 16,
			Component.translatable("screen.riftthraller.command_hotkeys.command"));
		commandBox.setMaxLength(256);
		commandBox.setValue(draft.command == null ? "" : draft.command);
		this.addRenderableWidget(commandBox);
		this.setInitialFocus(nameBox);
	}

	private void layout() {
		// The window is at most 300x220 but shrinks to keep a 20 px margin; for example, width 200
		// gives winW 160 and winX 20.
		winW = Math.min(300, this.width - WIN_PAD * 2);
		winH = Math.min(220, this.height - WIN_PAD * 2);
		winX = (this.width - winW) / 2;
		winY = (this.height - winH) / 2;

		keyW = winW - INNER * 2;
		keyH = 16;
		keyX = winX + INNER;
		keyY = winY + 84;

		enabledW = 56;
		enabledH = 14;
		enabledX = winX + INNER;
		enabledY = winY + 114;

		btnW = 80;
		btnH = 20;
		// Buttons sit 28 px above the window's bottom edge, so they track winH when the window
		// shrinks.
		btnY = winY + winH - 28;
		cancelX = winX + INNER;
		confirmX = winX + winW - INNER - btnW;
	}

	@Override
	public void onClose() {
		// Leaves without calling onConfirm, discarding the draft.
		this.minecraft.setScreenAndShow(parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		CrimsonTheme.sync();
		CrimsonTheme.paintScreenBackground(graphics, this.width, this.height);
		CrimsonTheme.paintOrnateWindow(graphics, winX, winY, winW, winH);

		graphics.centeredText(font, Component.translatable("screen.riftthraller.command_hotkeys.edit_title"),
				winX + winW / 2, winY + 10, CrimsonTheme.TEXT_ACCENT);
		CrimsonTheme.paintTitleFlourish(graphics, winX + winW / 2, winY + 22, 40);

		graphics.text(font, Component.translatable("screen.riftthraller.command_hotkeys.name"),
				winX + INNER, winY + 36, CrimsonTheme.TEXT_DIM, false);

		graphics.text(font, Component.translatable("screen.riftthraller.command_hotkeys.keys"),
				winX + INNER, winY + 72, CrimsonTheme.TEXT_DIM, false);

		boolean keyHover = hit(mouseX, mouseY, keyX, keyY, keyW, keyH);
		// Listening takes priority over hover for the key field's fill.
		int keyFill = listeningKey ? CrimsonTheme.ROW_SELECTED : (keyHover ? CrimsonTheme.ROW_HOVER : CrimsonTheme.ROW);
		graphics.fill(keyX, keyY, keyX + keyW, keyY + keyH, keyFill);
		graphics.outline(keyX, keyY, keyW, keyH, listeningKey ? CrimsonTheme.ACCENT : CrimsonTheme.ROW_BORDER);
		Component keyText = listeningKey
				? Component.translatable("screen.riftthraller.command_hotkeys.press_key")
				: CommandHotkeys.keyLabel(draft);
		graphics.text(font, keyText, keyX + 4, keyY + 4,
				listeningKey ? CrimsonTheme.ACCENT_BRIGHT : CrimsonTheme.TEXT, false);

		graphics.text(font, Component.translatable("screen.riftthraller.command_hotkeys.enabled"),
				winX + INNER + enabledW + 6, enabledY + 3, CrimsonTheme.TEXT, false);
		boolean enHover = hit(mouseX, mouseY, enabledX, enabledY, enabledW, enabledH);
		int enFill = draft.enabled ? CrimsonTheme.TOGGLE_ON : CrimsonTheme.TOGGLE_OFF;
		if (enHover) {
			// Hover replaces the on/off colour rather than blending with it.
			enFill = draft.enabled ? CrimsonTheme.ACCENT_BRIGHT : CrimsonTheme.BUTTON_HOVER;
		}
		graphics.fill(enabledX, enabledY, enabledX + enabledW, enabledY + enabledH, enFill);
		graphics.outline(enabledX, enabledY, enabledW, enabledH, CrimsonTheme.ROW_BORDER_HOVER);
		graphics.centeredText(font, Component.literal(draft.enabled ? "On" : "Off"),
				enabledX + enabledW / 2, enabledY + 3, CrimsonTheme.TEXT);

		graphics.text(font, Component.translatable("screen.riftthraller.command_hotkeys.command"),
				winX + INNER, winY + 136, CrimsonTheme.TEXT_DIM, false);
		graphics.text(font, Component.translatable("screen.riftthraller.command_hotkeys.command_hint"),
				winX + INNER, winY + 168, CrimsonTheme.TEXT_DIM, false);

		boolean cancelHover = hit(mouseX, mouseY, cancelX, btnY, btnW, btnH);
		boolean confirmHover = hit(mouseX, mouseY, confirmX, btnY, btnW, btnH);
		CrimsonTheme.paintButton(graphics, cancelX, btnY, btnW, btnH, cancelHover);
		graphics.centeredText(font, Component.translatable("gui.cancel"), cancelX + btnW / 2, btnY + 6, CrimsonTheme.TEXT_DIM);
		CrimsonTheme.paintSaveButton(graphics, confirmX, btnY, btnW, btnH, confirmHover);
		graphics.centeredText(font, Component.translatable("gui.done"), confirmX + btnW / 2, btnY + 6, CrimsonTheme.SAVE_TEXT);

		// Called last, so the text box widgets draw over the custom painting.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeat) {
		double mx = event.x();
		double my = event.y();

		// This check precedes the hit tests, so while listening even a click on the key field
		// binds that mouse button, together with the held modifiers.
		if (listeningKey) {
			int button = event.button();
			if (button >= 0) {
				InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
				draft.key = CommandHotkeys.keyNameOf(key);
				draft.ctrl = event.hasControlDown();
				draft.shift = event.hasShiftDown();
				draft.alt = event.hasAltDown();
				listeningKey = false;
				return true;
			}
		}

		// The key field, toggle and buttons are tested in that order; only unmatched clicks reach
		// the widgets.
		if (hit(mx, my, keyX, keyY, keyW, keyH)) {
			listeningKey = true;
			// Both text boxes lose focus while capturing.
			nameBox.setFocused(false);
			commandBox.setFocused(false);
			return true;
		}
		if (hit(mx, my, enabledX, enabledY, enabledW, enabledH)) {
			draft.enabled = !draft.enabled;
			return true;
		}
		if (hit(mx, my, cancelX, btnY, btnW, btnH)) {
			this.onClose();
			return true;
		}
		if (hit(mx, my, confirmX, btnY, btnW, btnH)) {
			confirm();
			return true;
		}
		// Clicking anywhere else ends capture without changing the binding.
		listeningKey = false;
		return super.mouseClicked(event, repeat);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (listeningKey) {
			int code = event.key();
			// Escape leaves listening without changing the binding.
			if (code == GLFW.GLFW_KEY_ESCAPE) {
				listeningKey = false;
				return true;
			}
			// An unknown key is swallowed and listening continues.
			if (code == GLFW.GLFW_KEY_UNKNOWN) {
				return true;
			}
			// A lone modifier is ignored, so pressing Ctrl then K records K with ctrl=true.
			if (CommandHotkeys.isModifierKeyCode(code)) {
				return true;
			}
			var key = InputConstants.getKey(event);
			draft.key = CommandHotkeys.keyNameOf(key);
			draft.ctrl = event.hasControlDown();
			draft.shift = event.hasShiftDown();
			draft.alt = event.hasAltDown();
			listeningKey = false;
			return true;
		}
		// Outside capture, Escape closes without confirming.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
			this.onClose();
			return true;
		}
		// Enter and keypad Enter confirm only while a text box has focus.
		if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
			if (commandBox.isFocused() || nameBox.isFocused()) {
				confirm();
				return true;
			}
		}
		return super.keyPressed(event);
	}

	private void confirm() {
		draft.name = nameBox.getValue() == null ? "" : nameBox.getValue().trim();
		draft.command = commandBox.getValue() == null ? "" : commandBox.getValue().trim();
		// For example, " /warp home " becomes "warp home".
		if (draft.command.startsWith("/")) {
			draft.command = draft.command.substring(1).trim();
		}
		if (draft.key == null) {
			draft.key = "";
		}
		// An empty name falls back to the command, so name "" with command "warp home" saves as
		// "warp home".
		if (draft.name.isEmpty() && !draft.command.isEmpty()) {
			draft.name = draft.command;
		}
		if (onConfirm != null) {
			// Passes another copy, so the consumer's object is independent of this screen's draft.
			onConfirm.accept(draft.copy());
		}
		this.minecraft.setScreenAndShow(parent);
	}

	/**
	 * The right and bottom edges are exclusive: a point at x+w misses.
	 */
	private static boolean hit(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}
}
