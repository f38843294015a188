package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Platform on the map (record kind 11); kind 5 is the special one in platforms[0], others hurt.
 */
public class Platform extends Entity {
	public int kind;
	public int damage;
	public boolean touched;

	/**
	 * Map record of kind 11: kind, type (trap image), x, y (bottom centre), width, height, damage.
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

	public final void update() {
		frame = (frame + 1) % 8;
	}

	public final void draw(Graphics g) {
		ResourceLoader.drawClipped(g, (frame >> 2) * width, 0, width, height, Camera.toScreenX(x) - (width >> 1),
				Camera.toScreenY(y) - height, ResourceLoader.trapImages[typeId]);
		g.setClip(0, 0, 240, 320);
	}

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
