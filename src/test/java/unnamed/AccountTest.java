package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

	/** Fire on the selected field, the text into the native text box, its OK. */
	static void type(AppDriver app, String text) {
		Screen form = app.screen();
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> find(app.content(), EditText.class) != null, 5000);
		find(app.content(), EditText.class).setText(text);
		find(app.content(), Button.class).performClick();
		app.waitFor(() -> app.screen() == form, 5000);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The alert that follows, its text; the screen after it. */
	static String alert(AppDriver app) {
		return app.waitForScreen(TextPageView.class).text;
	}

	@Test
	public void aLoginStoresTheUserAndShowsTheMainMenu() {
		app = AppDriver.startToMap();
		AppContext.trialDaysLeft = 30; // in the trial: behind the trial check
		Command form = openLoginForm(app);
		type(app, "lee");
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		type(app, "noodle8");
		app.key(AppContext.leftSoftKey); // Login, Guest: the list
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);

		MainForm main = AppContext.mainForm;
		app.waitFor(() -> app.screen() == main.mainPage, 60000);
		assertEquals("Hello, lee", main.mainPage.text);
		assertEquals("1002", AppContext.userId);
		assertEquals("1002", AppContext.keyHandler.readRecord(AppContext.recordName, AppContext.KEY_USER_ID, AppContext.recordStore));
		assertEquals("lee", AppContext.keyHandler.readRecord(AppContext.recordName, AppContext.KEY_USER, AppContext.recordStore));
		assertEquals("noodle8", AppContext.keyHandler.readRecord(AppContext.recordName, AppContext.KEY_PASSWORD, AppContext.recordStore));
	}
}
