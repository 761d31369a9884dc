package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * J2ME-style drawing on an Android Bitmap: a colour, a font, a clip that setClip replaces and a
 * translation that adds up. Positions are the top-left corner of what is drawn.
 */
public class Graphics {

	private final Bitmap bitmap;
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final int baseSave;
	private int color;
	private TextMeasurer font = TextMeasurer.create(0, 0, 12);
	private int translateX;
	private int translateY;

	public Graphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.canvas = new Canvas(bitmap);
		this.baseSave = canvas.save();
		setColor(0);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setColor(int rgb) {
		color = rgb;
		paint.setColor(0xFF000000 | rgb);
	}

	public int getColor() {
		return color;
	}

	public void setFont(TextMeasurer font) {
		this.font = font;
	}

	/** The font's paint at its scaled size, so that drawn text is as wide as the font measures it. */
	private Paint textPaint() {
		Paint textPaint = new Paint(font.getPaint());
		textPaint.setTextSize(font.getPaint().getTextSize() * font.getScale());
		textPaint.setColor(paint.getColor());
		textPaint.setAntiAlias(true);
		return textPaint;
	}

	public void drawString(String text, int x, int y, int anchor) {
		Paint textPaint = textPaint();
		canvas.drawText(text, x, y - textPaint.ascent(), textPaint);
	}

	public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
		drawString(text.substring(offset, offset + length), x, y, anchor);
	}

	public void drawImage(BitmapImage image, int x, int y, int anchor) {
		// An image wholly outside the bitmap draws nothing; Robolectric's LEGACY canvas throws on it.
		if (x + translateX >= bitmap.getWidth() || x + translateX + image.getWidth() <= 0
				|| y + translateY >= bitmap.getHeight() || y + translateY + image.getHeight() <= 0)
			return;
		canvas.drawBitmap(image.getBitmap(), x, y, null);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/** Replaces the clip with the given rectangle. */
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.translate(translateX, translateY);
		canvas.clipRect(x, y, x + width, y + height);
	}

	/** Narrows the clip to its overlap with the given rectangle. */
	public void clipRect(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void translate(int dx, int dy) {
		translateX += dx;
		translateY += dy;
		canvas.translate(dx, dy);
	}
}
