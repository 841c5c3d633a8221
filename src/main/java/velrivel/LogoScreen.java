/*
 * Holds the canvas, frame counters and the /logo.jpg image, which is loaded once at construction;
 * load errors are only printed.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LogoScreen {
	GameCanvas game;
	Image logoImage;
	int index;
	int tick;

	LogoScreen(GameCanvas g) {
		game = g;
		index = 0;
		tick = 0;
		try {
			logoImage = Image.createImage("/logo.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
