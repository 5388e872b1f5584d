/*
 * Copies entry by entry, so later puts on the result leave the document untouched; the values
 * themselves are shared, not cloned.
 */
package unnamed;

import java.util.Map;

/** Copies a document's values into a map that the caller may change. */
public class OrderCopier {

    public static ParamMap copy(Struct document) {
        ParamMap copy = new ParamMap();
        for (Map.Entry<String, Object> entry : document.asMap().entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }
}
