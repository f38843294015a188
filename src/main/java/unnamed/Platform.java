package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Platform on the map (record kind 11). Kind 5 is the special one kept in platforms[0], which
 * tracks whether the hero touches it.
 */
public class Platform extends Entity {
	public int kind;
	public int damage;
	public boolean touched;

	public final void load(short[] data) {
	}

	public final void update() {
	}

	public final void draw(Graphics g) {
	}

	/**
	 * Tests the box {left, top, width, height} against this platform, centred on x with its bottom
	 * at y. Shapes that only touch don't overlap.
	 */
	public final boolean inView(int[] box) {
		int left = x - (width >> 1);
		int top = y - height;
		return box[0] < left + width && left < box[0] + box[2] && box[1] < top + height && top < box[1] + box[3];
	}

	public final boolean hits(int[] box) {
		return inView(box);
	}

	public final void setTouched(boolean touched) {
		this.touched = touched;
	}

	public final boolean isBlocking() {
		return false;
	}
}
