/*
 * Loads the game's sprite sheets once into static images and draws single cells from them. Most
 * draw methods add offsetX and offsetY to the position, clip to one cell, then draw the whole
 * sheet shifted so the wanted cell lands inside the clip; anchor 20 is TOP|LEFT. drawItem and
 * drawTankPart route a Codes id to a routine by its tens digit, and every caller reaches the
 * object through getInstance.
 */
package tank2004.engine;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
	/**
	 * Built by the static block below when the class loads, so getInstance takes no lock and
	 * creates nothing.
	 */
	private static SpriteSheet instance=null;

	private static Image tankImage;
	private static Image barrierImage;
	private static Image baseImage;
	private static Image shellImage;
	private static Image itemImage;
	private static Image boomImage;
	private static Image helpImage;
	
	public int offsetY; 
	public int offsetX; 
	
	public static SpriteSheet getInstance() {
		return instance;
	}
	static {
		instance=new SpriteSheet();
	}
	
	private SpriteSheet() {
		// Images load in order, and a failure leaves that image and every later one null.
		try{
			tankImage=Image.createImage("/tank2004/tank.png");
			barrierImage=Image.createImage("/tank2004/barrier.png");
			baseImage=Image.createImage("/tank2004/base.png");
			shellImage=Image.createImage("/tank2004/shell.png");
			itemImage=Image.createImage("/tank2004/wupin.png");
			boomImage=Image.createImage("/tank2004/boom.png");
			helpImage=Image.createImage("/tank2004/help.png");
		}catch(Exception e){
		}
		// Game coordinates become screen coordinates by adding (24,40) in the draw methods.
		offsetX=24;
		offsetY=40;
		try{
			InputStream in = this.getClass().getResourceAsStream("/tank2004/a.txt"); 
			DataInputStream dd = new DataInputStream(in);
			char cc;
			do{
				int read = dd.read();
				// 读到文件末尾时结束
				if(read == -1){
					break;
				}
				cc=(char) read;
				System.out.flush();
				System.out.println(cc);
				System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk");
				if(cc=='\n'){
					break;
				}
			}while(true);
			dd.close();
		}catch(Exception e){
		}
	}

	/**
	 * Only five images are cleared. itemImage and helpImage stay loaded, so drawHud, drawLife,
	 * drawPickup and drawHelp still have their images.
	 */
	public void releaseImages() {
		// The static images are assigned only in the constructor, which runs once, so these five
		// stay null after this call.
		tankImage=null;
		barrierImage=null;
		baseImage=null;
		shellImage=null;
		boomImage=null;
	}

	/**
	 * Routes by id/10: 0 tiles, 1 pickups, 5 heavy shell, 6 explosions. Groups 2, 3 and 4 draw
	 * nothing here, e.g. BULLET (40) or TANK_DEAD (33), while PICKUP_FREEZE (13) goes to
	 * drawPickup.
	 */
	public void drawItem(Graphics g,int x,int y,int id) {
		x+=offsetX;
		y+=offsetY;
		switch (id/10) {
		case 0:
			drawBarrier(g, x, y, id);
			break;
		case 1:
			drawPickup(g, x, y, id);
			break;
		case 4:
			break;
		case 5:// shell
			// With the sheet drawn 8 pixels left, the 4x4 clip shows the shell sheet's cell at x
			// 8.
			g.setClip(x,y,Codes.SIZE_4,Codes.SIZE_4);
			g.drawImage(shellImage,x-8,y,20);
			break;
		case 6:
			drawBoom(g,x,y,id);
			break;
		}
	}
	
	/**
	 * Routes by id/10: 2 enemy tanks, 3 player tanks, 4 bullets, 5 heavy bullets; groups 0 and 1
	 * draw nothing.
	 */
	public void drawTankPart(Graphics g,int x,int y,int id,int dir) {
		x+=offsetX;
		y+=offsetY;
		switch (id/10) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			drawEnemyTank(g, x, y, id, dir);
			break;
		case 3:
			drawPlayerTank(g, x, y, id, dir);
			break;
		case 4:
			drawBullet(g,x,y,id,dir);
			break;
		case 5:// shell
			drawHeavyBullet(g,x,y,id,dir);
			break;
		}
	}
	
	public void drawBoom(Graphics g,int x,int y,int id) {
		// Each frame is a 16x16 cell: BOOM_0 shows base.png's top-left cell and BOOM_1..4 step
		// across boom.png, e.g. BOOM_3 draws at x-48 so sheet columns 48..63 fill the clip.
		g.setClip(x,y,Codes.SIZE_16,Codes.SIZE_16);
		switch (id) {
		case Codes.BOOM_0:
			g.drawImage(baseImage,x,y,20);
			break;
		case Codes.BOOM_1:
			g.drawImage(boomImage,x-16,y,20);
			break;
		case Codes.BOOM_2:
			g.drawImage(boomImage,x-32,y,20);
			break;
		case Codes.BOOM_3:
			g.drawImage(boomImage,x-48,y,20);
			break;
		case Codes.BOOM_4:
			g.drawImage(boomImage,x-64,y,20);
			break;
		}
	}
	
	public void drawPickup(Graphics g, int x, int y, int id) {
		// Clip spans x-1 to x+8, which is exactly the 8x8 icon plus the 10-pixel frame drawn
		// below. Sheet columns are not in code order: PICKUP_LIFE is at 0, PICKUP_TWIN_SHOT at 16,
		// PICKUP_BOMB at 24.
		g.setClip(x - 1, y - 1, Codes.SIZE_12 - 2, Codes.SIZE_12 - 2);
		switch (id) {
		// 道具图像
		case Codes.PICKUP_BOMB:
			g.drawImage(itemImage, x - 24, y, 20);
			break;
		case Codes.PICKUP_LIFE:
			g.drawImage(itemImage, x, y, 20);
			break;
		case Codes.PICKUP_TWIN_SHOT:
			g.drawImage(itemImage, x - 16, y, 20);
			break;
		case Codes.PICKUP_FREEZE:
			g.drawImage(itemImage, x - 32, y, 20);
			break;
		case Codes.PICKUP_INVULNERABLE:
			g.drawImage(itemImage, x - 40, y, 20);
			break;
		}
		g.setColor(0xf1,0xea,0x3e);
		g.drawRect(x-1,y-1,10-1,10-1);
	}

	public void drawBarrier(Graphics g, int x, int y, int id) {
		// Sheet cells are not in id order: brick is at x 0, steel 4, grass 12, water 16;
		// TILE_EMPTY is a black fill with no image.
		g.setClip(x, y, Codes.SIZE_4, Codes.SIZE_4);
		switch (id) {
		// 砖图像
		case 0:// NONE
			g.setColor(0);
			g.fillRect(x,y,Codes.SIZE_4,Codes.SIZE_4);
			break;
		case 1:
			g.drawImage(barrierImage, x, y, 20);
			break;
		case 2:
			g.drawImage(barrierImage, x - 4, y, 20);
			break;
		case 3:
			g.drawImage(barrierImage, x - 16, y, 20);
			break;
		case 4:
			g.drawImage(barrierImage, x - 12, y, 20);
			break;
		}
	}

	public void drawEnemyTank(Graphics g, int x, int y, int type, int dir) {
		// Rows are 12 pixels apart by type (light 0, medium 12, heavy 24) and columns by direction
		// (0 at 36, 1 at 12, 2 at 0, 3 at 24); a direction outside 0..3 draws nothing.
		g.setClip(x, y, Codes.SIZE_12, Codes.SIZE_12);
		switch (type) {
		case Codes.ENEMY_LIGHT:
			switch (dir) {
			case 0:
				g.drawImage(tankImage, x - 36, y, 20);
				break;
			case 1:
				g.drawImage(tankImage, x - 12, y, 20);
				break;
			case 2:
				g.drawImage(tankImage, x - 0, y, 20);
				break;
			case 3:
				g.drawImage(tankImage, x - 24, y, 20);
			}
			break;
		case Codes.ENEMY_MEDIUM:
			switch (dir) {
			case 0:
				g.drawImage(tankImage, x - 36, y-12, 20);
				break;
			case 1:
				g.drawImage(tankImage, x - 12, y-12, 20);
				break;
			case 2:
				g.drawImage(tankImage, x - 0, y-12, 20);
				break;
			case 3:
				g.drawImage(tankImage, x - 24, y-12, 20);
			}
			break;
		case Codes.ENEMY_HEAVY:
			switch (dir) {
			case 0:
				g.drawImage(tankImage, x - 36, y-24, 20);
				break;
			case 1:
				g.drawImage(tankImage, x - 12, y-24, 20);
				break;
			case 2:
				g.drawImage(tankImage, x - 0, y-24, 20);
				break;
			case 3:
				g.drawImage(tankImage, x - 24, y-24, 20);
			}
			break;
		}
	}

	public void drawPlayerTank(Graphics g, int x, int y, int type, int dir) {
		// PLAYER uses row 36 with the enemy column order; PLAYER_SHIELDED (row 48) and PLAYER_HURT
		// (row 60) use column dir*12, e.g. hurt facing 2 draws the cell at (24,60).
		g.setClip(x, y, Codes.SIZE_12, Codes.SIZE_12);
		switch (type) {
		case Codes.PLAYER:
			switch (dir) {
			case 0:
				g.drawImage(tankImage, x - 36, y - 36, 20);
				break;
			case 1:
				g.drawImage(tankImage, x - 12, y - 36, 20);
				break;
			case 2:
				g.drawImage(tankImage, x - 0, y - 36, 20);
				break;
			case 3:
				g.drawImage(tankImage, x - 24, y - 36, 20);
			}
			break;
		case Codes.PLAYER_HURT:
			switch (dir) {
			case 0:
				g.drawImage(tankImage, x - 0, y - 60, 20);
				break;
			case 1:
				g.drawImage(tankImage, x - 12, y - 60, 20);
				break;
			case 2:
				g.drawImage(tankImage, x - 24, y - 60, 20);
				break;
			case 3:
				g.drawImage(tankImage, x - 36, y - 60, 20);
			}
			break;
		case Codes.PLAYER_SHIELDED:
			switch (dir) {
			case 0:
				g.drawImage(tankImage, x - 0, y - 48, 20);
				break;
			case 1:
				g.drawImage(tankImage, x - 12, y - 48, 20);
				break;
			case 2:
				g.drawImage(tankImage, x - 24, y - 48, 20);
				break;
			case 3:
				g.drawImage(tankImage, x - 36, y - 48, 20);
			}
			break;
		}
	}

	public void drawBullet(Graphics g, int x, int y, int type, int dir) {
		// Every branch draws shellImage at the clip origin, so all bullets show the sheet's
		// top-left 4x4 cell whatever their direction.
		g.setClip(x, y, Codes.SIZE_4, Codes.SIZE_4);
		if (type!=Codes.BULLET) {
			g.drawImage(shellImage, x, y, 20);
		}else {
			switch (dir) {
			case 0:
				g.drawImage(shellImage, x, y, 20);
				break;
			case 1:
				g.drawImage(shellImage, x, y, 20);
				break;
			case 2:
				g.drawImage(shellImage, x, y, 20);
				break;
			case 3:
				g.drawImage(shellImage, x, y, 20);
			}
		}
	}

	public void drawHeavyBullet(Graphics g, int x, int y, int type, int dir) {
		// Same as drawBullet: every heavy bullet, exploded or not, shows the top-left 4x4 shell
		// cell.
		g.setClip(x, y, Codes.SIZE_4, Codes.SIZE_4);
		if (type!=Codes.HEAVY_BULLET) {
			g.drawImage(shellImage, x, y, 20);
		}else {
			switch (dir) {
			case 0:
				g.drawImage(shellImage, x, y, 20);
				break;
			case 1:
				g.drawImage(shellImage, x, y, 20);
				break;
			case 2:
				g.drawImage(shellImage, x, y, 20);
				break;
			case 3:
				g.drawImage(shellImage, x, y, 20);
			}
		}
	}

	public void drawSmallBoom(Graphics g,int x,int y) {
		// Unlike the other methods this adds no offset and sets no clip, so it draws under
		// whatever clip is active.
		g.drawImage(boomImage, x - 5, y - 5, 20);
	}
	
	//状态显示
	public void drawHud(Graphics g) {
		// Two 8x8 clips (12-4): at (98,7) the sheet is placed at 90, showing its columns 8..15; at
		// (3,117) it shows columns 0..7.
		g.setClip(98+offsetX, 7+offsetY, Codes.SIZE_12
				- Codes.SIZE_4, Codes.SIZE_12 - Codes.SIZE_4);
		g.drawImage(itemImage, 90+offsetX, 7+offsetY, 20);
		g.setClip(3+offsetX, 117+offsetY, Codes.SIZE_12 - Codes.SIZE_4,
				Codes.SIZE_12 - Codes.SIZE_4);
		g.drawImage(itemImage, 3 + offsetX, 117+offsetY, 20);
	}

	//生命数
	public void drawLife(Graphics g) {
		// The clip at x 50 with the sheet at 18 shows item sheet columns 32..39.
		g.setClip(34 + 16+offsetX, 4 + 1+offsetY, Codes.SIZE_12
				- Codes.SIZE_4, Codes.SIZE_12 - Codes.SIZE_4);
		g.drawImage(itemImage, 10 + 8+offsetX, 4 + 1+offsetY, 20);
	}

	public void drawHelp(Graphics g, int x, int y, boolean one) {
		// Shifted 2 pixels up and left; one picks the first 16x16 cell of help.png, otherwise the
		// cell at x 16.
		x-=2;
		y-=2;
		x+=offsetX;
		y+=offsetY;
		g.setClip(x, y, 16 , 16);
		if(one){
			g.drawImage(helpImage, x, y, 20);
		}else{
			g.drawImage(helpImage, x-16, y, 20);
		}
	}

}
