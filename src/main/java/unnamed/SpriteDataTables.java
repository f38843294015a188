package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map sprite (townsfolk, map monsters, spawn sprites), and the frame tables the map sprites are
 * drawn with, indexed by typeId.
 */
public final class SpriteDataTables extends Sprite {
	/**
	 * Clip rects by type, four shorts each, read by 1-based rect id.
	 */
	public static short[][] spriteRows;
	/**
	 * Part lists by type and frame id: image id, rect id, x offset, y offset per part.
	 */
	public static short[][][] spriteFrames;
	/**
	 * Frame ids by type, sequence and frame.
	 */
	public static byte[][][] spriteBytes;
	/**
	 * Warp waiting for the screen to cover: map, x, y, direction; null when none.
	 */
	public static short[] warpTarget;

	/**
	 * Kind of sprite, which picks what Player.useItem does: talk, shop, rest spot (5), collect
	 * spot (6, 7), trap (9), crystal (14), scene (25).
	 */
	public int category;
	public int direction;
	public int facing;
	/**
	 * Facing to restore after a talk; -1 while none is kept.
	 */
	public int savedFacing;
	public boolean highlighted;
	/**
	 * Solid sprites block the hero and are found by Player.hitTestActor; the others by
	 * Player.pickActor.
	 */
	public boolean solid;
	public int timer;
	/**
	 * Which hint line Player.drawTip shows beside the sprite.
	 */
	public int tipType;
	/**
	 * An extra sprite in mode 2 cannot be hit.
	 */
	public int mode;
	public int action;
	public int counter;
	/**
	 * Quest code of a townsperson (5 to 15), the marker QuestManager finds it by.
	 */
	public int npcType;
	/**
	 * Quest mark shown over the sprite; -1 shows none.
	 */
	public int questMark;

	/**
	 * Sets up a townsperson from a map record of kind 0.
	 */
	public final void load(short[] data) {
	}

	/**
	 * Sets up a map monster from a map record of kind 1.
	 */
	public final void loadMonster(short[] data) {
	}

	/**
	 * Puts a spawn sprite of the given type at (x, y) and activates it.
	 */
	public final void place(short x, short y, short type) {
		this.x = x;
		this.y = y;
		this.typeId = type;
		setActive(true);
	}

	public final void update() {
	}

	/**
	 * Advances a spawn sprite's animation.
	 */
	public final void animate() {
	}

	public final void draw(Graphics g) {
	}

	/**
	 * Draws the upper part of a category 9 sprite, which sorts apart from its body.
	 */
	public final void drawTop(Graphics g) {
	}

	/**
	 * Sort key offset of a category 9 sprite's body, added below its middle.
	 */
	public final int offsetFor(int height) {
		return 0;
	}

	/**
	 * Whether the point lies in the sprite's box, centred on x with its bottom at y. The left and
	 * top edges count, the right and bottom edges do not.
	 */
	public final boolean contains(int px, int py) {
		int left = x - (width >> 1);
		int top = y - height;
		return px >= left && px < left + width && py >= top && py < top + height;
	}

	public final short getFrameId(int n) {
		return spriteBytes[typeId][n][frame];
	}

	public final short[] getFrameParts(int n) {
		return spriteFrames[typeId][n];
	}

	public final short[] getPartData(int clipId, int imageId) {
		// Rect ids are 1-based and signed: clipId -3 reads entries 8 to 11.
		int base = (Math.abs(clipId) - 1) << 2;
		short[] ret = new short[4];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = spriteRows[typeId][base + i];
		}
		return ret;
	}

	public final Image getFrameImage(int id) {
		return ResourceLoader.npcImages[id];
	}

	public final int getFrameDuration(int n) {
		return n;
	}
}
