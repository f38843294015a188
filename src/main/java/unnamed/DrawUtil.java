package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu (Player state 3) and small drawing helpers.
 */
public class DrawUtil {

	public final void draw(Graphics g) {
	}

	/**
	 * Also runs every frame of the sound prompt (state 1).
	 */
	public final void update() {
	}

	public final void handleKey(int keyCode) {
	}

	public static final void drawFrame(Graphics g) {
	}

	public static final void drawPanel(Graphics g, int x, int y, int width, Image image) {
	}

	/**
	 * The door marker's arrow; direction is the Bullet's kind.
	 */
	public static final void drawSprite(Graphics g, int x, int y, int direction, Image image) {
	}
}
