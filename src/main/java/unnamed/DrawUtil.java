/*
 * Draws and runs the main menu, and holds small drawing helpers for the rest of the game. draw
 * lays out the background, three entries, a blinking arrow, the soft-key labels and, after a
 * failed load, a notice box, all chosen by Player.pendingMode and ResourceLoader.menuIndex.
 * handleKey moves menuIndex over 0..LAST_ENTRY and, on confirm, either starts a game, opens the
 * save slots or loads the chosen slot. update only flips Player's blink flag, which makes the
 * arrow jump 4 px. drawFrame, drawPanel and drawSprite are stateless helpers for borders,
 * stretched panels and turned bullet images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu (Player state 3) and small drawing helpers.
 */
public class DrawUtil {
	/**
	 * Text group of the menu's lines; ENTRY_TEXT is the first of new game, continue, exit.
	 */
	public static final int TEXT_GROUP = 35;
	public static final int ENTRY_TEXT = 141;
	public static final int SLOT_TEXT = 144;
	public static final int FAILED_TEXT = 145;
	public static final int SELECT_TEXT = 146;
	public static final int BACK_TEXT = 147;
	public static final int LAST_ENTRY = 2;
	public static final int ENTRY_Y = 150;
	public static final int ENTRY_STEP = 34;

	/**
	 * Player.pendingMode: 0 the entries, 1 the save slots, 2 the slots with the failed load.
	 */
	public final void draw(Graphics g) {
		Image[] images = ResourceLoader.menuImages;
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(images[0], 120, 0, 17);
		g.drawImage(images[1], 120, 40, 17);
		for (int i = 0; i <= LAST_ENTRY; i++) {
			int y = ENTRY_Y + i * ENTRY_STEP;
			boolean selected = i == ResourceLoader.menuIndex;
			g.drawImage(images[selected ? 3 : 2], 120, y, 17);
			// The main list uses texts 141, 142 and 143; the slot list reuses one text with a
			// 1-based number, so entry i = 2 reads as that text followed by "3".
			String label = Player.pendingMode == 0 ? MathUtil.getText(TEXT_GROUP, ENTRY_TEXT + i)
					: MathUtil.getText(TEXT_GROUP, SLOT_TEXT) + (i + 1);
			ResourceLoader.drawText(g, label, 120, y + 4, selected ? 16776960 : 16777215, 17);
		}
		// The arrow sits at y = 150 + menuIndex * 34 + 6, so index 1 puts it at 190; its x moves
		// between 36 and 40 with the blink.
		g.drawImage(ResourceLoader.arrowImages[1], 36 + (Player.blinkOn ? 4 : 0), ENTRY_Y + ResourceLoader.menuIndex * ENTRY_STEP + 6, 20);
		g.drawImage(images[5], 0, 320, 36);
		ResourceLoader.drawText(g, MathUtil.getText(TEXT_GROUP, SELECT_TEXT), 5, 300, 16777215, 20);
		if (Player.pendingMode != 0) {
			ResourceLoader.drawText(g, MathUtil.getText(TEXT_GROUP, BACK_TEXT), 235, 300, 16777215, 24);
		}
		if (Player.pendingMode == 2) {
			g.drawImage(images[4], 120, 100, 17);
			ResourceLoader.drawText(g, MathUtil.getText(TEXT_GROUP, FAILED_TEXT), 120, 112, 16777215, 17);
		}
	}

	public final void update() {
		Player.toggleBlink();
	}

	public final void handleKey(int keyCode) {
		// In the failed-load state any key other than 0 only closes the notice and goes back to
		// the slot list.
		if (Player.pendingMode == 2) {
			if (keyCode != 0) {
				Player.pendingMode = 1;
				Player.menuState = 0;
			}
			return;
		}
		switch (keyCode) {
		case 16384:
			ResourceLoader.prevMenuIndex(0, LAST_ENTRY);
			break;
		case 32768:
			ResourceLoader.nextMenuIndex(LAST_ENTRY, 0);
			break;
		case 8192:
			// Back works only in the slot list, and it lands on the continue entry (index 1),
			// which is the one that opened the list.
			if (Player.pendingMode == 1) {
				Player.pendingMode = 0;
				ResourceLoader.menuIndex = 1;
			}
			break;
		case 16:
		case 4096:
			// Here menuIndex is the slot number 0..2, handed to Player.handleSelection.
			if (Player.pendingMode == 1) {
				// A load that fails sets pendingMode 2 again.
				Player.pendingMode = 0;
				Player.handleSelection(ResourceLoader.menuIndex, 0);
			} else if (ResourceLoader.menuIndex == 0) {
				Player.resetAll();
				Player.setupParty(1);
				Player.setState(10);
			} else if (ResourceLoader.menuIndex == 1) {
				Player.pendingMode = 1;
				ResourceLoader.menuIndex = 0;
			} else {
				// The third entry moves Player to state 103.
				Player.setState(103);
			}
			break;
		}
	}

	public static final void drawFrame(Graphics g) {
		Image border = ResourceLoader.borderImage;
		g.setClip(0, 0, 240, 320);
		g.drawImage(border, 0, 0, 20);
		// Transform 1 (MIRROR_ROT180) turns the strip upside down.
		ResourceLoader.drawRegion(g, border, 0, 0, border.getWidth(), border.getHeight(), 1, 0, 320, 36);
	}

	public static final void drawPanel(Graphics g, int x, int y, int width, Image image) {
		// The image is split into three equal columns: left cap, middle and right cap. With a 30
		// px image (w = 10), a 45 px panel at x = 0 tiles the middle at 10, 20 and 30, the last
		// piece cut to min(10, 5) = 5, then draws the caps at 0 and 35.
		int w = image.getWidth() / 3;
		int h = image.getHeight();
		for (int i = x + w; i < x + width - w; i += w) {
			ResourceLoader.drawClipped(g, w, 0, Math.min(w, x + width - w - i), h, i, y, image);
		}
		ResourceLoader.drawClipped(g, 0, 0, w, h, x, y, image);
		ResourceLoader.drawClipped(g, w * 2, 0, w, h, x + width - w, y, image);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * direction is the Bullet's kind: 0 down, 1 up, 2 right, 3 left; the image points down.
	 */
	public static final void drawSprite(Graphics g, int x, int y, int direction, Image image) {
		// MIDP transforms: none, 180 degrees, 270 degrees (down turns to right), 90 degrees.
		int[] transforms = {0, 3, 6, 5};
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transforms[direction], x, y, 20);
	}
}
