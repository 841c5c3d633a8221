package velrivel;

import javax.microedition.lcdui.Image;

/**
 * A plain holder for an image and the box it covers: its left and right x, its top and bottom y.
 */
public final class Frame {
    Image image;
    int left;
    int top;
    int right;
    int bottom;
}
