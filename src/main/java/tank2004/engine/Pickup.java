/*
 * A timed power-up placed on an 8-pixel grid: setBounds gives the grid size, spawn picks a random
 * kind and cell and starts the timer, tick counts it down and clears active, and draw shows the
 * icon.
 */
package tank2004.engine;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Pickup {
	
	private int ticks;
	public int kind;
	public int timer;
	public int x;
	public int y;
	private int maxX;
	private int maxY;
	public boolean active;

	public Pickup(int ticks) {
		this.ticks=ticks;
	}

	public void setBounds(int maxX,int maxY){
		this.maxX=maxX;
		this.maxY=maxY;
	}
	
	public void spawn() {
		// The generator is seeded with the current time, so two spawns in the same millisecond get
		// the same kind and cell.
		Random r=new Random(System.currentTimeMillis());
		switch (Math.abs(r.nextInt()%5)) {
		case 0:
			kind=Codes.PICKUP_BOMB;
			break;
		case 1:
			kind=Codes.PICKUP_LIFE;
			break;
		case 2:
			kind=Codes.PICKUP_TWIN_SHOT;
			break;
		case 3:
			kind=Codes.PICKUP_FREEZE;
			break;
		case 4:
			kind=Codes.PICKUP_INVULNERABLE;
			break;
		}
		timer=ticks;
		// maxX and maxY must exceed 1 or the modulus divides by zero; with maxX 12, x1 is 0..10
		// and x is 0..80.
		int x1 = Math.abs(r.nextInt()) % (maxX-1);
		int y1 = Math.abs(r.nextInt()) % (maxY-1);
		x = x1 * 8;
		y = y1 * 8;
		active = true;
	}

	public void tick(int frames) {
		// Reaching or passing 0 clears active, whatever the frames step.
		timer -= frames;
		if (timer <= 0) {
			active = false;
		}
	}

	public void draw(Graphics g) {
		SpriteSheet s=SpriteSheet.getInstance();
		// drawPickup sets its own clip at the offset position, which replaces this one.
		g.setClip(x, y, 8, 8);
		switch (kind) {
		// 道具图像
		case Codes.PICKUP_BOMB:
			s.drawItem(g, x, y, Codes.PICKUP_BOMB);
			break;
		case Codes.PICKUP_LIFE:
			s.drawItem(g, x, y, Codes.PICKUP_LIFE);
			break;
		case Codes.PICKUP_TWIN_SHOT:
			s.drawItem(g, x, y, Codes.PICKUP_TWIN_SHOT);
			break;
		case Codes.PICKUP_FREEZE:
			s.drawItem(g, x, y, Codes.PICKUP_FREEZE);
			break;
		case Codes.PICKUP_INVULNERABLE:
			s.drawItem(g, x, y, Codes.PICKUP_INVULNERABLE);
			break;
		}
	}
	
}
