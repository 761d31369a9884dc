package unnamed;

/**
 * A picture entry of a form or album: a caption, the picture, its layout (0 centred, 1 left) and a
 * text that is either the action a tap sends ("login", "comment", ...) or the picture's URL.
 */
public class ImageItem {

	private String label;
	private BitmapImage image;
	private int layout;
	private String action;

	public ImageItem(String label, BitmapImage image, int layout, String action) {
		this.label = label;
		this.image = image;
		this.layout = layout;
		this.action = action;
	}

	public BitmapImage getImage() {
		return image;
	}

	public String getCaption() {
		return label;
	}

	public int getAlign() {
		return layout;
	}

	public String getAction() {
		return action;
	}
}
