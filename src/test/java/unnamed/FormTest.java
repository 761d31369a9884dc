package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	@Test
	public void aFormsListsSwipesAndTapsActOnTheEntryTheUserMeant() {
		AppDriver app = AppDriver.startToMap();
		List<String> fired = new ArrayList<>();
		Command form = new Command("Form");
		form.addItem(new ImageItem("", BitmapImage.create(40, 120), 0, "order"));
		form.addTextField("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", AppContext.font, Command.STATE_NONE);
		int field = form.addInputItem(new TwoLineItem("Name", "", 20, 0), null) - 1;
		form.addTextField("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12", AppContext.font, Command.STATE_NONE);
		form.addCommand(new MenuEntry("Top 1", 3, 1));
		form.addCommand(new MenuEntry("Top 2", 3, 1));
		for (int i = 1; i <= 3; i++)
			form.addCommand(new MenuEntry("Bottom " + i, 1, 1));
		form.setListener((command, source) -> fired.add(command.getTitle()));
		AppContext.display.show(form);
		app.frame();

		// One long swipe, however many move samples it has, pages once; the next swipe again.
		for (int way = -1; way <= 1; way += 2) {
			app.touch(MotionEvent.ACTION_DOWN, 160 - 130 * way, 250);
			for (int i = 1; i <= 5; i++)
				app.touch(MotionEvent.ACTION_MOVE, 160 - 130 * way + 52 * way * i, 250);
			app.touch(MotionEvent.ACTION_UP, 160 + 130 * way, 250);
			app.frame();
		}
		assertEquals(Arrays.asList(AppContext.commandLabels[AppContext.LABEL_PREV],
				AppContext.commandLabels[AppContext.LABEL_NEXT]), fired);

		// The third entry of the right soft key's list highlighted, that list closed: the left soft
		// key's list of two opens on its first entry.
		app.key(AppContext.rightSoftKey);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(AppContext.leftSoftKey);
		app.key(AppContext.leftSoftKey);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Top 1", fired.get(fired.size() - 1));

		// Scrolled until the picture has left the view: a tap on the field below it edits the field.
		for (int i = 0; i < 40 && form.getVisibleItemIndexes()[0] != field; i++)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int y = form.topBarHeight; y < form.screenHeight - form.bottomBarHeight
				&& Navigator.of(BaseActivity.instance).getCurrent() == AppContext.display; y += form.lineHeight / 2)
			app.tapInView(10, y);
		assertSame(form.inputField, Navigator.of(BaseActivity.instance).getCurrent());
		app.stop();
	}
}
