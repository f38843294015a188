package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The shops buy and sell for gold; key 0 and key 7 open the status and items
 * screen, where items are used and equipment put on.
 */
public class ShopStatusTest {

	private static Object[] roles;

	/** The town with a party of three, an empty bag and no gold. */
	@Before
	public void onTheMap() {
		if (GameRunner.midlet == null) {
			GameRunner.toSoundPrompt();
			GameRunner.invoke("PaymentDialog", "answerPaidForTest", new Object[] {Boolean.TRUE});
			GameRunner.press(GameRunner.RIGHT_SOFT);
			GameRunner.waitForState(101);
			GameRunner.press(GameRunner.LEFT_SOFT);
			GameRunner.waitForState(3);
			GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(3)});
			GameRunner.invoke("Player", "setState", new Object[] {new Integer(4)});
			GameRunner.waitForState(4);
			roles = (Object[]) GameRunner.get("Player", "roles");
		}
		GameRunner.invoke("Player", "setGameMode", new Object[] {new Integer(0)});
		for (int i = 0; i < 3; i++) {
			GameRunner.invoke(roles[i], "applyClassStats", new Object[] {new Integer(i)});
		}
		GameRunner.invoke("Tables", "resetTables", new Object[0]);
		GameRunner.invoke("Inventory", "refresh", new Object[0]);
		GameRunner.set("Inventory", "items", new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
		GameRunner.set("Inventory", "money", new Integer(0));
	}

	private static int intOf(Object owner, String name) {
		return ((Number) GameRunner.get(owner, name)).intValue();
	}

	/** A role's figure (a field of Actor, Role's base); a value of -1 only reads it. */
	private static int figure(int role, String name, int value) {
		try {
			if (value >= 0) GameRunner.field(GameRunner.type("Actor"), name).setInt(roles[role], value);
			return GameRunner.field(GameRunner.type("Actor"), name).getInt(roles[role]);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int figure(int role, String name) {
		return figure(role, name, -1);
	}

	private static int held(int group, int entry) {
		return ((byte[]) GameRunner.invoke("Tables", "data", new Object[] {new Integer(group)}))[entry];
	}

	private static void give(int group, int entry) {
		GameRunner.invoke("Inventory", "add",
				new Object[] {GameRunner.invoke("Inventory", "row", new Object[] {new Integer(group), new Integer(entry)})});
	}

	/** 5 beside the town's sprite of that category: 1 is the item shop, 2 the smith. */
	private static void talkTo(int category) {
		Object[] sprites = (Object[]) GameRunner.get("Player", "sprites");
		for (int i = 0; i < sprites.length; i++) {
			if (intOf(sprites[i], "category") == category && GameRunner.get(sprites[i], "active") == Boolean.TRUE) {
				GameRunner.set("Hero", "targetSprite", new Integer(i));
			}
		}
		GameRunner.press('5');
		assertEquals(3, intOf("Player", "gameMode"));
	}

	@Test
	public void theItemShopSellsAndBuysBack() {
		GameRunner.set("Inventory", "money", new Integer(200));
		talkTo(1);
		GameRunner.press('5');
		// The first item for sale is the small HP potion at 50.
		assertEquals(150, intOf("Inventory", "money"));
		assertEquals(1, held(0, 0));
		assertEquals(0, ((byte[]) GameRunner.get("Inventory", "slotIds"))[0]);

		GameRunner.press('6');
		assertEquals(1, intOf("Menu", "page"));
		GameRunner.press('5');
		assertEquals(175, intOf("Inventory", "money"));
		assertEquals(0, held(0, 0));
		assertEquals(-1, ((byte[]) GameRunner.get("Inventory", "slotIds"))[0]);

		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertEquals(0, intOf("Player", "gameMode"));
	}

	@Test
	public void theSmithRefusesWithoutGoldAndBuysOnlyWhatIsHeld() {
		GameRunner.set("Inventory", "money", new Integer(50));
		talkTo(2);
		GameRunner.press('5');
		// The wooden sword costs 100.
		assertEquals(50, intOf("Inventory", "money"));
		assertEquals(0, held(1, 0));

		GameRunner.set("Inventory", "money", new Integer(150));
		GameRunner.press('5');
		assertEquals(50, intOf("Inventory", "money"));
		assertEquals(1, held(1, 0));

		GameRunner.press('6');
		assertEquals(5, intOf("Menu", "page"));
		GameRunner.press('5');
		GameRunner.press('5');
		// Sold back once for half the price; the second press finds nothing left to sell.
		assertEquals(100, intOf("Inventory", "money"));
		assertEquals(0, held(1, 0));
	}

	@Test
	public void keysZeroAndSevenOpenTheScreenWhereItemsAreUsedAndWorn() {
		GameRunner.press('0');
		assertEquals(2, intOf("Player", "gameMode"));
		assertEquals(0, intOf("Game", "tab"));
		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertEquals(0, intOf("Player", "gameMode"));

		give(0, 0);
		give(1, 0);
		figure(0, "hp", 10);
		int attack = figure(0, "attack");
		GameRunner.press('7');
		assertEquals(2, intOf("Player", "gameMode"));
		assertEquals(1, intOf("Game", "tab"));
		GameRunner.press('5');
		// The small HP potion heals the leader by 100 and is used up.
		assertEquals(110, figure(0, "hp"));
		assertEquals(0, held(0, 0));
		GameRunner.press('5');
		// The wooden sword adds 8 attack and leaves the bag for the weapon slot.
		assertEquals(attack + 8, figure(0, "attack"));
		assertEquals(0, ((byte[]) GameRunner.get("Inventory", "items"))[0]);
		assertEquals(0, held(1, 0));
	}

	@Test
	public void aNewWeaponPutsTheOldOneBackAndBattleItemsWait() {
		give(1, 0);
		give(1, 1);
		give(0, 11);
		int attack = figure(1, "attack");
		GameRunner.press('7');
		// The second party member; the bag lists the freezing charm, then the swords.
		GameRunner.press('6');
		GameRunner.press('5');
		assertEquals(1, held(0, 11));
		assertEquals(Boolean.FALSE, GameRunner.get("Actor", "frozen"));
		GameRunner.press('8');
		GameRunner.press('5');
		GameRunner.press('5');
		// Wearing the bronze sword (16) after the wooden one (8) leaves 16 added, the wooden back.
		assertEquals(attack + 16, figure(1, "attack"));
		assertEquals(1, held(1, 0));
		assertEquals(0, held(1, 1));
		assertEquals(1, ((byte[]) GameRunner.get("Inventory", "items"))[6]);
	}
}
