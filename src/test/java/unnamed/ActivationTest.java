package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** The activation cover asks the billing service; only a paid answer opens the menu. */
public class ActivationTest {

	private static Object dialogOpen() {
		return GameRunner.get(GameRunner.invoke("PaymentHelper", "getDialog", new Object[0]), "open");
	}

	@Test
	public void unpaidKeepsTheCoverAndPaidOpensTheMenuNextTimeToo() {
		GameRunner.toSoundPrompt();
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitForState(101);
		assertEquals(Boolean.FALSE, GameRunner.get("ResourceLoader", "soundOn"));
		Object music = GameRunner.get(GameRunner.canvas(), "musicPlayer");
		assertNotEquals(Player.STARTED, ((Player) GameRunner.get(music, "player")).getState());

		// Unpaid: the billing dialog is asked and closed again, and the cover stays.
		GameRunner.press(GameRunner.LEFT_SOFT);
		assertEquals(Boolean.FALSE, dialogOpen());
		assertEquals(101, GameRunner.state());
		assertEquals(Boolean.FALSE, GameRunner.get("Player", "paymentDone"));
		assertNotNull(GameRunner.get("ResourceLoader", "coverImage"));
		// Cancel keeps the cover too.
		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertEquals(101, GameRunner.state());

		GameRunner.invoke("PaymentDialog", "answerPaidForTest", new Object[] {Boolean.TRUE});
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitForState(3);
		assertEquals(Boolean.TRUE, GameRunner.get("Player", "paymentDone"));

		// The next start reads the activation back and goes from the sound prompt to the menu.
		GameRunner.set("Player", "paymentDone", Boolean.FALSE);
		GameRunner.invoke("PaymentDialog", "answerPaidForTest", new Object[] {Boolean.FALSE});
		GameRunner.invoke("ResourceLoader", "loadSettings", new Object[0]);
		GameRunner.invoke("Player", "setState", new Object[] {new Integer(1)});
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitForState(3);
	}
}
