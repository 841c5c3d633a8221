/*
 * Plays each job of the game from start to finish through GameDriver. Each test starts the MIDlet
 * in the headless host, presses keys and paints frames by hand, then reads the screen state number
 * and fields of the canvas, the menu and the save data. Every test's first start uses an emptied
 * record store, so no progress carries from one test into the next. Some tests also read private
 * fields through GameDriver.field, or compare a pixel of the last painted frame against
 * GAME_OVER_PAGE.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velrivel.GameDriver.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** One short test for each job of shared/jobs.md, played from the start as a user would. */
public class JobsTest {
    /** The background UpgradeMenu fills the game over and hero pages with. */
    private static final int GAME_OVER_PAGE = 0xe4a343;

    @Test
    public void startShowsLogoSoundPromptSplashThenMainMenu() throws Exception {
        // Right after start the logo (0) shows; framesUntil paints at most 50 frames while waiting
        // for the sound prompt (1).
        GameDriver game = GameDriver.start(true);
        assertEquals("logo", 0, game.screen());
        game.framesUntil(1, 50);
        assertEquals("Enable Sound ?", 1, game.screen());
        // The left soft key (-6) answers yes to the sound prompt and moves straight on to the
        // splash (2).
        game.press(LEFT_SOFT);
        assertTrue(game.canvas.soundEnabled);
        assertEquals("splash", 2, game.screen());
        // A fire this early leaves the splash up; after 40 more painted frames the same key opens
        // the main menu (3).
        game.press(FIRE);
        assertEquals("fire before frame 80 is ignored", 2, game.screen());
        game.frames(40);
        game.press(FIRE);
        assertEquals("main menu", 3, game.screen());
    }

    @Test
    public void mainMenuHighlightWrapsAndOpensItsScreens() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        UpgradeMenu menu = game.canvas.menuScreen;
        // The highlight starts on Play at index 0, and Exit is index 2, so up from the top wraps
        // to the bottom.
        game.press(UP);
        assertEquals("up from Play wraps to Exit", 2, menu.selected);
        game.press(DOWN);
        assertEquals(0, menu.selected);
        game.press(FIRE);
        assertEquals("Play opens level select", 13, game.screen());
        // The right soft key backs out to the menu with the highlight still on Play, so one down
        // reaches Options; coming back from Options keeps the highlight there too, so the next
        // down lands on Exit.
        game.press(RIGHT_SOFT);
        game.press(DOWN);
        game.press(FIRE);
        assertEquals("Options", 15, game.screen());
        game.press(RIGHT_SOFT);
        game.press(DOWN);
        game.press(FIRE);
        assertEquals("Exit", 5, game.screen());
    }

    @Test
    public void levelSelectStartsUnlockedLevelsOnly() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        // Fire opens level select and down moves to level 2; a fresh store unlocks only level 1,
        // so fire on level 2 changes nothing.
        game.press(FIRE);
        game.press(DOWN);
        game.press(FIRE);
        assertEquals("level 2 is locked on a fresh store", 13, game.screen());
        game.press(RIGHT_SOFT);
        assertEquals(3, game.screen());
        // Reopened from the menu, a second fire starts play (9) on level index 0.
        game.press(FIRE);
        game.press(FIRE);
        assertEquals(9, game.screen());
        assertEquals(0, game.level().levelIndex);
        // Three frames let the hero settle: row 9 of 16-pixel rows puts its bottom edge at 144.
        game.frames(3);
        assertEquals("the hero stands on the ground row", 9 * 16, game.level().player.bottomEdge);
    }

    @Test
    public void playWalksJumpsShootsAndEndsInGameOver() throws Exception {
        GameDriver game = GameDriver.playing(true);
        Level level = game.level();
        // Up starts a jump: after 5 frames the hero's y is above 120, and within 30 more it is
        // back on 120, its standing y on the ground row.
        game.press(UP);
        game.frames(5);
        assertTrue("jumping", level.player.y < 120);
        game.frames(30);
        assertEquals("landed", 120, level.player.y);
        // The four-frame attack makes one shot, and the frame after it moves that shot 7 pixels to
        // the right.
        shoot(game);
        assertEquals("one shot", 1, level.shotCount);
        int x = level.shots[0].x;
        game.frames(1);
        assertEquals("it flies right", x + 7, level.shots[0].x);
        // Walking right makes scrollOffset negative as the map scrolls; walking left for the same
        // 20 frames brings it back to 0.
        game.press(RIGHT);
        game.frames(20);
        game.release(RIGHT);
        assertTrue("the map scrolls with the hero", game.canvas.scrollOffset < 0);
        game.press(LEFT);
        game.frames(20);
        game.release(LEFT);
        assertEquals(0, game.canvas.scrollOffset);
        // An enemy of kind 0 at x 70 in state 7 walks into the hero; framesUntil waits up to 200
        // frames for game over (14).
        add(game, 70, 7);
        game.framesUntil(14, 200);
        assertEquals("an enemy walking into the hero ends the run", 14, game.screen());
    }

    @Test
    public void gameOverReplaysOpensLevelSelectAndUpgrade() throws Exception {
        // A lost life takes 5 points, then whole units of 100 are stashed: 205 - 5 = 200 gives two
        // units and leaves 0.
        GameDriver game = GameDriver.playing(true);
        game.canvas.saveData.scores[0] = 205;
        // Setting playerHit acts as a hit; framesUntil then paints up to 100 frames until game
        // over (14).
        game.level().playerHit = true;
        game.framesUntil(14, 100);
        assertEquals(14, game.screen());
        assertEquals("two units stashed", 0, game.canvas.saveData.scores[0]);
        // One frame paints the game over page, so its background can be read at (5, 40).
        game.frames(1);
        assertEquals("game over is drawn on its orange page", GAME_OVER_PAGE, game.pixel(5, 40));
        // Fire on the first item, Play, puts the stashed 200 back and replays the level.
        game.press(FIRE);
        assertEquals("Play replays the level", 9, game.screen());
        assertEquals("Play gives the units back", 200, game.canvas.saveData.scores[0]);
        // On the second loss 200 - 5 = 195 gives one unit of 100 and keeps 95; Level (right, then
        // fire) gives the unit back, so 195.
        game.level().playerHit = true;
        game.framesUntil(14, 100);
        game.press(RIGHT);
        game.press(FIRE);
        assertEquals("Level", 13, game.screen());
        assertEquals("Level gives the units back", 195, game.canvas.saveData.scores[0]);
        // Back from level select returns to game over with the highlight still on Level, so one
        // right reaches Upgrade (16).
        game.press(RIGHT_SOFT);
        assertEquals("Back from level select returns to game over", 14, game.screen());
        game.press(RIGHT);
        game.press(FIRE);
        assertEquals("Upgrade", 16, game.screen());
        game.press(RIGHT_SOFT);
        game.press(RIGHT_SOFT);
        assertEquals("Menu", 3, game.screen());
    }

    @Test
    public void upgradeSpendsUpgradePointsOnAnUnlockedHero() throws Exception {
        GameDriver game = GameDriver.playing(true);
        // 325 - 5 = 320 at 100 a unit gives 3 upgrade points and leaves 20; left from Play on game
        // over then opens Upgrade.
        game.canvas.saveData.scores[0] = 325;
        game.level().playerHit = true;
        game.framesUntil(14, 100);
        assertEquals("320 after the lost life, at Rambo's 100 a unit", 3, field(game.canvas.menuScreen, "upgradePoints"));
        game.press(LEFT);
        game.press(FIRE);
        assertEquals(16, game.screen());
        game.frames(1);
        assertEquals("the grid is drawn on a black frame", 0, game.pixel(5, 40));
        // Two rights move to the third hero cell, which is locked on a fresh store, so fire stays
        // on the grid; two lefts return to the first hero, whose description page (17) opens.
        game.press(RIGHT);
        game.press(RIGHT);
        game.press(FIRE);
        assertEquals("a locked hero does not open", 16, game.screen());
        game.press(LEFT);
        game.press(LEFT);
        game.press(FIRE);
        assertEquals("description and cost", 17, game.screen());
        game.frames(1);
        assertEquals("over the hero's portrait", GAME_OVER_PAGE, game.pixel(5, 40));
        // Fire asks to confirm (4); with 3 points confirmed is set, and the next fire, the Ok,
        // raises hero 0 to level 1 and goes back to the description.
        game.press(FIRE);
        assertEquals("confirm", 4, game.screen());
        assertTrue(game.canvas.menuScreen.confirmed);
        game.frames(1);
        game.press(FIRE);
        assertEquals(17, game.screen());
        assertEquals("Ok raises the hero's level", 1, game.canvas.saveData.levels[0]);
        // Three backs reach the menu; the two unspent units go back at level 1's 90 points a unit,
        // so 20 + 180 = 200.
        game.press(RIGHT_SOFT);
        game.press(RIGHT_SOFT);
        game.press(RIGHT_SOFT);
        assertEquals("Menu", 3, game.screen());
        assertEquals("the unit spent stays spent: 20 + 2 x 90", 200, game.canvas.saveData.scores[0]);
        // Replaying level 0 and losing again: 200 - 5 = 195 at 90 a unit gives 2.
        game.press(FIRE);
        game.press(FIRE);
        game.level().playerHit = true;
        game.framesUntil(14, 100);
        assertEquals("the next game over offers fewer", 2, field(game.canvas.menuScreen, "upgradePoints"));
    }

    @Test
    public void optionsToggleSoundAndOpenHelpAndAbout() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        // Down and fire open Options; atMainMenu left sound off, so the first item offers Sound
        // On, and fire turns sound on.
        game.press(DOWN);
        game.press(FIRE);
        assertEquals("Sound On", game.canvas.menuScreen.items[0]);
        game.press(FIRE);
        assertTrue(game.canvas.soundEnabled);
        assertEquals("the label follows", "Sound Off", game.canvas.menuScreen.items[0]);
        // Help (6) is the next item; on the help page one down and then fire return to Options
        // (15).
        game.press(DOWN);
        game.press(FIRE);
        assertEquals("Help", 6, game.screen());
        game.frames(1);
        game.press(DOWN);
        game.frames(1);
        game.press(FIRE);
        assertEquals("Ok returns to options", 15, game.screen());
        // The highlight is still on Help, so one down reaches About (8), whose image is loaded by
        // the first painted frame.
        game.press(DOWN);
        game.press(FIRE);
        assertEquals("About", 8, game.screen());
        game.frames(1);
        assertTrue(game.canvas.menuScreen.aboutImage != null);
        // Back leads from About to Options, then from Options to the menu.
        game.press(RIGHT_SOFT);
        assertEquals(15, game.screen());
        game.press(RIGHT_SOFT);
        assertEquals(3, game.screen());
    }

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        // Up wraps from Play to Exit; on its prompt (5) the right soft key answers no and the left
        // soft key ends the game.
        game.press(UP);
        game.press(FIRE);
        assertEquals(5, game.screen());
        game.press(RIGHT_SOFT);
        assertEquals("No returns", 3, game.screen());
        // The highlight stays on Exit, so fire reopens the prompt; the coins set before confirming
        // must be saved on exit, and a new SaveData reads them back.
        game.press(FIRE);
        game.canvas.saveData.coins = 7;
        game.press(LEFT_SOFT);
        assertEquals("ended", 7, game.screen());
        assertTrue(game.midlet != MIDletBridge.getCurrentMIDlet());
        SaveData saved = new SaveData();
        saved.load();
        assertEquals("progress was written", 7, saved.coins);
    }

    @Test
    public void pointsAndCoinsShowUnlockBanners() throws Exception {
        GameDriver game = GameDriver.playing(true);
        game.level().points = 650;
        game.frames(1);
        assertEquals(18, game.screen());
        assertTrue("level 2 unlocked", game.canvas.saveData.levelUnlocked[1]);
        game.press(LEFT_SOFT);
        assertEquals("Play returns to the run", 9, game.screen());
        game.canvas.saveData.coins = 65;
        game.frames(1);
        assertEquals(18, game.screen());
        assertTrue("Spikey unlocked", game.canvas.saveData.unlocked[2]);
        assertEquals(0, game.canvas.saveData.coins);
    }

    @Test
    public void progressComesBackAfterExitAndStart() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        SaveData data = game.canvas.saveData;
        // Each saved field gets its own value, set straight on the canvas's SaveData, for the exit
        // below to write.
        data.coins = 12;
        data.unlockedCount = 2;
        data.unlocked[4] = true;
        data.scores[1] = 340;
        data.levels[8] = 2;
        data.levelUnlocked[1] = true;
        // Up, fire and fire go through the exit prompt; start(false) then restarts on the kept
        // store, so the new canvas's SaveData is loaded from the record.
        game.press(UP);
        game.press(FIRE);
        game.press(FIRE);
        SaveData loaded = GameDriver.start(false).canvas.saveData;
        assertEquals(12, loaded.coins);
        assertEquals(2, loaded.unlockedCount);
        assertTrue(loaded.unlocked[4]);
        assertEquals(340, loaded.scores[1]);
        assertEquals(2, loaded.levels[8]);
        assertTrue(loaded.levelUnlocked[1]);
    }

    @Test
    public void pauseStopsFramesAndShowingTheCanvasResumes() throws Exception {
        // The driver has held the frame loop, and pauseApp followed by startApp does not restart
        // it, so the intro screen's frame counter stays still for half a second.
        GameDriver game = GameDriver.start(true);
        MIDletAccess access = MIDletBridge.getMIDletAccess(game.midlet);
        access.pauseApp();
        access.startApp();
        int frame = game.canvas.introScreen.frame;
        Thread.sleep(500);
        assertEquals("no frames while paused", frame, game.canvas.introScreen.frame);
        // Showing another Displayable and then the canvas again restarts the loop; hideNotify
        // holds it again so the count stops moving before it is compared.
        Display display = Display.getDisplay(game.midlet);
        display.setCurrent(new Form("call"));
        display.setCurrent(game.canvas);
        Thread.sleep(500);
        game.canvas.hideNotify();
        assertTrue("showing the canvas again resumes", game.canvas.introScreen.frame > frame);
    }

    @Test
    public void musicPlaysWithSoundOnAndStops() throws Exception {
        GameDriver game = GameDriver.playing(true);
        // Sound is switched on directly, so the next play frame starts the music player.
        game.canvas.soundEnabled = true;
        game.frames(1);
        assertTrue("the player for /Splash.mid is started", GameDriver.musicPlaying(game.canvas));
        // While sound stays on, pauseApp stops the player and the next frame starts it again.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertFalse("pause stops it", GameDriver.musicPlaying(game.canvas));
        game.frames(1);
        assertTrue(GameDriver.musicPlaying(game.canvas));
        // Back from play opens level select (13) and stops the music; the following back, down and
        // fire lead to a screen where one frame starts the music again and fire turns sound off
        // and stops it.
        game.press(RIGHT_SOFT);
        assertEquals(13, game.screen());
        assertFalse("leaving the run stops it", GameDriver.musicPlaying(game.canvas));
        game.press(RIGHT_SOFT);
        game.press(DOWN);
        game.press(FIRE);
        game.frames(1);
        assertTrue(GameDriver.musicPlaying(game.canvas));
        game.press(FIRE);
        assertFalse("sound off stops it", GameDriver.musicPlaying(game.canvas));
    }

    @Test
    public void backCommandDoesWhatTheRightSoftKeyDoes() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        // Level select (13) has a Back command first in its list; sending it through the host's
        // display must act as the right soft key does.
        game.press(FIRE);
        assertEquals(13, game.screen());
        DisplayAccess display = MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
        Vector commands = display.getCurrentUI().getCommandsUI();
        Command back = ((CommandUI) commands.elementAt(0)).getCommand();
        assertEquals("Back", back.getLabel());
        // The wait gives the host time to deliver the command before the screen is read.
        display.commandAction(back, game.canvas);
        Thread.sleep(300);
        assertEquals(3, game.screen());
    }
}
