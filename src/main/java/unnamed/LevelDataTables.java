package unnamed;

/**
 * Level rows read from Data5, and the selected and highest unlocked level, which the save keeps.
 */
public class LevelDataTables {
	public static short[][] levelRows;
	private static int selectedLevel;
	private static int unlockedLevel;

	public static final int getSelectedLevel() {
		return selectedLevel;
	}

	public static final void setSelectedLevel(int level) {
		selectedLevel = level;
	}

	public static final int getUnlockedLevel() {
		return unlockedLevel;
	}

	public static final void setUnlockedLevel(int level) {
		unlockedLevel = level;
	}

	public static final void init() {
	}

	public static final void reset() {
	}
}
