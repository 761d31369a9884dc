/*
 * Holds one renderable block whose kind is recorded in state: text, an image item, a field, a
 * choice or a separator. Each kind has its own setter, which also sets state. Text is split into
 * lines using offsets, an array of end positions, and the result is cached in lines on the first
 * getLine. Font, colour and the separator's width, offset and thickness are kept alongside for the
 * drawing code.
 */
package unnamed;

class TextBlock
{

    public TextBlock()
    {
        // A single zero offset counts as no lines, because countLines only counts positive
        // entries.
        offsets = (new short[] {
            0
        });
        // The state codes 0 to 4 are per-instance fields. state starts at -1 until a setter picks
        // a kind.
        STATE_TEXT = 0;
        STATE_IMAGE = 1;
        STATE_FIELD = 2;
        STATE_CHOICE = 3;
        STATE_SEPARATOR = 4;
        width = 200;
        textFont = AppContext.font;
        textColor = 0;
        image = null;
        state = -1;
        cachedCount = 0;
        source = null;
        lines = null;
        choice = null;
        offset = 0;
        thickness = 1;
    }

    public void setSource(ImageItem contentitem)
    {
        source = contentitem;
        state = STATE_IMAGE;
    }

    public void setTextStyle(int color, TextMeasurer textmeasurer)
    {
        textFont = textmeasurer;
        textColor = color;
    }

    public BitmapImage getImage()
    {
        return image;
    }

    public void setImage(BitmapImage bitmapimage)
    {
        image = bitmapimage;
    }

    public void setOffsets(short newOffsets[])
    {
        offsets = newOffsets;
    }

    public void setText(String s)
    {
        text = s;
        state = STATE_TEXT;
    }

    public void setChoice(OptionEntry optionentry)
    {
        choice = optionentry;
        state = STATE_CHOICE;
    }

    public void setField(TwoLineItem twolineitem)
    {
        field = twolineitem;
        state = STATE_FIELD;
    }

    public TwoLineItem getField()
    {
        return field;
    }

    public TextMeasurer getTextFont()
    {
        return textFont;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public String getLine(int i)
    {
        // Split the text into lines lazily, using the stored end offsets
        if(lines == null)
        {
            // The split is cached and setText or setOffsets do not clear it, so both must be
            // called before the first getLine.
            lines = new String[countLines()];
            short start = 0;
            for(int j = 0; j < lines.length; j++)
            {
                short end = offsets[j];
                // Example: "abcdef" with offsets {3,6} gives "abc" and "def". Only the first
                // countLines entries are read, and an end not past start leaves that slot null.
                if(end > start)
                {
                    lines[j] = text.substring(start, end);
                    start = end;
                }
            }

        }
        return lines[i];
    }

    public short[] getOffsets()
    {
        return offsets;
    }

    public int countLines()
    {
        int size = 0;
        // A positive cachedCount overrides the counting loop.
        if(cachedCount > 0)
        {
            size = cachedCount;
        } else if(offsets == null)
        {
            size = 0;
        } else
        {
            // Counts positive end offsets; zero or negative entries are skipped.
            for(int i = 0; i < offsets.length; i++)
                if(offsets[i] > 0)
                    size++;
        }

        return size;
    }

    public void setDimensions(int offset, int width, int thickness)
    {
        this.width = width;
        this.offset = offset;
        this.thickness = thickness;
        // Calling this turns the block into a separator, whatever it held before.
        state = STATE_SEPARATOR;
    }

    public String getText()
    {
        return text;
    }

    public OptionEntry getChoice()
    {
        return choice;
    }

    public BitmapImage getSourceImage()
    {
        // Only valid after setSource; before that, source is null.
        return source.getImage();
    }

    public String getSourceText()
    {
        return source.getAction();
    }

    public int STATE_TEXT;
    public int STATE_IMAGE;
    public int STATE_FIELD;
    public int STATE_CHOICE;
    public int STATE_SEPARATOR;
    int width;
    int thickness;
    TextMeasurer textFont;
    int textColor;
    BitmapImage image;
    private short offsets[];
    int state;
    private int cachedCount;
    ImageItem source;
    String lines[];
    String text;
    OptionEntry choice;
    TwoLineItem field;
    int offset;
}
