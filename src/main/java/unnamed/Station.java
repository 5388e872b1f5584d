/*
 * Holds one immutable id, set by a package-level constructor and read through getId.
 */
package unnamed;

/** This POS station. */
public class Station {

    private final int id;

    Station(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
