package unnamed;

/**
 * The party's bag: the item in each slot and the money.
 */
public class Inventory {
	/**
	 * Saved with the game, one byte per entry.
	 */
	public static byte[] items;
	/**
	 * Index into Player.items for each bag slot, -1 for an empty slot.
	 */
	public static byte[] slotIds;
	public static int money;

	/**
	 * Uses up the item in bag slot index of slotIds.
	 */
	public static final void consume(Item[] items, byte[] slotIds, int index, int n) {
	}
}
