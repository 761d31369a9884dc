package unnamed;

import java.util.Vector;

/**
 * A Vector with the short names the screens use.
 */
public class ItemList extends Vector<Object> {

	public void addItem(Object item) {
		addElement(item);
	}

	public void insert(Object item, int index) {
		insertElementAt(item, index);
	}

	public void removeAt(int index) {
		removeElementAt(index);
	}
}
