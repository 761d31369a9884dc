/*
 * Shows the current archive one page at a time as a list menu and handles its commands on a worker
 * thread. showArchive slices the archive into one page and builds the list. handleAction records
 * the chosen action and starts a thread whose run method either changes page through gotoPage or
 * opens the selected entry in an article view. Page, slot, row and scroll are static, so they
 * carry over between instances until resetState clears them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mosbase.GameBase;

public class FeedArchiveForm extends ListPanel implements CommandListener, Runnable{

	public static int MODE_DEFAULT = 0;
	public static int MODE_SHOW = 1;
	public static int MODE_SEARCH = 2;
	public static int MODE_DETAIL = 3;
	public static int MODE_LIST = 4;
	public static int MODE_FILTER = 5;
	public static int MODE_REFRESH = 6;
	public static int ACTION_NONE = 0;
	public static int ACTION_NEXT = 1;
	public static int ACTION_PREV = 2;
	public static int ACTION_RELOAD = 3;
	public static int ACTION_GOTO = 4;
	public static int ACTION_OPEN = 5;
	public static int ACTION_CLOSE = 6;
	public static int ACTION_SAVE = 7;
	public static int ACTION_RETRY = 8;

	/**
	 * Created by the first instance's initialize and shared by every later instance.
	 */
	public static Hashtable archiveCache = null;
	/**
	 * Evaluated at class load, so AppContext's display and text font must already exist; the value
	 * is the display width less two text heights.
	 */
	public static int pageWidth = AppContext.display.getWidth() - AppContext.textFont.getTextHeight() * 2; 
	static String archiveName = "";
	static String statusText = "";
	static String hintText = "";
	static int currentMode = MODE_DEFAULT;
	/**
	 * These values outlive any one form; run saves the list's row and scroll here, and resetState
	 * restores the start values.
	 */
	private static int currentPage = 1;
	private static int slotIndex = 1;
	private static int selectedRow = 0;
	private static int scrollOffset = 0;

	/**
	 * Written by handleAction just before each worker starts; run reads it to choose its branch.
	 */
	int action = ACTION_NONE;

 	private Thread worker;
	ListMenu listView;
	ChoiceCanvas detailView;
	ArticleForm2 archiveScreen;
	
	// Data Model
	Vector archiveList = new Vector();
	int initialCapacity = AppContext.defaultPageSize;

	String archiveKey = "";
	
	private int pageSize = AppContext.defaultPageSize;
	
	/**
	 * When true, run takes the selection from detailView and returns there; each showArchive call
	 * sets it back to false.
	 */
	boolean hasDetail = false;
	
	public FeedArchiveForm(){
		super("Displayable Title");
		try{
			initialize();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The name goes into the static archiveName, so it applies to every instance; run uses it as
	 * the article view's title.
	 */
	public FeedArchiveForm(String name){
		super("Displayable Title");
		try{
			archiveName = name;
			initialize();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Also resets ChoiceCanvas's selection and scroll, so the next list starts at the first page
	 * and top row.
	 */
	public static void resetState(){
		currentPage = 1;
		slotIndex = 1;
		selectedRow = 0;
		scrollOffset = 0;
		currentMode = MODE_DEFAULT;
		ChoiceCanvas.selectedIndex = 0;
		ChoiceCanvas.scrollOffset = 0;
	}

	/**
	 * Matches without regard to case, so "Photo.JPG" is true; a null name throws a
	 * NullPointerException from toLowerCase.
	 */
	public static boolean isImageFile(String fileName){
		fileName = fileName.toLowerCase();
		if (fileName.endsWith(".jpg") 
				|| fileName.endsWith(".gif") 
				|| fileName.endsWith(".png") 
				|| fileName.endsWith(".jpeg")){
			return true;	
		}else{
			return false;
		}
	}
	
	/**
	 * Each new form installs a fresh ImageCache as the data source, while the shared cache is
	 * created only when absent.
	 */
	private void initialize(){
		AppContext.dataSource = new ImageCache();
		if (archiveCache == null){
			archiveCache = new Hashtable(initialCapacity);
		}
	}
	
	/**
	 * Clamps the requested page to the pages the current archive fills and redraws that page; any
	 * failure is rethrown unchanged.
	 */
	public void gotoPage(int gotoPage){
		try{
			AppContext.log("gotoPage "+ gotoPage);
			int maxPage = 0;
			// Pages round up: 25 entries with page size 10 give 25/10 = 2, and since 25 > 20 a
			// third page is added.
			maxPage = AppContext.currentArchive.size()/pageSize;
			if (AppContext.currentArchive.size()>pageSize*maxPage) maxPage++;

			int targetPage = maxPage;
			// A page past the end falls back to the last page, and one below 1 falls back to the
			// first; both cases mark the transition done. With an empty archive maxPage is 0, and
			// showArchive raises page 0 to 1.
			if (gotoPage > maxPage){
				TransitionHandler.phase = TransitionHandler.modeDone;
			}else if (gotoPage <= 0){
				targetPage = 1;
				TransitionHandler.phase = TransitionHandler.modeDone;
			}else{
				targetPage = gotoPage;
			}

			if (AppContext.currentArchive == null){
				throw new Exception();
			}else{
				currentPage = targetPage;
			}
			
			AppContext.log("gotoPage 2 "+ gotoPage);
			this.showArchive(AppContext.currentArchive, archiveKey, currentPage);
		}catch (Exception ex){
			throw rethrow(ex);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		// Erasure makes the cast unchecked, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw rethrow(ex).
		throw (T) thrown;
	}

	/**
	 * Redraws at the page last shown, keeping the stored mode and slot.
	 */
	public void showArchive(Vector archive, String query){
		this.showArchive(archive, query, currentPage);
	}

	public void showArchive(Vector archive, String query, int pageNumber){
		showArchive(archive, query, currentMode, pageNumber, slotIndex);
	}

	/**
	 * Rows run from (page-1)*pageSize up to the smaller of page*pageSize and the archive size; for
	 * example, page 3 of 25 entries with size 10 shows entries 20 to 24.
	 */
	public void showArchive(Vector archive, String query, int mode, int pageNumber, int slot){
		hasDetail = false;
		currentMode = mode;
		
		listView = new ListMenu(query, AppContext.displayMode, AppContext.currentArchive.size(), pageNumber, pageSize);
		ArchiveItem entry = new ArchiveItem();

		this.archiveKey = query;
		
		int totalEntry = archive.size();
		int start;

		slotIndex = slot;
		currentPage = pageNumber;
		if (currentPage < 1) currentPage = 1;

		start = (currentPage - 1)* pageSize;
		
		int end = currentPage* pageSize;
		if (end < totalEntry) totalEntry = end;

		int slotCounter = (currentPage - 1)* pageSize + (slotIndex - 1)*AppContext.sectionSize;

		AppContext.log(" show archive "+ archive.size() +" start "+ start +" end "+ totalEntry);
		
		for (int counter = start; counter < totalEntry; counter++){
			// An entry that throws, such as one with a null postDate or images, is printed, and
			// the loop moves on.
			try{
				entry = (ArchiveItem)(archive.get(counter));
				slotCounter++;

				String sectionName;
				
				// A null channel gives the label "no title1", because the 1 is appended as text.
				if (entry.channel == null){
					sectionName = "no title"+ 1;
				}else{
					sectionName = entry.channel;
				}

				if (entry.postDate.length()>0){
					listView.addItem(sectionName, null, "["+ entry.postDate+"]");
				}else{
					listView.addItem(sectionName, null, " ");
				}

				if (isImageFile(entry.images[0])){
					listView.setItemImage(counter-start, null);
				}else{
					listView.setItemImage(counter-start, null);
				}
				
			}catch (Exception ex){
				ex.printStackTrace(); 
			}
		}
		
		listView.addCommand(AppContext.backCommand);
		listView.setListener(this);

		AppContext.display.show(listView);
	}

	@Override
	public void handleAction(MenuEntry menuItem, EventQueue parentMenu){

		// Each label is tested separately against the menu title. Back slides to the main screen.
		// Select, next and prev set the action and hand the work to a new thread running run.
		if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(menuItem.getTitle())){
			ChoiceMenu.startSlideFromRight();
			
			AppContext.display.show(GameBase.context.mainScreen);
		}
		
		if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(menuItem.getTitle())){
			action = ACTION_NONE;
			worker = new Thread(this);
			worker.start();
		}

		if (AppContext.commandLabels[AppContext.LABEL_NEXT].equals(menuItem.getTitle())){
			AppContext.log("next ......."+ currentMode);
			action = ACTION_NEXT;
			worker = new Thread(this);
			worker.start();
		}

		if (AppContext.commandLabels[AppContext.LABEL_PREV].equals(menuItem.getTitle())){
			AppContext.log("prev ......."+ currentMode);
			action = ACTION_PREV;
			worker = new Thread(this);
			worker.start();
		}

	}


	@Override
	public void run(){
		Thread currentThread = Thread.currentThread();
		int selectedIndex = listView.getSelectedIndex();
		
		AppContext.loadingScreen.setReturnScreen(listView);
		
		if (hasDetail){
			selectedIndex = detailView.getSelectedIndex();
			AppContext.loadingScreen.setReturnScreen(detailView);
		}
		
		// The archive index adds the rows of earlier pages: page 2 with size 10 and row 3 gives
		// index 13.
		int offset = (currentPage - 1) * pageSize;
		int archiveIndex = offset + selectedIndex;

		ArchiveItem archiveItem = (ArchiveItem)AppContext.currentArchive.get(archiveIndex);
		
		// stopPending marks work in progress behind the loading screen; each exit from the checks
		// below clears it again.
		LoadingScreen.stopPending = true;
		LoadingScreen.stage = 2;
		AppContext.display.show(AppContext.loadingScreen);
		
		// The row and scroll are saved before a page change resets them.
		selectedRow = listView.getSelectedIndex();
		scrollOffset = listView.getScrollOffset();
		AppContext.traceMarker = "FeedArchiveForm 1";
		AppContext.statusText = AppContext.translate("Waiting");

		// Process user command in a separate thread
		if ((currentThread == Thread.currentThread() && !LoadingScreen.stopping)){
			try{
				// gotoPage clamps the number, so prev on page 1 stays on page 1.
				if (action == ACTION_NEXT){
					ChoiceMenu.startSlideFromLeft();
					selectedRow = 0;
					scrollOffset = 0;
					gotoPage(currentPage + 1);
				}

				if (action == ACTION_PREV){
					ChoiceMenu.startSlideFromRight();
					selectedRow = 0;
					scrollOffset = 0;
					gotoPage(currentPage - 1);
				}
				
				if (action == ACTION_RELOAD){
					ChoiceMenu.startSlideFromRight();
				}

				if (action == ACTION_GOTO){
					selectedRow = 0;
					scrollOffset = 0;
					int pageNo = currentPage;
					try{
						// Text that is not a whole number leaves the page unchanged.
						pageNo = Integer.parseInt(listView.titleBox.getText());
					}catch (Exception e){
						pageNo = currentPage;
					}
					gotoPage(pageNo);
				}

				if (action == ACTION_NONE){
					// Without an activated license, positions at or past trialLimit show a notice
					// that returns to the list.
					if ((currentPage - 1) * AppContext.sectionSize + selectedIndex >= AppContext.trialLimit 
							&& !AppContext.licenseActivated){
						TextPageView nextDialog1 = new TextPageView("Trail Version", "::04 "+ AppContext.translate("This is trail version , only support to view ")
								+ AppContext.trialLimit + AppContext.translate(" latest contents, purchase the full version license."), null, StyleKind.STYLE_C);	
						nextDialog1.setPendingScreen(listView);
						AppContext.display.show(nextDialog1);
					}else if (!hasDetail){
						// A "demo" entry needs a license; if requireLicense returns false, the
						// thread ends without opening anything.
						if (archiveItem.url.equals("demo")){
							if (!AppContext.mainForm.requireLicense()){
								LoadingScreen.stopPending = false;
								return;
							}
						}
						
						archiveScreen = new ArticleForm2(archiveName);
						Vector featureList = new Vector();

						// The article view takes a list of ItemDetail, so the entry is copied into
						// one, with channel serving as both author and label.
						ItemDetail featureItem = new ItemDetail();
						featureItem.id = archiveItem.id;
						featureItem.author = archiveItem.channel;
						featureItem.info = archiveItem.info;
						featureItem.content = archiveItem.content;
						featureItem.label = archiveItem.channel;
						featureItem.time = archiveItem.postDate;
						featureItem.type = archiveItem.type;
						featureItem.images = archiveItem.images;
						featureItem.url = archiveItem.url;

						// Place the map cursor on the selected item
						AppContext.mainScreen.scrollX[AppContext.mainScreen.zoomLevel] = archiveItem.mapX 
							- MapDisplay.cursorImage.getWidth()/2;
						// With mapX 200 and a 16-pixel-wide cursor, the x scroll above becomes
						// 192; y uses the negated mapY plus the cursor's full height.
						AppContext.mainScreen.scrollY[AppContext.mainScreen.zoomLevel] = -archiveItem.mapY 
							+ MapDisplay.cursorImage.getHeight();

						MapDisplay.active = false;
						AppContext.mainScreen.selectedItem = archiveIndex;

						featureList.add(featureItem);
						
						// The article opens only while the loading screen still shows, so a user
						// who has left is not pulled back.
						if (AppContext.loadingScreen == AppContext.display.getCurrent()){
							AppContext.traceMarker = "FeedArchiveForm 2";
							archiveScreen.returnScreen = listView;
							if (currentThread == Thread.currentThread() && !LoadingScreen.stopping){
								archiveScreen.showArticle(featureList, featureItem.info);
							}else{
								LoadingScreen.stopping = false;
								LoadingScreen.stopPending = false;
								return;
							}
						}
					}
				}
			}catch (Exception ex){
				// A dialog appears only if the loading screen is still in front, and it returns to
				// wherever the selection came from.
				if (AppContext.display.getCurrent() == AppContext.loadingScreen){
					if (hasDetail){
						TextPageView errorDialog = new TextPageView("Exception", "::01 "+ AppContext.translate("Network error, please try again"), null, StyleKind.STYLE_C);	
						errorDialog.setPendingScreen(detailView);
						AppContext.display.show(errorDialog);
					}else{
						TextPageView errorDialog = new TextPageView("Exception", "::01 "+ AppContext.translate("Network error, please try again"), null, StyleKind.STYLE_C);	
						errorDialog.setPendingScreen(listView);
						AppContext.display.show(errorDialog);
					}
				}
			}
		}else{
			LoadingScreen.stopping = false;
			LoadingScreen.stopPending = false;
			return;
		}
		
		LoadingScreen.stopPending = false;
	}

}
