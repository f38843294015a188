package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu's entries, moved through with the directions and chosen with 5. */
public class MainMenuTest {

	private static int menuIndex() {
		return ((Number) GameRunner.get("ResourceLoader", "menuIndex")).intValue();
	}

	private static int page() {
		return ((Number) GameRunner.get("Player", "pendingMode")).intValue();
	}

	@Test
	public void directionsMoveOverTheEntriesAndNewGameLoadsTheStory() {
		GameRunner.toMenu();
		assertEquals(0, page());
		// Up from the first entry wraps to the last, down from the last back to the first.
		GameRunner.press('2');
		assertEquals(2, menuIndex());
		GameRunner.press('8');
		assertEquals(0, menuIndex());
		GameRunner.press('8');
		assertEquals(1, menuIndex());
		// Continue opens the save slots; the right soft key goes back to it.
		GameRunner.press('5');
		assertEquals(1, page());
		assertEquals(0, menuIndex());
		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertEquals(0, page());
		assertEquals(1, menuIndex());

		// A new game: a party of role 0, quests from the start, the tutorial battle armed for the
		// first encounter, then loading and the story.
		GameRunner.press('2');
		GameRunner.press('5');
		assertEquals(10, ((Number) GameRunner.get("Player", "nextAction")).intValue());
		assertEquals(1, ((Number) GameRunner.get("Player", "activeIndex")).intValue());
		assertEquals(0, ((Number) GameRunner.get("QuestManager", "currentQuest")).intValue());
		assertEquals(Boolean.TRUE, GameRunner.get("SceneFlags", "altScene"));
		GameRunner.waitForState(10);
	}

	@Test
	public void continueOnANeverSavedSlotShowsTheFailureAndStays() {
		GameRunner.toMenu();
		try {
			GameRunner.invoke("javax.microedition.rms.RecordStore", "deleteRecordStore", new Object[] {"2"});
		} catch (AssertionError noSuchStore) {
		}
		GameRunner.set("ResourceLoader", "menuIndex", new Integer(1));
		GameRunner.press('5');
		GameRunner.press('2');
		assertEquals(2, menuIndex());
		GameRunner.press('5');
		assertEquals(3, GameRunner.state());
		assertEquals(2, page());
		assertEquals(1, ((Number) GameRunner.get("Player", "menuState")).intValue());
		// Any key closes the failure and leaves the slots as they were.
		GameRunner.press('8');
		assertEquals(1, page());
		assertEquals(2, menuIndex());
		assertEquals(0, ((Number) GameRunner.get("Player", "menuState")).intValue());
		assertEquals(3, GameRunner.state());
	}
}
