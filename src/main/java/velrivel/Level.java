/*
 * Runs one play level on a 128 × 160 view: loadLevel reads the level's tile layout from TileMap,
 * loads images, puts the player on the first start tile and places the vine, and it must run
 * before any update or paint method, since those use player and vine. Each frame the canvas drives
 * updatePlayer and shoot and the paint methods, which move, draw and hit-test shots, sparks,
 * enemies, knocked-down debris and score popups. Each kind lives in a fixed array whose first
 * count entries are live, and removal shifts later entries left. handleKey turns presses and
 * releases into player states and the firing flags that shoot consumes, and loopIndex and
 * innerIndex are fields shared by the loops of several methods.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level
{
    /**
     * Tile sheet with 16-pixel tiles in one row; tile code n is cut from x = (n - 1) * 16.
     */
    private Image tileImage;
    
    /**
     * Drawn behind the tiles at a sixth of the horizontal scroll, so it moves slower than the map.
     */
    private Image background;
    
    GameCanvas canvas;
    
    CharacterSprite player;
    
    /**
     * Collectible whose left, right, top and bottom are level coordinates set by placeVine.
     */
    Frame vine = new Frame();
    
    /**
     * Live shots are entries 0 to shotCount - 1; removal shifts the rest left, keeping them
     * contiguous.
     */
    Shot[] shots = new Shot[100];
    
    /**
     * Live sparks are the first sparkCount entries; each grows and is dropped in paintSparks.
     */
    private Cell[] sparks = new Cell[100];
    
    /**
     * Slot objects are created on demand and then reused; only their fields are cleared or
     * shifted.
     */
    private Slot[] debris = new Slot[100];
    
    /**
     * Live enemies are the first enemyCount entries, compacted by removeEnemyAt.
     */
    Enemy[] enemies = new Enemy[100];
    
    /**
     * Floating score labels; Label objects are created on first use and reused by spawnPopup.
     */
    private Label[] popups = new Label[100];
    
    /**
     * First index into TileMap.tiles; loadLevel configures sizes for values 0, 1 and 2.
     */
    int levelIndex;
    
    int sparkCount;
    
    private int debrisCount;
    
    int enemyCount;
    
    /**
     * Counts hits taken when no extra life was left to absorb them.
     */
    int hitCount;
    
    /**
     * Total of all saved per-kind scores plus popups credited since the level loaded.
     */
    int points;
    
    int rows;
    
    int shotCount;
    
    /**
     * View width in pixels; the scrolled map is width + canvas.extraWidth wide.
     */
    int width;
    
    int height;
    
    // loop counters shared by the update and paint methods
    int loopIndex;
    
    int innerIndex;
    
    int columns;
    
    int spawnKind;
    
    int spawnX;
    
    private int fireDelay;
    
    private int vinesCollected;
    
    /**
     * Set per level by loadLevel: 3, 5 and 8 for levels 0 to 2.
     */
    int difficulty;
    
    // player hit box, recomputed every update
    private int hitRight;
    
    private int hitBottom;
    
    private int hitLeft;
    
    private int hitTop;
    
    /**
     * Reset to 0 whenever an extra life turns the shield on.
     */
    int shieldTimer;
    
    // centre of the sparkle drawn around the vine
    private int sparkleX;
    
    private int sparkleY;
    
    /**
     * Column of the character sheet drawn by paintMessages; loadLevel sets it to 10.
     */
    int unlockedHero;
    
    int hitTimer;
    
    /**
     * Takes 7 or 8 from the state of the enemy that hit the player.
     */
    int fallDirection;
    
    private int popupCount;
    
    /**
     * Angle in degrees; paintStars advances it and converts it to radians when drawing.
     */
    private double sparkleAngle;
    
    /**
     * Keeps one hit from being counted again on the following frames.
     */
    boolean playerHit;
    
    boolean canSpawn;
    
    boolean leftPressed;
    
    boolean rightPressed;
    
    /**
     * While true, updatePlayer skips all enemy contact checks.
     */
    boolean shielded;
    
    /**
     * Set by the fire key and consumed by shoot; kinds 4 and 5 keep it set until release.
     */
    boolean firing;
    
    boolean fireKeyDown;
    
    /**
     * False while a kind 7 shot is out; vine pickup is ignored until it is restored.
     */
    boolean vineCollectable;
    
    /**
     * Entry 0 shows the unlock text and entry 1 the hero panel in paintMessages.
     */
    boolean[] messageFlags = new boolean[2];
    
    String pointsText;

/**
 * Shifts entries after index one place left and shrinks the count; the old last slot keeps a
 * duplicate reference. Example: [a, b, c] with count 3 and index 0 becomes [b, c, c] with count 2.
 */
private void removeEnemyAt(int index)
{
	for (int i = index; i < enemyCount - 1; i++)
        enemies[i] = enemies[i + 1];

    enemyCount--;
}

    /**
     * Applies a shot to an enemy according to the shot's kind; leftward is passed on so debris
     * drifts the matching way. The shot is removed at the end unless a kind 7 shot returns early
     * with hits left.
     */
    final void hitEnemy(Shot shot, Enemy enemy, boolean leftward)
    {
        if(shot.kind == 7)
        {
            // A type 7 shot uses power as its remaining hit count: each hit spends one, and the
            // shot is only removed once power reaches zero.
            if(shot.power <= 0)
                return;
            shot.power--;
            knockDownEnemy(enemy, leftward);
            if(shot.power > 0)
                return;
        } else
        if(shot.kind == 3)
        {
            // For a type 3 shot, power picks which spark kind is spawned at the shot's centre; any
            // other power spawns no spark, but the popup and the enemy removal still happen.
            switch(shot.power)
            {
            case 1:
                sparks[sparkCount] = new Cell(15, 0, 0, 0, shot.x + shot.width / 2, shot.y + shot.height / 2);
                sparkCount++;
                break;

            case 2:
                sparks[sparkCount] = new Cell(17, 0, 0, 0, shot.x + shot.width / 2, shot.y + shot.height / 2);
                sparkCount++;
                break;

            case 3:
                sparks[sparkCount] = new Cell(19, 0, 0, 0, shot.x + shot.width / 2, shot.y + shot.height / 2);
                sparkCount++;
                break;

            case 8:
                sparks[sparkCount] = new Cell(21, 0, 0, 0, shot.x + shot.width / 2, shot.y + shot.height / 2);
                sparkCount++;
                break;
            }
            // Queues a 5-point popup at the enemy before it is removed without debris.
            spawnPopup(enemy, null);
            removeEnemy(enemy);
        } else
        if(!(shot.kind == 3 || shot.kind == 7))
        {
            // For other shot types, power is the damage added to enemy.damage, and the enemy is
            // knocked down once frame reaches maxHealth.
            enemy.damage += shot.power;
            enemy.wounded = true;
            if(enemy.damage >= enemy.maxHealth)
                knockDownEnemy(enemy, leftward);
        }
        // A kind 7 shot removed here also moves the player to it through attachPlayerTo.
        removeBullet(shot);
    }

    final void paintSparks(Graphics g)
    {
        for(loopIndex = 0; loopIndex < sparkCount; loopIndex++)
        {
            // y is shifted by canvas.scrollY only for this frame's drawing and hit tests, and
            // is shifted back at the end of the loop body, so the two adjustments must stay
            // paired.
            sparks[loopIndex].y += canvas.scrollY;
            // tick counts frames; every third frame it resets and lifetime goes up by one, and
            // the spark is dropped once lifetime passes 3.
            if(sparks[loopIndex].tick >= 3)
            {
                sparks[loopIndex].tick = 0;
                sparks[loopIndex].lifetime++;
            }
            if(sparks[loopIndex].lifetime > 3)
            {
                // After the shift, the rest of this iteration works on the spark that moved into
                // loopIndex.
                sparkCount--;
                for(innerIndex = loopIndex; innerIndex < sparkCount; innerIndex++)
                    sparks[innerIndex] = sparks[innerIndex + 1];

            }
            sparks[loopIndex].tick++;
            g.setColor(255, 255, 0);
            g.drawLine((sparks[loopIndex].x + canvas.scrollOffset) - (sparks[loopIndex].radius << 1) + 5, (sparks[loopIndex].y + canvas.spriteOffsetY) - 1, (sparks[loopIndex].x + canvas.scrollOffset) + (sparks[loopIndex].radius << 1) - 5, (sparks[loopIndex].y + canvas.spriteOffsetY) - 1);
            g.setColor(255, 0, 0);
            g.drawLine(sparks[loopIndex].x + canvas.scrollOffset - (sparks[loopIndex].radius << 1), sparks[loopIndex].y + canvas.spriteOffsetY, sparks[loopIndex].x + canvas.scrollOffset + (sparks[loopIndex].radius << 1), sparks[loopIndex].y + canvas.spriteOffsetY);
            g.setColor(255, 255, 0);
            g.drawLine((sparks[loopIndex].x + canvas.scrollOffset) - (sparks[loopIndex].radius << 1) + 5, sparks[loopIndex].y + canvas.spriteOffsetY + 1, (sparks[loopIndex].x + canvas.scrollOffset) + (sparks[loopIndex].radius << 1) - 5, sparks[loopIndex].y + canvas.spriteOffsetY + 1);
            g.fillArc((sparks[loopIndex].x - sparks[loopIndex].radius) + canvas.scrollOffset, (sparks[loopIndex].y - sparks[loopIndex].radius) + canvas.spriteOffsetY, (sparks[loopIndex].radius << 1) - 5, (sparks[loopIndex].radius << 1) - 5, 0, 360);
            // removeEnemy shifts the array without adjusting innerIndex, so the enemy after a
            // removed one is not checked against this spark on this frame.
            for(innerIndex = 0; innerIndex < enemyCount; innerIndex++)
            {
                // A spark hits an enemy when its vertical band of plus or minus maxRadius overlaps
                // the enemy's top-to-bottom span and the enemy's horizontal centre lies within 1.5
                // times maxRadius of the spark's x; with maxRadius 20 the horizontal reach is 30
                // pixels either side.
                if(sparks[loopIndex].y + canvas.spriteOffsetY - sparks[loopIndex].maxRadius >= enemies[innerIndex].y && sparks[loopIndex].y + canvas.spriteOffsetY - sparks[loopIndex].maxRadius <= enemies[innerIndex].bottom || sparks[loopIndex].y + canvas.spriteOffsetY + sparks[loopIndex].maxRadius >= enemies[innerIndex].y && sparks[loopIndex].y + canvas.spriteOffsetY + sparks[loopIndex].maxRadius <= enemies[innerIndex].bottom || sparks[loopIndex].y + canvas.spriteOffsetY - sparks[loopIndex].maxRadius < enemies[innerIndex].y && sparks[loopIndex].y + canvas.spriteOffsetY + sparks[loopIndex].maxRadius > enemies[innerIndex].bottom)
                    if(sparks[loopIndex].x - (sparks[loopIndex].maxRadius * 3) / 2 <= enemies[innerIndex].x + enemies[innerIndex].width / 2 && sparks[loopIndex].x + (sparks[loopIndex].maxRadius * 3) / 2 >= enemies[innerIndex].x + enemies[innerIndex].width / 2)
                        removeEnemy(enemies[innerIndex]);
            }

            sparks[loopIndex].y -= canvas.scrollY;
            // The drawn radius grows by 3 per frame until it passes maxRadius.
            if(sparks[loopIndex].radius <= sparks[loopIndex].maxRadius)
                sparks[loopIndex].radius += 3;
        }

    }

    final void updatePlayer()
    {
        // Player hit box trimmed by a quarter of the frame on the left, right and bottom and by
        // half on top, so only the lower middle counts. Example: a 32 × 32 frame loses 8 pixels on
        // each side and 16 on top; the left edge adds Math.abs(scrollOffset) to reach level space.
        hitRight = player.rightEdge - player.frameWidth / 4;
        hitLeft = Math.abs(canvas.scrollOffset) + player.x + player.frameWidth / 4;
        hitBottom = player.bottomEdge - player.frameHeight / 4;
        hitTop = player.y + player.frameHeight / 2;
        if(!shielded)
        {
            for(loopIndex = 0; loopIndex < enemyCount; loopIndex++)
            {
                // The enemy box is trimmed by a quarter of its width on each side, and vertical
                // contact only checks whether the hit box's top or bottom lies within the enemy's
                // span.
                if((hitBottom >= enemies[loopIndex].y && hitBottom <= enemies[loopIndex].bottom || hitTop <= enemies[loopIndex].bottom && hitTop >= enemies[loopIndex].y) && (hitRight >= enemies[loopIndex].x + enemies[loopIndex].width / 4 && hitRight <= (enemies[loopIndex].right - enemies[loopIndex].width / 4) || hitLeft <= enemies[loopIndex].right - enemies[loopIndex].width / 4 && hitLeft >= enemies[loopIndex].x + enemies[loopIndex].width / 4))
                    if(player.extraLives > 0)
                    {
                        player.extraLives--;
                        shielded = true;
                        shieldTimer = 0;
                    } else
                    if(!playerHit)
                    {
                        playerHit = true;
                        hitCount++;
                        hitTimer = 0;
                        // If neither state nor previousState is 7 or 8, fallDirection keeps its
                        // earlier value.
                        if(enemies[loopIndex].state == 7 || enemies[loopIndex].previousState == 7)
                            fallDirection = 7;
                        else
                        if(enemies[loopIndex].state == 8 || enemies[loopIndex].previousState == 8)
                            fallDirection = 8;
                    }
            }

        }
        // The vine's box is as placeVine sets it; the player's x is turned into level space with
        // Math.abs(scrollOffset).
        if((vine.top >= player.y && vine.bottom <= player.bottomEdge || vine.top >= player.y && vine.top <= player.bottomEdge || vine.bottom >= player.y && vine.bottom <= player.bottomEdge || vine.top <= player.y && vine.bottom >= player.bottomEdge) && (vine.right >= Math.abs(canvas.scrollOffset) + player.x && vine.right <= player.rightEdge || vine.left >= Math.abs(canvas.scrollOffset) + player.x && vine.left <= player.rightEdge || vine.left >= Math.abs(canvas.scrollOffset) + player.x && vine.right <= player.rightEdge || vine.left <= Math.abs(canvas.scrollOffset) + player.x && vine.right >= player.rightEdge))
        {
            if(!vineCollectable)
                return;
            // Credits 10 points at the old spot, then retries random spots until the vine rests on
            // a supporting tile.
            spawnPopup(null, vine);
            while(!placeVine()) ;
            vinesCollected++;
            canvas.saveData.coins++;
            // With at least one unlocked character, each pickup calls chooseCharacter.
            if(canvas.saveData.unlockedCount > 0)
                player.chooseCharacter();
        }
    }

    /**
     * Reports whether a map cell can be entered: the listed tile codes are solid, and cells past
     * columns or rows count as blocked. The tile is read before that bounds check, so both indices
     * must lie inside the level's tile array.
     */
    final boolean isFree(int cellX, int cellY)
    {
        boolean free = true;

        switch(TileMap.tiles[canvas.playScreen.levelIndex][cellY][cellX])
        {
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
            free = false;
            break;

        default:
            if(cellX >= columns || cellY >= rows)
                free = false;
            break;
        }
        return free;
    }

    /**
     * Draws shots in array order; each shot draws itself.
     */
    final void paintBullets(Graphics g)
    {
        for(loopIndex = 0; loopIndex < shotCount; loopIndex++)
            shots[loopIndex].draw(g);

    }

    /**
     * Draws 10 groups of 10 white rays of length 15 around the vine, each ray 1 degree apart, with
     * 36 degrees added after each group. Example: the first call draws 0 to 9, 46 to 55, 92 to 101
     * degrees and so on, ending at 460, so the next call starts 100 degrees further round and the
     * sparkle spins.
     */
    final void paintStars(Graphics g)
    {
        g.setColor(255, 255, 255);
        for(loopIndex = 0; loopIndex < 10; loopIndex++)
        {
            for(innerIndex = 0; innerIndex < 10; innerIndex++)
            {
                g.drawLine(sparkleX + canvas.scrollOffset, sparkleY + canvas.scrollY + 10, (int)(15D * Math.cos(sparkleAngle * 0.01746D) + sparkleX + canvas.scrollOffset), (int)(15D * Math.sin(sparkleAngle * 0.01746D) + sparkleY + canvas.scrollY));
                sparkleAngle += 1.0D;
            }

            sparkleAngle += 36D;
        }

        // Reset keeps the ever-growing angle from reaching large values; the angle wraps anyway
        // through sin and cos.
        if(sparkleAngle > 1296000D)
            sparkleAngle = 0.0D;
    }

    /**
     * Draws each enemy with a health bar, or red stripes at the view edge or top when it is
     * outside the view.
     */
    final void paintEnemies(Graphics g)
    {
        for(loopIndex = 0; loopIndex < enemyCount; loopIndex++)
        {
            Enemy enemy = enemies[loopIndex];
            // As in paintSparks, y is shifted only for this frame and restored at the
            // end of the loop.
            enemy.y += enemy.canvas.scrollY;
            g.setColor(0, 0, 0);
            // Bar outline is maxHealth / scale + 3 wide and the fill is (maxHealth - damage) /
            // scale. Example: maxHealth 20 and scale 2 give a 13-pixel outline and a 10-pixel
            // green fill; at damage 10 the fill turns red and is 5 wide.
            g.drawRect((enemy.x + enemy.canvas.scrollOffset) - 2, (enemy.y + enemy.canvas.spriteOffsetY) - 7, (int)((double)enemy.maxHealth / enemy.scale) + 3, 7);
            if(enemy.damage >= enemy.maxHealth / 2)
                g.setColor(255, 0, 0);
            else
                g.setColor(0, 255, 0);
            g.fillRect(enemy.x + enemy.canvas.scrollOffset, (enemy.y + enemy.canvas.spriteOffsetY) - 5, (int)((double)(enemy.maxHealth - enemy.damage) / enemy.scale), 4);
            // The enemy's level x minus the scroll distance gives its view x; past the right edge
            // or before 0, stripes 20 pixels wide mark that side.
            if(enemy.x - Math.abs(enemy.canvas.scrollOffset) > enemy.canvas.screenWidth)
            {
                g.setColor(255, 0, 0);
                if(enemy.y <= 0)
                {
                    enemy.canvas.drawStripes(g, enemy.canvas.screenWidth - 20, 0, 20, enemy.height);
                } else{
                	enemy.canvas.drawStripes(g, enemy.canvas.screenWidth - 20, enemy.y, 20, enemy.height);
                }
            } else
            if(enemy.x - Math.abs(enemy.canvas.scrollOffset) < 0)
            {
                g.setColor(255, 0, 0);
                if(enemy.y <= 0)
                {
                    enemy.canvas.drawStripes(g, 0, 0, 20, enemy.height);
                } else{
                	enemy.canvas.drawStripes(g, 0, enemy.y, 20, enemy.height);
                }
            } else
            {

                g.setColor(255, 0, 0);
                if(enemy.y <= 0)
                {
                    enemy.canvas.drawStripes(g, enemy.x + enemy.canvas.scrollOffset, 0, 20, enemy.height);
                } else
                {
                    // Frame animTimer is cut from a horizontal strip of width-wide frames.
                    enemy.canvas.drawImageClipped(g, enemy.x + enemy.canvas.scrollOffset, enemy.y + enemy.canvas.spriteOffsetY, enemy.image, enemy.width * enemy.animTimer, 0, enemy.width, enemy.height);
                    if(enemy.shaking)
                    {
                        g.setColor(255, 0, 0);
                        // Five red dots of randomRange(1, 3) pixels at random points inside the
                        // enemy, for 10 calls after shaking starts.
                        for(enemy.shakeIndex = 0; enemy.shakeIndex < 5; enemy.shakeIndex++)
                        {
                            int size = enemy.canvas.randomRange(1, 3);
                            g.fillArc(enemy.shakeX + enemy.canvas.random.nextInt(enemy.width) + enemy.canvas.scrollOffset, enemy.shakeY + enemy.canvas.random.nextInt(enemy.height) + enemy.canvas.scrollY, size, size, 0, 360);
                        }

                        enemy.shakeTicks++;
                        if(enemy.shakeTicks >= 10)
                            enemy.shaking = false;
                    }
                }
            }
            enemy.y -= enemy.canvas.scrollY;
        }

    }

    /**
     * Animates knocked-down enemies: for the first 6 frames each rises 2 pixels and drifts 2
     * sideways, then falls 4 per frame until it passes the bottom of the screen. Example: starting
     * at y 100 it peaks at 88 on frame 6, when its 5-point popup is queued.
     */
    final void paintDebris(Graphics g)
    {
        for(loopIndex = 0; loopIndex < debrisCount; loopIndex++)
        {
            if(debris[loopIndex].enemy == null)
                continue;
            if(debris[loopIndex].age < 6)
            {
                if(debris[loopIndex].leftward)
                    debris[loopIndex].enemy.x -= 2;
                else
                    debris[loopIndex].enemy.x += 2;
                debris[loopIndex].enemy.y -= 2;
            } else
            {
                debris[loopIndex].enemy.y += 4;
            }
            canvas.drawImageClipped(g, debris[loopIndex].enemy.x + canvas.scrollOffset, debris[loopIndex].enemy.y + canvas.scrollY, debris[loopIndex].enemy.image, 0, 0, debris[loopIndex].enemy.width, debris[loopIndex].enemy.height);
            debris[loopIndex].age++;
            if(debris[loopIndex].age == 6)
                spawnPopup(debris[loopIndex].enemy, null);
            if(debris[loopIndex].enemy.y > canvas.screenHeight)
            {
                debris[loopIndex].enemy = null;
                // Fields rather than Slot objects are shifted, so each Slot stays in its array
                // slot for reuse.
                for(innerIndex = loopIndex; innerIndex < debrisCount - 1; innerIndex++)
                {
                    debris[innerIndex].enemy = debris[innerIndex + 1].enemy;
                    debris[innerIndex].age = debris[innerIndex + 1].age;
                    debris[innerIndex].leftward = debris[innerIndex + 1].leftward;
                }

                debrisCount--;
            }
        }

    }

    /**
     * Draws the whole map each frame, every column and row, not only the visible part.
     */
    final void paintMap(Graphics g)
    {
        g.drawImage(background, canvas.scrollOffset / 6, 0, 0);
        for(loopIndex = 0; loopIndex < columns; loopIndex++)
        {
            for(innerIndex = 0; innerIndex < rows; innerIndex++)
                canvas.drawImageClipped(g, canvas.scrollOffset + 16 * loopIndex, 16 * innerIndex + canvas.scrollY, tileImage, (TileMap.tiles[levelIndex][innerIndex][loopIndex] - 1) << 4, 0, 16, 16);

        }

    }

    /**
     * Clears the view to black and overlays the set messages, then the Play soft key.
     */
    final void paintMessages(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        for(loopIndex = 0; loopIndex < 2; loopIndex++)
            if(messageFlags[loopIndex])
                if(loopIndex == 0)
                    BitmapFont.drawText(g, "New Level unlocked...!", (width - BitmapFont.textWidth("New Level unlocked...!", canvas.fontHeight)) / 2, (height - canvas.fontHeight) / 2, 0, canvas.fontHeight, 3);
                else
                {
                    int x = (width - canvas.menuScreen.frameWidth) / 2;
                    int y = 0 + canvas.topOffset;
                    canvas.drawImageClipped(g, x, y, canvas.menuScreen.pointFrame, 0, 0, canvas.menuScreen.pointFrame.getWidth(), 33);
                    // The hero picture is centred within the top 24 pixels of the panel.
                    canvas.drawImageClipped(g, (width - canvas.menuScreen.sheetCellWidth) / 2, y + (24 - canvas.menuScreen.sheetCellHeight) / 2, canvas.menuScreen.characterSheet, unlockedHero * canvas.menuScreen.sheetCellWidth, 0, canvas.menuScreen.sheetCellWidth, canvas.menuScreen.sheetCellHeight);
                    canvas.messageBox.paint(g);
                }

        canvas.drawSoftKeys(g, "Play", null);
    }

    // Picks a random spot for the vine; true once it lands on a supporting tile.
    private boolean placeVine()
    {
        boolean placed = false;
        // Left x lies between 16 and the level's right edge less 16 and the image width; width +
        // extraWidth is the full map width in pixels.
        vine.left = canvas.randomRange(16, width + canvas.extraWidth - 16 - vine.image.getWidth());
        // Bottom is a random height plus the image height; the tile under it must be one of the
        // supporting codes.
        vine.bottom = canvas.randomRange(0, height) + vine.image.getHeight();
        // Both tile indices are checked against the map size before the lookup.
        if(vine.bottom / 16 < rows && (vine.left + vine.image.getWidth() / 2) / 16 < columns)
            switch(TileMap.tiles[levelIndex][vine.bottom / 16][(vine.left + vine.image.getWidth() / 2) / 16])
            {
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
                // Snaps the vine onto the top of its tile row. Example: bottom 75 gives row 4, so
                // top is 64 minus the image height.
                vine.top = (vine.bottom / 16 << 4) - vine.image.getHeight();
                vine.right = vine.left + vine.image.getWidth();
                sparkleX = vine.left + vine.image.getWidth() / 2;
                sparkleY = vine.top + vine.image.getHeight() / 2;
                sparkleAngle = 0.0D;
                placed = true;
                break;
            }
        return placed;
    }

    /**
     * Action 0 is a press and action 1 a release; each press case groups a negative device key
     * code with a digit and a letter key.
     */
    final void handleKey(int action, int key)
    {
        if(action == 0)
            switch(key)
            {
            // Leaves play for screen 13 and refreshes the menu.
            case -7: 
                canvas.stopMusic();
                GameCanvas.setScreen(13);
                canvas.menuScreen.refreshMenu();
                break;

            case -5: 
            case '5':
            case 'g':
                // With kind 7, firing is only allowed in states 0, 7 and 8, and it blocks
                // vine pickup until the key is released.
                if(player.kind == 7)
                {
                    if(player.state != 0 && player.state != 8 && player.state != 7)
                        return;
                    vineCollectable = false;
                    fireKeyDown = true;
                    firing = true;
                    fireDelay = 0;
                    player.loadFrames(9);
                    return;
                }
                // Kinds other than 4 load frame set 9 only on the first press before a release;
                // kinds 4 and 5 then arm continuous firing.
                if(!fireKeyDown)
                {
                    fireKeyDown = true;
                    if(player.kind != 4)
                        player.loadFrames(9);
                }
                if(player.kind == 4 || player.kind == 5)
                {
                    fireKeyDown = true;
                    firing = true;
                    fireDelay = 0;
                }
                break;

            case -4: 
            case '6':
            case 'h':
                // Right press maps states 0→8, 1→2, 4→5 and 6→5, and cancels any firing.
                player.altFrame = true;
                leftPressed = false;
                rightPressed = true;
                fireKeyDown = false;
                firing = false;
                if(player.state == 0)
                    player.setState(8);
                else
                if(player.state == 1)
                    player.setState(2);
                else
                if(player.state == 4)
                    player.setState(5);
                else
                if(player.state == 6)
                    player.setState(5);
                break;

            case -3: 
            case '4':
            case 'f':
                // Left press maps states 0→7, 1→3, 4→6 and 5→6, and cancels any firing.
                player.altFrame = false;
                leftPressed = true;
                rightPressed = false;
                fireKeyDown = false;
                firing = false;
                if(player.state == 0)
                    player.setState(7);
                else
                if(player.state == 1)
                    player.setState(3);
                else
                if(player.state == 4)
                    player.setState(6);
                else
                if(player.state == 5)
                    player.setState(6);
                break;

            case -1: 
            case '2':
            case 't':
                // Moves start only from states 0, 7 and 8, and each resets moveCounter.
                if(player.state != 0 && player.state != 7 && player.state != 8)
                    return;
                player.setState(1);
                player.moveCounter = 0;
                break;

            case '1':
            case 'r':
                if(player.state != 0 && player.state != 7 && player.state != 8)
                    return;
                player.setState(3);
                player.moveCounter = 0;
                player.altFrame = false;
                break;

            case '3':
            case 'y':
                if(player.state != 0 && player.state != 7 && player.state != 8)
                    return;
                player.setState(2);
                player.moveCounter = 0;
                player.altFrame = true;
                break;
            }
        else
        if(action == 1)
        {
            leftPressed = false;
            rightPressed = false;
            // Release stops walking, or ends continuous or kind 7 firing and re-enables vine
            // pickup.
            if(player.state == 7 || player.state == 8)
            {
                player.setState(0);
            } else
            if(firing && (player.kind == 4 || player.kind == 5 || player.kind == 7))
            {
                player.loadFrames(player.state);
                firing = false;
                fireKeyDown = false;
                vineCollectable = true;
            }
            // Every kind 7 shot is withdrawn on release, and removeBullet moves the player to it;
            // a shot that shifts into the removed index is not checked in this pass.
            for(int i = 0; i < shotCount; i++)
                if(shots[i].kind == 7)
                    removeBullet(shots[i]);

        }
    }

    /**
     * Queues the enemy as falling debris and takes it off the live list; with 19 or more debris
     * entries the call does nothing and the enemy stays live.
     */
    private void knockDownEnemy(Enemy enemy, boolean leftward)
    {
        if(debrisCount < 19)
        {
            if(debris[debrisCount] == null)
                debris[debrisCount] = new Slot();
            debris[debrisCount].enemy = enemy;
            debris[debrisCount].leftward = leftward;
            debris[debrisCount].age = 0;
            debrisCount++;
            removeEnemy(enemy);
        }
    }

    /**
     * Each popup rises 1 pixel per frame while its age is 0 to 50; the next call credits its
     * amount to the player's kind and to points. Example: a new popup is credited on its 52nd
     * call.
     */
    final void paintPopups(Graphics g)
    {
        for(loopIndex = 0; loopIndex < popupCount; loopIndex++)
        {
            if(popups[loopIndex].age <= 50)
            {
                popups[loopIndex].y--;
                popups[loopIndex].age++;
            } else
            {
                canvas.saveData.scores[player.kind] += popups[loopIndex].amount;
                points += popups[loopIndex].amount;
                pointsText = "Points:- " + points;
                popupCount--;
                // As with debris, the fields are shifted rather than the Label objects, so popups
                // can reuse its slots.
                for(innerIndex = loopIndex; innerIndex < popupCount; innerIndex++)
                {
                    popups[innerIndex].amount = popups[innerIndex + 1].amount;
                    popups[innerIndex].x = popups[innerIndex + 1].x;
                    popups[innerIndex].y = popups[innerIndex + 1].y;
                    popups[innerIndex].age = popups[innerIndex + 1].age;
                    popups[innerIndex].text = popups[innerIndex + 1].text;
                }

            }
            // After a removal this draws the label that shifted into loopIndex.
            BitmapFont.drawText(g, popups[loopIndex].text, popups[loopIndex].x, popups[loopIndex].y, 0, canvas.fontHeight, 3);
        }

    }

    /**
     * With a shot, removes that shot and, for kind 7, moves the player to it first. With null,
     * sweeps out shots past either map edge or at y 400 or below, stepping i back so the shifted
     * entry is checked too.
     */
    final void removeBullet(Shot shot)
    {
        if(shot != null)
        {
            for(int i = 0; i < shotCount; i++)
                if(shots[i] == shot)
                {
                    if(shot.kind == 7)
                        attachPlayerTo(shot);
                    shots[i] = null;
                    removeBulletAt(i);
                }

        } else
        {
            for(int i = 0; i < shotCount; i++)
                if(shots[i].right > width + canvas.extraWidth || shots[i].right < 0 || shots[i].y >= 400)
                {
                    shots[i] = null;
                    removeBulletAt(i);
                    i--;
                }

        }
    }

    /**
     * With an enemy, removes that reference; with null, removes every enemy whose scrolled y is
     * below the view, stepping i back after each shift.
     */
    final void removeEnemy(Enemy enemy)
    {
        if(enemy != null)
        {
            for(int i = 0; i < enemyCount; i++)
                if(enemies[i] == enemy)
                {
                    enemies[i] = null;
                    removeEnemyAt(i);
                }

        } else
        {
            for(int i = 0; i < enemyCount; i++)
                if(enemies[i].y + canvas.scrollY > height)
                {
                    enemies[i] = null;
                    removeEnemyAt(i);
                    i--;
                }

        }
    }

    /**
     * Clears the previous level's references, sets the map size, background and offsets for the
     * given level, spawns the player and vine, and resets counters and flags; it ends on screen 9.
     */
    final void loadLevel(int currentLevel)
    {
        vine = null;
        player = null;
        background = null;
        tileImage = null;
        for(loopIndex = 0; loopIndex < shotCount; loopIndex++)
            if(shots[loopIndex] != null)
                shots[loopIndex] = null;

        for(loopIndex = 0; loopIndex < enemyCount; loopIndex++)
            if(enemies[loopIndex] != null)
                enemies[loopIndex] = null;

        for(loopIndex = 0; loopIndex < debrisCount; loopIndex++)
            if(debris[loopIndex].enemy != null)
                debris[loopIndex].enemy = null;

        // Fixed bounds clear 20 debris slots, 25 popup slots and all 100 sparks regardless of the
        // counts.
        for(loopIndex = 0; loopIndex < 20; loopIndex++)
            if(debris[loopIndex] != null)
                debris[loopIndex] = null;

        for(loopIndex = 0; loopIndex < 25; loopIndex++)
            if(popups[loopIndex] != null)
                popups[loopIndex] = null;

        for(loopIndex = 0; loopIndex < 100; loopIndex++)
            if(sparks[loopIndex] != null)
                sparks[loopIndex] = null;

        // Delay used while loading; it is replaced at the end of this method.
        canvas.frameDelay = 75;
        System.gc();
        levelIndex = currentLevel;
        canvas.scrollOffset = 0;
        shotCount = 0;
        enemyCount = 0;
        shielded = false;
        shieldTimer = 0;
        if(levelIndex == 0)
        {
            columns = 20;
            rows = 14;
            // extraWidth is the map width beyond the 128-pixel view: 20 columns × 16 = 320, and
            // 320 − 128 = 192; the other levels give 288 − 128 = 160 and 416 − 128 = 288.
            canvas.extraWidth = 192;
            
            try {
    			 background = Image.createImage("/bg1.png");
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            difficulty = 3;
            canvas.spriteOffsetY = 5;
        } else
        if(levelIndex == 1)
        {
            columns = 18;
            rows = 15;
            canvas.extraWidth = 160;
            try {
   			 background = Image.createImage("/bg1.png");
   		} catch (IOException e) {
   			e.printStackTrace();
   		}
            difficulty = 5;
            canvas.spriteOffsetY = 10;
        } else
        if(levelIndex == 2)
        {
            columns = 26;
            rows = 14;
            canvas.extraWidth = 288;
            try {
   			 background = Image.createImage("/bg1.png");
   		} catch (IOException e) {
   			e.printStackTrace();
   		}
            difficulty = 8;
            canvas.spriteOffsetY = 5;
        }
        try {
			 tileImage = Image.createImage("/leve.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Scans column by column, top to bottom, for the first tile coded 5, 34 or 17; the player
        // gets that column's pixel x and the row index.
        for(loopIndex = 0; loopIndex < columns; loopIndex++)
        {
            for(innerIndex = 0; innerIndex < rows; innerIndex++)
                if((TileMap.tiles[levelIndex][innerIndex][loopIndex] == 5 || TileMap.tiles[levelIndex][innerIndex][loopIndex] == 34 || TileMap.tiles[levelIndex][innerIndex][loopIndex] == 17) && player == null)
                    player = new CharacterSprite(canvas, 16 * loopIndex, innerIndex);

        }

        vine = new Frame();
        try {
			vine.image = Image.createImage("/vine.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
        while(!placeVine()) ;
        firing = false;
        fireKeyDown = false;
        vineCollectable = true;
        GameCanvas.setScreen(9);
        vinesCollected = 0;
        for(loopIndex = 0; loopIndex < 2; loopIndex++)
            messageFlags[loopIndex] = false;

        playerHit = false;
        leftPressed = false;
        rightPressed = false;
        canvas.scrollY = 0;
        sparkCount = 0;
        debrisCount = 0;
        popupCount = 0;
        points = 0;
        // Points start as the sum of the 8 saved per-kind scores.
        for(loopIndex = 0; loopIndex < 8; loopIndex++)
            points += canvas.saveData.scores[loopIndex];

        pointsText = "Points:- " + points;
        unlockedHero = 10;
        // Screens at least 400 pixels tall get a 30 ms frame delay, others 50.
        if(canvas.screenHeight >= 400)
            canvas.frameDelay = 30;
        else
            canvas.frameDelay = 50;
    }

    /**
     * Ends the attempt: moves to screen 14, takes one coin and 5 points from the current kind's
     * score, refreshes the menu with the first entry selected, restarts music and stores the data.
     * Example: a score of 3 with no popups pending drops to -2 and is clamped to 0.
     */
    final void restartLevel()
    {
        canvas.stopMusic();
        GameCanvas.setScreen(14);
        canvas.saveData.coins--;
        // Losing a life costs 5 points, but popups that have not yet landed are still credited,
        // and both the score and coins are kept at zero or above.
        canvas.saveData.scores[player.kind] -= 5;
        for(loopIndex = 0; loopIndex < popupCount; loopIndex++)
            canvas.saveData.scores[player.kind] += popups[loopIndex].amount;

        if(canvas.saveData.scores[player.kind] < 0)
            canvas.saveData.scores[player.kind] = 0;
        if(canvas.saveData.coins < 0)
            canvas.saveData.coins = 0;
        canvas.menuScreen.refreshMenu();
        canvas.menuScreen.selected = 0;
        canvas.playMusic(GameCanvas.screenState);
        canvas.menuScreen.storeUnits();
    }

    /**
     * Moves the player to where a kind 7 shot is, clamped near the map edges, and sets state 4
     * just above it. Example: with extraWidth 192 the map is 320 wide, so a shot ending at 304 or
     * more puts the player at 288 + scrollOffset - 2.
     */
    final void attachPlayerTo(Shot shot)
    {
        vineCollectable = true;
        if(shot.x <= 16)
            player.x = 18;
        else
        if(shot.right >= width + canvas.extraWidth - 16)
            player.x = ((width + canvas.extraWidth - 32) + canvas.scrollOffset) - 2;
        else
            player.x = shot.x + canvas.scrollOffset;
        player.setState(4);
        player.y = shot.y - 3;
    }

    /**
     * Queues a popup: 5 points at the enemy's screen position when enemy is given, otherwise 10 at
     * the frame's top-left; the text is the amount.
     */
    private void spawnPopup(Enemy enemy, Frame frame)
    {
        if(popups[popupCount] == null)
            popups[popupCount] = new Label();
        if(enemy != null)
        {
            popups[popupCount].amount = 5;
            popups[popupCount].x = enemy.x + canvas.scrollOffset;
            popups[popupCount].y = enemy.y + canvas.scrollY;
        } else
        {
            popups[popupCount].amount = 10;
            popups[popupCount].x = frame.left + canvas.scrollOffset;
            popups[popupCount].y = frame.top + canvas.scrollY;
        }
        
        popups[popupCount].text = "" + popups[popupCount].amount;
        popups[popupCount].age = 0;
        popupCount++;
    }


    /**
     * Creates shots while firing, in level coordinates from the player's centre, or from its left
     * x for kind 7. Kinds 0 to 3, 6 and 7 fire once per press; kinds 4 and 5 fire while held. Kind
     * 6 fires a second shot with the flag true once saveData.levels[6] is at least 3.
     */
    final void shoot()
    {
        if(!firing)
            return;
        switch(player.kind)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            shots[shotCount] = new Shot(canvas, (player.x + player.frameWidth / 2) + Math.abs(canvas.scrollOffset), player.y + player.shotOffsetY, false);
            shotCount++;
            if(player.state != 4 && player.state != 6 && player.state != 5)
                player.loadFrames(player.state);
            firing = false;
            fireKeyDown = false;
            break;

        case 7:
            shots[shotCount] = new Shot(canvas, player.x + Math.abs(canvas.scrollOffset), player.y + player.shotOffsetY, false);
            shotCount++;
            firing = false;
            fireKeyDown = false;
            break;

        case 4:
        case 5:
            // fireDelay is 0 on press, so the first shot comes on the 4th call and then every 3rd
            // call.
            if(fireDelay >= 3)
            {
                shots[shotCount] = new Shot(canvas, (player.x + player.frameWidth / 2) + Math.abs(canvas.scrollOffset), player.y + player.shotOffsetY, false);
                shotCount++;
                fireDelay = 0;
            }
            fireDelay++;
            break;

        case 6:
            if(canvas.saveData.levels[6] >= 3)
            {
                shots[shotCount] = new Shot(canvas, (player.x + player.frameWidth / 2) + Math.abs(canvas.scrollOffset), player.y + player.shotOffsetY, false);
                shotCount++;
                shots[shotCount] = new Shot(canvas, (player.x + player.frameWidth / 2) + Math.abs(canvas.scrollOffset), player.y + player.shotOffsetY, true);
                shotCount++;
            } else
            {
                shots[shotCount] = new Shot(canvas, (player.x + player.frameWidth / 2) + Math.abs(canvas.scrollOffset), player.y + player.shotOffsetY, false);
                shotCount++;
            }
            if(player.state != 4 && player.state != 6 && player.state != 5)
                player.loadFrames(player.state);
            firing = false;
            fireKeyDown = false;
            break;
        }
    }

    /**
     * Only sets the view size; loadLevel must run before the level is updated or drawn.
     */
    Level(GameCanvas gamecanvas)
    {
        canvas = gamecanvas;
        // The view is 128 × 160 pixels; the map's extra width is held in canvas.extraWidth.
        width = 128;
        height = 160;
    }

    /**
     * Shifts shots after i left one place and shrinks shotCount, so the shot at i + 1 now sits at
     * i.
     */
    final void removeBulletAt(int i)
    {
        for(int j1 = i; j1 < shotCount - 1; j1++)
            shots[j1] = shots[j1 + 1];

        shotCount--;
    }

}
