/*
 * Gives each listed ReportField and DiscountType constant a fixed case number, from 1 upward in
 * listed order, indexed by the constant's ordinal. Both arrays are filled once, when the class
 * initializes, and are only read afterwards.
 */
package unnamed;

/* Ordinal lookup tables used by switches over ReportField and DiscountType. */
class EnumSwitchMap {
    static final int[] discountTypeMap;
    /**
     * Sized to the enum's value count so any ordinal is in range; constants not assigned below
     * read 0.
     */
    static final int[] reportFieldMap = new int[ReportField.values().length];

    static {
        // If a named constant is absent from the enum loaded at run time, its entry stays 0 and
        // the remaining entries are still filled.
        try {
            reportFieldMap[ReportField.CUSTOMER_CARD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.LS_POINTS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.LS_POINTS_TOTAL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.NIP_NUMBER.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.CAR_LICENSE_PLATE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.CAR_DRIVER_NAME.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.CAR_MILEAGE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            reportFieldMap[ReportField.BDO_NUMBER.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        // The final field is assigned here exactly once, after the report field entries.
        discountTypeMap = new int[DiscountType.values().length];
        try {
            discountTypeMap[DiscountType.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            discountTypeMap[DiscountType.RATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Example: DiscountType.VALUE maps to case 3.
            discountTypeMap[DiscountType.VALUE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
