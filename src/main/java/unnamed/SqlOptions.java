package unnamed;

/** Options of a query; callers pass null for the defaults. */
public class SqlOptions {
}
