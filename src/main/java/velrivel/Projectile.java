/*
 * Models one fired attack. The constructor reads the player's lastAction and altFrame to choose a
 * sprite sheet, direction and frame count, then fixes damage from a level table. Each tick, update
 * advances the animation and moves the shot. Kind 3 sinks while isBlocked reports true under it,
 * kind 2 bounces off some tiles, and kind 7 also shifts the shared game value unusedD. draw
 * applies scrollSpeed only while blitting, and right and bottom are recomputed after every move.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile {

	private GameCanvas game;
	
	
	
	private Image image;
	
	/**
	 * Rows are indexed by kind 0 to 7 and columns by that kind's level from
	 * soundManager.kindLevels, so a level must be 0 to 3; for example kind 2 at level 1 gives 35.
	 */
	private static int[][] powerTable= { {10,15,20,25} ,{20,25,30,35},{30,35,40,45} ,{1,2,3,8}, 
			{50,55,60,65} ,{60,65,70,75},{80,85,90,95} ,{1,2,3,8} };  
	
	
	/**
	 * Top-left corner before draw offsets; dividing by 30 gives the tile column or row that
	 * isBlocked expects.
	 */
	int posX;
	int posY;

	
	
	/**
	 * Width of one animation frame, which is the image width divided by frameCount.
	 */
	int width;
	int height;
	
	/**
	 * Cached far edges, refreshed at the end of the constructor and of update.
	 */
	int right;
	int bottom;
	
	int kind;
	int prevX;
	
	
	//damage is fixed at the time of firing.
	int damage;
	
	
	/**
	 * frame cycles from 0 to frameCount-1, and draw uses width*frame as the source x.
	 */
	private int frameCount;
	private int frame;
	
	private int offsetX,counter;
	
	/**
	 * For kind 2, isBlocked may flip this flag on wall tiles.
	 */
	boolean movingLeft;
	

	//constructor
	Projectile(GameCanvas game,int x,int y,boolean rightJump) {
		
		this.game = game;
		frameCount = 1;
		frame = 0;
		offsetX = 0;
		counter = 0;

		try {
		// altFrame picks the right-moving sprite for most kinds; kind 7 maps it to attack.png
		// rather than the _1 file.
		switch (game.gameScreen.player.lastAction) {
		
			case 0: {
				//rambo
				if (game.gameScreen.player.altFrame) {
					image = Image.createImage("/rambo/arrow1.png");
					movingLeft = false;
				} else {
					image = Image.createImage("/rambo/arrow.png");
					movingLeft = true;
					// A left-moving shot starts half a player frame to the left; this offset is
					// added to posX below.
					offsetX = -game.gameScreen.player.frameWidth/2;
				}
				
			}
			break;
			case 1: {
				//knight
				if (game.gameScreen.player.altFrame) {
					image = Image.createImage("/warrior/aerow_1.png");
					movingLeft = false;
				} else {
					image = Image.createImage("/warrior/aerow.png");
					movingLeft =  true;
					offsetX = -game.gameScreen.player.frameWidth/2;
				}
				
			}
			break;
			
			case 2: {
				//spiko
				if (game.gameScreen.player.altFrame) {
					movingLeft = false;
				} else {
					movingLeft =  true;
				}
				
				// The spike sheet holds three frames side by side, so width becomes one third of
				// the image width.
				frameCount = 3;
				image = Image.createImage("/spiko/power.png");				
				
			}
			break;
			
			case 3: {
				//bomb
				if (game.gameScreen.player.altFrame) {
					image = Image.createImage("/bomb/bomb_1.png");
					movingLeft = false;
					// This centres the right-facing bomb on x by shifting it half a frame left;
					// width is recomputed after the switch.
					width = image.getWidth() / 2;
					x -= width/2;
				} else {
					image = Image.createImage("/bomb/bomb.png");
					movingLeft =  true;
				}
				frameCount = 2;
				
			}
			break;
			
			case 4: {
				//wiz
				if (game.gameScreen.player.altFrame) {
					image = Image.createImage("/ghost/power_1.png");
					movingLeft = false;
				} else {
					image = Image.createImage("/ghost/power.png");
					movingLeft = true;
				}
				
				
			}
			break;
			
			case 5: {
				//dino
				if (game.gameScreen.player.altFrame) {
					image = Image.createImage("/Dino/power_1.png");
					movingLeft = false;
				} else {
					image = Image.createImage("/Dino/power.png");
					movingLeft = true;
					offsetX = -game.gameScreen.player.frameWidth/2;
				}
				
				frameCount = 3;
				
			}
			break;
			
			case 6: {
				
				//alien
				if ( game.soundManager.kindLevels[6] < 3 ) {
					if (game.gameScreen.player.altFrame) {
						image = Image.createImage("/Alien/power_1.png");
						movingLeft = false;
					} else {
						image = Image.createImage("/Alien/power.png");
						movingLeft = true;
					}
				}
				else
				{
					if (rightJump) {
						image = Image.createImage("/Alien/power_1.png");
						movingLeft = false;
					} else {
						image = Image.createImage("/Alien/power.png");
						movingLeft = true;
					}
				}
				
			}
			break;
					
			case 7: {
				
				//speedo
				if (game.gameScreen.player.altFrame) {
	 				image = Image.createImage("/speedo/attack.png");
					movingLeft = false;
				} else {
					image = Image.createImage("/speedo/attack_1.png");
					movingLeft = true;
				}
				
				frameCount = 2;
				
			}
			break;
			
			default:
				break;
		}} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		posX = x + offsetX;
		posY = y;
		
		
		
		//cache power level
		kind = game.gameScreen.player.lastAction;

		// For example, kind 0 at level 2 gives damage 20.
		damage = powerTable[kind][game.soundManager.kindLevels[kind]];
		
		
		height = image.getHeight();

		width = image.getWidth()  / frameCount;
		
		
		right = posX + width;
		bottom = posY + height;
		
					
	}
	
	/**
	 * Takes tile coordinates and returns false off the map. A true result lets update sink kinds 2
	 * and 3 by 5 pixels.
	 */
	private boolean isBlocked(int posx,int posy)
	{
		
		if ( posy < 0 || posy >= game.gameScreen.rows ||
				posx < 0 || posx >= game.gameScreen.columns ) 
			return false;
		
		switch (LevelMap.tiles[game.gameScreen.levelIndex][posy][posx])
		{
			case 0:
			case 8:
			case 13:
			case 14:
			case 15:
			case 16:
			case 20:
			case 21:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 35:
			case 41:
			case 42:
			case 43:
				return true;
			case 1:
			case 2:
			case 3:
			case 22:
			case 23:
			case 36:
			case 37:
			case 38:
				// A spike turns on these tiles; if it was heading right, posX is first pulled back
				// 15 pixels.
				if ( kind == 2 )
				{
					if ( !movingLeft) 
					{ posX -=15; } 
					movingLeft = !movingLeft ;
				}
				return false;
				
			case 4:
			case 5:
			case 6:
			case 7:
				
			case 9:
			case 10:
			case 11:
			case 12:
				
				case 17:
				case 18:
				case 19:
				
				case 34:
				case 39:
				case 40:
					// bottom/30*30 is the top of the tile row holding bottom. For bottom 67 the
					// test is 67 > 65, so the result is true, but kind 2 never gets true here.
					if ( bottom > (bottom)/30 * 30 + 5)
					{
						if ( kind == 2) {
							return false;
						}
						
						return true;						
						
					}
					
				return false;
			default:
				return false;
		}
	}
	
	final void draw(Graphics gc) 
	{
		// The scroll shift is undone right after drawing, so the stored position is unchanged.
		posY += game.scrollSpeed;
		game.drawClipped(gc, posX +game.unusedD, posY+game.unusedE, image , width*frame , 0, width, height);
		posY -= game.scrollSpeed;
		
		
	}
	
	
	final void update() {	
		
		++frame;
		
		prevX = posX;
		// unusedD is recorded before kind 7 may change it below.
		game.gameScreen.player.prevOffset = game.unusedD;
		
		if ( frame >= frameCount )
		{
			frame = 0;
		}
			
						
		// A bomb never moves sideways; it only sinks under the centre of its bottom edge.
		if ( kind == 3 ) {
			
			if ( isBlocked((posX + width/2)/30, bottom/30 )) {
				posY += 5;
			}
		}
		else if ( kind == 7 ) {
			
			
			//speedo
			if ( movingLeft ) 
			{
				{
					// Moving left with a negative offset, up to 15 goes back into unusedD, clamped
					// at 0; posX moves 15 either way.
					if ( game.unusedD < 0 ) {
						game.unusedD += 15;
						if ( game.unusedD > 0 ) 
							game.unusedD = 0;
						posX -= 15;
					}
					else
					{
						posX -= 15;
					}
				}
			} else {
		
				{
					// Past mid-canvas, unusedD absorbs 17.5 while its magnitude stays within
					// unusedF, and is clamped at -unusedF.
					if ( posX + width/2 > game.canvasWidth/2 ) {
						if ( Math.abs(game.unusedD) + 17.5 < game.unusedF ) {
							
							game.unusedD -= 17.5;
							if ( Math.abs(game.unusedD) > game.unusedF ) 
								game.unusedD = -game.unusedF;
							posX += 17.5;
						}
						else {
							posX += 17.5;
						}
					}
					else {
						posX += 17.5;
					}
				}
			}
			
		}
		else {
			if ( kind == 2 ) {
				//spiko
				if ( movingLeft ) 
				{
					// Compound assignment truncates toward zero, so posX 100 becomes 82 here (an
					// 18-pixel move) but 117 when moving right.
					posX -= 17.5;	
					// The check uses the leading edge: the left edge when moving left, posX+width
					// when moving right.
					if ( isBlocked(posX/30 , bottom/30 )) {
						posY += 5;
					}
				} 
				else
				{
					posX += 17.5;
					if ( isBlocked((posX + width)/30 , bottom/30 )) {
						posY += 5;
					}
				}
			}
			else {
				if ( movingLeft ) 
					posX -= 17.5;
				else 
					posX += 17.5;
			}
		}
		
		
		right = posX + width;
		bottom = posY + height;
		
	}
	
	
	

}
