package velrivel;

import javax.microedition.lcdui.Image;

/**
 * A plain holder for an image, its size and an x, y position, with no behaviour.
 */
public final class Frame {
    Image image;
    int width;
    int height;
    int frameX;
    int frameY;
}
