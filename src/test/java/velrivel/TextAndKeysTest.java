/*
 * Drives the game through GameDriver to check that the help screen's ScrollText wraps its text to
 * fit the screen and scrolls only between its first and last lines. It also checks that KeyMapper
 * turns canvas action keys into the driver's codes and passes other keys through unchanged.
 * ScrollText's state is read by field name through field, so renaming those fields breaks these
 * tests.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velrivel.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** ScrollText's wrapping and scrolling, which help, descriptions and confirms rest on; KeyMapper. */
public class TextAndKeysTest {

    @Test
    public void helpTextWrapsToTheScreenAndScrollsWithinItsLines() throws Exception {
        GameDriver game = GameDriver.atMainMenu(true);
        // Down, Fire, Down, Fire from the main menu leads to screen 6, which holds the help text.
        game.press(DOWN);
        game.press(FIRE);
        game.press(DOWN);
        game.press(FIRE);
        assertEquals(6, game.screen());
        ScrollText text = game.canvas.messageBox;
        String[] lines = (String[]) field(text, "lines");
        int count = (Integer) field(text, "lineCount");
        assertTrue("wrapped into many lines", count > 10);
        assertEquals("a \\r ends a line", "Game Controls:", lines[indexOf(lines, count, "Game Controls:")]);
        for (int i = 0; i < count; i++) {
            // Each wrapped line, trimmed, must measure at most the screen width less 10 in font
            // size 10.
            assertTrue(lines[i], BitmapFont.textWidth(lines[i].trim(), 10) <= game.canvas.screenWidth - 10);
        }
        assertEquals("a size with no width table measures 0", 0, BitmapFont.textWidth("Help", 9));

        game.frames(1);
        game.press(UP);
        assertEquals("up stops at the first line", 0, field(text, "scrollTop"));
        // Pressing Down five more times than there are lines reaches the bottom limit from any
        // starting position.
        for (int i = 0; i < count + 5; i++) {
            game.press(DOWN);
            game.frames(1);
        }
        int top = (Integer) field(text, "scrollTop");
        assertTrue("scrolled down", top > 0);
        // At the bottom, lastVisible equals lineCount, so it serves as an exclusive end index.
        assertEquals("but no further than the last line shows", count, field(text, "lastVisible"));
        game.press(DOWN);
        game.frames(1);
        assertEquals(top, field(text, "scrollTop"));
        game.press(UP);
        assertEquals(top - 1, field(text, "scrollTop"));
    }

    private static int indexOf(String[] lines, int count, String line) {
        for (int i = 0; i < count; i++) {
            // Only the first count entries are searched, each compared after trimming; -1 means no
            // match.
            if (lines[i].trim().equals(line)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void keyMapperTurnsArrowsAndFireIntoScreenCodesAndPassesTheRest() throws Exception {
        GameDriver game = GameDriver.start(true);
        KeyMapper mapper = KeyMapper.forCanvas(game.canvas);
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        int[] codes = {UP, DOWN, LEFT, RIGHT, FIRE};
        for (int i = 0; i < actions.length; i++) {
            // getKeyCode gives the device key for each game action, which the mapper must turn
            // into the matching driver code.
            assertEquals(codes[i], mapper.map(game.canvas.getKeyCode(actions[i])));
        }
        assertEquals(LEFT_SOFT, mapper.map(LEFT_SOFT));
        assertEquals(RIGHT_SOFT, mapper.map(RIGHT_SOFT));
        assertEquals('2', mapper.map('2'));
        assertEquals('5', mapper.map('5'));
        assertEquals('g', mapper.map('g'));
        assertEquals("an unknown device key passes", -100, mapper.map(-100));
    }
}
