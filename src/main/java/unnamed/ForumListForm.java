/*
 * Shows one page of the current forum list as a ListMenu and carries out the commands chosen on
 * it. handleAction matches a command's title against AppContext.commandLabels or a key name such
 * as "NUM8", sets mode, and for most commands starts a new worker thread on run. run shows the
 * loading screen and then either opens the selected forum's topics, moves to another page through
 * goToPage and showPage, or reloads the list from AppContext.dataSource. The paging and selection
 * state is static, so it is shared by all instances and kept between showings; run saves the
 * selection and showPage restores it.
 */
package unnamed;

import java.util.Vector;

public class ForumListForm extends ListPanel implements CommandListener, Runnable
{
	/**
	 * Values stored in mode by handleAction and read by run on the worker thread; the doc comment
	 * on mode lists them in the same order.
	 */
	public static int MODE_LOAD = 0;
	public static int MODE_REFRESH = 1;
	public static int MODE_NEXT = 2;
	public static int MODE_PREV = 3;
	public static int MODE_GOTO = 4;
	public static int MODE_ONLINE = 5;

	/**
	 * Static, so the page, section, selection, scroll offset and title stay the same across
	 * instances and across calls until reset sets them back to the first page.
	 */
	public static int currentPage = 1;
	public static int currentSection = 1;
	private static int selectedRow = 0;
	private static int scrollOffset = 0;
	static String listTitle = "";

	ListMenu page;
	TopicScreen topicScreen;

    /**
     * Holds the thread most recently started by handleAction. run compares itself with this field,
     * so when two commands come in quickly, only the newest thread goes on past its checks.
     */
    private Thread worker;

	
  String unsubscribeLabel = "Unsubscribe";
  String unsubscribeSuccessMessage = "Unsubscribe Success !";
  String unsubscribeFailMessage = "Unsubscribe Fail !";
  /** mode = 0:load 1:refresh 2:next 3:prev 4:goto 5:online*/
  int mode= MODE_LOAD;
  /**
   * Read once when the form is built; later changes to AppContext.listPageSize do not affect this
   * form.
   */
  private int pageSize = AppContext.listPageSize;
  
  TextMeasurer padding = TextMeasurer.create(0,0,8);
  public ForumListForm(){
    super("My Forum List");
    try
    {
      init();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Sets the shared static state back to page 1, section 1, the first row, no scroll and an empty
   * title, so the next showForum starts from the top.
   */
  public static void reset()
  {
    currentPage = 1;
    currentSection = 1;

    selectedRow = 0;
    scrollOffset = 0;

    listTitle = "";
  }

  private void init() {
  }

  /**
   * Works out the number of pages by rounding up: 25 entries with a pageSize of 10 give 25/10 = 2,
   * and 25 > 20 adds one page, so there are 3. It always shows AppContext.currentForumList at
   * section 1, with the title saved by showForum.
   */
  public void goToPage(int pageNo) {
    AppContext.display.getCurrent();
    int totalPage = AppContext.dataSource.getTotalCount() / pageSize;
    if (AppContext.dataSource.getTotalCount() > (pageSize) * (totalPage))
    {
      totalPage++;
    }
    // Out-of-range pages are clamped rather than refused, and TransitionHandler.phase records that it
    // happened. With no entries totalPage is 0, so pageNo becomes 0, and showPage then lifts it to
    // 1.
    if (pageNo > totalPage)
    {
      TransitionHandler.phase = TransitionHandler.modeDone;      
      pageNo = totalPage;
    }
    else if (pageNo <= 0)
    {
      TransitionHandler.phase = TransitionHandler.modeDone;
      pageNo = 1;      
    }

    currentPage = pageNo;
    showPage(AppContext.currentForumList, listTitle, currentPage, 1);
  }

  /**
   * Keeps the saved currentPage and currentSection, so a reloaded list opens on the page that was
   * showing before.
   */
  public void showForum(Vector view, String title)
  {
    // The title is kept as listTitle so that later paging through goToPage shows the same
    // heading.
    listTitle = title;
    showPage(view, title, currentPage, currentSection);
  }

  /**
   * Makes a new ListMenu on every call. The number of pages it is given comes from
   * dataSource.getTotalCount, not from view.size.
   */
  public void showPage(Vector view, String title, int pageNo, int sectionNo)
  {

    page = new ListMenu(title, AppContext.displayMode, AppContext.dataSource.getTotalCount(), pageNo, pageSize);

    ForumEntry entry = new ForumEntry();

    int entryCount = view.size();
    int i=0;
    int section = 0;

    currentPage = pageNo;
    currentSection = sectionNo;

    // 每页显示最适当的数量
    int countLoop = 1;

    if( currentPage < 1)
      currentPage = 1;

    // Entries are counted from 1, and only those with counts in (start, end] become rows. For page
    // 2 with pageSize 10, start is 10 and end is 20, so entries 11 to 20 (indices 10 to 19) are
    // shown, and the loop stops once the count passes 20.
    int start = pageSize * (currentPage - 1);
    int end = pageSize * (currentPage);

    section = ((currentPage - 1) * pageSize) + ((currentSection - 1) * AppContext.sectionSize);

    while ((i < entryCount) && (countLoop <= end))
    {
      try
      {
        // An entry that fails this cast is caught before countLoop is increased. It is skipped and
        // not counted, so the entries after it move up by one place.
        entry = (ForumEntry) view.get(i);
        if (countLoop > start)
        {
          section++;
          String rowTitle = "";
          // An entry with no title is labelled with its position counted from 1, so the rows stay
          // distinct.
          if (entry.title == null)
            rowTitle = "::14 no title" + countLoop;
          else
            rowTitle = "::14 " + entry.title;

          page.addItem(rowTitle,null,"");

        }
        countLoop++;
      }
      catch (Exception ex)
      {
       ex.printStackTrace();
      }
      i++;
    }


    // Puts back the scroll offset and selected row that run saved. Next, previous and go-to set
    // both to 0 first, so a new page opens at the top.
    page.setScrollOffset(scrollOffset);
    page.setSelectedIndex(selectedRow);

    page.addCommand(AppContext.backCommand);
    // An empty userId means no one is logged in, so the page gets a login command; otherwise it
    // gets logout.
    if (AppContext.userId.length() <= 0)
      page.addCommand(AppContext.loginCommand);
    else
      page.addCommand(AppContext.logoutCommand);


    // Routes this page's commands back to handleAction.
    page.setListener(this);


     AppContext.display.show(page);
  }

  @Override
  public void handleAction(MenuEntry command,EventQueue source) {
    if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(command.getTitle()))
    {
      Command.startSlideFromRight();
      AppContext.display.show(AppContext.mainScreen);
    }

    if (AppContext.commandLabels[AppContext.LABEL_LOGOUT].equals(command.getTitle()))
    {
      // Logout clears the user id and saves that empty value under KEY_USER_ID, so the logout also
      // lasts after a restart. It then clears the session and opens the login menu.
      AppContext.userId = "";
      AppContext.saveSetting(AppContext.recordName, AppContext.userId, AppContext.KEY_USER_ID, AppContext.recordEncoding);
      AppContext.clearSession();
      AppContext.mainForm.showLoginMenu();
    }

    if (AppContext.commandLabels[AppContext.LABEL_LOGIN].equals(command.getTitle()))
    {
      AppContext.mainForm.showLoginMenu();
    }

    if (AppContext.commandLabels[AppContext.LABEL_ONLINE].equals(command.getTitle()) || command.getTitle().equals("NUM8"))
    {
      mode = MODE_ONLINE;
      worker= new Thread(this);
        worker.start();       
      }    
    if (AppContext.commandLabels[AppContext.LABEL_UPDATE].equals(command.getTitle()) || command.getTitle().equals("NUM10"))
    {
      mode = MODE_REFRESH;
      worker= new Thread(this);
      worker.start();
    }

    if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(command.getTitle()) || command.getTitle().equals("NUM12"))
    {
      // Opening a forum stops here without starting a thread when requireLogin returns false.
      if(!AppContext.mainForm.requireLogin()) return;
      mode = MODE_LOAD;
      worker= new Thread(this);
      worker.start();
    }

    if (AppContext.commandLabels[AppContext.LABEL_NEXT].equals(command.getTitle()) || command.getTitle().equals("NUM13"))
    {
      mode = MODE_NEXT;
      worker= new Thread(this);
      worker.start();
    }

    if (AppContext.commandLabels[AppContext.LABEL_PREV].equals(command.getTitle()) || command.getTitle().equals("NUM11"))
    {
      mode = MODE_PREV;
      worker= new Thread(this);
      worker.start();
    }

    // Going to a page takes two steps. This block shows page.titleBox for the page number, with
    // this form as its listener. The OK block below then starts the GOTO thread, which reads the
    // text. Cancel goes back to the page and changes nothing.
    if (AppContext.commandLabels[AppContext.LABEL_TO_PAGE].equals(command.getTitle()) || command.getTitle().equals("NUM7"))
    {
      mode = MODE_GOTO;
      page.titleBox.setTitle(AppContext.translate("Input page"));
      page.titleBox.setMessage("");
      page.titleBox.setCommandListener(this);
      AppContext.screenSwitcher.setCurrent(page.titleBox);
    }
    if ((AppContext.commandLabels[AppContext.LABEL_OK]).equals(command.getTitle()))
    {
      mode = MODE_GOTO;
      AppContext.screenSwitcher.setCurrent(AppContext.display);
      AppContext.display.show(page);
      worker= new Thread(this);
      worker.start();
    }
    if ((AppContext.commandLabels[AppContext.LABEL_CANCEL]).equals(command.getTitle()))
    {
      AppContext.screenSwitcher.setCurrent(AppContext.display);
      AppContext.display.show(page);
    }
  }

  @Override
  public void run()
  {
    Thread me=Thread.currentThread();
    // Turns the selected row into an index into the whole list. For example, row 4 on page 3 with
    // a pageSize of 10 gives 4 + 2 × 10 = 24. The index is taken before the loading screen
    // replaces the page.
    int i = page.getSelectedIndex() + (currentPage - 1) * pageSize;

    // The loading screen goes back to this page when it is dismissed. The selection and scroll are
    // saved here so that showPage can restore them later.
    AppContext.loadingScreen.setReturnScreen(page);
    LoadingScreen.stopPending=true;
    LoadingScreen.stage=2;
    AppContext.display.show(AppContext.loadingScreen);
	selectedRow = page.getSelectedIndex();
    scrollOffset = page.getScrollOffset();

    	
    AppContext.traceMarker="ForumListForm 1";
    AppContext.statusText = AppContext.translate("Waiting");

    // Stops if a newer command has replaced worker, or if LoadingScreen.stopping was set. The stop
    // flags are cleared before returning, so the next run starts with them unset.
    if(me != worker||LoadingScreen.stopping)
    {
      LoadingScreen.stopping = false;
      LoadingScreen.stopPending=false;
      return;
    }

    try
    {
      if (mode == MODE_LOAD)
      {
        // Only opening a forum reads its row, inside the try: a page with no row selected fails here
        // with the alert, and the other commands run without one.
        ForumEntry entry = (ForumEntry) AppContext.currentForumList.get(i);
        topicScreen = new TopicScreen();
        Vector view = AppContext.dataSource.loadTopics(AppContext.sectionSize, 1, entry.id);
        AppContext.traceMarker="ForumListForm 2";
        // Checks again after the network call, so a load that was cancelled or replaced while it
        // ran does not open its topics.
        if(me != worker||LoadingScreen.stopping)
        {
          LoadingScreen.stopping = false;
          LoadingScreen.stopPending=false;
          return;
        }
        // A missing result, or a loading screen that is no longer showing, is sent to the catch
        // below. There the alert appears only if the loading screen is still current, so a user
        // who has moved to another screen sees nothing.
        if ((view == null) || (AppContext.loadingScreen != AppContext.display
            .getCurrent()))
        {
          throw new Exception();
        }
        AppContext.currentTopics = view;

        topicScreen.resetState();
        topicScreen.showTopics(view, entry.title);
      }
      if (mode == MODE_NEXT)
      {
        Command.startSlideFromLeft();
        selectedRow = 0;
        scrollOffset = 0;
        goToPage(currentPage + 1);
      }
      if (mode == MODE_PREV)
      {
        Command.startSlideFromRight();
        selectedRow = 0;
        scrollOffset = 0;
        goToPage(currentPage - 1);
      }
      if (mode == MODE_GOTO)
      {
        selectedRow = 0;
        scrollOffset = 0;
        // If the typed text is not a number, gotopage stays at currentPage and that page is shown
        // again. goToPage then clamps a number that is out of range.
        int gotopage = currentPage;
        try
        {
          gotopage = Integer.parseInt(page.titleBox.getText());
        }
        catch (Exception ex)
        {}

        goToPage(gotopage);

      }

      // Refresh reloads the list from the server as the online count does.
      if (mode == MODE_ONLINE || mode == MODE_REFRESH)
      {
        Vector forums;

        // There is one block for each of the ten forumIds slots, and a block runs when its slot
        // holds selectedForumId. Each block saves an empty value to that slot's forumRecord, loads
        // page 1 of the forum list, and treats an empty result as an error. It then stores the
        // list in forumLists and currentForumList, and builds the title from the first entry's
        // onlineCount. For example, with a forum name of "A" and an onlineCount of 12, the title
        // is "A  (12 online)", after translation.
        if (AppContext.forumIds[0] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord0,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[0] = forums;
          AppContext.currentForumList = AppContext.forumLists[0];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[0].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[0]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[1] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord1,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[1] = forums;
          AppContext.currentForumList = AppContext.forumLists[1];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[1].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[1]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[2] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord2,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[2] = forums;
          AppContext.currentForumList = AppContext.forumLists[2];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[2].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[2]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[3] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord3,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[3] = forums;
          AppContext.currentForumList = AppContext.forumLists[3];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[3].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[3]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[4] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord4,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[4] = forums;
          AppContext.currentForumList = AppContext.forumLists[4];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[4].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[4]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[5] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord5,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[5] = forums;
          AppContext.currentForumList = AppContext.forumLists[5];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[5].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[5]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[6] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord6,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[6] = forums;
          AppContext.currentForumList = AppContext.forumLists[6];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[6].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[6]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[7] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord7,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[7] = forums;
          AppContext.currentForumList = AppContext.forumLists[7];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[7].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[7]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[8] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord8,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[8] = forums;
          AppContext.currentForumList = AppContext.forumLists[8];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[8].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[8]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
        if (AppContext.forumIds[9] == AppContext.selectedForumId)
        {
          AppContext.saveSetting(AppContext.recordName, "", AppContext.forumRecord9,
                        AppContext.recordEncoding);

          forums = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(AppContext.selectedForumId));
          if ( (forums == null) || (forums.size() <= 0))
          {
            throw new Exception();
          }
          AppContext.forumLists[9] = forums;
          AppContext.currentForumList = AppContext.forumLists[9];
          ForumEntry fentry = (ForumEntry)AppContext.forumLists[9].get(0);
          showForum(AppContext.currentForumList, AppContext.translate(AppContext.forumNames[9]) + "  (" + fentry.onlineCount + " " + AppContext.translate(
              "online") + ")");
        }
      }

    }
    catch (Exception ex)
    {
      // Only shows an error if the loading screen is still the current screen. The alert goes back
      // to this page when it is dismissed.
      if (AppContext.display.getCurrent() == AppContext.loadingScreen)
      {
	TextPageView alert = new TextPageView("Exception",
                                            "::01 "+ AppContext.translate("Network error, please try again"),
                                            null, StyleKind.ERROR);
        alert.setPendingScreen(page);
        AppContext.display.show(alert);
      }
    }
    // Every path that reaches the end of run clears stopPending here, including the error path.
    // The early returns above clear it themselves.
    LoadingScreen.stopPending=false;
  }
}
