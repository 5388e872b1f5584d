/*
 * Subclasses keep a row's columns as named, typed SqlParams and generate SQL from whichever fields
 * are present. Fields are set through the typed setters or loaded from a Struct row. The query
 * builders walk the same field map, so the columns in an insert or update are exactly the fields
 * present. buildParams and buildKeyParams supply the values for the ':name' and ':dname'
 * placeholders the builders write. Column order in the generated SQL follows HashMap iteration, so
 * it is not fixed.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Base of the records kept in one table row: the fields by column name, each held as a typed
 * SqlParam, and the builders of the parameters and of the insert and update statements. Parameters
 * are named after their column; buildParams(true) and buildKeyParams add "d"-prefixed copies for
 * the WHERE clauses of the existence check and the update.
 */
public abstract class DbRecord {

	/**
	 * Keyed by column name. A field set to null is still present and is written as null, while
	 * removeField drops the column from the statements.
	 */
	protected Map<String, SqlParam> fields = new HashMap<>();
	/** The fields as last read from or written to the row. */
	private Map<String, SqlParam> stored = new HashMap<>();

	/**
	 * Replaces any earlier field of that name, so the type of the last setter used wins.
	 */
	private void set(String name, Object value, int type) {
		fields.put(name, new SqlParam(name, value, type));
	}

	private Object value(String name) {
		SqlParam p = fields.get(name);
		return p == null ? null : p.value;
	}

	protected void setIntField(String name, Integer value) {
		set(name, value, Types.INTEGER);
	}

	protected Integer getIntField(String name) {
		// The getters cast, so reading a field through a different type's getter throws
		// ClassCastException.
		return (Integer) value(name);
	}

	protected void setStringField(String name, String value) {
		set(name, value, Types.VARCHAR);
	}

	protected String getStringField(String name) {
		return (String) value(name);
	}

	protected void setAmountField(String name, Amount value) {
		set(name, value, Types.DECIMAL);
	}

	protected Amount getAmountField(String name) {
		return (Amount) value(name);
	}

	protected void setDateTimeField(String name, Money value) {
		set(name, value, Types.TIMESTAMP);
	}

	protected Money getDateTimeField(String name) {
		return (Money) value(name);
	}

	protected void loadIntField(String name, Struct row) {
		setIntField(name, row.getInt(name));
	}

	protected void loadStringField(String name, Struct row) {
		setStringField(name, row.getString(name));
	}

	protected void loadAmountField(String name, Struct row) {
		BigDecimal v = row.getDecimal(name);
		// A null column becomes a null field rather than being skipped, so the query builders
		// still write it.
		setAmountField(name, v == null ? null : AmountParser.fromDecimal(v));
	}

	protected void loadTimestampField(String name, Struct row) {
		// Clock.fromDate turns a null date into a null field.
		setDateTimeField(name, Clock.fromDate(row.getDate(name)));
	}

	/** The *IfPresent loaders set the field only when the row has the column. */
	protected void loadIntFieldIfPresent(String name, Struct row, boolean optional) {
		if (row.contains(name)) {
			loadIntField(name, row);
		}
	}

	protected void loadStringFieldIfPresent(String name, Struct row, boolean optional) {
		if (row.contains(name)) {
			loadStringField(name, row);
		}
	}

	protected void loadAmountFieldIfPresent(String name, Struct row, boolean optional) {
		if (row.contains(name)) {
			loadAmountField(name, row);
		}
	}

	protected void loadDateTimeFieldIfPresent(String name, Struct row, boolean optional) {
		if (row.contains(name)) {
			loadTimestampField(name, row);
		}
	}

	protected void removeField(String name) {
		fields.remove(name);
	}

	protected void markLoaded() {
		// Copies the map, so later changes to fields do not alter the snapshot.
		stored = new HashMap<>(fields);
	}

	protected void markSaved() {
		stored = new HashMap<>(fields);
	}

	protected void copyFieldsTo(Map<String, SqlParam> target) {
		target.putAll(fields);
	}

	/** Every field; with withKeys also a "d"-prefixed copy of each. */
	protected ArrayList<SqlParam> buildParams(boolean withKeys) {
		ArrayList<SqlParam> list = new ArrayList<>(fields.values());
		if (withKeys) {
			for (SqlParam p : fields.values()) {
				// A copy of every field, keys or not, for statements whose WHERE compares all
				// columns.
				list.add(new SqlParam("d" + p.name, p.value, p.sqlType));
			}
		}
		return list;
	}

	/** Every field; with withKeys also a "d"-prefixed copy of each key. */
	protected ArrayList<SqlParam> buildKeyParams(boolean withKeys, String[] keys) {
		ArrayList<SqlParam> list = new ArrayList<>(fields.values());
		if (withKeys) {
			for (String key : keys) {
				SqlParam p = fields.get(key);
				// A key with no field still gets a d-parameter, with a null value and INTEGER
				// type.
				list.add(new SqlParam("d" + key, p == null ? null : p.value, p == null ? Types.INTEGER : p.sqlType));
			}
		}
		return list;
	}

	protected String buildUpdateQuery(boolean byKeys, String table, String[] keys, String[] nowColumns) {
		return buildUpdateQueryQuoted(byKeys, table, keys, nowColumns, new String[0]);
	}

	/**
	 * UPDATE of every field but the keys; the now-columns get CURRENT_TIMESTAMP, the quoted columns
	 * are written in backticks.
	 */
	protected String buildUpdateQueryQuoted(boolean byKeys, String table, String[] keys, String[] nowColumns,
			String[] quoted) {
		StringJoiner set = new StringJoiner(", ");
		for (String name : fields.keySet()) {
			// Keys are never in SET, and now-columns are set below instead. Names are compared
			// ignoring case.
			if (!has(keys, name) && !has(nowColumns, name)) {
				set.add(column(name, quoted) + "=:" + name);
			}
		}
		for (String name : nowColumns) {
			set.add(column(name, quoted) + "=CURRENT_TIMESTAMP");
		}
		StringJoiner where = new StringJoiner(" AND ");
		for (String key : keys) {
			where.add(column(key, quoted) + "=:d" + key);
		}
		// With byKeys false there is no WHERE, so the update applies to every row of the table.
		// Example: fields Id and Name, with key Id and now-column Stamp, give UPDATE T SET
		// Name=:Name, Stamp=CURRENT_TIMESTAMP WHERE Id=:dId.
		return "UPDATE " + table + " SET " + set + (byKeys ? " WHERE " + where : "");
	}

	/** INSERT of every field but the now-columns (CURRENT_TIMESTAMP) and the keys left null. */
	protected String buildInsertQuery(String table, String[] nowColumns, String[] keys) {
		return buildInsertQueryQuoted(table, nowColumns, keys, new String[0]);
	}

	protected String buildInsertQueryQuoted(String table, String[] nowColumns, String[] keys, String[] quoted) {
		StringJoiner cols = new StringJoiner(",");
		StringJoiner vals = new StringJoiner(",");
		for (String name : fields.keySet()) {
			// A key left null is omitted so the database can assign it, while a key with a value
			// is inserted as given. Now-columns always get CURRENT_TIMESTAMP, even when they are
			// absent from the fields.
			if (has(nowColumns, name) || (has(keys, name) && value(name) == null)) {
				continue;
			}
			cols.add(column(name, quoted));
			vals.add(":" + name);
		}
		for (String name : nowColumns) {
			cols.add(column(name, quoted));
			vals.add("CURRENT_TIMESTAMP");
		}
		return "INSERT INTO " + table + " (" + cols + ") VALUES (" + vals + ")";
	}

	/** INSERT of every field, keys included. */
	protected String buildInsertAllQuery(String table, String[] nowColumns) {
		// With no keys given, even a null key field is inserted, as null.
		return buildInsertQueryQuoted(table, nowColumns, new String[0], new String[0]);
	}

	/** SQL Server's prefix that lets an insert set an identity key; empty when no key is set. */
	protected String buildIdentityInsertPrefix(String table, String[] keys, boolean on) {
		for (String key : keys) {
			if (value(key) != null) {
				// One non-null key is enough. on selects ON or OFF, and the trailing '; ' lets the
				// result be put in front of a statement.
				return "SET IDENTITY_INSERT " + table + (on ? " ON; " : " OFF; ");
			}
		}
		return "";
	}

	private static boolean has(String[] names, String name) {
		// Case-insensitive, so Id and ID count as the same column.
		return Arrays.stream(names).anyMatch(n -> n.equalsIgnoreCase(name));
	}

	private static String column(String name, String[] quoted) {
		return has(quoted, name) ? "`" + name + "`" : name;
	}
}
