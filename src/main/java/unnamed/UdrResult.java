package unnamed;

import java.io.InvalidObjectException;

/**
 * Wynik zapytania zasobu zdalnego w postaci struktury lub iteratora.
 */
class UdrResult implements UdrResultApi {
	/**
	 * rodzaj wyniku
	 */
	private UdrType type;
	/**
	 * dane wyniku
	 */
	private Object data;
	/**
	 * referencja do zasobu
	 */
	final RemoteResourceClient resource;
	
	/**
	 * Konstruktor na potrzeby struktury
	 * @param resource referencja do zasobu
	 * @param data referencja do struktury
	 */
	public UdrResult(RemoteResourceClient resource,Struct data){
		// The result kind is fixed by the constructor used. Each getter checks it and throws
		// InvalidObjectException on a mismatch instead of failing with a ClassCastException.
		this.resource=resource;
		this.data=data;
		this.type=UdrType.UdrStruct;
	}
	
	/**
	 * Konstruktor na potrzeby iteratora
	 * @param resource referencja do zasobu
	 * @param data referencja do iteratora
	 */
	public UdrResult(RemoteResourceClient resource,StructIterator data){
		this.resource=resource;
		this.data=data;
		this.type=UdrType.UdrIterator;
	}

	/**
	 * Zwraca rodzaj wyniku: UdrStruct lub UdrIterator.
	 * @return rodzaj wyniku
	 */
	@Override
	public UdrType getType() {
		return type;
	}
	/**
	 * Zwraca iterator struktur.
	 * @return referencja do obiektu iteratora
	 * @throws InvalidObjectException wyjatek niezgodnosci
	 */
	@Override
	public StructIterator getIterator() throws InvalidObjectException{
		// Only results built from a StructIterator pass this check.
		if(type!=UdrType.UdrIterator){
			throw new InvalidObjectException("Niepoprawny typ danych. Obiekt jest typu UdrStruct a nie UdrIterator");
		}
		return (StructIterator)data;
	}
	
	/**
	 * Zwraca strukture wynikowa.
	 * @return referencja do struktury
	 * @throws InvalidObjectException wyjatek niezgodnosci
	 */
	@Override
	public Struct getStruct() throws InvalidObjectException{
		if(type!=UdrType.UdrStruct){
			throw new InvalidObjectException("Niepoprawny typ danych. Obiekt jest typu UdrIterator a nie UdrStruct");
		}
		return (Struct)data;
	}
}
