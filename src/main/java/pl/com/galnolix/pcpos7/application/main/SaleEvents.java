/*
 * A single-value enum naming the only sale action defined here.
 */
package pl.com.galnolix.pcpos7.application.main;

/** Sale actions written to the event log. */
public enum SaleEvents {
	ADDITIONAL_ITEM
}
