package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The trap screen (gameMode 15), opened from a trap spot or a door to map -1.
 */
public class Trap {
	public static final void reset() {
	}

	public static final void open() {
	}

	public static final void draw(Graphics g) {
	}

	public static final void handleKey(int keyCode) {
	}

	/**
	 * Map, x, y and direction to leave to, or null while there is no exit.
	 */
	public static final int[] exitPoint() {
		return null;
	}
}
