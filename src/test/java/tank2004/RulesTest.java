/*
 * Tests BattleCanvas's rule methods directly on one battle, shared by the class and paused with
 * star so that the game thread moves nothing between calls. Rows 3 to 26 are emptied so that only
 * the tiles a test sets can block. Each test builds its own tanks and shots or moves the battle's
 * own, and puts back the shield, lives and tiles it changes, since the tests share that battle in
 * no fixed order. After the class, star unpauses and endBattle ends the battle.
 */
package tank2004;

import static org.junit.Assert.*;
import static tank2004.Host.*;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tank2004.engine.Bullet;
import tank2004.engine.Tank;

/** The battle's rules, tried on a paused battle so that no timer moves anything meanwhile. */
public class RulesTest {

	static BattleCanvas b;

	@BeforeClass
	public static void pausedBattle() {
		restart();
		b = battle(0);
		press(Canvas.KEY_STAR);
		// Rows 0 to 2 and 27 up are kept: EngineTest shows these hold the start areas and the base
		// walls.
		for (int x = 0; x < 32; x++) {
			for (int y = 3; y < 27; y++) {
				b.level.tiles[x][y] = 0;
			}
		}
	}

	@AfterClass
	public static void endTheBattle() {
		press(Canvas.KEY_STAR);
		endBattle(b);
	}

	/**
	 * A new Tank outside the battle's arrays, so it never blocks itself in canMove.
	 */
	static Tank tank(int x, int y, int dir) {
		Tank tank = new Tank();
		tank.x = x;
		tank.y = y;
		tank.dir = dir;
		return tank;
	}

	static Bullet shot(int x, int y, boolean enemys) {
		Bullet shot = new Bullet(24);
		shot.reset(x, y, 0x28, 0);
		// Marks the shot as an enemy's when true, the same way the game's bullets are told apart.
		shot.active = enemys;
		return shot;
	}

	@Test
	public void tanksStopAtBrickSteelWaterAndTheEdgesOnly() {
		// A tank at (40,40) moving dir 1 has tile (11,13), y 52 to 55, just below its 12 px body.
		// canMove returns true when the move is blocked, here only for types 1, 2 and 3.
		boolean[] stops = { false, true, true, true, false };
		for (int type = 0; type <= 4; type++) {
			b.level.tiles[11][13] = (byte) type;
			assertEquals("tile " + type, stops[type], b.canMove(tank(40, 40, 1), -1));
		}
		// At y 42, with the loop's last type 4 in that tile, the move is not reported as blocked.
		assertFalse("between grid lines", b.canMove(tank(40, 42, 1), -1));
		b.level.tiles[11][13] = 0;
		// Each edge blocks: y 0 going dir 0, y 116 going dir 1 (116 + 12 = 128), x 116 going dir 2
		// and x 0 going dir 3.
		assertTrue(b.canMove(tank(40, 0, 0), -1));
		assertTrue(b.canMove(tank(40, 116, 1), -1));
		assertTrue(b.canMove(tank(116, 40, 2), -1));
		assertTrue(b.canMove(tank(0, 40, 3), -1));
	}

	@Test
	public void theBaseBlocksThePlayerUnharmedAndAnEnemyRunsIntoThePlayer() {
		Tank p = b.player;
		// At (56,100) moving dir 1 the player runs into the base. The move is blocked and
		// base.frame stays 0, so the base is unharmed.
		p.x = 56;
		p.y = 100;
		p.dir = 1;
		assertTrue(b.canMove(p, -1));
		assertEquals(0, b.base.frame);

		p.x = 40;
		p.y = 44;
		p.state = 0;
		b.shieldActive = true;
		int lives = GameMIDlet.instance.health;
		// An enemy at (40,52) moving dir 0 overlaps the player's body at y 44 to 55. It is always
		// blocked, but only costs a life and kills the player when the shield is down.
		assertFalse(b.canMove(tank(40, 52, 0), -1));
		assertEquals(lives, GameMIDlet.instance.health);
		b.shieldActive = false;
		assertFalse(b.canMove(tank(40, 52, 0), -1));
		assertEquals(lives - 1, GameMIDlet.instance.health);
		assertTrue(p.dead);
		assertEquals("still drawn as the player's tank", 0x1E, p.type);
		b.shieldActive = true;
	}

	@Test
	public void aTankStopsBeforeAnEnemyAheadNotBehind() {
		// The player and the other two enemies are moved to x 100, out of the way.
		b.player.x = 100;
		b.player.y = 100;
		b.enemies[0].x = 100;
		b.enemies[2].x = 100;
		Tank other = b.enemies[1];
		// Blockers for a tank at (40,40): dir 0 at y 28, dir 1 at y 52, dir 2 at x 52, dir 3 at x
		// 28. dir ^ 1 swaps 0 with 1 and 2 with 3, so the same blocker then lies behind.
		int[][] ahead = { { 44, 28 }, { 44, 52 }, { 52, 44 }, { 28, 44 } };
		for (int dir = 0; dir < 4; dir++) {
			other.x = ahead[dir][0];
			other.y = ahead[dir][1];
			assertTrue("dir " + dir, b.canMove(tank(40, 40, dir), -1));
			assertFalse("dir " + (dir ^ 1), b.canMove(tank(40, 40, dir ^ 1), -1));
		}
		other.x = 100;
	}

	@Test
	public void shotsClearOnlyBricks() {
		byte[][] tiles = b.level.tiles;
		tiles[19][20] = 1;
		tiles[20][20] = 2;
		tiles[21][20] = 3;
		// A shot at (80,80) hits tile (20,20). The brick at column 19 is cleared and the result is
		// true, while steel (2) and water (3) stay.
		assertTrue(b.hitTerrain(shot(80, 80, false), 20, 20));
		assertEquals(0, tiles[19][20]);
		assertEquals(2, tiles[20][20]);
		assertEquals(3, tiles[21][20]);

		tiles[19][20] = 4;
		tiles[20][20] = 0;
		// With only type 4 beside an empty hit tile, nothing is cleared and the result is false.
		assertFalse(b.hitTerrain(shot(80, 80, false), 20, 20));
		assertEquals(4, tiles[19][20]);

		Bullet across = shot(80, 80, false);
		across.dir = 2;
		tiles[20][21] = 1;
		// With dir 2 the brick at (20,21) is cleared instead, so the shot's direction chooses
		// which neighbours are checked.
		assertTrue(b.hitTerrain(across, 20, 20));
		assertEquals(0, tiles[20][21]);
	}

	@Test
	public void playerShotsHitEnemiesAndEnemyShotsHitThePlayer() {
		Tank enemy = b.enemies[0];
		enemy.x = 40;
		enemy.y = 60;
		enemy.state = 0;
		Tank p = b.player;
		p.x = 80;
		p.y = 60;
		b.shieldActive = false;
		int lives = GameMIDlet.instance.health;

		// Each shot lies inside a tank's body, yet only the owner rule decides a hit. An enemy's
		// shot passes the enemy and a player's shot passes the player.
		assertFalse(b.checkBullet(shot(44, 64, true)));
		assertEquals(0, enemy.state);
		assertFalse(b.checkBullet(shot(84, 64, false)));
		assertEquals(lives, GameMIDlet.instance.health);

		assertTrue(b.checkBullet(shot(44, 64, false)));
		assertEquals(5, enemy.state);
		Bullet hit = shot(84, 64, true);
		assertTrue(b.checkBullet(hit));
		assertTrue(hit.isExploded());
		assertEquals(lives - 1, GameMIDlet.instance.health);
		// A shot at x -2, outside the field, also counts as used up.
		assertTrue(b.checkBullet(shot(-2, 64, false)));
		b.shieldActive = true;
	}

	@Test
	public void aZoneTakesNoSpawnWhileItsSlotIsHeldOrADeadEnemyWaitsThere() {
		Tank other = b.enemies[1];
		b.slotTaken[0] = true;
		assertFalse(b.canSpawn(0));

		b.slotTaken[0] = false;
		other.dead = true;
		other.x = 4;
		other.y = 4;
		// A dead enemy waiting at (4,4) blocks zone 0 and leaves the zone's slot marked taken.
		assertFalse(b.canSpawn(0));
		assertTrue(b.slotTaken[0]);

		b.slotTaken[0] = false;
		other.x = 100;
		assertTrue(b.canSpawn(0));
		other.dead = false;
	}

	@Test
	public void enemiesGetHeavierInTiersOfThreeLevels() {
		String[] types = { "444", "444", "444", "544", "554", "555", "655", "665", "666", "666" };
		for (int level = 0; level < 10; level++) {
			for (int index = 0; index < 3; index++) {
				Tank enemy = new Tank();
				b.arrangeEnemy(enemy, index, level);
				// Each digit d stands for type 0x10 + d. For example, level 4's "554" gives 0x15,
				// 0x15 and 0x14. Only 0x16 gets a maxHealth of 4.
				int type = 0x10 + types[level].charAt(index) - '0';
				assertEquals("level " + level + " enemy " + index, type, enemy.type);
				assertEquals(type == 0x16 ? 4 : 2, enemy.maxHealth);
			}
		}
	}

	@Test
	public void aStageIsClearOnlyWithAllEnemiesDownTheBaseStandingAndLivesLeft() {
		int lives = GameMIDlet.instance.health;
		for (Tank enemy : b.enemies) {
			// Every enemy in state 5 makes the stage clear. Then lives 0, base.frame 4 and one
			// live enemy each undo it, tried one at a time.
			enemy.state = 5;
		}
		assertTrue(b.isStageClear());
		GameMIDlet.instance.health = 0;
		assertFalse(b.isStageClear());
		GameMIDlet.instance.health = lives;
		b.base.frame = 4;
		assertFalse(b.isStageClear());
		b.base.frame = 0;
		b.enemies[2].state = 0;
		assertFalse(b.isStageClear());
	}
}
