/*
 * Lets the player pick a level before battle. The index starts from GameMIDlet.instance.level and
 * is written back there, and each change reloads that level's enemyLimit and spawnInterval entries
 * from LevelConfig. Pressing star eight times sets the shared levelsUnlocked flag; after that,
 * left and right cycle the index through 0 to 9 with wrap-around. FIRE or key 5 passes the index
 * to setScreen to start a battle.
 */
package tank2004;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import tank2004.engine.LevelConfig;

/**
 * Экран выбора уровня.
 *
 * <p>По подтверждению запускает {@link BattleCanvas} с выбранным уровнем.</p>
 */
public class LevelCanvas extends FullCanvas {
	/** Счётчик нажатий «*»; после 8 нажатий открываются все уровни. */
	int pressCount = 0;

	/** Выбранный уровень, считая с нуля. */
	int levelIndex, enemyCount, levelValue;

	int initialLevel = GameMIDlet.instance.level;
	/** Смещение области 128×128 для центрирования на экране. */
	int offsetX, offsetY;

	public LevelCanvas() {
		levelIndex = GameMIDlet.instance.level;
		enemyCount = LevelConfig.enemyLimit[levelIndex];
		levelValue = LevelConfig.spawnInterval[levelIndex];
		offsetX = GameMIDlet.instance.offsetX;
		offsetY = GameMIDlet.instance.offsetY;
	}

	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (keyCode == Canvas.KEY_STAR) {
			pressCount++;
			// Only FIRE resets the count, so eight star presses mixed with other keys still unlock
			// the levels.
			if (pressCount >= 8) {
				GameMIDlet.instance.levelsUnlocked = true;
			}
		}
		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			pressCount = 0;
			GameMIDlet.setScreen(GameMIDlet.stateBattle, levelIndex, 0);
		} else {
			switch (gameAction) {
				case Canvas.LEFT:
					// While locked, this return also skips the write-back below, so the shared
					// level keeps its value.
					if (!GameMIDlet.instance.levelsUnlocked) return;

					if (levelIndex > 0) {
						levelIndex--;
						enemyCount = LevelConfig.enemyLimit[levelIndex];
						levelValue = LevelConfig.spawnInterval[levelIndex];
					} else {
						// Wrap-around: pressing left at index 0 selects index 9.
						levelIndex = 9;
						enemyCount = LevelConfig.enemyLimit[9];
						levelValue = LevelConfig.spawnInterval[9];
					}
					repaint();
					break;

				case Canvas.RIGHT:

					if (!GameMIDlet.instance.levelsUnlocked) return;
					if (levelIndex < 9) {
						levelIndex++;
						if (levelIndex >= 10) {
							levelIndex = 0;
						}
						enemyCount = LevelConfig.enemyLimit[levelIndex];
						levelValue = LevelConfig.spawnInterval[levelIndex];
					} else {
						levelIndex = 0;
						enemyCount = LevelConfig.enemyLimit[levelIndex];
						levelValue = LevelConfig.spawnInterval[levelIndex];
					}
					repaint();
					break;
			}
		}
		// Arrow keys and star reach this line, so a later LevelCanvas, such as one opened after a
		// loss, starts on this level.
		GameMIDlet.instance.level = levelIndex;

	}

	public void paint(Graphics g) {
		g.setColor(78, 176, 228);

		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);

		g.fillRect(0 + offsetX, 0 + offsetY, 128, 128);

		g.setColor(255, 255, 255);
		g.drawString("第 " + (levelIndex + 1) + " 关", 15 + offsetX, 20 + offsetY, Graphics.TOP | Graphics.LEFT);
		// The count shown is the enemyLimit entry plus 3; for example, an entry of 7 shows 10.
		g.drawString("敌人数量：" + (enemyCount + 3), 15 + offsetX, 40 + offsetY, Graphics.TOP | Graphics.LEFT);
		g.drawString("生命值：" + GameMIDlet.instance.health, 15 + offsetX, 60 + offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
