package unnamed;

/**
 * Puts reward items (rows of the item table, ResourceLoader.extraShorts) into the party's bag,
 * and keeps what it handed out for the popup that tells of it (MathUtil.showPopup).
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
	 * The rows handed out in this frame and how many of each: showPopup lists them, MathUtil.tick
	 * forgets them at the next frame.
	 */
	public static short[][] received = new short[8][];
	public static int[] receivedCounts = new int[8];
	public static int receivedCount;

	/** Adds one ordinary item (group 0). */
	public static final void addItem(short[] item) {
		give(item);
	}

	/** Adds one special item (group 7). */
	public static final void addSpecial(short[] item) {
		give(item);
	}

	/**
	 * Adds one equipment item to the bag of its group: the bag is the row's group's count table
	 * (Tables.data), which the bag the caller names stands for.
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
