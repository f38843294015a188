package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text table lookup and the on-screen messages: popups, toasts, status bar and soft keys.
 */
public class MathUtil {
	/**
	 * One per quest from 2 to 10, set to 1 as QuestManager unlocks it; saved with the game.
	 */
	public static byte[] unlockFlags = new byte[9];
	/**
	 * Set while a popup is up; QuestManager advances a quest only when it is clear.
	 */
	public static boolean popupActive;
	/**
	 * Style passed to drawPanel for the mission panel.
	 */
	public static int titleStyle;
	/**
	 * Style passed to drawPanel for the collect game's result panel.
	 */
	public static int messageStyle;

	/**
	 * Line index of text group group in Player.textTable (Data8), which is read on first use.
	 */
	public static final String getText(int group, int index) {
		if (Player.textTable == null) {
			ActorDataLoader.preload(8);
		}
		return Player.textTable[group][index];
	}

	/**
	 * Runs once per frame from Player.updateState.
	 */
	public static final void tick() {
	}

	public static final void showPopup(int id, int p1, int p2, int width, int height, int p5, int p6) {
	}

	public static final void showToast(int id, int p1, int p2, int width, int height, int p5, int p6) {
	}

	public static final void spawnEffect(int id, int p1, int p2, int width, int height, int p5, int p6) {
	}

	public static final int lookup(int row, int column) {
		return 0;
	}

	public static final void drawMessages(Graphics g) {
	}

	public static final void drawStatusBar(Graphics g) {
	}

	public static final void drawHpBars(Graphics g) {
	}

	public static final void drawLabels(Graphics g) {
	}

	public static final void drawSoftKeys(Graphics g) {
	}

	public static final void drawBox(Graphics g, int x, int y, int w, int h) {
	}

	public static final void drawPanel(Graphics g, int x, int y, int w, int h, Image image1, Image image2, Image image0, int style) {
	}

	public static final void clearEffects() {
	}

	public static final void resetHud() {
	}
}
