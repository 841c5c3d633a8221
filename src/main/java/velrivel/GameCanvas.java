/*
 * Runs a J2ME game whose single full-screen canvas holds the drawing and key handling for most
 * screens, chosen by the static screenState code. run re-queues itself on the display's serial
 * queue and repaints at most once per frameDelay. paint then advances and draws the current
 * screen. In state 9 each frame moves the vertical view, resolves shot hits on enemies, fires and
 * moves shots, spawns and moves enemies, grants score and coin unlocks, and then draws the level
 * and HUD. keyPressed and keyReleased pass keys through KeyMapper and change selections and states
 * through setScreen, which keeps the prior state so Back-style keys can return to it. Music starts
 * lazily from paint and stops when the canvas is hidden, a level loads or an unlock message opens.
 */
package velrivel;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Screen codes are plain ints and the same value picks the branch in both keyPressed and paint. A
 * code that paint has no case for draws nothing, and one that keyPressed has no case for ignores
 * keys. Most state lives in public fields that the screen objects and this class read and write
 * directly.
 */
public final class GameCanvas
extends Canvas
implements Runnable,
CommandListener {
    AngryZombie midlet;
    /**
     * Used by run to queue itself through callSerially, which is what keeps the frame loop going.
     */
    public Display display;
    Thread thread;
    /**
     * Non-null from the time playMusic creates it until stopMusic closes it and sets it back to
     * null.
     */
    private Player music;
    /**
     * Drawn centred behind the splash and the main menu; it stays null if the resource fails to
     * load.
     */
    Image splashImage;
    /**
     * Shared by randomRange and by the spawn rolls in paint, so every random draw in a frame comes
     * from this one sequence.
     */
    public Random random = new Random();
    private Command backCommand;
    SplashScreen introScreen;
    /**
     * Loaded once in the constructor. paint and keyPressed read and change its unlock flags, coins
     * and upgrade levels in place.
     */
    SaveData saveData;
    public UpgradeMenu menuScreen;
    ScrollText messageBox;
    Level playScreen;
    /**
     * Together with lastRepaintTime, lets run measure the time since the last repaint; both start
     * at the construction time.
     */
    private long currentTime;
    private long lastRepaintTime;
    /**
     * Static and so shared by every instance. Every change in this file goes through setScreen,
     * which also records previousScreenState.
     */
    public static int screenState = 0;
    /**
     * Holds the state before the latest setScreen call. States 4 and 12 return to it on the right
     * soft key, and state 4's paint reads it to choose its background.
     */
    public static int previousScreenState = 0;
    /**
     * Minimum gap in milliseconds between repaints in run. At 75 a repaint needs at least 76 ms to
     * have passed, so there are at most about 13 frames a second.
     */
    public int frameDelay;
    /**
     * Horizontal view offset added to map x when drawing the vine. A type-7 shot that meets a wall
     * resets it to the player's savedScroll.
     */
    public int scrollOffset;
    // Sprites, shots and effects are drawn this many px below their map y; set per level.
    public int spriteOffsetY;
    // The map's width beyond the 128 px view, and so the furthest scrollOffset goes left.
    public int extraWidth;
    /**
     * Vertical shift that centres the 128 px high play and menu area on the screen: (160 - 128) /
     * 2 = 16.
     */
    public int topOffset;
    /**
     * Layout uses these fixed sizes set in the constructor rather than getWidth and getHeight.
     * Only drawImageClipped and the splash fill read the real canvas size.
     */
    public int screenHeight;
    public int screenWidth;
    public int fontHeight;
    /**
     * Loop counters for drawStripes, kept as fields rather than locals.
     */
    private int stripeX;
    private int stripeY;
    int levelStartX;
    /**
     * Vertical view offset in pixels. A map y plus scrollY gives a view y, and the follow logic in
     * state 9 changes it by 2 px per frame.
     */
    int scrollY;
    /**
     * Tile row that bounds upward scrolling, set each frame from levelIndex: 11, 14 or 12 for
     * levels 0, 1 and 2.
     */
    int groundRow;
    /**
     * Recomputed each frame as the 16 px tile row of the player's top in view coordinates.
     */
    int tileRow;
    /**
     * Set only after a player has started and cleared by stopMusic. paint and playMusic both check
     * it so that a running track is not created again.
     */
    private boolean musicPlaying;
    /**
     * Starts false, so no music plays until it is set. The settings list toggles it, and turning
     * it off also stops the music.
     */
    boolean soundEnabled;
    /**
     * True only when the device reports both pointer and pointer-motion events. It adds the Back
     * command, picks the touch help text and hides the Select soft key.
     */
    boolean hasPointerEvents;
    /**
     * Direction flags for vertical view scrolling. At most one of them is set, and both clear when
     * a scroll limit is reached.
     */
    boolean movingUp;
    boolean movingDown;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, run still re-queues itself but
     * skips repainting.
     */
    boolean paused;

    /**
     * The constructor builds every screen object and loads the save data and fonts before the
     * first paint, since paint reads them all without null checks. Screen sizes are fixed at
     * 128x160 here.
     */
    GameCanvas(AngryZombie midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        this.currentTime = System.currentTimeMillis();
        this.lastRepaintTime = this.currentTime;
        this.frameDelay = 75;
        // The later explicit assignment after the second setScreen(0) makes both state fields
        // start at 0 whatever they held before.
        GameCanvas.setScreen(0);
        this.setFullScreenMode(true);
        this.hasPointerEvents = false;
        this.paused = false;
        GameCanvas.setScreen(0);
        GameCanvas.previousScreenState = 0;
        this.screenHeight = 160;
        this.screenWidth = 128;
        this.fontHeight = 10;
        this.introScreen = new SplashScreen(this);
        this.menuScreen = new UpgradeMenu(this);
        this.messageBox = new ScrollText(this);
        this.playScreen = new Level(this);
        this.saveData = new SaveData();
        this.saveData.load();
        BitmapFont.loadFonts();
        try {
            this.splashImage = Image.createImage("/splash.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // Computed in two steps: 160 - 128 = 32, then halved to 16.
        this.topOffset = this.screenHeight - 128;
        this.topOffset /= 2;
        // The Back command and its listener are installed only on pointer devices. commandAction
        // routes that command to the same handling as the right soft key.
        this.hasPointerEvents = this.hasPointerEvents() && this.hasPointerMotionEvents();
        if (this.hasPointerEvents) {
            this.backCommand = new Command("Back", Command.BACK, 1);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        }
    }

    /**
     * Clears the fixed-size screen to black and draws a white outline 1 px inside the edge. Many
     * screens call it first as their background.
     */
    final void drawFrame(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        g.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
    }

    /**
     * Draws a 90x50 yellow box centred on the frame, with the question centred in it and Yes/No
     * soft keys. At 128x160 the box sits at (19, 55), and the text top is at 55 + (50 - 10) / 2 =
     * 75.
     */
    final void drawSoundPrompt(Graphics g) {
        this.drawFrame(g);
        g.setColor(255, 255, 0);
        g.fillRect((this.screenWidth - 90) / 2, (this.screenHeight - 50) / 2, 90, 50);
        g.setColor(0, 0, 0);
        g.drawRect((this.screenWidth - 90) / 2 + 1, (this.screenHeight - 50) / 2 + 1, 87, 47);
        BitmapFont.drawText(g, "Enable Sound ?", (this.screenWidth - BitmapFont.textWidth("Enable Sound ?", this.fontHeight)) / 2, (this.screenHeight - 50) / 2 + (50 - this.fontHeight) / 2, 0, this.fontHeight, 5);
        this.drawSoftKeys(g, "Yes", "No");
    }

    /**
     * Draws nextInt(max), then reduces it modulo the span and adds min. For (128, 208) this gives
     * 0..207 % 80, so 128..207. For (115, 320) it gives 0..319 % 205, so 115..319; the result is
     * below max but not spread evenly over the range.
     */
    final int randomRange(int min, int max) {
        return this.random.nextInt(max) % (max - min) + min;
    }

    /**
     * Screens 0 and 1 never create a player. Every other screen loads the same looping MIDI
     * resource, with a loop count of -1 meaning endless. paint calls this every frame while sound
     * is on and nothing plays, so a failed load is retried on the next frame.
     */
    final void playMusic(int screen) {
        if (this.soundEnabled && !this.musicPlaying) {
            switch (screen) {
                case 0: 
                case 1: {
                    break;
                }
                default: {
                    try {
                        this.music = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/Splash.mid")), "audio/midi");
                        this.music.setLoopCount(-1);
                        break;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        break;
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
            try {
                if (this.music != null) {
                    // Waits half a second before starting. Since paint is the caller, that pause
                    // happens inside a paint call.
                    Thread.sleep(500L);
                    this.music.start();
                    this.musicPlaying = true;
                }
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops, deallocates and closes the player in that order, then clears both fields. If any step
     * throws, the rest of the block is skipped, so music stays non-null and musicPlaying keeps its
     * value.
     */
    final void stopMusic() {
        if (this.music != null) {
            try {
                this.music.stop();
                this.music.deallocate();
                this.music.close();
                this.music = null;
                this.musicPlaying = false;
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clips to a width by height box at (x, y) and draws the image offsetX px further left, so the
     * image's columns from offsetX to offsetX + width show at x. Afterwards the clip is reset to
     * the whole canvas.
     */
    public final void drawImageClipped(Graphics g, int x, int y, Image image, int offsetX, int offsetY, int width, int height) {
        try {
            g.setClip(x, y, width, height);
            g.drawImage(image, x - offsetX, y, 0);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
        }
        catch (Exception ex) {
            // drawing errors are ignored
        }
    }

    /**
     * Draws 40x14 dark red boxes in the bottom-left and bottom-right corners with centred labels.
     * A null label leaves that corner empty. At height 160 the boxes start at y 146, and the text
     * top is at 146 + (14 - 10) / 2 = 148.
     */
    final void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            g.setColor(53, 0, 0);
            g.fillRect(0, this.screenHeight - 14, 40, 14);
            g.setColor(254, 254, 254);
            g.drawRect(0, this.screenHeight - 14, 40, 14);
            BitmapFont.drawText(g, leftLabel, (40 - BitmapFont.textWidth(leftLabel, this.fontHeight)) / 2, this.screenHeight - 14 + (14 - this.fontHeight) / 2, 0, this.fontHeight, 3);
        }
        if (rightLabel != null) {
            g.setColor(53, 0, 0);
            g.fillRect(this.screenWidth - 40, this.screenHeight - 14, 40, 14);
            g.setColor(254, 254, 254);
            g.drawRect(this.screenWidth - 40, this.screenHeight - 14, 40, 14);
            BitmapFont.drawText(g, rightLabel, this.screenWidth - 40 + (40 - BitmapFont.textWidth(rightLabel, this.fontHeight)) / 2, this.screenHeight - 14 + (14 - this.fontHeight) / 2, 0, this.fontHeight, 3);
        }
    }

    /**
     * Routes a key by screen. Text and prompt screens pass it to messageBox, the menu screens
     * handle it in the big switch below, and the play screen passes presses to the level. Each
     * branch reads screenState as it was before the key, so a branch that calls setScreen does not
     * fall into another screen's handling.
     */
    public final void keyPressed(int keyCode) {
        // The key code is remapped before any comparison when KeyMapper supplies a mapper for this
        // canvas, so the negative codes below are the mapped values.
        KeyMapper mapper = KeyMapper.forCanvas(this);
        if (mapper != null) {
            keyCode = mapper.map(keyCode);
        }
        switch (screenState) {
            case 0: 
            case 1: 
            case 2: 
            case 5: 
            case 6: 
            case 8: {
                this.messageBox.handleKey(keyCode);
                break;
            }
            case 3: 
            case 4: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: 
            case 17: 
            case 18: {
                // The menu screens share one UpgradeMenu. Its selected field is the cursor for
                // whichever list or grid the current state shows and is reset on most state
                // changes.
                UpgradeMenu menu = this.menuScreen;
                switch (keyCode) {
                    // right soft key
                    case -7: {
                        switch (screenState) {
                            case 3: {
                                if (keyCode == -7) {
                                    GameCanvas.setScreen(5);
                                    menu.canvas.messageBox.setText("Do you want to exit? ");
                                }
                                break;
                            }
                            case 4: {
                                // setScreen records 4 as the previous state here, so a second Back
                                // from the target screen does not come back to 4.
                                GameCanvas.setScreen(previousScreenState);
                                menu.refreshMenu();
                                break;
                            }
                            case 5: {
                                menu.selected = 2;
                                GameCanvas.setScreen(3);
                                menu.refreshMenu();
                                break;
                            }
                            case 12: {
                                menu.selected = 4;
                                GameCanvas.setScreen(previousScreenState);
                                menu.refreshMenu();
                                break;
                            }
                            case 13: {
                                // From the level list, Back goes to the main menu normally. After
                                // the player was hit it stashes the units and opens the screen-14
                                // choices with the cursor on entry 1.
                                if (!menu.canvas.playScreen.playerHit) {
                                    GameCanvas.setScreen(3);
                                    menu.selected = 0;
                                } else {
                                    menu.storeUnits();
                                    GameCanvas.setScreen(14);
                                    menu.selected = 1;
                                }
                                menu.refreshMenu();
                                break;
                            }
                            case 14: {
                                // Leaving the choices restores the stashed units and clears
                                // playerHit, so the next level list Back takes the normal route.
                                menu.restoreUnits();
                                menu.selected = 0;
                                GameCanvas.setScreen(3);
                                menu.canvas.playScreen.playerHit = false;
                                menu.canvas.menuScreen.refreshMenu();
                                break;
                            }
                            case 15: {
                                menu.selected = 1;
                                GameCanvas.setScreen(3);
                                menu.refreshMenu();
                                break;
                            }
                            case 16: {
                                menu.selected = 2;
                                GameCanvas.setScreen(14);
                                menu.refreshMenu();
                                break;
                            }
                            case 17: {
                                GameCanvas.setScreen(16);
                                menu.refreshMenu();
                                break;
                            }
                        }
                        break;
                    }
                    // left soft key and fire
                    case -6: 
                    case -5: {
                        switch (screenState) {
                            case 3: {
                                // Main menu entries: 0 opens the level list (13), 1 opens settings
                                // (15) and 2 opens the exit prompt (5). In the first two cases
                                // selected is reset after refreshMenu has run.
                                switch (menu.selected) {
                                    case 0: {
                                        GameCanvas.setScreen(13);
                                        menu.refreshMenu();
                                        menu.selected = 0;
                                        break;
                                    }
                                    case 1: {
                                        GameCanvas.setScreen(15);
                                        menu.refreshMenu();
                                        menu.selected = 0;
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.setScreen(5);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 4: {
                                // Buys the upgrade for the current selection only when confirmed
                                // is set, which is also the only case where paint shows the Ok
                                // soft key on this screen.
                                if (menu.confirmed) {
                                    menu.purchase(menu.selected);
                                }
                                break;
                            }
                            case 12: {
                                GameCanvas.setScreen(11);
                                break;
                            }
                            case 13: {
                                menu.canvas.stopMusic();
                                // Music stops either way, but only levels whose levelUnlocked flag
                                // is set reach loadLevel.
                                if (menu.canvas.saveData.levelUnlocked[menu.selected]) {
                                    menu.canvas.playScreen.loadLevel(menu.selected);
                                }
                                break;
                            }
                            case 14: {
                                // Play and Level call restoreUnits; Upgrade leaves the units
                                // stashed for purchase to spend. Choice 0 also calls loadLevel
                                // with the current levelIndex.
                                switch (menu.selected) {
                                    case 0: {
                                        menu.canvas.stopMusic();
                                        menu.restoreUnits();
                                        menu.canvas.playScreen.loadLevel(menu.canvas.playScreen.levelIndex);
                                        break;
                                    }
                                    case 1: {
                                        GameCanvas.setScreen(13);
                                        menu.restoreUnits();
                                        menu.selected = menu.canvas.playScreen.levelIndex;
                                        menu.refreshMenu();
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.setScreen(16);
                                        menu.selected = 0;
                                        menu.refreshMenu();
                                        break;
                                    }
                                }
                                break;
                            }
                            case 15: {
                                // Settings entries: 0 toggles sound, 1 shows controls help and 2
                                // shows the about screen.
                                switch (menu.selected) {
                                    case 0: {
                                        // Turning sound off stops the music at once. Turning it on
                                        // leaves the music to start in the next paint, because
                                        // paint calls playMusic whenever sound is on and nothing
                                        // is playing.
                                        if (menu.canvas.soundEnabled) {
                                            menu.canvas.stopMusic();
                                            menu.canvas.soundEnabled = false;
                                        } else if (!menu.canvas.soundEnabled) {
                                            menu.canvas.soundEnabled = true;
                                        }
                                        menu.refreshMenu();
                                        break;
                                    }
                                    case 1: {
                                        GameCanvas.setScreen(6);
                                        // On pointer devices the help text is entry 1 of
                                        // controlsHelp; on other devices it is entry 0.
                                        if (menu.canvas.hasPointerEvents) {
                                            menu.canvas.messageBox.setText(HelpText.controlsHelp[1]);
                                            break;
                                        }
                                        menu.canvas.messageBox.setText(HelpText.controlsHelp[0]);
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.setScreen(8);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 16: {
                                // Entry 8 opens without an unlock check. For entries below 8, the
                                // grid only opens the detail screen (17) when that hero is
                                // unlocked, and the < 8 test keeps the lookup inside indexes 0..7.
                                if (menu.selected == 8 || menu.selected < 8 && menu.canvas.saveData.unlocked[menu.selected]) {
                                    GameCanvas.setScreen(17);
                                }
                                menu.refreshMenu();
                                break;
                            }
                            case 17: {
                                // A further upgrade is offered only while that slot's level is
                                // below 3, so 3 is the highest level reachable here.
                                if (menu.canvas.saveData.levels[menu.selected] < 3) {
                                    GameCanvas.setScreen(4);
                                    menu.refreshMenu();
                                }
                                break;
                            }
                            case 18: {
                                // Closes the unlock message and resumes play. It restores
                                // pointsText to the score, since the coin unlock overwrote it with
                                // the message, and clears both message flags.
                                GameCanvas.setScreen(9);
                                menu.canvas.playScreen.pointsText = "Points:- " + menu.canvas.playScreen.points;
                                menu.canvas.playScreen.messageFlags[0] = false;
                                menu.canvas.playScreen.messageFlags[1] = false;
                                break;
                            }
                        }
                        break;
                    }
                    // right
                    case -4: {
                        // In the choice list (14) and the grid (16), right moves to the next entry
                        // and wraps from lastIndex back to 0. Left does the reverse.
                        switch (screenState) {
                            case 14: 
                            case 16: {
                                if (menu.selected < menu.lastIndex) {
                                    ++menu.selected;
                                    break;
                                }
                                menu.selected = 0;
                                break;
                            }
                        }
                        break;
                    }
                    // left
                    case -3: {
                        switch (screenState) {
                            case 14: 
                            case 16: {
                                if (menu.selected > 0) {
                                    --menu.selected;
                                    break;
                                }
                                menu.selected = menu.lastIndex;
                                break;
                            }
                        }
                        break;
                    }
                    // down
                    case -2: {
                        switch (screenState) {
                            // In the vertical lists, down moves forward with wraparound and then
                            // lets the menu adjust its scroll window.
                            case 3: 
                            case 12: 
                            case 13: 
                            case 14: 
                            case 15: {
                                if (menu.selected < menu.lastIndex) {
                                    ++menu.selected;
                                } else {
                                    menu.selected = 0;
                                }
                                menu.scroll(false);
                                break;
                            }
                            // On screens 4, 17 and 18, up and down go to the message box, which
                            // uses them to scroll its text.
                            case 4: 
                            case 17: 
                            case 18: {
                                menu.canvas.messageBox.handleKey(keyCode);
                                break;
                            }
                            case 16: {
                                // The grid moves a row of 3 at a time and wraps. With lastIndex 8,
                                // down from 7 gives 10, then 10 - 8 - 1 = 1, and up from 1 gives
                                // -2, then -2 + 9 = 7.
                                menu.selected += 3;
                                if (menu.selected > menu.lastIndex) {
                                    menu.selected = menu.selected - menu.lastIndex - 1;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // up
                    case -1: {
                        switch (screenState) {
                            case 3: 
                            case 12: 
                            case 13: 
                            case 14: 
                            case 15: {
                                if (menu.selected > 0) {
                                    --menu.selected;
                                } else {
                                    menu.selected = menu.lastIndex;
                                }
                                menu.scroll(true);
                                break;
                            }
                            case 4: 
                            case 17: 
                            case 18: {
                                menu.canvas.messageBox.handleKey(keyCode);
                                break;
                            }
                            case 16: {
                                menu.selected -= 3;
                                if (menu.selected < 0) {
                                    menu.selected = menu.selected + menu.lastIndex + 1;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                // While the hit animation plays, key presses are dropped. Releases still reach the
                // level through keyReleased.
                if (this.playScreen.playerHit) break;
                this.playScreen.handleKey(0, keyCode);
            }
        }
    }

    /**
     * Releases matter only in play, where handleKey gets mode 1 instead of the press mode 0.
     */
    public final void keyReleased(int keyCode) {
        if (screenState == 9) {
            this.playScreen.handleKey(1, keyCode);
        }
    }

    /**
     * Each call first makes sure music is playing, then both steps and draws the current screen.
     * On the splash and play screens, the number of paint calls therefore sets the game speed.
     */
    public final void paint(Graphics g) {
        if (this.soundEnabled && !this.musicPlaying) {
            switch (screenState) {
                case 0: 
                case 1: {
                    break;
                }
                default: {
                    this.playMusic(screenState);
                }
            }
        }
        switch (screenState) {
            case 0: 
            case 2: {
                SplashScreen splash = this.introScreen;
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, splash.game.getWidth(), splash.game.getHeight());
                // For the first 40 frames only the logo shows on white. The title image follows,
                // with its continue prompt added after frame 80.
                if (splash.frame < 40) {
                    g.drawImage(splash.logo, (splash.game.screenWidth - splash.logo.getWidth()) / 2, (splash.game.screenHeight - splash.logo.getHeight()) / 2, 0);
                } else {
                    // At frame 40 the sound prompt is drawn and the state moves to 1. The break
                    // skips the frame increment, so frame stays at 40.
                    if (splash.frame == 40) {
                        splash.game.drawSoundPrompt(g);
                        GameCanvas.setScreen(1);
                        break;
                    }
                    g.drawImage(splash.game.splashImage, (splash.game.screenWidth - splash.game.splashImage.getWidth()) / 2, (splash.game.screenHeight - splash.game.splashImage.getHeight()) / 2, 0);
                    // The play icon is centred horizontally, 5 px to the right, at a fixed 165
                    // plus topOffset.
                    g.drawImage(splash.game.menuScreen.playIcon, (splash.game.screenWidth - splash.game.menuScreen.playIcon.getWidth()) / 2 + 5, 165 + splash.game.topOffset, 0);
                    if (splash.frame > 80) {
                        if (splash.game.hasPointerEvents) {
                            // blinking prompt: shown for 6 frames, hidden for 6
                            if (splash.blink < 6) {
                                g.setColor(0, 0, 0);
                                g.fillRect((splash.game.screenWidth - BitmapFont.textWidth("Tap Screen to Continue   ", splash.game.fontHeight)) / 2, splash.game.screenHeight - 2 * splash.game.fontHeight, BitmapFont.textWidth("Tap Screen to Continue   ", splash.game.fontHeight), splash.game.fontHeight);
                                BitmapFont.drawText(g, "Tap Screen to Continue", (splash.game.screenWidth - BitmapFont.textWidth("Tap Screen to Continue   ", splash.game.fontHeight)) / 2, splash.game.screenHeight - 2 * splash.game.fontHeight, 0, splash.game.fontHeight, 3);
                                ++splash.blink;
                            } else if (splash.blink < 12) {
                                ++splash.blink;
                            } else {
                                // Counts 0..5 draw the prompt and 6..11 only count. At 12 the
                                // counter resets without drawing, so a full cycle is 13 frames.
                                splash.blink = 0;
                            }
                        } else {
                            splash.game.drawSoftKeys(g, "Select", null);
                        }
                    }
                }
                ++splash.frame;
                break;
            }
            case 1: {
                this.drawSoundPrompt(g);
                break;
            }
            case 3: {
                // The main menu reuses the menu's rowY and offsetX as scratch positions: the play
                // icon goes at (54, 77 + topOffset), and the settings and exit icons go in the
                // bottom-left and bottom-right corners.
                UpgradeMenu menu = this.menuScreen;
                g.drawImage(menu.canvas.splashImage, (menu.screenWidth - menu.canvas.splashImage.getWidth()) / 2, (menu.screenHeight - menu.canvas.splashImage.getHeight()) / 2, 0);
                menu.rowY = 77;
                menu.offsetX = 54;
                g.drawImage(menu.playIcon, menu.offsetX, menu.rowY + menu.canvas.topOffset, 0);
                // The counter rises once per frame. The highlight shows while it is below 4, which
                // is values 1..3 after the increment, and the first check resets it to 0 once it
                // passes 7.
                ++menu.blinkCounter;
                if (menu.blinkCounter < 4) {
                    if (menu.selected == 0) {
                        g.drawImage(menu.selectBig, menu.offsetX, menu.rowY + menu.canvas.topOffset, 0);
                    }
                } else if (menu.blinkCounter > 7) {
                    menu.blinkCounter = 0;
                }
                menu.rowY = menu.screenHeight - menu.selectBig.getHeight();
                menu.offsetX = 0;
                g.drawImage(menu.settingIcon, menu.offsetX, menu.rowY, 0);
                // On the frame where the first check resets the counter to 0, this check and the
                // next see 0, so the settings and exit highlights can show on that frame while the
                // play highlight does not.
                if (menu.blinkCounter < 4) {
                    if (menu.selected == 1) {
                        g.drawImage(menu.selectBig, menu.offsetX, menu.rowY, 0);
                    }
                } else if (menu.blinkCounter > 7) {
                    menu.blinkCounter = 0;
                }
                menu.offsetX = menu.screenWidth - menu.selectBig.getWidth();
                g.drawImage(menu.exitIcon, menu.offsetX, menu.rowY, 0);
                if (menu.blinkCounter < 4) {
                    if (menu.selected == 2) {
                        g.drawImage(menu.selectBig, menu.offsetX, menu.rowY, 0);
                    }
                } else if (menu.blinkCounter > 7) {
                    menu.blinkCounter = 0;
                }
                break;
            }
            case 4: {
                UpgradeMenu menu = this.menuScreen;
                // Drawn over the view of the screen that opened it: the grid (16) or the hero (17).
                if (previousScreenState == 16) {
                    menu.renderUpgrades(g);
                    menu.canvas.messageBox.paint(g);
                } else {
                    menu.renderCharacter(g);
                    menu.canvas.messageBox.paint(g);
                }
                // Ok is offered only when the purchase is confirmed, matching the fire-key test in
                // keyPressed.
                if (menu.confirmed) {
                    menu.canvas.drawSoftKeys(g, "Ok", "Back");
                    break;
                }
                menu.canvas.drawSoftKeys(g, null, "Back");
                break;
            }
            case 5: {
                this.drawFrame(g);
                // The Yes/No keys on this screen are handled by messageBox, since state 5 is in
                // the first group of keyPressed.
                BitmapFont.drawText(g, "Do you want to exit?", (this.screenWidth - BitmapFont.textWidth("Do you want to exit?", this.fontHeight)) / 2, (this.screenHeight - this.fontHeight) / 2, 0, this.fontHeight, 3);
                this.drawSoftKeys(g, "Yes", "No");
                break;
            }
            case 6: {
                this.drawFrame(g);
                this.messageBox.paint(g);
                break;
            }
            case 8: {
                UpgradeMenu menu = this.menuScreen;
                // The about image loads on first display and is reused on later frames. States 13
                // and 15 set it back to null, so it is loaded again the next time this screen
                // opens.
                if (menu.aboutImage == null) {
                    try {
                        menu.aboutImage = Image.createImage("/about_us.png");
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (menu.aboutImage != null) {
                    menu.canvas.drawFrame(g);
                    g.drawImage(menu.aboutImage, (menu.screenWidth - menu.aboutImage.getWidth()) / 2, (menu.screenHeight - menu.aboutImage.getHeight()) / 2, 0);
                }
                menu.canvas.drawSoftKeys(g, "Ok", null);
                break;
            }
            case 9: {
                // All updates in this branch are skipped while playerHit is set. The drawing after
                // it runs every frame, so the hit animation keeps drawing while the world stands
                // still.
                Level level = this.playScreen;
                // the game only advances while the player has not been hit
                if (!level.playerHit) {
                    GameCanvas game = level.canvas;
                    // Only levels 0 to 2 set these. Any other index keeps the values from the last
                    // frame that matched.
                    switch (game.playScreen.levelIndex) {
                        case 0: {
                            game.levelStartX = 0;
                            game.groundRow = 11;
                            break;
                        }
                        case 1: {
                            game.levelStartX = 0;
                            game.groundRow = 14;
                            break;
                        }
                        case 2: {
                            game.levelStartX = 0;
                            game.groundRow = 12;
                            break;
                        }
                    }
                    // vertical scrolling follows the player
                    if (game.playScreen.player.y + game.scrollY <= 32) {
                        game.movingUp = false;
                        game.movingDown = true;
                    } else if (game.playScreen.player.bottomEdge + game.scrollY >= game.screenHeight - 48) {
                        game.movingUp = true;
                        game.movingDown = false;
                    }
                    // Row of 16 px tiles under the player's top, in view coordinates. With scrollY
                    // 0, top 40 is row 2.
                    game.tileRow = (game.playScreen.player.y + game.scrollY) / 16;
                    if (game.movingDown) {
                        // Scroll down only while the player's tile row is above (screenHeight / 2
                        // - 33) / 16, which is 2 at height 160, and scrollY is at least 16 away
                        // from 4 (|scrollY - 4| / 16 > 0). Otherwise both flags clear and
                        // scrolling stops.
                        if (game.tileRow < (game.screenHeight / 2 - 33) / 16 && Math.abs(game.scrollY - 4) / 16 > 0) {
                            game.scrollY += 2;
                        } else {
                            game.movingUp = false;
                            game.movingDown = false;
                        }
                    }
                    if (game.movingUp) {
                        // Scroll up only while the player's row is below screenHeight / 2 / 16,
                        // which is 5 at height 160, and the player's bottom plus |scrollY| is
                        // still above groundRow. In both directions scrollY moves by 2 px per
                        // frame.
                        if (game.tileRow > game.screenHeight / 2 / 16 && (game.playScreen.player.bottomEdge + Math.abs(game.scrollY)) / 16 < game.groundRow) {
                            game.scrollY -= 2;
                        } else {
                            game.movingUp = false;
                            game.movingDown = false;
                        }
                    }
                    // bullets against enemies
                    level.loopIndex = 0;
                    while (level.loopIndex < level.enemyCount) {
                        if (level.enemies[level.loopIndex] != null) {
                            level.innerIndex = 0;
                            // Walks the shots until the first null slot. The enemy slot is checked
                            // again on each pass, so the scan for this enemy ends if its slot
                            // becomes null.
                            while (level.innerIndex < level.shotCount && level.shots[level.innerIndex] != null && level.enemies[level.loopIndex] != null) {
                                // Vertical overlap: the shot's top or bottom lies within the
                                // enemy's y..bottom span, or the shot lies fully inside it.
                                if (level.shots[level.innerIndex].y >= level.enemies[level.loopIndex].y && level.shots[level.innerIndex].y <= level.enemies[level.loopIndex].bottom
                                        || level.shots[level.innerIndex].bottom >= level.enemies[level.loopIndex].y && level.shots[level.innerIndex].bottom <= level.enemies[level.loopIndex].bottom
                                        || level.shots[level.innerIndex].y > level.enemies[level.loopIndex].y && level.shots[level.innerIndex].bottom < level.enemies[level.loopIndex].bottom) {
                                    if (level.shots[level.innerIndex].facingLeft) {
                                        // Both directions use the same test, whether the enemy's
                                        // centre x lies within the shot's x..right span, and pass
                                        // facingLeft on to hitEnemy. An enemy at x 100 with width
                                        // 20 has its centre at 110, so a shot spanning 105..115
                                        // hits it.
                                        if (level.shots[level.innerIndex].x <= level.enemies[level.loopIndex].x + level.enemies[level.loopIndex].width / 2
                                                && level.shots[level.innerIndex].right >= level.enemies[level.loopIndex].x + level.enemies[level.loopIndex].width / 2) {
                                            level.hitEnemy(level.shots[level.innerIndex], level.enemies[level.loopIndex], true);
                                        }
                                    } else if (level.shots[level.innerIndex].right >= level.enemies[level.loopIndex].x + level.enemies[level.loopIndex].width / 2
                                            && level.shots[level.innerIndex].x <= level.enemies[level.loopIndex].x + level.enemies[level.loopIndex].width / 2) {
                                        level.hitEnemy(level.shots[level.innerIndex], level.enemies[level.loopIndex], false);
                                    }
                                }
                                ++level.innerIndex;
                            }
                        }
                        ++level.loopIndex;
                    }
                    // The player moves after the hit checks and before new shots are fired, so a
                    // shot fired this frame is first tested for hits next frame.
                    level.player.update();
                    if (level.firing) {
                        if (level.player.kind == 3) {
                            int shots = 0;
                            // level.loopIndex is a shared field reused as the counter by every loop
                            // here, so each loop sets it to 0 first.
                            level.loopIndex = 0;
                            while (level.loopIndex < level.shotCount) {
                                if (level.shots[level.loopIndex].kind == 3) {
                                    ++shots;
                                }
                                ++level.loopIndex;
                            }
                            // Kind 3 fires while at most difficulty type-3 bullets exist. One
                            // more than that turns firing off.
                            if (shots <= level.difficulty) {
                                level.shoot();
                            } else {
                                level.firing = false;
                            }
                        } else {
                            level.shoot();
                        }
                    }
                    // Runs before the move loop below, which indexes shots up to shotCount without
                    // a null check.
                    level.removeBullet(null);
                    // move bullets; type 7 bullets stop at solid tiles
                    level.loopIndex = 0;
                    while (level.loopIndex < level.shotCount) {
                        // Type-7 shots test the tile at their leading edge and bottom row. Facing
                        // left uses x / 16 and facing right uses (x + width) / 16, so x 40 with
                        // width 8 facing right tests column 3.
                        if (level.shots[level.loopIndex].kind == 7) {
                            level.shots[level.loopIndex].update();
                            if (level.shots[level.loopIndex].facingLeft) {
                                if (!level.isFree(level.shots[level.loopIndex].x / 16, level.shots[level.loopIndex].bottom / 16)) {
                                    // scrollOffset returns to the player's savedScroll and x to
                                    // prevX before attachPlayerTo sees the bullet. The slot is
                                    // nulled only after that call.
                                    level.canvas.scrollOffset = level.canvas.playScreen.player.savedScroll;
                                    level.shots[level.loopIndex].x = level.shots[level.loopIndex].prevX;
                                    level.attachPlayerTo(level.shots[level.loopIndex]);
                                    level.shots[level.loopIndex] = null;
                                    level.removeBulletAt(level.loopIndex);
                                }
                            } else if (!level.isFree((level.shots[level.loopIndex].x + level.shots[level.loopIndex].width) / 16, level.shots[level.loopIndex].bottom / 16)) {
                                level.canvas.scrollOffset = level.canvas.playScreen.player.savedScroll;
                                level.shots[level.loopIndex].x = level.shots[level.loopIndex].prevX;
                                level.attachPlayerTo(level.shots[level.loopIndex]);
                                level.shots[level.loopIndex] = null;
                                level.removeBulletAt(level.loopIndex);
                            }
                        } else {
                            level.shots[level.loopIndex].update();
                        }
                        ++level.loopIndex;
                    }
                    // Runs before the spawn and enemy update code, which reads enemies up to
                    // enemyCount without a null check.
                    level.removeEnemy(null);
                    spawn: {
                        // && binds tighter than ||. A spawn is attempted when the level is below
                        // difficulty and both rolls pass, and always when no enemies are left.
                        // With difficulty 4, the first roll must be 2..49 and the second 0..4, out
                        // of 0..49.
                        if (level.enemyCount < level.difficulty && level.canvas.random.nextInt(50) >= level.difficulty / 2 && level.canvas.random.nextInt(50) <= level.difficulty
                                || level.enemyCount <= 0) {
                            level.canSpawn = true;
                            // Levels 0 and 1 draw the enemy kind from 0..difficulty - 1; other
                            // levels draw from 0..4.
                            if (level.levelIndex != 0 && level.levelIndex != 1) {
                                level.spawnKind = level.canvas.random.nextInt(5);
                            } else {
                                level.spawnKind = level.canvas.random.nextInt(level.difficulty);
                            }
                            // A kind that already has a live enemy is rejected, so each kind can
                            // have only one enemy at a time.
                            level.loopIndex = 0;
                            while (level.loopIndex < level.enemyCount) {
                                if (level.spawnKind == level.enemies[level.loopIndex].type) {
                                    level.canSpawn = false;
                                }
                                ++level.loopIndex;
                            }
                            // Spawn x is drawn per level: 128..207 on level 0, 128..191 on level 1
                            // and 115..319 on level 2, as randomRange computes it.
                            if (level.levelIndex == 0) {
                                level.spawnX = level.canvas.randomRange(128, 208);
                            } else if (level.levelIndex == 1) {
                                level.spawnX = level.canvas.randomRange(128, 192);
                            } else if (level.levelIndex == 2) {
                                level.spawnX = level.canvas.randomRange(115, 320);
                                // Level 2 keeps only x in 116..189 or 257..319. Any other value
                                // leaves the whole labelled block, which also skips this frame's
                                // enemy animation, movement and tile checks.
                                if ((level.spawnX <= 115 || level.spawnX >= 190) && (level.spawnX <= 256 || level.spawnX >= 320)) {
                                    break spawn;
                                }
                            }
                            // Spacing is checked only against the last enemy in the array. A spawn
                            // x strictly within 50 px of its x is rejected, while a gap of exactly
                            // 50 is allowed.
                            if (level.enemyCount > 0 && level.spawnX < level.enemies[level.enemyCount - 1].x + 50 && level.spawnX > level.enemies[level.enemyCount - 1].x - 50) {
                                level.canSpawn = false;
                            }
                            if (level.canSpawn) {
                                // The new enemy goes into slot enemyCount, so the enemies array
                                // needs room for difficulty entries, and for one when enemyCount
                                // is 0.
                                level.enemies[level.enemyCount] = new Enemy(level.canvas, level.spawnKind, level.spawnX);
                                ++level.enemyCount;
                            }
                        }
                        // Updates every live enemy in array order: animation, shake start,
                        // movement by state, then the reaction to the tile under it.
                        level.loopIndex = 0;
                        while (level.loopIndex < level.enemyCount) {
                            Enemy enemy = level.enemies[level.loopIndex];
                            // Cycles the frame counter through 0..frameCount - 1.
                            if (enemy.animTimer < enemy.frameCount - 1) {
                                ++enemy.animTimer;
                            } else {
                                enemy.animTimer = 0;
                            }
                            if (enemy.wounded) {
                                // A hit turns into shaking once. The hit position is recorded and
                                // shakeTicks starts at 0.
                                enemy.wounded = false;
                                enemy.shaking = true;
                                enemy.shakeX = enemy.x;
                                enemy.shakeY = enemy.y;
                                enemy.shakeTicks = 0;
                            }
                            switch (enemy.state) {
                                // State 4 falls 1 px per frame and keeps drifting 1 px sideways
                                // when it was entered from walking left (7) or right (8). States 7
                                // and 8 walk 1 px per frame.
                                case 4: {
                                    ++enemy.y;
                                    if (enemy.previousState == 7) {
                                        --enemy.x;
                                        break;
                                    }
                                    if (enemy.previousState == 8) {
                                        ++enemy.x;
                                    }
                                    break;
                                }
                                case 7: {
                                    --enemy.x;
                                    break;
                                }
                                case 8: {
                                    ++enemy.x;
                                    break;
                                }
                            }
                            // The tile column comes from the left or right edge, depending on
                            // facingLeft, and the row from the bottom.
                            if (enemy.facingLeft) {
                                // The right edge read here is the value from the last recompute,
                                // made before this frame's x change.
                                enemy.column = enemy.x / 16;
                            } else {
                                enemy.column = enemy.right / 16;
                            }
                            enemy.bottom = enemy.y + enemy.height;
                            enemy.row = enemy.bottom / 16;
                            // react to the map tile under the enemy
                            boolean onMap = false;
                            // The tile reaction and the edge recompute happen only when row and
                            // column are below the map's size.
                            if (enemy.row < enemy.canvas.playScreen.rows && enemy.column < enemy.canvas.playScreen.columns) {
                                onMap = true;
                                // Tile codes fall into groups: the first group and any code not
                                // listed set falling, the second reverses the walking direction,
                                // and the third lets a falling enemy land.
                                switch (TileMap.tiles[enemy.canvas.playScreen.levelIndex][enemy.row][enemy.column]) {
                                    case 0: 
                                    case 13: 
                                    case 14: 
                                    case 15: 
                                    case 16: 
                                    case 20: 
                                    case 21: 
                                    case 24: 
                                    case 25: 
                                    case 26: 
                                    case 27: 
                                    case 28: 
                                    case 29: 
                                    case 30: 
                                    case 31: 
                                    case 32: 
                                    case 33: 
                                    case 35: 
                                    case 41: 
                                    case 42: 
                                    case 43: {
                                        if (enemy.state != 4) {
                                            enemy.setState(4);
                                        }
                                        break;
                                    }
                                    case 1: 
                                    case 2: 
                                    case 3: 
                                    case 22: 
                                    case 23: 
                                    case 36: 
                                    case 37: 
                                    case 38: {
                                        // Reverses direction: an enemy facing left is set to state
                                        // 8, which moves x up, and any other is set to state 7,
                                        // which moves x down.
                                        if (enemy.facingLeft) {
                                            enemy.setState(8);
                                        } else {
                                            enemy.setState(7);
                                        }
                                        break;
                                    }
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
                                    case 40: {
                                        // A falling enemy lands only when its bottom is within 5
                                        // px of the top of its row, row << 4 being row * 16. For
                                        // row 6 the top is 96, so a bottom of 96..100 lands and
                                        // then walks the way it faces.
                                        if (enemy.bottom < (enemy.row << 4) + 5 && enemy.state == 4) {
                                            if (enemy.facingLeft) {
                                                enemy.setState(7);
                                            } else {
                                                enemy.setState(8);
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        enemy.setState(4);
                                        break;
                                    }
                                }
                            }
                            // The edges are brought up to date with this frame's movement and any
                            // size change setState made.
                            if (onMap) {
                                enemy.bottom = enemy.y + enemy.height;
                                enemy.right = enemy.x + enemy.width;
                            }
                            ++level.loopIndex;
                        }
                    }
                    // level unlocks by score
                    if (!level.canvas.saveData.levelUnlocked[1] && level.points >= 650) {
                        level.canvas.stopMusic();
                        level.canvas.saveData.levelUnlocked[1] = true;
                        level.messageFlags[0] = true;
                        GameCanvas.setScreen(18);
                    } else if (!level.canvas.saveData.levelUnlocked[2] && level.points >= 1700) {
                        level.canvas.stopMusic();
                        level.canvas.saveData.levelUnlocked[2] = true;
                        level.messageFlags[0] = true;
                        GameCanvas.setScreen(18);
                    }
                    // unlockables bought with collected coins
                    if (level.canvas.saveData.unlockedCount < 7) {
                        // Scans the 8 heroes in order and unlocks the first locked one whose price
                        // the coins cover. The break keeps it to one unlock per frame, and the
                        // check stops once 7 unlocks are counted.
                        level.loopIndex = 0;
                        while (level.loopIndex < 8) {
                            if (!level.canvas.saveData.unlocked[level.loopIndex] && level.canvas.saveData.coins >= CharacterSprite.unlockPrices[level.loopIndex]) {
                                level.canvas.stopMusic();
                                level.canvas.saveData.unlocked[level.loopIndex] = true;
                                // A newly unlocked hero starts at upgrade level 0, which the
                                // detail screen compares against the cap of 3.
                                level.canvas.saveData.levels[level.loopIndex] = 0;
                                level.messageFlags[1] = true;
                                ++level.canvas.saveData.unlockedCount;
                                level.canvas.saveData.coins -= CharacterSprite.unlockPrices[level.loopIndex];
                                GameCanvas.setScreen(18);
                                level.unlockedHero = level.loopIndex;
                                // pointsText holds the unlock message until the fire key on screen
                                // 18 puts the score back.
                                level.pointsText = "Congratulation you have unlocked " + HelpText.characterDescriptions[level.loopIndex];
                                level.canvas.messageBox.setText(level.pointsText);
                                break;
                            }
                            ++level.loopIndex;
                        }
                    }
                    // An idle player starts walking when a direction is held, using 7 for left and
                    // 8 for right, the same codes the fall code pairs with slideLeft and
                    // slideRight.
                    if (level.player.state == 0) {
                        if (level.leftPressed) {
                            level.player.setState(7);
                        } else if (level.rightPressed) {
                            level.player.setState(8);
                        }
                    }
                    level.updatePlayer();
                }
                // Drawing order sets layering: map, enemies, shots, sparks, vine, player, debris,
                // HUD, popups, then the soft key on top.
                level.paintMap(g);
                level.paintEnemies(g);
                level.paintBullets(g);
                if (level.sparkCount > 0) {
                    level.paintSparks(g);
                }
                // vine: striped marker when off screen, image otherwise
                level.vine.top += level.canvas.scrollY;
                // The vine is off the view to the right when its x minus |scrollOffset| reaches
                // the screen width. Then a dotted marker is drawn at the level's right edge,
                // pinned to y 0 if the vine's top is above the view.
                if (level.vine.left - Math.abs(level.canvas.scrollOffset) >= level.canvas.screenWidth) {
                    g.setColor(0, 255, 0);
                    if (level.vine.top <= 0) {
                        level.canvas.drawStripes(g, level.width - 20, 0, 20, level.vine.image.getHeight());
                    } else {
                        level.canvas.drawStripes(g, level.width - 20, level.vine.top, 20, level.vine.image.getHeight());
                    }
                } else if (level.vine.left - Math.abs(level.canvas.scrollOffset) < 0) {
                    g.setColor(0, 255, 0);
                    if (level.vine.top <= 0) {
                        level.canvas.drawStripes(g, 0, 0, 20, level.vine.image.getHeight());
                    } else {
                        level.canvas.drawStripes(g, 0, level.vine.top, 20, level.vine.image.getHeight());
                    }
                } else if (level.vine.top <= 0) {
                    g.setColor(0, 255, 0);
                    level.canvas.drawStripes(g, level.vine.left + level.canvas.scrollOffset, 0, 20, level.vine.image.getHeight());
                } else {
                    // Only a fully visible vine is drawn as its image, with the stars first. x is
                    // left + scrollOffset, which matches the |scrollOffset| tests above when
                    // scrollOffset is 0 or below: left 200 with scrollOffset -100 draws at 100.
                    level.paintStars(g);
                    g.drawImage(level.vine.image, level.vine.left + level.canvas.scrollOffset, level.vine.top + level.canvas.spriteOffsetY, 0);
                }
                // Subtracting scrollY again puts vine.top back in map coordinates, so the view
                // shift never builds up.
                level.vine.top -= level.canvas.scrollY;
                // While shielded the player is drawn only on frames where shieldTimer is a
                // multiple of 3, which makes it flicker. The shield ends once the timer reaches
                // 15, and that frame still draws because 15 % 3 is 0.
                if (level.shielded) {
                    if (level.shieldTimer >= 15) {
                        level.shielded = false;
                    }
                    if (level.shieldTimer % 3 == 0) {
                        level.player.paint(g);
                    }
                    ++level.shieldTimer;
                } else if (level.playerHit) {
                    // the hit player jumps up briefly, then falls off the screen
                    level.player.y += level.canvas.scrollY;
                    // For the first 6 frames the player rises 2 px and drifts sideways. After that
                    // it drops 4 px per frame until its bottom passes height and restartLevel runs.
                    if (level.hitTimer < 6) {
                        if (level.fallDirection == 7) {
                            level.player.slideLeft();
                        } else if (level.fallDirection == 8) {
                            level.player.slideRight();
                        }
                        level.player.y -= 2;
                    } else {
                        level.player.y += 4;
                    }
                    // The drop test is made in view coordinates. Over the first 6 frames the
                    // player rises 12 px in total, then falls 4 px per frame until this test calls
                    // restartLevel.
                    if (level.player.y + level.player.frameHeight > level.height) {
                        level.restartLevel();
                    }
                    ++level.hitTimer;
                    // The view shift added before the fall step is removed again, so player.y
                    // stays in map coordinates.
                    level.player.y -= level.canvas.scrollY;
                    level.player.paint(g);
                } else if (level.vineCollectable) {
                    level.player.paint(g);
                }
                level.paintDebris(g);
                // The score box is sized to the text plus 6 px each way; with font height 10 it is
                // 16 px tall, and the text starts at (3, 4).
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, BitmapFont.textWidth(level.pointsText, level.canvas.fontHeight) + 6, level.canvas.fontHeight + 6);
                g.setColor(254, 254, 254);
                g.drawRect(0, 0, BitmapFont.textWidth(level.pointsText, level.canvas.fontHeight) + 6, level.canvas.fontHeight + 6);
                BitmapFont.drawText(g, level.pointsText, 3, 4, 0, level.canvas.fontHeight, 3);
                level.paintPopups(g);
                this.drawSoftKeys(g, null, "Back");
                break;
            }
            case 13: 
            case 15: {
                UpgradeMenu menu = this.menuScreen;
                // Setting the about image to null here frees it while the lists show; screen 8
                // loads it again when needed.
                if (menu.aboutImage != null) {
                    menu.aboutImage = null;
                }
                menu.canvas.drawFrame(g);
                menu.index = menu.firstVisible;
                // Draws rows firstVisible..firstVisible + visibleCount inclusive, which is
                // visibleCount + 1 entries. Row y = topY + (index - firstVisible) * (rowHeight +
                // gap) + gap + topOffset.
                while (menu.index <= menu.firstVisible + menu.visibleCount) {
                    g.setColor(53, 0, 0);
                    g.fillRect((menu.screenWidth - menu.barMax) / 2, menu.topY + (menu.index - menu.firstVisible) * (menu.rowHeight + menu.gap) + menu.gap + menu.canvas.topOffset, menu.barMax, menu.rowHeight);
                    // Only the selected row gets a bright outline: red for a locked level in the
                    // level list, green otherwise. Other rows get a dim yellow outline.
                    if (menu.selected == menu.index) {
                        // locked levels are outlined in red
                        if (screenState == 13 && !menu.canvas.saveData.levelUnlocked[menu.selected]) {
                            g.setColor(255, 0, 0);
                        } else {
                            g.setColor(0, 255, 0);
                        }
                        g.drawRect((menu.screenWidth - menu.barMax) / 2, menu.topY + (menu.index - menu.firstVisible) * (menu.rowHeight + menu.gap) + menu.gap + menu.canvas.topOffset, menu.barMax, menu.rowHeight);
                    } else {
                        g.setColor(100, 100, 0);
                        g.drawRect((menu.screenWidth - menu.barMax) / 2, menu.topY + (menu.index - menu.firstVisible) * (menu.rowHeight + menu.gap) + menu.gap + menu.canvas.topOffset, menu.barMax, menu.rowHeight);
                    }
                    BitmapFont.drawText(g, menu.items[menu.index], (menu.screenWidth - BitmapFont.textWidth(menu.items[menu.index], menu.canvas.fontHeight)) / 2, menu.topY + (menu.index - menu.firstVisible) * (menu.rowHeight + menu.gap) + (menu.rowHeight - menu.canvas.fontHeight) / 2 + menu.gap + menu.canvas.topOffset, 0, menu.canvas.fontHeight, 3);
                    ++menu.index;
                }
                // On pointer devices only Back is shown, since selection is by touch.
                if (menu.canvas.hasPointerEvents) {
                    menu.canvas.drawSoftKeys(g, null, "Back");
                    break;
                }
                menu.canvas.drawSoftKeys(g, "Select", "Back");
                break;
            }
            case 14: {
                // The choice screen, after a hit or from Back, is drawn entirely by the menu
                // object.
                this.menuScreen.render(g);
                break;
            }
            case 16: {
                this.menuScreen.renderUpgrades(g);
                if (this.hasPointerEvents) {
                    this.drawSoftKeys(g, null, "Back");
                    break;
                }
                this.drawSoftKeys(g, "Select", "Back");
                break;
            }
            case 17: {
                this.menuScreen.renderCharacter(g);
                break;
            }
            case 18: {
                // Shows the unlock message. Play resumes only when the fire key on this screen
                // sets state 9 again.
                this.playScreen.paintMessages(g);
                break;
            }
        }
    }

    /**
     * Each call queues itself again on the display's serial queue first, so the loop keeps running
     * while paused. It repaints only when more than frameDelay ms have passed since the last
     * repaint.
     */
    public final void run() {
        this.display.callSerially(this);
        if (this.paused) {
            return;
        }
        this.currentTime = System.currentTimeMillis();
        if (this.currentTime - this.lastRepaintTime > this.frameDelay) {
            this.lastRepaintTime = this.currentTime;
            this.repaint();
        }
    }

    /**
     * Clearing paused lets the next run call repaint again. Music comes back through paint,
     * because hideNotify stopped it.
     */
    public final void showNotify() {
        if (this.paused) {
            this.paused = false;
        }
    }

    /**
     * Stopping the music here makes paint's playMusic check create a fresh player once the canvas
     * shows again.
     */
    public final void hideNotify() {
        this.paused = true;
        this.stopMusic();
    }

    /**
     * The Back command acts like the right soft key by calling keyPressed with -7, so it goes
     * through the same KeyMapper and per-screen handling.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.keyPressed(-7);
        }
    }

    /**
     * Plots single pixels on every second column across 20 px from x and every second row down
     * height px from y, in the current colour, giving the dotted vine marker.
     */
    final void drawStripes(Graphics g, int x, int y, int width, int height) {
        this.stripeX = x;
        while (this.stripeX < x + 20) {
            this.stripeY = y;
            while (this.stripeY < y + height) {
                g.fillRect(this.stripeX, this.stripeY, 1, 1);
                this.stripeY += 2;
            }
            this.stripeX += 2;
        }
    }

    /**
     * Records the state being left before switching. Two calls in a row therefore leave the first
     * target, not the original screen, as the previous state.
     */
    public static void setScreen(int screen) {
        GameCanvas.previousScreenState = screenState;
        screenState = screen;
    }
}
