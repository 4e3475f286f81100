/*
 * Runs a snake game inside a client screen, on a grid whose size and step time come from the
 * chosen difficulty. The game advances from the render method: each frame measures real elapsed
 * time, adds it to an accumulator and runs fixed-length steps, which is why tick is empty. Key
 * presses and the three icon buttons change shared state (the queued turn, the pause flag,
 * restart), and the next step reads it. Scores go through RecordStore under a per-difficulty key.
 * init must run before the first render, since it builds the grid, snake and food.
 */
package com.garnetec.client.screen;

import com.garnetec.client.game.Difficulty;
import com.garnetec.client.util.RecordStore;
import com.garnetec.client.util.ScissorUtil;
import com.garnetec.client.widget.IconButton;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.item.Items;

public class SnakeGameScreen extends Screen {
    private final Screen parent;
    private final Difficulty difficulty;

    private int gridW;
    private int gridH;
    /**
     * Real seconds per grid move; MEDIUM's 0.12 gives about 8.3 moves a second.
     */
    private double stepSeconds;

    /**
     * Timestamp of the previous frame. restart resets it so time spent before a restart is not
     * turned into steps.
     */
    private long lastNs;
    /**
     * Real time, in seconds, not yet used up by whole steps.
     */
    private double acc;

    private final RandomSource random = RandomSource.create();
    /**
     * Head at the front and tail at the back, so a move is addFirst plus an optional removeLast.
     */
    private final ArrayDeque<Point> snake = new ArrayDeque<>();
    private Direction dir = Direction.RIGHT;
    /**
     * At most one pending turn, applied and cleared by the next step; null keeps the current
     * heading.
     */
    private Direction queuedDir;
    private Point food;
    private boolean paused;
    private boolean gameOver;

    private int applesEaten;
    private int best;

    /**
     * Filled only on IMPOSSIBLE; empty on the other levels.
     */
    private final Set<Point> obstacles = new HashSet<>();

    public SnakeGameScreen(Screen parent, Difficulty difficulty) {
        super(Component.translatable("menugames.game.snake"));
        this.parent = parent;
        this.difficulty = difficulty;
    }

    @Override
    protected void init() {
        // Because init runs again whenever the screen is resized, a resize also rebuilds the
        // buttons; the game is only set up on the first call, so it goes on.
        clearWidgets();
        // The snake is empty only before the first setup, because restart adds three segments and
        // a step never shortens the snake.
        if (snake.isEmpty()) {
            setupDifficulty();
            restart();
        }

        // Shares the same flag as the P key, so both toggle one pause state.
        addRenderableWidget(new IconButton(8, 8, 20, 20, Items.CLOCK.getDefaultInstance(), Component.translatable("menugames.pause"), () -> paused = !paused));
        addRenderableWidget(new IconButton(32, 8, 20, 20, Items.COMPASS.getDefaultInstance(), Component.translatable("menugames.restart"), this::restart));
        addRenderableWidget(new IconButton(56, 8, 20, 20, Items.ARROW.getDefaultInstance(), Component.translatable("menugames.to_menu"), () -> Minecraft.getInstance().setScreen(parent)));
    }

    private void setupDifficulty() {
        switch (difficulty) {
            case EASY -> { gridW = 26; gridH = 18; stepSeconds = 0.16; }
            case MEDIUM -> { gridW = 30; gridH = 20; stepSeconds = 0.12; }
            case HARD -> { gridW = 34; gridH = 22; stepSeconds = 0.09; }
            case IMPOSSIBLE -> { gridW = 38; gridH = 24; stepSeconds = 0.065; }
        }
    }

    /**
     * For example, MEDIUM gives "snake_medium".
     */
    private String recordKey() {
        return "snake_" + difficulty.name().toLowerCase();
    }

    private void restart() {
        snake.clear();
        obstacles.clear();
        paused = false;
        gameOver = false;
        applesEaten = 0;
        best = RecordStore.get(recordKey());

        // Without this, the first frame after a restart would run steps for time spent before it.
        lastNs = Util.getNanos();
        acc = 0.0;

        dir = Direction.RIGHT;
        queuedDir = null;

        // The head starts at the centre facing right, with two body cells to its left; EASY's
        // 26x18 grid gives (13,9), (12,9), (11,9).
        int sx = gridW / 2;
        int sy = gridH / 2;
        snake.addFirst(new Point(sx, sy));
        snake.addLast(new Point(sx - 1, sy));
        snake.addLast(new Point(sx - 2, sy));

        if (difficulty == Difficulty.IMPOSSIBLE) {
            // Eighteen random draws; a repeated point adds nothing to the set, so fewer than 18
            // cells may end up blocked.
            int count = 18;
            for (int i = 0; i < count; i++) {
                Point p;
                do {
                    p = new Point(random.nextInt(gridW), random.nextInt(gridH));
                } while (snake.contains(p) || p.x == sx + 1 && p.y == sy);
                obstacles.add(p);
            }
        }

        // Runs after the obstacles are placed so food avoids them too.
        spawnFood();
    }

    /**
     * Retries random cells until one holds neither the snake nor an obstacle.
     */
    private void spawnFood() {
        Point p;
        do {
            p = new Point(random.nextInt(gridW), random.nextInt(gridH));
        } while (snake.contains(p) || obstacles.contains(p));
        food = p;
    }

    @Override
    public void tick() {}

    private void stepOnce() {
        // A queued turn applies only if it doesn't reverse the heading, which allows at most one
        // turn per step.
        if (queuedDir != null && !queuedDir.isOpposite(dir)) {
            dir = queuedDir;
        }
        queuedDir = null;

        Point head = snake.peekFirst();
        int nx = head.x + dir.dx;
        int ny = head.y + dir.dy;

        // Edges wrap rather than kill: on a 30-wide grid, x 29 moving right becomes 0.
        if (nx < 0) nx = gridW - 1;
        else if (nx >= gridW) nx = 0;
        if (ny < 0) ny = gridH - 1;
        else if (ny >= gridH) ny = 0;

        Point next = new Point(nx, ny);

        boolean willEat = next.equals(food);

        // Moving onto the current tail is allowed unless the snake grows this step
        Point tail = snake.peekLast();
        boolean hitsSelf = snake.contains(next) && (willEat || !next.equals(tail));
        // On a collision the head is not added, so the snake stays drawn where it stopped; the
        // final score is offered as a record.
        if (obstacles.contains(next) || hitsSelf) {
            gameOver = true;
            best = RecordStore.updateBest(recordKey(), applesEaten);
            return;
        }

        // The head is always added but the tail is dropped only when not eating, so each apple
        // makes the snake one cell longer.
        snake.addFirst(next);
        if (willEat) {
            applesEaten++;
            // Saving at each apple stores a new best during the game, not only at its end.
            best = RecordStore.updateBest(recordKey(), applesEaten);
            spawnFood();
        } else {
            snake.removeLast();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int keyCode = input.key();
        // Escape, R and P return true so they are not passed on to the default handling.
        if (keyCode == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (keyCode == InputConstants.KEY_R) {
            restart();
            return true;
        }
        if (keyCode == InputConstants.KEY_P) {
            paused = !paused;
            return true;
        }

        Direction cand = null;
        switch (keyCode) {
            case InputConstants.KEY_W, InputConstants.KEY_UP -> cand = Direction.UP;
            case InputConstants.KEY_S, InputConstants.KEY_DOWN -> cand = Direction.DOWN;
            case InputConstants.KEY_A, InputConstants.KEY_LEFT -> cand = Direction.LEFT;
            case InputConstants.KEY_D, InputConstants.KEY_RIGHT -> cand = Direction.RIGHT;
        }
        if (cand != null) {
            // The check uses the current direction, as the step does, so a reversal never
            // replaces a pending turn. With RIGHT moving, UP then LEFT keeps UP.
            if (!cand.isOpposite(dir)) {
                queuedDir = cand;
                return true;
            }
            // A reversal is consumed here rather than passed to super, and any pending turn stays
            // queued.
            return true;
        }
        // Only keys not handled above reach the default Screen handling.
        return super.keyPressed(input);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        ScissorUtil.resetScissor(gg);
        gg.fill(0, 0, this.width, this.height, 0xAA000000);

        long now = Util.getNanos();
        double dt = (now - lastNs) / 1_000_000_000.0;
        lastNs = now;
        // The cap bounds catch-up after a stall. Leftover time is under one step, so acc stays
        // below stepSeconds + 0.1: on IMPOSSIBLE (0.065) that is at most two steps per frame, and
        // on EASY (0.16) at most one.
        dt = Math.min(dt, 0.1);

        if (!paused && !gameOver) {
            acc += dt;
            while (acc >= stepSeconds) {
                stepOnce();
                acc -= stepSeconds;
                // Stops at once on death so no further steps run in the same frame.
                if (gameOver) break;
            }
        } else {
            // While paused or over, lastNs still advances and acc is held at zero, so resuming
            // doesn't replay the paused time.
            acc = 0.0;
        }

        int topPad = 34;
        int sidePad = 16;
        int maxW = this.width - sidePad * 2;
        int maxH = this.height - topPad - 16;

        // Largest whole-pixel cell that fits, clamped to 4..9. An 854x480 screen gives maxW 822
        // and maxH 430; MEDIUM's 30x20 grid allows 27 and 21, so the clamp gives 9 and a 270x180
        // board.
        int cell = Math.max(4, Math.min(9, Math.min(maxW / gridW, maxH / gridH)));
        int boardW = gridW * cell;
        int boardH = gridH * cell;
        int bx = (this.width - boardW) / 2;
        // Centred horizontally, and vertically within the area below the top padding.
        int by = topPad + (maxH - boardH) / 2;

        gg.fill(bx - 2, by - 2, bx + boardW + 2, by + boardH + 2, 0xFF202020);
        gg.fill(bx, by, bx + boardW, by + boardH, 0xFF101010);

        int gridCol = 0x22FFFFFF;
        // Uses <= so both outer edges get a line: gridW + 1 lines in all.
        for (int gx = 0; gx <= gridW; gx++) {
            int x = bx + gx * cell;
            gg.verticalLine(x, by, by + boardH, gridCol);
        }
        for (int gy = 0; gy <= gridH; gy++) {
            int y = by + gy * cell;
            gg.horizontalLine(bx, bx + boardW, y, gridCol);
        }

        for (Point p : obstacles) {
            drawCell(gg, bx, by, cell, p.x, p.y, 0xFF444444);
        }

        drawCell(gg, bx, by, cell, food.x, food.y, 0xFFFF4444);

        boolean first = true;
        for (Point p : snake) {
            // The first element is the head, drawn in the lighter green.
            drawCell(gg, bx, by, cell, p.x, p.y, first ? 0xFF66FF66 : 0xFF33AA33);
            first = false;
        }

        ScissorUtil.resetScissor(gg);
        Component scoreTxt = Component.translatable("menugames.snake.apples", applesEaten);
        Component bestTxt = Component.translatable("menugames.best", best);
        // Right-aligned to the wider of the two texts, with an 8 px margin.
        int sx = this.width - 8 - Math.max(this.font.width(scoreTxt), this.font.width(bestTxt));
        int sy = 10;
        gg.text(this.font, bestTxt, sx, sy, 0xFFAAAAAA);
        gg.text(this.font, scoreTxt, sx, sy + 12, 0xFFFFFFFF);
        gg.text(this.font, difficulty.title(), 8, this.height - 18, 0xFFAAAAAA);

        if (paused) {
            gg.centeredText(this.font, Component.translatable("menugames.paused"), this.width / 2, by + boardH / 2 - 4, 0xFFFFFFFF);
        }

        if (gameOver) {
            int pw = 210;
            int ph = 74;
            int px = this.width / 2 - pw / 2;
            int py = by + boardH / 2 - ph / 2;
            gg.fill(px, py, px + pw, py + ph, 0xCC000000);
            gg.fill(px, py, px + pw, py + 1, 0xFF666666);
            gg.fill(px, py + ph - 1, px + pw, py + ph, 0xFF666666);
            gg.centeredText(this.font, Component.translatable("menugames.game_over"), this.width / 2, py + 10, 0xFFFF5555);
            gg.centeredText(this.font, Component.translatable("menugames.snake.apples", applesEaten), this.width / 2, py + 28, 0xFFFFFFFF);
            gg.centeredText(this.font, Component.translatable("menugames.best", best), this.width / 2, py + 40, 0xFFAAAAAA);
            gg.centeredText(this.font, Component.translatable("menugames.hint_restart"), this.width / 2, py + 56, 0xFFFFFFFF);
        }

        // This method does not call super, so the buttons are drawn here, after the board, which
        // puts them on top.
        for (GuiEventListener child : children()) {
            if (child instanceof Renderable r) {
                r.extractRenderState(gg, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * Leaves a 1 px inset on each side so grid lines show between cells; a 9 px cell gets a 7x7
     * fill.
     */
    private static void drawCell(GuiGraphicsExtractor gg, int bx, int by, int cell, int x, int y, int color) {
        int px = bx + x * cell;
        int py = by + y * cell;
        gg.fill(px + 1, py + 1, px + cell - 1, py + cell - 1, color);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning true lets the game treat this as a pause screen.
        return true;
    }

    private enum Direction {
        UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);
        final int dx;
        final int dy;

        Direction(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        /**
         * Opposite means both components cancel: UP (0,-1) plus DOWN (0,1) sums to zero, while
         * RIGHT with itself gives dx 2.
         */
        boolean isOpposite(Direction other) {
            return dx + other.dx == 0 && dy + other.dy == 0;
        }
    }

    /**
     * As a record it compares by coordinates, which the contains checks on the deque and the set
     * rely on.
     */
    private record Point(int x, int y) {}
}
