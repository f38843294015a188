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
	 * Where a warp stone (category 10) sends the hero: map, x, y, direction; null for others.
	 */
	public short[] warp;

	/**
	 * Steps of one pixel by direction: 0 down, 1 up, 2 right, 3 left.
	 */
	private static final int[] STEP_X = {0, 0, 1, -1};
	private static final int[] STEP_Y = {1, -1, 0, 0};
	/**
	 * Where a townsperson stands, and how far he may stray from it on foot; 0 keeps him there.
	 */
	private int homeX;
	private int homeY;
	private int range;

	/**
	 * Sets up a townsperson from a map record of kind 0: type (-1 for an unseen spot), x, y, width,
	 * height, direction, category, npcType, tipType, solid (1 or 0), range, and for a warp stone its
	 * target: map, x, y, direction. The quest mark is the one QuestManager keeps for its npcType.
	 */
	public final void load(short[] data) {
		typeId = data[1];
		type = typeId < 0 ? -1 : 0;
		x = homeX = data[2];
		y = homeY = data[3];
		width = data[4];
		height = data[5];
		setDirection(data[6]);
		category = data[7];
		npcType = data[8];
		tipType = data[9];
		solid = data[10] != 0;
		range = data[11];
		warp = null;
		if (data.length > 15) {
			warp = new short[4];
			System.arraycopy(data, 12, warp, 0, 4);
		}
		questMark = QuestManager.npcMarks[npcType];
		savedFacing = -1;
		frame = phase = timer = action = counter = 0;
		highlighted = false;
		visible = true;
		setActive(true);
	}

	private void setDirection(int direction) {
		this.direction = facing = status = direction;
	}

	/**
	 * Sets up a map monster from a map record of kind 1, laid out as a townsperson's: it roams
	 * within its range, and the hero can neither talk to it nor pick it.
	 */
	public final void loadMonster(short[] data) {
		load(data);
	}

	/**
	 * Puts a spawn sprite of the given type at (x, y) and activates it.
	 */
	public final void place(short x, short y, short type) {
		this.x = x;
		this.y = y;
		this.typeId = type;
		// The size is the first clip rect of the type.
		width = spriteRows[type][2];
		height = spriteRows[type][3];
		// No quest mark over it.
		questMark = -1;
		visible = true;
		setActive(true);
	}

	/**
	 * A townsperson with a range walks about: he stands or walks a while in a random direction,
	 * turning where a wall, a blocker (Camera.isBlocked: the heroes, the other sprites) or the end
	 * of his range is in the way. Then the animation moves on.
	 */
	public final void update() {
		if (range > 0) {
			if (counter <= 0) {
				action = ResourceLoader.randomRange(0, 1);
				setDirection(ResourceLoader.randomRange(0, 3));
				counter = ResourceLoader.randomRange(10, 40);
			}
			counter--;
			int nx = x + STEP_X[direction];
			int ny = y + STEP_Y[direction];
			if (action == 1) {
				if (Math.abs(nx - homeX) > range || Math.abs(ny - homeY) > range
						|| Camera.isWall(nx - 6, ny - 8, nx + 6, ny) || Camera.isBlocked(nx - 8, ny - 26, nx + 8, ny, x, y)) {
					counter = 0;
				} else {
					x = nx;
					y = ny;
				}
			}
			// Standing shows sequences 0 to 2, walking 3 to 5.
			if (phase != action * 3) {
				phase = action * 3;
				frame = 0;
			}
		}
		status = facing;
		animate();
	}

	/**
	 * Advances the animation: a frame every 4 updates, round the sequence of the phase and facing.
	 */
	public final void animate() {
		if (type >= 0 && ++timer >= 4) {
			timer = 0;
			frame = (frame + 1) % spriteBytes[typeId][phase + getFacing()].length;
		}
	}

	/**
	 * A sprite facing left (3) shows its sideways frames mirrored.
	 */
	public final int getType() {
		return status == 3 ? 1 : 0;
	}

	/**
	 * Draws the sprite and its quest mark, cell questMark of ResourceLoader.taskImage (12x12 cells),
	 * over its head.
	 */
	public final void draw(Graphics g) {
		// A sprite turned while the world stands (a talk) shows its new facing.
		status = facing;
		paint(g);
		if (questMark >= 0) {
			ResourceLoader.drawClipped(g, questMark * 12, 0, 12, 12, Camera.toScreenX(x) - 6,
					Camera.toScreenY(y) - height - 14, ResourceLoader.taskImage);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the upper part of a category 9 sprite, which sorts apart from its body: the sequences
	 * after the body's, phase + 3 on.
	 */
	public final void drawTop(Graphics g) {
		phase += 3;
		paint(g);
		phase -= 3;
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Sort key offset of a category 9 sprite's body, added below its middle: the body sorts at its
	 * bottom edge.
	 */
	public final int offsetFor(int height) {
		return height >> 1;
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
		short[] rect = new short[4];
		System.arraycopy(spriteRows[typeId], (Math.abs(clipId) - 1) << 2, rect, 0, 4);
		return rect;
	}

	public final Image getFrameImage(int id) {
		return ResourceLoader.npcImages[id];
	}

	public final int getFrameDuration(int n) {
		return n;
	}
}
