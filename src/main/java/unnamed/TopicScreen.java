/*
 * Shows one forum's topics a page at a time in a ChoiceMenu and does the slow work on a background
 * thread. handleAction matches each command by its translated label or its number key, sets action
 * and starts a new Thread on this object. run then shows the loading screen and, by action,
 * changes page through gotoPage, reloads, posts a new topic with ApiClient.postTopic or opens a
 * topic's replies in an ArticleView. Page, section, selection, scroll offset, forum id and mode
 * are static, so they carry over to new TopicScreen instances until resetState clears them. Only
 * the thread last stored in worker goes on with its work.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class TopicScreen extends ListPanel implements CommandListener,
		Runnable { 

	/**
	 * pendingMode values. MODE_POST_FORM is set while the new-post form is open, and it makes the
	 * back command return to the topic list rather than the forum list.
	 */
	public static int MODE_NORMAL = 0;
	public static int MODE_POST_FORM  = 1; 

	/**
	 * Values of action, which run reads to pick the work for the worker thread.
	 */
	public static int ACTION_OPEN = 0;
	public static int ACTION_NEXT  = 1; 
	public static int ACTION_PREV   = 2; 
	public static int ACTION_GOTO  = 3; 
	public static int ACTION_INPUT_PAGE  = 4;
	public static int ACTION_POST  = 5;
	public static int ACTION_RELOAD  = 6;

	static String topicTitle = "";
	static int pendingMode = MODE_NORMAL;

	/**
	 * 1-based page number, shown in the list and sent to loadTopics.
	 */
	private static int currentPage = 1;
	private static int currentSection = 1;
	/**
	 * Selection and scroll of the list. run saves them before the work and showTopicsState
	 * restores them; paging resets both to 0 so that a new page opens at its top.
	 */
	private static int savedSelection = 0;
	private static int savedScrollOffset = 0;
	/**
	 * Set from each entry shown, so it holds the forum id of the last listed topic; reload and the
	 * refresh after posting load topics for it.
	 */
	private static String forumId = "";

	/**
	 * Latest worker; run compares itself with it, so a thread replaced by a newer command does no
	 * work.
	 */
	private Thread worker;
	ChoiceMenu topicList;
	ArticleView threadView;

	int action = ACTION_OPEN;

	/**
	 * Copied from AppContext.listPageSize when the screen is built.
	 */
	private int pageSize = AppContext.listPageSize;
	Command postForm = new Command(AppContext.translate("New Post"));

	TwoLineItem subjectField = new TwoLineItem(
			"Subject", "", 50, 0);
	TwoLineItem contentField = new TwoLineItem(
			"Content", "", 2000, 0);

	/**
	 * Puts the shared state back to page 1, section 1, the top of the list and normal mode.
	 */
	public static void resetState() {
		currentPage = 1;
		currentSection = 1;
		savedSelection = 0;
		savedScrollOffset = 0;
		pendingMode = MODE_NORMAL;
	}

	/**
	 * An IOException from loading the form icons is only printed, so the form may lack its items
	 * or commands.
	 */
	public TopicScreen() {
		super("Displayable Title");
		try {
			buildForm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * BitmapImage.load throws IOException when neither a drawable of that name nor a classpath
	 * resource exists, and a throw stops the rest of the form from being set up.
	 */
	private void buildForm() throws IOException {
		BitmapImage subjectIcon = BitmapImage.load("/mosbase/res/i02.png");
		BitmapImage contentIcon = BitmapImage.load("/mosbase/res/i04.png");

		postForm.addInputItem(subjectField, subjectIcon);
		postForm.addInputItem(contentField, contentIcon);
		 
		postForm.addCommand(AppContext.sendCommand);
		postForm.addCommand(AppContext.backCommand);

		postForm.setListener(this);
	}

	public void gotoPage(int targetPage) {
		try {
			AppContext.display.getCurrent();
			// Total pages is the count divided by the page size, rounded up: 45 topics at 10 per
			// page gives 45/10 = 4, and 45 > 40 adds a fifth.
			int totalPages = AppContext.dataSource.getTotalCount() / pageSize;
			if (AppContext.dataSource.getTotalCount() > (pageSize * totalPages)) {
				totalPages++;
			}
			// Out-of-range requests are clamped and mark the transition done: asking for page 7 of
			// 5 loads page 5, and asking for page 0 loads page 1. With no topics the total is 0,
			// so the target becomes 0, and showTopicsState raises that to 1.
			if (targetPage > totalPages) {
				targetPage = totalPages;
				 TransitionHandler.phase = TransitionHandler.modeDone;
			} else if (targetPage <= 0) {
				targetPage = 1;
				 TransitionHandler.phase = TransitionHandler.modeDone;
			} 

			Vector list = AppContext.dataSource.loadTopics(AppContext.sectionSize, targetPage, forumId);
			AppContext.log(" get archive ");
			// A null list counts as a failure. The exception is rethrown and ends in run's catch,
			// which shows a network error.
			if (null == list) { // System error
				throw new Exception();
			}

			// currentPage changes only after a successful load, so a failed load keeps the old
			// page number.
			currentPage = targetPage;
			AppContext.currentTopics = list;
			this.showTopicsPage(AppContext.currentTopics, topicTitle, currentPage);
 
		} catch (Throwable t) {
			// rethrow lets the checked Throwable leave this method without a throws clause.
			throw rethrow(t);
		}

	}

	public void showTopics(Vector itemList, String topicName) {
		showTopicsPage(itemList, topicName, currentPage);
	}

	/**
	 * Keeps the current pendingMode and section.
	 */
	public void showTopicsPage(Vector itemList, String topicName, int pageNumber) {
		showTopicsState(itemList, topicName, pendingMode, pageNumber, currentSection);

	}

	/**
	 * Rebuilds the ChoiceMenu from scratch on every call and makes it the visible screen.
	 */
	public void showTopicsState(Vector itemList, String topicName, int incomingPendingMode, int incomingPage, int incomingSection) {
		TopicScreen.pendingMode = incomingPendingMode;

		topicList = new ChoiceMenu(topicName, AppContext.displayMode, AppContext.dataSource.getTotalCount(),
				incomingPage, pageSize);
		TopicScreen.topicTitle = topicName;
		int size = itemList.size();
		TopicScreen.currentSection = incomingSection;

		TopicScreen.currentPage = incomingPage;

		if (TopicScreen.currentPage < 1) {
			TopicScreen.currentPage = 1;
		}

		int start = (TopicScreen.currentPage - 1) * pageSize;
		int end = TopicScreen.currentPage * pageSize;
		int position = 1;
		// Row numbers continue across pages: on page 2 with 10 per page and section 1 the count
		// starts at 10, so the first row reads "11.".
		int indexx = (TopicScreen.currentPage - 1) * pageSize
				+ (TopicScreen.currentSection - 1) * AppContext.sectionSize;

		for (int i = 0; i < size; ++i) {

			if (position > end) {
				break;
			}
			try {
				Topic entry = (Topic) itemList.get(i);
				forumId = entry.forumId;
				indexx++;
				String rowTitle = entry.title;

				// An entry without a title is listed as "no title" plus its position, for example
				// "no title3".
				rowTitle = (rowTitle == null ? "no title" + position
						: rowTitle);
				if (!AppContext.licenseActivated && indexx > AppContext.trialLimit) {
				}
				rowTitle = indexx + "." + rowTitle;
				String postInfo = "[view:" + entry.views + " reply:" + entry.replies + "]";

				topicList.addItem(rowTitle, null, postInfo);
				position++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Restores the selection and scroll that run saved before the work, so a reload keeps the
		// user's place.
		topicList.setScrollOffset(savedScrollOffset);
		topicList.setSelected(savedSelection);

		topicList.addCommand(AppContext.backCommand);
		// The new-post command is offered only when replies are enabled.
		if (AppContext.replyEnabled) {
			topicList.addCommand(AppContext.newPostCommand);
		}
		topicList.setCommandListener(this);
		AppContext.display.show(topicList);
	}

	/**
	 * Each test stands on its own rather than as else-if, so a title that matches several labels
	 * runs every matching branch. Labels come from AppContext.commandLabels, and the "NUMn" titles
	 * are number-key shortcuts.
	 */
	@Override
	public void handleAction(MenuEntry cmd, EventQueue parentEvent) {
		// Each command is matched by its label or by its number key.

		if ((AppContext.commandLabels[AppContext.LABEL_REPLY]).equals(cmd.getTitle() )
				|| cmd.getTitle().equals("NUM10")) {
			// Posting needs a logged-in user; without one the form is not shown.
			if ( !AppContext.mainForm.requireLogin() ) {
				return;
			}
			pendingMode = TopicScreen.MODE_POST_FORM;

			AppContext.display.show( postForm );
		}
		if ((AppContext.commandLabels[AppContext.LABEL_UPDATE]).equals(cmd.getTitle() )
				|| cmd.getTitle().equals("NUM8")) {
			action = ACTION_RELOAD;
			worker = new Thread(this);
			worker.start();

		}
		if ((AppContext.commandLabels[AppContext.LABEL_SELECT]).equals(cmd.getTitle() )
				|| cmd.getTitle().equals("NUM12")) {
			action = ACTION_OPEN;
			worker = new Thread(this);
			worker.start();

		}
		if ((AppContext.commandLabels[AppContext.LABEL_NEXT]).equals(cmd.getTitle() )
				|| cmd.getTitle().equals("NUM13")) {
			action = ACTION_NEXT;
			worker = new Thread(this);
			worker.start();

		}
		if ((AppContext.commandLabels[AppContext.LABEL_PREV]).equals(cmd.getTitle() )
				|| cmd.getTitle().equals("NUM11")) {
			action = ACTION_PREV;
			worker = new Thread(this);
			worker.start();

		}
		// Opens the list's page-number input. The OK command then starts ACTION_INPUT_PAGE, and
		// its worker parses the typed text.
		if ((AppContext.commandLabels[AppContext.LABEL_TO_PAGE]).equals(cmd.getTitle() )
				|| cmd.getTitle().equals("NUM7")) {
			action = ACTION_INPUT_PAGE;

			topicList.leftInput.setTitle( AppContext.translate( "Input page" ));
			topicList.leftInput.setMessage( "" );
			topicList.leftInput.setCommandListener(this);

			AppContext.screenSwitcher.setCurrent(topicList.leftInput);
		}
		// Brings the list back before starting the worker, so run reads the selection from the
		// list on screen.
		if ((AppContext.commandLabels[AppContext.LABEL_OK]).equals(cmd.getTitle() )) {
			action = ACTION_INPUT_PAGE;

			AppContext.screenSwitcher.setCurrent( AppContext.display );
			AppContext.display.show(topicList);

			worker = new Thread(this);
			worker.start();

		}
		if ((AppContext.commandLabels[AppContext.LABEL_SEND]).equals(cmd.getTitle() )) {
			action = ACTION_POST;
			worker = new Thread(this);
			worker.start(); 
		}
		if ((AppContext.commandLabels[AppContext.LABEL_CANCEL]).equals(cmd.getTitle() )) {
			AppContext.screenSwitcher.setCurrent( AppContext.display );
			AppContext.display.show(topicList);
		}
		// In normal mode, back leaves for the forum list; from the post form it resets the mode
		// and returns to the topic list.
		if ((AppContext.commandLabels[AppContext.LABEL_BACK]).equals( cmd.getTitle() )) {
			ChoiceMenu.startSlideFromRight();
			if (pendingMode == TopicScreen.MODE_NORMAL) {
				ForumListForm viewer = new ForumListForm();
				viewer.showForum(AppContext.currentForumList, ForumListForm.listTitle);
			} else if (pendingMode == TopicScreen.MODE_POST_FORM) {
				pendingMode = MODE_NORMAL;
				showTopics(AppContext.currentTopics, topicTitle);
			} else {
				pendingMode = MODE_NORMAL;
			}
		}
	}

	/**
	 * The selection and its entry are read first because ACTION_OPEN and ACTION_POST need them.
	 * The loading screen is then shown with the list as its return screen. The work runs only if
	 * this thread is still worker and the loading screen is not stopping.
	 */
	@Override
	public void run() {

		Thread currentThread = Thread.currentThread();
		int tagIdx = topicList.getSelected();

		Topic entry = (Topic) AppContext.currentTopics.get( tagIdx );

		AppContext.loadingScreen.setReturnScreen( topicList );
		LoadingScreen.stopPending = true;

		LoadingScreen.stage = 2;
		AppContext.display.show( AppContext.loadingScreen );
		// Saved here so that showTopicsState can restore the user's place after a reload or a
		// post.
		savedSelection = topicList.getSelected();
		savedScrollOffset = topicList.getScrollOffset();

		AppContext.traceMarker = "ForumTopicForm 1";
		AppContext.statusText = AppContext.translate( "Waiting" );

		if (currentThread == worker
				&& !LoadingScreen.stopping) {
			try {

				if (action == ACTION_NEXT){
					ChoiceMenu.startSlideFromLeft();
					savedSelection = 0;
					savedScrollOffset = 0;
					gotoPage( currentPage + 1 );
				}
				if (action == ACTION_PREV ){
					ChoiceMenu.startSlideFromRight();
					savedSelection = 0;
					savedScrollOffset = 0;
					gotoPage( currentPage - 1 );
				}
				// A page number that does not parse, such as empty input, keeps the current page.
				if (action == ACTION_INPUT_PAGE ){
					savedSelection = 0;
					savedScrollOffset = 0;

					int page = currentPage;
					try {
						page = Integer.parseInt( topicList.leftInput.getText() );
					} catch (Exception ex) {
						page = currentPage;
					}
					gotoPage(page);
				}
				if (action == ACTION_RELOAD) {
					Vector list = AppContext.dataSource.loadTopics(AppContext.sectionSize, currentPage,
							forumId);
					if (null == list) { // System error
						throw new Exception();
					}
					AppContext.currentTopics = list;
					this.showTopicsPage(AppContext.currentTopics, topicTitle, currentPage);
				}

				if (action == ACTION_GOTO ) {
					gotoPage( currentPage - 1 );
				}

				if (action == ACTION_POST ) {
					ApiClient client = new ApiClient();

					UrlEncoder encoder = new UrlEncoder();

					String subject = this.subjectField.getSubtitle();
					String message = this.contentField.getSubtitle();
					// postTopic puts subject and message into the URL as given, so both are
					// encoded here as UTF-8.
					subject = encoder.encode(subject, "UTF-8");

					message = encoder.encode(message, "UTF-8");

					String postResult = client.postTopic(AppContext.userName,
							AppContext.password, subject, message, entry.forumId);
					// Any reply that contains the bbsPostSuccess code counts as success. Either
					// way the mode returns to normal and an alert is shown over the list.
					if ( postResult.indexOf(ApiClient.bbsPostSuccess ) >= 0 ) { // successfully posted

						pendingMode = MODE_NORMAL;
						TextPageView alertview = new TextPageView( "Email", "::00 "
								+AppContext.translate( "Post ok." ) ,null, StyleKind.STYLE_C );

						alertview.setPendingScreen( topicList );
						AppContext.display.show( alertview );

					} else { // failed to post

						pendingMode = MODE_NORMAL;
						TextPageView alertview = new TextPageView( "Email", "::01 "
								+AppContext.translate( "Post fail." ) ,null, StyleKind.STYLE_C );

						alertview.setPendingScreen( topicList );
						AppContext.display.show( alertview );

					}

					// The list is reloaded after either outcome, so a new topic shows up.
					Vector itemList = AppContext.dataSource.loadTopics( AppContext.sectionSize,
							currentPage, forumId);
					if (null == itemList) { // System error

						throw new Exception();
					}
					AppContext.currentTopics = itemList;
					this.showTopicsPage(AppContext.currentTopics, topicTitle, currentPage);
				}
				if (action == ACTION_OPEN  ) {
					if ((currentPage - 1) * AppContext.sectionSize + tagIdx >= AppContext.trialLimit
							&& !AppContext.licenseActivated) {
					}
					threadView = new ArticleView();

					// Loads the first page of replies for the selected topic.
					Vector itemList = AppContext.dataSource.fetchReplies( AppContext.sectionSize,
							1, entry.forumId, entry.topicId);
					AppContext.traceMarker = "ForumTopicForm 2";
					// If the user cancelled, or a newer command replaced this thread during the
					// fetch, the stop flags are cleared and nothing is shown.
					if (currentThread != worker
							|| LoadingScreen.stopping) {
						LoadingScreen.stopping = false;
						LoadingScreen.stopPending = false;
						return;
					}
					// A null list, or a loading screen that is no longer on display, goes to the
					// catch. The alert there appears only while the loading screen is current, so
					// a screen the user has already left is not replaced.
					if (null == itemList || AppContext.loadingScreen != AppContext.display.getCurrent() ) {
						throw new Exception();
					}

					AppContext.currentThreads = itemList;

					threadView.showReplyArticle(itemList, entry.title,
							threadView.STATE_REPLY, 1,
							entry.forumId, entry.topicId);
				}
			} catch (Exception e) {
				// The error alert appears only over the loading screen, and its pending screen is
				// the topic list.
				if (AppContext.display.getCurrent() == AppContext.loadingScreen ) {
					TextPageView alertview = new TextPageView( "Exception", "::01 "
							+AppContext.translate( "Network error, please try again" ) ,null, StyleKind.STYLE_C );

					alertview.setPendingScreen( topicList );
					AppContext.display.show( alertview );
				}
			}
			// Clears the pending stop once the work is over, whether it succeeded or failed.
			LoadingScreen.stopPending = false;
		} else {
			// A thread that is no longer worker, or that finds the loading screen stopping, only
			// clears the stop flags.
			LoadingScreen.stopping = false;
			LoadingScreen.stopPending = false;
		}

	}

	/**
	 * Throws the given throwable unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked exception leave gotoPage without a throws clause;
		// at runtime it is thrown unchanged.
		throw (T) thrown;
	}

}
