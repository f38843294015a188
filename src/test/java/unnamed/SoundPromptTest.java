package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** The sound choice starts or leaves off the town music, then goes to the activation check. */
public class SoundPromptTest {

	@Test
	public void leftSoftKeyPlaysTheTownMusic() {
		GameRunner.toSoundPrompt();
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitForState(101);
		assertEquals(Boolean.TRUE, GameRunner.get("ResourceLoader", "soundOn"));
		Object music = GameRunner.get(GameRunner.canvas(), "musicPlayer");
		Player player = (Player) GameRunner.get(music, "player");
		assertEquals(Player.STARTED, player.getState());
		GameRunner.invoke(music, "stop", new Object[0]);
		assertNotEquals(Player.STARTED, player.getState());
	}
}
