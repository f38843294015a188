package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scripted scenes on the world map (gameMode 10/11) and the record of scenes already played.
 */
public class Achievements {
	/** Per scene id: -1 not played yet. Its length also bounds Player.resetArrays' pool refill. */
	public static byte[] unlocked = new byte[30];
	/** Set by a scene-trigger sprite (category 25). */
	public static boolean pending;
	public static int mode;
	public static int storyStep;
	public static int sceneId;
	public static int points;

	public static final void unlock(int id) {
	}

	public static final void tick() {
	}

	public static final void update() {
	}

	public static final void draw(Graphics g) {
	}
}
