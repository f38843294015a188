package unnamed;

/**
 * The party's bag and money. Item counts are Tables.data1..data8; Player.items[e] is the usable
 * item (group 0) of entry e, and slotIds lists the held ones.
 */
public class Inventory {
	/**
	 * Equipped entry at role * 6 + group - 1, -1 for none; saved with the game.
	 */
	public static byte[] items = new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	/**
	 * Index into Player.items for each bag slot, -1 for an empty slot.
	 */
	public static byte[] slotIds = new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public static int money;

	public static final void consume(Item[] items, byte[] slotIds, int index, int n) {
		Tables.data1[slotIds[index]]--;
		refresh();
	}

	public static final short[] row(int group, int entry) {
		return ResourceLoader.itemData[Level.itemIndex[group][entry]];
	}

	public static final void add(short[] row) {
		Tables.data(row[0])[row[1]]++;
		refresh();
	}

	public static final boolean remove(short[] row) {
		byte[] data = Tables.data(row[0]);
		if (data[row[1]] <= 0) return false;
		data[row[1]]--;
		refresh();
		return true;
	}

	public static final void refresh() {
		int slot = 0;
		for (int e = 0; e < Player.items.length; e++) {
			Item item = Player.items[e];
			item.alive = e < Tables.ENTRIES && Tables.data1[e] > 0;
			item.group = -1;
			if (item.alive) {
				item.kind = row(0, e)[2];
				item.group = 0;
				item.life = Tables.data1[e];
				slotIds[slot++] = (byte) e;
			}
		}
		while (slot < slotIds.length) slotIds[slot++] = -1;
	}

	public static final void equip(Role role, short[] row) {
		int slot = role.typeId * 6 + row[0] - 1;
		if (items[slot] >= 0) {
			short[] old = row(row[0], items[slot]);
			apply(role, old, -1);
			Tables.data(row[0])[old[1]]++;
		}
		remove(row);
		items[slot] = (byte) row[1];
		apply(role, row, 1);
	}

	private static void apply(Role role, short[] row, int sign) {
		role.attack += sign * row[4];
		role.armor += sign * row[5];
		role.accuracy += sign * row[6];
		role.agility += sign * row[7];
		role.maxHp += sign * row[8];
		if (role.hp > role.maxHp + role.bonusMaxHp) role.hp = role.maxHp + role.bonusMaxHp;
	}
}
