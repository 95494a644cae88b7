package tank2004;

import static org.junit.Assert.*;
import static tank2004.Host.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The battle's exit dialog; quitting ends the MIDlet (for the rest of this JVM). */
public class ExitDialogTest {

	@Test
	public void poundStopsPlayAndFireThenQuits() throws Exception {
		restart();
		BattleCanvas b = battle(0);
		Thread.sleep(300);
		press(Canvas.KEY_POUND);
		int clock = b.timeLeft;
		Thread.sleep(1500);
		assertEquals(clock, b.timeLeft);
		press(Canvas.KEY_POUND);
		waitUntil("play goes on", () -> b.timeLeft < clock);
		press(Canvas.KEY_POUND);
		press(action(Canvas.FIRE));
		assertNull(GameMIDlet.instance);
		assertNull(b.gameThread);
	}
}
