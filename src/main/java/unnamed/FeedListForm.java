/*
 * Shows one page of a fetched channel's rows as a list menu and runs view, paging, go-to-page and
 * refresh actions on a worker thread behind the loading screen. showChannel builds the page from
 * channelItems. handleAction sets action and starts a thread whose run saves the list position,
 * shows the loading screen and branches on action. Page, scroll and channel state are static, so
 * they outlive any one instance until resetState clears them. The constructor also installs a new
 * ImageCache as AppContext.dataSource, which supplies channel fetches here and pictures in
 * ArticleForm.
 */
package unnamed;

import java.util.Vector;

import mosbase.GameBase;

public class FeedListForm extends ListPanel implements CommandListener, Runnable {
	public static int ACTION_VIEW = 0;
	public static int ACTION_BACK = 1;
	public static int ACTION_NEXT = 2;
	public static int ACTION_PREV = 3;
	public static int ACTION_REFRESH = 4;
	public static int ACTION_GO_PAGE= 5;
	/**
	 * The current page, counted from 1; showChannel and the paging methods keep it at 1 or more.
	 */
	private static int currentPage = 1;
	private static int[] channelPages={1,1,1};
	private static int[] channelVersions={1,1,1};
	private static String[] channelTitles= {"","",""};
	private static int[] channelStarts={0,0,0};
	private static int[] channelEnds={0,0,0};
	private static int[] channelOffsets= {0,0,0};
	private static int[] channelFlags ={0,0,0};
	private static Vector[] channelCaches= {null,null,null};
	private static int channelIndex = 1; // index starts from 1
	/**
	 * Only offsets the number in an untitled row's fallback title.
	 */
	public static int channelSize = 0;
    /**
     * run saves the list position here before an action and showChannel restores it. Paging,
     * go-to-page and refresh reset it to 0, so a new page opens at the top.
     */
    private static int scrollPos = 0;
    private static int scrollOffset =0;
	static String channelName = "";
	/** The data client's key of the channel shown, which Refresh fetches again (set by MainForm). */
	static String channelKey = "";
	/**
	 * Holds all fetched rows, not just the visible page; run indexes it by absolute row number.
	 */
	static Vector channelItems = new Vector();
	ListMenu pageForm;
	private Thread worker;
	/**
	 * handleAction sets it before starting the worker, and run reads it to choose its branch.
	 */
	int action = ACTION_VIEW;
	/**
	 * Each showChannel replaces it with AppContext.defaultPageSize, so 50 applies only before the
	 * first call.
	 */
	private int pageSize = 50;
	int counter = 0;
	public FeedListForm() {
		super("My Feed List");
		try {
			createImageCache();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns to page 1 of the first channel with no saved scroll; channelItems and channelKey
	 * keep their values.
	 */
	public static void resetState() {
		currentPage = 1;
		channelIndex = 1;
		channelName = "";
        scrollPos = 0;
        scrollOffset = 0;
		AppContext.log("channel 00000000000000000000000000000000000000000000000000000"
						+ channelName);
	}
	/**
	 * Each new FeedListForm replaces the shared AppContext.dataSource, which ArticleForm also uses
	 * to load pictures.
	 */
	private void createImageCache() {
		AppContext.dataSource = new ImageCache();
	}
	/**
	 * Rebuilds the page menu for the given page of the fetched rows, pageSize rows a page; the
	 * list has Back, and the left and right keys page it.
	 */
	public void showChannel(final Vector	items,	final	String defaultChannelName,	int	pageNum,	int	defaultChannelIndex) {
		ArticleSummary summary	= new ArticleSummary();
		int	count= 0;
		// items must not be null: its size is read before anything else, and a null throws to the
		// caller, which in run is the catch.
		count =	items.size();
		AppContext.log("defaultChannelName *******************" +	defaultChannelName);
		channelName	= defaultChannelName;
		pageSize = AppContext.defaultPageSize;
		// The menu gets pageNum as passed, before the clamp below. An empty list's nextPage passes
		// 0, so the menu sees 0 while currentPage becomes 1.
		pageForm = new ListMenu(defaultChannelName, ChoiceMenu.MODE_ROWS2, items.size(), pageNum, pageSize);
		channelItems = items;
		currentPage	= pageNum;
		channelIndex = defaultChannelIndex;
		if (currentPage <1){
			currentPage	= 1;
		}
		// Rows are counted from j = 1, and only rows with startIndex < j <= endIndex are added.
		// With pageSize 10 on page 2, startIndex is 10 and endIndex 20, so items 10 to 19 are
		// shown.
		int	startIndex = (currentPage - 1) *	pageSize;
		int	endIndex   =  currentPage *	pageSize;
		// baseIndex rises before each use. On page 2 with pageSize 10 and channelIndex 1, an
		// untitled first row is titled "11.no title11".
		int	baseIndex =	(currentPage - 1) * pageSize + (channelIndex - 1)	* channelSize;
		
		int	i =	0;
		int	j =	1;
		while((i <	count) && (j <= endIndex)){
			try	{
				summary	= (ArticleSummary)	items.get(i);
				if ((j > startIndex))	{
					baseIndex = baseIndex	+	1;
					String title = summary.title;    								
					if (title == null)
						title	= baseIndex	+ ".no title" + j;					
					pageForm.addItem(title,	null, summary.hint);					
				}		
				// This is inside the try, so a row that throws is skipped without advancing j, and
				// the next row takes its place on the page.
				j =	j + 1;
			} catch	(Exception	ex)	{
				ex.printStackTrace();
			}
			i =	i +	1;
		}		
		pageForm.setScrollOffset(scrollOffset);
		pageForm.setSelectedIndex(scrollPos);
		pageForm.setSelectedIndex(AppContext.defaultSelection);
	  	pageForm.addCommand(AppContext.backCommand);
	  	pageForm.setListener(this);
	  	AppContext.display.show(pageForm);	
	}	
	
	/**
	 * Matches the option's title; the first match wins. Update (or NUM8), Select, Prev, Next and
	 * OK start run on a new thread with their action, while Back, To page (or NUM7) and Cancel
	 * only switch screens.
	 */
	@Override
	public void handleAction(final	MenuEntry option, final	EventQueue queue) {
		if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(option.getTitle())) {
			ChoiceMenu.startSlideFromRight();
			AppContext.display.show(GameBase.context.mainScreen);
		} 
		else if (AppContext.commandLabels[AppContext.LABEL_UPDATE].equals(option.getTitle()) || option.getTitle().equals("NUM8")) {
			action = ACTION_REFRESH;
			worker =	new	Thread(this);
			worker.start();
		} 
		else if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(option.getTitle())) {			
			action = ACTION_VIEW;
			worker =	new	Thread(this);
			worker.start();
		}
		else if (AppContext.commandLabels[AppContext.LABEL_PREV].equals(option.getTitle())) {			
			action = ACTION_PREV;
			worker =	new	Thread(this);
			worker.start();
		}
		else if (AppContext.commandLabels[AppContext.LABEL_NEXT].equals(option.getTitle())) {
			action = ACTION_NEXT;
			worker = new Thread(this);
			worker.start();
		}
		else if (AppContext.commandLabels[AppContext.LABEL_TO_PAGE].equals(option.getTitle()) || option.getTitle().equals("NUM7")){			
			action = ACTION_GO_PAGE;
			pageForm.titleBox.setTitle( AppContext.translate("Input page"));
			pageForm.titleBox.setMessage("");
			pageForm.titleBox.setCommandListener(this);
			AppContext.screenSwitcher.setCurrent(pageForm.titleBox);			
		}
		else if (AppContext.commandLabels[AppContext.LABEL_OK].equals(option.getTitle())){			
			action = ACTION_GO_PAGE;
			AppContext.screenSwitcher.setCurrent(AppContext.display);
			AppContext.display.show(pageForm);
			worker = new Thread(this);
			worker.start();
			AppContext.log("go to page " + pageForm.titleBox.getText());
		}
		else if (AppContext.commandLabels[AppContext.LABEL_CANCEL].equals(option.getTitle())){
			AppContext.log("Cancel and Back");
			AppContext.screenSwitcher.setCurrent(AppContext.display);
			AppContext.display.show(pageForm);
		}
	}
	/**
	 * finalPage is the page count rounded up: 105 rows at 50 a page gives 2, and since 105 > 100
	 * it becomes 3. Going past it marks the transition done and clamps the page. An empty list
	 * gives finalPage 0, which showChannel lifts to 1.
	 */
	public synchronized void nextPage() {
		int	finalPage =	0;
		currentPage	= currentPage +	1;
		finalPage =	channelItems.size()	/	pageSize;
				
		if (channelItems.size()	> (pageSize	* finalPage)){
			finalPage	= finalPage	+	1;
		}
		if (currentPage	> finalPage) {
			TransitionHandler.phase	= TransitionHandler.modeDone;
			currentPage	= finalPage;
		}
		showChannel(channelItems,	channelName, currentPage, 1);
	}
	/**
	 * Stepping back from page 1 marks the transition done and stays at page 1.
	 */
	public synchronized void previousPage() {
		currentPage	= currentPage - 1;
		if (currentPage	< 1) {
			TransitionHandler.phase	= TransitionHandler.modeDone;
			currentPage	= 1;
		}
		showChannel(channelItems, channelName,	currentPage, 1);
	}
	@Override
	public void run(){
		// Taken from the running thread itself, so the comparison below is always equal and only
		// LoadingScreen.stopping ends the run early.
		Thread thread =	Thread.currentThread();	
		AppContext.log("channel 00000000000000000000000000000000000000000000000000000" +channelName);
		int selected = 0;
		selected = pageForm.getSelectedIndex();
		// This is the absolute row: the index on the page plus the rows of earlier pages. On page
		// 3 at 50 rows a page, index 4 gives row 104. It is read before the loading screen
		// replaces the list.
		selected = selected + (currentPage -1) * pageSize;
		

		AppContext.loadingScreen.setReturnScreen(pageForm);
		LoadingScreen.stopPending = true;
		LoadingScreen.stage = 2;
		
		AppContext.display.show(AppContext.loadingScreen);
		
		// Saved so that showChannel can put the list back where it was.
		scrollPos = pageForm.getSelectedIndex();
		scrollOffset =  pageForm.getScrollOffset();
		
		AppContext.traceMarker="DefaultFeedForm 1";
		AppContext.statusText  = AppContext.translate("Waiting");
		// The stop path clears both flags itself and skips the reset at the end of run.
		if ((thread != Thread.currentThread())	|| (LoadingScreen.stopping))	{
			// stop
			LoadingScreen.stopping =	false;
			LoadingScreen.stopPending = false;
			return;
		}
		
		try	{
			if (action == ACTION_VIEW) {
				// read here, as only this action needs a row: the list may have none to choose
				ArticleSummary archiveItem = (ArticleSummary) channelItems.get(selected);
				ChoiceMenu.startSlideFromLeft();
				MapDisplay.viewMode = archiveItem.kind;
				MapDisplay.message = archiveItem.title;
				
				// Any kind other than "view" loads the second map; a null kind throws and leads to
				// the error page.
				if (MapDisplay.viewMode.equals("view")){
					AppContext.mainScreen.mapItems = AppContext.mainScreen.loadMapFromRaw("/mosbase/data/info/main.png");
				}
				else {	
					AppContext.mainScreen.mapItems = AppContext.mainScreen.loadMapFromRaw("/mosbase/data/info/main2.png");
				}

				AppContext.display.show(AppContext.mainScreen);					
			}
			else if (action == ACTION_NEXT){
				ChoiceMenu.startSlideFromLeft();
				scrollPos = 0;
				scrollOffset = 0;
				nextPage();
			}
			else if (action == ACTION_PREV){
				ChoiceMenu.startSlideFromRight();
				scrollPos = 0;
				scrollOffset = 0;
				previousPage();		
			}
			else if (action == ACTION_GO_PAGE){
				scrollPos = 0;
				scrollOffset = 0;
				AppContext.screenSwitcher.setCurrent(AppContext.display);
				// nextPage shows the page after currentPage, kept within the last page; text that
				// is not a number leaves the current page unchanged.
				try {
					// Typing 3 sets currentPage to 2, and nextPage then moves it to 3.
					currentPage = Integer.parseInt(pageForm.titleBox.getText()) - 1;
				} catch (NumberFormatException e) {
					currentPage = currentPage - 1;
				}
				nextPage();
			}
			
			if (action == ACTION_BACK) {				
				AppContext.log("DefaultFeedForm USER_ACTION_BACK");
			    ChoiceMenu.startSlideFromRight();
			    AppContext.display.show(AppContext.mainScreen);
			}

			if (action == ACTION_REFRESH) {
				scrollPos = 0;
				scrollOffset = 0;
				// A failed fetch gives null, and the network error below; after a Stop the list
				// stays as it was.
				Vector items = AppContext.dataSource.fetchChannel(50, 1, 1, channelKey);
				if (!LoadingScreen.stopping && AppContext.display.getCurrent() == AppContext.loadingScreen)
					showChannel(items, channelName, 1, 1);
			}
		} catch (Exception ex) {
			// The error page is shown only while getCurrent still returns the loading screen.
			if (AppContext.display.getCurrent() == AppContext.loadingScreen) {
				TextPageView textForm = new TextPageView("Exception", "::01 " + AppContext.translate("Network error, please try again"), null, StyleKind.STYLE_C);				
				textForm.setPendingScreen(pageForm);
				AppContext.display.show(textForm);					
			}
		}
		// Runs on every path except the stop return above.
		LoadingScreen.stopPending = false;
	}
}
