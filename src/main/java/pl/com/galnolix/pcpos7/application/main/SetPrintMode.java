/*
 * A plain enum with no fields; callers choose behaviour by comparing the four constants.
 */
package pl.com.galnolix.pcpos7.application.main;

/** How sets are printed: not at all, on one level, on many levels, or one level per printer. */
public enum SetPrintMode {
	NONE, ONELEVEL, MULTILEVEL, ONELEVEL_WITH_PRINTER_NUMBER
}
