package tank2004;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Экран помощи.
 *
 * <p>Показывает инструкцию по управлению игрой. Возврат в меню по действию
 * FIRE или клавише 5.</p>
 */
public class HelpCanvas extends FullCanvas {

	/** Смещение области 128×128 для центрирования на экране. */
	int offsetX, offsetY;

	public HelpCanvas() {
		try {
			loadOffsets();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void keyPressed(int keyCode) {
		// Either check is enough, so key 5 returns to the menu even on devices where it is not
		// mapped to FIRE.
		if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			GameMIDlet.setScreen(GameMIDlet.stateMenu, 0, 0);
		}
	}

	/**
	 * Переводит игру в состояние stateReady и берёт общие смещения экрана.
	 */
	private void loadOffsets() throws Exception {
		// With stateReady, the menu built on return shows the static tank menu at once and accepts
		// keys without waiting for the splash.
		GameMIDlet.instance.state = GameMIDlet.stateReady;
		offsetX = GameMIDlet.instance.offsetX;
		offsetY = GameMIDlet.instance.offsetY;
	}

	/**
	 * Рисует справку.
	 * 
	 * @param g графический контекст
	 */
	public void paint(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(78, 176, 228);

		g.fillRect(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);
		g.setColor(0x000000);

		// A black 128×128 panel over the blue full-screen fill. All text positions are relative to
		// its top-left corner.
		g.fillRect(0 + offsetX, 0 + offsetY, 128, 128);

		g.setColor(255, 255, 255);
		g.drawString("帮助:", 10 + offsetX, 10 + offsetY, 0);
		g.drawString("2键向上，8键向下", 10 + offsetX, 30 + offsetY, 0);
		g.drawString("4键向左，6键向右", 10 + offsetX, 45 + offsetY, 0);
		g.drawString("5键发弹", 10 + offsetX, 60 + offsetY, 0);
		g.drawString("*键暂停|开始", 10 + offsetX, 80 + offsetY, 0);
		g.drawString("#键退出", 10 + offsetX, 95 + offsetY, 0);

		g.drawString("返回", 95 + offsetX, 108 + offsetY, 0);
		g.drawLine(95 + offsetX, 123 + offsetY, 120 + offsetX, 123 + offsetY);
	}
}
