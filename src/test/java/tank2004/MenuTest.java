/*
 * Checks the start screen, the menu, help and the level choice by pressing keys on the live
 * MIDlet. restart() before each test gives a fresh menu whose splash has already ended.
 */
package tank2004;

import static org.junit.Assert.*;
import static tank2004.Host.*;

import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The start, the menu, help and the level choice. */
public class MenuTest {

	MenuCanvas menu;

	@Before
	public void start() {
		menu = restart();
	}

	@Test
	public void startShowsTheSplashThenTheMenu() {
		assertSame(menu, current());
		assertEquals(GameMIDlet.statePlaying, GameMIDlet.instance.state);
		assertEquals(0, menu.selectedItem);
		// The progress task must have ticked at least once while the splash was showing.
		assertTrue(menu.progressTask.ticks >= 1);
	}

	@Test
	public void menuPointerWrapsAndPlayOpensTheLevelScreen() {
		// Three items with wraparound. 6 and RIGHT step forward and 4 and LEFT step back, so 2
		// goes to 0 on 6 and 0 goes to 2 on LEFT.
		press(Canvas.KEY_NUM6);
		assertEquals(1, menu.selectedItem);
		press(action(Canvas.RIGHT));
		assertEquals(2, menu.selectedItem);
		press(Canvas.KEY_NUM6);
		assertEquals(0, menu.selectedItem);
		press(action(Canvas.LEFT));
		assertEquals(2, menu.selectedItem);
		press(Canvas.KEY_NUM4);
		press(Canvas.KEY_NUM4);
		assertEquals(0, menu.selectedItem);
		press(Canvas.KEY_NUM5);
		assertTrue(current() instanceof LevelCanvas);
	}

	@Test
	public void helpReturnsToAMenuThatTakesKeysAtOnce() {
		press(Canvas.KEY_NUM6);
		press(Canvas.KEY_NUM5);
		assertTrue(current() instanceof HelpCanvas);
		// Threads are snapshotted before leaving help. A new thread named with java.util.Timer's
		// default "Timer-" prefix would mean the menu started a timer instead of taking keys at
		// once.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		press(Canvas.KEY_NUM5);
		MenuCanvas back = (MenuCanvas) current();
		assertEquals(GameMIDlet.stateReady, GameMIDlet.instance.state);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				assertFalse("the menu starts " + thread.getName(), thread.getName().startsWith("Timer-"));
			}
		}
		press(Canvas.KEY_NUM6);
		assertEquals(1, back.selectedItem);
	}

	@Test
	public void levelChoiceUnlocksAfterEightStarsAndWraps() {
		press(Canvas.KEY_NUM5);
		LevelCanvas levels = (LevelCanvas) current();
		// While levels are locked, LEFT and RIGHT leave the choice at 0.
		press(action(Canvas.RIGHT));
		press(action(Canvas.LEFT));
		assertEquals(0, levels.levelIndex);
		for (int i = 0; i < 8; i++) {
			press(Canvas.KEY_STAR);
		}
		press(action(Canvas.LEFT));
		assertEquals(9, levels.levelIndex);
		assertEquals(9, levels.enemyCount);
		press(action(Canvas.RIGHT));
		assertEquals(0, levels.levelIndex);
		// From 0, four LEFT presses give 9, 8, 7, 6, and the choice is written to GameMIDlet's
		// level.
		for (int i = 0; i < 4; i++) {
			press(action(Canvas.LEFT));
		}
		assertEquals(6, GameMIDlet.instance.level);
		press(Canvas.KEY_NUM5);
		BattleCanvas b = (BattleCanvas) current();
		assertEquals(6, b.level.level);
		// Level 6 gets types 0x16, 0x15, 0x15, matching "655" in RulesTest's table.
		assertEquals(0x16, b.enemies[0].type);
		assertEquals(0x15, b.enemies[1].type);
		assertEquals(0x15, b.enemies[2].type);
		endBattle(b);
	}
}
