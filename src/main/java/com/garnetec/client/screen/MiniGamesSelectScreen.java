/*
 * Shows a centred two by two grid of cards that open the mini-games, plus a back button to the
 * parent screen. init rebuilds the cards and widgets each time it runs, tick forwards to every
 * card, and the render pass draws the title and then each renderable child. Every launched screen
 * gets this screen as its parent, so leaving a game comes back here.
 */
package com.garnetec.client.screen;

import com.garnetec.client.util.ScissorUtil;
import com.garnetec.client.widget.GameCardWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/**
 * 小游戏选择界面：点击卡片跳转到难度选择/直接启动。
 */
public class MiniGamesSelectScreen extends Screen {
    /**
     * Card artwork locations in the menugames namespace.
     */
    private static final Identifier TEX_SNAKE = Identifier.fromNamespaceAndPath("menugames", "textures/gui/card_snake.png");
    private static final Identifier TEX_MINES = Identifier.fromNamespaceAndPath("menugames", "textures/gui/card_minesweeper.png");
    private static final Identifier TEX_FLAPPY = Identifier.fromNamespaceAndPath("menugames", "textures/gui/card_flappy.png");
    private static final Identifier TEX_BATTLE = Identifier.fromNamespaceAndPath("menugames", "textures/gui/card_battle_city.png");

    private final Screen parent;
    /**
     * Keeps the cards apart from the other widgets so that tick reaches only them.
     */
    private final List<GameCardWidget> cards = new ArrayList<>();

    public MiniGamesSelectScreen(Screen parent) {
        super(Component.translatable("menugames.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on resize, so the card list and the widgets are emptied before the cards
        // are rebuilt at the new positions.
        cards.clear();
        this.clearWidgets();

        int cardW = 120;
        int cardH = 90;
        int gapX = 14;
        int gapY = 14;

        // At 427x240 the grid is 254x194, so startX = 86 and startY = (240 - 194) / 2 - 6 = 17.
        int totalW = cardW * 2 + gapX;
        int totalH = cardH * 2 + gapY;
        int startX = (this.width - totalW) / 2;
        int startY = (this.height - totalH) / 2 - 6;

        // Snake and Minesweeper open a difficulty picker first; its callback starts the game with
        // the chosen difficulty, and the game is still parented to this screen.
        GameCardWidget snake = new GameCardWidget(startX, startY, cardW, cardH,
            Component.translatable("menugames.game.snake"), TEX_SNAKE, Items.SLIME_BALL.getDefaultInstance(),
            () -> minecraft.setScreen(new DifficultySelectScreen(this, Component.translatable("menugames.game.snake"),
                d -> minecraft.setScreen(new SnakeGameScreen(this, d)))));

        GameCardWidget mines = new GameCardWidget(startX + cardW + gapX, startY, cardW, cardH,
            Component.translatable("menugames.game.minesweeper"), TEX_MINES, Items.TNT.getDefaultInstance(),
            () -> minecraft.setScreen(new DifficultySelectScreen(this, Component.translatable("menugames.game.minesweeper"),
                d -> minecraft.setScreen(new MinesweeperGameScreen(this, d)))));

        // Flappy Bird starts directly with no difficulty step, while Battle City goes through its
        // own mode screen.
        GameCardWidget flappy = new GameCardWidget(startX, startY + cardH + gapY, cardW, cardH,
            Component.translatable("menugames.game.flappy"), TEX_FLAPPY, Items.FEATHER.getDefaultInstance(),
            () -> minecraft.setScreen(new FlappyBirdGameScreen(this)));

        GameCardWidget battleCity = new GameCardWidget(startX + cardW + gapX, startY + cardH + gapY, cardW, cardH,
            Component.translatable("menugames.game.battle_city"), TEX_BATTLE, Items.IRON_BLOCK.getDefaultInstance(),
            () -> minecraft.setScreen(new BattleCityModeSelectScreen(this)));

        cards.add(snake);
        cards.add(mines);
        cards.add(flappy);
        cards.add(battleCity);

        cards.forEach(this::addRenderableWidget);

        // The back button sits 28 pixels above the bottom edge, on the opposite side from nothing
        // else.
        this.addRenderableWidget(Button.builder(Component.translatable("menugames.back"), b -> onClose())
            .bounds(10, this.height - 28, 90, 20)
            .build());
    }

    @Override
    public void tick() {
        for (GameCardWidget c : cards) c.tick();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        ScissorUtil.resetScissor(gg);
        gg.fill(0, 0, this.width, this.height, 0xAA000000);
        gg.centeredText(this.font, this.title, this.width / 2, 18, 0xFFFFFFFF);
        gg.centeredText(this.font, Component.translatable("menugames.subtitle"), this.width / 2, 34, 0xFFAAAAAA);

        // Children are drawn after the title text, so the cards and button appear above it.
        for (GuiEventListener child : this.children()) {
            if (child instanceof Renderable r) {
                r.extractRenderState(gg, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
