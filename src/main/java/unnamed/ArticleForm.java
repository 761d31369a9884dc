/*
 * Lists archive items as an album screen and runs the chosen action on a worker thread behind the
 * loading screen. showArticlesAt builds articleList and albumItems together, adding each item to
 * albumItems only after its album entry, and leaves currentItem and feedUrl at the last item
 * tried. handleAction sets pendingAction and starts a thread. That thread's run takes the item
 * that starts the visible page and branches on pendingAction: email forwarding, switching between
 * forward and reply mode, paging, an exit prompt, or the full view in ArticleForm2. A list must be
 * shown before run, because run reads articleList. isForwardMode and the icons are static and
 * shared by every instance, and the LoadingScreen flags are shared with other forms such as
 * FeedListForm.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mosbase.GameBase;

public class ArticleForm extends Screen implements CommandListener, Runnable {
	
	public static int CMD_21     = 21;
	public static int CMD_22     = 22;
	public static int CMD_23    = 23;
	public static int CMD_24            = 24;
	public static int CMD_25     = 25;
	public static int CMD_26    = 26;
	public static int CMD_27      = 27;
	public static int CMD_28       = 28;
	public static int CMD_29      = 29;
	
	public static int CMD_30      = 30;
	public static int CMD_31      = 31;
	public static int CMD_32      = 32;
	public static int CMD_33      = 33;
	public static int CMD_34      = 34;
	public static int CMD_35     = 35;
	
	public static int MODE_0 = 0;
	public static int MODE_1 = 1;
	public static int MODE_2 = 2;
	public static int MODE_3 = 3;	
	public static int MODE_4 = 4;

    /**
     * Static, so it is shared by every ArticleForm. True makes showArticlesAt add the Select
     * command and false the Send command; run sets it true for cmdSend and false for cmdReply.
     */
    static boolean            isForwardMode   = true;
    /**
     * The first initForms call loads these and later instances share them. The null test on
     * iconInfo alone guards all four loads.
     */
    static BitmapImage        iconInfo        = null;
    static BitmapImage        iconMail        = null;
    static BitmapImage        iconWarning     = null;
    static BitmapImage        iconExpression  = null;
 
    /**
     * These are action codes compared with pendingAction in run. Some share a value (cmdHome and
     * cmdNext are both 2, cmdFull and cmdSelect both 4), so run treats each such pair as one
     * action.
     */
    public int                cmdBack         = 0;
    public int                cmdForward      = 1;
    public int                cmdNext         = 2;
    public int                cmdPrev         = 3;
    public int                cmdSelect       = 4;
    public int                cmdCancel       = 5;
    public int                cmdHome         = 2;
    
    public int                cmdOk           = 3;
	public int                cmdFull         = 4;
	public int                cmdSend         = 5;
	public int                cmdReply        = 6;
	public int                cmdEmail        = 7;

	public int                cmdLogin        = 8;
	public int                cmdNote         = 9;
	public int                cmdSubject      = 10;
	public int                cmdMark         = 11;
	public int                cmdExit         = 12;   
	 
	/**
	 * pendingAction starts as cmdNext, so a run before any action is chosen takes the nextPage
	 * branch.
	 */
	int                startMode       = MODE_3;
	/**
	 * showArticlesAt stores it, and the paging methods and run pass it back in, so it keeps its
	 * value across rebuilds of the list.
	 */
	int                mode            = cmdForward;
	int                pendingAction   = cmdNext; 
	 
	/**
	 * Each showArticlesAt call replaces it. run reads its pageStarts and getPageIndex to find the
	 * chosen item, so a list must exist before run starts.
	 */
	AlbumScreen        articleList;
	// the place of each album entry, in the album's entry order
	Vector           albumItems = new Vector();

	boolean               busy        = false;
	int                   timeout     = 500;
	Thread                worker;
	String[]              lines       = null;
	String[]              fontLines   = null;
	 
	String                headerText  = "";
	String                subjectText = "";
	String                bodyText    = "";
	/**
	 * Used only as the initial capacity of itemsTable in initForms.
	 */
	int                   maxItems    = 5;
	Hashtable             itemsTable  = null;
	
	String                channelName = "";
	String                archiveKey  = "";
	/**
	 * Holds the url of the last item showArticlesAt handled; run sends it with a forwarded email.
	 */
	String                feedUrl     = "";
	
	int					  pageNum     = 1;
	int                   pageCount   = 1;
	/**
	 * Computed once at construction, at four fifths of the width: a width of 240 gives 192.
	 * AppContext.display must already exist.
	 */
	int					  layoutHeight =  AppContext.display.getWidth() *4/ 5;
   

	 
	/**
	 * showArticlesAt sets it to each item in turn, so it ends as the last item tried, even one
	 * that failed and was left out of the list. Paging and the Send and Reply actions rebuild the
	 * list from this item alone.
	 */
	ArchiveItem           currentItem = new ArchiveItem();
	ImageCache            imageCache  = new ImageCache();  
	
	/**
	 * handleAction matches entries by their title text, so the AppContext.commandLabels strings
	 * decide which action a command triggers.
	 */
	private MenuEntry     cmdPrevious       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_PREV], 3, 1);
	private MenuEntry     cmdNextPage       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_NEXT], 3, 1);
	private MenuEntry     cmdGoBack         = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_BACK], 6, 1);

	private MenuEntry     cmdCancelEdit     = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_CANCEL], 3, 1);
	private MenuEntry     cmdOkEdit         = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_OK], 3, 1);
	private MenuEntry     cmdForwardArticle = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_EMAIL], 3, 1);
	private MenuEntry     cmdReplyArticle   = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_REPLY], 3, 1);
	private MenuEntry     cmdSendReply      = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SEND], 3, 1);
	private MenuEntry     cmdFullView       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SELECT], 3, 1);
	  
	private MenuEntry     cmdHomePage       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_MENU], 3, 1);
	private MenuEntry     cmdNoteEdit       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LEAVE_MESSAGE], 3, 1);
	private MenuEntry     cmdSubjectEdit    = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SUBJECT], 3, 1);
	private MenuEntry     cmdMarkRead       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_SAVE], 3, 1);
	private MenuEntry     cmdExitApp        = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_EXIT], 3, 1);	   
	private MenuEntry     cmdLoginApp       = new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LOGIN], 6, 1);
	
	Command               forwardForm     = new Command("Forward Article");
	TwoLineItem           fromEmail       = new TwoLineItem("From email", "", 50, 0);
	TwoLineItem           toEmail         = new TwoLineItem("To email", "", 50, 0);     
	TwoLineItem           leaveMessage    = new TwoLineItem("Leave message", "", 50, 0);
	TwoLineItem           subjectField    = new TwoLineItem("Subject", "", 50, 0);
	
	Command               replyForm       = new Command(AppContext.translate("Reply post"));
	TwoLineItem           replySubject    = new TwoLineItem("Subject", "", 50, 0);     
	TwoLineItem           replyContent    = new TwoLineItem("Content", "", 50, 0);
	   

	
	
	Command               replyPanel      = null;
	Command               shareForm       = null;
	Command               loginForm       = null;
	Command               confirmForm     = null;
	Command               aboutForm       = null;
	Command               helpForm        = null;
	Command               detailForm      = null;
	  
	TwoLineItem           bodyField       = new TwoLineItem("Body", "", 2000, 0);
	TwoLineItem           bidField        = new TwoLineItem("Your maximum bid", "", 2000, 0);
	TwoLineItem           noteField       = new TwoLineItem("Note Text", "", 2000, 0);
	TwoLineItem           endReasonField  = new TwoLineItem("End Reason", "", 2000, 0);
	
	/**
	 * initForms catches and logs its own failures, so this catch only sees what escapes it.
	 */
	public ArticleForm() {
		try {
			initForms();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Fills the forward form with its four email fields and the reply form with subject, content
	 * and an image item. Each form gets Menu and Back commands and this object as listener.
	 */
	private void initForms() {
		
		try {
			if (iconInfo == null) {
				iconInfo        = BitmapImage.load("/mosbase/res/i01.png");
	            iconMail        = BitmapImage.load("/mosbase/res/i03.png");
	            iconWarning     = BitmapImage.load("/mosbase/res/i04.png");
	            iconExpression = BitmapImage.load("/mosbase/res/expression.png");	
			}
             
			forwardForm.addInputItem(fromEmail, iconMail);
			forwardForm.addInputItem(toEmail, iconMail);
			forwardForm.addInputItem(subjectField, iconInfo);
			forwardForm.addInputItem(leaveMessage, iconWarning);
			forwardForm.addCommand(cmdHomePage);
			forwardForm.addCommand(cmdGoBack);
			forwardForm.setListener(this);		

			replyForm.addInputItem(replySubject, iconInfo);
			replyForm.addInputItem(replyContent, iconWarning);
			ImageItem expressionItem = new ImageItem("Image Express", iconExpression, 0, "");
			replyForm.addItem(expressionItem);
			replyForm.addCommand(cmdHomePage);
			replyForm.addCommand(cmdGoBack);
			replyForm.setListener(this);
			// Created last, so it stays null if any step above throws.
			itemsTable = new Hashtable(maxItems);
		} 
		catch (Exception ex) {
		 
			ex.printStackTrace();
		}
	}
	
	/**
	 * Advances one page, clamped to pageCount, then rebuilds the list from currentItem alone. With
	 * pageCount 1, page 1 becomes 2, is clamped back to 1, and startSlideFromLeft is called.
	 */
	public void nextPage() {
		pageNum = pageNum +1;
		if (pageNum > pageCount) {
			pageNum = pageCount;
			ChoiceMenu.startSlideFromLeft();
		}
		
		Vector items = new Vector();
    	items.add(currentItem);
    	showArticlesAt(items, channelName, mode, pageNum);
	}	
	
	/**
	 * Shows page 1, using the mode kept from the last call.
	 */
	public void showArticles(Vector items, String defaultChannelName) {
		showArticlesAt(items, defaultChannelName, mode, 1);
	}
	
	/**
	 * Replaces articleList and albumItems with a new album built from items in order, then shows
	 * it. A null vector gives a single "no content" text entry; an empty vector gives an album
	 * with its commands and no entries.
	 */
	public void showArticlesAt(Vector items, String defaultChannelName, int defaultMode, int pNo) {
		mode			= defaultMode;
		articleList     = new AlbumScreen(defaultChannelName);
		channelName     = defaultChannelName;
		albumItems      = new Vector();
		
		ArchiveItem archiveItem = new ArchiveItem();
		int         itemCount   = 0;
		
		if (items != null) {
			itemCount = items.size();
			for (int i = 0; i < itemCount; i++) {
				try {
					archiveItem = (ArchiveItem)items.get(i);
					// Set before the picture test, so an item that throws below still becomes
					// currentItem and feedUrl.
					this.currentItem = archiveItem;
					this.feedUrl = archiveItem.url;
					// The match is case-sensitive and checks only images[0]. "JPG" or any other
					// ending gets the placeholder picture.
					if ((archiveItem.images[0].endsWith("jpg") || archiveItem.images[0].endsWith("png") == true)) { 
						// The picture comes from AppContext.dataSource, which FeedListForm's
						// constructor sets to a new ImageCache; 50 is passed as the first
						// argument.
						BitmapImage picture = AppContext.dataSource.loadImage(50, archiveItem.images[0]);
						ImageItem albumEntry = new ImageItem(archiveItem.channel, picture ,0 , archiveItem.images[0] );				
						articleList.addContentItem(albumEntry);
					}  else {
						BitmapImage picture = BitmapImage.load("/mosbase/res/pic_load.png");
						ImageItem albumEntry = new ImageItem(archiveItem.channel, picture ,0 , "/mosbase/res/pic_load.png" );				
						articleList.addContentItem(albumEntry);
					}
					// Added after the album entry, so an item whose picture fails is left out of
					// both lists and the two keep the same order.
					albumItems.add(archiveItem);
				}
				catch (Exception ex) {
					// An item that fails, for example one with an empty images array, is logged and
					// skipped. The rest are still listed.
					ex.printStackTrace();				
				}
			}					
		} else {			
			articleList.addTextItem(AppContext.translate("no content"));
		}		
		articleList.addCommand(cmdPrevious);
		articleList.addCommand(cmdNextPage);
	    articleList.addCommand(cmdGoBack);
	    articleList.setListener(this);
	    
	    // Prev, Next and Back are always added; the fourth command depends on the static
	    // isForwardMode.
	    if (isForwardMode) {
	    	articleList.addCommand(cmdFullView);
	    	AppContext.display.show(articleList);
	    } else {
	    	articleList.addCommand(cmdSendReply);
	    	AppContext.display.show(articleList);
	    }		
	    AppContext.log("article form  ......." + AppContext.device.deviceId);
	}
	
	/**
	 * Only Back and Select (or the NUM12 title) act here; every other title, such as Prev, Next or
	 * Send, is only logged. Select records cmdFull and starts run on a new thread.
	 */
	@Override
	public void handleAction(final	MenuEntry option, final	EventQueue queue) {
		
		AppContext.log("label " + option.getTitle());
		
		// These are two separate ifs, but no title matches both tests.
		if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(option.getTitle())) {
			AppContext.display.show(GameBase.context.mainScreen);
		}		
		
		if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(option.getTitle()) || option.getTitle().equals("NUM12")) {
			 pendingAction = cmdFull;
			 worker = new Thread(this);
			 worker.start();
	     }
	}
	
	/**
	 * Steps back one page, kept at 1 or more; from page 1 it stays at 1 and startSlideFromRight is
	 * called. The list is then rebuilt from currentItem alone.
	 */
	public void previousPage() {
		pageNum = pageNum -1;	
		if (pageNum < 1) {
			pageNum = 1; 
			ChoiceMenu.startSlideFromRight();
		}
	
		Vector items = new Vector();
		items.add(currentItem);
		showArticlesAt(items, channelName, mode, pageNum);
	}	
	
	@Override
	public void run() {
		// Taken from the running thread itself, so the later comparison with Thread.currentThread
		// is always equal, and only LoadingScreen.stopping can stop the full view.
		Thread thread = Thread.currentThread();
	     
	    // This lookup is outside the try. If it throws, for example when albumItems is empty, run
	    // ends before the loading screen is shown.
	    ArchiveItem archiveItem = (ArchiveItem)albumItems.get(articleList.pageStarts[articleList.getPageIndex()]);
	    
	    // The loading screen returns to the album when dismissed. stopPending stays true until the
	    // end of run or the stop path clears it.
	    AppContext.loadingScreen.setReturnScreen(articleList);
	    LoadingScreen.stopPending = true;
	    LoadingScreen.stage = 2;	      
	    AppContext.display.show(AppContext.loadingScreen);
	     
        AppContext.log("user action : " + pendingAction);
        try {
        	if (pendingAction == cmdEmail) {
        		ApiClient api = new ApiClient();
        		String forwardRet;
        		
        		// Sends the four form fields and feedUrl. The page shown depends only on whether
        		// the reply equals ApiClient.forwardSuccess; a null reply throws and leads to the
        		// network error page.
        		forwardRet = api.forward( fromEmail.getSubtitle(), toEmail.getSubtitle(), subjectField.getSubtitle() , leaveMessage.getSubtitle(), feedUrl);
        		if (forwardRet.equals(ApiClient.forwardSuccess)) {
        			TextPageView textForm = new TextPageView("Email", "::00 " + AppContext.translate("Email send."), null, StyleKind.STYLE_C);
        			textForm.setPendingScreen(articleList);
        			AppContext.display.show(textForm);    				
        		} else {
        			TextPageView textForm = new TextPageView("Email", "::01 " + AppContext.translate("Eamil fail to send."), null, StyleKind.STYLE_C);
        			textForm.setPendingScreen(articleList);
        			AppContext.display.show(textForm);    		
        		}
        	}
        	
        	// Send and Reply only switch the static isForwardMode and rebuild the list, which
        	// changes its fourth command.
        	if (pendingAction == cmdSend) {
        		isForwardMode = true;
        		Vector items = new Vector();
        		items.add(currentItem);
        		showArticlesAt(items, channelName, mode, pageNum);
        	}
        	if (pendingAction == cmdReply) {
        		isForwardMode = false;
        		Vector items = new Vector();
        		items.add(currentItem);
        		showArticlesAt(items, channelName, mode, pageNum);
        	}
        	// Paging runs on this worker thread, so the rebuilt album replaces the loading screen.
        	if (pendingAction == cmdNext) {
        		nextPage();
        	}
        	if(pendingAction == cmdPrev) {
        		previousPage();
        	}
        	if (pendingAction == cmdLogin) {
        		try {
        			// checkSupport is called before the exit prompt is built. If it throws, the
        			// unsupported-function page is shown instead.
        			AppContext.gameBase.checkSupport();
        			TextPageView textForm = new TextPageView("Login","::02 " + AppContext.translate( "You need to exit the application to view the source, do you want to exit now ?"), null, StyleKind.STYLE_B );
        			textForm.setPendingScreen(this);
        			textForm.addItem(cmdExitApp);
        			textForm.addItem(cmdLoginApp);
        			textForm.setListener(this);
        			AppContext.display.show(textForm);    		
      
        		} catch (Exception ex) {
        			TextPageView textForm = new TextPageView("Login","::01 " + AppContext.translate("Sorry, the handset do not support this function"), null, StyleKind.STYLE_B);        			
        			textForm.setPendingScreen(this);
        			AppContext.display.show(textForm);  
        		}
        	}	
        	
        	if (pendingAction == cmdFull) {
        		
          		// The detail copies the chosen item's fields; its url fills both url and key.
          		ArticleForm2 full = new ArticleForm2(archiveKey);
    			Vector items = new Vector();
    			ItemDetail detail  = new ItemDetail();		
    			
    			detail.label   = "item " ;
    			detail.url     =  archiveItem.url ;	
    			detail.title   =  archiveItem.channel;
    			detail.info =  archiveItem.info;
    			detail.key     =  archiveItem.url ;
    			detail.time    =  archiveItem.postDate;
    			detail.content   =  archiveItem.content ;
    			detail.images    =  archiveItem.images;
          
          		// The item's x and negated y become the main map's scroll at the current zoom
          		// level.
          		AppContext.mainScreen.scrollX[AppContext.mainScreen.zoomLevel] = archiveItem.mapX ;
          		AppContext.mainScreen.scrollY[AppContext.mainScreen.zoomLevel] = - archiveItem.mapY;
         	 
          		items.add(detail);
        	 
          		// navigate the UI page
          		if (AppContext.loadingScreen == AppContext.display.getCurrent()) { 
          			AppContext.traceMarker="FeedArchiveForm 2";
          		
          			// This is reached only while the loading screen is still current; if another
          			// screen replaced it, the full view is skipped. returnScreen is static and is
          			// set before the stop test.
          			ArticleForm2.returnScreen = articleList;
          			// A stop clears both flags and returns, which skips the reset at the end of
          			// run.
          			if ((thread != Thread.currentThread()) || (LoadingScreen.stopping)) {
          				//stop
          				LoadingScreen.stopping = false; 
          				LoadingScreen.stopPending = false;
          				return;
          			}
          			full.showArticle(items, detail.title);
          		}
        	} else {
        		// This else pairs with the cmdFull test. Every other action therefore ends here
        		// after its own branch, and the trial-version page replaces whatever that branch
        		// showed, returning to articleList.
        		TextPageView textForm = new TextPageView("Trail Version", "::04 " + AppContext.translate("This is trail version , only support to view ")  +  AppContext.trialLimit 
					+  AppContext.translate(" latest contents, purchase the full version license."), null, StyleKind.STYLE_C);
				textForm.setPendingScreen(articleList);
				AppContext.display.show(textForm);
        	}
        	
        } catch (Exception ex) {
        	// the error page replaces the loading screen, unless another screen is shown already
        	if (AppContext.display.getCurrent() == AppContext.loadingScreen) {
        		TextPageView textForm = new TextPageView("Exception", "::01 " + AppContext.translate("Network error, please try again"), null, StyleKind.STYLE_C);
        		textForm.setPendingScreen(articleList);
        		AppContext.display.show(textForm);
        	}
        }
        // Runs on every path except the stop return, including after the catch, since the catch
        // does not return.
        LoadingScreen.stopPending = false;
	}
}
