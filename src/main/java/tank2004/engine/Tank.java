/*
 * A player or enemy tank configured through setters and placed at its start by reset, which also
 * restores full health and, for the player, stops it. update moves it by speed in its direction
 * and clamps it inside 0..maxX and 0..maxY; tickCooldown paces shots after restartCooldown; damage
 * lowers health unless invulnerable and moves the tank to x -200 at 0; draw picks a sprite from
 * type and state.
 */
package tank2004.engine;

import javax.microedition.lcdui.Graphics;

public class Tank {
	public int x;
	public int y;
	public int startX;
	public int startY;
	public int maxX;
	public int maxY;
	public int kind;
	public int type;
	public int fps;// 帧数
	public int cooldown;
	public int cooldownFrames;// cooldown帧数
	public int health;
	public int startHealth;
	public int maxHealth;// 血量
	public int speed;// 每次移动的距离
	public int freezeTimer = FREEZE_SECONDS;// 冻结剩余秒数
	public int dir;// 方向
	public boolean moving;// 正在移动
	public boolean fireReady;// 发射就绪
	public int state;// 状态 1:无敌 0:重生 2:血量不足一半 5:死亡
	public boolean dead;
	public boolean twinShot = false;
	public boolean active = true;

	public Tank() {
		// A new tank counts as dead until reset is called.
		dead = true;
		fireReady = false;
		moving = false;
	}

	 public void setBounds(int maxX,int maxY){
		this.maxX=maxX;
		this.maxY=maxY;
	}

	public void setCooldown(int cooldown) {
		this.cooldownFrames = cooldown;
	}

	public void setStart(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMaxHealth(int maxHealth) {
		this.maxHealth = maxHealth;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void restartCooldown() {
		// tickCooldown then returns false for cooldownFrames calls: with 3 it gives false, false,
		// false, then true.
		cooldown = cooldownFrames;
		fireReady = true;
	}

	public boolean tickCooldown() {
		if (cooldown > 0) {
			--cooldown;
			return false;
		} else {
			return true;
		}
	}

	public void damage(int h) {
		// Invulnerability skips only the subtraction; the checks below still run. With maxHealth
		// 8, health 3 hit by 2 becomes 1 and state 2; health 1 hit by 2 becomes -1, then state 5,
		// dead, x -200 and health -3.
		if (state != Codes.STATE_INVULNERABLE) {
			health -= h;
		}
		if (health <= 0) {
			state = 5;// 死亡
			dead = true;
			x = -200;
			health -= h;
		} else if (health < maxHealth / 2) {
			state = Codes.STATE_HALF_HEALTH;// 血量不足一半
		}
	}

	public void reset() {
		state = Codes.STATE_RESPAWN;
		x = startX;
		y = startY;
		dir = Codes.DIR_DOWN;
		cooldown = 0;
		startHealth = kind;
		health = maxHealth;
		dead = false;
		twinShot = false;
		// The player (type 30) starts standing, with no shot requested. All other types start
		// moving and ready to fire.
		if (type==Codes.PLAYER) {
			moving = false;
			fireReady = false;
		} else {
			moving = true;
			fireReady = true;
		}
	}

	public static final int FREEZE_SECONDS = 10;

	public void update() {
		// move坦克
		if (!active) {
			return;
		}
		switch (dir) {
		case Codes.DIR_UP:
			y -= speed;
			break;
		case Codes.DIR_DOWN:
			y += speed;
			break;
		case Codes.DIR_RIGHT:
			x += speed;
			break;
		case Codes.DIR_LEFT:
			x -= speed;
			break;
		}
		// Clamping after the move: with maxX 84, x 82 and speed 4, x becomes 86 and is set back to
		// 84.
		if (x > maxX) {
			x = maxX;
		} else if (x < 0) {
			x = 0;
		}
		if (y > maxY) {
			y = maxY;
		} else if (y < 0) {
			y = 0;
		}
	}

	public void draw(Graphics g) {
		SpriteSheet s = SpriteSheet.getInstance();
		// Types 1 and 2 draw the PLAYER_SHIELDED and PLAYER_HURT rows. Type 5 only marks the tank
		// dead. The state-5 drawItem call uses TANK_DEAD (33), which drawItem does not draw.
		switch (type) {
		case 1:
			s.drawTankPart(g, x, y, Codes.PLAYER_SHIELDED, dir);
			break;
		case 2:
			s.drawTankPart(g, x, y, Codes.PLAYER_HURT, dir);
			break;
		case 3:
		case 4:
			s.drawTankPart(g, x, y, Codes.PLAYER, dir);
			break;
		case 5:
			// 死亡
			dead = true;
			break;
		case Codes.ENEMY_LIGHT:
		case Codes.ENEMY_MEDIUM:
		case Codes.ENEMY_HEAVY:
			if (state != 5) {
				s.drawTankPart(g, x, y, type, dir);
			} else {
				s.drawItem(g, x, y, Codes.TANK_DEAD);
				dead = true;
			}
			break;
		case Codes.PLAYER:
			// The player's sprite follows state: 0, 3 and 4 normal, 1 shielded, 2 hurt, 5 the
			// TANK_DEAD call with dead set.
			switch (state) {
			case Codes.STATE_RESPAWN:
				s.drawTankPart(g, x, y,Codes.PLAYER, dir);
				break;
			case Codes.STATE_INVULNERABLE:// 无敌
				s.drawTankPart(g, x, y, Codes.PLAYER_SHIELDED, dir);
				break;
			case Codes.STATE_HALF_HEALTH:
				s.drawTankPart(g, x, y, Codes.PLAYER_HURT, dir);
				break;
			case 3:
				s.drawTankPart(g, x, y, Codes.PLAYER, dir);
				break;
			case 4:
				s.drawTankPart(g, x, y, Codes.PLAYER, dir);
				break;
			case 5:// 死亡
				s.drawItem(g, x, y, Codes.TANK_DEAD);
				dead = true;
				break;
			}
			break;
		}
	}
}
