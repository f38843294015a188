package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode and plays it with phone keys.
 * MicroEmulator loads the game's classes with its own class loader (which serves the game's
 * resources), so the game's state is read and called here by name.
 */
final class GameRunner {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	static MIDlet midlet;

	static synchronized void start() {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "com.midlet.Midlet"});
			waitFor("the MIDlet", new Check() {
				public boolean ok() {
					return MIDletBridge.getCurrentMIDlet() != null && get("com.midlet.Midlet", "canvas") != null;
				}
			});
			midlet = MIDletBridge.getCurrentMIDlet();
		}
	}

	/** Starts the game and waits for the sound prompt. */
	static void toSoundPrompt() {
		start();
		waitForState(1);
	}

	/**
	 * Starts the game and goes on to the main menu with sound off, past the activation check (an
	 * activation that an earlier run saved goes there straight from the sound prompt).
	 */
	static void toMenu() {
		if (midlet != null) {
			invoke("Player", "setState", new Object[] {new Integer(3)});
			waitForState(3);
			return;
		}
		toSoundPrompt();
		invoke("PaymentDialog", "answerPaidForTest", new Object[] {Boolean.TRUE});
		press(RIGHT_SOFT);
		waitFor("the cover or the menu", new Check() {
			public boolean ok() {
				return state() == 101 || state() == 3;
			}
		});
		if (state() == 101) {
			press(LEFT_SOFT);
		}
		waitForState(3);
	}

	static Object canvas() {
		return get("com.midlet.Midlet", "canvas");
	}

	static void press(int keyCode) {
		// Held for a few frames, as a finger does: a release clears a press not yet handled.
		invoke(canvas(), "keyPressed", new Object[] {new Integer(keyCode)});
		pause(150);
		invoke(canvas(), "keyReleased", new Object[] {new Integer(keyCode)});
		pause(100);
	}

	/** Holds the key until check holds. */
	static void hold(int keyCode, Check check) {
		invoke(canvas(), "keyPressed", new Object[] {new Integer(keyCode)});
		try {
			waitFor("key " + keyCode + " to act", check);
		} finally {
			invoke(canvas(), "keyReleased", new Object[] {new Integer(keyCode)});
		}
	}

	static int state() {
		return ((Number) get("Player", "state")).intValue();
	}

	static void waitForState(final int state) {
		waitFor("state " + state, new Check() {
			public boolean ok() {
				return state() == state;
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
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	/** Waits up to a minute for a number field to reach value (a battle takes a while). */
	static void waitLong(String what, Object owner, String name, int value) {
		long end = System.currentTimeMillis() + 60000;
		while (((Number) get(owner, name)).intValue() != value) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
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

	/** The game's class of that name (package unnamed unless the name has a dot). */
	static Class type(String name) {
		try {
			ClassLoader loader = midlet != null ? midlet.getClass().getClassLoader()
					: MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean hasField(Class type, String name) {
		Field[] fields = type.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasMethod(Class type, String name) {
		Method[] methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	static Field field(Class type, String name) throws Exception {
		// A field of an instance may be declared by a superclass (Role's hp is Actor's).
		while (type.getSuperclass() != null && !hasField(type, name)) {
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of a game class, or an instance field when owner is an object. */
	static Object get(Object owner, String name) {
		try {
			if (owner instanceof String) {
				if (MIDletBridge.getCurrentMIDlet() == null) {
					return null;
				}
				return field(type((String) owner), name).get(null);
			}
			return field(owner.getClass(), name).get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			if (owner instanceof String) {
				field(type((String) owner), name).set(null, value);
			} else {
				field(owner.getClass(), name).set(owner, value);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method by name and argument count: a static one when owner is a class name. */
	static Object invoke(Object owner, String name, Object[] args) {
		Class type = owner instanceof String ? type((String) owner) : owner.getClass();
		// An instance method may be declared by a superclass (Role's setActive is Actor's).
		while (type.getSuperclass() != null && !hasMethod(type, name)) {
			type = type.getSuperclass();
		}
		Method[] methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
				try {
					methods[i].setAccessible(true);
					// Through a method handle: after 15 reflective calls of one method the JDK
					// generates an accessor class, which MicroEmulator's class loader cannot load.
					java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.lookup().unreflect(methods[i]);
					return owner instanceof String ? handle.invokeWithArguments(args)
							: handle.bindTo(owner).invokeWithArguments(args);
				} catch (Throwable e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}
}
