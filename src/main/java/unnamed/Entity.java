package unnamed;

/**
 * Base of the map sprites: position, size, animation state and the active flag they share.
 */
public abstract class Entity {
	/**
	 * The game canvas, set once by Player's constructor.
	 */
	public static Player canvas;
	/**
	 * {left, top, width, height}, shared by all sprites and refilled by Sprite.getBounds.
	 */
	public static int[] rect = new int[4];
	/**
	 * Horizontal centre and bottom edge on the map.
	 */
	public int x;
	public int y;
	/**
	 * Step per move.
	 */
	public int dx;
	public int dy;
	public int width;
	public int height;
	/**
	 * Height of the hit box, which may differ from the drawn height.
	 */
	public int hitHeight;
	public int status;
	public int currentStatus;
	/**
	 * Nothing is drawn while it is negative.
	 */
	public int type;
	/**
	 * Frame within the current sequence.
	 */
	public int frame;
	/**
	 * Picks the frame sequence.
	 */
	public int phase;
	/**
	 * Index into the trap images and the FrameDataTables tables.
	 */
	public int typeId;
	public boolean active;
	public boolean visible;

	public static final void setCanvas(Player player) {
		canvas = player;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
