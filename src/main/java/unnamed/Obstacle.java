package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Obstacle on the map (record kind 15), from Player's fixed pool; breakable ones break apart.
 */
public class Obstacle extends Entity {
	/**
	 * Frames the broken obstacle shows before it is gone.
	 */
	private static final int BREAK_FRAMES = 6;
	private boolean breakable;

	/**
	 * A record of kind 15: type (trap image), x, y (bottom centre), width, height, breakable (1 or
	 * 0). The image holds the whole and the broken obstacle side by side.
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

	/**
	 * Draws the whole obstacle, or the broken one, which is gone after a few frames.
	 */
	public final void draw(Graphics g) {
		ResourceLoader.drawClipped(g, phase * width, 0, width, height, Camera.toScreenX(x) - (width >> 1),
				Camera.toScreenY(y) - height, ResourceLoader.trapImages[typeId]);
		g.setClip(0, 0, 240, 320);
		if (phase == 1 && ++frame > BREAK_FRAMES) {
			setActive(false);
		}
	}

	/**
	 * Whether the rect {x, y, w, h} overlaps the box of this size whose top-left corner is at the
	 * obstacle's (x, y); Player.updateWithBounds shifts its box by half the width and the height,
	 * which tests the obstacle standing on (x, y).
	 */
	public final boolean inRect(int x, int y, int w, int h) {
		return x < this.x + width && this.x < x + w && y < this.y + height && this.y < y + h;
	}

	/**
	 * Whole breakable obstacles; a broken one breaks no more.
	 */
	public final boolean isBreakable() {
		return breakable && phase == 0;
	}

	public final void breakApart() {
		phase = 1;
		frame = 0;
	}
}
