/*
 * Holds the display data for one menu entry and counts its active flags.
 */
package unnamed;

class MenuItem2{
	BitmapImage image = null;
	
	String title = null;
	String subtitle = "";
	String description = "";
	String remark = "";
	
	public String[] options = null;
	public String[] labels = null;

	private int count = 0;
	private short[] flags = new short[]{0};
	
	public MenuItem2(){
		
	}
	
	public BitmapImage getImage(){
		return image;
	}

	public short[] getFlags(){
		return flags;
	}
	
	/**
	 * A positive count wins; otherwise each positive flag counts, so the default {0} and null
	 * flags both give 0.
	 */
	public int countActive(){
		int counter = 0;
		
		if (count > 0){
			counter = count;
		}else if (flags == null){
			counter = 0;
		}else{
			for (int n = 0; n < flags.length; n++){
				if (flags[n] > 0) counter++;	
			}
		}
		
		return counter;
	}
}
