/*
 * Keeps a receipt's lines in one list, with a header and the customer card. Lines get increasing
 * refs from newLine and join the list through addComponents, which stamps each with its group and
 * flags. Lookups by ref scan the list, and getTotal sums it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The lines of one receipt. Each line has a ref from newLine; a line with its ingredients or set
 * components forms a group named by the ref of its main line, which comes first.
 */
public class Receipt {

	final ArrayList<ReceiptLine> lines = new ArrayList<>();
	private final ReceiptHeader header;
	/**
	 * Only ever incremented, so refs start at 1 and are not reused within one receipt.
	 */
	private int lastRef = 0;
	CustomerCard customer;

	public Receipt(int number) {
		header = new ReceiptHeader(number);
	}

	public ReceiptHeader getHeader() {
		return header;
	}

	/** A new empty line with its own ref; it joins the receipt through addLine or addComponents. */
	public ReceiptLine newLine() {
		return new ReceiptLine(new LineRef(++lastRef));
	}

	public ReceiptLine getLineAt(int index) throws ProductException {
		if (index < 0 || index >= lines.size())
			throw new ProductException("Brak pozycji paragonu nr " + index);
		return lines.get(index);
	}

	public void setLineAt(int index, ReceiptLine line) throws ProductException {
		// getLineAt is called for its range check, so a bad index throws ProductException rather
		// than an index error.
		getLineAt(index);
		lines.set(index, line);
	}

	public int indexOfRef(LineRef ref) {
		// Refs match by id, so a copy of a line, which keeps the same ref, is found as well.
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).getRef().getId() == ref.getId())
				return i;
		return -1;
	}

	public ReceiptLine getLineByRef(LineRef ref) {
		int index = indexOfRef(ref);
		return index < 0 ? null : lines.get(index);
	}

	/** The refs of the group the line belongs to, its main line first. */
	public LineRef[] getRefs(LineRef ref) {
		// The ref must be on the receipt. The group's refs come in list order, which puts the main
		// line first as long as addComponents added it.
		int group = getLineByRef(ref).group;
		ArrayList<LineRef> refs = new ArrayList<>();
		for (ReceiptLine line : lines)
			if (line.group == group)
				refs.add(line.getRef());
		return refs.toArray(new LineRef[0]);
	}

	public void addLine(ReceiptLine line, int flags) {
		addComponents(line, new ReceiptLine[0], flags);
	}

	/** Adds the main line followed by its ingredients or components, as one group. */
	public void addComponents(ReceiptLine line, ReceiptLine[] components, int flags) {
		// The main line's own ref id names the group; its components take that number and the same
		// flags.
		line.group = line.getRef().getId();
		line.flags = flags;
		lines.add(line);
		for (ReceiptLine component : components) {
			component.group = line.group;
			component.flags = flags;
			lines.add(component);
		}
	}

	public CustomerCard getCustomer() {
		return customer;
	}

	/** The value of all lines that are not removed. */
	public Money getTotal() {
		Money total = MoneyConstants.ZERO;
		for (ReceiptLine line : lines)
			if (!line.removed)
				total = total.add(line.getTotalValue());
		return total;
	}
}
