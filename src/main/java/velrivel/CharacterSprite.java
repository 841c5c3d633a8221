/*
 * Controls one playable character with several selectable kinds. It loads each kind's image strip
 * for the current movement state, animates it, moves the character or the horizontal map scroll,
 * and checks the tile under its feet. setState records the previous state and calls loadFrames. On
 * each tick update advances the animation, saves position and scroll, moves by state, and then
 * reads TileMap at getRow/getColumn to undo the move, land or start a fall. paint draws the
 * result. It shares scrollOffset, scrollY, the firing and fire-key flags and the hit counters with
 * the GameCanvas and its playScreen.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * x and y are screen pixels and tiles are 16 px square; map columns add Math.abs(scrollOffset) to
 * x, and scrollOffset stays between -extraWidth and 0 in the slide methods.
 */
public final class CharacterSprite
{
	/**
	 * Selects the image set in loadFrames (0 to 7); kind 3 also draws an overlay and kind 4 has no
	 * attack frames.
	 */
	int kind;
	/**
	 * Movement state: 0 stands, 1 to 3 rise (straight, right, left), 4 to 6 fall the same way, 7
	 * walks left, 8 walks right; 9 only selects attack frames and is never stored here.
	 */
	int state;
	/**
	 * Draws the current frame with y shifted by the vertical scroll, then shifts it back so the
	 * stored y never includes scrollY.
	 */
	final void paint(Graphics graphics)
	{
			// moves character with map
		this.y += game.scrollY;
		// sprite is null when an image failed to load or the kind's switch had no case for the
		// state, and then nothing is drawn.
		if(sprite != null) {
			// frameWidth * frameIndex is the left offset of one frame in the horizontal strip; for
			// example, frameWidth 24 and frameIndex 2 start at 48.
			game.drawImageClipped(graphics, this.x, this.y + game.spriteOffsetY, sprite, this.frameWidth * this.frameIndex, 0, this.frameWidth, this.frameHeight);
				// bomb overlay
			if(this.kind == 3)
			   		game.drawImageClipped(graphics, this.x + 1, (this.y + this.game.spriteOffsetY) - 7, overlay, (overlay.getWidth() / 2) * this.overlayFrame, 0, overlay.getWidth() / 2, overlay.getHeight());
		}
		this.y -= game.scrollY;
	}
	
	final void setState(int gameState)
	{
		// prevState is overwritten even when 9 is passed, although state itself keeps its old
		// value then.
		this.prevState = state;
		if(gameState != 9)
			state = gameState;
		// While a shot is pending, every state change shows attack frames (9) instead of the
		// requested ones, except for kind 4.
		if (!game.playScreen.firing) {
		   	loadFrames(gameState);
		} else {
				// the ghost has no attack frames
			if(this.kind == 4) {
			   	loadFrames(gameState);
			} else {
				loadFrames(9);
			}
		}
	}
	
	/**
	 * Loads the image for gameState and the given kind, sets frameCount and resets frameIndex,
	 * then derives the frame size from the image. When it stands, it also rests the sprite on
	 * tileRow.
	 */
	final void loadFrames(int gameState)
	{
		// Cleared first so that a state with no case for this kind leaves no image; frameWidth and
		// frameHeight then keep their old values.
		sprite = null;
		try {
			switch (kind) {
			   	case 0:
			   		switch (gameState) {
			   		 	case 8:
			   			 	sprite = Image.createImage("/rambo/walk1.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 7:
			   			 	sprite = Image.createImage("/rambo/walk.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 2:
			   		 	case 5:
			   			 	sprite = Image.createImage("/rambo/jump1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 3:
			   		 	case 6:
			   		 		sprite = Image.createImage("/rambo/jump.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 1:
			   		 	case 4:
			   			 	// altFrame picks between the two images of a pair; the same flag also
			   			 	// steers getColumn.
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/rambo/jump1.png");
			   			 	else
			   				 	sprite = Image.createImage("/rambo/jump.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 0:
			   		 		if(altFrame) {
			   		 			sprite = Image.createImage("/rambo/stand1.png");
			   		 		} else {
			   		 			sprite = Image.createImage("/rambo/stand.png");
			   		 		} 
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 9:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/rambo/attack1.png");
			   			 	else
			   				 	sprite = Image.createImage("/rambo/attack.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		}
			   		break;
			   	case 1:
			   		switch (gameState) {
			   		 	case 8:
			   			 	sprite = Image.createImage("/warrior/walk_1.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 7:
			   			 	sprite = Image.createImage("/warrior/walk.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 2:
			   		 	case 5:
			   			 	sprite = Image.createImage("/warrior/jump_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 3:
			   		 	case 6:
			   		 		sprite = Image.createImage("/warrior/jump.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 1:
			   		 	case 4:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/warrior/jump_1.png");
			   			 	else
			   				 	sprite = Image.createImage("/warrior/jump.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 0:
			   		 		if(altFrame) {
			   		 			sprite = Image.createImage("/warrior/stand_1.png");
			   		 		} else {
			   		 			sprite = Image.createImage("/warrior/stand.png");
			   		 		} 
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 9:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/warrior/attack_1.png");
			   			 	else
			   				 	sprite = Image.createImage("/warrior/attack.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		}
			   		break;
			   	case 2:
			   		switch (gameState) {
			   		 	// Kind 2 uses one three-frame strip for every state other than 0 and 9.
			   		 	default:
			   			 	sprite = Image.createImage("/spiko/walk.png");
			   			 	frameCount = 3;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 0:
			   			 	sprite = Image.createImage("/spiko/stand.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 9:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/spiko/attack.png");
			   			 	else
			   				 	sprite = Image.createImage("/spiko/attack_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		}
			   		break;
			   	case 3:
			   		switch (gameState) {
			   		 	// Kind 3 also reloads the overlay and resets overlayFrame, except in state
			   		 	// 9, which keeps whichever overlay was loaded last.
			   		 	case 8:
			   			 	sprite = Image.createImage("/bomb/walk.png");
			   			 	overlay = Image.createImage("/bomb/bomb_1.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		 	case 7:
			   			 	sprite = Image.createImage("/bomb/walk_1.png");
			   			 	overlay = Image.createImage("/bomb/bomb.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		 	case 2:
			   		 	case 5:
			   			 	sprite = Image.createImage("/bomb/jump.png");
			   			 	overlay = Image.createImage("/bomb/bomb_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		 	case 3:
			   		 	case 6:
			   		 		sprite = Image.createImage("/bomb/jump_1.png");
			   		 		overlay = Image.createImage("/bomb/bomb.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		 	case 1:
			   		 	case 4:
			   			 	if(altFrame) {
			   				 	sprite = Image.createImage("/bomb/jump.png");
			   				 	overlay = Image.createImage("/bomb/bomb_1.png");
			   			 	} else {
			   			 		sprite = Image.createImage("/bomb/jump_1.png");
			   			 		overlay = Image.createImage("/bomb/bomb.png");
			   			 	}
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		 	case 0:
			   		 		if(altFrame) {
			   		 			sprite = Image.createImage("/bomb/stand.png");
			   		 			overlay = Image.createImage("/bomb/bomb_1.png");
			   		 		} else {
			   		 			sprite = Image.createImage("/bomb/stand_1.png");
			   		 			overlay = Image.createImage("/bomb/bomb.png");
			   		 		} 
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		 	case 9:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/bomb/stand.png");
			   			 	else
			   				 	sprite = Image.createImage("/bomb/stand_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	overlayFrame = 0;
			   			 	break;
			   		}
			   		break;
			   	// No attack case: setState never asks kind 4 for state 9, and chooseCharacter
			   	// passes state, which never holds 9.
			   	case 4:
			   		// All ghost states use four-frame walk strips; only the image chosen differs.
			   		switch (gameState) {
			   		 	case 8:
			   		 	case 5:
			   		 	case 2:
			   			 	sprite = Image.createImage("/ghost/walk_1.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 7:
			   		 	case 6:
			   		 	case 3:
			   			 	sprite = Image.createImage("/ghost/walk.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 1:
			   		 	case 4:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/ghost/walk_1.png");
			   			 	else
			   				 	sprite = Image.createImage("/ghost/walk.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 0:
			   		 		if(altFrame)
			   		 			sprite = Image.createImage("/ghost/walk_1.png");
			   		 		else
			   		 			sprite = Image.createImage("/ghost/walk.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		}
			   		break;
			   	case 5:
			   		switch (gameState) {
			   		 	case 8:
			   			 	sprite = Image.createImage("/Dino/walk.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 7:
			   			 	sprite = Image.createImage("/Dino/walk_1.png");
			   			 	frameCount = 4;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 2:
			   		 	case 5:
			   			 	sprite = Image.createImage("/Dino/jump.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 3:
			   		 	case 6:
			   		 		sprite = Image.createImage("/Dino/jump_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 1:
			   		 	case 4:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/Dino/jump.png");
			   			 	else
			   				 	sprite = Image.createImage("/Dino/jump_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		 	case 0:
			   		 		if(altFrame) {
			   		 			sprite = Image.createImage("/Dino/stand.png");
			   		 		} else
			   		 			sprite = Image.createImage("/Dino/stand_1.png"); 
							frameCount = 1;
							frameIndex = 0;
			   			 	break;
			   		 	case 9:
			   			 	if(altFrame)
			   				 	sprite = Image.createImage("/Dino/attack.png");
			   			 	else
			   				 	sprite = Image.createImage("/Dino/attack_1.png");
			   			 	frameCount = 1;
			   			 	frameIndex = 0;
			   			 	break;
			   		}
			   		break;
			    case 7:
			    	switch (gameState) {
			    		case 8:
			    			sprite = Image.createImage("/speedo/walk.png");
			    			frameCount = 4;
			    			frameIndex = 0;
			    			break;
			    		case 7:
			    			sprite = Image.createImage("/speedo/walk_1.png");
			    			frameCount = 4;
			    			frameIndex = 0;
			    			break;
			    		case 2:
			    		case 5:
			    			sprite = Image.createImage("/speedo/jump.png");
			    			frameCount = 1;
			    			frameIndex = 0;
			    			break;
			    		case 3:
			    		case 6:
			    			sprite = Image.createImage("/speedo/jump_1.png");
			    			frameCount = 1;
			    			frameIndex = 0;
			    			break;
			    		case 1:
			    		case 4:
			    			if (altFrame) 
			    				sprite = Image.createImage("/speedo/jump.png");
			    			else 
			    				sprite = Image.createImage("/speedo/jump_1.png");
			    			frameCount = 1;
			    			frameIndex = 0;
			    			break;
			    		case 0:
			    		// Kind 7 shows its standing images for attack frames as well.
			    		case 9:
			    			if (altFrame) 
			    				sprite = Image.createImage("/speedo/stand.png");
			    			else 
			    				sprite = Image.createImage("/speedo/stand_1.png");
			    				frameCount = 1;
			    				frameIndex = 0;
			    				break;
			    	}
			    	break;
			   	case 6:
			   		// While levels[6] is below 3 the first table is used, and its break leaves the
			   		// kind switch; from 3 up the second table applies, where states 0 and 9 share
			   		// one image.
			   		if(game.saveData.levels[6] < 3) {
					   	switch (gameState) {
					   		case 8:
					   			sprite = Image.createImage("/Alien/walk_1.png");
					   			frameCount = 4;
					   			frameIndex = 0;
					   			break;
					   		case 7:
					   			sprite = Image.createImage("/Alien/walk.png");
					   			frameCount = 4;
					   			frameIndex = 0;
					   			break;
					   		case 2:
					   		case 5:
					   			sprite = Image.createImage("/Alien/jump_1.png");
					   			frameCount = 1;
					   			frameIndex = 0;
					   			break;
					   		case 3:
					   		case 6:
					   			sprite = Image.createImage("/Alien/jump.png");
					   			frameCount = 1;
					   			frameIndex = 0;
					   			break;
					   		case 1:
					   		case 4:
					   	    	if(altFrame) 
					   				sprite = Image.createImage("/Alien/jump_1.png");
					   			else 
					   			    sprite = Image.createImage("/Alien/jump.png");
					   			frameCount = 1;
					   			frameIndex = 0;
					   			break;
					   		case 0:
					   			if(altFrame) {
					   				sprite = Image.createImage("/Alien/standing_1.png");
					   			} else {
					   				sprite = Image.createImage("/Alien/standing.png");
					   			} 
					   			frameCount = 1;
					   			frameIndex = 0;
					   			break;
					   		case 9:
					   			if(altFrame) 
					   				sprite = Image.createImage("/Alien/standing_1.png");
					   			else 
					   				sprite = Image.createImage("/Alien/standing.png");
					   			frameCount = 1;
					   			frameIndex = 0;
					   			break;
					   	   }
			   			break;
				   	}
			   	switch (gameState)
			   	{
			   		case 8:
			   			sprite = Image.createImage("/Alien/walk_1.png");
			   			frameCount = 4;
			   			frameIndex = 0;
			   			break;
			   		case 7:
			   			sprite = Image.createImage("/Alien/walk.png");
			   			frameCount = 4;
			   			frameIndex = 0;
			   			break;
			   		case 2:
			   		case 5:
			   			sprite = Image.createImage("/Alien/jump_1.png");
			   			frameCount = 1;
			   			frameIndex = 0;
			   			break;
			   		case 3:
			   		case 6:
			   			sprite = Image.createImage("/Alien/jump.png");
			   			frameCount = 1;
			   			frameIndex = 0;
			   			break;
			   		case 1:
			   		case 4:
			   			if(altFrame) 
			   				sprite = Image.createImage("/Alien/jump_1.png");
			   			else 
			   				sprite = Image.createImage("/Alien/jump.png");
			   			frameCount = 1;
			   			frameIndex = 0;
			   			break;
			   		case 0:
			   			sprite = Image.createImage("/Alien/2_attacl.png");
			   			frameCount = 1;
			   			frameIndex = 0;
			   			break;
			   		case 9:
			   			sprite = Image.createImage("/Alien/2_attacl.png");
			   			frameCount = 1;
			   			frameIndex = 0;
			   			break;
			   	}
			}
		} catch(IOException e) {
			   		// On a load failure sprite stays null, so the size update below is skipped.
			   		e.printStackTrace();
		}
		if(sprite != null) {
			// A strip 96 px wide with frameCount 4 gives frameWidth 24.
			this.frameWidth = sprite.getWidth() / frameCount;
		   	this.frameHeight = sprite.getHeight();
		   	// Puts the feet on the top edge of tileRow: tileRow 10 with frameHeight 30 gives y =
		   	// 160 - 30 = 130. Attack frames skip this, so a landing while firing keeps its y.
		   	if(!game.playScreen.firing && gameState == 0)
		   		this.y = (this.tileRow << 4) - this.frameHeight;
		}
	}
	
	/**
	 * Chooses the map column used for collision and caches it in tileColumn. Left-moving states or
	 * altFrame false test the left or middle of the sprite. Otherwise the right edge is tested
	 * near the right margin, or on level 2 when the right edge touches tiles 36 to 38. The middle
	 * is the usual case.
	 */
	private int getColumn()
	{
		if((this.state == 7 || this.state == 3 || this.state == 6) || !altFrame) {
			// Near the left margin the column comes from screen x alone, so it is 0 or 1 whatever
			// the scroll.
			if(this.x <= 16)
				tileColumn = this.x / 16;
			else {
				try {
					// The row and column bounds are tested before TileMap is read. Any exception
					// leaves tileColumn at its previous value. Middle example: scrollOffset -32, x
					// 100, frameWidth 24 gives (32 + 100 + 12) / 16 = 9.
					if (getRow() < this.game.playScreen.rows && this.rightEdge / 16 < this.game.playScreen.columns &&
							(TileMap.tiles[this.game.playScreen.levelIndex][this.getRow()][this.rightEdge / 16] == 36 || 
							TileMap.tiles[this.game.playScreen.levelIndex][this.getRow()][this.rightEdge / 16] == 37 || 
							TileMap.tiles[this.game.playScreen.levelIndex][this.getRow()][this.rightEdge / 16] == 38))
						tileColumn = (Math.abs(this.game.scrollOffset) + this.x) / 16;
		   			else
		   				tileColumn = (Math.abs(this.game.scrollOffset) + this.x + this.frameWidth / 2) / 16;
				} catch(Exception e) {        	
				}
			}
		} 
		else if((this.state == 8 || this.state == 2 || this.state == 5) || altFrame) {
			// Within 16 px of the right screen edge, the right edge's map column is used directly.
			if(this.x + this.frameWidth >= game.screenWidth - 16) {
		    	tileColumn = this.rightEdge / 16;
		    } else if(this.game.playScreen.levelIndex == 2 && getRow() < this.game.playScreen.rows && this.rightEdge / 16 < this.game.playScreen.columns) {
		    	if(TileMap.tiles[this.game.playScreen.levelIndex][this.getRow()][this.rightEdge / 16] == 36 || 
		    			TileMap.tiles[this.game.playScreen.levelIndex][this.getRow()][this.rightEdge / 16] == 37 || 
		    			TileMap.tiles[this.game.playScreen.levelIndex][this.getRow()][this.rightEdge / 16] == 38) 
		    		tileColumn = this.rightEdge / 16;
		    	else 
		    		tileColumn = (Math.abs(this.game.scrollOffset) + this.x + this.frameWidth / 2) / 16;
		    } else 
		    	tileColumn = (Math.abs(this.game.scrollOffset) + this.x + this.frameWidth / 2) / 16;
		   } else {
		   	tileColumn = (Math.abs(this.game.scrollOffset) + this.x + this.frameWidth / 2) / 16;
		   }
		return tileColumn;
	}
	
	/**
	 * Also stores the row in the field tileRow, which loadFrames reads when it rests the sprite
	 * and the landing test reads too.
	 */
	private int getRow()
	{
		// After loadFrames rests the sprite, bottomEdge is an exact multiple of 16, so this is the
		// row just below the feet.
		tileRow = this.bottomEdge / 16;
		return tileRow;
	}
	
	/**
	 * Runs once per tick. It advances the animation, moves by state and resolves the move against
	 * the tile at the feet. It raises the hit flags when the feet drop below the last map row.
	 */
	final void update()
	{
		// While the fire key is down, finishing one pass through the frames sets firing.
		if(game.playScreen.fireKeyDown) {
			// Frames change on every third call, for both the fire and the normal path.
			this.animTick++;
			if(this.animTick >= 3) {
				this.animTick = 0;
				if (frameIndex < (frameCount - 1)) 
					frameIndex++;
		    	else  {
		    		frameIndex = 0;
		    		// Wrapping the strip while the fire key is held marks the shot; setState then
		    		// swaps in attack frames for most kinds.
		    		game.playScreen.firing = true;
		    	}
		    	// overlayFrame alternates 0 and 1 at the same pace as the main frames.
		    	overlayFrame++;
		    	if(overlayFrame >= 2) 
		    		overlayFrame = 0;
		    }
		} else {
			this.animTick++;
			if(this.animTick >= 3) {
				this.animTick = 0;
				if (frameIndex < (frameCount - 1)) 
					frameIndex++;
		    	else 
		    		frameIndex = 0;
			    overlayFrame++;
			    if(overlayFrame >= 2)
			    	overlayFrame = 0;
		    }
		}
		// This snapshot is taken before any movement, so the collision code can put x, y and
		// scroll back to where this tick began.
		this.savedX = this.x;
		this.savedY = this.y;
		this.savedScroll = this.game.scrollOffset;
		  
		// Rising adds 3 per tick and this is tested before the move. After 11 rising moves (33 px)
		// the next tick turns 1, 2 and 3 into the matching fall 4, 5 and 6. The counter resets at
		// 32 whatever the state.
		if(moveCounter >= 32) {
			if(this.state == 1) {
			   	this.setState(4);
			} else if(this.state == 3) {
				this.setState(6);
			} else if(this.state == 2) {
			   	this.setState(5);
			}
			moveCounter = 0;
		}

		// Each state moves 3 px per tick vertically, horizontally or both; the horizontal part
		// goes through slideLeft or slideRight, which may scroll the map instead of moving x.
		switch(this.state) 
		{
			case 1:
				moveCounter += 3;
				this.y -= 3;
				break;
			case 2:
			case 5:
				if(this.state == 5) {
					this.y += 3;
					this.slideRight();
				} else {
					this.moveCounter += 3;
					this.y -= 3;
					this.slideRight();
				}
			    break;
			case 3:
			case 6:
				if(this.state == 6)
					this.y += 3;
				else {
					moveCounter += 3;
					this.y -= 3;
				}
				this.slideLeft();
				break;
			case 7:
				this.slideLeft();
				break;
			case 8:
				this.slideRight();
				break;
			case 4:
				this.y += 3;
				// A straight fall keeps drifting only when the state before it was walk 7 or 8, as
				// after walking off an edge.
				if(this.prevState == 8) // prev was walk right
					this.slideRight();
				else if(this.prevState == 7) // prev was walk left
					this.slideLeft();
				break;
			default:
				break;
		}
		// rightEdge is in map pixels because it adds the scroll magnitude, while bottomEdge is in
		// screen pixels like y.
		this.rightEdge = Math.abs(this.game.scrollOffset) + this.x + this.frameWidth;
		this.bottomEdge = this.y + this.frameHeight;
		switch(this.state) {
			case 1:
			case 2:
			case 3:
			{
				int tileCol = getColumn();
			    int tileRow = getRow();
			    boolean canMove = false;
			    // Solid tiles, and any value in neither list, restore x and scroll but not y, so
			    // the rise still goes on vertically.
			    switch(TileMap.tiles[this.game.playScreen.levelIndex][tileRow][tileCol]) {
			    	case 1:
			    	case 2:
			    	case 3:
			    	case 7:
			    	case 8:
			    	case 22:
			    	case 23:
			    	case 36:
			    	case 37:
			    	case 38:
			    		break;

			    	case 0:
			    	case 4:
			    	case 5:
			    	case 6:
			    	case 9:
			    	case 10:
			    	case 11:
			    	case 12:
			    	case 13:
			    	case 14:
			    	case 15:
			    	case 16:
			    	case 17:
			    	case 18:
			    	case 19:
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
			    	case 34:
			    	case 35:
			    	case 39:
			    	case 40:
			    	case 41:
			    	case 42:
			    	case 43:
			    		canMove = true;
			            break;
			    }
				// if character cannot move then restore its x and scroll values before the move
			    if(!canMove) {
			    	this.x = this.savedX;
			    	this.game.scrollOffset = this.savedScroll;
			    }
			    break;
			}
			case 4:
			case 5:
			case 6:
			{
				int tileCol = getColumn();
				int tileRow = getRow();
				boolean canMove = false;
				
				// A row or column outside the map leaves canMove false and takes the blocked path.
				if(tileRow < this.game.playScreen.rows && tileCol < this.game.playScreen.columns) {
					switch(TileMap.tiles[this.game.playScreen.levelIndex][tileRow][tileCol]) {
				    	case 1:
				    	case 2:
				    	case 3:
				    	case 22:
				    	case 23:
				    	case 36:
				    	case 37:
				    	case 38:
				    		canMove = false;
				    		break;

				    	case 9:
				    	case 4:
				    	case 5:
				    	case 6:
				    	case 7:
				    	case 8:
				    	case 39:
				    	case 40:
				    	case 12:
				    	case 11:
				    	case 10:
				    	case 19:
				    	case 18:
				    	case 17:
				    	case 34:
				    		// The field tileRow here was just set by getRow() from bottomEdge, so
				    		// (tileRow << 4) is the top of the row holding the feet. Feet more
				    		// than 3 px into that row always land, whatever the kind; within
				    		// those 3 px tiles 7 and 8 land but still undo the sideways step.
				    		// Example: bottomEdge 165 gives row 10, top 160, and 165 > 163 lands.
				    		if (this.bottomEdge > ((this.tileRow << 4) + 3))
				    			if (this.kind == 3) {
				    				this.setState(0);
				    				canMove = true;
				    			} else {
				    				this.setState(0);
				    				canMove = true;
				    			} else {
				    				this.setState(0);
				    				if (TileMap.tiles[this.game.playScreen.levelIndex][tileRow][tileCol] != 7 && TileMap.tiles[this.game.playScreen.levelIndex][tileRow][tileCol] != 8)
				    					canMove = true;
				    			}
				    		break;
				    	case 0:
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
				    		canMove = true;
				            break;

				    	default:
				    		canMove = false;
				    }
				}
				// if character cannot move then restore its x and scroll values before the move
			    if(!canMove) {
			    	// y is not restored, so the fall goes on. This path also runs when tile 7 or 8
			    	// is reached within the top 3 px; setState(4) below then replaces the state 0
			    	// just set.
			    	this.x = this.savedX;
			    	this.game.scrollOffset = this.savedScroll;
			    	// A fall to the left that is blocked pushes the character right by half a
			    	// frame, for example 12 px for frameWidth 24, through the scroll first and
			    	// then through x with the same right clamp as slideRight.
			    	if(this.state == 6) {
			    		if(this.x + this.frameWidth / 2 > game.screenWidth / 2) {
			    			if(Math.abs(game.scrollOffset) < game.extraWidth) {
			    				game.scrollOffset -= this.frameWidth / 2;
			    				if(Math.abs(game.scrollOffset) > game.extraWidth) {
			    					game.scrollOffset = -game.extraWidth;
			    				}
			    			} else {
			    				this.x += this.frameWidth / 2;
			    				if(this.x + this.frameWidth >= game.screenWidth - 16) {
			    					this.x = (game.screenWidth - 16) - this.frameWidth - 1;
			    				}
			    			}
			    		} else 
			    			this.x += this.frameWidth / 2;
			    	} else if(this.state == 5) {
			    		// A fall to the right that is blocked pushes the character left by half a
			    		// frame, undoing scroll first and then moving x, which is never less than
			    		// 16.
			    		if(game.scrollOffset < 0) {
			    			game.scrollOffset += this.frameWidth / 2;
			    			if(game.scrollOffset > 0) {
			    				game.scrollOffset = 0;
			    			}
			    		} else {
			    			this.x -= this.frameWidth / 2;
			    			if(this.x < 16) {
			    				this.x = 16;
			    			}
			    		}
				    }
			    	// prevState becomes 5 or 6 here, neither of which state 4 drifts for, so the
			    	// rest of the fall is straight down.
			    	this.setState(4);
			    } 
			    break;
		    }
			case 7:
			case 8:
			{
				int tileCol = getColumn();
				int tileRow = getRow();
				boolean canMove = false;
				// Walking tests the row just below the feet: ground tiles keep the walk going,
				// open tiles start a fall, and solid tiles undo the whole step.
				switch(TileMap.tiles[this.game.playScreen.levelIndex][tileRow][tileCol]) {
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 22:
				case 23:
				case 36:
				case 37:
				case 38:
					 canMove = false;
				     break;

				case 0:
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
					canMove = true;
					// Walking off ground starts a fall; prevState becomes 7 or 8, so state 4 keeps
					// drifting the same way.
					this.setState(4);
				break;

				case 4:
				case 5:
				case 6:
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
					canMove = true;
				break;
				}
				// if character cannot move then restore its x and scroll values before the move
			    if(!canMove) {
			    	// Unlike the other groups, walking also restores y.
			    	this.x = this.savedX;
			        this.y = this.savedY;
			        this.game.scrollOffset = this.savedScroll;
			    }
			    break;
			}
		}
		// Feet below the last row set playerHit and add to hitCount on every update while they
		// stay there.
		if(this.bottomEdge / 16 > (this.game.playScreen.rows - 1)) {
			this.game.playScreen.playerHit = true;
			this.game.playScreen.hitCount++;
		}    
	}    
	
	/**
	 * Moves left 3 px. Scroll is unwound toward 0 first, and only then does the sprite move, no
	 * further left than x 16. Nothing moves unless vineCollectable is set.
	 */
	final void slideLeft()
	{
		if(!this.game.playScreen.vineCollectable)
			return;
		if(this.game.scrollOffset < 0) {
			this.game.scrollOffset += 3;
			if(this.game.scrollOffset > 0)
				this.game.scrollOffset = 0;
		} else {
			this.x -= 3;
			if(this.x < 16)
				this.x = 16;
		}
    }    
	
	/**
	 * Moves right 3 px, using the same vineCollectable gate as slideLeft.
	 */
	final void slideRight()
	{
		if(!this.game.playScreen.vineCollectable)
			return;
		// Past mid-screen the map scrolls until its magnitude reaches extraWidth, then the
		// sprite itself moves. Example: screenWidth 240 and frameWidth 24 keep x at most 199.
		if((this.x + this.frameWidth / 2) > game.screenWidth / 2) {
			if(Math.abs(this.game.scrollOffset) < game.extraWidth) {
				this.game.scrollOffset -= 3;
				if(Math.abs(this.game.scrollOffset) > game.extraWidth)
					this.game.scrollOffset = -game.extraWidth;
			} else {
				this.x += 3;
				if(this.x + this.frameWidth >= game.screenWidth - 16)
					this.x = (game.screenWidth - 16) - this.frameWidth - 1;
			}
		} else {
			// At or left of mid-screen the sprite moves with no clamp; the clamp applies only
			// beyond the midpoint.
			this.x += 3;
		}
	}

	/**
	 * Starts as kind 0 standing on tileRow, with the alternate frame on and extraLives taken from
	 * levels[8].
	 */
	CharacterSprite(GameCanvas gamecanvas, int x, int tileRow)
	{
		game = gamecanvas;
		try {
			sprite = Image.createImage("/rambo/stand1.png");
		} catch(IOException ioexception) {
			ioexception.printStackTrace();
		}
		this.frameCount = 1;
		this.frameIndex = 0;
		this.frameWidth = sprite.getWidth() / frameCount;
		this.frameHeight = sprite.getHeight(); 
		this.x = x;
		// The feet sit on the top of tileRow; tileRow 10 and a 30 px image give y 130.
		this.y = (tileRow << 4) - this.frameHeight;
		this.tileRow = tileRow;
		// No scroll term is added, unlike the rightEdge computed in update.
		this.rightEdge = this.x + this.frameWidth;
		this.bottomEdge = this.y + this.frameHeight;
		this.moveCounter = 0;
		this.kind = 0;
		this.altFrame = true;
		this.shotOffsetY = 9;
		this.extraLives = game.saveData.levels[8];
	}    
	
    /**
     * Read only by state 4 in update, to choose the drift direction.
     */
    private int prevState;
    int rightEdge;
    int bottomEdge;
    /**
     * Written by getRow and read by loadFrames and the landing test, so each read uses the row
     * from the last getRow call.
     */
    private int tileRow;
    public static final int[] upgradeCosts = {
        1, 2, 3
    };    
 
	/**
	 * Eight rows of four values, each row non-increasing from left to right.
	 */
	public static final int[][] pointsPerUnit = {
        {
        	100, 90, 85, 80
        }, {
        	100, 90, 85, 80
        }, {
        	90, 85, 80, 75
        }, {
        	85, 80, 75, 70
        }, {
        	80, 75, 70, 65
        }, {
        	75, 70, 65, 60
        }, {
        	70, 65, 60, 55
        }, {
        	60, 50, 40, 30
        }
    };
 
	/**
	 * Eight prices in non-decreasing order, the first two zero.
	 */
	public static final int[] unlockPrices = {
        0, 0, 65, 130, 195, 225, 275, 350
    };
    
    /**
     * savedX, savedY and savedScroll hold the pre-move snapshot from update; only the walking
     * states restore savedY.
     */
    private int savedX;
    private int savedY;
    int savedScroll;
	private int frameCount;
	int frameWidth;
	int frameHeight;
	/**
	 * Counts calls from 0 to 2; the frame advances when it reaches 3.
	 */
	private int animTick;
	/**
	 * Pixels risen in the current climb, in steps of 3; the rise turns into a fall at 32.
	 */
	int moveCounter;
    /**
     * Set per kind by the constructor and chooseCharacter; values range from -8 to 11.
     */
    int shotOffsetY;
	/**
	 * Holds its last value when getColumn swallows an exception.
	 */
	private int tileColumn;
    private Image sprite;
    /**
     * Loaded only for kind 3 and drawn only for it.
     */
    private Image overlay;
	private int frameIndex;
	private int overlayFrame;
    private GameCanvas game;
    int x;
    int y;
    /**
     * Picks the alternate image of each pair in loadFrames and sends getColumn to its right-edge
     * branch.
     */
    boolean altFrame;
	int extraLives;

    
	/**
	 * Switches to a random unlocked kind other than the current one. It then reloads frames for
	 * the current state and keeps the character's bottom edge where it was.
	 */
	final void chooseCharacter()
	{
		int choice = 0;
		// Cleared so that the size update below runs only if loadFrames succeeds.
		sprite = null;
		int found = 0;
		// Each pass draws one value; the inner loop re-tests that same value, so it is accepted
		// only if it is unlocked and differs from the current kind. At least one such value
		// must exist, or this never ends.
		while(found == 0) {
	    	choice = game.random.nextInt(8);
	        for(int k = 0; k < 8; k++) {
	        	if(!game.saveData.unlocked[choice]) 
		        	continue;
	            else if(choice == this.kind)
	            	continue;
	            found = 1;
	            break;
	        }    
	    }
		// Each kind sets its own shotOffsetY; only kind 0 also resets the frame count.
		switch(choice) {
			case  0:
				shotOffsetY = 9;
				this.frameCount = 1;
				this.frameIndex = 0;
				break;

			case  1:
				shotOffsetY = 8;
				break;

			case  2:
				shotOffsetY = 11;
				break;

			case  3:
				shotOffsetY = -8;
				break;

			case  4:
				shotOffsetY = 3;
				break;

			case  5:
				shotOffsetY = 6;
				break;

			case  6:
				shotOffsetY = 7;
				break;

			case  7:
				shotOffsetY = 0;
				break;

			default:
				break;
		}
	    this.kind = choice;
	    // state never holds 9, so kind 4 always gets a matching case here.
	    loadFrames(state);
	    if(sprite != null) {
		    this.frameWidth = sprite.getWidth() / frameCount;
		    this.frameHeight = sprite.getHeight();
		    // Keeps the bottom edge fixed across kinds of different height; with bottomEdge 160
		    // and a new height 28, y becomes 132. This runs after loadFrames, so it overrides any
		    // resting done there.
		    this.y = this.bottomEdge - this.frameHeight;
	    }
	}    
	
}
