package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Obstacle on the map (record kind 15), from Player's fixed pool; breakable ones break apart.
 */
public class Obstacle extends Entity {
	private static final int BREAK_FRAMES = 6;
	private boolean breakable;

	/**
	 * Map record of kind 15: type (trap image), x, y (bottom centre), width, height, breakable.
	 */
	public final void load(short[] data) {
		setActive(true);
		typeId = data[1];
		x = data[2];
		y = data[3];
		width = data[4];
		height = data[5];
		breakable = data[6] != 0;
		phase = 0;
		frame = 0;
		ResourceLoader.loadTrapImage(typeId);
	}

	public final void draw(Graphics g) {
		ResourceLoader.drawClipped(g, phase * width, 0, width, height, Camera.toScreenX(x) - (width >> 1),
				Camera.toScreenY(y) - height, ResourceLoader.trapImages[typeId]);
		g.setClip(0, 0, 240, 320);
		if (phase == 1 && ++frame > BREAK_FRAMES) {
			setActive(false);
		}
	}

	/**
	 * Tests {x, y, w, h} against a box whose top-left corner is the obstacle's (x, y).
	 */
	public final boolean inRect(int x, int y, int w, int h) {
		return x < this.x + width && this.x < x + w && y < this.y + height && this.y < y + h;
	}

	public final boolean isBreakable() {
		return breakable && phase == 0;
	}

	public final void breakApart() {
		phase = 1;
		frame = 0;
	}
}
