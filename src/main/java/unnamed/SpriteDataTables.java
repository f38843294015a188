package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map sprite (townsfolk, map monsters, spawn sprites), and the frame tables drawn by typeId.
 */
public final class SpriteDataTables extends Sprite {
	/**
	 * By type: clip rects (four shorts per 1-based rect id); per frame id, parts of image id, rect
	 * id, x and y offsets; frame ids by sequence.
	 */
	public static short[][] spriteRows;
	public static short[][][] spriteFrames;
	public static byte[][][] spriteBytes;
	/**
	 * Warp waiting for the screen to cover: map, x, y, direction; null when none.
	 */
	public static short[] warpTarget;

	/**
	 * What Player.interactWithTarget does: 5 rest spot, 6 and 7 collect spot, 9 trap, 14 crystal, 25
	 * scene.
	 */
	public int category;
	public int direction;
	public int facing;
	/**
	 * Facing to restore after a talk; -1 while none is kept.
	 */
	public int savedFacing;
	public boolean highlighted;
	public boolean solid;
	public int timer;
	public int tipType;
	public int mode;
	public int action;
	public int counter;
	public int npcType;
	/**
	 * Quest mark shown over the sprite; -1 shows none.
	 */
	public int questMark;
	public short[] warp;

	private static final int[] STEP_X = {0, 0, 1, -1};
	private static final int[] STEP_Y = {1, -1, 0, 0};
	private int homeX;
	private int homeY;
	private int range;

	/**
	 * Map record: kind, type (-1 unseen), x, y, width, height, direction, category, npcType,
	 * tipType, solid, range, then for a warp stone its map, x, y, direction.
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

	public final void loadMonster(short[] data) {
		load(data);
	}

	public final void place(short x, short y, short typeId) {
		this.x = x;
		this.y = y;
		this.typeId = typeId;
		width = spriteRows[typeId][2];
		height = spriteRows[typeId][3];
		questMark = -1;
		visible = true;
		setActive(true);
	}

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

	public final void animate() {
		if (type >= 0 && ++timer >= 4) {
			timer = 0;
			frame = (frame + 1) % spriteBytes[typeId][phase + getFacing()].length;
		}
	}

	public final int getMirror() {
		return status == 3 ? 1 : 0;
	}

	public final void draw(Graphics g) {
		status = facing;
		paint(g);
		if (questMark >= 0) {
			ResourceLoader.drawClipped(g, questMark * 12, 0, 12, 12, Camera.toScreenX(x) - 6,
					Camera.toScreenY(y) - height - 14, ResourceLoader.taskImage);
		}
		g.setClip(0, 0, 240, 320);
	}

	public final void drawTop(Graphics g) {
		phase += 3;
		paint(g);
		phase -= 3;
		g.setClip(0, 0, 240, 320);
	}

	public final int offsetFor(int height) {
		return height >> 1;
	}

	public final boolean contains(int px, int py) {
		int left = x - (width >> 1);
		int top = y - height;
		return px >= left && px < left + width && py >= top && py < top + height;
	}

	public final short getFrameId(int row) {
		return spriteBytes[typeId][row][frame];
	}

	public final short[] getFrameParts(int frameId) {
		return spriteFrames[typeId][frameId];
	}

	public final short[] getPartData(int clipId, int imageId) {
		short[] rect = new short[4];
		System.arraycopy(spriteRows[typeId], (Math.abs(clipId) - 1) << 2, rect, 0, 4);
		return rect;
	}

	public final Image getFrameImage(int imageId) {
		return ResourceLoader.npcImages[imageId];
	}

	public final int getSequenceRow(int phase) {
		return phase;
	}
}
