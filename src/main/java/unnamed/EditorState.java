/*
 * The five states of a dialog answer, starting from WAITING.
 */
package unnamed;

/** The answer that CardPaymentEditorDialog waits for; WAITING until a button, timeout or break sets another. */
enum EditorState {
	WAITING, CANCEL, YES, NO, OK
}
