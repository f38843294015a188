package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The opening story, the scripted scenes and the endings. */
public class StoryTest {

	/** A party of one (as a new game has) enters map mapId at (x, y) facing direction. */
	private static void toWorld(int mapId, int x, int y, int direction) {
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(1)});
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(mapId), new Integer(x), new Integer(y),
				new Integer(direction)});
		GameRunner.waitForState(4);
		GameRunner.waitFor("the world", new GameRunner.Check() {
			public boolean ok() {
				return ((Number) GameRunner.get("ScreenTransition", "phase")).intValue() == 0;
			}
		});
	}

	private static int gameMode() {
		return ((Number) GameRunner.get("Player", "gameMode")).intValue();
	}

	private static void waitForGameMode(final int mode) {
		GameRunner.waitFor("gameMode " + mode, new GameRunner.Check() {
			public boolean ok() {
				return GameRunner.state() == 4 && gameMode() == mode;
			}
		});
	}

	/** Presses 5 until the dialog of gameMode 11 is read to its end. */
	private static void readDialog() {
		waitForGameMode(11);
		for (int i = 0; i < 20 && gameMode() == 11; i++) {
			GameRunner.press('5');
		}
		assertTrue(gameMode() != 11);
	}

	/** Walks left into the town's first townsperson, made a scene trigger (category 25), and uses it. */
	private static void useSceneTrigger() {
		Object sprite = ((Object[]) GameRunner.get("Player", "sprites"))[0];
		GameRunner.set(sprite, "category", new Integer(25));
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer('4')});
		GameRunner.pause(400);
		GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer('4')});
		assertEquals(0, ((Number) GameRunner.get("Hero", "targetSprite")).intValue());
		GameRunner.press('5');
	}

	private static void startPhase(String battleFlag, int sceneId) {
		GameRunner.set("Achievements", "sceneId", new Integer(sceneId));
		GameRunner.set("Story", battleFlag, Boolean.TRUE);
		GameRunner.set("ScreenTransition", "timer", new Integer(0));
		GameRunner.set("ScreenTransition", "phase", new Integer(8));
	}

	@Test
	public void newGameStoryEndsInTheWorld() {
		GameRunner.toMenu();
		// The menu's first entry, a new game, loads the story (state 10).
		GameRunner.set("ResourceLoader", "menuIndex", new Integer(0));
		GameRunner.press('5');
		GameRunner.waitForState(10);
		assertEquals(Boolean.TRUE, GameRunner.get("Story", "playing"));
		assertEquals(Boolean.TRUE, GameRunner.get("Story", "hintVisible"));
		assertEquals(1, ((Number) GameRunner.get("Story", "storyChapter")).intValue());
		// 5 shows a part at once, the next 5 turns it; the pages then end on their own.
		int lastPage = 0;
		for (int i = 0; i < 40 && GameRunner.state() == 10; i++) {
			lastPage = Math.max(lastPage, ((Number) GameRunner.get("Story", "storyPage")).intValue());
			GameRunner.press('5');
		}
		assertEquals(1, lastPage);
		assertEquals(Boolean.FALSE, GameRunner.get("Story", "playing"));
		// The world opens where a new game begins.
		GameRunner.waitForState(4);
		assertEquals(0, ((Number) GameRunner.get("Camera", "mapId")).intValue());
		Object hero = ((Object[]) GameRunner.get("Player", "heroes"))[0];
		assertEquals(240, ((Number) GameRunner.get(hero, "x")).intValue());
		assertEquals(200, ((Number) GameRunner.get(hero, "y")).intValue());
		assertEquals(0, gameMode());
	}

	@Test
	public void sceneRunsToItsEndAndGivesTheMapBack() {
		GameRunner.toMenu();
		toWorld(0, 100, 150, 3);
		useSceneTrigger();
		// Scene 14 of the town: a talk, its script in the story screen, a talk, the map.
		readDialog();
		assertEquals(14, ((Number) GameRunner.get("Achievements", "sceneId")).intValue());
		GameRunner.waitForState(10);
		assertEquals(Boolean.TRUE, GameRunner.get("Story", "scriptPending"));
		readDialog();
		waitForGameMode(0);
		assertEquals(1, ((Number) ((byte[]) GameRunner.get("Achievements", "unlocked"))[14]).intValue());
		assertEquals(1, ((Number) GameRunner.get("Achievements", "points")).intValue());
		assertEquals(Boolean.FALSE, GameRunner.get("Achievements", "pending"));
		assertEquals(Boolean.FALSE, GameRunner.get("Story", "scriptPending"));

		// The next trigger in the town plays scene 24: its effect takes sprite 0 away, its script
		// plays, and any key leaves its end screen for the menu.
		Object sprite = ((Object[]) GameRunner.get("Player", "sprites"))[0];
		useSceneTrigger();
		GameRunner.waitForState(10);
		assertEquals(Boolean.FALSE, GameRunner.get(sprite, "active"));
		waitForGameMode(4);
		GameRunner.press('7');
		GameRunner.waitForState(3);
	}

	@Test
	public void thirdEventBattleWonEndsWithTheClosingLabelThenTheMenu() {
		GameRunner.toMenu();
		toWorld(1, 100, 200, 0);
		startPhase("thirdEventBattle", 25);
		GameRunner.waitForState(10);
		// The script goes on at step 10 of scene 25: a talk, then the closing label.
		readDialog();
		waitForGameMode(25);
		assertEquals(Boolean.TRUE, GameRunner.get("QuestManager", "questFlag"));
		long begin = System.currentTimeMillis();
		GameRunner.waitFor("the menu", new GameRunner.Check() {
			public boolean ok() {
				return GameRunner.state() == 3 && GameRunner.get("QuestManager", "questFlag") == Boolean.FALSE;
			}
		});
		assertTrue(System.currentTimeMillis() - begin > 5000);
		assertEquals(Boolean.FALSE, GameRunner.get("Achievements", "pending"));
	}

	@Test
	public void firstEventBattleWonGoesOnToTheEndingThatKeyZeroCloses() {
		GameRunner.toMenu();
		toWorld(1, 100, 200, 0);
		// Scene 15 of the field: a talk, then its event battle.
		GameRunner.set("Achievements", "pending", Boolean.TRUE);
		readDialog();
		GameRunner.waitForState(5);
		assertEquals(Boolean.TRUE, GameRunner.get("Story", "firstEventBattle"));
		// The battle won, its result closes with the disc (phase 8): the script, then step 4.
		GameRunner.set("ScreenTransition", "timer", new Integer(0));
		GameRunner.set("ScreenTransition", "phase", new Integer(8));
		GameRunner.waitForState(10);
		readDialog();
		waitForGameMode(23);
		// The ending's text types out; 5 does not leave it.
		GameRunner.waitFor("the ending's text", new GameRunner.Check() {
			public boolean ok() {
				return ((Number) GameRunner.get("Player", "lineCount")).intValue() > 0;
			}
		});
		GameRunner.press('5');
		assertEquals(23, gameMode());
		GameRunner.press('0');
		waitForGameMode(0);
		assertEquals(Boolean.TRUE, GameRunner.get("QuestManager", "showHint"));
		assertEquals(2, ((Number) GameRunner.get("Story", "stage1")).intValue());
	}
}
