/*
 * Removes dashes and spaces, then checks the weighted modulo-11 check digit.
 */
package unnamed;

/** Checks a Polish tax id (NIP): ten digits, dashes and spaces allowed, with its check digit. */
public class TaxIdValidator {

    private static final int[] WEIGHTS = { 6, 5, 7, 2, 3, 4, 5, 6, 7 };

    public boolean isValid(String taxId) {
        String digits = taxId.replaceAll("[- ]", "");
        if (!digits.matches("\\d{10}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += WEIGHTS[i] * (digits.charAt(i) - '0');
        }
        // For example, digits 123456321 weigh to 118, and 118 % 11 = 8, so the tenth digit must be
        // 8. A remainder of 10 matches no digit, so such numbers fail.
        return sum % 11 == digits.charAt(9) - '0';
    }
}
