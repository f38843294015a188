package unnamed;

import org.microemu.app.Main;

/**
 * For tries past the activation check: makes the billing stand-in answer paid, then starts the game
 * in a MicroEmulator window as README's run command does.
 */
public final class PaidLauncher {

	public static void main(String[] args) {
		PaymentDialog.answerPaidForTest(true);
		String[] all = new String[args.length + 2];
		all[0] = "--appclassloader";
		all[1] = "system";
		System.arraycopy(args, 0, all, 2, args.length);
		Main.main(all);
	}
}
