package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing service's payment dialog (not rebuilt here). It always answers unpaid;
 * only a test's own call to answerPaidForTest can make it answer paid.
 */
public final class PaymentDialog {

	private static boolean paid;

	/** True between a pay request and close. */
	public boolean open;

	public static void answerPaidForTest(boolean value) {
		paid = value;
	}

	public boolean pay(MIDlet midlet, Displayable back, int amount, String title, int kind) {
		open = true;
		return paid;
	}

	public void close(MIDlet midlet) {
		open = false;
	}
}
