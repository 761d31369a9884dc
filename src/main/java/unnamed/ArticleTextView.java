/*
 * Shows a scrolling form of stacked blocks (wrapped text, image links, input fields, choices and
 * separators), paints them each frame and lets the user scroll, select and fire commands. Every
 * add, insert or remove rebuilds visibleIndices through visibleItemIndices and then recomputes
 * contentHeight through layoutItems, so both follow itemList. draw paints the title, the blocks,
 * the scroll bar and the command menu, then runs any select left pending by a tap and advances a
 * fling. The pointer handlers keep their gesture state in static fields. onPointerUp either starts
 * a fling or hit-tests rows, and onKey turns soft keys, the d-pad and digits into menu moves,
 * scrolling, input screens and listener.handleAction calls.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

import mosbase.GameBase;

/**
 * topItems, bottomItems and listener are inherited fields. Left-soft-key commands go to topItems,
 * right-soft-key commands go to bottomItems, and every action is reported to listener.
 */
public class ArticleTextView extends Screen implements CommandListener {
    public static int STYLE_PLAIN = 0;
    public static int STYLE_LINK = 1;
    public static int STYLE_INPUT = 3;
    /**
     * This static palette is shared by all instances. paintItems reads backColorTop,
     * backColorBottom, selectedBoxColor, linkColor, fieldColor, buttonColor, itemChoiceBoxColor,
     * imageColor, commandSelectedColor and imageSelectedColor.
     */
    public static int backColorTop = AppConfig.ColorDarkGrayA;
    public static int backColorBottom = AppConfig.ColorWhite;
    public static int titleColor = AppConfig.ColorBlackA;
    public static int titleTextColor = AppConfig.ColorDarkGrayB;
    public static int menuBackColor = AppConfig.ColorWhiteB;
    public static int menuTextColor = AppConfig.ColorDarkGrayC;
    public static int menuSelectedColor = AppConfig.ColorWhiteC;
    public static int menuSelectedTextColor = AppConfig.ColorWhiteD;
    public static int borderColor = AppConfig.ColorBlack;
    public static int scrollBarColor = AppConfig.ColorBlueGrayA;
    public static int scrollBackColor = AppConfig.ColorBlackB;
    public static int selectedBoxColor = AppConfig.ColorTealA;
    public static int textColor = AppConfig.ColorPaleGrayA;
    public static int linkColor = AppConfig.ColorWhiteE;
    public static int buttonColor = AppConfig.ColorBlackC;
    public static int fieldColor = AppConfig.ColorBlueGrayB;
    public static int fieldTextColor = AppConfig.ColorPaleGrayB;
    public static int itemChoiceBoxColor = AppConfig.ColorWhiteF;
    public static int itemChoiceTextColor = AppConfig.ColorLightGrayA;
    public static int commandSelectedColor = AppConfig.ColorBlackD;
    public static int imageColor = AppConfig.ColorGreenA;
    public static int imageSelectedColor = AppConfig.ColorBlueGrayC;
    public static int separatorColor = AppConfig.ColorWhiteG;
    public static int shadowColor = AppConfig.ColorLightGrayB;
    /**
     * Holds the text of the block being painted, so paintItems can check whether a wrapped line
     * ends in a line break.
     */
    private String currentText;
    String pageTitle = "";
    int itemX = 0;
    int scrollOffsetX = 0;
    /**
     * These start from the display size. draw replaces them each frame with
     * HudRenderer.screenWidth and screenHeight.
     */
    int screenWidth = AppContext.display.getWidth();
    int screenHeight = AppContext.display.getHeight();
    int itemCount = 1;
    /**
     * The command menu width starts at 80 px and only grows, as addCommand meets wider labels.
     */
    int menuWidth = 80;
    /**
     * This indexes visibleIndices, not itemList. visibleItemIndices pulls it back to the last
     * entry when the list shrinks.
     */
    public int selectedIndex = 0;
    /**
     * Holds the itemList positions of the selectable rows (image links that have an image, fields
     * and choices) from the top down to the first row below the screen. It stays null while there
     * are none, so every reader checks for null first.
     */
    int[] visibleIndices = null;
    boolean needsRepaint = false;
    /**
     * The row height is at least 28 px at first. initScreen replaces it with the top bar image
     * height, and draw replaces it again with HudRenderer.rowHeight.
     */
    public int lineHeight = AppContext.font.getTextHeight() > 28 ? AppContext.font.getTextHeight() : 28;
    public int headerHeight = lineHeight;
    public int footerHeight = lineHeight;
    /**
     * This default input screen allows 200 characters. A select on a field row replaces it with
     * one built from that field.
     */
    public MessageItem inputField = new MessageItem(AppContext.translate("Input"), "", 200, 0);
    public ListPanel settingItem = new ListPanel(AppContext.translate("User Setting"));
    int pageStart = 0;
    /**
     * Holds TextBlock objects in display order. The Vector is untyped, so every reader casts.
     */
    Vector itemList = new Vector();
    /**
     * commandOpen marks the top (left soft key) menu as open and linkOpen the bottom (right soft
     * key) menu. Both menus move the same commandIndex.
     */
    boolean commandOpen = false;
    boolean linkOpen = false;
    boolean showPageNumbers = false;
    int commandIndex = 0;
    int lastCommandIndex = -1;
    /**
     * initScreen sets this to the height between the top and bottom bars. Scrolling stops once
     * contentHeight - scrollY reaches it; with 320 px of screen and 40 px bars it is 240.
     */
    private int contentTop = 0;
    /**
     * Total content height from layoutItems. After each add or remove it is raised to at least
     * contentTop, so a short form has no scroll range.
     */
    private int contentHeight = 0;
    /**
     * Text wraps to screenWidth minus this padding on both sides. initScreen sets it to the scroll
     * bar background width.
     */
    private int horizontalPadding = 8;
    int tapX = 0;
    int pageNumber = 0;
    int pageCount = 0;
    /**
     * Pixels scrolled from the top of the content. Dragging and flinging keep it between 0 and
     * contentHeight - contentTop.
     */
    private int scrollY = 0;
    int dragOffset = 0;
    int dragStartX = 0;
    int dragStartY = 0;
    /**
     * onPointerUp sets it at release, and draw moves it one step toward zero each frame.
     */
    int scrollVelocity = 0;
    int maxVisibleLines = 15;
    /**
     * Serves two gestures. In the bottom strip it gathers horizontal travel toward the next 50 px
     * command step. In the content area it holds the last capped vertical move, which draw then
     * uses to scale fling steps.
     */
    public int dragDelta = 0;
    
    public long lastEventTime = 0;
    /**
     * Set true at each release and false when a horizontal swipe turns a page.
     */
    public boolean autoScroll = true;
    /**
     * Goes false when a tap hits a row or command and back to true in draw after the deferred
     * select. While it is false, onPointerUp ignores releases.
     */
    public boolean itemActive = true;
    /**
     * The time of the last up or down key press and the current scroll multiplier (1 to 5), used
     * to speed up repeated presses.
     */
    public long lastKeyTime = 0;
    public int keyRepeat = 1;
    /**
     * This constructor skips initScreen, so bar heights, padding and the title keep their defaults
     * and inputField gets no OK command or listener.
     */
    public ArticleTextView() {
      
  	}

    /**
     * Loads the shared images, takes bar sizes from them and registers this form on the default
     * input screen.
     */
    public ArticleTextView(String title) {
  		
        initScreen(title);
    }

    /**
     * Returns a copy one element longer with value at the end, treating null as an empty array.
     * Each call copies the whole array.
     */
    private int[] appendIndex(int[] indexes, int value) {
        int oldLength = indexes != null ? indexes.length : 0;
        int[] newIndexes = new int[oldLength + 1];
        for (int i = 0; i < oldLength; i++) {
            newIndexes[i] = indexes[i];
        }
        newIndexes[oldLength] = value;
        return newIndexes;
    }

    /**
     * Returns itemList.size() after the add, which is one more than the new block's 0-based
     * position: the first block added returns 1. removeItem and insertLinkItem take 0-based
     * positions.
     */
    public int addSeparator(int offset, int width, int thickness) {
        TextBlock item = new TextBlock();
        item.setDimensions(offset, width, thickness);
        itemList.add(item);
        int index = itemList.size();
        // visibleIndices is rebuilt before the layout pass. A separator is never selectable, but
        // the rebuild also re-clamps selectedIndex.
        visibleIndices = visibleItemIndices();
        contentHeight = layoutItems(itemList);
        if (contentHeight < contentTop) contentHeight = contentTop;
        return index;
    }

    /**
     * Sums block heights into a total. Text is lines × lineHeight, an image link is half a row
     * plus the image height, fields and choices are two rows, and a separator is one row. At
     * lineHeight 28, a 3-line text plus a field totals 84 + 56 = 140.
     */
    public int layoutItems(Vector items) {
        int size = items.size();
        int yOffset = 0;
        int index = 0;
        while (index < size) {
            TextBlock item = (TextBlock) itemList.get(index);
            if (item.state == item.STATE_TEXT) {
                item.getOffsets();
                yOffset += item.countLines() * lineHeight;
            } else if (item.state == item.STATE_IMAGE) {
                BitmapImage image = item.getSourceImage();
                if (image != null) {
                    yOffset = yOffset + (lineHeight / 2) + image.getHeight();
                }
            } else if (item.state == item.STATE_FIELD) {
                yOffset += (lineHeight * 2);
            } else if (item.state == item.STATE_CHOICE) {
                yOffset += (lineHeight * 2);
            } else if (item.state == item.STATE_SEPARATOR) {
                yOffset += lineHeight;
            }
            index++;
        }
        // The scroll button is built from the contentHeight stored before this pass, because
        // callers store the returned total only after this method returns.
        AppContext.scrollButtonImage = HudRenderer.createScrollButton(contentTop, contentHeight);
        if (contentHeight < contentTop) contentHeight = contentTop;
        return yOffset;
    }

    /**
     * The ImageItem supplies the picture, its alignment (0 centred, 1 at x = 2) and the action
     * string that onKey runs on select.
     */
    public int addLinkItem(ImageItem other) {
        TextBlock item = new TextBlock();
        item.setSource(other);
        itemList.add(item);
        int index = itemList.size();
        visibleIndices = visibleItemIndices();
        contentHeight = layoutItems(itemList);
        if (contentHeight < contentTop) contentHeight = contentTop;
        return index;
    }

    /**
     * Returns the same 1-based count as the other add methods. The text is wrapped once here, so
     * later width or padding changes do not re-wrap it.
     */
    public int addTextItem(String text, TextMeasurer font, int color) {
        TextBlock item = new TextBlock();
        item.setText(text);
        item.setTextStyle(color, font);
        // Wrap width example: screenWidth 240 with padding 8 gives 240 - 16 = 224 px per line.
        item.setOffsets(HudRenderer.wrapTextWithFont(text, screenWidth - (horizontalPadding * 2), font));
        itemList.add(item);
        int index = itemList.size();
        visibleIndices = visibleItemIndices();
        contentHeight = layoutItems(itemList);
        if (contentHeight < contentTop) contentHeight = contentTop;
        return index;
    }

    /**
     * Same as addTextItem, except paintItems tiles image across the screen width behind the
     * block's first line.
     */
    public int addTextItemWithImage(String text, TextMeasurer font, int color, BitmapImage image) {
        TextBlock item = new TextBlock();
        item.setText(text);
        item.setTextStyle(color, font);
        item.setImage(image);
        item.setOffsets(HudRenderer.wrapTextWithFont(text, screenWidth - (horizontalPadding * 2), font));
        itemList.add(item);
        int index = itemList.size();
        visibleIndices = visibleItemIndices();
        contentHeight = layoutItems(itemList);
        if (contentHeight < contentTop) contentHeight = contentTop;
        return index;
    }

    /**
     * The image, if any, is drawn left of the field's label, and the label then starts 5 px after
     * the image's right edge.
     */
    public int addTextFieldItem(TwoLineItem field, BitmapImage image) {
        TextBlock item = new TextBlock();
        item.setField(field);
        item.setImage(image);
        itemList.add(item);
        int index = itemList.size();
        visibleIndices = visibleItemIndices();
        contentHeight = layoutItems(itemList);
        if (contentHeight < contentTop) contentHeight = contentTop;
        return index;
    }

    /**
     * Vector.removeElementAt throws ArrayIndexOutOfBoundsException for a position at or past the
     * size, and the layout then is not refreshed.
     */
    public void removeItem(int index) {
        if (index >= 0) {
            // Negative indexes are ignored. visibleIndices is rebuilt, as each add rebuilds it.
            itemList.removeElementAt(index);
            visibleIndices = visibleItemIndices();
            contentHeight = layoutItems(itemList);
            if (contentHeight < contentTop) contentHeight = contentTop;
        }
    }

    /**
     * Held keys arrive here and are treated as fresh presses, so within a second they raise
     * keyRepeat toward 5 and speed up scrolling.
     */
    @Override
    public void onKeyRepeat(int key, int action) {
        onKey(key, action);
    }

    /**
     * Inserts at a 0-based position and returns nothing. A position past the end makes Vector
     * throw before the layout refresh.
     */
    public void insertLinkItem(int index, ImageItem other) {
        if (index >= 0) {
            TextBlock item = new TextBlock();
            item.setSource(other);
            itemList.insertElementAt(item, index);
            visibleIndices = visibleItemIndices();
            contentHeight = layoutItems(itemList);
            if (contentHeight < contentTop) contentHeight = contentTop;
        }
    }

    /**
     * Paint order is background, title, blocks, scroll bar, command menu, then title again, so the
     * header stays on top of scrolled rows.
     */
    @Override
    public void draw(Graphics g) {
        // Metrics are refreshed from HudRenderer each frame, so layout follows bar and row sizes changed
        // elsewhere.
        screenWidth = HudRenderer.screenWidth;
        screenHeight = HudRenderer.screenHeight;
        headerHeight = HudRenderer.topBarHeight;
        footerHeight = HudRenderer.bottomBarHeight;
        lineHeight = HudRenderer.rowHeight;
        // Clears the whole screen with whatever colour the Graphics object last held.
        g.fillRect(0, 0, screenWidth, screenHeight);
        try {
            g.setFont(AppContext.font);
            paintTitle(g);
            paintItems(g);
            g.setFont(AppContext.font);
            // The scroll bar is hidden while a page slides in from the left.
            if (TransitionHandler.phase != TransitionHandler.modeSlideFromLeft) {
                paintScrollBar(g);
            }
            // Draws the top and bottom command menus and the bottom command strip over the blocks.
            paintItemsBody(g);
            paintTitle(g);
            if (AppContext.debugLevel == 1) {
            	HudRenderer.drawDebugInfo(g);
            }
            if(itemActive == false) {
            	// A tap in onPointerUp only records the target and clears itemActive. The select runs
            	// here on the next frame, after the highlight has been repainted, and itemActive
            	// is set again so onPointerUp accepts input.
            	onKey(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DPAD_CENTER);
            	itemActive = true;
            }
            // Fling: the velocity decays by one step per frame
            if (Math.abs(scrollVelocity) > 1 && flingSpeed != 0) {
                // Steps toward zero keep the sign: 10 becomes 9 and -10 becomes -9.
                scrollVelocity -= Math.abs(scrollVelocity) / scrollVelocity;
                // The step shrinks as the velocity falls. With dragDelta 20, flingSpeed 10 and
                // velocity 9, pageDelta is 20*9/10 = 18 and scrollY drops by 18 px.
                pageDelta = (dragDelta * scrollVelocity) / flingSpeed;
                scrollY -= pageDelta;
                System.out.println("Mlist3 switchPage delta" + pageDelta);
                // Clamped to the last full viewport, scrollY ≤ contentHeight - contentTop, and
                // then to 0 at the top.
                if (contentHeight - scrollY <= contentTop) {
                    scrollY = contentHeight - contentTop;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                }
            } else if (Math.abs(pageDelta) >= 2) {
                // Runs once the velocity is ±1 or 0. At velocity 1, pageDelta halves each frame
                // (18 → 9 → 4 → 2 → 1) until it falls below 2. At 0 it stops at once.
                pageDelta = (scrollVelocity * pageDelta) / 2;
                scrollY -= pageDelta;
                if (contentHeight - scrollY <= contentTop) {
                    scrollY = contentHeight - contentTop;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
        } catch (Exception exc) {
            // Any exception during painting is printed, and the rest of that frame is skipped.
            exc.printStackTrace();
        }
    }

    /**
     * onKey calls listener.handleAction for soft keys, paging and selects, so it must be set
     * before input arrives.
     */
    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Null commands are ignored. The label is measured after translation, so menuWidth fits the
     * text actually shown.
     */
    public void addCommand(MenuEntry command) {
        if (command != null) {
            int width = AppContext.font.measureText(AppContext.translate(command.getTitle())) + 14;
            // menuWidth is the widest command label plus 14 px, never below 80. A 60 px label
            // leaves 80, and a 90 px label makes 104.
            if (width > menuWidth) {
                menuWidth = width;
            }
            // Group 1 commands open from the right soft key and all other groups from the left.
            if (1 == command.getGroup()) {
                bottomItems.add(command);
            } else {
                topItems.add(command);
            }
        }
    }

    /**
     * Receives commands from this form's input screen (its OK command) as well as direct calls. It
     * ends by putting this form back on screen for every command.
     */
    @Override
    public void handleAction(MenuEntry command, EventQueue event) {
        // Copies the input screen's text into the field row under the selection, which is how
        // edited text reaches the form.
        if (inputField.getText() != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (visibleIndices != null) {
                    // Requires visibleIndices[selectedIndex] to be a valid itemList position. Only
                    // a field row takes the text.
                    TextBlock visibleItem = (TextBlock) itemList.get(visibleIndices[selectedIndex]);
                    if (visibleItem.state == visibleItem.STATE_FIELD) {
                        visibleItem.getField().setSubtitle(inputField.getText());
                    }
                }
            }
        }
        if (AppContext.commandLabels[AppContext.LABEL_EXIT].equals(command.getTitle())) {
        	  // Exit goes to the game base. Any failure there is swallowed so the screen below is
        	  // still restored.
        	  try {
                   GameBase.exit();
               } catch (Exception exc) {
              }
           
        }
        // The No command shows this form. The two lines below do the same for every command, Exit
        // included.
        if (AppContext.commandLabels[AppContext.LABEL_NO].equals(command.getTitle())) {
            AppContext.display.show(this);
        }
        // Makes the display current in the switcher before showing this form on it.
        AppContext.screenSwitcher.setCurrent(AppContext.display);
        AppContext.display.show(this);
    }

    /**
     * Only the shared image block and the size reads are inside try. A failure there is printed
     * and leaves the old sizes and title in place.
     */
    public void initScreen(String title) {
        try {
            // Shared images are loaded once per process. bitmapFont marks the main set as loaded,
            // so later forms skip the block.
            if (AppContext.bgSelectImage == null) {
                AppContext.bgSelectImage = BitmapImage.load("/mosbase/res/bgselect.png");
            }
            // the bottom strip where a drag steps through the commands
            if (AppContext.scrollHandleImage == null) {
                AppContext.scrollHandleImage = BitmapImage.load("/mosbase/res/slidebg.png");
            }
            if (AppContext.bitmapFont == null) {
                if (AppContext.useBackgroundImage) {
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
            // The header, footer and row heights are taken from the bar images, so lineHeight
            // equals the top bar height until draw overrides it.
            headerHeight = AppContext.topBarImage.getHeight();
            footerHeight = AppContext.bottomBarImage.getHeight();
            horizontalPadding = AppContext.scrollBgImage.getWidth();
            lineHeight = AppContext.topBarImage.getHeight();
            pageTitle = title;
            // The viewport between the bars. For example, 320 - 40 - 40 = 240.
            contentTop = screenHeight - headerHeight - footerHeight;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Runs even when loading failed, so the default input screen always returns its OK command
        // here through handleAction.
        inputField.addCommand(AppContext.okCommand);
        inputField.setCommandListener(this);
    }

    /**
     * Walks the blocks from headerHeight down, using the same row heights as paintItems. It
     * collects selectable rows and stops at the first block whose bottom lies below scrollY +
     * screenHeight. Fields and choices are collected even when scrolled above the top, while image
     * links count only if their bottom is below scrollY.
     */
    public int[] visibleItemIndices() {
        int size = itemList.size();
        int yOffset = headerHeight;
        int[] visibleIndices = null;
        // Text and separator blocks only advance yOffset, so they never enter the list and can
        // never be selected.
        for (int index = 0; index < size; index++) {
            TextBlock item = (TextBlock) itemList.get(index);
            if (item.state == item.STATE_TEXT) {
                short[] offsets = item.getOffsets();
                // Lines as onPointerUp and paintItems count them. Text without lines adds no
                // height here.
                int lineCount = item.countLines();
                if (lineCount <= 0) continue;
                yOffset += lineCount * lineHeight;
                if (yOffset - scrollY <= screenHeight) continue;
                break;
            }
            if (item.state == item.STATE_IMAGE) {
                BitmapImage image = item.getSourceImage();
                if (image != null) {
                    // An image link starts a quarter row below the running offset. At lineHeight
                    // 28 that is a 7 px gap.
                    int linkTop = yOffset + lineHeight / 4;
                    if ((linkTop + image.getHeight()) > scrollY) {
                        visibleIndices = appendIndex(visibleIndices, index);
                    }
                    yOffset = linkTop + image.getHeight();
                }
            } else if (item.state == item.STATE_FIELD) {
                visibleIndices = appendIndex(visibleIndices, index);
                yOffset = yOffset + lineHeight + lineHeight;
            } else if (item.state == item.STATE_CHOICE) {
                visibleIndices = appendIndex(visibleIndices, index);
                yOffset = yOffset + lineHeight + lineHeight;
            } else if (item.state == item.STATE_SEPARATOR) {
                yOffset += lineHeight;
            }
            // The walk ends once the running offset, shifted by the scroll, passes the screen
            // bottom, so rows further down are never selectable until scrolled into view.
            if (yOffset - scrollY <= screenHeight) continue;
            break;
        }
        // selectedIndex indexes the list returned here, so a shorter list takes it to its last row
        if (visibleIndices != null && selectedIndex >= visibleIndices.length) {
            selectedIndex = visibleIndices.length - 1;
        }
        return visibleIndices;
    }

    /**
     * A title is a plain text block with no font and colour 0.
     */
    public int addTitleItem(String title) {
        return addTextItem(title, null, 0);
    }

    /**
     * These gesture fields are static, so every ArticleTextView instance shares one set. The fling in
     * draw also reads pageDelta and flingSpeed from here.
     */
    public static int pressX = 0;
    public static int pressY = 0;
    public static int lastPointerX = 0;
    public static int lastPointerY = 0;
    public static int dragCount = 0;
    public static int dragStartCount = 0;
    public static int pressCount = 0;
    public static int pageDelta = 0;
    public static int moveDistance = 0;
    public static int releaseVelocity = 0;
    public static int tapCount = 0;
    public static int flingSpeed = 0;
    public static int scrollRate = 0;
    public static int holdCount = 0;
    public static int moveCount = 0;
    public static int repaintCount = 0;
    /**
     * Set on press and after each content move. Velocities divide by the milliseconds since it.
     */
    public static long lastDragTime = 0L;

    /**
     * Returns while an earlier tap is still pending. Otherwise the command menu is tested first,
     * then vertical travel decides between a fling and a row tap, and finally the bottom corners
     * act as soft keys.
     */
    @Override
    public void onPointerUp(int x, int y) {
    	
    	if(itemActive == false) return;
        // deltaY must be taken before dragStartY is reset to 0 below. It is the vertical move
        // since the last onPointerMove or onPointerDown.
        int deltaY = y - dragStartY;
        dragStartX = 0;
        dragStartY = 0;
        dragCount = 0;
        dragStartCount = 0;
        lastEventTime = 0L;
        autoScroll = true;
        lastPointerX = x;
        lastPointerY = y;
        // Open top commands stack upward from the footer, with the last entry just above it. With
        // 3 commands, lineHeight 28, screenHeight 320 and footer 40, entry 0 spans y 196 to 224
        // and entry 2 spans y 252 to 280.
        if (commandOpen) {
            int topCommandSize = topItems.size();
            for (int cmdIdx = 0; cmdIdx < topCommandSize; cmdIdx++) {
                MenuEntry cmd = (MenuEntry) topItems.get(cmdIdx);
                // The hit box is as wide as the menu plus the width of the second command hint.
                int commandWidth = menuWidth + AppContext.font.measureText(AppContext.commandHints[1]);
                int commandOffset = lineHeight * (topCommandSize - cmdIdx);
                int commandX = itemX;
                int commandY = ((screenHeight - commandOffset) - footerHeight);
                if (x < commandX || x > commandX + commandWidth || y < commandY || y > commandY + lineHeight) continue;
                commandIndex = cmdIdx;
                // The select is deferred. The next draw sends a centre key while commandOpen is
                // still true, which fires topItems[commandIndex].
                itemActive = false;
                AppContext.log("Command " + cmd.getTitle());
                return;
            }
        }
        // lastPointerY was just set to y, so this measures vertical travel since onPointerDown stored
        // pressY. More than 10 px, above the bottom bar, counts as a fling. Anything else counts
        // as a tap.
        if (Math.abs(lastPointerY - pressY) > 10 && y < HudRenderer.screenHeight - HudRenderer.bottomBarHeight) {
            // Capping example: a 130 px move gives speedFactor 130/50 = 2 and moveSpeed 50, and
            // -130 gives -50. Moves of 50 px or less pass unchanged with factor 1.
            int moveSpeed = deltaY;
            int speedFactor;
            if (Math.abs(moveSpeed) > 50) {
                speedFactor = Math.abs(moveSpeed) / 50;
                moveSpeed = (Math.abs(moveSpeed) * 50) / moveSpeed;
            } else {
                speedFactor = 1;
            }
            // The elapsed time falls back to 1 ms so a zero interval cannot divide by zero. The
            // velocity from the last onPointerMove is added on top.
            scrollVelocity = (speedFactor * 10 * moveSpeed) / (int) (System.currentTimeMillis() - lastDragTime > 0 ? System.currentTimeMillis() - lastDragTime : 1) + releaseVelocity;
            // flingSpeed keeps the starting magnitude, so draw scales each step by the remaining
            // fraction of it.
            flingSpeed = Math.abs(scrollVelocity);
            System.out.println("pointerReleased inside " + " moveSpeed " + scrollVelocity + " moveDistance " + dragDelta);
        } else {
            if (commandOpen == false) {
                // Repeats paintItems' layout walk. currentLinkItem counts selectable rows in the
                // same order as visibleItemIndices, so the hit row's count becomes selectedIndex.
                int itemCnt = itemList.size();
                int offsetY = headerHeight;
                visibleIndices = visibleItemIndices();
                int currentLinkItem = 0;
                int hitX = 0;
                int index = 0;
                for (index = 0; index < itemCnt; index++) {
                    TextBlock item = (TextBlock) itemList.get(index);
                    if (item.state == item.STATE_TEXT) {
                        item.getOffsets();
                        int lineCount = item.countLines();
                        if (lineCount <= 0) continue;
                        offsetY += lineCount * lineHeight;
                        if (offsetY - scrollY <= screenHeight) continue;
                        break;
                    }
                    if (item.state == item.STATE_IMAGE) {
                        BitmapImage image = item.getSourceImage();
                        if (image != null) {
                            int checkY = offsetY + lineHeight / 4;
                            if ((checkY + image.getHeight()) > scrollY) {
                                if (item.source.getAlign() == 0) {
                                    hitX = (screenWidth - image.getWidth()) / 2;
                                } else if (item.source.getAlign() == 1) {
                                    hitX = 2;
                                }
                                // The hit box starts at the running offset, matching paintItems,
                                // which draws the image at that offset rather than after the
                                // quarter-row gap.
                                int hitY = -scrollY + offsetY;
                                int hitWidth = image.getWidth();
                                int hitHeight = image.getHeight();
                                if (x >= hitX && x <= hitX + hitWidth && y >= hitY && y <= hitY + hitHeight) {
                                    AppContext.log("Image item " + index + " linkItemID " + currentLinkItem + "  pageLinkItemList " + visibleIndices.length);
                                    selectedIndex = currentLinkItem;
                                    itemActive = false;
                                    
                                }
                                currentLinkItem++;
                            }
                            offsetY = offsetY + lineHeight / 4 + image.getHeight();
                        }
                    } else if (item.state == item.STATE_FIELD) {
                        // The first row of a field holds its label. Only the second, value row is
                        // tappable, across the full width.
                        offsetY += lineHeight;
                        hitX = itemX;
                        int hitY = -scrollY + offsetY;
                        int hitWidth = screenWidth - 1;
                        int hitHeight = lineHeight;
                        if (x >= hitX && x <= hitX + hitWidth && y >= hitY && y <= hitY + hitHeight) {
                            selectedIndex = currentLinkItem;
                            itemActive = false;
                            AppContext.log("TextField" + index);
                        }
                        offsetY += lineHeight;
                        currentLinkItem++;
                    } else if (item.state == item.STATE_CHOICE) {
                        offsetY += lineHeight;
                        hitX = itemX;
                        int hitY = -scrollY + offsetY;
                        int hitWidth = screenWidth - 1;
                        int hitHeight = lineHeight;
                        if (x >= hitX && x <= hitX + hitWidth && y >= hitY && y <= hitY + hitHeight) {
                            selectedIndex = currentLinkItem;
                            itemActive = false;
                            AppContext.log("Item Choice" + index);
                        }
                        currentLinkItem++;
                        offsetY += lineHeight;
                    } else if (item.state == item.STATE_SEPARATOR) {
                        offsetY += lineHeight;
                    }
                    if (offsetY - scrollY <= screenHeight) continue;
                    break;
                }
            } else {
                // A tap elsewhere while the top menu is open only closes it.
                commandOpen = false;
            }
            System.out.println("MForm2 pointerReleased ************************");
            // Touches on the bottom bar within 150 px of the left or right edge act as the left or
            // right soft key. This also runs after a row was hit.
            if (y > screenHeight - footerHeight && x < 150) {
                onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
            } else if (y > screenHeight - footerHeight && x > AppContext.display.getWidth() - 150) {
                onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
            }
        }
    }

    /**
     * Page numbers appear only after setPageNumbers turns them on.
     */
    public void paintTitle(Graphics g) {
        HudRenderer.drawTitleText(g, pageTitle, pageStart, showPageNumbers, pageCount, pageNumber);
    }

    /**
     * A touch in the bottom strip, as tall as scrollHandleImage, steps through commands. Anywhere
     * else between the bars it scrolls the content and can turn pages sideways.
     */
    @Override
    public void onPointerMove(int x, int y) {
        lastPointerX = x;
        lastPointerY = y;
        int moveY = y - dragStartY;
        int moveX = x - dragStartX;
        if (y > HudRenderer.screenHeight - AppContext.scrollHandleImage.getHeight()) {
            // The product is negative when the drag reverses, so the accumulator restarts in the
            // new direction.
            dragDelta = (dragDelta * moveX < 0) ? 0 : dragDelta;
            dragDelta += moveX;
            if (Math.abs(dragDelta) > 50) {
                // Each 50 px of horizontal travel moves one command. A +130 px total moves 2 and
                // keeps 30 toward the next step.
                commandIndex = commandIndex + (dragDelta / 50);
                if (commandIndex < 0) {
                    commandIndex = 0;
                }
                // Clamped to the command list. With no top commands this leaves -1.
                if (commandIndex >= topItems.size()) {
                    commandIndex = topItems.size() - 1;
                }
                dragDelta = dragDelta % 50;
            }
            moveDistance = Math.abs(moveX);
            // dragOffset moves against the finger, and paintItemsBody eases it back to 0 in later
            // frames.
            dragOffset = dragOffset - moveX;
            dragStartY = y;
            dragStartX = x;
            return;
        }
        
        int realContentHeight = contentHeight - contentTop;
        if (scrollY > realContentHeight) {
            scrollY = scrollY;
        }
        // Rebuilds the viewport height and scroll button whenever the bar or screen sizes have
        // changed since the last layout.
        if(contentTop != screenHeight - headerHeight - footerHeight){
        	contentTop = screenHeight - headerHeight - footerHeight;
        	AppContext.scrollButtonImage = HudRenderer.createScrollButton(contentTop , contentHeight);
        }
        int scrollHandleY = screenHeight - AppContext.scrollButtonImage.getHeight() - headerHeight - footerHeight;
        
        // Moves over the bars only move the reference point, so the next move inside starts from
        // here.
        if (x < (screenWidth - screenWidth) || y < headerHeight || y > screenHeight - footerHeight) {
            dragStartY = y;
            dragStartX = x;
            return;
        }
      
        
        int moveSpeed = moveY;
        int speedFactor;
        if (Math.abs(moveSpeed) > 50) {
            speedFactor = Math.abs(moveSpeed) / 50;
            moveSpeed = (Math.abs(moveSpeed) * 50) / moveSpeed;
        } else {
            speedFactor = 1;
        }
        // This uses the same cap as onPointerUp. For example, -50 px with factor 2 over 100 ms gives
        // 2*10*-50/100 = -10. It is stored for the next onPointerUp to add to the fling.
        releaseVelocity = (speedFactor * 10 * moveSpeed) / (int) (System.currentTimeMillis() - lastDragTime > 0 ? System.currentTimeMillis() - lastDragTime : 1);
        dragDelta = Math.abs(moveSpeed);
        // Dragging down (positive moveSpeed) lowers scrollY and shows earlier content. Both clamps
        // below match the fling's limits.
        scrollY -= moveSpeed;
        if (contentHeight - scrollY <= contentTop) {
            scrollY = contentHeight - contentTop;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        lastDragTime = System.currentTimeMillis();
        // Horizontal travel from the press point is measured. A swipe of more than 150 px to the
        // right sends key 6 (Next) and one to the left sends key 4 (Prev).
        int horizontalDelta = lastPointerX - pressX;
        if (horizontalDelta > 150) {
            autoScroll = false;
            // the rest of the same swipe counts from here: a page for each 150 px, not for each move
            pressX = x;
            onKey(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_RIGHT);
            AppContext.log("move right : " + dragCount);
            return;
        }
        if (horizontalDelta < -150) {
            autoScroll = false;
            pressX = x;
            onKey(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_LEFT);
            AppContext.log("move left :" + dragCount);
            return;
        }
        dragStartY = y;
        dragStartX = x;
    }

    /**
     * Eases the strip offset each frame and then draws both command menus with the current
     * selection.
     */
    public void paintItemsBody(Graphics g) {
    	
        int scrollHandleWidth = AppContext.scrollHandleImage.getWidth();
        int scrollHandleOffset = scrollHandleWidth / 4;
        int rivetY = ((dragOffset + (scrollHandleOffset * 4)) % scrollHandleOffset);
        int adjust = (HudRenderer.screenWidth - (scrollHandleOffset * 4)) / 4;
        // A negative offset rises 5 px per frame and a positive one snaps to 0 within a frame: -12
        // becomes -7, then -2, then 3, then 0.
        if (dragOffset > 0) {
            dragOffset = -5;
        }
        if (dragOffset < 0) {
            dragOffset = dragOffset + 5;
        }
        HudRenderer.drawOptionMenu(g, topItems, bottomItems, pageCount, commandIndex, linkOpen, commandOpen, dragOffset);
    }

    @Override
    public void onPointerDown(int x, int y) {
        // Starts a gesture. The press point stored here is the reference for the tap test in
        // onPointerUp and the swipe test in onPointerMove. All velocity is cleared so a running fling
        // stops under the finger.
        lastDragTime = System.currentTimeMillis();
        scrollVelocity = 0;
        dragDelta = 0;
        pressCount = 0;
        tapCount = 0;
        holdCount = 0;
        moveDistance = 0;
        pressX = x;
        pressY = y;
        dragStartX = x;
        dragStartY = y;
        lastPointerX = x;
        lastPointerY = y;
    }

    /**
     * Keeps contentTop and the scroll button in step with the bar sizes before drawing the bar
     * from content height, viewport and scrollY.
     */
    public void paintScrollBar(Graphics g) {
    	if(contentTop != screenHeight - headerHeight - footerHeight){
    		contentTop = screenHeight - headerHeight - footerHeight;
    		AppContext.scrollButtonImage = HudRenderer.createScrollButton(contentTop , contentHeight);
    	}
        HudRenderer.drawProgressBar(g, contentHeight, contentTop, scrollY);
    }

    /**
     * Tests run in this order: soft keys, up, down, left, right, select, then anything else. A key
     * matches by its keyCode or by the action argument, which is how draw's deferred tap (keyCode
     * KEYCODE_5, action DPAD_CENTER) reaches select.
     */
    @Override
    public void onKey(int keyCode, int action) {
        // With more than one top command the menu opens, and with exactly one that command fires
        // at once. If the bottom menu is open, both menus just close.
        if (AppContext.isLeftSoftKey(keyCode)) {
            if (linkOpen == false) {
                if (topItems.size() > 1) {
                    commandOpen = true;
                } else if (topItems.size() == 1) {
                    MenuEntry cmd = (MenuEntry) topItems.get(0);
                    AppContext.log(cmd.getTitle());
                    listener.handleAction(cmd, null);
                }
            } else {
                linkOpen = false;
                commandOpen = false;
            }
        } else if (AppContext.isRightSoftKey(keyCode)) {
            // The mirror of the left soft key, for bottomItems. An open top menu makes this key
            // close both menus.
            if (commandOpen == false) {
                if (bottomItems.size() > 1) {
                    linkOpen = true;
                } else if (bottomItems.size() == 1) {
                    MenuEntry cmd = (MenuEntry) bottomItems.get(0);
                    AppContext.log(cmd.getTitle());
                    listener.handleAction(cmd, null);
                }
            } else {
                linkOpen = false;
                commandOpen = false;
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
            // Menu moves wrap from the first entry to the last. The second check keeps 0 when the
            // list is empty and size - 1 is -1.
            if (commandOpen || linkOpen) {
                if (commandOpen) {
                    commandIndex--;
                    if (commandIndex < 0) {
                        // If both flags were set, the index would move twice per press.
                        commandIndex = topItems.size() - 1;
                    }
                    if (commandIndex < 0) {
                        commandIndex = 0;
                    }
                }
                if (linkOpen) {
                    commandIndex--;
                    if (commandIndex < 0) {
                        commandIndex = bottomItems.size() - 1;
                    }
                    if (commandIndex < 0) {
                        commandIndex = 0;
                    }
                }
            } else {
                // Outside a menu, the selection moves first. The view scrolls only when the
                // selection is already at the top, or when nothing is selectable.
                visibleIndices = visibleItemIndices();
                // Repeated presses within a second scroll faster, up to five lines
                if (System.currentTimeMillis() - lastKeyTime < 1000) {
                    keyRepeat = (keyRepeat < 5) ? keyRepeat + 1 : 5;
                } else {
                    keyRepeat = 1;
                }
                lastKeyTime = System.currentTimeMillis();
                // Scroll step example: a third press within a second makes keyRepeat 3, and with a
                // 20 px font the view moves 60 px.
                if (visibleIndices != null) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        scrollY -= AppContext.font.getTextHeight() *keyRepeat;
                        if (scrollY < 0) {
                            scrollY = 0;
                        }
                    }
                } else {
                    scrollY -= AppContext.font.getTextHeight() *keyRepeat;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {
            if (commandOpen || linkOpen) {
                if (commandOpen) {
                    commandIndex++;
                    if (commandIndex >= topItems.size()) {
                        commandIndex = 0;
                    }
                }
                if (linkOpen) {
                    commandIndex++;
                    if (commandIndex >= bottomItems.size()) {
                        commandIndex = 0;
                    }
                }
            } else {
                visibleIndices = visibleItemIndices();
                if (System.currentTimeMillis() - lastKeyTime < 1000) {
                    keyRepeat = (keyRepeat < 5) ? keyRepeat + 1 : 5;
                } else {
                    keyRepeat = 1;
                }
                lastKeyTime = System.currentTimeMillis();
                if (visibleIndices != null) {
                    selectedIndex++;
                    if (selectedIndex >= visibleIndices.length) {
                        selectedIndex = visibleIndices.length - 1;
                        // Down scrolling happens only while content remains below the viewport,
                        // with the step growing the same way as for up.
                        if (contentHeight - scrollY > contentTop) {
                            scrollY += AppContext.font.getTextHeight() * keyRepeat;
                        }
                    }
                } else {
                    if (contentHeight - scrollY > contentTop) {
                        scrollY += AppContext.font.getTextHeight() * keyRepeat;
                    }
                }
            }
        } else if (action == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
            if (linkOpen || commandOpen) {
            } else {
                // Left sends a Prev command to the listener unless a menu is open. Either way,
                // both menus close.
                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
            }
            commandOpen = false;
            linkOpen = false;
        } else if (action == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
            // Right sends Next under the same rule as left.
            if (linkOpen || commandOpen) {
            } else {
                listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
            }
            commandOpen = false;
            linkOpen = false;
        } else if (action == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
            // When HudRenderer.commandPending is set, select clears it and fires the top command at
            // HudRenderer.pendingCommandIndex, ignoring the list.
            if (HudRenderer.commandPending == true) {
                HudRenderer.commandPending = false;
                MenuEntry cmd = (MenuEntry) topItems.get(HudRenderer.pendingCommandIndex);
            	listener.handleAction(cmd, null);
            	return;
            }
            if (linkOpen || commandOpen) {
                if (commandOpen) {
                    // The fired entry comes from the list of whichever menu is open, at the shared
                    // commandIndex.
                    MenuEntry cmd = (MenuEntry) topItems.get(commandIndex);
                    listener.handleAction(cmd, null);
                    commandOpen = false;
                } else if (linkOpen) {
                    MenuEntry cmd = (MenuEntry) bottomItems.get(commandIndex);
                    listener.handleAction(cmd, null);
                    linkOpen = false;
                }
            } else if (visibleIndices != null) {
                // A select on a list row acts by block kind: a field opens an input screen, an
                // image link runs its action string, and any other selectable row (a choice) sends
                // Select.
                TextBlock item = (TextBlock) itemList.get(visibleIndices[selectedIndex]);
                if (item.state == item.STATE_FIELD) {
                    // The field's name, current text, max length and input type seed a new input
                    // screen, which gets the OK command and this form as its listener. The
                    // text comes back through handleAction.
                    inputField = new MessageItem(item.getField().getName(), item.getField().getSubtitle(), item.getField().getMaxLength(), item.getField().getInputType());
                    inputField.setTitle(item.getField().getName());
                    inputField.setInputType(item.getField().getInputType());
                    inputField.setMessage("");
                    inputField.addCommand(AppContext.okCommand);
                    inputField.setCommandListener(this);
                    AppContext.screenSwitcher.setCurrent(inputField);
                } else if (item.state == item.STATE_IMAGE) {
                    try {
                        if (item.source.getAction().equals("comment")) {
                            listener.handleAction(new MenuEntry("comment", 3, 1), null);
                            AppContext.log("login action");
                        } else if (item.source.getAction().equals("register")) {
                            listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_REGISTER], 3, 1), null);
                            AppContext.log("register action");
                        } else if (item.source.getAction().equals("login")) {
                            listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LOGIN], 3, 1), null);
                            AppContext.log("login action");
                        } else if (item.source.getAction().equals("submit")) {
                            listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_OK], 3, 1), null);
                            AppContext.log("submit action");
                        } else if (item.source.getAction().equals("reply")) {
                            listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_ORDER], 3, 1), null);
                            AppContext.log("reply action");
                        } else if (item.source.getAction().startsWith("http://") && !AppContext.isImageUrl(item.source.getAction())) {
                            // a link row opens its link
                            AppContext.gameBase.openUrl(item.source.getAction());
                        }
                    } catch (Exception exc) {
                        // Any exception while running the action, including a null action string,
                        // shows a notice. The notice keeps the current screen as its pending
                        // screen.
                        TextPageView alert = new TextPageView("Login", "::01 " + AppContext.translate("Sorry, the handset do not support this function"), null, StyleKind.STYLE_B);
                        alert.setPendingScreen(AppContext.display.getCurrent());
                        AppContext.display.show(alert);
                    }
                } else {
                    // A selected choice row sends the Select command.
                    listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
                }
            }
        } else {
            // Any other key closes both menus and is reported by code, so keyCode 14 arrives as
            // "NUM14".
            commandOpen = false;
            linkOpen = false;
            listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
        }
    }

    /**
     * drawY walks the content from headerHeight, and each block is drawn at drawY - scrollY.
     * Blocks wholly above the view only advance drawY, and the walk stops at the first block
     * starting below the footer.
     */
    public void paintItems(Graphics g) {
        int drawY = headerHeight;
        // The clip keeps the blocks out of the header area.
        g.setClip(0, headerHeight, screenWidth, screenHeight);
        g.setColor(backColorTop);
        g.fillRect(0, headerHeight, screenWidth, screenHeight);
        g.setColor(backColorBottom);
        if (AppContext.bgImage != null) {
            g.drawImage(AppContext.bgImage, 0, headerHeight, 20);
        }
        int itemCnt = itemList.size();
        for (int index = 0; index < itemCnt; index++) {
            TextBlock item = (TextBlock) itemList.get(index);
            if (item.state == item.STATE_TEXT) {
                short[] offsets = item.getOffsets();
                int lineCount = item.countLines();
                g.setColor(item.getTextColor());
                g.setFont(item.getTextFont());
                if (lineCount <= 0) continue;
                int lineStart = 0;
                if (0 != 0) {
                    lineStart = offsets[0 - 1];
                }
                currentText = item.getText();
                int lineIndex, lineEnd;
                int lineLength;

                // A text block that ends at or above the top edge is skipped, but its full height
                // still advances drawY.
                if (lineHeight * lineCount + drawY - scrollY <= 0) {
                    drawY += lineHeight * lineCount;
                    continue;
                }
                // A block starting below the footer ends the walk.
                if (drawY - scrollY > screenHeight - footerHeight) {
                    break;
                }
                // The block's image is tiled across the row at its first line. Width 50 on a 240
                // px screen draws tiles 0 to 4, covering 250 px.
                if (item.getImage() != null) {
                	 int tileX;
                  for (tileX = 0; tileX <= (screenWidth / item.getImage().getWidth()); tileX++) {
                  	g.drawImage(item.getImage() ,(item.getImage().getWidth()) * (tileX),-(scrollY) + (drawY),20);
                  }
                }
                for (lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                    // Each offset is where line lineIndex ends. The length is the distance from the
                    // previous end. For "ab\ncd", offsets [3,5] give lengths 3 and 2.
                    lineEnd = offsets[lineIndex];
                    lineLength = lineEnd - lineStart;
                    // A trailing line break does not count as a character of the line
                    if (currentText.charAt(lineEnd - 1) == '\n') {
                        lineLength--;
                    }
                    // Empty lines are not drawn, but later lines keep their slots, because the y
                    // position comes from lineIndex.
                    if (lineLength <= 0) {
                        lineStart = lineEnd;
                        continue;
                    }
                    String textLine = item.getLine(lineIndex);
                    int startX = itemX;
                    int startY = (lineHeight * (lineIndex)) + drawY;
                    // A line is drawn only when its top lies below scrollY, so a line cut by the
                    // top edge is left out.
                    if ((lineHeight * lineIndex) + drawY > scrollY) {
                        HudRenderer.drawImageText(g, AppContext.stringPack, 18, textLine, startX, startY - scrollY);
                    }
                    if ((((lineHeight * lineIndex) + drawY) - scrollY > (screenHeight - footerHeight))) {
                        break;
                    }
                    lineStart = lineEnd;
                }
                // lineIndex equals lineCount unless the loop stopped at the footer, in which case the
                // return below ends painting.
                drawY += (lineHeight * lineIndex);
                if (drawY - scrollY > screenHeight - footerHeight) {
                    needsRepaint = false;
                    return;
                }
            } else if (item.state == item.STATE_IMAGE) {
                // The image sits at the row top. Layout then adds a quarter row plus the image
                // height, and the selection frame matches the image size and alignment.
                int curFontColor = g.getColor();
                BitmapImage image = item.getSourceImage();
                if (image != null) {
                    if (lineHeight / 4 + drawY + image.getHeight() - scrollY <= 0) {
                        drawY = drawY + lineHeight / 4 + image.getHeight();
                        continue;
                    }
                    if (drawY - scrollY > screenHeight - footerHeight) {
                        break;
                    }
                    if (lineHeight / 4 + drawY + image.getHeight() > scrollY) {
                        if (item.source.getAlign() == 0) {
                            g.drawImage(image, (screenWidth - image.getWidth()) / 2, drawY - scrollY, 20);
                        } else if (item.source.getAlign() == 1) {
                            g.drawImage(image, 2, drawY - scrollY, 20);
                        }
                        // Selection is marked by comparing the selected visibleIndices entry with
                        // this block's itemList position.
                        if (visibleIndices != null && visibleIndices[selectedIndex] == index) {
                            g.setColor(selectedBoxColor);
                            if (item.source.getAlign() == 0) {
                                g.drawRect((screenWidth - image.getWidth()) / 2, drawY - scrollY, image.getWidth(), image.getHeight());
                            }
                            if (item.source.getAlign() == 1) {
                                g.drawRect(2, drawY - scrollY, image.getWidth(), image.getHeight());
                            }
                            g.setColor(curFontColor);
                        }
                    }
                    drawY = drawY + lineHeight / 4 + image.getHeight();
                }
            } else if (item.state == item.STATE_FIELD) {
                if (lineHeight * 2 + drawY - scrollY <= 0) {
                    drawY += (lineHeight * 2);
                    continue;
                }
                if (drawY - scrollY > screenHeight - footerHeight) {
                    break;
                }
                // A field takes two rows: the translated label, with an optional icon, then the
                // value row over tiled bgSelectImage.
                TwoLineItem inputItem = item.getField();
                String valueText = inputItem.getSubtitle();
                // A field with no value shows maxLength + 1 underscores, so maxLength 4 gives
                // "_____".
                if (valueText == null) {
                    valueText = "_";
                    for (int ni = 0; ni < inputItem.getMaxLength(); ni++) {
                        valueText = valueText + "_";
                    }
                }
                g.setColor(linkColor);
                if (drawY > scrollY) {
                    if (item.getImage() != null) {
                      g.drawImage(item.getImage(),itemX,-(scrollY) + (drawY),20);
                      g.drawString(AppContext.translate(inputItem.getName()),(item.getImage().getWidth()) + (itemX) + (5),-(scrollY) + (drawY),20);
                    } else {
                      g.drawString(AppContext.translate(inputItem.getName()),itemX,-(scrollY) + (drawY),20);
                    }
                }
                drawY += lineHeight;
                if (AppContext.bgSelectImage != null) {
                	 for (int tileX = 0;tileX<=(screenWidth / AppContext.bgSelectImage.getWidth());tileX++){ 
                 		g.drawImage(AppContext.bgSelectImage ,(AppContext.bgSelectImage.getWidth()) * (tileX),-(scrollY) + (drawY),20);
                 	}
                }
                // The selected field fills its value row with fieldColor before the value is
                // drawn.
                if (visibleIndices != null && visibleIndices[selectedIndex] == index) {
                    g.setColor(fieldColor);
                    g.fillRect(itemX, -scrollY + drawY, screenWidth - 1, lineHeight);
                    g.setColor(buttonColor);
                }
                g.setColor(buttonColor);
                if (drawY > scrollY) {
                    // Input type 64 is masked: one star per character
                    if (inputItem.getInputType() == 64) {
                        if (inputItem.getSubtitle() == null) {
                         g.drawString("",itemX,-(scrollY) + (drawY),20);
                        } else {
                            String hideString = "";
                            // One star is drawn for each character, so "abc" shows "***".
                            for (int ni = 0; ni < inputItem.getSubtitle().length(); ni++) {
                                hideString = "*" + hideString;
                            }
                         g.drawString(hideString,itemX,-(scrollY) + (drawY),20);
                        }
                    } else {
                     g.drawString(valueText,itemX,-(scrollY) + (drawY),20);
                    }
                }
                drawY += lineHeight;
            } else if (item.state == item.STATE_CHOICE) {
                if (lineHeight * 2 + drawY - scrollY <= 0) {
                    drawY += (lineHeight * 2);
                    continue;
                }
                if (drawY - scrollY > screenHeight - footerHeight) {
                    break;
                }
                // A choice takes two rows: the translated label, then its current option text
                // drawn from getItem(getState()).
                OptionEntry choiceItem = item.getChoice();
                String valueText = choiceItem.getItem(choiceItem.getState());
                g.setColor(itemChoiceBoxColor);
                if (drawY > scrollY) {
                    if (item.getImage() != null) {
                     g.drawImage(item.getImage() ,itemX,-(scrollY) + (drawY),20);
                     g.drawString(AppContext.translate(choiceItem.getLabel()),(item.getImage().getWidth()) + (itemX) + (5),-(scrollY) + (drawY),20);
                    } else {
                     g.drawString(AppContext.translate(choiceItem.getLabel()),itemX,-(scrollY) + (drawY),20);
                    }
                }
                drawY += lineHeight;
                if (AppContext.bgSelectImage != null) {
                	 for (int tileX = 0; tileX <= (screenWidth / AppContext.bgSelectImage.getWidth());tileX++){ 
                 		g.drawImage(AppContext.bgSelectImage ,(AppContext.bgSelectImage.getWidth()) * (tileX),-(scrollY) + (drawY),20);
                 	}
                }
                g.setColor(buttonColor);
                // The selected choice's value row is filled with imageColor, and the value text is
                // drawn in commandSelectedColor.
                if (visibleIndices != null && visibleIndices[selectedIndex] == index) {
                    g.setColor(imageColor);
                    g.fillRect(itemX, -scrollY + drawY, screenWidth - 1, lineHeight);
                    g.setColor(commandSelectedColor);
                }
                if (drawY > scrollY) {
                    g.drawString(
                            AppContext.translate(valueText),
                            itemX,
                            -(scrollY) + (drawY),
                            20);
                }
                drawY += (lineHeight);
            } else if (item.state == item.STATE_SEPARATOR) {
                if (lineHeight + drawY - scrollY <= 0) {
                    drawY += lineHeight;
                    continue;
                }
                if (drawY - scrollY > screenHeight - footerHeight) {
                    break;
                }
                int fontColor = g.getColor();
                g.setColor(imageSelectedColor);
                if (drawY > scrollY) {
                    // A separator is a centred bar item.width wide and item.thickness high.
                    g.fillRect((screenWidth - item.width) / 2, drawY - scrollY, item.width, item.thickness);
                }
                g.setColor(fontColor);
                drawY += lineHeight;
            }
            // After each block, the walk continues only while drawY is still above the footer.
            if (drawY - scrollY <= screenHeight - footerHeight) {
                continue;
            }
            break;
        }
        // Reached when the walk ends by break or runs out of blocks. A text block crossing the
        // footer returns earlier, after the same reset.
        needsRepaint = false;
    }

    /**
     * Sets the page number and page count that the title bar shows, and turns them on.
     */
    public void setPageNumbers(int pageNumber, int pageCount) {
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        // Nothing in this class sets showPageNumbers back to false.
        showPageNumbers = true;
    }

}
