/*
 * Runs a grid tank game inside a Minecraft screen, where the player's tank defends a base tile
 * from enemy tanks that spawn along the top row. The first init picks the difficulty table and
 * restarts once. From then on, each extractRenderState call measures frame time, feeds it to
 * update in fixed 1/120 s steps, and then draws the board, the HUD and any overlay. Each update
 * polls GLFW keys, moves the player and the enemies, advances bullets against the shared map,
 * enemies and bullets lists, removes destroyed entities, refills enemy slots and checks for the
 * end of a round. Endless mode chains rounds with growing enemy counts and a boss every tenth
 * round; the other mode ends with a win once every enemy is gone.
 */
package com.garnetec.client.screen;

import com.garnetec.client.game.Difficulty;
import com.garnetec.client.util.RecordStore;
import com.garnetec.client.util.ScissorUtil;
import com.garnetec.client.widget.IconButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

public class BattleCityGameScreen extends Screen {
	/**
	 * Positions are in cell units, so cell x covers [x, x+1) and its centre is x + 0.5.
	 */
	private static final int GRID_W = 17;
	private static final int GRID_H = 17;
	/**
	 * The base sits in column 8, row 15, one row above the bottom steel row 16.
	 */
	private static final int BASE_X = 8;
	private static final int BASE_Y = 15;
	/**
	 * Against tiles a tank counts as a square of half-width 0.34; against other tanks it counts as
	 * a circle of that radius.
	 */
	private static final double TANK_RADIUS = 0.34;
	private static final double BULLET_RADIUS = 0.12;

	/**
	 * BRICK, STEEL and BASE all block tanks. A bullet clears BRICK, stops at STEEL and takes one
	 * base hit point on BASE.
	 */
	private enum Tile {
		EMPTY,
		BRICK,
		STEEL,
		BASE
	}

	/**
	 * The y axis grows downward, so UP steps by dy = -1.
	 */
	private enum Direction {
		UP(0, -1),
		DOWN(0, 1),
		LEFT(-1, 0),
		RIGHT(1, 0);

		final int dx;
		final int dy;

		Direction(int dx, int dy) {
			this.dx = dx;
			this.dy = dy;
		}
	}

	/**
	 * Used for both the player and the enemies. reload counts down the seconds until the next
	 * shot, aiTurn counts down to an enemy's next direction choice, and a maxHp above 1 marks a
	 * boss.
	 */
	private static final class Tank {
		double x;
		double y;
		Direction dir;
		boolean enemy;
		boolean alive = true;
		double reload;
		double aiTurn;
		int hp = 1;
		int maxHp = 1;

		Tank(double x, double y, Direction dir) {
			this.x = x;
			this.y = y;
			this.dir = dir;
		}
	}

	/**
	 * dx and dy form a unit vector. dead marks a bullet consumed by another bullet while the list
	 * is still being iterated.
	 */
	private static final class Bullet {
		double x;
		double y;
		final double dx;
		final double dy;
		final boolean enemy;
		boolean dead;

		Bullet(double x, double y, double dx, double dy, boolean enemy) {
			this.x = x;
			this.y = y;
			this.dx = dx;
			this.dy = dy;
			this.enemy = enemy;
		}
	}

	private final Screen parent;
	private final Difficulty difficulty;
	private final boolean endlessMode;
	private final RandomSource random = RandomSource.create();
	/**
	 * Indexed as map[x][y].
	 */
	private final Tile[][] map = new Tile[GRID_W][GRID_H];
	private final List<Tank> enemies = new ArrayList<>();
	private final List<Bullet> bullets = new ArrayList<>();

	/**
	 * Stays null until the first restart, which is how init tells a first open from a resize.
	 */
	private Tank player;
	private int score;
	private int best;
	/**
	 * Set to 1 by restart. Only endless mode advances it after that.
	 */
	private int round;
	/**
	 * The number of base hits left before game over: 3 in endless mode, 1 otherwise.
	 */
	private int baseHp;
	/**
	 * Enemy budget for the current round. Together with enemySpawned it decides both spawning and
	 * the end of the round.
	 */
	private int totalEnemies;
	private int enemiesDestroyed;
	private int enemySpawned;
	private int maxActiveEnemies;
	private double playerMoveSpeed;
	private double enemyMoveSpeed;
	private double bulletSpeed;
	private double playerReloadSeconds;
	private double enemyReloadSeconds;
	private double enemyAimJitter;
	private boolean paused;
	private boolean gameOver;
	private boolean won;
	/**
	 * Key states from the previous poll. They let each press act once, however long the key is
	 * held.
	 */
	private boolean prevPauseKey;
	private boolean prevRestartKey;
	private boolean prevFireKey;
	private boolean prevEscapeKey;
	/**
	 * Timestamp of the last frame and the leftover time that has not yet been simulated in fixed
	 * steps.
	 */
	private long lastNs;
	private double acc;

	/**
	 * parent is the screen shown again on close, on Escape and from the menu button.
	 */
	public BattleCityGameScreen(Screen parent, Difficulty difficulty, boolean endlessMode) {
		super(endlessMode
				? Component.translatable("menugames.battle_city.mode.endless_title")
				: Component.translatable("menugames.game.battle_city"));
		this.parent = parent;
		this.difficulty = difficulty;
		this.endlessMode = endlessMode;
	}

	@Override
	protected void init() {
		this.clearWidgets();
		// The pause button flips the same flag as the P key.
		this.addRenderableWidget(new IconButton(8, 8, 20, 20, Items.CLOCK.getDefaultInstance(),
				Component.translatable("menugames.pause"), () -> paused = !paused));
		this.addRenderableWidget(new IconButton(32, 8, 20, 20, Items.COMPASS.getDefaultInstance(),
				Component.translatable("menugames.restart"), this::restart));
		this.addRenderableWidget(new IconButton(56, 8, 20, 20, Items.ARROW.getDefaultInstance(),
				Component.translatable("menugames.to_menu"), () -> Minecraft.getInstance().setScreen(parent)));
		// setupDifficulty must run before restart, because the first round spawns enemies using
		// these limits. Only the first call sets the game up, so a resize keeps it going.
		if (player == null) {
			setupDifficulty();
			restart();
		}
	}

	/**
	 * In endless mode, startNextRound overwrites totalEnemies and maxActiveEnemies every round,
	 * while the speeds, reload times and aim jitter set here stay for the whole game.
	 */
	private void setupDifficulty() {
		switch (difficulty) {
			case EASY -> {
				totalEnemies = 6;
				maxActiveEnemies = 2;
				playerMoveSpeed = 2.7;
				enemyMoveSpeed = 1.45;
				bulletSpeed = 7.2;
				playerReloadSeconds = 0.34;
				enemyReloadSeconds = 1.55;
				enemyAimJitter = 0.28;
			}
			case MEDIUM -> {
				totalEnemies = 10;
				maxActiveEnemies = 3;
				playerMoveSpeed = 2.95;
				enemyMoveSpeed = 1.7;
				bulletSpeed = 7.8;
				playerReloadSeconds = 0.30;
				enemyReloadSeconds = 1.30;
				enemyAimJitter = 0.22;
			}
			case HARD -> {
				totalEnemies = 14;
				maxActiveEnemies = 4;
				playerMoveSpeed = 3.15;
				enemyMoveSpeed = 1.95;
				bulletSpeed = 8.4;
				playerReloadSeconds = 0.27;
				enemyReloadSeconds = 1.08;
				enemyAimJitter = 0.16;
			}
			case IMPOSSIBLE -> {
				totalEnemies = 18;
				maxActiveEnemies = 5;
				playerMoveSpeed = 3.25;
				enemyMoveSpeed = 2.18;
				bulletSpeed = 9.2;
				playerReloadSeconds = 0.22;
				enemyReloadSeconds = 0.90;
				enemyAimJitter = 0.10;
			}
		}
	}

	/**
	 * Keeps one record per mode and difficulty, for example "battle_city_endless_hard" for endless
	 * HARD.
	 */
	private String recordKey() {
		return (endlessMode ? "battle_city_endless_" : "battle_city_") + difficulty.name().toLowerCase();
	}

	/**
	 * Resets all game state, rebuilds the map and places the player, then startNextRound raises
	 * round from 0 to 1 and spawns the first enemies.
	 */
	private void restart() {
		paused = false;
		gameOver = false;
		won = false;
		prevPauseKey = false;
		prevRestartKey = false;
		prevFireKey = false;
		prevEscapeKey = false;
		score = 0;
		best = RecordStore.get(recordKey());
		round = 0;
		baseHp = endlessMode ? 3 : 1;
		enemySpawned = 0;
		enemiesDestroyed = 0;
		enemies.clear();
		bullets.clear();
		generateMap();
		// Puts the player at the centre of cell (8, 14), directly above the base and between the
		// two bricks beside that cell.
		player = new Tank(BASE_X + 0.5, BASE_Y - 0.5, Direction.UP);
		player.reload = 0.0;
		// Restarting the clock keeps the time spent before the restart from being simulated.
		lastNs = Util.getNanos();
		acc = 0.0;
		startNextRound();
	}

	private void generateMap() {
		for (int x = 0; x < GRID_W; x++) {
			for (int y = 0; y < GRID_H; y++) {
				map[x][y] = Tile.EMPTY;
			}
		}
		// The bottom row leaves columns 7 to 9 open. Tanks still cannot enter row 16, because
		// canPlaceTank rejects any extent past 16.
		for (int x = 0; x < GRID_W; x++) {
			map[x][0] = Tile.STEEL;
			if (x != BASE_X - 1 && x != BASE_X && x != BASE_X + 1) {
				map[x][GRID_H - 1] = Tile.STEEL;
			}
		}
		for (int y = 0; y < GRID_H; y++) {
			map[0][y] = Tile.STEEL;
			map[GRID_W - 1][y] = Tile.STEEL;
		}
		// Builds brick rows at y = 2, 5, 8 and 11, on the cells of columns 2 to 14 where x + y is
		// even. For example, row 2 gets bricks at x = 2, 4, ..., 14.
		for (int y = 2; y < GRID_H - 3; y += 3) {
			for (int x = 2; x < GRID_W - 2; x++) {
				if ((x + y) % 2 == 0) {
					map[x][y] = Tile.BRICK;
				}
			}
		}
		// Places steel pillars at rows 4, 8 and 12 and columns 3, 8 and 13. They are set after the
		// bricks, so a pillar replaces any brick on its cell.
		for (int y = 4; y < GRID_H - 4; y += 4) {
			for (int x = 3; x < GRID_W - 3; x += 5) {
				map[x][y] = Tile.STEEL;
			}
		}
		// The bricks guard the base's left, right and upper diagonals. The cell straight above the
		// base stays open.
		map[BASE_X - 1][BASE_Y - 1] = Tile.BRICK;
		map[BASE_X + 1][BASE_Y - 1] = Tile.BRICK;
		map[BASE_X - 1][BASE_Y] = Tile.BRICK;
		map[BASE_X + 1][BASE_Y] = Tile.BRICK;
		map[BASE_X][BASE_Y] = Tile.BASE;
		map[BASE_X][BASE_Y + 1] = Tile.EMPTY;
	}

	/**
	 * Spawns enemies until the active cap or the round's budget is reached. It is called on every
	 * update, so a blocked spawn point is simply tried again on the next step.
	 */
	private void fillEnemySlots() {
		while (enemies.size() < maxActiveEnemies && enemySpawned < totalEnemies) {
			double[][] spawns = new double[][]{
					{1.5, 1.5},
					{BASE_X + 0.5, 1.5},
					{GRID_W - 2.5, 1.5}
			};
			// Spawn points cycle with the spawn count: 0 uses the left corner (1.5, 1.5), 1 the
			// top centre, 2 the right corner, and 3 the left corner again.
			double[] spawn = spawns[enemySpawned % spawns.length];
			// If the next point in the cycle is occupied, spawning stops here for this step; the
			// other points are not tried in its place.
			if (!canPlaceTank(spawn[0], spawn[1], TANK_RADIUS, null)) {
				break;
			}
			Tank enemy = new Tank(spawn[0], spawn[1], Direction.DOWN);
			// A random initial reload between 0.5 s and 0.5 s plus enemyReloadSeconds keeps new
			// enemies from firing all at once.
			enemy.reload = 0.5 + random.nextDouble() * enemyReloadSeconds;
			enemy.aiTurn = 0.7 + random.nextDouble() * 0.9;
			enemy.enemy = true;
			// In a boss round, only the first enemy spawned gets 5 hit points.
			enemy.maxHp = isBossRound(round) && enemySpawned == 0 ? 5 : 1;
			enemy.hp = enemy.maxHp;
			enemies.add(enemy);
			enemySpawned++;
		}
	}

	private void startNextRound() {
		round++;
		// Every tenth endless round restores the base to 3 hit points.
		if (endlessMode && round % 10 == 0) {
			baseHp = 3;
		}
		if (endlessMode) {
			enemySpawned = 0;
			enemiesDestroyed = 0;
			// Round 1 gives a budget of 4 + 1 + 0 = 5 with cap 2. Round 10 gives 4 + 10 + 3 = 17,
			// plus 1 for the boss, with cap min(6, 5) = 5.
			totalEnemies = 4 + round + (round / 3);
			maxActiveEnemies = Math.min(6, 2 + (round / 3));
			if (isBossRound(round)) {
				totalEnemies += 1;
			}
		}
		fillEnemySlots();
	}

	/**
	 * Always false outside endless mode.
	 */
	private boolean isBossRound(int roundNumber) {
		return endlessMode && roundNumber > 0 && roundNumber % 10 == 0;
	}

	@Override
	public void tick() {
		// Simulation runs on frame time measured in extractRenderState.
	}

	/**
	 * handleInputEdges runs before the pause and end checks, so P, R and Escape still work while
	 * the game is stopped.
	 */
	private void update(double dt) {
		handleInputEdges();
		if (paused || gameOver || won) {
			return;
		}
		// Reload timers count down to zero and stop there.
		player.reload = Math.max(0.0, player.reload - dt);
		updatePlayer(dt);
		for (Tank enemy : enemies) {
			enemy.reload = Math.max(0.0, enemy.reload - dt);
			enemy.aiTurn -= dt;
			updateEnemy(enemy, dt);
		}
		updateBullets(dt);
		cleanupDestroyed();
		fillEnemySlots();
		checkWin();
	}

	/**
	 * Only one direction moves the tank per step, with priority up, down, left, right. The tank
	 * turns even when the move is blocked. On EASY it moves 2.7 / 120 = 0.0225 cells per step.
	 */
	private void updatePlayer(double dt) {
		Direction moveDir = null;
		long window = nativeWindowHandle();
		if (isKeyDown(window, GLFW.GLFW_KEY_W) || isKeyDown(window, GLFW.GLFW_KEY_UP)) {
			moveDir = Direction.UP;
		} else if (isKeyDown(window, GLFW.GLFW_KEY_S) || isKeyDown(window, GLFW.GLFW_KEY_DOWN)) {
			moveDir = Direction.DOWN;
		} else if (isKeyDown(window, GLFW.GLFW_KEY_A) || isKeyDown(window, GLFW.GLFW_KEY_LEFT)) {
			moveDir = Direction.LEFT;
		} else if (isKeyDown(window, GLFW.GLFW_KEY_D) || isKeyDown(window, GLFW.GLFW_KEY_RIGHT)) {
			moveDir = Direction.RIGHT;
		}
		if (moveDir != null) {
			player.dir = moveDir;
			moveTank(player, moveDir, playerMoveSpeed * dt);
		}
	}

	/**
	 * A handle of 0 means no GLFW context is current, so every key reads as released.
	 */
	private static boolean isKeyDown(long window, int key) {
		if (window == 0L) {
			return false;
		}
		return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
	}

	/**
	 * An action fires only on the step where its key goes from up to down. Holding Space therefore
	 * gives one shot per press, and a press during reload is lost.
	 */
	private void handleInputEdges() {
		long window = nativeWindowHandle();
		boolean escapeDown = isKeyDown(window, GLFW.GLFW_KEY_ESCAPE);
		boolean restartDown = isKeyDown(window, GLFW.GLFW_KEY_R);
		boolean pauseDown = isKeyDown(window, GLFW.GLFW_KEY_P);
		boolean fireDown = isKeyDown(window, GLFW.GLFW_KEY_SPACE) || isKeyDown(window, GLFW.GLFW_KEY_ENTER);
		if (escapeDown && !prevEscapeKey) {
			onClose();
		}
		if (restartDown && !prevRestartKey) {
			restart();
		}
		if (pauseDown && !prevPauseKey) {
			paused = !paused;
		}
		if (fireDown && !prevFireKey && !paused && !gameOver && !won) {
			fire(player, false);
		}
		// The previous states are written after the actions. The false values that restart sets
		// are overwritten, so a held R does not restart again.
		prevEscapeKey = escapeDown;
		prevRestartKey = restartDown;
		prevPauseKey = pauseDown;
		prevFireKey = fireDown;
	}

	/**
	 * Returns the window whose GL context is current on the calling thread, which is the render
	 * thread here.
	 */
	private long nativeWindowHandle() {
		return GLFW.glfwGetCurrentContext();
	}

	/**
	 * A new direction is chosen when the turn timer runs out or a 0.18-cell probe ahead is
	 * blocked. The new timer lies between 0.45 and 1.35 s.
	 */
	private void updateEnemy(Tank enemy, double dt) {
		if (enemy.aiTurn <= 0.0 || !canMove(enemy, enemy.dir, 0.18)) {
			enemy.dir = pickEnemyDirection(enemy);
			enemy.aiTurn = 0.45 + random.nextDouble() * 0.9;
		}
		moveTank(enemy, enemy.dir, enemyMoveSpeed * dt);
		// Once reloaded, an enemy fires with a chance of dt times a rate per second that grows
		// with kills. With no kills this gives 0.9 / 120 = 0.0075 per step; with 10 kills the rate
		// is 1.1 per second.
		if (enemy.reload <= 0.0 && random.nextDouble() < dt * (0.9 + (enemiesDestroyed * 0.02))) {
			fire(enemy, true);
		}
	}

	/**
	 * Candidates are tried in order: the move toward the base, two random picks (they may repeat),
	 * then the remaining directions in enum order. The first one that can move 0.18 cells wins; if
	 * none can, the tank keeps its current direction.
	 */
	private Direction pickEnemyDirection(Tank enemy) {
		List<Direction> candidates = new ArrayList<>();
		// The move toward the base is never UP. From (1.5, 1.5), the horizontal gap 7 is smaller
		// than the vertical gap 14, so DOWN is chosen.
		Direction towardBase = Math.abs(enemy.x - (BASE_X + 0.5)) > Math.abs(enemy.y - (BASE_Y + 0.5))
				? (enemy.x < BASE_X + 0.5 ? Direction.RIGHT : Direction.LEFT)
				: Direction.DOWN;
		candidates.add(towardBase);
		candidates.add(Direction.values()[random.nextInt(Direction.values().length)]);
		candidates.add(Direction.values()[random.nextInt(Direction.values().length)]);
		for (Direction dir : Direction.values()) {
			if (!candidates.contains(dir)) {
				candidates.add(dir);
			}
		}
		for (Direction dir : candidates) {
			if (canMove(enemy, dir, 0.18)) {
				return dir;
			}
		}
		return enemy.dir;
	}

	/**
	 * Tests the target position without moving the tank.
	 */
	private boolean canMove(Tank tank, Direction dir, double distance) {
		double nx = tank.x + dir.dx * distance;
		double ny = tank.y + dir.dy * distance;
		return canPlaceTank(nx, ny, TANK_RADIUS, tank);
	}

	/**
	 * Moves in substeps of at most 0.06 cells and stops at the first blocked one. This leaves the
	 * tank close to the obstacle; the rest of the distance is dropped.
	 */
	private void moveTank(Tank tank, Direction dir, double distance) {
		double remaining = distance;
		while (remaining > 0.0) {
			double step = Math.min(remaining, 0.06);
			double nx = tank.x + dir.dx * step;
			double ny = tank.y + dir.dy * step;
			if (!canPlaceTank(nx, ny, TANK_RADIUS, tank)) {
				break;
			}
			tank.x = nx;
			tank.y = ny;
			remaining -= step;
		}
	}

	/**
	 * Accepts a position only if the square stays inside the border [1, 16], touches no blocking
	 * tile, and keeps its distance from every tank except ignore. Passing ignore = null checks
	 * against every tank.
	 */
	private boolean canPlaceTank(double cx, double cy, double radius, Tank ignore) {
		if (cx - radius < 1.0 || cy - radius < 1.0 || cx + radius > GRID_W - 1 || cy + radius > GRID_H - 1) {
			return false;
		}
		// The tile range comes from flooring the square's edges. At cx = 8.5 the square spans 8.16
		// to 8.84, so only column 8 is checked.
		int minX = Mth.floor(cx - radius);
		int maxX = Mth.floor(cx + radius);
		int minY = Mth.floor(cy - radius);
		int maxY = Mth.floor(cy + radius);
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				if (tileBlocksTank(x, y)) {
					return false;
				}
			}
		}
		if (player != null && player != ignore && overlapsTank(cx, cy, radius, player)) {
			return false;
		}
		for (Tank enemy : enemies) {
			if (enemy != ignore && overlapsTank(cx, cy, radius, enemy)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two tanks must keep their centres at least 0.34 + 0.34 + 0.06 = 0.74 cells apart.
	 */
	private boolean overlapsTank(double cx, double cy, double radius, Tank other) {
		double dx = cx - other.x;
		double dy = cy - other.y;
		double minDist = radius + TANK_RADIUS + 0.06;
		return dx * dx + dy * dy < minDist * minDist;
	}

	/**
	 * Cells outside the grid count as blocking.
	 */
	private boolean tileBlocksTank(int x, int y) {
		if (x < 0 || y < 0 || x >= GRID_W || y >= GRID_H) {
			return true;
		}
		return switch (map[x][y]) {
			case EMPTY -> false;
			case BRICK, STEEL, BASE -> true;
		};
	}

	/**
	 * Does nothing for a null tank, while reloading, or once the game has ended.
	 */
	private void fire(Tank tank, boolean enemyBullet) {
		if (tank == null || tank.reload > 0.0 || gameOver || won) {
			return;
		}
		double dx = tank.dir.dx;
		double dy = tank.dir.dy;
		// Enemy shots get a uniform offset in [-jitter, jitter) added to the axis across their
		// heading.
		double spread = enemyBullet ? (random.nextDouble() * 2.0 - 1.0) * enemyAimJitter : 0.0;
		if (spread != 0.0) {
			if (tank.dir == Direction.UP || tank.dir == Direction.DOWN) {
				dx += spread;
			} else {
				dy += spread;
			}
			// Normalising keeps the speed at bulletSpeed. DOWN with a spread of 0.2 gives (0.2, 1)
			// / 1.0198, which is about (0.196, 0.981).
			double len = Math.sqrt(dx * dx + dy * dy);
			dx /= len;
			dy /= len;
		}
		// The bullet starts 0.48 cells ahead of the tank's centre.
		double startX = tank.x + dx * 0.48;
		double startY = tank.y + dy * 0.48;
		bullets.add(new Bullet(startX, startY, dx, dy, enemyBullet));
		tank.reload = enemyBullet ? enemyReloadSeconds : playerReloadSeconds;
	}

	/**
	 * Bullets move in substeps of at most 0.16 cells and stop at their first hit. At 1/120 s, even
	 * 9.2 cells per second gives 0.077, which is a single substep.
	 */
	private void updateBullets(double dt) {
		Iterator<Bullet> it = bullets.iterator();
		while (it.hasNext()) {
			Bullet bullet = it.next();
			double remaining = bulletSpeed * dt;
			// A bullet that another one met earlier in this step neither moves nor hits.
			boolean removed = bullet.dead;
			while (remaining > 0.0 && !removed) {
				double step = Math.min(remaining, 0.16);
				bullet.x += bullet.dx * step;
				bullet.y += bullet.dy * step;
				removed = resolveBulletHit(bullet);
				remaining -= step;
			}
			// A bullet that leaves the grid by more than half a cell is removed even if it hit
			// nothing.
			if (!removed && (bullet.x < 0.5 || bullet.y < 0.5 || bullet.x > GRID_W - 0.5 || bullet.y > GRID_H - 0.5)) {
				removed = true;
			}
			if (removed) {
				it.remove();
			}
		}
	}

	/**
	 * Returns true when the bullet is consumed. Tiles are checked first, then tanks of the
	 * opposing side, then opposing bullets. Enemy bullets test only the player and player bullets
	 * test only enemies, so they pass through tanks of their own side.
	 */
	private boolean resolveBulletHit(Bullet bullet) {
		int tx = Mth.floor(bullet.x);
		int ty = Mth.floor(bullet.y);
		if (tx < 0 || ty < 0 || tx >= GRID_W || ty >= GRID_H) {
			return true;
		}
		Tile tile = map[tx][ty];
		if (tile == Tile.BRICK) {
			map[tx][ty] = Tile.EMPTY;
			return true;
		}
		if (tile == Tile.STEEL) {
			return true;
		}
		// Bullets from either side damage the base.
		if (tile == Tile.BASE) {
			baseHp--;
			if (baseHp <= 0) {
				gameOver = true;
				best = RecordStore.updateBest(recordKey(), score);
			}
			return true;
		}
		if (bullet.enemy) {
			if (player != null && pointHitsTank(bullet.x, bullet.y, player)) {
				gameOver = true;
				best = RecordStore.updateBest(recordKey(), score);
				return true;
			}
		} else {
			// Only the first enemy in the list within range takes the hit. A killed enemy stays in
			// the list until cleanupDestroyed runs.
			for (Tank enemy : enemies) {
				if (pointHitsTank(bullet.x, bullet.y, enemy)) {
					enemy.hp--;
					if (enemy.hp <= 0) {
						enemy.alive = false;
						// A boss is worth 500 points and any other enemy 100.
						score += enemy.maxHp > 1 ? 500 : 100;
						enemiesDestroyed++;
						best = RecordStore.updateBest(recordKey(), score);
					}
					return true;
				}
			}
		}
		// When two opposing bullets come within 0.3 cells of each other, both are consumed.
		for (Bullet other : bullets) {
			if (other != bullet && other.enemy != bullet.enemy && !other.dead) {
				double dx = bullet.x - other.x;
				double dy = bullet.y - other.y;
				double dist = 0.3;
				if (dx * dx + dy * dy < dist * dist) {
					// The other bullet is only flagged here, because the caller is still iterating
					// the bullet list. updateBullets drops it when it comes to it, or
					// cleanupDestroyed after the step if it came first.
					other.dead = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The hit range of 0.46 is larger than the tank's collision radius.
	 */
	private boolean pointHitsTank(double x, double y, Tank tank) {
		double dx = x - tank.x;
		double dy = y - tank.y;
		double range = 0.46;
		return dx * dx + dy * dy <= range * range;
	}

	/**
	 * Runs after all bullets have moved. It removes the enemies killed in this step and the
	 * bullets that were flagged dead after the iterator had already passed them.
	 */
	private void cleanupDestroyed() {
		enemies.removeIf(enemy -> !enemy.alive);
		bullets.removeIf(bullet -> bullet.dead);
	}

	/**
	 * A round ends when its whole budget has spawned and no enemy is left. Endless mode moves
	 * straight to the next round.
	 */
	private void checkWin() {
		if (gameOver || won) {
			return;
		}
		if (enemySpawned >= totalEnemies && enemies.isEmpty()) {
			if (endlessMode) {
				startNextRound();
			} else {
				won = true;
				best = RecordStore.updateBest(recordKey(), score);
			}
		}
	}

	/**
	 * Drives the simulation as well as the drawing. Game time therefore advances only while frames
	 * are being drawn.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
		ScissorUtil.resetScissor(gg);
		gg.fill(0, 0, this.width, this.height, 0xAA000000);
		long now = Util.getNanos();
		double dt = (now - lastNs) / 1_000_000_000.0;
		lastNs = now;
		// Capping each frame at 0.05 s limits a slow frame to 0.05 × 120 = 6 update steps.
		dt = Math.min(dt, 0.05);
		acc += dt;
		double step = 1.0 / 120.0;
		while (acc >= step) {
			update(step);
			acc -= step;
			// Leftover time is dropped once the game ends, so no more steps run during this frame.
			if (gameOver || won) {
				acc = 0.0;
				break;
			}
		}
		int topPad = 36;
		int sidePad = 18;
		int maxW = this.width - sidePad * 2;
		int maxH = this.height - topPad - 20;
		// Cells are 10 to 20 px. For a 427×240 screen: maxW = 391 and maxH = 184, giving min(23,
		// 10) = 10 px, a 170 px board, bx = 128 and by = 43.
		int cell = Math.max(10, Math.min(20, Math.min(maxW / GRID_W, maxH / GRID_H)));
		int boardW = GRID_W * cell;
		int boardH = GRID_H * cell;
		int bx = (this.width - boardW) / 2;
		int by = topPad + (maxH - boardH) / 2;
		gg.fill(bx - 3, by - 3, bx + boardW + 3, by + boardH + 3, 0xFF2A2A2A);
		gg.fill(bx, by, bx + boardW, by + boardH, 0xFF111111);
		for (int x = 0; x < GRID_W; x++) {
			for (int y = 0; y < GRID_H; y++) {
				int px = bx + x * cell;
				int py = by + y * cell;
				// Alternating shades draw a checkerboard under the tiles.
				gg.fill(px, py, px + cell, py + cell, (x + y) % 2 == 0 ? 0xFF181818 : 0xFF141414);
				switch (map[x][y]) {
					case BRICK -> gg.fill(px + 1, py + 1, px + cell - 1, py + cell - 1, 0xFFC06B3E);
					case STEEL -> gg.fill(px + 1, py + 1, px + cell - 1, py + cell - 1, 0xFF7A8794);
					case BASE -> {
						gg.fill(px + 2, py + 2, px + cell - 2, py + cell - 2, 0xFFE4B84A);
						gg.fill(px + cell / 2 - 2, py + 4, px + cell / 2 + 2, py + cell - 4, 0xFF5B3B12);
						gg.fill(px + 4, py + cell / 2 - 2, px + cell - 4, py + cell / 2 + 2, 0xFF5B3B12);
					}
					default -> {
					}
				}
			}
		}
		for (Bullet bullet : bullets) {
			// Bullets are drawn as 4 px squares, with grid positions scaled by the cell size.
			int px = bx + (int) Math.round(bullet.x * cell);
			int py = by + (int) Math.round(bullet.y * cell);
			gg.fill(px - 2, py - 2, px + 2, py + 2, bullet.enemy ? 0xFFFF7B54 : 0xFFF8F4D8);
		}
		for (Tank enemy : enemies) {
			drawTank(gg, bx, by, cell, enemy, 0xFFD4513E, 0xFF5B1710);
		}
		// The player is drawn after the enemies, so it appears on top.
		drawTank(gg, bx, by, cell, player, 0xFF7CBE4B, 0xFF234A1B);
		ScissorUtil.resetScissor(gg);
		gg.centeredText(this.font, this.title, this.width / 2, 18, 0xFFFFFFFF);
		Component scoreTxt = Component.translatable("menugames.score", score);
		Component bestTxt = Component.translatable("menugames.best", best);
		// Counts the enemies not yet spawned plus those on the field.
		Component leftTxt = Component.translatable("menugames.battle_city.enemies_left",
				Math.max(0, totalEnemies - enemySpawned + enemies.size()));
		Component roundTxt = Component.translatable("menugames.battle_city.round", round);
		Component baseTxt = Component.translatable("menugames.battle_city.base_hp", baseHp);
		// Right-aligns the HUD column to the widest of the best, score and enemies-left texts.
		int sx = this.width - 8 - Math.max(this.font.width(bestTxt), Math.max(this.font.width(scoreTxt), this.font.width(leftTxt)));
		gg.text(this.font, bestTxt, sx, 10, 0xFFAAAAAA);
		gg.text(this.font, scoreTxt, sx, 22, 0xFFFFFFFF);
		gg.text(this.font, leftTxt, sx, 34, 0xFFFFD46E);
		if (endlessMode) {
			gg.text(this.font, roundTxt, sx, 46, 0xFF9AD8FF);
			gg.text(this.font, baseTxt, sx, 58, 0xFFFF8C8C);
		}
		gg.text(this.font, difficulty.title(), 8, this.height - 18, 0xFFAAAAAA);
		gg.text(this.font, Component.translatable(endlessMode ? "menugames.battle_city.hint.endless" : "menugames.battle_city.hint"), bx, by + boardH + 10, 0xFFBBBBBB);
		if (paused) {
			gg.centeredText(this.font, Component.translatable("menugames.paused"), this.width / 2, by + boardH / 2 - 4, 0xFFFFFFFF);
		}
		if (gameOver) {
			drawOverlay(gg, by, boardH, Component.translatable("menugames.game_over"), 0xFFFF5555);
		}
		if (won) {
			drawOverlay(gg, by, boardH, Component.translatable("menugames.win"), 0xFF55FF55);
		}
		// Widgets are drawn last, above the board and the overlays.
		for (GuiEventListener child : this.children()) {
			if (child instanceof Renderable renderable) {
				renderable.extractRenderState(gg, mouseX, mouseY, partialTick);
			}
		}
	}

	/**
	 * Draws a 250×78 panel, centred horizontally on the screen and vertically on the board.
	 */
	private void drawOverlay(GuiGraphicsExtractor gg, int by, int boardH, Component title, int titleColor) {
		int pw = 250;
		int ph = 78;
		int px = this.width / 2 - pw / 2;
		int py = by + boardH / 2 - ph / 2;
		gg.fill(px, py, px + pw, py + ph, 0xCC000000);
		gg.fill(px, py, px + pw, py + 1, 0xFF666666);
		gg.fill(px, py + ph - 1, px + pw, py + ph, 0xFF666666);
		gg.centeredText(this.font, title, this.width / 2, py + 10, titleColor);
		gg.centeredText(this.font, Component.translatable("menugames.score", score), this.width / 2, py + 28, 0xFFFFFFFF);
		gg.centeredText(this.font, Component.translatable("menugames.best", best), this.width / 2, py + 40, 0xFFAAAAAA);
		gg.centeredText(this.font, Component.translatable("menugames.hint_restart"), this.width / 2, py + 56, 0xFFFFFFFF);
	}

	/**
	 * Draws the tank centred on its grid position scaled by the cell size, with its barrel
	 * pointing in the facing direction.
	 */
	private void drawTank(GuiGraphicsExtractor gg, int bx, int by, int cell, Tank tank, int body, int tread) {
		int cx = bx + (int) Math.round(tank.x * cell);
		int cy = by + (int) Math.round(tank.y * cell);
		// The body half-size is cell / 3 with a minimum of 4 px. A 20 px cell gives 6.
		int half = Math.max(4, cell / 3);
		if (tank.maxHp > 1) {
			gg.fill(cx - half - 2, cy - half - 10, cx + half + 2, cy - half - 7, 0xFF2A2A2A);
			// The boss bar shrinks with hit points. With half = 6 and 3 of 5 hit points, it is 16
			// × 0.6 = 9.6, drawn as 10 px.
			int hpWidth = (int) Math.round((half * 2 + 4) * (tank.hp / (double) tank.maxHp));
			gg.fill(cx - half - 2, cy - half - 10, cx - half - 2 + hpWidth, cy - half - 7, 0xFFFF5555);
		}
		// Two crossed rectangles in the tread colour frame the body on all four sides.
		gg.fill(cx - half - 1, cy - half - 3, cx + half + 1, cy + half + 3, tread);
		gg.fill(cx - half - 3, cy - half - 1, cx + half + 3, cy + half + 1, tread);
		gg.fill(cx - half, cy - half, cx + half, cy + half, body);
		gg.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF101010);
		switch (tank.dir) {
			case UP -> gg.fill(cx - 1, cy - half - 7, cx + 1, cy - 1, tread);
			case DOWN -> gg.fill(cx - 1, cy + 1, cx + 1, cy + half + 7, tread);
			case LEFT -> gg.fill(cx - half - 7, cy - 1, cx - 1, cy + 1, tread);
			case RIGHT -> gg.fill(cx + 1, cy - 1, cx + half + 7, cy + 1, tread);
		}
	}

	/**
	 * Also reached from the Escape edge in handleInputEdges.
	 */
	@Override
	public void onClose() {
		Minecraft.getInstance().setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return true;
	}
}
