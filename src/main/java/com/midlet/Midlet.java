package com.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Player;

/**
 * The MIDlet: creates the game canvas once and shows it.
 */
public final class Midlet extends MIDlet {

	public static Midlet instance;

	public static Player canvas;

	public Midlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new Player();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * A paused MIDlet hides the game, as the phone does when it hides the screen: Player shows the
	 * paused text until a key.
	 */
	protected void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Ends the MIDlet; Player.run calls it once state is -1.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
