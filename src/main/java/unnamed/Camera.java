package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map on screen: the current map, its layers, decorations and overlays, and the view over it.
 */
public final class Camera {
	/**
	 * Current map; it also picks the block of map objects ActorDataLoader.load(4) reads. -1 opens
	 * the trap screen.
	 */
	public static int mapId;
	/**
	 * Kept in the save; MathUtil.lookup(lev, 0) picks the recolour tier of enemy images.
	 */
	public static int lev;
	/**
	 * Picks the battle background in ResourceLoader.loadPkBackground (1 to 5).
	 */
	public static int stageType;
	/**
	 * Top-left corner of the 240x320 view on the map.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * Frames of the world drawn, counted by Player.drawWorld.
	 */
	public static int frameCount;
	/**
	 * Triples of image id, x, y; the id's sign is dropped when picking the image.
	 */
	public static short[] decorations;
	public static short[] overlays;
	public static Image[] decorationImages;
	public static short[][] camList;
	public static short[][] camList2;
	public static Image[] camSlots = new Image[4];
	public static short[][] mapLayer1;
	public static short[][] mapLayer2;
	public static short[][] mapLayer3;
	public static short[][] mapData1;
	public static short[][] mapData2;
	public static short[][] mapData3;
	public static short[][] mapData4;
	public static short[][] mapData5;

	public static final int toScreenX(int x) {
		return x - cameraX;
	}

	public static final int toScreenY(int y) {
		return y - cameraY;
	}

	/**
	 * Keeps the view inside the map.
	 */
	public static final void clampToMap() {
	}

	public static final int tileSetId() {
		return 0;
	}

	/**
	 * Loads the map of mapId.
	 */
	public final void reload() {
	}

	public static final void drawMap(Graphics g) {
	}

	public static final void drawAnimatedMap(Graphics g) {
	}

	public static final void drawGround(Graphics g) {
	}

	public static final void drawForeground(Graphics g) {
	}

	public static final void drawTop(Graphics g) {
	}

	/**
	 * Draws decoration i, the i-th triple of decorations.
	 */
	public static final void drawDecoration(Graphics g, int i) {
	}

	/**
	 * Shakes the view; Effect passes (8, 8, 22, 0) on an impact, Player (4, 4, 10, 0) when a mover
	 * lands.
	 */
	public static final void shake(int dx, int dy, int frames, int mode) {
	}

	/**
	 * Runs once per world update, after the blockers are added.
	 */
	public static final void updateEffects() {
	}

	/**
	 * Marks the box from (x1, y1) to (x2, y2) as blocking; Player.checkTraps adds the heroes and
	 * sprites each update.
	 */
	public static final void addBlock(int x1, int y1, int x2, int y2) {
	}
}
