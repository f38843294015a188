package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet shows the logo, then the sound prompt after about 2.6 s. */
public class StartTest {

	@Test
	public void logoThenSoundPrompt() {
		GameRunner.start();
		long begin = System.currentTimeMillis();
		assertEquals(0, GameRunner.state());
		assertNotNull(GameRunner.get("ResourceLoader", "logoImage"));
		GameRunner.waitForState(1);
		long took = System.currentTimeMillis() - begin;
		assertTrue("sound prompt after " + took + " ms", took >= 1500);
		// State 1 is set first; its entry then loads the cover that the activation screen shows.
		GameRunner.waitFor("the cover", new GameRunner.Check() {
			public boolean ok() {
				return GameRunner.get("ResourceLoader", "coverImage") != null;
			}
		});
	}
}
