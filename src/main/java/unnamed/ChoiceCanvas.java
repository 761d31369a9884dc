/*
 * Shows a scrollable table of MenuItem2 rows under a header row, with a sideways-scrolled last
 * column, two soft-key command menus, a rotating ad banner and a hint bar, and turns keys and taps
 * into MenuEntry actions sent to listener. Taps are hit-tested in onPointerUp, which records
 * selectedIndex or commandIndex and clears listening; the next draw then feeds a fire key through
 * onKey into processKey. Drags in onPointerMove build up moveSpeed and moveRemaining, which draw
 * spends frame by frame on scrollOffset. drawItems sets contentHeight and the hint text, which
 * drawScrollbar and drawHint read later in the same frame. Several fields, including
 * selectedIndex, scrollOffset and the fling state, are static and so shared by every instance.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

/**
 * Holds both layout and input state; draw has to run regularly, because besides painting it
 * completes pending taps and advances flings.
 */
public class ChoiceCanvas extends Screen {

    /**
     * Compared with displayMode in onPointerUp to pick the multi-line row layout; with its start
     * value of 0 that branch matches none of the three MODE_ constants.
     */
    public static int mode = 0;
    public static int MODE_LIST = 1;
    public static int MODE_GRID = 2;
    public static int MODE_ROWS = 3;
    /**
     * Static, so every instance shares one selection; processKey wraps it within 0 to items.size()
     * - 1 and taps set it to the hit row.
     */
    public static int selectedIndex = 0;

    /**
     * Number of frames side by side in AppContext.selectMenuImage2; a grid cell's hit width is
     * that image's width divided by this.
     */
    public static int selectFrames = AppConfig.DefaultSelectFrames;

    public static int colorText = AppConfig.ColorDarkGrayD;
    public static int colorHighlight = AppConfig.ColorWhiteH;
    public static int colorDisabled = AppConfig.ColorGreenB;
    public static int colorShade = AppConfig.ColorDarkGrayE;
    public static int colorAccent = AppConfig.ColorWhiteI;
    public static int colorBorder = AppConfig.ColorDarkGrayF;
    public static int colorPanel = AppConfig.ColorWhiteJ;
    public static int colorHeader = AppConfig.ColorWhiteK;
    public static int colorFrame = AppConfig.ColorBlackE;
    public static int colorMarker = AppConfig.ColorBlueGrayD;
    public static int colorMuted = AppConfig.ColorBlackF;

    /**
     * Fill colours for the drawing methods: paintAdsBar and paintAdsText for the banner,
     * paintTopBar and paintListBody for the header row, paintBackground behind the list,
     * paintSelected for the highlighted row, and paintRowA and paintRowB for alternating
     * unselected rows.
     */
    public static int paintAdsBar = AppConfig.ColorDarkGrayH;
    public static int paintTitle = AppConfig.ColorDarkGrayG;
    public static int paintHint = AppConfig.ColorBlueGrayE;
    public static int paintScroll = AppConfig.ColorBlackG;
    public static int paintAdsText = AppConfig.ColorWhiteR;
    public static int paintDivider = AppConfig.ColorBlackH;
    public static int paintTopBar = AppConfig.ColorDarkGrayD;
    public static int paintListBody = AppConfig.ColorWhiteH;
    public static int paintBackground = AppConfig.ColorDarkGrayH;
    public static int paintSeparator = AppConfig.ColorWhiteR;
    public static int paintSelected = AppConfig.ColorBlueGrayF;
    public static int paintSelectedEnd = AppConfig.ColorBlackI;
    public static int paintRowA = AppConfig.ColorRowEven;
    public static int paintRowB = AppConfig.ColorRowOdd;

    /**
     * Passed to each HudRenderer text and title call as its image argument.
     */
    static BitmapImage titleImage = null;

    /**
     * Pixels the content is shifted up; the key handlers and the fling code in draw keep it
     * between 0 and contentHeight - viewHeight, and every row's y in drawing and hit tests
     * subtracts it.
     */
    public static int scrollOffset = 0;

    /**
     * Vertical offset handed to the title bar; processKey resets it to 0 on each key.
     */
    public static int hintY = 0;

    /**
     * Time of the last tickCommand sent by draw; with animating it paces those ticks to
     * AppContext.animationInterval.
     */
    public static long lastAnimTime = 0;

    public static boolean animating = true;
    /**
     * Time of the previous pointer event; onPointerMove uses the time since it to scale drag
     * distance into speed.
     */
    public static long lastMoveTime = 0;

    /**
     * Where the current touch started; onPointerUp measures the drag against this point.
     */
    public static int lastPressX = 0;
    public static int lastPressY = 0;

    /**
     * Fling state shared by onPointerMove and draw: moveSpeed carries the direction, positive for
     * a downward drag, and moveRemaining the pixels still to scroll.
     */
    public static int moveSpeed = 0;
    public static int moveRemaining = 0;

    /**
     * Largest movement, in pixels on each axis, for which a release still counts as a tap.
     */
    public static int dragSlop = 5;
    public static int maxMoveSpeed = 100;

    /**
     * Shown in the hint bar when the selected row builds an empty hint.
     */
    public String defaultHint = "";

    /**
     * Cleared by processKey on each key; drawItems refills it from the selected row only while it
     * is empty, so it is rebuilt once after each key.
     */
    public String hintText = "";

    public StringBuffer hintBuffer = null;

    /**
     * Left edge of the list, menus and hit areas; x positions throughout are offset by it.
     */
    int originX = 0;
    int baseY = 0;
    /**
     * Display size at construction; draw replaces both with HudRenderer's values each frame.
     */
    int screenWidth = AppContext.display.getWidth();
    int screenHeight = AppContext.display.getHeight();

    /**
     * Base width of the left menu's hit area; onPointerUp adds the width of a command hint string
     * to it.
     */
    int menuWidth = 80;
    /**
     * Number of table columns drawn; the last of them is shifted by scrollColumn.
     */
    int visibleColumns = 0;
    /**
     * Number of label and value pairs put into the hint; when it exceeds visibleColumns the header
     * shows arrows around the last column.
     */
    int detailCount = 0;

    /**
     * Shift of the last visible column into the labels; processKey keeps it between 0 and
     * header.labels.length - visibleColumns, wrapping at both ends.
     */
    int scrollColumn = 0;
    /**
     * Cap on the extra lines a row may take in the multi-line layout.
     */
    int maxRows = 3;

    /**
     * Pixels added after each column width when placing the next column.
     */
    int columnGap = 3;
    /**
     * Selects the hit test onPointerUp runs; keys are processed and the table drawn only in
     * MODE_LIST.
     */
    int displayMode = MODE_LIST;
    /**
     * At least 18 pixels even with a smaller font; draw later overwrites it with
     * HudRenderer.rowHeight.
     */
    int rowHeight = (AppContext.font.getTextHeight() > 18 ? AppContext.font.getTextHeight() : 18);

    /**
     * Heights of the top and bottom bars; draw takes both from HudRenderer each frame.
     */
    int topHeight = rowHeight;
    int bottomHeight = rowHeight;

    /**
     * processKey opens either menu only while the other is closed, and the soft key that would
     * open one closes both when the other is open.
     */
    boolean leftMenuOpen = false;
    boolean rightMenuOpen = false;

    /**
     * Passed to the title bar with pageCount and pageNumber to show paging.
     */
    boolean showPageNumbers = false;

    public MessageItem inputField = new MessageItem("Input", "", 200, 32);

    /**
     * Highlighted entry in whichever command menu is open; reset to 0 when a menu opens.
     */
    int commandIndex = 0;
    /**
     * Height between the two bars; drawScrollbar and onPointerMove recompute it when the bars
     * change and rebuild the scroll button image then.
     */
    private int viewHeight = 0;
    /**
     * Total scrollable height, set by drawItems; 0 until the first list draw.
     */
    private int contentHeight = 0;

    private int spacing = 8;

    /**
     * Time of the last key passed to onKey.
     */
    long pressTime = 0;

    /**
     * MenuItem2 rows; item 0 also supplies the header labels, so the list, column and header code
     * need at least one item.
     */
    Vector items = new Vector();

    /**
     * Banner MenuItem2 entries cycled by drawAds; adIndex must stay below adItems.size(), and
     * adShownTime is the time of the last rotation.
     */
    public Vector adItems = new Vector();
    public int adIndex = 0;
    public long adShownTime = 0;

    int softkeyY = 0;
    int pageNumber = 0;
    int pageCount = 0;

    /**
     * Pixel widths of up to ten columns; the header's last column reads entry scrollColumn + col,
     * row cells read entry col.
     */
    public int[] columnWidths = {10,10,10,10,10,10,10,10,10,10};

    /**
     * One and a half row heights, computed once from the start value of rowHeight: 18 gives 18 + 9
     * = 27. It is not recomputed when draw changes rowHeight.
     */
    public int itemHeight = 2*rowHeight/2 + 1* rowHeight/2;
    int lastHitIndex = -1;

    /**
     * pressX and pressY follow the finger during a move; lastX and lastY hold the previous move
     * point for deltaY, with 0 meaning none yet.
     */
    public int pressX=0;
    public int pressY=0;
    public int lastX=0;
    public int lastY=0;
    public int unusedX=0;
    public int moveStep=0;
    public long dragStartTime=0;
    public boolean pointerDown=false;
    public boolean dragEnabled = true;
    /**
     * True while taps are accepted; a hit in onPointerUp clears it, and draw fires the selection
     * and sets it back.
     */
    public boolean listening=true;
    public long releaseTime=0;
    public int pressCount=0;
    public long pressDuration = 0;
    public int lastKeyCode=0;
    public int lastKeyAction=0;

    /**
     * Reads the static selection, so every instance returns the same value.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Field initialisers read AppContext.display and AppContext.font, so both must be set before
     * construction.
     */
    public ChoiceCanvas() {
        super();
    }

    /**
     * Repeats are handled like fresh presses, so a held direction key keeps moving the selection.
     */
    @Override
    public void onKeyRepeat(int key, int action) {
        onKey(key, action);
    }

    /**
     * processKey matches soft keys and digits on key and directions on action, which is why
     * onPointerUp and draw pass a code in each argument.
     */
    @Override
    public void onKey(int key, int action) {
        pointerDown = true;
        lastKeyCode = key;
        lastKeyAction = action;
        pressTime = System.currentTimeMillis();
        pressDuration = 0;
        if (displayMode == MODE_LIST)
            processKey(key, action);
    }

    /**
     * Any new contact stops a running fling. pressX/pressY and lastPressX/lastPressY all take this
     * point; onPointerMove then moves pressX/pressY, and onPointerUp compares the two pairs against
     * dragSlop.
     */
    @Override
    public void onPointerDown(int x, int y) {
        lastMoveTime = System.currentTimeMillis();
        moveSpeed = 0;
        moveRemaining = 0;
        lastPressX = x;
        lastPressY = y;
        // Setting lastY here lets the first onPointerMove measure deltaY from the touch point.
        lastX = x;
        lastY = y;
        pressX = x;
        pressY = y;
    }

    /**
     * Resolves a tap into a command or row index and leaves firing to draw; a release after a
     * longer drag, or any release while listening is false, changes nothing.
     */
    @Override
    public void onPointerUp(int x, int y) {
        // only a tap that stayed near its press point counts as a selection
        if (listening && Math.abs(pressX - lastPressX) <= dragSlop &&
                Math.abs(pressY - lastPressY) <= dragSlop) {
            lastX = 0;
            lastY = 0;
            unusedX = 0;
            moveStep = 0;
            dragStartTime = 0;
            dragEnabled = true;
            // The release point now becomes the reference until the next press resets both pairs.
            pressX = x;
            pressY = y;
            // Left-menu commands are stacked above the bottom bar, entry j sitting count - j rows
            // up. Example: screenHeight 480, bottomHeight 30, rowHeight 20 and three commands put
            // entry 0 at y 390 to 410 and entry 2 at 430 to 450.
            if (leftMenuOpen) {
                int count = topItems.size();
                for (int j = 0; j < count; j++) {
                    MenuEntry com = (MenuEntry) topItems.get(j);
                    if (x >= this.originX &&
                            x <= this.originX + this.menuWidth + AppContext.font.measureText(AppContext.commandHints[1]) &&
                            y >= screenHeight - rowHeight * (count - j) - bottomHeight &&
                            y <= rowHeight + screenHeight - rowHeight * (count - j) - bottomHeight) {
                        // The fire branch of processKey reads this index while leftMenuOpen is
                        // still true and fires the top command at it.
                        commandIndex = j;
                        listening = false;
                        AppContext.log("Command " + com.getTitle());
                        return;
                    }
                }
            }
            // soft key areas at the bottom corners of the screen
            if (y > screenHeight - bottomHeight && x < 150) {
                this.onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
            } else if (y > screenHeight - bottomHeight && x > AppContext.display.getWidth() - 150) {
                this.onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
            } else if (!leftMenuOpen) {
                if (displayMode == MODE_GRID) {
                    // There are six cells plus the extras, three to a row; rowCount is the number
                    // of rows rounded up. For example, 7 cells make 3 rows.
                    int len = AppContext.gridMaxIndex + 6;
                    int rowY = topHeight + 10;
                    int perRow = 3;
                    int rowCount = len / perRow;
                    if (rowCount * perRow < len) rowCount++;
                    int column = 0;
                    for (int i = 0; i < len; i++) {
                        MenuItem2 mi = (MenuItem2) items.get(0);
                        int imgWidth = mi.image.getWidth() / len;
                        mi.image.getHeight();
                        // The width left after three cells and the scrollbar is split into four
                        // gaps, cell c starting (c + 1) quarters in; with 80 spare pixels cells
                        // start at 20, imgWidth + 40 and 2 * imgWidth + 60.
                        int cellX = this.originX + column * imgWidth +
                                (screenWidth - AppContext.scrollButtonImage.getWidth() - 3 - imgWidth * perRow) *
                                        (column + 1) / 4;
                        int yTop = rowY - scrollOffset;
                        // Hit width is one frame of the selection sprite strip, height the full
                        // strip.
                        int w = (AppContext.selectMenuImage2.getWidth() / ChoiceCanvas.selectFrames);
                        int h = (AppContext.selectMenuImage2.getHeight());
                        int endX = cellX + w;
                        // keep clear of the scrollbar on the right side
                        if (endX > screenWidth - 25) { endX = screenWidth - 25; }
                        // There is no break, so when hit areas overlap the last matching cell sets
                        // selectedIndex.
                        if (x >= cellX && x <= endX && y >= yTop && y <= yTop + h) {
                            selectedIndex = i;
                            listening = false;
                            AppContext.log("Choice " + i);
                        }
                        column++;
                        if (column > perRow - 1) {
                            column = 0;
                            // When the whole grid fits with a 10 pixel margin, the leftover height
                            // is shared between rows. Example: image height 100, three rows, bars
                            // of 40 each and screenHeight 480 use 390, leaving 90, so each row
                            // advances 130.
                            if (screenHeight > AppContext.selectMenuImage2.getHeight() * rowCount + AppContext.topBarImage.getHeight() + AppContext.bottomBarImage.getHeight() + 10) {
                                int spaceUsed = AppContext.selectMenuImage2.getHeight() * rowCount + AppContext.topBarImage.getHeight() + AppContext.bottomBarImage.getHeight() + 10;
                                int remainingScreenSpace = (screenHeight - spaceUsed);
                                rowY += AppContext.selectMenuImage2.getHeight() + remainingScreenSpace / rowCount;
                            } else {
                                rowY = rowY + AppContext.selectMenuImage2.getHeight();
                            }
                        }
                    }
                }
                if (displayMode == MODE_LIST) {
                    int j = items.size();
                    // Rows begin one itemHeight below the top bar, under the header drawn by
                    // drawItems. Example: topHeight 30, itemHeight 27 and scrollOffset 0 put row 2
                    // at y 111 to 138.
                    int yy = topHeight + itemHeight;
                    for (int i = 0; i < j; i++) {
                        int xx = this.originX;
                        int rowY = itemHeight * i + yy - scrollOffset;
                        int w = screenWidth - 25;
                        int h = itemHeight;
                        // Edges are inclusive, so a y on a shared border matches two rows and the
                        // later one is kept.
                        if (x >= xx && x <= xx + w && y >= rowY && y <= rowY + h) {
                            selectedIndex = i;
                            listening = false;
                            AppContext.log("Choice " + i);
                        }
                    }
                }

                if (displayMode == MODE_ROWS) {
                    int j = items.size();
                    // This layout has no header row, so rows start right under the top bar and are
                    // rowHeight tall.
                    int yy = topHeight;
                    for (int i = 0; i < j; i++) {
                        int xx = this.originX;
                        int rowY = rowHeight * i + yy - scrollOffset;
                        int w = screenWidth - 25;
                        int h = rowHeight;
                        if (x >= xx && x <= xx + w && y >= rowY && y <= rowY + h) {
                            selectedIndex = i;
                            listening = false;
                            AppContext.log("Choice " + i);
                        }
                    }
                }

                // Each item takes one line plus its active count capped at maxRows: a count of 5
                // with maxRows 3 gives a four-line row.
                if (displayMode == mode) {
                    int rowY = topHeight;
                    int j = items.size();
                    for (int i = 0; i < j; i++) {
                        MenuItem2 mi = (MenuItem2) items.get(i);
                        mi.getFlags();
                        int lines = mi.countActive();
                        if (lines > maxRows) {
                            lines = maxRows;
                        }
                        lines++;
                        int cellX = this.originX;
                        int yTop = rowY - this.scrollOffset;
                        int w = screenWidth - 25;
                        int h = rowHeight * lines;
                        if (x >= cellX && x <= cellX + w && y >= yTop && y <= yTop + h) {
                            selectedIndex = i;
                            listening = false;
                            AppContext.log("Choice multi" + i);
                        }
                        rowY = lines * rowHeight + rowY;
                        // Once the next row would start below the screen no later row is visible,
                        // so scanning ends.
                        if (rowY - this.scrollOffset > this.screenHeight) return;
                    }
                }
            } else {
                leftMenuOpen = false;
            }
        }
    }

    /**
     * Builds the fling from drag motion only; scrollOffset is moved later by draw.
     */
    @Override
    public void onPointerMove(int x, int y) {
        pressX = x;
        pressY = y;

        int oldScrollOffset = scrollOffset;

        if (scrollOffset > contentHeight - viewHeight) {
        }

        // Keeps viewHeight and the scroll button image in step with the bar heights, as
        // drawScrollbar does.
        if (viewHeight != screenHeight - topHeight - bottomHeight) {
            viewHeight = screenHeight - topHeight - bottomHeight;
            AppContext.scrollButtonImage = HudRenderer.createScrollButton(viewHeight, contentHeight);
        }

        int barHeight = screenHeight - AppContext.scrollButtonImage.getHeight() - topHeight - bottomHeight;

        if (x >= screenWidth - screenWidth && y >= topHeight && y <= screenHeight - bottomHeight) {
            int deltaY = 0;
            // A lastY of 0 means no previous point, and deltaY stays 0.
            if (lastY > 0) {
                deltaY = y - lastY;
            }
            // time is at least 1 ms, so the division below is never by zero.
            long time = 1;
            if (System.currentTimeMillis() - lastMoveTime > 0) {
                time = System.currentTimeMillis() - lastMoveTime;
            }
            // Slower moves give a smaller divisor. Time 20 ms gives factor 5, so a move of 30 px
            // adds 6 to moveSpeed. Any time of 100 ms or more gives factor 1, so the full move is
            // added.
            long factor = 100 / time > 1 ? 100 / time : 1;
            // a change of direction cancels the running fling
            if ((deltaY > 0 && moveSpeed < 0) || (deltaY < 0 && moveSpeed > 0)) {
                moveRemaining = 0;
                moveSpeed = 0;
            }
            // Integer division truncates, so at factor 5 a move of 4 px adds nothing; a downward
            // drag raises moveSpeed, which draw turns into a smaller scrollOffset.
            moveSpeed = (deltaY / (int) factor) + moveSpeed;
            // Each move adds twice the current speed to the distance, capped at contentHeight;
            // with moveSpeed 6 that is 12 more pixels.
            moveRemaining = (Math.abs(moveSpeed * 2) + moveRemaining);
            if (moveRemaining > contentHeight) {
                moveRemaining = contentHeight;
            }
            lastMoveTime = System.currentTimeMillis();
            System.out.println("moveTotalDistance " + moveRemaining + " moveSpeed " + moveSpeed);
        }

        lastY = y;
        lastX = x;
    }

    /**
     * Maps one key to a menu or list action; any key not matched below closes both menus and is
     * sent to listener as a NUM entry.
     */
    public void processKey(int key, int action) {
        // Clearing the hint makes drawItems rebuild it for the selection this key leaves.
        hintY = 0;
        hintText = "";

        if (AppContext.isLeftSoftKey(key)) {
            AppContext.log("softkey 1");

            // With several top commands the left menu opens at its first entry, otherwise the
            // first command fires at once; with the right menu open this key closes both.
            if (!rightMenuOpen) {
                AppContext.log("show right command false");
                if (topItems.size() > 1) {
                    leftMenuOpen = true;
                    commandIndex = 0;
                } else {
                    MenuEntry com = (MenuEntry) topItems.get(0);
                    AppContext.log(com.getTitle());
                    listener.handleAction(com, null);
                }
            } else {
                rightMenuOpen = false;
                leftMenuOpen = false;
            }
        } else if (AppContext.isRightSoftKey(key)) {
            if (!leftMenuOpen) {
                if (bottomItems.size() > 1) {
                    rightMenuOpen = true;
                    commandIndex = 0;
                } else {
                    MenuEntry com = (MenuEntry) bottomItems.get(0);
                    AppContext.log(com.getTitle());
                    listener.handleAction(com, null);
                }
            } else {
                rightMenuOpen = false;
                leftMenuOpen = false;
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_2) {
            // up
            if (!leftMenuOpen && !rightMenuOpen) {
                // Stepping above the first row wraps to the last one and scrolls to the end of the
                // content.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = items.size() - 1;
                    scrollOffset = contentHeight - viewHeight;
                }
                // selectedTop is the offset of the selected row, selectedIndex * itemHeight. The view
                // scrolls up one row while more than a third of a screen of content lies below
                // that offset.
                int selectedTop = 0;
                for (int i = 0; i < selectedIndex; i++) {
                    MenuItem2 mi = (MenuItem2) items.get(i);
                    selectedTop += itemHeight;
                }
                // Example: itemHeight 27, contentHeight 270, screenHeight 480 and selectedIndex 3
                // give selectedTop 81, and 270 - 81 = 189 exceeds 160, so the view scrolls up 27,
                // never below 0.
                if (contentHeight - selectedTop > screenHeight / 3) {
                    MenuItem2 mi = (MenuItem2) items.get(selectedIndex);
                    scrollOffset -= itemHeight;
                    if (scrollOffset < 0) scrollOffset = 0;
                }
            }
            if (leftMenuOpen) {
                commandIndex--;
                // The wrap and then the floor at 0 keep commandIndex at 0 for an empty top list.
                if (commandIndex < 0) {
                    commandIndex = topItems.size() - 1;
                }
                if (commandIndex < 0) {
                    commandIndex = 0;
                }
            }
            if (rightMenuOpen) {
                // Adding size - 1 before the modulo steps back without going negative: with four
                // entries, 0 becomes 3.
                commandIndex = (commandIndex + bottomItems.size() - 1) % bottomItems.size();
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_8) {
            // down
            if (!leftMenuOpen && !rightMenuOpen) {
                selectedIndex++;
                // Stepping past the last row wraps to the first and returns to the top.
                if (selectedIndex >= items.size()) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                int selectedTop = 0;
                for (int i = 0; i < selectedIndex; i++) {
                    MenuItem2 mi = (MenuItem2) items.get(i);
                    selectedTop += itemHeight;
                }
                // Example: itemHeight 27, screenHeight 480 and selectedIndex 6 give 162 > 160, so
                // with contentHeight 540 and viewHeight 400 the offset goes from 0 to 27; the
                // clamp keeps the last row on the bottom edge.
                if (selectedTop > screenHeight / 3 && contentHeight - scrollOffset > viewHeight) {
                    MenuItem2 mi = (MenuItem2) items.get(selectedIndex);
                    scrollOffset += itemHeight;
                    if (contentHeight - scrollOffset <= viewHeight) {
                        scrollOffset = contentHeight - viewHeight;
                    }
                }
            }
            if (leftMenuOpen) {
                commandIndex++;
                if (commandIndex >= topItems.size()) {
                    commandIndex = 0;
                }
            }
            if (rightMenuOpen) {
                // Steps forward, wrapping to 0 after the last entry.
                commandIndex = (commandIndex + 1) % bottomItems.size();
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_4) {
            // previous column
            if (!leftMenuOpen && !rightMenuOpen) {
                leftMenuOpen = false;
            }
            // Sideways moves close the right menu but leave leftMenuOpen as it was.
            rightMenuOpen = false;
            scrollColumn--;
            MenuItem2 header = (MenuItem2) items.get(0);
            // Wrapping below 0 jumps to the last full window: 8 labels with 3 visible columns give
            // scrollColumn 5.
            if (scrollColumn < 0) {
                scrollColumn = header.labels.length - visibleColumns;
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_RIGHT || key == KeyEvent.KEYCODE_6) {
            // next column
            if (!leftMenuOpen && !rightMenuOpen) {
                leftMenuOpen = false;
            }
            rightMenuOpen = false;
            scrollColumn++;
            MenuItem2 header = (MenuItem2) items.get(0);
            // Past the last full window it wraps to 0: with 8 labels and 3 columns, going from 5
            // to 6 gives 3 + 6 = 9 > 8.
            if (visibleColumns + scrollColumn > header.labels.length) {
                scrollColumn = 0;
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_5) {
            // fire
            if (leftMenuOpen) {
                MenuEntry com = (MenuEntry) topItems.get(commandIndex);
                listener.handleAction(com, null);
                leftMenuOpen = false;
            } else if (rightMenuOpen) {
                MenuEntry com = (MenuEntry) bottomItems.get(commandIndex);
                listener.handleAction(com, null);
                rightMenuOpen = false;
            } else {
                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
            }
        } else {
            // The key code travels only in the entry title.
            leftMenuOpen = false;
            rightMenuOpen = false;
            listener.handleAction(new MenuEntry("NUM" + key, 3, 1), null);
        }
    }

    /**
     * Paints the list, ad banner, scrollbar, menus and hint in that order, so later layers cover
     * earlier ones, then completes a pending tap, sends a timed tick and advances any fling.
     */
    @Override
    public void draw(Graphics graphics) {
        // Hit tests between frames use the sizes taken here on the last draw.
        screenWidth = HudRenderer.screenWidth;
        screenHeight = HudRenderer.screenHeight;
        topHeight = HudRenderer.topBarHeight;
        bottomHeight = HudRenderer.bottomBarHeight;
        rowHeight = HudRenderer.rowHeight;
        try {
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setFont(AppContext.font);

            // drawItems sets contentHeight and hintText, which the scrollbar and hint drawn later
            // in this frame read.
            if (displayMode == MODE_LIST) {
                drawItems(graphics);
            }

            graphics.setFont(AppContext.font);

            drawAds(graphics);

            // The scrollbar is left out while the slide-from-left transition runs.
            if (TransitionHandler.phase != TransitionHandler.modeSlideFromLeft) {
                drawScrollbar(graphics);
            }

            drawCommands(graphics);

            drawHint(graphics);

            if (AppContext.debugLevel == 1) {
                HudRenderer.drawDebugInfo(graphics);
            }
            // A tap in onPointerUp only records the hit and clears listening; the selection is fired
            // here on the next frame as key 12 with action 23, which is the fire branch of
            // processKey. Listening is then re-armed so the following tap is accepted.
            if (!listening) {
                this.onKey(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DPAD_CENTER);
                listening = true;
            }

            // animating with lastAnimTime limits ticks to one per animationInterval milliseconds.
            if (animating &&
                    System.currentTimeMillis() - lastAnimTime > AppContext.animationInterval) {
                lastAnimTime = System.currentTimeMillis();
                listener.handleAction(AppContext.tickCommand, null);
            }
            // kinetic scrolling: consume the remaining distance step by step
            if (moveRemaining > 0) {
                // Frames come faster while a fling runs; 100 is restored when it ends or hits an
                // edge.
                FrameLoop.frameDelay = 50;
                // Step size shrinks as the distance runs out. Example with viewHeight 400:
                // remaining 300 moves 26 px a frame, remaining 80 moves 20, and 50 or less moves
                // 10.
                if (moveRemaining > viewHeight / 4) {
                    moveStep = viewHeight / 15;
                } else if (moveRemaining > 50) {
                    moveStep = viewHeight / 20;
                } else {
                    moveStep = 10;
                }

                moveRemaining = moveRemaining - moveStep;
                // A positive speed, from a downward drag, moves the content toward its start.
                if (moveSpeed > 0) {
                    scrollOffset = scrollOffset - moveStep;
                } else {
                    scrollOffset = scrollOffset + moveStep;
                }

                if (moveRemaining <= 0) {
                    FrameLoop.frameDelay = 100;
                }

                // The bottom clamp runs first and the top clamp second, so content shorter than
                // the view ends at offset 0.
                if (contentHeight - scrollOffset <= viewHeight) {
                    scrollOffset = contentHeight - viewHeight;
                    FrameLoop.frameDelay = 100;
                    moveRemaining = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    FrameLoop.frameDelay = 100;
                    moveRemaining = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the current banner just above the bottom bar and rotates banners; with no ads it
     * draws nothing.
     */
    public void drawAds(Graphics graphics) {
        int bottom = screenHeight - bottomHeight;

        int lineOffsetY = AppContext.font.getTextHeight() + 2;
        int j = adItems.size();
        if (j > 0) {
            MenuItem2 ad = (MenuItem2) adItems.get(adIndex);
            BitmapImage banner = ad.getImage();

            graphics.setColor(paintAdsBar);
            graphics.fillRect(0, bottom - banner.getHeight(), screenWidth, banner.getHeight());
            graphics.setColor(paintAdsText);

            BitmapImage img = ad.getImage();
            // Images 40 px wide or narrower are replaced by an Ads label, centred on the width of
            // the untranslated word.
            if (img.getWidth() > 40) {
                graphics.drawImage(img, (screenWidth - img.getWidth()) / 2, bottom - img.getHeight(), 20);
            } else {
                graphics.drawString(AppContext.translate("Ads"), (screenWidth - AppContext.font.measureText("Ads")) / 2, bottom - img.getHeight(), 20);
            }
            // rotate to the next ad every three seconds
            if (System.currentTimeMillis() - adShownTime > 3000 && img.getWidth() > 40) {
                // adIndex wraps to 0 after the last banner; narrow images never rotate.
                adIndex++;
                adIndex = adIndex >= j ? 0 : adIndex;
                adShownTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Draws the title bar with the translated hint at hintY, and page numbers when showPageNumbers
     * is set.
     */
    public void drawHint(Graphics graphics) {
        HudRenderer.drawTitleBarWithNumbers(graphics, titleImage,
                16,
                AppContext.translate(hintText),
                hintY,
                showPageNumbers,
                pageCount,
                pageNumber);
    }

    /**
     * Hands both command lists, both open flags and commandIndex to HudRenderer for drawing.
     */
    public void drawCommands(Graphics graphics) {
        HudRenderer.drawOptionMenu(graphics, topItems, bottomItems,
                pageCount, commandIndex, rightMenuOpen,
                leftMenuOpen, scrollOffset);
    }

    /**
     * Draws the scroll position from contentHeight, viewHeight and scrollOffset; the button image
     * is rebuilt only when viewHeight changes, not when contentHeight does.
     */
    public void drawScrollbar(Graphics graphics) {
        if (viewHeight != screenHeight - topHeight - bottomHeight) {
            viewHeight = screenHeight - topHeight - bottomHeight;
            AppContext.scrollButtonImage = HudRenderer.createScrollButton(viewHeight, contentHeight);
        }
        HudRenderer.drawProgressBar(graphics, contentHeight, viewHeight, scrollOffset);
    }

    /**
     * Paints the header and visible rows, sets contentHeight and fills hintText from the selected
     * row; 9 items at itemHeight 27 give a contentHeight of 270.
     */
    public void drawItems(Graphics graphics) {
        int count = items.size();
        // the header row and one row an item, as they are drawn below
        contentHeight = itemHeight * (count + 1);
        int top = topHeight;
        // Clipping below the top bar keeps the background fill off it.
        graphics.setClip(0, topHeight, screenWidth, screenHeight);
        graphics.setColor(paintBackground);
        graphics.fillRect(0, topHeight, screenWidth, screenHeight);
        graphics.setColor(paintSeparator);
        if (AppContext.bgImage != null) {
            graphics.drawImage(AppContext.bgImage, 0, topHeight, 20);
        }

        // header row with the column labels of the first item
        MenuItem2 header = (MenuItem2) items.get(0);
        graphics.setColor(paintTopBar);
        graphics.fillRect(0, topHeight, screenWidth, itemHeight);
        graphics.setColor(paintListBody);
        int xOffset = 0;
        for (int col = 0; col < visibleColumns; col++) {
            // Only the last visible column is shifted by scrollColumn; earlier ones always show
            // labels from 0 onward.
            if (col == visibleColumns - 1) {
                String label = header.labels[scrollColumn + col];
                // Columns after the second move right by a fifth of their spare width; the first
                // two start at their left edge.
                int shift = (columnWidths[scrollColumn + col] - AppContext.font.measureText(header.labels[scrollColumn + col])) / 5;
                if (detailCount - visibleColumns > 0) {
                    // the last column can be scrolled sideways
                    HudRenderer.drawImageText(graphics, titleImage, 16, "<", shift + originX + xOffset, top);
                    HudRenderer.drawImageText(graphics, titleImage, 16, label,
                            shift + originX + xOffset + AppContext.font.measureText("<"), top);
                    HudRenderer.drawImageText(graphics, titleImage, 16, ">",
                            shift + originX + xOffset + AppContext.font.measureText("<") + AppContext.font.measureText(label), top);
                } else {
                    HudRenderer.drawImageText(graphics, titleImage, 16, label, shift + originX + xOffset, top);
                }
            } else if (col > 1) {
                HudRenderer.drawImageText(graphics, titleImage, 16, header.labels[col],
                        (columnWidths[col] - AppContext.font.measureText(header.labels[col])) / 5 + originX + xOffset, top);
            } else {
                HudRenderer.drawImageText(graphics, titleImage, 16, header.labels[col], originX + xOffset, top);
            }
            // Each column starts after the previous width plus columnGap: widths of 10 and a gap
            // of 3 place columns at 0, 13 and 26.
            xOffset = columnWidths[col] + xOffset + columnGap;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        int listTop = top + itemHeight;
        int stripe = 1;
        for (int row = 0; row < count; row++) {
            int rowY = itemHeight * row + listTop - scrollOffset;
            // Rows whose top is at or above y 0 are skipped; the first row whose top is below the
            // bottom bar ends the method.
            if (rowY > 0) {
                if (rowY > screenHeight - bottomHeight) {
                    return;
                }
                // Clipping at listTop keeps partly scrolled rows from covering the header.
                graphics.setClip(originX, listTop, screenWidth, screenHeight);
                if (selectedIndex == row) {
                    graphics.setColor(paintSelected);
                    graphics.fillRect(originX, rowY, screenWidth, itemHeight);
                    graphics.setColor(paintSelectedEnd);
                    MenuItem2 mi = (MenuItem2) items.get(row);
                    if (mi.image != null) {
                        mi.image.getWidth();
                    }
                    // build the hint from the selected item's labels and values
                    if (hintText.equals("")) {
                        hintBuffer = new StringBuffer();
                        for (int detail = 0; detail < detailCount; detail++) {
                            hintBuffer.append(mi.labels[detail]);
                            hintBuffer.append(" ");
                            hintBuffer.append(mi.options[detail]);
                            hintBuffer.append(" ");
                        }
                        hintText = hintBuffer.toString();
                        hintText = hintText.length() > 0 ? hintText : defaultHint;
                    }
                    if (mi.options != null) {
                        graphics.setFont(AppContext.font);
                        int cellX = 0;
                        for (int col = 0; col < visibleColumns; col++) {
                            // A cell is drawn only when its text line, a quarter row below the row
                            // top, lies below the header.
                            if (rowY + rowHeight / 4 > listTop) {
                                // The last column takes its value at scrollColumn + col to match
                                // the header; columns after the second are indented by a sixth of
                                // the spare width of the matching label.
                                if (col == visibleColumns - 1) {
                                    HudRenderer.drawImageText(graphics, titleImage, 16, mi.options[scrollColumn + col],
                                            (columnWidths[col] - AppContext.font.measureText(mi.labels[scrollColumn + col])) / 6 + originX + cellX,
                                            rowHeight / 4 + rowY);
                                } else if (col > 1) {
                                    HudRenderer.drawImageText(graphics, titleImage, 16, mi.options[col],
                                            (columnWidths[col] - AppContext.font.measureText(mi.labels[scrollColumn + col])) / 6 + originX + cellX,
                                            rowHeight / 4 + rowY);
                                } else {
                                    HudRenderer.drawImageText(graphics, titleImage, 16, mi.options[col],
                                            originX + cellX, rowHeight / 4 + rowY);
                                }
                            }
                            cellX = columnWidths[col] + cellX + columnGap;
                        }
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setFont(AppContext.font);
                } else {
                    graphics.setColor(paintSeparator);
                    MenuItem2 mi = (MenuItem2) items.get(row);
                    // alternate the row background
                    if (stripe != 0) {
                        graphics.setColor(paintRowA);
                        graphics.fillRect(originX, rowY, screenWidth, itemHeight);
                        graphics.setColor(paintSeparator);
                        stripe = 0;
                    } else {
                        graphics.setColor(paintRowB);
                        graphics.fillRect(originX, rowY, screenWidth, itemHeight);
                        graphics.setColor(paintSeparator);
                        stripe = 1;
                    }
                    if (mi.options != null) {
                        graphics.setFont(AppContext.font);
                        int cellX = 0;
                        for (int col = 0; col < visibleColumns; col++) {
                            if (rowY + rowHeight / 4 > listTop) {
                                if (col == visibleColumns - 1) {
                                    HudRenderer.drawImageText(graphics, titleImage, 16, mi.options[scrollColumn + col],
                                            (columnWidths[col] - AppContext.font.measureText(mi.labels[scrollColumn + col])) / 6 + originX + cellX,
                                            rowHeight / 4 + rowY);
                                } else if (col > 1) {
                                    HudRenderer.drawImageText(graphics, titleImage, 16, mi.options[col],
                                            (columnWidths[col] - AppContext.font.measureText(mi.labels[scrollColumn + col])) / 6 + originX + cellX,
                                            rowHeight / 4 + rowY);
                                } else {
                                    HudRenderer.drawImageText(graphics, titleImage, 16, mi.options[col],
                                            originX + cellX, rowHeight / 4 + rowY);
                                }
                            }
                            cellX = columnWidths[col] + cellX + columnGap;
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }
                }
            }
        }
    }
}
