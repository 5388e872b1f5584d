/*
 * Holds the short lines and joins their texts into the text StockShortageException uses as its
 * message.
 */
package unnamed;

import java.util.List;

/** The products a line needs more of than is available; byIngredient when read from a recipe. */
public class StockShortage {

	private final boolean byIngredient;
	private final List<StockShortageLine> lines;

	public StockShortage(boolean byIngredient, List<StockShortageLine> lines) {
		this.byIngredient = byIngredient;
		this.lines = lines;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		// No separator goes before the first line, so two lines give "a; b".
		for (StockShortageLine line : lines)
			text.append(text.length() > 0 ? "; " : "").append(line);
		return text.toString();
	}
}
