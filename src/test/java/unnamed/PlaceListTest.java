package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map's places as a paged list (FeedArchiveForm). */
@RunWith(RobolectricTestRunner.class)
public class PlaceListTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	static String row(ListMenu list, int i) {
		return ((TextEntry) list.items.get(i)).text;
	}

	/** Opens the list from the map's menu; returns its first page. */
	static ListMenu openList(AppDriver app) {
		app.menu("List View");
		return app.waitForScreen(ListMenu.class);
	}

	/** Pages with the right key to the list whose first row is the given title. */
	static ListMenu pageTo(AppDriver app, int keyCode, String firstRow) {
		app.key(keyCode);
		app.waitFor(() -> app.screen() instanceof ListMenu && row((ListMenu) app.screen(), 0).equals(firstRow), 60000);
		return (ListMenu) app.screen();
	}

	@Test
	public void pagesOpensAPlaceAndGoesBackToTheMap() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		ListMenu list = openList(app);
		assertEquals(10, list.items.size());
		assertEquals("City Museum", row(list, 0));

		list = pageTo(app, KeyEvent.KEYCODE_DPAD_RIGHT, "South Station");
		assertEquals(2, list.items.size());
		list = pageTo(app, KeyEvent.KEYCODE_DPAD_LEFT, "City Museum");

		// the second row: the teahouse, in its details page; the map moves to it
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		ArticleTextView page = app.waitForScreen(ArticleTextView.class);
		assertEquals("teahouse", page.pageTitle);
		assertEquals(1, map.selectedItem);
		assertEquals(90 - MapDisplay.cursorImage.getWidth() / 2, map.scrollX[0]);

		app.menu("Back");
		app.waitFor(() -> app.screen() instanceof ListMenu, 60000);
		app.menu("Back");
		app.waitFor(() -> app.screen() == map, 60000);
	}

	@Test
	public void placesPastTheTrialLimitStayClosedWithoutALicence() {
		app = AppDriver.startToMap();
		openList(app);
		ListMenu page2 = pageTo(app, KeyEvent.KEYCODE_DPAD_RIGHT, "South Station");
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TextPageView notice = app.waitForScreen(TextPageView.class);
		assertTrue(notice.text.contains("trail version"));
		app.waitFor(() -> app.screen() == page2, 60000);
		assertFalse(AppContext.licenseActivated);
	}

	@Test
	public void aDemoPlaceAsksForALicence() {
		app = AppDriver.startToMap();
		openList(app);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TextPageView question = app.waitForScreen(TextPageView.class);
		assertTrue(question.text.contains("upgrade the product"));
		// NO: the main menu (MainForm), the way an unlicensed user reaches it
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == AppContext.mainForm.mainPage, 60000);
	}
}
