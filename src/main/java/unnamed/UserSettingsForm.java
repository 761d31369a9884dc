/*
 * Shows a list of seven user settings, lets the user pick a new value for one in a submenu, and
 * applies that value to the shared AppContext state. Each button press in handleAction records an
 * action code in a field and starts a new worker thread; run shows the loading screen, then builds
 * a submenu, applies a choice, or goes back, depending on that code. A choice is applied by
 * onItemSelected, which calls one of the static setters and stores the chosen index through
 * AppContext.saveSetting. The setters are static so they can also apply stored indices without a
 * form, and each records its index in AppContext so the rows and submenus can show the current
 * value.
 */
package unnamed;

import java.io.IOException;

/**
 * Settings list screen. Each row opens a submenu built on a worker thread, and a choice made there
 * is applied to AppContext, saved, and reflected back on the list.
 */
public class UserSettingsForm extends ListPanel implements CommandListener, Runnable {

    /**
     * Action codes stored in the action field by handleAction and dispatched by run: go back, open
     * the submenu for the highlighted row, or apply the submenu choice.
     */
    public static int ACTION_SHOW_MENU = 0;
    public static int ACTION_BACK = 1;
    public static int ACTION_OPEN_SUBMENU = 2;
    public static int ACTION_APPLY = 3;
    /**
     * Shared between the event handler and the worker thread; run reads it after the thread
     * starts, so a later press replaces what a still-running worker sees.
     */
    int action = UserSettingsForm.ACTION_SHOW_MENU;
    /**
     * Replaced by a fresh ChoiceMenu each time a submenu opens; handleAction compares it with the
     * displayed screen to tell a submenu Select from a list Select.
     */
    protected ChoiceMenu currentMenu = new ChoiceMenu("User Setting", ChoiceMenu.MODE_ROWS);
    protected ChoiceMenu choiceMenu = new ChoiceMenu("Choice Menu", ChoiceMenu.MODE_ROWS);
    /**
     * Row positions in settingsScreen, which must match the order in which initComponents adds the
     * rows; onItemSelected and run dispatch on these values.
     */
    public static int ITEM_LANGUAGE = 0;
    public static int ITEM_DISPLAY_MODE = 1;
    public static int ITEM_FONT_SIZE = 2;
    public static int ITEM_UPDATE_TIME = 3;
    public static int ITEM_DOWNLOAD_LIMIT = 4;
    public static int ITEM_CONNECTION_TYPE = 5;
    public static int ITEM_SERVER = 6;
    Command settingsScreen = new Command("User Setting");
    ScreenItem selectedItem = null;
    int selectedItemId = ITEM_LANGUAGE;
    /**
     * Rows of the settings list; each row's selected state is set from the matching AppContext
     * index at build time and again after every applied choice.
     */
    OptionEntry languageMenu = new OptionEntry("Language", 0);
    OptionEntry displayModeMenu = new OptionEntry("Display Mode", 0);
    OptionEntry fontSizeMenu = new OptionEntry("Font Size", 0);
    OptionEntry updateTimeMenu = new OptionEntry("Update Time", 0);
    OptionEntry downloadLimitMenu = new OptionEntry("Download Limit", 0);
    OptionEntry connectionMenu = new OptionEntry("Connection Type", 0);
    OptionEntry serverMenu = new OptionEntry("Server", 0);
    BitmapImage icon1 = null;
    BitmapImage icon2 = null;
    BitmapImage icon3 = null;
    BitmapImage icon4 = null;
    BitmapImage icon5 = null;
    BitmapImage icon6 = null;
    BitmapImage icon7 = null;
    BitmapImage icon8 = null;
    BitmapImage icon9 = null;
    BitmapImage icon10 = null;

    /**
     * If loading resources fails, the trace is printed and the form is still built, with only the
     * menus filled before the failure.
     */
    public UserSettingsForm() {
        super("User Setting");
        try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only an index from 0 up to languages.length - 1 is taken as given; any other value,
     * including a negative one, falls back to the first language and index 0, so the languages
     * array must not be empty.
     */
    public static void setLanguage(int language) {
        for (int i = 0; i < AppContext.languages.length; i++) {
            if (i == language) {
                AppContext.currentLanguage = AppContext.languages[i];
                AppContext.languageIndex = language;
                return;
            }
        }
        AppContext.currentLanguage = AppContext.languages[0];
        AppContext.languageIndex = 0;
    }

    private void initComponents() throws IOException {
        // The background is loaded once and shared through AppContext, so later forms reuse it.
        if (AppContext.bgSelectImage == null) {
            AppContext.bgSelectImage = BitmapImage.load("/mosbase/res/bgselect.png");
        }
        // With icons turned off, every icon field stays null and the rows are added without
        // images.
        if (AppContext.showIcons) {
            icon1 = BitmapImage.load("/mosbase/res/i01.png");
            icon2 = BitmapImage.load("/mosbase/res/i02.png");
            icon3 = BitmapImage.load("/mosbase/res/i03.png");
            icon4 = BitmapImage.load("/mosbase/res/i04.png");
            icon5 = BitmapImage.load("/mosbase/res/i05.png");
            icon6 = BitmapImage.load("/mosbase/res/i06.png");
            icon7 = BitmapImage.load("/mosbase/res/i07.png");
            icon8 = BitmapImage.load("/mosbase/res/i08.png");
            icon9 = BitmapImage.load("/mosbase/res/i09.png");
            icon10 = BitmapImage.load("/mosbase/res/i10.png");
        }

        // The items are added before setState below, because setState picks an item by its
        // position.
        for (int i = 0; i < AppContext.languages.length; i++) {
            languageMenu.addItem(AppContext.languages[i], null);
        }
        displayModeMenu.addItem("Multi Line", null);
        displayModeMenu.addItem("Single Line", null);

        fontSizeMenu.addItem("Large", null);
        fontSizeMenu.addItem("Medium", null);
        fontSizeMenu.addItem("Small", null);

        updateTimeMenu.addItem("3 minutes", null);
        updateTimeMenu.addItem("1 minutes", null);
        updateTimeMenu.addItem("30 seconds", null);
        updateTimeMenu.addItem("15 seconds", null);

        downloadLimitMenu.addItem("Max 10 Record /dl", null);
        downloadLimitMenu.addItem("Max 20 Record /dl", null);
        downloadLimitMenu.addItem("Max 30 Record /dl", null);

        connectionMenu.addItem("HTTP Connection", null);
        connectionMenu.addItem("Socket Connection", null);
        connectionMenu.addItem("Proxy Connection", null);

        for (int i = 0; i < AppContext.serverNames.length; i++) {
            serverMenu.addItem(AppContext.serverNames[i], null);
        }

        // Marks each row's current value from the stored AppContext indices.
        languageMenu.setState(AppContext.languageIndex, true);
        displayModeMenu.setState(AppContext.displayModeIndex, true);
        fontSizeMenu.setState(AppContext.fontSizeIndex, true);
        updateTimeMenu.setState(AppContext.updateTimeIndex, true);
        downloadLimitMenu.setState(AppContext.downloadLimitIndex, true);
        connectionMenu.setState(AppContext.connectionTypeIndex, true);
        serverMenu.setState(AppContext.serverIndex, true);

        // Added in the order of the ITEM_ constants: language 0, display mode 1, font size 2,
        // update time 3, download limit 4, connection 5, server 6.
        settingsScreen.addChoiceItem(languageMenu, icon7);
        settingsScreen.addChoiceItem(displayModeMenu, icon8);
        settingsScreen.addChoiceItem(fontSizeMenu, icon9);
        settingsScreen.addChoiceItem(updateTimeMenu, icon9);
        settingsScreen.addChoiceItem(downloadLimitMenu, icon10);
        settingsScreen.addChoiceItem(connectionMenu, icon4);
        settingsScreen.addChoiceItem(serverMenu, icon4);

        settingsScreen.addCommand(AppContext.backCommand);
        settingsScreen.addCommand(AppContext.editCommand);
        // Registers this form so button presses on the list reach handleAction.
        settingsScreen.setListener(this);

    }

    /**
     * Index 0 selects multi-line listing and index 1 the two-row mode; any other index falls back
     * to multi-line, but the raw index is still stored as displayModeIndex.
     */
    public static void setDisplayMode(int mode) {
        switch (mode) {
            case 0:
                AppContext.displayMode = ChoiceMenu.MODE_MULTI;
                break;
            case 1:
                AppContext.displayMode = ChoiceMenu.MODE_ROWS2;
                break;
            default:
                AppContext.displayMode = ChoiceMenu.MODE_MULTI;
                break;
        }
        AppContext.displayModeIndex = mode;
    }

    /**
     * Picks the current font from the three sizes by index, with large as the fallback for any
     * other index, and stores the raw index.
     */
    public static void setFontSize(int fontsize) {

        switch (fontsize) {
            case 0: //Large
                AppContext.currentFont = AppContext.largeFont;
                break;
            case 1: //Medium
                AppContext.currentFont = AppContext.mediumFont;
                break;
            case 2: //Small
                AppContext.currentFont = AppContext.smallFont;
                break;
            default:
                AppContext.currentFont = AppContext.largeFont;
        }
        AppContext.fontSizeIndex = fontsize;
        // The plain and bold fonts are rederived at size 28 with their existing style, whatever
        // index was chosen; their heights are then copied to the renderers so row layout uses the
        // new metrics.
        AppContext.plainFont = FontRenderer.derive(AppContext.plainFont, AppContext.plainFont.getStyle(), 28);
        AppContext.boldFont = FontRenderer.derive(AppContext.boldFont, AppContext.boldFont.getStyle(), 28);
        FontRenderer.plainFontHeight = AppContext.plainFont.getTextHeight();
        FontRenderer.boldFontHeight = AppContext.boldFont.getTextHeight();
        HudRenderer.rowHeight = AppContext.plainFont.getTextHeight();
    }

    /**
     * Index 0, 1 or 2 gives 10, 20 or 30 records; for example index 2 sets 30. Any other index
     * gives 10, and recordLimit is kept equal to downloadLimit.
     */
    public static void setDownloadLimit(int downloadlimit) {
        switch (downloadlimit) {
            case 0:
                AppContext.downloadLimit = 10;
                break;
            case 1:
                AppContext.downloadLimit = 20;
                break;
            case 2:
                AppContext.downloadLimit = 30;
                break;
            default:
                AppContext.downloadLimit = 10;
        }
        AppContext.downloadLimitIndex = downloadlimit;
        AppContext.recordLimit = AppContext.downloadLimit;
    }

    /**
     * Index 0 sets network mode 0 (HTTP), 1 the socket mode, 2 the proxy mode; anything else falls
     * back to 0.
     */
    public static void setConnectionType(int connectiontype) {
        switch (connectiontype) {
            case 0:// HTTP 
                AppContext.networkMode = 0;
                break;
            case 1:// Socket
                AppContext.networkMode = AppContext.socketMode;
                break;
            case 2: // Proxy
                AppContext.networkMode = AppContext.cmwapMode;
                break;
            default:
                AppContext.networkMode = 0;
        }
        AppContext.connectionTypeIndex = connectiontype;
        // Cleared after the mode changes so NetworkConnection's flag reads as not set up under the
        // new mode.
        NetworkConnection.initialized = false;
    }

    /**
     * Intervals are in milliseconds: index 0 is 3 * 60 * 1000 = 180000 and index 3 is 15000. An
     * unknown index gives one minute (60000), not the value for index 0.
     */
    public static void setUpdateTime(int time) {
        switch (time) {
            case 0:// 3 Minutes
                AppContext.updateInterval = 3 * 60 * 1000;
                break;
            case 1:// 1 Minutes
                AppContext.updateInterval = 60 * 1000;
                break;
            case 2:// 30 Seconds
                AppContext.updateInterval = 30 * 1000;
                break;
            case 3:// 15 Seconds
                AppContext.updateInterval = 15 * 1000;
                break;
            default:
                AppContext.updateInterval = 1 * 60 * 1000;
        }
        AppContext.updateTimeIndex = time;
    }

    public static void setServer(int server) {
        // Rebuild every service URL on the chosen host, keeping the port and path after the host
        for (int index = 0; index < AppContext.serverNames.length; index++) {
            // The loop bound comes from serverNames while the host comes from serverHosts, so
            // serverHosts must be at least as long. An index outside the range rebuilds no URL,
            // yet the copies below and serverIndex are still updated.
            if (server == index) {
                // The fixed part after the host, a port and path, is kept from the configured URL
                // and only the host is swapped; the socket URL gets the socket scheme instead of
                // http.
                AppContext.homeUrl = "http://" + AppContext.serverHosts[index] + AppConfig.ServerAdminUrl.substring(hostEnd(AppConfig.ServerAdminUrl), AppConfig.ServerAdminUrl.length());
                AppContext.dataUrl = "http://" + AppContext.serverHosts[index] + AppConfig.ServerDataUrl.substring(hostEnd(AppConfig.ServerDataUrl), AppConfig.ServerDataUrl.length());
                AppContext.infoUrl = "http://" + AppContext.serverHosts[index] + AppConfig.ImageHandlerUrl.substring(hostEnd(AppConfig.ImageHandlerUrl), AppConfig.ImageHandlerUrl.length());
                AppContext.feedUrl = "http://" + AppContext.serverHosts[index] + AppConfig.DemoDataUrl.substring(hostEnd(AppConfig.DemoDataUrl), AppConfig.DemoDataUrl.length());
                AppContext.socketUrl = "socket://" + AppContext.serverHosts[index] + AppConfig.SocketServerUrl.substring(hostEnd(AppConfig.SocketServerUrl), AppConfig.SocketServerUrl.length());
                AppContext.commonUrl = "http://" + AppContext.serverHosts[index] + AppConfig.ImageHandlerPngUrl.substring(hostEnd(AppConfig.ImageHandlerPngUrl), AppConfig.ImageHandlerPngUrl.length());
                AppContext.log(AppContext.homeUrl);
                AppContext.log(AppContext.dataUrl);
                AppContext.log(AppContext.infoUrl);
                AppContext.log(AppContext.feedUrl);
                AppContext.log(AppContext.socketUrl);
                AppContext.log(AppContext.commonUrl);
            }
        }
        // ImageCache and HomeClient hold their own copies of the URLs, so they are pushed again
        // here after every server change.
        ImageCache.dataUrl = AppContext.dataUrl;
        ImageCache.infoUrl = AppContext.infoUrl;
        ImageCache.feedUrl = AppContext.feedUrl;
        ImageCache.socketUrl = AppContext.socketUrl;
        ImageCache.commonUrl = AppContext.commonUrl;
        HomeClient.homeUrl = AppContext.homeUrl;
        HomeClient.commonUrl = AppContext.commonUrl;
        AppContext.serverIndex = server;
    }

    /** Where the host of url ends: its port and path follow. */
    private static int hostEnd(String url) {
        // Starts right after the scheme separator and advances until a colon or slash. For a
        // string whose separator begins at index 4 and whose host is two characters long followed
        // by a colon, end starts at 7 and stops at 9. Without a separator, indexOf gives -1, so
        // the scan starts at 2.
        int end = url.indexOf("://") + 3;
        while (end < url.length() && ":/".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return end;
    }

    /**
     * Shows the settings list itself; submenus are only shown from the worker thread in run.
     */
    public void showForm() {
        AppContext.display.show(settingsScreen);
    }

    /**
     * Each branch applies the value with a setter, then saves the index as a decimal string under
     * that setting's key. Only the update time, download limit, connection and server changes also
     * call refreshData; language, display and font changes do not. An unknown row index does
     * nothing.
     */
    public void onItemSelected(int indexItem, int indexValue) {
        if (indexItem == ITEM_LANGUAGE) {
            this.setLanguage(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.languageKey, AppContext.recordEncoding);
        } else if (indexItem == ITEM_DISPLAY_MODE) {
            this.setDisplayMode(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.displayModeKey, AppContext.recordEncoding);
        } else if (indexItem == ITEM_FONT_SIZE) {
            this.setFontSize(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.fontSizeKey, AppContext.recordEncoding);
            // Row height is the current font height but at least 18: a font 14 high gives 18, one
            // 22 high gives 22. Both bars take the same height.
            settingsScreen.lineHeight = AppContext.currentFont.getTextHeight() > 18 ? AppContext.currentFont.getTextHeight() : 18;
            settingsScreen.topBarHeight = settingsScreen.lineHeight;
            settingsScreen.bottomBarHeight = settingsScreen.lineHeight;
        } else if (indexItem == ITEM_DOWNLOAD_LIMIT) {
            this.setDownloadLimit(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.downloadLimitKey, AppContext.recordEncoding);
            AppContext.refreshData();
        } else if (indexItem == ITEM_CONNECTION_TYPE) {
            this.setConnectionType(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.connectionTypeKey, AppContext.recordEncoding);
            AppContext.refreshData();
        } else if (indexItem == ITEM_SERVER) {
            this.setServer(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.serverKey, AppContext.recordEncoding);
            AppContext.refreshData();
        } else if (indexItem == ITEM_UPDATE_TIME) {
            this.setUpdateTime(indexValue);
            AppContext.saveSetting(AppContext.recordName, Integer.toString(indexValue), AppContext.updateTimeKey, AppContext.recordEncoding);
            AppContext.refreshData();
        }

    }

    @Override
    public void handleAction(MenuEntry event, EventQueue eventQueue) {
        AppContext.log("back from group choice 222 " + event.getTitle());
        if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(event.getTitle())) {
            action = UserSettingsForm.ACTION_SHOW_MENU; // btn back
            worker = new Thread(this);
            worker.start();
        }
        // Edit, or a "Fire" title, always opens the submenu for the highlighted row.
        if (AppContext.commandLabels[AppContext.LABEL_EDIT].equals(event.getTitle()) || "Fire".equals(event.getTitle())) { //choice set
            action = UserSettingsForm.ACTION_OPEN_SUBMENU;
            worker = new Thread(this);
            worker.start();
        }
        // The same Select label applies a choice when a submenu is on screen, and opens a submenu
        // when the list is.
        if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(event.getTitle())) { // btn select
            if (AppContext.display.getCurrent() == currentMenu) { //get select choice data
                action = UserSettingsForm.ACTION_APPLY;
                worker = new Thread(this);
                worker.start();
            } else {
                action = UserSettingsForm.ACTION_OPEN_SUBMENU;
                worker = new Thread(this);
                worker.start();
            }
        }
    }
    /**
     * The newest worker; run compares the running thread with it so that only the most recent
     * press acts.
     */
    private Thread worker;

    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        // When the loading screen returns, it goes to the submenu screen that existed when this
        // run began.
        AppContext.loadingScreen.setReturnScreen(currentMenu);
        // Captured before the loading screen replaces it, so the back action can tell whether the
        // press came from a submenu or from the list.
        Screen shown = AppContext.display.getCurrent();
        LoadingScreen.stopPending = true;
        LoadingScreen.stage = 2;
        AppContext.display.show(AppContext.loadingScreen);
        AppContext.log("user action:" + action);
        AppContext.traceMarker = "SettingForm 1";
        // Acts only if no newer press has replaced worker and the loading screen is not stopping;
        // otherwise both loading flags are reset and nothing else happens.
        if (currentThread == worker && !LoadingScreen.stopping) {
            AppContext.log("xxxxxxxxxxxxxxxx");
            if (action == UserSettingsForm.ACTION_SHOW_MENU) { //btn back
                AppContext.log("user action2 :" + UserSettingsForm.ACTION_SHOW_MENU);
                // Back from a submenu returns to the settings list; back from the list returns to
                // the main page.
                if (shown == currentMenu) { //show setting menu if return from  submenu
                    AppContext.display.show(settingsScreen);
                } else {
                    AppContext.display.show(AppContext.mainForm.mainPage); //show mainmenu if return from setting item 
                }
            }
            if (action == UserSettingsForm.ACTION_OPEN_SUBMENU) {
                // This local int shadows the field of the same name and holds the highlighted row
                // index.
                int selectedItem = settingsScreen.getSelectedIndex();
                BitmapImage imgSelect = null;
                BitmapImage imgUnSelect = null;
                // If either image fails to load, the failure is ignored and the items show without
                // that image.
                try {
                    imgSelect = BitmapImage.load("/mosbase/res/button_select.png");
                    imgUnSelect = BitmapImage.load("/mosbase/res/button_unselect.png");
                } catch (Exception e) {
                }

                // Each branch builds the submenu in the same item order as the matching setter's
                // cases, marking the item at the stored index with the selected image; applying a
                // choice relies on that order.
                if (selectedItem == UserSettingsForm.ITEM_LANGUAGE) {
                    currentMenu = new ChoiceMenu("Language", ChoiceMenu.MODE_ROWS);
                    for (int i = 0; i < AppContext.languages.length; i++) {
                        currentMenu.addItem(AppContext.languages[i], AppContext.languageIndex == i ? imgSelect : imgUnSelect);
                    }
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                } else if (selectedItem == UserSettingsForm.ITEM_DISPLAY_MODE) {
                    currentMenu = new ChoiceMenu("Listing Mode", ChoiceMenu.MODE_ROWS);
                    currentMenu.addItem("Multi Line", AppContext.displayModeIndex == 0 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Single Line", AppContext.displayModeIndex == 1 ? imgSelect : imgUnSelect);
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                } else if (selectedItem == UserSettingsForm.ITEM_FONT_SIZE) {
                    currentMenu = new ChoiceMenu("Font Size", ChoiceMenu.MODE_ROWS);
                    currentMenu.addItem("Large", AppContext.fontSizeIndex == 0 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Medium", AppContext.fontSizeIndex == 1 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Small", AppContext.fontSizeIndex == 2 ? imgSelect : imgUnSelect);
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                } else if (selectedItem == UserSettingsForm.ITEM_DOWNLOAD_LIMIT) {
                    currentMenu = new ChoiceMenu("Download Limit", ChoiceMenu.MODE_ROWS);
                    currentMenu.addItem("Max 10 Records", AppContext.downloadLimitIndex == 0 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Max 20 Records", AppContext.downloadLimitIndex == 1 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Max 30 Records", AppContext.downloadLimitIndex == 2 ? imgSelect : imgUnSelect);
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                } else if (selectedItem == UserSettingsForm.ITEM_CONNECTION_TYPE) {
                    currentMenu = new ChoiceMenu("Connection Type", ChoiceMenu.MODE_ROWS);
                    currentMenu.addItem("HTTP", AppContext.connectionTypeIndex == 0 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Socket", AppContext.connectionTypeIndex == 1 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("Proxy", AppContext.connectionTypeIndex == 2 ? imgSelect : imgUnSelect);
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                } else if (selectedItem == UserSettingsForm.ITEM_SERVER) {
                    currentMenu = new ChoiceMenu("Server", ChoiceMenu.MODE_ROWS);
                    for (int i = 0; i < AppContext.serverNames.length; i++) {
                        currentMenu.addItem(AppContext.serverNames[i], AppContext.serverIndex == i ? imgSelect : imgUnSelect);
                    }
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                } else if (selectedItem == UserSettingsForm.ITEM_UPDATE_TIME) {
                    currentMenu = new ChoiceMenu("Update Time", ChoiceMenu.MODE_ROWS);
                    currentMenu.addItem("3 minutes", AppContext.updateTimeIndex == 0 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("1 minutes", AppContext.updateTimeIndex == 1 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("30 seconds", AppContext.updateTimeIndex == 2 ? imgSelect : imgUnSelect);
                    currentMenu.addItem("15 seconds", AppContext.updateTimeIndex == 3 ? imgSelect : imgUnSelect);
                    currentMenu.addCommand(AppContext.backCommand);
                    currentMenu.addCommand(AppContext.selectCommand);
                    currentMenu.setCommandListener(this);
                    AppContext.display.show(currentMenu);
                }

            }
            if (action == UserSettingsForm.ACTION_APPLY) {
                // Uses the list row still highlighted behind the submenu to know which setting to
                // change, and the submenu's selection as its new index.
                this.onItemSelected(settingsScreen.getSelectedIndex(), currentMenu.getSelected());
                try {
                    // The rows are refreshed from AppContext rather than from the submenu, so they
                    // show what the setters actually stored, including fallbacks.
                    languageMenu.setState(AppContext.languageIndex, true);
                    displayModeMenu.setState(AppContext.displayModeIndex, true);
                    fontSizeMenu.setState(AppContext.fontSizeIndex, true);
                    updateTimeMenu.setState(AppContext.updateTimeIndex, true);
                    downloadLimitMenu.setState(AppContext.downloadLimitIndex, true);
                    connectionMenu.setState(AppContext.connectionTypeIndex, true);
                    serverMenu.setState(AppContext.serverIndex, true);
                    // Any exception while refreshing is ignored, and the settings list is then not
                    // shown from here.
                    AppContext.display.show(settingsScreen);
                } catch (Exception e) {
                }
            }
            // Cleared only after the work is done, on the path that did the work.
            LoadingScreen.stopPending = false;
        } else {
            LoadingScreen.stopping = false;
            LoadingScreen.stopPending = false;
        }

    }
}
