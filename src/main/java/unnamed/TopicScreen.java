package unnamed;

import java.io.IOException;

public class TopicScreen extends ListPanel implements CommandListener,
		Runnable { 

	public static int MODE_NORMAL = 0;
	public static int MODE_WAIT  = 1; 

	public static int ACTION_REFRESH = 0;
	public static int ACTION_NEXT  = 1; 
	public static int ACTION_PREV   = 2; 
	public static int ACTION_GOTO  = 3; 
	public static int ACTION_INPUT_PAGE  = 4;
	public static int ACTION_POST  = 5;
	public static int ACTION_REPLY  = 6;

	static String topicTitle = "";
	static int pendingMode = MODE_NORMAL;

	private static int currentPage = 1;
	private static int tabIndex = 1;
	private static int savedScrollTop = 0;
	private static int savedScrollIndex = 0;
	private static String lastAuthor = "";

	private Thread worker;
	ChoiceMenu topicList;
	ArticleView archiveView;

	int action = ACTION_REFRESH;

	private int pageSize = Globals.listPageSize;
	Command postCommand = new Command(Globals.localize("New Post"));

	TwoLineItem subjectField = new TwoLineItem(
			"Subject", "", 50, 0);
	TwoLineItem contentField = new TwoLineItem(
			"Content", "", 2000, 0);

	public static void resetState() {
		currentPage = 1;
		tabIndex = 1;
		savedScrollTop = 0;
		savedScrollIndex = 0;
		pendingMode = MODE_NORMAL;
	}

	public TopicScreen() {
		super("Displayable Title");
		try {
			buildForm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildForm() throws IOException {
		BitmapImage postIcon = BitmapImage.load("/mosbase/res/i02.png");
		BitmapImage contentIcon = BitmapImage.load("/mosbase/res/i04.png");

		postCommand.addInputItem(subjectField, postIcon);
		postCommand.addInputItem(contentField, contentIcon);
		 
		postCommand.addCommand(Globals.sendCommand);
		postCommand.addCommand(Globals.backCommand);

		postCommand.setListener(this);
	}

	public void gotoPage(int targetPage) {
		try {
			Globals.display.getCurrent();
			int totalPages = Globals.dataSource.getTotalCount() / pageSize;
			if (Globals.dataSource.getTotalCount() > (pageSize * totalPages)) {
				totalPages++;
			}
			if (targetPage > totalPages) {
				targetPage = totalPages;
				 TransitionHandler.phase = TransitionHandler.modeDone;
			} else if (targetPage <= 0) {
				targetPage = 1;
				 TransitionHandler.phase = TransitionHandler.modeDone;
			} 

			ItemList list = Globals.dataSource.loadTopics(Globals.sectionSize, targetPage, lastAuthor);
			Globals.log(" get archive ");
			if (null == list) { // System error
				throw new Exception();
			}

			currentPage = targetPage;
			Globals.currentTopics = list;
			this.showTopicsPage(Globals.currentTopics, topicTitle, currentPage);
 
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	public void showTopics(ItemList itemList, String topicName) {
		showTopicsPage(itemList, topicName, currentPage);
	}

	public void showTopicsPage(ItemList itemList, String topicName, int pageNumber) {
		showTopicsState(itemList, topicName, pendingMode, pageNumber, tabIndex);

	}

	public void showTopicsState(ItemList itemList, String topicName, int incomingPendingMode, int incomingPage, int incomingTabIdx) {
		TopicScreen.pendingMode = incomingPendingMode;

		topicList = new ChoiceMenu(topicName, Globals.displayMode, Globals.dataSource.getTotalCount(),
				incomingPage, pageSize);
		new Topic();
		TopicScreen.topicTitle = topicName;
		int size = itemList.size();
		TopicScreen.tabIndex = incomingTabIdx;

		TopicScreen.currentPage = incomingPage;

		if (TopicScreen.currentPage < 1) {
			TopicScreen.currentPage = 1;
		}

		int ioffset = (TopicScreen.currentPage - 1) * pageSize;
		int pageIdx = TopicScreen.currentPage * pageSize;
		int nextpageIdx = 1;
		int indexx = (TopicScreen.currentPage - 1) * pageSize
				+ (TopicScreen.tabIndex - 1) * Globals.sectionSize;

		for (int i = 0; i < size; ++i) {

			if (nextpageIdx > pageIdx) {
				break;
			}
			try {
				Topic entry = (Topic) itemList.get(i);
				lastAuthor = entry.forumId;
				indexx++;
				String topicTitle = entry.title;

				topicTitle = (topicTitle == null ? "no title" + nextpageIdx
						: topicTitle);
				if (!Globals.licenseActivated && indexx > Globals.trialLimit) {
				}
				topicTitle = indexx + "." + topicTitle;
				String postInfo = "[view:" + entry.views + " reply:" + entry.replies + "]";

				topicList.addItem(topicTitle, null, postInfo);
				nextpageIdx++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		topicList.setScrollOffset(savedScrollIndex);
		topicList.setSelected(savedScrollTop);

		topicList.addCommand(Globals.backCommand);
		if (Globals.replyEnabled) {
			topicList.addCommand(Globals.newPostCommand);
		}
		topicList.setCommandListener(this);
		Globals.display.setNext(topicList);
	}

	@Override
	public void handleAction(MenuEntry cmd, EventQueue parentEvent) {
		// Each command is matched by its label or by its number key.

		if ((Globals.commandLabels[Globals.cmdNewPost]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM10")) {
			if ( !Globals.mainForm.requireLogin() ) {
				return;
			}
			pendingMode = TopicScreen.MODE_WAIT;

			Globals.display.setNext( (Screen) postCommand );
		}
		if ((Globals.commandLabels[Globals.cmdReload]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM8")) {
			action = ACTION_REPLY;
			worker = new Thread(this);
			worker.start();

		}
		if ((Globals.commandLabels[Globals.cmdOpen]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM12")) {
			action = ACTION_REFRESH;
			worker = new Thread(this);
			worker.start();

		}
		if ((Globals.commandLabels[Globals.LABEL_NEXT_PAGE]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM13")) {
			action = ACTION_NEXT;
			worker = new Thread(this);
			worker.start();

		}
		if ((Globals.commandLabels[Globals.cmdPrevious]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM11")) {
			action = ACTION_PREV;
			worker = new Thread(this);
			worker.start();

		}
		if ((Globals.commandLabels[Globals.cmdGotoPage]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM7")) {
			action = ACTION_INPUT_PAGE;

			topicList.leftInput.setTitle( Globals.localize( "Input page" ));
			topicList.leftInput.setMessage( "" );
			topicList.leftInput.setCommandListener(this);

			Globals.screenSwitcher.setCurrent(topicList.leftInput);
		}
		if ((Globals.commandLabels[Globals.cmdConfirm]).equals(cmd.getLabel() )) {
			action = ACTION_INPUT_PAGE;

			Globals.screenSwitcher.setCurrent( Globals.display );
			Globals.display.setNext(topicList);

			worker = new Thread(this);
			worker.start();

		}
		if ((Globals.commandLabels[Globals.cmdSend]).equals(cmd.getLabel() )) {
			action = ACTION_POST;
			worker = new Thread(this);
			worker.start(); 
		}
		if ((Globals.commandLabels[Globals.cmdCancel]).equals(cmd.getLabel() )) {
			Globals.screenSwitcher.setCurrent( Globals.display );
			Globals.display.setNext(topicList);
		}
		if ((Globals.commandLabels[Globals.CHOICE_BACK]).equals( cmd.getLabel() )) {
			ChoiceMenu.clearPointerFocus();
			if (pendingMode == TopicScreen.MODE_NORMAL) {
				ForumListForm viewer = new ForumListForm();
				viewer.showForum(Globals.currentForumList, ForumListForm.searchText);
			} else if (pendingMode == TopicScreen.MODE_WAIT) {
				pendingMode = MODE_NORMAL;
				showTopics(Globals.currentTopics, topicTitle);
			} else {
				pendingMode = MODE_NORMAL;
			}
		}
	}

	@Override
	public void run() {

		Thread currentThread = Thread.currentThread();
		int tagIdx = topicList.getSelected();

		Topic entry = (Topic) Globals.currentTopics.get( tagIdx );

		Globals.loadingScreen.setReturnScreen( topicList );
		LoadingScreen.stopPending = true;

		LoadingScreen.stage = 2;
		Globals.display.setNext( (Screen) Globals.loadingScreen );
		savedScrollTop = topicList.getSelected();
		savedScrollIndex = topicList.getScrollOffset();

		Globals.traceMarker = "ForumTopicForm 1";
		Globals.statusText = Globals.localize( "Waiting" );

		if (currentThread == worker
				&& !LoadingScreen.stopping) {
			try {

				if (action == ACTION_NEXT){
					ChoiceMenu.resetPointerFocus();
					savedScrollTop = 0;
					savedScrollIndex = 0;
					gotoPage( currentPage + 1 );
				}
				if (action == ACTION_PREV ){
					ChoiceMenu.clearPointerFocus();
					savedScrollTop = 0;
					savedScrollIndex = 0;
					gotoPage( currentPage - 1 );
				}
				if (action == ACTION_INPUT_PAGE ){
					savedScrollTop = 0;
					savedScrollIndex = 0;

					int page = currentPage;
					try {
						page = Integer.parseInt( topicList.leftInput.getText() );
					} catch (Exception ex) {
						page = currentPage;
					}
					gotoPage(page);
				}
				if (action == ACTION_REPLY) {
					ItemList list = Globals.dataSource.loadTopics(Globals.sectionSize, currentPage,
							lastAuthor);
					if (null == list) { // System error
						throw new Exception();
					}
					Globals.currentTopics = list;
					this.showTopicsPage(Globals.currentTopics, topicTitle, currentPage);
				}

				if (action == ACTION_GOTO ) {
					gotoPage( currentPage - 1 );
				}

				if (action == ACTION_POST ) {
					ApiClient client = new ApiClient();

					UrlEncoder encoder = new UrlEncoder();

					String subject = this.subjectField.getSubtitle();
					String message = this.contentField.getSubtitle();
					subject = encoder.encode(subject, "UTF-8");

					message = encoder.encode(message, "UTF-8");

					String toLaunch = client.postTopic(Globals.userName,
							Globals.password, subject, message, entry.forumId);
					if ( toLaunch.indexOf(ApiClient.bbsPostSuccess ) >= 0 ) { // successfully posted

						pendingMode = MODE_NORMAL;
						TextPageView alertview = new TextPageView( "Email", "::00 "
								+Globals.localize( "Post ok." ) ,null, StyleKind.STYLE_C );

						alertview.setPendingScreen( topicList );
						Globals.display.setNext( (Screen) alertview );

					} else { // failed to post

						pendingMode = MODE_NORMAL;
						TextPageView alertview = new TextPageView( "Email", "::01 "
								+Globals.localize( "Post fail." ) ,null, StyleKind.STYLE_C );

						alertview.setPendingScreen( topicList );
						Globals.display.setNext( (Screen) alertview );

					}

					ItemList itemList = Globals.dataSource.loadTopics( Globals.sectionSize,
							currentPage, lastAuthor);
					if (null == itemList) { // System error

						throw new Exception();
					}
					Globals.currentTopics = itemList;
					this.showTopicsPage(Globals.currentTopics, topicTitle, currentPage);
				}
				if (action == ACTION_REFRESH  ) {
					if ((currentPage - 1) * Globals.sectionSize + tagIdx >= Globals.trialLimit
							&& !Globals.licenseActivated) {
					}
					archiveView = new ArticleView();

					ItemList itemList = Globals.dataSource.fetchReplies( Globals.sectionSize,
							1, entry.forumId, entry.topicId);
					Globals.traceMarker = "ForumTopicForm 2";
					if (currentThread != worker
							|| LoadingScreen.stopping) {
						LoadingScreen.stopping = false;
						LoadingScreen.stopPending = false;
						return;
					}
					if (null == itemList || Globals.loadingScreen != Globals.display.getCurrent() ) {
						throw new Exception();
					}

					Globals.currentThreads = itemList;

					archiveView.showReplyArticle(itemList, entry.title,
							archiveView.STATE_REPLY, 1,
							entry.forumId, entry.topicId);
				}
			} catch (Exception e) {
				if (Globals.display.getCurrent() == Globals.loadingScreen ) {
					TextPageView alertview = new TextPageView( "Exception", "::01 "
							+Globals.localize( "Network error, please try again" ) ,null, StyleKind.STYLE_C );

					alertview.setPendingScreen( topicList );
					Globals.display.setNext( (Screen) alertview );
				}
			}
			LoadingScreen.stopPending = false;
		} else {
			LoadingScreen.stopping = false;
			LoadingScreen.stopPending = false;
		}

	}

	/**
	 * Throws the given throwable unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
