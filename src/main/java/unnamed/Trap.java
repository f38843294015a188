package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The trap screen (gameMode 15), opened from a trap spot or a door to map -1. The hero is caught
 * until he presses the four arrows it shows in their order; a wrong key shows four new ones. Then
 * the screen covers and he leaves where he came in (Player.checkActions).
 */
public class Trap {
	/**
	 * The map the world last loaded (Player.resetWorld), which the trap leads back to.
	 */
	public static int worldMap;
	/**
	 * The arrows to press, as directions: 0 down, 1 up, 2 right, 3 left.
	 */
	public static int[] arrows = new int[4];
	/**
	 * How many of the arrows are pressed.
	 */
	public static int step;
	/**
	 * Map, x, y and direction where the hero came in, and the exit once he is free.
	 */
	private static int[] entry;
	private static int[] exit;
	/**
	 * Key masks of the directions 0 to 3.
	 */
	private static final int[] KEYS = {32768, 16384, 131072, 65536};
	/**
	 * Steps x, y of the directions 0 to 3.
	 */
	private static final int[] STEPS = {0, 1, 0, -1, 1, 0, -1, 0};

	public static final void reset() {
		exit = null;
		step = 0;
	}

	/**
	 * Catches the hero where he stands (a door to map -1 has put him on its target point).
	 */
	public static final void open() {
		Hero hero = Player.heroes[0];
		entry = new int[] {worldMap, hero.x, hero.y, hero.direction};
		reset();
		shuffle();
	}

	private static void shuffle() {
		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = ResourceLoader.randomRange(0, 3);
		}
	}

	public static final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x201810);
		g.fillRect(0, 0, 240, 320);
		ResourceLoader.drawText(g, "B\u1ea1n \u0111\u00e3 sa b\u1eaby!", 120, 90, 0xff4040, 17);
		ResourceLoader.drawText(g, "B\u1ea5m c\u00e1c ph\u00edm m\u0169i t\u00ean \u0111\u1ec3 tho\u00e1t", 120, 210, 0xffffff, 17);
		for (int i = 0; i < arrows.length; i++) {
			int cx = 45 + i * 50;
			g.setColor(i < step ? 0x40c040 : 0x605040);
			g.fillRect(cx - 20, 130, 40, 40);
			g.setColor(0xffffff);
			// A triangle pointing the arrow's way: its tip, then the two ends of its base.
			int dx = STEPS[arrows[i] * 2];
			int dy = STEPS[arrows[i] * 2 + 1];
			g.fillTriangle(cx + dx * 14, 150 + dy * 14, cx - dx * 8 - dy * 12, 150 - dy * 8 - dx * 12,
					cx - dx * 8 + dy * 12, 150 - dy * 8 + dx * 12);
		}
	}

	/**
	 * Runs every frame with the press of the frame (0 when none). Once the hero is free the screen
	 * covers, and Player.checkActions takes him out by exitPoint.
	 */
	public static final void handleKey(int keyCode) {
		if (exit != null) {
			Player.checkActions();
			if (Player.gameMode != 15) {
				exit = null;
			}
			return;
		}
		int direction = -1;
		for (int i = 0; i < KEYS.length; i++) {
			if (keyCode == KEYS[i]) {
				direction = i;
			}
		}
		if (direction == -1) {
			return;
		}
		if (direction != arrows[step]) {
			step = 0;
			shuffle();
		} else if (++step == arrows.length) {
			exit = entry;
			ScreenTransition.start(1);
		}
	}

	/**
	 * Map, x, y and direction to leave to, or null while there is no exit.
	 */
	public static final int[] exitPoint() {
		return exit;
	}
}
