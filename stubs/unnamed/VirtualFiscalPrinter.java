package unnamed;

import java.util.Set;

/**
 * Stand-in for the fiscal printer device that receipt lines are checked against. It answers from
 * the receipt it is given: a line is fiscal once printed, a line is refused without a name, with
 * a quantity not above zero or with a negative value; its abilities and locked names are set when
 * it is made.
 */
public class VirtualFiscalPrinter implements FiscalPrinter {

	private final Receipt receipt;
	private final boolean reprint, voiding, discount;
	private final Set<String> lockedNames;

	public VirtualFiscalPrinter(Receipt receipt, boolean reprint, boolean voiding, boolean discount, Set<String> lockedNames) {
		this.receipt = receipt;
		this.reprint = reprint;
		this.voiding = voiding;
		this.discount = discount;
		this.lockedNames = lockedNames;
	}

	@Override
	public boolean isFiscal(LineRef ref) {
		ReceiptLine line = receipt.getLineByRef(ref);
		return line != null && line.isPrinted();
	}

	@Override
	public boolean canReprint() {
		return reprint;
	}

	@Override
	public boolean canVoid() {
		return voiding;
	}

	@Override
	public boolean allowDiscount() {
		return discount;
	}

	@Override
	public void verify(Receipt receipt, ReceiptLine line, ReceiptLine[] extra) throws FiscalException {
		check(line);
		if (extra != null)
			for (ReceiptLine extraLine : extra)
				check(extraLine);
	}

	private void check(ReceiptLine line) throws FiscalException {
		if (line.getLineName() == null || line.getLineName().isEmpty())
			throw new FiscalException("Pozycja bez nazwy");
		if (!line.getQty().isPositive())
			throw new FiscalException("Nieprawidłowa ilość: " + line.getLineName());
		if (line.getTotalValue().isNegative())
			throw new FiscalException("Ujemna wartość: " + line.getLineName());
	}

	@Override
	public boolean isLocked(String name, String barcode, String category) {
		return lockedNames.contains(name);
	}
}
