/*
 * Tests of Snake on the easy board, 26x18 with one step per 0.16 s. Segments are Point instances
 * built from the screen's private nested class. They are compared with assertEquals and
 * Set.contains against freshly made points, so the assertions depend on Points with equal
 * coordinates being equal. place rebuilds the private snake deque head first and moves the food
 * away, so steps can be traced exactly.
 */
package com.garnetec;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetec.client.screen.MiniGamesSelectScreen;
import com.garnetec.client.screen.SnakeGameScreen;
import com.garnetec.client.util.RecordStore;

import java.util.ArrayDeque;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SnakeTest extends GameTest {
    /** Easy: a 26x18 board, one step each 0.16 s. */
    private static SnakeGameScreen easy() {
        // Opens the Snake card at (146, 62), then Easy at y 91.
        return open(SnakeGameScreen.class, 146, 62, 91);
    }

    private static Object point(int x, int y) {
        return create(SnakeGameScreen.class, "Point", x, y);
    }

    private static ArrayDeque<Object> body(SnakeGameScreen s) {
        return get(s, "snake");
    }

    /** Lays the snake out, head first, with the food far away. */
    private static void place(SnakeGameScreen s, int... xy) {
        body(s).clear();
        // addLast keeps the given order, so the first pair becomes the head.
        for (int i = 0; i < xy.length; i += 2) body(s).addLast(point(xy[i], xy[i + 1]));
        set(s, "food", point(20, 15));
    }

    @Test
    void snakeSteersEatsPausesRestartsAndGoesBack() {
        SnakeGameScreen s = easy();
        // A fresh game's head is at (13, 9), as the R check below shows. 0.17 s covers one step,
        // to (14, 9), so the snake starts out moving right.
        advance(0.17);
        assertEquals(point(14, 9), body(s).peekFirst());
        key(GLFW.GLFW_KEY_S);
        set(s, "food", point(14, 11));
        // After S the snake moves down. Two steps reach the food at (14, 11), and the snake's
        // length goes from 3 to 4.
        advance(0.16);
        assertEquals(point(14, 10), body(s).peekFirst());
        advance(0.16);
        assertEquals(point(14, 11), body(s).peekFirst());
        assertEquals(4, body(s).size(), "an apple grows the snake by one");
        assertEquals(1, (int) get(s, "applesEaten"));
        assertTrue(RecordStore.get("snake_easy") >= 1);

        click(18, 18); // the clock button pauses
        advance(0.5);
        assertEquals(point(14, 11), body(s).peekFirst());
        // P resumes the game that the clock button paused, and one step moves the head down to
        // (14, 12).
        key(GLFW.GLFW_KEY_P);
        advance(0.17);
        assertEquals(point(14, 12), body(s).peekFirst());

        key(GLFW.GLFW_KEY_R);
        assertEquals(3, body(s).size());
        assertEquals(point(13, 9), body(s).peekFirst());
        click(42, 18); // the compass restarts too
        assertEquals(0, (int) get(s, "applesEaten"));
        click(66, 18); // the arrow goes back
        assertInstanceOf(MiniGamesSelectScreen.class, mc.screen);
        easy();
        key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(MiniGamesSelectScreen.class, mc.screen);
    }

    @Test
    void reversalIsIgnoredAndTheBoardWraps() {
        SnakeGameScreen s = easy();
        // The snake lies along row 0 heading right. LEFT would reverse it, so the key is ignored
        // and the head wraps from x 25 to 0.
        place(s, 25, 0, 24, 0, 23, 0);
        key(GLFW.GLFW_KEY_LEFT);
        advance(0.17);
        assertEquals(point(0, 0), body(s).peekFirst());
        // Heading up from row 0, the head wraps to row 17.
        key(GLFW.GLFW_KEY_UP);
        advance(0.16);
        assertEquals(point(0, 17), body(s).peekFirst());
        assertFalse(is(s, "gameOver"));
    }

    @Test
    void theHeadMayTakeTheTailsCellButNotTheBodys() {
        SnakeGameScreen s = easy();
        // The head at (5, 5) moves right onto (6, 5), the tail's cell. The tail leaves that cell
        // in the same step, so the game goes on.
        place(s, 5, 5, 5, 6, 6, 6, 6, 5);
        advance(0.17);
        assertEquals(point(6, 5), body(s).peekFirst());
        assertFalse(is(s, "gameOver"));

        key(GLFW.GLFW_KEY_R);
        // With a fifth segment at (6, 4), (6, 5) is body rather than tail. The step ends the game,
        // and the head stays at (5, 5).
        place(s, 5, 5, 5, 6, 6, 6, 6, 5, 6, 4);
        advance(0.17);
        assertTrue(is(s, "gameOver"));
        assertEquals(point(5, 5), body(s).peekFirst());
    }

    @Test
    void impossiblePlacesObstaclesOffTheSnake() {
        // y 169 picks Impossible, whose button top is at 159. Across 20 restarts, each board must
        // have obstacles and none of them may lie on the snake. Hard, at y 143, has none.
        SnakeGameScreen s = open(SnakeGameScreen.class, 146, 62, 169);
        for (int i = 0; i < 20; i++) {
            Set<?> obstacles = get(s, "obstacles");
            assertFalse(obstacles.isEmpty());
            assertTrue(obstacles.stream().noneMatch(body(s)::contains));
            key(GLFW.GLFW_KEY_R);
        }
        assertTrue(((Set<?>) get(open(SnakeGameScreen.class, 146, 62, 143), "obstacles")).isEmpty());
    }
}
