package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A party member walking on the map; heroes[0] leads and the others follow its trail.
 */
public final class Hero extends Entity {
	/**
	 * Index into Player.bullets of the door walked into, taken once the screen is covered; -1 when
	 * none.
	 */
	public static int pendingDoor = -1;
	/**
	 * Index into Player.sprites of the sprite the hero faces or stands on; -1 when none.
	 */
	public static int targetSprite = -1;
	/**
	 * Recent steps of the leader, which the followers replay.
	 */
	public static int[][] trail;
	/**
	 * While set, every hero row draws heroes[0] still.
	 */
	public static boolean overlay;

	public int direction;
	public int facing;
	/**
	 * Shift of the hit box from the drawn position.
	 */
	public int offsetX;
	public int offsetY;

	public Hero() {
	}

	/**
	 * A hero of the given role type, trailOffset steps behind the leader on the trail.
	 */
	public Hero(int type, int trailOffset) {
	}

	/**
	 * Run after the hero is placed (Player.startLevel, syncPlayer) and when the battle start
	 * effect ends.
	 */
	public static final void resetView() {
	}

	public final void reset() {
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setDirection(int direction) {
		this.facing = this.direction = direction;
	}

	/**
	 * Player passes 1 on a collect game press and 6 when a hazard hurts the hero.
	 */
	public final void setAction(byte action) {
	}

	public final void setHit(boolean hit) {
	}

	public final void handleKey(int keyCode) {
	}

	public final void update() {
	}

	public final void draw(Graphics g) {
	}

	/**
	 * Draws the current frame without animating.
	 */
	public final void drawStill(Graphics g) {
	}

	public final void drawGhost(Graphics g) {
	}
}
