/*
 * Runs a one-button side-scroller whose simulation advances inside extractRenderState rather than
 * tick. Each frame measures the nanoseconds since the last one and feeds fixed 1/120 s steps to
 * update, which raises difficulty, applies gravity, scrolls and recycles four pipes, scores passed
 * pipes and checks collisions. restart resets all run state and is reached from init, the R key,
 * the restart button and any flap after game over. Pipes store only their x and gap top, while
 * gapSize is shared, so narrowing it also narrows gaps already on screen.
 */
package com.garnetec.client.screen;

import com.garnetec.client.util.RecordStore;
import com.garnetec.client.util.ScissorUtil;
import com.garnetec.client.widget.IconButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/**
 * Flappy Bird. Пробел/ЛКМ — взлёт. Скорость и сложность растут от времени:
 * pipeSpeed увеличивается, gap сужается, расстояние между трубами сокращается.
 */
public class FlappyBirdGameScreen extends Screen {
    /**
     * One pipe pair: x is its left edge, gapTop the top of the opening, scored marks that it has
     * already counted toward the score.
     */
    private static class Pipe {
        static final int W = 26;
        float x; float gapTop; boolean scored;
        Pipe(float x, float gapTop, boolean scored) { this.x = x; this.gapTop = gapTop; this.scored = scored; }
    }

    private final Screen parent;
    private final RandomSource random = RandomSource.create();
    private boolean paused;
    private boolean gameOver;
    private long lastNs;
    /**
     * Unsimulated time carried between frames, always kept below one 1/120 s step after the loop
     * unless a game over cuts it short.
     */
    private double acc;

    // Поле
    private int playX, playY, playW, playH;

    // Птица
    private float birdY;
    private float birdV; // скорость
    /**
     * Screen y grows downward, so a flap's -280 px/s under 900 px/s² rises about 43.6 px
     * (280²/1800) and peaks after about 0.31 s.
     */
    private static final float GRAVITY = 900f;   // px/sec²
    private static final float JUMP_V = -280f;   // px/sec

    // Трубы
    private final List<Pipe> pipes = new ArrayList<>();
    private int score;
    private int best;

    // Сложность (растёт от времени жизни)
    private float elapsed;
    private float pipeSpeed;      // px/sec
    private float gapSize;        // px
    /**
     * Distance between the left edges of consecutive pipes, since new pipes are placed at the
     * rightmost x plus this value.
     */
    private float pipeSpacing;    // px между краями труб

    public FlappyBirdGameScreen(Screen parent) {
        super(Component.translatable("menugames.game.flappy"));
        this.parent = parent;
    }

    /**
     * Key under which RecordStore keeps this game's best score.
     */
    private String recordKey() { return "flappy"; }

    @Override
    protected void init() {
        clearWidgets();
        addRenderableWidget(new IconButton(8, 8, 20, 20,
                Items.CLOCK.getDefaultInstance(), Component.translatable("menugames.pause"),
                () -> paused = !paused));
        addRenderableWidget(new IconButton(32, 8, 20, 20,
                Items.COMPASS.getDefaultInstance(), Component.translatable("menugames.restart"),
                this::restart));
        addRenderableWidget(new IconButton(56, 8, 20, 20,
                Items.ARROW.getDefaultInstance(), Component.translatable("menugames.to_menu"),
                () -> Minecraft.getInstance().setScreen(parent)));
        computePlayArea();
        // Every init call rebuilds the buttons and starts a fresh run, so the play area must be
        // computed before restart positions the bird and pipes.
        restart();
    }

    private void computePlayArea() {
        int maxW = width - 60;
        int maxH = height - 110;
        playW = Math.min(maxW, 560);
        playH = Math.min(maxH, 320);
        playX = (width - playW) / 2;
        // Caps the field at 560×320 and centres it vertically in the space below the 44-px header;
        // at 854×480 this gives playX 147, playH 320 and playY 44 + 25 = 69.
        playY = 44 + Math.max(0, (maxH - playH) / 2);
    }

    private void restart() {
        paused = false; gameOver = false;
        score = 0;
        best = RecordStore.get(recordKey());
        elapsed = 0;
        pipeSpeed = 140f;
        gapSize = 110f;
        pipeSpacing = 170f;
        birdY = playY + playH / 2f;
        birdV = 0f;
        pipes.clear();
        float startX = playX + playW + 80;
        // Seeds four pipes starting 80 px beyond the right edge, so the player has a short clear
        // run first.
        for (int i = 0; i < 4; i++) {
            pipes.add(makePipe(startX + i * pipeSpacing));
        }
        // Resetting the clock and accumulator keeps time spent before the restart from being
        // simulated.
        lastNs = Util.getNanos();
        acc = 0;
    }

    private Pipe makePipe(float x) {
        float minY = playY + 26;
        float maxY = playY + playH - 26 - gapSize;
        // The opening stays at least 26 px from both the top and the bottom; with playH 320 and
        // gapSize 110 gapTop falls 26 to 184 px below playY.
        float gapTop = Mth.clamp(minY + random.nextFloat() * (maxY - minY), minY, maxY);
        return new Pipe(x, gapTop, false);
    }

    private float birdX() { return playX + playW * 0.35f; }

    @Override
    public void tick() { /* всё в extractRenderState */ }

    private void update(double dt) {
        if (paused || gameOver) return;
        elapsed += dt;

        // Сложность: после 5 секунд растёт линейно от времени
        if (elapsed > 5) {
            // Linear ramp starting at 5 s: at 11 s (k = 1) speed is 158, gap 104, spacing 166. The
            // gap floors at 78 near 37 s, spacing at 135 near 57.5 s, and speed keeps growing
            // without limit.
            float k = (elapsed - 5) / 6f;
            pipeSpeed = 140f + 18f * k;
            gapSize = Math.max(78f, 110f - 6f * k);
            pipeSpacing = Math.max(135f, 170f - 4f * k);
        }

        // Физика
        birdV += GRAVITY * dt;
        birdY += birdV * dt;

        float bx = birdX();
        // Bird half-size; the collision box is a 12×12 square around (birdX, birdY), matching the
        // square drawn in extractRenderState.
        float r = 6f;

        if (birdY - r < playY || birdY + r > playY + playH) {
            gameOver = true;
            // Touching the top or bottom ends the run and updates the stored best; a pipe hit
            // below doesn't, because best is already updated at each score increment.
            best = RecordStore.updateBest(recordKey(), score);
            return;
        }

        // Трубы
        Iterator<Pipe> it = pipes.iterator();
        // Starting at playX means that if every pipe was removed, refilling resumes one spacing
        // into the field.
        float rightMost = playX;
        while (it.hasNext()) {
            Pipe p = it.next();
            p.x -= pipeSpeed * dt;
            rightMost = Math.max(rightMost, p.x);
            // A pipe scores once its right edge has moved past the bird's left edge.
            if (!p.scored && p.x + Pipe.W < bx - r) {
                p.scored = true; score++;
                best = RecordStore.updateBest(recordKey(), score);
            }
            // Pipes are dropped 40 px beyond the left edge, so they scroll fully out under the
            // scissor before disappearing.
            if (p.x + Pipe.W < playX - 40) it.remove();
        }
        // Keeps exactly four pipes, each new one placed using the current, possibly reduced,
        // spacing.
        while (pipes.size() < 4) {
            pipes.add(makePipe(rightMost + pipeSpacing));
            rightMost += pipeSpacing;
        }

        // Коллизии — AABB птицы размером 2r × 2r
        float bw = r * 2f, bh = r * 2f;
        for (Pipe p : pipes) {
            // The top column spans from playY down to gapTop; the bottom column spans from the
            // gap's lower edge to the field bottom.
            boolean hitTop = rectOverlap(bx - r, birdY - r, bw, bh, p.x, playY, Pipe.W, p.gapTop - playY);
            boolean hitBottom = rectOverlap(bx - r, birdY - r, bw, bh, p.x, p.gapTop + gapSize, Pipe.W,
                    (playY + playH) - (p.gapTop + gapSize));
            if (hitTop || hitBottom) {
                gameOver = true; return;
            }
        }
    }

    private static boolean rectOverlap(float ax, float ay, float aw, float ah,
                                       float bx, float by, float bw, float bh) {
        // Strict comparisons, so rectangles that only share an edge do not count as overlapping.
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        if (keyCode == GLFW.GLFW_KEY_R) { restart(); return true; }
        if (keyCode == GLFW.GLFW_KEY_P) { paused = !paused; return true; }
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            flap();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean playSound) {
        // Widgets get the left click first; only a click that no button consumes becomes a flap.
        if (event.button() == 0) {
            // если клик по кнопке — пусть обрабатывает родитель
            if (super.mouseClicked(event, playSound)) return true;
            flap();
            return true;
        }
        return super.mouseClicked(event, playSound);
    }

    private void flap() {
        // A flap after game over starts a new run instead of jumping, and while paused it does
        // nothing.
        if (gameOver) { restart(); return; }
        if (paused) return;
        birdV = JUMP_V;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        ScissorUtil.resetScissor(gg);
        // Recomputed each frame so the field follows the current window size; bird and pipe
        // positions are not shifted with it.
        computePlayArea();
        gg.fill(0, 0, width, height, 0xAA000000);

        long now = Util.getNanos();
        double dt = (now - lastNs) / 1_000_000_000.0;
        lastNs = now;
        // Capping the frame time at 0.05 s limits catch-up after a stall to six fixed steps, so a
        // long hitch cannot fling the bird through pipes.
        dt = Math.min(dt, 0.05);
        acc += dt;
        double step = 1.0 / 120.0;
        while (acc >= step) {
            update(step); acc -= step;
            // Stops stepping on game over, so no further physics runs in the same frame.
            if (gameOver) break;
        }

        // Рамка + небо
        gg.fill(playX - 3, playY - 3, playX + playW + 3, playY + playH + 3, 0xFF2A2A2A);
        gg.fill(playX, playY, playX + playW, playY + playH, 0xFF101010);

        // Лёгкая сетка
        int grid = 0x14000000;
        for (int x = playX; x <= playX + playW; x += 16) gg.verticalLine(x, playY, playY + playH, grid);
        for (int y = playY; y <= playY + playH; y += 16) gg.horizontalLine(playX, playX + playW, y, grid);

        // Clips pipes and the bird to the field; the finally block makes sure the scissor is
        // disabled even if drawing throws.
        gg.enableScissor(playX, playY, playX + playW, playY + playH);
        try {
            for (Pipe p : pipes) {
                int px = (int) p.x;
                int topH = (int) (p.gapTop - playY);
                int bottomY = (int) (p.gapTop + gapSize);
                int bottomH = (playY + playH) - bottomY;
                int pipeCol = 0xFF3BA83B;
                int capCol = 0xFF2E7F2E;
                // верхний столб
                gg.fill(px, playY, px + Pipe.W, playY + topH, pipeCol);
                // Cap is 6 px tall and 2 px wider on each side; Math.max keeps its top from rising
                // above playY when the top column is shorter than 6 px.
                gg.fill(px - 2, playY + Math.max(0, topH - 6), px + Pipe.W + 2, playY + topH, capCol);
                // нижний столб
                gg.fill(px, bottomY, px + Pipe.W, bottomY + bottomH, pipeCol);
                gg.fill(px - 2, bottomY, px + Pipe.W + 2, bottomY + 6, capCol);
            }

            // Птица
            float bx = birdX();
            int birdCol = 0xFFFFE36E;
            int outline = 0xFF1A1A1A;
            int r = 6;
            int cx = (int) bx, cy = (int) birdY;
            // The outline is one pixel larger on each side, then the 12×12 body is drawn over it.
            gg.fill(cx - r - 1, cy - r - 1, cx + r + 1, cy + r + 1, outline);
            gg.fill(cx - r, cy - r, cx + r, cy + r, birdCol);
        } finally {
            gg.disableScissor();
        }
        ScissorUtil.resetScissor(gg);

        gg.centeredText(font, title, width / 2, 18, 0xFFFFFFFF);
        Component scoreTxt = Component.translatable("menugames.score", score);
        Component bestTxt = Component.translatable("menugames.best", best);
        int sx = playX, sy = playY + playH + 10;
        gg.text(font, bestTxt, sx, sy, 0xFFAAAAAA);
        gg.text(font, scoreTxt, sx, sy + 12, 0xFFFFFFFF);
        gg.text(font, Component.translatable("menugames.flappy.hint"), sx + 120, sy + 12, 0xFFAAAAAA);

        if (paused) gg.centeredText(font, Component.translatable("menugames.paused"), width / 2, playY + playH / 2 - 4, 0xFFFFFFFF);
        if (gameOver) {
            int pw = 230, ph = 76, px = width / 2 - pw / 2, py = playY + playH / 2 - ph / 2;
            gg.fill(px, py, px + pw, py + ph, 0xCC000000);
            gg.fill(px, py, px + pw, py + 1, 0xFF666666);
            gg.fill(px, py + ph - 1, px + pw, py + ph, 0xFF666666);
            gg.centeredText(font, Component.translatable("menugames.game_over"), width / 2, py + 10, 0xFFFF5555);
            gg.centeredText(font, Component.translatable("menugames.score", score), width / 2, py + 28, 0xFFFFFFFF);
            gg.centeredText(font, Component.translatable("menugames.best", best), width / 2, py + 40, 0xFFAAAAAA);
            gg.centeredText(font, Component.translatable("menugames.flappy.restart_hint"), width / 2, py + 56, 0xFFFFFFFF);
        }

        // Buttons are drawn last so they stay above the field and the pause and game-over
        // overlays.
        for (var child : children()) {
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
    public boolean isPauseScreen() { return true; }
}
