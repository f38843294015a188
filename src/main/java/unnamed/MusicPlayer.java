package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Background music through MIDP's media API: one MIDI tune from /res/sound at a time.
 */
public final class MusicPlayer {

	/**
	 * The media player of the loaded tune, or null when none loaded.
	 */
	javax.microedition.media.Player player;

	/**
	 * Loads /res/sound/name.mid and prefetches it; loopCount -1 repeats it until stopped.
	 */
	public final void load(String name, int loopCount) {
		try {
			if (player != null) {
				player.close();
				player = null;
			}
			InputStream in = getClass().getResourceAsStream("/res/sound/" + name + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
		} catch (Exception e) {
			System.out.println("music load er: " + name + " ex=" + e);
		}
	}

	public final void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
			System.out.println("music play er: " + e);
		}
	}

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
			System.out.println("music stop er: " + e);
		}
	}
}
