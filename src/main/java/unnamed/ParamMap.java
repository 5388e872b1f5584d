/*
 * Narrows the return type of put to ParamMap, so chained puts keep that type.
 */
package unnamed;

/** A Struct filled by the caller, e.g. the parameters of a document being saved. */
public class ParamMap extends Struct {

	@Override
	public ParamMap put(String key, Object value) {
		super.put(key, value);
		return this;
	}
}
