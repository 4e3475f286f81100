// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.FormattedText;

/**
 * Stand-in for Minecraft's font: a small Java2D sans-serif font, 9 px a line.
 */
public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }
}
