package unnamed;

import mosbase.GameBase;

public class MainForm extends ListPanel implements CommandListener,Runnable {
	public static int MENU_MAIN=0;
	public static int MENU_HK=1;
	public static int MENU_CN=2;
	public static int STATE_LOGIN=0;
	public static int STATE_MARKET=1;
	public static int STATE_REGISTER=2;
	public static int STATE_REGISTER_SUBMIT=3;
	public static int STATE_LOGIN_MENU=4;
	public static int STATE_ACTIVATE_WAIT=5;
	public static int STATE_ACTIVATE=6;
	public static int STATE_UNUSED=7;
	public static int STATE_ORDER=14;
	public static int ALERT_LOGIN=0;
	public static int ALERT_ACTIVATE=1;
	private Thread worker;
	protected ChoiceMenu mainPage;
	protected ChoiceMenu hkPage;
	protected ChoiceMenu cnPage;
	public int currentPage=MENU_MAIN;
	protected FeedListForm renderer;
	int pendingState=STATE_MARKET;
	int alertAction=ALERT_ACTIVATE;
	public MainForm() {
		super("Main Form");
		try {
			buildUi();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	Command loginMenu=new Command("Login");
	Command productKeyMenu=new Command("Product Key");
	Command registerMenu=new Command("Register");
	TwoLineItem loginNameField=new TwoLineItem(ResourceBase.translate("Login"),"",25,2);  
	TwoLineItem passwordField=new TwoLineItem(ResourceBase.translate("Password"),"",25,64);
	TwoLineItem productKeyField=new TwoLineItem(ResourceBase.translate("Input product key"),"00000000000000",25,32); 	
	TwoLineItem productKeyInput=new TwoLineItem(ResourceBase.translate("Input product key"),"",25,32);
	TwoLineItem registerLoginField=new TwoLineItem(ResourceBase.translate("Login name"),"",10,2);  
	TwoLineItem registerPasswordField=new TwoLineItem(ResourceBase.translate("Password"),"",10,64);
	TwoLineItem registerConfirmField=new TwoLineItem(ResourceBase.translate("Confirm Password"),"",10,64);
	TwoLineItem registerEmailField=new TwoLineItem(ResourceBase.translate("Email"),"",50,2);
	private void buildUi() {		
		if (ResourceBase.demoMode) {
		if (ResourceBase.userId.length()>0) {		
			mainPage=new ChoiceMenu("Hello, " + ResourceBase.userName,ChoiceMenu.MODE_GRID);
		} else {
			mainPage=new ChoiceMenu(ResourceBase.productName,ChoiceMenu.MODE_GRID);
		}
		if (ResourceBase.userId.length()>0) {		
			hkPage=new ChoiceMenu("Hello, " + ResourceBase.userName,ChoiceMenu.MODE_GRID4);
		} else {
			hkPage=new ChoiceMenu(ResourceBase.productName,ChoiceMenu.MODE_GRID4);
		}
		if (ResourceBase.userId.length()>0) {		
			cnPage=new ChoiceMenu("Hello, " + ResourceBase.userName,ChoiceMenu.MODE_GRID4);
		} else {
			cnPage=new ChoiceMenu(ResourceBase.productName,ChoiceMenu.MODE_GRID4);
		}
	}else {
		mainPage=new ChoiceMenu(ResourceBase.productName,ChoiceMenu.MODE_ROWS);
		hkPage=new ChoiceMenu(ResourceBase.productName,ChoiceMenu.MODE_ROWS);
		cnPage=new ChoiceMenu(ResourceBase.productName,ChoiceMenu.MODE_ROWS);
	}
	    ResourceBase.log("ResourceBase.productName "+ResourceBase.productName);
		
		loginNameField.setSubtitle(ResourceBase.userName);
		
		passwordField.setSubtitle(ResourceBase.password);
		
		if (ResourceBase.demoMode) {
		}	
		BitmapImage i01=null;
		BitmapImage i02=null;
		BitmapImage i03=null;
		BitmapImage loginIcon=null;
		BitmapImage orderIcon;
		try {
			i01=BitmapImage.load("/mosbase/res/i01.png");
			i02=BitmapImage.load("/mosbase/res/i02.png");
			i03=BitmapImage.load("/mosbase/res/i03.png");
			loginIcon=BitmapImage.load("/mosbase/res/login.png");
			orderIcon=BitmapImage.load("/mosbase/res/order.png");
		} catch (Exception ex) {
			ex.printStackTrace();
			orderIcon=null;
		}
		ImageItem orderItem=new ImageItem("",orderIcon,1,"order");
		registerMenu.addInputItem(registerLoginField,i01);	
		registerMenu.addInputItem(registerPasswordField,i02);	
		registerMenu.addInputItem(registerConfirmField,i02);	
		registerMenu.addInputItem(registerEmailField, i03);
		registerMenu.addCommand(ResourceBase.okCommand);
		registerMenu.addCommand(ResourceBase.cmdNext);
		registerMenu.setListener(this);
		ResourceBase.log("ResourceBase.productName 2 "+ResourceBase.productName);
		productKeyMenu.addInputItem(productKeyInput,null);
		productKeyMenu.addTextField(ResourceBase.translate("Press enter the product key , for support please email to cs@vendor.example "),ResourceBase.titleFont,Command.STATE_NONE);
		productKeyMenu.addTextField(ResourceBase.translate(" "),ResourceBase.textFont,Command.STATE_NONE);
		productKeyMenu.addTextField(ResourceBase.translate("Order now for US1.79 Only"),ResourceBase.titleFont,Command.STATE_NONE);
		productKeyMenu.addItem(orderItem);
		productKeyMenu.addTextField(ResourceBase.translate(" "),ResourceBase.textFont,Command.STATE_NONE);
		productKeyMenu.addTextField(ResourceBase.translate("To purchase or more other product, please visit http://www.vendor.example/city"),ResourceBase.titleFont,Command.STATE_NONE);
		productKeyMenu.addCommand(ResourceBase.okCommand);
		productKeyMenu.addCommand(ResourceBase.backCommand);
		productKeyMenu.setListener(this);
		loginMenu.addInputItem(loginNameField,i01);
		loginMenu.addInputItem(passwordField,i02);	
		ImageItem loginItem=new ImageItem("",loginIcon,1,"login");
		loginMenu.addItem(loginItem);
		loginMenu.addCommand(ResourceBase.loginCommand);
		loginMenu.addCommand(ResourceBase.backCommand);
		loginMenu.addCommand(new MenuEntry(ResourceBase.commandLabels[ResourceBase.CMD_CLEAR_USER],3,1));
		
		loginMenu.setListener(this);
	if (ResourceBase.userId.length()>0) {
		mainPage.addCommand(ResourceBase.logoutCommand);
		mainPage.text="Hello, " + ResourceBase.userName;
	} else {
		mainPage.addCommand(ResourceBase.loginCommand);
	}
	
	mainPage.addCommand(ResourceBase.backCommand);	
	
	mainPage.setCommandListener(this);
	addMenuItems();
	ResourceBase.log("ResourceBase.productName 3 "+ResourceBase.productName);
	if (hkPage==null) {
		ResourceBase.log("ResourceBase.productName 5 "+ResourceBase.productName);
	}
	if (ResourceBase.userId.length()>0) {
		hkPage.addCommand(ResourceBase.cmdNext);
		hkPage.text="Hello, " + ResourceBase.userName;
	} else {
		hkPage.addCommand(ResourceBase.cmdNext);
	}
	hkPage.addCommand(ResourceBase.backCommand);	
	hkPage.setCommandListener(this);
	ResourceBase.log("ResourceBase.productName 4 "+ResourceBase.productName);
	if (cnPage==null) {
		ResourceBase.log("ResourceBase.productName 5 "+ResourceBase.productName);
	}
	if (ResourceBase.userId.length()>0) {
		cnPage.addCommand(ResourceBase.cmdNext);
		cnPage.text="Hello, " + ResourceBase.userName;
	} else {
		cnPage.addCommand(ResourceBase.cmdNext);
	}
	cnPage.addCommand(ResourceBase.backCommand);	
	cnPage.setCommandListener(this);
	
	loginNameEditField.addEvent(ResourceBase.okCommand);
	loginNameEditField.setCommandListener(this);
	}
	/**
	 * The menu pages' entries: on the main menu the channelCount entries and Settings after them
	 * (handleMenuPage's indexes), on the HK and CN pages those of hkMarketMenu and cnMarketMenu.
	 * Each entry is named after what its branch opens: the channel whose list it shows, the HK or
	 * CN page, or nothing. A grid draws all its cells from its first entry's icon strip, which
	 * carries the entries' names (menu_main, menu_page for HK, menu_page_cn for CN).
	 */
	private void addMenuItems() {
		try {
			BitmapImage mainIcons=BitmapImage.load("/mosbase/res/menu_main.png");
			BitmapImage pageIcons=BitmapImage.load("/mosbase/res/menu_page.png");
			BitmapImage cnIcons=BitmapImage.load("/mosbase/res/menu_page_cn.png");
			String[] names=ResourceBase.channelNames;
			String[] mainNames={names[0],"HK","CN",names[7],names[8],"",names[5],names[7],names[8],names[9]};
			String[] hkNames={names[1],names[2],"",names[3]};
			String[] cnNames={names[4],names[5],"",names[6]};
			for (int i=0;i<ResourceBase.channelCount;i++) {
				mainPage.addItem(mainNames[i],mainIcons);
			}
			mainPage.addItem("User Setting",mainIcons);
			for (int i=0;i<4;i++) {
				hkPage.addItem(hkNames[i],pageIcons);
				cnPage.addItem(cnNames[i],cnIcons);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	MessageItem loginNameEditField=new MessageItem(ResourceBase.translate("Login name"),"",25,2); 

	
	String licenseCode="";
	public void activateLicense() {
		licenseCode=productKeyInput.getSubtitle();
		TextPageView progressView=new TextPageView("Login","::03 "  + ResourceBase.translate("Please wait..."),null,StyleKind.STYLE_B);
		ResourceBase.display.show(progressView);
		String loginResult=ResourceBase.apiClient.activateLicense(licenseCode, ResourceBase.cipherKey);

		if (loginResult.equals("LICENSE_ACTIVATE_SUCCESS")) {
			ResourceBase.saveSetting(ResourceBase.recordName, licenseCode, ResourceBase.KEY_LICENSE, ResourceBase.recordStore);
			ResourceBase.licenseActivated=true;
			ResourceBase.licenseKey=licenseCode;
			TextPageView view=new TextPageView("Login","::00 "+ResourceBase.translate("The license activated successfully !"),null,StyleKind.STYLE_B);
			view.setPendingScreen(mainPage);
			ResourceBase.display.show(view);
		} else {
			TextPageView view=new TextPageView("Login","::01 " + ResourceBase.translate("Sorry , the license is fail to activate ."),null,StyleKind.STYLE_B);
			view.setPendingScreen((Screen)productKeyMenu);
			ResourceBase.display.show(view);
		}
		ResourceBase.log("activate ok and return to menu");
	}
	public void handleMenuPage(int mainMenuChoice,Thread myWorker) {
		try {
			if (mainMenuChoice<ResourceBase.channelCount) {
			if (mainMenuChoice==0) {
				handleMarketAction(0,ResourceBase.channelIds[0],myWorker);
				return;
			} 
			if (mainMenuChoice==1) {
				ResourceBase.log("PAGE_HKMARKET_MENU");
				currentPage=MENU_HK;
				ResourceBase.display.show(hkPage);
				return;				
			}
			if (mainMenuChoice==2) {
				ResourceBase.log("PAGE_CNMARKET_MENU" );
				currentPage=MENU_CN;
				ResourceBase.display.show(cnPage);
				return;
			}
			if (mainMenuChoice==3) {
				handleMarketAction(7,ResourceBase.channelIds[7],myWorker);
				return;
			}	
			if (mainMenuChoice==4) {
				handleMarketAction(8,ResourceBase.channelIds[8],myWorker);
				return;
			}	
			if (mainMenuChoice==5) {
				return;
			}
			if (mainMenuChoice==6) {
				handleMarketAction(5,ResourceBase.channelIds[10],myWorker);							
				return;
			}	
			if (mainMenuChoice==7) {
				handleMarketAction(7,ResourceBase.channelIds[11],myWorker);
				// the second channel only where the first opened nothing (it took over the shown list's key)
				if (ResourceBase.display.getCurrent()==ResourceBase.loadingScreen)
					handleMarketAction(8,ResourceBase.channelIds[8],myWorker);
				return;
			}
			if (mainMenuChoice==8) {
				handleMarketAction(8,ResourceBase.channelIds[8],myWorker);	
				return;
			}	
			if (mainMenuChoice==9) {
				handleMarketAction(9,ResourceBase.channelIds[10],myWorker);		
				return;
			}	
			ResourceBase.display.show(loginMenu);		
			} else {
				if (mainMenuChoice==ResourceBase.channelCount) {
					new UserSettingsForm().showForm();
				}
			}
		}catch (Exception ex) {
			TextPageView failView=new TextPageView("Exception","::01 " + ResourceBase.translate("Network error, please try again") ,null,StyleKind.STYLE_C);
			failView.setPendingScreen(mainPage);
			ResourceBase.display.show(failView);
		}
	}
	@Override
	public void handleAction(MenuEntry cmd, EventQueue aThis) {
		ResourceBase.log(cmd.getTitle() + "aaaaaaaaaaaaaaa");
		if (ResourceBase.display.getCurrent()==mainPage) {
			currentPage=MENU_MAIN;
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_WAIT_ACTIVATE].equals(cmd.getTitle())) {
			pendingState=STATE_ACTIVATE_WAIT;							
			worker=new Thread(this);
			worker.start();
			
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_LOGIN].equals(cmd.getTitle())) {
			ResourceBase.log(cmd.getTitle() + "SSSSSSSSS");
if (ResourceBase.display.getCurrent()==loginMenu) {
	pendingState=STATE_LOGIN;
	worker=new Thread(this);
	worker.start();
} else {
	ResourceBase.userId="";
	ResourceBase.saveSetting(ResourceBase.recordName, ResourceBase.userId, ResourceBase.KEY_USER_ID, ResourceBase.recordStore);
	ResourceBase.clearSession();
	showLoginMenu();
}
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_MARKET].equals(cmd.getTitle())) {
			pendingState=STATE_MARKET;		
			worker=new Thread(this);
			worker.start();
			
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_REGISTER].equals(cmd.getTitle()) || cmd.getTitle().equals("NUM8")) {
			pendingState=STATE_REGISTER;							
			worker=new Thread(this);
			worker.start();
			
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_SUBMIT].equals(cmd.getTitle())) {
			if (pendingState==STATE_ACTIVATE) {
				pendingState=STATE_ACTIVATE;
			}else {
				pendingState=STATE_REGISTER_SUBMIT;
			}
				worker=new Thread(this);
				worker.start();
			
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_HOME].equals(cmd.getTitle())) {
			if (currentPage==MENU_MAIN) {
				System.out.println("hellooooooo11111111");
				pendingState=STATE_LOGIN_MENU;
			
				worker=new Thread(this);
				worker.start();
			}else {
				currentPage=MENU_MAIN;
				System.out.println("hellooooooo");
				ResourceBase.display.show(mainPage);
			}
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_TOGGLE_FIELD].equals(cmd.getTitle())) {
			if (loginMenu.getSelectedIndex()==0) {
				loginMenu.inputField.setTitle(ResourceBase.translate("Login name"));
				loginMenu.inputField.setMessage("");
				ResourceBase.screenSwitcher.setCurrent(loginMenu.inputField);
			} else {
				loginMenu.inputField.setTitle(ResourceBase.translate("Password"));
				loginMenu.inputField.setMessage("");
				ResourceBase.screenSwitcher.setCurrent(loginMenu.inputField);				
			}
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_LOGOUT_ALT].equals(cmd.getTitle())) {
			ResourceBase.userId="";
			ResourceBase.saveSetting(ResourceBase.recordName, ResourceBase.userId, ResourceBase.KEY_USER_ID, ResourceBase.recordStore);
			ResourceBase.clearSession();
			showLoginMenu();					
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_CLEAR_USER].equals(cmd.getTitle())) {
			loginNameField.setSubtitle("guest");
			passwordField.setSubtitle("guest");
		}
		
		if (ResourceBase.commandLabels[ResourceBase.CMD_EXIT].equals(cmd.getTitle())) {
			GameBase.exit();
		}
		if ("order".equals(cmd.getTitle())) { 
			ResourceBase.log(cmd.getTitle() + "ttttttttttttttt");
			pendingState=STATE_ORDER;
			worker=new Thread(this);
			worker.start();
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_ALERT_OK].equals(cmd.getTitle())) {
			ResourceBase.log(cmd.getTitle() + "ttttttttttttttt");
			if (alertAction==ALERT_LOGIN) { //in login alert
				ResourceBase.log(cmd.getTitle() + "ALERT_ACTION_LOGIN");
				showLoginMenu();
			} else {
				ResourceBase.log(cmd.getTitle() + "USER_ACTION_ACTIVATE_LICENSE"); 
				
				showActivate();
			}					
		}
		if (ResourceBase.commandLabels[ResourceBase.CMD_ALERT_CANCEL].equals(cmd.getTitle())) {						
			if (alertAction==ALERT_LOGIN) {
				ResourceBase.log("alert back ");
				ResourceBase.display.show(LoadingScreen.returnScreen);
				
			}else {
				ResourceBase.log("activate ok and return to menu");
				ResourceBase.display.show(mainPage);
			}
		}
	}
	public void login() {
		if (ResourceBase.trialDaysLeft<=0 && !ResourceBase.licenseActivated) {
			TextPageView expiredView=new TextPageView("Login","::01 " + ResourceBase.translate("The trail license has been expire, Please go to http://www.vendor.example to buy a new product license."),null,StyleKind.STYLE_C);
			expiredView.setPendingScreen(loginMenu);
			ResourceBase.display.show(expiredView);
		} else if (!productKeyField.getSubtitle().equals("00000000000000")) {
			if (ResourceBase.apiClient.activateLicense(productKeyField.getSubtitle(), ResourceBase.cipherKey).equals("LICENSE_ACTIVATE_SUCCESS")) {
				ResourceBase.saveSetting(ResourceBase.recordName, productKeyField.getSubtitle(), ResourceBase.KEY_LICENSE, ResourceBase.recordStore);
				ResourceBase.licenseActivated=true;
				ResourceBase.licenseKey=productKeyField.getSubtitle();
				new UrlEncoder();
				String userName=loginNameField.getSubtitle();
				String password=passwordField.getSubtitle();
				String encodedUserName = UrlEncoder.encode(userName, "UTF-8");
				String encodedPassword = UrlEncoder.encode(password, "UTF-8");
				String loginResult=ResourceBase.apiClient.login(encodedUserName, encodedPassword);

				if (loginResult.equals(ApiClient.loginSuccess)) {
					ImageCache.sessionToken=ResourceBase.apiClient.getLoginResult();
					ResourceBase.userId=ResourceBase.apiClient.getLoginResult();
					currentPage=0;
					ResourceBase.saveSetting(ResourceBase.recordName, loginNameField.getSubtitle(), ResourceBase.KEY_USER, ResourceBase.recordStore);
					ResourceBase.saveSetting(ResourceBase.recordName, passwordField.getSubtitle(), ResourceBase.KEY_PASSWORD, ResourceBase.recordStore);
					ResourceBase.saveSetting(ResourceBase.recordName, ResourceBase.userId, ResourceBase.KEY_USER_ID, ResourceBase.recordStore);
					if (!ResourceBase.userName.equals(loginNameField.getSubtitle())) {
						ResourceBase.saveSetting(ResourceBase.recordName, "", ResourceBase.KEY_LOGIN_NAME, ResourceBase.recordStore);
					}
					ResourceBase.userName=loginNameField.getSubtitle();
					ResourceBase.password=passwordField.getSubtitle();
					ResourceBase.log("success login : username " + loginNameField.getSubtitle() + " user id " + ResourceBase.userId);
					if (!ResourceBase.licenseActivated) {			
						licenseCode=ResourceBase.apiClient.getLicenseAvailable(ResourceBase.userId, ResourceBase.cipherKey);
					}
					if (licenseCode.length()==14) {
						TextPageView alert=new TextPageView("Login","::02 " + ResourceBase.translate("You got a license code ") + licenseCode + ResourceBase.translate(" , do you want to activate now ?") ,null,StyleKind.STYLE_B);
						alertAction=ALERT_ACTIVATE;
						alert.setPendingScreen(mainPage);
						alert.addItem(ResourceBase.cmdYes);
						alert.addItem(ResourceBase.cmdNo);
						alert.setListener(this);
						ResourceBase.display.show(alert);
					} else {
						ResourceBase.log("go to main menu");
						ResourceBase.display.show(mainPage);
					}
				} else if (loginResult.equals(ApiClient.loginFail)) {
					TextPageView failView=new TextPageView("Login","::01 " + ResourceBase.translate("Login fail, please try again") ,null,StyleKind.STYLE_C);
					failView.setPendingScreen(loginMenu);
					ResourceBase.display.show(failView);			
				}  else {
					TextPageView failView=new TextPageView("Login","::01 " + ResourceBase.translate("Network problem, please try again"),null,StyleKind.STYLE_C);
					failView.setPendingScreen(loginMenu);
					ResourceBase.display.show(failView);			
				}
			} else {
				TextPageView failView=new TextPageView("Login","::01 " + ResourceBase.translate("Wrong License Code, try again , or use trail license 00000000000000 to continue trail."),null,StyleKind.STYLE_C);
				failView.setPendingScreen(loginMenu);
				ResourceBase.display.show(failView);
			}
		} else {
		ResourceBase.log("LOOOOOOOOOOOOOOOOOOOOOOGIN");
		new UrlEncoder();
		String userName=loginNameField.getSubtitle();
		String password=passwordField.getSubtitle();
		String encodedUserName = UrlEncoder.encode(userName, "UTF-8");
		String encodedPassword = UrlEncoder.encode(password, "UTF-8");
		String loginResult=ResourceBase.apiClient.login(encodedUserName, encodedPassword);

		if (loginResult.equals(ApiClient.loginSuccess)) {
			ImageCache.sessionToken=ResourceBase.apiClient.getLoginResult();
			ResourceBase.userId=ResourceBase.apiClient.getLoginResult();
			currentPage=0;
			ResourceBase.saveSetting(ResourceBase.recordName, loginNameField.getSubtitle(), ResourceBase.KEY_USER, ResourceBase.recordStore);
			ResourceBase.saveSetting(ResourceBase.recordName, passwordField.getSubtitle(), ResourceBase.KEY_PASSWORD, ResourceBase.recordStore);
			ResourceBase.saveSetting(ResourceBase.recordName, ResourceBase.userId, ResourceBase.KEY_USER_ID, ResourceBase.recordStore);
			if (!ResourceBase.userName.equals(loginNameField.getSubtitle())) {
				ResourceBase.saveSetting(ResourceBase.recordName, "", ResourceBase.KEY_LOGIN_NAME, ResourceBase.recordStore);
			}
			ResourceBase.log("username " + loginNameField.getSubtitle() + " user id " + ResourceBase.userId);
			ResourceBase.userName=loginNameField.getSubtitle();
			ResourceBase.password=passwordField.getSubtitle();
			
			if (!ResourceBase.licenseActivated) {			
				licenseCode=ResourceBase.apiClient.getLicenseAvailable(ResourceBase.userId, ResourceBase.cipherKey);
			}
			if (licenseCode.length()==14) {
				TextPageView alert=new TextPageView("Login","::02 " + ResourceBase.translate("You got a license code ") + licenseCode + ResourceBase.translate(" , do you want to activate now ?") ,null,StyleKind.STYLE_B);
				alert.setPendingScreen(mainPage);
				alert.addItem(ResourceBase.cmdYes);
				alert.addItem(ResourceBase.cmdNo);
				alert.setListener(this);
				ResourceBase.display.show(alert);
			} else {
				ResourceBase.log("go to main menu");
				mainPage.text="Hello, " + ResourceBase.userName;
				ResourceBase.display.show(mainPage);

			}
		} else if (loginResult.equals(ApiClient.loginFail)) {
			TextPageView failView=new TextPageView("Login","::01 " + ResourceBase.translate("Login fail, please try again") ,null,StyleKind.STYLE_C);
			failView.setPendingScreen(loginMenu);
			ResourceBase.display.show(failView);			
		}  else {
			TextPageView failView=new TextPageView("Login","::01 " + ResourceBase.translate("Network problem, please try again"),null,StyleKind.STYLE_C);
			failView.setPendingScreen(loginMenu);
			ResourceBase.display.show(failView);			
		}
		}
	}
	public void  handleMarketAction(int action,int mode,Thread myWorker) {
		ChannelData template=ResourceBase.channelTemplates[action];
		ChannelData data=ResourceBase.channelData[action];
		int settingKey=ResourceBase.channelSettingKeys[action];
		int count=ResourceBase.channelCounts[action];
		String channelKey=ResourceBase.channelKeys[action];
		String channelName=ResourceBase.channelNames[action];
		if (mode!=0) {
			if (mode==1) {
				renderer=new FeedListForm();
				ResourceBase.log("defaultChannelName ******************* 0" + channelName + " ******* " + data.size());
				if (data.size()<1 || data==null) {
					new ChannelData();
					data=ResourceBase.dataSource.fetchChannel(50,1,1,channelKey);
					if (data==null || data.size()<=0) {
						ResourceBase.saveSetting(ResourceBase.recordName, "", settingKey, ResourceBase.recordStore);
					}
					ImageCache.channelStates[action]=ImageCache.lastState;
				}
				ResourceBase.log("defaultChannelName *******************" + channelName + " ******* " + action);
				FeedListForm.channelSize=ImageCache.channelStates[action];
				FeedListForm.resetState();
				FeedListForm.channelKey=channelKey;
				ResourceBase.traceMarker="MainForm 2";
				// only the current, not cancelled worker may update the screen
				// (the form's latest worker, or the map's: its Menu command opens the first channel here)
				if ((myWorker==worker || myWorker==ResourceBase.mainScreen.worker) && !LoadingScreen.stopping) {
					if (ResourceBase.loadingScreen==ResourceBase.display.getCurrent()) {
						ResourceBase.channelData[action]=data;
						ResourceBase.log("defaultChannelName 2 *******************" + channelName + " ******* " + action);
						renderer.showChannel(data, channelName, 1, 1);
					}
				} else {
					LoadingScreen.stopping=false;
					LoadingScreen.stopPending=false;
				}
			} else if (mode!=2 && mode!=3 && mode!=4 && mode!=5) {
				if (mode==6) {
					ResourceBase.display.show(loginMenu);
				} else if (mode==7) {
					new UserSettingsForm().showForm();
				}
			}
		}
	}
public void hkMarketMenu(int mainMenuChoice,Thread myWorker) {
	System.out.println("PAGE_HKMARKET_MENU"+mainMenuChoice);
	if (mainMenuChoice==0) {
		handleMarketAction(1,ResourceBase.channelIds[1],myWorker);
		return;
	}
	if (mainMenuChoice==1) {
		handleMarketAction(2,ResourceBase.channelIds[2],myWorker);								
		return;
	}
	if (mainMenuChoice==2) {
		return;
	}
	if (mainMenuChoice==3) {
		handleMarketAction(3,ResourceBase.channelIds[3],myWorker);	
		return;
	}	
	handleMarketAction(1,ResourceBase.channelIds[1],myWorker);
}
public void register() {
		new UrlEncoder();
		String userName=registerLoginField.getSubtitle();
		String password=registerPasswordField.getSubtitle();
		String confirm=registerConfirmField.getSubtitle();
		String email=registerEmailField.getSubtitle();
		
		
		String encodedUserName = UrlEncoder.encode(userName, "UTF-8");
		String encodedPassword = UrlEncoder.encode(password, "UTF-8");
		String encodedConfirm = UrlEncoder.encode(confirm, "UTF-8");
		String encodedEmail = UrlEncoder.encode(email, "UTF-8");
		
		String registerStatus=ResourceBase.apiClient.register(encodedUserName, encodedPassword, encodedConfirm, encodedEmail);
		ResourceBase.log("register status " + registerStatus);
		if (registerStatus.equals(ApiClient.registerSuccess)) {
			ImageCache.sessionToken=ResourceBase.apiClient.getLoginResult();
			loginNameField.setSubtitle(registerLoginField.getSubtitle());
			passwordField.setSubtitle(registerPasswordField.getSubtitle());
			TextPageView view=new TextPageView("Register","::00 "+ResourceBase.translate("Register account success!"),null,StyleKind.STYLE_C);
			view.setPendingScreen(loginMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerEmailEmpty)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail , please input your email."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerEmailExist)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail, the email has been used , try another.") ,null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerEmailInvalid)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail, invalid email."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerPasswordEmpty)) {
			TextPageView view=new TextPageView("Register","::01 " +ResourceBase.translate("Register account fail, please input password."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerPasswordMismatch)) {
			TextPageView view=new TextPageView("Register","::01 "+ ResourceBase.translate("Register account fail, password mismatch."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerSystemError)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail, it is now not open to new account, try later."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerUsernameEmpty)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail, please input login name."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerUsernameExist)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail, the login name exist."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else if (registerStatus.equals(ApiClient.registerUsernameInvalid)) {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail , invalid login name."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} else {
			TextPageView view=new TextPageView("Register","::01 "+ResourceBase.translate("Register account fail, it is now not open to new account, try later."),null,StyleKind.STYLE_C);
			view.setPendingScreen(registerMenu);
			ResourceBase.display.show(view);
		} 
		
	
}
public void cnMarketMenu(int mainMenuChoice,Thread myWorker) {
	System.out.println("PAGE_CNMARKET_MENU"+mainMenuChoice);
	if (mainMenuChoice==0) {
		handleMarketAction(4,ResourceBase.channelIds[4],myWorker);
		return;
	}
	if (mainMenuChoice==1) {
		handleMarketAction(5,ResourceBase.channelIds[5],myWorker);								
		return;
	}
	if (mainMenuChoice==2) {
		return;
	}
	if (mainMenuChoice==3) {
		handleMarketAction(6,ResourceBase.channelIds[6],myWorker);								
		return;
	}
	handleMarketAction(4,ResourceBase.channelIds[4],myWorker);
}
	    public boolean requireLogin() {
	    	boolean
	    	result=true;
	    	if (ResourceBase.userId.length()<=0) {
				TextPageView alert=new TextPageView("Login","::02 "+ ResourceBase.translate("Sorry , you have not login yet, do you want to login now ?"),null,StyleKind.STYLE_B);
				alertAction=ALERT_LOGIN;
				
				ResourceBase.loadingScreen.setReturnScreen(ResourceBase.display.getCurrent());
				alert.addItem(ResourceBase.cmdYes);
				alert.addItem(ResourceBase.cmdNo);
				alert.setListener(this);
				ResourceBase.display.show(alert);
				result=false;
				
			} 
			return result;
	    }
	    public boolean requireLicense() {
	    	boolean
	    	result=true;
	    	if (ResourceBase.licenseKey.length()<=0) {
				TextPageView alert=new TextPageView("Login","::02 "+ResourceBase.translate("This is trail version, you need to upgrade the product to access full functions , do you want to upgrade the product now ?"),null,StyleKind.STYLE_B);
				alertAction=ALERT_ACTIVATE;
				ResourceBase.loadingScreen.setReturnScreen(ResourceBase.display.getCurrent());
				alert.addItem(ResourceBase.cmdYes);
				alert.addItem(ResourceBase.cmdNo);
				alert.setListener(this);
				ResourceBase.display.show(alert);
				result=false;
				
			} 
			return result;
	    }
	    public void showLoginMenu() {
			pendingState=STATE_LOGIN;
			if (ResourceBase.userId.length()>0 && ResourceBase.licenseActivated) {
				ResourceBase.display.show(mainPage);
			} else {
				ResourceBase.display.show(loginMenu);
			}
		}
		public void showActivate() {
			pendingState=STATE_ACTIVATE;
			if (ResourceBase.licenseKey.length()>0 && ResourceBase.licenseActivated) {
				ResourceBase.display.show(mainPage);
			} else {
				ResourceBase.display.show(productKeyMenu);
			}
		}
		@Override
		public void run() {		
			Thread myWorker=Thread.currentThread();		
			int mainMenuChoice=mainPage.getSelected();
			ResourceBase.loadingScreen.setReturnScreen(mainPage);
			LoadingScreen.stopPending=true;
			LoadingScreen.stage=2;
			ResourceBase.display.show(ResourceBase.loadingScreen);
			ResourceBase.traceMarker="MainForm 1";
			ResourceBase.statusText=ResourceBase.translate("Waiting");		
			if (myWorker==worker && !LoadingScreen.stopping) {	
				if (pendingState==STATE_ACTIVATE_WAIT) {			
					ResourceBase.screenSwitcher.setCurrent(ResourceBase.display);
					ResourceBase.display.show(loginMenu);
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
					ResourceBase.display.show(registerMenu);
				} 
				else if (pendingState==STATE_REGISTER_SUBMIT) {
					register();
				} else if (pendingState==STATE_MARKET && currentPage==MENU_MAIN ) {
					handleMenuPage(mainMenuChoice,myWorker);
				} else if (pendingState==STATE_MARKET && currentPage==MENU_HK) {
					int hkMenuChoice=hkPage.getSelected();
					ResourceBase.loadingScreen.setReturnScreen(hkPage);	
					hkMarketMenu(hkMenuChoice,myWorker);
				} else if (pendingState==STATE_MARKET && currentPage==MENU_CN) {
					int cnMenuChoice=cnPage.getSelected();
					ResourceBase.loadingScreen.setReturnScreen(cnPage);	
					cnMarketMenu(cnMenuChoice,myWorker);
				}
				// a choice that opens nothing goes back to the page it was made on (a newer worker's wait
				// screen stays)
				if (myWorker==worker && ResourceBase.display.getCurrent()==ResourceBase.loadingScreen) {
					ResourceBase.display.show(LoadingScreen.returnScreen);
				}
										
				LoadingScreen.stopPending=false;
			} else {
				LoadingScreen.stopping=false;
				LoadingScreen.stopPending=false;
				
			}				
				
			
		}
	
}
