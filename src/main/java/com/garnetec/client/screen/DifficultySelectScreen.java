/*
 * Shows one button per Difficulty constant and hands the chosen level to a caller-supplied
 * callback, which decides what screen comes next; this screen never closes itself on a pick. The
 * heading drawn is the game title passed in, while the Screen title stays the generic difficulty
 * caption. Back and Escape return to parent.
 */
package com.garnetec.client.screen;

import com.garnetec.client.game.Difficulty;
import com.garnetec.client.util.ScissorUtil;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DifficultySelectScreen extends Screen {
    private final Screen parent;
    /**
     * Receives the picked level; typically it replaces this screen with a game screen.
     */
    private final Consumer<Difficulty> onPick;
    private final Component gameTitle;

    public DifficultySelectScreen(Screen parent, Component gameTitle, Consumer<Difficulty> onPick) {
        super(Component.translatable("menugames.difficulty.title"));
        this.parent = parent;
        this.onPick = onPick;
        this.gameTitle = gameTitle;
    }

    @Override
    protected void init() {
        clearWidgets();
        int w = 160, h = 20, gap = 6;
        int x = (width - w) / 2;
        // Centres a block sized for exactly four buttons, then shifts it 10 px down: 4·20 + 3·6 =
        // 98 px, so at height 240 the first button lands at y = 71 + 10 = 81. The 4 matches the
        // four Difficulty constants; adding a constant leaves the block off-centre.
        int y = (height - (h * 4 + gap * 3)) / 2 + 10;
        for (Difficulty d : Difficulty.values()) {
            // Each lambda captures its own loop value d, so every button reports its own level.
            addRenderableWidget(Button.builder(d.title(), b -> onPick.accept(d))
                    .bounds(x, y, w, h).build());
            y += h + gap;
        }
        addRenderableWidget(Button.builder(Component.translatable("menugames.back"), b -> onClose())
                .bounds(10, height - 28, 90, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        ScissorUtil.resetScissor(gg);
        gg.fill(0, 0, width, height, 0xAA000000);
        gg.centeredText(font, gameTitle, width / 2, 20, 0xFFFFFFFF);
        gg.centeredText(font, Component.translatable("menugames.difficulty.subtitle"), width / 2, 36, 0xFFAAAAAA);
        for (var child : children()) {
            if (child instanceof Renderable r) {
                r.extractRenderState(gg, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(parent); }

    @Override public boolean isPauseScreen() { return true; }
}
