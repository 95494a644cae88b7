/*
 * Integer constants shared by the engine for tile, tank, pickup, bullet and explosion ids, pixel
 * sizes, movement directions, tank states and speeds. The ids are grouped by tens because
 * SpriteSheet.drawItem and drawTankPart choose a drawing routine from id/10, so a new id must keep
 * its group's tens digit.
 */
package tank2004.engine;

public interface Codes {
	/**
	 * Tile ids are the byte values stored in Level.tiles and the cases drawBarrier switches on.
	 */
	final static int TILE_EMPTY=0;
	final static int TILE_BRICK=1;
	final static int TILE_STEEL=2;
	final static int TILE_WATER=3;
	final static int TILE_GRASS=4;
	
	final static int ENEMY_LIGHT=20;
	final static int ENEMY_MEDIUM=21;
	final static int ENEMY_HEAVY=22;
	
	final static int PLAYER=30;
	final static int PLAYER_HURT=31;
	final static int PLAYER_SHIELDED=32;
	final static int TANK_DEAD=33;
	
	final static int PICKUP_BOMB=10;
	final static int PICKUP_LIFE=11;
	final static int PICKUP_TWIN_SHOT=12;
	final static int PICKUP_FREEZE=13;
	final static int PICKUP_INVULNERABLE=14;
	
	final static int BULLET=40;
	final static int BULLET_EXPLODED=41;
	final static int HEAVY_BULLET=50;
	final static int HEAVY_BULLET_EXPLODED=51;
	
	final static int BOOM_0=60;
	final static int BOOM_1=61;
	final static int BOOM_2=62;
	final static int BOOM_3=63;
	final static int BOOM_4=64;
	
	/**
	 * SIZE_4 is also the tile pitch: Level.drawLevel places tile (3,5) at (12,20) before the sheet
	 * offset.
	 */
	final static int SIZE_16=16;//16x16,爆炸
	final static int SIZE_16_ALT=16;
	final static int SIZE_8=8;//8x8,道具
	final static int SIZE_8_ALT=8;
	final static int SIZE_12=12;//12x12,坦克组件
	final static int SIZE_12_ALT=12;
	final static int SIZE_4=4;//4x4,子弹,砖块
	final static int SIZE_4_ALT=4;
	final static int SIZE_4_B=4;
	final static int SIZE_4_C=4;
	final static int SIZE_4_D=4;
	final static int SIZE_4_E=4;
	
	/**
	 * Movement numbering: 0 up, 1 down, 2 right, 3 left. Direction numbers them clockwise.
	 */
	final static int DIR_UP=0;
	final static int DIR_DOWN=1;
	final static int DIR_RIGHT=2;
	final static int DIR_LEFT=3;
	final static int DIR_ALT_4=4;
	final static int DIR_ALT_5=5;
	
	/**
	 * Tank.state also uses 5 for dead, which has no constant here.
	 */
	final static int STATE_RESPAWN=0;//重生状态
	final static int STATE_INVULNERABLE=1;//无敌状态
	final static int STATE_HALF_HEALTH=2;
	final static int STATE_3=3;
	final static int STATE_4=4;
	
	final static int SPEED_64=64;
	final static int SPEED_32=32;
	final static int SPEED_16=16;
}
