/*
 * One static set shared by every caller; ids() hands out the set itself, so an addition made
 * anywhere is seen everywhere.
 */
package unnamed;

import java.util.HashSet;

/** The ids of the promotions that the loyalty program gives; the loyalty context adds them. */
public class PromotionRegistry {

	private static final HashSet<Integer> ids = new HashSet<>();

	public static HashSet<Integer> ids() {
		return ids;
	}
}
