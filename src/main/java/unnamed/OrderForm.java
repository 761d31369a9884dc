/*
 * Shows a purchase-order screen and sends the order on a worker thread. showOrderForm builds the
 * instructions and an email field, prefilled from the user's stored email. The send command sets
 * state to STATE_SEND and starts run. run URL-encodes the email, rejects results shorter than
 * three characters, and otherwise calls orderProduct, showing a dialog that returns to the form.
 * Back goes to the product key menu.
 */
package unnamed;

public class OrderForm extends ListPanel implements CommandListener, Runnable{
	public static int STATE_IDLE = 0;
	 
	Command form;

	/**
	 * Its subtitle carries the email: showOrderForm fills it and run reads it back.
	 */
	TwoLineItem emailField = new TwoLineItem(AppContext.translate("Email to receive order"), "", 50, 0);

	public static int STATE_CONFIRM = 6;
	public static int STATE_SEND = 7;

	/**
	 * Set by handleAction before the worker starts; run sends only when it equals STATE_SEND.
	 */
	int state = STATE_IDLE;

	int retryCount = 0;
	String lastError = "";
	private Thread worker;

	public OrderForm(){
		super("Displayable Title");
		try{
			initialize();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void initialize(){
	}

	/**
	 * Each call builds a new form object, and later dialogs return to this latest one.
	 */
	public void showOrderForm(){
		form = new Command(AppContext.translate("Purchase Order"));
		try{
			BitmapImage emailIcon = BitmapImage.load("/mosbase/res/i05.png");
			BitmapImage sendIcon = BitmapImage.load("/mosbase/res/login.png");
			
			String userEmail = AppContext.apiClient.getUserInfo(AppContext.userId, "email");
			// The field is prefilled only when the lookup returns something other than
			// ApiClient.userError.
			if (!userEmail.equals(ApiClient.userError)){
				emailField.setSubtitle(userEmail);
			}
			
			new ImageItem("", sendIcon, 1, "send");
			
			form.addTextField(AppContext.translate("Thanks for using City Guide, please follow the step to complete the order. "), AppContext.titleFont, Command.STATE_NONE);
			form.addTextField(" ", AppContext.textFont, 16711680);
			
			form.addTextField(AppContext.translate("1. Please make sure your email below is correct, then confirm and send an email order "), AppContext.titleFont, Command.STATE_NONE);
			form.addTextField(AppContext.translate("2. Read the email, choose the payment method and proceed "), AppContext.titleFont, Command.STATE_NONE);
			form.addTextField(AppContext.translate("3. Once complete the payment, the license key will send to you immediately"), AppContext.titleFont, Command.STATE_NONE);
			
			form.addTextField(" ", AppContext.textFont, 16711680);
			
			form.addInputItem(emailField, emailIcon);
			form.addTextField(" ", AppContext.textFont, 16711680);
			form.addTextField(AppContext.translate("24 Hours money back guarantee"), AppContext.textFont, 16711680);
		}catch (Exception ex){
		}
		
		// Failures while loading icons or fields are swallowed, so the commands are still added
		// and the form is shown with whatever was built.
		form.addCommand(AppContext.sendCommand);
		form.addCommand(AppContext.backCommand);
		form.setListener(this);
		AppContext.display.show(form);
	}

	@Override
	public void handleAction(MenuEntry menuItem, EventQueue parentMenu){
		AppContext.log("OrderForm "+ menuItem.getTitle() +" ResourceBase.menuChoice[ResourceBase.CHOICE_BACK] "+ AppContext.commandLabels[AppContext.LABEL_BACK]);
		if (AppContext.commandLabels[AppContext.LABEL_SEND].equals(menuItem.getTitle())){
			state = STATE_SEND;
			worker = new Thread(this);
			worker.start();
		}else if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(menuItem.getTitle())){
			AppContext.display.show(AppContext.mainForm.productKeyMenu);
		}
	}

	@Override
	public void run(){
		Thread currentThread = Thread.currentThread();
		// The loading screen returns to whichever screen was current, normally this form.
		AppContext.loadingScreen.setReturnScreen(AppContext.display.getCurrent());
		LoadingScreen.stopPending = true;
		LoadingScreen.stage = 2;
		
		AppContext.display.show(AppContext.loadingScreen);
		AppContext.traceMarker = "FeedSearchForm 1";
		AppContext.statusText = AppContext.translate("Waiting");
		if ((currentThread == Thread.currentThread() && !LoadingScreen.stopping)){
			try{
				// Only STATE_SEND passes this test; other states just clear stopPending at the
				// end.
				if (state != STATE_CONFIRM && state == STATE_SEND){
					
					String emailTo = UrlEncoder.encode(emailField.getSubtitle(), "UTF-8");
					
					// The check runs on the encoded text, so an empty email, or one of two
					// characters, gets the failure dialog without any network call.
					if (emailTo.length()<3){
						TextPageView nextDialog1 = new TextPageView("Subscribe", "::01 "
								+AppContext.translate("Fail to send to your email , please make sure your email is correct"), null, StyleKind.STYLE_C);	
						nextDialog1.setPendingScreen(form);
						AppContext.display.show(nextDialog1);
					}else{
						String result = AppContext.apiClient.orderProduct(AppContext.userId, AppContext.cipherKey, emailTo);
						// A confirmation dialog appears only when the result equals
						// ApiClient.success.
						if (result.equals(ApiClient.success)){
							TextPageView nextDialog2 = new TextPageView("Subscribe", "::00 "
									+AppContext.translate("Order have been sent to your email , please check your email and follow the instruction to proceed the payment"), null, StyleKind.STYLE_C);	
							nextDialog2.setPendingScreen(form);
							AppContext.display.show(nextDialog2);
						}
					}
				}
			}catch (Exception ex){
				// A failure shows a dialog only if the loading screen is still in front, and that
				// dialog returns to the main page rather than to this form.
				if (AppContext.display.getCurrent() == AppContext.loadingScreen){
					TextPageView nextDialog2 = new TextPageView("Exception", "::01 "+ AppContext.translate("Network error, please try again"), null, StyleKind.STYLE_C);	
					nextDialog2.setPendingScreen(AppContext.mainForm.mainPage);
					AppContext.display.show(nextDialog2);
				}
			}
		}else{
			LoadingScreen.stopping = false;
			LoadingScreen.stopPending = false;
			return;
		}
		
		LoadingScreen.stopPending = false;
	}
}
