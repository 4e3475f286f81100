/*
 * Tests of RecordStore's file of best scores under config/. A real game's loss writes the file,
 * and a later start reads it back. updateBest is also called directly, to check that a worse score
 * leaves the file as it was and that a missing or unreadable file reads as 0. restartProgram
 * resets RecordStore's private static loaded flag and RECORDS map, so the next call reads the file
 * again.
 */
package com.garnetec;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetec.client.screen.MinesweeperGameScreen;
import com.garnetec.client.util.RecordStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RecordStoreTest extends GameTest {
    private static final Path FILE = Path.of("config", "menugames-records.json");

    /** Forgets what RecordStore has read, as a new start of the program does. */
    private static void restartProgram() {
        set(RecordStore.class, "loaded", false);
        ((Map<?, ?>) get(RecordStore.class, "RECORDS")).clear();
    }

    /** Medium: 16x16, cells of 11 px from (125, 41). */
    private static MinesweeperGameScreen medium() {
        // Opens the Minesweeper card, then Medium at y 117: a 16x16 board with cells of 11 px from
        // (125, 41).
        return open(MinesweeperGameScreen.class, 280, 62, 117);
    }

    @Test
    void aBetterScoreIsWrittenAtOnceAndShownAfterARestart() throws Exception {
        MinesweeperGameScreen m = medium();
        // The first click hits cell (8, 8) at (218, 134), which lays the mines. score is the
        // number of cells revealed by that click.
        click(125 + 8 * 11 + 5, 41 + 8 * 11 + 5);
        boolean[][] mines = get(m, "mines");
        int score = count(get(m, "revealed"));
        for (int i = 0; i < 256; i++) {
            // Index i maps to column i / 16 and row i % 16. The first mine found is clicked to
            // lose with that score.
            if (mines[i / 16][i % 16]) {
                click(125 + i / 16 * 11 + 5, 41 + i % 16 * 11 + 5);
                break;
            }
        }
        assertTrue(is(m, "gameOver"));
        // The file must already hold the key with the score, written in the form "key": value.
        assertTrue(Files.readString(FILE).contains("\"minesweeper:medium\": " + score));

        restartProgram();
        assertEquals(score, (int) get(medium(), "best"));
    }

    @Test
    void aLowerScoreLeavesTheFileAloneAndAMissingOrBrokenFileReadsZero() throws Exception {
        int best = RecordStore.updateBest("snake_hard", 7);
        // A newline is appended to the file, so any rewrite by the lower score below would drop it
        // and the comparison would fail.
        String written = Files.readString(FILE) + "\n";
        Files.writeString(FILE, written);
        assertEquals(best, RecordStore.updateBest("snake_hard", best - 1));
        assertEquals(written, Files.readString(FILE));
        restartProgram();
        assertEquals(best, RecordStore.get("snake_hard"));

        // Both a deleted file and a file holding "{broken" read as 0 after a restart.
        Files.delete(FILE);
        restartProgram();
        assertEquals(0, RecordStore.get("snake_hard"));
        Files.writeString(FILE, "{broken");
        restartProgram();
        assertEquals(0, RecordStore.get("snake_hard"));
    }
}
