package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

import mosbase.GameBase;

/**
 * The program's one static holder: screens and singletons, commands and their label table, skin
 * images, fonts, user and licence state, record-store keys and settings, URLs and key codes.
 * GameBase.context is the one instance.
 */
public class AppContext {

    // ------------------------------------------------------------------------
    // Command labels (table A). Each LABEL_ constant below is the position of its label here.
    // LoadingScreen translates the table in place before initResources builds the commands, and
    // handlers compare a command's title with table[constant].
    public static String[] commandLabels = new String[] {
        "Back", "Next", "Prev", "Select", "OK", "Cancel", "YES", "NO", "Exit", "Login",
        "Logout", "Register", "Menu", "Send", "Reply", "Email", "Clip", "Unclip", "Show Pic", "Hide Pic",
        "Source", "To page", "Update", "online", "Edit", "Search", "Map info", "List View", "Album View", "",
        "Stop", "New Version Update", "order", "Guest", "Input License", "Save", "Leave message", "Subject", "Zoom In"
    };

    /** Back; the album's, the channel list's and MainForm's pages' way back. */
    public static final int LABEL_BACK = 0;
    /** The right key in ChoiceMenu/ListMenu sends Next. */
    public static final int LABEL_NEXT = 1;
    /** The left key in ChoiceMenu/ListMenu sends Prev. */
    public static final int LABEL_PREV = 2;
    /** Lists and menus send Select on fire, which opens the selected entry. */
    public static final int LABEL_SELECT = 3;
    /** The native text box's button sends OK. */
    public static final int LABEL_OK = 4;
    public static final int LABEL_CANCEL = 5;
    /** YES and NO answer the alerts (ArticleForm2/ArticleView open the source on YES). */
    public static final int LABEL_YES = 6;
    public static final int LABEL_NO = 7;
    public static final int LABEL_EXIT = 8;
    public static final int LABEL_LOGIN = 9;
    public static final int LABEL_LOGOUT = 10;
    public static final int LABEL_REGISTER = 11;
    public static final int LABEL_MENU = 12;
    public static final int LABEL_SEND = 13;
    public static final int LABEL_REPLY = 14;
    public static final int LABEL_EMAIL = 15;
    public static final int LABEL_CLIP = 16;
    public static final int LABEL_UNCLIP = 17;
    public static final int LABEL_SHOW_PIC = 18;
    public static final int LABEL_HIDE_PIC = 19;
    public static final int LABEL_SOURCE = 20;
    public static final int LABEL_TO_PAGE = 21;
    public static final int LABEL_UPDATE = 22;
    public static final int LABEL_ONLINE = 23;
    public static final int LABEL_EDIT = 24;
    public static final int LABEL_SEARCH = 25;
    public static final int LABEL_MAP_INFO = 26;
    public static final int LABEL_LIST_VIEW = 27;
    public static final int LABEL_ALBUM_VIEW = 28;
    public static final int LABEL_NONE = 29;
    public static final int LABEL_STOP = 30;
    public static final int LABEL_NEW_VERSION = 31;
    public static final int LABEL_ORDER = 32;
    public static final int LABEL_GUEST = 33;
    public static final int LABEL_INPUT_LICENSE = 34;
    public static final int LABEL_SAVE = 35;
    public static final int LABEL_LEAVE_MESSAGE = 36;
    public static final int LABEL_SUBJECT = 37;
    public static final int LABEL_ZOOM_IN = 38;

    /** Table B: text drawn after each label in the command menus; [1] is the width reference. */
    public static String[] commandHints = new String[commandLabels.length];
    /** Table C: icon cell of each label in the command icon strip. */
    public static int[] commandIcons = new int[commandLabels.length];

    static {
        for (int i = 0; i < commandLabels.length; i++) {
            commandHints[i] = "";
            commandIcons[i] = i % 41;
        }
    }

    // ------------------------------------------------------------------------
    // Commands, built by initResources from the translated label table. Group 1 goes to the
    // right soft key, every other group to the left.
    public static MenuEntry backCommand;
    public static MenuEntry cmdNext;
    public static MenuEntry cmdYes;
    public static MenuEntry cmdNo;
    public static MenuEntry okCommand;
    public static MenuEntry loginCommand;
    public static MenuEntry logoutCommand;
    public static MenuEntry menuCommand;
    public static MenuEntry homeCommand;
    public static MenuEntry mainMapCommand;
    public static MenuEntry infoCommand;
    public static MenuEntry searchCommand;
    public static MenuEntry zoomInCommand;
    public static MenuEntry sendCommand;
    public static MenuEntry replyCommand;
    public static MenuEntry newPostCommand;
    public static MenuEntry forwardCommand;
    public static MenuEntry openCommand;
    public static MenuEntry sourceMenuCommand;
    public static MenuEntry editCommand;
    public static MenuEntry selectCommand;
    public static MenuEntry downloadCommand;
    public static MenuEntry tickCommand;

    // ------------------------------------------------------------------------
    // Screens and singletons. GameBase.onInit sets display, screenSwitcher, gameBase and
    // loadingScreen; LoadingScreen sets mainScreen and mainForm.
    public static TransitionHandler display;
    public static Navigator screenSwitcher;
    public static LoadingScreen loadingScreen;
    public static GameBase gameBase;
    public static MapDisplay mainScreen;
    public static MainForm mainForm;
    public static Screen startScreen;
    public static ApiClient apiClient;
    public static ImageCache dataSource;
    public static RecordStoreAccess recordAccess = new RecordStoreAccess();
    public static Device device = new Device();

    /** The handset, as logged by ArticleForm. */
    public static class Device {
        public String deviceId = android.os.Build.DEVICE;
    }

    // ------------------------------------------------------------------------
    // Fonts
    public static TextMeasurer font = AppConfig.DefaultFont;
    public static TextMeasurer smallFont = TextMeasurer.create(32, 0, 8);
    public static TextMeasurer mediumFont = TextMeasurer.create(32, 0, 0);
    public static TextMeasurer largeFont = TextMeasurer.create(32, 0, 16);
    public static TextMeasurer currentFont = mediumFont;
    public static TextMeasurer plainFont = TextMeasurer.create(32, 0, 0);
    public static TextMeasurer boldFont = TextMeasurer.create(32, 1, 0);
    public static TextMeasurer titleFont = TextMeasurer.create(32, 1, 0);
    public static TextMeasurer textFont = TextMeasurer.create(32, 0, 0);
    public static TextMeasurer messageFont = TextMeasurer.create(0, 0, 0);

    // ------------------------------------------------------------------------
    // Skin images. LoadingScreen loads the two bars, initResources the shared set.
    public static BitmapImage topBarImage;
    public static BitmapImage bottomBarImage;
    public static BitmapImage bgImage;
    public static BitmapImage bgSelectImage;
    public static BitmapImage moreImage;
    public static BitmapImage selectMenuImage2;
    public static BitmapImage selectMenuImage3;
    public static BitmapImage bitmapFont;
    public static BitmapImage digitStrip;
    public static BitmapImage stringPack;
    public static BitmapImage scrollButtonImage;
    public static BitmapImage scrollBgImage;
    public static BitmapImage scrollHandleImage;
    public static BitmapImage mini01Image;
    public static BitmapImage mini04Image;
    public static BitmapImage leftArrowImage;
    public static BitmapImage arrow02Image;
    public static BitmapImage splashImage;
    public static BitmapImage menuPackImage;
    public static boolean useBackgroundImage = true;

    // ------------------------------------------------------------------------
    // Strings and status
    public static String statusText = "";
    public static String pendingMessage = "";
    public static String productName = AppConfig.AppName;
    public static String downloadLink = AppConfig.WebsiteUrl;
    public static String[] forumNames = new String[] {
        "Forum", "Activities", "Column", "NX Technology", "CAX Technology",
        "Comprehensive Technology", "Supply and demand", "Computer technology", "Entertainment", "UG Office"
    };

    // ------------------------------------------------------------------------
    // User, session and licence. loadConfig reads them back from the record store.
    public static String userId = "";
    public static String userName = "";
    public static String password = "";
    public static String licenseKey = "";
    public static boolean licenseActivated = false;
    public static String cipherKey = AppConfig.CityAppKey;
    public static boolean demoMode = true;
    public static boolean needWarning = true;
    /**
     * Nothing in the code sets or counts it down, so it keeps the value of an int never set: 0.
     * MainForm.login then refuses an unlicensed user with the trial-expired alert.
     */
    public static int trialDaysLeft = 0;
    public static int trialLimit = 10;

    // ------------------------------------------------------------------------
    // Record store: one store, records numbered from 1 in this order.
    public static String recordName = "bjcity";
    /** Encoding argument of saveSetting: 1 is ISO8859_1, anything else UTF-8. */
    public static int recordEncoding = 0;
    public static int KEY_USER_ID = 1;
    public static int KEY_USER = 2;
    public static int KEY_PASSWORD = 3;
    public static int KEY_LOGIN_NAME = 4;
    public static int KEY_LICENSE = 5;
    public static int languageKey = 6;
    public static int displayModeKey = 7;
    public static int fontSizeKey = 8;
    public static int downloadLimitKey = 9;
    public static int connectionTypeKey = 10;
    public static int serverKey = 11;
    public static int updateTimeKey = 12;
    public static int[] channelSettingKeys = new int[] {13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
    public static int forumRecord0 = 25;
    public static int forumRecord1 = 26;
    public static int forumRecord2 = 27;
    public static int forumRecord3 = 28;
    public static int forumRecord4 = 29;
    public static int forumRecord5 = 30;
    public static int forumRecord6 = 31;
    public static int forumRecord7 = 32;
    public static int forumRecord8 = 33;
    public static int forumRecord9 = 34;
    private static final int recordCount = 34;

    // ------------------------------------------------------------------------
    // Settings (UserSettingsForm's setters change them; loadConfig restores them)
    public static String[] languages = AppConfig.LanguageNames;
    public static int languageIndex = 0;
    public static String currentLanguage = AppConfig.DefaultLanguage;
    public static int displayMode = AppConfig.DefaultDisplayMode;
    public static int displayModeIndex = 0;
    public static int fontSizeIndex = 1;
    public static int downloadLimit = 10;
    public static int downloadLimitIndex = 0;
    public static int recordLimit = 10;
    public static int networkMode = 0;
    public static int connectionTypeIndex = 0;
    public static int updateInterval = 60 * 1000;
    public static int updateTimeIndex = 1;
    public static int serverIndex = 0;
    public static String[] serverNames = AppConfig.ServerNames;
    public static String[] serverHosts = AppConfig.ServerHosts;
    public static boolean showIcons = true;

    // ------------------------------------------------------------------------
    // Network, device and URLs
    public static String apiUrl = AppConfig.ServerAdminUrl;
    public static String bbsUrl = AppConfig.ServerDataUrl;
    public static String homeUrl = AppConfig.ServerAdminUrl;
    public static String dataUrl = AppConfig.ServerDataUrl;
    public static String infoUrl = AppConfig.ImageHandlerUrl;
    public static String feedUrl = AppConfig.DemoDataUrl;
    public static String socketUrl = AppConfig.SocketServerUrl;
    public static String commonUrl = AppConfig.ImageHandlerPngUrl;
    /** connectionType values: 0 HTTP, 1 socket, 2 proxy. */
    public static final int socketMode = 1;
    public static final int cmwapMode = 2;
    public static int downloadedKb = 0;
    public static String versionCode = AppConfig.AppVersion;
    public static String handset = android.os.Build.MODEL;
    public static String midp = "MIDP-2.0";
    public static String locale = java.util.Locale.getDefault().toString();

    // ------------------------------------------------------------------------
    // Key codes
    public static int leftSoftKey = KeyEvent.KEYCODE_SOFT_LEFT;
    public static int rightSoftKey = KeyEvent.KEYCODE_SOFT_RIGHT;
    public static boolean softKey1Set = false;
    public static boolean softKey2Set = false;
    public static int lastKeyCode = 0;

    // ------------------------------------------------------------------------
    // Lists, channels and forums
    public static Vector currentArchive = new Vector();
    public static Vector currentForumList = new Vector();
    public static Vector currentTopics = new Vector();
    public static Vector currentThreads = new Vector();
    public static int[] forumIds = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static Vector[] forumLists = new Vector[10];
    public static int selectedForumId = 1;
    /** Main menu entries before the settings entry. */
    public static int channelCount = 10;
    /** Per entry, the mode MainForm.openChannel takes: 1 opens the channel list. */
    public static int[] channelModes = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static int[] channelCounts = new int[] {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    public static String[] channelKeys = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    public static String[] channelNames = new String[] {
        "Local News", "World News", "Entertainment", "Sport News", "Finance News", "Technology",
        "China News", "Tech News", "Mobile News", "Digit Products", "Blog Views", "Latest Update"
    };
    public static ChannelData[] channelTemplates = new ChannelData[12];
    public static ChannelData[] channelData = new ChannelData[12];

    static {
        for (int i = 0; i < forumLists.length; i++) {
            forumLists[i] = new Vector();
        }
        for (int i = 0; i < channelData.length; i++) {
            channelTemplates[i] = new ChannelData();
            channelData[i] = new ChannelData();
        }
    }

    // ------------------------------------------------------------------------
    // Layout, paging and flags
    public static int defaultPageSize = AppConfig.DefaultPageSize;
    public static int listPageSize = AppConfig.PageSize;
    public static int sectionSize = AppConfig.DefaultPageSize;
    public static int defaultSelection = 0;
    public static int gridMaxIndex = 10;
    public static int fieldFont = 0;
    public static int fieldColor = 0;
    public static boolean replyEnabled = true;
    public static boolean extendedMenus = false;
    public static boolean nativeCommands = true;
    public static boolean skipIntro = false;
    public static long animationInterval = 1000;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Object overlay = null;

    // ------------------------------------------------------------------------
    // Debug and log
    public static int debugLevel = 0;
    public static int debugCounter = 0;
    public static String debugInfo = "";
    public static String buildStamp = "";
    public static long systemMemory = Runtime.getRuntime().maxMemory();
    public static String traceMarker = "";

    // ------------------------------------------------------------------------
    /**
     * Looks the English text up in AppConfig.EnglishStrings and returns the entry at the same
     * index of the current language's table (AppConfig.LanguageNames order). Text not in the
     * table, including text already translated, comes back unchanged.
     */
    public static String translate(String english) {
        String[] table = AppConfig.EnglishStrings;
        if (languageIndex == 0) {
            table = AppConfig.TraditionalChineseStrings;
        } else if (languageIndex == 1) {
            table = AppConfig.SimplifiedChineseStrings;
        }
        for (int i = 0; i < AppConfig.EnglishStrings.length; i++) {
            if (AppConfig.EnglishStrings[i].equals(english)) {
                return i < table.length ? table[i] : english;
            }
        }
        return english;
    }


    public static void log(String message) {
        System.out.println(message);
    }


    /**
     * Replaces record recordId of the store; the record must exist (loadConfig creates them).
     */
    public static void saveSetting(String store, String value, int recordId, int encoding) {
        new RecordStoreAccess().writeRecordAt(store, value, recordId, encoding);
    }



    public static void storeLicense(String store, String value, int recordId, int encoding) {
        saveSetting(store, value, recordId, encoding);
    }

    /**
     * Logout clean-up, after userId was cleared and saved: the data client's session goes too.
     */
    public static void clearSession() {
        ImageCache.userId = "";
    }


    public static boolean isLeftSoftKey(int keyCode) {
        return keyCode == leftSoftKey;
    }



    public static boolean isRightSoftKey(int keyCode) {
        return keyCode == rightSoftKey;
    }



    /** The Stop key of the wait screen: the right soft key, where Stop is drawn, or Back. */
    public static boolean isBackKey(int keyCode) {
        return isRightSoftKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK;
    }

    public static String replace(String text, String find, String with) {
        return text.replace(find, with);
    }

    /** A content line that is a picture: an http URL ending in an image extension. */
    public static boolean isImageUrl(String line) {
        if (line == null) {
            return false;
        }
        String lower = line.trim().toLowerCase();
        return lower.startsWith("http://") && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".png") || lower.endsWith(".gif"));
    }


    /**
     * After a download-limit, connection, server or update-time change: drops the cached channel
     * and forum lists so they are fetched again with the new setting.
     */
    public static void refreshData() {
        for (int i = 0; i < forumLists.length; i++) {
            forumLists[i] = new Vector();
        }
        for (int i = 0; i < channelData.length; i++) {
            channelData[i] = new ChannelData();
        }
    }

    /**
     * Start-up, after LoadingScreen translated commandLabels: builds the commands from the
     * translated labels, and the API and data clients. The shared skin images are not loaded here:
     * the first list or form screen loads them (MainForm's, built at start-up), after the map has
     * loaded and scaled its own selectMenuImage2.
     */
    public static void initResources() {
        backCommand = new MenuEntry(commandLabels[LABEL_BACK], 1, 1);
        cmdNext = new MenuEntry(commandLabels[LABEL_NEXT], 3, 1);
        cmdYes = new MenuEntry(commandLabels[LABEL_YES], 3, 1);
        cmdNo = new MenuEntry(commandLabels[LABEL_NO], 1, 1);
        okCommand = new MenuEntry(commandLabels[LABEL_OK], 3, 1);
        loginCommand = new MenuEntry(commandLabels[LABEL_LOGIN], 3, 1);
        logoutCommand = new MenuEntry(commandLabels[LABEL_LOGOUT], 3, 1);
        menuCommand = new MenuEntry(commandLabels[LABEL_MENU], 3, 1);
        homeCommand = new MenuEntry(commandLabels[LABEL_MENU], 3, 1);
        // The main map's right soft key (a sub-map has Back there): it reloads the place info.
        mainMapCommand = new MenuEntry(commandLabels[LABEL_MAP_INFO], 1, 1);
        infoCommand = new MenuEntry(commandLabels[LABEL_MAP_INFO], 3, 1);
        searchCommand = new MenuEntry(commandLabels[LABEL_SEARCH], 3, 1);
        zoomInCommand = new MenuEntry(commandLabels[LABEL_ZOOM_IN], 3, 1);
        sendCommand = new MenuEntry(commandLabels[LABEL_SEND], 3, 1);
        replyCommand = new MenuEntry(commandLabels[LABEL_REPLY], 3, 1);
        newPostCommand = new MenuEntry(commandLabels[LABEL_REPLY], 3, 1);
        forwardCommand = new MenuEntry(commandLabels[LABEL_EMAIL], 3, 1);
        openCommand = new MenuEntry(commandLabels[LABEL_SELECT], 3, 1);
        sourceMenuCommand = new MenuEntry(commandLabels[LABEL_SOURCE], 3, 1);
        editCommand = new MenuEntry(commandLabels[LABEL_EDIT], 3, 1);
        selectCommand = new MenuEntry(commandLabels[LABEL_SELECT], 3, 1);
        downloadCommand = new MenuEntry(commandLabels[LABEL_NEW_VERSION], 3, 1);
        tickCommand = new MenuEntry(commandLabels[LABEL_NONE], 3, 1);

        apiClient = new ApiClient();
        dataSource = new ImageCache();
    }

    /**
     * Reads the stored settings, user and licence code back and puts them in force. The first run
     * creates the store and its records (record ids 1 to recordCount, in the order of the keys
     * above) with the current values, so saveSetting can replace them later. Values come back as
     * they were saved: the licence is in force only when a licence code was stored.
     */
    public static void loadConfig() {
        RecordStoreAccess store = new RecordStoreAccess();
        store.createRecordStore(recordName);
        for (int id = 1; id <= recordCount; id++) {
            String value = store.readRecord(recordName, id, recordEncoding);
            if (!store.writeRecordAt(recordName, value, id, recordEncoding)) {
                store.writeRecord(recordName, defaultRecord(id), recordEncoding);
            }
        }

        userId = store.readRecord(recordName, KEY_USER_ID, recordEncoding);
        userName = store.readRecord(recordName, KEY_USER, recordEncoding);
        password = store.readRecord(recordName, KEY_PASSWORD, recordEncoding);
        licenseKey = store.readRecord(recordName, KEY_LICENSE, recordEncoding);
        licenseActivated = licenseKey.length() > 0;
        ImageCache.userId = userId;

        UserSettingsForm.setLanguage(readIndex(store, languageKey, languageIndex));
        UserSettingsForm.setDisplayMode(readIndex(store, displayModeKey, displayModeIndex));
        UserSettingsForm.setFontSize(readIndex(store, fontSizeKey, fontSizeIndex));
        UserSettingsForm.setDownloadLimit(readIndex(store, downloadLimitKey, downloadLimitIndex));
        UserSettingsForm.setConnectionType(readIndex(store, connectionTypeKey, connectionTypeIndex));
        UserSettingsForm.setUpdateTime(readIndex(store, updateTimeKey, updateTimeIndex));
        int server = readIndex(store, serverKey, serverIndex);
        // The URLs are built for the first server; they are rebuilt only for another choice.
        if (server != serverIndex) {
            UserSettingsForm.setServer(server);
        }
    }

    /** The value a record gets when the first run creates it. */
    private static String defaultRecord(int id) {
        if (id == languageKey) {
            return Integer.toString(languageIndex);
        } else if (id == displayModeKey) {
            return Integer.toString(displayModeIndex);
        } else if (id == fontSizeKey) {
            return Integer.toString(fontSizeIndex);
        } else if (id == downloadLimitKey) {
            return Integer.toString(downloadLimitIndex);
        } else if (id == connectionTypeKey) {
            return Integer.toString(connectionTypeIndex);
        } else if (id == serverKey) {
            return Integer.toString(serverIndex);
        } else if (id == updateTimeKey) {
            return Integer.toString(updateTimeIndex);
        }
        return "";
    }

    private static int readIndex(RecordStoreAccess store, int id, int fallback) {
        try {
            return Integer.parseInt(store.readRecord(recordName, id, recordEncoding).trim());
        } catch (Exception ex) {
            return fallback;
        }
    }
}
