package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * For tries past the activation check: starts the game in a MicroEmulator window as README's run
 * command does, but with a record store of its own in memory, then makes the billing stand-in
 * answer paid through its test-only call.
 */
public final class PaidLauncher {

	public static void main(String[] args) throws Exception {
		// A record store in memory, which ends with this run: the activation that the paid answer
		// saves is never read by a later start.
		String[] memoryArgs = new String[args.length + 2];
		memoryArgs[0] = "--rms";
		memoryArgs[1] = "memory";
		System.arraycopy(args, 0, memoryArgs, 2, args.length);
		Main.main(memoryArgs);
		while (MIDletBridge.getCurrentMIDlet() == null) {
			Thread.sleep(50);
		}
		Class.forName("unnamed.PaymentDialog", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader())
				.getMethod("answerPaidForTest", new Class[] {boolean.class}).invoke(null, new Object[] {Boolean.TRUE});
	}
}
