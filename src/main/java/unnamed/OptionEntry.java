/*
 * Holds a labelled option with a fixed list of item strings and a selected index; addItem appends
 * to the list and also keeps the latest label as value.
 */
package unnamed;

public class OptionEntry {
	public int state = 0;
	public String label = "";
	public String value = "";
	public int level = 0;
	public BitmapImage icon = null;
	public String[] items = { "", "", "", "", "", "", "", "", "", "", "" };
	public int itemCount = 0;
	public OptionEntry(String label, int level) {
		this.label = label;
		this.level = level;
	}
	
	public int getState() {
		return state;
	}
	public String getItem(int index) {
		return items[index];
	}
	
	/**
	 * Only index is stored; the flag has no effect.
	 */
	public void setState(int index, boolean selected) {
		state = index;
	}

	public void addItem(String label, BitmapImage icon) {
		this.value = label;
		// items has eleven slots, so a twelfth addItem throws ArrayIndexOutOfBoundsException, and
		// getItem returns "" for slots not yet filled.
		items[itemCount] = label;
		itemCount++;
	}
	
	public String getLabel() {
		return label;
	}
}
