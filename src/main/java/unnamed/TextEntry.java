/*
 * Holds a list row's label, hint, icon and text. The text is split into lines by the end offsets
 * and cached on the first getLine. Unlike TextBlock, it has no kind state and logs each line as it
 * is split.
 */
package unnamed;

class TextEntry
{

    public TextEntry()
    {
        offsets = (new short[] {
            0
        });
        icon = null;
        lines = null;
        title = "";
        label = "";
        hint = "";
        lineCount = 0;
    }

    public String getLabel()
    {
        return label;
    }

    public String getLine(int i)
    {
        // Split the text into lines lazily, using the stored end offsets
        if(lines == null)
        {
            // lines stays cached, so setText or setOffsets after the first getLine do not rebuild
            // it.
            lines = new String[countLines()];
            short start = 0;
            for(int j = 0; j < lines.length; j++)
            {
                // Example: text "abcdef" with offsets {3,6} yields "abc" then "def". An end not
                // past start leaves that slot null.
                short end = offsets[j];
                if(end > start)
                {
                    lines[j] = text.substring(start, end);
                    AppContext.log(lines[j]);
                    start = end;
                }
            }

        }
        return lines[i];
    }

    public void setIcon(BitmapImage bitmapimage)
    {
        icon = bitmapimage;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public void setOffsets(short newOffsets[])
    {
        offsets = newOffsets;
    }

    public String getHint()
    {
        return hint;
    }

    public void setHint(String s)
    {
        hint = s;
    }

    public BitmapImage getIcon()
    {
        return icon;
    }

    public void setText(String s)
    {
        text = s;
    }

    public short[] getOffsets()
    {
        return offsets;
    }

    public int countLines()
    {
        int count = 0;
        if(lineCount > 0)
        {
            count = lineCount;
        } else
        {
            // A null offsets array gives 0 lines, and so does the default {0}. getLine then has an
            // empty array and throws for any index.
            if(offsets == null)
                return 0;
            for(int i = 0; i < offsets.length; i++)
                if(offsets[i] > 0)
                    count++;

        }
        return count;
    }

    BitmapImage icon;
    private short offsets[];
    String lines[];
    String text;
    String title;
    String label;
    String hint;
    private int lineCount;
}
