/*
 * A fixed answer: getResult always reports the boolean given at construction.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEAdvInfo;

/** The answer of CardPaymentEditorDialog.getInfo. */
class AdvInfoResult implements IVEAdvInfo {
	final CardPaymentEditorDialog dialog;
	private final boolean result;

	AdvInfoResult(CardPaymentEditorDialog dialog, boolean result) {
		this.dialog = dialog;
		this.result = result;
	}

	@Override
	public boolean getResult() {
		return result;
	}
}
