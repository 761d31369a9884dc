/*
 * Holds the program's settings as static fields: six service URLs, identity strings, a shared text
 * measurer, paging, network, server and language choices, colour numbers, tab data and three
 * string tables. Two static blocks run during class initialisation in textual order. The first
 * passes each service URL through serverUrl with the bjcity.server property. The second points
 * every ServerHosts entry at that property's host. Both read Server, so they must stay below its
 * declaration, and serverUrl is the only method, called from the first block or by any caller with
 * its own URL and server.
 */
package unnamed;

/**
 * Static configuration shared by the whole program, with no instance needed. Every field is public
 * static and not final, so any class can reassign it at runtime and the change is seen everywhere.
 * Array fields hand out the same array to every caller, so writing into an element changes it for
 * all users. Static initialization runs on first use of the class and includes calls into
 * TextMeasurer. If that throws, the JVM reports ExceptionInInitializerError and
 * every later access to AppConfig fails.
 */
public class AppConfig {
	
	// App Setting
	public static String ServerAdminUrl = "http://bbs.newsportal.example/citydev3/ServerAdminAPI.php";
	/**
	 * Like every URL passed to serverUrl, only the part between "://" and the first '/', '?' or
	 * '#' is replaced. The script path after it is kept whenever the host setting is present.
	 */
	public static String ServerDataUrl = "http://bbs.newsportal.example/citydev3/ServerDataAPI.php";
	/**
	 * This endpoint goes through the first static block, which swaps its host and port and leaves
	 * the PHP path as written.
	 */
	public static String ImageHandlerUrl = "http://bbs.newsportal.example/mos-imagehandler.php" ;
	/**
	 * A separate endpoint from ImageHandlerUrl, with a path that differs in its last segment only;
	 * the host rewrite treats the two the same way.
	 */
	public static String ImageHandlerPngUrl = "http://bbs.newsportal.example/mos-imagehandlerPNG.php" ;
	/**
	 * serverUrl accepts the socket scheme as well as http, so this URL is rewritten too. The whole
	 * host:port segment is replaced, so 2412 survives only if the property carries it. A property
	 * with no port leaves the result with no port at all.
	 */
	public static String SocketServerUrl = "socket://bbs.newsportal.example:2412";
	/**
	 * This is the last of the six URLs handed to serverUrl. A URL field added later follows the
	 * host setting only if the static block below also names it.
	 */
	public static String DemoDataUrl = "http://bbs.newsportal.example/citydev3/demodata.php";
	/**
	 * The host setting: the system property bjcity.server ("host:port", e.g. 127.0.0.1:8080, the
	 * stand-in server of the tests and the start command). When it is set, every service URL above
	 * is rebuilt on that host and port (the socket URL too; the server choices all name that host),
	 * and the map's literal URLs pass through serverUrl. Unset, the URLs stay as written.
	 */
	public static String Server = System.getProperty("bjcity.server");
	static {
		// Static initialisers run in textual order, so by now Server and every URL field above
		// already hold their values. Java rejects reading Server here by simple name if this block
		// sat above its declaration. Each call returns its input unchanged while Server is null.
		ServerAdminUrl = serverUrl(ServerAdminUrl, Server);
		ServerDataUrl = serverUrl(ServerDataUrl, Server);
		// ImageHandlerUrl and ImageHandlerPngUrl are rewritten one after the other with the same
		// Server, so both end on the same host and port when the property is set.
		ImageHandlerUrl = serverUrl(ImageHandlerUrl, Server);
		ImageHandlerPngUrl = serverUrl(ImageHandlerPngUrl, Server);
		// The socket URL is rewritten here like the http ones, because serverUrl tests for both
		// the "http:" and the "socket:" prefix.
		SocketServerUrl = serverUrl(SocketServerUrl, Server);
		// WebsiteUrl and the link texts inside the string tables are not listed in this block, so
		// the host setting never changes them.
		DemoDataUrl = serverUrl(DemoDataUrl, Server);
	}

	/**
	 * url with its host and port replaced by server ("host:port"), for http and socket URLs; url
	 * itself when server is null.
	 */
	public static String serverUrl(String url, String server) {
		// A null url gives start -1, which sends it into the early return below. That return hands
		// back null instead of throwing.
		int start = (url == null) ? -1 : url.indexOf("://");
		// Three cases return url unchanged: server is null, url has no "://", or url starts with
		// neither "http:" nor "socket:". The test is startsWith("http:"), so a URL beginning
		// "https:" or "ftp:" is left as it is.
		if (server == null || start < 0 || !(url.startsWith("http:") || url.startsWith("socket:"))) {
			// This is the same reference that came in, so an unset property leaves each field with
			// its original literal.
			return url;
		}
		// end begins just past "://", on the first character of the host.
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return url.substring(0, start + 3) + server + url.substring(end);
	}
	/**
	 * The identity strings are plain literals, and none is built from another. Changing one leaves
	 * the others exactly as written.
	 */
	public static String AppName = "Beijing City 1.8";
	public static String CityAppId = "bjcity1.8";
	public static String CityAppKey = "bjcity1.8";
	/**
	 * WebsiteUrl is not passed to serverUrl, so it keeps this host whatever the bjcity.server
	 * property says.
	 */
	public static String WebsiteUrl = "http://www.vendor.example";
	/**
	 * This is a six-element int array that every reader reaches through the same field. A write to
	 * one element, through any reference, changes it for all of them. Assigning a new array to the
	 * field affects only reads made after that assignment.
	 */
	public static int[] CipherKeysA={-6,-21,21,57345,-202,97};
	/**
	 * CipherKeysB also has six entries. It is a separate array object from CipherKeysA, so writing
	 * into one leaves the other as it is.
	 */
	public static int[] CipherKeysB={-7,-22,22,57346,-203,113};
	public static String AppVersion = "bjcity1.5";
	
    //Font Setting
	public static TextMeasurer DefaultFont = TextMeasurer.create(32, 1, 0);
	
	//Page Setting
	public static int DefaultPageSize = 10;
	/**
	 * PageSize starts equal to DefaultPageSize, at 10. The two are independent ints, so assigning
	 * PageSize at runtime still leaves DefaultPageSize at 10 for any later reader.
	 */
	public static int PageSize = 10;
	
	// Adv Setting
	public static boolean ShowAds = true;
	
	// Debug, trail controller settings
	public static boolean EnableCache = true;
	/**
	 * EnableNetwork is a plain flag like EnableCache and is neither volatile nor guarded by a
	 * lock. A write from one thread is therefore not guaranteed to become visible to another
	 * thread without some other happens-before ordering.
	 */
	public static boolean EnableNetwork = true;
	
	// Server Setting
	public static String[] ServerNames = new String[]{"HK Server","CN Server1","CN Server2","TW Server"};
	/**
	 * ServerHosts is index-aligned with ServerNames, with four entries each, so entry i of both
	 * arrays describes the same choice. The second static block overwrites every entry in place
	 * when the host setting is given, so these literals hold only while the property is absent.
	 */
	public static String[] ServerHosts = new String[]{"bbs.newsportal.example", "cn1.newsportal.example", "cn2.newsportal.example", "tw.newsportal.example"};
	static {
		// With the host setting, every server choice names that host (the port is in the URLs).
		for (int i = 0; Server != null && i < ServerHosts.length; i++) {
			// replaceFirst strips a trailing colon followed by digits, which is the port: "s:8080"
			// gives "s". A property with no port, or one whose tail is not all digits such as
			// "s:80x", passes through whole. All four slots receive the same value. The loop tests
			// Server on every pass, so a null property runs no iteration.
			ServerHosts[i] = Server.replaceFirst(":\\d+$", "");
		}
	}
	
	// Network Setting
	public static int ConnectTimeout = 30;
	/**
	 * ReadTimeout starts at 30, the same as ConnectTimeout. They are separate fields, so one can
	 * be reassigned without the other.
	 */
	public static int ReadTimeout = 30;
	/**
	 * RetryCount starts at 10. It is a plain int that any class may set, and nothing in this class
	 * checks its range, so zero or negative values are accepted here.
	 */
	public static int RetryCount = 10;
	
	// User Setting
	public static String DefaultLanguage = "Traditional Chinese";
	/**
	 * DefaultLanguage holds the same text as element 0 of this array, so an equals comparison
	 * between them matches. Renaming either one alone ends that match.
	 */
	public static String[] LanguageNames = new String[] {"Traditional Chinese", "Simplify Chinese", "English"};
	
	/**
	 * ChoiceMenu.MODE_MULTI, written as its value: ChoiceMenu's statics read AppConfig's, so
	 * naming ChoiceMenu here would initialise it before those fields are set (selectFrames 0, black).
	 */
	public static int DefaultDisplayMode = 0;
	/**
	 * DefaultFontSize is only a number. It is a separate field from DefaultFont, which is created
	 * once during class initialisation and is not rebuilt when this value changes.
	 */
	public static int DefaultFontSize = 7;
	/**
	 * The frames side by side in the selection images: the list screens divide an image's width by
	 * it, so it must not be zero.
	 */
	public static int DefaultSelectFrames = 1;
	
	/**
	 * The two user names sit at indices 0 and 1. As with every array field here, a caller that
	 * indexes past 1 gets ArrayIndexOutOfBoundsException.
	 */
	public static String[] DemoUsers = new String[] {"demouser1", "demouser2"};
	
	// Color Setting
    public static int ColorDarkGrayA =  3684408;
    /**
     * 16777215 is 0xFFFFFF, which is 2^24 − 1 with all of the low 24 bits set. ColorWhiteB through
     * ColorWhiteS all repeat this number.
     */
    public static int ColorWhite =   16777215;
    /**
     * 2631720 is 0x282828, three equal bytes. It is not zero, unlike ColorBlack. ColorBlackC, D,
     * G, H, I, J and K hold the same number.
     */
    public static int ColorBlackA =  2631720;
    /**
     * 3684408 is 0x383838. ColorDarkGrayA, C, D, E, F, G, H, J, K and L hold it too;
     * ColorDarkGrayI alone among them has a different number.
     */
    public static int ColorDarkGrayB =  3684408;
    /**
     * ColorWhiteB opens a run of fields named for white that share one number. Each is still its
     * own field, so reassigning one leaves the rest at 16777215.
     */
    public static int ColorWhiteB =   16777215;
    public static int ColorDarkGrayC =  3684408;
    public static int ColorWhiteC =   16777215;
    public static int ColorWhiteD =  16777215;
    /**
     * ColorBlack is zero, with every bit clear. ColorBlackB, E, F and L are zero as well, while
     * the other lettered ColorBlack fields hold 2631720. A name's letter does not tell which of
     * the two values it holds.
     */
    public static int ColorBlack = 0;
    /**
     * 5945833 is 0x5AB9E9. ColorBlueGrayB through ColorBlueGrayG repeat it.
     */
    public static int ColorBlueGrayA =  5945833;
    /**
     * ColorSelectedText is copied from this field when the class initialises. Because an int is
     * copied by value, a later assignment here does not reach ColorSelectedText.
     */
    public static int ColorBlackB =  0;
    /**
     * 6723993 is 0x669999. No other colour field in this class holds it.
     */
    public static int ColorTealA =  6723993;
    /**
     * 13749710 is 0xD1CDCE in hex. ColorPaleGrayB holds the same number.
     */
    public static int ColorPaleGrayA =  13749710;
    public static int ColorWhiteE =  16777215;
    public static int ColorBlackC =  2631720;
    public static int ColorBlueGrayB =  5945833;
    public static int ColorPaleGrayB =  13749710;
    public static int ColorWhiteF =  16777215;
    /**
     * 14540253 is 0xDDDDDD, three equal bytes. ColorLightGrayB holds the same number.
     */
    public static int ColorLightGrayA =  14540253;
    public static int ColorBlackD =  2631720;
    /**
     * 9160000 is 0x8BC540 in hex. ColorGreenB repeats it.
     */
    public static int ColorGreenA = 9160000;
    public static int ColorBlueGrayC =  5945833;
    public static int ColorWhiteG =  16777215;
    public static int ColorLightGrayB = 14540253;
    public static int ColorDarkGrayD = 3684408;
    public static int ColorWhiteH =  16777215;
    public static int ColorGreenB = 9160000;
    public static int ColorDarkGrayE = 3684408;
    public static int ColorWhiteI =  16777215;
    public static int ColorDarkGrayF = 3684408;
    public static int ColorWhiteJ =  16777215;
    public static int ColorWhiteK = 16777215;
    /**
     * This is zero again, like ColorBlack and ColorBlackB, even though its neighbours ColorBlackG
     * to ColorBlackK hold 2631720.
     */
    public static int ColorBlackE = 0;
    public static int ColorBlueGrayD = 5945833;
    public static int ColorBlackF = 0;
    public static int ColorDarkGrayG = 3684408;
    public static int ColorBlueGrayE = 5945833;
    public static int ColorBlackG = 2631720;
    public static int ColorBlackH = 2631720;
    public static int ColorWhiteL =  16777215;
    public static int ColorWhiteM = 16777215;
    public static int ColorDarkGrayH = 3684408;
    public static int ColorBlueGrayF = 5945833;
    public static int ColorBlackI = 2631720;
    public static int ColorBlackJ = 2631720;
    public static int ColorWhiteN =  16777215;
    public static int ColorWhiteO = 16777215;
    public static int ColorWhiteP = 16777215;
    /**
     * 12303291 is 0xBBBBBB. ColorSilver is the only field here with that number.
     */
    public static int ColorSilver = 12303291;
    /**
     * 2236962 is 0x222222. That is lower than the 0x383838 shared by every other ColorDarkGray
     * field.
     */
    public static int ColorDarkGrayI = 2236962;
    public static int ColorDarkGrayJ = 3684408;
    public static int ColorWhiteQ = 16777215;
    public static int ColorDarkGrayK = 3684408;
    public static int ColorWhiteR = 16777215;
    public static int ColorWhiteS = 16777215;
    public static int ColorBlueGrayG = 5945833;
    public static int ColorBlackK = 2631720;
    /**
     * ColorBlackL is zero, so it matches ColorBlack and not the 2631720 held by ColorBlackK on the
     * line above.
     */
    public static int ColorBlackL = 0;
    public static int ColorDarkGrayL = 3684408;
    /**
     * 5789784 is 0x585858. ColorRowOdd takes its value from this field.
     */
    public static int ColorGray = 5789784;
    /**
     * ColorRowEven is copied from ColorDarkGrayL during class initialisation. Since the int is
     * copied, a later assignment to ColorDarkGrayL leaves ColorRowEven at 3684408. It must stay
     * below ColorDarkGrayL, because Java rejects reading a static field by simple name above its
     * declaration.
     */
    public static int ColorRowEven = ColorDarkGrayL;
    /**
     * ColorRowOdd follows the same copy rule as ColorRowEven. It keeps 5789784 even if ColorGray
     * is reassigned afterward, and it must stay below ColorGray's declaration.
     */
    public static int ColorRowOdd = ColorGray;
    /** Text of the selected command-menu row (HudRenderer), after the menu colours 4 to 10. */
    public static int ColorSelectedText = ColorBlackB;
	
	//Logo Icon Setting
	public static String[] MainTabNames = new String[] {"Menu", "Community"};
	/**
	 * TabIconIds is index-aligned with MainTabNames, so entry i is the number kept for tab i, with
	 * two entries in each array. The numbers are stored exactly as given.
	 */
	public static int[] TabIconIds = new int[] {19, 1};
    /**
     * TabDefaults is a third array in the same tab order. Adding a tab means growing all three
     * arrays together; otherwise an index that is valid in one array is out of bounds in another.
     */
    public static int[] TabDefaults = new int[] {1, 0};
	
	// English Strings
	public static String[] EnglishStrings = new String[] {
		"My Feeds", "My Clips", "My Updates", "Back", "Channel","Clip", "Move", "Hide Pic", "Email",
		"Actual size", "Menu", "Fit size", "Next", "Prev","Save","Show Pic", "Source", "Subscribe",
		"Unclip", "Unsubscribe", "Zoom In", "Zoom out", "Select", "Send","Exit","Login", 
		"Logout","Register","Ok","Edit","Submit","Search","Guest",
		"Unsubscribe Success !","Unsubscribe Fail !","Local News","World News","Entertainment","Sport News",
		"Finance News","Adult","Technology","Forward Article", "From email", "To email", "Leave message", "Subject",
		 "Email send !", "Fail to send !", "Clipping","Clip Success !","Clipping","Clip Fail !",
		 "Unclip","Unclip success !","Unclip","Unclip fail !", "BY", "Time", "Words", "no content",		
		 "User Setting", "Choice Menu", "Language", "Display Mode", "Font Size", "Download Limit", "List Number",
		 "Chinese", "English", "Japanese", "Spanish",
		"Multi Line", "Single Line", "Large", "Medium", "Small", "Max 10 Record /dl",
		"Max 20 Record /dl",	"Max 30 Record /dl", "Max 10 / page", "Max 20 / page", "Max 30 / page",
		"Loading", "New Version Update", "Now ?", "NO", "YES", 
		"Newsportal-News Suit", "Login name", "Password", "Confirm Password", "Login fail !",
		"Input Email !", "Email being used !", "Invalid Email !", "Input  password !", "Password mismatch !", 
		"Sorry, Try later !", "Input login name !", "Login name exist !", "Invalid login name !", "More", 		 
		"Words : "," words", "no content","Time : ", "By : ", "TODAY", "DAYS", "Stop", "Stopping",
		"Input License", "Trail Days", 
		
		"iTech Suit", "Tech News", "Internet World", "Mobile News", "Digit Products", "Blog Views",
		 "Finance Suit", "China Finance", "World Finance", "Stock Market", "Other Market", "Blog Views",
		 "News Suit", "Local News", "World News", "Entertainment", "Sport News", "Finance News",
		 "Show list item", "10 per page", "20 per page", "30 per page", "Max 10 Records", "Max 20 Records", "Max 30 Records", 
		 "Input Keywords", "Results",
		 
		 "This is trail version , only support to view "," latest contents, purchase the full version license.", "Email send.", "Eamil fail to send.",
		 "Clip article success.", "Clip article fail.", "Unclip article success.", "Unclip article fail.",
		 "There is a more update version, do you want to download it now ?", "This application will be close, and download will be start shortly, if there is problem please try the link ",
		 "You got a license code ", " , do you want to activate now ?",

		 "Unsubscribe Success.", "Unsubscribe Fail.",
		 "This is trail version , only support to view ", " latest contents, purchase the full version license.",
		 
		 "Subscribe Success.", "Subscribe Fail.", "Unsubscribe Success.", "Unsubscribe Fail.",
		 "Login fail, please try again", "Wrong License Code, try again , or use trail license 00000000000000 to continue trail.",
		 "Login fail, please try again.", "The trail license has been expire, Please go to http://www.vendor.example to buy a new product license.",
		 "Register account fail , please input your email.", "Register account fail, the email has been used , try another.", "Register account fail, invalid email.",
		 "Register account fail, please input password.", "Register account fail, password mismatch.",
		 "Register account fail, it is now not open to new account, try later.",
		 "Register account fail, please input login name.", "Register account fail, the login name exist.",
		 "Register account fail , invalid login name.", "Sorry, the forum is not currently open",
		 " Trail Days", "Trail code: ",
		 
		 "Next Page: Left Button", "Prev Page: Right Button", "Exception : ",
		 "Network Time Out", "Network problem, please try again", 
		 
		 "China News", "Finance", "Entertains", "Sports", "Tech",
			"China Fin.", "World Fin.", "Stock News", "Others", "Blog View",
			"Tech News", "IT News", "Mobile", "Others", "Blog View",
			"All Sports", "Football", "basketball", "Others", "Blog view",
			"Entertains", "Digital", "Health", "Interest", "Blog view",
			
			"Traditional Chinese", "Simplify Chinese", "English", "Sorry , you have not login yet, do you want to login now ?",
			"Waiting", "Read : ", "processing", 
			"You need to exit the application to continue, do you want to exit now ?",
			"You need to exit the application to view the source, do you want to exit now ?",
			"Sorry, the handset do not support this function",
			"Network Problem, Reason : ", "Update", "Cancel", "Ok", "To page",
			"Please wait...", "Input page", "Network error, please try again",
			"The license activated successfully !", "Sorry , the license is fail to activate .", "Add Stock to watch list Success.",
			"Already add to watch list.", "Fail to add to watch list.", "Remove Stock from watch list Success.", "Fail to remove from watch list.", 
			"Initializing", "Opening", "Connecting",
		 
			// Forum strings
			"Post","Reply","Forum","online","Content", "Reply ok.", "Reply fail.", "Post ok.", "Post fail.",
			"New Post", "Reply post", 
			
			"Latest Update","Forums", "Connection Type","HTTP Connection","Socket Connection","World Football",
			"Register account success!",
			
			"Not enought memory to load normal mode, enter simple mode now, please wait...",
			"Sorry, this data currently not support this function .",
			"All information of this product is for REFERENCE ONLY, it is user's own responsibility for any loss or damage arising from any inaccuracy or omission, if accept the terms choose YES to continue.",
			
			"Press key 1 to register, or visit http://www.vendor.example for support",
			"Product expired, to view all data, Please visit http://www.vendor.example to buy.",
			
			// UG strings
			"Setting","Proxy Connection", 
			
			"Server", "HK Server","CN Server1","CN Server2","TW Server",
			
			"Activities", "Column", "NX Technology", "CAX Technology", "Comprehensive Technology", "Supply and demand", "Computer technology", "Entertainment","UG Office",
			
			"World Index", "HK Index", "HK Stock Ranking", "HK Finance",
			"CN Index", "CN Stock Ranking", "CN Finance", 
			"Commodity", "FX Market", 
			
			"HK Stock quote", "Stock code","Data", "Chart", "News", "Info",
						
			"Auto Update", "Add", "Remove", "Calendar",	"Update Time",
			"3 minutes",	"1 minutes", "30 seconds", "15 seconds",
			"Ads", "Update Info", "Show Info", 
			
			"Sorry, not enough runtime memory 600k ",
			"Too little memory to run the application",
			"Map data", "Map info", "Map data error", "No map data !",
			
			"Name : ", "Food : ", "List View", "Album View", "Confirm",
			
			"Product Key",	"Input product key", "Press enter the product key , for support please email to cs@vendor.example ",
			"Do you want to input product key to activate the application ?  choose yes to input the key.",
			
			"To purchase or more other product, please visit http://www.vendor.example/city",
			"This is trail version, you need to upgrade the product to access full functions , do you want to upgrade the product now ?",
			
			"Position", "Comment", 
			
			"Sorry , your account is expired, do you want to subscribe the service now ?",
			"Thanks for using City Guide, please follow the step to complete the order. ",
			"1. Please make sure your email below is correct, then confirm and send an email order ",
			"2. Read the email, choose the payment method and proceed ",
			"3. Once complete the payment, the license key will send to you immediately",
			
			"24 Hours money back guarantee", "Purchase Order", "Email to receive order",  "My Alert List :",
			
			"Thanks for using city guide, you can subcribe the service for 20% off now,want to order now ?",
			"Order now for US1.79 Only", "order",
			
			"Fail to send to your email , please make sure your email is correct",
			"Order have been sent to your email , please check your email and follow the instruction to proceed the payment",
			
			"Email box", "Mobile number",
			
			"Hints: Number pad for stock code input,Left Softkey for Menu, Right Softkey for Back/Cancel"
			
	};
	
	public static String[] TraditionalChineseStrings = new String[] {
		"\u6211\u7684\u8cc7\u8a0a\u983b\u9053", "\u6211\u7684\u6536\u85cf\u593e", "\u6700\u65b0\u66f4\u65b0", "\u8fd4\u56de", "\u983b\u9053", 
		"\u6536\u85cf", "\u79fb\u52d5", "\u4e0d\u986f\u793a\u76f8\u7247", "\u96fb\u90f5", "\u539f\u672c\u5927\u5c0f",
		"\u76ee\u9304", "\u5168\u5c4f\u5927\u5c0f", "\u4e0b\u4e00\u9801", "\u4e0a\u4e00\u9801", "\u5132\u5b58",
		"\u986f\u793a\u76f8\u7247", "\u539f\u6587\u4ef6", "\u8a02\u95b1", "\u522a\u9664\u6536\u85cf", "\u522a\u9664\u8a02\u95b1", 
		"\u653e\u5927", "\u7e2e\u5c0f", "\u9078\u64c7", "\u767c\u51fa", "\u9000\u51fa", 
		"\u767b\u5165", "\u767b\u51fa", "\u8a3b\u518a", "\u78ba\u5b9a", "\u66f4\u6539",
		"\u63d0\u4ea4", "\u641c\u5c0b", "\u8a2a\u5ba2", "\u522a\u9664\u8a02\u95b1\u6210\u529f !", "\u522a\u9664\u8a02\u95b1\u5931\u6557 !",
		"\u672c\u5730\u65b0\u805e", "\u5404\u5730\u65b0\u805e", "\u5a1b\u6a02\u65b0\u805e", "\u9ad4\u80b2\u65b0\u805e", "\u8ca1\u7d93\u65b0\u805e",
		"\u6210\u4eba\u8cc7\u8a0a", "\u79d1\u6280\u8cc7\u8a0a", "\u8f49\u767c\u6587\u7ae0", "\u767c\u4ef6\u4eba", "\u6536\u4ef6\u4eba",
		"\u7559\u8a00", "\u4e3b\u984c", "\u90f5\u4ef6\u767c\u9001\u6210\u529f !", "\u90f5\u4ef6\u767c\u9001\u5931\u6557 !",
		"\u6536\u85cf\u6587\u7ae0", "\u6536\u85cf\u6210\u529f !", "\u6536\u85cf\u6587\u7ae0", "\u6536\u85cf\u5931\u6557 !", "\u522a\u9664\u6536\u85cf\u6587\u7ae0",
		"\u522a\u9664\u6536\u85cf\u6587\u7ae0\u6210\u529f !", "\u522a\u9664\u6536\u85cf\u6587\u7ae0", "\u522a\u9664\u6536\u85cf\u6587\u7ae0\u5931\u6557 !", "\u4f86\u6e90",
		"\u6642\u9593", "\u5b57\u6578", "\u6c92\u6709\u5167\u5bb9",
	
		"\u7528\u6236\u8a2d\u5b9a", "\u9078\u64c7\u76ee\u7da0", "\u986f\u793a\u8a9e\u8a00", "\u986f\u793a\u65b9\u5f0f", "\u5b57\u9ad4\u5927\u5c0f",
		"\u6bcf\u6b21\u4e0b\u8f09\u9650\u5236", "\u6bcf\u6b21\u986f\u793a\u6587\u7ae0\u6578\u76ee", "\u4e2d\u6587",
		"\u82f1\u6587", "\u65e5\u6587", "\u897f\u73ed\u7259\u6587",
		
		"\u591a\u884c\u986f\u793a", "\u55ae\u884c\u986f\u793a", "\u6700\u5927", "\u9069\u4e2d", "\u6700\u5c0f",
		"\u6700\u591a\u4e0b\u8f0910\u689d\u76ee", "\u6700\u591a\u4e0b\u8f0920\u689d\u76ee", "\u6700\u591a\u4e0b\u8f0930\u689d\u76ee", "\u6bcf\u9801\u6700\u591a10\u689d",
		"\u6bcf\u9801\u6700\u591a20\u689d", "\u6bcf\u9801\u6700\u591a30\u689d",
		"\u9023\u63a5\u4e2d", "\u7acb\u5373\u66f4\u65b0\u7248\u672c", "\u55ce ?", "\u5426", "\u662f",
		
		"Newsportal-\u65b0\u805e\u8cc7\u8a0a\u7248", "\u767b\u5165\u540d\u7a31", "\u5bc6\u78bc", "\u78ba\u5b9a\u5bc6\u78bc", "\u767b\u5165\u5931\u6557 !",
		"\u8acb\u8f38\u5165\u5bc6\u78bc !", "\u96fb\u90f5\u5df2\u88ab\u7528 !", "\u96fb\u90f5\u683c\u5f0f\u4e0d\u6b63\u78ba !", "\u8f38\u5165\u5bc6\u78bc !", 
		"\u5bc6\u78bc\u4e0d\u76f8\u540c !",
		"\u5c0d\u4e0d\u8d77, \u7a0d\u5f8c\u518d\u8a66 !", "\u8f38\u5165\u767b\u5165\u540d\u7a31 !", "\u7528\u6236\u5df2\u5b58\u5728 !", "\u767b\u5165\u540d\u7a31\u4e0d\u6b63\u78ba !", "\u66f4\u591a",
		"\u6587\u7ae0\u5b57\u6578 : ", " \u5b57", "\u6c92\u6709\u5167\u5bb9", "\u6642\u9593 : ", "\u4f5c\u8005 : ", 
		"\u4eca\u65e5", "\u5929", "\u505c\u6b62", "\u505c\u6b62\u4e2d", "\u8acb\u8f38\u5165\u53d7\u6b0a\u78bc", "\u65e5\u8a66\u7528",
		
		"IT \u6578\u78bc\u7248", "\u79d1\u6280\u65b0\u805e", "IT \u4e92\u806f\u7db2", "\u624b\u6a5f\u8cc7\u8a0a", 
		"\u6578\u78bc\u8cc7\u8a0a", "\u7db2\u53cb\u535a\u5ba2", "\u65b0\u805e\u8ca1\u7d93\u7248", "\u4e2d\u570b\u8ca1\u7d93", "\u570b\u969b\u8ca1\u7d93", "\u80a1\u7968\u5e02\u5834",
		"\u5176\u5b83\u5e02\u5834", "\u535a\u5ba2\u89c0\u9ede", "\u570b\u5167\u65b0\u805e\u7248", "\u7126\u70b9\u65b0\u805e", 
		"\u8ca1\u7d93\u6d88\u606f", "\u5a1b\u6a02\u65b0\u805e", "\u9ad4\u80b2\u65b0\u805e", "\u8ca1\u7d93\u6d88\u606f",
		"\u986f\u793a\u5217\u8868\u6578\u76ee", "\u6bcf\u980110\u689d", "\u6bcf\u980120\u689d", "\u6bcf\u980130\u689d",  "\u6700\u591a10\u689d\u8a0a\u606f", "\u6700\u591a20\u689d\u8a0a\u606f", "\u6700\u591a30\u689d\u8a0a\u606f",
		"\u8f38\u5165\u95dc\u9375\u8a5e", "\u7d50\u679c",
		
		 "\u6b64\u7522\u54c1\u70ba\u8a66\u7528\u7248, \u53ea\u652f\u6301\u95b1\u89bd\u6700\u65b0", 
		 " \u7de8\u6587\u7ae0\u5167\u5bb9, \u5982\u6b32\u95b1\u89bd\u6240\u6709\u6587\u7ae0, \u8acb\u5230\u5ee0\u5546\u7db2\u7ad9\u8cfc\u8cb7\u672c\u6b64\u7522\u54c1\u7684\u6388\u6b0a\u78bc, \u8b1d\u8b1d\u3002",
		 "\u90f5\u4ef6\u767c\u9001\u6210\u529f\u3002", "\u90f5\u4ef6\u767c\u9001\u5931\u6557\u3002", "\u6210\u529f\u6536\u85cf\u672c\u6587\u3002", "\u672a\u80fd\u6210\u529f\u6536\u85cf\u672c\u6587\u3002", 
		 "\u6210\u529f\u79fb\u9664\u672c\u6587\u3002", "\u672a\u80fd\u6210\u529f\u79fb\u9664\u672c\u6587\u3002",
		 "\u672c\u7522\u54c1\u6709\u66f4\u65b0\u7248, \u662f\u5426\u8981\u73fe\u5728\u4e0b\u8f09\u66f4\u65b0?", 
		 "\u5c07\u6703\u9000\u51fa\u6b64\u7a0b\u5e8f\u4e26\u9032\u884c\u5b89\u88dd, \u5982\u672a\u80fd\u6210\u529f\u5b89\u88dd, \u7528\u6236\u53ef\u76f4\u63a5\u5230\u7db2\u7ad9\u4e0b\u8f09",
		 "\u60a8\u6709\u4e00\u500b\u65b0\u7684\u6388\u6b0a\u78bc",
		 " , \u73fe\u5728\u662f\u5426\u8981\u52a0\u6b64\u78bc\u5230\u672c\u7522\u54c1?", 
		 
		 "\u89e3\u9664\u8a02\u95b1\u6210\u529f\u3002", "\u89e3\u9664\u8a02\u95b1\u5931\u6557\u3002",
		 "\u6b64\u7522\u54c1\u70ba\u8a66\u7528\u7248, \u53ea\u652f\u6301\u95b1\u89bd\u6700\u65b0", 
		 " \u7de8\u6587\u7ae0\u5167\u5bb9, \u5982\u6b32\u95b1\u89bd\u6240\u6709\u6587\u7ae0, \u8acb\u5230\u5ee0\u5546\u7db2\u7ad9\u8cfc\u8cb7\u672c\u6b64\u7522\u54c1\u7684\u6388\u6b0a\u78bc, \u8b1d\u8b1d",
		 
		 "\u8a02\u95b1\u6210\u529f\u3002", "\u8a02\u95b1\u5931\u6557\u3002",
		 "\u89e3\u9664\u8a02\u95b1\u6210\u529f\u3002", "\u89e3\u9664\u8a02\u95b1\u5931\u6557\u3002", 
		
		 "\u767b\u5165\u5931\u6557, \u8acb\u518d\u8a66\u3002",
		 "\u4e0d\u662f\u6709\u6548\u7684\u6388\u6b0a\u78bc, \u8acb\u518d\u8a66, \u5982\u8981\u7e7c\u7e8c\u8a66\u7528, \u53ef\u7528\u8a66\u7528\u78bc00000000000000\u8a66\u7528\u672c\u7522\u54c1\u3002",
		 "\u767b\u5165\u5931\u6557, \u8acb\u518d\u8a66\u3002",
		 "\u8a66\u7528\u671f\u5df2\u5b8c\u7d50,\u5982\u6b32\u7e7c\u7e8c\u4f7f\u7528, \u8acb\u53bb http://www.vendor.example \u8cfc\u8cb7\u672c\u7522\u54c1\u7684\u6388\u6b0a\u78bc, \u8b1d\u8b1d\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u8acb\u8f38\u5165\u4f60\u7684\u90f5\u7bb1\u5730\u5740\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u90f5\u7bb1\u5df2\u7528, \u8acb\u7528\u5176\u5b83\u90f5\u7bb1\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u6c92\u6548\u7684\u90f5\u7bb1\u5730\u5740\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u8acb\u8f38\u5165\u5bc6\u78bc\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u5bc6\u78bc\u4e0d\u6b63\u78ba\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u73fe\u5728\u7cfb\u7d71\u672a\u80fd\u8a3b\u518a\u65b0\u7528\u6236, \u8acb\u7a0d\u5f8c\u518d\u8a66\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u8acb\u8f38\u5165\u4f60\u7684\u7528\u6236\u540d\u7a31\u3002",
		 "\u8a3b\u518a\u5931\u6557, \u7528\u6236\u5df2\u5b58\u5728\u3002", "\u8a3b\u518a\u5931\u6557, \u6c92\u6548\u7684\u7528\u6236\u540d\u3002",
		 "\u5c0d\u4e0d\u8d77, \u8ad6\u58c7\u529f\u80fd\u66ab\u672a\u958b\u653e\u3002", " \u65e5\u8a66\u7528",
		 "\u8a66\u7528\u6388\u6b0a\u78bc: ",
		
		 "\u4e0b\u4e00\u9801: \u5411\u5de6\u9375", "\u4e0a\u4e00\u9801: \u5411\u53f3\u9375", "\u932f\u8aa4 : ",
		 "\u7db2\u7d61\u903e\u6642", "\u7db2\u7d61\u932f\u8aa4\uff0c\u3000\u8acb\u7a0d\u5f8c\u518d\u8a66",
		
		 "\u7126\u9ede\u65b0\u805e", "\u8ca1\u7d93\u6d88\u606f", "\u5a1b\u6a02\u65b0\u805e", "\u9ad4\u80b2\u65b0\u805e", "\u79d1\u6280\u65b0\u805e",
			"\u4e2d\u570b\u8ca1\u7d93", "\u570b\u969b\u8ca1\u7d93", "\u80a1\u7968\u5e02\u5834", "\u5176\u5b83\u5e02\u5834", "\u535a\u5ba2\u89c0\u9ede",
			"\u79d1\u6280\u65b0\u805e", "IT \u4e92\u806f\u7db2", "\u624b\u6a5f\u8cc7\u8a0a", "\u6578\u78bc\u8cc7\u8a0a", "\u7db2\u53cb\u535a\u5ba2",
			"\u9ad4\u80b2\u65b0\u805e", "\u8db3\u7403\u65b0\u805e", "\u7c43\u7403\u65b0\u805e", "\u5176\u5b83\u9ad4\u80b2", "\u7db2\u53cb\u535a\u5ba2",
			"\u5a1b\u6a02\u65b0\u805e", "\u6d41\u884c\u6578\u78bc", "\u5065\u5eb7\u7537\u5973", "\u8da3\u5473\u751f\u6d3b", "\u7db2\u53cb\u535a\u5ba2",
			
			"\u7e41\u9ad4\u4e2d\u6587", "\u7c21\u9ad4\u4e2d\u6587", "\u82f1\u6587", "\u5c0d\u4e0d\u8d77 , \u60a8\u5c1a\u672a\u767b\u5165, \u662f\u5426\u8981\u73fe\u5728\u767b\u5165?", 
			"\u7b49\u5f85\u4e2d", "\u4e0b\u8f09 : ", "\u8655\u7406\u4e2d",
			"\u9700\u8981\u5148\u7d50\u675f\u672c\u7a0b\u5f0f\u4ee5\u7e7c\u7e8c\u57f7\u884c\u8acb\u6c42, \u60a8\u662f\u5426\u8981\u73fe\u5728\u7d50\u675f ?",
			"\u67e5\u770b\u539f\u6587\u9700\u8981\u5148\u7d50\u675f\u672c\u7a0b\u5f0f, \u60a8\u662f\u5426\u8981\u96e2\u958b\u4e26\u7e7c\u7e8c\u67e5\u770b ?",
			"\u5c0d\u4e0d\u8d77, \u60a8\u7684\u88dd\u7f6e\u4e0d\u652f\u6301\u6b64\u529f\u80fd",
			"\u7db2\u7d61\u554f\u984c, \u539f\u56e0 : ", 
			"\u66f4\u65b0", "\u53d6\u6d88", "\u78ba\u5b9a", "\u8df3\u9801", "\u8acb\u7a0d\u5019...", "\u8f38\u5165\u9801\u6578", "\u7db2\u7d61\u554f\u984c, \u8acb\u91cd\u8a66",
			"\u7522\u54c1\u78bc\u4f7f\u7528\u6210\u529f!", "\u5c0d\u4e0d\u8d77 , \u6b64\u7522\u54c1\u78bc\u4f7f\u7528\u932f\u8aa4","\u6210\u529f\u52a0\u5230\u81ea\u9078\u3002","\u5df2\u7d93\u52a0\u5230\u81ea\u9078\u3002", 
			"\u52a0\u5230\u81ea\u9078\u5931\u6557","\u6210\u529f\u79fb\u9664","\u672a\u80fd\u6210\u529f\u79fb\u9664",
			"\u521d\u59cb\u5316\u4e2d", "\u6253\u958b\u4e2d", "\u9023\u63a5\u4e2d", 
			
			"\u65b0\u5e16", "\u56de\u8986", "\u8ad6\u58c7", "\u5728\u7dda", "\u5167\u5bb9", "\u56de\u8986\u6210\u529f", "\u56de\u8986\u5931\u6557", "\u767c\u5e16\u6210\u529f", "\u767c\u5e16\u5931\u6557",
			"\u767c\u65b0\u5e16", "\u56de\u8986\u4e3b\u984c",
			"\u6700\u65b0\u66f4\u65b0", "\u8ad6\u58c7", "\u9023\u7dda\u65b9\u5f0f", "HTTP \u9023\u7dda", "Socket \u9023\u7dda","\u4e16\u754c\u8db3\u7403",
			"\u8a3b\u518a\u6210\u529f!",
			
			"\u5167\u5b58\u4e0d\u8db3,\u73fe\u5617\u8a66\u9032\u5165\u7c21\u55ae\u6a21\u5f0f, \u8acb\u7a0d\u5019...",
			"\u5c0d\u4e0d\u8d77, \u6b64\u6578\u64da\u66ab\u4e0d\u652f\u6301\u6b64\u529f\u80fd",
			"\u672c\u7522\u54c1\u5167\u6240\u6709\u8cc7\u6599\u50c5\u4f9b\u53c3\u8003, \u5c0d\u65bc\u4efb\u4f55\u56e0\u8cc7\u6599\u4e0d\u78ba\u6216\u907a\u6f0f\u800c\u5f15\u81f4\u4e4b\u640d\u5931\u6216\u640d\u5bb3,\u7528\u6236\u9700\u7368\u81ea\u627f\u64d4\u4e00\u5207\u8cac\u4efb, \u7528\u6236\u540c\u610f\u6b64\u4f7f\u7528\u689d\u6b3e\u8acb\u6309\u662f\u7e7c\u7e8c\u3002",
			
			"\u65b0\u7528\u6236\u8acb\u6309\u93751\u6ce8\u518a,\u6280\u8853\u652f\u6301\u8acb\u8a2a\u554fhttp://www.vendor.example",
			"\u7522\u54c1\u4f7f\u7528\u671f\u5df2\u904e,\u6b32\u89a7\u5168\u90e8\u8cc7\u8a0a, \u8acb\u5230 http://www.vendor.example \u8cfc\u8cb7\u672c\u7522\u54c1\u3002",
			
			"\u8bbe\u7f6e", "Proxy \u9023\u7dda",
			"\u670d\u52d9\u5668", "\u9999\u6e2f\u670d\u52d9\u5668","\u4e2d\u570b\u670d\u52d9\u56681","\u4e2d\u570b\u670d\u52d9\u56682","\u53f0\u7063\u670d\u52d9\u5668", 
			
			"UG\u5927\u8d5b\u6d3b\u52a8", "\u9752\u534eUG\u4e13\u680f", "NX\u6280\u672f\u4ea4\u6d41\u533a", 
			"CAX\u8f6f\u4ef6\u6280\u672f\u4ea4\u6d41\u533a", "\u7efc\u5408\u6280\u672f\u4ea4\u6d41\u533a", 
			"\u4f9b\u6c42\u5e73\u53f0", "\u7535\u8111\u6280\u672f\u4e13\u7248", "\u5a31\u4e50\u573a\u6240", "UG\u529e\u516c\u5ba4",
			
			"\u4e16\u754c\u884c\u60c5", "\u9999\u6e2f\u4e3b\u8981\u6307\u6578", "\u6e2f\u80a1\u6392\u884c",
			"\u8ca1\u7d93\u65b0\u805e", "\u4e2d\u570b\u4e3b\u8981\u6307\u6578", "\u80a1\u7968\u6392\u884c",
			"\u8ca1\u7d93\u65b0\u805e", "\u5546\u54c1\u671f\u8ca8", "\u5916\u6ed9\u5e02\u5834",  
			
			"\u6e2f\u80a1\u5831\u50f9", "\u80a1\u7968\u4ee3\u865f", "\u6578\u64da\u8cc7\u6599", "\u68d2\u5f62\u5716\u8868","\u76f8\u95dc\u65b0\u805e", "\u57fa\u672c\u8cc7\u6599", 
			
			"\u81ea\u52d5\u66f4\u65b0", "\u6dfb\u52a0", "\u79fb\u9664", "\u65e5\u8a8c", "\u66f4\u65b0\u6642\u9593",
			"\u6bcf3 \u5206\u9418",	"\u6bcf1 \u5206\u9418", "\u6bcf30 \u79d2", "\u6bcf15 \u79d2",
			"\u5ee3\u544a", "\u66f4\u65b0\u8cc7\u8a0a", "\u986f\u793a\u8cc7\u8a0a",
			
			"\u5c0d\u4e0d\u8d77, \u5167\u5b58\u4e0d\u5920 600k",
			"\u5167\u5b58\u592a\u5c11, \u7a0b\u5e8f\u53ef\u80fd\u7121\u6cd5\u6b63\u5e38\u904b\u4f5c",
			"\u5730\u5716\u66f4\u65b0\u4e2d", "\u8cc7\u8a0a\u66f4\u65b0\u4e2d", "\u8cc7\u8a0a\u66f4\u65b0\u932f\u8aa4", "\u6c92\u6709\u5730\u5716\u6578\u64da !",
			"\u540d\u7a31 : ", "\u83dc\u8272 : ", "\u5217\u8868\u6a21\u5f0f", "\u76f8\u7c3f\u6a21\u5f0f", "\u78ba\u8a8d", 

			"\u7522\u54c1\u8a3b\u518a", "\u8f38\u5165\u7522\u54c1\u78bc",
			"\u8acb\u8f38\u5165\u7522\u54c1\u7684\u8a3b\u518a\u78bc , \u5982\u6709\u6280\u8853\u554f\u984c\u53ef\u96fb\u90f5\u81f3 cs@vendor.example ",
			"\u6b61\u8fce\u4f7f\u7528\u672c\u7522\u54c1 , \u8acb\u8f38\u5165\u7522\u54c1\u8a3b\u518a\u78bc\u7e7c\u7e8c\u4f7f\u7528\u3002\u662f\u5426\u73fe\u5728\u8f38\u5165?", 
			"\u5982\u6b32\u8cfc\u8cb7\u6216\u8a66\u7528\u66f4\u591a\u7522\u54c1, \u8acb\u700f\u89bdhttp://www.vendor.example/city",
			"\u6b64\u70ba\u8a66\u7528\u7248,\u8acb\u5347\u7d1a\u4f7f\u7528\u5168\u90e8\u529f\u80fd,\u662f\u5426\u73fe\u5728\u5347\u7d1a?",
			
			"\u67e5\u770b\u5730\u5716", 
			"\u6211\u4f86\u8aaa\u8aaa","\u5c0a\u656c\u7684\u7528\u6236,\u5c0d\u4e0d\u8d77,\u4f60\u7684\u8cec\u865f\u5df2\u904e\u4f7f\u7528\u671f,\u9700\u8981\u8a02\u8cfc\u65b9\u53ef\u7e7c\u7e8c\u4f7f\u7528,\u73fe\u5728\u8a02\u8cfc\u5373\u53ef\u4eab\u534a\u50f9\u512a\u60e0,\u662f\u5426\u73fe\u5728\u8a02\u8cfc?",
			"\u5c0a\u91cd\u7684\u7528\u6236,\u591a\u8b1d\u4f7f\u7528\u57ce\u5e02\u901a\u7cfb\u5217,\u8acb\u5b89\u6307\u793a\u5b8c\u6210\u8a02\u8cfc\u3002 ",
			"1. \u8acb\u6838\u5c0d\u4ee5\u4e0b\u96fb\u90f5,\u5982\u7121\u554f\u984c\u78ba\u5b9a\u767c\u51fa,\u8a02\u8cfc\u8cec\u55ae\u6703\u767c\u9001\u5230\u4f60\u7684\u90f5\u7bb1,\u656c\u8acb\u67e5\u6536\u3002",
			"2. \u8acb\u67e5\u6536\u96fb\u90f5,\u9078\u53d6\u4f60\u7684\u4ed8\u6b3e\u65b9\u5f0f,\u4e26\u6309\u6307\u793a\u5b8c\u6210\u4ed8\u6b3e",
			"3. \u4ed8\u6b3e\u5b8c\u6210\u5f8c,\u8a3b\u518a\u78bc\u6703\u5373\u6642\u767c\u9001\u7d66\u4f60",
			
			"24 \u5c0f\u6642\u5167\u7121\u689d\u4ef6\u9000\u6b3e\u4fdd\u8b49","\u8a02\u8cfc", "\u767c\u51fa\u96fb\u90f5\u8cec\u55ae",  "\u6211\u7684\u63d0\u793a\u5217\u8868 :",	
			
			"\u591a\u8b1d\u4f7f\u7528\u57ce\u5e02\u901a\u7cfb\u5217,\u73fe\u5728\u8a02\u8cfc\u5373\u53ef\u4eab\u516b\u6298\u512a\u60e0,\u662f\u5426\u73fe\u5728\u8a02\u8cfc?",
			"\u73fe\u5728\u8a02\u8cfc\u53ea\u9700US1.79 ", "\u8a02\u8cfc",
			
			"\u672a\u80fd\u6210\u529f\u767c\u9001\u96fb\u90f5,\u8acb\u6aa2\u67e5\u4f60\u7684\u96fb\u90f5\u5730\u5740\u662f\u5426\u6b63\u78ba",
			"\u8a02\u8cfc\u8cec\u55ae\u5df2\u7d93\u767c\u9001\u5230\u4f60\u7684\u90f5\u7bb1,\u656c\u8acb\u67e5\u6536,\u4e26\u6309\u6307\u793a\u5b8c\u6210\u8a02\u8cfc\u53ca\u4ed8\u6b3e",	
			
			"\u90f5\u7bb1\u5730\u5740", "\u624b\u6a5f\u865f\u78bc",

			"\u4f7f\u7528\u63d0\u793a:\u6309\u6578\u5b57\u9375\u8f38\u5165\u80a1\u50f9\u4ee3\u78bc\u5831\u50f9, \u6309\u5de6\u9375\u986f\u793a\u76ee\u9304, \u6309\u53f3\u9375\u8fd4\u56de\u6216\u53d6\u6d88" 
	};
	
	public static String[] SimplifiedChineseStrings = new String[] {"\u6211\u7684\u8d44\u8baf\u9891\u9053", "\u6211\u7684\u6536\u85cf\u5939", "\u6700\u65b0\u66f4\u65b0", "\u8fd4\u56de", "\u9891\u9053", "\u6536\u85cf", "\u79fb\u52a8", "\u4e0d\u663e\u793a\u76f8\u7247", "\u7535\u90ae", "\u539f\u672c\u5927\u5c0f", "\u76ee\u5f55", "\u5168\u5c4f\u5927\u5c0f", "\u4e0b\u4e00\u9875", "\u4e0a\u4e00\u9875", "\u50a8\u5b58", "\u663e\u793a\u76f8\u7247", "\u539f\u6587\u4ef6", "\u8ba2\u9605", "\u5220\u9664\u6536\u85cf", "\u5220\u9664\u8ba2\u9605", "\u653e\u5927", "\u7f29\u5c0f", "\u9009\u62e9", "\u53d1\u51fa", "\u9000\u51fa", "\u767b\u5165", "\u767b\u51fa", "\u6ce8\u518c", "\u786e\u5b9a", "\u66f4\u6539", "\u63d0\u4ea4", "\u641c\u5bfb", "\u8bbf\u5ba2", "\u5220\u9664\u8ba2\u9605\u6210\u529f !", "\u5220\u9664\u8ba2\u9605\u5931\u8d25 !","\u672c\u5730\u65b0\u95fb", "\u5404\u5730\u65b0\u95fb", "\u5a31\u4e50\u65b0\u95fb", "\u4f53\u80b2\u65b0\u95fb", "\u8d22\u7ecf\u65b0\u95fb", "\u6210\u4eba\u8d44\u8baf", "\u79d1\u6280\u8d44\u8baf", "\u8f6c\u53d1\u6587\u7ae0", "\u53d1\u4ef6\u4eba", "\u6536\u4ef6\u4eba", "\u7559\u8a00", "\u4e3b\u9898",  "\u90ae\u4ef6\u53d1\u9001\u6210\u529f !", "\u90ae\u4ef6\u53d1\u9001\u5931\u8d25 !", "\u6536\u85cf\u6587\u7ae0", "\u6536\u85cf\u6210\u529f !", "\u6536\u85cf\u6587\u7ae0", "\u6536\u85cf\u5931\u8d25 !", "\u5220\u9664\u6536\u85cf\u6587\u7ae0", "\u5220\u9664\u6536\u85cf\u6587\u7ae0\u6210\u529f !", "\u5220\u9664\u6536\u85cf\u6587\u7ae0", "\u5220\u9664\u6536\u85cf\u6587\u7ae0\u5931\u8d25 !", "\u6765\u6e90", "\u65f6\u95f4", "\u5b57\u6570", "\u6ca1\u6709\u5185\u5bb9", "\u7528\u6237\u8bbe\u5b9a", "\u9009\u62e9\u76ee\u7eff", "\u663e\u793a\u8bed\u8a00", "\u663e\u793a\u65b9\u5f0f", "\u5b57\u4f53\u5927\u5c0f", "\u6bcf\u6b21\u4e0b\u8f7d\u9650\u5236", "\u6bcf\u6b21\u663e\u793a\u6587\u7ae0\u6570\u76ee", "\u4e2d\u6587", "\u82f1\u6587", "\u65e5\u6587", "\u897f\u73ed\u7259\u6587", "\u591a\u884c\u663e\u793a", "\u5355\u884c\u663e\u793a", "\u6700\u5927", "\u9002\u4e2d", "\u6700\u5c0f", "\u6700\u591a\u4e0b\u8f7d10\u6761\u76ee", "\u6700\u591a\u4e0b\u8f7d20\u6761\u76ee", "\u6700\u591a\u4e0b\u8f7d30\u6761\u76ee", "\u6bcf\u9875\u6700\u591a10\u6761", "\u6bcf\u9875\u6700\u591a20\u6761", "\u6bcf\u9875\u6700\u591a30\u6761", "\u8fde\u63a5\u4e2d","\u7acb\u5373\u66f4\u65b0\u7248\u672c", "\u5417 ?", "\u5426", "\u662f", "Newsportal-\u65b0\u95fb\u8d44\u8baf\u7248", "\u767b\u5165\u540d\u79f0", "\u5bc6\u7801", "\u786e\u5b9a\u5bc6\u7801", "\u767b\u5165\u5931\u8d25 !", "\u8bf7\u8f93\u5165\u5bc6\u7801 !", "\u7535\u90ae\u5df2\u88ab\u7528 !","\u7535\u90ae\u683c\u5f0f\u4e0d\u6b63\u786e !", "\u8f93\u5165\u5bc6\u7801 !", "\u5bc6\u7801\u4e0d\u76f8\u540c !", "\u5bf9\u4e0d\u8d77, \u7a0d\u540e\u518d\u8bd5 !", "\u8f93\u5165\u767b\u5165\u540d\u79f0 !", "\u7528\u6237\u5df2\u5b58\u5728 !", "\u767b\u5165\u540d\u79f0\u4e0d\u6b63\u786e !", "\u66f4\u591a", "\u6587\u7ae0\u5b57\u6570 : ", " \u5b57", "\u6ca1\u6709\u5185\u5bb9","\u65f6\u95f4 : ", "\u4f5c\u8005 : ", "\u4eca\u65e5", "\u5929", "\u505c\u6b62", "\u505c\u6b62\u4e2d", "\u8bf7\u8f93\u5165\u53d7\u6743\u7801", "\u65e5\u8bd5\u7528", "IT \u6570\u7801\u7248", "\u79d1\u6280\u65b0\u95fb", "IT \u4e92\u8054\u7f51", "\u624b\u673a\u8d44\u8baf", "\u6570\u7801\u8d44\u8baf", "\u7f51\u53cb\u535a\u5ba2", "\u65b0\u95fb\u8d22\u7ecf\u7248", "\u4e2d\u56fd\u8d22\u7ecf", "\u56fd\u9645\u8d22\u7ecf", "\u80a1\u7968\u5e02\u573a", "\u5176\u5b83\u5e02\u573a", "\u535a\u5ba2\u89c2\u70b9", "\u56fd\u5185\u65b0\u95fb\u7248", "\u7126\u70b9\u65b0\u95fb", "\u8d22\u7ecf\u6d88\u606f", "\u5a31\u4e50\u65b0\u95fb", "\u4f53\u80b2\u65b0\u95fb", "\u8d22\u7ecf\u6d88\u606f", "\u663e\u793a\u5217\u8868\u6570\u76ee", "\u6bcf\u987510\u6761", "\u6bcf\u987520\u6761","\u6bcf\u987530\u6761",  "\u6700\u591a10\u6761\u8baf\u606f", "\u6700\u591a20\u6761\u8baf\u606f", "\u6700\u591a30\u6761\u8baf\u606f", "\u8f93\u5165\u5173\u952e\u8bcd", "\u7ed3\u679c", "\u6b64\u4ea7\u54c1\u4e3a\u8bd5\u7528\u7248, \u53ea\u652f\u6301\u9605\u89c8\u6700\u65b0", " \u7f16\u6587\u7ae0\u5185\u5bb9, \u5982\u6b32\u9605\u89c8\u6240\u6709\u6587\u7ae0, \u8bf7\u5230\u5382\u5546\u7f51\u7ad9\u8d2d\u4e70\u672c\u6b64\u4ea7\u54c1\u7684\u6388\u6743\u7801, \u8c22\u8c22\u3002", "\u90ae\u4ef6\u53d1\u9001\u6210\u529f\u3002", "\u90ae\u4ef6\u53d1\u9001\u5931\u8d25\u3002", "\u6210\u529f\u6536\u85cf\u672c\u6587\u3002", "\u672a\u80fd\u6210\u529f\u6536\u85cf\u672c\u6587\u3002", "\u6210\u529f\u79fb\u9664\u672c\u6587\u3002", "\u672a\u80fd\u6210\u529f\u79fb\u9664\u672c\u6587\u3002", "\u672c\u4ea7\u54c1\u6709\u66f4\u65b0\u7248, \u662f\u5426\u8981\u73b0\u5728\u4e0b\u8f7d\u66f4\u65b0?", "\u5c06\u4f1a\u9000\u51fa\u6b64\u7a0b\u5e8f\u5e76\u8fdb\u884c\u5b89\u88c5, \u5982\u672a\u80fd\u6210\u529f\u5b89\u88c5, \u7528\u6237\u53ef\u76f4\u63a5\u5230\u7f51\u7ad9\u4e0b\u8f7d", "\u60a8\u6709\u4e00\u4e2a\u65b0\u7684\u6388\u6743\u7801", " , \u73b0\u5728\u662f\u5426\u8981\u52a0\u6b64\u7801\u5230\u672c\u4ea7\u54c1?", "\u89e3\u9664\u8ba2\u9605\u6210\u529f\u3002", "\u89e3\u9664\u8ba2\u9605\u5931\u8d25\u3002", "\u6b64\u4ea7\u54c1\u4e3a\u8bd5\u7528\u7248, \u53ea\u652f\u6301\u9605\u89c8\u6700\u65b0", " \u7f16\u6587\u7ae0\u5185\u5bb9, \u5982\u6b32\u9605\u89c8\u6240\u6709\u6587\u7ae0, \u8bf7\u5230\u5382\u5546\u7f51\u7ad9\u8d2d\u4e70\u672c\u6b64\u4ea7\u54c1\u7684\u6388\u6743\u7801, \u8c22\u8c22","\u8ba2\u9605\u6210\u529f\u3002", "\u8ba2\u9605\u5931\u8d25\u3002",  "\u89e3\u9664\u8ba2\u9605\u6210\u529f\u3002", "\u89e3\u9664\u8ba2\u9605\u5931\u8d25\u3002","\u767b\u5165\u5931\u8d25, \u8bf7\u518d\u8bd5\u3002", "\u4e0d\u662f\u6709\u6548\u7684\u6388\u6743\u7801, \u8bf7\u518d\u8bd5, \u5982\u8981\u7ee7\u7eed\u8bd5\u7528, \u53ef\u7528\u8bd5\u7528\u780100000000000000\u8bd5\u7528\u672c\u4ea7\u54c1\u3002", "\u767b\u5165\u5931\u8d25, \u8bf7\u518d\u8bd5\u3002", "\u8bd5\u7528\u671f\u5df2\u5b8c\u7ed3,\u5982\u6b32\u7ee7\u7eed\u4f7f\u7528, \u8bf7\u53bb http://www.vendor.example \u8d2d\u4e70\u672c\u4ea7\u54c1\u7684\u6388\u6743\u7801, \u8c22\u8c22\u3002", "\u6ce8\u518c\u5931\u8d25, \u8bf7\u8f93\u5165\u4f60\u7684\u90ae\u7bb1\u5730\u5740\u3002","\u6ce8\u518c\u5931\u8d25, \u90ae\u7bb1\u5df2\u7528, \u8bf7\u7528\u5176\u5b83\u90ae\u7bb1\u3002","\u6ce8\u518c\u5931\u8d25, \u6ca1\u6548\u7684\u90ae\u7bb1\u5730\u5740\u3002", "\u6ce8\u518c\u5931\u8d25, \u8bf7\u8f93\u5165\u5bc6\u7801\u3002", "\u6ce8\u518c\u5931\u8d25, \u5bc6\u7801\u4e0d\u6b63\u786e\u3002", "\u6ce8\u518c\u5931\u8d25, \u73b0\u5728\u7cfb\u7edf\u672a\u80fd\u6ce8\u518c\u65b0\u7528\u6237, \u8bf7\u7a0d\u540e\u518d\u8bd5\u3002","\u6ce8\u518c\u5931\u8d25, \u8bf7\u8f93\u5165\u4f60\u7684\u7528\u6237\u540d\u79f0\u3002", "\u6ce8\u518c\u5931\u8d25, \u7528\u6237\u5df2\u5b58\u5728\u3002", "\u6ce8\u518c\u5931\u8d25, \u6ca1\u6548\u7684\u7528\u6237\u540d\u3002", "\u5bf9\u4e0d\u8d77, \u8bba\u575b\u529f\u80fd\u6682\u672a\u5f00\u653e\u3002", " \u65e5\u8bd5\u7528", "\u8bd5\u7528\u6388\u6743\u7801: ", "\u4e0b\u4e00\u9875: \u5411\u5de6\u952e", "\u4e0a\u4e00\u9875: \u5411\u53f3\u952e", "\u9519\u8bef : ", "\u7f51\u7edc\u903e\u65f6", "\u7f51\u7edc\u9519\u8bef\uff0c\u3000\u8bf7\u7a0d\u540e\u518d\u8bd5", "\u7126\u70b9\u65b0\u95fb", "\u8d22\u7ecf\u6d88\u606f", "\u5a31\u4e50\u65b0\u95fb", "\u4f53\u80b2\u65b0\u95fb", "\u79d1\u6280\u65b0\u95fb", "\u4e2d\u56fd\u8d22\u7ecf", "\u56fd\u9645\u8d22\u7ecf", "\u80a1\u7968\u5e02\u573a", "\u5176\u5b83\u5e02\u573a", "\u535a\u5ba2\u89c2\u70b9", "\u79d1\u6280\u65b0\u95fb", "IT \u4e92\u8054\u7f51", "\u624b\u673a\u8d44\u8baf", "\u6570\u7801\u8d44\u8baf", "\u7f51\u53cb\u535a\u5ba2", "\u4f53\u80b2\u65b0\u95fb", "\u8db3\u7403\u65b0\u95fb", "\u7bee\u7403\u65b0\u95fb", "\u5176\u5b83\u4f53\u80b2", "\u7f51\u53cb\u535a\u5ba2", "\u5a31\u4e50\u65b0\u95fb", "\u6d41\u884c\u6570\u7801", "\u5065\u5eb7\u7537\u5973",  "\u8da3\u5473\u751f\u6d3b", "\u7f51\u53cb\u535a\u5ba2", "\u7e41\u4f53\u4e2d\u6587", "\u7b80\u4f53\u4e2d\u6587", "\u82f1\u6587", "\u5bf9\u4e0d\u8d77 , \u60a8\u5c1a\u672a\u767b\u5165, \u662f\u5426\u8981\u73b0\u5728\u767b\u5165?",  "\u7b49\u5f85\u4e2d", "\u4e0b\u8f7d : ", "\u5904\u7406\u4e2d", "\u9700\u8981\u5148\u7ed3\u675f\u672c\u7a0b\u5f0f\u4ee5\u7ee7\u7eed\u6267\u884c\u8bf7\u6c42, \u60a8\u662f\u5426\u8981\u73b0\u5728\u7ed3\u675f ?", "\u67e5\u770b\u539f\u6587\u9700\u8981\u5148\u7ed3\u675f\u672c\u7a0b\u5f0f, \u60a8\u662f\u5426\u8981\u79bb\u5f00\u5e76\u7ee7\u7eed\u67e5\u770b ?", "\u5bf9\u4e0d\u8d77, \u60a8\u7684\u88c5\u7f6e\u4e0d\u652f\u6301\u6b64\u529f\u80fd",  "\u7f51\u7edc\u95ee\u9898, \u539f\u56e0 : ", "\u66f4\u65b0", "\u53d6\u6d88", "\u786e\u5b9a", "\u8df3\u9875", "\u8bf7\u7a0d\u5019...", "\u8f93\u5165\u9875\u6570", "\u7f51\u7edc\u95ee\u9898, \u8bf7\u91cd\u8bd5", "\u6388\u6743\u7801\u4f7f\u7528\u6210\u529f!", "\u5bf9\u4e0d\u8d77 , \u6b64\u6388\u6743\u7801\u4f7f\u7528\u9519\u8bef","\u6210\u529f\u52a0\u5230\u81ea\u9009\u3002","\u5df2\u7ecf\u52a0\u5230\u81ea\u9009\u3002","\u52a0\u5230\u81ea\u9009\u5931\u8d25","\u6210\u529f\u79fb\u9664","\u672a\u80fd\u6210\u529f\u79fb\u9664", "\u521d\u59cb\u5316\u4e2d", "\u6253\u5f00\u4e2d", "\u8fde\u63a5\u4e2d", 
			
 		 "\u65b0\u5e16", "\u56de\u590d", "\u8bba\u575b", "\u5728\u7ebf", "\u5185\u5bb9", "\u56de\u590d\u6210\u529f", "\u56de\u590d\u5931\u8d25", "\u53d1\u5e16\u6210\u529f", "\u53d1\u5e16\u5931\u8d25",
		 "\u53d1\u65b0\u5e16", "\u56de\u590d\u4e3b\u9898",
		 "\u6700\u65b0\u66f4\u65b0", "\u8bba\u575b", "\u8fde\u7ebf\u65b9\u5f0f", "HTTP \u8fde\u7ebf", "Socket \u8fde\u7ebf", "\u4e16\u754c\u8db3\u7403",
		 "\u6ce8\u518c\u6210\u529f!",
		 
		 "\u5185\u5b58\u4e0d\u8db3,\u73b0\u5c1d\u8bd5\u8fdb\u5165\u7b80\u5355\u6a21\u5f0f, \u8bf7\u7a0d\u5019...",
		 "\u5bf9\u4e0d\u8d77, \u6b64\u6570\u636e\u6682\u4e0d\u652f\u6301\u6b64\u529f\u80fd",
		 "\u672c\u4ea7\u54c1\u5185\u6240\u6709\u8d44\u6599\u4ec5\u4f9b\u53c2\u8003, \u5bf9\u4e8e\u4efb\u4f55\u56e0\u8d44\u6599\u4e0d\u786e\u6216\u9057\u6f0f\u800c\u5f15\u81f4\u4e4b\u635f\u5931\u6216\u635f\u5bb3,\u7528\u6237\u9700\u72ec\u81ea\u627f\u62c5\u4e00\u5207\u8d23\u4efb, \u7528\u6237\u540c\u610f\u6b64\u4f7f\u7528\u6761\u6b3e\u8bf7\u6309\u662f\u7ee7\u7eed\u3002",
		 
		 "\u65b0\u7528\u6237\u8bf7\u6309\u952e1\u6ce8\u518c,\u6280\u672f\u652f\u6301\u8bf7\u8bbf\u95eehttp://www.vendor.example",
		 "\u4ea7\u54c1\u4f7f\u7528\u671f\u5df2\u8fc7,\u6b32\u89c8\u5168\u90e8\u8d44\u8baf, \u8bf7\u5230 http://www.vendor.example \u8d2d\u4e70\u672c\u4ea7\u54c1\u3002",
				
		"\u8bbe\u7f6e", "Proxy \u8fde\u7ebf", 
		"\u670d\u52a1\u5668", "\u9999\u6e2f\u670d\u52a1\u5668","\u4e2d\u56fd\u670d\u52a1\u56681","\u4e2d\u56fd\u670d\u52a1\u56682","\u53f0\u6e7e\u670d\u52a1\u5668", 
		
		"UG\u5927\u8d5b\u6d3b\u52a8", "\u9752\u534eUG\u4e13\u680f", "NX\u6280\u672f\u4ea4\u6d41\u533a", 
		"CAX\u8f6f\u4ef6\u6280\u672f\u4ea4\u6d41\u533a", "\u7efc\u5408\u6280\u672f\u4ea4\u6d41\u533a", 
		"\u4f9b\u6c42\u5e73\u53f0", "\u7535\u8111\u6280\u672f\u4e13\u7248", "\u5a31\u4e50\u573a\u6240", "UG\u529e\u516c\u5ba4",
		
		"\u4e16\u754c\u884c\u60c5", "\u9999\u6e2f\u4e3b\u8981\u6307\u6570", "\u6e2f\u80a1\u6392\u884c",
		"\u8d22\u7ecf\u65b0\u95fb", "\u4e2d\u56fd\u4e3b\u8981\u6307\u6570", "\u80a1\u7968\u6392\u884c",
		"\u8d22\u7ecf\u65b0\u95fb", "\u5546\u54c1\u671f\u8d27", "\u5916\u6ed9\u5e02\u573a",  
		
		"\u6e2f\u80a1\u62a5\u4ef7", "\u80a1\u7968\u4ee3\u53f7", "\u6570\u636e\u8d44\u6599", 
		"\u68d2\u5f62\u56fe\u8868","\u76f8\u5173\u65b0\u95fb", "\u57fa\u672c\u8d44\u6599", 
		
		"\u81ea\u52a8\u66f4\u65b0", "\u6dfb\u52a0", "\u79fb\u9664", "\u65e5\u5fd7", "\u66f4\u65b0\u65f6\u95f4",
		"\u6bcf3 \u5206\u949f",	"\u6bcf1 \u5206\u949f", "\u6bcf30 \u79d2", "\u6bcf15 \u79d2",
		"\u5e7f\u544a", "\u66f4\u65b0\u8d44\u8baf", "\u663e\u793a\u8d44\u8baf",
		
		"\u5bf9\u4e0d\u8d77, \u5185\u5b58\u4e0d\u591f 600k",
		"\u5185\u5b58\u592a\u5c11, \u7a0b\u5e8f\u53ef\u80fd\u65e0\u6cd5\u6b63\u5e38\u8fd0\u4f5c",
		"\u5730\u56fe\u66f4\u65b0\u4e2d", "\u8d44\u8baf\u66f4\u65b0\u4e2d", "\u8d44\u8baf\u66f4\u65b0\u932f\u8aa4", "\u6ca1\u6709\u5730\u56fe\u6570\u636e",
		"\u540d\u7a31 : ", "\u83dc\u8272 : ", "\u5217\u8868\u6a21\u5f0f", "\u76f8\u7c3f\u6a21\u5f0f", "\u78ba\u8a8d", 
		
		"\u7522\u54c1\u8a3b\u518a", "\u8f38\u5165\u7522\u54c1\u78bc",
		"\u8acb\u8f38\u5165\u7522\u54c1\u8a3b\u518a\u78bc , \u5982\u6709\u6280\u8853\u554f\u984c\u53ef\u96fb\u90f5\u81f3 cs@vendor.example ",
		"\u6b61\u8fce\u4f7f\u7528\u672c\u7522\u54c1 , \u8acb\u8f38\u5165\u7522\u54c1\u8a3b\u518a\u78bc\u7e7c\u7e8c\u4f7f\u7528\u3002\u662f\u5426\u73fe\u5728\u8f38\u5165?", 
		"\u5982\u6b32\u8cfc\u8cb7\u6216\u8a66\u7528\u66f4\u591a\u7522\u54c1, \u8acb\u700f\u89bdhttp://www.vendor.example/city",
		"\u6b64\u70ba\u8a66\u7528\u7248,\u8acb\u5347\u7d1a\u4f7f\u7528\u5168\u90e8\u529f\u80fd,\u662f\u5426\u73fe\u5728\u5347\u7d1a?",
		
		"\u67e5\u770b\u5730\u5716",
		"\u6211\u4f86\u8aaa\u8aaa","\u5c0a\u656c\u7684\u7528\u6237,\u5bf9\u4e0d\u8d77,\u4f60\u7684\u8d26\u53f7\u5df2\u8fc7\u4f7f\u7528\u671f,\u9700\u8981\u8ba2\u8d2d\u65b9\u53ef\u7ee7\u7eed\u4f7f\u7528,\u73b0\u5728\u8ba2\u8d2d\u5373\u53ef\u4eab\u534a\u4ef7\u4f18\u60e0,\u662f\u5426\u73b0\u5728\u8ba2\u8d2d?",
		"\u5c0a\u91cd\u7684\u7528\u6237,\u591a\u8c22\u4f7f\u7528\u57ce\u5e02\u901a\u7cfb\u5217,\u8bf7\u5b89\u6307\u793a\u5b8c\u6210\u8ba2\u8d2d\u3002 ",
		"1. \u8bf7\u6838\u5bf9\u4ee5\u4e0b\u7535\u90ae,\u5982\u65e0\u95ee\u9898\u786e\u5b9a\u53d1\u51fa,\u8ba2\u8d2d\u8d26\u5355\u4f1a\u53d1\u9001\u5230\u4f60\u7684\u90ae\u7bb1,\u656c\u8bf7\u67e5\u6536\u3002",
		"2. \u8bf7\u67e5\u6536\u7535\u90ae,\u9009\u53d6\u4f60\u7684\u4ed8\u6b3e\u65b9\u5f0f,\u5e76\u6309\u6307\u793a\u5b8c\u6210\u4ed8\u6b3e",
		"3. \u4ed8\u6b3e\u5b8c\u6210\u540e,\u6ce8\u518c\u7801\u4f1a\u5373\u65f6\u53d1\u9001\u7ed9\u4f60",
		
		"24 \u5c0f\u65f6\u5185\u65e0\u6761\u4ef6\u9000\u6b3e\u4fdd\u8bc1","\u8ba2\u8d2d", "\u53d1\u51fa\u7535\u90ae\u8d26\u5355",  "\u6211\u7684\u63d0\u793a\u5217\u8868 :",	
		
		"\u591a\u8c22\u4f7f\u7528\u57ce\u5e02\u901a\u7cfb\u5217,\u73b0\u5728\u8ba2\u8d2d\u5373\u53ef\u4eab\u516b\u6298\u4f18\u60e0,\u662f\u5426\u73b0\u5728\u8ba2\u8d2d?",
		"\u73b0\u5728\u8ba2\u8d2d\u53ea\u9700US1.79 ", "\u8ba2\u8d2d",
		
		"\u672a\u80fd\u6210\u529f\u53d1\u9001\u7535\u90ae,\u8bf7\u68c0\u67e5\u4f60\u7684\u7535\u90ae\u5730\u5740\u662f\u5426\u6b63\u786e",
		"\u8ba2\u8d2d\u8d26\u5355\u5df2\u7ecf\u53d1\u9001\u5230\u4f60\u7684\u90ae\u7bb1,\u656c\u8bf7\u67e5\u6536,\u5e76\u6309\u6307\u793a\u5b8c\u6210\u8ba2\u8d2d\u53ca\u4ed8\u6b3e",	
		
		"\u90ae\u7bb1\u5730\u5740", "\u624b\u673a\u53f7\u7801",
		 
		"\u4f7f\u7528\u63d0\u793a:\u6309\u6570\u5b57\u952e\u8f93\u5165\u80a1\u4ef7\u4ee3\u7801\u62a5\u4ef7, \u6309\u5de6\u952e\u663e\u793a\u76ee\u5f55, \u6309\u53f3\u952e\u8fd4\u56de\u6216\u53d6\u6d88"
	};
}
