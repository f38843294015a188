package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shop pages (gameMode 3).
 */
public class Menu {
	/**
	 * Shop page, chosen by the NPC that opens it.
	 */
	public static int page;

	public final void draw(Graphics g) {
	}

	public static final void handleKey(int keyCode) {
	}

	public static final void setPosition(int x, int y) {
	}
}
