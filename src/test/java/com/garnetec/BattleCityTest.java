/*
 * Tests of the Battle City screen, opened through the games menu in classic or endless mode. The
 * player's tank is not steered. Instead, bullets are built from the screen's private nested Bullet
 * class and pushed into its bullets list. advance then runs frames so that the screen's own update
 * resolves hits on tanks, walls and the base. Private fields such as enemies, map, score, round,
 * baseHp and totalEnemies are read and written by reflection to check results and to skip ahead.
 */
package com.garnetec;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetec.client.screen.BattleCityGameScreen;
import com.garnetec.client.util.RecordStore;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The player's keys are read through GLFW, which a test cannot hold down: these tests fire
 * bullets of their own and watch what the game does with them.
 */
class BattleCityTest extends GameTest {
    private static BattleCityGameScreen classic() {
        // Opens the Battle City card at (280, 166), then the mode button at y 102 and the button
        // at y 91. MenusTest shows that 102 gives classic, 130 gives endless and 91 gives Easy.
        return open(BattleCityGameScreen.class, 280, 166, 102, 91);
    }

    private static BattleCityGameScreen endless() {
        return open(BattleCityGameScreen.class, 280, 166, 130, 91);
    }

    @SuppressWarnings("unchecked")
    private static void shoot(BattleCityGameScreen b, double x, double y, double dx, double dy, boolean enemy) {
        ((List<Object>) get(b, "bullets")).add(create(BattleCityGameScreen.class, "Bullet", x, y, dx, dy, enemy));
    }

    /** Fires a bullet from the centre of a tank, which hits it at once. */
    private static void hit(BattleCityGameScreen b, Object tank, boolean enemyBullet) {
        // The bullet starts at the tank's own position, moving right, so the first frame of the
        // 0.01 s advance finds it inside the tank. enemyBullet chooses the side: false lets a
        // bullet hit enemies and true lets it hit the player.
        shoot(b, get(tank, "x"), get(tank, "y"), 1, 0, enemyBullet);
        advance(0.01);
    }

    private static List<?> enemies(BattleCityGameScreen b) {
        return get(b, "enemies");
    }

    private static String tile(BattleCityGameScreen b, int x, int y) {
        // The map is indexed [x][y] in tiles. Each tile's toString gives the names compared below,
        // such as BRICK, STEEL or EMPTY.
        return ((Object[][]) get(b, "map"))[x][y].toString();
    }

    /** Marks every enemy of the round as spawned and gone. */
    private static void clearRound(BattleCityGameScreen b) {
        set(b, "enemySpawned", get(b, "totalEnemies"));
        // With enemySpawned equal to totalEnemies and the field empty, nothing is left to spawn.
        // The 0.01 s frame lets the screen end the round: classic then reports won, and endless
        // moves to the next round.
        enemies(b).clear();
        advance(0.01);
    }

    @Test
    void classicEnemiesSpawnMoveAndFireAndAKillScores() {
        BattleCityGameScreen b = classic();
        assertEquals(2, enemies(b).size(), "easy keeps two enemies on the field");
        Object first = enemies(b).get(0);
        double y0 = get(first, "y");
        boolean fired = false;
        // Runs at most 200 frames of 0.05 s, which is 10 s of game time. The loop stops as soon as
        // any bullet belongs to an enemy, or when the game ends first.
        for (int i = 0; i < 200 && !fired && !is(b, "gameOver"); i++) {
            advance(0.05);
            fired = ((List<?>) get(b, "bullets")).stream().anyMatch(bullet -> is(bullet, "enemy"));
        }
        assertTrue(fired, "enemies fire");
        assertNotEquals(y0, (double) get(first, "y"), "enemies move");

        // Restarting gives a fresh game, whatever the enemies' shots did during the loop, so the
        // kill below scores from zero.
        click(42, 18); // the compass restarts
        hit(b, enemies(b).get(0), false);
        assertEquals(100, (int) get(b, "score"));
        assertTrue(RecordStore.get("battle_city_easy") >= 100);
        // The killed enemy is replaced at once, so the field holds two enemies again.
        assertEquals(2, enemies(b).size(), "a new enemy takes the free place");

        click(18, 18); // the clock pauses
        Object enemy = enemies(b).get(1);
        double x = get(enemy, "x");
        double y = get(enemy, "y");
        advance(0.5);
        assertEquals(x, (double) get(enemy, "x"));
        assertEquals(y, (double) get(enemy, "y"));
        click(18, 18);

        // An enemy bullet is placed on the player's own position.
        hit(b, get(b, "player"), true);
        assertTrue(is(b, "gameOver"), "a hit on the player ends the game");
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNotSame(b, mc.screen);
    }

    @Test
    void bulletsBreakBrickAndStopOnSteel() {
        BattleCityGameScreen b = classic();
        set(b, "maxActiveEnemies", 0);
        enemies(b).clear();
        assertEquals("BRICK", tile(b, 2, 2));
        // Coordinates are in tiles, and .5 is a tile's centre. This bullet leaves (2.5, 3.5)
        // heading up, and within 0.3 s both (2, 2) and (2, 1) are empty.
        shoot(b, 2.5, 3.5, 0, -1, false);
        advance(0.3);
        assertEquals("EMPTY", tile(b, 2, 2));
        assertEquals("EMPTY", tile(b, 2, 1));

        // Heading left from (4.5, 4.5), the bullet reaches steel at (3, 4), which stays. The tile
        // beyond it stays empty and the bullet is removed.
        shoot(b, 4.5, 4.5, -1, 0, false);
        advance(0.3);
        assertEquals("STEEL", tile(b, 3, 4));
        assertEquals("EMPTY", tile(b, 2, 4));
        assertTrue(((List<?>) get(b, "bullets")).isEmpty());
    }

    @Test
    void aHitOnTheBaseEndsClassicAndClearingEveryEnemyWins() {
        BattleCityGameScreen b = classic();
        // The shot at (8.5, 14.5) heads down toward the base. In classic, one hit within 0.1 s
        // ends the game.
        shoot(b, 8.5, 14.5, 0, 1, false);
        advance(0.1);
        assertTrue(is(b, "gameOver"));

        click(42, 18); // the compass restarts
        assertFalse(is(b, "gameOver"));
        clearRound(b);
        // Classic has a single round, so emptying it wins while round stays 1.
        assertTrue(is(b, "won"));
        assertEquals(1, (int) get(b, "round"));
    }

    @Test
    void endlessGoesOnByRoundsWithABaseOfThreeAndABossEveryTenth() {
        BattleCityGameScreen b = endless();
        assertEquals(3, (int) get(b, "baseHp"));
        assertEquals(5, (int) get(b, "totalEnemies"));
        // The same shot at the base in endless costs one of its 3 hp without ending the game.
        shoot(b, 8.5, 14.5, 0, 1, false);
        advance(0.1);
        assertEquals(2, (int) get(b, "baseHp"));
        assertFalse(is(b, "gameOver"));

        clearRound(b);
        assertEquals(2, (int) get(b, "round"));
        // Round 2 counts 6 enemies against round 1's 5, and the base keeps its lost hp.
        assertEquals(6, (int) get(b, "totalEnemies"));
        assertEquals(2, (int) get(b, "baseHp"));
        assertFalse(is(b, "won"));

        set(b, "round", 9);
        // Round 9 is set directly, so clearing it leads into round 10, which holds 18 enemies with
        // a boss first.
        clearRound(b);
        assertEquals(10, (int) get(b, "round"));
        assertEquals(3, (int) get(b, "baseHp"), "every tenth round refills the base");
        assertEquals(18, (int) get(b, "totalEnemies"));
        Object boss = enemies(b).get(0);
        assertEquals(5, (int) get(boss, "hp"));
        // Each of the first four hits takes 1 of the boss's 5 hp and scores nothing. The fifth hit
        // kills it for 500 and removes it from the list.
        for (int i = 0; i < 4; i++) hit(b, boss, false);
        assertEquals(1, (int) get(boss, "hp"));
        assertEquals(0, (int) get(b, "score"));
        hit(b, boss, false);
        assertEquals(500, (int) get(b, "score"));
        assertFalse(enemies(b).contains(boss));
    }
}
