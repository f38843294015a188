package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Obstacle on the map (record kind 15), from Player's fixed pool; breakable ones break apart.
 */
public class Obstacle extends Entity {
	public final void load(short[] data) {
	}

	public final void draw(Graphics g) {
	}

	public final boolean inRect(int x, int y, int w, int h) {
		return false;
	}

	public final boolean isBreakable() {
		return false;
	}

	public final void breakApart() {
	}
}
