package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map's boss, loaded from a map record of kind 6; beating it sets Player.mapFlags[flagIndex].
 */
public class Boss {
	public boolean active;
	/**
	 * Bottom edge on the map, the draw order key.
	 */
	public int y;
	public int flagIndex;

	public final void load(short[] data) {
	}

	public final void draw(Graphics g) {
	}

	/**
	 * True if the boss overlaps the box at (x, y) of size w by h.
	 */
	public final boolean inRect(int x, int y, int w, int h) {
		return false;
	}
}
