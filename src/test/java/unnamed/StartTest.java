package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.midlet.Midlet;

/** Job 1: the MIDlet shows the logo, then the sound prompt after about 2.6 s. */
public class StartTest {

	@Test
	public void logoThenSoundPrompt() {
		long begin = System.currentTimeMillis();
		GameRunner.start();
		assertNotNull(Midlet.instance);
		assertEquals(0, Player.state);
		assertNotNull(ResourceLoader.logoImage);
		GameRunner.waitForState(1);
		long took = System.currentTimeMillis() - begin;
		assertTrue("sound prompt after " + took + " ms", took >= 2000);
		assertNotNull(ResourceLoader.coverImage);
	}
}
