/*
 * Fills a line's quantity from lots in the order LotManager returns them, taking from each the
 * lesser of its free quantity and what is still needed. The Lot table is written only after the
 * whole quantity is covered, so a refusal leaves the table unchanged. mergeLots combines two lot
 * lists into one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Chooses the lots a line's quantity is taken from: the earliest expiry first. */
public class LotSelector {

	/**
	 * Reserves the quantity from the product's lots; null when the product has no lots. Refuses
	 * with ITEM_LOT_UNSUFFICIENT_QUANTITY, reserving nothing, when the lots hold too little.
	 */
	public static LotResult select(LotManager manager, LoyaltyState state, LotSelectionRequest request) throws ItemException, DocumentException {
		ArrayList<Struct> rows = manager.getLots(request.product.getId());
		if (rows.isEmpty())
			return null;
		ArrayList<LotRecord> lots = new ArrayList<>();
		Money left = request.quantity;
		for (Struct row : rows) {
			Money free = Product.money(row.getDecimal("Free"));
			// Short-circuit order matters: an id is added to selectedIds only for a lot that will
			// be taken, and a lot already in the set is skipped.
			if (!left.isPositive() || !free.isPositive() || !request.selectedIds.add(row.getInt("LotId")))
				continue;
			// Example: quantity 5 with lots free 3 and 4 takes 3, then 2, leaving 0.
			Money taken = free.compareTo(left) < 0 ? free : left;
			lots.add(new LotRecord(row.getString("LotNumber"), taken));
			left = left.subtract(taken);
		}
		if (left.isPositive())
			throw new ItemException(ItemError.ITEM_LOT_UNSUFFICIENT_QUANTITY, request.product.getName());
		for (LotRecord lot : lots)
			manager.reserve(lot.getLot(), lot.getQuantity());
		LotResult result = new LotResult();
		// amount is always the full requested quantity, since a shortfall has already thrown
		// above.
		result.amount = request.quantity;
		result.lots = lots.toArray(new LotRecord[0]);
		return result;
	}

	/** The lots of both arrays, with the quantities of the same lot added up. */
	public static LotRecord[] mergeLots(LotRecord[] lots, LotRecord[] added) {
		// LinkedHashMap keeps lots in first-seen order; a null array counts as empty.
		Map<String, Money> merged = new LinkedHashMap<>();
		for (LotRecord[] part : new LotRecord[][] { lots, added })
			if (part != null)
				for (LotRecord lot : part)
					merged.merge(lot.getLot(), lot.getQuantity(), Money::add);
		ArrayList<LotRecord> result = new ArrayList<>();
		merged.forEach((lot, quantity) -> result.add(new LotRecord(lot, quantity)));
		return result.toArray(new LotRecord[0]);
	}
}
