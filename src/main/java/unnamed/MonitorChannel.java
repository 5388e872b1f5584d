/*
 * One constant only; there is no other channel to choose.
 */
package unnamed;

/** The channel a card-payment operation is reported on. */
public enum MonitorChannel {
    DEFAULT
}
