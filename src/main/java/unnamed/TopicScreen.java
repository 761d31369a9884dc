package unnamed;

import java.io.IOException;

public class TopicScreen extends ListPanel implements MenuActionListener,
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

	private int pageSize = Globals.pageSize;
	CommandMenu postCommand = new CommandMenu(Globals.localize("New Post"));

	InputField2 subjectField = new InputField2(
			"Subject", "", 50, 0);
	InputField2 contentField = new InputField2(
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
			Globals.screen.getCurrent();
			int totalPages = Globals.forumSource.getTotalCount() / pageSize;
			if (Globals.forumSource.getTotalCount() > (pageSize * totalPages)) {
				totalPages++;
			}
			if (targetPage > totalPages) {
				targetPage = totalPages;
				 Alert.pending = Alert.limitReached;
			} else if (targetPage <= 0) {
				targetPage = 1;
				 Alert.pending = Alert.limitReached;
			} 

			ItemList list = Globals.forumSource.fetchTopics(Globals.fetchSize, targetPage, lastAuthor);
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

		topicList = new ChoiceMenu(topicName, Globals.listStyle, Globals.forumSource.getTotalCount(),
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
				+ (TopicScreen.tabIndex - 1) * Globals.fetchSize;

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
				if (!Globals.licensed && indexx > Globals.freeLimit) {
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
		topicList.setSelectedIndex(savedScrollTop);

		topicList.addCommand(Globals.backCommand);
		if (Globals.postingEnabled) {
			topicList.addCommand(Globals.newPostCommand);
		}
		topicList.setListener(this);
		Globals.screen.setNext(topicList);
	}

	@Override
	public void onCommand(Command cmd, EventQueue parentEvent) {
		// Each command is matched by its label or by its number key.

		if ((Globals.commandLabels[Globals.cmdNewPost]).equals(cmd.getLabel() )
				|| cmd.getLabel().equals("NUM10")) {
			if ( !Globals.session.checkLogin() ) {
				return;
			}
			pendingMode = TopicScreen.MODE_WAIT;

			Globals.screen.setNext( (Screen) postCommand );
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
		if ((Globals.commandLabels[Globals.cmdNext]).equals(cmd.getLabel() )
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
			topicList.leftInput.setText( "" );
			topicList.leftInput.setListener(this);

			Globals.swapScreen.setSwap(topicList.leftInput);
		}
		if ((Globals.commandLabels[Globals.cmdConfirm]).equals(cmd.getLabel() )) {
			action = ACTION_INPUT_PAGE;

			Globals.swapScreen.setSwap( Globals.screen );
			Globals.screen.setNext(topicList);

			worker = new Thread(this);
			worker.start();

		}
		if ((Globals.commandLabels[Globals.cmdSend]).equals(cmd.getLabel() )) {
			action = ACTION_POST;
			worker = new Thread(this);
			worker.start(); 
		}
		if ((Globals.commandLabels[Globals.cmdCancel]).equals(cmd.getLabel() )) {
			Globals.swapScreen.setSwap( Globals.screen );
			Globals.screen.setNext(topicList);
		}
		if ((Globals.commandLabels[Globals.cmdBack]).equals( cmd.getLabel() )) {
			ChoiceMenu.popHistory();
			if (pendingMode == TopicScreen.MODE_NORMAL) {
				ForumListForm viewer = new ForumListForm();
				viewer.showForum(Globals.currentForums, ForumListForm.searchText);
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
		int tagIdx = topicList.getSelectedIndex();

		Topic entry = (Topic) Globals.currentTopics.get( tagIdx );

		Globals.loadingScreen.setOwner( topicList );
		LoadingScreen.stopPending = true;

		LoadingScreen.stage = 2;
		Globals.screen.setNext( (Screen) Globals.loadingScreen );
		savedScrollTop = topicList.getSelectedIndex();
		savedScrollIndex = topicList.getScrollOffset();

		Globals.progressTag = "ForumTopicForm 1";
		Globals.statusText = Globals.localize( "Waiting" );

		if (currentThread == Thread.currentThread()
				&& !LoadingScreen.stopping) {
			try {

				if (action == ACTION_NEXT){
					ChoiceMenu.pushHistory();
					savedScrollTop = 0;
					savedScrollIndex = 0;
					gotoPage( currentPage + 1 );
				}
				if (action == ACTION_PREV ){
					ChoiceMenu.popHistory();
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
					ItemList list = Globals.forumSource.fetchTopics(Globals.fetchSize, currentPage,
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

					String subject = this.subjectField.getValue();
					String message = this.contentField.getValue();
					subject = encoder.encode(subject, "UTF-8");

					message = encoder.encode(message, "UTF-8");

					String toLaunch = client.postTopic(Globals.username,
							Globals.password, subject, message, entry.forumId);
					if ( toLaunch.indexOf(ApiClient.bbsPostSuccess ) >= 0 ) { // successfully posted

						pendingMode = MODE_NORMAL;
						TextPageView alertview = new TextPageView( "Email", "::00 "
								+Globals.localize( "Post ok." ) ,null, StyleKind.STYLE_C );

						alertview.setBackTarget( topicList );
						Globals.screen.setNext( (Screen) alertview );

					} else { // failed to post

						pendingMode = MODE_NORMAL;
						TextPageView alertview = new TextPageView( "Email", "::01 "
								+Globals.localize( "Post fail." ) ,null, StyleKind.STYLE_C );

						alertview.setBackTarget( topicList );
						Globals.screen.setNext( (Screen) alertview );

					}

					ItemList itemList = Globals.forumSource.fetchTopics( Globals.fetchSize,
							currentPage, lastAuthor);
					if (null == itemList) { // System error

						throw new Exception();
					}
					Globals.currentTopics = itemList;
					this.showTopicsPage(Globals.currentTopics, topicTitle, currentPage);
				}
				if (action == ACTION_REFRESH  ) {
					if ((currentPage - 1) * Globals.fetchSize + tagIdx >= Globals.freeLimit
							&& !Globals.licensed) {
					}
					archiveView = new ArticleView();

					ItemList itemList = Globals.forumSource.fetchReplies( Globals.fetchSize,
							1, entry.forumId, entry.topicId);
					Globals.progressTag = "ForumTopicForm 2";
					if (currentThread != Thread.currentThread()
							|| LoadingScreen.stopping) {
						LoadingScreen.stopping = false;
						LoadingScreen.stopPending = false;
						return;
					}
					if (null == itemList || Globals.loadingScreen != Globals.screen.getCurrent() ) {
						throw new Exception();
					}

					Globals.currentReplies = itemList;

					archiveView.showReplyArticle(itemList, entry.title,
							archiveView.STATE_REPLY, 1,
							entry.forumId, entry.topicId);
				}
			} catch (Exception e) {
				if (Globals.screen.getCurrent() == Globals.loadingScreen ) {
					TextPageView alertview = new TextPageView( "Exception", "::01 "
							+Globals.localize( "Network error, please try again" ) ,null, StyleKind.STYLE_C );

					alertview.setBackTarget( topicList );
					Globals.screen.setNext( (Screen) alertview );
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
