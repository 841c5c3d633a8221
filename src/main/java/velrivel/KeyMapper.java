package velrivel;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the device's arrow and fire keys into the codes the screens switch on: -1 up, -2 down,
 * -3 left, -4 right, -5 fire. Digits, letters and the soft keys -6 and -7 pass as they are.
 */
final class KeyMapper {
    private Canvas canvas;

    private KeyMapper(Canvas canvas) {
        this.canvas = canvas;
    }

    static KeyMapper forCanvas(Canvas canvas) {
        return new KeyMapper(canvas);
    }

    final int map(int keyCode) {
        // Only the device's own (negative) codes are asked for their game action.
        if (keyCode >= 0 || keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return keyCode;
        }
        switch (action) {
            case Canvas.UP:
                return -1;
            case Canvas.DOWN:
                return -2;
            case Canvas.LEFT:
                return -3;
            case Canvas.RIGHT:
                return -4;
            case Canvas.FIRE:
                return -5;
        }
        return keyCode;
    }
}
