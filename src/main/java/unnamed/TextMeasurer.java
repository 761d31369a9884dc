/*
 * Wraps an Android Paint to measure text for the drawing code, scaling every result by a factor
 * chosen from the size code. create maps face and style codes to a styled Typeface on a fresh
 * Paint, and setPaint also caches that Paint's integer font metrics. Widths and heights are the
 * Paint's values times getScale, rounded to ints.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextMeasurer
{

    /**
     * Leaves paint null, so measuring before setPaint or applyStyle throws a NullPointerException.
     */
    protected TextMeasurer(int size)
    {
        this.size = size;
    }

    protected TextMeasurer(Paint textPaint, int size)
    {
        setPaint(textPaint);
        this.size = size;
    }

    protected TextMeasurer(Typeface typeface, int size)
    {
        this(newPaint(typeface), size);
    }

    private static Paint newPaint(Typeface typeface)
    {
        Paint result = new Paint();
        result.setTypeface(typeface);
        return result;
    }

    public static TextMeasurer getDefault()
    {
        // Size 0 falls to the default scale of 1.6.
        return new TextMeasurer(Typeface.DEFAULT, 0);
    }

    public static TextMeasurer create(int face, int style, int size)
    {
        return applyStyle(new TextMeasurer(size), face, style, size);
    }

    /**
     * face must be 0, 32 or 64. style is a bit set: bit 1 makes it bold, bit 2 italic, and bit 4
     * adds the Paint underline flag (8).
     */
    protected static TextMeasurer applyStyle(TextMeasurer textmeasurer, int face, int style, int size)
    {
        Typeface typeface;
        switch(face)
        {
        default:
            // Any other face value is rejected before a Paint is built.
            throw new IllegalArgumentException((new StringBuilder()).append("unknown face ").append(face).toString());

        case 0:
            typeface = Typeface.DEFAULT;
            break;

        case 32:
            typeface = Typeface.MONOSPACE;
            break;

        case 64:
            typeface = Typeface.SANS_SERIF;
            break;
        }
        // Example: style 5 gives typeface style 1 (bold) plus Paint flag 8 (underline). Style 3
        // gives typeface style 3 (bold italic).
        byte typefaceStyle = 0;
        if((style & 1) != 0)
            typefaceStyle |= 1;
        byte flags = 0;
        if((style & 4) != 0)
            flags |= 8;
        if((style & 2) != 0)
            typefaceStyle |= 2;
        Typeface styledTypeface = Typeface.create(typeface, typefaceStyle);
        Paint textPaint = new Paint(flags);
        // Android's default size, set so that every graphics mode (Robolectric's LEGACY too) measures it
        textPaint.setTextSize(12);
        textPaint.setTypeface(styledTypeface);
        textmeasurer.setPaint(textPaint);
        return textmeasurer;
    }

    public int measureChar(char ch)
    {
        // Measures a one-character array, so the same scaling applies as for longer text.
        return measureChars(new char[] {
            ch
        }, 0, 1);
    }

    public int measureText(String text)
    {
        return Math.round(paint.measureText(text) * getScale());
    }

    /**
     * "hello", 1, 3 measures "ell". A bad range yields 0, not an exception.
     */
    public int measureRange(String text, int start, int length)
    {
        int end = start + length;
        int width = 0;
        try
        {
            // substring throws for a negative start, an end past the text or a negative length,
            // and a null text throws too. Each of these ends with width still 0.
            String part = text.substring(start, end);
            width = Math.round(paint.measureText(part) * getScale());
        }
        catch (Exception e)
        {
        }
        return width;
    }

    public int measureChars(char chars[], int offset, int length)
    {
        return Math.round(paint.measureText(chars, offset, length) * getScale());
    }

    public void setPaint(Paint textPaint)
    {
        paint = textPaint;
        metrics = textPaint.getFontMetricsInt();
    }

    /**
     * Size 12 is unscaled, 16 scales by 2.5, 8 by 1.4, and any other size by 1.6. For example, a
     * 10-pixel string at size 16 measures 25.
     */
    public float getScale()
    {
        int size = getSize();
        float scale = 1.6F;
        if(size == 16)
            scale = 2.5F;
        else
        if(size == 8)
            scale = 1.4F;
        else
        if(size == 12)
            scale = 1.0F;
        return scale;
    }

    public Paint getPaint()
    {
        return paint;
    }

    public int getTextHeight()
    {
        // With the text size of 12 set by applyStyle and size code 16, this gives round(12 × 2.5)
        // = 30.
        return Math.round(paint.getTextSize() * getScale());
    }

    public int getSize()
    {
        return size;
    }

    /** The style bits this font was made with (1 bold, 2 italic, 4 underlined), as applyStyle reads them. */
    public int getStyle()
    {
        // Typeface style bits 1 and 2 map straight to the same style bits, and underlining adds 4,
        // so a bold underlined font returns 5.
        int style = paint.getTypeface() != null ? paint.getTypeface().getStyle() : 0;
        return paint.isUnderlineText() ? style | 4 : style;
    }

    private Paint paint;
    private Paint.FontMetricsInt metrics;
    private int size;
}
