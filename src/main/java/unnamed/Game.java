/*
 * Draws and runs the status screen and the HUD pieces shared with the map. draw fills in tabs,
 * portrait, name, level and HP; tab 0 adds figures and equipment from Inventory.items, and tab 1 a
 * scrolling bag list from bag(). handleKey switches the shown party slot (page), switches tabs,
 * moves the shared Player.cursor, uses the selected row through use, or leaves to gameMode 0.
 * bag() is rebuilt on every call, so the cursor checks always see the current contents. update
 * regroups the party after a quest, and drawStatus, drawBar and drawEnding draw the HUD and the
 * ending screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The status and items screen (gameMode 2), with the world's skill effect, buffs and the endings.
 * Tab 0 shows a party member's figures and equipment, tab 1 the bag; page is the party slot shown.
 */
public class Game {
	public static int page;
	public static int tab;
	/**
	 * Party slot of the leader.
	 */
	public static int heroIndex;
	/**
	 * While set, the heroes are hidden and skillEffect is drawn over the map.
	 */
	public static boolean skillActive;
	public static Effect skillEffect = new Effect();
	public static boolean running;
	/**
	 * Saved with the game only; nothing reads them.
	 */
	public static boolean[] visited = new boolean[0];
	public static short[] scores = new short[0];
	public static short[] times = new short[0];
	public static String message = "";
	/**
	 * Names of the equipment groups 1..6 (GEAR[i] is group i + 1).
	 */
	public static final String[] GEAR = {"V\u0169 kh\u00ed", "\u00c1o gi\u00e1p", "M\u0169", "Gi\u00e0y", "Nh\u1eabn", "D\u00e2y chuy\u1ec1n"};

	public static final Role role() {
		return Player.roles[Player.slotOrder[page]];
	}

	/**
	 * Two passes: the first counts the rows of groups 0..7 to size the array, the second fills it
	 * group by group in table order.
	 */
	public static final short[][] bag() {
		int count = 0;
		for (int group = 0; group < 8; group++) {
			count += Tables.table(group).length;
		}
		short[][] rows = new short[count][];
		count = 0;
		for (int group = 0; group < 8; group++) {
			for (int i = 0; i < Tables.table(group).length; i++) {
				rows[count++] = Inventory.row(group, Tables.table(group)[i]);
			}
		}
		return rows;
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x102030);
		g.fillRect(0, 0, 240, 320);
		String[] tabs = {"Tr\u1ea1ng th\u00e1i", "V\u1eadt ph\u1ea9m"};
		for (int i = 0; i < 2; i++) {
			Player.drawBox(g, 4 + i * 80, 22, 76, 20, 0xa0c0e0, i == tab ? 0x305080 : 0x182838);
			ResourceLoader.drawText(g, tabs[i], 42 + i * 80, 25, i == tab ? 0xffffff : 0x8090a0, 17);
		}
		Role role = role();
		if (ResourceLoader.headImages[role.typeId] == null) {
			ResourceLoader.loadDialogResources();
		}
		g.setClip(0, 0, 240, 320);
		Player.drawBox(g, 4, 48, 50, 50, 0xa0c0e0, 0);
		ResourceLoader.drawRegion(g, ResourceLoader.headImages[role.typeId], 0, 0, 48, 48, 0, 5, 49, 20);
		ResourceLoader.drawText(g, "< " + Player.heroNames[role.typeId] + " >", 60, 50, 0xffe080, 20);
		ResourceLoader.drawText(g, "C\u1ea5p " + role.stage, 60, 66, 0xffffff, 20);
		figure(g, "HP", role.hp, role.maxHp + role.bonusMaxHp, 60, 82, 0xe03030);
		if (tab == 0) {
			figure(g, "MP", role.mp, role.maxMp, 60, 100, 0x3070e0);
			String[] names = {"C\u00f4ng", "Th\u1ee7", "Ch\u00ednh x\u00e1c", "Nhanh nh\u1eb9n"};
			int[] values = {role.attack, role.armor, role.accuracy, role.agility};
			for (int i = 0; i < 4; i++) {
				ResourceLoader.drawText(g, names[i] + ": " + values[i], 8 + i % 2 * 116, 122 + i / 2 * 18, 0xffffff, 20);
			}
			ResourceLoader.drawText(g, "Kinh nghi\u1ec7m: " + role.stageProgress + "/" + role.stageThreshold, 8, 158, 0xffffff, 20);
			for (int i = 0; i < GEAR.length; i++) {
				// Each party type owns six equipment entries, so type 2's first group is
				// items[12]; a negative entry shows "-", and the others name text group i + 1.
				int entry = Inventory.items[role.typeId * 6 + i];
				ResourceLoader.drawText(g, GEAR[i] + ": " + (entry < 0 ? "-" : MathUtil.getText(i + 1, entry)), 8, 182 + i * 18, 0xc0d0e0, 20);
			}
		} else {
			short[][] rows = bag();
			// Six rows are shown, and the window starts at cursor - 5 (not below 0), so cursor 7
			// shows rows 2..7 with the cursor on the bottom row.
			int top = Math.max(0, Player.cursor - 5);
			for (int i = top; i < rows.length && i < top + 6; i++) {
				int y = 104 + (i - top) * 22;
				if (i == Player.cursor) {
					Player.drawBox(g, 4, y, 232, 20, 0xffe080, 0x305080);
				}
				g.setClip(0, 0, 240, 320);
				ResourceLoader.drawText(g, Menu.name(rows[i]), 10, y + 3, 0xffffff, 20);
				// The count is looked up in the row's group table (row[0]) at the row's index
				// (row[1]).
				ResourceLoader.drawText(g, "x" + Tables.data(rows[i][0])[rows[i][1]], 230, y + 3, 0xffe080, 24);
			}
			if (rows.length == 0) {
				ResourceLoader.drawText(g, "T\u00fai tr\u1ed1ng", 120, 110, 0x8090a0, 17);
			} else if (Player.cursor < rows.length) {
				ResourceLoader.drawText(g, Menu.describe(rows[Player.cursor]), 120, 240, 0x80ff80, 17);
			}
			ResourceLoader.drawText(g, message, 120, 262, 0xffffff, 17);
			ResourceLoader.drawText(g, "D\u00f9ng", 4, 315, 0xffffff, 36);
		}
		ResourceLoader.drawText(g, "Tho\u00e1t", 236, 315, 0xffffff, 40);
	}

	private static void figure(Graphics g, String name, int value, int max, int x, int y, int color) {
		ResourceLoader.drawText(g, name + " " + value + "/" + max, x, y, 0xffffff, 20);
		MathUtil.drawGauge(g, x + 90, y + 4, 80, 8, value, max, color);
	}

	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case 65536:
		case 4:
			// Adding length - 1 before the modulo steps back without going negative: with three
			// slots, page 0 goes to 2.
			page = (page + Player.slotOrder.length - 1) % Player.slotOrder.length;
			break;
		case 131072:
		case 8:
			page = (page + 1) % Player.slotOrder.length;
			break;
		case 64:
			tab = 0;
			break;
		case 256:
			// openItems puts page back on the leader and the cursor on 0 before the bag tab shows.
			openItems();
			tab = 1;
			break;
		case 16384:
		case 1:
			if (Player.cursor > 0) Player.cursor--;
			break;
		case 32768:
		case 2:
			// The cursor stops on the last row; with an empty bag it stays at 0.
			if (Player.cursor < bag().length - 1) Player.cursor++;
			break;
		case 16:
		case 4096:
			// Only the bag tab uses items, and only when the cursor points at an existing row.
			if (tab == 1 && Player.cursor < bag().length) {
				use(bag()[Player.cursor]);
			}
			break;
		case 8192:
			Player.statusOpen = false;
			Player.setGameMode(0);
			break;
		}
	}

	public static final void use(short[] row) {
		Role role = role();
		// Group 0 rows whose row[2] is at most 7, or is 12, are used up at once: after
		// Inventory.refresh, the slot whose id matches row[1] is handed to role.useItem by its
		// position. Rows of groups 1..6 are equipment instead.
		if (row[0] == 0 && (row[2] <= 7 || row[2] == 12)) {
			Inventory.refresh();
			for (int i = 0; i < Inventory.slotIds.length; i++) {
				if (Inventory.slotIds[i] == row[1]) {
					role.useItem(i);
					break;
				}
			}
			message = "\u0110\u00e3 d\u00f9ng " + Menu.name(row);
		} else if (row[0] >= 1 && row[0] <= 6) {
			Inventory.equip(role, row);
			message = "\u0110\u00e3 trang b\u1ecb " + Menu.name(row);
		} else {
			message = "Kh\u00f4ng d\u00f9ng \u1edf \u0111\u00e2y \u0111\u01b0\u1ee3c";
		}
		// Using an item can shrink the bag, so the cursor steps back one row: with cursor 4 and
		// four rows left, it moves to 3.
		ResourceLoader.loadGameResources(2);
		if (Player.cursor >= bag().length && Player.cursor > 0) Player.cursor--;
	}

	public final void openStatus() {
		tab = 0;
		page = heroIndex;
		message = "";
	}

	public final void openItems() {
		page = heroIndex;
		Player.cursor = 0;
		message = "";
	}

	/**
	 * Called as quests 1..4 complete: finding Tina (quest 2) brings her into the party (4), quest 4
	 * the third member (3). The leader keeps his place and facing, the followers gather at him.
	 */
	public static final void update() {
		int party = QuestManager.currentQuest == 2 ? 4 : QuestManager.currentQuest == 4 ? 3 : 0;
		if (party != 0) {
			// The leader's Hero is kept across setupParty and put back at slot 0, before the slots
			// and the view are rebuilt around the new party.
			Hero lead = Player.heroes[0];
			Player.setupParty(party);
			Player.heroes[0] = lead;
			Player.setupSlots();
			Hero.resetView();
		}
	}

	public static final void reset() {
		skillActive = false;
	}

	/**
	 * Buff 1 keeps the frame hazards off the heroes while the skill effect hides them.
	 */
	public static final boolean hasBuff(int id) {
		// Only buff 1 exists, and only while the skill effect runs.
		return id == 1 && skillActive;
	}

	public static final void drawStatus(Graphics g) {
		Role role = Player.roles[Settings.activeRole];
		g.setClip(0, 0, 240, 320);
		Player.drawBox(g, 2, 2, 116, 40, 0xa0c0e0, 0x182838);
		if (ResourceLoader.headImages[role.typeId] != null) {
			ResourceLoader.drawRegion(g, ResourceLoader.headImages[role.typeId], 8, 8, 32, 32, 0, 4, 4, 20);
		}
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawText(g, "C" + role.stage, 40, 4, 0xffe080, 20);
	}

	/**
	 * index 0 draws the leader's HP bar, 1 the MP bar.
	 */
	public static final void drawBar(Graphics g, int index) {
		Role role = Player.roles[Settings.activeRole];
		if (index == 0) {
			// The HP bar's maximum includes bonusMaxHp, the same maximum the status screen shows.
			MathUtil.drawGauge(g, 60, 10, 54, 7, role.hp, role.maxHp + role.bonusMaxHp, 0xe03030);
		} else {
			MathUtil.drawGauge(g, 60, 26, 54, 7, role.mp, role.maxMp, 0x3070e0);
		}
	}

	public static final void drawEnding(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// Ending 24 is drawn in a box over the world; any other mode, such as 23, is drawn on
		// black.
		if (Player.gameMode == 24) {
			Player.drawWorld(g);
			Player.drawBox(g, 10, 60, 220, 150, 14272882, 1907997);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
		Player.drawSubsection(g, Player.dialogLine, 20, 70, 8, 200, 0, 0, 15400704, 0);
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawText(g, "\u1ea4n ph\u00edm 0 \u0111\u1ec3 tr\u1edf v\u1ec1", 120, 290, 16777215, 17);
	}
}
