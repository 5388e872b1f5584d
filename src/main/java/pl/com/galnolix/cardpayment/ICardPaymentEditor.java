/*
 * Carries one card operation in both directions. The getters give the transaction what to do:
 * direction, amount, POS and transaction numbers, cashier and the manual-sale flag. The setters
 * take back its outcome: acceptance, session end, decline text, account number and cashback.
 */
package pl.com.galnolix.cardpayment;

import unnamed.Amount;

/** One card operation: what is asked of the terminal, and its result. */
public interface ICardPaymentEditor {

	enum CP_Direction {
		CPD_Sale, CPD_Refund, CPD_DayReport, CPD_LastTransaction, CPD_Pairing
	}

	CP_Direction getDirection();

	Amount getAmount();

	int getPOSNumber();

	int getPOSTransactionNumber();

	int getCashierNumber();

	boolean getManualSale();

	boolean isAcceptance();

	void setAcceptance(boolean acceptance);

	void setSessionFinished(boolean finished);

	boolean isSessionFinished();

	String getDeclinedMessage();

	void setDeclinedMessage(String message);

	void setAccountNumber(String accountNumber);

	void setAmountCashback(Amount cashback);
}
