/*
 * An immutable three-part version. toStruct writes the Major, Minor and Release keys that
 * VersionFactory.fromStruct reads back, and toString joins the parts with dots, so 1, 2, 3 gives
 * 1.2.3.
 */
package unnamed;

/**
 * Wersja aplikacji; w pakietach przesylana jako struktura (Major, Minor, Release)
 */
class Version {

	final int major;
	final int minor;
	final int release;

	Version(int major,int minor,int release){
		this.major=major;
		this.minor=minor;
		this.release=release;
	}

	Struct toStruct(){
		return new Struct().put("Major",major).put("Minor",minor).put("Release",release);
	}

	@Override
	public String toString(){
		return major+"."+minor+"."+release;
	}
}
