package unnamed;

/**
 * One entry of Player.items, set by Inventory.refresh; life is how many are held.
 */
public class Item {
	/**
	 * Battle effect: 0..5 restore HP and MP, 6 and 7 raise the maxima, 12 revives, 13 doubles gold,
	 * 14 doubles stage progress, 16 freezes the monsters, 17 hits them all.
	 */
	public int kind;
	public int group = -1;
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
