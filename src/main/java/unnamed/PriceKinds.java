/*
 * Pairs each kind of price note with the numeric code stored in the note rows.
 */
package unnamed;

/** Kinds of item notes that hold prices. */
public enum PriceKinds {
    /** The item's former prices, ";"-separated. */
    kolnotStareCeny(1022);

    private final int code;

    PriceKinds(int code) {
        this.code = code;
    }

    /** The note kind (TowNotatka.Rodzaj). */
    public int getCode() {
        return code;
    }
}
