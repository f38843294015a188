package unnamed;

/**
 * Puts reward items (rows of ResourceLoader.itemData) into the party's bags.
 */
public class Spawner {
	/** Equipment bags for item groups 1..6. */
	public static short[][] bag1;
	public static short[][] bag2;
	public static short[][] bag3;
	public static short[][] bag4;
	public static short[][] bag5;
	public static short[][] bag6;

	/** Adds one ordinary item (group 0). */
	public static final void addItem(short[] item) {
	}

	/** Adds one special item (group 7). */
	public static final void addSpecial(short[] item) {
	}

	/** Adds one equipment item to the bag of its group. */
	public static final void addToBag(short[] item, short[][] bag) {
	}
}
