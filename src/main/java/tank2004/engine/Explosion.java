/*
 * An explosion at a fixed point that draws one BOOM frame per draw call and reports finished once
 * its frame is 4. Only hit, which also subtracts damage from life, or drawing while at frame 3
 * moves the frame to 4.
 */
package tank2004.engine;

import javax.microedition.lcdui.Graphics;

public class Explosion {
	public int x;// 坐标
	public int y;
	public int initialLife;
	public int life;// 生命期
	public int frame;

	public Explosion(int life) {
		this.initialLife = life;
		this.life = initialLife;
		frame = 0;
	}

	public boolean isFinished() {
		if (frame == 4) {
			return true;
		} else {
			return false;
		}
	}

	public void hit(int damage) {
		life -= damage;
		frame = 4;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g) {
		SpriteSheet s = SpriteSheet.getInstance();
		switch (frame) {
		case 0:
			s.drawItem(g, x, y, Codes.BOOM_0);
			break;
		case 1:
			s.drawItem(g, x, y, Codes.BOOM_1);
			break;
		case 2:
			s.drawItem(g, x, y, Codes.BOOM_2);
			break;
		case 3:
			s.drawItem(g, x, y, Codes.BOOM_3);
			frame = 4;
			break;
		case 4:
			s.drawItem(g, x, y, Codes.BOOM_4);
			break;
		}
	}
}
