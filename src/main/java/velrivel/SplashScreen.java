/*
 * Holds the splash logo loaded from /logo.jpg, a reference to the game canvas, and frame and blink
 * counters starting at zero.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SplashScreen {
    Image logo;
    GameCanvas game;
    int blink;
    int frame;

    SplashScreen(GameCanvas canvas) {
        this.game = canvas;
        this.frame = 0;
        this.blink = 0;
        try {
            this.logo = Image.createImage("/logo.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
