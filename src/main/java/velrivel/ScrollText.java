/*
 * Word-wraps a string into a growable array of lines in setText, then paint draws those lines from
 * scrollTop downward and records in lastVisible where it ran out of room. handleKey reads
 * lastVisible and totalLines to decide whether a down press may scroll, so setText must run before
 * paint, and paint before scrolling works. The same keys also switch screens through
 * GameCanvas.setScreen, depending on the shared screenState and previousScreenState.
 */
package velrivel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText {
	/**
	 * Index of the first line painted; each up or down key press moves it by one.
	 */
	private int scrollTop;
	/**
	 * Index of the first row paint did not draw, or lineCount when every row fitted.
	 */
	private int lastVisible;
	private int totalLines;
	private int lineCount;
	private String[] lines;
	private GameCanvas owner;
	private int fontSize;
	private int leftX;
	private int lineSpacing;
	private int startY;
	private int width;
	private int height;
	private int[] color;
	private Font font;
	private int bottomMargin;
	private int rightMargin;
	private String emptyText;

	public ScrollText(GameCanvas owner) {
		this.fontSize = 10;
		this.leftX = 15;
		this.lineSpacing = 15;
		this.startY = 15;
		this.bottomMargin = -20;
		this.rightMargin = 10;
		this.emptyText = " ";
		// Starts with room for five lines; ensureCapacity adds five more slots whenever the next
		// line index reaches the end.
		this.lines = (new String[] { null, null, null, null, null });
		this.color = (new int[] { 0, 0, 0 });
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.owner = owner;
		this.width = owner.screenWidth;
		this.height = owner.screenHeight;
		// paint adds topOffset back, so the text still starts 15 pixels down.
		this.startY -= owner.topOffset;
	}

	public final void paint(Graphics g) {
		int currentY = startY + owner.topOffset;

		if (GameCanvas.screenState == 17)
			currentY += 25;
		else if (GameCanvas.screenState == 4) {
			// Centres the block vertically: with screenHeight 320 and 5 lines, (320 - 4*15)/2 =
			// 130, and the box is drawn half a line spacing around it.
			currentY = (owner.screenHeight - ((lineCount - 1) * lineSpacing)) / 2;
			g.setColor(0, 0, 0);
			g.fillRect(leftX - lineSpacing / 2, currentY - lineSpacing / 2,
					(owner.screenWidth - rightMargin - leftX + BitmapFont.textWidth("M", fontSize)), ((lineCount - 1) * lineSpacing)+lineSpacing/2);
			g.setColor(255, 255, 255);
			g.drawRect(leftX - lineSpacing / 2, currentY - lineSpacing / 2,
			(owner.screenWidth - rightMargin - leftX + BitmapFont.textWidth("M", fontSize)), ((lineCount - 1) * lineSpacing)+lineSpacing/2);
			

		}

		else if (GameCanvas.screenState == 18)
			currentY += 25;

		if (lineCount != 0) {
			g.setColor(color[0], color[1], color[2]);
			int row = scrollTop;
			for (; row < lineCount; row++) {
				// A row is drawn only while its bottom stays above height - 20; the first row that
				// would not fit ends the loop and draws a down arrow.
				if (currentY + lineSpacing < height + bottomMargin) {

					if (scrollTop > 0)
						drawArrow(g, true);

					if (GameCanvas.screenState == 17 || GameCanvas.screenState == 18) {
						BitmapFont.drawText(g, lines[row], leftX, currentY, Graphics.TOP + Graphics.LEFT, fontSize, 3);
					}

					else {
						 BitmapFont.drawText(g, lines[row], leftX, currentY, Graphics.TOP + Graphics.LEFT, fontSize, 3);
					}

					currentY += lineSpacing;
				} else {
					drawArrow(g, false);
					if (scrollTop > 0)
						drawArrow(g, true);
					break;
				}

			}
			lastVisible = row;
		} else {
			// lineCount is zero only before setText first runs, so emptyText is centred instead.
			g.setColor(color[0], color[1], color[2]);
			g.drawString(emptyText, (width - font.stringWidth(emptyText)) / 2, (owner.screenHeight - fontSize) / 2,
					Graphics.TOP + Graphics.LEFT);
		}

		if (GameCanvas.screenState != 4 && GameCanvas.screenState != 17)
			owner.drawSoftKeys(g, "Ok", null);

	}

	// Splits the text into lines that fit the screen width.
	public final void setText(String text) {
		int wordWidth = 0;
		int lineWidth = 0;
		int start = 0;
		int fontwidth = font.stringWidth("M");
		// For example, with width 240 and an 8-pixel "M", lines may be 240 - 8 - 10 = 222 pixels
		// wide.
		int maxWidth = width - fontwidth - rightMargin;
		scrollTop = 0;
		lineCount = 0;
		lines[lineCount] = "";
		// The added trailing space lets the space branch commit the last word.
		text = text + " ";
		char[] ch = text.toCharArray();
		boolean lineHasSpace = false;

		for (int index = 0; index < ch.length; index++) {

			// wordWidth is the current word's width; lineWidth is the width already committed to the
			// line.
			wordWidth += BitmapFont.glyphWidth(ch[index], owner.fontHeight);
			// A line break commits the text so far and starts an empty line; start moves past the
			// break character.
			if ((ch[index] == 13) || (ch[index] == 10)) {
				lines[lineCount] = (lines[lineCount] + text.substring(start, index));

				lineCount++;
				ensureCapacity(lineCount);
				start = index;
				lines[lineCount] = "";
				lineWidth = 0;
				wordWidth = 0;
				start++;

			} else if (ch[index] == ' ') {
				// The word and its space join the line, and lineWidth is remeasured from the whole
				// line.
				lines[lineCount] = (lines[lineCount] + text.substring(start, index) + " ");
				
				
				wordWidth = 0;
				lineWidth = BitmapFont.textWidth(lines[lineCount], 16);

				start = index;
				lineHasSpace = true;
				start++;

			} else if (wordWidth + lineWidth > maxWidth) 
			{if (lineHasSpace)
				{

				// Once the line holds a space, the partial word moves whole to a new line.
				// Otherwise the branch below hard-breaks it at index.
				lineCount++;
				 ensureCapacity(lineCount);
				lines[lineCount] = new String(ch, start, index - start);
				lineHasSpace = false;
				}

			else {
				// With no space on the line, the word is cut at index, and the current character
				// begins the next line.
				lines[lineCount] = (lines[lineCount] + text.substring(start, index));

				lineCount++;
				ensureCapacity(lineCount);
				lines[lineCount] = "";

			}
				// Counting restarts with the current character as the word, while the carried text
				// sets the line width.
				wordWidth = BitmapFont.glyphWidth(ch[index], 16);

				lineWidth = BitmapFont.textWidth(lines[lineCount], 16);
				start = index;
				

			
				
			}
			
		}
		
		// Turns the index of the last line into a count of lines.
		lineCount++;
		ensureCapacity(lineCount);

		totalLines = lineCount;

	}

	private void ensureCapacity(int index) {

		// Testing only for equality is enough because callers raise lineCount by one before each
		// call.
		if (index == lines.length) {
			String[] grown = new String[lines.length + 5];
			System.arraycopy(lines, 0, grown, 0, lines.length);
			lines = grown;

			System.gc();
		}

	}

	public final void handleKey(int key) {

		if (key == -2) {
			// Down scrolls only while paint left some rows undrawn.
			if (totalLines > lastVisible)
				scrollTop += 1;
			return;
		} else if (key == -1) {
			if (scrollTop > 0) {
				scrollTop -= 1;
				return;
			}
		}

		else if ((key == -5) || (key == -6)) {

			// On screen 1, confirming turns sound on and goes to screen 3 if that was the previous
			// screen, otherwise to screen 2.
			if (GameCanvas.screenState == 1) {
				owner.introScreen.frame++;

				owner.soundEnabled = true;

				if (GameCanvas.previousScreenState == 3) {

					GameCanvas.setScreen((GameCanvas.previousScreenState));
					return;

				}

				GameCanvas.setScreen(2);
				return;
			}

			else if (GameCanvas.screenState == 2) {
				
				// Confirming on screen 2 does nothing until the intro has run past frame 80.
				if (owner.introScreen.frame > 80) {
					GameCanvas.setScreen(3);
					owner.menuScreen.refreshMenu();
				}
				return;
			} else if (GameCanvas.screenState == 5)
				owner.midlet.destroyApp(true);

			else {
				GameCanvas.setScreen((GameCanvas.previousScreenState));

			}

		}

		else if (key == -7) {

			if ((owner.hasPointerEvents
					|| (GameCanvas.screenState != 2 && GameCanvas.screenState != 0))
					&& ((GameCanvas.screenState == 6)
							|| (GameCanvas.screenState == 8))) {

				GameCanvas.setScreen(15);
			}

			// On screen 1 this key turns sound off instead, and goes to screen 2 only when the
			// previous screen was 0.
			if (GameCanvas.screenState == 1) {
				owner.introScreen.frame++;
				owner.soundEnabled = false;

				if (GameCanvas.previousScreenState == 0) {

					GameCanvas.setScreen(2);
					return;
				}

			}

			else if (GameCanvas.screenState == 5)
				GameCanvas.setScreen((GameCanvas.previousScreenState));
		}
	}

	/**
	 * Both arrows sit near the bottom centre: with width 240, (240 - 9)/2 = 115, so the up arrow
	 * spans x 110 to 122 with its apex about 10 pixels above height - 7, and the down arrow spans
	 * x 120 to 132 pointing down to height - 2.
	 */
	private void drawArrow(Graphics gg, boolean up) {
		gg.setColor(0, 255, 0);
		int offset = 12;
		if (up)
			gg.fillTriangle((width - 9) / 2 - 5, height - 7, (width - 9) / 2 + 7, height - 7,
					(width - 9) / 2 + 1, (int) (height - 7 - Math.sqrt(3.0) / 2.0 * offset));
		else
			gg.fillTriangle((width - 9) / 2 + 5, height - 14, (width - 9) / 2 + 17, height - 14,
					(width - 9) / 2 + 11, (int) (height - 14 + Math.sqrt(1.0) * offset));
	}

}
