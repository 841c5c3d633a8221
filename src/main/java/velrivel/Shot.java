/*
 * A projectile fired by the player. The constructor chooses the sprite sheet and direction from
 * the player's kind and altFrame, takes its power from the kind's saved level, and sizes itself to
 * one animation frame. Each update advances the frame and moves the shot by its kind's rule, using
 * isFree to test tiles for falling or bouncing. draw renders the current frame shifted by the
 * canvas scroll values. A kind-7 shot also moves the canvas's scrollOffset.
 */
package velrivel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shot {

	int x;
	/**
	 * One row per character kind 0..7, indexed by that kind's level 0..3. The chosen entry becomes
	 * power, e.g. kind 1 at level 2 gives 30.
	 */
	private static int[][] powers = {
			{10, 15, 20, 25},
			{20, 25, 30, 35},
			{30, 35, 40, 45},
			{1, 2, 3, 8},
			{50, 55, 60, 65},
			{60, 65, 70, 75},
			{80, 85, 90, 95},
			{1, 2, 3, 8}
	};
	int y;
	int kind;
	private int tick;
	boolean facingLeft;
	private GameCanvas owner;
	/**
	 * Used only by left-facing kinds 0, 1 and 5 to start the shot half a player frame to the left.
	 */
	private int xOffset;
	private int frameCount;
	private int frameIndex;
	private Image image;
	int width;
	int height;
	/**
	 * Cached right and bottom edges, recomputed at the end of every update.
	 */
	int right;
	int bottom;
	/**
	 * x as it was before the latest update.
	 */
	int prevX;
	int power;

	Shot(GameCanvas owner, int startX, int startY, boolean rightward) {
		this.owner = owner;
		frameCount = 1;
		frameIndex = 0;
		xOffset = 0;
		tick = 0;
		try {
			// For most kinds, altFrame selects the right-moving sprite (facingLeft false); for
			// kind 7 the image names are swapped.
			switch (this.owner.playScreen.player.kind) {
			case 0:
				if (this.owner.playScreen.player.altFrame) {
					image = Image.createImage("/rambo/arrow1.png");
					facingLeft = false;
					break;
				}
				image = Image.createImage("/rambo/arrow.png");
				facingLeft = true;
				xOffset = -this.owner.playScreen.player.frameWidth / 2;
				break;

			case 1:
				if (this.owner.playScreen.player.altFrame) {
					image = Image.createImage("/warrior/aerow_1.png");
					facingLeft = false;
					break;
				}
				image = Image.createImage("/warrior/aerow.png");
				facingLeft = true;
				xOffset = -this.owner.playScreen.player.frameWidth / 2;
				break;

			case 2:
				if (this.owner.playScreen.player.altFrame) {
					facingLeft = false;
				} else {
					facingLeft = true;
				}
				frameCount = 3;
				image = Image.createImage("/spiko/power.png");
				break;

			case 3:
				if (this.owner.playScreen.player.altFrame) {
					image = Image.createImage("/bomb/bomb_1.png");
					facingLeft = false;
					// frameCount is set to 2 only below, so the shift is half of one of the two frames.
					width = image.getWidth() / 2;
					startX -= width / 2;
				} else {
					image = Image.createImage("/bomb/bomb.png");
					facingLeft = true;
				}
				frameCount = 2;
				break;

			case 4:
				if (this.owner.playScreen.player.altFrame) {
					image = Image.createImage("/ghost/power_1.png");
					facingLeft = false;
					break;
				}
				image = Image.createImage("/ghost/power.png");
				facingLeft = true;
				break;

			case 5:
				if (this.owner.playScreen.player.altFrame) {
					image = Image.createImage("/Dino/power_1.png");
					facingLeft = false;
				} else {
					image = Image.createImage("/Dino/power.png");
					facingLeft = true;
					xOffset = -this.owner.playScreen.player.frameWidth / 2;
				}
				frameCount = 3;
				break;

			case 6:
				if (this.owner.saveData.levels[6] < 3) {
					if (this.owner.playScreen.player.altFrame) {
						image = Image.createImage("/Alien/power_1.png");
						facingLeft = false;
						break;
					}
					image = Image.createImage("/Alien/power.png");
					facingLeft = true;
					break;
				}
				// From level 3 on, the direction comes from the rightward argument instead of altFrame.
				if (rightward) {
					image = Image.createImage("/Alien/power_1.png");
					facingLeft = false;
				} else {
					image = Image.createImage("/Alien/power.png");
					facingLeft = true;
				}
				break;

			case 7:
				if (this.owner.playScreen.player.altFrame) {
					image = Image.createImage("/speedo/attack.png");
					facingLeft = false;
				} else {
					image = Image.createImage("/speedo/attack_1.png");
					facingLeft = true;
				}
				frameCount = 2;
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		x = startX + xOffset;
		y = startY;
		kind = this.owner.playScreen.player.kind;
		// The saved level must be 0 to 3 to stay inside the row.
		power = powers[kind][this.owner.saveData.levels[kind]];
		height = image.getHeight();
		// width is one frame of the horizontal strip; for example, a 30-pixel-wide image with
		// frameCount 3 gives 10.
		width = image.getWidth() / frameCount;
		right = x + width;
		bottom = y + height;
	}

	// Checks whether the tile at (column, row) lets the shot pass; spike balls bounce off walls.
	private boolean isFree(int column, int row) {
		// Cells outside the map always count as blocked.
		if (row >= 0 && row < owner.playScreen.rows && column >= 0 && column < owner.playScreen.columns) {
			switch (TileMap.tiles[owner.playScreen.levelIndex][row][column]) {
			default:
				return false;

			case 0:
			case 8:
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
			case 43:
				return true;

			case 1:
			case 2:
			case 3:
			case 22:
			case 23:
			case 36:
			case 37:
			case 38:
				// A spike ball reverses here; when it turns from rightward it also steps back 6
				// pixels.
				if (kind == 2) {
					if (!facingLeft) {
						x -= 6;
					}
					facingLeft = !facingLeft;
				}
				return false;

			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 17:
			case 18:
			case 19:
			case 34:
			case 39:
			case 40:
				// (bottom / 16 << 4) is the top of the tile row holding bottom, so the shot passes
				// only when it is more than 5 pixels into that tile: bottom 37 gives 32 + 5 = 37
				// and fails, while bottom 38 passes.
				if (bottom > (bottom / 16 << 4) + 5) {
					if (kind == 2) {
						return false;
					}
					return true;
				}
				return false;
			}
		}
		return false;
	}

	final void draw(Graphics graphics) {
		// The scroll is added only while drawing and then removed, so y stays in map coordinates.
		y += owner.scrollY;
		// The source x of width * frameIndex picks the current frame from the strip.
		owner.drawImageClipped(graphics, x + owner.scrollOffset, y + owner.spriteOffsetY, image, width * frameIndex, 0, width, height);
		y -= owner.scrollY;
	}

	final void update() {
		frameIndex++;
		prevX = x;
		owner.playScreen.player.savedScroll = owner.scrollOffset;
		// The frame wraps to 0 after the last one; single-frame shots stay at frame 0.
		if (frameIndex >= frameCount) {
			frameIndex = 0;
		}
		if (kind == 3) {
			// A bomb never moves sideways; it falls 2 pixels per update while the tile under its
			// centre is free.
			if (isFree((x + width / 2) / 16, bottom / 16)) {
				y += 2;
			}
		} else if (kind == 7) {
			if (facingLeft) {
				if (owner.scrollOffset < 0) {
					owner.scrollOffset += 6;
					if (owner.scrollOffset > 0) {
						owner.scrollOffset = 0;
					}
					x -= 6;
				} else {
					x -= 6;
				}
			} else if (x + width / 2 > owner.screenWidth / 2) {
				// Past mid-screen, scroll by 7 until its size reaches extraWidth. x advances 7
				// in every case.
				if (Math.abs(owner.scrollOffset) + 7 < owner.extraWidth) {
					owner.scrollOffset -= 7;
					if (Math.abs(owner.scrollOffset) > owner.extraWidth) {
						owner.scrollOffset = -owner.extraWidth;
					}
					x += 7;
				} else {
					x += 7;
				}
			} else {
				x += 7;
			}
		} else if (kind == 2) {
			// The tile below the leading edge is tested, so a spike ball drops 2 pixels as soon as
			// that edge runs past a ledge.
			if (facingLeft) {
				x -= 7;
				if (isFree(x / 16, bottom / 16)) {
					y += 2;
				}
			} else {
				x += 7;
				if (isFree((x + width) / 16, bottom / 16)) {
					y += 2;
				}
			}
		} else if (facingLeft) {
			// All other kinds fly straight at 7 pixels per update.
			x -= 7;
		} else {
			x += 7;
		}
		right = x + width;
		bottom = y + height;
	}
}
