package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hero walks the town, walls and townsfolk stop him, and doors join the maps. */
public class WorldTest {

	private static final int LEFT = '4', UP = '2', DOWN = '8';

	private static int get(String type, String field) {
		return ((Number) GameRunner.get(type, field)).intValue();
	}

	private static int hero(String field) {
		return ((Number) GameRunner.get(((Object[]) GameRunner.get("Player", "heroes"))[0], field)).intValue();
	}

	/** Holds the key until check holds. */
	private static void hold(int key, GameRunner.Check check) {
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer(key)});
		try {
			GameRunner.waitFor("a walk", check);
		} finally {
			GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer(key)});
		}
	}

	/** Holds the key for a while; the hero walks 4 px a frame. */
	private static void walk(int key, long ms) {
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer(key)});
		GameRunner.pause(ms);
		GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer(key)});
		GameRunner.pause(150);
	}

	private static void enter(int map, int x, int y, int direction) {
		if (GameRunner.midlet == null) {
			GameRunner.toMenu();
			// A party of one, as a new game has.
			GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(1)});
		}
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(map), new Integer(x), new Integer(y),
				new Integer(direction)});
		GameRunner.waitForState(4);
	}

	private static void assertHero(int map, int x, int y, int direction) {
		assertEquals(map, get("Camera", "mapId"));
		assertEquals(x, hero("x"));
		assertEquals(y, hero("y"));
		assertEquals(direction, hero("direction"));
	}

	@Test
	public void theHeroWalksTillATownspersonOrAWallStopsHimAndTheViewStaysOnTheMap() {
		enter(0, 200, 150, 3);
		// The townsperson standing at x 72 (16 wide) stops him and becomes his target.
		walk(LEFT, 2500);
		assertHero(0, 88, 150, 3);
		assertEquals(0, get("Hero", "targetSprite"));
		// The house wall ending at y 96 stops his feet (8 px high) going up.
		walk(UP, 1500);
		assertHero(0, 88, 106, 1);
		assertEquals(0, get("Camera", "cameraX"));
		assertEquals(0, get("Camera", "cameraY"));
	}

	@Test
	public void aDoorLeadsToTheFieldAndAnotherBack() {
		enter(0, 240, 360, 0);
		hold(DOWN, new GameRunner.Check() {
			public boolean ok() {
				return get("Hero", "pendingDoor") != -1;
			}
		});
		GameRunner.waitFor("the field", new GameRunner.Check() {
			public boolean ok() {
				return get("Camera", "mapId") == 1 && GameRunner.state() == 4;
			}
		});
		assertHero(1, 192, 56, 0);
		hold(UP, new GameRunner.Check() {
			public boolean ok() {
				return get("Hero", "pendingDoor") != -1;
			}
		});
		GameRunner.waitFor("the town", new GameRunner.Check() {
			public boolean ok() {
				return get("Camera", "mapId") == 0 && GameRunner.state() == 4;
			}
		});
		assertHero(0, 240, 370, 1);
		// The view keeps to the map's bottom edge (416 - 320).
		assertEquals(120, get("Camera", "cameraX"));
		assertEquals(96, get("Camera", "cameraY"));
	}
}
