// Stand-in of Minecraft's chat screen for building and running the mod here: an input line whose Enter sends the chat line or command.
package net.minecraft.client.gui.screens;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    private final String initial;
    private ChatComponent.DisplayMode displayMode = ChatComponent.DisplayMode.FOREGROUND;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 2, height - 14, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            handleChatInput(input.getValue());
            minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    /** Clicks reach the input line; the stand-in chat lines carry no click actions. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    /** A line starting with "/" is a command: client commands run here, any other goes to the server. */
    public void handleChatInput(String message) {
        String line = message.trim();
        ClientPacketListener connection = minecraft.getConnection();
        if (line.isEmpty() || connection == null) return;
        if (!line.startsWith("/")) {
            connection.sendChat(line);
        } else if (!ClientCommandInternals.executeCommand(line.substring(1))) {
            connection.sendCommand(line.substring(1));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        minecraft.gui.hud.getChat().captureClickableText(graphics.textRenderer(font, 0xFFFFFFFF, 0x80000000),
                height, minecraft.gui.hud.getGuiTicks(), displayMode);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
