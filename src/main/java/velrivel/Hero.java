/*
 * Drives the player sprite on a grid of 30-pixel tiles. Once per tick, update advances the frame
 * animation, moves the sprite according to its numeric state, then looks up the LevelMap tile
 * under it and keeps the move, changes state or restores the saved position. The sheet shown
 * depends on lastAction, which picks a character set, and on the state, which picks a pose.
 * loadFrames recomputes frameWidth and frameHeight from that sheet, and paint, the collision tests
 * and the y alignment all read those sizes. Horizontal motion is shared with the game object:
 * moveLeft and moveRight change either x or game.unusedD, and the tile lookups add the size of
 * that offset to x.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero {

   /**
    * Switches to a different, randomly chosen character set while keeping the sprite's feet on the
    * same line. It draws indices 0 to 7 until one is enabled in soundManager.actionEnabled and
    * differs from lastAction, so at least one such index must exist for the loop to finish.
    */
   final void pickRandomAction() {
      this.currentImage = null;
      int selected = 0;
      
      for(boolean found = false; !found; ) {
         selected = this.game.random.nextInt(8);
         
         for(int i = 0; i < 8; ++i) {
            if(this.game.soundManager.actionEnabled[selected] && selected != this.lastAction) {
               found = true;
               break;
            }
         }
      }

      // Each selected index sets its own maxSpeed. Index 0 also resets the frame counters, which
      // loadFrames below sets again for every sheet it finds.
      switch(selected) {
      case 0:
         this.maxSpeed = 21;
         this.frameCount = 1;
         this.frameIndex = 0;
         break;
      case 1:
         this.maxSpeed = 16;
         break;
      case 2:
         this.maxSpeed = 7;
         break;
      case 3:
         this.maxSpeed = 8;
         break;
      case 4:
         this.maxSpeed = 14;
         break;
      case 5:
         this.maxSpeed = 12;
         break;
      case 6:
         this.maxSpeed = 16;
         break;
      case 7:
         this.maxSpeed = 0;
      }

      // lastAction must be stored before loadFrames, because loadFrames picks the sheet folder
      // from lastAction. The current state is kept, so the new character appears in the same pose.
      this.lastAction = selected;
      this.loadFrames(this.state);
      // y is rebuilt from the unchanged bottom, so a taller or shorter sheet still stands on the
      // same line; for example, bottom 240 with a new sheet 36 pixels high gives y 204. When no
      // sheet matched, currentImage stays null, the old frame size is kept and paint draws
      // nothing.
      if(this.currentImage != null) {
         this.frameWidth = this.currentImage.getWidth() / this.frameCount;
         this.frameHeight = this.currentImage.getHeight();
         this.y = this.bottom - this.frameHeight;
      }
   }

   public static final int[] jumpOffsets = new int[]{0, 0, 65, 135, 195, 225, 275, 350};
   public static final int[][] delayTable = new int[][]{{100, 90, 85, 80}, {100, 90, 85, 80}, {90, 85, 80, 75}, {85, 80, 75, 70}, {80, 75, 70, 65}, {75, 70, 65, 60}, {70, 65, 60, 55}, {60, 50, 40, 30}};
   public static final int[] cycleSteps = new int[]{1, 2, 3};
   /**
    * A horizontal strip of frameCount equal-width frames. It is null when the latest loadFrames
    * found no sheet for the character and state.
    */
   private Image currentImage;
   /**
    * A two-frame overlay drawn over the sprite only while lastAction is 3.
    */
   private Image bombImage = null;
   private GameCanvas game;
   /**
    * The column and row last computed from the map. computeColumn keeps the old column if a lookup
    * throws.
    */
   private int tileCol;
   private int tileRow;
   /**
    * The position saved at the start of each update, together with prevOffset, so that a blocked
    * move can be undone.
    */
   private int prevX;
   private int prevY;
   /**
    * x is in canvas pixels; the matching map position adds the size of game.unusedD.
    */
   int x;
   int y;
   int frameWidth;
   int frameHeight;
   /**
    * rightEdge includes the scroll offset, so it compares with map columns, while bottom is y plus
    * frameHeight in canvas pixels. update recomputes both after moving.
    */
   int rightEdge;
   int bottom;
   /**
    * Pixels risen in the current jump. At 63, which is nine steps of 7, update turns the rising
    * state into its falling one.
    */
   int stepCounter;
   /**
    * The motion code read by update: 0 stands, 1 rises, 2 rises moving right, 3 rises moving left,
    * 4 falls, 5 falls moving right, 6 falls moving left, 7 walks left and 8 walks right. setState
    * never stores 9; that value only selects the attack sheet.
    */
   int state;
   /**
    * The state before the latest setState. Falling state 4 reads it to keep drifting in the
    * direction of a walk that ran off a ledge.
    */
   private int prevState;
   /**
    * The number of equal-width frames in currentImage. update advances frameIndex every third tick
    * and wraps it at this count.
    */
   private int frameCount;
   private int frameIndex;
   /**
    * The frame of bombImage, 0 or 1, toggled every third tick.
    */
   private int bombFrame;
   private int animTick;
   int maxSpeed;
   int prevOffset;
   /**
    * The index, 0 to 7, of the character set whose sheets loadFrames uses. Value 3 also makes
    * paint draw bombImage.
    */
   int lastAction;
   /**
    * Taken from soundManager.actionCounts[8] at construction.
    */
   int verticalSpeed;
   /**
    * Chooses between the two variants of a sheet where a character and state offer both. Which
    * file each value picks differs from set to set.
    */
   boolean altFrame;

   /**
    * Adds game.scrollSpeed to y only for the draw and takes it off again, so the stored y, bottom
    * and the collision tests are not shifted. The source rectangle picks frame frameIndex from the
    * strip; for example, frameWidth 24 and frameIndex 2 start at pixel 48.
    */
   final void paint(Graphics graphics) {
      this.y += this.game.scrollSpeed;

      if(this.currentImage != null) {
         this.game.drawClipped(graphics, this.x, this.y + this.game.unusedE, this.currentImage, this.frameWidth * this.frameIndex, 0, this.frameWidth, this.frameHeight);
         // The overlay sheet holds two frames side by side, so half its width times bombFrame
         // selects the current one.
         if(this.lastAction == 3) {
            this.game.drawClipped(graphics, this.x, this.y + this.game.unusedE, this.bombImage, this.bombImage.getWidth() / 2 * this.bombFrame, 0, this.bombImage.getWidth() / 2, this.bombImage.getHeight());
         }
      }

      this.y -= this.game.scrollSpeed;
   }

   /**
    * Starts standing in set 0, with the same sheet loadFrames(0) picks while altFrame is true, and
    * puts the feet on the line tileRowIndex times 30. For example, row 9 with a 40-pixel sheet
    * gives y 230 and bottom 270.
    */
   Hero(GameCanvas game, int xPos, int tileRowIndex) {
      this.game = game;

      try {
         this.currentImage = Image.createImage("/rambo/stand1.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      this.frameCount = 1;
      this.frameIndex = 0;
      this.frameWidth = this.currentImage.getWidth() / this.frameCount;
      this.frameHeight = this.currentImage.getHeight();
      this.x = xPos;
      this.y = tileRowIndex * 30 - this.frameHeight;
      this.tileRow = tileRowIndex;
      this.rightEdge = this.x + this.frameWidth;
      this.bottom = this.y + this.frameHeight;
      this.stepCounter = 0;
      this.lastAction = 0;
      this.altFrame = true;
      this.maxSpeed = 21;
      this.verticalSpeed = this.game.soundManager.actionCounts[8];
   }

   /**
    * Moves 7 pixels left, but only while gameScreen.shootPending is set. While game.unusedD is
    * negative, the step is taken out of that offset, capped at 0, and x stays put; x itself moves
    * only once the offset is 0, never below 30. For example, an offset of -4 becomes 0, not 3.
    */
   final void moveLeft() {
      if(!this.game.gameScreen.shootPending) {
         return;
      } else if(this.game.unusedD < 0) {
         this.game.unusedD += 7;
         if(this.game.unusedD > 0) {
            this.game.unusedD = 0;
         }
      } else {
         this.x -= 7;
         if(this.x < 30) {
            this.x = 30;
         }
      }

   }

   /**
    * Moves 7 pixels right while gameScreen.shootPending is set. Left of the canvas middle only x
    * moves, with no limit. Past the middle, game.unusedD is lowered toward -game.unusedF first and
    * clamped there, and x moves only once the offset is used up. x then stops so the sprite's
    * right side stays before canvasWidth minus 30; with canvasWidth 240 and frameWidth 24, x is
    * held at 185.
    */
   final void moveRight() {
      if(!this.game.gameScreen.shootPending) {
         return;
      } else if(this.x + this.frameWidth / 2 > this.game.canvasWidth / 2) {
         if(Math.abs(this.game.unusedD) < this.game.unusedF) {
            this.game.unusedD -= 7;
            if(Math.abs(this.game.unusedD) > this.game.unusedF) {
               this.game.unusedD = -this.game.unusedF;
            }
         } else {
            this.x += 7;
            if(this.x + this.frameWidth >= this.game.canvasWidth - 30) {
               this.x = this.game.canvasWidth - 30 - this.frameWidth - 1;
            }
         }
      } else {
         this.x += 7;
      }

   }

   /**
    * Records prevState, stores newState unless it is 9, and reloads the sheet. While
    * gameScreen.shootHeld is set, the attack sheet 9 is loaded in place of the requested pose,
    * except in set 4. The stored state still changes, so motion follows newState while the image
    * shows the attack.
    */
   final void setState(int newState) {
      this.prevState = this.state;
      if(newState != 9) {
         this.state = newState;
      }

      if(this.game.gameScreen.shootHeld) {
         if(this.lastAction == 4) {
            this.loadFrames(newState);
         } else {
            this.loadFrames(9);
         }
      } else {
         this.loadFrames(newState);
      }

   }

   // Loads the sprite sheet of the current character for the given state.
   final void loadFrames(int newState) {
      // Cleared first, so a character and state pair with no sheet leaves it null. The default
      // branches that return also skip the size update at the end and keep the previous frameWidth
      // and frameHeight.
      this.currentImage = null;

      try {
         // The outer switch picks the character folder from lastAction and the inner switch picks
         // the pose from newState. States 1 and 4 share a sheet, as do 2 and 5, and 3 and 6. Each
         // branch sets frameCount to match its strip so that the width division below is right.
         switch(this.lastAction) {
         case 0:
            switch(newState) {
            case 0:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/rambo/stand1.png");
               } else {
                  this.currentImage = Image.createImage("/rambo/stand.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 1:
            case 4:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/rambo/jump1.png");
               } else {
                  this.currentImage = Image.createImage("/rambo/jump.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 2:
            case 5:
               this.currentImage = Image.createImage("/rambo/jump1.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 3:
            case 6:
               this.currentImage = Image.createImage("/rambo/jump.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 7:
               this.currentImage = Image.createImage("/rambo/walk.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 8:
               this.currentImage = Image.createImage("/rambo/walk1.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 9:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/rambo/attack1.png");
               } else {
                  this.currentImage = Image.createImage("/rambo/attack.png");
               }

               this.frameCount = 2;
               this.frameIndex = 0;
               break;
            default:
               return;
            }
            break;
         case 1:
            switch(newState) {
            case 0:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/warrior/stand_1.png");
               } else {
                  this.currentImage = Image.createImage("/warrior/stand.png");
               }

               this.frameCount = 2;
               this.frameIndex = 0;
               break;
            case 1:
            case 4:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/warrior/jump_1.png");
               } else {
                  this.currentImage = Image.createImage("/warrior/jump.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 2:
            case 5:
               this.currentImage = Image.createImage("/warrior/jump_1.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 3:
            case 6:
               this.currentImage = Image.createImage("/warrior/jump.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 7:
               this.currentImage = Image.createImage("/warrior/walk.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 8:
               this.currentImage = Image.createImage("/warrior/walk_1.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 9:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/warrior/attack_1.png");
               } else {
                  this.currentImage = Image.createImage("/warrior/attack.png");
               }

               this.frameCount = 2;
               this.frameIndex = 0;
            }
            break;
         // Set 2 has only stand and attack sheets. Every other state, including values above 9,
         // uses the three-frame walk sheet.
         case 2:
            switch(newState) {
            case 0:
               this.currentImage = Image.createImage("/spiko/stand.png");
               this.frameCount = 2;
               this.frameIndex = 0;
               break;
            case 9:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/spiko/attack.png");
               } else {
                  this.currentImage = Image.createImage("/spiko/attack_1.png");
               }

               this.frameCount = 2;
               this.frameIndex = 0;
               break;
            default:
               this.currentImage = Image.createImage("/spiko/walk.png");
               this.frameCount = 3;
               this.frameIndex = 0;
            }
            break;
         // Each pose also loads the matching overlay and restarts bombFrame. State 9 keeps
         // whatever bombImage was loaded before.
         case 3:
            switch(newState) {
            case 0:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/bomb/stand.png");
                  this.bombImage = Image.createImage("/bomb/bomb_1.png");
               } else {
                  this.currentImage = Image.createImage("/bomb/stand_1.png");
                  this.bombImage = Image.createImage("/bomb/bomb.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               this.bombFrame = 0;
               break;
            case 1:
            case 4:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/bomb/jump.png");
                  this.bombImage = Image.createImage("/bomb/bomb_1.png");
               } else {
                  this.currentImage = Image.createImage("/bomb/jump_1.png");
                  this.bombImage = Image.createImage("/bomb/bomb.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               this.bombFrame = 0;
               break;
            case 2:
            case 5:
               this.currentImage = Image.createImage("/bomb/jump.png");
               this.bombImage = Image.createImage("/bomb/bomb_1.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               this.bombFrame = 0;
               break;
            case 3:
            case 6:
               this.currentImage = Image.createImage("/bomb/jump_1.png");
               this.bombImage = Image.createImage("/bomb/bomb.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               this.bombFrame = 0;
               break;
            case 7:
               this.currentImage = Image.createImage("/bomb/walk_1.png");
               this.bombImage = Image.createImage("/bomb/bomb.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               this.bombFrame = 0;
               break;
            case 8:
               this.currentImage = Image.createImage("/bomb/walk.png");
               this.bombImage = Image.createImage("/bomb/bomb_1.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               this.bombFrame = 0;
               break;
            case 9:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/bomb/stand.png");
               } else {
                  this.currentImage = Image.createImage("/bomb/stand_1.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               this.bombFrame = 0;
            }
            break;
         // Every handled state of set 4 uses a four-frame walk sheet. frameCount is set after the
         // inner switch, so states 0, 2, 3, 5, 6, 7 and 8 get it too, while 9 and any other value
         // return with no sheet.
         case 4:
            switch(newState) {
            case 0:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/ghost/walk_1.png");
               } else {
                  this.currentImage = Image.createImage("/ghost/walk.png");
               }
               break;
            case 1:
            case 4:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/ghost/walk_1.png");
               } else {
                  this.currentImage = Image.createImage("/ghost/walk.png");
               }

               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 2:
            case 5:
            case 8:
               this.currentImage = Image.createImage("/ghost/walk_1.png");
               break;
            case 3:
            case 6:
            case 7:
               this.currentImage = Image.createImage("/ghost/walk.png");
               break;
            default:
               return;
            }

            this.frameCount = 4;
            this.frameIndex = 0;
            break;
         case 5:
            switch(newState) {
            case 0:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/Dino/stand.png");
               } else {
                  this.currentImage = Image.createImage("/Dino/stand_1.png");
               }

               this.frameCount = 2;
               this.frameIndex = 0;
               break;
            case 1:
            case 4:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/Dino/jump.png");
               } else {
                  this.currentImage = Image.createImage("/Dino/jump_1.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 2:
            case 5:
               this.currentImage = Image.createImage("/Dino/jump.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 3:
            case 6:
               this.currentImage = Image.createImage("/Dino/jump_1.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 7:
               this.currentImage = Image.createImage("/Dino/walk_1.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 8:
               this.currentImage = Image.createImage("/Dino/walk.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 9:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/Dino/attack.png");
               } else {
                  this.currentImage = Image.createImage("/Dino/attack_1.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            default:
               return;
            }
            break;
         // Set 6 uses two sheet tables. While soundManager.actionCounts[6] is below 3 it has
         // separate stand sheets; from 3 on, states 0 and 9 both use the two-frame attack sheet.
         case 6:
            if(this.game.soundManager.actionCounts[6] < 3) {
               switch(newState) {
               case 0:
                  if(this.altFrame) {
                     this.currentImage = Image.createImage("/Alien/standing_1.png");
                  } else {
                     this.currentImage = Image.createImage("/Alien/standing.png");
                  }

                  this.frameCount = 2;
                  this.frameIndex = 0;
                  break;
               case 1:
               case 4:
                  if(this.altFrame) {
                     this.currentImage = Image.createImage("/Alien/jump_1.png");
                  } else {
                     this.currentImage = Image.createImage("/Alien/jump.png");
                  }

                  this.frameCount = 1;
                  this.frameIndex = 0;
                  break;
               case 2:
               case 5:
                  this.currentImage = Image.createImage("/Alien/jump_1.png");
                  this.frameCount = 1;
                  this.frameIndex = 0;
                  break;
               case 3:
               case 6:
                  this.currentImage = Image.createImage("/Alien/jump.png");
                  this.frameCount = 1;
                  this.frameIndex = 0;
                  break;
               case 7:
                  this.currentImage = Image.createImage("/Alien/walk.png");
                  this.frameCount = 4;
                  this.frameIndex = 0;
                  break;
               case 8:
                  this.currentImage = Image.createImage("/Alien/walk_1.png");
                  this.frameCount = 4;
                  this.frameIndex = 0;
                  break;
               case 9:
                  if(this.altFrame) {
                     this.currentImage = Image.createImage("/Alien/standing_1.png");
                  } else {
                     this.currentImage = Image.createImage("/Alien/standing.png");
                  }

                  this.frameCount = 2;
                  this.frameIndex = 0;
               }
            } else {
               switch(newState) {
               case 0:
               case 9:
                  this.currentImage = Image.createImage("/Alien/2_attacl.png");
                  this.frameCount = 2;
                  this.frameIndex = 0;
                  break;
               case 1:
               case 4:
                  if(this.altFrame) {
                     this.currentImage = Image.createImage("/Alien/jump_1.png");
                  } else {
                     this.currentImage = Image.createImage("/Alien/jump.png");
                  }

                  this.frameCount = 1;
                  this.frameIndex = 0;
                  break;
               case 2:
               case 5:
                  this.currentImage = Image.createImage("/Alien/jump_1.png");
                  this.frameCount = 1;
                  this.frameIndex = 0;
                  break;
               case 3:
               case 6:
                  this.currentImage = Image.createImage("/Alien/jump.png");
                  this.frameCount = 1;
                  this.frameIndex = 0;
                  break;
               case 7:
                  this.currentImage = Image.createImage("/Alien/walk.png");
                  this.frameCount = 4;
                  this.frameIndex = 0;
                  break;
               case 8:
                  this.currentImage = Image.createImage("/Alien/walk_1.png");
                  this.frameCount = 4;
                  this.frameIndex = 0;
               }
            }
            break;
         // Set 7 has no attack sheet of its own, so 9 reuses the stand sheet. Values outside 0 to
         // 9 leave no image.
         case 7:
            switch(newState) {
            case 0:
            case 9:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/speedo/stand.png");
               } else {
                  this.currentImage = Image.createImage("/speedo/stand_1.png");
               }

               this.frameCount = 2;
               this.frameIndex = 0;
               break;
            case 1:
            case 4:
               if(this.altFrame) {
                  this.currentImage = Image.createImage("/speedo/jump.png");
               } else {
                  this.currentImage = Image.createImage("/speedo/jump_1.png");
               }

               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 2:
            case 5:
               this.currentImage = Image.createImage("/speedo/jump.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 3:
            case 6:
               this.currentImage = Image.createImage("/speedo/jump_1.png");
               this.frameCount = 1;
               this.frameIndex = 0;
               break;
            case 7:
               this.currentImage = Image.createImage("/speedo/walk_1.png");
               this.frameCount = 4;
               this.frameIndex = 0;
               break;
            case 8:
               this.currentImage = Image.createImage("/speedo/walk.png");
               this.frameCount = 4;
               this.frameIndex = 0;
            }
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      // Frame size is derived from the new strip; for example, a 96-pixel-wide sheet with
      // frameCount 4 gives frameWidth 24. Only a plain stand with no attack held snaps the feet
      // back to tileRow times 30, using the row computeRow found last.
      if(this.currentImage != null) {
         this.frameWidth = this.currentImage.getWidth() / this.frameCount;
         this.frameHeight = this.currentImage.getHeight();
         if(!this.game.gameScreen.shootHeld && newState == 0) {
            this.y = this.tileRow * 30 - this.frameHeight;
         }
      }

   }

   /**
    * Returns the map column for the tile tests and stores it in tileCol, choosing which point of
    * the sprite to sample from the motion and the tile there. The usual point is the horizontal
    * centre in map pixels, (|unusedD| + x + frameWidth/2) / 30; with unusedD -60, x 100 and
    * frameWidth 24, that is 172 / 30 = 5. Each computeRow call here also rewrites tileRow.
    */
   private int computeColumn() {
      // States 7, 3 and 6 move left. Those states, or altFrame being false, take the final
      // branches, which can sample the left side instead of the centre.
      if(this.state != 7 && this.state != 3 && this.state != 6 && this.altFrame) {
         if(this.state != 8 && this.state != 2 && this.state != 5 && !this.altFrame) {
            this.tileCol = (Math.abs(this.game.unusedD) + this.x + this.frameWidth / 2) / 30;
         } else if(this.x + this.frameWidth >= this.game.canvasWidth - 30) {
            this.tileCol = this.rightEdge / 30;
         } else if(this.game.gameScreen.levelIndex == 2 && this.computeRow() < this.game.gameScreen.rows && this.rightEdge / 30 < this.game.gameScreen.columns) {
            if(LevelMap.tiles[this.game.gameScreen.levelIndex][this.computeRow()][this.rightEdge / 30] == 36 || LevelMap.tiles[this.game.gameScreen.levelIndex][this.computeRow()][this.rightEdge / 30] == 37 || LevelMap.tiles[this.game.gameScreen.levelIndex][this.computeRow()][this.rightEdge / 30] == 38) {
               this.tileCol = this.rightEdge / 30;
            } else {
               this.tileCol = (Math.abs(this.game.unusedD) + this.x + this.frameWidth / 2) / 30;
            }
         } else {
            this.tileCol = (Math.abs(this.game.unusedD) + this.x + this.frameWidth / 2) / 30;
         }
      } else if(this.x <= 30) {
         this.tileCol = this.x / 30;
      } else {
         // The left-side tile is read at (x - unusedD) / 30, which equals x plus the offset's size
         // whenever unusedD is not positive. Tiles 36 to 38 switch the sample to the left side;
         // other tiles use the centre. Any exception, such as an index outside the map, leaves
         // tileCol at its previous value.
         try {
            if(LevelMap.tiles[this.game.gameScreen.levelIndex][this.computeRow()][(this.x - this.game.unusedD) / 30] == 36 || LevelMap.tiles[this.game.gameScreen.levelIndex][this.computeRow()][(this.x - this.game.unusedD) / 30] == 37 || LevelMap.tiles[this.game.gameScreen.levelIndex][this.computeRow()][(this.x - this.game.unusedD) / 30] == 38) {
               this.tileCol = (Math.abs(this.game.unusedD) + this.x) / 30;
            } else {
               this.tileCol = (Math.abs(this.game.unusedD) + this.x + this.frameWidth / 2) / 30;
            }
         } catch (Exception ex) {
         }
      }

      return this.tileCol;
   }

   /**
    * Gives the row of the tile holding the sprite's bottom line; for example, bottom 245 gives row
    * 8. It also updates tileRow, which loadFrames and the landing test read.
    */
   private int computeRow() {
      this.tileRow = this.bottom / 30;
      return this.tileRow;
   }

   /**
    * Runs one tick in a fixed order: animate, save the position, apply the state's motion,
    * recompute rightEdge and bottom, then test the tile at the new column and row. The order
    * matters because any rejection restores the values saved before moving.
    */
   final void update() {
      // Every third tick the frame steps on. During an attack animation, wrapping past the last
      // frame sets gameScreen.shootHeld, which makes setState load the attack sheet; otherwise the
      // strip simply loops.
      if(this.game.gameScreen.attackAnimating) {
         ++this.animTick;
         if(this.animTick >= 3) {
            this.animTick = 0;
            if(this.frameIndex < this.frameCount - 1) {
               ++this.frameIndex;
            } else {
               this.frameIndex = 0;
               this.game.gameScreen.shootHeld = true;
            }

            // bombFrame toggles between 0 and 1 on the same three-tick beat in both branches.
            ++this.bombFrame;
            if(this.bombFrame >= 2) {
               this.bombFrame = 0;
            }
         }
      } else {
         ++this.animTick;
         if(this.animTick >= 3) {
            this.animTick = 0;
            if(this.frameIndex < this.frameCount - 1) {
               ++this.frameIndex;
            } else {
               this.frameIndex = 0;
            }

            ++this.bombFrame;
            if(this.bombFrame >= 2) {
               this.bombFrame = 0;
            }
         }
      }

      // Saved before any motion, so each blocked branch below can restore the exact prior x, y and
      // game.unusedD.
      this.prevX = this.x;
      this.prevY = this.y;
      this.prevOffset = this.game.unusedD;
      // A rise ends after 63 pixels. States 1, 2 and 3 each add 7 per tick, so after nine rising
      // ticks this check turns 1 into 4, 2 into 5 and 3 into 6 before the tick's motion. The
      // counter is cleared whatever the state.
      if(this.stepCounter >= 63) {
         if(this.state == 1) {
            this.setState(4);
         } else if(this.state == 3) {
            this.setState(6);
         } else if(this.state == 2) {
            this.setState(5);
         }

         this.stepCounter = 0;
      }

      // Vertical steps are 7 pixels, up for rising states and down for falling ones. The sideways
      // part goes through moveLeft or moveRight, so it happens only while shootPending is set.
      switch(this.state) {
      case 1:
         this.stepCounter += 7;
         this.y -= 7;
         break;
      case 2:
      case 5:
         if(this.state == 5) {
            this.y += 7;
            this.moveRight();
         } else {
            this.stepCounter += 7;
            this.y -= 7;
            this.moveRight();
         }
         break;
      case 3:
      case 6:
         if(this.state == 6) {
            this.y += 7;
         } else {
            this.stepCounter += 7;
            this.y -= 7;
         }

         this.moveLeft();
         break;
      case 4:
         this.y += 7;
         // A plain fall keeps the direction of the walk before it. Walking off an edge calls
         // setState(4) from state 7 or 8, so the fall drifts sideways, while a fall that follows
         // state 1 goes straight down.
         if(this.prevState == 8) {
            this.moveRight();
         } else if(this.prevState == 7) {
            this.moveLeft();
         }
         break;
      case 7:
         this.moveLeft();
         break;
      case 8:
         this.moveRight();
         break;
      default:
         break;
      }

      // rightEdge adds the scroll size so it compares with map columns. bottom stays in canvas
      // pixels and feeds computeRow.
      this.rightEdge = Math.abs(this.game.unusedD) + this.x + this.frameWidth;
      this.bottom = this.y + this.frameHeight;
      // In the tests below, true keeps the move and false undoes it.
      boolean collision = true;

      switch(this.state) {
      case 1:
      case 2:
      case 3:
         // While rising, a rejecting tile undoes only the sideways step; y keeps rising. The first
         // group of codes keeps the move, while the second group and any unlisted code restore x
         // and the offset.
         int col = this.computeColumn();
         int row = this.computeRow();

         switch(LevelMap.tiles[this.game.gameScreen.levelIndex][row][col]) {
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
            collision = true;
            break;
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
            collision = false;
            break;
         default:
            collision = false;
         }

         if(!collision) {
            this.x = this.prevX;
            this.game.unusedD = this.prevOffset;
         }
         break;
      case 4:
      case 5:
      case 6:
         // Falling states check the map bounds first. A column or row at or past the map size
         // counts as blocked.
         boolean collision_test = true;
         col = this.computeColumn();
         row = this.computeRow();
         if(row < this.game.gameScreen.rows && col < this.game.gameScreen.columns) {
            switch(LevelMap.tiles[this.game.gameScreen.levelIndex][row][col]) {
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
               collision_test = true;
               break;
            case 1:
            case 2:
            case 3:
            case 22:
            case 23:
            case 36:
            case 37:
            case 38:
               collision_test = false;
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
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
               // These codes end the fall with a stand. tileRow was just set to bottom / 30, so
               // this tests whether the bottom has sunk more than 5 pixels into the row: bottom
               // 246 on row 8 does (246 > 245), and bottom 245 does not. The deeper case keeps the
               // move; the shallow case keeps it unless the tile is 7 or 8.
               if(this.bottom > this.tileRow * 30 + 5) {
                  if(this.lastAction == 3) {
                     this.setState(0);
                     collision_test = true;
                  } else {
                     this.setState(0);
                     collision_test = true;
                  }
               } else {
                  this.setState(0);
                  if(LevelMap.tiles[this.game.gameScreen.levelIndex][row][col] != 7 && LevelMap.tiles[this.game.gameScreen.levelIndex][row][col] != 8) {
                     collision_test = true;
                  } else {
                     collision_test = false;
                  }
               }
               break;
            default:
               collision_test = false;
            }
         } else {
            collision_test = false;
         }

         boolean collision1 = collision_test;
         // A rejected fall restores x and the offset. It then nudges the sprite half a frame width
         // against its sideways direction, right for 6 and left for 5, with the same offset-first
         // rules as moveRight and moveLeft, and drops straight down as state 4. A landing rejected
         // on tile 7 or 8 has already set state 0, so it gets no nudge and goes back to state 4.
         if(!collision1) {
            this.x = this.prevX;
            this.game.unusedD = this.prevOffset;
            if(this.state == 6) {
               if(this.x + this.frameWidth / 2 > this.game.canvasWidth / 2) {
                  if(Math.abs(this.game.unusedD) < this.game.unusedF) {
                     this.game.unusedD -= this.frameWidth / 2;
                     if(Math.abs(this.game.unusedD) > this.game.unusedF) {
                        this.game.unusedD = -this.game.unusedF;
                     }
                  } else {
                     this.x += this.frameWidth / 2;
                     if(this.x + this.frameWidth >= this.game.canvasWidth - 30) {
                        this.x = this.game.canvasWidth - 30 - this.frameWidth - 1;
                     }
                  }
               } else {
                  this.x += this.frameWidth / 2;
               }
            } else if(this.state == 5) {
               if(this.game.unusedD < 0) {
                  this.game.unusedD += this.frameWidth / 2;
                  if(this.game.unusedD > 0) {
                     this.game.unusedD = 0;
                  }
               } else {
                  this.x -= this.frameWidth / 2;
                  if(this.x < 30) {
                     this.x = 30;
                  }
               }
            }

            this.setState(4);
         }
         break;
      case 7:
      case 8:
         // While walking, the first group of codes starts a fall as state 4, with prevState 7 or 8
         // so the fall drifts the same way. The second group and unlisted codes undo x, y and the
         // offset, and the third group keeps the walk.
         col = this.computeColumn();
         row = this.computeRow();

         switch(LevelMap.tiles[this.game.gameScreen.levelIndex][row][col]) {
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
            this.setState(4);
            collision = true;
            break;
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
            collision = false;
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
            collision = true;
            break;
         default:
            collision = false;
         }

         if(!collision) {
            this.x = this.prevX;
            this.y = this.prevY;
            this.game.unusedD = this.prevOffset;
         }
         break;
      default:
         break;
      }

      // Once the bottom passes the last map row, the game screen is flagged as hit and a death is
      // counted; for example, bottom 300 with 10 rows gives 300 / 30 = 10, which is more than 9.
      // This repeats on every tick the sprite stays there.
      if(this.bottom / 30 > this.game.gameScreen.rows - 1) {
         this.game.gameScreen.enemyHit = true;
         ++this.game.gameScreen.deaths;
      }

   }
}
