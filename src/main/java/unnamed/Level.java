package unnamed;

/**
 * Item lookup for quest rewards and the refresh run when a quest completes.
 */
public class Level {
	/** Item group, entry -> row of ResourceLoader.itemData. */
	public static short[][] itemIndex;

	/** Runs when the current quest reaches its target. */
	public static final void update() {
	}
}
