/*
 * Holds one named setting with its type, default and option list. The value starts as the default
 * and is always stored as text.
 */
package unnamed;

/**
 * One setting of a ConfigDevice. The value is held as text; for vt_IndexedList it is the index of
 * the chosen option, and getValue gives that option.
 */
public class ConfigParam {

	private final String name;
	private final ParamType type;
	private final String defaultValue;
	private final String[] options;
	private String value;

	ConfigParam(String name, ParamType type, String defaultValue, String[] options) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.options = options;
		this.value = defaultValue;
	}

	public String getName() {
		return name;
	}

	public ParamType getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String[] getOptions() {
		return options;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Stores the number as text, the same form in which an option index is kept.
	 */
	public void setValue(int value) {
		this.value = String.valueOf(value);
	}

	/** The value as held: the option index for vt_IndexedList. */
	public String getRawValue() {
		return value;
	}

	public String getValue() {
		if (type == ParamType.vt_IndexedList) {
			// An unparseable value gives -1 and falls through to the raw text. Example: with
			// options {A, B}, value "1" gives B and value "5" gives "5".
			int index = CardPaymentUtils.parseInt(value, -1);
			if (index >= 0 && index < options.length) {
				return options[index];
			}
		}
		return value;
	}
}
