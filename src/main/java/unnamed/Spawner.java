package unnamed;

/**
 * Puts reward items (ResourceLoader.itemData rows) in the bag, and keeps them for showPopup.
 */
public class Spawner {
	/** Equipment bags for item groups 1..6. */
	public static short[][] bag1;
	public static short[][] bag2;
	public static short[][] bag3;
	public static short[][] bag4;
	public static short[][] bag5;
	public static short[][] bag6;
	/**
	 * The rows handed out this frame and how many of each; MathUtil.tick forgets them.
	 */
	public static short[][] received = new short[8][];
	public static int[] receivedCounts = new int[8];
	public static int receivedCount;

	public static final void addItem(short[] item) {
		give(item);
	}

	public static final void addSpecial(short[] item) {
		give(item);
	}

	/**
	 * The row's group's count table (Tables.data) is the bag; the bag argument is not read.
	 */
	public static final void addToBag(short[] item, short[][] bag) {
		give(item);
	}

	private static void give(short[] item) {
		Inventory.add(item);
		for (int i = 0; i < receivedCount; i++) {
			if (received[i] == item) {
				receivedCounts[i]++;
				return;
			}
		}
		if (receivedCount < received.length) {
			received[receivedCount] = item;
			receivedCounts[receivedCount++] = 1;
		}
	}
}
