/*
 * Turns SQL with :name markers into JDBC calls. prepare rewrites the text to ? placeholders and
 * binds each one through find and bind. query executes the statement and hands the statement and
 * its rows to a RowIterator, which reads each row into a Struct. querySingle and queryAll drain
 * that iterator, and execute runs an update with an optional identity lookup. Whoever gets an
 * iterator must close it, which closes the statement.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One named statement parameter, and the statics that run SQL with ":name" parameters: each
 * ":name" outside quotes becomes "?" and is bound from the parameter of that name; parameters that
 * a statement does not name are ignored. Amount binds as a decimal, Money as a timestamp, null with
 * the parameter's SQL type. With close set the connection is disconnected afterwards.
 */
public class SqlParam {

	final String name;
	final Object value;
	/**
	 * A JDBC type from java.sql.Types, needed only when value is null so that setNull knows the
	 * column type.
	 */
	final int sqlType;

	public SqlParam(String name, Object value, int sqlType) {
		this.name = name;
		this.value = value;
		this.sqlType = sqlType;
	}

	public static ArrayList<SqlParam> newParamList() {
		return new ArrayList<SqlParam>();
	}

	public static SqlParam intParam(String name, Integer value) {
		return new SqlParam(name, value, Types.INTEGER);
	}

	public static SqlParam stringParam(String name, String value) {
		return new SqlParam(name, value, Types.VARCHAR);
	}

	public static Struct querySingle(SqlConnection conn, String sql, List<SqlParam> params, SqlOptions options,
			boolean close) throws DocumentException {
		// The iterator is told not to disconnect, because the finally below disconnects only after
		// the iterator is closed. Only the first row is read; further rows are discarded.
		StructIterator it = query(conn, sql, params, options, false);
		try {
			return it.next() ? it.current() : null;
		} finally {
			it.close();
			if (close) {
				conn.disconnect();
			}
		}
	}

	public static StructIterator query(SqlConnection conn, String sql, List<SqlParam> params, SqlOptions options,
			boolean close) throws DocumentException {
		try {
			PreparedStatement st = prepare(conn.getConnection(), sql, params, Statement.NO_GENERATED_KEYS);
			// The statement stays open here: the returned iterator owns it and closes it. The
			// iterator gets the connection to disconnect only when close is set.
			return new RowIterator(st, st.executeQuery(), close ? conn : null);
		} catch (SQLException ex) {
			throw new DocumentException(ex.getMessage() + " [" + sql + "]", ex);
		}
	}

	/** Every row of the query. */
	public static ArrayList<Struct> queryAll(SqlConnection conn, String sql, List<SqlParam> params, boolean close)
			throws DocumentException {
		ArrayList<Struct> rows = new ArrayList<>();
		StructIterator it = query(conn, sql, params, null, close);
		try {
			while (it.next()) {
				rows.add(it.current());
			}
		} finally {
			it.close();
		}
		return rows;
	}

	/**
	 * Runs an update; with an identity query it answers the id that the insert generated, -1 when
	 * it generated none, and -1 without one.
	 */
	public static int execute(SqlConnection conn, String sql, List<SqlParam> params, String identityQuery,
			boolean close) throws DocumentException {
		try (PreparedStatement st = prepare(conn.getConnection(), sql, params, Statement.NO_GENERATED_KEYS)) {
			st.executeUpdate();
			if (identityQuery == null || identityQuery.isEmpty()) {
				return -1;
			}
			// The identity query runs on the same connection, before the finally disconnects it.
			// If the lookup fails, the update stays done and -1 comes back instead of an error.
			try (Statement idSt = conn.getConnection().createStatement();
					ResultSet rs = idSt.executeQuery(identityQuery)) {
				return rs.next() && rs.getObject(1) != null ? rs.getInt(1) : -1;
			} catch (SQLException ex) {
				return -1;
			}
		} catch (SQLException ex) {
			throw new DocumentException(ex.getMessage() + " [" + sql + "]", ex);
		} finally {
			if (close) {
				conn.disconnect();
			}
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, List<SqlParam> params, int keys)
			throws SQLException {
		StringBuilder out = new StringBuilder();
		List<String> names = new ArrayList<>();
		char quote = 0;
		// Scans the text character by character. For example "WHERE MagId = :MagId AND TowId =
		// :TowId" becomes "WHERE MagId = ? AND TowId = ?" with names [MagId, TowId], and
		// placeholder n is bound from names[n-1].
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			// Inside quotes, everything is copied until the same quote character returns, so ":x"
			// in a string stays text. A doubled quote closes and reopens at once.
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
				out.append(ch);
			} else if (ch == '\'' || ch == '"' || ch == '`') {
				quote = ch;
				out.append(ch);
			} else if (ch == ':' && i + 1 < sql.length() && sql.charAt(i + 1) == ':') {
				out.append("::");
				i++;
			} else if (ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				names.add(sql.substring(i + 1, end));
				out.append('?');
				i = end - 1;
			} else {
				out.append(ch);
			}
		}
		PreparedStatement st = con.prepareStatement(out.toString(), keys);
		// A name used twice gets two placeholders and is bound twice from the same parameter.
		for (int n = 0; n < names.size(); n++) {
			SqlParam p = find(params, names.get(n));
			if (p == null) {
				st.close();
				throw new SQLException("Brak parametru :" + names.get(n));
			}
			bind(st, n + 1, p);
		}
		return st;
	}

	private static SqlParam find(List<SqlParam> params, String name) {
		for (SqlParam p : params) {
			// Names match without regard to case and the first match wins, so a later duplicate
			// name is never used.
			if (p.name.equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	private static void bind(PreparedStatement st, int index, SqlParam p) throws SQLException {
		Object v = p.value;
		if (v == null) {
			st.setNull(index, p.sqlType);
		} else if (v instanceof Money) {
			st.setTimestamp(index, new Timestamp(((Money) v).toDate().getTime()));
		} else if (v instanceof Amount) {
			st.setBigDecimal(index, ((Amount) v).toBigDecimal());
		} else if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
			st.setTimestamp(index, new Timestamp(((java.util.Date) v).getTime()));
		} else if (v instanceof DocumentId) {
			st.setInt(index, ((DocumentId) v).intValue());
		} else {
			st.setObject(index, v);
		}
	}

	/** Rows of a JDBC result, each read into a Struct keyed by column label. */
	private static class RowIterator implements StructIterator {

		private final PreparedStatement statement;
		private final ResultSet rows;
		private final SqlConnection owner;
		private Struct current;

		RowIterator(PreparedStatement statement, ResultSet rows, SqlConnection owner) {
			this.statement = statement;
			this.rows = rows;
			this.owner = owner;
		}

		@Override
		public boolean next() {
			try {
				if (!rows.next()) {
					current = null;
					return false;
				}
				ResultSetMetaData md = rows.getMetaData();
				current = new Struct();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					Object v = rows.getObject(c);
					// Doubles and other number types become BigDecimal through their text, so a
					// Double 0.1 gives exactly 0.1. Integer, Long and BigDecimal values are kept
					// as read.
					if (v instanceof Number && !(v instanceof BigDecimal) && !(v instanceof Integer)
							&& !(v instanceof Long)) {
						v = new BigDecimal(v.toString());
					}
					// The column label is used, so an alias such as Available in "AS Available"
					// becomes the key.
					current.put(md.getColumnLabel(c), v);
				}
				return true;
			} catch (SQLException ex) {
				throw new SqlRuntimeException(ex.getMessage(), ex);
			}
		}

		@Override
		public Struct current() {
			return current;
		}

		@Override
		public void close() {
			try {
				// Closing the statement also closes its result set. The owner is disconnected in
				// finally, even when that close fails.
				statement.close();
			} catch (SQLException ex) {
				throw new SqlRuntimeException(ex.getMessage(), ex);
			} finally {
				if (owner != null) {
					owner.disconnect();
				}
			}
		}
	}
}
