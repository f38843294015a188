package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The status and items screen (gameMode 2), with the world's skill effect, buffs and the endings.
 */
public class Game {
	public static int page;
	/**
	 * Tab of the screen; key 7 opens it on tab 1, the items.
	 */
	public static int tab;
	/**
	 * Party slot of the leader, moved by '#' on the map.
	 */
	public static int heroIndex;
	/**
	 * While set, the heroes are hidden and skillEffect is drawn over the map.
	 */
	public static boolean skillActive;
	public static Effect skillEffect = new Effect();
	/**
	 * Cleared by Effect.update when an effect's sequence ends.
	 */
	public static boolean running;
	/**
	 * Saved with the game.
	 */
	public static boolean[] visited;
	public static short[] scores;
	public static short[] times;

	public final void draw(Graphics g) {
	}

	public final void handleKey(int keyCode) {
	}

	public final void openStatus() {
	}

	public final void openItems() {
	}

	public static final void update() {
	}

	public static final void reset() {
	}

	public static final boolean hasBuff(int id) {
		return false;
	}

	public static final void drawStatus(Graphics g) {
	}

	public static final void drawBar(Graphics g, int index) {
	}

	public static final void drawEnding(Graphics g) {
	}
}
