package tank2004;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet - Точка входа в игру
 * 
 * Управляет переключением между экранами:
 * - MenuCanvas (главное меню)
 * - LevelCanvas (выбор уровня)
 * - BattleCanvas (игровой процесс)
 * - HelpCanvas (справка)
 */
public class GameMIDlet extends MIDlet {

	/** Singleton reference to the running MIDlet */
	public static GameMIDlet instance;

	// ============ СОСТОЯНИЯ ЭКРАНОВ ============
	public static final int stateMenu = 1;
	public static final int stateLevel = 2;
	public static final int stateBattle = 3;
	public static final int stateHelp = 4;
	public static final int stateExtra = 5;
	/**
	 * These four values describe GameMIDlet.state, not the screen passed to setScreen. They reuse
	 * 0 to 3, so statePlaying equals stateMenu (both 1); the menu relies on these exact values.
	 */
	public static final int stateLost = 0;
	public static final int statePlaying = 1;
	public static final int stateWon = 2;
	public static final int stateReady = 3;
	public static final int stateSpare = 6;

	// ============ ПОЛЯ ============
	boolean levelsUnlocked = false;
	public int level = 0; // Текущий уровень
	public int health = 3; // Начальное здоровье
	/**
	 * Starting in statePlaying makes the first MenuCanvas load the splash images and start the
	 * splash timer.
	 */
	public int state = statePlaying;
	/**
	 * 128 is only a default. MenuCanvas replaces it with the real canvas size and derives
	 * offsetX/offsetY from it.
	 */
	public int screenWidth = 128;
	public int screenHeight = 128;
	public int offsetX = 0;
	public int offsetY = 0;

	public int grid[][];

	/**
	 * Конструктор MIDlet
	 */
	public GameMIDlet() {
		System.out.println(Runtime.getRuntime().freeMemory());
		instance = this;

		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Вызывается при запуске MIDlet
	 */
	public void startApp() {
		System.out.println(Runtime.getRuntime().freeMemory());
		// startApp also runs on resume after pauseApp: the screen shown then stays.
		if (Display.getDisplay(this).getCurrent() == null)
			setScreen(stateMenu, 0, 0);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Завершает выполнение MIDlet
	 */
	public static void quit() {
		// The instance is cleared after notifyDestroyed, so any later use of GameMIDlet.instance
		// throws NullPointerException.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Инициализация
	 */
	private void init() throws Exception {
	}

	// ============ СОЗДАНИЕ ЭКРАНОВ ============
	private static MenuCanvas menu;
	private static BattleCanvas battleScreen;
	private static LevelCanvas levelCanvas;
	private static HelpCanvas helpCanvas;

	/**
	 * Переключает текущий экран
	 * 
	 * @param s новое состояние (stateMenu, stateLevel, stateBattle, stateHelp)
	 * @param levelIndex параметр (номер уровня для stateBattle)
	 * @param reserved зарезервировано
	 */
	public static void setScreen(int s, int levelIndex, int reserved) {
		// All screen references are dropped and gc runs before the next canvas is built. This way
		// only one screen's images are held at a time.
		levelCanvas = null;
		battleScreen = null;
		helpCanvas = null;
		menu = null;
		System.gc();

		// Any value other than stateMenu to stateHelp, such as stateExtra, still drops the
		// references but leaves the current Displayable shown.
		switch (s) {
			case stateMenu:
				menu = new MenuCanvas();

				Display.getDisplay(GameMIDlet.instance).setCurrent(menu);
				break;
			case stateLevel:
				levelCanvas = new LevelCanvas();
				Display.getDisplay(GameMIDlet.instance).setCurrent(levelCanvas);
				break;
			case stateBattle:
				battleScreen = new BattleCanvas(levelIndex);
				Display.getDisplay(GameMIDlet.instance).setCurrent(battleScreen);
				break;
			case stateHelp:
				helpCanvas = new HelpCanvas();
				Display.getDisplay(GameMIDlet.instance).setCurrent(helpCanvas);
				break;
		}
	}

}
