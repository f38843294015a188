package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Walking the field meets monsters; the party and the monsters fight on their turn
 * meters; a win pays and returns to the map, a loss shows the game-over screen, then the menu; the
 * tutorial battle and the map's boss run the same battle.
 */
public class BattleTest {

	private static final int RIGHT = -4;
	private static final int LEFT = -3;

	/** A new game's party (role 0) on the field map (1) at (x, y), loaded as the game loads maps. */
	private static Object newParty(int x, int y) {
		GameRunner.toMenu();
		// As the main menu's new game: the roles' first figures, the party of role 0.
		GameRunner.invoke("Player", "resetAll", new Object[0]);
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(1)});
		// Past the tutorial battle that a new game's first encounter is.
		GameRunner.set("SceneFlags", "altScene", Boolean.FALSE);
		Object role = ((Object[]) GameRunner.get("Player", "roles"))[0];
		GameRunner.set("Settings", "activeRole", new Integer(0));
		GameRunner.set("Settings", "stepsLeft", new Integer(-1));
		GameRunner.set("Player", "gameMode", new Integer(0));
		GameRunner.set("Camera", "mapId", new Integer(1));
		Object hero = ((Object[]) GameRunner.get("Player", "heroes"))[0];
		GameRunner.set(hero, "x", new Integer(x));
		GameRunner.set(hero, "y", new Integer(y));
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(4)});
		GameRunner.waitForState(4);
		return role;
	}

	/** What a random encounter of the field does, with one monster of group 0 (kind 0). */
	private static void encounter() {
		GameRunner.invoke("Player", "startTransition", new Object[] {new Integer(1), new Integer(0), Boolean.TRUE});
		GameRunner.waitForState(5);
		waitLong("the fight", "Settings", "phase", 1);
	}

	private static int intOf(Object owner, String name) {
		return ((Number) GameRunner.get(owner, name)).intValue();
	}

	private static void waitLong(String what, Object owner, String name, int value) {
		GameRunner.waitLong(what, owner, name, value);
	}

	/** Holds a direction for ms milliseconds, as a thumb on the key does. */
	private static void hold(int keyCode, long ms) {
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer(keyCode)});
		GameRunner.pause(ms);
		GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer(keyCode)});
	}

	@Test
	public void walkingTheFieldMeetsARandomEncounter() {
		newParty(60, 420);
		long end = System.currentTimeMillis() + 60000;
		while (GameRunner.state() == 4 && System.currentTimeMillis() < end) {
			hold(RIGHT, 1000);
			hold(LEFT, 1000);
		}
		GameRunner.waitForState(5);
		assertEquals(Boolean.TRUE, GameRunner.get("Settings", "randomEncounter"));
		int count = intOf("Player", "actorCount");
		assertTrue("monsters " + count, count >= 1 && count <= 3);
		waitLong("the fight", "Settings", "phase", 1);
	}

	@Test
	public void aWonBattlePaysExpAndMoneyRaisesTheStageAndReturnsToTheMap() {
		Object role = newParty(60, 420);
		GameRunner.set(role, "stageProgress", new Integer(100));
		int money = intOf("Inventory", "money");
		encounter();
		waitLong("the win", "Settings", "phase", 2);
		// 100 + 30 passes type 0's first threshold (125): stage 2 keeps the 5 left over.
		assertEquals(money + 20, intOf("Inventory", "money"));
		assertEquals(2, intOf(role, "stage"));
		assertEquals(5, intOf(role, "stageProgress"));
		GameRunner.press('5');
		GameRunner.waitForState(4);
		assertEquals(0, intOf("Player", "gameMode"));
		assertEquals(1, intOf("Camera", "mapId"));
	}

	@Test
	public void aMonstersBlowTakesAttackLessArmorOrAChipWhenArmorStopsIt() {
		Object role = newParty(60, 420);
		encounter();
		// The monster lasts while the blows are watched.
		GameRunner.set(((Object[]) GameRunner.get("Player", "actors"))[0], "hp", new Integer(1000));
		// Type 0 has armor 16 at stage 1; the monster strikes with 22.
		assertEquals(6, nextBlow(role));
		GameRunner.set(role, "armor", new Integer(60));
		int chip = nextBlow(role);
		assertTrue("chip " + chip, chip >= 11 && chip <= 15);
	}

	/** The hp the role loses to the next blow (regeneration only ever adds). */
	private static int nextBlow(Object role) {
		int hp = intOf(role, "hp");
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			int now = intOf(role, "hp");
			if (now < hp) {
				return hp - now;
			}
			hp = now;
			GameRunner.pause(10);
		}
		throw new AssertionError("no blow");
	}

	@Test
	public void theArrowsPickASkillThatCostsItsMpAndFiveGivesABagItemForTheNextTurn() {
		Object role = newParty(60, 420);
		// At level 2 the battle fills the second skill slot with skill 1: 15 MP (Player.skillCosts[1]).
		GameRunner.set(role, "level", new Integer(2));
		GameRunner.invoke("Inventory", "add", new Object[] {GameRunner.invoke("Inventory", "row",
				new Object[] {new Integer(0), new Integer(0)})});
		encounter();
		GameRunner.press(RIGHT);
		assertEquals(1, ((Number) GameRunner.invoke(role, "getSelection", new Object[0])).intValue());
		waitLong("the skill's cost", role, "mp", 107 - 15);
		// The bag's small potion (heals 100) is used on the leader's next turn, which the skill
		// does not take and charges nothing, even short of its MP.
		GameRunner.set(role, "mp", new Integer(14));
		GameRunner.press('5');
		GameRunner.press('5');
		assertEquals(0, intOf(role, "queuedItem"));
		waitLong("the potion", role, "queuedItem", -1);
		waitLong("the heal", role, "lastHeal", 100);
		assertTrue("mp " + intOf(role, "mp"), intOf(role, "mp") >= 14);
		assertEquals(0, ((byte[]) GameRunner.get("Tables", "data1"))[0]);
	}

	@Test
	public void theFeatherRevivesAFallenMemberOnTheLeadersNextTurn() {
		newParty(60, 420);
		// Tina joins: party 4.
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(4)});
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(4)});
		GameRunner.waitForState(4);
		GameRunner.invoke("Inventory", "add", new Object[] {GameRunner.invoke("Inventory", "row",
				new Object[] {new Integer(0), new Integer(8)})});
		encounter();
		GameRunner.set(((Object[]) GameRunner.get("Player", "actors"))[0], "hp", new Integer(1000));
		Object tina = ((Object[]) GameRunner.get("Player", "roles"))[1];
		GameRunner.set(tina, "hp", new Integer(1));
		waitLong("Tina's fall", tina, "state", 13);
		GameRunner.press('5');
		GameRunner.press('5');
		waitLong("the revive", tina, "state", 0);
		assertEquals(intOf(tina, "maxHp") + intOf(tina, "bonusMaxHp"), intOf(tina, "hp"));
		assertEquals(0, ((byte[]) GameRunner.get("Tables", "data1"))[8]);
	}

	@Test
	public void aNewGameAfterALostEventBattleMeetsTheFieldsOwnMonsters() {
		Object role = newParty(60, 420);
		GameRunner.set("Story", "firstEventBattle", Boolean.TRUE);
		GameRunner.invoke("Player", "startTransition", new Object[] {new Integer(1), new Integer(0), Boolean.FALSE});
		GameRunner.waitForState(5);
		GameRunner.set(role, "hp", new Integer(1));
		waitLong("the game-over screen", "Player", "gameMode", 5);
		GameRunner.press('5');
		GameRunner.waitForState(3);
		newParty(60, 420);
		encounter();
		assertEquals(0, intOf(((Object[]) GameRunner.get("Player", "actors"))[0], "typeId"));
	}

	@Test
	public void aLostBattleShowsTheGameOverScreenThenAnyKeyTheMenu() {
		Object role = newParty(60, 420);
		encounter();
		GameRunner.set(role, "hp", new Integer(1));
		waitLong("the game-over screen", "Player", "gameMode", 5);
		GameRunner.waitForState(4);
		GameRunner.press('5');
		GameRunner.waitForState(3);
	}

	@Test
	public void theTutorialBattleReadsItsDialogsBetweenTheFightsAndIsFoughtOnce() {
		newParty(60, 420);
		GameRunner.set("SceneFlags", "altScene", Boolean.TRUE);
		GameRunner.invoke("Player", "startTransition", new Object[] {new Integer(1), new Integer(0), Boolean.TRUE});
		GameRunner.waitForState(9);
		waitLong("dialog 90", "Settings", "phase", 20);
		readDialog(90);
		waitLong("dialog 91 after the banner", "Player", "dialogId", 91);
		readDialog(91);
		assertEquals(9, intOf("Settings", "phase"));
		// Two turns of the party, then dialog 97 stops the fight until it is read.
		waitLong("dialog 97", "Settings", "mode", 21);
		assertEquals(97, intOf("Player", "dialogId"));
		readDialog(97);
		waitLong("the win", "Settings", "phase", 2);
		assertEquals(Boolean.FALSE, GameRunner.get("SceneFlags", "altScene"));
	}

	/** 5 finishes the typed page, then turns it, until the dialog is over. */
	private static void readDialog(int id) {
		while (Boolean.TRUE.equals(GameRunner.get("Player", "dialogActive"))) {
			assertEquals(id, intOf("Player", "dialogId"));
			GameRunner.press('5');
		}
	}

	@Test
	public void anEventBattleStartsWhenItsEffectEndsAndFightsItsGroupsMonster() {
		Object role = newParty(60, 420);
		GameRunner.set(role, "attack", new Integer(120));
		GameRunner.set(role, "armor", new Integer(60));
		GameRunner.set("Story", "firstEventBattle", Boolean.TRUE);
		// As a scene starts it (Achievements): not random, so the end of the start effect opens it.
		GameRunner.invoke("Player", "startTransition", new Object[] {new Integer(1), new Integer(0), Boolean.FALSE});
		GameRunner.waitForState(5);
		Object monster = ((Object[]) GameRunner.get("Player", "actors"))[0];
		// Group 9's monster (kind 4), 38 px left of and below the first slot (210, 183).
		assertEquals(4, intOf(monster, "typeId"));
		assertEquals(172, intOf(monster, "anchorX"));
		assertEquals(120, intOf("ResourceLoader", "battleExp"));
		waitLong("the win", "Settings", "phase", 2);
		GameRunner.press('5');
		waitLong("the story's stage", "Story", "stage1", 2);
		assertEquals(Boolean.FALSE, GameRunner.get("Story", "firstEventBattle"));
	}

	@Test
	public void walkingIntoTheBossOfQuest4FightsItThenItsMissionMovesTheQuestOn() {
		Object role = newParty(250, 440);
		// The boss (group 7, kind 4: 120 hp, armor 8) is the stronger one; the test's leader is more so.
		GameRunner.set(role, "attack", new Integer(120));
		GameRunner.set(role, "armor", new Integer(60));
		// Hồng Long waits for quest 4.
		Object boss = GameRunner.get("Player", "boss");
		assertFalse(((Boolean) GameRunner.get(boss, "active")).booleanValue());
		GameRunner.invoke("QuestManager", "setCurrentQuest", new Object[] {new Byte((byte) 4)});
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(4)});
		GameRunner.waitForState(4);
		boss = GameRunner.get("Player", "boss");
		assertTrue(((Boolean) GameRunner.get(boss, "active")).booleanValue());
		while (GameRunner.state() == 4) {
			hold(RIGHT, 300);
		}
		GameRunner.waitForState(5);
		assertEquals(4, intOf(((Object[]) GameRunner.get("Player", "actors"))[0], "typeId"));
		waitLong("the win", "Settings", "phase", 2);
		GameRunner.press('5');
		waitLong("the mission screen", "Player", "gameMode", 19);
		assertEquals(38, intOf("Player", "missionIndex"));
		assertFalse(((Boolean) GameRunner.get(boss, "active")).booleanValue());
		GameRunner.press('5');
		assertEquals(0, intOf("Player", "gameMode"));
		assertEquals(1, ((byte[]) GameRunner.get("QuestManager", "questValues"))[4]);
	}
}
