package unnamed;

import org.microemu.app.Headless;

import com.midlet.Midlet;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode, on the system class loader so a
 * test sees the game's static state, and plays it with phone keys.
 */
final class GameRunner {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	static synchronized void start() {
		if (Midlet.canvas == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
					"com.midlet.Midlet"});
		}
		waitFor("the canvas", new Check() {
			public boolean ok() {
				return Midlet.canvas != null;
			}
		});
	}

	/** Starts the game and waits for the sound prompt. */
	static void toSoundPrompt() {
		start();
		waitForState(1);
	}

	static void press(int keyCode) {
		Midlet.canvas.keyPressed(keyCode);
		Midlet.canvas.keyReleased(keyCode);
		pause(150);
	}

	static void waitForState(final int state) {
		waitFor("state " + state, new Check() {
			public boolean ok() {
				return Player.state == state;
			}
		});
	}

	interface Check {
		boolean ok();
	}

	static void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + Player.state + ")");
			}
			pause(20);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
