// Stand-in of Minecraft's ClientTooltipComponent for building and running the mod here.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;

/** One row of a drawn tooltip. */
public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTextTooltip(text);
    }

    int getWidth(Font font);

    int getHeight(Font font);

    default void renderText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
    }
}
