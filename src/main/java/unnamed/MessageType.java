/*
 * Error and INFO differ only by case; Info and INFO are distinct constants.
 */
package unnamed;

/**
 * Kinds of message: the dialogs of a front end (Error, Info), the lines of a progress dialog
 * (INFO) and the card-payment messages exchanged with a PeP terminal (tt_01CardPayment).
 */
public enum MessageType {
	Error, Info, INFO, tt_01CardPayment
}
