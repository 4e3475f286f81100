/*
 * Lets the player choose between the classic and endless Battle City modes before picking a
 * difficulty. Each mode button opens a DifficultySelectScreen whose pick callback starts a
 * BattleCityGameScreen, with false for classic and true for endless. Both of those screens receive
 * this screen's parent rather than this screen, so backing out of difficulty selection or leaving
 * the game returns past the mode chooser. The background, headings and buttons are drawn by hand
 * in extractRenderState.
 */
package com.garnetec.client.screen;

import com.garnetec.client.util.ScissorUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Выбор режима Battle City перед выбором сложности.
 * Две кнопки:
 *  • «Классика» — обычный режим.
 *  • «Выжить (∞)» — бесконечный режим.
 */
public class BattleCityModeSelectScreen extends Screen {

    /**
     * Screen shown on close; it is also handed down to the difficulty and game screens.
     */
    private final Screen parent;

    public BattleCityModeSelectScreen(Screen parent) {
        super(Component.translatable("menugames.game.battle_city"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        clearWidgets();
        // Two 180-px buttons centred horizontally; the first sits 28 px above mid-height and the
        // second 28 px (h + gap) below it, so the pair straddles the centre line.
        int w = 180, h = 20, gap = 8;
        int x = (width - w) / 2;
        int y = height / 2 - 28;

        addRenderableWidget(Button.builder(
                Component.translatable("menugames.battle_city.mode.classic"),
                b -> minecraft.setScreen(new DifficultySelectScreen(parent,
                        Component.translatable("menugames.game.battle_city"),
                        d -> minecraft.setScreen(new BattleCityGameScreen(parent, d, false)))))
                .bounds(x, y, w, h).build());

        addRenderableWidget(Button.builder(
                Component.translatable("menugames.battle_city.mode.endless"),
                b -> minecraft.setScreen(new DifficultySelectScreen(parent,
                        Component.translatable("menugames.battle_city.mode.endless_title"),
                        d -> minecraft.setScreen(new BattleCityGameScreen(parent, d, true)))))
                .bounds(x, y + h + gap, w, h).build());

        addRenderableWidget(Button.builder(Component.translatable("menugames.back"),
                        b -> onClose())
                .bounds(10, height - 28, 90, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        ScissorUtil.resetScissor(gg);
        gg.fill(0, 0, width, height, 0xAA000000);
        gg.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
        gg.centeredText(font, Component.translatable("menugames.battle_city.mode.subtitle"),
                width / 2, 36, 0xFFAAAAAA);
        // Widgets are drawn after the dim fill and headings so they stay on top.
        for (GuiEventListener child : children()) {
            if (child instanceof Renderable r) {
                r.extractRenderState(gg, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(parent); }

    @Override public boolean isPauseScreen() { return true; }
}
