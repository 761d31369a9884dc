package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

import mosbase.GameBase;

public class Command extends Screen implements CommandListener {
    public static int STATE_NONE = 0;
    public static int STATE_ACTIVE = 1;
    public static int STATE_CLOSED = 3;

    /**
     * The colours are public statics, so changing one affects every Command.
     */
    public static int backgroundColor = AppConfig.ColorDarkGrayA;
    public static int borderColor = AppConfig.ColorWhite;
    public static int textColor = AppConfig.ColorBlackA;
    public static int hintColor = AppConfig.ColorDarkGrayB;
    public static int titleColor = AppConfig.ColorWhiteB;
    public static int selectedColor = AppConfig.ColorDarkGrayC;
    public static int commandColor = AppConfig.ColorWhiteC;
    public static int shadowColor = AppConfig.ColorWhiteD;
    public static int dividerColor = AppConfig.ColorBlack;
    public static int panelColor = AppConfig.ColorBlueGrayA;
    public static int buttonColor = AppConfig.ColorBlackB;
    public static int selectionColor = AppConfig.ColorTealA;
    public static int cursorColor = AppConfig.ColorPaleGrayA;
    public static int markerColor = AppConfig.ColorWhiteE;
    public static int accentColor = AppConfig.ColorBlackC;
    public static int frameColor = AppConfig.ColorBlueGrayB;
    public static int labelColor = AppConfig.ColorPaleGrayB;
    public static int focusColor = AppConfig.ColorWhiteF;
    public static int arrowColor = AppConfig.ColorLightGrayA;
    public static int highlightColor = AppConfig.ColorBlackD;
    public static int dimColor = AppConfig.ColorGreenA;
    public static int lightColor = AppConfig.ColorBlueGrayC;
    public static int dividerLine = AppConfig.ColorWhiteG;
    public static int softColor = AppConfig.ColorLightGrayB;
    private String currentText;
    String title = "";

    int contentX = 0;
    int contentY = 0;
    int screenWidth = AppContext.display.getWidth();
    int screenHeight = AppContext.display.getHeight();
    int itemSpacing = 1;
    int commandWidth = 80;
    public int selectedIndex = 0;  // index of the currently selected item
    int[] visibleItemIndexes = null;  //index of the visible buttons
    boolean needsRepaint = false;
    /**
     * Rows are never shorter than 28 px: a 20 px font still gets 28, while a 32 px font gets 32.
     */
    public int lineHeight = AppContext.font.getTextHeight() > 28 ? AppContext.font.getTextHeight() : 28;
    public int topBarHeight = lineHeight;
    public int bottomBarHeight = lineHeight;
    public MessageItem inputField = new MessageItem(AppContext.translate("Input"), "", 200, 0);
    public ListPanel userSetting = new ListPanel(AppContext.translate("User Setting"));
    int itemsCount = 0;
    Vector items = new Vector();
    boolean commandListOpen = false;
    boolean secondCommandListOpen = false;
    boolean showPageNumbers = false;
    int selectedCommandIndex = 0;
    int lastKeyCode = -1;
    // Height in pixels of the visible (scrollable) area
    private int viewHeight = 0;
    // Total height of all rendered item content
    private int contentHeight = 0;
    private int pageMargin = 8;
    int selectionOffset = 0;
    int pageNumber = 0;
    int pageCount = 0;
    // Scroll offset in pixels of the content area
    private int scrollOffset = 0;
    public int pointerX = 0;
    public int pointerY = 0;
    public int lastPointerX = 0;
    public int lastPointerY = 0;
    public int dragDeltaX = 0;
    public int scrollStep = 0;
    public long dragStartTime = 0;
    public boolean swipeArmed = true;
    public boolean tapHandled = true;
    public long lastKeyTime = 0; //for key repeating
    public int keyRepeatStep = 1;

   
    /**
     * Creates a new {@code Command} and initialises it with {@code pageTitle}.
     */
    public Command(String pageTitle) {

        showScreen(pageTitle);
    }
    /**
     * Does not call showScreen, so title stays empty, viewHeight stays 0 and inputField has no
     * listener until showScreen runs.
     */
    public Command() {

       
    }

    /**
     * Returns a new array containing {@code source} followed by {@code value},
     * growing the array by one element.
     */
    private int[] appendIndex(int[] source, int value) {
        // A null source counts as empty, so the first call returns a one-element array.
        int sourceLength = source != null ? source.length : 0;
        int[] result = new int[sourceLength + 1];
        for (int i = 0; i < sourceLength; i++) {
            result[i] = source[i];
        }
        result[sourceLength] = value;
        return result;
    }

    /** Starts the transition handler's slide of the next screen in from the left. */
    public static void startSlideFromLeft() {
        TransitionHandler.phase = TransitionHandler.modeSlideFromLeft;
    }

    /** Starts the transition handler's slide of the next screen in from the right. */
    public static void startSlideFromRight() {
        TransitionHandler.phase = TransitionHandler.modeSlideFromRight;
    }

    /** Returns the zero-based index of the currently selected interactive item. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Computes the total height of the items and refreshes the scrollbar image. */
    public int layoutItems(Vector items) {
        // Heights per kind of item: text takes one lineHeight per line, an image takes its height
        // plus half a lineHeight, a text field or choice takes two lines, and a separator takes
        // one. With lineHeight 28, a three-line text plus one field gives 84 + 56 = 140.
        int totalHeight = 0;
        int itemCount = items.size();
       
        for (int i = 0; i < itemCount; i++) {
            TextBlock item = (TextBlock) this.items.get(i);
            if (item.state == item.STATE_TEXT) {
                item.getOffsets();
                totalHeight += lineHeight * item.countLines();
            } else if (item.state == item.STATE_IMAGE) {
                BitmapImage image = item.getSourceImage();
                if (image != null) {
                    totalHeight += image.getHeight()+lineHeight/2;
                }
            } else if (item.state == item.STATE_FIELD) {
                totalHeight += lineHeight * 2;
            } else if (item.state == item.STATE_CHOICE) {
                totalHeight += lineHeight * 2;
            } else if (item.state == item.STATE_SEPARATOR) {
                totalHeight += lineHeight;
            }
        }
        contentHeight = totalHeight;
        if (contentHeight < viewHeight) {
            contentHeight = viewHeight;
        }
        AppContext.scrollButtonImage = HudRenderer.createScrollButton(viewHeight, contentHeight);
        return totalHeight;
    }

    /**
     * Adds a content item to the block list and recomputes the layout.
     * Automatically recalculates visible items and content height.
     */
    public int addItem(ImageItem item) {
        TextBlock blk = new TextBlock();
        blk.setSource(item);
        this.items.add(blk);
        // The size after the add is a count, one more than the new item's position, so the first
        // item added returns 1. The other add methods follow the same rule.
        int newIndex = this.items.size();
        visibleItemIndexes = getVisibleItemIndexes();
        contentHeight = layoutItems(this.items);
        if (contentHeight < viewHeight) {
            contentHeight = viewHeight;
        }
        return newIndex;
    }

    /**
     * Wraps {@code text} to fit the screen width (minus page margins) and appends
     * it as a text block using the given colour and font. Returns the new item count.
     */
    public int addTextField(String text, TextMeasurer font, int color) {
        TextBlock blk = new TextBlock();
        blk.setText(text);
        blk.setTextStyle(color, font);
        // The wrap width leaves pageMargin on both sides. With a 240 px screen and an 8 px margin,
        // the text wraps at 224 px.
        blk.setOffsets(HudRenderer.wrapTextWithFont(text, (screenWidth - pageMargin * 2), font));
        this.items.add(blk);
        int newIndex = this.items.size();
        visibleItemIndexes = getVisibleItemIndexes();
        contentHeight = layoutItems(this.items);
        if (contentHeight < viewHeight) {
            contentHeight = viewHeight;
        }
        return newIndex;
    }

    /**
     * Appends a selectable choice row using {@code opt} as the entry and
     * {@code image} as its image. Returns the new item count.
     */
    public int addChoiceItem(OptionEntry opt, BitmapImage image) {
        TextBlock blk = new TextBlock();
        blk.setChoice(opt);
        blk.setImage(image);
        this.items.add(blk);
        int newIndex = this.items.size();
        visibleItemIndexes = getVisibleItemIndexes();
        contentHeight = layoutItems(this.items);
        if (contentHeight < viewHeight) {
            contentHeight = viewHeight;
        }
        return newIndex;
    }

    /**
     * Appends an input field row with the given field and image.
     * Returns the new item count.
     */
    public int addInputItem(TwoLineItem field, BitmapImage image) {
        TextBlock blk = new TextBlock();
        blk.setField(field);
        blk.setImage(image);
        this.items.add(blk);
        int newIndex = this.items.size();
        visibleItemIndexes = getVisibleItemIndexes();
        contentHeight = layoutItems(this.items);
        if (contentHeight < viewHeight) {
            contentHeight = viewHeight;
        }
        return newIndex;
    }

    /**
     * Forwards the key event to {@link #onKey(int, int)}.
     */
    @Override
    public void onKeyRepeat(int keyCode, int action) {
         this.onKey(keyCode, action);
    }

    /**
     * Main paint pass: draws the title, content, scrollbar and command menus.
     * Also re-sends the select key after a tap and runs the kinetic scroll.
     */
    @Override
    public void draw(Graphics graphics) {
        // Dimensions are refreshed from HudRenderer on every frame, so the values set in the field
        // initialisers and in showScreen last only until the first draw.
        screenWidth=HudRenderer.screenWidth;
        screenHeight=HudRenderer.screenHeight;
        topBarHeight=HudRenderer.topBarHeight;
        bottomBarHeight=HudRenderer.bottomBarHeight;
       
        lineHeight = HudRenderer.rowHeight;
        
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        try {
            graphics.setFont(AppContext.font);

            paintTitle(graphics);

            paintContent(graphics);

            graphics.setFont(AppContext.font);
            // No scrollbar is drawn while the transition handler slides a screen in from the left.
            if (TransitionHandler.phase != TransitionHandler.modeSlideFromLeft) {
                paintScrollbar(graphics);
            }

            paintCommands(graphics);

            // The title is painted again after the option menus so it comes last in drawing order.
            paintTitle(graphics);
            if (AppContext.debugLevel == 1)// DEBUG overlay
            {
                HudRenderer.drawDebugInfo(graphics);
            }
            if (tapHandled == false)// a tap selected an item: trigger the select key
            {
                // onKey treats action 23 as select. A tap recorded by onPointerUp is therefore acted
                // on here, once, during the next paint, and not inside the pointer callback.
                this.onKey(10000, KeyEvent.KEYCODE_DPAD_CENTER);
                tapHandled = true;
            }

            if (scrollDistanceLeft > 0) {
                FrameLoop.frameDelay = 50;
                // The step shrinks as the remaining distance does. With viewHeight 300, more than
                // 75 px left moves 20 px per frame, more than 50 moves 15, and anything else moves
                // 10. A frameDelay of 50 keeps frames coming while distance remains.
                if (scrollDistanceLeft > viewHeight / 4)
                {
                    scrollStep = viewHeight / 15;
                } else if (scrollDistanceLeft > 50) {
                    scrollStep = viewHeight / 20;

                } else {
                    scrollStep = 10;
                }
                scrollDistanceLeft = scrollDistanceLeft - scrollStep;
                // A positive scrollSpeed comes from dragging downward, which pulls the content
                // down and so lowers scrollOffset.
                if (scrollSpeed > 0) {
                    scrollOffset = scrollOffset - scrollStep;
                } else {
                    scrollOffset = scrollOffset + scrollStep;
                }
                if (scrollDistanceLeft <= 0) {
                    FrameLoop.frameDelay = 100;//stop
                }
                if (contentHeight - scrollOffset <= viewHeight)//already at the last contents
                {//stop
                    // Lands exactly on the last full page, contentHeight - viewHeight, and not
                    // past it.
                    scrollOffset = contentHeight - viewHeight;
                    FrameLoop.frameDelay = 100;
                    scrollDistanceLeft = 0;
                }
                if (scrollOffset < 0) {//at the topmost position
                    scrollOffset = 0;
                    FrameLoop.frameDelay = 100;
                    scrollDistanceLeft = 0;
                }


            }



        } catch (Exception ex) {
            // Any exception is printed and the frame stays partly drawn. If it is thrown before
            // the kinetic block, that block is skipped for this frame.
            ex.printStackTrace();

        }
    }

    public void setListener(CommandListener cmdListener) {
        listener = cmdListener;
    }

    /**
     * Resolves the label of {@code cmd} and stores it in the top or bottom option
     * list based on its group. Also widens {@code commandWidth} when the rendered
     * label would exceed it.
     */
    public void addCommand(MenuEntry cmd) {
        if (cmd != null) {
            // The width is the label width plus 14 px of padding. A 70 px label gives 84, which
            // widens the strip from the default 80 and with it the tap area in onPointerUp. The strip
            // only ever grows.
            int itemw = AppContext.font.measureText(AppContext.translate(cmd.getTitle())) + 4 * 3 + 2;
            if (itemw > this.commandWidth) {
                this.commandWidth = itemw;
            }
            // Group 1 goes to the list opened by the right soft key; every other group goes to the
            // list opened by the left soft key.
            if (1 == cmd.getGroup()) {
                this.bottomItems.add(cmd);
            } else {
                this.topItems.add(cmd);
            }
        }
    }

    /**
     * Receives a completed action entry. If the global input field already contains
     * a value, transfers it into the currently focused text-field item. Then
     * handles the exit and return commands and shows this screen again.
     */
    @Override
    public void handleAction(MenuEntry c, EventQueue events) {

        // If the shared input field has content, commit it to the active text block
        if (this.inputField.getText() != null) {
            for (int i = 0; i < this.items.size(); i++) {
                TextBlock lp = (TextBlock) this.items.get(i);

                // Copies a non-null inputField text into the selected row when that row is a text
                // field. selectedIndex must be below the length of visibleItemIndexes.
                if (visibleItemIndexes != null) {
                    TextBlock blo = (TextBlock) this.items.get(visibleItemIndexes[this.selectedIndex]);
                    if (blo.state == blo.STATE_FIELD)//text field
                    {
                        blo.getField().setSubtitle(inputField.getText());
                    }
                }
            }
        }

        // Failures on exit are swallowed, and the method goes on to show this screen again.
        if (AppContext.commandLabels[AppContext.LABEL_EXIT].equals(c.getTitle())) {//exit
            try {
                GameBase.exit();

            } catch (Exception ex) {
            }
        }

        if (AppContext.commandLabels[AppContext.LABEL_NO].equals(c.getTitle())) {
            AppContext.display.show(this);
        }

        // Every action ends by making the screen manager current and showing this screen, so a
        // return command shows it twice.
        AppContext.screenSwitcher.setCurrent(AppContext.display);
        AppContext.display.show(this);


    }

    /**
     * Initialises the screen: loads the shared images when missing, reads the bar
     * heights and margin, stores the title, and registers this screen as the
     * input-field listener.
     */
    public void showScreen(String pageTitle) {
        try {

            // Shared images are loaded once per run. bgSelectImage is checked on its own; the rest
            // load only while bitmapFont is still null, which makes bitmapFont the marker that the
            // set is present.
            if (AppContext.bgSelectImage == null) {
                AppContext.bgSelectImage = BitmapImage.load("/mosbase/res/bgselect.png");
            }
            if (AppContext.bitmapFont == null) {
                // Without a background image, the select background also serves as moreImage.
                if (AppContext.useBackgroundImage == true) {
                    AppContext.bgImage = BitmapImage.load("/mosbase/res/bg.png");
                    AppContext.moreImage = BitmapImage.load("/mosbase/res/more.png");
                } else {
                    AppContext.moreImage = AppContext.bgSelectImage;
                }
                AppContext.selectMenuImage2 = BitmapImage.load("/mosbase/res/select_menu2.png");
                AppContext.selectMenuImage3 = BitmapImage.load("/mosbase/res/select_menu3.png");

                AppContext.bitmapFont = BitmapImage.load("/mosbase/res/num_04.png");

                AppContext.stringPack = BitmapImage.load("/mosbase/res/stringpack.png");
                AppContext.scrollButtonImage = BitmapImage.load("/mosbase/res/scr_button01.png");
                AppContext.scrollBgImage = BitmapImage.load("/mosbase/res/scr_bg.png");
                AppContext.mini04Image = BitmapImage.load("/mosbase/res/mini04.png");
                AppContext.mini01Image = BitmapImage.load("/mosbase/res/mini01.png");
                AppContext.digitStrip = BitmapImage.load("/mosbase/res/num_01.png");
                AppContext.bitmapFont = BitmapImage.load("/mosbase/res/num_04.png");

                AppContext.leftArrowImage = BitmapImage.load("/mosbase/res/arrow01.png");
                AppContext.arrow02Image = BitmapImage.load("/mosbase/res/arrow02.png");
            }


            // topBarImage and bottomBarImage are not loaded here. If either is null, the exception
            // is printed, the rest of this block is skipped, and title and viewHeight keep their
            // previous values.
            this.topBarHeight = AppContext.topBarImage.getHeight();
            this.bottomBarHeight = AppContext.bottomBarImage.getHeight();
            // The page margin follows the width of the scroll background, so the wrap width in
            // addTextField depends on that image.
            this.pageMargin = AppContext.scrollBgImage.getWidth();
            this.lineHeight = AppContext.topBarImage.getHeight();
            this.title = pageTitle;

            // Example: a 320 px screen with 28 px bars leaves a 264 px view.
            this.viewHeight = this.screenHeight - this.topBarHeight - this.bottomBarHeight;




        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This sits outside the try, so the OK command and the listener are attached even when
        // image loading fails.
        this.inputField.addCommand(AppContext.okCommand);

        this.inputField.setCommandListener(this);

    }

    /**
     * Tap gesture: hit-tests the pointer position against the command strip, the
     * soft-key areas and the content items to select a command or an item.
     */
    @Override
    public void onPointerUp(int xStart, int yStart) {

        // Only handle a tap when the pointer barely moved since it went down
        if (this.tapHandled == false || Math.abs(this.pointerX - pointerDownX) > dragThreshold || Math.abs(this.pointerY - pointerDownY) > dragThreshold) {
            // Returns when an earlier tap has not yet been consumed by draw. It also returns when
            // pointerX/Y, advanced by onPointerMove, lie more than dragThreshold (5 px) on either axis
            // from the point recorded by onPointerDown.
            return;
        }
        lastPointerX = 0;
        lastPointerY = 0;
        dragDeltaX = 0;
        scrollStep = 0;
        dragStartTime = 0;
        swipeArmed = true;
        this.pointerX = xStart;
        this.pointerY = yStart;
        // First check if a command in the open list was tapped
        if (commandListOpen == true) {
            int commandsCount = topItems.size();
            for (int cmdNo = 0; cmdNo < commandsCount; cmdNo++) {
                MenuEntry cmd = (MenuEntry) topItems.get(cmdNo);
                // Command rows are stacked upward from the bottom bar, with the last entry lowest.
                // Row cmdNo starts at screenHeight - bottomBarHeight - lineHeight * (count -
                // cmdNo) and is one lineHeight tall. With screenHeight 320, both bars and
                // lineHeight 28, and three entries, row 0 covers y 208 to 236 and row 2 covers 264
                // to 292.
                if (xStart >= contentX && xStart <= contentX + this.commandWidth + AppContext.font.measureText(AppContext.commandHints[1]) && yStart >= screenHeight - lineHeight * (commandsCount - cmdNo) - bottomBarHeight && yStart <= lineHeight + screenHeight - lineHeight * (commandsCount - cmdNo) - bottomBarHeight) {
                    selectedCommandIndex = cmdNo;
                    tapHandled = false;
                    AppContext.log("Command " + cmd.getTitle());
                    return;
                }
            }
        }
        // A tap on the bottom bar maps to a soft key by x: under 150 is the left key, over width -
        // 150 is the right key. On screens narrower than 300 the zones overlap, and the left key
        // wins because it is tested first.
        if (yStart > screenHeight - bottomBarHeight && xStart < 150)//Ok
        {
            this.onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);

        } else if (yStart > screenHeight - bottomBarHeight && xStart > AppContext.display.getWidth() - 150)//cancel
        {
            this.onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);

        } else if (commandListOpen == false)//check the content items
        {
            int itemCount = items.size();
            int pos = topBarHeight;
            // selectI counts only selectable rows (images, text fields and choices) in list order.
            // It is a position in that selectable sequence, the same kind of value as
            // selectedIndex, not a position in items.
            int selectI = 0;
            int startX = 0;
            for (int i = 0; i < itemCount; i++) {
                TextBlock li = (TextBlock) items.get(i);
                if (li.state == li.STATE_TEXT) {
                    li.getOffsets();
                    int lineCount = li.countLines();
                    if (lineCount <= 0) {
                        continue;
                    }
                    pos += lineHeight * lineCount;
                    if (pos - scrollOffset > screenHeight) {
                        break;
                    }
                } else if (li.state == li.STATE_IMAGE)//Image
                {
                    int imgWE = 0;
                    int imgHE = 0;
                    BitmapImage biImg = li.getSourceImage();
                    if (biImg != null) {
                        if (pos + lineHeight / 4 + biImg.getHeight() > scrollOffset) {
                            if (li.source.getAlign() == 0) {//center
                                startX = (screenWidth - biImg.getWidth()) / 2;
                            } else if (li.source.getAlign() == 1) {
                                startX = 2;
                            }

                            int startY = pos - scrollOffset;
                            imgWE = biImg.getWidth();
                            imgHE = biImg.getHeight();

                            if (xStart >= startX && xStart <= startX + imgWE && yStart >= startY && yStart <= startY + imgHE)//click in area
                            {
                                AppContext.log("Image item" + i);
                                selectedIndex = selectI;
                                tapHandled = false;
                            }
                            selectI++;
                        }
                        pos = pos + lineHeight / 4 + biImg.getHeight();
                    }
                } else if (li.state == li.STATE_FIELD)//edit field
                {
                    startX = contentX;
                    // The label takes the first row. Only the second row, one lineHeight below
                    // pos, accepts the tap.
                    int startY = lineHeight + pos - scrollOffset;
                    int endX = screenWidth - 1;
                    int fieldHeight = lineHeight;
                    if (xStart >= startX && xStart <= startX + endX && yStart >= startY && yStart <= startY + fieldHeight) {
                        selectedIndex = selectI;
                        tapHandled = false;
                        AppContext.log("TextField" + i);
                    }
                    pos = pos + lineHeight + lineHeight;
                    selectI++;
                } else if (li.state == li.STATE_CHOICE) {
                    startX = contentX;
                    int startY = lineHeight + pos - scrollOffset;
                    int endX = screenWidth - 1;
                    int fieldHeight = lineHeight;

                    if (xStart >= startX && xStart <= startX + endX && yStart >= startY && yStart <= startY + fieldHeight) {
                        selectedIndex = selectI;
                        tapHandled = false;
                        AppContext.log("Item Choice" + i);
                    }
                    selectI++;
                    pos = pos + lineHeight + lineHeight;

                } else if (li.state == li.STATE_SEPARATOR) {
                    pos = pos + lineHeight;
                }
                if (pos - scrollOffset > screenHeight) {
                    break;
                }
            }
            // A row was hit: selectedIndex is a position in the indexes of the rows in view now.
            if (tapHandled == false) {
                visibleItemIndexes = getVisibleItemIndexes();
            }
        } else {
            // A tap outside every command row and outside the bottom bar closes the open top list
            // without selecting anything.
            commandListOpen = false;
        }
    }

    public void paintTitle(Graphics g) {

        HudRenderer.drawTitleText(g, title, itemsCount, showPageNumbers, pageCount, pageNumber);

    }

    /**
     * Drag gesture: accumulates kinetic scroll speed and distance from the vertical
     * movement and turns a long horizontal drag into a left or right key.
     */
    @Override
    public void onPointerMove(int x, int y) {

        // Update current pointerX and pointerY
        this.pointerX = x;
        this.pointerY = y;
        int startY = contentHeight - viewHeight;


        if (scrollOffset > startY) {
        }
        // Recomputed when the bar heights differ from the last layout, for example after draw has
        // read new values from HudRenderer; the scrollbar image is then rebuilt to match.
        if (this.viewHeight != this.screenHeight - this.topBarHeight - this.bottomBarHeight) {
            this.viewHeight = this.screenHeight - this.topBarHeight - this.bottomBarHeight;
            AppContext.scrollButtonImage = HudRenderer.createScrollButton(this.viewHeight, this.contentHeight);
        }
        int barHeight = screenHeight - AppContext.scrollButtonImage.getHeight() - this.topBarHeight - this.bottomBarHeight;

        int barTopX = screenWidth - screenWidth;//X position in scrollbar
        if (x >= barTopX && y >= this.topBarHeight && y <= this.screenHeight - this.bottomBarHeight) {
            int deltaY = 0;
            // onPointerDown sets lastPointerY to the press y, so the first move is measured from the
            // press point. deltaY stays 0 only when that y is 0.
            if (lastPointerY > 0) {
                deltaY = y - lastPointerY;
            }
            long elapsed = 1;
            if (System.currentTimeMillis() - lastPointerTime > 0) {
                elapsed = System.currentTimeMillis() - lastPointerTime;
            }
            // Samples that arrive quickly are damped: the divisor is 100 / elapsed ms, floored at
            // 1. After 20 ms it is 5, so a 30 px move adds 6 to scrollSpeed. After more than 50 ms
            // it is 1, so the same move adds the full 30.
            long divisor = 100 / elapsed > 1 ? 100 / elapsed : 1;


            if ((deltaY > 0 && scrollSpeed < 0) || (deltaY < 0 && scrollSpeed > 0))//drag changed direction
            {
                scrollDistanceLeft = 0;//stop the quick move first
                scrollSpeed = 0;
            }
            // Speed builds up over samples that move in the same direction. Each sample adds twice
            // the new speed to the remaining distance, capped at contentHeight, so one fling never
            // travels further than the whole content.
            scrollSpeed = scrollSpeed + deltaY / (int) divisor;
            scrollDistanceLeft = scrollDistanceLeft + Math.abs(scrollSpeed * 2);
            if (scrollDistanceLeft > this.contentHeight) {
                scrollDistanceLeft = this.contentHeight;
            }

            lastPointerTime = System.currentTimeMillis();
            System.out.println("moveTotalDistance " +scrollDistanceLeft  + " moveSpeed " +scrollSpeed);

            // Horizontal travel is measured from the press point, not from the last sample. Beyond
            // 120 px it becomes a next key (right) or a previous key (left). It is sent again on
            // the next swipe only: swipeArmed stays false until the pointer goes down again.
            dragDeltaX = this.pointerX - pointerDownX;
            if (swipeArmed) {
                if (dragDeltaX > 120) {
                        swipeArmed = false;
                        onKey(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_RIGHT); 
                        AppContext.log( "move right : "+dragDeltaX); 
                }
                if (dragDeltaX < -120) {
                        swipeArmed = false;
                        onKey(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_LEFT); 
                         AppContext.log( "move left :"+dragDeltaX); 
                }
            }
        }
        lastPointerY = y;
        lastPointerX = x;

    }

    
    public void paintCommands(Graphics g) {
        HudRenderer.drawOptionMenu(g, topItems, bottomItems, pageCount, selectedCommandIndex,
                secondCommandListOpen, commandListOpen, scrollOffset);
    }

    /**
     * These are static, so scroll momentum and the press point are shared by every Command
     * instance. Whichever screen is drawn keeps consuming scrollDistanceLeft.
     */
    public static int scrollSpeed = 0;
    public static long lastPointerTime = 0;//keep the last receive time
    public static int pointerDownX = 0;
    public static int pointerDownY = 0;
    public static int scrollDistanceLeft = 0;
    public static int dragThreshold = 5;
    public static int maxScrollDistance = 100;

    @Override
    public void onPointerDown(int x, int y) {
        // Pointer down: stops any running fling and records the press point. onPointerUp and the
        // horizontal-swipe test in onPointerMove both measure from this point.
        lastPointerTime = System.currentTimeMillis();
        scrollSpeed = 0; //reset 
        scrollDistanceLeft = 0;
        pointerDownX = x;
        pointerDownY = y;
        swipeArmed = true;
        lastPointerX = x;
        lastPointerY = y;
        pointerX = x;
        pointerY = y;
    
    }

    public void paintScrollbar(Graphics g) {
        if (this.viewHeight != this.screenHeight - this.topBarHeight - this.bottomBarHeight) {
            this.viewHeight = this.screenHeight - this.topBarHeight - this.bottomBarHeight;
            AppContext.scrollButtonImage = HudRenderer.createScrollButton(this.viewHeight, this.contentHeight);
        }
        HudRenderer.drawProgressBar(g, contentHeight, viewHeight, scrollOffset);
    }

    /**
     * Collects the indexes of the selectable items that are currently visible,
     * or null when there are none.
     */
    public int[] getVisibleItemIndexes() {
        // The values returned are positions in items, while selectedIndex is a position in this
        // array. Text fields and choices are added whenever they are reached, even above the
        // scroll offset. Images are added only when their bottom lies below scrollOffset. Text
        // blocks and separators are never added. Example with lineHeight 28, topBarHeight 28 and
        // scrollOffset 0: a two-line text moves pos to 84, then a field adds its index and moves
        // pos to 140.
        int[] indexes = null;
        int itemCount = this.items.size();
        int pos = topBarHeight;

        for (int i = 0; i < itemCount; i++) {
            TextBlock block = (TextBlock) this.items.get(i);
            if (block.state == block.STATE_TEXT) {
                short[] lineStarts = block.getOffsets();
                // The offsets array has spare zero slots after the lines, so the lines are
                // counted as paintContent counts them; a block without lines is skipped.
                int lineCount = block.countLines();
                if (lineCount <= 0) {
                    continue;
                }
                pos += lineHeight * lineCount;
                if (pos - scrollOffset > screenHeight) {
                    break;
                }
            } else if (block.state == block.STATE_IMAGE) {
                BitmapImage img = block.getSourceImage();
                if (img != null) {
                    if (pos + lineHeight / 4 + img.getHeight() > scrollOffset) {
                        indexes = appendIndex(indexes, i);
                    }
                    pos += lineHeight / 4;
                    pos += img.getHeight();
                }
            } else if (block.state == block.STATE_FIELD) {
                indexes = appendIndex(indexes, i);
                pos += lineHeight;
                pos += lineHeight;
            } else if (block.state == block.STATE_CHOICE) {
                indexes = appendIndex(indexes, i);
                pos += lineHeight;
                pos += lineHeight;
            }
            if (pos - scrollOffset > screenHeight) {
                break;
            }
        }
        return indexes;
    }

    @Override
    public void onKey(int keyCode, int action) {

        // The left soft key opens the top list, or runs its only entry directly; at least one top
        // entry must exist. While the bottom list is open, this key closes both lists instead.
        if (AppContext.isLeftSoftKey(keyCode)) {
            if (secondCommandListOpen == false) {
                // Open the top command list; if only one entry, execute it directly
                if (topItems.size() > 1) {
                    // The index is shared with the bottom list: one past this list's end starts
                    // it on its first entry.
                    if (selectedCommandIndex >= topItems.size()) {
                        selectedCommandIndex = 0;
                    }
                    commandListOpen = true;
                } else {
                    MenuEntry cmd = (MenuEntry) topItems.get(0);
                    AppContext.log(cmd.getTitle());
                    listener.handleAction(cmd, null);
                }
            } else {//close list
                secondCommandListOpen = false;//clear menu
                commandListOpen = false;
            }

        } else if (AppContext.isRightSoftKey(keyCode)) {
            // The right soft key mirrors this for the bottom list. It cannot open its list while
            // the top list is open, and closes both lists then.
            if (commandListOpen == false) {
                // Open the bottom command list; if only one entry, execute it directly
                if (bottomItems.size() > 1) {
                    if (selectedCommandIndex >= bottomItems.size()) {
                        selectedCommandIndex = 0;
                    }
                    secondCommandListOpen = true;
                } else {
                    MenuEntry cmd = (MenuEntry) bottomItems.get(0);
                    AppContext.log(cmd.getTitle());
                    listener.handleAction(cmd, null);
                }
            } else {//close
                secondCommandListOpen = false;
                commandListOpen = false;
            }

        } else if (action == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
       
            
            if (commandListOpen == false && secondCommandListOpen == false) {

                visibleItemIndexes = this.getVisibleItemIndexes();
                // Key repeat acceleration: faster scroll speed with consecutive fast presses
                long pressMoment = System.currentTimeMillis();
                // Presses less than a second apart raise the step by one, up to 5, and each scroll
                // moves step times the font height. With a 20 px font, the fourth quick press in a
                // row scrolls 80 px. lastKeyTime is shared by the up and down keys.
                if (pressMoment - lastKeyTime < 1000) {
                    keyRepeatStep = keyRepeatStep < 5 ? keyRepeatStep + 1 : 5;
                } else {
                    keyRepeatStep = 1;
                }
                lastKeyTime = System.currentTimeMillis();
                if (visibleItemIndexes != null) {

                    // Move selection to the previous entry; scroll if at top
                    selectedIndex--;
                    // Moving above the first selectable row keeps the selection at 0 and scrolls
                    // instead, never below offset 0.
                    if (selectedIndex < 0) {
                        selectedIndex = 0;

                        scrollOffset = scrollOffset - AppContext.font.getTextHeight()*keyRepeatStep;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                } else {
                    // No selectable items; scroll up by one line
                    scrollOffset = scrollOffset - AppContext.font.getTextHeight()*keyRepeatStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                }
            }

            // Move highlighted option in whichever command list is open
            if (commandListOpen == true) {
                // selectedCommandIndex is shared by both lists. Moving up from the first entry
                // wraps to the last, and an empty list leaves it at 0.
                selectedCommandIndex--;
                if (selectedCommandIndex < 0) {
                    selectedCommandIndex = topItems.size() - 1;
                }
                if (selectedCommandIndex < 0) {
                    selectedCommandIndex = 0;
                }
            }
            if (secondCommandListOpen == true) {
                selectedCommandIndex--;  // move to previous option
                if (selectedCommandIndex < 0) {
                    // Wrap around to the last entry
                    selectedCommandIndex = bottomItems.size() - 1;
                }
                if (selectedCommandIndex < 0) {
                    selectedCommandIndex = 0;
                }

            }
        } else if (action == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {

            
            if (commandListOpen == false && secondCommandListOpen == false)// not open other menu
            {
                // Detect contiguous fast key-hold to increase scroll acceleration
                long pressTime = System.currentTimeMillis();
                if (pressTime - lastKeyTime < 1000) {
                    keyRepeatStep = keyRepeatStep < 5 ? keyRepeatStep + 1 : 5;
                } else {
                    keyRepeatStep = 1;
                }
                visibleItemIndexes = this.getVisibleItemIndexes();
                lastKeyTime = System.currentTimeMillis();
                // Advance selection to next focusable item, or scroll when at end of page
                if (visibleItemIndexes != null) {
                    selectedIndex++;
                    // Past the last visible selectable row, the selection stays on it and the page
                    // scrolls while content remains below the view.
                    if (selectedIndex >= visibleItemIndexes.length) {
                        selectedIndex = visibleItemIndexes.length - 1;//focus last
                        if (contentHeight - scrollOffset > viewHeight) {
                            int moveDown = AppContext.font.getTextHeight() * this.keyRepeatStep;
                            scrollOffset = scrollOffset + moveDown;
                        }
                    }
                } else {
                    // No selectable items; scroll down by one line
                    if (contentHeight - scrollOffset > viewHeight) {
                        int moveDown = AppContext.font.getTextHeight() * this.keyRepeatStep;
                        scrollOffset = scrollOffset + moveDown;
                    }
                }
            }
            // Move highlighted option in whichever command list is open
            if (commandListOpen == true) {
                selectedCommandIndex++;
                if (selectedCommandIndex >= topItems.size()) {
                    selectedCommandIndex = 0;  // wrap around
                }
            }
            if (secondCommandListOpen == true) {
                selectedCommandIndex++;
                if (selectedCommandIndex >= bottomItems.size()) {
                    selectedCommandIndex = 0;
                }
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {

             // Left and right send previous or next only when no list is open, and they always
             // close both lists.
             if (secondCommandListOpen == false && commandListOpen == false) {
               listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
            }
            commandListOpen = false;
            secondCommandListOpen = false;
        } else if (action == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
            
           if (secondCommandListOpen == false && commandListOpen == false) {
                // Forward the right-arrow key as a command
                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
            }
          commandListOpen = false;
            secondCommandListOpen = false;
        } else if (action == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
            if (secondCommandListOpen == false && commandListOpen == false) {
                if (visibleItemIndexes != null) {
                    // Uses the index array from the last recompute, so selectedIndex must be below
                    // its length.
                    TextBlock blo = (TextBlock) this.items.get(visibleItemIndexes[selectedIndex]);
                    if (blo.state == blo.STATE_FIELD)//text field
                    {   // Open a new input box for the focused text field
                        // Replaces the shared inputField with one prefilled from this field.
                        // handleAction later copies its text back into the selected row.
                        inputField = new MessageItem(blo.getField().getName(), blo.getField().getSubtitle(), blo.getField().getMaxLength(), blo.getField().getInputType());
                        inputField.setTitle(blo.getField().getName());
                        inputField.setInputType(blo.getField().getInputType());

                        inputField.setMessage("");
                        inputField.addCommand(AppContext.okCommand);
                        inputField.setCommandListener(this);

                        AppContext.screenSwitcher.setCurrent(inputField);
                    } else if (blo.state == blo.STATE_IMAGE)//Image item
                    {
                        // Dispatch action for image items based on their configured command
                        try {
                            // A null action string throws here and is caught, which shows the
                            // error page instead of dispatching. Unknown actions clear pointer
                            // focus and return to the home screen.
                            if (blo.source.getAction().equals("comment")) {
                                listener.handleAction(new MenuEntry("comment", 3, 1), null);
                                AppContext.log("login action");
                            } else if (blo.source.getAction().equals("register")) {
                                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_REGISTER], 3, 1), null);
                                AppContext.log("register action");
                            } else if (blo.source.getAction().equals("login")) {
                                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LOGIN], 3, 1), null);
                                AppContext.log("login action");
                            } else if (blo.source.getAction().equals("submit")) {
                                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_OK], 3, 1), null);
                                AppContext.log("submit action");
                            } else if (blo.source.getAction().equals("order")) {
                                listener.handleAction(new MenuEntry("order", 3, 1), null);
                                AppContext.log("submit action");
                            } else {
                                ChoiceMenu.startSlideFromRight();

                                MapDisplay.active = false;
                                AppContext.display.show(AppContext.mainScreen);
                            }
                        } catch (Exception ex) {
                            //display info
                            String mesg = "::01 " + AppContext.translate("Sorry, the handset do not support this function");
                            TextPageView textpage = new TextPageView("Login", mesg, null, StyleKind.STYLE_B);
                            textpage.setListener(AppContext.display.getListener());
                            AppContext.display.show(textpage);
                        }

                    } else {
                        // Default: dispatch menu-select action for other item types
                        listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
                    }

                }
            } else if (commandListOpen == true)//top command list open
            {
                // Execute the currently highlighted top command entry
                MenuEntry cmd = (MenuEntry) topItems.get(selectedCommandIndex);
                listener.handleAction(cmd, null);
                commandListOpen = false;
            } else if (secondCommandListOpen == true) {
                // Execute the currently highlighted bottom command entry
                MenuEntry cmd = (MenuEntry) bottomItems.get(selectedCommandIndex);
                listener.handleAction(cmd, null);
                secondCommandListOpen = false;
            }
        } else {

            // Any other key: close the lists and forward it as a "NUM" command
            commandListOpen = false;
            secondCommandListOpen = false;
            // Any unhandled key is forwarded by its code; for example, keyCode 50 arrives as
            // "NUM50".
            MenuEntry c = new MenuEntry("NUM" + keyCode, 3, 1);
            listener.handleAction(c, null);
      }

    }
    

    /**
     * Fills the content region below the title bar: renders the background and
     * background image, then every visible item (text, image, text field, choice
     * and separator), highlighting the selected one.
     */
    public void paintContent(Graphics g) {


        g.setClip(0, topBarHeight, screenWidth, screenHeight);//limited title flash only

        g.setColor(Command.backgroundColor);
        g.fillRect(0, topBarHeight, screenWidth, screenHeight);

        g.setColor(Command.borderColor);

        if (AppContext.bgImage != null) {
            g.drawImage(AppContext.bgImage, 0, topBarHeight, 20);
        }

        int itemCount = this.items.size();
        int pos = topBarHeight;
        for (int i = 0; i < itemCount; i++) {
            TextBlock li = (TextBlock) this.items.get(i);
            if (li.state == li.STATE_TEXT) {
                short[] chunks = li.getOffsets();
                int iCount = li.countLines();
                g.setColor(li.getTextColor());
                g.setFont(li.getTextFont());
                if (iCount <= 0) {
                    continue;
                }
                short lx = 0;
                if (0 != 0) {
                    lx = chunks[0 - 1];
                }
                currentText = li.getText();
                // Blocks that lie entirely above the view are skipped but still advance pos, so
                // later items keep their content positions.
                if (pos + lineHeight * iCount - scrollOffset <= 0) {
                    pos += lineHeight * iCount;
                    continue;
                }
                if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                    break;
                }
                int j = 0;
                for (j = 0; j < iCount; j++) {
                    // chunks holds the end offset of each line. A line that is empty or holds only
                    // a newline is not drawn but still takes a row. Every end offset must be at
                    // least 1 for the newline check.
                    short cx = chunks[j];
                    // don't count a trailing newline
                    int strlen = cx - lx;
                    if (currentText.charAt(cx - 1) == '\n') {
                        strlen--;
                    }
                    if (strlen <= 0) {
                        lx = cx;
                        continue;
                    }
                    String lstr = li.getLine(j);
                    // Only lines whose top falls below the top of the screen are drawn, so a line
                    // partly scrolled off the top is left out.
                    if (pos + lineHeight * j > scrollOffset) {
                        HudRenderer.drawImageText(g, AppContext.stringPack, 18, lstr, contentX, pos + lineHeight * j - scrollOffset);
                    }
                    if (pos + lineHeight * j - scrollOffset > screenHeight - bottomBarHeight) {
                        break;
                    }

                    lx = cx;
                }

                // j is the number of rows walked, so a block cut off at the bottom advances pos
                // only by what was drawn, and the method then returns early.
                pos += lineHeight * j;
                if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                    needsRepaint = false;
                    return;
                }
            } else if (li.state == li.STATE_IMAGE)//image
            {
                int old = g.getColor();


                BitmapImage biImg = li.getSourceImage();
                if (biImg != null && pos + lineHeight / 4 + biImg.getHeight() - scrollOffset <= 0) {
                    pos = pos + lineHeight / 4 + biImg.getHeight();
                    continue;
                }
                if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                    break;
                }
                if (biImg != null) {
                    if (pos + lineHeight / 4 + biImg.getHeight() > scrollOffset) {

                        // Images with an alignment other than 0 or 1 are not drawn but still take
                        // up their height.
                        if (li.source.getAlign() == 0) {//center
                            g.drawImage(biImg, (screenWidth - biImg.getWidth()) / 2, pos - scrollOffset, 20);
                        } else if (li.source.getAlign() == 1) {//left side
                            g.drawImage(biImg, 2, pos - scrollOffset, 20);
                        }

                        if (visibleItemIndexes != null && visibleItemIndexes[selectedIndex] == i)//selected
                        {
                            g.setColor(selectionColor);
                            if (li.source.getAlign() == 0) {//center
                                g.drawRect((screenWidth - biImg.getWidth()) / 2, pos - scrollOffset, biImg.getWidth(), biImg.getHeight());
                            }
                            if (li.source.getAlign() == 1) {
                                g.drawRect(2, pos - scrollOffset, biImg.getWidth(), biImg.getHeight());
                            }
                            g.setColor(old);
                        }
                    }
                    pos = pos + lineHeight / 4 + biImg.getHeight();
                }
            } else if (li.state == li.STATE_FIELD)//text field
            {
                if (pos + lineHeight * 2 - scrollOffset <= 0) {
                    pos = pos + lineHeight * 2;
                    continue;
                }
                if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                    break;
                }

                TwoLineItem item = li.getField();
                String rightLabel = item.getSubtitle();

                // A field with no text shows maxSize + 1 underscores as a placeholder; maxSize 5
                // gives 6.
                if (rightLabel == null) {
                    rightLabel = "_";
                    for (int j = 0; j < item.getMaxLength(); j++) {
                        rightLabel += "_";
                    }

                }
                //draw label 
                g.setColor(markerColor);
                if (pos > scrollOffset)//label 
                {
                    if (li.getImage() != null) {
                        g.drawImage(li.getImage(), contentX, -scrollOffset + pos, 20);
                        g.drawString(AppContext.translate(item.getName()), contentX + li.getImage().getWidth() + 5, -scrollOffset + pos, 20);
                    } else {
                        g.drawString(AppContext.translate(item.getName()), contentX, -scrollOffset + pos, 20);
                    }
                }
                pos = pos + lineHeight;
                //draw edit field bg 
                if (AppContext.bgSelectImage != null) {
                    // Tiles cover the whole row with width / tile width + 1 copies, for example
                    // five 50 px tiles on a 240 px screen.
                    for (int j = 0; j <= (screenWidth) / AppContext.bgSelectImage.getWidth(); j++) {
                        g.drawImage(AppContext.bgSelectImage, AppContext.bgSelectImage.getWidth() * j, -scrollOffset + pos, 20);
                    }
                }
                if (visibleItemIndexes != null && visibleItemIndexes[selectedIndex] == i) {
                    g.setColor(frameColor);
                    g.fillRect(contentX, -scrollOffset + pos, screenWidth - 1, lineHeight);
                    g.setColor(accentColor);
                }
                //draw edit field fg
                g.setColor(accentColor);
                if (pos > scrollOffset) {
                    if (item.getInputType() == 0x00000040) {//PASSWORD
                        if (item.getSubtitle() == null) {
                            g.drawString("", contentX, -scrollOffset + pos, 20);
                        } else {
                            // Masked with one '*' per character, so only the length shows.
                            String star = "";
                            for (int j = 0; j < item.getSubtitle().length(); j++) {
                                star = "*" + star;
                            }
                            g.drawString(star, contentX, -scrollOffset + pos, 20);
                        }

                    } else {
                        g.drawString(rightLabel, contentX, -scrollOffset + pos, 20);
                    }
                }

                pos = pos + lineHeight;
            } else if (li.state == li.STATE_CHOICE)//choice item
            {
                // Selectable list row: draws label and optional left icon, highlighted when focused
                if (pos + lineHeight * 2 - scrollOffset <= 0) {
                    pos = pos + lineHeight * 2;
                    continue;
                }
                if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                    break;
                }

                OptionEntry opt = li.getChoice();
                // getState() is the position of the current option, which is shown in the value
                // row.
                int selectItem = opt.getState();
                String rightLabel = opt.getItem(selectItem);
                //draws label 
                g.setColor(focusColor);
                if (pos > scrollOffset) {
                    if (li.getImage() != null) {
                        g.drawImage(li.getImage(), contentX, -scrollOffset + pos, 20);
                        g.drawString(AppContext.translate(opt.getLabel()), contentX + li.getImage().getWidth() + 5, -scrollOffset + pos, 20);
                    } else {
                        g.drawString(AppContext.translate(opt.getLabel()), contentX, -scrollOffset + pos, 20);
                    }
                }

                pos = pos + lineHeight;
                //draw bg  
                if (AppContext.bgSelectImage != null) {
                    for (int j = 0; j <= (screenWidth) / AppContext.bgSelectImage.getWidth(); j++) {
                        g.drawImage(AppContext.bgSelectImage, AppContext.bgSelectImage.getWidth() * j, -scrollOffset + pos, 20);
                    }
                }
                g.setColor(accentColor);
                if (visibleItemIndexes != null && visibleItemIndexes[selectedIndex] == i) {
                    g.setColor(dimColor);
                    g.fillRect(contentX, -scrollOffset + pos, screenWidth - 1, lineHeight);
                    g.setColor(highlightColor);

                }
                //draw content
                if (pos > scrollOffset) {
                    g.drawString(AppContext.translate(rightLabel), contentX, -scrollOffset + pos, 20);
                }
                pos = pos + lineHeight;
            } else if (li.state == li.STATE_SEPARATOR) {
                // Separator: fills a centred bar
                if (pos + lineHeight - scrollOffset <= 0) {
                    pos = pos + lineHeight;
                    continue;
                }
                if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                    break;
                }
                int old = g.getColor();
                g.setColor(lightColor);
                if (pos > scrollOffset) {
                    // li.thickness is the bar's thickness and li.width its length.
                    g.fillRect((screenWidth - li.width) / 2, pos - scrollOffset, li.width, li.thickness);
                }
                g.setColor(old);
                pos += lineHeight;
            }

            if (pos - scrollOffset > screenHeight - bottomBarHeight) {
                break;
            }

        }

        needsRepaint = false;
    }
}
