package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a form field edited in the native text box. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	@Test
	public void fireOnAFieldOpensTheTextBoxAndItsOkPutsTheTextIntoTheField() {
		AppDriver app = AppDriver.startToMap();
		app.waitFor(() -> AppContext.mainForm != null, 10000);
		MainForm main = AppContext.mainForm;
		// What the Login commands do (MapDisplay, ForumListForm): the login form.
		main.showLoginMenu();
		Command form = app.waitForScreen(Command.class);
		app.run(200);

		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> Navigator.of(BaseActivity.instance).getCurrent() instanceof MessageItem
				&& AppDriver.find(app.content(), EditText.class) != null, 5000);
		AppDriver.find(app.content(), EditText.class).setText("traveller");
		AppDriver.find(app.content(), Button.class).performClick();

		app.waitFor(() -> app.screen() == form, 5000);
		assertSame(form, app.screen());
		assertEquals("traveller", main.loginNameField.getSubtitle());
		app.stop();
	}
}
