package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 5 beside a townsperson opens the typed dialog, the talks drive the quests, which
 * set the markers and the banner of key 9 and pay with their popups; the step timers pay once;
 * '#' changes the leader.
 */
public class TalkQuestTest {

	private static int intOf(Object owner, String name) {
		return ((Number) GameRunner.get(owner, name)).intValue();
	}

	private static int at(Object owner, String name, int index) {
		return java.lang.reflect.Array.getInt(GameRunner.get(owner, name), index);
	}

	/** The main menu's new game, past its story into the town, with a party of party members. */
	private static void newGame(int party) {
		GameRunner.toMenu();
		GameRunner.set("ResourceLoader", "menuIndex", new Integer(0));
		GameRunner.press('5');
		GameRunner.waitForState(10);
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(party)});
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(0), new Integer(240), new Integer(200), new Integer(0)});
		GameRunner.waitForState(4);
	}

	private static Object sprite(int npcType) {
		Object[] sprites = (Object[]) GameRunner.get("Player", "sprites");
		for (int i = 0; i < sprites.length; i++) {
			if (intOf(sprites[i], "npcType") == npcType && GameRunner.get(sprites[i], "active") == Boolean.TRUE) {
				GameRunner.set("Hero", "targetSprite", new Integer(i));
				return sprites[i];
			}
		}
		throw new AssertionError("no NPC " + npcType);
	}

	/** Talks to the NPC the hero stands at: 5 opens the dialog, then turns its pages to its end. */
	private static void talk(int dialogId) {
		GameRunner.press('5');
		assertEquals(6, intOf("Player", "gameMode"));
		assertEquals(dialogId, intOf("Player", "dialogId"));
		for (int i = 0; i < 12 && intOf("Player", "gameMode") == 6; i++) GameRunner.press('5');
		assertEquals(0, intOf("Player", "gameMode"));
	}

	private static void waitFor(final String type, final String field, final int value) {
		GameRunner.waitFor(type + "." + field + " " + value, new GameRunner.Check() {
			public boolean ok() {
				return intOf(type, field) == value;
			}
		});
	}

	/** The first talk in the town, the alchemist's, completes quest 0; the next quest tick starts quest 1. */
	private static void startQuest1() {
		sprite(8);
		talk(106);
		waitFor("QuestManager", "currentQuest", 1);
	}

	@Test
	public void aTalkStartsTheFirstQuestTheGiversTalkTurnsItsPagesAndKey9SlidesItsBanner() {
		newGame(1);
		Object giver = sprite(5);
		GameRunner.set("Hero", "targetSprite", new Integer(-1));
		assertEquals(0, intOf(giver, "questMark"));
		// The hero walks down to the giver, who stops him and becomes his target; before quest 1
		// he has nothing to say.
		GameRunner.invoke(GameRunner.canvas(), "keyPressed", new Object[] {new Integer('8')});
		GameRunner.pause(600);
		GameRunner.invoke(GameRunner.canvas(), "keyReleased", new Object[] {new Integer('8')});
		assertEquals(giver, ((Object[]) GameRunner.get("Player", "sprites"))[intOf("Hero", "targetSprite")]);
		GameRunner.press('5');
		assertEquals(0, intOf("Player", "gameMode"));
		startQuest1();
		assertEquals(1, intOf(giver, "questMark"));
		for (int npc = 6; npc <= 9; npc++) assertEquals(0, intOf(sprite(npc), "questMark"));
		assertEquals(GameRunner.invoke("QuestManager", "getDialogue", new Object[] {new Integer(1), new Integer(0)}),
				GameRunner.get("Player", "hintText"));
		// 5 opens his talk; 5 shows its first page whole, the next 5 turns to the second.
		sprite(5);
		GameRunner.press('5');
		assertEquals(6, intOf("Player", "gameMode"));
		assertEquals(21, intOf("Player", "dialogId"));
		GameRunner.press('5');
		GameRunner.press('5');
		assertEquals(1, intOf("Player", "pageIndex"));
		for (int i = 0; i < 12 && intOf("Player", "gameMode") == 6; i++) GameRunner.press('5');
		assertEquals(0, intOf("Player", "gameMode"));
		GameRunner.press('9');
		waitFor("Player", "bannerY", 25);
		// It slides out in steps of 2 from 25, so it comes to rest at -1, out of sight.
		GameRunner.press('9');
		waitFor("Player", "bannerY", -1);
	}

	@Test
	public void theGreetingsPayWithPopupsAndTheHandInAdvancesToQuest2() {
		newGame(1);
		startQuest1();
		sprite(6);
		talk(22);
		assertEquals(5, at("Tables", "data1", 0));
		assertEquals(5, at("Tables", "data1", 1));
		assertTrue(GameRunner.get("MathUtil", "popupActive") == Boolean.TRUE);
		assertEquals(3, ((String[]) GameRunner.get("MathUtil", "popupLines")).length);
		sprite(7);
		talk(23);
		assertEquals(1, at("Tables", "data5", 0));
		sprite(8);
		talk(24);
		assertEquals(1, at("Tables", "data8", 11));
		// The fourth greeting also pays the bonus and completes quest 1: back to the giver.
		sprite(9);
		talk(25);
		assertEquals(10, at("Tables", "data8", 8));
		assertEquals(500, intOf("Inventory", "money"));
		assertEquals(2, at("QuestManager", "questStatus", 1));
		assertTrue(GameRunner.get("QuestManager", "showHint") == Boolean.TRUE);
		Object giver = sprite(5);
		assertEquals(0, intOf(giver, "questMark"));
		talk(26);
		assertEquals(2, intOf("QuestManager", "currentQuest"));
		assertEquals(1, intOf(giver, "questMark"));
		// A greeted shopkeeper opens his shop again.
		sprite(6);
		GameRunner.press('5');
		assertEquals(3, intOf("Player", "gameMode"));
		GameRunner.invoke("Player", "setGameMode", new Object[] {new Integer(0)});
	}

	@Test
	public void aSecondNewGameStartsWithNothingAndItsGreetingsFinishQuest1Again() {
		for (int game = 0; game < 2; game++) {
			newGame(1);
			assertEquals(0, intOf("Inventory", "money"));
			assertEquals(0, at("Tables", "data5", 0));
			assertEquals(-1, at("Inventory", "items", 3));
			startQuest1();
			for (int npc = 6; npc <= 9; npc++) {
				sprite(npc);
				talk(16 + npc);
			}
			assertEquals(2, at("QuestManager", "questStatus", 1));
			assertEquals(500, intOf("Inventory", "money"));
			// The smith's gift (group 4, entry 0) worn by the hero.
			GameRunner.invoke("Inventory", "equip", new Object[] {((Object[]) GameRunner.get("Player", "roles"))[0],
					GameRunner.invoke("Inventory", "row", new Object[] {new Integer(4), new Integer(0)})});
			assertEquals(0, at("Inventory", "items", 3));
		}
	}

	@Test
	public void aStepTimerPaysOnceAtItsLimit() {
		newGame(1);
		for (int i = 0; i < 10; i++) {
			GameRunner.invoke("QuestManager", "advanceTimer", new Object[] {new Integer(3)});
			GameRunner.invoke("QuestManager", "advanceTimer", new Object[] {new Integer(4)});
			if (i == 4) {
				GameRunner.waitFor("timer 3 to pay", new GameRunner.Check() {
					public boolean ok() {
						return at("QuestManager", "timerStates", 3) == 1;
					}
				});
				assertEquals(2, ((String[]) GameRunner.get("MathUtil", "popupLines")).length);
			}
		}
		// A full quest tick cycle (15 frames) later, timer 3 (5 steps) has paid its item, usable
		// entry 2, just once; timer 4 (50 steps) counts on.
		GameRunner.pause(1500);
		assertEquals(1, at("Tables", "data1", 2));
		assertEquals(-1, at("QuestManager", "timerStates", 4));
	}

	@Test
	public void theFieldsSpiritHasNothingToSayOutsideItsQuests() {
		newGame(1);
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(1), new Integer(60), new Integer(160), new Integer(0)});
		GameRunner.waitForState(4);
		sprite(10);
		GameRunner.press('5');
		assertEquals(0, intOf("Player", "gameMode"));
		assertEquals(Boolean.FALSE, GameRunner.get("Player", "dialogActive"));
	}

	@Test
	public void tinaJoinsInTheForestAndNumberSignPassesHerTheLead() {
		newGame(1);
		// As quest 1's hand-in leaves it: quest 2 current; then the forest.
		GameRunner.invoke("QuestManager", "setCurrentQuest", new Object[] {new Byte((byte) 2)});
		((byte[]) GameRunner.get("QuestManager", "questStatus"))[2] = 0;
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(2), new Integer(100), new Integer(200), new Integer(2)});
		GameRunner.waitForState(4);
		waitFor("Player", "heroCount", 2);
		Object[] heroes = (Object[]) GameRunner.get("Player", "heroes");
		assertEquals(100, intOf(heroes[0], "x"));
		assertEquals(2, intOf(heroes[0], "direction"));
		assertEquals(1, intOf(heroes[1], "typeId"));
		assertEquals(100, intOf(heroes[1], "x"));
		assertEquals(2, at("QuestManager", "questStatus", 2));
		GameRunner.press('#');
		assertEquals(1, intOf("Settings", "activeRole"));
		assertEquals(1, intOf("Game", "heroIndex"));
		GameRunner.press('#');
		assertEquals(0, intOf("Settings", "activeRole"));
	}

	@Test
	public void quest5sKillsCountFromTheForestsBattlesInTheBannerAndItsTalksHandItIn() {
		newGame(3);
		// Quest 5 at its kill step, as the alchemist's talk leaves it, two short of each kind; a
		// party that wins at once.
		GameRunner.invoke("QuestManager", "setCurrentQuest", new Object[] {new Byte((byte) 5)});
		((byte[]) GameRunner.get("QuestManager", "questStatus"))[5] = 0;
		((byte[]) GameRunner.get("QuestManager", "questValues"))[5] = 2;
		GameRunner.set("QuestManager", "secondKillCount", new Integer(8));
		GameRunner.set("QuestManager", "thirdKillCount", new Integer(8));
		GameRunner.set("SceneFlags", "altScene", Boolean.FALSE);
		Object[] roles = (Object[]) GameRunner.get("Player", "roles");
		for (int i = 0; i < roles.length; i++) {
			GameRunner.set(roles[i], "attack", new Integer(120));
			GameRunner.set(roles[i], "armor", new Integer(60));
		}
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(2), new Integer(40), new Integer(200), new Integer(2)});
		GameRunner.waitForState(4);
		final Object hero = ((Object[]) GameRunner.get("Player", "heroes"))[0];
		for (int battles = 0; at("QuestManager", "questValues", 5) == 2; battles++) {
			if (battles == 0) {
				// Walking the forest meets its encounter group.
				while (GameRunner.state() == 4) {
					GameRunner.hold(-4, new GameRunner.Check() {
						public boolean ok() {
							return GameRunner.state() != 4 || intOf(hero, "x") > 250;
						}
					});
					GameRunner.hold(-3, new GameRunner.Check() {
						public boolean ok() {
							return GameRunner.state() != 4 || intOf(hero, "x") < 60;
						}
					});
				}
			} else {
				GameRunner.invoke("Player", "startTransition", new Object[] {new Integer(3), new Integer(2), Boolean.TRUE});
			}
			GameRunner.waitForState(5);
			int fangs = intOf("QuestManager", "secondKillCount"), bats = intOf("QuestManager", "thirdKillCount");
			Object[] actors = (Object[]) GameRunner.get("Player", "actors");
			for (int i = 0; i < intOf("Player", "actorCount"); i++) {
				int kind = intOf(actors[i], "typeId");
				assertTrue("kind " + kind, kind == 2 || kind == 3);
				if (kind == 3) fangs++;
				else bats++;
			}
			GameRunner.waitLong("the win", "Settings", "phase", 2);
			GameRunner.press('5');
			GameRunner.waitForState(4);
			assertTrue(GameRunner.get("QuestManager", "showHint") == Boolean.TRUE);
			if (fangs < 10 || bats < 10) {
				assertEquals("\u0110\u00e3 ti\u00eau di\u1ec7t" + Math.min(fangs, 10) + "C\u00e1i \u0110\u1ed9c Nha Th\u00fa,"
						+ Math.min(bats, 10) + "C\u00e1i \u0110\u1ed9c Bi\u00ean B\u1ee9c", GameRunner.get("Player", "hintText"));
			}
		}
		assertEquals(10, intOf("QuestManager", "secondKillCount"));
		assertEquals(10, intOf("QuestManager", "thirdKillCount"));
		assertEquals(3, at("QuestManager", "questValues", 5));
		// Back to the alchemist in the town, the spirit in the field, then the giver's hand-in.
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(0), new Integer(240), new Integer(200), new Integer(0)});
		GameRunner.waitForState(4);
		sprite(8);
		talk(57);
		assertEquals(4, at("QuestManager", "questValues", 5));
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(1), new Integer(60), new Integer(160), new Integer(0)});
		GameRunner.waitForState(4);
		sprite(10);
		talk(58);
		assertEquals(2, at("QuestManager", "questStatus", 5));
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(0), new Integer(240), new Integer(200), new Integer(0)});
		GameRunner.waitForState(4);
		sprite(5);
		talk(59);
		assertEquals(6, intOf("QuestManager", "currentQuest"));
		assertEquals(GameRunner.invoke("QuestManager", "getDialogue", new Object[] {new Integer(6), new Integer(0)}),
				GameRunner.get("Player", "hintText"));
	}
}
