package tank2004.engine;

/**
 * Codes are grouped by tens because SpriteSheet.drawItem and drawTankPart switch on id/10. For
 * example, 62 gives 6, which goes to drawBoom. A new code must use the tens digit of the routine
 * that should draw it.
 */
public interface Codes {
	final static int TYPE_NONE=0;
	final static int TYPE_ONE=1;
	final static int TYPE_TWO=2;
	final static int TYPE_THREE=3;
	final static int TYPE_FOUR=4;
	
	final static int SHELL_DIR_0=20;
	final static int SHELL_DIR_1=21;
	final static int SHELL_DIR_2=22;
	
	final static int TURRET_DIR_0=30;
	final static int TURRET_DIR_1=31;
	final static int TURRET_DIR_2=32;
	final static int TURRET_DIR_3=33;
	
	final static int PICKUP_0=10;
	final static int PICKUP_1=11;
	final static int PICKUP_2=12;
	final static int PICKUP_3=13;
	final static int PICKUP_4=14;
	
	final static int BULLET_A=40;
	final static int BULLET_B=41;
	final static int BULLET_C=50;
	final static int BULLET_D=51;
	
	final static int BOOM_0=60;
	final static int BOOM_1=61;
	final static int BOOM_2=62;
	final static int BOOM_3=63;
	final static int BOOM_4=64;
	
	/**
	 * Sizes are in pixels. Each _ALT or lettered variant has the same value as its base constant.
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
	 * DIR_LEFT and DIR_RIGHT equal DIR_UP and DIR_DOWN, so one switch cannot tell them apart.
	 * Bullet.move and Tank.update use the literals 2 and 3 for horizontal moves.
	 */
	final static int DIR_UP=0;
	final static int DIR_DOWN=1;
	final static int DIR_LEFT=0;
	final static int DIR_RIGHT=1;
	final static int DIR_ALT_2=2;
	final static int DIR_ALT_3=3;
	final static int DIR_ALT_4=4;
	final static int DIR_ALT_5=5;
	
	final static int STATE_0=0;//重生状态
	final static int STATE_1=1;//无敌状态
	final static int STATE_2=2;
	final static int STATE_3=3;
	final static int STATE_4=4;
	
	final static int SPEED_64=64;
	final static int SPEED_32=32;
	final static int SPEED_16=16;
}
