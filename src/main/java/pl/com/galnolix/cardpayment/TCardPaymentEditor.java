/*
 * Holds one operation as TCardPaymentFactory built it. The request fields are final and set once
 * in the constructor. Acceptance, session end, decline message, account number and cashback are
 * written by the transaction during executePayment. Of those results, only acceptance, session end
 * and the decline message can be read back. Account number and cashback are stored through their
 * setters but have no getter here.
 */
package pl.com.galnolix.cardpayment;

import unnamed.Amount;

/** The editor that TCardPaymentFactory makes: the operation asked for, and the result the transaction writes. */
class TCardPaymentEditor implements ICardPaymentEditor {

	private final CP_Direction direction;
	private final boolean manualSale;
	private final Amount amount;
	private final int posNumber;
	private final int posTransactionNumber;

	/**
	 * The factory's cashback until a transaction replaces it through setAmountCashback.
	 */
	private Amount amountCashback;
	/**
	 * Stays false until the transaction sets it, so an editor that never ran reads as not
	 * accepted.
	 */
	private boolean acceptance;
	private boolean sessionFinished;
	/**
	 * Starts empty rather than null, so reading it before any transaction has run yields an empty
	 * string.
	 */
	private String declinedMessage = "";
	private String accountNumber = "";

	TCardPaymentEditor(CP_Direction direction, boolean manualSale, Amount amount, Amount amountCashback, int posNumber,
			int posTransactionNumber) {
		this.direction = direction;
		this.manualSale = manualSale;
		this.amount = amount;
		this.amountCashback = amountCashback;
		this.posNumber = posNumber;
		this.posTransactionNumber = posTransactionNumber;
	}

	@Override
	public CP_Direction getDirection() {
		return direction;
	}

	@Override
	public Amount getAmount() {
		return amount;
	}

	@Override
	public int getPOSNumber() {
		return posNumber;
	}

	@Override
	public int getPOSTransactionNumber() {
		return posTransactionNumber;
	}

	/** The factory is given no cashier, so there is none to report. */
	@Override
	public int getCashierNumber() {
		return 0;
	}

	@Override
	public boolean getManualSale() {
		return manualSale;
	}

	@Override
	public boolean isAcceptance() {
		return acceptance;
	}

	@Override
	public void setAcceptance(boolean acceptance) {
		this.acceptance = acceptance;
	}

	@Override
	public void setSessionFinished(boolean finished) {
		this.sessionFinished = finished;
	}

	@Override
	public boolean isSessionFinished() {
		return sessionFinished;
	}

	@Override
	public String getDeclinedMessage() {
		return declinedMessage;
	}

	@Override
	public void setDeclinedMessage(String message) {
		this.declinedMessage = message;
	}

	@Override
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	@Override
	public void setAmountCashback(Amount cashback) {
		this.amountCashback = cashback;
	}
}
