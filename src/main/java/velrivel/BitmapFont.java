/*
 * Renders text with fixed bitmap fonts by cutting glyphs out of a single horizontal strip image
 * per colour. Static tables hold per-character widths for each supported size. loadFonts turns
 * each width table into running x offsets into the strip and loads the four coloured strip images;
 * it must run before drawText, which reads both. glyphWidth and textWidth only use the width
 * tables filled by the static initializer, so they work before loading. drawText shifts the start
 * point by the measured width for the anchor, then draws one glyph at a time through a clip
 * rectangle.
 */
package velrivel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and shared by every caller, so the offsets and images are loaded once and
 * reused for every draw.
 */
public final class BitmapFont {
    /**
     * The nine byte tables are glyph widths in pixels; each has a matching short table below
     * holding the x offset of each glyph within the strip image.
     */
    private static byte[] digitSpacing;
    private static byte[] digitShadow;
    private static byte[] digitAdvance;
    private static byte[] digitGap;
    private static byte[] wideWidths;
    private static byte[] wideAdvances;
    private static byte[] midWidths;
    private static byte[] lowerWidths;
    private static byte[] upperWidths;
    /**
     * Each offset table has the same length as its width table and is null until loadFonts runs,
     * so drawText before loading throws.
     */
    private static short[] upperOffsets;
    private static short[] lowerOffsets;
    private static short[] midOffsets;
    private static short[] wideOffsets;
    private static short[] xwideOffsets;
    private static short[] digitGapOffsets;
    private static short[] digitAdvanceOffsets;
    private static short[] digitShadowOffsets;
    private static short[] digitSpacingOffsets;
    /**
     * Each colour array has six slots, but only slot 2 is loaded and every draw call reads slot 2.
     */
    private static Image[] whiteFont;
    private static Image[] redFont;
    private static Image[] greenFont;
    private static Image[] silverFont;
    /**
     * Widths for characters that have no glyph, used by glyphWidth for space and tab.
     */
    private static int spaceWidth;
    private static int tabWidth;
    
    static {

        // Digit-size table with 11 entries, indexed by c - '0', so the valid characters run from
        // '0' to ':' only.
        BitmapFont.digitSpacing = new byte[] {11, 9, 10, 10, 9, 10, 9, 10, 10, 10, 4};
        // The three other digit-size tables each have 43 entries, indexed by c - '0', covering '0'
        // through 'Z'; a character below '0' gives a negative index.
        BitmapFont.digitShadow = new byte[] {13, 7, 12, 11, 12, 11, 11, 12, 11, 12, 5, 4, 9, 11, 8, 8, 13, 14, 13, 13, 14, 12, 11, 14, 14, 4, 11, 13, 11, 15, 14, 14, 12, 14, 13, 11, 11, 12, 14, 17, 13, 11, 11};
        BitmapFont.digitAdvance = new byte[] {8, 4, 8, 7, 7, 7, 7, 8, 7, 7, 3, 3, 6, 6, 5, 5, 8, 9, 8, 8, 9, 8, 7, 8, 9, 3, 6, 8, 7, 10, 9, 8, 8, 9, 8, 6, 8, 7, 8, 11, 8, 7, 7};
        BitmapFont.digitGap = new byte[] {8, 7, 10, 8, 9, 8, 8, 9, 9, 8, 3, 4, 7, 8, 7, 6, 11, 10, 9, 9, 8, 8, 9, 10, 9, 4, 7, 10, 7, 10, 9, 9, 8, 9, 9, 8, 8, 9, 10, 11, 11, 10, 8};
        // The five text-size tables are indexed by c - 33, so index 0 is '!'; for example 'A' is
        // 65 - 33 = 32, and upperWidths[32] is 8.
        BitmapFont.wideWidths = new byte[] {5, 9, 10, 10, 17, 13, 4, 6, 6, 7, 11, 5, 7, 5, 5, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 7, 7, 11, 11, 11, 11, 18, 13, 13, 13, 13, 12, 11, 14, 13, 5, 10, 13, 11, 15, 13, 14, 12, 14, 13, 12, 11, 13, 14, 17, 12, 13, 11, 6, 6, 6, 11, 11, 6, 10, 11, 10, 11, 11, 7, 11, 11, 4, 6, 10, 5, 17, 11, 11, 11, 11, 7, 10, 6, 11, 11, 15, 11, 11, 9, 7, 4, 7, 11};
        BitmapFont.wideAdvances = new byte[] {4, 8, 9, 9, 16, 12, 4, 5, 5, 6, 9, 4, 5, 4, 5, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 6, 9, 9, 9, 10, 16, 11, 12, 12, 12, 11, 10, 12, 12, 4, 9, 12, 10, 13, 12, 12, 11, 12, 12, 11, 10, 12, 12, 15, 11, 11, 9, 5, 5, 5, 9, 10, 5, 9, 10, 9, 10, 9, 6, 10, 10, 3, 4, 9, 4, 14, 10, 10, 10, 10, 7, 9, 5, 10, 9, 13, 9, 9, 9, 6, 4, 6, 9};
        BitmapFont.midWidths = new byte[] {4, 7, 8, 8, 10, 10, 3, 5, 5, 5, 8, 4, 5, 4, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 4, 8, 8, 8, 9, 14, 9, 10, 10, 10, 9, 9, 11, 10, 4, 8, 10, 8, 13, 10, 11, 9, 11, 10, 9, 8, 10, 9, 13, 9, 10, 9, 5, 5, 5, 8, 9, 5, 8, 9, 8, 9, 9, 5, 9, 9, 4, 4, 8, 4, 12, 9, 9, 9, 9, 7, 8, 5, 9, 9, 11, 8, 7, 7, 5, 3, 5, 8};
        BitmapFont.lowerWidths = new byte[] {3, 6, 8, 6, 9, 9, 3, 4, 5, 4, 7, 3, 4, 4, 4, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 3, 3, 7, 7, 7, 7, 12, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 12, 8, 9, 7, 4, 4, 4, 7, 8, 4, 7, 7, 7, 7, 7, 5, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 6, 2, 6, 7};
        BitmapFont.upperWidths = new byte[] {3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 6, 3, 3, 2, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 6, 11, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6, 6, 6, 8, 9, 7, 6, 5, 3, 4, 3, 5, 7, 3, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 7, 10, 6, 6, 5, 4, 3, 5, 8};
        BitmapFont.spaceWidth = 4;
        BitmapFont.tabWidth = 8;
    }
    
    /**
     * Builds all offset tables and then loads the strip images; each step sits in its own try
     * block, so a failed image load prints a trace and leaves only that colour slot null while the
     * others still load.
     */
    public static void loadFonts() {
        // Offset tables are sized from their width tables so the same index finds both a glyph's
        // width and its position in the strip.
        BitmapFont.upperOffsets = new short[BitmapFont.upperWidths.length];
        BitmapFont.lowerOffsets = new short[BitmapFont.lowerWidths.length];
        BitmapFont.midOffsets = new short[BitmapFont.midWidths.length];
        BitmapFont.wideOffsets = new short[BitmapFont.wideAdvances.length];
        BitmapFont.xwideOffsets = new short[BitmapFont.wideWidths.length];
        BitmapFont.digitGapOffsets = new short[BitmapFont.digitGap.length];
        BitmapFont.digitAdvanceOffsets = new short[BitmapFont.digitAdvance.length];
        BitmapFont.digitShadowOffsets = new short[BitmapFont.digitShadow.length];
        BitmapFont.digitSpacingOffsets = new short[BitmapFont.digitSpacing.length];
        // The first glyph starts at the left edge of the strip, so its offset is 0 and the loops
        // start at 1.
        BitmapFont.upperOffsets[0] = 0;
        BitmapFont.lowerOffsets[0] = 0;
        BitmapFont.midOffsets[0] = 0;
        BitmapFont.wideOffsets[0] = 0;
        BitmapFont.xwideOffsets[0] = 0;
        BitmapFont.digitGapOffsets[0] = 0;
        BitmapFont.digitAdvanceOffsets[0] = 0;
        BitmapFont.digitShadowOffsets[0] = 0;
        BitmapFont.digitSpacingOffsets[0] = 0;
        // each glyph's x offset in the font strip is the sum of the widths before it
        try {
            // Worked example for digitSpacing widths {11, 9, 10, ...}: the offsets come out as 0,
            // 11, 20, 30, so changing one width moves every later glyph in that strip.
            for (int i = 1; i < BitmapFont.upperWidths.length; i++) {
                BitmapFont.upperOffsets[i] = (short)(BitmapFont.upperOffsets[i - 1] + BitmapFont.upperWidths[i - 1]);
            }
            for (int i = 1; i < BitmapFont.lowerWidths.length; i++) {
                BitmapFont.lowerOffsets[i] = (short)(BitmapFont.lowerOffsets[i - 1] + BitmapFont.lowerWidths[i - 1]);
            }
            for (int i = 1; i < BitmapFont.midWidths.length; i++) {
                BitmapFont.midOffsets[i] = (short)(BitmapFont.midOffsets[i - 1] + BitmapFont.midWidths[i - 1]);
            }
            // Size 16 gets its offsets from wideAdvances and size 18 gets them from wideWidths,
            // matching the tables each size later uses as its clip width.
            for (int i = 1; i < BitmapFont.wideAdvances.length; i++) {
                BitmapFont.wideOffsets[i] = (short)(BitmapFont.wideOffsets[i - 1] + BitmapFont.wideAdvances[i - 1]);
            }
            for (int i = 1; i < BitmapFont.wideWidths.length; i++) {
                BitmapFont.xwideOffsets[i] = (short)(BitmapFont.xwideOffsets[i - 1] + BitmapFont.wideWidths[i - 1]);
            }
            for (int i = 1; i < BitmapFont.digitGap.length; i++) {
                BitmapFont.digitGapOffsets[i] = (short)(BitmapFont.digitGapOffsets[i - 1] + BitmapFont.digitGap[i - 1]);
            }
            for (int i = 1; i < BitmapFont.digitAdvance.length; i++) {
                BitmapFont.digitAdvanceOffsets[i] = (short)(BitmapFont.digitAdvanceOffsets[i - 1] + BitmapFont.digitAdvance[i - 1]);
            }
            for (int i = 1; i < BitmapFont.digitShadow.length; i++) {
                BitmapFont.digitShadowOffsets[i] = (short)(BitmapFont.digitShadowOffsets[i - 1] + BitmapFont.digitShadow[i - 1]);
            }
            for (int i = 1; i < BitmapFont.digitSpacing.length; i++) {
                BitmapFont.digitSpacingOffsets[i] = (short)(BitmapFont.digitSpacingOffsets[i - 1] + BitmapFont.digitSpacing[i - 1]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each colour strip is loaded from a resource at the root of the application archive; the
        // failure of one image does not stop the others from loading.
        try {
            redFont = new Image[6];
            redFont[2] = Image.createImage("/r1.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            whiteFont = new Image[6];
            whiteFont[2] = Image.createImage("/w1.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            greenFont = new Image[6];
            greenFont[2] = Image.createImage("/g1.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            silverFont = new Image[6];
            silverFont[2] = Image.createImage("/s1.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the pixel width of one character at a given size; unknown sizes and characters with
     * no glyph give 0 rather than throwing.
     */
    static int glyphWidth(final char c, final int size) {
        int width = 0;
        // Characters up to space and from 127 upward have no glyph; only space, tab and newline
        // get a width here, and all other control characters measure 0.
        if (c <= ' ' || c >= '\u007f') {
            if (c == ' ') {
                width = BitmapFont.spaceWidth;
            }
            else if (c == '\t') {
                width = BitmapFont.tabWidth;
            }
            else if (c == '\n') {
                // A newline measures as wide as the font size, e.g. 12 pixels at size 12.
                width = size;
            }
        }
        else {
            // The size value selects the table: 10 to 18 are text sizes indexed from '!', and 20
            // to 25 are digit sizes indexed from '0'. A size with no case leaves width at 0.
            switch (size) {
                case 10: {
                    width = BitmapFont.upperWidths[c - 33];
                    break;
                }
                case 12: {
                    width = BitmapFont.lowerWidths[c - 33];
                    break;
                }
                case 14: {
                    width = BitmapFont.midWidths[c - 33];
                    break;
                }
                case 16: {
                    width = BitmapFont.wideAdvances[c - 33];
                    break;
                }
                case 18: {
                    width = BitmapFont.wideWidths[c - 33];
                    break;
                }
                case 20: {
                    // At digit sizes a printable character below '0' gives a negative index, and
                    // one past the table end is also out of range, so callers should pass only
                    // characters the table covers.
                    width = BitmapFont.digitGap[c - '0'];
                    break;
                }
                case 22: {
                    width = BitmapFont.digitAdvance[c - '0'];
                    break;
                }
                case 24: {
                    width = BitmapFont.digitShadow[c - '0'];
                    break;
                }
                case 25: {
                    width = BitmapFont.digitSpacing[c - '0'];
                    break;
                }
                case 9: {
                    // size 9 has no width table, so it measures 0
                    width = 0;
                    break;
                }
            }
        }
        return width;
    }
    
    /**
     * Sums glyphWidth over every character. A null string measures 0, and an empty string also
     * gives 0 because the loop never runs.
     */
    public static int textWidth(final String s, final int size) {
        if (s == null) {
            return 0;
        }
        int total = 0;
        for (int length = s.length(), i = 0; i < length; ++i) {
            total += glyphWidth(s.charAt(i), size);
        }
        return total;
    }
    
    /**
     * Draws s with its anchor point at (x, y) using the Graphics anchor flags. color picks the
     * strip: 3 white, 4 silver, 5 red and 6 green for the text sizes, and 2 green for digit sizes
     * 20 to 24. Any other colour draws nothing but still advances the cursor. The caller's clip is
     * replaced by a fixed full-screen clip on return.
     */
    public static void drawText(final Graphics graphics, final String s, int x, int y, final int anchor, final int size, int color) {
        int hAlign = 0;
        int vAlign = 0;
        // LEFT is tested before RIGHT and HCENTER, so if several horizontal flags are set, LEFT
        // wins. With no horizontal flag, the text also starts at x.
        if ((anchor & Graphics.LEFT) != 0) {
            hAlign = 1;
        }
        else if ((anchor & Graphics.RIGHT) != 0) {
            hAlign = 2;
        }
        else if ((anchor & Graphics.HCENTER) != 0) {
            hAlign = 3;
        }
        // Vertical alignment uses the size as the line height; TOP and no flag both leave y as the
        // top edge.
        if ((anchor & Graphics.TOP) != 0) {
            vAlign = 1;
        }
        else if ((anchor & Graphics.BOTTOM) != 0) {
            vAlign = 2;
        }
        else if ((anchor & Graphics.VCENTER) != 0) {
            vAlign = 3;
        }
        // Example for HCENTER: "Hi" at size 10 measures 6 + 2 = 8 pixels, so x moves left by 4.
        switch (hAlign) {
            case 2: {
                x -= textWidth(s, size);
                break;
            }
            case 3: {
                x -= textWidth(s, size) / 2;
                break;
            }
        }
        switch (vAlign) {
            case 2: {
                // BOTTOM moves up by the full size, e.g. 12 pixels at size 12, and VCENTER moves
                // up by half of it, using integer division.
                y -= size;
                break;
            }
            case 3: {
                y -= size / 2;
                break;
            }
        }
        // The cursor moves right by each glyph's advance; y stays fixed, so a newline widens the
        // line instead of starting a new one.
        int cursorX = x;
        for (int length = s.length(), i = 0; i < length; ++i) {
            final int glyphX = cursorX;
            final char ch = s.charAt(i);
            int advance = 0;
            // Only printable ASCII is looked up in the tables; other characters take their width
            // from glyphWidth and draw nothing.
            if (ch > ' ' && ch < '\u007f') {
                switch (size) {
                    case 10: {
                        if (color == 3) {
                            // The clip limits drawing to this glyph's cell, and the strip is drawn
                            // shifted left by the glyph's offset, so only that glyph's slice of
                            // the strip appears inside the clip.
                            graphics.setClip(glyphX, y, BitmapFont.upperWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.whiteFont[2], glyphX - BitmapFont.upperOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 4) {
                            graphics.setClip(glyphX, y, BitmapFont.upperWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.silverFont[2], glyphX - BitmapFont.upperOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 5) {
                            graphics.setClip(glyphX, y, BitmapFont.upperWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.redFont[2], glyphX - BitmapFont.upperOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 6) {
                            graphics.setClip(glyphX, y, BitmapFont.upperWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.upperOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        // The advance equals the clip width, so glyphs sit edge to edge and the
                        // drawn line is exactly as wide as textWidth measured.
                        advance = BitmapFont.upperWidths[ch - 33];
                        break;
                    }
                    case 12: {
                        if (color == 3) {
                            if (BitmapFont.whiteFont[2] == null) {
                                System.out.println("font_image_w[2] null");
                            }
                            graphics.setClip(glyphX, y, BitmapFont.lowerWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.whiteFont[2], glyphX - BitmapFont.lowerOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 4) {
                            graphics.setClip(glyphX, y, BitmapFont.lowerWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.silverFont[2], glyphX - BitmapFont.lowerOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 5) {
                            graphics.setClip(glyphX, y, BitmapFont.lowerWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.redFont[2], glyphX - BitmapFont.lowerOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 6) {
                            graphics.setClip(glyphX, y, BitmapFont.lowerWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.lowerOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.lowerWidths[ch - 33];
                        break;
                    }
                    case 14: {
                        if (color == 3) {
                            graphics.setClip(glyphX, y, BitmapFont.midWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.whiteFont[2], glyphX - BitmapFont.midOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 4) {
                            graphics.setClip(glyphX, y, BitmapFont.midWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.silverFont[2], glyphX - BitmapFont.midOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 5) {
                            graphics.setClip(glyphX, y, BitmapFont.midWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.redFont[2], glyphX - BitmapFont.midOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 6) {
                            graphics.setClip(glyphX, y, BitmapFont.midWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.midOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.midWidths[ch - 33];
                        break;
                    }
                    // Size 16 clips and advances by wideAdvances and positions with wideOffsets;
                    // both tables must stay consistent or the glyph slice will be cut at the wrong
                    // place.
                    case 16: {
                        if (color == 3) {
                            graphics.setClip(glyphX, y, BitmapFont.wideAdvances[ch - 33], size);
                            graphics.drawImage(BitmapFont.whiteFont[2], glyphX - BitmapFont.wideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 4) {
                            graphics.setClip(glyphX, y, BitmapFont.wideAdvances[ch - 33], size);
                            graphics.drawImage(BitmapFont.silverFont[2], glyphX - BitmapFont.wideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 5) {
                            graphics.setClip(glyphX, y, BitmapFont.wideAdvances[ch - 33], size);
                            graphics.drawImage(BitmapFont.redFont[2], glyphX - BitmapFont.wideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 6) {
                            graphics.setClip(glyphX, y, BitmapFont.wideAdvances[ch - 33], size);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.wideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.wideAdvances[ch - 33];
                        break;
                    }
                    // Size 18 uses wideWidths with xwideOffsets, which were summed from the same
                    // table.
                    case 18: {
                        if (color == 3) {
                            graphics.setClip(glyphX, y, BitmapFont.wideWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.whiteFont[2], glyphX - BitmapFont.xwideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 4) {
                            graphics.setClip(glyphX, y, BitmapFont.wideWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.silverFont[2], glyphX - BitmapFont.xwideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 5) {
                            graphics.setClip(glyphX, y, BitmapFont.wideWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.redFont[2], glyphX - BitmapFont.xwideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (color == 6) {
                            graphics.setClip(glyphX, y, BitmapFont.wideWidths[ch - 33], size);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.xwideOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.wideWidths[ch - 33];
                        break;
                    }
                    // Digit sizes clip to a fixed height of 14 rather than the size, and only
                    // colour 2 draws here, from the green strip.
                    case 20: {
                        if (color == 1) {
                            graphics.setClip(glyphX, y, BitmapFont.digitGap[ch - '0'], 14);
                        }
                        else if (color == 2) {
                            graphics.setClip(glyphX, y, BitmapFont.digitGap[ch - '0'], 14);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.digitGapOffsets[ch - '0'], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.digitGap[ch - '0'];
                        break;
                    }
                    case 22: {
                        if (color == 1) {
                            graphics.setClip(glyphX, y, BitmapFont.digitAdvance[ch - '0'], 14);
                        }
                        else if (color == 2) {
                            graphics.setClip(glyphX, y, BitmapFont.digitAdvance[ch - '0'], 14);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.digitAdvanceOffsets[ch - '0'], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.digitAdvance[ch - '0'];
                        break;
                    }
                    case 24: {
                        if (color == 1) {
                            graphics.setClip(glyphX, y, BitmapFont.digitShadow[ch - '0'], 14);
                        }
                        else if (color == 2) {
                            graphics.setClip(glyphX, y, BitmapFont.digitShadow[ch - '0'], 14);
                            graphics.drawImage(BitmapFont.greenFont[2], glyphX - BitmapFont.digitShadowOffsets[ch - '0'], y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.digitShadow[ch - '0'];
                        break;
                    }
                    // Size 25 advances by digitSpacing for every colour; a colour of 5 only sets
                    // the clip.
                    case 25: {
                        if (color == 5) {
                            graphics.setClip(glyphX, y, BitmapFont.digitSpacing[ch - '0'], 14);
                        }
                        advance = BitmapFont.digitSpacing[ch - '0'];
                        break;
                    }
                    // Reached for printable characters at a size with no case, such as 9;
                    // glyphWidth gives 0 for those, so the cursor does not move.
                    default: {
                        advance = glyphWidth(ch, size);
                        break;
                    }
                }
            }
            else {
                // Space gives 4, tab 8 and newline the size; other control or non-ASCII characters
                // give 0.
                advance = glyphWidth(ch, size);
            }
            cursorX += advance;
        }
        // Resets the clip to a fixed 360 by 640 area, so any clip the caller set before the call
        // is not kept.
        graphics.setClip(0, 0, 360, 640);
    }
}
