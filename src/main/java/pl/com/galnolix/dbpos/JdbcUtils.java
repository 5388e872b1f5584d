/*
 * Closes a result set, its statement and its connection in that order, each inside its own try, so
 * that one failing close never stops the next.
 */
package pl.com.galnolix.dbpos;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Closes JDBC objects quietly; any of them may be null. */
public class JdbcUtils {

	public static void close(ResultSet result, Statement statement, Connection connection) {
		// Only SQLException is dropped; a RuntimeException thrown by close would escape and skip
		// the closes after it.
		try {
			if (result != null) {
				result.close();
			}
		} catch (SQLException ex) {
			// nothing more to do with a result that will not close
		}
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException ex) {
			// as above
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException ex) {
			// as above
		}
	}
}
