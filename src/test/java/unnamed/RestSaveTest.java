/*
 * Tests the town's rest spot and the save slots against the shared MIDlet. onTheRestSpot deletes
 * the slot's record store, returns to the menu, resets the game and starts map 0 on the mat with a
 * party of one. The first test lets the mat refill hp and mp, sets marked figures, saves slot 1
 * with the key sequence, then changes map, party, lead and figures and continues slot 1 from the
 * main menu, checking each value came back. The second test closes the save prompt once without
 * storing and then saves slot 0. Record store names are the slot numbers as strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rest spot heals and opens the save menu; continue brings back the saved game. */
public class RestSaveTest {

	private static int get(Object owner, String field) {
		return ((Number) GameRunner.get(owner, field)).intValue();
	}

	/**
	 * The one member that setupParty(1) makes; its figures are what the save must keep.
	 */
	private static Object role0() {
		return ((Object[]) GameRunner.get("Player", "roles"))[0];
	}

	private static Object hero() {
		return ((Object[]) GameRunner.get("Player", "heroes"))[0];
	}

	/**
	 * A slot counts as saved when a record store of that name exists; RecordStore is looked up
	 * through the game's class loader like the game classes.
	 */
	private static boolean stored(String slot) {
		return Arrays.asList((String[]) GameRunner.invoke("javax.microedition.rms.RecordStore", "listRecordStores",
				new Object[0])).contains(slot);
	}

	/**
	 * Deleting a store that does not exist throws; GameRunner wraps that in an AssertionError,
	 * which is ignored so an already empty slot is fine.
	 */
	private static void delete(String slot) {
		try {
			GameRunner.invoke("javax.microedition.rms.RecordStore", "deleteRecordStore", new Object[] {slot});
		} catch (AssertionError noSuchStore) {
		}
	}

	/** A new game's party of one, standing on the town's rest spot (176, 232, 24x16). */
	private static void onTheRestSpot(String slot) {
		// The slot is emptied first, so stored and continue see only what this test saves.
		if (GameRunner.midlet == null) GameRunner.toMenu();
		delete(slot);
		// Back to the menu before resetAll and startLevel, whatever state the previous test left.
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(3)});
		GameRunner.waitForState(3);
		GameRunner.invoke("Player", "resetAll", new Object[0]);
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(1)});
		// (176, 240) lies inside the mat's box, x 176..200 and y 232..248; direction 0.
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(0), new Integer(176), new Integer(240), new Integer(0)});
		GameRunner.waitForState(4);
	}

	@Test
	public void theRestSpotHealsAndASlotSavedThereContinuesTheSameGame() {
		onTheRestSpot("1");
		final Object role = role0();
		final int maxHp = get(role, "maxHp"), maxMp = get(role, "maxMp");
		// hp 30 short of its maximum and mp 0 make the heal visible; after both are full, 200 ms
		// more shows they stay at the maximum.
		GameRunner.set(role, "hp", new Integer(maxHp - 30));
		GameRunner.set(role, "mp", new Integer(0));
		GameRunner.waitFor("the rest", new GameRunner.Check() {
			public boolean ok() {
				return get(role, "hp") == maxHp && get(role, "mp") == maxMp;
			}
		});
		GameRunner.pause(200);
		assertEquals(maxHp, get(role, "hp"));
		assertEquals(maxMp, get(role, "mp"));

		// What the party has: figures, gold, a potion, quest 3 at its second step.
		GameRunner.set(role, "attack", new Integer(77));
		GameRunner.set("Inventory", "money", new Integer(1234));
		// Inventory.row(0, 2) builds the potion's row for add; after loading, Tables.data1[2] == 1
		// and items[2].alive show it came back.
		GameRunner.invoke("Inventory", "add", new Object[] {GameRunner.invoke("Inventory", "row", new Object[] {new Integer(0), new Integer(2)})});
		GameRunner.invoke("QuestManager", "setCurrentQuest", new Object[] {new Byte((byte) 3)});
		((byte[]) GameRunner.get("QuestManager", "questStatus"))[3] = 0;
		((byte[]) GameRunner.get("QuestManager", "questValues"))[3] = 2;

		// 5 opens the save menu; the right soft key the slots; right picks slot 1; 5 asks, 5 saves.
		GameRunner.press('5');
		// gameMode 22 is the save menu; menuMode 1 on the canvas is its slot list.
		assertEquals(22, get("Player", "gameMode"));
		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertEquals(1, get(GameRunner.canvas(), "menuMode"));
		GameRunner.press('6');
		GameRunner.press('5');
		// menuState 3 is the question and 1 the saved notice; the last 5 closes it and gameMode
		// returns to 0.
		assertEquals(3, get("Player", "menuState"));
		GameRunner.press('5');
		assertEquals(1, get("Player", "menuState"));
		GameRunner.press('5');
		assertEquals(0, get("Player", "gameMode"));

		// Elsewhere with nothing and Tina in the lead ('#'), then the main menu's continue on slot 1.
		GameRunner.set("Inventory", "money", new Integer(0));
		GameRunner.invoke("Tables", "resetTables", new Object[0]);
		GameRunner.invoke("QuestManager", "resetQuestStatus", new Object[0]);
		// Party of four, map 1 at (100, 100) facing 2, and '#' moving the lead to role 1: each
		// differs from what slot 1 holds, so every check below proves a restored value.
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(4)});
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(1), new Integer(100), new Integer(100), new Integer(2)});
		GameRunner.waitForState(4);
		GameRunner.press('#');
		assertEquals(1, get("Settings", "activeRole"));
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(3)});
		GameRunner.waitForState(3);
		// menuIndex 1 is continue; 5 opens the slots at index 0, '8' moves to slot 1, and 5 loads
		// it.
		GameRunner.set("ResourceLoader", "menuIndex", new Integer(1));
		GameRunner.press('5');
		GameRunner.press('8');
		GameRunner.press('5');
		GameRunner.waitForState(4);

		assertEquals(0, get("Camera", "mapId"));
		assertEquals(176, get(hero(), "x"));
		assertEquals(240, get(hero(), "y"));
		assertEquals(0, get(hero(), "direction"));
		assertEquals(maxHp, get(role0(), "hp"));
		assertEquals(77, get(role0(), "attack"));
		assertEquals(1, get(role0(), "stage"));
		assertEquals(1234, get("Inventory", "money"));
		assertEquals(1, ((byte[]) GameRunner.get("Tables", "data1"))[2]);
		assertTrue(((Boolean) GameRunner.get(((Object[]) GameRunner.get("Player", "items"))[2], "alive")).booleanValue());
		assertEquals(3, get("QuestManager", "currentQuest"));
		assertEquals(2, ((byte[]) GameRunner.get("QuestManager", "questValues"))[3]);
		// The saved party of one is led by its only member.
		assertEquals(0, get("Settings", "activeRole"));
		assertEquals(0, get("Game", "heroIndex"));

		// Walking off the mat lets it go: no tip, and 5 no longer opens the save menu.
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer('4')});
		GameRunner.pause(600);
		GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer('4')});
		// In 600 ms '4' must take the hero from x 176 to below 160, clear of the mat's left edge
		// at 176.
		assertTrue(get(hero(), "x") < 160);
		assertEquals(-1, get("Hero", "targetSprite"));
		GameRunner.press('5');
		assertEquals(0, get("Player", "gameMode"));
	}

	@Test
	public void theSecondEntryClosesTheFirstSavesSlotZero() {
		// Slot 0: on the menu that 5 opens, '8' then 5 picks the second entry, which closes it
		// with nothing stored.
		onTheRestSpot("0");
		GameRunner.press('5');
		GameRunner.press('8');
		GameRunner.press('5');
		assertEquals(0, get("Player", "gameMode"));
		assertFalse(stored("0"));
		// Opened again, 5 on the first entry and 5 once more store slot 0 and start
		// MathUtil.toastTimer.
		GameRunner.press('5');
		GameRunner.press('5');
		assertEquals(0, get("Player", "gameMode"));
		assertTrue(stored("0"));
		assertTrue(get("MathUtil", "toastTimer") > 0);
	}
}
