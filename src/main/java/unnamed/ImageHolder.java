package unnamed;

public class ImageHolder {
	int offsetX = 0;
	int offsetY = 0;
	
	String name = "";
	String description = "";
	String caption = "";
	BitmapImage image = null, placeholder = null, decodedImage = null;

	Graphics graphics = null;
	
	int frameWidth = 0, frameHeight = 0;
	
	public ImageHolder() {
		
	}
	
	public ImageHolder(int width, int height) {
	
		image = BitmapImage.create(width, height);
		
		graphics = image.toGraphics();
	}
	
	public BitmapImage getImage() {
		return image;
	}
	
	/**
	 * The whole array is decoded and drawn at x, y. Without the
	 * sized constructor, graphics is null; that failure and any decode failure are swallowed.
	 */
	public void decodeAndDraw(byte[] data, int x, int y) {
		try{
			decodedImage = BitmapImage.decode(data, 0, data.length);
			graphics.drawImage( decodedImage, x, y, 20 );
			AppContext.log("create Image ok");
		}catch( Exception ee ){

		}
	}
}
