// Stand-in of Minecraft's mouse handler for building and running the mod here: takes cursor, button and wheel events in GUI coordinates and feeds the open screen or the key bindings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void onMove(double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        if (activeButton >= 0 && minecraft.screen != null) {
            minecraft.screen.mouseDragged(new MouseButtonEvent(x, y, activeButton, 0), dx, dy);
        }
    }

    public void onButton(int button, int action, int modifiers) {
        boolean down = action == GLFW.GLFW_PRESS;
        GLFW.setMouseButton(button, down);
        MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, button, modifiers);
        activeButton = down ? button : -1;
        if (minecraft.screen != null) {
            if (down) minecraft.screen.mouseClicked(event, false);
            else minecraft.screen.mouseReleased(event);
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, down);
            if (down) KeyMapping.click(key);
        }
    }

    /**
     * With no screen open this stub drops the scroll, while the game moves the selected hotbar
     * slot; the scroll sensitivity option is not applied either.
     */
    public void onScroll(double horizontal, double vertical) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(xpos, ypos, horizontal, vertical);
    }
}
