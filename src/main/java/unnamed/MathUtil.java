/*
 * Looks up text lines and draws the on-screen messages and HUD pieces. getText loads the text
 * table on first use, and the popup, toast and battle-message methods build their lines from it
 * into static boxes and timers. tick runs once a frame to count the timers down, and drawMessages
 * and the battle screen read the same fields to draw. tick also zeroes Spawner.receivedCount, so
 * showPopup lists only items received since the last tick and must run before that tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text table lookup and the on-screen messages: popups, toasts, status bar and soft keys.
 */
public class MathUtil {
	/**
	 * One per quest from 2 to 10: 1 once unlocked; saved with the game.
	 */
	public static byte[] unlockFlags = new byte[9];
	/**
	 * Mirrors Player.popupTimer > 0; tick recomputes it each frame, and showPopup sets it at once
	 * so the popup draws in the same frame it is opened.
	 */
	public static boolean popupActive;
	public static int titleColor = 0xe8d8a8;
	public static int messageColor = 0xf0f0f0;

	/**
	 * Loads the text table through ActorDataLoader.preload(8) the first time, then indexes it by
	 * group and line.
	 */
	public static final String getText(int group, int index) {
		if (Player.textTable == null) {
			ActorDataLoader.preload(8);
		}
		return Player.textTable[group][index];
	}

	/**
	 * Counts down the popup and toast timers by one frame each; popupActive turns false on the
	 * frame the popup timer reaches 0.
	 */
	public static final void tick() {
		if (Player.popupTimer > 0) Player.popupTimer--;
		popupActive = Player.popupTimer > 0;
		if (toastTimer > 0) toastTimer--;
		Spawner.receivedCount = 0;
	}

	/**
	 * Line textLine of POPUP_GROUP over the items just received, in a box at (x, y), for duration
	 * frames.
	 */
	public static final void showPopup(int id, int duration, int textLine, int width, int height, int x, int y) {
		// One title line plus one line per received item; with two items received there are three
		// lines.
		popupLines = new String[Spawner.receivedCount + 1];
		popupLines[0] = getText(POPUP_GROUP, textLine);
		for (int i = 0; i < Spawner.receivedCount; i++) {
			short[] row = Spawner.received[i];
			// Each item is named by its item group and entry and gets its count, so three of an
			// item read as its name followed by " x3".
			popupLines[i + 1] = getText(row[0], row[1]) + " x" + Spawner.receivedCounts[i];
		}
		// Cleared so the same items are not listed by a later popup.
		Spawner.receivedCount = 0;
		// The height grows to fit the lines: with a 16-pixel font and three lines it is at least 3
		// * 16 + 8 = 56, and a larger requested height is kept.
		popupBox = new int[] {x, y, width, Math.max(height, popupLines.length * Drawable.MAIN_FONT.getHeight() + 8)};
		Player.popupTimer = duration;
		popupActive = true;
	}

	/**
	 * A single line in a box of exactly the given size; it has its own timer, so a toast and a
	 * popup can show together.
	 */
	public static final void showToast(int id, int duration, int textLine, int width, int height, int x, int y) {
		toastLine = getText(POPUP_GROUP, textLine);
		toastBox = new int[] {x, y, width, height};
		toastTimer = duration;
	}

	public static final int POPUP_GROUP = 39;
	public static int[] popupBox;
	public static String[] popupLines;
	public static int[] toastBox;
	public static String toastLine;
	public static int toastTimer;

	/**
	 * Shows a battle message for role roleId: line textLine of text group 38, at (x, y), for
	 * duration frames.
	 */
	public static final void showBattleMessage(int roleId, int duration, int textLine, int width, int height, int x, int y) {
		// The role's name is put in front of the line, as "name: text".
		battleMessage = Player.heroNames[roleId] + ": " + getText(38, textLine);
		battleMessageBox = new int[] {x, y, width, height};
		battleMessageTimer = duration;
	}

	public static String battleMessage;
	public static int[] battleMessageBox;
	public static int battleMessageTimer;

	/**
	 * Cell of the stage tables (ResourceLoader.stageShorts); 0 for a cell they do not hold.
	 */
	public static final int lookup(int row, int column) {
		// Loads the stage tables first; the column is checked against that row's own length, so a
		// row of 3 cells gives 0 for column 5.
		ActorDataLoader.load(1);
		if (row < ResourceLoader.stageShorts.length && column < ResourceLoader.stageShorts[row].length) {
			return ResourceLoader.stageShorts[row][column];
		}
		return 0;
	}

	public static final void drawMessages(Graphics g) {
		int fontH = Drawable.MAIN_FONT.getHeight();
		if (popupActive) {
			drawBox(g, popupBox[0], popupBox[1], popupBox[2], popupBox[3]);
			// Centres the block of lines in the box: a box at y 100 of height 56 with three
			// 16-pixel lines starts at 100 + (56 - 48) / 2 = 104.
			int top = popupBox[1] + (popupBox[3] - popupLines.length * fontH) / 2;
			for (int i = 0; i < popupLines.length; i++) {
				// The title line gets its own colour and the item lines are white, each centred on
				// the middle of the box.
				ResourceLoader.drawText(g, popupLines[i], popupBox[0] + popupBox[2] / 2, top + i * fontH, i == 0 ? 0xffe080 : 0xffffff, 17);
			}
		}
		if (toastTimer > 0) {
			drawBox(g, toastBox[0], toastBox[1], toastBox[2], toastBox[3]);
			ResourceLoader.drawText(g, toastLine, toastBox[0] + toastBox[2] / 2, toastBox[1] + (toastBox[3] - fontH) / 2, 0xffffff, 17);
		}
	}

	public static final void drawStatusBar(Graphics g) {
		g.setClip(0, 0, 240, 320);
		Player.drawBox(g, 150, 2, 86, 16, 0xa0c0e0, 0x182838);
		ResourceLoader.drawText(g, "Ti\u1ec1n " + Inventory.money, 232, 3, 0xffe080, 24);
	}

	public static final void drawHpBars(Graphics g) {
		int row = 0;
		// Skips the party leader and packs the others into consecutive rows, so with the leader
		// second of three the others sit at y 48 and 62.
		for (int i = 0; i < Player.slotOrder.length; i++) {
			Role role = Player.roles[Player.slotOrder[i]];
			if (role.typeId == Settings.activeRole) continue;
			// The bar's maximum includes bonusMaxHp, matching how Inventory caps hp.
			drawGauge(g, 40, 48 + row * 14, 60, 6, role.hp, role.maxHp + role.bonusMaxHp, 0xe03030);
			row++;
		}
	}

	public static final void drawLabels(Graphics g) {
		int row = 0;
		for (int i = 0; i < Player.slotOrder.length; i++) {
			Role role = Player.roles[Player.slotOrder[i]];
			if (role.typeId == Settings.activeRole) continue;
			String name = Player.heroNames[role.typeId];
			// Names longer than five characters are cut to five so they fit left of the bars.
			ResourceLoader.drawText(g, name.length() > 5 ? name.substring(0, 5) : name, 4, 44 + row * 14, 0xffffff, 20);
			row++;
		}
	}

	public static final void drawSoftKeys(Graphics g) {
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawText(g, "Menu", 4, 315, 0xffffff, 36);
	}

	public static final void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, 240, 320);
		Player.drawRoundBox(g, x, y, w, h, 0xa0c0e0, 0x182838);
	}

	/**
	 * horizontal tiles the top and bottom edges, vertical the sides, corner the four corners.
	 */
	public static final void drawPanel(Graphics g, int x, int y, int w, int h, Image horizontal, Image vertical, Image corner, int fillColor) {
		// The colour is saved here and restored at the end so the caller's colour survives.
		int color = g.getColor();
		g.setClip(0, 0, 240, 320);
		g.setColor(fillColor);
		g.fillRect(x, y, w, h);
		int cornerSize = corner.getWidth();
		// The clip stops the edge tiles between the corners, so a last tile that overruns is cut
		// off instead of covering a corner.
		g.setClip(x + cornerSize, y, w - 2 * cornerSize, h);
		for (int i = x + cornerSize; i < x + w - cornerSize; i += horizontal.getWidth()) {
			g.drawImage(horizontal, i, y, 20);
			g.drawImage(horizontal, i, y + h - horizontal.getHeight(), 20);
		}
		g.setClip(x, y + cornerSize, w, h - 2 * cornerSize);
		for (int i = y + cornerSize; i < y + h - cornerSize; i += vertical.getHeight()) {
			g.drawImage(vertical, x, i, 20);
			g.drawImage(vertical, x + w - vertical.getWidth(), i, 20);
		}
		g.setClip(0, 0, 240, 320);
		g.drawImage(corner, x, y, 20);
		g.drawImage(corner, x + w - cornerSize, y, 20);
		g.drawImage(corner, x, y + h - cornerSize, 20);
		g.drawImage(corner, x + w - cornerSize, y + h - cornerSize, 20);
		g.setColor(color);
	}

	public static final void drawGauge(Graphics g, int x, int y, int w, int h, int value, int max, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		// The fill is proportional to the value clamped to 0..max: width 60, hp 50 of 200 gives 58
		// * 50 / 200 = 14 pixels; a max of 0 leaves the bar empty.
		if (max > 0) g.fillRect(x + 1, y + 1, (w - 2) * Math.max(0, Math.min(value, max)) / max, h - 2);
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static final void clearEffects() {
		// Deactivates every effect and hides the damage number together, so neither carries into
		// the next screen.
		for (int i = 0; i < Player.effects.length; i++) {
			Player.effects[i].deactivate();
		}
		Player.damageShown = false;
		Player.damageTicks = 0;
	}

	public static final void resetHud() {
		Settings.flashRed = false;
	}
}
