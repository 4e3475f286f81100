/*
 * Tests of the menus that lead to the games, driven through the host's keys, clicks and frames.
 * The screen is 427 by 240, which the star's offsets from 427 and 240 show. Pixel colours come
 * from mc.gui.getRGB after mc.render, so each colour check is preceded by a frame drawn with the
 * cursor placed on purpose. Screens are also checked by identity: going back must return the very
 * instance that was left.
 */
package com.garnetec;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetec.client.game.Difficulty;
import com.garnetec.client.screen.BattleCityGameScreen;
import com.garnetec.client.screen.BattleCityModeSelectScreen;
import com.garnetec.client.screen.DifficultySelectScreen;
import com.garnetec.client.screen.FlappyBirdGameScreen;
import com.garnetec.client.screen.MiniGamesSelectScreen;
import com.garnetec.client.screen.SnakeGameScreen;
import com.garnetec.client.widget.GameCardWidget;
import com.garnetec.client.widget.IconButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class MenusTest extends GameTest {
    @Test
    void modLoadsAndItsMixinIsApplied() throws Exception {
        // The mod's startup writes this line to host.log. The MixinMerged annotation on
        // PauseScreen's methods shows that the named mixin was merged when the class loaded.
        assertTrue(Files.readString(Path.of("host.log")).contains("INFO menugames - MenuGames loaded"));
        assertTrue(Arrays.stream(PauseScreen.class.getDeclaredMethods())
                .map(m -> m.getAnnotation(MixinMerged.class))
                .anyMatch(a -> a != null && a.mixin().equals("com.garnetec.mixin.client.PauseScreenMixin")));
    }

    @Test
    void pauseMenuStarButtonOpensTheGamesMenu() {
        // Closing any open screen first makes Escape open the pause screen.
        mc.setScreen(null);
        key(GLFW.GLFW_KEY_ESCAPE);
        Screen pause = assertInstanceOf(PauseScreen.class, mc.screen);
        IconButton star = (IconButton) widgets().stream().filter(IconButton.class::isInstance).findFirst().orElseThrow();
        // The star sits 26 px in from the right and bottom edges, at (401, 214).
        assertEquals(427 - 26, star.getX());
        assertEquals(240 - 26, star.getY());
        // Holding the cursor at x 0 keeps the star unhovered for this frame. Its border is then
        // grey from 401 through 420 and not at 421, so it is 20 px wide.
        mc.mouseX = 0;
        mc.render();
        // the unhovered border spans exactly 20 px
        assertEquals(0xFF8A8A8A, mc.gui.getRGB(401, 214));
        assertEquals(0xFF8A8A8A, mc.gui.getRGB(420, 233));
        assertNotEquals(0xFF8A8A8A, mc.gui.getRGB(421, 234));
        // (411, 224) is the star's centre, 10 px into its 20 px square.
        mc.mouseX = 411;
        mc.mouseY = 224;
        mc.render();
        assertTrue(star.isHovered());
        assertEquals("Mini Games", star.getTooltip().message().getString());

        click(411, 224);
        assertInstanceOf(MiniGamesSelectScreen.class, mc.screen);
        // (55, 222) is the back button here and on the other menu screens below. It returns to the
        // same pause screen instance.
        click(55, 222);
        assertSame(pause, mc.screen);
    }

    @Test
    void gamesMenuCardsGrowOnHoverAndOpenTheirScreens() {
        gamesMenu();
        List<AbstractWidget> cards = widgets().stream().filter(GameCardWidget.class::isInstance).toList();
        assertEquals(List.of("Snake", "Minesweeper", "Flappy Bird", "Battle City"),
                cards.stream().map(c -> c.getMessage().getString()).toList());
        // The four cards form a 2x2 grid, with columns at x 86 and 220 and rows at y 17 and 121.
        assertEquals(List.of(86, 220, 86, 220), cards.stream().map(AbstractWidget::getX).toList());
        assertEquals(List.of(17, 17, 121, 121), cards.stream().map(AbstractWidget::getY).toList());

        mc.mouseX = 146;
        mc.mouseY = 62;
        mc.render();
        // One frame after hovering, the pixel 2 px left of the card's x 86 is not yet card colour.
        // The growth shows only after the four ticks below, so it is driven by ticks.
        assertNotEquals(0xFFEEEEEE, mc.gui.getRGB(84, 60));
        for (int i = 0; i < 4; i++) {
            mc.tick();
            mc.render();
        }
        assertEquals(0xFFEEEEEE, mc.gui.getRGB(84, 60), "the hovered card grows 2 px past its edge");
        long white = 0;
        // This counts pure white pixels in a band under the first card's upper part, x 90 to 199
        // and y 90 to 105, where its title is drawn.
        for (int x = 90; x < 200; x++) {
            for (int y = 90; y < 106; y++) if (mc.gui.getRGB(x, y) == 0xFFFFFFFF) white++;
        }
        assertTrue(white > 20, "the card's title is drawn");

        Screen menu = mc.screen;
        // These points match the card positions used elsewhere: Snake, Minesweeper, Flappy Bird,
        // Battle City. Escape from each opened screen must return to the same menu instance.
        int[][] clicks = {{146, 62}, {280, 62}, {146, 166}, {280, 166}};
        List<Class<?>> opened = List.of(DifficultySelectScreen.class, DifficultySelectScreen.class,
                FlappyBirdGameScreen.class, BattleCityModeSelectScreen.class);
        for (int i = 0; i < 4; i++) {
            click(clicks[i][0], clicks[i][1]);
            assertInstanceOf(opened.get(i), mc.screen);
            key(GLFW.GLFW_KEY_ESCAPE);
            assertSame(menu, mc.screen);
        }
        click(55, 222);
        assertInstanceOf(PauseScreen.class, mc.screen);
    }

    @Test
    void difficultyButtonsRunTopToBottomAndStartTheGame() {
        gamesMenu();
        click(146, 62);
        List<AbstractWidget> buttons = widgets();
        assertEquals(List.of("Easy", "Medium", "Hard", "Impossible", "Back"),
                buttons.stream().map(b -> b.getMessage().getString()).toList());
        // Easy through Impossible are 26 px apart, at y 81, 107, 133 and 159. The click at y 143
        // falls inside Hard's button, 10 px below its top.
        assertEquals(List.of(81, 107, 133, 159), buttons.stream().limit(4).map(AbstractWidget::getY).toList());
        click(213, 143);
        SnakeGameScreen snake = assertInstanceOf(SnakeGameScreen.class, mc.screen);
        assertEquals(Difficulty.HARD, get(snake, "difficulty"));

        Screen menu = gamesMenu();
        click(146, 62);
        click(55, 222);
        assertSame(menu, mc.screen);
    }

    @Test
    void battleCityModesLeadThroughTheDifficultyChoice() {
        // y 91 is 10 px below Easy's top of 81. So both modes pass through the difficulty screen,
        // and 91 picks Easy there.
        BattleCityGameScreen classic = open(BattleCityGameScreen.class, 280, 166, 102, 91);
        assertEquals(false, get(classic, "endlessMode"));
        BattleCityGameScreen endless = open(BattleCityGameScreen.class, 280, 166, 130, 91);
        assertEquals(true, get(endless, "endlessMode"));
        assertEquals(Difficulty.EASY, get(endless, "difficulty"));

        Screen menu = gamesMenu();
        click(280, 166);
        assertInstanceOf(BattleCityModeSelectScreen.class, mc.screen);
        click(55, 222);
        assertSame(menu, mc.screen);
    }
}
