/*
 * Shows an album: a strip of picture thumbnails above the command bar with a large preview of the
 * selected picture, plus wrapped text entries, a title bar with an optional counter, soft-key
 * command menus and a scroll bar. Content is added through addContentItem and addTextEntry, which
 * append a TextBlock to entries and visibleEntries and recompute the total content height;
 * addContentItem also rebuilds pageStarts, the list of selectable entries that currentPage
 * indexes. draw paints one frame and advances both the slide animation and any fling left behind
 * by the pointer handlers. Key and pointer input move currentPage, scrollOffset, scrollOffsetX and
 * the menu state, and commands go to the listener set through setListener. initWithTitle, which
 * the one-argument constructor calls, loads the images that the draw methods read, so it must run
 * before the first paint.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

import mosbase.GameBase;

public class AlbumScreen extends Screen
        implements CommandListener {

    public static int MODE_CLOSED = 0;
    public static int MODE_OPEN = 1;
    public static int MODE_EXIT = 3;
    /**
     * Values of slideState. In draw, SLIDE_IN grows the slide offset frame by frame, SLIDE_OUT
     * shrinks it, and SLIDE_IDLE paints with no translation; draw moves to SLIDE_IDLE once the
     * offset has reached its end.
     */
    public static int SLIDE_IN = 0;
    public static int SLIDE_OUT = 1;
    public static int SLIDE_IDLE = 2;
    /**
     * Loaded again on every initWithTitle call. drawEntries draws it just above the command bar
     * and reads its height with no null check, so a failed load makes that paint throw.
     */
    static BitmapImage slideBackground = null;
    /**
     * Colors taken from AppConfig. colorTitleBg fills the content area, colorBar and colorSoftBg
     * fill the two bars, colorItemBg, colorSelectBg, colorSelectText and colorItemText paint the
     * popup menus, and colorCursor frames the selected picture.
     */
    public static int colorTitleBg = AppConfig.ColorDarkGrayA;
    public static int colorTitleLine = AppConfig.ColorWhite;
    public static int colorCommandBg = AppConfig.ColorBlackA;
    public static int colorBar = AppConfig.ColorDarkGrayB;
    public static int colorBarLine = AppConfig.ColorWhiteB;
    public static int colorSoftBg = AppConfig.ColorDarkGrayC;
    public static int colorSoftLine = AppConfig.ColorWhiteC;
    public static int colorItemBg = AppConfig.ColorWhiteD;
    public static int colorItemText = AppConfig.ColorBlack;
    public static int colorSelectBg = AppConfig.ColorBlueGrayA;
    public static int colorSelectText = AppConfig.ColorBlackB;
    public static int colorCursor = AppConfig.ColorTealA;
    public static int colorText = AppConfig.ColorPaleGrayA;
    public static int colorHighlight = AppConfig.ColorWhiteE;
    public static int colorShadow = AppConfig.ColorBlackC;
    public static int colorBorder = AppConfig.ColorBlueGrayB;
    public static int colorFrame = AppConfig.ColorPaleGrayB;
    public static int colorLabel = AppConfig.ColorWhiteF;
    public static int colorHint = AppConfig.ColorLightGrayA;
    public static int colorAccent = AppConfig.ColorBlackD;
    public static int colorDim = AppConfig.ColorGreenA;
    public static int colorPanel = AppConfig.ColorBlueGrayC;
    public static int colorGrid = AppConfig.ColorWhiteG;
    public static int colorMarker = AppConfig.ColorLightGrayB;
    /**
     * Set by wrapText from the measurer passed to it, so they describe the font of the most
     * recently wrapped entry.
     */
    protected TextMeasurer font;
    protected int lineHeight;
    protected int spaceWidth;
    String title;
    /**
     * X origin of popup menu rows and of the title text; the menu hit test in onPointerUp uses the
     * same origin, so the two stay aligned.
     */
    int itemX;
    int labelY;
    CommandListener commandListener;
    int screenWidth;
    int screenHeight;
    int scrollRate;
    /**
     * Horizontal shift of the thumbnail strip. Drags and flings subtract from it, and drawEntries
     * nudges it by 5 px per frame to keep the selected thumbnail within the middle third of the
     * screen.
     */
    int scrollOffsetX;
    /**
     * Width of a popup menu row before the hint column. It starts at 80 and addCommand raises it
     * to the widest translated title plus 14 px.
     */
    int menuWidth;
    /**
     * Index into pageStarts, not into entries: the selected entry is
     * entries[pageStarts[currentPage]]. Every handler that moves it clamps it to 0 ..
     * pageStarts.length - 1.
     */
    public int currentPage;
    /**
     * Indices in entries of the selectable entries (image entries with a bitmap, fields and
     * choices) found by computeVisibleEntries, in list order; null when none were found.
     */
    int pageStarts[];
    boolean dirty;
    public int needsRepaint;
    /**
     * Font height with a floor of 18 px: a 14 px font gives 18, a 24 px font gives 24.
     */
    public int rowHeight;
    public int titleHeight;
    public int commandHeight;
    /**
     * Text-entry screen for field entries. Its OK command comes back to handleAction, which copies
     * its text into the selected field.
     */
    public MessageItem inputField;
    public ListPanel settingsPanel;
    MenuEntry okCommand;
    private MenuEntry yesCommand;
    private MenuEntry noCommand;
    int titleScroll;
    /**
     * Both vectors receive each new block at the same position, and drawEntries reads them by the
     * same index, so their sizes must stay equal.
     */
    Vector entries;
    Vector visibleEntries;
    /**
     * Commands split by group in addCommand: group 6 goes to the right soft key, every other group
     * to the left.
     */
    Vector leftCommands;
    Vector rightCommands;
    /**
     * At most one of these is meant to be open; pressing the other soft key while one is open
     * closes both.
     */
    boolean leftMenuOpen;
    boolean rightMenuOpen;
    boolean showCounter;
    /**
     * Highlighted row of whichever menu is open. Both menus share it, and each soft key resets it
     * to 0 when it opens a menu.
     */
    int menuSelection;
    int lastTouchIndex;
    /**
     * Text height from the last wrapText call, capped at maxTextHeight when the text was cut.
     */
    private int contentHeight;
    /**
     * Height between the title bar and the command bar. It is set in initWithTitle and recomputed
     * by onPointerMove and drawScrollbar when the screen size no longer matches.
     */
    private int contentMaxY;
    /**
     * Sum of the entry heights from layoutEntries; callers raise it to at least contentMaxY, so
     * the scroll range contentHeightTotal - contentMaxY is never negative after an add.
     */
    private int contentHeightTotal;
    private int maxTextHeight;
    /**
     * Left x of the text lines and the width taken off the wrap width. It starts at 8 and
     * initWithTitle replaces it with the width of the scroll track image.
     */
    private int titlePadding;
    /**
     * totalCount and pageCount are drawn as the title counter when showCounter is set; a pageCount
     * above 1 also draws the paging arrows in the command bar.
     */
    int currentCount;
    int totalCount;
    int pageCount;
    /**
     * Vertical scroll of the text content in pixels; the pointer handlers keep it between 0 and
     * contentHeightTotal - contentMaxY.
     */
    private int scrollOffset;
    /**
     * When true, every line after a wrap gets spaceWidth less room than the first line.
     */
    private boolean indentWrapped;
    /**
     * Set by wrapText when text is cut: the index of the last kept line, the room reserved for "
     * ..." and the pixel width of the shortened last line.
     */
    private int lastVisibleLine;
    private int ellipsisWidth;
    private int lineOffset;
    /**
     * Compared with the selected entry's source text in drawEntries; while they are unequal the
     * preview is loaded again.
     */
    public String lastImageKey;
    /**
     * Large image of the selected picture. It falls back to the thumbnail when loading returns
     * null, and onPointerUp tests taps against its drawn rectangle.
     */
    public BitmapImage previewImage;
    /**
     * Last pointer position seen; the move and release deltas are measured from here, not from the
     * press point.
     */
    int lastPointerX;
    int lastPointerY;
    /**
     * Horizontal travel not yet turned into a page step. Each full 50 px moves currentPage by one,
     * and the sum is reset when the direction reverses.
     */
    public int pendingScroll;
    public long pointerTimeStamp;
    /**
     * Cleared once a horizontal drag has sent a left or right step, so further drags send no more
     * steps while it stays false.
     */
    public boolean canSlideHorizontal;
    /**
     * False means a tap on a menu row or on the preview is waiting; draw turns it into a select
     * key press on the next paint.
     */
    public boolean pointerEnabled;
    /**
     * Presses less than 1000 ms apart raise keyRepeatSpeed by one up to 5; a slower press sets it
     * back to 1. The speed multiplies the text scroll step.
     */
    public long lastKeyTime;
    public int keyRepeatSpeed;
    /**
     * Pointer and fling state from here down is static, so all AlbumScreen instances share it.
     */
    public static int lastTouchX = 0;
    public static int lastTouchY = 0;
    /**
     * Running sum of horizontal drag movement; once it passes 10 px in either direction
     * onPointerMove sends one left or right step.
     */
    public static int dragSumX = 0;
    public static int dragSumY = 0;
    public static long lastEventTime = 0L;
    public static int pressStartX = 0;
    public static int pressStartY = 0;
    /**
     * Speed from the most recent move, added to the release speed in onPointerUp so an ongoing
     * drag carries into the fling.
     */
    public static int scrollVelY = 0;
    /**
     * Counts down by one toward zero on each frame in drawEntries; flingAbsY keeps its size at
     * release and scales the per-frame step.
     */
    public static int flingVelY = 0;
    public static int flingAbsY = 0;
    /**
     * Size of the last move step in pixels, capped at 30; it is the largest per-frame fling step.
     */
    public static int lastDeltaY = 0;
    /**
     * Offset applied to the text rows on the current frame; after the fling ends it keeps decaying
     * until it drops below 2.
     */
    public static int pageDeltaY = 0;
    public static int scrollVelX = 0;
    public static int flingVelX = 0;
    public static int flingAbsX = 0;
    public static int lastDeltaX = 0;
    public static int pageDeltaX = 0;
    /**
     * Progress of the slide animation in pixels, stepped in draw.
     */
    public static int slideOffsetX = 0;
    public static int slideOffsetY = 0;
    public static int slideState = SLIDE_IDLE;

    /**
     * Returns a new array one longer than indices with value at the end, treating null as empty:
     * null and 3 give {3}, then {3} and 5 give {3, 5}. The array passed in is left unchanged.
     */
    private int[] appendIndex(int indices[], int value) {
        int length = indices == null ? 0 : indices.length;
        int copy[] = new int[length + 1];
        for (int idx = 0; idx < length; idx++) {
            copy[idx] = indices[idx];
        }

        copy[length] = value;
        return copy;
    }

    /**
     * Sets every field to its default but loads no images and leaves the bar heights at rowHeight;
     * initWithTitle must still run before draw, which reads the images it loads.
     */
    public AlbumScreen() {
        title = "";
        itemX = 0;
        labelY = 0;
        screenWidth = AppContext.display.getWidth();
        screenHeight = AppContext.display.getHeight();
        scrollRate = 1;
        scrollOffsetX = 0;
        menuWidth = 80;
        currentPage = 0;
        pageStarts = null;
        dirty = false;
        needsRepaint = 0;
        rowHeight = AppContext.font.getTextHeight() <= 18 ? 18 : AppContext.font.getTextHeight();
        titleHeight = rowHeight;
        commandHeight = rowHeight;
        inputField = new MessageItem(AppContext.translate("Input"), "", 200, 0);
        settingsPanel = new ListPanel(AppContext.translate("User Setting"));
        // The second argument is the command group: 6 puts a command on the right soft key in
        // addCommand, 3 on the left.
        okCommand = new MenuEntry("OK", 6, 1);
        yesCommand = new MenuEntry("YES", 3, 1);
        noCommand = new MenuEntry("NO", 6, 1);
        titleScroll = 0;
        entries = new Vector();
        visibleEntries = new Vector();
        leftCommands = new Vector();
        rightCommands = new Vector();
        leftMenuOpen = false;
        rightMenuOpen = false;
        showCounter = false;
        menuSelection = 0;
        lastTouchIndex = -1;
        contentHeight = 0;
        contentMaxY = 0;
        contentHeightTotal = 0;
        maxTextHeight = 0;
        titlePadding = 8;
        currentCount = 0;
        totalCount = 0;
        pageCount = 0;
        scrollOffset = 0;
        indentWrapped = false;
        lastVisibleLine = 0;
        ellipsisWidth = 0;
        lineOffset = 0;
        lastImageKey = "";
        previewImage = null;
        lastPointerX = 0;
        lastPointerY = 0;
        pendingScroll = 0;
        pointerTimeStamp = 0L;
        canSlideHorizontal = true;
        pointerEnabled = true;
        lastKeyTime = 0L;
        keyRepeatSpeed = 1;
    }

    /**
     * Same defaults as the no-argument constructor, followed by initWithTitle, so this instance is
     * ready to draw once its content is added.
     */
    public AlbumScreen(String s) {
        title = "";
        itemX = 0;
        labelY = 0;
        screenWidth = AppContext.display.getWidth();
        screenHeight = AppContext.display.getHeight();
        scrollRate = 1;
        scrollOffsetX = 0;
        menuWidth = 80;
        currentPage = 0;
        pageStarts = null;
        dirty = false;
        needsRepaint = 0;
        rowHeight = AppContext.font.getTextHeight() <= 18 ? 18 : AppContext.font.getTextHeight();
        titleHeight = rowHeight;
        commandHeight = rowHeight;
        inputField = new MessageItem(AppContext.translate("Input"), "", 200, 0);
        settingsPanel = new ListPanel(AppContext.translate("User Setting"));
        okCommand = new MenuEntry("OK", 6, 1);
        yesCommand = new MenuEntry("YES", 3, 1);
        noCommand = new MenuEntry("NO", 6, 1);
        titleScroll = 0;
        entries = new Vector();
        visibleEntries = new Vector();
        leftCommands = new Vector();
        rightCommands = new Vector();
        leftMenuOpen = false;
        rightMenuOpen = false;
        showCounter = false;
        menuSelection = 0;
        lastTouchIndex = -1;
        contentHeight = 0;
        contentMaxY = 0;
        contentHeightTotal = 0;
        maxTextHeight = 0;
        titlePadding = 8;
        currentCount = 0;
        totalCount = 0;
        pageCount = 0;
        scrollOffset = 0;
        indentWrapped = false;
        lastVisibleLine = 0;
        ellipsisWidth = 0;
        lineOffset = 0;
        lastImageKey = "";
        previewImage = null;
        lastPointerX = 0;
        lastPointerY = 0;
        pendingScroll = 0;
        pointerTimeStamp = 0L;
        canSlideHorizontal = true;
        pointerEnabled = true;
        lastKeyTime = 0L;
        keyRepeatSpeed = 1;
        initWithTitle(s);
    }

    // Splits the text into lines that fit maxWidth; returns the end offset of each line.
    private short[] wrapText(String s, int maxWidth, TextMeasurer mosFont) {
        // Holds one end offset per line and grows two slots at a time through appendLineBreak;
        // slots beyond the last line stay 0.
        short breaks[] = new short[2];
        lastVisibleLine = -1;
        // The cap is fixed at 400 px here, so the cut below applies to any text taller than that.
        maxTextHeight = 400;
        font = mosFont;
        lineHeight = font.getTextHeight();
        // Extra indent for wrapped lines when indentWrapped is set: three space widths.
        spaceWidth = font.measureChar(' ') * 3;
        lastVisibleLine = -1;
        ellipsisWidth = font.measureText(" ") + font.measureText("...");
        // Null or empty text, or no room, gives a zero height and a first end offset of 0.
        if (s == null || s.length() == 0 || maxWidth <= 0) {
            breaks[0] = 0;
            contentHeight = 0;
        } else {
            int length = s.length();
            int lineIndex = 0;
            int wordWidth = 0;
            int limit = maxWidth;
            int lineWidth = 0;
            int lastSpace = 0;
            for (int pos = 0; pos < length; pos++) {
                char ch = s.charAt(pos);
                int charWidth = font.measureChar(ch);
                // A newline ends the line after itself, so the next line starts just past it and
                // both widths restart at zero.
                if (ch == '\n') {
                    breaks = appendLineBreak(breaks, (short) (pos + 1), lineIndex);
                    lineIndex++;
                    lineWidth = wordWidth = 0;
                } else {
                    // A space ends the current word and becomes the preferred break point; its
                    // width still counts toward the line.
                    if (ch == ' ') {
                        wordWidth = 0;
                        lastSpace = pos;
                    } else {
                        wordWidth += charWidth;
                    }
                    lineWidth += charWidth;
                    // Overflow. With no space seen on this line, the break falls before the
                    // current character, which opens the next line. Otherwise the break falls
                    // after the last space and the next line starts with the word so far. Example
                    // with 10 px characters, maxWidth 50 and "aaa bbbbb": at pos 5 the width is
                    // 60, so the break is 4 and the new line width is 20 for "bb".
                    if (lineWidth > limit) {
                        if (lastSpace == 0) {
                            breaks = appendLineBreak(breaks, (short) pos, lineIndex);
                            limit = indentWrapped ? maxWidth - spaceWidth : maxWidth;
                        } else {
                            breaks = appendLineBreak(breaks, (short) (lastSpace + 1), lineIndex);
                            limit = indentWrapped ? maxWidth - spaceWidth : maxWidth;
                            // When the overflowing character is the space itself, the new line
                            // starts empty.
                            charWidth = pos != lastSpace ? wordWidth : 0;
                        }
                        lineIndex++;
                        lineWidth = charWidth;
                        lastSpace = 0;
                    }
                }
            }

            // The last line ends at the text length; height is lines times lineHeight, e.g. three
            // lines of 20 px give 60.
            breaks = appendLineBreak(breaks, (short) length, lineIndex);
            contentHeight = (length > 0 ? lineIndex + 1 : lineIndex) * lineHeight;
            if (maxTextHeight != -1 && contentHeight > maxTextHeight) {
                // cut the text at the last visible line, leaving room for an ellipsis
                lastVisibleLine = maxTextHeight / lineHeight - 1;
                short lineStart = 0;
                if (lastVisibleLine > 0) {
                    lineStart = breaks[lastVisibleLine - 1];
                }
                short lineEnd = breaks[lastVisibleLine];
                int available = maxWidth - ellipsisWidth;
                int width = font.measureRange(s, lineStart, lineEnd - lineStart);
                lineOffset = 0;
                while (width < available && lineEnd < length) {
                    width += font.measureChar(s.charAt(lineEnd));
                    lineEnd++;
                }
                while (width > available) {
                    lineEnd--;
                    width -= font.measureChar(s.charAt(lineEnd));
                }

                lineOffset = width;
                breaks[lastVisibleLine] = lineEnd;
                contentHeight = maxTextHeight;
            }
        }
        return breaks;
    }

    /**
     * Writes pos at index, growing the array by two when index equals its length. Callers pass
     * consecutive indices, so index never exceeds the length.
     */
    private short[] appendLineBreak(short breaks[], short pos, int index) {
        short result[] = breaks;
        if (index == breaks.length) {
            result = new short[breaks.length + 2];
            System.arraycopy(breaks, 0, result, 0, breaks.length);
        }
        result[index] = pos;
        return result;
    }

    public int getPageIndex() {
        return currentPage;
    }

    /**
     * digitsImage is a strip of ten equal cells for digits 0 to 9, left to right. Each digit is
     * cut out of the strip and drawn one cell further right. Example: an 80 px strip gives 8 px
     * cells, 42 draws cell 4 at left and cell 2 at left + 8, and returns 16. Each character is
     * parsed as a digit, so i is expected to be 0 or more.
     */
    public int drawNumber(Graphics g, BitmapImage digitsImage, int i, int left, int top) {
        int w = digitsImage.getWidth() / 10;
        int h = digitsImage.getHeight();
        String s = Integer.toString(i);
        for (int j = 0; j < s.length(); j++) {
            int d = Integer.parseInt(s.substring(j, j + 1));
            int cursorX = d * w;
            try {
                // A failure cutting or drawing one digit skips only that digit; the returned width
                // still counts it.
                BitmapImage digit = BitmapImage.createRegion(digitsImage, cursorX, 0, w, h, 0);
                g.drawImage(digit, left + (j * w), top, 20);
            } catch (Exception e) {
            }
        }

        return s.length() * w;
    }

    /**
     * Wraps the item in a TextBlock, appends it to both lists, then refreshes pageStarts and the
     * total height so the new picture can be selected and scrolled to. Returns the new entry
     * count, so the first item returns 1.
     */
    public int addContentItem(ImageItem pendingItem) {
        TextBlock entry = new TextBlock();
        entry.setSource(pendingItem);
        entries.addElement(entry);
        visibleEntries.addElement(entry);
        int lastOffset = entries.size();
        pageStarts = computeVisibleEntries();
        contentHeightTotal = layoutEntries(entries);
        if (contentHeightTotal < contentMaxY) contentHeightTotal = contentMaxY;
        return lastOffset;
    }

    /**
     * The bitmap font holds 95 equal cells, one per character from 32 to 126, so the width is cell
     * width times length: a 570 px strip gives 6 px cells and "/" measures 6.
     */
    public int measureTextWidth(BitmapImage font, String text) {
        int i = font.getWidth() / 95;
        return i * text.length();
    }

    /**
     * Wraps the text to the screen width minus titlePadding and stores the line ends. pageStarts
     * is not refreshed, since text entries are never selectable. Returns the new entry count.
     */
    public int addTextEntry(String text, TextMeasurer font, int kind) {
        TextBlock entry = new TextBlock();
        entry.setText(text);
        entry.setTextStyle(kind, font);
        entry.setOffsets(wrapText(text, screenWidth - titlePadding, font));
        entries.addElement(entry);
        visibleEntries.addElement(entry);
        int entryOffset = entries.size();
        contentHeightTotal = layoutEntries(entries);
        if (contentHeightTotal < contentMaxY) contentHeightTotal = contentMaxY;
        return entryOffset;
    }

    /**
     * Sums entry heights by kind: text takes rowHeight per line, an image half a row plus its
     * bitmap height (nothing without a bitmap), a field or choice two rows, a separator one row.
     * Example with rowHeight 18: three text lines and one field give 54 + 36 = 90. It also
     * rebuilds the scroll thumb, whose size depends on contentHeightTotal.
     */
    public int layoutEntries(Vector items) {
        int total = 0;
        int offset = 0;
        for (int count = items.size(); offset < count; offset++) {
            TextBlock block = (TextBlock) entries.elementAt(offset);
            if (block.state == block.STATE_TEXT) {
                block.getOffsets();
                total += rowHeight * block.countLines();
            } else if (block.state == block.STATE_IMAGE) {
                BitmapImage icon = block.getSourceImage();
                if (icon != null) total += (rowHeight / 2) + icon.getHeight();
            } else if (block.state == block.STATE_FIELD) {
                total += rowHeight * 2;
            } else if (block.state == block.STATE_CHOICE) {
                total += rowHeight * 2;
            } else if (block.state == block.STATE_SEPARATOR) {
                total += rowHeight * 1;
            }
        }
        AppContext.scrollButtonImage = buildScrollBackground();
        if (contentHeightTotal < contentMaxY) contentHeightTotal = contentMaxY;
        return total;
    }

    /**
     * Holding a key repeats the press; repeats less than 1000 ms apart also raise keyRepeatSpeed.
     */
    @Override
    public void onKeyRepeat(int key, int event) {
        onKey(key, event);
    }

    /**
     * Paints one frame in a fixed order, later layers covering earlier ones: slide translation,
     * background fill, title, scroll bar, entries, command bar, then the title bar again over all
     * of that. The screen size is read again each frame.
     */
    @Override
    public void draw(Graphics g) {
        screenWidth = AppContext.display.getWidth();
        screenHeight = AppContext.display.getHeight();
        // Slide-in adds three quarters of the screen size per frame and caps at full size; the
        // state turns idle on the frame after the cap is reached. Example with width 240: 0, 180,
        // 240, then idle. No sliding is done while the main screen is the current display.
        if (slideState == SLIDE_IN) {
            if (LoadingScreen.getCurrentDisplay() != AppContext.mainScreen) {
                if (slideOffsetX >= screenWidth) {
                    slideState = SLIDE_IDLE;
                }
                slideOffsetX = slideOffsetX < screenWidth ? slideOffsetX + ((screenWidth * 3) / 4) : screenWidth;
                slideOffsetY = slideOffsetY < screenHeight ? slideOffsetY + ((screenHeight * 3) / 4) : screenHeight;
                slideOffsetX = slideOffsetX < screenWidth ? slideOffsetX : screenWidth;
                slideOffsetY = slideOffsetY < screenHeight ? screenHeight : screenHeight;
                g.translate(screenWidth - slideOffsetX, screenHeight - slideOffsetY);
            }
        } else if (slideState == SLIDE_OUT && LoadingScreen.getCurrentDisplay() != AppContext.mainScreen) {
            if (slideOffsetX <= 0) {
                slideState = SLIDE_IDLE;
            }
            slideOffsetX = slideOffsetX >= 0 ? slideOffsetX - ((screenWidth * 3) / 4) : 0;
            slideOffsetY = slideOffsetY > screenHeight ? slideOffsetY - ((screenHeight * 3) / 4) : 0;
            slideOffsetX = slideOffsetX <= 0 ? 0 : slideOffsetX;
            slideOffsetY = slideOffsetY < screenHeight ? screenHeight : screenHeight;
            g.translate(0 - slideOffsetX, screenHeight - slideOffsetY);
        }
        // The fill uses whatever color the Graphics already holds from the previous frame.
        g.fillRect(0, 0, screenWidth, screenHeight);
        try {
            g.setFont(AppContext.font);
            drawTitleBar(g);
            g.setFont(AppContext.font);
            // The scroll bar is left out while sliding out.
            if (slideState != SLIDE_OUT) {
                drawScrollbar(g);
            }
            drawEntries(g);
            drawCommandBar(g);
            drawTitleBar(g);
            if (AppContext.debugLevel == 1) {
                drawDebugInfo(g);
            }
            // onPointerUp only clears pointerEnabled when a menu item or the preview is hit; the
            // select key is sent here on the next paint, and pointer input is turned back on.
            if (!pointerEnabled) {
                // a tap on a menu item or the preview acts as the select key
                onKey(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DPAD_CENTER);
                pointerEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each printable character is clipped to one cell, and the whole strip is shifted left so that
     * character's cell lands there. Example with 6 px cells: 'A' (65) is cell 33, so the strip is
     * drawn at left + 6i - 198. Characters outside 32 to 126 leave an empty slot. The clip is
     * reset to the full screen afterwards.
     */
    public void drawText(Graphics g, BitmapImage font, String text, int left, int top) {
        int dx = font.getWidth() / 95;
        int dy = font.getHeight();
        int px = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (ch >= 32 && ch <= 126) {
                // clip to one glyph cell of the character strip
                g.setClip(left + (dx * i), 0 + (top), dx, dy);
                g.drawImage(font, (left + (dx * i)) - ((ch - 32) * dx), 0 + top, 20);
            }
            px++;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * The listener gets every command from onKey, which calls it with no null check, so it has to
     * be set before input arrives.
     */
    public void setListener(CommandListener listener) {
        commandListener = listener;
    }

    /**
     * Null is ignored. Example: a translated title 70 px wide gives 84, which raises menuWidth
     * from 80 to 84. Group 6 goes right, anything else left.
     */
    public void addCommand(MenuEntry cmd) {
        if (cmd != null) {
            int width = AppContext.font.measureText(AppContext.translate(cmd.getTitle())) + 14;
            if (width > menuWidth) menuWidth = width;
            if (6 == cmd.getGroup()) {
                rightCommands.addElement(cmd);
            } else {
                leftCommands.addElement(cmd);
            }
        }
    }

    /**
     * Reached from the input screen's OK and from the listener chain. If the selected entry is a
     * field, the typed text becomes its subtitle. The exit label ends the app through
     * GameBase.exit. In every case the display is made current and this screen is shown again.
     */
    @Override
    public void handleAction(MenuEntry cmd, EventQueue target) {
        if (inputField.getText() != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (pageStarts != null) {
                    TextBlock selected = (TextBlock) entries.elementAt(pageStarts[currentPage]);
                    if (selected.state == selected.STATE_FIELD) {
                        selected.getField().setSubtitle(inputField.getText());
                    }
                }
            }
        }
        if (AppContext.commandLabels[AppContext.LABEL_EXIT].equals(cmd.getTitle())) {
            try {
                GameBase.exit();
            } catch (Exception e) {
            }
        }
        if (AppContext.commandLabels[AppContext.LABEL_NO].equals(cmd.getTitle())) {
            AppContext.display.show(this);
        }
        AppContext.screenSwitcher.setCurrent(AppContext.display);
        AppContext.display.show(this);
    }

    /**
     * Images are loaded once, with a null AppContext.bitmapFont meaning they are not loaded yet.
     * Bar heights come from the bar images, and titlePadding comes from the scroll track width. If a
     * load throws, the remaining fields keep their defaults.
     */
    public void initWithTitle(String string) {
        try {
            // The select image is loaded once and shared through AppContext.
            if (AppContext.bgSelectImage == null) {
                AppContext.bgSelectImage = BitmapImage.load("/mosbase/res/bgselect.png");
            }
            slideBackground = BitmapImage.load("/mosbase/res/slidebg.png");
            if (slideBackground != null) {
                AppContext.log(" imgSlideBG ok ");
            }
            if (AppContext.bitmapFont == null) {
                // With background images on, the background and menu icon images are loaded;
                // without them the menu icons reuse the select image.
                if (AppContext.useBackgroundImage) {
                    AppContext.bgImage = BitmapImage.load("/mosbase/res/bg.png");
                    AppContext.moreImage = BitmapImage.load("/mosbase/res/more.png");
                } else {
                    AppContext.moreImage = AppContext.bgSelectImage;
                }
                AppContext.selectMenuImage2 = BitmapImage.load("/mosbase/res/select_menu2.png");
                AppContext.bitmapFont = BitmapImage.load("/mosbase/res/num_04.png");
                AppContext.stringPack = BitmapImage.load("/mosbase/res/stringpack.png");
                AppContext.scrollButtonImage = BitmapImage.load("/mosbase/res/scr_button01.png");
                AppContext.scrollBgImage = BitmapImage.load("/mosbase/res/scr_bg.png");
                AppContext.mini04Image = BitmapImage.load("/mosbase/res/mini04.png");
                AppContext.mini01Image = BitmapImage.load("/mosbase/res/mini01.png");
                AppContext.digitStrip = BitmapImage.load("/mosbase/res/num_01.png");
                AppContext.bitmapFont = BitmapImage.load("/mosbase/res/num_04.png");
                AppContext.topBarImage = BitmapImage.load("/mosbase/res/bar01.png");
                AppContext.bottomBarImage = BitmapImage.load("/mosbase/res/bar02.png");
                AppContext.leftArrowImage = BitmapImage.load("/mosbase/res/arrow01.png");
                AppContext.arrow02Image = BitmapImage.load("/mosbase/res/arrow02.png");
            }
            // Bar heights and padding come from the images. If they are missing this throws, and
            // title and contentMaxY keep their defaults.
            titleHeight = AppContext.topBarImage.getHeight();
            commandHeight = AppContext.bottomBarImage.getHeight();
            titlePadding = AppContext.scrollBgImage.getWidth();
            title = string;
            // Content area between the two bars; the scroll range and the thumb size are computed
            // from it.
            contentMaxY = screenHeight - titleHeight - commandHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when loading failed, so OK on the input screen always calls back into
        // handleAction.
        inputField.addCommand(okCommand);
        inputField.setCommandListener(this);
    }

    /**
     * Plain text in the app font, with style kind 0.
     */
    public int addTextItem(String text) {
        return addTextEntry(text, AppContext.font, 0);
    }

    /**
     * Builds the scroll thumb by stacking copies of the button image. Copies = contentMaxY *
     * (contentMaxY / buttonHeight - 1) / contentHeightTotal: with 200, 10 px and 400 that is 200 *
     * 19 / 400 = 9 copies, a 90 px thumb. On any exception it returns what it had so far: null if
     * the load failed, otherwise the single button image, for example when contentHeightTotal is 0
     * and the division throws.
     */
    public BitmapImage buildScrollBackground() {
        int len = 0;
        BitmapImage rollBar = null;
        try {
            rollBar = BitmapImage.load("/mosbase/res/scr_button01.png");
            int height = contentMaxY * ((contentMaxY / rollBar.getHeight()) - 1) / contentHeightTotal;
            if (height < 0) {
                height = 1;
            }
            BitmapImage backgroundImage = BitmapImage.create(rollBar.getWidth(), rollBar.getHeight() * height);
            Graphics g = backgroundImage.toGraphics();
            while (len < height) {
                g.drawImage(rollBar, 0, rollBar.getHeight() * len, 20);
                len++;
            }
            rollBar = backgroundImage;
        } catch (Exception e) {
        }
        return rollBar;
    }

    /**
     * pressStartX/Y are set by onPointerDown. A movement of 10 px or less from there, or a point in the
     * bottom bar, counts as a tap; anything else starts a fling.
     */
    @Override
    public void onPointerUp(int x, int y) {
        if (pointerEnabled) {
            lastTouchX = x;
            lastTouchY = y;
            // These deltas are from the last move position and feed only the fling speed below.
            int distanceY = y - lastPointerY;
            int distanceX = x - lastPointerX;

            // The leftmost and rightmost 100 px of the command bar act as the left and right soft
            // keys.
            if (y > screenHeight - commandHeight && x < 100) {
                onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);// a tap on the command bar acts as a soft key
            } else if (y > screenHeight - commandHeight && x > AppContext.display.getWidth() - 100) {
                onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
            } else if (Math.abs(lastTouchY - pressStartY) <= 10 && Math.abs(lastTouchX - pressStartX) <= 10
                    || y >= HudRenderer.screenHeight - HudRenderer.bottomBarHeight) {
                // Left menu rows stack upward from the command bar: row idx spans rowHeight
                // starting at screenHeight - commandHeight - rowHeight * (count - idx). Example
                // with 3 rows, 18 px rows, a 320 px screen and a 20 px bar: row 0 covers 246 to
                // 264. A hit selects the row and leaves the select press to draw.
                if (leftMenuOpen) {
                    int commandItems = leftCommands.size();
                    for (int idx = 0; idx < commandItems; idx++) {
                        MenuEntry command = (MenuEntry) leftCommands.elementAt(idx);
                        if (x >= itemX && x <= itemX + menuWidth + AppContext.font.measureText(AppContext.commandHints[1]) &&
                                y >= screenHeight - rowHeight * (commandItems - idx) - commandHeight &&
                                y <= rowHeight + screenHeight - rowHeight * (commandItems - idx) - commandHeight) {
                            menuSelection = idx;
                            pointerEnabled = false;
                            AppContext.log("Command " + command.getTitle());
                            return;
                        }

                    }

                }
                // With the menu closed, a tap inside the preview rectangle queues a select press;
                // the rectangle matches the one drawEntries draws.
                if (!leftMenuOpen) {
                    if (previewImage != null) {
                        int cx = (screenWidth - previewImage.getWidth()) / 2;
                        int cy = commandHeight + (screenHeight - previewImage.getHeight() - 100) / 2;
                        int cw = previewImage.getWidth();
                        int ch = previewImage.getHeight();
                        if (x >= cx && x <= cx + cw && y >= cy && y <= cy + ch) {
                            pointerEnabled = false;
                            AppContext.log("Choice " + currentPage);
                        }
                    }
                } else {
                    // A tap that missed every row closes the left menu.
                    leftMenuOpen = false;
                }
            } else {
                // a drag: start a fling with speed taken from the last move
                int acc = 1;

                // Movement is capped at 30 px per step, and acc counts how many times the cap was
                // exceeded. Example: 90 px in 15 ms gives 3 * 3 * 30 / 15 = 18, plus scrollVelY.
                // Elapsed time is held at 1 ms or more so the division never hits 0.
                if (Math.abs(distanceY) > 30) {
                    acc = Math.abs(distanceY) / 30;
                    distanceY = 30 * Math.abs(distanceY) / distanceY;
                }
                int elapsed = (int) (((System.currentTimeMillis() - lastEventTime) > 0 ? (System.currentTimeMillis() - lastEventTime) : 1));
                flingVelY = (3 * acc * distanceY) / elapsed + scrollVelY;
                flingAbsY = Math.abs(flingVelY);
                acc = 1;
                if (Math.abs(distanceX) > 30) {
                    acc = Math.abs(distanceX) / 30;
                    distanceX = 30 * Math.abs(distanceX) / distanceX;
                }
                elapsed = (int) (((System.currentTimeMillis() - lastEventTime) > 0 ? (System.currentTimeMillis() - lastEventTime) : 1));
                // Same formula on the horizontal axis; drawEntries spends flingVelX and flingVelY
                // frame by frame.
                flingVelX = (3 * acc * distanceX) / elapsed + scrollVelX;
                flingAbsX = Math.abs(flingVelX);
            }
        }
    }

    /**
     * Shown only when AppContext.debugLevel is 1: red lines, 20 px apart.
     */
    public void drawDebugInfo(Graphics g) {
        Runtime rt = Runtime.getRuntime();
        g.setClip(0, 0, screenWidth, screenHeight);
        // Pending and stopping flags of the loading screen, drawn as 1 or 0.
        int pending = LoadingScreen.stopPending ? 1 : 0;
        int canceling = LoadingScreen.stopping ? 1 : 0;
        g.setColor(0xff0000);
        int c = 1;
        g.drawString("totalMemory=" + rt.totalMemory(), 10, 20 * c++, 20);
        g.drawString("used Memory=" + (rt.totalMemory() - rt.freeMemory()), 10, 20 * c++, 20);
        g.drawString("d=" + AppContext.debugCounter, 10, 20 * c++, 20);
        g.drawString("Thread no =" + Thread.activeCount(), 10, 20 * c++, 20);
        g.drawString("Left Soft Key =" + AppContext.leftSoftKey, 10, 20 * c++, 20);
        g.drawString("Right Soft Key =" + AppContext.rightSoftKey, 10, 20 * c++, 20);
        g.drawString("Net state =" + NetworkConnection.status, 10, 20 * c++, 20);
        g.drawString("debugNum =" + AppContext.debugLevel + " P= " + pending + " T= " + canceling, 10, 20 * c++, 20);
    }

    @Override
    public void onPointerMove(int x, int y) {
        int distanceY = y - lastPointerY;
        int distanceX = x - lastPointerX;
        int acc = 1;
        if (Math.abs(distanceY) > 30) {
            acc = Math.abs(distanceY) / 30;
            distanceY = 30 * Math.abs(distanceY) / distanceY;
        }
        // Same capping as onPointerUp, with a factor of 5.
        scrollVelY = (5 * acc * distanceY) / (int) (((System.currentTimeMillis() - lastEventTime) > 0 ? (System.currentTimeMillis() - lastEventTime) : 1));
        lastDeltaY = Math.abs(distanceY);
        // Dragging scrolls the text, clamped to 0 .. contentHeightTotal - contentMaxY: with 500
        // and 300 the range is 0 to 200.
        scrollOffset += distanceY;
        if (scrollOffset > contentHeightTotal - contentMaxY) scrollOffset = contentHeightTotal - contentMaxY;
        if (scrollOffset < 0) scrollOffset = 0;
        acc = 1;
        if (Math.abs(distanceX) > 30) {
            acc = Math.abs(distanceX) / 30;
            distanceX = 30 * Math.abs(distanceX) / distanceX;
        }
        scrollVelX = (5 * acc * distanceX) / (int) (((System.currentTimeMillis() - lastEventTime) > 0 ? (System.currentTimeMillis() - lastEventTime) : 1));
        // A move against the stored direction clears pendingScroll first. Example: 40 plus 20 is
        // 60, so currentPage goes up by one and 10 is kept; -60 gives -1 and keeps -10, since Java
        // division and remainder round toward zero.
        pendingScroll = pendingScroll * distanceX < 0 ? 0 : pendingScroll;
        pendingScroll += distanceX;
        if (Math.abs(pendingScroll) > 50) {
            currentPage += pendingScroll / 50;
            if (currentPage < 0) currentPage = 0;
            if (pageStarts != null && currentPage >= pageStarts.length) currentPage = pageStarts.length - 1;
            pendingScroll %= 50;
        }
        lastDeltaX = Math.abs(distanceX);
        // The strip moves opposite to the finger's x movement.
        scrollOffsetX -= distanceX;
        // Time base for the next velocity, so each speed uses the gap since the previous move.
        lastEventTime = System.currentTimeMillis();
        int maxScroll = contentHeightTotal - contentMaxY;
        int offset = scrollOffset;
        if (scrollOffset > maxScroll) offset = maxScroll;
        if (contentMaxY != screenHeight - titleHeight - commandHeight) {
            contentMaxY = screenHeight - titleHeight - commandHeight;
            AppContext.scrollButtonImage = buildScrollBackground();
        }
        int downMoveY = screenHeight - AppContext.scrollButtonImage.getHeight() - titleHeight - commandHeight;
        // Scroll bar drags move the content by total / range per pixel, with at least 5. Example:
        // 1000 over 700 gives 1, raised to 5; 1000 over 100 gives 10, then 11.
        int pageLen = maxScroll != 0 ? contentHeightTotal / maxScroll : 0;
        if (pageLen < 5) pageLen = 5;
        else pageLen++;
        // The rightmost 25 px between the bars act as the scroll bar.
        if (x >= screenWidth - 25 && y >= titleHeight && y <= screenHeight - commandHeight) {
            // dragging on the scroll bar scrolls the content faster
            scrollOffset += pageLen * (lastPointerY > 0 ? y - lastPointerY : distanceY);
            if (contentHeightTotal - scrollOffset <= contentMaxY) scrollOffset = contentHeightTotal - contentMaxY;
            if (scrollOffset < 0) scrollOffset = 0;
        } else if (canSlideHorizontal) {
            // Horizontal drags outside the scroll bar are summed; passing 10 px either way sends
            // one right or left step and clears canSlideHorizontal.
            dragSumX = (lastPointerX > 0 ? x - lastPointerX : distanceX) + dragSumX;
            if (dragSumX > 10) {
                canSlideHorizontal = false;
                onKey(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_RIGHT);
                AppContext.log("move right : " + dragSumX);
            }
            if (dragSumX < -10) {
                canSlideHorizontal = false;
                onKey(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_LEFT);
                AppContext.log("move left :" + dragSumX);
            }
        }
        // Stored last so the next move measures from this point.
        lastPointerY = y;
        lastPointerX = x;
    }

    /**
     * Walks the entries keeping a running y from the bottom of the title bar. Text adds its lines
     * times rowHeight, image entries with a bitmap are recorded but add no height, and fields and
     * choices are recorded and add two rows. The walk stops once y, less scrollOffset, passes the
     * bottom of the screen, so entries below that are not selectable. Returns null when nothing
     * was recorded.
     */
    public int[] computeVisibleEntries() {
        int entryCount = entries.size();
        int yRow = titleHeight;
        int indices[] = null;
        for (int idx = 0; idx < entryCount; idx++) {
            TextBlock entry = (TextBlock) entries.elementAt(idx);
            if (entry.state == entry.STATE_TEXT) {
                // One fewer than the stored offsets; text with no lines is skipped and adds no
                // height.
                int lineCount = entry.getOffsets().length - 1;
                if (lineCount <= 0) continue;
                yRow += lineCount * rowHeight;
                if (yRow - scrollOffset > screenHeight) break;
            } else {
                if (entry.state == entry.STATE_IMAGE) {
                    if (entry.getSourceImage() != null) {
                        indices = appendIndex(indices, idx);
                    }
                } else if (entry.state == entry.STATE_FIELD) {
                    indices = appendIndex(indices, idx);
                    yRow += (rowHeight); //input box
                    yRow += (rowHeight);
                } else if (entry.state == entry.STATE_CHOICE) {
                    indices = appendIndex(indices, idx);
                    yRow += (rowHeight);
                    yRow += (rowHeight);

                }
            }
            if (yRow - scrollOffset > screenHeight) break;
        }
        return indices;
    }

    /**
     * A new press cancels any fling, clears page travel, and records the press point and time; the
     * tap test in onPointerUp and the first move's speed both rely on these values.
     */
    @Override
    public void onPointerDown(int x, int y) {
        lastEventTime = System.currentTimeMillis();
        flingVelY = 0;
        lastDeltaY = 0;
        flingVelX = 0;
        lastDeltaX = 0;
        pendingScroll = 0;
        pressStartX = x;
        pressStartY = y;
        lastPointerX = x;
        lastPointerY = y;
        lastTouchX = x;
        lastTouchY = y;
    }

    public void drawEntries(Graphics g) {
        // Horizontal pitch of the thumbnails in the strip.
        int picGap = 50;
        int yPosition = titleHeight + 0;
        int end = screenHeight - commandHeight;
        int entryGap = AppContext.font.getTextHeight() + 2;
        // Content drawing is clipped to start below the title bar.
        g.setClip(0, titleHeight, screenWidth, screenHeight);
        int m = 0;
        g.setColor(colorTitleBg);
        g.fillRect(0, titleHeight, screenWidth, screenHeight);
        g.setColor(colorTitleLine);
        if (AppContext.bgImage != null) {
            g.drawImage(AppContext.bgImage, 0, 0 + (titleHeight), 20);
        }
        g.drawImage(slideBackground, 0, screenHeight - commandHeight - slideBackground.getHeight(), 20);

        // let the fling speed decay frame by frame
        if (Math.abs(flingVelY) > 1 && flingAbsY != 0) {
            // The speed steps one unit toward zero each frame, and the row offset scales with it:
            // lastDeltaY 30, flingAbsY 18 and flingVelY 17 give 30 * 17 / 18 = 28 px. The offset
            // moves only this frame's text rows, not scrollOffset.
            flingVelY -= Math.abs(flingVelY) / flingVelY;
            pageDeltaY = (lastDeltaY * flingVelY) / flingAbsY;
            yPosition += pageDeltaY;
            System.out.println("MapDisplay switchPage delta Y" + pageDeltaY);
        } else {
            if (Math.abs(pageDeltaY) >= 2) {
                // Once the fling speed is 1 or less, the last offset is multiplied by that speed
                // and halved each frame: with speed 1, 28 becomes 14, then 7; with speed 0 it
                // drops to 0 at once.
                pageDeltaY = (flingVelY * pageDeltaY) / 2;
                yPosition += pageDeltaY;
                // The horizontal fling is stopped once the vertical offset falls below 2.
                flingVelX = Math.abs(pageDeltaY) < 2 ? 0 : flingVelX;
            }
        }

        // The horizontal fling moves the strip and feeds pendingScroll with the same 50 px paging
        // rule as onPointerMove; keep the two in step.
        if (Math.abs(flingVelX) > 1 && flingAbsX != 0) {
            flingVelX -= Math.abs(flingVelX) / flingVelX;
            pageDeltaX = (lastDeltaX * flingVelX) / flingAbsX;
            scrollOffsetX -= pageDeltaX;
            System.out.println("MapDisplay switchPage delta X " + pageDeltaX);
            pendingScroll = pendingScroll * pageDeltaX < 0 ? 0 : pendingScroll;
            pendingScroll += pageDeltaX;
            if (Math.abs(pendingScroll) > 50) {
                currentPage += pendingScroll / 50;
                if (currentPage < 0) currentPage = 0;
                if (pageStarts != null && currentPage >= pageStarts.length) currentPage = pageStarts.length - 1;
                pendingScroll %= 50;
            }
        } else {
            if (Math.abs(pageDeltaX) >= 2) {
                // Same decay for the strip; the vertical fling is stopped once this offset falls
                // below 2.
                pageDeltaX = (flingVelX * pageDeltaX) / 2;
                scrollOffsetX -= pageDeltaX;
                flingVelY = Math.abs(pageDeltaX) < 2 ? 0 : flingVelY;
            }
        }

        // m counts only the thumbnails actually drawn, so entries without a bitmap leave no gap in
        // the strip.
        for (int idx = 0; idx < entries.size(); idx++) {
            TextBlock entry = (TextBlock) entries.elementAt(idx);
            TextBlock visibleEntry = (TextBlock) visibleEntries.elementAt(idx);
            if (entry.state == entry.STATE_IMAGE) {
                BitmapImage pic = entry.getSourceImage();
                if (pic != null) {
                    int tmpColor = g.getColor();
                    // Only the entry at pageStarts[currentPage] gets the preview, the frame and
                    // the caption.
                    if (pageStarts != null && pageStarts[currentPage] == idx) {
                        // the selected picture is shown large above the thumbnail strip
                        if (!entry.getSourceText().equals(lastImageKey)) {
                            previewImage = AppContext.dataSource.loadImage(180, entry.getSourceText());
                            lastImageKey = entry.source.getAction();
                        }
                        if (previewImage == null) previewImage = pic;
                        // Keeps the selected thumbnail between one third and two thirds of the
                        // width by moving the strip 5 px per frame; on a 240 px screen it settles
                        // between x 80 and 160.
                        if (m * picGap + 5 - 2 + scrollOffsetX > (screenWidth * 2) / 3) {
                            scrollOffsetX -= 5;
                        }
                        if (m * picGap + 5 - 2 + scrollOffsetX < screenWidth / 3) {
                            scrollOffsetX += 5;
                        }
                        // Must match the hit test in onPointerUp: centered horizontally, at y =
                        // commandHeight + (screenHeight - height - 100) / 2.
                        g.drawImage(previewImage, (screenWidth - previewImage.getWidth()) / 2, commandHeight + (screenHeight - previewImage.getHeight() - 100) / 2, 20);
                        g.setColor(colorCursor);
                        g.drawRect((screenWidth - previewImage.getWidth()) / 2, commandHeight + (screenHeight - previewImage.getHeight() - 100) / 2, previewImage.getWidth(), previewImage.getHeight());
                        // Frame 2 px around the selected thumbnail, at the same spot as the
                        // thumbnail drawn below.
                        g.drawRect(m * picGap + 5 - 2 + scrollOffsetX, screenHeight - 43 - commandHeight - 2, pic.getWidth() + 2, pic.getHeight() + 2);
                        g.setColor(tmpColor);
                        // Caption centered 10 px under the preview.
                        g.drawString(entry.source.getCaption(), (screenWidth - AppContext.font.measureText(entry.source.getCaption())) / 2, commandHeight + (screenHeight - previewImage.getHeight() - 100) / 2 + (previewImage.getHeight()) + 10, 20);

                    }
                    // Thumbnails sit 43 px above the command bar at x = m * 50 + 5 +
                    // scrollOffsetX.
                    g.drawImage(pic, m * picGap + 5 + scrollOffsetX, screenHeight - 43 - commandHeight, 20);
                    m++;

                }
            }
            // text entries (such as "no content"): their wrapped lines from the top of the content
            if (entry.state == entry.STATE_TEXT) {
                g.setFont(entry.getTextFont());
                for (int line = 0; line < entry.countLines(); line++) {
                    // Lines are placed at yPosition minus scrollOffset, so both the fling offset
                    // and the scroll position apply.
                    g.drawString(entry.getLine(line), titlePadding, yPosition - scrollOffset, 20);
                    yPosition += rowHeight;
                }
            }
        }
    }

    // Key pairs (game action, key code): DPAD_LEFT/4 previous, DPAD_RIGHT/6 next, DPAD_CENTER/5
    // select.
    @Override
    public void onKey(int keyCode, int event) {
        System.out.println("MAlbum keyPressed" + keyCode);
        // With more than one left command the soft key opens the menu at row 0; with exactly one
        // it sends that command at once, so at least one left command must exist. If the right
        // menu is open, both close instead.
        if (AppContext.isLeftSoftKey(keyCode)) {
            if (!rightMenuOpen) {
                if (leftCommands.size() > 1) {
                    leftMenuOpen = true;
                    menuSelection = 0;
                } else {
                    MenuEntry entry = (MenuEntry) leftCommands.elementAt(0);
                    AppContext.log(entry.getTitle());
                    commandListener.handleAction(entry, null);
                }
            } else {
                rightMenuOpen = false;
                leftMenuOpen = false;
            }
        } else if (AppContext.isRightSoftKey(keyCode)) {
            if (!leftMenuOpen) {
                if (rightCommands.size() > 1) {
                    rightMenuOpen = true;
                    menuSelection = 0;
                } else {
                    MenuEntry entry = (MenuEntry) rightCommands
                            .elementAt(0);
                    AppContext.log(entry.getTitle());
                    commandListener.handleAction(entry, null);
                }
            } else {
                rightMenuOpen = false;
                leftMenuOpen = false;
            }
        } else if (event == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
            // up moves like left (previous picture, or the open menu's highlight), as in Command
            onKey(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (event == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {
            // down moves like right
            onKey(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (event == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
            pageStarts = computeVisibleEntries();
            if (!leftMenuOpen && !rightMenuOpen) {
                pageStarts = computeVisibleEntries();
                if (System.currentTimeMillis() - lastKeyTime < 1000) {
                    keyRepeatSpeed = keyRepeatSpeed < 5 ? keyRepeatSpeed + 1 : 5;
                } else {
                    keyRepeatSpeed = 1;
                }
                lastKeyTime = System.currentTimeMillis();
                if (pageStarts != null) {
                    currentPage--;
                    if (currentPage < 0) {
                        currentPage = 0;
                        scrollOffset -= AppContext.font.getTextHeight() * keyRepeatSpeed;
                        if (scrollOffset < 0) scrollOffset = 0;
                    }
                } else {
                    scrollOffset -= AppContext.font.getTextHeight() * keyRepeatSpeed;
                    if (scrollOffset < 0) scrollOffset = 0;
                }
            }
            // In an open menu the highlight moves up and wraps to the last row.
            if (leftMenuOpen) {
                menuSelection--;
                if (menuSelection < 0) menuSelection = leftCommands.size() - 1;
                if (menuSelection < 0) menuSelection = 0;
            }
            if (rightMenuOpen) {
                menuSelection--;
                if (menuSelection < 0) menuSelection = rightCommands.size() - 1;
                if (menuSelection < 0) menuSelection = 0;
            }
        } else if (event == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
            if (!leftMenuOpen && !rightMenuOpen) {
                pageStarts = computeVisibleEntries();
                if (System.currentTimeMillis() - lastKeyTime < 1000) {
                    keyRepeatSpeed = keyRepeatSpeed < 5 ? keyRepeatSpeed + 1 : 5;
                } else {
                    keyRepeatSpeed = 1;
                }
                lastKeyTime = System.currentTimeMillis();

                if (pageStarts != null) {
                    currentPage++;
                    if (currentPage >= pageStarts.length) {
                        currentPage = pageStarts.length - 1;
                        if (contentHeightTotal - scrollOffset > contentMaxY) {

                            scrollOffset += AppContext.font.getTextHeight() * keyRepeatSpeed;
                        }
                    }
                } else {
                    if (contentHeightTotal - scrollOffset > contentMaxY) {
                        scrollOffset += AppContext.font.getTextHeight() * keyRepeatSpeed;
                    }
                }
            }
            if (leftMenuOpen) {
                menuSelection++;
                // The highlight wraps to the first row.
                if (menuSelection >= leftCommands.size()) menuSelection = 0;
            }
            if (rightMenuOpen) {
                menuSelection++;
                if (menuSelection >= rightCommands.size()) menuSelection = 0;
            }
        } else if (event == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
            if (!rightMenuOpen && !leftMenuOpen) {
                commandListener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
            }
            rightMenuOpen = false;
            leftMenuOpen = false;
        } else if (event == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
            if (!rightMenuOpen && !leftMenuOpen) {
                commandListener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
            }
            rightMenuOpen = false;
            leftMenuOpen = false;
        } else if (event == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
            if (!rightMenuOpen && !leftMenuOpen) {
                if (pageStarts != null) {
                    TextBlock entry = (TextBlock) entries
                            .elementAt(pageStarts[currentPage]);

                    if (entry.state == entry.STATE_FIELD) {
                        inputField = new MessageItem(entry.getField().getName(), entry.getField().getSubtitle(), entry.getField().getMaxLength(), entry.getField().getInputType());
                        inputField.setTitle(entry.getField().getName());
                        inputField.setInputType(entry.getField().getInputType());
                        inputField.setMessage("");
                        inputField.addCommand(okCommand);
                        inputField.setCommandListener(this);
                        AppContext.screenSwitcher.setCurrent(inputField);
                    } else if (entry.state == entry.STATE_IMAGE) {
                        try {
                            commandListener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
                        } catch (Exception e) {
                            TextPageView tpv = new TextPageView("Login", "::01 " + AppContext.translate("Sorry, the handset do not support this function"), null, StyleKind.STYLE_B);
                            tpv.setPendingScreen(AppContext.display.getCurrent());
                            AppContext.display.show(tpv);
                        }
                    } else {

                        commandListener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
                    }

                }

            } else if (leftMenuOpen) {
                MenuEntry entry = (MenuEntry) leftCommands.elementAt(menuSelection);
                commandListener.handleAction(entry, null);
                leftMenuOpen = false;
            } else if (rightMenuOpen) {
                MenuEntry entry = (MenuEntry) rightCommands.elementAt(menuSelection);
                commandListener.handleAction(entry, null);
                rightMenuOpen = false;
            }
        } else {
            // Any other key closes the menus and is passed on as a command titled "NUM" followed
            // by the raw key code.
            leftMenuOpen = false;
            rightMenuOpen = false;
            commandListener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
        }

    }

    public void drawCommandBar(Graphics g) {
        g.setColor(colorSoftBg);
        g.fillRect(0, screenHeight - commandHeight, screenWidth, commandHeight);
        g.setColor(colorSoftLine);
        int i = 0;
        // Tiles the bar image across; <= adds one more tile so the remainder is covered: width 240
        // and 50 px tiles give 5 tiles over 250 px.
        while (i <= screenWidth / AppContext.bottomBarImage.getWidth()) {
            g.drawImage(AppContext.bottomBarImage, AppContext.bottomBarImage.getWidth() * i,
                    screenHeight - commandHeight, 20);
            i++;
        }
        if (pageCount > 1) {
            g.drawImage(AppContext.leftArrowImage, screenWidth / 2
                    - AppContext.leftArrowImage.getWidth() - 3,
                    screenHeight - commandHeight, 20);
            g.drawImage(AppContext.arrow02Image, screenWidth / 2 + 3,
                    screenHeight - commandHeight, 20);
        }
        // A soft key with several commands shows "More"; with one it shows that command's
        // translated title. The right label is right-aligned.
        if (leftCommands.size() > 1) {
            g.drawString(AppContext.translate("More"), 0, screenHeight - commandHeight,
                    20);
        } else if (!leftCommands.isEmpty()) {
            MenuEntry entry = (MenuEntry) leftCommands.elementAt(0);
            g.drawString(AppContext.translate(entry.getTitle()), 0, screenHeight - commandHeight, 20);
        }
        if (rightCommands.size() > 1) {
            g
                    .drawString(AppContext.translate("More"),
                            screenWidth
                                    - AppContext.font
                                    .measureText(AppContext.translate("More")),
                            screenHeight - commandHeight, 20);
        } else if (!rightCommands.isEmpty()) {
            MenuEntry entry = (MenuEntry) rightCommands
                    .elementAt(0);
            g
                    .drawString(AppContext.translate(entry.getTitle()),
                            screenWidth
                                    - AppContext.font
                                    .measureText(AppContext.translate(entry
                                    .getTitle())),
                            screenHeight - commandHeight, 20);
        }
        // Left command menu
        int j;
        // Left menu rows stack upward from the command bar, as wide as menuWidth plus the width of
        // the second hint, matching the hit test in onPointerUp. The selected row is filled.
        if (leftMenuOpen) {
            j = leftCommands.size();
            g.setColor(colorItemBg);
            g.fillRect(
                    0,
                    screenHeight - rowHeight * j - commandHeight,
                    menuWidth
                            + AppContext.font
                            .measureText(AppContext.commandHints[1]), rowHeight * j);
            int k = 0;
            while (k < j) {
                MenuEntry entry = (MenuEntry) leftCommands.elementAt(k);
                if (menuSelection == k) {
                    g.setColor(colorSelectBg);
                    g.fillRect(itemX, screenHeight - rowHeight * (j - k)
                            - commandHeight, menuWidth
                            + AppContext.font
                            .measureText(AppContext.commandHints[1]),
                            rowHeight);
                    g.setColor(colorSelectText);
                } else {
                    g.setColor(colorItemText);
                }
                if (entry.getTitle() != null) {
                    for (int idx = 0; idx < AppContext.commandLabels.length; idx++) {
                        if (entry.getTitle().equals(AppContext.commandLabels[idx])) {
                            // moreImage holds 46 icons in equal cells, and commandIcons[idx] picks
                            // the cell. Only titles found in commandLabels get an icon, a label and
                            // a hint; other rows stay blank.
                            int cmdPointerWidth = AppContext.moreImage.getWidth() / 46;
                            int ch = AppContext.moreImage.getHeight();
                            g.setClip(itemX, screenHeight - rowHeight * (j - k) - commandHeight + 2, cmdPointerWidth, ch);
                            g.drawImage(AppContext.moreImage, itemX - AppContext.commandIcons[idx] * cmdPointerWidth, screenHeight - rowHeight * (j - k) - commandHeight + 2, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.drawString(AppContext.translate(entry.getTitle()), cmdPointerWidth + itemX + 2, screenHeight - rowHeight * (j - k) - commandHeight, 20);
                            g.drawString(AppContext.commandHints[idx], menuWidth, screenHeight - rowHeight * (j - k) - commandHeight, 20);
                        }
                    }
                }
                k++;
            }
        }
        // Right command menu
        if (rightMenuOpen) {
            j = rightCommands.size();
            g.setColor(colorItemBg);
            g.fillRect(0, scrollOffset + 0, menuWidth + AppContext.font.measureText(AppContext.commandHints[1]), rowHeight * j);
            int k = 0;
            while (k < j) {
                MenuEntry entry = (MenuEntry) rightCommands.elementAt(k);
                if (menuSelection == k) {
                    g.setColor(colorSelectBg);
                    g.drawRect(itemX, scrollOffset + rowHeight * k,
                            menuWidth + AppContext.font.measureText(AppContext.commandHints[1]),
                            rowHeight);
                    g.setColor(colorSelectText);
                } else {
                    g.setColor(colorItemText);
                }

                if (entry.getTitle() != null) {

                    for (int idx = 0; idx < AppContext.commandLabels.length; idx++) {
                        if (entry.getTitle().equals(AppContext.commandLabels[idx])) {
                            int cmdPointerWidth = AppContext.moreImage.getWidth() / 46;
                            int ch = AppContext.moreImage.getHeight();

                            g.setClip(itemX, screenHeight - rowHeight * (j - k + 1) + 2, cmdPointerWidth, ch);
                            g.drawImage(AppContext.moreImage, itemX - AppContext.commandIcons[idx] * cmdPointerWidth, screenHeight - rowHeight * (j - k) - commandHeight + 2, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);

                            g.drawString(AppContext.translate(entry.getTitle()), cmdPointerWidth + itemX + 2, screenHeight - rowHeight * (j - k) - commandHeight, 20);
                            g.drawString(AppContext.commandHints[idx], menuWidth, screenHeight - rowHeight * (j - k) - commandHeight, 20);

                        }
                    }
                }
                k++;
            }
        }

    }

    /**
     * Drawn only when the content is taller than the area. The track image is tiled down the right
     * edge, and the thumb's y is titleHeight + offset * 100 / maxOffset * downLimitY / 100, a
     * whole percentage: offset 50, range 200 and limit 180 give 25% and y 45 below the title.
     * Exceptions, such as missing images, skip the bar.
     */
    public void drawScrollbar(Graphics g) {
        int topOffset = titleHeight;
        try {
            int maxOffset = contentHeightTotal - contentMaxY;
            int offset = scrollOffset;
            if (scrollOffset > maxOffset) offset = maxOffset;
            // the content area changes when the soft key bar is shown or hidden
            if (contentMaxY != screenHeight - titleHeight - commandHeight) {
                contentMaxY = screenHeight - titleHeight - commandHeight;
                AppContext.scrollButtonImage = buildScrollBackground();
            }
            int downLimitY = screenHeight - AppContext.scrollButtonImage.getHeight() - titleHeight - commandHeight;
            if (maxOffset > 0) { // draw the scroll bar only when the content does not fit
                int i = 0;
                while (i <= contentMaxY / AppContext.scrollBgImage.getHeight()) {
                    g.drawImage(AppContext.scrollBgImage, screenWidth - AppContext.scrollButtonImage.getWidth(), topOffset + AppContext.scrollBgImage.getHeight() * i, 20);
                    i++;
                }
                g.drawImage(AppContext.scrollButtonImage, screenWidth - AppContext.scrollButtonImage.getWidth(), 0 + topOffset + (offset * 100 / maxOffset * downLimitY / 100), 20);
            }
        } catch (Exception e) {
        }
    }

    public void drawTitleBar(Graphics g) {

        g.setClip(0, 0, screenWidth, titleHeight);
        g.setColor(colorBar);
        g.fillRect(0, 0, screenWidth, titleHeight);
        g.setColor(colorBarLine);
        // Same tiling as the command bar, one extra tile to cover the remainder.
        for (int i = 0; i <= screenWidth / AppContext.topBarImage.getWidth(); i++) {
            g.drawImage(AppContext.topBarImage, AppContext.topBarImage.getWidth() * i, 0, 20);
        }
        if (title != null) {
            int titleClipRight = screenWidth;
            int counterWidth = 0;
            // The counter is laid out right to left from the screen edge: pageCount, "/",
            // totalCount, then the icon. Example: an 80 px digit strip gives 8 px digits, so
            // pageCount 12 starts at width - 16. Its total width is taken off the title's clip.
            if (showCounter) {
                // counter drawn right to left: pageCount "/" totalCount icon
                int currentX = screenWidth
                        - (Integer.toString(pageCount).length() * (AppContext.digitStrip
                        .getWidth() / 10));
                drawNumber(g, AppContext.digitStrip, pageCount, currentX, (titleHeight - AppContext.digitStrip.getHeight()) / 2);
                counterWidth += (Integer.toString(pageCount).length()) * (AppContext.digitStrip.getWidth() / 10);
                currentX -= measureTextWidth(
                        AppContext.bitmapFont, "/");
                drawText(g, AppContext.bitmapFont, "/", currentX, (titleHeight - AppContext.bitmapFont
                        .getHeight()) / 2);
                counterWidth += measureTextWidth(
                        AppContext.bitmapFont, "/");
                currentX -= (Integer.toString(totalCount).length() * (AppContext.digitStrip
                        .getWidth() / 10));
                drawNumber(g, AppContext.digitStrip, totalCount, currentX, (titleHeight - AppContext.digitStrip.getHeight()) / 2);
                counterWidth += Integer.toString(totalCount).length()
                        * (AppContext.digitStrip.getWidth() / 10);
                currentX -= (AppContext.mini01Image.getWidth());
                g.drawImage(AppContext.mini01Image, currentX,
                        (titleHeight - AppContext.mini01Image.getHeight()) / 2, 20);
                counterWidth += AppContext.mini01Image.getWidth();
                titleClipRight -= counterWidth;
            }
            // A title wider than its room scrolls 2 px left per frame and restarts from one screen
            // width to the right once it has moved past its own width.
            if ((AppContext.font.measureText(title) - titleClipRight) > 0) {
                // title too long: scroll it
                if (titleScroll > (AppContext.font.measureText(title)))
                    titleScroll = -(screenWidth);
                titleScroll += (2);
            }
            // clipRect intersects with the title-bar clip set above, so the title stays clear of
            // the counter.
            g.clipRect(0, 0, titleClipRight, titleHeight);
            // The title starts at itemX, shifted left by the current scroll.
            g.drawString(AppContext.translate(title), (itemX + (-titleScroll)),
                    (titleHeight - rowHeight) / 2, 20);
        }
    }
}
