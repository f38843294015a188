package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The trap screen (gameMode 15): the hero is free once he presses the four arrows shown, in order.
 */
public class Trap {
	/**
	 * The map the world last loaded (Player.resetWorld), which the trap leads back to.
	 */
	public static int worldMap;
	/**
	 * Directions: 0 down, 1 up, 2 right, 3 left.
	 */
	public static int[] arrows = new int[4];
	public static int step;
	/**
	 * Map, x, y and direction where the hero came in, and the exit once he is free.
	 */
	private static int[] entry;
	private static int[] exit;
	private static final int[] KEYS = {32768, 16384, 131072, 65536};
	private static final int[] STEPS = {0, 1, 0, -1, 1, 0, -1, 0};

	public static final void reset() {
		exit = null;
		step = 0;
	}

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
			int dx = STEPS[arrows[i] * 2];
			int dy = STEPS[arrows[i] * 2 + 1];
			g.fillTriangle(cx + dx * 14, 150 + dy * 14, cx - dx * 8 - dy * 12, 150 - dy * 8 - dx * 12,
					cx - dx * 8 + dy * 12, 150 - dy * 8 + dx * 12);
		}
	}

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

	public static final int[] exitPoint() {
		return exit;
	}
}
