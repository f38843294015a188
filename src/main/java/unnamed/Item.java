package unnamed;

/**
 * One entry of Player.items: what using it does (kind) and its group.
 */
public class Item {
	/**
	 * Effect of using it in battle: 0..5 restore HP and MP, 6 and 7 raise the maxima, 12 revives,
	 * 13 doubles gold, 14 doubles stage progress, 16 freezes the monsters, 17 hits them all.
	 */
	public int kind;
	/**
	 * Groups 0 and 3 are the items a companion uses when low on HP.
	 */
	public int group;
	/**
	 * Saved with the game.
	 */
	public boolean alive;
	public boolean visible;
	public int x;
	public int y;
	public int width;
	public int height;
	public int life;
	public int speed;
	public int state;
}
