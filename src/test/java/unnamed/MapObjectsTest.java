/*
 * Places the hero in the forest (map 2) with Player.startLevel and checks how its objects answer
 * keys. Each test calls enter, then acts with 5, usually through use, which walks up until
 * Hero.targetSprite names a sprite and presses 5 at it. Results are read straight from game
 * fields: the reels and the bag count, quest 8's value and the crystal count, the leader's hp
 * against the cooldown, ActorView phases, and Trap's arrow order. All tests share one MIDlet and
 * one party, so state set by one test can still be there for the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** In the forest (map 2): the collect reels, hazards, switches and the trap screen. */
public class MapObjectsTest {

	/**
	 * Every field read here goes through Number so byte, short and int fields compare alike as
	 * int.
	 */
	private static int get(Object owner, String field) {
		return ((Number) GameRunner.get(owner, field)).intValue();
	}

	/**
	 * Element i of a static array field of the named game class.
	 */
	private static Object at(String type, String array, int i) {
		return ((Object[]) GameRunner.get(type, array))[i];
	}

	/**
	 * The leading role: Settings.activeRole indexes Player.roles.
	 */
	private static Object leader() {
		return at("Player", "roles", get("Settings", "activeRole"));
	}

	/**
	 * The parameters are final so the anonymous Check can read them; the wait fails after
	 * GameRunner's 15 s.
	 */
	private static void waitFor(String what, final String type, final String field, final int value) {
		GameRunner.waitFor(what, new GameRunner.Check() {
			public boolean ok() {
				return get(type, field) == value;
			}
		});
	}

	/** The hero stands in the forest at (x, y), facing direction. */
	private static void enter(int x, int y, int direction) {
		// When an earlier test, of this class or another, already started the MIDlet, the menu,
		// resetAll and setupParty are skipped and the existing party is kept.
		if (GameRunner.midlet == null) {
			GameRunner.toMenu();
			// As a new game starts.
			GameRunner.invoke("Player", "resetAll", new Object[0]);
			GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(1)});
		}
		// Arguments are map id, x, y and direction, the same values the tests later compare with
		// Camera.mapId and the hero's x and y.
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(2), new Integer(x), new Integer(y),
				new Integer(direction)});
		GameRunner.waitForState(4);
	}

	@Test
	public void threeAlikeOnTheReelsPayTheItemAndTheFifthRoundUsesTheSpotUp() {
		enter(64, 80, 1);
		// streakA is set to 4 so this visit counts as the fifth round, after which the spot's
		// sprite must be inactive.
		GameRunner.set("Player", "streakA", new Byte((byte) 4));
		use();
		// Taken before the reels are played, so the same sprite can be checked once the prize is
		// paid.
		int spot = get("Hero", "targetSprite");
		// One 5 per reel; after the third the three reels must hold the same symbol.
		for (int i = 0; i < 3; i++) {
			GameRunner.press('5');
		}
		byte[] reels = (byte[]) GameRunner.get("Player", "reels");
		assertEquals(reels[0], reels[1]);
		assertEquals(reels[0], reels[2]);
		// The symbol picks row 68 + symbol of itemData, and column 1 of that row is the bag slot;
		// for symbol 2 that is itemData[70][1].
		int entry = ((short[][]) GameRunner.get("ResourceLoader", "itemData"))[68 + reels[0]][1];
		// The same array is read again after the prize, so its count is expected to rise in place
		// by exactly one.
		byte[] bag = (byte[]) GameRunner.invoke("Tables", "data", new Object[] {new Integer(0)});
		int held = bag[entry];
		waitFor("the prize", "Player", "gameMode", 0);
		assertEquals(held + 1, bag[entry]);
		assertFalse(((Boolean) GameRunner.get(at("Player", "sprites", spot), "active")).booleanValue());
	}

	/** Walks up to the sprite above and presses 5 at it. */
	private static void use() {
		GameRunner.hold('2', new GameRunner.Check() {
			public boolean ok() {
				return get("Hero", "targetSprite") != -1;
			}
		});
		GameRunner.press('5');
	}

	@Test
	public void aCrystalCountsTowardQuest8AndAWarpStoneMovesTheHeroToItsTarget() {
		enter(160, 100, 1);
		// Quest 8 at step 1 with nine crystals found: the tenth moves it to step 2.
		GameRunner.invoke("QuestManager", "setCurrentQuest", new Object[] {new Byte((byte) 8)});
		GameRunner.invoke("QuestManager", "setQuestValue", new Object[] {new Integer(8), new Integer(1)});
		GameRunner.set("QuestManager", "crystalCount", new Integer(9));
		use();
		GameRunner.press('5');
		assertEquals(10, get("QuestManager", "crystalCount"));
		assertEquals(2, ((Number) GameRunner.invoke("QuestManager", "getQuestValue", new Object[] {new Integer(8)})).intValue());
		// '6' is held 500 ms by hand, longer than press's 150 ms, to move the hero off the crystal
		// before use looks for the next sprite.
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer('6')});
		GameRunner.pause(500);
		GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer('6')});
		use();
		// The warp stone's target is map 0 at (240, 300); once there no sprite is targeted, so
		// targetSprite is -1.
		waitFor("the town", "Camera", "mapId", 0);
		GameRunner.waitForState(4);
		assertEquals(240, get(at("Player", "heroes", 0), "x"));
		assertEquals(300, get(at("Player", "heroes", 0), "y"));
		assertEquals(-1, get("Hero", "targetSprite"));
	}

	@Test
	public void aHazardLowersHpOncePerCooldown() {
		// Standing at (150, 250) facing 0 is enough to be hit without any key; hp 500 leaves room
		// for two hits.
		enter(150, 250, 0);
		GameRunner.set(leader(), "hp", new Integer(500));
		// cooldown above 20 marks a fresh hit; hp sampled then must hold for 500 ms and then drop
		// by exactly 12 on the next hit.
		GameRunner.waitFor("a hit", new GameRunner.Check() {
			public boolean ok() {
				return get("Player", "cooldown") > 20;
			}
		});
		final int hp = get(leader(), "hp");
		GameRunner.pause(500);
		assertEquals(hp, get(leader(), "hp"));
		GameRunner.waitFor("the next hit", new GameRunner.Check() {
			public boolean ok() {
				return get(leader(), "hp") != hp;
			}
		});
		assertEquals(hp - 12, get(leader(), "hp"));
	}

	@Test
	public void aSwitchAndAChestOpenOnceWith5() {
		enter(120, 150, 0);
		// activeId names the object in reach: 1 for the switch at (120, 150), whose view is
		// actorViews[0], and 2 for the chest at (280, 150), actorViews[1]; 5 moves that view to
		// phase 1.
		waitFor("the switch", "ActorView", "activeId", 1);
		GameRunner.press('5');
		assertEquals(1, get(at("Player", "actorViews", 0), "phase"));
		enter(280, 150, 0);
		waitFor("the chest", "ActorView", "activeId", 2);
		GameRunner.press('5');
		assertEquals(1, get(at("Player", "actorViews", 1), "phase"));
		// After the chest opens nothing is in reach any more, so a second 5 would have no object
		// to act on.
		assertEquals(-1, get("ActorView", "activeId"));
	}

	@Test
	public void theTrapDoorsPuzzleLetsTheHeroOutWhereHeCameIn() {
		// keys is indexed by Trap.arrows values 0..3; arrows[1] ^ 1 swaps 0 with 1 and 2 with 3,
		// so the second press is the opposite direction and must send step back to 0.
		char[] keys = {'8', '2', '6', '4'};
		enter(200, 330, 0);
		// Walking up from (200, 330) springs the trap, shown by gameMode 15.
		GameRunner.hold('8', new GameRunner.Check() {
			public boolean ok() {
				return get("Player", "gameMode") == 15;
			}
		});
		int[] arrows = (int[]) GameRunner.get("Trap", "arrows");
		GameRunner.press(keys[arrows[0]]);
		assertEquals(1, get("Trap", "step"));
		GameRunner.press(keys[arrows[1] ^ 1]);
		assertEquals(0, get("Trap", "step"));
		// Four correct presses solve it; the hero must be back on map 2 at the same (200, 330) he
		// entered from.
		for (int i = 0; i < 4; i++) {
			GameRunner.press(keys[arrows[i]]);
		}
		waitFor("the forest", "Player", "gameMode", 0);
		GameRunner.waitForState(4);
		assertEquals(2, get("Camera", "mapId"));
		assertEquals(200, get(at("Player", "heroes", 0), "x"));
		assertEquals(330, get(at("Player", "heroes", 0), "y"));
	}
}
