/*
 * A one-value enum; SOLD is the only audit action defined.
 */
package unnamed;

/** The audit actions on products. */
public enum AuditAction {
	SOLD
}
