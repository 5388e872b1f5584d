/*
 * Names the database engine that a SqlConnection talks to.
 */
package unnamed;

/** The database engine behind a SqlConnection. */
public enum DbType {
	MS_SQL_SERVER, MYSQL, POSTGRESQL
}
