/*
 * Drives whole battles through Host's key presses on the running MIDlet and checks the fields the
 * game loop changes. Because that loop runs on its own thread, each check polls with waitUntil
 * instead of reading once. Every test starts from restart(), which gives a menu with three lives,
 * level 0 and locked levels, and battle(n) then opens level n. Tests that leave a battle running
 * end it with endBattle, so the next screen is reached through the game's own path.
 */
package tank2004;

import static org.junit.Assert.*;
import static tank2004.Host.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import tank2004.engine.Bullet;
import tank2004.engine.Pickup;
import tank2004.engine.Tank;

/** The battle, played through the keys, and the screens that follow it. */
public class BattleTest {

	/**
	 * Each test changes lives, level or the unlock flag, so every test begins again from the menu
	 * with those values reset.
	 */
	@Before
	public void start() {
		restart();
	}

	/** An enemy's shot, placed just short of the tank and flying down onto it. */
	static Bullet enemyShotAt(Bullet shot, Tank tank) {
		// The shot starts 4 px in from the tank's left edge and 2 px above its top. For the
		// player's start at (32,116), that is (36,114).
		shot.reset(tank.x + 4, tank.y - 2, 0x28, 1);
		// On a Bullet, active marks an enemy's shot. RulesTest's checkBullet cases show that an
		// active shot hurts the player and an inactive one hurts enemies.
		shot.active = true;
		return shot;
	}

	/**
	 * Reuses the first bonus slot, moving it onto the given point. The loop clearing active is
	 * taken as the bonus being collected, so nothing must be there to collect it, or the wait
	 * times out after 30 s.
	 */
	static void take(BattleCanvas b, int kind, int x, int y) {
		Pickup bonus = b.bonuses[0];
		bonus.kind = kind;
		bonus.x = x;
		bonus.y = y;
		bonus.active = true;
		waitUntil("bonus " + kind + " is taken", () -> !bonus.active);
	}

	/**
	 * True only if every enemy's flag equals the given value, and also for an empty enemy array.
	 */
	static boolean enemiesActive(BattleCanvas b, boolean active) {
		for (Tank enemy : b.enemies) {
			if (enemy.active != active) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tiles are 4 px, so the player at x 32 covers columns 8 to 10. Clearing rows 3 to 28 there
	 * leaves just the brick and steel placed below in its path.
	 */
	@Test
	public void playerMovesUntilAWallAndShootsBricksSteelAndEnemies() throws Exception {
		BattleCanvas b = battle(0);
		freezeEnemies(b);
		b.level.enemyLimit = 0;
		Tank p = b.player;
		byte[][] tiles = b.level.tiles;
		for (int x = 8; x <= 10; x++) {
			for (int y = 3; y < 29; y++) {
				tiles[x][y] = 0;
			}
		}
		// The brick's row 22 spans y 88 to 91, so the tank's top must halt at 92. The steel's row
		// 14 spans y 56 to 59.
		tiles[9][22] = 1;
		tiles[9][14] = 2;

		int up = action(Canvas.UP);
		press(up);
		// y 116 is the player's start row, so any smaller y means the key took effect.
		waitUntil("the tank moves", () -> p.y < 116);
		release(up);
		// After release the tank coasts onto a multiple of 4 and then must stay put. The second
		// sleep checks that it does not drift.
		Thread.sleep(300);
		int stopped = p.y;
		assertEquals("on the grid", 0, stopped % 4);
		Thread.sleep(400);
		assertEquals(stopped, p.y);
		press(up);
		waitUntil("the brick stops the tank", () -> p.y == 92);
		Thread.sleep(400);
		assertEquals(92, p.y);
		release(up);

		press(Canvas.KEY_NUM5);
		waitUntil("the shot clears the brick", () -> tiles[9][22] == 0);
		press(Canvas.KEY_NUM5);
		// A player's shot is inactive. The one that stopped at the steel has exploded with its y
		// in row 14.
		waitUntil("the shot stops at the steel", () -> {
			for (Bullet shot : b.bullets) {
				if (!shot.active && shot.isExploded() && shot.y / 4 == 14) {
					return true;
				}
			}
			return false;
		});
		assertEquals(2, tiles[9][14]);

		Tank enemy = b.enemies[0];
		// Same column as the player, at y 64, which lies between the steel's row and the tank at
		// 92. The third shot reaches the enemy only because the steel was left standing.
		enemy.x = 32;
		enemy.y = 64;
		press(Canvas.KEY_NUM5);
		// State 5 together with dead is how these tests recognise a destroyed enemy.
		waitUntil("the shot destroys the enemy", () -> enemy.state == 5 && enemy.dead);
		endBattle(b);
	}

	@Test
	public void enemyShotCostsALifeUnlessShieldedAndAnEnemyAtTheBaseLoses() {
		BattleCanvas b = battle(0);
		freezeEnemies(b);
		Tank p = b.player;
		p.x = 84;
		p.y = 96;
		b.shieldActive = false;
		enemyShotAt(b.bullets[0], p);
		waitUntil("the player comes back at its start", () -> !p.dead && p.x == 32 && p.y == 116);
		// One life gone, 3 to 2, and the respawn turns the shield back on.
		assertEquals(2, GameMIDlet.instance.health);
		assertTrue(b.shieldActive);

		// With the shield now up, a second hit leaves the lives at 2 and the tank alive.
		Bullet shot = enemyShotAt(b.bullets[1], p);
		waitUntil("the shot explodes", shot::isExploded);
		assertEquals(2, GameMIDlet.instance.health);
		assertFalse(p.dead);

		Tank enemy = b.enemies[0];
		// RulesTest's table puts dir 2's blocker at a larger x, so this enemy heads along +x from
		// x 44 toward the base's columns, 52 and up. No further input is needed for the lost
		// screen to follow.
		enemy.x = 44;
		enemy.y = 112;
		enemy.dir = 2;
		enemy.active = true;
		shown(MenuCanvas.class);
		assertEquals(GameMIDlet.stateLost, GameMIDlet.instance.state);
	}

	@Test
	public void bonusesTakenByThePlayerAndTheFreezeTakenByAnEnemy() {
		BattleCanvas b = battle(0);
		Tank p = b.player;
		b.effectTimer = 1000;

		take(b, 0x0B, p.x, p.y);
		// Kind 0x0B raises the lives from 3 to 4.
		assertEquals(4, GameMIDlet.instance.health);

		take(b, 0x0C, p.x, p.y);
		press(Canvas.KEY_NUM5);
		// Player shots are the inactive ones. Two of them alive at once after one press shows kind
		// 0x0C took effect.
		waitUntil("two shots fly at once", () -> {
			int shots = 0;
			for (Bullet shot : b.bullets) {
				if (!shot.active) {
					shots++;
				}
			}
			return shots == 2;
		});

		take(b, 0x0D, p.x, p.y);
		assertTrue(enemiesActive(b, false));
		waitUntil("the enemies move again", () -> enemiesActive(b, true));

		take(b, 0x0E, p.x, p.y);
		assertTrue(b.invulnerable);
		// The shield is dropped so that only the invulnerability of kind 0x0E can be what keeps
		// the lives at 4.
		b.shieldActive = false;
		Bullet shot = enemyShotAt(b.bullets[9], p);
		waitUntil("the shot explodes", shot::isExploded);
		assertEquals(4, GameMIDlet.instance.health);
		b.shieldActive = true;
		b.effectTimer = 2;
		waitUntil("the protection ends", () -> !b.invulnerable);

		// A short freeze for the player, so it thaws soon after an enemy takes the freeze bonus.
		p.freezeTimer = 2;
		Tank enemy = b.enemies[0];
		// The enemy must be alive on the field, or it could not pick the bonus up.
		waitUntil("the enemy is on the field", () -> enemy.state != 5 && !enemy.dead);
		take(b, 0x0D, enemy.x, enemy.y);
		assertFalse(p.active);
		waitUntil("the player thaws", () -> p.active);

		// With no more enemies to come, taking kind 0x0A ends the stage and leads to level 1's
		// screen.
		b.level.enemyLimit = 0;
		take(b, 0x0A, p.x, p.y);
		shown(LevelCanvas.class);
		assertEquals(1, GameMIDlet.instance.level);
	}

	@Test
	public void starPausesTheClockAndTheEnemies() throws Exception {
		BattleCanvas b = battle(0);
		Thread.sleep(300);
		press(Canvas.KEY_STAR);
		int clock = b.timeLeft;
		// Holds x then y for each of the three enemies, at indexes 2i and 2i+1.
		int[] places = new int[6];
		for (int i = 0; i < 3; i++) {
			places[2 * i] = b.enemies[i].x;
			places[2 * i + 1] = b.enemies[i].y;
		}
		Thread.sleep(1500);
		assertEquals(clock, b.timeLeft);
		for (int i = 0; i < 3; i++) {
			assertEquals(places[2 * i], b.enemies[i].x);
			assertEquals(places[2 * i + 1], b.enemies[i].y);
		}
		press(Canvas.KEY_STAR);
		waitUntil("the clock runs again", () -> b.timeLeft < clock);
		waitUntil("the enemies move again", () -> {
			for (int i = 0; i < 3; i++) {
				if (b.enemies[i].x != places[2 * i] || b.enemies[i].y != places[2 * i + 1]) {
					return true;
				}
			}
			return false;
		});

		GameMIDlet.instance.pauseApp();
		GameMIDlet.instance.startApp();
		// Suspending and resuming the MIDlet keeps the same battle on screen.
		assertSame("the battle goes on after a resume", b, current());
		endBattle(b);
	}

	@Test
	public void keySevenDestroysTheEnemiesOnlyOnceUnlocked() {
		BattleCanvas b = battle(0);
		// Locked levels leave key 7 without effect, so no enemy reaches state 5.
		press(Canvas.KEY_NUM7);
		for (Tank enemy : b.enemies) {
			assertNotEquals(5, enemy.state);
		}
		endBattle(b);

		// The screen after the clock runs out takes 5 on to the level screen, where eight stars
		// unlock the levels, as MenuTest shows.
		press(Canvas.KEY_NUM5);
		shown(LevelCanvas.class);
		for (int i = 0; i < 8; i++) {
			press(Canvas.KEY_STAR);
		}
		press(Canvas.KEY_NUM5);
		BattleCanvas unlocked = shown(BattleCanvas.class);
		unlocked.level.enemyLimit = 0;
		press(Canvas.KEY_NUM7);
		for (Tank enemy : unlocked.enemies) {
			assertEquals(5, enemy.state);
		}
		shown(LevelCanvas.class);
	}

	@Test
	public void lostLevelOffersToContinueItOrToReturnToTheMenu() {
		BattleCanvas b = battle(2);
		freezeEnemies(b);
		GameMIDlet.instance.health = 0;
		MenuCanvas lose = shown(MenuCanvas.class);
		assertEquals(GameMIDlet.stateLost, GameMIDlet.instance.state);
		assertEquals(3, GameMIDlet.instance.health);
		// 6 moves the pointer to return and 4 moves it back. 5 on continue reopens the same level,
		// level 2.
		press(Canvas.KEY_NUM6);
		assertTrue(lose.returnSelected);
		press(Canvas.KEY_NUM4);
		assertFalse(lose.returnSelected);
		press(Canvas.KEY_NUM5);
		assertEquals(2, shown(LevelCanvas.class).levelIndex);

		press(Canvas.KEY_NUM5);
		BattleCanvas again = shown(BattleCanvas.class);
		freezeEnemies(again);
		Bullet shot = again.bullets[0];
		// (62,112) lies in tile column 15, row 28, inside the walled block that EngineTest checks
		// at columns 13 to 18. An enemy shot there ends the level as lost.
		shot.reset(62, 112, 0x28, 1);
		shot.active = true;
		lose = shown(MenuCanvas.class);
		assertEquals(GameMIDlet.stateLost, GameMIDlet.instance.state);
		press(Canvas.KEY_NUM6);
		// Choosing return keeps this MenuCanvas but makes it the playing menu. It has no splash
		// and level 0, and 6 then moves the pointer from 0 to 1.
		press(Canvas.KEY_NUM5);
		assertSame(lose, current());
		assertFalse(lose.showLogo);
		assertEquals(GameMIDlet.statePlaying, GameMIDlet.instance.state);
		assertEquals(0, GameMIDlet.instance.level);
		press(Canvas.KEY_NUM6);
		assertEquals(1, lose.selectedItem);
	}
}
