package tank2004;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Главное меню игры.
 *
 * <p>Показывает заставку с логотипом, меню (играть, помощь, выход),
 * а также экраны победы и поражения.</p>
 */
public class MenuCanvas extends FullCanvas {

	/** Индекс выбранного пункта меню: 0 - играть, 1 - помощь, 2 - выход. */
	int selectedItem = 0;

	/** Логотип заставки. */
	private Image logoImage;

	/** Указатель выбранного пункта меню. */
	private Image pointImage;

	/** Фон главного меню. */
	private Image tankImage;

	/** Экран победы. */
	private Image winImage;

	/** Экран поражения. */
	private Image loseImage;

	public int pageIndex;

	/** Максимум тиков перед переходом в статическое меню. */
	public int maxTicks = 0;

	/** Таймер для анимации экрана заставки. */
	Timer timer;

	ProgressTask progressTask;

	/** true, пока игрок видит экран заставки. */
	boolean showLogo = true;

	/** true, если на экране поражения выбран пункт «返回». */
	boolean returnSelected = false;

	/** Смещение области 128×128 для центрирования на экране. */
	int offsetX, offsetY;

	public MenuCanvas() {
		try {
			loadResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Загружает спрайты меню и запускает таймер анимации логотипа.
	 * 
	 * @throws Exception возникает при ошибке загрузки ресурса
	 */
	private void loadResources() throws Exception {
		GameMIDlet.instance.screenWidth = getWidth();
		GameMIDlet.instance.screenHeight = getHeight();
		GameMIDlet.instance.offsetX = (GameMIDlet.instance.screenWidth - 128) / 2;
		// The 128×128 play area is centred. For example, a 176×208 screen gives offsetX 24 and
		// offsetY 40. A side shorter than 128 gives a negative offset.
		GameMIDlet.instance.offsetY = (GameMIDlet.instance.screenHeight - 128) / 2;
		offsetX = GameMIDlet.instance.offsetX;
		offsetY = GameMIDlet.instance.offsetY;
		System.gc();
		System.out.println("w=" + offsetX);
		System.out.println("h=" + offsetY);
		// Which images load depends on state at construction. The win screen loads only winImage;
		// the lose screen (stateLost) also loads the menu images, for the return to the menu.
		if (GameMIDlet.instance.state != GameMIDlet.stateWon) {
			logoImage = Image.createImage("/tank2004/logo.png");
			tankImage = Image.createImage("/tank2004/tank2004.png");
			pointImage = Image.createImage("/tank2004/point.png");
		}
		if (GameMIDlet.instance.state == GameMIDlet.stateWon) {
			winImage = Image.createImage("/tank2004/win.png");
		} else if (GameMIDlet.instance.state == GameMIDlet.stateLost) {
			loseImage = Image.createImage("/tank2004/lose.png");
		}

		progressTask = new MenuCanvas.ProgressTask(this);
		// The timer is made and the task scheduled only in statePlaying, one tick every 700 ms
		// starting immediately. In other states there is no timer, ticks stays 0 and the splash
		// never advances by itself.
		if (GameMIDlet.instance.state == GameMIDlet.statePlaying) {
			timer = new Timer();
			timer.schedule(progressTask, 0, 700);
		}
	}

	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);

		// На экране поражения выбирается «继续» или «返回».
		if (GameMIDlet.instance.state == GameMIDlet.stateLost) {
			if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT
					|| keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
				returnSelected = !returnSelected;
				System.out.println(returnSelected);
				repaint();
				return;
			}
			if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				// "继续" goes back to level selection and keeps the current level. "返回" resets the
				// level to 0 and redraws this same canvas as the static menu.
				if (!returnSelected) {
					GameMIDlet.instance.state = GameMIDlet.statePlaying;
					GameMIDlet.setScreen(GameMIDlet.stateLevel, 0, 0);
					return;
				} else {
					showLogo = false;
					GameMIDlet.instance.state = GameMIDlet.statePlaying;
					GameMIDlet.instance.level = 0;
					repaint();
					return;
				}
			}
		}
		if (GameMIDlet.instance.state == GameMIDlet.stateWon) {
			GameMIDlet.quit();
			return;
		} else if (GameMIDlet.instance.state == GameMIDlet.stateWon) {
			showLogo = false;
			GameMIDlet.instance.state = GameMIDlet.statePlaying;
			return;
		} else if (showLogo && GameMIDlet.instance.state != GameMIDlet.stateReady) {
			return;
		}

		// Перемещать точку меню только после перехода к статическому блоку танка.
		if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			if (selectedItem > 0) {
				selectedItem--;
			} else {
				selectedItem = 2;
			}
		}

		if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			if (selectedItem < 2) {
				selectedItem++;
			} else {
				selectedItem = 0;
			}
		}

		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			if (selectedItem == 2) {
				GameMIDlet.quit();
			} else if (selectedItem == 1) {
				// Images are released before switching so they can be reclaimed before the next
				// screen loads its own.
				tankImage = null;
				logoImage = null;
				pointImage = null;
				winImage = null;
				loseImage = null;
				System.gc();
				GameMIDlet.setScreen(GameMIDlet.stateHelp, 0, 0);
			} else if (selectedItem == 0) {
				tankImage = null;
				logoImage = null;
				pointImage = null;
				winImage = null;
				loseImage = null;
				System.gc();
				GameMIDlet.instance.state = GameMIDlet.statePlaying;

				GameMIDlet.setScreen(GameMIDlet.stateLevel, 0, 0);
			}
		} else {
			repaint();
		}
	}

	public void paint(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		System.out.println("w=" + offsetX);
		System.out.println("h=" + offsetY);
		// The clip is reset to the full display so the black fill covers it all, not just a
		// previously clipped region.
		g.setClip(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);

		switch (GameMIDlet.instance.state) {
			case GameMIDlet.stateLost:
				if (loseImage != null) {
					g.drawImage(loseImage, 0 + offsetX, 0 + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(255, 0, 0);

				if (!returnSelected) {
					g.setColor(255, 255, 255);
				}
				g.drawString("继续", 20 + offsetX, 105 + offsetY, 0);
				g.setColor(255, 0, 0);
				if (returnSelected) {
					g.setColor(255, 255, 255);
				}
				g.drawString("返回", 90 + offsetX, 105 + offsetY, 0);
				break;
			// In statePlaying with the splash shown, one progress dot is drawn per tick, up to
			// four, 20 px apart starting at x=23.
			case GameMIDlet.statePlaying:
				if (showLogo) {
					// The splash timer drops the logo on its own thread, so it is read once here.
					Image logo = logoImage;
					if (logo != null)
						g.drawImage(logo, 15 + offsetX, 20 + offsetY, Graphics.TOP | Graphics.LEFT);
					if (progressTask.ticks >= 1)
						g.drawImage(pointImage, 23 + offsetX, 105 + offsetY, Graphics.TOP | Graphics.LEFT);
					if (progressTask.ticks >= 2)
						g.drawImage(pointImage, 43 + offsetX, 105 + offsetY, Graphics.TOP | Graphics.LEFT);
					if (progressTask.ticks >= 3)
						g.drawImage(pointImage, 63 + offsetX, 105 + offsetY, Graphics.TOP | Graphics.LEFT);
					if (progressTask.ticks >= 4)
						g.drawImage(pointImage, 83 + offsetX, 105 + offsetY, Graphics.TOP | Graphics.LEFT);
				} else {
					// The pointer sits under the selected item at x 10, 53 or 96 for items 0, 1
					// and 2.
					g.drawImage(tankImage, 0 + offsetX, 0 + offsetY, Graphics.TOP | Graphics.LEFT);
					switch (selectedItem) {
						case 0:
							g.drawImage(pointImage, 10 + offsetX, 118 + offsetY, Graphics.TOP | Graphics.LEFT);
							break;
						case 1:
							g.drawImage(pointImage, 53 + offsetX, 118 + offsetY, Graphics.TOP | Graphics.LEFT);
							break;
						case 2:
							g.drawImage(pointImage, 96 + offsetX, 118 + offsetY, Graphics.TOP | Graphics.LEFT);
							break;
					}
				}
				break;
			case GameMIDlet.stateWon:
				if (winImage != null) {
					g.drawImage(winImage, 0 + offsetX, 0 + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(255, 255, 255);
				g.drawString("游戏结束", 46 + offsetX, 105 + offsetY, 0);
				break;
			// stateReady draws the static menu regardless of showLogo.
			case GameMIDlet.stateReady:
				g.drawImage(tankImage, 0 + offsetX, 0 + offsetY, Graphics.TOP | Graphics.LEFT);
				switch (selectedItem) {
					case 0:
						g.drawImage(pointImage, 10 + offsetX, 118 + offsetY, Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						g.drawImage(pointImage, 53 + offsetX, 118 + offsetY, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(pointImage, 96 + offsetX, 118 + offsetY, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;

		}

	}

	static class ProgressTask extends TimerTask {
		public int ticks;
		private final MenuCanvas canvas;

		ProgressTask(MenuCanvas canvas) {
			this.canvas = canvas;
			this.ticks = 0;
		}

		/**
		 * Runs on the timer thread. Once ticks exceeds maxTicks, it ends the splash, drops the
		 * logo and cancels the timer. With maxTicks 0, the first tick (delay 0) does this.
		 */
		public void run() {
			ticks++;
			if (ticks > canvas.maxTicks) {
				canvas.showLogo = false;
				canvas.logoImage = null;
				System.gc();
				canvas.timer.cancel();
			}
			canvas.repaint();

		}
	}

}
