/*
 * Shows a scrollable menu of TextEntry items in one of five layouts chosen by mode: wrapped
 * multi-line rows, two-row entries, a three-column icon grid, one-row plain entries, and a fixed
 * four-cell column. start() sets the bar heights, list height and shared images, and items and
 * commands are added through addItemWithHint and addCommand. Each draw() paints the chosen layout,
 * the ad band, the scroll bar, the option menus and the caption, then advances any fling. Pointer
 * input flows through onPointerDown, onPointerMove and onPointerUp, which share static drag state:
 * moves scroll directly, a released drag becomes a fling, and a tap is hit-tested against the same
 * layout and sets selectable to false so that the next draw() fires a select. Key input goes
 * through onKey to a per-mode handler that moves selectedIndex and scrollOffset, walks the option
 * menus, or sends a MenuEntry to listener.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

/**
 * Static fields (palette, pointer and fling state, selection images) are shared by every instance,
 * while each instance keeps its own items, mode and scroll position. For each mode, the paint
 * method, the onPointerUp hit test and the key handler compute the same positions, so they must be
 * changed together.
 */
public class ListMenu extends Screen {

	/**
	 * Mode codes compared against mode with ==. They are public static but not final, so assigning
	 * to one changes which branch every instance takes.
	 */
	public static int MODE_WRAPPED = 0;
	public static int MODE_ROWS = 1;
	public static int MODE_GRID = 2;
	public static int MODE_PLAIN = 3;
	public static int MODE_STRIP = 4;

	/**
	 * Number of animation frames laid side by side in selectMenuImage2. paintGrid and onPointerUp
	 * divide that image's width by it, and paintStrip divides selectMenuImage3's width by it, so
	 * it must not be zero.
	 */
	public static int selectFrames = AppConfig.DefaultSelectFrames;

	/**
	 * The palette is static, so a change recolours every list. The grid, strip and plain layouts
	 * fill their background with colorBackground and use colorItemBg for item text. colorHighlight
	 * fills the selected plain row when there is no background image.
	 */
	public static int colorBackground = AppConfig.ColorDarkGrayD;
	public static int colorItemBg = AppConfig.ColorWhiteH;
	public static int colorHighlight = AppConfig.ColorGreenB;
	public static int colorSpare1 = AppConfig.ColorDarkGrayE;
	public static int colorSpare2 = AppConfig.ColorWhiteI;
	public static int colorSpare3 = AppConfig.ColorDarkGrayF;
	public static int colorSpare4 = AppConfig.ColorWhiteJ;
	public static int colorSpare5 = AppConfig.ColorWhiteK;
	public static int colorSpare6 = AppConfig.ColorBlackE;
	public static int colorSpare7 = AppConfig.ColorBlueGrayD;
	public static int colorSpare8 = AppConfig.ColorBlackF;
	/**
	 * paintRows uses colorHeaderBg for its background, colorSelectBg and colorSelectEdge for the
	 * selected entry, colorListBg for the other entries, and colorSelectText or colorItemText for
	 * the hint line.
	 */
	public static int colorHeaderBg = AppConfig.ColorDarkGrayG;
	public static int colorSelectBg = AppConfig.ColorBlueGrayE;
	public static int colorSelectEdge = AppConfig.ColorBlackG;
	public static int colorSelectText = AppConfig.ColorBlackH;
	public static int colorListBg = AppConfig.ColorWhiteL;
	public static int colorItemText = AppConfig.ColorWhiteM;
	/**
	 * colorBar backs both the wrapped layout and the ad band. The colorSelected values, together
	 * with colorText and colorTextDim, style wrapped rows and their hints.
	 */
	public static int colorBar = AppConfig.ColorDarkGrayH;
	public static int colorSelectedBg = AppConfig.ColorBlueGrayF;
	public static int colorSelectedEdge = AppConfig.ColorBlackI;
	public static int colorSelectedText = AppConfig.ColorBlackJ;
	public static int colorText = AppConfig.ColorWhiteR;
	public static int colorTextDim = AppConfig.ColorWhiteR;
	public static int colorSpare9 = AppConfig.ColorWhiteP;
	public static int colorSpare10 = AppConfig.ColorSilver;
	public static int colorSpare11 = AppConfig.ColorDarkGrayI;

	/**
	 * Pointer state is static and therefore shared by every instance. onPointerDown sets the down
	 * point and the last point, onPointerMove updates the last point after each handled move, and
	 * onPointerUp clears the last point and the drag counters.
	 */
	public static int pointerX = 0, pointerY = 0;
	public static int lastPointerX = 0, lastPointerY = 0;
	public static int dragCount = 0;
	public static int dragSteps = 0;
	public static long dragStartTime = 0;
	public static int pointerDownX = 0;
	public static int pointerDownY = 0;
	/**
	 * Speed of the most recent move as computed in onPointerMove, that is ten times pixels per
	 * millisecond times the step multiple. onPointerUp adds it to the release speed.
	 */
	public static int moveSpeed = 0;

	/**
	 * Fling state. onPointerUp sets flingVel and fixes flingAbs at its starting magnitude. draw()
	 * then moves flingVel one step toward zero per frame and scrolls by lastDelta * flingVel /
	 * flingAbs, so the step shrinks linearly from lastDelta to zero.
	 */
	public static int flingVel = 0;
	public static int flingAbs = 0;
	public static int lastDelta = 0;
	/**
	 * scrollStep is the last scroll step applied by draw(). scrollRemainder collects pixels
	 * scrolled in one direction: every 50 px moves selectedIndex by one item, and a change of
	 * direction clears it.
	 */
	public static int scrollStep = 0;
	public static int scrollRemainder = 0;

	public static int keyRepeatStep = 5;
	public static int maxOffset = 100;

	/**
	 * Loaded once in start() and kept in static fields. barImage marks the selected row in
	 * paintWrapped.
	 */
	public static BitmapImage selectImage = null, barImage = null;

	public String caption = "";

	/**
	 * originX shifts every layout and hit test horizontally. width and height start from the
	 * display, and every draw() replaces them with HudRenderer's screen size.
	 */
	int originX = 0, originY = 0;
	int width = AppContext.display.getWidth();
	int height = AppContext.display.getHeight();
	/**
	 * An index into items in the list modes. In grid mode it is a cell index from 0 to
	 * gridMaxIndex, and in strip mode a cell index from 0 to 3; both of those modes read only item
	 * 0.
	 */
	int selectedIndex = 0;
	/**
	 * Width of the left option menu's hit area. addCommand raises it to the widest translated
	 * title plus 14 px, so it never drops below 80.
	 */
	int itemWidth = 80;

	/**
	 * Most text lines shown per item in wrapped mode. Each item there takes min(lines, maxLines) +
	 * 1 rows, and the extra row holds its label and hint.
	 */
	int maxLines = 3;
	int mode = MODE_ROWS;
	int defaultBg = AppConfig.ColorDarkGrayJ;
	int defaultFg = AppConfig.ColorWhiteQ;

	/**
	 * At least 28 px. start() and draw() later replace it from the bar image and from HudRenderer.
	 */
	int rowHeight = (AppContext.font.getTextHeight() > 28) ? AppContext.font.getTextHeight() : 28;

	/**
	 * start() replaces these with the bar image heights, and every draw() replaces them with
	 * HudRenderer's values.
	 */
	int topBarHeight = rowHeight;
	int bottomBarHeight = rowHeight;
	/**
	 * Open state of the option menus for topItems (left) and bottomItems (right). The key handlers
	 * open one only while the other is closed, and the soft key of the other side closes both.
	 */
	boolean leftMenuOpen = false;
	boolean rightMenuOpen = false;
	/**
	 * Set only by the paging constructor. paintCaption passes it to the title together with
	 * pageCount and pageNumber.
	 */
	boolean showPageNumbers = false;

	/**
	 * Input boxes that start() styles with the shared field font and color.
	 */
	public MessageItem titleBox = new MessageItem("Input", "", 200, 32);
	public MessageItem bodyBox = new MessageItem("Input", "", 200, 0);

	/**
	 * Highlighted row of whichever option menu is open; it is reset to 0 each time a menu opens.
	 */
	int menuChoice = 0;
	/**
	 * listHeight is the list area between the bars, and contentHeight is the total item height,
	 * kept at least listHeight. scrollOffset is how far the content is shifted up, in pixels, and
	 * the paint and hit-test code subtract it from every item position.
	 */
	private int listHeight = 0;
	private int contentHeight = 0;
	/**
	 * Right-hand margin used when fitting hints, wrapping names and right-aligning labels. start()
	 * sets it to the width of the scroll background image.
	 */
	private int padding = 8;
	private int scrollOffset = 0;
	int spareA = 0;

	/**
	 * textScroll is the marquee shift of the selected item's text, and textTime is the time of its
	 * last step; each key handler resets both. animFrame and lineOffset make the selected wrapped
	 * item cycle through its lines.
	 */
	int textScroll = 0;
	int titleScroll = 0;
	long textTime = 0;
	int animFrame = 0;
	int lineOffset = 0;

	/**
	 * items holds TextEntry objects. The grid and strip layouts read only item 0, whose icon is a
	 * strip of cell images side by side. adItems feeds the ad band drawn by paintTicker.
	 */
	public Vector items = new Vector();
	public Vector adItems = new Vector();
	/**
	 * adIndex is the ad being shown, and adTime is when it was last rotated.
	 */
	public int adIndex = 0;
	public long adTime = 0;

	/**
	 * Paging values given to the paging constructor; pageCount is derived from totalCount and the
	 * page size.
	 */
	int totalCount = 0;
	int pageNumber = 0;
	int pageCount = 0;
	int pageIndex = -1;

	public long lastPointerTime = 0;

	/**
	 * Every onKey call sets keyPressed. pointerReady is cleared when a horizontal swipe fires and
	 * set again on release. When selectable is false, a tap has chosen an item and the next draw()
	 * will fire it.
	 */
	public boolean keyPressed = false;
	public boolean pointerReady = true;
	public boolean selectable = true;
	public long spareTime = 0;

	/**
	 * Frame of the grid selection animation and the time its cycle last restarted. onKey sets
	 * animTime to 0, so the next paint advances the frame at once.
	 */
	public int animIndex = 0;
	public long animTime = 0;

	/**
	 * Arguments of the most recent onKey call.
	 */
	public int lastKeyCode = 0, lastKeyAction = 0;

	/**
	 * Does not call start(), so caption, mode, bar heights, padding and listHeight keep their
	 * defaults until start() runs.
	 */
	public ListMenu() {
	}

	/**
	 * Sets up a paged list whose caption shows the page number and page count, then runs start().
	 */
	public ListMenu(String caption, int mode, int totalCount, int pageNumber, int pageSize) {
		this.totalCount = totalCount;
		this.pageNumber = pageNumber;
		showPageNumbers = true;
		// pageCount is totalCount divided by pageSize, rounded up, so 500 and 120 give 5.
		// pageSize must not be zero.
		pageCount = totalCount / pageSize;
		if (totalCount > pageCount * pageSize) {
			pageCount++;
		}
		// start() runs after the paging fields are set, so the first draw already has pageCount.
		start(caption, mode);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the pixel height of all items for the current mode plus the height of the first ad
	 * image. Grid and strip heights come from item 0's icon height plus 7 per row, so items must
	 * not be empty in those modes; the list modes sum rows per item. addItemWithHint stores the
	 * result in contentHeight.
	 */
	public int computeContentHeight(Vector items) {
		int listSize = items.size();

		int total = 0;
		// Grid: rows of three cells plus 28 px. With gridMaxIndex 7 there are 8 cells and 3 rows,
		// so a 60 px icon gives 67 * 3 + 28 = 229.
		if (mode == MODE_GRID) {
			TextEntry menuItem = (TextEntry) items.elementAt(0);
			int cols = 3;
			int rows = (AppContext.gridMaxIndex + 1) / cols;
			if (rows * cols < AppContext.gridMaxIndex + 1) {
				rows++;
			}
			int dy = menuItem.icon.getHeight() + 7;
			total = dy * rows + 28;
		} else if (mode == MODE_STRIP) {
			TextEntry menuItem = (TextEntry) items.elementAt(0);
			int cols = 1;
			int rows = 5 / cols;
			if (rows * cols < 5) {
				rows++;
			}
			int dy = menuItem.icon.getHeight() + 7;
			total = dy * rows + 0;
		} else {
			// The list modes add each item's rows: a wrapped item adds up to maxLines lines plus
			// one, a two-row entry adds 2 * rowHeight, and plain or unknown modes add one
			// rowHeight. With rowHeight 30 and maxLines 3, a wrapped item of 5 lines adds (3 + 1)
			// * 30 = 120.
			for (int i = 0; i < listSize; i++) {
				TextEntry menuItem = (TextEntry) items.elementAt(i);

				if (mode == MODE_WRAPPED) {
					int lineCount = (menuItem.countLines() > maxLines) ? maxLines : menuItem.countLines();
					int labelRows = 1;
					lineCount += labelRows;
					total += lineCount * rowHeight;
				} else if (mode == MODE_ROWS) {
					total += rowHeight * 2;
				} else if (mode == MODE_GRID) {
				} else {
					total += rowHeight;
				}
			}
		}

		// The scroll bar is built from the stored contentHeight and listHeight, before the caller
		// stores the total computed here.
		AppContext.scrollButtonImage = HudRenderer.createScrollButton(listHeight, contentHeight);

		// the ad strip adds the height of its first image
		int adHeight = 0;
		int adCount = adItems.size();
		if (adCount > 0) {
			TextEntry firstAd = (TextEntry) adItems.elementAt(0);
			adHeight = firstAd.getIcon().getHeight();
		}
		total += adHeight;

		// Keeps contentHeight at least listHeight, so contentHeight - listHeight, the bottom scroll
		// limit, is never negative. The returned total is not affected.
		if (contentHeight < listHeight) {
			contentHeight = listHeight;
		}
		return total;
	}

	/**
	 * Adds an item with an empty hint and returns the new item count.
	 */
	public int addItem(String name, BitmapImage image, String subtitle) {
		return addItemWithHint(name, image, subtitle, "");
	}

	/**
	 * Appends an item to items, truncates its hint, precomputes its line wraps and
	 * recomputes contentHeight. It returns the new item count, so the added item's index is the
	 * result minus one.
	 */
	public int addItemWithHint(String name, BitmapImage image, String subtitle, String customhint) {

		TextEntry menuItem = new TextEntry();
		menuItem.setIcon(image);
		menuItem.setText(name);

		menuItem.setLabel(subtitle);

		String hint = customhint;

		// Fitting the hint uses the display width, while wrapping the name below uses the width
		// field.
		int displayWidth = AppContext.display.getWidth();
		// overrun is how far the full hint would overrun the width left after the subtitle and padding.
		// A positive value means it does not fit.
		int overrun = AppContext.font.measureText(hint) - (displayWidth - HudRenderer.glyphStringWidth(AppContext.bitmapFont, menuItem.getLabel()) - padding);

		// shorten the hint so it fits beside the subtitle
		if (overrun > 0) {
			int limit = (displayWidth - HudRenderer.glyphStringWidth(AppContext.bitmapFont, menuItem.getLabel()) - padding);
			// Grows the prefix one character at a time from four characters until it is at least
			// limit wide. The loop stops at the full hint at the latest, because the whole hint
			// measured wider than limit. If the prefix reaches limit at 20 characters, the result
			// is the first 18 characters plus two dots.
			int end = 4;
			while (AppContext.font.measureText(hint.substring(0, end)) < limit)
				end++;
			hint = hint.substring(0, end - 2) + "..";
		}

		menuItem.setHint(hint);

		// The wrap width leaves room for an icon (two text heights) when an image is given, and
		// otherwise leaves padding on both sides. With width 320, padding 8 and text height 20,
		// the icon case wraps at 272 px.
		if (image != null) {
			menuItem.setOffsets(HudRenderer.wrapText(name, width - padding - AppContext.font.getTextHeight() * 2));
		} else {
			menuItem.setOffsets(HudRenderer.wrapText(name, width - padding * 2));
		}

		// Each add walks every item again in computeContentHeight, so building a list of n items
		// costs work proportional to n squared.
		items.addElement(menuItem);

		int count = items.size();
		this.contentHeight = this.computeContentHeight(this.items);

		// computeContentHeight clamps the old contentHeight before this method replaces it, so the
		// same clamp is applied here to the new value.
		if (contentHeight < listHeight) {
			contentHeight = listHeight;
		}
		return count;
	}

	/**
	 * Stores the index unchecked. Keep it within items, or within the cell range in grid and strip
	 * modes, because the key handlers read items at that index.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Repeated key events act as separate presses, so holding a direction keeps stepping the
	 * selection.
	 */
	@Override
	public void onKeyRepeat(int keyCode, int gameAction) {
		onKey(keyCode, gameAction);
	}

	/**
	 * Replaces the icon of the item at index, which must exist. contentHeight is not recomputed,
	 * so in grid and strip modes a new item-0 icon of another height keeps the old scroll range
	 * until the next addItem.
	 */
	public void setItemImage(int index, BitmapImage image) {
		TextEntry menuItem = (TextEntry) items.elementAt(index);
		menuItem.setIcon(image);
		items.setElementAt(menuItem, index);
	}

	/**
	 * Paints one frame in a fixed order: the layout for mode, the ad band, the scroll bar, the
	 * option menus and finally the caption, so each later part draws over the earlier ones. It
	 * then fires any tap selection left by onPointerUp and advances any fling by one step. Any
	 * exception is printed and ends the frame early, which skips the fling step.
	 */
	@Override
	public void draw(Graphics g) {
		// Sizes come from HudRenderer on each frame, so the layout follows any change there
		// without a new start().
		width = HudRenderer.screenWidth;
		height = HudRenderer.screenHeight;
		topBarHeight = HudRenderer.topBarHeight;
		bottomBarHeight = HudRenderer.bottomBarHeight;
		rowHeight = HudRenderer.rowHeight;
		try {
			// Clears the whole screen with whatever color the Graphics last had.
			g.fillRect(0, 0, width, height);
			g.setFont(AppContext.font);

			// MODE_GRID is a three-column icon grid, MODE_STRIP one column of four cells, and
			// MODE_WRAPPED multi-line rows. The hit tests in onPointerUp follow the same layouts.
			if (mode == MODE_GRID) {
				paintGrid(g);
			} else if (mode == MODE_STRIP) {
				paintStrip(g);
			} else if (mode == MODE_WRAPPED) {
				paintWrapped(g);
			} else if (mode == MODE_ROWS) {
				paintRows(g);
			} else if (mode == MODE_PLAIN) {
				paintPlain(g);
			}

			g.setFont(AppContext.font);

			paintTicker(g);

			// The scroll bar is left out while TransitionHandler is in its slide-from-left phase.
			if (TransitionHandler.phase != TransitionHandler.modeSlideFromLeft) {
				paintScrollBar(g);
			}

			paintMenus(g);

			paintCaption(g);

			if (AppContext.debugLevel == 1) {
				HudRenderer.drawDebugInfo(g);
			}

			// a tap picked an item: fire it
			if (!selectable) {
				// onPointerUp set selectable to false after a hit. The select is fired here with
				// DPAD_CENTER as the game action, so the mode handler's fire test matches and acts
				// on the selectedIndex the hit test chose. Restoring selectable lets the next tap
				// through.
				onKey(10000, KeyEvent.KEYCODE_DPAD_CENTER);
				selectable = true;
			}

			// Fling step: flingVel moves one toward zero per frame, and the step is lastDelta
			// scaled by flingVel / flingAbs. With lastDelta 20 and flingAbs 5, flingVel goes 4, 3,
			// 2, 1 and the steps are 16, 12, 8 and 4 px. The bottom clamp runs first, then the top
			// clamp keeps the offset at or above 0.
			if (Math.abs(flingVel) > 1 && flingAbs != 0) {
				flingVel -= Math.abs(flingVel) / flingVel;
				scrollStep = (lastDelta * flingVel) / flingAbs;
				scrollOffset -= scrollStep;
				if (contentHeight - scrollOffset <= listHeight) {
					scrollOffset = contentHeight - listHeight;
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				// The selection follows the fling. A change of direction clears the remainder, and
				// each full 50 px moves selectedIndex by one item, clamped to the list; scrolling
				// toward the top moves the selection toward the first item. A remainder of 130
				// moves it back two items and keeps 30.
				if (scrollRemainder * scrollStep < 0) {
					scrollRemainder = 0;
				}
				scrollRemainder += scrollStep;
				if (Math.abs(scrollRemainder) > 50) {
					selectedIndex -= (scrollRemainder / 50);
					if (selectedIndex < 0) {
						selectedIndex = 0;
					}
					if (selectedIndex >= items.size()) {
						selectedIndex = items.size() - 1;
					}
					scrollRemainder = scrollRemainder % 50;
				}
			} else {
				// Once the fling has run down, flingVel is -1, 0 or 1 here. Each frame therefore
				// halves the last step (flipping its sign when flingVel is -1) or zeroes it, until
				// the step is under 2. With flingVel 1, the 4 px step from the example above
				// becomes 2 and then 1, and the scroll stops.
				if (Math.abs(scrollStep) >= 2) {
					scrollStep = (flingVel * scrollStep) / 2;
					scrollOffset -= scrollStep;
					if (contentHeight - scrollOffset <= listHeight) {
						scrollOffset = contentHeight - listHeight;
					}
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the inherited listener that every key handler sends its commands to. It must be set
	 * before any key or tap is handled.
	 */
	public void setListener(CommandListener listener) {
		this.listener = listener;
	}

	/**
	 * Commands in group 1 go to bottomItems, reached with the right soft key, and all others go to
	 * topItems, reached with the left soft key. A null command is ignored.
	 */
	public void addCommand(MenuEntry command) {
		if (command != null) {
			int width = AppContext.font.measureText(AppContext.translate(command.getTitle())) + 14;

			if (width > itemWidth) {
				itemWidth = width;
			}
			if (1 == command.getGroup()) {
				bottomItems.addElement(command);
			} else {
				topItems.addElement(command);
			}
		}
	}

	/**
	 * Shared images are loaded once into static fields and reused by every instance, and listHeight
	 * becomes the list area between the bars. If an exception occurs it is printed, and the input
	 * box styles are still applied.
	 */
	public void start(String caption, int mode) {
		try {
			if (AppContext.bgSelectImage == null) {
			}
			// Without a bitmap font and without a background image, moreImage takes bgSelectImage.
			if (AppContext.bitmapFont == null && !AppContext.useBackgroundImage) {
				AppContext.moreImage = AppContext.bgSelectImage;
			}

			// selectMenuImage2 and selectMenuImage3 are loaded together and only once, guarded
			// only by the first.
			if (AppContext.selectMenuImage2 == null) {
				AppContext.selectMenuImage2 = BitmapImage.load("/mosbase/res/select_menu2.png");
				AppContext.selectMenuImage3 = BitmapImage.load("/mosbase/res/select_menu3.png");
			}

			// selectImage is scaled to two rows of the current rowHeight, before the line below
			// replaces rowHeight with the top bar height.
			if (selectImage == null) {
				selectImage = BitmapImage.load("/mosbase/res/listselect.png");
				selectImage = HudRenderer.scaleImage(selectImage, selectImage.getWidth(), rowHeight * 2);
				barImage = BitmapImage.load("/mosbase/res/listbar.png");
			}

			// Bar heights and rowHeight come from the bar images. If one of these images or
			// scrollBgImage is null, the exception skips the rest of the try, so caption,
			// listHeight and mode are not set.
			topBarHeight = AppContext.topBarImage.getHeight();
			bottomBarHeight = AppContext.bottomBarImage.getHeight();
			rowHeight = AppContext.topBarImage.getHeight();
			padding = AppContext.scrollBgImage.getWidth();
			this.caption = caption;
			// The list area is the height left between the two bars.
			listHeight = height - topBarHeight - bottomBarHeight;
			this.mode = mode;
			this.textTime = System.currentTimeMillis();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each box receives the field font and then the field color through separate setInputType
		// calls.
		titleBox.setInputType(AppContext.fieldFont);
		titleBox.setInputType(AppContext.fieldColor);

		bodyBox.setInputType(AppContext.fieldFont);
		bodyBox.setInputType(AppContext.fieldColor);
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * Stores the offset unclamped; the next drag, fling or key step applies the limits.
	 */
	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	/**
	 * Handles a release only while selectable is true, so releases are ignored while a tap waits
	 * for draw() to fire it. A drag of more than 10 px from the down point that ends above the
	 * bottom bar becomes a fling. Otherwise the release is a tap, tested first against the open
	 * left menu, then the soft key corners, then the layout of the current mode.
	 */
	@Override
	public void onPointerUp(int x, int y) {
		if (selectable) {

			// yDiff measures only the last step since the previous move, because onPointerMove
			// updates lastPointerY each time. It must be read before the reset below.
			int yDiff = y - lastPointerY;

			lastPointerX = 0;
			lastPointerY = 0;
			dragCount = 0;
			dragSteps = 0;
			lastPointerTime = 0;
			pointerReady = true;
			pointerX = x;
			pointerY = y;

			int i;
			AppContext.log("MList4 pointerReleased 1 " + selectedIndex + " " + items.size());
			if (Math.abs(pointerY - pointerDownY) > 10 && y < HudRenderer.screenHeight - HudRenderer.bottomBarHeight) {
				// Use fling
				AppContext.log("MList4 pointerReleased 3 " + selectedIndex + " " + items.size());
				int multiple = 1;
				// Moves over 50 px are capped at ±50 and counted as multiples of 50 instead, so
				// 130 becomes multiple = 2 and yDiff = 50.
				if (Math.abs(yDiff) > 50) {
					multiple = Math.abs(yDiff) / 50;
					yDiff = (50 * Math.abs(yDiff)) / yDiff;
				}
				// Time since the last move, at least 1 ms so that the division below is never by
				// zero.
				long timeDelta =
						(System.currentTimeMillis() - dragStartTime > 0) ? (System.currentTimeMillis() - dragStartTime) : 1;

				// For example, multiple 2, yDiff 50 and 40 ms give 2*10*50/40 = 25, plus the speed kept
				// from the last move.
				flingVel = (multiple * 10 * yDiff) / (int) timeDelta + moveSpeed;

				// flingAbs keeps the starting magnitude that draw() scales each step by.
				flingAbs = Math.abs(flingVel);
			} else {
				if (leftMenuOpen) {
					// Left menu rows stack upward from the bottom bar: row i of n spans rowHeight
					// from height - bottomBarHeight - rowHeight * (n - i). With height 480, a 40
					// px bottom bar, rowHeight 30 and three commands, row 0 spans 350 to 380.
					int menuCount = topItems.size();

					for (i = 0; i < menuCount; i++) {
						MenuEntry command = (MenuEntry) topItems.elementAt(i);

						if (x >= originX
								&& x <= (originX + itemWidth + AppContext.font.measureText(AppContext.commandHints[1]))
								&& y >= (height - rowHeight * (menuCount - i) - bottomBarHeight)
								&& y <= (rowHeight + height - rowHeight * (menuCount - i) - bottomBarHeight)) {
							menuChoice = i;
							selectable = false;
							// Reaches the handler's fire branch with leftMenuOpen still true. That
							// branch sends topItems at menuChoice, unless wrapped mode has a
							// command pending in HudRenderer.
							onKey(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DPAD_CENTER);
							// The command has fired; the next frame must not fire a select after it.
							selectable = true;
							AppContext.log("Command " + command.getTitle());
							return;
						}
					}
				}
				// Taps on the bottom bar within 100 px of either edge act as the soft keys.
				if ((y > height - bottomBarHeight) && (x < 100)) {
					onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
				} else if ((y > height - bottomBarHeight) && (x > AppContext.display.getWidth() - 100)) {
					onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
				} else {

					AppContext.log("MList4 pointerReleased 2 " + selectedIndex + " " + items.size());
					AppContext.log("MList4 pointerReleased 4 " + selectedIndex + " " + items.size());

					// List taps count only while the left menu is closed; a tap that misses the
					// menu closes it instead.
					if (!leftMenuOpen) {

						// This hit test repeats the layout in paintGrid and has to stay equal
						// to it.
						if (mode == MODE_GRID) {
							// Every cell is a slice of item 0's icon, which is count slices wide.
							// Columns are spaced by splitting the spare width into four gaps: with
							// width 320, a 10 px scroll button and colWidth 60, the spare is 127,
							// giving left edges 31, 123 and 215.
							int count = AppContext.gridMaxIndex + 1;
							int yItem = topBarHeight + 10;
							int rows = count / 3;
							if (rows * 3 < count) {
								rows++;
							}
							int xItem = 0;
							for (i = 0; i < count; i++) {
								TextEntry menuItem = (TextEntry) items.elementAt(0);
								int colWidth = menuItem.icon.getWidth() / count;
								int colHeight = menuItem.icon.getHeight();
								int xLeft = originX + xItem * colWidth
										+ ((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1)) / 4;
								int yTop = yItem - scrollOffset;
								int imageWidth = AppContext.selectMenuImage2.getWidth() / selectFrames;
								int imageHeight = AppContext.selectMenuImage2.getHeight();

								int xRight;
								// The hit box is one selection frame wide from the cell's left
								// edge, cut off 25 px before the right edge, and as tall as the
								// selection image.
								if (xLeft + imageWidth > width - 25) {
									xRight = width - 25;
								} else {
									xRight = imageWidth + xLeft;
								}
								if (x >= xLeft
										&& x <= xRight
										&& y >= yTop
										&& y <= (yTop + imageHeight)) {
									selectedIndex = i;
									selectable = false;
									AppContext.log("Choice " + i);
								}

								// After each third cell, the next row starts one selection image
								// lower, plus an equal share of the leftover height when the rows
								// fit. With height 480, an 80 px image, 3 rows and 40 px bars, the
								// step is 80 + 150 / 3 = 130.
								xItem++;
								if (xItem > 2) {
									xItem = 0;
									if (height > (rows * AppContext.selectMenuImage2.getHeight() + AppContext.topBarImage.getHeight()
											+ AppContext.bottomBarImage.getHeight() + 10)) {

										yItem += (AppContext.selectMenuImage2.getHeight())
												+ ((height - (rows * AppContext.selectMenuImage2.getHeight())
														- AppContext.topBarImage.getHeight()
														- AppContext.bottomBarImage.getHeight() - 10) / rows);
									} else {
										yItem += (AppContext.selectMenuImage2.getHeight());
									}
								}
							}
						}
						// This mirrors paintStrip's layout: one column, with cells one selection
						// image apart and the selection frame 2 px up and to the left.
						if (mode == MODE_STRIP) {
							int xStart = (width - AppContext.selectMenuImage3.getWidth()) / 3;
							// The four cells are centred vertically in the list area. With height
							// 480, 40 px bars and 80 px cells, the first cell starts at 40 + (400
							// - 320) / 2 = 80.
							int yItem = topBarHeight + (height - topBarHeight - bottomBarHeight
									- (AppContext.selectMenuImage3.getHeight() * 4)) / 2;
							int xItem = 0;
							for (i = 0; i < 4; i++) {

								int colWidth = AppContext.selectMenuImage3.getWidth();
								int colHeight = AppContext.selectMenuImage3.getHeight();

								int xLeft = originX + xStart + xItem * colWidth;
								int xCell = ((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth) * (xItem + 1)) / 4
										+ xLeft - 2;
								int yCell = yItem - scrollOffset - 2;

								int imageWidth = AppContext.selectMenuImage3.getWidth();
								int imageHeight = AppContext.selectMenuImage3.getHeight();

								if (x >= xCell
										&& x <= (imageWidth + xCell)
										&& y >= yCell
										&& y <= (yCell + imageHeight)) {
									selectedIndex = i;
									selectable = false;
									AppContext.log("Choice " + i);
								}

								xItem++;
								// With one column the counter is always reset, so each cell sits
								// one selection image below the last.
								if (xItem > 0) {
									xItem = 0;
									yItem += AppContext.selectMenuImage3.getHeight();
								}
							}
						}
						// Each entry spans two rows from topBarHeight + 2 * rowHeight * i -
						// scrollOffset; with rowHeight 30 and a 40 px top bar, entry 2 spans 160
						// to 220. Both ends are inclusive and the loop does not stop at a hit, so
						// a tap on a shared border picks the later entry.
						if (mode == MODE_ROWS) {
							int listSize = items.size();
							int yItem = topBarHeight;
							for (i = 0; i < listSize; i++) {

								int itemRows = 2;
								int hitRows = 2;
								if (x >= (originX)
										&& x <= (originX + width - 25)
										&& y >= (yItem + rowHeight * itemRows * i - scrollOffset)
										&& y <= (yItem + rowHeight * itemRows * i - scrollOffset + rowHeight
												* hitRows)) {
									selectedIndex = i;
									selectable = false;
									AppContext.log("Choice " + i);
								}
							}
						}

						// Plain mode uses the same test with one row per item.
						if (mode == MODE_PLAIN) {
							int listSize = items.size();
							int yItem = topBarHeight;

							for (i = 0; i < listSize; i++) {

								int itemRows = 1;
								int hitRows = 1;
								if (x >= (originX)
										&& x <= (originX + width - 25)
										&& y >= (yItem + rowHeight * itemRows * i - scrollOffset)
										&& y <= (yItem + rowHeight * itemRows * i - scrollOffset + rowHeight
												* hitRows)) {
									selectedIndex = i;
									selectable = false;
									AppContext.log("Choice " + i);
								}
							}
						}

						// Wrapped items have different heights, so the top of each item is
						// accumulated. The walk stops once the next item would start below the
						// screen.
						if (mode == MODE_WRAPPED) {
							int listSize = items.size();
							int yItem = topBarHeight;

							for (i = 0; i < listSize; i++) {

								TextEntry menuItem = (TextEntry) items.elementAt(i);
								short[] wraps = menuItem.getOffsets();
								int wrapCount = menuItem.countLines();

								if (wrapCount > maxLines) {
									wrapCount = maxLines;
								}
								// The extra row holds the item's label and hint.
								++wrapCount;

								int hitRows = wrapCount;
								if (x >= (originX)
										&& x <= (originX + width - 25)
										&& y >= (yItem - scrollOffset)
										&& y <= (yItem - scrollOffset + rowHeight * hitRows)) {
									selectedIndex = i;
									selectable = false;
									AppContext.log("Choice multi" + i);
								}

								yItem += wrapCount * rowHeight;
								if (yItem - scrollOffset > height) {
									break;
								}
							}
						}
					} else {

						leftMenuOpen = false;
					}
				}
			}
		}
	}

	/**
	 * Draws the caption with titleScroll and, for paged lists, the page number out of pageCount.
	 */
	public void paintCaption(Graphics g) {
		HudRenderer.drawTitleText(g, caption, titleScroll, showPageNumbers, pageCount, pageNumber);

	}

	/**
	 * Scrolls the list with the finger while the pointer is inside the list area, records the
	 * speed for a later fling and steps the selection every 50 px. A horizontal move of more than
	 * 150 px from the down point calls onKey as a right or left key. Because the down point is not
	 * moved, this repeats on each further move while the finger stays that far out.
	 */
	@Override
	public void onPointerMove(int x, int y) {
		pointerX = x;
		pointerY = y;
		AppContext.log("pointerX " + pointerDownX + " pointerY " + pointerDownY);

		if (scrollOffset > contentHeight - listHeight) {
		}
		// The bars can change height, so listHeight and the scroll bar image are rebuilt when the
		// list area differs.
		if (listHeight != height - topBarHeight - bottomBarHeight) {
			listHeight = height - topBarHeight - bottomBarHeight;
			AppContext.scrollButtonImage = HudRenderer.createScrollButton(listHeight, contentHeight);
		}

		int maxSize =
				(height - AppContext.scrollButtonImage.getHeight() - topBarHeight - bottomBarHeight);

		// The x test is always true, so only the vertical range decides. Moves over the bars skip
		// scrolling but still update the last point.
		if (x >= (width - width) && y >= (topBarHeight) && y <= (height - bottomBarHeight)) {
			int yDiff = y - lastPointerY;

			int multiple = 1;

			// Same 50 px cap as in onPointerUp: a 130 px jump becomes multiple 2 with yDiff 50.
			if (Math.abs(yDiff) > 50) {
				multiple = Math.abs(yDiff) / 50;
				yDiff = (50 * Math.abs(yDiff)) / yDiff;
			}
			long timeDelta =
					(System.currentTimeMillis() - dragStartTime > 0) ? (System.currentTimeMillis() - dragStartTime) : 1;

			// Speed of this move since the previous one; onPointerUp adds it into the fling.
			moveSpeed = (multiple * 10 * yDiff) / (int) timeDelta;

			// A change of direction clears the remainder, as in the fling step of draw().
			if (scrollRemainder * yDiff < 0) {
				scrollRemainder = 0;
			}
			scrollRemainder += yDiff;
			if (Math.abs(scrollRemainder) > 50) {
				selectedIndex -= (scrollRemainder / 50);
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				if (selectedIndex >= items.size()) {
					selectedIndex = items.size() - 1;
				}
				scrollRemainder = scrollRemainder % 50;
			}

			lastDelta = Math.abs(yDiff);
			// The content follows the finger: moving down 12 px lowers scrollOffset by 12, then
			// the bottom and top limits apply.
			scrollOffset -= yDiff;
			if (contentHeight - scrollOffset <= listHeight) {
				scrollOffset = contentHeight - listHeight;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			// Restarting the timer here makes each speed measure only the time since the previous
			// move.
			dragStartTime = System.currentTimeMillis();
			// a long horizontal swipe acts as a left or right key
			int xDelta = (pointerX - pointerDownX);
			// The swipe returns before the last point is updated, so the next move measures yDiff
			// from an older position.
			if (xDelta > 150) {
				pointerReady = false;
				onKey(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_RIGHT);
				AppContext.log("move right : " + dragCount);
				return;
			} else if (xDelta < -150) {
				pointerReady = false;
				onKey(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_LEFT);
				AppContext.log("move left :" + dragCount);
				return;
			}
		}

		lastPointerY = y;
		lastPointerX = x;
	}

	/**
	 * Draws both option menus, highlighting menuChoice in whichever one is open.
	 */
	public void paintMenus(Graphics g) {
		HudRenderer.drawOptionMenu(g, topItems, bottomItems, pageCount, menuChoice, rightMenuOpen, leftMenuOpen,
				scrollOffset);
	}

	/**
	 * Starts a gesture. Zeroing flingVel stops a running fling, because draw()'s fallback then
	 * multiplies scrollStep by 0. lastDelta and scrollRemainder are cleared, while flingAbs keeps
	 * its old value until the next release.
	 */
	@Override
	public void onPointerDown(int x, int y) {
		dragStartTime = System.currentTimeMillis();
		flingVel = 0;
		lastDelta = 0;
		scrollRemainder = 0;
		pointerDownX = x;
		pointerDownY = y;
		lastPointerX = x;
		lastPointerY = y;
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Draws gridMaxIndex + 1 cells in rows of three, each a slice of item 0's icon. The selected
	 * cell also shows the current frame of selectMenuImage2 around it. Nothing is drawn for a cell
	 * when item 0 has null text.
	 */
	public void paintGrid(Graphics g) {
		int count = AppContext.gridMaxIndex + 1;
		int yItem = topBarHeight + 10;
		int xItem = 0;
		int colWidth = 0;
		int colHeight = 0;
		// Clips to the area below the top bar and clears it before drawing the optional background
		// image.
		g.setClip(0, topBarHeight, width, height);
		g.setColor(colorBackground);
		g.fillRect(0, topBarHeight, width, height);

		g.setColor(colorItemBg);

		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topBarHeight, 20);
		}
		int rows = count / 3;
		if (rows * 3 < count) {
			rows++;
		}
		for (int i = 0; i < count; i++) {
			TextEntry menuItem = null;
			if (selectedIndex == i) {
				menuItem = (TextEntry) items.elementAt(0);
				if (menuItem.text != null) {
					if (menuItem.icon != null) {
						// selectMenuImage2 holds selectFrames frames side by side. The clip shows one
						// frame centred over the cell, and the image is shifted left by one frame
						// width per animIndex.
						int imageWidth = AppContext.selectMenuImage2.getWidth() / selectFrames;
						int imageHeight = AppContext.selectMenuImage2.getHeight();

						colWidth = menuItem.icon.getWidth() / count;
						colHeight = menuItem.icon.getHeight();

						// step the selection frame every two seconds
						if (System.currentTimeMillis() - animTime > 2000) {
							animIndex++;
							if (animIndex >= selectFrames) {
								// The timer restarts only when the index wraps. So once two
								// seconds have passed, the frame advances on every paint through
								// all selectFrames frames, and then waits again.
								animTime = System.currentTimeMillis();
							}
							animIndex = (animIndex < selectFrames) ? animIndex : 0;
						}

						g.setClip(
								originX + xItem * colWidth
										+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1)) / 4)
										- ((imageWidth - colWidth) / 2),
								yItem - scrollOffset - ((imageHeight - colHeight) / 2),
								imageWidth,
								imageHeight);
						g.drawImage(
								AppContext.selectMenuImage2,
								originX
										+ xItem
										* colWidth
										+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1) / 4))
										- ((imageWidth - colWidth) / 2)
										- imageWidth
										* animIndex,
								yItem - scrollOffset - ((imageHeight - colHeight) / 2),
								20);

						g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());
						g.setClip(originX
								+ xItem * colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1)) / 4),
								yItem
										- scrollOffset
										+ (colHeight - menuItem.icon.getHeight()) / 2,
								colWidth,
								colHeight);

						// Shifting item 0's icon strip left by colWidth * i puts frame i inside
						// the cell clip. With 60 px cells, cell 3 is drawn with the strip moved
						// 180 px left.
						g.drawImage(menuItem.icon, originX
								+ xItem
								* colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1) / 4))
								- colWidth
								* i,
								yItem
										- scrollOffset
										+ (colHeight - menuItem.icon.getHeight()) / 2, 20);
						g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());

					} else {

						// Without an icon, each cell falls back to numbered text, placed one
						// rowHeight lower per index.
						g.drawString(i + ".)" + menuItem.text, originX - textScroll, yItem - scrollOffset
								+ (rowHeight * i), 20);
					}
				}

			} else {
				g.setColor(colorItemBg);

				menuItem = (TextEntry) items.elementAt(0);
				if (menuItem.text != null) {
					if (menuItem.icon != null) {
						colWidth = menuItem.icon.getWidth() / count;
						colHeight = menuItem.icon.getHeight();
						g.setClip(
								originX
										+ xItem * colWidth
										+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1)) / 4),
								yItem - scrollOffset,
								colWidth,
								colHeight);

						g.drawImage(menuItem.icon, originX
								+ xItem
								* colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 3) * (xItem + 1) / 4))
								- colWidth
								* i,
								yItem - scrollOffset, 20);
						g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());

					} else {

						g.drawString(i + ".)" + menuItem.text, originX, yItem - scrollOffset
								+ (rowHeight * i), 20);
					}
				}
			}

			// The row steps match onPointerUp. When the rows do not fit, cells stack at the
			// selection image height and the grid scrolls.
			xItem++;
			if (xItem > 2) {
				xItem = 0;
				if (height > (rows * AppContext.selectMenuImage2.getHeight() + AppContext.topBarImage.getHeight()
						+ AppContext.bottomBarImage.getHeight() + 10)) {
					yItem += (AppContext.selectMenuImage2.getHeight())
							+ ((height - (rows * AppContext.selectMenuImage2.getHeight())
									- AppContext.topBarImage.getHeight() - AppContext.bottomBarImage.getHeight() - 10) / rows);
				} else {
					yItem += (AppContext.selectMenuImage2.getHeight());
				}
			}
		}
	}

	/**
	 * Records the key and sets animTime to 0. The next grid paint then sees more than two seconds
	 * elapsed and advances the selection frame at once.
	 */
	@Override
	public void onKey(int keyCode, int gameAction) {
		keyPressed = true;
		lastKeyCode = keyCode;
		lastKeyAction = gameAction;
		animTime = 0;
		try {
			// MODE_ROWS and MODE_PLAIN share handleRowsKey, which scrolls in steps of two rows per
			// item. MODE_WRAPPED uses line-counted heights, MODE_GRID moves three cells per row,
			// and MODE_STRIP moves through four fixed cells.
			if (mode == MODE_ROWS) {
				handleRowsKey(keyCode, gameAction);
			} else if (mode == MODE_WRAPPED) {
				handleWrappedKey(keyCode, gameAction);
			} else if (mode == MODE_GRID) {
				handleGridKey(keyCode, gameAction);
			} else if (mode == MODE_STRIP) {
				handleStripKey(keyCode, gameAction);
			} else {
				handleRowsKey(keyCode, gameAction);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws four cells in one column, each a quarter-width slice of item 0's icon, with the column
	 * shifted right by a third of the width left beside selectMenuImage3. The selected cell has
	 * selectMenuImage3 drawn behind it.
	 */
	public void paintStrip(Graphics g) {
		int xStart = (width - AppContext.selectMenuImage3.getWidth()) / 3;
		int yItem = topBarHeight + (height - topBarHeight - bottomBarHeight
				- (AppContext.selectMenuImage3.getHeight() * 4)) / 2;
		g.setClip(0, topBarHeight, width, height);
		g.setColor(colorBackground);
		g.fillRect(0, topBarHeight, width, height);
		g.setColor(colorItemBg);

		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topBarHeight, 20);
		}
		int xItem = 0;
		for (int i = 0; i < 4; i++) {
			TextEntry menuItem = null;
			if (selectedIndex == i) {

				menuItem = (TextEntry) items.elementAt(0);
				if (menuItem.text != null) {
					if (menuItem.icon != null) {
						int imageWidth = AppContext.selectMenuImage3.getWidth() / selectFrames;
						int imageHeight = AppContext.selectMenuImage3.getHeight();

						int colWidth = menuItem.icon.getWidth() / 4;
						int colHeight = menuItem.icon.getHeight();

						// The selection image is drawn first, 2 px up and left of the cell, so the
						// icon slice paints over it.
						g.drawImage(AppContext.selectMenuImage3, originX + xStart + xItem * colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3
										- colWidth * 1) * (xItem + 1)) / 4) - 2,
								yItem - scrollOffset - 2, 20);
						g.setClip(
								originX + xStart + xItem * colWidth
										+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 1) * (xItem + 1)) / 4),
								yItem - scrollOffset,
								colWidth,
								colHeight);

						// Moving the icon strip left by colWidth * i puts slice i inside the cell
						// clip.
						g.drawImage(menuItem.icon, originX + xStart + xItem * colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 1) * (xItem + 1) / 4))
								- colWidth
								* i,
								yItem - scrollOffset, 20);
						g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());
					} else {
						g.drawString(i + ".)" + menuItem.text, originX - textScroll, yItem - scrollOffset
								+ (rowHeight * i), 20);
					}
				}

			} else {

				g.setColor(colorItemBg);

				menuItem = (TextEntry) items.elementAt(0);
				if (menuItem.text != null) {
					if (menuItem.icon != null) {
						int colWidth = menuItem.icon.getWidth() / 4;
						int colHeight = menuItem.icon.getHeight();

						g.setClip(originX + xStart + xItem * colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 1) * (xItem + 1)) / 4),
								yItem - scrollOffset,
								colWidth,
								colHeight);

						g.drawImage(menuItem.icon, originX + xStart + xItem * colWidth
								+ (((width - AppContext.scrollButtonImage.getWidth() - 3 - colWidth * 1) * (xItem + 1) / 4))
								- colWidth
								* i,
								yItem - scrollOffset, 20);
						g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());
					} else {
						g.drawString(i + ".)" + menuItem.text, originX, yItem - scrollOffset
								+ (rowHeight * i), 20);
					}

				}
			}
			xItem++;
			if (xItem > 0) {
				xItem = 0;
				yItem += AppContext.selectMenuImage3.getHeight();
			}

		}

	}

	/**
	 * Any key resets the marquee and line scrolling. Soft key 1 sets leftMenuOpen, the menu of
	 * topItems, when it holds more than one command, and otherwise fires that single command. Soft
	 * key 2 does the same for bottomItems and rightMenuOpen, and pressing either while the other
	 * side's menu is open closes both. A list must not be empty when its single command is fired.
	 */
	public void handleRowsKey(int keyCode, int gameAction) {

		textScroll = 0;
		lineOffset = 0;
		textTime = System.currentTimeMillis();

		if (AppContext.isLeftSoftKey(keyCode)) {
			AppContext.log("softkey 1");
			if (!rightMenuOpen) {

				AppContext.log("show right command false");

				if (topItems.size() > 1) {
					leftMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) topItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}

			} else {

				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!leftMenuOpen) {
				if (bottomItems.size() > 1) {
					rightMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) bottomItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {
				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
			// up

			if (!leftMenuOpen && !rightMenuOpen) {
				// Up from the first item wraps to the last item and jumps to the bottom of the
				// content.
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = items.size() - 1;

					scrollOffset = contentHeight - listHeight;

				}
				// selectedTop is the top of the selected item, at two rows per item. The view moves up one
				// item only while more than a third of the screen height of content lies below
				// that point.
				int selectedTop = 0;
				for (int i = 0; i < selectedIndex; i++) {
					TextEntry menuItem = (TextEntry) items.elementAt(i);
					selectedTop += 2 * rowHeight;
				}
				int remains = (contentHeight - selectedTop);
				if (remains > height / 3) {
					TextEntry menuItem = (TextEntry) items.elementAt(selectedIndex);

					// With contentHeight 600, height 480 and rowHeight 30, selecting item 3 gives
					// selectedTop 180 and remains 420. That exceeds 160, so the view moves up 60
					// px.
					scrollOffset -= (2 * rowHeight);

					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}

			}
			if (leftMenuOpen) {
				menuChoice--;
				if (menuChoice < 0) {
					menuChoice = topItems.size() - 1;
				}
				// The second check keeps menuChoice at 0 when topItems is empty.
				if (menuChoice < 0) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				// rightMenuOpen is only set when bottomItems holds more than one command, so the
				// divisor is nonzero here. Stepping up from 0 with three commands gives 2.
				menuChoice = (menuChoice + bottomItems.size() - 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {
			// down
			if (!leftMenuOpen && !rightMenuOpen) {

				// Down from the last item wraps to the first item and to the top.
				selectedIndex++;
				if (selectedIndex >= items.size()) {
					selectedIndex = 0;

					scrollOffset = 0;
				}
				int selectedTop = 0;
				for (int i = 0; i < selectedIndex; i++) {
					TextEntry menuItem = (TextEntry) items.elementAt(i);
					selectedTop += 2 * rowHeight;
				}

				// The view follows only once the selection's top is more than a third of the
				// screen down and content remains below the list. With height 480 and rowHeight 30
				// this starts at item 3, whose top is 180; each step then scrolls 60 px, clamped
				// at the bottom.
				if (selectedTop > height / 3 && contentHeight - scrollOffset > listHeight) {
					TextEntry menuItem = (TextEntry) items.elementAt(selectedIndex);

					scrollOffset += (2 * rowHeight);

					if (contentHeight - scrollOffset <= listHeight) {
						scrollOffset = contentHeight - listHeight;
					}

				}

			}
			if (leftMenuOpen) {
				menuChoice++;
				if (menuChoice >= topItems.size()) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
			// left
			if (!leftMenuOpen && !rightMenuOpen) {
				// Left and right send the previous or next command instead of moving the
				// selection.
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
			}

			// Left and right also close any open menu, and send no command in that case.
			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
			// right
			if (!leftMenuOpen && !rightMenuOpen) {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (leftMenuOpen) {
				// Fire sends the highlighted command of an open menu and closes that menu. When no
				// menu is open, it sends a select command.
				MenuEntry command = (MenuEntry) topItems.elementAt(menuChoice);
				{
					listener.handleAction(command, null);
				}
				leftMenuOpen = false;
			} else if (rightMenuOpen) {
				MenuEntry command = (MenuEntry) bottomItems.elementAt(menuChoice);

				{
					listener.handleAction(command, null);
				}
				rightMenuOpen = false;
			} else {

				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}

		} else {

			// Any other key closes the menus and sends its code as a named command; for example,
			// keyCode 7 is sent as NUM7.
			leftMenuOpen = false;
			rightMenuOpen = false;
			listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}

	/**
	 * Recomputes listHeight and rebuilds the scroll button when the bar heights have changed, then
	 * draws the bar from contentHeight, listHeight and scrollOffset.
	 */
	public void paintScrollBar(Graphics g) {
		if (listHeight != height - topBarHeight - bottomBarHeight) {
			listHeight = height - topBarHeight - bottomBarHeight;
			AppContext.scrollButtonImage = HudRenderer.createScrollButton(listHeight, contentHeight);
		}

		HudRenderer.drawProgressBar(g, contentHeight, listHeight, scrollOffset);
	}

	/**
	 * Key handling for MODE_WRAPPED. It works like handleRowsKey, except that each item is
	 * min(lines, maxLines) + 1 rows tall and fire first sends a command pending in HudRenderer.
	 */
	public void handleWrappedKey(int keyCode, int gameAction) {

		textScroll = 0;
		lineOffset = 0;
		textTime = System.currentTimeMillis();

		if (AppContext.isLeftSoftKey(keyCode)) {
			if (!rightMenuOpen) {

				if (topItems.size() > 1) {
					leftMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) topItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {

				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!leftMenuOpen) {
				if (bottomItems.size() > 1) {
					rightMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) bottomItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {
				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
			// up

			if (!leftMenuOpen && !rightMenuOpen) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = items.size() - 1;

					scrollOffset = contentHeight - listHeight;

				}
				// selectedTop sums the heights of the items above the selection.
				int selectedTop = 0;
				TextEntry menuItem = null;
				// Each item above adds min(lines, maxLines) + 1 rows. With rowHeight 30, maxLines
				// 3 and items of 1 and 5 lines, item 2 starts at 60 + 120 = 180.
				for (int i = 0; i < selectedIndex; i++) {
					menuItem = (TextEntry) items.elementAt(i);
					int wraps = menuItem.countLines();

					if (wraps > maxLines) {
						wraps = maxLines;
					} else {
						wraps = menuItem.countLines();
					}
					++wraps;

					selectedTop += (wraps * rowHeight);
				}
				int remains = (contentHeight - selectedTop);
				if (remains > height / 3) {
					menuItem = (TextEntry) items.elementAt(selectedIndex);

					int itemRows = menuItem.countLines();
					if (itemRows > maxLines) {
						itemRows = maxLines;
					} else {
						itemRows = menuItem.countLines();
					}
					itemRows++;

					// Scrolls up by the selected item's own height, so a 5-line item with maxLines
					// 3 moves the view 120 px at rowHeight 30.
					scrollOffset -= (rowHeight * itemRows);

					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}

			}
			if (leftMenuOpen) {
				menuChoice--;
				if (menuChoice < 0) {
					menuChoice = topItems.size() - 1;
				}
				if (menuChoice < 0) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + bottomItems.size() - 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {
			// down
			if (!leftMenuOpen && !rightMenuOpen) {

				if (contentHeight - scrollOffset > listHeight) {
				}

				selectedIndex++;
				if (selectedIndex >= items.size()) {
					selectedIndex = 0;

					scrollOffset = 0;
				}
				int selectedTop = 0;
				TextEntry menuItem = null;
				for (int i = 0; i < selectedIndex; i++) {
					menuItem = (TextEntry) items.elementAt(i);
					int wraps = menuItem.countLines();
					if (wraps > maxLines) {
						wraps = maxLines;
					} else {
						wraps = menuItem.countLines();
					}
					++wraps;
					selectedTop += (wraps * rowHeight);
				}

				// Once the new selection's top is past a third of the screen and content remains
				// below, the view scrolls down by that item's height and is then clamped at the
				// bottom.
				if (selectedTop > height / 3 && contentHeight - scrollOffset > listHeight) {

					menuItem = (TextEntry) items.elementAt(selectedIndex);
					int oldOffset = scrollOffset;

					int itemRows = menuItem.countLines();

					if (itemRows > maxLines) {
						itemRows = maxLines;
					} else {
						itemRows = menuItem.countLines();
					}

					itemRows++;
					scrollOffset = oldOffset + (rowHeight * (itemRows));

					if (contentHeight - scrollOffset <= listHeight) {
						scrollOffset = contentHeight - listHeight;
					}
				}

			}
			if (leftMenuOpen) {
				menuChoice++;
				if (menuChoice >= topItems.size()) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
			// left
			if (!leftMenuOpen && !rightMenuOpen) {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
			// right
			if (!leftMenuOpen && !rightMenuOpen) {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire

			AppContext.log("Fire 1");
			// A command index pending in HudRenderer takes precedence over open menus and the selection.
			// The flag is cleared before dispatch.
			if (HudRenderer.commandPending) {

				HudRenderer.commandPending = false;
				// pendingCommandIndex selects from topItems and must be within it.
				MenuEntry command = (MenuEntry) topItems.elementAt(HudRenderer.pendingCommandIndex);
				{
					listener.handleAction(command, null);
				}
			} else {
				AppContext.log("Fire 2");
				if (leftMenuOpen) {
					MenuEntry command = (MenuEntry) topItems.elementAt(menuChoice);

					{
						listener.handleAction(command, null);
					}
					leftMenuOpen = false;
				} else if (rightMenuOpen) {
					AppContext.log("Fire 3");
					MenuEntry command = (MenuEntry) bottomItems.elementAt(menuChoice);

					{
						listener.handleAction(command, null);
					}
					rightMenuOpen = false;
				} else {
					AppContext.log("Fire 4");
					listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
				}
			}

		} else {

			// As in the other modes, any other key closes the menus and sends NUM followed by the
			// key code.
			leftMenuOpen = false;
			rightMenuOpen = false;
			listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}

	/**
	 * Each item takes one rowHeight. The selected row is filled with colorHighlight only when
	 * there is no background image, and its text scrolls as a marquee when it is wider than the
	 * row beside the icon.
	 */
	public void paintPlain(Graphics g) {
		int listSize = items.size();
		int yItem = topBarHeight;

		g.setClip(0, topBarHeight, width, height);
		g.setColor(colorBackground);
		g.fillRect(0, topBarHeight, width, height);
		g.setColor(colorItemBg);

		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topBarHeight, 20);
		}

		for (int i = 0; i < listSize; i++) {
			// The clip starts at yItem, which stays at topBarHeight, so rows scrolled above the
			// top bar are cut off.
			g.setClip(originX, yItem, width, height);
			if (selectedIndex == i) {

				if (AppContext.bgImage != null) {
					g.setColor(colorHighlight);
				} else {
					g.setColor(colorHighlight);

					g.fillRect(originX, yItem + rowHeight * i - scrollOffset, width, rowHeight);

					g.setColor(colorItemBg);
				}

				TextEntry menuItem = (TextEntry) items.elementAt(i);
				int imageWidth = (menuItem.icon != null) ? menuItem.icon.getWidth() : 0;
				// scroll a selected text that is wider than the row
				if (AppContext.font.measureText(menuItem.text) - (width - imageWidth) > 0) {
					// Marquee: every second the text moves left by a quarter of the width, and
					// once shifted past its full width it restarts at -(width - imageWidth),
					// entering from the right. With width 320 and no icon, it moves 80 px a second
					// and restarts at x 320.
					if (textScroll > AppContext.font.measureText(menuItem.text)) {
						textScroll = -(width - imageWidth);
					}
					if (System.currentTimeMillis() - textTime > 1000) {

						textScroll += width / 4;
						textTime = System.currentTimeMillis();
					}
				}

				if (menuItem.text != null) {
					if (menuItem.icon != null) {
						// Icons sit 3 px below the row top, and text starts 5 px right of the
						// icon.
						g.drawImage(menuItem.icon, originX,
								yItem + rowHeight * i - scrollOffset + 3, 20);
						String label = AppContext.translate(menuItem.text);
						g.drawString(label, menuItem.icon.getWidth() + originX + 5 - textScroll,
								yItem + rowHeight * i - scrollOffset, 20);

					} else {
						g.drawString(AppContext.translate(menuItem.text), originX - textScroll,
								yItem + rowHeight * i - scrollOffset, 20);
					}
				}

			} else {

				// Unselected rows are refilled only when there is no background image; otherwise
				// the image shows through.
				if (AppContext.bgImage == null) {
					g.setColor(colorBackground);
					g.fillRect(originX, yItem + rowHeight * i - scrollOffset, width, rowHeight);
				}
				g.setColor(colorItemBg);
				TextEntry menuItem = (TextEntry) items.elementAt(i);

				if (menuItem.text != null) {
					if (menuItem.icon != null) {
						g.drawImage(menuItem.icon, originX,
								yItem + rowHeight * i - scrollOffset + 3, 20);
						String label = AppContext.translate(menuItem.text);
						g.drawString(label, menuItem.icon.getWidth() + originX + 5,
								yItem + rowHeight * i - scrollOffset, 20);

					} else {
						g.drawString(AppContext.translate(menuItem.text), originX, yItem + (rowHeight * i)
								- scrollOffset, 20);
					}
				}
			}
		}
	}

	/**
	 * Draws two rows per entry: the name on the first row, and on the second the hint at the left
	 * with the label right-aligned. Entries whose top lies above the screen are skipped, and
	 * drawing stops at the first entry that starts below the bottom bar. Only the selected entry's
	 * name can scroll as a marquee; the others show just the first wrapped line.
	 */
	public void paintRows(Graphics g) {
		int listSize = items.size();
		int yItem = topBarHeight;
		g.setClip(0, topBarHeight, width, height);
		g.setColor(colorHeaderBg);
		g.fillRect(0, topBarHeight, width, height);
		g.setColor(colorListBg);

		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topBarHeight, 20);
		}

		for (int i = 0; i < listSize; i++) {
			if ((yItem + rowHeight * (i * 2) - scrollOffset) > 0) {
				if ((yItem + rowHeight * (i * 2) - scrollOffset) > height
						- bottomBarHeight) {
					return;
				}
				g.setClip(originX, yItem, width, height);
				if (selectedIndex == i) {
					g.setColor(colorSelectBg);

					g.fillRect(originX, yItem + rowHeight * 2 * i - scrollOffset, width,
							rowHeight * 2);

					g.setColor(colorSelectEdge);

					TextEntry menuItem = (TextEntry) items.elementAt(i);

					int imageWidth = 0;

					if (menuItem.icon != null) {
						imageWidth = menuItem.icon.getWidth();
					}
					// The overflow test uses the full width, while the restart point leaves room
					// for the icon.
					if (AppContext.font.measureText(menuItem.text) - (width) > 0) {
						if (textScroll > AppContext.font.measureText(menuItem.text)) {
							textScroll = -(width - imageWidth);
						}
						if (System.currentTimeMillis() - textTime > 1000) {

							textScroll += width / 4;
							textTime = System.currentTimeMillis();
						}
					}

					if (menuItem.text != null) {
						if (menuItem.icon != null) {
							g.setFont(AppContext.font);
							// With an icon, the name is clipped short of the right-aligned label
							// so the two do not overlap.
							g.setClip(
									0,
									topBarHeight,
									AppContext.display.getWidth() - AppContext.smallFont.measureText(menuItem.getLabel())
											- padding, height);

							g.drawImage(menuItem.icon, originX,
									yItem + rowHeight * i - scrollOffset + 3, 20);
							g.drawString(menuItem.text, menuItem.icon.getWidth() + originX
									+ 5 - textScroll, yItem + rowHeight * i
									- scrollOffset, 20);

							g.setClip(0, topBarHeight, width, height);
							g.setFont(AppContext.smallFont);
							g.drawString(menuItem.getLabel(), AppContext.display.getWidth()
									- AppContext.smallFont.measureText(menuItem.getLabel()) - padding, yItem
									+ rowHeight * i - scrollOffset, 20);

						} else {
							g.setFont(AppContext.font);
							// Without an icon, the name is drawn from stringPack images and the
							// label in the bitmap font. The label sits 5 px below the second row's
							// top and is drawn only when that point is below the top bar.
							HudRenderer.drawImageText(g, AppContext.stringPack, 18, menuItem.text, originX - textScroll, yItem
									+ (rowHeight * 2 * i) - scrollOffset);

							g.setFont(AppContext.font);
							if (yItem + rowHeight * (i * 2 + 1) - scrollOffset
									+ 5 > topBarHeight) {
								HudRenderer.drawGlyphString(g, AppContext.bitmapFont, 95, menuItem.getLabel(), AppContext.display.getWidth()
										- HudRenderer.glyphStringWidth(AppContext.bitmapFont, menuItem.getLabel())
										- padding, yItem + rowHeight * (i * 2 + 1)
										- scrollOffset + 5);

							}

							// Selected hints use colorSelectText; unselected hints use
							// colorItemText.
							String hint = menuItem.getHint();
							g.setColor(colorSelectText);

							g.drawString(hint, originX,
									yItem + rowHeight * (i * 2 + 1) - scrollOffset, 20);
						}
					}
				} else {

					g.setColor(colorListBg);

					TextEntry menuItem = (TextEntry) items.elementAt(i);
					int rows = menuItem.countLines();
					short[] wraps = menuItem.getOffsets();
					String firstLine = menuItem.text;
					if (rows > 0) {
						// wraps holds line end offsets, so wraps[0] ends the first line. With no
						// wrapped lines, the full text is shown.
						firstLine = menuItem.text.substring(0, wraps[0]);
					}
					if (menuItem.text != null) {
						if (menuItem.icon != null) {
							g.setFont(AppContext.font);
							g.setClip(
									0,
									topBarHeight,
									AppContext.display.getWidth() - AppContext.smallFont.measureText(menuItem.getLabel())
											- padding, height);

							g.drawImage(menuItem.icon, originX,
									yItem + rowHeight * i - scrollOffset + 3, 20);
							g.drawString(firstLine,
									menuItem.icon.getWidth() + originX + 5 - textScroll,
									yItem + rowHeight * i - scrollOffset, 20);

							g.setClip(0, topBarHeight, width, height);
							g.setFont(AppContext.smallFont);
							g.drawString(menuItem.getLabel(), AppContext.display.getWidth()
									- AppContext.smallFont.measureText(menuItem.getLabel()) - padding, yItem + rowHeight
									* i - scrollOffset, 20);

						} else {
							g.setFont(AppContext.font);
							HudRenderer.drawImageText(g, AppContext.stringPack, 18, firstLine, originX, yItem
									+ (rowHeight * 2 * i) - scrollOffset);

							g.setFont(AppContext.font);
							if (yItem + rowHeight * (i * 2 + 1) - scrollOffset
									+ 5 > topBarHeight) {
								HudRenderer.drawGlyphString(g, AppContext.bitmapFont, 95, menuItem.getLabel(), AppContext.display.getWidth()
										- HudRenderer.glyphStringWidth(AppContext.bitmapFont, menuItem.getLabel())
										- padding, yItem + rowHeight * (i * 2 + 1)
										- scrollOffset + 5);

							}

							String hint = menuItem.getHint();
							g.setColor(colorItemText);

							g.drawString(hint, originX,
									yItem + rowHeight * (i * 2 + 1) - scrollOffset, 20);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the current ad from adItems as a band directly above the bottom bar, as tall as
	 * its image. An image 40 px wide or less shows the "Ads" label instead and stops the rotation
	 * on that ad.
	 */
	public void paintTicker(Graphics g) {
		// The band sits directly above the bottom bar, and its height follows the current ad
		// image.
		int bottom = height - bottomBarHeight;
		int inc = AppContext.font.getTextHeight() + 2;
		int adSize = adItems.size();
		if (adSize > 0) {
			// adIndex must be below adSize. It is only moved below, wrapping to 0 after the last
			// ad.
			TextEntry menuItem = (TextEntry) adItems.elementAt(adIndex);
			BitmapImage image = menuItem.getIcon();
			g.setColor(colorBar);
			g.fillRect(0, bottom - image.getHeight(), width, image.getHeight());
			g.setColor(colorText);

			image = menuItem.getIcon();

			if (image.getWidth() > 40) {

				// Images wider than 40 px are centred horizontally.
				g.drawImage(image, (width - image.getWidth()) / 2, (bottom - image.getHeight()), 20);
			} else {
				g.drawString(AppContext.translate("Ads"), (width - AppContext.font.measureText("Ads")) / 2,
						(bottom - image.getHeight()), 20);
			}

			// rotate to the next ad every three seconds
			if (System.currentTimeMillis() - adTime > 3000 && image.getWidth() > 40) {
				adIndex++;
				adIndex = (adIndex >= adSize) ? 0 : adIndex;
				adTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Draws each item as up to maxLines text rows plus one row for its label and hint, in
	 * alternating row colors, with the selected item in colorSelectedBg and barImage. Items with
	 * no wrapped lines are skipped and take no space. Drawing stops as soon as an item starts
	 * below the bottom bar.
	 */
	public void paintWrapped(Graphics g) {

		int listSize = items.size();
		int yLines = topBarHeight;
		g.setClip(0, topBarHeight, width, height);
		g.setColor(colorBar);
		g.fillRect(0, topBarHeight, width, height);
		g.setColor(colorText);

		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topBarHeight, 20);
		}

		boolean evenRow = true;
		int iconWidth = 0;
		for (int i = 0; i < listSize; i++) {

			int wrapCount;

			g.setFont(AppContext.font);
			g.setColor(colorText);
			TextEntry menuItem = (TextEntry) items.elementAt(i);
			BitmapImage icon = menuItem.getIcon();
			// iconWidth is not reset per item, so an item without an icon keeps the indent of the
			// last icon seen.
			if (icon != null) {
				iconWidth = icon.getWidth();
			}
			short[] wraps = menuItem.getOffsets();
			int lineCount = menuItem.countLines();
			if (lineCount > maxLines) {
				wrapCount = maxLines;
			} else {
				wrapCount = lineCount;
			}

			if (wrapCount > 0) {

				int startPos = 0;
				String name = menuItem.text;
				if (yLines - scrollOffset > height - bottomBarHeight) {
					return;
				}

				// the selected item scrolls through its lines
				int offset = 0;
				if (selectedIndex == i) {
					if (animFrame < rowHeight) {
						animFrame++;
					} else {
						animFrame = 0;
					}
					if (animFrame >= rowHeight) {
						lineOffset++;
					}
					lineOffset = (lineOffset + wrapCount > lineCount) ? 0
							: lineOffset;
					offset = lineOffset;
					if (offset != 0) {
						// wraps holds line end offsets, so the window's first line starts where
						// line offset - 1 ends.
						startPos = wraps[offset - 1];
					} else {
						startPos = 0;
					}
				}
				int line;
				for (line = 0; line < wrapCount; line++) {
					// Rows above the screen top are skipped.
					if (yLines + rowHeight * line - scrollOffset > 0) {

						int stopPos = wraps[line + offset];

						int lineLen = stopPos - startPos;
						// A line ending in a newline counts one character fewer, and a length of
						// zero draws a blank row instead of text.
						if (name.charAt(stopPos - 1) == '\n') {
							lineLen--;
						}
						{
							if (lineLen > 0) {

								// The text comes from getLine; lineLen only decides between text
								// and a blank row.
								String subline = menuItem.getLine(line + offset);

								if (yLines + rowHeight * line > scrollOffset) {
									if (selectedIndex == i) {
										g.setColor(colorSelectedBg);

										g.fillRect(iconWidth + (originX),
												yLines + rowHeight * line - scrollOffset, width,
												rowHeight);

										g.setColor(colorSelectedEdge);
										if (icon != null && line < 1) {
											g.drawImage(icon, originX,
													yLines + rowHeight * line - scrollOffset + 5, 20);
											HudRenderer.drawImageText(g, AppContext.stringPack, 18, subline, iconWidth + (originX),
													yLines + rowHeight * line - scrollOffset);

											g.drawImage(barImage, originX + (0), yLines + rowHeight * line
													- scrollOffset, 20);

										} else {
											HudRenderer.drawImageText(g, AppContext.stringPack, 18, subline, iconWidth + (originX),
													yLines + rowHeight * line - scrollOffset);
										}

									} else {
										if (evenRow) {
											g.setColor(AppConfig.ColorRowEven);
										} else {
											g.setColor(AppConfig.ColorRowOdd);
										}
										g.fillRect(iconWidth + (originX), yLines + rowHeight
												* line - scrollOffset, width, rowHeight);

										g.setColor(colorText);
										if (icon != null && line < 1) {
											g.drawImage(icon, originX,
													yLines + rowHeight * line - scrollOffset + 5, 20);
											HudRenderer.drawImageText(g, AppContext.stringPack, 18, subline, iconWidth + (originX),
													yLines + rowHeight * line - scrollOffset);

										} else {
											HudRenderer.drawImageText(g, AppContext.stringPack, 18, subline, iconWidth + (originX),
													yLines + rowHeight * line - scrollOffset);
										}

									}
								}
							} else {
								if (evenRow) {
									g.setColor(AppConfig.ColorRowEven);
								} else {
									g.setColor(AppConfig.ColorRowOdd);
								}
								g.fillRect(iconWidth + (originX), yLines + rowHeight * line
										- scrollOffset, width, rowHeight);

								g.setColor(colorText);
								if (selectedIndex == i) {
									g.setColor(colorSelectedBg);
									g.fillRect(iconWidth + (originX), yLines + rowHeight * line
											- scrollOffset, width, rowHeight);

									g.drawImage(barImage, (originX), yLines + rowHeight * line
											- scrollOffset + rowHeight - barImage.getHeight(), 20);
									g.setColor(colorSelectedEdge);
								}
							}

						}
						startPos = stopPos;

					}
				}
				// The row below the text holds the label, right-aligned in the bitmap font, and
				// the hint at the left.
				if (evenRow) {
					g.setColor(AppConfig.ColorRowEven);
				} else {
					g.setColor(AppConfig.ColorRowOdd);
				}

				g.fillRect(iconWidth + (originX), yLines + rowHeight * line - scrollOffset,
						width, rowHeight);

				g.setColor(colorText);
				if (selectedIndex == i) {
					g.setColor(colorSelectedBg);

					g.fillRect(iconWidth + (originX), yLines + rowHeight * line - scrollOffset,
							width, rowHeight);

					g.drawImage(barImage, (originX), yLines + rowHeight * line - scrollOffset
							+ rowHeight - barImage.getHeight(), 20);
					g.setColor(colorSelectedEdge);
				}

				g.setFont(AppContext.font);

				if (yLines + rowHeight * line - scrollOffset + 5 > topBarHeight) {
					HudRenderer.drawGlyphString(g, AppContext.bitmapFont, 95, menuItem.getLabel(), AppContext.display.getWidth()
							- HudRenderer.glyphStringWidth(AppContext.bitmapFont, menuItem.getLabel()) - padding,
							(yLines + rowHeight * line) - scrollOffset + 5);

				}

				// Hints are drawn only below the top bar, in colorSelectedText when the item is
				// selected and in colorTextDim otherwise.
				String sideText = menuItem.getHint();
				if (selectedIndex == i) {
					g.setColor(colorSelectedText);
				} else {
					g.setColor(colorTextDim);
				}
				if (yLines + rowHeight * line - scrollOffset > topBarHeight) {
					g.drawString(sideText, originX,
							(yLines + rowHeight * line) - scrollOffset, 20);
				}

				// After the loop line equals wrapCount, so the item takes wrapCount + 1 rows.
				yLines += rowHeight * (line + 1);
				if (yLines - scrollOffset > height - bottomBarHeight) {
					return;
				}
				evenRow = !evenRow;
			}
		}
	}

	/**
	 * Key handling for the grid of gridMaxIndex + 1 cells in rows of three. Up and down move three
	 * cells and scroll by the selection image height. Left and right move one cell and scroll by
	 * item 0's icon height when the move crosses a row end. Moving past the start wraps to the
	 * last cell and past the end to the first; soft keys, menus, fire and other keys work as in
	 * handleRowsKey.
	 */
	public void handleGridKey(int keyCode, int gameAction) {

		textScroll = 0;
		lineOffset = 0;
		textTime = System.currentTimeMillis();

		if (AppContext.isLeftSoftKey(keyCode)) {
			if (!rightMenuOpen) {

				if (topItems.size() > 1) {
					leftMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) topItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {

				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!leftMenuOpen) {
				if (bottomItems.size() > 1) {
					rightMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) bottomItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {
				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
			// up: one row of three back

			if (!leftMenuOpen && !rightMenuOpen) {
				TextEntry menuItem = (TextEntry) items.elementAt(0);

				// The view scrolls before the index moves. From the top row, the index wraps to
				// the last cell and the view to the bottom; with gridMaxIndex 7, index 1 goes to
				// 7.
				scrollOffset -= AppContext.selectMenuImage2.getHeight();
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if ((selectedIndex - 3) >= 0) {
					selectedIndex -= 3;
				} else {
					selectedIndex = AppContext.gridMaxIndex + 1 - 1;
					scrollOffset = contentHeight - listHeight;
				}
			}
			if (leftMenuOpen) {
				menuChoice--;
				if (menuChoice < 0) {
					menuChoice = topItems.size() - 1;
				}
				if (menuChoice < 0) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + bottomItems.size() - 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {
			// down: one row of three forward
			if (!leftMenuOpen && !rightMenuOpen) {
				TextEntry menuItem = (TextEntry) items.elementAt(0);
				if (contentHeight - scrollOffset > listHeight) {
					scrollOffset += AppContext.selectMenuImage2.getHeight();
				}
				if (contentHeight - scrollOffset <= listHeight) {
					scrollOffset = contentHeight - listHeight;
				}

				// With 8 cells, index 6 plus 3 would be 9, so the index wraps to 0 and the view to
				// the top.
				if (selectedIndex + 3 < AppContext.gridMaxIndex + 1) {
					selectedIndex += 3;
				} else {
					selectedIndex = 0;
					scrollOffset = 0;
				}

			}
			if (leftMenuOpen) {
				menuChoice++;
				if (menuChoice >= topItems.size()) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
			// left
			if (!leftMenuOpen && !rightMenuOpen) {
				selectedIndex--;
				// After the decrement, an index of 2, 5, 8 and so on means the move crossed into
				// the end of the previous row, so the view moves up one icon height.
				if ((selectedIndex + 1) % 3 == 0) {
					TextEntry menuItem = (TextEntry) items.elementAt(0);
					scrollOffset -= menuItem.icon.getHeight();
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (selectedIndex < 0) {
					selectedIndex = AppContext.gridMaxIndex + 1 - 1;
					scrollOffset = contentHeight - listHeight;
				}
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
			// right
			if (!leftMenuOpen && !rightMenuOpen) {
				// Before the increment, an index at the end of a row means the move crosses into
				// the next row, so the view moves down one icon height while content remains
				// below.
				if ((selectedIndex + 1) % 3 == 0) {
					TextEntry menuItem = (TextEntry) items.elementAt(0);
					if (contentHeight - scrollOffset > listHeight) {
						scrollOffset = menuItem.icon.getHeight() + scrollOffset;
					}
				}
				selectedIndex++;
				if (selectedIndex >= AppContext.gridMaxIndex + 1) {
					selectedIndex = 0;
					scrollOffset = 0;
				}
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (leftMenuOpen) {
				MenuEntry command = (MenuEntry) topItems.elementAt(menuChoice);
				{
					listener.handleAction(command, null);
				}
				leftMenuOpen = false;
			} else if (rightMenuOpen) {
				MenuEntry command = (MenuEntry) bottomItems.elementAt(menuChoice);

				{
					listener.handleAction(command, null);
				}
				rightMenuOpen = false;
			} else {

				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}

		} else {

			leftMenuOpen = false;
			rightMenuOpen = false;
			listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}

	/**
	 * Key handling for the four fixed cells of strip mode. Every left or right step scrolls by
	 * item 0's icon height, since any index plus one is divisible by 1, and up or down steps
	 * scroll by selectMenuImage3's height. Moving past cell 3 wraps to cell 0, and moving before
	 * cell 0 wraps to cell 3.
	 */
	public void handleStripKey(int keyCode, int gameAction) {

		textScroll = 0;
		lineOffset = 0;
		textTime = System.currentTimeMillis();

		if (AppContext.isLeftSoftKey(keyCode)) {
			if (!rightMenuOpen) {

				if (topItems.size() > 1) {
					leftMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) topItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {

				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!leftMenuOpen) {
				if (bottomItems.size() > 1) {
					rightMenuOpen = true;
					menuChoice = 0;
				} else {
					MenuEntry command = (MenuEntry) bottomItems.elementAt(0);
					AppContext.log(command.getTitle());
					{
						listener.handleAction(command, null);
					}
				}
			} else {
				rightMenuOpen = false;
				leftMenuOpen = false;
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2) {
			// up

			if (!leftMenuOpen && !rightMenuOpen) {
				TextEntry menuItem = (TextEntry) items.elementAt(0);

				scrollOffset -= AppContext.selectMenuImage3.getHeight();
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}

				if ((selectedIndex - 1) >= 0) {
					selectedIndex--;
				} else {
					// Up from cell 0 wraps to cell 3 and to the bottom of the content.
					selectedIndex = 3;
					scrollOffset = contentHeight - listHeight;
				}
			}
			if (leftMenuOpen) {
				menuChoice--;
				if (menuChoice < 0) {
					menuChoice = topItems.size() - 1;
				}
				if (menuChoice < 0) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + bottomItems.size() - 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8) {
			// down
			if (!leftMenuOpen && !rightMenuOpen) {
				TextEntry menuItem = (TextEntry) items.elementAt(0);
				if (contentHeight - scrollOffset > listHeight) {
					scrollOffset += AppContext.selectMenuImage3.getHeight();
				}
				if (contentHeight - scrollOffset <= listHeight) {
					scrollOffset = contentHeight - listHeight;
				}

				// Down from cell 3 wraps to cell 0 and to the top.
				if (selectedIndex + 1 < 4) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
					scrollOffset = 0;
				}

			}
			if (leftMenuOpen) {
				menuChoice++;
				if (menuChoice >= topItems.size()) {
					menuChoice = 0;
				}
			}
			if (rightMenuOpen) {
				menuChoice = (menuChoice + 1) % bottomItems.size();
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
			// left
			if (!leftMenuOpen && !rightMenuOpen) {
				selectedIndex--;
				if ((selectedIndex + 1) % 1 == 0) {
					TextEntry menuItem = (TextEntry) items.elementAt(0);
					scrollOffset -= menuItem.icon.getHeight();
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (selectedIndex < 0) {
					selectedIndex = 3;
					scrollOffset = contentHeight - listHeight;
				}
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
			// right
			if (!leftMenuOpen && !rightMenuOpen) {
				if ((selectedIndex + 1) % 1 == 0) {
					TextEntry menuItem = (TextEntry) items.elementAt(0);
					if (contentHeight - scrollOffset > listHeight) {
						scrollOffset = menuItem.icon.getHeight() + scrollOffset;
					}
				}
				selectedIndex++;
				if (selectedIndex > 3) {
					selectedIndex = 0;
					scrollOffset = 0;
				}
			}

			leftMenuOpen = false;
			rightMenuOpen = false;
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (leftMenuOpen) {
				MenuEntry command = (MenuEntry) topItems.elementAt(menuChoice);
				{
					listener.handleAction(command, null);
				}
				leftMenuOpen = false;
			} else if (rightMenuOpen) {
				MenuEntry command = (MenuEntry) bottomItems.elementAt(menuChoice);

				{
					listener.handleAction(command, null);
				}
				rightMenuOpen = false;
			} else {

				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}

		} else {

			leftMenuOpen = false;
			rightMenuOpen = false;
			listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}
}
