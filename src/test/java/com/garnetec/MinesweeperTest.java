/*
 * Tests of Minesweeper on the easy board, 9x9 with 10 mines. Cells are clicked at their centres,
 * and the private grids mines, revealed, flagged and adjacent are read by reflection. Each grid is
 * indexed [x][y]. The first click lays the mines, so the mine checks run only after that click.
 */
package com.garnetec;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetec.client.screen.MinesweeperGameScreen;
import com.garnetec.client.util.RecordStore;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MinesweeperTest extends GameTest {
    /** Easy: 9x9 with 10 mines, cells of 21 px from (119, 34). */
    private static MinesweeperGameScreen easy() {
        // Opens the Minesweeper card at (280, 62), then Easy at y 91.
        return open(MinesweeperGameScreen.class, 280, 62, 91);
    }

    private static void clickCell(int x, int y, boolean right) {
        // Finds a cell's centre as the origin plus index times 21 plus 10. For example, cell (4,
        // 4) is clicked at (213, 128).
        if (right) rightClick(119 + x * 21 + 10, 34 + y * 21 + 10);
        else click(119 + x * 21 + 10, 34 + y * 21 + 10);
    }

    private static boolean[][] grid(MinesweeperGameScreen m, String name) {
        return get(m, name);
    }

    /** The first hidden cell that is (or is not) a mine. */
    private static int[] hidden(MinesweeperGameScreen m, boolean mine) {
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // Scans column by column, so it returns the lowest x, then the lowest y. It gives
                // null once no hidden cell of the asked kind is left.
                if (!grid(m, "revealed")[x][y] && grid(m, "mines")[x][y] == mine) return new int[]{x, y};
            }
        }
        return null;
    }

    @Test
    void minesweeperRevealsFloodsFlagsPausesAndEndsOnAMine() {
        MinesweeperGameScreen m = easy();
        clickCell(4, 4, false);
        boolean[][] mines = grid(m, "mines");
        boolean[][] revealed = grid(m, "revealed");
        int[][] adjacent = get(m, "adjacent");
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (Math.abs(x - 4) <= 1 && Math.abs(y - 4) <= 1) {
                    assertFalse(mines[x][y], "the first click's 3x3 holds no mine");
                    assertTrue(revealed[x][y], "a zero opens its neighbours");
                }
                // The revealed grid here is the array read earlier. These and the later checks
                // rely on the screen updating that same array in place.
                if (!revealed[x][y]) continue;
                assertFalse(mines[x][y]);
                // the flood stops at numbered cells: a revealed zero has no hidden neighbour
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        // Every in-board neighbour of a revealed zero must itself be revealed.
                        if (adjacent[x][y] == 0 && nx >= 0 && ny >= 0 && nx < 9 && ny < 9) assertTrue(revealed[nx][ny]);
                    }
                }
            }
        }
        assertEquals(10, count(mines));

        int[] cell = hidden(m, false);
        // A right click flags the safe cell, and a left click on it does nothing. A second right
        // click unflags it before the pause check.
        clickCell(cell[0], cell[1], true);
        assertTrue(grid(m, "flagged")[cell[0]][cell[1]]);
        clickCell(cell[0], cell[1], false);
        assertFalse(revealed[cell[0]][cell[1]], "a flagged cell stays shut");
        clickCell(cell[0], cell[1], true);
        key(GLFW.GLFW_KEY_P);
        clickCell(cell[0], cell[1], false);
        assertFalse(revealed[cell[0]][cell[1]], "a paused board ignores clicks");
        key(GLFW.GLFW_KEY_P);
        clickCell(cell[0], cell[1], false);
        assertTrue(revealed[cell[0]][cell[1]]);

        int[] mine = hidden(m, true);
        clickCell(mine[0], mine[1], false);
        assertTrue(is(m, "gameOver"));
        assertTrue(RecordStore.get("minesweeper:easy") >= count(revealed) - 1);
        mc.render();

        // R clears gameOver and generated, so mines are laid anew on the next first click.
        key(GLFW.GLFW_KEY_R);
        assertFalse(is(m, "gameOver"));
        assertFalse(is(m, "generated"));
    }

    @Test
    void firstClickIsSafeEvenInACorner() {
        MinesweeperGameScreen m = easy();
        for (int i = 0; i < 20; i++) {
            // The corner's in-board neighbours are (1, 8), (0, 7) and (1, 7). Each of 20 fresh
            // boards must keep all four of these cells mine-free.
            clickCell(0, 8, false);
            boolean[][] mines = grid(m, "mines");
            assertFalse(mines[0][8] || mines[1][8] || mines[0][7] || mines[1][7]);
            key(GLFW.GLFW_KEY_R);
        }
    }

    @Test
    void revealingEverySafeCellWinsAndAWonBoardStaysWon() {
        MinesweeperGameScreen m = easy();
        clickCell(4, 4, false);
        // Reveals the first hidden safe cell until none is left, and won must stay false until the
        // last one.
        for (int[] cell = hidden(m, false); cell != null; cell = hidden(m, false)) {
            assertFalse(is(m, "won"));
            clickCell(cell[0], cell[1], false);
        }
        assertTrue(is(m, "won"));
        // 81 cells minus 10 mines leaves 71 safe cells, which is the recorded best for a cleared
        // easy board.
        assertEquals(71, RecordStore.get("minesweeper:easy"));

        key(GLFW.GLFW_KEY_P);
        int[] mine = hidden(m, true);
        // After a win, the board is paused and a mine is clicked. Neither the pause nor the click
        // can undo the win.
        clickCell(mine[0], mine[1], false);
        assertFalse(grid(m, "revealed")[mine[0]][mine[1]]);
        assertFalse(is(m, "gameOver"));
        assertTrue(is(m, "won"));
    }
}
