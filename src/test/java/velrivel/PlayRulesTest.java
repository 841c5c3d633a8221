/*
 * Checks the rules of play by placing enemies, moving the vine, switching hero kinds and editing
 * save data on a running level, then painting frames and reading the level's counters and
 * positions. A position in the world is the canvas's scroll offset taken as a positive distance,
 * plus the hero's screen x. Rows and columns are 16 pixels each, so 9 * 16 is the bottom of the
 * ground row.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velrivel.GameDriver.*;

import org.junit.Test;

/** The rules play (9) rests on: shots against enemies, the hero against tiles, enemies, the vine. */
public class PlayRulesTest {

    /**
     * Level 0 with one enemy standing on the upper ledge, so that no more drop in while the
     * test's own enemies are fewer than the limit set here.
     */
    private static GameDriver quietLevel(int limit) throws Exception {
        // Play starts on level 0 with a kind 0 enemy set down on the ledge whose bottom is row 5,
        // at 80; difficulty sets the enemy limit, which the drop-in test shows is capped at 5.
        GameDriver game = GameDriver.playing(true);
        Level level = game.level();
        Enemy parked = add(game, 100, 0);
        parked.y = 5 * 16 - parked.height;
        parked.bottom = 5 * 16;
        level.difficulty = limit;
        return game;
    }

    /**
     * Switches to hero kind as the vine does, with kind the only other unlocked hero for that
     * moment; then the fresh store's free heroes 0 and 1 are unlocked again.
     */
    private static void switchHero(GameDriver game, int kind) {
        // Every hero but kind is locked, so chooseCharacter has only that one to pick.
        boolean[] unlocked = game.canvas.saveData.unlocked;
        for (int i = 0; i < 8; i++) {
            unlocked[i] = i == kind;
        }
        game.level().player.chooseCharacter();
        assertEquals(kind, game.level().player.kind);
        unlocked[0] = true;
        unlocked[1] = true;
    }

    @Test
    public void shotsDamageAnEnemyAndKnockItDownAtItsHealthForFivePoints() throws Exception {
        // With limit 1 and the parked enemy present, the enemy added at x 80 makes two, and no
        // more drop in.
        GameDriver game = quietLevel(1);
        Level level = game.level();
        Enemy enemy = add(game, 80, 0);
        int points = level.points;
        shoot(game);
        game.frames(10);
        assertEquals("a Rambo arrow at upgrade 0 does 10 damage", 10, enemy.damage);
        assertEquals("the shot is spent", 0, level.shotCount);
        assertTrue("red drops show the hit", enemy.shaking);
        assertEquals(2, level.enemyCount);
        // Damage 65 plus one more 10-point arrow reaches the enemy's health; fire is held and
        // frames are painted, at most 30, until the count drops.
        enemy.damage = 65;
        game.press(FIRE);
        for (int i = 0; i < 30 && level.enemyCount == 2; i++) {
            game.frames(1);
        }
        game.release(FIRE);
        assertEquals("knocked down at its health", 1, level.enemyCount);
        // Points for the knockdown are held back: nothing is added in the first 55 frames, and the
        // 56th adds 5 to the level and to Rambo's saved score.
        game.frames(55);
        assertEquals("nothing until the popup has risen", points, level.points);
        game.frames(1);
        assertEquals(points + 5, level.points);
        assertEquals(5, game.canvas.saveData.scores[0]);
    }

    @Test
    public void aBombBurstsOnAnEnemyAndTheBlastRemovesEnemiesInReach() throws Exception {
        GameDriver game = quietLevel(1);
        Level level = game.level();
        // Kind 3 drops bombs: after walking right for 10 frames it drops one, which 20 frames
        // later rests with its bottom on the ground row at 144.
        switchHero(game, 3);
        game.press(RIGHT);
        game.frames(10);
        game.release(RIGHT);
        shoot(game);
        game.frames(20);
        assertEquals("a bomb drops and rests on the ground", 1, level.shotCount);
        assertEquals(9 * 16, level.shots[0].bottom);
        // After the hero walks back left, a walking enemy at 90 and a standing one at 58 are
        // removed by the blast; the one at 200 and the parked enemy, still at index 0, remain.
        game.press(LEFT);
        game.frames(10);
        game.release(LEFT);
        add(game, 90, 7);
        add(game, 58, 0);
        Enemy far = add(game, 200, 0);
        game.frames(60);
        assertEquals("the bomb is spent", 0, level.shotCount);
        assertEquals("the parked enemy and the one out of reach are left", 2, level.enemyCount);
        assertTrue(level.enemies[1] == far);

        // From the top ledge after a jump the view stays scrolled, and the blast of a bomb at
        // upgrade 3 reaches above and below an enemy on the ground
        game = GameDriver.playing(true);
        level = game.level();
        // A kind 0 enemy at 290 fills the limit of 1, and the bomber is set to upgrade 3.
        add(game, 290, 0);
        level.difficulty = 1;
        game.canvas.saveData.levels[3] = 3;
        switchHero(game, 3);
        game.press(RIGHT);
        game.frames(10);
        game.release(RIGHT);
        shoot(game);
        // Digit keys pass through KeyMapper unchanged; '3', '3' and '2', with 30 frames after
        // each, carry the hero up onto the top ledge with its bottom at 80.
        for (char jump : new char[] {'3', '3', '2'}) {
            game.press(jump);
            game.frames(30);
        }
        assertEquals("on the top ledge", 5 * 16, level.player.bottomEdge);
        // The two enemies on the ground are now below the hero, and the bomb dropped before the
        // jumps still removes both.
        add(game, 90, 7);
        add(game, 58, 0);
        game.frames(60);
        assertEquals("only the enemy out of reach is left", 1, level.enemyCount);
    }

    @Test
    public void heroIsStoppedByAWallJumpsItAndFallingBelowTheMapEndsTheRun() throws Exception {
        GameDriver game = quietLevel(1);
        Level level = game.level();
        // Column 6's wall starts at 6 * 16 = 96; after 40 frames walking right, the hero's centre
        // (its world x plus half its frame width) is short of that, and 5 more frames do not move
        // it.
        game.press(RIGHT);
        game.frames(40);
        int x = Math.abs(game.canvas.scrollOffset) + level.player.x;
        assertTrue("stopped before the wall at column 6", x + level.player.frameWidth / 2 < 6 * 16);
        game.frames(5);
        assertEquals(x, Math.abs(game.canvas.scrollOffset) + level.player.x);
        game.release(RIGHT);
        // '3' clears the wall: after 30 frames the hero stands (state 0) on the ground row beyond
        // 7 * 16 = 112.
        game.press('3');
        game.frames(30);
        assertEquals("landed beyond the wall", 0, level.player.state);
        assertEquals(9 * 16, level.player.bottomEdge);
        assertTrue(Math.abs(game.canvas.scrollOffset) + level.player.x > 7 * 16);
        // Walking on to the right runs into a pit; playerHit is set within 100 frames, and game
        // over follows within 60 more.
        game.press(RIGHT);
        game.frames(100);
        assertTrue("fell into the pit", level.playerHit);
        game.framesUntil(14, 60);
        assertEquals("game over", 14, game.screen());

        // the same fall into level 3's pit, facing right, below its last row
        game = GameDriver.atMainMenu(true);
        // Level index 2 is unlocked and chosen with two downs, the vine is moved up to the top row
        // and 10000 extra lives are given, yet falling below the map's last row still ends the
        // run.
        game.canvas.saveData.levelUnlocked[2] = true;
        game.press(FIRE);
        game.press(DOWN);
        game.press(DOWN);
        game.press(FIRE);
        game.level().vine.top = 0;
        game.level().vine.bottom = 16;
        game.level().player.extraLives = 10000;
        game.press(RIGHT);
        game.frames(40);
        game.release(RIGHT);
        game.press('3');
        game.frames(30);
        game.press(RIGHT);
        game.framesUntil(14, 200);
        assertEquals("game over", 14, game.screen());
    }

    @Test
    public void enemiesTurnAtWallsAndDropInUpToEachLevelsLimit() throws Exception {
        GameDriver game = quietLevel(2);
        // A walking enemy (state 7) at x 120 turns at column 6's wall into state 8 within 30
        // frames, and its x stays above 111.
        Enemy enemy = add(game, 120, 7);
        game.frames(30);
        assertEquals("turned at the wall of column 6", 8, enemy.state);
        assertTrue(enemy.x > 120 - 9);

        // Each level's limit, read from difficulty, is 3, 5 or 8; over 1500 frames with 10000
        // extra lives, no more than min(limit, 5) enemies are out at once, so level 3's limit of 8
        // still allows only 5, and at least 2 drop in.
        int[] limits = {3, 5, 8};
        for (int index = 0; index < 3; index++) {
            game = GameDriver.atMainMenu(true);
            game.canvas.saveData.levelUnlocked[index] = true;
            game.press(FIRE);
            for (int i = 0; i < index; i++) {
                game.press(DOWN);
            }
            game.press(FIRE);
            Level level = game.level();
            assertEquals(index, level.levelIndex);
            assertEquals(limits[index], level.difficulty);
            level.player.extraLives = 10000;
            int most = 0;
            for (int frame = 0; frame < 1500; frame++) {
                game.frames(1);
                most = Math.max(most, level.enemyCount);
                for (int i = 0; i < level.enemyCount; i++) {
                    assertTrue("level 0 drops kinds 0..2", index > 0 || level.enemies[i].type < 3);
                    for (int j = i + 1; j < level.enemyCount; j++) {
                        assertTrue("one of each kind", level.enemies[i].type != level.enemies[j].type);
                    }
                }
            }
            assertTrue("at most the level's limit", most <= Math.min(limits[index], 5));
            assertTrue("enemies drop in", most >= 2);
        }
    }

    @Test
    public void theVineScoresTenAddsACoinMovesAndSwitchesHero() throws Exception {
        GameDriver game = quietLevel(1);
        Level level = game.level();
        Frame vine = level.vine;
        // The vine is put at x 16 to 32 and y 128 to 144, where the hero starts; while
        // vineCollectable is false, as when a shot carries the hero, touching it does nothing.
        vine.left = 16;
        vine.right = 32;
        vine.top = 128;
        vine.bottom = 144;
        level.vineCollectable = false;
        game.frames(1);
        assertEquals("not while a shot carries the hero", 0, game.canvas.saveData.coins);
        // Once the vine is collectable again, the next frame gives a coin, moves the vine and
        // switches to kind 1, the only other unlocked hero.
        level.vineCollectable = true;
        int points = level.points;
        game.frames(1);
        assertEquals("a coin", 1, game.canvas.saveData.coins);
        assertTrue("the vine moved", vine.left != 16 || vine.top != 128);
        assertEquals("the other unlocked hero", 1, level.player.kind);
        // Moved up to the top row, the vine's 10 points arrive within 60 frames rather than at
        // once.
        vine.top = 0;
        vine.bottom = 16;
        game.frames(60);
        assertEquals(points + 10, level.points);
        // Placed from y - 10 to y + 6, only the vine's lower 6 pixels overlap the top of the hero,
        // and the vine is still taken.
        vine.left = 16;
        vine.right = 32;
        vine.top = level.player.y - 10;
        vine.bottom = level.player.y + 6;
        game.frames(1);
        assertEquals("touching only the vine's lower part takes it too", 2, game.canvas.saveData.coins);
    }

    @Test
    public void heroKindsShootTheirOwnShots() throws Exception {
        GameDriver game = quietLevel(1);
        Level level = game.level();
        // Kind 6 at upgrade 3 fires two shots in opposite directions, and both are gone within 50
        // frames.
        game.canvas.saveData.levels[6] = 3;
        switchHero(game, 6);
        shoot(game);
        assertEquals("the alien fires two from upgrade 3", 2, level.shotCount);
        assertTrue(level.shots[0].facingLeft != level.shots[1].facingLeft);
        game.frames(50);
        assertEquals(0, level.shotCount);

        // Kind 2's spike ball faces left within 15 frames, having bounced off a wall.
        switchHero(game, 2);
        shoot(game);
        game.frames(15);
        assertTrue("a spike ball bounces off the wall", level.shots[0].facingLeft);

        // Kind 7's shot carries the hero while fire is held, which clears vineCollectable; on
        // release the hero is set down past world x 150, standing, and that shot is gone, leaving
        // the spike ball as the only shot.
        switchHero(game, 7);
        game.press(FIRE);
        game.frames(30);
        assertFalse("the hero rides the shot", level.vineCollectable);
        game.release(FIRE);
        game.frames(20);
        assertEquals("only the spike ball is left", 1, level.shotCount);
        assertTrue("set down where it stopped", Math.abs(game.canvas.scrollOffset) + level.player.x > 150);
        assertEquals(0, level.player.state);
    }
}
