package unnamed;

/**
 * One entry of Player.items, the usable item of that entry of item group 0 (Inventory.refresh):
 * what using it does (kind), its item group, how many are held (life). Player.items[e] is named
 * MathUtil.getText(0, e).
 */
public class Item {
	/**
	 * Effect of using it in battle: 0..5 restore HP and MP, 6 and 7 raise the maxima, 12 revives,
	 * 13 doubles gold, 14 doubles stage progress, 16 freezes the monsters, 17 hits them all.
	 */
	public int kind;
	/**
	 * Item group 0 while held, -1 otherwise.
	 */
	public int group = -1;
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
