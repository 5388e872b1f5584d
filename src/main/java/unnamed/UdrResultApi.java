/*
 * A remote query result, where getType tells whether getIterator or getStruct applies. Both
 * declare InvalidObjectException.
 */
package unnamed;

import java.io.InvalidObjectException;

/**
 * Wynik zapytania zasobu zdalnego: struktura albo iterator
 */
interface UdrResultApi {

	UdrType getType();

	StructIterator getIterator() throws InvalidObjectException;

	Struct getStruct() throws InvalidObjectException;
}
