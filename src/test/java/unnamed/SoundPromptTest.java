package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.midlet.Midlet;

/** Job 2: the sound choice starts or leaves off the town music, then goes to the activation check. */
public class SoundPromptTest {

	@Test
	public void leftSoftKeyPlaysTheTownMusic() {
		GameRunner.toSoundPrompt();
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitForState(101);
		assertTrue(ResourceLoader.soundOn);
		assertEquals(javax.microedition.media.Player.STARTED, Midlet.canvas.musicPlayer.player.getState());
		Midlet.canvas.musicPlayer.stop();
		assertFalse(Midlet.canvas.musicPlayer.player.getState() == javax.microedition.media.Player.STARTED);
	}
}
