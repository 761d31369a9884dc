/*
 * Robolectric tests of the layer between the app's screens and the Android activity, each run
 * against an app that start() launches through AppDriver and stop() shuts down. Screens are handed
 * to Navigator.of(BaseActivity.instance).setCurrent, and the tests then poll with waitFor until a
 * view is attached or the options menu is filled before they look at it. Commands reach the shared
 * recorder, which appends each command's title to fired, so a click is checked by comparing
 * fired.toString(). Other tests cover record stores read back through new RecordStoreAccess
 * instances, URL intents, a missing picture and command ordering.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mosbase.GameBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * Set to null by a test that stops the app itself, so stop() does not stop it a second time.
	 */
	private AppDriver app;
	/**
	 * Titles in the order the listener received them; JUnit 4 makes a new test instance for each
	 * method, so every test starts with an empty list.
	 */
	private final List<String> fired = new ArrayList<String>();
	private final CommandListener recorder = new CommandListener() {
		@Override
		public void handleAction(MenuEntry command, EventQueue source) {
			fired.add(command.getTitle());
		}
	};

	@Before
	public void start() {
		app = AppDriver.start();
	}

	@After
	public void stop() {
		// The null check covers aDestroyedActivityLeavesNoNavigatorBehind, which has already
		// stopped the app.
		if (app != null)
			app.stop();
	}

	@Test
	public void startCreatesTheApplicationOnTheLaidOutView() {
		// Startup must leave a GameBase as the application, bound to the activity AppDriver
		// created, and a display holder already laid out with a nonzero size.
		assertTrue(BaseActivity.instance instanceof GameBase);
		assertSame(app.activity, BaseActivity.instance.getActivity());
		assertTrue(BaseActivity.displayHolder.getWidth() > 0);
		assertTrue(BaseActivity.displayHolder.getHeight() > 0);
	}

	/**
	 * Shows a text box holding "old" and waits up to 5000 ms until its view exists and has a
	 * parent, meaning it has been attached to the hierarchy.
	 */
	private MessageItem showTextBox() {
		MessageItem box = new MessageItem("Name", "old", 20, 0);
		box.setCommandListener(recorder);
		Navigator.of(BaseActivity.instance).setCurrent(box);
		app.waitFor(() -> box.getView() != null && box.getView().getParent() != null, 5000);
		return box;
	}

	@Test
	public void screenCommandsFillTheOptionsMenuAndAClickReachesTheListener() {
		MessageItem box = new MessageItem("Name", "", 20, 0);
		box.setCommandListener(recorder);
		box.addCommand(new MenuEntry("Send", 1, 2));
		box.addCommand(new MenuEntry("Clear", 1, 1));
		Navigator.of(BaseActivity.instance).setCurrent(box);
		// Polls until the options menu exists with exactly the two commands, because the menu is
		// not built at the moment setCurrent returns.
		app.waitFor(() -> shadowOf(app.activity).getOptionsMenu() != null
				&& shadowOf(app.activity).getOptionsMenu().size() == 2, 5000);
		Menu menu = shadowOf(app.activity).getOptionsMenu();
		assertEquals(2, menu.size());
		// Clear comes first although it was added second: its third constructor argument is 1
		// against Send's 2, the same ascending order checked at the end of this class.
		assertEquals("Clear", menu.getItem(0).getTitle().toString());
		MenuItem send = menu.getItem(1);
		assertEquals("Send", send.getTitle().toString());
		// A handled item returns true, and the click must reach the recorder with only Send's
		// title.
		assertTrue(menu.performIdentifierAction(send.getItemId(), 0));
		assertEquals("[Send]", fired.toString());
	}

	@Test
	public void textBoxEditsTextAndOkHandsItOn() {
		MessageItem box = showTextBox();
		EditText field = AppDriver.find(app.content(), EditText.class);
		assertEquals("old", field.getText().toString());
		field.setText("new text");
		// The first Button in the content is the box's OK; the listener sees it as a command
		// titled OK.
		AppDriver.find(app.content(), Button.class).performClick();
		assertEquals("[OK]", fired.toString());
		assertEquals("new text", box.getText());
		// Another screen replaces the box, which releases it: it still gives the typed text.
		Navigator.of(BaseActivity.instance).setCurrent(new MessageItem("Other", "", 20, 0));
		// Once another screen replaces the box its view drops to null, yet getText still returns
		// the typed text.
		app.waitFor(() -> box.getView() == null, 5000);
		assertEquals("new text", box.getText());
	}

	@Test
	public void aFormShowsTheItemsAppendedToIt() {
		ListPanel form = new ListPanel("Settings");
		form.append(new TwoLineItem("Name", "lee", 20, 0));
		form.append(new TwoLineItem("Email", "", 40, 0));
		Navigator.of(BaseActivity.instance).setCurrent(form);
		app.waitFor(() -> form.getView() != null && form.getView().getParent() != null, 5000);
		assertEquals(2, ((ViewGroup) form.getView()).getChildCount());
	}

	@Test
	public void aDestroyedActivityLeavesNoNavigatorBehind() {
		// Kept before stopping so that Navigator.of can be called again with the same activity
		// afterwards and shown to give a different navigator.
		BaseActivity base = BaseActivity.instance;
		Navigator navigator = Navigator.of(base);
		app.stop();
		app = null;
		assertNotSame(navigator, Navigator.of(base));
	}

	@Test
	public void aPictureThatIsNowhereIsReportedMissing() {
		try {
			// Success is an IOException; the empty catch is the passing path, and reaching fail
			// means the load returned.
			BitmapImage.load("/mosbase/res/no_such_picture.png");
			fail("loaded a picture that does not exist");
		} catch (IOException e) {
		}
	}

	@Test
	public void aDialogIsShownOverTheCurrentScreen() {
		MessageItem box = showTextBox();
		Navigator.of(BaseActivity.instance).setCurrent(new DialogScreen());
		app.frame();
		// After one frame the current screen is still the text box, while the dialog is showing
		// over it.
		assertSame(box, Navigator.of(BaseActivity.instance).getCurrent());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void openUrlViewsALinkAndDialsANumber() {
		// An http link starts ACTION_VIEW with the link as its data; a tel: link starts
		// ACTION_DIAL instead.
		BaseActivity.instance.openUrl("http://example.org/a");
		Intent view = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/a", view.getData().toString());
		BaseActivity.instance.openUrl("tel:12345");
		assertEquals(Intent.ACTION_DIAL, shadowOf(app.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void recordsSurviveClosingTheStore() {
		RecordStoreAccess store = new RecordStoreAccess();
		assertTrue(store.createRecordStore("prefs"));
		// Record ids start at 1 and go up by one. Each read passes the same last argument as its
		// write, for example 1 for the "latin" record.
		int id = store.writeRecord("prefs", "Zhōngwén", 0);
		assertEquals(1, id);
		assertEquals(2, store.writeRecord("prefs", "latin", 1));
		// A new instance reads both records back, non-Latin text included, so they are kept beyond
		// the instance that wrote them.
		RecordStoreAccess again = new RecordStoreAccess();
		assertEquals("Zhōngwén", again.readRecord("prefs", 1, 0));
		assertEquals("latin", again.readRecord("prefs", 2, 1));
		assertTrue(again.writeRecordAt("prefs", "changed", 1, 0));
		assertEquals("changed", new RecordStoreAccess().readRecord("prefs", 1, 0));
	}

	@Test
	public void missingStoresAndRecordsReportFailure() {
		RecordStoreAccess store = new RecordStoreAccess();
		// Failures are reported by value, not by exception: false from writeRecordAt, -1 from
		// writeRecord, and "" from readRecord, including after the store has been deleted.
		assertFalse(store.writeRecordAt("nothing", "x", 1, 0));
		assertEquals(-1, store.writeRecord("nothing", "x", 0));
		store.createRecordStore("few");
		assertFalse(store.writeRecordAt("few", "x", 3, 0));
		assertEquals("", store.readRecord("few", 3, 0));
		store.writeRecord("few", "kept", 0);
		store.deleteRecordStore("few");
		assertEquals("", store.readRecord("few", 1, 0));
	}

	@Test
	public void commandsKeepAscendingPriorityAndEqualOnesKeepTheirOrder() {
		MessageItem box = new MessageItem("t", "", 10, 0);
		MenuEntry one = new MenuEntry("a", 1, 1), three = new MenuEntry("b", 1, 3),
				threeToo = new MenuEntry("c", 1, 3), two = new MenuEntry("d", 1, 2);
		box.addCommand(one);
		box.addCommand(three);
		box.addCommand(threeToo);
		box.addCommand(two);
		// Both priority-3 commands keep the order in which they were added: three before threeToo.
		assertEquals(List.of(one, two, three, threeToo), new ArrayList<Object>(box.getCommands()));
		box.removeCommand(two);
		assertNotNull(box.getCommands());
		assertEquals(3, box.getCommands().size());
	}
}
