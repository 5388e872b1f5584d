/*
 * Immutable answer object handed to the card payment library. It maps the dialog's EditorState
 * onto the library's dialog-result enum and carries the typed text unchanged.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;

/** The answer of CardPaymentEditorDialog.getExtInfo: the state as a dialog result (WAITING as None) and the text. */
class ExtInfoResult implements IVEExtInfo {
	final CardPaymentEditorDialog dialog;
	private final EditorState state;
	private final String text;

	ExtInfoResult(CardPaymentEditorDialog dialog, EditorState state, String text) {
		this.dialog = dialog;
		this.state = state;
		this.text = text;
	}

	@Override
	public EVEDialogResult getDialogResult() {
		// Each answered state maps one-to-one; WAITING, the only other constant, falls to the
		// default and becomes None.
		switch (state) {
		case OK:
			return EVEDialogResult.Ok;
		case CANCEL:
			return EVEDialogResult.Cancel;
		case YES:
			return EVEDialogResult.Yes;
		case NO:
			return EVEDialogResult.No;
		default:
			return EVEDialogResult.None;
		}
	}

	@Override
	public String getResultText() {
		return text;
	}
}
