/*
 * Builds translucent single-colour images; createMask splits an ARGB value into its top alpha byte
 * and its RGB for Player.makeIntArray.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Translucent mask image and Sprite.paintDelayed's part drawing.
 */
public class Painter {
	public static Image maskImage;

	public static final Image createMask(int width, int height, int argb) {
		return Image.createRGBImage(Player.makeIntArray(width, height, argb >>> 24, argb & 0xffffff), width, height, true);
	}

	public static final void draw(Graphics g, short srcX, short srcY, short width, short height, int destX, int destY, int delay, Image image, int transform) {
	}
}
