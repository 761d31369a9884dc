package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Wraps an Android Paint and scales its measurements by a factor chosen from the size code.
 */
public class TextMeasurer
{

    /**
     * This constructor leaves paint unset, so measuring before setPaint fails.
     */
    protected TextMeasurer(int i)
    {
        size = i;
    }

    protected TextMeasurer(Paint textPaint, int i)
    {
        setPaint(textPaint);
        size = i;
    }

    protected TextMeasurer(Typeface typeface, int i)
    {
        this(newPaint(typeface), i);
    }

    private static Paint newPaint(Typeface typeface)
    {
        Paint result = new Paint();
        result.setTypeface(typeface);
        return result;
    }

    public static TextMeasurer getDefault()
    {
        return new TextMeasurer(Typeface.DEFAULT, 0);
    }

    public static TextMeasurer create(int i, int j, int k)
    {
        return applyStyle(new TextMeasurer(k), i, j, k);
    }

    /**
     * i picks the face and must be 0, 32 or 64. j is a bit set: bit 1 makes it bold, bit 2 italic,
     * and bit 4 adds the Paint underline flag (8).
     */
    protected static TextMeasurer applyStyle(TextMeasurer textmeasurer, int i, int j, int k)
    {
        Typeface typeface;
        switch(i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("unknown face ").append(i).toString());

        case 0: // '\0'
            typeface = Typeface.DEFAULT;
            break;

        case 32: // ' '
            typeface = Typeface.MONOSPACE;
            break;

        case 64: // '@'
            typeface = Typeface.SANS_SERIF;
            break;
        }
        byte style = 0;
        if((j & 1) != 0)
            style |= 1;
        byte flags = 0;
        if((j & 4) != 0)
            flags |= 8;
        if((j & 2) != 0)
            style |= 2;
        Typeface styledTypeface = Typeface.create(typeface, style);
        Paint textPaint = new Paint(flags);
        // Android's default size, set so that every graphics mode (Robolectric's LEGACY too) measures it
        textPaint.setTextSize(12);
        textPaint.setTypeface(styledTypeface);
        textmeasurer.setPaint(textPaint);
        return textmeasurer;
    }

    public int measureChar(char ch)
    {
        return measureChars(new char[] {
            ch
        }, 0, 1);
    }

    public int measureText(String text)
    {
        return Math.round(paint.measureText(text) * getScale());
    }

    /**
     * i is the start and j the length. "hello", 1, 3 measures "ell". A bad range yields 0, not an
     * exception.
     */
    public int measureRange(String text, int i, int j)
    {
        int k = i + j;
        int l = 0;
        try
        {
            String part = text.substring(i, k);
            l = Math.round(paint.measureText(part) * getScale());
        }
        catch (Exception e)
        {
        }
        return l;
    }

    public int measureChars(char chars[], int i, int j)
    {
        return Math.round(paint.measureText(chars, i, j) * getScale());
    }

    public void setPaint(Paint textPaint)
    {
        paint = textPaint;
        metrics = textPaint.getFontMetricsInt();
    }

    /**
     * Size 8 gives 1.4, 12 gives 1.0, 16 gives 2.5, and any other size 1.6. A text of 50 px at
     * size 16 measures 125.
     */
    public float getScale()
    {
        int i = getSize();
        float f = 1.6F;
        if(i == 16)
            f = 2.5F;
        else
        if(i == 8)
            f = 1.4F;
        else
        if(i == 12)
            f = 1.0F;
        return f;
    }

    public Paint getPaint()
    {
        return paint;
    }

    public int getTextHeight()
    {
        return Math.round(paint.getTextSize() * getScale());
    }

    public int getSize()
    {
        return size;
    }

    /** The style bits this font was made with (1 bold, 2 italic, 4 underlined), as applyStyle reads them. */
    public int getStyle()
    {
        int style = paint.getTypeface() != null ? paint.getTypeface().getStyle() : 0;
        return paint.isUnderlineText() ? style | 4 : style;
    }

    private Paint paint;
    private Paint.FontMetricsInt metrics;
    private int size;
}
