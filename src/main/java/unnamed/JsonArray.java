package unnamed;

import java.util.ArrayList;

/** A list of values (Structs, texts, numbers); b is its size and a(i) the element at i. */
public class JsonArray extends ArrayList<Object> {

	public int b() {
		return size();
	}

	public Object a(int index) {
		return get(index);
	}
}
