// Stand-in of Minecraft's text field widget for building and running the mod here: typing, deleting and moving the cursor.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field of up to maxLength characters with a single cursor. In this stub there is
 * no selection, clipboard or word movement, and clicks and scrolling assume 6 px per character
 * instead of the font's widths, unlike Minecraft's EditBox.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        cursor = Math.max(0, Math.min(value.length(), (int) (event.x() - x - 4) / 6));
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The section sign is accepted here, unlike Minecraft, which rejects it along with control
        // characters.
        if (!isFocused() || !visible || value.length() >= maxLength || Character.isISOControl(event.codepoint())) return false;
        String typed = new String(Character.toChars(event.codepoint()));
        value = value.substring(0, cursor) + typed + value.substring(cursor);
        cursor += typed.length();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !visible) return false;
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) value = value.substring(0, cursor - 1) + value.substring(cursor--);
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int fits = Math.max(1, (width - 8) / 6);
        int start = Math.max(0, cursor - fits);
        String shown = value.substring(start, Math.min(value.length(), start + fits));
        int textY = y + (height - 8) / 2;
        graphics.text(font, Component.literal(shown), x + 4, textY, 0xFFE0E0E0, true);
        if (isFocused()) graphics.fill(x + 4 + (cursor - start) * 6, textY - 1, x + 5 + (cursor - start) * 6, textY + 9, 0xFFD0D0D0);
    }
}
