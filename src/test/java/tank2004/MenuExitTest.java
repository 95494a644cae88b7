package tank2004;

import static org.junit.Assert.*;
import static tank2004.Host.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Exit on the menu ends the MIDlet (for the rest of this JVM). */
public class MenuExitTest {

	@Test
	public void exitOnTheMenuDestroysTheMidlet() {
		MenuCanvas menu = restart();
		press(Canvas.KEY_NUM4);
		assertEquals(2, menu.selectedItem);
		press(Canvas.KEY_NUM5);
		assertNull(GameMIDlet.instance);
	}
}
