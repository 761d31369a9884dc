/*
 * Shows a scrollable menu of TextEntry items in one of five layouts and turns keys and pointer
 * gestures into MenuEntry actions for the listener. addItem wraps each entry and recomputes
 * contentHeight through layoutItems. draw paints the current layout, the ad banner, the scroll
 * bar, the command lists and the title, then fires any pending tap and advances the drag glide.
 * The pointer callbacks share static position and speed fields, and onPointerUp hit-tests with the
 * same geometry the paint methods use. onKey passes keys to a per-mode handler that moves
 * selected, scrolls and runs the command lists. start must run before drawing, since it loads
 * shared images and sets listHeight.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

/**
 * topItems, bottomItems and listener are not declared here and come from Screen. The pointer,
 * glide and palette fields are static, so every ChoiceMenu instance shares them. Selection, scroll
 * and item state belong to each instance.
 */
public class ChoiceMenu extends Screen {
	/**
	 * Modes are compared with == throughout. In draw an unknown value paints no list, while onKey
	 * and layoutItems treat it like MODE_ROWS.
	 */
	public static int MODE_MULTI = 0;
	public static int MODE_ROWS2 = 1; // default list mode
	public static int MODE_GRID = 2;
	public static int MODE_ROWS = 3;
	public static int MODE_GRID4 = 4;
	/**
	 * Number of side-by-side highlight frames in selectMenuImage2. paintGrid and the grid hit test
	 * divide that image's width by it, so it must not be zero, and animFrame cycles from 0 to
	 * selectFrames minus one.
	 */
	public static int selectFrames = AppConfig.DefaultSelectFrames;

	// Centralized color palette (sourced from AppConfig)
	public static int bgTop = AppConfig.ColorDarkGrayD;
	/**
	 * The palette fields are static, so changing one recolors every menu. paintRows and paintGrid
	 * use bgTop and bgBody, and paintRows also uses highlightBg. paintRows2 uses panelBg, bodyBg,
	 * selectedBg, selectedText, textDim and textBright. paintMulti and paintAd use headerBg and
	 * lineColor, and paintMulti also uses highlightRow, highlightText, textSelected and
	 * lineColorB.
	 */
	public static int bgBody = AppConfig.ColorWhiteH;
	public static int highlightBg = AppConfig.ColorGreenB;
	public static int spare = AppConfig.ColorDarkGrayE;
	public static int spare2 = AppConfig.ColorWhiteI;
	public static int bgDark = AppConfig.ColorDarkGrayF;
	public static int bgLight = AppConfig.ColorWhiteJ;
	public static int frameColor = AppConfig.ColorWhiteK;
	public static int dividerColor = AppConfig.ColorBlackE;
	public static int iconBg = AppConfig.ColorBlueGrayD;
	public static int iconFg = AppConfig.ColorBlackF;
	public static int panelBg = AppConfig.ColorDarkGrayG;
	public static int selectedBg = AppConfig.ColorBlueGrayE;
	public static int selectedText = AppConfig.ColorBlackG;
	public static int textDim = AppConfig.ColorBlackH;
	public static int bodyBg = AppConfig.ColorWhiteL;
	public static int textBright = AppConfig.ColorWhiteM;
	public static int headerBg = AppConfig.ColorDarkGrayH;
	public static int highlightRow = AppConfig.ColorBlueGrayF;
	public static int highlightText = AppConfig.ColorBlackI;
	public static int textSelected = AppConfig.ColorBlackJ;
	public static int lineColor = AppConfig.ColorWhiteR;
	public static int lineColorB = AppConfig.ColorWhiteR;
	public static int borderColor = AppConfig.ColorWhiteP;
	public static int shadowColor = AppConfig.ColorSilver;
	public static int accentColor = AppConfig.ColorDarkGrayI;
	/**
	 * Latest pointer position, written by onPointerDown and onPointerMove. onPointerUp compares
	 * this position, not the release point, with downX and downY to decide whether the gesture was
	 * a tap.
	 */
	public static int pointerX = 0;
	public static int pointerY = 0;
	/**
	 * Previous move position. onPointerMove takes the vertical speed from lastPointerY and uses a
	 * speed of 0 while lastPointerY is 0.
	 */
	public static int lastPointerX = 0;
	public static int lastPointerY = 0;
	/**
	 * Horizontal distance from the down point, set in onPointerMove. Past 120 px either way it
	 * sends a right or left key.
	 */
	public static int dragX = 0;
	/**
	 * Pixels the glide moves in the current frame, chosen in draw from the remaining moveDistance.
	 */
	public static int moveStep = 0;
	public static long lastMoveTime = 0;
	public static int downX = 0;
	public static int downY = 0;
	/**
	 * moveSpeed sums the per-move vertical speeds, and its sign picks the glide direction.
	 * moveDistance is the glide still to run in pixels; draw uses it up each frame and
	 * onPointerDown clears it.
	 */
	public static int moveSpeed = 0;
	public static int moveDistance = 0;
	/**
	 * A release within 5 px of the down point on both axes counts as a tap. Anything farther is
	 * treated as a drag and selects nothing.
	 */
	public static int dragThreshold = 5;
	public static int maxSpeed = 100;
	public String title = "";
	/**
	 * left is the x origin for every row, cell and hit box.
	 */
	int left = 0, top = 0;
	/**
	 * Both start at the display size, and draw replaces them with HudRenderer.screenWidth and
	 * screenHeight every frame.
	 */
	int width = (AppContext.display.getWidth());
	int height = (AppContext.display.getHeight());
	int selected = 0;
	/**
	 * Width of the command list rows. It starts at 80 and addCommand widens it to the widest
	 * translated title plus 14. The tap test for open commands uses it.
	 */
	int rowWidth = 80;
	/**
	 * Line cap for one MODE_MULTI entry. layoutItems, paintMulti, handleMultiKey and the
	 * onPointerUp hit test all clamp to it, so their heights agree.
	 */
	int maxLines = 3;
	/**
	 * Default layout until start sets the mode.
	 */
	int mode = MODE_ROWS2;
	int defaultColorA = AppConfig.ColorDarkGrayJ;
	int defaultColorB = AppConfig.ColorWhiteQ;
	/**
	 * Text height, but at least 28 px: a 20 px font gives 28 and a 32 px font gives 32. start and
	 * draw later replace it with the top bar height and HudRenderer.rowHeight.
	 */
	int rowHeight = AppContext.font.getTextHeight() > 28 ? AppContext.font.getTextHeight() : 28;
	/**
	 * Both start equal to rowHeight; start sets them to the top and bottom bar image heights.
	 */
	int topEdge = rowHeight;
	int bottomEdge = rowHeight;
	/**
	 * showLeft and showRight flag an open top or bottom command list. The soft key branches open
	 * one only while the other is closed, and most other keys close both.
	 */
	boolean showLeft = false;
	boolean showRight = false;
	boolean showPageNumbers = false;
	public MessageItem leftInput = new MessageItem("Input", "", 200, 32);
	public MessageItem rightInput = new MessageItem("Input", "", 200, 0);
	/**
	 * Highlighted row of the open command list. It is reset to 0 whenever a list opens and wraps
	 * on up and down.
	 */
	int commandIndex = 0;
	/**
	 * listHeight is the visible height between the bars. contentHeight is the full height from
	 * layoutItems, raised to at least listHeight, and the gap between the two is the farthest
	 * scrollOffset is meant to go.
	 */
	private int listHeight, contentHeight = 0;
	private int padding = 8;
	/**
	 * Pixels the content is scrolled up. Every paint method and hit test subtracts it from y.
	 */
	private int scrollOffset = 0;
	/**
	 * Marquee shift of the selected row's text in paintRows and paintRows2; every key handler
	 * resets it.
	 */
	int textScroll = 0;
	int textOffset = 0;
	/**
	 * Time of the last marquee step, so steps come at most once a second.
	 */
	long scrollTime = 0;
	/**
	 * charPos counts frames, and charIndex is the first wrapped line shown for the selected
	 * MODE_MULTI entry; paintMulti advances both.
	 */
	int charPos = 0;
	int charIndex = 0;
	/**
	 * TextEntry objects in display order. The grid modes read only the first entry, whose icon is
	 * a strip holding every cell side by side.
	 */
	public Vector items = new Vector();
	/**
	 * Banner entries. paintAd shows the one at adIndex and moves on once adTime is more than three
	 * seconds old.
	 */
	public  Vector adItems = new Vector();
	public int adIndex = 0;
	public long adTime = 0;
	/**
	 * Set only by the paged constructor. pageCount and pageNumber go to drawTitleText, and
	 * pageCount also goes to drawOptionMenu.
	 */
	int totalCount = 0;
	int pageNumber = 0;
	int pageCount = 0;
	int pageIndex = -1;
	public long dragTime = 0;
	/**
	 * pressed is set by every onKey call. released is cleared by a horizontal drag past 120 px and
	 * set again by a tap.
	 */
	public boolean pressed = false;
	public boolean released = true;
	/**
	 * onPointerUp ignores releases while this is false, so a second tap cannot land before the
	 * pending one has fired.
	 */
	public boolean ready = true;
	public long lastTime = 0;
	/**
	 * Highlight animation state for paintGrid. onKey zeroes animTime, so the animation restarts
	 * after any key.
	 */
	public int animFrame = 0;
	public long animTime = 0;
	/**
	 * Last key and action passed to onKey.
	 */
	public int keyCode,keyAction = 0;

	/**
	 * Leaves every field at its default and does not call start, so the caller must call start
	 * before the screen is drawn.
	 */
	public ChoiceMenu () {

	}

	/**
	 * Same as the no-argument form followed by start.
	 */
	public ChoiceMenu(String title, int listMode) {
		start(title, listMode);
	}

	/**
	 * pageCount is totalCount divided by pageSize, rounded up. Example: 100/30 gives 3, and since
	 * 100 is greater than 90 it becomes 4. pageSize must not be zero.
	 */
	public ChoiceMenu(String title, int listMode, int totalCount, int pageNumber, int pageSize) {
		this.totalCount = totalCount;
		this.pageNumber = pageNumber;
		// Makes paintFooter pass the page count and page number to drawTitleText.
		showPageNumbers = true;
		pageCount = this.totalCount / pageSize;
		if (this.totalCount > pageCount * pageSize) {
			pageCount++;
		}
		start(title, listMode);
	}

	/**
	 * Both helpers set the shared TransitionHandler.phase. draw hides the scroll bar while the
	 * phase equals modeSlideFromLeft.
	 */
	public static void startSlideFromLeft() {
		TransitionHandler.phase = TransitionHandler.modeSlideFromLeft;
	}
	public static void startSlideFromRight() {
		TransitionHandler.phase = TransitionHandler.modeSlideFromRight;
	}
	public int getSelected(){
		return selected;
	}
	/**
	 * Returns the content height in pixels for the current mode. In MODE_GRID, the rows are
	 * ceil((itemCount+1)/3): itemCount 7 gives 8 cells and 3 rows, so (icon height+7)*3+28.
	 * MODE_GRID4 always counts five rows.
	 */
	public int layoutItems(Vector items) {
		int sz = items.size();
		int totalHeight = 0;
		if (mode == MODE_GRID) {
			// The grid modes size the layout from the first entry's icon only, so items must not
			// be empty when mode is MODE_GRID or MODE_GRID4.
			TextEntry ti =  (TextEntry) items.get(0);
			// The cell count is AppContext.gridMaxIndex plus one, not items.size(). Cells go three
			// per row, rounded up: gridMaxIndex 7 gives 8 cells and 3 rows.
			int  rowCount = (AppContext.gridMaxIndex +1)/3;
			if (rowCount*3 < (AppContext.gridMaxIndex +1) ){
				rowCount++;
			}
			// Each grid row takes the icon height plus a 7 px gap, and 28 px more is added once
			// below the grid.
			totalHeight  += (ti.icon.getHeight()+7)*(rowCount);
			totalHeight += 28;
		}
		else if(mode == MODE_GRID4){
			TextEntry ti =  (TextEntry) items.get(0);
			// (4+1)/1 is 5, and 5 is not less than 5, so the increment below is skipped and
			// rowCount stays 5.
			int  rowCount = (4+1)/1;
			if (rowCount*1 < (4+1) ){
				rowCount++;
			}
			totalHeight  += (ti.icon.getHeight()+7)*(rowCount);
		} else {
			for (int i = 0; i < sz; i++) {
				TextEntry ti = null;
				ti = (TextEntry) items.get(i);
				// A MODE_MULTI entry takes its wrapped lines, capped at maxLines, plus one row for
				// label and hint. With rowHeight 28 and maxLines 3, two lines give 84 px and five
				// lines give 112 px.
				if (mode == MODE_MULTI) {

					int ih = rowHeight;
					if (ti.countLines() > maxLines) {
						totalHeight = totalHeight + ih * (maxLines + 1);
					} else {
						totalHeight = totalHeight + ih * (ti.countLines() + 1);
					}
				} else if (mode == MODE_ROWS2) {
					// Two rows per entry, so ten entries at rowHeight 28 give 560 px.
					totalHeight += 2 * rowHeight;
				} else if (mode == MODE_GRID) {

				} else {
					// MODE_ROWS and any other mode take one row per entry.
					totalHeight += rowHeight;
				}
			}
		}

		// Rebuilds the scroll thumb from the contentHeight field as it stands before this call;
		// addItem stores the new total only after layoutItems returns.
		AppContext.scrollButtonImage = HudRenderer.createScrollButton(listHeight, contentHeight);
		// room for the ad banner below the list
		int total = adItems.size() > 0 ? ((TextEntry) adItems.get(0)).getIcon().getHeight() + totalHeight : totalHeight;
		// Only the field is raised to listHeight; the returned total is not, which is why addItem
		// repeats the check after storing it.
		if (contentHeight < this.listHeight) {
			this.contentHeight = this.listHeight;
		}
		return total;
	}

	/**
	 * Adds an entry with an empty label and hint; see the four-argument form.
	 */
	public int addItem(String text, BitmapImage img) {

		return addItem(text, img, "", "");
	}
	public int addItem(String text, BitmapImage img, String label) {

		return addItem(text, img, label, "");
	}
	/**
	 * Returns the new item count, so the first entry added returns 1. The hint is shortened to fit
	 * beside the label, the text is wrapped, and contentHeight is recomputed over all items.
	 */
	public int addItem(String text, BitmapImage img, String label, String hint) {
		TextEntry e = new TextEntry();
		e.setIcon(img);
		e.setText(text);
		e.setLabel(label);
		String shortHint;
		// The hint is too long when its width in AppContext.font exceeds the display width minus
		// the label's glyph width and padding.
		if(AppContext.font.measureText(hint) - (AppContext.display.getWidth() - HudRenderer.glyphStringWidth(AppContext.bitmapFont, e.getLabel()) - padding)  > 0)
		{
			int avail = AppContext.display.getWidth() - HudRenderer.glyphStringWidth(AppContext.bitmapFont, e.getLabel()) - padding;
			int n = 4;

			// Grows the prefix from four characters until it reaches avail, then drops two
			// characters and appends "..". If the 12-character prefix is the first to reach avail,
			// the hint becomes its first 10 characters plus "..". For a hint of at least four
			// characters, the loop stops by the full length at the latest, since the whole hint is
			// known to be wider than avail.
			while(AppContext.font.measureText(hint.substring(0, n)) < avail)
			{
				n++;
			}
			shortHint = hint.substring(0, n-2) + "..";
		} else {
			shortHint = hint;
		}
		e.setHint(shortHint);
		// The wrap width leaves room for the icon when there is one. With width 480, padding 8 and
		// text height 24, text wraps at 424 px with an icon and at 464 px without.
		if (img != null) {
			e.setOffsets(HudRenderer.wrapText(text, (this.width)-padding-(AppContext.font.getTextHeight()*2)));
		} else {
			e.setOffsets(HudRenderer.wrapText(text, (this.width)-padding*2));
		}

		items.add(e);
		int count = items.size();
		// Each add lays out every item again, so the whole list is walked on each call.
		this.contentHeight = layoutItems(items);
		if (contentHeight < this.listHeight) {
			this.contentHeight = this.listHeight;
		}
		return count;

	}
	/**
	 * Stores the index as given; the paint methods highlight whichever entry or cell matches it.
	 */
	public void setSelected(int selected){
		this.selected = selected;
	}

	/**
	 * A held key repeats as fresh presses, so holding down keeps moving the selection.
	 */
	@Override
	public void onKeyRepeat(int keyCode, int action) {

		onKey(keyCode, action);

	}
	@Override
	public void draw(Graphics g) {

		// Geometry is refreshed from HudRenderer on every frame, overriding what start set from
		// the bar images.
		width = HudRenderer.screenWidth;
		height = HudRenderer.screenHeight;
		topEdge = HudRenderer.topBarHeight;
		bottomEdge = HudRenderer.bottomBarHeight;
		rowHeight = HudRenderer.rowHeight;
		try {
			// Clears the whole screen with the graphics object's current color before the mode
			// painter lays down its own background.
			g.fillRect(0, 0, width, height);

			g.setFont(AppContext.font);
			if (mode == MODE_GRID) {
				paintGrid(g);
			} else if (mode == MODE_GRID4) {
				paintGrid4(g);
			} else if (mode == MODE_MULTI) {
				paintMulti(g);
			} else if (mode == MODE_ROWS2) {
				paintRows2(g);
			} else if (mode == MODE_ROWS) {
				paintRows(g);
			}
			g.setFont(AppContext.font);
			// The banner is painted after the list, so it covers the bottom of the list area.
			paintAd(g);

			// The scroll bar is hidden while a screen slides in from the left.
			if (TransitionHandler.phase != TransitionHandler.modeSlideFromLeft) {
				paintScrollBar(g);
			}
			// The command lists and the title are painted last, so they sit on top of the list and
			// the banner.
			paintCommands(g);
			paintFooter(g);

			if (AppContext.debugLevel == 1) {
				HudRenderer.drawDebugInfo(g);
			}
			// onPointerUp only records the hit and clears ready. The selection fires here, after the
			// frame has painted the new highlight, and ready then lets taps through again.
			if(ready != true){
				// KEYCODE_5 as the key and KEYCODE_DPAD_CENTER as the action are both accepted by
				// the handlers' fire branch. With no command list open, that branch sends
				// LABEL_SELECT for the entry onPointerUp chose.
				onKey(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DPAD_CENTER);
				ready = true;
			}
			// kinetic scrolling after a drag
			if (moveDistance > 0) {
				// The frame delay drops to 50 ms while the glide runs and returns to 100 ms once
				// it ends or hits either end.
				FrameLoop.frameDelay = 50;
				// Glide step per frame. With listHeight 400: a remaining distance over 100 moves
				// 26 px, over 50 moves 20 px, otherwise 10 px. A positive moveSpeed (pointer moved
				// down) lowers scrollOffset.
				if (moveDistance > listHeight / 4) {
					moveStep = listHeight / 15;
				} else if (moveDistance > 50) {
					moveStep = listHeight / 20;
				}
				else {

					moveStep = 10;
				}
				moveDistance -= moveStep;
				if (moveSpeed > 0) {
					scrollOffset -= moveStep;
				}
				else {
					scrollOffset += moveStep;
				}
				if (moveDistance <= 0) {
					FrameLoop.frameDelay = 100;
				}
				// Once the remaining content fits, the offset is pinned to the bottom and the
				// glide stops.
				if (contentHeight - scrollOffset <= listHeight) {
					scrollOffset = contentHeight - listHeight;
					FrameLoop.frameDelay = 100;
					moveDistance = 0;
				}
				// This is checked after the bottom clamp, so content shorter than the list ends at
				// offset 0.
				if (scrollOffset < 0) {
					scrollOffset = 0;
					FrameLoop.frameDelay = 100;
					moveDistance = 0;
				}
			}

		} catch (Exception ex) {
			// Any exception is printed and the rest of this frame is skipped, including a pending
			// tap and the glide step.
			ex.printStackTrace();

		}

	}

	/**
	 * Every handler sends its actions to this listener, so it must be set before any key or tap
	 * fires.
	 */
	public void setCommandListener(CommandListener l) {
		listener = l;
	}
	/**
	 * Null commands are ignored. Group 1 goes to bottomItems, opened by the right soft key, and
	 * any other group goes to topItems, opened by the left one. A title 90 px wide makes size 104,
	 * widening rowWidth from 80 to 104.
	 */
	public void addCommand(MenuEntry command) {
		if(command == null)
			return;
		int size = AppContext.font.measureText(AppContext.translate(command.getTitle()))+14;
		if (size >rowWidth) {
			rowWidth = size;
		}
		if(1 == command.getGroup()){
			bottomItems.add(command);
		}else{
			topItems.add(command);
		}
	}
	/**
	 * Loads the shared images and sets this screen's title and display mode.
	 * @param title
	 * @param listMode
	 */
	public void start(String title, int listMode) {
		// AppContext.bitmapFont being null means the shared images have not been loaded yet, and they
		// are then loaded once for all screens. topBarImage and bottomBarImage must already be
		// loaded. If they are not, the exception is printed and the title, mode and listHeight
		// stay unset.
		try {
			// bgSelectImage has its own null check ahead of the block below, which reuses it when
			// background images are off.
			if (AppContext.bgSelectImage == null)
			{
				AppContext.bgSelectImage = BitmapImage.load("/mosbase/res/bgselect.png");
			}
			if (AppContext.bitmapFont == null)
			{
				if(AppContext.useBackgroundImage){
					AppContext.bgImage = BitmapImage.load("/mosbase/res/bg.png");
					AppContext.moreImage = BitmapImage.load("/mosbase/res/more.png");


				}else{
					AppContext.moreImage = AppContext.bgSelectImage;
				}
				AppContext.selectMenuImage2  = BitmapImage.load("/mosbase/res/select_menu2.png");
				AppContext.bitmapFont = BitmapImage.load("/mosbase/res/num_04.png");
				AppContext.stringPack = BitmapImage.load("/mosbase/res/stringpack.png");
				AppContext.scrollButtonImage = BitmapImage.load("/mosbase/res/scr_button01.png");
				AppContext.scrollBgImage = BitmapImage.load("/mosbase/res/scr_bg.png");
				AppContext.mini04Image = BitmapImage.load("/mosbase/res/mini04.png");
				AppContext.mini01Image = BitmapImage.load("/mosbase/res/mini01.png");
				AppContext.digitStrip = BitmapImage.load("/mosbase/res/num_01.png");
				AppContext.moreImage = BitmapImage.load("/mosbase/res/more.png");


				AppContext.leftArrowImage = BitmapImage.load("/mosbase/res/arrow01.png");
				AppContext.arrow02Image = BitmapImage.load("/mosbase/res/arrow02.png");

			}
			// selectMenuImage3, which MODE_GRID4 paints and hit-tests with, is loaded only in this
			// branch.
			if(AppContext.selectMenuImage2  == null)
			{
				AppContext.selectMenuImage2  = BitmapImage.load("/mosbase/res/select_menu2.png");
				AppContext.selectMenuImage3  = BitmapImage.load("/mosbase/res/select_menu3.png");
			}

			// The bar images set topEdge and bottomEdge, and rowHeight is taken from the top bar's
			// height.
			topEdge = AppContext.topBarImage.getHeight();
			bottomEdge = AppContext.bottomBarImage.getHeight();
			rowHeight= AppContext.topBarImage.getHeight();
			// padding equals the scroll bar background width, so right-aligned labels keep clear
			// of the scroll bar.
			padding = AppContext.scrollBgImage.getWidth();
			this.title = title;
			// listHeight is the visible list height between the top and bottom bars.
			listHeight = (height - topEdge - bottomEdge);
			mode = listMode;
			// Starts the marquee timer, so the first step waits a full second.
			scrollTime = System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// These run even when the try block failed. Each field gets setInputType twice, first with
		// the field font and then with the field color.
		leftInput.setInputType(AppContext.fieldFont);
		leftInput.setInputType(AppContext.fieldColor);
		rightInput.setInputType(AppContext.fieldFont);
		rightInput.setInputType(AppContext.fieldColor);

	}
	public int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * The offset is stored unclamped. draw and the key handlers clamp it only when they next move
	 * it.
	 */
	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
	}

	@Override
	public void onPointerUp(int px, int py) {

		// ready must be true, so a release is ignored while an earlier tap still waits for draw.
		// The tap test uses the last down or move position, not px and py.
		if (ready == true && Math.abs(pointerX - downX) <= dragThreshold && Math.abs(pointerY - downY) <= dragThreshold) {
			// Clears drag tracking for a tap; pointerX and pointerY then take the release point.
			lastPointerX = 0;
			lastPointerY = 0;
			dragX = 0;
			moveStep = 0;
			dragTime = 0;
			released = true;
			pointerX = px;
			pointerY = py;
			// Command rows stack upward from the bottom bar, with row i starting at height -
			// rowHeight*(sz-i) - bottomEdge. With height 800, rowHeight 40, bottomEdge 40 and
			// three commands, row 0 spans 640 to 680 and row 2 spans 720 to 760. The hit width is
			// rowWidth plus the width of commandHints[1].
			if (showLeft) {
				int sz = topItems.size();
				for (int i = 0; i < sz; i++) {
					MenuEntry cmd = (MenuEntry) topItems.get(i);
					if (px >= left && px <= left + rowWidth + AppContext.font.measureText(AppContext.commandHints[1]) && py >= ((height - (rowHeight * (sz - i))) - bottomEdge) && py <= ((height - (rowHeight * (sz - i))) - bottomEdge) + rowHeight) {
						commandIndex = i;
						ready = false;
						// A command tap fires at once through onKey instead of waiting for draw.
						onKey(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DPAD_CENTER);
						// The command has fired; the next frame must not fire a select after it.
						ready = true;

						AppContext.log("Command " + cmd.getTitle());
						return;
					}
				}
			}
			// Taps on the bottom bar within 100 px of the left or right edge act as the matching
			// soft key, passed as both key and action.
			if(py > height-bottomEdge && px < 100){
				onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
			} else if(py > height-bottomEdge && px > AppContext.display.getWidth()-100){
				onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
			}
			else if (!showLeft) {
				if (mode == MODE_GRID) {
					// Cells are laid out three per row as in paintGrid. Every cell is tested, so
					// if boxes overlap the last match wins.
					int sz = (AppContext.gridMaxIndex + 1);
					int  rowCount = sz/3;
					if (rowCount*3 < sz ){
						rowCount++;
					}
					int cy = topEdge + 10;
					int rx = 0;
					for (int i = 0; i < sz; i++) {
						TextEntry ti = (TextEntry) items.get(0);
						// pw is one cell's slice of the shared icon strip, so an 800 px strip over
						// 8 cells gives 100 px.
						int pw =(ti.icon.getWidth() / sz);
						int ph =(ti.icon.getHeight());
						// Columns spread the spare width (width minus the scroll button, 3 px and
						// three cells) into four gaps. Width 480, scroll button 10 and pw 100
						// leave 167, which places the cells at x 41, 183 and 325.
						int xx = left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*3)/4;
						int yy = cy - scrollOffset;
						int sw = AppContext.selectMenuImage2.getWidth() / selectFrames;
						int sh = AppContext.selectMenuImage2.getHeight();

						// sw becomes the right edge of the hit box: one highlight frame past xx,
						// but capped at width minus 25.
						if (xx + sw > width - 25) {
							sw = width - 25;
						} else {
							sw = sw + xx;
						}
						if (px >= xx && px <= sw && py >= yy && py <= yy + sh) {
							selected = i;
							ready = false;
							AppContext.log("Choice " + i);
						}

						rx++;
						if (rx > 2) {
							rx = 0;
							// When every row fits on screen, the spare height is shared equally
							// between the rows. Otherwise rows are packed one image height apart.
							// This must stay the same as the spacing in paintGrid.
							cy = (height > (AppContext.selectMenuImage2.getHeight() * (rowCount) + AppContext.topBarImage.getHeight() + AppContext.bottomBarImage.getHeight() + 10) ? cy + AppContext.selectMenuImage2.getHeight() + ((height - AppContext.selectMenuImage2.getHeight() * (rowCount) - AppContext.topBarImage.getHeight() - AppContext.bottomBarImage.getHeight() - 10) / (rowCount)) :
									cy + AppContext.selectMenuImage2.getHeight());
						}

					}
				}
				if (mode == MODE_GRID4) {
					// offsetX and the vertical start match paintGrid4. The hit box is moved 2 px up
					// and left to match the highlight drawn at -2.
					int offsetX =(this.width - AppContext.selectMenuImage3.getWidth()) / 3;
					// With height 800, 60 px bars and a 150 px image, ph is (800 - 120 - 600) / 2
					// = 40, so the first cell starts at y 100.
					int ph =(height - topEdge - bottomEdge - AppContext.selectMenuImage3.getHeight()*4)/2;
					int cy = topEdge + ph;
					int rx = 0;
					int  rowCount = (4+1)/1;
					if (rowCount*1 < (4+1) ){
						rowCount++;
					}
					for (int i = 0; i < 4; i++) {
						int pw = AppContext.selectMenuImage3.getWidth();
						ph = AppContext.selectMenuImage3.getHeight();
						int xx = left + offsetX + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*1)/4;
						int x2 = xx-2;
						int yy = cy - scrollOffset - 2;
						int sw = AppContext.selectMenuImage3.getWidth() / 1;
						int sh = AppContext.selectMenuImage3.getHeight();
						if (px >= x2 && px <= x2 + sw && py >= yy && py <= yy + sh) {
							selected = i;
							ready = false;
							AppContext.log("Choice " + i);
						}

						rx++;
						// (1-1) is 0, so rx returns to 0 after every cell and each cell sits one
						// image height below the last, in a single column.
						if (rx > (1-1)) {
							rx = 0;
							cy = cy + AppContext.selectMenuImage3.getHeight();


						}

					}
				}
				// Entry i spans rows 2i and 2i+1. With topEdge 60, rowHeight 40 and no scroll,
				// entry 2 covers y 220 to 300. The box runs from left across width minus 25.
				if (mode == MODE_ROWS2) {
					int sz = items.size();

					int yt = topEdge;
					for (int i = 0; i < sz; i++) {
						int xt = this.left;
						int ystart = yt + (rowHeight * (i * 2)) - scrollOffset;
						int xend = this.width - 25;
						int yend = rowHeight * 2;
						if (px >= xt && px <= xt + xend && py >= ystart && py <= ystart + yend) {
							selected = i;
							ready = false;
							AppContext.log("Choice " + i);
						}

					}
				}
				// Entry i covers one row starting at topEdge + rowHeight*i - scrollOffset.
				if (mode == MODE_ROWS) {
					int sz = items.size();

					int yt = topEdge;
					for (int i = 0; i < sz; i++) {
						int xt = this.left;
						int ystart = yt + (rowHeight * i) - scrollOffset;
						int xend = this.width - 25;
						int yend = rowHeight;
						if (px >= xt && px <= (xt + xend) && py >= ystart && py <= (ystart + yend)) {
							selected = i;


							ready = false;
							AppContext.log("Choice " + i);
						}

					}
				}

				// Entry heights vary, so yt accumulates each entry's capped line count plus one
				// row, the same as paintMulti.
				if (mode == MODE_MULTI) {
					// multi choice
					int yt = topEdge;
					int sz = items.size();
					yt = topEdge;
					for (int i = 0; i < sz; i++) {
						TextEntry ti = (TextEntry) items.get(i);
						ti.getOffsets();
						int ci = ti.countLines();
						if (ci > maxLines) {
							ci = maxLines;
						}
						ci += 1;
						int xt = this.left;

						int ystart = yt - scrollOffset;
						int xend = this.width - 25;
						int yend = rowHeight * ci;
						if (px >= xt && px <= (xt + xend) && py >= ystart && py <= (ystart + yend)) {
							selected = i;
							ready = false;
							AppContext.log("Choice multi" + i);
						}
						yt = yt + (rowHeight * (ci));

						// The scan stops once the next entry would start below the screen.
						if ((yt - scrollOffset) > height)
							return;
					}
				}

			} else {
				showLeft = false;
			}

		}
	}
	/**
	 * Draws the title, with the page count and number when the paged constructor set
	 * showPageNumbers.
	 */
	public void paintFooter(Graphics g) {
		HudRenderer.drawTitleText(g, title, textOffset, showPageNumbers, pageCount, pageNumber);

	}
	@Override
	public void onPointerMove(int px, int py) {
		pointerX = px;
		pointerY = py;
		AppContext.log("pointerX " + downX + " pointerY " + downY);
		if (scrollOffset > contentHeight - listHeight) {
		}

		// listHeight and the scroll thumb are rebuilt here too when the screen height has changed.
		if (listHeight != (height - topEdge - bottomEdge)) {
			listHeight = (height - topEdge - bottomEdge);
			AppContext.scrollButtonImage = HudRenderer.createScrollButton(listHeight, contentHeight);
		}
		int scrollh = (height - AppContext.scrollButtonImage.getHeight() - topEdge - bottomEdge);
		int speed=0;
		// width - width is 0, so any non-negative x passes and only moves inside the band between
		// the bars are counted.
		if (px >= width - width&& py >= topEdge && py <= height - bottomEdge) {
			if (lastPointerY > 0) {
				// speed is the vertical movement since the previous move event; a positive value
				// means the pointer moved down.
				speed = py - lastPointerY;
			}
			// Time since the previous move or the down event, at least 1 ms.
			long time = System.currentTimeMillis() - lastMoveTime;
			if (System.currentTimeMillis() - lastMoveTime <= 0) {
				time = 1;
			}
			// Speed is divided by 100/time, with a floor of 1. Moves 20 ms apart give a divisor of
			// 5, so a 30 px step adds 6. Moves 100 ms or more apart add the full step.
			long divisor = 100L / time > 1L ? 100L / time : 1L;
			// Reversing direction drops the glide built so far and starts over from this move.
			if (speed > 0 && moveSpeed < 0 || speed < 0 && moveSpeed > 0) {
				moveDistance = 0;
				moveSpeed = 0;
			}
			moveSpeed = speed / (int) divisor + moveSpeed;
			// The glide distance is twice the speed and is capped at contentHeight, so one fling can
			// never travel more than the whole content height.
			moveDistance = Math.abs(moveSpeed * 2) + moveDistance;
			if (moveDistance > contentHeight) {
				moveDistance = contentHeight;
			}
			lastMoveTime = (System.currentTimeMillis());
			System.out.println("moveTotalDistance " + moveDistance + " moveSpeed " + moveSpeed);

			// dragX is measured from the down point and is not reset here, so every further move
			// past 120 px sends the key again. onKey turns KEYCODE_6 into a next-page action in
			// the list modes and a one-cell move in the grids.
			dragX = pointerX - downX;
			if (dragX > 120) {
				released = false;
				onKey(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_RIGHT);
				AppContext.log("move right : " + dragX);
			}
			if (dragX < -120) {
				released = false;
				onKey(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DPAD_LEFT);
				AppContext.log("move left :" + dragX);
			}
		}


		// Stored for the next move's speed.
		lastPointerY = py;
		lastPointerX = px;

	}
	/**
	 * Paints both command lists through HudRenderer with the current highlight and open flags.
	 */
	public void paintCommands(Graphics g) {

		HudRenderer.drawOptionMenu(g, topItems, bottomItems,pageCount, commandIndex,showRight, showLeft,scrollOffset);
	}
	/**
	 * Records the point where the pointer went down and stops any glide. onPointerUp compares against
	 * this point to tell a tap from a drag.
	 */
	@Override
	public void onPointerDown(int px, int py) {
		// Recorded so the first move's divisor measures from the press.
		lastMoveTime = System.currentTimeMillis();
		moveSpeed = 0;
		moveDistance = 0;
		downX = px;
		downY = py;
		lastPointerX = px;
		lastPointerY = py;
		pointerX = px;
		pointerY = py;
	}

	/**
	 * Draws gridMaxIndex+1 cells, three per row, from the first entry's icon strip. Cell i clips a
	 * pw-wide window and shifts the strip left by pw*i, so only slice i shows.
	 */
	public void paintGrid(Graphics g) {
		int sz = (AppContext.gridMaxIndex +1);
		int yt = topEdge +10;
		g.setClip(0, topEdge, width, height);
		g.setColor(bgTop);
		g.fillRect(0, topEdge, width, height);
		g.setColor(bgBody);
		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topEdge, 20);
		}
		int  rowCount = sz/3;
		if (rowCount*3 < sz ){
			rowCount++;
		}
		int rx = 0;
		for (int i = 0; i < sz; i++) {


			// The selected cell first gets one frame of selectMenuImage2 centred on it, offset by
			// (sw-pw)/2 and (sh-ph)/2, then its icon slice on top.
			if (this.selected == i) {
				TextEntry ti = (TextEntry) items.get(0);
				if (ti.text != null) {
					if (ti.icon != null) {

						int sw = AppContext.selectMenuImage2.getWidth() / selectFrames;
						int sh = AppContext.selectMenuImage2.getHeight();
						int pw = ti.icon.getWidth() / sz;
						int ph = ti.icon.getHeight();
						// The highlight frame advances on every draw once 2000 ms have passed
						// since animTime. animTime is refreshed only when the frame wraps past
						// selectFrames-1, so the animation runs through the frames and then pauses
						// 2 s. onKey sets animTime to 0, which restarts it at once.
						if (System.currentTimeMillis() - animTime > 2000) {
							animFrame ++;
							if (animFrame >= selectFrames) {
								animTime = System.currentTimeMillis();
							}
							animFrame = (animFrame< selectFrames)? animFrame: 0;
						}
						// The clip shows one highlight frame, and shifting the image left by
						// sw*animFrame picks which frame.
						g.setClip(left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw * 3) / 4 - (sw - pw) / 2, yt - (scrollOffset) - (sh - ph) / 2, sw, sh);
						g.drawImage(AppContext.selectMenuImage2, left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw * 3) / 4 - (sw - pw) / 2-(sw*animFrame), yt - (scrollOffset) - (sh - ph) / 2, 20);
						// The clip resets to the whole display after each clipped draw, so later
						// drawing is not cut off.
						g.setClip(0, 0,AppContext.display.getWidth(), AppContext.display.getHeight());
						g.setClip(left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw * 3) / 4, yt + ((ph - ti.icon.getHeight()) / 2) - (scrollOffset), pw, ph);
						g.drawImage(ti.icon, left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw * 3) / 4 - pw * i, yt + ((ph - ti.icon.getHeight()) / 2) - (scrollOffset) , 20);
						g.setClip(0, 0,AppContext.display.getWidth(), AppContext.display.getHeight());
					} else {
						// Without an icon, the first entry's text is drawn as a numbered line, one
						// row per cell.
						g.drawString(i+".)"+ti.text, left+(-textScroll), yt + (rowHeight * i) - (scrollOffset), 20);
					}
				}
			} else {
				g.setColor(bgBody);
				TextEntry ti = (TextEntry) items.get(0);
				if (ti.text != null) {
					if (ti.icon != null) {
						int pw = ti.icon.getWidth() / sz;
						int ph = ti.icon.getHeight();
						g.setClip(left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*3)/4, yt - (scrollOffset), pw, ph);
						g.drawImage(ti.icon, left + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*3)/4-(pw*i), yt - (scrollOffset) , 20);
						g.setClip(0, 0,AppContext.display.getWidth(), AppContext.display.getHeight());
					} else {
						g.drawString(i+".)"+ti.text, left, yt + (rowHeight * i) - (scrollOffset), 20);
					}
				}
			}



			rx++;

			// After the third column, yt moves down one row with the same spacing as the
			// onPointerUp grid test. With height 800, image height 120, three rows and 60 px bars,
			// 310 px are spare, so rows are 223 px apart.
			if (rx > 2) {
				rx = 0;
				yt = (height > (AppContext.selectMenuImage2.getHeight() * (rowCount) + AppContext.topBarImage.getHeight() + AppContext.bottomBarImage.getHeight() + 10) ? yt + AppContext.selectMenuImage2.getHeight() + ((height - AppContext.selectMenuImage2.getHeight() * (rowCount) - AppContext.topBarImage.getHeight() - AppContext.bottomBarImage.getHeight() - 10) / (rowCount)) :
						yt + AppContext.selectMenuImage2.getHeight());
			}

		}

	}

	/**
	 * Records the key and restarts the grid highlight animation. MODE_ROWS and MODE_ROWS2 share
	 * handleRowsKey.
	 */
	@Override
	public void onKey(int keyCode, int action) {
		pressed = true;
		this.keyCode = keyCode;
		this.keyAction = action;
		animTime = 0;
		if(mode == MODE_ROWS2){
			handleRowsKey(keyCode,  action);
		}else
		if(mode == MODE_MULTI){
			handleMultiKey(keyCode, action);
		}else if(mode == MODE_GRID){
			handleGridKey(keyCode,  action);
		}
		else if(mode == MODE_GRID4){
			handleGrid4Key(keyCode,  action);
		}
		else {
			handleRowsKey(keyCode,  action);
		}

	}

	/**
	 * Stacks the icon cells in a single column, one selectMenuImage3 height apart. Each cell
	 * shows its slice of the first entry's icon strip, which is split into four equal parts.
	 */
	public void paintGrid4(Graphics g) {
		// offsetX puts the column a third of the way into the spare width, and offsetY centres
		// four image heights between the bars.
		int offsetX =(this.width - AppContext.selectMenuImage3.getWidth()) / 3;
		int offsetY =(height - topEdge - bottomEdge - AppContext.selectMenuImage3.getHeight()*4)/2;
		int cy = topEdge + offsetY;
		g.setClip(0, topEdge, width, height);
		g.setColor(bgTop);
		g.fillRect(0, topEdge, width, height);
		g.setColor(bgBody);
		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topEdge, 20);
		}
		int  rowCount = 4/1;
		if (rowCount*1 < 4 ){
			rowCount++;
		}
		int rx = 0;
		for (int i = 0; i < 4; i++) {



			if (this.selected == i) {
				TextEntry ti = (TextEntry) items.get(0);
				if (ti.text != null) {
					if (ti.icon != null) {

						int sw = AppContext.selectMenuImage3.getWidth() / selectFrames;
						int sh = AppContext.selectMenuImage3.getHeight();
						// The icon strip is cut into four slices, and cell i shows slice i.
						int pw = ti.icon.getWidth() / 4;
						int ph = ti.icon.getHeight();

						// The highlight is drawn at full image size, 2 px up and left of the cell,
						// with no frame animation.
						g.drawImage(AppContext.selectMenuImage3, left + offsetX + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*1)/4-2, cy - (scrollOffset)-2, 20);

						g.setClip(left + offsetX + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*1)/4, cy - (scrollOffset), pw, ph);
						g.drawImage(ti.icon, left + offsetX + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*1)/4-(pw*i), cy - (scrollOffset) , 20);
						g.setClip(0, 0,AppContext.display.getWidth(), AppContext.display.getHeight());
					} else {
						g.drawString(i+".)"+ti.text, left+(-textScroll), cy + (rowHeight * i) - (scrollOffset), 20);
					}
				}
			} else {
				g.setColor(bgBody);
				TextEntry ti = (TextEntry) items.get(0);
				if (ti.text != null) {
					if (ti.icon != null) {
						int pw = ti.icon.getWidth() / 4;
						int ph = ti.icon.getHeight();
						g.setClip(left + offsetX + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*1)/4, cy - (scrollOffset), pw, ph);
						g.drawImage(ti.icon, left + offsetX + rx * pw + (rx + 1) * (width - AppContext.scrollButtonImage.getWidth() - 3 - pw*1)/4-(pw*i), cy - (scrollOffset) , 20);
						g.setClip(0, 0,AppContext.display.getWidth(), AppContext.display.getHeight());
					} else {
						g.drawString(i+".)"+ti.text, left, cy + (rowHeight * i) - (scrollOffset), 20);
					}
				}
			}



			rx++;

			if (rx > 0) {
				rx = 0;
				cy = AppContext.selectMenuImage3.getHeight() + cy;
			}

		}

	}

	/**
	 * Resets the marquee, then checks soft keys, up, down, left, right and fire in that order; any
	 * other key falls to the last branch. Up, down, left, right and fire also match the keypad
	 * digits 2, 8, 4, 6 and 5 by keyCode.
	 */
	public void handleRowsKey(int keyCode, int action) {
		textScroll = 0;
		charIndex = 0;
		scrollTime = System.currentTimeMillis();
		// With the right list open, the left soft key closes both lists. Otherwise several top
		// commands open the left list and a single one fires at once, so topItems must hold at
		// least one command.
		if (AppContext.isLeftSoftKey(keyCode)) {
			AppContext.log("softkey 1");
			if (!showRight) {
				AppContext.log("show right command false");
				if (topItems.size() > 1) {
					showLeft = true;
					commandIndex = 0;
				} else {
					MenuEntry cmd = (MenuEntry) topItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			// Mirrors the left soft key, using bottomItems and the right list.
			if (!showLeft) {
				if (bottomItems.size() > 1) {
					showRight = true;
					commandIndex = 0;

				}
					 else {
					MenuEntry cmd = (MenuEntry) bottomItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		}else if(action == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2){
			// up
			if (!showLeft && !showRight) {
				selected--;
				// Moving up from the first entry wraps to the last and scrolls to the bottom.
				if (selected < 0) {
					selected = items.size() - 1;
					scrollOffset = contentHeight - listHeight;
				}
				int selectedTop = 0;
				// selectedTop is the top of the selected entry, at two rows per entry.
				for (int i = 0; i < selected; i++) {
					TextEntry ti = (TextEntry) items.get(i);
					selectedTop = selectedTop + 2 * rowHeight;
				}

				// Scrolls up one entry while more than a third of the screen height of content
				// lies below the selected entry's top. contentHeight 1000, height 800 and
				// selectedTop 400 give 600 > 266, so the offset drops by two rows.
				if (this.contentHeight - selectedTop > height / 3) {
					TextEntry ti = (TextEntry) items.get(selected);
					scrollOffset -= 2 * rowHeight;
					if (this.scrollOffset < 0) {
						this.scrollOffset = 0;
					}
				}
			}
			if (showLeft) {
				commandIndex--;
				if (commandIndex < 0) {
					commandIndex = topItems.size() - 1;
				}

				if(commandIndex < 0){
					commandIndex = 0;
				}
			}
			if (showRight) {
				// Steps back with wrap-around, so with four commands index 0 becomes 3.
				commandIndex = (commandIndex + bottomItems.size() - 1) % bottomItems.size();
			}
		}else if(action == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8){
			// down
			if (!showLeft && !showRight) {
				selected++;
				// Moving down past the last entry wraps to the first and scrolls to the top.
				if (selected >= items.size()) {
					selected = 0;
					scrollOffset = 0;
				}

				int selectedTop = 0;
				for (int i = 0; i < selected; i++) {
					TextEntry ti = (TextEntry) items.get(i);
					selectedTop = selectedTop + 2 * rowHeight;
				}

				// Scrolls down two rows once the entry's top is past a third of the screen height
				// and content remains below, then pins at the bottom. With height 900 and
				// rowHeight 40, entry 4 starts at 320, which is past 300.
				if (selectedTop > height / 3 && contentHeight - scrollOffset > listHeight) {
					TextEntry ti = (TextEntry) items.get(selected);
					scrollOffset += 2 * rowHeight;
					if (contentHeight - scrollOffset <= listHeight) {
						scrollOffset = contentHeight - listHeight;
					}
				}
			}

			if (showLeft) {
				commandIndex++;
				if (commandIndex >= topItems.size()) {
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + 1) % bottomItems.size();
			}
		}
		else if(action == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4){
			// left
			if (!showLeft && !showRight) {
				// Left and right send PREV and NEXT entries to the listener only when no command
				// list is open; either way both lists close.
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
			}
			showLeft = false;
			showRight = false;
		}
		else if(action == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6){
			// right
			if (!showLeft && !showRight) {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
			}
			showLeft = false;
			showRight = false;
		}else if (action == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (showLeft) {
				MenuEntry cmd = (MenuEntry) topItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showLeft = false;
			} else if (showRight) {
				MenuEntry cmd = (MenuEntry) bottomItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showRight = false;
			} else {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}
		}


		else {
			// Any other key closes both lists and sends "NUM" followed by the decimal keyCode.
			showLeft = false;
			showRight = false;

				listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}

	/**
	 * If the screen height has changed, listHeight is recalculated and the scroll thumb is
	 * rebuilt.
	 */
	public void paintScrollBar(Graphics g) {

		if (listHeight != (height - topEdge - bottomEdge)) {
			listHeight = (height - topEdge - bottomEdge);
			AppContext.scrollButtonImage = HudRenderer.createScrollButton(listHeight, contentHeight);
		}
		// The bar is drawn from contentHeight, listHeight and scrollOffset.
		HudRenderer.drawProgressBar(g,contentHeight, listHeight, scrollOffset);
	}
	/**
	 * Same flow as handleRowsKey, but an entry's height is its wrapped lines capped at maxLines
	 * plus one row, and scrolling moves by that many rows. Five lines with maxLines 3 scroll four
	 * rows.
	 */
	public void handleMultiKey(int keyCode, int action) {
		textScroll = 0;
		charIndex = 0;
		scrollTime = System.currentTimeMillis();
		if (AppContext.isLeftSoftKey(keyCode)) {

			if (!showRight) {
				if (topItems.size() > 1) {
					showLeft = true;
					commandIndex = 0;

				} else {
					MenuEntry cmd = (MenuEntry) topItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!showLeft) {
				if (bottomItems.size() > 1) {
					showRight = true;
					commandIndex = 0;
				} else {
					MenuEntry cmd = (MenuEntry) bottomItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		}else if(action == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2){
			// up
			if (!showLeft && !showRight) {
				selected--;
				if (selected < 0) {
					selected = items.size() - 1;
					scrollOffset = contentHeight - listHeight;
				}
				int selectedTop = 0;
				// selectedTop sums the heights of the entries above the selected one.
				for (int i = 0; i < selected; i++) {
					TextEntry ti = (TextEntry) items.get(i);
					int ci = ti.countLines();
					if (ci > maxLines) {
						ci = maxLines;
					}
					ci += 1;
					selectedTop = selectedTop + ci * rowHeight;
				}

				// Scrolls up by the newly selected entry's own height.
				if (this.contentHeight - selectedTop > height / 3) {
					TextEntry ti = (TextEntry) items.get(selected);
					int ci = ti.countLines();
					if (ci > maxLines) {
						ci = maxLines;
					}
					ci += 1;
					scrollOffset -= ci * rowHeight;
					if (this.scrollOffset < 0) {
						this.scrollOffset = 0;
					}
				}
			}
			if (showLeft) {
				commandIndex--;
				if (commandIndex < 0) {
					commandIndex = topItems.size() - 1;
				}

				if(commandIndex < 0){
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + bottomItems.size() - 1) % bottomItems.size();
			}
		}else if(action == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8){
			// down
			if (!showLeft && !showRight) {
				if (this.contentHeight - this.scrollOffset > listHeight) {
				}
				selected++;
				if (selected >= items.size()) {
					selected = 0;
					scrollOffset = 0;
				}

				int selectedTop = 0;
				for (int i = 0; i < selected; i++) {
					TextEntry ti = (TextEntry) items.get(i);
					int ci = ti.countLines();
					if (ci > maxLines) {
						ci = maxLines;
					}
					ci += 1;
					selectedTop = selectedTop + ci * rowHeight;
				}
				if (selectedTop > height / 3 && contentHeight - this.scrollOffset > listHeight) {
					TextEntry ti = (TextEntry) items.get(selected);
					int ci = ti.countLines();
					if (ci > maxLines) {
						ci = maxLines;
					}
					ci += 1;
					// Scrolls down by the newly selected entry's height, then pins at the bottom.
					this.scrollOffset += ci * rowHeight;
					if (contentHeight - this.scrollOffset <= listHeight) {
						this.scrollOffset = contentHeight - listHeight;
					}

				}
			}

			if (showLeft) {
				commandIndex++;
				if (commandIndex >= topItems.size()) {
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + 1) % bottomItems.size();
			}
		} else if (action == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4) {
			// left
			if (!showLeft && !showRight) {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1), null);
			}
			showLeft = false;
			showRight = false;
		} else if (action == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6) {
			// right
			if (!showLeft && !showRight) {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1), null);
			}
			showLeft = false;
			showRight = false;
		} else if (action == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (showLeft) {
				MenuEntry cmd = (MenuEntry) topItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showLeft = false;
			} else if (showRight) {
				MenuEntry cmd = (MenuEntry) bottomItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showRight = false;
			} else {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}
		}

		else {

			showLeft = false;
			showRight = false;

				listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);


		}
	}
	/**
	 * One row per entry. Only when there is no background image does the selected row get a
	 * highlightBg fill and each unselected row a bgTop fill.
	 */
	public void paintRows(Graphics g) {
		int sz = items.size();
		int yt = topEdge;
		g.setClip(0, topEdge, width, height);
		g.setColor(bgTop);
		g.fillRect(0, topEdge, width, height);
		g.setColor(bgBody);
		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topEdge, 20);
		}
		for (int i = 0; i < sz; i++) {
			// Each row's clip starts at topEdge, so scrolled rows cannot paint over the top bar.
			g.setClip(this.left, yt, width, height);
			if (this.selected == i) {
				if (AppContext.bgImage != null) {
					g.setColor(highlightBg);
				} else {
					g.setColor(highlightBg);
					g.fillRect(this.left, yt + (rowHeight * i) - (scrollOffset), this.width, rowHeight);
					g.setColor(bgBody);
				}
				TextEntry ti = (TextEntry) items.get(i);
				int charW = 0;
				if (ti.icon != null) {
					charW = ti.icon.getWidth();
				}

				// Marquee for text wider than the row minus the icon: once a second it shifts a
				// quarter of the width, and once past the text's width it restarts from the right
				// edge. With width 480, no icon and 900 px of text, it shifts 120 px a second and
				// after passing 900 restarts at -480.
				if (AppContext.font.measureText(ti.text) - (this.width - charW) > 0) {
					if (textScroll > AppContext.font.measureText(ti.text)) {
						textScroll = -(this.width - charW);
					}
					if (System.currentTimeMillis() - scrollTime > 1000) {
						textScroll += this.width / 4;
						scrollTime = System.currentTimeMillis();
					}
				}
				if (ti.text != null) {
					if (ti.icon != null) {

						g.drawImage(ti.icon, this.left, yt + (rowHeight * i) - (scrollOffset) + 3, 20);
						String text = AppContext.translate(ti.text);
						// The text follows the icon with a 5 px gap and shifts left by textScroll.
						g.drawString(text, this.left + ti.icon.getWidth() + 5 - textScroll, yt + (rowHeight * i) - (scrollOffset), 20);
					} else {
						g.drawString(AppContext.translate(ti.text), this.left + (-textScroll), yt + (rowHeight * i) - (scrollOffset), 20);
					}
				}
			} else {
				if (AppContext.bgImage == null) {
					g.setColor(bgTop);
					g.fillRect(this.left, yt + (rowHeight * i) - (scrollOffset), this.width, rowHeight);
				}
				g.setColor(bgBody);
				TextEntry ti = (TextEntry) items.get(i);
				if (ti.text != null) {
					if (ti.icon != null) {

						g.drawImage(ti.icon, this.left, yt + (rowHeight * i) - (scrollOffset) + 3, 20);
						String text = AppContext.translate(ti.text);
						g.drawString(text, ti.icon.getWidth() + this.left + 5, yt + (rowHeight * i) - (scrollOffset), 20);
					} else {
						g.drawString(AppContext.translate(ti.text), this.left, yt + (rowHeight * i) - (scrollOffset), 20);
					}
				}
			}

		}
	}

	/**
	 * Three columns of gridMaxIndex+1 cells: up and down move three cells, left and right move
	 * one, and crossing rows scrolls by the highlight or icon height.
	 */
	public void handleGridKey(int keyCode, int action) {
		textScroll = 0;
		charIndex = 0;
		scrollTime = System.currentTimeMillis();
		if (AppContext.isLeftSoftKey(keyCode)) {

			if (!showRight) {
				if (topItems.size() > 1) {
					showLeft = true;
					commandIndex = 0;

				} else {
					MenuEntry cmd = (MenuEntry) topItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!showLeft) {
				if (bottomItems.size() > 1) {
					showRight = true;
					commandIndex = 0;

				} else {
					MenuEntry cmd = (MenuEntry) bottomItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		}else if(action == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2){
			// up: one grid row back
			if (!showLeft && !showRight) {
				TextEntry ti = (TextEntry) items.get(0);
				scrollOffset -= AppContext.selectMenuImage2.getHeight();
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (selected - 3 >= 0) {
					selected-= 3;
				} else {
					// From the top row, up wraps to the last cell, not the same column. With
					// gridMaxIndex 7, cell 1 goes to 7 and the view jumps to the bottom.
					selected = (AppContext.gridMaxIndex +1) - 1;
					scrollOffset = contentHeight - listHeight;
				}
			}
			if (showLeft) {
				commandIndex--;
				if (commandIndex < 0) {
					commandIndex = topItems.size() - 1;
				}

				if(commandIndex < 0){
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + bottomItems.size() - 1) % bottomItems.size();
			}
		}
		else if(action == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8){
			// down: one grid row forward
			if (!showLeft && !showRight) {
				TextEntry ti = (TextEntry) items.get(0);

				// Scrolls one highlight height while content remains, pins at the bottom, then
				// moves down three cells or wraps to cell 0 at the top. With 8 cells, cell 6 goes
				// to 0.
				if (this.contentHeight - this.scrollOffset > listHeight) {
					this.scrollOffset += AppContext.selectMenuImage2.getHeight();
				}



				if (contentHeight - scrollOffset <= listHeight) {
					scrollOffset = contentHeight - listHeight;
				}
				if (selected + 3 < (AppContext.gridMaxIndex +1)) {
					selected += 3;
				} else {
					selected = 0;
					scrollOffset = 0;
				}
			}

			if (showLeft) {
				commandIndex++;
				if (commandIndex >= topItems.size()) {
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + 1) % bottomItems.size();
			}
		}
		else if(action == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4){
			// left
			if (!showLeft && !showRight) {
				selected--;
				// After the decrement, (selected+1) % 3 == 0 means the old cell was in the first
				// column. The selection has moved to the row above, so the view scrolls up one
				// icon height; cell 3 goes to 2.
				if ((selected+1) % 3 == 0) {
					TextEntry ti = (TextEntry) items.get(0);
					scrollOffset -= ti.icon.getHeight();
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (selected < 0) {
					selected =(AppContext.gridMaxIndex +1) -1;
					scrollOffset = contentHeight - listHeight;
				}
			}
			showLeft = false;
			showRight = false;
		}
		else if(action == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6){
			// right
			if (!showLeft && !showRight) {
				// A cell in the third column moves to the next row, so the view scrolls down one
				// icon height while content remains; cell 2 goes to 3.
				if ((selected+1) % 3 == 0) {
					TextEntry ti = (TextEntry) items.get(0);
					if (this.contentHeight - this.scrollOffset > listHeight) {
						this.scrollOffset += ti.icon.getHeight();
					}
				}
				selected++;
				if (selected >=  (AppContext.gridMaxIndex +1)) {
					selected = 0;
					scrollOffset = 0;
				}
			}
			showLeft = false;
			showRight = false;
		}else if (action == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (showLeft) {
				MenuEntry cmd = (MenuEntry) topItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showLeft = false;
			} else if (showRight) {
				MenuEntry cmd = (MenuEntry) bottomItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showRight = false;
			} else {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}
		}


		else {
			showLeft = false;
			showRight = false;

				listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}

	/**
	 * Two rows per entry: the text on the first, the hint and label on the second. Entries whose
	 * top is at y 0 or less are skipped, and painting stops at the first entry that starts below
	 * the bottom bar.
	 */
	public void paintRows2(Graphics g) {
		int sz = items.size();
		int yt = topEdge;
		g.setClip(0, topEdge, width, height);
		g.setColor(panelBg);
		g.fillRect(0, topEdge, width, height);
		g.setColor(bodyBg);
		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topEdge, 20);
		}
		for (int i = 0; i < sz; i++) {
			if (yt + (rowHeight * (i * 2)) - (scrollOffset) > 0) {
				if (yt + (rowHeight * (i * 2)) - (scrollOffset) > height - bottomEdge)
					return;
				g.setClip(this.left, yt, this.width, height);
				if ((this.selected == i)) {
					g.setColor(selectedBg);
					// The selected entry fills both of its rows with selectedBg.
					g.fillRect(this.left, yt + (rowHeight * (i * 2)) - (scrollOffset), this.width, (rowHeight * 2));
					g.setColor(selectedText);
					TextEntry ti = (TextEntry) items.get(i);
					int charW = 0;

					if (ti.icon != null) {
						charW = ti.icon.getWidth();
					}
					// The same marquee as paintRows, except it starts only when the text is
					// wider than the whole row.
					if (AppContext.font.measureText(ti.text) - this.width > 0) {
						if (textScroll > AppContext.font.measureText(ti.text)) {
							textScroll = -(this.width - charW);
						}
						if (System.currentTimeMillis() - scrollTime > 1000) {
							textScroll += this.width / 4;
							scrollTime = System.currentTimeMillis();
						}
					}

					if (ti.text != null) {
						if (ti.icon != null) {
							g.setFont(AppContext.font);
							// With an icon, the text is clipped short of the right-aligned label,
							// which is drawn in smallFont ending padding px from the display edge.
							g.setClip(0, topEdge, AppContext.display.getWidth() - AppContext.smallFont.measureText(ti.getLabel()) - padding, height);

							g.drawImage(ti.icon, this.left, yt + (rowHeight * i) - (scrollOffset) + 3, 20);
							g.drawString(ti.text, this.left + ti.icon.getWidth() + 5 - textScroll, yt + (rowHeight * i) - (scrollOffset), 20);
							g.setClip(0, topEdge, this.width, height);
							g.setFont(AppContext.smallFont);
							g.drawString(ti.getLabel(), AppContext.display.getWidth() - AppContext.smallFont.measureText(ti.getLabel()) - padding, yt + (rowHeight * i) - (scrollOffset), 20);
						} else {
							g.setFont(AppContext.font);
							// Without an icon, the text is drawn from the stringPack image font.
							// The label is drawn in the bitmap glyph font, right-aligned 5 px into
							// the second row once it is below the top bar, and the hint goes on
							// the second row in textDim.
							HudRenderer.drawImageText(g,AppContext.stringPack,18,ti.text,(-textScroll)+this.left, yt + (rowHeight * (i*2))  - (scrollOffset));
							g.setFont(AppContext.font);
							if ((yt + (rowHeight * (i * 2 + 1)) + 5 - (scrollOffset)) > topEdge) {
								HudRenderer.drawGlyphString(g, AppContext.bitmapFont, 95, ti.getLabel(), (AppContext.display.getWidth() - HudRenderer.glyphStringWidth(AppContext.bitmapFont, ti.getLabel()) - padding), yt + (rowHeight * (i * 2 + 1)) + 5 - (scrollOffset));
							}
							String text = ti.getHint();
							g.setColor(textDim);
							g.drawString(text, this.left, yt + (rowHeight * (i * 2 + 1)) - (scrollOffset), 20);
						}
					}
				} else {
					g.setColor(bodyBg);
					TextEntry ti = (TextEntry) items.get(i);
					// An unselected entry shows only its first wrapped line. offsets holds the end
					// index of each line, so offsets[0] ends the first one.
					int ci = ti.countLines();
					short[] offsets = ti.getOffsets();
					String text = ti.text;
					// only the first wrapped line of unselected entries
					if (ci > 0) {
						text = ti.text.substring(0, offsets[0]);
					}
					if (ti.text != null) {
						if (ti.icon != null) {
							g.setFont(AppContext.font);
							g.setClip(0, topEdge, AppContext.display.getWidth() - AppContext.smallFont.measureText(ti.getLabel()) - padding, height);
							g.drawImage(ti.icon, this.left, yt + (rowHeight * i) - (scrollOffset) + 3, 20);
							g.drawString(text, this.left + ti.icon.getWidth() + 5 - textScroll, yt + (rowHeight * i) - (scrollOffset), 20);
							g.setClip(0, topEdge, this.width, height);
							g.setFont(AppContext.smallFont);
							g.drawString(ti.getLabel(), AppContext.display.getWidth() - AppContext.smallFont.measureText(ti.getLabel()) - padding, yt + (rowHeight * i) - (scrollOffset), 20);
						} else {
							g.setFont(AppContext.font);
							HudRenderer.drawImageText(g,AppContext.stringPack,18,text,this.left, yt + (rowHeight * (i*2))  - (scrollOffset));
							g.setFont(AppContext.font);
							if ((yt + (rowHeight * (i * 2 + 1)) + 5 - (scrollOffset)) > topEdge) {
								HudRenderer.drawGlyphString(g, AppContext.bitmapFont, 95, ti.getLabel(), (AppContext.display.getWidth() - HudRenderer.glyphStringWidth(AppContext.bitmapFont, ti.getLabel()) - padding), yt + (rowHeight * (i * 2 + 1)) + 5 - (scrollOffset));
							}
							String text2 = ti.getHint();
							// Unselected hints use textBright, where the selected one uses
							// textDim.
							g.setColor(textBright);
							g.drawString(text2, this.left, yt + (rowHeight * (i * 2 + 1)) - (scrollOffset), 20);
						}
					}

				}
			}
		}
	}

	/**
	 * Four cells in one column. Up, down, left and right each move one cell, wrapping between
	 * cells 0 and 3 with the view jumping to the top or bottom.
	 */
	public void handleGrid4Key(int keyCode, int action) {
		textScroll = 0;
		charIndex = 0;
		scrollTime = System.currentTimeMillis();
		if (AppContext.isLeftSoftKey(keyCode)) {

			if (!showRight) {
				if (topItems.size() > 1) {
					showLeft = true;
					commandIndex = 0;

				} else {
					MenuEntry cmd = (MenuEntry) topItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		} else if (AppContext.isRightSoftKey(keyCode)) {
			if (!showLeft) {
				if (bottomItems.size() > 1) {
					showRight = true;
					commandIndex = 0;

				} else {
					MenuEntry cmd = (MenuEntry) bottomItems.get(0);
					AppContext.log(cmd.getTitle());
					listener.handleAction(cmd, null);
				}
			} else {
				showRight = false;
				showLeft = false;
			}
		}else if(action == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_2){
			// up
			if (!showLeft && !showRight) {
				TextEntry ti = (TextEntry) items.get(0);
				scrollOffset -= AppContext.selectMenuImage3.getHeight();
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (selected - 1 >= 0) {
					selected-= 1;
				} else {
					selected = 4 - 1;
					scrollOffset = contentHeight - listHeight;
				}
			}
			if (showLeft) {
				commandIndex--;
				if (commandIndex < 0) {
					commandIndex = topItems.size() - 1;
				}

				if(commandIndex < 0){
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + bottomItems.size() - 1) % bottomItems.size();
			}
		}
		else if(action == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_8){
			// down
			if (!showLeft && !showRight) {
				TextEntry ti = (TextEntry) items.get(0);

				if (this.contentHeight - this.scrollOffset > listHeight) {
					this.scrollOffset += AppContext.selectMenuImage3.getHeight();
				}



				if (contentHeight - scrollOffset <= listHeight) {
					scrollOffset = contentHeight - listHeight;
				}
				if (selected + 1 < 4) {
					selected += 1;
				} else {
					selected = 0;
					scrollOffset = 0;
				}
			}

			if (showLeft) {
				commandIndex++;
				if (commandIndex >= topItems.size()) {
					commandIndex = 0;
				}
			}
			if (showRight) {
				commandIndex = (commandIndex + 1) % bottomItems.size();
			}
		}
		else if(action == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_4){
			// left
			if (!showLeft && !showRight) {
				selected--;
				// (selected+1) % 1 is always 0, so left always scrolls up one icon height before
				// the clamp.
				if ((selected+1) % 1 == 0) {
					TextEntry ti = (TextEntry) items.get(0);
					scrollOffset -= ti.icon.getHeight();
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (selected < 0) {
					selected =4 -1;
					scrollOffset = contentHeight - listHeight;
				}
			}
			showLeft = false;
			showRight = false;
		}
		else if(action == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_6){
			// right
			if (!showLeft && !showRight) {
				// As with left, this test always passes, so right scrolls down one icon height
				// while content remains.
				if ((selected+1) % 1 == 0) {
					TextEntry ti = (TextEntry) items.get(0);
					if (this.contentHeight - this.scrollOffset > listHeight) {
						this.scrollOffset += ti.icon.getHeight();
					}
				}
				selected++;
				if (selected >=  4) {
					selected = 0;
					scrollOffset = 0;
				}
			}
			showLeft = false;
			showRight = false;
		}else if (action == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_5) {
			// fire
			if (showLeft) {
				MenuEntry cmd = (MenuEntry) topItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showLeft = false;
			} else if (showRight) {
				MenuEntry cmd = (MenuEntry) bottomItems.get(commandIndex);
				listener.handleAction(cmd, null);
				showRight = false;
			} else {
				listener.handleAction(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1), null);
			}
		}


		else {
			showLeft = false;
			showRight = false;

				listener.handleAction(new MenuEntry("NUM" + keyCode, 3, 1), null);
		}
	}

	/**
	 * Paints the current banner as a headerBg band sitting on the bottom bar; layoutItems adds the
	 * first banner's height so the list can scroll clear of it.
	 */
	public void paintAd(Graphics g) {
		int bottom = height - bottomEdge;
		AppContext.font.getTextHeight();
		int sz = adItems.size();
		if (sz > 0) {
			TextEntry ad = (TextEntry) adItems.get(adIndex);
			BitmapImage banner = ad.getIcon();
			g.setColor(headerBg);
			g.fillRect(0, bottom - banner.getHeight(), this.width, banner.getHeight());
			g.setColor(lineColor);
			BitmapImage img = ad.getIcon();
			// Images wider than 40 px are centred. Narrower ones show the translated "Ads" text
			// instead, and only wide banners rotate.
			if (img.getWidth() > 40) {
				g.drawImage(img, (this.width - img.getWidth()) / 2, bottom - img.getHeight(), 20);
			} else {
				g.drawString(AppContext.translate("Ads"), (this.width - AppContext.font.measureText("Ads")) / 2, bottom - img.getHeight(), 20);
			}
			// rotate banners every three seconds
			if (System.currentTimeMillis() - adTime > 3000 && img.getWidth() > 40) {
				adIndex++;
				// Wraps to the first banner after the last.
				adIndex = adIndex >= sz ? 0 : adIndex;
				adTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Paints MODE_MULTI. Each entry takes up to maxLines text rows plus one more row for its label
	 * and hint, so its height matches handleMultiKey and the onPointerUp hit test.
	 */
	public void paintMulti(Graphics g) {
		int yt = topEdge;
		int sz = items.size();
		// Clears the list area with headerBg before the entries are drawn.
		g.setClip(0, topEdge, width, height);
		g.setColor(headerBg);
		g.fillRect(0, topEdge, width, height);
		g.setColor(lineColor);
		if (AppContext.bgImage != null) {
			g.drawImage(AppContext.bgImage, 0, topEdge, 20);
		}
		// alternates the background of unselected entries
		boolean color = true;
		// charW is not reset per entry, so an entry without an icon keeps the text indent of the
		// last entry above it that had one.
		int charW = 0;
		for (int i = 0; i < sz; i++) {
			g.setFont(AppContext.font);
			g.setColor(lineColor);
			TextEntry ti = (TextEntry)items.get(i);
			BitmapImage img = ti.getIcon();

			if (img != null) {
				charW = img.getWidth();
			}
			// offsets[n] is the end index of wrapped line n in ti.text.
			short[] offsets = ti.getOffsets();
			int lineCount = ti.countLines();
			int ci;
			if (lineCount > maxLines) {
				ci = maxLines;
			} else {
				ci = lineCount;
			}
			// Entries with no wrapped lines draw nothing and take no height.
			if (ci > 0) {
				short p = 0;
				String text = ti.text;
				// Stops once this entry would start below the bottom bar.
				if(yt - (scrollOffset) > height - bottomEdge){

					return;
				}
				int k;
				if (this.selected == i) {
					// the selected entry scrolls through its lines
					if(charPos < rowHeight){
						charPos ++;
					}else{
						charPos = 0;
					}
					if (charPos >= rowHeight) {
						charIndex++;
					}
					charIndex = charIndex + ci <= lineCount ? charIndex : 0;
					k = charIndex;
					// p is where the first shown line starts, which is the end of the line before
					// it.
					p = k != 0 ? offsets[k - 1] : 0;
				} else {
					k = 0;
				}

				int j;
				for (j = 0; j < ci; j++) {

					// Rows above y 0 are skipped.
					if ((yt + (rowHeight * j)) - (scrollOffset) > 0) {
						// wpix is the line's character count, one less when the line ends in a
						// newline, so a line holding only a newline gets just its background.
						short end = offsets[j+k];
						int wpix = end-p;
						if(text.charAt(end-1) == '\n'){
							wpix = wpix -1;
						}
						if(wpix > 0){
							String line = ti.getLine(j + k);
							if (yt + (rowHeight * j) > scrollOffset) {
								if (this.selected == i) {
									g.setColor(highlightRow);
									g.fillRect(this.left + charW, yt + (rowHeight * j) - (scrollOffset), this.width, rowHeight);
									g.setColor(highlightText);
									// The icon goes only beside the entry's first line.
									if (img != null && j < 1) {
										g.drawImage(img, this.left, yt + (rowHeight * j) - (scrollOffset), 20);
										HudRenderer.drawImageText(g,AppContext.stringPack,18,line,this.left + charW, yt + (rowHeight * j) - (scrollOffset));
									} else {

										HudRenderer.drawImageText(g,AppContext.stringPack,18,line,this.left + charW, yt + (rowHeight * j) - (scrollOffset));

									}

								} else {
									// Unselected entries alternate between the even and odd row
									// colors.
									if (color) {
										g.setColor(AppConfig.ColorRowEven);
									} else {
										g.setColor(AppConfig.ColorRowOdd);
									}
									g.fillRect(this.left + charW, yt + (rowHeight * j) - (scrollOffset), this.width, rowHeight);
									g.setColor(lineColor);

									if (img != null && j < 1) {
										g.drawImage(img, this.left, yt + (rowHeight * j) - (scrollOffset),  20);
										HudRenderer.drawImageText(g,AppContext.stringPack,18,line,this.left + charW, yt + (rowHeight * j) - (scrollOffset));
									} else {
										HudRenderer.drawImageText(g,AppContext.stringPack,18,line,this.left + charW, yt + (rowHeight * j) - (scrollOffset));
									}
								}

							}
						}else {
							if (color) {
								g.setColor(AppConfig.ColorRowEven);
							} else {
								g.setColor(AppConfig.ColorRowOdd);
							}
							g.fillRect(this.left + charW, yt + (rowHeight * j) - (scrollOffset), this.width, rowHeight);
							g.setColor(lineColor);
							if (this.selected == i) {
								g.setColor(highlightRow);
								g.fillRect(this.left + charW, yt + (rowHeight * j) - (scrollOffset), this.width, rowHeight);
								g.setColor(highlightText);
							}

						}
						p = end;
					}

				}

				// j now equals ci, so this last row of the entry holds the label and hint.
				if (color) {
					g.setColor(AppConfig.ColorRowEven);
				} else {
					g.setColor(AppConfig.ColorRowOdd);
				}
				g.fillRect(this.left + charW, yt + (rowHeight * j) - (scrollOffset), this.width, rowHeight);
				g.setColor(lineColor);
				if (this.selected == i) {
					g.setColor(highlightRow);
					g.fillRect(this.left + charW, yt + (rowHeight * j) - (scrollOffset), this.width, rowHeight);
					g.setColor(highlightText);
				}

				g.setFont(AppContext.font);
				// The label is right-aligned in the bitmap glyph font, 5 px down, once it is below
				// the top bar.
				if ((yt + (rowHeight * j) + 5 - (scrollOffset)) > topEdge) {
					HudRenderer.drawGlyphString(g, AppContext.bitmapFont, 95, ti.getLabel(), (AppContext.display.getWidth() - HudRenderer.glyphStringWidth(AppContext.bitmapFont, ti.getLabel()) - padding), yt + (rowHeight * j) + 5 - (scrollOffset));
				}
				String hint = ti.getHint();
				// The selected entry's hint uses textSelected, and other hints use lineColorB.
				if (this.selected == i) {
					g.setColor(textSelected);
				} else {
					g.setColor(lineColorB);
				}
				if ((yt + (rowHeight * j) - (scrollOffset)) > topEdge) {
					g.drawString(hint, this.left, yt + (rowHeight * j) - (scrollOffset), 20);
				}
				// Moves down by the entry's ci text rows plus the label row.
				yt = yt + (rowHeight * (j + 1));
				if ((yt - (scrollOffset)) > height - bottomEdge) {

					return;
				}
				// Flips the alternating row color for the next entry.
				if (color) {
					color = false;
				} else {
					color = true;
				}
			}
		}
	}


}
