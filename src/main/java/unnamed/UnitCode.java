package unnamed;

/** The code of a line's unit of measure. */
public interface UnitCode {
}
