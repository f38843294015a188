/*
 * Stores, for each of item groups 0..7, a count per entry and a list of the entry indexes held,
 * derived from those counts. The data and table methods map a group number to its arrays, so
 * callers can index groups by number. The lists match the counts only after buildTable has run on
 * the current counts.
 */
package unnamed;

/**
 * Tables saved with the game. data1..data8: how many of each entry of item groups 0..7 the party
 * holds; table1..table8: the entries held, built when the status and items screen opens.
 */
public class Tables {
	public static final int ENTRIES = 16;
	public static byte[] data1 = new byte[ENTRIES];
	public static byte[] data2 = new byte[ENTRIES];
	public static byte[] data3 = new byte[ENTRIES];
	public static byte[] data4 = new byte[ENTRIES];
	public static byte[] data5 = new byte[ENTRIES];
	public static byte[] data6 = new byte[ENTRIES];
	public static byte[] data7 = new byte[ENTRIES];
	public static byte[] data8 = new byte[ENTRIES];
	public static byte[] table1;
	public static byte[] table2;
	public static byte[] table3;
	public static byte[] table4;
	public static byte[] table5;
	public static byte[] table6;
	public static byte[] table7;
	public static byte[] table8;
	/**
	 * Saved with the game only; nothing reads it.
	 */
	public static byte[][] unlockGrid = new byte[0][];
	public static boolean shopUnlocked;
	public static boolean forgeUnlocked;

	/**
	 * Two passes: count the positive entries, then fill an array of exactly that size with their
	 * indexes in ascending order; counts {0,3,0,1} give {1,3}. Zero or negative counts are
	 * skipped, so all-zero counts give an empty array.
	 */
	public static final byte[] buildTable(byte[] data) {
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > 0) count++;
		}
		byte[] table = new byte[count];
		count = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > 0) table[count++] = (byte) i;
		}
		return table;
	}

	/**
	 * Clears only the counts; table1..table8 keep their old lists until they are rebuilt.
	 */
	public static final void resetTables() {
		for (int i = 0; i < ENTRIES; i++) {
			data1[i] = data2[i] = data3[i] = data4[i] = data5[i] = data6[i] = data7[i] = data8[i] = 0;
		}
	}

	/**
	 * Any group outside 0..6, negatives included, falls through to data8.
	 */
	public static final byte[] data(int group) {
		switch (group) {
		case 0:
			return data1;
		case 1:
			return data2;
		case 2:
			return data3;
		case 3:
			return data4;
		case 4:
			return data5;
		case 5:
			return data6;
		case 6:
			return data7;
		default:
			return data8;
		}
	}

	/**
	 * The table fields start null, so this returns null for a group whose list was never built.
	 */
	public static final byte[] table(int group) {
		switch (group) {
		case 0:
			return table1;
		case 1:
			return table2;
		case 2:
			return table3;
		case 3:
			return table4;
		case 4:
			return table5;
		case 5:
			return table6;
		case 6:
			return table7;
		default:
			return table8;
		}
	}
}
