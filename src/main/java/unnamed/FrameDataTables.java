package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame hazard on the map (record kind 10), and the frame tables of the trap images, by typeId.
 */
public class FrameDataTables extends Sprite {
	/**
	 * Frame ids by type, sequence and frame; a negative id marks a frame that hurts.
	 */
	public static byte[][][] frameIds;
	public static short[][][] frameParts;
	public static short[][] partData;
	/**
	 * Kinds 0 to 2 hurt only on their harmful frames, the others always; kind 0 lies on the ground.
	 */
	public int kind;
	public int damage;

	public static final void clearImages() {
		for (int i = 0; i < ResourceLoader.trapImages.length; i++) {
			ResourceLoader.trapImages[i] = null;
		}
	}

	/**
	 * Map record of kind 10: type, x, y (bottom centre), kind, damage.
	 */
	public final void load(short[] data) {
		setActive(true);
		typeId = data[1];
		x = data[2];
		y = data[3];
		kind = data[4];
		damage = data[5];
		width = partData[typeId][2];
		height = partData[typeId][3];
		phase = 0;
		frame = 0;
		ResourceLoader.loadTrapImage(typeId);
	}

	public final void update() {
		frame = (frame + 1) % frameIds[typeId][phase].length;
	}

	public final void draw(Graphics g) {
		paint(g);
	}

	public final boolean inView(int[] box) {
		return collides(box);
	}

	public final boolean hits(int[] box) {
		return collides(box);
	}

	public final boolean isHarmful() {
		return getFrameId(phase) < 0;
	}

	public final short getFrameId(int row) {
		return frameIds[typeId][row][frame];
	}

	public final short[] getFrameParts(int frameId) {
		return frameParts[typeId][frameId];
	}

	public final short[] getPartData(int clipId, int imageId) {
		short[] rect = new short[4];
		System.arraycopy(partData[typeId], (Math.abs(clipId) - 1) << 2, rect, 0, 4);
		return rect;
	}

	public final Image getFrameImage(int imageId) {
		return ResourceLoader.trapImages[imageId];
	}

	public final int getSequenceRow(int phase) {
		return phase;
	}
}
