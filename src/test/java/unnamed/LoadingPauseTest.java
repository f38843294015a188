/*
 * Drives the one MIDlet that GameRunner starts, calling game methods and reading game fields by
 * name, and shows that state 3 is reached before each check. The first test asks for state 10 and
 * watches state 7 stand in while transitionTimer climbs, then finds the timer back at 0 once 10
 * opens; a forced ResourceLoader.loading flag holds that hand-over until it is cleared. The other
 * two tests call pauseApp through MicroEmulator's MIDlet access, expect state 6, and press a key
 * to leave it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The loading screen hands over to the requested state; pausing the MIDlet and resuming. */
public class LoadingPauseTest {

	/**
	 * Read as a Number because the field's exact integer type does not matter to the checks; above
	 * 0 means the bar has started, 0 means the hand-over is done.
	 */
	private static int timer() {
		return ((Number) GameRunner.get("Player", "transitionTimer")).intValue();
	}

	@Test
	public void theBarFillsATipShowsAndTheRequestedStateOpens() {
		GameRunner.toMenu();
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(10)});
		assertEquals(7, GameRunner.state());
		// The tip shown is taken from randomSeed and must lie in 0..13 inclusive.
		int tip = ((Number) GameRunner.get("Player", "randomSeed")).intValue();
		assertTrue(tip >= 0 && tip <= 13);
		GameRunner.waitFor("the bar to grow", new GameRunner.Check() {
			public boolean ok() {
				return timer() > 0;
			}
		});
		GameRunner.waitForState(10);
		assertEquals(0, timer());

		// While a load still runs, the bar holds short of its end and the state waits.
		GameRunner.toMenu();
		GameRunner.set("ResourceLoader", "loading", Boolean.TRUE);
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(10)});
		GameRunner.pause(2000);
		assertEquals(7, GameRunner.state());
		assertTrue(timer() < 200);
		// Clearing the flag is what releases the wait; left set, waitForState would fail after its
		// 15 s limit.
		GameRunner.set("ResourceLoader", "loading", Boolean.FALSE);
		GameRunner.waitForState(10);
	}

	@Test
	public void pausingShowsThePausedTextAndAnyKeyResumesWithTheMusic() {
		GameRunner.toMenu();
		// soundOn is set before play so the pause has running music to stop; the Player inside
		// musicPlayer is then checked out of and back in STARTED.
		Object music = GameRunner.get(GameRunner.canvas(), "musicPlayer");
		GameRunner.set("ResourceLoader", "soundOn", Boolean.TRUE);
		GameRunner.invoke(music, "play", new Object[0]);
		// Kept so the test can show that '8', which moves down on the menu, is used only to wake
		// the game.
		int index = ((Number) GameRunner.get("ResourceLoader", "menuIndex")).intValue();

		// MicroEmulator pauses the MIDlet when its window is minimised; a second pause keeps the
		// state to return to.
		MIDletBridge.getMIDletAccess(GameRunner.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(GameRunner.midlet).pauseApp();
		assertEquals(6, GameRunner.state());
		assertNotEquals(Player.STARTED, ((Player) GameRunner.get(music, "player")).getState());

		// The waking key only resumes: it does not also move the menu.
		GameRunner.press('8');
		assertEquals(3, GameRunner.state());
		assertEquals(index, ((Number) GameRunner.get("ResourceLoader", "menuIndex")).intValue());
		assertEquals(Player.STARTED, ((Player) GameRunner.get(music, "player")).getState());
		// Sound off and music stopped again, so later tests on this shared MIDlet start silent.
		GameRunner.set("ResourceLoader", "soundOn", Boolean.FALSE);
		GameRunner.invoke(music, "stop", new Object[0]);
	}

	@Test
	public void aPauseWhileADoorWipesTheScreenWakesOnAKeyAndGoesThrough() {
		GameRunner.toMenu();
		// A party of one on map 0 at (240, 360) facing 0; holding '8' walks until Hero.pendingDoor
		// leaves -1, so the pause lands while the door is under way.
		GameRunner.invoke("Player", "setupParty", new Object[] {new Integer(1)});
		GameRunner.invoke("Player", "startLevel", new Object[] {new Integer(0), new Integer(240), new Integer(360), new Integer(0)});
		GameRunner.waitForState(4);
		GameRunner.hold('8', new GameRunner.Check() {
			public boolean ok() {
				return ((Number) GameRunner.get("Hero", "pendingDoor")).intValue() != -1;
			}
		});
		MIDletBridge.getMIDletAccess(GameRunner.midlet).pauseApp();
		assertEquals(6, GameRunner.state());
		// The 5 that resumes must also let the door finish: map 1 and state 4 together.
		GameRunner.press('5');
		GameRunner.waitFor("the field", new GameRunner.Check() {
			public boolean ok() {
				return ((Number) GameRunner.get("Camera", "mapId")).intValue() == 1 && GameRunner.state() == 4;
			}
		});
	}
}
