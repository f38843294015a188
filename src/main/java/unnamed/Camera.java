package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map on screen and the view over it. Layers of 16 px tiles: mapLayer1 the ground, mapLayer2
 * objects under the actors, mapLayer3 tops over them; 0 in the upper two is no tile.
 */
public final class Camera {
	/**
	 * Tile flags in ResourceLoader.tileData; an animated tile's second frame is the next tile.
	 */
	public static final int WALL = 1;
	public static final int ANIMATED = 2;
	/**
	 * Current map, kept in the save; -1 opens the trap screen.
	 */
	public static int mapId;
	public static int stageType;
	public static int cameraX;
	public static int cameraY;
	public static int mapWidth;
	public static int mapHeight;
	public static int frameCount;
	/**
	 * Triples of image id, x, y; a negative id draws the image mirrored.
	 */
	public static short[] decorations;
	public static short[] overlays;
	public static Image[] decorationImages;
	/**
	 * Blockers (x1, y1, x2, y2) of this update and the last; blockCount/lastBlockCount rows used.
	 */
	public static short[][] blocks;
	public static short[][] lastBlocks;
	public static int blockCount;
	public static int lastBlockCount;
	/**
	 * Slot 0 holds the tile set image, a strip of 16x16 tiles.
	 */
	public static Image[] tileImages = new Image[4];
	public static short[][] mapLayer1;
	public static short[][] mapLayer2;
	public static short[][] mapLayer3;
	public static short[][] mapData1;
	public static short[][] mapData2;
	public static short[][] mapData3;
	public static short[][] mapData4;
	public static short[][] mapData5;
	private static int shakeX;
	private static int shakeY;
	private static int shakeFrames;
	private static int offsetX;
	private static int offsetY;

	public static final int toScreenX(int x) {
		return x - cameraX - offsetX;
	}

	public static final int toScreenY(int y) {
		return y - cameraY - offsetY;
	}

	public static final void clampToMap() {
		if (cameraX > mapWidth - 240) {
			cameraX = mapWidth - 240;
		}
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraY > mapHeight - 320) {
			cameraY = mapHeight - 320;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
	}

	public static final int tileSetId() {
		return ResourceLoader.mapData[0];
	}

	public final void reload() {
		ResourceLoader.mapData = mapId == 0 && ResourceLoader.cityMap != null ? ResourceLoader.cityMap
				: ResourceLoader.loadData(3, String.valueOf(mapId));
		ResourceLoader.tileData = ResourceLoader.loadData(4, String.valueOf(tileSetId()));
		stageType = ResourceLoader.mapData[1];
		frameCount = 0;
		shakeFrames = offsetX = offsetY = 0;
		blockCount = lastBlockCount = 0;
	}

	public static final void drawMap(Graphics g) {
		drawTiles(g, mapLayer1, 0, false);
	}

	public static final void drawAnimatedMap(Graphics g) {
		drawTiles(g, mapLayer1, 0, true);
	}

	public static final void drawGround(Graphics g) {
		drawTiles(g, mapLayer2, 1, false);
	}

	public static final void drawForeground(Graphics g) {
		for (int i = 0; overlays != null && i < overlays.length / 3; i++) {
			drawImage(g, overlays, i);
		}
		g.setClip(0, 0, 240, 320);
	}

	public static final void drawTop(Graphics g) {
		drawTiles(g, mapLayer3, 1, false);
	}

	public static final void drawDecoration(Graphics g, int i) {
		drawImage(g, decorations, i);
		g.setClip(0, 0, 240, 320);
	}

	private static void drawImage(Graphics g, short[] triples, int i) {
		Image image = decorationImages[Math.abs(triples[i * 3])];
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), triples[i * 3] < 0 ? 2 : 0,
				toScreenX(triples[i * 3 + 1]), toScreenY(triples[i * 3 + 2]), 20);
	}

	/**
	 * first 0 draws every tile over a black screen; 1 leaves out the empty cells.
	 */
	private static void drawTiles(Graphics g, short[][] layer, int first, boolean animated) {
		g.setClip(0, 0, 240, 320);
		if (first == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
		if (layer == null) {
			return;
		}
		int left = Math.max(0, -toScreenX(0) >> 4);
		int top = Math.max(0, -toScreenY(0) >> 4);
		for (int row = top; row < layer.length && row * 16 + toScreenY(0) < 320; row++) {
			for (int col = left; col < layer[row].length && col * 16 + toScreenX(0) < 240; col++) {
				int tile = layer[row][col];
				if (tile >= first) {
					if (animated && (ResourceLoader.tileData[tile] & ANIMATED) != 0) {
						tile += (frameCount >> 3) & 1;
					}
					ResourceLoader.drawClipped(g, tile * 16, 0, 16, 16, toScreenX(col * 16), toScreenY(row * 16), tileImages[0]);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	public static final boolean isWall(int x1, int y1, int x2, int y2) {
		if (x1 < 0 || y1 < 0 || x2 > mapWidth || y2 > mapHeight) {
			return true;
		}
		for (int row = y1 >> 4; row <= (y2 - 1) >> 4; row++) {
			for (int col = x1 >> 4; col <= (x2 - 1) >> 4; col++) {
				if ((ResourceLoader.tileData[mapLayer1[row][col]] & WALL) != 0 || mapLayer2 != null
						&& mapLayer2[row][col] != 0 && (ResourceLoader.tileData[mapLayer2[row][col]] & WALL) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * (x, y) is the asking sprite's position; its own blocker is skipped.
	 */
	public static final boolean isBlocked(int x1, int y1, int x2, int y2, int x, int y) {
		for (int i = 0; i < lastBlockCount; i++) {
			short[] block = lastBlocks[i];
			if ((block[0] + 8 != x || block[3] != y) && x1 < block[2] && block[0] < x2 && y1 < block[3] && block[1] < y2) {
				return true;
			}
		}
		return false;
	}

	public static final void shake(int dx, int dy, int frames, int mode) {
		shakeX = dx;
		shakeY = dy;
		shakeFrames = frames;
	}

	public static final void updateEffects() {
		short[][] list = lastBlocks;
		lastBlocks = blocks;
		blocks = list;
		lastBlockCount = blockCount;
		blockCount = 0;
		offsetX = offsetY = 0;
		if (shakeFrames > 0) {
			shakeFrames--;
			offsetX = (shakeFrames & 1) == 0 ? shakeX : -shakeX;
			offsetY = (shakeFrames & 1) == 0 ? shakeY : -shakeY;
		}
	}

	public static final void addBlock(int x1, int y1, int x2, int y2) {
		if (blocks == null) {
			blocks = new short[40][4];
		}
		if (blockCount < blocks.length) {
			blocks[blockCount][0] = (short) x1;
			blocks[blockCount][1] = (short) y1;
			blocks[blockCount][2] = (short) x2;
			blocks[blockCount][3] = (short) y2;
			blockCount++;
		}
	}
}
