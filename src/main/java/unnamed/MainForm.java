/*
 * Builds the start screens and routes their commands: a main menu and HK and CN sub-pages (grids
 * in demo mode, rows otherwise), a login form, a registration form and a product-key form.
 * handleAction runs on the UI side, stores the wanted step in pendingState and starts a fresh
 * worker thread. run then shows the loading screen and dispatches on pendingState and currentPage
 * to login, register, activateLicense or the page handlers, which call openChannel. A worker acts
 * only while it is still the thread held in worker and LoadingScreen.stopping is unset; otherwise
 * it just clears the stop flags. Each outcome is shown on a TextPageView whose pending screen is
 * where the user goes next.
 */
package unnamed;

import mosbase.GameBase;

public class MainForm extends ListPanel implements CommandListener,Runnable {
	/**
	 * Values of currentPage; run uses them to decide which page's selection to read and which
	 * handler to call.
	 */
	public static int MENU_MAIN=0;
	public static int MENU_HK=1;
	public static int MENU_CN=2;
	/**
	 * Values of pendingState that run compares against; each selects one branch of the worker's
	 * dispatch.
	 */
	public static int STATE_LOGIN=0;
	public static int STATE_MENU_CHOICE=1;
	public static int STATE_REGISTER=2;
	public static int STATE_REGISTER_SUBMIT=3;
	public static int STATE_LOGIN_MENU=4;
	public static int STATE_ACTIVATE_WAIT=5;
	public static int STATE_ACTIVATE=6;
	public static int STATE_UNUSED=7;
	public static int STATE_ORDER=14;
	/**
	 * Values of alertAction, deciding whether Yes on a yes/no alert opens the login flow or the
	 * product-key flow, and where No returns.
	 */
	public static int ALERT_LOGIN=0;
	public static int ALERT_ACTIVATE=1;
	/**
	 * The latest thread started by handleAction; run and openChannel compare the running thread
	 * with it, so a newer action makes older workers stop touching the screen.
	 */
	private Thread worker;
	protected ChoiceMenu mainPage;
	protected ChoiceMenu hkPage;
	protected ChoiceMenu cnPage;
	/**
	 * Set to MENU_HK or MENU_CN when a sub-page is shown, and back to MENU_MAIN on Back from a
	 * sub-page or when an action arrives while mainPage is shown.
	 */
	public int currentPage=MENU_MAIN;
	protected FeedListForm channelList;
	/**
	 * Written by handleAction, showLoginMenu and showActivate; run reads it when the worker
	 * starts, and the OK branch of handleAction also reads it to choose between activation and
	 * registration.
	 */
	int pendingState=STATE_MENU_CHOICE;
	/**
	 * requireLogin sets ALERT_LOGIN; requireLicense and the activation-first path of login set
	 * ALERT_ACTIVATE.
	 */
	int alertAction=ALERT_ACTIVATE;
	/**
	 * Any exception from buildUi is printed and swallowed, so a failure leaves the form only
	 * partly built.
	 */
	public MainForm() {
		super("Main Form");
		try {
			buildUi();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * These Command objects serve as whole forms: buildUi gives them input items, text and
	 * commands, and they are passed to display.show as screens.
	 */
	Command loginMenu=new Command("Login");
	Command productKeyMenu=new Command("Product Key");
	Command registerMenu=new Command("Register");
	/**
	 * Prefilled from the stored user name in buildUi and set to "guest" by the Guest command;
	 * login reads its subtitle as the entered name.
	 */
	TwoLineItem loginNameField=new TwoLineItem(AppContext.translate("Login"),"",25,2);  
	TwoLineItem passwordField=new TwoLineItem(AppContext.translate("Password"),"",25,64);
	/**
	 * login compares this field's subtitle with its initial text; only when the two differ does it
	 * try to activate that key before logging in.
	 */
	TwoLineItem productKeyField=new TwoLineItem(AppContext.translate("Input product key"),"00000000000000",25,32); 	
	/**
	 * The product-key form's input; activateLicense reads its subtitle as the key to send.
	 */
	TwoLineItem productKeyInput=new TwoLineItem(AppContext.translate("Input product key"),"",25,32);
	/**
	 * The four registration inputs; register reads their subtitles and, on success, copies the
	 * name and password into the login fields.
	 */
	TwoLineItem registerLoginField=new TwoLineItem(AppContext.translate("Login name"),"",10,2);  
	TwoLineItem registerPasswordField=new TwoLineItem(AppContext.translate("Password"),"",10,64);
	TwoLineItem registerConfirmField=new TwoLineItem(AppContext.translate("Confirm Password"),"",10,64);
	TwoLineItem registerEmailField=new TwoLineItem(AppContext.translate("Email"),"",50,2);
	private void buildUi() {		
		// In demo mode each page is a grid whose title greets the stored user when a user id
		// exists and shows the product name otherwise; outside demo mode all three use rows titled
		// with the product name.
		if (AppContext.demoMode) {
		if (AppContext.userId.length()>0) {		
			mainPage=new ChoiceMenu("Hello, " + AppContext.userName,ChoiceMenu.MODE_GRID);
		} else {
			mainPage=new ChoiceMenu(AppContext.productName,ChoiceMenu.MODE_GRID);
		}
		if (AppContext.userId.length()>0) {		
			hkPage=new ChoiceMenu("Hello, " + AppContext.userName,ChoiceMenu.MODE_GRID4);
		} else {
			hkPage=new ChoiceMenu(AppContext.productName,ChoiceMenu.MODE_GRID4);
		}
		if (AppContext.userId.length()>0) {		
			cnPage=new ChoiceMenu("Hello, " + AppContext.userName,ChoiceMenu.MODE_GRID4);
		} else {
			cnPage=new ChoiceMenu(AppContext.productName,ChoiceMenu.MODE_GRID4);
		}
	}else {
		mainPage=new ChoiceMenu(AppContext.productName,ChoiceMenu.MODE_ROWS);
		hkPage=new ChoiceMenu(AppContext.productName,ChoiceMenu.MODE_ROWS);
		cnPage=new ChoiceMenu(AppContext.productName,ChoiceMenu.MODE_ROWS);
	}
	    AppContext.log("ResourceBase.productName "+AppContext.productName);
		
		// Prefills the login form with the stored credentials, so a returning user can log in
		// without typing.
		loginNameField.setSubtitle(AppContext.userName);
		
		passwordField.setSubtitle(AppContext.password);
		
		if (AppContext.demoMode) {
		}	
		BitmapImage nameIcon=null;
		BitmapImage passwordIcon=null;
		BitmapImage emailIcon=null;
		BitmapImage loginIcon=null;
		BitmapImage orderIcon;
		// On a load failure the icons loaded before it are kept and the rest stay null; orderIcon
		// has no initializer, so the catch has to assign it to satisfy definite assignment before
		// its use below.
		try {
			nameIcon=BitmapImage.load("/mosbase/res/i01.png");
			passwordIcon=BitmapImage.load("/mosbase/res/i02.png");
			emailIcon=BitmapImage.load("/mosbase/res/i03.png");
			loginIcon=BitmapImage.load("/mosbase/res/login.png");
			orderIcon=BitmapImage.load("/mosbase/res/order.png");
		} catch (Exception ex) {
			ex.printStackTrace();
			orderIcon=null;
		}
		ImageItem orderItem=new ImageItem("",orderIcon,1,"order");
		// On this form OK submits the registration, because handleAction maps OK to
		// STATE_REGISTER_SUBMIT whenever pendingState is not STATE_ACTIVATE.
		registerMenu.addInputItem(registerLoginField,nameIcon);	
		registerMenu.addInputItem(registerPasswordField,passwordIcon);	
		registerMenu.addInputItem(registerConfirmField,passwordIcon);	
		registerMenu.addInputItem(registerEmailField, emailIcon);
		registerMenu.addCommand(AppContext.okCommand);
		registerMenu.addCommand(AppContext.cmdNext);
		registerMenu.setListener(this);
		AppContext.log("ResourceBase.productName 2 "+AppContext.productName);
		// On this form OK activates the entered key only when showActivate has set STATE_ACTIVATE
		// beforehand; Back leaves the form.
		productKeyMenu.addInputItem(productKeyInput,null);
		productKeyMenu.addTextField(AppContext.translate("Press enter the product key , for support please email to cs@vendor.example "),AppContext.titleFont,Command.STATE_NONE);
		productKeyMenu.addTextField(AppContext.translate(" "),AppContext.textFont,Command.STATE_NONE);
		productKeyMenu.addTextField(AppContext.translate("Order now for US1.79 Only"),AppContext.titleFont,Command.STATE_NONE);
		productKeyMenu.addItem(orderItem);
		productKeyMenu.addTextField(AppContext.translate(" "),AppContext.textFont,Command.STATE_NONE);
		productKeyMenu.addTextField(AppContext.translate("To purchase or more other product, please visit http://www.vendor.example/city"),AppContext.titleFont,Command.STATE_NONE);
		productKeyMenu.addCommand(AppContext.okCommand);
		productKeyMenu.addCommand(AppContext.backCommand);
		productKeyMenu.setListener(this);
		// With loginMenu current, the Login command starts a login worker; the Guest entry only
		// fills the fields with guest credentials and does not log in.
		loginMenu.addInputItem(loginNameField,nameIcon);
		loginMenu.addInputItem(passwordField,passwordIcon);	
		ImageItem loginItem=new ImageItem("",loginIcon,1,"login");
		loginMenu.addItem(loginItem);
		loginMenu.addCommand(AppContext.loginCommand);
		loginMenu.addCommand(AppContext.backCommand);
		loginMenu.addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_GUEST],3,1));
		
		loginMenu.setListener(this);
	// A stored user id gives the main page Logout and a greeting title; otherwise it gets Login,
	// which from the main page clears the session and opens the login flow.
	if (AppContext.userId.length()>0) {
		mainPage.addCommand(AppContext.logoutCommand);
		mainPage.title="Hello, " + AppContext.userName;
	} else {
		mainPage.addCommand(AppContext.loginCommand);
	}
	
	mainPage.addCommand(AppContext.backCommand);	
	
	mainPage.setCommandListener(this);
	// Called after the main page's commands are set; it adds the grid entries whose indexes
	// handleMenuPage interprets.
	addMenuItems();
	AppContext.log("ResourceBase.productName 3 "+AppContext.productName);
	if (hkPage==null) {
		AppContext.log("ResourceBase.productName 5 "+AppContext.productName);
	}
	// Both sub-pages get Next and Back in either case; only the greeting title depends on a stored
	// user id.
	if (AppContext.userId.length()>0) {
		hkPage.addCommand(AppContext.cmdNext);
		hkPage.title="Hello, " + AppContext.userName;
	} else {
		hkPage.addCommand(AppContext.cmdNext);
	}
	hkPage.addCommand(AppContext.backCommand);	
	hkPage.setCommandListener(this);
	AppContext.log("ResourceBase.productName 4 "+AppContext.productName);
	if (cnPage==null) {
		AppContext.log("ResourceBase.productName 5 "+AppContext.productName);
	}
	if (AppContext.userId.length()>0) {
		cnPage.addCommand(AppContext.cmdNext);
		cnPage.title="Hello, " + AppContext.userName;
	} else {
		cnPage.addCommand(AppContext.cmdNext);
	}
	cnPage.addCommand(AppContext.backCommand);	
	cnPage.setCommandListener(this);
	
	// OK on this edit item goes through handleAction's OK branch like any other OK.
	loginNameEditField.addCommand(AppContext.okCommand);
	loginNameEditField.setCommandListener(this);
	}
	/**
	 * The menu pages' entries: on the main menu the channelCount entries and Settings after them
	 * (handleMenuPage's indexes), on the HK and CN pages those of handleHkPage and handleCnPage.
	 * Each entry is named after what its branch opens: the channel whose list it shows, the HK or
	 * CN page, or nothing. A grid draws all its cells from its first entry's icon strip, which
	 * carries the entries' names (menu_main, menu_page for HK, menu_page_cn for CN).
	 */
	private void addMenuItems() {
		try {
			BitmapImage mainIcons=BitmapImage.load("/mosbase/res/menu_main.png");
			BitmapImage pageIcons=BitmapImage.load("/mosbase/res/menu_page.png");
			BitmapImage cnIcons=BitmapImage.load("/mosbase/res/menu_page_cn.png");
			String[] names=AppContext.channelNames;
			// mainNames has ten entries and the loop below reads channelCount of them, so
			// channelCount must be at most ten; channelNames needs at least ten entries for these
			// indexes. Above ten, the index exception is caught and the page ends without its User
			// Setting entry.
			String[] mainNames={names[0],"HK","CN",names[7],names[8],"",names[5],names[7],names[8],names[9]};
			String[] hkNames={names[1],names[2],"",names[3]};
			String[] cnNames={names[4],names[5],"",names[6]};
			// With channelCount 10, entries 0 to 9 are channels and User Setting lands at index
			// 10, equal to channelCount, which is the index handleMenuPage sends to the settings
			// form.
			for (int i=0;i<AppContext.channelCount;i++) {
				mainPage.addItem(mainNames[i],mainIcons);
			}
			mainPage.addItem("User Setting",mainIcons);
			// Four entries per sub-page, matching the choices 0 to 3 that handleHkPage and
			// handleCnPage test.
			for (int i=0;i<4;i++) {
				hkPage.addItem(hkNames[i],pageIcons);
				cnPage.addItem(cnNames[i],cnIcons);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Instance field initializers all run before the constructor body, so this field already
	 * exists when buildUi uses it, even though it is declared further down.
	 */
	MessageItem loginNameEditField=new MessageItem(AppContext.translate("Login name"),"",25,2); 

	
	/**
	 * Set from the product-key input by activateLicense and from the server's offer by login;
	 * login offers activation only when this holds exactly 14 characters.
	 */
	String licenseCode="";
	/**
	 * Runs on the worker for STATE_ACTIVATE and blocks on the server call while a wait screen is
	 * shown. Only the exact result "LICENSE_ACTIVATE_SUCCESS" counts: the key is then saved under
	 * KEY_LICENSE and kept in AppContext, and the message leads to the main page; any other result
	 * leads back to the product-key form.
	 */
	public void activateLicense() {
		licenseCode=productKeyInput.getSubtitle();
		TextPageView progressView=new TextPageView("Login","::03 "  + AppContext.translate("Please wait..."),null,StyleKind.STYLE_B);
		AppContext.display.show(progressView);
		String loginResult=AppContext.apiClient.activateLicense(licenseCode, AppContext.cipherKey);

		if (loginResult.equals("LICENSE_ACTIVATE_SUCCESS")) {
			AppContext.saveSetting(AppContext.recordName, licenseCode, AppContext.KEY_LICENSE, AppContext.recordEncoding);
			AppContext.licenseActivated=true;
			AppContext.licenseKey=licenseCode;
			TextPageView view=new TextPageView("Login","::00 "+AppContext.translate("The license activated successfully !"),null,StyleKind.STYLE_B);
			view.setPendingScreen(mainPage);
			AppContext.display.show(view);
		} else {
			TextPageView view=new TextPageView("Login","::01 " + AppContext.translate("Sorry , the license is fail to activate ."),null,StyleKind.STYLE_B);
			view.setPendingScreen(productKeyMenu);
			AppContext.display.show(view);
		}
		AppContext.log("activate ok and return to menu");
	}
	/**
	 * Maps a main-page index to an action. Indexes below channelCount open channels or sub-pages,
	 * each choice returning at once; index channelCount opens the settings form, and higher
	 * indexes do nothing. An index in this range that no branch matches, such as 10 with
	 * channelCount 11, falls through to the login form. Any exception shows a network-error
	 * message that returns to the main page.
	 */
	public void handleMenuPage(int mainMenuChoice,Thread myWorker) {
		try {
			if (mainMenuChoice<AppContext.channelCount) {
			if (mainMenuChoice==0) {
				openChannel(0,AppContext.channelModes[0],myWorker);
				return;
			} 
			if (mainMenuChoice==1) {
				AppContext.log("PAGE_HKMARKET_MENU");
				currentPage=MENU_HK;
				AppContext.display.show(hkPage);
				return;				
			}
			if (mainMenuChoice==2) {
				AppContext.log("PAGE_CNMARKET_MENU" );
				currentPage=MENU_CN;
				AppContext.display.show(cnPage);
				return;
			}
			if (mainMenuChoice==3) {
				// Entry 3 opens channel 7 with its own mode slot.
				openChannel(7,AppContext.channelModes[7],myWorker);
				return;
			}	
			if (mainMenuChoice==4) {
				openChannel(8,AppContext.channelModes[8],myWorker);
				return;
			}	
			// Entry 5 is the empty grid cell; run then sees the loading screen still shown and
			// returns to the page.
			if (mainMenuChoice==5) {
				return;
			}
			if (mainMenuChoice==6) {
				// Opens channel 5 using mode slot 10, not 5, so this entry's behaviour is set by
				// channelModes[10].
				openChannel(5,AppContext.channelModes[10],myWorker);							
				return;
			}	
			if (mainMenuChoice==7) {
				openChannel(7,AppContext.channelModes[11],myWorker);
				// the second channel only where the first opened nothing (it took over the shown list's key)
				if (AppContext.display.getCurrent()==AppContext.loadingScreen)
					openChannel(8,AppContext.channelModes[8],myWorker);
				return;
			}
			if (mainMenuChoice==8) {
				openChannel(8,AppContext.channelModes[8],myWorker);	
				return;
			}	
			if (mainMenuChoice==9) {
				// Shares mode slot 10 with entry 6.
				openChannel(9,AppContext.channelModes[10],myWorker);		
				return;
			}	
			AppContext.display.show(loginMenu);		
			} else {
				if (mainMenuChoice==AppContext.channelCount) {
					new UserSettingsForm().showForm();
				}
			}
		}catch (Exception ex) {
			TextPageView failView=new TextPageView("Exception","::01 " + AppContext.translate("Network error, please try again") ,null,StyleKind.STYLE_C);
			failView.setPendingScreen(mainPage);
			AppContext.display.show(failView);
		}
	}
	/**
	 * Compares the command title with each label in turn; these are separate ifs, so every branch
	 * whose label matches runs. Branches that start a worker replace worker, which marks any
	 * thread still running as stale.
	 */
	@Override
	public void handleAction(MenuEntry cmd, EventQueue aThis) {
		AppContext.log(cmd.getTitle() + "aaaaaaaaaaaaaaa");
		// Resets currentPage whenever an action arrives while the main page is shown, so a Select
		// there reads mainPage's selection even after a sub-page was visited.
		if (AppContext.display.getCurrent()==mainPage) {
			currentPage=MENU_MAIN;
		}
		// STATE_ACTIVATE_WAIT makes the worker switch the screen switcher to the display and show
		// the login form.
		if (AppContext.commandLabels[AppContext.LABEL_INPUT_LICENSE].equals(cmd.getTitle())) {
			pendingState=STATE_ACTIVATE_WAIT;							
			worker=new Thread(this);
			worker.start();
			
		}
		// The same Login label means two things: on the login form it starts a login worker;
		// anywhere else it clears and saves the user id, clears the session and calls
		// showLoginMenu.
		if (AppContext.commandLabels[AppContext.LABEL_LOGIN].equals(cmd.getTitle())) {
			AppContext.log(cmd.getTitle() + "SSSSSSSSS");
if (AppContext.display.getCurrent()==loginMenu) {
	pendingState=STATE_LOGIN;
	worker=new Thread(this);
	worker.start();
} else {
	AppContext.userId="";
	AppContext.saveSetting(AppContext.recordName, AppContext.userId, AppContext.KEY_USER_ID, AppContext.recordEncoding);
	AppContext.clearSession();
	showLoginMenu();
}
		}
		if (AppContext.commandLabels[AppContext.LABEL_SELECT].equals(cmd.getTitle())) {
			pendingState=STATE_MENU_CHOICE;		
			worker=new Thread(this);
			worker.start();
			
		}
		// Also reacts to a command titled "NUM8".
		if (AppContext.commandLabels[AppContext.LABEL_REGISTER].equals(cmd.getTitle()) || cmd.getTitle().equals("NUM8")) {
			pendingState=STATE_REGISTER;							
			worker=new Thread(this);
			worker.start();
			
		}
		// OK runs activation only when pendingState is already STATE_ACTIVATE, as set by
		// showActivate; any other OK, whatever screen it came from, starts a registration submit.
		if (AppContext.commandLabels[AppContext.LABEL_OK].equals(cmd.getTitle())) {
			if (pendingState==STATE_ACTIVATE) {
				pendingState=STATE_ACTIVATE;
			}else {
				pendingState=STATE_REGISTER_SUBMIT;
			}
				worker=new Thread(this);
				worker.start();
			
		}
		// Back from the main page goes through a worker to showLoginMenu, which shows the main
		// page again when the user is logged in and licensed; from a sub-page it returns to the
		// main page directly.
		if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(cmd.getTitle())) {
			if (currentPage==MENU_MAIN) {
				System.out.println("hellooooooo11111111");
				pendingState=STATE_LOGIN_MENU;
			
				worker=new Thread(this);
				worker.start();
			}else {
				currentPage=MENU_MAIN;
				System.out.println("hellooooooo");
				AppContext.display.show(mainPage);
			}
		}
		if (AppContext.commandLabels[AppContext.LABEL_EDIT].equals(cmd.getTitle())) {
			// Selected index 0 edits the login name and any other index the password; both reuse
			// loginMenu.inputField with a new title and an empty message.
			if (loginMenu.getSelectedIndex()==0) {
				loginMenu.inputField.setTitle(AppContext.translate("Login name"));
				loginMenu.inputField.setMessage("");
				AppContext.screenSwitcher.setCurrent(loginMenu.inputField);
			} else {
				loginMenu.inputField.setTitle(AppContext.translate("Password"));
				loginMenu.inputField.setMessage("");
				AppContext.screenSwitcher.setCurrent(loginMenu.inputField);				
			}
		}
		if (AppContext.commandLabels[AppContext.LABEL_LOGOUT].equals(cmd.getTitle())) {
			AppContext.userId="";
			AppContext.saveSetting(AppContext.recordName, AppContext.userId, AppContext.KEY_USER_ID, AppContext.recordEncoding);
			AppContext.clearSession();
			showLoginMenu();					
		}
		if (AppContext.commandLabels[AppContext.LABEL_GUEST].equals(cmd.getTitle())) {
			loginNameField.setSubtitle("guest");
			passwordField.setSubtitle("guest");
		}
		
		if (AppContext.commandLabels[AppContext.LABEL_EXIT].equals(cmd.getTitle())) {
			GameBase.exit();
		}
		if ("order".equals(cmd.getTitle())) { 
			AppContext.log(cmd.getTitle() + "ttttttttttttttt");
			pendingState=STATE_ORDER;
			worker=new Thread(this);
			worker.start();
		}
		// Yes on the login alert opens the login flow; on any other alert it calls showActivate,
		// which sets STATE_ACTIVATE so the next OK activates the key.
		if (AppContext.commandLabels[AppContext.LABEL_YES].equals(cmd.getTitle())) {
			AppContext.log(cmd.getTitle() + "ttttttttttttttt");
			if (alertAction==ALERT_LOGIN) { //in login alert
				AppContext.log(cmd.getTitle() + "ALERT_ACTION_LOGIN");
				showLoginMenu();
			} else {
				AppContext.log(cmd.getTitle() + "USER_ACTION_ACTIVATE_LICENSE"); 
				
				showActivate();
			}					
		}
		// No on the login alert goes back to the screen requireLogin stored as the loading
		// screen's return screen; otherwise it goes to the main page.
		if (AppContext.commandLabels[AppContext.LABEL_NO].equals(cmd.getTitle())) {						
			if (alertAction==ALERT_LOGIN) {
				AppContext.log("alert back ");
				AppContext.display.show(LoadingScreen.returnScreen);
				
			}else {
				AppContext.log("activate ok and return to menu");
				AppContext.display.show(mainPage);
			}
		}
	}
	/**
	 * Runs on the worker and takes one of three paths: an expired trial with no activated license
	 * shows a message and returns to the login form; a changed product-key field is activated
	 * first and then the user is logged in; otherwise a plain login is done. For example, with
	 * trialDaysLeft 0 and licenseActivated false the first path is taken whatever was entered.
	 */
	public void login() {
		if (AppContext.trialDaysLeft<=0 && !AppContext.licenseActivated) {
			TextPageView expiredView=new TextPageView("Login","::01 " + AppContext.translate("The trail license has been expire, Please go to http://www.vendor.example to buy a new product license."),null,StyleKind.STYLE_C);
			expiredView.setPendingScreen(loginMenu);
			AppContext.display.show(expiredView);
		} else if (!productKeyField.getSubtitle().equals("00000000000000")) {
			if (AppContext.apiClient.activateLicense(productKeyField.getSubtitle(), AppContext.cipherKey).equals("LICENSE_ACTIVATE_SUCCESS")) {
				AppContext.saveSetting(AppContext.recordName, productKeyField.getSubtitle(), AppContext.KEY_LICENSE, AppContext.recordEncoding);
				AppContext.licenseActivated=true;
				AppContext.licenseKey=productKeyField.getSubtitle();
				String userName=loginNameField.getSubtitle();
				String password=passwordField.getSubtitle();
				// Name and password are URL-encoded as UTF-8 before being passed to the API.
				String encodedUserName = UrlEncoder.encode(userName, "UTF-8");
				String encodedPassword = UrlEncoder.encode(password, "UTF-8");
				String loginResult=AppContext.apiClient.login(encodedUserName, encodedPassword);

				if (loginResult.equals(ApiClient.loginSuccess)) {
					// On success the user id from getLoginResult is stored both in ImageCache and
					// in AppContext.
					ImageCache.userId=AppContext.apiClient.getLoginResult();
					AppContext.userId=AppContext.apiClient.getLoginResult();
					currentPage=MENU_MAIN;
					AppContext.saveSetting(AppContext.recordName, loginNameField.getSubtitle(), AppContext.KEY_USER, AppContext.recordEncoding);
					AppContext.saveSetting(AppContext.recordName, passwordField.getSubtitle(), AppContext.KEY_PASSWORD, AppContext.recordEncoding);
					AppContext.saveSetting(AppContext.recordName, AppContext.userId, AppContext.KEY_USER_ID, AppContext.recordEncoding);
					// Clears the KEY_LOGIN_NAME setting when a different user logs in; this has to
					// run before AppContext.userName is overwritten below, or the comparison would
					// always match.
					if (!AppContext.userName.equals(loginNameField.getSubtitle())) {
						AppContext.saveSetting(AppContext.recordName, "", AppContext.KEY_LOGIN_NAME, AppContext.recordEncoding);
					}
					AppContext.userName=loginNameField.getSubtitle();
					AppContext.password=passwordField.getSubtitle();
					AppContext.log("success login : username " + loginNameField.getSubtitle() + " user id " + AppContext.userId);
					// licenseActivated was set just above on this path, so no offer is fetched and
					// licenseCode keeps whatever value it held before.
					if (!AppContext.licenseActivated) {			
						licenseCode=AppContext.apiClient.getLicenseAvailable(AppContext.userId, AppContext.cipherKey);
					}
					// A 14-character code shows a yes/no alert with alertAction set to
					// ALERT_ACTIVATE; Yes leads to the product-key form and No to the main page.
					if (licenseCode.length()==14) {
						TextPageView alert=new TextPageView("Login","::02 " + AppContext.translate("You got a license code ") + licenseCode + AppContext.translate(" , do you want to activate now ?") ,null,StyleKind.STYLE_B);
						alertAction=ALERT_ACTIVATE;
						alert.setPendingScreen(mainPage);
						alert.addItem(AppContext.cmdYes);
						alert.addItem(AppContext.cmdNo);
						alert.setListener(this);
						AppContext.display.show(alert);
					} else {
						AppContext.log("go to main menu");
						AppContext.display.show(mainPage);
					}
				} else if (loginResult.equals(ApiClient.loginFail)) {
					TextPageView failView=new TextPageView("Login","::01 " + AppContext.translate("Login fail, please try again") ,null,StyleKind.STYLE_C);
					failView.setPendingScreen(loginMenu);
					AppContext.display.show(failView);			
				}  else {
					TextPageView failView=new TextPageView("Login","::01 " + AppContext.translate("Network problem, please try again"),null,StyleKind.STYLE_C);
					failView.setPendingScreen(loginMenu);
					AppContext.display.show(failView);			
				}
			} else {
				TextPageView failView=new TextPageView("Login","::01 " + AppContext.translate("Wrong License Code, try again , or use trail license 00000000000000 to continue trail."),null,StyleKind.STYLE_C);
				failView.setPendingScreen(loginMenu);
				AppContext.display.show(failView);
			}
		} else {
		AppContext.log("LOOOOOOOOOOOOOOOOOOOOOOGIN");
		String userName=loginNameField.getSubtitle();
		String password=passwordField.getSubtitle();
		String encodedUserName = UrlEncoder.encode(userName, "UTF-8");
		String encodedPassword = UrlEncoder.encode(password, "UTF-8");
		String loginResult=AppContext.apiClient.login(encodedUserName, encodedPassword);

		// Same success handling as the activation path, except that the greeting title is set when
		// going to the main page.
		if (loginResult.equals(ApiClient.loginSuccess)) {
			ImageCache.userId=AppContext.apiClient.getLoginResult();
			AppContext.userId=AppContext.apiClient.getLoginResult();
			currentPage=MENU_MAIN;
			AppContext.saveSetting(AppContext.recordName, loginNameField.getSubtitle(), AppContext.KEY_USER, AppContext.recordEncoding);
			AppContext.saveSetting(AppContext.recordName, passwordField.getSubtitle(), AppContext.KEY_PASSWORD, AppContext.recordEncoding);
			AppContext.saveSetting(AppContext.recordName, AppContext.userId, AppContext.KEY_USER_ID, AppContext.recordEncoding);
			if (!AppContext.userName.equals(loginNameField.getSubtitle())) {
				AppContext.saveSetting(AppContext.recordName, "", AppContext.KEY_LOGIN_NAME, AppContext.recordEncoding);
			}
			AppContext.log("username " + loginNameField.getSubtitle() + " user id " + AppContext.userId);
			AppContext.userName=loginNameField.getSubtitle();
			AppContext.password=passwordField.getSubtitle();
			
			if (!AppContext.licenseActivated) {			
				licenseCode=AppContext.apiClient.getLicenseAvailable(AppContext.userId, AppContext.cipherKey);
			}
			// This alert leaves alertAction unchanged, so its Yes and No follow whatever value the
			// field already holds.
			if (licenseCode.length()==14) {
				TextPageView alert=new TextPageView("Login","::02 " + AppContext.translate("You got a license code ") + licenseCode + AppContext.translate(" , do you want to activate now ?") ,null,StyleKind.STYLE_B);
				alert.setPendingScreen(mainPage);
				alert.addItem(AppContext.cmdYes);
				alert.addItem(AppContext.cmdNo);
				alert.setListener(this);
				AppContext.display.show(alert);
			} else {
				AppContext.log("go to main menu");
				mainPage.title="Hello, " + AppContext.userName;
				AppContext.display.show(mainPage);

			}
		} else if (loginResult.equals(ApiClient.loginFail)) {
			TextPageView failView=new TextPageView("Login","::01 " + AppContext.translate("Login fail, please try again") ,null,StyleKind.STYLE_C);
			failView.setPendingScreen(loginMenu);
			AppContext.display.show(failView);			
		}  else {
			TextPageView failView=new TextPageView("Login","::01 " + AppContext.translate("Network problem, please try again"),null,StyleKind.STYLE_C);
			failView.setPendingScreen(loginMenu);
			AppContext.display.show(failView);			
		}
		}
	}
	/**
	 * Looks up the channel's cached data, setting key, server key and name by index. Only mode 1
	 * does work: it shows the channel list, fetching from the server when the cache is empty. Mode
	 * 6 shows the login form and mode 7 the settings form; modes 0 and 2 to 5, and any other
	 * value, do nothing.
	 */
	public void  openChannel(int channel,int mode,Thread myWorker) {
		ChannelData template=AppContext.channelTemplates[channel];
		ChannelData data=AppContext.channelData[channel];
		int settingKey=AppContext.channelSettingKeys[channel];
		int count=AppContext.channelCounts[channel];
		String channelKey=AppContext.channelKeys[channel];
		String channelName=AppContext.channelNames[channel];
		if (mode!=0) {
			if (mode==1) {
				channelList=new FeedListForm();
				AppContext.log("defaultChannelName ******************* 0" + channelName + " ******* " + data.size());
				if (data.size()<1 || data==null) {
					// When the fetch returns nothing, the channel's stored setting is cleared to
					// an empty string.
					data=AppContext.dataSource.fetchChannel(50,1,1,channelKey);
					if (data==null || data.size()<=0) {
						AppContext.saveSetting(AppContext.recordName, "", settingKey, AppContext.recordEncoding);
					}
					// Copies ImageCache.lastTotal as this channel's total, which becomes
					// FeedListForm.channelSize below.
					ImageCache.channelTotals[channel]=ImageCache.lastTotal;
				}
				AppContext.log("defaultChannelName *******************" + channelName + " ******* " + channel);
				// FeedListForm's shared static state is set before showChannel so the new list
				// pages through this channel.
				FeedListForm.channelSize=ImageCache.channelTotals[channel];
				FeedListForm.resetState();
				FeedListForm.channelKey=channelKey;
				AppContext.traceMarker="MainForm 2";
				// only the current, not cancelled worker may update the screen
				// (the form's latest worker, or the map's: its Menu command opens the first channel here)
				if ((myWorker==worker || myWorker==AppContext.mainScreen.worker) && !LoadingScreen.stopping) {
					// The list is cached and shown only if the loading screen is still current; if
					// the user has moved on, the fetched data is dropped.
					if (AppContext.loadingScreen==AppContext.display.getCurrent()) {
						AppContext.channelData[channel]=data;
						AppContext.log("defaultChannelName 2 *******************" + channelName + " ******* " + channel);
						channelList.showChannel(data, channelName, 1, 1);
					}
				} else {
					// A stale or cancelled worker only clears the stop flags so the next worker
					// starts clean.
					LoadingScreen.stopping=false;
					LoadingScreen.stopPending=false;
				}
			} else if (mode!=2 && mode!=3 && mode!=4 && mode!=5) {
				if (mode==6) {
					AppContext.display.show(loginMenu);
				} else if (mode==7) {
					new UserSettingsForm().showForm();
				}
			}
		}
	}
/**
 * Choices 0, 1 and 3 open channels 1, 2 and 3, each with its own mode slot; choice 2 is the empty
 * cell and does nothing; any other index opens channel 1.
 */
public void handleHkPage(int pageChoice,Thread myWorker) {
	System.out.println("PAGE_HKMARKET_MENU"+pageChoice);
	if (pageChoice==0) {
		openChannel(1,AppContext.channelModes[1],myWorker);
		return;
	}
	if (pageChoice==1) {
		openChannel(2,AppContext.channelModes[2],myWorker);								
		return;
	}
	if (pageChoice==2) {
		return;
	}
	if (pageChoice==3) {
		openChannel(3,AppContext.channelModes[3],myWorker);	
		return;
	}	
	openChannel(1,AppContext.channelModes[1],myWorker);
}
/**
 * Runs on the worker: encodes the four fields, makes one register call and maps the status to a
 * message. Success copies the new name and password into the login fields and leads to the login
 * form; every failure returns to the registration form with the entries kept. An unrecognised
 * status gets the same message as a system error.
 */
public void register() {
		String userName=registerLoginField.getSubtitle();
		String password=registerPasswordField.getSubtitle();
		String confirm=registerConfirmField.getSubtitle();
		String email=registerEmailField.getSubtitle();
		
		
		String encodedUserName = UrlEncoder.encode(userName, "UTF-8");
		String encodedPassword = UrlEncoder.encode(password, "UTF-8");
		String encodedConfirm = UrlEncoder.encode(confirm, "UTF-8");
		String encodedEmail = UrlEncoder.encode(email, "UTF-8");
		
		String registerStatus=AppContext.apiClient.register(encodedUserName, encodedPassword, encodedConfirm, encodedEmail);
		AppContext.log("register status " + registerStatus);
		if (registerStatus.equals(ApiClient.registerSuccess)) {
			// The returned id goes only to ImageCache; AppContext.userId stays unset until a real
			// login.
			ImageCache.userId=AppContext.apiClient.getLoginResult();
			loginNameField.setSubtitle(registerLoginField.getSubtitle());
			passwordField.setSubtitle(registerPasswordField.getSubtitle());
			TextPageView view=new TextPageView("Register","::00 "+AppContext.translate("Register account success!"),null,StyleKind.STYLE_C);
			view.setPendingScreen(loginMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerEmailEmpty)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail , please input your email."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerEmailExist)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail, the email has been used , try another.") ,null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerEmailInvalid)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail, invalid email."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerPasswordEmpty)) {
			TextPageView view=new TextPageView("Register","::01 " +AppContext.translate("Register account fail, please input password."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerPasswordMismatch)) {
			TextPageView view=new TextPageView("Register","::01 "+ AppContext.translate("Register account fail, password mismatch."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerSystemError)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail, it is now not open to new account, try later."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerUsernameEmpty)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail, please input login name."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerUsernameExist)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail, the login name exist."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerUsernameInvalid)) {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail , invalid login name."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} else {
			TextPageView view=new TextPageView("Register","::01 "+AppContext.translate("Register account fail, it is now not open to new account, try later."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			AppContext.display.show(view);
		} 
		
	
}
/**
 * Same layout as handleHkPage for channels 4, 5 and 6; any other index opens channel 4.
 */
public void handleCnPage(int pageChoice,Thread myWorker) {
	System.out.println("PAGE_CNMARKET_MENU"+pageChoice);
	if (pageChoice==0) {
		openChannel(4,AppContext.channelModes[4],myWorker);
		return;
	}
	if (pageChoice==1) {
		openChannel(5,AppContext.channelModes[5],myWorker);								
		return;
	}
	if (pageChoice==2) {
		return;
	}
	if (pageChoice==3) {
		openChannel(6,AppContext.channelModes[6],myWorker);								
		return;
	}
	openChannel(4,AppContext.channelModes[4],myWorker);
}
	    /**
	     * Returns true when a user id is stored. Otherwise it remembers the current screen for No,
	     * shows a yes/no login alert with alertAction set to ALERT_LOGIN and returns false,
	     * meaning the alert is now on screen.
	     */
	    public boolean requireLogin() {
	    	boolean
	    	result=true;
	    	if (AppContext.userId.length()<=0) {
				TextPageView alert=new TextPageView("Login","::02 "+ AppContext.translate("Sorry , you have not login yet, do you want to login now ?"),null,StyleKind.STYLE_B);
				alertAction=ALERT_LOGIN;
				
				AppContext.loadingScreen.setReturnScreen(AppContext.display.getCurrent());
				alert.addItem(AppContext.cmdYes);
				alert.addItem(AppContext.cmdNo);
				alert.setListener(this);
				AppContext.display.show(alert);
				result=false;
				
			} 
			return result;
	    }
	    /**
	     * Same pattern as requireLogin, keyed on an empty licenseKey; Yes then leads to
	     * showActivate.
	     */
	    public boolean requireLicense() {
	    	boolean
	    	result=true;
	    	if (AppContext.licenseKey.length()<=0) {
				TextPageView alert=new TextPageView("Login","::02 "+AppContext.translate("This is trail version, you need to upgrade the product to access full functions , do you want to upgrade the product now ?"),null,StyleKind.STYLE_B);
				alertAction=ALERT_ACTIVATE;
				AppContext.loadingScreen.setReturnScreen(AppContext.display.getCurrent());
				alert.addItem(AppContext.cmdYes);
				alert.addItem(AppContext.cmdNo);
				alert.setListener(this);
				AppContext.display.show(alert);
				result=false;
				
			} 
			return result;
	    }
	    /**
	     * Sets STATE_LOGIN, then shows the main page only when both a user id is stored and the
	     * license is activated; otherwise it shows the login form.
	     */
	    public void showLoginMenu() {
			pendingState=STATE_LOGIN;
			if (AppContext.userId.length()>0 && AppContext.licenseActivated) {
				AppContext.display.show(mainPage);
			} else {
				AppContext.display.show(loginMenu);
			}
		}
		/**
		 * Sets STATE_ACTIVATE so that OK on the product-key form activates the key; an already
		 * activated stored key goes straight to the main page.
		 */
		public void showActivate() {
			pendingState=STATE_ACTIVATE;
			if (AppContext.licenseKey.length()>0 && AppContext.licenseActivated) {
				AppContext.display.show(mainPage);
			} else {
				AppContext.display.show(productKeyMenu);
			}
		}
		/**
		 * Worker body for every action. It captures the main page's selection and shows the
		 * loading screen with the main page as default return screen, then, if still current and
		 * not cancelled, dispatches on pendingState and currentPage. Sub-page branches replace the
		 * return screen with their own page before handling.
		 */
		@Override
		public void run() {		
			Thread myWorker=Thread.currentThread();		
			// The main-page index is read before anything else; sub-page indexes are read only in
			// their own branches.
			int mainMenuChoice=mainPage.getSelected();
			AppContext.loadingScreen.setReturnScreen(mainPage);
			// stopPending stays set while this worker runs and is cleared at the end of either
			// branch.
			LoadingScreen.stopPending=true;
			LoadingScreen.stage=2;
			AppContext.display.show(AppContext.loadingScreen);
			AppContext.traceMarker="MainForm 1";
			AppContext.statusText=AppContext.translate("Waiting");		
			if (myWorker==worker && !LoadingScreen.stopping) {	
				if (pendingState==STATE_ACTIVATE_WAIT) {			
					AppContext.screenSwitcher.setCurrent(AppContext.display);
					AppContext.display.show(loginMenu);
				}else if (pendingState==STATE_LOGIN_MENU){					
					showLoginMenu();
				}else if (pendingState==STATE_ACTIVATE){					
					activateLicense();
				} else if (pendingState==STATE_ORDER){					
					OrderForm form=new OrderForm();
					form.showOrderForm();
				} else if (pendingState==STATE_LOGIN) {
					login();
				} 
				else if (pendingState==STATE_REGISTER) {
					AppContext.display.show(registerMenu);
				} 
				else if (pendingState==STATE_REGISTER_SUBMIT) {
					register();
				} else if (pendingState==STATE_MENU_CHOICE && currentPage==MENU_MAIN ) {
					handleMenuPage(mainMenuChoice,myWorker);
				} else if (pendingState==STATE_MENU_CHOICE && currentPage==MENU_HK) {
					int hkMenuChoice=hkPage.getSelected();
					AppContext.loadingScreen.setReturnScreen(hkPage);	
					handleHkPage(hkMenuChoice,myWorker);
				} else if (pendingState==STATE_MENU_CHOICE && currentPage==MENU_CN) {
					int cnMenuChoice=cnPage.getSelected();
					AppContext.loadingScreen.setReturnScreen(cnPage);	
					handleCnPage(cnMenuChoice,myWorker);
				}
				// a choice that opens nothing goes back to the page it was made on (a newer worker's wait
				// screen stays)
				if (myWorker==worker && AppContext.display.getCurrent()==AppContext.loadingScreen) {
					AppContext.display.show(LoadingScreen.returnScreen);
				}
										
				// Cleared only after dispatch and any return to the page, so the pending state
				// spans the whole piece of work.
				LoadingScreen.stopPending=false;
			} else {
				// A worker that was superseded or cancelled before it started resets both stop
				// flags and shows nothing.
				LoadingScreen.stopping=false;
				LoadingScreen.stopPending=false;
				
			}				
				
			
		}
	
}
