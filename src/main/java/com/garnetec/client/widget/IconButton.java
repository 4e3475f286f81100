/*
 * A button that paints a flat bordered box, lighter when hovered, with a 16×16 item icon centred
 * inside. It shows its label as a hover tooltip and runs a callback on click. The same component
 * serves as the narrated title and the tooltip text.
 */
package com.garnetec.client.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class IconButton extends AbstractWidget {
    private final ItemStack icon;
    private final Runnable onPress;

    public IconButton(int x, int y, int w, int h, ItemStack icon, Component tooltip, Runnable onPress) {
        super(x, y, w, h, tooltip);
        this.icon = icon;
        this.onPress = onPress;
        setTooltip(Tooltip.create(tooltip));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int bg = isHovered() ? 0xCC4A4A4A : 0xCC2A2A2A;
        int border = isHovered() ? 0xFFFFFFFF : 0xFF8A8A8A;

        // The background is drawn first, then four one-pixel strips along the inner edges form the
        // border, so the border draws over the fill.
        gg.fill(x, y, x + width, y + height, bg);
        gg.fill(x, y, x + width, y + 1, border);
        gg.fill(x, y + height - 1, x + width, y + height, border);
        gg.fill(x, y, x + 1, y + height, border);
        gg.fill(x + width - 1, y, x + width, y + height, border);

        // Item icons are 16 pixels square, so a 20×20 button places the icon 2 pixels in from each
        // edge.
        int ix = x + (width - 16) / 2;
        int iy = y + (height - 16) / 2;
        gg.item(icon, ix, iy);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean playSound) {
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        out.add(NarratedElementType.TITLE, getMessage());
        out.add(NarratedElementType.USAGE, Component.translatable("narration.button.usage"));
    }
}
