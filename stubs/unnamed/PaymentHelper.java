package unnamed;

/**
 * Stand-in for the phone operator's billing service (not rebuilt here): hands out the one
 * billing dialog.
 */
public final class PaymentHelper {

	private static PaymentDialog dialog;

	public static PaymentDialog getDialog() {
		if (dialog == null) {
			dialog = new PaymentDialog();
		}
		return dialog;
	}
}
