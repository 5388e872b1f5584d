package unnamed;

import java.util.Map;

/** Copies a document's values into a map that the caller may change. */
public class OrderCopier {

    public static ParamMap copy(Struct document) {
        ParamMap copy = new ParamMap();
        for (Map.Entry<String, Object> value : document.asMap().entrySet()) {
            copy.put(value.getKey(), value.getValue());
        }
        return copy;
    }
}
