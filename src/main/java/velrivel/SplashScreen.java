package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SplashScreen {
    Image logo;
    GameCanvas canvas;
    int timer;
    int frameCount;

    SplashScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.frameCount = 0;
        this.timer = 0;
        try {
            // On a load failure the stack trace is printed and logo stays null; construction still
            // completes.
            this.logo = Image.createImage("/logo.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
