package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A party member walking on the map; heroes[0] leads and the others follow its trail. Directions:
 * 0 down, 1 up, 2 right, 3 left (drawn as right, mirrored).
 */
public final class Hero extends Entity {
	/**
	 * Pixels per step.
	 */
	public static final int SPEED = 4;
	/**
	 * Index into Player.bullets of the door walked into; -1 when none.
	 */
	public static int pendingDoor = -1;
	/**
	 * Index into Player.sprites of the sprite the hero faces or stands on; -1 when none.
	 */
	public static int targetSprite = -1;
	/**
	 * Recent steps of the leader: x, y, direction; the newest at trailHead.
	 */
	public static int[][] trail = new int[20][4];
	private static int trailHead;
	/**
	 * While set, every hero row draws heroes[0] still.
	 */
	public static boolean overlay;
	private static final int[] WALK = {0, 1, 0, 2};

	public int direction;
	public int facing;
	public int offsetX;
	public int offsetY;
	/**
	 * Steps behind the leader on the trail, 0 or less.
	 */
	private int trailOffset;
	private boolean moving;
	private boolean hit;
	private int action;
	private int actionTimer;
	private final int[] feet = new int[4];

	public Hero() {
		width = 16;
		height = 26;
	}

	public Hero(int type, int trailOffset) {
		this();
		typeId = type;
		this.trailOffset = trailOffset;
	}

	public static final void resetView() {
		Hero lead = Player.heroes[0];
		targetSprite = -1;
		for (int i = 0; i < trail.length; i++) {
			trail[i][0] = lead.x;
			trail[i][1] = lead.y;
			trail[i][2] = lead.direction;
		}
		for (int i = 1; i < Player.heroes.length; i++) {
			Player.heroes[i].follow();
		}
		lead.centreView();
	}

	private void centreView() {
		Camera.cameraX = x - 120;
		Camera.cameraY = y - 146;
		Camera.clampToMap();
	}

	public final void reset() {
		dx = dy = 0;
		frame = 0;
		moving = hit = false;
		action = actionTimer = 0;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setDirection(int direction) {
		this.facing = this.direction = direction;
	}

	/**
	 * action 1: a collect press; 6: hurt by a hazard, blinking under the damage number.
	 */
	public final void setAction(byte action) {
		this.action = action;
		if (action == 6) {
			actionTimer = 10;
			Player.damageShown = true;
			Player.damageTicks = 0;
			Player.damageX = Camera.toScreenX(x);
			Player.damageY = Camera.toScreenY(y);
		} else {
			actionTimer = 4;
		}
	}

	public final void setHit(boolean hit) {
		this.hit = hit;
	}

	public final void handleKey(int keyCode) {
		if (keyCode == 16384 || Player.isKeyHeld(16384)) {
			setStep(1, 0, -SPEED);
		} else if (keyCode == 32768 || Player.isKeyHeld(32768)) {
			setStep(0, 0, SPEED);
		} else if (keyCode == 65536 || Player.isKeyHeld(65536)) {
			setStep(3, -SPEED, 0);
		} else if (keyCode == 131072 || Player.isKeyHeld(131072)) {
			setStep(2, SPEED, 0);
		}
	}

	private void setStep(int direction, int dx, int dy) {
		setDirection(direction);
		this.dx = dx;
		this.dy = dy;
	}

	public final void update() {
		if (this != Player.heroes[0]) {
			follow();
			return;
		}
		moving = false;
		if (actionTimer > 0) {
			actionTimer--;
		} else if (dx != 0 || dy != 0) {
			walk();
		}
		dx = dy = 0;
		for (int i = 1; i < Player.heroes.length; i++) {
			Player.heroes[i].follow();
		}
		centreView();
	}

	private void walk() {
		int blocker = Player.hitTestActor(feetAt(x + dx, y + dy), 0);
		if (blocker != -1) {
			targetSprite = blocker;
			Player.sprites[blocker].highlighted = true;
			return;
		}
		// A step lets the target go, so pickActor takes a spot the hero still stands on again.
		targetSprite = -1;
		if (Camera.isWall(feet[0], feet[1], feet[0] + feet[2], feet[1] + feet[3])) {
			return;
		}
		x += dx;
		y += dy;
		moving = true;
		trailHead = (trailHead + 1) % trail.length;
		trail[trailHead][0] = x;
		trail[trailHead][1] = y;
		trail[trailHead][2] = direction;
		Settings.onStep(feet);
		int door = Player.pickBullet(feet);
		if (door != -1) {
			pendingDoor = door;
			ScreenTransition.start(1);
		}
	}

	private int[] feetAt(int x, int y) {
		feet[0] = x - 6;
		feet[1] = y - 8;
		feet[2] = 12;
		feet[3] = 8;
		return feet;
	}

	private void follow() {
		int[] step = trail[(trailHead + trailOffset + trail.length) % trail.length];
		moving = step[0] != x || step[1] != y;
		x = step[0];
		y = step[1];
		setDirection(step[2]);
	}

	public final void draw(Graphics g) {
		frame = moving ? (frame + 1) % (WALK.length * 2) : 0;
		if ((hit || action == 6 && actionTimer > 0) && (Camera.frameCount & 1) == 0) {
			return;
		}
		drawStill(g);
	}

	public final void drawStill(Graphics g) {
		ResourceLoader.loadPlayerImage(typeId);
		Image image = ResourceLoader.playerImages[typeId];
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawRegion(g, image, WALK[frame >> 1] * 16, (direction == 3 ? 2 : direction) * 26, 16, 26,
				direction == 3 ? 2 : 0, Camera.toScreenX(x) - 8, Camera.toScreenY(y) - 26, 20);
	}

	public final void drawGhost(Graphics g) {
		if ((Camera.frameCount & 1) == 0) {
			drawStill(g);
		}
	}
}
