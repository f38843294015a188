package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.midlet.Midlet;

/** Job 3: the activation cover asks the billing service; only a paid answer opens the menu. */
public class ActivationTest {

	@Test
	public void unpaidKeepsTheCoverAndPaidOpensTheMenuNextTimeToo() {
		GameRunner.toSoundPrompt();
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitForState(101);
		assertFalse(ResourceLoader.soundOn);
		assertFalse(Midlet.canvas.musicPlayer.player.getState() == javax.microedition.media.Player.STARTED);

		GameRunner.press(GameRunner.LEFT_SOFT);
		assertTrue(PaymentHelper.getDialog().open);
		assertEquals(101, Player.state);
		assertFalse(Player.paymentDone);
		GameRunner.press(GameRunner.RIGHT_SOFT);
		assertFalse(PaymentHelper.getDialog().open);
		assertEquals(101, Player.state);

		PaymentDialog.answerPaidForTest(true);
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitForState(3);
		assertTrue(Player.paymentDone);

		// The next start reads the activation back and goes from the sound prompt to the menu.
		Player.paymentDone = false;
		PaymentDialog.answerPaidForTest(false);
		ResourceLoader.loadSettings();
		Player.setState(1);
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitForState(3);
	}
}
