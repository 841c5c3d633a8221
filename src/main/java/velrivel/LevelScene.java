/*
 * Runs one level: loadLevel frees the previous level's objects, loads the map images, places the
 * player and the vine, and resets counters. After that, handleKey turns key events into player
 * states and shooting flags, fireFromPlayer reads those flags to add projectiles, and applyHit
 * resolves a projectile against an enemy. A hit can start a blast effect, a knock-off animation or
 * a floating points label, and the paint methods advance all of these while drawing them. Each
 * kind of object lives in a fixed array with a count of its live prefix, and removal shifts later
 * entries down. The fields index and subIndex are shared loop counters, so any new call from
 * inside one of these loops to another method that loops on them would disturb the outer loop.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene {
   GameCanvas game;
   private Image background;
   private Image tileImage;
   Image unlockImage;
   /**
    * Seven on-screen control images, loaded by loadLevel only when game.hasPointer is set.
    */
   Image[] controlImages = new Image[7];
   Hero player;
   /**
    * Angle in degrees that paintWheel advances on each paint; placeVine sets it back to 0 whenever
    * the vine moves.
    */
   private double wheelAngle;
   /**
    * Pickup sprite whose fields are used as a box by placeVine: frameCount is its left x, offsetY
    * its right x, offsetX its top y and duration the sampled bottom y.
    */
   Sprite vine;
   /**
    * Live shots occupy slots 0 to shotCount-1; removeShotAt keeps this prefix packed.
    */
   Projectile[] shots = new Projectile[100];
   /**
    * Blast effects added by applyHit for kind-3 shots and advanced by paintEffects; effectCount
    * counts the live prefix.
    */
   private Slot[] effects = new Slot[100];
   /**
    * Defeated enemies still animating off screen. addHitEffect reuses these Slot2 objects and
    * never queues more than 19.
    */
   private Slot2[] pendingHits = new Slot2[100];
   Enemy[] enemies = new Enemy[100];
   /**
    * Point labels, allocated as a 100-slot array in the constructor; objects are created lazily by
    * addFloatingText and then reused.
    */
   private Label[] floatingTexts;
   int levelIndex;
   int effectCount;
   private int hitCount;
   int enemyCount;
   /**
    * Counts touches that reached the player while player.maxSpeed was already 0.
    */
   int deaths;
   int score;
   int rows;
   int shotCount;
   int screenWidth;
   int screenHeight;
   int index;
   int subIndex;
   int columns;
   int spawnTimer;
   int pauseTimer;
   /**
    * Throttles shots while lastAction is 4 or 5; see fireFromPlayer.
    */
   private int burstCounter;
   /**
    * Number of vine pickups in this level, reset by loadLevel.
    */
   private int landedCount;
   int maxSpeed;
   /**
    * Player hit box, recomputed at the start of each updateCollisions call.
    */
   private int playerLeft;
   private int playerTop;
   private int playerRight;
   private int playerBottom;
   int hitTimer;
   /**
    * Centre of the vine image, set by placeVine, around which paintWheel draws its lines.
    */
   private int blastX;
   private int blastY;
   /**
    * Set to 10 by loadLevel; paintUnlockScreen uses it as the frame column in the characterSheet
    * image.
    */
   int ammo;
   int hitStep;
   int specialType;
   private int textCount;
   int reservedA;
   int reservedB;
   int reservedC;
   boolean enemyHit;
   boolean paused;
   boolean movingLeft;
   boolean movingRight;
   boolean playerStunned;
   boolean shootPending;
   boolean shootHeld;
   boolean vineActive;
   /**
    * Two flags cleared by loadLevel; paintUnlockScreen shows the level message for slot 0 and the
    * character panel for slot 1.
    */
   boolean[] levelUnlocked = new boolean[2];
   String scoreText;

   /**
    * Tests the player against every enemy and the vine. An enemy counts as touched when a vertical
    * edge of the player box lies within the enemy's top and bottom and a horizontal edge lies in
    * the enemy's middle half. For example, startX 100 and width 40 with right 140 give the span
    * 110 to 130.
    */
   final void updateCollisions() {
      // The box is narrowed by a quarter of the frame width on each side and built from rightEdge
      // and x as shown. Vertically it runs from bottom minus a quarter height to y plus half the
      // height.
      this.playerLeft = this.player.rightEdge - this.player.frameWidth / 4;
      this.playerRight = Math.abs(this.game.unusedD) + this.player.x + this.player.frameWidth / 4;
      this.playerTop = this.player.bottom - this.player.frameHeight / 4;
      this.playerBottom = this.player.y + this.player.frameHeight / 2;
      // While playerStunned is set, enemy touches are ignored entirely until other code clears the
      // flag.
      if(!this.playerStunned) {
         this.index = 0;

         while(this.index < this.enemyCount) {
            if((this.playerTop >= this.enemies[this.index].top && this.playerTop <= this.enemies[this.index].bottom || this.playerBottom <= this.enemies[this.index].bottom && this.playerBottom >= this.enemies[this.index].top) && (this.playerLeft >= this.enemies[this.index].startX + this.enemies[this.index].width / 4 && this.playerLeft <= this.enemies[this.index].right - this.enemies[this.index].width / 4 || this.playerRight <= this.enemies[this.index].right - this.enemies[this.index].width / 4 && this.playerRight >= this.enemies[this.index].startX + this.enemies[this.index].width / 4)) {
               // A remaining maxSpeed point absorbs the touch: one point is spent and the stun
               // starts with hitTimer at 0.
               if(this.player.maxSpeed > 0) {
                  --this.player.maxSpeed;
                  this.playerStunned = true;
                  this.hitTimer = 0;
               } else if(!this.enemyHit) {
                  this.enemyHit = true;
                  ++this.deaths;
                  this.hitStep = 0;
                  // specialType becomes 7 if the enemy's state or prevState is 7, otherwise 8 if
                  // either is 8, and is left unchanged in any other case.
                  if(this.enemies[this.index].state != 7 && this.enemies[this.index].prevState != 7) {
                     if(this.enemies[this.index].state == 8 || this.enemies[this.index].prevState == 8) {
                        this.specialType = 8;
                     }
                  } else {
                     this.specialType = 7;
                  }
               }
            }

            ++this.index;
         }
      }

      // the player picks up the vine when their boxes overlap
      if((this.vine.offsetX >= this.player.y && this.vine.duration <= this.player.bottom || this.vine.offsetX >= this.player.y && this.vine.offsetX <= this.player.bottom || this.vine.duration >= this.player.y && this.vine.duration <= this.player.bottom || this.vine.offsetX <= this.player.y && this.vine.duration >= this.player.bottom) && (this.vine.offsetY >= Math.abs(this.game.unusedD) + this.player.x && this.vine.offsetY <= this.player.rightEdge || this.vine.frameCount >= Math.abs(this.game.unusedD) + this.player.x && this.vine.frameCount <= this.player.rightEdge || this.vine.frameCount >= Math.abs(this.game.unusedD) + this.player.x && this.vine.offsetY <= this.player.rightEdge || this.vine.frameCount <= Math.abs(this.game.unusedD) + this.player.x && this.vine.offsetY >= this.player.rightEdge)) {
         // The pickup counts only while vineActive is set. handleKey clears it while an action-7
         // fire is held, and releasing the key or retreatPlayer sets it again.
         if(!this.vineActive) {
            return;
         }

         // The 10-point label is placed at the vine's current position before placeVine moves it.
         this.addFloatingText((Enemy)null, this.vine);

         // placeVine is retried with new random positions until one lands above a ground tile.
         while(!this.placeVine()) {
            ;
         }

         ++this.landedCount;
         ++this.game.soundManager.coins;
         // A new random player action is picked only when soundManager.currentLevel is above 0.
         if(this.game.soundManager.currentLevel > 0) {
            this.player.pickRandomAction();
         }
      }

   }

   /**
    * eventType 0 is handled as a key press and 1 as a release. Keys -7, -5/53/103, -4/54/104 and
    * -3/52/102 are tested first; after them come 49/114, 51/121 and -1/50/116, which set player
    * states 3, 2 and 1 only from states 0, 7 or 8.
    */
   final void handleKey(int eventType, int keyCode) {
      String keyText = "" + keyCode;
      if(eventType == 0) {
         // Leaving the level stops the music and switches to screen 13 before the menu is
         // refreshed.
         if(keyCode == -7) {
            this.game.stopMusic();
            GameCanvas.setScreen(13);
            this.game.menuScreen.refreshMenu();
         } else {
            // This first branch is the fire key; the nested else chains handle right, then left,
            // then the three state keys.
            if(keyCode != -5 && keyCode != 53 && keyCode != 103) {
               if(keyCode != -4 && keyCode != 54 && keyCode != 104) {
                  if(keyCode != -3 && keyCode != 52 && keyCode != 102) {
                     if(keyCode != 49 && keyCode != 114) {
                        if(keyCode == 51 || keyCode == 121) {
                           if(this.player.state == 0 || this.player.state == 7 || this.player.state == 8) {
                              this.player.setState(2);
                              this.player.stepCounter = 0;
                              this.player.altFrame = true;
                           }
                        } else if(keyCode == -1 || keyCode == 50 || keyCode == 116) {
                           if(this.player.state == 0 || this.player.state == 7 || this.player.state == 8) {
                              this.player.setState(1);
                              this.player.stepCounter = 0;
                           }
                        }
                     } else if(this.player.state == 0 || this.player.state == 7 || this.player.state == 8) {
                        this.player.setState(3);
                        this.player.stepCounter = 0;
                        this.player.altFrame = false;
                     }
                  } else {
                     // Left movement cancels any held shot. It maps state 0 to 7, 1 to 3, and both
                     // 4 and 5 to 6.
                     this.player.altFrame = false;
                     this.movingLeft = true;
                     this.movingRight = false;
                     this.shootHeld = false;
                     this.shootPending = false;
                     if(this.player.state == 0) {
                        this.player.setState(7);
                     } else if(this.player.state == 1) {
                        this.player.setState(3);
                     } else if(this.player.state == 4) {
                        this.player.setState(6);
                     } else if(this.player.state == 5) {
                        this.player.setState(6);
                     }
                  }
               } else {
                  // Right movement mirrors the left branch. It maps state 0 to 8, 1 to 2, and both
                  // 4 and 6 to 5.
                  this.player.altFrame = true;
                  this.movingLeft = false;
                  this.movingRight = true;
                  this.shootHeld = false;
                  this.shootPending = false;
                  if(this.player.state == 0) {
                     this.player.setState(8);
                  } else if(this.player.state == 1) {
                     this.player.setState(2);
                  } else if(this.player.state == 4) {
                     this.player.setState(5);
                  } else if(this.player.state == 6) {
                     this.player.setState(5);
                  }
               }
            } else if(this.player.lastAction == 7) {
               if(this.player.state == 0 || this.player.state == 8 || this.player.state == 7) {
                  this.vineActive = false;
                  this.shootHeld = true;
                  this.shootPending = true;
                  this.burstCounter = 0;
                  this.player.loadFrames(9);
               }
            } else {
               // The first press loads firing frames 9 unless the action is 4. Actions 4 and 5
               // also arm shootPending with the counter at 0, which starts the burst in
               // fireFromPlayer.
               if(!this.shootHeld) {
                  this.shootHeld = true;
                  if(this.player.lastAction != 4) {
                     this.player.loadFrames(9);
                  }
               }

               if(this.player.lastAction == 4 || this.player.lastAction == 5) {
                  this.shootHeld = true;
                  this.shootPending = true;
                  this.burstCounter = 0;
               }
            }
         }
      } else if(eventType == 1) {
         // On release, a walking state returns to idle 0. Otherwise a held burst or action-7 shot
         // is ended: frames are restored and vine pickup is enabled again.
         this.movingLeft = false;
         this.movingRight = false;
         if(this.player.state == 7 || this.player.state == 8) {
            this.player.setState(0);
         } else if(this.shootPending && (this.player.lastAction == 4 || this.player.lastAction == 5 || this.player.lastAction == 7)) {
            this.player.loadFrames(this.player.state);
            this.shootPending = false;
            this.shootHeld = false;
            this.vineActive = true;
         }

         // Every kind-7 shot is removed on release, and removeShot then calls retreatPlayer to
         // move the player to that shot.
         for(int shotIndex = 0; shotIndex < this.shotCount; ++shotIndex) {
            if(this.shots[shotIndex].kind == 7) {
               this.removeShot(this.shots[shotIndex]);
            }
         }
      }

   }

   /**
    * Shifts later enemies down one slot so order is kept, then shrinks the live count; the caller
    * must already have nulled the removed slot.
    */
   private void removeEnemyAt(int position) {
      for(int slot = position; slot < this.enemyCount - 1; ++slot) {
         this.enemies[slot] = this.enemies[slot + 1];
      }

      --this.enemyCount;
   }

   /**
    * With an enemy given, only the slot holding that object is removed. With null, every enemy
    * whose top plus scrollSpeed is below screenHeight is swept out.
    */
   final void removeEnemy(Enemy enemy) {
      if(enemy != null) {
         for(int slot = 0; slot < this.enemyCount; ++slot) {
            if(this.enemies[slot] == enemy) {
               this.enemies[slot] = null;
               this.removeEnemyAt(slot);
            }
         }
      } else {
         for(int slot = 0; slot < this.enemyCount; ++slot) {
            if(this.enemies[slot].top + this.game.scrollSpeed > this.screenHeight) {
               this.enemies[slot] = null;
               this.removeEnemyAt(slot);
               // Steps back so the enemy just shifted into this slot is also tested.
               --slot;
            }
         }
      }

   }

   /**
    * Label objects are reused in place. amount is the point value (5 for an enemy, 10 for the
    * vine), text is that number, and age counts the label's age in paints. x and y are screen
    * positions, with the scroll already added.
    */
   private void addFloatingText(Enemy enemy, Sprite pickup) {
      // A non-null enemy takes precedence and pickup is then ignored. Positions come from the
      // enemy's startX and top or from the pickup's frameCount and offsetX.
      if(this.floatingTexts[this.textCount] == null) {
         this.floatingTexts[this.textCount] = new Label();
      }

      if(enemy != null) {
         this.floatingTexts[this.textCount].amount = 5;
         this.floatingTexts[this.textCount].x = enemy.startX + this.game.unusedD;
         this.floatingTexts[this.textCount].y = enemy.top + this.game.scrollSpeed;
      } else {
         this.floatingTexts[this.textCount].amount = 10;
         this.floatingTexts[this.textCount].x = pickup.frameCount + this.game.unusedD;
         this.floatingTexts[this.textCount].y = pickup.offsetX + this.game.scrollSpeed;
      }

      this.floatingTexts[this.textCount].text = "" + this.floatingTexts[this.textCount].amount;
      this.floatingTexts[this.textCount].age = 0;
      ++this.textCount;
   }

   /**
    * Each label rises 1 px per paint while age is 0 to 50, which is 51 paints. On the next paint
    * it is credited: its amount is added to levelStars for the current action and to score. A
    * label made at y 200 is therefore at y 149 when credited.
    */
   final void paintFloatingTexts(Graphics graphics) {
      for(this.index = 0; this.index < this.textCount; ++this.index) {
         if(this.floatingTexts[this.index].age <= 50) {
            --this.floatingTexts[this.index].y;
            ++this.floatingTexts[this.index].age;
         } else {
            this.game.soundManager.levelStars[this.player.lastAction] += this.floatingTexts[this.index].amount;
            this.score += this.floatingTexts[this.index].amount;
            this.scoreText = "Points:- " + this.score;
            --this.textCount;

            // Field values are copied down rather than the objects, so every Label object stays in
            // its slot for reuse by addFloatingText.
            for(this.subIndex = this.index; this.subIndex < this.textCount; ++this.subIndex) {
               this.floatingTexts[this.subIndex].amount = this.floatingTexts[this.subIndex + 1].amount;
               this.floatingTexts[this.subIndex].x = this.floatingTexts[this.subIndex + 1].x;
               this.floatingTexts[this.subIndex].y = this.floatingTexts[this.subIndex + 1].y;
               this.floatingTexts[this.subIndex].age = this.floatingTexts[this.subIndex + 1].age;
               this.floatingTexts[this.subIndex].text = this.floatingTexts[this.subIndex + 1].text;
            }
         }

         BitmapFont.drawText(graphics, this.floatingTexts[this.index].text, this.floatingTexts[this.index].x, this.floatingTexts[this.index].y, 0, this.game.fontSize, 3);
      }

   }

   /**
    * Drops every reference from the previous level and calls System.gc before loading, then sets
    * per-level values. In all three cases unusedF equals columns times 30 minus 240, e.g. 20 * 30
    * - 240 = 360 for level 0. Callers must pass 0, 1 or 2, because any other value leaves
    * background unset.
    */
   final void loadLevel(int level) {
      this.vine = null;
      this.player = null;
      this.background = null;
      this.tileImage = null;

      for(this.index = 0; this.index < 7; ++this.index) {
         if(this.controlImages[this.index] != null) {
            this.controlImages[this.index] = null;
         }
      }

      for(this.index = 0; this.index < this.shotCount; ++this.index) {
         if(this.shots[this.index] != null) {
            this.shots[this.index] = null;
         }
      }

      for(this.index = 0; this.index < this.enemyCount; ++this.index) {
         if(this.enemies[this.index] != null) {
            this.enemies[this.index] = null;
         }
      }

      for(this.index = 0; this.index < this.hitCount; ++this.index) {
         if(this.pendingHits[this.index].enemy != null) {
            this.pendingHits[this.index].enemy = null;
         }
      }

      for(this.index = 0; this.index < 20; ++this.index) {
         if(this.pendingHits[this.index] != null) {
            this.pendingHits[this.index] = null;
         }
      }

      for(this.index = 0; this.index < 25; ++this.index) {
         if(this.floatingTexts[this.index] != null) {
            this.floatingTexts[this.index] = null;
         }
      }

      for(this.index = 0; this.index < 100; ++this.index) {
         if(this.effects[this.index] != null) {
            this.effects[this.index] = null;
         }
      }

      // A slower frame interval is used while loading; the end of this method picks 30 or 50 from
      // the canvas height.
      this.game.frameInterval = 75;
      System.gc();
      this.levelIndex = level;
      this.game.unusedD = 0;
      this.shotCount = 0;
      this.enemyCount = 0;
      this.playerStunned = false;
      this.hitTimer = 0;
      if(this.levelIndex == 0) {
         this.columns = 20;
         this.rows = 14;
         this.game.unusedF = 360;

         try {
            this.background = Image.createImage("/bg1.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.maxSpeed = 3;
         this.game.unusedE = 5;
      } else if(this.levelIndex == 1) {
         this.columns = 18;
         this.rows = 15;
         this.game.unusedF = 300;

         try {
            this.background = Image.createImage("/bg2.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.maxSpeed = 5;
         this.game.unusedE = 10;
      } else if(this.levelIndex == 2) {
         this.columns = 26;
         this.rows = 14;
         this.game.unusedF = 540;

         try {
            this.background = Image.createImage("/bg3.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.maxSpeed = 8;
         this.game.unusedE = 5;
      }

      try {
         this.tileImage = Image.createImage("/leve.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // the player starts on the first spawn tile found
      for(this.index = 0; this.index < this.columns; ++this.index) {
         for(this.subIndex = 0; this.subIndex < this.rows; ++this.subIndex) {
            if(LevelMap.levels[this.levelIndex][this.subIndex][this.index] == 5 || LevelMap.levels[this.levelIndex][this.subIndex][this.index] == 34 || LevelMap.levels[this.levelIndex][this.subIndex][this.index] == 17) {
               if(this.player == null) {
                  this.player = new Hero(this.game, 30 * this.index, this.subIndex);
               }
            }
         }
      }

      this.vine = new Sprite();

      try {
         this.vine.image = Image.createImage("/vine.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The vine needs its image before placeVine runs, because placement uses the image size.
      while(!this.placeVine()) {
         ;
      }

      this.shootPending = false;
      this.shootHeld = false;
      this.vineActive = true;
      // Screen 9 is selected once the level objects exist.
      GameCanvas.setScreen(9);
      this.landedCount = 0;

      for(this.index = 0; this.index < 2; ++this.index) {
         this.levelUnlocked[this.index] = false;
      }

      this.enemyHit = false;
      this.movingLeft = false;
      this.movingRight = false;
      if(this.game.hasPointer) {
         try {
            this.controlImages[0] = Image.createImage("/arrowL.png");
            this.controlImages[1] = Image.createImage("/arrowR.png");
            this.controlImages[2] = Image.createImage("/aerowLJ.png");
            this.controlImages[3] = Image.createImage("/aerowRJ.png");
            this.controlImages[4] = Image.createImage("/jump.png");
            this.controlImages[5] = Image.createImage("/power.png");
            this.controlImages[6] = Image.createImage("/home.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // Starting the score from the sum of all eight levelStars entries makes it show the stored
      // total, not just this level's points.
      this.game.scrollSpeed = 0;
      this.effectCount = 0;
      this.hitCount = 0;
      this.textCount = 0;
      this.score = 0;

      for(this.index = 0; this.index < 8; ++this.index) {
         this.score += this.game.soundManager.levelStars[this.index];
      }

      this.scoreText = "Points:- " + this.score;
      this.ammo = 10;
      // Canvases at least 400 px tall get the shorter 30 frame interval, all others 50.
      if(this.game.canvasHeight >= 400) {
         this.game.frameInterval = 30;
      } else {
         this.game.frameInterval = 50;
      }

   }

   /**
    * The background moves at one sixth of the horizontal scroll offset unusedD. Tiles are 30 px
    * squares: a map value v is cut from x (v - 1) * 30 of the tile strip, so value 1 is its first
    * cell.
    */
   final void paintMap(Graphics graphics) {
      graphics.drawImage(this.background, this.game.unusedD / 6, 0, 0);

      for(this.index = 0; this.index < this.columns; ++this.index) {
         for(this.subIndex = 0; this.subIndex < this.rows; ++this.subIndex) {
            this.game.drawClipped(graphics, this.game.unusedD + this.index * 30, this.subIndex * 30 + this.game.scrollSpeed, this.tileImage, (LevelMap.levels[this.levelIndex][this.subIndex][this.index] - 1) * 30, 0, 30, 30);
         }
      }

   }

   final void paintShots(Graphics graphics) {
      for(this.index = 0; this.index < this.shotCount; ++this.index) {
         this.shots[this.index].draw(graphics);
      }

   }

   /**
    * Draws 100 white lines from just below the vine centre to points on a 20 px circle around it;
    * 0.01746 converts degrees to radians. Lines in a group of ten are 1 degree apart and the angle
    * grows by 46 per group, so 460 per paint.
    */
   final void paintWheel(Graphics graphics) {
      graphics.setColor(255, 255, 255);

      for(this.index = 0; this.index < 10; ++this.index) {
         for(this.subIndex = 0; this.subIndex < 10; ++this.subIndex) {
            graphics.drawLine(this.blastX + this.game.unusedD, this.blastY + this.game.scrollSpeed + 10, (int)(20.0D * Math.cos(this.wheelAngle * 0.01746D) + (double)this.blastX + (double)this.game.unusedD), (int)(20.0D * Math.sin(this.wheelAngle * 0.01746D) + (double)this.blastY + (double)this.game.scrollSpeed));
            ++this.wheelAngle;
         }

         this.wheelAngle += 36.0D;
      }

      // Resets the angle once it passes 1,296,000 degrees, so the double never keeps growing.
      if(this.wheelAngle > 1.296E6D) {
         this.wheelAngle = 0.0D;
      }

   }

   /**
    * Draws a health bar, then either the enemy frame or an edge marker. The outline is health /
    * healthScale + 3 wide and the fill is (health - frame) / healthScale, so frame acts as damage
    * taken. For health 20, scale 2 and frame 12 the outline is 13 px, the fill 4 px, and the fill
    * is red because 12 >= 10.
    */
   final void paintEnemies(Graphics graphics) {
      for(this.index = 0; this.index < this.enemyCount; ++this.index) {
         Enemy enemy = this.enemies[this.index];
         // top is shifted to screen space for this pass and restored at the end of the loop; the
         // two lines must stay paired or enemies drift by scrollSpeed on each paint.
         enemy.top += enemy.game.scrollSpeed;
         // health bar above the enemy
         graphics.setColor(0, 0, 0);
         graphics.drawRect(enemy.startX + enemy.game.unusedD - 2, enemy.top + enemy.game.unusedE - 7, (int)(enemy.health / enemy.healthScale) + 3, 7);
         if(enemy.frame >= enemy.health / 2) {
            graphics.setColor(255, 0, 0);
         } else {
            graphics.setColor(0, 255, 0);
         }

         graphics.fillRect(enemy.startX + enemy.game.unusedD, enemy.top + enemy.game.unusedE - 5, (int)((enemy.health - enemy.frame) / enemy.healthScale), 4);
         // enemies outside the view or above it are shown only as a marker
         if(enemy.startX - Math.abs(enemy.game.unusedD) > enemy.game.canvasWidth) {
            graphics.setColor(255, 0, 0);
            if(enemy.top <= 0) {
               enemy.game.drawIndicator(graphics, enemy.game.canvasWidth - 20, 0, 20, enemy.height);
            } else {
               enemy.game.drawIndicator(graphics, enemy.game.canvasWidth - 20, enemy.top, 20, enemy.height);
            }
         } else if(enemy.startX - Math.abs(enemy.game.unusedD) < 0) {
            graphics.setColor(255, 0, 0);
            if(enemy.top <= 0) {
               enemy.game.drawIndicator(graphics, 0, 0, 20, enemy.height);
            } else {
               enemy.game.drawIndicator(graphics, 0, enemy.top, 20, enemy.height);
            }
         } else {
            graphics.setColor(255, 0, 0);
            if(enemy.top <= 0) {
               enemy.game.drawIndicator(graphics, enemy.startX + enemy.game.unusedD, 0, 20, enemy.height);
            } else {
               enemy.game.drawClipped(graphics, enemy.startX + enemy.game.unusedD, enemy.top + enemy.game.unusedE, enemy.sprite, enemy.width * enemy.frameIndex, 0, enemy.width, enemy.height);
               // Each bleeding paint scatters five random drops of 1 to 3 px over the enemy box
               // and stops once bleedTicks reaches 10.
               if(enemy.bleeding) {
                  graphics.setColor(255, 0, 0);

                  for(enemy.dropIndex = 0; enemy.dropIndex < 5; ++enemy.dropIndex) {
                     int dropSize = enemy.game.randomInRange(1, 3);
                     graphics.fillArc(enemy.bloodX + enemy.game.random.nextInt(enemy.width) + enemy.game.unusedD, enemy.bloodY + enemy.game.random.nextInt(enemy.height) + enemy.game.scrollSpeed, dropSize, dropSize, 0, 360);
                  }

                  ++enemy.bleedTicks;
                  if(enemy.bleedTicks >= 10) {
                     enemy.bleeding = false;
                  }
               }
            }
         }

         enemy.top -= enemy.game.scrollSpeed;
      }

   }

   /**
    * Every 3 paints an effect's flags counter steps up, and an effect whose flags exceeds 3 is
    * dropped by shifting. Its hitCount field grows by 3 per paint until it exceeds the effect's
    * index field, which bounds the blast size.
    */
   final void paintEffects(Graphics graphics) {
      for(this.index = 0; this.index < this.effectCount; ++this.index) {
         this.effects[this.index].posY += this.game.scrollSpeed;
         if(this.effects[this.index].timer >= 3) {
            this.effects[this.index].timer = 0;
            ++this.effects[this.index].flags;
         }

         if(this.effects[this.index].flags > 3) {
            --this.effectCount;

            for(this.subIndex = this.index; this.subIndex < this.effectCount; ++this.subIndex) {
               this.effects[this.subIndex] = this.effects[this.subIndex + 1];
            }
         }

         ++this.effects[this.index].timer;
         graphics.setColor(255, 255, 0);
         // Three horizontal lines, yellow-red-yellow, with half-length twice hitCount, plus a
         // yellow disc, draw the blast.
         graphics.drawLine(this.effects[this.index].posX + this.game.unusedD - (this.effects[this.index].hitCount << 1) + 5, this.effects[this.index].posY + this.game.unusedE - 1, this.effects[this.index].posX + this.game.unusedD + (this.effects[this.index].hitCount << 1) - 5, this.effects[this.index].posY + this.game.unusedE - 1);
         graphics.setColor(255, 0, 0);
         graphics.drawLine(this.effects[this.index].posX + this.game.unusedD - (this.effects[this.index].hitCount << 1), this.effects[this.index].posY + this.game.unusedE, this.effects[this.index].posX + this.game.unusedD + (this.effects[this.index].hitCount << 1), this.effects[this.index].posY + this.game.unusedE);
         graphics.setColor(255, 255, 0);
         graphics.drawLine(this.effects[this.index].posX + this.game.unusedD - (this.effects[this.index].hitCount << 1) + 5, this.effects[this.index].posY + this.game.unusedE + 1, this.effects[this.index].posX + this.game.unusedD + (this.effects[this.index].hitCount << 1) - 5, this.effects[this.index].posY + this.game.unusedE + 1);
         graphics.fillArc(this.effects[this.index].posX - this.effects[this.index].hitCount + this.game.unusedD, this.effects[this.index].posY - this.effects[this.index].hitCount + this.game.unusedE, (this.effects[this.index].hitCount << 1) - 5, (this.effects[this.index].hitCount << 1) - 5, 0, 360);

         // enemies caught in the blast are removed
         for(this.subIndex = 0; this.subIndex < this.enemyCount; ++this.subIndex) {
            // An enemy is caught when the blast's vertical span posY plus or minus index overlaps
            // its rows and its centre x is within index * 3 / 2 of posX. For index 15 that reach
            // is 22 px.
            if((this.effects[this.index].posY + this.game.unusedE - this.effects[this.index].index >= this.enemies[this.subIndex].top && this.effects[this.index].posY + this.game.unusedE - this.effects[this.index].index <= this.enemies[this.subIndex].bottom || this.effects[this.index].posY + this.game.unusedE + this.effects[this.index].index >= this.enemies[this.subIndex].top && this.effects[this.index].posY + this.game.unusedE + this.effects[this.index].index <= this.enemies[this.subIndex].bottom || this.effects[this.index].posY + this.game.unusedE - this.effects[this.index].index < this.enemies[this.subIndex].top && this.effects[this.index].posY + this.game.unusedE + this.effects[this.index].index > this.enemies[this.subIndex].bottom) && this.effects[this.index].posX - this.effects[this.index].index * 3 / 2 <= this.enemies[this.subIndex].startX + this.enemies[this.subIndex].width / 2 && this.effects[this.index].posX + this.effects[this.index].index * 3 / 2 >= this.enemies[this.subIndex].startX + this.enemies[this.subIndex].width / 2) {
               this.removeEnemy(this.enemies[this.subIndex]);
            }
         }

         this.effects[this.index].posY -= this.game.scrollSpeed;
         if(this.effects[this.index].hitCount <= this.effects[this.index].index) {
            this.effects[this.index].hitCount += 3;
         }
      }

   }

   /**
    * Kind-7 shots spend one damage per enemy and knock it off, and they are removed only when
    * damage reaches 0. Kind-3 shots start a blast whose size depends on damage 1, 2, 3 or 8, then
    * award 5 points and remove the enemy at once. Other kinds add damage to enemy.frame and knock
    * the enemy off once it reaches health.
    */
   final void applyHit(Projectile shot, Enemy enemy, boolean toLeft) {
      if(shot.kind == 7) {
         // An exhausted kind-7 shot returns here, so it is neither counted again nor removed.
         if(shot.damage <= 0) {
            return;
         }

         --shot.damage;
         this.addHitEffect(enemy, toLeft);
         if(shot.damage > 0) {
            return;
         }
      } else if(shot.kind == 3) {
         switch(shot.damage) {
         case 1:
            this.effects[this.effectCount] = new Slot(15, 0, 0, 0, shot.posX + shot.width / 2, shot.posY + shot.height / 2);
            ++this.effectCount;
            break;
         case 2:
            this.effects[this.effectCount] = new Slot(17, 0, 0, 0, shot.posX + shot.width / 2, shot.posY + shot.height / 2);
            ++this.effectCount;
            break;
         case 3:
            this.effects[this.effectCount] = new Slot(19, 0, 0, 0, shot.posX + shot.width / 2, shot.posY + shot.height / 2);
            ++this.effectCount;
            break;
         case 8:
            this.effects[this.effectCount] = new Slot(21, 0, 0, 0, shot.posX + shot.width / 2, shot.posY + shot.height / 2);
            ++this.effectCount;
         }

         // The kind-3 path gives the label straight away and skips the knock-off animation queue.
         this.addFloatingText(enemy, (Sprite)null);
         this.removeEnemy(enemy);
      } else {
         if(shot.kind == 3 || shot.kind == 7) {
            return;
         }

         enemy.frame += shot.damage;
         enemy.dead = true;
         if(enemy.frame >= enemy.health) {
            this.addHitEffect(enemy, toLeft);
         }
      }

      // Removing a kind-7 shot also moves the player to it through retreatPlayer.
      this.removeShot(shot);
   }

   /**
    * Animates each queued enemy. For timer 0 to 5 it moves 5 px sideways (left when active is set)
    * and 5 px up, and after that it falls 10 px per paint. At timer 6 it awards a 5-point label,
    * and it is dropped once its top passes canvasHeight. From top 100 on a 320 px canvas, it peaks
    * at 70 and needs 26 more paints to fall past 320.
    */
   final void updateHitQueue(Graphics graphics) {
      for(this.index = 0; this.index < this.hitCount; ++this.index) {
         if(this.pendingHits[this.index].enemy != null) {
            // the defeated enemy jumps up sideways, then falls off the screen
            if(this.pendingHits[this.index].timer < 6) {
               if(this.pendingHits[this.index].active) {
                  this.pendingHits[this.index].enemy.startX -= 5;
               } else {
                  this.pendingHits[this.index].enemy.startX += 5;
               }

               this.pendingHits[this.index].enemy.top -= 5;
            } else {
               this.pendingHits[this.index].enemy.top += 10;
            }

            this.game.drawClipped(graphics, this.pendingHits[this.index].enemy.startX + this.game.unusedD, this.pendingHits[this.index].enemy.top + this.game.scrollSpeed, this.pendingHits[this.index].enemy.sprite, 0, 0, this.pendingHits[this.index].enemy.width, this.pendingHits[this.index].enemy.height);
            ++this.pendingHits[this.index].timer;
            if(this.pendingHits[this.index].timer == 6) {
               this.addFloatingText(this.pendingHits[this.index].enemy, (Sprite)null);
            }

            if(this.pendingHits[this.index].enemy.top > this.game.canvasHeight) {
               this.pendingHits[this.index].enemy = null;

               for(this.subIndex = this.index; this.subIndex < this.hitCount - 1; ++this.subIndex) {
                  // Fields are copied down rather than the objects, so addHitEffect can reuse the
                  // Slot2 objects past hitCount.
                  this.pendingHits[this.subIndex].enemy = this.pendingHits[this.subIndex + 1].enemy;
                  this.pendingHits[this.subIndex].timer = this.pendingHits[this.subIndex + 1].timer;
                  this.pendingHits[this.subIndex].active = this.pendingHits[this.subIndex + 1].active;
               }

               --this.hitCount;
            }
         }
      }

   }

   /**
    * Queues the knock-off animation and takes the enemy out of play. When 19 are already queued
    * the call does nothing, so the enemy stays in the enemies array.
    */
   private void addHitEffect(Enemy enemy, boolean toLeft) {
      if(this.hitCount < 19) {
         if(this.pendingHits[this.hitCount] == null) {
            this.pendingHits[this.hitCount] = new Slot2();
         }

         this.pendingHits[this.hitCount].enemy = enemy;
         this.pendingHits[this.hitCount].active = toLeft;
         this.pendingHits[this.hitCount].timer = 0;
         ++this.hitCount;
         this.removeEnemy(enemy);
      }

   }

   /**
    * Takes one coin and 5 points from the current action's levelStars. It then credits the amounts
    * of labels still rising, so those are not lost, before clamping both values at 0 and returning
    * to the menu.
    */
   final void finishLevel() {
      this.game.stopMusic();
      GameCanvas.setScreen(14);
      --this.game.soundManager.coins;
      this.game.soundManager.levelStars[this.player.lastAction] -= 5;

      for(this.index = 0; this.index < this.textCount; ++this.index) {
         this.game.soundManager.levelStars[this.player.lastAction] += this.floatingTexts[this.index].amount;
      }

      if(this.game.soundManager.levelStars[this.player.lastAction] < 0) {
         this.game.soundManager.levelStars[this.player.lastAction] = 0;
      }

      if(this.game.soundManager.coins < 0) {
         this.game.soundManager.coins = 0;
      }

      this.game.menuScreen.refreshMenu();
      this.game.menuScreen.selectedIndex = 0;
      this.game.menuScreen.highlightActive = false;
      this.game.menuScreen.convertPointsToUpgrades();
   }

   /**
    * Draws a black screen with the character frame centred, then one block for each unlocked flag.
    * The Play soft key is always drawn.
    */
   final void paintUnlockScreen(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(this.game.menuScreen.characterFrame, (this.screenWidth - this.game.menuScreen.characterFrame.getWidth()) / 2, (this.screenHeight - this.game.menuScreen.characterFrame.getHeight()) / 2, 0);

      for(this.index = 0; this.index < 2; ++this.index) {
         if(this.levelUnlocked[this.index]) {
            if(this.index == 0) {
               BitmapFont.drawText(graphics, "New Level unlocked...!", (this.screenWidth - BitmapFont.textWidth("New Level unlocked...!", this.game.fontSize)) / 2, 80 + this.game.offsetY, 0, this.game.fontSize, 5);
               graphics.drawImage(this.unlockImage, (this.game.menuScreen.screenWidth - this.game.menuScreen.level1Width) / 2, (this.game.menuScreen.screenHeight - this.game.menuScreen.level1Height) / 2, 0);
               graphics.drawImage(this.game.menuScreen.levelFrame, (this.game.menuScreen.screenWidth - this.game.menuScreen.levelFrameWidth) / 2, (this.game.menuScreen.screenHeight - this.game.menuScreen.levelFrameHeight) / 2, 0);
            } else {
               int frameX = (this.screenWidth - this.game.menuScreen.cellWidth) / 2;
               this.game.drawClipped(graphics, frameX, 60, this.game.menuScreen.pointFrame, 0, 0, this.game.menuScreen.pointFrame.getWidth(), 45);
               // The character cell is chosen by ammo, so its value picks which column of
               // characterSheet is shown.
               this.game.drawClipped(graphics, (this.screenWidth - this.game.menuScreen.charWidth) / 2, 60 + (45 - this.game.menuScreen.charHeight) / 2, this.game.menuScreen.characterSheet, this.ammo * this.game.menuScreen.charWidth, 0, this.game.menuScreen.charWidth, this.game.menuScreen.charHeight);
               this.game.textScreen.paint(graphics);
            }
         }
      }

      this.game.drawSoftKeys(graphics, "Play", (String)null);
   }

   /**
    * Reads the map of game.gameScreen.levelIndex rather than this scene's levelIndex. The listed
    * tile values are solid, and any other tile is walkable unless column or row is outside this
    * level's size. That size check happens only in the default branch, after the tile has been
    * read.
    */
   final boolean isWalkable(int column, int row) {
      boolean walkable = true;
      switch(LevelMap.levels[this.game.gameScreen.levelIndex][row][column]) {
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
         walkable = false;
         break;
      default:
         if(column >= this.columns || row >= this.rows) {
            walkable = false;
         }
      }

      return walkable;
   }

   // picks a random spot for the vine; succeeds only above a ground tile
   private boolean placeVine() {
      boolean placed = false;
      // x is drawn between 30 and the map's right limit minus 30 minus the image width. The tested
      // cell is under the image's bottom centre: frameCount 95 with width 20 gives centre 105,
      // column 3; duration 250 gives row 8.
      this.vine.frameCount = this.game.randomInRange(30, this.screenWidth + this.game.unusedF - 30 - this.vine.image.getWidth());
      this.vine.duration = this.game.randomInRange(0, this.screenHeight) + this.vine.image.getHeight();
      // Rows and columns are checked before indexing because the random y can reach past the map's
      // last row.
      if(this.vine.duration / 30 < this.rows && (this.vine.frameCount + this.vine.image.getWidth() / 2) / 30 < this.columns) {
         switch(LevelMap.levels[this.levelIndex][this.vine.duration / 30][(this.vine.frameCount + this.vine.image.getWidth() / 2) / 30]) {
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
            // The vine top is set so its bottom meets the top of the found row. Row 8 starts at
            // 240, so the top becomes 240 minus the image height.
            this.vine.offsetX = this.vine.duration / 30 * 30 - this.vine.image.getHeight();
            this.vine.offsetY = this.vine.frameCount + this.vine.image.getWidth();
            this.blastX = this.vine.frameCount + this.vine.image.getWidth() / 2;
            this.blastY = this.vine.offsetX + this.vine.image.getHeight() / 2;
            this.wheelAngle = 0.0D;
            placed = true;
         }
      }

      return placed;
   }

   /**
    * Moves the player onto a kind-7 shot in state 4 and re-enables vine pickup. x is clamped to
    * keep 30 px clear of either map edge.
    */
   final void retreatPlayer(Projectile shot) {
      this.vineActive = true;
      if(shot.posX <= 30) {
         this.player.x = 32;
      } else if(shot.right >= this.screenWidth + this.game.unusedF - 30) {
         // Right-edge case: screenWidth + unusedF is used as the map width, 60 px are left for the
         // player, and unusedD is added.
         this.player.x = this.screenWidth + this.game.unusedF - 60 + this.game.unusedD - 2;
      } else {
         this.player.x = shot.posX + this.game.unusedD;
      }

      this.player.setState(4);
      this.player.y = shot.posY - 3;
   }

   /**
    * With a shot given, only that object is removed, and a kind-7 shot first moves the player to
    * it. With null, shots outside 0 to screenWidth + unusedF horizontally or at y 400 and below
    * are swept out without moving the player.
    */
   final void removeShot(Projectile shot) {
      if(shot != null) {
         for(int slot = 0; slot < this.shotCount; ++slot) {
            if(this.shots[slot] == shot) {
               if(shot.kind == 7) {
                  this.retreatPlayer(shot);
               }

               this.shots[slot] = null;
               this.removeShotAt(slot);
            }
         }
      } else {
         for(int slot = 0; slot < this.shotCount; ++slot) {
            if(this.shots[slot].right > this.screenWidth + this.game.unusedF || this.shots[slot].right < 0 || this.shots[slot].posY >= 400) {
               this.shots[slot] = null;
               this.removeShotAt(slot);
               // Steps back so the shot just shifted into this slot is also tested.
               --slot;
            }
         }
      }

   }

   /**
    * Keeps the live shots packed at the front by shifting later ones down one slot.
    */
   final void removeShotAt(int position) {
      for(int slot = position; slot < this.shotCount - 1; ++slot) {
         this.shots[slot] = this.shots[slot + 1];
      }

      --this.shotCount;
   }

   /**
    * Acts only while shootPending is set; the shot pattern depends on player.lastAction. Actions 0
    * to 3 fire once and clear the flags. Actions 4 and 5 keep firing while the flags stay set.
    * Action 6 fires one shot, or two when soundManager.scores[6] is 3 or more. Action 7 fires once
    * from the player's x without the half-frame offset.
    */
   final void fireFromPlayer() {
      if(this.shootPending) {
         switch(this.player.lastAction) {
         case 0:
         case 1:
         case 2:
         case 3:
            this.shots[this.shotCount] = new Projectile(this.game, this.player.x + this.player.frameWidth / 2 + Math.abs(this.game.unusedD), this.player.y + this.player.verticalSpeed, false);
            ++this.shotCount;
            // Standard frames are restored only when the player is not in states 4, 5 or 6.
            if(this.player.state != 4 && this.player.state != 6 && this.player.state != 5) {
               this.player.loadFrames(this.player.state);
            }

            this.shootPending = false;
            this.shootHeld = false;
            break;
         case 4:
         case 5:
            // The counter starts at 0 from handleKey, so calls 1 to 3 only count to 3; the fourth
            // call fires and resets. Later shots then come on every third call.
            if(this.burstCounter >= 3) {
               this.shots[this.shotCount] = new Projectile(this.game, this.player.x + this.player.frameWidth / 2 + Math.abs(this.game.unusedD), this.player.y + this.player.verticalSpeed, false);
               ++this.shotCount;
               this.burstCounter = 0;
            }

            ++this.burstCounter;
            break;
         case 6:
            if(this.game.soundManager.scores[6] < 3) {
               this.shots[this.shotCount] = new Projectile(this.game, this.player.x + this.player.frameWidth / 2 + Math.abs(this.game.unusedD), this.player.y + this.player.verticalSpeed, false);
               ++this.shotCount;
            } else {
               this.shots[this.shotCount] = new Projectile(this.game, this.player.x + this.player.frameWidth / 2 + Math.abs(this.game.unusedD), this.player.y + this.player.verticalSpeed, false);
               ++this.shotCount;
               // The second action-6 shot differs from the first only in the last constructor
               // flag, which is true here.
               this.shots[this.shotCount] = new Projectile(this.game, this.player.x + this.player.frameWidth / 2 + Math.abs(this.game.unusedD), this.player.y + this.player.verticalSpeed, true);
               ++this.shotCount;
            }

            if(this.player.state != 4 && this.player.state != 6 && this.player.state != 5) {
               this.player.loadFrames(this.player.state);
            }

            this.shootPending = false;
            this.shootHeld = false;
            break;
         case 7:
            this.shots[this.shotCount] = new Projectile(this.game, this.player.x + Math.abs(this.game.unusedD), this.player.y + this.player.verticalSpeed, false);
            ++this.shotCount;
            this.shootPending = false;
            this.shootHeld = false;
         }
      }

   }

   /**
    * Screen size is copied from the canvas once here, so later canvas size changes are not
    * reflected in screenWidth or screenHeight.
    */
   LevelScene(GameCanvas game) {
      this.floatingTexts = new Label[100];
      this.vine = new Sprite();
      this.game = game;
      this.screenWidth = this.game.canvasWidth;
      this.screenHeight = this.game.canvasHeight;
   }
}
