package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shop pages (gameMode 3): the item shop (page 0 buys, page 1 sells usable items) and the
 * smith (page 4 buys, page 5 sells equipment). The cursor is ResourceLoader.menuIndex; Player.menuTarget
 * rows show at a time.
 */
public class Menu {
	/**
	 * Shop page, chosen by the NPC that opens it.
	 */
	public static int page;
	/**
	 * Where the money line starts (its bottom left corner).
	 */
	public static int moneyX;
	public static int moneyY;
	/**
	 * The line under the list: what the last purchase or sale did.
	 */
	public static String message = "";

	/**
	 * The rows of the item table this page lists: for sale on pages 0 and 4, held on 1 and 5.
	 */
	public static final short[][] rows() {
		ActorDataLoader.load(6);
		short[][] table = ResourceLoader.itemData;
		short[][] list = new short[table.length][];
		int count = 0;
		for (int i = 0; i < table.length; i++) {
			short[] row = table[i];
			// Rows with price 0 are not sold, and a repeated entry is listed once.
			if (row[3] == 0 || row != Inventory.row(row[0], row[1])) continue;
			if ((page < 4) != (row[0] == 0) || row[0] > 6) continue;
			if (selling() && Tables.data(row[0])[row[1]] <= 0) continue;
			list[count++] = row;
		}
		short[][] rows = new short[count][];
		System.arraycopy(list, 0, rows, 0, count);
		return rows;
	}

	public static final boolean selling() {
		return page == 1 || page == 5;
	}

	/**
	 * Price of a row on this page: half when the shop buys it back.
	 */
	public static final int price(short[] row) {
		return selling() ? row[3] / 2 : row[3];
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x201810);
		g.fillRect(0, 0, 240, 320);
		Player.drawBox(g, 4, 4, 232, 28, 0x604020, MathUtil.titleColor);
		g.setColor(0);
		g.drawString(page < 4 ? "C\u1eeda h\u00e0ng v\u1eadt ph\u1ea9m" : "L\u00f2 r\u00e8n", 120, 10, 17);
		// The two tabs: buy and sell.
		for (int i = 0; i < 2; i++) {
			boolean on = selling() == (i == 1);
			Player.drawBox(g, 20 + i * 104, 38, 96, 20, 0xd0c090, on ? 0x906020 : 0x403020);
			ResourceLoader.drawText(g, i == 0 ? "Mua" : "B\u00e1n", 68 + i * 104, 41, on ? 0xffffff : 0xa09080, 17);
		}
		short[][] rows = rows();
		int top = Math.max(0, ResourceLoader.menuIndex - Player.menuTarget + 1);
		for (int i = top; i < rows.length && i < top + Player.menuTarget; i++) {
			int y = 66 + (i - top) * 24;
			if (i == ResourceLoader.menuIndex) {
				Player.drawBox(g, 8, y, 224, 22, 0xffe080, 0x604020);
			}
			g.setClip(0, 0, 240, 320);
			ResourceLoader.drawText(g, name(rows[i]), 14, y + 4, 0xffffff, 20);
			int held = Tables.data(rows[i][0])[rows[i][1]];
			ResourceLoader.drawText(g, (held > 0 ? "x" + held + "  " : "") + price(rows[i]), 226, y + 4, 0xffe080, 24);
		}
		if (rows.length == 0) {
			ResourceLoader.drawText(g, "Kh\u00f4ng c\u00f3 g\u00ec \u0111\u1ec3 b\u00e1n", 120, 100, 0xa09080, 17);
		} else if (ResourceLoader.menuIndex < rows.length) {
			ResourceLoader.drawText(g, describe(rows[ResourceLoader.menuIndex]), 120, 240, 0x80ff80, 17);
		}
		ResourceLoader.drawText(g, message, 120, 262, 0xffffff, 17);
		ResourceLoader.drawText(g, "Ti\u1ec1n: " + Inventory.money, moneyX, moneyY, 0xffe080, 36);
		ResourceLoader.drawText(g, selling() ? "B\u00e1n" : "Mua", 4, 315, 0xffffff, 36);
		ResourceLoader.drawText(g, "Tho\u00e1t", 236, 315, 0xffffff, 40);
	}

	/**
	 * Up and down move the cursor, left and right change between buying and selling, 5 or the
	 * left soft key buys or sells the row, the right soft key goes back to the map.
	 */
	public static final void handleKey(int keyCode) {
		short[][] rows = rows();
		switch (keyCode) {
		case 16384:
			if (rows.length > 0) ResourceLoader.prevMenuIndex(0, rows.length - 1);
			break;
		case 32768:
			if (rows.length > 0) ResourceLoader.nextMenuIndex(rows.length - 1, 0);
			break;
		case 65536:
		case 131072:
			// The item shop is the fourth keeper of setShopPage, the smith the first.
			if (page < 4) {
				if (selling()) page = 0;
				else Player.setShopPage(3, 0);
			} else {
				Player.setShopPage(0, selling() ? 0 : 1);
			}
			ResourceLoader.menuIndex = 0;
			message = "";
			break;
		case 16:
		case 4096:
			if (ResourceLoader.menuIndex >= rows.length) break;
			short[] row = rows[ResourceLoader.menuIndex];
			if (selling()) {
				Inventory.remove(row);
				Role.addGold(price(row));
				message = "\u0110\u00e3 b\u00e1n " + name(row);
				if (ResourceLoader.menuIndex >= rows().length && ResourceLoader.menuIndex > 0) ResourceLoader.menuIndex--;
			} else if (Inventory.money >= price(row)) {
				Role.subGold(price(row));
				Inventory.add(row);
				message = "\u0110\u00e3 mua " + name(row);
			} else {
				message = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n";
			}
			break;
		case 8192:
			message = "";
			Player.setGameMode(0);
			break;
		}
	}

	public static final void setPosition(int x, int y) {
		moneyX = x;
		moneyY = y;
	}

	/**
	 * An item's name: text group of its item group, line of its entry.
	 */
	public static final String name(short[] row) {
		return MathUtil.getText(row[0], row[1]);
	}

	/**
	 * What an item does: a usable item's effect, or the figures a piece of equipment adds.
	 */
	public static final String describe(short[] row) {
		if (row[0] == 0) {
			switch (row[2]) {
			case 0:
				return "H\u1ed3i 100 HP";
			case 1:
				return "H\u1ed3i 100 MP";
			case 2:
				return "H\u1ed3i 100 HP v\u00e0 100 MP";
			case 3:
				return "H\u1ed3i 200 HP";
			case 4:
				return "H\u1ed3i 200 MP";
			case 5:
				return "H\u1ed3i 200 HP v\u00e0 200 MP";
			case 6:
				return "HP t\u1ed1i \u0111a +20";
			case 7:
				return "MP t\u1ed1i \u0111a +20";
			case 12:
				return "H\u1ed3i sinh \u0111\u1ed3ng \u0111\u1ed9i";
			default:
				return "D\u00f9ng trong tr\u1eadn \u0111\u1ea5u";
			}
		}
		if (row[0] == 7) return "V\u1eadt ph\u1ea9m \u0111\u1eb7c bi\u1ec7t";
		String[] figures = {"C\u00f4ng", "Th\u1ee7", "Ch\u00ednh x\u00e1c", "Nhanh", "HP"};
		String text = "";
		for (int i = 0; i < figures.length; i++) {
			if (row[4 + i] != 0) text += figures[i] + " +" + row[4 + i] + " ";
		}
		return text.trim();
	}
}
