/*
 * Builds Version values; fromStruct reads the same three keys that Version.toStruct writes, so the
 * two round-trip.
 */
package unnamed;

/**
 * Tworzy obiekty wersji
 */
class VersionFactory {

	/** Wersja nieznana: 0.0.0 */
	static Version defaultVersion(){
		return new Version(0,0,0);
	}

	static Version fromStruct(Struct data){
		return new Version(data.getInt("Major"),data.getInt("Minor"),data.getInt("Release"));
	}
}
