/*
 * Says whether a query result is one structure or an iterator.
 */
package unnamed;

/**
 * Rodzaj wyniku zapytania
 */
enum UdrType {
	UdrStruct,
	UdrIterator
}
