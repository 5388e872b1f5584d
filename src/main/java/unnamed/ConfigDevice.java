/*
 * The contract for something with editable settings: it hands out its parameters and is told to
 * save each one after a change.
 */
package unnamed;

/** A device or service whose settings are edited as a list of parameters and saved one by one. */
public interface ConfigDevice {

	String getCfgDeviceName();

	String getCfgDeviceUniqueName();

	String getCfgDeviceDescription();

	ConfigParam[] getCfgParams();

	/** Saves the parameter's current value. */
	void updateParam(ConfigParam param);

	String getCfgClassName();
}
