// Stand-in of Minecraft's keyboard handler for building and running the mod here: takes key events, feeds the open screen or the key bindings, holds the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    /** A key event as GLFW reports it (action GLFW_PRESS or GLFW_RELEASE). */
    public void keyPress(int key, int scancode, int action, int modifiers) {
        boolean down = action != GLFW.GLFW_RELEASE;
        GLFW.setKey(key, down);
        KeyEvent event = new KeyEvent(key, scancode, modifiers);
        InputConstants.Key inputKey = InputConstants.getKey(event);
        if (!down) {
            KeyMapping.set(inputKey, false);
        } else if (minecraft.screen != null) {
            minecraft.screen.keyPressed(event);
        } else {
            KeyMapping.set(inputKey, true);
            KeyMapping.click(inputKey);
        }
    }

    public void charTyped(int codepoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped(new CharacterEvent(codepoint, modifiers));
    }
}
