/*
 * Builds one level's 32x32 tile grid by copying the chosen LevelData map element by element, so
 * changes to tiles leave the shared map data as it was. It also takes the enemy limit and spawn
 * interval for the same level from LevelConfig. drawLevel then paints each tile as a 4x4 sheet
 * cell.
 */
package tank2004.engine;

import javax.microedition.lcdui.Graphics;

import tank2004.engine.maps.LevelData0;
import tank2004.engine.maps.LevelData1;
import tank2004.engine.maps.LevelData2;
import tank2004.engine.maps.LevelData3;
import tank2004.engine.maps.LevelData4;
import tank2004.engine.maps.LevelData5;
import tank2004.engine.maps.LevelData6;
import tank2004.engine.maps.LevelData7;
import tank2004.engine.maps.LevelData8;
import tank2004.engine.maps.LevelData9;

public class Level {
	public byte[][] tiles;
	public byte[][] tileBackup;
	public int level;
	public int enemyLimit;
	public int spawnInterval;
	public int respawnCount;
	public int i = 0;

	public Level(int level) {
		tiles = new byte[32][32];
		// For a level outside 0..9, d stays a new all-empty grid, and the LevelConfig lookups
		// below throw ArrayIndexOutOfBoundsException.
		byte[][] d = new byte[32][32];
		switch (level) {
		case 0:
			d = LevelData0.data;
			break;
		case 1:
			d = LevelData1.data;
			break;
		case 2:
			d = LevelData2.data;
			break;
		case 3:
			d = LevelData3.data;
			break;
		case 4:
			d = LevelData4.data;
			break;
		case 5:
			d = LevelData5.data;
			break;
		case 6:
			d = LevelData6.data;
			break;
		case 7:
			d = LevelData7.data;
			break;
		case 8:
			d = LevelData8.data;
			break;
		case 9:
			d = LevelData9.data;
			break;
		}
		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 32; j++) {
				tiles[i][j] = d[i][j];
			}
		}
		System.gc();
		this.level = level;
		this.enemyLimit = LevelConfig.enemyLimit[level];
		this.spawnInterval = LevelConfig.spawnInterval[level];
	}

	public void drawLevel(Graphics g) {
		SpriteSheet s = SpriteSheet.getInstance();
		// The first index is the column: tiles[3][5] is drawn at x 12, y 20 in play coordinates,
		// before drawItem adds the sheet offset.
		for (int j = 0; j < 32; j++) {
			for (int k = 0; k < 32; k++) {
				switch (tiles[j][k]) {
				case Codes.TILE_EMPTY:
					s.drawItem(g, j * Codes.SIZE_4, k * Codes.SIZE_4, Codes.TILE_EMPTY);
					break;
				case Codes.TILE_BRICK:
					s.drawItem(g, j * Codes.SIZE_4, k * Codes.SIZE_4, Codes.TILE_BRICK);
					break;
				case Codes.TILE_STEEL:
					s.drawItem(g, j * Codes.SIZE_4, k * Codes.SIZE_4, Codes.TILE_STEEL);
					break;
				case Codes.TILE_WATER:
					s.drawItem(g, j * Codes.SIZE_4, k * Codes.SIZE_4, Codes.TILE_WATER);
					break;
				case Codes.TILE_GRASS:
					s.drawItem(g, j * Codes.SIZE_4, k * Codes.SIZE_4, Codes.TILE_GRASS);
					break;
				}
			}
		}
		// i counts drawLevel calls and stops at 3.
		if (i < 3) {
			i++;
		}
	}
}
