package tank2004;

import static org.junit.Assert.*;
import static tank2004.Host.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import tank2004.engine.Tank;

/** Clearing levels up to the tenth, and the win screen, whose key quits (for the rest of this JVM). */
public class WinTest {

	static void clear(BattleCanvas b) {
		b.level.enemyLimit = 0;
		for (Tank enemy : b.enemies) {
			enemy.health = -1;
		}
	}

	@Test
	public void clearedLevelsLeadToTheNextAndTheTenthToTheWinScreen() {
		restart();
		clear(battle(8));
		assertEquals(9, shown(LevelCanvas.class).levelIndex);
		press(Canvas.KEY_NUM5);
		GameMIDlet.instance.health = 2;
		clear(shown(BattleCanvas.class));
		shown(MenuCanvas.class);
		assertEquals(GameMIDlet.stateWon, GameMIDlet.instance.state);
		assertEquals(0, GameMIDlet.instance.level);
		assertEquals(3, GameMIDlet.instance.health);
		press(Canvas.KEY_NUM1);
		assertNull(GameMIDlet.instance);
	}
}
