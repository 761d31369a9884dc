package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 8 (issue 6): log in, guest credentials, log out, register, with their refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
		AppContext.trialDaysLeft = 0;
	}

	/** The map's Login command: the login form. */
	static Command openLoginForm(AppDriver app) {
		app.menu("Login");
		return app.waitForScreen(Command.class);
	}

	/** Waits for the alert with the given words, then for the screen that follows it. */
	static void alert(AppDriver app, String words, Screen next) {
		app.waitFor(() -> app.screen() instanceof TextPageView && ((TextPageView) app.screen()).text.contains(words), 60000);
		app.waitFor(() -> app.screen() == next, 60000);
	}

	/** The name and password typed into the login form, and its Login command. */
	static void logIn(AppDriver app, String name, String password) {
		MainForm main = AppContext.mainForm;
		while (main.loginMenu.getSelectedIndex() != 0)
			app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.type(name);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.type(password);
		app.key(AppContext.leftSoftKey); // Login, Guest: the list
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void aLoginStoresTheUserAndShowsTheMainMenu() {
		app = AppDriver.startToMap();
		AppContext.trialDaysLeft = 30; // in the trial: behind the trial check
		openLoginForm(app);
		logIn(app, "lee", "noodle8");

		MainForm main = AppContext.mainForm;
		app.waitFor(() -> app.screen() == main.mainPage, 60000);
		assertEquals("Hello, lee", main.mainPage.title);
		assertEquals("1002", AppContext.userId);
		assertEquals("1002", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_USER_ID, AppContext.recordEncoding));
		assertEquals("lee", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_USER, AppContext.recordEncoding));
		assertEquals("noodle8", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_PASSWORD, AppContext.recordEncoding));
	}

	@Test
	public void aWrongPasswordAndAnExpiredTrialAreRefused() {
		app = AppDriver.startToMap();
		AppContext.trialDaysLeft = 30;
		Command form = openLoginForm(app);
		logIn(app, "lee", "wrong");
		alert(app, "Login fail", form);

		AppContext.trialDaysLeft = 0; // as the stored state gives it: the trial is over
		logIn(app, "lee", "noodle8");
		alert(app, "trail license has been expire", form);
		assertEquals("", AppContext.userId);
	}

	@Test
	public void theGuestCommandFillsTheFormAndTheMainMenusLoginLogsOut() {
		app = AppDriver.startToMap();
		AppContext.trialDaysLeft = 30;
		Command form = openLoginForm(app);
		MainForm main = AppContext.mainForm;
		app.key(AppContext.leftSoftKey);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("guest", main.loginNameField.getSubtitle());
		assertEquals("guest", main.passwordField.getSubtitle());
		app.key(AppContext.leftSoftKey);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> app.screen() == main.mainPage, 60000);
		assertEquals("1001", AppContext.userId);

		// the main menu's left soft key: the user leaves, the login form shows
		app.key(AppContext.leftSoftKey);
		app.waitFor(() -> app.screen() == form, 60000);
		assertEquals("", AppContext.userId);
		assertEquals("", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_USER_ID, AppContext.recordEncoding));
	}

	/** The register form's OK, the first of its left soft key's list (OK, Next). */
	static void submit(AppDriver app) {
		app.key(AppContext.leftSoftKey);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void registeringFillsTheLoginFormAndAMismatchOrAnEmptyEmailIsRefused() {
		app = AppDriver.startToMap();
		Command login = openLoginForm(app);
		MainForm main = AppContext.mainForm;
		app.key(KeyEvent.KEYCODE_1); // "Press key 1 to register"
		app.waitFor(() -> app.screen() == main.registerMenu, 60000);
		app.type("walker");
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.type("step5");
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.type("step6");
		submit(app);
		alert(app, "password mismatch", main.registerMenu);

		app.type("step5");
		submit(app);
		alert(app, "please input your email", main.registerMenu);

		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.type("walker@mail.example");
		submit(app);
		alert(app, "Register account success", login);
		assertEquals("walker", main.loginNameField.getSubtitle());
		assertEquals("step5", main.passwordField.getSubtitle());
	}
}
