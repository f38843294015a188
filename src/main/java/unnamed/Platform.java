package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Platform on the map (record kind 11). Kind 5 is the special one kept in platforms[0], which
 * tracks whether the hero touches it; the others hurt the hero on touch.
 */
public class Platform extends Entity {
	public int kind;
	public int damage;
	public boolean touched;

	/**
	 * A record of kind 11: kind, type (trap image), x, y (bottom centre), width, height, damage.
	 * The image holds two frames of that size side by side.
	 */
	public final void load(short[] data) {
		setActive(true);
		kind = data[1];
		typeId = data[2];
		x = data[3];
		y = data[4];
		width = data[5];
		height = data[6];
		damage = data[7];
		frame = 0;
		touched = false;
		ResourceLoader.loadTrapImage(typeId);
	}

	/**
	 * The two frames take turns, four updates each.
	 */
	public final void update() {
		frame = (frame + 1) % 8;
	}

	public final void draw(Graphics g) {
		ResourceLoader.drawClipped(g, (frame >> 2) * width, 0, width, height, Camera.toScreenX(x) - (width >> 1),
				Camera.toScreenY(y) - height, ResourceLoader.trapImages[typeId]);
		g.setClip(0, 0, 240, 320);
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

	/**
	 * While the hero stands on it, the special platform keeps the game from being saved.
	 */
	public final boolean isBlocking() {
		return active && touched;
	}
}
