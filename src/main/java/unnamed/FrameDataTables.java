package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Frame hazard on the map (record kind 10), and the frame tables of the trap images that
 * SpriteMover and ActorView draw with, indexed by typeId.
 */
public class FrameDataTables extends Entity {
	/**
	 * Frame ids by type, sequence and frame.
	 */
	public static short[][][] frameIds;
	/**
	 * Part lists by type and frame id: image id, rect id, x offset, y offset per part.
	 */
	public static short[][][] frameParts;
	/**
	 * Clip rects by type, four shorts each, read by 1-based rect id.
	 */
	public static short[][] partData;
	public int kind;
	public int damage;

	public static final void clearImages() {
	}

	public final void load(short[] data) {
	}

	public final void update() {
	}

	public final void draw(Graphics g) {
	}

	public final boolean inView(int[] box) {
		return false;
	}

	public final boolean hits(int[] box) {
		return false;
	}

	/**
	 * Whether kinds 0 to 2 hurt at the moment.
	 */
	public final boolean isHarmful() {
		return false;
	}
}
