/*
 * Tests the engine classes without the MIDlet: Tank damage, how long a Pickup lasts, and Level's
 * copy of the map data against LevelConfig's settings. Each test builds its own objects, so the
 * tests do not depend on each other.
 */
package tank2004.engine;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import tank2004.engine.maps.LevelData0;

/** The engine's own rules: damage, bonus life time and the level maps. */
public class EngineTest {

	/**
	 * setMaxHealth comes before reset, and health and state are set after it, so each test starts
	 * from exactly the values it passes.
	 */
	static Tank tank(int maxHealth, int health, int state) {
		Tank tank = new Tank();
		tank.setMaxHealth(maxHealth);
		tank.reset();
		tank.health = health;
		tank.state = state;
		return tank;
	}

	@Test
	public void damageSparesAShieldedTankAndMarksHalfHealthAndDeath() {
		// While shielded a full tank takes no damage. At health 1 the hit still leaves health at 1
		// but changes the state to 2.
		Tank shielded = tank(4, 4, Codes.STATE_INVULNERABLE);
		shielded.damage(3);
		assertEquals(4, shielded.health);
		assertEquals(Codes.STATE_INVULNERABLE, shielded.state);

		Tank weakShielded = tank(4, 1, Codes.STATE_INVULNERABLE);
		weakShielded.damage(1);
		assertEquals(1, weakShielded.health);
		assertEquals(2, weakShielded.state);

		// 4 - 3 leaves 1 of 4, giving state 2 while the tank is alive. One more point gives state
		// 5, dead, and x moved to -200.
		Tank hit = tank(4, 4, 0);
		hit.damage(3);
		assertEquals(2, hit.state);
		assertFalse(hit.dead);
		hit.damage(1);
		assertEquals(5, hit.state);
		assertTrue(hit.dead);
		assertEquals(-200, hit.x);
	}

	@Test
	public void aBonusLastsItsTicksOnTheField() {
		// A Pickup built with 2 survives one tick of 1 and ends on the second. Built with 3, ticks
		// of 2 leave it at 2 of 3, then gone at 4. Spawning puts it on an 8 px grid below 120.
		Pickup bonus = new Pickup(2);
		bonus.setBounds(16, 16);
		bonus.spawn();
		assertTrue(bonus.active);
		assertTrue(bonus.kind >= Codes.PICKUP_BOMB && bonus.kind <= Codes.PICKUP_INVULNERABLE);
		assertTrue(bonus.x % 8 == 0 && bonus.x < 120 && bonus.y % 8 == 0 && bonus.y < 120);
		bonus.tick(1);
		assertTrue(bonus.active);
		bonus.tick(1);
		assertFalse(bonus.active);

		Pickup stepped = new Pickup(3);
		stepped.setBounds(16, 16);
		stepped.spawn();
		stepped.tick(2);
		assertTrue(stepped.active);
		stepped.tick(2);
		assertFalse(stepped.active);
	}

	@Test
	public void aLevelChangesItsOwnCopyOfTheMap() {
		// Editing a Level's tiles changes neither LevelData0 nor a second Level built from it.
		byte before = LevelData0.data[2][5];
		Level level = new Level(0);
		level.tiles[2][5] = (byte) (before + 1);
		assertEquals(before, LevelData0.data[2][5]);
		assertEquals(before, new Level(0).tiles[2][5]);
	}

	@Test
	public void allTenLevelsHaveSettingsAndTheirOwnPlayableMap() {
		assertEquals(10, LevelConfig.LEVEL_COUNT);
		Set<String> maps = new HashSet<String>();
		for (int n = 0; n < LevelConfig.LEVEL_COUNT; n++) {
			Level level = new Level(n);
			assertEquals(n, level.level);
			assertEquals(LevelConfig.enemyLimit[n], level.enemyLimit);
			assertEquals(LevelConfig.spawnInterval[n], level.spawnInterval);
			// deepToString turns each map into a set key, so a duplicate map fails the add.
			assertTrue("level " + n + " has a map of its own", maps.add(Arrays.deepToString(level.tiles)));
			for (int x = 0; x < 32; x++) {
				for (int y = 0; y < 32; y++) {
					// Rows 0 to 2 and the two start pockets, columns 8 to 10 from row 29 and 14 to
					// 17 from row 28, must be empty. The rest of columns 13 to 18 from row 27 must
					// be brick (1).
					boolean start = y < 3 || (x >= 8 && x <= 10 && y >= 29) || (x >= 14 && x <= 17 && y >= 28);
					boolean wall = !start && x >= 13 && x <= 18 && y >= 27;
					if (start || wall) {
						assertEquals("level " + n + " at " + x + "," + y, wall ? 1 : 0, level.tiles[x][y]);
					}
				}
			}
		}
	}
}
