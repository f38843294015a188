package unnamed;

/**
 * Base of the map sprites: position, size, animation state and the active flag they share.
 */
public abstract class Entity {
	public static Player canvas;
	public static int[] rect = new int[4];
	/**
	 * Horizontal centre and bottom edge on the map.
	 */
	public int x;
	public int y;
	public int dx;
	public int dy;
	public int width;
	public int height;
	public int hitHeight;
	public int status;
	public int currentStatus;
	/**
	 * Nothing is drawn while it is negative.
	 */
	public int type;
	public int frame;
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
