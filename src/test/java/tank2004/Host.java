package tank2004;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import tank2004.engine.Tank;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the phone's application manager does, and
 * hands keys to the screen that the game shows.
 */
final class Host {

	private Host() {
	}

	/** Starts the host once per JVM and shows a fresh start screen, as the first startApp does. */
	static MenuCanvas restart() {
		lastBattle = null;
		Displayable before = GameMIDlet.instance == null ? null : current();
		if (GameMIDlet.instance == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "tank2004.GameMIDlet" });
		} else {
			GameMIDlet game = GameMIDlet.instance;
			game.state = GameMIDlet.statePlaying;
			game.level = 0;
			game.health = 3;
			game.levelsUnlocked = false;
			GameMIDlet.setScreen(GameMIDlet.stateMenu, 0, 0);
		}
		waitUntil("the menu is shown", () -> current() != before && current() instanceof MenuCanvas);
		MenuCanvas menu = (MenuCanvas) current();
		waitUntil("the splash ends", () -> !menu.showLogo);
		return menu;
	}

	static Displayable current() {
		return Display.getDisplay(GameMIDlet.instance).getCurrent();
	}

	static void press(int keyCode) {
		key("keyPressed", keyCode);
	}

	static void release(int keyCode) {
		key("keyReleased", keyCode);
	}

	/** The key code of a game action such as Canvas.LEFT on this device. */
	static int action(int gameAction) {
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	/** Hands the key to the shown screen on the host's event thread, then lets the screen switch. */
	private static void key(String method, int keyCode) {
		Object screen = current();
		Display display = Display.getDisplay(GameMIDlet.instance);
		onEventThread(display, () -> {
			try {
				screen.getClass().getMethod(method, int.class).invoke(screen, keyCode);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		if (GameMIDlet.instance != null) {
			onEventThread(display, () -> {
			});
		}
	}

	private static void onEventThread(Display display, Runnable task) {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		display.callSerially(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				done.countDown();
			}
		});
		try {
			assertTrue("the event thread answers", done.await(30, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Opens the level screen on the given level and starts the battle from it with 5. */
	static BattleCanvas battle(int levelIndex) {
		GameMIDlet.instance.level = levelIndex;
		GameMIDlet.setScreen(GameMIDlet.stateLevel, 0, 0);
		shown(LevelCanvas.class);
		press(Canvas.KEY_NUM5);
		return shown(BattleCanvas.class);
	}

	/** The battle shown last, until its endGame has run to the end. */
	private static BattleCanvas lastBattle;

	/**
	 * Waits until the game shows a screen of the given class, and a battle until its player is on
	 * the field. endGame still resets the lives and drops the battle's objects after it shows the
	 * next screen, so leaving a battle also waits for that, or it lands in the next steps.
	 */
	static <T> T shown(Class<T> screen) {
		waitUntil(screen.getSimpleName() + " is shown", () -> screen.isInstance(current()));
		Displayable shownScreen = current();
		if (shownScreen instanceof BattleCanvas) {
			lastBattle = (BattleCanvas) shownScreen;
			// The game loop puts the player on the field: keys before that are lost.
			Tank player = lastBattle.player;
			waitUntil("the player is on the field", () -> !player.dead);
		} else if (lastBattle != null) {
			BattleCanvas ended = lastBattle;
			waitUntil("the battle's endGame is done", () -> ended.bonuses == null);
			lastBattle = null;
		}
		return screen.cast(shownScreen);
	}

	/** Stops the enemies as the freeze bonus does, for a long while. */
	static void freezeEnemies(BattleCanvas b) {
		for (Tank enemy : b.enemies) {
			enemy.freezeTimer = 1000;
			enemy.active = false;
		}
	}

	/** Ends a running battle through the game's own path: the level clock runs out. */
	static void endBattle(BattleCanvas b) {
		lastBattle = b;
		waitUntil("the battle ends", () -> {
			if (b.timeLeft > 1) {
				b.timeLeft = 1;
			}
			return current() != b;
		});
		shown(Displayable.class);
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting until " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
