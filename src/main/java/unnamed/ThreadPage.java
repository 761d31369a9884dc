/*
 * Shows one page of a forum thread's replies as a list, reacts to the user's commands on it, and
 * runs network work on a background thread. handleAction maps each command title, or a numeric key
 * name such as "NUM8", to a pending action and starts a new Thread that runs run(). run() shows
 * the loading screen, saves the list focus and dispatches on pendingAction: it loads or refreshes
 * a page, posts a reply or opens the selected reply as an article. loadPage fetches replies for a
 * clamped page index and passes them to showThreadPage, which rebuilds and shows the list. Static
 * fields keep the page, section, board and thread ids and focus between instances, and
 * AppContext.currentThreads holds the list that run() reads its selection from.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class ThreadPage extends ListPanel implements CommandListener, Runnable {

    /**
     * Reply states. replyState decides whether Back goes to the topic list or goes from the reply
     * form back to this list.
     */
    public static int STATE_NORMAL = 0;
    public static int STATE_REPLYING = 1;
    /**
     * Action codes stored in pendingAction. handleAction sets one just before it starts the worker
     * thread, and run() checks it to pick the work.
     */
    public static int ACTION_OPEN = 0;
    public static int ACTION_NEXT_PAGE = 1;
    public static int ACTION_PREV_PAGE = 2;
    public static int ACTION_RELOAD_PAGE = 3;
    public static int ACTION_JUMP_PAGE = 4;
    public static int ACTION_SEND_REPLY = 5;
    public static int ACTION_REFRESH = 6;

    /**
     * Kept so refreshes, page changes and the Back path can show the list again with the same
     * title.
     */
    static String threadTitle = "";
    static int replyState = STATE_NORMAL;

    /**
     * Paging, thread and focus state are static, so they carry over to every new ThreadPage
     * instance.
     */
    private static int currentPage = 1;
    private static String boardId = "";
    private static String threadId = "";
    private static int currentSection = 1;
    private static int focusedItem = 0;
    private static int focusedOffset = 0;

    /**
     * Replaced on every showThreadPage call. run() reads the selection and scroll offset from it.
     */
    ListMenu threadDisplay;
    ArticleForm2 articleForm;

    private Thread worker;
    /**
     * Written on the UI thread before the worker starts, then read only by run().
     */
    int pendingAction = ACTION_OPEN;

    /**
     * Read once, when the instance is created.
     */
    private int pageSize = AppContext.listPageSize;

    /**
     * Reply form holding the subject and content inputs, with Send and Back commands.
     */
    Command replyForm =
            new Command(AppContext.translate("Reply post"));
    TwoLineItem subjectField = new TwoLineItem("Subject", "",
            50, 0);
    TwoLineItem contentField = new TwoLineItem("Content", "",
            2000, 0);

    /**
     * If buildUi fails, the error is only printed and the page is still usable for browsing.
     */
    public ThreadPage() {
        super("Displayable Title");
        try {
            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the two input icons from resources, attaches the inputs and commands, and routes the
     * form's commands to handleAction.
     */
    private void buildUi() throws IOException {
        BitmapImage subjectIcon = BitmapImage.load("/mosbase/res/i02.png");
        BitmapImage contentIcon = BitmapImage.load("/mosbase/res/i04.png");
        replyForm.addInputItem(subjectField, subjectIcon);
        replyForm.addInputItem(contentField, contentIcon);
        replyForm.addCommand(AppContext.sendCommand);
        replyForm.addCommand(AppContext.backCommand);
        replyForm.setListener(this);
    }

    public void loadPage(int pageIndex) {
        try {
            AppContext.display.getCurrent();
            // Page count rounds up. For example, a total of 45 with pageSize 20 gives 45/20 = 2,
            // and since 45 > 40 the count becomes 3. With a total of 0 the count is 0, and any
            // positive index becomes 0.
            int totalPage = AppContext.dataSource.getTotalCount()
                    / pageSize;
            if (AppContext.dataSource.getTotalCount() >
                    totalPage * pageSize) {
                totalPage++;
            }
            // Out-of-range requests are clamped, so asking for page 5 of 3 loads page 3 and page 0
            // loads page 1. Both cases set TransitionHandler.phase to modeDone.
            if (pageIndex > totalPage) {
                TransitionHandler.phase = TransitionHandler.modeDone;
                pageIndex = totalPage;
            } else if (pageIndex <= 0) {
                TransitionHandler.phase = TransitionHandler.modeDone;
                pageIndex = 1;
            }
            // Uses the static boardId and threadId left by the last showThreadPage call.
            Vector results =
                    AppContext.dataSource.fetchReplies(AppContext.sectionSize, pageIndex, boardId, threadId);
            AppContext.log(" get archive ");

            // A null result counts as a failure. The thrown exception reaches run()'s catch, which
            // shows the network error box.
            if (results == null) {
                throw new Exception();
            } else {
                // currentPage and the shared list change only after a successful fetch.
                currentPage = pageIndex;
                AppContext.currentThreads = results;
                showThreadAt(AppContext.currentThreads, threadTitle, currentPage);
            }
        } catch (Throwable thrown) {
            // Every Throwable is rethrown unchecked, so the method needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shows the list using the stored page.
     */
    public void showThread(Vector fullList,
            String title) {
        showThreadAt(fullList, title, currentPage);
    }

    /**
     * Keeps the stored reply state and section.
     */
    public void showThreadAt(Vector fullList,
            String title, int page) {
        showThreadPage(fullList, title, replyState, page, currentSection);
    }

    /**
     * Rebuilds the ListMenu from src, using the data source's total count for paging, then
     * restores the saved focus and shows it.
     */
    public void showThreadPage(Vector src,
            String title, int state,
            int pageNumber, int newSection) {
        replyState = state;
        threadDisplay = new ListMenu(title,
                AppContext.displayMode, AppContext.dataSource.getTotalCount(),
                pageNumber, pageSize);
        ReplyInfo reply = new ReplyInfo();
        threadTitle = title;
        int srcSize = src.size();
        currentSection = newSection;
        currentPage = pageNumber;
        int counter = 1;
        // A page number below 1 is treated as page 1 for the offsets below.
        if (currentPage < 1) {
            currentPage = 1;
        }
        int startPos = (currentPage - 1) * pageSize;
        int endPos = currentPage * pageSize;
        int messageNumber = (currentPage - 1) * pageSize +
                (currentSection - 1) * AppContext.sectionSize;
        // counter starts at 1, so at most currentPage * pageSize rows are added. For example, page
        // 2 with pageSize 20 allows up to 40 rows from src.
        for (int i = 0; i < srcSize && counter <= endPos; i++) {
            try {
                reply = (ReplyInfo) src.get(i);
                // boardId and threadId end up holding the last item's board and thread ids, and
                // later fetches and refreshes use them.
                boardId = reply.boardId;
                threadId = reply.threadId;
                messageNumber++;
                String rowTitle = null;
                // The row prefix depends on whether newMark is non-empty. A reply without a
                // subject gets "no title" plus its 1-based row number.
                if (reply.subject == null) {
                    if (reply.newMark.length() > 0) {
                        rowTitle = "::11 no title" + counter;
                    } else {
                        rowTitle = "::13no title" + counter;
                    }
                } else {
                    if (reply.newMark.length() > 0) {
                        rowTitle = "::11 [" +
                                reply.author + "]  " + reply.subject;
                    } else {
                        rowTitle = "::13 [" +
                                reply.author + "]  " + reply.subject;
                    }
                }
                // swap image markers for the icon code
                rowTitle = AppContext.replace(rowTitle, "[image]", "::17   ");
                // The right-hand text shows the reply count in brackets.
                threadDisplay.addItem(rowTitle, null, "[" + reply.replyCount + "]");
                counter++;
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        // Restores the focus saved in run(). Next, previous and jump reset it to 0 first, so those
        // pages open at the top.
        threadDisplay.setScrollOffset(focusedOffset);
        threadDisplay.setSelectedIndex(focusedItem);
        threadDisplay.addCommand(AppContext.backCommand);
        // The reply command appears only when replies are enabled.
        if (AppContext.replyEnabled) {
            threadDisplay.addCommand(AppContext.replyCommand);
        }
        threadDisplay.addCommand(AppContext.openCommand);
        threadDisplay.addCommand(AppContext.menuCommand);
        threadDisplay.setListener(this);
        AppContext.display.show(threadDisplay);
    }

    @Override
    public void handleAction(MenuEntry command, EventQueue e) {


        // The checks are separate ifs, not else-ifs, so every block whose label matches runs. The
        // labels are looked up in AppContext.commandLabels, so they follow the current language.
        if (AppContext.commandLabels[AppContext.LABEL_REPLY].equals(command.getTitle()) ||
                command.getTitle().equals("NUM10")) {
            // Without a login, the reply form is not opened and replyState stays unchanged.
            if (!AppContext.mainForm.requireLogin()) {
                return;
            }
            replyState = STATE_REPLYING;
            AppContext.display.show(replyForm);
        }

        if (AppContext.commandLabels[AppContext.LABEL_UPDATE].equals(command.getTitle()) ||
                command.getTitle().equals("NUM8")) {
            // Each background action starts a fresh worker, and that worker reads pendingAction
            // when it runs.
            pendingAction = ACTION_REFRESH;
            worker = new Thread(this);
            worker.start();
        }

        if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(command.getTitle()) ||
                command.getTitle().equals("NUM12")) {
            pendingAction = ACTION_OPEN;
            worker = new Thread(this);
            worker.start();
        }

        if (AppContext.commandLabels[AppContext.LABEL_NEXT].equals(command.getTitle()) ||
                command.getTitle().equals("NUM13")) {
            pendingAction = ACTION_NEXT_PAGE;
            worker = new Thread(this);
            worker.start();
        }
        if (AppContext.commandLabels[AppContext.LABEL_PREV].equals(command.getTitle()) ||
                command.getTitle().equals("NUM11")) {
            pendingAction = ACTION_PREV_PAGE;
            worker = new Thread(this);
            worker.start();
        }
        if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(command.getTitle())) {

            // In the normal state Back goes to a new TopicScreen built from the stored topics. In
            // the replying state it resets the state and shows this list again.
            if (replyState == STATE_NORMAL) {
                Command.startSlideFromRight();
                TopicScreen topic = new TopicScreen();
                topic.showTopics(AppContext.currentTopics,
                        TopicScreen.topicTitle);
            } else if (replyState == STATE_REPLYING) {
                replyState = STATE_NORMAL;
                Command.startSlideFromRight();
                showThread(AppContext.currentThreads, threadTitle);
            }

        }
        if (AppContext.commandLabels[AppContext.LABEL_TO_PAGE].equals(command.getTitle()) ||
                command.getTitle().equals("NUM7")) {
            // Opens the list's text box for a page number. The load itself starts only when OK is
            // chosen.
            pendingAction = ACTION_JUMP_PAGE;
            threadDisplay.titleBox.setTitle(AppContext.translate("Input page"));
            threadDisplay.titleBox.setMessage("");
            threadDisplay.titleBox.setCommandListener(this);
            AppContext.screenSwitcher.setCurrent(threadDisplay.titleBox);
        }

        // OK switches back to the main display before the worker parses the entered page.
        if (AppContext.commandLabels[AppContext.LABEL_OK].equals(command.getTitle())) {
            pendingAction = ACTION_JUMP_PAGE;
            AppContext.screenSwitcher.setCurrent(AppContext.display);
            AppContext.display.show(threadDisplay);
        
            worker = new Thread(this);
            worker.start();
        }

        // Send comes from the reply form and posts through the worker.
        if (AppContext.commandLabels[AppContext.LABEL_SEND].equals(command.getTitle())) {
            pendingAction = ACTION_SEND_REPLY;
            worker = new Thread(this);
            worker.start();
        }
        // Cancel leaves the page input box without loading anything.
        if (AppContext.commandLabels[AppContext.LABEL_CANCEL].equals(command.getTitle())) {
            AppContext.screenSwitcher.setCurrent(AppContext.display);
            AppContext.display.show(threadDisplay);
        }

    }

    @Override
    public void run() {
        // Both later checks compare this value with Thread.currentThread() inside the same method,
        // so they are always equal. The gates depend only on LoadingScreen.stopping.
        Thread currentThread = Thread.currentThread();
        int selected = threadDisplay.getSelectedIndex();
        // The selected reply is read before any action runs. Only the open and send-reply actions
        // use it.
        ReplyInfo reply = (ReplyInfo) AppContext.currentThreads.get(selected);
        AppContext.loadingScreen.setReturnScreen(threadDisplay);
        // stopPending marks work in progress, and it is cleared on each path out of this method.
        LoadingScreen.stopPending = true;
        LoadingScreen.stage = 2;
        AppContext.display.show(AppContext.loadingScreen);
        // Saves focus so the list comes back at the same row and scroll position after this
        // action.
        focusedItem = threadDisplay.getSelectedIndex();
        focusedOffset = threadDisplay.getScrollOffset();
        AppContext.traceMarker = "ForumThreadForm 1";
        AppContext.statusText = AppContext.translate("Waiting");
        if (currentThread == Thread.currentThread() &&
                !LoadingScreen.stopping) {
            try {

                if (pendingAction == ACTION_NEXT_PAGE) {
                    Command.startSlideFromLeft();
                    focusedItem = 0;
                    focusedOffset = 0;
                    loadPage(currentPage + 1);
                }
                if (pendingAction == ACTION_PREV_PAGE) {
                    Command.startSlideFromRight();
                    focusedItem = 0;
                    focusedOffset = 0;
                    loadPage(currentPage - 1);
                }
                if (pendingAction == ACTION_JUMP_PAGE) {
                    focusedItem = 0;
                    focusedOffset = 0;
                    // If the input is not a number, the page stays current. Any number is then
                    // clamped by loadPage, so "99" with 3 pages loads page 3.
                    int pageIndex = currentPage;
                    try {
                        pageIndex = Integer.parseInt(
                                threadDisplay.titleBox.getText());
                    } catch (Exception e) {
                        pageIndex = currentPage;
                    }
                    loadPage(pageIndex);
                }
                if (pendingAction == ACTION_REFRESH) {
                    // Refresh fetches the stored page again without clamping and keeps the saved
                    // focus.
                    Vector results =
                            AppContext.dataSource.fetchReplies(AppContext.sectionSize, currentPage, boardId, threadId);
                    AppContext.log(" get archive ");
                    if (results == null) {
                        throw new Exception();
                    } else {
                        AppContext.currentThreads = results;
                        showThreadAt(AppContext.currentThreads, threadTitle, currentPage);
                    }
                }
                if (pendingAction == ACTION_RELOAD_PAGE) {
                    loadPage(currentPage - 1);
                }
                if (pendingAction == ACTION_SEND_REPLY) {
                    ApiClient client = new ApiClient();
                    String subject = subjectField.getSubtitle();
                    String content = contentField.getSubtitle();
                    // Subject and content are URL-encoded as UTF-8 before posting.
                    subject = UrlEncoder.encode(subject, "UTF-8");
                    content = UrlEncoder.encode(content, "UTF-8");
                    // The reply goes to the selected reply's board and thread, not to the static
                    // ids.
                    String result = client.postReply(AppContext.userName, AppContext.password,
                            subject, content, reply.boardId, reply.threadId);
                    // Success means the response contains ApiClient.bbsReplySuccess. In either
                    // case the state goes back to normal and the message box returns to the list.
                    if ((result.indexOf(ApiClient.bbsReplySuccess)) >= 0) {
                        replyState = STATE_NORMAL;
                        TextPageView msgbox = new TextPageView("Email",
                                "::00 " + AppContext.translate("Reply ok."), null, StyleKind.STYLE_C);
                        msgbox.setPendingScreen(threadDisplay);
                        AppContext.display.show(msgbox);
                    } else {
                        replyState = STATE_NORMAL;
                        TextPageView msgbox = new TextPageView("Email",
                                "::01 " + AppContext.translate("Reply fail."), null, StyleKind.STYLE_C);
                        msgbox.setPendingScreen(threadDisplay);
                        AppContext.display.show(msgbox);
                    }
                }

                if (pendingAction == ACTION_OPEN) {
                    articleForm = new ArticleForm2();
                        // Copies the selected reply's fields into a one-item Article list for the
                        // article view.
                        Article threadStart = new Article();
                    threadStart.threadId = reply.threadId;
                    threadStart.id = reply.id;
                    threadStart.author = reply.author;
                    threadStart.label = reply.label;
                    threadStart.subject = reply.subject;
                    threadStart.replyCount = reply.replyCount;
                    threadStart.time = reply.time;
                    threadStart.lastReplyTime = reply.lastReplyTime;
                    threadStart.lastReplier = reply.lastReplier;
                    Vector singleList = new Vector();
                    singleList.add(threadStart);
                    String articleTitle = null;
                    // The reply's label is used as the title when present, otherwise the thread
                    // title.
                    if (reply.label != null) {
                        articleTitle = reply.label;
                    } else {
                        articleTitle = threadTitle;
                    }
                    // The article is shown only if the loading screen is still on display, so it
                    // does not replace a screen the user has moved to.
                    if ((AppContext.loadingScreen ==
                            AppContext.display.getCurrent())) {

                        AppContext.traceMarker =
                                "ForumThreadForm 2";
                        if (currentThread ==
                                Thread.currentThread() &&
                                !LoadingScreen.stopping) {
                            articleForm.showArticleInMode(singleList, articleTitle, articleForm.MODE_REPLY);
                        } else {
                            // When a stop was requested, both flags are reset here, because the
                            // early return skips the reset after the try.
                            LoadingScreen.stopping = false;
                            LoadingScreen.stopPending = false;
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                // The error box appears only while the loading screen is showing, and it returns
                // to the list when closed.
                if ((AppContext.display.getCurrent() ==
                        AppContext.loadingScreen)) {
                    TextPageView msgbox = new TextPageView(
                            "Exception", "::01 " +
                            AppContext.translate(
                            "Network error, please try again"), null,
                            StyleKind.STYLE_C);
                    msgbox.setPendingScreen(threadDisplay);
                    AppContext.display.show(msgbox);
                }
            }
            LoadingScreen.stopPending = false;
        } else {
            // A stop was requested before any work began, so the flags are reset and nothing
            // loads.
            LoadingScreen.stopping = false;
            LoadingScreen.stopPending = false;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
