// Stand-in of the part of Minecraft's in-game GUI that holds the chat, titles and action bar, for building and running the mod here.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/**
 * Keeps the chat, a title with subtitle and the action bar text, counts their time on screen down
 * on each tick call and draws what is still shown. In this stub they appear at full opacity until
 * they vanish, unlike Minecraft, which fades titles and the action bar in and out.
 */
public class Hud {
    private static final int TITLE_TICKS = 100;
    private static final int OVERLAY_TICKS = 60;

    private final ChatComponent chat = new ChatComponent();
    private int guiTicks;
    private Component title;
    private Component subtitle;
    private Component overlayMessage;
    private int titleTime;
    private int overlayMessageTime;

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    public void setTitle(Component title) {
        this.title = title;
        this.titleTime = TITLE_TICKS;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setOverlayMessage(Component message) {
        this.overlayMessage = message;
        this.overlayMessageTime = OVERLAY_TICKS;
    }

    /** The title on screen now, or null. */
    public Component getTitle() {
        return titleTime > 0 ? title : null;
    }

    /** The subtitle on screen now, or null. */
    public Component getSubtitle() {
        return titleTime > 0 ? subtitle : null;
    }

    /** The action bar text on screen now, or null. */
    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void tick() {
        guiTicks++;
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }

    public void render(GuiGraphicsExtractor graphics, Font font, boolean chatScreenOpen) {
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        if (getOverlayMessage() != null) graphics.centeredText(font, overlayMessage, w / 2, h - 68, 0xFFFFFFFF);
        if (getTitle() != null) {
            scaledCentered(graphics, font, title, w / 2, h / 2 - 30, 4.0F);
            if (subtitle != null) scaledCentered(graphics, font, subtitle, w / 2, h / 2 - 5, 2.0F);
        }
        if (!chatScreenOpen) {
            chat.captureClickableText(graphics.textRenderer(font, 0xFFFFFFFF, 0x80000000), h, guiTicks, ChatComponent.DisplayMode.BACKGROUND);
        }
    }

    private static void scaledCentered(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, float scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(font, text, 0, 0, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }
}
