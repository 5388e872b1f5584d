package unnamed;

/** A Struct filled by the caller, e.g. the parameters of a document being saved. */
public class ParamMap extends Struct {

	public ParamMap a(String key, Object value) {
		put(key, value);
		return this;
	}
}
