/*
 * A clickable card widget that draws a translucent bordered panel with a 64×64 texture, a small
 * item icon in its top-left corner and its title centred near the bottom. A hover value, eased by
 * tick, drives a small grow-outward effect, and the card draws around its layout box rather than
 * strictly inside it. Clicking runs the supplied callback.
 */
package com.garnetec.client.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class GameCardWidget extends AbstractWidget {

    private final Identifier image;
    private final ItemStack vanillaIcon;
    private final Runnable onClick;
    /**
     * Eased hover amount between 0 and 1; only tick changes it, so without tick calls the card
     * never grows.
     */
    private float hover; // для анимации

    public GameCardWidget(int x, int y, int w, int h, Component title, Identifier image, ItemStack vanillaIcon, Runnable onClick) {
        super(x, y, w, h, title);
        this.image = image;
        this.vanillaIcon = vanillaIcon;
        this.onClick = onClick;
    }

    /**
     * Moves hover a quarter of the way toward 1 while hovered, or toward 0 otherwise; starting
     * from 0 it goes 0.25, then 0.4375.
     */
    public void tick() {
        boolean hov = isHovered();
        float target = hov ? 1f : 0f;
        hover = Mth.lerp(0.25f, hover, target);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean playSound) {
        onClick.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int w = width;
        int h = height;

        // анимация "взлёта"
        int expand = (int)(3 * hover);
        int rx = x - expand;
        int ry = y - expand;
        int rw = w + expand * 2;
        int rh = h + expand * 2;

        // фон карточки
        int bg = 0xAA000000;
        int border = isHovered() ? 0xFFEEEEEE : 0xFF777777;
        gg.fill(rx, ry, rx + rw, ry + rh, bg);
        // рамка
        gg.fill(rx, ry, rx + rw, ry + 1, border);
        gg.fill(rx, ry + rh - 1, rx + rw, ry + rh, border);
        gg.fill(rx, ry, rx + 1, ry + rh, border);
        gg.fill(rx + rw - 1, ry, rx + rw, ry + rh, border);

        // ---------- КАРТИНКА ----------
        int pad = 8;
        int imgSize = 64;
        // Centres the image horizontally in the grown card; for example, a width of 100 gives an
        // 18-pixel left offset.
        int imgX = rx + (rw - imgSize) / 2;
        int imgY = ry + pad;

        // bitmap по Identifier
        gg.blit(RenderPipelines.GUI_TEXTURED, image, imgX, imgY, 0, 0, imgSize, imgSize, 64, 64);

        // мини-иконка предмета (декор)
        gg.item(vanillaIcon, rx + 6, ry + 6);

        // заголовок (центрируем внизу карточки)
        int textY = ry + rh - 14;
        gg.centeredText(Minecraft.getInstance().font, getMessage(), rx + rw / 2, textY, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        out.add(NarratedElementType.TITLE, getMessage());
        out.add(NarratedElementType.USAGE, Component.translatable("narration.button.usage"));
    }
}
