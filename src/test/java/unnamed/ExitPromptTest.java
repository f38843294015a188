package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's exit entry opens the exit prompt; No returns to the menu, OK ends the MIDlet. */
public class ExitPromptTest {

	@Test
	public void noReturnsToTheMenuAndOkQuits() {
		GameRunner.toMenu();
		GameRunner.press('8');
		GameRunner.press('8');
		GameRunner.press('5');
		assertEquals(103, GameRunner.state());
		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertEquals(3, GameRunner.state());
		assertEquals(2, ((Number) GameRunner.get("ResourceLoader", "menuIndex")).intValue());

		GameRunner.press(GameRunner.LEFT_SOFT);
		assertEquals(103, GameRunner.state());
		GameRunner.press('5');
		// Midlet.quit hands the phone back to MicroEmulator's launcher.
		GameRunner.waitFor("the MIDlet to end", new GameRunner.Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != GameRunner.midlet;
			}
		});
	}
}
