/*
 * Wraps a text string into lines kept in a growable array and paints them as a scrolling panel on
 * the shared game canvas, with placement that depends on the current screen. setText must run
 * before paint: it fills lines, sets lineCount and totalLines and resets scrolling to the top.
 * paint draws from firstLine until the bottom limit and records visibleEnd, which handleKey checks
 * before scrolling down. handleKey also switches screens through GameCanvas's static screen state
 * when select or a soft key is pressed.
 */
package velrivel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel {
  private int textSize = 12;
  
  private int textX = 50;
  
  private int lineHeight = 20;
  
  private int topOffset = 40;
  
  /**
   * Negative, so the last drawn line must end at least 30 pixels above the panel height.
   */
  private int bottomOffset = -30;
  
  private int rightMargin = 45;
  
  private String title = " ";
  
  /**
   * Starts with five slots; growLines adds five more whenever lineCount reaches the length, so
   * lines[lineCount] can always be written.
   */
  private String[] lines = { null, null, null, null, null };
  
  private GameCanvas base;
  
  private int[] textColor = new int[] { 0, 0, 0 };
  
  private int lineCount;
  
  private int firstLine;
  
  private int totalLines;
  
  /**
   * One past the last line index drawn by the latest paint; it stays 0 until paint has drawn any
   * lines.
   */
  private int visibleEnd;
  
  private int width;
  
  private int height;
  
  private Font font = Font.getFont(32, 1, 8);
  
  public TextPanel(GameCanvas canvas) {
    int[] white = { 255, 255, 255 };
    this.base = canvas;
    this.width = canvas.canvasWidth;
    this.height = canvas.canvasHeight;
    // topOffset is stored minus the canvas offsetY, and paint adds offsetY back, so text starts at
    // row 40 unless the screen moves it.
    this.topOffset -= canvas.offsetY;
  }
  
  public final void paint(Graphics g) {
    int i = this.topOffset;
    i += this.base.offsetY;
    if (GameCanvas.screen == 17) {
      i += 70;
    } else if (GameCanvas.screen == 4) {
      // Centres the block vertically, e.g. canvas height 320 with 3 lines of 20 pixels gives (320
      // - 60) / 2 = 130.
      i = (this.base.canvasHeight - (this.lineCount - this.firstLine) * this.lineHeight) / 2;
      g.setColor(0, 0, 0);
      // The box reaches half a line height beyond the text on the left and top, and its width runs
      // up to the right margin plus the width of "M".
      g.fillRect(this.textX - this.lineHeight / 2, i - this.lineHeight / 2, this.base.canvasWidth - this.rightMargin - this.textX + BitmapFont.textWidth("M", this.textSize) + this.lineHeight / 2, (this.lineCount - this.firstLine) * this.lineHeight + this.lineHeight / 2);
      g.setColor(255, 255, 255);
      g.drawRect(this.textX - this.lineHeight / 2, i - this.lineHeight / 2, this.base.canvasWidth - this.rightMargin - this.textX + BitmapFont.textWidth("M", this.textSize) + this.lineHeight / 2, (this.lineCount - this.firstLine) * this.lineHeight + this.lineHeight / 2);
    } else if (GameCanvas.screen == 18) {
      i += 90;
    } 
    // setText always leaves lineCount at 1 or more, so the centred title only shows before any
    // text is set.
    if (this.lineCount == 0) {
      g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
      g.drawString(this.title, (this.width - this.font.stringWidth(this.title)) / 2, (this.base.canvasHeight - this.textSize) / 2, 20);
    } else {
      g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
      int j;
      // Stops once the next line would pass height + bottomOffset, e.g. height 320 gives a limit
      // of 290.
      for (j = this.firstLine; j < this.lineCount && i + this.lineHeight < this.height + this.bottomOffset; i += this.lineHeight, j++) {
        if (GameCanvas.screen == 17 || GameCanvas.screen == 18) {
          BitmapFont.drawText(g, this.lines[j], this.textX, i, 20, this.textSize, 5);
        } else {
          BitmapFont.drawText(g, this.lines[j], this.textX, i, 20, this.textSize, 3);
        } 
      } 
      this.visibleEnd = j;
    } 
    if (GameCanvas.screen != 4 && GameCanvas.screen != 17)
      this.base.drawSoftKeys(g, "Ok", null); 
  }
  
  // Splits the text into lines, wrapping at spaces where possible.
  public final void setText(String text) {
    int start = 0;
    boolean afterSpace = false;
    int wordWidth = 0;
    int lineWidth = 0;
    int maxWidth = this.width - this.font.stringWidth("M") - this.rightMargin;
    this.firstLine = 0;
    this.lineCount = 0;
    this.lines[this.lineCount] = "";
    // The added space makes the space branch flush the final word into the current line.
    text = text + " ";
    char[] chars = text.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      // Holds the width of the current word so far; it uses the canvas font size, while line
      // widths below are measured at size 16.
      wordWidth += BitmapFont.glyphWidth(chars[pos], this.base.fontSize);
      if (chars[pos] == '\r' || chars[pos] == '\n') {
        this.lines[this.lineCount] = this.lines[this.lineCount] + new String(chars, start, pos - start);
        this.lineCount++;
        growLines(this.lineCount);
        this.lines[this.lineCount] = "";
        lineWidth = 0;
        wordWidth = 0;
        start = pos + 1;
      } else if (chars[pos] == ' ') {
        this.lines[this.lineCount] = this.lines[this.lineCount] + new String(chars, start, pos - start) + " ";
        wordWidth = 0;
        lineWidth = BitmapFont.textWidth(this.lines[this.lineCount], 16);
        start = pos + 1;
        afterSpace = true;
      } else if (wordWidth + lineWidth > maxWidth) {
        if (afterSpace) {
          this.lineCount++;
          growLines(this.lineCount);
          this.lines[this.lineCount] = new String(chars, start, pos - start);
          afterSpace = false;
        } else {
          this.lines[this.lineCount] = this.lines[this.lineCount] + new String(chars, start, pos - start);
          this.lineCount++;
          growLines(this.lineCount);
          this.lines[this.lineCount] = "";
        } 
        wordWidth = BitmapFont.glyphWidth(chars[pos], 16);
        lineWidth = BitmapFont.textWidth(this.lines[this.lineCount], 16);
        // Restarting at pos carries the overflowing character onto the new line.
        start = pos;
      } 
    } 
    // Counts the last, unterminated line, so lineCount becomes the number of lines.
    this.lineCount++;
    growLines(this.lineCount);
    this.totalLines = this.lineCount;
  }
  
  private void growLines(int count) {
    // Callers raise the count by one at a time, so an equality test is enough to catch a full
    // array.
    if (count == this.lines.length) {
      String[] grown = new String[this.lines.length + 5];
      System.arraycopy(this.lines, 0, grown, 0, this.lines.length);
      this.lines = null;
      this.lines = grown;
      System.gc();
    } 
  }
  
  public final void handleKey(int keyCode) {
    if (keyCode == -2) {
      // Scrolls down only while lines remain below the last one painted.
      if (this.totalLines > this.visibleEnd)
        this.firstLine++; 
    } else if (keyCode == -1) {
      if (this.firstLine > 0)
        this.firstLine--; 
    } else if (keyCode == -5 || keyCode == -6) {
      if (GameCanvas.screen == 1) {
        this.base.splashScreen.frame++;
        this.base.active = true;
        if (GameCanvas.previousScreen == 3) {
          GameCanvas.setScreen(GameCanvas.previousScreen);
        } else {
          GameCanvas.setScreen(2);
        } 
      } else if (GameCanvas.screen == 2) {
        if (this.base.splashScreen.frame > 80) {
          GameCanvas.setScreen(3);
          this.base.menuScreen.start();
        } 
      } else if (GameCanvas.screen == 5) {
        this.base.midlet.destroyApp(true);
      } else {
        GameCanvas.setScreen(GameCanvas.previousScreen);
      } 
    } else if (keyCode == -7) {
      // Screens 6 and 8 move to screen 15 first, and the checks below then see the new screen.
      if ((this.base.hasPointer || GameCanvas.screen != 2 && GameCanvas.screen != 0) && (GameCanvas.screen == 6 || GameCanvas.screen == 8))
        GameCanvas.setScreen(15); 
      if (GameCanvas.screen == 1) {
        this.base.splashScreen.frame++;
        this.base.active = false;
        if (GameCanvas.previousScreen == 0) {
          GameCanvas.setScreen(2);
        } else {
          return;
        } 
      } else if (GameCanvas.screen == 5) {
        GameCanvas.setScreen(GameCanvas.previousScreen);
      } 
    } 
  }
}
