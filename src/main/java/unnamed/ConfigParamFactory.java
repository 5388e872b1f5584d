/*
 * Static factory methods that build ConfigParams with or without an option list.
 */
package unnamed;

/**
 * Makes ConfigParams; a parameter starts at its default value. The label, limits and required flag
 * are for a settings editor, which this program does not have; values are not checked against them.
 */
public class ConfigParamFactory {

	public static ConfigParam create(String name, ParamType type, String label, String defaultValue, int min, int max,
			boolean required) {
		// A parameter without options gets an empty array, so getValue never indexes into null.
		return new ConfigParam(name, type, defaultValue, new String[0]);
	}

	public static ConfigParam create(String name, ParamType type, String label, String defaultValue, int min, int max) {
		return create(name, type, label, defaultValue, min, max, false);
	}

	/** A list parameter whose default is the option at defaultIndex. */
	public static ConfigParam create(String name, ParamType type, String label, int defaultIndex, String[] options) {
		// The default text is the option itself, but the stored value is then set to its index.
		// getRawValue therefore gives the index and getValue the option. A defaultIndex out of
		// range throws.
		ConfigParam param = new ConfigParam(name, type, options[defaultIndex], options);
		param.setValue(defaultIndex);
		return param;
	}

	public static ConfigParam create(String name, ParamType type, String label, String defaultValue, String[] options) {
		return new ConfigParam(name, type, defaultValue, options);
	}
}
