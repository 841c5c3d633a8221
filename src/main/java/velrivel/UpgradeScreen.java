/*
 * Drives several menu screens chosen by GameCanvas.screen: a three-button round-end menu, level
 * and settings lists, a 3×3 hero grid, a hero detail page and a purchase question. refreshMenu
 * rebuilds items, texts and layout for the current screen, and it runs after most screen changes
 * so that the paint methods and onKey see a matching maxIndex, title and positions. onKey moves
 * selectedIndex or switches screens. purchase spends either stars from
 * game.soundManager.levelStars or upgrade points. convertPointsToUpgrades turns stars into upgrade
 * points and revertUpgrades gives them back, with upgradesApplied keeping the two calls paired.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen {
	Image playImage;
	Image characterFrame;
	Image pointFrame;
	Image characterSheet;
	Image levelFrame;
	Image level1Image;
	Image level3Image;
	Image level2Image;
	Image settingImage;
	Image exitImage;
	Image selectBigImage;
	Image selectImage;
	Image upgradeSelectImage;
	Image unselectImage;
	private Image upgradeImage;
	private Image levelUpgradeImage;
	private Image upgradeLineImage;
	Image spareImage;
	Image lock0Image;
	private Image lock1Image;
	GameCanvas game;
	/**
	 * Selected item on whichever screen is current; onKey often sets it just before or after a
	 * screen change.
	 */
	public int selectedIndex;
	int drawX;
	int charWidth;
	int charHeight;
	int cellWidth;
	int cellHeight;
	int screenWidth;
	int screenHeight;
	int levelFrameWidth;
	int levelFrameHeight;
	int level1Width;
	int level1Height;
	/**
	 * Upgrade points available to spend; convertPointsToUpgrades sums them and upgrade purchases
	 * lower them.
	 */
	private int upgradePoints;
	int unusedCount;
	int unusedLimit;
	int loopIndex;
	private int columnIndex;
	int drawY;
	int scrollOffset;
	private int scrollTop;
	private int maxIndex;
	int visibleRows;
	int gap;
	int unselectWidth;
	int unselectHeight;
	int topY;
	int lastMode;
	/**
	 * Star total of unlocked heroes, recomputed by refreshMenu for screen 14 and after a hero
	 * purchase.
	 */
	private int points;
	private int progressWidth;
	private int firstLocked;
	/**
	 * Upgrade points converted from each hero's stars and not yet spent; purchase draws them down
	 * from hero 7 backwards, and revertUpgrades refunds what remains.
	 */
	private int[] pendingUpgrades = new int[8];
	boolean highlightActive;
	boolean unusedFlag;
	boolean canAfford;
	/**
	 * True between convertPointsToUpgrades and revertUpgrades, so neither one runs twice in a row
	 * and stars are never converted or refunded twice.
	 */
	private boolean upgradesApplied;
	/**
	 * Labels of the current list, filled from index 0 by addMenuItem; maxIndex is the last filled
	 * slot.
	 */
	String[] menuItems = new String[30];
	private String title;
	private String message;

	/**
	 * Pre-increments maxIndex, so after refreshMenu resets it to -1 the first item lands at 0 and
	 * maxIndex ends as the last valid selection.
	 */
	private void addMenuItem(String item) {
		this.maxIndex++;
		this.menuItems[this.maxIndex] = item;
	}

	// Turns each hero's stars into upgrade points, keeping only the remainder as stars.
	final void convertPointsToUpgrades() {
		// Example: 25 stars with a divisor of 10 at the hero's current upgrade level give 2
		// upgrade points and leave 5 stars. The divisor is picked by the hero's scores entry, so a
		// higher upgrade level changes the rate.
		if (!this.upgradesApplied) {
			this.upgradePoints = 0;
			this.loopIndex = 0;

			while (this.loopIndex < 8) {
				this.upgradePoints += this.game.soundManager.levelStars[this.loopIndex] / Hero.delayTable[this.loopIndex][this.game.soundManager.scores[this.loopIndex]];
				this.pendingUpgrades[this.loopIndex] = this.game.soundManager.levelStars[this.loopIndex] / Hero.delayTable[this.loopIndex][this.game.soundManager.scores[this.loopIndex]];
				this.game.soundManager.levelStars[this.loopIndex] = this.game.soundManager.levelStars[this.loopIndex] % Hero.delayTable[this.loopIndex][this.game.soundManager.scores[this.loopIndex]];
				this.loopIndex++;
			}

			this.upgradesApplied = true;
		}
	}

	// Gives back the stars of any upgrade points that were not spent.
	final void revertUpgrades() {
		// Multiplies each hero's remaining pending points by its current divisor: 2 pending points
		// at 10 return 20 stars. Points already spent in purchase were removed from
		// pendingUpgrades, so they are not refunded.
		if (this.upgradesApplied) {
			this.loopIndex = 0;

			while (this.loopIndex < 8) {
				this.game.soundManager.levelStars[this.loopIndex] += this.pendingUpgrades[this.loopIndex] * Hero.delayTable[this.loopIndex][this.game.soundManager.scores[this.loopIndex]];
				this.loopIndex++;
			}

			this.upgradesApplied = false;
		}
	}

	/**
	 * Draws the title, a progress bar, then either the next locked hero or the points total, then
	 * up to three buttons and the soft keys.
	 */
	final void paintMenu(Graphics g) {
		this.game.drawBackground(g);
		BitmapFont.drawText(g, this.title, (this.screenWidth - BitmapFont.textWidth(this.title, this.game.fontSize)) / 2, this.topY + this.game.offsetY, 0, this.game.fontSize, 3);
		this.drawY = 70;
		this.drawX = (this.screenWidth - this.levelUpgradeImage.getWidth()) / 2;
		g.drawImage(this.levelUpgradeImage, this.drawX, this.drawY + this.game.offsetY, Graphics.TOP | Graphics.LEFT);
		this.drawY = 73;
		this.drawX = (this.screenWidth - this.levelUpgradeImage.getWidth()) / 2 + 3;

		// The bar is one upgrade_line image per pixel of progressWidth, capped at 181 to match the
		// scale refreshMenu uses; a 90-pixel progress draws 90 copies.
		for (this.loopIndex = 0; this.loopIndex < (this.progressWidth <= 181 ? this.progressWidth : 181); ++this.loopIndex) {
			g.drawImage(this.upgradeLineImage, this.drawX + this.loopIndex, this.drawY + this.game.offsetY, Graphics.TOP | Graphics.LEFT);
		}

		// firstLocked is 9 when every hero from 0 to 7 is unlocked; otherwise that hero's frame is
		// cut from the sheet and shown as the next one to earn.
		if (this.firstLocked != 9) {
			this.game.drawClipped(g, (this.screenWidth - this.pointFrame.getWidth()) / 2, (this.screenHeight - this.pointFrame.getHeight()) / 2, this.pointFrame, 0, 0, this.pointFrame.getWidth(), 45);
			this.game.drawClipped(g, (this.screenWidth - this.charWidth) / 2, (this.screenHeight - this.charHeight) / 2, this.characterSheet, this.charWidth * this.firstLocked, 0, this.charWidth, this.charHeight);
			BitmapFont.drawText(g, "Next Hero", (this.screenWidth - BitmapFont.textWidth("Next Hero", this.game.fontSize)) / 2, 110 + this.game.offsetY, 0, this.game.fontSize, 3);
		} else {
			BitmapFont.drawText(g, this.message, (this.screenWidth - BitmapFont.textWidth(this.message, this.game.fontSize)) / 2, 110 + this.game.offsetY, 0, this.game.fontSize, 3);
		}

		// Item 0 sits centred at y 200, and items 1 and 2 share the row at y 240, shifted 50
		// pixels left and right; any later item would reuse the last position.
		for (this.loopIndex = 0; this.loopIndex <= this.maxIndex; ++this.loopIndex) {
			if (this.loopIndex == 0) {
				this.drawY = 200 + this.game.offsetY;
				this.drawX = 0;
			} else if (this.loopIndex == 1) {
				this.drawY = 240 + this.game.offsetY;
				this.drawX = -50;
			} else if (this.loopIndex == 2) {
				this.drawY = 240 + this.game.offsetY;
				this.drawX = 50;
			}

			// On touch devices the highlight shows only while highlightActive is set; with keys
			// the selected button is always highlighted.
			if (this.game.hasPointer) {
				if (this.highlightActive) {
					if (this.selectedIndex == this.loopIndex) {
						g.drawImage(this.upgradeSelectImage, (this.screenWidth - this.upgradeSelectImage.getWidth()) / 2 + this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(this.upgradeImage, (this.screenWidth - this.upgradeSelectImage.getWidth()) / 2 + this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					g.drawImage(this.upgradeImage, (this.screenWidth - this.upgradeSelectImage.getWidth()) / 2 + this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
				}
			} else if (this.selectedIndex == this.loopIndex) {
				g.drawImage(this.upgradeSelectImage, (this.screenWidth - this.upgradeSelectImage.getWidth()) / 2 + this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.upgradeImage, (this.screenWidth - this.upgradeSelectImage.getWidth()) / 2 + this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
			}

			// Text is centred on its button, shifted by the same drawX offset.
			BitmapFont.drawText(g, this.menuItems[this.loopIndex], this.drawX + (this.screenWidth - BitmapFont.textWidth(this.menuItems[this.loopIndex], this.game.fontSize)) / 2, this.drawY + (this.upgradeSelectImage.getHeight() - this.game.fontSize) / 2, 0, this.game.fontSize, 3);
		}

		if (this.game.hasPointer) {
			this.game.drawSoftKeys(g, null, "Menu");
		} else {
			this.game.drawSoftKeys(g, "Select", "Menu");
		}

	}

	final void paintUpgrades(Graphics g) {
		// heroIndex counts the nine cells row by row, so the cell at (row, column) shows hero
		// row*3+column.
		int heroIndex = 0;
		this.game.drawBackground(g);
		BitmapFont.drawText(g, "Upgrade", (this.screenWidth - BitmapFont.textWidth("Upgrade", this.game.fontSize)) / 2, this.game.fontSize + this.game.offsetY, 0, this.game.fontSize, 3);
		BitmapFont.drawText(g, this.title, (this.screenWidth - BitmapFont.textWidth(this.title, this.game.fontSize)) / 2, this.topY - 5, 0, this.game.fontSize, 3);

		// A cell's origin is drawX plus column*(cellWidth+gap) across, and topY+5+gap plus
		// row*(cellHeight+gap) down; with drawX 42, gap 10 and cells 60 wide, column 2 starts at x
		// 182.
		for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
			for (this.columnIndex = 0; this.columnIndex < 3; ++this.columnIndex) {
				this.drawY = this.topY + 5;
				g.drawImage(this.pointFrame, this.drawX + (this.cellWidth + this.gap) * this.columnIndex, this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex, Graphics.TOP | Graphics.LEFT);
				if (this.game.hasPointer) {
					if (this.highlightActive && this.selectedIndex == heroIndex) {
						// Grey marks a locked hero and green a selectable one; cell 8 is never
						// treated as locked here.
						if (this.selectedIndex != 8 && !this.game.soundManager.unlockedLevels[heroIndex]) {
							g.setColor(101, 112, 124);
						} else {
							g.setColor(0, 255, 12);
						}

						g.drawRect(this.drawX + (this.cellWidth + this.gap) * this.columnIndex, this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex, this.cellWidth, this.cellHeight);
						// The second rectangle, one pixel larger on each side, makes the border
						// two pixels thick.
						g.drawRect(this.drawX + (this.cellWidth + this.gap) * this.columnIndex - 1, this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex - 1, this.cellWidth + 2, this.cellHeight + 2);
					}
				} else if (this.selectedIndex == heroIndex) {
					if (this.selectedIndex != 8 && !this.game.soundManager.unlockedLevels[heroIndex]) {
						g.setColor(101, 112, 124);
					} else {
						g.setColor(0, 255, 12);
					}

					g.drawRect(this.drawX + (this.cellWidth + this.gap) * this.columnIndex, this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex, this.cellWidth, this.cellHeight);
					g.drawRect(this.drawX + (this.cellWidth + this.gap) * this.columnIndex - 1, this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex - 1, this.cellWidth + 2, this.cellHeight + 2);
				}

				g.setColor(255, 0, 0);
				// One red 11×5 bar per upgrade level from scores, 14 pixels apart, near the bottom
				// of the cell.
				for (int bar = 0; bar < this.game.soundManager.scores[heroIndex]; ++bar) {
					g.fillRect(this.drawX + (this.cellWidth + this.gap) * this.columnIndex + 3 + bar * 14, this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex + 46, 11, 5);
				}

				// The character is drawn 5 pixels lower than its frame.
				this.drawY += 5;
				this.game.drawClipped(g,
						this.drawX + (this.cellWidth + this.gap) * this.columnIndex + (this.cellWidth - this.charWidth) / 2,
						this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex,
						this.characterSheet, heroIndex * this.charWidth, 0, this.charWidth, this.charHeight);

				// Only heroes 0 to 7 can get a lock icon, because the unlocked flags are checked
				// just for those.
				if (heroIndex < 8 && !this.game.soundManager.unlockedLevels[heroIndex]) {
					g.drawImage(this.lock1Image,
							this.drawX + (this.cellWidth + this.gap) * this.columnIndex + (this.cellWidth + this.lock1Image.getWidth()) / 2,
							this.drawY + this.gap + (this.cellHeight + this.gap) * this.loopIndex + this.lock1Image.getHeight(),
							Graphics.TOP | Graphics.LEFT);
				}

				++heroIndex;
			}
		}

		// Soft keys are drawn only while screen 16 is current.
		if (GameCanvas.screen == 16) {
			if (this.game.hasPointer) {
				this.game.drawSoftKeys(g, null, "Back");
			} else {
				this.game.drawSoftKeys(g, "Select", "Back");
			}
		}

	}

	final void paintCharacter(Graphics g) {
		// Shows the selected hero alone: its cell frame, upgrade bars and sheet frame, then the
		// description text that refreshMenu case 17 placed in textScreen.
		this.drawY = this.topY;
		this.game.drawBackground(g);
		g.drawImage(this.characterFrame, (this.game.canvasWidth - this.characterFrame.getWidth()) / 2, (this.game.canvasHeight - this.characterFrame.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		this.game.drawClipped(g, (this.screenWidth - this.cellWidth) / 2, this.drawY, this.pointFrame, 0, 0, this.pointFrame.getWidth(), this.pointFrame.getHeight());
		g.setColor(255, 0, 0);

		for (this.loopIndex = 0; this.loopIndex < this.game.soundManager.scores[this.selectedIndex]; ++this.loopIndex) {
			g.fillRect((this.screenWidth - this.cellWidth) / 2 + 3 + this.loopIndex * 14, this.drawY + 46, 11, 5);
		}

		// Moves the sprite 5 pixels up before centring it inside the cell.
		this.drawY -= 5;
		this.game.drawClipped(g, (this.screenWidth - this.cellWidth) / 2 + (this.cellWidth - this.charWidth) / 2, this.drawY + (this.cellHeight - this.charHeight) / 2, this.characterSheet, this.selectedIndex * this.charWidth, 0, this.charWidth, this.charHeight);
		this.game.textScreen.paint(g);
		if (GameCanvas.screen == 17) {
			// At 3 upgrade levels the hero is full, so the Update key is hidden; onKey uses the
			// same limit.
			if (this.game.soundManager.scores[this.selectedIndex] < 3) {
				this.game.drawSoftKeys(g, "Update", "Back");
			} else {
				this.game.drawSoftKeys(g, null, "Back");
			}
		}

	}

	/**
	 * Dispatches by key code, then by the current screen. -7 mostly steps back to an earlier
	 * screen, -6 and -5 both confirm the selection, -4 and -3 step by one on screens 13, 14 and
	 * 16, and -2 and -1 step by one on lists or by a grid row of 3 on screen 16. Moves wrap
	 * between 0 and maxIndex.
	 */
	final void onKey(int keyCode) {
		switch(keyCode) {
			case -7:
				switch(GameCanvas.screen) {
					case 3:
						if (keyCode == -7) {
							GameCanvas.setScreen(5);
							this.game.textScreen.setText("Do you want to exit? ");
						}
						return;
					case 4:
						GameCanvas.setScreen(GameCanvas.previousScreen);
						this.refreshMenu();
						return;
					case 5:
						this.selectedIndex = 2;
						GameCanvas.setScreen(3);
						this.refreshMenu();
						return;
					case 12:
						this.selectedIndex = 4;
						GameCanvas.setScreen(GameCanvas.previousScreen);
						this.refreshMenu();
						return;
					case 13:
						// After a round where enemyHit is set, stars are converted and screen 14
						// opens with item 1 preselected; otherwise the key returns to screen 3.
						if (!this.game.gameScreen.enemyHit) {
							GameCanvas.setScreen(3);
							this.selectedIndex = 0;
						} else {
							this.convertPointsToUpgrades();
							GameCanvas.setScreen(14);
							this.selectedIndex = 1;
						}

						this.refreshMenu();
						return;
					case 14:
						// Refunds unspent upgrade points as stars and clears enemyHit, so later
						// backing out of screen 13 goes to screen 3.
						this.revertUpgrades();
						this.selectedIndex = 0;
						GameCanvas.setScreen(3);
						this.game.gameScreen.enemyHit = false;
						this.game.menuScreen.refreshMenu();
						return;
					case 15:
						this.selectedIndex = 1;
						GameCanvas.setScreen(3);
						this.refreshMenu();
						return;
					case 16:
						this.selectedIndex = 2;
						GameCanvas.setScreen(14);
						this.refreshMenu();
						return;
					case 17:
						GameCanvas.setScreen(16);
						this.refreshMenu();
						return;
					case 18:
					default:
						return;
				}
			case -6:
			case -5:
				switch(GameCanvas.screen) {
					case 3:
						switch(this.selectedIndex) {
							case 0:
								GameCanvas.setScreen(13);
								this.refreshMenu();
								this.selectedIndex = 0;
								return;
							case 1:
								GameCanvas.setScreen(15);
								this.refreshMenu();
								this.selectedIndex = 0;
								return;
							case 2:
								GameCanvas.setScreen(5);
								return;
							default:
								return;
						}
					case 4:
						// canAfford was set by refreshMenu when the question was built, so
						// confirming only buys what the text offered.
						if (this.canAfford) {
							this.purchase(this.selectedIndex);
						}

						return;
					case 12:
						GameCanvas.setScreen(11);
						return;
					case 13:
						this.game.stopMusic();
						// Music stops either way, but the level loads only if its
						// unlockedCharacters flag is set.
						if (this.game.soundManager.unlockedCharacters[this.selectedIndex]) {
							this.game.gameScreen.loadLevel(this.selectedIndex);
						}
						return;
					case 14:
						// Play and Level call revertUpgrades, so leaving this menu refunds unspent
						// upgrade points; Upgrade leaves them converted for the purchase to spend.
						switch(this.selectedIndex) {
							case 0:
								this.game.stopMusic();
								this.revertUpgrades();
								this.game.gameScreen.loadLevel(this.game.gameScreen.levelIndex);
								return;
							case 1:
								GameCanvas.setScreen(13);
								this.revertUpgrades();
								this.selectedIndex = this.game.gameScreen.levelIndex;
								this.refreshMenu();
								return;
							case 2:
								GameCanvas.setScreen(16);
								this.selectedIndex = 0;
								this.refreshMenu();
								return;
							default:
								return;
						}
					case 15:
						switch(this.selectedIndex) {
							case 0:
								// Toggles game.active and rebuilds the list so the first label
								// switches between Sound Off and Sound On; music is stopped only
								// when turning off.
								if (this.game.active) {
									this.game.stopMusic();
									this.game.active = false;
								} else if (!this.game.active) {
									this.game.active = true;
								}
								this.refreshMenu();
								return;
							case 1:
								GameCanvas.setScreen(6);
								// Touch devices get the second help text and key devices the
								// first.
								if (this.game.hasPointer) {
									this.game.textScreen.setText(GameTexts.helpTexts[1]);
								} else {
									this.game.textScreen.setText(GameTexts.helpTexts[0]);
								}
								return;
							case 2:
								GameCanvas.setScreen(8);
								return;
							case 3:
								this.selectedIndex = 0;
								return;
							default:
								return;
						}
					case 16:
						// Hero 8 and any unlocked hero from 0 to 7 open the detail screen; a
						// locked hero only refreshes and stays on the grid.
						if (this.selectedIndex != 8 && (this.selectedIndex >= 8 || !this.game.soundManager.unlockedLevels[this.selectedIndex])) {
							this.refreshMenu();
							return;
						}
						GameCanvas.setScreen(17);
						this.refreshMenu();
						return;
					case 17:
						// Upgrades stop at level 3; below that, screen 4 is built with the next
						// cost.
						if (this.game.soundManager.scores[this.selectedIndex] < 3) {
							GameCanvas.setScreen(4);
							this.refreshMenu();
						}
						return;
					case 18:
						GameCanvas.setScreen(9);
						this.game.gameScreen.scoreText = new StringBuffer().append("Points:- ").append(this.game.gameScreen.score).toString();
						this.game.gameScreen.levelUnlocked[0] = false;
						this.game.gameScreen.levelUnlocked[1] = false;
						return;
					default:
						return;
				}
			case -4:
				switch(GameCanvas.screen) {
					case 13:
					case 14:
					case 16:
						// Steps to the next item, wrapping from maxIndex to 0, then falls into
						// default to return.
						if (this.selectedIndex < this.maxIndex) {
							++this.selectedIndex;
						} else {
							this.selectedIndex = 0;
						}
					default:
						return;
				}
			case -3:
				switch(GameCanvas.screen) {
					case 13:
					case 14:
					case 16:
						if (this.selectedIndex <= 0) {
							this.selectedIndex = this.maxIndex;
						} else {
							--this.selectedIndex;
						}
					default:
						return;
				}
			case -2:
				switch(GameCanvas.screen) {
					case 3:
					case 12:
					case 14:
					case 15:
						if (this.selectedIndex < this.maxIndex) {
							++this.selectedIndex;
						} else {
							this.selectedIndex = 0;
						}

						this.updateScroll(false);
						return;
					case 16:
						// Moves one grid row down; with maxIndex 8, index 7 becomes 10 and wraps
						// to 10-9 = 1.
						this.selectedIndex += 3;
						if (this.selectedIndex > this.maxIndex) {
							this.selectedIndex -= this.maxIndex + 1;
						}
						return;
					default:
						return;
				}
			case -1:
				switch(GameCanvas.screen) {
					case 3:
					case 12:
					case 14:
					case 15:
						if (this.selectedIndex > 0) {
							--this.selectedIndex;
						} else {
							this.selectedIndex = this.maxIndex;
						}

						this.updateScroll(true);
						return;
					case 16:
						// Moves one grid row up; index 1 becomes -2 and wraps to -2+9 = 7.
						this.selectedIndex -= 3;
						if (this.selectedIndex < 0) {
							this.selectedIndex += this.maxIndex + 1;
						}
					default:
						return;
				}
			default:
				return;
		}
	}

	/**
	 * Spends according to the screen that opened the question: from 16 it buys a hero with stars,
	 * from 17 it raises an upgrade level with upgrade points. Either way it returns to that screen
	 * and rebuilds it, and the result tells whether anything was bought.
	 */
	private boolean purchase(int heroIndex) {
		boolean purchased = false;
		switch(GameCanvas.previousScreen) {
			case 16: {
				// A hero's price is ten stars per jumpOffsets unit, compared with points, the star
				// total of unlocked heroes.
				int cost = Hero.jumpOffsets[heroIndex] * 10;
				if (this.points >= cost) {
					this.loopIndex = 0;

					// Takes stars from hero 0 upwards until the cost is met: a cost of 50 against
					// 30 and 40 stars leaves 0 and 20.
					while (this.loopIndex < 8) {
						if (this.game.soundManager.levelStars[this.loopIndex] >= cost) {
							this.game.soundManager.levelStars[this.loopIndex] -= cost;
							break;
						}

						cost -= this.game.soundManager.levelStars[this.loopIndex];
						this.game.soundManager.levelStars[this.loopIndex] = 0;
						++this.loopIndex;
					}

					// Coins drop by the unscaled price, currentLevel counts up and the hero is
					// flagged unlocked.
					this.game.soundManager.coins -= Hero.jumpOffsets[heroIndex];
					++this.game.soundManager.currentLevel;
					this.game.soundManager.unlockedLevels[heroIndex] = true;
					this.game.soundManager.scores[this.selectedIndex] = 0;
					// Recounts points now that stars were spent and one more hero counts;
					// convertPointsToUpgrades does nothing if the stars are already converted.
					this.points = 0;
					this.loopIndex = 0;

					while (this.loopIndex < 8) {
						if (this.game.soundManager.unlockedLevels[this.loopIndex]) {
							this.points += this.game.soundManager.levelStars[this.loopIndex];
						}
						++this.loopIndex;
					}

					this.convertPointsToUpgrades();
					purchased = true;
				}
				break;
			}
			case 17: {
				// The upgrade price comes from cycleSteps at the hero's current level, so each
				// level has its own cost.
				int cost = Hero.cycleSteps[this.game.soundManager.scores[heroIndex]];
				if (this.upgradePoints >= cost) {
					this.game.soundManager.scores[heroIndex]++;
					this.upgradePoints -= cost;

					// Spends pending points from hero 7 downwards: a cost of 3 with 1 pending at
					// hero 6 and 2 at hero 7 empties both. This keeps revertUpgrades from
					// refunding what was spent.
					for (this.loopIndex = 7; this.loopIndex >= 0; --this.loopIndex) {
						if (this.pendingUpgrades[this.loopIndex] >= cost) {
							this.pendingUpgrades[this.loopIndex] -= cost;
							break;
						}

						cost -= this.pendingUpgrades[this.loopIndex];
						this.pendingUpgrades[this.loopIndex] = 0;
					}

					purchased = true;
				}
				break;
			}
			default:
				break;
		}

		// Runs whether or not anything was bought, so a failed purchase just returns to the
		// previous screen.
		GameCanvas.setScreen(GameCanvas.previousScreen);
		this.refreshMenu();
		return purchased;
	}

	UpgradeScreen(GameCanvas canvas) {
		// All images load in one try block, so an IOException leaves the failing image and every
		// later one null, and only prints the trace.
		this.game = canvas;
		this.screenWidth = this.game.canvasWidth;
		this.screenHeight = this.game.canvasHeight;
		try {
			this.selectBigImage = Image.createImage("/selectBig.png");
			this.upgradeImage = Image.createImage("/upgrade.png");
			this.upgradeSelectImage = Image.createImage("/upgrade_select.png");
			this.selectImage = Image.createImage("/select.png");
			this.playImage = Image.createImage("/play.png");
			this.settingImage = Image.createImage("/setting.png");
			this.exitImage = Image.createImage("/exit.png");
			this.levelFrame = Image.createImage("/level_frame.png");
			this.level1Image = Image.createImage("/level1.png");
			this.level3Image = Image.createImage("/level3.png");
			this.level2Image = Image.createImage("/level2.png");
			this.unselectImage = Image.createImage("/unselect.png");
			this.characterFrame = Image.createImage("/charac-upgrade-frame.png");
			this.characterSheet = Image.createImage("/up_grade-characters.png");
			this.levelUpgradeImage = Image.createImage("/level_upgrade.png");
			this.upgradeLineImage = Image.createImage("/upgrade_line.png");
			this.pointFrame = Image.createImage("/point_frame.png");
			this.unselectWidth = this.unselectImage.getWidth();
			this.unselectHeight = this.unselectImage.getHeight();
			this.levelFrameWidth = this.levelFrame.getWidth();
			this.levelFrameHeight = this.levelFrame.getHeight();
			this.level1Width = this.level1Image.getWidth();
			this.level1Height = this.level1Image.getHeight();
			this.cellHeight = this.pointFrame.getHeight();
			this.cellWidth = this.pointFrame.getWidth();
			// The character sheet holds 9 equal frames side by side, one per grid cell, so each
			// frame is a ninth of its width.
			this.charWidth = this.characterSheet.getWidth() / 9;
			this.charHeight = this.characterSheet.getHeight();
			this.characterFrame.getHeight();
			this.characterFrame.getWidth();
			this.lock0Image = Image.createImage("/Lock0.png");
			this.lock1Image = Image.createImage("/Lock1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.upgradesApplied = false;
	}

	final void refreshMenu() {
		// maxIndex goes to -1 so addMenuItem starts at 0; the origin and topY are reset before
		// each screen sets its own values.
		this.maxIndex = -1;
		this.drawX = 0;
		this.drawY = 0;
		this.topY = 20;
		switch (GameCanvas.screen) {
			case 3:
				// Screen 3 adds no labels here and only sets three selectable items.
				this.maxIndex = 2;
				this.visibleRows = 2;
				this.lastMode = 0;
				break;
			case 4:
				String questionText;
				// The question depends on which screen opened it: from 16 it prices a hero in
				// stars, otherwise an upgrade in upgrade points. canAfford records the outcome for
				// onKey.
				if (GameCanvas.previousScreen == 16) {
					if (points >= Hero.jumpOffsets[this.selectedIndex] * 10) {
						questionText = "You have " + points + " points and you need "
								+ Hero.jumpOffsets[this.selectedIndex] * 10
								+ " points to purchase this character. Would you like to continue? ";
						canAfford = true;
					} else {
						questionText = "You have " + points + " points and you need "
								+ Hero.jumpOffsets[this.selectedIndex] * 10
								+ " points to purchase this character. Please play the game to collect more points. ";
						canAfford = false;
					}
				} else if (this.upgradePoints >= Hero.cycleSteps[this.game.soundManager.scores[this.selectedIndex]]) {
					questionText = "You have " + upgradePoints + " upgrade points and you need "
							+ Hero.cycleSteps[this.game.soundManager.scores[this.selectedIndex]]
							+ " upgrade points for this upgrade. Would you like to continue? ";
					canAfford = true;
				} else {
					questionText = "You have " + upgradePoints + " upgrade points and you need "
							+ Hero.cycleSteps[this.game.soundManager.scores[this.selectedIndex]]
							+ " upgrade points for this upgrade. Please play the game to collect more upgrade points. ";
					canAfford = false;
				}
				this.game.textScreen.setText(questionText);
				break;
			case 13:
				this.addMenuItem("Jungle Mania");
				this.addMenuItem("Woods");
				this.addMenuItem("Fort");
				this.drawX = 0;
				break;
			case 14:
				this.addMenuItem("Play");
				this.addMenuItem("Select Level");
				this.addMenuItem("Upgrade");
				this.visibleRows = 2;
				this.title = "Game Over";
				this.points = 0;
				// 9 stands for no locked hero; the loop records the first locked hero from 0 to 7
				// and sums the stars of unlocked ones.
				this.firstLocked = 9;
				for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
					if (this.game.soundManager.unlockedLevels[this.loopIndex]) {
						this.points += this.game.soundManager.levelStars[this.loopIndex];
					}
					if (!this.game.soundManager.unlockedLevels[this.loopIndex] && this.firstLocked == 9) {
						this.firstLocked = this.loopIndex;
					}
				}
				this.message = "Points : " + this.points;
				// Scales points to the 181-pixel bar against 650, 1700 or 3000, chosen by
				// levelIndex: 325 points on level 0 give 325*181/650 = 90 pixels. The result can
				// exceed 181, which paintMenu caps.
				if (this.game.gameScreen.levelIndex == 0) {
					this.progressWidth = this.points * 181 / 650;
				} else if (this.game.gameScreen.levelIndex == 1) {
					this.progressWidth = this.points * 181 / 1700;
				} else {
					this.progressWidth = this.points * 181 / 3000;
				}
				break;
			case 15:
				if (this.game.active) {
					this.addMenuItem("Sound Off");
				} else {
					this.addMenuItem("Sound On");
				}
				this.addMenuItem("Help");
				this.addMenuItem("About Us");
				break;
			case 16:
				this.visibleRows = 8;
				// Nine grid cells, heroes 0 to 8.
				this.maxIndex = 8;
				this.title = "Upgrade Points = " + this.upgradePoints;
				break;
			case 17:
				BitmapFont.textWidth(this.menuItems[this.selectedIndex], this.game.fontSize);
				this.title = GameTexts.characterDescriptions[this.selectedIndex];
				if (this.game.soundManager.scores[this.selectedIndex] < 3) {
					// Appends either the next upgrade cost or a fully upgraded notice to the hero
					// description, and hands the whole text to textScreen.
					this.message = "\rYou need " + Hero.cycleSteps[this.game.soundManager.scores[this.selectedIndex]] + " upgrade points for the upgrade. ";
				} else {
					this.message = "\rYou have fully upgraded the player. ";
				}
				this.title = this.title + this.message;
				this.game.textScreen.setText(this.title);
		}
		// Lays out a vertical list: visibleRows is how many rows of unselectHeight fit below topY
		// and above a 26-pixel soft key band, capped at maxIndex, and gap spreads the leftover
		// over visibleRows+2 spaces. Example with height 320, offsetY 0, rows 40 high and maxIndex
		// 2: visibleRows 2, gap 38.
		if (GameCanvas.screen == 15) {
			this.visibleRows = (this.screenHeight - this.topY - 26 - this.game.offsetY) / this.unselectHeight;
			if (this.visibleRows > this.maxIndex) {
				this.visibleRows = this.maxIndex;
			}
			if ((this.visibleRows + 1) * this.unselectHeight < this.screenHeight - this.topY - 26 - this.game.offsetY) {
				this.gap = this.screenHeight - this.topY - 26 - (this.visibleRows + 1) * this.unselectHeight - this.game.offsetY;
				this.gap /= this.visibleRows + 2;
			}
			// Pushes topY down while gap is 15 or more; in the example this stops at topY 115 with
			// gap 14. The next step recentres: 3*(14+40)+14 = 176, leaving topY (294-176)/2 = 59.
			while (this.gap >= 15 && this.topY >= 20) {
				++this.topY;
				this.gap = this.screenHeight - this.topY - 26 - (this.visibleRows + 1) * this.unselectHeight - this.game.offsetY;
				this.gap /= this.visibleRows + 2;
			}
			if ((this.visibleRows + 1) * (this.gap + this.unselectHeight) + this.gap < this.screenHeight - 26) {
				this.topY = this.screenHeight - 26 - ((this.visibleRows + 1) * (this.gap + this.unselectHeight) + this.gap + this.game.offsetY);
				this.topY = (this.topY - this.game.offsetY) / 2;
			}
			// Shrinks gap, and once it is 10 or less also the row count, until the list fits above
			// the soft keys; in the example it already fits.
			while (this.screenHeight - this.topY - ((this.visibleRows + 1) * (this.unselectHeight + this.gap) + this.gap + 26) - this.game.offsetY < 0) {
				--this.gap;
				if (this.gap <= 10) {
					--this.visibleRows;
				}
			}
			// The scroll window starts at the top, showing items 0 through visibleRows.
			this.scrollOffset = 0;
			this.scrollTop = this.visibleRows;
		} else if (GameCanvas.screen == 16 || GameCanvas.screen == 17 || GameCanvas.screen == 4) {
			// Grid screens use a fixed x of 42 and 10-pixel gaps, and centre three rows of cells
			// plus four gaps and the soft key band: a height of 320 with 60-pixel cells gives topY
			// (320-246)/2 = 37.
			this.drawX = 42;
			this.gap = 10;
			this.topY = (this.screenHeight - (26 + 3 * this.cellHeight + 4 * this.gap)) / 2;
		}
	}

	/**
	 * Keeps selectedIndex inside the window from scrollOffset to scrollTop after onKey moves it;
	 * direction is true for a move toward index 0.
	 */
	private void updateScroll(boolean direction) {
		// When visibleRows equals maxIndex, every item fits and the window stays fixed.
		if (this.visibleRows == this.maxIndex) {
			this.scrollOffset = 0;
			this.scrollTop = this.visibleRows;
		} else if (direction) {
			// Moving up past the window's start scrolls it to begin at the selection; a wrap to
			// the last item scrolls to the end.
			if (this.selectedIndex < this.scrollOffset) {
				this.scrollOffset = this.selectedIndex;
				this.scrollTop = this.scrollOffset + this.visibleRows;
			} else if (this.selectedIndex == this.maxIndex) {
				this.scrollTop = this.selectedIndex;
				this.scrollOffset = this.scrollTop - this.visibleRows;
			}
		} else if (this.selectedIndex > this.scrollTop) {
			this.scrollTop = this.selectedIndex;
			this.scrollOffset = this.scrollTop - this.visibleRows;
		} else if (this.selectedIndex == 0) {
			this.scrollOffset = this.selectedIndex;
			this.scrollTop = this.scrollOffset + this.visibleRows;
		}
	}
}
