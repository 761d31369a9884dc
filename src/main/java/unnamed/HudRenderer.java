/*
 * Draws the on-screen chrome: a top title bar with an optional counter and a scrolling title, a
 * bottom soft-key bar with pop-up command lists, a vertical scroll indicator, numbers and glyph
 * strings cut from image sheets, and a word-wrapping routine. Every field and method except the
 * constructor is static, so screen size, bar heights, colours and the title scroll position are
 * shared by all draw calls. Some calls also rewrite that state: drawTitleText refreshes the screen
 * size, drawTitleBarWithNumbers refreshes the bar heights, and drawOptionMenu recomputes
 * labelColumnWidth. Sheet drawing clips to one cell and shifts the whole sheet left so that only
 * the wanted cell shows. wrapTextWithFont returns line ends but leaves textHeight, cutLine and
 * cutOffset in fields, so callers read them right after the call.
 */
package unnamed;

import java.util.Vector;

public class HudRenderer {
    /**
     * Written by wrapTextWithFont. cutLine is -1 unless the text was cut; it is then the index of
     * the last kept line. cutOffset is that line's pixel width after trimming, and ellipsisWidth
     * is the room kept free after it.
     */
    public static int cutLine;
    public static int ellipsisWidth;
    public static int cutOffset;
    public static int textHeight;
    public static int maxHeight;
    /**
     * Set on each wrap call from the measurer passed in. wrapIndent is three space widths.
     */
    public static TextMeasurer font;
    public static int lineHeight;
    public static int wrapIndent;
    /**
     * When true, lines after a wrap get maxWidth - wrapIndent instead of the full maxWidth.
     */
    public static boolean wrapIndented;

    /**
     * The font's text height, but never less than 18 px. These initialisers run when the class is
     * first used, so AppContext.font and AppContext.display must exist by then. The bar heights
     * start equal to this value until the constructor or drawTitleBarWithNumbers replaces them
     * with the bar image heights.
     */
    public static int rowHeight  = (AppContext.font.getTextHeight() > 18) ? AppContext.font.getTextHeight() : 18;
    public static int topBarHeight    = rowHeight;
    public static int bottomBarHeight = rowHeight;
    /**
     * drawOptionMenu resets this to 0 on each call and grows it to the widest entry, so the 80
     * only holds until the first menu draw.
     */
    public static int labelColumnWidth     = 80;
    /**
     * Holds the displayable current at the last title draw. When it changes, scrollOffset returns
     * to 0, so a new screen's title starts unscrolled.
     */
    public static Screen lastScreen = null;
    /**
     * Read once at class load; only drawTitleText refreshes them.
     */
    public static int screenWidth  = AppContext.display.getWidth();
    public static int screenHeight = AppContext.display.getHeight();

    public static int bgColor            = AppConfig.ColorDarkGrayB;
    public static int titleBarColor      = AppConfig.ColorWhiteB;
    public static int barColor           = AppConfig.ColorDarkGrayC;
    public static int separatorColor     = AppConfig.ColorWhiteC;
    public static int highlightColor     = AppConfig.ColorWhiteD;
    public static int itemColor          = AppConfig.ColorBlack;
    public static int selectedColor      = AppConfig.ColorBlueGrayA;
    public static int selectedTextColor  = AppConfig.ColorSelectedText;

    /**
     * textX is the left x used for menu icons and the title text. scrollOffset is how far, in
     * pixels, the title has moved left.
     */
    public static int textX = 0;
    public static int animFrame = 0;
    public static int scrollOffset = 0;

    /**
     * Replaces the initial row-height guesses with the real heights of the bar images in the
     * shared static fields.
     */
    public HudRenderer() {
        topBarHeight    = AppContext.topBarImage.getHeight();
        bottomBarHeight = AppContext.bottomBarImage.getHeight();
    }

    /**
     * Counts decimal digits and ignores the sign; 0 counts as one digit. For 4096, place steps 10,
     * 100, 1000, 10000, so digits ends at 4. For -35 the value is negated first and the result is
     * 2.
     */
    public static int countDigits(int value) {
        int digits = 1;
        int place  = 10;
        if (value < 0) {
            value = -value;
            digits = 1;
            place  = 10;
        }
        while (value >= place) {
            place  *= 10;
            digits += 1;
        }
        return digits;
    }

    /**
     * position counts from 1 at the most significant digit. The value is divided by 10
     * (totalDigits - position) times and the last digit is taken. For 4096, position 2 of 4: two
     * divisions give 40, and 40 % 10 = 0.
     */
    public static int digitAt(int value, int position, int totalDigits) {
        for (int i = 0; i < totalDigits - position; i++) {
            value /= 10;
        }
        return value % 10;
    }

    /**
     * Treats the sheet as 95 equal cells, the same layout drawGlyphString indexes from ASCII 32.
     * The width is cell width times character count; for a 950 px sheet, "/" gives 10.
     */
    public static int glyphStringWidth(BitmapImage glyphSheet, String text) {
        return (glyphSheet.getWidth() / 95) * text.length();
    }

    // Stacks the scroll button image vertically into a taller image
    public static BitmapImage createScrollButton(int length, int total) {
        // Integer math runs left to right: with length 200, a 10 px button and total 400, count =
        // (20 - 1) * 200 / 400 = 9 copies, 90 px tall. A negative count becomes 1. If loading or
        // creating fails, the exception is swallowed and the result is null, or the single untiled
        // button if only a later step failed.
        int row = 0;
        BitmapImage button = null;
        try {
            button = BitmapImage.load("/mosbase/res/scr_button01.png");
            int count = (length / button.getHeight() - 1) * length / total;
            if (count < 0) {
                count = 1;
            }
            BitmapImage tiled = BitmapImage.create(button.getWidth(), button.getHeight() * count);
            Graphics tiledGraphics = tiled.toGraphics();
            for (; row < count; row++) {
                tiledGraphics.drawImage(button, 0, button.getHeight() * row, 20);
            }
            button = tiled;
        } catch (Exception ignored) {}
        return button;
    }

    // Nearest-neighbour scaling in 16.16 fixed point, first horizontally, then vertically
    public static BitmapImage scaleImage(BitmapImage source, int width, int height) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        BitmapImage stretched = BitmapImage.create(width, srcH);
        Graphics stretchedGraphics = stretched.toGraphics();
        // stepX is the source width per target column in 16.16 format, and posX starts half a step
        // in to sample cell centres. For srcW 40 and width 80, stepX = 32768 (0.5): columns 0 and
        // 1 take source column 0, and column 2 takes source column 1.
        int stepX = (srcW << 16) / width;
        int posX = stepX / 2;
        for (int col = 0; col < width; col++) {
            // A one-column clip with the source shifted by the sampled column puts exactly that
            // source column under col.
            stretchedGraphics.setClip(col, 0, 1, srcH);
            stretchedGraphics.drawImage(source, col - (posX >> 16), 0, 20);
            posX += stepX;
        }
        BitmapImage scaled = BitmapImage.create(width, height);
        Graphics scaledGraphics = scaled.toGraphics();
        // The second pass repeats the method on rows, reading the horizontally stretched image, so
        // both passes are needed for the final size.
        int stepY = (srcH << 16) / height;
        int posY = stepY / 2;
        for (int line = 0; line < height; line++) {
            scaledGraphics.setClip(0, line, width, 1);
            scaledGraphics.drawImage(stretched, 0, line - (posY >> 16), 20);
            posY += stepY;
        }
        return scaled;
    }

    public static void drawDebugInfo(Graphics g) {
        Runtime rt = Runtime.getRuntime();
        Thread.currentThread();
        g.setClip(0, 0, screenWidth, screenHeight);
        // The two loading flags are shown as 0 or 1 after P and T on the last line.
        int stopPending = LoadingScreen.stopPending ? 1 : 0;
        int stopping    = LoadingScreen.stopping   ? 1 : 0;
        g.setColor(0xFF0000);
        g.drawString("totalMemory=" + rt.totalMemory(), 10, 20, 20);
        g.drawString("used Memory=" + (rt.totalMemory() - rt.freeMemory()), 10, 40, 20);
        g.drawString("d=" + AppContext.debugCounter, 10, 60, 20);
        g.drawString("Thread no =" + Thread.activeCount(), 10, 80, 20);
        g.drawString("Left Soft Key =" + AppContext.leftSoftKey, 10, 100, 20);
        g.drawString("Right Soft Key =" + AppContext.rightSoftKey, 10, 120, 20);
        g.drawString("Net state =" + NetworkConnection.status, 10, 140, 20);
        g.drawString("debugNum =" + AppContext.debugLevel + " P= " + stopPending + " T= " + stopping, 10, 160, 20);
    }

    public static void drawProgressBar(Graphics g, int contentHeight, int viewHeight, int offset) {
        // offset is capped at the remaining range. Nothing is drawn when contentHeight <= viewHeight.
        int maxOffset = contentHeight - viewHeight;
        if (offset > maxOffset) offset = maxOffset;
        try {
            // The track the button moves along is the screen height minus the button and both
            // bars.
            int usable = screenHeight - AppContext.scrollButtonImage.getHeight() - topBarHeight - bottomBarHeight;
            if (maxOffset > 0) {
                // Draws viewHeight / tileHeight + 1 tiles from the top bar down. For viewHeight
                // 250 and 100 px tiles that is 3 tiles covering 300 px.
                for (int i = 0; i <= viewHeight / AppContext.scrollBgImage.getHeight(); i++) {
                    g.drawImage(AppContext.scrollBgImage,
                            screenWidth - AppContext.scrollButtonImage.getWidth(),
                            topBarHeight + AppContext.scrollBgImage.getHeight() * i,
                            20);
                }
                // The percent is taken in integers first, so the icon moves in 1% steps. For offset
                // 50, maxOffset 200 and usable 300 this gives 25 * 300 / 100 = 75 px below the top
                // bar. Exceptions, such as from missing images, are swallowed.
                g.drawImage(AppContext.scrollButtonImage,
                        screenWidth - AppContext.scrollButtonImage.getWidth(),
                        topBarHeight + (offset * 100 / maxOffset * usable) / 100,
                        20);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Draws the bottom soft-key bar and, when showLeft or showRight is set, a pop-up list of that
     * side's entries stacked just above the bar. selectedMenu is an index into whichever list is
     * shown. The computed column width is left in labelColumnWidth.
     */
    public static void drawOptionMenu(Graphics g, Vector leftItems, Vector rightItems, int pageCount, int selectedMenu, boolean showRight, boolean showLeft, int rightMenuY) {
        g.setColor(barColor);
        // The bar is filled with barColor, then the image is tiled. The inclusive loop bound adds
        // one more tile to cover a part-width remainder.
        g.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
        g.setColor(separatorColor);
        // Not reset between the two lists, so when both are shown the right pop-up is at least as
        // wide as the left one.
        labelColumnWidth = 0;

        for (int i = 0; i <= screenWidth / AppContext.bottomBarImage.getWidth(); i++) {
            g.drawImage(AppContext.bottomBarImage, AppContext.bottomBarImage.getWidth() * i, screenHeight - bottomBarHeight, 20);
        }

        // The page arrows appear only with more than one page, on either side of the centre with a
        // 6 px gap.
        if (pageCount > 1) {
            g.drawImage(AppContext.leftArrowImage, screenWidth / 2 - AppContext.leftArrowImage.getWidth() - 3, screenHeight - bottomBarHeight, 20);
            g.drawImage(AppContext.arrow02Image, screenWidth / 2 + 3, screenHeight - bottomBarHeight, 20);
        }

        // The left label is "More" for several entries, the single entry's translated title for
        // one, and nothing for none.
        if (leftItems.size() > 1) {
            g.drawString(AppContext.translate("More"), 0, screenHeight - bottomBarHeight, 20);
        } else if (!leftItems.isEmpty()) {
            g.drawString(AppContext.translate(((MenuEntry) leftItems.get(0)).getTitle()), 0, screenHeight - bottomBarHeight, 20);
        }

        // Right labels are right-aligned by subtracting the width of the translated text from the
        // screen width.
        if (rightItems.size() > 1) {
            g.drawString(AppContext.translate("More"), screenWidth - AppContext.font.measureText(AppContext.translate("More")), screenHeight - bottomBarHeight, 20);
        } else if (!rightItems.isEmpty()) {
            MenuEntry rightEntry = (MenuEntry) rightItems.get(0);
            g.drawString(AppContext.translate(rightEntry.getTitle()), screenWidth - AppContext.font.measureText(AppContext.translate(rightEntry.getTitle())), screenHeight - bottomBarHeight, 20);
        }

        int menuCount;
        int iconWidth;
        int menuWidth;

        if (showLeft) {
            menuCount = leftItems.size();
            for (int i = 0; i < menuCount; i++) {
                MenuEntry item = (MenuEntry) leftItems.get(i);
                // moreImage holds 41 equal icons. commandIcons[k] picks which one the one-icon
                // clip shows.
                iconWidth = AppContext.moreImage.getWidth() / 41;
                // Each entry needs its title width plus one icon cell plus a 2 px gap; the column
                // keeps the maximum. For titles of 30 and 50 px and a 16 px icon, it grows 48,
                // then 68.
                menuWidth = AppContext.font.measureText(item.getTitle()) + iconWidth + 2;
                if (labelColumnWidth > menuWidth) {
                    menuWidth = labelColumnWidth;
                }
                labelColumnWidth = menuWidth;
            }

            g.setColor(highlightColor);
            // The panel is rowHeight * menuCount tall and ends at the top of the bottom bar. Its
            // width adds the width of commandHints[1] for the hint column that starts at
            // labelColumnWidth.
            g.fillRect(0, screenHeight - rowHeight * menuCount - bottomBarHeight, labelColumnWidth + AppContext.font.measureText(AppContext.commandHints[1]), rowHeight * menuCount);

            for (int i = 0; i < menuCount; i++) {
                MenuEntry item = (MenuEntry) leftItems.get(i);
                // Row i's top is screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, so
                // row 0 is highest. For 3 rows of 18 px, a 20 px bar and a 320 px screen, row 0
                // sits at 246 and row 2 at 282. The selected row is filled and its text colour
                // switched.
                if (selectedMenu == i) {
                    g.setColor(selectedColor);
                    g.fillRect(textX, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, labelColumnWidth + AppContext.font.measureText(AppContext.commandHints[1]), rowHeight);
                    g.setColor(selectedTextColor);
                } else {
                    g.setColor(itemColor);
                }

                if (item.getTitle() != null) {
                    for (int k = 0; k < AppContext.commandLabels.length; k++) {
                        // Only titles found in commandLabels get an icon and text. Other entries
                        // show just their row background.
                        if (item.getTitle().equals(AppContext.commandLabels[k])) {
                            iconWidth  = AppContext.moreImage.getWidth() / 41;
                            menuWidth = AppContext.moreImage.getHeight();
                            // Clips to one icon cell 2 px below the row top and shifts the sheet
                            // so that cell commandIcons[k] shows. The clip is restored before the
                            // text so the strings are not cut to the icon.
                            g.setClip(textX, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight + 2, iconWidth, menuWidth);
                            g.drawImage(AppContext.moreImage, textX - AppContext.commandIcons[k] * iconWidth, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight + 2, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.drawString(AppContext.translate(item.getTitle()), iconWidth + textX + 2, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, 20);
                            // The matching hint is drawn in the hint column at x =
                            // labelColumnWidth.
                            g.drawString(AppContext.commandHints[k], labelColumnWidth, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, 20);
                        }
                    }

                }
            }
        }

        // Mirrors the left pop-up at the same left-aligned position. Here the selected row is only
        // outlined with drawRect rather than filled.
        if (showRight) {
            menuCount = rightItems.size();
            for (int i = 0; i < menuCount; i++) {
                MenuEntry item = (MenuEntry) rightItems.get(i);
                iconWidth = AppContext.moreImage.getWidth() / 41;
                menuWidth = AppContext.font.measureText(item.getTitle()) + iconWidth + 2;
                if (labelColumnWidth > menuWidth) {
                    menuWidth = labelColumnWidth;
                }
                labelColumnWidth = menuWidth;
            }

            g.setColor(highlightColor);
            g.fillRect(0, screenHeight - rowHeight * menuCount - bottomBarHeight, labelColumnWidth + AppContext.font.measureText(AppContext.commandHints[1]), rowHeight * menuCount);

            for (int i = 0; i < menuCount; i++) {
                MenuEntry item = (MenuEntry) rightItems.get(i);
                if (selectedMenu == i) {
                    g.setColor(selectedColor);
                    g.drawRect(textX, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, labelColumnWidth + AppContext.font.measureText(AppContext.commandHints[1]), rowHeight);
                    g.setColor(selectedTextColor);
                } else {
                    g.setColor(itemColor);
                }

                if (item.getTitle() != null) {
                    for (int k = 0; k < AppContext.commandLabels.length; k++) {
                        if (item.getTitle().equals(AppContext.commandLabels[k])) {
                            iconWidth    = AppContext.moreImage.getWidth() / 41;
                            menuWidth  = AppContext.moreImage.getHeight();
                            g.setClip(textX, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight + 2, iconWidth, menuWidth);
                            g.drawImage(AppContext.moreImage, textX - AppContext.commandIcons[k] * iconWidth, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight + 2, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.drawString(AppContext.translate(item.getTitle()), iconWidth + textX + 2, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, 20);
                            g.drawString(AppContext.commandHints[k], labelColumnWidth, screenHeight - rowHeight * (menuCount - i) - bottomBarHeight, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * The strip holds ten equal cells for 0 to 9. Each digit is clipped to its slot and the strip
     * is shifted left by digit * digitW. For 42 with 8 px digits at x 100, the 4 shows in 100 to
     * 107 with the strip at 68. The clip is reset to the full display afterwards.
     */
    public static void drawDigitStrip(Graphics g, BitmapImage strip, int value, int x, int y) {
        int digitW = strip.getWidth() / 10;
        int digitH = strip.getHeight();
        int digits = countDigits(value);

        for (int d = 0; d < digits; d++) {
            int digit = digitAt(value, d + 1, digits);
            g.setClip(d * digitW + x, y, digitW, digitH);
            g.drawImage(strip, d * digitW + x - digit * digitW, y, 20);
        }
        g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());
    }

    // "::" followed by a two-digit index embeds a glyph from the sheet in the text
    public static void drawImageText(Graphics g, BitmapImage glyphSheet, int totalGlyphs, String text, int x, int y) {
        if (text == null) return;
        int len = text.length();
        int pos = 0;
        int digitVal = 0;

        try {
            // The loop ends when the last plain segment sets pos to -1, which fails the pos >= 0
            // test.
            while (pos < len && pos >= 0) {
                int dataIdx = text.indexOf("::", pos);
                if (dataIdx < 0) {
                    g.drawSubstring(text, pos, text.length() - pos, x, y, 20);
                    pos = dataIdx;
                    continue;
                }

                g.drawSubstring(text, pos, dataIdx - pos, x, y, 20);
                x = AppContext.font.measureRange(text, pos, dataIdx - pos) + x;
                int afterData = dataIdx + "::".length();
                // pos skips the two index characters when both exist; otherwise it stays just
                // after the marker.
                pos = afterData + "::".length() <= len ? afterData + 2 : afterData;
                if (afterData <= len) {
                    // Each character is turned into a number by subtracting '0' (48), and the two
                    // are combined as tens and units.
                    digitVal = text.charAt(afterData) - 48;
                }
                if (afterData + 1 <= len) {
                    digitVal = digitVal * 10 + (text.charAt(afterData + 1) - 48);
                }
                int glyphW = glyphSheet.getWidth() / totalGlyphs;
                int glyphH = glyphSheet.getHeight();
                // The glyph is indented so it sits within a slot three "::" widths wide. For an 8
                // px "::" and a 16 px glyph, offset is 4: the glyph is drawn at x + 4, and the
                // next text starts at x + 20.
                int offset = (AppContext.font.measureText("::") * 3 - glyphW) / 2;
                g.setClip(x + offset, y, glyphW, glyphH);
                g.drawImage(glyphSheet, x - digitVal * glyphW + offset, y, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                x = x + glyphW + offset;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reloads the bar heights from the images, resets scrolling on a screen change, paints the top
     * bar and the optional counter, then draws the title through drawImageText with a glyph count
     * of 16.
     */
    public static void drawTitleBarWithNumbers(Graphics g, BitmapImage glyphSheet, int numGlyphs, String title, int fontIndex, boolean showNumbers, int rightValue, int leftValue) {
        topBarHeight    = AppContext.topBarImage.getHeight();
        bottomBarHeight = AppContext.bottomBarImage.getHeight();

        if (lastScreen != AppContext.display.getCurrent()) {
            lastScreen  = AppContext.display.getCurrent();
            scrollOffset = 0;
        }

        // Clipped to the top bar so the fill and tiles stay inside it.
        g.setClip(0, 0, screenWidth, topBarHeight);
        g.setColor(bgColor);
        g.fillRect(0, 0, screenWidth, topBarHeight);
        g.setColor(titleBarColor);

        for (int i = 0; i <= screenWidth / AppContext.topBarImage.getWidth(); i++) {
            g.drawImage(AppContext.topBarImage, AppContext.topBarImage.getWidth() * i, 0, 20);
        }

        if (title != null) {
            int titleWidth = AppContext.font.measureText(title);

            int counterX;
            int slashX;
            if (showNumbers) {
                // The counter is laid out right to left: rightValue flush with the right edge,
                // then "/", then leftValue, then the percent sign. counterX ends as the group's left
                // edge.
                counterX = screenWidth - countDigits(rightValue) * (AppContext.digitStrip.getWidth() / 10);
                drawDigitStrip(g, AppContext.digitStrip, rightValue, counterX, (topBarHeight - AppContext.digitStrip.getHeight()) / 2);
                slashX = counterX - glyphStringWidth(AppContext.bitmapFont, "/");
                drawGlyphString(g, AppContext.bitmapFont, 95, "/", slashX, (topBarHeight - AppContext.bitmapFont.getHeight()) / 2);
                // Example: a 240 px screen, 8 px digits and a 10 px slash put rightValue 120 at
                // 216, the slash at 206 and leftValue 5 at 198; mini01Image then goes left of 198.
                counterX = slashX - countDigits(leftValue) * (AppContext.digitStrip.getWidth() / 10);
                drawDigitStrip(g, AppContext.digitStrip, leftValue, counterX, (topBarHeight - AppContext.digitStrip.getHeight()) / 2);
                counterX -= AppContext.mini01Image.getWidth();
                g.drawImage(AppContext.mini01Image, counterX, (topBarHeight - AppContext.mini01Image.getHeight()) / 2, 20);
            } else {
                counterX = screenWidth;
            }

            // Scrolls only when the title is wider than the space left of the counter, 2 px per
            // call, so speed follows the redraw rate. Once past the title width, the offset
            // becomes -screenWidth, so the title re-enters from the right edge.
            if (titleWidth - counterX > 0) {
                if (scrollOffset > AppContext.font.measureText(title)) scrollOffset = -screenWidth;
                scrollOffset += 2;
            }

            // clipRect narrows the top-bar clip so the title never overlaps the counter.
            g.clipRect(0, 0, counterX, topBarHeight);
            // The y value centres one rowHeight line in the bar.
            drawImageText(g, glyphSheet, 16, AppContext.translate(title), textX + -scrollOffset, (topBarHeight - rowHeight) / 2);
        }

        // The full-screen clip is restored for whatever is drawn next.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same layout as drawTitleBarWithNumbers, but it refreshes the screen size instead of the bar
     * heights and draws the title with drawString.
     */
    public static void drawTitleText(Graphics g, String title, int fontIndex, boolean showNumbers, int rightValue, int leftValue) {
        screenWidth  = AppContext.display.getWidth();
        screenHeight = AppContext.display.getHeight();

        if (lastScreen != AppContext.display.getCurrent()) {
            lastScreen  = AppContext.display.getCurrent();
            scrollOffset = 0;
        }

        g.setClip(0, 0, screenWidth, topBarHeight);
        g.setColor(bgColor);
        g.fillRect(0, 0, screenWidth, topBarHeight);
        g.setColor(titleBarColor);

        for (int i = 0; i <= screenWidth / AppContext.topBarImage.getWidth(); i++) {
            g.drawImage(AppContext.topBarImage, AppContext.topBarImage.getWidth() * i, 0, 20);
        }

        if (title != null) {
            int titleWidth = AppContext.font.measureText(title);

            int counterX;
            int slashX;
            if (showNumbers) {
                counterX = screenWidth - countDigits(rightValue) * (AppContext.digitStrip.getWidth() / 10);
                drawDigitStrip(g, AppContext.digitStrip, rightValue, counterX, (topBarHeight - AppContext.digitStrip.getHeight()) / 2);
                // "/" separator
                slashX = counterX - glyphStringWidth(AppContext.bitmapFont, "/");
                drawGlyphString(g, AppContext.bitmapFont, 95, "/", slashX, (topBarHeight - AppContext.bitmapFont.getHeight()) / 2);
                counterX = slashX - countDigits(leftValue) * (AppContext.digitStrip.getWidth() / 10);
                drawDigitStrip(g, AppContext.digitStrip, leftValue, counterX, (topBarHeight - AppContext.digitStrip.getHeight()) / 2);
                counterX -= AppContext.mini01Image.getWidth();
                g.drawImage(AppContext.mini01Image, counterX, (topBarHeight - AppContext.mini01Image.getHeight()) / 2, 20);
            } else {
                counterX = screenWidth;
            }

            if (titleWidth - counterX > 0) {
                if (scrollOffset > AppContext.font.measureText(title)) scrollOffset = -screenWidth;
                scrollOffset += 2;
            }

            g.clipRect(0, 0, counterX, topBarHeight);
            g.drawString(AppContext.translate(title), textX + -scrollOffset, (topBarHeight - rowHeight) / 2, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static short[] wrapText(String text, int maxWidth) {
        return wrapTextWithFont(text, maxWidth, AppContext.font);
    }

    // Returns the end offsets of the wrapped lines; text taller than maxHeight is cut with room for "..."
    public static short[] wrapTextWithFont(String text, int maxWidth, TextMeasurer fontRef) {
        // Starts with two slots, which appendBreak grows two at a time, so slots past the last
        // line stay 0. The line count is textHeight / lineHeight, not the array length.
        short[] result = new short[2];
        cutLine      = -1;
        // Reset to 400 on every call, so any text taller than 400 px is cut.
        maxHeight    = 400;
        font         = fontRef;
        lineHeight   = font.getTextHeight();
        wrapIndent   = font.measureChar(' ') * 3;
        cutLine      = -1;
        ellipsisWidth = font.measureText(" ") + font.measureText("...");

        if (text != null && text.length() != 0 && maxWidth > 0) {
            // The first line loses half an 'A' width; later lines use maxWidth, less wrapIndent
            // when wrapIndented is set.
            int lineLimit = maxWidth - font.measureChar('A') / 2;
            int currentWidth = 0;
            int textLen     = text.length();
            int totalLines  = 0;
            int wordWidth   = 0;
            int wordStart   = 0;

            for (int pos = 0; pos < textLen; pos++) {
                char ch = text.charAt(pos);
                int chW = font.measureChar(ch);

                // A newline ends the line after itself (offset pos + 1), so the '\n' belongs to
                // the line it closes.
                if (ch == '\n') {
                    result    = appendBreak(result, (short) (pos + 1), totalLines);
                    totalLines += 1;
                    currentWidth = 0;
                    wordWidth  = 0;
                } else {
                    // A space becomes a break point only once the line is more than half full.
                    // wordStart then marks it and wordWidth restarts for the next word; earlier
                    // spaces just add width.
                    if (ch == ' ' && currentWidth > lineLimit / 2) {
                        wordWidth  = 0;
                        wordStart  = pos;
                    } else {
                        wordWidth += chW;
                    }

                    currentWidth += chW;

                    // Example: limit 100, width 60 before a 10 px space at offset 10, then 10 px
                    // letters. The fourth letter, at 14, makes 110, so the line ends at 11 and the
                    // next starts at 40. With no break point the cut falls before the current
                    // character, which opens the next line.
                    if (currentWidth > lineLimit) {
                        if (wordStart == 0) {
                            result = appendBreak(result, (short) pos, totalLines);
                            lineLimit  = wrapIndented ? maxWidth - wrapIndent : maxWidth;
                        } else {
                            result = appendBreak(result, (short) (wordStart + 1), totalLines);
                            lineLimit  = wrapIndented ? maxWidth - wrapIndent : maxWidth;
                            chW = pos != wordStart ? wordWidth : 0;
                        }
                        totalLines += 1;
                        currentWidth = chW;
                        wordStart = 0;
                    }
                }
            }

            // The final entry closes the last line. Since text is non-empty here, the height is
            // (breaks + 1) lines; three 16 px lines give 48.
            result = appendBreak(result, (short) textLen, totalLines);
            textHeight = (textLen > 0 ? totalLines + 1 : totalLines) * lineHeight;

            if (maxHeight != -1 && textHeight > maxHeight) {
                cutLine = maxHeight / lineHeight - 1;
                short scanStart = 0;
                if (cutLine > 0) {
                    scanStart = result[cutLine - 1];
                }
                short scanEnd   = result[cutLine];
                int trimTarget = maxWidth - ellipsisWidth;
                currentWidth = font.measureRange(text, scanStart, scanEnd - scanStart);
                cutOffset = 0;
                // The kept line may have ended early at a wrap, so characters are added until the
                // width reaches the target or the text runs out; the next loop then removes
                // characters until it fits.
                while (currentWidth < trimTarget && scanEnd < textLen) {
                    currentWidth += font.measureChar(text.charAt(scanEnd));
                    scanEnd++;
                }
                while (currentWidth > trimTarget) {
                    scanEnd--;
                    currentWidth -= font.measureChar(text.charAt(scanEnd));
                }
                cutOffset        = currentWidth;
                result[cutLine] = scanEnd;
                textHeight       = maxHeight;
            }
        } else {
            // For null or empty text or a non-positive width, the result is one 0 end, the height
            // is 0 and cutLine stays -1.
            result[0] = 0;
            textHeight = 0;
        }

        return result;
    }

    /**
     * wrapTextWithFont passes consecutive indices from 0, so index is never beyond the length. At
     * index == length the array is copied into one two slots longer, so 0, 1 and 2 on a length-2
     * array grow it to 4.
     */
    private static short[] appendBreak(short[] array, short value, int index) {
        short[] target;
        if (index == array.length) {
            target = new short[array.length + 2];
            System.arraycopy(array, 0, target, 0, array.length);
        } else {
            target = array;
        }
        target[index] = value;
        return target;
    }

    /**
     * The sheet holds totalGlyphs equal cells, with cell n showing ASCII character n + 32.
     */
    public static void drawGlyphString(Graphics g, BitmapImage glyphSheet, int totalGlyphs, String text, int x, int y) {
        int glyphW = glyphSheet.getWidth() / totalGlyphs;
        int glyphH = glyphSheet.getHeight();

        // printable is true only when every character is printable ASCII. That selects the
        // glyph-sheet path, where glyph (ch - 32) comes from the sheet.
        boolean printable = true;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch < 32 || ch > 126) {
                printable = false;
                break;
            }
        }

        if (printable) {
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch < 32 || ch > 126) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0x999999);
                    g.setFont(AppContext.messageFont);
                    g.drawString(text, screenWidth - AppContext.messageFont.measureText(text) - AppContext.scrollButtonImage.getWidth(), y, 20);
                    break;
                }
                // Each character gets its own cell-wide clip at x + i * glyphW, with the sheet
                // shifted left by (ch - 32) cells. '/' (47) selects cell 15.
                g.setClip(i * glyphW + x, y, glyphW, glyphH);
                g.drawImage(glyphSheet, (i * glyphW) - ((ch - 32) * glyphW) + x, y, 20);
                count++;
            }
        } else {
            // Any other character sends the whole text to messageFont in grey, right-aligned just
            // left of scrollButtonImage's width.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x999999);
            g.setFont(AppContext.messageFont);
            g.drawString(text, screenWidth - AppContext.messageFont.measureText(text) - AppContext.scrollButtonImage.getWidth(), y, 20);
        }
        // The clip is restored so later drawing is not limited to the last glyph cell.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static int pendingCommandIndex = 0;
    public static boolean commandPending = false;
}
