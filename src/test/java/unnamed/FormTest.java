package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
				&& find(app.content(), EditText.class) != null, 5000);
		find(app.content(), EditText.class).setText("traveller");
		find(app.content(), Button.class).performClick();

		app.waitFor(() -> app.screen() == form, 5000);
		assertSame(form, app.screen());
		assertEquals("traveller", main.loginNameField.getSubtitle());
		app.stop();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
