// Stand-in of Minecraft's GUI drawing class for building and running the mod here: paints fills, outlines, textures and text into an image that can be saved as a PNG.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Text is painted with the platform's monospaced AWT font, not the game's glyph textures, so
     * shapes differ even though each advance is the 6 px that the stub Font reports.
     */
    private static final java.awt.Font PLAIN = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static final java.awt.Font BOLD = PLAIN.deriveFont(java.awt.Font.BOLD);
    private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D g2;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
        g2 = image.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        prepare(pose);
        g2.setColor(new Color(color, true));
        g2.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        paintText(font, text, x, y, color, shadow, pose);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Draws a texture from the classpath (assets/namespace/path); a missing one shows the game's magenta and black check. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        BufferedImage tex = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::loadTexture);
        prepare(pose);
        int w = tex.getWidth();
        int h = tex.getHeight();
        g2.drawImage(tex, x0, y0, x1, y1, Math.round(u0 * w), Math.round(v0 * h), Math.round(u1 * w), Math.round(v1 * h), null);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        Rectangle rect = new Rectangle(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.abs(b.x - a.x)), Math.round(Math.abs(b.y - a.y)));
        scissors.push(scissors.isEmpty() ? rect : rect.intersection(scissors.peek()));
    }

    /**
     * Popping when no scissor was pushed throws NoSuchElementException in this stub, where the
     * game reports a scissor stack underflow.
     */
    public void disableScissor() {
        scissors.pop();
    }

    /** Draws a tooltip box holding the components, beside the given mouse position and kept on screen. */
    public void tooltip(Font font, List<ClientTooltipComponent> components, int x, int y) {
        if (components.isEmpty()) return;
        int width = 0;
        int height = 0;
        for (ClientTooltipComponent c : components) {
            width = Math.max(width, c.getWidth(font));
            height += c.getHeight(font);
        }
        int left = x + 12;
        int top = y - 12;
        if (left + width > guiWidth()) left = Math.max(4, x - 16 - width);
        if (top + height + 3 > guiHeight()) top = guiHeight() - height - 3;
        top = Math.max(top, 4);
        fill(left - 3, top - 4, left + width + 3, top + height + 3, 0xF0100010);
        outline(left - 3, top - 3, width + 6, height + 5, 0x505000FF);
        for (ClientTooltipComponent c : components) {
            c.renderText(this, font, left, top);
            top += c.getHeight(font);
        }
    }

    /** A collector that draws each line handed to it (how the stand-in paints the chat). */
    public ActiveTextCollector textRenderer(Font font, int color, int backgroundColor) {
        return new ActiveTextCollector() {
            private Parameters defaults = new Parameters(new Matrix3x2f(pose));

            @Override
            public Parameters defaultParameters() {
                return defaults;
            }

            @Override
            public void defaultParameters(Parameters parameters) {
                defaults = parameters;
            }

            @Override
            public void accept(TextAlignment alignment, int x, int y, Parameters parameters, FormattedCharSequence text) {
                int width = font.width(text);
                int left = alignment == TextAlignment.CENTER ? x - width / 2 : alignment == TextAlignment.RIGHT ? x - width : x;
                Matrix3x2f linePose = parameters.pose();
                if ((backgroundColor >>> 24) != 0) {
                    prepare(linePose);
                    g2.setColor(new Color(backgroundColor, true));
                    g2.fillRect(left - 2, y, width + 4, font.lineHeight);
                }
                paintText(font, text, left, y, color, true, linePose);
            }

            @Override
            public void acceptScrolling(Component component, int x, int y, int width, int height, int textColor, Parameters parameters) {
                paintText(font, component.getVisualOrderText(), x, y, textColor, true, parameters.pose());
            }
        };
    }

    public BufferedImage image() {
        return image;
    }

    public void save(Path png) {
        try {
            if (png.getParent() != null) Files.createDirectories(png.getParent());
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void paintText(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow, Matrix3x2f matrix) {
        if ((color >>> 24) == 0) return;
        prepare(matrix);
        if (shadow) paintGlyphs(font, text, x + 1, y + 1, color, true);
        paintGlyphs(font, text, x, y, color, false);
    }

    private void paintGlyphs(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        int[] cursor = {x};
        text.accept((index, style, codePoint) -> {
            String glyph = new String(Character.toChars(codePoint));
            int rgb = style.getColor() != null ? style.getColor().getValue() : color;
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
            g2.setColor(new Color((color & 0xFF000000) | (rgb & 0xFFFFFF), true));
            g2.setFont(style.isBold() ? BOLD : PLAIN);
            g2.drawString(glyph, cursor[0], y + 7);
            // Bold glyphs advance the same 6 px as plain ones here, while the game's bold glyphs
            // advance one pixel more.
            int advance = font.width(glyph);
            if (style.isUnderlined()) g2.fillRect(cursor[0], y + 8, advance, 1);
            cursor[0] += advance;
            return true;
        });
    }

    private void prepare(Matrix3x2f matrix) {
        g2.setTransform(new AffineTransform());
        g2.setClip(scissors.peek());
        g2.setTransform(new AffineTransform(matrix.m00, matrix.m01, matrix.m10, matrix.m11, matrix.m20, matrix.m21));
    }

    private static BufferedImage loadTexture(Identifier id) {
        try (InputStream in = GuiGraphicsExtractor.class.getClassLoader()
                .getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath())) {
            if (in != null) return ImageIO.read(in);
        } catch (IOException ignored) {
        }
        BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) {
            missing.setRGB(i % 16, i / 16, ((i % 16 < 8) == (i / 16 < 8)) ? 0xFFF800F8 : 0xFF000000);
        }
        return missing;
    }
}
