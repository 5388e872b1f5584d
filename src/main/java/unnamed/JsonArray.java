package unnamed;

import java.util.ArrayList;

/** A list of values (Structs, texts, numbers). */
public class JsonArray extends ArrayList<Object> {
}
