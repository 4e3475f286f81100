/*
 * Tests of the Flappy Bird screen, opened from its games-menu card at (146, 166) with no further
 * button. They read and set the private fields birdY, birdV, pipes, score, elapsed, pipeSpeed and
 * gapSize, then let advance run the physics. y grows downward, so a smaller birdY means a higher
 * bird.
 */
package com.garnetec;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetec.client.screen.FlappyBirdGameScreen;
import com.garnetec.client.util.RecordStore;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class FlappyBirdTest extends GameTest {
    /** The field is 367x130 at (30, 44); the bird flies at x 158.45. */
    private static FlappyBirdGameScreen flappy() {
        return open(FlappyBirdGameScreen.class, 146, 166);
    }

    private static float birdY(FlappyBirdGameScreen f) {
        return get(f, "birdY");
    }

    @Test
    void flappyFlapsScoresEndsAndRestarts() {
        FlappyBirdGameScreen f = flappy();
        float start = birdY(f);
        key(GLFW.GLFW_KEY_SPACE);
        advance(0.1);
        assertTrue(birdY(f) < start, "a flap lifts");
        advance(0.3);
        // 0.3 s after the flap, birdV has turned positive, which means falling.
        assertTrue((float) get(f, "birdV") > 0, "gravity pulls");

        // a pipe whose right edge is about to pass the bird, its gap around the bird
        Object pipe = ((List<?>) get(f, "pipes")).get(0);
        set(pipe, "x", 127f);
        set(pipe, "gapTop", birdY(f) - 55);
        // The pipe at x 127 has its gap starting 55 px above the bird. During this 0.05 s frame
        // its right edge passes the bird at x 158.45, which scores 1, and later frames do not
        // score it again.
        advance(0.05);
        assertEquals(1, (int) get(f, "score"));
        advance(0.1);
        assertEquals(1, (int) get(f, "score"), "a pipe scores once");
        assertTrue(RecordStore.get("flappy") >= 1);

        // A second with no flap drops the bird to the floor. The field ends at y 174 (44 + 130),
        // so birdY must pass 166.
        advance(1);
        assertTrue(is(f, "gameOver"), "the floor ends the run");
        assertTrue(birdY(f) > 44 + 130 - 8);
        key(GLFW.GLFW_KEY_SPACE);
        assertFalse(is(f, "gameOver"), "a flap after game over restarts");
        assertEquals(0, (int) get(f, "score"));
        click(200, 100);
        // A flap sets birdV to exactly -280, whether it comes from Space or a left click.
        assertEquals(-280f, (float) get(f, "birdV"), "a left click flaps too");

        // P pauses, so birdY holds still over 0.2 s. R restarts, which also clears paused.
        key(GLFW.GLFW_KEY_P);
        start = birdY(f);
        advance(0.2);
        assertEquals(start, birdY(f));
        key(GLFW.GLFW_KEY_R);
        assertFalse(is(f, "paused"));
    }

    @Test
    void pipesAndTheCeilingEndTheRun() {
        FlappyBirdGameScreen f = flappy();
        Object pipe = ((List<?>) get(f, "pipes")).get(0);
        set(pipe, "x", 150f);
        set(pipe, "gapTop", 44 + 100f);
        // The pipe moved to x 150 covers the bird's x 158.45 with its gap low in the field, and
        // one frame of 0.02 s ends the run.
        advance(0.02);
        assertTrue(is(f, "gameOver"));

        key(GLFW.GLFW_KEY_R);
        set(f, "birdY", 44 + 8f);
        key(GLFW.GLFW_KEY_SPACE);
        advance(0.05);
        // With the bird 8 px below the field's top, a flap carries it into the ceiling within 0.05
        // s.
        assertTrue(is(f, "gameOver"));
    }

    @Test
    void speedRisesAndTheGapNarrowsWithTime() {
        FlappyBirdGameScreen f = flappy();
        advance(0.01);
        // Speed starts at 140. After elapsed is set to 35 s, speed is near 230 and the gap near
        // 80. At 60 s the gap is 78.
        assertEquals(140f, (float) get(f, "pipeSpeed"));
        set(f, "elapsed", 35f);
        advance(0.01);
        assertEquals(230f, (float) get(f, "pipeSpeed"), 0.5f);
        assertEquals(80f, (float) get(f, "gapSize"), 0.1f);
        set(f, "elapsed", 60f);
        advance(0.01);
        assertEquals(78f, (float) get(f, "gapSize"));
    }
}
