/*
 * Creates an enemy of one of five types and swaps its sprite sheet when it turns. The constructor
 * picks a random facing from the canvas's random source, loads that type's sheet and health, and
 * places the enemy just above the top edge. setState records the previous state and, for states 7
 * and 8, reloads the sheet for facing left or right and restarts the animation. Frame width is the
 * sheet width divided by frameCount, so it is recomputed each time the image changes.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Enemy {
    Image image;
    GameCanvas canvas;
    int speedX;
    int speedY;
    int x;
    int y;
    int width;
    int height;
    /**
     * right and bottom close the bounding box with x and y; at spawn bottom is y + height = 0, so
     * the enemy starts wholly above the screen.
     */
    int right;
    int bottom;
    /**
     * Starts at 4; setState with 7 or 8 also changes the sheet and the facing.
     */
    int state;
    int previousState;
    int type;
    int damage;
    int maxHealth;
    /**
     * Animation frames laid side by side in one sheet: 4, or 3 for type 2.
     */
    int frameCount;
    int animTimer;
    int health;
    int attackTimer;
    int shakeTicks;
    // where the red drops of a hit are drawn, and their loop counter
    int shakeX;
    int shakeY;
    int shakeIndex;
    // map cell under the enemy, for its tile reactions
    int column;
    int row;
    /**
     * Health per pixel of frame width, e.g. 75 health over a 25-pixel frame gives 3.0.
     */
    float scale;
    boolean wounded;
    boolean facingLeft;
    boolean shaking;

    // loads the sprite sheet for the given enemy type
    Enemy(GameCanvas canvas, int charType, int x) {
        this.canvas = canvas;
        type = charType;
        frameCount = 4;
        animTimer = 0;

        // A coin toss sets the facing, which picks between the two sheets of each type except type
        // 2, which has only one.
        if (this.canvas.random.nextInt(2) == 0) {
            facingLeft = false;
        }
        else {
            facingLeft = true;
        }

        try {
            // The type must be 0 to 4; any other value, or a failed load, leaves image null for
            // the size reads below.
            switch (type) {

            case 0: 
                {
                    if (facingLeft) {
                        image = Image.createImage("/devil_1.png");
                    }
                    else {
                        image = Image.createImage("/devil.png");
                    }
                    maxHealth = 75;
                    break;
                }

            case 1: 
                {
                    if (facingLeft) {
                        image = Image.createImage("/Joker.png");
                    }
                    else {
                        image = Image.createImage("/Joker_1.png");
                    }
                    maxHealth = 50;
                    break;
                }

            case 2: 
                {
                    image = Image.createImage("/gohma.png");
                    frameCount = 3;
                    maxHealth = 100;
                    break;
                }
            case 3: 
                {
                    if (facingLeft) {
                        image = Image.createImage("/jumbo.png");
                    }
                    else {
                        image = Image.createImage("/jumbo_1.png");
                    }
                    maxHealth = 150;
                    break;
                }
            case 4: 
                {
                    if (facingLeft) {
                        image = Image.createImage("/zombie_1.png");
                    }
                    else {
                        image = Image.createImage("/zombie.png");
                    }
                    maxHealth = 200;
                    break;
                }
            default:
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each frame is an equal slice of the sheet's width, e.g. a 100-pixel sheet with 4 frames
        // gives 25.
        height = image.getHeight();
        width = image.getWidth() / frameCount;

        this.x = x;
        y = -height;

        right = this.x + width;
        bottom = y + height;

        state = 4;
        damage = 0;
        scale = (float) maxHealth / width;

        wounded = false;
    }

    final void setState(int newState) {
        // Other states keep the current image and only record the state change.
        if (newState == 7 || newState == 8) {
            image = null;
        }

        // states 7 and 8 switch to the alternate or main sprite sheet
        try {

            switch (newState) {

            case 7: 
                {
                    // State 7 loads the same sheet the constructor picks when facing left, so a
                    // turn matches a fresh spawn.
                    switch (type) {

                    case 0: 
                        {
                            image = Image.createImage("/devil_1.png");
                            break;
                        }
                    case 1: 
                        {
                            image = Image.createImage("/Joker.png");
                            break;
                        }
                    case 2: 
                        {
                            image = Image.createImage("/gohma.png");
                            break;
                        }
                    case 3: 
                        {
                            image = Image.createImage("/jumbo.png");
                            break;
                        }
                    case 4: 
                        {
                            image = Image.createImage("/zombie_1.png");
                            break;
                        }
                    default:
                    }

                    facingLeft = true;
                    // Restarting the timer starts the cycle from the first frame of the new sheet.
                    animTimer = 0;
                    break;
                }
            case 8: 
                {
                    // State 8 loads the sheet the constructor picks when facing right.
                    switch (type) {

                    case 0: 
                        {
                            image = Image.createImage("/devil.png");
                            break;
                        }
                    case 1: 
                        {
                            image = Image.createImage("/Joker_1.png");
                            break;
                        }
                    case 2: 
                        {
                            image = Image.createImage("/gohma.png");
                            break;
                        }
                    case 3: 
                        {
                            image = Image.createImage("/jumbo_1.png");
                            break; 
                        }
                    case 4: 
                        {
                            image = Image.createImage("/zombie.png");
                            break;
                        }
                    default:
                    }

                    facingLeft = false;
                    animTimer = 0;
                    break;
                }
            default:
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recomputed because the new sheet may have a different width.
        width = image.getWidth() / frameCount;
        // previousState holds the state from before this call.
        previousState = state;
        state = newState;
    }
}
