package tank2004.engine;

import javax.microedition.lcdui.Graphics;

public class Bullet {
	private int initialTimer;
	public int timer;// 存在时间
	public int kind;// 种类
	public int state;// 状态1:爆炸
	public int x;// 位置
	public int y;
	public int dir;// 方向
	public int step;
	public boolean visible;
	public boolean active = true;

	/**
	 * 构造方法
	 * 
	 * @param timer
	 *            子弹存在时间
	 */
	public Bullet(int timer) {
		// Only stored here. timer and position are set by reset, which must run before the first
		// move.
		this.initialTimer = timer;
	}

	/**
	 * 设置每次移动的距离
	 */
	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * 移动子弹
	 */
	public void move() {
		// Numbering is 0 up, 1 down, 2 right, 3 left, the same as Tank.update. Direction uses
		// other values.
		switch (dir) {
		case Codes.DIR_UP:
			y -= step;
			break;
		case Codes.DIR_DOWN:
			y += step;
			break;
		case Codes.DIR_RIGHT:
			x += step;
			break;
		case Codes.DIR_LEFT:
			x -= step;
			break;
		}
		// Counts down on every move with no floor. reset refills it from initialTimer.
		timer--;
	}

	/**
	 * 判断是否已经爆炸
	 * 
	 * @return 如果已经爆炸, 返回true
	 */
	public boolean isExploded() {
		if (state == 1) {
			return true;
		} else {
			return false;
		}
	}

	public void setExploded() {
		state = 1;
	}

	public void hide() {
		visible = false;
	}

	public void reset(int x, int y, int kind, int dir) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.dir = dir;
		timer = initialTimer;
		visible = true;
		state = 0;
	}

	public void draw(Graphics g) {
		SpriteSheet s = SpriteSheet.getInstance();
		// BULLET uses the BULLET frames and any other kind the HEAVY_BULLET frames. An exploded
		// bullet is drawn once, then hidden.
		if (kind == Codes.BULLET) {
			if (state == 0) {
				// 不爆炸的子弹
				s.drawTankPart(g, x, y, Codes.BULLET, dir);
			} else {
				// 爆炸的子弹
				s.drawTankPart(g, x, y, Codes.BULLET_EXPLODED, dir);
				visible = false;
			}
		} else {
			if (state == 0) {
				// 不爆炸的子弹
				s.drawTankPart(g, x, y, Codes.HEAVY_BULLET, dir);
			} else {
				// 爆炸的子弹
				s.drawTankPart(g, x, y, Codes.HEAVY_BULLET_EXPLODED, dir);
				visible = false;
			}
		}
	}

}
