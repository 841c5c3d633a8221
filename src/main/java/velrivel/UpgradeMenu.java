/*
 * Builds and draws the upgrade and game-over menus and spends saved points on heroes. refreshMenu
 * reads GameCanvas.screenState to fill the items, texts and layout that render (game-over menu),
 * renderUpgrades (3x3 hero grid) and renderCharacter (one hero's detail) draw. purchase unlocks a
 * hero when the previous state is 16 or raises a level when it is 17, then switches back and calls
 * refreshMenu. storeUnits and restoreUnits move score into upgrade units and back, paired by the
 * stashed flag. index, rowY and offsetX are shared scratch fields, so each method sets them before
 * reading.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeMenu {
    Image playIcon;
    Image pointFrame;
    Image characterSheet;
    Image settingIcon;
    Image exitIcon;
    Image selectBig;
    Image aboutImage;
    private Image lockIcon; 

    GameCanvas canvas;

    /**
     * Highlighted list item, or grid cell 0 to 8 in the hero grid, where cell 8 is the player life
     * entry.
     */
    public int selected;
    int offsetX;
    int sheetCellWidth;
    int sheetCellHeight;
    int frameWidth;
    private int frameHeight;
    int screenWidth;
    int screenHeight;
    /**
     * Whole upgrade units summed over all heroes, set by storeUnits and lowered by upgrades.
     */
    private int upgradePoints;
    int index;
    private int column;
    int rowY;
    /**
     * firstVisible and windowEnd bound the scrolled window of list items, both inclusive, so it
     * spans visibleCount + 1 items.
     */
    int firstVisible;
    private int windowEnd;
    int lastIndex;
    int visibleCount;
    int gap;
    int barMax;
    int rowHeight;
    int topY;
    int blinkCounter; 
    /**
     * Sum of the unlocked heroes' scores, spent on unlocking; rebuilt in state 14 and after an
     * unlock.
     */
    private int points;
    /**
     * Progress bar length in pixels, capped at 100 when drawn.
     */
    private int barFill;
    private int nextLockedHero;
    /**
     * Units that storeUnits took from each hero's score; upgrades draw them down and restoreUnits
     * turns the rest back into score.
     */
    private int [] stashedUnits = new int[8];
    /**
     * Whether the offer shown in state 4 can be afforded.
     */
    boolean confirmed;
    /**
     * True while units sit in stashedUnits; keeps storeUnits and restoreUnits from running twice
     * in a row.
     */
    private boolean stashed;
    /**
     * Menu labels filled from slot 0 by addItem; lastIndex is the last filled slot, -1 when empty.
     */
    String [] items = new String[30];
    private String title;
    private String subtitle;

    private void addItem(String message) {
        // lastIndex is raised before storing; since refreshMenu resets it to -1, the first label
        // lands in slot 0.
        lastIndex = lastIndex + 1;

        items[lastIndex] = message;
    }

    /**
     * Splits each hero's score into whole upgrade units plus a remainder, e.g. score 250 at 100
     * points a unit gives 2 units and leaves 50. The stashed flag stops a second call from
     * converting the remainders again.
     */
    final void storeUnits() {
        if (!stashed) {
            upgradePoints = 0;
            
            // convert each hero's score into upgrade points, keeping the remainder as score
            for (index = 0; index < 8; index++) {
                // upgradePoints totals all heroes, while stashedUnits keeps each hero's own share
                // for purchase to draw down.
                upgradePoints = upgradePoints + (canvas.saveData.scores[index] / CharacterSprite.pointsPerUnit[index][canvas.saveData.levels[index]]);
                stashedUnits[index] = canvas.saveData.scores[index] / CharacterSprite.pointsPerUnit[index][canvas.saveData.levels[index]];
                canvas.saveData.scores[index] = canvas.saveData.scores[index] % CharacterSprite.pointsPerUnit[index][canvas.saveData.levels[index]];
            }
            stashed = true;
        }

    }

    /**
     * Adds the units back at the current level's rate, e.g. 2 units at 100 points a unit add
     * 200. It does nothing unless units are stashed.
     */
    final void restoreUnits() {
        if (stashed) {

            // turn the unspent upgrade points back into score
            for (index = 0; index < 8; index++) {
                canvas.saveData.scores[index] = canvas.saveData.scores[index] + stashedUnits[index] * CharacterSprite.pointsPerUnit[index][canvas.saveData.levels[index]];
            }
            stashed = false;
        }

    }

    /**
     * Draws the state 14 game-over screen: title, progress bar, next-hero preview or points text,
     * and item boxes laid out for the first three items, using values set by refreshMenu.
     */
    final void render(Graphics graphics) {
        graphics.setColor(228, 163, 67);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        BitmapFont.drawText(graphics, title, (screenWidth - BitmapFont.textWidth(title, canvas.fontHeight)) / 2, 1, 0, canvas.fontHeight, 3);

        // progress bar
        rowY = 20;

        // The bar is 100 px wide and centred, e.g. a 176 px screen puts it at x 38.
        offsetX = (screenWidth - 100) / 2;
        graphics.setColor(53, 0, 0);
        graphics.fillRect(offsetX, rowY + canvas.topOffset, 100, 10);

        offsetX = (screenWidth - 100) / 2;
        graphics.setColor(255, 255, 0);
        graphics.drawRect(offsetX, rowY + canvas.topOffset, 100, 10);

        // One 1-px column per filled point, capped so it stays inside the 100-px outline; e.g.
        // barFill 140 draws all 100 columns.
        for (index = 0; index < (barFill <= 100 ? barFill : 100); index++) {
            graphics.fillRect(offsetX + index, rowY + canvas.topOffset, 1, 10);
        }

        // A nextLockedHero of 9 means no locked hero is left, so the points text replaces the
        // next-hero preview.
        if (nextLockedHero == 9) {
            BitmapFont.drawText(graphics, subtitle, (screenWidth - BitmapFont.textWidth(subtitle, canvas.fontHeight)) / 2, 35 + canvas.topOffset, 0, canvas.fontHeight, 3);
        }
        else {
            // next locked hero
            if (screenHeight > 115) {
                canvas.drawImageClipped(graphics, (screenWidth - pointFrame.getWidth()) / 2, 35 + canvas.topOffset, pointFrame, 0, 0, pointFrame.getWidth(), 24);
                // The hero's cell starts at nextLockedHero * sheetCellWidth and is centred in the
                // 24-px strip with the +1 rounding down-ward, e.g. a 20-px cell gets (25 - 20) / 2
                // = 2 px.
                canvas.drawImageClipped(graphics, (screenWidth - sheetCellWidth) / 2, 35 + canvas.topOffset + ((24 + 1) - sheetCellHeight) / 2, characterSheet, nextLockedHero * sheetCellWidth, 0, sheetCellWidth, sheetCellHeight);
                BitmapFont.drawText(graphics, "Next Hero", (screenWidth - BitmapFont.textWidth("Next Hero", canvas.fontHeight)) / 2, 60 + canvas.topOffset, 0, canvas.fontHeight, 3);
            }
        }

        // first item centred, the next two side by side below it
        for (index = 0; index <= lastIndex; index++) {

            // Item 0 sits alone and centred, items 1 and 2 share the next row 35 px left and
            // right; taller screens start 23 px lower to fit the preview.
            if (screenHeight > 115) {
                if (index == 0) {
                    rowY = 73 + canvas.topOffset;
                    offsetX = 0;
                }
                else if (index == 1) {
                    rowY = 93 + canvas.topOffset;
                    offsetX = -35;
                }
                else if (index == 2) {
                    rowY = 93 + canvas.topOffset;
                    offsetX = 35;
                }
            }
            else {
                if (index == 0) {
                    rowY = 50 + canvas.topOffset;
                    offsetX = 0;
                }
                else if (index == 1) {
                    rowY = 70 + canvas.topOffset;
                    offsetX = -35;
                } else if (index == 2) {
                    rowY = 70 + canvas.topOffset;
                    offsetX = 35;
                }
            }
            // Each box is 50 by 15, centred then shifted by offsetX; only the border colour marks
            // the selection.
            if (selected == index) {
                // highlighted
                graphics.setColor(53, 0, 0);
                graphics.fillRect((screenWidth - 50) / 2 + offsetX, rowY, 50, 15);
                graphics.setColor(0, 255, 0);
                graphics.drawRect((screenWidth - 50) / 2 + offsetX, rowY, 50, 15);
            }
            else {
                // non-highlighted menu item
                graphics.setColor(53, 0, 0);
                graphics.fillRect((screenWidth - 50) / 2 + offsetX, rowY, 50, 15);
                graphics.setColor(100, 100, 0);
                graphics.drawRect((screenWidth - 50) / 2 + offsetX, rowY, 50, 15);
            }

            // The label is centred on its box, horizontally with the same offsetX shift and
            // vertically within 15 px.
            BitmapFont.drawText(graphics, items[index], offsetX + (screenWidth - BitmapFont.textWidth(items[index], canvas.fontHeight)) / 2, rowY + (15 - canvas.fontHeight) / 2, 0, canvas.fontHeight, 3);
        }

        canvas.drawSoftKeys(graphics, "Select", "Menu");
    }

    /**
     * Draws the 3x3 hero grid using the offsetX, gap and topY that refreshMenu sets for grid
     * screens; i counts cells row by row from 0 to 8.
     */
    final void renderUpgrades(Graphics graphics) {
        int i = 0;
        canvas.drawFrame(graphics);
        
        BitmapFont.drawText(graphics, "Upgrade", (screenWidth - BitmapFont.textWidth("Upgrade", canvas.fontHeight)) / 2, canvas.fontHeight / 2, 0, canvas.fontHeight, 3);

        // 3x3 grid of characters
        for (index = 0; index < 3; index++) {

            for (column = 0; column < 3; column++) {

                rowY = topY + 10;

                // Cell origin is x = offsetX + column * (frameWidth + gap), y = topY + 10 + gap +
                // row * (frameHeight + gap); e.g. offsetX 25, frameWidth 30, gap 3 puts columns at
                // 25, 58 and 91.
                graphics.drawImage(pointFrame, offsetX + column * (frameWidth + gap), rowY + gap + index * (frameHeight + gap), 0);

                if (selected == i) {
                    // Cell 8 always shows as available; other cells are green only when unlocked
                    // and grey when locked.
                    if (selected == 8 || canvas.saveData.unlocked[i]) {
                        // selected and unlocked
                        graphics.setColor(0, 255, 12);
                    }
                    else {
                        // selected and locked
                        graphics.setColor(101, 112, 124);
                    }
                    graphics.drawRect(offsetX + column * (frameWidth + gap), rowY + gap + index * (frameHeight + gap), frameWidth, frameHeight);
                    // A second rectangle one pixel outside the first makes the border 2 px thick.
                    graphics.drawRect(offsetX + column * (frameWidth + gap) - 1, rowY + gap + index * (frameHeight + gap) - 1, frameWidth + 2, frameHeight + 2);

                }

                // level marks
                graphics.setColor(255, 0, 0);
                // One 6x3 red bar per level, 8 px apart, 24 px below the cell's top.
                for (int k = 0; k < canvas.saveData.levels[i]; k++) {
                    graphics.fillRect(offsetX + column * (frameWidth + gap) + 1 + (k << 3), rowY + gap + index * (frameHeight + gap) + 24, 6, 3);
                }

                // The sprite's y below leaves out gap, so with gap 3 the sprite top sits 2 px
                // below the frame top.
                rowY = rowY + 5;

                // Sheet cell i holds hero i; the constructor splits the sheet into nine cells, one
                // per grid cell.
                canvas.drawImageClipped(graphics, offsetX + column * (frameWidth + gap) + (frameWidth - sheetCellWidth) / 2, rowY + index * (frameHeight + gap), characterSheet, i * sheetCellWidth, 0, sheetCellWidth, sheetCellHeight);

                // Cell 8 never gets a lock, and the check on i comes first so unlocked is read
                // only for heroes 0 to 7.
                if (i < 8 && !canvas.saveData.unlocked[i]) {
                    graphics.drawImage(lockIcon, offsetX + column * (frameWidth + gap) + 3 * lockIcon.getWidth() / 2, rowY + gap + index * (frameHeight + gap) + lockIcon.getHeight() / 2 , 0);
                }

                i++;
            }
        }

        // Soft keys are drawn only in state 16; with pointer input the left key is left empty.
        if (GameCanvas.screenState == 16) {
            if (canvas.hasPointerEvents) {
                canvas.drawSoftKeys(graphics, null, "Back");
            }
            else {
                canvas.drawSoftKeys(graphics, "Select", "Back");
            }
        }
    }

    /**
     * Draws the selected hero's frame, level bars and sprite above the message box text set by
     * refreshMenu for state 17; short screens pin the frame at y 10.
     */
    final void renderCharacter(Graphics graphics) {
        if (screenHeight <= 115) {
            rowY = 10;
        }
        else {
            rowY = topY;
        }

        // bg
        graphics.setColor(228, 163, 67);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // frame of the selected character
        canvas.drawImageClipped(graphics, (screenWidth - frameWidth) / 2, rowY, pointFrame, 0, 0, pointFrame.getWidth(), pointFrame.getHeight());

        graphics.setColor(255, 0, 0);
        for (index = 0; index < canvas.saveData.levels[selected]; index++) {
            graphics.fillRect(((screenWidth - frameWidth) / 2) + 1 + (index << 3), rowY + 24, 6, 3);
        }

        // Raised 5 px and then centred in the frame, e.g. frameHeight 30 and a 20-px cell give
        // rowY - 5 + (30 - 20) / 2, back at the frame's top row.
        rowY = rowY - 5;

        canvas.drawImageClipped(graphics, (screenWidth - frameWidth) / 2 + (frameWidth - sheetCellWidth) / 2, rowY + (frameHeight - sheetCellHeight) / 2, characterSheet, selected * sheetCellWidth, 0, sheetCellWidth, sheetCellHeight);
        
        canvas.messageBox.paint(graphics);
        // Level 3 is the top, so the Update key is hidden there.
        if (canvas.saveData.levels[selected] < 3) {
            canvas.drawSoftKeys(graphics, "Update", "Back");
        }
        else {
            canvas.drawSoftKeys(graphics, null, "Back");
        }
    }

    /**
     * Spends points and reports whether the action went through; GameCanvas.previousScreenState
     * picks it, 16 for unlocking the hero and 17 for upgrading it, and any other state spends
     * nothing.
     */
    final boolean purchase(int character) {
        boolean success = false;

        switch (GameCanvas.previousScreenState) {

        case 16: 
            {
                // buying a character
                int cost = CharacterSprite.unlockPrices[character] * 10;

                if (points >= cost) {
                    
                    // take the cost from the scores in order
                    for (index = 0; index < 8; index++) {
                        // Scores are taken hero by hero from index 0 until the cost is met, e.g.
                        // cost 300 with scores 120 and 500 leaves 0 and 320.
                        if (canvas.saveData.scores[index] >= cost) {
                            canvas.saveData.scores[index] = canvas.saveData.scores[index] - cost;
                            break;
                        }
                        else {
                            cost = cost - canvas.saveData.scores[index];
                            canvas.saveData.scores[index] = 0;
                        }
                    }

                    canvas.saveData.coins -= CharacterSprite.unlockPrices[character];

                    canvas.saveData.unlockedCount++;
                    canvas.saveData.unlocked[character] = true;
                    canvas.saveData.levels[selected] = 0;
                    points = 0;
                    // points is rebuilt from the unlocked heroes' remaining scores, now including
                    // the new hero.
                    for (index = 0; index < 8; index++) {
                        if (canvas.saveData.unlocked[index]) {
                            points = points + canvas.saveData.scores[index];
                        }
                    }
                    // storeUnits converts again only when nothing is currently stashed.
                    storeUnits();

                    success = true;
                }

                break;
            }
        
        case 17: 
            {
                // upgrading a character
                int cost = CharacterSprite.upgradeCosts[canvas.saveData.levels[character]];
                if (upgradePoints >= cost) {
                    canvas.saveData.levels[character] = canvas.saveData.levels[character] + 1;
                    upgradePoints = upgradePoints - cost;
                    
                    // take the cost from the stashed units, last first
                    for (index = 7; index >= 0; index--) {
                        if (stashedUnits[index] >= cost) {
                            stashedUnits[index] = stashedUnits[index] - cost;
                            break;
                        }
                        else {
                            cost = cost - stashedUnits[index];
                            stashedUnits[index] = 0;
                        }
                    }

                    success = true;
                }

                break;
            }
        default:
        }

        // Runs whether or not the purchase went through; refreshMenu follows so the menu is
        // rebuilt for the screen this switches to and the new totals.
        GameCanvas.setScreen(GameCanvas.previousScreenState);

        refreshMenu();

        return success;
    }

    /**
     * Loads the menu images; sizes come from the point frame and from the character sheet split
     * into nine equal cells. A failed load skips the rest of the block, including the size reads.
     */
    UpgradeMenu(GameCanvas gameCanvas) {

        canvas = gameCanvas;

        screenWidth = canvas.screenWidth;
        screenHeight = canvas.screenHeight;

        try {
            selectBig = Image.createImage("/selectBig.png");
            playIcon = Image.createImage("/play.png");
            settingIcon = Image.createImage("/setting.png");
            exitIcon = Image.createImage("/exit.png");
            characterSheet = Image.createImage("/up_grade-characters.png");
            pointFrame = Image.createImage("/point_frame.png");
            barMax = 100;
            // Matches the 15-px item boxes used by the list layout in refreshMenu.
            rowHeight = 15;
            frameHeight = pointFrame.getHeight();
            frameWidth = pointFrame.getWidth();
            sheetCellWidth = characterSheet.getWidth() / 9;
            sheetCellHeight = characterSheet.getHeight();
            lockIcon = Image.createImage("/Lock.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        stashed = false;

    }

    /**
     * Drops the menu's images when the MIDlet is destroyed.
     */
    final void release() {
        playIcon = null;
        pointFrame = null;
        characterSheet = null;
        settingIcon = null;
        exitIcon = null;
        selectBig = null;
        aboutImage = null;
        lockIcon = null;
    }

    /**
     * Rebuilds items, texts and layout for GameCanvas.screenState, so the screen state must be set
     * before calling; the render methods and scroll read what it leaves.
     */
    final void refreshMenu() {
        lastIndex = -1;
        offsetX = 0;
        rowY = 0;
        topY = 20;

        switch (GameCanvas.screenState) {

        case 3:
            {
                // State 3 sets a three-entry range without adding labels.
                lastIndex = 2;
                visibleCount = 2;
                blinkCounter = 0;
                break;
            }

        case 4: 
            {
                String s;

                // Previous state 16 means the prompt is for unlocking, priced in points; otherwise
                // it is for upgrading, priced in upgrade units.
                if (GameCanvas.previousScreenState == 16) {
                    if (points >= CharacterSprite.unlockPrices[selected] * 10) {
                        s = "You have " + points + " points and you need " + CharacterSprite.unlockPrices[selected] * 10 + " points to purchase this character. Would you like to continue? ";
                        confirmed = true;
                    }
                    else {
                        s = "You have " + points + " points and you need " + CharacterSprite.unlockPrices[selected] * 10 + " points to purchase this character. Please play the game to collect more points. ";
                        confirmed = false;
                    }

                }
                else {
                    if (upgradePoints >= CharacterSprite.upgradeCosts[canvas.saveData.levels[selected]]) {
                        s = "You have " + upgradePoints + " upgrade points and you need " + CharacterSprite.upgradeCosts[canvas.saveData.levels[selected]] + " upgrade points for this upgrade. Would you like to continue? ";
                        confirmed = true;
                    }
                    else {
                        s = "You have " + upgradePoints + " upgrade points and you need " + CharacterSprite.upgradeCosts[canvas.saveData.levels[selected]] + " upgrade points for this upgrade. Please play the game to collect more upgrade points. ";
                        confirmed = false;
                    }

                }

                canvas.messageBox.setText(s);

                break;
            }
        case 13: 
            {
                addItem("Jungle Mania");
                addItem("Woods");
                addItem("Fort");
                offsetX = 0;
                break;
            }
        case 14: 
            {
                addItem("Play");
                addItem("Level");
                addItem("Upgrade");
                visibleCount = 2;

                title = "Game Over";
                points = 0;

                // 9 means every hero is unlocked
                nextLockedHero = 9;
                // points sums the unlocked heroes' scores, and nextLockedHero becomes the lowest
                // locked index.
                for (index = 0; index < 8; index++) {
                    if (canvas.saveData.unlocked[index]) {
                        points = points + canvas.saveData.scores[index];
                    }
                    if (!canvas.saveData.unlocked[index] && nextLockedHero == 9) {
                        nextLockedHero = index;
                    }
                }

                subtitle = "Points : " + points;

                // 181 px span 650, 1700 or 3000 points by level, and render caps the bar at 100
                // px, so on level 0 it fills at 360 points (360 * 181 / 650 = 100).
                if (canvas.playScreen.levelIndex == 0) {
                    barFill = points * 181 / 650;
                }
                else if (canvas.playScreen.levelIndex == 1) {
                    barFill = points * 181 / 1700;
                }
                else {
                    barFill = points * 181 / 3000;
                }

                break;
            }
        case 15: 
            {
                // The label offers the opposite of the current sound setting.
                if (canvas.soundEnabled) {
                    addItem("Sound Off");
                }
                else {
                    addItem("Sound On");
                }
                addItem("Help");
                addItem("About Us");
                break;
            }
        case 16: 
            {
                visibleCount = 8;
                // Nine grid cells, indices 0 to 8.
                lastIndex = 8;
                title = "Upgrade Points = " + upgradePoints;
                break;
            }
        case 17: 
            {
                BitmapFont.textWidth(items[selected], canvas.fontHeight);
                // The hero's description and the cost or fully-upgraded note are joined into one
                // message box text.
                title = HelpText.characterDescriptions[selected];

                // Levels stop at 3; cell 8 gets its own fully-upgraded wording.
                if (canvas.saveData.levels[selected] < 3) {
                    subtitle = "\rYou need " + CharacterSprite.upgradeCosts[canvas.saveData.levels[selected]] + " upgrade points for the upgrade. ";
                }
                else if (selected == 8) {
                    subtitle = "\rYou have fully upgraded the player life. ";
                }
                else {
                    subtitle = "\rYou have fully upgraded the player. ";
                }
                title = title + subtitle;
                canvas.messageBox.setText(title);
            }

        default:
        }

        // Only the list screens 13 and 15 go on to the list layout; grid screens 4, 16 and 17 get
        // fixed spacing, and other states keep the reset values.
        if (GameCanvas.screenState != 15 && GameCanvas.screenState != 13) {
            // grid layout
            if (GameCanvas.screenState == 16 || GameCanvas.screenState == 17 || GameCanvas.screenState == 4) {
                offsetX = 25;
                gap = 3;
                // Centres three rows of frames with four gaps and a 14-px margin, e.g. height 160,
                // frameHeight 30, gap 3 gives (160 - 116) / 2 = 22.
                topY = (screenHeight - (2 * 7 + 3 * frameHeight + 4 * gap)) / 2;
            }
            return;
        }

        // calculate items shown per screen
        visibleCount = (screenHeight - topY - 2 * 7 - canvas.topOffset) / rowHeight;

        // visibleCount is an index span, so visibleCount + 1 items show; e.g. height 160, topY 20,
        // topOffset 0 gives 126 / 15 = 8, capped to 2 for three items.
        if (visibleCount > lastIndex) {
            visibleCount = lastIndex;
        }
        // spread the spare height as gaps between items
        if ((visibleCount + 1) * rowHeight < screenHeight - topY - 2 * 7 - canvas.topOffset) {
            // Continuing the example, three rows take 45 of 126 px, leaving 81 split over 4 gaps,
            // so gap is 20.
            gap = screenHeight - topY - 2 * 7 - (visibleCount + 1) * rowHeight - canvas.topOffset;
            gap = gap / (visibleCount + 2);
        }
        // Pushes the list down a pixel at a time until the gap drops below 10; in the example topY
        // reaches 62 and gap (160 - 62 - 14 - 45) / 4 = 9.
        while (gap >= 10 && topY >= 20) {
            topY = topY + 1;
            gap = screenHeight - topY - 2 * 7 - (visibleCount + 1) * rowHeight - canvas.topOffset;
            gap = gap / (visibleCount + 2);
        }
        // Re-centres the block vertically: 3 * (9 + 15) + 9 = 81, so topY = (160 - 14 - 81) / 2 =
        // 32.
        if ((visibleCount + 1) * (gap + rowHeight) + gap < screenHeight - 2 * 7) {
            topY = screenHeight - 2 * 7 - ((visibleCount + 1) * (gap + rowHeight) + gap + canvas.topOffset);
            topY = (topY - canvas.topOffset) / 2;
        }

        // If the block still overflows, the gap shrinks by one per pass, and once it is 10 or less
        // each pass also drops a visible row until it fits.
        while ((screenHeight - topY - ((visibleCount + 1) * (rowHeight + gap) + gap + 2 * 7) - canvas.topOffset) < 0) {
            gap = gap - 1;
            if (gap <= 10) {
                visibleCount = visibleCount - 1;
            }
        }

        // The window starts at the top, covering indices 0 to visibleCount.
        firstVisible = 0;
        windowEnd = visibleCount;
    }

    /**
     * Keeps the selected index inside firstVisible to windowEnd after a move; scrollUp says which
     * way the selection went, and a wrap to the first or last item jumps the window to that end.
     */
    final void scroll(boolean scrollUp) {
        // all items fit, no scrolling
        if (visibleCount == lastIndex) {
            firstVisible = 0;
            windowEnd = visibleCount;
            return;
        }
        // scroll up
        if (scrollUp) {
            if (selected < firstVisible) {
                firstVisible = selected;
                windowEnd = firstVisible + visibleCount;
            }
            else if (selected == lastIndex) {
                windowEnd = selected;
                firstVisible = windowEnd - visibleCount;
            }
        }
        else {
            // e.g. visibleCount 3 with window 0 to 3 and selection moved to 4 gives window 1 to 4.
            if (selected > windowEnd) {
                windowEnd = selected;
                firstVisible = windowEnd - visibleCount;
            }
            else if (selected == 0) {
                firstVisible = selected;
                windowEnd = firstVisible + visibleCount;
            }
        }
    }
}
