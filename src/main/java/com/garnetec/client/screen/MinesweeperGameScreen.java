/*
 * Runs a Minesweeper game inside a pause screen. restart allocates empty board arrays, the first
 * left click fills them with mines, and later clicks change them through reveal and toggleFlag.
 * The four grids share the gridW by gridH shape and are indexed [x][y], so setupDifficulty must
 * run before restart sets the sizes. Rendering and hit testing work out the same cell size and
 * board origin from the screen size, so both must change together. The score is the number of
 * revealed non-mine cells, and it is saved per difficulty through RecordStore when a game is lost
 * or won.
 */
package com.garnetec.client.screen;

import com.garnetec.client.game.Difficulty;
import com.garnetec.client.util.RecordStore;
import com.garnetec.client.util.ScissorUtil;
import com.garnetec.client.widget.IconButton;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;

/**
 * 扫雷（点击揭开、右键插旗）。
 */
public class MinesweeperGameScreen extends Screen {
    /**
     * Screen that the menu button, Escape and onClose return to.
     */
    private final Screen parent;
    private final Difficulty difficulty;
    private final RandomSource random = RandomSource.create();

    /**
     * Board size in cells, set only by setupDifficulty; every grid array is allocated with these
     * bounds.
     */
    private int gridW, gridH;
    private int mineCount;

    /**
     * Stays false until the first reveal places the mines, so the player can look at and flag an
     * empty board before any mine exists.
     */
    private boolean generated;
    private boolean paused;
    private boolean gameOver;
    private boolean won;
    /**
     * Best score for this difficulty, loaded on restart and replaced by the value updateBest
     * returns.
     */
    private int best;

    /**
     * adjacent holds the number of neighbouring mines, or -1 on a mine cell.
     */
    private boolean[][] mines;
    private boolean[][] revealed;
    private boolean[][] flagged;
    private int[][] adjacent;

    public MinesweeperGameScreen(Screen parent, Difficulty difficulty) {
        super(Component.translatable("menugames.game.minesweeper"));
        this.parent = parent;
        this.difficulty = difficulty;
    }

    @Override
    protected void init() {
        // Only the first call to init() builds the board, so a game in progress is kept when a
        // resize initialises the screen again.
        this.clearWidgets();
        if (revealed == null) {
            setupDifficulty();
            restart();
            paused = false;
        }

        // The buttons are rebuilt on every init because clearWidgets removed them above.
        this.addRenderableWidget(new IconButton(8, 8, 20, 20, Items.COMPASS.getDefaultInstance(),
                Component.translatable("menugames.restart"), this::restart));
        this.addRenderableWidget(new IconButton(32, 8, 20, 20, Items.ARROW.getDefaultInstance(),
                Component.translatable("menugames.to_menu"), () -> Minecraft.getInstance().setScreen(parent)));
    }

    /**
     * Maps the difficulty to board size and mine count; IMPOSSIBLE puts 180 mines on 32 x 18 = 576
     * cells.
     */
    private void setupDifficulty() {
        switch (difficulty) {
            case EASY -> {
                gridW = 9; gridH = 9; mineCount = 10;
            }
            case MEDIUM -> {
                gridW = 16; gridH = 16; mineCount = 40;
            }
            case HARD -> {
                gridW = 30; gridH = 16; mineCount = 99;
            }
            case IMPOSSIBLE -> {
                gridW = 32; gridH = 18; mineCount = 180;
            }
        }
    }

    /**
     * Gives keys such as minesweeper:easy, so each difficulty keeps its own best score.
     */
    private String recordKey() {
        return "minesweeper:" + difficulty.name().toLowerCase();
    }

    /**
     * Counts only revealed non-mine cells, so the mine that ends a game adds nothing; clearing an
     * EASY board scores 81 - 10 = 71.
     */
    private int score() {
        int s = 0;
        for (int x = 0; x < gridW; x++) {
            for (int y = 0; y < gridH; y++) {
                if (revealed[x][y] && !mines[x][y]) s++;
            }
        }
        return s;
    }

    /**
     * Fresh arrays drop the old board and its mines; generate places new mines on the next first
     * reveal.
     */
    private void restart() {
        this.generated = false;
        this.paused = false;
        this.gameOver = false;
        this.won = false;
        this.best = RecordStore.get(recordKey());

        this.mines = new boolean[gridW][gridH];
        this.revealed = new boolean[gridW][gridH];
        this.flagged = new boolean[gridW][gridH];
        this.adjacent = new int[gridW][gridH];
    }

    /**
     * Places mines by random rejection sampling, skipping occupied cells and the 3x3 block around
     * the first clicked cell, then fills adjacent. mineCount must fit in the cells outside that
     * block or the while loop never ends: on EASY a central first click excludes 9 cells, leaving
     * 72 for 10 mines.
     */
    private void generate(int safeX, int safeY) {
        // 第一次点击免雷：在安全格九宫内不放雷
        int placed = 0;
        while (placed < mineCount) {
            int x = random.nextInt(gridW);
            int y = random.nextInt(gridH);
            if (mines[x][y]) continue;
            // Near an edge fewer board cells fall inside this block, for example 4 at a corner.
            if (Math.abs(x - safeX) <= 1 && Math.abs(y - safeY) <= 1) continue;
            mines[x][y] = true;
            placed++;
        }
        for (int x = 0; x < gridW; x++) {
            for (int y = 0; y < gridH; y++) {
                // Mines are marked -1 so the flood fill never treats them as empty cells.
                if (mines[x][y]) {
                    adjacent[x][y] = -1;
                    continue;
                }
                int c = 0;
                // Counts up to eight neighbours, skipping the cell itself and any position off the
                // board.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        if (dx == 0 && dy == 0) continue;
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= gridW || ny >= gridH) continue;
                        if (mines[nx][ny]) c++;
                    }
                }
                adjacent[x][y] = c;
            }
        }
        generated = true;
    }

    /**
     * Cells that are off the board, already revealed or flagged are ignored, so a flagged cell
     * must be unflagged before it can be opened. The first accepted reveal generates the board
     * around this cell, so the cell and its neighbours hold no mines.
     */
    private void reveal(int x, int y) {
        if (x < 0 || y < 0 || x >= gridW || y >= gridH) return;
        if (revealed[x][y] || flagged[x][y]) return;
        if (!generated) generate(x, y);

        revealed[x][y] = true;
        if (mines[x][y]) {
            gameOver = true;
            // A loss still saves the score, which counts the non-mine cells already uncovered.
            best = RecordStore.updateBest(recordKey(), score());
            return;
        }

        // A zero cell opens its neighbours breadth first. Only zero cells are queued, and a zero
        // cell has no mine neighbours, so the fill never uncovers a mine; numbered border cells
        // are revealed but not expanded.
        if (adjacent[x][y] == 0) {
            ArrayDeque<int[]> q = new ArrayDeque<>();
            q.add(new int[]{x, y});
            while (!q.isEmpty()) {
                int[] p = q.removeFirst();
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        int nx = p[0] + dx;
                        int ny = p[1] + dy;
                        if (nx < 0 || ny < 0 || nx >= gridW || ny >= gridH) continue;
                        // Each cell is marked revealed before it is queued, so it enters the queue
                        // at most once, and flagged cells stop the fill.
                        if (revealed[nx][ny] || flagged[nx][ny]) continue;
                        revealed[nx][ny] = true;
                        if (!mines[nx][ny] && adjacent[nx][ny] == 0) q.add(new int[]{nx, ny});
                    }
                }
            }
        }

        checkWin();
    }

    /**
     * Only hidden cells can be flagged; a second right click removes the flag.
     */
    private void toggleFlag(int x, int y) {
        if (x < 0 || y < 0 || x >= gridW || y >= gridH) return;
        if (revealed[x][y]) return;
        flagged[x][y] = !flagged[x][y];
    }

    /**
     * The game is won when every non-mine cell is revealed, whatever the flags show. Setting
     * paused as well hides the pause label logic behind the win overlay.
     */
    private void checkWin() {
        int revealedSafe = 0;
        int totalSafe = gridW * gridH - mineCount;
        for (int x = 0; x < gridW; x++) {
            for (int y = 0; y < gridH; y++) {
                if (revealed[x][y] && !mines[x][y]) revealedSafe++;
            }
        }
        if (revealedSafe >= totalSafe) {
            won = true;
            paused = true;
            best = RecordStore.updateBest(recordKey(), score());
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean playSound) {
        // While paused, after game over or after a win, board clicks are ignored. Clicks still
        // reach super, so the restart and menu buttons keep working.
        if (paused || gameOver || won) return super.mouseClicked(event, playSound);
        // Mouse coordinates are truncated to whole pixels before hit testing.
        CellHit hit = hitCell((int) event.x(), (int) event.y());
        if (hit == null) return super.mouseClicked(event, playSound);

        // Button 0 is the left button and reveals a cell; button 1 is the right button and toggles
        // a flag.
        if (event.button() == 0) {
            reveal(hit.x, hit.y);
            return true;
        }
        if (event.button() == 1) {
            toggleFlag(hit.x, hit.y);
            return true;
        }
        return super.mouseClicked(event, playSound);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (keyCode == InputConstants.KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        // R restarts at any time, including after a loss, with the same difficulty and board size.
        if (keyCode == InputConstants.KEY_R) {
            restart();
            return true;
        }
        if (keyCode == InputConstants.KEY_P) {
            // This also toggles after a win, but a win leaves won true, and mouseClicked ignores
            // board clicks while won is set.
            paused = !paused;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        ScissorUtil.resetScissor(gg);

        gg.fill(0, 0, this.width, this.height, 0xAA000000);

        // Same layout math as hitCell. At 427x240 on EASY: maxW 395, maxH 190, cell = min(43, 21)
        // = 21, giving a 189x189 board at bx 119, by 34.
        int topPad = 34;
        int sidePad = 16;
        int maxW = this.width - sidePad * 2;
        int maxH = this.height - topPad - 16;
        // Cells never shrink below 8 pixels, so on a small screen the board can extend past the
        // padded area.
        int cell = Math.max(8, Math.min(maxW / gridW, maxH / gridH));

        int boardW = cell * gridW;
        int boardH = cell * gridH;
        int bx = (this.width - boardW) / 2;
        int by = topPad + (maxH - boardH) / 2;

        gg.fill(bx - 2, by - 2, bx + boardW + 2, by + boardH + 2, 0xFF202020);

        for (int x = 0; x < gridW; x++) {
            for (int y = 0; y < gridH; y++) {
                int px = bx + x * cell;
                int py = by + y * cell;
                boolean rev = revealed[x][y];
                int base = rev ? 0xFF3A3A3A : 0xFF2A2A2A;
                // Filling one pixel inside each cell leaves the dark backing visible as grid
                // lines.
                gg.fill(px + 1, py + 1, px + cell - 1, py + cell - 1, base);

                if (flagged[x][y] && !rev) {
                    // These offsets roughly centre a single glyph in the cell.
                    gg.text(this.font, "F", px + cell / 2 - 2, py + cell / 2 - 4, 0xFFFF5555, false);
                }
                if (rev) {
                    if (mines[x][y]) {
                        gg.text(this.font, "*", px + cell / 2 - 2, py + cell / 2 - 4, 0xFFFF5555, false);
                    } else {
                        int a = adjacent[x][y];
                        if (a > 0) {
                            gg.text(this.font, Integer.toString(a), px + cell / 2 - 2, py + cell / 2 - 4, 0xFFDDDDDD, false);
                        }
                    }
                }
            }
        }

        // Mines left is the mine total minus the placed flags, clamped at zero when there are more
        // flags than mines.
        int flags = 0;
        for (int x = 0; x < gridW; x++) {
            for (int y = 0; y < gridH; y++) if (flagged[x][y]) flags++;
        }
        Component minesLeft = Component.translatable("menugames.mines_left", Math.max(0, mineCount - flags));
        Component scoreTxt = Component.translatable("menugames.score", score());
        Component bestTxt = Component.translatable("menugames.best", best);

        // Aligns the three labels to the left edge of the widest one, so the widest ends 8 pixels
        // from the right edge.
        int sx = this.width - 8 - Math.max(this.font.width(minesLeft), Math.max(this.font.width(scoreTxt), this.font.width(bestTxt)));
        int sy = 10;
        gg.text(this.font, bestTxt, sx, sy, 0xFF888888);
        gg.text(this.font, scoreTxt, sx, sy + 12, 0xFFAAAAAA);
        gg.text(this.font, minesLeft, sx, sy + 24, 0xFFFFFFFF);

        gg.text(this.font, difficulty.title(), 8, this.height - 18, 0xFFAAAAAA);

        // The pause label is hidden once the game is lost or won, because those overlays take its
        // place.
        if (paused && !won && !gameOver) {
            gg.centeredText(this.font, Component.translatable("menugames.paused"), this.width / 2, by + boardH / 2 - 4, 0xFFFFFFFF);
        }
        if (gameOver) {
            int pw = 220;
            int ph = 76;
            int px = this.width / 2 - pw / 2;
            int py = by + boardH / 2 - ph / 2;
            gg.fill(px, py, px + pw, py + ph, 0xCC000000);
            gg.fill(px, py, px + pw, py + 1, 0xFF666666);
            gg.fill(px, py + ph - 1, px + pw, py + ph, 0xFF666666);
            gg.centeredText(this.font, Component.translatable("menugames.game_over"), this.width / 2, py + 10, 0xFFFF5555);
            gg.centeredText(this.font, Component.translatable("menugames.score", score()), this.width / 2, py + 28, 0xFFFFFFFF);
            gg.centeredText(this.font, Component.translatable("menugames.best", best), this.width / 2, py + 40, 0xFFAAAAAA);
            gg.centeredText(this.font, Component.translatable("menugames.hint_restart"), this.width / 2, py + 56, 0xFFFFFFFF);
        }
        if (won) {
            int pw = 220;
            int ph = 64;
            int px = this.width / 2 - pw / 2;
            int py = by + boardH / 2 - ph / 2;
            gg.fill(px, py, px + pw, py + ph, 0xCC000000);
            gg.centeredText(this.font, Component.translatable("menugames.win"), this.width / 2, py + 12, 0xFF55FF55);
            gg.centeredText(this.font, Component.translatable("menugames.score", score()), this.width / 2, py + 30, 0xFFFFFFFF);
            gg.centeredText(this.font, Component.translatable("menugames.best", best), this.width / 2, py + 42, 0xFFAAAAAA);
        }

        // Widgets are drawn last, so the buttons sit above the board and the overlays.
        for (GuiEventListener child : this.children()) {
            if (child instanceof Renderable r) {
                r.extractRenderState(gg, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * Returns the cell under the pointer, or null outside the board; its layout must match
     * extractRenderState or clicks land on the wrong cell. With the example layout, a click at
     * (140, 60) gives x = 21 / 21 = 1 and y = 26 / 21 = 1.
     */
    private CellHit hitCell(int mouseX, int mouseY) {
        int topPad = 34;
        int sidePad = 16;
        int maxW = this.width - sidePad * 2;
        int maxH = this.height - topPad - 16;
        int cell = Math.max(8, Math.min(maxW / gridW, maxH / gridH));

        int boardW = cell * gridW;
        int boardH = cell * gridH;
        int bx = (this.width - boardW) / 2;
        int by = topPad + (maxH - boardH) / 2;
        if (mouseX < bx || mouseY < by || mouseX >= bx + boardW || mouseY >= by + boardH) return null;

        int x = (mouseX - bx) / cell;
        int y = (mouseY - by) / cell;
        if (x < 0 || y < 0 || x >= gridW || y >= gridH) return null;
        return new CellHit(x, y);
    }

    private record CellHit(int x, int y) {}

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Returning true asks the game to pause while this screen is open in single-player.
     */
    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
