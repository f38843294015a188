package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle screen (Player states 5 and 9).
 */
public class Settings {
	/**
	 * Battle phase: a battle starts at 22, the tutorial battle at 20; Role moves phase 9 to 10.
	 */
	public static int phase;
	public static int phaseTimer;
	/**
	 * Lets Role count phaseTimer once per idle entry.
	 */
	public static boolean phaseFlag;
	public static boolean pendingFlag;
	public static int scene;
	/**
	 * The battle comes from a random encounter, not from a map event.
	 */
	public static boolean randomEncounter;
	/**
	 * Role index of the party leader ('#' on the map); in battle the other roles act on their own.
	 */
	public static int activeRole;
	/**
	 * Bag slot a companion uses when low on HP.
	 */
	public static int itemSlot;
	/**
	 * Set when a map hazard hurts the hero.
	 */
	public static boolean flashRed;
	/**
	 * One per party slot.
	 */
	public static Slot[] slots = new Slot[3];

	public static final void setPhase(int newPhase) {
		phase = newPhase;
	}

	public static final void changeMode(int mode) {
	}

	public static final void prepare() {
	}

	public static final void clear() {
	}

	public static final void update() {
	}

	public static final void draw(Graphics g) {
	}

	public static final void handleKey(int keyCode) {
	}

	public static final void drawPopup(Graphics g) {
	}

	public static final void drawShade(Graphics g) {
	}

	public static final void setOverlay(int width, int height, int argb) {
	}
}
