/*
 * Checks the unlock thresholds, the record store round trip and the conversion between saved
 * scores and upgrade points, both on a running level and by calling SaveData and UpgradeMenu
 * directly. Each unlock happens on a frame of its own and is shown on the banner screen (18),
 * which fire dismisses.
 */
package velrivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velrivel.GameDriver.*;

import org.junit.Test;

/** Unlocks, the saved record and the upgrade economy that game over, upgrade and unlocks rest on. */
public class ProgressRulesTest {

    @Test
    public void levelsUnlockAt650And1700PointsAndHeroesAtTheirCoinPrice() throws Exception {
        GameDriver game = GameDriver.playing(true);
        SaveData data = game.canvas.saveData;
        // Just under each threshold, 649 points and 64 coins leave play (9) running with nothing
        // unlocked.
        game.level().points = 649;
        data.coins = 64;
        game.frames(1);
        assertEquals("649 points and 64 coins unlock nothing", 9, game.screen());
        assertFalse(data.levelUnlocked[1]);
        assertFalse(data.unlocked[2]);

        // 1700 points pass both level thresholds, 650 and 1700, but a frame unlocks only one:
        // level 2 on this frame, and level 3 on the next after fire dismisses the banner.
        game.level().points = 1700;
        game.frames(1);
        assertEquals(18, game.screen());
        assertTrue(data.levelUnlocked[1]);
        assertFalse("one unlock a frame", data.levelUnlocked[2]);
        game.press(FIRE);
        game.frames(1);
        assertEquals(18, game.screen());
        assertTrue("1700 points open level 3", data.levelUnlocked[2]);
        game.press(FIRE);

        // Heroes are bought in order at their prices: 200 - 65 leaves 135 after Spikey (hero 2),
        // then 135 - 130 leaves 5 after Bomber (hero 3), and each purchase raises unlockedCount
        // from the fresh store's 1.
        data.coins = 200;
        game.frames(1);
        assertTrue("Spikey costs 65 coins", data.unlocked[2]);
        assertEquals(135, data.coins);
        assertEquals("bought heroes are counted", 2, data.unlockedCount);
        assertEquals("the banner shows that hero's cell", 2, game.level().unlockedHero);
        game.press(FIRE);
        game.frames(1);
        assertTrue("Bomber costs 130", data.unlocked[3]);
        assertEquals(5, data.coins);
        game.press(FIRE);

        // With unlockedCount at 7, no hero is bought, however many coins there are.
        data.unlockedCount = 7;
        data.coins = 1000;
        game.frames(1);
        assertEquals("no unlock once seven are bought", 9, game.screen());
        assertFalse(data.unlocked[4]);
    }

    @Test
    public void aFreshStoreGetsTheDefaultsAndARecordReadsBackAsWritten() throws Exception {
        // After start(true), a new SaveData loads the defaults: heroes 0 and 1 and level 1
        // unlocked, a count of 1, and every level and score at zero.
        GameDriver.start(true);
        SaveData data = new SaveData();
        data.load();
        assertArrayEquals(new boolean[] {true, true, false, false, false, false, false, false}, data.unlocked);
        assertArrayEquals(new boolean[] {true, false, false}, data.levelUnlocked);
        assertEquals(1, data.unlockedCount);
        assertEquals(0, data.coins);
        assertArrayEquals(new int[9], data.levels);
        assertArrayEquals(new int[8], data.scores);

        // Every field gets a distinct value, so a field written or read in the wrong place shows
        // up as a mismatch.
        for (int i = 0; i < 9; i++) {
            data.levels[i] = i % 4;
        }
        for (int i = 0; i < 8; i++) {
            data.scores[i] = 100 * i + 7;
            data.unlocked[i] = i % 2 == 0;
        }
        data.levelUnlocked[2] = true;
        data.coins = 33;
        data.unlockedCount = 4;
        data.save();
        SaveData read = new SaveData();
        read.load();
        assertArrayEquals(data.levels, read.levels);
        assertArrayEquals(data.scores, read.scores);
        assertArrayEquals(data.unlocked, read.unlocked);
        assertArrayEquals(data.levelUnlocked, read.levelUnlocked);
        assertEquals(33, read.coins);
        assertEquals(4, read.unlockedCount);
    }

    @Test
    public void scoresTurnIntoUpgradeUnitsAtEachHerosSpeedAndBack() throws Exception {
        GameDriver game = GameDriver.start(true);
        UpgradeMenu menu = game.canvas.menuScreen;
        SaveData data = game.canvas.saveData;
        // storeUnits turns scores into points: 250 at Rambo's 100 gives 2 and keeps 50, and 130 at
        // Speedy's 40 for level 2 gives 3 and keeps 10, which makes 5 in all; restoreUnits puts
        // each back, and neither call does anything a second time in a row.
        data.scores[0] = 250;
        data.scores[7] = 130;
        data.levels[7] = 2;
        menu.storeUnits();
        assertEquals("Rambo: 100 points a unit", 50, data.scores[0]);
        assertEquals("Speedy at level 2: 40 points a unit", 10, data.scores[7]);
        assertEquals(5, field(menu, "upgradePoints"));
        menu.storeUnits();
        assertEquals("a second store converts nothing", 50, data.scores[0]);
        menu.restoreUnits();
        assertEquals(250, data.scores[0]);
        assertEquals(130, data.scores[7]);
        menu.restoreUnits();
        assertEquals("a second restore adds nothing", 250, data.scores[0]);
    }

    @Test
    public void anUpgradeNeedsEnoughUpgradePointsAndStopsAtLevel3() throws Exception {
        GameDriver game = GameDriver.playing(true);
        SaveData data = game.canvas.saveData;
        // A loss with a score of 0 leaves no upgrade points; left, fire and fire reach hero 0's
        // description (17), and the next fire opens an unconfirmed prompt (4).
        game.level().playerHit = true;
        game.framesUntil(14, 100);
        game.press(LEFT);
        game.press(FIRE);
        game.press(FIRE);
        assertEquals(17, game.screen());
        game.press(FIRE);
        assertEquals(4, game.screen());
        assertFalse("no upgrade points", game.canvas.menuScreen.confirmed);
        // Without points, neither fire nor the left soft key leaves the prompt or raises the
        // level; the right soft key goes back.
        game.press(FIRE);
        game.press(LEFT_SOFT);
        assertEquals("no Ok to press", 4, game.screen());
        assertEquals(0, data.levels[0]);
        game.press(RIGHT_SOFT);
        assertEquals(17, game.screen());

        // At level 3, fire on the description does not open the prompt.
        data.levels[0] = 3;
        game.press(FIRE);
        assertEquals("fully upgraded", 17, game.screen());
    }
}
