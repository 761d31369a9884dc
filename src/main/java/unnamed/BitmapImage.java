package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class BitmapImage {

	private Bitmap bitmap;

	protected BitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Converts a Drawable object into a Bitmap object
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			// Resolve the width and height of the image.
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();

			// Create the Bitmap object
			bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawableWidth, drawableHeight);
			drawable.draw(canvas);
			drawable.setCallback(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Creates a new bitmap
	 */
	public static BitmapImage create(int width, int height) {
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
		return new BitmapImage(bitmap);
	}

	/**
	 * Returns a copy of a bitmap
	 * 
	 * @param source
	 * @return
	 */
	public static BitmapImage copy(BitmapImage source) {
		Bitmap bitmap = Bitmap.createBitmap(source.bitmap);
		return new BitmapImage(bitmap);
	}

	/**
	 * Returns a copy of the given region of source; transform 0 keeps it as it is.
	 */
	public static BitmapImage createRegion(BitmapImage source, int x, int y, int width,
			int height, int transform) {
		return new BitmapImage(Bitmap.createBitmap(source.bitmap, x, y, width, height));
	}

	/**
	 * Returns the source unchanged.
	 */
	public static BitmapImage adjust(BitmapImage source, int brightness,
			int contrast, int saturation, int verticalImageresize,
			int horizontalImageResize) {
		return source;
	}

	/**
	 * Loads an Bitmap Object by the filename, preferring a drawable resource
	 * of the same name.
	 */
	public static BitmapImage load(String filename) throws IOException {
		BitmapImage bitmapImage;
		// a name with no extension in its last part is taken whole
		int extension = filename.lastIndexOf(".");
		if (extension <= filename.lastIndexOf("/"))
			extension = filename.length();
		String modFilename = filename.substring(filename.lastIndexOf("/") + 1,
				extension);
		int drawableId = 0;
		Drawable drawable = null;
		drawableId = BaseActivity.activityHolder.getResources().getIdentifier(modFilename,
				"drawable", BaseActivity.activityHolder.getPackageName());


		if (drawableId > 0) {
			drawable = BaseActivity.activityHolder.getResources().getDrawable(drawableId);

			// transform drawable into bitmap:
			bitmapImage = new BitmapImage(toBitmap(drawable));
			// a drawable with no size of its own (a colour) gives no bitmap
			if (bitmapImage.getBitmap() == null)
				throw new IOException("no bitmap for " + filename);
		} else {
			Bitmap bitmap = null;
			int loops = 1;
			for (int i = 0; i < loops; i++) {

			
				InputStream is;
				is = BitmapImage.class.getResourceAsStream(filename);
				if (is == null)
					throw new IOException("no picture " + filename);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();

			}

			bitmapImage = new BitmapImage(bitmap);

		}
		return bitmapImage;
	}

	/**
	 * Decodes an byte array to an Bitmap object
	 */
	public static BitmapImage decode(byte[] buffer, int offset, int len) {
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, offset, len);
			if (bitmap.getHeight() < 0) {
				throw new IOException("create Image error");
			}
			return new BitmapImage(bitmap);
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns the width of the image
	 */
	public int getWidth() {
		return bitmap.getWidth();
	}

	/**
	 * Returns the height of the image
	 */
	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Converts the Bitmap to a Graphics Object
	 */
	public Graphics toGraphics() {
		return new Graphics(bitmap);
	}

	/**
	 * Throws the given throwable unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
