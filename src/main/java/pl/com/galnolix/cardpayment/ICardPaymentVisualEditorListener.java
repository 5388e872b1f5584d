/*
 * Covers everything a transaction needs from the screen. This means locking the editor and its
 * cancel action, showing status and error messages, yes/no questions, reading track 2 of a card,
 * and getExtInfo. getExtInfo is a general dialog whose type, input mode, maximum length, timeout
 * and authority level the caller chooses. Its IVEExtInfo result holds the dialog result and any
 * text typed in. The spoof service passes a null break listener to it and reads only the dialog
 * result.
 */
package pl.com.galnolix.cardpayment;

/** What a card transaction shows to the cashier and asks of the cashier. */
public interface ICardPaymentVisualEditorListener {

	enum ACTION_DESTINATION {
		CASHIER
	}

	enum EVEDialogType {
		YesNo, NoYes, OkCancel, Ok, Menu, YesNoCancel, CardData, Cancel
	}

	enum EVEInputMode {
		None, Amount, Alpha, AlphaNum, Num, Capital
	}

	enum EVEAuthorityLevel {
		CUSTOMER
	}

	/** None: no answer was given, e.g. the input did not pass its check. */
	enum EVEDialogResult {
		Ok, Cancel, Yes, No, None
	}

	interface IVEShouldBreakListener {
		boolean shouldBreak();
	}

	interface IVEExtInfo {
		EVEDialogResult getDialogResult();

		String getResultText();
	}

	interface IVEAdvInfo {
		boolean getResult();
	}

	void lockEditor();

	void unlockEditor();

	void lockCancel();

	void unlockCancel();

	boolean isCanceled();

	void setMessage(String message);

	void closeEditor();

	boolean getYesNo(String message);

	boolean getYesNo(String message, IVEShouldBreakListener shouldBreak, ACTION_DESTINATION actionDestination);

	void showErrorMessage(String message);

	void showErrorMessage(String message, Exception e);

	String getMSRTrack2(String message);

	IVEAdvInfo getInfo(String message);

	IVEExtInfo getExtInfo(EVEDialogType dialogType, String parameter1, String parameter2, EVEInputMode inputMode,
			int maxLength, int timeoutSeconds, EVEAuthorityLevel authorityLevel, IVEShouldBreakListener shouldBreakListener);
}
