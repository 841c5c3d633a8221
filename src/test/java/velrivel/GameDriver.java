package velrivel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host and plays it as the phone would: key presses
 * into the canvas the MIDlet shows, and paints onto an off-screen image of the display's size.
 * The canvas's own frame loop is held (hideNotify, as when the phone hides it), so each frame is
 * one paint made here.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean hostStarted;

    final AngryZombie midlet;
    final GameCanvas canvas;
    private final Image screen;
    private final Graphics graphics;

    private GameDriver(AngryZombie midlet) {
        this.midlet = midlet;
        this.canvas = midlet.canvas;
        this.screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        this.graphics = screen.getGraphics();
    }

    /**
     * Starts the MIDlet. The host starts once; later starts quit the running MIDlet first, as the
     * phone does, and with freshStore its record store is then deleted.
     */
    static synchronized GameDriver start(boolean freshStore) throws Exception {
        if (!hostStarted) {
            // a new host has an empty in-memory record store
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "velrivel.AngryZombie"});
            hostStarted = true;
        } else {
            if (MIDletBridge.getCurrentMIDlet() instanceof AngryZombie) {
                MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
            }
            if (freshStore) {
                RecordStore.deleteRecordStore("AngryZombieData");
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        GameDriver driver = new GameDriver((AngryZombie) MIDletBridge.getCurrentMIDlet());
        // held again after the host has shown the canvas, and after any paint in flight
        driver.canvas.hideNotify();
        Thread.sleep(200);
        driver.canvas.hideNotify();
        Thread.sleep(100);
        return driver;
    }

    /** From the start to the main menu (3), sound off. */
    static GameDriver atMainMenu(boolean freshStore) throws Exception {
        GameDriver driver = start(freshStore);
        driver.framesUntil(1, 60);
        driver.press(RIGHT_SOFT);
        driver.frames(45);
        driver.press(FIRE);
        driver.frames(1);
        return driver;
    }

    /** From the start into play (9) on level 0, with the vine out of the hero's reach. */
    static GameDriver playing(boolean freshStore) throws Exception {
        GameDriver driver = atMainMenu(freshStore);
        driver.press(FIRE);
        driver.frames(1);
        driver.press(FIRE);
        Frame vine = driver.level().vine;
        vine.left = 270;
        vine.right = 286;
        vine.top = 0;
        vine.bottom = 16;
        return driver;
    }

    /** An enemy of kind 0 on the ground row of level 0 at x, in the given state. */
    static Enemy add(GameDriver game, int x, int state) {
        Level level = game.level();
        Enemy enemy = new Enemy(game.canvas, 0, x);
        enemy.y = 9 * 16 - enemy.height;
        enemy.bottom = 9 * 16;
        enemy.setState(state);
        level.enemies[level.enemyCount++] = enemy;
        return enemy;
    }

    /** Fire held for the four frames of the hero's attack, then released. */
    static void shoot(GameDriver game) {
        game.press(FIRE);
        game.frames(4);
        game.release(FIRE);
    }

    void press(int key) {
        canvas.keyPressed(key);
    }

    void release(int key) {
        canvas.keyReleased(key);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(graphics);
        }
    }

    void framesUntil(int screenState, int limit) {
        for (int i = 0; i < limit && GameCanvas.screenState != screenState; i++) {
            frames(1);
        }
    }

    /** The colour at (x, y) of the last frame painted, as 0xRRGGBB. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    int screen() {
        return GameCanvas.screenState;
    }

    Level level() {
        return canvas.playScreen;
    }

    /** A private field of the program's, read as the tests need it. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The canvas's flag that a music player was started. */
    static boolean musicPlaying(GameCanvas canvas) throws Exception {
        return (Boolean) field(canvas, "musicPlaying");
    }
}
