/*
 * Stores row values in a map ordered without regard to case. Values go in through put and come out
 * through typed getters that convert whatever type a driver or caller stored. RowIterator builds
 * one per row, and keys and asMap expose the same live map that the getters read.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Named values whose keys compare without regard to case (PostgreSQL returns lower-case column
 * labels). The getters convert between numbers, text and dates; a missing key reads as null.
 */
public class Struct {

	/**
	 * With this comparator "Available" and "available" are one key. Putting the second spelling
	 * replaces the value but keeps the first key's spelling.
	 */
	private final TreeMap<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Struct put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public Set<String> keys() {
		return values.keySet();
	}

	public Map<String, Object> asMap() {
		return values;
	}

	/**
	 * True even for a key stored with null, which hasValue is not.
	 */
	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public boolean hasField(String key) {
		return contains(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object v = get(key);
		if (v == null) {
			return null;
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		return v.toString();
	}

	public Integer getInt(String key) {
		Object v = get(key);
		if (v == null) {
			return null;
		}
		// Numbers truncate toward zero, so 2.7 gives 2.
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof Amount) {
			return ((Amount) v).intValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		// Other values are parsed as decimal text, so " 12.5 " gives 12. Text that is not a number
		// throws NumberFormatException.
		return new BigDecimal(v.toString().trim()).intValue();
	}

	public Boolean getBoolean(String key) {
		Object v = get(key);
		if (v == null) {
			return null;
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		String s = v.toString().trim();
		// Only true and T in any case, and 1, read as true; any other text is false.
		return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("T");
	}

	public BigDecimal getDecimal(String key) {
		Object v = get(key);
		if (v == null) {
			return null;
		}
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Amount) {
			return ((Amount) v).toBigDecimal();
		}
		// Text may use a decimal comma, so "12,50" reads as 12.50.
		return new BigDecimal(v.toString().trim().replace(',', '.'));
	}

	public Date getDate(String key) {
		Object v = get(key);
		if (v == null || v instanceof Date) {
			return (Date) v;
		}
		if (v instanceof Money) {
			return ((Money) v).toDate();
		}
		// A number is taken as milliseconds since the epoch.
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		if (v instanceof java.time.temporal.TemporalAccessor) {
			return Timestamp.valueOf(java.time.LocalDateTime.from((java.time.temporal.TemporalAccessor) v));
		}
		// Text may separate date and time with T. Ten characters mean a date alone, which gets
		// midnight added before Timestamp.valueOf parses it.
		String s = v.toString().trim().replace('T', ' ');
		return s.length() == 10 ? Timestamp.valueOf(s + " 00:00:00") : Timestamp.valueOf(s);
	}

	public DocumentId getDocumentId(String key) {
		Integer id = getInt(key);
		return id == null ? null : DocumentIds.getInstance().get(id);
	}

	public Struct getStruct(String key) {
		return (Struct) get(key);
	}

	public JsonArray getArray(String key) {
		return (JsonArray) get(key);
	}

	/** True when the key is present and its value is not null. */
	public boolean hasValue(String key) {
		return get(key) != null;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
