package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * For tries past the activation check: starts the game in a MicroEmulator window as README's run
 * command does, then makes the billing stand-in answer paid through its test-only call.
 */
public final class PaidLauncher {

	public static void main(String[] args) throws Exception {
		Main.main(args);
		while (MIDletBridge.getCurrentMIDlet() == null) {
			Thread.sleep(50);
		}
		Class.forName("unnamed.PaymentDialog", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader())
				.getMethod("answerPaidForTest", new Class[] {boolean.class}).invoke(null, new Object[] {Boolean.TRUE});
	}
}
