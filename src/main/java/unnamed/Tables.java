package unnamed;

/**
 * Tables saved with the game; table1..table8 are built from data1..data8 when the status and
 * items screen opens.
 */
public class Tables {
	public static byte[] data1;
	public static byte[] data2;
	public static byte[] data3;
	public static byte[] data4;
	public static byte[] data5;
	public static byte[] data6;
	public static byte[] data7;
	public static byte[] data8;
	public static byte[] table1;
	public static byte[] table2;
	public static byte[] table3;
	public static byte[] table4;
	public static byte[] table5;
	public static byte[] table6;
	public static byte[] table7;
	public static byte[] table8;
	public static byte[][] unlockGrid;
	public static boolean shopUnlocked;
	public static boolean forgeUnlocked;

	public static final byte[] buildTable(byte[] data) {
		return null;
	}

	public static final void resetTables() {
	}
}
