package unnamed;

class TextBlock
{

    /**
     * The default offsets {0} give zero lines. A state of -1 means no setter has run yet. Each
     * setter then moves state to one of the STATE_ values 0 to 4.
     */
    public TextBlock()
    {
        offsets = (new short[] {
            0
        });
        STATE_NONE = 0;
        STATE_TABLE = 1;
        STATE_WIDTH = 2;
        STATE_DRAW = 3;
        STATE_END = 4;
        width = 200;
        paint = AppContext.font;
        textSize = 0;
        font = null;
        state = -1;
        cachedCount = 0;
        source = null;
        lines = null;
        icon = null;
        offset = 0;
        scale = 1;
    }

    public void setSource(ImageItem contentitem)
    {
        source = contentitem;
        state = STATE_TABLE;
    }

    public void setPaint(int i, TextMeasurer textmeasurer)
    {
        paint = textmeasurer;
        textSize = i;
    }

    public BitmapImage getFont()
    {
        return font;
    }

    public void setFont(BitmapImage bitmapimage)
    {
        font = bitmapimage;
    }

    public void setOffsets(short newOffsets[])
    {
        offsets = newOffsets;
    }

    public void setText(String s)
    {
        text = s;
        state = STATE_NONE;
    }

    public void setIcon(OptionEntry optionentry)
    {
        icon = optionentry;
        state = STATE_DRAW;
    }

    public void setDrawable(TwoLineItem twolineitem)
    {
        drawable = twolineitem;
        state = STATE_WIDTH;
    }

    public TwoLineItem getDrawable()
    {
        return drawable;
    }

    public TextMeasurer getPaint()
    {
        return paint;
    }

    public int getTextSize()
    {
        return textSize;
    }

    /**
     * Offsets are end positions. For text "abcdef" and offsets {3,6}, the lines are "abc" and
     * "def". Positive offsets must come first in ascending order, because countLines counts them
     * anywhere but only the first entries are read. An entry whose offset does not pass the
     * previous end stays null.
     */
    public String getLine(int i)
    {
        // Split the text into lines lazily, using the stored end offsets
        if(lines == null)
        {
            lines = new String[countLines()];
            short start = 0;
            for(int j = 0; j < lines.length; j++)
            {
                short end = offsets[j];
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

    /**
     * cachedCount is only ever 0 here, so the count always comes from the positive offsets.
     */
    public int countLines()
    {
        int size = 0;
        if(cachedCount > 0)
        {
            size = cachedCount;
        } else if(offsets == null)
        {
            size = 0;
        } else
        {
            for(int i = 0; i < offsets.length; i++)
                if(offsets[i] > 0)
                    size++;
        }

        return size;
    }

    public void setDimensions(int i, int j, int k)
    {
        width = j;
        offset = i;
        scale = k;
        state = STATE_END;
    }

    public String getText()
    {
        return text;
    }

    public OptionEntry getIcon()
    {
        return icon;
    }

    public BitmapImage getSourceFont()
    {
        return source.getImage();
    }

    public String getSourceText()
    {
        return source.getAction();
    }

    public int STATE_NONE;
    public int STATE_TABLE;
    public int STATE_WIDTH;
    public int STATE_DRAW;
    public int STATE_END;
    int width;
    int scale;
    TextMeasurer paint;
    int textSize;
    BitmapImage font;
    private short offsets[];
    int state;
    private int cachedCount;
    ImageItem source;
    String lines[];
    String text;
    OptionEntry icon;
    TwoLineItem drawable;
    int offset;
}
