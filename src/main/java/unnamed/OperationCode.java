/*
 * Maps each operation to its number; for example, op_51EndTransaction is 51, and
 * op_01StartApplication is 1, written as 01.
 */
package unnamed;

/** The operation of a PeP message, written as two digits in the frame. */
enum OperationCode {
	op_01StartApplication(1), op_51EndTransaction(51), op_52Progress(52), op_53BatchInfo(53), op_54AdditionalData(54),
	op_55RaportHeadline(55), op_56RaportData(56), op_70CashierDialog(70), op_71CashierDialogResult(71);

	final int code;

	OperationCode(int code) {
		this.code = code;
	}
}
