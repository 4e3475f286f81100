// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's GUI drawing: it draws for real with Java2D into the host's GUI image.
 * Colours are ARGB, so a colour with alpha 0 draws nothing. Scissor areas form a stack.
 */
public class GuiGraphicsExtractor {
    private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();

    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage target) {
        this.g = target.createGraphics();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void verticalLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, color);
    }

    /**
     * Draws text with its top-left corner at x, y; the shadow is the colour at a quarter, 1 px
     * down and right.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        g.setFont(font.awt);
        int baseline = y + font.metrics.getAscent() - 1;
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, baseline + 1);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, baseline);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color, true);
    }

    /**
     * Items have no art here: a 16 px square in a colour taken from the item's id.
     */
    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF000000 | stack.item().id().hashCode() & 0xFFFFFF);
    }

    /**
     * Draws the region (u, v, width, height) of the PNG at assets/NAMESPACE/PATH, read as a
     * texture of textureWidth x textureHeight, at x, y.
     */
    public void blit(String pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage image = texture(id);
        if (image == null) return;
        float sx = image.getWidth() / (float) textureWidth;
        float sy = image.getHeight() / (float) textureHeight;
        g.drawImage(image, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy),
                (int) ((u + width) * sx), (int) ((v + height) * sy), null);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        scissors.push(area);
        g.setClip(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        g.setClip(scissors.peek());
    }

    private static synchronized BufferedImage texture(Identifier id) {
        if (TEXTURES.containsKey(id)) return TEXTURES.get(id);
        String path = "assets/" + id.namespace() + "/" + id.path();
        BufferedImage image = null;
        try (InputStream in = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) image = ImageIO.read(in);
        } catch (IOException ignored) {}
        TEXTURES.put(id, image);
        return image;
    }
}
