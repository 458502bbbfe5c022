// Stand-in of Minecraft's ActiveTextCollector for building and running the mod here.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

/** Receives text placed on screen, each line with its position and pose. */
public interface ActiveTextCollector {
    Parameters defaultParameters();

    void defaultParameters(Parameters parameters);

    void accept(TextAlignment alignment, int x, int y, Parameters parameters, FormattedCharSequence text);

    void acceptScrolling(Component component, int x, int y, int width, int height, int color, Parameters parameters);

    record Parameters(Matrix3x2f pose) {
    }
}
