package unnamed;

/**
 * Item lookup for quest rewards and the refresh run when a quest completes.
 */
public class Level {
	/**
	 * [item group 0..7][entry]: row of the item table (ResourceLoader.itemData, Data6).
	 */
	public static short[][] itemIndex;

	static {
		update();
	}

	public static final void update() {
		ActorDataLoader.load(6);
		itemIndex = new short[8][Tables.ENTRIES];
		for (int i = ResourceLoader.itemData.length - 1; i >= 0; i--) {
			short[] row = ResourceLoader.itemData[i];
			itemIndex[row[0]][row[1]] = (short) i;
		}
	}
}
