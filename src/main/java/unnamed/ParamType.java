/*
 * Lists the storage kinds of a configuration parameter's value.
 */
package unnamed;

/** How a ConfigParam's value is held: text, hidden text, one text of a list, an index into a list, a number. */
public enum ParamType {
	vt_String, vt_StringPassword, vt_StringList, vt_IndexedList, vt_Integer
}
