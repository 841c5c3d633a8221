/*
 * Holds an image with its frame count, draw offset and duration.
 */
package velrivel;

import javax.microedition.lcdui.Image;

public final class Sprite {
	Image image;
	int frameCount;
	int offsetX;
	int offsetY;
	int duration;
}
