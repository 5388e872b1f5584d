/*
 * A plain enum naming the fields that a loyalty report line can carry.
 */
package unnamed;

/** Fields of a loyalty report line. */
public enum ReportField {
    CUSTOMER_CARD, LS_POINTS, LS_POINTS_TOTAL, NIP_NUMBER, CAR_LICENSE_PLATE, CAR_DRIVER_NAME, CAR_MILEAGE, BDO_NUMBER
}
